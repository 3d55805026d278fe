/*
 * ORMLite entity for the member table. The generated key is stored in a lowercase id column, and
 * it has a setter, so code can assign it before saving. status is a String here, while Member2
 * keeps it as an int, so copying between the two needs a conversion.
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

//联系人 
@DatabaseTable(tableName = "member")
public class Member {

	@DatabaseField(canBeNull = false, generatedId = true, columnName = "id", unique = true)
	private int id;
	/**
	 * The f-prefixed and t-prefixed text fields have getters that keep the lowercase prefix after
	 * get, such as getfShowname and gettMobile.
	 */
	@DatabaseField
	private String fShowname;
	@DatabaseField
	private String fAvatar;

	@DatabaseField
	private String tShowname;
	@DatabaseField
	private String tAvatar;
	@DatabaseField
	private String tMobile;

	@DatabaseField
	private int pid;
	/**
	 * pid, mid, fuid, tuid and groupId are plain int columns with no uniqueness, so repeated
	 * values produce repeated rows.
	 */
	@DatabaseField
	private int mid;
	@DatabaseField
	private int fuid;
	@DatabaseField
	private int tuid;// to user id
	@DatabaseField
	private int groupId;
	@DatabaseField
	private String name;
	@DatabaseField
	private String remark;
	@DatabaseField
	private String status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMid() {
		return mid;
	}

	public int getPid() {
		return pid;
	}

	public int getFuid() {
		return fuid;
	}

	public int getTuid() {
		return tuid;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public String getRemark() {
		return remark;
	}

	public String getStatus() {
		return status;
	}

	public String getfShowname() {
		return fShowname;
	}

	public String getfAvatar() {
		return fAvatar;
	}

	public String gettShowname() {
		return tShowname;
	}

	public String gettAvatar() {
		return tAvatar;
	}

	public String gettMobile() {
		return tMobile;
	}
}
