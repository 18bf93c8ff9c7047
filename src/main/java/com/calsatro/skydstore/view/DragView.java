package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 可拖动排序的ListView: a long press picks a row up, moving the finger over other rows moves it
 * there in the ArrayAdapter, and lifting the finger puts it down. The adapter's order is the new
 * order.
 */
public class DragView extends ListView {

	/** Position of the row being moved, or INVALID_POSITION when none is. */
	private int dragPosition = INVALID_POSITION;

	public DragView(Context context) {
		super(context);
		init();
	}

	public DragView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				view.setAlpha(0.5f);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION && position != dragPosition) {
				moveItem(dragPosition, position);
				dragPosition = position;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragPosition = INVALID_POSITION;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setAlpha(1f);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	private void moveItem(int from, int to) {
		ArrayAdapter<Object> adapter = (ArrayAdapter<Object>) getAdapter();
		Object item = adapter.getItem(from);
		adapter.remove(item);
		adapter.insert(item, to);
	}
}
