/*
 * Shows a paged, sortable list of per-account order totals for the meeting customer whose id
 * arrives as the activity's "guestid" extra, with summary counts above it. lazyLoad and each
 * filter change (sort radio groups, item-number picker or clear button, find, delete) set page to
 * 1 and start a MyTask, and scrolling onto the footer starts further tasks until fetchedCount
 * reaches total. Each task appends the next server page to a copy of list, then on the UI thread
 * drops rows with repeated getRetailRadio values and hands the result to the adapter. The
 * listeners and the task share page, fetchedCount, date, wareNo and the summary strings.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMeetSeeDoneActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.adapter.OrderMeetBuyTotalAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetJxsFragment extends MyLazyFragment {

	private TextView moneyTxt, numTxt;
	private Kcjgfx jgfx;
	private TextView skcTxt, showRecord, totalRecord; // 库存、当前记录数、所有记录
	private RadioGroup rgGroupone, rgGrouptwo; // 排序字段、排序方向
	private RadioButton numberRb, moneyRb, upRb, downRb;
	public ListView listView;
	private ImageButton jxsBtn_zb, clearBtn; // 选择货号,清除
	private EditText jxsTxt_jxchz;
	private View view;
	private Intent intent;
	private Dialog dialog; // 进度条、

	/**
	 * Set while a request is in flight so scroll events don't start a second task; onPostExecute
	 * clears it.
	 */
	private boolean isLoading; // 判断是否在加载
	private boolean isPrepared;
	private LinearLayout linearLayout11;

	private String accid = "1";
	/**
	 * Item filter mode: 1 sends the typed text as wareno, 2 sends the wareid picked in
	 * WarecodeHelpActivity.
	 */
	private int date = 1;
	/**
	 * Written by onScroll and compared in onScrollStateChanged; both counts include the footer
	 * row.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	private String sort = "amount";
	private String order = "desc";
	/**
	 * First field of the server's "total" string; onLoad compares fetchedCount against it.
	 */
	private int total; // 总条数
	private int fetchedCount; // 已从服务器取得的行数（去重前）
	/**
	 * page is the next page to request, reset to 1 by every filter change and incremented after
	 * each response with a non-empty total.
	 */
	private int listSize, page = 1; // 适配器里的list数量 ，用来分页
	private String findbox = "";
	/**
	 * Rows shown so far after duplicate removal; each MyTask starts from a copy of it.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();

	private String epid; // 用户标识
	private String accname;
	private String key;
	private View footer; // 用来添加footer使用
	private LayoutInflater inflater; // 用来添加footer使用
	private OrderMeetBuyTotalAdapter adapter;
	private String codeName, amount, rateAMT, curr, rateCUR;
	private String wareNo;
	private String wareid;
	private String omid; // 接收从会面客户传来的omid
	private String numStr; // 总数
	/**
	 * Starts at "0.00" so showNumber has a value to format before any response arrives.
	 */
	private String moneyStr = "0.00"; // 总金额
	private String skcStr; // 库存
	private String requestUrl;
	private String sumStr;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across onCreateView calls, so inflation and the first lazyLoad
		// happen only once.
		if(view == null){
			view = inflater.inflate(R.layout.fragment_jxsorder, null);
			isPrepared = true;
			lazyLoad();
		}
		// A reused view may still sit in an earlier container; it is detached because a view can't
		// be added to a second parent.
		ViewGroup vp = (ViewGroup) view.getParent();
		if(null != vp){
			vp.removeView(view);
		}
		return view;
	}

	@Override
	protected void lazyLoad() {
		// page is reset even when loading is skipped, so the next visible load starts from the
		// first page.
		page = 1;
		if(!isPrepared || !isVisible){
			return;
		}
		
		initView();
		Log.v("lk", "到lazy这一步");
		new MyTask().execute();
	}

	private void initView() {
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;

		// The signature is appended to every request URL built in doInBackground.
		key = SingatureUtil.getSingature(epid);

		omid = getActivity().getIntent().getStringExtra("guestid"); // 接收会面客户传来的ID

		linearLayout11 = (LinearLayout) view
				.findViewById(R.id.linearLayout11);

		jxsBtn_zb = (ImageButton) view.findViewById(R.id.imgBtn_jxs_jxchz);
		clearBtn = (ImageButton) view.findViewById(R.id.img_common_delete);

		jxsTxt_jxchz = (EditText) view.findViewById(R.id.et_jxs_jxchz);

		skcTxt = (TextView) view.findViewById(R.id.textView7d1);

		rgGroupone = (RadioGroup) view.findViewById(R.id.rgb_sex);
		rgGrouptwo = (RadioGroup) view.findViewById(R.id.rgb_sex2);
		numberRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_a);
		moneyRb = (RadioButton) view.findViewById(R.id.rdb_woman_gv_a);
		upRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_up);
		downRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_down);

		numTxt = (TextView) view.findViewById(R.id.textView6d1);
		moneyTxt = (TextView) view.findViewById(R.id.textView71);
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);

		listView = (ListView) view.findViewById(R.id.infoList);

		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		// addFooterView gives the footer no data, so getItemAtPosition returns null for it, which
		// MyItemClick checks.
		listView.addFooterView(footer);
		listView.setOnScrollListener(new myScroll());
		listView.setOnItemClickListener(new MyItemClick());

		// Initial sort and order follow the radio buttons checked in the layout; with none checked
		// the field defaults stay.
		if (numberRb.isChecked() == true) {
			sort = "amount";
		} else if (moneyRb.isChecked() == true) {
			sort = "retailcurr";
		}
		if (upRb.isChecked() == true) {
			order = "asc";
		} else if (downRb.isChecked() == true) {
			order = "desc";
		}
		Log.v("lk", "omid是" + omid);
		Log.v("lk", "sort是" + sort);
		Log.v("lk", "order是" + order);

		jxsTxt_jxchz.setOnClickListener(new MyClick());
		clearBtn.setOnClickListener(new MyClick());
		jxsBtn_zb.setOnClickListener(new MyClick());
		linearLayout11.setOnClickListener(new MyClick());
		
		// 查询
		rgGroupone
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rdb_man_gv_a) {
							// 当点击数量时 促发该语句
							if (!sort.equals("amount")) {
								if (adapter != null) {
									adapter.clear();
								}
								sort = "amount";
								page = 1;
								new MyTask().execute();
							}
						} else if (checkedId == R.id.rdb_woman_gv_a) {
							// 当点击金额的时候 促发该语句
							if (!sort.equals("retailcurr")) {
								if (adapter != null) {
									adapter.clear();
								}
								sort = "retailcurr";
								page = 1;

								new MyTask().execute();
							}
						}
					}
				});
		rgGrouptwo
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.rdb_man_gv_up) {
							if (!order.equals("asc")) {
								if (adapter != null) {
									adapter.clear();
								}
								order = "asc";
								page = 1;
								new MyTask().execute();
							}
						} else if (checkedId == R.id.rdb_man_gv_down) {
							if (!order.equals("desc")) {
								if (adapter != null) {
									adapter.clear();
								}
								order = "desc";
								page = 1;
								new MyTask().execute();
							}
						}
					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: a result of 1 carries the WareCode chosen in
		// WarecodeHelpActivity.
		switch (resultCode) {
		case 1:
			WareCode warecode = (WareCode) data
					.getSerializableExtra("warecode");
			wareNo = warecode.getWareno();
			wareid = warecode.getWareId();
			jxsTxt_jxchz.setText(wareNo);
			page = 1;
			// Filters by the picked wareid until the text field is cleared or edited.
			date = 2;
			clearBtn.setVisibility(View.VISIBLE);
			if (adapter != null) {
				adapter.clear();
			}
			new MyTask().execute();
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void showProgressBar() {
		// doInBackground calls this off the UI thread, so the dialog is created on the UI thread;
		// each call replaces the dialog field, and onPostExecute dismisses only the one held then.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}

	// 列表项点击事件
	class MyItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap on the footer row yields null and is ignored.
			jgfx = (Kcjgfx) listView.getItemAtPosition(position);
			if (jgfx == null) {
				return;
			}

			Intent intent = new Intent(getActivity(),
					OrderMeetSeeDoneActivity.class);
			// Passes getRetailRadio as "accid" and getSkc, which doInBackground fills from the
			// ACCNAME column, as "accname".
			intent.putExtra("accid", jgfx.getRetailRadio());
			intent.putExtra("accname", jgfx.getSkc());
			intent.putExtra("guestid", omid);
			intent.putExtra("date", 2);
			intent.putExtra("fromtag", 88);
			intent.putExtra("tag", 0);
			startActivity(intent);
		}
	}

	private class myScroll implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// One past the last visible row; equals totalItemCount at the bottom. E.g. 20 rows
			// plus footer make 21 items, so first 14 with 7 visible triggers a load once scrolling
			// stops.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			OrderMeetJxsFragment.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (totalItemCount == lastVisibleItem
					&& scrollState == SCROLL_STATE_IDLE) {
				if (isLoading == false) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					onLoad();
				}
			}
		}
	}

	private void onLoad() {
		// Once the rows fetched (before duplicates are dropped) reach the server total, hide the
		// footer instead of requesting another page.
		if (fetchedCount >= total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_LONG).show();
			return;
		} else {
			new MyTask().execute();
		}
	}

	// 多线程异步访问数据
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
		private List<Kcjgfx> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Rows are appended to this copy in the background, leaving the list the adapter shows
			// untouched until onPostExecute.
			rows = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// The fragment may have been detached during the request; then no view is touched.
			if (getActivity() == null) {
				return;
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// null comes from a failed request, a "syserror" response or an empty total; shown
			// rows stay, and counters refresh only when none are held.
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showNumber();
				}
			} else {
				// 去掉ACCID重复的记录
				for(int i = 0 ; i <result.size();i++){
					
					
					// Keeps the first row for each getRetailRadio value by removing later matches
					// from the end. E.g. A,B,A,C,B: i=0 removes index 2 giving A,B,C,B; i=1
					// removes index 3 giving A,B,C.
					for(int j = result.size()-1;j>i;j--){
						
						
					if(result.get(i).getRetailRadio().equals(result.get(j).getRetailRadio())){
						
					result.remove(j);
						
					}
					
				   }
				}
				
				
				// listSize counts rows after duplicates are dropped, so it can be lower than the
				// fetched count.
				list = result;
				listSize = list.size();
				if (adapter == null) {
					adapter = new OrderMeetBuyTotalAdapter(getActivity(),
							result);
					listView.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					adapter.updateData(result);
					showNumber();
					isLoading = false;
				}
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar();
			// A first-page request restarts the raw row count used by onLoad.
			if (page == 1) {
				fetchedCount = 0;
			}
			// If the text was edited after picking an item number, the stored wareid no longer
			// applies, so filtering falls back to the typed text.
			if (date == 2 && !jxsTxt_jxchz.getText().toString().trim().equals(wareNo)) date = 1;
			wareNo = jxsTxt_jxchz.getText().toString().trim();
			requestUrl = Constants.HOST + "action=listomdetailjxsxj&page="
					+ page + "&rows=" + Constants.ROWS + "&sort=" + sort
					+ "&findbox=" + Uri.encode(findbox) + "&order=" + order + "&omid="
					+ omid + key;

			// With an empty field no item filter is sent.
			if (!wareNo.equals("")) {
				if (date == 1) {
					requestUrl = requestUrl + "&wareno=" + Uri.encode(wareNo);
				} else if (date == 2) {
					requestUrl = requestUrl + "&wareid=" + wareid;
				}
			}
			Log.v("lk", requestUrl);
			URI uri = URI.create(requestUrl);
			try {
				String ss = HttpUtils.get(uri);
				JSONObject json = new JSONObject(ss);
				Log.v("info", json.toString());
				// Such a response shows the logged-in-elsewhere prompt and returns null without
				// changing page.
				if (json.toString().contains("syserror")) {
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid,
									accname, "您的账号在另一台设备登入！");
						}
					});
				} else {
					String dataStr = json.getString("total");
					// An empty total returns null, which shows listSize 0 with the previous
					// totals when no rows are held.
					if (!dataStr.equals("")) {
						// page only advances when the server sent a total, so a failed request
						// retries the same page.
						page++;
						
						// E.g. "45^300^1234.5^12" gives total 45, quantity "300", money "1234.5"
						// and stock "12".
						String [] split =dataStr.split("\\^");
						total = Integer.valueOf(split[0]);
						sumStr = split[0];
						numStr = split[1];
						moneyStr = split[2];
						skcStr = split[3];

						Log.v("lk","到了这一步");
						Log.v("lk","=="+"sumStr===" + sumStr);
						Log.v("lk","=="+"numStrr===" + numStr);
						Log.v("lk","=="+"moneyStr===" + moneyStr);
						
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							json = jsonArray.getJSONObject(i);
							codeName = json.getString("COMPANY");
							amount = json.getString("AMOUNT");
							rateAMT = json.getString("RETAILCURR");// 零售金额
							curr = json.getString("SKC");
							rateCUR = json.getString("ACCID");
							String warename = json.getString("ACCNAME");
							String rownumber = json.getString("ROWNUMBER");

							jgfx = new Kcjgfx(codeName, amount,
									rateAMT, curr, rateCUR);

							jgfx.setSkc(warename);
							jgfx.setImageurl(rownumber);

							rows.add(jgfx);
						}
						// Counts raw rows before duplicate removal, so onLoad's comparison with
						// total matches the server's row count.
						fetchedCount += jsonArray.length();

						// This returns a copy of the field list holding every page fetched so far,
						// not only this page, so the adapter is always given the whole list.
						return rows;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imgBtn_jxs_jxchz:
				// 进入货号页面
				String wareno = jxsTxt_jxchz.getText().toString();
				intent = new Intent();
				intent.putExtra("accid", accid);
				intent.putExtra("wareno", wareno);
				intent.setClass(getActivity(), WarecodeHelpActivity.class);
				intent.putExtra("isVisible", true);
				// Request code 1 is ignored by onActivityResult, which checks the result code.
				startActivityForResult(intent, 1);
				break;
			case R.id.linearLayout11:
				intent = new Intent();
				intent.setClass(getActivity(), OrderMeetSeeDoneActivity.class);
				intent.putExtra("guestid", omid);
				intent.putExtra("tag", 1);
				intent.putExtra("fromtag", 77);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.img_common_delete:
				// Clearing the item number returns to text mode (date 1) and reloads from page 1.
				jxsTxt_jxchz.setText("");
				page = 1;
				date = 1;
				clearBtn.setVisibility(View.GONE);
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
				break;
			}
		}
	}

	public void find(String string) {
		if (string == null) {
			findbox = "";
		} else {
			findbox = string;
		}
		page = 1;
		if (adapter != null) {
			// list is cleared as well so the next task's copy starts empty; with no adapter yet,
			// list is left as is.
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}

	// 清除查询条件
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
	 * Zeroes every counter and shows them, leaving the list contents untouched.
	 */
	public void prepareNumber() {
		listSize = 0;
		total = 0;
		skcStr = "0";
		numStr = "0";
		sumStr = "0";
		moneyStr = "0.00";
		showNumber();
	}

	private void showNumber() {
		showRecord.setText(listSize + "");
		totalRecord.setText(total + "");
		numTxt.setText(numStr); // 总数量
		skcTxt.setText(skcStr); // 库存展示
		// Pads money to two decimals: "12.5" gives 1 digit after the point, shown "12.50"; "12"
		// has no point, shown "12.00"; three or more digits leave the text as it was.
		int bitPos = moneyStr.indexOf(".");
		if (bitPos >= 0) {
			int numOfBits = moneyStr.length() - bitPos -1;
			if (numOfBits == 1) {
				moneyTxt.setText(moneyStr + "0");
			} else if (numOfBits == 2) {
				moneyTxt.setText(moneyStr);
			}
		} else {
			moneyTxt.setText(moneyStr + ".00");
		}
	}
}
