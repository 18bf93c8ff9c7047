/*
 * Shows a scrolling list of payment records loaded page by page from the server, with the
 * formatted total amount and the shown and total record counts. Each MyTask run posts the page
 * number, any filter pairs from the filter screen and any search text. On success it appends the
 * returned rows to a copy of the current list, drops duplicate ids and hands the result to the
 * adapter. The fields page, date, total and isLoading tie the scroll listener, the buttons and the
 * task together: a new query resets page to 1 and clears the adapter before running the task, and
 * scrolling to the bottom runs it again for the next page. Records added, edited or deleted in
 * other screens come back through a broadcast or through result codes, which update the adapter
 * and the labels in place.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.PaycurrAdapter;
import com.calsatro.skydstore.domain.Paycurr;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaycurrActivity extends BaseActivity {
	
	private List<Paycurr> list=new ArrayList<Paycurr>();
	private ListView paycurrList;
	private PaycurrAdapter adapter;
	private ImageButton backBtn,addBtn,findBtn,filterBtn,clearBtn;
	private EditText searchTxt;
	private TextView currView,showRecord,totalRecord,title;
	private Intent intent;
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	private Dialog dialog;
	/**
	 * Query mode for the next request: 1 sends neither filter pairs nor search text, 2 adds the
	 * filter pairs, and 3 adds the filter pairs and the search box text.
	 */
	private int date=1;
	/**
	 * listSize is the number of rows held locally, while total is the record count the server last
	 * reported; onLoad compares the list size with total to decide whether more pages remain.
	 */
	private int listSize;
	private int total;
	/**
	 * Next page to request; doInBackground increments it after a response that reports at least
	 * one record.
	 */
	private int page=1;
	private String sum,noteno,notedate,id,provname,payname,operant,epname,curr,message;
	private int statetag;
	/**
	 * Key/value pairs from the filter screen; each s[0] is put into the request JSON with s[1] as
	 * its value.
	 */
	private List<String[]> listFilter;
	private int cxfs=2;//查询方式
	// 分页加载的结果累积在此列表中
	ArrayList<Paycurr> list2 = new ArrayList<Paycurr>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_paycurr);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		mRegisterBroadcast();
		// The first load runs with date 1, so it sends no filter or search fields.
		new MyTask().execute();
	}
	private void initView(){
		epname=MainActivity.epname;
		title=(TextView) findViewById(R.id.tv_common_title);
		String progname=getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		}else{
			title.setText("采购付款");
		}	
		TextView color_hint=(TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(),color_hint);
		backBtn=(ImageButton) findViewById(R.id.img_common_back);
		addBtn=(ImageButton) findViewById(R.id.img_common_add);
		findBtn=(ImageButton) findViewById(R.id.img_common_find);
		filterBtn=(ImageButton) findViewById(R.id.img_common_filter);
		clearBtn=(ImageButton) findViewById(R.id.img_common_delete);
		searchTxt=(EditText) findViewById(R.id.et_quick_search);
		currView=(TextView) findViewById(R.id.view_suncurr_pc);
		showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		paycurrList=(ListView) findViewById(R.id.paycurrLV_pc);
		searchTxt.addTextChangedListener(this);
		paycurrList.setOnScrollListener(this);
		paycurrList.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);	
		searchTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });//限制输入长度
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		showRecord.setText(""+listSize);
		totalRecord.setText(""+total);
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str=s.toString();
		// The clear button is visible only while the search box holds text.
		if(str.length()==0){
			clearBtn.setVisibility(View.GONE);
		}else{
			clearBtn.setVisibility(View.VISIBLE);
		}
		if(list.size()==0){
		} 
	}
	BroadcastReceiver mreceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			Paycurr paycurr = (Paycurr) intent.getSerializableExtra("paycurr");
			// A record added elsewhere is appended locally and total grows by one, so onLoad's
			// list.size()==total check stays in step with the server count.
			if (action.equals("action_addPaycurr")) {
				// No adapter exists yet when nothing has loaded, so one is built around the single
				// new record and both counters start at 1.
				if(adapter==null){
					list.add(paycurr);
					adapter=new PaycurrAdapter(PaycurrActivity.this, list);
					paycurrList.setAdapter(adapter);
					listSize=1;
					total=1;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					currView.setText(""+adapter.getSun());
				}else{
					listSize=adapter.addItem(paycurr);
					total=total+1;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					currView.setText(""+adapter.getSun());
				}
			}
		}
	};
	private void mRegisterBroadcast() {
		IntentFilter filter=new IntentFilter();
		filter.addAction("action_addPaycurr");
		PaycurrActivity.this.registerReceiver(mreceiver, filter);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.img_common_filter:
			intent=new Intent();
			intent.setClass(this, PaycurrFilterActivity.class);
			// The request code is 1 for both the filter and edit screens; onActivityResult tells
			// them apart by result code only.
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back:
			onBackPressed();
			break;
		case R.id.img_common_add:
			intent=new Intent();
			intent.setClass(this, PaycurrAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_common_delete:
			searchTxt.setText("");
			// A reload happens only when a fuzzy search was active; switching to mode 2 keeps the
			// filter pairs but drops findbox.
			if(date==3){
				if(adapter!=null){
					adapter.clear();
				}
				page=1;
				date=2;
				new MyTask().execute();
			}
			break;
		case R.id.img_common_find://查询
			// A new search restarts paging from page 1 on an emptied adapter.
			date=3;page=1;
			if(adapter!=null){
				adapter.clear();
			}
			new MyTask().execute();
			break;
		default:
			break;
		}
	}
	//按返回键
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		getSharedPreferences("PAYCURR", MODE_PRIVATE).edit().clear().commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 5 brings new filter pairs, 6 an edited record at a list position, and 7 the
		// position of a removed record.
		switch (resultCode) {
		case 5:
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			date=2;
			page=1;
			if (!list.isEmpty()) {
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case 6:	
			Paycurr paycurr = (Paycurr) data.getSerializableExtra("paycurr");
			int position = data.getIntExtra("position", 1);
			adapter.updateItem(position, paycurr);
			currView.setText(""+adapter.getSun());
			break;
		case 7://删除红冲
			int p = data.getIntExtra("position", 1);
			listSize = adapter.deleteItem(p);
			// Page steps back one, never below 1, so the next scroll load requests the previous
			// page again; any rows it repeats are removed by id in onPostExecute.
			total--;
			if(page-1==0){
				page=1;
			}else{
				page--;
			}
			showRecord.setText(""+listSize);
			totalRecord.setText(""+total);
			currView.setText(""+adapter.getSun());		
			break;

		default:
			break;
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, with firstVisibleItem 10 and 10 visible rows, lastVisibleItem is 20; with
		// 20 items in total, the last row is on screen.
		lastVisibleItem=firstVisibleItem+visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only after scrolling stops with the last row visible. isLoading
		// blocks a second request until onPostExecute clears it.
		if ((totalItemCount==lastVisibleItem) && (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
			if(isLoading==false){
				isLoading=true;
				onLoad();
			}
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked record's id, number and position go to the edit screen, and position comes
		// back with result code 6 or 7.
		Paycurr paycurr = (Paycurr) paycurrList.getItemAtPosition(position);
		String payid = paycurr.getId();
		intent = new Intent();
		intent.setClass(PaycurrActivity.this, PaycurrModiActivity.class);
		intent.putExtra("id", payid);
		intent.putExtra("noteno", paycurr.getNoteno());
		intent.putExtra("position", position);
		startActivityForResult(intent, 1);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mreceiver);
	}
	private void onLoad() {
		// 判定加载的次数
		if (list.size() == total) {
			isLoading=false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
			.show();// 提示用户已经全部载入完成
		} else {// 其他情况表示未加载完成，分页数据自动加1
			new MyTask().execute();
		}
	}
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The loading dialog is created once and shown again on later loads.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(PaycurrActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Paycurr>> {
		private ArrayList<Paycurr> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
			// The copy is taken on the UI thread before the background work starts, so new rows
			// are appended off screen and list is replaced only in onPostExecute.
			rows = new ArrayList<Paycurr>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Paycurr> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(PaycurrActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			// Null comes from an empty result, a syserror response or an exception; the zero
			// labels appear only if nothing was loaded before.
			if (result == null) {
				isLoading=false;
				if (list.isEmpty()) {
					showRecord.setText("0");
					totalRecord.setText("0");
					currView.setText("0.00");
				}
			}else{
				// Removes later rows whose id repeats an earlier one, keeping the first: ids
				// A,B,A,C become A,B,C, because i=0 removes index 2 and then i=1 finds no match.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size()-1; j >i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// The deduplicated list becomes the data source, and listSize counts the rows
				// after duplicates are removed.
				list=result;
				listSize=list.size();
				if(adapter==null){
					adapter=new PaycurrAdapter(PaycurrActivity.this, result);
					paycurrList.setAdapter(adapter);
					currView.setText(sum);
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					isLoading=false;
				}else{
					adapter.onDateChanged(result);
					isLoading=false;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					currView.setText(sum);
				}
			}
		}

		@Override
		protected ArrayList<Paycurr> doInBackground(String... params) {
			// doInBackground runs on a worker thread, so the dialog is posted to the UI thread.
			showProgressBar();
			try{
				JSONObject jsonObject=new JSONObject();
	//			查询条件  必须
				jsonObject.put("flyang", "20150107");
	//			分页数据  必须，页数自动叠加
				jsonObject.put("page", page);
				// Constants.ROWS sets the page size the server uses for each page.
				jsonObject.put("rows", Constants.ROWS);;
	//			排序      必须
				jsonObject.put("sort", "noteno,id");
	//			排序字段  必须
				jsonObject.put("order","asc");
	//			模糊类型   必须
				jsonObject.put("cxfs", cxfs);
	//			返回字段列表
				jsonObject.put("fieldlist", "a.noteno,a.notedate,a.curr,b.provname,a.statetag,a.id,c.payname,a.operant");
				if (date==2) {//单据筛选
					if(listFilter!= null){
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
				}else if(date==3){//模糊查询
					if(listFilter!= null){
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
					String findbox=searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				
				String obj=HttpUtils.doPost("paycurrlist", jsonObject, 0);
				JSONObject json =new JSONObject(obj);
				// A response containing "syserror" anywhere shows a prompt on the UI thread and
				// then falls through to return null.
				if (!json.toString().contains("syserror")) {
					total=json.getInt("total");//总条数
					// The pattern gives two decimals with no grouping: 1234.5 becomes "1234.50".
					DecimalFormat df=new DecimalFormat("####0.00");
					double d=Double.parseDouble(json.getString("totalcurr"));
					sum=df.format(d);//合计净额
					message=json.getString("warning");//返回提示值
					// A response with zero records leaves page unchanged and returns null.
					if(total>=1){
						page++;
						JSONArray jsonArray=json.getJSONArray("rows");
						for(int i=0;i<jsonArray.length();i++){
							json=jsonArray.getJSONObject(i);
							noteno=json.getString("NOTENO");
							notedate=json.getString("NOTEDATE");
							id=json.getString("ID");
							provname=json.getString("PROVNAME");
							curr=json.getString("CURR");
							payname=json.getString("PAYNAME0");
							statetag=json.getInt("STATETAG");
							operant=json.getString("OPERANT");
							// Only the first 11 characters of NOTEDATE are kept.
							notedate=(String) notedate.subSequence(0, 11);
							Paycurr paycurr=new Paycurr(id, noteno, notedate, provname, payname, curr, statetag, operant);
							rows.add(paycurr);
						}
						return rows;
					}else{
						return null;
					}
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PaycurrActivity.this, "", "","您的账号在另一台设备登入！");
						}
					});
				}
			}catch(Exception e){
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PaycurrActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
}
