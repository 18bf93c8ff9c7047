/*
 * The footer is added after the content in onFinishInflate, so it sits below the visible area and
 * is revealed by scrolling this layout itself, not the child. onInterceptTouchEvent takes the
 * gesture only when an upward move passes the touch slop while the child is at its end.
 * onTouchEvent then scrolls by half the finger travel and moves the footer through the pull,
 * release and refreshing states. smoothScrollTo and computeScroll animate the settle, and
 * onFooterRefreshComplete resets the state.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 上拉加载更多: wraps one list or scroll view (its child in the layout). When that view is at its
 * end and is pulled further up, a footer comes into view; let go past the footer's height, it
 * stays showing "加载中..." and the OnFooterRefreshListener is called, until the screen calls
 * onFooterRefreshComplete.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * PULL means the offset is below the footer height and RELEASE means it is at or past it.
	 * REFRESHING lasts from release until onFooterRefreshComplete.
	 */
	private static final int STATE_PULL = 0;
	private static final int STATE_RELEASE = 1;
	private static final int STATE_REFRESHING = 2;

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private OnFooterRefreshListener mOnFooterRefreshListener;
	private View mContentView;
	private TextView mFooterView;
	private int mFooterHeight;
	private int mFooterState = STATE_PULL;
	private int mTouchSlop;
	private int mLastMotionY;
	private Scroller mScroller;

	public PullToRefreshView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		// The footer height is 50 dp in pixels, which is 150 px at density 3. It is both the
		// footer's height and the pull distance that arms a refresh.
		mFooterHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("上拉加载更多");
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child is checked for its end, so the content must be child 0 when
		// inflation finishes.
		mContentView = getChildAt(0);
		// 尾部放在内容下方，平时在控件之外
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/**
	 * 加载完成: hides the footer again.
	 */
	public void onFooterRefreshComplete() {
		mFooterState = STATE_PULL;
		mFooterView.setText("上拉加载更多");
		smoothScrollTo(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Raw screen Y is used because this view's own scrolling shifts local coordinates during
		// the drag.
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up makes mLastMotionY - y positive. For example, down at 800 and
			// move at 780 with a slop of 16 gives 20, so the gesture is taken and the reference is
			// reset so the pull starts from here.
			if (mFooterState != STATE_REFRESHING && mLastMotionY - y > mTouchSlop && isContentAtEnd()) {
				mLastMotionY = y;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mFooterState == STATE_REFRESHING) {
			return false;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			// 阻尼：手指移动的一半
			int offset = Math.max(0, getScrollY() + (mLastMotionY - y) / 2);
			mLastMotionY = y;
			// The offset is clamped at 0 so pulling down cannot reveal space above the content.
			// With scrollY 40 and the finger 30 px higher, the offset becomes 40 + 15 = 55.
			scrollTo(0, offset);
			// The text changes only when the offset crosses the footer height, not on every move.
			if (offset >= mFooterHeight && mFooterState != STATE_RELEASE) {
				mFooterState = STATE_RELEASE;
				mFooterView.setText("松开后加载");
			} else if (offset < mFooterHeight && mFooterState != STATE_PULL) {
				mFooterState = STATE_PULL;
				mFooterView.setText("上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mFooterState == STATE_RELEASE) {
				mFooterState = STATE_REFRESHING;
				mFooterView.setText("加载中...");
				// Settles at exactly the footer height so the footer stays fully visible while
				// loading. The state is already REFRESHING when the listener runs, so touches are
				// ignored until onFooterRefreshComplete.
				smoothScrollTo(mFooterHeight);
				if (mOnFooterRefreshListener != null) {
					mOnFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				smoothScrollTo(0);
			}
			return true;
		default:
			return false;
		}
	}

	/**
	 * Whether the wrapped view shows its last row (or the bottom of its scroll content).
	 */
	private boolean isContentAtEnd() {
		if (mContentView instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) mContentView;
			int count = adapterView.getCount();
			View lastChild = adapterView.getChildAt(adapterView.getChildCount() - 1);
			// An empty list, or one with no laid-out children, counts as at its end. Otherwise the
			// last item must be visible and its bottom must lie within the bottom padding.
			return count == 0 || lastChild == null
					|| (adapterView.getLastVisiblePosition() == count - 1
							&& lastChild.getBottom()
									<= adapterView.getHeight() - adapterView.getPaddingBottom());
		}
		if (mContentView instanceof ScrollView) {
			View child = ((ScrollView) mContentView).getChildAt(0);
			return child == null
					|| child.getMeasuredHeight() <= mContentView.getScrollY() + mContentView.getHeight();
		}
		// Any other kind of content view is treated as always being at its end.
		return true;
	}

	private void smoothScrollTo(int y) {
		mScroller.abortAnimation();
		// Starts a 300 ms animation from the current scroll position to y. computeScroll then
		// applies each step and keeps redrawing until the scroller finishes.
		mScroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
