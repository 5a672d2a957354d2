/*
 * Holds one staff member's task totals: a user id, employee id and name, three counts and a finish
 * rate. The only constructor sets all of them, and the setters can change each one later.
 */
package com.talmevan.ddjy.model;

public class StaffTaskSummary {
	/**
	 * The 0 initializer is always replaced, since the sole constructor assigns UserId from its
	 * argument.
	 */
	int UserId = 0;
	/**
	 * EmployeeId is text while UserId is an int, so the two are separate identifiers and are never
	 * converted into each other here.
	 */
	String EmployeeId;
	String EmployeeName;
	int ResponsibleCount;
	int FinishCount;
	int OverdueCount;
	/**
	 * FinishRate is taken as given and is not derived from ResponsibleCount or FinishCount.
	 */
	int FinishRate;

	public StaffTaskSummary(int userId, String employeeId, String employeeName, int responsibleCount, int finishCount,
			int overdueCount, int finishRate) {
		super();
		UserId = userId;
		EmployeeId = employeeId;
		EmployeeName = employeeName;
		ResponsibleCount = responsibleCount;
		FinishCount = finishCount;
		OverdueCount = overdueCount;
		FinishRate = finishRate;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public String getEmployeeId() {
		return EmployeeId;
	}

	public void setEmployeeId(String employeeId) {
		EmployeeId = employeeId;
	}

	public String getEmployeeName() {
		return EmployeeName;
	}

	public void setEmployeeName(String employeeName) {
		EmployeeName = employeeName;
	}

	public int getResponsibleCount() {
		return ResponsibleCount;
	}

	public void setResponsibleCount(int responsibleCount) {
		ResponsibleCount = responsibleCount;
	}

	public int getFinishCount() {
		return FinishCount;
	}

	public void setFinishCount(int finishCount) {
		FinishCount = finishCount;
	}

	public int getOverdueCount() {
		return OverdueCount;
	}

	public void setOverdueCount(int overdueCount) {
		OverdueCount = overdueCount;
	}

	public int getFinishRate() {
		return FinishRate;
	}

	public void setFinishRate(int finishRate) {
		FinishRate = finishRate;
	}
}
