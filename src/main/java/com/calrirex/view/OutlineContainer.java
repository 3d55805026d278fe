/*
 * Frames its children with a stroked rectangle drawn after them, so the outline lies over the
 * content; the stroke is 2 dp wide and white until setOutlineColor changes it.
 */
package com.calrirex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * Frame that JazzyViewPager puts around each page when its outline is enabled; draws a border
 * over the page.
 */
public class OutlineContainer extends FrameLayout {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public OutlineContainer(Context context) {
		this(context, null);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		mPaint.setColor(Color.WHITE);
	}

	public void setOutlineColor(int color) {
		mPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Insetting by half the stroke width keeps the whole line inside the view, since a stroke
		// is centred on the rectangle's edge.
		float h = mPaint.getStrokeWidth() / 2;
		canvas.drawRect(h, h, getWidth() - h, getHeight() - h, mPaint);
	}
}
