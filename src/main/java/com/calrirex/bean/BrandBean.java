/*
 * Brand record whose fields are filled from outside the class, since it has no constructor or
 * setters. Every value is read-only through getters.
 */
package com.calrirex.bean;

/**
 * 品牌bean
 * 
 */
public class BrandBean {
	private int id;
	private int catid;
	private String title;
	private int parentid;
	private int sort;
	private String pic;
	private String pic_org;

	public int getId() {
		return id;
	}

	public int getCatid() {
		return catid;
	}

	public String getTitle() {
		return title;
	}

	public int getParentid() {
		return parentid;
	}

	public int getSort() {
		return sort;
	}

	public String getPic() {
		return pic;
	}

	public String getPic_org() {
		return pic_org;
	}

}
