/*
 * Draws a horizontal progress bar whose reached part ends at the current percentage label, with
 * the unreached part after it. Attributes, or the numberProgressBarStyle theme style, set the
 * colours, bar heights, text size, gap and the initial max and progress; setMax and setProgress
 * keep progress within 0..max and request a redraw. onMeasure fits the height to the thicker bar
 * or the text, and onDraw lays out, from left to right, reached bar, gap, text, gap, unreached
 * bar.
 */
package com.calrirex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.calrirex.R;

/**
 * Horizontal bar with the percentage written at the end of its reached part.
 */
public class NumberProgressBar extends View {
	private int mMax = 100;
	private int mProgress;
	/**
	 * Pixel sizes fixed at construction; mOffset is the gap left on each side of the text.
	 */
	private final float mReachedHeight, mUnreachedHeight, mOffset;
	private final boolean mTextVisible;
	private final Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyle, 0);
		int reached = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, Color.rgb(66, 145, 241));
		mReachedPaint.setColor(reached);
		mUnreachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, Color.rgb(204, 204, 204)));
		mTextPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_text_color, reached));
		mTextPaint.setTextSize(a.getDimension(R.styleable.NumberProgressBar_progress_text_size, dp(TypedValue.COMPLEX_UNIT_SP, 10)));
		mReachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, dp(TypedValue.COMPLEX_UNIT_DIP, 1.5f));
		mUnreachedHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, dp(TypedValue.COMPLEX_UNIT_DIP, 1));
		mOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, dp(TypedValue.COMPLEX_UNIT_DIP, 3));
		// Visibility value 0 shows the text; any other value hides it and also drops the gaps.
		mTextVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
		// setMax runs before setProgress so the initial progress is checked against the attribute
		// max rather than the default 100.
		setMax(a.getInt(R.styleable.NumberProgressBar_max, 100));
		setProgress(a.getInt(R.styleable.NumberProgressBar_progress, 0));
		a.recycle();
	}

	private float dp(int unit, float value) {
		return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
	}

	public void setMax(int max) {
		// Non-positive values are ignored, keeping mMax above zero for the divisions in onDraw;
		// lowering max clamps progress, e.g. progress 80 with new max 50 becomes 50.
		if (max > 0) {
			mMax = max;
			mProgress = Math.min(mProgress, max);
			invalidate();
		}
	}

	/** Values outside 0..max are ignored, as are increments that would pass max. */
	public void setProgress(int progress) {
		if (progress >= 0 && progress <= mMax) {
			mProgress = progress;
			invalidate();
		}
	}

	public void incrementProgressBy(int by) {
		// Zero or negative steps are ignored.
		if (by > 0) {
			setProgress(mProgress + by);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without text the height is just the thicker bar plus padding; resolveSize then honours
		// any exact or at-most limit from the parent.
		float h = Math.max(mReachedHeight, mUnreachedHeight);
		if (mTextVisible) {
			h = Math.max(h, mTextPaint.descent() - mTextPaint.ascent());
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) Math.ceil(h) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft(), right = getWidth() - getPaddingRight();
		float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
		// Integer division rounds down: progress 2 of max 3 gives 66%.
		String text = mProgress * 100 / mMax + "%";
		float textWidth = mTextVisible ? mTextPaint.measureText(text) : 0;
		float gap = mTextVisible ? mOffset : 0;
		// The text starts where progress ends but never runs past the right edge; e.g. content
		// from 0 to 200 at 50 of 100 puts split at 100, while at 100% split is pulled back to 200
		// minus the text width.
		float split = Math.min(left + (right - left) * mProgress / mMax, right - textWidth);
		// Each bar is drawn only when it still has positive length after room is left for the gap
		// and text.
		if (split - gap > left) {
			canvas.drawRect(left, cy - mReachedHeight / 2, split - gap, cy + mReachedHeight / 2, mReachedPaint);
		}
		if (mTextVisible) {
			// Subtracting half of descent plus ascent centres the glyphs vertically on cy.
			canvas.drawText(text, split, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		}
		if (split + textWidth + gap < right) {
			canvas.drawRect(split + textWidth + gap, cy - mUnreachedHeight / 2, right, cy + mUnreachedHeight / 2, mUnreachedPaint);
		}
	}
}
