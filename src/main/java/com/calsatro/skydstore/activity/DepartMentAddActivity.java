/*
 * Lets the user enter a new department name and creates it on the server with an adddepartment
 * post on a worker thread. On success the server's msg holds the new id, which becomes a Salecode
 * with noused 0. When opened with isFromHelp, the department is returned as result code 7 under
 * "depart" and the screen closes. Otherwise it is broadcast as AddSalecode for the list screen,
 * and the form clears for another entry. Each outcome dismisses the loading dialog on the UI
 * thread.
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

public class DepartMentAddActivity extends BaseActivity {
	private TextView title, classTxt;
	private ImageButton backBtn;
	private Button saveBtn;
	private EditText nameTxt;
	private String saleid, salename;
	private Salecode salecode;
	private Intent intent;
	private Dialog dialog;
	/**
	 * Every added department starts with noused 0; the request sends only the name.
	 */
	private int noused = 0;
	private boolean isFromHelp; // 是否是从辅助业务选取销售部门跳转过来的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salecode_add);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	private void initView() {
		isFromHelp = getIntent().getBooleanExtra("isFromHelp", false);
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("增加销售部门");
		classTxt = (TextView) findViewById(R.id.textView7);
		classTxt.setText("销售部门");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		nameTxt = (EditText) findViewById(R.id.et_salename_sc_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_sc_a);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		// In this mode a successful save closes the screen and returns the department to the
		// caller.
		if (isFromHelp) {
			saveBtn.setText("保  存");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.saveBtn_sc_a:
			// Removes every space, not only the edges: " Sales Dept " becomes "SalesDept". An
			// all-space entry becomes empty and is rejected.
			salename = nameTxt.getText().toString().trim().replace(" ", "");
			if (TextUtils.isEmpty(salename)) {
				Toast.makeText(this, "请输入部门名称！", Toast.LENGTH_LONG).show();
			} else {
				// The post runs on a plain thread, so each UI change inside it is posted with
				// runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("dptname", salename);
							String response = HttpUtils.doPost("adddepartment", jsonObject, 0);
							JSONObject json = new JSONObject(response);
							if (json.toString().contains("syserror")) {
								final String syserror = json.getString("syserror");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(DepartMentAddActivity.this, "", "", syserror);
									}
								});
								return;
							}
							// A result above 0 means the add succeeded and msg carries the new id.
							// Otherwise msg is the server's error text, which is shown in a toast.
							int total = json.getInt("result");
							if (total > 0) {
								saleid = json.getString("msg");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(DepartMentAddActivity.this, "添加成功", Toast.LENGTH_LONG).show();
										nameTxt.setText("");
									}
								});
								// Runs on the worker thread right after the success toast is
								// posted. The Salecode uses the space-stripped name that was sent.
								intent = new Intent();
								salecode = new Salecode(saleid, salename, noused);
								if (isFromHelp) {
									Intent it = new Intent();
									it.putExtra("depart", salecode);
									setResult(7, it);
									finish();
								} else {
									// The receiver in DepartMentActivity appends this row and
									// bumps its counters, while this add screen stays open.
									intent.setAction("AddSalecode");
									intent.putExtra("salecode", salecode);
									sendBroadcast(intent);
								}
							} else {
								final String msg = json.getString("msg");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(DepartMentAddActivity.this, msg, Toast.LENGTH_LONG).show();
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(DepartMentAddActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
											.show();
								}
							});
						}
					}
				}).start();
			}
			break;
		}
	}

	/**
	 * Called from the worker thread. It creates the dialog once and shows it again on later saves,
	 * and each ending path dismisses it.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(DepartMentAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
