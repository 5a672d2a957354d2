/*
 * Tests the 5S screens end to end against the test server. Each test makes its findings directly
 * through HttpUtil with Fives.create, opens the tab through Login and MainActivity, and then
 * drives the screens with clicks and popup choices. Loads finish asynchronously, so every check of
 * a list or screen that loads data waits in StandIn.waitFor. Results are then checked on the
 * screen and again on the server through HttpUtil. The server lives for the whole run and findings
 * pile up, so descriptions come from unique() and counts are read as differences or lower bounds.
 */
package com.talmevan.ddjy.fives;

import static com.talmevan.ddjy.StandIn.*;
import static com.talmevan.ddjy.fives.Fives.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.Add_5s_Find;
import com.talmevan.ddjy.activity.Assign5S;
import com.talmevan.ddjy.activity.Edit_Home_5s_Find_Detail;
import com.talmevan.ddjy.activity.Home_5S;
import com.talmevan.ddjy.activity.Home_5s_Find_Detail;
import com.talmevan.ddjy.activity.ImageActivity;
import com.talmevan.ddjy.activity.TaskDetail;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.FiveS;
import com.talmevan.ddjy.model.FiveSUnitPoint;
import com.talmevan.ddjy.model.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Jobs 10-15: the 5S tab's list and rank, adding, detail with its image, editing and assigning. */
@RunWith(RobolectricTestRunner.class)
public class FivesJobsTest {

	@Before
	public void login() {
		// Registers, logs in and saves the credentials, so the Login screen that openTab builds
		// goes straight on to the main tabs.
		StandIn.login(app());
	}

	@Test
	public void listFiltersByDepartmentAreaAndMonthAndRefreshes() {
		String press = unique("冲压"), weld = unique("焊接"), lab = unique("检验");
		// One finding in each of three work centers: PRESS and WELD share department 1, and LAB is
		// in department 2, so each widening of the filter adds exactly one of them.
		create(PRESS, press, 5);
		create(WELD, weld, 5);
		create(LAB, lab, 5);
		Home_5S tab = openTab();
		ListView list = tab.findViewById(R.id.home_5s_find_xlistview);
		// the user's own department and area are chosen first
		assertEquals("生产部", text(tab, R.id.home_5s_find_alldep));
		assertEquals("冲压车间", text(tab, R.id.home_5s_find_allarea));
		StandIn.waitFor(() -> descriptions(list).contains(press));
		// WELD is in the same department but another area, so the default area filter keeps it
		// out.
		assertFalse(descriptions(list).contains(weld));

		tab.findViewById(R.id.home_5s_find_allarea).performClick();
		// Every area of the chosen department brings in WELD; LAB still stays out because its
		// department differs.
		choose("所有区域");
		StandIn.waitFor(() -> descriptions(list).contains(weld));
		assertFalse(descriptions(list).contains(lab));
		tab.findViewById(R.id.home_5s_find_alldep).performClick();
		choose("所有部门");
		StandIn.waitFor(() -> descriptions(list).contains(lab));

		String later = unique("刷新");
		// Made after the list has loaded, so it can only appear through the refresh that pull
		// triggers by dragging past the header's height.
		create(WELD, later, 5);
		pull(list);
		StandIn.waitFor(() -> descriptions(list).contains(later));

		tab.findViewById(R.id.home_5s_find_month).performClick();
		// Gives the following month, wrapping at the year's end: month 5 gives 6, month 12 gives
		// 12 % 12 + 1 = 1. All findings were made this month, so the list empties.
		choose(month() % 12 + 1 + "月");
		StandIn.waitFor(() -> rows(list).isEmpty());
	}

	@Test
	public void rankSumsPointsPerDepartmentOrAreaForTheMonth() {
		Home_5S tab = openTab();
		tab.findViewById(R.id.home_5s_rank_layout).performClick();
		// Tapping the rank entry turns the pager to its second page.
		assertEquals(1, ((ViewPager) tab.findViewById(R.id.home_5s_viewpager)).getCurrentItem());
		ListView rank = tab.findViewById(R.id.home_5s_rank_xlistview);
		// Read as a baseline, because other tests add points too; WELD belongs to 生产部, so its 4
		// points raise that department's sum after the refresh.
		int before = points(rank, "生产部");
		create(WELD, unique("排名"), 4);
		pull(rank);
		StandIn.waitFor(() -> points(rank, "生产部") == before + 4);
		List<FiveSUnitPoint> units = rows(rank);
		assertEquals(3, units.size()); // the site's departments
		// Each unit has at least as many points as the next, so the rank is in descending order.
		for (int i = 1; i < units.size(); i++) {
			assertTrue(units.get(i - 1).getPoint() >= units.get(i).getPoint());
		}
		// The first data row sits just after the header views; its position label reads 1.
		View first = rank.getAdapter().getView(rank.getHeaderViewsCount(), null, rank);
		assertEquals("1", ((TextView) first.findViewById(R.id.home_5s_rank_item_position)).getText().toString());

		tab.findViewById(R.id.home_5s_rank_type).performClick();
		choose("按区域");
		// Ranking by area lists the four work centers.
		StandIn.waitFor(() -> rows(rank).size() == 4);
		// At least 4, because this finding scores 4 and other findings in 焊接车间 may add more.
		assertTrue(points(rank, "焊接车间") >= 4);

		tab.findViewById(R.id.home_5s_rank_month).performClick();
		choose(month() % 12 + 1 + "月");
		// In a month with no findings 焊接车间 is still listed with 0; points() returns -1 for a unit
		// that is missing.
		StandIn.waitFor(() -> points(rank, "焊接车间") == 0);
	}

