/*
 * Read-only view of one diary entry. Fields are private with getters only, and nothing in the
 * class writes them, so each stays 0 or null until it is filled by code that sets fields directly.
 */
package com.calrirex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so an instance can be passed whole. Standard Java serialization also writes cover
 * and images, so the Cover objects they hold must be serializable too or writing fails.
 */
public class DiaryListResponse implements Serializable {

	private int pid;
	private int uid;
	private String title;
	private String apartment;
	private String style;
	private String budget;
	private String acreage;
	private String community;
	private int collectId;
	private String avatar;
	private int like;
	private int collect;
	private String updateTime;
	private Cover cover;
	private int share;
	private ArrayList<Cover> images;
	private String showname;
	
	public ArrayList<Cover> getImages() {
		return images;
	}
	public String getShowname() {
		return showname;
	}
	public int getCollectId() {
		return collectId;
	}
	public int getCollect() {
		return collect;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getPid() {
		return pid;
	}
	public int getUid() {
		return uid;
	}
	public String getTitle() {
		return title;
	}
	public String getApartment() {
		return apartment;
	}
	public String getStyle() {
		return style;
	}
	public String getBudget() {
		return budget;
	}
	public String getAcreage() {
		return acreage;
	}
	public String getCommunity() {
		return community;
	}
	public int getLike() {
		return like;
	}
	public int getShare() {
		return share;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public Cover getCover() {
		return cover;
	}
}
