/*
 * Lays the items out in two columns of equal width, each in turn going under the shorter column.
 * onMeasure and onLayout run the same placement in child order, so the heights counted while
 * measuring match the positions used in layout. onLayout then sets the base class's mContentHeight
 * and calls layoutDone, which needs that height to keep the scroll position in range.
 */
package com.calsatro.skydstore.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calsatro.skydstore.lib.internal.PLA_AbsListView;

/**
 * 瀑布流列表: the items in two columns of equal width, each item going to the foot of the shorter
 * column, so that items of different heights fill the columns without gaps.
 */
public class MultiColumnListView extends PLA_AbsListView {

	private static final int COLUMN_NUMBER = 2;

	public MultiColumnListView(Context context) {
		super(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private int getColumnWidth() {
		// Integer division drops the remainder: a width of 721 with no padding gives two columns
		// of 360, leaving one pixel unused at the right.
		return (getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / COLUMN_NUMBER;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// This reads the width from the spec because the view's own measured width is not set yet
		// at this point.
		int columnWidth = (width - getPaddingLeft() - getPaddingRight()) / COLUMN_NUMBER;
		int[] columnHeights = new int[COLUMN_NUMBER];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A fixed height is used exactly; any other height is measured unspecified, so the
			// item takes its natural height.
			int childHeightSpec = child.getLayoutParams().height >= 0
					? MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), childHeightSpec);
			// Heights 100, 50 and 80 go to column 0, column 1, then column 1 again (50 < 100),
			// ending at 100 and 130.
			int column = getShortestColumn(columnHeights);
			columnHeights[column] += child.getMeasuredHeight();
		}
		int contentHeight = getPaddingTop() + getPaddingBottom()
				+ columnHeights[getLongestColumn(columnHeights)];
		// resolveSize keeps the content height within the limits of the parent's spec.
		setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columnWidth = getColumnWidth();
		int[] columnHeights = new int[COLUMN_NUMBER];
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// 放到最短的一列
			int column = getShortestColumn(columnHeights);
			int left = getPaddingLeft() + column * columnWidth;
			int top = getPaddingTop() + columnHeights[column];
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			columnHeights[column] += child.getMeasuredHeight();
		}
		// This must be set before layoutDone, which clamps the scroll position against it.
		mContentHeight = getPaddingTop() + getPaddingBottom()
				+ columnHeights[getLongestColumn(columnHeights)];
		layoutDone();
	}

	private int getShortestColumn(int[] columnHeights) {
		int shortest = 0;
		for (int i = 1; i < columnHeights.length; i++) {
			// The strict comparison sends a tie to the lower index, so an empty row starts in the
			// left column.
			if (columnHeights[i] < columnHeights[shortest]) {
				shortest = i;
			}
		}
		return shortest;
	}

	private int getLongestColumn(int[] columnHeights) {
		int longest = 0;
		for (int i = 1; i < columnHeights.length; i++) {
			// With no children both columns are 0, so the content height is the padding alone.
			if (columnHeights[i] > columnHeights[longest]) {
				longest = i;
			}
		}
		return longest;
	}
}
