package com.calrirex.view.xlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with its own pull-down header (always list position 0) and a load-more footer. Reaching
 * the end after scrolling, or tapping the footer, asks the listener for the next page. loadOver()
 * marks the end of the data until the adapter's item count changes.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefreshPage();

		void onLoadMore();
	}

	private final TextView mHeader, mFooter;
	private final int mRefreshHeight;
	private IXListViewListener mListener;
	private ListAdapter mAdapter;
	private boolean mRefreshEnable = true, mLoadEnable, mLoading, mOver, mFooterAdded;
	private int mOverCount, mPull;
	private float mLastY = -1;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mLoading = false;
			if (mOver && itemCount() != mOverCount) {
				mOver = false;
			}
			updateFooter();
		}
	};

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mHeader = newRow(context);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		setPull(0);
		addHeaderView((View) mHeader.getParent(), null, false);
		mFooter = newRow(context);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		updateFooter();
		super.setOnScrollListener(this);
	}

	private TextView newRow(Context context) {
		LinearLayout box = new LinearLayout(context);
		TextView tv = new TextView(context);
		int p = mRefreshHeight / 5;
		tv.setPadding(0, p, 0, p);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		box.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView((View) mFooter.getParent(), null, false);
		}
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		mLoading = mOver = false;
		updateFooter();
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mRefreshEnable = enable;
		setPull(0);
	}

	public void setPullLoadEnable(boolean enable) {
		mLoadEnable = enable;
		mLoading = false;
		if (enable) {
			mOver = false;
		}
		updateFooter();
	}

	/** Ends the current load; the footer can load again. */
	public void stopLoadMore() {
		mLoading = false;
		updateFooter();
	}

	/** Ends the current load and marks that no more pages follow. */
	public void loadOver() {
		mLoading = false;
		mOver = true;
		mOverCount = itemCount();
		updateFooter();
	}

	private int itemCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private void startLoadMore() {
		if (mLoadEnable && !mLoading && !mOver && mListener != null) {
			mLoading = true;
			updateFooter();
			mListener.onLoadMore();
		}
	}

	private void updateFooter() {
		mFooter.setVisibility(mLoadEnable ? VISIBLE : GONE);
		mFooter.setText(mLoading ? "正在加载..." : mOver ? "没有更多了" : "查看更多");
	}

	private void setPull(int height) {
		mPull = Math.max(0, height);
		mHeader.setText(mPull >= mRefreshHeight ? "松开刷新" : "下拉刷新");
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = mPull;
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = mLastY < 0 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mRefreshEnable && getFirstVisiblePosition() == 0 && (mPull > 0 || dy > 0)) {
				boolean started = mPull == 0;
				setPull(mPull + (int) (dy / 2));
				if (mPull > 0) {
					if (started) {
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mPull > 0) {
				boolean refresh = mPull >= mRefreshHeight && ev.getActionMasked() == MotionEvent.ACTION_UP;
				setPull(0);
				if (refresh && mListener != null) {
					mListener.onRefreshPage();
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only after the list has moved off its top, so a short first page does not chain loads.
		if (firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && itemCount() > 0) {
			startLoadMore();
		}
	}
}
