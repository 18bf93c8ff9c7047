/*
 * Shows a single-selection month calendar that opens on a date built from intent extras. When a
 * date is picked, it posts that date over RxBus as a SpendingOptionsEvent and closes. onCreate
 * works out the start date, sets the title and MonthView to its month, and registers the activity
 * as both MonthView listeners. MonthView then calls onDateChange while the user pages months and
 * onDatePicked on a selection. Tapping the llom layout closes the screen without posting anything.
 */
package com.calsatro.skydstore.bill.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.rxbus.SpendingOptionsEvent;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.bill.view.calendar.cons.DPMode;
import com.calsatro.skydstore.bill.view.calendar.views.MonthView;

import java.util.Calendar;

public class SpendingSelectCalendarActivity extends Activity implements MonthView.OnDateChangeListener,
		MonthView.OnDatePickedListener{
	private TextView showtimeTV,cancelTV,makesureTV;
	private Calendar now;
	private String timeString;
	private MonthView monthView;
	private LinearLayout dialogLayout;
	private String yearString;
	private String monthString;
	private String dayString;
	private String date = "aa";
	private LinearLayout llom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_calendar);
		showtimeTV=(TextView) findViewById(R.id.tv_tonghua1);
		cancelTV=(TextView) findViewById(R.id.btn_back_gv_a);
		makesureTV=(TextView) findViewById(R.id.btn_back_gv_b);
		timeString=getIntent().getStringExtra("time");
		now = Calendar.getInstance();
		// Only the first four characters of the "time" extra are used, as the year. A null extra,
		// or one shorter than four characters, throws here before any view is wired.
		yearString=timeString.substring(0, 4);
		monthString=getIntent().getStringExtra("month");
		dayString=getIntent().getStringExtra("day");
		StringBuilder sb=new StringBuilder();
		sb.append(yearString).append("-").append(monthString).append("-").append(dayString);
		// The year, month and day come from three separate extras and are joined with dashes.
		// BookUtility.String2Date below turns the result into the Calendar's time.
		timeString=sb.toString().trim();
		
		
		
		Log.v("lk", timeString+"timeString");
		now.setTime(BookUtility.String2Date(timeString));
		// Calendar.MONTH is zero-based, so month index 0 is shown as 1. The same 1-based value is
		// passed to setDate.
		int mmonth=now.get(Calendar.MONTH)+1;
		showtimeTV.setText(now.get(Calendar.YEAR)+
			"-"+mmonth);
			monthView = (MonthView) findViewById(R.id.month_calendar);
			monthView.setDPMode(DPMode.SINGLE);
			monthView.setDate(now.get(Calendar.YEAR),
					now.get(Calendar.MONTH) + 1);

			monthView.setFestivalDisplay(true);
			monthView.setTodayDisplay(true);
			monthView.setOnDateChangeListener(this);
			monthView.setOnDatePickedListener(this);

			dialogLayout=(LinearLayout) findViewById(R.id.dialog_layout);
			llom=(LinearLayout) findViewById(R.id.llom);
			llom.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	@Override
	public void onDateChange(int year, int month) {
			// Year and month are written exactly as received, with no offset, unlike the +1
			// conversion in onCreate.
			showtimeTV.setText(year+"-"+month);
	}

	@Override
	public void onDatePicked(String date) {
		try {
			this.date = date;
			// finish() only schedules the close, so the event below is still sent during this
			// call.
			finish();
			 // A dotted string is split into three parts and sent with kind 1; fewer than three
			 // parts throws, and the catch only prints it. Any other string is sent whole in all
			 // three slots with kind 0. No event is sent when hasObservable() returns false.
			 if (date.contains(".")) {
				String[] mTotal = date.split("\\.");
				if (RxBus.newInstance().hasObservable()) {
					RxBus.newInstance().send(
							new SpendingOptionsEvent(1, mTotal[0], mTotal[1],
									mTotal[2]));
				}
			} else {
				if (RxBus.newInstance().hasObservable()) {
					RxBus.newInstance().send(
							new SpendingOptionsEvent(0, date, date,date));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
}

}
