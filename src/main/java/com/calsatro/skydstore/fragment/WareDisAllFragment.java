/*
 * Loads distribution notes from the server page by page into a swipe list and keeps running
 * record, quantity and money totals on screen. Each row can be deleted, cancelled, returned or
 * opened. lazyLoad runs setup once the view exists and the page is visible, then MyTask fetches a
 * page in the background and onPostExecute merges it into the list, which the adapter holds by
 * reference. Scrolling to the end calls onLoad, which starts MyTask again until the held row count
 * reaches the server's total. find, delete and refrashdate reset page to 1 and empty the list; the
 * row buttons call the server on their own threads and adjust the list, counters and totals
 * locally on success.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.NoteDetailsActivity;
import com.calsatro.skydstore.activity.WareDistributionActivity;
import com.calsatro.skydstore.activity.WareDistributionModiActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.math.BigDecimal;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields below are written on the UI thread and read by MyTask's background work. page is the
 * next page to request; it rises by one after each reply whose record count is at least 1.
 */
public class WareDisAllFragment extends MyLazyFragment {
	private View view;
	private SimpleDateFormat df;
	/**
	 * Record count from the first part of the reply's total field; onLoad stops paging once the
	 * held list reaches it, and each delete or return subtracts one.
	 */
	private int total;
	/**
	 * Number of rows held after duplicates are removed, shown in showRecord.
	 */
	private int listSize;
	/**
	 * Set once the view is inflated; lazyLoad does nothing before that.
	 */
	private boolean isPrepared;
	private int page = 1;
	public SwipeListView listView;
	/**
	 * Footer row whose load_layout is shown while a further page is requested, and hidden when the
	 * reply arrives or everything is loaded.
	 */
	private View footer;
	private WareDistributionAdapter adapter;
	private TextView showRecord;
	private TextView totalRecord;
	private TextView totalSum;
	private TextView totalMoney;
	/**
	 * Written by onScroll and compared in onScrollStateChanged; both count the footer as an item.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	private LayoutInflater inflater;
	private Dialog dialog;
	private String sort = "wareno";
	private String order = "asc";
	private WareDistributionActivity wareDistributionActivity;
	/**
	 * Quantity total from the second part of the reply's total field, lowered locally when a row
	 * is deleted or returned.
	 */
	private int finalSum = 0;
	/**
	 * Money total from the third part, rounded to two decimals on parse and lowered through
	 * ArithUtils.sub3 on delete or return.
	 */
	private double finalMoney = 0;
	private String epid;
	private String time1;
	/**
	 * In mode 1 holds the "stat" intent extra, appended as-is to the list request as query
	 * parameters and passed on to the modify screen.
	 */
	private String uri;
	private String endTime;
	private String accid = "1";
	private String accname;
	private String epname;
	private String key;
	private String codeName;
	private String curr;
	private String amount;
	private String rateCUR;
	private String rateAMT;
	/**
	 * After the first load this is the same list object the adapter holds, so clearing either one
	 * clears both.
	 */
	private List<Wareouth> list = new ArrayList<Wareouth>();
	/**
	 * True from the start of a request until its reply is handled; it stops the scroll listener
	 * from starting a second request.
	 */
	private boolean isLoading;
	private int mode = 0; // 当天的单子
	/**
	 * Intent extra that selects the mode in getInfo and is forwarded to the modify screen.
	 */
	private String flattag;
	/**
	 * Written while rows are bound, and again on each modify-button click from that row's state;
	 * opidd 0 means cancel and 1 means return.
	 */
	private String messageString;
	private int opidd;
	private static final String TAG = "info";
	/**
	 * Search text, sent URL-encoded as findbox; empty means no filter.
	 */
	private String findbox = "";

