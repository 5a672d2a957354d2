package com.talmevan.ddjy.suggest;

import static com.talmevan.ddjy.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.Home_Suggest;
import com.talmevan.ddjy.activity.SuggestDetail;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Kaizen;

import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** What the suggestion tests share beyond StandIn: the way to the tab, list rows, popups, set-up suggestions. */
final class Suggestions {
	/** Work centers: 冲压车间 (the admin's own) and 焊接车间 of 生产部, 检验室 of 质量部. */
	static final int PRESS = 1, WELD = 2, INSPECTION = 3;
	/**
	 * This is the suggestion list's XListView.
	 */
	static final int LIST = R.id.home_suggest_list_xlistview;

	/** Login (logged in) → main tabs → the suggestion tab's activity, as the bottom bar opens it. */
	static Home_Suggest openTab() {
		return StandIn.openTab(R.id.home_suggest_layout, Home_Suggest.class);
	}

	/** The list's own adapter (under XListView's header and footer). */
	static BaseAdapter adapter(Activity screen, int listId) {
		// XListView wraps the adapter in a HeaderViewListAdapter for its header and footer.
		// Positions here count only real rows.
		return (BaseAdapter) ((HeaderViewListAdapter) ((ListView) screen.findViewById(listId)).getAdapter()).getWrappedAdapter();
	}

	/** Position of the suggestion with that description in the suggestion list, -1 when not shown. */
	static int row(Activity tab, String description) {
		BaseAdapter a = adapter(tab, LIST);
		for (int i = 0; i < a.getCount(); i++) {
			// The first match wins. Descriptions made by unique(...) match one row at most.
			if (((Kaizen) a.getItem(i)).getDescription().equals(description)) {
				return i;
			}
		}
		return -1;
	}

	static Kaizen item(Activity tab, String description) {
		// Callers wait for the row first. row gives -1 when it is not shown.
		return (Kaizen) adapter(tab, LIST).getItem(row(tab, description));
	}

	/** The row as the list shows it now. */
	static View rowView(Activity tab, String description) {
		// No convertView is passed, so the view is built from the current data.
		return adapter(tab, LIST).getView(row(tab, description), null, (ListView) tab.findViewById(LIST));
	}

	/** Opens the suggestion's detail as a tap on its list row does, once loaded. */
	static SuggestDetail openDetail(Home_Suggest tab, String description) {
		StandIn.waitFor(() -> row(tab, description) >= 0);
		rowView(tab, description).performClick();
		// The recorded intent is replayed by hand, because Robolectric does not start it.
		SuggestDetail d = Robolectric.buildActivity(SuggestDetail.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		// This waits until the detail has loaded this very suggestion.
		StandIn.waitFor(() -> text(d, R.id.suggestdetail_suggestdesc).equals(description));
		return d;
	}

	/** Taps the button, then the entry with that text in the list popup it shows. */
	static void pick(Activity screen, int buttonId, int listId, String text) {
		screen.findViewById(buttonId).performClick();
		choose(listId, text);
	}

	/** Taps a page's tab and lets the pager scroll to it, as a screen's frames do. */
	static void turnTo(Activity tab, int tabId) {
		tab.findViewById(tabId).performClick();
		// The 1x1 bitmap is only a target for the draws that drive the pager's scroll.
		Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// 20 steps of 50 ms give the pager one second of main-looper time, with a draw each step.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			tab.getWindow().getDecorView().draw(frame);
		}
	}

	/** Types into the comment popup just shown and sends it. */
	static void comment(String content) {
		((EditText) popup().getContentView().findViewById(R.id.addsuggestcomment_et)).setText(content);
		popup().getContentView().findViewById(R.id.addsuggestcomment_ok).performClick();
	}

	/** A suggestion made through KZ001 by the logged-in user, with a before photo; answers its id. */
	static int create(String description, int workCenterId) {
		File before = picture(new File(app().getCacheDir(), unique("before") + ".png"), 0xff2e7d32, 8, 6);
		// A failed create stops here with its response code, not later with "no suggestion".
		assertEquals(Constant.Success, HttpUtil.CreateKaizen(app(), workCenterId, "png", before.getPath(), "png", "",
				description, "").get("ResponseCode"));
		// The id is looked up by description from the list, not read from the create reply.
		return find(description).getId();
	}

	@SuppressWarnings("unchecked")
	static Kaizen find(String description) {
		// Only the month filter is set. A suggestion made now is in the current month.
		for (Kaizen k : (List<Kaizen>) HttpUtil.GetKaizenList(app(), 0, 0, month(), 0, 0, 0).get("KaizenList")) {
			if (k.getDescription().equals(description)) {
				return k;
			}
		}
		// Without a match the test fails with the description named.
		throw new AssertionError("no suggestion " + description);
	}

	static Kaizen detail(int id) {
		return (Kaizen) HttpUtil.GetKaizenDetail(app(), id).get("kaizen");
	}
}
