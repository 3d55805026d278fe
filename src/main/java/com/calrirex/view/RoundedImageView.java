/*
 * Clips the drawn image to a rounded rectangle or circle and optionally strokes a border along
 * that shape. onDraw takes the padded content area, narrows it to where the image lands after the
 * image matrix, then draws the normal image into a layer and erases everything outside the path.
 * Radius, oval and border come from the styled attributes, and setBorder can change the border
 * later.
 */
package com.calrirex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.calrirex.R;

/**
 * ImageView that shows its image with rounded corners, or as an oval, with an optional border.
 * The shape follows the image as drawn (its scale type), or the content area when the drawable
 * has no size of its own.
 */
public class RoundedImageView extends ImageView {
	protected float mRadius;
	protected boolean mOval;
	protected float mBorderWidth;
	private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// DST_OUT erases the destination wherever the mask paints, so filling the outside of the
		// path removes the image beyond the shape.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mBorderPaint.setStyle(Paint.Style.STROKE);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
		mRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		mOval = a.getBoolean(R.styleable.RoundedImageView_oval, false);
		setBorder(a.getDimension(R.styleable.RoundedImageView_bar_width, 0),
				a.getColor(R.styleable.RoundedImageView_bar_color, Color.BLACK));
		a.recycle();
	}

	protected void setBorder(float width, int color) {
		mBorderWidth = width;
		mBorderPaint.setStrokeWidth(width);
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF r = mRect;
		r.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		Drawable d = getDrawable();
		// Drawables without an intrinsic size fill the content area, so the rectangle is not
		// narrowed for them.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF img = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			getImageMatrix().mapRect(img);
			img.offset(getPaddingLeft(), getPaddingTop());
			// If the image falls wholly outside the content area, nothing is drawn.
			if (!r.intersect(img)) {
				return;
			}
		}
		if (mOval) {
			float s = Math.min(r.width(), r.height()) / 2;
			// The oval becomes a circle centred in the rectangle with the shorter side as its
			// diameter; a 100 by 60 area gives a 60 px circle.
			r.set(r.centerX() - s, r.centerY() - s, r.centerX() + s, r.centerY() + s);
		}
		mPath.reset();
		mPath.addRoundRect(r, mOval ? r.width() / 2 : mRadius, mOval ? r.height() / 2 : mRadius, Path.Direction.CW);
		// Inverse fill makes the mask cover everything outside the rounded shape.
		mPath.setFillType(Path.FillType.INVERSE_WINDING);
		// The layer confines the erase to the image, so pixels already drawn below the view are
		// not cleared.
		int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawPath(mPath, mMaskPaint);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0) {
			float h = mBorderWidth / 2;
			// Insetting by half the stroke keeps the border inside the shape, and the radius
			// shrinks by the same amount so the curves stay parallel.
			r.inset(h, h);
			float rad = mOval ? r.width() / 2 : Math.max(0, mRadius - h);
			canvas.drawRoundRect(r, rad, rad, mBorderPaint);
		}
	}
}
