/*
 * ORMLite row with a database-generated ID. The no-argument constructor is the one ORMLite uses to
 * build rows it reads back. The other two constructors fill the fields directly.
 */
package com.calrirex.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved calculator result: type 1 holds a quantity only, type 2 also a price.
 */
@DatabaseTable(tableName = "Good")
public class Good {

	@DatabaseField(canBeNull = false, generatedId = true, columnName = "ID", unique = true)
	private int id;
	@DatabaseField
	private int type;
	@DatabaseField
	private String name;
	@DatabaseField
	private String num;
	@DatabaseField
	private float money;

	public Good() {
	}

	public Good(int type, String num, String name) {
		this.type = type;
		this.num = num;
		this.name = name;
	}

	/**
	 * Chains to the three-argument form so type, num and name are set in one place; that form
	 * alone leaves money at 0.
	 */
	public Good(int type, float money, String num, String name) {
		this(type, num, name);
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public float getMoney() {
		return money;
	}
}
