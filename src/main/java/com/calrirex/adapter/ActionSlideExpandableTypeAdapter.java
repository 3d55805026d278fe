/*
 * Binds a list of types, each shown as a title above a grid of buttons with four per row and one
 * button per child item. Each bind rebuilds the grid from scratch. The child whose id equals the
 * id passed to the constructor gets the active style, and the title turns the active color with
 * it. Clicks are not handled here: each one is sent to the handler as a message holding the type
 * position and the child index.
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
import com.calrirex.bean.ListType;
import com.calrirex.util.Utils;

import java.util.ArrayList;

public class ActionSlideExpandableTypeAdapter extends BaseAdapter {

	/**
	 * Id of the selected child. It is matched against each child's id on every bind.
	 */
	String id = "";
	ArrayList<ListType> data;
	private LayoutInflater inflater;
	/**
	 * Target of every click message, so it has to be set by the first click.
	 */
	private Handler mHandler;

	public ActionSlideExpandableTypeAdapter(Context context,
			ArrayList<ListType> datas, String shopid, Handler handler) {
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
	public ListType getItem(int position) {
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
		final ListType listType = getItem(position);

		vh.tv_title.setText(listType.getTitle());
		// The title color is restored on every bind because a recycled row may still show the
		// active color of another type.
		vh.tv_title.setTextColor(inflater.getContext().getResources()
				.getColor(R.color.shop_hint_color));
		// A recycled row still holds the previous type's buttons, so they are removed before
		// rebuilding.
		vh.ll_contain.removeAllViews();
		final int lineNum = listType.getChild().size() / 4;
		int addLine = 0;
		final int marginSize = Utils.dpToPx(inflater.getContext()
				.getResources(), 5);
		// The row count rounds children/4 up. With 6 children lineNum is 1 and addLine is 1, so
		// there are 2 rows. With 4 children there is 1 row, and with 0 children there are none.
		if (listType.getChild().size() % 4 != 0) {
			addLine = 1;
		}
		for (int i = 0; i < lineNum + addLine; i++) {

			LinearLayout linearLayout = new LinearLayout(inflater.getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			for (int j = 0; j < 4; j++) {
				try {
					final Button buttonItem = new Button(inflater.getContext());
					buttonItem.setGravity(Gravity.CENTER);

					// In the 6-child case, cells 6 and 7 become invisible placeholders. Because
					// they keep their weighted width, the two visible buttons in that row match
					// the width of those above.
					if (listType.getChild().size() < i * 4 + j + 1) {
						buttonItem.setText("");
						buttonItem.setVisibility(View.INVISIBLE);
					} else {
						final ListType.TypeItem pItem = listType.getChild().get(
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
						buttonItem.setVisibility(View.VISIBLE);
						buttonItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
					}
					// The flat child index i*4+j is kept in the tag and parsed back in onClick.
					buttonItem.setTag(i * 4 + j);
					buttonItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Message msg = new Message();
							// what is 18, arg1 is the type position and arg2 the child index. For
							// example, the first button of the second row of type 2 sends arg1 2
							// and arg2 4.
							msg.what = 18;
							msg.arg1 = position;
							msg.arg2 = Integer.parseInt(buttonItem.getTag()
									.toString());
							ActionSlideExpandableTypeAdapter.this.mHandler
									.sendMessage(msg);
						}

					});
					// Weight 1.0 with MATCH_PARENT width divides each horizontal row into four
					// equal cells.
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
