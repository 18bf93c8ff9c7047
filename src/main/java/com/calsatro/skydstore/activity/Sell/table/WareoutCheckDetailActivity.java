/*
 * Shows a paged list of wholesale goods reconciliation rows and lets the user share or print them.
 * MyTask posts the current page and grouping mode to the listwareoutcheck service and parses the
 * rows into Jxchz objects. Its onPostExecute appends them to listMybuy, refreshes the adapter and
 * updates the shown and total counters. Scrolling to the footer while idle loads the next page
 * until showNumber reaches total. The options popup either starts the Bluetooth printing flow with
 * all rows, first loading any missing pages, or opens printer settings whose result sets quote.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.UMShareAPI;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MinScanBluetoothActivity;
import com.calsatro.skydstore.activity.ScanBluetoothActivity;
import com.calsatro.skydstore.activity.SettingPrinterActivity;
import com.calsatro.skydstore.adapter.WorkoutDetailAdapter2;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShareUtils;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the click, item-click and scroll listener for its views, since
 * setListener passes this to each of them.
 */
public class WareoutCheckDetailActivity extends BaseActivity{
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private ListView lv_mybuy;
	private ImageButton ibtn_back;
	private ImageButton ibtn_options;
	private ImageButton img_share;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * One-based page number sent with each request. doInBackground advances it only after a reply
	 * whose total is at least 1, so a failed or empty request asks for the same page again.
	 */
	private int page=1;
	private Dialog dialog;
	/**
	 * Set when a scroll-triggered load starts and cleared in onPostExecute on both branches, so
	 * repeated idle events at the bottom start at most one load.
	 */
	private boolean isLoading;
	/**
	 * Written by onScroll and read by onScrollStateChanged. totalItemCount includes the footer
	 * view, so the two are equal only once the footer row is visible.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	private WorkoutDetailAdapter2 adapter;
	/**
	 * Scratch row built for each JSON object in doInBackground and then added to that page's list.
	 */
	private Jxchz mybuy;
	/**
	 * Number of rows held in listMybuy. It is compared with total to decide whether more pages
	 * remain and whether printing may start.
	 */
	private int showNumber;
	/**
	 * Row count reported by the server, written on the worker thread by every successful reply.
	 */
	private int total;
	private ArrayList<Jxchz> list=new ArrayList<Jxchz>();
	/**
	 * Marks a print request that is waiting for the remaining pages. While it is set,
	 * onPostExecute opens the printer screen once showNumber reaches total.
	 */
	private boolean isPrinting=false;
	/**
	 * Sent to the printer screen as the quote extra. It starts at 1 and is replaced on every
	 * activity result.
	 */
	private int quote=1;
	/**
	 * Accumulates every row loaded so far. It is the list the adapter shows and the LIST extra
	 * sent when printing.
	 */
	ArrayList<Jxchz> listMybuy=new ArrayList<Jxchz>();
	private PopupWindow mPopWindow;
	private RelativeLayout ly_printer;
	private RelativeLayout re_set;
	/**
	 * Grouping mode from the launching intent, default 0. It is sent with every request and
	 * chooses which row fields doInBackground reads.
	 */
	private int hzfs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareout_check_detail);

		initView();

		setListener();
		new MyTask().execute();
	}

	private void initView() {
		hzfs=getIntent().getIntExtra("hzfs",0);
		((TextView)findViewById(R.id.tv_common_title_option)).setText("批发商品对账");
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		lv_mybuy = (ListView) findViewById(R.id.lv_mybuy);
		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		ibtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		inflater = LayoutInflater.from(getApplicationContext());
		// The footer's loading layout starts hidden and is shown only while a scroll-triggered
		// load runs. As a footer it also counts in totalItemCount.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_mybuy.addFooterView(footer);
		img_share = (ImageButton) findViewById(R.id.img_share);
		img_share.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		img_share.setOnClickListener(this);
		lv_mybuy.setOnItemClickListener(this);
		lv_mybuy.setOnScrollListener(this);
		ibtn_options.setOnClickListener(this);
		ibtn_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ibtn_back.getId()) {

			finish();
			onBackPressed();

			/**
			 * 下拉菜单
			 */
		} else if (v.getId() == ibtn_options.getId()) {
			// The first tap builds the popup and keeps it. On later taps getPopuWindow only
			// dismisses it, and the same instance is shown again here.
			getPopuWindow();
			mPopWindow.showAsDropDown(v, 0, 0);

			/**
			 * 分享菜单
			 */
		}else if(v.getId()==img_share.getId()){
			// Passes the same code that the printer settings screen receives as its PROGID extra.
			ShareUtils.sharerecords("1307");
			share();
		}
	}

	/**
	 * Sends the starttime and endtime extras from the launching intent, with hzfs, to the share
	 * service. On result 1 the returned msg goes to the share sheet together with the account name
	 * and the title. On result 0 msg is shown as a toast through onFailed, and any other result
	 * does nothing.
	 */
	private void share(){
		Intent intent=getIntent();
		String starttime=intent.getStringExtra("starttime");
		String endtime=intent.getStringExtra("endtime");
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("flyang","20150107");
			jsonObject.put("mindate",starttime);
			jsonObject.put("maxdate",endtime);
			jsonObject.put("hzfs",hzfs);
		}catch (Exception e){
			Log.e("info",e.toString());
		}
		HttpUtilRetrofit.post(new HttpResult() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json=new JSONObject(result);
					int resultInt=json.getInt("result");
					String msg=json.getString("msg");
					if(resultInt==0){
						onFailed(msg);
					}
					if(resultInt==1){
						String[] content={MainActivity.accname,"批发商品对账",msg};
						ShareUtils.showShare(WareoutCheckDetailActivity.this,null,true,content);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailed(String errorMsg) {
				ToastUtils.show(errorMsg);
			}
		},jsonObject,"sharetotalwareoutcheck");
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when the list is at rest with the footer visible. For example, 20 rows plus
		// the footer give totalItemCount 21, which is reached when firstVisibleItem 13 plus 8
		// visible items equals 21.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	private void onLoad() {
		// Once every reported row is held, the footer is hidden again and a toast reports that all
		// data is loaded, so no further request is made.
		if(showNumber==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(WareoutCheckDetailActivity.this,"已加载完全部数据",Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}

	}

	/**
	 * Writes the loaded and reported counts into the header counters. onPostExecute calls it after
	 * each completed request.
	 */
	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + total);
	}

	/* Show progressbar */
	private void showProgressBar() {
		// doInBackground calls this from a worker thread, so the dialog work is posted to the UI
		// thread. The dialog is created once and reused, and show is skipped while it is already
		// visible.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(WareoutCheckDetailActivity.this);
					dialog.show();
				} else {
					boolean isShowing = dialog.isShowing();
					if (!isShowing) {
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * 已有PopuWindow则关闭，否则创建
	 */
	private void getPopuWindow() {
		if (mPopWindow != null) {
			mPopWindow.dismiss();
			return;
		} else {
			initPopWindow();
		}
	}

	/**
	 * 创建PopuWindow（打印、打印设置）
	 */
	private void initPopWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popup_window_lk, null);
		ly_printer = (RelativeLayout)view.findViewById(R.id.re_dayin_lk);
		re_set = (RelativeLayout)view.findViewById(R.id.re_set);
		ly_printer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
				// Printing needs every row, so it goes straight to the Bluetooth screen only when
				// all pages are already loaded.
				if (showNumber == total) {

					// Below API 18 MinScanBluetoothActivity is started, otherwise
					// ScanBluetoothActivity. Both receive the same extras.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
						Intent intent = new Intent();
						intent.setClass(WareoutCheckDetailActivity.this, MinScanBluetoothActivity.class);
						intent.putExtra("TAG", 2010);
						intent.putExtra("HZFS",hzfs);
						intent.putExtra("LIST", listMybuy);
						intent.putExtra("quote",quote);
						WareoutCheckDetailActivity.this.startActivity(intent);
						isPrinting = false;
					} else {
						Intent intent = new Intent();
						intent.setClass(WareoutCheckDetailActivity.this, ScanBluetoothActivity.class);
						intent.putExtra("TAG", 2010);
						intent.putExtra("HZFS",hzfs);
						intent.putExtra("LIST", listMybuy);
						intent.putExtra("quote",quote);
						WareoutCheckDetailActivity.this.startActivity(intent);
					}
				} else {
					// 先加载剩余数据，加载完成后再打印
					int i = showNumber;
					// Starts one task for every 10 rows still missing. For example, showNumber 20
					// and total 45 start tasks at i 20, 30 and 40, so three tasks. Each task
					// requests the page value current when it runs, and onPostExecute prints when
					// the held count reaches total.
					isPrinting = true;
					while (i < total) {
						new MyTask().execute();
						i += 10;
					}
				}
			}
		});

		re_set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WareoutCheckDetailActivity.this, SettingPrinterActivity.class);
				intent.putExtra("PROGID", "1307");
				// Uses request code 0. onActivityResult reads the quote extra from the returned
				// intent.
				startActivityForResult(intent,0);
			}
		});

		// Focusable, outside-touchable and given a transparent background, so a touch outside the
		// popup or the back key dismisses it.
		mPopWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setFocusable(true);
		mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 去掉边框
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards every result to the share SDK so its share callbacks complete.
		UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);

		try {
			// A null data intent, as when a screen returns no result, throws here and quote falls
			// back to 1. A result without the extra also gives 1.
			quote=data.getIntExtra("quote",1);
		}catch (Exception e){
			quote=1;
		}

	}



	/**
	 * Each run fetches the next page into a new list, and onPostExecute appends it to listMybuy.
	 * onPostExecute therefore always sees every row loaded so far, so showNumber is the running
	 * count, not the page size.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Jxchz>>{

		@Override
		protected void onPostExecute(ArrayList<Jxchz> result) {
			super.onPostExecute(result);
			// The loading dialog is dismissed on every completion, whether the request succeeded
			// or failed.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result comes from a syserror reply, a total below 1, or any exception. When
			// no rows are held, the list is then bound to the current list field and both
			// counters read 0.
			if (null == result) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (listMybuy.isEmpty()) {
					adapter = new WorkoutDetailAdapter2(WareoutCheckDetailActivity.this,list,hzfs);
					lv_mybuy.setAdapter(adapter);
					showNumber = 0;
					total = 0;
					showNumber();
				}
			} else {
				listMybuy.addAll(result);
				result = listMybuy;
				list = result;
				// showNumber becomes the count now held. For example, 10 rows held plus a new page
				// of 10 gives 20, which is compared with the total from this same reply.
				showNumber = result.size();
				// This equality is the only point where a pending print starts, so a print
				// requested while rows are missing waits for the final page.
				if (showNumber == total) {
					// 判断是否要打印
					if (isPrinting) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
							Intent intent = new Intent();
							intent.setClass(WareoutCheckDetailActivity.this, MinScanBluetoothActivity.class);
							intent.putExtra("TAG", 2010);
							intent.putExtra("HZFS",hzfs);
							intent.putExtra("LIST", listMybuy);
							intent.putExtra("quote",quote);
							WareoutCheckDetailActivity.this.startActivity(intent);
							isPrinting = false;
						} else {
							Intent intent = new Intent();
							intent.setClass(WareoutCheckDetailActivity.this, ScanBluetoothActivity.class);
							intent.putExtra("TAG", 2010);
							intent.putExtra("HZFS",hzfs);
							intent.putExtra("LIST", listMybuy);
							intent.putExtra("quote",quote);
							WareoutCheckDetailActivity.this.startActivity(intent);
						}
					}
				}
				// The first successful load creates and binds the adapter. Later loads hand it the
				// grown list and hide the footer shown by the scroll trigger.
				if (adapter == null) {
					adapter = new WorkoutDetailAdapter2(WareoutCheckDetailActivity.this,result,hzfs);
					lv_mybuy.setAdapter(adapter);
				} else {
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showNumber();
				isLoading = false;
			}
		}

		@Override
		protected ArrayList<Jxchz> doInBackground(String... params) {
			// Shows the dialog before the request, and onPostExecute dismisses it.
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang","20150107");
				jsonObject.put("page",page);
				jsonObject.put("rows",Constants.ROWS);
				jsonObject.put("hzfs",hzfs);
				// Blocking POST on this worker thread. A network failure or a reply that is not
				// JSON ends in the catch below and yields null.
				String jsonStr = HttpUtils.doPost("listwareoutcheck", jsonObject, 0);
				JSONObject json = new JSONObject(jsonStr);
				// A syserror reply shows the server's message in a prompt dialog and falls through
				// to return null without changing total or page.
				if(json.has("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareoutCheckDetailActivity.this, "", "",syserror);
						}
					});
				}else{
					total = json.getInt("total");
					// Only a positive total advances page and returns rows. A total of 0 returns
					// null, which onPostExecute treats as an empty list.
					if (total>=1) {
						page += 1;
						ArrayList<Jxchz> rows = new ArrayList<Jxchz>();
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String sort1 ;
							String sort2;
							String sort3;
							String sort4;
							String sort5;
							String retail;
							String chushi;
							String diaoru;
							String panying;
							String lingshou;
							String jingxiao;
							String qimo="";
							String caigouth="";
							// Modes 0, 1 and 2 read the same eleven fields: PRICE into sort1,
							// WARENAME into sort2, AMOUNT into sort3, CURR into sort4 and DATESTR
							// into sort5. FIRCURR goes into retail, SUMCURR into chushi, PAYCURR
							// into diaoru, CUTCURR into panying, BALCURR into lingshou and WARENO
							// into jingxiao. Mode 1 also reads COLORNAME into qimo, and mode 2
							// reads COLORNAME into qimo and SIZENAME into caigouth.
							switch (hzfs){
								case 0:
									sort2 = obj.getString("WARENAME");
									sort3 = obj.getString("AMOUNT");
									sort1 = obj.getString("PRICE");
									sort4 = obj.getString("CURR");
									sort5 = obj.getString("DATESTR");
									retail = obj.getString("FIRCURR");
									chushi = obj.getString("SUMCURR");
									diaoru = obj.getString("PAYCURR");
									panying = obj.getString("CUTCURR");
									lingshou = obj.getString("BALCURR");
									jingxiao = obj.getString("WARENO");
									mybuy = new Jxchz();
									mybuy.setSort1(sort1);
									mybuy.setSort2(sort2);
									mybuy.setSort3(sort3);
									mybuy.setSort4(sort4);
									mybuy.setSort5(sort5);
									mybuy.setRetail(retail);
									mybuy.setChushi(chushi);
									mybuy.setDiaoru(diaoru);
									mybuy.setPanying(panying);
									mybuy.setLingshou(lingshou);
									mybuy.setJingxiao(jingxiao);
									break;
								case 1:
									sort2 = obj.getString("WARENAME");
									qimo=obj.getString("COLORNAME");
									sort3 = obj.getString("AMOUNT");
									sort1 = obj.getString("PRICE");
									sort4 = obj.getString("CURR");
									sort5 = obj.getString("DATESTR");
									retail = obj.getString("FIRCURR");
									chushi = obj.getString("SUMCURR");
									diaoru = obj.getString("PAYCURR");
									panying = obj.getString("CUTCURR");
									lingshou = obj.getString("BALCURR");
									jingxiao = obj.getString("WARENO");
									mybuy = new Jxchz();
									mybuy.setQimo(qimo);
									mybuy.setSort1(sort1);
									mybuy.setSort2(sort2);
									mybuy.setSort3(sort3);
									mybuy.setSort4(sort4);
									mybuy.setSort5(sort5);
									mybuy.setRetail(retail);
									mybuy.setChushi(chushi);
									mybuy.setDiaoru(diaoru);
									mybuy.setPanying(panying);
									mybuy.setLingshou(lingshou);
									mybuy.setJingxiao(jingxiao);
									break;
								case 2:
									sort2 = obj.getString("WARENAME");
									qimo=obj.getString("COLORNAME");
									caigouth=obj.getString("SIZENAME");
									sort3 = obj.getString("AMOUNT");
									sort1 = obj.getString("PRICE");
									sort4 = obj.getString("CURR");
									sort5 = obj.getString("DATESTR");
									retail = obj.getString("FIRCURR");
									chushi = obj.getString("SUMCURR");
									diaoru = obj.getString("PAYCURR");
									panying = obj.getString("CUTCURR");
									lingshou = obj.getString("BALCURR");
									jingxiao = obj.getString("WARENO");
									mybuy = new Jxchz();
									mybuy.setQimo(qimo);
									mybuy.setCaigouth(caigouth);
									mybuy.setSort1(sort1);
									mybuy.setSort2(sort2);
									mybuy.setSort3(sort3);
									mybuy.setSort4(sort4);
									mybuy.setSort5(sort5);
									mybuy.setRetail(retail);
									mybuy.setChushi(chushi);
									mybuy.setDiaoru(diaoru);
									mybuy.setPanying(panying);
									mybuy.setLingshou(lingshou);
									mybuy.setJingxiao(jingxiao);
									break;
								default:
									break;
							}

							// A key missing from any row makes getString throw before this point,
							// which drops the whole page into the catch below.
							rows.add(mybuy);
						}
						return rows;
					}
				}
			} catch (Exception e) {
				// Any exception, including a missing JSON key, shows a network toast on the UI
				// thread and returns null, so none of the page's rows are kept.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareoutCheckDetailActivity.this, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

}
