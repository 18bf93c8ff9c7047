/*
 * Shows a paged receivables summary, one row per customer, with a footer of totals, and opens a
 * detail screen when a row is tapped. onCreate reads the intent extras, then either runs totalTask
 * on the stat URL or restores cached totals from the "CXINCOME" preferences and goes straight to
 * myTask. totalTask fetches the totals, caches them and then starts myTask. myTask fetches one
 * page at a time and appends it to a copy of list, and reaching the bottom of the list loads the
 * next page through onLoad. The fields page, total, isLoading, dialog and message are written on
 * background threads and read on the UI thread, while the strips in mHScrollViews are kept at the
 * same horizontal offset.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.CxincomeAdapter;
import com.calsatro.skydstore.domain.Cxincome;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.MyScrollView4;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应收款汇总表：包括期初、应收货款、应收费用、折让、已收和期末余额。
 */
public class CxincomelActivity extends BaseActivity {
	private TextView titleTxt, showRecord, totalRecord, qichuCurrTxt,
	yingshouhuokuanCurrTxt, yingshoufeiyongCurrTxt, zherangCurrTXT, yishouCurrTxt, qimoCurrTxt;
	private ImageButton backBtn;
	private ListView infoList;
	/**
	 * Holds every row loaded so far; onPostExecute replaces it with the task's extended copy
	 * rather than adding to it.
	 */
	private List<Cxincome> list = new ArrayList<Cxincome>();
	private CxincomeAdapter adapter;
	/**
	 * total is the row count the server last reported; tag is 1 on a fresh entry; lastVisibleItem
	 * and totalItemCount come from onScroll and decide when the next page loads.
	 */
	private int total, totalItemCount, lastVisibleItem, tag, listSize;
	/**
	 * Next page to request, starting at 1; it advances only after a response reports total > 0.
	 */
	private int page = 1;
	/**
	 * Stops page loads from overlapping: the scroll listener and onPreExecute set it, and
	 * onPostExecute clears it.
	 */
	private boolean isLoading;
	/**
	 * Holds the most recent loading dialog; each showProgressBar call replaces it, and the tasks'
	 * onPostExecute dismisses it.
	 */
	private Dialog dialog;
	private LayoutInflater inFlater;
	private View footer;
	private SharedPreferences sp;
	private SharedPreferences.Editor et;
	private String startTime, endTime, custId, houseId, message, accid,
			accname, epid;
	private String stat;
	private String custname, qichu, yingshouhoukuan, yishou, qimo,
			yingshoufeiyong, zherang;
	/**
	 * Written by totalTask's background step and formatted in its onPostExecute; they start at 0,
	 * so a failed fetch shows 0.00.
	 */
	private double qichuCurr, yingshouhuokuanCurr, yishouCurr, qimoCurr,
			yingshoufeiyongCurr, zherangCurr;
	private Intent intent;
	private Cxincome income;
	private MyScrollView4 headerScroll, footScroll;
	
