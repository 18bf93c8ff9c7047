/*
 * Keeps single-line text within the view's width by measuring it with a copy of the text paint at
 * falling sizes. maxTextSize holds the size set from outside, and refitText starts from it on each
 * change of text or width.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 字体自适应的TextView: keeps its text on one line by shrinking the text size until the text fits
 * the width. The size it was given is the largest it uses.
 */
public class FontFitTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 6f;

	private final Paint testPaint = new Paint();
	private float maxTextSize;

	public FontFitTextView(Context context) {
		super(context);
		init();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine();
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// Records the newly requested size as the upper bound; refitText calls super.setTextSize
		// directly, so its shrunk size never reaches this method.
		maxTextSize = getTextSize();
	}

	/**
	 * 调整字体大小以适应宽度
	 */
	private void refitText(String text, int textWidth) {
		// Before layout the width is 0, so nothing is fitted until onSizeChanged supplies a real
		// width.
		if (textWidth <= 0) {
			return;
		}
		int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
		float trySize = maxTextSize;
		testPaint.set(getPaint());
		testPaint.setTextSize(trySize);
		// Steps down one pixel at a time and stops once the text fits or the size is no longer
		// above MIN_TEXT_SIZE, where very long text stays even if it is still too wide.
		while (trySize > MIN_TEXT_SIZE && testPaint.measureText(text) > availableWidth) {
			trySize -= 1;
			testPaint.setTextSize(trySize);
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}
}
