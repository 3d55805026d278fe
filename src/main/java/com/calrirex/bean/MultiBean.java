/*
 * Generic envelope holding a method name, request data of type T, a ctime string and an int id.
 */
package com.calrirex.bean;

public class MultiBean<T> {

	/**
	 * The constructor is the only way to set these values: the fields are private and have no
	 * getters.
	 */
	public MultiBean(String method, T reqdata, String ctime,int id) {
		super();
		this.method = method;
		this.reqdata = reqdata;
		this.ctime = ctime;
		this.id = id;
	}
	private String method;
	private T reqdata;
	private String ctime;
	private int id;
}
