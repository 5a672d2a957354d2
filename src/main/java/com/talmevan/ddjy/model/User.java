package com.talmevan.ddjy.model;

/**
 * A company user as cached from the metadata; sortletter is the first letter of the name, used to sort
 * and index the person picker.
 */
public class User {
	int userid;
	String employeeid;
	String employeename;
	int status;
	String sortletter;

	/**
	 * sortletter stays null here; it must be set before the user reaches the picker, whose sort,
	 * search and index read it.
	 */
	public User(int userid, String employeeid, String employeename, int status) {
		this.userid = userid;
		this.employeeid = employeeid;
		this.employeename = employeename;
		this.status = status;
	}

	public int getUserid() {
		return userid;
	}

	public String getEmployeeid() {
		return employeeid;
	}

	public String getEmployeename() {
		return employeename;
	}

	public int getStatus() {
		return status;
	}

	public String getSortletter() {
		return sortletter;
	}

	public void setSortletter(String sortletter) {
		this.sortletter = sortletter;
	}
}
