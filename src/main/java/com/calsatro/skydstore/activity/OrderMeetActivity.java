/*
 * Shows a paged, searchable list of order meetings fetched from the server, and lets the user
 * change each meeting's state or delete it from swipeable rows. onCreate wires the views and
 * listeners, then starts MyTask. MyTask builds a listing URL from page and the mode flag date (1
 * for the plain list, 3 for search), parses the JSON rows into Guestvip items off the UI thread,
 * and hands the accumulated list to OrderMeetInfoAdapter. Scrolling to the bottom calls onLoad,
 * which fetches further pages until the list size reaches total. Row buttons send state changes on
 * plain threads and update the bound item, total and listSize in place.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * @ClassName: OrderMeetActivity 
 * @Description: 发布订货会列表的增删改查，并且上拉加载
 */ 
public class OrderMeetActivity extends FragmentActivity {
	
	/**
	 * Tag for the swipe-listener logs and for the adapter's failure logs.
	 */
	private static final String TAG = "info";
	
	/**
	 * Loading dialog created by showProgressBar on the UI thread; onPostExecute dismisses it and
	 * sets it back to null.
	 */
	private Dialog dialog;
	/**
	 * 进入登录界面前的引导界面
	 */
	private SharedPreferences sp;
	private LinearLayout layout_guide;
	private ImageView iv_first_guide;
	private AQuery aq;
	/**
	 * Shared by MyTask, which sets it to the last parsed row, and by the swipe listener, which
	 * sets it to the row under the finger.
	 */
	private Guestvip vip;
	/**
	 * id, name, vipno, phone and vtname are scratch fields that MyTask fills for each JSON row.
	 * accid, accname and epid are copied from MainActivity in onCreate. key is the signature
	 * string appended to every listing URL.
	 */
	private String id,name,accname,vipno,accid="1",epid,key;
	private String vtname,phone;
	/**
	 * Items loaded so far. Each non-null result replaces it, and onPreExecute copies it so the
	 * next page is appended to it.
	 */
	private List<Guestvip> list = new ArrayList<Guestvip>();
	private ImageButton backBtn,clearBtn,addBtn,findBtn,moneyBtn,banlenceBtn;
	private TextView showRecord,totalRecord,tv_title;
	private EditText searchTxt;
	private SwipeListView guestvipList;
	private OrderMeetInfoAdapter adapter;
	private View footer;
	/**
	 * total is the server's count from the latest response. listSize is the number of items held.
	 * page is the next page to request. date picks the URL form in doInBackground.
	 */
	private int total,listSize,page=1,date=1;// date:1默认进入，3搜索
	/**
	 * Set while a load is in flight, so that scrolling to the bottom does not start a second
	 * MyTask.
	 */
	private boolean isLoading;
	/**
	 * Written by MyScroll.onScroll and compared with lastVisibleItem in onScrollStateChanged.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	private LayoutInflater flater;
	private Dialog getPictureDiaLog;
	private IntentFilter filter;
	private Intent intent;
	 ArrayList<Guestvip> list2 = new ArrayList<Guestvip>();
	/**
	 * Order matters here: initView creates the views that setListener attaches to, and both run
	 * before MyTask, whose onPostExecute uses the footer and the count views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏Activity标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_meet);
		//把每次创建的Activity都加入到应用退出管理类中，便于一起管理
		MyApplication.listActivity.add(this);
		//控制软键盘的弹出
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		aq=new AQuery(this);
		// The account, enterprise id and name come from static fields on MainActivity. The
		// signature is computed once here and reused for every page request.
		accid=MainActivity.accid;
		accname=MainActivity.accname;
		epid=MainActivity.epid;
		key=SingatureUtil.getSingature(epid);
		// The contains check keeps the activity from being registered twice in CacheActivity.
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		initView();
		setListener();
		new MyTask().execute();
		sp = getSharedPreferences("GuideToast", Context.MODE_PRIVATE);
		 // The flag defaults to true when absent. It is written false right away, so the guide
		 // overlay shows only on the first creation of this screen.
		 Boolean ifFirstCome = sp.getBoolean("firstcome", true);
		 if(ifFirstCome){
			 layout_guide.setVisibility(View.VISIBLE);
			 iv_first_guide.setOnClickListener(new MyClick());
			 sp.edit().putBoolean("firstcome", false).commit();
		 }

	}
	
	
	/**
	 * Builds a toast from the custom my_toast layout, centered with a 10-pixel vertical offset and
	 * long duration.
	 */
	private void initToast() {
		
		Log.v("lk", "到了这一步");
		
		View toastRoot = LayoutInflater.from(this).inflate(R.layout.my_toast, null); 
		
		Toast toast = new Toast(getApplicationContext()); 
		toast.setView(toastRoot); 
		toast.setGravity(Gravity.CENTER, 0, 10); 
		toast.setDuration(Toast.LENGTH_LONG); 
		toast.show(); 
	
	}
	
	
	
