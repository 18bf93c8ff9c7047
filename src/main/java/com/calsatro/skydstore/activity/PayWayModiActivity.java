/*
 * Edits or deletes one payment method passed in the starting Intent as a serialized PayWay, then
 * reports back through a result Intent and finishes. initView copies the PayWay into fields and
 * makes the screen read-only for the built-in method whose number is "0". The checkbox only
 * rewrites the noused field, which is sent on save. Save and delete each post a JSON body on a new
 * thread, show one shared loading dialog through showProgressBar, and dismiss it from UI-thread
 * runnables on each outcome. Result code 5 is set when the enabled flag is unchanged (or stat is
 * 2), and 6 when it changed or the row was deleted.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONObject;

public class PayWayModiActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private EditText paynameTxt, paynoTxt;
	private Button saveBtn, deleteBtn;
	private ImageButton backBtn;
	private PayWay payway;
	private CheckBox banBox;
	private Intent intent;
	private Dialog dialog;
	/**
	 * Row index echoed back unchanged in each result Intent; it defaults to 1 when the extra is
	 * absent.
	 */
	private int position;
	/**
	 * noused holds the live checkbox state, "1" when the box is checked and "0" otherwise;
	 * oldnoused keeps the value as loaded so a save can tell whether it changed.
	 */
	private String payid, payname, payno, noused, oldnoused;
	/**
	 * Caller mode read from the STAT extra, default 0; it selects which result code a successful
	 * save reports.
	 */
	private int stat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payway_modi);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	public void initView() {
		intent = getIntent();
		// Precondition: the starting Intent must carry a PayWay under payway, since every field
		// below is read from it.
		payway = (PayWay) intent.getSerializableExtra("payway");
		position = intent.getIntExtra("position", 1);
		stat = intent.getIntExtra("STAT", 0);
		payid = payway.getId();
		payname = payway.getPayname();
		payno = payway.getPayno();
		noused = payway.getNoused();
		// Snapshot of the loaded flag, compared with noused at save time.
		oldnoused = noused;
		paynameTxt = (EditText) findViewById(R.id.payname_pw_m);
		paynoTxt = (EditText) findViewById(R.id.payno_pw_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_pw_m);
		deleteBtn = (Button) findViewById(R.id.delete_pw_m);
		backBtn = (ImageButton) findViewById(R.id.backBtn_pw_m);
		banBox = (CheckBox) findViewById(R.id.banCBox_pw_m);
		paynoTxt.setText(payno);
		paynameTxt.setText(payname);
		// Built-in method: save, delete and the checkbox are hidden and both fields are read-only,
		// so only back is wired.
		if (payno.equals("0")) {// 系统默认结算方式
			deleteBtn.setVisibility(View.GONE);
			saveBtn.setVisibility(View.GONE);
			banBox.setVisibility(View.GONE);
			paynameTxt.setEnabled(false);
			paynoTxt.setEnabled(false);
			backBtn.setOnClickListener(this);
		} else {
			if (noused.equals("1")) {
				banBox.setChecked(true);
			} else {
				banBox.setChecked(false);
			}
			saveBtn.setOnClickListener(this);
			deleteBtn.setOnClickListener(this);
			// Registered after setChecked, so the initial state does not pass through
			// onCheckedChanged.
			banBox.setOnCheckedChangeListener(this);
			backBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		} else if (v.getId() == saveBtn.getId()) {
			// Guard tests the loaded number, or after an earlier save attempt the last value read
			// from the field: "0", or a first character at or above 'o', shows the refusal toast;
			// e.g. "01" starts with '0', which is below 'o', and passes.
			if (!TextUtils.isEmpty(payno) && (payno.equals("0") || payno.charAt(0) >= 'o')) {
				Toast.makeText(PayWayModiActivity.this, "系统约定结算方式不允许编辑！", Toast.LENGTH_LONG).show();
			} else {
				// The edited text replaces the fields here, so the worker thread and the returned
				// PayWay use the new values.
				payname = paynameTxt.getText().toString();
				payno = paynoTxt.getText().toString();
				if (TextUtils.isEmpty(payname)) {
					Toast.makeText(PayWayModiActivity.this, "请输入支付方式名称！", Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(payno)) {
					Toast.makeText(PayWayModiActivity.this, "请输入支付代号！", Toast.LENGTH_LONG).show();
				} else {
					//保存修改支付方式名称和代号
					new Thread(new Runnable() {
						@Override
						public void run() {
							//显示加载数据对话框
							showProgressBar();
							try {
								//拼凑提交参数值
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("flyang", "20150107");
								jsonObject.put("payid", payid);
								jsonObject.put("payno", payno);
								jsonObject.put("payname", payname);
								// Checkbox state at the time of saving, not the loaded value.
								jsonObject.put("noused", noused);
								//访问服务器获取数据
								String response = HttpUtils.doPost("updatepaywaybyid", jsonObject, 0);
								//接收返回数据，并将数据转为json对象
								JSONObject json = new JSONObject(response);
								// Any response whose text contains syserror takes this path and
								// shows the server's message in a dialog instead of reading
								// result.
								if (json.toString().contains("syserror")) {
									final String syserror = json.getString("syserror");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 关闭正在显示的数据加载对话框
											LoadingDialog.setLoadingDialogDismiss(dialog);
											//显示提示对话框
											ShowDialog.showPromptDialog(PayWayModiActivity.this, "", "", syserror);
										}
									});
								} else {
									//获取json对象中结果标记值
									int result = json.getInt("result");
									//获取json对象中提示消息值
									final String msg = json.getString("msg");
									if (result == 1) {
										//设置在UI线程显示
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												//关闭正在显示的数据加载对话框
												LoadingDialog.setLoadingDialogDismiss(dialog);
												Toast.makeText(PayWayModiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
											}
										});
										intent = new Intent();

										// The returned PayWay carries the edited name, number and
										// flag under the original id.
										payway = new PayWay(payid, payname, payno, noused);
										intent.putExtra("payway", payway);
										intent.putExtra("position", position);
										// Example: loaded "0", box ticked so noused is "1": stat 0
										// or 1 gives code 6; unticking restores "0" and gives 5.
										// With stat 2 the code is 5 either way, and other stat
										// values set no code.
										if (stat == 0 || stat == 1) {
											if (oldnoused.equals(noused)) {// 启用禁用均未改变
												setResult(5, intent);
											} else if (!oldnoused.equals(noused)) {// 启用禁用改变，刷新支付方式界面
												setResult(6, intent);
											}
										} else if (stat == 2) {
											setResult(5, intent);
										}
										// Called from the worker thread right after the success
										// toast is posted.
										finish();
									} else {//提示保存数据失败信息
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												//关闭正在显示的数据加载对话框
												LoadingDialog.setLoadingDialogDismiss(dialog);
												Toast.makeText(PayWayModiActivity.this, msg, Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 关闭正在显示的数据加载对话框
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}).start();
				}
			}
		} else if (v.getId() == deleteBtn.getId()) {//刪除当前支付方式
			// The request is sent only after the user confirms; the negative button just closes
			// the dialog.
			new AlertDialog.Builder(this).setMessage("删除后不能恢复,是否继续?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog2, int which) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							//显示加载数据对话框
							showProgressBar();
							try {
								//拼凑提交参数值
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("flyang", "20150107");
								// Only the id is sent; edits in the fields are ignored on delete.
								jsonObject.put("payid", payid);
								//访问服务器获取数据
								String response = HttpUtils.doPost("delpaywaybyid", jsonObject, 0);
								//接收返回数据，并将数据转为json对象
								JSONObject json = new JSONObject(response);
								if (json.toString().contains("syserror")) {
									final String syserror = json.getString("syserror");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// 关闭正在显示的数据加载对话框
											LoadingDialog.setLoadingDialogDismiss(dialog);
											//显示提示对话框
											ShowDialog.showPromptDialog(PayWayModiActivity.this, "", "", syserror);
										}
									});
								} else {
									//获取json对象中结果标记值
									int result = json.getInt("result");
									//获取json对象中提示消息值
									final String msg = json.getString("msg");
									if (result == 1) {//告知删除数据成功
										//设置在UI线程显示
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												//关闭正在显示的数据加载对话框
												LoadingDialog.setLoadingDialogDismiss(dialog);
												Toast.makeText(PayWayModiActivity.this, msg, Toast.LENGTH_SHORT).show();
											}
										});
										intent = new Intent();
										intent.putExtra("position", position);
										// Deletion always reports 6 with just the position and no
										// PayWay.
										setResult(6, intent);
										finish();
									} else {//提示删除数据失败信息
										//设置在UI线程显示
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												//关闭正在显示的数据加载对话框
												LoadingDialog.setLoadingDialogDismiss(dialog);
												Toast.makeText(PayWayModiActivity.this, msg, Toast.LENGTH_SHORT).show();
											}
										});
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(PayWayModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}).start();
				}
			}).setNegativeButton("取消", null).show();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only updates the flag; nothing is sent until save, where the comparison with oldnoused
		// picks the result code.
		if (isChecked) {
			noused = "1";
		} else {
			noused = "0";
		}
	}

	//显示加载数据对话框
	private void showProgressBar() {
		//设置在UI线程显示
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//获取数据加载显示进度条对话框
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(PayWayModiActivity.this);
					//显示数据加载对话框
					dialog.show();
				}
				//如果没有显示，则显示
				else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
