package com.talmevan.ddjy.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talmevan.ddjy.R;
import com.talmevan.ddjy.StandIn;
import com.talmevan.ddjy.activity.ChoiceUser;
import com.talmevan.ddjy.activity.Home_Task;
import com.talmevan.ddjy.activity.Login;
import com.talmevan.ddjy.activity.MainActivity;
import com.talmevan.ddjy.constant.Constant;
import com.talmevan.ddjy.http.HttpUtil;
import com.talmevan.ddjy.model.PersonDto;
import com.talmevan.ddjy.model.Task;
import com.talmevan.ddjy.util.AppUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** What the task tests share: the way to the tasks tab, the pickers the screens open, set-up tasks. */
final class Tasks {
	static final int ADMIN = 1, LINA = 2;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Logged in as admin, as Login leaves it: month saved, permissions loaded. */
	static void login() {
		StandIn.login(app());
		AppUtil.saveCueerntMonth(app(), month());
		AppUtil.setpermission(app());
	}

	static int month() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	/** Login (logged in) → main tabs → the task tab's activity, as the bottom bar opens it. */
	static Home_Task openTasksTab() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		main.findViewById(R.id.home_task_layout).performClick();
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(Home_Task.class, tab).setup().get();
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

	private static int indexOf(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object o = adapter.getItem(i);
			if (name.equals(o instanceof PersonDto ? ((PersonDto) o).getName() : o)) {
				return i;
			}
		}
		throw new AssertionError(name + " not offered");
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

	/** Taps the entry with that text in the list popup the screen just showed. */
	static void choose(int listId, String text) {
		ListView list = popupList(listId);
		list.performItemClick(null, indexOf(list.getAdapter(), text), 0);
	}

	static ListView popupList(int listId) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView().findViewById(listId);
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

	/** Runs the action and waits for the list's answer: other rows, or a first row that is a new object. */
	static void reload(ListView list, Runnable action) {
		List<Object> before = rows(list);
		action.run();
		StandIn.waitFor(() -> {
			List<Object> now = rows(list);
			return now.size() != before.size() || (!now.isEmpty() && now.get(0) != before.get(0));
		});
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
		return findTask(description).getId();
	}

	@SuppressWarnings("unchecked")
	static Task findTask(String description) {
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

	static String unique(String what) {
		return what + System.nanoTime();
	}
}
