/*
 * Single-choice list of music entries in which the selection is held as a code string in
 * selected_code, with "0" meaning nothing is selected. Binding highlights the row whose code
 * matches the selection, and while nothing is selected it adopts the first checked item it binds.
 * A tap always reports the item's code to the Handler as what 17. It also moves the selection to
 * that item and redraws, unless the item is itself flagged as checked. getSelectIndex returns the
 * code, not a position.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.bean.Music;

import java.util.ArrayList;

public class MusicListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Music> musics;
	private Handler mhandler;
	private ViewHolder holder;
	private String selected_code = "0";

	public MusicListAdapter(Context ctx, ArrayList<Music> datas,
			Handler mhandler, String code) {
		this.context = ctx;
		this.musics = datas;
		this.mhandler = mhandler;
		// A blank code becomes "0": "  " gives "0", while "12" stays "12".
		this.selected_code = code.trim().equals("") ? "0" : code;
	}

	public String getSelectIndex() {
		return this.selected_code;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return musics.size();
	}

	@Override
	public Music getItem(int i) {
		return musics.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup p) {

		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_music, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tvName = (TextView) convertView.findViewById(R.id.name);
			holder.rlRoot = (RelativeLayout) convertView.findViewById(R.id.rl_root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Music music = getItem(position);
		holder.tvName.setText(music.getTitle());
		// A checked item becomes the selected code while it is being bound, but only while nothing
		// is selected, so a tapped item keeps the selection through the redraw.
		if (music.isCheck() && this.selected_code.equals("0")) {
			holder.rlRoot
					.setBackgroundColor(context
							.getResources().getColor(R.color.music_checked));
			holder.img.setVisibility(View.VISIBLE);
			this.selected_code = music.getCode();
		} else {
			// Colour 0 is transparent, which clears a highlight left on a reused row.
			holder.rlRoot
					.setBackgroundColor(0);
			holder.img.setVisibility(View.INVISIBLE);
		}
		// This runs after the reset above, so the selected row is highlighted even when its item
		// is not flagged as checked. Example: with selection "5", a row whose code is 5 and
		// isCheck is false is first cleared, then highlighted here.
		if (music.getCode().equals(this.selected_code)) {
			holder.rlRoot.setBackgroundColor(context
					.getResources().getColor(R.color.music_checked));
			holder.img.setVisibility(View.VISIBLE);
		}
		holder.rlRoot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Message ms = new Message();
				ms.what = 17;
				ms.obj = music.getCode();
				mhandler.sendMessage(ms);

				// Tapping an item flagged as checked still notifies the Handler but leaves
				// selected_code unchanged.
				if (!music.isCheck()) {
					MusicListAdapter.this.selected_code = music.getCode();
					MusicListAdapter.this.notifyDataSetChanged();
				}
			}
		});
		return convertView;

	}

	class ViewHolder {

		ImageView img;
		TextView tvName;
		RelativeLayout rlRoot;
	}

}
