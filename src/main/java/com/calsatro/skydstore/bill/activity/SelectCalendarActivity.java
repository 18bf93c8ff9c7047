/*
 * Shows a single-date month calendar opened at a date built from the starting intent, and reports
 * the picked date over RxBus as a ChangSingleAndDouEvent. onCreate joins the year from the first
 * four characters of the time extra with the month and day extras, parses the result with
 * BookUtility.String2Date and opens the MonthView on that month. Paging rewrites the header.
 * Picking a date closes the page and sends the event, but only when RxBus reports an observable.
 */
package com.calsatro.skydstore.bill.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.bill.rxbus.ChangSingleAndDouEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.bill.view.calendar.cons.DPMode;
import com.calsatro.skydstore.bill.view.calendar.views.MonthView;

import java.util.Calendar;

public class SelectCalendarActivity extends Activity implements MonthView.OnDateChangeListener, MonthView.OnDatePickedListener {

	private MonthView monthView;
	private LinearLayout dialogLayout;
	private TextView makesureTV;
	private TextView showtimeTV;
	private TextView cancelTV;
	private Calendar now ;
	private String timeString ;
	private String date ="aa";
	private LinearLayout llom ;
	private String yearString ;
	private String monthString;
	private  String dayString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_calendar);

		showtimeTV = (TextView) findViewById(R.id.tv_tonghua1);
		cancelTV = (TextView) findViewById(R.id.btn_back_gv_a);
		makesureTV = (TextView) findViewById(R.id.btn_back_gv_b);
		timeString = getIntent().getStringExtra("time");

		now = Calendar.getInstance();
		// The time extra must have at least four characters and only its year part is used; with
		// month and day extras of 3 and 5 the built string is yyyy-3-5.
		yearString = timeString.substring(0,4);
		monthString = getIntent().getStringExtra("month");
		dayString = getIntent().getStringExtra("day");
		StringBuilder builder = new StringBuilder();
		builder.append(yearString).append("-").append(monthString).append("-").append(dayString);
		timeString = builder.toString().trim();
		Log.v("lk",timeString+"timeString");
		now.setTime(BookUtility.String2Date(timeString));

		// Calendar.MONTH is zero-based, so one is added both for the header and for
		// MonthView.setDate.
		int monetInt = now.get(Calendar.MONTH) + 1;

		showtimeTV.setText(now.get(Calendar.YEAR) +"-"+ monetInt);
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
		showtimeTV.setText(year+"-"+month);
		Log.v("lk", "\u9009\u951f\u65a4\u62f7\u951f\u65a4\u62f72\u951f\u65a4\u62f7");
	}

	@Override
	public void onDatePicked(String selectedDate) {
		try {
			date = selectedDate;
			// finish only schedules the page to close, so the event below is still built and sent.
			finish();

			// A dotted value is split on a literal dot, escaped because split takes a regex, and
			// its first three parts go out with flag 1. Any other value fills all three fields
			// with flag 0. A dotted value with fewer than three parts throws and is caught below.
			if (date.contains(".")) {
				String[] dateTimeStrings = date.split("\\.");

				if (RxBus.newInstance().hasObservable()) {

					RxBus.newInstance().send(new ChangSingleAndDouEvent(1, dateTimeStrings[0], dateTimeStrings[1], dateTimeStrings[2]));
				}
			} else {
				if (RxBus.newInstance().hasObservable()) {
					RxBus.newInstance().send(new ChangSingleAndDouEvent(0, date, date, date));
				}
			}
			Log.v("lk", "\u9009\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u4e00\u951f\u65a4\u62f7");
		} catch (Exception e) {
			e.printStackTrace();
		}


	}


}
