/*
 * Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation), which no registry
 * here serves: the easing curves a chart animation can follow.
 */
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		/** Speeds up over the first half and slows down over the second. */
		EaseInOutQuad;

		/** The eased progress for the plain progress t (both from 0 to 1). */
		public float ease(float t) {
			return t < 0.5f ? 2 * t * t : -1 + (4 - 2 * t) * t;
		}
	}
}
