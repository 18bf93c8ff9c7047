/*
 * Stand-in for SwipeListView's SwipeListView (com.fortysevendeg.swipelistview), which no registry
 * here serves. A ListView whose rows slide open to the left to reveal what lies under them.
 * A row's front is its view with the id named "id_front" and what it covers is the view with the
 * id named "id_back" (the ids this app's rows use); a row without an id_front view does not slide.
 * Dragging a row's front to the left opens it, leaving setOffsetLeft() pixels of the front in view
 * (all of it slides away while that is 0), and dragging an open front to the right closes it; a
 * drag let go past half way finishes, otherwise the row goes back. The listener hears the start
 * of opening or closing, each move, opened and closed rows, taps on a row's front (on an open row,
 * taps on the uncovered part are taps on its back), adapter data changes and reaching the first
 * or last row. With SWIPE_MODE_NONE or without a listener the rows stay shut and taps go to the
 * ordinary OnItemClickListener instead.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeListView extends ListView {

	public static final int SWIPE_MODE_NONE = 0;
	/** The mode a list starts in: rows open by a swipe to the left. */
	private static final int SWIPE_MODE_LEFT = 3;
	/** The action reported to onStartOpen: the row is revealing its back. */
	private static final int SWIPE_ACTION_REVEAL = 0;
	private static final int ANIMATION_TIME = 200;

	private int swipeMode = SWIPE_MODE_LEFT;
	private float offsetLeft;
	private BaseSwipeListViewListener swipeListViewListener;
	private final SparseBooleanArray opened = new SparseBooleanArray();
	private int frontViewId;
	private int touchSlop;

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private View swipingRow;
	private View swipingFront;
	private int swipingPosition = INVALID_POSITION;

	private ListAdapter observedAdapter;
	private boolean atFirstItem;
	private boolean atLastItem;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			listChanged();
		}

		@Override
		public void onInvalidated() {
			listChanged();
		}
	};

	public SwipeListView(Context context) {
		super(context);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		frontViewId = context.getResources().getIdentifier("id_front", "id", context.getPackageName());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
		if (swipeMode == SWIPE_MODE_NONE) {
			closeOpenedItems();
		}
	}

	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		swipeListViewListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		opened.clear();
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
	}

	private void listChanged() {
		opened.clear();
		if (swipeListViewListener != null) {
			swipeListViewListener.onListChanged();
		}
	}

	/** Slides every open row shut; each is reported closed. */
	public void closeOpenedItems() {
		int[] positions = new int[opened.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = opened.keyAt(i);
		}
		opened.clear();
		for (int position : positions) {
			View row = getChildAt(position - getFirstVisiblePosition());
			View front = row == null ? null : findFront(row);
			if (front != null) {
				front.animate().translationX(0).setDuration(ANIMATION_TIME);
			}
			if (swipeListViewListener != null) {
				swipeListViewListener.onClosed(position, false);
			}
		}
	}

	private boolean swipeEnabled() {
		return swipeMode != SWIPE_MODE_NONE && swipeListViewListener != null;
	}

	private View findFront(View row) {
		return frontViewId == 0 ? null : row.findViewById(frontViewId);
	}

	/** How far an open row's front stands to the left (0 or less). */
	private float openOffset(View row) {
		return Math.min(0, offsetLeft - row.getWidth());
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Rows are reused for other positions, so each front is put where its position wants it.
		for (int i = 0; i < getChildCount(); i++) {
			View row = getChildAt(i);
			View front = findFront(row);
			int position = getFirstVisiblePosition() + i;
			if (front != null && position != swipingPosition) {
				front.animate().cancel();
				front.setTranslationX(opened.get(position) ? openOffset(row) : 0);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (swipeEnabled()) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				touchDown(ev);
			} else if (action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipeEnabled()) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				touchDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (swipingFront != null || startSwipe(ev)) {
					moveFront(ev.getX() - downX);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swipingFront != null) {
					settle();
					return true;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downPosition = pointToPosition((int) downX, (int) downY);
	}

	private boolean startSwipe(MotionEvent ev) {
		if (swipingFront != null) {
			return true;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (downPosition == INVALID_POSITION || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		View row = getChildAt(downPosition - getFirstVisiblePosition());
		View front = row == null ? null : findFront(row);
		boolean open = opened.get(downPosition);
		if (front == null || (open ? dx < 0 : dx > 0)) {
			return false;
		}
		swipingRow = row;
		swipingFront = front;
		swipingPosition = downPosition;
		if (open) {
			swipeListViewListener.onStartClose(downPosition, false);
		} else {
			swipeListViewListener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, false);
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The list stops treating the touch as a tap or a scroll.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	private void moveFront(float dx) {
		float openX = openOffset(swipingRow);
		float x = (opened.get(swipingPosition) ? openX : 0) + dx;
		x = Math.max(openX, Math.min(0, x));
		swipingFront.setTranslationX(x);
		swipeListViewListener.onMove(swipingPosition, x);
	}

	private void settle() {
		final int position = swipingPosition;
		final boolean wasOpen = opened.get(position);
		float openX = openOffset(swipingRow);
		final boolean open = openX < 0 && swipingFront.getTranslationX() < openX / 2;
		if (open) {
			opened.put(position, true);
		} else {
			opened.delete(position);
		}
		swipingFront.animate().translationX(open ? openX : 0).setDuration(ANIMATION_TIME)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (open == wasOpen || swipeListViewListener == null) {
							return;
						}
						if (open) {
							swipeListViewListener.onOpened(position, false);
						} else {
							swipeListViewListener.onClosed(position, false);
						}
					}
				});
		swipingRow = null;
		swipingFront = null;
		swipingPosition = INVALID_POSITION;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (!swipeEnabled()) {
			return super.performItemClick(view, position, id);
		}
		if (opened.get(position) && downX - view.getLeft() >= view.getWidth() + openOffset(view)) {
			swipeListViewListener.onClickBackView(position);
		} else {
			swipeListViewListener.onClickFrontView(position);
		}
		return true;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int count = getCount();
		boolean first = count > 0 && getFirstVisiblePosition() == 0;
		boolean last = count > 0 && getLastVisiblePosition() == count - 1;
		if (swipeListViewListener != null) {
			if (first && !atFirstItem) {
				swipeListViewListener.onFirstListItem();
			}
			if (last && !atLastItem) {
				swipeListViewListener.onLastListItem();
			}
		}
		atFirstItem = first;
		atLastItem = last;
	}
}
