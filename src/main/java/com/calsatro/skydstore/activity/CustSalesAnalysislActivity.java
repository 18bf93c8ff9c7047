/*
 * Shows a paged table of sales rows split into one column pair per customer, loaded in two request
 * stages. onCreate starts MyTask, which posts the intent's JSON to "totalsalewhere" and gets back
 * a sumsql token and the customer column list. On success MyTask2 posts "listsalewhere" with that
 * token and a page counter, then appends the parsed WareCode rows to a list that the adapter
 * shares. Each row carries one amount/curr pair per customer, in the same order as the header and
 * footer columns. Scrolling to the end while idle fetches further pages until the list size equals
 * the server's total. The horizontal scroll views of the header, the footer and every row are kept
 * in one list so that they scroll together.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.DataTools;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.InteractScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查看客户销售分布
 *
 */
public class CustSalesAnalysislActivity extends BaseActivity {

	/**
	 * Last non-zero horizontal offset seen by addHViews, reset to 0 after each successful page
	 * load; a newly added row uses it when the most recent registered view sits at 0.
	 */
	private int slapTag = 0;
	/**
	 * The one view skipped when onScrollChanged mirrors an offset to the other registered views.
	 */
	public HorizontalScrollView mTouchView;// 手动滑动的scrollView
	/**
	 * Holds the header and footer scroll views first, then one scroll view per inflated row in
	 * creation order; addHViews reads the last entry to pick a starting offset.
	 */
	protected List<InteractScrollView> mHScrollViews = new ArrayList<InteractScrollView>();// 多个scrollView

	
	
	private Dialog dialog;
	private String epid;	
	private String accid;
	private String accname;
	private int listId;
	private int listSize;
	/**
	 * Row count reported by the server; onLoad compares it with list.size() to decide whether
	 * another page exists.
	 */
	private int total;
	

	/**
	 * Every page is appended here, and the adapter is given this same list object.
	 */
	private List<WareCode> list = new ArrayList<WareCode>();
	private CustSalesAdapter adapter;	
	
	private String jsonData;//请求参数
	/**
	 * Page number sent to the server, starting at 1; it only advances when a response reports a
	 * total above zero.
	 */
	private int page=1;
	

	/**
	 * Comes from the first response and is sent back with every page request, so MyTask2 must run
	 * after MyTask has set it.
	 */
	private String sumsql;
	
