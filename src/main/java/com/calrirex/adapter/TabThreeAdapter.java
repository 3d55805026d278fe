/*
 * Supplies one QuestionFragment per tab title to a view pager, each told its position through the
 * "position" argument. Every fragment that is created or restored is kept by position in a map.
 * This lets updateItemPage call resetPage on all of them at once.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.calrirex.R;
import com.calrirex.ui.QuestionFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TabThreeAdapter extends FragmentPagerAdapter {
	private String[] titles;
	private HashMap<Integer, QuestionFragment> fragments;
	/**
	 * The fragment most recently made by getItem.
	 */
	private QuestionFragment fragment;

	public TabThreeAdapter(FragmentManager fm, Context context) {
		super(fm);
		fragments = new HashMap<Integer, QuestionFragment>();
		titles = context.getResources().getStringArray(R.array.tab_three);
	}

	@Override
	public Fragment getItem(int i) {
		fragment = new QuestionFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", i);
		fragment.setArguments(bundle);
		fragments.put(i, fragment);
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Pages the fragment manager restores, e.g. after rotation, never pass through getItem.
		QuestionFragment page = (QuestionFragment) super.instantiateItem(container, position);
		fragments.put(position, page);
		return page;
	}

	@SuppressWarnings("unchecked")
	public void updateItemPage() {
		// Map keys are positions and entries are never removed, so each position seen so far is
		// reset exactly once, whether or not the pager still shows it.
		Iterator it = fragments.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, QuestionFragment> pairs = (Map.Entry<Integer, QuestionFragment>) it
					.next();
			pairs.getValue().resetPage();
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	@Override
	public int getCount() {
		return titles.length;
	}
}
