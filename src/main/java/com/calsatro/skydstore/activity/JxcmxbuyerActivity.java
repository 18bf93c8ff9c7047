/*
 * Shows a dealer's purchase and sales reconciliation: a header of three totals, then a list of
 * detail rows loaded page by page from the server. On start, PrepareTask posts to
 * "totaljxcmxbuyer" and fills the totals; only when that call returns result 1 does it start
 * MyTask, which posts to "listjxcmxbuyer" for the first page. Later pages load when the list is
 * scrolled to its end and comes to rest. The tasks share the page, total, list and isLoading
 * fields and one loading dialog. Each row has a horizontal scroll view that is kept at the same
 * horizontal offset as the header and footer.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.JxcmxbuyerScollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JxcmxbuyerActivity extends BaseActivity{
	private TextView title,totalRecord,showTxt,showRecord;
	private ImageButton backBtn;
	private Intent intent;
	/**
	 * currdade, buyaccid and jsonData come from the launching Intent in getInfo and are used only
	 * by the totals request.
	 */
	private String currdade,caigouth,buyaccid,accname;
	private JxcmxbuyerScollView headerScroll;
	private JxcmxbuyerScollView footScroll;
	private LayoutInflater inflater;
	private View footer,view;
	public ListView listView;
	private int totalItemCount,lastVisibleItem;
	/**
	 * page is the next page to request and only goes up after a page is parsed; total is the
	 * server's row count, rewritten by every list response.
	 */
	private int page = 1,total;
	private int listSize;
	private List<Jxchz> list = new ArrayList<Jxchz>();
	private JxcmxbuyerAdapter adapter;
	private Jxchz jxchz;
	/**
	 * Scratch values written once per row while MyTask parses a response, then passed to the Jxchz
	 * constructor.
	 */
	private String panying,sort1,retail,qichu,caigou,maoliString,skcString,jsonData;
	private int tag;
	public HorizontalScrollView mTouchView;
	/**
	 * The header and footer scroll views come first, then one per row not yet moved to the scrap heap.
	 */
	protected List<JxcmxbuyerScollView> mHScrollViews = new ArrayList<JxcmxbuyerScollView>();
	private Dialog dialog;
	/**
	 * True from the start of a list load until its result is handled, so scroll events cannot
	 * start a second MyTask at the same time.
	 */
	private boolean isLoading;
	private TextView numberAmountTxt2,retailAmountTxt2,maoliAmountTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxcmxbuyer);
		//隐藏键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		//接收传参
		getInfo();
		//初始化控件&设置监听
		initView();
		//获取全部信息
		new PrepareTask().execute();
	}
	
	/**接收传参*/
	private void getInfo(){
		intent = getIntent();
		// The extras may be absent, giving null; PrepareTask sends an empty JSON object when
		// jsonData is null or empty.
		currdade=intent.getStringExtra("currdade");
		buyaccid=intent.getStringExtra("buyaccid");
		jsonData=intent.getStringExtra("json");
	}
	
	private void initView(){
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("经销商进销对账数据");
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		showTxt = (TextView) findViewById(R.id.sortName0);
		numberAmountTxt2 = (TextView) findViewById(R.id.textView9);
		retailAmountTxt2 = (TextView) findViewById(R.id.textView10a);
		maoliAmountTxt = (TextView) findViewById(R.id.textView11);
		
		listView = (ListView) findViewById(R.id.infoList);
		// 创建页脚对应的View
		inflater = LayoutInflater.from(this);
		// The footer is inflated once and kept; its load_layout is shown only while a page is
		// being fetched.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// 把页脚添加到ListView中
		listView.addFooterView(footer);
		
		headerScroll = (JxcmxbuyerScollView) findViewById(R.id.item_scroll_title);
		footScroll = (JxcmxbuyerScollView) findViewById(R.id.item_scroll_foot);
		// The header and footer scroll views are registered first, so addHViews can always copy an
		// offset from the last entry.
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);
		
		backBtn.setOnClickListener(this);
		listView.setOnScrollListener(this);
		listView.setRecyclerListener(new AbsListView.RecyclerListener() {
			@Override
			public void onMovedToScrapHeap(View view) {
				// Drops a row's scroll view once the ListView scraps the row, so onScrollChanged
				// only moves rows that can still be seen and the list stays small.
				mHScrollViews.remove(view.findViewById(R.id.scroll_item));
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==backBtn.getId()){
			onBackPressed();
		}
	}

	/**当ListView滚动的时候调用 不断更新totalItemCount和lastVisibleItem*/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastVisibleItem is one past the last visible position; totalItemCount includes the
		// footer. With first 12, visible 8 and 19 rows plus the footer, both are 20, which is the
		// end-of-list case.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	/**滚动状态改变时候就会调用onScrollStateChanged()方法
	    参数中，scrollState这个参数表示当时ListView的状态，共有下面三种值：
		SCROLL_STATE_IDLE：该值表示当前不在滚动
		SCROLL_STATE_TOUCH_SCROLL：手指在ListView上滑动，该值表示正在滚动
		SCROLL_STATE_FLING：手指离开ListView后由于惯性继续滚动*/
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//当拖动至最后一条且停止滚动的时候加载显示
		if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 如果已经在运行直接返回
			if (isLoading) {
				return;
			}else {
				// 手动改为true状态
				isLoading = true;
				// isLoading is set before onLoad so that another idle event arriving before the
				// task starts returns early.
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}
	
	/**截取金额栏位(小数点后数值省略，只显示整数)*/
	private String getIntMoneyNum2(String moneyAmount){
		// Cuts the fraction rather than rounding: "1234.56" gives "1234", "12" stays "12". An
		// index of 0, as in ".5", returns the string unchanged, and a null argument throws
		// NullPointerException.
		int moneyValueIndex = moneyAmount.indexOf(".");
          if(moneyValueIndex>0){
        	  return moneyAmount.substring(0, moneyAmount.indexOf("."));
          }else{
        	  return moneyAmount;
          }
	}
	
	  /**
	   * Called from doInBackground of both tasks, so the dialog work is posted to the UI thread;
	   * the dialog is created once and reused after that.
	   */
	  private void showProgressBar() {
		  runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(dialog==null){
						dialog = LoadingDialog.getLoadingDialog(JxcmxbuyerActivity.this);
						dialog.show();
					}else{
						if(!dialog.isShowing()){
							dialog.show();
						}
					}
				}
			});

	    }
	  
	/**加载更多*/
	private void onLoad() {
		    //当全部数据加载完毕后,listview下拉后数据不再改多
			if(list.size() == total){
				// With a total of 45 and 45 rows already loaded, no request is sent and only this
				// message is shown.
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "已加载完全部数据",Toast.LENGTH_SHORT).show();
			}else{
				// Otherwise MyTask fetches the next page, using the page number left by the
				// previous load.
				new MyTask().execute();
			}
	}
	
	  /**
	   * Same truncation as getIntMoneyNum2, used by the row adapter.
	   */
	  private String getIntMoneyNum(String moneyAmount){
		int moneyValueIndex = moneyAmount.indexOf(".");
          if(moneyValueIndex>0){
        	  return moneyAmount.substring(0, moneyAmount.indexOf(".")) ;
          }else{
        	  return moneyAmount;
          }
	}
	/**利用JSONArray获取多个JSONObject对象 @page 当前页*/
	private class MyTask extends AsyncTask<String, List<String>, List<Jxchz>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
		}        
		@Override
		protected void onPostExecute(List<Jxchz> result) {
			super.onPostExecute(result);
			// The dialog stays open from PrepareTask until this point when the first page follows
			// the totals.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null result covers a server error, an exception, or a total of 0; the list and
			// adapter stay as they were.
			if(result==null){
				isLoading=false;
				if (list.isEmpty()) {
					listSize=0;
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
				}
			}else{
				// The result already contains the earlier pages plus the new one, so it replaces
				// the field instead of being appended to it.
				list=result;
				listSize = list.size();
				//绑定适配器
				if (adapter == null) {
					// The adapter is created on the first page and afterwards only given the
					// longer list.
					adapter = new JxcmxbuyerAdapter(JxcmxbuyerActivity.this,result);
					listView.setAdapter(adapter);
				} else {
					adapter.updateData(result);
				}     
				showRecord.setText(listSize+""); 
				totalRecord.setText(total+"");
				// isLoading is cleared on every result, so reaching the end of the list can
				// start the next load.
				isLoading=false;
			}
		}
		@Override
		protected List<Jxchz> doInBackground(String... params) {
			// Runs on a background thread; showProgressBar posts the dialog work to the UI thread
			// itself.
			showProgressBar();
			try {
				// The list request sends only paging and sort values: rows per page from
				// Constants.ROWS, ordered by NOTEDATE ascending.
				JSONObject json = new JSONObject();
				json.put("flyang", "20150107");
				json.put("page", page);
				json.put("rows", Constants.ROWS);
				json.put("sort", "NOTEDATE");
				json.put("order","asc");
				json.put("page", page);
				String url = "listjxcmxbuyer";
				String request = HttpUtils.doPost(url, json, 0);
				JSONObject jsonObject = new JSONObject(request);
				// A "syserror" key means the server reported an error; its text is shown in a
				// dialog and null is returned.
				if(jsonObject.has("syserror")){
					final String syserror = jsonObject.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(JxcmxbuyerActivity.this, "", "",syserror);
						}
					});
				}else{
					// total is written here on the background thread and read on the UI thread in
					// onLoad and onPostExecute.
					total = jsonObject.getInt("total");
					if(total>0){
						// The page number advances before the rows are parsed, so a parse failure
						// partway through still skips this page on the next load.
						page++;
						JSONArray jsonarr = jsonObject.getJSONArray("rows");
						// The copy starts with every row already shown, so the returned list holds
						// all pages loaded so far.
						List<Jxchz> rows = new ArrayList<Jxchz>(list);
						for (int j = 0; j < jsonarr.length(); j++) {
							jsonObject=jsonarr.getJSONObject(j);
						    panying=jsonObject.getString("ID");
						    sort1=jsonObject.getString("NOTEDATE");
						    retail=jsonObject.getString("NOTENO");
						    qichu=jsonObject.getString("AMOUNT0");
						    caigou=jsonObject.getString("AMOUNT1");
						    caigouth=jsonObject.getString("AMOUNT2");
						    maoliString=jsonObject.getString("WLREMARK");
						    skcString=jsonObject.getString("NOTETYPE");
						    jsonObject.getString("ROWNUMBER");
						    jsonObject.getString("ROWNUMBER");
						    //创建Jxchz对象
						    jxchz= new Jxchz(panying,sort1,retail,qichu,caigou,caigouth,maoliString,skcString);
						    // Rows are appended to a copy of the list field that already holds the
						    // earlier pages; onPostExecute assigns and rebinds that copy on the UI
						    // thread.
						    rows.add(jxchz);
							}
						return rows;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached on a syserror, on any exception (after the network toast), and when total is
			// 0.
			return null;
		}
	}
	
	/**获取表头合计信息*/
	class PrepareTask extends AsyncTask<String, List<String>,String[]> {
		/**
		 * Set in doInBackground and shown in onPostExecute whenever it is not empty, even when no
		 * totals were returned.
		 */
		private String warning;

	    @Override
	    protected void onPostExecute(final String[] result) {
	        super.onPostExecute(result);
	        if(!TextUtils.isEmpty(warning)){
	        	Toast.makeText(getApplicationContext(), warning, Toast.LENGTH_SHORT).show();
	        }
	        // Without totals the dialog is closed and the list request is never started.
	        if(result==null){
	        	LoadingDialog.setLoadingDialogDismiss(dialog);
	        }else{
	        	/**若栏位金额为0，则栏位金额字色为灰色*/
	        	if(result[0].equals("0") || result[0].equals("0.00")){
	        		numberAmountTxt2.setTextColor(ContextCompat.getColor(JxcmxbuyerActivity.this, R.color.common_underline));
	        	}
	        	if(result[1].equals("0") || result[1].equals("0.00")){
	        		retailAmountTxt2.setTextColor(ContextCompat.getColor(JxcmxbuyerActivity.this, R.color.common_underline));
	        	}
	        	if(result[2].equals("0") || result[2].equals("0.00")){
	        		maoliAmountTxt.setTextColor(ContextCompat.getColor(JxcmxbuyerActivity.this, R.color.common_underline));
	        	}
	        	
	        	// Values are shown without decimals, e.g. "1500.75" is shown as "1500".
	        	numberAmountTxt2.setText(getIntMoneyNum2(result[0]));
	        	retailAmountTxt2.setText(getIntMoneyNum2(result[1]));
	        	maoliAmountTxt.setText(getIntMoneyNum2(result[2]));
	        	// Starting the first page here keeps the list request after the totals, and the
	        	// loading dialog stays open between them.
	        	new MyTask().execute();
	        }
	    }
		@Override
		protected String[] doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject json;
				// The caller's JSON, when given, is the base of the request; the three keys below
				// are added to it or overwrite it.
				if(TextUtils.isEmpty(jsonData)){
					json = new JSONObject();
				}else{
					json = new JSONObject(jsonData);
				}
				json.put("flyang", "20150107");
				json.put("currdatetime", currdade);
				json.put("buyeraccid", buyaccid);
				String url = "totaljxcmxbuyer";
				String request = HttpUtils.doPost(url, json, 0);
				JSONObject jsonObject = new JSONObject(request);
				if(jsonObject.has("syserror")){
					final String syserror = jsonObject.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(JxcmxbuyerActivity.this, "", "",syserror);
						}
					});
				}else{
					int result = jsonObject.getInt("result");
					warning = jsonObject.getString("warning");
					// Only result 1 yields totals; any other value falls through to return null.
					if(result==1){
						String numberAmount=jsonObject.getString("TOTALAMT0");
						String currAmount=jsonObject.getString("TOTALAMT1");
						String currAmount2=jsonObject.getString("BALAMT");
						// Index order matters: onPostExecute shows element 0, 1 and 2 in
						// numberAmountTxt2, retailAmountTxt2 and maoliAmountTxt.
						return new String[]{numberAmount,currAmount,currAmount2};
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(JxcmxbuyerActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		/**当ScrollView滚动时,所有ScrollView随着滑动*/
		for (JxcmxbuyerScollView scrollView : mHScrollViews) {
			// (l, t) is the new offset of the view that scrolled; every other registered view is
			// moved to it, and mTouchView is skipped.
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}

	/**往集合mHScrollViews中添加ScrollView*/
	public void addHViews(final JxcmxbuyerScollView hScrollView) {
		// A new row copies the horizontal offset of the last registered view, so it appears lined
		// up with the rows already on screen.
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			final JxcmxbuyerScollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				// The scroll is posted to the ListView's message queue, so it runs after the
				// getView call that created the row has finished.
				listView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		// The view is registered even when its offset is 0, so later scrolls move it too.
		mHScrollViews.add(hScrollView);
	}
	
	public class JxcmxbuyerAdapter extends BaseAdapter {
		private List<Jxchz> list;
		private LayoutInflater flater;
		private Context context;
		private String sort4Value,retailValue;

		public JxcmxbuyerAdapter(Context context, List<Jxchz> list) {
			super();
			this.context = context;
			this.list = list;
			flater = LayoutInflater.from(context);
		}
		

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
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
		
		/**
		 * Receives the list that now holds all loaded pages; notifyDataSetChanged is
		 * what redraws the added rows.
		 */
		public void updateData(List<Jxchz> list) {
			this.list = list;
			notifyDataSetChanged();
		}
	   
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			/**每次都创建新的条目View，不复用convertView*/
			if (holder == null) {
				holder = new ViewHolder();
				// A new row view is inflated on every call and its scroll view is registered
				// through addHViews; the RecyclerListener removes it again when the row is
				// scrapped.
				convertView = flater.inflate(R.layout.activity_jxcmxbuyeritem, null);
				/**每加载一条都添加一个ScrollView*/
				addHViews((JxcmxbuyerScollView) convertView.findViewById(R.id.scroll_item));
				holder.sortTxt = (TextView) convertView.findViewById(R.id.sortname);
				holder.numberTxt = (TextView) convertView.findViewById(R.id.number1);
				holder.numberRadioTxt = (TextView) convertView.findViewById(R.id.number2);
				holder.sort2Txt = (TextView) convertView.findViewById(R.id.number3);
				holder.sort22Txt = (TextView) convertView.findViewById(R.id.number4);
				holder.sort3Txt = (TextView) convertView.findViewById(R.id.number5);
				holder.retailRadioTxt = (TextView) convertView.findViewById(R.id.number6);
				holder.sortTxt.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
            Jxchz jgfx = list.get(position);
			/**若日期为空，则显示空字符串*/
           String dateTime=jgfx.getSort2();
            // The date is cut to its first 10 characters, so any non-blank value shorter than that
            // throws StringIndexOutOfBoundsException.
            if(dateTime.trim().equals("")){
            	holder.sortTxt.setText("");
            }else{
            	/**截取年月日 yyyy-MM-dd*/
            	String dateOfTrans = dateTime.substring(0, 10);
               holder.sortTxt.setText(dateOfTrans);
            }
            holder.numberTxt.setText(jgfx.getCaigouth());
            holder.numberRadioTxt.setText(jgfx.getSort3());
            /**若栏位金额为0，则栏位金额字色为灰色*/
            sort4Value = jgfx.getSort4();
            // Only the exact strings "0.00" and "0" turn gray, so "0.0" keeps the default color.
            if(sort4Value.equals("0.00") || sort4Value.equals("0")){
            	// Because every row view is newly inflated, a gray color set here never carries
            	// over to a row with a nonzero value.
            	holder.sort2Txt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            holder.sort2Txt.setText(getIntMoneyNum(sort4Value));
            retailValue = jgfx.getRetail();
            if(retailValue.equals("0.00") || retailValue.equals("0")){
            	holder.sort22Txt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            holder.sort22Txt.setText(getIntMoneyNum(retailValue));
            String retail = jgfx.getQichu();
            if(retail.equals("0.00") || retail.equals("0")){
            	holder.sort3Txt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            }
            holder.sort3Txt.setText(getIntMoneyNum(retail));
            holder.retailRadioTxt.setText(jgfx.getCaigou());
			// The returned view is always the newly inflated one, with a fresh ViewHolder attached
			// as its tag.
			return convertView;
		}

		class ViewHolder {
			TextView sortTxt;
			TextView numberTxt;
			TextView numberRadioTxt;
			TextView sort2Txt;
			TextView sort22Txt;
			TextView sort3Txt;
			TextView retailRadioTxt;
		}
	}
}