	/**
	 * 1 adds a colour column and 2 adds colour and size columns; any other value shows neither.
	 */
	private int hzfs;
	private int sort;
	private String order;//排序字段
	
	
	/**
	 * Stops page loads from overlapping; it is set before onLoad and in MyTask2.onPreExecute, and
	 * cleared once a page finishes or all rows are loaded.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	
	private TextView showRecord;
	private TextView totalRecord;
	
	private ImageButton backBtn;
	private TextView title;
	
	private String totalkcamt;//总库存
	private String totalamt;//总数量
	private String totalcurr;//总销售额
	private int tag;//tag标识
	
	private TextView tv_footer_colorname;
	private TextView tv_footer_sizename;
	
	private TextView tv_header_colorname;
	private TextView tv_header_sizename;
	
	private TextView tv_footer_kc;
	private TextView tv_footer_amthj;
	private TextView tv_footer_currhj;
	
	private LinearLayout llyt_header_title;//头部title容器
	private LinearLayout llyt_footer_title;//底部title容器
	private InteractScrollView headerScroll;
	private InteractScrollView footScroll;
	private ListView infoList;
	//客户数据
	private List<Customer> custList;	
	//客户列标题是否已添加
	private boolean titleAdded;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cust_sales_analysisl);
		initView();
		// Page requests need sumsql and custList, so only the column request starts here and it
		// chains the first page itself.
		new MyTask().execute();
	}

	private void initView() {
		
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		
		Intent intent = getIntent();
		jsonData = intent.getStringExtra("json");
		hzfs = intent.getIntExtra("hzfs", 0);
		tag = intent.getIntExtra("tag", 1);
		
		sort = intent.getIntExtra("sortid", 2);
		order = intent.getStringExtra("order");
		title = (TextView)findViewById(R.id.tv_common_title_other);
		title.setText("批发客户分布");
		backBtn=(ImageButton)findViewById(R.id.img_common_back_other);
		
		showRecord = (TextView)findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView)findViewById(R.id.tv_common_totalRecord);
		
		LinearLayout headerTotalContainer = (LinearLayout)findViewById(R.id.llyt_title_total);
		llyt_header_title = (LinearLayout)findViewById(R.id.llyt_header_title);
		llyt_footer_title = (LinearLayout)findViewById(R.id.llyt_footer_title);
		
		tv_header_colorname = (TextView)findViewById(R.id.tv_header_colorname);
		tv_header_sizename = (TextView)findViewById(R.id.tv_header_sizename);
		tv_footer_colorname = (TextView)findViewById(R.id.tv_footer_colorname);
		
		tv_footer_sizename = (TextView)findViewById(R.id.tv_footer_sizename);
		tv_footer_kc = (TextView)findViewById(R.id.tv_footer_kc);
		tv_footer_amthj = (TextView)findViewById(R.id.tv_footer_amthj);
		tv_footer_currhj = (TextView)findViewById(R.id.tv_footer_currhj);
		
		infoList = (ListView)findViewById(R.id.infoList);
		headerScroll = (InteractScrollView)findViewById(R.id.item_scroll_title);
		footScroll = (InteractScrollView) findViewById(R.id.item_scroll_foot);
		
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);
	
		// getView applies the same hzfs rule to each row, so the header, footer and rows must be
		// kept in step.
		if (hzfs == 1) {// 颜色
			tv_header_colorname.setVisibility(View.VISIBLE);
			tv_footer_colorname.setVisibility(View.VISIBLE);
		}else if(hzfs == 2){// 颜色尺码
			tv_header_colorname.setVisibility(View.VISIBLE);
			tv_header_sizename.setVisibility(View.VISIBLE);
			
			tv_footer_colorname.setVisibility(View.VISIBLE);
			tv_footer_sizename.setVisibility(View.VISIBLE);
		}
		
		
		// The activity itself receives the back-button click and the list's scroll events.
		backBtn.setOnClickListener(this);
		infoList.setOnScrollListener(this);
		
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Records the index just past the last visible row; with first 15, visible 5 and total 20
		// this gives 20, which equals the total when the bottom is reached.
		this.totalItemCount = totalItemCount;
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page load starts only when scrolling has stopped with the last row in view and no load
		// is running.
		if(lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if (!isLoading) {
				isLoading = true;
				onLoad();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		}
	}


	
	

	/**
	 * With tag 1, builds one header column per customer: the name (150dp) sits above quantity
	 * (60dp) and sales (90dp) captions, so 60+90=150 makes the name span both sub-columns. With
	 * tag 2, adds each customer's total quantity and sales to the footer at the same widths. Row
	 * cells use the same 60/90 widths so that the columns line up.
	 */
	private void addTxtView(int tag){
		
		if (tag == 1) {
			//头部title
			for(int i = 0;i<custList.size();i++){				
				LinearLayout llyt_vertical = new LinearLayout(this);
				LinearLayout llyt_horizon = new LinearLayout(this);
				llyt_vertical.setOrientation(LinearLayout.VERTICAL);
				llyt_horizon.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView tv1 =new TextView(this);
				TextView tv2 =new TextView(this);
				TextView tv3 =new TextView(this);
				tv1.setText(custList.get(i).getCustname());
				tv2.setText("数量");
				tv3.setText("销售额");
				
				tv1.setId(i+3);
				tv1.setLayoutParams(new LinearLayout.LayoutParams(DataTools.dip2px(this, 150), LinearLayout.LayoutParams.MATCH_PARENT));
				tv1.setGravity(Gravity.CENTER);
				
				tv2.setId(i);
				tv2.setLayoutParams(new LinearLayout.LayoutParams(DataTools.dip2px(this, 60), LinearLayout.LayoutParams.MATCH_PARENT));
				tv2.setGravity(Gravity.CENTER);
				
				tv3.setId(i+2);
				tv3.setLayoutParams(new LinearLayout.LayoutParams(DataTools.dip2px(this, 90), LinearLayout.LayoutParams.MATCH_PARENT));
				tv3.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				
				llyt_horizon.addView(tv2);
				llyt_horizon.addView(tv3);
				llyt_vertical.addView(tv1);
				llyt_vertical.addView(llyt_horizon);
				
				llyt_header_title.addView(llyt_vertical);
			}
			
		} else if(tag == 2){
			
			for(int i = 0;i<custList.size();i++){
				TextView tv2 =new TextView(this);
				TextView tv3 =new TextView(this);
				tv2.setText(custList.get(i).getAmount());
				tv3.setText(custList.get(i).getCurr());
				
				
				tv2.setId(i);
				tv2.setLayoutParams(new LinearLayout.LayoutParams(DataTools.dip2px(this, 60), LinearLayout.LayoutParams.MATCH_PARENT));
				tv2.setGravity(Gravity.CENTER);
				
				tv3.setId(i+2);
				tv3.setLayoutParams(new LinearLayout.LayoutParams(DataTools.dip2px(this, 90), LinearLayout.LayoutParams.MATCH_PARENT));
				tv3.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				
				llyt_footer_title.addView(tv2);
				llyt_footer_title.addView(tv3);
			}
		}		
		
		
	}
	
	
	/**
	 * Called from doInBackground, so the work is posted to the UI thread; the dialog is created
	 * once and reshown on later calls. The runnable is queued before the task's result, so the
	 * dialog exists when MyTask.onPostExecute dismisses it.
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CustSalesAnalysislActivity.this);
					dialog.show();
				} else if(!dialog.isShowing()){					
					dialog.show();
				}
				
			}
		});
	}

	
	/**
	 * 加载下一页
	 */
	private void onLoad() {
		// For example, with total 45 and 45 rows already held, a toast is shown, isLoading is
		// cleared and no request is made.
		if (list.size() == total) {
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask2().execute();
			
		}
	}
	//listview适配器
	public class CustSalesAdapter extends BaseAdapter {
		/**
		 * Same object as the activity's list, so clear() empties the activity's data too, and
		 * updateData with that same list only triggers a refresh.
		 */
		private List<WareCode> list;
		private Context context;
		private LayoutInflater inflater;
		private int hzfs;
		
