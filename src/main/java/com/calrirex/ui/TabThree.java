/*
 * Hosts a two-page ViewPager whose pages are switched either by swiping or by two radio buttons,
 * and it keeps the radio group's background and checked states in step with the current page.
 * Users with no token are sent to login when they reach the second page or tap add. The add and
 * login screens are started with request code 200. Their results reach this fragment and are
 * passed on to the nested page fragments. Analytics page start and end calls are paired in
 * onResume and onPause under the same class name.
 */
package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calrirex.R;
import com.calrirex.adapter.TabThreeAdapter;
import com.calrirex.base.Action;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Page;
import com.umeng.analytics.MobclickAgent;

public class TabThree extends AppFragment implements View.OnClickListener,MainActivity.IRestartPageListener{
	
	RadioGroup rgGroup;
	RadioButton rbDiary;
	RadioButton rbMain;
	ImageView ivAdd,ivSearch;
	private ViewPager mViewPager;
	private TabThreeAdapter mAdapter;
	private Intent intent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_three, container,false);
		init(v);
		return v;
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TabThree.this.getClass().getName());
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TabThree.this.getClass().getName());
	}
	
	private void init(View v){
		rgGroup = (RadioGroup) v.findViewById(R.id.rgGroup);
		rbDiary = (RadioButton) v.findViewById(R.id.rbDiary);
		rbMain = (RadioButton) v.findViewById(R.id.rbMain);
		rbDiary.setOnClickListener(this);
		rbMain.setOnClickListener(this);
		ivAdd = (ImageView) v.findViewById(R.id.ivAdd);
		ivSearch = (ImageView) v.findViewById(R.id.ivSearch);
		ivAdd.setOnClickListener(this);
		ivSearch.setOnClickListener(this);
		mViewPager = (ViewPager) v.findViewById(R.id.vpThree);
		// The child fragment manager makes the pages nested fragments, and onActivityResult below
		// walks that same manager's fragment list.
		mAdapter = new TabThreeAdapter(getChildFragmentManager(),getActivity());
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// the second page needs a logged-in user
				if(position == 1 && TextUtils.isEmpty(getToken())){
					// position is the page at the left edge, so this fires once page 1 is on
					// screen, including after a tap on rbMain; jumping back to 0 keeps a
					// logged-out user on the first page.
					toLogin();
					mViewPager.setCurrentItem(0);
				}
			}
			@Override
			public void onPageSelected(int position) {
				mViewPager.setCurrentItem(position);
				// Only positions 0 and 1 exist; each swaps the segmented background drawable and
				// sets both buttons explicitly, because they are wired by click listeners rather
				// than relying on the group alone.
				switch (position) {
				case 0:
					rgGroup.setBackgroundResource(R.drawable.diary_tab_left);
					rbDiary.setChecked(true);
					rbMain.setChecked(false);
					break;
				case 1:
					rgGroup.setBackgroundResource(R.drawable.diary_tab_right);
					rbDiary.setChecked(false);
					rbMain.setChecked(true);
					break;
				}
			}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbDiary:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rbMain:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.ivAdd:
			// A null or empty token counts as logged out.
			if(TextUtils.isEmpty(getToken())){
				toLogin();
			}else{
				intent = new Intent(getActivity(), AddQuestionActivity.class);
				// MainActivity and TAB3 tell the next screen where to return, and request code 200
				// matches the one toLogin uses.
				intent.putExtra("clazz", MainActivity.class);
				intent.putExtra("page", Page.TAB3);
				intent.putExtra("action", Action.QUESTION_ADD);
				startActivityForResult(intent, 200);
			}
			break;
		case R.id.ivSearch:
			intent = new Intent(getActivity(), SearchQuestionActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Reuses the shared intent field and request code 200, so a login result arrives through the
	 * same onActivityResult path as an add result.
	 */
	private void toLogin(){
		intent = new Intent(getActivity(), LoginActivity.class);
		intent.putExtra("clazz", MainActivity.class);
		intent.putExtra("page", Page.TAB3);
		startActivityForResult(intent, 200);
	}
	
	/**
	 * Hands results on to the question lists, which start their rows' details through this fragment;
	 * a 300 is left to MainActivity, which restarts the pages (a second reload would double the rows).
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != 300)
			for (Fragment f : getChildFragmentManager().getFragments())
				if (f != null)
					f.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRestartPage() {
		// Called by MainActivity through IRestartPageListener; the adapter refreshes its pages.
		mAdapter.updateItemPage();
	}
}
