// Stand-in for the company's servers (auth portal and company server), for local runs and tests.
package server;

import static server.StandInServer.fail;
import static server.StandInServer.inMonth;
import static server.StandInServer.item;
import static server.StandInServer.now;
import static server.StandInServer.num;
import static server.StandInServer.ok;
import static server.StandInServer.page;
import static server.StandInServer.str;
import static server.StandInServer.today;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The task handler (TK001, TK002, TK003, TK005, TK006, TK009) of StandInServer. A task's Status is
 * 1 created, 2 assigned, 3 finished, 4 cancelled; PlanDate is kept as sent (yyyy-MM-dd).
 */
class TaskOperations {

	static Map<String, Object> handle(StandInServer s, String op, Map<String, String> p, Map<String, String> me) {
		if (op.equals("TK009")) {
			return list(s, p);
		} else if (op.equals("TK006")) {
			return rank(s, p);
		} else if (op.equals("TK001")) {
			int assignee = num(p, "AssigneeId") == 0 ? 0 : num(s.user(num(p, "AssigneeId")), "Id");
			department(s, num(p, "DepartmentId"));
			newTask(s, num(me, "Id"), assignee, str(p, "Description"), str(p, "Comment"), num(p, "DepartmentId"), str(p, "PlanDate"));
			return ok("新增成功");
		} else if (!op.matches("TK00[235]")) {
			return fail(StandInServer.FAIL, "未知操作");
		}
		Map<String, Object> task = item(s.tasks, num(p, "TaskId"));
		if (task == null) {
			return fail(StandInServer.FAIL, "任务不存在");
		}
		if (op.equals("TK005")) {
			Map<String, Object> m = ok("成功");
			m.putAll(view(s, task));
			return m;
		} else if (op.equals("TK003")) {
			assignTo(task, num(s.user(num(p, "AssigneeId")), "Id"), str(p, "Comment"), str(p, "PlanDate"));
			link(s, task);
			return ok("指派成功");
		}
		// TK002
		int assignee = num(p, "AssigneeId") == 0 ? 0 : num(s.user(num(p, "AssigneeId")), "Id");
		int status = num(p, "Status");
		if (status < 1 || status > 4) {
			return fail(StandInServer.INVALID_PARAMETERS, "状态不正确");
		}
		if (num(p, "Point") < 0) {
			return fail("E0101", "分数无效");
		}
		task.put("SiteId", department(s, num(p, "DepartmentId")));
		if (status == 3 && num(task, "Status") != 3) {
			task.put("FinishDate", now());
		}
		task.put("AssigneeId", assignee);
		task.put("Description", str(p, "Description"));
		task.put("Comment", str(p, "Comment"));
		task.put("DepartmentId", num(p, "DepartmentId"));
		task.put("PlanDate", str(p, "PlanDate"));
		task.put("Status", status);
		task.put("Point", num(p, "Point"));
		link(s, task);
		return ok("修改成功");
	}

	/** The department's site id, refused when the department does not exist. */
	private static int department(StandInServer s, int departmentId) {
		Map<String, String> dep = s.find("department", departmentId);
		if (dep == null) {
			throw new StandInServer.Refusal(StandInServer.INVALID_PARAMETERS, "部门不存在");
		}
		return num(dep, "SiteId");
	}

	/** Adds a task, assigned when it has an assignee; also used by 5S and Kaizen assignment. */
	static Map<String, Object> newTask(StandInServer s, int creator, int assignee, String description, String comment,
			int departmentId, String planDate) {
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("Id", s.tasks.size() + 1);
		t.put("CreatorId", creator);
		t.put("Status", assignee > 0 ? 2 : 1);
		t.put("Description", description);
		t.put("PlanDate", planDate);
		t.put("AssigneeId", assignee);
		t.put("CreateDate", now());
		t.put("DepartmentId", departmentId);
		t.put("SiteId", department(s, departmentId));
		t.put("FinishDate", "");
		t.put("Point", 0);
		t.put("Comment", comment);
		t.put("RelatedFiveSId", 0);
		t.put("RelatedKaizenId", 0);
		s.tasks.add(t);
		return t;
	}

	static void assignTo(Map<String, Object> task, int assignee, String comment, String planDate) {
		task.put("AssigneeId", assignee);
		task.put("Comment", comment);
		task.put("PlanDate", planDate);
		task.put("Status", 2);
	}

