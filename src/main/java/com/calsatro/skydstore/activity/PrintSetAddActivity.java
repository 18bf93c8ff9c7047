/*
 * Adds one print port by name. save() removes the spaces and rejects an empty name with a toast;
 * otherwise it posts the name to "addprintset" on a new thread. All feedback is shown on the UI
 * thread. On success, a WareHouse carrying the server-returned id and the name is broadcast as
 * "action.shopadd.save", limited to this app's package, and PrintSetActivity's receiver appends it
 * to its list.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONObject;

public class PrintSetAddActivity extends BaseActivity{
	private TextView tv_title;
	private EditText et_housename;
	private Button btn_add;
	private Dialog dialog;

	private ImageButton imgBtn_back;
	private String accid;
	private String accname;
	private String epname;
	private String epid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_printset_add);

		initView();
		setListener();
	}
	private void initView(){
		// The account fields are read from MainActivity's static fields; accid and accname are
		// passed to the prompt dialog on a server error.
		accid=MainActivity.accid;
		accname=MainActivity.accname;
		epname=MainActivity.epname;
		epid=MainActivity.epid;
		
		tv_title=(TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("增加打印端口");
		imgBtn_back=(ImageButton) findViewById(R.id.img_common_back_other);
		et_housename=(EditText) findViewById(R.id.et_prntsetName);
		btn_add=(Button) findViewById(R.id.btn_printset_add);
	}
	
	private void setListener(){
		btn_add.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other://返回
			finish();
			break;
		case R.id.btn_printset_add://保存
			save();
			break;
		}
	}
	
	public void save(){
		// replace removes every space, inner ones included, so "Port A" becomes "PortA"; trim then
		// only strips other whitespace at the ends.
		final String housename=et_housename.getText().toString().replace(" ", "").trim();
		if(TextUtils.isEmpty(housename)){
			Toast.makeText(this, "请输入打印端口名称！", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on the worker thread, so showProgressBar posts the dialog work to the
					// UI thread.
					showProgressBar();
					try {
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("prtname", housename);
						String result = HttpUtils.doPost("addprintset", jsonObject, 0);
						JSONObject json=new JSONObject(result);
						// A response containing "syserror" shows that message and sends no
						// broadcast.
						if(json.toString().contains("syserror")){
							final String syserror=json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(PrintSetAddActivity.this, accid, accname, syserror);
								}
							});
						}else{
							// "msg" holds the new id when result is 1 and is shown as the error
							// text otherwise; it is read before the check, so if it is missing the
							// code goes to the catch.
							int i=json.getInt("result");
							final String houseid=json.getString("msg");
							if(i==1){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(PrintSetAddActivity.this, "增加成功", Toast.LENGTH_SHORT).show();
										// Clearing the field lets the user add another port
										// without leaving the screen.
										et_housename.setText("");
									}
								});
								WareHouse warehouse=new WareHouse();
								warehouse.setHouseid(houseid);
								warehouse.setHousename(housename);
								// The broadcast is sent from the worker thread; setPackage
								// delivers it only within this app.
								Intent it = new Intent();
								it.putExtra("warehouse", warehouse);
								it.setAction("action.shopadd.save");  
								it.setPackage(getPackageName());
								sendBroadcast(it); 
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(PrintSetAddActivity.this, houseid, Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							}
						}
					} catch (Exception e) {
						// Any failure, including a malformed response, shows the network toast and
						// dismisses the dialog.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
				}
			}).start();
		}
	}
	
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One dialog is reused: it is created on the first save and shown again on later
				// ones if hidden.
				if(dialog==null){
					dialog=LoadingDialog.getLoadingDialog(PrintSetAddActivity.this);
					dialog.show();
				}else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}
}
