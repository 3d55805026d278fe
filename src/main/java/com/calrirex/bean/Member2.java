/*
 * Plain, non-persisted holder with the same ids, name and remark as Member but status as an int.
 * Every field is readable through getters, and nothing here writes them.
 */
package com.calrirex.bean;

public class Member2 {

	private int mid;
	private int pid;
	private int fuid;
	private int tuid;
	private int groupId;
	private String name;
	private String remark;
	private int status;

	public String getRemark() {
		return remark;
	}

	public int getMid() {
		return mid;
	}

	public int getPid() {
		return pid;
	}

	public int getFuid() {
		return fuid;
	}

	public int getTuid() {
		return tuid;
	}

	public int getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

}
