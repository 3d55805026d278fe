/*
 * Wraps a single path string in a public field set by the constructor.
 */
package com.calrirex.bean;

public class ImgPath {
	public String path;

	public ImgPath(String path) {
		super();
		this.path = path;
	}
}
