/*
 * Links one permission id to one role id; both must be given at construction and can be changed
 * later through the setters.
 */
package com.talmevan.ddjy.model;

public class RolePermission {
	int permissionid;
	int roleid;

	public int getPermissionid() {
		return permissionid;
	}

	public void setPermissionid(int permissionid) {
		this.permissionid = permissionid;
	}

	public int getRoleid() {
		return roleid;
	}

	public void setRoleid(int roleid) {
		this.roleid = roleid;
	}

	public RolePermission(int permissionid, int roleid) {
		super();
		this.permissionid = permissionid;
		this.roleid = roleid;
	}

	 
	
}
