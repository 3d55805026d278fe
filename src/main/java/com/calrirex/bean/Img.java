package com.calrirex.bean;

/**
 * A picture of a question, answer, tally or comment. content is a local path while picked, hex of
 * the file when uploaded and the full URL for a server picture; position -1 marks the add slot.
 */
public class Img {
	private String qid;
	private String aid;
	private String nid;
	private String iid;
	/**
	 * Text here, while CardRequest keeps index as an int.
	 */
	private String index;
	private String title;
	private String content;
	/**
	 * Defaults to 0, so an Img never positioned sits at 0, not at the add slot (-1).
	 */
	private int position;

	public void setQid(String qid) {
		this.qid = qid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getIid() {
		return iid;
	}

	public void setIid(String iid) {
		this.iid = iid;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
