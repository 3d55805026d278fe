/*
 * Feeds a PinnedSectionListView with diary cards of three kinds, picked by Card.getIsText(): 0 is
 * an image card with a description and a download progress bar, 1 is a text card, and 2 is a date
 * header that the list pins. Cards are appended in display order by addData or addHeader; clear
 * empties both lists. Outside Page.DIARY_EDIT, click() fills like and comment counts and sends
 * Handler Messages with what 1 for lin1 or 0 for lin2 and the position in arg1. In DIARY_EDIT it
 * only hides lin3.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.base.Page;
import com.calrirex.db.Card;
import com.calrirex.view.NumberProgressBar;
import com.calrirex.view.PinnedSectionListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;

public class DiaryDetailsAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * All rows in display order, headers included.
	 */
	private ArrayList<Card> cards = new ArrayList<Card>();
	/**
	 * Header cards are also added to cards; this list is written only by addHeader and clear.
	 */
	private ArrayList<Card> headers = new ArrayList<Card>();
	private LayoutInflater inflater;
	private Context context;
	private Handler handler;
	private ImageLoader loader;
	private DisplayImageOptions options;
	private Page page;

	public DiaryDetailsAdapter(Context context, Handler handler, Page page) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.handler = handler;
		this.page = page;
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(3, context);
	}

	public void addData(Card card) {
		cards.add(card);
	}
	
	public void clear()
	{
		cards.clear();
		headers.clear();
	}
	/**
	 * Does not set the card's type; it renders as a header only if its getIsText() returns 2.
	 */
	public void addHeader(Card card){
		cards.add(card);
		headers.add(card);
	}

	/**
	 * Returns the live list, so changes made through it show after notifyDataSetChanged.
	 */
	public ArrayList<Card> getData() {
		return cards;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows, type 2, stay pinned at the top while scrolling.
		return viewType == 2;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

	@Override
	public Card getItem(int position) {
		return cards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// getIsText() must be 0, 1 or 2 to match getViewTypeCount.
		return getItem(position).getIsText();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		int tag = getItemViewType(position);
		if (convertView == null) {
			vh = new ViewHolder();
			// Each type inflates its own layout and fills only the holder fields that layout has.
			// Type 2 holders have no img2 or lin fields, so click() is never called for headers.
			switch (tag) {
			case 0:
				convertView = inflater.inflate(R.layout.item_diary_details_1,
						null);
				vh.img1 = (ImageView) convertView.findViewById(R.id.riv_item);
				vh.tv1 = (TextView) convertView.findViewById(R.id.tv_item_area);
				vh.bar = (NumberProgressBar) convertView
						.findViewById(R.id.ppb_item_1);
				vh.tv2 = (TextView) convertView.findViewById(R.id.tv_item_name);
				vh.tv3 = (TextView) convertView.findViewById(R.id.tv_item_type);
				vh.img2 = (ImageView) convertView
						.findViewById(R.id.iv_diary_favorite);
				vh.lin1 = (LinearLayout) convertView
						.findViewById(R.id.lin_data_item_favorite);
				vh.lin2 = (LinearLayout) convertView
						.findViewById(R.id.lin_data_item_feedback);
				vh.lin3 = (LinearLayout) convertView
						.findViewById(R.id.lin_data_item_report);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_diary_details_2,
						null);
				vh.tv1 = (TextView) convertView.findViewById(R.id.tv_item_area);
				vh.tv2 = (TextView) convertView.findViewById(R.id.tv_item_name);
				vh.tv3 = (TextView) convertView.findViewById(R.id.tv_item_type);
				vh.img2 = (ImageView) convertView
						.findViewById(R.id.iv_diary_favorite);
				vh.lin1 = (LinearLayout) convertView
						.findViewById(R.id.lin_data_item_favorite);
				vh.lin2 = (LinearLayout) convertView
						.findViewById(R.id.lin_data_item_feedback);
				vh.lin3 = (LinearLayout) convertView
						.findViewById(R.id.lin_data_item_report);
				break;
			case 2:
				convertView = inflater.inflate(
						R.layout.item_fragment_diary_present_date, null);
				// The day text view uses an id from the com.tonicartos.widget resources.
				vh.tv1 = (TextView) convertView
						.findViewById(com.tonicartos.widget.R.id.header);
				vh.tv_header_date = (TextView) convertView
						.findViewById(R.id.fragment_diary_date);
				break;
			}
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Card cd = getItem(position);
		switch (tag) {
		case 0:
			if (cd.getFullurl() != null) {
				StringBuilder path = new StringBuilder();
				if (cd.getFullurl().startsWith("/")) {
					path.append("file://");
				}
				path.append(cd.getFullurl());
				final ViewHolder holder = vh;
				loader.displayImage(path.toString(), vh.img1, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// The bar appears with a maximum of 100 and hides on failure or
								// completion; a cancelled load leaves it as it is.
								holder.bar.setVisibility(View.VISIBLE);
								holder.bar.setMax(100);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								holder.bar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holder.bar.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// Converts bytes to a percent, e.g. 512 of 2048 gives 25. A total
								// of 0 throws ArithmeticException.
								holder.bar.setProgress(current * 100 / total);
							}
						});
			}
			if (!TextUtils.isEmpty(cd.getDescription())) {
				// Visibility is set both ways because the row may be recycled from a card with or
				// without a description.
				vh.tv1.setVisibility(View.VISIBLE);
				vh.tv1.setText(cd.getDescription());
			} else {
				vh.tv1.setVisibility(View.GONE);
			}
			click(vh, position, cd);
			break;
		case 1:
			vh.tv1.setText(cd.getText());
			click(vh, position, cd);
			break;
		case 2:
			// header text holds the day and the date separated by a space
			String[] time = cd.getHeader().split(" ");
			// A header with no space yields a one-element array, and time[1] then throws
			// ArrayIndexOutOfBoundsException.
			vh.tv1.setText(time[0]);
			vh.tv_header_date.setText(time[1]);
			break;
		}
		return convertView;
	}

	/**
	 * Binds the like and comment parts shared by types 0 and 1, using the position captured for
	 * the Messages.
	 */
	private void click(ViewHolder vh, final int location, Card cd) {
		if (page == Page.DIARY_EDIT) {
			vh.lin3.setVisibility(View.GONE);
		} else {
			// Integer.toString is needed because setText(int) would treat the count as a string
			// resource id.
			vh.tv2.setText(Integer.toString(cd.getLike()));
			vh.tv3.setText(Integer.toString(cd.getComment()));
			// An isLike of 0 shows the normal icon; any other value shows the liked icon.
			if (cd.getIsLike() == 0) {
				vh.img2.setBackgroundResource(R.drawable.diary_like_normal);
			} else {
				vh.img2.setBackgroundResource(R.drawable.diary_liked);
			}
			vh.lin1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = location;
					handler.sendMessage(msg);
				}
			});
			vh.lin2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 0;
					msg.arg1 = location;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Holds the fields for all three layouts; each holder fills only those of its own type.
	 */
	class ViewHolder {
		ImageView img1;
		NumberProgressBar bar;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv_header_date;
		ImageView img2;
		LinearLayout lin1;
		LinearLayout lin2;
		LinearLayout lin3;
	}

}
