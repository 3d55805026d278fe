package com.calrirex.bean;

import java.io.Serializable;

/**
 * Serializable, so a selection can be passed between components.
 */
public class ImageItem implements Serializable {

	public String imageId;
	public String thumbnailPath;
	public String imagePath;
	/**
	 * Every new item starts unselected; the constructor does not set it.
	 */
	public boolean isSelected = false;

	public ImageItem(String imageId, String thumbnailPath, String imagePath) {
		super();
		this.imageId = imageId;
		this.thumbnailPath = thumbnailPath;
		this.imagePath = imagePath;
	}

	/**
	 * The same picture is the same item, so a copy that the preview hands back finds the one in a
	 * selection.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof ImageItem && imagePath != null && imagePath.equals(((ImageItem) obj).imagePath);
	}

	@Override
	public int hashCode() {
		return imagePath == null ? 0 : imagePath.hashCode();
	}

}
