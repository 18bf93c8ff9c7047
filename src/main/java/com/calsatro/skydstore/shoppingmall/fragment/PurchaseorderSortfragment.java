/*
 * Loads a paged list of wares for the store id passed in the host activity's intent and shows it
 * in a pull-to-refresh ListView. MyTask posts the page number, row count, store id and search text
 * to "listcityorderwaresort", appends the parsed rows to a copy of the loaded list, removes
 * duplicates and hands the copy to PurchasingordersortAdapter. Paging state (page, total,
 * isLoading, list) is shared by the task, the scroll listener and the public find, delete and
 * refresh entry points. Each of these resets page to 1 before reloading, and scrolling to an idle
 * bottom asks for the next page. A detail screen can return changed counts for one row, and these
 * are written back into the adapter.
 */
package com.calsatro.skydstore.shoppingmall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.shoppingmall.activity.PurchaseorderDoneDetailActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseorderSortfragment extends MyLazyFragment {
	private static final String TAG = "info";
	public ListView ListView;
	private Kcjgfx jgfx;
	/**
	 * Next page to request, starting at 1; it advances only after a response whose total is above
	 * zero.
	 */
	private int page = 1;
	private String sort = "wareno";// 排序方式
	private String order = "asc";// 排序
	private String accid = "1";
	private String epid;
	private String key;
	private String accname;
	private TextView showRecord, totalRecord;

	private String output;
	private String paramInfo;
	private String codeName;
	private String amount;
	private String rateAMT;
	private String rateCUR;
	private String curr;
	private Dialog dialog;
	/**
	 * Set when a load starts and cleared in onPostExecute; the scroll listener will not start a
	 * second load while it is true.
	 */
	private boolean isLoading;
	private boolean isPrepared;
	private LayoutInflater inflater;
	private View footer;
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private String findbox = "";// 搜索条件
	private int listSize, total;
	private String position = "0";
	private SwipeRefreshLayout refreshLayout;
	private View view;
	private int lastVisibleItem;// 判断是最后一行的显示
	/**
	 * Written by onScroll and compared with lastVisibleItem in onScrollStateChanged to detect that
	 * the list end is on screen.
	 */
	private int totalItemCount;
	private Intent intent;
	private String cthouseid, number, endTime;
	private String sortid = "0";
	private ImageView showImage;
	private PurchasingordersortAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is cached, so a recreated fragment view reuses it and lazy loading
		// only starts from the first inflation here.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_purchasingmall_new, null);
			isPrepared = true;
			lazyLoad();
		}
		// A view that still has a parent cannot be added to a new container, so the cached view is
		// detached from its old one before returning it.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Reads the account fields from MainActivity's static fields and the store id from the host
	 * activity's intent, so these must be set before the first load.
	 */
	private void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;
		key = SingatureUtil.getSingature(epid);
		showImage = (ImageView) view.findViewById(R.id.listitem_image2);
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		ListView = (ListView) view.findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// The footer becomes one extra list row after the data rows, which is why item clicks
		// check the position against the list size.
		ListView.addFooterView(footer);
		cthouseid = getActivity().getIntent().getStringExtra("cthouseid");
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
	}

	private void setListener() {
		ListView.setOnScrollListener(new SwpipeListViewOnScrollListener(
				refreshLayout));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 重新加载
				page = 1;
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
				// The spinner is stopped after a fixed 3000 ms whether or not the reload has
				// finished.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.setRefreshing(false);
					}
				}, 3000);
			}
		});
		refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN,
				Color.YELLOW, Color.RED);
		refreshLayout.setDistanceToTriggerSync(300);// 下拉刷新距离
		refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);// 圈的背景
		refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		ListView.setOnItemClickListener(new MyItemClick());
	}

	/**
	 * Drops everything from the first dot on and parses the rest, so "12.50" gives 12 and "7"
	 * gives 7; a string starting with a dot is parsed whole and throws NumberFormatException.
	 */
	private int getIntMoneyNum(String moneyStr) {
		return Integer
				.parseInt(moneyStr
						.indexOf(".") > 0 ? moneyStr.substring(0, moneyStr
						.indexOf(".")) : moneyStr);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Can be called from a worker thread because the dialog is created and shown on the UI thread;
	 * the field keeps it so onPostExecute can dismiss it.
	 */
	public void showProgressBar() {
		final Activity activity = getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(activity);
				dialog.show();
			}
		});
	}

	/**
	 * One page load: onPreExecute snapshots the list on the UI thread, doInBackground fetches and
	 * appends, and onPostExecute dedupes and publishes. A null result means an error, a server
	 * error message or a zero total.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
		private List<Kcjgfx> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is made on the UI thread before the worker starts, so the worker never
			// modifies the list the adapter is showing.
			rows = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// The fragment may have been detached while the request ran; views are left untouched
			// then.
			if (getActivity() == null) {
				return;
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// On failure the rows already shown stay; the empty image and zero counts appear only
			// when nothing is loaded.
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					showImage.setVisibility(View.VISIBLE);
				}
			} else {
				// Keeps the first row for each getRetailRadio value and removes later ones from
				// the end backwards: values A,B,A,C,B become A,B,C,B after i=0 and A,B,C after
				// i=1.
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getRetailRadio()
								.equals(result.get(j).getRetailRadio())) {
							result.remove(j);
						}
					}
				}
				// The result is a copy of this field that doInBackground appended to. The
				// adapter then holds this one list too, so clearing either clears both.
				list = result;
				listSize = list.size();
				if (listSize > 0) {
					showImage.setVisibility(View.GONE);
				}
				// The first successful load creates the adapter; later loads swap in the new list
				// and refresh the same adapter.
				if (adapter == null) {
					adapter = new PurchasingordersortAdapter(getActivity(),
							result);
					ListView.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
				} else {
					adapter.updateData(result);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
				}
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			// Runs on the worker thread; showProgressBar posts the dialog to the UI thread.
			showProgressBar();
			try {
				// The request names the page, the page size from Constants.ROWS, the store id and
				// the current search text.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("cthouseid", cthouseid);
				jsonObject.put("findbox", findbox);
				String response = HttpUtils.doPostBuy("listcityorderwaresort",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A server error is shown as a dialog and the method falls through to return null.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(getActivity(), "", "",
									syserror);
						}
					});
				} else {
					// The server's total row count is kept for the footer count and for onLoad's
					// check that everything is loaded.
					total = Integer.valueOf(json.getString("total"));
					if (total > 0) {
						// The page is advanced before the rows are parsed, so a parse failure
						// still skips that page on the next load.
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							codeName = json.getString("WARENO");
							amount = json.getString("AMOUNT");
							rateAMT = json.getString("CURR");
							rateCUR = json.getString("WAREID");
							curr = json.getString("UNITS");
							String warename = json.getString("WARENAME");
							String imaegurl = json.getString("IMAGENAME0");
							String time = json.getString("ROWNUMBER");
							// The constructor receives WARENO, AMOUNT, CURR, UNITS and WAREID in
							// that order; the adapter reads them back only through Kcjgfx getters.
							jgfx = new Kcjgfx(codeName, amount, rateAMT, curr,
									rateCUR);
							jgfx.setImageurl(imaegurl);
							jgfx.setSkc(warename);
							jgfx.setTime(time);
							// Rows are appended to a copy of the list, so each page adds to the rows
							// already loaded until find, delete or refresh clears the list.
							rows.add(jgfx);
						}
						return rows;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Renders each ware as a row with name, code, quantity, ratio, a whole-number title and a
	 * thumbnail that opens a full image screen.
	 */
	public class PurchasingordersortAdapter extends BaseAdapter {
		private Context context;
		private List<Kcjgfx> list;
		private LayoutInflater flater;
		private String numberText, warenoText, warenameText, ratioText;

		public PurchasingordersortAdapter(Context context,
				List<Kcjgfx> list) {
			this.context = context;
			// The given list is kept by reference, so clear() and updateNumberStatus() change the
			// same list the fragment holds after onPostExecute.
			this.list = list;
			flater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		/**
		 * Stores the new quantity as text and the ratio as given for the row at position, then
		 * redraws.
		 */
		public void updateNumberStatus(int position, int sum, String sum3) {
			Kcjgfx jgfx = list.get(position);
			jgfx.setNumber("" + sum + "");
			jgfx.setNumberRatio(sum3);
			list.set(position, jgfx);
			notifyDataSetChanged();
		}

		public void updateData(List<Kcjgfx> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// The condition is constant, so every call inflates a fresh row and convertView is
			// never reused; text colours therefore start from the layout defaults each time.
			if (true) {
				viewHolder = new ViewHolder();
				convertView = flater.inflate(
						R.layout.fragment_purchase_titleitem, null);
				viewHolder.bradTxt = (TextView) convertView
						.findViewById(R.id.sortNum);
				viewHolder.sortTxt = (TextView) convertView
						.findViewById(R.id.sortname);
				viewHolder.numberTxt = (TextView) convertView
						.findViewById(R.id.textView6d);
				viewHolder.retailTxt = (TextView) convertView
						.findViewById(R.id.textView8);
				viewHolder.showTotalImg = (ImageView) convertView
						.findViewById(R.id.listitem_image);
				viewHolder.showImgllLayout = (LinearLayout) convertView
						.findViewById(R.id.llk);
				viewHolder.btn_delete1 = (Button) convertView
						.findViewById(R.id.btn_delete);
				viewHolder.titleTxt = (TextView) convertView
						.findViewById(R.id.textView9);
				viewHolder.bradTxt.setTag(position);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final Kcjgfx jgfx = list.get(position);
			viewHolder.sortTxt.setText(jgfx.getSkc());
			viewHolder.bradTxt.setText(jgfx.getSortName());
			numberText = jgfx.getNumber();
			ratioText = jgfx.getNumberRatio();
			// A quantity of exactly "0.00" is shown as a grey "0"; other values keep their digits.
			if (numberText.equals("0.00")) {
				numberText = "0";
				viewHolder.numberTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
				viewHolder.numberTxt.setText("0");
			} else if (!numberText.equals("0.00")) {
				if (numberText.indexOf(".") > 0) {
					// Trailing zeros and then a bare trailing dot are removed: "12.500" becomes
					// "12.5", and "3.000" becomes "3." and then "3". Only values whose dot is past
					// the first character are trimmed.
					numberText = numberText.replaceAll("0+?$", "");//去掉后面无用的零
					numberText = numberText.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
				}
				viewHolder.numberTxt.setText(numberText);
			}
			// A ratio of exactly "0.00" is shown grey; any other ratio is shown unchanged.
			if (ratioText.equals("0.00")) {
				ratioText = "0.00";
				viewHolder.retailTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
				viewHolder.retailTxt.setText("0.00");
			} else if (!ratioText.equals("0.00")) {
				viewHolder.retailTxt.setText(ratioText);
			}
			// The title is the whole-number part of the value stored with setTime, for example
			// "5.0" shows as 5.
			viewHolder.titleTxt.setText(getIntMoneyNum(jgfx.getTime()) + "");
			// An empty image name shows the bundled default photo; otherwise Glide loads the image
			// from Constants.IMAGE_HOST plus the name.
			if (!jgfx.getImageurl().equals("")) {
				Glide.with(context)
						.load(Constants.IMAGE_HOST
								+ jgfx.getImageurl()).crossFade()
						.into(viewHolder.showTotalImg);
			} else {
				viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
			}
			// Tapping the image area opens the full image screen only for rows that have an image
			// name.
			viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!jgfx.getImageurl().equals("")) {
						Intent intent = new Intent(context,
								OrderMeetImageActivity.class);
						intent.putExtra("id", jgfx.getRetailRadio());
						intent.putExtra("imagename", jgfx.getImageurl());
						intent.putExtra("warename", jgfx.getSkc());
						intent.putExtra("wareno", jgfx.getSortName());
						context.startActivity(intent);
						Log.v("lk", "====================>名称是"
								+ jgfx.getImageurl());
					}
				}
			});
			return convertView;
		}

		private int getIntMoneyNum(String moneyStr) {
			return Integer
					.parseInt(moneyStr
							.indexOf(".") > 0 ? moneyStr.substring(0, moneyStr
							.indexOf(".")) : moneyStr);
		}

		class ViewHolder {
			TextView bradTxt;
			TextView sortTxt;
			TextView numberTxt;
			TextView retailTxt;
			LinearLayout showImgllLayout;
			ImageView showTotalImg;
			Button btn_delete1;
			TextView titleTxt;
		}
	}

	/**
	 * Opens the detail screen for the tapped ware; any changes come back through onActivityResult.
	 */
	class MyItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Positions at or past the data size belong to the footer row and are ignored.
			if (position >= list.size()) {
				return;
			}
			jgfx = (Kcjgfx) ListView.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(),
					PurchaseorderDoneDetailActivity.class);
			// Putting a Kcjgfx into an Intent requires it to be Serializable or Parcelable.
			intent.putExtra("jgfx", jgfx);
			intent.putExtra("position", position);
			intent.putExtra("cthouseid", cthouseid);
			// The position is sent along so the returned counts can be written back to the same
			// row.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void lazyLoad() {
		page = 1;
		if (!isPrepared || !isVisible) {
			return;
		} else {
			initView();
			setListener();
			Log.v("lk", "到lazy这一步");
			new MyTask().execute();

		}
	}

	/**
	 * Enables pull-to-refresh only when the list is scrolled to its very top, and requests the
	 * next page when scrolling stops at the bottom.
	 */
	public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {
		private AbsListView.OnScrollListener mOnScrollListener;
		private SwipeRefreshLayout mSwipeView;

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
			mSwipeView = swipeView;
		}

		public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView,
				AbsListView.OnScrollListener onScrollListener) {
			mSwipeView = swipeView;
			mOnScrollListener = onScrollListener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// lastVisibleItem equals totalItemCount only when the last row, the footer, is on
			// screen.
			if (totalItemCount == lastVisibleItem
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					// 显示底部进度条
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					// 加载更多数据
					onLoad();
				}
			}
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			View firstView = absListView.getChildAt(firstVisibleItem);
			// This is one past the index of the last visible row, so it matches the total row
			// count at the bottom.
			lastVisibleItem = firstVisibleItem + visibleItemCount;// 即为最后一行项目的索引
			PurchaseorderSortfragment.this.totalItemCount = totalItemCount;
			// With the first row at index 0 and its top at 0 the list cannot scroll further up, so
			// a downward drag is passed to the refresh layout.
			if (firstVisibleItem == 0
					&& (firstView == null || firstView.getTop() == 0)) {
				mSwipeView.setEnabled(true);
			} else {
				mSwipeView.setEnabled(false);
			}
			// The optional listener from the two-argument constructor still receives every scroll
			// event.
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(absListView, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		}

	}

	private void onLoad() {
		// When every server row is loaded, the footer is hidden and a toast is shown instead of
		// another request.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_LONG).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Starts a new search: a null term means no filter, the paging restarts at page 1 and the
	 * shown rows are cleared before loading.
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
	 * Clears the search text and reloads from page 1, like find with an empty term.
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
	 * Zeroes the shown and total counters without touching the list.
	 */
	public void prepareNumber() {
		listSize = 0;
		total = 0;
		showRecord.setText(listSize + "");
		totalRecord.setText(total + "");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch depends on the result code, not the request code; a result code of 4 carries
		// the new counts for one row.
		switch (resultCode) {
		case 4:
			if (data == null) {
				Log.v("lk", "判断它的值为空");
			} else {
				Bundle b = data.getExtras();
				final int sum = b.getInt("sum", 0);
				int sum4 = b.getInt("sum4", 0);
				String sum3 = b.getString("sum3");
				Double sum5 = b.getDouble("sum5");
				int position = b.getInt("position", 0);
				// The row position comes from the returned extras and defaults to 0 when missing.
				adapter.updateNumberStatus(position, sum, sum3);
			}
		}
	}
}
