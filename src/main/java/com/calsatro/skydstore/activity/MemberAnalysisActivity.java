/*
 * Shows a member's profile and a paged list of that member's purchase history. The member's
 * guestid comes either from the launching Intent or from GuestvipHelpActivity through
 * onActivityResult, and each source starts MyTask. MyTask fetches the profile over HTTP, and its
 * onPostExecute resets the history state and starts MyTask2 for the first history page. Scrolling
 * to the bottom of the list while idle starts more MyTask2 runs, one at a time under the isLoading
 * flag, and each run appends a page to listWareoutm and refreshes the adapter. Both tasks share
 * the loading dialog, which only MyTask2's onPostExecute dismisses.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.SaleAssistantAdapter;
import com.calsatro.skydstore.domain.GuestvipHelp;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * setListener registers this activity as the click and scroll listener, so the overrides below
 * receive events from the back button, the member picker, the expandable rows and the history
 * list.
 */
public class MemberAnalysisActivity extends BaseActivity {
	/**
	 * Member id sent with both requests; it is set from the Intent or from the picker result, and
	 * MyTask is only started when it is non-empty.
	 */
	private String guestid;
	private String key;
	private EditText et_vipno;
	private CheckBox cb_vipno;
	private LinearLayout llyt_bottom;
	private RelativeLayout rlyt_hobby1, rlyt_hobby2, rlyt_xfhistory;
	private CheckBox cb_hobby, cb_xfhistory;
	private ImageButton ibtn_back;
	private TextView tv_title;
	private TextView tv_vtname;
	private TextView tv_balcurr;
	private TextView tv_balcent;
	private TextView tv_vipdiscount;
	private TextView tv_size;
	private TextView tv_birthday;
	private TextView tv_lastTime;
	private TextView tv_ljxfcs;
	private TextView tv_hyxfpl;
	private TextView tv_discount;
	private TextView tv_price;
	private TextView tv_hyrz;
	private TextView tv_hyxfzb;
	private TextView tv_hobby;
	private ListView lv_xfhistory;
	/**
	 * Record count from the last history response; onLoad compares it with showNumber to decide
	 * whether more pages remain.
	 */
	private int total;
	/**
	 * Next history page to request; MyTask2 increments it after each page with data, and MyTask
	 * resets it to 1 when a list already exists.
	 */
	private int page = 1;
	/**
	 * Together with totalItemCount, updated on every scroll callback; the two are equal when the
	 * last row is on screen.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Stops a second MyTask2 from starting while one runs; it is set in onScrollStateChanged and
	 * in MyTask2.onPreExecute and cleared in MyTask2.onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * Number of history rows loaded so far, taken from the size of the accumulated list that
	 * MyTask2 returns.
	 */
	private int showNumber;
	private SaleAssistantAdapter adapter;
	/**
	 * Accumulated history rows; each successful MyTask2 replaces it with a new list copied from it
	 * plus the new page.
	 */
	ArrayList<Wareoutm> listWareoutm = new ArrayList<Wareoutm>();
	private TextView tv_showRecord;
	private TextView tv_totalRecord;
	/**
	 * Loading dialog shared by both tasks; it is null after MyTask2 dismisses it.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_analysis);
		initView();
		setListener();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("会员分析");
		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		et_vipno = (EditText) findViewById(R.id.et_analysis_vipno);
		cb_vipno = (CheckBox) findViewById(R.id.cb_analysis_vipno);
		tv_vtname = (TextView) findViewById(R.id.tv_analysis_vtname);
		tv_balcurr = (TextView) findViewById(R.id.tv_analysis_balcurr);
		tv_balcent = (TextView) findViewById(R.id.tv_analysis_balcent);
		tv_vipdiscount = (TextView) findViewById(R.id.tv_analysis_vipdisount);
		tv_size = (TextView) findViewById(R.id.tv_analysis_size);
		tv_birthday = (TextView) findViewById(R.id.tv_analysis_birthday);
		tv_lastTime = (TextView) findViewById(R.id.tv_analysis_lastShoppingTime);
		tv_ljxfcs = (TextView) findViewById(R.id.tv_analysis_ljxfcs);
		tv_hyxfpl = (TextView) findViewById(R.id.tv_analysis_hyxfpl);
		tv_discount = (TextView) findViewById(R.id.tv_average_disount);
		tv_price = (TextView) findViewById(R.id.tv_average_price);
		tv_hyrz = (TextView) findViewById(R.id.tv_analysis_hyrz);
		tv_hyxfzb = (TextView) findViewById(R.id.tv_analysis_hyxfzb);
		tv_hobby = (TextView) findViewById(R.id.tv_analysis_hobby);
		rlyt_hobby1 = (RelativeLayout) findViewById(R.id.rlyt_analysis_hobby1);
		rlyt_hobby2 = (RelativeLayout) findViewById(R.id.rlyt_analysis_hobby2);
		rlyt_xfhistory = (RelativeLayout) findViewById(R.id.rlyt_analysis_xfhistory);
		llyt_bottom = (LinearLayout) findViewById(R.id.linearlayouts);
		cb_hobby = (CheckBox) findViewById(R.id.cb_analysis_hobby);
		cb_xfhistory = (CheckBox) findViewById(R.id.cb_analysis_xfhistory);
		lv_xfhistory = (ListView) findViewById(R.id.lv_member_analysis);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		// 获取从上个页面传递过来的数据
		Intent it = getIntent();
		guestid = it.getStringExtra("guestid");
		et_vipno.setText(it.getStringExtra("vipno"));
		// Without a guestid no profile request is made until a member is picked through cb_vipno.
		if (!TextUtils.isEmpty(guestid)) {
			new MyTask().execute();
		}
	}

	private void setListener() {
		ibtn_back.setOnClickListener(this);
		cb_vipno.setOnClickListener(this);
		rlyt_hobby1.setOnClickListener(this);
		rlyt_hobby2.setOnClickListener(this);
		rlyt_xfhistory.setOnClickListener(this);
		// Scroll callbacks drive the paging in onScroll and onScrollStateChanged.
		lv_xfhistory.setOnScrollListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;
		case R.id.cb_analysis_vipno:
			// 跳转到会员ID获取页面
			String guest = et_vipno.getText().toString();
			Intent it = new Intent(this, GuestvipHelpActivity.class);
			it.putExtra("guest", guest);
			startActivityForResult(it, 0);
			break;
		case R.id.rlyt_analysis_hobby1:
			// Clicking the row flips the checkbox, and the new checked state decides whether the
			// second hobby row shows.
			cb_hobby.toggle();
			if (cb_hobby.isChecked()) {
				rlyt_hobby2.setVisibility(View.VISIBLE);
			} else {
				rlyt_hobby2.setVisibility(View.GONE);
			}
			break;
		case R.id.rlyt_analysis_xfhistory:
			cb_xfhistory.toggle();
			if (cb_xfhistory.isChecked()) {
				lv_xfhistory.setVisibility(View.VISIBLE);// 显示listview
				llyt_bottom.setVisibility(View.VISIBLE);
			} else {
				lv_xfhistory.setVisibility(View.GONE);
				llyt_bottom.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}

	// 滑动监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		this.totalItemCount = totalItemCount;
		// For example, firstVisibleItem 10 with 5 visible rows gives 15, which matches a
		// totalItemCount of 15 when the last row is visible.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// More rows load only once scrolling has stopped with the last row in view.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				// Setting the flag before onLoad means further idle callbacks at the bottom do
				// nothing until a MyTask2 finishes.
				isLoading = true;
				onLoad();
			}
		}
	}

	// 加载到页面最底部，上拉加载更多操作
	private void onLoad() {
		// When every record is shown, for example total 25 and showNumber 25, only a toast
		// appears; otherwise MyTask2 requests the page held in page.
		if (showNumber == total) {
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
		} else {
			new MyTask2().execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode rather than on the requestCode 0 used above; 0x23 carries the
		// chosen GuestvipHelp in the "guestviphelp" extra.
		switch (resultCode) {
		case 0x23: // 选择会员资料返回
			GuestvipHelp vip = (GuestvipHelp) data
					.getSerializableExtra("guestviphelp");
			guestid = vip.getGuestid();
			String vipno = vip.getVipno();
			// A picked entry without a guestid keeps the previous member and starts no request.
			if (TextUtils.isEmpty(guestid)) {
				Toast.makeText(this, "获取会员资料失败,请重新选择！", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			et_vipno.setText(vipno);
			// 执行任务,获取会员分析资料
			new MyTask().execute();
			break;
		default:
			break;
		}
	}

	// 获取更新记录条数
	public void showNumber() {
		// The "" prefix turns the int into a String, because TextView.setText(int) would look the
		// value up as a string resource.
		tv_showRecord.setText("" + showNumber); // 更新显示的条数
		tv_totalRecord.setText("" + total); // 更新总记录数
	}

	public void showProgressBar() {
		// This is called from doInBackground, so the dialog work is posted to the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// An existing dialog is reused and only re-shown if hidden; otherwise a new one is
				// created.
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog.getLoadingDialog(MemberAnalysisActivity.this);
					dialog.show();
				}

			}
		});
	}

	class MyTask extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String... params) {
			// The returned value is appended to the end of the URL as is.
			key = SingatureUtil.getSingature("");
			showProgressBar();
			String url = Constants.HOST
					+ "action=getguestvipinfo&guestid=" + guestid + key;
			URI uri = URI.create(url);
			try {
				String json = HttpUtils.get(uri);
				JSONObject jb = new JSONObject(json);
				String content = jb.toString();
				
				
				// The test runs on the serialized JSON text, so "syserror" appearing anywhere
				// enters this branch; getString then throws if the key itself is absent, which
				// falls into the catch.
				if (content.contains("syserror")) {
					final String syserror = jb.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MemberAnalysisActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				// Only result 1 counts as success; any other value shows the failure toast and
				// returns null through the final return.
				int result = jb.getInt("result");
				if (result == 1) {
					// org.json's getString throws JSONException on a missing key, so any absent
					// field, including these three unused values, ends in the catch and its
					// network toast.
					jb.getString("GUESTID");
					jb.getString("GUESTNAME");
					jb.getString("VIPNO");
					String vtname = jb.getString("VTNAME");
					String balcurr = jb.getString("BALCURR");
					String balcent = jb.getString("BALCENT");
					String discount = jb.getString("DISCOUNT");
					final String fitsize = jb.getString("FITSIZE");
					String birthday = jb.getString("BIRTHDAY");
					String lastdate = jb.getString("LASTDATE");
					String xsnum = jb.getString("XSNUM");
					String xfrate = jb.getString("XFRATE");
					String price = jb.getString("PRICE");
					String zbrate = jb.getString("ZBRATE");
					String likesome = jb.getString("LIKESOME");
					// The indexes follow the order of the setText calls in onPostExecute; indexes
					// 3 and 9 both hold DISCOUNT, shown in tv_vipdiscount and tv_discount.
					String[] strs = new String[13];
					strs[0] = vtname;
					strs[1] = balcurr;
					strs[2] = balcent;
					strs[3] = discount;
					strs[4] = fitsize;
					strs[5] = birthday;
					strs[6] = lastdate;
					strs[7] = xsnum;
					strs[8] = xfrate;
					strs[9] = discount;
					strs[10] = price;
					strs[11] = zbrate;
					strs[12] = likesome;
					return strs;
				} else {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(MemberAnalysisActivity.this, "获取会员信息失败！", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// 切换会员，清空原有数据集
			if (adapter != null) {
				listWareoutm.clear();
				page = 1;
				adapter.clear();
				showNumber = 0;
				total = 0;
				showNumber();
			}
			// 执行任务，获取销售历史数据集
			MyTask2 task2 = new MyTask2();
			task2.execute();
			if (result != null) {
				// 设置数据,相关数据从网络中获取
				tv_vtname.setText(result[0]);
				tv_balcurr.setText(result[1]);
				tv_balcent.setText(result[2]);
				tv_vipdiscount.setText(result[3]);
				tv_size.setText(result[4]);
				tv_birthday.setText(result[5]);
				tv_lastTime.setText(result[6]);
				tv_ljxfcs.setText(result[7]);
				tv_hyxfpl.setText(result[8]);
				tv_discount.setText(result[9]);
				tv_price.setText(result[10]);
				tv_hyxfzb.setText(result[11]);
				tv_hobby.setText(result[12]);
			}
		}

	}

	class MyTask2 extends AsyncTask<String, Void, ArrayList<Wareoutm>> {

		/**
		 * Working list for one run, created in onPreExecute and returned as the new accumulated
		 * list.
		 */
		private ArrayList<Wareoutm> rows;

