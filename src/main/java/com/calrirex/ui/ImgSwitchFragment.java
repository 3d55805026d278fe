/*
 * Shows a full-screen, swipeable image gallery in a dialog, starting at a chosen index. The
 * arguments must carry the serializable image list under "obj" and the start index under
 * "position". The adapter gets mHandler, and any message it sends closes the dialog. Page start
 * and end are reported to the analytics agent on resume and pause.
 */
package com.calrirex.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;

import com.calrirex.R;
import com.calrirex.adapter.ImgSwitchAdapter;
import com.calrirex.base.AppApplication;
import com.calrirex.bean.ImgPath;
import com.calrirex.view.viewpage.HackyViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ImgSwitchFragment extends DialogFragment {

	private HackyViewPager viewPager;
	private ImgSwitchAdapter mAdapter;

	private ArrayList<ImgPath> paths = new ArrayList<ImgPath>();

	private int currentPosition;

	Dialog mDialog;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mDialog = super.onCreateDialog(savedInstanceState);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCanceledOnTouchOutside(true);
		View v = View.inflate(getActivity(), R.layout.activity_img_show_layout, null);
		viewPager = (HackyViewPager) v.findViewById(R.id.pager);

		// This is an unchecked cast. Arguments must be set before the dialog is created, because
		// getArguments returns null otherwise and this line throws.
		paths = (ArrayList<ImgPath>) getArguments().getSerializable("obj");
		currentPosition = getArguments().getInt("position");
		mAdapter = new ImgSwitchAdapter(getActivity(), paths, mHandler);
		viewPager.setAdapter(mAdapter);
		viewPager.setCurrentItem(currentPosition);
		mDialog.setContentView(v);
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		return mDialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		// Runs after super.onStart, when the dialog window exists, and stretches it to the
		// application's default screen size.
		window.setLayout(AppApplication.DEFAULT_SCREEN_WIDTH, AppApplication.DEFAULT_SCREEN_HEIGHT);
		ColorDrawable drawable = new ColorDrawable();
		// A ColorDrawable made with no color is transparent, and an alpha of 10 out of 255 keeps
		// the background almost see-through.
		drawable.setAlpha(10);
		window.setBackgroundDrawable(drawable);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message closes the dialog, whatever its what value.
			if (mDialog != null)
				mDialog.dismiss();
			super.handleMessage(msg);
		}
	};
}
