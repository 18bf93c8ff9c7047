/*
 * Lists the stores returned by the "cityhouselist" request in a swipeable list and lets the user
 * page, refresh, search, add, edit, change two flags of, or delete a store. MyTask drives loading:
 * onPreExecute copies the shown rows into list2, doInBackground posts the page number and optional
 * search text and appends the parsed rows, and onPostExecute removes duplicates and hands the list
 * to the adapter. The task, the scroll listener, the click handler and the row callbacks all read
 * and write the fields page, date, total, isLoading and dialog. A reload must clear the adapter
 * and reset page to 1 before it starts a new task.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.FlipImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class StoreManagementActivity extends FragmentActivity{


	private LayoutInflater flater;
	private SwipeListView guestvipList;
	private View footer;
	private String flattag;
	private EditText searchTxt;
	private ImageView showImage;
	/**
	 * Rows on screen. After a successful page, this field, list2 and the adapter's list all point
	 * to one ArrayList, so adapter.clear() and row deletions change it too, and onLoad's size
	 * check sees those changes.
	 */
	private List<Guestvip> list = new ArrayList<Guestvip>();
	private Guestvip vip;
	private StoreManagementAdapter adapter;
	private TextView showRecord;
	private TextView totalRecord;
	private ImageButton backBtn;
	private ImageButton addBtn;
	private ImageButton findBtn;
	private ImageButton clearBtn;
	private String accname;
	private String key;
	private Dialog getPictureDiaLog;
	private Context mContext;
	private ImageButton banlenceBtn;
	private ImageButton moneyBtn;
	/**
	 * Number of rows held after the last successful page, shown in showRecord. A delete lowers it
	 * by one.
	 */
	private int listSize;
	private String id;
	private String name;
	private String phone;
	private String vtname;
	private String vipno;
	/**
	 * Load mode read by MyTask: 3 adds the search box text as findbox, and any other value lists
	 * without a filter. findBtn sets 3 and clearBtn puts it back to 1.
	 */
	private int date = 1;
	/**
	 * Next page number to request. It starts at 1 and every reload path resets it to 1.
	 * doInBackground raises it only after a page parses, so a failed page is requested again on
	 * the next load.
	 */
	private int page = 1;
	private String accid="1";
	private Intent intent;
	//第一次进来提示
	private LinearLayout layout_guide;
	private ImageView iv_first_guide;
	private SharedPreferences sp;
	/**
	 * Written by the scroll listener on every onScroll and compared in onScrollStateChanged to
	 * detect that the last item, footer included, is on screen.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * True while a page load is pending, so scrolling to the bottom starts at most one load at a
	 * time.
	 */
	private boolean isLoading;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Server-side row count from the last response. The delete callback lowers it by one so it
	 * stays in step with list.size() for onLoad.
	 */
	private int total;
	private static final String TAG = "info";
	private AQuery aq;
	private String epid;
	private TextView tv_title;
	private Effectstype effect;
	/**
	 * Loading dialog shown by showProgressBar. Each call replaces this reference with a new
	 * dialog.
	 */
	private Dialog dialog;
	private IntentFilter filter;
	private RadioGroup rdg_choice1;
	private RadioButton rb_a0,rb_a1,rb_b0,rb_b1;
	private RadioGroup rdg_choice2;
	/**
	 * Value sent as statetag by the lock dialog. It is refilled from the row's carnumber each time
	 * a dialog opens and changed by the second radio group, and every row's dialog shares it.
	 */
	private int tag0=0;
	/**
	 * Value sent as opentag. It is refilled from the row's hobby when a dialog opens and changed
	 * by the first radio group.
	 */
	private int tag1=0;
	/**
	 * Accumulates rows across pages. Each task sets it to a copy of the shown list before adding
	 * a page, so adapter.clear() and the adapter's removals carry over to it.
	 */
	ArrayList<Guestvip> list2=new ArrayList<Guestvip>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store_management);
		MyApplication.listActivity.add(this);
		// The translucent status bar flag exists from KitKat on. SystemBarTintManager then tints
		// the bar area with the title colour.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.common_title);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		aq = new AQuery(this);
		// Account and enterprise ids are read from static fields of MainActivity, and key is
		// derived from epid through SingatureUtil.
		accid = MainActivity.accid;
		mContext = StoreManagementActivity.this;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		// The contains check keeps this instance from being added to CacheActivity twice.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		// initView must run before setListener, which attaches to views found there. Both must run
		// before the first task, whose onPostExecute uses the footer and the counters.
		initView();
		setListener();
		
		 new MyTask().execute();
		//第一次进来有提示框
		sp=this.getSharedPreferences("GuideToastStore", MODE_PRIVATE);
		// The key defaults to true, so on first launch the guide layout is shown.
		Boolean iffirstcomestore=sp.getBoolean("firstcomestore", true);
		if(iffirstcomestore){
			layout_guide.setVisibility(View.VISIBLE);
			iv_first_guide.setOnClickListener(new MyClick());
			// The flag is stored as false right away, so the guide appears only once even if it is
			// never tapped. Tapping it hides it through MyClick.
			sp.edit().putBoolean("firstcomestore", false).commit();
		}
		
	}

	/**
	 * Wires the search box watcher and the swipe list callbacks. Most callbacks only log;
	 * onListChanged and onClickFrontView act.
	 */
	private void setListener(){
      searchTxt.addTextChangedListener(new MyWatcher());
	  
	//listview侧滑监听
	  guestvipList.setSwipeListViewListener(new BaseSwipeListViewListener() {
	      @Override
	      public void onOpened(int position, boolean toRight) {
	    	  Log.d(TAG, "onOpened:" + position + "," + toRight);
	      }
	      @Override
	      public void onClosed(int position, boolean fromRight) {
	    	  Log.d(TAG, "onClosed:" + position + "," + fromRight);
	      }
	      @Override
	      public void onListChanged() {
	    	  Log.d(TAG, "onListChanged");
	    	  // Closes any swiped-open row whenever the list data changes, so a back view is not
	    	  // left open over a different row.
	    	  guestvipList.closeOpenedItems();
	      }
	      @Override
	      public void onMove(int position, float x) {
	    	  Log.d(TAG, "onMove:" + position + "," + x);
	      }
	      @Override
	      public void onStartOpen(int position, int action, boolean right) {
	    	  Log.d(TAG, "onStartOpen:" + position + "," + action + "," + right +  "值" +vip.getCarnumber() );
	      }
	      @Override
	      public void onStartClose(int position, boolean right) {
	    	  Log.d(TAG, "onStartClose:" + position + "," + right);
	      }
	      @Override
	      public void onClickFrontView(int position) {
	    	  // The footer sits at position list.size(), so taps on it or beyond are ignored.
	    	  if (position >= list.size()) {
	    		  return;
	    	  }
	    	  // The tapped row is kept in the vip field and sent to EstablishedShopActivity with
	    	  // enterTag 1 and its id. The add button sends enterTag 0 and id "0", and both use
	    	  // request code 1.
	    	  vip = (Guestvip) guestvipList.getItemAtPosition(position);
	    	  intent = new Intent();
              intent.setClass(StoreManagementActivity.this, EstablishedShopActivity.class);
              intent.putExtra("position", position);
              intent.putExtra("vip", vip);
              intent.putExtra("enterTag", 1);
              intent.putExtra("cthouseid", vip.getId());
              startActivityForResult(intent, 1);
		      overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	      }
	      @Override
	      public void onClickBackView(int position) {
	    	  Log.d(TAG, "onClickBackView:" + position);
	      }
	      @Override
	      public void onDismiss(int[] reverseSortedPositions) {
	    	  Log.d(TAG, "onDismiss");
	      }
	      @Override
	      public void onFirstListItem() {
	    	  Log.d(TAG, "onFirstListItem");
	      }
	      @Override
	      public void onLastListItem() {
	    	  Log.d(TAG, "onLastListItem");
	      }
	      @Override
	      public void onChoiceChanged(int position, boolean selected) {
	    	  Log.d(TAG, "onChoiceChanged:" + position + ", " + selected);
	      }
	      @Override
	      public void onChoiceEnded() {
	    	  Log.d(TAG, "onChoiceEnded");
	      }
	      @Override
	      public void onChoiceStarted() {
	    	  Log.d(TAG, "onChoiceStarted");
	      }
	    });
	}
	
	/**
	 * Finds the views, adds the paging footer and sets the click, scroll and pull-to-refresh
	 * listeners. It needs aq to exist already, because it hides the filter button through it.
	 */
	public void initView(){
		effect = Effectstype.Sidefill;
		
		tv_title=(TextView)findViewById(R.id.tv_common_title);
		showImage = (ImageView)findViewById(R.id.listitem_image2);
		tv_title.setText("商城后台");
		
		
		refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeLayout);
		flattag=getIntent().getStringExtra("flattag");
		
		backBtn = (ImageButton)findViewById(R.id.img_common_back);
		addBtn = (ImageButton)findViewById(R.id.img_common_add);
		aq.id(R.id.img_common_filter).visibility(View.GONE);
		layout_guide=(LinearLayout) findViewById(R.id.layout_login_guide);
		iv_first_guide=(ImageView) findViewById(R.id.iv_first_guide);
		
		findBtn = (ImageButton)findViewById(R.id.img_common_find);
		clearBtn = (ImageButton)findViewById(R.id.img_common_delete);
		showRecord = (TextView)findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView)findViewById(R.id.tv_common_totalRecord);
		searchTxt = (EditText)findViewById(R.id.et_quick_search);
		guestvipList = (SwipeListView)findViewById(R.id.lv_guestvip);
		
		flater = LayoutInflater.from(getApplicationContext());
		// Inflated once and added as the last list item. Its load_layout stays hidden until the
		// scroll listener starts a page load, and onPostExecute hides it again. Because the footer
		// counts as an item, totalItemCount is one more than the row count.
		footer = flater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		guestvipList.addFooterView(footer);
		
		backBtn.setOnClickListener(new MyClick());
		clearBtn.setOnClickListener(new MyClick());
		addBtn.setOnClickListener(new MyClick());
		findBtn.setOnClickListener(new MyClick());
		
		// refreshLayout is passed so the listener can turn pull-to-refresh on only when the list
		// is at its top.
		guestvipList.setOnScrollListener(new SwpipeListViewOnScrollListener(refreshLayout));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Restart from page 1 with the shown rows cleared. The spinner is hidden after a
				// fixed 3 s whether or not the request has finished.
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				new MyTask().execute();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				}, 3000);
			}
		});
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
		refreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
		refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
	}


	private void onLoad() {
		// total comes from the last response. Once every row is shown, no request is sent and the
		// footer is hidden.
		if(list.size() == total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
		}else{
        new MyTask().execute();
		}
	}
	
			/**
			 * Loads one page of stores. onPreExecute and onPostExecute touch the shown list and
			 * views on the main thread. doInBackground returns the accumulated rows, or null on a
			 * system error, an exception or a zero total.
			 */
			class MyTask extends AsyncTask<String, List<String>, ArrayList<Guestvip>> {
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					isLoading = true;
					// Starting from a copy of the shown rows lets the new page be appended without
					// touching the list the adapter draws while the request runs.
					list2 = new ArrayList<Guestvip>(list);
				}

			

				@Override
				protected void onPostExecute(ArrayList<Guestvip> result) {
					super.onPostExecute(result);
					// dialog is created by the post that showProgressBar queues from
					// doInBackground. That post reaches the main thread before onPostExecute. It
					// is nulled once dismissed.
					if(dialog != null && dialog.isShowing()){
						dialog.dismiss();
						dialog=null;
					}
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					// On null, rows already shown are kept. The counters and the empty image are
					// only set when nothing is shown.
					if(result == null){
						isLoading = false;
						if(list.isEmpty()){
							totalRecord.setText("0");
							showRecord.setText("0");
							showImage.setVisibility(View.VISIBLE);
						}
					}else{
						//去除listview中模拟多次加载，重复的数据问题
						for (int i = 0; i < result.size(); i++) {  
				            // Removes later rows whose id repeats an earlier one, keeping the
				            // first. j runs from the end down so removals don't shift rows still
				            // to be checked. Example, ids A,B,A,C,B: i=0 removes the A at index 2,
				            // giving A,B,C,B; then i=1 removes the B at index 3, giving A,B,C.
				            for ( int j = result.size() - 1 ; j > i; j--) {  
				                if  (result.get(i).getId().equals(result.get(j).getId())) {  
				                	result.remove(j);  
				                }    
				            }    
				        }
						// A second pass drops rows that are equal under Guestvip's own equals and
						// hashCode. It edits result in place and returns it, so result1 is the
						// same object as result and list2.
						ArrayList<Guestvip> result1=(ArrayList<Guestvip>) removeRepetition(result);
						// From here on, list, list2 and the adapter's list are one object.
						list=result1;
						listSize = list.size();
						if(listSize > 0){
							showImage.setVisibility(View.GONE);
						}
						// The first successful page creates the adapter. Later pages reuse it and
						// only swap in the new list.
						if(adapter == null){
							adapter = new StoreManagementAdapter(StoreManagementActivity.this, result1,guestvipList);
							guestvipList.setAdapter(adapter);
							showRecord.setText(""+listSize);
							totalRecord.setText(""+total);
							isLoading = false;
						}else{
							adapter.onDateChanged(result1);
							isLoading = false;
							footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
							showRecord.setText(""+listSize);
							totalRecord.setText(""+total);
						}
					}
				}

				@Override
				protected ArrayList<Guestvip> doInBackground(String... params) {
					// Called on the worker thread, but it only posts the dialog's creation to the
					// main thread.
					showProgressBar();
					try{
						org.json.JSONObject jsonObject=new org.json.JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("page", page);
						jsonObject.put("rows", Constants.ROWS);
						// Rows come sorted by cthouseid ascending, and the requested field list
						// matches the upper-case keys read below.
						jsonObject.put("sort", "cthouseid");
						jsonObject.put("order", "asc");
						jsonObject.put("fieldlist", "cthouseid,cthousename,address,remark,tel,statetag,opentag");
						// Only search mode sends findbox, read from the box when the request is
						// built.
						if(date == 3){
							jsonObject.put("findbox", searchTxt.getText().toString());
						}
						String response=HttpUtils.doPostBuy("cityhouselist", jsonObject, 0);
						org.json.JSONObject json=new org.json.JSONObject(response);
						// A syserror key marks a failed call: its text is shown in a prompt dialog
						// on the main thread, and the method falls through to return null.
						if(!json.has("syserror")){
							// total is the server's row count across all pages. A count below 1
							// shows a toast and returns null, which onPostExecute shows as 0
							// records plus the empty image when no rows are held.
							total=Integer.parseInt(json.getString("total"));
							org.json.JSONArray array=json.getJSONArray("rows");
							if(total < 1){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "无数据", Toast.LENGTH_SHORT).show();	
									}
								});
								return null;
							}else{
								for(int i=0; i < array.length(); i++){
									org.json.JSONObject obj = array.getJSONObject(i);
									id = obj.getString("CTHOUSEID");
									name = obj.getString("CTHOUSENAME");
									phone = obj.getString("ADDRESS");
									vtname = obj.getString("TEL");
									vipno = obj.getString("STATETAG");
									String noused=obj.getString("OPENTAG");
									String remark=obj.getString("REMARK");
									vip = new Guestvip(id, name, phone, vtname, vipno);
									// OPENTAG is kept as hobby, which the lock dialog reads back
									// to preselect the first radio group.
									vip.setHobby(noused);
									vip.setRemark(remark);
									list2.add(vip);
								}
								// Raised only after every row has parsed, so any exception leaves
								// page unchanged.
								page++;
								return list2;
							}
						}else{
							final String syserror=json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ShowDialog.showPromptDialog(StoreManagementActivity.this,"","",syserror);
								}
							});
						}
					}catch(Exception e){
						// Any parse or network exception is logged, and the method returns null
						// through the final statement.
						e.printStackTrace();
					}
					return null;
				}
	}
			
			//listview的适配器
			public class StoreManagementAdapter extends BaseAdapter{
				/**
				 * After onPostExecute this is the activity's list object, so changes made here
				 * show up in list and in its size checks.
				 */
				private List<Guestvip> list;
				private SwipeListView mSwipeListView;
				private Context context;
				private LayoutInflater inflater;
				public StoreManagementAdapter(Context context, List<Guestvip> list, SwipeListView mSwipeListView){
					this.list = list;
					this.context = context;
					this.mSwipeListView = mSwipeListView;
					inflater = LayoutInflater.from(context);
				}
				/**
				 * Swaps in the list built by the latest page, a new object on each load, and
				 * redraws.
				 */
				public void onDateChanged(List<Guestvip> list){
					this.list = list;
					notifyDataSetChanged();
				}
				
				/**
				 * Writes value into the row's carnumber, the state that getView maps to an icon,
				 * and redraws.
				 */
				public  void updateSingleStatus(int position,String value)
		        {
		            Guestvip cs = list.get(position);
		            cs.setCarnumber("" + value);
		            list.set(position, cs);
		            notifyDataSetChanged();
		        }
				/**
				 * Inserts at the top so the new store shows first, and returns the new count.
				 */
				public int addItem(Guestvip Guestvip){
					list.add(0, Guestvip);
					notifyDataSetChanged();
					return getCount();
				}
				/**
				 * Removes by index and returns the remaining count. It does not change listSize or
				 * total.
				 */
				public int deleItem(int position){
					list.remove(position);
					notifyDataSetChanged();
					return getCount();
				}
				public void updateItem(int position, Guestvip Guestvip){
					list.set(position, Guestvip);
					notifyDataSetChanged();
				}
				/**
				 * Because the list is shared, this also empties the activity's list, which the
				 * reload paths rely on before resetting page.
				 */
				public void clear(){
					list.clear();
					notifyDataSetChanged();
				}
				@Override
				public int getCount(){
					// A null list counts as empty.
					return list == null? 0 : list.size();
				}
				@Override
				public Object getItem(int position){
					return list.get(position);
				}
				@Override
				public long getItemId(int position){
					// Item ids are positions, not store ids.
					return position;
				}
				@Override
				public View getView(final int position, View contentView, ViewGroup parent) {
					ViewHolder viewHolder = null;
					if(contentView == null){
						contentView = inflater.inflate(R.layout.activity_storemanagement_item, null);
						viewHolder = new ViewHolder();
						viewHolder.name = (TextView) contentView.findViewById(R.id.tv_name);
						viewHolder.vtname = (TextView) contentView.findViewById(R.id.tv_zhiwei);
						viewHolder.banlenceBtn = (ImageButton) contentView.findViewById(R.id.imgBtn_houseLimit);
						viewHolder.moneyBtn = (ImageButton) contentView.findViewById(R.id.imgBtn_brandLimit);
						viewHolder.mFlipImageView = (FlipImageView)contentView.findViewById(R.id.imgBtn_suoLimit2);
						viewHolder.btn_delete1 = (Button) contentView.findViewById(R.id.btn_delete);
						viewHolder.lockedBtn = (ImageButton) contentView.findViewById(R.id.imgBtn_suoLimit);
						
						viewHolder.name.setTag(Integer.valueOf(position));
						contentView.setTag(viewHolder);
					}else{
						viewHolder = (ViewHolder) contentView.getTag();
					}
					final Guestvip vip = list.get(position);
					vip.getHobby();
					final String tagOnline=vip.getCarnumber();
					// carnumber 0 shows ic_closedshop with ic_business as the flipped side, and 1
					// shows the reverse. Other values leave a recycled view's drawables as they
					// were.
					if(Integer.valueOf(tagOnline) ==0){
						viewHolder.mFlipImageView.setFlippedDrawable(ContextCompat.getDrawable(StoreManagementActivity.this,R.drawable.ic_business));
						viewHolder.mFlipImageView.setDrawable(ContextCompat.getDrawable(StoreManagementActivity.this,R.drawable.ic_closedshop));
					}else if(Integer.valueOf(tagOnline) ==1){
						viewHolder.mFlipImageView.setFlippedDrawable(ContextCompat.getDrawable(StoreManagementActivity.this,R.drawable.ic_closedshop));
						viewHolder.mFlipImageView.setDrawable(ContextCompat.getDrawable(StoreManagementActivity.this,R.drawable.ic_business));
					}
					viewHolder.name.setText(vip.getName());
					viewHolder.vtname.setText(vip.getPhonenumber());
					// Both buttons open another screen for this store, passing its id and name.
					viewHolder.banlenceBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context, PurchasingcartMallActivity.class);
							intent.putExtra("cthouseid", vip.getId());
							intent.putExtra("cthousename", vip.getName());
							context.startActivity(intent);
						}
					});
					viewHolder.moneyBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context, DealerPermissionActivity.class);
							intent.putExtra("cthouseid", vip.getId());
							intent.putExtra("cthousename", vip.getName());
							context.startActivity(intent);
						}
					});
					// Final copy so the update callback can flip this row's image after the server
					// accepts a change.
					final ViewHolder holder = viewHolder;
					viewHolder.lockedBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showGetLocked();
						}

						// Builds the two-question dialog prefilled from the row, and on confirm
						// posts the chosen values.
						private void showGetLocked() {
							View inflate = getLayoutInflater().inflate(R.layout.view_loctetlimit, null);
							Button cancel = (Button) inflate.findViewById(R.id.btn_go_setting);
							Button makesure = (Button) inflate.findViewById(R.id.btn_go_quit);
							rdg_choice1=(RadioGroup) inflate.findViewById(R.id.rdg_wareoutcash);
							rdg_choice2=(RadioGroup) inflate.findViewById(R.id.rdg_wareoutcash2);
							rb_a0=(RadioButton) inflate.findViewById(R.id.allorder);
							rb_a1=(RadioButton) inflate.findViewById(R.id.info);
							TextView title01=(TextView) inflate.findViewById(R.id.title01);
							TextView title02=(TextView) inflate.findViewById(R.id.title02);
							rb_b0=(RadioButton) inflate.findViewById(R.id.allorder2);
							rb_b1=(RadioButton) inflate.findViewById(R.id.info2);
							title01.setText("“是”即为允许非加盟商家查看我的店铺");
							title02.setText("“是”即为店铺上线营业，“否”即为整个店铺不可见");
								// carnumber "0" checks the first button of the second group,
								// anything else the second. hobby "1" checks the second button of
								// the first group, anything else the first. tag0 and tag1 are set
								// to match, so confirming without changes sends the current
								// values.
								if(vip.getCarnumber().equals("0")){
									rb_b0.setChecked(true);
									tag0=0;
								}else{
									rb_b1.setChecked(true);
									tag0=1;
								}
								if(vip.getHobby().equals("1")){
									rb_a1.setChecked(true);
									tag1=1;
								}else{
									rb_a0.setChecked(true);
									tag1=0;
								}
							getPictureDiaLog = new Dialog(mContext);
							getPictureDiaLog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							getPictureDiaLog.setContentView(inflate);
							getPictureDiaLog.show();
							Window window = getPictureDiaLog.getWindow();
							window.setGravity(Gravity.CENTER);
							window.setWindowAnimations(R.style.CustomDialog);
							cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									getPictureDiaLog.dismiss();
								}
						    });
							// Radio changes only update tag1 and tag0. Nothing is sent until the
							// confirm button is tapped.
							rdg_choice1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
								
								@Override
								public void onCheckedChanged(RadioGroup group, int checkedId) {
									switch (checkedId) {
									case R.id.allorder :
										tag1=0;
										break;
									case R.id.info :
										tag1=1;
									default :
										break;
									}
								}
							});rdg_choice2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
										
										@Override
										public void onCheckedChanged(RadioGroup group, int checkedId) {
											switch (checkedId) {
											case R.id.info2 :
												tag0=1;
												break;
											case R.id.allorder2 :
												tag0=0;
											default :
												break;
											}
										}
							});
							makesure.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The dialog closes first and the request runs on a new
									// thread, since Android rejects network calls on the main
									// thread.
									getPictureDiaLog.dismiss();
									new Thread(new Runnable() {
										@Override
										public void run() {
											showProgressBar();
											final String s=Constants.HOST_NEW_JAVA_MALL+"action=updatecityhousebyid1";
											try{
												org.json.JSONObject jsonObject=new org.json.JSONObject();
												jsonObject.put("flyang", "20150107");
												jsonObject.put("cthouseid", vip.getId());
												// Both flags are sent as the strings "0" or "1".
												jsonObject.put("statetag", tag0+"");
												jsonObject.put("opentag", tag1+"");
												String response=HttpUtils.doPostBuy("updatecityhousebyid1", jsonObject, 0);
												org.json.JSONObject json=new org.json.JSONObject(response);
												if(json.has("syserror")){
													final String syserror=json.getString("syserror");
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															dialog.dismiss();
															ShowDialog.showPromptDialog(StoreManagementActivity.this,"","",syserror);
														}
													});
												}else{
												    final String code=json.getString("result");
												    final String msg=json.getString("msg");
												    // result "1" means the change was accepted. Any
												    // other code shows the server's msg.
												    if(code.equals("1")){
												    	runOnUiThread(new Runnable() {
															@Override
															public void run() {
											                    dialog.dismiss();
														    // list here is the adapter's field, the same object
														    // the activity shows.
														    Guestvip vip = list.get(position);
															vip.setHobby(tag1+"");
															// The icon flips only when the state changed.
															// Example: carnumber is "0" and the user picks the
															// second button of the second group, so tag0 is 1.
															// On success 0 differs from 1, so the image flips
															// and carnumber becomes "1". hobby takes tag1 either
															// way.
															if(Integer.valueOf(vip.getCarnumber()) ==tag0){
															}else{
																holder.mFlipImageView.toggleFlip();
																vip.setCarnumber(tag0+"");
															}
															list.set(position, vip);
											                 }
														});
												    }else{
												    	runOnUiThread(new Runnable() {
															@Override
															public void run() {
																Toast.makeText(StoreManagementActivity.this, msg, Toast.LENGTH_SHORT).show();	
																dialog.dismiss();
															}
														});
												    }
												}
											}catch(Exception e){
												e.printStackTrace();
												// After an exception, the LoadingDialog helper
												// closes the loading dialog.
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														LoadingDialog.setLoadingDialogDismiss(dialog);
													}
												});
											}
										}
									}).start();
								}
							});
						}
					});
					
					// Delete asks for confirmation in an animated dialog, using the effect chosen
					// in initView.
					viewHolder.btn_delete1.setOnClickListener(new OnClickListener() {
						  @Override
						  public void onClick(View view) {
						        final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(StoreManagementActivity.this);
						          dialogBuilder
						                  .withTitle("提示")
						                  .withTitleColor("#FFFFFFFF")
						                  .withMessage("确定要删除？")
						                  .withMessageColor("#FFFFFFFF")
						                  .withDialogColor("#23b9cb")
						                  .isCancelableOnTouchOutside(true)
						                  .withDuration(900)
						                  .withEffect(effect)
						                  .withButton1Text("确定")
						                  .withButton2Text("取消")
						                  .setButton1Click(new OnClickListener() {

											   @Override
						                       public void onClick(View v) {
											   // Closes the confirmation, then sends the delete
											   // request on a new thread.
											   dialogBuilder.dismiss();
										       new Thread(new Runnable() {
										        	@Override
										        	public void run() {
										        		vip.getId();
										        		 try{
															 org.json.JSONObject jsonObject=new org.json.JSONObject();
																jsonObject.put("flyang", "20150107");
																jsonObject.put("cthouseid", vip.getId());
																String response=HttpUtils.doPostBuy("delcityhousebyid", jsonObject, 0);
																org.json.JSONObject json=new org.json.JSONObject(response);
																if(json.has("syserror")){
																	final String syserror=json.getString("syserror");
																	runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			ShowDialog.showPromptDialog(StoreManagementActivity.this,"","",syserror);
																		}
																	});
																}else{
										        		         // result is parsed as an int, and 1 means success. A
										        		         // non-numeric value lands in the catch and shows the
										        		         // network toast.
										        		         int code=Integer.parseInt(json.getString("result"));
										        		         final String msg = json.getString("msg");	
										        		         if(code==1){
										        		        	 ((Activity)context).runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
																			// Removed by object rather than by position. Both
																			// counters drop by one so they stay in step with
																			// list.size() for onLoad.
																			list.remove(vip);
																			notifyDataSetChanged();
																			listSize = listSize - 1;
																			total = total - 1;
																			showRecord.setText("" + listSize);
																			totalRecord.setText("" + total);
																			// Closes the swiped-open row whose back view held
																			// the delete button.
																			mSwipeListView.closeOpenedItems();
																		}
																	});
										        		         }else{
										        		        	 ((Activity)context).runOnUiThread(new Runnable() {
																		@Override
																		public void run() {
																			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
																		}
																	});
										        		         }
																}
												        	 }catch(Exception e){
												        		 e.printStackTrace();
												        		 ((Activity)context).runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
																	}
																});
												        	 }
										        	  }
										         }).start();
										    }
										}).setButton2Click(new OnClickListener() {
											@Override
											public void onClick(View v) {
												dialogBuilder.dismiss();
												// Cancelling also closes the opened row.
												mSwipeListView.closeOpenedItems();
											}
										}).show();
						       }
						});
					return contentView;
				}
				
				/**
				 * Kept in the row view's tag so a recycled row skips findViewById.
				 */
				class ViewHolder{
					TextView name;
					TextView vtname;
					ImageButton banlenceBtn;
					ImageButton moneyBtn;
					FlipImageView mFlipImageView;
					Button btn_delete1;
					ImageButton lockedBtn;
				}
			}
			
			/**
			 * One instance is created for each clickable view. Each branch compares the clicked
			 * view's id, so only the matching branch runs.
			 */
			class MyClick implements OnClickListener{
				@Override
				public void onClick(View v) {
					if(v.getId() == backBtn.getId()){
						// Closing is handed to CacheActivity, then the slide-right animation is
						// applied.
						CacheActivity.finishActivity();
						overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}
					if(v.getId() == iv_first_guide.getId()){
						layout_guide.setVisibility(View.GONE);
						sp.edit().putBoolean("firstcomestore", false).commit();
					}
					if(v.getId() == addBtn.getId()){
						intent = new Intent();
						intent.setClass(StoreManagementActivity.this, EstablishedShopActivity.class);
						// enterTag 0 with id "0" opens the same screen as a row tap, for a new
						// store.
						intent.putExtra("enterTag", 0);
						intent.putExtra("cthouseid", "0");
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					if(v.getId() == clearBtn.getId()){
						searchTxt.setText("");
						// Only a search-mode list is reloaded. Clearing while already listing
						// everything just empties the box.
						if(date == 3){
							if (adapter != null) {
								adapter.clear();
							}
							page = 1;
							date = 1;
							new MyTask().execute();
						}
					}
					if(v.getId() == findBtn.getId()){
						// Clearing the adapter empties the shown list, which the next task copies
						// into list2, so page 1 starts from an empty accumulator.
						if (adapter != null) {
							adapter.clear();
						}
						page = 1;
						date = 3;
						new MyTask().execute();
					}
				}
			}

			

			/**
			 * Only updates the counters and the clear button. Typing does not search; the find
			 * button does.
			 */
			class MyWatcher implements TextWatcher{
				@Override
				public void afterTextChanged(Editable s) {
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {
					// Shows the counters from the last load before each edit.
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
				}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String str = s.toString();
					// The clear button is visible only while the box has text.
					if(str.length() > 0){
						clearBtn.setVisibility(View.VISIBLE);
					}else{
						clearBtn.setVisibility(View.GONE);
					}
				}
			}
			
			/**
			 * Detects scrolling to the end for paging, and allows pull-to-refresh only at the top.
			 * An optional second listener gets each onScroll call passed on.
			 */
			public class SwpipeListViewOnScrollListener implements OnScrollListener {

				private OnScrollListener mOnScrollListener;
				private SwipeRefreshLayout mSwipeView;

				public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
					mSwipeView = swipeView;
				}

				public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, OnScrollListener onScrollListener) {
					mSwipeView = swipeView;
					mOnScrollListener = onScrollListener;
				}

				/**                               
				 * 滚动到底部且停止时加载下一页                   
				 */
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Example: 20 rows plus the footer give totalItemCount 21. With
					// firstVisibleItem 12 and 9 items visible, lastVisibleItem is 21, so stopping
					// there loads the next page.
					if(totalItemCount == lastVisibleItem && scrollState == OnScrollListener.SCROLL_STATE_IDLE){
						if(!isLoading){ 
							// Set before onLoad so further idle events at the bottom don't start
							// another page. MyTask clears it again in onPostExecute.
							isLoading = true;
							footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
							onLoad();
						}
					}
				}


				/**                               
				 * 计算能否下拉刷新                     
				 */
				public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// getChildAt takes a child index, not an adapter position. It matches the
					// first row only when firstVisibleItem is 0, the only case that reads it.
					View firstView = absListView.getChildAt(firstVisibleItem);  
			        lastVisibleItem = firstVisibleItem + visibleItemCount;
			    	StoreManagementActivity.this.totalItemCount = totalItemCount;
					// Refresh is enabled only when the first row sits flush at the top, so a
					// downward drag elsewhere scrolls the list instead of refreshing.
					if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {  
			        	mSwipeView.setEnabled(true);  
			        } else {  
			        	mSwipeView.setEnabled(false);  
			        } 

					// Only onScroll is passed on to the second listener, not onScrollStateChanged.
					if (mOnScrollListener != null) {
						mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}

			}
			//去除listview中模拟多次加载，重复的数据问题
			private List<Guestvip> removeRepetition(List<Guestvip> list){
				// Keeps the first of each group of equal rows by adding them to a HashSet, and
				// keeps their order. Equality is Guestvip's equals and hashCode.
				List<Guestvip> newList = new ArrayList<Guestvip>();
			    HashSet<Guestvip> set = new HashSet<Guestvip>();
			    Iterator<Guestvip> ite = list.iterator();
			    while(ite.hasNext()){
			        Guestvip vip = ite.next();
			        if (set.add(vip)){
			            newList.add(vip);
			        }
			    }
			    // The input list is refilled and returned rather than a new one, so callers keep
			    // the same object.
			    list.clear();
			    list.addAll(newList);
			    return list;
			}
			
			//进度条
			public void showProgressBar(){
				// Posts to the main thread, so it may be called from worker threads. The dialog
				// field is set only when the post runs.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog = LoadingDialog.getLoadingDialog(StoreManagementActivity.this);
						dialog.show();
					}
				});
			}
			
		    /**
		     * Sets or clears FLAG_TRANSLUCENT_STATUS on the window. It is called only with true,
		     * from onCreate, on KitKat and newer.
		     */
		    @TargetApi(Build.VERSION_CODES.KITKAT)
			private void setTranslucentStatus(boolean on) {
		        Window win = getWindow();
		        WindowManager.LayoutParams winParams = win.getAttributes();
		        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		        if (on) {
		            winParams.flags |= bits;
		        } else {
		            winParams.flags &= ~bits;
		        }
		        win.setAttributes(winParams);
		    }
}
