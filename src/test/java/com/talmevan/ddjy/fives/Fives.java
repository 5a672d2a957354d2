package com.talmevan.ddjy.fives;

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
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.ChoiceUser;
import com.talmevan.ddjy.activity.Home_5S;
import com.talmevan.ddjy.activity.Home_5s_Find_Detail;
import com.talmevan.ddjy.activity.Login;
import com.talmevan.ddjy.activity.MainActivity;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.FiveS;
import com.talmevan.ddjy.model.PersonDto;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** What the 5S tests share: the way to the 5S tab, the pickers the screens open, set-up findings. */
final class Fives {
	static final int ADMIN = 1, LINA = 2;
	// work centers of the stand-in's data: 1, 2 in 生产部 (1), 3 in 质量部 (2), 4 in 仓储部 (3)
	static final int PRESS = 1, WELD = 2, LAB = 3, STORE = 4;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static int month() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/**
	 * Saved login (StandIn.login) → Login → main tabs → the 5S tab's activity, once both pages have
	 * loaded; a finding made first in the user's own area makes the list's first answer show.
	 */
	static Home_5S openTab() {
		create(PRESS, unique("本月"), 1);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Home_5S fives = Robolectric.buildActivity(Home_5S.class, tab).setup().get();
		StandIn.waitFor(() -> fives.findViewById(R.id.home_5s_rank_xlistview) != null
				&& !rows((ListView) fives.findViewById(R.id.home_5s_find_xlistview)).isEmpty()
				&& !rows((ListView) fives.findViewById(R.id.home_5s_rank_xlistview)).isEmpty());
		return fives;
	}

	/** Taps the entry with that text in the list popup the screen just showed. */
	static void choose(String text) {
		ListView list = (ListView) ((ViewGroup) popup()).getChildAt(0);
		list.performItemClick(null, indexOf(list.getAdapter(), text), 0);
	}

	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	private static int indexOf(ListAdapter adapter, String text) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (text.equals(o instanceof PersonDto ? ((PersonDto) o).getName() : o)) {
				return i;
			}
		}
		throw new AssertionError(text + " not offered");
	}

	/** Answers the caller's ChoiceUser request by searching and tapping the person, as a user would. */
	static void pickPerson(Activity caller, String name) {
		IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		ChoiceUser choice = Robolectric.buildActivity(ChoiceUser.class, req.intent).setup().get();
		((EditText) choice.findViewById(R.id.school_friend_member_search_input)).setText(name);
		ListView list = choice.findViewById(R.id.school_friend_member);
		list.performItemClick(null, indexOf(list.getAdapter(), name), 0);
		shadowOf(caller).receiveResult(req.intent, shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
	}

	/** Sets the date picker the screen just opened to today plus days and presses OK. */
	static void pickDate(int days) {
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String date(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Drags the top of the list down past the header's height and lets go. */
	static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
	}

	/** Taps the finding's row in the 5S list and opens the detail screen it starts, once loaded. */
	static Home_5s_Find_Detail openDetail(Home_5S tab, String description) {
		ListView list = tab.findViewById(R.id.home_5s_find_xlistview);
		StandIn.waitFor(() -> descriptions(list).contains(description));
		int position = list.getHeaderViewsCount() + descriptions(list).indexOf(description);
		list.getAdapter().getView(position, null, list).performClick();
		Home_5s_Find_Detail d = Robolectric.buildActivity(Home_5s_Find_Detail.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		StandIn.waitFor(() -> text(d, R.id.home_5s_find_detail_description).equals(description));
		return d;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the photo, then camera or gallery in the chooser, and answers with a made picture. */
	static void takePhoto(Activity screen, View photo, boolean camera, int color) {
		// the device's media store, which the camera request asks to scan its file:// target
		Robolectric.buildContentProvider(DeviceMedia.class).create(MediaStore.AUTHORITY);
		photo.performClick();
		popup().findViewById(camera ? R.id.choicepicpopwindow_camera : R.id.choicepicpopwindow_photo).performClick();
		IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
			Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			picture(new File(out.getPath()), color);
			shadowOf(screen).receiveResult(req.intent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
			File f = picture(new File(app().getCacheDir(), "gallery.png"), color);
			shadowOf(screen).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
	}

	/** Answers a scanned file by its own file:// URI, so the camera writes where the screen reads. */
	public static class DeviceMedia extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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

	static File picture(File f, int color) {
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return f;
	}

	/** The rows a list shows (its header and footer left out). */
	@SuppressWarnings("unchecked")
	static <T> List<T> rows(ListView list) {
		List<T> rows = new ArrayList<T>();
		ListAdapter a = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
			rows.add((T) a.getItem(i));
		}
		return rows;
	}

	static List<String> descriptions(ListView list) {
		List<String> d = new ArrayList<String>();
		for (Object f : rows(list)) {
			d.add(((FiveS) f).getDescription());
		}
		return d;
	}

	/** Runs the action and waits for the list's answer: other rows, or a first row that is a new object. */
	static void reload(ListView list, Runnable action) {
		List<Object> before = rows(list);
		action.run();
		StandIn.waitFor(() -> {
			List<Object> now = rows(list);
			return now.size() != before.size() || (!now.isEmpty() && now.get(0) != before.get(0));
		});
	}

	/** A finding made through FS001 by the logged-in user, owned by admin; answers it as listed. */
	static FiveS create(int workCenter, String description, int point) {
		File img = picture(new File(app().getCacheDir(), "setup.png"), 0xFF2E7D32);
		Map<String, String> r = HttpUtil.CreateFiveS2(app(), 2, workCenter, "png", img.getAbsolutePath(), description, ADMIN, point);
		assertEquals(Constant.Success, r.get("ResponseCode"));
		return find(workCenter, description);
	}

	@SuppressWarnings("unchecked")
	static List<FiveS> list(int workCenter) {
		return (List<FiveS>) HttpUtil.GetFiveSList(app(), workCenter, 0, month(), 0, 1000).get("FiveSList");
	}

	static FiveS find(int workCenter, String description) {
		for (FiveS f : list(workCenter)) {
			if (f.getDescription().equals(description)) {
				return f;
			}
		}
		throw new AssertionError("no finding " + description);
	}

	static FiveS detail(int id) {
		return (FiveS) HttpUtil.GetFiveSDetail(app(), id).get("fives");
	}

	static String unique(String what) {
		return what + System.nanoTime();
	}
}
