package com.calsatro.skydstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * 月历控件: one month of the current year as a grid of weeks (Sunday first). Each day shows its
 * number and, when not 0, the amount given for it in setMoneys. A tap on a day selects it and
 * calls the DateClick listener; the two text views set with setTextView show the selected
 * month ("2017年3月") and the week of the selected day ("第2周").
 */
public class MonthDateView extends View {

	private static final int NUM_COLUMNS = 7;
	private static final int NUM_ROWS = 6;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DisplayMetrics mMetrics;
	private int mDayColor = Color.parseColor("#333333");
	private int mSelectDayColor = Color.WHITE;
	private int mSelectBGColor = Color.parseColor("#23b9cb");
	private int mMoneyColor = Color.parseColor("#ff8a00");

	private int mSelYear, mSelMonth, mSelDay;
	private int mColumnSize, mRowSize;
	private int mDownX, mDownY;
	private List<Integer> mMoneys;
	private TextView tv_date, tv_week;
	private DateClick dateClick;

	public interface DateClick {
		void onClickOnDate();
	}

	public MonthDateView(Context context) {
		this(context, null);
	}

	public MonthDateView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MonthDateView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mMetrics = getResources().getDisplayMetrics();
		Calendar calendar = Calendar.getInstance();
		mSelYear = calendar.get(Calendar.YEAR);
		mSelMonth = calendar.get(Calendar.MONTH);
		mSelDay = calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mColumnSize = getWidth() / NUM_COLUMNS;
		mRowSize = getHeight() / NUM_ROWS;
		int monthDays = getMonthDays();
		int weekOffset = getFirstDayWeek() - 1;
		float dayTextSize = 14 * mMetrics.scaledDensity;
		float moneyTextSize = 10 * mMetrics.scaledDensity;
		for (int day = 1; day <= monthDays; day++) {
			int index = day + weekOffset - 1;
			int column = index % NUM_COLUMNS;
			int row = index / NUM_COLUMNS;
			float centerX = mColumnSize * column + mColumnSize / 2f;
			float top = mRowSize * row;
			if (day == mSelDay) {
				mPaint.setColor(mSelectBGColor);
				canvas.drawCircle(centerX, top + mRowSize / 2f, Math.min(mColumnSize, mRowSize) / 2f - 2,
						mPaint);
			}
			mPaint.setTextSize(dayTextSize);
			mPaint.setColor(day == mSelDay ? mSelectDayColor : mDayColor);
			String dayString = String.valueOf(day);
			canvas.drawText(dayString, centerX - mPaint.measureText(dayString) / 2,
					top + mRowSize / 2f, mPaint);
			// 显示当天的金额
			if (mMoneys != null && day <= mMoneys.size() && mMoneys.get(day - 1) != null
					&& mMoneys.get(day - 1) != 0) {
				String money = String.valueOf(mMoneys.get(day - 1));
				mPaint.setTextSize(moneyTextSize);
				mPaint.setColor(day == mSelDay ? mSelectDayColor : mMoneyColor);
				canvas.drawText(money, centerX - mPaint.measureText(money) / 2,
						top + mRowSize / 2f + moneyTextSize + 2, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = (int) event.getX();
			mDownY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			int upX = (int) event.getX();
			int upY = (int) event.getY();
			if (Math.abs(upX - mDownX) < 10 && Math.abs(upY - mDownY) < 10) {
				performClick();
				doClickAction((upX + mDownX) / 2, (upY + mDownY) / 2);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 执行点击事件: selects the day under the point, if any, and tells the listener.
	 */
	private void doClickAction(int x, int y) {
		if (mColumnSize <= 0 || mRowSize <= 0) {
			return;
		}
		int index = (y / mRowSize) * NUM_COLUMNS + x / mColumnSize;
		int day = index - (getFirstDayWeek() - 1) + 1;
		if (day < 1 || day > getMonthDays()) {
			return;
		}
		mSelDay = day;
		setTextViewText();
		invalidate();
		if (dateClick != null) {
			dateClick.onClickOnDate();
		}
	}

	/**
	 * 1 for Sunday to 7 for Saturday: the weekday of the first of the month.
	 */
	private int getFirstDayWeek() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mSelYear, mSelMonth, 1);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	private int getMonthDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(mSelYear, mSelMonth, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void setTextViewText() {
		if (tv_date != null) {
			tv_date.setText(mSelYear + "年" + (mSelMonth + 1) + "月");
		}
		if (tv_week != null) {
			int week = (mSelDay + getFirstDayWeek() - 2) / NUM_COLUMNS + 1;
			tv_week.setText("第" + week + "周");
		}
	}

	/**
	 * 设置显示当前日期的控件
	 */
	public void setTextView(TextView tv_date, TextView tv_week) {
		this.tv_date = tv_date;
		this.tv_week = tv_week;
		setTextViewText();
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	/**
	 * 选中的日 (1-based).
	 */
	public int getmSelDay() {
		return mSelDay;
	}

	/**
	 * 切换月份 (0-based, as Calendar.MONTH). The selected day stays, cut to the month's last day.
	 */
	public void setMounth(int mounth) {
		mSelMonth = mounth;
		mSelDay = Math.min(mSelDay, getMonthDays());
		setTextViewText();
		invalidate();
	}

	/**
	 * 设置每天的金额: item i is the amount of day i + 1.
	 */
	public void setMoneys(List<Integer> moneys) {
		mMoneys = moneys;
		invalidate();
	}
}
