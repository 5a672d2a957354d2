package com.talmevan.ddjy.suggest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.Home_Suggest;
import com.talmevan.ddjy.activity.Login;
import com.talmevan.ddjy.activity.MainActivity;
import com.talmevan.ddjy.activity.SuggestDetail;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Kaizen;
import com.talmevan.ddjy.util.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

/** What the suggestion tests share: the way to the tab, list rows, popups, photos, set-up suggestions. */
final class Suggestions {
	/** Work centers: 冲压车间 (the admin's own) and 焊接车间 of 生产部, 检验室 of 质量部. */
	static final int PRESS = 1, WELD = 2, INSPECTION = 3;
	static final int LIST = R.id.home_suggest_list_xlistview;

	/**
	 * The device's media scanner, as far as the camera needs it: for an app targeting below 30 the
	 * framework hands a file:// EXTRA_OUTPUT to it before starting the camera; it answers the same file.
	 */
	public static class MediaScanner extends ContentProvider {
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

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logged in as admin, as Login leaves it: month saved, permissions loaded; the camera has its scanner. */
	static void login() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		StandIn.login(app());
		AppUtil.saveCueerntMonth(app(), month());
		AppUtil.setpermission(app());
	}

	static int month() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	static String unique(String what) {
		return what + System.nanoTime();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Login (logged in) → main tabs → the suggestion tab's activity, as the bottom bar opens it. */
	static Home_Suggest openTab() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.home_suggest_layout).performClick();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(Home_Suggest.class, tab).setup().get();
	}

	/** The list's own adapter (under XListView's header and footer). */
	static BaseAdapter adapter(Activity screen, int listId) {
		return (BaseAdapter) ((HeaderViewListAdapter) ((ListView) screen.findViewById(listId)).getAdapter()).getWrappedAdapter();
	}

	/** Position of the suggestion with that description in the suggestion list, -1 when not shown. */
	static int row(Activity tab, String description) {
		BaseAdapter a = adapter(tab, LIST);
		for (int i = 0; i < a.getCount(); i++) {
			if (((Kaizen) a.getItem(i)).getDescription().equals(description)) {
				return i;
			}
		}
		return -1;
	}

	static Kaizen item(Activity tab, String description) {
		return (Kaizen) adapter(tab, LIST).getItem(row(tab, description));
	}

	/** The row as the list shows it now. */
	static View rowView(Activity tab, String description) {
		return adapter(tab, LIST).getView(row(tab, description), null, (ListView) tab.findViewById(LIST));
	}

	/** Opens the suggestion's detail as a tap on its list row does, once loaded. */
	static SuggestDetail openDetail(Home_Suggest tab, String description) {
		StandIn.waitFor(() -> row(tab, description) >= 0);
		rowView(tab, description).performClick();
		SuggestDetail d = Robolectric.buildActivity(SuggestDetail.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		StandIn.waitFor(() -> text(d, R.id.suggestdetail_suggestdesc).equals(description));
		return d;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the button, then the entry with that text in the list popup it shows. */
	static void pick(Activity screen, int buttonId, int listId, String text) {
		screen.findViewById(buttonId).performClick();
		ListView list = popup().getContentView().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(text + " not offered");
	}

	/** Types into the comment popup just shown and sends it. */
	static void comment(String content) {
		((EditText) popup().getContentView().findViewById(R.id.addsuggestcomment_et)).setText(content);
		popup().getContentView().findViewById(R.id.addsuggestcomment_ok).performClick();
	}

	/** A PNG of one colour, as a camera or gallery would leave it. */
	static File photo(File file, int color, int width, int height) throws IOException {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** Taps the photo view, then camera or gallery in the chooser, and answers with a made picture. */
	static void photo(Activity screen, int viewId, boolean camera, int color, int width, int height) throws IOException {
		screen.findViewById(viewId).performClick();
		popup().getContentView().findViewById(camera ? R.id.choicepicpopwindow_camera : R.id.choicepicpopwindow_photo).performClick();
		IntentForResult req = shadowOf(screen).getNextStartedActivityForResult();
		if (camera) {
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, req.intent.getAction());
			Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			photo(new File(out.getPath()), color, width, height);
			shadowOf(screen).receiveResult(req.intent, Activity.RESULT_OK, null);
		} else {
			assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
			File f = photo(new File(app().getCacheDir(), unique("gallery") + ".png"), color, width, height);
			shadowOf(screen).receiveResult(req.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		}
	}

	/** A suggestion made through KZ001 by the logged-in user, with a before photo; answers its id. */
	static int create(String description, int workCenterId) throws IOException {
		File before = photo(new File(app().getCacheDir(), unique("before") + ".png"), 0xff2e7d32, 8, 6);
		assertEquals(Constant.Success, HttpUtil.CreateKaizen(app(), workCenterId, "png", before.getPath(), "png", "",
				description, "").get("ResponseCode"));
		return find(description).getId();
	}

	@SuppressWarnings("unchecked")
	static Kaizen find(String description) {
		for (Kaizen k : (List<Kaizen>) HttpUtil.GetKaizenList(app(), 0, 0, month(), 0, 0, 0).get("KaizenList")) {
			if (k.getDescription().equals(description)) {
				return k;
			}
		}
		throw new AssertionError("no suggestion " + description);
	}

	static Kaizen detail(int id) {
		return (Kaizen) HttpUtil.GetKaizenDetail(app(), id).get("kaizen");
	}
}
