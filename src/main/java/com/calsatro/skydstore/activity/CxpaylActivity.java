/*
 * Shows a payables summary report: a paged list of per-supplier rows plus a footer of report
 * totals. onCreate reads filters from the launching Intent, and getInfo either shows totals cached
 * in the "CXPAY" preferences or runs totalTask to fetch them from the "stat" URL. myTask fetches
 * one page of rows at a time; scrolling to the bottom while idle starts the next page until the
 * row count reaches total. The header, the footer and any views passed to addHViews scroll
 * sideways together through mHScrollViews. Tapping a row opens PaychecklActivity with a
 * reconciliation URL built from the same filters.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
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
import com.calsatro.skydstore.adapter.CxpayAdapter;
import com.calsatro.skydstore.domain.Cxpay;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.MyScrollView3;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应付汇总   CXPAYL
 *
 */
public class CxpaylActivity extends BaseActivity {

	private TextView totalRecord, showRecord; // 总记录条数,加载出来的记录条数
	private TextView titleTxt;//标题
	private ImageButton backBtn;// 退回到MainActivity
	private ListView infoList;
	private LayoutInflater inFlater;
	private View footer;
	private CxpayAdapter adapter;
	/**
	 * Next page to request; it starts at 1 and advances only after a response with total greater
	 * than 0.
	 */
	private int page = 1;// 第几页
	/**
	 * Row count reported by the server on each page response; onLoad compares it with list.size()
	 * to decide whether more pages remain.
	 */
	private int total;// 总共多少条记录
	private String providname,paidAmount, payableGoodsAmount, yingfufeiyong,qichu,qimo,zherang;
	/**
	 * Every row loaded so far; myTask replaces it with its own grown copy after each successful
	 * page.
	 */
	private List<Cxpay> list = new ArrayList<Cxpay>();;
	private Cxpay pay;
	private Dialog dialog;// 加载的对话框
	/**
	 * True while a page request is pending, so the scroll listener does not start a second one.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	private int listSize;
	private String epid, accid, accname;
	private String key;
	private SharedPreferences sp;
	private Intent intent;
	/**
	 * stat is the URL of the totals request and also the cache key stored under "URI"; message
	 * holds the server's "MESS" text from that request.
	 */
	private String stat,message;// 调取报表点击item and 总计
	private String startTime, endTime,houseId,provid;// 调取报表
	/**
	 * The CURR* totals are written by totalTask on its background thread and only read in its
	 * onPostExecute.
	 */
	private double yifuCurr;//已付总计
	private double zherangCurr;//折让总计
	private double qimoCurr,qichuCurr,yingfuhuokuanCurr,yingfufeiyongCurr;//期末、期初、应付货款、应付费用总计
	private TextView qichuCurrTxt,yingfuhuokuanCurrTxt,yingfufeiyongCurrTxt,yifuCurrTxt,zherangCurrTxt,qimoCurrTxt;//汇总栏

	private SharedPreferences.Editor et;

	// 联动滚动条集合
		protected List<MyScrollView3> mHScrollViews = new ArrayList<MyScrollView3>();
		/**
		 * onScrollChanged skips any registered view that is this one, so the view being dragged is
		 * not scrolled again by its own event.
		 */
		public HorizontalScrollView mTouchView;
		private MyScrollView3 headerScroll;//标题栏
		private MyScrollView3 footScroll;//汇总栏
			
