/*
 * Holds one kaizen entry: its creator, assignee, work center, department, images, zan and comment
 * counts, and the comment list, in mutable fields behind getters and setters. The two constructors
 * fill different subsets of the fields. Any field a constructor skips keeps Java's default of 0,
 * false or null until its setter runs. Being Serializable, it can go through Java object
 * serialization as long as the list and the Comment objects in it can too.
 */
package com.talmevan.ddjy.model;

import java.io.Serializable;
import java.util.List;

public class Kaizen implements Serializable {
	/**
	 * The String field Comment is separate from CommentList; getComment and setComment touch only
	 * this text.
	 */
	String Comment;
	/**
	 * ImagePathAfter and ImagePathBefore are fields of their own, apart from ImageAfterPath and
	 * ImageBeforePath below. Setting one of a pair leaves the other unchanged, and neither
	 * constructor fills these two.
	 */
	String ImagePathAfter;
	String ImagePathBefore;
	int Point;
	int RelatedTaskId;
	int SiteId;
	int Id;
	int CreatorId;
	String CreatorName;
	int Status;
	String Description;
	String CreatedOn;
	String ImageBeforePath;
	String ImageAfterPath;
	int ZanCount;
	/**
	 * CommentCount is stored as given and is not derived from CommentList, so the two can differ
	 * if only one is updated.
	 */
	int CommentCount;
	List<Comment> CommentList;
	int AssigneeId;
	String AssigneeName;
	boolean IsValid;
	int WorkCenterId;
	String WorkCenterName;
	int DepartmentId;
	String DepartmentName;
	String FinishedOn;
	/**
	 * HasZan is set only by the twelve-argument constructor and setHasZan; objects built with the
	 * other constructor report false.
	 */
	boolean HasZan;

	public String getImagePathBefore() {
		return ImagePathBefore;
	}

	public void setImagePathBefore(String imagePathBefore) {
		ImagePathBefore = imagePathBefore;
	}

	public String getImagePathAfter() {
		return ImagePathAfter;
	}

	public void setImagePathAfter(String imagePathAfter) {
		ImagePathAfter = imagePathAfter;
	}

	public int getSiteId() {
		return SiteId;
	}

	public void setSiteId(int siteId) {
		SiteId = siteId;
	}

	public int getPoint() {
		return Point;
	}

	public void setPoint(int point) {
		Point = point;
	}

	public int getRelatedTaskId() {
		return RelatedTaskId;
	}

	public void setRelatedTaskId(int relatedTaskId) {
		RelatedTaskId = relatedTaskId;
	}

	/**
	 * Fills nineteen fields, including assignee, validity, work center, department and finish
	 * time. It leaves HasZan false and does not set Comment, the ImagePath pair, Point,
	 * RelatedTaskId or SiteId.
	 */
	public Kaizen(int id, int creatorId, String creatorName, int status, String description, String createdOn,
			String imageBeforePath, String imageAfterPath, int zanCount, int commentCount, List<Comment> commentList,
			int assigneeId, String assigneeName, boolean isValid, int workCenterId, String workCenterName,
			int departmentId, String departmentName, String finishedOn) {
		super();
		Id = id;
		CreatorId = creatorId;
		CreatorName = creatorName;
		Status = status;
		Description = description;
		CreatedOn = createdOn;
		ImageBeforePath = imageBeforePath;
		ImageAfterPath = imageAfterPath;
		ZanCount = zanCount;
		CommentCount = commentCount;
		// The list is stored by reference, so later changes the caller makes to it show through
		// getCommentList.
		CommentList = commentList;
		AssigneeId = assigneeId;
		AssigneeName = assigneeName;
		IsValid = isValid;
		WorkCenterId = workCenterId;
		WorkCenterName = workCenterName;
		DepartmentId = departmentId;
		DepartmentName = departmentName;
		FinishedOn = finishedOn;
	}

	public int getAssigneeId() {
		return AssigneeId;
	}

	public void setAssigneeId(int assigneeId) {
		AssigneeId = assigneeId;
	}

	public String getAssigneeName() {
		return AssigneeName;
	}

	public void setAssigneeName(String assigneeName) {
		AssigneeName = assigneeName;
	}

	/**
	 * Under the JavaBeans naming rule this getter exposes a property named isValid.
	 */
	public boolean isIsValid() {
		return IsValid;
	}

	public void setIsValid(boolean isValid) {
		IsValid = isValid;
	}

	public int getWorkCenterId() {
		return WorkCenterId;
	}

	public void setWorkCenterId(int workCenterId) {
		WorkCenterId = workCenterId;
	}

	public String getWorkCenterName() {
		return WorkCenterName;
	}

	public void setWorkCenterName(String workCenterName) {
		WorkCenterName = workCenterName;
	}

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

	public String getFinishedOn() {
		return FinishedOn;
	}

	public void setFinishedOn(String finishedOn) {
		FinishedOn = finishedOn;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public int getCreatorId() {
		return CreatorId;
	}

	public void setCreatorId(int creatorId) {
		CreatorId = creatorId;
	}

	public String getCreatorName() {
		return CreatorName;
	}

	public void setCreatorName(String creatorName) {
		CreatorName = creatorName;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public String getCreatedOn() {
		return CreatedOn;
	}

	public void setCreatedOn(String createdOn) {
		CreatedOn = createdOn;
	}

	public String getImageBeforePath() {
		return ImageBeforePath;
	}

	public void setImageBeforePath(String imageBeforePath) {
		ImageBeforePath = imageBeforePath;
	}

	public String getImageAfterPath() {
		return ImageAfterPath;
	}

	public void setImageAfterPath(String imageAfterPath) {
		ImageAfterPath = imageAfterPath;
	}

	public int getZanCount() {
		return ZanCount;
	}

	public void setZanCount(int zanCount) {
		ZanCount = zanCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public List<Comment> getCommentList() {
		return CommentList;
	}

	public void setCommentList(List<Comment> commentList) {
		CommentList = commentList;
	}

	/**
	 * Fills twelve fields and is the only constructor that sets HasZan. Assignee, validity, work
	 * center, department and finish-time fields keep their defaults, so IsValid is false and the
	 * names and FinishedOn are null.
	 */
	public Kaizen(int id, int creatorId, String creatorName, int status, String description, String createdOn,
			String imageBeforePath, String imageAfterPath, int zanCount, int commentCount, boolean hasZan,
			List<Comment> commentList) {
		super();
		Id = id;
		CreatorId = creatorId;
		CreatorName = creatorName;
		Status = status;
		Description = description;
		CreatedOn = createdOn;
		ImageBeforePath = imageBeforePath;
		ImageAfterPath = imageAfterPath;
		ZanCount = zanCount;
		CommentCount = commentCount;
		HasZan = hasZan;
		CommentList = commentList;
	}

	public boolean isHasZan() {
		return HasZan;
	}

	public void setHasZan(boolean hasZan) {
		HasZan = hasZan;
	}

	public String getComment() {
		return Comment;
	}

	public void setComment(String comment) {
		Comment = comment;
	}

}
