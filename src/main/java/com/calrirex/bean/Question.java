/*
 * ORMLite entity for the Question table that also carries data kept outside it. The @DatabaseField
 * fields map to columns, with id generated on insert. answers, images and answer111 have no
 * annotation, so ORMLite neither saves nor reloads them, and they are null after a query until set
 * again.
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "Question")
public class Question implements Serializable {

	@DatabaseField(canBeNull = false, generatedId = true, columnName = "ID", unique = true)
	public int id;

	@DatabaseField
	private String method;
	/**
	 * like_count is text, unlike int counters such as rnum, so arithmetic on it needs parsing.
	 */
	@DatabaseField
	private String like_count;
	@DatabaseField
	private String avatar;
	@DatabaseField
	private String showname;
	@DatabaseField
	private int qid;
	@DatabaseField
	private int uid;
	/**
	 * image and hasImage are separate int columns; nothing here keeps them in step with the images
	 * list.
	 */
	@DatabaseField
	private int image;
	@DatabaseField
	private int aid;
	@DatabaseField
	private long createTime;
	@DatabaseField
	private String content;
	@DatabaseField
	private int rnum;
	@DatabaseField
	private int status;

	@DatabaseField
	private int hasImage;

	public String getLike_count() {
		return like_count;
	}

	public void setLike_count(String like_count) {
		this.like_count = like_count;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	private ArrayList<Answer> answers;
	private ArrayList<QuestionDetailsImg> images;
	private Answer answer111;

	/**
	 * setAnswers and setImages keep the given list itself, so later changes to that list show
	 * through the getters.
	 */
	public void setAnswers(ArrayList<Answer> answers) {
		this.answers = answers;
	}

	public void setImages(ArrayList<QuestionDetailsImg> images) {
		this.images = images;
	}

	public int getImage() {
		return image;
	}

	public ArrayList<QuestionDetailsImg> getImages() {
		return images;
	}

	public String getShowname() {
		return showname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getQid() {
		return qid;
	}

	public int getUid() {
		return uid;
	}

	public int getAid() {
		return aid;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public int getRnum() {
		return rnum;
	}

	public int getStatus() {
		return status;
	}
	/**
	 * Named getAnswer but reads answer111, which has no setter, so it stays null unless filled
	 * from outside.
	 */
	public Answer getAnswer() {
		return answer111;
	}

	public ArrayList<Answer> getAnswers() {
		return answers;
	}

	public int getHasImage() {
		return hasImage;
	}

}