	/**
	 * onScrollChanged skips this view when it copies an offset, so the strip being dragged is not
	 * pushed back.
	 */
	public HorizontalScrollView mTouchView;
	/**
	 * Starts with the header and footer strips; addHViews adds each row's strip.
	 */
	protected List<MyScrollView4> mHScrollViews = new ArrayList<MyScrollView4>();
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cxincomel);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		// Computed once from epid and appended after epid in every request URL.
		key = SingatureUtil.getSingature(epid);
	//	初始化控件
		initView();
		getInfo();
		// Opened before the branch because the restore path reads the cached totals from it.
		sp = getSharedPreferences("CXINCOME", Context.MODE_PRIVATE);
		//异步方法获得需要统计的数据
		if (tag == 1) {// 进入
			new totalTask().execute(stat);
			
		} else {
			// "URI" holds the stat last sent by totalTask. If it matches the current stat, the
			// filter is unchanged and the cached totals are reused without a request; any other
			// stat, including a first run with nothing cached, fetches the totals again.
			String oldstat=sp.getString("URI", "");
			if (oldstat.equals(stat)) {// 返回
				qichuCurrTxt.setText(sp.getString("QICHUCURR", "0.00"));
				yingshouhuokuanCurrTxt.setText(sp.getString("YINGSHOUCURR","0.00"));
				yingshoufeiyongCurrTxt.setText(sp.getString("YINGSHOUFEIYONG","0.00"));
				zherangCurrTXT.setText(sp.getString("ZHERANG", "0.00"));
				yishouCurrTxt.setText(sp.getString("YISHOUCURR", "0.00"));
				qimoCurrTxt.setText(sp.getString("QIMOCURR", "0.00"));
				
				// This is a new instance, so the rows still load from page 1 even though the
				// totals came from the cache.
				new myTask().execute();
			}else{
				new totalTask().execute(stat);
			}
			
		}
	}

	private void initView() {
		titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		titleTxt.setText("应收款汇总表");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		infoList = (ListView) findViewById(R.id.infoList);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		qichuCurrTxt = (TextView) findViewById(R.id.qichu_foot);
		yingshouhuokuanCurrTxt = (TextView) findViewById(R.id.yf_foot);
		yingshoufeiyongCurrTxt=(TextView) findViewById(R.id.yffeiyong_foot);
		yishouCurrTxt = (TextView) findViewById(R.id.yifu_foot);
		zherangCurrTXT=(TextView) findViewById(R.id.zherang_foot);
		qimoCurrTxt = (TextView) findViewById(R.id.qimo_foot);

		inFlater = LayoutInflater.from(getApplicationContext());
		// Inflated with no parent and kept hidden until a scroll reaches the bottom.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		headerScroll = (MyScrollView4)findViewById(R.id.scroll_title);
		footScroll = (MyScrollView4)findViewById(R.id.scroll_foot);
		// Order matters: addHViews copies its offset from the last entry in this list.
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);
		// Added before any adapter is set, as older Android versions require for footer views.
		infoList.addFooterView(footer);
		infoList.setOnScrollListener(new myScroll());
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == backBtn.getId()) {
					onBackPressed();
				}
			}
		});
	}

	private void showProgressBar() {
		// Callers run on background threads, so the dialog is created and shown on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(CxincomelActivity.this);
				dialog.show();
			}
		});

	}

	private void onLoad() {
		// Stops once every row is loaded. For example, with total 45 and 20 rows per page the
		// sizes go 20, 40, 45, and the next bottom scroll shows the toast instead of loading.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new myTask().execute();
		}
	}

	private class myTask extends AsyncTask<String, List<String>, List<Cxincome>> {
		/**
		 * A copy of list taken on the UI thread, so the background step appends to it without
		 * touching the list the adapter shows.
		 */
		private List<Cxincome> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Cxincome>(list);
		}

		// 异步显示listview
		@Override
		protected void onPostExecute(List<Cxincome> result) {
			super.onPostExecute(result);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// message comes from totalTask's MESS value and is not cleared here, so it shows after
			// each page load.
			if (message != null && !"".equals(message)) {
				Toast.makeText(CxincomelActivity.this, message,Toast.LENGTH_SHORT).show();
			}
			// 如果搜索到的记录为空则只显示总记录数
			if (result == null) {
				listSize = list.size();
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
				dialog.dismiss();
			} else {
				// result is a copy of list with this page appended, so the adapter always receives
				// the full list, not just the newest page.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new CxincomeAdapter(CxincomelActivity.this,result,mItemClick);
					infoList.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
					//关闭加载圈数
					dialog.dismiss();
				} else {
					// Moves the header and footer strips back to the left edge before the adapter
					// gets the longer list.
					footScroll.scrollTo(0, 0);
					footScroll.smoothScrollTo(0, 0);
					headerScroll.scrollTo(0, 0);
					headerScroll.smoothScrollTo(0, 0);
					adapter.updateData(result);
					showRecord.setText(listSize+ "");
					totalRecord.setText(total + "");
					isLoading = false;
					//关闭加载圈数
					dialog.dismiss();
				}
			}
		}

		@Override
		protected List<Cxincome> doInBackground(String... params) {
			showProgressBar();
			
			// The page size is Constants.ROWS; key is appended straight after epid.
			String hosturl = Constants.HOST + "action=listincomesum&page=" + page + "&rows="
					+ Constants.ROWS + "&epid=" + epid+key;
			
			URI uri = URI.create(hosturl);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				if(json.toString().contains("syserror")){
	                  //帐号异地登录
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CxincomelActivity.this, accid, accname,"您的账号在另一台设备登入！");
						}
					});
				}else{
				// A total of 0 skips the parsing and returns null.
				total = json.getInt("total");
				if (total > 0) {
					page = page + 1;
					JSONArray array = json.getJSONArray("rows");
					// Each value is read as a string; a missing key throws, the catch below
					// handles it, and the method returns null.
					for (int i = 0; i < array.length(); i++) {
						json = array.getJSONObject(i);
						custname = json.getString("CUSTNAME");
						qichu = json.getString("CURRQC");
						yingshouhoukuan = json.getString("CURRHK");
						yingshoufeiyong = json.getString("CURRFY");
						yishou = json.getString("CURRJS");
						zherang = json.getString("CURRZK");
						qimo = json.getString("CURRQM");
						income = new Cxincome(custname, qichu,yingshouhoukuan,yingshoufeiyong, yishou,zherang,qimo);
						rows.add(income);
					}
					// A null result means an error, a sign-in conflict or zero rows. onPostExecute
					// then shows the rows already loaded.
					return rows;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	//计算合计数据
	public class totalTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The "0.00" pattern always gives two decimals: 1234.5 becomes "1234.50" and an
			// unfetched 0 becomes "0.00".
			DecimalFormat df = new DecimalFormat("0.00");
			
			String qcc = df.format(qichuCurr);// 返回的是String类型的
			String ysc = df.format(yingshouhuokuanCurr);
			String ysfy = df.format(yingshoufeiyongCurr);
			String zr=df.format(zherangCurr);
			String ys = df.format(yishouCurr);
			String qm = df.format(qimoCurr);
			
			qichuCurrTxt.setText(qcc);
			yingshouhuokuanCurrTxt.setText(ysc);
			yingshoufeiyongCurrTxt.setText(ysfy);
			zherangCurrTXT.setText(zr);
			yishouCurrTxt.setText(ys);
			qimoCurrTxt.setText(qm);
			
			// 将合计存储在sp中，返回本界面时显示
			sp = getSharedPreferences("CXINCOME", Context.MODE_PRIVATE);
			et = sp.edit();
			et.putString("QICHUCURR", qcc);
			et.putString("YINGSHOUCURR", ysc);
			et.putString("YINGSHOUFEIYONG", ysfy);
			et.putString("ZHERANG", zr);
			et.putString("YISHOUCURR", ys);
			et.putString("QIMOCURR", qm);
			et.commit();
			// 关闭progressbar
			dialog.dismiss();
			// The page list loads only after the totals, so the two tasks never run at the same
			// time from this path.
			new myTask().execute();
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			// stat must be non-null and a valid URI, because URI.create runs outside the try
			// block.
			URI uri = URI.create(params[0]);
			sp= getSharedPreferences("CXINCOME", Context.MODE_PRIVATE);
			et=sp.edit();
			// The URL is stored before the request runs, whether or not the request succeeds.
			et.putString("URI", params[0]);
			et.commit();
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				if(json.toString().contains("syserror")){
					//帐号异地登录
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CxincomelActivity.this, accid, accname,"您的账号在另一台设备登入！");
						}
					});
				}else{
				// Only result 1 updates the totals; otherwise the fields keep their earlier
				// values.
				if (json.getInt("result") == 1) {
					qichuCurr = json.getDouble("CURRQC");
					yingshouhuokuanCurr = json.getDouble("CURRHK");
					yingshoufeiyongCurr=json.getDouble("CURRFY");
					yishouCurr = json.getDouble("CURRJS");
					zherangCurr=json.getDouble("CURRZK");
					qimoCurr = json.getDouble("CURRQM");
					message=json.getString("MESS");
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class myScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// A position count, not an index, so it equals totalItemCount when the last item, the
			// footer included, is visible.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			CxincomelActivity.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// For example, 20 rows plus the footer make 21 items; if item 12 is first and 9 are
			// visible, 12 + 9 = 21, so an idle scroll loads more.
			if (totalItemCount == lastVisibleItem&& scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					onLoad();
				}
			}
		}
	}

	/**
	 * Must run before tag and stat are read in onCreate; tag defaults to 1 when the extra is
	 * absent.
	 */
	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		tag = intent.getIntExtra("tag", 1);
		startTime = intent.getStringExtra("startTime");
		endTime = intent.getStringExtra("endTime");
		houseId = intent.getStringExtra("shopId");
		custId = intent.getStringExtra("custId");
	}

	private CxincomeAdapter.MyItemClickListener mItemClick=new CxincomeAdapter.MyItemClickListener() {
		@Override
		public void myClick(int position, View v) {
			// Built only from the screen's filters, so every row opens the same query; position
			// and v are not read.
			String urli=Constants.HOST+ "action=totalincomecheck&epid=" + epid+ "&accid=" + accid+key+"&mindate="+startTime+"&maxdate="+endTime;
			// Customer and shop filters are added only when the caller passed them.
			if (custId != null) {
				urli += "&custid=" + custId;
			}
			if (houseId != null) {
				urli += "&houseid=" + houseId;
			}
			
			Intent intent=new Intent(CxincomelActivity.this,IncomeChecklActivity.class);
			intent.putExtra("stat", urli);
			startActivity(intent);
		}
	};

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Copies the moved strip's offset onto every other registered strip.
		for (MyScrollView4 scrollView : mHScrollViews) {
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**
	 * Aligns a newly registered strip with the last one before adding it. For example, if the
	 * header sits at x=120, the new row strip is scrolled to 120. The post defers the scroll until
	 * after the list's next layout.
	 */
	public void addHViews(final MyScrollView4 hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			MyScrollView4 scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			// New strips start at 0, so no scroll is needed when the last strip is at 0.
			if (scrollX != 0) {
				infoList.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}
}
