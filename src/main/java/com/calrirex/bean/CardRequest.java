/*
 * Write-only holder: it has setters and no getters. The int and long fields are primitives and can
 * never be null. Unless set, they hold 0, so pid, index, createTime, isText and isCover always
 * have a value.
 */
package com.calrirex.bean;

/**
 * reqdata of decorate/image/create and update: one card of a diary; null fields are not sent.
 */
public class CardRequest {
	private int pid;
	private String iid;
	private int index;
	private long createTime;
	private String description;
	private int isText;
	private String text;
	private int isCover;
	private String title;
	private String content;

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIsText(int isText) {
		this.isText = isText;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setIsCover(int isCover) {
		this.isCover = isCover;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
