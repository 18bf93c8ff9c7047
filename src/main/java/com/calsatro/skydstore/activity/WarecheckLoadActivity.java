/*
 * Collects filter conditions for loading stock items into the note given by the "noteno" extra,
 * then posts them to the "warecheckload" service. The conditions are ware number, ware type,
 * brand, season, year, price range and two check boxes. Ware type and brand arrive by broadcast
 * from their help screens. The ware number comes from the help screen result, or from checking
 * typed text against "getwarecodebyno" when the field loses focus. Both requests run on background
 * threads that open the shared loading dialog through showProgressBar and finish on the UI thread,
 * where every result branch closes the dialog and sets it to null. A successful load returns
 * result code 6 and finishes.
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
 * Serves as the focus listener for the ware number field and the checked listener for
 * cb_zairufushu.
 */
public class WarecheckLoadActivity extends BaseActivity implements
		View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
	// 编辑文本框
	private EditText et_highestprice, et_huohao, et_lowestprice,
			et_productyear;
	// 导航栏按钮
	private ImageButton imgBtn_back, imgBtn_huohao;
	// 底部按钮
	private Button btn_clear, btn_loading;
	// 加载对话框
	private Dialog dialog;
	// 标题
	private TextView tv_title;
	// 账户
	private String accid, accname, epid;
	// 单号
	private String noteno;
	private String houseid;
	// 载入请求的连接超时时间
	private static final int SET_CONNECTION_TIMEOUT = 1140 * 1000;
	// 广播接收者
	private MyBroadcastReceiver receiver;
	// 货号
	private String wareno;
	// 多选框
	private CheckBox cb_zairufushu, cb_clear;
	private RadioGroup rdg;
	/**
	 * Holds 1 while cb_zairufushu is checked and 0 otherwise, and is sent as "change" with every
	 * load.
	 */
	private int change = 0;
	// 保留库存状态
	private int loadbj = 1;
	// 商品货号编号
	private String wareId;
	// 品牌编号
	private String brandId;
	// 商品分类编号
	private String typeId;
	// 季节名称
	private String seasonName;
	// 商品分类、品牌、季节
	private TextView tv_waretype, tv_brand, tv_season;
	private ImageView iv_season, iv_brand, iv_waretype;
	// 选择条件的点击区域
	private RelativeLayout re_season, re_brand, re_waretype;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecheck_load);
		initView();
		setListener();
		// Runs after initView because the receiver writes into tv_waretype and tv_brand, which
		// must already be looked up.
		registerBroadcast();

	}

	private void registerBroadcast() {
		// 注册商品分类和品牌选择的广播
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action_modiWareType");
		filter.addAction("action_modibrandName");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		unregisterReceiver(receiver);
	}

	private void initView() {
		// 获取传递过来的值
		Intent it = getIntent();
		// 单号
		noteno = it.getStringExtra("noteno");
		houseid = it.getStringExtra("houseid"); 
		// An empty houseid is left out of the load request by the isEmpty check there.
		if(houseid==null){
			houseid="";
		}
		// Read from static fields of MainActivity; accid and accname are passed to ShowDialog
		// whenever the server reports a syserror.
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		// 标题
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("载入条件");
		// 导航栏按钮
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		// 商品分类、品牌、季节
		tv_waretype = (TextView) findViewById(R.id.tv_warecheckload_waretype);
		tv_brand = (TextView) findViewById(R.id.tv_warecheckload_brand);
		tv_season = (TextView) findViewById(R.id.tv_warecheckload_season);
		// 编辑文本框
		et_huohao = (EditText) findViewById(R.id.et_warecheckload_huohao);
		et_productyear = (EditText) findViewById(R.id.et_warecheckload_product_year);
		et_lowestprice = (EditText) findViewById(R.id.et_warecheckload_lowest_price);
		et_highestprice = (EditText) findViewById(R.id.et_warecheckload_highest_price);
		// 底部按钮
		btn_loading = (Button) findViewById(R.id.btn_warecheckload_loading);
		btn_clear = (Button) findViewById(R.id.btn_warecheckload_clear);
		// 图片按钮
		imgBtn_huohao = (ImageButton) findViewById(R.id.img_warecheckload_huohao);
		iv_waretype = (ImageView) findViewById(R.id.iv_warecheckload_waretype);
		iv_brand = (ImageView) findViewById(R.id.iv_warecheckload_brand);
		iv_season = (ImageView) findViewById(R.id.iv_warecheckload_season);
		
		re_waretype = (RelativeLayout) findViewById(R.id.re_warecheckload_waretype);
		re_brand = (RelativeLayout) findViewById(R.id.re_warecheckload_brand);
		re_season = (RelativeLayout) findViewById(R.id.re_warecheckload_season);
		cb_zairufushu = (CheckBox) findViewById(R.id.cb_warecheck_zairufushu);
		cb_clear = (CheckBox) findViewById(R.id.cb_warecheck_clear_data);
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_huohao.setOnClickListener(this);
		btn_loading.setOnClickListener(this);
		btn_clear.setOnClickListener(this);
		// Losing focus on this field starts the server check in getWareInfo.
		et_huohao.setOnFocusChangeListener(this);

		re_waretype.setOnClickListener(this);
		re_brand.setOnClickListener(this);
		re_season.setOnClickListener(this);
		// cb_clear gets no listener because onLoading reads its state directly.
		cb_zairufushu.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;
		case R.id.img_warecheckload_huohao:
			// 货号帮助
			String wareno = et_huohao.getText().toString();
			Intent it1 = new Intent(this, WarecodeHelpActivity.class);
			it1.putExtra("wareno", wareno);
			it1.putExtra("isVisible", true);
			// Request code 0 is ignored; onActivityResult switches only on the result code.
			startActivityForResult(it1, 0);
			break;
		case R.id.re_warecheckload_waretype:
			Intent it2 = new Intent(this, WareTypeHelpActivity.class);
			// Started without a result; the chosen ware type or brand comes back through
			// MyBroadcastReceiver.
			startActivity(it2);
			break;
		case R.id.re_warecheckload_brand:
			Intent it3 = new Intent(this, BrandHelpActivity.class);
			startActivity(it3);
			break;
		case R.id.re_warecheckload_season:
			showSeasonDialog();
			break;
		case R.id.btn_warecheckload_loading:
			String msg = "是否载入满足条件的库存商品？";
			// The load only starts after the user confirms this dialog.
			showDialog(msg);
			break;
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
			// 还原参数
			wareId = null;
			brandId = null;
			typeId = null;
			loadbj = 1;
			change = 0;
			break;

		default:
			break;
		}
	}

	public void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onLoading();
					}
				});
		builder.create().show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			change = 1;
		} else {
			change = 0;
		}
	}

	// 季节选择对话框
	private void showSeasonDialog() {
		String[] seasonList = getResources().getStringArray(R.array.array_season);
		final ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice, seasonList);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// -1 preselects nothing, and each tap only records seasonName; it reaches tv_season only
		// when the user presses 确定.
		builder.setSingleChoiceItems(seasonAdapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				seasonName = seasonAdapter.getItem(item).toString();
			}
		});
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// If 确定 is pressed without a tap, this writes whatever seasonName held from an
				// earlier pick.
				tv_season.setText(seasonName);

			}
		});
		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 1 carries a WareCode, whose id is taken directly, so no server check is made
		// here.
		case 1:
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_huohao.setText(warecode.getWareno());
			wareId = warecode.getWareId();
			// 这种情况不需要验证
			String wareno = warecode.getWareno();
			et_huohao.setText(wareno);
			break;
		}
	}

	// 文本框失去焦点事件
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Stored in the field so the background thread in getWareInfo sends this exact text.
			wareno = et_huohao.getText().toString();
			if (!TextUtils.isEmpty(wareno)) {
				getWareInfo();
			}
		}
	}

	// 验证商品货号
	private void getWareInfo() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// 开启进度条
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					// fieldlist asks for the wareid and wareno columns, which are read back under
					// the upper-case keys WAREID and WARENO.
					jsonObject.put("flyang", "20150107");
					jsonObject.put("wareno", wareno);
					jsonObject.put("fieldlist", "a.wareid,"+"a.wareno");

					String response = HttpUtils.doPost("getwarecodebyno", jsonObject, 0);
					// 获取返回的JsonObject
					JSONObject json = new JSONObject(response);
					// 先判断json是否存在异常
					if (json.has("syserror")) {
						// 获取异常信息
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(WarecheckLoadActivity.this, accid, accname, syserror);
								if (dialog != null && dialog.isShowing()) {
									dialog.cancel();
									dialog = null;
								}
							}
						});

					} else {
						// 如果存在
						int total = json.getInt("total");
						// With several matches only the first row is used.
						if (total >= 1) {
							JSONArray jArray = json.getJSONArray("rows");
							JSONObject obj = jArray.getJSONObject(0);
							// wareId is written on the worker thread, while the field text is
							// updated later on the UI thread.
							wareId = obj.getString("WAREID");
							final String wareno = obj.getString("WARENO");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(WarecheckLoadActivity.this, "商品货号验证通过", Toast.LENGTH_SHORT)
											.show();
									et_huohao.setText(wareno);
									if (dialog != null && dialog.isShowing()) {
										dialog.cancel();
										dialog = null;
									}
								}
							});
						} else {
							// With no match, the stale text is removed so it can't be loaded by
							// number without a valid id.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// With no match the field and wareId are both emptied.
									et_huohao.setText("");
									wareId = null;
									Toast.makeText(WarecheckLoadActivity.this, "无此商品货号记录", Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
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

	// 按条件载入库存商品
	private void onLoading() {
		// 输入信息
		final String wareno = et_huohao.getText().toString();
		// An empty field drops any earlier id, so clearing the text by hand also clears the
		// filter.
		if (TextUtils.isEmpty(wareno)) {
			wareId = null;
		}
		// The season is taken from the label, not from seasonName, so only a confirmed choice is
		// sent.
		final String seasonNames = tv_season.getText().toString();
		final String productYear = et_productyear.getText().toString();
		final String lowestPrice = et_lowestprice.getText().toString();
		final String highestPrice = et_highestprice.getText().toString();
		// 判断是否保留库存
		if (cb_clear.isChecked()) {
			// loadbj follows the box on every load.
			loadbj = 0;
		} else {
			loadbj = 1;
		}

		// All inputs are copied into finals on the UI thread before the worker starts, so the
		// request uses what was on screen at confirmation.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 开启进度条
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					jsonObject.put("seasonname", seasonNames);
					jsonObject.put("prodyear", productYear);
					jsonObject.put("minretailsale", lowestPrice);
					jsonObject.put("maxretailsale", highestPrice);
					// loadbj and change are always sent; the id, house and ware number keys are
					// added only when non-empty, and the other text fields are sent even when
					// empty.
					jsonObject.put("loadbj", loadbj);
					jsonObject.put("change", change);
					if(!TextUtils.isEmpty(houseid)){
						jsonObject.put("houseid", houseid);
					}
					if (!TextUtils.isEmpty(wareId)) {
						jsonObject.put("wareid", wareId);
					}
					if (!TextUtils.isEmpty(brandId)) {
						jsonObject.put("brandid", brandId);
					}
					if (!TextUtils.isEmpty(typeId)) {
						jsonObject.put("typeid", typeId);
					}
					if (!TextUtils.isEmpty(wareno)) {
						jsonObject.put("wareno", wareno);
					}

					// Uses the long timeout constant, unlike the ware number check.
					String response = HttpUtils.doPost("warecheckload", jsonObject, SET_CONNECTION_TIMEOUT);
					// 获取返回的JsonObject
					JSONObject json = new JSONObject(response);
					// 判断是否存在异常
					if (json.has("syserror")) {
						// 获取异常信息
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(WarecheckLoadActivity.this, accid, accname, syserror);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
						});

					} else {
						// 获取提示码
						final int result = json.getInt("result");
						// 获取描述信息
						final String msg = json.getString("msg");
						// Only result 1 counts as success; any other code shows the server's msg
						// and keeps the screen open.
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(WarecheckLoadActivity.this, "载入成功", Toast.LENGTH_SHORT).show();
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
										dialog = null;
									}
									// The fields are blanked before finishing, and setResult(6)
									// tells the caller that items were loaded.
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
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(WarecheckLoadActivity.this, msg, Toast.LENGTH_SHORT).show();
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
						}
					});

				}
			}

		}).start();

	}

	// 显示进度条
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The dialog is created lazily and reused; because each result branch sets it to
				// null after closing, the next request builds a fresh one.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(WarecheckLoadActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only these two actions are registered, so any other intent is ignored; the extras
			// are cast straight to WareType or Brand.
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