	/**
	 * Listeners are attached here and not in initView: the scroll listener drives paging, the
	 * watcher keeps the counters and the clear button current, and the swipe listener picks the
	 * swipe offset and opens the edit screen.
	 */
	private void setListener(){
		guestvipList.setOnScrollListener(new MyScroll());
		searchTxt.addTextChangedListener(new MyWatcher());
		guestvipList.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
                Log.d(TAG, "onOpened:"+position+","+toRight);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
                Log.d(TAG, "onClosed:"+position+","+fromRight);
            }

            @Override
            public void onListChanged() {
            	Log.d(TAG, "onListChanged");
                // Closes any swiped-open row whenever the list data changes, so that no open row
                // is left over after its item has moved.
                guestvipList.closeOpenedItems();
            }

            @Override
            public void onMove(int position, float x) {            	
                Log.d(TAG, "onMove:"+position+","+x);
            }

            @Override
            public void onStartOpen(int position, final int action, boolean right) {
                Log.d(TAG, "onStartOpen:"+position+","+action+","+right+"值"+vip.getCarnumber());
                
                // Chooses the left swipe offset by the item's state: "0" and "2" use left_offset3,
                // "1" uses left_offset2. Any other value keeps the offset from the previous swipe.
                vip = (Guestvip) guestvipList.getItemAtPosition(position);
                if(vip.getCarnumber ().equals("0")){
                	guestvipList.setOffsetLeft(getResources().getDimension(R.dimen.left_offset3));
                }else if(vip.getCarnumber ().equals("1")){
                	guestvipList.setOffsetLeft(getResources().getDimension(R.dimen.left_offset2));
                }else if(vip.getCarnumber ().equals("2")){
                	guestvipList.setOffsetLeft(getResources().getDimension(R.dimen.left_offset3));
                }
               
            }

            @Override
            public void onStartClose(int position, boolean right) {
                Log.d(TAG, "onStartClose:"+position+","+right);
            }

            @Override
            public void onClickFrontView(int position) {
          	  
            	// getItemAtPosition can return null, for example for the footer row added in
            	// initView; such a tap is ignored.
            	vip = (Guestvip) guestvipList.getItemAtPosition(position);
            	if (vip == null) {
            		return;
            	}
            	String guestid = vip.getId();
            	intent = new Intent();
        		intent.setClass(OrderMeetActivity.this, OrderMeetModiActivity.class);
        		// The edit screen receives the row position, the state string as selid and the
        		// item id as guestid.
        		intent.putExtra("position", position);
        		intent.putExtra("selid", vip.getCarnumber());
            	Log.v("lk", guestid);
        		intent.putExtra("guestid", guestid);
        		startActivity(intent);
        		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        	
            }

