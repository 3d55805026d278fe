/*
 * Binds Gather records to rows and turns every tap into a Handler message instead of acting on it,
 * leaving the owning screen to decide what happens. Delete sends what 17 and open sends what 18,
 * both with the page id in obj. Open fires from the image, time, name or house-mode view. Preview
 * sends 19 and share sends 20, both with a Bundle holding page_id, page_title and bgImgUrl. Every
 * message carries the row position in arg1. Listeners are rebuilt on each bind, so a reused row
 * always reports its current item.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Gather;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GatherAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Gather> gathers;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private Handler mhandler;
	/**
	 * One holder field is shared by all rows and reassigned on each getView, so it is only
	 * meaningful inside that call.
	 */
	private ViewHolder holder;


	public GatherAdapter(Context context, ArrayList<Gather> gathers,
			Handler mhandler) {
		inflater = LayoutInflater.from(context);
		this.gathers = gathers;
		options = AppApplication.getOptions(6, context);
		loader = AppApplication.getImageLoader();
		this.mhandler = mhandler;
	}

	@Override
	public int getItemViewType(int position) {
		// All rows use one layout, so any reused view can serve any position.
		return 0;
	}
	@Override
	public int getCount() {
		return gathers.size();
	}

	@Override
	public Gather getItem(int i) {
		return gathers.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup p) {


		int type = getItemViewType(position);
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.item_gather, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tvTime = (TextView) convertView.findViewById(R.id.time);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.tvHourName = (TextView) convertView
					.findViewById(R.id.hour_name);
			holder.tvLikeCount = (TextView) convertView
					.findViewById(R.id.like_count);
			holder.llPreView = (LinearLayout) convertView
					.findViewById(R.id.ll_preview);
			holder.llShare = (LinearLayout) convertView
					.findViewById(R.id.ll_share);
			holder.llDelete = (LinearLayout) convertView
					.findViewById(R.id.ll_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// gather and position are final so the click listeners created below capture this row's
		// values, not whatever the row shows after it is reused.
		final Gather gather = getItem(position);
		holder.tvTime.setText(gather.getAdd_time());

		holder.tvName.setText(gather.getPage_title());
		holder.tvHourName.setText(gather.getPage_house_mode());
		holder.tvLikeCount.setText(gather.getLike_count());

		holder.llDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Message ms = new Message();
				ms.what = 17;
				ms.obj = gather.getPage_id();
				ms.arg1 = position;
				mhandler.sendMessage(ms);
			}
		});

		holder.llPreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Message ms = new Message();
				ms.what = 19;
				Bundle b = new Bundle();
				b.putString("page_id", gather.getPage_id());
				b.putString("page_title", gather.getPage_title());
				b.putString("bgImgUrl", gather.getPage_thumb());
				ms.setData(b);
				ms.arg1 = position;
				mhandler.sendMessage(ms);
			}
		});
		// One listener instance is shared by the four views that open the item, so they all send
		// the same what 18 message.
		View.OnClickListener voc = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Message ms = new Message();
				ms.what = 18;
				
				ms.obj = gather.getPage_id();

				ms.arg1 = position;
				mhandler.sendMessage(ms);
			}
		};
		holder.llShare.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message ms = new Message();
				ms.what = 20;
				Bundle b = new Bundle();
				b.putString("page_id", gather.getPage_id());
				b.putString("page_title", gather.getPage_title());
				b.putString("bgImgUrl", gather.getPage_thumb());
				ms.setData(b);
				ms.arg1 = position;
				mhandler.sendMessage(ms);
				
			}
		});
		holder.img.setOnClickListener(voc);
		holder.tvTime.setOnClickListener(voc);
		holder.tvName.setOnClickListener(voc);
		holder.tvHourName.setOnClickListener(voc);
		// The thumbnail URL goes to the shared ImageLoader with option preset 6; the loader fills
		// the image view asynchronously.
		loader.displayImage(gather.getPage_thumb(), holder.img, options);
		return convertView;

	}

	class ViewHolder {

		ImageView img;
		TextView tvTime;
		TextView tvName;
		TextView tvHourName;
		TextView tvLikeCount;
		LinearLayout llPreView;
		LinearLayout llDelete;
		LinearLayout llShare;
	}

}
