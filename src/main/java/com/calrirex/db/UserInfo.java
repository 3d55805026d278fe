/*
 * ORMLite entity for the userinfo table, holding one user's profile, login token, device fields
 * and a set of AUERBACH* contact columns. ORMLite reads and writes only the fields that carry
 * @DatabaseField. The counters, password, tel, remark, name, auerbach, isFollow and postList are
 * plain members, and the class never assigns them itself. Most members have only a getter; setters
 * exist just for actor, showname, id and the five AUERBACH* strings. ORMLite builds rows through
 * the implicit no-argument constructor, so any added constructor must be accompanied by a
 * no-argument one.
 */
package com.calrirex.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.calrirex.bean.ManagerInfo;

import java.util.ArrayList;

@DatabaseTable(tableName = "userinfo")
public class UserInfo {

    /**
     * Unlike the counters that follow, actor is stored in the ACTOR column and can be changed
     * through setActor.
     */
    @DatabaseField(columnName = "ACTOR",dataType = DataType.INTEGER)
    private int actor;
    private int collect;
    private int follow;
    private int join;
    private int message;
    private int post;
    private String pctoken;
    @DatabaseField(columnName = "SHOWNAME",dataType = DataType.STRING)
    private String showname;
    @DatabaseField(columnName = "NICKNAME",dataType = DataType.STRING)
    private String nickname;
    @DatabaseField(columnName = "CITY",dataType = DataType.STRING)
    private String city;
    @DatabaseField(columnName = "COMPANY",dataType = DataType.STRING)
    private String company;
    @DatabaseField(columnName = "PERIOD",dataType = DataType.STRING)
    private String period;
    /**
     * Primary key, with canBeNull false. As an int it is 0 until setId is called, so two unsaved
     * records both carry id 0.
     */
    @DatabaseField(canBeNull = false,columnName = "ID",id = true)
    private int id;
    @DatabaseField(columnName = "EMAIL",dataType = DataType.STRING)
    private String email;
    /**
     * Kept apart from id: AddDiaryActivity treats a stored record whose uid is above zero as a
     * logged-in user.
     */
    @DatabaseField(columnName = "UID",dataType = DataType.INTEGER)
    private int uid;
    @DatabaseField(columnName = "MOBILE",dataType = DataType.STRING)
    private String mobile;
    /**
     * password, tel, remark and name are not columns, so their getters return null on any record
     * read back from the database.
     */
    private String password;
    private String tel;
    private String remark;
    private String name;
    @DatabaseField(columnName = "CHECKCODE",dataType = DataType.STRING)
    private String checkCode;
    @DatabaseField(columnName = "CHECKTIMEOUT",dataType = DataType.STRING)
    private String checkTimeout;
    @DatabaseField(columnName = "TOKEN",dataType = DataType.STRING)
    private String token;
    @DatabaseField(columnName = "UDID",dataType = DataType.STRING)
    private String udid;
    @DatabaseField(columnName = "PLATFORM",dataType = DataType.STRING)
    private String platform;
    @DatabaseField(columnName = "AVATAR",dataType = DataType.STRING)
    private String avatar;
    @DatabaseField(columnName = "BUDGET",dataType = DataType.STRING)
    private String budget;
    @DatabaseField(columnName = "ADDRESS",dataType = DataType.STRING)
    private String address;
    @DatabaseField(columnName = "SEX",dataType = DataType.STRING)
    private String sex;
    /**
     * Not stored. The AUERBACH* columns further down hold separate strings, and nothing in this
     * class copies values between them and this object.
     */
    private ManagerInfo auerbach;
    private int isFollow;
    /**
     * getPostList returns this list reference itself, so a caller that changes the list changes
     * this object.
     */
    private ArrayList<Diary> postList;
    @DatabaseField(columnName = "FULLAVATAR",dataType = DataType.STRING)
    private String fullAvatar;
    
    
    public void setActor(int actor) {
		this.actor = actor;
	}

	public String getAuerbachName() {
		return auerbachName;
	}

	public void setAuerbachName(String auerbachName) {
		this.auerbachName = auerbachName;
	}

	public String getAuerbachTel() {
		return auerbachTel;
	}

	public void setAuerbachTel(String auerbachTel) {
		this.auerbachTel = auerbachTel;
	}

	public String getAuerbachCity() {
		return auerbachCity;
	}

	public void setAuerbachCity(String auerbachCity) {
		this.auerbachCity = auerbachCity;
	}

	public String getAuerbachCompany() {
		return auerbachCompany;
	}

	public void setAuerbachCompany(String auerbachCompany) {
		this.auerbachCompany = auerbachCompany;
	}

	public String getAuerbachRemark() {
		return auerbachRemark;
	}

	public void setAuerbachRemark(String auerbachRemark) {
		this.auerbachRemark = auerbachRemark;
	}

	/**
	 * These columns are declared after the accessors but are mapped like the rest, because ORMLite
	 * reads the annotation on each field wherever it appears.
	 */
	@DatabaseField(columnName = "AUERBACHNAME",dataType = DataType.STRING)
    private String auerbachName;
    @DatabaseField(columnName = "AUERBACHTEL",dataType = DataType.STRING)
    private String auerbachTel;
    @DatabaseField(columnName = "AUERBACHCITY",dataType = DataType.STRING)
    private String auerbachCity;
    @DatabaseField(columnName = "AUERBACHCOMPANY",dataType = DataType.STRING)
    private String auerbachCompany;
    @DatabaseField(columnName = "AUERBACHREMARK",dataType = DataType.STRING)
    private String auerbachRemark;
    
	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getRemark() {
		return remark;
	}

	public String getFullAvatar() {
		return fullAvatar;
	}
	
	public void setShowname(String showname) {
		this.showname = showname;
	}

	public ManagerInfo getAuerbach() {
		return auerbach;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public String getCity() {
		return city;
	}

	public String getPeriod() {
		return period;
	}

	public String getCompany() {
		return company;
	}
	
    public int getActor() {
		return actor;
	}

	public int getMessage() {
		return message;
	}

	public String getPctoken() {
		return pctoken;
	}

	public ArrayList<Diary> getPostList() {
		return postList;
	}

	public String getShowname() {
		return showname;
	}

	public String getNickname() {
		return nickname;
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

	public int getPost() {
		return post;
	}

	public void setId(int id) {
		this.id = id;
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

	public String getPassword() {
		return password;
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

	public int getId() {
		return id;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBudget() {
		return budget;
	}

	public String getAddress() {
		return address;
	}

	public String getSex() {
		return sex;
	}


}
