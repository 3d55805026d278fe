/*
 * Contact with a name, a phone, a first-letter group and a selection flag. Equality and hash use
 * only name and phone, so the selection flag and the group letter never affect sets or lookups.
 */
package com.calrirex.bean;

/**
 * A contact; two entries with the same name and phone are the same contact.
 */
public class Person {
	private String name;
	private String phone;
	private String firstAlphabet;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFirstAlphabet() {
		return firstAlphabet;
	}

	public void setFirstAlphabet(String firstAlphabet) {
		this.firstAlphabet = firstAlphabet;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Person))
			return false;
		Person p = (Person) o;
		// String.valueOf turns null into "null", so two contacts with null names are equal. A null
		// name also equals the literal name "null".
		return String.valueOf(name).equals(String.valueOf(p.name))
				&& String.valueOf(phone).equals(String.valueOf(p.phone));
	}

	@Override
	public int hashCode() {
		// Uses the same String.valueOf mapping as equals, so equal contacts always share a hash.
		return String.valueOf(name).hashCode() * 31 + String.valueOf(phone).hashCode();
	}
}
