/*
 * Shows a paged list of customer-sale notes from the server's "custsalehlist" endpoint and keeps
 * the record, quantity and money totals under it in step with that list. MyTask builds each
 * request from the current page and mode: 1 is a plain list, 2 uses filter pairs returned by the
 * filter screen, and 3 is a quick search on the typed text and saved dates. It appends the fetched
 * rows, with duplicates removed, to a copy of the list and hands that copy to the adapter.
 * Scrolling to the bottom fetches the next page until the shown count reaches the server total.
 * The add and modify screens report their changes through broadcasts, which the receiver applies
 * to the adapter and totals without a refetch. LoadingTask asks the server to load subordinate
 * dealers' sales and, on success, resets the paging state and reloads from page one.
 */
package com.calsatro.skydstore.activity.Sell.clientSell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.FirsthousehAdapter;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户销售
 */
public class CustSalehActivity extends BaseActivity{
	private int showNumber = 0;  // 显示记录的条数
	/**
	 * MyTask advances this only when the server reports at least one matching record. The delete
	 * and revoke broadcasts step it back by one, with a floor of 1.
	 */
	private int page = 1;  //下载的页码
	private ImageButton imgBtn_back;  //返回按钮
	private ImageButton imgBtn_add;  //新增按钮
	private ImageButton imgBtn_filter;  //查询按钮
	private ImageButton imgBtn_find;  //通过单号查找按钮
	private ImageButton imgBtn_delete;  //删除按钮
	private ImageButton ibtn_load; //载入列表
	private Button btn_add; //查询页面的新增按钮
	private TextView tv_showRecord;  //页面中部显示的记录条数
	private TextView tv_totalRecord;  //页面下方显示的记录总数
	private TextView tv_totalSum;  //页面下方显示的总箱数
	private TextView tv_totalMoney; //页面下方显示的总金额
	private TextView tv_titlename; //页眉标题
	private EditText et_quick_search; //快速查询的输入框
	private ListView lv_firsthouseh; //页面的列表
	private List<Firsthouseh> list = new ArrayList<Firsthouseh>();  //主列表
	private FirsthousehAdapter adapter; //主适配器

	List<Firsthouseh> listFirsthouseh = new ArrayList<Firsthouseh>();//从服务器获得数据
	/**
	 * Each entry is a key/value pair, with s[0] as the key and s[1] as the value. In mode 2 each
	 * pair is copied straight into the request JSON.
	 */
	private List<String[]> listFilter;
	/**
	 * Holds the first character of the role string. Only "1" shows the money total; any other
	 * value masks it as "***".
	 */
	private String qxparam;
	/**
	 * Result code that makes onActivityResult rebuild the whole list in mode 1 from page one.
	 */
	private static final int AAD_COMMIT_FLAG = 0x07;
	/**
	 * State filter from the filter screen. It defaults to 2 when the result carries no "statetag".
	 */
	private int filterStatetag;

