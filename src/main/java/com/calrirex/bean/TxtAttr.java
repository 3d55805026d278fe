/*
 * Holds a text color, a background resource and a check flag. The constructor sets the color and
 * starts unchecked, and bgRes stays 0 until setBgRes is called.
 */
package com.calrirex.bean;

public class TxtAttr {
	int color;
	int bgRes;
	boolean isCheck;
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	public int getBgRes() {
		return bgRes;
	}
	public void setBgRes(int bgRes) {
		this.bgRes = bgRes;
	}
	public boolean isCheck() {
		return isCheck;
	}
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
	public TxtAttr(int color) {
		super();
		this.color = color;
		this.isCheck = false;
	}
	
	
}
