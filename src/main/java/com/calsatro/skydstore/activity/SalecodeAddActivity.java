/*
 * Collects a sale type name and creates it on the server. Save checks the trimmed name, then a
 * worker thread posts it to addsalecode, and every reply path dismisses the loading dialog on the
 * UI thread. On success the server's msg is taken as the new saleid, and an AddSalecode broadcast
 * carries a new Salecode to SalecodeActivity's receiver, which appends it to the list. The screen
 * stays open with the name field emptied, ready for another entry.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONObject;

public class SalecodeAddActivity extends BaseActivity {
	private TextView title;
	private EditText nameTxt;
	private Button saveBtn;
	private ImageButton backBtn;
	private String salename, saleid;
	private Intent intent;
	/**
	 * Nothing here changes noused, so every added entry is broadcast with 0, the in-use status.
	 */
	private int noused = 0;
	private Salecode salecode;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salecode_add);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("增加销售类型");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		nameTxt = (EditText) findViewById(R.id.et_salename_sc_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_sc_a);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.saveBtn_sc_a:
			salename = nameTxt.getText().toString().trim();
			// Empty or whitespace-only names are stopped before any request is made.
			if (TextUtils.isEmpty(salename)) {
				Toast.makeText(this, "类型名不能为空", Toast.LENGTH_SHORT).show();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The dialog is created on the UI thread, and the dialog field it sets is
						// what each reply path below dismisses.
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("salename", salename);
							String response = HttpUtils.doPost("addsalecode", jsonObject, 0);
							JSONObject json = new JSONObject(response);
							// As in the list screen, any occurrence of syserror in the reply text
							// is treated as a server error and shown in a prompt dialog.
							if (json.toString().contains("syserror")) {
								final String syserror = json.getString("syserror");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(SalecodeAddActivity.this, "", "", syserror);
									}
								});
							} else {
								// A result above 0 means the entry was created and msg carries its
								// saleid; otherwise msg holds the text shown to the user.
								int total = json.getInt("result");
								if (total > 0) {
									saleid = json.getString("msg");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(SalecodeAddActivity.this, "添加成功", Toast.LENGTH_SHORT)
													.show();
											nameTxt.setText("");
										}
									});
									// The broadcast goes out from the worker thread; the list
									// screen's receiver appends the entry and raises both counters
									// by one.
									intent = new Intent();
									intent.setAction("AddSalecode");
									salecode = new Salecode(saleid, salename,
											noused);
									intent.putExtra("salecode", salecode);
									sendBroadcast(intent);
								} else {
									String msg = json.getString("msg");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(SalecodeAddActivity.this, msg, Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						} catch (Exception e1) {
							// Any exception, including a reply that is not JSON, ends with the
							// network toast.
							e1.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
				).start();
			}
			break;
		default:
			break;
		}
	}

	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(SalecodeAddActivity.this);
				dialog.show();
			}
		});
	}
}
