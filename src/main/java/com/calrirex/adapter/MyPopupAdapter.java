package com.calrirex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImageBucket;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyPopupAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<ImageBucket> buckets;
	private DisplayImageOptions options;
	private ImageLoader loader;

	public MyPopupAdapter(Context context, ArrayList<ImageBucket> data) {
		inflater = LayoutInflater.from(context);
		buckets = data;
		this.options = AppApplication.getOptions(6, context);
		this.loader = AppApplication.getImageLoader();

		// These options replace the set-6 options assigned above, so rows load with set 5.
		this.options = AppApplication.getOptions(5, context);
		this.loader = AppApplication.getImageLoader();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public ImageBucket getItem(int i) {
		return buckets.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_popup_tree, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) view
					.findViewById(R.id.cls_pop_listview_ImageView);
			holder.tvFolderName = (TextView) view
					.findViewById(R.id.cls_pop_listview_TextView);
			holder.tvFolderNum = (TextView) view
					.findViewById(R.id.cls_pop_listview_TextView2);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ImageBucket item = getItem(i);
		String path = "";
		holder.tvFolderName.setText(item.bucketName);
		// count gates the cover lookup. imageList.get(0) is read only when count is positive,
		// which relies on count agreeing with the list's size.
		if (item.count > 0) {
			holder.tvFolderNum.setText(item.count + "张");

			if (!TextUtils.isEmpty(item.imageList.get(0).thumbnailPath)) {
				path = item.imageList.get(0).thumbnailPath;
			} else if (!TextUtils.isEmpty(item.imageList.get(0).imagePath)) {
				path = item.imageList.get(0).imagePath;
			}
			loader.displayImage(
					new StringBuffer().append("file://").append(path)
							.toString(), holder.iv, options);

		} else {
			holder.tvFolderNum.setText("");
			loader.displayImage("", holder.iv, options);
		}

		return view;
	}

	class ViewHolder {
		ImageView iv;
		TextView tvFolderName;
		TextView tvFolderNum;
	}

}
