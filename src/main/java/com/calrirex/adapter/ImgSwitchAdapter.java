package com.calrirex.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImgPath;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The pages of the full-screen picture viewer: one picture (a URL or a local path) each; a tap
 * on a picture sends an empty message, which closes the viewer.
 */
public class ImgSwitchAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<ImgPath> paths;
	private Handler handler;
	private ImageLoader loader;
	private DisplayImageOptions options;

	public ImgSwitchAdapter(Context context, ArrayList<ImgPath> paths, Handler handler) {
		this.context = context;
		this.paths = paths;
		this.handler = handler;
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(0, context);
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		String path = paths.get(position).path;
		if (path != null && path.startsWith("/"))
			path = "file://" + path;
		loader.displayImage(path, img, options);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
			}
		});
		// The pager requires instantiateItem to add its view to the container itself before
		// returning the key.
		container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return img;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the ImageView returned by instantiateItem, so removing it undoes that add.
		container.removeView((View) object);
	}
}
