/*
 * A dialog that shows a date picker and a 24-hour time picker side by side and reports both values
 * when the confirm button is pressed. The constructor inflates the layout, wires both buttons back
 * to this dialog's click handler and seeds the pickers. A confirm click reads the pickers and
 * calls the date listener, then the time listener. Saving the state packs the five picker values
 * into a bundle under the key constants, and restoring reapplies them.
 */
package com.calsatro.skydstore.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.calsatro.skydstore.R;

import java.util.Calendar;

public class DateTimePickerDialog extends AlertDialog implements
		DialogInterface.OnClickListener, DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

	/**
	 * These keys are shared by onSaveInstanceState and onRestoreInstanceState, so both must use
	 * the same constant for each value.
	 */
	private static final String YEAR = "year";
	private static final String MONTH = "month";
	private static final String DAY = "day";
	private static final String HOUR = "hour";
	private static final String MINUTE = "minute";
	
	private final DatePicker mDatePicker;//起始日期
	private final TimePicker mTimePicker;//起始时间
	private final DatePickerDialog.OnDateSetListener mDateSetListener;//起始日期点击设置按钮的事件回调
	private final TimePickerDialog.OnTimeSetListener mTimeSetListener;//起始时间点击设置按钮的事件回调
	
	// 包含一年中的年月日和一天中的时分属性  
    private final Calendar mCalendar;
	
	private boolean mTitleNeedsUpdate = true;//是否需要更新标题
	
	
	/**
	 * The time callback comes before the date values and the date callback after them, the reverse
	 * of the other constructor. Month is zero-based, as DatePicker expects.
	 */
	public DateTimePickerDialog(Context context, int theme,TimePickerDialog.OnTimeSetListener calBack2, int year,
			int mounthOfyear, int dayOfMounth,DatePickerDialog.OnDateSetListener calBack,
			int houseOfday, int minuterOfhour) {
			
		super(context, theme);
		
		mDateSetListener = calBack;
		
		mTimeSetListener = calBack2;
		
		mCalendar = Calendar.getInstance();
				
		final Context viewContext = getContext();
		
		// Both buttons share this dialog as the listener, so onClick tells them apart by button
		// id.
		setButton(AlertDialog.BUTTON_POSITIVE, "确定", this);
		
		setButton(AlertDialog.BUTTON_NEGATIVE, "取消", this);
		
		LayoutInflater inflater = (LayoutInflater) viewContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout must contain the ids datePicker and timePicker1, or the casts below yield
		// null and the init calls throw.
		View view = inflater.inflate(R.layout.xsjzrb_date_picker_dialog, null);
		
		setView(view);
		
		mDatePicker = (DatePicker)view.findViewById(R.id.datePicker);
		mTimePicker = (TimePicker)view.findViewById(R.id.timePicker1);
		// Passing this registers the dialog as the date-change listener.
		mDatePicker.init(year, mounthOfyear, dayOfMounth, this);
		// In 24-hour mode the hour is 0 to 23, so an hour of 15 shows as 15 rather than 3 PM.
		mTimePicker.setIs24HourView(true);
		mTimePicker.setCurrentHour(houseOfday);
		mTimePicker.setCurrentMinute(minuterOfhour);
	}

	// 此构造方法忽略传入的theme，始终使用默认主题
	public DateTimePickerDialog(Context context,int theme,DatePickerDialog.OnDateSetListener calloBack, int year,
			int monthOfyear, int dayOfMouth,TimePickerDialog.OnTimeSetListener calloBack2,
			int hourOfday, int minuteOfhour) {
		this(context,0, calloBack2,year,monthOfyear, dayOfMouth,calloBack,hourOfday, minuteOfhour);
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year,
			int monthOfYear, int dayOfMonth) {
		if(view.getId()==R.id.datePicker){			
			mDatePicker.init(year, monthOfYear, dayOfMonth, this);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int whitchButton) {
		switch (whitchButton) {
		// Only the positive button reports values. The negative and default cases do nothing.
		case BUTTON_POSITIVE:
			tryNotifyDateSet();
			break;
		case BUTTON_NEGATIVE:
			break;
		default:
			break;
		}

	}

	private void tryNotifyDateSet() {
		// Both listeners must be non-null. If either is null, neither is called.
		if(mDateSetListener !=null &&  mTimeSetListener != null){
			// Clearing focus commits any value still being typed into a picker field before the
			// getters read it.
			mDatePicker.clearFocus();
			mTimePicker.clearFocus();
			
			// The date is delivered before the time, so a caller that merges them gets the date
			// first.
			mDateSetListener.onDateSet(mDatePicker, mDatePicker.getYear(),mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
			mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(),mTimePicker.getCurrentMinute());
			
		}
	}
	//保存时间变化后的当前时间信息
	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay,
			int minute) {
		if(view.getId() == R.id.timePicker1){
			mTimePicker.setCurrentHour(hourOfDay);
			mTimePicker.setCurrentMinute(minute);
		}
	}
	
	// 保存当前对话框的状态值  
    @Override  
    public Bundle onSaveInstanceState() {  
        // A fresh bundle is returned without calling super, so only these five ints are saved.
        Bundle bundle = new Bundle();  
        bundle.putInt(YEAR, mDatePicker.getYear());  
        bundle.putInt(MONTH, mDatePicker.getMonth());  
        bundle.putInt(DAY, mDatePicker.getDayOfMonth());  
        bundle.putInt(HOUR, mTimePicker.getCurrentHour());  
        bundle.putInt(MINUTE, mTimePicker.getCurrentMinute());  
        
        return bundle;  
    }  
	//当对话框状态恢复时，将save的状态值set进对话框  
    @Override  
    public void onRestoreInstanceState(Bundle savedInstanceState) {  
        super.onRestoreInstanceState(savedInstanceState);  
        
        // getInt returns 0 for a missing key, so a bundle without these keys restores zeros.
        int year = savedInstanceState.getInt(YEAR);
        int mounth = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        mDatePicker.init(year, mounth, day, this);
        int hour = savedInstanceState.getInt(HOUR);
        int minute = savedInstanceState.getInt(MINUTE);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
    }  

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
}
