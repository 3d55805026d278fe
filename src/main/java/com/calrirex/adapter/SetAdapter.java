/*
 * Builds the rows of a settings list from a string array of titles, a fixed array of three icons
 * and one value per row. Row 1 carries the size of the cache folder, and row 2 shows the app
 * version. The constructor pairs titles, icons and values by index into Set records, and getView
 * draws them. initCacheSize lets a caller show the cache value as zero.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.util.FileUtils;
import com.calrirex.util.Utils;

import java.io.File;
import java.util.ArrayList;

public class SetAdapter extends BaseAdapter {

	class ViewHolder {
		ImageView img;
		TextView tv1;
		TextView tv2;
	}

	/**
	 * One row: an icon resource, a title, its value text, and an id equal to its index, which
	 * getItemViewType also uses as the row's view type.
	 */
	class Set {
		int resid;
		String title;
		String content;
		int id;

		Set(int resid, String title, String content, int id) {
			this.resid = resid;
			this.title = title;
			this.content = content;
			this.id = id;
		}
	}

	private LayoutInflater inflater;
	private long cacheSize;
	private String[] names;
	/**
	 * Indexed like the titles and icons; only index 1 is filled from data, and the other two stay
	 * empty.
	 */
	private String[] values = new String[3];
	private int[] icons = { R.drawable.p15, R.drawable.delete, R.drawable.p1 };
	private ArrayList<Set> sets = new ArrayList<SetAdapter.Set>();
	String version;

	public SetAdapter(Context c) {
		inflater = LayoutInflater.from(c);
		version = Utils.GetVersion(c);
		names = c.getResources().getStringArray(R.array.set);
		File file = new File(AppApplication.DEFAULT_CACHE);
		// If measuring the folder throws, cacheSize keeps its default of 0, so the row reads "0M".
		try {
			cacheSize = FileUtils.getFolderSize(file);
		} catch (Exception e) {
			e.printStackTrace();
		}
		values[0] = "";
		values[1] = Long.toString(cacheSize);
		values[2] = "";
		// Icons and values are read at the same index as each title, so every index in the title
		// array must also exist in these three-element arrays.
		for (int i = 0; i < names.length; i++) {
			Set set = new Set(icons[i], names[i], values[i], i);
			sets.add(set);
		}
	}

	public void initCacheSize() {
		// Changes the row's model value in place; notifyDataSetChanged makes the list redraw, so
		// getView shows "0M".
		getItem(1).content = "0";
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return names.length;
	}

	@Override
	public int getItemViewType(int position) {
		return sets.get(position).id;
	}

	@Override
	public int getCount() {
		return sets.size();
	}

	@Override
	public Set getItem(int position) {
		return sets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int tag = getItemViewType(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_set_two, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
			holder.tv2 = (TextView) convertView.findViewById(R.id.tv2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Set s = getItem(position);
		holder.img.setBackgroundResource(s.resid);
		holder.tv1.setText(s.title);
		switch (tag) {
		// Row 0 leaves tv2 as inflated; since each row has its own view type, a recycled view
		// reaching this case was also row 0.
		case 0:
			break;
		case 1:
			holder.tv2.setText(s.content + "M");
			break;
		case 2:
			holder.tv2.setText("V" + version);
			break;
		}
		return convertView;
	}

}