		public CustSalesAdapter(Context context,List<WareCode> list,int hzfs) {
			this.list = list;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.hzfs = hzfs;			
		}

		public void clear(){
			this.list.clear();
			this.notifyDataSetChanged();			
		}
		
		
		public void updateData(List<WareCode> list){
			this.list = list;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView tv_warename;// 货号和名称
			LinearLayout llyt_item_container;
			InteractScrollView scrollView;
			
			TextView tv_colorname;
			TextView tv_sizename;
			TextView tv_units;
			TextView tv_kc;
			TextView tv_amthj;
			TextView tv_currhj;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			
			// mList has one [amount, curr] pair per customer, in custList order.
			WareCode model = list.get(position);
			List<String[]> mList = model.getSizeLists();
			// 仅在新建行时登记其横向滚动视图
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_cust_sales_analysis_item, null);
				
				holder.tv_warename = (TextView) convertView.findViewById(R.id.tv_item_warename);
				holder.llyt_item_container = (LinearLayout) convertView.findViewById(R.id.llyt_item_container);
				holder.scrollView = (InteractScrollView) convertView.findViewById(R.id.scroll_item);
				holder.tv_colorname = (TextView) convertView.findViewById(R.id.tv_item_colorname);
				holder.tv_sizename = (TextView) convertView.findViewById(R.id.tv_item_sizename);
				holder.tv_units = (TextView) convertView.findViewById(R.id.tv_item_wareunit);

				holder.tv_kc = (TextView) convertView.findViewById(R.id.tv_item_kc);
				holder.tv_amthj = (TextView) convertView.findViewById(R.id.tv_item_amthj);
				holder.tv_currhj = (TextView) convertView.findViewById(R.id.tv_item_currhj);
				
				// Customer cells are created only when a row is first inflated; recycled rows
				// reuse them, which works because every row's list has one entry per customer.
				if (mList != null) {
					addTxtView(holder.llyt_item_container, model.getSizeLists(), inflater);
				}
		        
