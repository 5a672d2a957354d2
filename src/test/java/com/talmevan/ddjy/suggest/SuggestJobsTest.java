/*
 * Drives each suggestion job through the real activities under Robolectric, setting up suggestions
 * with HttpUtil calls and then acting on views as a user would. Every test reads results two ways:
 * from the list adapter on screen through row, item and rowView, and from the server through
 * detail or find. A screen opened by a tap is built from the intent taken from
 * shadowOf(...).getNextStartedActivity(), so each new activity is driven explicitly. Loads that
 * answer later are awaited with StandIn.waitFor. Descriptions come from unique, so each test picks
 * out its own rows among those that other tests leave on the server.
 */
package com.talmevan.ddjy.suggest;

import static com.talmevan.ddjy.StandIn.*;
import static com.talmevan.ddjy.suggest.Suggestions.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.Add_Suggest;
import com.talmevan.ddjy.activity.AssignSuggest;
import com.talmevan.ddjy.activity.EditSuggest;
import com.talmevan.ddjy.activity.Home_Suggest;
import com.talmevan.ddjy.activity.ImageActivity;
import com.talmevan.ddjy.activity.SuggestDetail;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.DepartmentKaizenSummary;
import com.talmevan.ddjy.model.Kaizen;
import com.talmevan.ddjy.model.StaffKaizenSummary;
import com.talmevan.ddjy.model.Task;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToIntFunction;

