/*
 * Builds its three children in code from initView, which every constructor calls. The count lives
 * in the field number and is copied into numberTxt on each change. The listener is told only after
 * the text already shows the new value.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 购买数量选择: a count between a minus and a plus button, for ordering in the mall. It starts at 1
 * and does not go below 1; each change is reported with the count's text view.
 */
public class NumberpickerBuy extends LinearLayout {

	private TextView numberTxt;
	private int number = 1; // 初始数量
	private ModifyCountInterface modifyCountInterface;

	public interface ModifyCountInterface {
		void doIncrence(View v);

		void doDecrence(View v);
	}

	public NumberpickerBuy(Context context) {
		super(context);
		initView(context);
	}

	public NumberpickerBuy(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public NumberpickerBuy(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		Button subtractBtn = new Button(context);// 减
		subtractBtn.setText("-");
		numberTxt = new TextView(context);
		numberTxt.setGravity(Gravity.CENTER);
		// A minimum of two ems keeps the count's text view from shrinking to the width of a single
		// digit.
		numberTxt.setMinEms(2);
		numberTxt.setText("" + number);
		Button addBtn = new Button(context);// 加
		addBtn.setText("+");
		addView(subtractBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(numberTxt, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(addBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets numberTxt rather than the number, so callers read the new
				// count from its text.
				number++;
				numberTxt.setText("" + number);
				if (modifyCountInterface != null) {
					modifyCountInterface.doIncrence(numberTxt);
				}
			}
		});
		subtractBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// At 1 a press changes nothing and the listener is not called, so the count never
				// drops below 1.
				if (number > 1) {
					number--;
					numberTxt.setText("" + number);
					if (modifyCountInterface != null) {
						modifyCountInterface.doDecrence(numberTxt);
					}
				}
			}
		});
	}

	/**
	 * Only one listener is kept: a later call replaces it, and passing null stops the reports.
	 */
	public void setModifyListener(ModifyCountInterface modifyCountInterface) {
		this.modifyCountInterface = modifyCountInterface;
	}
}
