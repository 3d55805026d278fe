/*
 * Binds a list of places, each shown as a title above a grid of buttons with four per row and one
 * button per child item. Each bind rebuilds the grid. The child whose id matches the shop id given
 * to the constructor is highlighted, and so is the title above it. Every button click goes to the
 * handler as a message carrying the place position and the child index, and all selection logic
 * lives there.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.bean.Place;
import com.calrirex.util.Utils;

import java.util.ArrayList;

public class ActionSlideExpandableAdapter extends BaseAdapter {

	/**
	 * Id of the selected child. Each child's id is compared with it to pick active or inactive
	 * styling.
	 */
	String id = "";
	ArrayList<Place> data;
	private LayoutInflater inflater;
	/**
	 * Receives every button click, so it has to be non-null by the first click.
	 */
	private Handler mHandler;

	public ActionSlideExpandableAdapter(Context context,
			ArrayList<Place> datas, String shopid, Handler handler) {
		super();
		this.mHandler = handler;
		inflater = LayoutInflater.from(context);
		this.id = shopid;
		this.data = datas;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Place getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_shop_style_item,
					null);
			vh = new ViewHolder();
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.ll_contain = (LinearLayout) convertView
					.findViewById(R.id.ll_contain);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final Place place = getItem(position);
		vh.tv_title.setText(place.getTitle());
		// Reset to the hint color on every bind because a recycled row may still carry the active
		// color from a previous place.
		vh.tv_title.setTextColor(inflater.getContext().getResources()
				.getColor(R.color.shop_hint_color));
		// Recycled rows keep the buttons of their last place, so they are cleared before the grid
		// is rebuilt.
		vh.ll_contain.removeAllViews();
		final int lineNum = place.getChild().size() / 4;

		int addLine = 0;
		final int marginSize = Utils.dpToPx(inflater.getContext()
				.getResources(), 5);
		// The row count is children/4 rounded up. For 10 children lineNum is 2 and addLine is 1,
		// giving 3 rows. For 8 children there are exactly 2 rows, and for none there are no rows.
		if (place.getChild().size() % 4 != 0) {
			addLine = 1;
		}
		for (int i = 0; i < lineNum + addLine; i++) {

			LinearLayout linearLayout = new LinearLayout(inflater.getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			for (int j = 0; j < 4; j++) {
				try {
					final Button buttonItem = new Button(inflater.getContext());
					buttonItem.setGravity(Gravity.CENTER);

					// Cells past the last child become invisible buttons, such as indexes 10 and
					// 11 in the 10-child case. They still take their share of width, so the last
					// row lines up with the rows above.
					if (place.getChild().size() < i * 4 + j + 1) {
						buttonItem.setText("");
						buttonItem.setVisibility(View.INVISIBLE);
					} else {
						final Place.PlaceItem pItem = place.getChild().get(
								i * 4 + j);
						buttonItem.setText(pItem.getTitle());
						if (pItem.getId().equals(id)) {
							buttonItem
									.setBackgroundResource(R.drawable.btn_item_shop_active);
							buttonItem.setTextColor(inflater.getContext()
									.getResources()
									.getColor(R.color.shop_active_font_color));
							vh.tv_title.setTextColor(inflater.getContext()
									.getResources()
									.getColor(R.color.shop_active_font_color));
						} else {
							buttonItem
									.setBackgroundResource(R.drawable.select_shop_item_bg);
							buttonItem
									.setTextColor(inflater
											.getContext()
											.getResources()
											.getColor(R.color.shop_unactive_font_color));
						}
						// 设置文字大小
						buttonItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						buttonItem.setVisibility(View.VISIBLE);
					}
					// The tag holds the flat child index i*4+j, which onClick reads back.
					buttonItem.setTag(i * 4 + j);
					buttonItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Message msg = new Message();
							// arg1 is the place position and arg2 the child index. For example,
							// the third button of the second row of place 4 sends arg1 4 and arg2
							// 6.
							msg.what = 18;
							msg.arg1 = position;
							msg.arg2 = Integer.parseInt(buttonItem.getTag()
									.toString());
							ActionSlideExpandableAdapter.this.mHandler
									.sendMessage(msg);
						}

					});
					// MATCH_PARENT with weight 1.0 in a horizontal row splits the width equally
					// among the four cells.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f);

					lp.setMargins(marginSize, marginSize, marginSize, marginSize);
					buttonItem.setLayoutParams(lp);
					linearLayout.setPadding(marginSize, marginSize, marginSize,
							marginSize);
					linearLayout.addView(buttonItem);
				} catch (Exception e) {
					System.out.println(e.getLocalizedMessage());
					break;
				}
			}
			vh.ll_contain.addView(linearLayout, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		LinearLayout ll_contain;
	}
}