	/**
	 * Set by onScroll. lastVisibleItem is one past the last visible index, so it equals
	 * totalItemCount once the footer is on screen.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * These three totals cover every matching record on the server, not just the loaded pages. The
	 * broadcast handlers adjust them locally after adds, edits and deletes.
	 */
	private int finaltotal;
	private int finalSum;
	private double finalMoney;
	/**
	 * Stops the scroll handler from starting a second fetch while one is still running.
	 */
	private boolean isLoading;
	private int mode = 1; //1表示初始化页面，2表示高级查询，3表示简单查询
	private MyBroadcastReceiver receiver;
	private SharedPreferences sp;
	/**
	 * These dates are read from the "custSalehFilter" preferences only when the find button is
	 * pressed. Modes 2 and 3 send them as mindate and maxdate.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Created lazily on the UI thread by showProgressBar and reused by both tasks.
	 */
	private Dialog dialog; //弹窗
	/**
	 * Sent as "lastop" in list requests and compared with a note's operant when a revoke broadcast
	 * arrives.
	 */
	private String epname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		initView();
		setListener();
		registerBroadcast();
		// The first fetch runs with mode 1 and page 1, so it applies no filter.
		new MyTask().execute();
	}

	private void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.firsthousehadd.commit");
		filter.addAction("action.firsthousehadd.back");
		filter.addAction("action.firsthousehmodi.commit");
		filter.addAction("action.firsthousehmodi.delete");
		filter.addAction("action.firsthousehmodi.back");
		filter.addAction("action.firsthousehmodi.revoke");
		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// inside the app reach it. Older platforms have no overload that takes the flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in registerBroadcast. The saved filter dates are then wiped so
		// they do not carry over to the next time the screen opens.
		unregisterReceiver(receiver);
		getSharedPreferences("custSalehFilter", Context.MODE_PRIVATE).edit().clear().commit();
	}

	private void initView() {
		// Both values are static fields on MainActivity and are read once, when the views are set
		// up.
		this.epname = MainActivity.epname;
		String rolepublic = MainActivity.rolepublic;
		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			tv_titlename.setText(progname);
		}else {
			tv_titlename.setText("客户销售");
		}
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		ibtn_load = (ImageButton) findViewById(R.id.ibtn_common_plzr);
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		// This screen hides the header add button and uses the search-row add button instead.
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		ibtn_load.setVisibility(View.VISIBLE);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		lv_firsthouseh = (ListView) findViewById(R.id.lv_wareinh);
		//为listview添加底部布局文件
		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The footer's loading spinner starts hidden. onScrollStateChanged shows it when a page
		// load begins.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_firsthouseh.addFooterView(footer);
		et_quick_search.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});//设置输入框的最大长度
		// Money is masked unless the role string starts with "1". For example, "1..." gives
		// qxparam "1" and money is shown, while "0..." shows "***".
		if(rolepublic == null){
			tv_totalMoney.setText("***");
		}else{
			qxparam = String.valueOf(rolepublic.charAt(0));
			if(!qxparam.equals("1"))
				tv_totalMoney.setText("***");
		}
	}

	private void setListener() {
		// The activity handles clicks, item clicks, scrolling and text changes itself through the
		// overrides below.
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		ibtn_load.setOnClickListener(this);
		lv_firsthouseh.setOnItemClickListener(this);
		lv_firsthouseh.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_common_filter:
				Intent it1 = new Intent(this,CustSalehFilterActivity.class);
				// Whatever the filter screen returns is handled in onActivityResult by its result
				// code.
				startActivityForResult(it1, 0);
				break;
			case R.id.img_common_back:
				onBackPressed();
				break;
			case R.id.img_common_delete:
				// Clearing the text fires beforeTextChanged, which zeros the totals. The list is
				// then reloaded as a quick search with an empty findbox, keeping the last dates.
				et_quick_search.setText("");
				this.mode = 3;
				page = 1;
				if(adapter != null){
					listFirsthouseh.clear();
					list.clear();
					adapter.clear();
				}
				new MyTask().execute();
				break;
			case R.id.img_common_find:
				page = 1;
				this.mode = 3;
				if(adapter != null){
					listFirsthouseh.clear();
					list.clear();
					adapter.clear();
				}

				// The dates are read again on every find, so changes saved by the filter screen
				// take effect. sp is only created on the first use.
				if(sp == null){
					sp = getSharedPreferences("custSalehFilter",Context.MODE_PRIVATE);
					startDate = sp.getString("startdate", "");
					endDate = sp.getString("enddate", "");
				}else{
					startDate = sp.getString("startdate", "");
					endDate = sp.getString("enddate", "");
				}
				new MyTask().execute();
				break;
			case R.id.btn_common_searchadd:
			   Intent it2 = new Intent(this,CustSalehAddActivity.class);
			   startActivityForResult(it2, 0);
				break;
			case R.id.ibtn_common_plzr:
				// The load is confirmed first because it pulls in data from every subordinate
				// dealer.
				showHintDialog();
				break;
		}
	}

	private void showHintDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("系统将自动载入所有下级经销商的销售数据，是否继续？");
		// The dialog cannot be dismissed by tapping outside it, so the user has to choose confirm
		// or cancel.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//发送一个请求，调用系统函数
				new LoadingTask().execute();

			}
		});
		builder.setNegativeButton("取消",null);
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaving the screen also clears the saved filter dates, as onDestroy does.
		getSharedPreferences("custSalehFilter", Context.MODE_PRIVATE).edit().clear().commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every child screen is started with request code 0, so the child is told apart by its
		// result code instead.
		switch (resultCode) {
			case AAD_COMMIT_FLAG: //新增页面回传
				if(adapter != null){
					adapter.clear();
					list.clear();
					listFirsthouseh.clear();
				}
				// After a new note is saved, the list is rebuilt unfiltered from page one.
				this.mode = 1;
				page = 1;
				new MyTask().execute();
				break;
			case 3: //高级过滤保存条件后回传
				this.mode = 2;
				page = 1;
				// Result 3 must carry an Intent, because data is read here without a null check.
				listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
				filterStatetag = data.getIntExtra("statetag", 2);
				list.clear();
				listFirsthouseh.clear();
				// After the first load, list is the adapter's own data, so clearing it and
				// notifying empties the view before the filtered fetch.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
				break;
		}

	}

	//点击查看一条单据
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, CustSalehModiActivity.class);
		// The footer was added with no data object, so tapping it returns null and is ignored.
		Firsthouseh firsthouseh =  (Firsthouseh) lv_firsthouseh.getItemAtPosition(position);
		if (firsthouseh == null) {
			return;
		}
		intent.putExtra("firsthouseh", firsthouseh);
		// The position goes to the modify screen and comes back in its broadcasts, so the receiver
		// can update or remove that row.
		intent.putExtra("position", position);
		intent.putExtra("epname", epname);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Pages are loaded only once scrolling stops with the footer visible. For example, with 20
		// rows plus the footer, totalItemCount is 21 and lastVisibleItem reaches 21.
		if(lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(!isLoading){
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	private void onLoad() {
		// Stops when every server record is shown. For example, if 40 of 45 records are shown,
		// another page is fetched; if 45 of 45 are shown, a toast says everything is loaded.
		if (this.showNumber == finaltotal) {
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Any edit to the search box zeros the counters and the display. Nothing is refetched
			// until find or delete is pressed.
			showNumber = 0;
			finalSum = 0;
			finalMoney = 0d;
			finaltotal = 0;
			showNumber();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button is visible only while the box has text.
		if(str.length() == 0){
			imgBtn_delete.setVisibility(View.GONE);
		}else{
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	//更新各个textview的显示
	public void showNumber() {
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText(""+finaltotal);
		tv_totalSum.setText(""+finalSum);
		if(!"1".equals(qxparam)){
			tv_totalMoney.setText("***");
		}else{
			// ArithUtils formats the money total only for users allowed to see it.
			tv_totalMoney.setText(ArithUtils.convert(finalMoney));
		}
	}

	/*
			获取数据
	 */
	class MyTask extends AsyncTask<String,Void,List<Firsthouseh>>{

		/**
		 * A copy of list taken on the UI thread. Background pages are appended to it, so the
		 * adapter's list is not changed while it is on screen.
		 */
		private List<Firsthouseh> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Firsthouseh>(list);
		}

		@Override
		protected void onPostExecute(List<Firsthouseh> result) {
			super.onPostExecute(result);
			// The loading dialog is created in showProgressBar's posted runnable, and this cancels
			// it once the fetch ends.
			if(dialog.isShowing()){
				dialog.cancel();
			}
			// A null result covers an exception, a syserror reply or a total below 1. The adapter
			// is rebuilt on the current list, and the counts are zeroed only if that list is
			// empty.
			if (result == null) {
				adapter = new FirsthousehAdapter(CustSalehActivity.this, list);
				lv_firsthouseh.setAdapter(adapter);
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					showNumber = 0;
					finalMoney = 0d;
					finalSum = 0;
					showNumber();
				}
			}else{
				// Removes later rows whose noteid matches an earlier one, keeping the first. The
				// inner loop runs from the end, so removals do not shift rows it has yet to check.
				// For example, ids [A,B,A,C] become [A,B,C].
				for(int i=0;i<result.size();i++){
					Firsthouseh f = result.get(i);
					for(int j=result.size()-1;j>i;j--){
						Firsthouseh k = result.get(j);
						if(f.getNoteid().equals(k.getNoteid())){
							result.remove(j);
						}
					}
				}
				// From here on, list and the adapter's data are the same object, so clearing list
				// empties both.
				list = result;
				showNumber = result.size();
				if(adapter == null){
					adapter = new FirsthousehAdapter(CustSalehActivity.this, result);
					lv_firsthouseh.setAdapter(adapter);
					showNumber();
					isLoading = false;
				}else{
					// Once an adapter exists, the merged list replaces its data and the footer
					// spinner is hidden.
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected List<Firsthouseh> doInBackground(String... params) {
			// The dialog is shown through runOnUiThread because this method runs on a background
			// thread.
			showProgressBar();
			List<Firsthouseh> list = null;
			try {
				// These are the columns asked from the server. The rows come back with upper-case
				// keys, which are read below.
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.custid,b.custname,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", fieldlist);
				// Mode 2 sends the dates, the state filter and every filter pair. The pairs are
				// put last, so a pair with the same key replaces an earlier value.
				if(mode == 2){

					if(!TextUtils.isEmpty(startDate)){
						jsonObject.put("mindate", startDate);
					}
					if(!TextUtils.isEmpty(endDate)){
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag", filterStatetag);
					if(listFilter != null){
						for(String[] s : listFilter){
							jsonObject.put(s[0], s[1]);
						}
					}
				}else if(mode == 3){
					String findbox = et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
					if(!TextUtils.isEmpty(startDate)){
						jsonObject.put("mindate", startDate);
					}
					if(!TextUtils.isEmpty(endDate)){
						jsonObject.put("maxdate", endDate);
					}
				}

				String response = HttpUtils.doPost("custsalehlist",jsonObject,0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				// The error is found by a substring search on the whole serialized reply, so the
				// text would also match inside a value.
				if(mString.contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustSalehActivity.this, "", "", syserror);
						}
					});
				}else{
					// This total counts every matching record, and onLoad compares the shown count
					// against it.
					finaltotal = json.getInt("total");
					if(finaltotal>=1){
						page = page + 1;
						finalSum = json.getInt("totalamount");
						finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// getString throws if a field is missing, which sends control to the
							// catch below and returns null.
							String noteid = obj.getString("ID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String houseid = obj.getString("CUSTID");
							String housename = obj.getString("CUSTNAME");
							String operant = obj.getString("OPERANT");
							String handno = obj.getString("HANDNO");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");
							Firsthouseh firsthouseh = new Firsthouseh(noteid, noteno, "", notedate, houseid, operant, statetag, handno, totalamt, totalcurr, housename);
							rows.add(firsthouseh);
						}
						// The returned list is a copy that collects every page fetched so far,
						// not just this page. If total is below 1, the local list stays null and
						// onPostExecute takes the empty branch.
						list = rows;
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
			return list;
		}
	}
	//弹窗
	private void showProgressBar() {
		// Reuses the existing dialog and only shows it if it is not already showing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//显示进度条
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CustSalehActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/*
		下传客户销售
	 */
	private class LoadingTask extends AsyncTask<String,Void,String>{

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means a syserror reply, a result of zero or less, or an exception, and
			// only the dialog is dismissed. Otherwise the list and counters are reset and MyTask
			// reloads page one in mode 1, reusing the same dialog.
			if(result == null){
				LoadingDialog.setLoadingDialogDismiss(dialog);
			}else{
				listFirsthouseh.clear();
				list.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				page = 1;
				mode = 1;
				finalMoney = 0;
				finalSum = 0;
				finaltotal = 0;
				new MyTask().execute();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				String response = HttpUtils.doPost("jxswareout2custsale",jsonObject,0);
				JSONObject json = new JSONObject(response);
				// The error is checked with has(), unlike MyTask, which searches the serialized
				// text.
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustSalehActivity.this, "", "", syserror);
						}
					});
				}else{
					int resultVal = json.getInt("result");
					final String msg = json.getString("msg");
					// A positive "result" counts as success. Otherwise the server's msg is shown
					// as a centered toast.
					if(resultVal > 0){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(getApplicationContext(),"载入成功", Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}
						});
						// Any non-null string tells onPostExecute that the load succeeded.
						result = "success!!!";
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast toast = Toast.makeText(getApplicationContext(),msg, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER,0,0);
								toast.show();
							}
						});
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

	/*
		接收到广播，做出相应的更新处理
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// All six actions in registerBroadcast are handled here by an equals chain on the
			// action string.
			String action = intent.getAction();
			if(action.equals("action.firsthousehadd.commit")){//保存单据
				Firsthouseh firsthouseh = (Firsthouseh) intent.getSerializableExtra("firsthouseh");
				String totalamt = firsthouseh.getTotalamt();
				String totalcurr = firsthouseh.getTotalcurr();
				// Masked money "***" is treated as 0 so that parseDouble below does not fail.
				if(totalcurr.equals("***")){
					totalcurr = "0";
				}
				// With no adapter yet, this note becomes the first row, and the totals are set
				// rather than added to.
				if(adapter == null){
					list.add(firsthouseh);
					adapter = new FirsthousehAdapter(CustSalehActivity.this, list);
					lv_firsthouseh.setAdapter(adapter);
					finaltotal = 1;  //同步总的记录数目
					showNumber = 1;  //同步显示的记录数目
					// Blank amounts add nothing. For example, totalamt "12" with totalcurr "***"
					// adds 12 to the quantity and 0 to the money.
					if(!totalamt.equals("") && !totalcurr.equals("")){
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}else{
						finalSum = 0;
						finalMoney = 0d;
					}
					showNumber();
				}else{
					// addItem returns the new number of shown rows.
					showNumber = adapter.addItem(firsthouseh);
					finaltotal = finaltotal + 1;
					if(!totalamt.equals("") && !totalcurr.equals("")){
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}else{
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0d;
					}
					showNumber();
				}

			}else if(action.equals("action.firsthousehadd.back")){
				Firsthouseh firsthouseh = (Firsthouseh) intent.getSerializableExtra("firsthouseh");
				String totalamt = firsthouseh.getTotalamt();
				String totalcurr = firsthouseh.getTotalcurr();
				if(totalcurr.equals("***")){
					totalcurr = "0";
				}
				if(adapter == null){
					list.add(firsthouseh);
					adapter = new FirsthousehAdapter(CustSalehActivity.this, list);
					lv_firsthouseh.setAdapter(adapter);
					finaltotal = 1;  //同步总的记录数目
					showNumber = 1;  //同步显示的记录数目
					if(!totalamt.equals("") && !totalcurr.equals("")){
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}else{
						finalSum = 0;
						finalMoney = 0d;
					}
					showNumber();
				}else{
					showNumber = adapter.addItem(firsthouseh);
					finaltotal = finaltotal + 1;
					if(!totalamt.equals("") && !totalcurr.equals("")){
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}else{
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0d;
					}
					showNumber();
				}
			}else if(action.equals("action.firsthousehmodi.commit")){//回传广播
				Firsthouseh firsthouseh = (Firsthouseh) intent.getSerializableExtra("firsthouseh");
				// Ignored when the broadcast carries no position. The totals are adjusted by the
				// change in the adapter's sums, and the record count stays the same.
				int position = intent.getIntExtra("position", -1);
				if(position != -1){
					int oldSum = adapter.getTotalAmount();
					// Money is read from the adapter only when it is visible. For example, an
					// adapter quantity of 50 that becomes 55 after the update raises finalSum by
					// 5.
					double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
					showNumber = adapter.upData(position,firsthouseh);
					finalSum = finalSum + adapter.getTotalAmount() - oldSum;
					if("1".equals(qxparam)){
						finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
					}
					showNumber();

				}
			}else if(action.equals("action.firsthousehmodi.delete")){
				// One fewer row is now on the server, so the page steps back by one, with a floor
				// of 1. Any repeated rows in the next fetch are dropped by MyTask's noteid dedupe.
				if(page - 1 == 0){
					page = 1;
				}else{
					page = page - 1;
				}
				Firsthouseh firsthouseh = (Firsthouseh) intent.getSerializableExtra("firsthouseh");
				int position = intent.getIntExtra("position",-1);
				String totalamt = firsthouseh.getTotalamt();
				String totalcurr = firsthouseh.getTotalcurr();
				showNumber = adapter.deleteItem(position);
				finaltotal = finaltotal - 1;
				// As in the add branches, empty amounts count as 0.
				if(!totalamt.equals("") && !totalcurr.equals("")){
					finalSum = finalSum - Integer.parseInt(totalamt);
					if("1".equals(qxparam)){
						finalMoney = finalMoney - Double.parseDouble(totalcurr);
					}
				}
				showNumber();
			}else if(action.equals("action.firsthousehmodi.back")){
				// Like the modify commit, but it does not check that a position was sent.
				Firsthouseh firsthouseh = (Firsthouseh) intent.getSerializableExtra("firsthouseh");
				int position = intent.getIntExtra("position",-1);
				int oldSum = adapter.getTotalAmount();
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
				showNumber = adapter.upData(position,firsthouseh);
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if("1".equals(qxparam)){
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			}else if(action.equals("action.firsthousehmodi.revoke")){
				String operant = intent.getStringExtra("operant");
				int position = intent.getIntExtra("position",-1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				// Nothing changes unless both a position and an operant are sent.
				if(position == -1 || TextUtils.isEmpty(operant)){
					return;
				}else{
					if(TextUtils.isEmpty(totalamt)){
						totalamt = "0";
					}
					if(TextUtils.isEmpty(totalcurr)){
						totalcurr = "0";
					}

					if(totalcurr.equals("***"))
						totalcurr = "0";
					// If the note still belongs to this user, it stays in the list and revokeNote
					// marks it, leaving the totals untouched. Otherwise it is removed, and the
					// counts and page are reduced as in the delete branch.
					if(operant.equals(epname)){//如果单据的操作人依旧是自己
						adapter.revokeNote(position);
					}else{
						showNumber = adapter.deleteItem(position);
						if(page - 1 == 0){
							page = 1;
						}else{
							page = page - 1;
						}
						finaltotal = finaltotal - 1;
						finalSum = finalSum - Integer.parseInt(totalamt);
						finalMoney = finalMoney - Double.parseDouble(totalcurr);
						showNumber();
					}
				}
			}

		}
	}
}
