/*
 * Collects a charge name and a checkbox flag, posts them to "addcharges" on a worker thread, and
 * on success announces the new item with an "AddCharges" broadcast that ChargesActivity receives.
 * save rejects an empty name before any request, and every UI effect of the request (dialog,
 * toasts, clearing the field) goes through runOnUiThread. No finish call follows a success, so the
 * screen stays open for further entries.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONObject;

public class ChargesAddActivity extends BaseActivity {

	private EditText cgName;
	private Button saveBtn;
	private ImageButton backBtn;
	private CheckBox cb_notebj;
	private Dialog dialog;
	/**
	 * Both are rebuilt on each successful save and only used to send the broadcast.
	 */
	private Charges charges;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_charges_add);

		// 解决页面加载时输入法会自动弹出的问题
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initView();
	}

	public void initView() {
		cgName = (EditText) findViewById(R.id.chargesName_c_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_c_a);
		backBtn = (ImageButton) findViewById(R.id.backBtn_c_a);
		cb_notebj = (CheckBox)findViewById(R.id.cb_charges_notebj);
		
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn_c_a:
			onBackPressed();
			break;
		case R.id.saveBtn_c_a:
			save();
			break;
		default:
			break;
		}
	}
	
	private void save() {
		// Read on the UI thread before the worker starts and held in finals so the worker and its
		// runnables can capture them.
		final String cgname = cgName.getText().toString();
		final boolean notebj = cb_notebj.isChecked();
		if(TextUtils.isEmpty(cgname)) {
			Toast.makeText(ChargesAddActivity.this, "请输入费用名称！", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {
				public void run() {
					showProgressBar();
					try {
						JSONObject jo = new JSONObject();
						jo.put("flyang", "20150107");
						jo.put("cgname", cgname);
						// bj is sent as 1 only when the box is checked and is left out otherwise.
						if(notebj) {
							jo.put("bj", 1);
						}
						String responseString = HttpUtils.doPost("addcharges", jo, 0);
						
						JSONObject json = new JSONObject(responseString);
						// The error check looks for the key text anywhere in the response; its
						// message is shown and the field is kept.
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(ChargesAddActivity.this, "", "", syserror);
								}
							});
						} else {
							final int result = json.getInt("result");
							// On success msg carries the new charge id; on failure the same text
							// is shown as the toast.
							final String cgId  = json.getString("msg");
							if (result == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(ChargesAddActivity.this, "添加成功",
												Toast.LENGTH_SHORT).show();
										// The name and flag captured at save time are used so the
										// broadcast item matches what was saved.
										cgName.setText("");
										intent = new Intent();
										intent.setAction("AddCharges");
										// The new item starts with noused 0 and bj "1" only when
										// the box was checked.
										charges = new Charges(cgId, cgname, 0);
										if(notebj){
											charges.setBj("1");
										}
										intent.putExtra("charges", charges);
										sendBroadcast(intent);
									}
								});
							} else {// 添加失败
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(ChargesAddActivity.this, cgId,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						// Network, JSON and missing-key failures all end here with the
						// poor-network toast.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(ChargesAddActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}
	
	// 显示进度
	private void showProgressBar() {
		// Called from the worker thread, so it posts to the UI thread; the dialog is created once
		// and reused on later saves.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(ChargesAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
