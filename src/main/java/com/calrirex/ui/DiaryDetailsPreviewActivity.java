/*
 * Full-screen pager over the cards passed in extra "obj", opened at the index given by extra
 * "position" (default 0). Tapping the pager or pressing back finishes with RESULT_OK and puts the
 * page currently shown into "position", so the caller can sync to it.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.calrirex.R;
import com.calrirex.adapter.DiaryDetailsPreviewAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.db.Card;

import java.util.ArrayList;

public class DiaryDetailsPreviewActivity extends AppActivity implements View.OnClickListener{

	private ViewPager mViewPager;
	private DiaryDetailsPreviewAdapter mAdapter;
	private ArrayList<Card> cards = new ArrayList<Card>();
	private int currentPosition;
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_details_preview);
		mViewPager = (ViewPager)findViewById(R.id.activity_diary_details_preview_viewpager);
		mViewPager.setOnClickListener(this);
		intent = getIntent();
		currentPosition = intent.getIntExtra("position", 0);
		cards =(ArrayList<Card>)intent.getSerializableExtra("obj");
		mAdapter = new DiaryDetailsPreviewAdapter(
				getSupportFragmentManager(),
				cards);
		mViewPager.setAdapter(mAdapter);
		// Passing true makes the pager scroll smoothly to the starting page instead of jumping
		// there.
		mViewPager.setCurrentItem(currentPosition, true);
	}
	
	@Override
	public void onClick(View v) {
		this.intent = new Intent(this , DiaryDetailsActivity.class);
		intent.putExtra("position", mViewPager.getCurrentItem());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Back is intercepted so that leaving also returns the current page; other keys fall through
	 * to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.intent = new Intent(this , DiaryDetailsActivity.class);
			intent.putExtra("position", mViewPager.getCurrentItem());
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
