/*
 * Shows Gather items as rows with a thumbnail, a title and a house area. Row views are reused
 * through a ViewHolder kept in the row's tag, and thumbnails load through the ImageLoader from
 * AppApplication with option set 6. No clicks are handled.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Gather;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DesignProductAdapter extends BaseAdapter {

	/**
	 * Held by reference; changes show after notifyDataSetChanged.
	 */
	ArrayList<Gather> gs;
	private ImageLoader loader;
	private DisplayImageOptions options;
	Context context;

	public DesignProductAdapter(Context context, ArrayList<Gather> gs) {
		this.gs = gs;
		loader = AppApplication.getImageLoader();
		this.context=context;
		options=AppApplication.getOptions(6, context);
	}

	@Override
	public int getCount() {
		return gs.size();
	}

	@Override
	public Gather getItem(int position) {
		return gs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the layout parameters set on the XML root.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product, null);
			holder = new ViewHolder();
			holder.tvArea = (TextView) convertView.findViewById(R.id.tv_item_area);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_name);
			holder.riv = (ImageView) convertView.findViewById(R.id.riv_item);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its holder, so only the texts and image are rebound below.
			holder = (ViewHolder) convertView.getTag();
		}
		final Gather g = getItem(position);
		holder.tvArea.setText(g.getPage_house_area());
		holder.tvName.setText(g.getPage_title());
		loader.displayImage(g.getPage_thumb(), holder.riv, options);
		return convertView;
	}

	private class ViewHolder {
		ImageView riv;
		TextView tvName;
		TextView tvArea;
	}
}
