/*
 * Shows a single-date month calendar opened at the date parsed from the time extra, and reports
 * the picked date over RxBus as a ChangSingleAndDou3Event. onCreate turns the extra into a
 * Calendar through BookUtility.String2Date, fills the year-month header and sets the MonthView to
 * that month. Later paging only rewrites the header. A pick closes the page and posts the event
 * only if RxBus reports an observable.
 */
package com.calsatro.skydstore.bill.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.bill.rxbus.ChangSingleAndDou3Event;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.bill.view.calendar.cons.DPMode;
import com.calsatro.skydstore.bill.view.calendar.views.MonthView;

import java.util.Calendar;

/**
 * 数据图表日历选择
 */

public class SelectCalendarChart2Activity extends Activity implements MonthView.OnDateChangeListener, MonthView.OnDatePickedListener {

	private MonthView monthView;
	private LinearLayout dialogLayout;
	private TextView makesureTV;
	private TextView showtimeTV;
	private TextView cancelTV;
	private Calendar now ;
	private String timeString ;
	private String date ="aa";
	private LinearLayout llom ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_calendar);

		showtimeTV = (TextView) findViewById(R.id.tv_tonghua1);
		cancelTV = (TextView) findViewById(R.id.btn_back_gv_a);
		makesureTV = (TextView) findViewById(R.id.btn_back_gv_b);
		// This extra is the only date input, so it must be a string BookUtility.String2Date can
		// parse.
		timeString = getIntent().getStringExtra("time");

		now = Calendar.getInstance();
		now.setTime(BookUtility.String2Date(timeString));

		// Calendar months count from zero, so one is added for the header and for setDate.
		int monetInt = now.get(Calendar.MONTH) + 1;

		showtimeTV.setText(now.get(Calendar.YEAR)+"\u951f\u65a4\u62f7"+monetInt+"\u951f\u65a4\u62f7");
		monthView = (MonthView) findViewById(R.id.month_calendar);
		//设置日历模式
		monthView.setDPMode(DPMode.SINGLE);

		monthView.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);

		monthView.setFestivalDisplay(true);

		monthView.setTodayDisplay(true);

		monthView.setOnDateChangeListener(this);
		monthView.setOnDatePickedListener(this);
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_layout);
		llom = (LinearLayout) findViewById(R.id.llom);
		llom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}

	@Override
	public void onDateChange(int year, int month) {
		showtimeTV.setText(year+"\u951f\u65a4\u62f7"+month+"\u951f\u65a4\u62f7");

	}

	@Override
	public void onDatePicked(String selectedDate) {
		try {
			date = selectedDate;
			// finish does not stop this method; the event below is still sent after the close is
			// scheduled.
			finish();

			// Split on an escaped dot because split takes a regex; three parts are sent with flag
			// 1. An undotted value goes in all three fields with flag 0. Fewer than three parts
			// throws and is caught below.
			if (date.contains(".")) {
				String[] dateTimeStrings = date.split("\\.");

				if (RxBus.newInstance().hasObservable()) {

					RxBus.newInstance().send(new ChangSingleAndDou3Event(1, dateTimeStrings[0], dateTimeStrings[1], dateTimeStrings[2]));
				}
			} else {
				if (RxBus.newInstance().hasObservable()) {
					RxBus.newInstance().send(new ChangSingleAndDou3Event(0, date, date, date));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


	}


}
