/*
 * Lists opening-stock notes fetched page by page from the "firsthousehlist" server call, shows
 * running counts with quantity and money totals, and opens the add, filter and modify screens.
 * MyTask builds each request from the shared fields mode, page, startDate, endDate, listFilter and
 * filterStatetag, then merges the returned rows with those already held. Every reset path clears
 * the lists, sets page back to 1 and picks a mode before it starts a new task. Scrolling to the
 * footer while idle fetches the next page. MyBroadcastReceiver applies edits made on other screens
 * to the list and totals without a reload, and the saved filter preferences are cleared on back
 * press and on destroy.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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

public class FirsthousehActivity extends BaseActivity {
	private ListView lv_firsthouseh;
	private TextView tv_titlename;
	private ImageButton imgBtn_add;
	private Button btn_add;
	private ImageButton imgBtn_filter, imgBtn_back, imgBtn_delete, imgBtn_find;
	private EditText et_quick_search;
	private TextView tv_showRecord,tv_totalRecord, tv_totalMoney,tv_totalSum;
	private Dialog dialog;
	private String key,houseid,accname,epid,accid,epname;
	private String provid,wareno,wareid,handno,remark;
	/**
	 * showNumber counts rows held, finaltotal is the server's row count, and finalSum is the
	 * quantity total; onLoad compares showNumber with finaltotal to stop paging.
	 */
	private int tag=1,showNumber=0,finalSum,finaltotal;
	private String qxparam;
	private int filterStatetag;
	private double finalMoney;
	List<Firsthouseh> listFirsthouseh;
	/**
	 * Result code that makes onActivityResult reload the plain list from page 1.
	 */
	private static final int AAD_COMMIT_FLAG=7;
	private SharedPreferences sp;
	private String startDate,endDate;
	/**
	 * Next page to request; MyTask advances it only after a response with a positive total, and
	 * delete or revoke broadcasts step it back by one but never below 1.
	 */
	private int page=1;
	private List<Firsthouseh> list=new ArrayList<Firsthouseh>();
	/**
	 * mode picks the request shape: 1 sends paging fields only, 2 adds filter-screen criteria, 3
	 * adds the quick-search text and saved dates.
	 */
	private int mode=1,lastVisibleItem,totalItemCount;
	private FirsthousehAdapter adapter;
	private MyBroadcastReceiver receiver;
	private View footer;
	/**
	 * Blocks a second page load while one is running; set in onPreExecute and cleared in
	 * onPostExecute.
	 */
	private boolean isLoading;
	private ProgressBar pb;
	/**
	 * Pairs returned by the filter screen; MyTask copies each s[0] as a key with s[1] as its value
	 * into the request.
	 */
	List<String[]> listFilter;
    private LayoutInflater inflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		listFirsthouseh=new ArrayList<Firsthouseh>();
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();
	}

	private void registerBroadcast() {
		IntentFilter filter=new IntentFilter();
		receiver=new MyBroadcastReceiver();
		filter.addAction("action.firsthousehadd.commit");
		filter.addAction("action.firsthousehadd.back");
		filter.addAction("action.firsthousehmodi.commit");
		filter.addAction("action.firsthousehmodi.delete");
		filter.addAction("action.firsthousehmodi.back");
		filter.addAction("action.firsthousehmodi.revoke");
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps do
		// not reach it; older versions use the plain overload.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}else{
			registerReceiver(receiver, filter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerBroadcast; the filter preferences are then wiped so the next visit
		// starts without saved dates.
		unregisterReceiver(receiver);
		SharedPreferences sp=this.getSharedPreferences("firsthousehFilter", Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	private void initView() {
		accid=MainActivity.accid;
		epname=MainActivity.epname;
		accname=MainActivity.accname;
		epid=MainActivity.epid;
		String rolepublic=MainActivity.rolepublic;
		tv_titlename=(TextView) findViewById(R.id.tv_common_title);
		String progname=getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
			tv_titlename.setText(progname);
		}else{
			tv_titlename.setText("期初建账库存");
		}
		imgBtn_back=(ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add=(ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter=(ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_find=(ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete=(ImageButton) findViewById(R.id.img_common_delete);
		btn_add=(Button) findViewById(R.id.btn_common_searchadd);
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		pb=(ProgressBar) findViewById(R.id.progressBar1);
		tv_showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum=(TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney=(TextView) findViewById(R.id.tv_totalMoney);
		et_quick_search=(EditText)findViewById(R.id.et_quick_search);
		lv_firsthouseh=(ListView) findViewById(R.id.lv_wareinh);
		inflater = LayoutInflater.from(this);
		// The footer holds the loading indicator; it stays hidden until a page load begins.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_firsthouseh.addFooterView(footer);
		// Quick-search input is capped at 20 characters.
		et_quick_search.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});
		// The first permission flag decides whether money totals may be shown
		if(rolepublic==null){
			tv_totalMoney.setText("***");
		}else{
			qxparam=String.valueOf(rolepublic.charAt(0));
			if(!qxparam.equals("1")){
				tv_totalMoney.setText("***");
			}
		}
	}

	private void setListener() {
		// The activity itself is the listener for clicks, item clicks, scrolling and text changes;
		// onClick branches on the view id.
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_firsthouseh.setOnItemClickListener(this);
		lv_firsthouseh.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}


	public void onClick(View v) {
		Intent it1,it2;
		switch (v.getId()) {
		case R.id.img_common_filter:
			it1=new Intent(this, FirsthousehFilterActivity.class);
			it1.putExtra("accid",accid);
			startActivityForResult(it1, 0);
			break;
		case R.id.img_common_back:
			this.onBackPressed();
			break;
		case R.id.img_common_delete:
			// Emptying the box fires the text watcher, which zeroes the counters, then mode 3
			// reloads page 1 with an empty findbox.
			et_quick_search.setText("");
			mode=3;
			page=1;
			if(adapter!=null){
				listFirsthouseh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.img_common_find:
			page=1;
			mode=3;
			if(adapter!=null){
				listFirsthouseh.clear();
				list.clear();
				adapter.clear();
			}
			// The date range is read from the firsthousehFilter preferences on each find, so
			// values stored there since the last search are used; an empty string means no bound.
			if(sp==null){
				sp=this.getSharedPreferences("firsthousehFilter", Context.MODE_PRIVATE);
				startDate=sp.getString("startdate", "");
				endDate=sp.getString("enddate", "");
			}else{
				startDate=sp.getString("startdate", "");
				endDate=sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		case R.id.btn_common_searchadd:
			// Both the filter and add screens use request code 0; onActivityResult tells their
			// outcomes apart by result code.
			it2=new Intent(this, FirsthousehAddActivity.class);
			it2.putExtra("accid",accid);
			startActivityForResult(it2, 0);
			break;
		default:
			break;
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		SharedPreferences sp=this.getSharedPreferences("firsthousehFilter",Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 means a filter was applied and carries listFilter and statetag (default
		// 2); AAD_COMMIT_FLAG reloads unfiltered; other codes change nothing.
		switch (resultCode) {
		case 3:
			mode=2;
			page=1;
			// Mode 2 also sends startDate and endDate, which only the find button sets, so they
			// keep their values from the last find.
			listFilter=(List<String[]>) data.getSerializableExtra("listFilter");
			filterStatetag=data.getIntExtra("statetag", 2);
			// The adapter is kept; onPostExecute hands it the new rows.
			list.clear();
			listFirsthouseh.clear();
			new MyTask().execute();
			break;
		case AAD_COMMIT_FLAG:
			if(adapter!=null){
				adapter.clear();
				list.clear();
				listFirsthouseh.clear();
			}
			mode=1;
			page=1;
			new MyTask().execute();
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent=new Intent(this, FirsthousehModiActivity.class);
		// A tap on the footer row yields null, since it was added without data, so nothing opens.
		Firsthouseh firsthouseh=(Firsthouseh) lv_firsthouseh.getItemAtPosition(position);
		if(firsthouseh==null){
			return;
		}
		intent.putExtra("firsthouseh",firsthouseh);
		// The position lets the modify screen's broadcasts point back at this row.
		intent.putExtra("position",position);
		intent.putExtra("accid",accid);
		intent.putExtra("epname",epname);
		startActivityForResult(intent, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// lastVisibleItem is one past the last visible index, so it equals totalItemCount (rows
		// plus footer) only when the footer is on screen; e.g. 20 rows plus footer gives 21, and
		// first 9 with 12 visible gives 9+12=21.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A load starts only once scrolling has stopped at the bottom.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(isLoading)
				return;
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}
	}

	private void onLoad() {
		// When all server rows are held, paging stops; if ROWS were 20 and the total 45, the third
		// load brings showNumber to 45 and the next scroll only shows the toast.
		if(showNumber==finaltotal){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		// Any edit to the search box zeroes the shown counters before the change; the list reloads
		// only when find or delete is pressed.
		showNumber=0;
		finalSum=0;
		finalMoney=0;
		finaltotal=0;
		showNumber();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str=s.toString();
		if(str.length()==0){
			// The clear button shows only while the box has text.
			imgBtn_delete.setVisibility(View.GONE);
		}else{
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	public void showNumber(){
		tv_showRecord.setText(""+showNumber);
		tv_totalRecord.setText(""+finaltotal);
		tv_totalSum.setText(""+finalSum);
		if(!"1".equals(qxparam)){
			tv_totalMoney.setText("***");
		}else{
			String mFinalMoney=ArithUtils.convert(finalMoney);
			// Counts digits after the last '.', so a single digit gets a trailing zero: "12.5"
			// shows as "12.50", while "12.25" is shown unchanged.
			int numberLength=mFinalMoney.length()-mFinalMoney.lastIndexOf(".")-1;
			if(numberLength==1){
				tv_totalMoney.setText(mFinalMoney+"0");
			}else{
				tv_totalMoney.setText(mFinalMoney);
			}
		}
	}

	class MyTask extends AsyncTask<String,Void,List<Firsthouseh>>{
		/**
		 * Starts as a copy of the rows held when the task begins, so each page extends the earlier
		 * ones and the result holds every page so far.
		 */
		private List<Firsthouseh> rows;
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Firsthouseh>(listFirsthouseh);
		}

		@Override
		protected List<Firsthouseh> doInBackground(String... params) {
			// doInBackground runs off the UI thread, so the dialog is shown through runOnUiThread.
			showProgressBar();
			try{
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,b.housename,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("lastop",epname);
				jsonObject.put("fieldlist",fieldlist);
				if(mode==2){
					if(!TextUtils.isEmpty(startDate)){
						jsonObject.put("mindate", startDate);
					}
					if(!TextUtils.isEmpty(endDate)){
						jsonObject.put("maxdate", endDate);
					}
					jsonObject.put("statetag",filterStatetag);
					if(listFilter!=null){
						// JSONObject.put replaces an existing key, so a filter pair with the same
						// key as a fixed field overrides it.
						for(String[] s:listFilter){
							jsonObject.put(s[0], s[1]);
						}
					}
				}else if(mode==3){
					String findbox=et_quick_search.getText().toString();
					jsonObject.put("findbox",findbox);
					if(!TextUtils.isEmpty(startDate)){
						jsonObject.put("mindate", startDate);
					}
					if(!TextUtils.isEmpty(endDate)){
						jsonObject.put("maxdate", endDate);
					}
				}
				String response = HttpUtils.doPost("firsthousehlist", jsonObject,0);
				JSONObject json = new JSONObject(response);
				String mString=json.toString();
				// Any "syserror" text in the reply shows a prompt and returns null, leaving page
				// unchanged so the same page is asked for again.
				if(mString.contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(FirsthousehActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}
				finaltotal=json.getInt("total");
				// A zero total returns null before page or the sums change, although finaltotal
				// already holds the new value.
				if(finaltotal<1){
					return null;
				}
				// Advanced only after a valid total, so a failed request retries the same page.
				page++;
				finalSum=json.getInt("totalamount");
				finalMoney=ArithUtils.format(json.getDouble("totalcurr"));
				JSONArray jsonArray = json.getJSONArray("rows");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String noteid = obj.getString("ID");
					// The accid field is overwritten with each row's ACCID, so extras later passed
					// to other screens carry the last parsed row's value.
					accid = obj.getString("ACCID");
					String noteno = obj.getString("NOTENO");
					String notedate= obj.getString("NOTEDATE");
					String houseid= obj.getString("HOUSEID");
					String housename=obj.getString("HOUSENAME");
					String operant=obj.getString("OPERANT");
					String handno=obj.getString("HANDNO");
					String statetag=obj.getString("STATETAG");
					String totalamt=obj.getString("TOTALAMT");
					String totalcurr=obj.getString("TOTALCURR");
					Firsthouseh firsthouseh=new Firsthouseh(noteid, noteno, accid, notedate, houseid, operant, statetag, handno, totalamt, totalcurr, housename);
					// Rows are appended to a copy of listFirsthouseh across pages; the whole
					// accumulated list is returned, not just this page.
					rows.add(firsthouseh);
				}
			}catch (Exception e) {
				// Any exception, including a missing key in the reply, shows the network toast and
				// returns null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
			return rows;
		}

		protected void onPostExecute(List<Firsthouseh> result) {
			super.onPostExecute(result);
			// The dialog opened by showProgressBar is closed before the result is applied.
			if(dialog.isShowing()){
				dialog.cancel();
			}
			if(result ==null){
				// On failure or an empty result, an adapter over the current list is set and, when
				// no rows are held, the shown count and totals are zeroed, while finaltotal keeps
				// the server value.
				adapter=new FirsthousehAdapter(FirsthousehActivity.this, list);
				lv_firsthouseh.setAdapter(adapter);
				if(list.isEmpty()){
					showNumber=0;
					finalMoney=0;
					finalSum=0;
					showNumber();
				}
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}else{
				// Drop notes with duplicate ids
				for ( int i = 0 ; i < result.size() - 1 ; i ++ ) {
					 for ( int j = result.size() - 1 ; j > i; j -- ) {
			               if ( result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
			            	   result.remove(j);
			               } 
			          } 
				}
				// list now refers to the same accumulated list the task filled, so clearing either
				// clears both.
				list=result;
				listFirsthouseh=result;
				// The shown count is the size after duplicates are dropped.
				showNumber=result.size();
				// The first successful load creates the adapter; later pages pass the merged list
				// to onDataChange.
				if(adapter==null){
					adapter=new FirsthousehAdapter(FirsthousehActivity.this,result);
					lv_firsthouseh.setAdapter(adapter);
					showNumber();
					isLoading = false;
				}else{
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
			}
		}
	}


	/**
	 * One dialog is reused across loads and created on first need.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if(dialog!=null){
					dialog.show();
				}else{
					dialog=LoadingDialog.getLoadingDialog(FirsthousehActivity.this);
					dialog.show();
				}
			}
		});
	}


	/**
	 * Keeps the list and totals in step with notes added, changed, deleted or revoked on other
	 * screens, without asking the server again.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			String totalamt,totalcurr;
			// A money value of "***" counts as 0; if either the quantity or the money is empty the
			// totals stay as they are, otherwise both are parsed and added, e.g. finalSum 10 and
			// totalamt "5" give 15.
			if(action.equals("action.firsthousehadd.commit")){
				Firsthouseh firsthouseh=(Firsthouseh) intent.getSerializableExtra("firsthouseh");
				totalamt=firsthouseh.getTotalamt();
				totalcurr=firsthouseh.getTotalcurr();
				if(totalcurr.equals("***")){
					totalcurr="0";
				}
				if(adapter==null){
					// With no adapter yet, the note becomes the only row and all counters start
					// from its values.
					list.add(firsthouseh);
					adapter=new FirsthousehAdapter(FirsthousehActivity.this, list);
					lv_firsthouseh.setAdapter(adapter);
					finaltotal=1;
					showNumber=1;
					if(totalamt.equals("")||totalcurr.equals("")){
						finalSum=0;
						finalMoney=0;
					}else{
						finalSum=Integer.parseInt(totalamt);
						finalMoney=Double.parseDouble(totalcurr);
					}
					showNumber();
				}else{
					// The shown count is taken from what addItem returns.
					showNumber=adapter.addItem(firsthouseh);
					finaltotal=finaltotal+1;
					if(totalamt.equals("")||totalcurr.equals("")){
						finalSum=finalSum+0;
						finalMoney=finalMoney+0;
					}else{
						finalSum=finalSum+Integer.parseInt(totalamt);
						finalMoney=finalMoney+Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			}else if(action.equals("action.firsthousehadd.back")){
				// Returning from the add screen is handled the same way as a commit.
				Firsthouseh firsthouseh=(Firsthouseh)intent.getSerializableExtra("firsthouseh");
				totalamt=firsthouseh.getTotalamt();
				totalcurr=firsthouseh.getTotalcurr();
				if(totalcurr.equals("***")){
					totalcurr="0";
				}
				if(adapter==null){
					list.add(firsthouseh);
					adapter=new FirsthousehAdapter(FirsthousehActivity.this, list);
					lv_firsthouseh.setAdapter(adapter);
					finaltotal=1;
					showNumber=1;
					if(totalamt.equals("")||totalcurr.equals("")){
						finalSum=0;
						finalMoney=0;
					}else{
						finalSum=Integer.parseInt(totalamt);
						finalMoney=Double.parseDouble(totalcurr);
					}
					showNumber();
				}else{
					showNumber=adapter.addItem(firsthouseh);
					finaltotal=finaltotal+1;
					if(totalamt.equals("")||totalcurr.equals("")){
						finalSum=finalSum+0;
						finalMoney=finalMoney+0;
					}else{
						finalSum=finalSum+Integer.parseInt(totalamt);
						finalMoney=finalMoney+Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			}else if(action.equals("action.firsthousehmodi.commit")){
				Firsthouseh firsthouseh=(Firsthouseh) intent.getSerializableExtra("firsthouseh");
				int position=intent.getIntExtra("position",-1);
				// Position -1 means no row was sent, so the update is skipped; otherwise the sums
				// are recomputed from the adapter rather than adjusted.
				if(position!=-1){
					showNumber=adapter.upData(position,firsthouseh);
					finalSum=adapter.getTotalAmount();
					if("1".equals(qxparam)){
						finalMoney=adapter.getTotalMoney();
					}
					showNumber();
				}
			}else if(action.equals("action.firsthousehmodi.delete")){
				    // Page is stepped back by one but kept at least 1.
				    if(page-1==0){
	    				page=1;
	    			}else{
	    				page=page-1;
	    			}
					Firsthouseh firsthouseh=(Firsthouseh) intent.getSerializableExtra("firsthouseh");
					int position=intent.getIntExtra("position", -1);
					totalamt=firsthouseh.getTotalamt();
					totalcurr=firsthouseh.getTotalcurr();
					showNumber=adapter.deleteItem(position);
					finaltotal=finaltotal-1;
					if(!TextUtils.isEmpty(totalamt)){
						finalSum=finalSum-Integer.parseInt(totalamt);
					}
					// Money is subtracted only when the permission flag allows money and a value
					// is present.
					if("1".equals(qxparam) && !TextUtils.isEmpty(totalcurr)){
						finalMoney=finalMoney-Double.parseDouble(totalcurr);
					}
					showNumber();
			}else if(action.equals("action.firsthousehmodi.back")){
				Firsthouseh firsthouseh=(Firsthouseh) intent.getSerializableExtra("firsthouseh");
				int position=intent.getIntExtra("position",-1);
				// Returning from the modify screen refreshes the row and recomputes the sums as a
				// commit does.
				showNumber=adapter.upData(position, firsthouseh);
				finalSum=adapter.getTotalAmount();
				if("1".equals(qxparam)){
					finalMoney=adapter.getTotalMoney();
				}
				showNumber();
			}else if(action.equals("action.firsthousehmodi.revoke")){
				String operant=intent.getStringExtra("operant");
				int position=intent.getIntExtra("position", -1);
				totalamt=intent.getStringExtra("totalamt");
				totalcurr=intent.getStringExtra("totalcurr");
				// Nothing happens without a position or an operant; missing or masked amounts
				// count as 0.
				if(position==-1||operant==null||operant.equals("")){
				}else{
					if(totalamt==null||totalamt.equals("")){
						totalamt="0";
					}
					if(totalcurr==null||totalcurr.equals("")){
						totalcurr="0";
					}
					if(totalcurr.equals("***")){
						totalcurr="0";
					}
					// If the current user is the operant the note stays and is revoked in place;
					// otherwise it is removed, the counters drop by its amounts and page steps
					// back.
					if(operant.equals(epname)){
						adapter.revokeNote(position);
					}else{
						showNumber=adapter.deleteItem(position);
			    		if(page-1==0){
			    			page=1;
			    		}else{
			    			page=page-1;
			    		}
						finaltotal=finaltotal-1;
						finalSum=finalSum-Integer.parseInt(totalamt);
						finalMoney=finalMoney-Double.parseDouble(totalcurr);
						showNumber();
					}
				}
			}
		}
	}
}
