/*
 * Shows a paged list of records for one house id, with pull-to-refresh, loading more when scrolled
 * to the bottom, tap-to-edit and swipe-to-delete. MyTask builds a signed request for one page and
 * appends that page to a copy of listImages. It returns everything loaded so far, and
 * onPostExecute removes duplicate ids and hands the list to BusinessReceiveAdapter. The scroll
 * listener, the refresh listener and the RxBus events all start MyTask. They share page, total,
 * listImages and isDoneLoading. After the first load, the adapter and listImages hold the same
 * list object, so clearing the adapter also empties the list that the next task copies.
 */
package com.calsatro.skydstore.bill.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.activity.BookAddKeepingActivity;
import com.calsatro.skydstore.bill.rxbus.OptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

//业务收支
public class BusinessPayMentFragment extends Fragment {

	/**
	 * Root view inflated in onCreateView; initView finds every child view through it, so it must
	 * be set before initView runs.
	 */
	private View view;
	private BusinessReceiveAdapter allAdapter;
	/**
	 * Record count from the last successful response's "total"; onLoad compares it with
	 * listImages.size() to stop paging, and a successful delete lowers it by one.
	 */
	private int total; 
	/**
	 * Number of rows currently held, shown in showRecord next to total in totalRecord.
	 */
	private int listSize;
	private SwipeListView ImageItemList;
	/**
	 * Set by onScroll as first visible index plus visible count; onScrollStateChanged compares it
	 * with totalDoneItemCount to detect that the last row is visible.
	 */
	private int lastVisibleDoneItem; 
	private int totalDoneItemCount; 
	/**
	 * Set true only by the scroll listener just before onLoad, and set false on every path of
	 * onPostExecute and when onLoad finds everything loaded.
	 */
	private boolean isDoneLoading; //是否正在加载
	/**
	 * Loading dialog created on the UI thread by showProgressBar; closed in onPostExecute or,
	 * after a delete request, through LoadingDialog.setLoadingDialogDismiss.
	 */
	private Dialog dialog;
	private ImageView showImage;
	private TextView showRecord;
	private TextView totalRecord;
	/**
	 * Read from the hosting activity's intent, sent with each list request and passed on to the
	 * edit screen.
	 */
	private String houseid;
	
	
	private SwipeRefreshLayout refreshLayout;//下拉刷新
	/**
	 * Items loaded so far across all pages; each non-null task result replaces it.
	 */
	private List<ImageItem> listImages = new ArrayList<ImageItem>();
	
	/**
	 * Next page to request; reset to 1 on view creation, pull-to-refresh and bus tag 111, and
	 * advanced in doInBackground only when the server reports at least one record.
	 */
	private int page = 1;
	/**
	 * Jump-to-top button, shown only while the first visible row index is 5 or more.
	 */
	private ImageView topImg;
	
