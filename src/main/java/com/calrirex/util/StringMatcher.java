package com.calrirex.util;

/**
 * Matching for the letter index of a list.
 */
public class StringMatcher {

	/**
	 * True when value starts with keyword, letters compared in order and case ignored.
	 */
	public static boolean match(String value, String keyword) {
		if (value == null || keyword == null || keyword.length() > value.length())
			return false;
		return value.regionMatches(true, 0, keyword, 0, keyword.length());
	}
}
