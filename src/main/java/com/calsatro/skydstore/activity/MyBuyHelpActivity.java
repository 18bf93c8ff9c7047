/*
 * Shows a paged list of Mybuy rows fetched from the "mybuyerlist" action. When a row is tapped, it
 * broadcasts that row under "action_modimybuyName" and goes back. onCreate starts the first
 * MyTask. After that, onScroll records the list position, onScrollStateChanged notices that the
 * bottom was reached while idle, and onLoad either reports that everything is loaded or starts the
 * next MyTask. Each MyTask appends one page on a worker thread to a copy of the rows loaded so
 * far; back on the UI thread, list and listMybuy are replaced by the grown list and the counts are
 * refreshed. page, total, showNumber and isLoading are shared by the scroll callbacks and the
 * task.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import com.calsatro.skydstore.adapter.MybuyhelpAdapter;
import com.calsatro.skydstore.domain.Mybuy;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经销商帮助 点击经销商名称后广播选中项并返回
 */
public class MyBuyHelpActivity extends BaseActivity {

	private ImageButton imgBtn_delete;// 删除
	private ImageButton imgBtn_back;// 返回
	private EditText et_quick_search;// 快速搜索
	private TextView tv_showRecord;// 显示的记录
	private TextView tv_totalRecord;// 总的记录
	private ListView lv_mybuy;
	private LayoutInflater inflater;
	private View footer;
	/** 产品当前页 */
	private int page = 1;
	/**
	 * Given to the adapter only when the first load yields nothing; once a page arrives, it and
	 * listMybuy refer to the same result list.
	 */
	private ArrayList<Mybuy> list = new ArrayList<Mybuy>();
	/** 滚动的时候,最后一个可见的item的位置 */
	private int lastVisibleItem;
	/** 是否正在加载下一页 */
	private boolean isLoading;

	private MybuyhelpAdapter adapter;

	private Dialog dialog;

	/** 显示总记录 */
	private int showNumber;
	/** 总记录 */
	private int total;
	private TextView tv_title;

	private String epid;
	private String key;
	/**
	 * Item count last reported by onScroll, footer included; it is compared with lastVisibleItem
	 * to detect the end of the list.
	 */
	private int totalItemCount;
	private String accid;
	private String accname;

