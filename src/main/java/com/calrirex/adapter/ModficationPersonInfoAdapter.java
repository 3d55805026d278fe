/*
 * Builds one row for each label in the person_info string array, pairing label i with values[i]
 * and using i as the row's view type, so no two rows share a reused view. A row of type 0 shows an
 * image decoded from the file path in its value. Types 1 to 3 show the label and the value as
 * text. Tapping any row sends the Handler an empty message whose what is the row position.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.RowBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ModficationPersonInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<RowBean> rows = new ArrayList<RowBean>();
	private String[] strs;
	private Handler handler;
	private DisplayImageOptions options;
	private ImageLoader loader;

	public ModficationPersonInfoAdapter(Context context, Handler handler,
			String[] values) {
		inflater = LayoutInflater.from(context);
		this.strs = context.getResources().getStringArray(R.array.person_info);
		this.handler = handler;
		rows.clear();
		// values must have at least as many entries as the label array, or the loop throws
		// ArrayIndexOutOfBoundsException.
		int count = strs.length;
		for (int i = 0; i < count; i++) {
			// The index passed as the third argument is what getItemViewType later reads back as
			// the row type.
			rows.add(new RowBean(strs[i], values[i], i));
		}
		options = AppApplication.getOptions(7, context);
		loader = AppApplication.getImageLoader();

	}

	@Override
	public int getViewTypeCount() {
		// Type count equals row count, so every index used as a type stays inside the range the
		// list accepts.
		return rows.size();
	}

	@Override
	public int getItemViewType(int position) {
		return rows.get(position).getType();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public RowBean getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Type 0 uses the image layout, and types 1 to 3 share the text layout that has a
			// second text view.
			switch (type) {
			case 0:// img
				convertView = inflater.inflate(R.layout.item_person_info_img, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.text1);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				break;
			case 1:
			case 2:
			case 3:
				convertView = inflater.inflate(R.layout.item_person_info_text, null);
				holder.tv1 = (TextView) convertView.findViewById(R.id.text1);
				holder.tv2 = (TextView) convertView.findViewById(R.id.text2);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RowBean bean = getItem(position);

		holder.tv1.setText(bean.getName());
		if (type == 0) {
			// The value is read as a file path and decoded at full size when the row is bound; a
			// file that cannot be decoded yields null and leaves the image empty.
			holder.img.setImageBitmap(BitmapFactory.decodeFile(bean.getValue()));
		} else {
			holder.tv2.setText(bean.getValue());
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The message's what is the row position, so the Handler tells rows apart by index
				// alone.
				handler.sendEmptyMessage(position);
			}
		});
		return convertView;
	}

	/**
	 * A shared holder that is reassigned on every bind.
	 */
	ViewHolder holder;

	class ViewHolder {
		ImageView img;
		TextView tv1;
		TextView tv2;
	}
}