	@Test
	public void addFindingWithPhotoCategoryAreaPersonAndPoints() throws Exception {
		Home_5S tab = openTab();
		tab.findViewById(R.id.home_5s_add).performClick();
		Add_5s_Find add = Robolectric.buildActivity(Add_5s_Find.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		// The department starts as the logged-in user's own.
		assertEquals("生产部", text(add, R.id.add_5s_find_depspiner));
		takePhoto(add, R.id.add_5s_find_img, true, 0xFF1E88E5, 64, 48);
		// Once the photo is taken, the add-image placeholder is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.add_5s_find_addimg).getVisibility());
		// The third category button; category 3 is checked on the server below.
		add.findViewById(R.id.add_5s_find_type3).performClick();
		add.findViewById(R.id.add_5s_find_areaspinner).performClick();
		choose("焊接车间");
		add.findViewById(R.id.add_5s_find_chargeperson).performClick();
		choose("李娜");
		((SeekBar) add.findViewById(R.id.pointSeekBar)).setProgress(7);
		String description = unique("新增");
		((EditText) add.findViewById(R.id.add_5s_find_description)).setText(description);
		add.findViewById(R.id.add_5s_find_submit).performClick();
		// Submitting is asynchronous; the screen finishes once the server has answered.
		StandIn.waitFor(add::isFinishing);
		assertEquals("新增成功", ShadowToast.getTextOfLatestToast());

		ListView list = tab.findViewById(R.id.home_5s_find_xlistview);
		// The tab still filters by the user's default area, 冲压车间, so it has to switch to 焊接车间
		// before the new finding can show.
		tab.findViewById(R.id.home_5s_find_allarea).performClick();
		choose("焊接车间");
		StandIn.waitFor(() -> descriptions(list).contains(description));
		FiveS f = find(WELD, description);
		assertEquals(3, f.getCategory());
		assertEquals(LINA, f.getOwnerId());
		assertEquals(7, f.getPoint());
		assertEquals(1, f.getDepartmentId());
		// Decoding the served image shows that the uploaded picture is the 64-pixel-wide one the
		// camera step wrote.
		try (InputStream in = new URL(f.getImagePath()).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(64, served.getWidth());
		}
	}

	@Test
	public void detailShowsFindingAndOpensItsFullImage() {
		// An earlier finding in the same area means openDetail has to find the row by its
		// description among several.
		create(PRESS, unique("详情甲"), 3);
		String description = unique("详情乙");
		FiveS f = create(PRESS, description, 6);
		Home_5S tab = openTab();
		Home_5s_Find_Detail d = openDetail(tab, description);
		assertEquals(f.getId() + "", text(d, R.id.home_5s_find_detail_id));
		// The creator is the logged-in admin, shown by name.
		assertEquals("张伟", text(d, R.id.home_5s_find_detail_createname));
		assertEquals("生产部", text(d, R.id.home_5s_find_detail_dep));
		assertEquals("冲压车间", text(d, R.id.home_5s_find_detail_area));
		assertEquals("2S", text(d, R.id.home_5s_find_detail_class));
		assertEquals("6", text(d, R.id.home_5s_find_detail_score));
		assertEquals(f.getCreatedOn(), text(d, R.id.home_5s_find_detail_time));
		// Both edit and assign are offered here, on a finding that create assigns to admin as
		// owner.
		assertEquals(View.VISIBLE, d.findViewById(R.id.home_5s_find_detail_edit).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.home_5s_find_detail_assign_layout).getVisibility());

		// Waits until ImageLoader has the thumbnail in its disk cache, so the detail image has
		// loaded before it is tapped.
		StandIn.waitFor(() -> ImageLoader.getInstance().getDiskCache().get(f.getThumbnailPath()).exists());
		d.findViewById(R.id.home_5s_find_detail_image).performClick();
		Intent show = shadowOf(d).getNextStartedActivity();
		// The viewer gets the full image path, not the thumbnail, as a one-element "pic" array.
		assertArrayEquals(new String[] { f.getImagePath() }, show.getStringArrayExtra("pic"));
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, show).setup().get();
		ViewPager pager = image.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
		// The pager adds its page and loads the image asynchronously.
		StandIn.waitFor(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
		// Tapping the image closes the viewer.
		pager.getChildAt(0).performClick();
		assertTrue(image.isFinishing());
	}

