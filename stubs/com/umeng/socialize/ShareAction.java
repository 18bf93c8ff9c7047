/*
 * Stand-in for the UMeng share SDK's ShareAction (com.umeng.socialize), which no registry here
 * serves. open() shows the platforms to pick from; the picked one is handed the link through the
 * system share sheet (title, description and address as text), and the listener hears the start
 * and then the result, or the error when nothing on the device can take it, or the cancel when
 * the panel is closed without a pick.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

	private final Activity activity;
	private UMWeb web;
	private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		callback = listener;
		return this;
	}

	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < displayList.length; i++) {
			names[i] = displayList[i].getShowWord();
		}
		new AlertDialog.Builder(activity)
				.setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						share(displayList[which]);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (callback != null) {
							callback.onCancel(null);
						}
					}
				})
				.show();
	}

	private void share(SHARE_MEDIA platform) {
		if (callback != null) {
			callback.onStart(platform);
		}
		StringBuilder text = new StringBuilder();
		if (web.getTitle() != null) {
			text.append(web.getTitle()).append('\n');
		}
		if (web.getDescription() != null) {
			text.append(web.getDescription()).append('\n');
		}
		text.append(web.toUrl());
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		try {
			activity.startActivity(Intent.createChooser(send, platform.getShowWord()));
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(platform, e);
			}
			return;
		}
		if (callback != null) {
			callback.onResult(platform);
		}
	}
}
