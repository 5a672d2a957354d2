package com.talmevan.ddjy.model;

/**
 * One row of the staff Kaizen rank: rankValue is the points or the count, as the rank asks.
 */
public class StaffKaizenSummary {
	String employeeId;
	String employeeName;
	/**
	 * Points or a count according to the rank asked for; the row itself does not say which.
	 */
	int rankValue;

	public StaffKaizenSummary(String employeeId, String employeeName, int rankValue) {
		this.employeeId = employeeId;
		this.employeeName = employeeName;
		this.rankValue = rankValue;
	}

	public String getEmployeeId() {
		return employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public int getRankValue() {
		return rankValue;
	}
}
