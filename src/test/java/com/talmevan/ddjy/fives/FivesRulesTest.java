/*
 * Robolectric tests of the 5S tab (Home_5S) and the add, detail and edit screens it opens. Each
 * test clicks views and reads toasts, list rows and footer visibility through helpers statically
 * imported from StandIn and Fives. Each test logs in first. The paging tests top the STORE
 * findings up to 17 before the tab is opened. Child screens are built from the intent the parent
 * just started, and the edit test reads the saved record back by id once the screen finishes.
 */
package com.talmevan.ddjy.fives;

import static com.talmevan.ddjy.StandIn.*;
import static com.talmevan.ddjy.fives.Fives.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.Add_5s_Find;
import com.talmevan.ddjy.activity.Edit_Home_5s_Find_Detail;
import com.talmevan.ddjy.activity.Home_5S;
import com.talmevan.ddjy.activity.Home_5s_Find_Detail;
import com.talmevan.ddjy.model.FiveS;
import com.talmevan.ddjy.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The 5S screens' checks and branches: the add screen's checks, paging, offline loads, a tab left
 * while loading, the edit department picker.
 */
@RunWith(RobolectricTestRunner.class)
public class FivesRulesTest {

	@Before
	public void login() {
		StandIn.login(app());
	}

	@Test
	public void addRefusesNoPhotoNoDescriptionAndNoArea() {
		Home_5S tab = openTab();
		tab.findViewById(R.id.home_5s_add).performClick();
		// Building from the intent the tab started passes along whatever extras the tab set.
		// getNextStartedActivity also removes that intent, so the second click on the add button
		// further down yields a new one.
		Add_5s_Find add = Robolectric.buildActivity(Add_5s_Find.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		View submit = add.findViewById(R.id.add_5s_find_submit);
		// Nothing has been set yet, so the photo check is the one that answers first.
		submit.performClick();
		assertEquals("请添加图片", ShadowToast.getTextOfLatestToast());
		// With a photo in place, a description of only spaces must still be refused as no
		// description.
		takePhoto(add, R.id.add_5s_find_addimg, false, 0xFFFF9800, 64, 48);
		((EditText) add.findViewById(R.id.add_5s_find_description)).setText("   ");
		submit.performClick();
		assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());

		// a user whose department has no areas (none in the stand-in's data, so none saved)
		AppUtil.saveDepartmentId(app(), 0);
		tab.findViewById(R.id.home_5s_add).performClick();
		Add_5s_Find noArea = Robolectric.buildActivity(Add_5s_Find.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		noArea.findViewById(R.id.add_5s_find_areaspinner).performClick();
		assertEquals("该部门下无区域", ShadowToast.getTextOfLatestToast());
		takePhoto(noArea, R.id.add_5s_find_img, true, 0xFFFF9800, 64, 48);
		String description = unique("无区域");
		((EditText) noArea.findViewById(R.id.add_5s_find_description)).setText(description);
		noArea.findViewById(R.id.add_5s_find_submit).performClick();
		assertEquals("请选择区域", ShadowToast.getTextOfLatestToast());
		// A refused submit keeps both forms open instead of finishing them.
		assertFalse(add.isFinishing() || noArea.isFinishing());
		// None of the findings returned by list(0) carries the unique description, so the refused
		// submit stored nothing.
		for (FiveS f : list(0)) {
			assertFalse(f.getDescription().equals(description));
		}
	}

	@Test
	public void loadMoreShowsOnlyWhilePagesAreFullAndAFilterStartsAgainAtPageZero() {
		// 17 findings in the store room: a full first page of 15, then 2
		for (int n = list(STORE).size(); n < 17; n++) {
			create(STORE, unique("分页"), 1);
		}
		// Topping up only to 17 keeps the count exact across runs. If earlier runs left more than
		// 17, this assertion fails rather than quietly testing with other page sizes.
		assertEquals(17, list(STORE).size());
		Home_5S tab = openTab();
		ListView list = tab.findViewById(R.id.home_5s_find_xlistview);
		View more = list.findViewById(R.id.xlistview_footer_content);
		reload(list, () -> {
			tab.findViewById(R.id.home_5s_find_alldep).performClick();
			choose("仓储部");
		});
		StandIn.waitFor(() -> rows(list).size() == 15);
		// The first page came back full (15 of 15), so another page may exist and the load-more
		// footer shows.
		assertEquals(View.VISIBLE, more.getVisibility());
		// Load-more adds the remaining 2 rows (15 + 2 = 17). A page of 2 is shorter than 15, so
		// the footer hides.
		reload(list, more::performClick);
		assertEquals(17, rows(list).size());
		assertEquals(View.GONE, more.getVisibility());

		reload(list, () -> {
			tab.findViewById(R.id.home_5s_find_allarea).performClick();
			choose("原料仓");
		});
		// After the area filter the list holds 15 rows, not 17. The filter reloaded page zero
		// rather than appending.
		assertEquals(15, rows(list).size());
		assertEquals(View.VISIBLE, more.getVisibility());

		// the rank never fills a page (a site has fewer than 15 departments)
		ListView rank = tab.findViewById(R.id.home_5s_rank_xlistview);
		// The rank list's first page is shorter than a full page, so its footer stays hidden.
		assertEquals(View.GONE, rank.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@Test
	public void offlineRefreshAndLoadMoreEndAndTheNextLoadMoreSkipsNoPage() {
		for (int n = list(STORE).size(); n < 17; n++) {
			create(STORE, unique("分页"), 1);
		}
		Home_5S tab = openTab();
		ListView list = tab.findViewById(R.id.home_5s_find_xlistview);
		View more = list.findViewById(R.id.xlistview_footer_content);
		View refreshing = list.findViewById(R.id.xlistview_header_progressbar);
		View loading = list.findViewById(R.id.xlistview_footer_progressbar);
		reload(list, () -> {
			tab.findViewById(R.id.home_5s_find_alldep).performClick();
			choose("仓储部");
		});
		// Waiting for the footer spinner to hide as well makes sure the first load has fully ended
		// before the network is cut.
		StandIn.waitFor(() -> rows(list).size() == 15 && loading.getVisibility() == View.GONE);

		network(false);
		pull(list);
		assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
		// The offline refresh must end its header spinner, not leave it turning.
		assertEquals(View.INVISIBLE, refreshing.getVisibility());
		more.performClick();
		// The offline load-more likewise ends its footer spinner at once.
		assertEquals(View.GONE, loading.getVisibility());

		// back online, the next load-more brings the page the offline one could not
		network(true);
		more.performClick();
		StandIn.waitFor(() -> loading.getVisibility() == View.GONE);
		// 17 rows, not 15 + 15: the failed load-more did not advance the page index, so this
		// request fetches the second page rather than skipping to a third.
		assertEquals(17, rows(list).size());
	}

	@Test
	public void listAndRankLeftWhileLoadingTakeTheirAnswerWithoutTheScreen() {
		ActivityController<Home_5S> screen = openTabScreen();
		Home_5S tab = screen.get();
		ListView list = tab.findViewById(R.id.home_5s_find_xlistview);
		ListView rank = tab.findViewById(R.id.home_5s_rank_xlistview);
		List<Object> finds = rows(list), units = rows(rank);
		// the server answers only once the user has left the tab
		synchronized (StandIn.start()) {
			pull(list);
			tab.findViewById(R.id.home_5s_rank_layout).performClick();
			pull(rank);
			screen.pause().stop().destroy();
		}
		// Rows are compared by identity. New first-row objects in both adapters show that each
		// answer was applied after the activity was destroyed, without a crash.
		StandIn.waitFor(() -> rows(list).get(0) != finds.get(0) && rows(rank).get(0) != units.get(0));
	}

	@Test
	public void editDepartmentPickerComparesWithTheLastPickAndKeepsTheImage() {
		FiveS f = create(PRESS, unique("换部门"), 5);
		Home_5S tab = openTab();
		Home_5s_Find_Detail d = openDetail(tab, f.getDescription());
		d.findViewById(R.id.home_5s_find_detail_edit).performClick();
		Edit_Home_5s_Find_Detail e = Robolectric.buildActivity(Edit_Home_5s_Find_Detail.class, shadowOf(d).getNextStartedActivity()).setup().get();
		// Picking another department replaces the area with one of that department's areas.
		e.findViewById(R.id.home_5s_find_detail_dep).performClick();
		choose("质量部");
		assertEquals("检验室", text(e, R.id.home_5s_find_detail_area));
		// back to the record's own department: its areas again
		e.findViewById(R.id.home_5s_find_detail_dep).performClick();
		// Switching back must reload this department's areas. If the picker compared with the
		// record's original department instead of the last pick, the area would stay on the other
		// department's value.
		choose("生产部");
		assertEquals("冲压车间", text(e, R.id.home_5s_find_detail_area));
		e.findViewById(R.id.home_5s_find_detail_assign).performClick();
		StandIn.waitFor(e::isFinishing);

		FiveS after = detail(f.getId());
		// After assigning, the work center is PRESS again, because the final pick was the record's
		// own department.
		assertEquals(PRESS, after.getWorkCenterId());
		// Saving the edit leaves the stored image and thumbnail paths unchanged.
		assertEquals(f.getImagePath(), after.getImagePath());
		assertEquals(f.getThumbnailPath(), after.getThumbnailPath());
	}
}
