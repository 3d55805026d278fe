/*
 * Serializable, so a whole item can travel in an Intent or Bundle between screens. Every value,
 * including price and num, is kept as a string, and DetailedListAdapter formats it without
 * parsing. listing_id can only be read, and type1_name can only be written.
 */
package com.calrirex.bean;

import java.io.Serializable;

/**
 * One item of a diary's shopping list (decorate/postlisting/postlisting). Type 1 is soft
 * furnishing, any other type hard decoration.
 */
public class Detail implements Serializable {
	private String listing_id;
	private String title;
	private String price;
	private String num;
	private String brand;
	private String spec;
	private String remark;
	private String place_id;
	/**
	 * DetailedListAdapter.typeOf puts only "1" in the soft section; null or any other value goes
	 * to the hard section.
	 */
	private String type_id;
	private String type1_name;

	public String getListing_id() {
		return listing_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPlace_id() {
		return place_id;
	}

	public void setPlace_id(String place_id) {
		this.place_id = place_id;
	}

	public String getType_id() {
		return type_id;
	}

	public void setType_id(String type_id) {
		this.type_id = type_id;
	}

	public void setType1_name(String type1_name) {
		this.type1_name = type1_name;
	}
}
