/*
 * Shows a paged, searchable list of employees and, when one is tapped, returns it to the caller
 * with result code 3 and closes. Each page comes from a MyTask that posts the page number, page
 * size and, in search mode (tag 2), the trimmed search text to the employee-list service. It then
 * appends the parsed rows to a copy of every row loaded so far (list2). Scrolling to the footer
 * while the list is idle asks for the next page until the loaded count equals the server total.
 * Search, and clear while in search mode, reset page to 1 and empty the adapter before reloading,
 * while a receiver registered in onCreate and removed in onDestroy adds employees saved elsewhere.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.calsatro.skydstore.adapter.EmplhelpAdapter;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmplhelpActivity extends BaseActivity {
	private TextView title,showRecord,totalRecord;
	private EditText searchTxt;
	private ImageButton backBtn,searchBtn,clearBtn,addBtn;
	private ListView infoList;
	private EmplhelpAdapter adapter;
	/**
	 * Rows from the last successful load; onLoad compares its size with total to decide whether
	 * another page exists.
	 */
	private ArrayList<Employe> list;
	private Dialog dialog;
	private int listSize;
	/**
	 * Server-reported record count, overwritten by each successful response and raised by one when
	 * the receiver adds an employee.
	 */
	private int total;
	private int page = 1;//页面数,初始值为1
	private int tag = 1;//tag=1普通查询，tag=2带参查询
	/**
	 * Inflated in initView; its load_layout child is shown while a page is loading and hidden
	 * otherwise.
	 */
	private View growingIcon; // 尾部View
	private LayoutInflater inFlater;

	/**
	 * Both values are set by onScroll and include the footer, so 20 rows plus the footer give
	 * totalItemCount 21.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so an idle event at the bottom starts no
	 * second request while one is running.
	 */
	private boolean isLoading;
	/**
	 * Each task copies this into its rows before appending a new page, and a successful result
	 * replaces it.
	 */
	ArrayList<Employe> list2 = new ArrayList<Employe>();//已加载的全部数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		setListener();

		RegisterReceiver();
		// The first request runs with page 1 and tag 1, so no search text is sent.
		new MyTask().execute();
	}

	private void initView() {
		title= (TextView) findViewById(R.id.tv_common_title_help);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn  = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn= (ImageButton) findViewById(R.id.img_common_add_help);
		infoList = (ListView) findViewById(R.id.helpLV);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord= (TextView) findViewById(R.id.tv_common_totalRecord);
		inFlater = LayoutInflater.from(getApplicationContext());
		growingIcon = inFlater.inflate(R.layout.listview_footer_item, null);
		growingIcon.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer is added before any adapter is set, with its loading area hidden until a page
		// is requested.
		infoList.addFooterView(growingIcon);
		title.setText("职员帮助");
		// Callers can hide the add button by passing isVisible=false; without the extra it stays
		// visible.
		boolean isVisible = getIntent().getBooleanExtra("isVisible", true);
		if(isVisible){
			addBtn.setVisibility(View.VISIBLE);
		}else
			addBtn.setVisibility(View.GONE);

	}
	private void setListener() {
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		infoList.setOnItemClickListener(this);
		infoList.setOnScrollListener(this);
		searchTxt.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			this.onBackPressed();// 返回监听
		}else if (v.getId() == searchBtn.getId()) {
			// Restarts at page 1 in filtered mode, which makes doInBackground add the search text
			// to the request.
			page = 1;
			tag = 2;
			if(adapter!=null)
			{
				adapter.clear();
			}
			new MyTask().execute();//执行异步请求
		}else if (v.getId() == clearBtn.getId()) {
			// In unfiltered mode only the text is cleared; after a search, clearing also returns
			// to page 1 of the unfiltered list and reloads it.
			if (tag == 1) {
				searchTxt.setText("");
			} else {
				searchTxt.setText("");
				page = 1;
				tag = 1;
				if(adapter!=null)
				{
					adapter.clear();//清除adapter数据
				}
				new MyTask().execute();//重新请求数据
			}
		}else if (v.getId() == addBtn.getId()) {
			//添加职员
			Intent intent = new Intent();
			intent.setClass(EmplhelpActivity.this, EmplAddActivity.class);
			this.startActivityForResult(intent,1);
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();//获取输入框内容
		if(str.length() > 0)
		{
			clearBtn.setVisibility(View.VISIBLE);//输入框内容长度大于0，显示清除按钮
		}
		else
		{
			clearBtn.setVisibility(View.GONE);//否则隐藏
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The footer was added without data, so tapping it yields null here and is ignored.
		Employe empl = (Employe) infoList.getItemAtPosition(position);//获取点击的条目
		if (empl == null) {
			return;
		}
		Intent it = new Intent();
		it.putExtra("empl", empl);
		// The caller receives result code 3 with the chosen Employe in the "empl" extra.
		this.setResult(3, it);
		onBackPressed();
	}

	/**
	 * Starts a page load when scrolling stops with the footer on screen; for example 21 items with
	 * first visible 15 and 6 visible give lastVisibleItem 21, equal to totalItemCount.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				growingIcon.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// One past the last visible position, so it equals totalItemCount exactly when the bottom
		// of the list is showing.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	private void onLoad() {
		// With total 45 and 45 rows loaded no request is made and a toast is shown; with 40 loaded
		// the next page is fetched.
		if(list.size() == total)//已经加载完
		{
			growingIcon.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}
		else
			new MyTask().execute();//异步请求

	}
	private void showProgressBar() {
		// 显示进度对话框
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null)
				{
					dialog = LoadingDialog.getLoadingDialog(EmplhelpActivity.this);
					dialog.show();
				} else {

					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}
	// 数据查询请求(异步请求)
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Employe>> {
		/**
		 * Copy of list2 taken on the UI thread in onPreExecute; doInBackground appends the new
		 * page to it and returns it.
		 */
		private ArrayList<Employe> rows;

		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Employe>(list2);
		}

		/**
		 * A null result (server error, zero total or exception) leaves the list and counters as they were. The
		 * first result creates the adapter; later ones pass the cumulative list to onDateChange.
		 */
		protected void onPostExecute(ArrayList<Employe> result) {
			super.onPostExecute(result);
			// The dialog is dismissed whether or not the request succeeded.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				list = result;
				list2 = result;
				listSize = list.size();//list长度
				if (adapter == null) {
					adapter = new EmplhelpAdapter(EmplhelpActivity.this,result);
					infoList.setAdapter(adapter);
				} else {
					adapter.onDateChange(result);
					growingIcon.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				isLoading = false;
				showRecord.setText(""+listSize);//查询记录数
				totalRecord.setText(""+total);//总记录数

			} else {
				growingIcon.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			}
		}
		/**
		 * Returns rows only when the reply has no syserror and total is at least 1; each failure
		 * path shows its own message on the UI thread.
		 */
		@Override
		protected ArrayList<Employe> doInBackground(String... params) {
			// 显示进度对话框
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("flyang", "20150107");// flyang=20150107
				jsonObject.put("page",page);// 页码
				jsonObject.put("rows", Constants.ROWS);// 每页记录数
				jsonObject.put("sort", "epid");// 排序字段
				jsonObject.put("order", "asc");// 排序方式
				// Only id, name and number are requested, the three fields read back for each row.
				jsonObject.put("fieldlist", "a.epid,a.epname,a.epno");



				if (tag == 2)
				{
					String findbox = searchTxt.getText().toString().trim();//带参查询
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("employelist", jsonObject, 0x00);
				JSONObject json = new JSONObject(response);
				// A syserror key means the server rejected the request; its text is shown in a
				// prompt dialog and the task returns null.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					// 显示提示对话框
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(EmplhelpActivity.this,"", "", syserror);
						}
					});
					return null;
				}
				// Stored for onLoad's end check and for the total label set in onPostExecute.
				total = json.getInt("total");//总记录数
				JSONArray jsonArray = json.getJSONArray("rows");
				if (total >= 1) 
				{
					// The page advances only when the reply reports at least one record, so a
					// syserror reply or a network failure before this point keeps the same page
					// for the next attempt.
					page++;//每加载一次(滚动到底部)，加一更多
					for (int i = 0; i < jsonArray.length(); i++) 
					{
						JSONObject obj = jsonArray.getJSONObject(i);
						// Row keys are upper-case, unlike the lower-case column names sent in
						// fieldlist.
						String epname = obj.getString("EPNAME");
						String epid = obj.getString("EPID");	
						String epno = obj.getString("EPNO");
						Employe empl = new Employe(epid,epname,epno);
						rows.add(empl);
					}
					return rows;
				}
			} catch (final Exception e) {
				// Any failure, network or JSON, is reported as a network toast and falls through
				// to return null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),//在UI线程提示Toast
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

	/**
	 * Without an adapter it builds one around list; otherwise addItem returns the new row count
	 * and total grows by one so both labels stay in step.
	 */
	BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("action.empladd.save")){
				Employe empl = (Employe) intent.getSerializableExtra("employe");
				if (adapter == null) {
					// list is still null when no page has loaded successfully yet.
					if (list == null) {
						list = new ArrayList<Employe>();
					}
					list.add(empl);
					adapter = new EmplhelpAdapter(EmplhelpActivity.this,list);
					infoList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					showRecord.setText("1");
					totalRecord.setText("1");

				}else{
					listSize = adapter.addItem(empl);
					total ++;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
				}
			}

		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
	 * activity's whole lifetime.
	 */
	private void RegisterReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.empladd.save");
		this.registerReceiver(MReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}


}
