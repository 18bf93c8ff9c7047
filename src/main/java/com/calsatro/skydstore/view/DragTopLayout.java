package com.calsatro.skydstore.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 上滑控件: a layout of two children, the top view (first child) and the content view (second
 * child) lying below it. Dragging the content up covers the top view (COLLAPSED), dragging it down
 * shows the top view again (EXPANDED). A drag is taken only while touch mode is on, which the
 * screens turn on when their list or scroll view is at its top.
 */
public class DragTopLayout extends FrameLayout {

	public enum PanelState {
		COLLAPSED, EXPANDED, SLIDING
	}

	/**
	 * onRefresh belongs to the listener the screens implement; this layout has no pull-to-refresh
	 * and does not call it.
	 */
	public interface PanelListener {
		void onPanelStateChanged(PanelState panelState);

		void onSliding(float ratio);

		void onRefresh();
	}

	private ViewDragHelper dragHelper;
	private View topView;
	private View dragContentView;
	private int topViewHeight;
	private int contentTop;
	private PanelState panelState = PanelState.EXPANDED;
	private boolean touchMode = true;
	private PanelListener panelListener;

	public DragTopLayout(Context context) {
		super(context);
		init();
	}

	public DragTopLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragTopLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topView = getChildAt(0);
		dragContentView = getChildAt(1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (dragContentView == null) {
			return;
		}
		topViewHeight = topView.getHeight();
		if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
			contentTop = panelState == PanelState.COLLAPSED ? 0 : topViewHeight;
		}
		// 内容区域放在顶部视图下方，高度为整个控件减去当前偏移
		dragContentView.layout(dragContentView.getLeft(), contentTop, dragContentView.getRight(),
				contentTop + getHeight());
	}

	/**
	 * Lets the content be dragged (true) or keeps the touches for the children (false).
	 */
	public void setTouchMode(boolean touchMode) {
		this.touchMode = touchMode;
	}

	public DragTopLayout listener(PanelListener panelListener) {
		this.panelListener = panelListener;
		return this;
	}

	public PanelState getState() {
		return panelState;
	}

	public void openTopView(boolean anim) {
		moveContentTo(topViewHeight, PanelState.EXPANDED, anim);
	}

	public void closeTopView(boolean anim) {
		moveContentTo(0, PanelState.COLLAPSED, anim);
	}

	private void moveContentTo(int top, PanelState state, boolean anim) {
		if (dragContentView == null) {
			return;
		}
		if (anim && topViewHeight > 0
				&& dragHelper.smoothSlideViewTo(dragContentView, dragContentView.getLeft(), top)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			contentTop = top;
			setState(state);
			requestLayout();
		}
	}

	private void setState(PanelState state) {
		if (panelState != state) {
			panelState = state;
			if (panelListener != null) {
				panelListener.onPanelStateChanged(state);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!touchMode || dragContentView == null) {
			dragHelper.cancel();
			return false;
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchMode || dragContentView == null) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		return true;
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == dragContentView;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return topViewHeight;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			return Math.max(0, Math.min(top, topViewHeight));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			contentTop = top;
			if (panelListener != null && topViewHeight > 0) {
				panelListener.onSliding((float) top / topViewHeight);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// 根据松手速度和位置决定展开或收起
			int target;
			if (yvel > 0 || (yvel == 0 && contentTop > topViewHeight / 2)) {
				target = topViewHeight;
			} else {
				target = 0;
			}
			dragHelper.settleCapturedViewAt(releasedChild.getLeft(), target);
			ViewCompat.postInvalidateOnAnimation(DragTopLayout.this);
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state == ViewDragHelper.STATE_IDLE) {
				setState(contentTop == 0 ? PanelState.COLLAPSED : PanelState.EXPANDED);
			} else {
				setState(PanelState.SLIDING);
			}
		}
	}
}
