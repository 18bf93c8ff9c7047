/*
 * Shows one member's score history and header details, and opens the score-change screen from a
 * popup menu. onCreate reads the guest id first, because both background tasks depend on it. It
 * then starts MyTask2 for the header fields and MyTask for the first page of records. Both tasks
 * share the one loading dialog. MyTask appends each fetched page to the rows already shown, and
 * scrolling to the bottom of the list requests the next page until the shown count equals the
 * server total. Both popup items finish this screen after starting the add screen.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.GuestcentAdapter;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GuestcentActivity extends BaseActivity {
	/**
	 * Header views showing the member's name, number and score value from MyTask2.
	 */
	private TextView tv_vipName, tv_vipNo, tv_vipCent;// vipname,vipno,vipcent
	private RelativeLayout re_jiezhang;
	private RelativeLayout re_shanchu;
	private ListView lv_mybuy;

	private LayoutInflater inflater;
	private View footer;

	/**
	 * showNumber counts the rows held so far and total is the server's count. page is the next
	 * page to request and starts at 1. lastVisibleItem and totalItemCount are the latest values
	 * from onScroll.
	 */
	private int showNumber, lastVisibleItem, total, page = 1,
			totalItemCount;

	private boolean isLoading;
	private ImageButton ibtn_back, imgBtn_options;
	private TextView tv_showRecord, tv_totalRecord;
	private TextView centpop1, centpop2;
	private PopupWindow mPopupWindow;
	private GuestcentAdapter adapter;
	private ArrayList<Jxchz> list = new ArrayList<Jxchz>();
	/**
	 * Rows accumulated over every page so far. Each MyTask copies this list before adding its own
	 * page.
	 */
	ArrayList<Jxchz> listMybuy = new ArrayList<Jxchz>();
	private Guestvip guestvip;
	/**
	 * Filled from the single detail row by MyTask2 and passed to the Guestvip constructor.
	 */
	private String vtname, guestname, sex, vtno, phone, birthday, height,
			hobby, balcent, balcurr;
	private Dialog dialog;
	private String guestid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestcent);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initView();
		setListener();

		// The two tasks run without a fixed order, so either one may be the first to create or
		// dismiss the shared dialog.
		new MyTask2().execute(guestid);
		new MyTask().execute();

	}

	private void initView() {
		guestid = getIntent().getStringExtra("guestid");
		TextView tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		ibtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		tv_vipName = (TextView) findViewById(R.id.edt_name_gv_a);
		tv_vipNo = (TextView) findViewById(R.id.edt_carnum_gv_a);
		tv_vipCent = (TextView) findViewById(R.id.edt_phonenumber_gv_a);

		lv_mybuy = (ListView) findViewById(R.id.lv_guestvip);
		inflater = LayoutInflater.from(getApplicationContext());
		// The footer stays attached to the list and only its load_layout is toggled. It is counted
		// in the ListView item total, so the scroll test can match it.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_mybuy.addFooterView(footer);
		tv_title.setText("会员积分");
	}

	private void setListener() {
		lv_mybuy.setOnItemClickListener(this);
		lv_mybuy.setOnScrollListener(this);
		imgBtn_options.setOnClickListener(this);
		ibtn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_options_option:
			// The first call builds the popup. Later calls only dismiss it if it is already
			// showing, and then it is dropped down again below the button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_shopsalepay_jiezhang:
			mPopupWindow.dismiss();
			Intent intent = new Intent(GuestcentActivity.this,
					GuestcentAddActivity.class);
			intent.putExtra("guestid", guestid);
			intent.putExtra("sex", "0");
			intent.putExtra("cent", "0");
			startActivity(intent);
			// This screen finishes here, so the add screen reopens a new GuestcentActivity to
			// return.
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.re_shopsalepay_delete:
			mPopupWindow.dismiss();
			Intent intent2 = new Intent(GuestcentActivity.this,
					GuestcentAddActivity.class);
			intent2.putExtra("guestid", guestid);
			intent2.putExtra("sex", "1");
			intent2.putExtra("cent", "1");
			startActivity(intent2);
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.img_common_back_option:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		default:
			break;
		}

	}

	private void getPopuoWindowInstance() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_cent, null);
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		centpop1 = (TextView) popupWindow.findViewById(R.id.centpopup1);
		centpop2 = (TextView) popupWindow.findViewById(R.id.centpopup2);
		re_jiezhang = (RelativeLayout) popupWindow
				.findViewById(R.id.re_shopsalepay_jiezhang);
		re_shanchu = (RelativeLayout) popupWindow
				.findViewById(R.id.re_shopsalepay_delete);
		re_jiezhang.setOnClickListener(this);
		re_shanchu.setOnClickListener(this);
		centpop1.setText("积分增加");
		centpop2.setText("积分减少");

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The load fires only when the end of the list, including the footer, is visible and
		// scrolling has stopped. For example, first 10 plus visible 6 gives 16, which matches a
		// total of 16. isLoading blocks a second request until onPostExecute clears it.
		if (lastVisibleItem == totalItemCount) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout)
							.setVisibility(View.VISIBLE);
					onLoad();
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	private void onLoad() {
		// The load stops once the shown rows reach the server total. For example, 40 shown out of
		// 45 starts another MyTask, while 45 out of 45 hides the footer and shows a toast.
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(this, "已加载完全部数据", Toast.LENGTH_SHORT).show();

		} else {
			new MyTask().execute();
		}
	}

	public void showNumber() {
		tv_showRecord.setText("" + showNumber);
		tv_totalRecord.setText("" + total);
	}

	private void showProgressBar() {
		// This is called from doInBackground, so the dialog work is posted to the UI thread. The
		// dialog is created lazily, and if it exists but is hidden it is shown again.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(GuestcentActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}

			}
		});
	}

	class MyTask extends AsyncTask<String, Void, ArrayList<Jxchz>> {
		private ArrayList<Jxchz> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// This copy is taken on the UI thread before the background work runs, so the new page
			// is added after every earlier row. The returned list then holds all pages, and
			// result.size() becomes the running shown count.
			rows = new ArrayList<Jxchz>(listMybuy);
		}

		@Override
		protected void onPostExecute(ArrayList<Jxchz> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				// The field is cleared after dismissal so that the next showProgressBar builds a
				// new dialog.
				dialog = null;
			}
			// With no data or on failure on the first page, the list is emptied and both counters
			// go to 0. A later page keeps what is shown. isLoading is reset either way.
			if (result == null) {
				if (adapter == null) {
					// The adapter is set only on the first null result, so an empty list with 0/0
					// counters appears just once.
					adapter = new GuestcentAdapter(GuestcentActivity.this, list);
					lv_mybuy.setAdapter(adapter);
					showNumber = 0;
					total = 0;
					showNumber();
				}
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			} else {
				// 查询到数据后更换适配器
				list = result;
				listMybuy = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new GuestcentAdapter(GuestcentActivity.this, result);
					lv_mybuy.setAdapter(adapter);
				} else {
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showNumber();
				isLoading = false;

			}
		}

		@Override
		protected ArrayList<Jxchz> doInBackground(String... params) {
			showProgressBar();
			try {

				JSONObject jsonObject = new JSONObject();

				// The request asks for one page of Constants.ROWS rows for this guest, sorted by
				// id in descending order.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "id");
				jsonObject.put("order", "desc");
				jsonObject.put("guestid", guestid);
				jsonObject.put("fieldlist", "*");

				String response = HttpUtils.doPostBuy("guestcentlist",
						jsonObject, MODE_PRIVATE);

				JSONObject json = new JSONObject(response);
				// Any response text that contains "syserror" counts as a server error, and its
				// message goes to a prompt dialog.
				if (!json.toString().contains("syserror")) {

					// The shared total is overwritten by each response. page advances only when
					// the server reports at least one row.
					total = json.getInt("total");
					if (total >= 1) {
						page++;
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(GuestcentActivity.this, "无数据",
										Toast.LENGTH_SHORT).show();
							}
						});

						return null;
					}
					JSONArray jsonArray = json.getJSONArray("rows");
					Log.v("info", jsonArray.toString());
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						// Each row maps CENT, NOTEDATE, HOUSENAME, REMARK and FS to sort1–sort5 in
						// that order. A missing key throws, and the catch block then returns null.
						String noteDate = obj.getString("NOTEDATE");
						String houseName = obj.getString("HOUSENAME");
						String cent = obj.getString("CENT");
						String remark = obj.getString("REMARK");
						String fs = obj.getString("FS");
						Jxchz mybuy = new Jxchz();
						mybuy.setSort1(cent);
						mybuy.setSort2(noteDate);
						mybuy.setSort3(houseName);
						mybuy.setSort4(remark);
						mybuy.setSort5(fs);
						rows.add(mybuy);
					}

					return rows;
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(GuestcentActivity.this, "",
									"", syserror);
						}
					});
				}

			} catch (Exception e) {
				// Any parse or network failure shows the network toast and falls through to return
				// null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(GuestcentActivity.this, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	class MyTask2 extends
			AsyncTask<String, List<String>, Guestvip> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Guestvip result) {
			super.onPostExecute(result);
			// MyTask2 does not set dialog to null. MyTask's onPostExecute and showProgressBar
			// therefore test whether that same dialog is still showing.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				tv_vipName.setText(result.getName());
				tv_vipNo.setText(result.getCarnumber());
				tv_vipCent.setText(result.getIntergral());
			}
		}

		@Override
		protected Guestvip doInBackground(String... param) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// param[0] is the guestid that onCreate passes to execute.
				jsonObject.put("guestid", param[0]);
				jsonObject
						.put("fieldlist",
								"a.guestname,a.sex,a.vipno,a.mobile,b.vtname,a.birthday,a.stature,a.likesome,a.balcent,a.balcurr");

				String response = HttpUtils.doPostBuy("getguestvipbyid",
						jsonObject, MODE_PRIVATE);
				JSONObject json = new JSONObject(response);

				if (!json.toString().contains("syserror")) {
					int total = json.getInt("total");

					JSONArray array = json.getJSONArray("rows");
					// Details are used only when the server reports exactly one match. With more
					// than one loop pass, the last row would decide the result.
					if (total == 1) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							vtname = obj.getString("VTNAME");
							guestname = obj.getString("GUESTNAME");
							sex = obj.getString("SEX");
							vtno = obj.getString("VIPNO");
							phone = obj.getString("MOBILE");
							birthday = obj.getString("BIRTHDAY");
							height = obj.getString("STATURE");
							hobby = obj.getString("LIKESOME");
							balcent = obj.getString("BALCENT");
							balcurr = obj.getString("BALCURR");
							guestvip = new Guestvip(guestid, guestname, sex,
									vtno, phone, vtname, birthday, height,
									hobby, balcent, balcurr);
						}
						return guestvip;
					} else {
						return null;
					}
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(GuestcentActivity.this, "",
									"", syserror);
						}
					});

				}

			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});

			}
			return null;
		}
	}
}
