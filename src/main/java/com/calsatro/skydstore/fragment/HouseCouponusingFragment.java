/*
 * Lists coupons page by page from a GET to listhousecoupon. The query takes the shop, the account
 * and the signature from MainActivity's static fields, with zt=0. Scrolling to the bottom fetches
 * the next page through MyTask, whose rows are appended on the main thread. lazyLoad instead
 * starts over from page 1 each time it passes its guards. isLoading, set in onPreExecute and
 * cleared in onPostExecute, keeps both the scroll trigger and lazyLoad from starting a second
 * fetch.
 */
package com.calsatro.skydstore.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 使用中 page of the coupon screen: the shop's coupons still in force (listhousecoupon, zt=0),
 * page by page, each with its value, number, expiry date and remark. HouseCouponHistoryFragment
 * is the other page (zt=1).
 */
public class HouseCouponusingFragment extends MyLazyFragment {

	/**
	 * Kept across onCreateView calls, so the list survives the page being rebuilt.
	 */
	private View view;
	private boolean isPrepared;
	private ListView listView;
	private TextView showRecord, totalRecord;
	/**
	 * page is the next page to request, and total is the count from the latest response.
	 */
	private int page = 1, total, lastVisibleItem, totalItemCount;
	private boolean isLoading;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private CouponAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflation and listener setup happen only once; later calls return the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_housecouponusing, null);
			showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
			totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
			listView = (ListView) view.findViewById(R.id.lv_guestvip);
			adapter = new CouponAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Loads more only when all of these hold: the last row is visible, scrolling
					// has stopped, no task is running, and fewer rows are held than total.
					if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading
							&& list.size() < total) {
						new MyTask().execute();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// first plus visible equals the item count exactly when the bottom row is on
					// screen: 5 plus 10 makes 15 of 15.
					lastVisibleItem = firstVisibleItem + visibleItemCount;
					HouseCouponusingFragment.this.totalItemCount = totalItemCount;
				}
			});
			isPrepared = true;
			lazyLoad();
		}
		// The same view object is returned again, and a view can have only one parent, so it is
		// detached from the old one.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	protected void lazyLoad() {
		// Skipping while loading matters: clearing now would let the running task append its rows
		// to the emptied list and advance page past them.
		if (!isPrepared || !isVisible || isLoading) {
			return;
		}
		// Coming back to the page shows the coupons afresh, unless a load is still running.
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		new MyTask().execute();
	}

	/**
	 * A task reads page when it runs and advances it only after success, so each task fetches
	 * exactly one page.
	 */
	class MyTask extends AsyncTask<Void, Void, List<JSONObject>> {

		private String syserror;

		@Override
		protected void onPreExecute() {
			isLoading = true;
		}

		@Override
		protected List<JSONObject> doInBackground(Void... params) {
			// Built from page at the moment the task runs: for page 3 the query asks for rows
			// 2*ROWS+1 to 3*ROWS.
			String url = Constants.HOST + "action=listhousecoupon&page=" + page + "&rows=" + Constants.ROWS
					+ "&houseid=" + MainActivity.houseid + "&zt=0&accid=" + MainActivity.accid
					+ SingatureUtil.getSingature(MainActivity.epid);
			try {
				JSONObject json = new JSONObject(HttpUtils.get(URI.create(url)));
				// A syserror reply returns null: nothing is appended, page stays the same, and the
				// message is shown afterwards.
				if (json.has("syserror")) {
					syserror = json.getString("syserror");
					return null;
				}
				// Replaced on each page, so the end check in the scroll listener uses the latest
				// count.
				total = json.getInt("total");
				JSONArray rows = json.getJSONArray("rows");
				List<JSONObject> pageRows = new ArrayList<JSONObject>();
				for (int i = 0; i < rows.length(); i++) {
					pageRows.add(rows.getJSONObject(i));
				}
				return pageRows;
			} catch (Exception e) {
				// Any network or parsing failure returns null, so the same page is asked for at
				// the next trigger.
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<JSONObject> result) {
			isLoading = false;
			// isLoading is already cleared, so a detached fragment does not block the next load.
			if (getActivity() == null) {
				return;
			}
			if (syserror != null) {
				ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);
			}
			// Only a successful page is appended and advances the page counter: after page 1, page
			// becomes 2.
			if (result != null) {
				list.addAll(result);
				page++;
				adapter.notifyDataSetChanged();
			}
			// The shown and total counters are refreshed even when the fetch failed.
			showRecord.setText(list.size() + "");
			totalRecord.setText(total + "");
		}
	}

	class CouponAdapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A new row view is inflated only when there is none to recycle; otherwise the old
				// one is refilled below.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.house_couponusing_item, null);
			}
			// optString gives an empty string for a missing key, so a row without OVERDATE shows
			// just 有效期至：.
			JSONObject row = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_couponusing_curr)).setText("￥" + row.optString("CURR"));
			((TextView) convertView.findViewById(R.id.tv_couponusing_cpid)).setText("券号：" + row.optString("CPID"));
			((TextView) convertView.findViewById(R.id.tv_couponusing_overdate)).setText("有效期至：" + row.optString("OVERDATE"));
			((TextView) convertView.findViewById(R.id.tv_couponusing_remark)).setText(row.optString("REMARK"));
			return convertView;
		}
	}
}
