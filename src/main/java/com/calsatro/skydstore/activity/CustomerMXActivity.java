/*
 * Shows one customer's statement as a paged list with three summary totals, using the customer id
 * and name from the Intent extras. onCreate starts the first ListCustCheckTask. Later tasks start
 * through onLoad when the list is scrolled to its bottom and stops. Each task copies the current
 * rows, posts the customer id and page to listcustcheckmx in the background, and appends the
 * parsed rows. On the UI thread it then replaces list and refreshes the adapter and counters. The
 * fields isLoading, page and total are shared between the scroll callbacks and the tasks.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.CustomeMXAdapter;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.InteractScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerMXActivity extends MyScrollActivity{

	private InteractScrollView headerScroll,footScroll;

	private ImageButton backBtn;
	
	private TextView titleTxt;
	
	/**
	 * 1-based page sent with each request; only the background task changes it.
	 */
	private int page = 1;
	
	/**Dialog**/
	private Dialog dialog;
	
	/**
	 * Rows shown so far; null until the first reply with rows, then replaced by each task's result
	 * rather than appended to in place.
	 */
	private List<Map<String, String>> list;
	
	//页尾
	private LayoutInflater inFlater;
	private View footer;
	private TextView totalRecord, showRecord, curr1Txt, curr2Txt, curr3Txt;
	private String custId, custName;
	
	/**
	 * total is the row count the server reports, compared with the list size in onLoad to decide
	 * whether more pages remain; listSize is the count shown in showRecord.
	 */
	private int total, listSize;
	
	/**
	 * Filled by onScroll; isLoading keeps a second task from starting while one is still running.
	 */
	private int lastVisibleItem, totalItemCount;
	private boolean isLoading;
	
	/**
	 * Rebuilt as a new HashMap for each parsed row, so rows already added keep their own values.
	 */
	private Map<String, String> map;
	
	private CustomeMXAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customermx);
		getParam();
		initView();
		new ListCustCheckTask().execute();
	}
	/**
	 * 获取传递的数据
	 */
	private void getParam(){
		Intent intent = getIntent();
		custId = intent.getStringExtra("custId");
		custName = intent.getStringExtra("custName");
	}
	
	private void initView(){
		titleTxt = (TextView) findViewById(R.id.tv_common_title_option);
		titleTxt.setText(custName + "_销售对账表");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_option);
		ImageButton optionBtn = (ImageButton) findViewById(R.id.img_common_options_option);
		optionBtn.setVisibility(View.GONE);
		
		infoList = (ListView) findViewById(R.id.lv_info);
		inFlater = LayoutInflater.from(getApplicationContext());
		// The footer is added once and only its load_layout is toggled: shown when a load starts,
		// hidden when it ends.
		footer = (View) inFlater.inflate(R.layout.listview_footer_item, null);
        //隐藏布局  
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		
		headerScroll = (InteractScrollView) findViewById(R.id.title_myscrollview);
		footScroll = (InteractScrollView) findViewById(R.id.foot_myscrollview);
		// Registers the header and footer scroll views in mHScrollViews, declared in
		// MyScrollActivity.
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);
		
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		curr1Txt = (TextView) findViewById(R.id.textView23);
		curr2Txt = (TextView) findViewById(R.id.textView24);
		curr3Txt = (TextView) findViewById(R.id.textView25);
		
		backBtn.setOnClickListener(this);
		infoList.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		}
	}


	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//当底部可见，并滚动停止时
		if ( totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// isLoading is set before the task starts, so further idle events at the bottom do
			// nothing until onLoad or onPostExecute clears it.
			if (!isLoading) {  
                isLoading = true;  
                footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE); // 显示底部正在加载， 

                onLoad();  //设置页尾，匹配加载更多
            } 
		
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastVisibleItem is one past the last visible position and equals totalItemCount, which
		// includes the footer, at the bottom; for 20 rows plus the footer, first 12 and 9 visible
		// give 21 and 21.
		this.lastVisibleItem =  firstVisibleItem+visibleItemCount;
		this.totalItemCount =totalItemCount;
		
	}
	/**
	 * 设置加载更多的页面
	 */
	private void onLoad() {
		// When nothing has loaded and total is 0, the sizes match and the "all loaded" toast
		// shows. isLoading is reset on this path, so later bottom scrolls check again.
		if ((list == null ? 0 : list.size()) == total) {
			isLoading = false;
			// 加载完了
			// 隐藏脚布局
			footer.findViewById(R.id.load_layout).setVisibility(
					View.GONE);

			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();

		} else {// 加载数据
			// Fewer rows than total, so the next page is fetched; isLoading stays true until
			// onPostExecute.
			new ListCustCheckTask().execute();
		}
	}
	/**
	 * 显示加载的对话框
	 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog work is posted to the UI thread; the dialog is
		// created once and reused for later loads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CustomerMXActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}
	private CustomeMXAdapter.MyItemClickListener clickListener = new CustomeMXAdapter.MyItemClickListener() {
		
		@Override
		public void myClick(View v, int position) {
			// position indexes list; only the two note types tested here open NoteDetailsActivity,
			// which gets the unsplit number kept under noteno2, and other types do nothing.
			String noteType = list.get(position).get("notetype");
			if("XS".equals(noteType)||"XT".equals(noteType)){
				Intent intent = new Intent(CustomerMXActivity.this,NoteDetailsActivity.class);//销售、退货单	
				intent.putExtra("noteno", list.get(position).get("noteno2"));
				intent.putExtra("noteType", list.get(position).get("notetype"));//单据类型
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Runs one page request; rows is this task's working list and infoArrays holds the three
	 * summary amounts from the reply.
	 */
	private class ListCustCheckTask extends AsyncTask<String, List<String>, List<Map<String, String>>>{
		private String[] infoArrays; 
		private List<Map<String, String>> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Works on a copy of list taken on the UI thread, so the adapter's data is not changed
			// while the background thread appends.
			rows = list == null ? null : new ArrayList<Map<String, String>>(list);
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			// Dismissed on every outcome, including error and exception replies.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			
			// Null comes from a syserror reply, an exception, or a first reply with no rows. The
			// counts are only reset to 0 when no earlier rows are in the list.
			if(result==null){
				if (list == null || list.isEmpty()) {
					showRecord.setText("0");
					totalRecord.setText("0");
				}
				isLoading = false;
			}else{
				
				// Two decimal places, e.g. "1234.5" shows as "1234.50"; infoArrays is always set
				// here because a non-null result only comes from a reply without syserror.
				DecimalFormat df = new DecimalFormat("#0.00");
				curr1Txt.setText(df.format(Double.parseDouble(infoArrays[0])));
				curr2Txt.setText(df.format(Double.parseDouble(infoArrays[1])));
				curr3Txt.setText(df.format(Double.parseDouble(infoArrays[2])));
				// The returned copy holds the old rows plus the new page, so it becomes the whole
				// list; the first reply with rows creates the adapter and later ones pass it to
				// update.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new CustomeMXAdapter(CustomerMXActivity.this, result, clickListener);
					infoList.setAdapter(adapter);
				} else {
					adapter.update(result);
				}

				showRecord.setText(""+listSize);
				totalRecord.setText(total+"");
				
				isLoading = false;  //取消刷新 
			}
			
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			showProgressBar();
			// Count of rows already held, used to trim back to them if parsing fails partway.
			int start = rows == null ? 0 : rows.size();
			try{
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("custid", custId);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				
				// A reply containing a syserror key is handled as a server error instead of data.
				String response = HttpUtils.doPost("listcustcheckmx", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if(!json.has("syserror")) {					
					// total is written here on the background thread and read later by onLoad.
					total = json.getInt("total");
					String mustCurr = ArithUtils.format(0, json.getString("curr1"));
					String alreadyCurr = ArithUtils.format(0, json.getString("curr2"));
					String yeCurr = ArithUtils.format(0, json.getString("curr3"));
					infoArrays = new String[]{mustCurr,alreadyCurr,yeCurr};
					// page only advances once the server's rows have all been read, so the next
					// call asks for the following page.
					if(total > 0){
						JSONArray array = json.getJSONArray("rows");
						JSONObject obj = null;
						for(int i=0; i<array.length(); i++){
							
							obj = array.getJSONObject(i);
							map = new HashMap<String, String>();
							
							String date = obj.getString("NOTEDATE");
							// A single space or any one-character value is kept; otherwise the
							// first 10 characters and the rest go on two lines, e.g. a
							// 16-character value becomes 10 characters, a line break, then 6.
							if(!date.equals(" ") && date.length() != 1){
								String s = date.substring(0, 10);
								String s2 = date.substring(10, date.length());
								date = s+"\n"+s2;
							}
							map.put("date", date);
							String notetype = obj.getString("NOTETYPE");
							map.put("notetype", notetype);
							String noteno = obj.getString("NOTENO");
							map.put("noteno2", noteno);
							// The same split after 8 characters is for display only; noteno2 above
							// keeps the unsplit number.
							if(!noteno.equals(" ") && noteno.length() != 1){
								String n1 = noteno.substring(0,8);
								String n2 = noteno.substring(8, noteno.length());
								noteno = n1+"\n"+n2;
							}
							map.put("noteno", noteno);
							String remark = obj.getString("REMARK");
							map.put("remark", remark);
							String xsamt = obj.getString("XSAMT");
							map.put("xsamt", xsamt);
							String xscurr = obj.getString("XSCURR");
							map.put("xscurr", xscurr);
							String xtamt = obj.getString("XTAMT");
							map.put("xtamt", xtamt);
							String xtcurr = obj.getString("XTCURR");
							map.put("xtcurr", xtcurr);
							String totalCurr = obj.getString("CURR1");
							map.put("curr1", totalCurr);
							totalCurr = obj.getString("CURR2");
							map.put("curr2", totalCurr);
							totalCurr = obj.getString("CURR3");
							map.put("curr3", totalCurr);
							

							// On the first page with no earlier list, rows starts null and is
							// created here.
							if (rows != null) {
								rows.add(map);
							} else {
								rows = new ArrayList<Map<String, String>>();
								rows.add(map);
							}						
						}					
						page++;
					}	
					return rows;
				}else{
					// The server's error text is shown in a prompt on the UI thread, then the
					// method falls through to return null.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustomerMXActivity.this, "","",syserror);
						} 
					});
					
				}
			}catch(Exception e){
				e.printStackTrace();
				// Removes only the rows this call appended, leaving the copied earlier rows as
				// they were.
				if (rows != null) {
					rows.subList(start, rows.size()).clear();
				}
				// Any exception, including a JSON parse error, is reported with the same network
				// toast.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});	
			}
			return null;
		}
		
	}
}
