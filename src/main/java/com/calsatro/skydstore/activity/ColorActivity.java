/*
 * Shows a paged list of colors loaded from the "colorlist" endpoint, with load-more on scroll, a
 * filter screen and a quick search box. Each fetch runs in MyTask: doInBackground builds the
 * request from page, tag, stat and the filter fields, posts it and advances page on success.
 * onPostExecute then merges the rows into list2, drops duplicate color ids and hands the result to
 * ColorAdapter. The shared fields page, tag, total, listSize and isLoading tie the click, scroll,
 * result and broadcast handlers to the task, and the find, clear and filter paths reset page to 1
 * before starting a query. Colors saved in ColorAddActivity arrive through an "AddColor"
 * broadcast, registered in onCreate and unregistered in onDestroy.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.ColorAdapter;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 颜色资料
 */
public class ColorActivity extends BaseActivity {

	//颜色资料
	private EditText colorNameTxt;
	private ListView colorList;
	private  TextView title;
	private ImageButton backBtn, clearImgBtn, findBtn, addBtn, filterBtn;
	private Intent intent;
	private TextView showRecard, totalRecard;

	private ColorAdapter adapter;

	private Color color;
	/**
	 * Rows currently shown; after the first successful fetch it points at the same merged list as
	 * list2.
	 */
	private List<Color> list = new ArrayList<Color>();;
	private LayoutInflater inflater;

	// 底部加载更多布局
	private View footer;
	/**
	 * Guards against starting a second load while one is running; cleared in onPostExecute and
	 * when onLoad finds nothing more to fetch.
	 */
	private boolean isLoading;

	/**
	 * Count of rows held locally, shown next to the server total by showNumber.
	 */
	private int listSize;
	private int position;

