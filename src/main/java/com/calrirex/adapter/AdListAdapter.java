/*
 * Shows advertisement images in a list that appears endless, with each row showing one ad's image
 * loaded through the app's shared image loader. Tapping an image opens adWebActivity, passing the
 * ad's link, name and image as extras.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Kvad;
import com.calrirex.ui.adWebActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class AdListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<Kvad> list;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private Handler mHandler;

	public AdListAdapter(Context context, ArrayList<Kvad> data, Handler handler) {
		this.mHandler = handler;
		this.inflater = LayoutInflater.from(context);
		loader = AppApplication.getImageLoader();
		// Clears the shared loader's memory cache each time an adapter is created, so bitmaps held
		// earlier are dropped before these ads load.
		loader.clearMemoryCache();
		options = AppApplication.getOptions(9, context);
		list = data;
	}

	@Override
	public int getCount() {
		// Reported as Integer.MAX_VALUE so scrolling never reaches an end; getView maps positions
		// back with a modulo. An empty list shows no page.
		return list.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Kvad getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns the raw, unwrapped position, so two rows showing the same ad still get different
		// ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_home_listview, null);
			vh = new ViewHolder();
			vh.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// Position wraps onto the list, e.g. position 7 with 3 ads shows ad 1; an empty list has no
		// positions, so this never divides by zero.
		final Kvad ad = list.get(position % list.size());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.iv_bg
				.getLayoutParams();
		// Set on every bind to two thirds of AppApplication.DEFAULT_COVER_HEIGHT using integer
		// division. For example, 300 gives 200, and 301 also gives 200.
		params.height = AppApplication.DEFAULT_COVER_HEIGHT * 2 / 3;
		vh.iv_bg.setLayoutParams(params);

		// The listener captures the ad for this bind. A recycled view therefore gets a fresh
		// listener pointing at the ad it now shows.
		vh.iv_bg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(inflater.getContext(),
						adWebActivity.class);
				// Extras use plain string keys, and the link goes under "show/kv/getKv" rather
				// than a key named after it.
				intent.putExtra("show/kv/getKv", ad.getLink());
				intent.putExtra("name", ad.getName());
				intent.putExtra("img", ad.getImage());
				inflater.getContext().startActivity(intent);

			}
		});

		// None of the listener's callbacks take any action, so a failed load is not reported
		// anywhere from here.
		loader.displayImage(ad.getImage(), vh.iv_bg, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						switch (failReason.getType()) {
						default:
							break;
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				});

		return convertView;
	}

	class ViewHolder {
		ImageView iv_bg;
	}
}
