package com.calrirex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.calrirex.R;

/**
 * Image cropped to fill its view and shown in a circle, with the styleable's border.
 */
public class CircleImageView extends RoundedImageView {

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mOval = true;
		setScaleType(ScaleType.CENTER_CROP);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		setBorder(a.getDimension(R.styleable.CircleImageView_border_width, 0),
				a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK));
		a.recycle();
	}
}
