/*
 * Shows a paged, filterable list of distribution notes fetched from a server, with swipe-revealed
 * ship and print actions on each row. onCreateView inflates the layout once and calls lazyLoad,
 * which runs initView, getInfo and setListener in that order when the fragment is both prepared
 * and visible, then starts a MyTask. Each MyTask builds its query from shared fields (page,
 * prttag, fhtag, findbox, mode, key), parses the JSON off the UI thread, and in onPostExecute
 * appends the rows, drops duplicate note ids and hands the list to WareDistributionAdapter. The
 * filter radio buttons, find, delete and scrolling to the bottom change those shared fields and
 * then start a new MyTask. The adapter's buttons send their own requests on plain threads and post
 * row and counter updates back to the UI thread.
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

public class WarestockAllFragment extends MyLazyFragment{
	/**
	 * Loading dialog created by showProgressBar on the UI thread and dismissed and nulled by
	 * onPostExecute.
	 */
	private Dialog dialog;
	private RadioGroup rgGroupone;
	private RadioButton numberRb,moneyRb,warenoRb;
	private LayoutInflater inflater;
	private WareDistributionAdapter adapter;
	public  SwipeListView listView;
	/**
	 * Written by onScroll and compared in onScrollStateChanged to detect that the last item,
	 * including the footer, is on screen.
	 */
	private int lastVisibleItem,totalItemCount;
	/**
	 * Rows accumulated across pages; after the first successful load it is the same object the
	 * adapter holds.
	 */
	private List<Wareouth> list=new ArrayList<Wareouth>();
	private int listSize;
	/**
	 * Row count reported by the server (the part before '^' in its total field); onLoad compares
	 * it with list.size() to stop paging.
	 */
	private int total;
	/**
	 * Signature string appended to every request URL; MyTask recomputes it on each run.
	 */
	private String key;
	private String endTime;
	/**
	 * Today's date as yyyy-MM-dd, used for both date bounds in mode 0.
	 */
	private String time1;
	/**
	 * In mode 1, the "stat" intent extra, appended to the list query as is and forwarded to the
	 * picking activity.
	 */
	private String uri,accid="1",epid,epname,accname;
	private SimpleDateFormat df;
	private int mode=0;//0默认模式  1 扁平化管理模式
	/**
	 * Selected filter: 0 uncommitted, 1 committed, 2 shipped, 3 unshipped, as set by the radio
	 * listener. It starts at 0 and is read by the swipe offset, getView's button rule and the ship
	 * success handler.
	 */
	private int tag;
	private String flattag;
	private TextView showRecord,totalRecord;
	private TextView totalMoney,totalSum;
	/**
	 * Second part of the server's total field, shown in totalMoney.
	 */
	private int finalSum;
	/**
	 * Set while a page request is in flight so the scroll listener does not start a second one.
	 */
	private boolean isLoading;
	private boolean isPrepared;
	private View footer;
	private int page=1;//默认页数
	private int prttag = 1;//默认 未提交
	private int fhtag =2;//默认  全部
	private View view;
	private String findbox = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is cached, so a recreated fragment view reuses the inflated layout and runs
		// lazyLoad only the first time.
		if(view == null){
			view = inflater.inflate(R.layout.activity_warestock_all_fragment, null);
			isPrepared = true;
			lazyLoad();
		}
		// The cached view may still be attached to a previous container, and returning a view that
		// has a parent would make the framework throw when it adds it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private void initView() {
		// Copies the static account fields from MainActivity, so they must be set before the
		// fragment loads.
		accid=MainActivity.accid;
		epid=MainActivity.epid;
		accname=MainActivity.accname;
		epname=MainActivity.epname;
		key = SingatureUtil.getSingature(epid);
		df = new SimpleDateFormat("yyyy-MM-dd");
		flattag = getActivity().getIntent().getStringExtra("flattag");
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		rgGroupone=(RadioGroup) view.findViewById(R.id.rdg_filter);
		warenoRb = (RadioButton) view.findViewById(R.id.rbt_filter_uncommit);
		numberRb = (RadioButton) view.findViewById(R.id.rbt_filter_committed);
		moneyRb = (RadioButton) view.findViewById(R.id.rbt_filter_all);
		listView=(SwipeListView) view.findViewById(R.id.infoList);
		totalSum = (TextView) view.findViewById(R.id.tv_totalSum2);
		totalMoney = (TextView) view.findViewById(R.id.tv_totalAmount);
		inflater=LayoutInflater.from(getActivity());
		// The footer's loading row stays hidden until the scroll listener asks for the next page.
		footer=inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);

		// Each branch reloads only when its filter value differs from the current one, resets page
		// to 1 and drops the previous filter's rows before fetching. For example, going from
		// uncommitted to committed sets prttag 0, fhtag 2 and tag 1.
		rgGroupone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				//rdg_filter
				if(checkedId==R.id.rbt_filter_uncommit)//未提交
				{
					if(prttag != 1){
						if(adapter != null){
							adapter.clear();
						}
						prttag = 1 ; //未提交
						fhtag = 2;  // 全部
						tag=0;
						page = 1;
						new MyTask().execute();
					}
				}
				else if (checkedId==R.id.rbt_filter_committed)
				{
					if(prttag!=0){
						if(adapter != null){
							adapter.clear();
						}
						prttag = 0; // 已提交
						fhtag = 2;  // 全部
						page = 1;
						tag=1;
						new MyTask().execute();
					}
				}else if(checkedId==R.id.rbt_filter_all){
					// Shipped and unshipped filter on fhtag and set prttag to 2, while the two
					// commit filters set fhtag to 2.
					if(fhtag!=1){
						if(adapter != null){
							adapter.clear();
						}
						fhtag =1;  //已 发货
						prttag = 2;  // 全部
						page = 1;
						tag=2;
						new MyTask().execute();
					}
				}else if(checkedId==R.id.rbt_filter_weifahuo){
					if(fhtag!=0){
						if(adapter != null){
							adapter.clear();
						}
						fhtag =0 ;  //未 发货
						prttag = 2;  // 全部
						page = 1;
						tag=3;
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
	 * Resets paging and empties the rows but starts no request; the caller must trigger the next
	 * load.
	 */
	public void refrashdate(){
		page=1;
		if(adapter != null){
			list.clear();
			adapter.clear();
		}
	}

	//查询
	public void find(String find){
		if(find==null){
			findbox = "";
		}else{
			findbox = find;
		}
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();

	}
	//清除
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
	 * Called from doInBackground, so the dialog is created on the UI thread and kept in the field
	 * for onPostExecute to dismiss.
	 */
	public void showProgressBar() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}


	/**
	 * When every reported row is held (for example 45 of total 45), it hides the footer and shows
	 * a toast without a request. It returns without clearing isLoading, so scroll loading stays
	 * off until another MyTask (filter change, find or delete) finishes.
	 */
	private void onLoad() {
		if(list.size()==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
			return;
		}
		new MyTask().execute();

	}

	@Override
	protected void lazyLoad() {
		page=1;
		if (isPrepared && isVisible) {
			initView();
			getInfo();
			setListener();
			Log.v("lk", "到lazy这一步");
			new MyTask().execute();
		}
	}
	private void setListener() {
		listView.setOnScrollListener(new myScroll());

		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean right) {
				Log.d("info", "onOpened:" + position+","+right);
			}

			@Override
			public void onClosed(int position, boolean right) {
				Log.d("info", "onClosed:" + position + "," + right);
			}

			@Override
			public void onListChanged() {
				Log.d("info", "onListChanged");
			}

			@Override
			public void onMove(int position, float x) {
				Log.d("info", "onMove:" + position + "," + x);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {

				Log.d("info", "onStartOpen:" + position + "," + action + ","
						);
				// The row's checkcurr must parse as an integer, otherwise Integer.valueOf throws
				// NumberFormatException.
				Wareouth w= (Wareouth) listView.getItemAtPosition(position);
				int overtag = Integer.valueOf(w.getCheckcurr());
				// left_offset5 is used in the same cases in which getView hides the ship button
				// (tag 2, or tag 0 or 1 with a shipped row); every other case uses left_offset22.
				if(tag == 2) {
					listView.setOffsetLeft(getResources().getDimension(R.dimen.left_offset5));
				}else if(tag == 0 || tag == 1){
					//3是未过账执行查看操作  2为全部数据
					if(overtag == 1 ){
						listView.setOffsetLeft(getResources().getDimension(R.dimen.left_offset5));
					}else {
						listView.setOffsetLeft(getResources().getDimension(R.dimen.left_offset22));
					}
				} else {
					listView.setOffsetLeft(getResources().getDimension(R.dimen.left_offset22));
				}
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("info", "onStartClose:" + position + "," + right);
			}

			@Override
			public void onClickFrontView(int position) {
				Intent i = new Intent(getActivity(),WarestockwpPickingActivity.class);
				// A position without a row item, such as the footer added with no data, returns
				// null and opens nothing.
				Wareouth wouth = (Wareouth) listView.getItemAtPosition(position);
				if (wouth == null) {
					return;
				}
				i.putExtra("wareouth", wouth);
				i.putExtra("position", position);
				i.putExtra("accid", accid);
				i.putExtra("epname", epname);
				i.putExtra("xsnoteno",wouth.getVtname());
				// Without flattag the picking activity gets entertag 1; otherwise it gets the
				// flat-mode marker and the same stat query string used for the list.
				if(TextUtils.isEmpty(flattag)){
					i.putExtra("entertag", 1);
				}else{
					i.putExtra("flattag", "bb");
					i.putExtra("stat", uri);
				}
				i.putExtra("tag", tag);//0为未过账 1位已过账 2为全部数据
				i.putExtra("wheredistag", 3);//仓库配货单入口 3
				i.putExtra("overtag",Integer.valueOf(wouth.getCheckcurr()));
				startActivity(i);

			}

			@Override
			public void onClickBackView(int position) {
				Log.d("info", "onClickBackView:" + position);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				Log.d("info", "onDismiss");
			}

			@Override
			public void onFirstListItem() {
				Log.d("info", "onFirstListItem");
			}

			@Override
			public void onLastListItem() {
				Log.d("info", "onLastListItem");
			}

			@Override
			public void onChoiceStarted() {
				Log.d("info", "onChoiceStarted");
			}

			@Override
			public void onChoiceEnded() {
				Log.d("info", "onChoiceEnded");
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
				Log.d("info", "onChoiceChanged:" + position + ", " + selected);
			}
		});
	}

	private void getInfo() {
		// Any non-empty flattag other than "bb" changes neither mode nor time1.
		if(TextUtils.isEmpty(flattag)){
			// 判断是否为扁平化管理 默认模式
				mode=0;
				time1 = df.format(new Date()).toString().trim();
		}else{
			if(flattag.equals("bb")){
				// 判断是否为扁平化管理 用户模式
				mode = 1;
				uri = getActivity().getIntent().getStringExtra("stat");
			}
		}
	}

	/**
	 * Zeroes the counters without refreshing the labels; showNumber must be called to display
	 * them.
	 */
	public void prepareNumber() {
		listSize = 0;
		total = 0;
	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Shows the server's row count and sum, not the number of rows currently held.
	 */
	public void showNumber() {
		totalSum.setText("" + total);
		totalMoney.setText("" + finalSum);
	}

	/**
	 * Each execution fetches one page. Instances are single-use, so every reload creates a new
	 * MyTask.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
		private List<Wareouth> rows;
		protected void onPreExecute() {
			super.onPreExecute();
			// Set before the background work starts so a scroll that settles meanwhile does not
			// start another page.
			isLoading = true;
			rows = new ArrayList<Wareouth>();
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the activity check, so it closes even if the fragment
			// has been detached.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A detached fragment has no activity to draw into, so the result is dropped.
			if (getActivity() == null) {
				return;
			}
			// A null result (server error, zero total or an exception) shows zero counts when no
			// rows are held. isLoading is cleared on either path.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					totalSum.setText("0");
					totalMoney.setText("0");
				}
			} else {
				list.addAll(result);
				result = list;
				// 去除重复工单号的数据
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// On success, result becomes the fragment's list. The adapter stores the same
				// reference, so adapter.clear() and the row removal after shipping also empty or
				// shrink this list.
				list = result;
				listSize = list.size();
				// The adapter is created once, on the first successful page; later pages only
				// notify it.
				if (adapter == null) {
					adapter = new WareDistributionAdapter(getActivity(),
							result, 0, listView);
					listView.setAdapter(adapter);
					Log.v("lk", "到了这一步");
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				} else {
					// The same list object is passed back, so this amounts to a data-set-changed
					// notification.
					adapter.onDataChange(result);
					listView.requestLayout();
					listView.invalidate();
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					Log.v("lk", "到了这vv步");
					isLoading = false;
				}
			}
		}


		@Override
		protected List<Wareouth> doInBackground(String... params) {
			List<Wareouth> list = null;
			// The signature is recomputed here so each request carries a fresh key.
			key = SingatureUtil.getSingature(epid);
			showProgressBar();
			String uri1 = null;
			// In mode 0 both date bounds are set to today's date; in mode 1 the stat string takes
			// their place.
			if (mode == 0) {
				uri1 = Constants.HOST
						+ "action=warepeihlist1"
						+ "&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&accid="
						+ accid
						+ "&mindate="
						+ time1
						+ "&maxdate="
						+ time1
						+ "&statetag=3"
						+ "&prttag="
						+ prttag
						+ "&fhtag="
						+ fhtag
						+ key
						+""
						+"&findbox="+findbox
						+"&fieldlist=a.noteno,a.notedate,a.custid,b.custname," +
						"a.totalamt,a.remark,a.operant,a.checkman,a.id,a.totalcurr,a.statetag," +
						"a.totalfactamt,a.overbj,a.xsnoteno";
				Log.v("lk", uri1);
			}else if(mode==1){
				uri1 = Constants.HOST
						+ "action=warepeihlist1"
						+ "&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&accid="
						+ accid
						+ uri
						+ "&statetag=3"
						+ "&prttag="
						+ prttag
						+ "&fhtag="
						+ fhtag
						+ key
						+ ""
						+"&findbox="+findbox
						+"&fieldlist=a.noteno,a.notedate,a.custid,b.custname," +
						"a.totalamt,a.remark,a.operant,a.checkman,a.id,a.totalcurr,a.statetag," +
						"a.totalfactamt,a.overbj,a.xsnoteno";
			}
			Log.v("lk", uri1);
			URI url = URI.create(uri1);
			try {
				String ret = HttpUtils.get(url);
				JSONObject mJsonObject = new JSONObject(ret);
				String mString = mJsonObject.toString();
				// Tests the serialized JSON for the text anywhere, key or value. The server's
				// message is shown in a prompt dialog and the method returns null, leaving the
				// rows unchanged.
				if(mString.contains("syserror")){
					final String syserror = mJsonObject.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid,accname, syserror);
						}
					});
				}else{
					Log.v("lk", mJsonObject.toString());
					String mTotal = mJsonObject.getString("total");
					// The total field holds two numbers separated by '^'; for "45^1200", total
					// becomes 45 and finalSum 1200. A missing part or a non-number throws, which
					// reaches the catch below.
					String State[] = mTotal .split("\\^");
					total = Integer.parseInt(State[0]);
					// page advances only when the server reports rows. With a total of 0 the list
					// stays null and onPostExecute takes its empty path.
					if (total >=1) {
						page++;
						finalSum = Integer.parseInt(State[1]);
						JSONArray jsonArray = mJsonObject.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String custid = obj.getString("CUSTID");
							String custname = obj.getString("CUSTNAME");
							String operant = obj.getString("OPERANT");
							String totalamt = obj.getString("TOTALAMT");
							// Keeps the part before the last '.', so "12.00" becomes "12". A value
							// with no '.' makes substring throw, and the whole page is then
							// reported as a network failure.
							String totalamt1 = totalamt.substring(0, totalamt.lastIndexOf("."));
							//已配数
							String yptotalamt = obj.getString("TOTALFACTAMT");
							String yptotalamt1 = yptotalamt.substring(0, yptotalamt.lastIndexOf("."));
							//挂账数
							String ypptotalamt = obj.getString("TOTALCYAMT");
							String ypptotalamt1 = ypptotalamt.substring(0, ypptotalamt.lastIndexOf("."));

							// getView reads these values back through the same getters, so
							// changing a mapping here changes which label shows the value.
							String totalcurr = obj.getString("CHECKMAN");
							String stattag = obj.getString("STATETAG");
							String overbj = obj.getString("OVERBJ");
							String xsnoteno = obj.getString("XSNOTENO");
							Wareouth w = new Wareouth(noteid, noteno, notedate, custid,
									custname, operant, totalamt1, totalcurr);
							w.setCent(stattag);
							//字段重用 setBalcent(已配数量）
							w.setBalcent(yptotalamt1);
							//字段重用 setGuazhang(挂账）
							w.setGuazhang(ypptotalamt1);
							// OVERBJ becomes the shipped flag (0 or 1) that getView, the swipe
							// offset and the picking intent all parse as an integer.
							w.setCheckcurr(overbj);
							w.setVtname(xsnoteno);
							// Rows go into rows, this page's own list; onPostExecute appends
							// it to the fragment's list, so pages accumulate.
							rows.add(w);
						}
						list = rows;

					}
				}
			}catch (Exception e)
			{
				// Any exception, whether from the network, parsing or a missing JSON key, returns
				// null with a connectivity toast.
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(activity,
														"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG)
														.show();
											}
										});
				}
			return list;
		}

	}

	private class myScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount) {
			// 滚动中
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			WarestockAllFragment.this.totalItemCount = totalItemCount;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when the list has settled at the bottom and no request is running.
			if (totalItemCount == lastVisibleItem
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}


	/**
	 * Holds the same list object as the fragment, so clear, deleteItem and the row removal after
	 * shipping change the fragment's rows too.
	 */
	public class WareDistributionAdapter extends BaseAdapter {
		private Context context;
		private List<Wareouth> list;
		private LayoutInflater inflater;
		private SwipeListView mSwipeListView;
		public WareDistributionAdapter(Context context, List<Wareouth> list, int tag, SwipeListView mSwipeListView) {
			super();
			this.context = context;
			this.list = list;
			this.mSwipeListView=mSwipeListView;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the held reference and redraws; it returns the new row count.
		 */
		public int onDataChange(List<Wareouth> list) {
			this.list = list;
			this.notifyDataSetChanged();
			return getCount();
		}

		/**
		 * Empties the list in place rather than swapping it, which also empties the fragment's
		 * list that shares it.
		 */
		public void clear(){
			this.list.clear();
			this.notifyDataSetChanged();
		}


		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}


		//修改发货状态 未发货为0，已发货为1
		public void updateNumberStatus(int i, String statag){
			Wareouth w=list.get(i);
			w.setCheckcurr(statag);
			list.set(i,w);
			this.notifyDataSetChanged();
		}

		/**
		 * Removes by adapter position and returns the remaining count; the fragment's listSize and
		 * total are not adjusted here.
		 */
		public int deleteItem(int position){
			list.remove(position);
			this.notifyDataSetChanged();
			return getCount();
		}

		/**
		 * Overwrites row i's displayed sum, amount, customer and operator; sum is stored as text
		 * through setTotalcurr.
		 */
		public void updateNumberStatus(int i, int  sum,String money,String custname,String operant){
			Wareouth w=list.get(i);
			w.setTotalcurr("" + String.valueOf(sum));
			w.setHousename(money);
			w.setCustname(custname);
			w.setOperant(operant);
			list.set(i,w);
			this.notifyDataSetChanged();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Ids are plain positions, so they change when rows are removed.
		 */
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.warestock_all_fragment_item, null);
				holder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);//工单号
				holder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate);//日期
				holder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_wareouth_notesum);
				holder.tv_yipei = (TextView) convertView.findViewById(R.id.tv_wareouth_notesuma);//已配数
				holder.tv_chayi = (TextView) convertView.findViewById(R.id.tv_wareouth_notesumaa);//挂账数
				holder.tv_xsnote = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumberbb);//销售单号

				holder.tv_noteMoney=(TextView) convertView.findViewById(R.id.tv_wareouth_notemoney);
				holder.tv_operant = (TextView) convertView.findViewById(R.id.tv_wareouth_noteoperant);
				holder.tv_cust = (TextView) convertView.findViewById(R.id.tv_wareouth_notecustname);
				holder.btn_delete1 = (Button) convertView.findViewById(R.id.btn_delete);
				holder.btn_modi1 = (Button) convertView.findViewById(R.id.btn_modi);
				holder.btn_see=(Button) convertView.findViewById(R.id.btn_see);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Wareouth w = list.get(position);
			holder.btn_delete1.setVisibility(View.GONE);
			holder.btn_modi1.setVisibility(View.VISIBLE);
			holder.btn_modi1.setText("发货");
			holder.btn_see.setText("打印");
			// Parsed again at each bind; a value other than 0 or 1 leaves the note number's text
			// colour as it was.
			int overtag = Integer.valueOf(w.getCheckcurr());
			//未发货为 0 已发货为 1
			if(overtag == 0){
				holder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));
			}else if(overtag == 1){
				holder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.font_text_color));
			}
			//  tag = 0 未过账   1 已过账   2 全部数据  3 未过账 执行查看操作
			if(tag ==2){
				holder.btn_modi1.setVisibility(View.GONE);
			}else if(tag ==0 ||  tag ==1){
				//3是未过账执行查看操作  2为全部数据
				if(overtag == 1 ){
					holder.btn_modi1.setVisibility(View.GONE);
				}
			}


			holder.tv_noteNo.setText(w.getNoteno());
			// Keeps the first ten characters, the yyyy-MM-dd part of a longer timestamp; a shorter
			// string makes substring throw.
			String date = w.getNotedate().substring(0, 10);
			holder.tv_noteDate.setText(date);
			holder.tv_noteSum.setText(w.getTotalcurr());
			holder.tv_yipei.setText(w.getBalcent());
			holder.tv_chayi.setText(w.getGuazhang());
			holder.tv_noteMoney.setText(w.getHousename());
			holder.tv_xsnote.setText(w.getVtname());
			holder.tv_operant.setText(w.getTotalamt());
			holder.tv_cust.setText(w.getStatetag());
			// After confirmation, it sends opid 7 for this row on a new thread; the results are
			// posted back through the context, which is the hosting activity passed in
			// onPostExecute.
			holder.btn_modi1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final AlertDialog.Builder adb = new AlertDialog.Builder(context);
					adb.setCancelable(false);
					adb.setMessage("确定要发货?").setNegativeButton("取消", null);
					adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// 发货
									String key = SingatureUtil.getSingature(MainActivity.epid);
									String uri = null;
									uri = Constants.HOST
											+ "action=changewarepeihbyid&accid="
											+ MainActivity.accid
											+ "&id="+ w.getNoteid()
											+ "&noteno="+ w.getNoteno()
											+ "&opid=7"
											+ key;
									Log.v("lk",uri);
									URI url = URI.create(uri);
									String ret;
									try {
										ret = HttpUtils.get(url);
										JSONObject jsonObject = new JSONObject(ret);
										String result = jsonObject.toString();
										int ii = Integer.parseInt(jsonObject.getString("result"));
										final String msg = jsonObject.getString("msg");
										// The server's result field must be "1" for success; any
										// other value shows the server's msg.
										if (ii == 1) {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
													// 0为未过账 1为已过账 2为全部数据 3为未过账执行查看操作
													if(tag ==0 ||  tag ==1
															){
														//未发货状态 点击发货后 改为已发货
														if(overtag==0){
															w.setCheckcurr("1");
															adapter.notifyDataSetChanged();
														}

														Log.v("lk", "这里的tag" + tag);
													}else if(tag==3){
														Log.v("lk", "这里的tag" + tag);
														list.remove(w);
														WareDistributionAdapter.this.notifyDataSetChanged();
														listSize = listSize-1;
														total=total-1;
														showRecord.setText("" + listSize);
														totalRecord.setText(""+total);
														finalSum=finalSum-Integer.valueOf(w.getTotalcurr());
														showNumber();
														mSwipeListView.closeOpenedItems();
													}

												}
											});
										} else {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(context, msg,
															Toast.LENGTH_SHORT).show();
													Log.v("info", "配货失败。。。。。");
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
										((Activity) context).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(context, "您的网络不佳，请检查连接是否正常",
														Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							})
									.start();
						}
					});
					AlertDialog ad = adb.create();
					ad.show();
				}
			});
			// It sends opid 8 for this row the same way; on success it only closes the open swipe,
			// with no change to the row or the counters.
			holder.btn_see.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					final AlertDialog.Builder adb = new AlertDialog.Builder(context);
					adb.setCancelable(false);
					adb.setMessage("确定要后台打印?")
							.setNegativeButton("取消", null);
					adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// 打印后台
									String key = SingatureUtil.getSingature(MainActivity.epid);
									String uri = null;
									uri = Constants.HOST
											+ "action=changewarepeihbyid&accid="
											+ MainActivity.accid
											+ "&id="+ w.getNoteid()
											+ "&noteno="+ w.getNoteno()
											+ "&opid=8"
											+ key;
									Log.v("lk",uri);
									URI url = URI.create(uri);
									String ret;
									try {
										ret = HttpUtils.get(url);
										JSONObject jsonObject = new JSONObject(ret);
										String result = jsonObject.toString();
										int ii = Integer.parseInt(jsonObject.getString("result"));
										final String msg = jsonObject.getString("msg");
										if (ii == 1) {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
													mSwipeListView.closeOpenedItems();

												}
											});
										} else {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(context, msg,
															Toast.LENGTH_SHORT).show();
													Log.v("info", "配货失败。。。。。");
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
										((Activity) context).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(context, "您的网络不佳，请检查连接是否正常",
														Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							})
									.start();
						}
					});
					AlertDialog ad = adb.create();
					ad.show();
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's views in the convertView tag so getView avoids repeated findViewById
		 * calls.
		 */
		class ViewHolder {
			TextView tv_noteNo;
			TextView tv_noteDate;
			TextView tv_yipei;
			TextView tv_chayi;
			TextView tv_xsnote;
			TextView tv_noteSum;
			TextView tv_noteMoney;
			TextView tv_operant;
			TextView tv_cust;
			Button btn_delete1,btn_see;
			Button btn_modi1;
		}
	}


}
