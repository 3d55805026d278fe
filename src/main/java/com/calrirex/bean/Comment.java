/*
 * Serializable comment on the item given by iid, carrying the author's display name and avatar and
 * those of the user being replied to. Only the reply fields have setters; the rest are filled from
 * outside and read through getters.
 */
package com.calrirex.bean;

import java.io.Serializable;

/**
 * 评论bean
 * 
 */
public class Comment implements Serializable {
	private int cid;
	private int iid;
	private int uid;
	/**
	 * Kept as a string here, while Answer keeps its time as a long.
	 */
	private String createTime;
	private String showname;
	private String avatar;
	private String reply_avatar;
	private String reply_showname;

	public String getReply_avatar() {
		return reply_avatar;
	}

	public void setReply_avatar(String reply_avatar) {
		this.reply_avatar = reply_avatar;
	}

	public String getReply_showname() {
		return reply_showname;
	}

	public void setReply_showname(String reply_showname) {
		this.reply_showname = reply_showname;
	}

	/**
	 * Declared below the accessors but is still an ordinary field, read through getContent.
	 */
	private String content;

	public String getShowname() {
		return showname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getCid() {
		return cid;
	}

	public int getIid() {
		return iid;
	}

	public int getUid() {
		return uid;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

}
