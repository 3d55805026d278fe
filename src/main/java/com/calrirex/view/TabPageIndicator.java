/*
 * Builds one tab per page of the pager's adapter in a horizontal row, keeps the selected tab in
 * step with the pager, and scrolls so the selected tab is centred. setViewPager must be called
 * before notifyDataSetChanged or setCurrentItem, since both read the pager, and it replaces any
 * page-change listener the pager had. Tabs are created only in notifyDataSetChanged, which removes
 * and rebuilds them all, so it has to run again after the adapter's page count or titles change.
 */
package com.calrirex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrirex.R;

/**
 * A row of tabs, one per page title of a ViewPager's adapter. Tapping a tab shows its page and
 * the current page's tab is selected. Tabs take the theme's vpiTabPageIndicatorStyle; without
 * one, the selected tab's text is coloured.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
	private final LinearLayout mTabs;
	private ViewPager mPager;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Filling the viewport lets the equal-weight tabs stretch across the whole width when they
		// fit.
		setFillViewport(true);
		mTabs = new LinearLayout(context);
		addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mTabs.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Checked once per rebuild; without the theme attribute, each tab gets 12 dp padding and a
		// text colour list keyed on the selected state.
		boolean styled = getContext().getTheme().resolveAttribute(R.attr.vpiTabPageIndicatorStyle, new TypedValue(), true);
		for (int i = 0; i < count; i++) {
			TextView tab = new TextView(getContext(), null, R.attr.vpiTabPageIndicatorStyle);
			if (!styled) {
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
				tab.setPadding(pad, pad, pad, pad);
				tab.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_selected }, {} },
						new int[] { 0xFF33B5E5, 0xFF666666 }));
			}
			tab.setGravity(Gravity.CENTER);
			tab.setText(adapter.getPageTitle(i));
			// A final copy gives each click listener its own tab index.
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			mTabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the pager's current page once the new tabs exist.
		setCurrentItem(mPager.getCurrentItem());
	}

	public void setCurrentItem(int item) {
		// The check keeps a call coming from onPageSelected from setting the pager's page again.
		if (mPager.getCurrentItem() != item) {
			mPager.setCurrentItem(item);
		}
		for (int i = 0; i < mTabs.getChildCount(); i++) {
			final View tab = mTabs.getChildAt(i);
			tab.setSelected(i == item);
			if (i == item) {
				// Posted so the scroll uses the tab's position after layout; the target centres
				// the tab, e.g. a 100 px tab at left 300 in a 400 px view scrolls to 150.
				post(new Runnable() {
					@Override
					public void run() {
						smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
					}
				});
			}
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
