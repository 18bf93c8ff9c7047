/*
 * Shows a paged, sortable and searchable list of per-ware totals for the omid passed in the
 * "guestid" extra, fetched from the listomdetailtotal action. initView reads the radio buttons and
 * starts the first MyTask. Later tasks are started by radio changes, the find and clear buttons,
 * and scrolling onto the footer; each builds its URL from the shared sort, order, page and date
 * fields. Each task parses the "total" string into the summary fields and the rows into Kcjgfx
 * items, and onPostExecute appends them to list and refreshes the counters through showNumber.
 * Tapping a row opens OrderMeetTotalDetailActivity with that row's values.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.OrderMeetTotalAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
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

public class OrderMeetSeeTotalMeetActivity extends Activity implements OnScrollListener {
	private TextView title2, showRecord, totalRecord, numTxt, moneyTxt, skcTxt;
	private RadioButton warenoRb, numberRb, moneyRb,upRb,downRb;
	private ImageButton findBtn, clearBtn;
	public ListView listView;
	private EditText searchTxt;
	private Dialog dialog;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Set when a fetch starts and cleared when the newest task finishes; onScrollStateChanged
	 * checks it so that one scroll gesture cannot queue a second page request.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	/**
	 * page is the next page to request and only advances on a successful load. date set to 1
	 * requests without a filter; any other value (the find button uses 3) adds the search text as
	 * findbox.
	 */
	private int page = 1, date = 1, totalItemCount, listSize;
	/**
	 * sort and order default to ware number ascending until initView reads the radio buttons; key
	 * is appended directly after accid in every request URL.
	 */
	private String str, sort="wareno", order="asc",accid="1", codeName, amount,
			 omid, curr, rateAMT, rateCUR, sumStr, numStr, moneyStr, skcStr,accname,epid
			 ,params,key;
	/**
	 * Accumulates every page loaded so far and is the same list object handed to the adapter.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	/**
	 * Row count reported by the server as the first "^" field of "total"; onLoad compares
	 * list.size() against it to decide whether more pages remain.
	 */
	private int total;
	private AQuery aQuery;
	private OrderMeetTotalAdapter adapter;
	private LinearLayout layout2;
	private RadioGroup rgGroupone;
	private RadioGroup rgGrouptwo;
	private Kcjgfx jgfx;
	/**
	 * The most recently started task; onPostExecute ignores results from any other task.
	 */
	private MyTask currentTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_seemeet);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		aQuery = new AQuery(this);
		
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		// Computed once here from epid and reused unchanged for every page request.
		key = SingatureUtil.getSingature(epid);
		omid  = getIntent().getStringExtra("guestid");
		initView();
		initlitener();
	}
	private void initView() {
		title2 = (TextView) findViewById(R.id.tv_common_title_other);
		title2.setText("订货商品汇总");
		layout2=(LinearLayout) findViewById(R.id.rl2);
		layout2.setVisibility(View.GONE);
		skcTxt = (TextView) findViewById(R.id.sortName1);
		rgGroupone=(RadioGroup) findViewById(R.id.rgb_sex);
		rgGrouptwo=(RadioGroup) findViewById(R.id.rgb_sex2);
		warenoRb = (RadioButton) findViewById(R.id.rdb_man_gv_no);
		numberRb  = (RadioButton) findViewById(R.id.rdb_man_gv_a);
		moneyRb = (RadioButton) findViewById(R.id.rdb_woman_gv_a);
		upRb = (RadioButton) findViewById(R.id.rdb_man_gv_up);
		downRb = (RadioButton) findViewById(R.id.rdb_man_gv_down);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		numTxt = (TextView) findViewById(R.id.textView6d1);
		moneyTxt = (TextView) findViewById(R.id.textView71);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		listView = (ListView) findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getApplicationContext());
		// The footer stays attached for the activity's lifetime and only its load_layout is shown
		// or hidden, so the adapter's item count plus one is what onScroll sees as totalItemCount.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(new MyItemClick());
		// Takes the initial sort and order from the layout's checked buttons before the first
		// fetch, so the first request matches what the radio groups show.
		if (numberRb.isChecked()) {
			sort = "amount";
		} else if (moneyRb.isChecked()) {
			sort = "retailcurr";
		}else if(warenoRb.isChecked()){
			sort = "wareno";
		}
		if (upRb.isChecked()) {
			order = "asc";
		} else if (downRb.isChecked()) {
			order = "desc";
		}
		Log.v("lk", "omid是" + omid);
		Log.v("lk", "sort是" + sort);
		Log.v("lk", "order是" + order);
		
		new MyTask().execute();
	}
	private void initlitener() {
		rgGroupone
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int id) {
						if (id == R.id.rdb_man_gv_a) {
							// The value check skips a reload when the listener fires for the
							// option already in effect; a real change restarts paging from page 1.
							if (!sort.equals("amount")) {
								if(adapter!=null)
									adapter.clear();
								sort = "amount";
								page = 1;
								new MyTask().execute();
							}
						}else if (id == R.id.rdb_woman_gv_a) {
							if (!sort.equals("retailcurr")) {
								if(adapter!=null)
									adapter.clear();
								sort = "retailcurr";
								page = 1;
								new MyTask().execute();
							}
						}else if (id == R.id.rdb_man_gv_no) {
							if (!sort.equals("wareno")) {
								if(adapter!=null)
									adapter.clear();
								sort = "wareno";
								page = 1;
								new MyTask().execute();
							}
						}
					}
				});
		rgGrouptwo
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int id) {
						if (id == R.id.rdb_man_gv_up) {
							if (!order.equals("asc")) {
								if(adapter!=null)
									adapter.clear();
								order = "asc";
								page = 1;
								new MyTask().execute();
							}
						}else if (id == R.id.rdb_man_gv_down) {
							if (!order.equals("desc")) {
								if(adapter!=null)
									adapter.clear();
								order = "desc";
								page = 1;
								new MyTask().execute();
							}
						}
					}
				});
		aQuery.id(R.id.img_common_back_other).clicked(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
		clearBtn.setOnClickListener(new MyClick());
		findBtn.setOnClickListener(new MyClick());
		searchTxt.addTextChangedListener(new MyWatcher());
	}

	private void onLoad() {
		// Reached with isLoading already set by the scroll handler. When every row is present the
		// footer is hidden instead of starting another request.
		if (list.size() == total) {
			Toast.makeText(getApplicationContext(),"已加载完全部数据",Toast.LENGTH_SHORT).show();
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Fetches one page of totals and returns its rows; onPostExecute appends them to list, so the
	 * adapter always receives every page loaded so far.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Recording the task here, on the UI thread, lets a newer request (for example a sort
			// change during a page load) supersede an older one.
			currentTask = this;
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			// A task superseded by a newer request leaves the rows and page to that request.
			if (currentTask != this) {
				return;
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null result means an error, a syserror reply or an empty total; the counters show
			// the rows still displayed.
			if (result == null) {
				listSize = adapter == null ? 0 : adapter.getCount();
				showNumber();
				isLoading = false;
			}else {
			// A successful page moves page forward by one, so the next scroll-triggered task asks
			// for the following page.
			page++;
			list.addAll(result);
			// result now refers to the accumulated list, so the adapter is always given all rows
			// loaded so far and not just the latest page.
			result = list;
			list = result;
			listSize = list.size();
			if (adapter == null) {
				adapter = new OrderMeetTotalAdapter(OrderMeetSeeTotalMeetActivity.this, result);
				listView.setAdapter(adapter);
				showNumber();
				isLoading = false;
			} else {
				adapter.updateData(result);
				showNumber();
				isLoading = false;
			}
			}

		}

		@Override
		protected List<Kcjgfx> doInBackground(String... arg) {
			// Posts the loading dialog to the UI thread; onPostExecute dismisses it through the
			// shared dialog field.
			showProgressBar();
			// Unfiltered requests omit findbox entirely; filtered ones URL-encode the search box
			// text so spaces and symbols survive in the query.
			if (date == 1) {
				str = Constants.HOST + "action=listomdetailtotal&page=" + page
						+ "&rows=" + Constants.ROWS + "&sort=" + sort + "&order="+ order + 
						"&omid=" + omid+"&accid="+accid+key;
			} else{
				String param = Uri.encode(searchTxt.getText().toString());
				str = Constants.HOST + "action=listomdetailtotal&page=" + page
						+ "&rows=" + Constants.ROWS + "&findbox="+param+"&sort="+sort+"&order="
							+ order + "&omid=" + omid+"&accid="+accid+key;
			}
			Log.v("lk", str);
			URI uri = URI.create(str);
			try {
				String string = HttpUtils.get(uri);
				JSONObject json = new JSONObject(string);
				Log.v("info", json.toString());
				// The check runs on the whole serialized reply, so "syserror" anywhere in it shows
				// the signed-in-elsewhere prompt and the task returns null.
				if (json.toString().contains("syserror")) {
					 //弹出安全退出的提示框
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(OrderMeetSeeTotalMeetActivity.this,
									accid, accname,"您的账号在另一台设备登入！");
						}
					});
				} else {
					String dataStr = json.getString("total");
					// An empty total yields null with no message, and onPostExecute then keeps the
					// current rows. Example: "25^130^4560.5^12" gives total 25 with numStr "130",
					// moneyStr "4560.5" and skcStr "12". A string with fewer than four fields
					// throws and falls into the network-error toast.
					if (!dataStr.equals("")) {
						List<Kcjgfx> rows = new ArrayList<Kcjgfx>();
						String[] s = dataStr.split("\\^");
						total = Integer.valueOf(s[0]);
						sumStr = s[0];
						numStr = s[1];
						moneyStr =  s[2];
						skcStr = s[3];
						Log.v("lk","到了这一步");
						Log.v("lk","==sumStr==="+sumStr);
						Log.v("lk","==numStrr==="+numStr);
						Log.v("lk","==moneyStr==="+moneyStr);
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							// json is reused for each row object; the summary fields above were
							// already read from the outer reply.
							json = array.getJSONObject(i);
							codeName = json.getString("WARENO");
							amount = json.getString("AMOUNT");
							rateAMT = json.getString("RETAILSALE");
							curr = json.getString("RETAILCURR");
							rateCUR = json.getString("WAREID");
							String warename = json.getString("WARENAME");
							String imaegurl = json.getString("IMAGENAME");
							jgfx = new Kcjgfx(codeName, amount,
									rateAMT, curr, rateCUR);
							jgfx.setSkc(warename);
							jgfx.setImageurl(imaegurl);
							rows.add(jgfx);
						}
						return rows;
					}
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
	
	private class MyClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Both buttons clear the adapter and reload from page 1. Clear also blanks the text
			// and returns to unfiltered mode, while find filters only when the box is non-empty.
			switch (v.getId()) {
			case R.id.img_common_delete:
				searchTxt.setText("");
				if(adapter!=null)
					adapter.clear();
				page=1;
				date=1;
				new MyTask().execute();
				break;
			case R.id.img_common_find:
				params = searchTxt.getText().toString();
				if(params.equals("")){
					date=1;
				}else if(!params.equals("")){
					date=3;
				}
				if(adapter!=null)
					adapter.clear();
				page=1;
				new MyTask().execute();
				break;
			}
		}
	}
	class MyWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Typing only refreshes the counters and toggles the clear button; a new search is
			// sent only when the find button is pressed.
			showRecord.setText(listSize + "");
			totalRecord.setText(total + "");
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			if (str.length() > 0) {
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				clearBtn.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// load the next page once scrolling stops at the end of the list
		if (lastVisibleItem == totalItemCount
				&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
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
		// 当前页面最后一条记录号
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	class MyItemClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// The footer was added without data, so tapping it returns null here and opens
			// nothing.
			jgfx = (Kcjgfx) listView.getItemAtPosition(position);
			if (jgfx == null) {
				return;
			}
			Intent intent = new Intent(OrderMeetSeeTotalMeetActivity.this,
					OrderMeetTotalDetailActivity.class);
			intent.putExtra("wareid",jgfx.getRetailRadio());
			intent.putExtra("omid", omid);
			intent.putExtra("value", "4");
			intent.putExtra("position", position);
			String retailStr = jgfx.getRetail();
			// Pads the retail value to two decimals before passing it as "curr": "12.5" becomes
			// "12.50" and "12" becomes "12.00". The "allmoney" value below is padded the same way.
			int retailBitPos = retailStr.indexOf(".");
			if (retailBitPos >= 0) {
			int retailBits = retailStr.length() - retailBitPos - 1;
			if(retailBits == 1) {
				intent.putExtra("curr",jgfx.getRetail()+"0");
			}else if(retailBits == 2){
				intent.putExtra("curr",jgfx.getRetail());
			}
			}else{
				intent.putExtra("curr",jgfx.getRetail()+".00");
			}
			intent.putExtra("wareno",jgfx.getSortName());
			intent.putExtra("warename",jgfx.getSkc());
			intent.putExtra("number", jgfx.getNumber());
			String ratioStr = jgfx.getNumberRatio();
			int ratioBitPos = ratioStr.indexOf(".");
			if (ratioBitPos >= 0) {
			int ratioBits = ratioStr.length() - ratioBitPos - 1;
			if(ratioBits == 1) {
				intent.putExtra("allmoney", jgfx.getNumberRatio()+"0");
			}else if(ratioBits == 2){
				intent.putExtra("allmoney", jgfx.getNumberRatio());
			}
			}else{
				intent.putExtra("allmoney",jgfx.getNumberRatio()+".00");
			}
			intent.putExtra("tag", 1);
			Log.v("lk","=======跳转前omid==="+omid);
			Log.v("lk","=======跳转前wareid==="+jgfx.getNumber());
			startActivity(intent);
		}
	}
	/**
	 * Called after every finished request, including failed ones, so the shown counts always match
	 * listSize and the last totals received.
	 */
	private void showNumber() {
		showRecord.setText(listSize + "");
		totalRecord.setText(total + "");
		numTxt.setText(numStr);
		skcTxt.setText(skcStr);
		// no totals received yet
		if (moneyStr == null) {
			return;
		}
		int bitPos = moneyStr.indexOf(".");
		if (bitPos >= 0) {
		int numOfBits = moneyStr.length() - bitPos - 1;
		if(numOfBits == 1) {
			// Appending the int 0 adds the character "0", so "4560.5" is shown as "4560.50".
			moneyTxt.setText(moneyStr+0);
		}else if(numOfBits == 2){
			moneyTxt.setText(moneyStr);
		}
		}else{
			moneyTxt.setText(moneyStr+".00");
		}
	}
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Runs on the UI thread because doInBackground calls this from the worker thread;
				// the dialog is stored so onPostExecute can dismiss it.
				dialog = LoadingDialog.getLoadingDialog(OrderMeetSeeTotalMeetActivity.this);
				dialog.show();
			}
		});
	}
	
}
