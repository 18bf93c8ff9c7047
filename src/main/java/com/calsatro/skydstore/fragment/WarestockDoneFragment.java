/*
 * Shows a paged list of records fetched from the server's warepeihlist1 action with statetag=2,
 * filtered by a radio group that sets phcytag. Each row offers buttons that call a server action
 * after a confirmation dialog. onCreateView inflates the layout once and calls lazyLoad, which,
 * once the view is prepared and visible, binds widgets, picks the query mode from the activity's
 * flattag extra, attaches listeners and starts a MyTask. Each MyTask builds its URL from the
 * shared page, phcytag, findbox and mode fields, parses one page off the UI thread and advances
 * page, then merges the rows into list and the adapter on the UI thread. Scrolling to the bottom
 * while idle fetches further pages until list size equals total, and a successful row action
 * removes that row and decrements the footer counters.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WarestockwpPickingActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**"出库/已处理"界面
 */
public class WarestockDoneFragment extends MyLazyFragment{

	public SwipeListView listView;//显示列表的容器
	private LayoutInflater inflater;
	private View footer;
	/**
	 * listSize is set to list.size() after each merge and decremented when a row action succeeds;
	 * total and finalSum are the two '^'-separated parts of the reply's total field, so "37^520"
	 * gives total 37 and finalSum 520.
	 */
	private int listSize,total,finalSum;// 每个请求的行数，总共行数,求和
	private TextView totalSum;//合计数量
	private TextView totalMoney;//合计金额
	private TextView showRecord,totalRecord;// 显示条数
	/**
	 * Set true in onPreExecute and by the scroll listener before onLoad, cleared in onPostExecute;
	 * the scroll listener starts a load only while it is false.
	 */
	private boolean isLoading;// 正在加载
	/**
	 * One-based page sent with each request; reset to 1 by filter changes, find, delete,
	 * refrashdate and lazyLoad, and incremented in doInBackground only when the reply's total is
	 * at least 1.
	 */
	private int page=1;
	/**
	 * Sent as the phcytag parameter; the radio buttons set it to 1, 0 or 2, and because it starts
	 * at 2, checking the third button first starts no fetch.
	 */
	private int phcytag=2;//请求的数据方式
	/**
	 * In mode 1 holds the "stat" intent extra, which is spliced into the query and forwarded to
	 * the picking activity; doInBackground has a local of the same name, hence
	 * WarestockDoneFragment.this.uri there.
	 */
	private String uri; // 请求参数
	/**
	 * Today's date as yyyy-MM-dd, sent as both mindate and maxdate in mode 0.
	 */
	private String time1; // 请求参数
	private String accid="1";
	private String epid,epname;
	private String flattag;
	private WareDistributionAdapter adapter;
	/**
	 * Set by getInfo: 0 when flattag is empty, 1 when it equals "bb".
	 */
	private int mode=0; // 0：按日期，1：自带。。。
	/**
	 * Signature text for epid, appended directly to request URLs; recomputed at the start of every
	 * task.
	 */
	private String key;
	/**
	 * Search text appended as is to the findbox parameter; empty by default and after delete().
	 */
	private String findbox = "";
	/**
	 * Accumulated rows; after the first successful fetch this is the same object the adapter
	 * holds, so clearing either one empties both.
	 */
	private List<Wareouth> list=new ArrayList<Wareouth>();
	private SimpleDateFormat df; // 时间模板
	private String accname;
	private RadioGroup rgGroupone;
	private RadioButton warenoRb;
	private RadioButton numberRb;
	private RadioButton moneyRb;
	/**
	 * Loading dialog created on the UI thread by showProgressBar, then dismissed and nulled in
	 * onPostExecute.
	 */
	private Dialog dialog;
	private View view;
	/**
	 * Both counts are written by onScroll and compared in onScrollStateChanged; totalItemCount
	 * includes the footer view, so equality means the footer has scrolled into view.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	/**
	 * Set once the layout is inflated; lazyLoad returns early until then.
	 */
	private boolean isPrepared;
	private static final String TAG = "info";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The layout is inflated only on the first call and reused afterwards, so lazyLoad is
		// called from here only that once.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_warestock_nowork_fragment,null);
			isPrepared = true;
			lazyLoad();
		}
		// A reused view can still be attached to its previous container, and a view that already
		// has a parent cannot be added to another, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if(parent!=null){
			parent.removeView(view);
		}
		return view;

	}
		
	/**
	 * Copies account values from MainActivity's static fields, computes the signature, binds the
	 * widgets, adds the hidden footer and installs the filter listener; it has to run before any
	 * MyTask, since onPostExecute writes to these views.
	 */
	private void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname=MainActivity.accname;
		epname = MainActivity.epname;
		key = SingatureUtil.getSingature(epid);
		df = new SimpleDateFormat("yyyy-MM-dd");
		flattag = getActivity().getIntent().getStringExtra("flattag");
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);//显示有多少条配货数据
        totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);//显示总共有多少配货数据
        listView = (SwipeListView)view.findViewById(R.id.infoList);
        rgGroupone = (RadioGroup) view.findViewById(R.id.rdg_filter);
        warenoRb = (RadioButton) view.findViewById(R.id.rbt_filter_uncommit);     
        numberRb = (RadioButton) view.findViewById(R.id.rbt_filter_committed);         
        moneyRb = (RadioButton) view.findViewById(R.id.rbt_filter_all);
        listView = (SwipeListView)view.findViewById(R.id.infoList);
        totalSum = (TextView) view.findViewById(R.id.tv_totalSum2);
		totalMoney = (TextView) view.findViewById(R.id.tv_totalAmount);
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		// Each branch acts only when phcytag actually changes: it clears the rows, resets page and
		// starts a fetch. For example, checking the second button while phcytag is 2 sets phcytag
		// to 0 and page to 1, then requests page 1.
		rgGroupone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==R.id.rbt_filter_uncommit){
					if(phcytag!=1){
					if(adapter!=null){
						// adapter.clear() empties the list object each fetch copies to append to.
						// Together with page=1, this makes the next fetch start from an empty
						// list.
						adapter.clear();
					}
					phcytag=1;
					page=1;
					new MyTask().execute();
					}
				}else if(checkedId==R.id.rbt_filter_committed){
				   if(phcytag!=0){
				    if(adapter!=null){
					    adapter.clear();
				    }
				    phcytag=0;
				    page=1;
				    new MyTask().execute();
				   }
				}else if(checkedId==R.id.rbt_filter_all){
					if(phcytag!=2){
					if(adapter!=null){
						adapter.clear();
					}
					phcytag=2;
					page=1;
					new MyTask().execute();
					}
				}
			}
		});
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
/**
 * Resets paging and empties the rows but starts no fetch, and leaves findbox and phcytag
 * unchanged.
 */
