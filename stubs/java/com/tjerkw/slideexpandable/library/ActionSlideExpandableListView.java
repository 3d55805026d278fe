// Stand-in for the tjerkw slide-expandable list: a row's toggle view shows and hides its expandable view.
package com.tjerkw.slideexpandable.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ActionSlideExpandableListView extends ListView {

	/** Position of the one open row, or -1. */
	private int openPosition = -1;

	public ActionSlideExpandableListView(Context context) {
		super(context);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionSlideExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Shows the adapter's rows, each row's id/expandable view hidden until its
	 * id/expandable_toggle_button view is clicked; opening a row closes the one open before.
	 */
	@Override
	public void setAdapter(final ListAdapter adapter) {
		if (adapter == null) {
			super.setAdapter(null);
			return;
		}
		String pkg = getContext().getPackageName();
		final int toggleId = getResources().getIdentifier("expandable_toggle_button", "id", pkg);
		final int expandableId = getResources().getIdentifier("expandable", "id", pkg);
		openPosition = -1;
		final BaseAdapter wrapper = new BaseAdapter() {

			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public int getViewTypeCount() {
				return adapter.getViewTypeCount();
			}

			@Override
			public int getItemViewType(int position) {
				return adapter.getItemViewType(position);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = adapter.getView(position, convertView, parent);
				View toggle = toggleId == 0 ? null : row.findViewById(toggleId);
				View expandable = expandableId == 0 ? null : row.findViewById(expandableId);
				if (toggle != null && expandable != null) {
					// The row's expandable view is shown or hidden at once here, with no slide.
					// The library animates it open and closed.
					expandable.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
					toggle.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							openPosition = position == openPosition ? -1 : position;
							notifyDataSetChanged();
						}
					});
				}
				return row;
			}
		};
		adapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				wrapper.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				wrapper.notifyDataSetInvalidated();
			}
		});
		super.setAdapter(wrapper);
	}
}