		        // Only new rows are registered, so the sync list grows with inflations rather than
		        // with each getView call; the new view also starts at the table's current
		        // horizontal offset.
		        CustSalesAnalysislActivity.this.addHViews(holder.scrollView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tv_warename.setText(model.getWareno()+"\r\n"+model.getWarename());
			holder.tv_units.setText(model.getUnits());
			holder.tv_kc.setText(model.getAmtkchj());
			holder.tv_amthj.setText(model.getAmthj());
			holder.tv_currhj.setText(model.getCurrhj());
			
			if (hzfs == 1) {// 颜色
				holder.tv_colorname.setVisibility(View.VISIBLE);
				holder.tv_colorname.setText(model.getColorname());
			}else if(hzfs == 2){// 颜色尺码
				holder.tv_colorname.setVisibility(View.VISIBLE);
				holder.tv_colorname.setText(model.getColorname());
				holder.tv_sizename.setVisibility(View.VISIBLE);
				holder.tv_sizename.setText(model.getSizename());
			}
			
			

			if (mList != null) {
				for (int i = 0; i < mList.size(); i++) {
					// These ids match the ones assigned in the inner addTxtView, so index i finds
					// the cells made for customer i.
					TextView tv1 = (TextView) holder.llyt_item_container.findViewById(1000+i);
					TextView tv2 = (TextView) holder.llyt_item_container.findViewById(2000+i);
					String amt = mList.get(i)[0];
					String curr = mList.get(i)[1];
					
					// TextUtils.isEmpty also treats null as empty, so a missing value shows as a
					// blank cell.
					if (TextUtils.isEmpty(amt)) {
						tv1.setText("");
					}else{
						tv1.setText(amt);
					}
					
					if (TextUtils.isEmpty(curr)) {
						tv2.setText("");
					}else{
						tv2.setText(curr);
					}
				}	
			}
			
			return convertView;
		}
		/**
		 * 动态增加textview
		 * @param mLayout 要添加TextView的LinearLayout
		 * @param data 每个客户的数量和销售额
		 * @param flater
		 */
		private void addTxtView(LinearLayout mLayout,List<String[]> data,LayoutInflater flater){
			// Adds two cells per customer, 60dp and 90dp wide to match the header sub-columns,
			// with ids 1000+i and 2000+i for later lookup.
			for(int i = 0;i<data.size();i++){
				TextView tv1 =new TextView(context);
				TextView tv2 =new TextView(context);
				
				tv1.setId(1000+i);
				tv1.setLayoutParams(new LinearLayout.LayoutParams(DataTools.dip2px(context, 60), LinearLayout.LayoutParams.MATCH_PARENT));
				tv1.setGravity(Gravity.CENTER);
				
				tv2.setId(2000+i);
				tv2.setLayoutParams(new LinearLayout.LayoutParams(DataTools.dip2px(context, 90), LinearLayout.LayoutParams.MATCH_PARENT));
				tv2.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
				
				
				mLayout.addView(tv1);
				mLayout.addView(tv2);
			}
		}
	}
	
