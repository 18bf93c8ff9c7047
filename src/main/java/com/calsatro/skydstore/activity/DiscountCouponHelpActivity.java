/*
 * Lets the user pick a coupon from a list fetched from the server and hands the chosen row back to
 * the calling screen. onCreate reads account values from MainActivity and the house, guest and
 * currency extras from the intent, then starts a MyTask. Each MyTask posts one page request and
 * appends the returned rows to the list that DiscCouponAdapter shares with the activity. Scrolling
 * to the footer while idle loads the next page until the list holds total rows. The find button
 * restarts from page one with the search text, and the clear button restarts without it. The list
 * always starts with a fixed "no coupon" row, so sizes and totals count it as one extra.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The listener callbacks are overrides of BaseActivity methods, and setListener registers this
 * activity itself as the listener.
 */
public class DiscountCouponHelpActivity extends BaseActivity {
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_clear;
	private ImageButton btn_save;
	private ImageButton imgBtn_find;
	private ProgressBar pb;
	private LayoutInflater inflater;
	private EditText et_search;
	private TextView tv_title;
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	private ListView lv_shopHelp;
	private View footer;
	private DiscCouponAdapter adapter;

	private Dialog dialog;
	private boolean isVisible;
	private String accid;
	private String accname;
	private String epid;
	private String houseid;
	private String guestid;
	private String xfcurr;

	/**
	 * Each row is {VCPID, CURR, REMARK, XFCURR} as read from the server, and index 2 is the
	 * displayed text. This same object is handed to the adapter, so both work on one list.
	 */
	private ArrayList<String[]> list = new ArrayList<String[]>();// 优惠券列表
	/**
	 * Next page to request. doInBackground advances it only after a reply with at least one
	 * coupon, and find or clear resets it to 1.
	 */
	private int page = 1;// 页码
	/**
	 * Server total plus one for the placeholder row, so onLoad can compare it directly with
	 * list.size().
	 */
	private int total;// 总记录数
	private int listSize;// 当前list的长度
	/**
	 * 1 lists all coupons and 2 also sends the search box text as findbox. Clear reloads only when
	 * this is 2.
	 */
	private int tag=1;//List加载标签
	private String key;