		@Override
		protected ArrayList<Wareoutm> doInBackground(String... params) {
			String key = SingatureUtil.getSingature("");
			showProgressBar();
			// Requests Constants.ROWS records for the current page, sorted by id in ascending
			// order, for the current guestid.
			String url = Constants.HOST + "action=listguestvipinfo&page=" + page
					+ "&rows=" + Constants.ROWS
					+ "&sort=id&order=asc&guestid=" + guestid + key;
			try {
				URI uri = URI.create(url);
				String json = HttpUtils.get(uri);
				JSONObject jb = new JSONObject(json);
				String content = jb.toString();
				
				
				if (content.contains("syserror")) {
					final String syserror = jb.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MemberAnalysisActivity.this, "", "", syserror);
						}
					});
					return null;
				}
				
				// With a total of 0 the branch below is skipped and null is returned, so the list
				// and counters stay as they were.
				total = jb.getInt("total");
				JSONArray array = jb.getJSONArray("rows");
				if (total >= 1) { // 当有数据
					// The page advances as soon as the response has data, so the next scroll asks
					// for the following page.
					page++;
					for (int i = 0; i < array.length(); i++) {
						JSONObject index = (JSONObject) array.get(i);
						String id = index.getString("ID");
						String noteno = index.getString("NOTENO");
						String nodedate = index.getString("NOTEDATE");
						String wareid = index.getString("WAREID");
						String warename = index.getString("WARENAME");
						String colorid = "";
						String sizeid = "";
						String amount = index.getString("AMOUNT");
						String wareno = index.getString("WARENO");
						String wareunit = index.getString("UNITS");
						String discount = index.getString("DISCOUNT");
						String price = index.getString("PRICE");
						String colorname = index.getString("COLORNAME");
						String curr = index.getString("CURR");
						String sizename = index.getString("SIZENAME");
						String price0 = index.getString("PRICE0");
						String imagename0 = index.getString("IMAGENAME0");
						String housename = index.getString("HOUSENAME");
						// Fields the constructor does not take, such as the image name, sale
						// price, house name and note date, are set through the setters below.
						Wareoutm wareoutm = new Wareoutm(id, noteno, "", wareid,
								colorid, sizeid, amount, discount, wareunit,
								curr, price0, warename, colorname, sizename, wareno);
						wareoutm.setImagename(imagename0);
						wareoutm.setPrice(price);
						wareoutm.setHousename(housename);
						wareoutm.setNotedate(nodedate);
						rows.add(wareoutm);
					}
					// Always returns the accumulated copy of listWareoutm, so result.size() in
					// onPostExecute is the count loaded so far, not this page's count.
					return rows;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Also set here because MyTask starts MyTask2 directly, bypassing
			// onScrollStateChanged.
			isLoading = true;
			// The copy is made on the UI thread, so the background appends do not touch the list
			// last handed to the adapter.
			rows = new ArrayList<Wareoutm>(listWareoutm);
		}

		@Override
		protected void onPostExecute(ArrayList<Wareoutm> result) {
			super.onPostExecute(result);
			// This dismisses the dialog whichever task showed it, and nulling it makes
			// showProgressBar create a fresh one next time.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			isLoading = false;
			if (result != null) {
				listWareoutm = result;
				// Because the result is the whole accumulated list, its size is the number of rows
				// shown, for example 20 after two pages of 10.
				showNumber = result.size();
				// The first successful load creates the adapter on the result list, with 2 passed
				// as its third argument; later loads hand the new list to onDataChange.
				if (adapter == null) {
					adapter = new SaleAssistantAdapter(
							MemberAnalysisActivity.this, result, 2);
					lv_xfhistory.setAdapter(adapter);
					
					

					// 更新记录条数
					showNumber();
					isLoading = false;
				} else {
					// 更新listwareoutm销售流水单，在adapter中更新数据，并刷新
					adapter.onDataChange(result);
					// 更新记录条数
					showNumber();
					isLoading = false;
				}
			}

		}
	}
}