	/**
	 * Returns sumsql on success; a null result ends the chain, so no page request is made.
	 */
	private class MyTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				new MyTask2().execute();
			}
			
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				String resp = HttpUtils.doPost("totalsalewhere", new JSONObject(jsonData),0);
				JSONObject object = new JSONObject(resp);
				
				// A "syserror" field is shown in a prompt dialog, and a result other than 1 shows
				// the server's msg as a toast; both paths return null.
				if (!object.has("syserror")) {
					int result = object.getInt("result");
					if (result == 1) {
						sumsql = object.getString("sumsql");
						JSONArray columnsArr = object.getJSONArray("columns");
						custList = new ArrayList<Customer>();
						// Each column entry becomes a Customer whose curr is passed through
						// ArithUtils.format before display.
						for(int i = 0;i<columnsArr.length();i++){
							JSONObject columnsObject = columnsArr.getJSONObject(i);
							String custid = columnsObject.getString("custid");
							String custname = columnsObject.getString("custname");
							String amount = columnsObject.getString("amount");
							String curr = columnsObject.getString("curr");
							Customer cust = new Customer();
							cust.setCustid(custid);
							cust.setCustname(custname);
							cust.setAmount(amount);
							cust.setCurr(ArithUtils.format(curr));
							custList.add(cust);
						}
						return sumsql;
					} else {
						final String msg = object.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CustSalesAnalysislActivity.this, msg, Toast.LENGTH_LONG).show();
							}
						});
					}
				} else {
					final String syserror = object.getString("syserror");
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustSalesAnalysislActivity.this,
									accid, accname, syserror);
						}
					});
				}			
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CustSalesAnalysislActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	/**
	 * Fetches one page, parses it into WareCode rows with their per-customer values, and appends
	 * them on the UI thread.
	 */
	private class MyTask2 extends AsyncTask<String, Void, List<WareCode>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(List<WareCode> result) {
			super.onPostExecute(result);
			
			// The shared loading dialog is hidden whether or not the page brought rows.
			LoadingDialog.setLoadingDialogDismiss(dialog);		
			
			// A null result means no rows (total 0, a server error or an exception), but the
			// counters are still refreshed.
			if (result == null) {
				isLoading = false;
				listSize = list.size();
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");
				
			}else{	
				// A fresh page resets the remembered offset so that addHViews picks up the current
				// one again.
				slapTag = 0;
				list.addAll(result);
				listSize = list.size();
				// The adapter is created on the first non-empty page; after that the existing one
				// is refreshed.
				if (adapter == null) {
					adapter = new CustSalesAdapter(CustSalesAnalysislActivity.this,list,hzfs);
					infoList.setAdapter(adapter);
				} else {
					adapter.updateData(list);
				}
				
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");
								
				isLoading = false;
				
				tv_footer_kc.setText(totalkcamt);
				tv_footer_amthj.setText(totalamt);
				tv_footer_currhj.setText(totalcurr);
				
				// Customer columns go into the header and footer once, the first time a page
				// arrives after custList has entries; titleAdded blocks duplicates on later pages.
				if (custList != null && custList.size() !=0 && !titleAdded) {
					addTxtView(1);
					addTxtView(2);
					titleAdded = true;
				}
				
				
				
			}
			
		}

		@Override
		protected List<WareCode> doInBackground(String... param) {
			showProgressBar();
			try {
				JSONObject job = new JSONObject();
				job.put("flyang","20150107");
				job.put("page", page);
				job.put("rows", Constants.ROWS);
				job.put("hzfs", hzfs);				
				job.put("order", order);
				job.put("sumsql", sumsql);
				
				String resp = HttpUtils.doPost("listsalewhere", job,0);
				JSONObject jo = new JSONObject(resp);
				if (!jo.has("syserror")) {					
					// total is stored even when it is 0, so onLoad stops once the list size
					// matches it.
					total = jo.getInt("total");
					if (total > 0) {
						// Advancing the page here makes the next request ask for the following
						// page.
						page += 1;
						totalkcamt = jo.getString("totalkcamt");
						totalamt = jo.getString("totalamt");
						totalcurr = jo.getString("totalcurr");
						
						
						List<WareCode> pageList = new ArrayList<WareCode>();
						JSONArray array = jo.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String wareid = object.getString("WAREID");
							String warename = object.getString("WARENAME");
							String units = object.getString("UNITS");
							String wareno = object.getString("WARENO");
							String amtkchj = object.getString("AMTKCHJ");
							// These stay null unless hzfs asks for colour or size.
							String colorname = null;
							String sizename = null;
							String amthj = object.getString("AMTHJ");
							String curhj = object.getString("CURHJ");
							
							if (hzfs == 1) {// 颜色
								colorname = object.getString("COLORNAME");
							}else if(hzfs == 2){// 颜色尺码								
								colorname = object.getString("COLORNAME");
								sizename = object.getString("SIZENAME");
							}
							
							WareCode wc = new WareCode();
							wc.setWareId(wareid);
							wc.setWarename(warename);
							wc.setUnits(units);
							wc.setWareno(wareno);
							wc.setSizename(sizename);
							wc.setColorname(colorname);
							wc.setAmtkchj(amtkchj);
							wc.setAmthj(amthj);
							wc.setCurrhj(ArithUtils.format(curhj));
							
							if (custList != null && custList.size() !=0) {
								List<String[]> dataList = new ArrayList<String[]>();
								for(int j =0;j<custList.size();j++){
									Customer customer = custList.get(j);
									// Per-customer values sit under keys built from the id, such
									// as AMT17 and CUR17 for custid 17; optString yields "" when a
									// key is absent.
									String amtStr = object.optString("AMT"+customer.getCustid());
									String currStr = object.optString("CUR"+customer.getCustid());
									
									// Only non-empty amounts are formatted, so a missing value
									// stays "".
									if (!TextUtils.isEmpty(currStr)) {
										currStr = ArithUtils.format(currStr);
									}
									
									// dataList follows custList order, which is also the order of
									// the header and footer columns.
									String[] childData = {amtStr,currStr};
									dataList.add(childData);
								}
								
								wc.setSizeLists(dataList);
							}
							
							pageList.add(wc);
						}
						return pageList;	
						
					}
				} else {					
					final String syserror = jo.getString("syserror");
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustSalesAnalysislActivity.this,
									accid, accname, syserror);
						}
					});
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CustSalesAnalysislActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			return null;
		}		
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Copies the reported offset to every registered view except mTouchView, so the header,
		// footer and rows scroll as one.
		for (InteractScrollView hSView : mHScrollViews) {
			if (mTouchView != hSView)
				hSView.smoothScrollTo(l, t);
		}
	}

	// 添加需要同步滚动的HScrollView，并滚到当前位置
	public void addHViews(final InteractScrollView hScrollView) {
		// The new view takes the offset of the last registered view. The scroll is posted to
		// infoList so that it runs later rather than inside the current getView call. If that
		// offset is 0, slapTag is used instead; for example, if 240 was recorded earlier, a new
		// row scrolls to 240.
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			InteractScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			
			if (scrollX != 0) {
				slapTag = scrollX;			
			}
			
			infoList.post(new Runnable() {				
				@Override
				public void run() {
					if (scrollX == 0) {
						hScrollView.scrollTo(slapTag, 0);
					}else{
						hScrollView.scrollTo(scrollX, 0);
					}
					
				}
			});
			
		}
		mHScrollViews.add(hScrollView);
	}
	
}
