/*
 * Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts), which no registry
 * here serves. Draws the pie's one data set as slices from the rotation angle (degrees, clockwise
 * from 3 o'clock), each its share of the total, optionally with a hole in the middle (radius in
 * percent of the pie) ringed by a see-through circle, the centre text in the hole, and each
 * slice's value (as a percentage with setUsePercentValues) and name on it. A selected slice moves
 * out by the data set's selection shift; a tap on a slice selects it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * Works out the pie's geometry on each drawChart call. The radius is the smaller side of content
 * less the selection shift, and the hole radius follows from it. Each slice's start and sweep come
 * from its absolute value's share of the total, times phaseY. getHighlightByTouchPoint and
 * getMarkerPosition read these stored fields, so taps and the marker follow the layout of the last
 * frame drawn.
 */
public class PieChart extends Chart<PieData> {

	private float rotationAngle = 270f;
	private boolean drawHole = true;
	private float holeRadius = 50f;
	private int holeColor = Color.WHITE;
	private boolean holeTransparent;
	private float transparentCircleRadius = 55f;
	private int transparentCircleColor = Color.WHITE;
	private boolean drawCenterText = true;
	private String centerText;
	private Typeface centerTextTypeface;
	private boolean drawSliceText = true;
	private boolean usePercentValues;

	/** As last drawn: the centre, the radius, the hole's radius and each slice's start and sweep. */
	private float centerX;
	private float centerY;
	private float radius;
	private float drawnHoleRadius;
	private float[] sliceStarts = new float[0];
	private float[] sliceSweeps = new float[0];

	public PieChart(Context context) {
		super(context);
	}

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRotationAngle(float angle) {
		rotationAngle = angle;
		invalidate();
	}

	/** This stand-in's pie does not turn by touch, so there is nothing to switch. */
	public void setRotationEnabled(boolean enabled) {
	}

	/** Nothing is dragged in this stand-in, so there is nothing to slow down. */
	public void setDragDecelerationFrictionCoef(float coef) {
	}

	public void setDrawHoleEnabled(boolean enabled) {
		drawHole = enabled;
		invalidate();
	}

	public void setHoleRadius(float percent) {
		holeRadius = percent;
		invalidate();
	}

	public void setHoleColor(int color) {
		holeColor = color;
		invalidate();
	}

	public void setHoleColorTransparent(boolean transparent) {
		holeTransparent = transparent;
		invalidate();
	}

	public void setTransparentCircleRadius(float percent) {
		transparentCircleRadius = percent;
		invalidate();
	}

	public void setTransparentCircleColor(int color) {
		transparentCircleColor = color;
		invalidate();
	}

	public void setDrawCenterText(boolean enabled) {
		drawCenterText = enabled;
		invalidate();
	}

	public void setCenterText(String text) {
		centerText = text;
		invalidate();
	}

	public void setCenterTextTypeface(Typeface typeface) {
		centerTextTypeface = typeface;
		invalidate();
	}

	public void setDrawSliceText(boolean enabled) {
		drawSliceText = enabled;
		invalidate();
	}

	public void setUsePercentValues(boolean enabled) {
		usePercentValues = enabled;
		invalidate();
	}

	@Override
	protected void collectLegend(List<String> labels, List<Integer> colors) {
		PieDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		for (int k = 0; k < entries.size(); k++) {
			String name = getXValue(entries.get(k).getXIndex());
			if (name != null) {
				labels.add(name);
				colors.add(set.getColor(k));
			}
		}
	}

