/*
 * Grid whose measured height covers all its rows, so a list or scroll view holding it shows every
 * item and the grid never scrolls on its own.
 */
package com.calsatro.skydstore.bill.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可以放在 ListView、ScrollView 中的 GridView：高度按全部内容展开，不再自己滚动
 */
public class CanAddInListViewGridView extends GridView {

	public CanAddInListViewGridView(Context context) {
		super(context);
	}

	public CanAddInListViewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CanAddInListViewGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting right by two keeps the bound inside MeasureSpec's size bits, because the top
		// two bits of a spec hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
