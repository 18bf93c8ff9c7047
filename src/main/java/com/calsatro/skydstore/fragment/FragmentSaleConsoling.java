/*
 * Shows a paged list of sales-summary rows fetched with a POST to listxshzfx2, appending the next
 * page when the list is scrolled to its end. Each request body starts from the filter's JSON, when
 * one was set, and adds dateid, the period, the page and the row count. setTimeValue only stores
 * the period, while setFromFilter also reloads at once. MyTask fetches off the main thread and
 * appends on it, and isLoading keeps a second fetch from starting meanwhile. A static list of
 * SALEScollView scrollers, header first, lets onScrollChanged move every row's figures sideways
 * with the touched one.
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
import com.calsatro.skydstore.view.SALEScollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售汇总 list page of SaleConsolingActivity: the sales of the chosen period (setTimeValue) or of
 * the filter's conditions (setFromFilter, its "json" with the summary way xsid), one row per
 * summary item with its quantity and amount, page by page from listxshzfx2. The figures of every
 * row sit in a SALEScollView that scrolls sideways together with the header (onScrollChanged).
 */
public class FragmentSaleConsoling extends MyLazyFragment {

	/** The header's and the rows' horizontal scrollers, moved together. */
	private static List<SALEScollView> scrollViews = new ArrayList<SALEScollView>();

