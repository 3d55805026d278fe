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

	public AddQuestionRequest(String mRefreshTime, String content,
			ArrayList<Img> addPhotos, int typeId) {
		createTime = mRefreshTime;
		this.content = content;
		images = addPhotos;
		this.qid = Integer.toString(typeId);
	}
	
	public AddQuestionRequest(String mRefreshTime, String content,
			ArrayList<Img> addPhotos, int typeId,String reply_aid) {
		createTime = mRefreshTime;
		this.content = content;
		images = addPhotos;
		this.qid = Integer.toString(typeId);
		this.reply_aid = reply_aid;
	}
	public AddQuestionRequest(String mRefreshTime, String content,
			ArrayList<Img> addPhotos) {
		createTime = mRefreshTime;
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
