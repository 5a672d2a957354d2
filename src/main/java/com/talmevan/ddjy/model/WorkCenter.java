/*
 * Holds one work center record, with its id, name, manager id and a department id, in mutable
 * fields set together by the only constructor.
 */
package com.talmevan.ddjy.model;

public class WorkCenter {
	int workcenterid;
	String workcentername;
	int workcentermanagerid;
	/**
	 * departmentid is a plain int; nothing here checks that it matches any Department's depid, so
	 * consistency depends on whoever builds the object.
	 */
	int departmentid;

	public int getWorkcenterid() {
		return workcenterid;
	}

	public void setWorkcenterid(int workcenterid) {
		this.workcenterid = workcenterid;
	}

	public String getWorkcentername() {
		return workcentername;
	}

	public void setWorkcentername(String workcentername) {
		this.workcentername = workcentername;
	}

	public int getWorkcentermanagerid() {
		return workcentermanagerid;
	}

	public void setWorkcentermanagerid(int workcentermanagerid) {
		this.workcentermanagerid = workcentermanagerid;
	}

	public int getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(int departmentid) {
		this.departmentid = departmentid;
	}

	public WorkCenter(int workcenterid, String workcentername, int workcentermanagerid, int departmentid) {
		super();
		this.workcenterid = workcenterid;
		this.workcentername = workcentername;
		this.workcentermanagerid = workcentermanagerid;
		this.departmentid = departmentid;
	}
	 

}
