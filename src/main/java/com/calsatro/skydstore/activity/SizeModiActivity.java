/*
 * Edits or deletes one size code passed in through the launching Intent. On creation it loads the
 * size-group list from the server and, only when that list comes back non-null, starts a second
 * request that fetches the size record and fills the form. Save and delete each send a POST on a
 * plain background thread and, on success, return a result Intent carrying the list position with
 * code 5 or 6 before finishing. One loading dialog field is shared by every request: each shows it
 * through showProgressBar and hides it on the UI thread when the reply or failure arrives.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SizeModiActivity extends Activity {
	private Dialog dialog;
	/**
	 * accid and accname come from MainActivity statics and go to the prompt dialog on server
	 * errors; bj holds the record's BJ field, whose value "1.00" blocks group changes; key is set
	 * from the signature of epid at each save.
	 */
	private String accid, accname, epname, epid, box, key, bj;
	private String sizeid, sizename, sizenum, groupnum;
	private Button saveBtn, deleteBtn;
	private ImageButton backBtn, chioceBtn;
	private Intent intent;
	private CheckBox banBox;
	private EditText sizeNameTxt, sizeNumTxt, groupnumTxt;
	/**
	 * Filled by getGroupTask in server order and used directly as the backing list of the group
	 * choice dialog.
	 */
	List<String> groupList = new ArrayList<String>();
	/**
	 * stat comes from the STAT extra and, together with oldnoused versus noused, picks the result
	 * code in modify; position is echoed back in every result Intent.
	 */
	private int position, stat, noused, oldnoused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_size_modi);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must run before the task starts, because the tasks read sizeid and write into
		// the views it looks up.
		initView();
		// 分组列表
		new getGroupTask().execute();
	}

	public void initView() {
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		// 接收尺码详情
		intent = getIntent();
		// The size extra must be present, since a null here throws on getSizeId and ends onCreate.
		Size size = (Size) intent.getSerializableExtra("size");
		position = intent.getIntExtra("position", 0);
		stat = intent.getIntExtra("STAT", 0);
		sizeid = size.getSizeId();
		// noused is still its default 0 at this point, so oldnoused stays 0 until getSizeTask's
		// reply overwrites it with the stored NOUSED.
		oldnoused = noused;
		sizeNameTxt = (EditText) findViewById(R.id.sizeName_s_m);
		sizeNumTxt = (EditText) findViewById(R.id.sizeNum_s_m);
		groupnumTxt = (EditText) findViewById(R.id.groupnum_s_m);
		chioceBtn = (ImageButton) findViewById(R.id.img_chioce_modi_m);
		saveBtn = (Button) findViewById(R.id.saveBtn_s_m);
		deleteBtn = (Button) findViewById(R.id.delete_s_m);
		banBox = (CheckBox) findViewById(R.id.banCBox_s_m);
		backBtn = (ImageButton) findViewById(R.id.backBtn_s_m);
		// The group field is read-only and its picker hidden, so the group text normally comes
		// only from the fetched record.
		groupnumTxt.setEnabled(false);
		chioceBtn.setVisibility(View.GONE);
		saveBtn.setOnClickListener(new MyClick());
		chioceBtn.setOnClickListener(new MyClick());
		deleteBtn.setOnClickListener(new MyClick());
		backBtn.setOnClickListener(new MyClick());
	}

	/**
	 * 加载对话框
	 */
	private void showProgressBar() {
		// Called from background threads, so creating and showing the dialog is posted to the UI
		// thread; an existing dialog is reused and shown only if hidden, so repeated calls never
		// stack dialogs.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(SizeModiActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * First step of the load chain; its non-null result is what triggers getSizeTask.
	 */
	class getGroupTask extends AsyncTask<String, List<String>, List<String>> {
		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// result is null when total is 0, on a syserror reply or on an exception, and in those
			// cases the size record is never fetched.
			if (result != null) {
				// 尺码信息
				new getSizeTask().execute();
			}
		}

		@Override
		protected List<String> doInBackground(String... params) {
			List<String> list = null;
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				String response = HttpUtils.doPost("sizegrouplist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(SizeModiActivity.this, "", "", syserror);
						}
					});
				} else {
					// Rows are read only when total is above 0; each row's GROUPNO is appended,
					// and the returned list is groupList itself.
					int code = json.getInt("total");
					if (code > 0) {
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String groupName = obj.getString("GROUPNO");
							groupList.add(groupName);
						}
						list = groupList;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				});
			}
			return list;
		}

	}

	// 获取尺码信息
	private class getSizeTask extends AsyncTask<String, List<String>, Size> {

		@Override
		protected void onPostExecute(Size result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				// 设置提供的信息：尺码代码，名称等
				sizeNameTxt.setText(result.getSizeName());
				sizeNumTxt.setText(result.getSizeNum());
				groupnumTxt.setText(result.getGroupNum());
				oldnoused = result.getNoused();
				// NOUSED 1 checks the ban box and 0 clears it; any other value leaves the box as
				// it was.
				if (result.getNoused() == 1) {
					banBox.setChecked(true);
				} else if (result.getNoused() == 0) {
					banBox.setChecked(false);
				}
				if ("1.00".equals(bj)) {
					groupnumTxt.setEnabled(false);
				}
			}
		}

		@Override
		protected Size doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("sizeid", sizeid);
				jsonObject.put("fieldlist", "*");
				String response = HttpUtils.doPost("getsizecodebyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// The error check is a substring search on the whole serialized reply, so any key
				// or value containing that text takes the error branch.
				if (!json.toString().contains("syserror")) {
					JSONArray array = json.getJSONArray("rows");
					// Only the first row is used; an empty rows array throws and lands in the
					// network-error catch.
					JSONObject obj = array.getJSONObject(0);
					String sizename = obj.getString("SIZENAME");
					String sizeId = obj.getString("SIZEID");
					String sizeNo = obj.getString("SIZENO");
					String groupNo = obj.getString("GROUPNO");
					int noused = obj.getInt("NOUSED");
					// bj is written here on the background thread and read later in onPostExecute
					// and in the group picker.
					bj = obj.getString("BJ");
					Size size = new Size(sizeId, sizename, sizeNo, groupNo, noused);
					return size;
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(SizeModiActivity.this, accid, accname, syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached on a syserror reply or an exception, so onPostExecute leaves the form empty.
			return null;
		}

	}

	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.saveBtn_s_m) {
				modify();
			} else if (v.getId() == R.id.delete_s_m) {
				// Deletion runs only after the user confirms this dialog; cancel just closes it.
				new AlertDialog.Builder(SizeModiActivity.this).setMessage("删除后不能无法恢复,是否继续?").setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								delete();
							}
						}).show();
			} else if (v.getId() == R.id.backBtn_s_m) {
				onBackPressed();
			} else if (v.getId() == chioceBtn.getId()) {
				// A record whose BJ is "1.00" may not change its group, so the picker is refused
				// with a toast.
				if ("1.00".equals(bj)) {
					Toast.makeText(SizeModiActivity.this, "商品已有入出库记录，不允许更改尺码组", Toast.LENGTH_SHORT).show();
				} else {
					final ArrayAdapter<String> adapter = new ArrayAdapter<String>(SizeModiActivity.this,
							android.R.layout.select_dialog_singlechoice, groupList);
					AlertDialog.Builder builder = new AlertDialog.Builder(SizeModiActivity.this);
					// No item starts selected; tapping an item stores it in groupnum and OK copies
					// groupnum into the field, so OK without a tap writes whatever groupnum last
					// held.
					builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int position) {
							groupnum = adapter.getItem(position).toString();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							groupnumTxt.setText(groupnum);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
					AlertDialog mAlertDialog = builder.create();
					mAlertDialog.show();
				}
			}
		}

	}

	// 删除尺码
	private void delete() {
		// http请求
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("sizeid", sizeid);
					String response = HttpUtils.doPost("delsizecodebyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(SizeModiActivity.this, accid, accname, syserror);
							}
						});
					} else {
						final int result = json.getInt("result");
						final String msg = json.getString("msg");
						// On result 1 the caller gets code 6 with only the position, then the
						// screen closes; any other result just shows the server's msg and stays
						// open.
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
									Toast.makeText(SizeModiActivity.this, msg, Toast.LENGTH_SHORT).show();
									intent = new Intent();
									intent.putExtra("position", position);
									setResult(6, intent);
									finish();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
									Toast.makeText(SizeModiActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							Toast.makeText(SizeModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}

	// 修改尺码
	private void modify() {
		// All spaces are removed, inner ones too, so "X L" is saved as "XL".
		sizename = sizeNameTxt.getText().toString().replace(" ", "");
		sizenum = sizeNumTxt.getText().toString().replace(" ", "");
		groupnum = groupnumTxt.getText().toString().replace(" ", "");
		if (TextUtils.isEmpty(sizename)) {
			Toast.makeText(getApplicationContext(), "尺码名称不能为空!", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(groupnum)) {
			Toast.makeText(getApplicationContext(), "尺码分组不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			// box is the string sent to the server, while noused is the int stored in the returned
			// Size and compared with oldnoused to pick the result code.
			if (banBox.isChecked()) {
				box = "1";
				noused = 1;
			} else {
				box = "0";
				noused = 0;
			}
			new Thread(new Runnable() {
				public void run() {
					showProgressBar();
					key = SingatureUtil.getSingature(epid);
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("sizeid", sizeid);
						jsonObject.put("sizename", sizename);
						jsonObject.put("groupno", groupnum);
						jsonObject.put("noused", box);
						// The size number is left out of the request when blank; name, group and
						// noused are always sent.
						if (!TextUtils.isEmpty(sizenum)) {
							jsonObject.put("sizeno", sizenum);
						}
						String response = HttpUtils.doPost("updatesizecodebyid", jsonObject, 0);
						JSONObject json = new JSONObject(response);
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(SizeModiActivity.this, accid, accname, syserror);
								}
							});
						} else {
							final int code = json.getInt("result");
							final String msg = json.getString("msg");
							if (code == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(SizeModiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
										dialog.dismiss();
									}
								});
								// The result Intent is built from the cleaned field values rather
								// than re-fetched from the server.
								intent = new Intent();
								Size size = new Size(sizeid, sizename, sizenum, groupnum, noused);
								intent.putExtra("size", size);
								intent.putExtra("position", position);
								// Example: stat 0, oldnoused 0, box checked gives noused 1, so the
								// code is 6; leaving the box unchanged gives 5; stat 2 always
								// gives 5; any other stat sets no result before finishing.
								if (stat == 0 || stat == 1) {
									if (oldnoused == noused) {
										setResult(5, intent);
									} else if (oldnoused != noused) {
										setResult(6, intent);
									}
								} else if (stat == 2) {
									setResult(5, intent);
								}
								// finish is called right after posting the success toast, so the
								// dialog dismiss and toast run on the UI thread as the screen
								// closes.
								finish();
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(SizeModiActivity.this, msg, Toast.LENGTH_LONG).show();
										dialog.dismiss();
									}
								});
							}
						}
					} catch (Exception e) {
						// Network or parse failures only toast and hide the dialog, keeping the
						// form so the user can retry.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
				}
			}).start();
		}
	}

}
