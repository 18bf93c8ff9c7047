/*
 * Loads one sale type by its saleid from the server, fills the name field and the disabled
 * checkbox, and lets the user save changes or delete it. The outcome goes back to the caller
 * through result codes. Codes below 100 open read-only, with the save, delete and checkbox
 * controls hidden. The checkbox listener keeps noused in step with the box, oldnoused keeps the
 * value first loaded, and saving compares the two to choose result code 5 or 6. Loading uses an
 * AsyncTask, while save and delete each run on a plain thread and post their messages back to the
 * UI thread.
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
 * 修改销售类型界面
 */
public class SalecodeModiActivity extends BaseActivity {
	private ImageButton backBtn;
	private TextView title;
	private EditText nameTxt;
	private CheckBox banBox;
	private Button saveBtn;
	private Button deleteBtn;
	private String saleid;
	private String salename;
	/**
	 * 1 when the disabled checkbox is ticked, 0 otherwise; sent as noused on save.
	 */
	private int noused=0;
	/**
	 * Caller-supplied mode, "0", "1" or "2", that decides which result code a successful save
	 * returns.
	 */
	private String state;
	private Salecode salecode;
	private Intent intent;
	private Dialog dialog;
	/**
	 * Row index from the caller, 0 if absent, returned unchanged so the caller can locate the
	 * edited or deleted row.
	 */
	private int position;
	/**
	 * NOUSED as first loaded; save compares noused against it to tell whether the disabled flag
	 * changed.
	 */
	private int oldnoused;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salecode_modi);
		// Keeps the soft keyboard closed when the screen opens, even though it has an editable
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		new MyTask().execute();
	}
	private void initView(){
		intent=getIntent();
		saleid=intent.getStringExtra("saleid");
		position=intent.getIntExtra("position", 0);
		state = intent.getStringExtra("state");
		title = (TextView) findViewById(R.id.tv_common_title_other);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		nameTxt=(EditText) findViewById(R.id.et_salename_sc_m);
		banBox=(CheckBox) findViewById(R.id.cb_ban_sc_m);
		saveBtn=(Button) findViewById(R.id.Btn_save_sc_m);
		deleteBtn=(Button) findViewById(R.id.Btn_delete_sc_m);
		backBtn.setOnClickListener(this);
		//销售类型小于100为系统只允许浏览不允许修改
		if(Integer.parseInt(saleid)<100){
			title.setText("浏览销售类型");
			nameTxt.setEnabled(false);
			banBox.setVisibility(View.GONE);
			saveBtn.setVisibility(View.GONE);
			deleteBtn.setVisibility(View.GONE);
			Toast.makeText(this, "此销售类型为系统约定,不允许删除和修改！", Toast.LENGTH_LONG).show();
		}else{
			title.setText("修改销售类型");
			// Save, delete and checkbox listeners are only attached for editable codes.
			saveBtn.setOnClickListener(this);
			deleteBtn.setOnClickListener(this);
			banBox.setOnCheckedChangeListener(new MyCheck());
		}
	}
	//复选框监听
			private class MyCheck implements CompoundButton.OnCheckedChangeListener{
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					// This also fires when MyTask calls setChecked with a changed value, so noused
					// follows the loaded value as well as user taps.
					if(button.isChecked()) {
						noused = 1;
		            } else {
		            	noused = 0;
		            }
				}
			}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
			
		case R.id.Btn_save_sc_m:
			// The name is trimmed, so input of only spaces counts as empty and no request is sent.
			salename=nameTxt.getText().toString().trim();
			if(TextUtils.isEmpty(salename)){
				Toast.makeText(this, "类型名不能为空", Toast.LENGTH_LONG).show();
			}else{
				
			// The request runs off the UI thread; each message to the user is posted back with
			// runOnUiThread, which also dismisses the loading dialog.
			new Thread(new Runnable() {

				@Override
				public void run() {
					showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("saleid", saleid);
							jsonObject.put("salename", salename);
							jsonObject.put("noused", noused);
							String responseString = HttpUtils.doPost("updatesalecodebyid", jsonObject, 0);
							JSONObject json = new JSONObject(responseString);
							// The check looks for syserror anywhere in the response text, so a
							// field value containing that word also takes this branch.
							if (json.toString().contains("syserror")) {
								final String syserror = json.getString("syserror");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(SalecodeModiActivity.this, "","", syserror);
									}
								});

							} else {
								int result = json.getInt("result");
								// A result above 0 means the update succeeded; 0 or less shows the
								// server's msg and keeps the screen open.
								if (result > 0) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(
													SalecodeModiActivity.this,"修改成功",Toast.LENGTH_LONG).show();
										}
									});
									intent=new Intent();
									// The returned Salecode is built from the values just sent,
									// not re-read from the server.
									salecode = new Salecode(saleid, salename, noused);
									intent.putExtra("salecode", salecode);
									intent.putExtra("position", position);
									// For state "0" or "1", code 6 signals that the disabled flag
									// changed and 5 that it did not. Example: loaded 0, box ticked
									// so noused is 1, giving 6. State "2" always gives 5; any
									// other state sets no result before finish.
									if(state.equals("0")){
										if(noused == oldnoused){
											setResult(5, intent);
										}else if(noused != oldnoused){
											setResult(6, intent);
										}
										
									}else if(state.equals("1")){
										if(noused == oldnoused){
											setResult(5, intent);
										}else if(noused != oldnoused){
											setResult(6, intent);
										}
									}		
									else if(state.equals("2")){
										setResult(5, intent);
									}
									finish();
								} else {
										final String msg = json.getString("msg");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
												Toast.makeText(SalecodeModiActivity.this,msg,Toast.LENGTH_LONG).show();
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
							Toast.makeText(SalecodeModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			
				}
			}).start();
			}
			break;
			
		case R.id.Btn_delete_sc_m:
			// Deletion asks for confirmation first; the cancel button has no listener and only
			// closes the dialog.
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("删除之后数据将不能恢复,是否继续?")
			.setNegativeButton("取消", null)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							showProgressBar();
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("flyang", "20150107");
								jsonObject.put("saleid", saleid);
								String responseString = HttpUtils.doPost("delsalecodebyid", jsonObject, 0);
								JSONObject json = new JSONObject(responseString);
								if (json.toString().contains("syserror")) {
									final String syserror = json.getString("syserror");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											ShowDialog.showPromptDialog(SalecodeModiActivity.this, "","", syserror);
										}
									});
								} else {
									// msg is read before the branch, so both the success and the
									// failure response must carry it, or the catch reports a
									// network problem.
									int total = json.getInt("result");
									final String msg = json.getString("msg");
									if(total>0){
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
												Toast.makeText(SalecodeModiActivity.this,
														msg,Toast.LENGTH_LONG)
														.show();
											}
										});
										intent=new Intent();
										intent.putExtra("position", position);
										// A delete returns code 6 with only the position and no
										// salecode extra.
										setResult(6, intent);
										finish();
									}else{
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
												Toast.makeText(SalecodeModiActivity.this,
														msg,Toast.LENGTH_LONG)
														.show();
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
										Toast.makeText(SalecodeModiActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
												.show();
									}
								});
							}
						}
					}).start();
	          }
			});
			builder.create().show();
			break;
		default:
				break;
			}
		}
	/**
	 * Fetches the record on start-up; this task never calls showProgressBar, so it only dismisses
	 * whatever dialog exists.
	 */
	private class MyTask extends AsyncTask<String, List<String>, Salecode> {
		@Override
		protected void onPostExecute(Salecode result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				nameTxt.setText(result.getSalename());
				if(result.getNoused()==1) {
					banBox.setChecked(true);
				}else{
					banBox.setChecked(false);
				}
			}
		}
		@Override
		protected Salecode doInBackground(String... params) {
			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("saleid", saleid);
				jsonObject.put("fieldlist", "salename,saleid,noused");
				String responseString = HttpUtils.doPost("getsalecodebyid",jsonObject,0);
				JSONObject json = new JSONObject(responseString);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(SalecodeModiActivity.this, "","", syserror);
						}
					});
				} else {
					int total = json.getInt("total");
					// Only the first row is used. saleid is overwritten with the server's value,
					// and oldnoused is set here so the later save comparison starts from the
					// stored flag.
					if (total > 0) {
						JSONArray array = json.getJSONArray("rows");
						json = array.getJSONObject(0);
						salename = json.getString("SALENAME");
						saleid = json.getString("SALEID");
						noused=json.getInt("NOUSED");
						oldnoused=noused;
						salecode = new Salecode(saleid, salename,noused);
						return salecode;
					}
				}
			}catch (Exception e){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	//ProgressDialog-->显示正在加载数据进度条
	private void showProgressBar() {
		// Called from worker threads, so the dialog is created or reshown on the UI thread; the
		// single dialog is reused across saves and deletes.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(SalecodeModiActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
