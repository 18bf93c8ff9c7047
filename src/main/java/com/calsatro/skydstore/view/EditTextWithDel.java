/*
 * Adds a clear button to a text field by using the right compound drawable slot. A text watcher
 * and focus changes both call setDrawable, which shows the system delete icon only while the field
 * is focused and not empty. A touch that ends over that icon empties the text, and that change
 * hides the icon again.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框: while it has focus and text, a delete icon shows at its right end, and a tap
 * on the icon clears the text.
 */
public class EditTextWithDel extends EditText {

	private Drawable imgDelete;

	public EditTextWithDel(Context context) {
		super(context);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		imgDelete = getResources().getDrawable(android.R.drawable.ic_delete);
		// The bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
		// variant, uses each drawable's existing bounds.
		imgDelete.setBounds(0, 0, imgDelete.getIntrinsicWidth(), imgDelete.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		setDrawable();
	}

	/**
	 * 设置删除图片: shown only while focused and not empty.
	 */
	private void setDrawable() {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = isFocused() && length() > 0 ? imgDelete : null;
		// The left, top and bottom drawables are passed back unchanged, so only the right slot is
		// replaced.
		setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setDrawable();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击删除图标区域时清空内容
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == imgDelete
				&& event.getX() > getWidth() - getPaddingRight() - imgDelete.getIntrinsicWidth()) {
			// The hit area is everything right of the width minus the right padding minus the icon
			// width: with a width of 300, padding of 10 and a 40px icon, any x above 250 clears
			// the text. The identity check keeps this off while the icon is hidden.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
