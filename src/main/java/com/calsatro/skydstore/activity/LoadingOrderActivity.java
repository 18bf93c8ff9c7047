/*
 * Collects filter conditions for loading an order and hands them back to the caller: a ware number
 * picked on a help screen, a type and brand delivered by broadcast, a season chosen from a
 * server-loaded list, and a typed production year. onCreate binds the views, wires the clicks and
 * registers mRefreshReceiver, then starts DefaultInfoTask, which fills seasonList in the
 * background while a loading dialog shows. The click handler, onActivityResult, the receiver and
 * the season dialog share wareId, typeId, brandId and seasonIndex. The confirm button packs
 * everything into a Bundle under "condition" and finishes with result code 13; onDestroy
 * unregisters the receiver.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 载入订单界面
 */
public class LoadingOrderActivity extends BaseActivity {

	private TextView tv_title;
	private ImageButton ibtn_back, ibtn_wareno;
	private EditText et_wareno, et_product_year;
	private RelativeLayout rlyt_type, rlyt_brand, rlyt_season;
	private TextView tv_type, tv_brand, tv_season;
	private Button btn_sure, btn_cancel;

	/**
	 * Ids start as null, are filled by onActivityResult (ware) or the receiver (type, brand), and
	 * become empty strings after the reset button; they go back to the caller unchanged.
	 */
	private String wareId, brandId, typeId, seasonname;