	@Override
	protected void drawChart(Canvas canvas) {
		PieDataSet set = data.getDataSet();
		List<Entry> entries = set.getYVals();
		float total = 0;
		for (Entry e : entries) {
			total += Math.abs(e.getVal());
		}
		float shift = dp(set.getSelectionShift());
		centerX = content.centerX();
		centerY = content.centerY();
		radius = Math.max(0, Math.min(content.width(), content.height()) / 2 - shift);
		drawnHoleRadius = drawHole ? radius * holeRadius / 100f : 0;
		float gap = radius > 0 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0;
		sliceStarts = new float[entries.size()];
		sliceSweeps = new float[entries.size()];

		float angle = rotationAngle;
		paint.setStyle(drawnHoleRadius > 0 ? Paint.Style.STROKE : Paint.Style.FILL);
		paint.setStrokeWidth(radius - drawnHoleRadius);
		float ringRadius = drawnHoleRadius > 0 ? (radius + drawnHoleRadius) / 2 : radius;
		for (int k = 0; k < entries.size(); k++) {
			Entry e = entries.get(k);
			float sweep = total > 0 ? Math.abs(e.getVal()) / total * 360f * phaseY : 0;
			sliceStarts[k] = angle;
			sliceSweeps[k] = sweep;
			float dx = 0;
			float dy = 0;
			if (isHighlighted(e.getXIndex(), 0)) {
				double mid = Math.toRadians(angle + sweep / 2);
				dx = (float) Math.cos(mid) * shift;
				dy = (float) Math.sin(mid) * shift;
			}
			float drawnSweep = Math.max(0, sweep - (sweep > gap ? gap : 0));
			paint.setColor(set.getColor(k));
			RectF oval = new RectF(centerX - ringRadius + dx, centerY - ringRadius + dy,
					centerX + ringRadius + dx, centerY + ringRadius + dy);
			canvas.drawArc(oval, angle + (sweep - drawnSweep) / 2, drawnSweep, drawnHoleRadius == 0, paint);
			angle += sweep;
		}

		paint.setStyle(Paint.Style.FILL);
		if (drawnHoleRadius > 0) {
			float circle = radius * transparentCircleRadius / 100f;
			if (circle > drawnHoleRadius) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(circle - drawnHoleRadius);
				paint.setColor(transparentCircleColor);
				paint.setAlpha(100);
				canvas.drawCircle(centerX, centerY, (circle + drawnHoleRadius) / 2, paint);
				paint.setStyle(Paint.Style.FILL);
			}
			if (!holeTransparent) {
				paint.setColor(holeColor);
				canvas.drawCircle(centerX, centerY, drawnHoleRadius, paint);
			}
		}

		drawValues(canvas, set, total, ringRadius);

		if (drawCenterText && centerText != null && centerText.length() > 0) {
			textPaint.setTypeface(centerTextTypeface);
			textPaint.setTextSize(dp(12));
			textPaint.setColor(Color.BLACK);
			textPaint.setTextAlign(Paint.Align.CENTER);
			Paint.FontMetrics m = textPaint.getFontMetrics();
			canvas.drawText(centerText, centerX, centerY - (m.ascent + m.descent) / 2, textPaint);
		}
	}

	private void drawValues(Canvas canvas, PieDataSet set, float total, float ringRadius) {
		textPaint.setTypeface(set.getValueTypeface());
		textPaint.setTextSize(dp(set.getValueTextSize()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		float textRadius = drawnHoleRadius > 0 ? ringRadius : radius * 0.65f;
		List<Entry> entries = set.getYVals();
		for (int k = 0; k < entries.size(); k++) {
			Entry e = entries.get(k);
			double mid = Math.toRadians(sliceStarts[k] + sliceSweeps[k] / 2);
			float x = centerX + (float) Math.cos(mid) * textRadius;
			float y = centerY + (float) Math.sin(mid) * textRadius;
			if (set.isDrawValuesEnabled()) {
				float value = usePercentValues && total > 0 ? Math.abs(e.getVal()) / total * 100f : e.getVal();
				textPaint.setColor(set.getValueTextColor());
				canvas.drawText(formatValue(set.getValueFormatter(), value), x, y, textPaint);
				y += textPaint.getFontSpacing();
			}
			String name = getXValue(e.getXIndex());
			if (drawSliceText && name != null) {
				textPaint.setColor(Color.WHITE);
				canvas.drawText(name, x, y, textPaint);
			}
		}
	}

	@Override
	protected Highlight getHighlightByTouchPoint(float x, float y) {
		float distance = (float) Math.hypot(x - centerX, y - centerY);
		if (distance > radius || distance < drawnHoleRadius) {
			return null;
		}
		float angle = (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
		for (int k = 0; k < sliceStarts.length; k++) {
			float into = ((angle - sliceStarts[k]) % 360f + 360f) % 360f;
			if (into < sliceSweeps[k]) {
				return new Highlight(data.getDataSet().getYVals().get(k).getXIndex(), 0);
			}
		}
		return null;
	}

	@Override
	protected float[] getMarkerPosition(Highlight h) {
		List<Entry> entries = data.getDataSet().getYVals();
		for (int k = 0; k < entries.size() && k < sliceStarts.length; k++) {
			if (entries.get(k).getXIndex() == h.getXIndex()) {
				double mid = Math.toRadians(sliceStarts[k] + sliceSweeps[k] / 2);
				float r = (radius + drawnHoleRadius) / 2;
				return new float[] { centerX + (float) Math.cos(mid) * r, centerY + (float) Math.sin(mid) * r };
			}
		}
		return null;
	}
}