	private static final String mybuyerlistAction = "mybuyerlist";
	/**
	 * Rows loaded so far; each MyTask starts from a copy of it, and onPostExecute replaces it with
	 * the grown list.
	 */
	ArrayList<Mybuy> listMybuy = new ArrayList<Mybuy>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_buy_help);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// initView must run before setListener, which attaches listeners to the views it finds,
		// and both must run before the first task, whose result handling uses footer and lv_mybuy.
		initView();
		setListener();

		new MyTask().execute();
	}

	private void setListener() {

		imgBtn_delete.setOnClickListener(this);

		imgBtn_back.setOnClickListener(this);

		lv_mybuy.setOnItemClickListener(this);
		lv_mybuy.setOnScrollListener(this);

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_mybuy_musell);
		tv_title.setText("经销商帮助");
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_back = (ImageButton) findViewById(R.id.img_mybuy_back);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		lv_mybuy = (ListView) findViewById(R.id.lv_mybuy);
		inflater = LayoutInflater.from(MyBuyHelpActivity.this.getApplicationContext());
		// The footer is added with no data item, so getItemAtPosition returns null for it.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_mybuy.addFooterView(footer);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		super.onItemClick(parent, view, position, id);
		Mybuy mybuy = (Mybuy) lv_mybuy.getItemAtPosition(position);
		// A tap on the footer arrives here as null and is ignored.
		if (mybuy == null) {
			return;
		}
		Intent it = new Intent();
		it.setAction("action_modimybuyName");
		it.putExtra("mybuy", mybuy);
		// The chosen row travels as the "mybuy" extra, and onBackPressed then closes this screen.
		sendBroadcast(it);
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_mybuy_back:
			this.finish();
			break;
		case R.id.img_common_delete:
			et_quick_search.setText("");
			break;
		
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The end is reached when the last visible position equals the item count with the footer,
		// e.g. 20 rows plus the footer give 21, and first 12 with 9 visible gives 12 + 9 = 21; the
		// load waits until scrolling stops.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			// isLoading blocks further requests until onPostExecute clears it, so repeated idle
			// events at the bottom start only one task.
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				// 加载数据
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

	/** 加载数据 */
	private void onLoad() {
		// 判断是否已经把数据都加载完了
		if (showNumber == total) {
			// Reached when showNumber, the rows loaded over all pages, equals the server's total;
			// e.g. pages of 20 for a total of 45 give 20, 40, 45, and the next scroll stops here.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(MyBuyHelpActivity.this, "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}

	}

	/** 显示总条数 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
	}

	/**
	 * Called from doInBackground, so it posts to the UI thread; it reuses a held dialog and shows
	 * it only if it is not already showing.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(MyBuyHelpActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}

			}
		});
	}

	/**
	 * Fetches one page and appends its rows to a copy of listMybuy, which is never cleared, so the
	 * result holds every page loaded so far.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Mybuy>> {

		/**
		 * Built in onPreExecute on the UI thread, filled only by doInBackground, and returned as
		 * the result.
		 */
		private ArrayList<Mybuy> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			rows = new ArrayList<Mybuy>(listMybuy);
		}

		@Override
		protected void onPostExecute(ArrayList<Mybuy> result) {
			super.onPostExecute(result);
			// The dialog was set by the runnable that doInBackground posted before returning, but
			// an earlier load may already have dismissed and cleared it.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			// A null result covers an empty list, a "syserror" response and any exception; when no
			// page has loaded yet, the counts then show zero.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (adapter == null) {
					adapter = new MybuyhelpAdapter(MyBuyHelpActivity.this, list);
					lv_mybuy.setAdapter(adapter);
					showNumber = 0;
					total = 0;
					showNumber();
				}
			} else {
				// From here list and listMybuy both refer to result, and showNumber counts the
				// rows of every page loaded so far.
				list = result;
				listMybuy = result;
				showNumber = result.size();
				if (adapter == null) {
					isLoading = false;
					adapter = new MybuyhelpAdapter(MyBuyHelpActivity.this,
							result);
					lv_mybuy.setAdapter(adapter);
					showNumber();
				} else {
					isLoading = false;
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showNumber();
				}
			}
		}

		@Override
		protected ArrayList<Mybuy> doInBackground(String... params) {
			// The dialog is only posted here, so it may appear after the request has started.
			showProgressBar();
			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// page is the next page to fetch; it starts at 1 and is raised below only when the
				// server reports rows.
				jsonObject.put("page", page);            // 页码
				jsonObject.put("rows", Constants.ROWS);  // 每页数			
				jsonObject.put("order", "asc");           //排序
				jsonObject.put("sort", "accid1");        //排序字段
				jsonObject.put("accid", accid);
				jsonObject.put("fieldlist", "*");
 
				// Blocking call on the worker thread; a failed request or an unparsable reply
				// lands in the catch block and yields null.
				String response = HttpUtils.doPost(mybuyerlistAction, jsonObject, 0);

				JSONObject json = new JSONObject(response);

				if (!json.has("syserror")) {

					// Written on the worker thread and read by onLoad on the UI thread for the
					// end-of-list test; a total of 0 returns null without advancing page.
					total = json.getInt("total");
					if (total >= 1) {
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");

						Log.v("info", jsonArray.toString());
						// getString throws if any listed key is missing, so one incomplete row
						// sends the whole page to the catch block.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("ID");
							// These locals shadow the activity's accid and accname only inside the
							// loop.
							String accid = obj.getString("ACCID");
							String accname = obj.getString("ACCNAME");
							String company = obj.getString("COMPANY");
							// CUSTID and LASTDATE are read but their values are not kept.
							obj.getString("CUSTID");
							String custname = obj.getString("CUSTNAME");
							obj.getString("LASTDATE");

							Mybuy mybuy = new Mybuy();
							mybuy.setId(id);
							mybuy.setAccid(accid);
							mybuy.setAccname(accname);
							mybuy.setCompany(company);
							mybuy.setCustname(custname);

							rows.add(mybuy);
						}
						return rows;
					} else {
						return null;
					}
				} else {
					// The server message is shown in a prompt dialog on the UI thread, and the
					// method then falls through to return null.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MyBuyHelpActivity.this,
									"", "", syserror);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyBuyHelpActivity.this
								.getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				Log.v("info", "json解析异常或请求错误！");
			}
			return null;
		}

	}

}
