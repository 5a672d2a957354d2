/*
 * The eight-argument constructor fills the fields of a list row and leaves the dates after
 * planDate, the department, point and comment as null or 0. The fourteen-argument constructor
 * fills those as well. Neither constructor sets relatedFiveSId, relatedKaizenId or siteId, so they
 * stay 0 until their setters run. Status and the assignee can be changed after construction, and
 * being Serializable lets a task be passed whole as an extra.
 */
package com.talmevan.ddjy.model;

import java.io.Serializable;

/**
 * A task; the short form is a list row, the long form the detail. A task may come from a 5S finding
 * or a Kaizen suggestion (relatedFiveSId, relatedKaizenId).
 */
public class Task implements Serializable {
	private static final long serialVersionUID = 1L;
	int id;
	int creatorId;
	String creatorName;
	int status;
	String description;
	String planDate;
	int assigneeId;
	String assigneeName;
	String createDate;
	int departmentId;
	String departmentName;
	String finishDate;
	int point;
	String comment;
	int relatedFiveSId;
	int relatedKaizenId;
	int siteId;

	public Task(int id, int creatorId, String creatorName, int status, String description, String planDate, int assigneeId, String assigneeName) {
		this.id = id;
		this.creatorId = creatorId;
		this.creatorName = creatorName;
		this.status = status;
		this.description = description;
		this.planDate = planDate;
		this.assigneeId = assigneeId;
		this.assigneeName = assigneeName;
	}

	/**
	 * The first eight arguments match the short form's in type and order, so both forms fill the
	 * list-row fields the same way.
	 */
	public Task(int id, int creatorId, String creatorName, int status, String description, String planDate, int assigneeId, String assigneeName, String createDate, int departmentId, String departmentName, String finishDate, int point, String comment) {
		this.id = id;
		this.creatorId = creatorId;
		this.creatorName = creatorName;
		this.status = status;
		this.description = description;
		this.planDate = planDate;
		this.assigneeId = assigneeId;
		this.assigneeName = assigneeName;
		this.createDate = createDate;
		this.departmentId = departmentId;
		this.departmentName = departmentName;
		this.finishDate = finishDate;
		this.point = point;
		this.comment = comment;
	}

	public int getId() {
		return id;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public String getPlanDate() {
		return planDate;
	}

	public int getAssigneeId() {
		return assigneeId;
	}

	/**
	 * The assignee's id and name are set by separate calls, so a caller changing the assignee must
	 * set both to keep the shown name matching the id.
	 */
	public void setAssigneeId(int assigneeId) {
		this.assigneeId = assigneeId;
	}

	public String getAssigneeName() {
		return assigneeName;
	}

	public void setAssigneeName(String assigneeName) {
		this.assigneeName = assigneeName;
	}

	public String getCreateDate() {
		return createDate;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public int getPoint() {
		return point;
	}

	public String getComment() {
		return comment;
	}

	public int getRelatedFiveSId() {
		return relatedFiveSId;
	}

	public void setRelatedFiveSId(int relatedFiveSId) {
		this.relatedFiveSId = relatedFiveSId;
	}

	public int getRelatedKaizenId() {
		return relatedKaizenId;
	}

	public void setRelatedKaizenId(int relatedKaizenId) {
		this.relatedKaizenId = relatedKaizenId;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
}
