/*
 * Shows a paged list of income or expense entries for a date range, fetched from the server with a
 * signed JSON query. onCreate reads the query criteria from the Intent, styles the header and
 * starts a MyTask. The task builds, signs and posts the request on a background thread, and
 * onPostExecute appends the returned rows to the shared list and adapter. More pages load when the
 * scroll listener sees the list's last item on screen while scrolling is idle. A swipe-down resets
 * the page counter and starts another fetch. The fields page, total, showNumber, isLoading and
 * shouruCurr are shared between the task and these UI callbacks.
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.bookadapter.BookWorkoutDetailAdapter;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账本详情
 */
public class BusinessBooksInChartDetailActivity extends Activity implements OnItemClickListener{
	private String TAG=BusinessBooksInChartDetailActivity.class.getSimpleName(); 
	private AQuery aq;
	private LinearLayout llom;
	private RelativeLayout llom2;
	private ListView lv_mybuy;
	private Context mContext;
	private Dialog dialog;
	private Dialog getPictureDiaLog;
	/**
	 * Next page number to request; doInBackground increments it after each non-empty response, and
	 * the refresh listener resets it to 1.
	 */
	private int page = 1;
	private ArrayList<Jxchz> list = new ArrayList<Jxchz>();
	private int pagesize=Constants.ROWS;// 配置项：每个页面加载数据数
	 private BookWorkoutDetailAdapter adapter;
	 /**
	  * Row count the server reports for the whole query; onLoad compares it with showNumber to
	  * decide whether another page exists.
	  */
	 private int total;
	 /**
	  * Number of rows held so far across all loaded pages, not just the last page.
	  */
	 private int showNumber;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Set by onScroll as first visible position plus visible count; it equals totalItemCount when
	 * the last list item, the footer included, is on screen.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Guards against starting a second page fetch while one is pending; set in
	 * onScrollStateChanged and cleared only in onPostExecute.
	 */
	private boolean isLoading;
	 private String mindate;
	private String maxdate;
	private String currdatetime;
	private String timestringlongs="";
	private String bookidlist;
	private String subidlist;
	private String remark;
	private String lastoplist;
	private String lx="1";
	private int fx=0;
    /**
     * Accumulates every fetched page; after each fetch, list and the adapter are pointed at this
     * same instance.
     */
    ArrayList<Jxchz> listMybuy = new ArrayList<Jxchz>();
    private Jxchz mybuy;
    private View footer;// 底部布局
    private LayoutInflater inflater;
    private TextView riqidaTeTV;
    private TextView yearTV;
    private TextView shouruCurrTV;//总收入/支出
    private TextView rightTv;//合计
    private String riqidaTe;
    private String yeardaTe;
    private int yearInt;
    private int monetInt;
    /**
     * Formatted total amount from the last response, written on the background thread and shown in
     * onPostExecute.
     */
    private String shouruCurr;
    private String zhichuCurr;
    private ImageView showImage;
    private TextView titleTv;
    private String bookid;
    private String currentcolorTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_business_books_in_chart_detail);
		mContext = this;
		aq=new AQuery(this);
		bookid =getIntent().getStringExtra("bookid");
        currentcolorTag="#3c444e";
        // The translucent status flag exists only from API 19, matching the @TargetApi on
        // setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    		setTranslucentStatus(true);
    	}
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
       tintManager.setStatusBarTintEnabled(true);
        jugeTint(tintManager, currentcolorTag);
		setupView();
		initListener();
		 // The first fetch runs with page 1; its rows create the adapter in onPostExecute.
		 new MyTask().execute();
	}
	
	private void initListener() {
		lv_mybuy.setOnItemClickListener(this);
		// AQuery binds the back button's click to finish(), so leaving needs no extra cleanup.
		aq.id(R.id.btn_back_gv_aa).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_mybuy.setOnScrollListener(new SwpipeListViewOnScrollListener(
				refreshLayout));
	}
	
	private void setupView() {
		mindate = getIntent().getStringExtra("mindate");
		maxdate = getIntent().getStringExtra("maxdate");
		currdatetime = getIntent().getStringExtra("currdatetime");
		bookidlist = getIntent().getStringExtra("bookidlist");
		subidlist = getIntent().getStringExtra("subidlist");
		remark = getIntent().getStringExtra("remark");
		lastoplist = getIntent().getStringExtra("lastoplist");
		// lx must be present in the Intent: getStringExtra replaces the field's default "1", and
		// lx.equals below would fail on null.
		lx = getIntent().getStringExtra("lx");

		fx = getIntent().getIntExtra("fx",0);
		
		llom = (LinearLayout) findViewById(R.id.rl1_check2);
		llom2 = (RelativeLayout) findViewById(R.id.rl1_check);
		if(TextUtils.isEmpty(currentcolorTag)){
			currentcolorTag="#3c444e";
			llom.setBackgroundColor(Color.parseColor(currentcolorTag));
			llom2.setBackgroundColor(Color.parseColor(currentcolorTag));
		}else{
			llom.setBackgroundColor(Color.parseColor(currentcolorTag));
			llom2.setBackgroundColor(Color.parseColor(currentcolorTag));
		}
		yearTV=(TextView) findViewById(R.id.yearTV);
		yearTV.setTextColor(0x60fafafa);
		rightTv = (TextView) findViewById(R.id.txt_home_sellbills);
		rightTv.setTextColor(0x60fafafa);
		riqidaTeTV=(TextView)findViewById(R.id.textView19);
		refreshLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.swipeLayout);
		// mindate and maxdate must be non-null and at least 10 characters; the first four
		// characters are compared as the year. For example, 2015-03-01 and 2015-03-31 share 2015,
		// so the year label reads 2015年 and the range shows 03-01至03-31.
		if(mindate.substring(0, 4).equals(maxdate.substring(0, 4))){
			yearTV.setText(mindate.substring(0, 4)+"年");
		}else{
			yearTV.setVisibility(View.GONE);
		}
		if(mindate.substring(0, 4).equals(maxdate.substring(0, 4))){
			riqidaTeTV.setText(mindate.substring(5, 10)+"至"+ maxdate.substring(5, 10));
		}else{
			riqidaTeTV.setText(mindate+"至"+maxdate);
		}
		showImage=(ImageView)findViewById(R.id.listitem_image2);
		titleTv=(TextView)findViewById(R.id.tv_tonghua1);//明细标题
		// Only "2" selects the expense title; any other value is labelled as income.
		if(lx.equals("2")){
			titleTv.setText("支出");
			rightTv.setText("合计 (元)");
		}else{
			titleTv.setText("收入");
			rightTv.setText("合计 (元)");
		}
		shouruCurrTV=(TextView)findViewById(R.id.textView23);//收入
		
		lv_mybuy = (ListView) findViewById(R.id.lv_mybuy);
		inflater = LayoutInflater.from(getApplicationContext());
        footer = inflater
                .inflate(R.layout.listview_footer_item, null);
        // The footer stays attached for the activity's life; only its loading row is shown or
        // hidden.
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        lv_mybuy.addFooterView(footer);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Resetting page makes the next request start from the first page again.
						page =1;
		                if (adapter != null)
		                	adapter.clear();
						
						new MyTask().execute();
						// The spinner is stopped after 3 seconds whether or not the task has
						// finished.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshLayout.setRefreshing(false);
							}
						}, 3000);
					}
				});

		// 设置进度图标的颜色
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN,
				Color.YELLOW, Color.RED);
		// 设置进度条移动的距离
		refreshLayout.setDistanceToTriggerSync(300);
		// 设置进度条背景色
		refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
	}
	 private void onLoad() {
		 // Compares the held row count with the server total. With total 95 and 40 rows per page,
		 // showNumber goes 40, 80, 95, and the third page ends loading. In that case isLoading
		 // stays true, so later idle scrolls at the bottom start nothing.
		 if(showNumber==total){//解决list加载之后不再加载更多
	            footer.findViewById(R.id.load_layout).setVisibility(
	                    View.GONE);//footer消失
	            BookUtility.showVipDoneToast("已加载完全部数据");
		 }else{
			 new MyTask().execute();
		 }
	}
	 class MyTask extends AsyncTask<String, Void, ArrayList<Jxchz>>{
			@Override
			protected void onPostExecute(ArrayList<Jxchz> result) {
				super.onPostExecute(result);
				// 数据加载完成
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				Log.v("lk", "第一类型");
				// A null result covers server errors, an empty result and parse failures. When no
				// rows are held, the list gets an empty adapter and the placeholder image.
				if(result==null){
					// Clearing isLoading lets the scroll listener request again after an error or
					// empty response.
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					if(list.isEmpty()){
						adapter =new BookWorkoutDetailAdapter(BusinessBooksInChartDetailActivity.this, list,bookid,lx);
						lv_mybuy.setAdapter(adapter);
						showNumber=0;
						total=0;
						showImage.setVisibility(View.VISIBLE);
						shouruCurrTV.setText("--");
					}
				}else{
					// Appending to listMybuy keeps earlier pages. list then points at the same
					// instance, so showNumber counts every row loaded so far.
					listMybuy.addAll(result);
					result=listMybuy;
					list=result;
					showNumber =result.size();
					if (showNumber > 0 ) {
						showImage.setVisibility(View.GONE);
					}
					// The "#0.00" pattern always shows two decimals, so 1234.5 is shown as
					// 1234.50. shouruCurr must parse as a double here or parseDouble throws.
					DecimalFormat df = new DecimalFormat("#0.00");
					if(TextUtils.isEmpty(shouruCurr)){
						shouruCurrTV.setText("");
					}else{
						shouruCurrTV.setText(df.format(Double.parseDouble(shouruCurr)));
					}
					// The first successful response creates the adapter; later pages pass the
					// grown list to onDataChange instead.
					if (adapter == null) {
						isLoading = false;
						adapter = new BookWorkoutDetailAdapter(BusinessBooksInChartDetailActivity.this, result,bookid,lx);
						lv_mybuy.setAdapter(adapter);
					} else {
						isLoading = false;
						adapter.onDataChange(result);
						footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					}
				}
			}
			@Override
			protected ArrayList<Jxchz> doInBackground(String... params) {
				// The dialog is created through runOnUiThread because this method runs off the
				// main thread; onPostExecute dismisses it through the dialog field.
				showProgressBar();
                String str = Constants.HOST_NEW_JAVA_MALL+"action=listbookdetailmx";
                try {
                	JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("page", page);
                	// The page size is sent as a fixed "40".
                	jsonObject.put("rows", "40");
                	jsonObject.put("mindate", mindate);
                	jsonObject.put("maxdate", maxdate);
                	jsonObject.put("currdatetime", currdatetime);
                	jsonObject.put("bookidlist", bookidlist);
                	jsonObject.put("subidlist", subidlist);
                	jsonObject.put("remark", remark);
                	jsonObject.put("lastoplist", lastoplist);
                	jsonObject.put("lx", lx);
                	jsonObject.put("fs", fx);
					String strJson = jsonObject.toString();// json数据
					// getData returns a two-element array of the data and sign values posted
					// below; a null return aborts the request.
					String[] datasign=BookSingatureUtil.getData(strJson);
					if(datasign==null){
						throw new NullPointerException("The data is empty!!");
					}
		        	URI urlPath=URI.create(str);
		        	List<NameValuePair> formparams=new ArrayList<NameValuePair>();
		        	formparams.add(new BasicNameValuePair("data", datasign[0]));
		        	formparams.add(new BasicNameValuePair("sign", datasign[1]));
                    String result = HttpUtils.post(urlPath, formparams);
					final JSONObject json = new JSONObject(result);
					Log.v("lk",json.toString()+"解析的数据");
		            // The whole response text is searched, so "syserror" anywhere in it, key or
		            // value, takes this branch and the task returns no rows.
		            if (json.toString().contains("syserror")) {
		            	final String syserror=json.getString("syserror");
		            	runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(BusinessBooksInChartDetailActivity.this,MainActivity.accid,MainActivity.accname,syserror);
							}
		            		
						});
		            	return null;
		            } else {
		            	// total and shouruCurr are written here on the background thread and read
		            	// on the UI thread in onScroll-driven onLoad and onPostExecute.
		            	total = Integer.parseInt(json.getString("total"));
		            	shouruCurr=json.getString("totalcurr");
		            	shouruCurr=BookUtility.getformat(shouruCurr);
		            	// page advances only when the server reports rows, so an empty or failed
		            	// response repeats the same page number next time.
		            	if(total>=1){
		            		page++;
		            		ArrayList<Jxchz> rows = new ArrayList<Jxchz>();
		            		final JSONArray jsonArray = json.getJSONArray("rows");
		                    Log.v("info", jsonArray.toString());
		                    for (int i = 0; i < jsonArray.length(); i++) {
		                    	JSONObject obj = jsonArray.getJSONObject(i);
		        				String sort2=obj.getString("LASTOP");
		        				String sort1=obj.getString("ID");
								String sort3 =obj.getString("CURR");
								sort3 = BookUtility.getformat(sort3);
								String sort5 = obj.getString("NOTEDATE");
								// Only the first 10 characters of NOTEDATE are kept here, while
								// fixcurr below receives the full NOTEDATE string.
								sort5=sort5.substring(0, 10);
								String retail=obj.getString("REMARK");
								String chushi=obj.getString("SUBID");
								String diaoru=obj.getString("SUBNAME");
								String lingshou=obj.getString("WEEKSTR");
								String jingxiao=obj.getString("IMGINDEX");
								String fixcurr=obj.getString("NOTEDATE");
								
								mybuy = new Jxchz();
								mybuy.setSort1(sort1);
								mybuy.setSort2(sort2);
								mybuy.setSort3(sort3);
								mybuy.setSort5(sort5);
								mybuy.setFixcurr(fixcurr);
								mybuy.setRetail(retail);
								mybuy.setChushi(chushi);
								mybuy.setDiaoru(diaoru);
								mybuy.setLingshou(lingshou);
								mybuy.setJingxiao(jingxiao);
								// onPostExecute appends each page to listMybuy, after the earlier
								// ones.
								rows.add(mybuy);
		                    }
		                    return rows;
		            	}else if(total==0){//不存在加载数据
		            		runOnUiThread(new Runnable() {

								@Override
								public void run() {
									BookUtility.showVipDoneToast("无数据");
									showImage.setVisibility(View.VISIBLE);
								}
							});
		            		return null;
		            	}else{
		            		return null;
		            	}
		            }
				} catch (JSONException e) {
					e.printStackTrace();
					// Only JSON errors reach this handler, which toasts a network error and falls
					// through to return null.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(BusinessBooksInChartDetailActivity.this,
									"网络异常", Toast.LENGTH_SHORT).show();
						}
					});
					Log.v("info", "json解析异常或请求错误！");
				}
				return null;
			}
	 }
    
	public class SwpipeListViewOnScrollListener implements OnScrollListener {

		private SwipeRefreshLayout mSwipeView;
		private OnScrollListener mOnScrollListener;

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
			mSwipeView = swipeView;
		}

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView,
				OnScrollListener onScrollListener) {
			mSwipeView = swipeView;
			mOnScrollListener = onScrollListener;
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int state) {
			// The footer is counted in totalItemCount, so with 40 rows and the footer the total is
			// 41. When the first visible position is 30 and 11 views are visible, lastVisibleItem
			// is also 41, and an idle state then triggers onLoad.
			if (totalItemCount == lastVisibleItem
					&& state == SCROLL_STATE_IDLE && !isLoading) {
				 isLoading = true;
                 footer.findViewById(R.id.load_layout).setVisibility(
                         View.VISIBLE);
				onLoad();
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// getChildAt takes a child index, not an adapter position; its result is used only
			// when firstVisibleItem is 0, where the two are the same.
			View firstView = absListView.getChildAt(firstVisibleItem);
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			BusinessBooksInChartDetailActivity.this.totalItemCount = totalItemCount;
			// Swipe-to-refresh is enabled only when the list is scrolled to its very top, so a
			// swipe down mid-list scrolls instead of reloading.
			if (firstVisibleItem == 0
					&& (firstView == null || firstView.getTop() == 0)) {
				mSwipeView.setEnabled(true);
			} else {
				mSwipeView.setEnabled(false);
			}
			// The second constructor can chain another listener; the one-argument constructor used
			// in initListener leaves it null.
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(absListView, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}

	}



	/**
	 * Each call replaces the dialog field, and onPostExecute dismisses and nulls whichever dialog
	 * the field holds at that moment.
	 */
	public void showProgressBar() {
         runOnUiThread(new Runnable() {          
          @Override
          public void run() {
           dialog = LoadingDialog.getLoadingDialog(BusinessBooksInChartDetailActivity.this);
           dialog.show();
          }
         });
        
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on an entry only logs its position.
		Log.v("lk", String.valueOf(position));
	}

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            // Sets or clears only the translucent status bit, leaving the other window flags as
            // they were.
            if (on) {
                    winParams.flags |= bits;
            } else {
                    winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
    }
    public void jugeTint(SystemBarTintManager tintManager, String colorTag) {
		if (TextUtils.isEmpty(colorTag)) {
		}

		// The status bar tint is always the base_circlecolor1 resource; colorTag does not change
		// the result.
		tintManager.setStatusBarTintResource(R.color.base_circlecolor1);
	}
}
