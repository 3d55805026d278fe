package com.calrirex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small rounded count over the top right corner of a target view. The first show() puts the target
 * into a FrameLayout at its place in its parent and lays the badge over it.
 */
public class BadgeView extends TextView {
	private final View mTarget;
	private final GradientDrawable mBackground = new GradientDrawable();
	private int mMargin;

	public BadgeView(Context context, View target) {
		super(context);
		mTarget = target;
		float d = getResources().getDisplayMetrics().density;
		mBackground.setCornerRadius(8 * d);
		mBackground.setColor(Color.RED);
		setBackground(mBackground);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
		setMinWidth((int) (16 * d));
		int p = (int) (4 * d);
		setPadding(p, 0, p, 0);
		mMargin = (int) (4 * d);
		setVisibility(GONE);
	}

	public void setBadgeBackgroundColor(int color) {
		mBackground.setColor(color);
		invalidate();
	}

	/** Margin in pixels from the target's top and end edges. */
	public void setBadgeMargin(int margin) {
		mMargin = margin;
		if (getParent() != null) {
			setLayoutParams(badgeParams());
		}
	}

	private FrameLayout.LayoutParams badgeParams() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
		lp.topMargin = mMargin;
		lp.setMarginEnd(mMargin);
		return lp;
	}

	public void show() {
		ViewParent parent = mTarget.getParent();
		if (getParent() == null && parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(mTarget);
			ViewGroup.LayoutParams lp = mTarget.getLayoutParams();
			group.removeView(mTarget);
			FrameLayout box = new FrameLayout(getContext());
			box.addView(mTarget, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			box.addView(this, badgeParams());
			group.addView(box, index, lp);
		}
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
