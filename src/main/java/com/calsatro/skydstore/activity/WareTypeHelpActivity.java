/*
 * Shows a paged list of ware types fetched from the server, lets the user search it and drill into
 * one type's children, and broadcasts the chosen type with action "action_modiWareType". The field
 * tag selects the query: 1 is the top level, 2 is the children of typeId2, 3 searches the top
 * level and 4 searches the children. Each MyTask copies list2, appends the next page in the
 * background, and then replaces list2 and refreshes the adapter on the UI thread. Scrolling to the
 * bottom loads further pages until list2 holds as many rows as the server's total.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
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
import com.calsatro.skydstore.adapter.WareTypeHelpAdapter;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareTypeHelpActivity extends BaseActivity {

	private ListView wareTypeList;
	private EditText searchTxt;
	private ImageButton backBtn;
	private ImageButton searchBtn;
	private ImageButton clearBtn;
	private TextView title;
	private TextView showRecord;
	private TextView totalRecord;

	private String accid;
	private String accname;
	private String epid;
	private WareType wareType;

	private WareTypeHelpAdapter adapter;
	private String typeId;
	private String typeName;
	private String typeId2;
	private String typeName2;
	/**
	 * Next page to request; doInBackground raises it after a non-empty reply, and it is reset to 1
	 * whenever the mode or the search changes.
	 */
	private int page = 1;
    private int flag;
	private int listSize;
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Stops a second page load from starting while one runs; set in onScrollStateChanged and
	 * onPreExecute and cleared in both branches of onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * Row count reported by the server, compared with list2's size in onLoad to decide whether
	 * more pages exist.
	 */
	private int total;
	private Dialog dialog;
	private String lastnode;
	private String fullname;
	private int tag = 1;// 标识调用哪个接口

	/**
	 * Rows loaded so far across pages; each finished task replaces it with its own grown copy.
	 */
	ArrayList<WareType> list2 = new ArrayList<WareType>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waretypehelp);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		// The first load runs with tag 1 and page 1, the top level.
		new MyTask().execute();
	}

	private void initView() {
		Intent intent=getIntent();
		// Without a FLAG extra this defaults to 0, so any click picks a type and returns.
		flag=intent.getIntExtra("FLAG",0);
		
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		title = (TextView) findViewById(R.id.tv_common_title_other);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		wareTypeList = (ListView) findViewById(R.id.typeLV_wth);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		title.setText("商品类型");

		searchTxt.addTextChangedListener(this);
		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		wareTypeList.setOnItemClickListener(this);
		wareTypeList.setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断加载的位置
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& !isLoading) {
			isLoading = true;
			onLoad();// 加载下一页数据
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 可视区域最后一个view的位置
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		// 总数-->lastVisibleItem
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if (text.length() > 0) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			// In the top-level modes back leaves the screen; in the child modes it returns to the
			// top level by resetting page and tag and reloading.
			if (tag == 1 || tag == 3) {
				onBackPressed();
			} else if (tag == 2 || tag == 4) {
				if (adapter != null) {
					adapter.clear();
					wareTypeList.setAdapter(adapter);
				}
				page = 1;
				tag = 1;
				new MyTask().execute();
			}
		} else if (v.getId() == clearBtn.getId()) {
			searchTxt.setText("");
		} else if (v.getId() == searchBtn.getId()) {
			// A search drops the loaded rows and the adapter so onPostExecute builds a fresh
			// adapter; the mode becomes the search form of the current level, 1 or 3 giving 3 and
			// 2 or 4 giving 4.
			list2.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			adapter=null;
			page = 1;
			if(tag==1||tag==3){
				tag = 3;
			}else if(tag==2||tag==4){
				tag=4;
			}
			new MyTask().execute();

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// With flag 0 any clicked item is sent back with its full name; with flag 1 a top-level
		// item can open its children.
		switch (flag) {
		case 0:
			if (tag == 1 || tag == 3) {
				wareType = (WareType) wareTypeList.getItemAtPosition(position);
				intent.setAction("action_modiWareType");
				intent.putExtra("wareType", wareType);
				intent.putExtra("fullname", wareType.getFullname());
				sendBroadcast(intent);
				onBackPressed();
			} else if (tag == 2 || tag == 4) {

				wareType = (WareType) wareTypeList.getItemAtPosition(position);
				intent.setAction("action_modiWareType");
				intent.putExtra("wareType", wareType);
				intent.putExtra("fullname", wareType.getFullname());
				sendBroadcast(intent);
				onBackPressed();
			}
			
			break;
		case 1:
			if (tag == 1 || tag == 3) {
				wareType = (WareType) wareTypeList.getItemAtPosition(position);
				// An item whose lastnode is "0" is opened as a child list keyed by its type id;
				// any other item is returned at once with the extra NoType set to 1.
				if (wareType.getLastnode().equals("0")) {
					typeId2 = wareType.getTypeId();
					typeName2 = wareType.getTypeName();
					adapter.clear();
					adapter.notifyDataSetChanged();
					tag=2;
					page = 1;
					new MyTask().execute();
				} else {
					intent.setAction("action_modiWareType");
					intent.putExtra("wareType", wareType);
					intent.putExtra("NoType", 1);
					sendBroadcast(intent);
					onBackPressed();
				}
			} else if (tag == 2 || tag == 4) {

				wareType = (WareType) wareTypeList.getItemAtPosition(position);
				intent.setAction("action_modiWareType");
				intent.putExtra("wareType", wareType);
				sendBroadcast(intent);
				onBackPressed();
			}
			break;

		default:
			break;
		}
	}

	private void onLoad() {
		// When every row the server counted is already held, only a toast is shown; otherwise the
		// next page is fetched.
		if (list2.size() == total) {
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	private void showProgressBar() {
		// Called from doInBackground, which is off the UI thread, so the dialog is created and
		// shown through runOnUiThread; onPostExecute dismisses it.
		runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(WareTypeHelpActivity.this);
				dialog.show();
			}
		});
	}

	// 商品类型查询
	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareType>> {
		private ArrayList<WareType> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Starting from a copy of list2 lets the new page be appended to the rows already
			// shown, and the returned list becomes the whole list.
			rows = new ArrayList<WareType>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<WareType> result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null result comes from an empty reply, a server error or an exception; the shown
			// rows stay, and the counters read 0 only when nothing is held.
			if (result == null) {
				isLoading = false;
				if (list2.isEmpty()) {
					total = 0;
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			} else {
				list2 = result;
				listSize = result.size();
				if (tag == 2||tag==4) {
					title.setText(typeName2);
				} else {
					title.setText("商品类型帮助");
				}

				// The adapter is null on the first load and after a search, so one is built then;
				// otherwise the new list is passed to the existing adapter.
				if (adapter == null) {
					adapter = new WareTypeHelpAdapter(WareTypeHelpActivity.this, result,
							listener);
					wareTypeList.setAdapter(adapter);
				} else {
					adapter.onDateChanged(result);
				}
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
			}
		}

		@Override
		protected ArrayList<WareType> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// page and Constants.ROWS ask the server for one page of that size.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("accid", accid);
				String action = null;
				// Each tag sets the parent type id and whether the search text is sent as findbox;
				// tag 4 posts to "waretypelist" and the others to "accwaretypelist".
				if (tag == 1) {
					action = "accwaretypelist";
					jsonObject.put("p_typeid", "0");
					jsonObject.put("fieldlist", "a.typeid,a.typename,a.lastnode,a.fullname");
				} else if (tag == 2) {
					action = "accwaretypelist";
					jsonObject.put("p_typeid", typeId2);
					jsonObject.put("fieldlist", "a.typeid,a.typename,a.lastnode,a.fullname");
				}else if (tag == 3) {
					String findbox=searchTxt.getText().toString();
					action = "accwaretypelist";
					jsonObject.put("p_typeid", "0");
					jsonObject.put("findbox", findbox);
					jsonObject.put("fieldlist", "a.typeid,a.typename,a.lastnode,a.fullname");
				}  else if (tag == 4) {
					String findbox=searchTxt.getText().toString();
					action = "waretypelist";
					jsonObject.put("p_typeid", typeId2);
					jsonObject.put("findbox", findbox);
					jsonObject.put("fieldlist", "a.typeid,a.typename,a.lastnode,a.fullname");
				}

				String response = HttpUtils.doPost(action, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror key marks a server-side error; its message is shown in a prompt
				// dialog on the UI thread and the method falls through to return null.
				if (!json.has("syserror")) {
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					if (total > 0) {

						// The page advances only when rows came back, e.g. after page 1 is read
						// the next call asks for page 2.
						page++;
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// The reply uses upper-case keys; each row becomes a WareType with an
							// empty fifth argument.
							typeId = obj.getString("TYPEID");
							typeName = obj.getString("TYPENAME");
							lastnode = obj.getString("LASTNODE");
							fullname=obj.getString("FULLNAME");
							wareType = new WareType(typeId, typeName,lastnode,fullname,"");
							rows.add(wareType);
						}
						return rows;
					} else {
						// An empty result returns null, so onPostExecute shows 0 of 0 when no rows
						// are held.
						return null;
					}
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(
									WareTypeHelpActivity.this, accid,
									accname, syserror);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			// Reached after a server error or an exception, so onPostExecute treats both like an
			// empty reply.
			return null;

		}
	}

	/**
	 * 子项类型 单击接口
	 */
	public WareTypeHelpAdapter.MyClickListener listener = new WareTypeHelpAdapter.MyClickListener() {

		@Override
		public void myOnClick(int position, View v) {

			// Clicking the item's child control from the adapter opens that type's children as tag
			// 2 whatever its lastnode, the same way the flag 1 drill-down does.
			wareType = (WareType) wareTypeList
					.getItemAtPosition(position);
			typeId2 = wareType.getTypeId();
			typeName2 = wareType.getTypeName();
			adapter.clear();
			page = 1;
			tag = 2;
			new MyTask().execute();
		}
	};

}
