/*
 * Loads the payment breakdown for one inbound note and shows it read-only. initView reads noteno,
 * houseid and totalcurr from the Intent and the account fields from MainActivity's static fields,
 * then onCreate starts MyTask. MyTask's background step posts the note to getwareinpaye, fills
 * listPayWay and returns the totals; its UI step then fills the total, discount, net and per-way
 * rows and the remainder. showProgressBar and the post-execute steps share the dialog field, which
 * is shown before each request and dismissed after it. GetNoteBill fetches a balance by GET and
 * writes it into tv_yue with two decimals.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareinhPayDetailActivity extends BaseActivity {
	private ImageButton imgBtn_back;
	private TextView tv_title;
	private TextView tv_heji;
	private TextView tv_zherang;
	private TextView tv_shijie;
	private TextView tv_shoukuan;
	private TextView tv_guazhang;
	private TextView tv_yue;
	private TextView tv_yue_left;
	private TextView tv_hejiName;
	private LinearLayout ll_viewgroup;
	private LinearLayout ll_payway;
	private RelativeLayout re_shoukuanheji;
	private Dialog dialog;
	private String noteno,houseid;
	private String totalcurr;
	private String accid,epid,accname;
	private DecimalFormat df;
	/**
	 * Holds one disabled EditText per pay-way row, in the same order as listPayWay; filled in
	 * MyTask.onPostExecute.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();
	/**
	 * Filled on the worker thread by MyTask.doInBackground and read on the UI thread in
	 * onPostExecute; entries whose PAYNO is "*" never enter it.
	 */
	ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();
	/**
	 * Signature suffix from SingatureUtil, appended to the GetNoteBill URL.
	 */
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareouth_pay_detail);
		initView();
		setListener();
		// MyTask must start after initView, because its background step reads noteno and houseid
		// and its post step writes the views that initView looks up.
		new MyTask().execute();
	}

	private void initView() {
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		Intent it = getIntent();
		noteno = it.getStringExtra("noteno");
		houseid = it.getStringExtra("houseid");
		totalcurr = it.getStringExtra("totalcurr");
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_title.setText("付款明细");
		ll_viewgroup = (LinearLayout) findViewById(R.id.linear_wareouthpay_detail);
		tv_heji = (TextView) findViewById(R.id.tv_wareouthpay_detail_hejijine);
		tv_zherang = (TextView) findViewById(R.id.tv_wareouthpay_detail_zherangjine);
		tv_shijie = (TextView) findViewById(R.id.tv_wareouthpay_detail_shijiejine);
		TextView tv_qita = (TextView) findViewById(R.id.tv_7);
		tv_qita.setText("本单应付");
		tv_shoukuan = (TextView) findViewById(R.id.tv_wareouthpay_detail_shoukuanheji);
		tv_guazhang = (TextView) findViewById(R.id.tv_wareouthpay_detail_guazhang);
		tv_yue = (TextView) findViewById(R.id.tv_wareouthpay_detail_yue);
		tv_yue_left = (TextView) findViewById(R.id.tv_wareouthpay_detail_yue_left);
		tv_hejiName = (TextView) findViewById(R.id.tv_wareouthpay_detail_heji);
		ll_payway = (LinearLayout) findViewById(R.id.linear_wareouthpay_detail_payway);
		re_shoukuanheji = (RelativeLayout) findViewById(R.id.re_shoukuanheji);
		tv_hejiName.setText("付款合计");
		// Formats every amount with exactly two decimals, e.g. 3 becomes 3.00 and 12.5 becomes
		// 12.50.
		df = new DecimalFormat("0.00");
	}
	private void setListener() {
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
	class MyTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPostExecute(String[] result) {
			// The dialog is nulled after dismissal so that the next showProgressBar builds a fresh
			// one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result (exception, syserror or a result below 1) leaves every amount view as
			// the layout set it.
			if (result != null) {
				// result[0] is TOTALCURR and result[1] is BALCURR, in the order doInBackground
				// built the array.
				tv_heji.setText(df.format(Double.parseDouble(result[0])));
				tv_yue.setText(df.format(Double.parseDouble(result[1])));
				String freecurr = result[2];
				// A missing discount counts as 0.00, so the subtraction below always gets a
				// number.
				if (freecurr == null || freecurr.equals("")) {
					freecurr = "0.00";
				}
				tv_zherang.setText(freecurr);
				String heji = tv_heji.getText().toString();
				// The net amount is ArithUtils.sub applied to the formatted total and the
				// discount, then reformatted to two decimals.
				String shijie = ArithUtils.sub(heji, freecurr);
				shijie = df.format(Double.parseDouble(shijie));
				tv_shijie.setText(shijie);
				// With no pay ways, the pay list and its sum row are hidden and the whole net
				// amount goes into tv_guazhang.
				if (listPayWay.size() == 0) {
					ll_payway.setVisibility(View.GONE);
					re_shoukuanheji.setVisibility(View.GONE);
					tv_guazhang.setText(shijie);
				}else{
					for (int i = 0; i < listPayWay.size(); i++) {
						RelativeLayout re_item = new RelativeLayout(
								WareinhPayDetailActivity.this);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						TextView tv = new TextView(WareinhPayDetailActivity.this);
						tv.setText(listPayWay.get(i).getPayname());
						tv.setHeight((int) getResources().getDimension(
								R.dimen.common_height));
						tv.setGravity(Gravity.CENTER_VERTICAL);
						tv.setTextColor(getResources().getColor(
								R.color.font_text_right_color));
						// Ids only need to be unique inside one row: RIGHT_OF below looks up id
						// i+1 inside re_item, so this row's EditText (id i+2) sits right of this
						// row's label even though the next row's label reuses that number.
						tv.setId(i + 1);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						EditText et = new EditText(
								WareinhPayDetailActivity.this);
						et.setId(i + 2);
						et.setBackground(null);
						// Amounts are display-only here; the field is disabled.
						et.setEnabled(false);
						et.setTextColor(getResources().getColor(
								R.color.font_text_color));
						et.setGravity(Gravity.RIGHT);
						et.setText(listPayWay.get(i).getCurr());
						et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
						et.setInputType(InputType.TYPE_CLASS_NUMBER);
						listEt.add(et);
						TextView view = new TextView(
								WareinhPayDetailActivity.this);
						view.setHeight(2);
						view.setBackgroundColor(getResources().getColor(
								R.color.common_underline));
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						params2.addRule(RelativeLayout.RIGHT_OF, i + 1);
						re_item.addView(tv, params1);
						re_item.addView(et, params2);
						re_item.addView(view, params);
						ll_viewgroup.addView(re_item);
					}
					for (int i = 0; i < listEt.size(); i++) {
						EditText et = listEt.get(i);
						// Registers the activity itself as the TextWatcher of each amount field.
						et.addTextChangedListener(WareinhPayDetailActivity.this);
					}
					double sum = 0;
					// Blank amounts count as zero; e.g. CURR values "30.00" and "" sum to 30,
					// shown as 30.00.
					for (int i = 0; i < listPayWay.size(); i++) {
						String curr = listPayWay.get(i).getCurr();
						if (curr == null || curr.equals("")) {
							curr = "0";
						}
						sum = sum + Double.parseDouble(curr);
					}
					tv_shoukuan.setText(df.format(sum));
					// The remainder is ArithUtils.sub of the net amount and the pay-way sum,
					// written into tv_guazhang.
					String guazhang = ArithUtils
							.sub(shijie, sum + "");
					guazhang = df.format(Double.parseDouble(guazhang));
					tv_guazhang.setText(guazhang);
				}
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			// showProgressBar posts its work to the UI thread, because doInBackground runs on a
			// worker thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				// houseid is sent only when it is present.
				if(!TextUtils.isEmpty(houseid)){
					jsonObject.put("houseid", houseid);
				}
				String response = HttpUtils.doPost("getwareinpaye",jsonObject,0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				// The check runs on the serialized JSON text, so a syserror anywhere in the
				// response stops here; the prompt dialog is shown via runOnUiThread.
				if(mString.contains("syserror")){
					final String syserror = json.getString("syserror");
					WareinhPayDetailActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareinhPayDetailActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}
				int mresult = json.getInt("result");
				// Any result of 1 or more counts as success; otherwise the task returns null.
				if (mresult >= 1) {
					String totalcurr = json.getString("TOTALCURR");
					String balcurr = json.getString("BALCURR");
					String freecurr = json.getString("FREECURR");
					if (!TextUtils.isEmpty(freecurr)) {
						// An empty FREECURR stays empty here and onPostExecute turns it into 0.00.
						freecurr = df.format(Double.parseDouble(freecurr));
					}
					String pay[] = { totalcurr, balcurr,freecurr };
					JSONArray jsonArray = json.getJSONArray("PAYLIST");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String payno = obj.getString("PAYNO");
						String payname = obj.getString("PAYNAME");
						String curr = obj.getString("CURR");
						// CURR is parsed before the PAYNO check, so even "*" entries need a
						// numeric CURR or the whole task ends in the catch block.
						curr = df.format(Double.parseDouble(curr));
						// Entries whose PAYNO is "*" are left out of the pay list and so out of
						// the sum.
						if(payno.equals("*")){
							continue;
						}
						PayWay payway = new PayWay();
						payway.setPayname(payname);
						payway.setCurr(curr);
						listPayWay.add(payway);
					}
					return pay;
				}
				return null;
			} catch (Exception e) {
				e.printStackTrace();
				WareinhPayDetailActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});

			}
			return null;
		}
	}
	/**
	 * Fetches a balance for noteno by GET and writes it into tv_yue padded to two decimals.
	 */
	class GetNoteBill extends AsyncTask<String, Void, String>{
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result == null) {
				tv_yue.setText("0.00");
			} else if (result.contains(".")) {
				String xiaoshu = result.substring(result.lastIndexOf(".") + 1,
						result.length());
				if (xiaoshu.length() == 1) {
					tv_yue.setText(result + "0");
				} else {
					tv_yue.setText(result);
				}
			} else {
				tv_yue.setText(result + ".00");
			}
		}
		@Override
		protected String doInBackground(String... params) {
			// The signature is computed from epid and appended unchanged to the query string.
			key = SingatureUtil.getSingature(epid);
			showProgressBar();
			String url = Constants.HOST + "action=getpaybalnoteno&accid="
					+ accid + "&noteno=" + noteno + key;
			URI uri = URI.create(url);
			try {
				String result = HttpUtils.get(uri);
				JSONObject jsonObject = new JSONObject(result);
				String mString = jsonObject.toString();
				if(mString.contains("syserror")){
					final String syserror = jsonObject.getString("syserror");
					WareinhPayDetailActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareinhPayDetailActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}
				// Without CURR in the response a toast is shown and null is returned, so tv_yue
				// shows 0.00.
				if (mString.contains("CURR")){
					String curr = jsonObject.getString("CURR");
					return curr;
				} else{
					WareinhPayDetailActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WareinhPayDetailActivity.this, "无付款余额", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				WareinhPayDetailActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	/**
	 * Creates the dialog on first use or re-shows a dismissed one; it can be called from any
	 * thread because the work is posted to the UI thread.
	 */
	private void showProgressBar() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(WareinhPayDetailActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