	/**
	 * Kept across onCreateView calls, so the list and its rows survive the page being rebuilt.
	 */
	private View view;
	private boolean isPrepared;
	private ListView listView;
	private TextView showRecord, totalRecord;
	private String time0, time1, jsonData;
	/**
	 * page is the next page to fetch and total is the count reported by the last response.
	 * lastVisibleItem and totalItemCount come from onScroll. dateid starts at 3 and is sent as it
	 * stands.
	 */
	private int dateid = 3, page = 1, total, lastVisibleItem, totalItemCount;
	private boolean isLoading;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private RowAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflation and listener setup happen only once; later calls reuse the same view.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_sale_consoling_list, null);
			showRecord = (TextView) view.findViewById(R.id.tv_sale_consoling_showRecord);
			totalRecord = (TextView) view.findViewById(R.id.tv_sale_consoling_totalRecord);
			// Cleared when a new view is built, so index 0 is this view's header, which RowAdapter
			// reads with scrollViews.get(0).
			scrollViews.clear();
			scrollViews.add((SALEScollView) view.findViewById(R.id.scroll_sale_consoling_head));
			listView = (ListView) view.findViewById(R.id.lv_sale_consoling);
			adapter = new RowAdapter();
			listView.setAdapter(adapter);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Fetches the next page only when four things hold: the bottom row is visible,
					// scrolling has stopped, no load is running, and fewer rows are held than
					// total. For example, 20 rows with 12 first and 8 visible gives 12+8=20.
					if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading
							&& list.size() < total) {
						new MyTask().execute();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// first plus visible equals the item count exactly when the last row is on
					// screen.
					lastVisibleItem = firstVisibleItem + visibleItemCount;
					FragmentSaleConsoling.this.totalItemCount = totalItemCount;
				}
			});
			isPrepared = true;
			lazyLoad();
		}
		// A view can have only one parent, and this same view object is returned again, so it is
		// detached from any old parent first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		reload();
	}

	private void reload() {
		// Resets to page 1 and empties the list before fetching; notifying first blanks the list
		// view at once.
		page = 1;
		list.clear();
		adapter.notifyDataSetChanged();
		new MyTask().execute();
	}

	/** The period chosen on the screen; without dates, the summary's own (MyTask). */
	public void setTimeValue(String starttime, String endtime, int mydateid, String stat) {
		// Stores the period without fetching; clearing jsonData means later requests stop carrying
		// the filter's conditions.
		time0 = starttime;
		time1 = endtime;
		dateid = mydateid;
		jsonData = null;
	}

	/** The filter screen's conditions, shown at once. */
	public void setFromFilter(String flattag, String strURI, int newDateid, String mindate, String maxdate,
			String jsonString) {
		// Reloads only once the view exists; before that, the values wait for the first lazyLoad.
		dateid = newDateid;
		time0 = mindate;
		time1 = maxdate;
		jsonData = jsonString;
		if (isPrepared) {
			reload();
		}
	}

	/** Moves every scroller but the touched one to the touched one's place. */
	public static void onScrollChanged(int l, int t, int oldl, int oldt, SALEScollView mTouchView) {
		// Compared by identity: the touched scroller is skipped so it is not moved against its own
		// motion.
		for (SALEScollView scrollView : scrollViews) {
			if (scrollView != mTouchView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	class MyTask extends AsyncTask<Void, Void, List<JSONObject>> {

		/**
		 * Written in the background and read in onPostExecute, which shows it in a prompt.
		 */
		private String syserror;

		@Override
		protected void onPreExecute() {
			// Set on the main thread before the background work starts, so the scroll trigger
			// cannot start a second task.
			isLoading = true;
		}

		@Override
		protected List<JSONObject> doInBackground(Void... params) {
			try {
				// The filter JSON is parsed fresh for each request, so the keys added below never
				// build up in jsonData.
				JSONObject jsonObject = jsonData != null ? new JSONObject(jsonData) : new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("dateid", dateid);
				// With no period yet, the range is the last 30 days up to today. It is written
				// back to time0 and time1, so later pages ask for the same range.
				if (time0 == null) {
					// Before a period reaches this tab, the summary tab's own: the last 30 days.
					Calendar c = Calendar.getInstance();
					time1 = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
					c.add(Calendar.DATE, -30);
					time0 = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
				}
				// A mindate inside the filter JSON wins; maxdate is also added only when mindate
				// is absent.
				if (!jsonObject.has("mindate")) {
					jsonObject.put("mindate", time0);
					jsonObject.put("maxdate", time1);
				}
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				JSONObject json = new JSONObject(HttpUtils.doPost("listxshzfx2", jsonObject, 0));
				// A syserror reply returns null, so no rows are appended and page is not advanced.
				if (json.has("syserror")) {
					syserror = json.getString("syserror");
					return null;
				}
				// Overwritten by every page, so the end check in the scroll listener uses the
				// latest count.
				total = json.getInt("total");
				JSONArray rows = json.getJSONArray("rows");
				List<JSONObject> pageRows = new ArrayList<JSONObject>();
				for (int i = 0; i < rows.length(); i++) {
					pageRows.add(rows.getJSONObject(i));
				}
				return pageRows;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<JSONObject> result) {
			isLoading = false;
			// isLoading is cleared before this check, so a detached fragment does not block later
			// loads.
			if (getActivity() == null) {
				return;
			}
			if (syserror != null) {
				ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);
			}
			if (result != null) {
				// Rows are appended and page advanced only on success: after page 1, page becomes
				// 2.
				list.addAll(result);
				page++;
				adapter.notifyDataSetChanged();
			}
			// The counters are updated even when the fetch failed.
			showRecord.setText(list.size() + "");
			totalRecord.setText(total + "");
		}
	}

	/** The row's name: the ware, or whatever the summary way groups by. */
	private static String name(JSONObject row) {
		// A ware row shows "WARENO WARENAME". Otherwise the first key present, in the order below,
		// names the row.
		if (row.has("WARENAME")) {
			return row.optString("WARENO") + " " + row.optString("WARENAME");
		}
		String[] keys = { "TYPENAME", "BRANDNAME", "SEASONNAME", "HOUSENAME", "CUSTNAME", "NOTEDATE" };
		for (String key : keys) {
			if (row.has(key)) {
				return row.optString(key);
			}
		}
		// A row with none of these keys gets an empty name.
		return "";
	}

	class RowAdapter extends BaseAdapter {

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
			// Only newly inflated rows are registered; a recycled row is already in scrollViews
			// and keeps its offset.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sale_consoling_list_item, null);
				final SALEScollView scrollView = (SALEScollView) convertView.findViewById(R.id.scroll_sale_consoling_item);
				// Registering the row's scroller lets onScrollChanged move it along with the
				// others.
				scrollViews.add(scrollView);
				// A new row starts where the header is.
				final SALEScollView head = scrollViews.get(0);
				// Posting defers the scroll until after layout, when the scroller can move; the
				// header's offset is read at that moment.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(head.getScrollX(), 0);
					}
				});
			}
			// optString returns an empty string for a missing key, so absent figures show blank.
			JSONObject row = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_sale_consoling_item_name)).setText(name(row));
			((TextView) convertView.findViewById(R.id.tv_sale_consoling_item_amount)).setText(row.optString("AMOUNT"));
			((TextView) convertView.findViewById(R.id.tv_sale_consoling_item_curr)).setText(row.optString("CURR"));
			((TextView) convertView.findViewById(R.id.tv_sale_consoling_item_mlcurr)).setText(row.optString("MLCURR"));
			return convertView;
		}
	}
}
