/*
 * Shows a paged list of per-item stock summary rows fetched from a server, together with four
 * totals. onCreateView reads the query settings from the host activity's intent and reveals the
 * extra columns for the chosen grouping mode (hzfs 1 or 2). It then runs PrepareTask, which posts
 * the intent's JSON to get the totals and, on success, starts MyTask for the first page. Scrolling
 * to the bottom while idle calls onLoad, which starts another MyTask until the held row count
 * equals the server's total. Each finished load is broadcast locally as "INFOLIST_PIECHART" and
 * given to JxchzAdapter, while both tasks share one loading dialog through showProgressBar.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 进销存数据汇总列表
 */
public class JxshzfxInfoFragment extends Fragment implements AbsListView.OnScrollListener {

	private View view;
	private LayoutInflater inFlater;
	private TextView showRecord;
	private TextView totalRecord;
	/**
	 * Scratch holders that getView overwrites with the values of the row it is currently binding.
	 */
	private String retail, qichu, caigou, caigouth;
	private String sort1, sort2, sort3, sort4;
	private TextView sizeTitle;
	private TextView colorTitle;
	private TextView colorFoot;
	private ListView infoList;
	private Dialog dialog;
	/**
	 * Rows accumulated across all loaded pages; MyTask replaces it with a copy before each load
	 * and appends the new page to that copy.
	 */
	private List<Jxchz> list = new ArrayList<Jxchz>();
	private Jxchz jxchz;
	private JxchzAdapter adapter;
	/**
	 * Totals written by PrepareTask on its background thread and read back in its onPostExecute.
	 */
	private String qichuAmount, caigouAmount, chushiAmount, caigouthAmount;
	private TextView qichuAmountTV, caigouAmountTV, chushiAmountTV,
			caigouthTV;