	/**
	 * Set while a request runs, so a scroll-idle event during a request does not start a second
	 * one.
	 */
	private boolean isLoading;// 判断是否正常在加载中
	private int lastVisibleItem;// 最后可见Item
	private int totalItemCount;// 总item数量

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		initView();
		setListener();
		new MyTask().execute();
	}

	// 初始化视图
	private void initView() {
		// 接收intent数据
		Intent intent = getIntent();
		// Account values come from MainActivity's static fields, not from the intent.
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		isVisible = intent.getBooleanExtra("isVisible", false);
		houseid = intent.getStringExtra("houseid");
		guestid = intent.getStringExtra("guestid");
		xfcurr = intent.getStringExtra("xfcurr");

		tv_title = (TextView) findViewById(R.id.tv_common_title_help);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		btn_save = (ImageButton) findViewById(R.id.img_common_add_help);
		imgBtn_clear = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		et_search = (EditText) findViewById(R.id.et_quick_search);
		lv_shopHelp = (ListView) findViewById(R.id.helpLV);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		tv_title.setText("优惠券帮助");
		if (isVisible) {
			btn_save.setVisibility(View.VISIBLE);
		} else {
			btn_save.setVisibility(View.GONE);
		}

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		inflater = LayoutInflater.from(this);
		// The footer's loading indicator stays hidden until a page is requested by scrolling.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer counts toward totalItemCount in onScroll, and tapping it yields a null item,
		// which onItemClick ignores.
		lv_shopHelp.addFooterView(footer);
		
		// Fixed first row meaning no coupon: empty id, both amounts "0". Tapping it returns it
		// like any other row.
		list.add(new String[]{"","0","<不使用优惠券>","0"});
	}

	// 设置监听器
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_clear.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		lv_shopHelp.setOnItemClickListener(this);
		lv_shopHelp.setOnScrollListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_common_back_help:
			onBackPressed();
			break;
		case R.id.img_common_delete:
			// A reload is needed only while a search is in effect; otherwise the box is just
			// emptied. Emptying the text also hides this button through onTextChanged.
			if(tag==2){
				page=1;
				tag=1;
				if (adapter != null) {
					// adapter.clear empties the activity's list too, so the placeholder must be
					// re-added before page 1 is reloaded.
					adapter.clear();
					list.add(new String[]{"","0","<不使用优惠券>","0"});
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
			et_search.setText("");
			break;
		case R.id.img_common_find:
			// Search always restarts at page 1, even with an empty box, in which case findbox is
			// sent as an empty string.
			page=1;
			tag=2;
			if (adapter != null) {
				adapter.clear();
				list.add(new String[]{"","0","<不使用优惠券>","0"});
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The footer carries no data item, so tapping it gives null and is ignored.
		String[] strings= (String[])lv_shopHelp.getItemAtPosition(position);
		if (strings == null) {
			return;
		}
		
		Intent intent = new Intent();
		intent.putExtra("coupon", strings);
		// The chosen row's array goes back to the caller as the "coupon" extra.
		setResult(RESULT_OK, intent);
		finish();
	}

	// 接收返回数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 32 from a started screen is passed up with its data unchanged, and this
		// screen closes too.
		case 32:
			setResult(32, data);
			finish();
			break;

		default:
			break;
		}
	}

	// 接收文本框里的数据
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		String str = s.toString();
		if (str.length() != 0) {
			imgBtn_clear.setVisibility(View.VISIBLE);
		} else {
			imgBtn_clear.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// This sum equals totalItemCount exactly when the footer row is on screen, e.g. 5 + 6 = 11
		// of 11 items.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A page loads only when scrolling stops at the bottom and no request is running.
		if (lastVisibleItem == totalItemCount) {
			if (scrollState == SCROLL_STATE_IDLE && !isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				// 加载数据
				onLoad();
			}
		}
	}

	// 加载数据
	private void onLoad() {
		// total already includes the placeholder, so 25 coupons on the server are complete when
		// list.size() is 26. In that case isLoading stays true from onScrollStateChanged, so later
		// scrolls do not reach onLoad.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	// 显示加载对话框
	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An existing dialog is reused, but onPostExecute dismisses it and sets it to
				// null, so each request normally creates a new one.
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(DiscountCouponHelpActivity.this);
					dialog.show();
				}

			}
		});

	}

	/**
	 * Fetches one page. onPreExecute marks loading, doInBackground builds the request from page,
	 * tag and the stored extras, and onPostExecute appends the rows on the UI thread and updates
	 * the counters.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<String[]>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<String[]> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result (error reply, empty total or exception) leaves the list unchanged and
			// only clears the loading state.
			if (result != null) {
				list.addAll(result);
				listSize = list.size();
				// The first page that arrives creates the adapter over the shared list and
				// attaches it; later pages only notify it.
				if (adapter == null) {
					adapter = new DiscCouponAdapter(list);
					lv_shopHelp.setAdapter(adapter);
					// Both counters include the placeholder: with 10 server rows all loaded, each
					// shows 11.
					tv_showRecord.setText(""+listSize);
					tv_totalRecord.setText(""+total);
					isLoading = false;
					pb.setVisibility(View.GONE);
				} else {
					adapter.onDataChanged(list);
					isLoading = false;
					// 关闭脚布局
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					tv_showRecord.setText(""+listSize);
					tv_totalRecord.setText(""+total);
					pb.setVisibility(View.GONE);
				}

			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				pb.setVisibility(View.GONE);
			}
		}

		@Override
		protected ArrayList<String[]> doInBackground(String... params) {
			// Runs on the worker thread; showProgressBar posts the dialog work to the UI thread.
			showProgressBar();
			ArrayList<String[]> result = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);// 返回数据的页码
				jsonObject.put("rows", Constants.ROWS);// 每页显示的记录数
				jsonObject.put("accid", accid);// 账套ID
				jsonObject.put("houseid", houseid);// 仓库ID
				jsonObject.put("guestid", guestid);// 会员ID
				jsonObject.put("xfcurr", xfcurr);// 消费代币
				if(tag==2){
					key = et_search.getText().toString();// 搜索条件
					jsonObject.put("findbox",key);
				}
				
				// A reply containing syserror shows the server message in a prompt and leaves
				// result null.
				String json = HttpUtils.doPostBuy("listvipcoupon", jsonObject, 0);
				JSONObject jsonObject1 = new JSONObject(json);
				if (jsonObject1.has("syserror")) {
					final String syserror = jsonObject1.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(DiscountCouponHelpActivity.this, accid, accname, syserror);
						}
					});
				} else {
					total = jsonObject1.getInt("total");
					// 返回+1
					total = total + 1;
					JSONArray jsonArray = jsonObject1.getJSONArray("rows");

					// 判断records是否为0
					if (total > 1) {
						page++;
						result = new ArrayList<String[]>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jObj = jsonArray.getJSONObject(i);
							String VCPID = jObj.getString("VCPID");
							String CURR = jObj.getString("CURR");
							String XFCURR = jObj.getString("XFCURR");
							String REMARK = jObj.getString("REMARK");
							// Same order as the placeholder row, so index 2 is always the display
							// text.
							String[]strings = new String[] {VCPID,CURR,REMARK,XFCURR};
							result.add(strings);
						}
						// Returns only this page's rows; onPostExecute appends them to the activity's
						// own list, which the adapter holds, so adapter.clear() also empties that list.
						return result;
					} else {
						return null;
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
			return result;
		}

	}

	// 自定义适配器
	class DiscCouponAdapter extends BaseAdapter {
		/**
		 * Same object as the activity's list until onDataChanged replaces it.
		 */
		private List<String[]> list;

		// 构造函数
		public DiscCouponAdapter(List<String[]> list) {
			this.list = list;
		}

		/**
		 * Clears the shared list in place, so the activity's list is emptied as well.
		 */
		public void clear() {
			this.list.clear();
			notifyDataSetChanged();
		}

		public void onDataChanged(List<String[]> list) {
			this.list = list;
			notifyDataSetChanged();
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
			ViewHolder viewHolder = null;
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_help_item, null);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.Nametv_help_i);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shows column 2, the REMARK text or the placeholder's label.
			String strings[] = list.get(position);
			viewHolder.tv.setText(strings[2]);
			return convertView;
		}

		class ViewHolder {
			TextView tv;
		}
	}

}
