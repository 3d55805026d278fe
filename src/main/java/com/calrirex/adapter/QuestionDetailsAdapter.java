/*
 * Binds the answers to a question into rows. Each row shows an avatar, a name, the content, an
 * optional reply target, a like count, two time texts and up to four attached images, and taps are
 * reported to the owner's Handler. getItemViewType classifies each answer by two facts: whether
 * its uid equals the uid given to the constructor, and whether it has images. getView uses that
 * type to choose the action button's text and colour and to decide whether to fill the image
 * slots. Likes already made are kept by answer id in hasZhan, which the owner extends through
 * addHasZhan. The like views send a message only for ids not yet in that list. Messages use what 0
 * and 2 for the action button, 1 for an image tap and 3 for a like.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Answer;
import com.calrirex.bean.QuestionDetailsImg;
import com.calrirex.util.Utils;
import com.calrirex.view.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class QuestionDetailsAdapter extends BaseAdapter {

	private ArrayList<Answer> list = new ArrayList<Answer>();
	/**
	 * Answer ids the user has already liked. It is read on each bind to pick the like icon and on
	 * each like tap to suppress repeats.
	 */
	private ArrayList<Integer> hasZhan = new ArrayList<Integer>();
	private LayoutInflater inflater;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsImg;
	private Handler handler;
	private int uid;
	/**
	 * There are four view types, counted by TYPE_COUNT. All of them inflate the same layout; the
	 * type only changes how getView fills it.
	 */
	private final int TYPE_ALL = 0;
	private final int TYPE_SHOW = 1;
	private final int TYPE_IMG = 2;
	private final int TYPE_NO = 3;
	private final int TYPE_COUNT = 4;

	public QuestionDetailsAdapter(Context context, Handler hand, int myUid) {
		inflater = LayoutInflater.from(context);
		handler = hand;
		uid = myUid;
		this.loader = AppApplication.getImageLoader();
		this.options = AppApplication.getOptions(6, context);
		this.optionsImg = AppApplication.getOptions(0, context);
	}

	public void addHasZhan(int aid) {
		hasZhan.add(aid);
	}

	public void setData(ArrayList<Answer> answers) {
		// Keeps the caller's list itself, so getData returns that same list and later remove calls
		// change it as well.
		list = answers;
		notifyDataSetChanged();
	}

	public void remove(int index) {
		// An index at or past the end is ignored, and nothing is refreshed.
		if (index < getCount()) {
			list.remove(index);
			notifyDataSetChanged();
		}
	}

	public ArrayList<Answer> getData() {
		return list;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: an own answer with two images gives TYPE_ALL, and an own answer without images
		// gives TYPE_SHOW. Someone else's answer with images gives TYPE_IMG, and anything else
		// gives TYPE_NO. A null image list counts as no images.
		Answer answer = list.get(position);
		return answer.getImages() != null && answer.getImages().size() > 0
				&& answer.getUid() == uid ? TYPE_ALL : answer.getUid() == uid ? TYPE_SHOW
				: answer.getImages() != null && answer.getImages().size() > 0 ? TYPE_IMG
						: TYPE_NO;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Answer getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	private class ViewHolder {
		RoundedImageView img1;
		ImageView img2;
		ImageView img3, img4, img5, img6;
		TextView tv1, tv2, tv3, tvZhan, tv_state_replay;
		Button btnAnswer;
		TextView ivZhan;
		TextView tvTime;
		ImageView[] imgs;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// Computed once per bind, so the action-button listener below sees the type this row was
		// bound with.
		final int tag = getItemViewType(position);
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_question_details, null);
			holder = new ViewHolder();
			holder.img1 = (RoundedImageView) view
					.findViewById(R.id.item_question_details_img1);
			holder.img2 = (ImageView) view
					.findViewById(R.id.item_question_details_img2);
			holder.img3 = (ImageView) view
					.findViewById(R.id.item_question_details_img3);
			holder.img4 = (ImageView) view
					.findViewById(R.id.item_question_details_img4);
			holder.img5 = (ImageView) view
					.findViewById(R.id.item_question_details_img5);
			holder.img6 = (ImageView) view
					.findViewById(R.id.item_question_details_img6);
			holder.tv1 = (TextView) view
					.findViewById(R.id.item_question_details_tv1);
			holder.tv2 = (TextView) view
					.findViewById(R.id.item_question_details_tv2);
			holder.tv3 = (TextView) view
					.findViewById(R.id.item_question_details_tv3);
			holder.tvZhan = (TextView) view
					.findViewById(R.id.item_question_details_zhan);
			holder.tvTime = (TextView) view
					.findViewById(R.id.item_question_details_tvtiem);
			holder.btnAnswer = (Button) view
					.findViewById(R.id.item_question_details_btnhuida);

			holder.tvZhan = (TextView) view
					.findViewById(R.id.item_question_details_zhan);
			holder.ivZhan = (TextView) view
					.findViewById(R.id.item_question_details_zhan_iv);

			holder.tv_state_replay = (TextView) view
					.findViewById(R.id.item_question_details_state_replay);
			holder.imgs = new ImageView[] { holder.img3, holder.img4,
					holder.img5, holder.img6 };
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Answer answer = getItem(position);
		loader.displayImage(answer.getAvatar(), holder.img1, options);

		if (!TextUtils.isEmpty(answer.getShowname())) {
			holder.tv1.setText(answer.getShowname());
		}
		holder.tv2.setText(answer.getContent());
		/**
		 * 当回复内容不为空时 显示 回复 谁受内容显示下列控件
		 */
		if (answer.getReply_showname().equals("")) {
			holder.tv_state_replay.setVisibility(View.GONE);
		} else {
			holder.tv_state_replay.setVisibility(View.VISIBLE);
			holder.tv_state_replay.setText("回复 ：" + answer.getReply_showname());
		}
		holder.tvZhan.setText(answer.getLike_count());
		// The like icon follows hasZhan alone, not any field of the answer.
		if (hasZhan.contains(answer.getAid())) {
			holder.ivZhan.setBackgroundResource(R.drawable.like_active);
		} else {
			holder.ivZhan.setBackgroundResource(R.drawable.like_normal);
		}
		holder.tvTime.setText("发表于"
				+ Utils.ConvertTime(answer.getCreateTime()));

		holder.btnAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Own answers (TYPE_ALL, TYPE_SHOW) send what 0 with the row position in arg1. All
				// other answers send what 2 with the Answer object itself.
				if (tag == TYPE_ALL || tag == TYPE_SHOW) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = position;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = answer;
					handler.sendMessage(msg);
				}
			}
		});

		holder.tvZhan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A like is requested only while the answer's id is absent from hasZhan. Once the
				// owner calls addHasZhan, further taps send nothing.
				if (!hasZhan.contains(answer.getAid())) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = answer;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		});
		holder.ivZhan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasZhan.contains(answer.getAid())) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = answer;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		});
		holder.tvZhan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!hasZhan.contains(answer.getAid())) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = answer;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			}
		});
		// The second argument is the current time in seconds since the epoch.
		holder.tv3.setText(Utils.getDiffer(answer.getCreateTime(),
				System.currentTimeMillis() / 1000));
		switch (tag) {
		case TYPE_ALL:
			holder.btnAnswer.setTextColor(view.getResources()
					.getColor(R.color.blue));
			holder.btnAnswer.setText(R.string.qiuda);
			img(answer, holder, position);
			break;
		case TYPE_SHOW:
			holder.btnAnswer.setTextColor(view.getResources()
					.getColor(R.color.blue));
			holder.btnAnswer.setText(R.string.qiuda);
			break;
		case TYPE_IMG:
			holder.btnAnswer.setTextColor(view.getResources().getColor(
					R.color.white));
			holder.btnAnswer.setText(R.string.huida);
			img(answer, holder, position);
			break;
		// TYPE_NO sets neither the button's text and colour nor the image slots, so they keep what
		// the layout or a previous binding left.
		case TYPE_NO:
			break;
		}
		return view;
	}

	/**
	 * Fills at most four slots from holder.imgs, and after placing the last image it hides the
	 * remaining slots. Example: two images show slots 0 and 1 and hide slots 2 and 3, while six
	 * images show all four slots and hide none. An empty list changes no slot.
	 */
	private void img(Answer answer, ViewHolder holder, int location) {
		ArrayList<QuestionDetailsImg> imgs = answer.getImages();
		int size = imgs.size();
		for (int i = 0; i < size && i < 4; i++) {
			holder.imgs[i].setVisibility(View.VISIBLE);
			// Each slot gets a new listener tied to this row and this slot index.
			holder.imgs[i].setOnClickListener(new MyClickListener(location, i));
			loader.displayImage(imgs.get(i).getFullurl(), holder.imgs[i],
					options);

			if (i == size - 1) {
				for (int j = i + 1; j < 4; j++) {
					holder.imgs[j].setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Reports an image tap as what 1, with the row in arg1 and the image index, 0 to 3, in arg2.
	 */
	class MyClickListener implements View.OnClickListener {

		private int position;
		private int id;

		public MyClickListener(int position, int imgid) {
			this.position = position;
			this.id = imgid;
		}

		@Override
		public void onClick(View view) {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = position;
			msg.arg2 = id;
			handler.sendMessage(msg);
		}
	}
}
