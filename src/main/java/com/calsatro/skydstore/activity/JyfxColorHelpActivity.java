/*
 * Shows a list of colors loaded page by page over HTTP, lets the user narrow it by name, and
 * returns the tapped color to the caller with result code 2. MyTask builds a request URL from
 * page, tag and stat, fetches and parses it on a worker thread, appends the new rows to a copy of
 * list, and hands the whole accumulated list to onPostExecute, which removes duplicates and
 * refreshes the adapter and the two record counters. Scrolling to the bottom calls onLoad for the
 * next page. Results from child screens (edit 5, delete 6, filter 7) and the "AddColor" broadcast
 * change the same shared state: list, total, page, adapter and the counters.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 颜色选择界面 
 */
public class JyfxColorHelpActivity extends BaseActivity {

	private TextView title, totalRecard, showRecard;
	private ImageButton backBtn, clearImgBtn, filterBtn, addBtn;
	private EditText colorNameTxt;
	private ListView colorList;
	private LayoutInflater inflater;
	private ColorAdapter adapter;
	private View footer;
	private Intent intent;
	private Dialog dialog;

	/**
	 * total is the server's record count from the last response; listSize is the number of rows
	 * currently loaded; lastVisibleItem and totalItemCount are updated by onScroll and checked
	 * when scrolling stops.
	 */
	private int listSize, total, lastVisibleItem, totalItemCount, position;
	private boolean isLoading;
	/**
	 * key is a signature derived from epid and appended directly to each request URL.
	 */
	private String accid, epid, key, colorName, colorId, colorNum,strURI;
	private Color color;
	/**
	 * Rows loaded so far; each successful load replaces it with the de-duplicated accumulated
	 * list.
	 */
	private List<Color> list = new ArrayList<Color>();
	// 分页加载累积的全部数据
	ArrayList<Color> list2 = new ArrayList<Color>();
	private Message msg;
	/**
	 * page is the next page to request and advances only after a response with total >= 1; tag 1
	 * uses the default color-list URL and tag 2 uses strURI from the filter screen; stat is sent
	 * as noused.
	 */
	private int page = 1,tag = 1,stat = 0;
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Log.i("info", "进入handler.............");
				List<Color> listData = (List<Color>) msg.obj;
				adapter = new ColorAdapter(JyfxColorHelpActivity.this, listData);
				colorList.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color);
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);

		initView();

		// The first page loads immediately, before the scroll listener exists.
		new MyTask().execute();

		colorList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部时加载更多
				if (totalItemCount == lastVisibleItem
						&& scrollState == SCROLL_STATE_IDLE) {
					// isLoading stops a second request from starting while one is running; MyTask
					// clears it when it finishes.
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
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				JyfxColorHelpActivity.this.totalItemCount = totalItemCount;

			}
		});
		
		registerBroadcasetReceiver();
	}
	
	/*
	 * 注册广播
	 */
	private void registerBroadcasetReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("AddColor");
		// Must stay paired with unregisterReceiver in onDestroy.
		registerReceiver(mRefreshReceiver,intentFilter);
	}
	
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(mRefreshReceiver);
	}
	
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddColor")) {
				color = (Color) intent.getSerializableExtra("color");
				// adapter is still null if no load has succeeded yet, so the new color becomes the
				// only row and both counters are set to 1.
				if(adapter==null){
					list.add(color);
					adapter = new ColorAdapter(JyfxColorHelpActivity.this, list);
					colorList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listSize = 1;
					total = 1;
					showRecard.setText("" + listSize);
					totalRecard.setText("" + total);
				}else{
					// addItem returns the adapter's new row count, which becomes the shown count.
					listSize = adapter.addItem(color);
					adapter.notifyDataSetChanged();
					total = total + 1;
					showRecard.setText("" + listSize);
					totalRecard.setText("" + total);
				}
			}
			
		}
	};
	
	
	/**
	 * 初始化UI
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title);
		title.setText("颜色资料");

		colorNameTxt = (EditText) findViewById(R.id.et_quick_search);
		colorNameTxt.addTextChangedListener(new MyWatcher());

		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		clearImgBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		colorList = (ListView) findViewById(R.id.colorLV_cl);

		colorList.setOnItemClickListener(new OnItemClick());

		addBtn.setOnClickListener(new MyClick());
		filterBtn.setOnClickListener(new MyClick());
		backBtn.setOnClickListener(new MyClick());
		clearImgBtn.setOnClickListener(new MyClick());

		showRecard = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecard = (TextView) findViewById(R.id.tv_common_totalRecord);
		// 加载foot布局
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The loading footer stays hidden until the scroll listener shows it for a page load.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		colorList.addFooterView(footer);
	}

	/**
	 * 页面跳转回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch uses resultCode, not requestCode: 5 replaces the item at position, 6 deletes
		// it, and 7 applies a filter.
		switch (resultCode) {
		case 5:
			color = (Color) data.getSerializableExtra("color");
			// 获取条目位置
			position = data.getIntExtra("position", 0);
			adapter.upData(position, color);
			break;
		case 6:
			position = data.getIntExtra("position", 0);
			listSize = adapter.deleteData(position);
			total--;
			showRecard.setText("" + listSize);
			totalRecard.setText("" + total);
			// page never drops below 1; for example, page 1 stays 1 and page 3 becomes 2.
			if(page-1==0){
				page = 1;
			}else{
				page--;
			}
			break;
		case 7:
			strURI = data.getStringExtra("URI");
			stat = data.getIntExtra("STAT", 0);
			// Setting tag to 2 makes this load and every later scroll load use strURI, restarting
			// from page 1.
			page = 1;
			tag = 2;
			adapter.clear();
			new MyTask().execute();
			break;
		}
	}

	/**
	 * 加载更多
	 */
	private void onLoad() {
		// Loading stops when the loaded count reaches the server total; with total 45 and 20 rows
		// per page, the third load reaches 45 and the next scroll only shows the toast.
		if (list.size() == total) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();

		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 过滤重复
	 * 
	 * @param list
	 */
	private List<Color> removeRepetition(List<Color> list) {
		List<Color> newList = new ArrayList<Color>();
		// Equality comes from Color's equals and hashCode; the first occurrence of each color is
		// kept, in order.
		HashSet<Color> set = new HashSet<Color>();
		Iterator<Color> ite = list.iterator();
		while (ite.hasNext()) {
			Color color = ite.next();
			if (set.add(color)) {
				newList.add(color);
			}
		}
		// 用去重后的数据替换原列表内容
		list.clear();
		list.addAll(newList);

		return list;

	}

	/**
	 * 自定义AsyncTask
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Color>> {

		private ArrayList<Color> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copying list here, on the UI thread, lets the worker thread append new rows without
			// touching the list the adapter shows.
			rows = new ArrayList<Color>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Color> result) {
			System.out.println("开始异步");
			// A null result means a JSON error or a total below 1; the counters are reset only if
			// nothing has been loaded.
			if (result == null) {
				isLoading = false;
				dialog.dismiss();
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					listSize = 0;
					showRecard.setText("" + listSize);
					totalRecard.setText("" + total);
				}
			} else {
				// 过滤掉重复的值
				ArrayList<Color> result1 = (ArrayList<Color>) removeRepetition(result);
				list = result1;
				// 当前真正数据
				listSize = list.size();
				if (adapter == null) {
					adapter = new ColorAdapter(JyfxColorHelpActivity.this,
							result1);
					colorList.setAdapter(adapter);
					showRecard.setText("" + listSize);
					totalRecard.setText("" + total);
					isLoading = false;
					dialog.dismiss();
				} else {
					adapter.onDateChange(result1);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showRecard.setText("" + listSize);
					totalRecard.setText("" + total);
					dialog.dismiss();
				}
			}
		}

		@Override
		protected ArrayList<Color> doInBackground(String... params) {
			// doInBackground runs on a worker thread, so the dialog is created and shown via
			// runOnUiThread.
			showProgressBar();
			String url = null;
			if(tag==1){
				 url = Constants.HOST
						+ "action=colorlist&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&sort=colorid&order=asc&accid="
						+ accid
						+ key
						+ "&noused="+stat+"&fieldlist=colorid,colorname,colorno,noused";
			}else if(tag==2){
				url = strURI
						+ "&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&sort=colorid&order=asc&accid="
						+ accid
						+ key
						+ "&noused="+stat+"&fieldlist=colorid,colorname,colorno,noused";
			}
						
			URI uri = URI.create(url);
			Log.v("msg", "uri...." + uri);
			String response = HttpUtils.get(uri);
			try {

				JSONObject json = new JSONObject(response);
				// 总记录
				total = json.getInt("total");
				
				// page advances only when the server reports records, so the next load asks for
				// the following page.
				if (total >= 1) {
					page++;
					JSONArray jsonArray = json.getJSONArray("rows");
					Log.v("info", jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						colorName = obj.getString("COLORNAME");
						colorId = obj.getString("COLORID");
						colorNum = obj.getString("COLORNO");
						// NOUSED is read as a string and parsed to an int, so a non-numeric value
						// would throw NumberFormatException.
						int noused = Integer.parseInt(obj.getString("NOUSED"));
						Color color = new Color(colorId, colorName, colorNum, noused);
						// rows starts as a copy of list, so each page's rows are appended to the
						// rows of earlier pages and the whole accumulated list is returned.
						rows.add(color);
					}

					return rows;
				} else if (total == 0) {
					// For an empty result, a toast is shown and control falls through to return
					// null.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Toast.makeText(JyfxColorHelpActivity.this, "暂无数据请添加",
									Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					});

				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Toast.makeText(JyfxColorHelpActivity.this, "请求错误",
									Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					});
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Log.v("info", "................json解析异常");
			}
			// Reached for a total of 0, a negative total, or a JSONException.
			return null;

		}

	}

	/**
	 * 自定义输入框监听接口
	 */
	public class MyWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

			// Clearing the search box restores the loaded and total counts that the search had
			// replaced.
			if (s.toString().equals("")) {
				showRecard.setText("" + listSize);
				totalRecard.setText("" + total);
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			showRecard.setText("" + listSize);
			totalRecard.setText("" + total);

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			String keyword = s.toString();
			if (s.length() > 0) {
				clearImgBtn.setVisibility(View.VISIBLE);
			} else {
				clearImgBtn.setVisibility(View.GONE);
			}

			// 按字面文字匹配，不区分大小写
			Pattern pattern = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);
			List<Color> searchList = new ArrayList<Color>();

			// The search covers only rows already loaded into list, not the server.
			for (int i = 0; i < list.size(); i++) {
				Color color = (Color) list.get(i);
				String strName = color.getColorName().toString();
				Matcher matcher = pattern.matcher(strName);
				if (matcher.find()) {
					searchList.add(color);
				}
			}

			// 通知handler更新
			msg = handler.obtainMessage();
			msg.what = 1;
			msg.obj = searchList;
			handler.sendMessage(msg);
			totalRecard.setText("" + searchList.size()); 
			showRecard.setText("" + searchList.size());
		}
		
	}
	
	/**
	 * 自定义itemClick 监听
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// getItemAtPosition returns null for the footer row, so a tap on it is ignored.
			color = (Color) colorList.getItemAtPosition(position);
			if (color == null) {
				return;
			}
			intent = new Intent();
			intent.putExtra("color", color);
			// The caller receives result code 2 with the chosen Color under "color".
			JyfxColorHelpActivity.this.setResult(2, intent);
			JyfxColorHelpActivity.this.onBackPressed();
		}

	}

	/**
	 * 自定义按钮监听
	 */
	@SuppressLint("SdCardPath")
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == addBtn.getId()) {
				intent = new Intent();
				intent.setClass(JyfxColorHelpActivity.this,
						ColorAddActivity.class);
				intent.putExtra("accid", accid);
				startActivity(intent);
			}
			if (v.getId() == filterBtn.getId()) {
				intent = new Intent();
				intent.setClass(JyfxColorHelpActivity.this,
						ColorFilterActivity.class);
				startActivityForResult(intent, 1);
			}
			if (v.getId() == backBtn.getId()) {
				// Before finishing, the back button clears the "COLOR" preferences if their file
				// exists in the app's shared_prefs directory.
				File file = new File("/data/data/"
						+ getPackageName().toString() + "/shared_prefs",
						"COLOR.xml");
				if (file.exists()) {
					SharedPreferences sp = getSharedPreferences("COLOR", Context.MODE_PRIVATE);
					SharedPreferences.Editor et = sp.edit();
					et.clear();
					et.commit();
				}
				JyfxColorHelpActivity.this.finish();
			}
			if (v.getId() == clearImgBtn.getId()) {
				colorNameTxt.setText("");
			}
		}

	}

	private void showProgressBar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog is created for each load and stored in dialog, which onPostExecute
				// and the toast runnables dismiss.
				dialog = LoadingDialog.getLoadingDialog(JyfxColorHelpActivity.this);
				dialog.show();
			}
		});
		
	}

}
