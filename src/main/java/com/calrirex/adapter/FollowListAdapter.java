/*
 * Shows followed users from a list the adapter owns. setData replaces its rows with a copy of the
 * caller's. Each row loads the avatar through the app-wide image loader and shows the show name,
 * or the nickname when the show name is null or empty. clear and clearData both empty the list,
 * and only clear redraws.
 */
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
import com.calrirex.bean.FollowBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The users the current user follows: avatar and show name (nickname when it has none).
 */
public class FollowListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Owned by the adapter and never handed out, so only these methods change it.
	 */
	private ArrayList<FollowBean> list = new ArrayList<FollowBean>();
	private ImageLoader loader;
	private DisplayImageOptions options;

	public FollowListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(6, context);
	}

	/**
	 * Replaces the rows.
	 */
	public void setData(ArrayList<FollowBean> data) {
		list.clear();
		// Copies the rows, so the caller may go on changing or reusing its own list.
		list.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Like clear, without telling the list view.
	 */
	public void clearData() {
		list.clear();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public FollowBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_follow_list, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_follow_list_avatar);
			holder.tv = (TextView) convertView.findViewById(R.id.item_follow_list_name);
			convertView.setTag(holder);
		} else {
			// Recycled rows bring their holder in the tag, so the two child views are looked up
			// only once per inflated row.
			holder = (ViewHolder) convertView.getTag();
		}
		FollowBean bean = getItem(position);
		loader.displayImage(bean.getAvatar(), holder.img, options);
		// TextUtils.isEmpty treats both null and "" as missing.
		holder.tv.setText(TextUtils.isEmpty(bean.getShowname()) ? bean.getNickname() : bean.getShowname());
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tv;
	}
}
