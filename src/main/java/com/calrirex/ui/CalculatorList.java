/*
 * Hosts a two-page calculator screen: a ViewPager filled by TabCalculatorAdapter, plus two radio
 * buttons kept in step with it in both directions. Tapping a radio button moves the pager, and
 * turning a page runs onPageSelected, which recolors the group and checks the matching button. A
 * delete action asks for confirmation, then clears the stored Good table through the inherited db
 * and closes the screen. Page-view analytics start in onResume and end in onPause, both keyed by
 * the class name.
 */
package com.calrirex.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calrirex.R;
import com.calrirex.adapter.TabCalculatorAdapter;
import com.calrirex.base.AppActivity;
import com.calrirex.bean.Good;
import com.umeng.analytics.MobclickAgent;

/**
 * 计算器
 *
 */
public class CalculatorList extends AppActivity implements OnPageChangeListener, OnClickListener {
	
	private ViewPager mViewPager;
	RadioGroup rgGroup;
	RadioButton rbDiary;
	RadioButton rbMain;
	private TabCalculatorAdapter mAdapter;
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page that onResume started; both calls use the class name, so they
		// pair up.
		MobclickAgent.onPageEnd(this.getClass().getName()); // 统计页面
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculator_list);
		
		findViewById(R.id.tv_back).setVisibility(View.VISIBLE);//设置返回按钮可见
		findViewById(R.id.tv_back).setOnClickListener(this);
		ImageView ivDelete = (ImageView) findViewById(R.id.tv_delete);	
		ivDelete.setVisibility(View.VISIBLE);
		ivDelete.setOnClickListener(this);
		findViewById(R.id.tv_delete).setOnClickListener(this);
		rgGroup = (RadioGroup)findViewById(R.id.main_radio);
		rbDiary = (RadioButton) findViewById(R.id.radio_button0);
		rbMain = (RadioButton) findViewById(R.id.radio_button1);
		rbDiary.setOnClickListener(this);
		rbMain.setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter gets the support fragment manager, so the two pages are fragments managed by
		// this activity.
		mAdapter = new TabCalculatorAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(mAdapter);
		// Without this listener, a swipe would change the page while the radio buttons stayed on
		// the old tab.
		mViewPager.setOnPageChangeListener(this);		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_delete:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Because of setCancelable(false), only the two buttons can close this dialog; the
				// back key and outside taps do not.
				builder.setMessage(this.getString(R.string.diary_delete_all))
						.setCancelable(false)
						.setPositiveButton(this.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										try {
											// A failed clear is only reported as a message, and
											// the screen still closes after it.
											db.clearTable(Good.class);
										} catch (Exception e) {
											showMsg(e.getLocalizedMessage());
										}
										dismiss();
										finish();
									}
								})
						.setNegativeButton(this.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				builder.create().show();

			break;
			
		case R.id.radio_button0:
			// When the page actually changes, the pager calls onPageSelected, and that call sets
			// the background and check state.
			mViewPager.setCurrentItem(0);
			break;

		case R.id.radio_button1:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {	
	}

	@Override
	public void onPageSelected(int position) {
		// Only positions 0 and 1 are handled; for any other position the group keeps its last
		// background and check state.
		switch (position) {
		case 0://第一页
			// Red marks the first page and green the second, so the tab color follows the page
			// even after a swipe.
			rgGroup.setBackgroundResource(R.drawable.bg_btn_group_red);
			rbDiary.setChecked(true);
			rbMain.setChecked(false);
			break;
		case 1://第二页
			rgGroup.setBackgroundResource(R.drawable.bg_btn_group_green);
			rbDiary.setChecked(false);
			rbMain.setChecked(true);			
			break;
		}		
	}
}
