/*
 * Builds the bar in code as three parts in a row: a left button, a weighted middle group holding
 * the two titles, and a right button. setCommonTitle shows or hides each of the four controls.
 * createTitle makes each title's text colour and background follow its enabled state, so setting
 * enabled through getTitleLeft or getTitleRight is what switches the filled and outlined looks.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 切换标题栏: two joined title buttons in the middle of a bar, for a screen of two pages, with a
 * button at each end. The disabled title marks the page shown (filled), the enabled one the page
 * to switch to (outlined).
 */
public class TitleBarView extends LinearLayout {

	/**
	 * Used for the filled background, the outline and the enabled text.
	 */
	private static final int THEME_COLOR = Color.parseColor("#23b9cb");

	private Button btnLeft, btnRight;
	private Button titleLeft, titleRight;

	public TitleBarView(Context context) {
		super(context);
		initView(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TitleBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		btnLeft = new Button(context);
		btnRight = new Button(context);
		titleLeft = createTitle(context);
		titleRight = createTitle(context);
		LinearLayout titles = new LinearLayout(context);
		titles.setOrientation(HORIZONTAL);
		titles.setGravity(Gravity.CENTER);
		titles.addView(titleLeft);
		titles.addView(titleRight);
		addView(btnLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 gives the titles group all the space left between the end buttons,
		// and the titles are centred within it.
		addView(titles, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(btnRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private Button createTitle(Context context) {
		// Density converts dp to pixels: at density 2, the 90 dp minimum width becomes 180 px and
		// the 1 dp stroke 2 px.
		float density = getResources().getDisplayMetrics().density;
		Button title = new Button(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		title.setMinWidth((int) (90 * density));
		// The first matching state wins: the negated state_enabled entry matches a disabled title
		// (white text), and the empty set matches everything else (theme colour).
		title.setTextColor(new ColorStateList(
				new int[][] { new int[] { -android.R.attr.state_enabled }, new int[0] },
				new int[] { Color.WHITE, THEME_COLOR }));
		GradientDrawable selected = new GradientDrawable();
		selected.setColor(THEME_COLOR);
		selected.setStroke((int) density, THEME_COLOR);
		GradientDrawable normal = new GradientDrawable();
		normal.setColor(Color.WHITE);
		normal.setStroke((int) density, THEME_COLOR);
		StateListDrawable background = new StateListDrawable();
		// Order matters here: the empty state matches every state, so adding it first would hide
		// the filled look.
		background.addState(new int[] { -android.R.attr.state_enabled }, selected);
		background.addState(new int[0], normal);
		title.setBackground(background);
		return title;
	}

	/**
	 * 设置各部分可见性: the left button, the right button, the left title and the right title.
	 */
	public void setCommonTitle(int leftVisibility, int rightVisibility, int titleLeftVisibility,
			int titleRightVisibility) {
		// Takes View.VISIBLE, INVISIBLE or GONE; a GONE end button lets the weighted middle group
		// widen.
		btnLeft.setVisibility(leftVisibility);
		btnRight.setVisibility(rightVisibility);
		titleLeft.setVisibility(titleLeftVisibility);
		titleRight.setVisibility(titleRightVisibility);
	}

	public void setTitleLeft(String text) {
		titleLeft.setText(text);
	}

	public void setTitleRight(String text) {
		titleRight.setText(text);
	}

	public Button getTitleLeft() {
		return titleLeft;
	}

	public Button getTitleRight() {
		return titleRight;
	}
}
