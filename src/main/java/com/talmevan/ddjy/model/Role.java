package com.talmevan.ddjy.model;

/**
 * A role as cached from the metadata.
 */
public class Role {
	int roleid;
	String rolename;

	/**
	 * Both fields are set only here; a Role never changes after it is built.
	 */
	public Role(int roleid, String rolename) {
		this.roleid = roleid;
		this.rolename = rolename;
	}

	public int getRoleid() {
		return roleid;
	}

	public String getRolename() {
		return rolename;
	}
}
