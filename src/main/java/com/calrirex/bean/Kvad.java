package com.calrirex.bean;

/**
 * One advert of show/kv/getKv: its picture, the page it links to and its name.
 */
public class Kvad {
	/**
	 * Any field is null when the response leaves it out.
	 */
	private String image;
	private String link;
	private String name;

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getName() {
		return name;
	}
}
