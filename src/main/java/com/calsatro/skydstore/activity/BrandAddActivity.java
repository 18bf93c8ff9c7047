/*
 * Adds one brand. The entered name is trimmed and stripped of spaces, then posted to "addbrand" on
 * a worker thread. On success, an "AddBrand" broadcast carries the new Brand so the list screen
 * can append it without reloading. The permission checkbox appears only when the first character
 * of MainActivity.qxpublic is 1, and its state chooses the alluser flag sent. Every outcome
 * dismisses the loading dialog on the UI thread.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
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

/**
 * 添加品牌界面
 * 
 */
public class BrandAddActivity extends BaseActivity{
	
    private Button saveBtn;
    private ImageButton backBtn;
    private EditText brandName;
    private Intent intent;
    private Brand brand;
	private Dialog dialog;
	private CheckBox cb_permission;
	/**
	 * The first character of MainActivity.qxpublic read as a digit; 1 shows the permission
	 * checkbox, and it stays hidden otherwise.
	 */
	private int authorize_param;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brand_add);
		
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
	}
	
    public void initView(){
    	brandName = (EditText) this.findViewById(R.id.brandName_b_a);
    	saveBtn = (Button) this.findViewById(R.id.saveBtn_b_a);
    	backBtn = (ImageButton) this.findViewById(R.id.backBtn_b_a);
    	cb_permission = (CheckBox) findViewById(R.id.cb_pro_permission);
    	
		if (!TextUtils.isEmpty(MainActivity.qxpublic)) {
			authorize_param = Integer.parseInt(String.valueOf(MainActivity.qxpublic.charAt(0))); 
			if (authorize_param == 1) {
				cb_permission.setVisibility(View.VISIBLE);
			}
		}
		
    	saveBtn.setOnClickListener(this);
    	backBtn.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveBtn_b_a:
			save();
			break;
			
		case R.id.backBtn_b_a:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * 保存
	 */
	private void save() {
		// Removes every space, not only the outer ones: " a b " becomes "ab", and a name of only
		// spaces is rejected as empty.
		final String brandname = brandName.getText().toString().trim().replace(" ", "");
		
		if (TextUtils.isEmpty(brandname)) {
			Toast.makeText(this, "品牌名不能为空!", Toast.LENGTH_SHORT).show();
		} else {
			// The request runs off the UI thread; every view change after it is posted back
			// through runOnUiThread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("brandname", brandname);
						if (cb_permission.isChecked()) {
							jsonObject.put("alluser", 1); // 全账号订货  传1 
						} else {
							jsonObject.put("alluser", 0); // 只本站订货  传0 
						}
						String response = HttpUtils.doPost("addbrand",jsonObject, 0);
						JSONObject json = new JSONObject(response);
						
						if(json.has("syserror")){
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(BrandAddActivity.this,"", "",syserror);
								}
							});
						}else {
							int result = json.getInt("result");
							// On success msg carries the new brand id; otherwise it carries the
							// message shown in the toast below.
							final String brandid = json.getString("msg");
							if (result == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(BrandAddActivity.this, "添加成功！", Toast.LENGTH_SHORT).show();
										
										// The field is cleared and the screen stays open, so
										// several brands can be added in a row.
										brandName.setText("");
										intent = new Intent();
    									intent.setAction("AddBrand");
    									// A new brand is sent with status 0, which matches the
    									// status the list screen requests by default.
    									brand = new Brand(brandid, brandname, 0); // 品牌状态  0 未停用
    									intent.putExtra("brand", brand);
    									sendBroadcast(intent);
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(BrandAddActivity.this, brandid, Toast.LENGTH_SHORT).show();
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
								Toast.makeText(BrandAddActivity.this,"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * 加载ProgressBar
	 */
	private void showProgressBar() {
		// Called from the worker thread, so the dialog is created and shown on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(BrandAddActivity.this);
				dialog.show();
			}
		});
	}
}
