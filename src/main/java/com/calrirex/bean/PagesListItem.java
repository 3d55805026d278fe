/*
 * ORMLite row that mirrors one list entry field for field, with plain getters and setters. The
 * database generates ID on insert. page_id, the server's key, has no unique constraint, so storing
 * the same page twice keeps two rows.
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One page of the design list (design/template/allPageList), cached for offline use. Every value
 * is kept as the text the server sent.
 */
@DatabaseTable(tableName = "PagesListItem")
public class PagesListItem {

	/**
	 * A new object holds 0 here until ORMLite inserts it and writes back the generated key.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, columnName = "ID", unique = true)
	private int id;
	@DatabaseField
	private String page_id;
	@DatabaseField
	private String uid;
	@DatabaseField
	private String page_title;
	@DatabaseField
	private String page_thumb;
	@DatabaseField
	private String page_description;
	/**
	 * Server text stored unparsed; there is no getter for it or for page_description.
	 */
	@DatabaseField
	private String add_time;
	@DatabaseField
	private String nickname;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String page_house_mode;
	@DatabaseField
	private String page_house_area;
	@DatabaseField
	private String company;
	@DatabaseField
	private String mobile;
	/**
	 * Counts are strings, so any sum or numeric sort must parse them first.
	 */
	@DatabaseField
	private String like_count;
	@DatabaseField
	private String view_count;

	public String getPage_id() {
		return page_id;
	}

	public void setPage_id(String page_id) {
		this.page_id = page_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPage_title() {
		return page_title;
	}

	public void setPage_title(String page_title) {
		this.page_title = page_title;
	}

	public String getPage_thumb() {
		return page_thumb;
	}

	public void setPage_thumb(String page_thumb) {
		this.page_thumb = page_thumb;
	}

	public void setPage_description(String page_description) {
		this.page_description = page_description;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPage_house_mode() {
		return page_house_mode;
	}

	public void setPage_house_mode(String page_house_mode) {
		this.page_house_mode = page_house_mode;
	}

	public String getPage_house_area() {
		return page_house_area;
	}

	public void setPage_house_area(String page_house_area) {
		this.page_house_area = page_house_area;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getView_count() {
		return view_count;
	}

	public void setView_count(String view_count) {
		this.view_count = view_count;
	}
}
