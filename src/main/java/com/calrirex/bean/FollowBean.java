/*
 * ORMLite entity mapped to the FollowBean table. Every field is persisted under its own name as
 * the column name, except id, which is stored as ID. The class offers getters only, so values
 * arrive when ORMLite fills the fields from a query result, and an instance built with the default
 * constructor has every field at 0 or null.
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FollowBean")
public class FollowBean {

	/**
	 * Key generated by the database on insert and declared unique. It has no getter, so code
	 * outside the class can't read it.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, columnName = "ID", unique = true)
	private int id;
	/**
	 * followId, fuid, tuid and uid are separate int columns. None is marked unique, so the same
	 * values stored twice give two rows with different ID keys.
	 */
	@DatabaseField
	private int followId;
	@DatabaseField
	private int fuid;
	@DatabaseField
	private int tuid;
	@DatabaseField
	private String showname;
	@DatabaseField
	private String mobile;
	@DatabaseField
	private String email;
	@DatabaseField
	private int uid;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String password;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String checkCode;
	@DatabaseField
	private String checkTimeout;
	@DatabaseField
	private String token;
	@DatabaseField
	private String udid;
	@DatabaseField
	private String platform;
	@DatabaseField
	private String budget;
	@DatabaseField
	private String address;
	/**
	 * sex and actor are stored as raw ints; no meaning for their values is defined here.
	 */
	@DatabaseField
	private int sex;
	@DatabaseField
	private int actor;
	@DatabaseField
	private int post;
	/**
	 * post, follow, collect and join are int columns that hold 0 on a new instance until a row
	 * fills them.
	 */
	@DatabaseField
	private int follow;
	@DatabaseField
	private int collect;
	@DatabaseField
	private int join;

	public int getFollowId() {
		return followId;
	}

	public int getFuid() {
		return fuid;
	}

	public int getTuid() {
		return tuid;
	}

	public int getUid() {
		return uid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPassword() {
		return password;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public String getCheckTimeout() {
		return checkTimeout;
	}

	public String getToken() {
		return token;
	}

	public String getUdid() {
		return udid;
	}

	public String getPlatform() {
		return platform;
	}

	public String getBudget() {
		return budget;
	}

	public String getAddress() {
		return address;
	}

	public int getSex() {
		return sex;
	}

	public int getActor() {
		return actor;
	}

	public int getPost() {
		return post;
	}

	public int getFollow() {
		return follow;
	}

	public int getCollect() {
		return collect;
	}

	public int getJoin() {
		return join;
	}

	public String getShowname() {
		return showname;
	}
}
