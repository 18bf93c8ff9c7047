package com.calsatro.skydstore.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;

/**
 * 所有界面的基类: a screen without a title bar that hands itself as the listener of its views
 * (clicks, text changes, focus, list rows and scrolling); a screen overrides the callbacks its
 * own views need.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener, TextWatcher,
		View.OnFocusChangeListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
	/** 正在被触摸的水平滚动视图: a report screen moves its other scroll views to its position. */
	public HorizontalScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	/** A registered horizontal scroll view was scrolled (see mScrollView). */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
	}

	/** 件数改变: the goods-line adapters call it after a line was changed or deleted. */
	public void showNumberChanged() {
	}

	public void showNumberChanged(int position) {
	}

	/** 是否隐藏键盘: true when the focused view is an input field and the touch falls outside it. */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v instanceof EditText) {
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0], top = location[1];
			return !(event.getX() > left && event.getX() < left + v.getWidth()
					&& event.getY() > top && event.getY() < top + v.getHeight());
		}
		return false;
	}
}
