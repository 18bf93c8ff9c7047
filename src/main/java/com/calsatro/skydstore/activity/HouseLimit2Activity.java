/*
 * Loads, page by page, the stores for the employee named in the intent, each with a selection
 * flag, and lets the user change that flag for one store or for all of them. MyTask posts to
 * "employehouselist" and grows list2 one page at a time, and scrolling to the footer asks for the
 * next page until showNumber reaches total. Single and bulk changes run on plain threads against
 * "writeemployehouse" and "writeallemployehouse", then report back through runOnUiThread. Every
 * request shares one loading dialog: showProgressBar opens it, and the code that handles the
 * response closes it.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.HouseLimit2Adapter;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HouseLimit2Activity extends BaseActivity {
	/**
	 * Employee id read from the intent and sent as epid in every request here. It is static, so
	 * each new instance of this activity overwrites the value for every reader.
	 */
	public static String emp_epid;
	private RelativeLayout re_allChecked, re_cancel;
	private PopupWindow mPopupWindow;
	private ListView storelist;
	private TextView showRecord, totalRecord, tv_title, tv_title_epname;
	private Dialog dialog;
	/**
	 * showNumber counts the rows loaded so far and total is the server's count. onScroll writes
	 * lastVisibleItem and totalItemCount, and onScrollStateChanged reads them.
	 */
	private int showNumber, lastVisibleItem, total, totalItemCount;
	/**
	 * Next page to request. It starts at 1 and only goes up after a page has been parsed, so a
	 * failed page is asked for again on the next load.
	 */
	private int page = 1;
	/**
	 * Stops a second page load from starting while one is running. It is set both in
	 * onScrollStateChanged and in MyTask.onPreExecute.
	 */
	private boolean isLoading;
	private View footer;
	private LayoutInflater inflater;
	private ImageButton imgBtn_options, imgBtn_back, backBtn;
	private List<WareHouse> list;
	private HouseLimit2Adapter adapter;
	/**
	 * Every row loaded so far. MyTask copies it before adding a page and replaces it with the
	 * result when the load succeeds.
	 */
	ArrayList<WareHouse> list2 = new ArrayList<WareHouse>();
	private String gLevelid, key, accid, accname, epno, emp_empname, epid;
	/**
	 * These four fields are only scratch values for the row-parsing loop in doInBackground.
	 */
	private String houseid, storeName;
	private int selbj;
	private WareHouse store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_houselimit);
		initView();
		setListener();
		// Requests page 1. Later pages come only from scrolling.
		new MyTask().execute();
	}

	/**
	 * 初始化界面数据
	 */
	private void initView() {
		// 获取携带数据
		Intent it = getIntent();
		emp_empname = it.getStringExtra("emp_epname");
		accid = it.getStringExtra("accid");
		emp_epid = it.getStringExtra("emp_epid");

		// Read from MainActivity's static fields. gLevelid must not be null, because setListener
		// calls equals on it.
		accname = MainActivity.accname;
		epno = MainActivity.epno;
		gLevelid = MainActivity.gLevelid;
		epid = MainActivity.epid;

		tv_title = (TextView) findViewById(R.id.tv_houselimit_title);
		tv_title_epname = (TextView) findViewById(R.id.tv_houselimit_title_name);
		tv_title_epname.setText(emp_empname + "-");
		tv_title.setText("店铺授权");
		imgBtn_back = (ImageButton) findViewById(R.id.img_houselimit_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_houselimit_option);
		storelist = (ListView) findViewById(R.id.housed_hl);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The loading row stays hidden until a scroll triggers a load. The footer is added before
		// any adapter is set.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		storelist.addFooterView(footer);
	}

	/**
	 * 控件添加监听事件
	 */
	private void setListener() {
		storelist.setOnScrollListener(this);
		imgBtn_options.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		// Only levels "0" and "5" get item clicks. The other levels see the toast, but scrolling
		// and the options button still work.
		if (gLevelid.equals("0") || gLevelid.equals("5")) {
			storelist.setOnItemClickListener(this);
		} else {
			Toast.makeText(this, "只允许系统管理员，老板角色才能授权！", Toast.LENGTH_LONG)
					.show();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_houselimit_back:
			finish();
			break;
		case R.id.img_houselimit_option:
			// This builds the popup the first time, or dismisses it if it is already showing, and
			// then shows it again below the button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_limit_cancel:
			mPopupWindow.dismiss();
			// The popup is dismissed first. Then 0 clears the flag on every store and 1 sets it.
			saveStatus(0);
			break;
		case R.id.re_limit_checkall:
			mPopupWindow.dismiss();
			saveStatus(1);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		WareHouse house = (WareHouse) storelist.getItemAtPosition(position);
		// 点击底部加载栏时没有对应门店
		if (house == null) {
			return;
		}
		String houseId = house.getHouseid();
		final CheckBox cb = (CheckBox) view.findViewById(R.id.limit_cbox_item);
		// The checkbox flips right away and its new state is sent. Every failure path in
		// onSingleChecked flips it back.
		cb.toggle();
		if (cb.isChecked()) {
			onSingleChecked(1, position, cb, houseId);
		} else {
			onSingleChecked(0, position, cb, houseId);
		}
	}

	/**
	 * 主管点击门店进行单个授权
	 * 
	 * @param position
	 */
	private void onSingleChecked(final int value, final int position,
			final CheckBox cb, final String houseid) {
		// value is 1 to set and 0 to clear. For example, tapping an unchecked store checks the box
		// and sends value 1. If the result is 1, adapter.updateSingleStatus(position, 1) runs; any
		// other result shows a toast and unchecks the box.
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accid", accid);
					jsonObject.put("epid", emp_epid);
					jsonObject.put("houseid", houseid);
					jsonObject.put("value", value);
					String response = HttpUtils.doPost("writeemployehouse",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A syserror field wins over result. The box is reverted and the server's
					// message is shown.
					if (json.has("syserror")) { // 对错误码进行判断
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								cb.toggle();
								ShowDialog.showPromptDialog(HouseLimit2Activity.this,
										accid, accname, syserror);
							}
						});
					} else {
						// If result is missing, getInt throws, and the catch below shows the
						// network toast and reverts the box.
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									adapter.updateSingleStatus(position, value);
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											"操作失败", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									cb.toggle();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							cb.toggle();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 获得popubwindow 的实例
	 */
	private void getPopuoWindowInstance() {
		// A popup that already exists is reused and never rebuilt, so the enabled state set in
		// initPopupWindow stays fixed.
		if (null != mPopupWindow) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	/**
	 * 创建popubwindow
	 */
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_limit, null);
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Outside touches and focus are allowed, together with a background drawable, so that
		// tapping outside the popup can dismiss it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_allChecked = (RelativeLayout) popupWindow
				.findViewById(R.id.re_limit_checkall);
		re_cancel = (RelativeLayout) popupWindow
				.findViewById(R.id.re_limit_cancel);

		re_allChecked.setOnClickListener(this);
		re_cancel.setOnClickListener(this);
		// The two popup rows only respond for levels "0" and "5", which match the rule for item
		// clicks.
		if (gLevelid.equals("0") || gLevelid.equals("5")) {
			re_allChecked.setEnabled(true);
			re_cancel.setEnabled(true);
		} else {
			re_allChecked.setEnabled(false);
			re_cancel.setEnabled(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisibleItem equals totalItemCount only when the last item, the footer, is on screen.
		// For example, 20 rows plus the footer make 21 items; with first 12 and 9 visible, 12 + 9
		// = 21 triggers a load once scrolling stops.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is one past the index of the last visible item, so it can be compared directly with
		// totalItemCount.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/**
	 * 全部是授权，取消
	 * 
	 * @param status
	 *            0是取消，1为全部选中
	 */
	private void saveStatus(final int status) {

		// Unlike onSingleChecked, this sends no houseid, so the server applies value to every
		// store for emp_epid.
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("epid", emp_epid);
					jsonObject.put("value", status);
					String response = HttpUtils.doPost(
							"writeallemployehouse", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) { // 对错误码进行判断
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(HouseLimit2Activity.this,
										accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							// onClick only passes 0 or 1. Each branch closes the dialog and
							// updates every loaded row in the adapter at once.
							if (status == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										adapter.setAllChecked();
									}
								});
							} else if (status == 0) {
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										adapter.setCancalChecked();
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											"操作失败", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 刷新数据
	 */
	public void onLoad() {
		// If everything has been loaded, only the toast is shown. With total still 0 and nothing
		// loaded, 0 == 0 also ends here, so an empty list is never requested again from scrolling.
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * 底部显示或、显示记录
	 */
	public void showNumber() {
		showRecord.setText(showNumber + "");
		totalRecord.setText(total + "");
	}

	/**
	 * This task loads one page of stores for emp_epid and appends them to a copy of list2. It
	 * returns null when the server reports an error, when total is 0, or when the request fails.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareHouse>> {
		/**
		 * A private working list, so the background thread never adds to list2 directly.
		 */
		private ArrayList<WareHouse> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before doInBackground runs. This keeps the
			// background thread from changing the list last handed to the adapter.
			rows = new ArrayList<WareHouse>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<WareHouse> result) {
			super.onPostExecute(result);
			// The field is also set to null, so the next showProgressBar builds a new dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (null != result) {
				list = result;
				list2 = result;
				// result already holds the earlier pages, so its size is the running total of
				// loaded rows.
				showNumber = list.size();
				//如果Adapter为空，就new一个，否则就刷新
				if (null == adapter) {
					adapter = new HouseLimit2Adapter(
							HouseLimit2Activity.this, result);
					storelist.setAdapter(adapter);
				} else {
					// Later pages refresh the existing adapter with the full list. The first page
					// creates the adapter instead.
					adapter.onDateChanged(result);
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}
				showNumber();
			} else {
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
			// This is cleared on success and on failure, so a later scroll can try again.
			isLoading = false;
		}

		@Override
		protected ArrayList<WareHouse> doInBackground(String... params) {
			ArrayList<WareHouse> list = null;
			// This posts to the UI thread and returns at once. onPostExecute dismisses the dialog
			// afterwards.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("accid", accid);
				jsonObject.put("epid", emp_epid);
				String response = HttpUtils.doPost("employehouselist",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) { // 对错误码进行判断
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(HouseLimit2Activity.this, accid,
									accname, syserror);
						}
					});
				} else {
					// Written on the background thread and read on the UI thread by onLoad and
					// showNumber.
					total = json.getInt("total");
					if (total > 0) {
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							houseid = obj.getString("HOUSEID");
							storeName = obj.getString("HOUSENAME");
							// SELBJ comes as a string. A value that is not a number throws, and
							// the whole page is dropped, because list is only assigned after the
							// loop.
							selbj = Integer.parseInt(obj.getString("SELBJ"));
							store = new WareHouse(storeName, houseid, selbj);
							rows.add(store);
						}
						// page goes up only when the page was parsed with no exception. A total of
						// 0 leaves both page and list untouched.
						page++;
						list = rows;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return list;
		}
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// Creates the shared dialog if none exists, or shows it again if it is hidden. Calls from
		// several threads therefore all use the same dialog.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(HouseLimit2Activity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

}
