/*
 * Shows the rows of an inventory summary query, page by page, with a shown/total count. onCreate
 * reads the conditions, builds the list with a hidden loading footer, and starts the first MyTask;
 * the scroll listener starts further tasks when the footer comes into view and rows remain. Each
 * task copies the conditions, adds page, rows and grouplist, and turns the answer's rows into
 * five-string arrays (name, start, in, out, end) that JxchzlAdapter shows. isLoading, page and
 * total are shared between the listener and the tasks and keep a second page from being asked for
 * while one is loading.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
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
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 进销存汇总账 result list. The query screen hands over its conditions ("json"), the summary way
 * ("hzfs": 0 ware, 1 ware and colour, 2 ware, colour and size) and the matching "grouplist"; the
 * rows come page by page from the back end (listjxchz) with the quantities at the start (期初),
 * in (入库), out (出库) and at the end (期末) of the period.
 */
public class JxchzlActivity extends BaseActivity {

	private ListView listView;
	private TextView showRecord, totalRecord;
	private View footer;
	private String json, grouplist;
	/**
	 * page is the next page to ask for and only advances after a page arrives; total is the back
	 * end's row count, 0 until the first answer.
	 */
	private int hzfs, page = 1, total, lastVisibleItem, totalItemCount;
	private boolean isLoading;
	private List<String[]> list = new ArrayList<String[]>();
	private JxchzlAdapter adapter;
	private Dialog dialog;

	/** The back end's action for the rows. */
	protected String listAction() {
		return "listjxchz";
	}

	protected String title() {
		return "进销存汇总账";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jxchz_result);
		json = getIntent().getStringExtra("json");
		grouplist = getIntent().getStringExtra("grouplist");
		hzfs = getIntent().getIntExtra("hzfs", 0);
		((TextView) findViewById(R.id.tv_jxchz_result_title)).setText(title());
		findViewById(R.id.img_jxchz_result_back).setOnClickListener(this);
		showRecord = (TextView) findViewById(R.id.tv_jxchz_result_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_jxchz_result_totalRecord);
		listView = (ListView) findViewById(R.id.lv_jxchz_result);
		// The footer counts as one list item, so totalItemCount is always one more than the rows
		// loaded.
		footer = LayoutInflater.from(this).inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		adapter = new JxchzlAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is asked for once the footer is on screen and scrolling stopped.
				if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
					// Once every counted row is loaded, reaching the end only shows a toast; with
					// total still 0 after a failed first load, no further page is ever asked for.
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
				// Example: 20 rows plus the footer make 21 items; with rows 12 to 20 and the
				// footer visible, 12 + 9 = 21 equals totalItemCount and the next page loads.
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				JxchzlActivity.this.totalItemCount = totalItemCount;
			}
		});
		new MyTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_jxchz_result_back) {
			finish();
		}
	}

	class MyTask extends AsyncTask<Void, Void, List<String[]>> {

		private String syserror;

		@Override
		protected void onPreExecute() {
			isLoading = true;
			if (dialog == null) {
				dialog = LoadingDialog.getLoadingDialog(JxchzlActivity.this);
			}
			dialog.show();
		}

		@Override
		protected List<String[]> doInBackground(Void... params) {
			try {
				// A fresh object per page, so page, rows and grouplist overwrite one another's
				// keys only in the copy and never in json.
				JSONObject jsonObject = new JSONObject(json);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("grouplist", grouplist);
				JSONObject result = new JSONObject(HttpUtils.doPost(listAction(), jsonObject, 0));
				if (result.has("syserror")) {
					syserror = result.getString("syserror");
					return null;
				}
				// Set from the background thread and read by onPostExecute and the scroll listener
				// once the task is done.
				total = result.getInt("total");
				JSONArray rows = result.getJSONArray("rows");
				List<String[]> pageRows = new ArrayList<String[]>();
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					String name = row.getString("WARENO") + " " + row.getString("WARENAME");
					// The name grows with the summary way: for hzfs 2 it is "WARENO WARENAME
					// COLORNAME SIZENAME"; a row missing one of those fields throws and the whole
					// page is dropped.
					if (hzfs >= 1) {
						name += " " + row.getString("COLORNAME");
					}
					if (hzfs >= 2) {
						name += " " + row.getString("SIZENAME");
					}
					pageRows.add(new String[] { name, row.getString("AMOUNTQC"), row.getString("AMOUNTRK"),
							row.getString("AMOUNTCK"), row.getString("AMOUNTQM") });
				}
				return pageRows;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<String[]> result) {
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			// A back-end error is shown as a prompt; any other failure (network, JSON) ends
			// silently with no rows.
			if (syserror != null) {
				ShowDialog.showPromptDialog(JxchzlActivity.this, "", "", syserror);
			}
			if (result != null) {
				list.addAll(result);
				// Advanced only on success, so after a failure the next scroll to the end asks for
				// the same page again.
				page++;
				adapter.notifyDataSetChanged();
			}
			// Updated even on failure, so the counts always match the rows actually listed.
			showRecord.setText(list.size() + "");
			totalRecord.setText(total + "");
		}
	}

	class JxchzlAdapter extends BaseAdapter {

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
			// Rows are recycled; every text is set each time so a recycled row never shows stale
			// values.
			if (convertView == null) {
				convertView = LayoutInflater.from(JxchzlActivity.this).inflate(R.layout.jxchz_result_item, null);
			}
			String[] row = list.get(position);
			((TextView) convertView.findViewById(R.id.tv_jxchz_item_name)).setText(row[0]);
			((TextView) convertView.findViewById(R.id.tv_jxchz_item_qc)).setText(row[1]);
			((TextView) convertView.findViewById(R.id.tv_jxchz_item_rk)).setText(row[2]);
			((TextView) convertView.findViewById(R.id.tv_jxchz_item_ck)).setText(row[3]);
			((TextView) convertView.findViewById(R.id.tv_jxchz_item_qm)).setText(row[4]);
			return convertView;
		}
	}
}
