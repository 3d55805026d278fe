/*
 * Binds a single-choice list of "key#label" strings, showing each label and a tick. A tap on a row
 * stores that row's string as the new value and redraws the list so the tick moves. It then sends
 * an empty message 546 to the owner's Handler, which can read the choice through getValue.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirex.R;

import java.util.ArrayList;

/**
 * Single-choice filter list; each value is "key#label", and the tick marks the row whose key
 * equals the key of defaultValue (a key alone, or a whole "key#label").
 */
public class ScreeningDataListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> values;
	private Handler mhandler;
	private String defaultValue = "";

	public ScreeningDataListAdapter(Context context, ArrayList<String> values,
			Handler handler, String defaultValue) {
		this.context = context;
		this.values = values;
		this.mhandler = handler;
		// Null is turned into "" so that getView can always call split on the value.
		this.defaultValue = defaultValue == null ? "" : defaultValue;
	}

	public String getValue() {
		return defaultValue;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public String getItem(int i) {
		return values.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * One holder field is shared by all rows. getView reassigns it on every call before using it,
	 * so it only ever refers to the row being bound.
	 */
	private ViewHolder holder;

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_header_screeningdata, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view
					.findViewById(R.id.adapter_header_screeningdata_img);
			holder.tvName = (TextView) view
					.findViewById(R.id.adapter_header_screeningdata_name);
			holder.rlRoot = (RelativeLayout) view
					.findViewById(R.id.adapter_header_screeningdata_rlroot);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Each value must contain '#'. For example, "3#Label" splits into ["3", "Label"], while a
		// value without '#' gives a one-element array, and reading index 1 of that array throws.
		final String[] currentValue = getItem(i).split("#");
		holder.tvName.setText(currentValue[1]);
		// Only the keys are compared, so a defaultValue of "3" and one of "3#Label" tick the same
		// row.
		if (currentValue[0].equals(defaultValue.split("#")[0])) {
			holder.img.setVisibility(View.VISIBLE);
		} else {
			holder.img.setVisibility(View.INVISIBLE);
		}

		holder.rlRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores the full "key#label" string for the owner; the tick test compares only
				// its key.
				defaultValue = getItem(i);
				notifyDataSetChanged();
				mhandler.sendEmptyMessage(546);
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView img;
		TextView tvName;
		RelativeLayout rlRoot;
	}
}
