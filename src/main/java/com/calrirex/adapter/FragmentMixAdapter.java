/*
 * Pager adapter whose tabs depend on the Page it is built for. For MINE, the tab titles come from
 * a string array, and position 0 maps to MINE_DIARY and position 1 to COLLECT. Each of these is a
 * DiaryMineAttentionFragment that gets its page under the key "page" in its arguments. currentPage
 * is a field carried between getItem calls, so a position other than 0 or 1 reuses the page set by
 * the previous call.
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
import com.calrirex.ui.DiaryMineAttentionFragment;
import com.calrirex.ui.FindBuildingMaterialsFragment;

import java.util.HashMap;

public class FragmentMixAdapter extends FragmentPagerAdapter {
	private Page currentPage;
	private Page mPage;
	private String[] titles;
	private Context context;
	/**
	 * Keeps each DiaryMineAttentionFragment created, keyed by tab position; a later getItem for
	 * the same position replaces the entry.
	 */
	private HashMap<Integer, DiaryMineAttentionFragment> fragments = new HashMap<Integer, DiaryMineAttentionFragment>();

	public FragmentMixAdapter(FragmentManager fm, Context context, Page page) {
		super(fm);
		this.mPage = page;
		this.context = context;
		switch (mPage) {
		case MINE:
			titles = context.getResources().getStringArray(R.array.tab_mine);
			break;
		default:
			break;
		}
	}

	@Override
	public Fragment getItem(int position) {
		AppFragment fragment;
		switch (mPage) {
		case MINE:
			switch (position) {
			case 0:
				currentPage = Page.MINE_DIARY;
				break;
			case 1:
				currentPage = Page.COLLECT;
				break;
			}
			break;
		default:
			break;
		}
		// FIND_BUILDING_MATERIALS builds its own fragment type without any arguments.
		if (currentPage == Page.FIND_BUILDING_MATERIALS) {
			fragment = new FindBuildingMaterialsFragment();
		} else {
			fragment = new DiaryMineAttentionFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("page", currentPage);
			fragment.setArguments(bundle);
			fragments.put(position, (DiaryMineAttentionFragment) fragment);
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		// The tab count comes straight from the title array, so titles and pages stay in step only
		// while the array has one entry per handled position.
		return titles.length;
	}

}
