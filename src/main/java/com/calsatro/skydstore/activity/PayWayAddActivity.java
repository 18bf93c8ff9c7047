/*
 * Adds a settlement method. On start, a background task fetches a comma-separated list of
 * available codes and shows the first one. The user can pick another code from a single-choice
 * dialog. Saving validates the name and code, then posts them on a worker thread. On success, the
 * shown code advances to the next list entry, the name field is cleared, and a broadcast with
 * action "AddPayway" carries the new PayWay. The shared loading dialog field is created once by
 * showProgressBar and dismissed when each request finishes.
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
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 结算方式 增加
 * 
 */
public class PayWayAddActivity extends BaseActivity {
	private TextView title, paynoTxt;// 标题,代号
	private EditText paynameTxt;// 名称
	private Button saveBtn;// 保存
	private PayWay payway;// 结算方式对象 需要传到收货或者结算界面
	private String payname, payno;// 保存文本框里名称，代号数据用保存到payway对象
	private Intent intent;// 保存intent，用于发动态广播所用
	private ImageButton backBtn, selectBtn;// 返回
	/**
	 * Stays null until the code list loads, and the select button does nothing while it is null.
	 */
	private String[] charlist;// 保存获取的代号字符串的集合
	/**
	 * Position in charlist of the code currently shown. It moves forward after each successful
	 * save and is set when the picker is confirmed.
	 */
	private int index = 0;// 代号第一次显示
	/**
	 * Holds the picker's pending position until OK copies it into index, so Cancel leaves index
	 * untouched.
	 */
	private int index2 = 0;// 代号多次选择显示
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置当前 activity 主窗口的布局。
		setContentView(R.layout.activity_payway_add);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// 找id ， 设置点击事件
		initView();
		// The code list is loaded once per creation of the screen.
		new MyTask().execute();
	}

	/**
	 * 控件初始化和监听
	 */
	public void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);// 显示标题
		selectBtn = (ImageButton) findViewById(R.id.img_chioce_modi_pw);// 选择代号
																		// 下拉列表
		paynameTxt = (EditText) findViewById(R.id.payname_pw_a);// 输入名称
		paynoTxt = (TextView) findViewById(R.id.payno_pw_a);// 代号
		saveBtn = (Button) findViewById(R.id.saveBtn_pw_a);// 保存
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);// 返回

		// 初始化ui
		title.setText("增加结算方式");

		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
	}

	/**
	 * 点击事件的监听
	 * 
	 * @param 界面点击对象v
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == saveBtn.getId()) {// 保存
			payname = paynameTxt.getText().toString();
			payno = paynoTxt.getText().toString();
			// Name is checked before code. The code is empty when the list failed to load or every
			// code has been used, so saving is blocked in both cases.
			if( TextUtils.isEmpty(payname)){
				Toast.makeText(PayWayAddActivity.this, "名称不能为空", Toast.LENGTH_SHORT).show();
			}else if( TextUtils.isEmpty(payno)){
				Toast.makeText(PayWayAddActivity.this, "代号不能为空", Toast.LENGTH_SHORT).show();
			}else {
				// The request runs off the UI thread. Every UI change goes back through
				// runOnUiThread, and each outcome dismisses the loading dialog.
				new Thread(new Runnable() {
					public void run(){
						// showProgressBar only posts to the UI thread, so the dialog may appear
						// after the request has already started.
						showProgressBar();
						try {
				        	//创建json对象
				            JSONObject jsonObject = new JSONObject();
				            // 封装请求数据
				            jsonObject.put("flyang", "20150107");
				            jsonObject.put("payname", payname);
				            jsonObject.put("payno", payno);
				            //访问网络
				        	String response=HttpUtils.doPost("addpayway", jsonObject,0);  

					        // 创建 json对象
					        JSONObject json = new JSONObject(response);
					        // Any response whose text contains "syserror" is treated as a server
					        // error and shown in a prompt. Otherwise result and msg are read.
					        if (json.toString().contains("syserror")) {
					        	final   String s = json.getString("syserror");
					        	runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										 ShowDialog.showPromptDialog(PayWayAddActivity.this,"","",s);
									}
								});
					        	
					        }else{// 通过result判断是否连接成功
					        final int result = json.getInt("result");
					        // On success msg is used as the new id; on failure it is shown as the
					        // error text.
					        final String payid = json.getString("msg");
					        if (result == 1) {
					        	   runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
												Toast.makeText(PayWayAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
												// Example: codes "A,B,C" with index 2 after saving C
												// gives 3, which is not below 3, so the field is
												// cleared instead of reading past the end.
												if (index + 1 < charlist.length) {
													index = index + 1;// 点击切换代号换一个
													paynoTxt.setText(charlist[index]);//存储代号，类型为String字符串
												} else {
													// 代号已用完
													paynoTxt.setText("");
												}
												paynameTxt.setText("");//点击保存之后清空EditText控件数据
												// 发送广播给其他应用,其他应用显示所需要的数据
												intent = new Intent();
												intent.setAction("AddPayway");								
												// Receivers of the broadcast read the new PayWay
												// from the "payway" extra.
												payway = new PayWay(payid,payname,payno,"0");
												intent.putExtra("payway", payway);
												sendBroadcast(intent);
											}
										});
					        } else {
					        	runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(PayWayAddActivity.this, payid, Toast.LENGTH_SHORT).show();
									}
								});
					        }
					        }
				        	}catch (Exception e) {
				        		// Any exception, including a malformed JSON reply, is reported to
				        		// the user as a network problem.
				        		e.printStackTrace();
		        				runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
									}
		        				});
				        	}
				        	 
					}
				}).start();
			}
	

		} else if (v.getId() == backBtn.getId()) {// 返回
			onBackPressed();
		} else if (v.getId() == selectBtn.getId()) {// 选择支付代号下拉列表
			if (charlist == null) {
				return;
			}
			// Start from the code currently shown, so OK without a new pick changes nothing.
			payno = paynoTxt.getText().toString();
			// Starting index2 from index makes OK without a new pick keep the same position.
			index2 = index;
			final ArrayAdapter<String> payNoAdapter = new ArrayAdapter<String>(
					PayWayAddActivity.this,
					android.R.layout.select_dialog_singlechoice, charlist);
			// 对话框的构建
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PayWayAddActivity.this);
			// The list opens with the currently shown code preselected.
			builder.setSingleChoiceItems(payNoAdapter, index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							payno = payNoAdapter.getItem(which).toString();// 保存正确代号
																			// 字符串
							index2 = which;// 第二次代号选择
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Only OK applies the pick; Cancel leaves both the text and index
							// unchanged.
							paynoTxt.setText(payno);
							index = index2;
						}
					}).setNegativeButton("取消", null);
			// 创建对话框
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	/**
	 * Creates the loading dialog lazily and reuses it afterwards. It can be called from any thread
	 * because it posts its work to the UI thread.
	 */
	private void showProgressBar(){
		   runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(PayWayAddActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	
   }
	/**
	 * 下拉列表数据导入
	 * 
	 */
	private class MyTask extends AsyncTask<String, List<String>, String> {
		/**
		 * Returns the CHARSLIST string from the first row only when total is 1. Every other
		 * outcome shows a message and returns null.
		 */
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				//创建json对象
	            JSONObject jsonObject = new JSONObject();
	            // 封装请求数据
	            jsonObject.put("flyang", "20150107");
	        	String response=HttpUtils.doPost("paynolist", jsonObject,0);  

		        // 创建 json对象
		        JSONObject json = new JSONObject(response);
		        if (json.toString().contains("syserror")) {
		        	final  String s = json.getString("syserror");
		        	runOnUiThread(new Runnable() {
						
						@Override
						public void run() {

							ShowDialog.showPromptDialog(PayWayAddActivity.this,"","",s);
						}
					});
		        }else{// 通过total判断是否获取成功
		        int total = json.getInt("total");
		        if (total == 1) {
		        	JSONArray rowArray = json.getJSONArray("rows");
		        	JSONObject json1 = rowArray.getJSONObject(0);// 获取里面第一个json对象
		        	String paynostr = json1.getString("CHARSLIST");// 获取支付代号字符串
		        	return paynostr;
		        } else {
		        	runOnUiThread(new Runnable() {
						@Override
						public void run() {
						 Toast.makeText(PayWayAddActivity.this, "获取代号失败", Toast.LENGTH_LONG).show();
						}

					});
		        }
		        }
	        	}catch (Exception e) {
	        	 e.printStackTrace();
    				runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
	        	}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed on every outcome, including a null result.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(TextUtils.isEmpty(result)){
				paynoTxt.setText("");
			}else{
			// Example: "A,B,C" splits into three codes and shows "A" when index is 0.
			charlist = result.split(",");// 分解保存代号子串的集合
			paynoTxt.setText(charlist[index]);
			}
		}
	}
}
