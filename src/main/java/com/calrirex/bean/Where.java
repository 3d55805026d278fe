/*
 * Carries a title with a styleId, a pid alone, or a pid with a typeId, chosen by constructor.
 * Fields the chosen constructor skips stay null or 0, and with no setters they can't change later.
 */
package com.calrirex.bean;

public class Where {
	private String title;
	private String styleId;
	private int pid;
	private int typeId;
	
	public Where(String title, String styleId) {
		this.title = title;
		this.styleId = styleId;
	}
	public Where(int pid) {
		this.pid = pid;
	}
	public Where(int pid, int typeId) {
		this.pid = pid;
		this.typeId = typeId;
	}
	public String getTitle() {
		return title;
	}
	public String getStyleId() {
		return styleId;
	}
	public int getPid() {
		return pid;
	}
	public int getTypeId() {
		return typeId;
	}	
	
}
