package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;

/**
 * A topic's header as show/topic/getTopicInfo returns it; the stages are stored in their own
 * table, not with this row.
 */
@DatabaseTable(tableName = "TopicInfo")
public class TopicInfo {

	/**
	 * The column name is lowercase "id", unlike the "ID" of the other tables.
	 */
	@DatabaseField(canBeNull = false, generatedId = true, columnName = "id", unique = true)
	private int id;
	@DatabaseField
	private int tid;
	@DatabaseField
	private String title;
	@DatabaseField
	private String description;
	@DatabaseField
	private String fullcover;
	/**
	 * Not a column: a TopicInfo read back from the table has no stages until setStages is called.
	 */
	private ArrayList<TopicStages> stages;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getFullcover() {
		return fullcover;
	}

	/**
	 * Never null, but a missing list gives a new empty one that isn't stored.
	 */
	public ArrayList<TopicStages> getStages() {
		return stages == null ? new ArrayList<TopicStages>() : stages;
	}

	public void setStages(ArrayList<TopicStages> stages) {
		this.stages = stages;
	}
}
