/*
 * Shows a paged server list of suppliers, lets the user tick several of them, and hands the ticked
 * ones back to the caller when Back is pressed. onCreate builds the views and starts a MyTask,
 * which posts the current page and search mode, parses the rows, and on the UI thread appends them
 * to list2 and binds or refreshes the adapter. Scrolling to the end of the list starts the next
 * page, while search and clear reset page to 1 and empty the list before fetching again. The
 * fields page, tag, total, list2 and isLoading are shared between the UI callbacks and the task.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvHelpMultiChoiceActivity extends BaseActivity {
	private EditText et_search;
	private ListView customerList;
	private TextView title;// 标题
	private ImageButton backBtn;// 返回按钮
	private ImageButton searchBtn;// 查询按钮--多功能按钮
	private ImageButton clearBtn;// 清除按钮
	private ImageButton addBtn; // 添加按钮
	private TextView totalRecord;
	private TextView showRecord;
	private MultiChoiceAdapter adapter;
	private Dialog dialog;
	/**
	 * Next page to request; starts at 1 and is advanced only after a page with rows has been
	 * parsed.
	 */
	private int page = 1;
	/**
	 * Query mode: 1 loads without a filter, 2 sends the search box text as findbox, 3 sends
	 * showall.
	 */
	private int tag = 1;
	/**
	 * total is the server's record count from the last response and listSize is how many rows are
	 * loaded; onLoad compares the loaded count with total to decide whether another page exists.
	 */
	private int total, listSize;
	private LayoutInflater inFlater;
	private View footer;

	ArrayList<Provide> list2 = new ArrayList<Provide>();
	private boolean isLoading;
	private boolean isVisible;
	/**
	 * IDs that were already chosen, used to pre-tick matching rows as they arrive.
	 */
	private String[] choiceData;
	private int lastVisibleItem, totalItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_help);
		initView();
		new MyTask().execute();
	}

	private void initView() {
		// 获取启动该acitivity传递过来的值
		Intent intent = getIntent();

		isVisible = intent.getBooleanExtra("isVisible", false);
		String providlist = intent.getStringExtra("providlist");
		if (!TextUtils.isEmpty(providlist)) {
			// The split drops trailing empty strings, so the format this screen returns, "^A^B^",
			// comes back as {"", "A", "B"}, and only A and B can match a supplier ID.
			choiceData = providlist.split("\\^");
		}
		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("选择供应商");
		et_search = (EditText) findViewById(R.id.et_quick_search);

		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);

		customerList = (ListView) findViewById(R.id.helpLV);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The footer starts hidden and is shown only while the next page is loading.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		customerList.addFooterView(footer);

		if (isVisible) {
			addBtn.setVisibility(View.VISIBLE);
		} else {
			addBtn.setVisibility(View.GONE);
		}

		searchBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		customerList.setOnItemClickListener(this);
		customerList.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		// 返回按钮
		if (v.getId() == backBtn.getId()) {
			onBackPressed();
		} else if (v.getId() == searchBtn.getId()) {// 快速搜索点击事件

			// A new search restarts from page 1 in search mode.
			page = 1;
			tag = 2;
			if (adapter != null) adapter.clear();// 清除原有数据
			new MyTask().execute();
		} else if (v.getId() == clearBtn.getId()) {// 清除按钮事件
			// Reloads the unfiltered list only when a search is active; the text is emptied in
			// either case, which hides this button through afterTextChanged.
			if (tag == 2) {
				page = 1;
				tag = 1;
				if (adapter != null) adapter.clear();// 清除原有数据
				new MyTask().execute();
			}
			et_search.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		if (adapter != null) {
			List<Provide> lists = adapter.getData();
			StringBuilder sb = new StringBuilder();
			StringBuilder sb2 = new StringBuilder();
			// Gathers every row with tag 1; for ticked IDs A and B named Ann and Bob this builds
			// "^A^B" and "Ann,Bob,".
			for (int i = 0; i < lists.size(); i++) {
				Provide c = lists.get(i);
				if (c.getTag() == 1) {
					sb.append("^" + c.getProvid());
					sb2.append(c.getProvname() + ",");
				}
			}
			// Sets result code 32 only when at least one row is ticked, so with nothing ticked the
			// caller gets the default cancelled result.
			if (sb.length() != 0) {
				Intent it = new Intent();
				// The closing "^" makes the string start and end with the separator, the same form
				// that initView splits.
				it.putExtra("prov", sb.toString() + "^");
				it.putExtra("prov2", sb2.toString());
				setResult(32, it);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// isLoading prevents a second fetch while one is still running.
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的结果吗 来区别
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 31:
			// A child result with code 31 is passed straight back to this screen's caller, and
			// this screen closes.
			setResult(31, data);
			finish();
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String edString = s.toString();

		if (edString.length() > 0) {
			clearBtn.setVisibility(View.VISIBLE);
		} else {
			clearBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The footer has no checkbox, so clicks on it stop here before any list lookup.
		CheckBox check = (CheckBox) view.findViewById(R.id.colorCheck_ch_i);
		if (check == null) {
			return;
		}
		Provide choiceData = (Provide) customerList
				.getItemAtPosition(position);
		check.toggle();
		// The row's tag follows the checkbox, and onBackPressed reads that tag later.
		if (check.isChecked()) {
			adapter.updateTag(position, 1);
		} else {
			adapter.updateTag(position, 0);
		}
	}

	private void onLoad() {
		// Once every record the server reported has been loaded, the footer is hidden and no
		// request is made.
		if (list2.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}
	}

	public class MultiChoiceAdapter extends BaseAdapter {
		private List<Provide> list;
		private LayoutInflater inflater;

		public MultiChoiceAdapter(Context context, List<Provide> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		/**
		 * Replaces the backing list and redraws; it is called with list2, so the adapter keeps the
		 * same list the task appends to.
		 */
		public void onDateChange(List<Provide> data) {
			this.list = data;
			notifyDataSetChanged();
		}

		/**
		 * Changes the Provide object in place, so the tag survives when rows are redrawn and when
		 * the list is read on Back.
		 */
		public void updateTag(int pos, int tag) {
			Provide cus = list.get(pos);
			cus.setTag(tag);
			list.set(pos, cus);
			notifyDataSetChanged();
		}

		public List<Provide> getData() {
			return list;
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

		/**
		 * A new row view is inflated on every call, so the checkbox state comes only from the
		 * row's tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 每次都重新创建行视图，不复用 convertView
			if (true) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_help_multi_choice_item, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.colorNametv_ch_i);
				holder.choiceBox = (CheckBox) convertView
						.findViewById(R.id.colorCheck_ch_i);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Provide prov = list.get(position);
			holder.nameView.setText(prov.getProvname());
			if (prov.getTag() == 1) {
				holder.choiceBox.setChecked(true);
			} else if (prov.getTag() == 0) {
				holder.choiceBox.setChecked(false);
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			CheckBox choiceBox;
		}

	}

	class MyTask extends AsyncTask<String, List<String>, ArrayList<Provide>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set here as well as in the scroll handler so that the first load and search loads
			// also block a scroll-triggered fetch.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Provide> list) {
			super.onPostExecute(list);
			// Closes the loading dialog that doInBackground asked to show.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			// A null list covers a server error, a zero total and an exception; in each case the
			// footer is hidden and nothing is appended.
			if (list != null) {
				list2.addAll(list);
				list = list2;
				listSize = list.size();
				if (adapter == null) {
					adapter = new MultiChoiceAdapter(
							ProvHelpMultiChoiceActivity.this, list);
					customerList.setAdapter(adapter);
				} else {
					adapter.onDateChange(list);
					footer.findViewById(R.id.load_layout)
							.setVisibility(View.GONE);
				}
				totalRecord.setText("" + total);
				showRecord.setText("" + listSize);
				// The loading flag is reset when a list arrives, and also when the request fails.
				isLoading = false;
			} else {
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			}
		}

		@Override
		protected ArrayList<Provide> doInBackground(String... params) {
			// The dialog is shown through runOnUiThread, because this method runs off the UI
			// thread.
			showProgressBar();
			ArrayList<Provide> list;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "provid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "provid,provname,pricetype,discount");
				// Spaces are removed from anywhere in the search text, so " ab c " is sent as
				// "abc".
				if (tag == 2) {
					String findbox = et_search.getText().toString().trim()
							.replace(" ", "");
					jsonObject.put("findbox", findbox);
				} else if (tag == 3) {
					jsonObject.put("showall", 1);
				}
				String jsonString = HttpUtils.doPost("providelisthelp",
						jsonObject, 0);
				JSONObject jsonObject2 = new JSONObject(jsonString);
				// A syserror key means the server refused the request; its message is shown in a
				// dialog and no rows are returned.
				if (jsonObject2.has("syserror")) {
					final String syserror = jsonObject2.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									ProvHelpMultiChoiceActivity.this, "", "",
									syserror);
						}
					});
					list = null;
				} else {
					total = jsonObject2.getInt("total");
					JSONArray array = jsonObject2.getJSONArray("rows");
					// 获取每个对象
					if (total >= 1) {
						ArrayList<Provide> rows = new ArrayList<Provide>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject job = array.getJSONObject(i);
							String provId = job.getString("PROVID");
							String provName = job.getString("PROVNAME");
							String PriceType = job.getString("PRICETYPE");
							String Discount = job.getString("DISCOUNT");
							Provide prov = new Provide();
							prov.setProvid(provId);
							prov.setProvname(provName);
							prov.setPricetype(PriceType);
							prov.setDiscount(Discount);
							// A linear scan over the preselected IDs for each row; the first match
							// ticks the row.
							if (choiceData != null) {
								for (String choiceId : choiceData) {
									if (provId.equals(choiceId)) {
										prov.setTag(1);
										break;
									}
								}
							}
							// Rows go into a page list that is appended to the shared list2 on the
							// UI thread. Because the adapter holds list2, adapter.clear() also
							// empties it, which is how a new search starts from an empty list.
							rows.add(prov);
						}
						page++;
						list = rows;
					} else {
						list = null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any network or parsing failure shows a connection toast and returns null.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
				list = null;
			}
			return list;
		}

	}

	/**
	 * Reuses the existing loading dialog if there is one and shows it only when it is hidden, so
	 * repeated requests do not stack dialogs.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(ProvHelpMultiChoiceActivity.this);
					dialog.show();
				}
			}
		});
	}
}
