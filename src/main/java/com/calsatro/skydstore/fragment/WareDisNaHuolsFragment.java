/*
 * Shows a paged list of records fetched from the server for one customer id, inside a host
 * activity that must be a WareDistributionAddActivity. Each MyTask runs one GET request for the
 * current page and parses the JSON rows. It appends them to the shared list, removes entries with
 * duplicate note ids and refreshes the adapter and the count labels. Scrolling to the footer while
 * idle loads the next page until the list size reaches the server's total. Public methods called
 * from outside change the customer id, search text or URL mode, reset page to 1, and most then
 * clear the list and start a new task.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.NoteDetailsActivity;
import com.calsatro.skydstore.activity.WareDistributionAddActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.WAREDISScollView;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareDisNaHuolsFragment extends MyLazyFragment{
	private View view;
	private View footer;
	public ListView listView;
	private WAREDISScollView headerScroll;
	private WareDisNaHuolsAdapter adapter;
	private TextView showRecord, totalRecord;
	private LayoutInflater inflater;
	private Intent intent;
	/**
	 * listSize is what showRecord displays; total is overwritten by each successful response and
	 * is compared with list.size() in onLoad.
	 */
	private int listSize, total;// 列表的数据量，服务器列表的总数据量

	/**
	 * page starts at 1, goes up by one after each response whose total is at least 1, and is set
	 * back to 1 by every reset method.
	 */
	private int page = 1, // 加载数据的当前页面
			lastVisibleItem, // 最后一行可视的行号
			totalItemCount; // 总行数
	private String sort = "wareno";
	private String order = "asc";
	private String accid = "1";
	private String epid, key, accname, epname;
	private String noteId, flattag;// 传进来的层级标志
	private String amount, statetag, codeName, curr;
	private String rateCUR, rateAMT;
	private List<Wareouth> list = new ArrayList<Wareouth>();// 数据
	private boolean isLoading;// 是否正在加载
	private String endTime;
	private Dialog dialog;// 加载圈

	/**
	 * 0 builds the request with accid; 1 inserts the uri fragment after the action and leaves
	 * accid out.
	 */
	private int mode = 0;
	private String findbox = "";
	private WareDistributionAddActivity wareDistributionAddActivity;

	private String uri;

	/**
	 * Customer id sent with every request until one of the getcustid or refreshDate methods
	 * replaces it.
	 */
	private String custid = "77777";

	/**
	 * This fragment's scroll views: the header's from initView and one per inflated row from
	 * addHViews. onScrollChanged moves them all together.
	 */
	protected List<WAREDISScollView> mHScrollViews = new ArrayList<WAREDISScollView>();

	/**
	 * Set once the layout is inflated; lazyLoad does nothing before that.
	 */
	private boolean isPrepared;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached, so inflation and the first lazyLoad happen only on the
		// first call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_waredisnahuohistroy, null);
			isPrepared = true;
			lazyLoad();
		}
		// 缓存的view需要判断是否已经被加入parent，如果有就直接移除
		// 不然再次显示fragment会报错
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Needs the MainActivity static session fields to be set already; the cast throws if the host
	 * is another activity type.
	 */
	private void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;

		key = SingatureUtil.getSingature(epid);
		flattag = getActivity().getIntent().getStringExtra("flattag");
		wareDistributionAddActivity = (WareDistributionAddActivity) getActivity();
		showRecord = (TextView) view
				.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view
				.findViewById(R.id.tv_common_totalRecord);
		listView = (ListView) view
				.findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The footer's loading row stays hidden until myScroll shows it for a next-page load.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setOnScrollListener(new myScroll());
		headerScroll = (WAREDISScollView) view
				.findViewById(R.id.item_scroll_title);
		// The header goes in first, so rows added later by addHViews can copy its horizontal
		// offset.
		mHScrollViews.add(headerScroll);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	// 搜索按钮
	public void find(String string) {
		if (string == null) {
			findbox = "";
		} else {
			findbox = string;
		}
		// A new search starts from the first page; list and adapter hold the same list after the
		// first load, so both clears empty one object.
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();

		}

		new MyTask().execute();
	}

	// 清空搜索条件并重新加载
	public void delete() {
		findbox = "";
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();

		}

		new MyTask().execute();
	}

	// 显示dialog
	public void showProgressBar() {

		// Called from doInBackground, so the dialog has to be created and shown on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();

			}
		});
	}

	// 加载下一页
	private void onLoad() {

		// 判断是否读取玩所有数据
		if (list.size() == total) {
			// Example: total 45 and 45 rows held means no request is sent, and only the toast
			// appears.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_LONG).show();
		} else {
			new MyTask().execute();

		}
	}

	/**
	 * Run once per page; onPreExecute sets isLoading, and onPostExecute clears it on every path
	 * that reaches the UI.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
		private List<Wareouth> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Wareouth>();
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);

			// 删除加载等待对话框
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Returns early if the fragment is detached; isLoading then stays true.
			if (getActivity() == null) {
				return;
			}
			Log.v("lk", "他的客户mmid" + custid);

			// 当连不上服务器等异常时，直接显示0
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null result means an error, a syserror reply or total below 1; the labels are
			// reset only if nothing was loaded before.
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			} else {
				// Rows of the new page are appended to the accumulated list, and result then
				// refers to that same list.
				list.addAll(result);
				result = list;

				// 过滤list,去除重复数据
				for (int i = 0; i < result.size(); i++) {
					// Scanning j from the end keeps the first occurrence of each note id, and
					// removing at j never shifts indices still to be checked. Example ids
					// A,B,A,C,B: i=0 removes index 2, giving A,B,C,B; i=1 removes index 3, giving
					// A,B,C.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);

						}
					}
				}

				// result is the same list object this page was appended to above, so the fragment
				// and the adapter share it, and adapter.clear() also empties this list.
				list = result;
				listSize = list.size();
				// 第一次使用时，初始化Adapter
				if (adapter == null) {
					// The adapter keeps a reference to this list rather than a copy, so later
					// appends and clears reach it directly.
					adapter = new WareDisNaHuolsAdapter(getActivity(), result);
					listView.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");

					isLoading = false;

				}

				// 不是第一次使用，更新数据列表
				else {

					// result is the same list the adapter already holds, so this mainly triggers
					// notifyDataSetChanged.
					adapter.onDataChange(result);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");

					isLoading = false;
				}

			}

		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {

			key = SingatureUtil.getSingature(epid);

			// Several calls in a row can show several dialogs, but onPostExecute dismisses only
			// the one stored last.
			showProgressBar();

			// 搜索内容需编码后再拼接到请求参数中
			String findboxParam;
			try {
				// The search text is URL-encoded as UTF-8 so spaces and non-ASCII characters can
				// be sent in the query; on encoding failure the raw text is used.
				findboxParam = URLEncoder.encode(findbox, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				findboxParam = findbox;
			}

			String uriAPI = null;
			// A mode other than 0 or 1 leaves uriAPI null, and URI.create then throws outside the
			// try block.
			if (mode == 0) {
				uriAPI = Constants.HOST
						+ "action=findwareouth&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&custid="
						+ custid
						+ "&accid="
						+ accid
						+ key + "&findbox=" + findboxParam;
			} else if (mode == 1) {

				uriAPI = Constants.HOST
						+ "action=findwareouth"
						+ uri
						+ "&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&custid="
						+ custid
						+ key + "&findbox=" + findboxParam;

			}
			Log.v("lk", uriAPI);
			URI uri = URI.create(uriAPI);

			List<Wareouth> listMyTask = null;
			try {
				String jsonString = HttpUtils.get(uri);// 执行GET请求

				// 转换成JSON对象
				JSONObject jsonObject = new JSONObject(jsonString);
				String mString = jsonObject.toString();
				// 服务器返回 syserror
				if (mString.contains("syserror")) {
					final String syserror = jsonObject.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid,
									accname, syserror);
						}
					});
				} else {
					Log.v("lk", jsonObject.toString());

					total = jsonObject.getInt("total");
					// When total is 0, page is not advanced and null is returned, so the labels
					// show the empty state.
					if (total >= 1) {
						page++;

						JSONArray jsonArray = jsonObject.getJSONArray("rows");

						// Rows go into this page's own list; onPostExecute appends it to the
						// accumulated list, which then holds every row loaded so far.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("ID");
							String notedate = obj.getString("NOTEDATE");
							String noteno = obj.getString("NOTENO");
							String notetype = obj.getString("NOTETYPE");
							String totalamt = obj.getString("TOTALAMT");
							String totalcurr = obj.getString("TOTALCURR");

							String operant = obj.getString("OPERANT");
							String notename = obj
									.getString("NOTENAME");
							String rownum = obj.getString("ROWNUMBER");

							Wareouth wareouth = new Wareouth(id, notedate,
									noteno, notetype, totalamt, totalcurr,
									operant, rownum);
							// The NOTENAME value is stored via setNtid; getView shows it in the
							// third column.
							wareouth.setNtid(notename);
							rows.add(wareouth);

						}
						listMyTask = rows;
					}
				}

			} catch (Exception e) {
				// Any parse or network failure yields null, and the toast is posted to the UI
				// thread because this runs on a background thread.
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_LONG).show();
					}
				});
			}

			return listMyTask;
		}

		

	}

	@Override
	protected void lazyLoad() {
		// page is reset even when the check below returns early.
		page = 1;

		if (!isPrepared || !isVisible) {

			return;

		}
		initView();
		Log.v("lk", "到lazy这一步");
		new MyTask().execute();

	}

	/**
	 * Clears only the counters, without touching the list or the labels.
	 */
	public void prepareNumber() {
		listSize = 0;
		total = 0;
	}

	// 适配器
	public class WareDisNaHuolsAdapter extends BaseAdapter {

		private Context context;
		private List<Wareouth> list;
		private LayoutInflater inflater;

		public WareDisNaHuolsAdapter(Context context, List<Wareouth> list) {

			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the adapter's list reference and returns the new row count.
		 */
		public int onDataChange(List<Wareouth> list2) {
			this.list = list2;
			this.notifyDataSetChanged();

			return getCount();

		}

		/**
		 * Inserts at position 0 so the new record shows at the top.
		 */
		public int addItem(Wareouth wareAdd) {
			list.add(0, wareAdd);
			this.notifyDataSetChanged();
			return getCount();
		}

		/**
		 * wareId is used as a list index, not an id, because the int overload of List.remove is
		 * chosen.
		 */
		public int deleteItem(int wareId) {
			list.remove(wareId);

			this.notifyDataSetChanged();
			return getCount();
		}

		public int upDate(int postion, Wareouth addwareAdd) {

			list.set(postion, addwareAdd);
			this.notifyDataSetChanged();

			return getCount();
		}

		public void clear() {
			list.clear();
			this.notifyDataSetChanged();

		}

		// 作废一笔单据
		public void revokeNote(int postion) {
			// Marks the record with statetag "0" in place; the set call stores the same object
			// back.
			Wareouth object = list.get(postion);
			object.setStatetag("0");

			list.set(postion, object);
			notifyDataSetChanged();
		}

		/**
		 * Truncates each totalamt at its last dot and sums the integer parts. Example: "12.50" and
		 * "3" give 15. A value that is not numeric after truncation throws NumberFormatException.
		 */
		public int getTotalAmount() {
			int a = 0;
			for (int i = 0; i < list.size(); i++) {
				String mAmount = list.get(i).getTotalamt();
				if (mAmount.contains(".")) {
					mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
				}
				a += Integer.parseInt(mAmount);

			}

			return a;

		}

		/**
		 * Sums totalcurr as doubles, so fractions are kept, unlike getTotalAmount.
		 */
		public double getTotalMoney() {
			double money = 0;

			for (int i = 0; i < list.size(); i++) {
				money = money + Double.parseDouble(list.get(i).getTotalcurr());

			}
			return money;
		}

		@Override
		public int getCount() {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;

			// A freshly inflated row registers its scroll view, so it follows the header's
			// horizontal scrolling; recycled rows are already registered.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.waredishistory_item,
						null);

				addHViews((WAREDISScollView) convertView
						.findViewById(R.id.item_scroll_title));

				viewHolder.tv_bianhao = (TextView) convertView
						.findViewById(R.id.sortNum);
				viewHolder.tv_kucun = (TextView) convertView
						.findViewById(R.id.textView1);
				viewHolder.tv_bcyn = (TextView) convertView
						.findViewById(R.id.textView2);
				viewHolder.tv_ljyn = (TextView) convertView
						.findViewById(R.id.textView3);
				viewHolder.tv_lsj = (TextView) convertView
						.findViewById(R.id.textView4);
				viewHolder.RelativeLayout2=(LinearLayout)convertView.findViewById(R.id.RelativeLayout2);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Wareouth wareouth = list.get(position);
			// 调用方法截取,前4位
			String str=wareouth.getNoteno();
			// The note number must be at least 10 characters: characters 0 to 4 and 5 to 10 are
			// shown on two lines, so character 4 is dropped. Example "ABCD-12345" shows "ABCD" and
			// "12345".
			String notedate=str.substring(0, 4);
			viewHolder.tv_kucun.setText(notedate + "\r\n"
					+ str.substring(5, 10));

			//　调用方法，截取前9位
			String danjudata=wareouth.getNotedate();
			// Shows the first 9 characters of the date value and the rest on a second line; a
			// shorter value throws StringIndexOutOfBoundsException.
			String danjuString=danjudata.substring(0,9);
			viewHolder.tv_bianhao.setText(danjuString+"\r\n"+danjudata.substring(9, danjudata.length()));
			viewHolder.tv_bcyn.setText(wareouth.getNtid());
			// The statetag column shows the part before the dot and, like the amount column, turns
			// the underline colour when zero.
			checkStrAndSetTxt(viewHolder.tv_ljyn,
					getIntMoney(wareouth.getStatetag()));
			checkStrAndSetTxt(viewHolder.tv_lsj, wareouth.getTotalamt());
			viewHolder.tv_bianhao.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The "noteno" extra carries the value of getNotedate(), and "noteType" the
					// value of getOperant().
					String noteno = wareouth.getNotedate();
					String noteType = wareouth.getOperant();

					intent = new Intent();
					intent.setClass(getActivity(), NoteDetailsActivity.class);
					intent.putExtra("noteno", noteno);
					intent.putExtra("noteType", noteType);
					startActivity(intent);

				}
			});
			// Tapping anywhere on RelativeLayout2 opens the same details screen as tapping the
			// first column.
			viewHolder.RelativeLayout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String noteno = wareouth.getNotedate();
					String noteType = wareouth.getOperant();

					intent = new Intent();
					intent.setClass(getActivity(), NoteDetailsActivity.class);
					intent.putExtra("noteno", noteno);
					intent.putExtra("noteType", noteType);
					startActivity(intent);
				}
			});
			
			
			return convertView;
		}

		class ViewHolder {
			TextView tv_bianhao, tv_kucun, tv_bcyn, tv_ljyn, tv_lsj;
			LinearLayout RelativeLayout2;
		}
	}

	public void addHViews(final WAREDISScollView hScrollView) {
		// A new row copies the offset of the most recently registered scroll view; posting to the
		// list defers scrollTo until after the row is laid out.
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			WAREDISScollView scrollView = mHScrollViews.get(size - 1);
			final int scrollPos = scrollView.getScrollX();
			if (scrollPos != 0) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollPos, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}

	public void onScrollChanged(int l, int t, int oldl, int oldt,
			HorizontalScrollView mTouchView) {
		for (WAREDISScollView scrollView : mHScrollViews) {
			// 防止重复滑动
			if (mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	// 文本数字单独处理
	private void checkStrAndSetTxt(TextView tv, String str) {
		// Only "0" or "0.00", after trimming, gets the underline colour; others the original one.
		if (tv.getTag() == null) {
			// The original colours are saved once in the tag, so a recycled view that moves from a
			// zero to a non-zero value gets them back.
			tv.setTag(tv.getTextColors());
		}
		if (str.toString().trim().equals("0.00")
				|| str.toString().trim().equals("0")) {
			tv.setTextColor(getResources().getColor(R.color.common_underline));
			tv.setText(str);
		} else {
			tv.setTextColor((ColorStateList) tv.getTag());
			tv.setText(str);
		}
	}

	// 去掉小数点及之后的部分
	private String getIntMoney(String moneyStr) {
		// Using > 0 leaves a value starting with a dot unchanged. Example: "12.00" becomes "12",
		// ".5" stays ".5".
		if (moneyStr.indexOf(".") > 0) {
			return moneyStr.substring(0, moneyStr.indexOf("."));
		}
		return moneyStr;

	}

	private class myScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 需要的参数为firstVisibleItem：当前第一个可见Item的ID，visibleItemCount：当前一屏幕可见item
			// 的数量，totalItemCount：item的总的数量
			// 三个参数可以通过onScroll方法直接获得。

			wareDistributionAddActivity.setlistview(listView);

			// This is one past the last visible position. Example: first 10, visible 8 gives 18,
			// which equals totalItemCount 18 when the footer is in view.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			WareDisNaHuolsFragment.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires only when the footer is visible and scrolling has stopped; isLoading stops a
			// second request while one is still running.
			if (WareDisNaHuolsFragment.this.totalItemCount == lastVisibleItem
					&& scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					onLoad();
				}
			}

		}

	}

	public void getcustid(String custmid) {
		// Changes the customer and reloads from page 1 while keeping the current mode.
		page = 1;
		custid = custmid;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}

		new MyTask().execute();

	}

	public void getcustid2(String custmid) {
		// Only stores the id; the next request that runs will use it.
		custid = custmid;
		Log.v("lk", "他的客户id" + custid);

	}

	// 刷新
	public void refreshDate(String custmid) {
		// Nothing changes when no adapter exists yet, not even custid, and no request is started
		// here.
		if (adapter != null) {
			custid = custmid;
			page = 1;
			list.clear();
			mode = 0;
			adapter.clear();
		}
	}

	/**
	 * Stores the URL fragment and mode for the next request without fetching; a null fragment
	 * leaves everything unchanged.
	 */
	public void getUrl(String dURI, int modeWareHis) {
		if (dURI != null) {
			uri = dURI;
			mode = modeWareHis;
			page = 1;

		}

	}

	public void rereshUrl(String pcUri) {
		if (pcUri != null) {
			uri = pcUri;

			// With no adapter yet, only the fragment is stored and the mode stays as it was.
			if (adapter != null) {
				page = 1;
				adapter.clear();
				list.clear();
				mode = 1;

				new MyTask().execute();
			}
		}
	}

	public void getdate() {
		page = 1;
		// Mode is forced back to 0 only when an adapter exists; a request is started either way.
		if (adapter != null) {
			list.clear();
			adapter.clear();
			mode = 0;

		}

		new MyTask().execute();

	}

	/**
	 * Same reset as getdate but without a request, so the list stays empty until something else
	 * loads it.
	 */
	public void getdate2() {
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
			mode = 0;

		}

	}
}