	@Test
	public void editChangesImageCategoryAreaPersonPointsAndDescription() {
		// Made in PRESS, so the tab's default area filter lists it.
		FiveS f = create(PRESS, unique("编辑前"), 5);
		Home_5S tab = openTab();
		Home_5s_Find_Detail d = openDetail(tab, f.getDescription());
		d.findViewById(R.id.home_5s_find_detail_edit).performClick();
		Edit_Home_5s_Find_Detail e = Robolectric.buildActivity(Edit_Home_5s_Find_Detail.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("冲压车间", text(e, R.id.home_5s_find_detail_area));
		// Replaces the image from the gallery, so the stored image path must change.
		takePhoto(e, R.id.home_5s_find_detail_image, false, 0xFFE53935, 64, 48);
		e.findViewById(R.id.home_5s_find_detail_class).performClick();
		choose("5S");
		e.findViewById(R.id.home_5s_find_detail_dep).performClick();
		// 质量部 holds only LAB, so the area switches to 检验室 without being chosen.
		choose("质量部");
		assertEquals("检验室", text(e, R.id.home_5s_find_detail_area));
		e.findViewById(R.id.home_5s_find_detail_chargeman).performClick();
		// The person is chosen on the ChoiceUser screen, which answers this screen's request for a
		// result.
		pickPerson(e, "李娜");
		((SeekBar) e.findViewById(R.id.home_5s_find_detail_score)).setProgress(9);
		String description = unique("编辑后");
		((EditText) e.findViewById(R.id.home_5s_find_detail_description)).setText(description);
		// On the edit screen this button submits the changes.
		e.findViewById(R.id.home_5s_find_detail_assign).performClick();
		StandIn.waitFor(e::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// the open detail reloads on the edit broadcast
		StandIn.waitFor(() -> text(d, R.id.home_5s_find_detail_description).equals(description));
		assertEquals("质量部", text(d, R.id.home_5s_find_detail_dep));
		assertEquals("检验室", text(d, R.id.home_5s_find_detail_area));
		assertEquals("5S", text(d, R.id.home_5s_find_detail_class));
		assertEquals("9", text(d, R.id.home_5s_find_detail_score));
		assertEquals("李娜", text(d, R.id.home_5s_find_detail_chargeman));
		// Checked on the server: the stored path is now the new upload's.
		assertNotEquals(f.getImagePath(), detail(f.getId()).getImagePath());
	}

	@Test
	public void assignRecordsPersonAndPlanDateInALinkedTask() {
		FiveS f = create(PRESS, unique("指派"), 5);
		Home_5S tab = openTab();
		Home_5s_Find_Detail d = openDetail(tab, f.getDescription());
		d.findViewById(R.id.home_5s_find_detail_assign).performClick();
		// The detail starts Assign5S for a result; the same request is used below to deliver the
		// answer.
		IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
		Assign5S a = Robolectric.buildActivity(Assign5S.class, req.intent).setup().get();
		a.findViewById(R.id.AssignKaizen_layout).performClick();
		pickPerson(a, "李娜");
		assertEquals("李娜", text(a, R.id.assign_name));
		a.findViewById(R.id.assign_date).performClick();
		pickDate(3);
		assertEquals(date(3), text(a, R.id.assign_date));
		((EditText) a.findViewById(R.id.assign_comment)).setText("本周内整改");
		a.findViewById(R.id.assign_submit).performClick();
		StandIn.waitFor(a::isFinishing);
		assertEquals("指派成功", ShadowToast.getTextOfLatestToast());
		// Assign5S finishes with result code 200, and handing that code to the detail screen
		// closes it.
		assertEquals(200, shadowOf(a).getResultCode());
		shadowOf(d).receiveResult(req.intent, 200, null);
		assertTrue(d.isFinishing());

		// opened again, the finding leads to its task, which points back at it
		Home_5s_Find_Detail again = openDetail(tab, f.getDescription());
		// Once a task is linked, the assign button's text switches to "跳转到任务" and the button opens
		// that task.
		StandIn.waitFor(() -> text(again, R.id.home_5s_find_detail_assign).equals("跳转到任务"));
		again.findViewById(R.id.home_5s_find_detail_assign).performClick();
		Intent open = shadowOf(again).getNextStartedActivity();
		assertEquals(TaskDetail.class.getName(), open.getComponent().getClassName());
		// The task id travels as the "taskid" extra; with the default 0 no task would be found.
		Task task = (Task) HttpUtil.GetTaskDetail(app(), open.getIntExtra("taskid", 0)).get("task");
		assertEquals(LINA, task.getAssigneeId());
		assertEquals(date(3), task.getPlanDate());
		assertEquals("本周内整改", task.getComment());
		// The link runs both ways: the task names the finding, and the finding below names the
		// task and its assignee.
		assertEquals(f.getId(), task.getRelatedFiveSId());
		FiveS after = detail(f.getId());
		assertEquals(LINA, after.getAssigneeId());
		assertEquals(task.getId(), after.getRelatedTaskId());
	}

	private static int points(ListView rank, String unit) {
		for (Object o : rows(rank)) {
			if (((FiveSUnitPoint) o).getUnitName().equals(unit)) {
				return ((FiveSUnitPoint) o).getPoint();
			}
		}
		// -1 means the unit is not listed, which keeps it apart from a listed unit with 0 points.
		return -1;
	}
}
