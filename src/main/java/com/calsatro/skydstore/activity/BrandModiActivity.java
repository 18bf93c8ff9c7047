/*
 * Edits or deletes one brand passed in through the launching Intent. getBrand reads the Brand, its
 * list position and a stat value, and initView then fills the name field and ban checkbox from
 * them. Save and delete each send a JSON POST on a new thread, with a loading dialog shown and
 * dismissed through runOnUiThread. On success they return a result code plus the position to the
 * caller and finish. On a server error or a failure result the activity stays open and shows a
 * prompt or toast.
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
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONObject;

public class BrandModiActivity extends BaseActivity {

	private EditText brandTxt;
	private CheckBox banBox,cb_permission;
	private Button saveBtn, deleteBtn;
	private ImageButton backBtn;
	private Intent intent;
	private Brand brand;
	private String brandname, box, brandid;
	/**
	 * noused holds the ban flag (1 or 0) shown and sent; oldnoused keeps the value read from the
	 * Intent so modify can tell whether the flag changed.
	 */
	private int position, stat, noused, oldnoused,authorize_param;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_modi);
		// 打开界面时默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// getBrand must run before initView, because initView copies brandname and noused into the
		// views.
		getBrand();
		initView();
	}

	public void initView() {
		brandTxt = (EditText) findViewById(R.id.brandName_b_m);
		brandTxt.setText(brandname);

		saveBtn = (Button) findViewById(R.id.saveBtn_b_m);
		deleteBtn = (Button) findViewById(R.id.delete_b_m);
		backBtn = (ImageButton) findViewById(R.id.backBtn_b_m);
		banBox = (CheckBox) findViewById(R.id.branCBox_b_m);
		cb_permission=(CheckBox)findViewById(R.id.cb_pro_permission);
		
		// Only 1 and 0 are handled; any other selbj value leaves the checkbox in its layout
		// default.
		if (noused == 1) {
			banBox.setChecked(true);
		} else if (noused == 0) {
			banBox.setChecked(false);
		}
		
		// The first character of MainActivity.qxpublic is parsed as a digit; only when it is 1
		// does the all-user checkbox become visible, otherwise it keeps its layout visibility.
		if(!TextUtils.isEmpty(MainActivity.qxpublic)){
			authorize_param=Integer.parseInt(String.valueOf(MainActivity.qxpublic.charAt(0)));
			if(authorize_param==1){
				cb_permission.setVisibility(View.VISIBLE);
			}
		}

		saveBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.saveBtn_b_m) {
			modify();
		} else if (v.getId() == R.id.delete_b_m) {
			// Deletion only starts once the user confirms; the cancel button closes the dialog
			// without calling delete.
			new AlertDialog.Builder(this).setMessage("是否要删除")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									delete();

								}
							}).show();

		} else if (v.getId() == R.id.backBtn_b_m) {
				this.onBackPressed();
		}
	}

	/**
	 * 获取传入的品牌实例
	 */
	private void getBrand() {
		intent = getIntent();
		brand = (Brand) intent.getSerializableExtra("brand");
		brandname = brand.getBrandName();
		brandid = brand.getBrandId();
		noused = brand.getSelbj();
		oldnoused = noused;
		// position defaults to 1 and stat to 0 when the extras are absent; both are read later
		// only to choose and fill the result.
		position = intent.getIntExtra("position", 1);
		stat = intent.getIntExtra("stat", 0);
	};

	/**
	 * Posts to the UI thread so the worker threads can call it; the dialog field is assigned
	 * there, and the dismiss runnables queued after it use that instance.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(BrandModiActivity.this);
				dialog.show();
			}
		});
	}

	/*
	 * 删除本条记录
	 * 
	 */
	private void delete() {
	
		new Thread(new Runnable() {
			@Override
			public void run() {			
				showProgressBar();
				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("brandid", brandid);
					// The response string is parsed as a JSON object; a parse or network exception
					// falls to the catch below, which dismisses the dialog and shows the network
					// toast.
					String response = HttpUtils.doPost("delbrandbyid", jsonObject,0);
					JSONObject json = new JSONObject(response);
			
					// 服务器返回系统错误
					if(json.toString().contains("syserror")){
					   	final String syserror=json.getString("syserror");
			    		runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(BrandModiActivity.this, "", "", syserror);
							}
						});	
					}else{
					int code = json.getInt("result");
					final String msg = json.getString("msg");
					if (code == 1) {
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								Toast.makeText(BrandModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
							// setResult and finish run on the worker thread right after the toast
							// is posted; code 6 with only the position tells the caller which row
							// was removed.
							intent = new Intent();
							intent.putExtra("position", position);
							setResult(6, intent);
							finish();
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								Toast.makeText(BrandModiActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						});
					}}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}}).start();
	}

	/*
	 * 根据品牌id修改品牌
	 */
	private void modify() {
		// Every space is removed, not only leading and trailing ones, so "Big Brand" is sent as
		// "BigBrand".
		final String strName = brandTxt.getText().toString().trim().replace(" ", "");

		if (TextUtils.isEmpty(strName)) {
			Toast.makeText(this, "品牌名不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			// box is the string form sent as noused, while the int noused is updated for the
			// result comparison below.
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
					jsonObject.put("brandid", brandid);
					jsonObject.put("brandname", strName);
					jsonObject.put("noused", box);
					// alluser is always sent as 1 or 0, taken from the checkbox state whether or
					// not the checkbox is visible.
					if(cb_permission.isChecked()){
						jsonObject.put("alluser", 1);
					}else{
						jsonObject.put("alluser", 0);
					}

					String response = HttpUtils.doPost("updatebrandbyid", jsonObject,0);
					JSONObject json = new JSONObject(response);
				
					// 服务器返回系统错误
					if(json.has("syserror")){
					   	final String syserror=json.getString("syserror");
			    		runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(BrandModiActivity.this, "", "", syserror);
							}
						});	
					}else{
					int result = json.getInt("result");
					final String msg = json.getString("msg");

					if (result == 1) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(BrandModiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							}
						});
							intent = new Intent();
							// The returned Brand is rebuilt from the id, the cleaned name and the
							// new flag, so the caller can update its row without reloading.
							Brand brand = new Brand(brandid,strName ,noused);
							intent.putExtra("brand", brand);
							// 回传所在行的位置
							intent.putExtra("position", position);
							// For stat 0 or 1, code 5 means the ban flag is unchanged and 6 means
							// it changed; e.g. oldnoused 0 with the box checked makes noused 1 and
							// gives 6. stat 2 always gives 5, and any other stat sets no result
							// before finishing.
							if (stat == 0) {
								if (oldnoused == noused) {
									setResult(5, intent);
								} else if (oldnoused != noused) {
									setResult(6, intent);
								}
							} else if (stat == 1) {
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
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(BrandModiActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						
					}}
				} catch (Exception e) {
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
	}

}
