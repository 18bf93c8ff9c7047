/*
 * Shows a paged list of opening payable records fetched from the "firstpaycurrlist" server call,
 * and keeps the shown-count, total and sum labels in step with local edits. MyTask posts a JSON
 * query whose conditions depend on tag, appends the returned page to a copy of list, then on the
 * UI thread drops duplicate ids and hands the new list to the adapter. Scrolling to the footer
 * starts the next page, and the find, clear and filter paths reset page to 1 first. Item edits,
 * deletes and broadcast additions patch the adapter and counters without refetching.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.FirstPayAdapter;
import com.calsatro.skydstore.domain.FirstPay;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Click, scroll, item-click and text-change callbacks all land on this activity, which registers
 * itself as the listener in initView.
 */
public class FirstPayActivity extends BaseActivity {
	private FirstPayAdapter adapter;
	private ListView payList;
	private ImageButton backBtn;
	private ImageButton addBtn;
	private ImageButton filterBtn;
	private LayoutInflater flater;
	private ImageButton clearBtn;
	private ImageButton findBtn;
	private View footer;
	//当前页码
	private int page = 1;
	/**
	 * lastVisibleItem and totalItemCount are refreshed on every onScroll and compared in
	 * onScrollStateChanged; both count the footer row.
	 */
	private int lastVisibleItem;
	/**
	 * Set by the scroll trigger or at task start and cleared in onPostExecute, so a second page
	 * request is not started while one is running.
	 */
	private boolean isLoading;
	/**
	 * Holds the last launched intent; onActivityResult reads the item position back from it, not
	 * from the returned data.
	 */
	private Intent intent;
	private String id;
	private int statetag;
	private String noteno;
	private String date;
	private String provname;
	private String curr;
	private String operant;

