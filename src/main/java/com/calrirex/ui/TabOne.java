package com.calrirex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calrirex.R;
import com.calrirex.adapter.DiaryListPagerAdapter;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Page;
import com.calrirex.view.NewViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.LinkedHashMap;

/**
 * Diary list tab: a three-page pager with filter and measurement-booking shortcuts.
 */
public class TabOne extends AppFragment implements ViewPager.OnPageChangeListener,
		View.OnClickListener, MainActivity.IRestartPageListener {
	private DiaryListPagerAdapter mAdapter;

	private NewViewPager mViewPager;
	ImageView ivSelect;
	ImageView ivYue;
	RadioGroup rgGroup;
	RadioButton rbDiary;
	RadioButton rbMain,rbIng;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_tab1, container, false);
		init(v);
		return v;
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName()); 

	}
	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}
	private void init(View v) {
		mViewPager = (NewViewPager) v.findViewById(R.id.viewPage);
		ivSelect = (ImageView) v.findViewById(R.id.iv_select);
		ivYue = (ImageView) v.findViewById(R.id.tv_yue);
		
		rgGroup = (RadioGroup) v.findViewById(R.id.rg_group);
		rbDiary = (RadioButton) v.findViewById(R.id.rb_diary);
		rbMain = (RadioButton) v.findViewById(R.id.rb_main);
		rbIng = (RadioButton) v.findViewById(R.id.rb_ing);
		
		rbDiary.setOnClickListener(this);
		rbMain.setOnClickListener(this);
		rbIng.setOnClickListener(this);

		ivSelect.setVisibility(View.VISIBLE);

		// A limit of 3 keeps all three pages alive, so switching tabs does not rebuild them.
		mViewPager.setOffscreenPageLimit(3);
		mAdapter = new DiaryListPagerAdapter(getChildFragmentManager(),
				getActivity(), Page.DIARY_LIST);

		mViewPager.setAdapter(mAdapter);


		ivSelect.setOnClickListener(this);
		ivYue.setOnClickListener(this);

		// When any of the four main lookup maps is missing in the application, every map is
		// reloaded from preferences. Maps that were never stored come back null.
		if (app.getMapApartment() == null || app.getMapAcreage() == null
				|| app.getMapBudget() == null || app.getMapStyle() == null) {
			app.setMapAcreage(getFromLocal("getAcreage"));
			app.setMapBudget(getFromLocal("getBudget"));
			app.setMapApartment(getFromLocal("getApartment"));
			app.setMapGroup(getFromLocal("getGroup"));
			app.setMapName(getFromLocal("getName"));
			app.setMapType(getFromLocal("getType"));
			app.setMapStyle(getFromLocal("getStyle"));
			app.setMapActor(getFromLocal("getActor"));
			app.setMapJob(getFromLocal("getJob"));
			app.setMapCity(getFromLocal("getCity"));
		}
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Reads a LinkedHashMap stored as Base64 of a Java-serialized object. Returns null when the
	 * key is empty or decoding fails, and logs the key.
	 */
	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, String> getFromLocal(String key) {
		LinkedHashMap<String, String> data = null;
		try {
			String base64 = app.sp.getString(key, "");
			if (!base64.equals("")) {
				byte[] bytes = Base64.decode(base64.getBytes(),
						Base64.DEFAULT);
				ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
				ObjectInputStream ois = new ObjectInputStream(bais);
				data = (LinkedHashMap<String, String>) ois.readObject();
				ois.close();
			}
		} catch (Exception e) {
			System.out.println("getFromLocal error key=" + key);
		}
		return data;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.rb_diary:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rb_main:
			// The middle button rb_main maps to page 2 and rb_ing to page 1. This order must match
			// onPageSelected.
			mViewPager.setCurrentItem(2);
			break;
		case R.id.rb_ing:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.iv_select:

			Intent intent1 = new Intent(getActivity(),
					DiaryScreeningActivity.class);
			startActivity(intent1);
			break;
		case R.id.tv_yue:
			Intent intent = new Intent(getActivity(),
					ApplyMeasureRoomActiActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Page indexes follow the adapter order: 0 diary, 1 in progress, 2 main. Each case checks
		// one button and sets its background.
		switch (arg0) {
		case 0:
			rgGroup.setBackgroundResource(R.drawable.tabfour_topleft_icon);
			rbDiary.setChecked(true);
			rbMain.setChecked(false);
			rbIng.setChecked(false);
			break;
		case 1:
			rgGroup.setBackgroundResource(R.drawable.tabfour_topright_icon);
			rbIng.setChecked(true);
			rbDiary.setChecked(false);
			rbMain.setChecked(false);
			break;
		case 2:
			rgGroup.setBackgroundResource(R.drawable.tabfour_topcenter_icon);
			rbDiary.setChecked(false);
			rbMain.setChecked(true);
			rbIng.setChecked(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onRestartPage() {

	}

}
