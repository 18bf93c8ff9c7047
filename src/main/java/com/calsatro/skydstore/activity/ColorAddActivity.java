/*
 * A form that posts a new color name, an optional number and, when one was passed in, a wareid to
 * the "addcolor" endpoint. The post runs on a worker thread, and the outcome is reported on the UI
 * thread. On success it broadcasts "AddColor" with the new Color, which ColorActivity uses to
 * append the row. Launched with TAG 2 it finishes after one save; otherwise the form stays open
 * for more entries. Each outcome dismisses the loading dialog opened by showProgressBar.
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
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.NumberUtil;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONObject;

public class ColorAddActivity extends BaseActivity {
	private EditText colorName, colorNum;
	private Button saveBtn;
	private ImageButton backBtn;
	private Dialog dialog;
	private Intent intent;
	private Color color;
	private String wareid;
	/**
	 * 1 by default. A TAG of 2 relabels the save button and closes the screen after a successful
	 * add.
	 */
	private int tag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_add);
		// 隐藏键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initView();
	}

	public void initView() {
		Intent intent = getIntent();
		tag = intent.getIntExtra("TAG", 1);
		wareid = intent.getStringExtra("wareid");
		colorName = (EditText) findViewById(R.id.colorName_cl_a);
		colorNum = (EditText) findViewById(R.id.colorNum_cl_a);
		saveBtn = (Button) findViewById(R.id.saveBtn_cl_a);
		backBtn = (ImageButton) findViewById(R.id.backBtn_cl_a);
		if (tag == 2) {
			saveBtn.setText("保存");
		}
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.saveBtn_cl_a) {
			// Both inputs lose all spaces, not only the outer ones: "Dark Red" is sent as
			// "DarkRed". An empty name is rejected before any request.
			final String colorname = colorName.getText().toString().trim().replace(" ", "");
			final String colornum = colorNum.getText().toString().trim().replace(" ","");
			if (TextUtils.isEmpty(colorname)) {
				Toast.makeText(this, "颜色名不能为空!", Toast.LENGTH_SHORT).show();
			} else {
				// 开启线程提交新增颜色
				new Thread(new Runnable() {
					@Override
					public void run() {
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("colorname", colorname);
							if (!TextUtils.isEmpty(colornum)) {
								jsonObject.put("colorno", colornum);
							}
							if(!TextUtils.isEmpty(wareid)){
								jsonObject.put("wareid", wareid);
							}
							String response = HttpUtils.doPost("addcolor", jsonObject, 0);
							// 解析返回的json字符串
							JSONObject json = new JSONObject(response);
							if (json.toString().contains("syserror")) {
								final String syserror = json.getString("syserror");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(ColorAddActivity.this,"","",syserror);
									}
								});
							}else{
								// A result of 1 means the color was added and msg carries its new
								// id; any other result shows msg as the error text.
								int code = json.getInt("result");
								final String colorId = json.getString("msg");
								if (code == 1) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(ColorAddActivity.this,"颜色添加成功", Toast.LENGTH_SHORT).show();
											// The number box is refilled from NumberUtil.format of
											// the saved number while the name is cleared and
											// refocused for the next entry.
											colorNum.setText("" + NumberUtil.format(colornum));
											colorName.setText("");
											colorName.setFocusable(true);
											colorName.setFocusableInTouchMode(true);
											colorName.requestFocus();
											intent = new Intent();
											intent.setAction("AddColor");
											// The broadcast carries the new id with the entered
											// name and number.
											color = new Color(colorId, colorname, colornum);
											intent.putExtra("color", color);
											sendBroadcast(intent);
											if(tag == 2){
												finish();
											}
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(ColorAddActivity.this, colorId, Toast.LENGTH_SHORT).show();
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
									Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
								}
							});
						}

					}
				}).start();
			}
		} else if (v.getId() == R.id.backBtn_cl_a) {
			this.onBackPressed();
		}
	}

	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// This runs on the UI thread queue ahead of the dismiss calls posted later by the
				// worker, so dialog is set before they use it; each save creates a new dialog.
				dialog = LoadingDialog.getLoadingDialog(ColorAddActivity.this);
				dialog.show();
			}
		});
	}
}
