/*
 * Shows a paged list of retail and wholesale sales documents (Wareouth rows) fetched from the
 * server's listwareoutcash endpoint, with loaded count, total count, quantity sum and money total
 * above it. MyTask does each fetch: it copies the shown rows, appends one more page in the
 * background, drops rows with repeated note ids and hands the result to the adapter. The fields
 * page, showNumber, finaltotal, finalSum and finalMoney are shared with the other methods. The
 * first load waits for lazyLoad, and later pages load when the list is scrolled to its end. A
 * broadcast receiver, registered in onCreateView and removed in onDestroyView, patches rows and
 * totals in place when other screens add, edit, delete or revoke a document.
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
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthModiActivity;
import com.calsatro.skydstore.adapter.WareouthAdapter;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @描述: (散客批发，零售单)fragment
 */
public class FragmentWareouth extends MyLazyFragment implements
		AbsListView.OnScrollListener {
	private View view, footer;
	private TextView tv_showRecord, tv_totalRecord, tv_totalSum, tv_titlename,tv_totalMoney;
	private EditText et_quick_search;
	private ImageButton imgBtn_add, imgBtn_find, imgBtn_delete, imgBtn_filter,
			imgBtn_back;
	private ListView lv_wareouth;
	private WareouthAdapter adapter;
	/**
	 * Set by onScroll on each scroll event and read by onScrollStateChanged to tell when the last
	 * row is on screen.
	 */
	private int lastVisibleItem, totalItemCount;
	private ProgressBar pb;
	private Dialog dialog;
	private LayoutInflater inflater;
	/**
	 * isLoading blocks a second load while MyTask runs; isPrepared is set once the layout is
	 * inflated, so lazyLoad can touch views.
	 */
	private boolean isLoading, isPrepared;
	private String accid = "1", epname, accname, epid;
	/**
	 * page is the next page to request, starting at 1 and rising by one after each non-empty
	 * response; showNumber counts the rows now held by the list.
	 */
	private int tag = 1, showNumber = 0, page = 1;
	private List<Wareouth> list = new ArrayList<Wareouth>();
	private int mode = 1;// 模糊查询使用的值
	private String findbox = "";// 模糊查询使用的值
	private MyBroadcastReceiver receiver;
	/**
	 * Totals from the latest response, adjusted locally by the receiver: finalMoney is money,
	 * finalSum is quantity, and finaltotal is the document count across all pages.
	 */
	private double finalMoney;
	private int finalSum,  finaltotal;
	/**
	 * Working list that MyTask fills in the background; onPreExecute seeds it with the rows
	 * already shown, so each response carries every page loaded so far.
	 */
	List<Wareouth> listWareouth=new ArrayList<Wareouth>();
	private String handno, wareid, wareno, custid, key, startDate,
			endDate, houseid;
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the check after lazyLoad still detaches the view if something
		// attached it, because a view that already has a parent can't be added to another.
		view = inflater.inflate(R.layout.fragment_wareouth, null);
		isPrepared = true;
		// Registered here and unregistered in onDestroyView, keeping one receiver per created
		// view.
		registerBroadcast();
		lazyLoad();
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
		// 懒加载
		@Override
		protected void lazyLoad() {
			if (!isPrepared || !isVisible) {
	return;			}
			initView();
			// Resets to the first page and empties both lists and the adapter, so the fetch
			// replaces the rows instead of extending them; mode and findbox are kept, so an
			// earlier search still applies.
			page = 1;
			if (adapter != null) {
				listWareouth.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
	}

	/**
	 * @场景: 模糊查找
	 */
	public void find(String find) {
		if (find == null) {
			findbox = "";
		} else {
			findbox = find;
		}
		page = 1;
		// Mode 3 makes doInBackground send findbox with the request; a null argument searches with
		// an empty string.
		mode = 3;
		if (adapter != null) {
			listWareouth.clear();
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}

	/**
	 * @场景: 刷新到第一页
	 */
	public void delete() {
		// Same reset as find, but with an empty search string.
		findbox = "";
		mode = 3;
		page = 1;
		if (adapter != null) {
			listWareouth.clear();
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}

	/**
	 * @场景: 清零统计数并刷新显示
	 */
	public void prepareNumber() {
		showNumber = 0;
		finalSum = 0;
		finalMoney=0;
		finaltotal = 0;
		showNumber();
	}

	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		filter.addAction("action.wareouthadd.commit");
		filter.addAction("action.wareouthadd.back");
		filter.addAction("action.wareouthmodi.commit");
		filter.addAction("action.wareouthmodi.delete");
		filter.addAction("action.wareouthmodi.back");
		filter.addAction("action.wareouthmodi.revoke");
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	/**
	 * @场景: 初始化界面控件
	 */
	private void initView() {
		// Session values are read from static fields of MainActivity on each lazy load.
		accid=MainActivity.accid;
		epname=MainActivity.epname;
		accname=MainActivity.accname;
		epid=MainActivity.epid;
		tv_showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) view
				.findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
		et_quick_search = (EditText) view.findViewById(R.id.et_quick_search);
		lv_wareouth = (ListView) view.findViewById(R.id.lv_wareinh);
		lv_wareouth.setOnScrollListener(this);
		lv_wareouth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the edit screen with the row and its list position; the receiver later
				// reads a position extra to find the row to update or remove.
				Intent detailIntent = new Intent(getActivity(),
						WareouthModiActivity.class);
				Wareouth wareouth = (Wareouth) lv_wareouth
						.getItemAtPosition(position);
				detailIntent.putExtra("wareouth", wareouth);
				detailIntent.putExtra("position", position);
				detailIntent.putExtra("fromCash", 1);
				detailIntent.putExtra("accid", accid);
				detailIntent.putExtra("epname", epname);
				startActivity(detailIntent);
			}
		});
	}

	// 滑动事件
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only once scrolling stops at the end of the list. isLoading keeps two
		// loads from overlapping.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				onLoad();
			}
		}

	}

	// 滑动事件
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index just past the last visible row: first 10 with 10 visible gives 20, which equals a
		// total of 20 once the end is reached.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	// 上拉事件
	private void onLoad() {
		// Equal counts mean every server row is shown, so no request is made: 20 of 20 shows the
		// toast, while 20 of 35 fetches the next page.
		if (showNumber == finaltotal) {
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	// 显示总数的方法
	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + finaltotal);
		tv_totalSum.setText("" + finalSum);
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// Counts the digits after the last dot: for "12.5" this is 4 - 2 - 1 = 1, so a zero is
		// appended to give "12.50", while "12.50" gives 2 and is shown unchanged.
		int decimal_number = mFinalMoney.length()- mFinalMoney.lastIndexOf(".")-1;
		if (decimal_number == 1) {
			tv_totalMoney.setText(mFinalMoney+ "0");
		} else {
			tv_totalMoney.setText(mFinalMoney);
		}
	}
	// 自定义Dialog
	public void showProgressBar() {
		// Called from doInBackground on a worker thread, so the dialog is built and shown on the
		// UI thread; onPostExecute cancels it and clears the field.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}

	// 自定义BrdocastReceive
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 零售批发单添加成功的广播
			if (action.equals("action.wareouthadd.commit")) {
				// Steps page back by one but never below 1. After loading pages 1 and 2, page is 3
				// and becomes 2, so the next scroll load fetches page 2 again; rows already held
				// are dropped by the note-id check in onPostExecute.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				int position = intent.getIntExtra("position", -1);
				// Position -1 means no row was passed, and the list and counts stay unchanged.
				if (position != -1) {
					String totalamt = wareouth.getTotalamt();
					String totalcurr = wareouth.getTotalcurr();
					// The return value of deleteItem becomes the loaded count; quantity and money
					// are reduced by the removed document's own totals, with an empty string
					// counting as 0.
					showNumber = adapter.deleteItem(position);
					finaltotal = finaltotal - 1;
					finalSum = finalSum - (totalamt.equals("") ? 0 : Integer.parseInt(totalamt));
					finalMoney = finalMoney - (totalcurr.equals("") ? 0 : Double.parseDouble(totalcurr));
					showNumber();
				}
				// 零售批发添加返回键单的广播
			} else if (action.equals("action.wareouthadd.back")) {
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				String totalamt = wareouth.getTotalamt();
				String totalcurr = wareouth.getTotalcurr();
				// With no adapter yet, the list starts with this one document and the totals come
				// from it alone; if either amount string is empty, both totals are set to 0.
				if (adapter == null) {
					list.add(wareouth);
					adapter = new WareouthAdapter(getActivity(), list);
					lv_wareouth.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = 0;
						finalMoney = 0;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {
					// Otherwise the document is added and its totals are added to the running
					// ones; an empty amount or money string adds nothing to either.
					showNumber = adapter.addItem(wareouth);
					finaltotal = finaltotal + 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0;
					} else {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}
					showNumber();
				}
				// 零售批发单修改成功的广播
			} else if (action.equals("action.wareouthmodi.commit")) {
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				wareouth.getStatetag();
				int position = intent.getIntExtra("position", 0);
				// The edited row replaces the one at position, which is 0 when the extra is
				// missing; quantity and money are then recomputed from all adapter rows, and the
				// document count is left as is.
				showNumber = adapter.upDate(position, wareouth);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
				// 零售批发单修改中的删除
			} else if (action.equals("action.wareouthmodi.delete")) {
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				int position = intent.getIntExtra("position", -1);
				String totalamt = wareouth.getTotalamt();
				String totalcurr = wareouth.getTotalcurr();
				showNumber = adapter.deleteItem(position);
				finaltotal = finaltotal - 1;
				finalSum = finalSum - (totalamt.equals("") ? 0 : Integer.parseInt(totalamt));
				finalMoney = finalMoney - (totalcurr.equals("") ? 0 : Double.parseDouble(totalcurr));
				showNumber();
				// 零售批发单修改中返回键事件
			} else if (action.equals("action.wareouthmodi.back")) {
				Wareouth wareouth = (Wareouth) intent
						.getSerializableExtra("wareouth");
				// Same update path as the commit branch, except that the position defaults to -1.
				int position = intent.getIntExtra("position", -1);
				showNumber = adapter.upDate(position, wareouth);
				finalSum = adapter.getTotalAmount();
				finalMoney = adapter.getTotalMoney();
				showNumber();
				// 零售批发单修改中撤单事件
			} else if (action.equals("action.wareouthmodi.revoke")) {
				int position = intent.getIntExtra("position", -1);
				// Revoke reads its totals from string extras instead of a Wareouth object; a
				// missing or empty value becomes "0" before parsing.
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				if (position != -1) {
					if (totalamt == null || totalamt.equals("")) {
						totalamt = "0";
					}
					if (totalcurr == null || totalcurr.equals("")) {
						totalcurr = "0";
					}
					showNumber = adapter.deleteItem(position);
					if (page - 1 == 0) {
						page = 1;
					} else {
						page = page - 1;
					}
					finaltotal = finaltotal - 1;
					finalSum = finalSum - Integer.parseInt(totalamt);
					finalMoney = finalMoney - Double.parseDouble(totalcurr);
					showNumber();
				}
			}

		}
	}

	/**
	 * @描述: 获取零售列表，拼接请求数据
	 */
	class MyTask extends AsyncTask<String, Void, List<Wareouth>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set again here because loads started from lazyLoad, find and delete don't pass
			// through onScrollStateChanged.
			isLoading=true;
			listWareouth = new ArrayList<Wareouth>(list);
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// The loading dialog is closed first, even when the fragment has lost its activity.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (getActivity() == null) {
				return;
			}
			// A null result comes from an exception, a server syserror or a total below 1; the
			// adapter is rebuilt over the rows already held, and the counters are zeroed only when
			// there are none.
			if (result == null) {
				adapter = new WareouthAdapter(getActivity(), list);
				lv_wareouth.setAdapter(adapter);
				isLoading=false;
				if (list.isEmpty()) {
					showNumber = 0;
					finalMoney = 0;
					finalSum = 0;
					showNumber();
				}
			} else {
				// 按单据id去重
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new WareouthAdapter(getActivity(), result);
					lv_wareouth.setAdapter(adapter);
					showNumber();
					isLoading=false;
				} else {
					adapter.onDataChange(result);
					showNumber();
					isLoading=false;
				}
			}
		}
		@Override
		protected List<Wareouth> doInBackground(String... params) {
//数据请求开始，显示进度条
			showProgressBar();
			try {
				// 调用零售列表的接口
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("ntid", 1);
				jsonObject.put("lastop", epname);
				jsonObject.put("fieldlist", "a.id,a.accid,a.noteno,a.notedate,a.houseid,c.housename,a.custid,b.custname,b.pricetype,b.discount,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag");
				// findbox is sent only after find or delete has switched mode to 3.
				if (mode == 3) {
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("listwareoutcash",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A syserror reply is shown in a prompt dialog on the UI thread and ends the fetch
				// with null.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid, accname, syserror);
						}
					});
					return null;
				}
				// The server total becomes finaltotal even when it is 0; only a positive total
				// advances page and replaces the quantity and money totals.
				finaltotal = json.getInt("total");
				if (finaltotal >= 1) {
					page++;
					finalSum = Integer.parseInt(ArithUtils.format3("#0",
							json.getString("totalamount")));
					finalMoney = Double.parseDouble(ArithUtils.format(0,
							json.getString("totalcurr")));
					JSONArray jsonArray = json.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String noteid = obj.getString("ID");
						// accid is overwritten by each row, so after the loop it holds the last
						// row's value, which the item-click intent then sends.
						accid = obj.getString("ACCID");
						String noteno = obj.getString("NOTENO");
						String notedate = obj.getString("NOTEDATE");
						obj.getString("CUSTID");
						String custname = obj.getString("CUSTNAME");
						String houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						String operant = obj.getString("OPERANT");
						String handno = obj.getString("HANDNO");
						String statetag = obj.getString("STATETAG");
						String totalamt = obj.getString("TOTALAMT");
						String totalcurr = obj.getString("TOTALCURR");
						String prov_pricetype = obj.getString("PRICETYPE");
						String prov_discount = obj.getString("DISCOUNT");
						if(prov_pricetype.equals("")){
							prov_pricetype="";
						}
						
						if(prov_discount.equals("")){
							prov_discount = "";
						}
						// Rows are appended to listWareouth, which already holds the earlier
						// pages, so the returned list is the whole list so far.
						Wareouth wareouth = new Wareouth(noteid, noteno, accid,
								notedate, houseid, operant, statetag,
								handno, totalamt, totalcurr, housename);
						wareouth.setCustname(custname);
						listWareouth.add(wareouth);
					}
				} else {
					return null;
				}
			} catch (Exception e) {
				// Any failure, whether a network error or a malformed reply, shows a network toast
				// if the activity is still attached and returns null.
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
				return null;
			}
			return listWareouth;
		}
	}
}
