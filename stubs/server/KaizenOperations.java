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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Kaizen (suggestion) handler (KZ001, KZ003-KZ009) of StandInServer. A suggestion's Status is
 * 1 new, 2 assigned, 3 finished; its likes and comments are kept per user under "ZanUsers" and
 * "Comments", which are not answered.
 */
class KaizenOperations {

	@SuppressWarnings("unchecked")
	static Map<String, Object> handle(StandInServer s, String op, Map<String, String> p, Map<String, String> me) {
		if (op.equals("KZ001")) {
			return save(s, new LinkedHashMap<String, Object>(), p, me);
		} else if (op.equals("KZ004")) {
			return list(s, p, me);
		} else if (op.equals("KZ007")) {
			return staffRank(s, p);
		} else if (op.equals("KZ008")) {
			return departmentRank(s, p);
		} else if (!op.matches("KZ00[3569]")) {
			return fail(StandInServer.FAIL, "未知操作");
		}
		Map<String, Object> k = item(s.kaizens, num(p, "KaizenId"));
		if (k == null) {
			return fail("E0121", "建议不存在");
		}
		if (op.equals("KZ009")) {
			return save(s, k, p, me);
		} else if (op.equals("KZ005")) {
			Map<String, Object> m = ok("成功");
			m.putAll(view(s, k, me));
			return m;
		} else if (op.equals("KZ003")) {
			TaskOperations.assignLinked(s, k, "RelatedKaizenId", p, me);
			k.put("Comment", str(p, "Comment"));
			return ok("指派成功");
		} else if (op.equals("KZ006")) {
			int type = num(p, "KaizenCommentType");
			List<Integer> zan = (List<Integer>) k.get("ZanUsers");
			if (type == 1) {
				if (zan.contains(num(me, "Id"))) {
					return fail(StandInServer.FAIL, "您已经赞过了");
				}
				zan.add(num(me, "Id"));
				return ok("点赞成功");
			} else if (type == 2) {
				if (str(p, "Content").trim().length() == 0) {
					return fail("E0123", "评论内容不能为空");
				}
				Map<String, Object> c = new LinkedHashMap<String, Object>();
				c.put("CreatorId", num(me, "Id"));
				c.put("CreatorName", me.get("EmployeeName"));
				c.put("Content", str(p, "Content").trim());
				c.put("CreatedOn", now());
				((List<Object>) k.get("Comments")).add(c);
				return ok("评论成功");
			}
		}
		return fail("E0122", "评论类型不正确");
	}

	/** KZ001 adds a suggestion, KZ009 edits one; a slot sent without an image keeps its old one. */
	private static Map<String, Object> save(StandInServer s, Map<String, Object> k, Map<String, String> p, Map<String, String> me) {
		boolean create = !k.containsKey("Id");
		int[] place = s.workCenterPlace(num(p, "WorkCenterID"));
		int assignee = 0;
		if (!create) {
			if (num(p, "Point") < 0) {
				return fail("E0101", "分数无效");
			}
			assignee = num(p, "AssigneeId") == 0 ? 0 : num(s.user(num(p, "AssigneeId")), "Id");
		}
		String before = create || str(p, "ImageBeforeContent").trim().length() > 0
				? s.saveImage(p.get("ImageBeforeFormat"), p.get("ImageBeforeContent")) : k.get("ImageBeforePath").toString();
		String after = str(p, "ImageAfterContent").trim().length() > 0
				? s.saveImage(p.get("ImageAfterFormat"), p.get("ImageAfterContent")) : create ? "" : k.get("ImageAfterPath").toString();
		if (create) {
			k.put("Id", s.kaizens.size() + 1);
			k.put("CreatorId", num(me, "Id"));
			k.put("Status", 1);
			k.put("CreatedOn", now());
			k.put("FinishedOn", "");
			k.put("AssigneeId", 0);
			k.put("IsValid", true);
			k.put("Point", 0);
			k.put("RelatedTaskId", 0);
			k.put("ZanUsers", new ArrayList<Integer>());
			k.put("Comments", new ArrayList<Object>());
			s.kaizens.add(k);
		} else {
			k.put("AssigneeId", assignee);
			k.put("IsValid", num(p, "IsValid") == 1);
			k.put("Point", num(p, "Point"));
		}
		k.put("Description", str(p, "Description"));
		k.put("Comment", str(p, "Comment"));
		k.put("WorkCenterId", place[0]);
		k.put("DepartmentId", place[1]);
		k.put("SiteId", place[2]);
		k.put("ImageBeforePath", before);
		k.put("ImageAfterPath", after);
		return ok(create ? "提交成功" : "修改成功");
	}

