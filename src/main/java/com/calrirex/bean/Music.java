/*
 * Plain holder of title, url and code. isCheck has only a getter, and nothing in the class ever
 * sets it, so it stays false.
 */
package com.calrirex.bean;

/**
 * A background music of a gather page; code is what the page stores.
 */
public class Music {
	private String title;
	private String url;
	private String code;
	private boolean isCheck;

	public Music() {
	}

	public Music(String title, String url, String code) {
		this.title = title;
		this.url = url;
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isCheck() {
		return isCheck;
	}
}
