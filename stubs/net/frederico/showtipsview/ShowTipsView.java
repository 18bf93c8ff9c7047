/*
 * Stand-in for ShowTipsView's ShowTipsView (net.frederico.showtipsview), which no registry here
 * serves. show() lays a dimmed layer over the whole activity after the delay, with the title and
 * description placed just below the target view (above it when the target is in the lower half)
 * and a close button; the button takes the layer away and tells the callback.
 */
package net.frederico.showtipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * show() waits the delay on the decor view, then skips if the activity is finishing or the layer
 * is already attached. Otherwise build() clears and rebuilds the children and the layer is added
 * over the decor. The text box goes under the target when the target's centre lies above half the
 * decor height; for example, with a target at y 100, 50 high, in a 1000 decor, it is topped at
 * 150. Otherwise it ends at the target's top, and it is centred when the target has no height yet.
 * The close button detaches the layer, then calls gotItClicked().
 */
public class ShowTipsView extends FrameLayout {

	private View target;
	private String title;
	private String description;
	private int delay;
	private int backgroundAlpha = 200;
	private int closeButtonColor = Color.GRAY;
	private int closeButtonTextColor = Color.WHITE;
	private String buttonText = "OK";
	private ShowTipsViewInterface callback;

	public ShowTipsView(Context context) {
		super(context);
	}

	void setTarget(View target) {
		this.target = target;
	}

	void setTitle(String title) {
		this.title = title;
	}

	void setDescription(String description) {
		this.description = description;
	}

	void setDelay(int delay) {
		this.delay = delay;
	}

	void setBackgroundAlpha(int alpha) {
		backgroundAlpha = alpha;
	}

	void setCloseButtonColor(int color) {
		closeButtonColor = color;
	}

	void setCloseButtonTextColor(int color) {
		closeButtonTextColor = color;
	}

	void setButtonText(String text) {
		buttonText = text;
	}

	public void setCallback(ShowTipsViewInterface callback) {
		this.callback = callback;
	}

	public void show(final Activity activity) {
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		decor.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (activity.isFinishing() || getParent() != null) {
					return;
				}
				build(activity, decor.getHeight());
				decor.addView(ShowTipsView.this, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}, delay);
	}

	private void build(Activity activity, int screenHeight) {
		removeAllViews();
		setBackgroundColor(Color.argb(backgroundAlpha, 0, 0, 0));
		setClickable(true);

		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(16);
		box.setPadding(pad, pad, pad, pad);

		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		box.addView(titleView);

		TextView descriptionView = new TextView(activity);
		descriptionView.setText(description);
		descriptionView.setTextColor(Color.WHITE);
		descriptionView.setTextSize(15);
		box.addView(descriptionView);

		Button close = new Button(activity);
		close.setText(buttonText);
		close.setTextColor(closeButtonTextColor);
		close.setBackgroundColor(closeButtonColor);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewGroup parent = (ViewGroup) getParent();
				if (parent != null) {
					parent.removeView(ShowTipsView.this);
				}
				if (callback != null) {
					callback.gotItClicked();
				}
			}
		});
		LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		closeParams.gravity = Gravity.END;
		closeParams.topMargin = pad;
		box.addView(close, closeParams);

		LayoutParams boxParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (target != null && target.getHeight() > 0) {
			int[] location = new int[2];
			target.getLocationInWindow(location);
			if (location[1] + target.getHeight() / 2 < screenHeight / 2) {
				boxParams.gravity = Gravity.TOP;
				boxParams.topMargin = location[1] + target.getHeight();
			} else {
				boxParams.gravity = Gravity.BOTTOM;
				boxParams.bottomMargin = screenHeight - location[1];
			}
		} else {
			boxParams.gravity = Gravity.CENTER_VERTICAL;
		}
		addView(box, boxParams);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
