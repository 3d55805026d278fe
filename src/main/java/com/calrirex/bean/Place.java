package com.calrirex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of places where a list item can be bought (decorate/postlisting/place), with its places
 * as children.
 */
public class Place {
	private String title;
	private ArrayList<PlaceItem> child;

	public String getTitle() {
		return title;
	}

	/**
	 * Never null. A missing list gives a new empty one that isn't stored, so items added to it are
	 * lost.
	 */
	public ArrayList<PlaceItem> getChild() {
		return child == null ? new ArrayList<PlaceItem>() : child;
	}

	/**
	 * Serializable so a chosen place can be passed in a Bundle.
	 */
	public static class PlaceItem implements Serializable {
		private String id;
		private String title;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}
}
