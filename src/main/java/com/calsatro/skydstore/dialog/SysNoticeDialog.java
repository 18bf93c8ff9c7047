/*
 * Message dialog with a title, a text and one button, assembled by Builder and handed to
 * BaseDialog's setContent by create.
 */
package com.calsatro.skydstore.dialog;

import android.content.Context;
import android.view.View;

import com.calsatro.skydstore.base.BaseDialog;

/**
 * 系统消息对话框：标题、消息内容和一个按钮。按钮只执行调用方的监听，由调用方关闭对话框。
 */
public class SysNoticeDialog extends BaseDialog {

	public SysNoticeDialog(Context context) {
		super(context);
	}

	/**
	 * Setters only store values and return this for chaining. Each call to create builds a new
	 * dialog from the stored values.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private View.OnClickListener positiveListener;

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

		public SysNoticeDialog create() {
			SysNoticeDialog dialog = new SysNoticeDialog(context);
			// Passes null for the second button's text and listener; this is the only way it
			// differs from CommonDialog's create.
			setContent(dialog, title, message, positiveText, positiveListener, null, null, false);
			return dialog;
		}
	}
}
