package com.talmevan.ddjy.model;

/**
 * One site, department and work center that the logged-in user belongs to.
 */
public class UserSite {
	int siteid;
	int departmentid;
	int workcenterid;

	/**
	 * The three ids together make one entry; one work center under two departments gives two
	 * entries.
	 */
	public UserSite(int siteid, int departmentid, int workcenterid) {
		this.siteid = siteid;
		this.departmentid = departmentid;
		this.workcenterid = workcenterid;
	}

	public int getSiteid() {
		return siteid;
	}

	public int getDepartmentid() {
		return departmentid;
	}

	public int getWorkcenterid() {
		return workcenterid;
	}
}