	private RelativeLayout textViewfy02;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.activity_book_receivablefragment, container, false);
		// Resets paging so that a view recreated on the same fragment instance starts again from
		// the first page.
		page = 1;
		
		// initView must run first, because RxBusObservers callbacks, setLisner and the task all
		// use the views it looks up; the task then loads page 1.
		initView();
		RxBusObservers();
		setLisner();
		MyTask mt01 = new MyTask();
		mt01.execute();
		return view;
	}
	
	
	
	private void initView() {
		houseid = getActivity().getIntent().getStringExtra("houseid");
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		textViewfy02 = (RelativeLayout) view.findViewById(R.id.textViewfy03);
		showImage = (ImageView) view.findViewById(R.id.listitem_image2);
		topImg = (ImageView) view.findViewById(R.id.ib_view);
		ImageItemList = (SwipeListView) view.findViewById(R.id.infoList);
		//监听滚动事件
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		// Built without a wrapped listener, so mOnScrollListener stays null and nothing extra
		// receives scroll callbacks.
		ImageItemList.setOnScrollListener(new SwpipeListViewOnScrollListener(refreshLayout));
		//设置刷新小圆圈的颜色（是颜色，不是图片）
		refreshLayout.setColorSchemeColors(getResources().getColor(R.color.common_title));
		//下拉动画触发距离
		refreshLayout.setDistanceToTriggerSync(300);
		//设置小圆圈背景颜色
	    refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
	    //设置小圆圈的大小
	    refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		
	}
	
	/**
	 * 监听
	 */
	public void setLisner(){
		
		ImageItemList.setSwipeListViewListener(new BaseSwipeListViewListener(){
			@Override
			public void onClickFrontView(int position) {
				super.onClickFrontView(position);
				// Closes any row left swiped open before acting on the tap.
				ImageItemList.closeOpenedItems();
				// Only users whose MainActivity.gLevelid is "0", "3" or "5" may open the editor;
				// everyone else gets a toast.
				if(MainActivity.gLevelid.equals("0")||MainActivity.gLevelid.equals("3")||MainActivity.gLevelid.equals("5")){
					Intent intent = new Intent(getActivity(),  BookAddKeepingActivity.class);
					ImageItem imageItem = (ImageItem) ImageItemList.getItemAtPosition(position);
					// Extras map the row's fields as parsed in doInBackground: rowId holds BOOKID,
					// wareno BOOKNAME, imageName PAYID, tag PAYNAME, warename SUBID and colortag
					// SUBNAME.
					intent.putExtra("bookid", imageItem.getRowId());
					intent.putExtra("bookname", imageItem.getWareno());
					intent.putExtra("payid", imageItem.getImageName());
					intent.putExtra("payname", imageItem.getTag());
					intent.putExtra("subid", imageItem.getWarename());
					intent.putExtra("subname", imageItem.getColortag());
					intent.putExtra("houseid", houseid);
					intent.putExtra("lbid", 0);//选项卡的id
					intent.putExtra("position", position);//listview索引
					intent.putExtra("fromTag", 1);//编辑标志
					intent.putExtra("index", 0);//选项卡的id
					startActivity(intent);
				}else{
					Toast.makeText(getActivity(), "没有操作权限!", Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onStartOpen(int position, int action, boolean right) {
				super.onStartOpen(position, action, right);
			}
		});
		
		topImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter is null until the first load succeeds, so the button does nothing
				// before then.
				if (allAdapter != null) {
					// Jumps so that index 0 is the first visible row.
					ImageItemList.setSelection(0);  
					allAdapter.notifyDataSetInvalidated();
				}
			}
		});
		
		//下拉刷新
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Paging restarts before the reload; if no adapter exists yet there is nothing to
				// clear, so only the spinner is stopped.
				page = 1;
				if(allAdapter == null){
					refreshLayout.setRefreshing(false);
					return;
				}
				// Because the adapter's list is the same object as listImages, this also empties
				// listImages, and the new task's copy starts empty and rebuilds from page 1.
				allAdapter.clear();
				new MyTask().execute();
				
				// The spinner is hidden after a fixed 1100 ms whether or not the reload has
				// finished; the task's own dialog covers the wait.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				}, 1100);
			}
		});
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}

	

	/** 
	 * 加载更多 
	 */  
	private void onLoad() {
		// Stops once every record is loaded. For example, with total 23 and 10 rows per page, the
		// count goes 10, 20, 23, and at 23 the toast is shown instead of a request.
		if(listImages.size() == total){
			// Cleared here because no task runs on this path to clear it.
			isDoneLoading = false;
			BookUtility.showVipDoneToast("已加载完全部数据");
			return ;
		}else{
			new MyTask().execute();
		}
	}

	
	/**
	 * 显示图片
	 */
	public void showImage() {
		showImage.setVisibility(View.VISIBLE);
	}
	
	
	public void showProgressBar(){
		// Posted to the UI thread because doInBackground calls this from a worker thread; each
		// call creates a new dialog and overwrites the field.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}

	private CompositeSubscription _subscription;
	
	/**
	 * Listens on the RxBus for OptionsEvent: tag 111 reloads from page 1, and tag 201 updates one
	 * row in place using info, info2 and info3 at position info4.
	 */
	private void RxBusObservers() {
		Subscription subscription = RxBus.newInstance().toObservable().subscribe(new Action1<Object>() {
			@Override
			public void call(Object e) {
				if (e instanceof OptionsEvent) {
					OptionsEvent et = (OptionsEvent) e;
					if (et.getTag() == 111) {
						page = 1;
						// Cleared before the task starts so that the copy taken in onPreExecute is
						// empty, as on pull-to-refresh.
						if(allAdapter != null){allAdapter.clear();}
						new MyTask().execute();
					}else if(et.getTag() == 201){
						//局部刷新
						int position = et.getInfo4();
						// Arguments map in order to the row's wareno, tag and colortag, the three
						// fields shown by getView.
						allAdapter.updateNumberStatus(position,et.getInfo(),et.getInfo2(),et.getInfo3());
					}
				}
			}
		});
		// Kept in the composite so that onDestroy can end it and events stop reaching a destroyed
		// fragment.
		addSubscription(subscription);
	}

	private void addSubscription(Subscription subscription) {
		// Created lazily on the first subscription.
		if (_subscription == null) {
			_subscription = new CompositeSubscription();
		}
		_subscription.add(subscription);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_subscription != null) {
			_subscription.unsubscribe();
		}
	}
	/**
	 * 自定义滚动监听器
	 */
	public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

        /**
         * mSwipeView is enabled only while the list is scrolled to the very top;
         * mOnScrollListener, when given, receives every onScroll call.
         */
        private SwipeRefreshLayout mSwipeView;
        private AbsListView.OnScrollListener mOnScrollListener;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            this.mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
            this.mSwipeView = swipeView;
            this.mOnScrollListener = onScrollListener;
        }

		@Override
		public void onScrollStateChanged(AbsListView listView, int scrollState) {
        	
        	// Loads more once scrolling stops with the last row on screen. For example, 10 rows
        	// with first index 6 and 4 visible gives 6 + 4 = 10, which equals the total. The
        	// isDoneLoading flag keeps repeated idle events from starting a second task.
        	if (totalDoneItemCount == lastVisibleDoneItem && scrollState == SCROLL_STATE_IDLE) {  
                if(!isDoneLoading) { 
                    isDoneLoading = true;
                    onLoad(); 
                }  
            }  

		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem 
				,int visibleItemCount, int totalItemCount) {
			View firstView = absListView.getChildAt(firstVisibleItem);
			
			// Stored for onScrollStateChanged, which receives no positions of its own.
			lastVisibleDoneItem = firstVisibleItem + visibleItemCount;
			totalDoneItemCount = totalItemCount;
			
			// Pull-to-refresh is enabled only when the first row is at the top of the list, so a
			// downward swipe elsewhere scrolls the list instead of refreshing.
			if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }
			
			if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(absListView, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
			//控制置顶按钮是否显示
			if (firstVisibleItem >= 5) {
				topImg.setVisibility(View.VISIBLE);
				textViewfy02.setVisibility(View.VISIBLE);
			} else {
				topImg.setVisibility(View.GONE);
				textViewfy02.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * Loads one page in the background and returns every item loaded so far, or null on error, on
	 * a server-reported error, or when the total is below 1.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<ImageItem> >{

		/**
		 * Working copy of listImages, filled in the background and returned as the task's result.
		 */
		private List<ImageItem> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread right before doInBackground, so the copy reflects
			// any clear done just before execute.
			rows = new ArrayList<ImageItem>(listImages);
		}

		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			// Skips every view update if the fragment has been detached while the request ran.
			if (getActivity() == null) return;
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			// A null result keeps the rows already shown; the empty-state image and zero count
			// appear only when nothing has been loaded.
			if(result == null){
				isDoneLoading = false;
				if(listImages.isEmpty()){
					showImage.setVisibility(View.VISIBLE);
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			}else{
				//过滤重复数据
				for(int i=0; i<result.size(); i++){  
		            for(int j=result.size()-1; j>i; j--){  
		                if(result.get(i).getId().equals(result.get(j).getId())){  
		                	result.remove(j);  
		                }  
		            }  
		        }  
				// From here listImages and the adapter's list are the same object, which clear and
				// the delete callback rely on.
				listImages = result;
				listSize = listImages.size();
				
				if(result.size() > 0){
					showImage.setVisibility(View.GONE);
				}
				
				if( allAdapter== null){//allAdapter == null标志着第一次进入
					allAdapter = new BusinessReceiveAdapter(getActivity(), result, ImageItemList);
					ImageItemList.setAdapter(allAdapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isDoneLoading = false;
				}else{
					// Swaps in the new list reference; nothing is copied.
					allAdapter.onDateChanged(result);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isDoneLoading = false;
				}
			}
		}
		
		@Override
		protected  List<ImageItem>  doInBackground(String... params) {
			
			// Opens the loading dialog through the UI thread before the network call.
			showProgressBar();
			String url = ""
					+Constants.HOST_NEW_JAVA_MALL+"action=listbookhousepay";
			try {
				JSONObject obj = new JSONObject();
				obj.put("flyang", "20150107");
				obj.put("page", page);
				// Asks for pages of 10 rows with lbid 1 for the current house.
				obj.put("rows", 10);
				obj.put("lbid", 1);
				obj.put("houseid", houseid);
				// Returns the request body and its signature as datas[0] and datas[1]; a null
				// return is turned into an exception so the catch below returns null.
				String[] datas = BookSingatureUtil.getData(obj.toString());
				if (datas == null) {
					throw new NullPointerException("The data is empty!!");
				}
				URI uri = URI.create(url);
				
				List<NameValuePair> params1 = new ArrayList<NameValuePair>();
				params1.add(new BasicNameValuePair("data", datas[0]));
				params1.add(new BasicNameValuePair("sign", datas[1]));
				String data = HttpUtils.post(uri,params1);
				JSONObject json = new JSONObject(data);
				Log.v("info", json.toString()+"解析的数据");
				// Any response whose text contains "syserror" is treated as an error and shown in
				// a prompt dialog with the account id and name; the method then returns null.
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(getActivity(),MainActivity.accid,MainActivity.accname,syserror);
						}
					});
				}else{
						// A missing or non-numeric "total" throws, is caught below, and yields
						// null.
						total = Integer.parseInt(json.getString("total"));
						JSONArray array = json.getJSONArray("rows");
						// The page number advances only when records exist, so the next load asks
						// for the following page.
						if(total >= 1){
							page = page + 1;
							for(int i = 0; i < array.length(); i++){
								JSONObject obj1 = array.getJSONObject(i);
								String rowid = obj1.getString("BOOKID");
								String wareid = obj1.getString("ID");
								String imagename0 = obj1.getString("PAYID");
								String warename = obj1.getString("SUBID");
								String wareno = obj1.getString("BOOKNAME");
								String statetag = obj1.getString("PAYNAME");
								String colortag = obj1.getString("SUBNAME");
								
								ImageItem mImageItem = new ImageItem(wareid, imagename0);
								mImageItem.setWareno(wareno);
								mImageItem.setWarename(warename);
								mImageItem.setRowId(rowid);
								mImageItem.setTag(statetag);
								mImageItem.setColortag(colortag);
								// Appends to a copy of listImages made in onPreExecute, so the
								// returned result holds every page so far, not just this one.
								rows.add(mImageItem);
							}
							return rows;
						}else{
							// With a total below 1 the empty-state image is shown and the method
							// falls through to return null.
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showImage.setVisibility(View.VISIBLE);
								}
							});
						}
			
						
				}
			} catch (Exception e) {
				// Every failure, including network and JSON errors, is logged and ends in a null
				// result.
				e.printStackTrace();
			}
			return null;
			
		}
		
		
	}
	/**
	 * 适配器 
	 */
	public class BusinessReceiveAdapter extends BaseAdapter{
		
		/**
		 * After onDateChanged this is the fragment's listImages object, so changes made here also
		 * change that list.
		 */
		private List<ImageItem> list;
		private LayoutInflater inflater;
		private Context context;
		private SwipeListView mSwipeListView;
		public BusinessReceiveAdapter(Context cont,List<ImageItem> list, SwipeListView swipeListView) {
			this.list = list;
			this.context = cont;
			this.mSwipeListView = swipeListView;
			inflater = LayoutInflater.from(cont);
		}
		public void onDateChanged( List<ImageItem> list ){
			this.list = list;
			this.notifyDataSetChanged();
		}
		
		/**
		 * Inserts at the top and returns the new row count.
		 */
		public int addItem(ImageItem vip){
			list.add(0,vip);
			notifyDataSetChanged();
			return getCount();
		}
		
		/**
		 * Removes one row and returns the new row count.
		 */
		public int deleItem(int position){
			list.remove(position);
			notifyDataSetChanged();
			return getCount();
		}
		
		/**
		 * Changes the three displayed fields on the existing item; set writes back the same object
		 * before redrawing.
		 */
		public void updateNumberStatus(int position,String billname,String payname,String subname){
			ImageItem item = list.get(position);
			item.setWareno(billname);
			item.setTag(payname);
			item.setColortag(subname);
			list.set(position, item);
			notifyDataSetChanged();
		}
		
		public void updateItem(int position,ImageItem ImageItem){
			list.set(position,ImageItem);
			notifyDataSetChanged();
		}
		
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}
	
		@Override
		public int getCount() {
			// Guards against a null list so the list view shows no rows rather than failing.
			return list == null ? 0 : list.size();
		}
		
		@Override
		public Object getItem(int postition) {
			return list.get(postition);
		}
		
		@Override
		public long getItemId(int postition) {
			// The position doubles as the row id.
			return postition;
		}
		
		@Override
		public View getView(int postition ,View convertView,ViewGroup parent){
			ViewHolder viewHolder = null;
			//每次都重新创建条目视图，不复用
			if(viewHolder == null){
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_loginbook_recorditem, null);
				viewHolder.jiesuanName = (TextView) convertView.findViewById(R.id.sortNum);
				viewHolder.houseName =  (TextView) convertView.findViewById(R.id.textView7);
				viewHolder.jizhangName = (TextView) convertView.findViewById(R.id.textView8);
				viewHolder.btn_delete = (TextView)convertView.findViewById(R.id.btn_delete);
				viewHolder.houseName.setTag(Integer.valueOf(postition));
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			} 
			
			// Final so that the delete click handler below can read this row's id.
			final ImageItem vip = list.get(postition);
			
			viewHolder.houseName.setText(vip.getWareno());
			viewHolder.jiesuanName.setText(vip.getTag());
			viewHolder.jizhangName.setText(vip.getColortag());
			// Rebound on every getView call, so the handler always carries this row's item and
			// position.
			viewHolder.btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MainActivity.gLevelid.equals("0")||MainActivity.gLevelid.equals("3")||MainActivity.gLevelid.equals("5")){
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						// The dialog cannot be dismissed by tapping outside; the user must pick a
						// button.
						builder.setCancelable(false);
						builder.setMessage("确定要删除?") 
						       //取消
						       .setNegativeButton("取消", new DialogInterface.OnClickListener() { 
						           public void onClick(DialogInterface dialog, int id) { 
						                // Cancel just closes the swiped-open row.
						                mSwipeListView.closeOpenedItems(); 
						            } 
						}); 
						//确定
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() { 
							
							 public void onClick(DialogInterface dialogInterface, int id) { 
							  
							   //删除的操作
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											showProgressBar();
											String url = ""
													+ Constants.HOST_NEW_JAVA_MALL
													+ "action=delbookhousepay";
											try {
												JSONObject obj = new JSONObject();
												obj.put("flyang", "20150107");
												// The row's id, parsed from the response's ID field,
												// is sent under the "houseid" key.
												obj.put("houseid", vip.getId());
												String[] datas = BookSingatureUtil.getData(obj.toString());
												if (datas == null) {
													throw new NullPointerException(
															"The data is empty!!");
												}
												URI uri = URI.create(url);
												List<NameValuePair> params1 = new ArrayList<NameValuePair>();
												params1.add(new BasicNameValuePair("data",
														datas[0]));
												params1.add(new BasicNameValuePair("sign",
														datas[1]));
												String data = HttpUtils.post(uri, params1);
												
												JSONObject json = new JSONObject(data);
												Log.v("lk",json.toString());
												
												if (json.toString().contains("syserror")) {
													final String syserror = json.getString("syserror");
													getActivity().runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															LoadingDialog.setLoadingDialogDismiss(dialog);
															ShowDialog.showPromptDialog(getActivity(),MainActivity.accid,MainActivity.accname,syserror);
														}
													});
												}else{
													// A "result" of 1 means the delete succeeded; any
													// other value shows the server's "msg" as a toast.
													Integer result = Integer.parseInt(json.getString("result"));
													final String msg = json.getString("msg");
													if (result == 1) {
														getActivity().runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																LoadingDialog.setLoadingDialogDismiss(dialog);
																BookUtility.showVipDoneToast("删除成功");
																// Removes the row at the position captured when this
																// view was built.
																list.remove(postition);
																notifyDataSetChanged();
																
																// Both counters drop by one. For example, 10 shown
																// of 23 becomes 9 of 22, and the empty-state image
																// appears once total reaches 0.
																listSize = listSize -1;//显示
																total = total -1;
																showRecord.setText(listSize + "");
																totalRecord.setText(total + "");
																if(total == 0){
																	showImage();
																}
																mSwipeListView.closeOpenedItems();
															}
														});
													} else {
														getActivity().runOnUiThread(new Runnable() {
															@Override
															public void run() {
																LoadingDialog.setLoadingDialogDismiss(dialog);
																BookUtility.showVipInfoToast(msg);
															}
														});
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												// Checked for null because the fragment may have
												// been detached while the request ran.
												final Activity activity = getActivity();
												if (activity != null) {
													activity.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															LoadingDialog.setLoadingDialogDismiss(dialog);
															BookUtility.showVipWarmingToast("您的网络不佳，请检查连接是否正常");
														}
													});
												}
											}
										}
									}).start();
								   
							} 
						});
						AlertDialog alert = builder.create(); 
						alert.show(); 
					}else{
						Toast.makeText(context, "没有操作权限", Toast.LENGTH_SHORT).show();
					}
				}
			});
			return convertView;
		}	
		class ViewHolder{
			TextView jiesuanName;
			TextView houseName;
			TextView jizhangName;
			TextView btn_delete;
			
		}
		
	}
}
