/*
 * Binds a list of PagesListItem entries to rows that each show a cover image resized to half the
 * default screen height, an avatar, a title, a house mode/area line and like and view counts. Each
 * row's views are found once and cached in a ViewHolder stored as the row's tag. Images load
 * through the ImageLoader from AppApplication. Taps on the cover or the avatar are not handled
 * here; they are sent to the Handler given to the constructor as Messages carrying the row
 * position.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.PagesListItem;
import com.calrirex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class DesignListAdapter extends BaseAdapter {
	private ImageLoader loader;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private ArrayList<PagesListItem> list;
	private DisplayImageOptions optionsPerson;
	/**
	 * Receives click Messages: what is 1 for a cover tap and 2 for an avatar tap, and arg1 holds
	 * the row position.
	 */
	private Handler mHandler;

	public DesignListAdapter(Context context, ArrayList<PagesListItem> list,
			Handler handler) {
		this.mHandler = handler;
		inflater = LayoutInflater.from(context);
		loader = AppApplication.getImageLoader();
		// Empties the loader's memory cache each time an adapter is built, so bitmaps decoded
		// earlier must be loaded again.
		loader.clearMemoryCache();
		// Two option sets: options for the cover image and optionsPerson for the avatar.
		options = AppApplication.getOptions(1, context);
		optionsPerson = AppApplication.getOptions(61, context);
		// The caller's list is kept by reference, so changes to it show only after
		// notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PagesListItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so it does not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.design_list_item, null);
			vh = new ViewHolder();
			vh.iv_bg = (ImageView) convertView
					.findViewById(R.id.design_list_bg);
			vh.ci_person = (CircleImageView) convertView
					.findViewById(R.id.design_list_person);
			vh.tv_title = (TextView) convertView
					.findViewById(R.id.design_list_title);
			vh.tv_huxing_mode = (TextView) convertView
					.findViewById(R.id.design_list_title_huxing_mode);
			vh.tv_like_count = (TextView) convertView
					.findViewById(R.id.design_list_btn_like);
			vh.tv_view_count = (TextView) convertView
					.findViewById(R.id.design_list_btn_view);
			// The tag lets a recycled row reuse its holder instead of calling findViewById again.
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		PagesListItem item = list.get(position);
		ViewGroup.LayoutParams para;
		// The size is set on every bind, not only at inflate: full default screen width by half
		// its height, e.g. 1080 by 960 for a 1080x1920 default.
		para = vh.iv_bg.getLayoutParams();
		para.height = AppApplication.DEFAULT_SCREEN_HEIGHT / 2;
		para.width = AppApplication.DEFAULT_SCREEN_WIDTH;
		vh.iv_bg.setLayoutParams(para);
		vh.tv_like_count.setText(item.getLike_count());
		vh.tv_view_count.setText(item.getView_count());
		loader.displayImage(item.getPage_thumb(), vh.iv_bg, options);
		if (item.getAvatar().startsWith("http")) {
			// A final copy lets the anonymous listener reach the holder.
			final ViewHolder holder = vh;
			loader.displayImage(item.getAvatar(), vh.ci_person, optionsPerson,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// The placeholder replaces the previous user's avatar in a recycled
							// row while the new one loads.
							holder.ci_person
									.setImageResource(R.drawable.anoy_user);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					});
		} else {
			final ViewHolder holder = vh;
			loader.displayImage("file://" + item.getAvatar(), vh.ci_person,
					optionsPerson, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.ci_person
									.setImageResource(R.drawable.anoy_user);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							switch (failReason.getType()) {
							case IO_ERROR:
								break;
							case DECODING_ERROR:
								break;
							case NETWORK_DENIED:
								break;
							case OUT_OF_MEMORY:
								break;
							case UNKNOWN:
								break;
							}
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					});
		}
		vh.tv_title.setText(item.getPage_title());
		vh.tv_huxing_mode.setText(item.getPage_house_mode() + "/"
				+ item.getPage_house_area());
		// Listeners are set again on each bind so the captured position matches the item now shown
		// in the recycled row.
		vh.iv_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		});
		vh.ci_person.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = position;
				mHandler.sendMessage(msg);
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views between binds.
	 */
	class ViewHolder {
		ImageView iv_bg;
		CircleImageView ci_person;
		TextView tv_title;
		TextView tv_huxing_mode;
		TextView tv_like_count;
		TextView tv_view_count;
	}
}
