package com.calsatro.skydstore.lib.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A vertically scrolling list of the adapter's item views. It makes a view for every item (child i
 * shows item i) and leaves placing them to the subclass, which lays them out in onLayout, sets
 * mContentHeight and then calls layoutDone. It scrolls and flings under the finger, reports
 * taps on an item to the item click listener and tells the OnScrollListener, as ListView does,
 * which items are on screen and whether the list is still, dragged or flinging.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private ListAdapter mAdapter;
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};
	private int[] mChildTypes = new int[0];
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	/** Height of everything laid out, padding included; set by the subclass in onLayout. */
	protected int mContentHeight;
	private int mPendingSelection = -1;

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop, mMinimumVelocity, mMaximumVelocity;
	private float mDownX, mDownY, mLastMotionY;
	private boolean mIsBeingDragged;

	public PLA_AbsListView(Context context) {
		super(context);
		init(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
		setVerticalScrollBarEnabled(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * Shows the adapter's items from the top.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		removeAllViewsInLayout();
		mChildTypes = new int[0];
		mScroller.abortAnimation();
		scrollTo(0, 0);
		fillChildren();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
		invokeOnScroll();
	}

	/**
	 * Scrolls so that the item at position is at the top, or as near as the list's end allows.
	 */
	public void setSelection(int position) {
		mScroller.abortAnimation();
		mPendingSelection = position;
		requestLayout();
	}

	/**
	 * Makes a child view for every item, handing each old child to the adapter for reuse when it
	 * held the same view type.
	 */
	private void fillChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		View[] oldChildren = new View[getChildCount()];
		for (int i = 0; i < oldChildren.length; i++) {
			oldChildren[i] = getChildAt(i);
		}
		int[] oldTypes = mChildTypes;
		removeAllViewsInLayout();
		mChildTypes = new int[count];
		for (int i = 0; i < count; i++) {
			mChildTypes[i] = mAdapter.getItemViewType(i);
			View convertView = i < oldChildren.length && i < oldTypes.length && oldTypes[i] == mChildTypes[i]
					? oldChildren[i] : null;
			View child = mAdapter.getView(i, convertView, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * To be called by the subclass at the end of onLayout, once mContentHeight is set.
	 */
	protected void layoutDone() {
		if (mPendingSelection >= 0 && mPendingSelection < getChildCount()) {
			scrollTo(0, clampScroll(getChildAt(mPendingSelection).getTop() - getPaddingTop()));
		} else {
			scrollTo(0, clampScroll(getScrollY()));
		}
		mPendingSelection = -1;
		invokeOnScroll();
	}

	private int getMaxScroll() {
		return Math.max(0, mContentHeight - getHeight());
	}

	private int clampScroll(int y) {
		return Math.max(0, Math.min(y, getMaxScroll()));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		invokeOnScroll();
	}

	/**
	 * Tells the scroll listener the first item on screen, how many are on screen (those from the
	 * first to the last one showing) and how many there are.
	 */
	private void invokeOnScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		int top = getScrollY();
		int bottom = top + getHeight();
		int first = -1;
		int last = -1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getBottom() > top && child.getTop() < bottom) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		int visibleCount = first < 0 ? 0 : last - first + 1;
		mOnScrollListener.onScroll(this, Math.max(first, 0), visibleCount,
				mAdapter == null ? 0 : mAdapter.getCount());
	}

	private void reportScrollStateChange(int newState) {
		if (newState != mScrollState) {
			mScrollState = newState;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, newState);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastMotionY = ev.getY();
			// 正在惯性滑动时按下：停住并接管触摸
			mIsBeingDragged = false;
			if (!mScroller.isFinished()) {
				startDrag(ev.getY());
			}
			mScroller.abortAnimation();
			obtainVelocityTracker().addMovement(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			obtainVelocityTracker().addMovement(ev);
			if (!mIsBeingDragged && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		obtainVelocityTracker().addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastMotionY = ev.getY();
			mScroller.abortAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			float y = ev.getY();
			if (!mIsBeingDragged && Math.abs(y - mDownY) > mTouchSlop) {
				startDrag(y);
			}
			if (mIsBeingDragged) {
				scrollTo(0, clampScroll(getScrollY() + (int) (mLastMotionY - y)));
				mLastMotionY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				int velocityY = (int) mVelocityTracker.getYVelocity();
				if (Math.abs(velocityY) > mMinimumVelocity && getMaxScroll() > 0) {
					mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, getMaxScroll());
					reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
					postInvalidateOnAnimation();
				} else {
					reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
				}
			} else {
				performTap(ev.getX(), ev.getY());
			}
			mIsBeingDragged = false;
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			recycleVelocityTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void startDrag(float y) {
		mIsBeingDragged = true;
		mLastMotionY = y;
		getParent().requestDisallowInterceptTouchEvent(true);
		reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	/**
	 * 点击某项: finds the child under the point and reports it as an item click.
	 */
	private void performTap(float x, float y) {
		int contentX = (int) x + getScrollX();
		int contentY = (int) y + getScrollY();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentX >= child.getLeft() && contentX < child.getRight() && contentY >= child.getTop()
					&& contentY < child.getBottom()) {
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, clampScroll(mScroller.getCurrY()));
			postInvalidateOnAnimation();
		} else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected int computeVerticalScrollRange() {
		return Math.max(mContentHeight, getHeight());
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}

	private VelocityTracker obtainVelocityTracker() {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		return mVelocityTracker;
	}

	private void recycleVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
