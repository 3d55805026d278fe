/*
 * Serializable message record carrying ids, a type string with a numeric typeId, content, a
 * creation time as a long, a nested Member2 and the UserInfo in fuser. setMember is its only
 * setter, so the nested Member2 can be attached or replaced after the other fields are filled.
 */
package com.calrirex.bean;

import com.calrirex.db.UserInfo;

import java.io.Serializable;

public class MessageBean implements Serializable{

	private int pid;
	private long createTime;
	private int msgid;
	private int fuid;
	private int tuid;
	private String type;
	private int typeId;
	private String content;
	private int status;
	private Member2 member;
	private UserInfo fuser;

	public int getPid() {
		return pid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getMsgid() {
		return msgid;
	}

	public int getFuid() {
		return fuid;
	}

	public int getTuid() {
		return tuid;
	}

	public String getType() {
		return type;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getContent() {
		return content;
	}

	public int getStatus() {
		return status;
	}

	public Member2 getMember() {
		return member;
	}

	public UserInfo getFuser() {
		return fuser;
	}

	/**
	 * Stores the given reference as is; passing null makes getMember return null.
	 */
	public void setMember(Member2 member) {
		this.member = member;
	}
}
