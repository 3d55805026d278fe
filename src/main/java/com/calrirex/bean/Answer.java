/*
 * Answer row stored by ORMLite in the "Answer" table and Serializable for passing between screens.
 * It carries the answer, its author and the author being replied to (the r-prefixed fields, ruid
 * and reply_showname).
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 答案Bean
 * 
 */
@DatabaseTable(tableName = "Answer")
public class Answer implements Serializable {


	/**
	 * Generated local key, separate from the aid value that the answer itself carries.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, columnName = "ID", unique = true)
	public int id;

	@DatabaseField
	private int aid;
	@DatabaseField
	private int uid;
	@DatabaseField
	private int qid;
	@DatabaseField
	private String reply_aid;
	/**
	 * Kept as a long, while the request beans send createTime as a string.
	 */
	@DatabaseField
	private long createTime;
	@DatabaseField
	private String content;
	@DatabaseField
	private String showname;
	@DatabaseField
	private String avatar;

	@DatabaseField
	private String rshowname;
	@DatabaseField
	private String ravatar;
	/**
	 * The like count is held as a string, not a number.
	 */
	@DatabaseField
	private String like_count;
	@DatabaseField
	private int ruid;
	@DatabaseField
	private String reply_showname;

	/**
	 * Has no DatabaseField annotation, so ORMLite does not store the images with the row.
	 */
	private ArrayList<QuestionDetailsImg> images;

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getReply_showname() {
		return reply_showname;
	}

	public void setReply_showname(String reply_showname) {
		this.reply_showname = reply_showname;
	}

	public String getReply_aid() {
		return reply_aid;
	}

	public void setReply_aid(String reply_aid) {
		this.reply_aid = reply_aid;
	}

	public int getRuid() {
		return ruid;
	}

	public ArrayList<QuestionDetailsImg> getImages() {
		return images;
	}

	public void setImages(ArrayList<QuestionDetailsImg> images) {
		this.images = images;
	}

	public int getAid() {
		return aid;
	}

	public String getRavatar() {
		return ravatar;
	}

	public int getQid() {
		return qid;
	}

	public int getUid() {
		return uid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public String getShowname() {
		return showname;
	}

	public String getRshowname() {
		return rshowname;
	}

	public String getAvatar() {
		return avatar;
	}

}
