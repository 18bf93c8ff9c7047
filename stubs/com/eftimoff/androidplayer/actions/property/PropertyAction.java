/*
 * Stand-in for AndroidPlayer's PropertyAction (com.eftimoff.androidplayer.actions.property), which
 * no registry here serves. The view enters from the values given: moved by translationX/Y from
 * where it is and at the given alpha, it animates back to its own place and alpha over the
 * duration, with the interpolator.
 */
package com.eftimoff.androidplayer.actions.property;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.eftimoff.androidplayer.actions.Action;

import java.util.ArrayList;
import java.util.List;

public class PropertyAction extends Action {

	private View view;
	private Float translationX;
	private Float translationY;
	private Float alpha;
	private int duration = 300;
	private Interpolator interpolator;

	private PropertyAction() {
	}

	public static Builder newPropertyAction(View view) {
		return new Builder(view);
	}

	@Override
	public Animator createAnimator() {
		List<Animator> parts = new ArrayList<Animator>();
		if (translationX != null) {
			float x = view.getTranslationX();
			parts.add(ObjectAnimator.ofFloat(view, "translationX", x + translationX, x));
		}
		if (translationY != null) {
			float y = view.getTranslationY();
			parts.add(ObjectAnimator.ofFloat(view, "translationY", y + translationY, y));
		}
		if (alpha != null) {
			parts.add(ObjectAnimator.ofFloat(view, "alpha", alpha, view.getAlpha()));
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(parts);
		set.setDuration(duration);
		if (interpolator != null) {
			set.setInterpolator(interpolator);
		}
		return set;
	}

	public static class Builder {

		private final PropertyAction action = new PropertyAction();

		private Builder(View view) {
			action.view = view;
		}

		public Builder translationX(float translationX) {
			action.translationX = translationX;
			return this;
		}

		public Builder translationY(float translationY) {
			action.translationY = translationY;
			return this;
		}

		public Builder alpha(float alpha) {
			action.alpha = alpha;
			return this;
		}

		public Builder duration(int duration) {
			action.duration = duration;
			return this;
		}

		public Builder interpolator(Interpolator interpolator) {
			action.interpolator = interpolator;
			return this;
		}

		public PropertyAction build() {
			return action;
		}
	}
}
