/*
 * Stand-in for MPAndroidChart's LineChart (com.github.mikephil.charting.charts), which no registry
 * here serves. Draws each data set as a line through its values at the middle of their x-index
 * slots (a smooth curve when the set asks for it), with a circle at each point and the values
 * written above; along x the animation draws the points from left to right. A selected point gets
 * an upright line through it; a tap selects the point of the slot under it nearest to the tap.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

public class LineChart extends BarLineChartBase<LineData> {

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private float pointX(Entry e) {
		return slotStart(e.getXIndex()) + slotSize() / 2;
	}

	private float pointY(Entry e) {
		return valueToPixel(e.getVal() * phaseY);
	}

	@Override
	protected void drawData(Canvas canvas) {
		List<LineDataSet> sets = data.getDataSets();
		for (int d = 0; d < sets.size(); d++) {
			LineDataSet set = sets.get(d);
			List<Entry> entries = set.getYVals();
			int shown = (int) Math.ceil(entries.size() * phaseX);
			Path path = new Path();
			for (int k = 0; k < shown; k++) {
				Entry e = entries.get(k);
				float x = pointX(e);
				float y = pointY(e);
				if (k == 0) {
					path.moveTo(x, y);
				} else if (set.isDrawCubicEnabled()) {
					Entry before = entries.get(k - 1);
					float middle = (pointX(before) + x) / 2;
					path.cubicTo(middle, pointY(before), middle, y, x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(dp(set.getLineWidth()));
			paint.setColor(set.getColor(0));
			canvas.drawPath(path, paint);

			paint.setStyle(Paint.Style.FILL);
			paint.setColor(set.getCircleColor());
			for (int k = 0; k < shown; k++) {
				canvas.drawCircle(pointX(entries.get(k)), pointY(entries.get(k)), dp(set.getCircleSize()), paint);
			}

			if (set.isDrawValuesEnabled() && valuesShown()) {
				textPaint.setTypeface(set.getValueTypeface());
				textPaint.setTextSize(dp(set.getValueTextSize()));
				textPaint.setColor(set.getValueTextColor());
				textPaint.setTextAlign(Paint.Align.CENTER);
				for (int k = 0; k < shown; k++) {
					Entry e = entries.get(k);
					canvas.drawText(formatValue(set.getValueFormatter(), e.getVal()), pointX(e),
							pointY(e) - dp(set.getCircleSize()) - dp(3), textPaint);
				}
			}

			for (int k = 0; k < shown; k++) {
				Entry e = entries.get(k);
				if (isHighlighted(e.getXIndex(), d)) {
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(dp(1));
					paint.setColor(Color.rgb(255, 187, 115));
					canvas.drawLine(pointX(e), content.top, pointX(e), content.bottom, paint);
				}
			}
		}
	}

	@Override
	protected Highlight getHighlightByTouchPoint(float x, float y) {
		int slot = slotAt(x, y);
		if (slot < 0) {
			return null;
		}
		Highlight nearest = null;
		float best = Float.MAX_VALUE;
		List<LineDataSet> sets = data.getDataSets();
		for (int d = 0; d < sets.size(); d++) {
			Entry e = sets.get(d).getEntryForXIndex(slot);
			if (e != null && Math.abs(pointY(e) - y) < best) {
				best = Math.abs(pointY(e) - y);
				nearest = new Highlight(slot, d);
			}
		}
		return nearest;
	}

	@Override
	protected float[] getMarkerPosition(Highlight h) {
		LineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
		Entry e = set == null ? null : set.getEntryForXIndex(h.getXIndex());
		return e == null ? null : new float[] { pointX(e), pointY(e) };
	}
}
