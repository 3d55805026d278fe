/*
 * Draws a rim circle, an optional filled circle and a progress arc inside a square fitted to the
 * padded view, with text in the centre. Progress counts steps from 0 to 360, one degree of arc per
 * step clockwise from the top, and incrementProgress and resetCount update both the arc and the
 * percentage text. While progress is 0, onDraw instead draws a fixed-length bar, advances its
 * angle and schedules its own next redraw, so the spin runs only while the view is being drawn and
 * stops once progress starts.
 */
package com.calrirex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.calrirex.R;

/**
 * Circular progress: a full turn is 360 steps and the centre shows the percentage. While no step
 * has been made, a short bar spins spinSpeed degrees every delayMillis.
 */
public class ProgressWheel extends View {
	private static final int ROUND = 360;
	private int mProgress;
	/**
	 * Start angle of the spinning bar, wrapped by 360 in onDraw.
	 */
	private int mSpinAngle;
	private int mSpinSpeed;
	private int mDelayMillis;
	private final int mBarLength;
	private final float mBarWidth, mRimWidth;
	private String mText;
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		mBarWidth = a.getDimension(R.styleable.ProgressWheel_barWidth, 10 * dp);
		mRimWidth = a.getDimension(R.styleable.ProgressWheel_rimWidth, 10 * dp);
		// The defaults are a 60-degree bar that moves 2 degrees each frame, with 10 ms between
		// frames.
		mBarLength = (int) a.getDimension(R.styleable.ProgressWheel_barLength, 60);
		mSpinSpeed = (int) a.getDimension(R.styleable.ProgressWheel_spinSpeed, 2);
		mDelayMillis = a.getInt(R.styleable.ProgressWheel_delayMillis, 10);
		mBarPaint.setColor(a.getColor(R.styleable.ProgressWheel_barColor, 0xAA000000));
		mRimPaint.setColor(a.getColor(R.styleable.ProgressWheel_rimColor, 0xAADDDDDD));
		mCirclePaint.setColor(a.getColor(R.styleable.ProgressWheel_circleColor, Color.TRANSPARENT));
		mTextPaint.setColor(a.getColor(R.styleable.ProgressWheel_textColor, Color.BLACK));
		mTextPaint.setTextSize(a.getDimension(R.styleable.ProgressWheel_textSize, 20 * dp));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Null by default, in which case no text is drawn until progress is incremented or reset.
		mText = a.getString(R.styleable.ProgressWheel_text);
		a.recycle();
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setStrokeWidth(mBarWidth);
		mRimPaint.setStyle(Paint.Style.STROKE);
		mRimPaint.setStrokeWidth(mRimWidth);
	}

	public void setSpinSpeed(int speed) {
		mSpinSpeed = speed;
	}

	public void setDelayMillis(int delayMillis) {
		mDelayMillis = delayMillis;
	}

	/** Back to no progress, showing 0%. */
	public void resetCount() {
		mProgress = 0;
		mText = "0%";
		invalidate();
	}

	/** One step of the 360; a full wheel stays full. */
	public void incrementProgress() {
		if (mProgress < ROUND) {
			mProgress++;
		}
		// Rounds to the nearest percent: 90 steps give 25%, 1 step gives 0%.
		mText = Math.round(mProgress * 100f / ROUND) + "%";
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int cw = w - getPaddingLeft() - getPaddingRight(), ch = h - getPaddingTop() - getPaddingBottom();
		// The radius is reduced by half the thicker stroke so neither stroke is cut off at the
		// edges; e.g. a 200 by 100 content area with 10 px strokes gives a 90 px square centred in
		// it.
		float half = Math.min(cw, ch) / 2f - Math.max(mBarWidth, mRimWidth) / 2;
		float cx = getPaddingLeft() + cw / 2f, cy = getPaddingTop() + ch / 2f;
		mRect.set(cx - half, cy - half, cx + half, cy + half);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The filled circle is skipped when fully transparent, which is its default colour.
		if (mCirclePaint.getAlpha() != 0) {
			canvas.drawOval(mRect, mCirclePaint);
		}
		canvas.drawArc(mRect, 0, ROUND, false, mRimPaint);
		if (mProgress > 0) {
			// -90 starts the arc at the top; the step count doubles as the sweep in degrees.
			canvas.drawArc(mRect, -90, mProgress, false, mBarPaint);
		} else {
			canvas.drawArc(mRect, mSpinAngle - 90, mBarLength, false, mBarPaint);
			mSpinAngle = (mSpinAngle + mSpinSpeed) % ROUND;
			// Each frame posts the next, so redraws continue only while progress stays 0.
			postInvalidateDelayed(mDelayMillis);
		}
		if (mText != null) {
			canvas.drawText(mText, mRect.centerX(), mRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		}
	}
}