	/**
	 * Next page number sent to the server; starts at 1 and advances only after a response whose
	 * total is above 0.
	 */
	private int page = 1;
	/**
	 * total is the server's record count from the latest page response; onLoad compares it with
	 * list.size() to decide whether more pages exist.
	 */
	private int listSize, total;
	/**
	 * Guards against starting a second page load while one is still running.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	private View footer;

	private String orderType;
	private String stat;
	private int sortid;
	/**
	 * Grouping mode from the intent, default 0: 1 adds a COLORNAME column and 2 adds COLORNAME and
	 * SIZENAME columns.
	 */
	private int hzfs;
	private Intent intent;
	private int tag;
	/**
	 * Request body for the totals call, taken unchanged from the intent's "json" extra.
	 */
	private String jsonData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.activity_jxsjxcmxl, null);
		// Must run before initView, because initView switches on hzfs.
		getInfo();
		initView();
		// Only the totals are requested here; the first page follows from
		// PrepareTask.onPostExecute when the totals call succeeds.
		new PrepareTask().execute();
		return view;
	}

	private void getInfo() {
		intent = getActivity().getIntent();
		stat = intent.getStringExtra("stat");
		sortid = intent.getIntExtra("sortid", 0);
		orderType = intent.getStringExtra("order");
		hzfs = intent.getIntExtra("hzfs", 0);
		tag = intent.getIntExtra("tag", 1);
		jsonData = intent.getStringExtra("json");
	}

	private void initView() {
		switch (hzfs) {
		case 0:
			break;
		case 1:
			colorTitle = (TextView) view.findViewById(R.id.sort2);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot = (TextView) view.findViewById(R.id.textview1_jxchz);
			colorFoot.setVisibility(View.VISIBLE);
			break;
		case 2:
			colorTitle = (TextView) view.findViewById(R.id.sort2);
			colorTitle.setVisibility(View.VISIBLE);
			colorFoot = (TextView) view.findViewById(R.id.textview1_jxchz);
			colorFoot.setVisibility(View.VISIBLE);
			sizeTitle = (TextView) view.findViewById(R.id.sort3);
			sizeTitle.setVisibility(View.VISIBLE);
			// Only the reference moves to the second footer text, so the first footer text stays
			// visible as well.
			colorFoot = (TextView) view.findViewById(R.id.textview2_jxchz);
			colorFoot.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		infoList = (ListView) view.findViewById(R.id.infoList);
		inFlater = LayoutInflater.from(getActivity());
		// Field names and layout ids pair crosswise: TOTALAMTRK goes to the retailAmount view,
		// TOTALAMTXS to qichuAmount, TOTALAMTJC to caigouAmount and RATEWC to caigouthAmount.
		qichuAmountTV = (TextView) view.findViewById(R.id.retailAmount);
		caigouAmountTV = (TextView) view.findViewById(R.id.qichuAmount);
		caigouthTV = (TextView) view.findViewById(R.id.caigouthAmount);
		chushiAmountTV = (TextView) view.findViewById(R.id.caigouAmount);
		// The footer is added here, before MyTask later calls setAdapter, and its loading part
		// stays hidden until a load starts.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		infoList.addFooterView(footer);
		infoList.setOnScrollListener(this);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible position; for example, first 10 with 8 visible gives 18, which
		// equals a totalItemCount of 18 when the footer is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only once scrolling has stopped with the last item, the footer included,
		// in view.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout)
						.setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/**
	 * 加载更多
	 */
	private void onLoad() {
		// Equality stops paging: 40 rows held with a total of 40 shows the toast instead of
		// loading; an empty list with a total of 0 stops too.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	private class MyTask extends
			AsyncTask<String, List<String>, List<Jxchz>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading is set here as soon as the task starts, so it blocks repeat triggers
			// until the task ends.
			isLoading = true;
			// The adapter keeps the previous list object while the background thread appends to
			// this new copy.
			list = new ArrayList<Jxchz>(list);
		}

		@Override
		protected void onPostExecute(List<Jxchz> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the detach check so it is not left open when the
			// fragment has gone.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (getActivity() == null) {
				return;
			}

			// The whole accumulated list is broadcast, even when this load returned null.
			Intent intent = new Intent();
			intent.setAction("INFOLIST_PIECHART");
			intent.putExtra("INFOLIST", (Serializable) list);
			LocalBroadcastManager.getInstance(getActivity())
					.sendBroadcast(intent);

			// A null result leaves the rows already shown in place; the count shows 0 only when
			// no rows are held.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			} else {
				// On success result is the copy the rows were appended to; the adapter takes it
				// and notifyDataSetChanged shows the appended page.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new JxchzAdapter(getActivity(), result);
					infoList.setAdapter(adapter);
				} else {
					adapter.updateDate(result);
				}
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
			}
		}

		@Override
		protected List<Jxchz> doInBackground(String... params) {
			// doInBackground runs off the UI thread, so showProgressBar posts the dialog work to
			// the UI thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("hzfs", hzfs);
				// The default is stored in the field, so every later page requests the same order.
				if (TextUtils.isEmpty(orderType)) {
					orderType = "desc";
				}
				// sortid picks the sort column; for example sortid 2 with orderType "asc" sends
				// "amountrk asc", and a value outside 0–4 sends no sortlist.
				if (sortid == 0) {
					jsonObject.put("sortlist", "wareno " + orderType);
				} else if (sortid == 1) {
					jsonObject.put("sortlist", "amountqc " + orderType);
				} else if (sortid == 2) {
					jsonObject.put("sortlist", "amountrk " + orderType);
				} else if (sortid == 3) {
					jsonObject.put("sortlist", "amountxs " + orderType);
				} else if (sortid == 4) {
					jsonObject.put("sortlist", "amountjc " + orderType);
				}
				String uri = "listbuyerwarefx";
				String response = HttpUtils.doPost(uri, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// A "syserror" key marks a server-side error: its text is shown in a prompt dialog
				// on the UI thread and the task returns null.
				if (!json.has("syserror")) {
					total = json.getInt("total");// 记录条数
					// With a total of 0 the page number stays put and null is returned, so
					// onPostExecute shows 0 rows when none are held.
					if (total > 0) {
						page++;// 页面+1
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							String sort1, sort2, sort3, sort4, retail, qichu, caigou, caigouth;
							// Each mode reads a different set of keys and uses the matching Jxchz
							// constructor; an hzfs outside 0–2 adds no rows but still returns the
							// list.
							switch (hzfs) {
							case 0:
								sort1 = json.getString("WARENAME");
								sort2 = json.getString("WARENO");
								retail = json.getString("AMOUNTRK");
								qichu = json.getString("AMOUNTXS");
								caigou = json.getString("AMOUNTJC");
								// RATEWC is stored as caigouth, which getView shows with a percent
								// sign.
								caigouth = json.getString("RATEWC");
								jxchz = new Jxchz(sort1, sort2,
										retail, qichu, caigou, caigouth);
								list.add(jxchz);
								break;
							case 1:
								sort1 = json.getString("WARENAME");
								sort2 = json.getString("WARENO");
								sort3 = json.getString("COLORNAME");
								retail = json.getString("AMOUNTRK");
								qichu = json.getString("AMOUNTXS");
								caigou = json.getString("AMOUNTJC");
								caigouth = json.getString("RATEWC");
								jxchz = new Jxchz(sort1, sort2,
										sort3, retail, qichu, caigou, caigouth);
								list.add(jxchz);
								break;
							case 2:
								sort1 = json.getString("WARENAME");
								sort2 = json.getString("WARENO");
								sort3 = json.getString("COLORNAME");
								sort4 = json.getString("SIZENAME");
								retail = json.getString("AMOUNTRK");
								qichu = json.getString("AMOUNTXS");
								caigou = json.getString("AMOUNTJC");
								caigouth = json.getString("RATEWC");
								jxchz = new Jxchz(sort1, sort2,
										sort3, sort4, retail, qichu, caigou,
										caigouth);
								list.add(jxchz);
								break;
							default:
								break;
							}
						}
						// Returns the field itself, the copy made in onPreExecute with this page
						// appended.
						return list;
					}
				} else {
					final String syserror = json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, "", "",
									syserror);
						}
					});
				}
			} catch (Exception e) {
				// Any exception, including a response that is not JSON, leads to the network toast
				// and a null result.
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
	 * 进销存汇总
	 * 
	 */
	public class JxchzAdapter extends BaseAdapter {
		/**
		 * Rows this adapter draws; updateDate swaps in a new list.
		 */
		private List<Jxchz> items;// List集合
		private LayoutInflater inflater;
		private Context context;

		public JxchzAdapter(Context context, List<Jxchz> list) {
			this.context = context;
			this.items = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the list reference and redraws, which is how each newly appended page appears.
		 */
		public void updateDate(List<Jxchz> list) {
			items = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			// Reads the fragment's list field rather than items; after a successful load
			// onPostExecute sets both to the same list.
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView sort1Txt;
			TextView sort2Txt;
			TextView sort3Txt;
			TextView retailTxt;
			TextView qichuTxt;
			TextView caigouTxt;
			TextView caigouthTxt;
			TextView jingxiaothTxt;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parentView) {
			ViewHolder viewHolder = null;

			// each row is always inflated anew, recycled views are not reused
			if (0 == 0) {
				viewHolder = new ViewHolder();
				contentView = inflater.inflate(
						R.layout.activity_jxsjxcmxl_item, null);
				viewHolder.sort1Txt = (TextView) contentView
						.findViewById(R.id.sort1);
				viewHolder.retailTxt = (TextView) contentView
						.findViewById(R.id.retail);
				viewHolder.qichuTxt = (TextView) contentView
						.findViewById(R.id.qichu);
				viewHolder.caigouTxt = (TextView) contentView
						.findViewById(R.id.caigou);
				viewHolder.caigouthTxt = (TextView) contentView
						.findViewById(R.id.caigouth);

				// hzfs decides which extra item columns are looked up and made visible: sort2Txt
				// later shows sort3 and sort3Txt shows sort4.
				switch (hzfs) {
				case 0:
					break;
				case 1:
					viewHolder.sort2Txt = (TextView) contentView
							.findViewById(R.id.sort2_item);
					viewHolder.sort2Txt.setVisibility(View.VISIBLE);
					break;
				case 2:
					viewHolder.sort2Txt = (TextView) contentView
							.findViewById(R.id.sort2_item);
					viewHolder.sort3Txt = (TextView) contentView
							.findViewById(R.id.sort3_item);
					viewHolder.sort2Txt.setVisibility(View.VISIBLE);
					viewHolder.sort3Txt.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}

			Jxchz j = items.get(position);
			// Name and number share one cell, separated by a line break.
			viewHolder.sort1Txt.setText(j.getSort1() + "\r\n" + j.getSort2());

			retail = j.getRetail();
			// Only the exact string "0.00" is greyed; "0" or "0.0" keep the default colour, and
			// because every row is new the grey never carries over to another row.
			if (retail.equals("0.00")) {
				viewHolder.retailTxt.setTextColor(ContextCompat.getColor(
						context, R.color.common_underline));
			}
			viewHolder.retailTxt.setText(retail);

			qichu = j.getQichu();
			if (qichu.equals("0.00")) {
				viewHolder.qichuTxt.setTextColor(ContextCompat.getColor(
						context, R.color.common_underline));
			}
			viewHolder.qichuTxt.setText(qichu);

			caigou = j.getCaigou();
			if (caigou.equals("0.00")) {
				viewHolder.caigouTxt.setTextColor(ContextCompat.getColor(
						context, R.color.common_underline));
			}
			viewHolder.caigouTxt.setText(caigou);

			caigouth = j.getCaigouth();
			if (caigouth.equals("0.00")) {
				// A rate of "0.00" is shown as "0.0%  " in grey; any other rate is shown as it
				// came, for example "12.50%  ".
				caigouth = "0.0";
				viewHolder.caigouthTxt.setTextColor(ContextCompat.getColor(
						context, R.color.common_underline));
			}
			viewHolder.caigouthTxt.setText(caigouth + "%  ");

			switch (hzfs) {
			case 0:
				break;
			case 1:
				viewHolder.sort2Txt.setText(j.getSort3());
				break;
			case 2:
				viewHolder.sort2Txt.setText(j.getSort3());
				viewHolder.sort3Txt.setText(j.getSort4());
				break;
			default:
				break;
			}
			return contentView;
		}

	}

	private class PrepareTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Read from the totals response whenever no syserror is present, then shown as a toast in
		 * onPostExecute if it is not empty.
		 */
		private String warning;

		@Override
		protected Integer doInBackground(String... params) {
			showProgressBar();

			try {
				String url = "totalbuyerwarefx";
				// A null or malformed jsonData throws here and falls to the catch, showing the
				// network toast and returning 0.
				JSONObject jsonRoot = new JSONObject(jsonData);
				String response = HttpUtils.doPost(url, jsonRoot, 0);
				JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {
					// Only result 1 counts as success; any other value shows the server's msg and
					// returns 0.
					int result = json.getInt("result");
					warning = json.getString("warning");
					if (result == 1) {
						qichuAmount = json.getString("TOTALAMTRK");
						caigouAmount = json.getString("TOTALAMTXS");
						chushiAmount = json.getString("TOTALAMTJC");
						// The percent sign is appended so that a RATEWC of "0" matches the "0%"
						// check in onPostExecute.
						caigouthAmount = json.getString("RATEWC") + "%";
						return 1;
					} else {
						final String msg = json.getString("msg");
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(activity, msg,
										Toast.LENGTH_LONG).show();
							}
						});
					}
				} else {
					final String syserror = json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, "", "",
									syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
				return;
			}
			if (!TextUtils.isEmpty(warning)) {
				Toast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
			}
			// On failure the dialog closes here; on success it stays open until MyTask's
			// onPostExecute dismisses it.
			if (result == 0) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				// Only an exact "0" is greyed, unlike the row values, which are compared with
				// "0.00".
				if ("0".equals(qichuAmount)) {
					qichuAmountTV.setTextColor(ContextCompat.getColor(
							getActivity(), R.color.common_underline));
				}
				if ("0".equals(caigouAmount)) {
					caigouAmountTV.setTextColor(ContextCompat.getColor(
							getActivity(), R.color.common_underline));
				}
				if ("0".equals(chushiAmount)) {
					chushiAmountTV.setTextColor(ContextCompat.getColor(
							getActivity(), R.color.common_underline));
				}
				if ("0%".equals(caigouthAmount)) {
					caigouthTV.setTextColor(ContextCompat.getColor(getActivity(),
							R.color.common_underline));
				}
				qichuAmountTV.setText(qichuAmount);
				chushiAmountTV.setText(chushiAmount);
				caigouAmountTV.setText(caigouAmount);
				caigouthTV.setText(caigouthAmount);
				// The first page is requested only after the totals have been shown.
				new MyTask().execute();
			}
		}
	}

	private void showProgressBar() {
		// Called from both tasks' doInBackground, so the dialog work is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One dialog is created lazily and shown again later, so both tasks share it and
				// either onPostExecute can dismiss it.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(getActivity());
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

}
