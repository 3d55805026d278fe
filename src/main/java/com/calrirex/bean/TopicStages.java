/*
 * Maps one row of the TopicStages table through ORMLite. The database generates id on insert, and
 * tid, sid, title, image, description, index and fullimage are plain columns. nodes has no
 * DatabaseField annotation, so it is never stored, and a loaded row has it null until setNodes is
 * called.
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

@DatabaseTable(tableName = "TopicStages")
public class TopicStages {

	@DatabaseField(canBeNull = false, generatedId = true, columnName = "id", unique = true)
	private int id;
	@DatabaseField
	private int tid;
	@DatabaseField
	private int sid;
	@DatabaseField
	private String title;
	@DatabaseField
	private String image;
	@DatabaseField
	private String description;
	private ArrayList<TopicNodes> nodes;
	@DatabaseField
	private int index;
	@DatabaseField
	private String fullimage;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSid() {
		return sid;
	}

	public int getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public int getIndex() {
		return index;
	}

	public String getFullimage() {
		return fullimage;
	}

	/**
	 * 因为初次默认为空，所以插入生成表的时候为空
	 */
	public ArrayList<TopicNodes> getNodes() {
		// A null nodes yields a new empty list on every call, and that list is not kept, so items
		// added to it are lost.
		return nodes == null ? new ArrayList<TopicNodes>() : nodes;
	}

	public void setNodes(ArrayList<TopicNodes> nodes) {
		this.nodes = nodes;
	}

}
