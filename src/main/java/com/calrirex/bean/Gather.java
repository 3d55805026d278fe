/*
 * ORMLite entity for the Gather table that also implements Serializable. Every field except id has
 * a getter and a setter, so an instance can be built up in code and then saved, with the database
 * assigning id. Counts, times and ids are all kept as Strings, so sorting or adding them needs
 * parsing first. The public String constants supply names for use in queries.
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Gather")
public class Gather implements Serializable {
	/**
	 * Eleven of these constants equal the name of a field here, which ORMLite uses as the column
	 * name when none is given, so they can be passed where a column name is expected. INDEX,
	 * OWNER_ALL and OWNER_MINE match no field in this class.
	 */
	public static final String UID = "uid";
	public static final String PAGE_ID = "page_id";
	public static final String LIKE_COUNT = "like_count";
	public static final String PAGE_TITLE = "page_title";
	/**
	 * The constant name spells HOURSE, but its value matches the page_house_mode field, and the
	 * value is what a query uses.
	 */
	public static final String PAGE_HOURSE_MODE = "page_house_mode";
	public static final String PAGE_DESCRIPTION = "page_description";
	public static final String PAGE_THUMB = "page_thumb";
	public static final String PAGE_HOUSE_AREA = "page_house_area";
	public static final String PAGE_MUSIC = "page_music";
	public static final String ADD_TIME = "add_time";
	public static final String INDEX = "index";
	public static final String VIEW_COUNT = "view_count";
	public static final String OWNER_ALL = "owner_all";
	public static final String OWNER_MINE = "owner_mine";

	/**
	 * Public and generated by the database, it is 0 on a new instance until the entity is created
	 * through an ORMLite DAO, which writes the new key back here. The column is named ID.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, columnName = "ID", unique = true)
	public int id;

	/**
	 * img, name, hourseMode and time have no matching constant above, so queries on them must
	 * spell the column name out.
	 */
	@DatabaseField
	String img;
	@DatabaseField
	String name;
	@DatabaseField
	String hourseMode;
	@DatabaseField
	String time;

	/**
	 * page_id and uid are Strings here, while Question and Member use int ids, so comparing values
	 * across these classes needs conversion.
	 */
	@DatabaseField
	String page_id;
	@DatabaseField
	String uid;
	@DatabaseField
	String page_title;
	@DatabaseField
	String page_thumb;
	@DatabaseField
	String page_description;
	@DatabaseField
	String add_time;
	/**
	 * Stored as text, so incrementing it means parsing to a number and writing a String back
	 * through setLike_count.
	 */
	@DatabaseField
	String like_count;
	@DatabaseField
	String view_count;
	/**
	 * owner is a plain String column; no constant above equals its name.
	 */
	@DatabaseField
	String owner;

	@DatabaseField
	String page_house_mode;
	@DatabaseField
	String page_music;
	@DatabaseField
	String page_house_area;

	public String getView_count() {
		return view_count;
	}

	public void setView_count(String view_count) {
		this.view_count = view_count;
	}

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHourseMode() {
		return hourseMode;
	}

	public void setHourseMode(String hourseMode) {
		this.hourseMode = hourseMode;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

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

	public String getPage_description() {
		return page_description;
	}

	public void setPage_description(String page_description) {
		this.page_description = page_description;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getPage_house_mode() {
		return page_house_mode;
	}

	public void setPage_house_mode(String page_house_mode) {
		this.page_house_mode = page_house_mode;
	}

	public String getPage_music() {
		return page_music;
	}

	public void setPage_music(String page_music) {
		this.page_music = page_music;
	}

	public String getPage_house_area() {
		return page_house_area;
	}

	public void setPage_house_area(String page_house_area) {
		this.page_house_area = page_house_area;
	}
}
