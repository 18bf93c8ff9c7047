/*
 * Shows a paged stock-distribution table in which every row has fixed columns (ware, an optional
 * color and size, and a subtotal) plus one column per warehouse. onCreate reads the intent extras
 * and binds the views, then starts PrepareTask, which posts the request JSON to fetch the
 * warehouse columns, the sumlist string and the grand total. On success it builds the header and
 * footer cells and chains MyTask, which fetches one page of rows at a time. When the list stops
 * scrolling at its end, onLoad starts MyTask again until the loaded count reaches the server
 * total. The header, footer and every row hold a horizontal MyScrollView2 registered in
 * mHScrollViews, so that onScrollChanged can move them together.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.MyScrollView2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CpfbmxlActivity extends BaseActivity {

	private TextView title, showRecord, totalRecord;
	private LinearLayout footLayout, titleLayout;
	private ListView dataList;
	private LayoutInflater inFlater;
	private boolean isLoading;
	/**
	 * total is the row count the server reported on the last MyTask response; lastVisibleItem and
	 * totalItemCount are copied from onScroll so that onScrollStateChanged can tell when the
	 * list's end is showing.
	 */
	private int total, lastVisibleItem, totalItemCount;
	private ImageButton backBtn;
	/**
	 * sumlist is filled by PrepareTask and sent back in every MyTask request; grouplist, orderType
	 * and jsonData come from the intent.
	 */
	private String stat, wareno, warename, imageurl, orderType, colorname,
			sizename, jsonData, sumlist, grouplist;
	private CpfbmxAdapter adapter;
	private TextPaint tp;
	private MyScrollView2 headerScroll, footScroll;
	private View footer;
	private Map<String, String> map;
	/**
	 * hzfs picks the extra columns (0 ware only, 1 adds color, 2 adds color and size); sortid
	 * together with hzfs picks the server sort order.
	 */
	private int sortid, hzfs;
	private TextView wareNameTitleTxt, wareNameFootTxt, colorTitleTxt,
			colorFootTxt, sizeTitleTxt, sizeFootTxt, subTotalTitlext,
			subTotalFoodTxt;
	 /**
	  * The scroll view that onScrollChanged leaves out when it mirrors an offset to the others.
	  */
	 public HorizontalScrollView mTouchView;
	private Dialog dialog;

	/**
	 * Next page to request; starts at 1 and advances only when a response reports total > 0.
	 */
	private int page = 1;

	/**
	 * One map per warehouse with housename, amount and houseid; the index i is shared by the
	 * header cell ids (i + 1), the footer ids (i + 100) and the row cell ids (i).
	 */
	private List<Map<String, String>> totalList = new ArrayList<Map<String, String>>();

	/**
	 * The adapter holds this same list instance, so each page is appended here and then announced
	 * to the adapter.
	 */
	private List<Map<String, String>> infoList = new ArrayList<Map<String, String>>(); // 表体数据

	/**
	 * The header and footer are registered first, and each row's scroll view is added as the row
	 * is built.
	 */
	protected List<MyScrollView2> mHScrollViews = new ArrayList<MyScrollView2>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cpfbmxl);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// getInfo must run first because initView switches on hzfs; PrepareTask comes last because
		// its onPostExecute writes into the bound views.
		getInfo();
		initView();
		new PrepareTask().execute();
	}

	/**
	 * 获取数据
	 */
	private void getInfo() {
		Intent intent = getIntent();
		stat = intent.getStringExtra("stat");
		// Without extras hzfs falls back to 0 (ware only) and sortid to 1 (sort by kchj).
		hzfs = intent.getIntExtra("hzfs", 0);
		sortid = intent.getIntExtra("sortid", 1);
		orderType = intent.getStringExtra("order");
		jsonData = intent.getStringExtra("json");
		grouplist = intent.getStringExtra("grouplist");
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("库存分布状态");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);

		dataList = (ListView) findViewById(R.id.infoList);

		inFlater = LayoutInflater.from(getApplicationContext());
		// The footer is added before any adapter is set (that happens later in MyTask); its
		// load_layout stays hidden except while a page is loading.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		dataList.addFooterView(footer);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		wareNameTitleTxt = (TextView) findViewById(R.id.ware_title);
		tp = wareNameTitleTxt.getPaint();
		tp.setFakeBoldText(true);
		wareNameFootTxt = (TextView) findViewById(R.id.warenamefoot);
		tp = wareNameFootTxt.getPaint();
		tp.setFakeBoldText(true);

		colorTitleTxt = (TextView) findViewById(R.id.color_title);
		tp = colorTitleTxt.getPaint();
		tp.setFakeBoldText(true);
		colorFootTxt = (TextView) findViewById(R.id.colornamefoot);

		sizeTitleTxt = (TextView) findViewById(R.id.size_title);
		tp = sizeTitleTxt.getPaint();
		tp.setFakeBoldText(true);
		sizeFootTxt = (TextView) findViewById(R.id.sizenamefoot);

		subTotalTitlext = (TextView) findViewById(R.id.subtotal_title);
		tp = subTotalTitlext.getPaint();
		tp.setFakeBoldText(true);
		subTotalFoodTxt = (TextView) findViewById(R.id.subtotalfoot);
		tp = subTotalFoodTxt.getPaint();
		tp.setFakeBoldText(true);

		/* 联动滚动条 */
		headerScroll = (MyScrollView2) findViewById(R.id.scroll_title);
		footScroll = (MyScrollView2) findViewById(R.id.scroll_foot);
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);

		// Color and size header and footer cells are shown only for hzfs 1 and 2; any other value
		// leaves the layout's own visibility in place.
		switch (hzfs) {
		case 1:
			colorTitleTxt.setVisibility(View.VISIBLE);
			colorFootTxt.setVisibility(View.VISIBLE);
			break;
		case 2:
			colorTitleTxt.setVisibility(View.VISIBLE);
			colorFootTxt.setVisibility(View.VISIBLE);
			sizeTitleTxt.setVisibility(View.VISIBLE);
			sizeFootTxt.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// The activity itself receives both the list scroll events and the back button click.
		dataList.setOnScrollListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is one past the last visible position, so it equals totalItemCount only when the
		// end of the list, footer included, is on screen; e.g. 20 items with first 12 and 8
		// visible gives 20.
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only once the list has settled at its end; isLoading is set before onLoad
		// so that repeated idle events don't start a second request, and MyTask.onPostExecute
		// clears it again.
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

	/**
	 * 添加仓库列表的字段
	 */
	private void mAddView() {
		// For each warehouse, adds a 190 px bold name cell and a 2 px divider to the header row,
		// and the warehouse amount with its own divider to the footer row; addTxtView uses the
		// same widths, so the row cells line up under them.
		for (int i = 0; i < totalList.size(); i++) {
			titleLayout = (LinearLayout) findViewById(R.id.title_item2);
			TextView tv = new TextView(this);
			// Header ids start at 1 and footer ids at 100 so they stay apart from each other; row
			// cells use 0-based ids inside their own layout.
			tv.setId(i + 1);
			tv.setText(totalList.get(i).get("housename"));
			LinearLayout.LayoutParams textParams = new LayoutParams(190,
					LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(textParams);
			tv.setTextColor(getResources().getColor(R.color.font_text_color));
			tv.getPaint().setFakeBoldText(true);
			tv.setGravity(Gravity.CENTER);
			titleLayout.addView(tv);

			TextView line = new TextView(this);
			LinearLayout.LayoutParams params1 = new LayoutParams(2,
					LayoutParams.MATCH_PARENT);
			line.setLayoutParams(params1);
			line.setBackgroundColor(getResources().getColor(
					R.color.common_underline));
			titleLayout.addView(line);

			footLayout = (LinearLayout) findViewById(R.id.foot_item2);
			TextView tv2 = new TextView(this);
			tv2.setId(i + 100);
			tv2.setText(totalList.get(i).get("amount"));
			tv2.getPaint().setFakeBoldText(true);
			tv2.setLayoutParams(textParams);
			tv2.setGravity(Gravity.CENTER);
			footLayout.addView(tv2);

			TextView line2 = new TextView(this);
			LinearLayout.LayoutParams params2 = new LayoutParams(2,
					LayoutParams.MATCH_PARENT);
			line2.setLayoutParams(params2);
			line2.setBackgroundColor(getResources().getColor(
					R.color.common_underline));
			footLayout.addView(line2);
		}
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Every registered scroll view except mTouchView is smooth-scrolled to (l, t), which keeps
		// the header, footer and rows at one horizontal offset.
		for (MyScrollView2 t2 : mHScrollViews) {
			if (mTouchView != t2)
				t2.smoothScrollTo(l, t);
		}
	}

	/**
	 * A row's scroll view adopts the offset of the most recently registered view before it is
	 * added; e.g. with the table scrolled to x = 380, a newly built row is moved to 380 once the
	 * posted runnable runs. With offset 0 nothing is posted.
	 */
	public void addHViews(final MyScrollView2 hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			MyScrollView2 scrollView = mHScrollViews.get(size - 1); // 获得最后一个
			final int scrollX = scrollView.getScrollX();
			// 等待listview 加载完成后, 再移动
			if (scrollX != 0) {
				dataList.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog work is posted to the UI thread; the dialog is
		// created once and shown again whenever it has been dismissed, and PrepareTask and MyTask
		// share it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CpfbmxlActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * 加载更多数据
	 */
	private void onLoad() {
		// Stops once the loaded row count equals the server total; e.g. with total 45 and 20 rows
		// per page, the fourth scroll to the end only shows the toast. With total 0 and nothing
		// loaded it stops too.
		if (infoList.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
			return;
		}
		// isLoading stays true until this task's onPostExecute resets it.
		new MyTask().execute();
	}

	private class PrepareTask extends AsyncTask<String, List<String>, String> {
		/**
		 * Written in doInBackground and read in onPostExecute for the footer's grand total.
		 */
		private String totalamt;

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			showProgressBar();
			JSONObject obj = null;
			try {
				obj = new JSONObject(jsonData);
				// Posts the intent's JSON unchanged; the reply carries result, sumlist, totalamt
				// and the warehouse columns.
				String json = HttpUtils.doPost("totalcxwhere", obj, 0);
				JSONObject cpfbmx1 = new JSONObject(json);
				// A syserror reply shows the signed-in-elsewhere prompt and leaves result null, so
				// the table is never built.
				if (cpfbmx1.has("syserror")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CpfbmxlActivity.this, "",
									"", "您的账号在另一台设备登入！");
						}
					});
				} else {
					// result must be positive; otherwise the task returns null and onPostExecute
					// only dismisses the dialog.
					int r = cpfbmx1.getInt("result");
					if (r > 0) {
						sumlist = cpfbmx1.getString("sumlist");
						totalamt = cpfbmx1.getString("totalamt");
						JSONArray columns = cpfbmx1.getJSONArray("columns");
						// The list is rebuilt from scratch, so its order follows the server's
						// columns array, and that order sets both the header column order and the
						// row cell order.
						totalList = new ArrayList<Map<String, String>>();
						for (int i = 0; i < columns.length(); i++) {
							JSONObject obj2 = columns.getJSONObject(i);
							String houseid = obj2.getString("houseid");
							String housename = obj2.getString("housename");
							String amount = obj2.getString("amount");
							map = new HashMap<String, String>();
							map.put("housename", housename);
							map.put("amount", amount);
							map.put("houseid", houseid);
							totalList.add(map);
						}
						result = "success";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure the dialog is closed here; on success it stays up because MyTask's
			// onPostExecute closes it.
			if (result == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				// mAddView must run before the first page arrives, since getView and addTxtView
				// look up cells by totalList index.
				mAddView();
				subTotalFoodTxt.setText(totalamt);
				new MyTask().execute();
			}
		}
	}

	class MyTask extends AsyncTask<String, List<String>, List<Map<String, String>>> {

		/**
		 * Set only when an exception occurs, and shown as a toast after the task finishes.
		 */
		private String message;

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {

			List<Map<String, String>> list = null;
			showProgressBar();
			try {
				JSONObject obj = new JSONObject();
				obj.put("flyang", "20150107");
				// The page size is Constants.ROWS; grouplist and sumlist are the values gathered
				// by getInfo and PrepareTask.
				obj.put("page", page);
				obj.put("rows", Constants.ROWS);
				obj.put("grouplist", grouplist);
				obj.put("sumlist", sumlist);
				// With sortid 0 the sort keys grow with hzfs, each followed by orderType; e.g.
				// hzfs 1 with orderType "desc" sends "wareno desc,colorname desc". sortid 1 sorts
				// by kchj; any other combination sends no sortlist.
				if (sortid == 0) { // WARENO
					if (hzfs == 0) {
						obj.put("sortlist", "wareno " + orderType);
					} else if (hzfs == 1) {
						obj.put("sortlist", "wareno "
								+ orderType + ",colorname " + orderType);
					} else if (hzfs == 2) {
						obj.put("sortlist", "wareno "
								+ orderType + ",colorname " + orderType
								+ ",sizeno " + orderType);
					}
				} else if (sortid == 1) { // KCHJ
					obj.put("sortlist", "kchj " + orderType);
				}

				String json = HttpUtils.doPost("listcxwhere", obj, 0);
				JSONObject jsonObj = new JSONObject(json);
				// Here the server's own syserror text is shown, and list stays null so nothing is
				// appended.
				if (jsonObj.has("syserror")) {
					final String syserror = jsonObj.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CpfbmxlActivity.this, "",
									"", syserror);
						}
					});
				} else {
					// total is overwritten on every page, so the paging check in onLoad always
					// uses the latest count.
					total = jsonObj.getInt("total");
					if (total > 0) {
						page++;
						List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
						JSONArray array = jsonObj.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.getJSONObject(i);
							Map<String, String> map = null;
							// Each row map holds warename, wareno, imageurl and amountsum, plus
							// colorname for hzfs 1 and 2 and sizename for hzfs 2; any other hzfs
							// adds no rows.
							switch (hzfs) {
							case 0:
								map = new HashMap<String, String>();
								warename = object2.getString("WARENAME");
								map.put("warename", warename);
								wareno = object2.getString("WARENO");
								map.put("wareno", wareno);
								imageurl = object2.getString("IMAGENAME0");
								map.put("imageurl", imageurl);
								String amountsum = object2.getString("KCHJ");
								map.put("amountsum", amountsum);

								// Warehouse amounts are read from the field "KC" + houseid and
								// stored under the housename; e.g. houseid "3" reads KC3.
								for (int j = 0; j < totalList.size(); j++) {
									String kchj_amount = object2
											.getString("KC"
													+ totalList.get(j).get(
															"houseid"));
									map.put(totalList.get(j).get("housename"),
											kchj_amount);
								}
								rows.add(map);
								break;
							case 1:
								map = new HashMap<String, String>();
								warename = object2.getString("WARENAME");
								map.put("warename", warename);
								wareno = object2.getString("WARENO");
								map.put("wareno", wareno);
								imageurl = object2.getString("IMAGENAME0");
								map.put("imageurl", imageurl);
								amountsum = object2.getString("KCHJ");
								map.put("amountsum", amountsum);
								colorname = object2.getString("COLORNAME");
								map.put("colorname", colorname);
								for (int j = 0; j < totalList.size(); j++) {
									String kchj_amount = object2
											.getString("KC"
													+ totalList.get(j).get(
															"houseid"));
									map.put(totalList.get(j).get("housename"),
											kchj_amount);
								}
								rows.add(map);
								break;
							case 2:
								map = new HashMap<String, String>();
								warename = object2.getString("WARENAME");
								map.put("warename", warename);
								wareno = object2.getString("WARENO");
								map.put("wareno", wareno);
								imageurl = object2.getString("IMAGENAME0");
								map.put("imageurl", imageurl);
								amountsum = object2.getString("KCHJ");
								map.put("amountsum", amountsum);
								colorname = object2.getString("COLORNAME");
								map.put("colorname", colorname);
								sizename = object2.getString("SIZENAME");
								map.put("sizename", sizename);
								for (int j = 0; j < totalList.size(); j++) {
									String kchj_amount = object2.getString("KC"
											+ totalList.get(j).get("houseid"));
									map.put(totalList.get(j).get("housename"),kchj_amount);
								}
								rows.add(map);
								break;
							default:
								break;
							}
						}
						// Only this page's rows are returned; onPostExecute appends them to the
						// shared infoList, which the adapter holds.
						list = rows;
					}
				}
			} catch (Exception e) {
				// A failed page leaves list null, so onPostExecute appends nothing and the next
				// scroll to the end asks for the same page again.
				e.printStackTrace();
				message = "您的网络不佳，请检查连接是否正常";
			}

			return list;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			// The dialog, the isLoading flag and the footer spinner are reset whatever the
			// outcome, so a failed page never blocks later loads.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(CpfbmxlActivity.this, message, Toast.LENGTH_SHORT)
						.show();
			}

			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result != null) {
				// The first page creates the adapter over infoList; later pages scroll the header
				// and footer back to x = 0 and refresh the adapter.
				infoList.addAll(result);
				if (adapter == null) {
					adapter = new CpfbmxAdapter(CpfbmxlActivity.this, infoList);
					dataList.setAdapter(adapter);
				} else {
					footScroll.scrollTo(0, 0);
					footScroll.smoothScrollTo(0, 0);
					headerScroll.scrollTo(0, 0);
					headerScroll.smoothScrollTo(0, 0);
					adapter.updateDate(infoList);
				}
				// showRecord shows the number of rows loaded so far, and totalRecord the server's
				// total.
				showRecord.setText("" + infoList.size());
				totalRecord.setText("" + total);
			}
		}
	}

	/**
	 * 本地适配器
	 * 
	 */
	public class CpfbmxAdapter extends BaseAdapter {
		/**
		 * This is the activity's infoList, passed in by MyTask.
		 */
		List<Map<String, String>> list;

		private LayoutInflater inflater;
		private Context context;

		public CpfbmxAdapter(Context context, List<Map<String, String>> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Re-points the list and redraws; MyTask passes the same infoList each time.
		 */
		public void updateDate(List<Map<String, String>> list) {
			this.list = list;
			notifyDataSetChanged();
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
			ViewHolder holder;
			if (convertView != null) {
				// The discarded row's scroll view is dropped from the sync list, so mHScrollViews
				// holds only rows still in use.
				mHScrollViews.remove(convertView.findViewById(R.id.scroll_item));
			}
			// every row is inflated anew; recycled views are not reused
			if (true) {
				// Every call builds a fresh holder and a freshly inflated row.
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_cpfbmxl_item,
						null);
				// Registers the row's scroll view so that it follows and joins the shared
				// horizontal offset.
				addHViews(((MyScrollView2) convertView
						.findViewById(R.id.scroll_item)));
				holder.warenameTxt = (TextView) convertView
						.findViewById(R.id.ware_item_fbmx);
				holder.warenoTxt = (TextView) convertView
						.findViewById(R.id.sortNum);
				holder.subtotalTx = (TextView) convertView
						.findViewById(R.id.subtotal_item_fbmx);

				holder.mLayout = (LinearLayout) convertView
						.findViewById(R.id.item_fbmx);
				holder.imageShow = (ImageView) convertView
						.findViewById(R.id.listitem_image);
				holder.showImgllLayout = (LinearLayout) convertView
						.findViewById(R.id.llk);
				// Adds one cell per warehouse, with ids 0 to n - 1, which the binding loop below
				// finds by index.
				addTxtView(holder.mLayout, inflater);
				// colornameTxt and sizenameTxt are bound only for the hzfs values that show them,
				// and the binding switch below uses the same cases.
				switch (hzfs) {
				case 1:
					holder.colornameTxt = (TextView) convertView
							.findViewById(R.id.color_item_fbmx);
					holder.colornameTxt.setVisibility(View.VISIBLE);
					break;
				case 2:
					holder.colornameTxt = (TextView) convertView
							.findViewById(R.id.color_item_fbmx);
					holder.colornameTxt.setVisibility(View.VISIBLE);
					holder.sizenameTxt = (TextView) convertView
							.findViewById(R.id.size_item_fbmx);
					holder.sizenameTxt.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, String> map = list.get(position);
			// Each warehouse cell gets the row's amount stored under that warehouse's housename;
			// an amount of exactly "0" is drawn in the divider color.
			for (int i = 0; i < totalList.size(); i++) {
				TextView txt = (TextView) holder.mLayout.findViewById(i);
				String amount = map.get(totalList.get(i).get("housename"));
				if (amount.equals("0")) {
					txt.setTextColor(getResources().getColor(
							R.color.common_underline));
				}
				txt.setText(amount);
			}
			holder.warenameTxt.setText(map.get("warename"));
			holder.warenoTxt.setText(map.get("wareno"));
			// A non-empty image name is loaded with Glide from Constants.IMAGE_HOST plus the name;
			// an empty one shows the default photo.
			if (!map.get("imageurl").equals("")) {
				Glide.with(context).load(Constants.IMAGE_HOST + map.get("imageurl")).crossFade().into(holder.imageShow);
			} else {
				holder.imageShow.setImageResource(R.drawable.default_photo);
			}
			// Tapping the image area opens OrderMeetImageActivity with the image name, ware name
			// and ware number, but only when the row has an image.
			holder.showImgllLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(map.get("imageurl"))) {
						Intent intent = new Intent(context, OrderMeetImageActivity.class);
						intent.putExtra("id", "44");
						intent.putExtra("imagename", map.get("imageurl"));
						intent.putExtra("warename", map.get("warename"));
						intent.putExtra("wareno", map.get("wareno"));
						context.startActivity(intent);
					}
				}
			});
			String subtotal = map.get("amountsum");
			// As with the warehouse cells, a subtotal of "0" is greyed.
			if (subtotal.equals("0")) {
				holder.subtotalTx.setTextColor(getResources().getColor(
						R.color.common_underline));
			}
			holder.subtotalTx.setText(subtotal);
			switch (hzfs) {
			case 1:
				holder.colornameTxt.setText(map.get("colorname"));
				break;
			case 2:
				holder.colornameTxt.setText(map.get("colorname"));
				holder.sizenameTxt.setText(map.get("sizename"));
				break;
			default:
				break;
			}
			return convertView;
		}

		/**
		 * Cell and divider widths (190 and 2) match mAddView's header cells, so the row columns
		 * line up under the warehouse names.
		 */
		private void addTxtView(LinearLayout mLayout, LayoutInflater flater) {
			for (int i = 0; i < totalList.size(); i++) {
				TextView tv = (TextView) flater.inflate(R.layout.item_fbmx,
						null);
				tv.setId(i);
				tv.setLayoutParams(new LayoutParams(190,
						LayoutParams.MATCH_PARENT));
				tv.setGravity(Gravity.CENTER);
				mLayout.addView(tv);
				TextView line = new TextView(CpfbmxlActivity.this);
				LinearLayout.LayoutParams params = new LayoutParams(2,
						LayoutParams.MATCH_PARENT);
				line.setLayoutParams(params);
				line.setBackgroundColor(getResources().getColor(
						R.color.common_underline));
				mLayout.addView(line);
			}
		}

		/**
		 * Holds the views of one row; colornameTxt and sizenameTxt are set only when hzfs shows
		 * those columns.
		 */
		class ViewHolder {

			private TextView warenameTxt, warenoTxt, sizenameTxt, colornameTxt,
					subtotalTx;
			private ImageView imageShow;
			private LinearLayout mLayout, showImgllLayout;

		}
	}
}
