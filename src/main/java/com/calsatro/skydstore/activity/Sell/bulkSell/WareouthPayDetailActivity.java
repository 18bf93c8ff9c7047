/*
 * Shows the payment breakdown of one outbound sale note: initView reads the note number and
 * optional house id from the launching intent and account fields from MainActivity, then MyTask
 * loads the figures. MyTask posts the note to the "getwareoutpaye" action on a worker thread,
 * returns the total, balance, discount and credit amounts as an array and fills listPayWay with
 * each payment line. Its onPostExecute then writes the summary fields on the main thread, adds one
 * read-only row per payment way, and derives the received total and the on-account remainder. A
 * single loading dialog is shared through the dialog field: showProgressBar creates or reshows it,
 * and each task dismisses it when it finishes. GetNoteBill is a second task that fetches a
 * receivable balance by GET and shows it with two decimals.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareouthPayDetailActivity extends BaseActivity{
	/**
	 * accid and accname are passed to the error prompt dialog, and epid is used to sign the GET
	 * URL in GetNoteBill.
	 */
	private String accname,epid,accid;
	private String noteno,totalcurr,houseid;
	private TextView tv_title,tv_heji,tv_zherang,tv_shijie,tv_shoukuan,tv_guazhang,tv_yue,tv_yue_left;
	private LinearLayout ll_viewgroup,ll_payway;
	private RelativeLayout re_shoukuanheji;
	private ImageButton imgBtn_back;
	/**
	 * Holds one disabled EditText per payment way, added in the same order as listPayWay.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();
	private TextView tv_sqye;
	/**
	 * Built lazily on the main thread by showProgressBar and dismissed by whichever task finishes.
	 */
	private Dialog dialog;
	/**
	 * Signature derived from epid in GetNoteBill and appended to the end of its request URL.
	 */
	private String key;
	/**
	 * Filled in MyTask.doInBackground and read in onPostExecute; when it is empty, the whole
	 * actual amount is shown as on account.
	 */
	ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_pay_detail);
		initView();
		setListener();
		// Runs after initView, so noteno, houseid and the views are already set when the
		// background thread and onPostExecute use them.
		new MyTask().execute();
	}
	private void initView(){
		accname= MainActivity.accname;
		epid=MainActivity.epid;
		accid=MainActivity.accid;
		Intent it=getIntent();
		noteno = it.getStringExtra("noteno");
		totalcurr = it.getStringExtra("totalcurr");
		houseid = it.getStringExtra("houseid");
		tv_title = (TextView)findViewById(R.id.tv_common_title_other);
		imgBtn_back=(ImageButton)findViewById(R.id.img_common_back_other);
		tv_title.setText("收款明细");
		ll_viewgroup = (LinearLayout)findViewById(R.id.linear_wareouthpay_detail);
		tv_heji = (TextView)findViewById(R.id.tv_wareouthpay_detail_hejijine);
		tv_zherang = (TextView)findViewById(R.id.tv_wareouthpay_detail_zherangjine);
		tv_shijie = (TextView)findViewById(R.id.tv_wareouthpay_detail_shijiejine);
		tv_shoukuan = (TextView)findViewById(R.id.tv_wareouthpay_detail_shoukuanheji);
		tv_guazhang = (TextView)findViewById(R.id.tv_wareouthpay_detail_guazhang);
		tv_yue = (TextView)findViewById(R.id.tv_wareouthpay_detail_yue);
		tv_yue_left = (TextView)findViewById(R.id.tv_wareouthpay_detail_yue_left);
		ll_payway=(LinearLayout)findViewById(R.id.linear_wareouthpay_detail_payway);
		re_shoukuanheji=(RelativeLayout)findViewById(R.id.re_shoukuanheji);
		tv_sqye = (TextView)findViewById(R.id.tv_wareouthpay_detail_sqye);
	}
	private void setListener(){
		// The activity is the listener, and onClick picks the action by view id.
		imgBtn_back.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Result layout: [0] raw TOTALCURR, [1] raw BALCURR, [2] formatted FREECURR, [3] formatted
	 * BALCURR0. It is null on syserror, when result is below 1, or on any exception, and then only
	 * the dialog is dismissed.
	 */
	class MyTask extends AsyncTask<String,Void,String[]> {
		protected void onPostExecute(String[] result) {
			// The show runnable that showProgressBar posted from doInBackground reaches the main
			// thread before this result does, but an earlier load may already have dismissed and
			// cleared dialog. Nulling it makes the next showProgressBar build a new dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			if (result != null){
				// Indexes 0 and 1 are formatted here because doInBackground passes them through
				// raw.
				tv_heji.setText(ArithUtils.format(result[0]));//合计
				tv_yue.setText(ArithUtils.format(result[1]));//余额
				tv_sqye.setText(result[3]);//本次授信额
				String freecurr=result[2];//折让金额
				tv_zherang.setText(freecurr);
				// The total is read back from the view, so the subtraction uses the formatted
				// value.
				String heji=tv_heji.getText().toString();
				// Example: heji "100.00" and freecurr "5.00" give shijie "95.00".
				String shijie= ArithUtils.sub(heji,freecurr);//实际金额=合计金额-折让金额
				shijie=ArithUtils.format(shijie);
				tv_shijie.setText(shijie);
				if(listPayWay.size()==0){//说明该订单只有全额挂帐
					ll_payway.setVisibility(View.GONE);
					re_shoukuanheji.setVisibility(View.GONE);
					tv_guazhang.setText(shijie);
				}else {
					// Each row is a label with id i+1 on the left, an amount EditText with id i+2
					// placed RIGHT_OF that label, and a 2px underline at the bottom. RIGHT_OF is
					// resolved inside each row's own RelativeLayout, so the label it finds is
					// always the one in the same row.
					for (int i=0;i<listPayWay.size();i++) {
						RelativeLayout re_item=new RelativeLayout(WareouthPayDetailActivity.this);
						RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						TextView tv=new TextView(WareouthPayDetailActivity.this);
						tv.setText(listPayWay.get(i).getPayname());
						String paye = listPayWay.get(i).getPayname();
						tv.setHeight((int)getResources().getDimension(R.dimen.common_height));
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setTextColor(ContextCompat.getColor(WareouthPayDetailActivity.this,R.color.font_text_right_color));
						tv.setId(i+1);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						EditText et=new EditText(WareouthPayDetailActivity.this);
						et.setId(i+2);
						et.setBackground(null);
						// Disabled with no background, so the amounts can only be read and look
						// like plain text.
						et.setEnabled(false);
						et.setTextColor(getResources().getColor(R.color.font_text_color));
						et.setGravity(Gravity.RIGHT);
						String values = listPayWay.get(i).getCurr();
						et.setText(listPayWay.get(i).getCurr());
						values = listPayWay.get(i).getCurr();
						et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						et.setInputType(InputType.TYPE_CLASS_NUMBER);
						listEt.add(et);

						TextView view=new TextView(WareouthPayDetailActivity.this);
						view.setHeight(2);
						view.setBackgroundColor(ContextCompat.getColor(WareouthPayDetailActivity.this,R.color.common_underline));
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						params2.addRule(RelativeLayout.RIGHT_OF,i+1);
						re_item.addView(tv,params1);
						re_item.addView(et,params2);
						re_item.addView(view,params);
						ll_viewgroup.addView(re_item);
					}

					// Example: payments "30.00" and "20.00" sum to 50. With shijie 95.00, the
					// on-account amount shown is 45.00.
					String sum="0";//收款合计的金额
					for (int i=0;i<listPayWay.size();i++){
						String s=listPayWay.get(i).getCurr();
						// A missing or empty amount counts as 0 instead of failing to parse.
						if(s==null||s.equals("")){
							s="0";
						}
						sum=ArithUtils.add2(sum,s);
					}
					// Shows the sum in the same amount format as the other fields.
					tv_shoukuan.setText(ArithUtils.format(sum));
					String guazhang = ArithUtils.format(ArithUtils.sub(shijie,sum));
					tv_guazhang.setText(guazhang);//应收-收款合计=挂帐

				}


			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			// doInBackground runs on a worker thread, so showProgressBar posts the dialog work to
			// the main thread.
			showProgressBar();

			try {
				String[] s;
				JSONObject object = new JSONObject();
				object.put("flyang", "20150107");

				object.put("noteno", noteno);
				// TextUtils.isEmpty treats null and "" alike, so houseid is sent only when it has
				// a value.
				if(!TextUtils.isEmpty(houseid)) {
					object.put("houseid", houseid);
				}
				String string = HttpUtils.doPost("getwareoutpaye",object,0);
				JSONObject js = new JSONObject(string);
				// A syserror key takes precedence over everything else: its text is shown in a
				// prompt dialog on the main thread and no result is returned.
				if (js.has("syserror")) {
					final String syserror = js.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareouthPayDetailActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}else {
					int i=js.getInt("result");
					if(i>=1){
						String result1=js.getString("TOTALCURR");
						String result2=js.getString("BALCURR");
						String balcurr0=js.getString("BALCURR0");//授信额度
						balcurr0 = ArithUtils.format(balcurr0);
						String free = js.getString("FREECURR");//折让金额
						free=ArithUtils.format(free);
						s=new String[4];
						s[0]=result1;
						s[1]=result2;
						s[2]=free;
						s[3]=balcurr0;
						JSONArray arr=js.getJSONArray("PAYLIST");
						for (int i1=0;i1<arr.length();i1++) {
							JSONObject obj=arr.getJSONObject(i1);
							String payno=obj.getString("PAYNO");//付款编码
							String payname=obj.getString("PAYNAME");//付款名称
							String curr= obj.getString("CURR");//金额
							curr = ArithUtils.format(curr);
							// The "*" line is the on-account part. Leaving it out of listPayWay
							// keeps it out of the received sum, and onPostExecute computes it
							// instead.
							if(payno.equals("*")){//*表示本次挂帐，继续下一轮循环


								continue;
							}
							PayWay pay=new PayWay();
							pay.setPayname(payname);
							pay.setCurr(curr);
							listPayWay.add(pay);
						}
						return s;
						

					}else {

						return null;
					}



				}
			} catch (Exception e) {
				// Catches network failures and also JSONExceptions, for example when getString
				// finds a key missing. Both end in the same network toast and a null result.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});

				return null;
			}

		}
		
		
	}

	/**
	 * Returns [CURR, CREDITCURR, CREDITOK], of which only CURR is displayed.
	 */
	class GetNoteBill extends AsyncTask<String,Void,String[]>{ //获取应收款余额
		@Override
		protected void onPostExecute(String[] s) {
			super.onPostExecute(s);
			// Dismisses through LoadingDialog but leaves the field set, so a later showProgressBar
			// reshows the same dialog.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(s==null){ //获取余额失败
				// A failed lookup shows zero balance instead of leaving the field unchanged.
				tv_yue.setText("0.00");
			}else { //获取余额成功

				String str= s[0];
				// Pads to two decimals: "12.5" becomes "12.50", "12" becomes "12.00", and "12.34"
				// is shown unchanged.
				if(str.contains(".")){//有小数部分
					String str2;//小数部分
					str2 = str.substring(str.lastIndexOf(".") + 1, str.length());
					if(str2.length()==1){
						str2=str2+"0";
						tv_yue.setText(str + "0");
					}else {
						tv_yue.setText(str);
					}
				}else {
					str=str+".00";
					tv_yue.setText(str);
				}

			}
		}
		@Override
		protected String[] doInBackground(String... params) {
			String[] s;
			key = SingatureUtil.getSingature(epid);
			showProgressBar();
			// The signature in key is appended after the query parameters.
			String s2 = Constants.HOST + "action=getincomebalnoteno&accid=" + accid + "&noteno=" + noteno + key;
			URI uri = URI.create(s2);
			try {
				String string = HttpUtils.get(uri);
				JSONObject object=new JSONObject(string);
				if (object.toString().contains("syserror")) {
					final String syserror = object.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareouthPayDetailActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}else {
					// Matches on the serialized text, not on keys. Each getString below throws if
					// its key is absent, and the catch block turns that into the network toast.
					if(object.toString().contains("CURR")){
						String curr=object.getString("CURR");
						String creditcurr=object.getString("CREDITCURR");//授信额度
						String creditok=object.getString("CREDITOK");
						s=new String[3];
						s[0]=curr;
						s[1]=creditcurr;
						s[2]=creditok;
						return s;
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareouthPayDetailActivity.this,"无应收款余额", Toast.LENGTH_SHORT).show();
							}
						});
						return null;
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
				return null;
			}
		}
	}
	
	/**
	 * Can be called from any thread because all dialog work is posted to the main thread. It
	 * reuses the existing dialog when there is one, otherwise it creates one through
	 * LoadingDialog.
	 */
	public  void showProgressBar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog!=null) {
					dialog.show();
				}
				else {
					dialog= LoadingDialog.getLoadingDialog(WareouthPayDetailActivity.this);
					dialog.show();
				}
			
			}
		});
	}
}
