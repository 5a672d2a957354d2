package com.talmevan.ddjy.task;

import static com.talmevan.ddjy.StandIn.*;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.Home_Task;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.Task;
import com.talmevan.ddjy.util.AppUtil;
import com.talmevan.ddjy.view.XListView;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** What the task tests share beyond StandIn: the way to the tasks tab, set-up tasks, the device's part. */
final class Tasks {
	/**
	 * User ids, sent as the assignee.
	 */
	static final int ADMIN = 1, LINA = 2;

	/** Login (logged in) → main tabs → the task tab's activity, as the bottom bar opens it. */
	static Home_Task openTasksTab() {
		return StandIn.openTab(R.id.home_task_layout, Home_Task.class);
	}

	static List<String> descriptions(ListView list) {
		List<String> d = new ArrayList<String>();
		for (Object t : rows(list)) {
			d.add(((Task) t).getDescription());
		}
		return d;
	}

	/** A task made through TK001 by the logged-in user; assignee 0 leaves it unassigned. */
	static int createTask(String description, int assignee) {
		Map<String, Object> r = HttpUtil.CreateTask(app(), assignee + "", description, "", AppUtil.getDepartmentId(app()), date(7));
		assertEquals(Constant.Success, r.get("ResponseCode"));
		// The id is found again by description, so callers pass unique descriptions; with
		// duplicates the first match in the list wins.
		return findTask(description).getId();
	}

	@SuppressWarnings("unchecked")
	static Task findTask(String description) {
		// Page 0 of size 1000 in one call; a task beyond the first 1000 of the month is not found.
		Map<String, Object> r = HttpUtil.GetAllTask(app(), 0, 0, month(), 0, 0, 1000, 0);
		for (Task t : (List<Task>) r.get("TaskList")) {
			if (t.getDescription().equals(description)) {
				return t;
			}
		}
		throw new AssertionError("no task " + description);
	}

	static Task detail(int taskId) {
		return (Task) HttpUtil.GetTaskDetail(app(), taskId).get("task");
	}

	/** Whether the list's pull header is still open (a refresh not ended). */
	static boolean refreshing(XListView list) {
		// A closed header has height 0.
		return list.findViewById(R.id.xlistview_header_content).getLayoutParams().height > 0;
	}

	/** The pager's page (0 list, 1 rank) gets a new view and keeps its fragment, as when a pager leaves it and comes back. */
	static void rebuildPage(Home_Task tab, int page) {
		FragmentManager fm = tab.getSupportFragmentManager();
		// The tag FragmentPagerAdapter gives the fragment at this position of this pager.
		Fragment f = fm.findFragmentByTag("android:switcher:" + R.id.home_task_viewpager + ":" + page);
		fm.beginTransaction().detach(f).commit();
		// Each transaction is run at once, so the detach has destroyed the view before the attach
		// builds it again.
		fm.executePendingTransactions();
		fm.beginTransaction().attach(f).commit();
		fm.executePendingTransactions();
	}
}
