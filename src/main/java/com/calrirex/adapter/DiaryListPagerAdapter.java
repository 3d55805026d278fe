/*
 * Builds a pager's tabs for one Page mode. Titles come from a string array chosen by the mode, and
 * getItem maps each tab index to a Page value. FIND_BUILDING_MATERIALS gets a
 * FindBuildingMaterialsFragment. Every other value gets a new DiaryListFragment that carries the
 * Page under "page" and is stored by index in a map.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrirex.R;
import com.calrirex.base.AppFragment;
import com.calrirex.base.Page;
import com.calrirex.ui.DiaryListFragment;
import com.calrirex.ui.FindBuildingMaterialsFragment;

import java.util.HashMap;

public class DiaryListPagerAdapter extends FragmentPagerAdapter {

	private String [] titles;
	private Page mPage;
	private HashMap<Integer, DiaryListFragment> fragments=new HashMap<Integer, DiaryListFragment>(); 
	/**
	 * Kept between getItem calls. An index with no case reuses the previous value; in COLLECT
	 * mode, index 1 gets whatever an earlier call for index 0 set.
	 */
	private Page currentPage;
	private Context context;
	public DiaryListPagerAdapter(FragmentManager fm,Context context,Page page) {
		super(fm);
		this.mPage=page;
		this.context=context;
		// Only DIARY_LIST and COLLECT set titles, which getCount and getPageTitle both read.
		switch (mPage) {
		case DIARY_LIST:
			titles=context.getResources().getStringArray(R.array.follow);
			break;
		case COLLECT:
			titles = context.getResources().getStringArray(R.array.tab_follow);
			break;

		default:
			break;
		}
	}

	@Override
	public Fragment getItem(int index) {
		switch (mPage) {
		case DIARY_LIST:
			switch (index) {
			case 0:
				currentPage=Page.DIARY_LIST;
				break;
			case 1:
				currentPage=Page.WORKING;
				break;
			case 2:
				currentPage=Page.WORKED;
				break;
			case 3:
				currentPage=Page.SPECIAL_TOPIC;
				break;
			case 4:
				currentPage=Page.FIND_BUILDING_MATERIALS;
				break;
			default:
				break;
			}
			break;
		case COLLECT:
			switch (index) {
			case 0:
				currentPage=Page.ATTENTION;
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
		AppFragment fragment;
		if (currentPage == Page.FIND_BUILDING_MATERIALS)
			fragment=new FindBuildingMaterialsFragment();
		else {
			DiaryListFragment diaryFragment=new DiaryListFragment();
			fragment=diaryFragment;
			Bundle bundle=new Bundle();
			bundle.putSerializable("page",currentPage);
			diaryFragment.setArguments(bundle);
			// Holds the most recent list fragment for each index; the building-materials fragment
			// is not stored.
			fragments.put(index, diaryFragment);
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		// The tab count equals the number of titles; in DIARY_LIST mode getItem maps indices 0 to
		// 4.
		return titles.length;
	}
}
