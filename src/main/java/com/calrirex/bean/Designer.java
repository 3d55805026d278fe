/*
 * ORMLite row for a designer. The database assigns ID on insert. Only uid has a setter; the other
 * profile fields can only be read.
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A designer's profile as design/template/getUserInfo returns it, cached by uid.
 */
@DatabaseTable(tableName = "Designer")
public class Designer {

	/**
	 * generatedId means a new object holds 0 here until ORMLite inserts it and writes back the
	 * assigned key.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, columnName = "ID", unique = true)
	private int id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String mobile;
	@DatabaseField
	private String city;
	@DatabaseField
	private String company;
	@DatabaseField
	private String actor;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCity() {
		return city;
	}

	public String getCompany() {
		return company;
	}

	public String getActor() {
		return actor;
	}
}
