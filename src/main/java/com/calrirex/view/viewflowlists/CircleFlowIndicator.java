package com.calrirex.view.viewflowlists;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calrirex.R;

/**
 * One circle per view of a ViewFlow, the current one drawn with the active paint.
 */
public class CircleFlowIndicator extends View {
	private final Paint mActive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius, mActiveRadius, mSeparation;
	private final boolean mCentered;
	private ViewFlow mFlow;

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float d = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator, defStyle, 0);
		mRadius = a.getDimension(R.styleable.CircleFlowIndicator_vpradius, 4 * d);
		mActiveRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, mRadius);
		mSeparation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 3 * mRadius);
		mCentered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		style(mActive, a.getColor(R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_activeType, 1), d);
		style(mInactive, a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF),
				a.getInt(R.styleable.CircleFlowIndicator_inactiveType, 0), d);
		a.recycle();
	}

	private static void style(Paint p, int color, int type, float density) {
		p.setColor(color);
		p.setStyle(type == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
		p.setStrokeWidth(density);
	}

	public void setViewFlow(ViewFlow flow) {
		mFlow = flow;
		requestLayout();
		invalidate();
	}

	private int count() {
		return mFlow == null ? 0 : mFlow.getViewsCount();
	}

	private float maxRadius() {
		return Math.max(mRadius, mActiveRadius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float r = maxRadius();
		int w = (int) Math.ceil(Math.max(0, count() - 1) * mSeparation + 2 * r) + getPaddingLeft() + getPaddingRight();
		int h = (int) Math.ceil(2 * r) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		if (count <= 0) {
			return;
		}
		float r = maxRadius();
		float left = getPaddingLeft() + r;
		if (mCentered) {
			left = (getWidth() - (count - 1) * mSeparation) / 2;
		}
		float cy = getPaddingTop() + r;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * mSeparation, cy, mRadius, mInactive);
		}
		int current = Math.max(0, mFlow.getSelectedItemPosition()) % count;
		canvas.drawCircle(left + current * mSeparation, cy, mActiveRadius, mActive);
	}
}
