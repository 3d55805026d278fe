/*
 * Lists topics as a title and a cover image, filled page by page with addData and emptied with
 * clear or clearData. Each cover load reports through listeners that show a numeric progress bar
 * while it runs and hide the bar when the load ends.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.TopicListBean;
import com.calrirex.view.NumberProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter {
	class ViewHolder {
		ImageView img1;
		TextView tv1;
		NumberProgressBar bar;
	}

	private ArrayList<TopicListBean> list = new ArrayList<TopicListBean>();
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public TopicListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(1, context);
	}

	public void addData(ArrayList<TopicListBean> data) {
		list.addAll(data);
		this.notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Clears without notifying the view; it must be refilled through addData or otherwise notified
	 * before the list draws again.
	 */
	public void clearData() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TopicListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_topic, null);
			vh = new ViewHolder();
			vh.img1 = (ImageView) convertView.findViewById(R.id.img1);
			vh.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			vh.bar = (NumberProgressBar) convertView.findViewById(R.id.bar);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TopicListBean topic = list.get(position);
		vh.tv1.setText(topic.getTitle());
		// vh is assigned in two branches, so it is copied into a final local that the anonymous
		// listeners can capture; the copy points at this row's holder.
		final ViewHolder holder = vh;
		loader.displayImage(topic.getFullcover(), vh.img1, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// The max is set to 100 so that the percent values from onProgressUpdate
						// fill the bar exactly.
						holder.bar.setMax(100);
						holder.bar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						holder.bar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						holder.bar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// The percent of the image read, e.g. 300 of 1200 gives 25; multiplying
						// first keeps integer division from giving 0 for every partial load.
						holder.bar.setProgress(current * 100 / total);
					}
				});
		return convertView;
	}

}
