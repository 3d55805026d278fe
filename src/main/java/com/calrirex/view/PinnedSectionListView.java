/*
 * Draws a copy of the current section's header over the top of the list after the normal children,
 * with a shadow below it. Pinning works only when the adapter implements PinnedSectionListAdapter:
 * dispatchDraw walks back from the first visible row to the nearest pinned row, gets that header
 * from pinnedView, and pushes it up as the next pinned row reaches it. pinnedView caches one
 * header view by position and type, and setAdapter and each layout clear the cached position so
 * the header is rebuilt from current data.
 */
package com.calrirex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView drawing the header of the section at its top over the rows, pushed up by the next
 * section header as it arrives. Section headers are the rows whose view type the adapter pins.
 */
public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	/**
	 * The same object as the list adapter when it implements the interface, else null, which turns
	 * pinning off.
	 */
	private PinnedSectionListAdapter mSections;
	private View mPinned;
	/**
	 * A position of -1 means no valid cached header; the type lets the next header reuse the
	 * cached view as a convert view.
	 */
	private int mPinnedPosition = -1, mPinnedType = -1;
	private boolean mShadowVisible = true;
	private final int mShadowHeight;
	private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
			new int[] { 0x40000000, 0 });

	public PinnedSectionListView(Context context) {
		this(context, null);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 8 dp of shadow, in pixels.
		mShadowHeight = (int) (8 * getResources().getDisplayMetrics().density);
	}

	public void setShadowVisible(boolean visible) {
		mShadowVisible = visible;
		invalidate();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mSections = adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
		mPinnedPosition = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		mPinnedPosition = -1;
	}

	private boolean isPinned(ListAdapter adapter, int position) {
		int type = adapter.getItemViewType(position);
		// Negative view types, such as IGNORE_ITEM_VIEW_TYPE, are never pinned.
		return type >= 0 && mSections.isItemViewTypePinned(type);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		int first = getFirstVisiblePosition();
		// Nothing is pinned without sections or rows, or when the adapter has shrunk below the
		// first visible position.
		if (mSections == null || adapter == null || getChildCount() == 0 || first >= adapter.getCount()) {
			return;
		}
		int section = first;
		// Scans back to the header that owns the first row; if none lies at or above it, there is
		// no header to pin.
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		// When the header is itself the first row and still sits fully below the top padding, the
		// real row already shows it, so no copy is drawn.
		if (section < 0 || section == first && getChildAt(0).getTop() >= getPaddingTop()) {
			return;
		}
		View v = pinnedView(adapter, section);
		int top = getPaddingTop();
		// Only the first pinned row after the first visible one matters: if its top is closer than
		// the header's height, the copy moves up; e.g. a 40 px header with the next header at y 30
		// gives top -10.
		for (int i = 1; i < getChildCount() && first + i < adapter.getCount(); i++) {
			if (isPinned(adapter, first + i)) {
				top = Math.min(top, getChildAt(i).getTop() - v.getHeight());
				break;
			}
		}
		canvas.save();
		// Clipping to the content area keeps a header pushed above the top padding from drawing
		// over it.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
		canvas.translate(getPaddingLeft(), top);
		v.draw(canvas);
		if (mShadowVisible) {
			mShadow.setBounds(0, v.getHeight(), v.getWidth(), v.getHeight() + mShadowHeight);
			mShadow.draw(canvas);
		}
		canvas.restore();
	}

	private View pinnedView(ListAdapter adapter, int position) {
		if (position != mPinnedPosition || mPinned == null) {
			int type = adapter.getItemViewType(position);
			// The cached view is offered for reuse only when the view type matches, as ListView
			// adapters expect of convert views.
			mPinned = adapter.getView(position, type == mPinnedType ? mPinned : null, this);
			mPinnedType = type;
			mPinnedPosition = position;
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			ViewGroup.LayoutParams lp = mPinned.getLayoutParams();
			// A fixed layout height is used exactly; otherwise the header measures its own height.
			int height = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			mPinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height);
			mPinned.layout(0, 0, width, mPinned.getMeasuredHeight());
		}
		return mPinned;
	}
}
