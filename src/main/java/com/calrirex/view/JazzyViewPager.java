/*
 * Applies a transition effect to the two pages visible during a swipe by setting each page's
 * pivot, rotation, scale, translation, visibility and alpha as the pager scrolls. Adapters must
 * call setObjectForPosition with the object they return for each position, because
 * findViewFromObject finds pages only through that map and the adapter's isViewFromObject; a
 * position with no registered object is left untransformed. onPageScrolled gives the left page
 * -offset and the right page 1 - offset, and transform sets every property on each call, so no
 * value set by one effect carries into another. With outlines enabled, addView wraps each incoming
 * page in an OutlineContainer.
 */
package com.calrirex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calrirex.R;

import java.util.HashMap;

/**
 * ViewPager that transforms the two pages of a scroll with a transition effect. Adapters register
 * each page with setObjectForPosition so the pager can find it by position.
 */
public class JazzyViewPager extends ViewPager {

	/** In the order of the styleable's style enum. */
	public enum TransitionEffect {
		/**
		 * The constructor indexes values() with the style attribute, so reordering or inserting
		 * constants changes which effect each style value selects.
		 */
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect mEffect;
	private final boolean mFadeEnabled, mOutlineEnabled;
	private final int mOutlineColor;
	/**
	 * Maps a page position to the adapter's object for it; entries are only put, never removed, so
	 * registering a position again replaces the earlier object.
	 */
	private final HashMap<Integer, Object> mObjects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		mEffect = TransitionEffect.values()[a.getInt(R.styleable.JazzyViewPager_style, 0)];
		mFadeEnabled = a.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		mOutlineEnabled = a.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
		mOutlineColor = a.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE);
		a.recycle();
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjects.put(position, obj);
	}

	/** The child holding the object registered for position (its OutlineContainer if wrapped), or null. */
	public View findViewFromObject(int position) {
		Object o = mObjects.get(position);
		PagerAdapter adapter = getAdapter();
		if (o == null || adapter == null) {
			return null;
		}
		// Only children the pager has already added are searched, so a page not yet attached
		// yields null.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (adapter.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children that are already frames are added as they are, so a page is never framed twice;
		// the frame, not the page, becomes the pager's child.
		if (mOutlineEnabled && !(child instanceof OutlineContainer)) {
			OutlineContainer frame = new OutlineContainer(getContext());
			frame.setOutlineColor(mOutlineColor);
			frame.addView(child);
			child = frame;
		}
		super.addView(child, index, params);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// Example: halfway from page 2 to page 3, position is 2 and offset 0.5, so page 2 gets pos
		// -0.5 and page 3 gets 0.5.
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (left != null) {
			transform(left, -offset);
		}
		if (right != null) {
			transform(right, 1 - offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/** pos is the page's place relative to the screen: -1 one page left, 0 centred, 1 one page right. */
	private void transform(View v, float pos) {
		float w = v.getWidth(), h = v.getHeight(), abs = Math.abs(pos);
		float rotX = 0, rotY = 0, rot = 0, scaleX = 1, scaleY = 1, transX = 0;
		float pivotX = w / 2, pivotY = h / 2;
		boolean visible = true;
		switch (mEffect) {
		case Tablet:
			rotY = -30 * pos;
			break;
		case CubeIn:
			rotY = 90 * pos;
			// The left page (pos < 0) turns about its left edge and the right page about its right
			// edge; at pos 0.5 Tablet gives rotY -15 degrees.
			pivotX = pos < 0 ? 0 : w;
			break;
		case CubeOut:
			rotY = -90 * pos;
			pivotX = pos < 0 ? w : 0;
			break;
		case FlipVertical:
		case FlipHorizontal:
			// The translation cancels the pager's scroll so both pages stay in place while
			// flipping; each page is hidden once |pos| reaches 0.5, so only the one facing forward
			// shows.
			transX = -pos * w;
			visible = abs < 0.5f;
			if (mEffect == TransitionEffect.FlipVertical) {
				rotX = -180 * pos;
			} else {
				rotY = 180 * pos;
			}
			break;
		case Stack:
			// Only the outgoing left page is held in place, so the incoming page slides over it.
			transX = pos < 0 ? -pos * w : 0;
			break;
		case ZoomIn:
			// At |pos| 1 a page is 1.5 times its size here, or half its size under ZoomOut,
			// scaling about its centre.
			scaleX = scaleY = 1 + 0.5f * abs;
			break;
		case ZoomOut:
			scaleX = scaleY = 1 - 0.5f * abs;
			break;
		case RotateUp:
		case RotateDown:
			boolean down = mEffect == TransitionEffect.RotateDown;
			rot = (down ? 15 : -15) * pos;
			pivotY = down ? h : 0;
			break;
		case Accordion:
			// Width reaches 0 at |pos| 1, folding each page toward the edge it shares with the
			// other page.
			scaleX = 1 - abs;
			pivotX = pos < 0 ? w : 0;
			break;
		default:
			break;
		}
		v.setPivotX(pivotX);
		v.setPivotY(pivotY);
		v.setRotationX(rotX);
		v.setRotationY(rotY);
		v.setRotation(rot);
		v.setScaleX(scaleX);
		v.setScaleY(scaleY);
		v.setTranslationX(transX);
		v.setVisibility(visible ? VISIBLE : INVISIBLE);
		// With fade on, a page at pos 0.25 is drawn at alpha 0.75.
		v.setAlpha(mFadeEnabled ? 1 - abs : 1);
	}
}
