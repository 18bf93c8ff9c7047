/*
 * A dialog fragment that shows a message with one confirm button that opens the login screen. The
 * message and the two account values are stored as fragment arguments by newInstance.
 */
package com.calsatro.skydstore.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calsatro.skydstore.activity.LoginActivity;

@SuppressLint("NewApi")
public class DownloadAlertDialogFragment extends DialogFragment
{
	/**
	 * The values go into the arguments bundle, so they survive when the fragment is recreated.
	 */
	public static DownloadAlertDialogFragment newInstance(String accid, String accname, String content) {
		DownloadAlertDialogFragment fragment = new DownloadAlertDialogFragment();
		Bundle bundle  = new Bundle();
		bundle.putString("content",content);
		bundle.putString("accname",accname);
		bundle.putString("accid",accid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String s = getArguments().getString("content");
		final String name = getArguments().getString("accname");
		final String id = getArguments().getString("accid");
		// Only a positive button is set. Pressing it passes the stored account id and name as
		// extras to LoginActivity.
		return new AlertDialog.Builder(getActivity())
				.setMessage(s)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Intent it = new Intent(getActivity(),
										LoginActivity.class);
								it.putExtra("accid", id);
								it.putExtra("accname", name);
								getActivity().startActivity(it);
							}
						})
				.create();
	}
}
