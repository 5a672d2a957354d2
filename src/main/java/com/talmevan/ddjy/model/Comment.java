/*
 * Holds one comment: the id and name of its author, its text, and its creation time kept as an
 * unparsed String. It has no setters, and being Serializable it can be passed whole as an extra.
 */
package com.talmevan.ddjy.model;

import java.io.Serializable;

/**
 * A comment on a Kaizen suggestion.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	int creatorId;
	String creatorName;
	String content;
	String createdOn;

	public Comment(int creatorId, String creatorName, String content, String createdOn) {
		this.creatorId = creatorId;
		this.creatorName = creatorName;
		this.content = content;
		this.createdOn = createdOn;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedOn() {
		return createdOn;
	}
}
