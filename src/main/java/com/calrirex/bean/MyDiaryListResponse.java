/*
 * Read-only diary entry with an avatar and nickname, room, toilet, hall and balcony kept as
 * Strings, a style id, a collect flag and cover images. Fields have getters only, and nothing here
 * assigns them, so they stay 0 or null until filled from outside. Unlike DiaryListResponse, it is
 * not Serializable and has no like or collect count.
 */
package com.calrirex.bean;

import java.util.ArrayList;

public class MyDiaryListResponse  {


	private String avatar;
	
	private String nickname;
	
	private int pid;
	
	private int uid;
	
	private String title;
	
	private String room;
	
	private String toilet;
	
	private String hall;
	
	/**
	 * isCollect is an int, not a boolean, so callers compare it to a number rather than test it
	 * directly.
	 */
	private int isCollect;
	
	public int getIsCollect() {
		return isCollect;
	}


	private String balcony;
	
	private String styleId;
	
	private String budget;
	
	private String acreage;
	
	private String community;
	
	private int share;

	private String updateTime;
	
	private Cover cover;
	
	/**
	 * images holds Cover objects and is null, not empty, when nothing has filled it.
	 */
	private ArrayList<Cover> images;
	
	public int getPid() {
		return pid;
	}
	public int getUid() {
		return uid;
	}
	public String getTitle() {
		return title;
	}
	
	public String getStyleId() {
		return styleId;
	}
	
	public String getCommunity() {
		return community;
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
	public String getRoom() {
		return room;
	}
	
	public String getToilet() {
		return toilet;
	}
	
	public String getHall() {
		return hall;
	}
	
	public String getBalcony() {
		return balcony;
	}
	public String getBudget() {
		return budget;
	}
	public String getAcreage() {
		return acreage;
	}

	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	
	public ArrayList<Cover> getImages() {
		return images;
	}   
}
