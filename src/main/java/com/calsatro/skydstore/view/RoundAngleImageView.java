package com.calsatro.skydstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片 (logos and staff photos): an ImageView whose picture and background are clipped to
 * rounded corners of 8dp.
 */
public class RoundAngleImageView extends ImageView {

	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private float roundRadius;

	public RoundAngleImageView(Context context) {
		super(context);
		init();
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		roundRadius = 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void draw(Canvas canvas) {
		clipPath.reset();
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.addRoundRect(rect, roundRadius, roundRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
