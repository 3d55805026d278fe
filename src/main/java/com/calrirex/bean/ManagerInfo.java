/*
 * Serializable holder of five text details and two ints. It has getters only, except actor, which
 * also has a setter so it can be changed after the object is filled.
 */
package com.calrirex.bean;

import java.io.Serializable;

public class ManagerInfo implements Serializable{

	private String company;
	private String tel;
	private String name;
	private String remark;
	private String city;
	private int actor;
	private int uid;

	public int getUid() {
		return uid;
	}

	public String getCity() {
		return city;
	}

	public String getRemark() {
		return remark;
	}

	public String getCompany() {
		return company;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public int getActor() {
		return actor;
	}

	/**
	 * The only mutator here; the other six fields can't be changed through this class.
	 */
	public void setActor(int actor) {
		this.actor = actor;
	}
}
