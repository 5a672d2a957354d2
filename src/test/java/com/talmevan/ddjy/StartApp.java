/*
 * Starts the server through StandIn.start before Login is built, as StandIn asks to be called
 * before the app first uses HttpUtil. It then renders Login's window under Robolectric's native
 * graphics into a bitmap and writes that bitmap as a PNG.
 */
package com.talmevan.ddjy;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.talmevan.ddjy.activity.Login;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the README says: the stand-in server, the launcher activity (Login) in
 * Robolectric, and target/screen.png of its window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandIn.start();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Runs the tasks waiting on the paused main looper, so the window is drawn after they have
		// taken effect.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = login.getWindow().getDecorView();
		// Bitmap.createBitmap throws when either size is 0, so the decor view must have been laid
		// out by now.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// A relative path, resolved against the working directory of the test run.
		File file = new File("target/screen.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