	/**
	 * Row index taken from the intent on an edit or delete result.
	 */
	private int position;
	private int total;
	private int listSize;
	private TextView totalRecord;
	private TextView showRecord;
	private List<FirstPay> list = new ArrayList<FirstPay>();
	private EditText searchEdit;
	private String sum;
	private TextView currSun;
	/**
	 * 1 loads with no conditions, 2 sends the listFilter pairs, and 3 sends them plus the search
	 * box text as findbox.
	 */
	private int tag = 1;
	/**
	 * Each entry is a key/value pair put straight into the request JSON.
	 */
	private List<String[]> listFilter;
	private TextView title;
	private int totalItemCount;
	private String message;
	private String strURL;
	private Dialog dialog;
	
	
	/**
	 * Takes the new record from the "pay" extra. With no adapter yet, the record starts the list
	 * and both counters become 1; otherwise it is appended and total grows by one.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("AddFirstPay")){
				if(adapter == null){
					FirstPay pay = (FirstPay) intent.getSerializableExtra("pay");
					list.add(pay);
					adapter = new FirstPayAdapter(FirstPayActivity.this, list);
					payList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listSize = 1;
					total = 1;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					currSun.setText(""+adapter.getSun());
				}else{
					FirstPay pay = (FirstPay) intent.getSerializableExtra("pay");
					// addItem returns the adapter's new row count, which becomes the shown count.
					listSize = adapter.addItem(pay);
					total = total+1;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					currSun.setText("" + adapter.getSun());
				}
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstpay);
		// 软件盘默认不显示
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views must exist before the receiver and the first load run, since both write to them.
		initView();
		mRegister();
		new MyTask().execute();
	}
	

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title);
		// Title supplied by the caller; the fixed default is used when it is absent or empty.
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			title.setText(progname);
		}else{
			title.setText("期初应付款");
		}
		
		TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		currSun = (TextView) findViewById(R.id.tv_suncurr_pay);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		searchEdit = (EditText) findViewById(R.id.et_quick_search);
		payList = (ListView) findViewById(R.id.lv_paylist);
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		// listview加载更多数据尾部
		flater = LayoutInflater.from(this.getApplicationContext());
		footer = flater.inflate(R.layout.listview_footer_item, null);
		// The footer stays in the list, but its loading layout is hidden until a page load starts.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		payList.addFooterView(footer);
		// 输入框的过滤器 输入长度为16的限制
		InputFilter[] filters = { new InputFilter.LengthFilter(16) };
		searchEdit.setFilters(filters);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		payList.setOnScrollListener(this);
		payList.setOnItemClickListener(this);
		searchEdit.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_filter:
			intent = new Intent();
			intent.setClass(this, FirstPayFilterActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back:
			onBackPressed();
			break;
		case R.id.img_common_add:
			intent = new Intent();
			intent.setClass(this, FirstPayAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_common_delete:
			searchEdit.setText("");
			// Clearing reloads only when the list shows search results; it then falls back to the
			// filter-only query from page 1.
			if(tag==3){
				if(adapter != null){
					adapter.clear();
				}
				page=1;
				tag = 2;
				new MyTask().execute();
			}
			break;
		case R.id.img_common_find:
			if(adapter != null){
				adapter.clear();
			}
			page=1;
			tag = 3;
			new MyTask().execute();
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving through back wipes everything kept in the FIRSTPAY preferences.
		getSharedPreferences("FIRSTPAY", MODE_PRIVATE)
		.edit().clear().commit();
	}
	
	private void mRegister(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddFirstPay");
		// From API 33 the receiver is registered as not exported, so only this app's broadcasts
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with mRegister, so the receiver is held only for the activity's lifetime.
		unregisterReceiver(mReceiver);
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 20 and 6 visible gives 26; with 26 items including the footer,
		// the footer is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when the footer row is visible, scrolling has stopped and no load is in
			// progress.
			if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
			
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// Returns null for the footer row, which is then ignored.
			FirstPay pay = (FirstPay) payList.getItemAtPosition(position);
			if (pay == null) {
				return;
			}
			String incomeId = pay.getId();

			intent = new Intent();
			intent.putExtra("ID", incomeId);
			intent.putExtra("noteno", pay.getNoteno());
			intent.putExtra("position", position);
			intent.putExtra("STATETAG", pay.getStatetag());
			intent.setClass(this, FirstPayModiActivity.class);
			startActivityForResult(intent, 1);
			
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String text = s.toString();
		if (text.length() == 0) {
			clearBtn.setVisibility(View.GONE);
		} else {
			clearBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 3:
			FirstPay pay1 = (FirstPay) data.getSerializableExtra("pay");
			// Position saved by onItemClick in the intent field, or 1 if it is missing.
			position = intent.getIntExtra("position", 1);
			adapter.updateItem(position, pay1);
			
			currSun.setText("" + adapter.getSun());
			break;
		case 4:
			position = intent.getIntExtra("position", 1);
			listSize = adapter.deleteItem(position);
			// 删除单据对列表条数的影响
			total--;
			showRecord.setText(""+listSize);
			totalRecord.setText(""+total);
			currSun.setText("" + adapter.getSun());
			// Page steps back one, but not below 1, so the next load re-requests the previous
			// page; returned rows whose ids repeat are dropped by the duplicate pass in
			// onPostExecute.
			if ((page-1) == 0){
				page = 1;
			}else{
				page--;
			}
			break;
		case 5:
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			page = 1;
			tag = 2;
			if(!list.isEmpty()){
				adapter.clear();
			}
			new MyTask().execute();
		// Case 5 falls through into default, which only breaks.
		default:
			break;
		}
	}

	private void onLoad() {
			// All rows are loaded once the local list size equals the server total; then the
			// footer is hidden and a toast is shown instead of a request.
			if (total == list.size()) {
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
			} else {
				new MyTask().execute();
			}
			
	}

	private void showProgressBar(){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Called from doInBackground, so the dialog is created or reshown on the UI
				// thread. onPostExecute cancels and nulls it, and the next call builds a fresh
				// one.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(FirstPayActivity.this);
					dialog.show();
				}else{
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
			}

		});
	
	}
	
	/**
	 * Each run fetches the page number held in page with the current tag's conditions. Callers
	 * reset page and clear the adapter first when the result should replace the list rather than
	 * extend it.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<FirstPay>> {
		private List<FirstPay> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread; the background thread appends only to rows, and
			// list is swapped in onPostExecute.
			rows = new ArrayList<FirstPay>(list);
		}

		@Override
		protected void onPostExecute(List<FirstPay> result) {
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
			// 取出后台返回的“warning:”的值
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(FirstPayActivity.this, message, Toast.LENGTH_SHORT).show();
				message = null;
			}
			// A null result means an exception, a syserror reply or a zero total; counters are
			// zeroed only if nothing is loaded yet.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					listSize = 0;
					total = 0;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					currSun.setText("0.00");
				}
			} else {
				// 多条件查询时，对重复值进行筛选
				for (int i = 0; i < result.size(); i++) {
					// j walks backwards, so removing an element never shifts an index still to be
					// checked. Ids [A, B, A] become [A, B], keeping the first copy.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// doInBackground appends to a copy of list and returns it, so the duplicate
				// pass covers every page loaded so far.
				list = result;
				listSize = list.size();

				// The first successful load creates the adapter; later loads pass the whole new
				// list to onDateChanged.
				if (adapter == null) {
					adapter = new FirstPayAdapter(FirstPayActivity.this, result);
					payList.setAdapter(adapter);
					currSun.setText(sum);
				} else {
					adapter.onDateChanged(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					currSun.setText(sum);
				}
				isLoading = false;
				showRecord.setText(""+listSize);
				totalRecord.setText(""+total);
			}
			
		}

		@Override
		protected List<FirstPay> doInBackground(String... params) {

			// 进度条
			showProgressBar();
			
			JSONObject jsonObject;
			final String syserror;
			String findbox;
			try {
				jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "noteno,id");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist",
								"a.id,a.noteno,a.notedate,a.curr,a.remark,a.operant,b.provname,a.statetag");
				// Tag 1 adds no conditions beyond paging and sorting.
				if(tag == 2){
					if(listFilter != null){
					for(String[] s:listFilter){
						jsonObject.put(s[0], s[1]);
					}
				}
				}else if(tag == 3){
					if(listFilter != null){
						for(String[] s:listFilter){
							jsonObject.put(s[0], s[1]);
							}
					}
						findbox = searchEdit.getText().toString();
						jsonObject.put("findbox", findbox);
				}
				// Blocking network call, allowed here because it runs off the UI thread.
				String response = HttpUtils.doPost("firstpaycurrlist", jsonObject, 0);
				jsonObject = new JSONObject(response);
				// Any occurrence of "syserror" anywhere in the reply text takes the error path.
				if (!jsonObject.toString().contains("syserror")) {
					total = jsonObject.getInt("total");
					DecimalFormat df = new DecimalFormat("0.00");
					// The server's total is formatted to two places, e.g. "1234.5" becomes
					// "1234.50".
					double d = Double.parseDouble(jsonObject.getString("totalcurr"));
					sum = df.format(d);
					message = jsonObject.getString("warning");
					// Page advances only when the total is positive. With a zero total, page is
					// left unchanged and null is returned below.
					if (total > 0) {
						page++;
						JSONArray jsonArray = jsonObject.getJSONArray("rows");
						for(int i=0;i<jsonArray.length();i++){
							jsonObject = jsonArray.getJSONObject(i);
							id = jsonObject.getString("ID");
							noteno = jsonObject.getString("NOTENO");
							date = jsonObject.getString("NOTEDATE");
							provname = jsonObject.getString("PROVNAME");
							curr = jsonObject.getString("CURR");
							operant = jsonObject.getString("OPERANT");
							statetag = jsonObject.getInt("STATETAG");
							// Keeps the first 11 characters; a shorter value throws and lands in
							// the catch below.
							date = date.substring(0, 11);
							FirstPay pay = new FirstPay(statetag, id, noteno, date, provname, curr, operant);
							rows.add(pay);
						}
						// Returns the rows already held plus this page.
						return rows;
						}
					
				}else{
					syserror = jsonObject.getString("syserror");
					FirstPayActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(FirstPayActivity.this, "", "", syserror);	
							}
						});
					}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a missing JSON key, ends in this toast and a null
				// result.
				FirstPayActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

}
