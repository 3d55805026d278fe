package com.calrirex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrirex.R;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ImageItem> items;
	private DisplayImageOptions options;
	private ISelectePicListener listener;
	private ImageLoader loader;
	private Handler mhandler;

	public MyAdapter(Context context, ArrayList<ImageItem> data,
			Handler handler, ISelectePicListener listen) {
		inflater = LayoutInflater.from(context);
		items = data;
		options = AppApplication.getOptions(6, context);
		listener = listen;
		this.loader = AppApplication.getImageLoader();
		mhandler = handler;

		// These options replace the set assigned from getOptions(6, ...) above, so cells load with
		// set 5.
		this.options = AppApplication.getOptions(5, context);
		this.loader = AppApplication.getImageLoader();
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ImageItem getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_pictures, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) view
					.findViewById(R.id.itemImagePreviewGridViewImageView);
			holder.ib = (ImageView) view
					.findViewById(R.id.itemImagePreviewGridViewImageButton);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final ImageItem item = getItem(i);
		String path = null;
		if (!TextUtils.isEmpty(item.thumbnailPath)) {
			path = item.thumbnailPath;
		} else if (!TextUtils.isEmpty(item.imagePath)) {
			path = item.imagePath;
		}
		// When both paths are empty, no load is started and the ImageView keeps whatever it
		// already shows.
		if (path != null)
			loader.displayImage(
					new StringBuffer().append("file://").append(path)
							.toString(), holder.iv, options);

		if (item.isSelected) {
			holder.ib.setImageResource(R.drawable.icon_checked);
			holder.iv.setColorFilter(Color.parseColor("#77000000"));
		} else {
			holder.ib.setImageResource(R.drawable.icon_noselect);
			holder.iv.setColorFilter(null);
		}
		final ViewHolder holder1 = holder;
		holder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the image tap to the toggle, so both views share one selection path.
				holder1.ib.performClick();
			}
		});
		holder.ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the state the item would take. A false return leaves
				// isSelected, the icon and the tint unchanged.
				if (listener.Selected(item, !item.isSelected)) {
					if (item.isSelected) {
						item.isSelected = item.isSelected ? false : true;
						holder1.ib.setImageResource(R.drawable.icon_noselect);
						holder1.iv.setColorFilter(null);
					} else {
						item.isSelected = true;
						holder1.ib.setImageResource(R.drawable.icon_checked);
						holder1.iv.setColorFilter(Color.parseColor("#77000000"));
					}
				}
			}
		});
		return view;
	}

	class ViewHolder {
		ImageView iv;
		ImageView ib;
	}

	public interface ISelectePicListener {

		/**
		 * Return true to accept the change to willBeChecked, or false to refuse it.
		 */
		public boolean Selected(ImageItem item, boolean willBeChecked);
	}
}
