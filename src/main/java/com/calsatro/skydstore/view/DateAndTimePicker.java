/*
 * Builds two pickers in code, a date picker without its calendar view above a 24-hour time picker,
 * and converts between them and a Calendar in the device's default time zone. A caller sets the
 * shown moment with setCurrentDate and reads the choice back with getCurrentDate.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期和时间选择: a date picker above a 24-hour time picker, for a dialog's view. The chosen
 * moment is read back as a Calendar with the seconds cleared.
 */
public class DateAndTimePicker extends LinearLayout {

	private DatePicker datePicker;
	private TimePicker timePicker;

	public DateAndTimePicker(Context context) {
		super(context);
		initView(context);
	}

	public DateAndTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DateAndTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Every constructor ends here, so both pickers exist before any setter runs.
	 */
	private void initView(Context context) {
		setOrientation(VERTICAL);
		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		addView(datePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(timePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setCurrentDate(Date date) {
		// date must not be null; its epoch milliseconds go through the long overload.
		setCurrentDate(date.getTime());
	}

	/**
	 * Shows the given moment (milliseconds since the epoch) in both pickers.
	 */
	public void setCurrentDate(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	/**
	 * 获取当前选择的日期时间
	 */
	public Calendar getCurrentDate() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, so two reads of the same picked
		// minute give equal Calendars; the month passed on is 0-based, as the date picker gives
		// it.
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		return calendar;
	}
}
