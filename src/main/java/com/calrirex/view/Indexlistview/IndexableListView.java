package com.calrirex.view.Indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with the adapter's section letters down its right edge while fast scroll is enabled.
 * Touching or dragging along the letters jumps to the section and shows its letter large.
 */
public class IndexableListView extends ListView {
	private SectionIndexer mIndexer;
	private boolean mIndexEnabled;
	private int mCurrent = -1;
	private final float mDensity, mBarWidth;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context) {
		this(context, null);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
		mBarWidth = 24 * mDensity;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mIndexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
		super.setAdapter(adapter);
	}

	private Object[] sections() {
		Object[] s = mIndexEnabled && mIndexer != null ? mIndexer.getSections() : null;
		return s == null || s.length == 0 ? null : s;
	}

	private float rowHeight(int count) {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] s = sections();
		if (s == null) {
			return;
		}
		float h = rowHeight(s.length);
		mPaint.setTextSize(Math.min(h * 0.8f, 12 * mDensity));
		float x = getWidth() - mBarWidth / 2;
		for (int i = 0; i < s.length; i++) {
			mPaint.setColor(i == mCurrent ? Color.BLACK : Color.GRAY);
			canvas.drawText(s[i].toString(), x, getPaddingTop() + h * i + (h + mPaint.getTextSize()) / 2 - mDensity, mPaint);
		}
		if (mCurrent >= 0) {
			float size = 64 * mDensity, cx = getWidth() / 2f, cy = getHeight() / 2f;
			mPaint.setColor(0x99000000);
			canvas.drawRoundRect(new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2), 8 * mDensity,
					8 * mDensity, mPaint);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(size / 2);
			canvas.drawText(s[mCurrent].toString(), cx, cy + size / 6, mPaint);
		}
	}

	private boolean onIndex(MotionEvent ev) {
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && sections() != null && ev.getX() >= getWidth() - mBarWidth;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onIndex(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] s = sections();
		if (s == null || mCurrent < 0 && !onIndex(ev)) {
			mCurrent = -1;
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mCurrent = -1;
		} else {
			int section = (int) ((ev.getY() - getPaddingTop()) / rowHeight(s.length));
			section = Math.max(0, Math.min(s.length - 1, section));
			if (section != mCurrent) {
				mCurrent = section;
				setSelection(getHeaderViewsCount() + mIndexer.getPositionForSection(section));
			}
		}
		invalidate();
		return true;
	}
}
