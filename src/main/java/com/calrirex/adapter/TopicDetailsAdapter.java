/*
 * Builds a topic's detail list from nodes that are added one at a time. Each node's type chooses
 * its row: 0 is a header showing the title, and 1 and 2 are content rows with text and an image.
 * The two content types differ only in whether the description or the text field fills the row.
 * Content rows show a numeric progress bar while their picture loads, and they hide the text view
 * when there is no text.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.TopicNodes;
import com.calrirex.view.NumberProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

public class TopicDetailsAdapter extends BaseAdapter {
	class ViewHolder {
		ImageView img;
		TextView tv;
		NumberProgressBar bar;
	}

	private ArrayList<TopicNodes> nodes = new ArrayList<TopicNodes>();
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Shared by every getView call and reassigned at its start; initCon receives the row's holder
	 * as a parameter, so its image listeners stay tied to their own row.
	 */
	private ViewHolder holder;

	public TopicDetailsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(3, context);
	}

	/**
	 * Redraws after every single node, so adding many nodes redraws once per node.
	 */
	public void add(TopicNodes node) {
		nodes.add(node);
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// The node's type must lie in 0 to 2 to fit getViewTypeCount.
		return nodes.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getCount() {
		return nodes.size();
	}

	@Override
	public TopicNodes getItem(int i) {
		return nodes.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		int type = getItemViewType(i);
		if (view == null) {
			holder = new ViewHolder();
			switch (type) {
			case 0:
				view = inflater.inflate(R.layout.divider_linear, null);
				holder.tv = (TextView) view.findViewById(R.id.header);
				break;
			case 1:
			// Types 1 and 2 share a layout and the same holder fields, so initCon serves both.
			case 2:
				view = inflater.inflate(R.layout.listitem_dynamic, null);
				holder.tv = (TextView) view.findViewById(R.id.tv1);
				holder.img = (ImageView) view.findViewById(R.id.img1);
				holder.bar = (NumberProgressBar) view.findViewById(R.id.bar);
				break;
			default:
				break;
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		TopicNodes node = getItem(i);
		switch (type) {
		case 0:
			holder.tv.setText(node.getTitle());
			break;
		case 1:
			initCon(holder, node.getDescription(), node.getFullimage());
			break;
		case 2:
			initCon(holder, node.getText(), node.getFullimage());
			break;
		default:
			break;
		}
		return view;
	}

	private void initCon(final ViewHolder vh, String txt, String img) {
		// the server's placeholder image is not shown; a recycled row's picture, or its pending
		// load, is cleared
		if (TextUtils.isEmpty(img)
				|| img.equals("http://www.decor-app.example/images/upload/default.png")) {
			vh.bar.setVisibility(View.GONE);
			loader.displayImage(null, vh.img, options);
		} else {
			// Shown before the load starts, so a recycled row whose bar was hidden shows it again;
			// the listener hides it on success or failure.
			vh.bar.setVisibility(View.VISIBLE);
			loader.displayImage(img, vh.img, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							vh.bar.setVisibility(View.VISIBLE);
							vh.bar.setMax(100);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							vh.bar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							vh.bar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							// Scales progress to a percent of the bar's max of 100, e.g. 512 of
							// 2048 gives 25; multiplying first keeps integer division from giving
							// 0 for every partial load.
							vh.bar.setProgress(current * 100 / total);
						}
					});
		}
		// Empty text hides tv, so a recycled view does not keep its old text.
		if (!TextUtils.isEmpty(txt)) {
			vh.tv.setVisibility(View.VISIBLE);
			vh.tv.setText(txt);
		} else {
			vh.tv.setVisibility(View.GONE);
		}
	}

}
