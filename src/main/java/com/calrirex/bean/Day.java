/*
 * Plain holder of a position, a header text and an int type, all public and freely reassignable.
 */
package com.calrirex.bean;

public class Day {
	public int position;
	public String header;
	public int type;

	public Day(int position, String header, int type) {
		this.position = position;
		this.header = header;
		this.type = type;
	}
}
