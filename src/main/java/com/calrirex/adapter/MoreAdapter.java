/*
 * Adapts a fixed string array to item_more_menu rows, writing each string into the row's text
 * view. A position is both the array index and the item id. The array is held by reference, not
 * copied.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrirex.R;

/**
 * The rows of a "more" popup menu: one text per entry; the caller handles clicks by position.
 */
public class MoreAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String[] items;

	public MoreAdapter(Context context, String[] items) {
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row keeps its inflated layout, and only its text is rewritten.
			convertView = inflater.inflate(R.layout.item_more_menu, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_more_menu_text)).setText(getItem(position));
		return convertView;
	}
}
