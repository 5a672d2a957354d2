package com.talmevan.ddjy.model;

/**
 * A permission as cached from the metadata; its name is one of the *_Item names in Constant.
 */
public class Permission {
	int permissionid;
	String permissionname;

	/**
	 * Both fields are set only here; a Permission never changes after it is built.
	 */
	public Permission(int permissionid, String permissionname) {
		this.permissionid = permissionid;
		this.permissionname = permissionname;
	}

	public int getPermissionid() {
		return permissionid;
	}

	public String getPermissionname() {
		return permissionname;
	}
}
