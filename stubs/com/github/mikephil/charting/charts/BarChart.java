/*
 * Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts), which no registry
 * here serves. Draws the data sets' bars side by side in each x-index's slot (less each set's bar
 * space), from 0 to the value in the set's colours, optionally over a grey full-length shadow,
 * with the values written at the bar ends (outside or inside). A selected bar is darkened; a tap
 * on a bar's slot selects it.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Highlight;

import java.util.List;

/**
 * Draws each data set's bars side by side within an x-index slot, with barRect giving the
 * rectangle for the drawing pass and for the tap and marker lookups alike. All bars are filled
 * first, and the value labels follow in a second pass, placed outside or inside the bar end
 * according to the value's sign and drawValueAboveBar.
 */
public class BarChart extends BarLineChartBase<BarData> {

	private boolean drawBarShadow;
	private boolean drawValueAboveBar = true;

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
		invalidate();
	}

	public void setDrawValueAboveBar(boolean enabled) {
		drawValueAboveBar = enabled;
		invalidate();
	}

	/** The rectangle of the bar of that data set at that x-index, as it is drawn now. */
	private RectF barRect(int dataSetIndex, BarDataSet set, float value, int xIndex) {
		float slot = slotSize();
		float space = slot * set.getBarSpacePercent() / 100f;
		float barWidth = (slot - space) / data.getDataSetCount();
		float from = slotStart(xIndex) + space / 2 + dataSetIndex * barWidth;
		float zero = valueToPixel(0);
		float end = valueToPixel(value * phaseY);
		if (isHorizontal()) {
			return new RectF(Math.min(zero, end), from, Math.max(zero, end), from + barWidth);
		}
		return new RectF(from, Math.min(zero, end), from + barWidth, Math.max(zero, end));
	}

	@Override
	protected void drawData(Canvas canvas) {
		List<BarDataSet> sets = data.getDataSets();
		for (int d = 0; d < sets.size(); d++) {
			BarDataSet set = sets.get(d);
			List<BarEntry> entries = set.getYVals();
			// Every entry is drawn whatever phaseX is, so in this stub an x animation does not
			// reveal the bars one by one, unlike MPAndroidChart, whose bar renderer draws only the
			// share of entries given by phaseX.
			for (int k = 0; k < entries.size(); k++) {
				BarEntry e = entries.get(k);
				RectF bar = barRect(d, set, e.getVal(), e.getXIndex());
				paint.setStyle(Paint.Style.FILL);
				if (drawBarShadow) {
					paint.setColor(Color.rgb(215, 215, 215));
					if (isHorizontal()) {
						canvas.drawRect(content.left, bar.top, content.right, bar.bottom, paint);
					} else {
						canvas.drawRect(bar.left, content.top, bar.right, content.bottom, paint);
					}
				}
				paint.setColor(set.getColor(k));
				canvas.drawRect(bar, paint);
				if (isHighlighted(e.getXIndex(), d)) {
					paint.setColor(Color.argb(120, 0, 0, 0));
					canvas.drawRect(bar, paint);
				}
			}
		}
		if (!valuesShown()) {
			return;
		}
		for (int d = 0; d < sets.size(); d++) {
			BarDataSet set = sets.get(d);
			if (!set.isDrawValuesEnabled()) {
				continue;
			}
			textPaint.setTypeface(set.getValueTypeface());
			textPaint.setTextSize(dp(set.getValueTextSize()));
			textPaint.setColor(set.getValueTextColor());
			Paint.FontMetrics m = textPaint.getFontMetrics();
			float gap = dp(4);
			for (BarEntry e : set.getYVals()) {
				RectF bar = barRect(d, set, e.getVal(), e.getXIndex());
				String text = formatValue(set.getValueFormatter(), e.getVal());
				boolean positive = e.getVal() >= 0;
				if (isHorizontal()) {
					float textWidth = textPaint.measureText(text);
					float x = positive == drawValueAboveBar ? bar.right + gap : bar.left - gap - textWidth;
					if (!drawValueAboveBar) {
						x = positive ? bar.right - gap - textWidth : bar.left + gap;
					}
					textPaint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(text, x, bar.centerY() - (m.ascent + m.descent) / 2, textPaint);
				} else {
					float y;
					if (drawValueAboveBar) {
						y = positive ? bar.top - gap - m.descent : bar.bottom + gap - m.ascent;
					} else {
						y = positive ? bar.top + gap - m.ascent : bar.bottom - gap - m.descent;
					}
					textPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(text, bar.centerX(), y, textPaint);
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
		List<BarDataSet> sets = data.getDataSets();
		for (int d = 0; d < sets.size(); d++) {
			BarDataSet set = sets.get(d);
			RectF bar = barRect(d, set, 0, slot);
			float along = isHorizontal() ? y : x;
			float from = isHorizontal() ? bar.top : bar.left;
			float to = isHorizontal() ? bar.bottom : bar.right;
			if (along >= from && along <= to && set.getEntryForXIndex(slot) != null) {
				return new Highlight(slot, d);
			}
		}
		// A tap in the gap of a slot picks the first data set with a bar there.
		for (int d = 0; d < sets.size(); d++) {
			if (sets.get(d).getEntryForXIndex(slot) != null) {
				return new Highlight(slot, d);
			}
		}
		return null;
	}

	@Override
	protected float[] getMarkerPosition(Highlight h) {
		BarDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
		BarEntry e = set == null ? null : set.getEntryForXIndex(h.getXIndex());
		if (e == null) {
			return null;
		}
		RectF bar = barRect(h.getDataSetIndex(), set, e.getVal(), e.getXIndex());
		if (isHorizontal()) {
			return new float[] { e.getVal() >= 0 ? bar.right : bar.left, bar.centerY() };
		}
		return new float[] { bar.centerX(), e.getVal() >= 0 ? bar.top : bar.bottom };
	}
}
