package com.calrirex.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.calrirex.bean.ImageBucket;
import com.calrirex.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's pictures from MediaStore, newest first, and groups them by folder. The
 * callers take thumbnailPath as the picture to show and use, so it holds the picture's own file.
 */
public class AlbumHelper {
	private final Context mContext;
	private List<ImageItem> mImages;
	private LinkedHashMap<String, ImageBucket> mBuckets;

	public AlbumHelper(Context context) {
		mContext = context;
	}

	/**
	 * Every picture; refresh reads MediaStore again instead of the last result.
	 */
	public List<ImageItem> getImagesList(boolean refresh) {
		if (refresh || mImages == null)
			build();
		return new ArrayList<ImageItem>(mImages);
	}

	/**
	 * One bucket per folder, in the order of each folder's newest picture.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || mBuckets == null)
			build();
		return new ArrayList<ImageBucket>(mBuckets.values());
	}

	private void build() {
		mImages = new ArrayList<ImageItem>();
		mBuckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = mContext.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null)
			return;
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				if (path == null)
					continue;
				ImageItem item = new ImageItem(cursor.getString(0), path, path);
				mImages.add(item);
				String bucketId = cursor.getString(2);
				ImageBucket bucket = mBuckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					mBuckets.put(bucketId, bucket);
				}
				bucket.imageList.add(item);
				bucket.count = bucket.imageList.size();
			}
		} finally {
			cursor.close();
		}
	}
}
