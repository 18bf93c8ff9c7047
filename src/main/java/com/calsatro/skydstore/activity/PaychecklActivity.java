/*
 * Shows a paged payables reconciliation list with three summary totals. onCreate reads the epid,
 * accid and accname statics from MainActivity, builds the request key, wires the views, loads the
 * totals through getInfo and starts the first myTask page fetch. Each myTask run parses one page,
 * appends it to a copy of the loaded rows, and hands the whole list to the adapter on the UI
 * thread. When scrolling stops at the bottom, myScroll calls onLoad, which starts another myTask
 * until the loaded count equals the server total. The isLoading, page, total, list and dialog
 * fields are shared between the two tasks and the scroll listener.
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
import com.calsatro.skydstore.adapter.PaycheckAdapter;
import com.calsatro.skydstore.domain.Paycheck;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.MyScrollView5;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaychecklActivity extends BaseActivity {
	private TextView houseTxt;
	private TextView titleTxt;
	private ImageButton backBtn;
	private ListView infoList;
	private TextView totalRecord;//总记录数
	private TextView showRecord;//显示记录数
	private MyScrollView5 headerScroll;
	private MyScrollView5 footScroll;

	private TextView shouldPayTxt;//应付款合计，通过互联网获取
	private TextView paiedTxt;//已付款合计，通过互联网获取
	private TextView totalCurrTxt;//当前应付款合计
	private String shouldpay;
	private String paied;
	private String balance;
	private String message;
	/**
	 * Parsed by totalTask and formatted with two decimals in its onPostExecute; they stay 0.0 when
	 * the response has no result of 1.
	 */
	private double shouldpayCurr;
	private double paiedCurr;
	private double balanceCurr;

	/**
	 * Row count reported by the latest page response; onLoad compares list.size() against it to
	 * decide whether more pages remain.
	 */
	private int total;
	private int listSize;

	private PaycheckAdapter adapter;
	private View footer;
	private LayoutInflater inFlater;
	private int lastVisibleItem;
	private int totalItemCount;
	private Paycheck pay;
	/**
	 * Next page number to request; it only advances when a response reports total > 0, so a failed
	 * request asks for the same page again.
	 */
	private int page = 1;
	public int tag = 1;
	private Dialog dialog;
	private Intent intent;
	private String date;
	private String remark;
	private String stat;
	private SharedPreferences sp;//用来保存主表合计数据
	private SharedPreferences.Editor et;
	/**
	 * Blocks overlapping page loads; myTask.onPreExecute and the scroll listener set it, and
	 * myTask.onPostExecute clears it on every path.
	 */
	private boolean isLoading;
	private String epid = null;
	private String accid = null;
	private String accname = null;
	private String key;
	private List<Paycheck> list = new ArrayList<Paycheck>();

	/**
	 * Horizontal scroll views kept aligned by onScrollChanged; header and footer are added in
	 * initView, row views through addHViews.
	 */
	protected List<MyScrollView5> mHScrollViews = new ArrayList<MyScrollView5>();
	public HorizontalScrollView mTouchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paycheckl);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		// Appended right after the epid value in every page request URL built by myTask.
		key = SingatureUtil.getSingature(epid);
		this.initView();
		this.getInfo();
		new myTask().execute();
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == backBtn.getId()) {
				PaychecklActivity.this.onBackPressed();
			}
		}
	};
	private PaycheckAdapter.MyItemClickListener myListener = new PaycheckAdapter.MyItemClickListener() {

		@Override
		public void MyClick(View v,int position) {
			// Only rows with note type XX, XS or XT open NoteDetailsActivity; taps on other rows
			// do nothing.
			String noteType = list.get(position).getNoteType();
			if("XX".equals(noteType) || "XS".equals(noteType)||
					"XT".equals(noteType)){
				Intent intent = new Intent(PaychecklActivity.this,NoteDetailsActivity.class);
				// doInBackground inserted a newline into the number for display, so it is removed
				// before passing the number on.
				String no = list.get(position).getNoteno().replace("\n", "");
				intent.putExtra("noteno", no);
				intent.putExtra("noteType", noteType);
				startActivity(intent);
			}

		}
	};
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.tv_common_title_other);
		titleTxt.setText("应付款对账表");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		infoList = (ListView) findViewById(R.id.infoList);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		this.shouldPayTxt = (TextView) findViewById(R.id.tv_shouldpay);
		this.paiedTxt = (TextView) findViewById(R.id.tv_paied);
		this.totalCurrTxt = (TextView) findViewById(R.id.tv_balancecurr);
		this.headerScroll = (MyScrollView5) findViewById(R.id.scroll_title);
		this.footScroll = (MyScrollView5) findViewById(R.id.scroll_foot);
		this.houseTxt = (TextView) findViewById(R.id.textView13);

		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);
		// 设置footer-view
		inFlater = LayoutInflater.from(this.getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The loading indicator stays hidden until a bottom-of-list load starts.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		infoList.setOnScrollListener(new myScroll());
		backBtn.setOnClickListener(clickListener);
	}

	private void showProgressBar() {
		// 显示进度条
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog
						.getLoadingDialog(PaychecklActivity.this);
				dialog.show();
			}
		});
	}

	private class myTask extends AsyncTask<String, List<String>, List<Paycheck>> {
		private ArrayList<Paycheck> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
			// The background thread appends to this copy rather than to list; list is only
			// replaced in onPostExecute on the UI thread.
			rows = new ArrayList<Paycheck>(list);
		}

		@Override
		protected void onPostExecute(List<Paycheck> result) {
			super.onPostExecute(result);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// message is filled from the MESS field by totalTask.
			if(message!=null && !"".equals(message)){
				Toast.makeText(PaychecklActivity.this,message , Toast.LENGTH_SHORT).show();
			}
			// A failed or empty load with no rows listed shows 0 displayed rows next to the
			// server total.
			if (result == null) {
				isLoading=false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
				dialog.dismiss();
			} else {
				// result holds every row loaded so far, so the adapter receives the full list, not
				// just the new page.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new PaycheckAdapter(PaychecklActivity.this, result,myListener);
					infoList.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading=false;
					dialog.dismiss();
				} else {
					adapter.updateData(result);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading=false;
					dialog.dismiss();
				}
			}
		}

		@Override
		protected List<Paycheck> doInBackground(String... params) {
			showProgressBar();
			String str = null;
			// For example, page 2 asks for the second batch of Constants.ROWS rows for this epid.
			str = Constants.HOST + "action=listpaycheck&"+"page=" + page +
					"&rows=" + Constants.ROWS + "&epid=" + epid + key;
			URI uri = URI.create(str);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				// Any response whose text contains "syserror" shows the logged-in-elsewhere
				// prompt, and the method falls through to return null.
				if (json.toString().contains("syserror")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PaychecklActivity.this,
									accid,accname,"您的账号在另一台设备登入！");

						}
					});
				}else {
					// A total of 0 skips parsing and returns null, leaving page and list
					// unchanged.
					total = json.getInt("total");
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							date = json.getString("NOTEDATE");
							// Values other than a single character are split after the tenth
							// character onto two lines; a value shorter than ten characters
							// throws, which the catch below turns into a null result for the whole
							// page.
							if(!date.equals(" ") && date.length()!=1){
								String date1 = date.substring(0, 10);
								String date2 = date.substring(10,date.length());
								date = date1 + "\n" +date2;
							}

							remark = json.getString("REMARK");
							shouldpay = json.getString("CURR0");
							paied = json.getString("CURR1");
							balance = json.getString("CURR2");
							String noteno = json.getString("NOTENO");
							String houseName = json.getString("HOUSENAME");
							// For example, a 12-character number becomes 8 characters, a newline,
							// then the remaining 4.
							if(!noteno.equals(" ") && noteno.length()!=1){
								String noteno1 = noteno.substring(0, 8);
								String noteno2 = noteno.substring(8,noteno.length());
								noteno = noteno1 + "\n" +noteno2;
							}
							String noteType = json.getString("NOTETYPE");
							pay = new Paycheck(date,remark,
									balance,noteno,shouldpay,paied,houseName,noteType);
							rows.add(pay);
						}
						// Returns the whole accumulated list every time, so the adapter always gets
						// every row loaded so far.
						return rows;
					}
				}
			} catch (Exception e) {
				// Network or JSON failures end in null, which onPostExecute handles without
				// touching list.
				e.printStackTrace();
			}
			return null;
		}

	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (MyScrollView5 scrollView : mHScrollViews) {
			// The view being touched is skipped so it is not driven back while the user drags it.
			if (mTouchView != scrollView){
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * 滑动监听，实现列表加载更多
	 */
	private class myScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// This is one past the last visible position, so it equals totalItemCount (which
			// includes the footer) at the bottom; with 20 rows plus the footer, 11 + 10 = 21
			// matches.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			PaychecklActivity.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads start only once scrolling has stopped with the last item in view.
			if (totalItemCount == lastVisibleItem
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if(!isLoading){

					isLoading = true;
					// 显示加载动画
					footer.findViewById(R.id.load_layout)
							.setVisibility(View.VISIBLE);
					onLoad();
				}

			}
		}
	}

	private void onLoad() {
		// 判断是否全部加载完，如果加载完隐藏footer.xml
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new myTask().execute();
		}
	}

	/**
	 * 添加滚动的view
	 *
	 */
	public void addHViews(final MyScrollView5 hScrollView) {
		// A newly added row view takes the horizontal offset of the last registered view; the
		// scroll is posted so it applies after the list lays the row out.
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			MyScrollView5 scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				infoList.post(new Runnable() {
					@Override
					public void run() {
						// 当listView刷新完成之后，把该条移动到最终位置
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}
	private void getInfo(){
		intent = getIntent();
		this.stat = intent.getStringExtra("stat");
		// TAG defaults to 1, which hides the house column heading.
		tag = intent.getIntExtra("TAG", 1);
		sp = this.getSharedPreferences("PAYCHECK",
				this.MODE_PRIVATE);
		// Totals are cached under the stat URL, so reopening with the same URL shows the saved
		// strings and skips the network call.
		String oldstat = sp.getString("URI", "");
		if(tag == 1){
			houseTxt.setVisibility(View.GONE);
		}
		if(oldstat.equals(stat)){
			shouldPayTxt.setText(sp.getString("SHOULDPAY", "0.00"));
			paiedTxt.setText(sp.getString("PAIED", "0.00"));
			totalCurrTxt.setText(sp.getString("BALANCE", "0.00"));
		}else{
			totalTask task = new totalTask();
			task.execute(stat);
		}
	}
	public class totalTask extends
			AsyncTask<String, List<String>, String> {
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			// params[0] is the stat value, a full request URL.
			URI uri = URI.create(params[0]);
			sp = PaychecklActivity.this.getSharedPreferences("PAYCHECK",
					PaychecklActivity.this.MODE_PRIVATE);
			et = sp.edit();
			// The URL is recorded before the request, so getInfo treats it as cached on the next
			// open even if this request fails.
			et.putString("URI", params[0]);
			et.commit();
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				if (json.toString().contains("syserror")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PaychecklActivity.this, accid,accname,
									"您的账号在另一台设备登入！");
						}
					});
				}else {
					int success = json.getInt("result");
					// Only result 1 updates the totals; otherwise the previous values (0.0
					// initially) are displayed and saved.
					if (success == 1) {
						shouldpayCurr = json.getDouble("TOTALCURR0");
						paiedCurr = json.getDouble("TOTALCURR1");
						balanceCurr = json.getDouble("BALCURR");
						message = json.getString("MESS");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The pattern always gives two decimals; for example, 1234.5 formats as "1234.50" and
			// 0.0 as "0.00".
			DecimalFormat df = new DecimalFormat("0.00");
			String spc = df.format(shouldpayCurr);
			String pc = df.format(paiedCurr);
			String bc = df.format(balanceCurr);
			shouldPayTxt.setText(spc);
			paiedTxt.setText(pc);
			totalCurrTxt.setText(bc);
			sp = PaychecklActivity.this.getSharedPreferences(
					"PAYCHECK", PaychecklActivity.this.MODE_PRIVATE);
			et = sp.edit();
			// These strings are what getInfo shows the next time the same stat URL is opened.
			et.putString("SHOULDPAY", spc);
			et.putString("PAIED", pc);
			et.putString("BALANCE", bc);
			et.commit();
			dialog.dismiss();
		}
	}
}
