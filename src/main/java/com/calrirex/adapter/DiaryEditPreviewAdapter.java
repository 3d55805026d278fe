/*
 * Supplies one DiaryEditPreviewItemFragment per Card for a pager. Each fragment's arguments hold
 * the Card under "data", its index under "position" and the group id passed to the constructor
 * under "id". destroyItem has an empty body, so the superclass does not remove off-screen
 * fragments or save their state.
 */
package com.calrirex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calrirex.db.Card;
import com.calrirex.ui.DiaryEditPreviewItemFragment;

import java.util.ArrayList;

public class DiaryEditPreviewAdapter extends FragmentStatePagerAdapter{

	private ArrayList<Card> cards;
	private int groupId;
	public DiaryEditPreviewAdapter(FragmentManager fm,ArrayList<Card> cards,int groupId) {
		super(fm);
		this.cards=cards;
		this.groupId=groupId;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle=new Bundle();
		bundle.putSerializable("data", cards.get(position));
		bundle.putInt("position", position);
		// Every page receives the same group id; only the Card and position differ between pages.
		bundle.putInt("id",groupId);
		DiaryEditPreviewItemFragment fragment=new DiaryEditPreviewItemFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

}
