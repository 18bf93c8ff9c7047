/*
 * Builds dialog content in code rather than from a layout file. setContent stacks an optional
 * title, an optional message and a row of up to two buttons in a white vertical LinearLayout, then
 * installs it with setContentView. Each button comes from button, which runs the given listener
 * and then, if asked, dismisses the dialog. Builder collects a message and one positive button and
 * passes them to setContent with no title, no negative button and dismissal on click.
 */
package com.calsatro.skydstore.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：可有标题、提示内容和一两个按钮（内容由 setContent 拼出）。
 * BaseDialog.Builder 只有提示内容和一个按钮，按钮点击后先执行传入的监听，再关闭对话框。
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		// requestWindowFeature has to come before setContentView; calling it in the constructor
		// keeps it ahead of the setContent call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * 按标题、内容和按钮拼出对话框的内容，文字为空的部分不显示；dismissOnClick 为 true 时按钮点击后关闭对话框
	 */
	protected static void setContent(final Dialog dialog, String title, String message,
			String positiveText, final View.OnClickListener positiveListener,
			String negativeText, final View.OnClickListener negativeListener, final boolean dismissOnClick) {
		Context context = dialog.getContext();
		// 16 dp in pixels: at density 2.0 this is 32 px, and the bottom gets half of it, 16 px.
		int pad = dp(context, 16);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(pad, pad, pad, pad / 2);

		if (!TextUtils.isEmpty(title)) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			titleView.setTextColor(Color.BLACK);
			titleView.setGravity(Gravity.CENTER);
			root.addView(titleView);
		}
		if (!TextUtils.isEmpty(message)) {
			TextView messageView = new TextView(context);
			messageView.setText(message);
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			messageView.setTextColor(Color.DKGRAY);
			messageView.setPadding(0, pad / 2, 0, pad / 2);
			root.addView(messageView);
		}

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// The negative button is added first, so it sits left of the positive one. Width 0 with
		// weight 1 gives two buttons equal halves of the row, and a lone button fills the row.
		if (!TextUtils.isEmpty(negativeText)) {
			buttons.addView(button(dialog, negativeText, negativeListener, dismissOnClick),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		if (!TextUtils.isEmpty(positiveText)) {
			buttons.addView(button(dialog, positiveText, positiveListener, dismissOnClick),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(buttons);
		dialog.setContentView(root);
	}

	private static Button button(final Dialog dialog, String text, final View.OnClickListener listener,
			final boolean dismissOnClick) {
		Button button = new Button(dialog.getContext());
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener runs before the dismiss. A null listener still lets the button
				// close the dialog when dismissOnClick is true.
				if (listener != null) {
					listener.onClick(v);
				}
				if (dismissOnClick) {
					dialog.dismiss();
				}
			}
		});
		return button;
	}

	private static int dp(Context context, int dp) {
		// Rounds to the nearest pixel: 16 dp at density 1.5 gives 24.0 + 0.5, so 24; at density
		// 1.33 it gives 21.28 + 0.5, truncated to 21.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static class Builder {
		private Context context;
		private String message;
		private String positiveText;
		private View.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public BaseDialog create() {
			BaseDialog dialog = new BaseDialog(context);
			// Dismissal is on, so the button always closes the dialog after its listener; an empty
			// positiveText leaves the dialog with no button at all.
			setContent(dialog, null, message, positiveText, positiveListener, null, null, true);
			return dialog;
		}
	}
}
