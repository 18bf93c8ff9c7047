/*
 * Shows a multi-column list of warehouse goods fetched page by page from the server for the
 * warehouse id in the host activity's intent, with search, pull-to-refresh, scroll-to-bottom
 * paging and bulk select, deselect and clear actions. Every load goes through MyTask:
 * doInBackground posts the shared page, findbox and cthouseid fields and builds Kcjgfx rows, then
 * onPostExecute removes duplicates, replaces the list field and feeds the adapter. The page, list,
 * total and isDoneLoading fields are shared between UI callbacks and the task. Each reload path
 * resets page to 1 and clears the list before starting a task. The host must be a
 * PurchasingcartMallActivity, because initView casts getActivity() to it.
 */
package com.calsatro.skydstore.shoppingmall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.lib.MultiColumnListView;
import com.calsatro.skydstore.lib.internal.PLA_AbsListView;
import com.calsatro.skydstore.lib.internal.PLA_AbsListView.OnScrollListener;
import com.calsatro.skydstore.lib.internal.PLA_AdapterView;
import com.calsatro.skydstore.shoppingmall.activity.PurchasingcartMallActivity;
import com.calsatro.skydstore.shoppingmall.activity.PurchasingcartMallDetailActivity;
import com.calsatro.skydstore.shoppingmall.adapter.PurchasingmallAdapter;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchasingmallGoodFragment extends MyLazyFragment implements
		PLA_AdapterView.OnItemClickListener, OnScrollListener {
	private MultiColumnListView mListView = null;
	private boolean isPrepared;
	/**
	 * Next page to request. doInBackground increments it only when the server reports total > 0,
	 * and lazyLoad, refresh, find and delete reset it to 1.
	 */
	private int page =1;
	private int listSize;
	/**
	 * Row count reported by the server. onLoad compares it with list.size() to decide whether
	 * another page exists.
	 */
	private int total;
	/**
	 * Works as a busy flag. It is set when a load starts and cleared when a load finishes or
	 * fails, so the scroll listener cannot start a second load while one is running.
	 */
	private boolean isDoneLoading;
	private View view;
	private String accid = "1";
	private TextView showRecord;
	private TextView totalRecord;
	private List<Kcjgfx> list=new ArrayList<Kcjgfx>(); //存放数据源的
	private PurchasingmallAdapter allAdapter; //适配器
	private Kcjgfx jgfx; //实体类处理的
	private ImageView showImage;
	private Intent intent; //意图
	private Dialog dialog;// 显示进度条
	private String key;//得到密钥
	private ImageView topImg;
	private SwipeRefreshLayout refreshLayout;
	private int lastVisibleDoneItem;// 最后一个可视的条目的下标
	private int totalDoneItemCount;// list中总共条目的数量
	private LayoutInflater inflater;
	/**
	 * Search text sent as findbox; an empty string requests every row.
	 */
	private String findbox="";
	private PurchasingcartMallActivity purchasingcartmallActivity; 
	private String cthouseid;  //仓库号
	private String stagtag;
	private String paramInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached, so when the fragment view is recreated the same layout is
		// reused and lazyLoad runs only on the first inflate.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_purchasingmall_good,
					container, false);
			isPrepared = true;
			lazyLoad();
		}
		// A View can have only one parent, so the cached view is detached from its old container
		// before being returned; adding it to a new container while still attached would throw.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/*
	 * 这个方法就是懒加载的
	 */
	@Override
	protected void lazyLoad() {
		// page is reset before the visibility check, so a call that returns early still resets
		// paging.
		page=1;
		// Loading waits until the layout has been inflated (isPrepared is set only in
		// onCreateView) and the fragment is visible.
		if (!isPrepared || !isVisible) {
			return;
		} // 是否加载完成
		// 初始化几个控件
		initView();
		Log.v("lk", "到lazy这一步");
		new MyTask().execute();
	}

	private void initView() {//初始化
		accid = MainActivity.accid;//得到账号
		key=SingatureUtil.getSingature(MainActivity.epid);//得到密钥
		showImage=(ImageView) view.findViewById(R.id.listitem_image2);
		topImg = (ImageView) view.findViewById(R.id.ib_view);
		stagtag = this.getActivity().getIntent().getStringExtra("stagtag");
		purchasingcartmallActivity = (PurchasingcartMallActivity) getActivity();
		mListView=(MultiColumnListView) view.findViewById(R.id.list);
		refreshLayout=(SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		showRecord=(TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) view.findViewById(R.id.tv_common_totalRecord);
		cthouseid = this.getActivity().getIntent().getStringExtra("cthouseid");
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// 置顶事件
		topImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allAdapter != null) {
					mListView.setSelection(1);
					allAdapter.notifyDataSetInvalidated();
				}
			}
		});
		// 刷新事件
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page=1;
				if(allAdapter!=null){
					list.clear();
					allAdapter.clear();
				}
				new MyTask().execute();
				// The spinner is hidden after a fixed 3 seconds whether or not the task has
				// finished.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
					refreshLayout.setRefreshing(false);
					}
				}, 3000);
			}
		});
		//系统默认刷新的时候
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN,
				Color.YELLOW, Color.RED);
		refreshLayout.setDistanceToTriggerSync(300);
		refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);
		refreshLayout.setSize(1);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	/**
	 * 查询
	 * 
	 */
	public void find(String find) {
		//這裡要判斷一下 輸入的是否為空 如果為空
		//就查詢全部的數據
		if(find==null||find.equals("")){//原则上来说就是空的
			this.findbox="";
		} else {
			findbox=find;
		}
		page=1;
		//数据清0
		if(allAdapter!=null){
			list.clear();
			allAdapter.clear();
		}
		new MyTask().execute();
	}
	
	/**
	 * 清空
	 */
	public void delete(){
		// Unlike find, this always drops the search text before reloading page 1.
		this.findbox="";
		this.page=1;
		if(allAdapter!=null){
			list.clear();
			allAdapter.clear();
		}
		new MyTask().execute();
	}
	/**
	 * 单项全选
	 */
	public void deleteOne() {
		Log.v("lk", "他的叉车费"+cthouseid);
		// The adapter is created only by the first successful load, so null here means nothing has
		// been shown yet.
		if (allAdapter==null) {
			Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT).show();
		} else {
			allAdapter.setAllChecked();
		}
	}
	/**
	 * 全部全选
	 */
	public void deleteAll(String houseid) {
		// Stored in the field so that the clear request and later onItemClick intents use this
		// warehouse id.
		this.cthouseid=houseid;
		Log.v("lk", "他的houseid"+houseid);
		deleteAllway();
	}
    /**
     * 全部取消
     */
	public void cancelAll() {
		if (allAdapter==null) {
			Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT).show();
		} else {
			allAdapter.setCancalChecked();
			Log.v("lk", "他的houseid"+cthouseid);
		}
	}
	//清空订单
	public void deleteAllway() {
		// The network call runs on a plain thread; every UI change is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created on the UI thread after this call returns, so the dismiss
				// calls below act on whatever the dialog field holds when they run.
				showProgressBar();
				key = SingatureUtil.getSingature(MainActivity.epid);
				String urlPath = Constants.HOST + ""
						+ "action=clearcityhouseware&cthouseid="+cthouseid+"&newtag=0"+ key;
				Log.v("lk", urlPath);
				URI uri = URI.create(urlPath);
				try {
					
					String result = HttpUtils.get(uri);
					// 解析json数据
					JSONObject jsonObject = new JSONObject(result);
					jsonObject.toString();
					// A "result" value that is not numeric throws here and ends in the catch
					// block's network-error toast.
					final int code = Integer.parseInt(jsonObject.getString("result"));
					final String msg = jsonObject.getString("msg");

					// A code of 1 means the order was cleared, so the local rows are emptied as
					// well; any other code shows the server's msg.
					if (code == 1) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
								if(allAdapter!=null){
									list.clear();
									allAdapter.clear();
								}
							}
						});
						
					} else {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
								
							}
						});
					}
				} catch (final Exception e) {
					e.printStackTrace();
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 
	 * 处理上拉加载
	 */
	private void onLoad() {
		// For example, with total 45 and 45 rows loaded, the toast is shown and the busy flag is
		// cleared, so a later scroll to the bottom shows the toast again instead of requesting
		// more.
		if (list.size() == total) {
			isDoneLoading = false;
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
		// Fires only when the list has stopped scrolling and the index after the last visible item
		// equals the item count, meaning the bottom row is on screen.
		if (totalDoneItemCount == lastVisibleDoneItem && scrollState == SCROLL_STATE_IDLE) {
			if (!isDoneLoading) {
				isDoneLoading = true;
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalDoneItemCount) {
		// 滚动的时候时候调用的。
		View firstView = view.getChildAt(firstVisibleItem);
		lastVisibleDoneItem = firstVisibleItem + visibleItemCount;
		this.totalDoneItemCount = totalDoneItemCount;
		// The back-to-top button appears once the fifth item or a later one is the first visible.
		if (firstVisibleItem >= 5) {
			topImg.setVisibility(View.VISIBLE);
		} else {
			topImg.setVisibility(View.GONE);
		}
		// Pull-to-refresh is enabled only when the list sits at its very top, so a downward swipe
		// mid-list scrolls the list instead of refreshing.
		if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
			refreshLayout.setEnabled(true);
		} else {
			refreshLayout.setEnabled(false);
		}
	}
	

	@Override
	public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		jgfx = (Kcjgfx) mListView.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(),PurchasingcartMallDetailActivity.class);
		intent.putExtra("jgfx", jgfx);
		intent.putExtra("cthouseid",this.cthouseid);  //仓库号
		intent.putExtra("wareid", jgfx.getNumber());  //品番
		intent.putExtra("position", position);
		// Rows built in doInBackground store OPENDAY through setWareid, so this extra carries that
		// value.
		intent.putExtra("openday", jgfx.getWareid());//得到openday商品Id
		// The detail activity reports back through onActivityResult using result codes 61 and 64.
		startActivityForResult(intent, 0);
	}

	// 耗时操作
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {

		private List<Kcjgfx> rowList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isDoneLoading=true;
			// The snapshot of the current rows is taken on the UI thread before the background
			// step, so new rows are appended to the copy and never to the list the adapter is
			// showing.
			rowList = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(final List<Kcjgfx> result) {
			super.onPostExecute(result);
			// 进度条消失。
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null activity means the fragment has been detached, so no views are touched.
			if (getActivity() == null) {
				return;
			}
			
			if (result==null) {
				isDoneLoading = false;
				// The empty state is shown only when nothing was loaded before, so a failed
				// next-page request keeps the rows already on screen.
				if (list.isEmpty()) {
					listSize=0;
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
					purchasingcartmallActivity.getOnVisible();//显示为空的
					showImage.setVisibility(View.VISIBLE);
				}
			}else{
			
			// 去掉零售价重复的条目
			for (int i = 0; i < result.size() ; i++ ) {             
		        for  (int j  =  result.size()  -   1 ; j  >  i; j -- ) {     
		            if  (result.get(i).getRetail().equals(result.get(j).getRetail())) {
		            	result.remove(j); 
		            }    
		        }     
			}
		    // The deduplicated rows become the shared list, so the next onPreExecute copies them.
		    list=result;
		    listSize=list.size(); //数量
		    if(listSize>0){
		    	showImage.setVisibility(View.GONE);
		    }
			// 如果这个是空，就new出来一个对象
			if (allAdapter == null) {
				allAdapter = new PurchasingmallAdapter(getActivity(), result,cthouseid);
				mListView.setAdapter(allAdapter);
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");
				isDoneLoading = false;	
				 String locktag=result.get(0).getLockedTag(); //得到锁定标记
				 purchasingcartmallActivity.getVisible(0);
				 // A lock tag of "1" or "0" sets one of two remarks on the host, and any other
				 // value leaves the remark unchanged. Rows built in doInBackground always get "0".
				 if(locktag.trim().equals("1")){ //是否锁定
				 purchasingcartmallActivity.getremark("取消");
				 }else if(locktag.trim().equals("0")){ //是否锁定
					 purchasingcartmallActivity.getremark("aa");
				 }
			} else {  //如果不为空的话
				allAdapter.updateData(result);
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");
				isDoneLoading = false;	
				 String locktag=result.get(0).getLockedTag(); //得到锁定标记
				  purchasingcartmallActivity.getVisible(0);
				 if(locktag.trim().equals("1")){ //是否锁定
				 purchasingcartmallActivity.getremark("取消");
				 }else if(locktag.trim().equals("0")){ //是否锁定
					 purchasingcartmallActivity.getremark("aa");
				 }
			}
			}
		} 

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
				// 加个进度条;
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107"); 
					jsonObject.put("page", page);
					jsonObject.put("rows", Constants.ROWS);
					jsonObject.put("cthouseid", cthouseid);
					jsonObject.put("findbox", findbox);
					jsonObject.put("newtag", "0");
					// 调用公用的访问数据的方法
					String json = HttpUtils.doPostBuy("cityhousewarelist", jsonObject , 0);
					JSONObject json1 = new JSONObject(json);
					if (json1.has("syserror")) {
						final String syserror = json1.getString("syserror");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(getActivity(), "", "", syserror);
							}
						});
					} else {
						// A response without "total" throws here and is handled by the catch
						// block. A total of 0 skips parsing and returns null, which onPostExecute
						// treats as no data.
						total = json1.getInt("total");
						if (total > 0) {
							page++;
							JSONArray rows = json1.getJSONArray("rows");
							for (int i = 0; i < rows.length(); i++) {
								json1 = rows.getJSONObject(i);  //得到对象
								String code_name = json1.getString("WARENO"); //品番
								String wareid = json1.getString("WAREID");
								String r_a_c = json1.getString("RETAILSALE");
								String curr = json1.getString("ID");
								String r_c_f = json1.getString("HAVEAMT");
								String skc = json1.getString("WARENAME0");
								String premium_a = json1.getString("CITYSALE");
								String openday=json1.getString("OPENDAY");  //因为一条点进去详情的时候有商品id
								String imagename = json1.getString("IMAGENAME0");
								// The constructor takes WARENO, WAREID, RETAILSALE, ID and HAVEAMT
								// in that order; CITYSALE is stored through setTime.
								jgfx = new Kcjgfx(code_name, wareid,r_a_c, curr, r_c_f);
								jgfx.setSkc(skc);
								jgfx.setTime(premium_a);
								jgfx.setImageurl(imagename);
								jgfx.setLockedTag("0");
								jgfx.setWareid(openday);
								// Rows are appended to a copy of the shared field list, and that
								// copy is returned. The result therefore holds every page loaded so
								// far, not only this page.
								rowList.add(jgfx);
							}
							return rowList;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			// Reached on a syserror response, a zero total or an exception. All three give
			// onPostExecute a null result.
			return null;
		}
	}


	/**
	 * 启动Dialog
	 */
	public void showProgressBar() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call builds a new dialog and overwrites the field, so only the most
				// recently created dialog can be dismissed through it.
				dialog = LoadingDialog.getLoadingDialog(activity);
				dialog.show();
			}
		});
	}
	/**
	 * Resets the shown and total counters to 0 without touching the list or adapter.
	 */
	public void prepareNumber(){
		listSize=0;
		total=0;
		showRecord.setText(listSize+"");
		totalRecord.setText(total+"");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Result code 61 removes the row at the returned position, which defaults to 0 when the
		// extra is missing.
		case 61: {
			Bundle b;
			if (data == null) {
				Log.v("lk", "判断它的值weikong");
				break; 
			}
			 b= data.getExtras();
			 int position = b.getInt("position",0);
			 allAdapter.deleItem(position);
			 break;
		}
		// Result code 64 updates the retail price, city price and image of the row at the returned
		// position.
		case 64: {
			if (data == null) {
				Log.v("lk", "判断它的值weikong");
				break;
			}
			Bundle b1 = data.getExtras();
			String  retailsale= b1.getString("retailsale");
			String  citysale= b1.getString("citysale");
			int position = b1.getInt("position",0);
			String imageurl=b1.getString("imageurl");
			String skc=b1.getString("imageId"); 
			allAdapter.updateNumberStatus(position, retailsale, citysale, imageurl);
			break;
		}
		default:
			break;
		}
	}
}
