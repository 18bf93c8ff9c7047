/*
 * Draws one month as 7 columns: a header row of weekday names, then six week rows starting on
 * Sunday. A horizontal fling steps the month and reports the new year and month. In SINGLE mode a
 * tap selects a day and reports it. year, month and selectedDay are the shared state that onDraw
 * paints from, so each path that changes them calls invalidate, and any change of month clears the
 * selection.
 */
package com.calsatro.skydstore.bill.view.calendar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calsatro.skydstore.bill.view.calendar.cons.DPMode;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 月历：显示一个月（星期日开头，6 行 7 列），左右滑动翻月并通过 OnDateChangeListener 报告新的年月；
 * DPMode.SINGLE 时点一天即选定，通过 OnDatePickedListener 报告 "年.月.日"（如 "2016.3.8"）。
 */
public class MonthView extends View {

	/** 年月改变的监听 */
	public interface OnDateChangeListener {
		void onDateChange(int year, int month);
	}

	/** 日期选定的监听 */
	public interface OnDatePickedListener {
		void onDatePicked(String date);
	}

	/**
	 * Indexed by column, with 0 for Sunday, the same numbering firstWeekday returns.
	 */
	private static final String[] WEEKS = { "日", "一", "二", "三", "四", "五", "六" };

	/** 公历节日，键为 "月.日" */
	private static final Map<String, String> FESTIVALS = new HashMap<String, String>();
	static {
		FESTIVALS.put("1.1", "元旦");
		FESTIVALS.put("2.14", "情人节");
		FESTIVALS.put("3.8", "妇女节");
		FESTIVALS.put("3.12", "植树节");
		FESTIVALS.put("4.1", "愚人节");
		FESTIVALS.put("5.1", "劳动节");
		FESTIVALS.put("5.4", "青年节");
		FESTIVALS.put("6.1", "儿童节");
		FESTIVALS.put("7.1", "建党节");
		FESTIVALS.put("8.1", "建军节");
		FESTIVALS.put("9.10", "教师节");
		FESTIVALS.put("10.1", "国庆节");
		FESTIVALS.put("12.25", "圣诞节");
	}

	private DPMode mDPMode = DPMode.NONE;
	/**
	 * month runs from 1 to 12, unlike Calendar's 0-based MONTH, and it starts at the current
	 * month.
	 */
	private int year, month;
	/**
	 * 0 means no day is selected.
	 */
	private int selectedDay;
	private boolean isFestivalDisplay;
	private boolean isTodayDisplay;
	private OnDateChangeListener onDateChangeListener;
	private OnDatePickedListener onDatePickedListener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector detector;

	public MonthView(Context context) {
		this(context, null);
	}

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				pick(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Ignores flings that move more vertically than horizontally, and flings whose e1
				// is null because the down event was not seen.
				if (e1 == null || Math.abs(e2.getX() - e1.getX()) < Math.abs(e2.getY() - e1.getY())) {
					return false;
				}
				// 向左滑到下个月，向右滑到上个月
				changeMonth(e2.getX() < e1.getX() ? 1 : -1);
				return true;
			}
		});
	}

	public void setDPMode(DPMode mode) {
		this.mDPMode = mode;
	}

	/**
	 * 显示某年某月，month 为 1 到 12
	 */
	public void setDate(int year, int month) {
		this.year = year;
		this.month = month;
		selectedDay = 0;
		invalidate();
	}

	public void setFestivalDisplay(boolean display) {
		this.isFestivalDisplay = display;
		invalidate();
	}

	public void setTodayDisplay(boolean display) {
		this.isTodayDisplay = display;
		invalidate();
	}

	public void setOnDateChangeListener(OnDateChangeListener listener) {
		this.onDateChangeListener = listener;
	}

	public void setOnDatePickedListener(OnDatePickedListener listener) {
		this.onDatePickedListener = listener;
	}

	/**
	 * Wraps across years, so month 12 plus 1 gives January of the next year, and month 1 minus 1
	 * gives December of the previous year. The listener hears of the change only after the redraw
	 * is requested.
	 */
	private void changeMonth(int step) {
		month += step;
		if (month > 12) {
			month = 1;
			year++;
		} else if (month < 1) {
			month = 12;
			year--;
		}
		selectedDay = 0;
		invalidate();
		if (onDateChangeListener != null) {
			onDateChangeListener.onDateChange(year, month);
		}
	}

	/** 本月 1 号是星期几，星期日为 0 */
	private int firstWeekday() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a month that starts on a
		// Wednesday gives 4 - 1 = 3.
		return c.get(Calendar.DAY_OF_WEEK) - 1;
	}

	private int daysOfMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Splits the view into 7 equal rows and 7 equal columns. Taps on the header row, past the last
	 * column, or on cells before day 1 or after the month's last day are ignored.
	 */
	private void pick(float x, float y) {
		if (mDPMode != DPMode.SINGLE) {
			return;
		}
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / 7f;
		int row = (int) (y / cellH) - 1;// 第一行是星期
		int col = (int) (x / cellW);
		if (row < 0 || col < 0 || col > 6) {
			return;
		}
		// This inverts onDraw's layout. If the month starts on a Wednesday (first = 3), a tap in
		// the second week row (row 1) and column 0 gives 1*7 + 0 - 3 + 1 = 5.
		int day = row * 7 + col - firstWeekday() + 1;
		if (day < 1 || day > daysOfMonth()) {
			return;
		}
		selectedDay = day;
		invalidate();
		if (onDatePickedListener != null) {
			onDatePickedListener.onDatePicked(year + "." + month + "." + day);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without an exact height the view is as tall as it is wide, so each of the 7 rows is as
		// tall as a column is wide.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : width;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / 7f;
		// Text is one third of the smaller cell side. drawText places the baseline, so adding
		// textSize/3 to a centre y roughly centres the glyphs.
		float textSize = Math.min(cellW, cellH) / 3f;
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) + 1 == month;

		paint.setTextSize(textSize);
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEKS[i], cellW * i + cellW / 2, cellH / 2 + textSize / 3, paint);
		}

		int first = firstWeekday();
		int days = daysOfMonth();
		for (int day = 1; day <= days; day++) {
			// Day 1 sits at column first, and every 7 cells start a new row; the +1 on the row
			// skips the header.
			int index = first + day - 1;
			float cx = cellW * (index % 7) + cellW / 2;
			float cy = cellH * (index / 7 + 1) + cellH / 2;
			boolean isToday = isTodayDisplay && thisMonth && today.get(Calendar.DAY_OF_MONTH) == day;
			if (day == selectedDay || isToday) {
				paint.setColor(day == selectedDay ? Color.rgb(0x3f, 0x91, 0xf0) : Color.rgb(0xe0, 0xe0, 0xe0));
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) / 2 - 2, paint);
			}
			paint.setColor(day == selectedDay ? Color.WHITE : Color.BLACK);
			paint.setTextSize(textSize);
			String festival = isFestivalDisplay ? FESTIVALS.get(month + "." + day) : null;
			if (festival == null) {
				canvas.drawText(String.valueOf(day), cx, cy + textSize / 3, paint);
			} else {
				// When a day has a festival, the number sits on the centre line and the smaller
				// festival label goes below it.
				canvas.drawText(String.valueOf(day), cx, cy, paint);
				paint.setTextSize(textSize * 0.6f);
				// On the selected day the label stays white so it can be read on the filled
				// circle.
				if (day != selectedDay) {
					paint.setColor(Color.RED);
				}
				canvas.drawText(festival, cx, cy + textSize * 0.8f, paint);
			}
		}
	}
}
