/*
 * Shows the user's collections in a ViewPager whose pages come from DiaryListPagerAdapter in its
 * COLLECT mode. A back button returns a result intent toward the main screen.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.calrirex.R;
import com.calrirex.adapter.DiaryListPagerAdapter;
import com.calrirex.base.AppFragmentActivity;
import com.calrirex.base.Page;

/**
 * 我的收藏
 */
public class CollectActivity extends AppFragmentActivity implements
		OnPageChangeListener, OnClickListener {

	private ViewPager mViewPager;
	private DiaryListPagerAdapter mAdapter;
	private ImageView mBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collects);

		init();
	}

	private void init() {

		mBack = (ImageView) findViewById(R.id.tv_back);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);

		// Page.COLLECT is handed to the adapter along with this activity and the support fragment
		// manager, and the adapter builds the pages from these.
		mAdapter = new DiaryListPagerAdapter(getSupportFragmentManager(), this,
				Page.COLLECT);
		mViewPager.setAdapter(mAdapter);
		// All three page callbacks below are empty, so page changes have no side effect in this
		// activity.
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * ViewPager切换事件
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	/**
	 * 按键事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			// The result intent carries Page.TAB4 under the "page" key. Result code 0 is
			// Activity.RESULT_CANCELED, and the intent data is still delivered with it.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("page", Page.TAB4);
			setResult(0, intent);
			finish();
			break;

		case R.id.radio_button0:
			mViewPager.setCurrentItem(0);
			break;

		case R.id.radio_button1:
			mViewPager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}

}
