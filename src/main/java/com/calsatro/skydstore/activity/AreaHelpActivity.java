/*
 * Shows a paged, searchable list of areas fetched from the "arealist" service and hands the tapped
 * area's id and name back to the calling screen. Each load runs a MyTask. Its doInBackground posts
 * the current page, plus the search text once mode is 3, and advances page. Its onPostExecute
 * appends the rows to listAreas and refreshes the AreaHelpAdapter and the shown and total
 * counters. Scrolling to the end while idle starts the next load unless one is running or
 * showNumber has reached total, and search or clear first resets page to 1 and empties listAreas.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 区位帮助
 */
public class AreaHelpActivity extends BaseActivity {
	
	/**
	 * Set to 3 by the search and clear buttons; while it is 3 every request carries the search box
	 * text as findbox. It starts at 0, so the first load sends no filter.
	 */
	private int mode;
	
	private EditText et_quick_search;
	
	/**
	 * Row count the server reported in the last response, written on the background thread and
	 * compared with showNumber to stop paging.
	 */
	private int total;
	
	private Dialog dialog;
	
	private ImageButton ibtn_del;
	
	private TextView tv_showRecord;
	
	private TextView tv_totalRecord;
	
	private ListView mListView;
	
	private ImageButton ibtn_search;
	
	private ImageButton ibtn_back;
	
	private TextView tv_title;
	
	private int totalItemCount;
	
	private AreaHelpAdapter adapter;
	
	private int showNumber;
	
	/**
	 * One past the index of the last visible row, so it equals totalItemCount when the bottom of
	 * the list is on screen.
	 */
	private int lastVisibleItem;
	
	/**
	 * Next page to request, starting at 1; only a response with total of at least 1 increments it.
	 */
	private int page = 1;
	
	/**
	 * Keeps a second load from starting while one runs; cleared in onPostExecute or when
	 * everything is already loaded.
	 */
	private boolean isLoading;
	
