/*
 * Lets the user add a new size: on creation a background task fetches the size group numbers from
 * the server into groupList. The select button offers those numbers in a single-choice dialog that
 * fills the group field. Save posts the name, group and optional size number on a worker thread
 * and, on success, sends a broadcast with action "AddSize" carrying the new Size. The loading
 * dialog lives in one field that showProgressBar creates or reuses and that every outcome
 * dismisses on the UI thread.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.NumberUtil;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SizeAddActivity extends BaseActivity {
	/**
	 * Copied from MainActivity's static fields in initView and passed to ShowDialog whenever the
	 * server answers with syserror.
	 */
	private String accid;
	private String accname;
	private String sizename;
	private String sizeid;
	/**
	 * Written by each tap in the group chooser, then overwritten by save from the group field's
	 * text, so the field and not the last tap decides what is sent.
	 */
	private String groupNum;//分组号码
	private String sizenum;
	private Size size;

	private Intent intent;

	private EditText sizeNameTxt;
	private EditText groupnumTV;//分组号码
	private EditText sizeNumTxt;
	private Button saveBtn;
	private ImageButton backBtn;
	private ImageButton selectBtn;
	/**
	 * Filled on getGroupTask's background thread; until that finishes it stays empty and the
	 * select button only shows a toast.
	 */
	List<String> groupList = new ArrayList<String>();
	/**
	 * Loading dialog, null until showProgressBar first creates it, then reused.
	 */
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_size_add);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		// Must follow initView, because the listeners are attached to the views found there.
		setLintener();
		new getGroupTask().execute();
	}

	public void initView(){
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		sizeNameTxt = (EditText) findViewById(R.id.sizeName_s_a);
		groupnumTV = (EditText) findViewById(R.id.groupnum_s_a);
		sizeNumTxt = (EditText) findViewById(R.id.sizeNum_s_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_s_a);
		backBtn = (ImageButton) findViewById(R.id.backBtn_s_a);
		selectBtn = (ImageButton) findViewById(R.id.img_groupno_s);
	}

	private void setLintener() {
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn_s_a:
			onBackPressed();
			break;
		case R.id.saveBtn_s_a:
			save();
			break;
		case R.id.img_groupno_s:
			if (groupList == null||groupList.size()==0) {
			Toast.makeText(getApplicationContext(), "无尺码分组！", Toast.LENGTH_SHORT)
			.show();
			break;
			}
			final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					SizeAddActivity.this,
					android.R.layout.select_dialog_singlechoice, groupList);
			AlertDialog.Builder builder = new AlertDialog.Builder(
					SizeAddActivity.this);
			// Checked item -1 means nothing is preselected, so pressing OK without tapping writes
			// whatever groupNum held before into the field.
			builder.setSingleChoiceItems(adapter, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							groupNum = adapter.getItem(which).toString();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					groupnumTV.setText(groupNum);
				}
			}).setNegativeButton("取消", null);
			builder.create().show();
			break;
		}
	}

	/**
	 * 保存
	 */
	private void save() {
		// All spaces are removed, not just trimmed, so " S M " becomes "SM"; the same applies to
		// the size number and group.
		sizename = sizeNameTxt.getText().toString().trim().replace(" ", "");
		sizenum = sizeNumTxt.getText().toString().trim().replace(" ", "");
		groupNum=groupnumTV.getText().toString().trim().replace(" ", "");
		// Name is checked first, then group; an empty size number is allowed and is simply left
		// out of the request.
		if (TextUtils.isEmpty(sizename)) {
			Toast.makeText(this, "尺码名称不能为空!", Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(groupNum)) {
			Toast.makeText(this, "尺码分组不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			// The network call runs on a worker thread, so every UI change below goes through
			// runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("sizename", sizename);
						jsonObject.put("groupno", groupNum);
						if (!TextUtils.isEmpty(sizenum)) {//尺码号码可为空
							jsonObject.put("sizeno", sizenum);
						}
						String response = HttpUtils.doPost("addsizecode",
								jsonObject, 0);
						JSONObject json = new JSONObject(response);
						// The error test is a substring match on the whole serialized response,
						// not a key lookup.
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString(
									"syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(
											SizeAddActivity.this,
											accid, accname, syserror);
								}
							});
						} else {//result=1(1-----成功)
							int result = json.getInt("result");
					        // msg is read before result is checked: on success it is taken as the
					        // new size id, otherwise it is shown as the toast text.
					        sizeid=json.getString("msg");
							if (result == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(SizeAddActivity.this,
												"添加成功！", Toast.LENGTH_SHORT)
												.show();
										// Only the name is cleared; the size number field is
										// rewritten through NumberUtil.format, and the trailing +
										// "" turns that result into a String.
										sizeNameTxt.setText("");
										sizeNumTxt.setText(NumberUtil.format(sizenum)+"");
										intent = new Intent();
										intent.setAction("AddSize");
										// Built from the values captured when save started, with
										// the id taken from msg.
										size = new Size(sizeid,sizename, sizenum,groupNum);
										intent.putExtra("size", size);
										sendBroadcast(intent);
									}
								});

							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(SizeAddActivity.this, sizeid,
												Toast.LENGTH_SHORT).show();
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
								Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// Posting to the UI thread lets both save's worker thread and the task's doInBackground
		// call this.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(SizeAddActivity.this);
                    dialog.show();
                } else {
                    // Avoids calling show again on a dialog that is already visible.
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
			}
		});
	}

	// 获得尺码分组
	class getGroupTask extends AsyncTask<String, List<String>, List<String>> {
		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		protected List<String> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				String response = HttpUtils.doPost("sizegrouplist", jsonObject,
						0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							ShowDialog.showPromptDialog(SizeAddActivity.this,
									accid, accname, syserror);
						}
					});
				} else {
					// Rows are only read when total is positive; each GROUPNO is appended, not
					// replacing earlier entries, so the list holds one copy only because the task
					// runs once per onCreate.
					int code = json.getInt("total");
					if (code > 0) {
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String groupName = object.getString("GROUPNO");
							groupList.add(groupName);
						}
						return groupList;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
								.show();
					}
				});
			}
			return null;
		}
	}
}
