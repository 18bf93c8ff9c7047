/*
 * Measures the first child at the layout's full width, takes the row height from it, then measures
 * each visible later child at that exact height and sums their widths into mMenuWidth. onLayout
 * puts visible children side by side, so the menu starts just past the right edge. The only
 * open/closed state is the horizontal scroll offset, kept between 0 and mMenuWidth.
 * onInterceptTouchEvent and onTouchEvent share the down and last positions and mIsDragging, and on
 * release the Scroller animates to fully open or closed, one computeScroll step per frame.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 侧滑菜单的行: the first child is the row's content, as wide as the layout; the other children are
 * menu buttons lying to its right. Swiping left shows the menu, swiping right or tapping the
 * content hides it; smoothExpand opens it and quickClose shuts it at once.
 */
public class SwipeMenuLayout extends ViewGroup {

	private final Scroller mScroller;
	private final int mTouchSlop;
	/**
	 * Sum of the visible menu children's measured widths; it is the furthest the row can scroll,
	 * and it is recomputed on every measure.
	 */
	private int mMenuWidth;
	/**
	 * mLastX holds the x of the previous event, so each move scrolls by only its own delta.
	 */
	private float mDownX, mDownY, mLastX;
	private boolean mIsDragging;

	public SwipeMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		View content = getChildAt(0);
		if (content != null) {
			// Forcing the content to the exact layout width puts the menu's left edge at the row's
			// right edge.
			measureChild(content, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			height = content.getMeasuredHeight();
		}
		mMenuWidth = 0;
		for (int i = 1; i < getChildCount(); i++) {
			View menu = getChildAt(i);
			if (menu.getVisibility() == GONE) {
				continue;
			}
			// Menus keep their own width (wrap or fixed) but are stretched to exactly the row
			// height.
			menu.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
					menu.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			mMenuWidth += menu.getMeasuredWidth();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// If the menu is open, a touch on the still-visible content is taken. With width 400
			// and scrollX 120, a down at x 100 (below 280) is intercepted, and its up closes the
			// menu.
			mIsDragging = false;
			// 菜单打开时点击内容区域：收起菜单
			return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			// Only a move past the slop that is more horizontal than vertical is taken, and the
			// parent is stopped from stealing the gesture.
			if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mIsDragging = true;
				mLastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mIsDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mIsDragging) {
				// Moving the finger left raises scrollX. From scrollX 50, mLastX 200 and x 180, it
				// becomes 70, clamped to 0..mMenuWidth.
				int scrollX = (int) (getScrollX() + mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(scrollX, mMenuWidth)), 0);
			}
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row snaps open only past half the menu. With mMenuWidth 200, 101 opens and 100
			// closes, and a tap without a drag always closes.
			if (mIsDragging && getScrollX() > mMenuWidth / 2) {
				smoothExpand();
			} else {
				smoothClose();
			}
			mIsDragging = false;
			return true;
		default:
			return true;
		}
	}

	/**
	 * 平滑展开菜单
	 */
	public void smoothExpand() {
		smoothScrollTo(mMenuWidth);
	}

	private void smoothClose() {
		smoothScrollTo(0);
	}

	/**
	 * 立即关闭菜单
	 */
	public void quickClose() {
		// The running animation is aborted first, or computeScroll would keep moving the row after
		// the jump.
		mScroller.abortAnimation();
		scrollTo(0, 0);
	}

	private void smoothScrollTo(int x) {
		mScroller.abortAnimation();
		// Animates for 250 ms from the current offset; invalidate leads to computeScroll, which
		// applies each step.
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}
}
