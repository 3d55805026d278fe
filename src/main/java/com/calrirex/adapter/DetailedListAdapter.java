/*
 * Shows a diary's list items in two sticky sections. setData sorts the caller's list in place with
 * typeOf as the key. getHeaderId returns that same key, and the sticky list starts a header
 * wherever the id changes between neighbours, so the sort keeps each section in one block. Row and
 * delete taps go to the caller's handler through send. Whether delete shows is fixed once, in the
 * constructor.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.bean.Detail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * A diary's shopping list under the headers soft (type "1") and hard decoration. A row tap sends
 * what 18 (edit, or view when read-only) and the delete button, shown only for "actionWrite",
 * what 17; arg1 is the index in the list.
 */
public class DetailedListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private LayoutInflater inflater;
	private Handler handler;
	private ArrayList<Detail> data;
	/**
	 * A null mode also gives false, since "actionWrite".equals(null) is false.
	 */
	private boolean editable;

	public DetailedListAdapter(Context context, Handler handler, ArrayList<Detail> data, String mode) {
		inflater = LayoutInflater.from(context);
		this.handler = handler;
		this.editable = "actionWrite".equals(mode);
		setData(data);
	}

	/**
	 * Groups the caller's list by type in place (stable), so the indexes sent back still index it.
	 */
	public void setData(ArrayList<Detail> data) {
		this.data = data;
		// Example: type_ids "2", "1", null, "1" give keys 2, 1, 2, 1, so the order becomes the
		// second, fourth, first and third items.
		Collections.sort(data, new Comparator<Detail>() {
			@Override
			public int compare(Detail lhs, Detail rhs) {
				// Keys are only 1 or 2, so the difference is -1, 0 or 1 and the cast cannot lose
				// anything.
				return (int) (typeOf(lhs) - typeOf(rhs));
			}
		});
		notifyDataSetChanged();
	}

	private static long typeOf(Detail detail) {
		// Any value other than "1", including null or an empty type_id, counts as 2.
		return "1".equals(detail.getType_id()) ? 1 : 2;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Detail getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_detailed_list, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_detailed_list_title);
			holder.price = (TextView) convertView.findViewById(R.id.item_detailed_list_price);
			holder.brand = (TextView) convertView.findViewById(R.id.item_detailed_list_brand);
			holder.remark = (TextView) convertView.findViewById(R.id.item_detailed_list_remark);
			holder.delete = (ImageView) convertView.findViewById(R.id.item_detailed_list_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Detail detail = getItem(position);
		holder.title.setText(detail.getTitle());
		// Example: price "12.5" with an empty num shows "¥12.5 × 1"; with num "3" it shows "¥12.5
		// × 3".
		holder.price.setText("¥" + detail.getPrice() + " × " + (TextUtils.isEmpty(detail.getNum()) ? "1" : detail.getNum()));
		holder.brand.setText(join(detail.getBrand(), detail.getSpec()));
		holder.remark.setText(detail.getRemark());
		// A row with no remark collapses that line instead of keeping a blank gap.
		holder.remark.setVisibility(TextUtils.isEmpty(detail.getRemark()) ? View.GONE : View.VISIBLE);
		holder.delete.setVisibility(editable ? View.VISIBLE : View.GONE);
		// Both listeners are rebound on every call, so a recycled row sends its current position,
		// not the one it was inflated for.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(17, position);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(18, position);
			}
		});
		return convertView;
	}

	private static String join(String a, String b) {
		// Example: "A" and "B" give "A B"; "A" with an empty spec gives "A"; an empty brand with a
		// null spec gives "".
		if (TextUtils.isEmpty(a))
			return b == null ? "" : b;
		return TextUtils.isEmpty(b) ? a : a + " " + b;
	}

	private void send(int what, int position) {
		// obtainMessage(what) sets the code, and arg1 indexes the caller's list in its sorted
		// order.
		Message msg = handler.obtainMessage(what);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_detailed_list_header, parent, false);
		}
		((TextView) convertView).setText(getHeaderId(position) == 1 ? R.string.list_type_soft : R.string.list_type_hard);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Matches the sort key in setData; the two must stay equal or a section would split into
		// several headers.
		return typeOf(getItem(position));
	}

	class ViewHolder {
		TextView title;
		TextView price;
		TextView brand;
		TextView remark;
		ImageView delete;
	}
}
