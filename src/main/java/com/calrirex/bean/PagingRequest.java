/*
 * Paging parameters: how many items, which page and a Where filter, all fixed by the constructor
 * and read through getters.
 */
package com.calrirex.bean;

public class PagingRequest {

	private int count;
	private int page;
	private Where where;
	/**
	 * No range checks: a zero or negative count or page, and a null where, are stored as given.
	 */
	public PagingRequest(int count, int page, Where where) {
		super();
		this.count = count;
		this.page = page;
		this.where = where;
	}
	
	public int getCount() {
		return count;
	}
	public int getPage() {
		return page;
	}
	public Where getWhere() {
		return where;
	}
	
	
}