/** One test per suggestion job (GUIDE 16-23), through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SuggestJobsTest {

	@Before
	public void setUp() {
		// Runs before every test, so each starts logged in; the add button check in the add job
		// relies on what this sets.
		StandIn.loginWithPermissions(app());
	}

	/** Job 16: the list filtered by area, status, department and month. */
	@Test
	public void listFiltersByAreaStatusDepartmentAndMonth() {
		// row matches a description exactly, so each suggestion needs its own text even where two
		// share a workshop.
		String press = unique("冲压"), press2 = unique("冲压"), weld = unique("焊接");
		create(press, PRESS);
		create(press2, PRESS);
		create(weld, WELD);
		Home_Suggest tab = openTab();
		// Waits for both press rows before checking the weld one, so the -1 below means filtered
		// out rather than not loaded yet.
		StandIn.waitFor(() -> row(tab, press) >= 0 && row(tab, press2) >= 0);
		assertEquals(-1, row(tab, weld));
		// Picking the weld workshop reloads the list; the wait needs both the weld row present and
		// the press row gone, since the old rows stay until the reply arrives.
		pick(tab, R.id.home_suggest_list_area, R.id.popupwindow3_4_listview, "焊接车间");
		StandIn.waitFor(() -> row(tab, weld) >= 0 && row(tab, press) < 0);
		// the staff rank and back keep the list page: its filter buttons and rows
		turnTo(tab, R.id.home_suggest_stackrank_layout);
		// turnTo runs the main looper and draws frames between taps, so the pager really leaves
		// the list page and comes back to it.
		turnTo(tab, R.id.home_suggest_list_layout);
		assertEquals("焊接车间", text(tab, R.id.home_suggest_list_area));
		assertTrue(row(tab, weld) >= 0 && row(tab, press) < 0);
		// A new suggestion is not finished (the detail job shows it as 未指派), so the finished
		// filter must drop the weld row.
		pick(tab, R.id.home_suggest_list_status, R.id.popupwindow1_4_listview, "已完成");
		StandIn.waitFor(() -> row(tab, weld) < 0);
		pick(tab, R.id.home_suggest_list_status, R.id.popupwindow1_4_listview, "所有状态");
		StandIn.waitFor(() -> row(tab, weld) >= 0);
		// The weld workshop belongs to 生产部, so filtering on 质量部 removes the weld row.
		pick(tab, R.id.home_suggest_list_dep, R.id.popupwindow2_4_listview, "质量部");
		StandIn.waitFor(() -> row(tab, weld) < 0);
		// The press row returns too, so choosing a department drops the earlier weld area choice.
		pick(tab, R.id.home_suggest_list_dep, R.id.popupwindow2_4_listview, "生产部");
		StandIn.waitFor(() -> row(tab, weld) >= 0 && row(tab, press) >= 0);
		// Picks the month after month(): for 5 it is 6月, and 12 wraps to 1月; the suggestions just
		// made are not in it.
		pick(tab, R.id.home_suggest_list_month, R.id.popupwindow4_4_listview, (month() % 12 + 1) + "月");
		StandIn.waitFor(() -> row(tab, weld) < 0 && row(tab, press) < 0);
	}

	/** Job 17: like and comment from a list row, then from the detail of another suggestion. */
	@Test
	public void likeAndCommentFromListAndDetail() {
		String fromList = unique("列表"), fromDetail = unique("详情");
		int listId = create(fromList, PRESS);
		int detailId = create(fromDetail, PRESS);
		Home_Suggest tab = openTab();
		StandIn.waitFor(() -> row(tab, fromList) >= 0);
		// rowView binds a fresh row view from the adapter, so the tap reaches the same listener
		// the shown row has.
		rowView(tab, fromList).findViewById(R.id.home_suggest_stackrank_item_zanlayout).performClick();
		// The like goes to the server; waiting on the item's own flag shows that the adapter's
		// Kaizen was updated when the reply came.
		StandIn.waitFor(() -> item(tab, fromList).isHasZan());
		assertEquals("1", ((TextView) rowView(tab, fromList).findViewById(R.id.home_suggest_stackrank_item_zancount)).getText().toString());
		// After a like the row's like area has no listener, so a second like cannot be sent from
		// the list.
		assertFalse(rowView(tab, fromList).findViewById(R.id.home_suggest_stackrank_item_zanlayout).hasOnClickListeners());
		rowView(tab, fromList).findViewById(R.id.home_suggest_stackrank_item_tocommentlayout).performClick();
		comment("很好的建议");
		// The popup closing is the sign that the comment was accepted; a blank comment keeps it
		// open (see the rules test).
		StandIn.waitFor(() -> !popup().isShowing());
		// A new row view is bound after the reply, so the counts and the latest comment text come
		// from the updated item.
		View r = rowView(tab, fromList);
		assertEquals("1", ((TextView) r.findViewById(R.id.home_suggest_stackrank_item_commentcount)).getText().toString());
		assertEquals("很好的建议", ((TextView) r.findViewById(R.id.home_suggest_list_item_comment_content)).getText().toString());
		// On the server the comment is credited to the logged-in user.
		assertEquals("张伟", detail(listId).getCommentList().get(0).getCreatorName());

		SuggestDetail d = openDetail(tab, fromDetail);
		d.findViewById(R.id.suggestdetail_praise_layout).performClick();
		// The praise label switching to 已赞 marks the detail's like as done.
		StandIn.waitFor(() -> text(d, R.id.suggestdetail_praise_tv).equals("已赞"));
		d.findViewById(R.id.suggestdetail_comment_layout).performClick();
		comment("同意");
		StandIn.waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
		// The tab is not reloaded here, yet its item must show the detail's like and comment, so
		// the detail's changes reach the list.
		assertTrue(item(tab, fromDetail).isHasZan());
		assertEquals(1, item(tab, fromDetail).getCommentCount());
		assertEquals("同意", detail(detailId).getCommentList().get(0).getContent());
	}

	/** Job 18: the detail and its full-size image. */
	@Test
	public void detailShowsSuggestionAndOpensImages() {
		String description = unique("详情");
		// The before and after pictures differ in colour and shape (8x6 against 6x8), so a mix-up
		// between them shows.
		File before = picture(new File(app().getCacheDir(), unique("b") + ".png"), 0xffe53935, 8, 6);
		File after = picture(new File(app().getCacheDir(), unique("a") + ".png"), 0xff1e88e5, 6, 8);
		// Unlike create, this call also sends an after photo, which the image check below needs.
		HttpUtil.CreateKaizen(app(), WELD, "png", before.getPath(), "png", after.getPath(), description, "");
		Home_Suggest tab = openTab();
		// The tab opens on the press area, so the weld suggestion appears only after this filter.
		pick(tab, R.id.home_suggest_list_area, R.id.popupwindow3_4_listview, "焊接车间");
		SuggestDetail d = openDetail(tab, description);
		assertEquals("张伟", text(d, R.id.suggestdetail_putman));
		assertEquals("焊接车间", text(d, R.id.suggestdetail_area));
		assertEquals("未指派", text(d, R.id.suggestdetail_status));

		// The after image is tapped only once its drawable is set, and the tap is then checked for
		// the intent it starts.
		StandIn.waitFor(() -> ((ImageView) d.findViewById(R.id.suggestdetail_img2)).getDrawable() != null);
		d.findViewById(R.id.suggestdetail_img2).performClick();
		Intent show = shadowOf(d).getNextStartedActivity();
		// The started intent carries image paths in its "pic" array; its first entry must be the
		// after image the server stores.
		assertEquals(detail(find(description).getId()).getImagePathAfter(), show.getStringArrayExtra("pic")[0]);
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, show).setup().get();
		assertFalse(image.isFinishing());
		// One path goes in, so the pager has one page.
		assertEquals(1, ((ViewPager) image.findViewById(R.id.pager)).getAdapter().getCount());
	}

	/**
	 * Asserts that the adapter's items run in non-increasing order of key: keys 5, 3, 3 pass and
	 * 3, 5 fail, and an adapter with zero or one item always passes. Items are cast to T
	 * unchecked, so key must take the adapter's item type.
	 */
	@SuppressWarnings("unchecked")
	private static <T> void assertSorted(BaseAdapter a, ToIntFunction<T> key) {
		for (int i = 1; i < a.getCount(); i++) {
			assertTrue(key.applyAsInt((T) a.getItem(i - 1)) >= key.applyAsInt((T) a.getItem(i)));
		}
	}

	/** Job 19: department rank by total, finished and rate; a suggestion is finished with its task. */
	@Test
	public void departmentRankSortsByTotalFinishedAndRate() {
		create(unique("生产"), PRESS);
		int id = create(unique("质量"), INSPECTION);
		// Assigning the suggestion to staff 2 creates the linked task that is read back below.
		HttpUtil.AssignKaizen(app(), 2, id, "请处理", "2099-01-01");
		Task t = (Task) HttpUtil.GetTaskDetail(app(), detail(id).getRelatedTaskId()).get("task");
		// Status argument 3 finishes the task and, with it, the suggestion, which gives 质量部 a
		// finished suggestion.
		HttpUtil.EditTask(app(), t.getId(), 2, t.getDescription(), "", t.getDepartmentId(), t.getPlanDate(), 3, 0);
		Home_Suggest tab = openTab();
		tab.findViewById(R.id.home_suggest_deprank_layout).performClick();
		BaseAdapter a = adapter(tab, R.id.home_suggest_deprank_xlistview);
		StandIn.waitFor(() -> a.getCount() > 0);
		// Before any header tap, the order is by total count.
		assertSorted(a, (DepartmentKaizenSummary s) -> s.getTotalKaizenCount());
		// There is no wait after the header taps: the adapter re-sorts the items it already holds
		// at once.
		tab.findViewById(R.id.home_suggest_deprank_completecount_layout).performClick();
		assertSorted(a, (DepartmentKaizenSummary s) -> s.getFinishedKaizenCount());
		tab.findViewById(R.id.home_suggest_deprank_completerate_layout).performClick();
		assertSorted(a, (DepartmentKaizenSummary s) -> s.getFinishRate());
		// 质量部 heads the rate order at 100, meaning every one of its suggestions is finished.
		assertEquals("质量部", ((DepartmentKaizenSummary) a.getItem(0)).getDepartmentName());
		assertEquals(100, ((DepartmentKaizenSummary) a.getItem(0)).getFinishRate());
		// The active sort header is drawn in topbar_bg.
		assertEquals(tab.getResources().getColor(R.color.topbar_bg),
				((TextView) tab.findViewById(R.id.home_suggest_deprank_completerate)).getCurrentTextColor());
	}

	/** Job 20: staff rank by points, then by number of suggestions. */
	@Test
	public void staffRankByScoreOrCount() {
		String description = unique("得分");
		int id = create(description, PRESS);
		// Gives the suggestion 20 points, so the admin's score is at least 20 and heads the score
		// order.
		HttpUtil.EditKaizen(app(), id, PRESS, "png", "", "png", "", description, "", 20, 0, 1);
		Home_Suggest tab = openTab();
		tab.findViewById(R.id.home_suggest_stackrank_layout).performClick();
		StandIn.waitFor(() -> adapter(tab, R.id.home_suggest_stackrank_xlistview).getCount() > 0);
		BaseAdapter a = adapter(tab, R.id.home_suggest_stackrank_xlistview);
		StaffKaizenSummary byScore = (StaffKaizenSummary) a.getItem(0);
		assertEquals("张伟", byScore.getEmployeeName());
		assertTrue(byScore.getRankValue() >= 20);
		assertSorted(a, (StaffKaizenSummary s) -> s.getRankValue());
		tab.findViewById(R.id.home_suggest_stackrank_count_layout).performClick();
		// The count order arrives as new items, so the wait is for the first item to stop being
		// the same object.
		StandIn.waitFor(() -> a.getItem(0) != byScore);
		assertEquals("张伟", ((StaffKaizenSummary) a.getItem(0)).getEmployeeName());
		// every suggestion of the site is the admin's
		int all = ((List<?>) HttpUtil.GetKaizenList(app(), 0, 0, 0, 0, 0, 0).get("KaizenList")).size();
		assertEquals(all, ((StaffKaizenSummary) a.getItem(0)).getRankValue());
		assertSorted(a, (StaffKaizenSummary s) -> s.getRankValue());
	}

	/** Job 21: add with a camera photo before and a gallery photo after; the list shows it. */
	@Test
	public void addSuggestionWithBeforeAndAfterPhotos() {
		Home_Suggest tab = openTab();
		// The add button shows because the permissions from setUp include creating suggestions.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.home_suggest_add).getVisibility());
		tab.findViewById(R.id.home_suggest_add).performClick();
		// Building Add_Suggest from the tab's intent gives the screen whatever the tab passed.
		Add_Suggest add = Robolectric.buildActivity(Add_Suggest.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		// The department is filled in from the logged-in user.
		assertEquals("生产部", text(add, R.id.add_suggest_dep));
		// true takes the before photo with the camera and false takes the after photo from the
		// gallery; the sizes differ, so the two uploads differ.
		takePhoto(add, R.id.add_suggest_addimg, true, 0xffe53935, 64, 48);
		takePhoto(add, R.id.add_suggest_added, false, 0xff1e88e5, 48, 64);
		pick(add, R.id.add_suggest_areaspinner, R.id.popupwindow_addsuggest_listview, "冲压车间");
		String description = unique("新建议");
		((EditText) add.findViewById(R.id.add_suggest_desc)).setText(description);
		add.findViewById(R.id.add_suggest_submit).performClick();
		// The screen finishes once the server accepts, and only then is the toast checked.
		StandIn.waitFor(add::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The tab's list picks up the new suggestion without a manual refresh.
		StandIn.waitFor(() -> row(tab, description) >= 0);
		assertFalse(item(tab, description).getImageBeforePath().isEmpty());
		assertFalse(item(tab, description).getImageAfterPath().isEmpty());
	}

	/**
	 * Reads the whole body of a stored image so the two uploads can be compared byte for byte; the
	 * stream closes even when reading throws.
	 */
	private static byte[] download(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	/** Job 22: edit points, validity, area, text and both photos; each photo is uploaded as chosen. */
	@Test
	public void editPointsValidityAndBothPhotos() throws IOException {
		String description = unique("待编辑");
		int id = create(description, PRESS);
		SuggestDetail d = openDetail(openTab(), description);
		d.findViewById(R.id.suggestdetail_edit).performClick();
		EditSuggest edit = Robolectric.buildActivity(EditSuggest.class, shadowOf(d).getNextStartedActivity()).setup().get();
		((SeekBar) edit.findViewById(R.id.suggestdetail_editpoint)).setProgress(30);
		pick(edit, R.id.suggestdetail_isenable, R.id.popupwindow_editsuggest_isValid_listview, "否");
		pick(edit, R.id.suggestdetail_area, R.id.popupwindow_mine_listview, "焊接车间");
		takePhoto(edit, R.id.suggestdetail_img1, true, 0xffe53935, 64, 48);
		takePhoto(edit, R.id.suggestdetail_img2, false, 0xff1e88e5, 48, 64);
		((EditText) edit.findViewById(R.id.suggestdetail_suggestdesc)).setText(description + "改");
		// On the edit screen, suggestdetail_assign is the submit button.
		edit.findViewById(R.id.suggestdetail_assign).performClick();
		StandIn.waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Kaizen k = detail(id);
		assertEquals(30, k.getPoint());
		assertFalse(k.isIsValid());
		assertEquals(WELD, k.getWorkCenterId());
		assertEquals(description + "改", k.getDescription());
		// Different bytes show that each slot got its own photo rather than one file sent twice.
		assertFalse(Arrays.equals(download(k.getImageBeforePath()), download(k.getImageAfterPath())));
	}

	/** Job 23: assign from the detail; the suggestion and its new task point at each other. */
	@Test
	public void assignCreatesLinkedTaskAndFinishesWithIt() {
		String description = unique("待指派");
		int id = create(description, PRESS);
		Home_Suggest tab = openTab();
		SuggestDetail d = openDetail(tab, description);
		// On an unassigned suggestion this button opens AssignSuggest.
		d.findViewById(R.id.suggestdetail_assign).performClick();
		AssignSuggest assign = Robolectric.buildActivity(AssignSuggest.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assign.findViewById(R.id.AssignKaizen_layout).performClick();
		pickPerson(assign, "李娜");
		assertEquals("李娜", text(assign, R.id.assign_name));
		assign.findViewById(R.id.assign_date).performClick();
		// pickDate(3) sets the date that date(3) gives, as the task job checks.
		pickDate(3);
		// The date label fills in only after the picker's choice is applied.
		StandIn.waitFor(() -> !text(assign, R.id.assign_date).isEmpty());
		((EditText) assign.findViewById(R.id.assign_comment)).setText("本周内完成");
		assign.findViewById(R.id.assign_submit).performClick();
		StandIn.waitFor(assign::isFinishing);
		// AssignSuggest returns result code 200 on success.
		assertEquals(200, shadowOf(assign).getResultCode());
		// The tab's item already shows status 2, assigned, without a reload.
		assertEquals(2, item(tab, description).getStatus());
		Kaizen k = detail(id);
		assertEquals(2, k.getStatus());
		// Assignee 2 is the person picked above.
		assertEquals(2, k.getAssigneeId());
		Task t = (Task) HttpUtil.GetTaskDetail(app(), k.getRelatedTaskId()).get("task");
		assertEquals(id, t.getRelatedKaizenId());

		// Finishing the task (status 3) must finish the suggestion too; a new detail screen then
		// reads the new state.
		HttpUtil.EditTask(app(), t.getId(), 2, t.getDescription(), "", t.getDepartmentId(), t.getPlanDate(), 3, 0);
		SuggestDetail again = Robolectric.buildActivity(SuggestDetail.class,
				new Intent(app(), SuggestDetail.class).putExtra("KaizenId", id)).setup().get();
		StandIn.waitFor(() -> text(again, R.id.suggestdetail_status).equals("已完成"));
		// Once the task is done, the assign button turns into a link to the task.
		assertEquals("跳转到任务", text(again, R.id.suggestdetail_assign));
	}
}
