/*
 * Supplies the invite pages of a view pager, titled and counted by a string array, with an
 * InviteFragment at position 0 and a WeixinFragment at position 1.
 */
package com.calrirex.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calrirex.R;
import com.calrirex.base.AppFragment;
import com.calrirex.ui.InviteFragment;
import com.calrirex.ui.WeixinFragment;

import java.util.HashMap;

public class TabInviteAdapter extends FragmentPagerAdapter {
	private String[] titles;
	private HashMap<Integer, AppFragment> fragments;

	public TabInviteAdapter(FragmentManager fm, Context context) {
		super(fm);
		fragments = new HashMap<Integer, AppFragment>();
		titles = context.getResources().getStringArray(R.array.tab_invite);
	}

	@Override
	public Fragment getItem(int i) {
		AppFragment fragment = null;
		if (i == 0) {
			fragment = new InviteFragment();
		} else if (i == 1) {
			fragment = new WeixinFragment();
		}
		// Each page gets its position as the "position" argument, and the map keeps the new
		// fragment under that position, replacing any earlier one.
		Bundle bundle = new Bundle();
		bundle.putInt("position", i);
		fragment.setArguments(bundle);
		fragments.put(i, fragment);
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
