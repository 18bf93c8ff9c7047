/*
 * Shows a paged list of outgoing notes (Wareouth rows) fetched with a "listwareoutcash" POST. It
 * also shows counters for rows shown, total records, total quantity and total money, and keeps
 * them in step with broadcasts from the add and modify screens. lazyLoad, find and delete each set
 * page back to 1, clear the held rows and start a MyTask. Scrolling to the end starts further
 * tasks until showNumber reaches finaltotal. MyTask posts the current page and mode, stores the
 * server totals and appends parsed rows to a copy of list. The receiver edits the adapter in place
 * and adjusts the counters by the affected row's amounts.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.singleSell.ShopsalehModiActivity;
import com.calsatro.skydstore.adapter.ShopsalehAdapter;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出货单的Fragment
 *
 */
public class FragmentShopsaleh extends MyLazyFragment implements AbsListView.OnScrollListener{
	private View view;
	private LayoutInflater inflater;
	private ListView lv_shopsaleh;
	private TextView tv_totalRecord,tv_showRecord,tv_totalSum,tv_totalMoney;
	private ShopsalehAdapter adapter;
	/**
	 * isLoading is set before a load starts and cleared by onPostExecute, so a scroll cannot start
	 * a second load meanwhile; isPrepared becomes true once the view is inflated, and lazyLoad
	 * needs it together with isVisible.
	 */
	private boolean isLoading,isPrepared;
	/**
	 * Filled by onScroll and read by onScrollStateChanged to tell when the last row is on screen.
	 */
	private int lastVisibleItem,totalItemCount;
	private View footer;
	private ProgressBar pb;
	private String  wareid,wareno,houseid,guestid,guestname,handno,vipno,startDate,endDate ;
	private ImageButton imgBtn_back,imgBtn_add,imgBtn_delete,imgBtn_filter,imgBtn_find;
	private TextView tv_titlename;
    private SharedPreferences sp;
    /** 公司编号 */
    private String accid = "1";
    /** 签名 */
    private String key;
    private int tag = 1;
    private int showNumber = 0; // 显示界面的记录数
    private int finaltotal;//总记录数
    private int finalSum;// ToumSum
    private double finalMoney;// totalMoney
    /**
     * Next page number to request: it grows in doInBackground after a non-empty response, goes
     * back to 1 on each reset, and steps back by one in some receiver branches.
     */
    private int page = 1;
    private String accname, epname, epid;
    /**
     * Rows currently held; onPostExecute replaces it with each task's result.
     */
    private List<Wareouth> list = new ArrayList<Wareouth>();;

	private MyBroadcastReceiver receiver;
	/**  mode  = 1 代表查询全部   3 代表按条件查询 */
	private int mode = 1;
	/** find框 */
	private String findbox= "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_wareouth, null);
		isPrepared = true;
		// The receiver is registered each time the view is created and unregistered in
		// onDestroyView.
		registerBroadcast();
		lazyLoad();
		// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	/**
	 * Rows from every page fetched so far. Each reset path clears it together with list and the
	 * adapter, before page goes back to 1. Each task sets it to a copy of list before adding a page.
	 */
	List<Wareouth> listShopsaleh = new ArrayList<Wareouth>();

