/*
 * Shows a paged list of purchase orders (Provorderh) fetched from the server's "provorderhlist"
 * endpoint in one of three modes: plain list, filter results returned by the filter screen, or
 * quick search by text and saved dates. MyTask runs each request in the background, appends the
 * page to listProvorderh, drops repeated note ids and hands the merged list to ProvorderhAdapter,
 * while showNumber, finaltotal, finalSum and finalMoney drive the header through showNumber().
 * Changes made in the add and modify screens arrive as broadcasts, which patch the adapter and
 * adjust those counters in place instead of reloading. Scrolling to the bottom while idle loads
 * the next page until the loaded count reaches the server total, and money totals are shown only
 * when the role string starts with "1".
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.caigou.ProvorderhAdapter;
import com.calsatro.skydstore.dialog.CommonDialog;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvorderhActivity extends BaseActivity {
	private Button btn_add;
	private ImageButton imgBtn_delete;
	/**
	 * Statetag sent with filter-mode requests, taken from the filter screen's result with 2 as the
	 * default.
	 */
	private int filterStatetag;
	/**
	 * Start and end dates are read from the "provorderhFilter" preferences only when the find
	 * button is pressed, and are sent in filter and search modes when non-empty.
	 */
	private String startDate;
	private String endDate;
	private String epid;
	private String wareid;
	private String provid;
	private String key;
	private String remark;
	private String wareno;
	private String handno;
	private String accname;
	private String epname;
	private TextView tv_totalSum;
	private SharedPreferences sp;
	/**
	 * Each entry is a key/value pair that doInBackground copies into the request as s[0] mapped to
	 * s[1].
	 */
	private List<String[]> listFilter;
	/**
	 * Query mode read by doInBackground: 1 sends only base paging fields, 2 adds the filter
	 * fields, 3 adds the quick-search text and dates.
	 */
	private int mode = 1;
	/**
	 * Accumulates every page fetched since the last reset; onPostExecute merges new rows into it
	 * and then points list at the same object.
	 */
	List<Provorderh> listProvorderh = new ArrayList<Provorderh>();
	/**
	 * Both values are written by onScroll and compared in onScrollStateChanged to detect that the
	 * footer row has been reached.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	private String qxpublic;
	private LayoutInflater inflater;
	/**
	 * Blocks a second page load from starting while one is running; set in onPreExecute and
	 * cleared when onPostExecute finishes.
	 */
	private boolean isLoading;
	/**
	 * First character of the role string; only "1" reveals money totals, and it stays null when
	 * the role string is null so money stays masked.
	 */
	private String qxparam;
	private CommonDialog messageDialog;
	/**
	 * Result code from a child screen meaning the list must be reloaded from page 1 in plain-list
	 * mode.
	 */
	private static final int AAD_COMMIT_FLAG = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provorderh);
		initView();
		setListener();
		registerBroadcast();
		// First load runs in mode 1 at page 1.
		new MyTask().execute();
	}

	/**
	 * The receiver is kept in a field so onDestroy can unregister the same instance.
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.provorderhadd.commit");
		filter.addAction("action.provorderhadd.back");
		filter.addAction("action.provorderhmodi.commit");
		filter.addAction("action.provorderhmodi.delete");
		filter.addAction("action.provorderhmodi.back");
		filter.addAction("action.provorderhmodi.revoke");
		filter.addAction("action.provorderhmodi.complete");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Saved filter dates are cleared so the next visit starts without them.
		getSharedPreferences("provorderhFilter", MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Copies session values from MainActivity's static fields, binds the views and adds a hidden
	 * loading footer to the list.
	 */
	private void initView() {
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		String rolepublic = MainActivity.rolepublic;

		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname))
			tv_titlename.setText(progname);
		else
			tv_titlename.setText("采购订单");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum_provorderh);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney_provorderh);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.threeOrderColor(getApplicationContext(), color_hint);

		lv_provorderh = (ListView) findViewById(R.id.lv_provorderh);
		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added once; its load_layout is shown only while a further page is loading.
		lv_provorderh.addFooterView(footer);

		// With no role string the money figure is masked and qxparam stays null, so showNumber
		// keeps masking it too.
		if (rolepublic == null)
			tv_totalMoney.setText("***");
		else {
			qxparam = String.valueOf(rolepublic.charAt(0));
			if(!qxparam.equals("1")) {
				tv_totalMoney.setText("***");
			}
			// Quick-search input is limited to 20 characters, but only when a role string is
			// present.
			et_quick_search.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_provorderh.setOnItemClickListener(this);
		lv_provorderh.setOnItemLongClickListener(this);
		lv_provorderh.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.btn_common_searchadd:// 点击添加
			it = new Intent(ProvorderhActivity.this, ProvorderhAddActivity.class);
			it.putExtra("accid", accid);
			startActivityForResult(it, 0);
			break;
		case R.id.img_common_back:
			onBackPressed();
			break;
		// Quick search restarts at page 1 in mode 3 and clears the loaded rows, because
		// onPostExecute appends to whatever is already held.
		case R.id.img_common_find:
			page = 1;
			mode = 3;
			if (adapter != null) {
				listProvorderh.clear();
				list.clear();
				adapter.clear();
			}
			// Both branches read the same two date keys; the first one also opens the preferences
			// and keeps the handle for later presses.
			if (sp == null) {
				sp = getSharedPreferences("provorderhFilter", MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			} else {
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		// Clearing the text and reloading in mode 3 sends an empty findbox while keeping any dates
		// from the last search.
		case R.id.img_common_delete:
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				listProvorderh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_filter:
			it = new Intent(ProvorderhActivity.this, ProvorderhFilterActivity.class);
			it.putExtra("accid", accid);
			// The filter screen answers through onActivityResult with result code 3.
			startActivityForResult(it, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		getSharedPreferences("provorderhFilter", MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Switches on resultCode rather than requestCode because every child screen is started with
	 * request code 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 3:// 标示一个筛选动作
			mode = 2;
			page = 1;
			// For result code 3 the intent is expected to carry listFilter and statetag.
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			filterStatetag = data.getIntExtra("statetag", 2);
			// Old rows are dropped so filter results are not merged with earlier pages.
			list.clear();
			listProvorderh.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		case AAD_COMMIT_FLAG:
			if (adapter != null) {
				adapter.clear();
				list.clear();
				listProvorderh.clear();
			}
			mode = 1;
			page = 1;
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(ProvorderhActivity.this, ProvorderhModiActivity.class);
		// getItemAtPosition returns null for the footer row, so tapping the footer opens nothing.
		Provorderh provorderh = (Provorderh) lv_provorderh.getItemAtPosition(position);
		if (provorderh == null) {
			return;
		}
		it.putExtra("provorderh", provorderh);
		it.putExtra("position", position);
		it.putExtra("accid", accid);
		it.putExtra("epname", epname);
		startActivityForResult(it, 0);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The long press is consumed (returns true) in every case, but only an order whose
		// statetag parses to 0 offers deletion.
		Provorderh provorderh = (Provorderh) lv_provorderh.getItemAtPosition(position);
		if (provorderh == null) {
			return true;
		}
		int statetag = Integer.parseInt(provorderh.getStatetag());
		if (statetag == 0) {
			showdialog(position, provorderh);
		}
		return true;
	}

	/**
	 * The confirm button passes the order's id, number, totals and list position to delete;
	 * messageDialog holds the dialog so either button can dismiss it.
	 */
	private void showdialog(final int position, final Provorderh provorderh) {
		CommonDialog.Builder builder = new CommonDialog.Builder(this).setTitle("提示").setMessage("是否要删除此单据")
						.setPositiveButton("删除", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								delete(provorderh.getNoteid(), provorderh.getNoteno(), provorderh.getTotalamt(), provorderh.getTotalcurr(),position);
								messageDialog.dismiss();
							}
						}).setNegativeButton("取消", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								messageDialog.dismiss();
							}
						});
		messageDialog = builder.create();
		messageDialog.show();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// One past the index of the last visible row; with the footer counted, it equals
		// totalItemCount once the footer is on screen, for example first 15 plus visible 6 against
		// 20 rows plus footer gives 21 == 21.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A load starts only when the footer is visible, scrolling has stopped and no other load
		// is running.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	private void onLoad() {
		// Equal counts mean every row the server reported is already shown, for example 20 of 20,
		// so the footer is hidden and a toast is shown instead of another request.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	class MyTask extends AsyncTask<String, Void, List<Provorderh>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(List<Provorderh> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new ProvorderhAdapter(ProvorderhActivity.this, list);
				lv_provorderh.setAdapter(adapter);
				if (list.isEmpty()) {
					showNumber = 0;
					finalMoney = 0.0;
					finalSum = 0;
				}
				showNumber();
			} else {
				// The new page is merged into the accumulated rows, then later entries whose note
				// id matches an earlier one are removed, keeping the first. j counts down so a
				// removal never shifts an index still to be checked, for example ids A,B,A,C
				// become A,B,C.
				listProvorderh.addAll(result);
				result = listProvorderh;
				// remove entries with a duplicate note id
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// After this, list and listProvorderh are the same object.
				list = result;
				// The shown count is the number of distinct rows after removing repeats.
				showNumber = result.size();
				if (adapter == null) {
					adapter = new ProvorderhAdapter(ProvorderhActivity.this, result);
					lv_provorderh.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected List<Provorderh> doInBackground(String... params) {
			// showProgressBar posts to the UI thread, so it is safe to call from this background
			// thread.
			showProgressBar();
			try {
				// Columns asked of the server; each returned row is then read by the upper-case
				// keys below.
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.provid,b.provname,b.pricetype,b.discount,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag,a.overbj";

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);

				if (mode == 2) {
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag", filterStatetag);
					if (listFilter != null) {
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if (mode == 3) {
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jsonObject.put("maxdate", endDate);
					}
				}

				String response = HttpUtils.doPost("provorderhlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror reply opens a prompt on the UI thread and yields null, leaving page
				// unchanged.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ProvorderhActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				// total is the server's row count over all pages; only when it is at least 1 do
				// page and the totals advance, otherwise null is returned.
				finaltotal = json.getInt("total");
				if (finaltotal >= 1) {
					if (json.has("warning")) {
						String warning = json.getString("warning");
						CommonUtils.toastDateLimit(ProvorderhActivity.this, warning);
					}
					// page is advanced before the rows are parsed so the next call asks for the
					// following page.
					page++;
					finalSum = json.getInt("totalamount");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));

					JSONArray jsonArray = json.getJSONArray("rows");
					List<Provorderh> rows = new ArrayList<Provorderh>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						// Spaces are stripped from id and number so the repeat check compares
						// cleaned values.
						String noteid = obj.getString("ID").trim().replace(" ", "");
						// Each row overwrites the activity's accid, which later intents pass on.
						accid = obj.getString("ACCID");
						String noteno = obj.getString("NOTENO").trim().replace(" ", "");
						String notedate = obj.getString("NOTEDATE");
						String provid = obj.getString("PROVID");
						String provname = obj.getString("PROVNAME");
						String operant = obj.getString("OPERANT");
						String handno = obj.getString("HANDNO");
						String statetag = obj.getString("STATETAG");
						String totalamt = obj.getString("TOTALAMT");
						String totalcurr = obj.getString("TOTALCURR");
						String prov_pricetype = obj.getString("PRICETYPE");
						String prov_discount = obj.getString("DISCOUNT");
						int overbj = obj.getInt("OVERBJ");
						
						// Missing supplier price type defaults to "0" and missing discount to "1".
						if(TextUtils.isEmpty(prov_pricetype)) {
							prov_pricetype = "0";
						}
						if(TextUtils.isEmpty(prov_discount)){
							prov_discount = "1";
						}
						Provorderh provorderh = new Provorderh(noteid, noteno, accid, notedate, provid, operant,statetag,handno, 
								totalamt, totalcurr,provname, prov_pricetype, prov_discount);
						provorderh.setOverbj(overbj);
						rows.add(provorderh);
					}
					return rows;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});

			}
			return null;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Every edit of the search text zeroes the counters and header; the list itself is reloaded
	 * only when find is pressed.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0.0;
		finaltotal = 0;
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str.length() == 0) {
			// The clear button is visible only while the search box holds text.
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the four counters to the header; money is formatted with ArithUtils.convert only when
	 * qxparam is "1", otherwise masked.
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum+"");
		if("1".equals(qxparam)) {
			String mFinalMoney = ArithUtils.convert(finalMoney);
			tv_totalMoney.setText(mFinalMoney);
		}else {
			tv_totalMoney.setText("***");
		}
	}

	private ListView lv_provorderh;
	private ImageButton imgBtn_find;
	private TextView tv_totalMoney;
	private TextView tv_totalRecord;
	private int page = 1;

	private ImageButton imgBtn_add;
	private ImageButton imgBtn_filter;
	private int showNumber = 0;
	private double finalMoney;
	private int finalSum;
	private EditText et_quick_search;
	private ImageButton imgBtn_back;
	private TextView tv_titlename;
	private TextView tv_showRecord;
	private View footer;
	private int finaltotal;
	private String accid;
	private List<Provorderh> list = new ArrayList<Provorderh>();
	/**
	 * Handles broadcasts from the add and modify screens and from delete, updating the adapter and
	 * the running totals instead of reloading.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// A masked money value "***" is counted as 0. With no adapter yet the list starts with
			// this order and the counters are set from it; otherwise addItem returns the new shown
			// count and the totals grow by the order's values.
			if (action.equals("action.provorderhadd.commit")) {
				Provorderh provorderh = (Provorderh) intent.getSerializableExtra("provorderh");
				String totalamt = provorderh.getTotalamt();
				String totalcurr = provorderh.getTotalcurr();
				// 权限的判断
				if(totalcurr.equals("***")) totalcurr = "0";
				if (adapter == null) {
					list.add(provorderh);
					adapter = new ProvorderhAdapter(ProvorderhActivity.this, list);
					lv_provorderh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0 ;
						finalMoney = 0.0;
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(provorderh);
					finaltotal = finaltotal + 1;
					// Empty amount or money adds nothing to either total.
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0 ;
						finalMoney = finalMoney + 0.0;
					}
					showNumber();
				}
			} else if (action.equals("action.provorderhadd.back")) {
				Provorderh provorderh = (Provorderh) intent.getSerializableExtra("provorderh");
				String totalamt = provorderh.getTotalamt();
				String totalcurr = provorderh.getTotalcurr();
				// 权限的判断
				if(totalcurr.equals("***")) totalcurr = "0";
				if (adapter == null) {
					list.add(provorderh);
					adapter = new ProvorderhAdapter(ProvorderhActivity.this, list);
					lv_provorderh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					} else {
						finalSum = 0 ;
						finalMoney = 0.0;
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(provorderh);
					finaltotal = finaltotal + 1;
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					} else {
						finalSum = finalSum + 0 ;
						finalMoney = finalMoney + 0.0;
					}
					showNumber();
				}
			} else if (action.equals("action.provorderhmodi.commit")) {
				Provorderh provorderh = (Provorderh) intent.getSerializableExtra("provorderh");
				int position = intent.getIntExtra("position", 0);
				// Totals are read from the adapter before and after upData so finalSum moves by
				// the edited row's change, for example adapter 50 before, 55 after, so finalSum
				// grows by 5.
				int oldSum = adapter.getTotalAmount();
				// Money is only tracked when qxparam is "1"; otherwise oldMoney is 0 and
				// finalMoney is left alone.
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
				showNumber = adapter.upData(position, provorderh);
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				// 权限的判断
				if("1".equals(qxparam)){
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			} else if (action.equals("action.provorderhmodi.delete")) {
				// page steps back by one but never below 1, for example 3 becomes 2 and 1 stays 1.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Provorderh provorderh = (Provorderh) intent.getSerializableExtra("provorderh");
				int position = intent.getIntExtra("position", -1);
				String totalamt = provorderh.getTotalamt();
				String totalcurr = provorderh.getTotalcurr();
				showNumber = adapter.deleteItem(position);
				finaltotal = finaltotal - 1;
				// Totals are reduced only when both the amount and money strings are non-empty;
				// money only when qxparam is "1".
				if (!totalamt.equals("") && !totalcurr.equals("")) {
					finalSum = finalSum - Integer.parseInt(totalamt);
					// 权限的判断
					if("1".equals(qxparam)){
						finalMoney = finalMoney - Double.parseDouble(totalcurr);
					}
				}
				showNumber();
			} else if (action.equals("action.provorderhmodi.back")) {
				Provorderh provorderh = (Provorderh) intent.getSerializableExtra("provorderh");
				int position = intent.getIntExtra("position", -1);
				int oldSum = adapter.getTotalAmount();
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
				showNumber = adapter.upData(position, provorderh);
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				// 权限的判断
				if("1".equals(qxparam)){
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			} else if (action.equals("action.provorderhmodi.revoke")) {
				int position = intent.getIntExtra("position", -1);
				if(position != -1) {
					String operant = intent.getStringExtra("operant");
					String totalamt = intent.getStringExtra("totalamt");
					String totalcurr = intent.getStringExtra("totalcurr");
					if(!TextUtils.isEmpty(operant)) {
						if(TextUtils.isEmpty(totalamt)) totalamt = "0";
						if(TextUtils.isEmpty(totalcurr)) totalcurr = "0";
						if(totalcurr.equals("***")) totalcurr = "0";
						if(operant.equals(epname)) {
							adapter.revokeNote(position);
						}else {
							showNumber = adapter.deleteItem(position);
							if (page - 1 == 0) {
								page = 1;
							} else {
								page = page - 1;
							}
							finaltotal = finaltotal - 1;
							finalSum = finalSum - Integer.parseInt(totalamt);
							finalMoney = finalMoney - Double.parseDouble(totalcurr);
							showNumber();
						}
					}
				}
				
			}else if (action.equals("action.provorderhmodi.complete")) {
				// With a position given, the row's overbj value is updated through the adapter.
				int position = intent.getIntExtra("position", -1);
				int overbj = intent.getIntExtra("overbj", 0);
				if(position != -1) {
					adapter.updateObverbjState(position, overbj);
				}
			} 
		}
	}

	private MyBroadcastReceiver receiver;
	/**
	 * Null until the first load finishes or the first order is added; the modify, delete, revoke
	 * and complete branches call it directly.
	 */
	private ProvorderhAdapter adapter;
	private int tag = 1;
	/**
	 * Shared loading dialog, created lazily by showProgressBar; onPostExecute dismisses and clears
	 * it so the next load builds a new one.
	 */
	private Dialog dialog;
	/**
	 * Posts to the UI thread so it can be called from background threads, reusing the dialog when
	 * one exists.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(ProvorderhActivity.this);
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Runs on a new thread and posts id and note number to "delprovorderhbyid". On result 1 it
	 * broadcasts the modify-delete action with the totals and position, so the receiver's delete
	 * branch updates the row and counters; each outcome dismisses the loading dialog on the UI
	 * thread.
	 */
	private void delete(final String noteid, final String noteno,final String totalamt, final String totalcurr, final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					String response = HttpUtils.doPost("delprovorderhbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ProvorderhActivity.this, "", "", syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ProvorderhActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									Intent it = new Intent();
									// Only the totals are set because the delete branch of the
									// receiver reads no other field.
									Provorderh provorderh = new Provorderh();
									provorderh.setTotalamt(totalamt);
									provorderh.setTotalcurr(totalcurr);
									it.putExtra("provorderh", provorderh);
									it.putExtra("position", position);
									it.setAction("action.provorderhmodi.delete");
									sendBroadcast(it);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ProvorderhActivity.this, msg, Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
}