	// 标题和汇总滚动条能联动
		public void addHViews(final MyScrollView3 hScrollView) {
			// A newly added view takes the offset of the last registered view, so a row bound
			// while the table is scrolled sideways lines up with the others. For example, if the
			// last view sits at scrollX 120, the new view is moved to 120.
			if (!mHScrollViews.isEmpty()) {
				int size = mHScrollViews.size();
				MyScrollView3 scrollView = mHScrollViews.get(size - 1);
				final int scrollX = scrollView.getScrollX();
				// 第一次满屏后，向下滑动，有一条数据在开始时未加?到scrollX=0
				// 的情况
				if (scrollX != 0) {
					// The scroll is posted to the list so that it runs after the view has been
					// laid out.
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
	// 标题和汇总滚动条能联动
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Copies the offset (l, t) to every other registered view with smoothScrollTo, which keeps
		// the header, footer and rows in step.
		for (MyScrollView3 scrollView : mHScrollViews) {
			if (mTouchView != scrollView) {
                scrollView.smoothScrollTo(l, t);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cxpayl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 防止输入框弹起
		// The enterprise and account ids come from static fields on MainActivity, so that screen
		// must have set them first.
		epid=MainActivity.epid;//企业ID
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		
		// The signature string is appended directly to each request URL built below.
		key = SingatureUtil.getSingature(epid);//拼接签名
		// initView must run before getInfo, because getInfo may write cached totals into the
		// footer text views; the first page request starts right after.
		initView();
		getInfo();
		new myTask().execute();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		titleTxt.setText("应付款汇总表");
		
		
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		infoList = (ListView) findViewById(R.id.infoList);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		// 初始化汇总栏//字段
		qichuCurrTxt=(TextView) findViewById(R.id.qichu_foot);
		yingfuhuokuanCurrTxt = (TextView) findViewById(R.id.yf_foot);
		yingfufeiyongCurrTxt=(TextView) findViewById(R.id.yffeiyong_foot);
		yifuCurrTxt = (TextView) findViewById(R.id.yifu_foot);//已付总计
		zherangCurrTxt=(TextView) findViewById(R.id.zherang_foot);
		qimoCurrTxt=(TextView) findViewById(R.id.qimo_foot);
		
		// 初始化联动滚动条
		headerScroll=(MyScrollView3)findViewById(R.id.scroll_title);
		footScroll=(MyScrollView3)findViewById(R.id.scroll_foot);	
		// The header and footer are always the first two entries in the linked scroll list.
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);

		this.inFlater = LayoutInflater.from(getApplicationContext());
		this.footer = this.inFlater.inflate(R.layout.listview_footer_item,null);
		// The footer's loading row starts hidden and is shown only while a further page is being
		// fetched.
		this.footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		this.infoList.addFooterView(this.footer);
		this.infoList.setOnScrollListener(new myScroll());


		// 返回
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == backBtn.getId()) {
					onBackPressed();
				}
			}
		});
	}

	/**
	 * 展示加载动画
	 */
	private void showProgressBar() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(CxpaylActivity.this);
				dialog.show();
			}
		});
	}

	/**
	 * 点击Item时调取对应的对账查询
	 */
	private CxpayAdapter.MyItemClickListener mItemClick = new CxpayAdapter.MyItemClickListener() {

		@Override
		public void myClick(int position, View v) {
			// The URL uses only the report filters, not position, so every row opens the same
			// query; provid and houseid are added only when the launching Intent supplied them.
			String url = Constants.HOST + "action=totalpaycheck&epid=" + epid + "&accid=" + accid + key + "&mindate="+ startTime + "&maxdate=" + endTime ;
			if(provid !=null){
				url=url + "&provid="+provid;
			} 
			
			if(houseId !=null){
				url=url + "&houseid="+houseId;
			} 
			
			Intent intent = new Intent(CxpaylActivity.this, PaychecklActivity.class);	
			intent.putExtra("stat", url);
			intent.putExtra("TAG", 2);
			startActivity(intent);

		}
	};

	// 上拉滚动接口实现
	private class myScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastVisibleItem最后可见view的position
			// totalItemCount总共有view的数目
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			// lastVisibleItem is one past the last visible position, so it equals totalItemCount
			// (which counts the footer view) once the bottom is on screen. For example, first 10
			// plus 6 visible gives 16, and a total of 16 means the end is reached.
			CxpaylActivity.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load is started only when the list comes to rest at the bottom, not on every
			// scroll frame.
			if (totalItemCount == lastVisibleItem
					&& scrollState == SCROLL_STATE_IDLE) {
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
	 * 上拉加载监听事件
	 */
	private void onLoad() {

		// When the loaded count equals the server total, for example 45 of 45, the user gets a
		// toast and no request is made; otherwise the next page is fetched.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new myTask().execute();
		}
	}

	/**
	 * 获取上一页面传递过来的需要的用来查询的信息
	 */
	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		startTime = intent.getStringExtra("startTime");
		endTime = intent.getStringExtra("endTime");
		// The warehouse filter arrives under the "shopId" extra.
		houseId = intent.getStringExtra("shopId");
		provid = intent.getStringExtra("provid");
		
		/**
		 * 在调用汇总报表后,关闭页面,再次打开该页面,显示上一次的汇总结果
		 */
		sp = getSharedPreferences("CXPAY",MODE_PRIVATE);
		// The URL of the last totals request is the cache key; a matching stat reuses the stored
		// strings, with "0.00" for any missing value.
		String oldstat = sp.getString("URI", "");
		if (oldstat.equals(stat)) {
			qichuCurrTxt.setText(sp.getString("QICHUCURR", "0.00"));// 期初总计
			yingfuhuokuanCurrTxt.setText(sp.getString("YINGFUHUOKUANCURR", "0.00"));// 应付账款总计
			yingfufeiyongCurrTxt.setText(sp.getString("YINGFUFEIYONGCURR", "0.00"));//应付费用 总计
			zherangCurrTxt.setText(sp.getString("ZHERANG", "0.00"));//折让总计
			yifuCurrTxt.setText(sp.getString("YIFUCURR", "0.00"));// 已付账款总计
			qimoCurrTxt.setText(sp.getString("QIMOCURR", "0.00"));//期末总计
		} else {
			new totalTask().execute(stat);
		}
	}

	// 汇总
	public class totalTask extends AsyncTask<String, List<String>, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means the totals request failed; removing "URI" makes the next visit
			// request them again instead of showing stale values.
			if (result == null) {
				sp = getSharedPreferences("CXPAY", MODE_PRIVATE);
				sp.edit().remove("URI").commit();
				dialog.dismiss();
				return;
			}
			// The pattern gives two decimals and no grouping, so 1234.5 becomes "1234.50" and 0
			// becomes "0.00".
			DecimalFormat df = new DecimalFormat("####0.00");
			String qcc = df.format(qichuCurr);//期初
			String yfc = df.format(yingfuhuokuanCurr);//应付货款
			String yffyc = df.format(yingfufeiyongCurr);//应付费用
			String yc = df.format(yifuCurr);//已付总计
			String zr = df.format(zherangCurr);//折让
			String qc = df.format(qimoCurr);//期末
			qichuCurrTxt.setText(qcc);
			yingfuhuokuanCurrTxt.setText(yfc);
			yingfufeiyongCurrTxt.setText(yffyc);
			yifuCurrTxt.setText(yc);
			zherangCurrTxt.setText(zr);
			qimoCurrTxt.setText(qc);
				
			// The formatted strings are cached so that reopening with the same stat restores the
			// footer without a request.
			sp = getSharedPreferences("CXPAY", MODE_PRIVATE);
			et = sp.edit();
			et.putString("QICHUCURR", qcc);// 存入期初总计
			et.putString("YINGFUHUOKUANCURR", yfc);// 存入应付货款
			et.putString("YINGFUFEIYONGCURR", yffyc);//存入应付费用
			et.putString("ZHERANG", zr);//存入折让
			et.putString("YIFUCURR", yc);// 已付总计
			et.putString("QIMOCURR", qc);//存入期末总计
			et.commit();
			dialog.dismiss();
		}

		@Override
		protected String doInBackground(String... params) {
			// The loading dialog is created on the UI thread by a posted runnable, and
			// onPostExecute dismisses it.
			showProgressBar();
			URI uri = URI.create(params[0]);
			sp = getSharedPreferences("CXPAY", MODE_PRIVATE);
			et = sp.edit();
			// The key is saved before the request; onPostExecute removes it again if the request
			// fails.
			et.putString("URI", params[0]);
			et.commit();

			String result = HttpUtils.get(uri);

			try {
				JSONObject json = new JSONObject(result);
				// Any occurrence of "syserror" in the response shows a sign-in prompt on the UI
				// thread, and null is returned.
				if(json.toString().contains("syserror")){
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(CxpaylActivity.this, accid, accname, "您的账号在另一台设备登入！");
						}
					});
				}else{
					// The totals are filled only when "result" is 1; returning the URL tells
					// onPostExecute that the request succeeded.
					if (json.getInt("result") == 1) {
						qichuCurr = json.getDouble("CURRQC");// 期初金额
						yingfuhuokuanCurr = json.getDouble("CURRHK");// 应付货款总计
						yingfufeiyongCurr = json.getDouble("CURRFY");//应付费用总计
						yifuCurr = json.getDouble("CURRJS");// 已付总计
						zherangCurr = json.getDouble("CURRZK");//折让总计
						qimoCurr = json.getDouble("CURRQM");//期末总计
						// The message is not shown here; myTask's onPostExecute shows it as a
						// toast whenever it is non-empty.
						message = json.getString("MESS");
						return params[0];
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * 上拉加载异步任务
	 *
	 */
	private class myTask extends AsyncTask<String, List<String>, List<Cxpay>> {
		private List<Cxpay> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set as soon as a page request starts, so the idle-at-bottom check can trigger
			// again only after this request completes.
			isLoading = true;
			// The copy is made on the UI thread, so the background thread appends to its own list
			// and not to the one the adapter shows.
			rows = new ArrayList<Cxpay>(list);
		}

		@Override
		protected void onPostExecute(List<Cxpay> result) {

			super.onPostExecute(result);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// Shows the message left by totalTask, which repeats after every page load while it
			// stays non-empty.
			if(message !=null && !"".equals(message)){
				Toast.makeText(CxpaylActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			
			// null means the request got no rows, was rejected with syserror, or failed to parse.
			// The shown count keeps the rows already listed from earlier pages.
			if (result == null) {
				isLoading = false;
				listSize = list.size();
				showRecord.setText(""+listSize);
				totalRecord.setText(""+total);
				dialog.dismiss();
			} else {
				// On the first success the adapter is created; after that the same adapter gets
				// the full accumulated list.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new CxpayAdapter(CxpaylActivity.this, result,
							mItemClick);
					infoList.setAdapter(adapter);
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					isLoading = false;
					dialog.dismiss();
				} else {
					// The header and footer are moved back to the left edge, both at once and by
					// smooth scroll, before the rows are rebound.
					footScroll.scrollTo(0, 0);
					footScroll.smoothScrollTo(0, 0);
					headerScroll.scrollTo(0, 0);
					headerScroll.smoothScrollTo(0, 0);
					adapter.updateData(result);
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					isLoading = false;
					dialog.dismiss();
				}
			}
		}

		@Override
		protected List<Cxpay> doInBackground(String... params) {
			showProgressBar();
			// Each request asks for Constants.ROWS rows of the current page, followed by the
			// signature.
			String url = Constants.HOST + "action=listpaysum&page=" + page
					+ "&rows=" + Constants.ROWS +"&epid="+epid+key ;
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				if(json.toString().contains("syserror")){
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(CxpaylActivity.this, accid, accname, "您的账号在另一台设备登入！");
						}
					});
				}else{
				total = json.getInt("total");// 获取总条数
				if (total > 0) {
					// The page number advances before the rows are parsed, so a parse failure
					// later in this page still moves on to the next page.
					page++;
					JSONArray array = json.getJSONArray("rows");
					for (int i = 0; i < array.length(); ++i) {
						json = array.getJSONObject(i);// 获取rows数组信息
						// Every amount is read as a string and is passed to Cxpay unformatted, in
						// the order provider, opening, goods, fees, paid, discount, closing.
						providname = json.getString("PROVNAME");// 供应商名字
						qichu=json.getString("CURRQC");//期初
						payableGoodsAmount = json.getString("CURRHK");// 货款
						yingfufeiyong = json.getString("CURRFY");// 费用
						paidAmount = json.getString("CURRJS");// 已付
						zherang = json.getString("CURRZK");// 折让
						System.out.println(zherang);
						qimo=json.getString("CURRQM");//期末
												
						pay = new Cxpay(providname,qichu,payableGoodsAmount,yingfufeiyong,paidAmount,zherang,qimo);
						rows.add(pay);
					  }
					 // A copy of the list with this page added is returned, holding every page
					 // loaded so far, not just this page.
					 return rows;
				  }	
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
