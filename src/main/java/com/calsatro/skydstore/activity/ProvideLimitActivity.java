/*
 * Shows a paged list of suppliers (as Brand rows) for one employee, and lets a permitted user
 * grant or revoke that employee's access to each supplier, either one at a time or all at once.
 * onCreate builds the views, wires the listeners and starts a MyTask that posts "employeprovlist".
 * Its onPostExecute gives all rows loaded so far to BrandLimit2Adapter and refreshes the shown and
 * total counters. Scrolling to the end while idle calls onLoad, which starts another MyTask until
 * listSize reaches total. Row clicks and the options popup post "writeemployeprov" or
 * "writeallemployeprov" on plain threads and report back through runOnUiThread; all requests share
 * the dialog field, and isLoading guards paging.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.calsatro.skydstore.adapter.BrandLimit2Adapter;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvideLimitActivity extends BaseActivity {
	/**
	 * Employee whose supplier rights are listed and written; taken from the "emp_epid" intent
	 * extra and sent as "epid" in every request.
	 */
	public static String emp_epid;
	/**
	 * Shared loading dialog: created lazily by showProgressBar, dismissed through LoadingDialog
	 * after writes, and dismissed and nulled in onPostExecute.
	 */
	private Dialog dialog;

	private String accid;
	private String accname;
	private String emp_empname;

	private ListView storelist;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	private TextView tv_title;
	private TextView tv_title_epname;

	private PopupWindow mPopupWindow;
	private RelativeLayout re_allChecked;
	private View re_cancel;

	private String epid;
	/**
	 * Nothing here adds to list; onPostExecute binds it to a new adapter when the first load
	 * returns no rows.
	 */
	private List<Brand> list = new ArrayList<Brand>();
	// 已加载的全部数据，分页累加
	ArrayList<Brand> list2 = new ArrayList<Brand>();
	// 判断是否正在加载，true 为是
	private boolean isLoading;
	private TextView showRecord;
	private TextView totalRecord;
	/**
	 * Count of rows loaded so far; onLoad compares it with total to decide whether another page
	 * exists.
	 */
	private int listSize;
	// 底部的总条数
	private int total;

	private View footer;
	private LayoutInflater inflater;

	/**
	 * Next page to request; a server error or a total of 0 leaves it unchanged, so the same page
	 * is asked for again.
	 */
	private int page = 1;

	private int lastVisibleItem; // 当前屏幕内显示的最后一条item的标号
	private int totalItemCount; // 当前可以显示item条目的总数

	private String key;
	/**
	 * Stays null until the first load finishes; after that, later pages go through onDateChanged
	 * instead of a new adapter.
	 */
	private BrandLimit2Adapter adapter;
	private String epno;
	/**
	 * Read from MainActivity; "0" or "5" enables row clicks and the popup's bulk actions, and any
	 * other value leaves them off.
	 */
	private String gLevelid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandlimit);
		initView();
		setListener();
		// First page load; MyTask.onPreExecute runs synchronously here and sets isLoading, so
		// scrolling cannot start a parallel load.
		new MyTask().execute();
	}

	private void initView() {
		Intent it = getIntent();
		emp_empname = it.getStringExtra("emp_epname");
		accid = it.getStringExtra("accid");
        emp_epid = it.getStringExtra("emp_epid");
		
		// These come from static fields of MainActivity, so they must be set before this screen
		// opens; gLevelid is dereferenced in setListener.
		epno = MainActivity.epno;
		accname = MainActivity.accname;
		gLevelid = MainActivity.gLevelid;
		epid = MainActivity.epid;
		
		tv_title = (TextView) findViewById(R.id.tv_brandlimit_title);
		tv_title_epname = (TextView)findViewById(R.id.tv_brandlimit_title_name);
		tv_title_epname.setText(emp_empname+"-");
		tv_title.setText("供应商授权");

		imgBtn_back = (ImageButton) findViewById(R.id.img_brandlimit_back);
		imgBtn_options = (ImageButton) findViewById(R.id.img_brandlimit_option);
		storelist = (ListView) findViewById(R.id.housed_bl);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		inflater = LayoutInflater.from(getApplicationContext());
		// The footer is added before any adapter is set; its load_layout starts hidden and is
		// shown only while a scroll-triggered page loads.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		storelist.addFooterView(footer);
	}

	private void setListener() {
		// The activity itself is the scroll, click and item-click listener; the overrides below
		// receive these callbacks.
		storelist.setOnScrollListener(this);
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		// Other levels get no item click listener, so rows cannot be toggled, and a toast says
		// only system admin and owner roles may grant.
		if (gLevelid.equals("0") || gLevelid.equals("5")) {
			storelist.setOnItemClickListener(this);
		} else {
			Toast.makeText(this, "只允许系统管理员，老板角色才能授权！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_brandlimit_back:
			finish();
			break;
		case R.id.img_brandlimit_option:
			// The popup is built once; if it is already showing it is dismissed first, then it is
			// anchored under the options button.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		case R.id.re_limit_cancel:// 全部取消
			mPopupWindow.dismiss();
			saveStatus(0);
			break;
		case R.id.re_limit_checkall:// 全部授权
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
		// The footer row has no data item, so clicking it yields null and returns early.
		Brand brand = (Brand) storelist.getItemAtPosition(position);
		if (brand == null) {
			return;
		}
		final String branid = brand.getBrandId();

		// The checkbox is toggled first and its new state picks the value sent: checked sends 1,
		// unchecked sends 0; onSingleChecked toggles it back if the write fails.
		CheckBox cb = (CheckBox) view.findViewById(R.id.limit_cbox_item);
		cb.toggle();
		final int flag = 1;

		if (cb.isChecked()) {
			onSingleChecked(flag, position, cb, branid);
		} else {
			onSingleChecked(0, position, cb, branid);
		}

	}

	// 单项点击时后执行的操作
	private void onSingleChecked(final int value, final int position, final CheckBox cb2, final String branid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("epid", emp_epid);
					jsonObject.put("provid", branid);
					jsonObject.put("value", value);
					String response = HttpUtils.doPost("writeemployeprov", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Any response whose text contains "syserror" anywhere is treated as a server
					// error, checked before result is read.
					if (json.toString().contains("syserror")) { // 服务器返回错误
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ProvideLimitActivity.this, accid,
										accname, syserror);
							}
						});

					} else if (Integer.parseInt(json.getString("result")) == 1) { // 操作成功

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.updateSingleStatus(position, value);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					} else {
						// 更新单个数据失败
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"操作失败", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
								cb2.toggle();
							}
						});
						Log.v("info", "操作失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
							cb2.toggle();
							LoadingDialog.setLoadingDialogDismiss(dialog);

						}
					});
				}
			}
		}).start();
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
				R.layout.popup_window_limit, null);
		mPopupWindow = new PopupWindow(popupWindow,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		re_allChecked = (RelativeLayout) popupWindow
				.findViewById(R.id.re_limit_checkall);
		re_cancel = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_cancel);

		// Both rows go to onClick, which dismisses the popup before calling saveStatus with 1 or
		// 0.
		re_allChecked.setOnClickListener(this);
		re_cancel.setOnClickListener(this);

		// For other levels both rows are disabled, so bulk writes cannot start from the popup.
		if (gLevelid.equals("5") || gLevelid.equals("0")) {

			re_allChecked.setEnabled(true);
			re_cancel.setEnabled(true);
		} else {
			re_allChecked.setEnabled(false);
			re_cancel.setEnabled(false);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisibleItem equals totalItemCount only when the footer, the last item, is on screen;
		// e.g. 20 rows plus footer make 21 items, and first 12 plus 9 visible gives 21 once
		// scrolling stops.
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// isLoading stops a second page request while one is running. It is also set in
			// onPreExecute and cleared when the page request ends.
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
		// Cached because onScrollStateChanged receives no positions; the sum is one past the last
		// visible index.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	// 用来更新显示的记录数
	public void showNumber() {
		// Reads listSize and total, so callers set both first.
		showRecord.setText(listSize + "");
		totalRecord.setText(total + "");
	}

	/**
	 * 保存状态到服务器
	 * 
	 * @param value 1 全部授权，0 全部取消
	 */
	private void saveStatus(final int value) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("epid", emp_epid);
					jsonObject.put("value", value);
					String response = HttpUtils
							.doPost("writeallemployeprov", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) { // 服务器返回错误
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ProvideLimitActivity.this, accid,
										accname, syserror);

							}
						});

					} else {
						int i = json.getInt("result");
						// 如果保存成功
						if (i == 1) {
							if (value == 1) { // 全部勾选
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										adapter.setAllChecked();

									}
								});
							} else if (value == 0) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										adapter.setCancalChecked();
									}
								});
							}
						} else {
							// If "msg" is absent, getString throws and the catch shows the network
							// toast instead.
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}

			}
		}).start();

	}

	/**
	 * 加载方法
	 */
	public void onLoad() {
		// e.g. total 45 and listSize 45 ends paging with a toast, while listSize 40 starts another
		// MyTask for the next page.
		if (listSize == total) {
			// 隐藏底部视图
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	// 显示progressBar
	private void showProgressBar() {
		// Always posts to the UI thread because callers run on background threads; an existing
		// dialog is reused and shown only if hidden.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(ProvideLimitActivity.this);
					dialog.show(); // 显示Dialog
				} else if (!dialog.isShowing()) {
					dialog.show(); // 显示Dialog
				}
			}
		});
	}

	// AsyncTask 内部类
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Brand>> {

		/**
		 * Working copy, so appending in doInBackground leaves list2, which the adapter may hold,
		 * untouched until onPostExecute swaps it in.
		 */
		private ArrayList<Brand> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Brand>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			super.onPostExecute(result);
			// 如果Dialog在显示中则取消显示
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				// Nulling makes showProgressBar create a new dialog on the next request.
				dialog = null;
			}
			// 显示数据
			if (result == null) {
				// A null result comes from a server error, an exception or a total of 0. With no
				// rows listed yet, the list is replaced by the empty list and both counters are
				// reset.
				if (list2.isEmpty()) {
					adapter = new BrandLimit2Adapter(
							ProvideLimitActivity.this, list);
					storelist.setAdapter(adapter);
					listSize = 0;
					total = 0;
					showNumber();
				}
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;

			} else {
				// list2 now points to this result, so the next MyTask copies it and appends its
				// page.
				list2 = result;
				listSize = result.size();
				if (adapter == null) {
					adapter = new BrandLimit2Adapter(
							ProvideLimitActivity.this, result);
					storelist.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {
					// The existing adapter receives the whole cumulative list, not just the new
					// page.
					adapter.onDateChanged(result);
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					showNumber();
					isLoading = false;
				}
			}
		}

		@Override
		protected ArrayList<Brand> doInBackground(String... params) {
			// 显示Dialog
			showProgressBar();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("epid", emp_epid);
				// page and Constants.ROWS select the slice; the response's total is the full count
				// across all pages.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				String response = HttpUtils.doPost("employeprovlist",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) { // 服务器返回错误
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									ProvideLimitActivity.this, "", "",
									syserror);

						}
					});
					return null;

				} else {
					// total is set before the check, so a total of 0 still updates it for
					// showNumber and onLoad.
					total = json.getInt("total");
					if (total > 0) {
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String provid = obj.getString("PROVID");
							String provname = obj.getString("PROVNAME");
							// SELBJ arrives as a string; a non-numeric value throws, and the whole
							// page returns null.
							int selbj = Integer.parseInt(obj.getString("SELBJ"));
							Brand brand = new Brand(provid, provname, selbj);
							rows.add(brand);
						}
						// rows (list2 copied in onPreExecute) holds every page fetched so far, so
						// the adapter always gets the whole list and listSize becomes the running
						// count, not the page size.
						return rows;
					} else {
						return null;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
				// Any exception returns null, so onPostExecute hides the footer and clears
				// isLoading.
				return null;
			}

		}
	}

}
