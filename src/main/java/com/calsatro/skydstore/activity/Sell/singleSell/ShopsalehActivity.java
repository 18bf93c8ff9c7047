/*
 * Shows a paged list of retail sale notes fetched from the server's "waresalehlist" endpoint,
 * along with totals for record count, quantity and money. MyTask builds a JSON request from the
 * current mode (default, filter or quick search) and page. It parses the returned rows into
 * Wareouth objects and appends them to the rows gathered since the last reset, and onPostExecute
 * hands that whole list to the adapter. Scrolling to the footer while idle loads the next page
 * until the shown count equals the server total. Broadcasts from the add and modify screens patch
 * the adapter and totals in place without a refetch, while the reset paths set page back to 1 and
 * start a new task.
 */
package com.calsatro.skydstore.activity.Sell.singleSell;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.ShopsalehAdapter;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**零售开单界面*/
public class ShopsalehActivity extends BaseActivity{

	private ListView lv_shopsaleh;// 零售单列表
	private Button btn_add;// 新建按钮
	private ImageButton imgBtn_delete, imgBtn_add, imgBtn_filter, imgBtn_find,
			imgBtn_back;// 清除,搜索,筛选按钮
	private EditText et_quick_search;// 快速搜索框
	private ProgressBar pb;// 进度条
	private TextView tv_totalRecord, tv_showRecord, tv_totalSum, tv_totalMoney, tv_titlename;// 总记录数，当前显示记录数
	/**
	 * Identity fields are copied from MainActivity in initView; startDate and endDate hold the
	 * date range read from the filter preferences when a quick search runs.
	 */
	private String key, accid, epname, epid, accname, remark, handno, wareno,
			wareid, vipfindbox, guestname, guestid,
			checkman, houseid, salemanid, startDate, endDate;
	private Dialog dialog;
	private com.calsatro.skydstore.adapter.ShopsalehAdapter adapter;// 零售开单适配器
	/**
	 * Holds every row fetched since the last reset. MyTask copies it in onPreExecute, and
	 * onPostExecute replaces it with the returned list.
	 */
	private List<Wareouth> list = new ArrayList<>();// 每次加载的数据
	List<Wareouth> listShopsaleh = new ArrayList<Wareouth>();// 零售单数据集合
	private MyBroadcastReceiver receiver;
	/**
	 * showNumber is the count of rows on screen and finaltotal is the server's total for the
	 * query; onLoad compares them to detect the end of data. finalSum and finalMoney are the
	 * quantity and money totals, and filterStatetag is the state chosen on the filter screen.
	 */
	private int lastVisibleItem, showNumber = 0, finaltotal, finalSum, filterStatetag, tag = 1;
	/**
	 * page is the next page to request. doInBackground increments it after each non-empty
	 * response, and the delete and revoke handlers step it back by one, never below 1.
	 */
	private int page = 1, totalItemCount;// 总条目数
	private int mode = 1;// 默认加载模式:1代表默认网络查询;2代表筛选查询;3代表快速搜索
	private double finalMoney;
	/**
	 * Guards onScrollStateChanged against starting a second task while one is running; it is set
	 * in onPreExecute and cleared in onPostExecute.
	 */
	private boolean isLoading;// 是否正在下载
	private List<String[]> listFilter;// 筛选列表框集合
	private LayoutInflater inflater;// 脚布局加载
	private View footer;// 页脚
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be found before listeners are attached, and the receiver is registered before
		// the first load so that no add or modify broadcast is missed. The first task runs in mode
		// 1 for page 1.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();
	}

	/**
	 * 注册相应的广播接口*/
	private void registerBroadcast() {
		// Covers the add screen's commit and back actions and the modify screen's commit, delete,
		// back and revoke actions; onDestroy unregisters the receiver.
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.shopsalehadd.commit");
		filter.addAction("action.shopsalehadd.back");
		filter.addAction("action.shopsalehmodi.commit");
		filter.addAction("action.shopsalehmodi.delete");
		filter.addAction("action.shopsalehmodi.back");
		filter.addAction("action.shopsalehmodi.revoke");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}

	/** 初始化组件 */
	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);

		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		tv_titlename.setText("零售开票");
		TextView color_hint= (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.threeOrderColor(getApplicationContext(),color_hint);

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);// 筛选按钮
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);// 网络查询按钮
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);

		imgBtn_add.setVisibility(View.GONE);
		pb = (ProgressBar) findViewById(R.id.progressBar1);// 进度条
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);// 当前显示数量
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);// 记录数
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		lv_shopsaleh = (ListView) findViewById(R.id.lv_wareinh);

		inflater = LayoutInflater.from(this);// 脚布局加载
		// The footer is inflated once, added to the list and hidden; its load_layout is shown only
		// while a next page is loading.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_shopsaleh.addFooterView(footer);
		// 设置EditText的长度过滤器
		et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		// This local sp shadows the field of the same name, so the field stays null until the
		// first quick search. Clearing it here keeps an earlier session's dates out of the query.
		SharedPreferences sp = getSharedPreferences("shopsalehFilter", MODE_PRIVATE);
		sp.edit().clear().commit();
		//清空零售开票结算付款信息
		SharedPreferences spay = getSharedPreferences("shopsalepay", MODE_PRIVATE);
		// Clears the stored settlement payment info for retail billing as the screen opens.
		spay.edit().clear().commit();
	}

	/** 设置监听 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);// 筛选
		imgBtn_find.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		lv_shopsaleh.setOnItemClickListener(this);
		lv_shopsaleh.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);// 文本改变的监听
	}

	@Override
	public void onClick(View v) {
		// The filter screen is started with request code 0, but onActivityResult dispatches on the
		// result code instead.
		switch (v.getId()) {
		case R.id.img_common_filter:// 筛选按钮的监听
			Intent filterIntent = new Intent(this, ShopsalehFilterActivity.class);
			filterIntent.putExtra("accid", accid);
			startActivityForResult(filterIntent, 0);
			break;
		case R.id.img_common_back://返回
			finish();
			break;
		case R.id.img_common_delete://消除快速搜索框中的文字
			// Emptying the text fires beforeTextChanged, which zeroes the counters; mode 3 then
			// runs with an empty findbox.
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				listShopsaleh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find://快速搜索
			page = 1;
			mode = 3;
			if (adapter != null) {
				listShopsaleh.clear();
				list.clear();
				adapter.clear();
			}
			//获取在筛选界面设置的开票日期
			if(sp==null){
				sp = getSharedPreferences("shopsalehFilter",ShopsalehActivity.this.MODE_PRIVATE);
				startDate=sp.getString("startdate","");
				endDate=sp.getString("enddate","");
			}else{
				startDate=sp.getString("startdate","");
				endDate=sp.getString("enddate","");
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 comes back from the filter screen and switches to filter mode; result code
		// 6 resets to the default query.
		switch (resultCode) {
		case 3:// 筛选条件设置返回
			mode = 2;// 把加载模式改为筛选模式
			page = 1;// 从第一页开始加载
			// 接收从开单筛选界面传递的list筛选数据
			listFilter = (List<String[]>) data
					.getSerializableExtra("listFilter");
			// 结算状态
			filterStatetag = data.getIntExtra("statetag", 2);
			list.clear();
			listShopsaleh.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		case 6:// 跳转界面数据重置
			if (adapter != null) {
				adapter.clear();
				list.clear();
				listShopsaleh.clear();
			}

			mode = 1;
			page = 1;
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 修改单据界面
		Intent detailIntent = new Intent(this, ShopsalehModiActivity.class);
		// The footer was added with no data, so tapping it returns null here and nothing opens.
		Wareouth wareouth = (Wareouth) lv_shopsaleh.getItemAtPosition(position);
		if (wareouth == null) {
			return;
		}
		detailIntent.putExtra("wareouth", wareouth);// 传递单据对象
		// The position is sent back in the modify screen's broadcasts so the receiver can find the
		// row in the adapter.
		detailIntent.putExtra("position", position);// 传递位置
		detailIntent.putExtra("accid", accid);
		detailIntent.putExtra("epname", epname);
		startActivityForResult(detailIntent, 0);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// lastVisibleItem is one past the last visible index, so it equals totalItemCount (which
		// includes the footer) only at the bottom. For example, with 20 rows plus the footer there
		// are 21 items, and first 12 plus 9 visible gives 21.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loads only when scrolling has stopped at the bottom and no task is running.
		if ((lastVisibleItem == totalItemCount)
				&& scrollState == SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			// 打开脚布局
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}
	}

	/**加载更多*/
	private void onLoad() {
		// For example, if the server total is 45 and 45 rows are shown, no request is sent and the
		// footer is hidden again.
		if (showNumber == finaltotal) {
			isLoading = false;
			// 关闭脚布局
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// The counters stay at zero on screen until the next load or broadcast sets them again.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0;
		finaltotal = 0;
		showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button is visible only while the search box has text.
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Writes the four counters to their TextViews. It pads money that has exactly one digit after
	 * the last dot, so "12.5" becomes "12.50".
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		int index = mFinalMoney.lastIndexOf(".");
		if (mFinalMoney.length() - index - 1 == 1) {
			mFinalMoney = mFinalMoney + "0";
		}
		tv_totalMoney.setText(mFinalMoney + "");
	}

	// 显示进度条
	public void showProgressBar() {
		// This is called from doInBackground, so the dialog work is posted to the UI thread. An
		// existing dialog is reused; onPostExecute cancels it and sets it to null.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(ShopsalehActivity.this);
					dialog.show();
				}
			}
		});
	}
	/** 刷新界面 */
	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 开单界面开单提交的广播接收
			if (action.equals("action.shopsalehadd.commit")) {
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				String totalamt = wareouth.getTotalamt();// 总数量
				String totalcurr = wareouth.getTotalcurr();// 总金额
				if (adapter == null) {
					list.add(wareouth);
					adapter = new ShopsalehAdapter(ShopsalehActivity.this, list);
					lv_shopsaleh.setAdapter(adapter);
					// 汇总数量增1
					finaltotal = 1;
					// 显示数量增1
					showNumber = 1;
					// 数量累加
					if (!TextUtils.isEmpty(totalcurr) && !TextUtils.isEmpty(totalamt)) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					else{
						finalSum = 0;
						finalMoney = 0;
					}
					showNumber();
				
				} 
				else {
					showNumber = adapter.addItem(wareouth);
					// 汇总数量增加
					finaltotal++;
					// 数量累加
					if (!TextUtils.isEmpty(totalcurr) && !TextUtils.isEmpty(totalamt)) {
						finalSum += Integer.parseInt(totalamt);
						finalMoney += Double.parseDouble(totalcurr);
					}else{
						finalSum += 0;
						finalMoney += 0;
					}
					showNumber();
				}

			} 
			// 界面开单返回的广播接收
			else if (action.equals("action.shopsalehadd.back")) {
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				String totalamt = wareouth.getTotalamt();
				String totalcurr = wareouth.getTotalcurr();
				if (adapter == null) {
					list.add(wareouth);
					adapter = new ShopsalehAdapter(ShopsalehActivity.this, list);
					lv_shopsaleh.setAdapter(adapter);
					// 汇总数量增1
					finaltotal = 1;
					// 显示数量增1
					showNumber = 1;
					// 数量累加
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					else{
						finalSum = 0;
						finalMoney = 0;
					}
					showNumber();
				} else {
					showNumber = adapter.addItem(wareouth);
					// 汇总数量增加
					finaltotal++;
					// 数量累加
					if (!totalamt.equals("") && !totalcurr.equals("")) {
						finalSum += Integer.parseInt(totalamt);
						finalMoney += Double.parseDouble(totalcurr);
					}else{
						finalSum += 0;
						finalMoney += 0;
					}
					
					showNumber();
				}

			} 
			else if(action.equals("action.shopsalehmodi.commit")){//修改界面的提交广播接收
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					showNumber = adapter.upData(position, wareouth);
					finalSum = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				}
			}
			else if (action.equals("action.shopsalehmodi.delete")) {// 删除
				// Stepping page back means the next load-more fetches the last page again; the
				// noteid de-duplication in onPostExecute then drops rows already held.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					// 总数量
					String totalamt = wareouth.getTotalamt();
					// 总金额
					String totalcurr = wareouth.getTotalcurr();
					showNumber = adapter.deleteItem(position);
					// 记录减1
					finaltotal--;
					// The deleted note's totals are subtracted only when both are present.
					if (!TextUtils.isEmpty(totalcurr) && !TextUtils.isEmpty(totalamt)) {
						finalSum -= Integer.parseInt(totalamt);
						finalMoney -= Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			} 
			else if (action.equals("action.shopsalehmodi.back")) {// 修改界面返回接收
				Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
				int position = intent.getIntExtra("position", -1);
				if (position != -1) {
					showNumber = adapter.upData(position, wareouth);
					finalSum = adapter.getTotalAmount();
					finalMoney = adapter.getTotalMoney();
					showNumber();
				}
			}
			else if (action.equals("action.shopsalehmodi.revoke")) {
				String operant = intent.getStringExtra("operant");// 当前操作人
				int position = intent.getIntExtra("position", -1);// item的位置
				if (position != -1) {
					String totalamt = intent.getStringExtra("totalamt");// 合计数量
					String totalcurr = intent.getStringExtra("totalcurr");// 合计金额
					if (operant != null && !operant.equals("")){
						if(totalamt==null || totalamt.equals("")){
							totalamt="0";
						}
						if(totalcurr==null || totalcurr.equals("")){
							totalcurr="0";
						}
						if (operant.equals(epname)) {
							adapter.revokeNote(position);// adapter更新数据标记
						}
						else {
							showNumber = adapter.deleteItem(position);
							// 记录减1
							if (page - 1 == 0) {
								page = 1;
							} else {
								page = page - 1;
							}
							finaltotal--;
							finalSum -= Integer.parseInt(totalamt);
							finalMoney -= Double.parseDouble(totalcurr);
							showNumber();
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 *网络请求加载数据.
	 */
	class MyTask extends AsyncTask<String, Void, List<Wareouth>> {

		/**
		 * A snapshot of list taken on the UI thread, so the background thread appends to its own
		 * copy.
		 */
		private List<Wareouth> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Also set here so that tasks started by buttons, results or broadcasts block scroll
			// loading.
			isLoading = true;
			rows = new ArrayList<Wareouth>(list);
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// Nulling the dialog makes the next showProgressBar create a fresh one.
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();
				dialog = null;
			}
			// A null result means a server error, no records, or an exception. The adapter is
			// rebuilt over the existing list, and the display is zeroed only when that list is
			// empty.
			if (result == null) {
				adapter = new ShopsalehAdapter(ShopsalehActivity.this, list);
				lv_shopsaleh.setAdapter(adapter);
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					showNumber = 0;
					finalMoney = 0.00;
					finalSum = 0;
					showNumber();
				}

			}
			else {
				// For each i, later rows with the same noteid are removed, scanning from the end
				// so removals do not shift unchecked indexes. For example, ids [A,B,A,C,B] become
				// [A,B,C,B] when i=0, then [A,B,C] when i=1.
				for (int i = 0; i < result.size(); i++) {// 去掉重复数据
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// The next task copies this full list, so pages keep accumulating.
				list = result;
				// 显示的结果
				showNumber = result.size();
				// The adapter is created on the first non-empty load; after that its data is
				// swapped and the footer hidden.
				if (adapter == null) {
					adapter = new ShopsalehAdapter(ShopsalehActivity.this, result);
					lv_shopsaleh.setAdapter(adapter);

				} else {
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showNumber();

				isLoading = false;
			}
		}


		@Override
		protected List<Wareouth> doInBackground(String... params) {
			showProgressBar();
			try {
				
				// These are the requested columns; the rows come back with upper-case keys such as
				// ID and NOTENO.
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,c.housename,a.totalcurr,a.totalamt,a.operant,a.statetag";
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang","20150107");
				jsonObject.put("page",page);					//(required—必需)		分页
				jsonObject.put("rows",Constants.ROWS);	//(required—必需)		每页行数
				jsonObject.put("lastop",epname);				//(required—必需)		上次提交人
				jsonObject.put("fieldlist",fieldlist);		//(required—必需)		需要返回的字段
				// Mode 2 adds dates, statetag and the filter pairs, and mode 3 adds findbox and
				// dates. Mode 1 sends only the base fields.
				if (mode == 2) {
					if (!TextUtils.isEmpty(startDate)) {//(optional—可选)	开单起始日期
						jsonObject.put("mindate",startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {//(optional—可选)		开单结束日期
						jsonObject.put("maxdate",endDate);
					}
					jsonObject.put("statetag",filterStatetag);		//(optional—可选)		标记
					if (listFilter != null) {
						for (String[] s : listFilter) {
							jsonObject.put(s[0],s[1]);
						}
					}
				} 
				else if (mode == 3) {
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);				//(optional—可选)		关键字
					if (!TextUtils.isEmpty(startDate)) {//(optional—可选)	开单起始日期
						jsonObject.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {//(optional—可选)		开单结束日期
						jsonObject.put("maxdate", endDate);
					}
				}
				
				// A syserror in the response is shown in a prompt dialog on the UI thread, and the
				// load ends with null.
				String response = HttpUtils.doPost("waresalehlist", jsonObject, 0);
				JSONObject json=new JSONObject(response);
				if(json.has("syserror")){
					String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ShopsalehActivity.this, accid, accname, syserror);
						}
					});
					return null;
				}
				// These totals cover the whole query, not just this page, so finaltotal is the
				// count that paging reaches. They are written from the background thread.
				finaltotal=json.getInt("total");
				finalSum=json.getInt("totalamount");
				finalMoney=ArithUtils.format(json.getDouble("totalcurr"));
				// page advances only when the total is at least 1, so an empty response leaves it
				// unchanged.
				if (finaltotal >= 1) {
					page++;
					if (json.has("warning")) {
						CommonUtils.toastDateLimit(ShopsalehActivity.this, json.getString("warning"));
					}
					JSONArray jsonArray = json.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String noteid = obj.getString("ID");
						// The accid field is overwritten by each row, so the last row's value is
						// the one later sent to the filter and modify screens.
						accid = obj.getString("ACCID");
						String noteno = obj.getString("NOTENO");
						String notedate = obj.getString("NOTEDATE");
						String housename = obj.getString("HOUSENAME");
						String operant = obj.getString("OPERANT");
						String statetag = obj.getString("STATETAG");
						String totalamt = obj.getString("TOTALAMT");
						String totalcurr = obj.getString("TOTALCURR");
						
						Wareouth wareouth = new Wareouth();
						wareouth.setNoteid(noteid);
						wareouth.setAccid(accid);
						wareouth.setNoteno(noteno);
						wareouth.setNotedate(notedate);
						wareouth.setHousename(housename);
						wareouth.setOperant(operant);
						wareouth.setStatetag(statetag);
						wareouth.setTotalamt(totalamt);
						wareouth.setTotalcurr(totalcurr);
						
						// rows is a copy of list, which keeps every page fetched since the last
						// reset, so the whole accumulated list is returned and handed to the
						// adapter each time. Every reset path must clear list and set page back
						// to 1.
						rows.add(wareouth);
					}
			
					// Returns the earlier rows plus this page's rows.
					return rows;
				} else {
					// A total of 0 returns null, and onPostExecute zeroes the display if nothing
					// is held.
					Log.v("info", "无记录...");
					return null;
				}
			} 
			catch (Exception e) {
				// Any failure, whether network or a missing JSON key, shows a network toast and
				// returns null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}
	}
}
