/*
 * Edits or deletes one charge item handed over by the caller and reports the outcome through a
 * result code. initView reads the Charges, its list position and STAT from the intent and fills
 * the name field and the two check boxes. Save posts the name with spaces removed, the disabled
 * flag and the mark flag from a background thread; on result 1 it returns the updated Charges with
 * its position under code 5 or 6. Delete asks for confirmation, posts the id, and on result 1
 * returns the position under code 6. Both operations show a loading dialog while the request runs
 * and dismiss it on every outcome.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONObject;

/**
 * @describe 费用项目，修改
 *
 */
public class ChargesModiActivity extends BaseActivity {

	private Button saveBtn, deleteBtn;
	private EditText cgTxt;
	private String cgName;
	private String box;
	private CheckBox banBox, cb_notebj;
	private String cgid;
	private Dialog dialog;
	private ImageButton backBtn;
	/**
	 * oldnoused keeps the disabled flag as it was when the screen opened, so save can tell whether
	 * it changed.
	 */
	private int noused, oldnoused;
	private Charges charges;
	private Intent intent;
	/**
	 * stat comes from the "STAT" extra, defaulting to 0, and decides which result code a save
	 * returns.
	 */
	private int position, stat; // 项目在列表中的位置
	private String bj;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charges_modi);
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}

	public void initView() {
		intent = getIntent();
		charges = (Charges) intent.getSerializableExtra("charges");
		position = intent.getIntExtra("position", 0);
		stat = intent.getIntExtra("STAT", 0);
		cgName = charges.getChargesName();
		noused = charges.getNoused();
		oldnoused = noused;
		cgid = charges.getChargesId();
		bj = charges.getBj();
		cgTxt = (EditText) findViewById(R.id.chargesName_c_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_c_m);
		deleteBtn = (Button) findViewById(R.id.delete_c_m);
		backBtn = (ImageButton) findViewById(R.id.backBtn_c_m);
		banBox = (CheckBox) findViewById(R.id.branCBox_c_m);
		cb_notebj = (CheckBox) findViewById(R.id.cb_charges_notebj);
		cgTxt.setText(cgName);
		// A noused value other than 0 or 1 leaves the check box in its layout default.
		if (noused == 1) {
			banBox.setChecked(true);
		} else if (noused == 0) {
			banBox.setChecked(false);
		}
		if ("1".equals(bj)) {   // 0:不打标;1 打标
			cb_notebj.setChecked(true);
		} else {
			cb_notebj.setChecked(false);
		}
		saveBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.saveBtn_c_m) {
			// Trimming and then removing every space turns " a b " into "ab"; a name that is empty
			// after this is rejected before any request.
			final String cgname = cgTxt.getText().toString().trim()
					.replace(" ", "");
			cgName = cgname;
			if (TextUtils.isEmpty(cgname)) {
				Toast.makeText(this, "请输入费用名称!", Toast.LENGTH_SHORT).show();
			} else {
				// box is the string form sent to the server, and noused is the int stored on the
				// returned Charges.
				if (banBox.isChecked()) {
					box = "1";
					noused = 1;
				} else {
					box = "0";
					noused = 0;
				}
				new Thread(new Runnable() {

					@Override
					public void run() {
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("cgid", cgid);
							jsonObject.put("cgname", cgname);
							jsonObject.put("noused", box);
							// The mark flag is sent as the int 1 or 0 and kept as the string "1"
							// or "0" for the returned object.
							if(cb_notebj.isChecked())
							{
								jsonObject.put("bj", 1);
								bj="1";
							}else {
								jsonObject.put("bj", 0);
								bj="0";
							}
							String response = HttpUtils
									.doPost(
											"updatechargesbyid",
											jsonObject, 0);
							JSONObject json = new JSONObject(response);
							// The error branch is taken when the text "syserror" appears anywhere
							// in the serialized reply.
							if (json.toString().contains("syserror")) {
								final String syserror = json.getString("syserror");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(ChargesModiActivity.this,
												"", "", syserror);
									}
								});
							} else {
								final int result = json.getInt("result");

								if (result == 1) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(ChargesModiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
										}
									});
									// The result is set and the activity finished from the worker
									// thread, after the toast is posted to the UI thread.
									intent = new Intent();
									charges = new Charges(cgid,
											cgName, noused);
									charges.setBj(bj);
									intent.putExtra("charges", charges);
									intent.putExtra("position", position);
									// Example: with STAT 0 or 1, opening with noused 0 and saving
									// with the box checked gives noused 1, which differs, so code
									// 6 is returned; an unchanged flag gives 5; STAT 2 always
									// gives 5, and any other STAT sets no result code.
									if (stat == 0 || stat == 1) {
										if (oldnoused == noused) {
											setResult(5, intent);
										} else if (oldnoused != noused) {
											setResult(6, intent);
										}
									} else if (stat == 2) {
										setResult(5, intent);
									}

									finish();
								} else {
									// On any result other than 1 the screen stays open and shows
									// the server's msg.
									final String msg = json.getString("msg");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(ChargesModiActivity.this, msg,  Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						} catch (final Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(
											ChargesModiActivity.this
													.getApplicationContext(),
											"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								}
							});
						}

					}
				}).start();
			}
		} else if (v.getId() == R.id.delete_c_m) {
			new AlertDialog.Builder(ChargesModiActivity.this)
					.setMessage("删除后信息无法恢复,是否继续?")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									delete();
								}
							}).show();

		} else if (v.getId() == R.id.backBtn_c_m) {
			onBackPressed();
		}
	}

	/**
	 * Called from worker threads, so it posts to the UI thread; the dialog is created once and
	 * shown again on later calls.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(ChargesModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	private void delete() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("cgid", cgid);
					String response = HttpUtils.doPost("delchargesbyid",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ChargesModiActivity.this,
										"", "", syserror);
							}
						});
					} else {
						final String msg = json.getString("msg");
						// result is read as a string and parsed here, so a non-numeric value
						// throws and ends in the network error toast.
						int result = Integer.parseInt(json.getString("result"));
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ChargesModiActivity.this, msg,  Toast.LENGTH_SHORT).show();
								}
							});
							intent = new Intent();
							// A deletion returns only the position under code 6, with no Charges
							// extra.
							intent.putExtra("position", position);
							setResult(6, intent);
							finish();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ChargesModiActivity.this, msg,  Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog
									.setLoadingDialogDismiss(dialog);
							Toast.makeText(
									ChargesModiActivity.this
											.getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}
}
