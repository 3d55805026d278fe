/*
 * Feeds a three-column sticky-header grid of Card items. Each card is either an image, view type
 * 0, loaded from a local file path, or a text, view type 1. Cards are grouped under headers by
 * their header id, and each header shows the day and the date split from the card's header text.
 * reorderItems swaps two cards in the list shared with the superclass and refreshes the grid. The
 * view holders live in fields and are reassigned on every getView and getHeaderView call.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirex.base.AppApplication;
import com.calrirex.db.Card;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.R;
import com.tonicartos.widget.stickygridheaders.BaseGridAdapter;

import java.util.Collections;
import java.util.List;

public class DiaryEditAdapter extends BaseGridAdapter {

	private List<Card> cards;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private RelativeLayout.LayoutParams params;
	private ImageLoader loader;
	private HeaderHolder mHeaderHolder;
	private ItemHolder mItemHolder;
	private boolean isRest=false;
	public DiaryEditAdapter(Context context, List<Card> list) {
		super(context, list);
		this.cards = list;
		inflater = LayoutInflater.from(context);
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(0, context);
		// A single square size is applied to every image and text cell.
		params =new RelativeLayout.LayoutParams(AppApplication.DEFAULT_DIARY_EDIT_ITEM_SIDE, AppApplication.DEFAULT_DIARY_EDIT_ITEM_SIDE);
	}

	@Override
	public int getItemViewType(int position) {
		// getIsText must return 0 or 1, the only types getView handles and the range
		// getViewTypeCount allows.
		return cards.get(position).getIsText();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public void reorderItems(int originalPosition, int newPosition) {
		// A target at or past the end is ignored. The move is a swap, so moving 0 to 2 in [A,B,C]
		// gives [C,B,A], not [B,C,A].
		if(newPosition<getCount()){
			reorder(originalPosition, newPosition);
			notifyDataSetChanged();
		}
	}
    
	public void reorder(int indexFrom ,int indexTo){
		// Collections.swap throws IndexOutOfBoundsException if indexFrom is out of range.
		Collections.swap(cards, indexFrom, indexTo);
	}

	@Override
	public long getHeaderId(int position) {
		// Consecutive cards that return the same header id are drawn under one shared header.
		return getItem(position).getHeaderId();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public Card getItem(int position) {
		return cards.get(position);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView=inflater.inflate(com.calrirex.R.layout.item_edit_header,null);
			mHeaderHolder=new HeaderHolder();
			// R here is the grid library's resource class, so this id is resolved there while the
			// date id comes from com.calrirex.R.
			mHeaderHolder.tv=(TextView) convertView.findViewById(R.id.header);
		    mHeaderHolder.tv_header_date=(TextView) convertView.findViewById(com.calrirex.R.id.tv_header_date);
			convertView.setTag(mHeaderHolder);
		}
		else
		{
			mHeaderHolder=(HeaderHolder) convertView.getTag();
		}
		Card card=getItem(position);
		// header text is "<day> <date>"
		String[] dayInfo=card.getHeader().split(" ");
		// A header text without a space yields a one-element array, and dayInfo[1] then throws
		// ArrayIndexOutOfBoundsException.
		mHeaderHolder.tv.setText(dayInfo[0]);
		mHeaderHolder.tv_header_date.setText(dayInfo[1]);
		return convertView;
	}

	class HeaderHolder{
		TextView tv,tv_header_date;
	}
	class ItemHolder{
		ImageView img;
		TextView tv;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type selects the layout, and a recycled convertView always comes from a row of the
		// same type.
		int tag=getItemViewType(position);
		if (convertView==null) {
			switch (tag) {
			case 0:
				convertView=inflater.inflate(com.calrirex.R.layout.item_edit_img, null);
				mItemHolder=new ItemHolder();
				mItemHolder.img=(ImageView) convertView.findViewById(com.calrirex.R.id.img);
				mItemHolder.img.setLayoutParams(params);
				break;
			case 1:
				convertView=inflater.inflate(com.calrirex.R.layout.item_edit_text, null);
				mItemHolder=new ItemHolder();
				mItemHolder.tv=(TextView) convertView.findViewById(com.calrirex.R.id.tv_name);
				mItemHolder.tv.setLayoutParams(params);
				break;

			default:
				break;
			}
			convertView.setTag(mItemHolder);
		}
		else {
			mItemHolder=(ItemHolder) convertView.getTag();
		}
		Card card=getItem(position);
		switch (tag) {
		case 0:
			loader.displayImage(new StringBuffer().append("file://").append(card.getIconPath()).toString(), mItemHolder.img, options);
			break;
		case 1:
			mItemHolder.tv.setText(card.getText());
			break;

		default:
			break;
		}
		return convertView;
	}
}
