package com.talmevan.ddjy.model;

/**
 * One row of the person picker: a user with the letter the list is sorted and indexed by.
 */
public class PersonDto {
	int userid;
	String employeeid;
	String name;
	/**
	 * Must be a single upper-case letter or "#" to match the picker's index, headers and letter
	 * jump.
	 */
	String sortLetters;

	public PersonDto(int userid, String employeeid, String name, String sortLetters) {
		this.userid = userid;
		this.employeeid = employeeid;
		this.name = name;
		this.sortLetters = sortLetters;
	}

	public int getUserid() {
		return userid;
	}

	public String getEmployeeid() {
		return employeeid;
	}

	public String getName() {
		return name;
	}

	public String getSortLetters() {
		return sortLetters;
	}
}
