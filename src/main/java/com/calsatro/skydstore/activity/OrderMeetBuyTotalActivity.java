/*
 * Shows a paged, sortable list of per-dealer order totals for the order meeting passed in the
 * "guestid" extra, with a summary of record, quantity, money and skc counts. Every fetch runs in
 * MyTask: doInBackground builds the query from page, sort, order, the optional ware filter and
 * key, parses the "total" header and "rows" array, and onPostExecute hands the accumulated list to
 * the adapter. Changing a sort radio, picking a code in WarecodeHelpActivity or clearing the
 * filter resets page to 1 and clears the adapter before fetching again. Reaching the footer while
 * idle loads the next page unless all total rows are already in list. isLoading blocks overlapping
 * scroll loads.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.OrderMeetBuyTotalAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetBuyTotalActivity extends Activity implements
		OnScrollListener {

	/**
	 * Footer row whose load_layout is shown while a scroll-triggered page load runs and hidden
	 * when a result arrives or paging ends.
	 */
	private View footer;
	/**
	 * Set in onPreExecute and onScrollStateChanged, cleared in onPostExecute or onLoad; while
	 * true, reaching the bottom starts no new fetch.
	 */
	private boolean isLoading;
	/**
	 * One past the last visible row index, kept by onScroll for the bottom check.
	 */
	private int lastVisibleItem;
	private LayoutInflater inflater;
	private int totalItemCount;
	/**
	 * Rows on screen; MyTask copies it before fetching and replaces it with the returned list.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private OrderMeetBuyTotalAdapter adapter;
	public ListView listView;
	private Kcjgfx jgfx;

	private String codeName;
	private String amount;
	private String rateAMT;
	private String curr;
	private String rateCUR;
	private String url;
	private String wareNo;// 款号
	private String wareid;
	/**
	 * Next server page to request; reset to 1 for each new query and incremented only after a
	 * non-empty total header is parsed.
	 */
	private int page = 1;
	/**
	 * Filter mode: 1 sends the typed text as wareno, 2 sends the wareid picked in
	 * WarecodeHelpActivity.
	 */
	private int date = 1;
	/**
	 * Total record count, the first field of the total header; onLoad compares list size with it
	 * to stop paging.
	 */
	private int total;
	private int listSize;
	private AQuery aQuery;
	private String epid;
	private String omid;
	private TextView title2;

	private EditText jxsTxt_jxchz;
	private TextView moneyTxt;
	private TextView numTxt;
	private String moneyStr;
	private String numStr;
	private TextView showRecord;
	private TextView totalRecord;
	private ImageButton clearBtn;
	private ImageButton jxsBtn_zb;
	private String sumStr;
	/**
	 * Server sort column, amount or retailcurr, switched by rgGroupone; order is asc or desc,
	 * switched by rgGrouptwo.
	 */
	private String sort = "amount";
	private String order = "desc";

	private String accid = "1";
	private String accname;
	private Intent intent;
	private Dialog dialog;
	/**
	 * Suffix from SingatureUtil for epid, appended unchanged to every request URL.
	 */
	private String key;
	private TextView skcTxt;
	private String skcStr;
	private RadioGroup rgGroupone;
	private RadioGroup rgGrouptwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_meet_buy_total);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		aQuery = new AQuery(this);
		// Account and epid come from MainActivity's static fields, so they must be set before this
		// screen opens.
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid=MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		// Sent as the omid query parameter and forwarded as guestid to OrderMeetSeeDoneActivity.
		omid = getIntent().getStringExtra("guestid");
		initView();
		initlitener();
	}

	private void initView() {
		title2 = (TextView) findViewById(R.id.tv_common_title_other);
		title2.setText("经销商订货汇总");
		jxsBtn_zb = (ImageButton) findViewById(R.id.imgBtn_jxs_jxchz);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		jxsTxt_jxchz = (EditText) findViewById(R.id.et_jxs_jxchz);

		skcTxt = (TextView) findViewById(R.id.textView7d1);
		rgGroupone = (RadioGroup) findViewById(R.id.rgb_sex);
		rgGrouptwo = (RadioGroup) findViewById(R.id.rgb_sex2);
		numberRb = (RadioButton) findViewById(R.id.rdb_man_gv_a);
		moneyRb = (RadioButton) findViewById(R.id.rdb_woman_gv_a);
		upRb = (RadioButton) findViewById(R.id.rdb_man_gv_up);
		downRb = (RadioButton) findViewById(R.id.rdb_man_gv_down);
		numTxt = (TextView) findViewById(R.id.textView6d1);
		moneyTxt = (TextView) findViewById(R.id.textView71);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		listView = (ListView) findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added before any adapter is set, which older Android versions require.
		listView.addFooterView(footer);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new MyItemClick());

		// Reads the radio defaults so the first fetch matches the checked buttons.
		if (numberRb.isChecked() == true) {
			sort = "amount";
		} else if (moneyRb.isChecked() == true) {
			sort = "retailcurr";
		}
		if (upRb.isChecked() == true) {
			order = "asc";
		} else if (downRb.isChecked() == true) {
			order = "desc";
		}
		Log.v("lk", "omid是" + omid);
		Log.v("lk", "sort是" + sort);
		Log.v("lk", "order是" + order);
		new MyTask().execute();
		jxsTxt_jxchz.setOnClickListener(new MyClick());
		clearBtn.setOnClickListener(new MyClick());
		jxsBtn_zb.setOnClickListener(new MyClick());

		aQuery.id(R.id.img_common_back_other).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OrderMeetBuyTotalActivity.this.finish();
			}
		});

	}

	private class MyClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Opens the code helper with the typed text; the chosen code comes back through
			// onActivityResult.
			case R.id.imgBtn_jxs_jxchz:
				String wareno = jxsTxt_jxchz.getText().toString();
				intent = new Intent();
				intent.putExtra("accid", accid);
				intent.putExtra("wareno", wareno);
				intent.setClass(OrderMeetBuyTotalActivity.this,
						WarecodeHelpActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.img_common_delete:
				jxsTxt_jxchz.setText("");
				page = 1;
				// Back to wareno mode; with the text now empty the next query carries no ware
				// filter.
				date = 1;
				clearBtn.setVisibility(View.GONE);

				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
				break;
			default:
				break;
			}
		}
	}

	private RadioButton numberRb, moneyRb, upRb, downRb;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code; only result code 1 with a WareCode in "warecode" applies a
		// filter.
		switch (resultCode) {
		case 1:
			WareCode warecode = (WareCode) data
					.getSerializableExtra("warecode");
			wareNo = warecode.getWareno();
			wareid = warecode.getWareId();
			jxsTxt_jxchz.setText(wareNo);
			page = 1;
			// Mode 2 makes the next fetch filter by wareid instead of the displayed text.
			date = 2;
			clearBtn.setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.clear();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	private void initlitener() {
		rgGroupone
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rdb_man_gv_a:
							// Reloads only when the column actually changes; the ware filter and
							// date mode are kept.
							if (!sort.equals("amount")) {
								if (adapter != null) {
									adapter.clear();
								}
								sort = "amount";
								page = 1;
								new MyTask().execute();
							}
							break;
						case R.id.rdb_woman_gv_a:
							if (!sort.equals("retailcurr")) {
								if (adapter != null) {
									adapter.clear();
								}
								sort = "retailcurr";
								page = 1;
								new MyTask().execute();
							}
							break;
						}
					}
				});
		rgGrouptwo
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rdb_man_gv_up:
							if (!order.equals("asc")) {
								if (adapter != null) {
									adapter.clear();
								}
								order = "asc";
								page = 1;
								new MyTask().execute();
							}
							break;
						case R.id.rdb_man_gv_down:
							if (!order.equals("desc")) {
								if (adapter != null) {
									adapter.clear();
								}
								order = "desc";
								page = 1;
								new MyTask().execute();
							}
							break;
						}
					}
				});

		// The summary row opens OrderMeetSeeDoneActivity for the whole meeting with tag 1 and
		// fromtag 77.
		aQuery.id(R.id.linearLayout11).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(OrderMeetBuyTotalActivity.this,
						OrderMeetSeeDoneActivity.class);
				intent.putExtra("guestid", omid);
				intent.putExtra("tag", 1);
				intent.putExtra("fromtag", 77);// 界面跳转的来源
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

	}



	private void onLoad() {
		// Stops once every row counted in total is loaded; otherwise fetches the page held in
		// page.
		if (list.size() == total) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	public void showProgressBar() {

		// Posted to the UI thread because doInBackground calls this; onPostExecute dismisses the
		// dialog.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog
						.getLoadingDialog(OrderMeetBuyTotalActivity.this);
				dialog.show();
			}
		});
	}

	class MyItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The footer was added without data, so tapping it yields null and is ignored.
			jgfx = (Kcjgfx) listView.getItemAtPosition(position);
			if (jgfx == null) {
				return;
			}
			Intent intent = new Intent(OrderMeetBuyTotalActivity.this,
					OrderMeetSeeDoneActivity.class);
			// Forwards the row's retail radio as accid and its Skc, filled from ACCNAME in
			// doInBackground, as accname.
			intent.putExtra("accid", jgfx.getRetailRadio());
			intent.putExtra("accname", jgfx.getSkc());
			intent.putExtra("guestid", omid);
			intent.putExtra("fromtag", 88);// 界面跳转的来源
			intent.putExtra("date", 2);
			intent.putExtra("tag", 0);
			startActivity(intent);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when idle with the footer visible: with 20 rows plus footer, totalItemCount
		// is 21, and first 12 plus 9 visible gives 21.
		if (lastVisibleItem == totalItemCount
				&& scrollState == SCROLL_STATE_IDLE) {
			if (isLoading) {
			} else {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	private void showNumber() {
		showRecord.setText(listSize + "");
		totalRecord.setText(total + "");
		numTxt.setText(numStr);
		skcTxt.setText(skcStr);
		// Pads money to two decimals: "123.5" gives bitPos 3 and 5-3-1=1 digit, shown as "123.50";
		// "123" becomes "123.00"; two decimals are shown as is.
		int bitPos = moneyStr.indexOf(".");
		if (bitPos >= 0) {
			int numOfBits = moneyStr.length() - bitPos - 1;
			if (numOfBits == 1) {
				moneyTxt.setText(moneyStr + "0");
			} else if (numOfBits == 2) {
				moneyTxt.setText(moneyStr);
			}
		} else {
			moneyTxt.setText(moneyStr + ".00");
		}

	}

	// 类型、接受参数、进度、返回值
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
		private List<Kcjgfx> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Snapshot taken on the UI thread, before the background work reads it.
			rows = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Null means a failed request, a syserror reply or an empty total; the list is kept
			// and numbers are refreshed only if an earlier fetch set moneyStr, since showNumber
			// needs it.
			if (result == null) {
				if (list.isEmpty()) {
					listSize = 0;
				}
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (moneyStr != null) {
					showNumber();
				}
			} else {
				list = result;
				listSize = list.size();
				// The first successful result creates the adapter; later ones pass the full
				// accumulated list to updateData.
				if (adapter == null) {
					adapter = new OrderMeetBuyTotalAdapter(
							OrderMeetBuyTotalActivity.this, result);
					listView.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					adapter.updateData(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showNumber();
					isLoading = false;
				}
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar();
			// If the text was edited after picking a code, falls back to wareno mode so the typed
			// text is used.
			if (date == 2 && !jxsTxt_jxchz.getText().toString().trim().equals(wareNo)) date = 1;
			wareNo = jxsTxt_jxchz.getText().toString().trim();
			// Query carries page, Constants.ROWS, sort, order and omid, followed by the key
			// suffix.
			url = Constants.HOST + "action=listomdetailjxshz&page=" + page
					+ "&rows=" + Constants.ROWS + "&sort=" + sort + "&order="
					+ order + "&omid=" + omid + key;
			if (!wareNo.equals("")) {
				if (date == 1) {
					url = url + "&wareno=" + Uri.encode(wareNo);
				} else if (date == 2) {
					url = url + "&wareid=" + wareid;
				}
			}

			URI uri = URI.create(url);
			try {
				// 获得请求服务器（返回数据）
				String truple = HttpUtils.get(uri);
				JSONObject json = new JSONObject(truple);
				Log.v("info", json.toString());
				// Any "syserror" in the reply shows the logged-in-elsewhere prompt and the task
				// returns null.
				if (json.toString().contains("syserror")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									OrderMeetBuyTotalActivity.this, accid,
									accname, "您的账号在另一台设备登入！");
						}
					});
				} else {
					String dataStr = json.getString("total");
					// An empty total header means no data: page is not advanced and null is
					// returned.
					if (!dataStr.equals("")) {
						page++;
						// Header fields are caret-separated: "120^3400^56789.5^42" gives total
						// 120, numStr "3400", moneyStr "56789.5" and skcStr "42".
						String[] sumData = dataStr.split("\\^");
						total = Integer.valueOf(sumData[0]);
						sumStr = sumData[0];
						numStr = sumData[1];
						moneyStr = sumData[2];
						skcStr=sumData[3];

						Log.v("lk", "到了这一步");
						Log.v("lk", "==sumStr===" + sumStr);
						Log.v("lk", "==numStrr===" + numStr);
						Log.v("lk", "==moneyStr===" + moneyStr);
						 JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							// COMPANY, AMOUNT, RETAILCURR, SKC and ACCID fill the constructor;
							// ACCNAME goes to setSkc and ROWNUMBER to setImageurl.
							codeName = json.getString("COMPANY");
							amount = json.getString("AMOUNT");
							rateAMT = json.getString("RETAILCURR"); // 零售金额
							curr = json.getString("SKC");
							rateCUR = json.getString("ACCID");
							String warename = json.getString("ACCNAME");
							String imaegurl = json.getString("ROWNUMBER");

							jgfx = new Kcjgfx(codeName, amount, rateAMT,
									curr, rateCUR);
							jgfx.setSkc(warename);
							jgfx.setImageurl(imaegurl);
							// Rows are appended to a copy of the list already on screen, so the
							// returned list holds every page fetched so far and the adapter gets
							// the whole set.
							rows.add(jgfx);
						}
						return rows;
					}
				}

			} catch (Exception e) {
				// Network and JSON errors fall through to the null return, which onPostExecute
				// treats like an empty result.
				e.printStackTrace();
			}
			return null;
		}
	}
}
