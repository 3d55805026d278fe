/*
 * Two image path strings plus a last-modified time held as a long, all public fields.
 */
package com.calrirex.bean;

public class ImgObj {
	public String imgOriginal;
	public String imgIcon;
	//图片最后修改时间
	public long lastModifiedTime;
	public ImgObj() {
	}
}
