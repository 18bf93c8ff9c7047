/*
 * Stand-in for AndroidPlayer's CurveAction (com.eftimoff.androidplayer.actions.arc), which no
 * registry here serves. The view enters along a curve: it starts moved by translationX/Y from
 * where it is and travels back to its place on the cubic Bezier curve through the two control
 * points (given, like the start, relative to its place) over the duration.
 */
package com.eftimoff.androidplayer.actions.arc;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

import com.eftimoff.androidplayer.actions.Action;

public class CurveAction extends Action {

	private View view;
	private float translationX;
	private float translationY;
	private float controlPoint1X;
	private float controlPoint1Y;
	private float controlPoint2X;
	private float controlPoint2Y;
	private int duration = 300;

	private CurveAction() {
	}

	public static Builder newControlPointsCurveAction(View view) {
		return new Builder(view);
	}

	@Override
	public Animator createAnimator() {
		final float baseX = view.getTranslationX();
		final float baseY = view.getTranslationY();
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				view.setTranslationX(baseX + bezier(t, translationX, controlPoint1X, controlPoint2X));
				view.setTranslationY(baseY + bezier(t, translationY, controlPoint1Y, controlPoint2Y));
			}
		});
		return animator;
	}

	/** Cubic Bezier from start through the control points to 0 (the view's own place). */
	private static float bezier(float t, float start, float control1, float control2) {
		float u = 1 - t;
		return u * u * u * start + 3 * u * u * t * control1 + 3 * u * t * t * control2;
	}

	public static class Builder {

		private final CurveAction action = new CurveAction();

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

		public Builder controlPoint1X(float x) {
			action.controlPoint1X = x;
			return this;
		}

		public Builder controlPoint1Y(float y) {
			action.controlPoint1Y = y;
			return this;
		}

		public Builder controlPoint2X(float x) {
			action.controlPoint2X = x;
			return this;
		}

		public Builder controlPoint2Y(float y) {
			action.controlPoint2Y = y;
			return this;
		}

		public Builder duration(int duration) {
			action.duration = duration;
			return this;
		}

		public CurveAction build() {
			return action;
		}
	}
}
