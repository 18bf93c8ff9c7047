package com.calsatro.skydstore.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可翻转的图片: shows one drawable and, on toggleFlip, turns over about its vertical axis to show
 * the other one.
 */
public class FlipImageView extends ImageView {

	private static final int HALF_FLIP_DURATION = 150;

	private Drawable mDrawable;
	private Drawable mFlippedDrawable;
	private boolean mIsFlipped;

	public FlipImageView(Context context) {
		super(context);
	}

	public FlipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets the front drawable and shows it, unflipped.
	 */
	public void setDrawable(Drawable drawable) {
		mDrawable = drawable;
		mIsFlipped = false;
		setRotationY(0);
		setImageDrawable(mDrawable);
	}

	/**
	 * Sets the drawable shown once the view is flipped.
	 */
	public void setFlippedDrawable(Drawable flippedDrawable) {
		mFlippedDrawable = flippedDrawable;
		if (mIsFlipped) {
			setImageDrawable(mFlippedDrawable);
		}
	}

	/**
	 * 翻转: turns a quarter, swaps the drawable, and turns the last quarter.
	 */
	public void toggleFlip() {
		mIsFlipped = !mIsFlipped;
		animate().cancel();
		animate().rotationY(90).setDuration(HALF_FLIP_DURATION).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				animate().setListener(null);
				setImageDrawable(mIsFlipped ? mFlippedDrawable : mDrawable);
				setRotationY(-90);
				animate().rotationY(0).setDuration(HALF_FLIP_DURATION);
			}
		});
	}
}
