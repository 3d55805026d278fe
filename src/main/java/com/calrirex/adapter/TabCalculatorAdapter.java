/*
 * Supplies two calculator pages to a view pager: a number page at position 0 and a money page at
 * position 1. Tab titles and the page count both come from a string array.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrirex.R;
import com.calrirex.ui.TabCalculatorMoney;
import com.calrirex.ui.TabCalculatorNum;

public class TabCalculatorAdapter extends FragmentPagerAdapter {
	private String[] titles;

	public TabCalculatorAdapter(FragmentManager fm, Context context) {
		super(fm);
		titles = context.getResources().getStringArray(R.array.tab_calculator);
	}

	@Override
	public Fragment getItem(int i) {
		Fragment fragment;
		switch (i) {
		case 0:
			fragment = new TabCalculatorNum();
			break;
		case 1:
			fragment = new TabCalculatorMoney();
			break;
		// Any position past 1, if the title array has more entries, gets an empty plain Fragment.
		default:
			fragment = new Fragment();
			break;
		}
		return fragment;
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
