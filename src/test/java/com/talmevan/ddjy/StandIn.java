package com.talmevan.ddjy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmevan.ddjy.activity.ChoiceUser;
import com.talmevan.ddjy.activity.Login;
import com.talmevan.ddjy.activity.MainActivity;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.PersonDto;
import com.talmevan.ddjy.util.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Test support: one stand-in server for the run, the app's auth portal setting pointed at it, a
 * login as the Login screen does it, and a bounded wait on the paused main looper; and what the
 * tests of the tabs share: the way to a tab, the popups, pickers and photos the screens open, list rows.
 */
public class StandIn {
	public static final String AUTH_CODE = "DDJY2026";
	public static final String USER = "admin";
	public static final String PASSWORD = "123456";

	private static StandInServer server;

	/** Starts the server once; call before the app first uses HttpUtil. */
	public static synchronized StandInServer start() {
		// One server for the whole JVM; later tests reuse it and the data earlier tests made.
		if (server == null) {
			try {
				// Port 0 lets the system pick a free port; getAuthUrl carries it.
				server = StandInServer.start(0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			// Set only once, with the server, so every test points at the same address.
			System.setProperty("ddjy.auth.url", server.getAuthUrl());
		}
		return server;
	}

	/** Registers and logs in through HttpUtil and stores the metadata, as Login does on success. */
	public static void login(Context context) {
		login(context, USER);
	}

	/** As login, for another demo user (they share the password). */
	public static void login(Context context, String user) {
		start();
		HttpUtil.Register(context, AUTH_CODE);
		HttpUtil.Login(context, user, PASSWORD);
		HttpUtil.GetMetaData(context);
		// The saved login status is what lets Login go straight on to MainActivity in openTab.
		AppUtil.saveAuthCode(context, AUTH_CODE);
		AppUtil.saveUserName(context, user);
		AppUtil.savePassword(context, PASSWORD);
		AppUtil.saveLoginstatus(context, true);
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Runs what the main looper has queued, including results that background work posted.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Background threads need time to post their answers before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static int month() {
		// Calendar.MONTH is zero-based; this gives 1 to 12.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static String unique(String what) {
		// The nanoTime suffix keeps descriptions apart from findings earlier tests left on the
		// shared server.
		return what + System.nanoTime();
	}

	/** Logged in as Login and the main tabs leave it: month saved, permissions loaded. */
	public static void loginWithPermissions(Context context) {
		loginWithPermissions(context, USER);
	}

	public static void loginWithPermissions(Context context, String user) {
		login(context, user);
		AppUtil.saveCurrentMonth(context, month());
		AppUtil.setpermission(context);
	}

	/** Login (logged in) → main tabs → the tab's activity, as the bottom bar entry opens it. */
	public static <T extends Activity> T openTab(int entryId, Class<T> screen) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Built from the intent Login started, which needs the saved login.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		main.findViewById(entryId).performClick();
		// The tab's activity is built from the intent its tab spec carries.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(screen, tab).setup().get();
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	public static ListView popupList(int listId) {
		return popup().getContentView().findViewById(listId);
	}

	/** Taps the entry with that text in the list popup the screen just showed. */
	public static void choose(int listId, String text) {
		choose(popupList(listId), text);
	}

	/** Taps the entry with that text (a person by name) in the list. */
	public static void choose(ListView list, String text) {
		// Adapter positions count header rows too, so the index from indexOf passes straight
		// through.
		list.performItemClick(null, indexOf(list.getAdapter(), text), 0);
	}

	private static int indexOf(ListAdapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			// Header items here are null, which never equal the text.
			if (text.equals(o instanceof PersonDto ? ((PersonDto) o).getName() : o)) {
				return i;
			}
		}
		throw new AssertionError(text + " not offered");
	}

	/** Answers the caller's ChoiceUser request by searching and tapping the person, as a user would. */
	public static void pickPerson(Activity caller, String name) {
		IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		ChoiceUser choice = Robolectric.buildActivity(ChoiceUser.class, req.intent).setup().get();
		((EditText) choice.findViewById(R.id.school_friend_member_search_input)).setText(name);
		choose((ListView) choice.findViewById(R.id.school_friend_member), name);
		// Hands ChoiceUser's result to the caller as its onActivityResult.
		shadowOf(caller).receiveResult(req.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
	}

	/** Sets the date picker the screen just opened to today plus days and presses OK. */
	public static void pickDate(int days) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar and DatePicker both use zero-based months; adding days may roll the month or
		// year.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets what the OK handler posted run before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String date(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A PNG of one colour, as a camera or gallery would leave it. */
	public static File picture(File file, int color, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return file;
	}

	/** Taps the photo view, then camera or gallery in the chooser, and answers with a made picture. */
	public static void takePhoto(Activity screen, int viewId, boolean camera, int color, int width, int height) {
		// Registered before the tap, because the camera intent is prepared then.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		screen.findViewById(viewId).performClick();
		popup().getContentView().findViewById(camera ? R.id.choicepicpopwindow_camera : R.id.choicepicpopwindow_photo).performClick();
		IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
			Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			picture(new File(out.getPath()), color, width, height);
			// A camera writes to EXTRA_OUTPUT and returns no data, so the screen must read the
			// file.
			shadowOf(screen).receiveResult(req.intent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
			// A fresh name per pick, so two gallery picks never share a file.
			File f = picture(new File(app().getCacheDir(), unique("gallery") + ".png"), color, width, height);
			shadowOf(screen).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
	}

	/**
	 * The device's media scanner, as far as the camera needs it: for an app targeting below 30 the
	 * framework hands a file:// EXTRA_OUTPUT to it before starting the camera; it answers the same file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is the file path; the same file is returned.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Drags the top of the list down past the header's height and lets go. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then one move to y 600, is 590 px of travel; 590 / 1.8 opens the header
		// 327 px before the release.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Turns the device's network off or on again, as BaseUtils.isNetWork sees it. */
	public static void network(boolean on) {
		// A null active network is how the device reports being offline.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}

	/** The rows a list shows (its header and footer left out). */
	@SuppressWarnings("unchecked")
	public static <T> List<T> rows(ListView list) {
		List<T> rows = new ArrayList<T>();
		ListAdapter a = list.getAdapter();
		// Header rows come first and footer rows last in the adapter's positions.
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			rows.add((T) a.getItem(i));
		}
		return rows;
	}

	/** Runs the action and waits for the list's answer: other rows, or a first row that is a new object. */
	public static void reload(ListView list, Runnable action) {
		List<Object> before = rows(list);
		action.run();
		waitFor(() -> {
			List<Object> now = rows(list);
			// Compared by identity, so a reload with equal content still counts. before.get(0) is
			// reached only when both lists are the same non-empty size.
			return now.size() != before.size() || (!now.isEmpty() && now.get(0) != before.get(0));
		});
	}
}
