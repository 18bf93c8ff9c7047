/*
 * Stand-in for MPAndroidChart's Chart (com.github.mikephil.charting.charts), which no registry here
 * serves: the base of the chart views. A chart keeps the data it is given, draws it plainly (see
 * each chart), lists the names and colours of its data in a legend, writes the description in
 * the lower right corner and the no-data text while it has no values. A tap selects the value
 * under it and tells the listener, a tap on the selected value or beside the values selects
 * nothing; a marker view, when set, is drawn by the selected value. The animations grow the
 * values from nothing along x, y or both.
 */
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

	protected T data;
	private String description = "";
	private String noDataText = "暂无数据";
	private String noDataTextDescription;
	private boolean touchEnabled = true;
	private OnChartValueSelectedListener selectionListener;
	protected Highlight[] highlights;
	private MarkerView markerView;
	private final Legend legend = new Legend();

	/** How much of the values the animations have shown so far, along x and along y (0 to 1). */
	protected float phaseX = 1f;
	protected float phaseY = 1f;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Where the values are drawn; worked out again on every draw. */
	protected final RectF content = new RectF();
	private final DecimalFormat defaultFormat = new DecimalFormat("###,###,##0.##");
	private float downX;
	private float downY;
	private final int touchSlop;

	public Chart(Context context) {
		this(context, null);
	}

	public Chart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Chart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setData(T data) {
		this.data = data;
		highlights = null;
		invalidate();
	}

	public T getData() {
		return data;
	}

	public void clear() {
		data = null;
		highlights = null;
		invalidate();
	}

	public void setDescription(String description) {
		this.description = description;
		invalidate();
	}

	public void setNoDataText(String text) {
		noDataText = text;
		invalidate();
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
		invalidate();
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		selectionListener = listener;
	}

	public void setMarkerView(MarkerView markerView) {
		this.markerView = markerView;
	}

	public Legend getLegend() {
		return legend;
	}

	/** Selects the given values (null or empty for none) without telling the listener. */
	public void highlightValues(Highlight[] highs) {
		highlights = highs == null || highs.length == 0 ? null : highs;
		invalidate();
	}

	/** The x-axis label at the index, or null. */
	public String getXValue(int index) {
		if (data == null || index < 0 || index >= data.getXVals().size()) {
			return null;
		}
		return data.getXVals().get(index);
	}

	public void animateX(int durationMillis) {
		animatePhase(true, durationMillis, null);
	}

	public void animateY(int durationMillis) {
		animatePhase(false, durationMillis, null);
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
		animatePhase(true, durationMillisX, null);
		animatePhase(false, durationMillisY, null);
	}

	public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX,
			Easing.EasingOption easingY) {
		animatePhase(true, durationMillisX, easingX);
		animatePhase(false, durationMillisY, easingY);
	}

	private void animatePhase(final boolean alongX, int durationMillis, final Easing.EasingOption easing) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(durationMillis);
		if (easing != null) {
			animator.setInterpolator(new TimeInterpolator() {
				@Override
				public float getInterpolation(float input) {
					return easing.ease(input);
				}
			});
		}
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float phase = (Float) animation.getAnimatedValue();
				if (alongX) {
					phaseX = phase;
				} else {
					phaseY = phase;
				}
				invalidate();
			}
		});
		animator.start();
	}

	protected float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	/** The value as text, by the formatter if there is one. */
	protected String formatValue(ValueFormatter formatter, float value) {
		return formatter != null ? formatter.getFormattedValue(value) : defaultFormat.format(value);
	}

	/** Whether the value of that data set at that x-index is selected. */
	protected boolean isHighlighted(int xIndex, int dataSetIndex) {
		return highlights != null && highlights[0].getXIndex() == xIndex
				&& highlights[0].getDataSetIndex() == dataSetIndex;
	}

	/** Draws the values into content (already cut down for the legend). */
	protected abstract void drawChart(Canvas canvas);

	/** The selection for a tap at x, y, or null when the tap is beside the values. */
	protected abstract Highlight getHighlightByTouchPoint(float x, float y);

	/** Where the marker of the selection goes, {x, y}, as last drawn. */
	protected abstract float[] getMarkerPosition(Highlight h);

	/** The legend's names and colours: by default one per named data set, in its first colour. */
	protected void collectLegend(List<String> labels, List<Integer> colors) {
		for (DataSet<?> set : data.getDataSets()) {
			if (set.getLabel() != null && set.getLabel().length() > 0) {
				labels.add(set.getLabel());
				colors.add(set.getColor(0));
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		content.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		if (data == null || data.getEntryCount() == 0) {
			drawNoData(canvas);
			return;
		}
		drawLegend(canvas);
		drawChart(canvas);
		drawMarker(canvas);
		if (description != null && description.length() > 0) {
			textPaint.setTypeface(null);
			textPaint.setTextSize(dp(9));
			textPaint.setColor(Color.BLACK);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight() - dp(10),
					getHeight() - getPaddingBottom() - dp(10), textPaint);
		}
	}

	private void drawNoData(Canvas canvas) {
		textPaint.setTypeface(null);
		textPaint.setTextSize(dp(12));
		textPaint.setColor(Color.rgb(247, 189, 51));
		textPaint.setTextAlign(Paint.Align.CENTER);
		float x = content.centerX();
		float y = content.centerY();
		if (noDataText != null) {
			canvas.drawText(noDataText, x, y, textPaint);
		}
		if (noDataTextDescription != null) {
			canvas.drawText(noDataTextDescription, x, y + textPaint.getFontSpacing(), textPaint);
		}
	}

	private void drawLegend(Canvas canvas) {
		if (!legend.isEnabled()) {
			return;
		}
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		collectLegend(labels, colors);
		if (labels.isEmpty()) {
			return;
		}
		textPaint.setTypeface(legend.getTypeface());
		textPaint.setTextSize(dp(legend.getTextSize()));
		textPaint.setColor(legend.getTextColor());
		textPaint.setTextAlign(Paint.Align.LEFT);
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		float form = dp(legend.getFormSize());
		float formGap = dp(5);
		float lineHeight = Math.max(form, metrics.descent - metrics.ascent);
		float xSpace = dp(legend.getXEntrySpace());
		float ySpace = dp(legend.getYEntrySpace());
		float xOffset = dp(legend.getXOffset());
		float yOffset = dp(legend.getYOffset());
		float[] widths = new float[labels.size()];
		float widest = 0;
		for (int i = 0; i < widths.length; i++) {
			widths[i] = form + formGap + textPaint.measureText(labels.get(i));
			widest = Math.max(widest, widths[i]);
		}
		float[] xs = new float[widths.length];
		float[] ys = new float[widths.length];
		Legend.LegendPosition position = legend.getPosition();
		if (position == Legend.LegendPosition.RIGHT_OF_CHART
				|| position == Legend.LegendPosition.RIGHT_OF_CHART_INSIDE) {
			float x = content.right - xOffset - widest;
			float height = widths.length * lineHeight + (widths.length - 1) * ySpace;
			float y = position == Legend.LegendPosition.RIGHT_OF_CHART ? content.centerY() - height / 2
					: content.top + yOffset;
			for (int i = 0; i < widths.length; i++) {
				xs[i] = x;
				ys[i] = y + i * (lineHeight + ySpace);
			}
			if (position == Legend.LegendPosition.RIGHT_OF_CHART) {
				content.right = x - xOffset;
			}
		} else {
			// Entries run in rows below the chart, a new row where the width is used up.
			List<Integer> rowStarts = new ArrayList<Integer>();
			List<Float> rowWidths = new ArrayList<Float>();
			float rowWidth = 0;
			for (int i = 0; i < widths.length; i++) {
				float add = (rowStarts.isEmpty() || rowWidth == 0 ? 0 : xSpace) + widths[i];
				if (rowStarts.isEmpty() || (rowWidth > 0 && rowWidth + add > content.width() - 2 * xOffset)) {
					if (!rowStarts.isEmpty()) {
						rowWidths.add(rowWidth);
					}
					rowStarts.add(i);
					rowWidth = widths[i];
				} else {
					rowWidth += add;
				}
			}
			rowWidths.add(rowWidth);
			float height = rowStarts.size() * lineHeight + (rowStarts.size() - 1) * ySpace;
			float top = content.bottom - yOffset - height;
			for (int row = 0; row < rowStarts.size(); row++) {
				int end = row + 1 < rowStarts.size() ? rowStarts.get(row + 1) : widths.length;
				float x = position == Legend.LegendPosition.BELOW_CHART_CENTER
						? content.centerX() - rowWidths.get(row) / 2 : content.left + xOffset;
				for (int i = rowStarts.get(row); i < end; i++) {
					xs[i] = x;
					ys[i] = top + row * (lineHeight + ySpace);
					x += widths[i] + xSpace;
				}
			}
			content.bottom = top - yOffset;
		}
		for (int i = 0; i < widths.length; i++) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(colors.get(i));
			float formTop = ys[i] + (lineHeight - form) / 2;
			canvas.drawRect(xs[i], formTop, xs[i] + form, formTop + form, paint);
			float baseline = ys[i] + (lineHeight - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent;
			canvas.drawText(labels.get(i), xs[i] + form + formGap, baseline, textPaint);
		}
	}

	private void drawMarker(Canvas canvas) {
		if (markerView == null || highlights == null) {
			return;
		}
		Entry e = entryFor(highlights[0]);
		float[] position = getMarkerPosition(highlights[0]);
		if (e == null || position == null) {
			return;
		}
		markerView.refreshContent(e, highlights[0].getDataSetIndex());
		markerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		markerView.layout(0, 0, markerView.getMeasuredWidth(), markerView.getMeasuredHeight());
		int save = canvas.save();
		canvas.translate(position[0] + markerView.getXOffset(), position[1] + markerView.getYOffset());
		markerView.draw(canvas);
		canvas.restoreToCount(save);
	}

	private Entry entryFor(Highlight h) {
		DataSet<?> set = data == null ? null : data.getDataSetByIndex(h.getDataSetIndex());
		return set == null ? null : set.getEntryForXIndex(h.getXIndex());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || data == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
				selectAt(event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void selectAt(float x, float y) {
		Highlight h = getHighlightByTouchPoint(x, y);
		Entry e = h == null ? null : entryFor(h);
		if (e == null || (highlights != null && h.equalTo(highlights[0]))) {
			highlightValues(null);
			if (selectionListener != null) {
				selectionListener.onNothingSelected();
			}
		} else {
			highlightValues(new Highlight[] { h });
			if (selectionListener != null) {
				selectionListener.onValueSelected(e, h.getDataSetIndex(), h);
			}
		}
	}
}