	private String accid, epid, accname;
	private String colorNum, colorId, colorName;
	private String colornameFilter, colornoFilter;
	private int lastVisibleItem;
	private int totalItemCount;
	private int page = 1;
	private int total; //返回颜色资料总记录数
	private int tag = 1; //1.页面初始加载;2.筛选操作;3.快速查找
	private int stat = 0;	//恢复资料筛选条件
	/**
	 * Accumulates every page fetched, so each page's rows are appended to the earlier ones before
	 * deduplication.
	 */
	ArrayList<Color> list2 = new ArrayList<Color>();
	private Dialog dialog;
	private String strURI;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color);
		initView();
		registerBroadcasetReceiver();
		new MyTask().execute();
	}

	/**
	 * Adds a color created elsewhere without refetching. With no adapter yet (nothing loaded), it
	 * builds one around list and sets both counts to 1; otherwise addItem returns the new row
	 * count and the server total is bumped by one.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddColor")) {
				color = (Color) intent.getSerializableExtra("color");
				if (adapter == null) {
					list.add(color);
					adapter = new ColorAdapter(ColorActivity.this, list);
					colorList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listSize = 1;
					total = 1;
					showNumber();
				} else {
					listSize = adapter.addItem(color);
					adapter.notifyDataSetChanged();
					total++;
					showNumber();
				}
			}
		}

	};

	private void registerBroadcasetReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("AddColor");
		registerReceiver(mRefreshReceiver, mIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);
	}

	private void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;
		title = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("颜色资料");
		}
		colorNameTxt = (EditText) findViewById(R.id.et_quick_search);
		
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		clearImgBtn = (ImageButton)findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);

		colorList = (ListView) findViewById(R.id.colorLV_cl);

		showRecard = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecard = (TextView) findViewById(R.id.tv_common_totalRecord);

		inflater = LayoutInflater.from(getApplicationContext());
		// The footer holds the load-more indicator, hidden until a scroll reaches the end of the
		// list.
		footer = inflater.inflate(R.layout.listview_footer_item, null);

		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		colorList.addFooterView(footer);
		// Quick-search input is capped at 20 characters.
		colorNameTxt.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		// The activity itself handles item clicks, button clicks, scrolling and text changes.
		colorList.setOnItemClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		clearImgBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);

		colorList.setOnScrollListener(this);
		colorNameTxt.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == addBtn.getId()) {
			intent = new Intent();
			intent.setClass(ColorActivity.this, ColorAddActivity.class);
			intent.putExtra("accid", accid);
			startActivity(intent);
		} else if (v.getId() == filterBtn.getId()) {
			intent = new Intent();
			intent.setClass(this, ColorFilterActivity.class);
			startActivityForResult(intent, 1);
		} else if (v.getId() == backBtn.getId()) {
			this.onBackPressed();
		}else if (v.getId() == clearImgBtn.getId()) {
			// Clearing the box only refetches when a quick search is active (tag 3), returning to
			// the unfiltered first page.
			colorNameTxt.setText("");
			if(tag == 3){
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				tag = 1;
				new MyTask().execute();
			}
		}else if (v.getId() == findBtn.getId()) {
			if (adapter != null) {
				adapter.clear();
			}
			page = 1;
			tag = 3;
			new MyTask().execute();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Wipes the "COLOR" preferences once the screen is left by back.
		getSharedPreferences("COLOR", MODE_PRIVATE).edit().clear().commit();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when the list has come to rest with its last row, including the footer,
		// on screen.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first visible 10 and 6 visible gives 16; with 16 items in total the end has
		// been reached.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks on the footer give null here and are ignored.
		color = (Color) colorList.getItemAtPosition(position);
		if (color == null) {
			return;
		}
		intent = new Intent();
		intent.setClass(ColorActivity.this, ColorModiActivity.class);
		intent.putExtra("color", color);
		intent.putExtra("position", position);
		// The current noused filter value is passed on to the edit screen.
		intent.putExtra("STAT", stat);
		startActivityForResult(intent, 1);
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().equals("")) {
			showNumber();
		} 
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Refreshes the counts before and after each edit of the search text; onTextChanged only
		// toggles the clear button.
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if(str.length()>0){
			clearImgBtn.setVisibility(View.VISIBLE);
		}else{
			clearImgBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child screens report their outcome through resultCode rather than requestCode.
		switch (resultCode) {
		case 5:
			color = (Color) data.getSerializableExtra("color");
			position = data.getIntExtra("position", 0);
			// Edited color replaces the row at the position sent out by onItemClick.
			adapter.upData(position, color);
			break;
		case 7: // 筛选
			colornameFilter = data.getStringExtra("colorname");
			colornoFilter = data.getStringExtra("colorno");
			stat = data.getIntExtra("STAT", 0);
			page = 1;
			tag = 2;
			if (adapter != null) {
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case 6: // 删除
			position = data.getIntExtra("position", 0);
			// deleteData returns the new row count. The page counter then steps back one but never
			// below 1, e.g. page 3 becomes 2 and page 1 stays 1.
			listSize = adapter.deleteData(position);
			total = total - 1;
			showNumber();
			if(page - 1 ==0){
				this.page = 1;
			}else{
				this.page --;
			}
			break;
		default:
			break;
		}
	}

	private void onLoad() {
		// All rows are present once the local count equals the server total; otherwise the next
		// page (already advanced by the last fetch) is requested.
		if(list.size() == total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}

	private void showNumber() {
		showRecard.setText("" + listSize);
		totalRecard.setText("" + total);
	}
	
	private void showProgressBar() {
		// Called from doInBackground on a worker thread, so the dialog is shown via the UI thread
		// and reused when it already exists.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(ColorActivity.this);
					dialog.show();
				}
			}
		});
	}
	
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Color>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Color> result) {
			// 关闭加载进度条
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// Null covers no matching records, a syserror reply and any exception; the shown count
			// drops to 0 when no rows are held.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					listSize = 0;
				}
				showNumber();
				return;
			} else {
				list2.addAll(result);
				result = list2;
				// Removes later rows whose color id matches an earlier one, scanning j from the
				// end so removals do not shift unchecked indices. Example: ids 1,2,1,3 become
				// 1,2,3.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getColorId()
								.equals(result.get(j).getColorId())) {
							result.remove(j);
						}
					}
				}
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new ColorAdapter(ColorActivity.this, result);
					colorList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}
				isLoading = false;
			}
			showNumber();
		}

		@Override
		protected ArrayList<Color> doInBackground(String... params) {
			// Network work happens here, off the UI thread; total and page are written from this
			// thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "colorid");
				jsonObject.put("order", "asc");
				// stat is sent as the "noused" field, coming from the filter screen.
				jsonObject.put("noused", stat);
				jsonObject.put("fieldlist", "a.colorid,a.colorname,a.colorno,a.noused");
				// tag picks the query: 2 sends the non-empty filter fields, 3 sends the
				// quick-search text, 1 sends neither.
				if (tag == 2) {
					if (!TextUtils.isEmpty(colornameFilter))
						jsonObject.put("colorname", colornameFilter);
					if (!TextUtils.isEmpty(colornoFilter))
						jsonObject.put("colorno", colornoFilter);
				} else if(tag == 3){
					String findbox = colorNameTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("colorlist", jsonObject, 0);
				// 解析返回的json字符串
				JSONObject json = new JSONObject(response);
				// A syserror reply shows a prompt and then falls through to return null, leaving
				// page unchanged.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ColorActivity.this,accid,accname,syserror);
						}
					});
				} else {
					total = json.getInt("total");
					if (total < 1) // 没有找到符合条件的记录
					{
						return null;
					}
					// page advances only after a non-empty total, so the next call requests the
					// following page.
					page++;
					ArrayList<Color> rows = new ArrayList<Color>();
					JSONArray jsonArray = json.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						colorName = obj.getString("COLORNAME");
						colorId = obj.getString("COLORID");
						colorNum = obj.getString("COLORNO");
						// NOUSED arrives as a string; a non-numeric value throws and ends in the
						// network toast below.
						int noused = Integer.parseInt(obj.getString("NOUSED"));

						Color color = new Color(colorId, colorName, colorNum, noused);

						rows.add(color);
					}
					return rows;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
}
