/*
 * Carries one record with ids, an amount kept as a String, a type id, a long creation time, text,
 * poster name and avatar, and a list of images; only getters are offered.
 */
package com.calrirex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable with no serialVersionUID, so the runtime derives one from the class shape and
 * adding or removing a field makes earlier serialized copies unreadable.
 */
public class Tally implements Serializable {

	private int nid;
	private int pid;
	private int uid;
	private String money;
	private int typeId;
	private long createTime;
	private String description;
	private String nickname;
	private String avatar;
	/**
	 * Serializing a Tally also writes this list, which only succeeds if every QuestionDetailsImg
	 * in it is itself serializable.
	 */
	private ArrayList<QuestionDetailsImg> images;

	public ArrayList<QuestionDetailsImg> getImages() {
		return images;
	}

	public int getNid() {
		return nid;
	}

	public int getPid() {
		return pid;
	}

	public int getUid() {
		return uid;
	}

	public String getMoney() {
		return money;
	}

	public int getTypeId() {
		return typeId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getDescription() {
		return description;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

}
