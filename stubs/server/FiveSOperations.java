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
 * The 5S handler (FS001-FS006) of StandInServer. A finding's Status is 1 new, 2 assigned, 3 finished.
 */
class FiveSOperations {

	static Map<String, Object> handle(StandInServer s, String op, Map<String, String> p, Map<String, String> me) {
		if (op.equals("FS001") || op.equals("FS002")) {
			return save(s, op.equals("FS001"), p, me);
		} else if (op.equals("FS003")) {
			return assign(s, p, me);
		} else if (op.equals("FS004")) {
			return list(s, p);
		} else if (op.equals("FS005")) {
			Map<String, Object> f = item(s.fiveS, num(p, "FiveSId"));
			if (f == null) {
				return fail("E0062", "5S记录不存在");
			}
			Map<String, Object> m = ok("成功");
			m.putAll(f);
			return m;
		} else if (op.equals("FS006")) {
			return rank(s, p);
		}
		return fail(StandInServer.FAIL, "未知操作");
	}

	/** FS001 adds a finding, FS002 edits one; an edit without an image keeps the old one. */
	private static Map<String, Object> save(StandInServer s, boolean create, Map<String, String> p, Map<String, String> me) {
		Map<String, Object> f = create ? new LinkedHashMap<String, Object>() : item(s.fiveS, num(p, "FiveSId"));
		if (f == null) {
			return fail("E0062", "5S记录不存在");
		}
		int category = num(p, "CategoryId");
		if (category < 1 || category > 5) {
			return fail("E0060", "5S类别不正确");
		}
		if (s.find("user", num(p, "OwnerId")) == null) {
			return fail("E0061", "负责人不存在");
		}
		if (num(p, "Point") < 0) {
			return fail("E0101", "分数无效");
		}
		int[] place = s.workCenterPlace(num(p, "WorkCenterId"));
		if (create || str(p, "ImageContent").trim().length() > 0) {
			String url = s.saveImage(p.get("ImageFormat"), p.get("ImageContent"));
			f.put("ThumbnailPath", url);
			f.put("ImagePath", url);
		}
		if (create) {
			f.put("Id", s.fiveS.size() + 1);
			f.put("CreatedOn", now());
			f.put("CreatorId", num(me, "Id"));
			f.put("AssigneeId", 0);
			f.put("RelatedTaskId", 0);
			f.put("Status", 1);
			s.fiveS.add(f);
		} else {
			f.put("AssigneeId", num(p, "AssigneeId"));
		}
		f.put("Category", category);
		f.put("WorkCenterId", place[0]);
		f.put("DepartmentId", place[1]);
		f.put("SiteId", place[2]);
		f.put("Description", str(p, "Description"));
		f.put("OwnerId", num(p, "OwnerId"));
		f.put("Point", num(p, "Point"));
		return ok(create ? "新增成功" : "修改成功");
	}

	/** FS003: assigns the finding through its task, made on the first assignment. */
	private static Map<String, Object> assign(StandInServer s, Map<String, String> p, Map<String, String> me) {
		Map<String, Object> f = item(s.fiveS, num(p, "FiveSId"));
		if (f == null) {
			return fail("E0062", "5S记录不存在");
		}
		TaskOperations.assignLinked(s, f, "RelatedFiveSId", p, me);
		return ok("指派成功");
	}

	/** FS004: findings of the site, by department, work center and month, newest first. */
	private static Map<String, Object> list(StandInServer s, Map<String, String> p) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (int i = s.fiveS.size() - 1; i >= 0; i--) {
			Map<String, Object> f = s.fiveS.get(i);
			if ((num(p, "SiteId") == 0 || num(p, "SiteId") == num(f, "SiteId"))
					&& (num(p, "DepartmentId") == 0 || num(p, "DepartmentId") == num(f, "DepartmentId"))
					&& (num(p, "WorkCenterId") == 0 || num(p, "WorkCenterId") == num(f, "WorkCenterId"))
					&& inMonth(num(p, "Month"), f.get("CreatedOn"))) {
				found.add(f);
			}
		}
		Map<String, Object> m = ok("成功");
		m.put("FiveSList", page(found, p));
		return m;
	}

	/** FS006: points of the month's findings summed per department (RankBy 1) or work center (2). */
	private static Map<String, Object> rank(StandInServer s, Map<String, String> p) {
		boolean byDepartment = num(p, "RankBy") == 1;
		List<Map<String, Object>> units = new ArrayList<Map<String, Object>>();
		for (Map<String, String> unit : s.rows(byDepartment ? "department" : "workcenter")) {
			int site = byDepartment ? num(unit, "SiteId") : num(s.find("department", num(unit, "DepartmentId")), "SiteId");
			if (num(p, "SiteId") != 0 && num(p, "SiteId") != site) {
				continue;
			}
			int point = 0;
			for (Map<String, Object> f : s.fiveS) {
				if (num(f, byDepartment ? "DepartmentId" : "WorkCenterId") == num(unit, "Id") && inMonth(num(p, "Month"), f.get("CreatedOn"))) {
					point += num(f, "Point");
				}
			}
			Map<String, Object> u = new LinkedHashMap<String, Object>();
			u.put("UnitName", unit.get(byDepartment ? "DepartmentName" : "WorkCenterName"));
			u.put("Point", point);
			units.add(u);
		}
		units.sort((a, b) -> num(b, "Point") - num(a, "Point"));
		Map<String, Object> m = ok("成功");
		m.put("FiveSUnitPointList", page(units, p));
		return m;
	}
}
