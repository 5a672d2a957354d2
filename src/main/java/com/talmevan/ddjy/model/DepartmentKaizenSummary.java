/*
 * Carries one department's row of kaizen totals: an id and name, two counts and a rate. The only
 * constructor sets all five together, and the setters change them one at a time.
 */
package com.talmevan.ddjy.model;

public class DepartmentKaizenSummary {
	int DepartmentId;
	String DepartmentName;
	int TotalKaizenCount;
	int FinishedKaizenCount;
	/**
	 * The rate is stored exactly as passed in; nothing here derives it from the two counts or
	 * keeps it in step when either count is set later.
	 */
	int FinishRate;

	public int getDepartmentId() {
		return DepartmentId;
	}

	public void setDepartmentId(int departmentId) {
		DepartmentId = departmentId;
	}

	public String getDepartmentName() {
		return DepartmentName;
	}

	public void setDepartmentName(String departmentName) {
		DepartmentName = departmentName;
	}

	public int getTotalKaizenCount() {
		return TotalKaizenCount;
	}

	public void setTotalKaizenCount(int totalKaizenCount) {
		TotalKaizenCount = totalKaizenCount;
	}

	public int getFinishedKaizenCount() {
		return FinishedKaizenCount;
	}

	public void setFinishedKaizenCount(int finishedKaizenCount) {
		FinishedKaizenCount = finishedKaizenCount;
	}

	public int getFinishRate() {
		return FinishRate;
	}

	public void setFinishRate(int finishRate) {
		FinishRate = finishRate;
	}

	public DepartmentKaizenSummary(int departmentId, String departmentName, int totalKaizenCount,
			int finishedKaizenCount, int finishRate) {
		super();
		DepartmentId = departmentId;
		DepartmentName = departmentName;
		TotalKaizenCount = totalKaizenCount;
		FinishedKaizenCount = finishedKaizenCount;
		FinishRate = finishRate;
	}

}
