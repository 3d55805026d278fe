/*
 * Shows a list of question images, loading each by URL through the shared ImageLoader with option
 * set 0. addAll replaces the contents with the given list's elements and refreshes the view.
 * getData returns the adapter's own list, not the one passed to addAll.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.QuestionDetailsImg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class QuestionDetailsImgAdapter extends BaseAdapter {

	private ArrayList<QuestionDetailsImg> data = new ArrayList<QuestionDetailsImg>();
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public QuestionDetailsImgAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.loader = AppApplication.getImageLoader();
		this.options = AppApplication.getOptions(0, context);
	}

	public void addAll(ArrayList<QuestionDetailsImg> obj) {
		// Clearing first makes addAll a replacement rather than an append. The argument list is
		// copied element by element, so later changes to it do not reach the adapter.
		data.clear();
		data.addAll(obj);
		notifyDataSetChanged();
	}

	public ArrayList<QuestionDetailsImg> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public QuestionDetailsImg getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_question_details_img, null);
			holder = new ViewHolder();
			holder.img1 = (ImageView) view
					.findViewById(R.id.item_question_details_img1);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		QuestionDetailsImg obj = getItem(position);
		// getFullurl is passed unchanged, so it must already be a URI the loader accepts.
		loader.displayImage(obj.getFullurl(), holder.img1, options);
		holder.img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return view;
	}

	private class ViewHolder {
		ImageView img1;
	}
}
