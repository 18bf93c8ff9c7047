/*
 * Loads the registration details of the account whose id arrives as the "buyaccid" extra, lets the
 * user pick a supplier, and posts a link between the logged-in account and that account. onCreate
 * reads the login identity from MainActivity's static fields, wires the click handler, and starts
 * MyTask, which fetches the details and stores the request signature in key. The supplier picker
 * returns through onActivityResult, which fills provid and the supplier label. The confirm button
 * then runs showdingdan on a worker thread, which reuses key and provid. Both network paths share
 * the dialog field and post every UI change through runOnUiThread.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Mysell;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 建立供应商的Activity
 * 点击条目之后跳转到此Activity 通过 buyaccid 获取账号信息
 */
public class PursellInfoActivity extends BaseActivity {
	
	
	private Button cancel_btn;//取消
	private TextView tv_title;//主题
	private ImageButton imgBtn_back;//返回
	private ImageButton imgBtn_options;//选项键
	/**
	 * Reused as the result data passed to setResult when the link request succeeds.
	 */
	private Intent intent = new Intent();//意图
	
	/**
	 * Signature built from epid in MyTask.doInBackground; it is appended unencoded to both request
	 * URLs, so showdingdan sends whatever value the fetch stored.
	 */
	private String key;
	/**
	 * Assigned on the UI thread by showProgressBar; whichever request path finishes dismisses it,
	 * and onPostExecute also clears it to null.
	 */
	private Dialog dialog;//对话框
	
	private String accid;//当前登录账号的accid
	private String epid;//当前登录账号的epid
	private String accname;//当前登录账号的账号名称
	private String epname;//当前登陆账号的epname
	private String buyaccid;//点击条目后传递过来的accid
	private TextView tv_account;//帐号
	private TextView tv_company;//公司名称
	private TextView tv_linkman;//联系人
	private TextView tv_mobile;//手机号码
	
	private TextView tv_provide;//供应商
	private RelativeLayout re_provide;//选择供应商
	
	private String selleraccid;//条目的accid
	private static final int SET_CONNECTION_TIMEOUT = 20 * 60 *1000;  
    private static final int SET_SO_TIMEOUT = 20 * 60 *1000;  
	
    private String provid;//供应商ID
    private String provname;//供应商名称
    
    private Button ok_btn;//确定
    private Button btn_delete;//删除按钮
    private RelativeLayout re_tongbu;
    private RelativeLayout re_delete;
    
    /**
     * Set to true only when a supplier result with code 32 arrives.
     */
    private boolean isDataChanged = false;//是否已选择供应商
    
    private int fs;
    private int pos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pursell_info);
		
		initView();
		setListener();
		new MyTask().execute();
		
	}
	private void initView(){
		
		this.accname = MainActivity.accname;
		this.accid = MainActivity.accid;
		this.epname = MainActivity.epname;
		this.epid = MainActivity.epid;
		
		// This id is the accid in the detail fetch and is sent as sellaccid in the link request.
		this.buyaccid = getIntent().getStringExtra("buyaccid");
		
		
		
		tv_title = (TextView)findViewById(R.id.tv_common_title_option);
		tv_title.setText("建立供应商");
		
		imgBtn_back = (ImageButton)findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton)findViewById(R.id.img_common_options_option);
		imgBtn_options.setVisibility(View.GONE);
		cancel_btn = (Button)findViewById(R.id.btn_go_setting);//取消
		ok_btn = (Button)findViewById(R.id.btn_save_gv_m);//确定
		btn_delete = (Button)findViewById(R.id.btn_mysell_info_delete);
		tv_account = (TextView)findViewById(R.id.tv_mysell_info_account);
		tv_company = (TextView)findViewById(R.id.tv_mysell_info_company);
		tv_linkman = (TextView)findViewById(R.id.tv_mysell_info_linkman);
		tv_mobile = (TextView)findViewById(R.id.tv_mysell_info_mobile);
		tv_provide = (TextView)findViewById(R.id.tv_mysell_info_provide);
		re_provide = (RelativeLayout)findViewById(R.id.re_mysell_info_provide);
		
	}
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		re_provide.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		ok_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_setting:
			onBackPressed();
			break;
		case R.id.btn_save_gv_m:
			// The label is filled only by onActivityResult, so a supplier must be picked before
			// the request can be posted.
			if(tv_provide.getText().toString().trim().equals("")){
				Toast.makeText(getApplicationContext(), "请选择供应商", Toast.LENGTH_SHORT).show();
			}else{
				showdingdan();
			}
			break;

		case R.id.re_mysell_info_provide:
			Intent it = new Intent(PursellInfoActivity.this,ProvideHelpActivity.class);
			it.putExtra("accid", accid);
			// Request code 0 is not checked on return; onActivityResult switches on the result
			// code instead.
			startActivityForResult(it, 0);
			break;
		case R.id.img_common_back_option://返回
			onBackPressed();
			break;
		default:
			break;
		}
		
		
	}
	@Override
	public void onBackPressed() {
		
		
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (resultCode) {
		
		// Only code 32 is handled, and it reads a Provide from the "provide" extra. Any other
		// code, such as a cancelled pick, keeps the previous selection.
		case 32:
			isDataChanged = true;
			Provide prov = (Provide)data.getSerializableExtra("provide");
			provname = prov.getProvname();
			provid = prov.getProvid();
			tv_provide.setText(provname);
			
			break;

		default:
			break;
		}
	}
	/** 显示进度框*/
	public void showProgressBar() {
		// Both background paths call this, so the dialog is created on the UI thread, and the
		// field is assigned only after that runnable runs.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 等待框
				dialog = LoadingDialog.getLoadingDialog(PursellInfoActivity.this);
				dialog.show();
			}
		});
	}
	
	
	
