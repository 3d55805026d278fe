package com.calrirex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the diary list tabs; a plain ViewPager under the app's own name for its layouts.
 */
public class NewViewPager extends ViewPager {

	public NewViewPager(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor. There is no behaviour beyond ViewPager's own.
	 */
	public NewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
