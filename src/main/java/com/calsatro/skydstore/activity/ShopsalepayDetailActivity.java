/*
 * Shows the payment breakdown for one sale note. The amounts passed in the launching Intent are
 * displayed first. A background task then posts the note number to the server and adds one
 * read-only row for each payment method returned. The tag extra picks both the request and the
 * shape of the reply: with tag 1 only the payment rows are fetched, while any other tag also
 * brings back totals and a coupon amount that overwrite the Intent values. listPayWay is filled
 * off the UI thread in doInBackground and read afterwards in onPostExecute.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *功能描述：店销结账明细
 */
public class ShopsalepayDetailActivity extends BaseActivity {
	private String noteno;
	private String accid;
	private String accname;
	private String qxpublic;
	/**
	 * Parsed from characters 4 to 7 of qxpublic, so "00001234…" gives 1234; it stays 0 when
	 * qxpublic is null or empty or those characters are not an integer, and a nonzero value is
	 * needed to show the points section.
	 */
	private int value;
	/**
	 * 1 selects the shop-sale request and reply layout; any other value, including the default 0
	 * when the extra is absent, selects the wholesale one.
	 */
	private int tag;
	
	private TextView tv_totalMoney;//合计
	private TextView tv_freeMoney;//免单
	private TextView tv_realMoney;//实收
	private TextView tv_receiveMoney;//收款
	private TextView tv_changeMoney;//找零
	private RelativeLayout re_jife;//积分模块
	private TextView tv_jife;//使用积分
	private TextView tv_jifedikou;//积分抵扣
	private RelativeLayout rlyt_yhq;
	private TextView tv_hyq;
	/**
	 * Amount strings are shown exactly as received from the Intent, without formatting; when tag
	 * is not 1 they are replaced on screen by the server's formatted values.
	 */
	private String totalcurr;
	private String freecurr;
	private String checkcurr;
	private String changecurr;
	private String zpaycurr;
	private String usecent;
	private String jfcurr;
	
