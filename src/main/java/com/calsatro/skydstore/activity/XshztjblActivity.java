/*
 * Displays a paged sales summary report: total figures first, then a list of rows fetched page by
 * page. onCreate reads the Intent extras, builds the views, then either runs MyTask2 on the URL
 * passed in the "stat" extra or fills the totals from SharedPreferences. When MyTask2 succeeds it
 * fills the total labels and starts MyTask, which requests rows, turns each into a Jxchz according
 * to hzfs and passes the growing list to XshztjAdapter. Scrolling to the footer while idle loads
 * the next page until the list size matches the server's total. The header, footer and row
 * scrollers are kept in mHScrollViews so they scroll horizontally together.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.XSHZScrollView;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields page, total, list and isLoading are shared by the scroll listener, onLoad and MyTask
 * to drive paging. qxparam decides whether the extra FIXEDCURR/MLCURR columns are read and shown.
 */
public class XshztjblActivity extends BaseActivity {

	private TextView title, sortName, nowNum, NowMoney, OtherMoney, showRecord,
			totalRecord, numberAmountTxt, retailAmountTxt, numberAmountTxt2,
			retailAmountTxt2, colorTitle, sizeTitle, colorFoot, sizeFoot;

	/**
	 * Starts at 1 and is sent as the page parameter. doInBackground advances it only when a
	 * response reports a total above zero, so a failed or empty request asks for the same page
	 * again.
	 */
	private int page = 1;// 用于加载下一页的标记
	public ListView listView;
	private Context mContext;
	private ImageButton backBtn;

	/**
	 * Set in onScroll from the ListView's item count, which includes the footer added in initView.
	 */
	private int totalItemCount;

	private LayoutInflater inflater;
	private View footer;
	private AQuery aQuery;
	/**
	 * Stops a second MyTask from starting. The scroll listener and onPreExecute set it, and
	 * onPostExecute clears it on every path through that method.
	 */
	private boolean isLoading;
	/**
	 * Scratch values filled from each JSON row in MyTask.doInBackground, on the background thread,
	 * just before a Jxchz is built from them.
	 */
	private String sort1, sort2, sort3, retail, qichu, caigou, caigouth,
			panying, pankui, diaochu;
	private Dialog dialog;

	private XshztjAdapter adapter;

	private String stat;

	private int sortid;
	private String orderType;
	private String startTime;
	private String endTime;
	private String epid;
	private int hzfs;
	/**
	 * Replaced in onCreate by MainActivity.accid. Sent in MyTask's URL and passed to ShowDialog.
	 */
	private String accid = "1";
	private Intent intent;
	private String key;
	private String accname;

