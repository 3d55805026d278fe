/*
 * Immutable request for adding a bookkeeping entry: amount, type, time, description and images,
 * for the item given by pid. Values are set once in the constructor and read through getters.
 */
package com.calrirex.bean;

import java.util.ArrayList;

/**
 * 增加记账的类
 * 
 */
public class AddTallyRequest {
	private String money;
	private int pid;
	private String typeId;
	private String desc;
	private String createTime;
	private ArrayList<Img> images;

	public AddTallyRequest(int pid, String money, String typeId,
			String createTime, String description, ArrayList<Img> photos) {
		this.pid = pid;
		this.money = money;
		this.typeId = typeId;
		this.createTime = createTime;
		// The description is kept in desc and read back through getDescription.
		this.desc = description;
		this.images = photos;
	}

	public String getDescription() {
		return desc;
	}

	public int getPid() {
		return pid;
	}

	public String getMoney() {
		return money;
	}

	public String getTypeId() {
		return typeId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public ArrayList<Img> getImages() {
		return images;
	}

}
