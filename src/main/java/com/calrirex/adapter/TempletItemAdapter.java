/*
 * Shows a list of templates, each row holding a name and an image fetched by the application's
 * shared image loader. Inflated rows are reused through a view holder kept in each row's tag.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.Templete;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class TempletItemAdapter extends BaseAdapter {

	class ViewHolder {
		ImageView img;
		TextView tvName;
		LinearLayout llRoot;
	}

	private LayoutInflater inflater;
	private ArrayList<Templete> templetes;
	/**
	 * Shared by every getView call; each call reassigns it before use, so it holds no row state
	 * between calls.
	 */
	private ViewHolder holder;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public TempletItemAdapter(Context context, ArrayList<Templete> templetes) {
		inflater = LayoutInflater.from(context);
		this.templetes = templetes;
		options = AppApplication.getOptions(5, context);
		loader = AppApplication.getImageLoader();
	}

	@Override
	public int getItemViewType(int position) {
		// A single view type for all rows, which matches the default count of one, so any recycled
		// view can show any template.
		return 0;
	}

	@Override
	public int getCount() {
		return templetes.size();
	}

	@Override
	public Templete getItem(int i) {
		return templetes.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = inflater.inflate(R.layout.item_templete, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.llRoot = (LinearLayout) view.findViewById(R.id.ll_root);
			holder.tvName = (TextView) view.findViewById(R.id.tv_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Templete g = getItem(i);
		holder.tvName.setText(g.getTempleteTxt());
		// Displaying into a reused ImageView binds it to this template's URL, so the loader
		// replaces the picture or pending request of the row it showed before.
		loader.displayImage(g.getTempleteImg(), holder.img, options);
		return view;
	}
}
