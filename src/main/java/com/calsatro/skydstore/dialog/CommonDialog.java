/*
 * Confirmation dialog with a title, a message and two buttons, built through Builder. The setters
 * only record values and listeners, and create passes all of them to BaseDialog's setContent in a
 * single call.
 */
package com.calsatro.skydstore.dialog;

import android.content.Context;
import android.view.View;

import com.calsatro.skydstore.base.BaseDialog;

/**
 * 确认对话框：标题、提示内容、确定与取消两个按钮。按钮只执行调用方的监听，由调用方关闭对话框。
 */
public class CommonDialog extends BaseDialog {

	public CommonDialog(Context context) {
		super(context);
	}

	/**
	 * Each setter returns this so calls can chain. Nothing is built until create, and any field
	 * never set reaches setContent as null.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private View.OnClickListener positiveListener;
		private String negativeText;
		private View.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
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

		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public CommonDialog create() {
			CommonDialog dialog = new CommonDialog(context);
			// setContent must be a static method inherited from BaseDialog, because the static
			// Builder has no dialog instance to call it on.
			setContent(dialog, title, message, positiveText, positiveListener, negativeText, negativeListener, false);
			return dialog;
		}
	}
}
