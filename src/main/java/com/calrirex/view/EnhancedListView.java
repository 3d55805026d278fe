package com.calrirex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways. A row swiped more than a third of its width in the
 * allowed direction is reported to the dismiss callback with its adapter position (header rows not
 * counted) and slides back; removing it is up to the callback.
 */
public class EnhancedListView extends ListView {

	public enum SwipeDirection {
		BOTH, START, END
	}

	public interface OnDismissCallback {
		/** Returns how to undo the dismissal, or null when it cannot be undone. */
		Undoable onDismiss(EnhancedListView listView, int position);
	}

	public static abstract class Undoable {
		public abstract void undo();
	}

	private OnDismissCallback mCallback;
	private SwipeDirection mDirection = SwipeDirection.BOTH;
	private int mSwipingLayout;
	private boolean mSwipeEnabled, mSwiping;
	private View mSwipeView;
	private int mSwipePosition;
	private float mDownX, mDownY;
	private final int mSlop;

	public EnhancedListView(Context context) {
		this(context, null);
	}

	public EnhancedListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public EnhancedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDismissCallback(OnDismissCallback callback) {
		mCallback = callback;
	}

	public void enableSwipeToDismiss() {
		mSwipeEnabled = true;
	}

	public void setSwipeDirection(SwipeDirection direction) {
		mDirection = direction;
	}

	/** Id of the view inside each row that moves with the finger; the whole row when not found. */
	public void setSwipingLayout(int id) {
		mSwipingLayout = id;
	}

	private boolean allowed(float dx) {
		boolean toEnd = (dx > 0) != (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
		return mDirection == SwipeDirection.BOTH || (mDirection == SwipeDirection.END) == toEnd;
	}

	private boolean track(MotionEvent ev) {
		if (!mSwipeEnabled || mCallback == null) {
			return false;
		}
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSwiping = false;
			mSwipeView = null;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			ListAdapter adapter = getAdapter();
			int item = position - getHeaderViewsCount();
			if (position != INVALID_POSITION && item >= 0
					&& item < adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
				View row = getChildAt(position - getFirstVisiblePosition());
				View inner = mSwipingLayout == 0 ? null : row.findViewById(mSwipingLayout);
				mSwipeView = inner != null ? inner : row;
				mSwipePosition = item;
				mDownX = ev.getX();
				mDownY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSwipeView == null) {
				break;
			}
			if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY) && allowed(dx)) {
				mSwiping = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (mSwiping) {
				float shift = allowed(dx) ? dx : 0;
				mSwipeView.setTranslationX(shift);
				mSwipeView.setAlpha(Math.max(0.2f, 1 - Math.abs(shift) / mSwipeView.getWidth()));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean swiped = mSwiping;
			if (mSwiping) {
				mSwipeView.setTranslationX(0);
				mSwipeView.setAlpha(1);
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && allowed(dx)
						&& Math.abs(dx) > mSwipeView.getWidth() / 3f) {
					mCallback.onDismiss(this, mSwipePosition);
				}
			}
			mSwiping = false;
			mSwipeView = null;
			return swiped;
		}
		return mSwiping;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return track(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return track(ev) || super.onTouchEvent(ev);
	}
}
