/*
 * Request body for posting text with images, optionally tied to a question and to the answer it
 * replies to. Three constructors set either both qid and reply_aid, only qid, or neither.
 */
package com.calrirex.bean;

import java.util.ArrayList;

/**
 * 增加答案的类
 * 
 */
public class AddQuestionRequest {
	private String createTime;
	private String reply_aid;
	private String content;
	private ArrayList<Img> images;
	private String qid;

	public AddQuestionRequest(String createTime, String content,
			ArrayList<Img> addPhotos, int qid) {
		this.createTime = createTime;
		this.content = content;
		images = addPhotos;
		// qid is stored as a decimal string, so 42 becomes "42".
		this.qid = Integer.toString(qid);
	}
	
	public AddQuestionRequest(String createTime, String content,
			ArrayList<Img> addPhotos, int qid,String reply_aid) {
		this.createTime = createTime;
		this.content = content;
		images = addPhotos;
		this.qid = Integer.toString(qid);
		this.reply_aid = reply_aid;
	}
	/**
	 * This constructor leaves both qid and reply_aid null. reply_aid has no getter in any case.
	 */
	public AddQuestionRequest(String createTime, String content,
			ArrayList<Img> addPhotos) {
		this.createTime = createTime;
		this.content = content;
		images = addPhotos;
	}

	public String getQid() {
		return qid;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public ArrayList<Img> getImages() {
		return images;
	}

}