	/**
	 * Collects rows across pages and is the very list the adapter shows, so clearing it through
	 * either side empties both.
	 */
	ArrayList<WareCode> listAreas = new ArrayList<WareCode>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		setListener();
		//进行初始化加载
		new MyTask().execute();
	}
	/***********初始化各控件及资源********/
	private void initView() {
		//当前页面的标题
		tv_title = (TextView) findViewById(R.id.tv_common_title_help);
		//返回键
		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		//显示数据条数
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		//共有数据条数
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		//查询按钮
		ibtn_search = (ImageButton) findViewById(R.id.img_common_find);
		//右上角的添加按钮
		ImageButton ibt_add = (ImageButton) findViewById(R.id.img_common_add_help);
		ibt_add.setVisibility(View.GONE);
		//分页的ListView
		mListView = (ListView) findViewById(R.id.helpLV);
		//清空EditText的按钮
		ibtn_del = (ImageButton) findViewById(R.id.img_common_delete);
		//搜索EditText
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		
		tv_title.setText("区位帮助");
	}

	/*************控件设置监听事件**************/
	private void setListener() {
		//返回键
		ibtn_back.setOnClickListener(this);
		//ListView的滚动监听
		mListView.setOnScrollListener(this);
		//ListView的点击事件
		mListView.setOnItemClickListener(this);
		//搜索框中内容改变后的监听事件
		et_quick_search.addTextChangedListener(this);
		//查询按钮
		ibtn_search.setOnClickListener(this);
		//删除EditText中的内容
		ibtn_del.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_help:
			onBackPressed();
			break;
		case R.id.img_common_delete:
			// Clearing the text also fires afterTextChanged, which hides this button, and makes
			// the reload send an empty findbox.
			et_quick_search.setText("");
			mode = 3;
			// Page and list are reset before the task starts so results are fetched from the first
			// page instead of being appended to old ones.
			page = 1;
			if (adapter != null) {
				listAreas.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:
			page=1;
			mode = 3;
			if (adapter != null) {
				listAreas.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		String str = s.toString();
		if (str.length() == 0) {
			ibtn_del.setVisibility(View.GONE);
		}else{
			ibtn_del.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		super.onItemClick(parent, view, position, id);
		// position indexes the adapter's list, which is listAreas.
		WareCode house = (WareCode) adapter.getItem(position);
		Intent it=new Intent();
		it.putExtra("areaid", house.getAreaid());
		it.putExtra("areaname", house.getAreaname());
		// Sends the area id and name back with result code 24 and closes this screen.
		setResult(24,it);
		finish();
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		 // Example: first visible 10 and 8 visible gives 18, which matches totalItemCount when 18
		 // rows are loaded.
		 lastVisibleItem = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (lastVisibleItem == totalItemCount && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			onLoad();
		}
	}
	/**
	 * 分页方法
	 */
	private void onLoad() {
		// Example: with total 45 and showNumber 45 no request is sent, so isLoading is cleared
		// here because no task will do it; with showNumber 40 another page is fetched.
		if (showNumber==total) {
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	
	/**
	 * 异步类
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<WareCode>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Setting it here also covers loads started from onCreate and the buttons.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<WareCode> result) {
			super.onPostExecute(result);
			// Closes the loading dialog opened by showProgressBar.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result!=null) {
				listAreas.addAll(result);
				showNumber = listAreas.size();
				// The adapter is built on the first non-null result and bound to listAreas; later
				// results pass the same list and only trigger a redraw.
				if (adapter == null) {
					adapter = new AreaHelpAdapter(AreaHelpActivity.this,listAreas);
					mListView.setAdapter(adapter);
				} else {
					adapter.onDataChange(listAreas);
				}
				showNumber();
			} else {
				// After a search with no matches, listAreas was cleared beforehand, so the
				// counters show 0 rather than the previous numbers.
				showNumber = listAreas.size();
				showNumber();
			}
			isLoading = false;
		}

		@Override
		protected ArrayList<WareCode> doInBackground(String... params) {
			// Goes through runOnUiThread because this method runs off the main thread.
			showProgressBar();
			//进行网络的post请求,获取数据
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("order", "asc");
				jsonObject.put("sort", "areaid");
				jsonObject.put("noused", "0");
				jsonObject.put("fieldlist","a.areaid,a.areaname,a.noused");
				
				if (mode == 3) {
					// All spaces are removed, so " A 1 " is sent as "A1".
					String findbox = et_quick_search.getText().toString().trim().replace(" ", "");
					jsonObject.put("findbox", findbox);
				}
			    String response = HttpUtils.doPost("arealist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// On a server error the message is shown on the UI thread and null is returned
				// with page unchanged, so the next load asks for the same page again.
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					//显示Dialog消息
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AreaHelpActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				total = json.getInt("total");
				// A total of 0 returns null and leaves page where it is.
				if(total >= 1){
					page++;
				}else{
					return null;
				}
				JSONArray jsonArray = json.getJSONArray("rows");
				ArrayList<WareCode> rows = new ArrayList<WareCode>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					// Row keys are upper-case, unlike the lower-case names sent in fieldlist.
					String areaname = obj.getString("AREANAME");
					String areaid = obj.getString("AREAID");
					WareCode house = new WareCode();
					house.setAreaname(areaname);
					house.setAreaid(areaid);
					rows.add(house);
				}
				// Only this page's rows are returned; onPostExecute appends them to listAreas, so rows
				// accumulate across pages. Once the adapter is built, it holds listAreas itself, so
				// showNumber counts every row loaded so far.
				return rows;
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or JSON failure ends here as a toast and a null result.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
	}

	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
	}

	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog that exists but is hidden is shown again; otherwise a new one is
				// created and stored in dialog.
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(AreaHelpActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * 自定义的适配器
	 */
	private class AreaHelpAdapter extends BaseAdapter {
		private List<WareCode> list;
		
		private Context context;
		
		private LayoutInflater inflater;

		public AreaHelpAdapter(Context context, List<WareCode> list) {
			super();
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public int onDataChange(List<WareCode> list) {
			// Here the list passed in is always listAreas, so the stored reference stays the same
			// and only the redraw matters.
			this.list = list;
			this.notifyDataSetChanged();
			return this.getCount();
		}

		public void clear() {
			// Empties the list it holds, which is listAreas itself.
			list.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the tag, so the TextView lookup runs only
			// once per inflated view.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_help_item, null);
				viewHolder.tv_qw = (TextView) convertView.findViewById(R.id.Nametv_help_i);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			WareCode house = list.get(position);
			viewHolder.tv_qw.setText(house.getAreaname());
			return convertView;
		}

		class ViewHolder {
			TextView tv_qw;
		}
	}

}
