/*
 * Collects stock-load conditions and posts them to the "custcheckload" request, then closes with
 * result code 6 once the server reports success. These conditions are ware number, type, brand,
 * season, production year, price range and two checkboxes. A ware number typed by hand is checked
 * against "getwarecodebyno" when its field loses focus. A ware picked on the help screen comes
 * back through onActivityResult, and type and brand come back as broadcasts. Both requests run on
 * new threads and share the dialog field, which showProgressBar opens and each UI-thread callback
 * closes. The wareno and wareId fields form a pair, so wareId is only sent while the field text
 * still equals wareno.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应收核销 和 载入条件 功能界面
 */
public class CustCheckLoadActivity extends BaseActivity implements
		View.OnFocusChangeListener,CompoundButton.OnCheckedChangeListener{
	private ImageButton imgBtn_back, imgBtn_huohao;
	private Button btn_loading, btn_clear;
	private EditText et_huohao, et_productyear;
	private EditText et_lowestprice, et_highestprice;
	private TextView tv_title, tv_waretype, tv_brand, tv_season;
	private RelativeLayout re_waretype, re_brand, re_season;
	private ImageView iv_waretype, iv_brand, iv_season;
	private CheckBox cb_zairufushu,cb_clear;
	private RadioGroup rdg;
	/**
	 * noteno and custid come from the launching intent; accid and accname are used only for server
	 * error prompts.
	 */
	private String noteno, custid, accid, epid, accname, key;
	/**
	 * wareno is the last verified or picked ware number and wareId its id; brandId and typeId are
	 * set by the receiver; seasonName holds the latest tapped season.
	 */
	private String wareno, wareId, brandId, typeId, seasonName;

	/**
	 * 1000 * 60 * 19 = 1,140,000 ms, nineteen minutes, passed to doPost only for the load request;
	 * the ware lookup passes 0.
	 */
	private final static int SET_CONNECTION_TIMEOUT = 1000 * 60 * 19;
	/**
	 * Created lazily by showProgressBar and nulled by every completion callback; only read or
	 * written inside runOnUiThread blocks.
	 */
	private Dialog dialog;
	private MyBroadcastReceiver receiver;
	/**
	 * change is 1 while the negative-load box is checked, else 0; loadbj is recomputed in
	 * onLoading as 0 when the clear-existing box is checked, else 1.
	 */
	private int change=0,loadbj=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecheck_load);
		initView();
		setListener();
		registerBroadcast();
	}

	/**
	 * The receiver is kept in a field because onDestroy must unregister the same instance.
	 */
	private void registerBroadcast() {
		// 自定义广播接收者
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		// 添加 该filter 要监听的广播
		filter.addAction("action_modiWareType");
		filter.addAction("action_modibrandName");
		registerReceiver(receiver, filter);// 注册广播接收者
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Assumes registerBroadcast ran in onCreate; otherwise receiver is null here.
		unregisterReceiver(receiver);// 销毁广播接受者
	}

	/**
	 * Account values are read from MainActivity static fields, so they must already be set before
	 * this screen opens.
	 */
	private void initView() {
		Intent it = getIntent();
		noteno = it.getStringExtra("noteno");
		custid = it.getStringExtra("custid");// 载入条件（客户资料、应收核销）
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epid = MainActivity.epid;

		tv_title = (TextView) this.findViewById(R.id.tv_common_title_other);
		tv_title.setText("载入条件");
		imgBtn_back = (ImageButton) this.findViewById(R.id.img_common_back_other);

		tv_waretype = (TextView) this.findViewById(R.id.tv_warecheckload_waretype);
		tv_brand = (TextView) this.findViewById(R.id.tv_warecheckload_brand);
		tv_season = (TextView) this.findViewById(R.id.tv_warecheckload_season);

		et_huohao = (EditText) this.findViewById(R.id.et_warecheckload_huohao);
		et_productyear = (EditText) this
				.findViewById(R.id.et_warecheckload_product_year);
		et_lowestprice = (EditText) this
				.findViewById(R.id.et_warecheckload_lowest_price);
		et_highestprice = (EditText) this
				.findViewById(R.id.et_warecheckload_highest_price);

		btn_loading = (Button) this.findViewById(R.id.btn_warecheckload_loading);
		btn_clear = (Button) this.findViewById(R.id.btn_warecheckload_clear);

		imgBtn_huohao = (ImageButton) this.findViewById(R.id.img_warecheckload_huohao);

		iv_waretype = (ImageView) this.findViewById(R.id.iv_warecheckload_waretype);
		iv_brand = (ImageView) this.findViewById(R.id.iv_warecheckload_brand);
		iv_season = (ImageView) this.findViewById(R.id.iv_warecheckload_season);

		re_waretype = (RelativeLayout) findViewById(R.id.re_warecheckload_waretype);
		re_brand = (RelativeLayout) findViewById(R.id.re_warecheckload_brand);
		re_season = (RelativeLayout) findViewById(R.id.re_warecheckload_season);

		cb_zairufushu=(CheckBox)this.findViewById(R.id.cb_warecheck_zairufushu);//载入负数
		cb_clear=(CheckBox)this.findViewById(R.id.cb_warecheck_clear_data);//清除原有数据
	}

	/**
	 * cb_clear gets no listener because onLoading reads its state directly.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_huohao.setOnClickListener(this);
		btn_loading.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		et_huohao.setOnFocusChangeListener(this);

		re_waretype.setOnClickListener(this);
		re_brand.setOnClickListener(this);
		re_season.setOnClickListener(this);

		cb_zairufushu.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles clicks from every view that setListener registered with this activity.
		switch (v.getId()) {
		case R.id.img_common_back_other:
			this.finish();
			break;
		// The current text is passed so the help screen can start from it; its choice returns with
		// result code 1.
		case R.id.img_warecheckload_huohao:
			String wareno = et_huohao.getText().toString();
			Intent it1 = new Intent(this, WarecodeHelpActivity.class);
			it1.putExtra("wareno", wareno);
			it1.putExtra("isVisible", true);// 是否显示 查询框
			startActivityForResult(it1, 0);
			break;
		// Type and brand screens are started without a result; their choice arrives as a broadcast
		// handled by MyBroadcastReceiver.
		case R.id.re_warecheckload_waretype:
			Intent it2 = new Intent(this, WareTypeHelpActivity.class);
			startActivity(it2);
			break;
		case R.id.re_warecheckload_brand:
			Intent it3 = new Intent(this, BrandHelpActivity.class);
			startActivity(it3);
			break;
		case R.id.re_warecheckload_season:
			showSeasonDialog();
			break;
		// Loading only starts from the confirm button of this dialog.
		case R.id.btn_warecheckload_loading:
			String msg="是否载入满足条件的库存商品？";
			showDialog(msg);
			break;
		// Resets every condition and both flags to their starting values; seasonName and wareno
		// keep their previous values.
		case R.id.btn_warecheckload_clear:
			et_huohao.setText("");
			et_highestprice.setText("");
			et_lowestprice.setText("");
			et_productyear.setText("");
			tv_waretype.setText("");
			tv_brand.setText("");
			tv_season.setText("");
			cb_clear.setChecked(false);
			cb_zairufushu.setChecked(false);
			wareId=null;
			brandId=null;
			typeId=null;
			loadbj=1;
			change=0;
			break;
		}

	}

	/**
	 * Not cancelable, so the user must pick a button; cancel only closes the dialog.
	 */
	public void showDialog(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setNegativeButton("取消", null)
		.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onLoading();//确定，进行载入操作
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Only cb_zairufushu registers this listener, so change mirrors that box.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			change=1;//载入负数
		}else{
			change=0;
		}
	}

	/**
	 * seasonName changes on each tap, but tv_season only shows it after confirm. With no tap
	 * (preselection -1), confirm writes whatever seasonName already held.
	 */
	private void showSeasonDialog() {
		String[] seasonList = this.getResources().getStringArray(
				R.array.array_season);
		final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(
				this, android.R.layout.select_dialog_singlechoice, seasonList);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(seasonAdapter, -1,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						seasonName = seasonAdapter.getItem(item).toString();
					}
				});
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				tv_season.setText(seasonName);
			}
		});

		builder.setNegativeButton("取消", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// 返回结果时 走这里
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode; only code 1 is handled, and data is expected to
		// be non-null then.
		switch (resultCode) {
		case 1:// 返回 商品信息
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_huohao.setText(warecode.getWareno());
			wareId = warecode.getWareId();
			// Setting wareno together with wareId lets the equality check in onLoading keep this
			// id.
			wareno = warecode.getWareno();
			et_huohao.setText(wareno);
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus with text starts a lookup; empty text drops any earlier id.
		if(!hasFocus){//为false 表示丢失焦点，需要验证货号
			wareno = et_huohao.getText().toString();
			// Empty text skips the lookup and clears wareId.
			if (!TextUtils.isEmpty(wareno)) {
				getWareInfo();//查找商品
			} else {
				wareId = null;
			}
		}
	}
    /**
     * 获取商品信息，主要是获取商品id和商品货号
     */
	private void getWareInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("wareno", wareno);
					// Asks the server for only the two columns used below.
					jsonObject.put("fieldlist", "a.wareid,a.wareno");
					String response = HttpUtils.doPost("getwarecodebyno",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A syserror key is shown as a prompt and no rows are read.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										CustCheckLoadActivity.this, accid, accname,
										syserror);
								if (dialog != null && dialog.isShowing()) {
									dialog.cancel();
									dialog = null;
								}
							}
						});
					} else {
						int total = json.getInt("total");
						// With one or more matches only the first row is used. Its keys are upper
						// case, unlike the request field list.
						if (total >= 1) {
							JSONArray jsonarray = json.getJSONArray("rows");
							JSONObject obj = jsonarray.getJSONObject(0);
							// wareId is written on the worker thread, while wareno is written
							// later on the UI thread.
							wareId = obj.getString("WAREID");
							final String wareno = obj.getString("WARENO");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CustCheckLoadActivity.this,"商品货号验证通过",Toast.LENGTH_SHORT).show();
									CustCheckLoadActivity.this.wareno = wareno;
									et_huohao.setText(wareno);
									if (dialog != null && dialog.isShowing()) {
										dialog.cancel();
										dialog = null;
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// No match clears both the text and the id, so a stale id
									// cannot be sent.
									et_huohao.setText("");//商品信息不正确，则清空货号
									wareId = null;
									Toast.makeText(CustCheckLoadActivity.this,"无此商品货号记录",Toast.LENGTH_SHORT).show();
									if (dialog != null && dialog.isShowing()) {
										dialog.cancel();
										dialog = null;
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
								dialog = null;
							}
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 进行载入库存商品信息操作
	 */
	private void onLoading() {
		// View values are read here on the UI thread so the worker thread never touches views.
		final String wareno=et_huohao.getText().toString();
		final String seasonNames=tv_season.getText().toString();
		final String productYear=et_productyear.getText().toString();
		final String lowestPrice=et_lowestprice.getText().toString();
		final String highestPrice=et_highestprice.getText().toString();
		// Example: "A100" was verified with id "55" and then edited to "A101" without losing
		// focus, so the texts differ, checkedWareId is null and only wareno "A101" is sent.
		final String checkedWareId = wareno.equals(this.wareno) ? wareId : null;
		if(cb_clear.isChecked()){
			loadbj=0;
		}else{
			loadbj=1;
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					// Season, year and prices are always sent, as empty strings when blank.
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("seasonname", seasonNames);
					jsonObject.put("prodyear", productYear);
					jsonObject.put("minsale", lowestPrice);
					jsonObject.put("maxsale", highestPrice);
					jsonObject.put("loadbj", loadbj);
					jsonObject.put("change", change);
					// Ids and ware number are added only when non-empty, so the server never
					// receives empty ids.
					if(!TextUtils.isEmpty(custid)){
						jsonObject.put("custid", custid);
					}
					if(!TextUtils.isEmpty(checkedWareId)){
						jsonObject.put("wareid", checkedWareId);
					}
					if(!TextUtils.isEmpty(brandId)){
						jsonObject.put("brandid", brandId);
					}
					if(!TextUtils.isEmpty(typeId)){
						jsonObject.put("typeid", typeId);
					}
					if(!TextUtils.isEmpty(wareno)){
						jsonObject.put("wareno", wareno);
					}
					String response = HttpUtils.doPost("custcheckload",
							jsonObject, SET_CONNECTION_TIMEOUT);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										CustCheckLoadActivity.this, accid, accname,
										syserror);
								if(dialog != null && dialog.isShowing()){
									dialog.dismiss();
									dialog=null;
								}
							}
						});
					}else {
						// result 1 means success; any other value shows the server's msg and keeps
						// the screen open.
						final int result = json.getInt("result");// 执行结果，1 为成功
						final String msg = json.getString("msg");// 提示信息
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CustCheckLoadActivity.this,"载入成功",Toast.LENGTH_SHORT).show();
									if(dialog != null && dialog.isShowing()){
										dialog.dismiss();
										dialog=null;
									}
									// After clearing the fields, result code 6 tells the caller
									// that loading succeeded.
									et_huohao.setText("");
									tv_waretype.setText("");
									tv_brand.setText("");
									tv_season.setText("");
									et_productyear.setText("");
									et_highestprice.setText("");
									et_lowestprice.setText("");
									et_huohao.setFocusable(true);
									et_huohao.setFocusableInTouchMode(true);
									et_huohao.requestFocus();
									setResult(6);
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(CustCheckLoadActivity.this,msg,Toast.LENGTH_SHORT).show();
									if(dialog != null && dialog.isShowing()){
										dialog.dismiss();
										dialog=null;
									}
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
							if(dialog != null && dialog.isShowing()){
								dialog.dismiss();
								dialog=null;
							}
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 更新UI，显示"正在加载"动画
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CustCheckLoadActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing())
						dialog.show();
				}
			}
		});
	}

	// 自定义广播接收者，使用内部类实现
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_modiWareType")) {
				WareType wareType = (WareType) intent.getSerializableExtra("wareType");
				typeId = wareType.getTypeId();
				tv_waretype.setText(wareType.getFullname());
			} else if (action.equals("action_modibrandName")) {
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandId = brand.getBrandId();
				tv_brand.setText(brand.getBrandName());
			}
		}
	}
}
