/*
 * Shows a paged, searchable list of order-meeting entries in a swipe list and opens a detail
 * screen for a tapped entry. onCreate wires the views and listeners, then starts MyTask. MyTask
 * builds the request URL from the mode in date and the next page number, parses the JSON reply on
 * a background thread and hands the accumulated rows back to the UI thread. Scrolling to the
 * footer calls onLoad, which starts another MyTask until the list holds total rows. The search and
 * clear buttons reset page to 1 and switch date between search and full listing. The isLoading
 * flag, list2 and the page counter are shared by the scroll listener, the click handler and the
 * task.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.OrderMeetHelpAdapter;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetHelpActivity extends FragmentActivity {

	private static final String TAG = "info";
	private AQuery aq;
	private LayoutInflater flater;
	private View footer;
	private List<Guestvip> list = new ArrayList<Guestvip>();
	private SwipeListView guestvipList;
	private OrderMeetHelpAdapter adapter;
	private Intent intent;
	private IntentFilter filter;
	private ImageButton backBtn;
	private ImageButton addBtn;
	private ImageButton findBtn;
	private ImageButton clearBtn;
	private ImageButton moneyBtn;
	private ImageButton banlenceBtn;
	private TextView tv_title;
	private TextView showRecord;
	private TextView totalRecord;
	private LinearLayout layout_guide;
	private ImageView iv_first_guide;
	private EditText searchTxt;
	/**
	 * Request mode: 1 lists every entry and 3 filters by the search box text; doInBackground
	 * builds no URL for any other value.
	 */
	private int date = 1;
	/**
	 * Next page to request; it advances only after a page parses with rows, so a failed request
	 * asks for the same page again.
	 */
	private int page = 1;
	private String id;
	private String name;
	private String phone;
	private String vtname;
	private String vipno;
	private String accid = "1";// 用户ID
	private String accname;
	private String epid;
	private String key;
	/**
	 * Server-reported row count from the latest reply; onLoad stops paging when list reaches it.
	 */
	private int total; // 总数据量
	/**
	 * Set while a request is pending so that a second scroll to the bottom does not start a
	 * parallel task; onPostExecute clears it.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	private int listSize;
	private Dialog dialog;
	/**
	 * Every row loaded so far; each task starts from a copy of it and appends the new page, so the
	 * adapter always receives the whole accumulated list rather than one page.
	 */
	ArrayList<Guestvip> list2 = new ArrayList<Guestvip>();
	/**
	 * Entry last touched by the swipe callbacks or last built by the loader; the UI thread and the
	 * background thread both write it.
	 */
	private Guestvip vip;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderhelp_meet);
		MyApplication.listActivity.add(this);
		// 键盘自动隐藏
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		aq = new AQuery(this);
		// Account, name and enterprise id are read from static fields on MainActivity, so that
		// screen must have set them before this one opens.
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		// The signature is built once from epid and appended to every request URL.
		key = SingatureUtil.getSingature(epid);
		initView();
		setListener();
		// Loads page 1 in listing mode, since date and page both start at 1.
		new MyTask().execute();

		// The guide overlay shows only on the first visit: the flag defaults to true and is
		// written as false as soon as the overlay is shown, so leaving without tapping it still
		// hides it next time.
		sp = getSharedPreferences("GuideTo", Context.MODE_PRIVATE);
		Boolean ifFirstCome = sp.getBoolean("firstcome", true);
		if (ifFirstCome) {
			layout_guide.setVisibility(View.VISIBLE);
			iv_first_guide.setOnClickListener(new MyClick());
			sp.edit().putBoolean("firstcome", false).commit();
		}
	}

	private void setListener() {
		guestvipList.setOnScrollListener(new MyScroll());
		guestvipList.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
				Log.d("info", "onOpened:" + position + "," + toRight);
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				Log.d("info", "onClosed:" + position + "," + fromRight);
			}

			@Override
			public void onListChanged() {
				Log.d("info", "onListChanged");
				guestvipList.closeOpenedItems();
			}

			@Override
			public void onMove(int position, float x) {
				Log.d("info", "onMove:" + position + "," + x);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("info", "onStartOpen:" + position + "," + action + ","
						+ right + "值" + vip.getCarnumber());
				// The back view offset depends on carnumber: "1" and "3" use left_offset1, "2"
				// uses left_offset3, and any other value keeps the offset set by the previous
				// swipe.
				vip = (Guestvip) guestvipList.getItemAtPosition(position);
				if (vip.getCarnumber().equals("1")) {
					guestvipList.setOffsetLeft(getResources().getDimension(
							R.dimen.left_offset1));
				} else if (vip.getCarnumber().equals("2")) {
					guestvipList.setOffsetLeft(getResources().getDimension(
							R.dimen.left_offset3));
				} else if (vip.getCarnumber().equals("3")) {
					guestvipList.setOffsetLeft(getResources().getDimension(
							R.dimen.left_offset1));
				}
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("info", "onStartClose:" + position + "," + right);
			}

			@Override
			public void onClickFrontView(int position) {
				// The footer was added without data, so tapping it yields null here.
				vip = (Guestvip) guestvipList.getItemAtPosition(position);
				if (vip == null) {
					return;
				}
				// Entries whose carnumber is "3" are treated as locked and only show a toast; all
				// others open OrderAllMeetActivity.
				if (vip.getCarnumber().equals("3")) {
					Toast.makeText(getApplicationContext(), "您的账号已被锁定,请联系管理员解锁!",
							Toast.LENGTH_SHORT).show();
				} else {
					String guestid = vip.getId();
					intent = new Intent();
					intent.setClass(OrderMeetHelpActivity.this,
							OrderAllMeetActivity.class);
					intent.putExtra("position", position);
					Log.v("lk", guestid);
					intent.putExtra("guestid", guestid);
					intent.putExtra("stagtag", vip.getCarnumber());
					// The "accid" extra carries getBirthday(), which the loader set from each
					// row's ACCID field.
					intent.putExtra("accid", vip.getBirthday());
					intent.putExtra("value", 0);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("info", "onClickBackView:" + position);
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
				Log.d("info", "onChoiceChanged:" + position + ", " + selected);
			}

			@Override
			public void onChoiceEnded() {
				Log.d("info", "onChoiceEnded");
			}

			@Override
			public void onFirstListItem() {
				Log.d("info", "onFirstListItem");
			}

			@Override
			public void onLastListItem() {
				Log.d("info", "onLastListItem");
			}

			@Override
			public void onChoiceStarted() {
				Log.d("info", "onChoiceStarted");
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				Log.d("info", "onDismiss");
			}

		});
		searchTxt.addTextChangedListener(new MyWatcher());
	}

	public void initView() {
		tv_title = (TextView) this.findViewById(R.id.tv_common_title);
		tv_title.setText("参加订货会");
		backBtn = (ImageButton) this.findViewById(R.id.img_common_back);
		addBtn = (ImageButton) this.findViewById(R.id.img_common_add);
		aq.id(R.id.img_common_add).visibility(View.GONE);
		aq.id(R.id.img_common_filter).visibility(View.GONE);
		layout_guide = (LinearLayout) findViewById(R.id.layout_login_guide);
		iv_first_guide = (ImageView) findViewById(R.id.iv_first_guide);
		findBtn = (ImageButton) this.findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) this.findViewById(R.id.img_common_delete);
		showRecord = (TextView) this
				.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) this
				.findViewById(R.id.tv_common_totalRecord);
		searchTxt = (EditText) this.findViewById(R.id.et_quick_search);
		guestvipList = (SwipeListView) this.findViewById(R.id.lv_guestvip);
		flater = LayoutInflater.from(getApplicationContext());
		// The footer holds the loading indicator and stays in the list permanently; only its
		// load_layout is toggled, so totalItemCount in the scroll listener always counts it.
		footer = flater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		guestvipList.addFooterView(footer);

		// MyClick holds no state and dispatches on the view id, so each view can get its own
		// instance.
		backBtn.setOnClickListener(new MyClick());
		clearBtn.setOnClickListener(new MyClick());
		addBtn.setOnClickListener(new MyClick());
		findBtn.setOnClickListener(new MyClick());
	}

	class MyScroll implements OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Example: with first visible 10 and 6 visible items, lastVisibleItem is 16; with 15
			// rows plus the footer, totalItemCount is also 16, so the bottom has been reached.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			OrderMeetHelpActivity.this.totalItemCount = totalItemCount;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// lastVisibleItem equals totalItemCount only when the last item, the footer included,
			// is in view, so loading starts after scrolling stops at the bottom.
			if (totalItemCount == lastVisibleItem && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					onLoad();
				}
			}

		}

	}

	class MyWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Before each edit, refreshes the count labels with the figures from the last finished
			// load.
			showRecord.setText(listSize + "");
			totalRecord.setText(total + "");

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			// The clear button is shown only while the box holds text.
			if (str.length() > 0) {
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				clearBtn.setVisibility(View.GONE);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	}

	class MyTask extends
			AsyncTask<String, List<String>, ArrayList<Guestvip>> {

		private ArrayList<Guestvip> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Starts from a copy of the rows already loaded, so doInBackground appends the new
			// page to this copy and not to list2.
			rows = new ArrayList<Guestvip>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<Guestvip> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Null covers a failed request, a "syserror" reply and a total below 1; all of them
			// show zero counts when no rows are listed.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list2.isEmpty()) {
					totalRecord.setText("0");
					showRecord.setText("0");
				}
			} else {
				// removeRepetition drops duplicates by Guestvip equals and hashCode, keeps first
				// occurrences in order and returns the same ArrayList it was given, so the cast
				// holds.
				result = (ArrayList<Guestvip>) removeRepetition(result);
				// list and list2 now point to the same object, which on the first load also
				// becomes the adapter's data.
				list = result;
				list2 = result;
				listSize = list.size();
				// The first successful load creates the adapter; later loads pass the whole
				// accumulated list to onDateChanged.
				if (adapter == null) {
					adapter = new OrderMeetHelpAdapter(
							OrderMeetHelpActivity.this, result);
					guestvipList.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
				} else {
					adapter.onDateChanged(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			}

		}

		@Override
		protected ArrayList<Guestvip> doInBackground(String... params) {
			String url = null;
			String findBoxContent = null;
			// This runs on the background thread; showProgressBar posts the dialog creation to the
			// UI thread, and onPostExecute dismisses the dialog.
			showProgressBar();

			if (date == 1) {
				url = Constants.HOST + "action=listbuyeromsubject&page=" + page
						+ "&rows=" + Constants.ROWS + "&accid=" + accid + key;
			} else if (date == 3) {
				// Example: on page 2 with the search text "a b", the text encodes to a+b, so the
				// URL carries page=2 and findbox=a+b, followed by accid and the signature.
				findBoxContent = searchTxt.getText().toString();
				// 搜索内容需编码后再拼入地址
				try {
					findBoxContent = URLEncoder.encode(findBoxContent, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				url = Constants.HOST + "action=listbuyeromsubject&page=" + page
						+ "&rows=" + Constants.ROWS + "&findbox="
						+ findBoxContent + "&accid=" + accid + key;
			}
			Log.v("lk", url);
			Log.v("llk", url);
			URI uri = URI.create(url);
			String result = HttpUtils.get(uri);

			try {
				JSONObject json = new JSONObject(result);
				// A reply containing "syserror" anywhere in its text is handled as a login from
				// another device: a prompt is shown on the UI thread and the method falls through
				// to return null.
				if (!json.toString().contains("syserror")) {
					total = Integer.parseInt(json.getString("total"));
					JSONArray array = json.getJSONArray("rows");
					// A total below 1 returns null even when rows is not empty, so onPostExecute
					// keeps the current list.
					if (total >= 1) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// getString throws if a key is missing, and one bad row aborts the
							// whole page through the catch below, so no partial page is returned.
							id = obj.getString("OMID");
							name = obj.getString("OMNAME");
							phone = obj.getString("BEGINDATE");
							vtname = obj.getString("ENDDATE");
							vipno = obj.getString("STATETAG");
							String cid = obj.getString("ORDERNO");
							String intergral = obj.getString("COMPANY");
							String height = obj.getString("ACCNAME");
							String accid = obj.getString("ACCID");
							vip = new Guestvip(id, name, phone, vtname,
									vipno);
							vip.setHobby(cid);
							vip.setHeight(height);
							vip.setBirthday(accid);
							vip.setIntergral(intergral);
							rows.add(vip);
						}
						// The page advances only after every row of this page has parsed.
						page++;
						return rows;
					} else {
						return null;
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Here accid is the activity field, because the loop's local accid is
							// out of scope.
							ShowDialog.showPromptDialog(
									OrderMeetHelpActivity.this, accid,
									accname, "您的账号在另一台设备登入！");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any parse error ends here with null, and page stays unchanged.
			return null;
		}

	}

	private void onLoad() {
		// Paging ends when the loaded count equals the server total; otherwise the next page is
		// requested in the current date mode.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	class MyClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Each branch compares ids separately and none returns early.
			if (v.getId() == backBtn.getId()) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			if (v.getId() == iv_first_guide.getId()) {
				layout_guide.setVisibility(View.GONE);
				sp.edit().putBoolean("firstcome", false).commit();
			}
			if (v.getId() == addBtn.getId()) {
				intent = new Intent();
				intent.setClass(OrderMeetHelpActivity.this,
						OrderMeetAddActivity.class);
				startActivity(intent);
				// The add screen replaces this one, so going back from it does not return here.
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			if (v.getId() == clearBtn.getId()) {
				searchTxt.setText("");
				// In search mode, clearing returns to the full listing from page 1; in listing
				// mode it only empties the box.
				if (date == 3) {
					if (adapter != null) {
						adapter.clear();
					}
					page = 1;
					date = 1;
					new MyTask().execute();
				}
			}
			if (v.getId() == findBtn.getId()) {
				// A new search always restarts from page 1 after the shown rows are cleared
				// through the adapter.
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				date = 3;
				new MyTask().execute();
			}
		}

	}

	// 去除重复的信息
	private List<Guestvip> removeRepetition(List<Guestvip> list) {
		// Collects first occurrences in newList, then rewrites the caller's list in place; for
		// example, [A, B, A, C] becomes [A, B, C].
		List<Guestvip> newList = new ArrayList<Guestvip>();
		HashSet<Guestvip> set = new HashSet<Guestvip>();
		Iterator<Guestvip> ite = list.iterator();
		while (ite.hasNext()) {
			Guestvip vip = ite.next();
			if (set.add(vip)) {
				newList.add(vip);
			}
		}
		list.clear();
		list.addAll(newList);
		return list;
	}

	/**
	 * Shows the my_toast layout centred and shifted 10 pixels down, for the long duration.
	 */
	private void initToast() {
		Log.v("lk", "到了这一步");
		View toastRoot = LayoutInflater.from(this).inflate(R.layout.my_toast,
				null);
		Toast toast = new Toast(getApplicationContext());
		toast.setView(toastRoot);
		toast.setGravity(Gravity.CENTER, 0, 10);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Can be called off the UI thread because the dialog is created and shown inside
	 * runOnUiThread; the new dialog replaces the dialog field that onPostExecute dismisses.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(OrderMeetHelpActivity.this);
				dialog.show();
			}
		});
	}
}
