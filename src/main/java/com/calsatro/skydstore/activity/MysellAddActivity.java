/*
 * Sends a request to link a supplier account to the current buyer account by posting the entered
 * account name and request text to "addmyselleracclink" on a worker thread. A loading dialog is
 * shown first, and every UI-thread callback dismisses it. A response containing "syserror" opens
 * the prompt dialog. A result of 1 shows success and closes the screen, and any other result shows
 * the server's msg text.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import org.json.JSONObject;

/**
 * 添加供应商
 */
public class MysellAddActivity extends BaseActivity {

	private ImageButton imgBtn_back;
	private TextView tv_title;
	private EditText et_account, et_content;
	private Button btn_save;
	private Dialog dialog;
	private String epname, accname, accid, epid, key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybuy_add);
		this.initView();
		this.setListener();
	}

	/**
	 * 初始化布局组件
	 */
	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("增加供应商");

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);

		et_account = (EditText) findViewById(R.id.et_mybuy_add_account);
		et_content = (EditText) findViewById(R.id.et_mubuy_add_applycontent);
		btn_save = (Button) findViewById(R.id.btn_mybuy_add_sure);

		// The request text starts prefilled with "我是" followed by the account name.
		et_content.setText("我是" + accname);
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			this.finish();
			break;
		case R.id.btn_mybuy_add_sure:
			this.save();
			break;
		default:
			break;
		}
	}
	private void save() {
		// Both values are trimmed and then stripped of every space, inner ones included, so " ab c
		// " becomes "abc"; only the request text is checked for emptiness, so an empty account is
		// still sent.
		final String account = et_account.getText().toString().trim().replace(" ", "");
		final String request = et_content.getText().toString().trim().replace(" ", "");
		if (TextUtils.isEmpty(request)) {
			Toast.makeText(this, "请输入申请内容！", Toast.LENGTH_SHORT).show();
		} else {
			// The network call runs off the UI thread, and each view update is posted back with
			// runOnUiThread.
			new Thread(new Runnable() {
				// Kept as a field so the failure runnable can show the server message read on the
				// worker thread.
				private String msg;

				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("buyaccid", accid);
						jsonObject.put("sellaccname", account);
						jsonObject.put("request", request);
						String response = null;
						response = HttpUtils.doPost("addmyselleracclink",
								jsonObject, 0);

						JSONObject json = new JSONObject(response);

						String mString = json.toString();
						// The whole serialized response is searched, so "syserror" anywhere routes
						// to the prompt dialog.
						if (mString.contains("syserror")) {
							final String syserror = json.getString("syserror");
							MysellAddActivity.this.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(MysellAddActivity.this, accid,accname,
											syserror);
								}
							});
						} else {
							// A missing or non-numeric result or msg throws into the catch, which
							// shows the network toast.
							int result = json.getInt("result");
							msg = json.getString("msg");
							if (result == 1) {
								MysellAddActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										Toast.makeText(MysellAddActivity.this,
												"发送申请成功！", Toast.LENGTH_SHORT).show();
										et_account.setText("");
										et_content.setText("");
										et_account.setFocusable(true);
										et_account.setFocusableInTouchMode(true);
										et_account.requestFocus();
									}
								});
								// finish is called from the worker thread right after the success
								// runnable is posted, so the toast and field reset run as the
								// screen closes.
								MysellAddActivity.this.finish();
							} else {
								MysellAddActivity.this.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(MysellAddActivity.this, msg, Toast.LENGTH_SHORT)
												.show();
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						MysellAddActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
				}
			}).start();
		}
	}
	/**
	 * 开启进度条
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One dialog is created on the first call and shown again on later calls if it was
				// dismissed.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(MysellAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