//建立订单
	public void showdingdan(){
		// The post runs off the main thread, so each toast, dialog and finish call below is
		// wrapped in runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				showProgressBar();
				
				// The logged-in accid goes in as buyaccid and the clicked account's id as
				// sellaccid. The chosen supplier id travels as the form field TXT_provid.
				String url = Constants.HOST
						+ "action=writeaccconnect&buyaccid="
						+ accid
						+ key 
						+ "&sellaccid=" + buyaccid;
				Log.v("lk", url);
				URI uri = URI.create(url);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("TXT_provid",provid));
				String result = HttpUtils.post(uri, params);
				
				 try {
					JSONObject json = new JSONObject(result);
					// The check matches the substring anywhere in the serialized JSON, key or
					// value. A match is shown with a fixed message that the account is logged in
					// on another device.
					if(json.toString().contains("syserror")){
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dialog.dismiss();
								ShowDialog.showPromptDialog(PursellInfoActivity.this, accid, accname,"您的账号在另一台设备登入！");
							}
						});
						
					}else{
						
						final String code = json.getString("result");
						final String msg = json.getString("msg");
						// Only the string "1" counts as success. On success the server msg is
						// toasted and the activity finishes with result code 0x0f4 (244) and
						// "Text" = "生成订单". Any other code shows msg and keeps the screen open.
						if (code.equals("1")) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(PursellInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									Bundle bundle = new Bundle();
									bundle.putString("Text", "生成订单");
									intent.putExtras(bundle);
									setResult(0x0f4, intent);
									finish();
									overridePendingTransition(R.anim.push_right_in,
											R.anim.push_right_out);
								}
							});
							
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
								
									
									Toast.makeText(PursellInfoActivity.this, msg, Toast.LENGTH_LONG).show();
									dialog.dismiss();
								}
							});
							
						}
					}
				} catch (Exception e) {
					// Any failure lands here, including a null or non-JSON reply and a missing
					// "result" or "msg" key, and it is reported as a network problem.
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				
				}
			}
		}).start();
	}
	/**
	 * 根据传递过来的buyaccid获取账号信息
	 */
	class MyTask extends AsyncTask<String, Void, Mysell> {

		@Override
		protected void onPostExecute(Mysell result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// The result is null when the server reports syserror, when total is not 1, or when an
			// exception occurs. In those cases the fields keep their layout text.
			if(result != null){
				tv_account.setText(result.getAccname());
				tv_company.setText(result.getCompany());
				tv_linkman.setText(result.getLinkman());
				tv_mobile.setText(result.getMobile());
			}

	
		}

		@Override
		protected Mysell doInBackground(String... params) {
			showProgressBar();
			
			// Computed here, on the background thread, before the URL that needs it is built.
			key = SingatureUtil.getSingature(epid);
			String url = Constants.HOST
					+ "action=getaccregbyid&accid="+buyaccid+ key
					+ "&fieldlist=accid,accname,company,linkman,tel";
			Log.v("info", "..."+url+"...");
			Mysell m = null;
			try {
				URI uri = URI.create(url);
				String result = HttpUtils.get(uri);
				JSONObject json = new JSONObject(result);
				String mString = json.toString();
				//判断JSONObject是否含有syserror
				if(mString.contains("syserror")){
					// Unlike the link request, this path shows the server's own syserror text.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PursellInfoActivity.this, accid, accname,syserror);
						}
					});
				}else{
					
					// total arrives as a string; a non-numeric value throws and is handled as a
					// network error.
					int total = Integer.parseInt(json.getString("total"));
					JSONArray jsonArray = json.getJSONArray("rows");
					
					// Only exactly one row is used. For example, total 0 or 2 leaves m null.
					if(total == 1){//说明只有一条
						
						JSONObject obj = jsonArray.getJSONObject(0);
						selleraccid = obj.getString("ACCID");//求selleraccid
						// This local shadows the field accname, which still holds the logged-in
						// name used by the prompt dialogs.
						String accname = obj.getString("ACCNAME");//账号
						String company = obj.getString("COMPANY");//公司名称
						// The TEL column fills the mobile slot of Mysell.
						String mobile = obj.getString("TEL");//手机号码
						String linkman = obj.getString("LINKMAN");//联系人
						
						m = new Mysell();
						m.setAccid(selleraccid);
						m.setAccname(accname);
						m.setCompany(company);
						m.setMobile(mobile);
						m.setLinkman(linkman);
				
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
		
			} 
			
			return m;	
			
		}
		
	}

}