	/**
	 * The first character of MainActivity.rolepublic, set in initView before either task starts.
	 * Only "1" turns on the second total pair and the two extra row columns.
	 */
	private String qxparam;
	/**
	 * onPostExecute replaces this list with the task's copy rather than changing it in place.
	 */
	private List<Jxchz> list = new ArrayList<Jxchz>();
	private int lastVisibleItem;
	/**
	 * The row count the server reported in the latest page response. onLoad compares list.size()
	 * with it.
	 */
	private int total;
	private int listSize;
	private Jxchz jxchz;
	/**
	 * getInfo defaults this to 1, and that value always fetches the totals fresh.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xshztjbl);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mContext = this;
		aQuery = new AQuery(this);

		accid = MainActivity.accid;

		accname = MainActivity.accname;
		epid = MainActivity.epid;
		// Appended directly after the accid value at the end of MyTask's URL, with no separator
		// added.
		key = SingatureUtil.getSingature(epid);
		// getInfo has to run before initView, because the switch in initView reads hzfs and
		// rewrites 9 and 10.
		getInfo();
		initView();
		if (tag == 1) {
			Log.v("mytag", String.valueOf(tag));
			new MyTask2().execute(stat);
		} else {
			SharedPreferences sp = getSharedPreferences("CBBALANCE", Context.MODE_PRIVATE);
			String oldStat = sp.getString("STAT", "");
			// When the stored STAT string equals the current request, the saved totals are shown
			// and no task starts here, so rows arrive only through the scroll listener. A missing
			// stat extra never matches, because the stored default is "".
			if (oldStat.equals(stat)) {
				String numberAmount = sp.getString("NUMBERAMOUNT", "0");
				String retailAmount = sp.getString("RETAILAMOUNT", "0.00");
				numberAmountTxt.setText(numberAmount);
				retailAmountTxt.setText(retailAmount);
				// The second pair is read only under the same qxparam rule that controls its
				// columns. The "0" and "0.00" defaults cover keys that were never written.
				if (qxparam.equals("1")) {
					String numberAmount2 = sp.getString("NUMBERAMOUNT2",
							"0.00");
					String retailAmount2 = sp.getString("RETAILAMOUNT2",
							"0.00");
					numberAmountTxt2.setText(numberAmount2);
					retailAmountTxt2.setText(retailAmount2);
				}
			} else {
				new MyTask2().execute(stat);
			}
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("销售汇总统计表");
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		sortName = (TextView) findViewById(R.id.sortName);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		nowNum = (TextView) findViewById(R.id.textView6);
		NowMoney = (TextView) findViewById(R.id.textView7);
		OtherMoney = (TextView) findViewById(R.id.textView9);
		numberAmountTxt = (TextView) findViewById(R.id.numberamount);
		retailAmountTxt = (TextView) findViewById(R.id.textView12);
		numberAmountTxt2 = (TextView) findViewById(R.id.textView12a);
		retailAmountTxt2 = (TextView) findViewById(R.id.textView13a);
		listView = (ListView) findViewById(R.id.infoList);
		inflater = LayoutInflater.from(this);
		// The footer is inflated once with its loading area hidden. Because it is a footer view,
		// it counts in the item totals that myScroll compares.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		headerScroll = (XSHZScrollView) findViewById(R.id.item_scroll_title);
		footScroll = (XSHZScrollView) findViewById(R.id.item_scroll_foot);
		// The header and footer scrollers are registered first. So when no row exists yet,
		// addHViews copies the footer's offset onto the first row.
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);

		backBtn.setOnClickListener(new myClick());
		listView.setOnScrollListener(new myScroll());
		
		qxparam = String.valueOf(MainActivity.rolepublic.charAt(0));

		// hzfs 1 and 2 show the extra color/size columns, and 3–8 relabel the first column. 9 and
		// 10 relabel it and remap hzfs to 11 and 13, the values then sent in the URL and matched
		// in MyTask's switch. The adapter's default branch handles those two values.
		switch (hzfs) {
		case 0:

			break;
		case 1:
			colorTitle = (TextView) findViewById(R.id.sort2);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot = (TextView) findViewById(R.id.textview1_jxchz);
			colorFoot.setVisibility(View.VISIBLE);
			break;
		case 2:
			colorTitle = (TextView) findViewById(R.id.sort2);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot = (TextView) findViewById(R.id.textview1_jxchz);
			colorFoot.setVisibility(View.VISIBLE);
			sizeTitle = (TextView) findViewById(R.id.sort3);
			sizeTitle.setVisibility(View.VISIBLE);
			sizeFoot = (TextView) findViewById(R.id.textview2_jxchz);
			sizeFoot.setVisibility(View.VISIBLE);
			break;
		case 3:
			sortName.setText("类型");
			break;
		case 4:
			sortName.setText("品牌");
			break;
		case 5:
			sortName.setText("季节");
			break;
		case 6:
			sortName.setText("日期");
			break;
		case 7:
			sortName.setText("店铺");
			break;
		case 8:
			sortName.setText("客户");
			break;
		case 9:
			sortName.setText("销售类型");
			hzfs = 11;
			break;
		case 10:
			sortName.setText("销售类型");
			hzfs = 13;
			break;
		}
		// These three labels are set for every hzfs. In the adapter, AMOUNT appears under the
		// first, SKC under the second and CURR under the third.
		nowNum.setText("数量");
		NowMoney.setText("SKC");
		OtherMoney.setText("金额");

	}

	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		// String extras that are missing come back null, so orderType, for example, goes into the
		// URL as the text "null".
		tag = intent.getIntExtra("tag", 1);
		hzfs = intent.getIntExtra("hzfs", 0);
		sortid = intent.getIntExtra("sortid", 0);
		orderType = intent.getStringExtra("order");
		startTime = intent.getStringExtra("starttime");
		endTime = intent.getStringExtra("endtime");
	}

	/**
	 * Called from doInBackground on a worker thread, so creating the dialog is posted to the UI
	 * thread and the dialog field is set later. A later dismiss posted by the same task runs after
	 * this show, because both go through the same UI queue in order.
	 */
	private void showProgressBar() {
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(mContext);
				dialog.show();

			}
		});
	}

	/**
	 * The scroll listener calls this with isLoading already true. In the all-loaded branch it
	 * stays true, so later scrolls to the bottom start nothing more. Example: with total 45 and 40
	 * rows loaded, another page is requested; at 45 the toast shows instead.
	 */
	private void onLoad() {
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}

	}

	// 用于加载的线程
	class MyTask extends AsyncTask<String, List<String>, List<Jxchz>> {
		/**
		 * A copy made on the UI thread, so the background appends do not touch the list the
		 * adapter is displaying.
		 */
		private List<Jxchz> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Set here as well, because the first load comes from MyTask2 and not from the scroll
			// listener.
			isLoading = true;
			rows = new ArrayList<Jxchz>(list);
		}

		@Override
		protected void onPostExecute(List<Jxchz> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null result covers three cases: an exception, a "syserror" response, and a total
			// of zero or less.
			if (result == null) {
				isLoading = false;
				Toast.makeText(getApplicationContext(), "暂无数据请添加",
						Toast.LENGTH_SHORT).show();
				// The counters are reset only if nothing was loaded before. A failed later page
				// leaves the earlier counts in place.
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
			} else {
				// result is the copy of list that doInBackground appended to, so this keeps every
				// page loaded so far.
				list = result;// 数据List
				listSize = list.size();
				// The first successful page creates the adapter, and later pages swap in the
				// enlarged list.
				if (adapter == null) {
					adapter = new XshztjAdapter(mContext, result, hzfs);
					listView.setAdapter(adapter);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				} else {
					adapter.updateData(result);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				}
			}
		}

		@Override
		protected List<Jxchz> doInBackground(String... params) {
			showProgressBar();

			String host = Constants.HOST;
			// Uses the current page, and hzfs as initView left it after remapping 9/10.
			// Constants.ROWS sets the page size.
			String url = host + "action=listxshzfx" + "&page=" + page
					+ "&epid=" + epid + "&hzfs=" + hzfs + "&sortid=" + sortid
					+ "&order=" + orderType + "&rows=" + Constants.ROWS
					+ "&accid=" + accid + key;
			Log.v("jcl2", String.valueOf(hzfs));

			URI uri = URI.create(url);
			try {
				String response = HttpUtils.get(uri);
				JSONObject json = new JSONObject(response);
				Log.v("lk", json.toString());
				// Matches "syserror" anywhere in the response text. The method then falls through
				// to return null, so onPostExecute also shows its no-data toast.
				if (json.toString().contains("syserror")) {
					XshztjblActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(XshztjblActivity.this, accid, accname,
									"您的账号在另一台设备登入！");
						}
					});
				} else {
					// A total of zero or less skips parsing and returns null.
					total = json.getInt("total");
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						// json is reused to hold each row object in turn.
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);

							// For hzfs 0–2, WARENO is kept as panying and the item, color and size
							// names fill sort1–sort3. The other cases read a single name key into
							// sort1. An hzfs without a case adds no row, yet the copy is still
							// returned.
							switch (hzfs) {
							case 0:

								// getString throws if a key is missing, and the catch below
								// reports that as a network toast.
								if(qxparam.equals("1")){
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}
								
								panying = json.getString("WARENO");
								sort1 = json.getString("WARENAME");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								// AMOUNT, ROWNUMBER, SKC and CURR go to retail, qichu, caigou and
								// caigouth. The adapter shows retail, caigou and caigouth in its
								// three number columns.
								jxchz = new Jxchz(sort1, retail,
										qichu, caigou, caigouth);
								jxchz.setPanying(panying);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								rows.add(jxchz);
								break;
							case 1:
								if(qxparam.equals("1")){
									
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}
								panying = json.getString("WARENO");
								sort1 = json.getString("WARENAME");
								sort2 = json.getString("COLORNAME");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								jxchz = new Jxchz(sort1, sort2,
										retail, qichu, caigou, caigouth);
								jxchz.setPanying(panying);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								rows.add(jxchz);
								break;
							case 2:
								if(qxparam.equals("1")){
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}
								
								panying = json.getString("WARENO");
								sort1 = json.getString("WARENAME");
								sort2 = json.getString("COLORNAME");
								sort3 = json.getString("SIZENAME");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								jxchz = new Jxchz(sort1, sort2,
										sort3, retail, qichu, caigou, caigouth);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								jxchz.setPanying(panying);
								rows.add(jxchz);
								break;
							case 3:
								if(qxparam.equals("1")){
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}
								
								sort1 = json.getString("TYPENAME");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								jxchz = new Jxchz(sort1, retail,
										qichu, caigou, caigouth);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								rows.add(jxchz);
								break;
							case 4:
								if(qxparam.equals("1")){
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}
								
								sort1 = json.getString("BRANDNAME");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								jxchz = new Jxchz(sort1, retail,
										qichu, caigou, caigouth);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								rows.add(jxchz);
								break;
							case 5:
								if(qxparam.equals("1")){
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}
								
								sort1 = json.getString("SEASONNAME");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								jxchz = new Jxchz(sort1, retail,
										qichu, caigou, caigouth);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								rows.add(jxchz);
								break;
							case 6:
								if(qxparam.equals("1")){
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}
								
								sort1 = json.getString("NOTEDATE");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								jxchz = new Jxchz(sort1, retail,
										qichu, caigou, caigouth);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								rows.add(jxchz);
								break;
							case 7:
								if(qxparam.equals("1")){
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}
								
								sort1 = json.getString("HOUSENAME");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								jxchz = new Jxchz(sort1, retail,
										qichu, caigou, caigouth);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								rows.add(jxchz);
								break;
							case 8:
								if(qxparam.equals("1")){
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}

								sort1 = json.getString("CUSTNAME");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								jxchz = new Jxchz(sort1, retail,
										qichu, caigou, caigouth);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								rows.add(jxchz);
								break;
							case 11:
								
								if(qxparam.equals("1")){
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}
								
								sort1 = json.getString("SALENAME");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								jxchz = new Jxchz(sort1, retail,
										qichu, caigou, caigouth);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								rows.add(jxchz);
								break;
							case 13:

								if(qxparam.equals("1")){
									pankui = json.getString("FIXEDCURR");
									diaochu = json.getString("MLCURR");
								}
								
								sort1 = json.getString("DPTNAME");
								retail = json.getString("AMOUNT");
								qichu = json.getString("ROWNUMBER");
								caigou = json.getString("SKC");
								caigouth = json.getString("CURR");

								jxchz = new Jxchz(sort1, retail,
										qichu, caigou, caigouth);
								jxchz.setDiaochu(diaochu);
								if(qxparam.equals("1")){
									jxchz.setPankui(pankui);
									jxchz.setDiaochu(diaochu);
								}
								rows.add(jxchz);
								break;
								
							}
						}
						// Returns the copy, which holds every earlier page plus this one.
						return rows;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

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

	private class myClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == backBtn.getId()) {
				onBackPressed();
			}

		}

	}

	/**
	 * Detects the footer coming into view after a scroll stops, then starts the next page load.
	 */
	private class myScroll implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int itemCount) {
			// One past the last visible position. Example: 20 rows plus the footer make 21 items;
			// with first visible 12 and 9 visible, this is 21 and equals the count, so the footer
			// is on screen.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			totalItemCount = itemCount;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Requiring SCROLL_STATE_IDLE means the load fires once per gesture, not on every
			// onScroll during a fling.
			if (totalItemCount == lastVisibleItem
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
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
	 * hzfs is fixed when the adapter is built, while updateData swaps the backing list and
	 * redraws.
	 */
	public class XshztjAdapter extends BaseAdapter {

		private Context context;
		private List<Jxchz> list;
		private LayoutInflater flater;
		private int hzfs;

		class ViewHolder {
			TextView sortTxt;
			TextView sort2Txt;
			TextView sort3Txt;
			TextView sort4Txt;
			TextView sort5Txt;
			TextView numberTxt;
			TextView retailRadioTxt;
			TextView numberRadioTxt;
		}

		public XshztjAdapter(Context context, List<Jxchz> list,
				int hzfs) {
			this.context = context;
			this.hzfs = hzfs;
			this.list = list;
			flater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void updateData(List<Jxchz> list) {
			this.list = list;
			notifyDataSetChanged();
		}
        /**
         * Scratch strings that getView overwrites for each row.
         */
        private String s,s2,s3;
        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A recycled row is not reused, so its scroller leaves the sync list.
			if (convertView != null) {
				mHScrollViews.remove(convertView.findViewById(R.id.scroll_item));
			}
			// a new row view is inflated on every call
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = flater.inflate(R.layout.activity_xshztj_item,
						null);
				XSHZScrollView hScrollView = (XSHZScrollView) convertView
						.findViewById(R.id.scroll_item);
				// Registers the row's scroller so it follows the header and starts at the current
				// horizontal offset.
				addHViews(hScrollView);
				viewHolder.sortTxt = (TextView) convertView
						.findViewById(R.id.sortname);
				viewHolder.numberTxt = (TextView) convertView
						.findViewById(R.id.number);
				viewHolder.numberRadioTxt = (TextView) convertView
						.findViewById(R.id.numberradio);
				viewHolder.retailRadioTxt = (TextView) convertView
						.findViewById(R.id.retailradio);
				viewHolder.sort4Txt = (TextView) convertView.findViewById(R.id.retailradioa1);
				viewHolder.sort5Txt = (TextView) convertView.findViewById(R.id.retailradioa2);
				viewHolder.sortTxt.setTag(position);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Jxchz jgfx = list.get(position);
			// "0.00" is shown as "0" in the underline color. Other decimals lose trailing zeros
			// and then a bare dot: "12.50" → "12.5", "12.00" → "12." → "12". The indexOf check
			// keeps integers like "100" from being stripped.
			s = jgfx.getRetail();
			if(s.equals("0.00")){
				s = "0";
				viewHolder.numberTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
			}else if(!s.equals("0.00") && s.indexOf(".") > 0){
				s = s.replaceAll("0+?$", "");
				s = s.replaceAll("[.]$", "");
			}
			viewHolder.numberTxt.setText(s);
			s2 = jgfx.getCaigou();
			if(s2.equals("0.00")){
				s2 = "0";
				viewHolder.numberRadioTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
			}else if(!s2.equals("0.00") && s2.indexOf(".") > 0){
				s2 = s2.replaceAll("0+?$", "");
				s2 = s2.replaceAll("[.]$", "");
			}
			viewHolder.numberRadioTxt.setText(s2);
			s3 = jgfx.getCaigouth();
			// CURR keeps its zeros and is only recolored when it is "0.00".
			if(s3.equals("0.00")){
				viewHolder.retailRadioTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
			}
			// Under the same qxparam rule as MyTask, these two columns show the FIXEDCURR and
			// MLCURR values.
			if(qxparam.equals("1")){
				if(jgfx.getPankui().equals("0.00")){
					viewHolder.sort4Txt.setTextColor(context.getResources().getColor(R.color.common_underline));
				}
				if(jgfx.getDiaochu().equals("0.00")){
					viewHolder.sort5Txt.setTextColor(context.getResources().getColor(R.color.common_underline));
				}
				viewHolder.sort4Txt.setText(jgfx.getPankui());
				viewHolder.sort5Txt.setText(jgfx.getDiaochu());
			}
			viewHolder.retailRadioTxt.setText(s3);

			// For hzfs 0–2 the first column shows the name with WARENO on a second line, and 1 and
			// 2 also reveal the color and size cells. Every other value shows sort1 alone.
			switch (hzfs) {
			case 0:
				viewHolder.sortTxt.setText(jgfx.getSort1() + "\r\n" + jgfx.getPanying());
				break;
			case 1:
				viewHolder.sortTxt.setText(jgfx.getSort1() + "\r\n" + jgfx.getPanying());
				viewHolder.sort2Txt = (TextView) convertView
						.findViewById(R.id.sort2_item);
				viewHolder.sort2Txt.setVisibility(View.VISIBLE);
				viewHolder.sort2Txt.setText(jgfx.getSort2());
				break;
			case 2:
				viewHolder.sortTxt.setText(jgfx.getSort1() + "\r\n" + jgfx.getPanying());
				viewHolder.sort2Txt = (TextView) convertView
						.findViewById(R.id.sort2_item);
				viewHolder.sort2Txt.setVisibility(View.VISIBLE);
				viewHolder.sort3Txt = (TextView) convertView
						.findViewById(R.id.sort3_item);
				viewHolder.sort3Txt.setVisibility(View.VISIBLE);
				viewHolder.sort2Txt.setText(jgfx.getSort2());
				viewHolder.sort3Txt.setText(jgfx.getSort3());
				break;
			default:
				viewHolder.sortTxt.setText(jgfx.getSort1());
			}
			return convertView;
		}
	}

	/**
	 * Holds the header, the footer and every registered row scroller. getView removes a row's
	 * scroller when that row's view is passed back.
	 */
	protected List<XSHZScrollView> mHScrollViews = new ArrayList<XSHZScrollView>();
	private XSHZScrollView headerScroll;
	private XSHZScrollView footScroll;

	/**
	 * Moves every registered scroller to the same offset, skipping the one held in mTouchView so
	 * it is not pushed back while it is the source.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (XSHZScrollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**
	 * A new row copies the horizontal offset of the most recently registered scroller. The copy is
	 * posted to the ListView so it runs after layout. Example: with the last scroller at 120, the
	 * new row jumps to 120; at 0 nothing is posted.
	 */
	public void addHViews(final XSHZScrollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			XSHZScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}

	/**
	 * Compared by reference in onScrollChanged.
	 */
	public HorizontalScrollView mTouchView;
	// 用于加载的线程
	class MyTask2 extends AsyncTask<String, List<String>, String> {

		/**
		 * Without qxparam "1", result is "amount|curr|mess", and "aa" marks an empty message. With
		 * "1" it is "amount|curr|fixed|ml|mess". Example: "0|0.00|aa" shows the no-data toast and
		 * stops; "15|320.00|aa" fills the labels, starts MyTask and saves the totals.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result == null){
				Toast.makeText(getApplicationContext(), "暂无数据请检查时间", Toast.LENGTH_SHORT).show();
			}else {
				Log.v("myresult", result);
				Log.i("myresult", result);
				// The pipe is escaped because split takes a regex.
				String[] s = result.split("\\|");
				if (s[0].equals("0")) {
					numberAmountTxt.setTextColor(getResources().getColor(
							R.color.common_underline));
				}
				if (s[1].equals("0.00")) {
					retailAmountTxt.setTextColor(getResources().getColor(
							R.color.common_underline));
				}
				// s[2] is the message only without qxparam "1". With "1" it holds the FIXEDCURR
				// total, which the else branch handles by testing s[4] for the message instead.
				if (s[2].equals("aa")) {
					if (s[0].equals("0") && s[1].equals("0.00")) {
						Toast.makeText(getApplicationContext(), "暂无数据 请检查时间",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					
					if (!qxparam.equals("1")) {
						Toast.makeText(XshztjblActivity.this, s[2], Toast.LENGTH_SHORT)
						.show();
						Log.v("lk", "到了这一步1");
						return;
					}else if (!s[4].equals("aa")) {
						Toast.makeText(XshztjblActivity.this, s[4], Toast.LENGTH_SHORT)
						.show();
						Log.v("lk", "到了这2步2");
						return;
					}else if(s[2].equals("0.00") && s[3].equals("0.00")){
						Toast.makeText(getApplicationContext(), "暂无数据 请检查时间",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				if(qxparam.equals("1")){
					if (s[2].equals("0.00")) {
						numberAmountTxt2.setTextColor(getResources().getColor(
								R.color.common_underline));
					}
					if (s[3].equals("0.00")) {
						retailAmountTxt2.setTextColor(getResources().getColor(
								R.color.common_underline));
					}
					
					numberAmountTxt2.setText(s[2]);
					retailAmountTxt2.setText(s[3]);
				}
				numberAmountTxt.setText(s[0]);
				retailAmountTxt.setText(s[1]);

				// Row loading starts only after the totals are accepted, so an early return above
				// leaves the list empty.
				new MyTask().execute();
				
				SharedPreferences sp = getSharedPreferences("KCJGFX",
						MODE_PRIVATE);
				Editor et = sp.edit();
				et.putString("NUMBERAMOUNT", s[0]);
				et.putString("RETAILAMOUNT", s[1]);
				if(qxparam.equals("1")){
					et.putString("NUMBERAMOUNT2", s[2]);
					et.putString("RETAILAMOUNT2", s[3]);
				}
				et.commit();
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();

			// The whole request URL comes from the stat extra.
			String url = params[0];
			URI uri = URI.create(url);
			try {
				String result = HttpUtils.get(uri);
				JSONObject json = new JSONObject(result);
				Log.v("lk", json.toString());
				if (!json.toString().contains("syserror")) {

					// Any value other than 1 means there are no totals, and null is returned.
					int total = json.getInt("result");
					String numberAmount = null, retailAmount = null, numberAmount2 = null, retailAmount2 = null, mess = null;
					double retailAmouont;
					if (total == 1) {
						
						if(qxparam.equals("1")){
							// Reveals the second total pair and its two labels, which only this
							// path makes visible.
							XshztjblActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									numberAmountTxt2.setVisibility(View.VISIBLE);
									retailAmountTxt2.setVisibility(View.VISIBLE);
									aQuery.id(R.id.textView10a).visibility(View.VISIBLE);
									aQuery.id(R.id.textView11a).visibility(View.VISIBLE);
								}
							});
							
						}
						
						numberAmount = json.getString("TOTALAMT");
						retailAmount = json.getString("TOTALCURR");
						mess = json.getString("MESS");
						if(qxparam.equals("1")){
							numberAmount2 = json.getString("FIXEDCURR");
							retailAmount2 = json.getString("MLCURR");
						}
						// Reformats TOTALCURR to two decimals, for example "1234.5" to "1234.50".
						// A non-numeric value throws and lands in the catch below.
						retailAmouont = Double.valueOf(retailAmount);
						DecimalFormat myformat = new DecimalFormat("0.00");
						retailAmount = myformat.format(retailAmouont);
						Log.v("jcl", retailAmount);
						Log.v("lk", json.toString());
						Log.v("jcl", json.getString("TOTALCURR"));

						XshztjblActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
							}
						});
					} else {
						XshztjblActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dialog.dismiss();
							}
						});
						return null;
					}

					// TextUtils.isEmpty treats null and "" alike, and both get the "aa" marker.
					if (TextUtils.isEmpty(mess)) {
						if(qxparam.equals("1")){
							return numberAmount + "|" + retailAmount + "|" + numberAmount2+ "|" + retailAmount2+ "|aa";
						}else{
							return numberAmount + "|" + retailAmount + "|aa";
						}
					} else {
						if(qxparam.equals("1")){
							return numberAmount + "|" + retailAmount + "|" + numberAmount2+ "|" + retailAmount2+ "|" + mess;
						}else{
							return numberAmount + "|" + retailAmount + "|" + mess;
						}
					}
				} else {
					// A "syserror" reply dismisses the dialog and shows the prompt. The method
					// then returns null, so onPostExecute also shows its no-data toast.
					XshztjblActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dialog.dismiss();
							ShowDialog.showPromptDialog(XshztjblActivity.this, accid, accname,
									"您的账号在另一台设备登入！");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				XshztjblActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(XshztjblActivity.this, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;

		}

	}

}
