/*
 * Holds one department record as four mutable fields, each with a getter and setter, all filled in
 * one step by the only constructor.
 */
package com.talmevan.ddjy.model;

public class Department {
  /**
   * These fields have package access, so other classes in this package can read or change them
   * without going through the setters.
   */
  int depid;
  String departmentname;
  int departmentmanagerid;
  int siteid;

public int getDepid() {
	return depid;
}
public void setDepid(int depid) {
	this.depid = depid;
}
public String getDepartmentname() {
	return departmentname;
}
public void setDepartmentname(String departmentname) {
	this.departmentname = departmentname;
}
public int getDepartmentmanagerid() {
	return departmentmanagerid;
}
public void setDepartmentmanagerid(int departmentmanagerid) {
	this.departmentmanagerid = departmentmanagerid;
}
public int getSiteid() {
	return siteid;
}
public void setSiteid(int siteid) {
	this.siteid = siteid;
}
public Department(int depid, String departmentname, int departmentmanagerid, int siteid) {
	super();
	this.depid = depid;
	this.departmentname = departmentname;
	this.departmentmanagerid = departmentmanagerid;
	this.siteid = siteid;
}
  

}
