/*
 * Shows a summary screen of order-meeting totals and gates entry into two order-meeting screens.
 * On creation it copies account values from MainActivity's static fields, then runs MyTask, which
 * fetches the totals in the background and writes them into seven text views. A click on either
 * entry row first checks the balance, then sets progid and runs a device-validation request on a
 * worker thread. Only a server result of "1" opens OrderMeetActivity or OrderMeetHelpActivity. The
 * dialog field is shared by both background paths; it is only touched on the UI thread and is set
 * to null after each dismissal.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;

import org.json.JSONObject;

public class OrderMeetCenterActivity extends BaseActivity{
	private ImageButton ibtn_back;
	private LinearLayout llyt_release_order,llyt_join_order;
	//拿到的值
	private String accid,accname,epid,levelid,progid,balcurr,houseid;
	//设备码
	private String imei2 = MyApplication.imei;
	/**
	 * Loading dialog shared by the worker thread and MyTask; whoever dismisses it sets it to null
	 * so the next showProgressBar builds a new one.
	 */
	private Dialog dialog;
	private TextView tv_title,
	tv_fbdhhks,tv_fbchsjs,tv_fbydks,tv_fbydsl,tv_cjkchcs,tv_cjydks,tv_cjydsl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordermeet_center);
		
		// initView must run before setListener, which attaches to the views it finds, and before
		// the task, whose doInBackground reads epid.
		initView();
		setListener();
		MyTask task = new MyTask();
		task.execute();
	}

	private void initView(){
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		levelid = MainActivity.levelid;
		balcurr = MainActivity.balcurr;
		houseid = MainActivity.houseid;
		
		ibtn_back = (ImageButton)findViewById(R.id.ibtn_back);
		llyt_release_order = (LinearLayout)findViewById(R.id.rlyt4);
		llyt_join_order = (LinearLayout)findViewById(R.id.rlyt5);
		tv_fbdhhks = (TextView)findViewById(R.id.tv1);
		tv_fbchsjs = (TextView)findViewById(R.id.tv2);
		tv_fbydks = (TextView)findViewById(R.id.tv3);
		tv_fbydsl = (TextView)findViewById(R.id.tv4);
		tv_cjkchcs = (TextView)findViewById(R.id.tv5);
		tv_cjydks = (TextView)findViewById(R.id.tv6);
		tv_cjydsl = (TextView)findViewById(R.id.tv7);
	}
	
	private void setListener(){
	
		// All three views route to onClick, which tells them apart by view id.
		llyt_release_order.setOnClickListener(this);
		llyt_join_order.setOnClickListener(this);
		ibtn_back.setOnClickListener(this);
	}
  
	@Override
	public void onClick(View v) {
		//控制登入与充值不充值使用流程
			if (balcurr != null && !balcurr.equals("")) {
				int money = Integer.parseInt(balcurr);
				if (money <= 0) {
					Toast.makeText(OrderMeetCenterActivity.this, "您的枫杨果已消耗完毕,请充值后再使用!", Toast.LENGTH_SHORT).show();
				}else if (money > 0 && money <= 10) {
					Toast.makeText(OrderMeetCenterActivity.this, "您的枫杨果即将消耗完毕,请尽快充值!", Toast.LENGTH_SHORT).show();
					switch (v.getId()) {
					case R.id.ibtn_back:
						onBackPressed();
						break;
				
					case R.id.rlyt4:
						// progid must be set before getDevicesIMEI, because the worker thread
						// reads this field when it builds the request URL.
						progid = "1810";
						getDevicesIMEI(v.getId());
						break;
					case R.id.rlyt5:
						progid = "1811";
						getDevicesIMEI(v.getId());
						break;
					}
				} else {
					switch (v.getId()) {
					case R.id.ibtn_back:
						onBackPressed();
						break;
				
					case R.id.rlyt4:
						progid = "1810";
						getDevicesIMEI(v.getId());
						break;
					case R.id.rlyt5:
						progid = "1811";
						getDevicesIMEI(v.getId());
						break;
					}
				}
			} else{
				Toast.makeText(OrderMeetCenterActivity.this, "获取余额失败,请重新登入使用!", Toast.LENGTH_SHORT).show();
			}
	}
	
	/**
	 * Runs the blocking HttpUtils.get call off the main thread and posts every UI change through
	 * runOnUiThread; id is the clicked view id and picks the screen to open.
	 */
	private void getDevicesIMEI(final int id) {
		new Thread(new Runnable() {

			private Intent it;
			private String msg;

			@Override
			public void run() {
				showProgressBar();
				String	str= Constants.HOST
						+ "action=devicevalid&epid=" + epid+"&deviceno="+imei2+"&progid="+progid;
				URI uri = URI.create(str);
				try {
					String result2=HttpUtils.get(uri);
					JSONObject postItem = new JSONObject(result2);
					String result = postItem.getString("result");
					msg = postItem.getString("msg");
					// Only "1" passes. A missing result or msg key makes getString throw, which
					// lands in the catch below.
					if (result.equals("1")) {
						//取消对话框
						showToast(false,null);
						// showToast(false, null) only dismisses the loading dialog before the new
						// screen starts.
						if (id==R.id.rlyt4) {
							it = new Intent(OrderMeetCenterActivity.this, OrderMeetActivity.class);
							startActivity(it);
						}else if (id==R.id.rlyt5) {
							it = new Intent(OrderMeetCenterActivity.this, OrderMeetHelpActivity.class);
							startActivity(it);
						}
					} else {
						// The checks are independent, so a msg matching several phrases shows
						// several prompts, and a msg matching none gives no feedback.
						String message;
						if (result.equals("0")	&& msg.contains("您的授权出现异常")) {
							message = "您的授权出现异常,请重新登录！";
							//显示对话框
							showToast(true, message);
						}
						if (result.equals("0")	&& msg.contains("您已在另外的设备登录")) {
							message = "您已在另外的设备登录！";
							//显示对话框
							showToast(true, message);
						}
						if (result.equals("0")	&& msg.contains("您的授权已过期")) {
							message = "您的授权已过期，请重新登录！";
							//显示对话框
							showToast(true, message);
						}
						// Unlike the checks above, this one does not require result "0".
						if(msg.contains("该功能未授权")){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(OrderMeetCenterActivity.this, "该功能未授权", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					// Any failure here, whether network, URI or JSON, dismisses the dialog and
					// then shows the network toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
							Toast.makeText(OrderMeetCenterActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
}
	
	/**
	 * With isQuit true the prompt dialog shows msg along with accid and accname; with false, msg
	 * is ignored and only the loading dialog is closed.
	 */
	public void showToast(final boolean isQuit, final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isQuit) {
					ShowDialog.showPromptDialog(OrderMeetCenterActivity.this, accid, accname, msg);
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				}
			}
		});
		
	}
	/**
	 * Called from background threads, so creation is posted to the UI thread; the existing dialog
	 * is reused only while it is showing.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (dialog != null && dialog.isShowing()) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(OrderMeetCenterActivity.this);
					dialog.show();
				}
			}
		});
	}
	
    /**
     * Fetches the totals; its params are unused, and it returns null on syserror, on a result
     * other than 1, or on any exception.
     */
    class MyTask extends AsyncTask<String, Void, String[]>{

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The dialog is closed whether or not data arrived.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			// Null means the failure was already reported in doInBackground, and the views keep
			// their layout text.
			if(result != null){
				tv_fbdhhks.setText(result[1]);
				tv_fbchsjs.setText(result[2]);
				tv_fbydks.setText(result[3]);
				tv_fbydsl.setText(result[4]);
				tv_cjkchcs.setText(result[5]);
				tv_cjydks.setText(result[6]);
				tv_cjydsl.setText(result[7]);
			}
		}

		@Override
		protected String[] doInBackground(String... params){
			showProgressBar();
			// The signature string built from epid is appended directly after the action
			// parameter.
			String orderlistpage = SingatureUtil.getSingature(epid);
			String path = Constants.HOST+"action=totalomorderpage"+ orderlistpage;
			String[] datas = null;
			try {
				URI uri = URI.create(path);
				String sResult = HttpUtils.get(uri);
				JSONObject jsonObject = new JSONObject(sResult);
				String sMsg = jsonObject.toString();
				// The whole serialized object is searched for the word, and the syserror text
				// becomes the re-login prompt while datas stays null.
				if(sMsg.contains("syserror")){//提示重新登入
					final String msg = jsonObject.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(OrderMeetCenterActivity.this, accid, accname, msg);
							
						}
					});
				}else{
					int result = jsonObject.getInt("result");
					if(result == 1){
						JSONObject jsonObject3 = jsonObject.getJSONObject("sellerlist");//发布列表
						JSONObject jsonObject4 = jsonObject.getJSONObject("buyerlist");//参与列表
						String omnum = jsonObject3.getString("OMNUM");
						String omwarenum = jsonObject3.getString("OMWARENUM");
						String ommemnum = jsonObject3.getString("OMMEMNUM");
						String omwareordnum = jsonObject3.getString("OMWAREORDNUM");
						String omwareordamt = jsonObject3.getString("OMWAREORDAMT");

						String omnum1 = jsonObject4.getString("OMNUM");
						String omwareordnum1 = jsonObject4.getString("OMWAREORDNUM");
						String omwareordamt1 = jsonObject4.getString("OMWAREORDAMT");
						
						// Indexes 0 to 4 hold the sellerlist figures and 5 to 7 the buyerlist
						// ones. onPostExecute reads them by position, so reordering them changes
						// which view shows which figure.
						datas = new String[]{omnum,omwarenum,ommemnum,omwareordnum,omwareordamt,omnum1,omwareordnum1,omwareordamt1};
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
			
			return datas;

		}

    }

	
}