	private ImageButton imgBtn_back;
	private TextView tv_title;
	private Dialog dialog;
	private LinearLayout ll_viewgroup;
	/**
	 * Each amount field built in onPostExecute is appended here.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();
	/**
	 * Rows are appended in doInBackground and drawn in onPostExecute; the list is never cleared,
	 * so a second run of the task would add its rows again.
	 */
	ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopsalepay_detail);
		initView();
		setListener();
		// Started after initView so that noteno and tag are already read when the request is built
		// and the Intent amounts are already on screen.
		new MyTask().execute();
	}
	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		qxpublic = MainActivity.qxpublic;
		Intent it = getIntent();
		noteno = it.getStringExtra("noteno");
		totalcurr = it.getStringExtra("totalcurr");
		freecurr = it.getStringExtra("freecurr");
		checkcurr = it.getStringExtra("checkcurr");
		changecurr = it.getStringExtra("changecurr");
		zpaycurr = it.getStringExtra("zpaycurr");
		usecent = it.getStringExtra("usecent");
		jfcurr = it.getStringExtra("jfcurr");
		tag = it.getIntExtra("tag", 0);
		
		tv_title = (TextView)findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton)findViewById(R.id.img_common_back_other);
		
		tv_title.setText("结账明细");
		
		ll_viewgroup = (LinearLayout)findViewById(R.id.linear_shopsalepay_detail);//动态addview的布局
		tv_totalMoney = (TextView)findViewById(R.id.tv_shopsalepay_detail_heji);
		tv_freeMoney = (TextView)findViewById(R.id.et_shopsalepay_detail_miandan);
		tv_realMoney = (TextView)findViewById(R.id.tv_shopsalepay_detail_shijie);
		tv_receiveMoney = (TextView)findViewById(R.id.tv_shopsalepay_detail_shoukuanheji);
		tv_changeMoney = (TextView)findViewById(R.id.tv_shopsalepay_detail_zhaoling);
		tv_jife = (TextView)findViewById(R.id.tv_shopsalepay_detail_jifen);
		tv_jifedikou = (TextView)findViewById(R.id.tv_shopsalepay_detail_jifendikou);
		re_jife = (RelativeLayout)findViewById(R.id.re_shopsalepay_detail_jifendikou);
		rlyt_yhq = (RelativeLayout)findViewById(R.id.re_shopsalepay_yhq);
		tv_hyq = (TextView)findViewById(R.id.tv_shopsalepay_detail_yhq);
		
		if(qxpublic != null && qxpublic.length() != 0){
			String qx = qxpublic.substring(4, 8);
			try{
				value = Integer.parseInt(qx);
			}catch(Exception e){
				value = 0;
			}
		}
		
		// The points row is shown only when usecent is non-empty, not "0", and value is nonzero;
		// otherwise it keeps its layout visibility.
		if(!TextUtils.isEmpty(usecent)&&!usecent.equals("0") && value != 0){
			re_jife.setVisibility(View.VISIBLE);
			tv_jife.setText(usecent);
			tv_jifedikou.setText(jfcurr);
		}
		tv_totalMoney.setText(totalcurr);
		tv_freeMoney.setText(freecurr);
		tv_realMoney.setText(checkcurr);
		tv_changeMoney.setText(changecurr);
		tv_receiveMoney.setText(zpaycurr);
	}
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_common_back_other://返回
			finish();
			break;
		}
	}
	
	//显示进度条
	private void showProgressBar() {
		// Posted to the UI thread because the caller is doInBackground on a worker thread; the
		// dialog is created once and re-shown if it was hidden.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(ShopsalepayDetailActivity.this);
					dialog.show();
				}else if(!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	
	//操作网络
	class MyTask extends AsyncTask<String, Void, String[]> {
		
		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			String[] result = null;//获取得结果集合
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);

				String action = null;
				if(tag == 1){//来自于店销查询
					action = "getshopsalepay";
				}else{//来自于批发查询
					action = "getwaresalepaye";
				}
				
				// The action name sent depends on tag, so the two reply layouts parsed below must
				// match the action chosen here.
				String status = HttpUtils.doPost(action, jsonObject, 0);
				
				JSONObject json = new JSONObject(status);

				// On a syserror reply the message is shown in a prompt dialog and result stays
				// null, so onPostExecute only dismisses the loading dialog.
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {	
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ShopsalepayDetailActivity.this, accid, accname, syserror);
						}
					});
				}else{
					if(tag == 1){//来自于店销查询
						// The shop-sale reply gives a count and a rows array; result becomes the
						// marker ["1"], whose content is never read, only its non-null value.
						int total = json.getInt("total");
						// A count of 0 leaves result null, so no payment rows are drawn.
						if(total >= 1) {
							JSONArray jsonArray = json.getJSONArray("rows");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								String payname = obj.getString("PAYNAME");
								String curr = obj.getString("CURR");
								curr = ArithUtils.format(curr);
								PayWay payway = new PayWay();

								payway.setPayname(payname);
								payway.setCurr(curr);

								listPayWay.add(payway);
							}
							
							result = new String[1];
							result[0] = "1";
						}
					}else{//来自于批发查询
						// The wholesale reply uses "result" as its count and carries the totals
						// and PAYLIST; the index order of the result array below must match the
						// reads in onPostExecute.
						int total = json.getInt("result");
						if(total >= 1) {
							String TOTALCURR = json.getString("TOTALCURR");//合计金额
							String FREECURR = json.getString("FREECURR");//免单
							String CHECKCURR = json.getString("CHECKCURR");//实收
							String ZPAYCURR = json.getString("ZPAYCURR");//收款合计
							String CHANGECURR = json.getString("CHANGECURR");//找零
							String YHJCURR = json.getString("YHJCURR");//优惠券金额
							
							FREECURR = ArithUtils.format(FREECURR);
							TOTALCURR = ArithUtils.format(TOTALCURR);
							CHECKCURR = ArithUtils.format(CHECKCURR);
							ZPAYCURR = ArithUtils.format(ZPAYCURR);
							CHANGECURR = ArithUtils.format(CHANGECURR);
							YHJCURR = ArithUtils.format(YHJCURR);
							result = new String[6];
							result[0] = TOTALCURR;//合计金额
							result[1] = FREECURR;//免单
							result[2] = CHECKCURR;//实收
							result[3] = ZPAYCURR;//收款合计
							result[4] = CHANGECURR;//找零
							result[5] = YHJCURR;//优惠券金额
							JSONArray jsonArray = json.getJSONArray("PAYLIST");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject obj = jsonArray.getJSONObject(i);
								String payname = obj.getString("PAYNAME");
								String curr = obj.getString("CURR");
								curr = ArithUtils.format(curr);
								PayWay payway = new PayWay();

								payway.setPayname(payname);
								payway.setCurr(curr);

								listPayWay.add(payway);
							}
						}

					}
				}
			} catch (Exception e) {
				// Network failures, malformed JSON and missing keys all land here. If the failure
				// happens while reading PAYLIST, result is already set, so the totals and the rows
				// read so far are still drawn.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			return result;
		}
	
		@Override
		protected void onPostExecute(String[] result) {
			// Setting dialog to null makes the next showProgressBar build a fresh dialog.
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if(result != null) {
				// Only the wholesale path replaces the Intent amounts with server values.
				if(tag != 1){//如果不是店销过来的
					tv_totalMoney.setText(result[0]);
					tv_freeMoney.setText(result[1]);
					tv_realMoney.setText(result[2]);
					tv_receiveMoney.setText(result[3]);
					tv_changeMoney.setText(result[4]);
					String yhqcurr = result[5];
					// The coupon row appears only for a positive amount, so "0.00" keeps it
					// hidden.
					if(!TextUtils.isEmpty(yhqcurr)&&Double.parseDouble(yhqcurr)>0){//显示优惠卷的金额
						rlyt_yhq.setVisibility(View.VISIBLE);
						tv_hyq.setText(result[5]);
					}
				}
				// Each payment method becomes one row: its name on the left, a disabled amount
				// field to its right, and an underline along the bottom.
				for(int i = 0;i < listPayWay.size();i++){
					//动态创建布局
					RelativeLayout re_item = new RelativeLayout(ShopsalepayDetailActivity.this);
					LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
					
					TextView tv = new TextView(ShopsalepayDetailActivity.this);
					tv.setText(listPayWay.get(i).getPayname());
					tv.setHeight((int)(getResources().getDimension(R.dimen.common_height)));
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setTextColor(getResources().getColor(R.color.font_text_right_color));
					// The amount's RIGHT_OF rule refers to this id, and it is resolved among the
					// children of this row's own RelativeLayout.
					tv.setId(i + 1);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
					
					EditText et = new EditText(ShopsalepayDetailActivity.this);
					et.setId(i + 2);
					et.setBackground(null);
					// Disabled, so the amount is for display only even though it is an EditText.
					et.setEnabled(false);
					et.setTextColor(getResources().getColor(R.color.font_text_color));
					et.setGravity(Gravity.RIGHT);
					et.setText(listPayWay.get(i).getCurr());
					et.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					listEt.add(et);
					
					TextView tv2 = new TextView(ShopsalepayDetailActivity.this);
					// The height is in pixels, giving a 2-pixel line in the underline color.
					tv2.setHeight(2);
					tv2.setBackgroundColor(getResources().getColor(R.color.common_underline));

					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

					params2.addRule(RelativeLayout.RIGHT_OF, i + 1);

					re_item.addView(tv, params1);
					re_item.addView(et, params2);
					re_item.addView(tv2, params);
					
					ll_viewgroup.addView(re_item);
				}
			}
		}
	}
}
