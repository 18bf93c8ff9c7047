/*
 * Edits one sales department. On start it reads the department id, list position and state from
 * the launching intent, fetches the department's name and noused flag in a background task, and
 * fills the form. Save posts the trimmed name and flag, and delete posts the id after a
 * confirmation; each runs on its own thread and returns to the caller through setResult with code
 * 5 or 6 plus the position. The shared noused field follows the checkbox, while oldnoused keeps
 * the loaded value so a save can tell whether the flag changed. All three requests share one
 * loading dialog that showProgressBar creates lazily.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
(/deldepartmentbyid)删除销售部门
>>>Request：
{
	"flyang" : "20150107",
	"dptid" : "部门编码",
}
 */
public class DepartMentModiActivity extends BaseActivity {
	private String salename;
	private ImageButton backBtn;
	private TextView title;
	private TextView classTxt;
	private EditText nameTxt;
	private CheckBox banBox;
	private Button saveBtn;
	/**
	 * Holds 1 while the ban box is checked and 0 otherwise; the fetch overwrites it and save sends
	 * it.
	 */
	private int noused = 0;
	/**
	 * Set only when the department loads; save compares noused against it to choose result code 5
	 * or 6.
	 */
	private int oldnoused ;
	private String saleid;
	private Dialog dialog;
	private Salecode salecode;
	private Intent intent;
	/**
	 * Index supplied by the caller (0 if absent), handed back unchanged in every result intent.
	 */
	private int position;
	/**
	 * Caller's mode string; modify matches it against "0", "1" and "2" to pick the result code.
	 */
	private String state;
	private Button deleteBtn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salecode_modi);		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The fetch starts before the views are bound, but onPostExecute runs on the main thread
		// after onCreate returns, so the views exist by then.
		getid();
		initView();
	}

	private void getid() {
		intent = getIntent();
		saleid = intent.getStringExtra("saleid");
		position = intent.getIntExtra("position", 0);
		state = intent.getStringExtra("state");
		new MyTask().execute();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("修改销售部门");
		classTxt = (TextView) findViewById(R.id.textView7);	
		classTxt.setText("销售部门");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		nameTxt = (EditText) findViewById(R.id.et_salename_sc_m);
		banBox = (CheckBox) findViewById(R.id.cb_ban_sc_m);
		saveBtn = (Button) findViewById(R.id.Btn_save_sc_m);
		deleteBtn = (Button)DepartMentModiActivity.this.findViewById(R.id.Btn_delete_sc_m);
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);

		// Registered here so later setChecked calls from the loaded data also update noused.
		banBox.setOnCheckedChangeListener(new MyCheck());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.Btn_save_sc_m:
			// Trimmed first, so a name of only spaces is rejected as empty.
			salename = nameTxt.getText().toString().trim();
			if(TextUtils.isEmpty(salename)){
				Toast.makeText(getApplicationContext(), "请输入部门名称！", Toast.LENGTH_SHORT).show();
				break;
			}else {
				modify();
			}
			break;
		case R.id.Btn_delete_sc_m:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("删除之后数据将不能回复,是否继续?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// Deletion runs only from the positive button; the negative button just closes
					// the dialog.
					delete();
				}
			}).setNegativeButton("取消", null);
			builder.create().show();
			break;
		}
	}
	private void modify() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// showProgressBar posts its work to the UI thread, so this worker thread can call
				// it.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("dptid", saleid);
					jsonObject.put("dptname", salename);
					jsonObject.put("noused", noused);
					String response = HttpUtils.doPost("updatedepartmentbyid",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Matches "syserror" anywhere in the serialized text, then reads that key and
					// shows it in a prompt dialog.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(DepartMentModiActivity.this,"", "", syserror);
							}
						});
					}else {
						// A result above 0 means the update succeeded; otherwise the server's msg
						// is shown and the screen stays open.
						int total = json.getInt("result");
						if (total > 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(DepartMentModiActivity.this, "修改成功", Toast.LENGTH_LONG).show();
								}
							});
							intent = new Intent();
							salecode = new Salecode(saleid, salename, noused);
							intent.putExtra("salecode", salecode);
							intent.putExtra("position", position);
							// For states "0" and "1", an unchanged flag returns 5 and a changed
							// one returns 6. Example: loaded noused 0, box ticked so noused is 1,
							// result 6. State "2" always returns 5, and any other state sets no
							// result.
							if(state.equals("0")){
								if(noused == oldnoused){
									setResult(5, intent);
								} else if(noused != oldnoused){
									setResult(6, intent);
								}
							}else if(state.equals("1")){
								if(noused == oldnoused){
									setResult(5, intent);
								} else if(noused != oldnoused){
									setResult(6, intent);
								}
							} else if(state.equals("2")){
								setResult(5, intent);
							}
							// Finishing after setResult delivers the intent with the salecode and
							// position to the caller.
							DepartMentModiActivity.this.finish();
						}else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(DepartMentModiActivity.this,msg, Toast.LENGTH_LONG).show();
								}
							});	

						}
					}
				}catch (Exception e) {
					// Any failure, including a malformed body or a missing key, ends here and
					// shows the same network message.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is built once and reused; later calls only reshow it if it is hidden.
				if (null == dialog) {
					dialog = LoadingDialog.getLoadingDialog(DepartMentModiActivity.this);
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
					jsonObject.put("dptid", saleid);
					String response = HttpUtils.doPost("deldepartmentbyid",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(com.calsatro.skydstore.activity.DepartMentModiActivity.this,"", "", syserror);
							}
						});
					}else {
						int total = json.getInt("result");
						// Read before the branch so the success and failure toasts both show the
						// server's message; if msg is missing, a successful delete falls into the
						// catch.
						final String msg = json.getString("msg");
						if (total > 0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(com.calsatro.skydstore.activity.DepartMentModiActivity.this,msg, Toast.LENGTH_SHORT).show();
								}
							});
							intent = new Intent();
							intent.putExtra("position", position);
							// A delete always returns code 6 with only the position and no
							// salecode.
							setResult(6,intent);
							finish();
						}else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(com.calsatro.skydstore.activity.DepartMentModiActivity.this,msg, Toast.LENGTH_SHORT).show();
								}
							});	

						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 多选框监听
	 * 
	 */
	private class MyCheck implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton cbox, boolean isChecked) {
			// A checked box maps to 1 and an unchecked one to 0.
			if (cbox.isChecked()) {
				noused = 1;
			}else {
				noused = 0;
			}
		}		

	}

	private class MyTask extends AsyncTask<String, List<String>, Salecode> {
		@Override
		protected void onPostExecute(Salecode result) {
			super.onPostExecute(result);
			// The dialog is dismissed whatever the outcome; a null result leaves the form fields
			// empty.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(result != null){
				nameTxt.setText(result.getSalename());
				if(result.getNoused()==1){
					banBox.setChecked(true);
				}else {
					banBox.setChecked(false);
				}
			}
		}

		@Override
		protected Salecode doInBackground(String... params) {	

			// The dialog appears even though getid starts this task before initView runs.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("dptid", saleid);
				String response = HttpUtils.doPost("getdepartmentbyid",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// This path returns null, so onPostExecute is what dismisses the dialog.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(DepartMentModiActivity.this,"", "", syserror);
						}
					});
				}else {
					// This reply reports its count under "total", unlike the "result" key of the
					// update and delete replies; only the first row is used.
					int total = json.getInt("total");
					if (total > 0) {
						JSONArray rows = json.getJSONArray("rows");
						json = rows.getJSONObject(0);
						salename = json.getString("DPTNAME");						
						// The id returned by the server replaces the id from the intent for later
						// saves and deletes.
						saleid = json.getString("DPTID");
						noused = json.getInt("NOUSED");
						// Snapshot of the loaded flag, taken before the user can toggle the box.
						oldnoused = noused;
						salecode = new Salecode(saleid, salename, noused);
						return salecode;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			} 
			// Reached on syserror, on a total of 0, or after an exception.
			return null;
		}
	}
}
