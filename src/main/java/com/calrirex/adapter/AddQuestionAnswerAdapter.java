/*
 * Backs a list of images attached to a question or answer. Position 0 always shows an add button,
 * and later positions show local files or remote images. In delete mode every image after the
 * first shows a delete icon. Tapping that icon removes the image from the list, tells the handler
 * what was removed, and redraws.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Img;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AddQuestionAnswerAdapter extends BaseAdapter {
	private ArrayList<Img> data = new ArrayList<Img>();
	private LayoutInflater inflater;
	private Handler handler;
	private DisplayImageOptions options;
	private ImageLoader loader;
	private boolean isDel = false;

	public AddQuestionAnswerAdapter(Context context, Handler handler) {
		inflater = LayoutInflater.from(context);
		this.handler = handler;

		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(0, context);
	}

	/**
	 * Appends the image at the end of the list and redraws.
	 */
	public void add(int index, Img object) {
		data.add(object);
		this.notifyDataSetChanged();
	}

	public boolean isDel() {
		return isDel;
	}

	/**
	 * Changing the flag does not redraw anything. Rows pick it up on their next getView, so call
	 * notifyDataSetChanged after setting it.
	 */
	public void setIsDel(boolean isDel) {
		this.isDel = isDel;
	}

	/**
	 * Returns the adapter's own list, and changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public ArrayList<Img> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Img getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder view;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.layout_add_quesition_answer_item, null);
			view = new ViewHolder();
			view.img1 = (ImageView) convertView.findViewById(R.id.img);
			view.img2 = (ImageView) convertView.findViewById(R.id.del);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}

		final Img obj = getItem(position);

		if (isDel && position != 0) {
			view.img2.setVisibility(View.VISIBLE);
		} else {
			view.img2.setVisibility(View.GONE);
		}

		StringBuilder sb = new StringBuilder();
		if (position == 0) {
			sb.append("drawable://").append(R.drawable.btn_add_baoliao);
			view.img1.setScaleType(ScaleType.FIT_XY);
		} else {
			if (obj.getContent().startsWith("/")) {
				sb.append("file://");
			}
			sb.append(obj.getContent());
			view.img1.setScaleType(ScaleType.CENTER_CROP);
		}

		loader.displayImage(sb.toString(), view.img1, options);

		view.img2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is the one bound when the listener was set. After removal,
				// notifyDataSetChanged rebinds the rows so the remaining listeners get their
				// shifted positions.
				if (position >= 1) {
					data.remove(position);
					Message msg = new Message();
					// Images with an empty iid are reported with arg1 1 and their own stored
					// position in arg2. Images that have an iid are reported with arg1 2 and the
					// Img itself in obj.
					if (TextUtils.isEmpty(obj.getIid())) {
						msg.arg1 = 1;
						msg.arg2 = obj.getPosition();
					} else {
						msg.arg1 = 2;
						msg.obj = obj;
					}
					handler.sendMessage(msg);
					AddQuestionAnswerAdapter.this.notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView img1;
		ImageView img2;
	}
}