	/**
	 * The view is inflated only once and kept, so a recreated fragment view reuses it without
	 * reloading.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater
					.inflate(R.layout.fragment_waredistribution, null);
			isPrepared = true;
			lazyLoad();
		}

		// A view that still has a parent from an earlier attach cannot be added again, so it is
		// detached before being returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Copies account and shop identity from MainActivity's static fields and binds the widgets. It
	 * adds the footer to the list on every call, so it must run only once per view.
	 */
	private void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		// Signature string appended to each request URL; doInBackground recomputes it before every
		// request.
		key = SingatureUtil.getSingature(epid);
		flattag = getActivity().getIntent().getStringExtra("flattag");
		df = new SimpleDateFormat("yyyy-MM-dd");
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		wareDistributionActivity = (WareDistributionActivity) getActivity();
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
		totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
		listView = (SwipeListView) view.findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// Hidden at first; the scroll listener shows it when it requests the next page.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Starts a fresh search. A null text is stored as empty, paging restarts at page 1, and held
	 * rows are dropped before the new request so old results are not mixed in. Rows are cleared
	 * only once the adapter exists, that is, after the first load.
	 */
	public void find(String find) {
		if (find == null) {
			findbox = "";
		} else {
			findbox = find;
		}
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}

	/**
	 * Same reset as find but with the filter removed, then reloads page 1.
	 */
	public void delete() {
		findbox = "";
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}

