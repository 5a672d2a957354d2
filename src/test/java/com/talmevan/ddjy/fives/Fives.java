package com.talmevan.ddjy.fives;

import static com.talmevan.ddjy.StandIn.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.Home_5S;
import com.talmevan.ddjy.activity.Home_5s_Find_Detail;
import com.talmevan.ddjy.activity.Login;
import com.talmevan.ddjy.activity.MainActivity;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.FiveS;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the 5S tests share beyond StandIn: the way to the 5S tab, its list popups, set-up findings. */
final class Fives {
	/**
	 * User ids; ADMIN owns every finding that create makes.
	 */
	static final int ADMIN = 1, LINA = 2;
	// work centers of the stand-in's data: 1, 2 in 生产部 (1), 3 in 质量部 (2), 4 in 仓储部 (3)
	static final int PRESS = 1, WELD = 2, LAB = 3, STORE = 4;

	/**
	 * Saved login (StandIn.login) → Login → main tabs → the 5S tab's activity, once both pages have
	 * loaded; a finding made first in the user's own area makes the list's first answer show.
	 */
	static Home_5S openTab() {
		return openTabScreen().get();
	}

	/** The same way to the tab, answering its controller, so that a test can take the user off the screen. */
	static ActivityController<Home_5S> openTabScreen() {
		// Made first so the list's first answer has a row; the wait below needs one.
		create(PRESS, unique("本月"), 1);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.home_5s_layout).performClick();
		ActivityController<Home_5S> screen = Robolectric.buildActivity(Home_5S.class,
				shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup();
		Home_5S fives = screen.get();
		// The rank list must exist and both lists must have answered before tests touch them.
		StandIn.waitFor(() -> fives.findViewById(R.id.home_5s_rank_xlistview) != null
				&& !rows((ListView) fives.findViewById(R.id.home_5s_find_xlistview)).isEmpty()
				&& !rows((ListView) fives.findViewById(R.id.home_5s_rank_xlistview)).isEmpty());
		return screen;
	}

	/** Taps the entry with that text in the list popup the screen just showed (its first view). */
	static void choose(String text) {
		// The popup's first child is its list.
		StandIn.choose((ListView) ((ViewGroup) popup().getContentView()).getChildAt(0), text);
	}

	/** Taps the finding's row in the 5S list and opens the detail screen it starts, once loaded. */
	static Home_5s_Find_Detail openDetail(Home_5S tab, String description) {
		ListView list = tab.findViewById(R.id.home_5s_find_xlistview);
		StandIn.waitFor(() -> descriptions(list).contains(description));
		// descriptions leaves out header rows, so they are added back to get the adapter position.
		int position = list.getHeaderViewsCount() + descriptions(list).indexOf(description);
		// Clicks the built row itself, which fires the row's own listener rather than the list's
		// item click.
		list.getAdapter().getView(position, null, list).performClick();
		Home_5s_Find_Detail d = Robolectric.buildActivity(Home_5s_Find_Detail.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		StandIn.waitFor(() -> text(d, R.id.home_5s_find_detail_description).equals(description));
		return d;
	}

	static List<String> descriptions(ListView list) {
		List<String> d = new ArrayList<String>();
		for (Object f : rows(list)) {
			d.add(((FiveS) f).getDescription());
		}
		return d;
	}

	/** A finding made through FS001 by the logged-in user, owned by admin; answers it as listed. */
	static FiveS create(int workCenter, String description, int point) {
		File img = picture(new File(app().getCacheDir(), "setup.png"), 0xFF2E7D32, 64, 48);
		Map<String, String> r = HttpUtil.CreateFiveS2(app(), 2, workCenter, "png", img.getAbsolutePath(), description, ADMIN, point);
		assertEquals(Constant.Success, r.get("ResponseCode"));
		// Fetched back so callers get the server's id, paths and created time.
		return find(workCenter, description);
	}

	@SuppressWarnings("unchecked")
	static List<FiveS> list(int workCenter) {
		return (List<FiveS>) HttpUtil.GetFiveSList(app(), workCenter, 0, month(), 0, 1000).get("FiveSList");
	}

	static FiveS find(int workCenter, String description) {
		for (FiveS f : list(workCenter)) {
			// Descriptions come from unique, so the first match is the finding made.
			if (f.getDescription().equals(description)) {
				return f;
			}
		}
		throw new AssertionError("no finding " + description);
	}

	static FiveS detail(int id) {
		return (FiveS) HttpUtil.GetFiveSDetail(app(), id).get("fives");
	}
}
