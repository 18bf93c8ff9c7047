/*
 * Shows the charge lines of one note, lets the user type an amount for each line, and posts the
 * non-zero amounts back to the server. MyTask fetches rows into list, and the adapter renders
 * them. hashMap maps each row position to its amount text; it is reset from the fetched rows after
 * every load, updated by each edit, summed into the total label, and read by save(). onCreate must
 * run initView before MyTask, because the request needs noteno, progid and the all flag. Scrolling
 * to the bottom starts further fetches until showNumber reaches the server's total.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Charges;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoteCharge2Activity extends BaseActivity {
	/**
	 * Result code passed to setResult, together with a "chargeMoney" extra that holds the text of
	 * the total label.
	 */
	private static final int NOTECHARGE_RESULT_OK = 14;
	private static final int ROWS = 20;
	private ImageButton ibtn_back;
	private TextView tv_showRecord, tv_totalRecord, tv_totalMoney;
	private Button btn_save;
	private ListView lv_charge;
	private NoeteCharge2Adapter adapter;
	private Dialog dialog;
	/**
	 * Shared iterator field, reassigned by both save() and every text watcher before each loop
	 * over hashMap.
	 */
	private Iterator iterator;
	
	private List<Charges> listCharges = new ArrayList<Charges>();
	private List<Charges> list = new ArrayList<Charges>();
	private int surePosition = -1;
	private int tempPosition;
	private String epname, noteno;
	private String statetag;
	private String cgid;

	/**
	 * Sent as "all" in the list request; it stays 1 unless statetag is "1" or "3", which sets it
	 * to 0.
	 */
	private int all = 1;
	/**
	 * Set while a fetch is running, so scroll events do not start a second fetch at the same time.
	 */
	private boolean isLoading;
	private int progid;
	private int total; // 总记录
	private int showNumber; // 已经显示的条目

	private int page = 1;
	private int lastVisibleItem;// listview中最后可见条目的编号
	private int totalItemCount;// listview中总的条目数
	/**
	 * Server "totalcurr" from the latest fetch, written to the total label after each successful
	 * load.
	 */
	private String totalMoney = "0.00";

	/**
	 * Row position to amount text; "0" marks a cleared field, and save() skips those entries.
	 */
	private HashMap<Integer, String> hashMap = new HashMap<Integer, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_charge2);
		initView();
		setListener();
		new MyTask().execute();
	}

	private void initView() {
		Intent it = getIntent();
		noteno = it.getStringExtra("noteno");
		statetag = it.getStringExtra("statetag"); 
		it.getStringExtra("flag");
		progid = it.getIntExtra("progid", 0);
		// Defaults a missing statetag to "0", so the equals checks below never run on null.
		if (TextUtils.isEmpty(statetag)) {
			statetag = "0";
		}
		epname = MainActivity.epname;
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		if (progid == 1102) {
			tv_title.setText("采购费用");
		} else {
			tv_title.setText("销售费用");
		}
		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		lv_charge = (ListView) findViewById(R.id.lv_note_charge);
		tv_showRecord = (TextView) findViewById(R.id.tv_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_totalRecord);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		btn_save = (Button) findViewById(R.id.btn_charge_save);
		// States "1" and "3" hide the save button and request with all = 0.
		if (statetag.equals("1") || statetag.equals("3")) {
			btn_save.setVisibility(View.INVISIBLE);
			all = 0;
		}
	}

	private void setListener() {
		ibtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.btn_charge_save:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Tapping a row returns the current total to the caller without saving anything.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("chargeMoney", tv_totalMoney.getText().toString());
		setResult(NOTECHARGE_RESULT_OK, intent);
		finish();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// One past the last visible index; for example, first 10 and 10 visible gives 20, which
		// equals totalItemCount when the last row of 20 is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Loads more only when the bottom row is visible and scrolling has stopped.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				onLoad();
			}
		}
	}

	private void onLoad() {

		// showNumber is the size of the accumulated list, and total comes from the server, so
		// equal values mean every row is already loaded.
		if (showNumber == total) {
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
			return;
		} else {
			new MyTask().execute();
		}

	}

	/**
	 * 应该点击保存按钮确认费用
	 */
	private void save() {
		final String money = tv_totalMoney.getText().toString();
		// Blocks the save when the total label is empty or still reads "0.00".
		if (TextUtils.isEmpty(money)|| "0.00".equals(money)) {
			Toast.makeText(this, "请输入费用金额！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The network call runs on a plain thread, and every UI change goes back through
		// runOnUiThread.
		new Thread(new Runnable() {
			String url;
			@Override
			public void run() {
				showProgressBar();
				try {
					// progid 1102 or 1103 selects the ware-in endpoints, and any other value
					// selects ware-out, matching the choice made in MyTask.
					if (progid == 1102 || progid == 1103) {
						url = "savewareincost";
					} else {
						url = "savewareoutcost";
					}
					
					//采购/销售费用保存
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("noteno", noteno);
					JSONArray jsonArray = new JSONArray();
					// Each non-zero entry becomes {cgid, curr}; the key is a position in list,
					// which supplies the charge id.
					iterator = hashMap.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						int position = (Integer) entry.getKey();
						String value = entry.getValue().toString();
						if (value.equals("0")) {
							continue;
						}
						JSONObject obj = new JSONObject();
						obj.put("cgid", list.get(position).getChargesId());
						obj.put("curr", value);
						jsonArray.put(obj);
					}
					jsonObject.put("costlist", jsonArray);
					String response = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A "syserror" key shows a prompt. Otherwise result 1 counts as success and
					// returns the total to the caller, and any other result shows the server's
					// "msg".
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										NoteCharge2Activity.this, "",
										"", syserror);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					} else if (json.getInt("result") == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(NoteCharge2Activity.this, "增加成功",
										Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.putExtra("chargeMoney", tv_totalMoney
										.getText().toString());
								setResult(NOTECHARGE_RESULT_OK, intent);
								finish();

							}
						});
					} else {
						final String msg = json.getString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(NoteCharge2Activity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Fetches one batch of rows and returns the previously loaded rows followed by the new ones.
	 */
	private class MyTask extends AsyncTask<String, Void, List<Charges>> {
		private List<Charges> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copies list on the UI thread before doInBackground runs, so the background thread
			// appends to its own list.
			rows = new ArrayList<Charges>(list);
		}

		@Override
		protected void onPostExecute(List<Charges> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// null means a syserror reply, a total below 1, or an exception; list, hashMap and the
			// total label then stay unchanged.
			if (result == null) {
				isLoading = false;
			} else {
				// doInBackground appended this page to a copy of list and returned it, so list
				// now holds every row loaded.
				list = result;
				// Rebuilds the position map from each row's curr value, so it matches the rows
				// just loaded.
				hashMap.clear();
				for (int i = 0; i < list.size(); i++) {
					hashMap.put(i, list.get(i).getCurr());
				}
				showNumber = result.size();
				// The first successful load creates and attaches the adapter; later loads hand the
				// new list to the same adapter.
				if (adapter == null) {
					adapter = new NoeteCharge2Adapter(result);
					lv_charge.setAdapter(adapter);
				} else {
					adapter.onDataChange(result);
				}
				isLoading = false;
				showNumber();
				tv_totalMoney.setText(totalMoney);
			}
		}

		@Override
		protected List<Charges> doInBackground(String... params) {
			// Posts the dialog display to the UI thread, because this method runs in the
			// background.
			showProgressBar();
			try {
				String url;
				if (progid == 1102 || progid == 1103) {
					url = "listwareincost";
				} else {
					url = "listwareoutcost";
				}
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				jsonObject.put("all", all);
				String response = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									NoteCharge2Activity.this, "", "", syserror);
						}
					});
					return null;
				}
				// total and totalcurr are read before the row check, so they update even when the
				// method then returns null.
				total = json.getInt("total");
				totalMoney = json.getString("totalcurr");
				// page goes up by one for each fetch that reports at least one record.
				if (total >= 1) {
					page++;
					JSONArray jsonArray = json.getJSONArray("rows");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String cgId = obj.getString("CGID");
						String cgName = obj.getString("CGNAME");
						String cgCurr = obj.getString("CURR");
						Charges charges = new Charges(cgId, cgName, 0);
						charges.setCurr(cgCurr);
						// Rows are appended to a copy of the existing list.
						rows.add(charges);
					}
					return rows;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}
	}

	/**
	 * Reuses the stored dialog when it exists and is hidden; otherwise (no dialog yet, or one
	 * already showing) it creates a new dialog and stores it in the field.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(NoteCharge2Activity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Only refreshes the total-money label from totalMoney.
	 */
	public void showNumber() {
		tv_totalMoney.setText(totalMoney);

	}

	/************************ 运费适配器 ***************************/
	private class NoeteCharge2Adapter extends BaseAdapter {
		/**
		 * Holds the two views of a row; getView creates a new holder on every call.
		 */
		class ViewHolder {
			TextView tv_cgname;
			EditText et_curr;
		}

		private LayoutInflater inflater;
		private List<Charges> list;
		private ViewHolder viewHolder = null;

		public NoeteCharge2Adapter(List<Charges> list) {
			this.list = list;
			inflater = LayoutInflater.from(NoteCharge2Activity.this);
		}

		/**
		 * Swaps in the new list, redraws the rows, and returns the new row count.
		 */
		public int onDataChange(List<Charges> list) {
			this.list = list;
			notifyDataSetChanged();
			return getCount();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Ignores convertView and inflates a new row each time, so every row view gets its own
			// watcher bound to its own position.
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.activity_note_charge_item2, null);
			viewHolder.tv_cgname = (TextView) convertView
					.findViewById(R.id.tv_item_chargename);
			viewHolder.et_curr = (EditText) convertView
					.findViewById(R.id.et_item_chargecurr);

			Charges charges = list.get(position);
			viewHolder.tv_cgname.setText(charges.getChargesName());
			// Limits the keyboard to digits, which is what ArithUtils receives in the sums below.
			int inputType = InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
			viewHolder.et_curr.setInputType(inputType);
			viewHolder.et_curr.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Resets the label first, then recomputes the sum over every entry in hashMap,
					// not just this row.
					tv_totalMoney.setText("0.00");

					Log.v("info", "afterTextChanged()....." + position);
					Log.v("info", "changeText....." + s.toString());
					String amount = s.toString(); // 字符串类型的价格
					String sum = "0.00";
					
					// A cleared field is stored as "0", so the row adds nothing to the sum and
					// save() leaves it out.
					if (TextUtils.isEmpty(s.toString())) {
						hashMap.put(position, "0");
						iterator = hashMap.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry entry = (Map.Entry) iterator.next();
							String price = entry.getValue().toString();
							Log.v("info1", "position1:" + position
									+ "-->>amount1:" + price);
							// Each stored value passes through ArithUtils.format and is added with
							// add2, starting from "0.00"; entries "12", "0" and "5" add up to 17
							// in add2's format.
							price = ArithUtils.format(0, price);
							sum = ArithUtils.add2(sum, price);
							Log.v("info1", "sum1--->>>>" + sum);
						}
						tv_totalMoney.setText("" + sum); // 字符串类型的sum
					} else {
						hashMap.put(position, amount);
						if (hashMap.size() != 0) {
							iterator = hashMap.entrySet().iterator();
							while (iterator.hasNext()) {
								Map.Entry entry = (Map.Entry) iterator.next();
								String price = entry.getValue()
										.toString();
								Log.v("info2", "position2:" + position
										+ "-->>amount2:" + price);
								price = ArithUtils.format(0, price);
								sum = ArithUtils.add2(sum, price);
								Log.v("info2", "sum2--->>>>" + sum);
							}
						}
						tv_totalMoney.setText("" + sum); // 字符串类型的sum
					}
				}
			});

			// Refills the field only for a non-empty, non-zero amount; because the watcher is
			// attached first, this setText also recomputes the total.
			if (!TextUtils.isEmpty(hashMap.get(position))
					&& !(hashMap.get(position)).equals("0")) {
				viewHolder.et_curr.setText(hashMap.get(position));
			}
			return convertView;
		}
	}
}