	/**
	 * Assigns a 5S finding or a suggestion (FS003, KZ003): its linked task is made, pointing back
	 * at it under linkKey, or assigned again when it has one.
	 */
	static void assignLinked(StandInServer s, Map<String, Object> item, String linkKey, Map<String, String> p,
			Map<String, String> me) {
		int assignee = num(s.user(num(p, "AssigneeId")), "Id");
		Map<String, Object> task = item(s.tasks, num(item, "RelatedTaskId"));
		if (task == null) {
			task = newTask(s, num(me, "Id"), assignee, item.get("Description").toString(), str(p, "Comment"),
					num(item, "DepartmentId"), str(p, "PlanDate"));
			task.put(linkKey, num(item, "Id"));
		} else {
			assignTo(task, assignee, str(p, "Comment"), str(p, "PlanDate"));
		}
		item.put("AssigneeId", assignee);
		item.put("RelatedTaskId", num(task, "Id"));
		item.put("Status", 2);
	}

	/** Carries the task's assignee, and its finishing, over to its 5S finding or suggestion. */
	private static void link(StandInServer s, Map<String, Object> task) {
		Map<String, Object> f = item(s.fiveS, num(task, "RelatedFiveSId"));
		Map<String, Object> k = item(s.kaizens, num(task, "RelatedKaizenId"));
		for (Map<String, Object> related : Arrays.asList(f, k)) {
			if (related != null) {
				related.put("AssigneeId", num(task, "AssigneeId"));
				if (num(task, "Status") == 3) {
					related.put("Status", 3);
				}
			}
		}
		if (k != null && num(task, "Status") == 3) {
			k.put("FinishedOn", task.get("FinishDate"));
		}
	}

	/** The task as answered, with the names of its creator, assignee and department. */
	private static Map<String, Object> view(StandInServer s, Map<String, Object> task) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(task);
		v.put("CreatorName", s.employeeName(num(task, "CreatorId")));
		v.put("AssigneeName", s.employeeName(num(task, "AssigneeId")));
		v.put("DepartmentName", s.text("department", num(task, "DepartmentId"), "DepartmentName"));
		return v;
	}

	private static boolean matches(Map<String, String> p, String key, Map<String, Object> task) {
		return num(p, key) == 0 || num(p, key) == num(task, key);
	}

	/** TK009: tasks by assignee, creator, department, site, status and month, newest first. */
	private static Map<String, Object> list(StandInServer s, Map<String, String> p) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (int i = s.tasks.size() - 1; i >= 0; i--) {
			Map<String, Object> t = s.tasks.get(i);
			if (matches(p, "AssigneeId", t) && matches(p, "CreatorId", t) && matches(p, "DepartmentId", t)
					&& matches(p, "SiteId", t) && matches(p, "Status", t) && inMonth(num(p, "Month"), t.get("CreateDate"))) {
				found.add(view(s, t));
			}
		}
		Map<String, Object> m = ok("成功");
		m.put("TaskList", page(found, p));
		return m;
	}

	/** TK006: per assignee, the month's tasks held, finished, overdue and the finish rate in percent. */
	private static Map<String, Object> rank(StandInServer s, Map<String, String> p) {
		Map<Integer, Map<String, Object>> byUser = new LinkedHashMap<Integer, Map<String, Object>>();
		for (Map<String, Object> t : s.tasks) {
			int assignee = num(t, "AssigneeId");
			if (assignee == 0 || !matches(p, "DepartmentId", t) || !matches(p, "SiteId", t) || !inMonth(num(p, "Month"), t.get("CreateDate"))) {
				continue;
			}
			Map<String, Object> r = byUser.get(assignee);
			if (r == null) {
				r = new LinkedHashMap<String, Object>();
				r.put("UserId", assignee);
				r.put("EmployeeId", s.text("user", assignee, "EmployeeID"));
				r.put("EmployeeName", s.employeeName(assignee));
				r.put("ResponsibleCount", 0);
				r.put("FinishCount", 0);
				r.put("OverdueCount", 0);
				byUser.put(assignee, r);
			}
			String plan = t.get("PlanDate").toString();
			String finish = t.get("FinishDate").toString();
			r.put("ResponsibleCount", num(r, "ResponsibleCount") + 1);
			if (num(t, "Status") == 3) {
				r.put("FinishCount", num(r, "FinishCount") + 1);
			}
			if ((num(t, "Status") == 2 && plan.compareTo(today()) < 0)
					|| (num(t, "Status") == 3 && finish.substring(0, 10).compareTo(plan) > 0)) {
				r.put("OverdueCount", num(r, "OverdueCount") + 1);
			}
		}
		List<Map<String, Object>> ranks = new ArrayList<Map<String, Object>>(byUser.values());
		for (Map<String, Object> r : ranks) {
			r.put("FinishRate", num(r, "FinishCount") * 100 / num(r, "ResponsibleCount"));
		}
		ranks.sort((a, b) -> num(b, "FinishRate") != num(a, "FinishRate") ? num(b, "FinishRate") - num(a, "FinishRate")
				: num(b, "ResponsibleCount") - num(a, "ResponsibleCount"));
		Map<String, Object> m = ok("成功");
		m.put("StaffTaskSummaryList", page(ranks, p));
		return m;
	}
}