	/** The suggestion as answered: names, original image paths, likes and comments for this user. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> view(StandInServer s, Map<String, Object> k, Map<String, String> me) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(k);
		List<Integer> zan = (List<Integer>) v.remove("ZanUsers");
		List<Object> comments = (List<Object>) v.remove("Comments");
		v.put("CreatorName", s.employeeName(num(k, "CreatorId")));
		v.put("AssigneeName", s.employeeName(num(k, "AssigneeId")));
		v.put("WorkCenterName", s.text("workcenter", num(k, "WorkCenterId"), "WorkCenterName"));
		v.put("DepartmentName", s.text("department", num(k, "DepartmentId"), "DepartmentName"));
		v.put("ImageOrignalBeforePath", k.get("ImageBeforePath"));
		v.put("ImageOrignalAfterPath", k.get("ImageAfterPath"));
		v.put("ZanCount", zan.size());
		v.put("CommentCount", comments.size());
		v.put("HasZan", zan.contains(num(me, "Id")));
		v.put("CommentList", comments);
		return v;
	}

	/** KZ004: suggestions of the site by department, work center, status and month, newest first. */
	private static Map<String, Object> list(StandInServer s, Map<String, String> p, Map<String, String> me) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (int i = s.kaizens.size() - 1; i >= 0; i--) {
			Map<String, Object> k = s.kaizens.get(i);
			if ((num(p, "SiteId") == 0 || num(p, "SiteId") == num(k, "SiteId"))
					&& (num(p, "DepartmentId") == 0 || num(p, "DepartmentId") == num(k, "DepartmentId"))
					&& (num(p, "WorkCenterId") == 0 || num(p, "WorkCenterId") == num(k, "WorkCenterId"))
					&& (num(p, "Status") == 0 || num(p, "Status") == num(k, "Status"))
					&& inMonth(num(p, "Month"), k.get("CreatedOn"))) {
				found.add(view(s, k, me));
			}
		}
		Map<String, Object> m = ok("成功");
		m.put("KaizenList", page(found, p));
		return m;
	}

	/** KZ007: the site's staff by the points of their suggestions (RankBy 1) or their number (2). */
	private static Map<String, Object> staffRank(StandInServer s, Map<String, String> p) {
		List<Map<String, Object>> ranks = new ArrayList<Map<String, Object>>();
		for (Map<String, String> user : s.rows("user")) {
			boolean onSite = num(p, "SiteId") == 0;
			for (int[] site : s.userSites(user)) {
				onSite = onSite || site[0] == num(p, "SiteId");
			}
			if (!onSite) {
				continue;
			}
			int value = 0;
			for (Map<String, Object> k : s.kaizens) {
				if (num(k, "CreatorId") == num(user, "Id") && (num(p, "SiteId") == 0 || num(p, "SiteId") == num(k, "SiteId"))) {
					value += num(p, "RankBy") == 1 ? num(k, "Point") : 1;
				}
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("EmployeeId", user.get("EmployeeID"));
			r.put("EmployeeName", user.get("EmployeeName"));
			r.put("RankValue", value);
			ranks.add(r);
		}
		ranks.sort((a, b) -> num(b, "RankValue") - num(a, "RankValue"));
		Map<String, Object> m = ok("成功");
		m.put("StaffKaizenSummaryList", page(ranks, p));
		return m;
	}

	/** KZ008: per department of the site, suggestions made, finished and the finish rate in percent. */
	private static Map<String, Object> departmentRank(StandInServer s, Map<String, String> p) {
		List<Object> ranks = new ArrayList<Object>();
		for (Map<String, String> dep : s.rows("department")) {
			if (num(p, "SiteId") != 0 && num(p, "SiteId") != num(dep, "SiteId")) {
				continue;
			}
			int total = 0;
			int finished = 0;
			for (Map<String, Object> k : s.kaizens) {
				if (num(k, "DepartmentId") == num(dep, "Id")) {
					total++;
					finished += num(k, "Status") == 3 ? 1 : 0;
				}
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("DepartmentId", num(dep, "Id"));
			r.put("DepartmentName", dep.get("DepartmentName"));
			r.put("TotalKaizenCount", total);
			r.put("FinishedKaizenCount", finished);
			r.put("FinishRate", total == 0 ? 0 : finished * 100 / total);
			ranks.add(r);
		}
		Map<String, Object> m = ok("成功");
		m.put("DepartmentKaizenSummaryList", ranks);
		return m;
	}
}
