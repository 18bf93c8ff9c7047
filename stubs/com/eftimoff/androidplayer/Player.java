/*
 * Stand-in for AndroidPlayer's Player (com.eftimoff.androidplayer), which no registry here serves:
 * gathers entry animations (actions) and plays them all together.
 */
package com.eftimoff.androidplayer;

import android.animation.Animator;
import android.animation.AnimatorSet;

import com.eftimoff.androidplayer.actions.Action;

import java.util.ArrayList;
import java.util.List;

public class Player {

	private final List<Action> actions = new ArrayList<Action>();

	private Player() {
	}

	public static Player init() {
		return new Player();
	}

	public Player animate(Action action) {
		actions.add(action);
		return this;
	}

	public void play() {
		List<Animator> animators = new ArrayList<Animator>();
		for (Action action : actions) {
			animators.add(action.createAnimator());
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(animators);
		set.start();
	}
}
