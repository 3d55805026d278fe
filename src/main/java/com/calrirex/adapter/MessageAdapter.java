/*
 * Collects message beans appended through setData and shows each with its sender's avatar and
 * name, the content, and a relative age. The age is measured against a clock value taken when the
 * adapter was built. Beans with a member use view type 0, which makes two action texts visible.
 * Tapping them sends what 0 or 1 to the Handler with the row position in arg1. Both types inflate
 * the same layout, but keeping them apart stops a row shown with actions from being reused for a
 * row without them.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.MessageBean;
import com.calrirex.util.Utils;
import com.calrirex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Handler handler;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private ArrayList<MessageBean> list = new ArrayList<MessageBean>();
	/**
	 * Seconds since the epoch, captured once, so the ages shown do not advance while this adapter
	 * lives.
	 */
	private long currentTime;

	public MessageAdapter(Context context, Handler handler) {
		inflater = LayoutInflater.from(context);
		this.handler = handler;
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(6, context);
		currentTime = System.currentTimeMillis() / 1000;
	}

	public void setData(ArrayList<MessageBean> list) {
		// Appends rather than replaces, so passing the same page twice shows its messages twice.
		this.list.addAll(list);
		notifyDataSetChanged();
	}

	public ArrayList<MessageBean> getData() {
		// Returns the live list, so changes made through it bypass notifyDataSetChanged until the
		// caller redraws.
		return list;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		MessageBean bean = list.get(position);
		// Type 0 when the bean has a member, otherwise 1.
		return bean.getMember() != null ? 0 : 1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MessageBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_message, null);
			holder = new ViewHolder();
			holder.header = (CircleImageView) convertView.findViewById(R.id.img);
			holder.tv1 = (TextView) convertView.findViewById(R.id.text1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.text2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.text3);
			holder.tv4 = (TextView) convertView.findViewById(R.id.text4);
			holder.tv5 = (TextView) convertView.findViewById(R.id.text5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MessageBean bean = getItem(position);
		// getFuser must be non-null for every bean, because both the avatar and the sender name
		// are read from it.
		loader.displayImage(bean.getFuser().getAvatar(), holder.header, options);
		// Only type 0 rows switch the action texts on. Because views are reused only within the
		// same type, type 1 rows keep the visibility set in the layout.
		if (type == 0) {
			holder.tv4.setVisibility(View.VISIBLE);
			holder.tv5.setVisibility(View.VISIBLE);
		}
		holder.tv1.setText(bean.getContent());
		holder.tv2.setText(bean.getFuser().getShowname());
		// The bean's creation time and the captured clock go to Utils.getDiffer, which supplies
		// the text shown.
		holder.tv3.setText(Utils.getDiffer(bean.getCreateTime(), currentTime));
		holder.tv4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		holder.tv5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class ViewHolder {
		CircleImageView header;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
	}
}
