/*
 * ORMLite row for one node, tied to its topic by tid and to its stage by sid, with text and
 * pictures stored as strings. type has no @DatabaseField, so it lives only in memory.
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One node of a topic stage. The type only says how the list shows the row (0 stage title, 1
 * stage picture, 2 node) and is not stored.
 */
@DatabaseTable(tableName = "TopicNodes")
public class TopicNodes {

	/**
	 * The generated key's column is lowercase "id", unlike the "ID" of the other tables.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, columnName = "id", unique = true)
	private int id;
	@DatabaseField
	private int tid;
	@DatabaseField
	private int sid;
	@DatabaseField
	private String title;
	@DatabaseField
	private String text;
	@DatabaseField
	private String image;
	@DatabaseField
	private String fullimage;
	@DatabaseField
	private String description;
	@DatabaseField
	private int index;
	/**
	 * Reads 0 on every object loaded from the table, and 0 is the stage-title type, so set it
	 * again before display.
	 */
	private int type;

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getFullimage() {
		return fullimage;
	}

	public void setFullimage(String fullimage) {
		this.fullimage = fullimage;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
