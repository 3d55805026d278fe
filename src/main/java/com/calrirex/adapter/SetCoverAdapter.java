/*
 * Shows a grid of cards whose icons are loaded from local file paths, and lets the user tap one to
 * make it the cover. The isCover flag on each Card decides which one is shown as cover. getView
 * marks the flagged card and records it in cover and selected. A tap moves the flag from selected
 * to the tapped card, tells the registered callback, and redraws. getCover returns the card last
 * recorded as cover, which stays null until a flagged row is drawn or a tap happens.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.db.Card;
import com.koushikdutta.urlimageviewhelper.SoftReferenceHashTable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SetCoverAdapter extends BaseAdapter {
	private ArrayList<Card> list;
	private Card cover;
	private Context context;
	private SoftReferenceHashTable<Integer, Bitmap> bitmapReference;
	private ImageLoader loader;
	private DisplayImageOptions options;
	/**
	 * Position of the cover, found in the list at construction and as last seen by getView; the
	 * click handler clears isCover there before setting the new one.
	 */
	private int selected;

	public SetCoverAdapter(Context context, ArrayList<Card> list) {
		super();
		this.context = context;
		this.list = list;
		bitmapReference = new SoftReferenceHashTable<Integer, Bitmap>();
		selected = 0;
		// Starts at the cover card, so a tap clears it even before its row is drawn.
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getIsCover() == 1)
				selected = i;
		options = AppApplication.getOptions(0, context);
		loader = AppApplication.getImageLoader();
	}

	/**
	 * Optional; while it is null a tap still changes the cover, only without notification.
	 */
	private CoverCallback coverCallback = null;

	public void setCoverCallback(CoverCallback listener) {
		coverCallback = listener;
	}

	public interface CoverCallback {
		public void onListen(Card card);
	}

	public Card getCover() {
		return cover;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.item_gridview_cover,
					null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.selected = (ImageView) convertView
					.findViewById(R.id.iv_selected);
			holder.text = (TextView) convertView.findViewById(R.id.tv);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Card card = list.get(position);
		loader.displayImage("file://" + card.getIconPath(), holder.iv, options);
		if (card.getIsCover() == 1) {
			cover = card;
			selected = position;
			holder.selected.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.VISIBLE);
			holder.selected.setImageResource(R.drawable.booklet_tabpage_liked);
			holder.text.setBackgroundResource(R.drawable.cell_selected);
		} else {
			holder.selected.setVisibility(View.INVISIBLE);
			holder.text.setVisibility(View.INVISIBLE);
			holder.selected.setImageResource(-1);
			holder.text.setBackgroundColor(0x00000000);
		}
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The old cover is cleared before the tapped one is set, so tapping the card that
				// is already the cover leaves its flag at 1.
				list.get(selected).setIsCover(0);
				card.setIsCover(1);
				cover = card;
				if (coverCallback != null)
					coverCallback.onListen(card);
				// The redraw runs getView again, which moves selected to the new cover's position.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class Holder {
		private ImageView iv;
		private ImageView selected;
		private TextView text;
	}
}
