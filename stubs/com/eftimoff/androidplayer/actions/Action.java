/*
 * Stand-in for AndroidPlayer's Action (com.eftimoff.androidplayer.actions), which no registry here
 * serves: one entry animation of one view, handed to Player.animate().
 */
package com.eftimoff.androidplayer.actions;

import android.animation.Animator;

public abstract class Action {

	/** The animation that brings the view from the action's start values to where it is now. */
	public abstract Animator createAnimator();
}
