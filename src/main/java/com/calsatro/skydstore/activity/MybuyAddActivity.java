/*
 * Sends a request to link another account to the signed-in one, using the server endpoint
 * addmybuyeracclink. initView fills the fields from MainActivity's static session values. save()
 * checks the input and posts it on a worker thread. Each outcome comes back through runOnUiThread,
 * where the loading dialog is dismissed and a prompt, a toast or a form reset is shown.
 * showProgressBar creates the dialog on first use and reuses it for later attempts.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import org.json.JSONObject;

/**
 * 增加经销商
 *
 */
public class MybuyAddActivity extends BaseActivity {
	
	private EditText et_account;
	private EditText et_content;
	private Button btn_save;
	private TextView tv_title;
	private ImageButton imgBtn_back;
	
	/**
	 * Copied from MainActivity's static fields in initView. accid is sent as sellaccid, and both
	 * accid and accname are passed to the error prompt.
	 */
	private String accid;
	private String accname;
	private String epname;
	private String epid;
	private String key;
	
	
	
	/**
	 * Created on first use by showProgressBar and kept for reuse; it is only touched inside
	 * runnables run on the UI thread.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybuy_add);
		initView();
		setListener();
		
	}

	private void initView(){
		accname = MainActivity.accname;
		accid=MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		key=SingatureUtil.getSingature(epid);
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("增加经销商");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		et_account = (EditText) findViewById(R.id.et_mybuy_add_account);
		et_content = (EditText) findViewById(R.id.et_mubuy_add_applycontent);
		btn_save = (Button) findViewById(R.id.btn_mybuy_add_sure);
		// Prefills the request with a fixed prefix plus accname, so the non-empty check in save
		// passes unless the user clears the text.
		et_content.setText("我是"+accname);
	}
	
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;
		case R.id.btn_mybuy_add_sure:
			save();
			break;
		default:
			break;
		}
	}

	private void save() {
		// trim and then replace remove every ASCII space, so " ab c " becomes "abc". Only the
		// request is checked afterwards, so the account may still be sent empty.
		final String account=et_account.getText().toString().trim().replace(" ", "");
		final String request=et_content.getText().toString().trim().replace(" ", "");
		if(TextUtils.isEmpty(request)){
			Toast.makeText(this, "请输入申请内容！", Toast.LENGTH_SHORT).show();
		}else{
		
			// The network call runs off the UI thread, so every branch below posts back with
			// runOnUiThread to touch views or the dialog.
			new Thread(new Runnable() {
			
			// Set on the worker thread before the failure runnable is posted; that runnable then
			// reads it on the UI thread.
			private String msg;

			@Override
			public void run() {
				// The show runnable is posted before any dismiss runnable, so on the UI thread's
				// queue the dialog is shown before it is dismissed.
				showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("sellaccid", accid);
					jsonObject.put("buyaccname", account);
					jsonObject.put("request", request);
					String response=HttpUtils.doPost("addmybuyeracclink", jsonObject, 0);
					JSONObject json=new JSONObject(response);
					// Any response whose JSON text contains syserror, as a key or a value, takes
					// this branch. If syserror is not actually a key, getString throws into the
					// catch below.
					if(json.toString().contains("syserror")){
						final String syserror=json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(MybuyAddActivity.this, accid, accname, syserror);
							}
						});
					}else{
						// result is read as a string and then parsed, so a missing or non-numeric
						// result throws and ends in the network toast.
						int i=Integer.parseInt(json.getString("result"));
						msg=json.getString("msg");
						if(i==1){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(MybuyAddActivity.this, "发送申请成功！", Toast.LENGTH_SHORT).show();
									et_account.setText("");
									et_content.setText("");
									et_account.setFocusable(true);
									et_account.setFocusableInTouchMode(true);
									et_account.requestFocus();
								}
							});
							finish();
						}else{
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(MybuyAddActivity.this, msg, Toast.LENGTH_SHORT).show();

								}
							});
						}
					}
					
				}catch (Exception e) {
					// JSON, parse and network failures all end here, and the user only sees the
					// generic connection message.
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
	private void showProgressBar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Built once and reused; show is only called when the dialog is not already
				// visible.
				if(dialog==null){
					dialog=LoadingDialog.getLoadingDialog(MybuyAddActivity.this);
					dialog.show();
				}else{
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
				
			}
		});
	}
}
