/*
 * Groups images under a bucket name. count starts at 0, and nothing here ties it to imageList's
 * size.
 */
package com.calrirex.bean;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
