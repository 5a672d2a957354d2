/*
 * Drives the task screens under Robolectric, with setup data made through HttpUtil against
 * whatever server it reaches. Each test builds an activity or opens the tasks tab, clicks its
 * views, then reads toasts, list rows and shown views to check field checks, paging, filters,
 * permissions and error replies. Setup tasks are found again by description (Tasks.findTask takes
 * the first match), so descriptions are passed through unique before they are created. The login
 * made in setUp is the shared state every test starts from; some tests log in again or strip
 * permissions from it.
 */
package com.talmevan.ddjy.task;

import static com.talmevan.ddjy.StandIn.*;
import static com.talmevan.ddjy.task.Tasks.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.AddTask;
import com.talmevan.ddjy.activity.AssignTask;
import com.talmevan.ddjy.activity.Home_Task;
import com.talmevan.ddjy.activity.TaskDetail;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.StaffTaskSummary;
import com.talmevan.ddjy.model.Task;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.util.ContextUtil;
import com.talmevan.ddjy.view.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The task screens' checks, paging and error answers. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

	/**
	 * Runs before each test, so every test starts logged in;
	 * departmentFilterNarrowsToTheNamedDepartment logs in again inside its loop.
	 */
	@Before
	public void setUp() {
		StandIn.loginWithPermissions(app());
	}

	/** AddTask asks for a person, then a plan date (not a past one), then a description. */
	@Test
	public void addTaskChecksItsFields() {
		// setup() takes the activity through create, start and resume, so its views can be clicked
		// at once.
		AddTask add = Robolectric.buildActivity(AddTask.class).setup().get();
		add.findViewById(R.id.addtask_submit).performClick();
		// Nothing is filled yet, so the person check fails first; each later toast only appears
		// once the earlier fields are set, which makes the order of these steps part of the test.
		assertEquals("请选择负责人", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.addtask_chargeman).performClick();
		pickPerson(add, "王芳");
		add.findViewById(R.id.addtask_submit).performClick();
		assertEquals("请选择计划完成如期", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.addtask_finishdate).performClick();
		// A date three days back is refused when picked, and the date field must stay empty rather
		// than keep the refused value.
		pickDate(-3);
		assertEquals("不能选择过去的时间", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) add.findViewById(R.id.addtask_finishdate)).getText().toString());
		add.findViewById(R.id.addtask_finishdate).performClick();
		// Today (offset 0) is accepted, so submit now stops at the description.
		pickDate(0);
		add.findViewById(R.id.addtask_submit).performClick();
		assertEquals("请输入任务描述", ShadowToast.getTextOfLatestToast());
		// The activity still open after all three refusals shows no submit went through.
		assertFalse(add.isFinishing());
	}

	/** AssignTask asks for a person, then a plan date, then a comment. */
	@Test
	public void assignTaskChecksItsFields() {
		// AssignTask is started with a "TaskId" extra of 1; the test never gets past the field
		// checks.
		AssignTask a = Robolectric.buildActivity(AssignTask.class, new Intent().putExtra("TaskId", 1)).setup().get();
		a.findViewById(R.id.assign_submit).performClick();
		assertEquals("请选择负责人", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.AssignKaizen_layout).performClick();
		pickPerson(a, "陈明");
		a.findViewById(R.id.assign_submit).performClick();
		assertEquals("请选择计划完成如期", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.assign_date).performClick();
		// Tomorrow is picked, so the next refusal is the comment.
		pickDate(1);
		a.findViewById(R.id.assign_submit).performClick();
		assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/** A full page offers load more; a filter chosen after it shows its own first page only. */
	@Test
	public void filterAfterLoadMoreStartsAtPageZero() {
		// One task for ADMIN plus sixteen for LINA gives seventeen in the department, more than
		// the 15 rows one page of the all-tasks list is expected to hold.
		String mine = unique("分页我的");
		createTask(mine, ADMIN);
		String last = null;
		for (int i = 0; i < 16; i++) {
			last = unique("分页");
			HttpUtil.CreateTask(app(), LINA + "", last, "", AppUtil.getDepartmentId(app()), date(7));
		}
		Home_Task tab = openTasksTab();
		XListView list = tab.findViewById(R.id.home_Task_List_xlistview);
		// Waiting for the admin task means the tab's first load is done before the all-tasks
		// filter is clicked.
		StandIn.waitFor(() -> descriptions(list).contains(mine));
		reload(list, () -> tab.findViewById(R.id.Home_Task_List_alltask_layout).performClick());
		assertEquals(15, rows(list).size());
		// Clicking the footer loads more, so more than 15 rows shows a second page was appended.
		reload(list, () -> list.findViewById(R.id.xlistview_footer_content).performClick());
		assertTrue(rows(list).size() > 15);

		tab.findViewById(R.id.home_task_list_status).performClick();
		// After load more, choosing "已指派" must start again: at most one page, newest first (the
		// last LINA task heads it), and every row with status 2; a filter that kept the load-more
		// page would not show that task first.
		reload(list, () -> choose(R.id.popupwindow4_4_listview, "已指派"));
		List<Task> shown = rows(list);
		assertTrue(shown.size() <= 15);
		assertEquals(last, shown.get(0).getDescription());
		for (Task t : shown) {
			assertEquals(2, t.getStatus());
		}
	}

	/** The list and the rank narrow to the department named: lina holds the department permission only, admin both. */
	@Test
	public void departmentFilterNarrowsToTheNamedDepartment() {
		// A task in department 3 that neither user's all-tasks list may show.
		String elsewhere = unique("仓储部");
		HttpUtil.CreateTask(app(), "5", elsewhere, "", 3, date(7));
		// The same checks run for lina and then admin, each pass logging in again before opening
		// the tab.
		for (String user : new String[] { "lina", "admin" }) {
			StandIn.loginWithPermissions(app(), user);
			String own = unique("本部门");
			createTask(own, AppUtil.getUserId(app()));
			Home_Task tab = openTasksTab();
			XListView list = tab.findViewById(R.id.home_Task_List_xlistview);
			StandIn.waitFor(() -> descriptions(list).contains(own));
			reload(list, () -> tab.findViewById(R.id.Home_Task_List_alltask_layout).performClick());
			assertTrue(descriptions(list).contains(own));
			assertFalse(user, descriptions(list).contains(elsewhere));

			tab.findViewById(R.id.home_task_rank_layout).performClick();
			XListView rank = tab.findViewById(R.id.home_task_rank_xlistview);
			StandIn.waitFor(() -> rows(rank).size() > 0);
			for (Object o : rows(rank)) {
				// No rank row may carry this employee name; the user string as message tells which
				// pass failed.
				assertNotEquals(user, "赵磊", ((StaffTaskSummary) o).getEmployeeName());
			}
		}
	}

	/** The server's refusal of an unknown task shows, and no edit is offered. */
	@Test
	public void unknownTaskShowsTheServersMessage() {
		TaskDetail d = Robolectric.buildActivity(TaskDetail.class, new Intent().putExtra("taskid", 999999)).setup().get();
		// waitFor polls until the toast carries the refusal text, so the edit view is checked only
		// after the reply has been handled.
		StandIn.waitFor(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.findViewById(R.id.taskdetail_edit).isShown());
	}

	/** Offline, a refresh or load more ends at once, and the next load more still brings the page after the shown one. */
	@Test
	@SuppressWarnings("unchecked")
	public void offlineLoadEndsAndKeepsItsPage() {
		String mine = unique("离线我的");
		createTask(mine, ADMIN);
		for (int i = 0; i < 16; i++) {
			HttpUtil.CreateTask(app(), LINA + "", unique("离线"), "", AppUtil.getDepartmentId(app()), date(7));
		}
		Home_Task tab = openTasksTab();
		XListView list = tab.findViewById(R.id.home_Task_List_xlistview);
		// The footer view is looked up once and clicked for both load-more attempts.
		View more = list.findViewById(R.id.xlistview_footer_content);
		StandIn.waitFor(() -> descriptions(list).contains(mine));
		reload(list, () -> tab.findViewById(R.id.Home_Task_List_alltask_layout).performClick());
		network(false);
		// With the network off, the pull must close its header at once (refreshing sees a header
		// height of zero) and load more must not leave its progress bar shown.
		pull(list);
		assertFalse(refreshing(list));
		more.performClick();
		assertFalse(list.findViewById(R.id.xlistview_footer_progressbar).isShown());
		network(true);
		// The expected next page is read straight from HttpUtil once the network is back; row 15,
		// the first after the 15 shown, must be its first task, so the failed offline load must
		// not have moved the page on.
		List<Task> second = (List<Task>) HttpUtil.GetAllTask(app(), 0, 0, month(), AppUtil.getDepartmentId(app()), 1, 15, 0).get("TaskList");
		reload(list, more::performClick);
		assertEquals(second.get(0).getId(), ((Task) rows(list).get(15)).getId());

		tab.findViewById(R.id.home_task_rank_layout).performClick();
		XListView rank = tab.findViewById(R.id.home_task_rank_xlistview);
		StandIn.waitFor(() -> rows(rank).size() > 0);
		network(false);
		// The rank list gets the same offline check: its pull ends at once.
		pull(rank);
		assertFalse(refreshing(rank));
	}

	/** Holding the site view permissions only (admin's, less the department ones): "所有部门" comes first and is shown; a rebuilt page keeps the pickers' names and choice. */
	@Test
	public void departmentPickersOutliveARebuiltPage() {
		// Removing both department permissions leaves only the site view ones, so the pickers
		// start at "所有部门".
		ContextUtil.getallpermissionname().removeAll(Arrays.asList(Constant.Task_View_Department_List, Constant.Task_View_Department_Report));
		Home_Task tab = Robolectric.buildActivity(Home_Task.class).setup().get();
		assertEquals("所有部门", text(tab, R.id.home_task_list_dep));
		// rebuildPage detaches and reattaches the list page's fragment, giving it a new view while
		// the fragment object stays; the picker's names must survive this.
		rebuildPage(tab, 0);
		tab.findViewById(R.id.home_task_list_dep).performClick();
		// "所有部门" must head the picker, followed by the departments in this order.
		assertEquals(Arrays.asList("所有部门", "生产部", "质量部", "仓储部"), rows(popupList(R.id.popupwindow1_4_listview)));
		popup().dismiss();

		tab.findViewById(R.id.home_task_rank_layout).performClick();
		assertEquals("所有部门", text(tab, R.id.home_task_rank_dep));
		tab.findViewById(R.id.home_task_rank_dep).performClick();
		choose(R.id.popupwindow1_2_listview, "仓储部");
		// The rank page is rebuilt the same way, and the department chosen before must still show.
		rebuildPage(tab, 1);
		assertEquals("仓储部", text(tab, R.id.home_task_rank_dep));
	}

	/** A finished or cancelled task offers no edit, not even to its creator who holds the edit permissions. */
	@Test
	public void closedTaskOffersNoEdit() {
		// Each closed status gets a fresh LINA task, so the two passes never share one.
		for (int status : new int[] { 3, 4 }) {
			int id = createTask(unique("已结束"), LINA);
			Task t = detail(id);
			// The edit resends the task's own fields from the detail just read and changes only
			// the status.
			HttpUtil.EditTask(app(), id, LINA, t.getDescription(), "", t.getDepartmentId(), t.getPlanDate(), status, 0);
			TaskDetail d = Robolectric.buildActivity(TaskDetail.class, new Intent().putExtra("taskid", id)).setup().get();
			// Waiting for the description to show means the detail reply is applied before the
			// edit view is checked.
			StandIn.waitFor(() -> text(d, R.id.taskdetail_taskdesc).equals(t.getDescription()));
			assertFalse(d.findViewById(R.id.taskdetail_edit).isShown());
		}
	}
}
