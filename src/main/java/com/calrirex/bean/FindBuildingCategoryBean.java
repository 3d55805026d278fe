/*
 * Category node that can nest: childs holds more nodes of the same type, so categories form a
 * tree, with parentid holding another node's id and sort an int order value.
 */
package com.calrirex.bean;

import java.util.ArrayList;

public class FindBuildingCategoryBean {

	private String header;
	private int id;
	private int headerId;
	private String title;
	private int parentid;
	private int sort;
	private String pic;
	private String pic_org;

	/**
	 * Nothing in this class sets childs, so it is null unless filled from outside; check it before
	 * iterating.
	 */
	private ArrayList<FindBuildingCategoryBean> childs;

	
	/**
	 * header and headerId are the only fields with setters, so they can be attached to a node
	 * after its other fields are filled.
	 */
	public void setHeaderId(int headerId) {
		this.headerId = headerId;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public int getHeaderId() {
		return headerId;
	}

	public String getHeader() {
		return header;
	}

	public int getId() {
		return id;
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

	public ArrayList<FindBuildingCategoryBean> getChilds() {
		return childs;
	}

}
