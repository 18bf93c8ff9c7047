package com.calsatro.skydstore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: a rounded track with a round knob, on (knob right, coloured track) or off (knob left,
 * grey track). A tap flips it and tells the OnSwitchStateChangeListener; setOn only shows the
 * state.
 */
public class ShSwitchView extends View {

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChange(boolean isOn);
	}

	private static final int ON_COLOR = Color.parseColor("#23b9cb");
	private static final int OFF_COLOR = Color.parseColor("#e3e3e3");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private boolean isOn;
	private OnSwitchStateChangeListener onSwitchStateChangeListener;

	public ShSwitchView(Context context) {
		super(context);
		init();
	}

	public ShSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOn(!isOn);
				if (onSwitchStateChangeListener != null) {
					onSwitchStateChangeListener.onSwitchStateChange(isOn);
				}
			}
		});
	}

	public void setOn(boolean on) {
		isOn = on;
		invalidate();
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		onSwitchStateChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = height / 2;
		rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		paint.setColor(isOn ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 滑块
		float knobRadius = radius - 2;
		float cx = isOn ? rect.right - radius : rect.left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, rect.centerY(), knobRadius, paint);
	}
}
