/*
 * Draws a line along the bottom after the normal TextView drawing. The setters only change flags
 * or the paint colour and then invalidate, so onDraw rebuilds the line each time from the current
 * width, height and screen density.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with an optional line along its bottom edge: a thick line marks the selected tab, or,
 * with setDotLine(true), a thin dotted line separates cells.
 */
public class NewsTitleTextView extends TextView {

	private boolean isHorizontaline;
	private boolean isDotLine;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path linePath = new Path();
	private float density;

	public NewsTitleTextView(Context context) {
		super(context);
		init();
	}

	public NewsTitleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public NewsTitleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Density turns the dp sizes used in onDraw into pixels: at density 2 the solid line is 4
		// px thick and the dashes are 8 px on and 4 px off.
		density = getResources().getDisplayMetrics().density;
		linePaint.setColor(0xFF23B9CB);
		linePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * 是否显示底部横线
	 */
	public void setIsHorizontaline(boolean isHorizontaline) {
		this.isHorizontaline = isHorizontaline;
		invalidate();
	}

	public void setHorizontalineColor(int color) {
		linePaint.setColor(color);
		invalidate();
	}

	/**
	 * 横线画成虚线
	 */
	public void setDotLine(boolean isDotLine) {
		this.isDotLine = isDotLine;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isHorizontaline) {
			return;
		}
		// The dotted line is a fixed 1 px wide, while the solid one scales with density. y sits
		// half the stroke width above the bottom so the whole stroke stays inside the view; with
		// height 100 and density 3, width is 6 and y is 97.
		float width = isDotLine ? 1 : 2 * density;
		float y = getHeight() - width / 2;
		linePaint.setStrokeWidth(width);
		// The path effect is set on every draw, so turning setDotLine off also clears an earlier
		// dash effect from the shared paint.
		linePaint.setPathEffect(isDotLine
				? new DashPathEffect(new float[] { 4 * density, 2 * density }, 0) : null);
		// The shared path is reset so that each draw holds only one segment spanning the full
		// width.
		linePath.reset();
		linePath.moveTo(0, y);
		linePath.lineTo(getWidth(), y);
		canvas.drawPath(linePath, linePaint);
	}
}
