/*
 * Stand-in for MPAndroidChart's BarLineChartBase (com.github.mikephil.charting.charts), which no
 * registry here serves: the base of the bar and line charts. Each x-index gets an equal slot along
 * the category side, labelled below (left of a horizontal chart) by the x-axis; the values run
 * from the smallest (0 at most) to the largest plus the left axis' space on top, labelled at five
 * steps by the left axis (and the right one) with optional grid lines, over an optional grey
 * background and border. Zooming and dragging are not offered, so their switches change nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Lays the plot out again on every drawChart call. It fixes yMin and yMax, cuts content down by
 * the label sizes, and draws the background, the value grid and labels, the category grid and
 * labels, and the border. Last it calls drawData, which in subclasses reads yMin, yMax and the
 * slot helpers set up here.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

	/**
	 * The count is fixed, giving six evenly spaced labels between the unrounded yMin and yMax;
	 * MPAndroidChart instead takes the label count from the axis and rounds the steps to readable
	 * intervals.
	 */
	private static final int VALUE_STEPS = 5;

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private boolean drawGridBackground = true;
	private boolean drawBorders;
	private int maxVisibleValueCount = 100;

	/** The value range as last drawn. */
	protected float yMin;
	protected float yMax;

	public BarLineChartBase(Context context) {
		super(context);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
		invalidate();
	}

	public void setDrawBorders(boolean enabled) {
		drawBorders = enabled;
		invalidate();
	}

	/** Values are written on the chart only while it has no more entries than this. */
	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
		invalidate();
	}

	protected boolean valuesShown() {
		return data.getEntryCount() <= maxVisibleValueCount;
	}

	/**
	 * Empty here, so a pinch does nothing; in MPAndroidChart, setPinchZoom(true) makes a pinch
	 * scale both axes together, and setScaleEnabled and setDragEnabled below switch scaling and
	 * dragging by touch, which this class also ignores.
	 */
	public void setPinchZoom(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	/** Whether the categories run down the side and the values across (a horizontal bar chart). */
	protected boolean isHorizontal() {
		return false;
	}

	protected int slotCount() {
		int count = data.getXVals().size();
		for (DataSet<?> set : data.getDataSets()) {
			for (Entry e : set.getYVals()) {
				count = Math.max(count, e.getXIndex() + 1);
			}
		}
		return Math.max(count, 1);
	}

	protected float slotSize() {
		return (isHorizontal() ? content.height() : content.width()) / slotCount();
	}

	protected float slotStart(int xIndex) {
		return (isHorizontal() ? content.top : content.left) + xIndex * slotSize();
	}

	/** The slot under a point, or -1. */
	protected int slotAt(float x, float y) {
		float along = isHorizontal() ? y - content.top : x - content.left;
		int slot = (int) Math.floor(along / slotSize());
		boolean inside = content.contains(x, y);
		return inside && slot >= 0 && slot < slotCount() ? slot : -1;
	}

	/** The pixel of a value along the value side. */
	protected float valueToPixel(float value) {
		float share = (value - yMin) / (yMax - yMin);
		return isHorizontal() ? content.left + share * content.width() : content.bottom - share * content.height();
	}

	@Override
	protected void drawChart(Canvas canvas) {
		float[] range = data.getYRange();
		yMax = Math.max(range[0], 0);
		yMin = Math.min(range[1], 0);
		if (yMax == yMin) {
			yMax = yMin + 1;
		}
		yMax += (yMax - yMin) * axisLeft.getSpaceTop() / 100f;

		String[] valueLabels = new String[VALUE_STEPS + 1];
		for (int i = 0; i <= VALUE_STEPS; i++) {
			valueLabels[i] = formatValue(axisLeft.getValueFormatter(), yMin + (yMax - yMin) * i / VALUE_STEPS);
		}
		List<String> xVals = data.getXVals();

		// Room for the labels around the values.
		setAxisText(xAxis);
		float categoryTextHeight = textPaint.getFontSpacing();
		float widestCategory = 0;
		for (String label : xVals) {
			widestCategory = Math.max(widestCategory, textPaint.measureText(label));
		}
		setAxisText(axisLeft);
		float valueTextHeight = textPaint.getFontSpacing();
		float widestValue = 0;
		for (String label : valueLabels) {
			widestValue = Math.max(widestValue, textPaint.measureText(label));
		}
		float top = valueTextHeight;
		if (isHorizontal()) {
			if (xAxis.isEnabled()) {
				content.left += widestCategory + dp(xAxis.getXOffset());
			}
			if (axisLeft.isEnabled()) {
				content.bottom -= valueTextHeight + dp(axisLeft.getYOffset());
			}
			if (axisRight.isEnabled()) {
				top += valueTextHeight + dp(axisRight.getYOffset());
			}
			content.right -= widestValue / 2;
		} else {
			if (axisLeft.isEnabled()) {
				content.left += widestValue + dp(axisLeft.getXOffset());
			}
			if (axisRight.isEnabled()) {
				content.right -= widestValue + dp(axisRight.getXOffset());
			}
			if (xAxis.isEnabled()) {
				content.bottom -= categoryTextHeight + dp(xAxis.getYOffset());
			}
		}
		content.top += top;

		if (drawGridBackground) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(content, paint);
		}
		drawValueAxes(canvas, valueLabels);
		drawCategoryAxis(canvas, xVals);
		if (drawBorders) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(1));
			paint.setColor(Color.BLACK);
			canvas.drawRect(content, paint);
		}
		drawData(canvas);
	}

	private void setAxisText(ComponentBase axis) {
		textPaint.setTypeface(axis.getTypeface());
		textPaint.setTextSize(dp(axis.getTextSize()));
		textPaint.setColor(axis.getTextColor());
	}

	private void drawValueAxes(Canvas canvas, String[] labels) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.rgb(200, 200, 200));
		for (int i = 0; i <= VALUE_STEPS; i++) {
			float at = valueToPixel(yMin + (yMax - yMin) * i / VALUE_STEPS);
			if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
				paint.setStrokeWidth(dp(axisLeft.getGridLineWidth()));
				if (isHorizontal()) {
					canvas.drawLine(at, content.top, at, content.bottom, paint);
				} else {
					canvas.drawLine(content.left, at, content.right, at, paint);
				}
			}
		}
		drawValueAxis(canvas, axisLeft, labels, true);
		// The right axis repeats the left axis' labels and positions, and its grid lines are never
		// drawn, since the loop above checks only axisLeft; in MPAndroidChart each y-axis keeps
		// its own range, formatter and grid lines.
		drawValueAxis(canvas, axisRight, labels, false);
	}

	private void drawValueAxis(Canvas canvas, YAxis axis, String[] labels, boolean left) {
		if (!axis.isEnabled()) {
			return;
		}
		setAxisText(axis);
		Paint.FontMetrics m = textPaint.getFontMetrics();
		for (int i = 0; i <= VALUE_STEPS; i++) {
			float at = valueToPixel(yMin + (yMax - yMin) * i / VALUE_STEPS);
			if (isHorizontal()) {
				textPaint.setTextAlign(Paint.Align.CENTER);
				float y = left ? content.bottom + dp(axis.getYOffset()) - m.ascent
						: content.top - dp(axis.getYOffset()) - m.descent;
				canvas.drawText(labels[i], at, y, textPaint);
			} else {
				textPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
				float x = left ? content.left - dp(axis.getXOffset()) : content.right + dp(axis.getXOffset());
				canvas.drawText(labels[i], x, at - (m.ascent + m.descent) / 2, textPaint);
			}
		}
		if (axis.isDrawAxisLineEnabled()) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(1));
			paint.setColor(Color.GRAY);
			if (isHorizontal()) {
				float y = left ? content.bottom : content.top;
				canvas.drawLine(content.left, y, content.right, y, paint);
			} else {
				float x = left ? content.left : content.right;
				canvas.drawLine(x, content.top, x, content.bottom, paint);
			}
		}
	}

	private void drawCategoryAxis(Canvas canvas, List<String> labels) {
		if (!xAxis.isEnabled()) {
			return;
		}
		float slot = slotSize();
		paint.setStyle(Paint.Style.STROKE);
		if (xAxis.isDrawGridLinesEnabled()) {
			paint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
			paint.setColor(Color.rgb(200, 200, 200));
			for (int i = 0; i < slotCount(); i++) {
				float at = slotStart(i) + slot / 2;
				if (isHorizontal()) {
					canvas.drawLine(content.left, at, content.right, at, paint);
				} else {
					canvas.drawLine(at, content.top, at, content.bottom, paint);
				}
			}
		}
		if (xAxis.isDrawAxisLineEnabled()) {
			paint.setStrokeWidth(dp(1));
			paint.setColor(Color.GRAY);
			if (isHorizontal()) {
				canvas.drawLine(content.left, content.top, content.left, content.bottom, paint);
			} else {
				canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
			}
		}
		setAxisText(xAxis);
		Paint.FontMetrics m = textPaint.getFontMetrics();
		float space = xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
		float lastEnd = -Float.MAX_VALUE;
		for (int i = 0; i < labels.size(); i++) {
			String label = labels.get(i);
			float at = slotStart(i) + slot / 2;
			if (isHorizontal()) {
				float height = m.descent - m.ascent;
				if (at - height / 2 < lastEnd + space) {
					continue;
				}
				textPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(label, content.left - dp(xAxis.getXOffset()), at - (m.ascent + m.descent) / 2,
						textPaint);
				lastEnd = at + height / 2;
			} else {
				float width = textPaint.measureText(label);
				float left = at - width / 2;
				if (xAxis.isAvoidFirstLastClippingEnabled()) {
					left = Math.max(0, Math.min(getWidth() - width, left));
				}
				if (left < lastEnd + space) {
					continue;
				}
				textPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(label, left, content.bottom + dp(xAxis.getYOffset()) - m.ascent, textPaint);
				lastEnd = left + width;
			}
		}
	}

	/** Draws the bars or lines over the axes. */
	protected abstract void drawData(Canvas canvas);
}