	@Override
	protected void lazyLoad() {
		// Views exist only after onCreateView, and loading also waits for the fragment to be
		// visible.
		if(isPrepared && isVisible){
			initView();
			page = 1;
			// A null adapter means no task has finished yet, so there is nothing to clear.
			if(adapter != null){
				listShopsaleh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
		}
	}
	
	/** 提供Activity调用的处理find框的方法 */
	public void find(String find){
		// Null text is sent as an empty findbox.
		if(find == null){
			findbox = "";
		} else {
			findbox = find;
		}
		page = 1;
		// Mode 3 makes doInBackground add findbox to the request.
		mode = 3;
		if(adapter != null){
			listShopsaleh.clear();
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}
	
	/** 当点击清除按钮之后的回调方法 */
	public void delete(){
		// Mode stays 3, so the request still carries findbox, now empty.
		findbox = "";
		mode = 3;
		page = 1;
		if(adapter != null){
			listShopsaleh.clear();
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}
	
	/** 刷新记录数 */
	public void prepareNumber(){
		// Only the four counters are zeroed and written out; list and adapter are left unchanged.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0;
		finaltotal = 0;
		//更新记录条数，并且重新设置显示界面的记录数以及合计数量和金额
		showNumber();
	}
	
	/** 注册广播意图对象 */
	private void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.shopsalehadd.commit");
		filter.addAction("action.shopsalehadd.back");
		filter.addAction("action.shopsalehmodi.commit");
		filter.addAction("action.shopsalehmodi.delete");
		filter.addAction("action.shopsalehmodi.back");
		filter.addAction("action.shopsalehmodi.revoke");
		// From Android 13 a runtime receiver must state whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
	}
	
	/**  Fragment销毁的时候去销毁广播*/
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }
    
    private void initView(){
    	accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		// The signature is derived from the employee id read from MainActivity.
		key =SingatureUtil.getSingature(epid);
		
		// 显示记录条数
		tv_showRecord = (TextView) view
				.findViewById(R.id.tv_common_showRecord);
		// 总记录数
		tv_totalRecord = (TextView) view
				.findViewById(R.id.tv_common_totalRecord);
		// 件数合计
		tv_totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
		// 金额
		tv_totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
		lv_shopsaleh = (ListView) view.findViewById(R.id.lv_wareinh);
		lv_shopsaleh.setOnScrollListener(this);
		
		lv_shopsaleh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position就是表示的数据集的Item的标志， position的起始值是0，所以需要强制转型的时候需要自己注意
				Intent intent = new Intent(getActivity(), ShopsalehModiActivity.class);
				// The row comes from the adapter, and its position goes along so the modify
				// screen's broadcasts can name the same row.
				Wareouth wareouth = (Wareouth) lv_shopsaleh.getItemAtPosition(position);
				intent.putExtra("wareouth", wareouth);
				intent.putExtra("position",position);
				intent.putExtra("fromCash", 1);
				intent.putExtra("accid", accid);
				intent.putExtra("epname", epname);
				startActivity(intent);
			}
		});
    	
    }
    
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Example: firstVisibleItem 12 plus visibleItemCount 8 gives 20, equal to totalItemCount
		// 20, so the next page loads once scrolling stops.
		if (lastVisibleItem == totalItemCount
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				onLoad();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	private void onLoad() {

		// Example: 45 rows shown with finaltotal 45 gives the toast; with finaltotal 60, a task
		// requests the current page.
		if(showNumber==finaltotal){
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}

		
	}

	// 显示记录数的，总record数，总Toum,总Money;
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		// Pads a single decimal digit to two: "12.5" has length 4 and its dot at index 2, so 4 - 2
		// - 1 = 1 and "12.50" is shown.
		String mFinalMoney = ArithUtils.convert(finalMoney);
		if((mFinalMoney.length()-(mFinalMoney.lastIndexOf(".")))-1==1){
			tv_totalMoney.setText(mFinalMoney+"0");
		}else{
			tv_totalMoney.setText(mFinalMoney);
		}

	}
	
	/**
	 * An empty amount counts as 0; the modify branches use these two helpers to swap one row's
	 * amounts.
	 */
	private int amountOf(Wareouth w) {
		return w.getTotalamt().equals("") ? 0 : Integer.parseInt(w.getTotalamt());
	}

	private double moneyOf(Wareouth w) {
		return w.getTotalcurr().equals("") ? 0 : Double.parseDouble(w.getTotalcurr());
	}

	 /**
	  * Cached loading dialog. It is shown through runOnUiThread because doInBackground calls
	  * showProgressBar off the main thread, and onPostExecute cancels it and sets it to null.
	  */
	 private Dialog dialog;
	// 显示进度条
		public void showProgressBar() {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (dialog != null) {
						dialog.show();
					} else {
						dialog = LoadingDialog
								.getLoadingDialog(getActivity());
						dialog.show();
					}
				}
			});
		}
	
	// 监听广播
		class MyBroadcastReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Each branch changes the adapter and counters directly instead of reloading from
				// the server.
				String action = intent.getAction();
				if (action.equals("action.shopsalehadd.commit")) {
					// Page steps back by one but never below 1: 3 becomes 2, and 1 stays 1.
					if ((page - 1) == 0) {
						page = 1;
					} else {
						page = page - 1;
					}
					
					Wareouth wareouth = (Wareouth) intent
							.getSerializableExtra("wareouth");
					int position = intent.getIntExtra("position", -1);
					// Position -1 means no row to remove, so the counters stay as they are.
					if (position != -1) {
						String totalamt = wareouth.getTotalamt();
						String totalcurr = wareouth.getTotalcurr();

						showNumber = adapter.deleteItem(position);

						// 记录数合计
						finaltotal = finaltotal - 1;
						// 件数合计
						finalSum = finalSum - Integer.parseInt(totalamt);
						finalMoney = finalMoney
								- Double.parseDouble(totalcurr);

						showNumber();
					}
				} else if (action.equals("action.shopsalehadd.back")) {
					Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
					// 件数
					String totalamt = wareouth.getTotalamt();
					String totalcurr = wareouth.getTotalcurr();
					// 如果为空，说明原来的界面内容为空， 按照添加的记录数做处理
					if (adapter == null) {
						list.add(wareouth);
						adapter = new ShopsalehAdapter(getActivity(), list);
						lv_shopsaleh.setAdapter(adapter);

						finaltotal = 1;
						showNumber = 1;
						// An empty quantity or money value leaves both sums at zero.
						if (totalamt.equals("") || totalcurr.equals("")) {
							finalSum = 0;
							finalMoney = 0;
						} else {
							finalSum = Integer.parseInt(totalamt);
							finalMoney = Double.parseDouble(totalcurr);
						}
						
						showNumber();
					} else { // 先计算出未添加记录和添加记录的总和
						// The value addItem returns becomes the shown row count.
						showNumber = adapter.addItem(wareouth);
						
						// 记录数合计incrementally
						finaltotal = finaltotal + 1;
						if (totalamt.equals("") || totalcurr.equals("")) {
							// 件数合计incrementally
							finalSum = finalSum + 0;
							finalMoney = finalMoney + 0;
						} else {
							// 件数合计incrementally
							finalSum = finalSum + Integer.parseInt(totalamt);
							finalMoney += Double.parseDouble(totalcurr);
						}
						
						showNumber();
					}

				} else if (action.equals("action.shopsalehmodi.commit")) { //  修改单据的广播
					Wareouth wareouth = (Wareouth) intent
							.getSerializableExtra("wareouth");
					int position = intent.getIntExtra("position", 0);
					// The old row is read before upData overwrites it. Example: finalSum 100, old
					// quantity 5, new 8 gives 103.
					Wareouth old = (Wareouth) adapter.getItem(position);
					
					// 原来值代替，也就是将修改的位置相应的数据进行覆盖
					showNumber = adapter.upData(position, wareouth);
					
					// Sums are adjusted by the difference between the replaced row and the edited
					// one, so the server totals of rows not loaded are kept.
					finalSum = finalSum - amountOf(old) + amountOf(wareouth);
					finalMoney = finalMoney - moneyOf(old) + moneyOf(wareouth);
					showNumber();
					
				} else if (action.equals("action.shopsalehmodi.delete")) { // 删除单据的广播
					if ((page - 1) == 0) {
						page = 1;
					} else {
						page = page - 1;
					}
					
					Wareouth wareouth = (Wareouth) intent
							.getSerializableExtra("wareouth");
					int position = intent.getIntExtra("position",
							-1);
					// Both amounts are subtracted from the totals after the row is removed.
					String totalamt = wareouth.getTotalamt(); 
					String totalcurr = wareouth.getTotalcurr(); 

					// 删除点击Item
					showNumber = adapter.deleteItem(position);

					finaltotal = finaltotal - 1;
					finalSum = finalSum
							- Integer.parseInt(totalamt);
					finalMoney = finalMoney - Double.parseDouble(totalcurr);
					showNumber();
				} else if(action.equals("action.shopsalehmodi.back")){  // 单个item返回刷新数据的广播
					Wareouth wareouth = (Wareouth) intent.getSerializableExtra("wareouth");
					int position = intent.getIntExtra("position",-1);
					// Same adjustment as the commit branch, by the difference between the old row
					// and the returned row.
					Wareouth old = (Wareouth) adapter.getItem(position);
					// 原来值代替，也就是将修改的位置相应的数据进行覆盖
					showNumber = adapter.upData(position, wareouth);
					
					finalSum = finalSum - amountOf(old) + amountOf(wareouth);
					finalMoney = finalMoney - moneyOf(old) + moneyOf(wareouth);
					showNumber();
				}else if(action.equals("action.shopsalehmodi.revoke")){ // 撤销单据的广播
					int position = intent.getIntExtra("position",
							-1);
					// Revoke sends its amounts as string extras; a null or empty value counts as
					// "0".
					String totalamt = intent.getStringExtra("totalamt");
					String totalcurr = intent.getStringExtra("totalcurr");
					if (position != -1) {
						if(totalamt == null || totalamt.equals("")){
							totalamt = "0";
						}
						if(totalcurr == null || totalcurr.equals("")){
							totalcurr = "0";
						}
						// 删除点击Item
						showNumber = adapter.deleteItem(position);
						// Here page steps back only when a valid position was sent.
						if ((page - 1) == 0) {
							page = 1;
						} else {
							page = page - 1;
						}
						finaltotal = finaltotal - 1;
						finalSum = finalSum
								- Integer.parseInt(totalamt);
						finalMoney = finalMoney - Double.parseDouble(totalcurr);
						showNumber();
					}
				}
			}

		}
	
	
	/**
	 * Loads one page of notes and merges it with the rows already held.
	 */
	class MyTask extends AsyncTask<String, Void, List<Wareouth>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Rows are appended to this copy in the background, so list itself changes only in
			// onPostExecute.
			listShopsaleh = new ArrayList<Wareouth>(list);
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			
			// The dialog is closed before the activity check, so it does not stay on screen after
			// the fragment has been detached.
			if(dialog != null && dialog.isShowing()){
				dialog.cancel();;
				dialog = null;
			}
			// A detached fragment has no views to update.
			if (getActivity() == null) {
				return;
			}
			
			// A null result comes from a syserror, a total below 1 or an exception.
			if (result == null) {
				// With no rows, an adapter over the current list is still set, and the shown
				// counters are zeroed when no rows are held.
				adapter = new ShopsalehAdapter(getActivity(), list);
				lv_shopsaleh.setAdapter(adapter);
				isLoading = false;
				if (list.isEmpty()) {
					showNumber = 0;
					finalMoney = 0.0;
					finalSum = 0;
					showNumber();
				}
			} else {
				Log.v("result", result.toString());
				// 去掉重复的单据
				for (int i = 0; i < result.size(); i++) {
					// j walks down from the end, so removing index j shifts only rows already
					// compared. Example: ids A, B, A become A, B, keeping the first occurrence.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// The next task's copy starts from these rows, and showNumber is their count.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new ShopsalehAdapter(getActivity(), result);
					lv_shopsaleh.setAdapter(adapter);
					
					showNumber();
					isLoading = false;
				} else {
					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
				}

			}
			
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			// Shows the loading dialog through runOnUiThread.
			showProgressBar();
			try {
				String url = "listwareoutcash";
				// 条件添加
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				// Rows per page; together with page it picks which slice the server returns.
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("ntid", 0);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", "a.id,a.accid,a.noteno,a.notedate,c.housename,a.totalcurr,a.totalamt,a.operant,a.statetag");
				
				// Only mode 3 sends the search text.
				if(mode==3){
					jsonObject.put("findbox", findbox);
				}

				String response = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror key shows a prompt dialog on the main thread and gives no rows.
				if (json.has("syserror")) {
					// 异常信息
					final String syserror = json.getString("syserror");
						
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity,
									accid, accname, syserror);
						}
					});
					return null;
				} else {
					// 总共条数
					finaltotal = json.getInt("total");

					// With no records, page is not advanced and no rows are added.
					if (finaltotal < 1) {
						return null;
					} else {
						// Page moves on before the rows are parsed, so the next scroll asks for
						// the following page.
						page++;
						// 件数合计
						int totalamount = Integer.parseInt(ArithUtils.format3("#0",
								json.getString("totalamount")));
						// The server totals cover all matching records, not only loaded ones, and
						// overwrite the local sums.
						finalSum = totalamount;
						// 金额
						double totalcurr = Double.parseDouble(ArithUtils.format(0,
								json.getString("totalcurr")));
						finalMoney = totalcurr;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// 单据ID
							String noteid = obj.getString("ID");
							// The accid field is overwritten by each row, so the last row's value
							// is the one later sent in the intents.
							accid = obj.getString("ACCID");
							// 单据编号
							String noteno = obj.getString("NOTENO");
							// 开单时间
							String notedate = obj.getString("NOTEDATE");

							// 店铺名称
							String housename = obj.getString("HOUSENAME");

							// 操作人
							String operant = obj.getString("OPERANT");

							// 单据状态
							String statetag = obj.getString("STATETAG");

							// 件数
							String totalamt = obj.getString("TOTALAMT");

							// 金额
							String totalcurrs = obj.getString("TOTALCURR");

							Wareouth wareouth = new Wareouth();

							wareouth.setNoteid(noteid);

							wareouth.setAccid(accid);

							wareouth.setNoteno(noteno);

							wareouth.setNotedate(notedate);

							wareouth.setHousename(housename);

							wareouth.setOperant(operant);

							wareouth.setStatetag(statetag);

							wareouth.setTotalamt(totalamt);

							wareouth.setTotalcurr(totalcurrs);

							// Added to the copy made in onPreExecute, after the rows from earlier
							// pages.
							listShopsaleh.add(wareouth);
						}

					}
				}
				return listShopsaleh;
			} catch (Exception e) {
				// A network, JSON or number-format error shows a toast and returns null, which
				// onPostExecute handles in its no-rows branch.
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
							Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}

	}

	
}
