// Stand-in for the list-backed sticky-header grid adapter base that stickygridheaders 1.0.1 lacks.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	private final List<?> items;

	/** The list is held, not copied: changes to it show after notifyDataSetChanged. */
	public BaseGridAdapter(Context context, List<?> items) {
		this.items = items;
	}

	public abstract int getColumnCount();

	/** Moves the item at originalPosition to newPosition. */
	public abstract void reorderItems(int originalPosition, int newPosition);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
