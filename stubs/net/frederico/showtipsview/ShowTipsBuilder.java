/*
 * Stand-in for ShowTipsView's ShowTipsBuilder (net.frederico.showtipsview), which no registry here
 * serves: gathers a tip's target view, texts, delay and colours and builds the ShowTipsView.
 */
package net.frederico.showtipsview;

import android.app.Activity;
import android.view.View;

/**
 * Each setter passes its value straight to the one ShowTipsView made in the constructor, so
 * build() returns that same view every time.
 */
public class ShowTipsBuilder {

	private final ShowTipsView showTipsView;

	public ShowTipsBuilder(Activity activity) {
		showTipsView = new ShowTipsView(activity);
	}

	public ShowTipsBuilder setTarget(View target) {
		showTipsView.setTarget(target);
		return this;
	}

	public ShowTipsBuilder setTitle(String title) {
		showTipsView.setTitle(title);
		return this;
	}

	public ShowTipsBuilder setDescription(String description) {
		showTipsView.setDescription(description);
		return this;
	}

	public ShowTipsBuilder setDelay(int delay) {
		showTipsView.setDelay(delay);
		return this;
	}

	public ShowTipsBuilder setBackgroundAlpha(int alpha) {
		showTipsView.setBackgroundAlpha(alpha);
		return this;
	}

	public ShowTipsBuilder setCloseButtonColor(int color) {
		showTipsView.setCloseButtonColor(color);
		return this;
	}

	public ShowTipsBuilder setCloseButtonTextColor(int color) {
		showTipsView.setCloseButtonTextColor(color);
		return this;
	}

	public ShowTipsBuilder setButtonText(String text) {
		showTipsView.setButtonText(text);
		return this;
	}

	public ShowTipsView build() {
		return showTipsView;
	}
}
