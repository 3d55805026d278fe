package com.calrirex.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One cached config list: the key names the list, the value holds its JSON.
 */
@DatabaseTable(tableName = "config")
public class ConfigData {

	/**
	 * The key is the row id, so the table holds at most one row per key.
	 */
	@DatabaseField(canBeNull = false, columnName = "KEY", id = true)
	private String key;
	/**
	 * LONG_STRING lets JSON longer than an ordinary string column fit.
	 */
	@DatabaseField(columnName = "VALUE", dataType = DataType.LONG_STRING)
	private String value;

	public ConfigData() {
	}

	public ConfigData(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
