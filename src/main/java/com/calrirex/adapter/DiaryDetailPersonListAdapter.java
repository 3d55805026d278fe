/*
 * Shows Member rows with a round avatar, a name and a second text line, reusing row views through
 * a ViewHolder kept in the row's tag. Avatars load through the ImageLoader from AppApplication
 * with option set 0, and the member list is held by reference.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Member;
import com.calrirex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DiaryDetailPersonListAdapter extends BaseAdapter {
	private ImageLoader loader;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	ArrayList<Member> members;
	private Handler handler;

	public DiaryDetailPersonListAdapter(Context context, Handler handler,
			ArrayList<Member> members) {
		inflater = LayoutInflater.from(context);
		this.handler = handler;
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(0, context);
		this.members = members;
	}

	/**
	 * Every row has type 0, which fits the default single view type.
	 */
	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return members.size();
	}

	@Override
	public Member getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popupview_person_list_item,
					null);
			view = new ViewHolder();
			view.img = (CircleImageView) convertView
					.findViewById(R.id.popupview_person_list_item_img);
			view.tv_name = (TextView) convertView
					.findViewById(R.id.popupview_person_list_item_name);
			view.tv_job = (TextView) convertView
					.findViewById(R.id.popupview_person_list_item_job);
			convertView.setTag(view);
		} else {
			// A recycled row keeps its holder, so only the name, second line and avatar are
			// rebound.
			view = (ViewHolder) convertView.getTag();
		}
		Member mb = getItem(position);
		view.tv_name.setText(mb.getName());
		view.tv_job.setText(mb.gettShowname());
		// The avatar string is passed to the loader unchanged, with no file scheme added.
		loader.displayImage(mb.gettAvatar(), view.img, options);
		return convertView;
	}

	class ViewHolder {
		CircleImageView img;
		TextView tv_name;
		TextView tv_job;
	}
}