	/**
	 * Called from doInBackground, which runs off the UI thread, so the dialog is created and shown
	 * through runOnUiThread; onPostExecute dismisses it through the dialog field.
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
	 * Called by the scroll listener with isLoading already set. When every record is held it hides
	 * the footer and shows a message; otherwise it fetches the page now in page. In the all-loaded
	 * branch isLoading stays true, so later scrolls start nothing until a later onPostExecute
	 * clears it.
	 */
	private void onLoad() {

		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_LONG).show();
		} else {
			new MyTask().execute();
		}
	}

	@Override
	protected void lazyLoad() {
		// page is reset before the check, so even a call that returns early leaves paging at 1.
		page = 1;
		if (!isPrepared || !isVisible) {
			return;
		}
		// Order matters: initView creates df and reads flattag, which getInfo needs, and
		// setListener needs the listView that initView binds.
		initView();
		getInfo();
		setListener();
		Log.v("lk", "到lazy这一步");
		new MyTask().execute();
	}

	/**
	 * Attaches paging on scroll and a swipe listener whose callbacks only log.
	 */
	private void setListener() {
		listView.setOnScrollListener(new myScroll());
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			public void onOpened(int position, boolean toRight) {
				Log.d(TAG, "onOpened:" + position + "," + toRight);
			}

			public void onClosed(int position, boolean fromRight) {
				Log.d(TAG, "onClosed:" + position + "," + fromRight);
			}

			public void onListChanged() {
				Log.d(TAG, "onListChanged");
			}

			public void onMove(int position, float x) {
				Log.d(TAG, "onMove:" + position + "," + x);
			}

			public void onStartOpen(int position, int action, boolean right) {
				Log.d(TAG, "onStartOpen:" + position + "," + action + ",");
			}

			public void onStartClose(int position, boolean right) {
				Log.d(TAG, "onStartClose:" + position + "," + right);
			}

			public void onClickFrontView(int position) {
				Log.d(TAG, "onClickFrontView");
			}

			public void onClickBackView(int position) {
				Log.d(TAG, "onClickBackView:" + position);
			}

			public void onDismiss(int[] reverseSortedPositions) {
				Log.d(TAG, "onDismiss");
			}

			public void onFirstListItem() {
				Log.d(TAG, "onFirstListItem");
			}

			public void onLastListItem() {
				Log.d(TAG, "onLastListItem");
			}

			public void onChoiceStarted() {
				Log.d(TAG, "onChoiceStarted");
			}

			public void onChoiceEnded() {
				Log.d(TAG, "onChoiceEnded");
			}

			public void onChoiceChanged(int position, boolean selected) {
				Log.d(TAG, "onChoiceChanged:" + position + ", " + selected);
			}
		});
	}

	/**
	 * An empty flattag selects mode 0, with today's date in yyyy-MM-dd form as both bounds. "bb"
	 * selects mode 1, with its query taken from the "stat" extra. Any other value leaves mode and
	 * time1 as they were.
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

	/**
	 * Resets both counters without touching the list or the display.
	 */
	public void prepareNumber() {
		listSize = 0;
		total = 0;
	}

	/**
	 * Clears held rows and restarts paging at page 1 but starts no request; the caller must load
	 * afterwards.
	 */
	public void refrashdate() {
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * 刷新显示顶部的数据
	 */
	public void showNumber() {
		totalSum.setText(finalSum + "");
		// 将得到的总金额进行去除科学记数法的处理
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// k counts the characters after the last '.'. "12.5" gives 4 - 2 - 1 = 1 and is shown as
		// "12.50", while "12.25" gives k = 2 and is shown unchanged.
		int k = mFinalMoney.length()
				- mFinalMoney
						.lastIndexOf(".") - 1;
		if (k == 1) {
			totalMoney.setText(mFinalMoney+"0");
		}else{
			totalMoney.setText(mFinalMoney);
		}
	}

	/**
	 * Binds each Wareouth row to a swipe item; the row's state string in cent decides which
	 * labels, fields and buttons the item shows.
	 */
	public class WareDistributionAdapter extends BaseAdapter {
		/**
		 * Once set from onPostExecute this is the fragment's own list object, so removals here
		 * also change what onLoad compares against total.
		 */
		private List<Wareouth> list;
		private Context context;

		private LayoutInflater inflater;

		private int tag;
		/**
		 * Used to close any swiped-open item after a delete, cancel or return completes.
		 */
		private SwipeListView mSwipeListView;

		/**
		 * Caches the item's views in the item view's tag, so recycled views skip findViewById.
		 */
		class ViewHolder {
			TextView tv_noteNo;
			TextView tv_noteDate;
			TextView tv_noteSum;
			TextView tv_noteMoney;
			TextView tv_operant;
			TextView tv_cust;
			TextView tv_yipei;
			TextView tv_chayi;
			TextView tv_xsnote;
			TextView tv01;
			TextView tv02;
			TextView tv03;
			TextView tv04;

			LinearLayout lllk;
			LinearLayout lllk02;
			Button btn_delete1;
			Button btn_modi1;
		}

		public WareDistributionAdapter(Context context, List<Wareouth> list,
				int tag, SwipeListView mSwipeListView) {
			this.context = context;
			this.list = list;
			this.tag = tag;
			this.mSwipeListView = mSwipeListView;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps in a new list reference, redraws, and returns the new count.
		 */
		public int onDataChange(List<Wareouth> list) {
			this.list = list;
			notifyDataSetChanged();
			return getCount();
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		/**
		 * Removes by index and returns the remaining count.
		 */
		public int deleteItem(int position) {
			list.remove(position);
			notifyDataSetChanged();
			return getCount();
		}

		/**
		 * Writes sum into totalcurr and money into housename, then redraws; position must be
		 * inside the list or get throws.
		 */
		public void updateNumberStatus(int position, int sum, String money,
				String custname, String operant) {
			Wareouth wareouth = list.get(position);
			wareouth.setTotalcurr("" + String.valueOf(sum));
			wareouth.setHousename(money);
			wareouth.setCustname(custname);
			wareouth.setOperant(operant);
			list.set(position, wareouth);
			notifyDataSetChanged();
		}

		/**
		 * Sets the row's state string, which getView parses to pick the buttons; the cancel
		 * success path calls it with "0".
		 */
		public void updateNumberStatus2(int position, String statag) {
			Wareouth wareouth = list.get(position);
			wareouth.setCent(statag);
			list.set(position, wareouth);
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * Ids are positions, so they shift when rows are removed.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when given one; otherwise it inflates the item and fills a new
		 * ViewHolder.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			final Wareouth wareouth;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_waredischuku_item, null);
				viewHolder.tv_noteNo = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notenumber);
				viewHolder.tv_noteDate = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notedate);
				viewHolder.tv_noteSum = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notesum);
				viewHolder.tv_yipei = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notesuma);
				viewHolder.tv_chayi = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notesumaa);
				viewHolder.tv_xsnote = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notenumberbb);
				viewHolder.tv_noteMoney = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notemoney);
				viewHolder.tv_operant = (TextView) convertView
						.findViewById(R.id.tv_wareouth_noteoperant);
				viewHolder.tv_cust = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notecustname);
				viewHolder.tv01 = (TextView) convertView
						.findViewById(R.id.textview1);
				viewHolder.tv02 = (TextView) convertView
						.findViewById(R.id.textview1a);
				viewHolder.tv03 = (TextView) convertView
						.findViewById(R.id.textview1aa);
				viewHolder.tv04 = (TextView) convertView
						.findViewById(R.id.textview2);
				viewHolder.lllk = (LinearLayout) convertView
						.findViewById(R.id.lllk);
				viewHolder.lllk02 = (LinearLayout) convertView
						.findViewById(R.id.llkl);

				viewHolder.btn_delete1 = (Button) convertView
						.findViewById(R.id.btn_delete);
				viewHolder.btn_modi1 = (Button) convertView
						.findViewById(R.id.btn_modi);
				// The position tag is set only when a new item view is inflated.
				viewHolder.tv_noteNo.setTag(Integer.valueOf(position));
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			wareouth = list.get(position);
			viewHolder.tv_noteNo.setText(wareouth.getNoteno());
			// Takes the first ten characters of the date string; a shorter date makes substring
			// throw.
			String notedate = wareouth.getNotedate().substring(0, 10);
			viewHolder.tv_noteDate.setText(notedate);
			viewHolder.tv_noteSum.setText(wareouth.getTotalcurr());
			viewHolder.tv_yipei.setText(wareouth.getBalcent());
			viewHolder.tv_chayi.setText(wareouth.getGuazhang());
			viewHolder.tv_xsnote.setText(wareouth.getVtname());
			viewHolder.tv_operant.setText(wareouth.getTotalamt());
			viewHolder.tv_cust.setText(wareouth.getStatetag());
			// cent must hold an integer string, or parseInt throws. The branches handle 0, 5 and 1
			// to 4, and each resets the visibilities and labels it uses, so a recycled item loses
			// the previous row's layout. Any other value leaves the recycled item as it was.
			final int stattag = Integer.parseInt(wareouth.getCent());
			Log.v("lk", "到了这一步的具体数据" + position+"其他"+stattag);
			// State 0 offers delete, hides the modify button and hides the picking details.
			if (stattag == 0) {
				viewHolder.tv_noteNo.setTextColor(context.getResources()
						.getColor(R.color.note_color));
				viewHolder.btn_modi1.setVisibility(View.GONE);
				viewHolder.btn_delete1.setVisibility(View.VISIBLE);
				viewHolder.tv_noteMoney.setText(wareouth.getMobile());
				viewHolder.tv01.setText("数量");
				viewHolder.tv02.setVisibility(View.GONE);
				viewHolder.tv_yipei.setVisibility(View.GONE);
				viewHolder.tv03.setVisibility(View.GONE);
				viewHolder.tv04.setText("金额:");
				viewHolder.tv_chayi.setVisibility(View.GONE);
				viewHolder.lllk.setVisibility(View.GONE);
			} else if (stattag == 5) {
				viewHolder.tv_noteNo.setTextColor(context.getResources()
						.getColor(R.color.text_red));
				viewHolder.btn_modi1.setVisibility(View.VISIBLE);
				viewHolder.btn_modi1.setText("返单");
				messageString = "确定要返单？";
				opidd = 1;
				viewHolder.btn_delete1.setVisibility(View.GONE);
				viewHolder.tv_noteMoney.setText(wareouth.getHousename());

				viewHolder.btn_delete1.setVisibility(View.GONE);
				viewHolder.tv_noteMoney.setText(wareouth.getMobile());
				viewHolder.tv01.setText("应捡：");
				viewHolder.tv02.setVisibility(View.VISIBLE);
				viewHolder.tv_yipei.setVisibility(View.VISIBLE);
				viewHolder.tv03.setVisibility(View.VISIBLE);
				viewHolder.tv04.setText("配货人:");
				viewHolder.tv_chayi.setVisibility(View.VISIBLE);
				viewHolder.lllk.setVisibility(View.VISIBLE);
			} else if (stattag == 1 || stattag == 2 || stattag == 3
					|| stattag == 4) {
				viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(
						R.color.font_text_color));
				viewHolder.btn_modi1.setVisibility(View.VISIBLE);
				viewHolder.btn_modi1.setText("撤单");
				messageString = "确定要撤单？";
				opidd = 0;
				viewHolder.btn_delete1.setVisibility(View.GONE);
				viewHolder.tv_noteMoney.setText(wareouth.getMobile());
				viewHolder.tv01.setText("数量");
				viewHolder.tv02.setVisibility(View.GONE);
				viewHolder.tv_yipei.setVisibility(View.GONE);
				viewHolder.tv03.setVisibility(View.GONE);
				viewHolder.tv04.setText("金额:");
				viewHolder.tv_chayi.setVisibility(View.GONE);
				viewHolder.lllk.setVisibility(View.GONE);
			}
			// Opens the linked sale note, whose number vtname holds from XSNOTENO, as a note of
			// type "XS".
			viewHolder.lllk.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), NoteDetailsActivity.class);
					intent.putExtra("noteno", wareouth.getVtname());
					intent.putExtra("noteType", "XS");
					startActivity(intent);

				}
			});

			// Opens the modify screen with the row and its position. wheredistag is added only for
			// states 0, 1 and 5, and state 5 also passes the sale note number.
			viewHolder.lllk02.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WareDistributionModiActivity.class);
					intent.putExtra("wareouth", wareouth);
					intent.putExtra("position", position);
					intent.putExtra("accid", accid);
					intent.putExtra("enterTag", 0);
					intent.putExtra("current", 0);
					intent.putExtra("epname", epname);
					intent.putExtra("flattag", flattag);
					intent.putExtra("uri", uri);
					if (wareouth.getCent().equals("1")) {
						intent.putExtra("wheredistag", 1);
					} else if (wareouth.getCent().equals("0")) {
						intent.putExtra("wheredistag", 0);
					} else if (wareouth.getCent().equals("5")) {
						intent.putExtra("wheredistag", 5);
						intent.putExtra("xsname", wareouth.getVtname());
					}
					startActivity(intent);
				}
			});

			// Asks for confirmation, then calls the server on a plain thread because network I/O
			// is not allowed on the UI thread; every view change goes back through runOnUiThread.
			viewHolder.btn_delete1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setMessage("确定要删除?").setNegativeButton("取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											String key = SingatureUtil
													.getSingature(MainActivity.epid);
											// accname is URL-encoded because it can hold non-ASCII
											// text, and the signature string follows it.
											String str = Constants.HOST
													+ "action=delwarepeihbyid&accid="
													+ MainActivity.accid + "&id="
													+ wareouth.getNoteid()
													+ "&noteno="
													+ wareouth.getNoteno()
													+ "&lastop=" + Uri.encode(MainActivity.accname)
													+ key;
											Log.v("lk", str);
											URI uri = URI.create(str);
											try {
												String string = HttpUtils
														.get(uri);
												JSONObject json = new JSONObject(
														string);
												String js = json.toString();
												// The reply's "result" must be an integer string: 1
												// means success, and anything else shows the
												// server's msg. A missing field or a non-JSON reply
												// throws and shows the network message instead.
												int i = Integer.parseInt(json
														.getString("result"));
												final String msg = json
														.getString("msg");
												if (i == 1) {
													((Activity) context)
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	Toast.makeText(
																			context,
																			"删除成功",
																			Toast.LENGTH_SHORT)
																			.show();
																	// After a successful delete, the list, both counters
																	// and both totals are adjusted locally instead of
																	// reloading. The parsing assumes totalcurr is an
																	// integer string and mobile is a decimal string.
																	// The row is removed by its item, since the list may
																	// have shifted since it was bound.
																	list.remove(wareouth);
																	notifyDataSetChanged();
																	listSize = listSize - 1;
																	total = total - 1;
																	showRecord
																			.setText(""
																					+ listSize);
																	totalRecord
																			.setText(""
																					+ total);
																	finalSum = finalSum
																			- Integer
																					.valueOf(wareouth
																							.getTotalcurr());
																	finalMoney = ArithUtils
																			.sub3(finalMoney,
																					Double.parseDouble(wareouth
																							.getMobile()));
																	wareDistributionActivity
																			.refresh1();
																	wareDistributionActivity
																			.refresh3();
																	showNumber();
																	mSwipeListView
																			.closeOpenedItems();
																}
															});
												} else {
													((Activity) context)
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	Toast.makeText(
																			context,
																			msg,
																			Toast.LENGTH_SHORT)
																			.show();
																	Log.v(TAG,
																			"删除失败。。。。。");
																}
															});
												}
											} catch (Exception e) {
												e.printStackTrace();
												((Activity) context)
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {

																Toast.makeText(
																		context,
																		"您的网络不佳，请检查连接是否正常",
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
											}
										}
									}).start();
								}
							});
					AlertDialog aa = builder.create();
					aa.show();
				}
			});
			viewHolder.btn_modi1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 按本行的状态决定撤单或返单
					opidd = stattag == 5 ? 1 : 0;
					messageString = stattag == 5 ? "确定要返单？" : "确定要撤单？";
					// Copied into a final local so the worker thread uses this click's choice even
					// if another row's binding or click changes opidd meanwhile.
					final int rowOpid = opidd;
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setMessage(messageString).setNegativeButton(
							"取消", null);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											String key = SingatureUtil
													.getSingature(MainActivity.epid);
											String str = null;
											// rowOpid 0 cancels the note and sends opid=0. rowOpid 1
											// returns it and sends opid=9.
											if (rowOpid == 0) {
												str = Constants.HOST
														+ "action=changewarepeihbyid&accid="
														+ MainActivity.accid
														+ "&id="
														+ wareouth.getNoteid()
														+ "&noteno="
														+ wareouth.getNoteno()
														+ "&opid=0" + key;
											} else if (rowOpid == 1) {
												str = Constants.HOST
														+ "action=changewarepeihbyid&accid="
														+ MainActivity.accid
														+ "&id="
														+ wareouth.getNoteid()
														+ "&noteno="
														+ wareouth.getNoteno()
														+ "&opid=9" + key;
											}
											Log.v("lk", str);
											URI uri = URI.create(str);
											try {
												String string = HttpUtils
														.get(uri);
												JSONObject json = new JSONObject(
														string);
												String js = json.toString();
												int i = Integer.parseInt(json
														.getString("result"));
												final String msg = json
														.getString("msg");
												if (i == 1) {
													((Activity) context)
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	// A cancel only marks the row as state 0, through
																	// the fragment's adapter by position, so it redraws
																	// with the delete button; it stays in the list and
																	// the totals are unchanged.
																	if (rowOpid == 0) {
																		Toast.makeText(
																				context,
																				"撤单成功",
																				Toast.LENGTH_SHORT)
																				.show();
																		adapter.updateNumberStatus2(
																				position,
																				0 + "");
																	} else if (rowOpid == 1) {
																		Toast.makeText(
																				context,
																				"返单成功",
																				Toast.LENGTH_SHORT)
																				.show();
																		// A return drops the row and its quantity and money
																		// the same way a delete does; totalcurr must parse
																		// as an integer and mobile as a decimal, or this
																		// throws on the UI thread.
																		list.remove(wareouth);
																		notifyDataSetChanged();
																		listSize = listSize - 1;
																		total = total - 1;
																		showRecord
																				.setText(""
																						+ listSize);
																		totalRecord
																				.setText(""
																						+ total);
																		finalSum = finalSum
																				- Integer
																						.valueOf(wareouth
																								.getTotalcurr());
																		finalMoney = ArithUtils
																				.sub3(finalMoney,
																						Double.parseDouble(wareouth
																								.getMobile()));
																		wareDistributionActivity
																				.refresh1();
																		wareDistributionActivity
																				.refresh3();
																		showNumber();
																	}
																	// Runs for both cancel and return.
																	mSwipeListView
																			.closeOpenedItems();
																}
															});
												} else {
													((Activity) context)
															.runOnUiThread(new Runnable() {
																@Override
																public void run() {
																	Toast.makeText(
																			context,
																			msg,
																			Toast.LENGTH_SHORT)
																			.show();
																	Log.v(TAG,
																			"删除失败。。。。。");
																}
															});
												}
											} catch (Exception e) {
												e.printStackTrace();
												((Activity) context)
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {

																Toast.makeText(
																		context,
																		"您的网络不佳，请检查连接是否正常",
																		Toast.LENGTH_LONG)
																		.show();
															}
														});
											}
										}

									}).start();
								}
							});
					AlertDialog aa = builder.create();
					aa.show();
				}
			});
			return convertView;
		}
	}

	/**
	 * Fetches one page in the background and merges it on the UI thread; rows is recreated in
	 * onPreExecute, so each run returns only its own page.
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
			// The spinner is dismissed first, so it goes away even when the fragment has lost its
			// activity.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Once detached, nothing more is done here and isLoading stays as it was.
			if (getActivity() == null) {
				return;
			}
			// A null result means an error, a system-error reply or zero records. When no rows are
			// held, the counters and totals are reset to zero in the display, while the total from
			// the reply is kept.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					totalSum.setText("0");
					totalMoney.setText("0.00");
				}
			} else {
				// The page is appended to the held rows and the merged list becomes result, so the
				// adapter always receives everything loaded so far.
				list.addAll(result);
				result = list;
				// 去重复功能
				for (int i = 0; i < result.size(); i++) {
					// For each row i, j scans from the end down to i + 1 and removes later rows
					// with the same noteid, keeping the first. With ids [7, 8, 7], the pass at i =
					// 0 removes index 2. Scanning downwards keeps the lower indexes valid while
					// rows are removed.
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid()))
							result.remove(j);
					}
				}
				list = result;
				listSize = list.size();
				// The first load creates the adapter over the merged list; later loads hand it the
				// same list and force a relayout.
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
			// Recomputed from epid for every request.
			key = SingatureUtil.getSingature(epid);
			showProgressBar();
			String str = null;
			// Both modes ask for statetag=3 with the search text and the same field list. Mode 0
			// bounds the dates with time1, and mode 1 inserts uri as it stands.
			if (mode == 0) {
				str = Constants.HOST + "action=" + "warepeihlist" + "&page="
						+ page + "&rows=" + Constants.ROWS + "&accid=" + accid
						+ "&mindate=" + time1 + "&maxdate=" + time1
						+ "&statetag=3" + key + "&findbox=" + Uri.encode(findbox)
						+ "&fieldlist=a.noteno,a.notedate,a.custid,"
						+ "b.custname,a.totalamt,a.remark,a.operant,"
						+ "a.checkman,a.id,a.totalcurr,a.statetag,a.totalfactamt," + "a.overbj,a.xsnoteno";
				Log.v("lk", str);
			} else if (mode == 1) {
				str = Constants.HOST + "action=" + "warepeihlist" + "&page="
						+ page + "&rows=" + Constants.ROWS + "&accid=" + accid
						+ uri + "&statetag=3" + key + "&findbox=" + Uri.encode(findbox)
						+ "&fieldlist=a.noteno,a.notedate,a.custid,"
						+ "b.custname,a.totalamt,a.remark,a.operant,"
						+ "a.checkman,a.id,a.totalcurr,a.statetag,a.totalfactamt," + "a.overbj,a.xsnoteno";
			}
			Log.v("lk", str);
			URI uri = URI.create(str);
			try {
				List<Wareouth> list = null;
				String string = HttpUtils.get(uri);
				JSONObject json = new JSONObject(string);
				String mString = json.toString();
				// Any reply whose text contains "syserror" is treated as a server error: its
				// message goes to a prompt dialog, and null is returned.
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(activity, accid,
									accname, syserror);
						}
					});
				} else {
					Log.v("lk", json.toString());
					// total is a '^'-separated string of count, quantity total and money total.
					// "25^340^1234.5" gives total 25 and finalSum 340, and the money is formatted
					// to "1234.50" and parsed back to 1234.5.
					String total1 = json.getString("total");
					String[] mTotal = total1.split("\\^");
					total = Integer.parseInt(mTotal[0]);
					// With zero records page is not advanced and list stays null, so onPostExecute
					// takes its null branch.
					if (total >= 1) {
						page++;
						finalSum = Integer.parseInt(mTotal[1]);
						// Locale.US fixes '.' as the decimal separator, so parseDouble can read
						// the formatted text back even where the device locale uses a comma.
						DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
						double decimal = Double.parseDouble(mTotal[2]);
						finalMoney = Double.parseDouble(df.format(decimal));
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							String custid = obj.getString("CUSTID");
							String custname = obj.getString("CUSTNAME");
							String operant = obj.getString("OPERANT");
							String totalamt = obj.getString("TOTALAMT");
							// Cuts at the last '.', so "12.00" becomes "12"; a value with no '.'
							// makes substring throw, and the catch reports it as a network
							// problem.
							String totalamt1 = totalamt.substring(0,
									totalamt.lastIndexOf("."));
							String yptotalamt = obj.getString("TOTALFACTAMT");
							String yptotalamt1 = yptotalamt.substring(0,
									yptotalamt.lastIndexOf("."));
							// Difference between TOTALFACTAMT and the cut TOTALAMT. For example,
							// "15.00" minus "12" is "3.00", since BigDecimal keeps the larger
							// scale, and it is then cut to "3".
							String ypptotalamt = sub(yptotalamt, totalamt1);
							String ypptotalamt1 = ypptotalamt.substring(0,
									ypptotalamt.lastIndexOf("."));
							// Fields are stored under other names: CHECKMAN goes into totalcurr
							// and TOTALCURR into mobile. The adapter shows mobile as the money
							// value, and the delete and return paths subtract it from finalMoney.
							String totalcurr = obj.getString("CHECKMAN");
							String stattag = obj.getString("STATETAG");
							String overbj = obj.getString("OVERBJ");
							String xsnoteno = obj.getString("XSNOTENO");
							String money = obj.getString("TOTALCURR");

							Wareouth wareouth = new Wareouth(noteid, noteno,
									notedate, custid, custname, operant,
									totalamt1, totalcurr);
							wareouth.setCent(stattag);
							wareouth.setBalcent(yptotalamt1);
							wareouth.setGuazhang(ypptotalamt1);
							wareouth.setCheckcurr(overbj);
							wareouth.setMobile(money);
							wareouth.setVtname(xsnoteno);
							// Rows go into rows, this page's own list, which is returned;
							// onPostExecute appends it to the fragment's list, so each page adds
							// to what earlier pages loaded. find(), delete() and
							// refrashdate() are what empty it before a reload from page 1.
							rows.add(wareouth);
						}
						list = rows;
					}
				}
				return list;
			} catch (Exception e) {
				// Any exception, whether from the request, JSON parsing or number parsing, shows
				// the network message and leads to a null return.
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
			return null;
		}
	}

	/**
	 * Detects a stop at the bottom of the list and requests the next page.
	 */
	private class myScroll implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index one past the last visible item; for example, first 12 plus 9 visible gives 21,
			// which equals 20 rows plus the footer.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			WareDisAllFragment.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when scrolling has stopped with the last item, footer included, in view.
			// Setting isLoading here stops a quick repeat scroll from starting a second request.
			if (totalItemCount == lastVisibleItem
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

	/**
	 * Exact decimal subtraction of two numeric strings through BigDecimal; the result's scale is
	 * the larger of the two, and a non-numeric input throws NumberFormatException.
	 */
	public static String sub(String v1, String v2) {
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return b1.subtract(b2).toString();
	}
}