public void refrashdate(){
	page = 1;
	if (adapter != null) {
		list.clear();
		adapter.clear();
	}
}

	/**
	 * A null search becomes the empty string. While no adapter exists, list is still empty,
	 * because rows are only appended on the same success path that creates the adapter.
	 */
	public void find(String find) {
		if (find == null)
			findbox = "";
		else
			findbox = find;
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}
	
	/**
	 * Same as find with an empty search: clears the filter text, resets to page 1 and refetches.
	 */
	public void delete(){
		findbox = "";
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}
	
	/**
	 * Called from doInBackground on a worker thread, so creating and showing the dialog is posted
	 * to the UI thread.
	 */
	public void showProgressBar(){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}
	
	/**
	 * Stops when the held rows equal the server total: with total 37 and 37 rows held it hides the
	 * footer and shows a toast; otherwise it requests the next page.
	 */
	private void onLoad() {
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据",Toast.LENGTH_LONG).show();
		} else {
			new MyTask().execute();
		}
	}
	
	/**
	 * Each instance fetches one page; doInBackground returns the parsed rows, or null after a
	 * syserror reply, a total below 1 or any exception.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
		private List<Wareouth> rows;
        
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// A fresh list per task, so a page never carries rows from an earlier run.
			rows = new ArrayList<Wareouth>();
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// The dialog is closed before the getActivity check, so it is dismissed even when the
			// fragment has been detached.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
					dialog = null;
				}
			if (getActivity() == null) {
				return;
			}
		// A null result comes from a count below 1, a syserror reply or an exception. When no rows
		// are held, the counters then show zero, while totalRecord keeps whatever total was last
		// parsed.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize =0;
					showNumber();
					showRecord.setText(listSize + "");
					totalRecord.setText(total+ "");
					totalSum.setText("0");
					totalMoney.setText("0");
				}
			} else {//去掉list里面重复的项
				list.addAll(result);
				result = list;
				// Removes later duplicates by noteid, keeping the first occurrence; j runs from
				// the end, so a removal never shifts an index still to be checked. For example,
				// held ids [5,7] plus page [7,9] give [5,7,7,9]; at i=1, j=2 matches and is
				// removed, leaving [5,7,9].
				for (int i = 0; i < result.size(); i++) {
				for (int j = result.size() - 1; j > i; j--) {
				if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
					result.remove(j);
						}
				   }
			    }
				// On success, result is list with this page appended. Assigning
				// it keeps that accumulated list as the fragment's list and the adapter's list.
				list = result;
				// Counted after deduplication, so it can be smaller than the number of rows
				// received.
				listSize = list.size();
				// 第一次进入没有数据，新建一个adapter
				if (adapter == null) {
					// The adapter is built over the same list object the fragment keeps, which is
					// what lets the row buttons' list.remove update both.
					adapter = new WareDistributionAdapter(getActivity(),result,0,listView);
					listView.setAdapter(adapter);
					Log.v("lk", "到了这一步");
					showNumber();
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
				} else {
				// Passes the same accumulated list back to the adapter and notifies it to redraw.
				adapter.onDataChange(result);
				listView.requestLayout();
				listView.invalidate();
				showNumber();
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				Log.v("lk", "到了这vv步");
				isLoading = false;
				}
		  }
	  }

		@SuppressWarnings("unchecked")
		@Override
		protected List<Wareouth> doInBackground(String... params) {
			key = SingatureUtil.getSingature(epid);
			// Posts the loading dialog to the UI thread, since this method runs on a worker
			// thread.
			showProgressBar();
		        String uri = null;
				@SuppressWarnings({ "rawtypes", "unchecked" })
				List<Wareouth>rt = null;
				// Mode 0 queries only today's date. Mode 1 appends the stat extra right after the
				// accid value, so that text needs to begin with '&' to form separate parameters.
				if(mode==0){
			       uri = Constants.HOST + "action=warepeihlist1&page=" + page+ "&rows=" + Constants.ROWS
											+ "&accid=" + accid + "&mindate=" + time1 + "&maxdate=" + time1
											+"&statetag=2"+"&phcytag="+ phcytag + key + "&findbox=" + findbox +"&fieldlist=a.noteno," +
											"a.notedate,a.custid,b.custname,a.totalamt,a.remark,a.operant,a.checkman,a.id,a.totalcurr,a.statetag,a.totalfactamt";
				}else if(mode==1){
					uri = Constants.HOST + "action=warepeihlist1&page=" + page+ "&rows=" + Constants.ROWS
										+ "&accid=" + accid + WarestockDoneFragment.this.uri +"&statetag=2"+"&phcytag="+ phcytag + key + "&findbox=" + findbox
										+"&fieldlist=a.noteno,a.notedate,a.custid,b.custname,a.totalamt,a.remark,a.operant," +
									"a.checkman,a.id,a.totalcurr,a.statetag,a.totalfactamt";
				}
				// 创建URI
				URI muri = URI.create(uri);
			    try {
			    	 
				String s = HttpUtils.get(muri);
				JSONObject json = new JSONObject(s);
				String mString = json.toString();
				// The whole serialized reply is searched for "syserror"; when it is found, the
				// server's message is shown in a prompt dialog and rt stays null.
				if(mString.contains("syserror")){
					final String syserror=json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid, accname, syserror);
						}});
					
				}else{					
				Log.v("lk", json.toString());
				// The total field has the form "count^sum". Any parse failure in this block lands
				// in the catch below, which shows the network toast and returns null.
				String total1 = json.getString("total");
				String[] mTotal = total1.split("\\^");
				total = Integer.parseInt(mTotal[0]);
				// Returning here skips page++, so a later request asks for the same page again.
				if (total < 1) {
					        return null;					
				} else {
						// Advanced as soon as a positive total arrives, so the next task asks for
						// the following page.
						page++;
						finalSum=Integer.parseInt(mTotal[1]);
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i=0;i<jsonArray.length();i++) {
							JSONObject obj=jsonArray.getJSONObject(i);
								String noteid = obj.getString("ID");
								String noteno = obj.getString("NOTENO");
								String notedate = obj.getString("NOTEDATE");
								String custid = obj.getString("CUSTID");
								String custname = obj.getString("CUSTNAME");
								String operant = obj.getString("OPERANT");
								String totalamt = obj.getString("TOTALAMT");
								// Amounts are cut at their last '.', so "120.00" becomes "120"; a
								// value without a '.' makes substring throw and ends the task in
								// the catch block.
								String totalamt1=totalamt.substring(0, totalamt.lastIndexOf("."));
								String yptotalamt=obj.getString("TOTALFACTAMT");
								String yptotalamt1=yptotalamt.substring(0, yptotalamt.lastIndexOf("."));
								String ypptotalamt=obj.getString("TOTALCYAMT");
								String ypptotalamt1=ypptotalamt.substring(0, ypptotalamt.lastIndexOf("."));
								String totalcurr = obj.getString("CHECKMAN");
								String stattag = obj.getString("STATETAG");
								Wareouth wareouth = new Wareouth(noteid, noteno, notedate, custid, custname,
										operant, totalamt1,totalcurr);
								wareouth.setCent(stattag);
								wareouth.setBalcent(yptotalamt1);
								wareouth.setCheckcurr(ypptotalamt1);
								rows.add(wareouth);
							
						}
						// rt stays null unless this line runs, which is why every failure path
						// gives onPostExecute a null result.
						rt=rows;		
					 }
					}
			     	} catch (Exception e) {
			     		e.printStackTrace();
			    	// getActivity can be null once the fragment is detached, so the toast is
			    	// posted only when an activity is present.
			    	final Activity activity = getActivity();
			    	if (activity != null) activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",Toast.LENGTH_LONG).show();
							}
						});
		        }			
		     return rt;			}
		}

	@Override
	protected void lazyLoad() {
		page = 1;
		if (!isPrepared || !isVisible) {  
          return;  
        }  
		initView();
		getInfo();
		setListener();
		Log.v("lk", "到lazy这一步");
		new MyTask().execute();
	}
	
	/**
	 * The scroll listener drives paging; the swipe listener mostly logs, opens the detail screen
	 * on a front-view click and sets the left offset when a row starts to open.
	 */
	private void setListener() {
		listView.setOnScrollListener(new myScroll());
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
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

			@Override
			public void onClickBackView(int position) {
				Log.d(TAG, "onClickBackView:" + position);
			}

			@Override
			public void onClickFrontView(int position) {
				Intent intent = new Intent(getActivity(),WarestockwpPickingActivity.class);
				// The footer was added without data, so a click on it gives null here and nothing
				// opens.
				Wareouth wareouth = (Wareouth) listView.getItemAtPosition(position);
				if (wareouth == null) {
					return;
				}
				intent.putExtra("wareouth", wareouth);
				intent.putExtra("position", position);
				intent.putExtra("accid", accid);
				intent.putExtra("epname", epname);
				// An empty flattag sends entertag 1; any other value forwards flattag "bb"
				// together with the stat text.
				if (TextUtils.isEmpty(flattag)){
					intent.putExtra("entertag", 1);
				}else{
					intent.putExtra("flattag", "bb");
					intent.putExtra("stat", uri);						
					}
				intent.putExtra("wheredistag",2);
				startActivity(intent);	
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				Log.d(TAG, "onClosed:" + position + "," + fromRight);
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
			public void onListChanged() {
				Log.d(TAG, "onListChanged");
			}

			@Override
			public void onMove(int position, float x) {
				Log.d(TAG, "onMove:" + position + "," + x);
			}

			@Override
			public void onOpened(int position, boolean toRight) {
				Log.d(TAG, "onOpened:" + position + "," + toRight);
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d(TAG, "onStartClose:" + position + "," + right);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d(TAG, "onStartOpen:" + position + "," + action + ","
						);
				// The left offset is read from a dimension resource each time a row starts to
				// open.
				listView.setOffsetLeft(getResources().getDimension(
						R.dimen.left_offset6));
			}
		});
		
	}
	
	/**
	 * When the last visible position reaches the item count and scrolling stops, the next page is
	 * loaded unless one is already loading. For example, with 20 rows plus the footer (21 items),
	 * first visible 15 and 6 visible gives 21, which triggers a load.
	 */
	private class myScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			WarestockDoneFragment.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (totalItemCount == lastVisibleItem
					&& scrollState == SCROLL_STATE_IDLE) {
				// 不滚动的时候
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					onLoad();
				}

			}
		}
	}
	

	/**
	 * Uses df, so it must run after initView; a non-empty flattag other than "bb" changes neither
	 * mode nor time1.
	 */
	private void getInfo() {
		if (TextUtils.isEmpty(flattag)) {
			mode = 0;
			time1 = df.format(new Date()).toString().trim();
		} else if (flattag.equals("bb")) {
			mode = 1;
			uri = getActivity().getIntent().getStringExtra("stat");
		}

	}
	
	/** 清空数据*/
	public void prepareNumber() {
		// Zeroes the counters only; the rows and the text views are left untouched.
		listSize = 0;
		total = 0;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

	}
	
	/** 更新数据**/
	public void showNumber() {
		// totalSum shows the record count total, while totalMoney shows finalSum, the second part
		// of the total field.
		totalSum.setText(total+"");
		totalMoney.setText(finalSum+"");
	} 
	
	/**
	 * Holds its own reference to the rows, which after the first load is the fragment's list;
	 * every row shows three action buttons that each call the server after confirmation.
	 */
	public class WareDistributionAdapter extends BaseAdapter {

		private Context context;
		private List<Wareouth> list;
		private LayoutInflater inflater;
		private int tag;
		private SwipeListView mSwipeListView;

	    public WareDistributionAdapter(Context context,List<Wareouth> list,int tag,SwipeListView mSwipeListView) {
		this.context = context;
		this.list = list;
		this.tag = tag;
		this.mSwipeListView = mSwipeListView;
		inflater = LayoutInflater.from(context);
	    }

// 更新List集合
		public int onDataChange(List<Wareouth> list) {
			// Replaces the reference, redraws and returns the new row count.
			this.list = list;
			this.notifyDataSetChanged();
			return getCount();
		}
		
// 清空adapter
		public void clear() {
			// Clears the list object in place, so a list shared with the fragment is emptied for
			// it too.
			list.clear();
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
// 删除某一条目
		public int deleteItem(int position) {
			// Removes by position and returns the remaining count.
			list.remove(position);
			this.notifyDataSetChanged();
			return getCount();
		}
		
// 更新某一条目的数据
		public void updateNumberStatus(int position, int sum, String money,String custname,String operant) {
			// Writes sum through setTotalcurr and money through setHousename on the row object,
			// then stores it back at the same position and redraws.
			Wareouth wareouth = list.get(position);
			wareouth.setTotalcurr(sum + "");
		    wareouth.setHousename(money);
		    wareouth.setCustname(custname);
			wareouth.setOperant(operant);
			list.set(position, wareouth);
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Inflates and looks up child views only for a new row; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.warestock_nowork_fragment_item ,null);

				viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);
				viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate);
				viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_wareouth_notesum);
				viewHolder.tv_yipei = (TextView) convertView.findViewById(R.id.tv_wareouth_notesuma);
				viewHolder.tv_chayi = (TextView) convertView.findViewById(R.id.tv_wareouth_notesumaa);
				viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_wareouth_notemoney);
				viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_wareouth_noteoperant);
				viewHolder.tv_cust = (TextView) convertView.findViewById(R.id.tv_wareouth_notecustname);
				viewHolder.btn_modi = (Button) convertView.findViewById(R.id.btn_modi);
				viewHolder.btn_see = (Button) convertView.findViewById(R.id.btn_see);
				viewHolder.btn_return = (Button) convertView.findViewById(R.id.btn_return);
				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Final so the button listeners below act on this row's object rather than a position
			// that may shift after removals.
			final Wareouth wareouth = list.get(position);

			// Visibility and button labels are set on every bind, because a recycled view keeps
			// whatever the previous row set.
			viewHolder.btn_return.setVisibility(View.VISIBLE);
			viewHolder.btn_modi.setText("转出库单");
			viewHolder.btn_modi.setVisibility(View.VISIBLE);
			viewHolder.btn_see.setVisibility(View.VISIBLE);
			viewHolder.btn_see.setText("转收银台");
			viewHolder.tv_noteNo.setText(wareouth.getNoteno());
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.font_text_color));
			// Keeps the first ten characters of the date; a shorter string makes substring throw.
			String notedate = wareouth.getNotedate().substring(0, 10);
			viewHolder.tv_noteDate.setText(notedate);
			viewHolder.tv_noteSum.setText(wareouth.getTotalcurr());
			viewHolder.tv_yipei.setText(wareouth.getBalcent());
			viewHolder.tv_chayi.setText(wareouth.getCheckcurr());
			viewHolder.tv_noteMoney.setText(wareouth.getHousename());
			// tv_operant is filled from getTotalamt and tv_cust from getStatetag.
			viewHolder.tv_operant.setText(wareouth.getTotalamt());
			viewHolder.tv_cust.setText(wareouth.getStatetag());
	/**
	 * 转出库单功能
	 */

	viewHolder.btn_modi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not cancelable, so only its two buttons close it; the request runs on a new
				// thread because the dialog callback runs on the UI thread.
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
				builder.setMessage("确定要转出库单?").setNegativeButton("取消", null);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
			    		new Thread(new Runnable() {
							@Override
							public void run() {
							String key = SingatureUtil.getSingature(MainActivity.epid);
							String url = Constants.HOST + "action=warepei2wareout&accid="+MainActivity.accid
									+"&phnoteno="+wareouth.getNoteno()+"&tocash=0"+key;
				    	    URI muri = URI.create(url);
				    	    try {
								String s = HttpUtils.get(muri); 
								JSONObject json = new JSONObject(s);
								json.toString().trim();
								// A non-numeric or missing result throws and ends in the catch
								// block with the network toast.
								int result=Integer.parseInt(json.getString("result"));
								if(result==1){
									((Activity)context).runOnUiThread(new Runnable(){

										@Override
										public void run() {
											Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
											// The row is removed by its item, since the list may have
											// shifted since this row was bound.
											list.remove(wareouth);
						    			    WareDistributionAdapter.this.notifyDataSetChanged();
						    			    // 更新底部数据
											listSize--;
											total--;
											showRecord.setText(listSize + "");
											totalRecord.setText(total + "");
											finalSum = finalSum - Integer.valueOf(wareouth.getTotalcurr());
											showNumber();
											// Closes the swiped-open row, whose content may now
											// belong to a different item.
											mSwipeListView.closeOpenedItems();
						    			    
										}
						    		});
								}else{

									((Activity)context).runOnUiThread(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
											Log.v(TAG, "配货失败。。。。。");
										}
						    		});
								}
							} catch (Exception e) {
								e.printStackTrace();
								((Activity)context).runOnUiThread(new Runnable(){
										@Override
										public void run() {
											Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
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
	/**
	 * 返回在配功能
	 */	
	viewHolder.btn_return.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
			builder.setMessage("确定要返回到在配?").setNegativeButton("取消",null);
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
		    		new Thread(new Runnable() {
						@Override
						public void run() {
						String key = SingatureUtil.getSingature(MainActivity.epid);
						// Sends opid 6 with the row's id and note number.
						String url = Constants.HOST + "action=changewarepeihbyid&accid="
								+ MainActivity.accid+"&id="+wareouth.getNoteid()+"&noteno="
								+wareouth.getNoteno()+ "&opid="+"6"+key;
			    	    URI muri = URI.create(url);
			    	    try {
							String s = HttpUtils.get(muri);
							JSONObject json = new JSONObject(s);
							json.toString().trim();
							int result=Integer.parseInt(json.getString("result"));
							// msg is read before result is checked, so a reply without msg ends in
							// the catch block even when result is 1; on any other result the
							// server's msg is shown.
							final String msg=json.getString("msg");
							if(result==1){
								((Activity)context).runOnUiThread(new Runnable(){
					    			@Override
									public void run() {
										Toast.makeText(context, "操作成功",
											Toast.LENGTH_SHORT).show();
									// The row is removed by its item, since the list may have
									// shifted since it was bound, and the footer counters are
									// decremented to match.
									list.remove(wareouth);
				    			    WareDistributionAdapter.this.notifyDataSetChanged();
				    			   // 更新底部数据
							        listSize--;
						    		total--;
						   		    showRecord.setText(listSize + "");
						   		    totalRecord.setText(total + "");
						   		    finalSum = finalSum - Integer.valueOf(wareouth.getTotalcurr());
							  	    showNumber();
							  	    mSwipeListView.closeOpenedItems();
				    			    
				    		  }
				    		});
						   }else{

							   ((Activity)context).runOnUiThread(new Runnable(){
							    		@Override
							    		public void run() {
							    			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							    			Log.v(TAG, "配货失败。。。。。");
							    		}
							    		});
							    			   }
			    		   } catch (Exception e) {
			    			e.printStackTrace();
			    			((Activity)context).runOnUiThread(new Runnable(){
									@Override
									public void run() {
										Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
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
/**
*转收银台功能
*/
viewHolder.btn_see.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View v) {
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setCancelable(false);
	builder.setMessage("确定要转收银台?").setNegativeButton("取消", null);
	builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
    		new Thread(new Runnable() {
				@Override
				public void run() {
    	    String key = SingatureUtil.getSingature(MainActivity.epid);
		    // Same action as the first button, sent with tocash=1.
		    String url = Constants.HOST + "action=warepei2wareout&accid="
				+MainActivity.accid+"&phnoteno="+wareouth.getNoteno()+"&tocash=1"+key;
    	    URI muri = URI.create(url);
    	    try {
				String s = HttpUtils.get(muri); 
				JSONObject json = new JSONObject(s);
				json.toString().trim();
				int result=Integer.parseInt(json.getString("result"));
					if(result==1){
						((Activity)context).runOnUiThread(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(context, "操作成功",
										Toast.LENGTH_SHORT).show();
								// As with the other buttons, the row is removed by its item and
								// the counters and totals are updated on the UI thread.
								list.remove(wareouth);
	    			    WareDistributionAdapter.this.notifyDataSetChanged();
	    			    // 更新底部数据
							listSize--;
							total--;
							showRecord.setText(listSize + "");
							totalRecord.setText(total + "");
							finalSum = finalSum - Integer.valueOf(wareouth.getTotalcurr());
							showNumber();
							mSwipeListView.closeOpenedItems();
	    			    
						}
			       		});
					    }else{

							((Activity)context).runOnUiThread(new Runnable(){
			    		@Override
			    		public void run() {
			    			Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show();
			    			Log.v(TAG, "配货失败。。。。。");
			    		}
			    		});
			    			   }
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    		((Activity)context).runOnUiThread(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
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
		return convertView;
	}

	
	/**
	 * Caches the row's child views so getView looks them up only when a view is first inflated.
	 */
	class ViewHolder {

		TextView tv_noteNo;// 客户单号
		TextView tv_noteDate;// 客户日期
		TextView tv_noteSum;// 客户数量
		TextView tv_yipei;// 已配
		TextView tv_chayi;// 差异
		TextView tv_noteMoney;// 金额
		TextView tv_operant;
		TextView tv_cust;
		Button btn_return;//返回在配
		Button btn_modi;//转出库单
		Button btn_see;//转收银台
	}

}
}
