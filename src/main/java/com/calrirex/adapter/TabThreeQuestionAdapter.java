/*
 * Lists questions with the author's avatar, name, elapsed time, like count, text and reply state,
 * plus a marker icon that depends on the kind of question. Callers append pages of data with
 * addData and empty the list with clear or clearData. getItemViewType sorts each question into one
 * of three kinds, so recycled rows keep the right marker.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Question;
import com.calrirex.util.Utils;
import com.calrirex.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TabThreeQuestionAdapter extends BaseAdapter {
	class ViewHolder {
		RoundedImageView img1;
		ImageView img2;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tvZhan;
		TextView ivZhan;
		LinearLayout lin1;
		LinearLayout lin2;
	}

	private ArrayList<Question> list = new ArrayList<Question>();
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private Context context;
	private Handler handler;

	public TabThreeQuestionAdapter(Context context, Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(6, context);
		this.handler = handler;
	}

	public void addData(ArrayList<Question> data) {
		list.addAll(data);
		this.notifyDataSetChanged();
	}

	/**
	 * Empties the list without notifying the view; the caller must notify, for example through
	 * addData, before the list draws again, or the view still expects the old count.
	 */
	public void clearData() {
		list.clear();
	}

	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// An aid above 0 wins over an image, e.g. aid 3 with hasImage 1 gives kind 0, and aid 0
		// with hasImage 1 gives kind 1.
		Question question = getItem(position);
		if (question.getAid() > 0) {
			return 0;
		} else if (question.getHasImage() > 0) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Question getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int tag = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			// All three kinds inflate the same layout; they differ only in the img2 background set
			// further down.
			convertView = inflater.inflate(R.layout.listitem_question, null);
			holder = new ViewHolder();
			holder.img1 = (RoundedImageView) convertView
					.findViewById(R.id.img1);
			holder.img2 = (ImageView) convertView.findViewById(R.id.img2);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			holder.tv3 = (TextView) convertView.findViewById(R.id.tv3);
			holder.tv4 = (TextView) convertView.findViewById(R.id.tv4);
			holder.lin1 = (LinearLayout) convertView.findViewById(R.id.lin1);
			holder.lin2 = (LinearLayout) convertView.findViewById(R.id.lin2);
			holder.tvZhan = (TextView) convertView.findViewById(R.id.zhan);
			holder.ivZhan = (TextView) convertView.findViewById(R.id.iconZhan);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Question q = getItem(position);
		loader.displayImage(q.getAvatar(), holder.img1, options);
		holder.tv1.setText(q.getShowname());
		// The creation time is compared with the current time in seconds, so getCreateTime must be
		// in seconds.
		holder.tv2.setText(Utils.getDiffer(q.getCreateTime(),
				System.currentTimeMillis() / 1000));

		holder.tvZhan.setText(q.getLike_count());

		// The like count is a string that is shown as is and then parsed to pick the icon: "0"
		// gives the normal icon and "5" the selected one.
		if (Integer.parseInt(q.getLike_count()) > 0) {
			holder.ivZhan.setBackgroundResource(R.drawable.topic_enjoy_selected);
		} else {
			holder.ivZhan
					.setBackgroundResource(R.drawable.topic_enjoy_normal_c);
		}
		holder.tv3.setText(q.getContent());
		// Any reply switches both the label and its colour, e.g. rnum 1 gives reply_2 in
		// peachpuff1, and rnum 0 gives reply_1 in gray.
		holder.tv4.setText(q.getRnum() > 0 ? context
				.getString(R.string.reply_2) : context
				.getString(R.string.reply_1));
		holder.tv4.setTextColor(q.getRnum() > 0 ? context.getResources()
				.getColor(R.color.peachpuff1) : context.getResources()
				.getColor(R.color.gray));
		switch (tag) {
		case 0:
			holder.img2.setBackgroundResource(R.drawable.question_item_anwser);
			break;
		case 1:
			holder.img2.setBackgroundResource(R.drawable.question_item_photo);
			break;
		// Kind 2 sets no background; list views recycle rows per view type, so a view reused here
		// was last a kind-2 row and carries no marker from kinds 0 or 1.
		case 2:
			break;
		}
		return convertView;
	}
}
