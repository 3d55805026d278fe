/*
 * Binds a list of category beans into a two-column grid with sticky section headers, where each
 * bean gives both its cell's title and picture and, through its header id, the section it falls
 * under. The grid groups positions by getHeaderId and asks getHeaderView for the label taken from
 * the bean at that position. Cell and header views are reused through holder objects kept as view
 * tags.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirex.base.AppApplication;
import com.calrirex.bean.FindBuildingCategoryBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.R;
import com.tonicartos.widget.stickygridheaders.BaseGridAdapter;

import java.util.List;

public class FindBuildingMaterialsAdapter extends BaseGridAdapter {

	/**
	 * Header and cell holders are shared fields that are reassigned on every bind, so they only
	 * point at the right view during a single getView or getHeaderView call.
	 */
	private LayoutInflater inflater;
	private List<FindBuildingCategoryBean> data;
	private RelativeLayout.LayoutParams params;
	private ItemHolder mItemHolder;
	private HeaderHolder mHeaderHolder;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public FindBuildingMaterialsAdapter(Context context,
			List<FindBuildingCategoryBean> data) {
		super(context, data);
		this.data = data;
		inflater = LayoutInflater.from(context);
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(0, context);
		params = new RelativeLayout.LayoutParams(
				AppApplication.DEFAULT_DIARY_EDIT_ITEM_SIDE,
				AppApplication.DEFAULT_DIARY_EDIT_ITEM_SIDE);
	}

	@Override
	public int getColumnCount() {
		// The column count is fixed at two whatever the size of the data.
		return 2;
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {

	}

	@Override
	public long getHeaderId(int position) {
		// Beans that return the same header id are grouped under one header, so the list should
		// keep such beans next to each other.
		return getItem(position).getHeaderId();
	}

	@Override
	public FindBuildingCategoryBean getItem(int position) {
		// Reads the same list that was handed to the superclass, so changes made to that list by
		// its owner are seen here; an index outside the list throws.
		return data.get(position);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A new header view is inflated only when there is none to reuse; a reused one already
		// carries its holder in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_find_building_materials_header, null);
			mHeaderHolder = new HeaderHolder();
			mHeaderHolder.tv = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderHolder) convertView.getTag();
		}
		FindBuildingCategoryBean bean = getItem(position);
		mHeaderHolder.tv.setText(bean.getHeader());
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_find_building_materials, null);
			mItemHolder = new ItemHolder();
			mItemHolder.img = (ImageView) convertView.findViewById(R.id.img);
			mItemHolder.tv = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(mItemHolder);
		} else {
			mItemHolder = (ItemHolder) convertView.getTag();
		}
		FindBuildingCategoryBean bean = getItem(position);
		// A null or empty picture path falls back to the bundled default image. Setting that image
		// explicitly also clears a picture left on a reused cell; otherwise the path is appended
		// to a fixed prefix and loaded asynchronously.
		if (!TextUtils.isEmpty(bean.getPic())) {
			loader.displayImage(new StringBuffer().append("http://materials.example")
					.append(bean.getPic()).toString(), mItemHolder.img, options);
		} else {
			mItemHolder.img.setImageResource(R.drawable.building_materials_default);
		}

		mItemHolder.tv.setText(bean.getTitle());

		return convertView;
	}

	class ItemHolder {
		ImageView img;
		TextView tv;
	}

	class HeaderHolder {
		TextView tv;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each position instead of treating every
		// cell as clickable.
		return false;
	}

}
