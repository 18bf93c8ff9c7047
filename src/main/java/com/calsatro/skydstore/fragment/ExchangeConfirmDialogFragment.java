/*
 * Shows a confirm dialog for a member, titled for viewing points when the mode is 1 or stored
 * value when it is 2. `newInstance` packs the member and the mode into the fragment's arguments,
 * and `onCreateDialog` reads them back. Pressing the positive button passes the member's id, name,
 * `getCarnumber`, `getIntergral` value and the mode to the host `GuestvipActivity`.
 */
package com.calsatro.skydstore.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.calsatro.skydstore.activity.GuestvipActivity;
import com.calsatro.skydstore.domain.Guestvip;

/**
 * 
 * @function 会员查看积分、储值对话框
 * 
 */
@SuppressLint("NewApi")
public class ExchangeConfirmDialogFragment extends DialogFragment{
	
	public static ExchangeConfirmDialogFragment newInstance(Guestvip item,int i){
		ExchangeConfirmDialogFragment frag=new ExchangeConfirmDialogFragment();
		Bundle args=new Bundle();
		args.putSerializable("item", item);
		args.putSerializable("i", i);
		frag.setArguments(args);
		return frag;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Guestvip item=(Guestvip)getArguments().getSerializable("item");
		final int i=(Integer)getArguments().getSerializable("i");
		// For any mode other than 1 or 2 the title stays null.
		String title = null;
		if(i==1){
			title="查看会员积分";
		}else if(i==2){
			title="查看会员储值";
		}
		AlertDialog dialog=new AlertDialog.Builder(getActivity())
				 .setTitle(title)
				 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback casts the host to `GuestvipActivity`, so any other host
						// activity throws ClassCastException here.
						dialog.dismiss();
						((GuestvipActivity)getActivity()).doPositiveClick(item.getId(),item.getName(),item.getCarnumber(),item.getIntergral(),i);
					}
				})
			 .create();
		return dialog;
	}
}
