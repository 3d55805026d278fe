package com.calrirex.bean;

/**
 * A row of the profile editing list: its label, its value and its view type.
 */
public class RowBean {
	private String name;
	private String value;
	private int type;

	/**
	 * name and type are fixed once built; only value can change.
	 */
	public RowBean(String name, String value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}
}
