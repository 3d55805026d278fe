/*
 * Previews picked images full screen in a ViewPager, starting at the "position" extra, and lets
 * the user mark or unmark each one. Each toggle is first offered to the listener held in
 * AddPicNewActivity.listener. Only an accepted toggle changes the item's isSelected flag, the
 * check icon and the local count, which starts from the "defaults" extra. On exit the list from
 * the "data" extra is returned: with RESULT_OK from the send button and with RESULT_CANCELED from
 * back, both carrying the flags as toggled.
 */
package com.calrirex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrirex.R;
import com.calrirex.adapter.MyAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PicPreviewActivity extends AppActivity implements View.OnClickListener {
	private DisplayImageOptions options;
	private ImageLoader loader;

	private ImageView mBack;
	private ImageView mMore;
	private TextView tvIndexAll, tvSend;

	private ViewPager mViewPager;

	/**
	 * Images from the "data" extra; must hold at least one item, since onCreate reads item 0
	 * unconditionally.
	 */
	ArrayList<ImageItem> mChildImages;
	/**
	 * Read once in onCreate from a static field of another Activity, so toggles work only if that
	 * field was set before this screen opened.
	 */
	private MyAdapter.ISelectePicListener pListener;
	private ImageView ivSelected;

	/**
	 * Count shown on the send button; starts from the caller's value and moves by one per accepted
	 * toggle, never recomputed from the list.
	 */
	private int selectedNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_preview);

		pListener = AddPicNewActivity.listener;

		mBack = (ImageView) findViewById(R.id.title_iv_back);
		mMore = (ImageView) findViewById(R.id.title_iv_more);

		mViewPager = (ViewPager) findViewById(R.id.vPager);
		ivSelected = (ImageView) findViewById(R.id.ivSelected);
		tvIndexAll = (TextView) findViewById(R.id.tvIndexAll);
		tvSend = (TextView) findViewById(R.id.tvSend);

		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);

		mChildImages = (ArrayList<ImageItem>) getIntent().getSerializableExtra(
				"data");
		loader = AppApplication.getImageLoader();
		options = AppApplication.getOptions(5, this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Shows a 1-based index, e.g. position 2 of 5 items gives "3/5", and syncs the tag
				// and check icon with the new page.
				tvIndexAll.setText(position + 1 + "/" + mChildImages.size());
				ivSelected.setTag(position);
				if (mChildImages.get(position).isSelected) {
					ivSelected.setImageResource(R.drawable.gou);
				} else {
					ivSelected.setImageResource(R.drawable.gou_off);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		findViewById(R.id.rlSelected).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The whole row forwards taps to the check icon so both share one handler.
						ivSelected.performClick();
					}
				});

		ivSelected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the index of the page shown: set at the start and on every page
				// change.
				if (v.getTag() == null)
					return;
				int index = (Integer) v.getTag();
				ImageItem info = mChildImages.get(index);
				if (pListener != null) {
					// Selected receives the requested new state; a false return leaves the item,
					// count and icon unchanged.
					if (pListener.Selected(info, !info.isSelected)) {
						if (info.isSelected) {
							info.isSelected = !info.isSelected;
							selectedNum--;
							ivSelected.setImageResource(R.drawable.gou_off);
						} else {
							info.isSelected = true;
							selectedNum++;
							ivSelected.setImageResource(R.drawable.gou);
						}
						// A zero count shows the plain done label; otherwise DONE1 is formatted
						// with the count and 9, e.g. 3 selected fills it with 3 and 9.
						if (selectedNum == 0) {
							tvSend.setText(getString(R.string.DONE));
						} else {
							String t = String.format(getString(R.string.DONE1),
									selectedNum, 9);
							tvSend.setText(t);
						}
					}
				} else {
					Toast.makeText(PicPreviewActivity.this,
							"listener not init", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mViewPager.setAdapter(new ImageAdapter());
		// Same 1-based label as onPageSelected, set here because no page change fires when the
		// start page is 0.
		tvIndexAll.setText(getIntent().getIntExtra("position", 0) + 1 + "/"
				+ mChildImages.size());
		ivSelected
				.setImageResource(mChildImages.get(0).isSelected ? R.drawable.gou
						: R.drawable.gou_off);
		// The tag starts at the start position, since setCurrentItem triggers onPageSelected, which
		// sets it, only when the position differs from 0.
		ivSelected.setTag(getIntent().getIntExtra("position", 0));
		mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

		selectedNum = getIntent().getIntExtra("defaults", 0);
		if (selectedNum == 0) {
			tvSend.setText(getString(R.string.DONE));
		} else {
			String t = String.format(getString(R.string.DONE1), selectedNum, 9);
			tvSend.setText(t);
		}
		tvSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent();
				// Returns the list with its current isSelected flags.
				intent.putExtra("data", mChildImages);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * Builds one page per image on demand and removes it when the pager discards it; saveState
	 * returns null and restoreState does nothing, so no adapter state survives recreation.
	 */
	private class ImageAdapter extends PagerAdapter {
		private LayoutInflater inflater;

		ImageAdapter() {
			inflater = LayoutInflater.from(PicPreviewActivity.this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mChildImages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			final View imageLayout = LayoutInflater
					.from(PicPreviewActivity.this).inflate(
							R.layout.pic_preview_item_local, null);
			final ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);
			String path = "";
			ImageItem ii = mChildImages.get(position);
			// Prefers the thumbnail path over the full image path; with both empty the path stays
			// empty and only the scheme is passed to the loader.
			if (!TextUtils.isEmpty(ii.thumbnailPath)) {// Local
				path = ii.thumbnailPath;
			} else if (!TextUtils.isEmpty(ii.imagePath)) {
				path = ii.imagePath;
			}
			loader.displayImage(new StringBuffer().append("file://")
					.append(path).toString(), imageView, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							// Maps each failure type to a short toast message; the spinner is
							// hidden on failure as well as on completion.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "Input/Output error";
								break;
							case DECODING_ERROR:
								message = "Image can't be decoded";
								break;
							case NETWORK_DENIED:
								message = "Downloads are denied";
								break;
							case OUT_OF_MEMORY:
								message = "Out Of Memory error";
								break;
							case UNKNOWN:
								message = "Unknown error";
								break;
							}
							Toast.makeText(PicPreviewActivity.this, message,
									Toast.LENGTH_SHORT).show();
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			view.addView(imageLayout);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by identity with the inflated layout that instantiateItem returns.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_iv_back:
			// The back button and the back key both finish with RESULT_CANCELED, still sending the
			// list so the caller can read the toggled flags.
			intent = new Intent(PicPreviewActivity.this, DiaryEditActivity.class);
			intent.putExtra("data", mChildImages);
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			break;

		default:

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			intent = new Intent(PicPreviewActivity.this, DiaryEditActivity.class);
			intent.putExtra("data", mChildImages);
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
