/*
 * Reorders picture cells by dragging. A long press draws the cell into a bitmap, and from then on
 * onTouchEvent takes the gesture while dispatchDraw paints that bitmap under the finger. The
 * finger position is stored in dispatchTouchEvent before any handler runs, and startDrag and each
 * move read it from touchX and touchY. A move over another cell asks the DragGridBaseAdapter to
 * reorder, and lifting or cancelling drops the bitmap, calls setHideItem(-1, true) and gives
 * touches back to the parent.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.calsatro.skydstore.adapter.DragGridBaseAdapter;
import com.calsatro.skydstore.shoppingmall.adapter.EstShopImageAdapter;

/**
 * 可拖动排序的图片网格 of the shop pictures (EstShopImageAdapter). It shows all its rows, for use
 * inside a scroll view. A long press on a picture shows its delete button and picks it up; the
 * picture follows the finger and the pictures it passes over make room through the adapter's
 * reorderItems. The last cell, the add-picture button, never moves.
 */
public class EstDragGridView extends GridView {

	private int dragPosition = INVALID_POSITION;
	private Bitmap dragBitmap;
	private final Paint dragPaint = new Paint();
	private int touchX, touchY;
	/**
	 * The finger's offset from the cell's top-left corner at pickup, so the picture keeps its
	 * place under the finger instead of putting its corner there.
	 */
	private int offsetX, offsetY;

	public EstDragGridView(Context context) {
		super(context);
		init();
	}

	public EstDragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EstDragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		dragPaint.setAlpha(180);
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后一项为添加图片按钮，不能拖动
				if (position >= getAdapter().getCount() - 1) {
					return false;
				}
				startDrag(view, position);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is shifted right by two because the top two bits of a measure spec hold the
		// mode; AT_MOST with this large bound lets the grid take the height of all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * 显示删除按钮: marks the picture at position as being edited.
	 */
	protected void showEdit(int position) {
		((EstShopImageAdapter) getAdapter()).showEdit(position, 1);
	}

	private void startDrag(View view, int position) {
		showEdit(position);
		// Math.max(1, ...) keeps createBitmap from getting a zero width or height for a cell that
		// has not been laid out.
		dragBitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		offsetX = touchX - view.getLeft();
		offsetY = touchY - view.getTop();
		dragPosition = position;
		((DragGridBaseAdapter) getAdapter()).setHideItem(position, false);
		// Stops an enclosing scroll view from taking the move events while the picture is dragged;
		// this is undone on up or cancel.
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		touchX = (int) ev.getX();
		touchY = (int) ev.getY();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		DragGridBaseAdapter adapter = (DragGridBaseAdapter) getAdapter();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(touchX, touchY);
			// The last cell is excluded as a target as well, so the add button keeps its place.
			if (position != INVALID_POSITION && position < getAdapter().getCount() - 1
					&& position != dragPosition) {
				adapter.reorderItems(dragPosition, position);
				adapter.setHideItem(position, false);
				dragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 放下：显示全部项，排序结束
			dragPosition = INVALID_POSITION;
			dragBitmap = null;
			adapter.setHideItem(-1, true);
			getParent().requestDisallowInterceptTouchEvent(false);
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}
}
