/*
 * Lists one order meeting's wares with a shown/total count, loading Constants.ROWS per page.
 * onCreate builds the list with a hidden loading footer and starts the first MyTask; the scroll
 * listener starts later tasks when the footer comes into view and rows remain. Each task posts the
 * meeting id and page to listomwarecode, turns the rows into WareCode objects and appends them for
 * WareAdapter. The add button hands guestid and selid on to OrderMeetWarecodeHelpActivity and
 * closes this screen.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订货会商品: the wares of one order meeting (extra "guestid", the meeting's omid; "selid" is
 * passed on), page by page from listomwarecode. The add button opens OrderMeetWarecodeHelpActivity,
 * which adds the chosen wares (addomwarecode) and comes back here.
 */
public class OrderMeetSalarsActivity extends BaseActivity {

	private String guestid, selid;
	private ListView listView;
	private TextView showRecord, totalRecord;
	private View footer;
	/**
	 * page is the next page to ask for; total is the back end's count, 0 until the first answer
	 * arrives.
	 */
	private int page = 1, total, lastVisibleItem, totalItemCount;
	private boolean isLoading;
	private List<WareCode> list = new ArrayList<WareCode>();
	private WareAdapter adapter;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_meet_salars_list);
		guestid = getIntent().getStringExtra("guestid");
		selid = getIntent().getStringExtra("selid");
		findViewById(R.id.img_order_meet_salars_back).setOnClickListener(this);
		findViewById(R.id.img_order_meet_salars_add).setOnClickListener(this);
		showRecord = (TextView) findViewById(R.id.tv_order_meet_salars_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_order_meet_salars_totalRecord);
		listView = (ListView) findViewById(R.id.lv_order_meet_salars);
		footer = LayoutInflater.from(this).inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		adapter = new WareAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The footer is the last item, so equality means it is on screen; isLoading keeps
				// a second task from starting while one runs.
				if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
					// If the first load failed, total stays 0 and scrolling only shows the
					// all-loaded toast.
					if (list.size() >= total) {
						Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
					} else {
						footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
						new MyTask().execute();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: 20 wares plus the footer give 21 items; showing items 13 to 21 gives 12
				// + 9 = 21 and a load.
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				OrderMeetSalarsActivity.this.totalItemCount = totalItemCount;
			}
		});
		new MyTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_order_meet_salars_back) {
			finish();
		} else if (v.getId() == R.id.img_order_meet_salars_add) {
			Intent intent = new Intent(this, OrderMeetWarecodeHelpActivity.class);
			intent.putExtra("guestid", guestid);
			intent.putExtra("selid", selid);
			startActivity(intent);
			// This screen is closed rather than kept, so its list is loaded from the first page
			// again whenever it is next opened.
			finish();
		}
	}

	class MyTask extends AsyncTask<Void, Void, List<WareCode>> {

		private String syserror;

		@Override
		protected void onPreExecute() {
			isLoading = true;
			if (dialog == null) {
				dialog = LoadingDialog.getLoadingDialog(OrderMeetSalarsActivity.this);
			}
			dialog.show();
		}

		@Override
		protected List<WareCode> doInBackground(Void... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				// The same fixed "flyang" field as in the registration request.
				jsonObject.put("flyang", "20150107");
				// The guestid extra is sent as the meeting id.
				jsonObject.put("omid", guestid);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				JSONObject json = new JSONObject(HttpUtils.doPost("listomwarecode", jsonObject, 0));
				// A back-end error gives no rows and is shown by onPostExecute; page stays where
				// it was.
				if (json.has("syserror")) {
					syserror = json.getString("syserror");
					return null;
				}
				total = json.getInt("total");
				JSONArray rows = json.getJSONArray("rows");
				List<WareCode> pageRows = new ArrayList<WareCode>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					WareCode ware = new WareCode();
					// A row missing any of the three fields throws, and the whole page is dropped.
					ware.setWareId(row.getString("WAREID"));
					ware.setWareno(row.getString("WARENO"));
					ware.setWarename(row.getString("WARENAME"));
					pageRows.add(ware);
				}
				return pageRows;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<WareCode> result) {
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			// The prompt uses the logged-in account id and name from MainActivity.
			if (syserror != null) {
				ShowDialog.showPromptDialog(OrderMeetSalarsActivity.this, MainActivity.accid, MainActivity.accname, syserror);
			}
			if (result != null) {
				list.addAll(result);
				// Only a page that arrived moves page on, so a failed page is asked for again on
				// the next scroll to the end.
				page++;
				adapter.notifyDataSetChanged();
			}
			// Counts are refreshed even on failure to keep them in line with the listed rows.
			showRecord.setText(list.size() + "");
			totalRecord.setText(total + "");
		}
	}

	class WareAdapter extends BaseAdapter {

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
			// Recycled rows get both texts set again each time.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderMeetSalarsActivity.this).inflate(R.layout.order_meet_salars_item, null);
			}
			WareCode ware = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_order_meet_salars_wareno)).setText(ware.getWareno());
			((TextView) convertView.findViewById(R.id.tv_order_meet_salars_warename)).setText(ware.getWarename());
			return convertView;
		}
	}
}
