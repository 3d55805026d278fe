/*
 * ORMLite entity stored in the QuestionDetailsImg table. Every column besides id is a String,
 * including the ids, index, width and height, so numeric use needs parsing, which fails on a
 * non-number value. id is generated on insert but also has a setter, so code can assign it before
 * a save.
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 问答里面的图片实体类
 */
@DatabaseTable(tableName = "QuestionDetailsImg")
public class QuestionDetailsImg implements Serializable {

	@DatabaseField(canBeNull = false, generatedId = true, columnName = "ID", unique = true)
	public int id;
	@DatabaseField
	private String aid;
	@DatabaseField
	private String nid;
	@DatabaseField
	private String iid;
	@DatabaseField
	private String qid;
	@DatabaseField
	private String uid;
	/**
	 * The field name index is also used as the column name, since ORMLite takes the field name
	 * when no columnName is given.
	 */
	@DatabaseField
	private String index;
	@DatabaseField
	private String title;
	@DatabaseField
	private String width;
	@DatabaseField
	private String height;
	/**
	 * url and fullurl are separate columns; nothing here derives one from the other.
	 */
	@DatabaseField
	private String url;
	@DatabaseField
	private String fullurl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAid() {
		return aid;
	}

	public String getNid() {
		return nid;
	}

	public String getIid() {
		return iid;
	}

	public String getQid() {
		return qid;
	}

	public String getUid() {
		return uid;
	}

	public String getIndex() {
		return index;
	}

	public String getTitle() {
		return title;
	}

	public String getWidth() {
		return width;
	}

	public String getHeight() {
		return height;
	}

	public String getUrl() {
		return url;
	}

	public String getFullurl() {
		return fullurl;
	}

}
