package com.calrirex.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of list item types (decorate/postlisting/type), with its types as children.
 */
public class ListType {
	private String title;
	private ArrayList<TypeItem> child;

	public String getTitle() {
		return title;
	}

	/**
	 * Never null. A missing list gives a new empty one that isn't stored, so items added to it are
	 * lost.
	 */
	public ArrayList<TypeItem> getChild() {
		return child == null ? new ArrayList<TypeItem>() : child;
	}

	/**
	 * Serializable so a chosen type can be passed in a Bundle.
	 */
	public static class TypeItem implements Serializable {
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
