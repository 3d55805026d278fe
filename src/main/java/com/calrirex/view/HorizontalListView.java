package com.calrirex.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * AdapterView laying its items out left to right, scrolled and flung horizontally. A tap on an item
 * calls the OnItemClickListener with its position, also when the item itself handles the click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mFirst, mFirstLeft, mScrollX, mMaxX = Integer.MAX_VALUE;
	private boolean mScrolling;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	private final SparseArray<LinkedList<View>> mRecycled = new SparseArray<LinkedList<View>>();
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			reset();
		}

		@Override
		public void onInvalidated() {
			reset();
		}
	};
	private final Runnable mRelayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (!mScrolling && Math.abs(dx) < Math.abs(dy)) {
					return false;
				}
				if (!mScrolling) {
					mScrolling = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				mScrollX += (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (!mScrolling) {
					return false;
				}
				mScroller.fling(mScrollX, 0, (int) -vx, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View c = getChildAt(i);
					if (e.getX() >= c.getLeft() && e.getX() < c.getRight() && e.getY() >= c.getTop()
							&& e.getY() < c.getBottom()) {
						performItemClick(c, mFirst + i, mAdapter.getItemId(mFirst + i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mScrollX = 0;
		mScroller.forceFinished(true);
		reset();
	}

	private void reset() {
		removeAllViewsInLayout();
		mRecycled.clear();
		mFirst = mFirstLeft = 0;
		mMaxX = Integer.MAX_VALUE;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// The strip has no selected item.
	}

	private void recycle(View child, int position) {
		int type = mAdapter.getItemViewType(position);
		if (type >= 0) {
			LinkedList<View> bin = mRecycled.get(type);
			if (bin == null) {
				bin = new LinkedList<View>();
				mRecycled.put(type, bin);
			}
			bin.add(child);
		}
		removeViewInLayout(child);
	}

	private View make(int position) {
		int type = mAdapter.getItemViewType(position);
		LinkedList<View> bin = type < 0 ? null : mRecycled.get(type);
		return mAdapter.getView(position, bin == null ? null : bin.poll(), this);
	}

	private View add(int position, int index) {
		View c = make(position);
		LayoutParams lp = c.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(c, index, lp, true);
		c.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.UNSPECIFIED), 0, lp.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, lp.height));
		return c;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View c = make(0);
			c.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			recycle(c, 0);
			setMeasuredDimension(getMeasuredWidth(), resolveSize(c.getMeasuredHeight(), heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
		}
		mScrollX = Math.max(0, mScrollX);
		int w = getWidth();
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mScrollX) {
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			recycle(getChildAt(0), mFirst++);
		}
		int end = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			end += getChildAt(i).getMeasuredWidth();
		}
		while (getChildCount() > 0) {
			View last = getChildAt(getChildCount() - 1);
			if (end - last.getMeasuredWidth() < mScrollX + w) {
				break;
			}
			end -= last.getMeasuredWidth();
			recycle(last, mFirst + getChildCount() - 1);
		}
		int count = mAdapter.getCount();
		while (end < mScrollX + w && mFirst + getChildCount() < count) {
			end += add(mFirst + getChildCount(), -1).getMeasuredWidth();
		}
		if (mFirst + getChildCount() >= count) {
			mMaxX = Math.max(0, end - w);
			if (mScrollX > mMaxX) {
				mScrollX = mMaxX;
				mScroller.forceFinished(true);
			}
		}
		while (mFirstLeft > mScrollX && mFirst > 0) {
			mFirstLeft -= add(--mFirst, 0).getMeasuredWidth();
		}
		int x = mFirstLeft - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			c.layout(x, 0, x + c.getMeasuredWidth(), c.getMeasuredHeight());
			x += c.getMeasuredWidth();
		}
		if (!mScroller.isFinished()) {
			postOnAnimation(mRelayout);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mScrolling = false;
		}
		boolean handled = mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev) || handled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}
}
