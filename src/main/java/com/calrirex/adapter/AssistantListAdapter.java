/*
 * Lists assistants from a list the caller keeps owning. Each row loads its avatar through the
 * app-wide image loader, with options built once in the constructor, and shows the name. Tapping a
 * row sends the caller's handler a message carrying the row position. clear empties that same
 * shared list and redraws.
 */
package com.calrirex.adapter;

import android.content.Context;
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
import com.calrirex.bean.AssistantBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The decoration assistants: avatar and name; a tap sends a message whose arg1 is the row.
 */
public class AssistantListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's own object: clear() empties it for the caller too, and rows the caller adds
	 * appear only after notifyDataSetChanged.
	 */
	private ArrayList<AssistantBean> data;
	private Handler handler;
	private ImageLoader loader;
	private DisplayImageOptions options;

	/**
	 * data is the caller's list, shown as it changes.
	 */
	public AssistantListAdapter(Context context, ArrayList<AssistantBean> data, Handler handler) {
		inflater = LayoutInflater.from(context);
		this.data = data;
		this.handler = handler;
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(6, context);
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public AssistantBean getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_assistant_list, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.item_assistant_list_avatar);
			holder.tv = (TextView) convertView.findViewById(R.id.item_assistant_list_name);
			convertView.setTag(holder);
		} else {
			// Recycled rows carry the holder set in their tag when first inflated, which skips the
			// findViewById lookups.
			holder = (ViewHolder) convertView.getTag();
		}
		AssistantBean bean = getItem(position);
		loader.displayImage(bean.getAvatar(), holder.img, options);
		holder.tv.setText(bean.getName());
		// A new listener on every bind replaces the one from the row's earlier position, so a
		// recycled row reports the position it shows now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// obtainMessage() leaves what at 0, so the receiver can tell rows apart only by
				// arg1.
				Message msg = handler.obtainMessage();
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView tv;
	}
}
