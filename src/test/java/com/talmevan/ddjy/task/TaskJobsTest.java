/*
 * Drives the task screens the same way as the suggestion jobs: tasks are made with createTask,
 * each screen is built from the intent that starts it, and results are read from the shown list
 * and from the server through detail and findTask. linkedTask sets up the one case that spans
 * modules, a 5S finding assigned through AssignFiveS. It returns both the finding id and the task
 * id, so the detail and edit tests can check the link from each side. The tests wait with
 * StandIn.waitFor because every screen loads from the server after setup.
 */
package com.talmevan.ddjy.task;

import static com.talmevan.ddjy.StandIn.*;
import static com.talmevan.ddjy.task.Tasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.AddTask;
import com.talmevan.ddjy.activity.AssignTask;
import com.talmevan.ddjy.activity.EditTask;
import com.talmevan.ddjy.activity.Home_5s_Find_Detail;
import com.talmevan.ddjy.activity.Home_Task;
import com.talmevan.ddjy.activity.TaskDetail;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.FiveS;
import com.talmevan.ddjy.model.StaffTaskSummary;
import com.talmevan.ddjy.model.Task;
import com.talmevan.ddjy.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** One test per task job (GUIDE 24-29), through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
	/**
	 * Image data passed to CreateFiveS, with type "png", as the finding's picture in linkedTask.
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";

	@Before
	public void setUp() {
		// Each test starts logged in as ADMIN, the creator that the add test expects.
		StandIn.loginWithPermissions(app());
	}

	/** Job 24: received / created / all views and the person filter. */
	@Test
	public void listShowsReceivedCreatedAndAllTasks() {
		String mine = unique("给我"), lina = unique("给李娜");
		// One task goes to ADMIN and one to LINA; the default received view must show only the
		// first.
		createTask(mine, ADMIN);
		createTask(lina, LINA);
		Home_Task tab = openTasksTab();
		XListView list = tab.findViewById(R.id.home_Task_List_xlistview);
		StandIn.waitFor(() -> descriptions(list).contains(mine));
		// Checked only after the first task appeared, so its absence means filtered out rather
		// than still loading.
		assertFalse(descriptions(list).contains(lina));

		// The created view lists both tasks, since ADMIN made both.
		tab.findViewById(R.id.Home_Task_List_myinittask_layout).performClick();
		StandIn.waitFor(() -> descriptions(list).contains(lina));
		assertTrue(descriptions(list).contains(mine));

		reload(list, () -> tab.findViewById(R.id.Home_Task_List_alltask_layout).performClick());
		// Under all tasks, the person filter narrows the list to LINA's tasks.
		tab.findViewById(R.id.home_task_list_chargeman).performClick();
		choose(R.id.popupwindow3_4_listview, "李娜");
		StandIn.waitFor(() -> !descriptions(list).contains(mine));
		assertTrue(descriptions(list).contains(lina));
		// Every row that is left must belong to LINA.
		for (Object t : rows(list)) {
			assertEquals(LINA, ((Task) t).getAssigneeId());
		}
	}

	/** Job 25: staff rank of the month; another month has none. */
	@Test
	public void rankCountsTasksPerAssigneeAndMonth() {
		// Makes two tasks for LINA and then finishes one of them with status argument 3.
		int done = createTask(unique("排名完成"), LINA);
		createTask(unique("排名未完成"), LINA);
		Task t = detail(done);
		HttpUtil.EditTask(app(), done, LINA, t.getDescription(), "", t.getDepartmentId(), t.getPlanDate(), 3, 0);
		Home_Task tab = openTasksTab();
		tab.findViewById(R.id.home_task_rank_layout).performClick();
		XListView list = tab.findViewById(R.id.home_task_rank_xlistview);
		StandIn.waitFor(() -> rows(list).size() > 0);
		StaffTaskSummary lina = null;
		for (Object o : rows(list)) {
			if (((StaffTaskSummary) o).getEmployeeName().equals("李娜")) {
				lina = (StaffTaskSummary) o;
			}
		}
		// These are lower bounds because other tests also give LINA tasks; if LINA is missing from
		// the rank, lina stays null and this line fails.
		assertTrue(lina.getResponsibleCount() >= 2 && lina.getFinishCount() >= 1);
		// The rate is a whole-number percent and is truncated: 1 of 3 gives 33.
		assertEquals(lina.getFinishCount() * 100 / lina.getResponsibleCount(), lina.getFinishRate());

		TextView month = tab.findViewById(R.id.home_task_rank_month);
		month.performClick();
		// Picks the month after month(), which wraps from 12 to 1月 and holds none of these tasks.
		choose(R.id.popupwindow2_2_listview, (month() % 12 + 1) + "月");
		StandIn.waitFor(() -> rows(list).isEmpty());
		// The label shows the month that was picked.
		assertEquals((month() % 12 + 1) + "月", month.getText().toString());
	}

	/** Job 26: the add button opens AddTask; person, date, description → TK001. */
	@Test
	public void addTaskFromTheTab() {
		Home_Task tab = openTasksTab();
		tab.findViewById(R.id.home_task_add).performClick();
		AddTask add = Robolectric.buildActivity(AddTask.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.addtask_chargeman).performClick();
		// The assignee is picked from the person list and checked as id 3 below.
		pickPerson(add, "王芳");
		add.findViewById(R.id.addtask_finishdate).performClick();
		// The date picked here is checked against date(3) as the plan date.
		pickDate(3);
		String desc = unique("新任务");
		((EditText) add.findViewById(R.id.addtask_desc)).setText(desc);
		((EditText) add.findViewById(R.id.addtask_comment)).setText("尽快");
		add.findViewById(R.id.addtask_submit).performClick();
		StandIn.waitFor(add::isFinishing);
		assertEquals("新增成功", ShadowToast.getTextOfLatestToast());

		Task t = detail(findTask(desc).getId());
		assertEquals(3, t.getAssigneeId());
		assertEquals(ADMIN, t.getCreatorId());
		// The task is already assigned (status 2), since it was given an assignee when it was
		// made.
		assertEquals(2, t.getStatus());
		assertEquals(date(3), t.getPlanDate());
		assertEquals("尽快", t.getComment());
	}

	/** Job 27: detail of a task made by assigning a 5S finding, with the link to the finding. */
	@Test
	public void detailLinksToItsFinding() {
		int[] ids = linkedTask();
		// TaskDetail is built directly from its "taskid" extra.
		TaskDetail d = Robolectric.buildActivity(TaskDetail.class, new Intent().putExtra("taskid", ids[1])).setup().get();
		TextView relate = d.findViewById(R.id.taskdetail_showrelate_tv);
		// Waits for the link view to show, which happens after the detail loads.
		StandIn.waitFor(() -> relate.isShown());
		assertEquals("查看关联5S", relate.getText().toString());
		assertEquals("已指派", ((TextView) d.findViewById(R.id.taskdetail_assign)).getText().toString());
		assertEquals("李娜", ((TextView) d.findViewById(R.id.taskdetail_chargeman)).getText().toString());
		relate.performClick();
		Intent open = shadowOf(d).getNextStartedActivity();
		// The link opens the finding's detail, with the finding's id under "fivesid".
		assertEquals(Home_5s_Find_Detail.class.getName(), open.getComponent().getClassName());
		assertEquals(ids[0], open.getIntExtra("fivesid", 0));
	}

	/** Job 28: edit assignee, status and points; finishing the linked task finishes the finding. */
	@Test
	public void editFinishesTaskAndItsFinding() {
		int[] ids = linkedTask();
		TaskDetail d = Robolectric.buildActivity(TaskDetail.class, new Intent().putExtra("taskid", ids[1])).setup().get();
		View editButton = d.findViewById(R.id.taskdetail_edit);
		// Waits for the edit button to show, which happens after the detail loads.
		StandIn.waitFor(() -> editButton.isShown());
		editButton.performClick();
		EditTask edit = Robolectric.buildActivity(EditTask.class, shadowOf(d).getNextStartedActivity()).setup().get();
		edit.findViewById(R.id.edittaskdetail_chargeman).performClick();
		pickPerson(edit, "陈明");
		edit.findViewById(R.id.edittaskdetail_assign).performClick();
		// The status list on this screen has no cancelled entry.
		assertFalse(rows(popupList(R.id.popupwindow4_4_listview)).contains("已取消"));
		choose(R.id.popupwindow4_4_listview, "已完成");
		((SeekBar) edit.findViewById(R.id.edittaskdetail_score)).setProgress(4);
		edit.findViewById(R.id.edittaskdetail_submit).performClick();
		StandIn.waitFor(edit::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		TextView status = d.findViewById(R.id.taskdetail_assign);
		// The detail screen left open refreshes after the edit screen finishes.
		StandIn.waitFor(() -> status.getText().toString().equals("已完成"));
		assertEquals("陈明", ((TextView) d.findViewById(R.id.taskdetail_chargeman)).getText().toString());
		assertEquals("4", ((TextView) d.findViewById(R.id.taskdetail_score)).getText().toString());
		FiveS f = (FiveS) HttpUtil.GetFiveSDetail(app(), ids[0]).get("fives");
		// Finishing the linked task sets the finding's status to 3.
		assertEquals(3, f.getStatus());
	}

	/** Job 29: an unassigned task's detail offers assign; person, date, comment → TK003. */
	@Test
	public void assignAnUnassignedTask() {
		// Assignee 0 leaves the task unassigned.
		int id = createTask(unique("待指派"), 0);
		TaskDetail d = Robolectric.buildActivity(TaskDetail.class, new Intent().putExtra("taskid", id)).setup().get();
		View assign = d.findViewById(R.id.taskdetail_assign_layout);
		StandIn.waitFor(() -> assign.isShown());
		assertEquals("未指派", ((TextView) d.findViewById(R.id.taskdetail_assign)).getText().toString());
		assign.performClick();
		// peek leaves the intent in the queue, unlike the get used elsewhere; either way the
		// result is the AssignTask intent.
		AssignTask a = Robolectric.buildActivity(AssignTask.class, shadowOf(d).peekNextStartedActivity()).setup().get();
		a.findViewById(R.id.AssignKaizen_layout).performClick();
		pickPerson(a, "王芳");
		a.findViewById(R.id.assign_date).performClick();
		pickDate(5);
		((EditText) a.findViewById(R.id.assign_comment)).setText("请跟进");
		a.findViewById(R.id.assign_submit).performClick();
		StandIn.waitFor(a::isFinishing);
		assertEquals("指派成功", ShadowToast.getTextOfLatestToast());
		// Result code 200 reports the assignment back to the detail.
		assertEquals(200, shadowOf(a).getResultCode());

		Task t = detail(id);
		// The task is now assigned (2) to the picked person, with date(5) and the comment.
		assertEquals(2, t.getStatus());
		assertEquals(3, t.getAssigneeId());
		assertEquals(date(5), t.getPlanDate());
		assertEquals("请跟进", t.getComment());
	}

	/** A 5S finding assigned to lina through FS003, and the task that made: {finding id, task id}. */
	@SuppressWarnings("unchecked")
	private static int[] linkedTask() {
		// The unique description lets both the finding and the task made from it be found by their
		// text.
		String desc = unique("5S关联");
		HttpUtil.CreateFiveS(app(), 1, 1, "png", PNG, desc, ADMIN, 5);
		int fiveS = 0;
		// Searches a page of up to 1000 of this month's findings for the description; fiveS stays
		// 0 if none matches.
		for (FiveS f : (List<FiveS>) HttpUtil.GetFiveSList(app(), 0, 0, month(), 0, 1000).get("FiveSList")) {
			if (f.getDescription().equals(desc)) {
				fiveS = f.getId();
			}
		}
		// Assigning the finding to LINA creates the task, with date(2) as its plan date.
		HttpUtil.AssignFiveS(app(), LINA, fiveS, "改善", date(2));
		// The task carries the finding's description, so findTask can find it.
		return new int[] { fiveS, findTask(desc).getId() };
	}
}