            @Override
            public void onClickBackView(int position) {
                Log.d(TAG, "onClickBackView:"+position);              
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {          	
            	 Log.d(TAG, "onDismiss");
            }

			@Override
			public void onChoiceChanged(int position, boolean selected) {
				Log.d(TAG, "onChoiceChanged:"+position+", "+selected);
			}

			@Override
			public void onChoiceEnded() {
				Log.d(TAG, "onChoiceEnded");				
			}

			@Override
			public void onChoiceStarted() {
				Log.d(TAG, "onChoiceStarted");				
			}

			@Override
			public void onFirstListItem() {
				Log.d(TAG, "onFirstListItem");
			}

			@Override
			public void onLastListItem() {
				Log.d(TAG, "onLastListItem");
			}         
        });
    
	}
	
	/**
	 * The footer is added here, before onPostExecute sets the adapter, as older ListView versions
	 * require. Its load_layout starts hidden and is shown only while a page is loading.
	 */
	public void initView(){
		tv_title=(TextView) findViewById(R.id.tv_common_title);
		tv_title.setText("发布订货会");
		backBtn=(ImageButton) findViewById(R.id.img_common_back);
		addBtn=(ImageButton)findViewById(R.id.img_common_add);
		// AQuery hides the filter button, which this screen does not use.
		aq.id(R.id.img_common_filter).visibility(View.GONE);
		layout_guide = (LinearLayout) this.findViewById(R.id.layout_login_guide);
		iv_first_guide = (ImageView) this.findViewById(R.id.iv_first_guide);
		findBtn =(ImageButton)findViewById(R.id.img_common_find);
		clearBtn=(ImageButton)findViewById(R.id.img_common_delete);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		searchTxt=(EditText) findViewById(R.id.et_quick_search);
		guestvipList = (SwipeListView) findViewById(R.id.lv_guestvip);
		flater = LayoutInflater.from(getApplicationContext());
		footer = flater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		guestvipList.addFooterView(footer);
		// Every button gets its own MyClick instance, but all of them dispatch on the clicked
		// view's id.
		backBtn.setOnClickListener(new MyClick());
		clearBtn.setOnClickListener(new MyClick());
		addBtn.setOnClickListener(new MyClick());
		findBtn.setOnClickListener(new MyClick());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on resultCode, not requestCode. 5 replaces the item at the returned
		// position with the returned Guestvip, and 6 deletes the row at the returned position. A
		// missing position defaults to 0.
		switch (resultCode) {
			case 5:
				Guestvip guestvip = (Guestvip) data.getSerializableExtra("guestvip");
				int position = data.getIntExtra("position", 0);
				adapter.updateItem(position, guestvip);
				break;
			case 6:
				int deletePosition = data.getIntExtra("position", 0);
				// One row fewer is loaded and the server's total drops by one.
				adapter.deleItem(deletePosition);
				total--;
				listSize--;
				// page steps back by one but never below 1. For example, page 4 becomes 3, and
				// page 1 stays 1.
				if((page-1)==0){
					page=1;
				}else if((page-1)>0){
					page--;
				}
				// The counters are refreshed right after the row is removed.
				showRecord.setText(""+listSize);
				totalRecord.setText(""+total);
				break;
	
			default:
				break;
			}
		}
		
	
	
	/**
	 * The checks are separate ifs rather than else-ifs. Because each view id is distinct, at most
	 * one branch runs per click.
	 */
	class MyClick implements View.OnClickListener {
		public void onClick(View v) {
			// Finishing is handed to CacheActivity.finishActivity; the right-slide exit animation
			// is then applied.
			if (v.getId() == backBtn.getId()) {
				CacheActivity.finishActivity();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			// Hiding the guide also rewrites the flag, though onCreate has already set it to
			// false.
			if(v.getId()==iv_first_guide.getId()){
				layout_guide.setVisibility(View.GONE);
				sp.edit().putBoolean("firstcome", false).commit();
			}
			if(v.getId()==addBtn.getId()){
				intent = new Intent();
				intent.setClass(OrderMeetActivity.this, OrderMeetAddActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			// Clearing the text triggers MyWatcher, which hides the clear button. A reload happens
			// only when the list is in search mode: page resets to 1, the mode goes back to 1, and
			// the plain list is fetched again.
			if(v.getId()==clearBtn.getId()){
				searchTxt.setText("");
				if (date == 3) {
					if (adapter != null) {
						// Clearing the adapter also empties the activity's list, so the new first
						// page starts from an empty copy in onPreExecute.
						adapter.clear();
					}
					page = 1;
					date = 1;
					new MyTask().execute();
				}
			}
			// A search always restarts from page 1. The search term itself is read from searchTxt
			// inside doInBackground.
			if(v.getId()==findBtn.getId()){
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				date = 3;
				new MyTask().execute();
			}
		}
	}
	
	/*
	 * 上拉加载的回调
	 */
	private void onLoad() {		
		// All pages are loaded once the list holds as many items as the server reported. For
		// example, with total 25 and 25 items held, the footer is hidden and a toast is shown;
		// with 20 held, the next page is requested.
		if(list.size()==total){			
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}			
	}
	
	/*
	 * 去重
	 */
	private List<Guestvip> removeRepetition(List<Guestvip> list){
		// HashSet.add returns false for an element equal to one already added, so only the first
		// of each equal group is kept and the order is preserved. For example, [a, b, a] becomes
		// [a, b]. Equality comes from Guestvip's equals and hashCode.
		List<Guestvip> newList = new ArrayList<Guestvip>();
		
		HashSet<Guestvip> set = new HashSet<Guestvip>();
		
		Iterator<Guestvip> ite = list.iterator();
		while(ite.hasNext()){
			Guestvip vip = ite.next();
			if(set.add(vip)){
				newList.add(vip);
			}
		}
		list.clear();
		list.addAll(newList);
		return list;
	}
	
	/**
	 * Paging is triggered in two steps: onScroll records the positions, and onScrollStateChanged
	 * acts once scrolling stops.
	 */
	class MyScroll implements AbsListView.OnScrollListener{
	
		/**
		 * lastVisibleItem is one past the last visible index, and totalItemCount includes the
		 * footer. For example, first 10 and visible 6 give 16; with 16 items in total, the list is
		 * at its bottom.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			//firstVisibleItem：当前能看见的第一个列表项ID（从0开始）
			//visibleItemCount：当前能看见的列表项个数（小半个也算）
			//totalItemCount：列表项共数
			//判断滑到底部
			lastVisibleItem = firstVisibleItem+visibleItemCount;
			// The qualified name is needed because the parameter totalItemCount hides the field of
			// the same name.
			OrderMeetActivity.this.totalItemCount = totalItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load starts only when all three hold: the bottom is reached, the list is idle, and
			// no load is running. isLoading is set before onLoad so that a repeated idle event
			// cannot start a second task.
			if(totalItemCount == lastVisibleItem&&scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&&!isLoading){			
				isLoading = true;				
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
		
	}
	
	/**
	 * Typing does not start a search; searches run only from findBtn.
	 */
	class MyWatcher implements TextWatcher{

		public void afterTextChanged(Editable s) {
			
		}

		/**
		 * Refreshes the counters before each edit, so they show the current listSize and total.
		 */
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			showRecord.setText(""+listSize);
			totalRecord.setText(""+total);
		}

		/**
		 * The clear button is visible only while the search box holds at least one character.
		 */
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			if(str.length()>0){
				clearBtn.setVisibility(View.VISIBLE);
			}else{
				clearBtn.setVisibility(View.GONE);
			}
		}
		
	}
	
	
	/**
	 * Runs one page request. The result is the whole accumulated list, or null when nothing new
	 * was added.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Guestvip>> {
		
		private ArrayList<Guestvip> rows;

		/**
		 * onPreExecute runs on the UI thread before doInBackground, so the copy of list is taken
		 * before any background work starts. Setting isLoading here also covers loads started by
		 * the find and clear buttons.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Guestvip>(list);
		}
		
		/**
		 * Runs on the UI thread. It first dismisses the loading dialog, then either resets the
		 * loading state or installs the new list.
		 */
		@Override
		protected void onPostExecute(ArrayList<Guestvip> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result covers a failed request, a "syserror" response and an empty page. The
			// footer is hidden, and the counters drop to 0 only if nothing was loaded before.
			if(result==null){			
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					if (list.isEmpty()) {
						totalRecord.setText("0");
						showRecord.setText("0");
					}
			}else{
				// removeRepetition works in place, so result1 and list are one ArrayList, and
				// after the first load the adapter holds it too. adapter.clear() therefore also
				// empties the list that the next page's copy is made from.
				ArrayList<Guestvip> result1 = (ArrayList<Guestvip>) removeRepetition(result);
				list = result1;
				listSize = list.size();
				// The first non-null result creates the adapter; later results swap the list in
				// through onDateChanged.
				if(adapter==null){
					adapter = new OrderMeetInfoAdapter(OrderMeetActivity.this,result1,guestvipList);
					guestvipList.setAdapter(adapter);
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");				
					isLoading = false;				
				}else{
					adapter.onDateChanged(result1);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
				}
			}
		}
		
		/**
		 * Runs off the UI thread, so every UI action in it is posted with runOnUiThread.
		 */
		@Override
		protected ArrayList<Guestvip> doInBackground(String... params) {
			// Posts dialog creation to the UI thread. The dialog may therefore appear slightly
			// after the request has started.
			showProgressBar();
			String str=null;
			// The plain mode sends page, Constants.ROWS, accid and the signature. Search mode also
			// adds findbox with the search text.
			if (date == 1) {
				str = Constants.HOST+"action=listomsubject&page="+page+"&rows="+Constants.ROWS+"&accid="+accid+key;
			} else if (date == 3) {
				String param = searchTxt.getText().toString();
				try {
					// URLEncoder applies form encoding, so a space becomes '+'. For example, "a b"
					// is sent as "a+b".
					param = URLEncoder.encode(param, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				str = Constants.HOST+"action=listomsubject&page="+page+"&rows="+Constants.ROWS+"&findbox="+param+"&accid="+accid+key;
			}
			Log.v("lk", str);
			Log.v("llk", str);
			URI uri=URI.create(str);     
		    String result=HttpUtils.get(uri);        
		    try {   		    	
		    	
		    	// Network or parsing failures, a missing "total" key and a non-numeric total are
		    	// all caught below, and the task then returns null.
		    	JSONObject json=new JSONObject(result);
		    		// The check searches the whole response text for "syserror". When found, it
		    		// shows the prompt dialog and falls through to return null.
		    		if(json.toString().contains("syserror")){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(OrderMeetActivity.this, accid, accname, "您的账号在另一台设备登入！");
							}
						});
					}else{
				 	// This overwrites the total that onLoad compares against, even when the page
				 	// turns out to be empty.
				 	total=Integer.parseInt(json.getString("total"));
				    JSONArray array = json.getJSONArray("rows");
		    // Each row's OMID, OMNAME, BEGINDATE, ENDDATE and STATETAG values are passed to
		    // Guestvip in that order. The adapter reads the item back through getPhonenumber and
		    // getType as start and end date strings, and through getCarnumber as the state "0",
		    // "1" or "2".
		    if(total>=1){	    	
		           for(int i=0;i<array.length();i++){
		               JSONObject obj=array.getJSONObject(i);					             
		               	id=obj.getString("OMID");
		               	name=obj.getString("OMNAME");
		               	phone=obj.getString("BEGINDATE");
		               	vtname = obj.getString("ENDDATE");
		               	vipno=obj.getString("STATETAG");		      		             				            	 
		           		vip=new Guestvip(id, name, phone, vtname, vipno);		           							           							           	
		           		// rows is a copy of everything fetched so far, so the whole accumulated
		           		// list is returned, not just this page.
		           		rows.add(vip);	           		
		            }
		           // page advances only after a non-empty page, so a failed or empty load retries
		           // the same page next time.
		           page++;
		                return rows;
		         }else{
		        	 // When total is below 1, an empty-data toast is shown on the UI thread and
		        	 // null is returned.
		        	 runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							  Toast.makeText(getApplicationContext(),"无数据",Toast.LENGTH_SHORT).show();		
						}
					});
		        	 		        	 
					return null;
		         }
		            
}
		           
		    
		        
	} catch (Exception e) {
		e.printStackTrace();
		
	}return null;
	}
}
	
	
	/**
	 * Holds the list reference it is given; after the first load this is the activity's list, so
	 * in-place changes here show up in both. Row buttons change an item's state on the server and
	 * then update that item locally.
	 */
	public class OrderMeetInfoAdapter extends BaseAdapter{
		private SwipeListView mSwipeListView; 
		/**
		 * The defaults for accid and epname are overwritten in the constructor from MainActivity.
		 * key is recomputed inside each request thread.
		 */
		private String key,accid="1",epname="zheng",epid;
		
		private List<Guestvip> list;
		private Context context;
		private LayoutInflater inflater;
		
	    public OrderMeetInfoAdapter(Context context,List<Guestvip> list,SwipeListView mSwipeListView) {
		    this.list = list;
		    this.context=context;
		    this.mSwipeListView=mSwipeListView;
		    accid=MainActivity.accid;
		    epid = MainActivity.epid;
		    epname=MainActivity.epname;
		    inflater = LayoutInflater.from(context);
	    }
	
	/**
	 * Replaces the held reference rather than copying into it, then redraws.
	 */
	public void onDateChanged(List<Guestvip> list){
		this.list = list;
		notifyDataSetChanged();
	}
		
	/**
	 * Sets the state string on the item at position; position must be in 0..getCount()-1.
	 */
	public void updateSingleStatus(int position, String value) {
		Guestvip cs = list.get(position);
		cs.setCarnumber(""+value);
		list.set(position, cs);
		notifyDataSetChanged();
	}
	
	/**
	 * Inserts at the top, so every existing row shifts down by one. Returns the new count.
	 */
	public int addItem(Guestvip vip) {
		list.add(0, vip);
		notifyDataSetChanged();
		return getCount();
	}
	
	/**
	 * Removes by index and throws IndexOutOfBoundsException outside 0..getCount()-1. Returns the
	 * new count.
	 */
	public int deleItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}
	
	/**
	 * Replaces the item at position with a new object, so listeners on the old row keep the old
	 * object until the next redraw.
	 */
	public void updateItem(int position,Guestvip guestvip) {
		list.set(position, guestvip);
		notifyDataSetChanged();
	}
	
	/**
	 * Empties the held list in place, which also empties the activity's list.
	 */
	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so it changes whenever rows are inserted or removed.
		return position;
	}

	/**
	 * Because a fresh row is inflated each time, visibility changes such as showing btn_see or
	 * hiding btn_modi1 always start from the layout defaults and never carry over between items.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 每次都重新创建行视图，不复用
		if (true) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.activity_ordermeet_item, null);
			viewHolder.name = (TextView) view.findViewById(R.id.name_item);
			viewHolder.vtname = (TextView) view.findViewById(R.id.vtname_item);
			viewHolder.stattxt = (TextView) view.findViewById(R.id.vtname_item2);
			viewHolder.banlenceBtn = (ImageButton) view.findViewById(R.id.balenceBtn_item);
			viewHolder.moneyBtn = (ImageButton) view.findViewById(R.id.moneyBtn_item);
			viewHolder.btn_modi1=(Button) view.findViewById(R.id.btn_modi);//编辑
			viewHolder.btn_delete1=(Button) view.findViewById(R.id.btn_delete);//删除
			viewHolder.btn_see = (Button)view.findViewById(R.id.btn_see);
			// The name view is tagged with the row position.
			viewHolder.name.setTag(position);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Captured by every listener below; after a request returns, this item is updated or
		// removed, wherever it now is in list.
		final Guestvip vip = list.get(position);
		
		// State "0" shows start and delete actions with a custom button color. "1" shows the view
		// button, stop and end. "2" shows the view button, hides the second action and offers
		// return. Any other value leaves the layout defaults.
		if(vip.getCarnumber().equals("0")) {
			viewHolder.stattxt.setText("准备中");
			viewHolder.btn_modi1.setText("开始");
			viewHolder.btn_modi1.setBackground(getResources().getDrawable(R.color.btn_ordermeet));
			viewHolder.btn_delete1.setText("删除");
		}else if(vip.getCarnumber().equals("1")){
			viewHolder.btn_see.setVisibility(View.VISIBLE);
			viewHolder.btn_see.setText("查看");
			viewHolder.stattxt.setText("开始中");
			viewHolder.btn_modi1.setText("终止");
			viewHolder.btn_delete1.setText("结束");
		}else if(vip.getCarnumber().equals("2")){
			viewHolder.btn_see.setVisibility(View.VISIBLE);
			viewHolder.btn_see.setText("查看");
			viewHolder.stattxt.setText("已结束");
			viewHolder.btn_modi1.setVisibility(View.GONE);
			viewHolder.btn_delete1.setText("返回");
		}
		
		viewHolder.name.setText(vip.getName());
		
		// The date strings must be at least 10 characters, with the year at 0-4, the month at 5-7
		// and the day at 8-10. Shorter strings throw StringIndexOutOfBoundsException.
		String startTime = vip.getPhonenumber();
		String endTime = vip.getType();
	
		String startTimeOfYear = startTime.substring(0,4);
		String startTimeOfMonth = startTime.substring(5, 7);
		String startTimeOfDay = startTime.substring(8, 10);
		
		String endTimeOfYear = endTime.substring(0,4);
		String endTimeOfMonth=endTime.substring(5, 7);
		String endTimeOfDay=endTime.substring(8, 10);
		
		// One leading zero is dropped from the month and the day: "03" becomes "3", while "12"
		// stays "12".
		if(startTimeOfMonth.subSequence(0, 1).equals("0")){
			startTimeOfMonth = (String) startTimeOfMonth.subSequence(1, 2);
		}
		if(startTimeOfDay.subSequence(0, 1).equals("0")){
			startTimeOfDay =  (String) startTimeOfDay.subSequence(1, 2);
		}
		if(endTimeOfMonth.subSequence(0, 1).equals("0")){
			endTimeOfMonth = (String) endTimeOfMonth.subSequence(1, 2);
		}
		if(endTimeOfDay.subSequence(0, 1).equals("0")){
			endTimeOfDay = (String) endTimeOfDay.subSequence(1, 2);
		}
		
		// When both dates fall in the same year, the year is printed once; otherwise each side
		// carries its own year.
		if(startTimeOfYear.equals(endTimeOfYear)){
			
			viewHolder.vtname.setText(startTimeOfYear+"年"+startTimeOfMonth+"月"+startTimeOfDay+"日"+"-"+endTimeOfMonth+"月"+endTimeOfDay+"日");
		} else if(!startTimeOfYear.equals(endTimeOfYear)){
			viewHolder.vtname.setText(startTimeOfYear+"年"+startTimeOfMonth+"月"+startTimeOfDay+"日"+"-"+endTimeOfYear+"年"+endTimeOfMonth+"月"+endTimeOfDay+"日");
		}
		
		// The first button opens OrderMeetSalarsActivity, passing the item's state and id. context
		// is the hosting activity, so no new-task flag is needed.
		viewHolder.banlenceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderMeetSalarsActivity.class);
				intent.putExtra("selid", vip.getCarnumber());
				intent.putExtra("guestid", vip.getId());
				context.startActivity(intent);
			}
		});
		
		// Opens OrderMeetShanjiaActivity, passing the same state and id extras.
		viewHolder.moneyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderMeetShanjiaActivity.class);
				intent.putExtra("selid", vip.getCarnumber());
				intent.putExtra("guestid", vip.getId());
				context.startActivity(intent);
			}
		});
		
		// Opens OrderMeetBuyTotalActivity, passing only the item id.
		viewHolder.btn_see.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OrderMeetBuyTotalActivity.class);
				intent.putExtra("guestid", vip.getId());
				context.startActivity(intent);
			}
		});
		
		// For state "0", a confirmed tap sends zt=1 and moves the item to "1". For state "1", it
		// sends zt=0 and moves the item back to "0". For other states it does nothing.
		viewHolder.btn_modi1.setOnClickListener(new View.OnClickListener() {
			
			private void startItem() {}

			@Override
			public void onClick(View v) {
				if(vip.getCarnumber().equals("0")){
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setMessage("确定要开始?").setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The request runs on a plain thread, since Android forbids
									// network access on the main thread. Results are posted back
									// through context cast to Activity, so context must be an
									// Activity.
									new Thread(new Runnable() {
										@Override
										public void run() {
										    // The signature is recomputed from MainActivity.epid
										    // for each request and stored in the adapter's key
										    // field.
										    key=SingatureUtil.getSingature(MainActivity.epid);
											String omid = vip.getId();
											// lastop carries the operator name, escaped with
											// Uri.encode; omid is the item id.
											final String str = Constants.HOST + "action=changeomsubject&zt=1&lastop="+Uri.encode(epname)+"&omid="
													+ omid+key;
											Log.v("lk", str);
											Log.v("lk", str);
											URI uri = URI.create(str);
											try {
												String result = HttpUtils.get(uri);
												JSONObject json = new JSONObject(
												result);
										json.toString();
												// The server's "result" string must parse to an int;
												// 1 means success. Any other value shows the
												// server's "msg". Any exception, including a missing
												// key, shows the connection toast instead.
												final int t = Integer.parseInt(json
														.getString("result"));
												final String msg = json
														.getString("msg");
												if (t == 1) {
													((Activity) context)
													.runOnUiThread(new Runnable() { //runOnUiThread,其一般是子线程中运行，来完成一些UI方面的操作
														@Override
														public void run() {
												Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
												// Runs on the UI thread; updates the item bound to
												// the row, wherever it now is in the list.
												vip.setCarnumber("1");
												notifyDataSetChanged();
														}});
												}else {
													((Activity) context)
													.runOnUiThread(new Runnable() {
											

														@Override
														public void run() {
													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
														}
													});
												}
											} catch (Exception e) {
												e.printStackTrace();
												((Activity) context)
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Toast.makeText(context, "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
													}
												});
											}
										}
									}).start();
								}
							});
					builder.create().show();
				} else if(vip.getCarnumber().equals("1")){
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setMessage("确定要终止?").setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {
										@Override
										public void run() {
										    key=SingatureUtil.getSingature(MainActivity.epid);
											String omid = vip.getId();
											final String str = Constants.HOST + "action=changeomsubject&zt=0&lastop="+Uri.encode(epname)+"&omid="
													+ omid+key;
											Log.v("lk", str);
											Log.v("lk", str);
											URI uri = URI.create(str);
											try {
												String result = HttpUtils.get(uri);
												JSONObject json = new JSONObject(
												result);
										json.toString();
												final int t = Integer.parseInt(json
														.getString("result"));
												final String msg = json
														.getString("msg");
												if (t == 1) {
													((Activity) context)
													.runOnUiThread(new Runnable() { //runOnUiThread,其一般是子线程中运行，来完成一些UI方面的操作
														@Override
														public void run() {
												Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
												// Stopping returns the item to state "0", so the row
												// again offers start and delete.
												vip.setCarnumber("0");
												notifyDataSetChanged();
														}});
												}else {
													((Activity) context)
													.runOnUiThread(new Runnable() {
											

														@Override
														public void run() {
													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
														}
													});
												}
											} catch (Exception e) {
												e.printStackTrace();
												((Activity) context)
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Toast.makeText(context, "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
													}
												});
											}
										}
									}).start();
								}
							});
					builder.create().show();
				} 
			}
		});
		
		// The second button depends on state. "0" deletes the item through delomsubject. "1" sends
		// zt=2 and moves it to "2". "2" calls returnItem.
		viewHolder.btn_delete1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(vip.getCarnumber().equals("0")){
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setMessage("确定要删除?").setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {
										@Override
										public void run() {
										    key=SingatureUtil.getSingature(MainActivity.epid);
											String omid = vip.getId();
											final String str = Constants.HOST + "action=delomsubject&omid="
													+ omid+key;
											Log.v("lk", str);
											URI uri = URI.create(str);
											try {
												String result = HttpUtils.get(uri);
												JSONObject json = new JSONObject(
												result);
										json.toString();
												final int t = Integer.parseInt(json
														.getString("result"));
												final String msg = json
														.getString("msg");
												if (t == 1) {
													((Activity) context)
													.runOnUiThread(new Runnable() { //runOnUiThread,其一般是子线程中运行，来完成一些UI方面的操作
														@Override
														public void run() {
												Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
												// The item is removed by object rather than by
												// index, so this works even if rows have shifted
												// since the dialog opened. The activity's counters
												// drop by one, and any open swipe is closed because
												// the row is gone.
												list.remove(vip);
												notifyDataSetChanged();
												listSize = listSize - 1;
												total = total - 1;
												showRecord.setText(listSize+"");
												totalRecord.setText(total+"");								
												mSwipeListView.closeOpenedItems();
														}});
												}else {
													((Activity) context)
													.runOnUiThread(new Runnable() {
											

														@Override
														public void run() {
													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
													Log.v(TAG, "删除失败。。。。。");
														}
													});
												}
											} catch (Exception e) {
												e.printStackTrace();
												((Activity) context)
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Toast.makeText(context, "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
													}
												});
											}
										}
									}).start();
								}
							});
					builder.create().show();
				} else if(vip.getCarnumber().equals("1")){
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setMessage("确定要结束?").setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {
										@Override
										public void run() {
										    key=SingatureUtil.getSingature(MainActivity.epid);
											String omid = vip.getId();
											final String str = Constants.HOST + "action=changeomsubject&zt=2&lastop="+Uri.encode(epname)+"&omid="
													+ omid+key;
											Log.v("lk", str);
											URI uri = URI.create(str);
											try {
												String result = HttpUtils.get(uri);
												JSONObject json = new JSONObject(
												result);
										json.toString();
												final int t = Integer.parseInt(json
														.getString("result"));
												final String msg = json
														.getString("msg");
												if (t == 1) {
													((Activity) context)
													.runOnUiThread(new Runnable() { //runOnUiThread,其一般是子线程中运行，来完成一些UI方面的操作
														@Override
														public void run() {
												Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
												// Ending moves the item to "2", so the next redraw
												// hides the second action and the delete button
												// offers return.
												vip.setCarnumber("2");
												notifyDataSetChanged();
														}});
												}else {
													((Activity) context)
													.runOnUiThread(new Runnable() {
											

														@Override
														public void run() {
													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
													Log.v(TAG, "删除失败。。。。。");
														}
													});
												}
											} catch (Exception e) {
												e.printStackTrace();
												((Activity) context)
												.runOnUiThread(new Runnable() {

													@Override
													public void run() {
														Toast.makeText(context, "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
													}
												});
											}
										}
									}).start();
								}
							});
					builder.create().show();
				}
					else if(vip.getCarnumber().equals("2")){
					returnItem();
				}
					
			}

			// Sends zt=3 after confirmation; on success, the item goes back from state "2" to "1".
			private void returnItem() {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setCancelable(false);
				builder.setMessage("确定要返回?").setNegativeButton("取消", null);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								new Thread(new Runnable() {
									@Override
									public void run() {
									    key=SingatureUtil.getSingature(MainActivity.epid);
										String omid = vip.getId();
										final String str = Constants.HOST + "action=changeomsubject&zt=3&lastop="+Uri.encode(epname)+"&omid="
												+ omid+key;
										Log.v("lk", str);
										Log.v("lk", str);
										URI uri = URI.create(str);
										try {
											String result = HttpUtils.get(uri);
											JSONObject json = new JSONObject(
											result);
									json.toString();
											final int t = Integer.parseInt(json
													.getString("result"));
											final String msg = json
													.getString("msg");
											if (t == 1) {
												((Activity) context)
												.runOnUiThread(new Runnable() { //runOnUiThread,其一般是子线程中运行，来完成一些UI方面的操作
													@Override
													public void run() {
											Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
											vip.setCarnumber("1");
											notifyDataSetChanged();
													}});
											}else {
												((Activity) context)
												.runOnUiThread(new Runnable() {
										

													@Override
													public void run() {
												Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
												Log.v(TAG, "删除失败。。。。。");
													}
												});
											}
										} catch (Exception e) {
											e.printStackTrace();
											((Activity) context)
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(context, "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
												}
											});
										}
									}
								}).start();
							}
						});
				builder.create().show();
			}
		});
		return view;
	}
	/**
	 * Holds the row's views, created fresh for each row by getView.
	 */
	class ViewHolder {
		TextView stattxt,name,vtname;//stattxt:是否提交状态
		ImageButton banlenceBtn,moneyBtn;
		Button btn_modi1,btn_delete1;
		Button btn_see;
	}
	}
	
	//显示程序加载框
			public void showProgressBar() {
				// Safe to call from any thread, because the work is posted to the UI thread. Each
				// call creates a new dialog and overwrites the dialog field.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog = LoadingDialog.getLoadingDialog(OrderMeetActivity.this);
						dialog.show();
					}
				});
			}
	
	
}
