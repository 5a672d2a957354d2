/*
 * Holds one 5S item with its ids, text, image paths, point value and status in mutable fields with
 * matching getters and setters. The constructor fills thirteen of the fifteen fields; the creator
 * and site ids are set only through their setters. Because it is Serializable and every field is a
 * String or an int, an instance can go through Java object serialization without further work.
 */
package com.talmevan.ddjy.model;

import java.io.Serializable;

public class FiveS implements Serializable {
	int CreatorId;
	int SiteId;
	int Id;
	String ThumbnailPath;
	int WorkCenterId;
	String Description;
	/**
	 * CreatedOn is kept as plain text; no date parsing or format check happens here.
	 */
	String CreatedOn;
	int Category;
	int OwnerId;
	String ImagePath;
	int DepartmentId;
	int Point;
	int AssigneeId;
	int RelatedTaskId;
	/**
	 * Status, like Category, is a bare int, and this class puts no limit on which values it may
	 * take.
	 */
	int Status;

	public int getCreatorId() {
		return CreatorId;
	}

	public void setCreatorId(int creatorId) {
		CreatorId = creatorId;
	}

	public int getSiteId() {
		return SiteId;
	}

	public void setSiteId(int siteId) {
		SiteId = siteId;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public int getAssigneeId() {
		return AssigneeId;
	}

	public void setAssigneeId(int assigneeId) {
		AssigneeId = assigneeId;
	}

	public int getRelatedTaskId() {
		return RelatedTaskId;
	}

	public void setRelatedTaskId(int relatedTaskId) {
		RelatedTaskId = relatedTaskId;
	}

	public int getDepartmentId() {
		return DepartmentId;
	}

	public void setDepartmentId(int departmentId) {
		DepartmentId = departmentId;
	}

	public int getPoint() {
		return Point;
	}

	public void setPoint(int point) {
		Point = point;
	}

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getThumbnailPath() {
		return ThumbnailPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		ThumbnailPath = thumbnailPath;
	}

	public int getWorkCenterId() {
		return WorkCenterId;
	}

	public void setWorkCenterId(int workCenterId) {
		WorkCenterId = workCenterId;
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

	public int getCategory() {
		return Category;
	}

	public void setCategory(int category) {
		Category = category;
	}

	public int getOwnerId() {
		return OwnerId;
	}

	public void setOwnerId(int ownerId) {
		OwnerId = ownerId;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public void setImagePath(String imagePath) {
		ImagePath = imagePath;
	}

	/**
	 * CreatorId and SiteId are not parameters, so after this constructor they hold 0 until
	 * setCreatorId or setSiteId is called; callers that need them must set them afterwards.
	 */
	public FiveS(int id, String thumbnailPath, int workCenterId, String description, String createdOn, int category,
			int ownerId, String imagePath, int departmentId, int point, int assigneeId, int relatedTaskId, int status) {
		super();
		Id = id;
		ThumbnailPath = thumbnailPath;
		WorkCenterId = workCenterId;
		Description = description;
		CreatedOn = createdOn;
		Category = category;
		OwnerId = ownerId;
		ImagePath = imagePath;
		DepartmentId = departmentId;
		Point = point;
		AssigneeId = assigneeId;
		RelatedTaskId = relatedTaskId;
		Status = status;
	}

}