	/**
	 * Reused for each help screen launched from onClick.
	 */
	private Intent it;
	/**
	 * Loading dialog, created lazily by showProgressBar and dismissed in
	 * DefaultInfoTask.onPostExecute.
	 */
	private Dialog dialog;
	/**
	 * Pending choice inside the open season dialog; it is copied to seasonIndex only when the
	 * positive button is pressed, so the negative button keeps the earlier choice.
	 */
	private int tempPosition;
	/**
	 * Confirmed position in seasonList and the checked item when the dialog opens; as an int field
	 * it starts at 0 and becomes -1 after a successful season load or a reset.
	 */
	private int seasonIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading_order);

		// Views must be looked up before setListener attaches this activity as their click
		// handler.
		initView();

		setListener();

		// 注册所需的广播
		registerReceiver();

		// The season load runs off the UI thread, so the season dialog shows whatever seasonList
		// holds when it is opened.
		new DefaultInfoTask().execute();
	}

	/**
	 * The title text comes from the launching intent's "title" extra.
	 */
	private void initView() {
		// 接收传递过来的标题内容
		Intent it = getIntent();

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText(it.getStringExtra("title"));

		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);

		ibtn_wareno = (ImageButton) findViewById(R.id.ibtn_loading_wareno);
		et_wareno = (EditText) findViewById(R.id.et_loading_wareno);
		et_product_year = (EditText) findViewById(R.id.et_loading_productyear);

		rlyt_type = (RelativeLayout) findViewById(R.id.rlyt_loading_type);
		rlyt_brand = (RelativeLayout) findViewById(R.id.rlyt_loading_brand);
		rlyt_season = (RelativeLayout) findViewById(R.id.rlyt_loading_season);

		tv_type = (TextView) findViewById(R.id.tv_loading_type);
		tv_brand = (TextView) findViewById(R.id.tv_loading_brand);
		tv_season = (TextView) findViewById(R.id.tv_loading_season);

		btn_sure = (Button) findViewById(R.id.btn_loading_sure);
		btn_cancel = (Button) findViewById(R.id.btn_loading_cancel);
	}

	/**
	 * 注册所需广播
	 */
	private void registerReceiver() {
		// Actions for mRefreshReceiver; in onReceive only the type and brand actions change any
		// state.
		IntentFilter filter = new IntentFilter();
		// 注册修改货品分类后的广播
		filter.addAction("action_modiWareType");
		registerReceiver(mRefreshReceiver, filter);

		// 注册修改品牌后的广播
		filter.addAction("action_modibrandName");
		registerReceiver(mRefreshReceiver, filter);

		// 注册修改色系后的广播
		filter.addAction("action_modiColorHelp");
		registerReceiver(mRefreshReceiver, filter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in onCreate so the receiver does not outlive the
		// activity.
		unregisterReceiver(mRefreshReceiver);
	}

	private void setListener() {
		ibtn_back.setOnClickListener(this);
		ibtn_wareno.setOnClickListener(this);
		rlyt_type.setOnClickListener(this);
		rlyt_brand.setOnClickListener(this);
		rlyt_season.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		// Help screens start with request code 0; the ware number returns through
		// onActivityResult, while type and brand changes are handled by mRefreshReceiver.
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.ibtn_loading_wareno:
			// 编号帮助
			String wareno2 = et_wareno.getText().toString();
			it = new Intent(this, WarecodeHelpActivity.class);
			it.putExtra("wareno", wareno2);
			it.putExtra("isVisible", true);
			startActivityForResult(it, 0);
			break;
		case R.id.rlyt_loading_type:
			// 货品分类帮助
			it = new Intent(this, WareTypeHelpActivity.class);
			it.putExtra("FLAG", 1);
			startActivityForResult(it, 0);
			break;
		case R.id.rlyt_loading_brand:
			// 品牌列表帮助
			it = new Intent(this, BrandHelpActivity.class);
			startActivityForResult(it, 0);
			break;
		case R.id.rlyt_loading_season:
			// 季节下拉框
			showSeasonDialog();
			break;
		case R.id.btn_loading_sure:
			// Season text and year are read only at confirm time; the ids may still be null if
			// nothing was chosen, or empty after a reset.
			seasonname = tv_season.getText().toString();
			String product = et_product_year.getText().toString();
			
			//将数据回传给上一个页面
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("wareid", wareId);
			bundle.putString("typeid", typeId);
			bundle.putString("brandid", brandId);
			bundle.putString("season", seasonname);
			bundle.putString("product", product);
			intent.putExtra("condition", bundle);
			
			// The caller receives result code 13 with the conditions under the "condition" extra.
			setResult(13, intent);
			finish();
			
			break;
		case R.id.btn_loading_cancel:
			//置空
			et_wareno.setText(null);
			et_product_year.setText(null);
			tv_brand.setText(null);
			tv_season.setText(null);
			tv_type.setText(null);
			wareId = "";
			brandId = "";
			typeId = "";
			seasonIndex = -1;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode: 1 carries a WareCode under "warecode", while 0
		// and any other code leave the form unchanged.
		switch (resultCode) {
		case 0:
			break;
		case 1:
			WareCode warecode = (WareCode) data
					.getSerializableExtra("warecode");
			et_wareno.setText(warecode.getWareno());
			wareId = warecode.getWareId();
			warecode.getWarename();
			
			break;
		}
	}

	// 季节集合
	private ArrayList<String> seasonList = new ArrayList<>();

	/**
	 * 显示季节列表
	 */
	public void showSeasonDialog() {
		// The pending choice starts at the confirmed one, so pressing confirm without tapping
		// keeps the current season.
		tempPosition = seasonIndex;
		ArrayAdapter<String> seasonAdapter = new ArrayAdapter<String>(this,
				android.R.layout.select_dialog_singlechoice, seasonList);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(seasonAdapter, seasonIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						tempPosition = position;
					}
				});
		// Not cancelable, so the dialog closes only through its two buttons; the negative button
		// drops tempPosition.
		builder.setCancelable(false).setNegativeButton("取消", null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// 季节列表可能为空
								if (tempPosition >= 0 && tempPosition < seasonList.size()) {
									tv_season.setText(seasonList.get(tempPosition));
									seasonIndex = tempPosition;
								}
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 请求默认需要的信息
	 *
	 */
	private class DefaultInfoTask extends AsyncTask<String, Void, String> {

		/**
		 * On a worker thread: builds the signed getwareinfo request, parses the JSON reply and
		 * appends each seasonname in seasonlist to seasonList. It returns "ok" only when the reply
		 * has no syserror and msg is above 0; otherwise it returns null, after showing syserror in
		 * a dialog or showing a network toast on any exception.
		 */
		@Override
		protected String doInBackground(String... params) {

			String singature = SingatureUtil.getSingature("");

			// showProgressBar posts its work through runOnUiThread, so it can be called from this
			// worker thread.
			showProgressBar();

			String urlString = Constants.HOST + "action=getwareinfo&fs=1" + singature;
			

			URI uri = URI.create(urlString);

			try {
				String result = HttpUtils.get(uri);

				JSONObject json = new JSONObject(result);

				// The whole reply text is searched for syserror; a reply without it and with msg
				// of 0 or less returns null and shows no message.
				if (!json.toString().contains("syserror")) {
					int msg = json.getInt("msg");
					if (msg > 0) {
						JSONArray seasonArray = json.getJSONArray("seasonlist");
						for (int i = 0; i < seasonArray.length(); i++) {
							JSONObject jsonObject = seasonArray.getJSONObject(i);
							String seasonName = jsonObject.getString("seasonname");
							seasonList.add(seasonName);
						}
						return "ok";
					}
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									LoadingOrderActivity.this, "",
									"", syserror);

						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog closes on success and failure alike; seasonIndex is reset to -1 only when
			// the list loaded.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			
			if (result != null) {
				seasonIndex = -1;
			}
		}
	}

	/**
	 * 接收广播
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only the type and brand actions are matched; any other action received is ignored.
			if (action.equals("action_modiWareType")) {

				// 将修改过后的货品分类信息显示出来
				WareType wareType = (WareType) intent
						.getSerializableExtra("wareType");
				// The id is kept for the result Bundle, and the full name is shown.
				typeId = wareType.getTypeId();
				tv_type.setText(wareType.getFullname().toString());

			} else if (action.equals("action_modibrandName")) {

				// 将修改过后的品牌信息显示出来
				Brand brand = (Brand) intent.getSerializableExtra("brand");
				brandId = brand.getBrandId();
				tv_brand.setText(brand.getBrandName().toString());

			}

		}
	};

	/**
	 * 设置进度条可见
	 */
	public void showProgressBar() {

		// One dialog is reused: it is shown again if hidden, or created through LoadingDialog on
		// first use.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(LoadingOrderActivity.this);
					dialog.show();
				}
			}
		});
	}

}
