/*
 * Shows a list of image folders in a focusable popup that closes on an outside touch, and reports
 * the tapped folder to an OnImageDirSelected listener. The constructor searches the content view
 * depth-first for a ListView; if none exists it adds a white one to it, or makes that list the
 * content when the view is not a ViewGroup. DirAdapter builds each row in code, a square thumbnail
 * beside name and count lines, and reads the bucket list handed to the constructor directly,
 * because the field holds that same list rather than a copy.
 */
package com.calrirex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calrirex.bean.ImageBucket;
import com.calrirex.bean.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Popup listing image folders: the first image, the name and the count of each. The list is the
 * first ListView in the given content view, or one added to it. Tapping a folder reports it to
 * the OnImageDirSelected listener.
 */
public class ListImageDirPopupWindow extends PopupWindow {

	public interface OnImageDirSelected {
		void selected(ImageBucket bucket);
	}

	/**
	 * Both the adapter and the click handler index straight into this list, so list positions and
	 * bucket indexes match.
	 */
	private final List<ImageBucket> mBuckets;
	private OnImageDirSelected mListener;

	public ListImageDirPopupWindow(int width, int height, List<ImageBucket> buckets, View convertView) {
		super(convertView, width, height, true);
		mBuckets = buckets;
		// A background drawable is set so outside touches can dismiss the popup; being
		// transparent, it leaves the content's look unchanged.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		ListView list = findList(convertView);
		if (list == null) {
			list = new ListView(convertView.getContext());
			list.setBackgroundColor(Color.WHITE);
			if (convertView instanceof ViewGroup) {
				((ViewGroup) convertView).addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			} else {
				// A content view that is not a group cannot hold a child, so the list replaces it
				// as the content.
				setContentView(list);
			}
		}
		list.setAdapter(new DirAdapter());
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps made before a listener is set are ignored.
				if (mListener != null) {
					mListener.selected(mBuckets.get(position));
				}
			}
		});
	}

	/**
	 * Depth-first, returning v itself if it is a ListView, else the first one found in child
	 * order.
	 */
	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListView l = findList(g.getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	public void setOnImageDirSelected(OnImageDirSelected listener) {
		mListener = listener;
	}

	private class DirAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBuckets.size();
		}

		@Override
		public ImageBucket getItem(int position) {
			return mBuckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are ones built below, so the cast holds and child 0 is the image,
			// child 1 the column of two texts.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				Context c = parent.getContext();
				// 10 dp padding and a 72 dp square thumbnail, converted to pixels for this
				// display.
				int pad = dp(c, 10), size = dp(c, 72);
				row = new LinearLayout(c);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(pad, pad, pad, pad);
				ImageView image = new ImageView(c);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				row.addView(image, size, size);
				LinearLayout texts = new LinearLayout(c);
				texts.setOrientation(LinearLayout.VERTICAL);
				texts.setPadding(pad, 0, 0, 0);
				TextView name = new TextView(c);
				name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				name.setTextColor(Color.BLACK);
				texts.addView(name);
				TextView count = new TextView(c);
				count.setTextColor(Color.GRAY);
				texts.addView(count);
				row.addView(texts);
			}
			ImageBucket bucket = getItem(position);
			ImageView image = (ImageView) row.getChildAt(0);
			ViewGroup texts = (ViewGroup) row.getChildAt(1);
			((TextView) texts.getChildAt(0)).setText(bucket.bucketName);
			((TextView) texts.getChildAt(1)).setText(bucket.count >= 0 ? String.valueOf(bucket.count) : "");
			// Clearing first keeps a recycled row from showing the previous folder's image while
			// the new one loads.
			image.setImageDrawable(null);
			String path = null;
			if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
				ImageItem first = bucket.imageList.get(0);
				// The thumbnail path is preferred; an empty one falls back to the full image path.
				path = TextUtils.isEmpty(first.thumbnailPath) ? first.imagePath : first.thumbnailPath;
			}
			ImageLoader loader = ImageLoader.getInstance();
			// Images load only if the shared ImageLoader was initialised elsewhere; otherwise the
			// thumbnail stays empty. With no path, any pending load for this recycled view is
			// cancelled so it cannot fill in a stale image.
			if (loader.isInited()) {
				if (path != null) {
					loader.displayImage("file://" + path, image);
				} else {
					loader.cancelDisplayTask(image);
				}
			}
			return row;
		}

		private int dp(Context c, int value) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, c.getResources().getDisplayMetrics());
		}
	}
}
