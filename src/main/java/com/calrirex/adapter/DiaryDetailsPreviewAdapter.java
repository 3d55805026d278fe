/*
 * Supplies one DiaryDetailsPreviewItemFragment per Card for a pager, passing the Card under "data"
 * and its index under "position" as fragment arguments. destroyItem is overridden with an empty
 * body, so the superclass's removal of off-screen fragments and saving of their state does not
 * run.
 */
package com.calrirex.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.calrirex.db.Card;
import com.calrirex.ui.DiaryDetailsPreviewItemFragment;

import java.util.ArrayList;

public class DiaryDetailsPreviewAdapter extends FragmentStatePagerAdapter{

	private ArrayList<Card> cards;
	public DiaryDetailsPreviewAdapter(FragmentManager fm,ArrayList<Card> cards) {
		super(fm);
		this.cards=cards;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle=new Bundle();
		// The Card goes into the Bundle through putSerializable, so Card must implement
		// Serializable.
		bundle.putSerializable("data", cards.get(position));
		bundle.putInt("position", position);
		DiaryDetailsPreviewItemFragment fragment=new DiaryDetailsPreviewItemFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public int getCount() {
		return cards.size();
	}

}
