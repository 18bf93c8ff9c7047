/*
 * Shows an employee's brand authorizations as a paged, checkable list and writes changes back to
 * the server. MyTask posts page and rows to employebrandlist, appends each page to list2, and
 * binds or refreshes BrandLimit2Adapter. Scrolling onto the footer calls onLoad, which starts the
 * next MyTask until the loaded count equals the server total. Tapping a row posts that one brand
 * to writeemployebrand, while the options popup posts all-on or all-off to writeallemployebrand.
 * Every request runs off the UI thread and reports back through runOnUiThread, sharing one loading
 * dialog through showProgressBar.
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

public class BrandLimit2Activity extends BaseActivity{
	private TextView tv_title,tv_title_epname;
	private ImageButton imgBtn_back, imgBtn_options;
	private ListView storelist;
	private List<Brand> list=new ArrayList<Brand>();
	private String accid;
	private String accname;
	/**
	 * Static, so it holds the epid from the most recent intent; every request here posts it as
	 * epid.
	 */
	public static String emp_epid;
	private String emp_empname;
	/**
	 * True while a page request is running; onScrollStateChanged starts no new load while it is
	 * set, and it is cleared on every onPostExecute path and when onLoad finds nothing left.
	 */
	private boolean isLoading;
	/**
	 * Index one past the last visible row, compared with totalItemCount to detect the bottom of
	 * the list.
	 */
	private int lastVisibleItem;
	private View footer;
	private int totalItemCount;
	private BrandLimit2Adapter adapter;
	private LayoutInflater inflater;
	/**
	 * Next page number to request; doInBackground increments it only after a reply with total
	 * above 0, so a failed page is requested again with the same number.
	 */
	private int page=1;
	/**
	 * Loading dialog shared by list loads and saves; onPostExecute nulls it after dismissing, so
	 * the next showProgressBar builds a fresh one.
	 */
	private Dialog dialog;
	private TextView showRecord;
	private TextView totalRecord;
	/**
	 * Brand count reported by the server, written by doInBackground on the worker thread.
	 */
	private int total;
	/**
	 * Number of brands accumulated in list2, compared with total in onLoad.
	 */
	private int listSize;
	private PopupWindow mPopupWindow;
	private RelativeLayout re_allChecked;
	private View re_cancel;
	private String gLevelid;
	// 分页加载累积的全部品牌
	ArrayList<Brand> list2 = new ArrayList<Brand>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_brandlimit);
		initView();
		setListener();
		// The first page loads at once with page 1 and a null adapter, so onPostExecute creates
		// and binds the adapter.
		new MyTask().execute();
	}
	
	private void initView() {
		Intent it=getIntent();
		// gLevelid read below must be non-null, since setListener and initPopupWindow call equals
		// on it.
		emp_empname=it.getStringExtra("emp_epname");
		accid=it.getStringExtra("accid");
		emp_epid=it.getStringExtra("emp_epid");
		accname=MainActivity.accname;
		gLevelid=MainActivity.gLevelid;
		tv_title=(TextView) findViewById(R.id.tv_brandlimit_title);
		tv_title_epname=(TextView) findViewById(R.id.tv_brandlimit_title_name);
		tv_title_epname.setText(emp_empname+"-");
		tv_title.setText("品牌授权");
		imgBtn_back=(ImageButton) findViewById(R.id.img_brandlimit_back);
		imgBtn_options=(ImageButton) findViewById(R.id.img_brandlimit_option);
		storelist=(ListView) findViewById(R.id.housed_bl);
		showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		inflater=LayoutInflater.from(getApplicationContext());
		// The footer holds the load-more indicator, hidden until a bottom scroll; it is added
		// before any adapter is set, and getItemAtPosition returns null for its row.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		storelist.addFooterView(footer);
	}

	private void setListener() {
		storelist.setOnScrollListener(this);
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		// Only gLevelid 0 or 5 get an item click listener; other levels see a toast, rows stay
		// untappable, and the popup still opens with its entries disabled.
		if (!(gLevelid.equals("0"))&&!(gLevelid.equals("5"))) {
			Toast.makeText(BrandLimit2Activity.this, "只允许系统管理员，老板角色才能授权！", Toast.LENGTH_LONG).show();
		}else {
			storelist.setOnItemClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_brandlimit_back:
			finish();
			break;
			// The popup is built once and reused; its two entries route back into this same
			// onClick.
			case R.id.img_brandlimit_option:
				getPopuoWindowInstance();
				mPopupWindow.showAsDropDown(v);
				break;
			case R.id.re_limit_cancel:  //取消全部授权
				mPopupWindow.dismiss();
				saveStatus(0);
				break;
			case R.id.re_limit_checkall://授权全部品牌
				mPopupWindow.dismiss();
				saveStatus(1);
				break;
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,final int position, long id) {
		super.onItemClick(parent, view, position, id);
		Brand brand=(Brand) storelist.getItemAtPosition(position);
		// Tapping the footer row yields null, so it is ignored.
		if (brand == null) {
			return;
		}
		final String branid=brand.getBrandId();
		CheckBox cb=(CheckBox) view.findViewById(R.id.limit_cbox_item);
		// The checkbox flips before the request so the row reacts at once; the new checked state
		// picks value 1 or 0, and onSingleChecked flips it back if the server returns another
		// result or the call throws.
		cb.toggle();
		if (cb.isChecked()) {//选中
			onSingleChecked(1,position,cb,branid);
		}else {   //未选中
			onSingleChecked(0,position,cb,branid);
		}
	}
	
	//单个checkbox选项选中方法
	private void onSingleChecked(final int value,final int position,final CheckBox cb,final String brandid) {
		// Posts epid, brandid and value on a new thread; a syserror reply opens a prompt dialog,
		// result 1 updates the adapter's row at position, and each outcome dismisses the loading
		// dialog on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject=new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("epid", emp_epid);
					jsonObject.put("brandid", brandid);
					jsonObject.put("value", value);
					String response=HttpUtils.doPost("writeemployebrand", jsonObject, 0);
					JSONObject json=new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror=json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(BrandLimit2Activity.this, accid, accname, syserror);
							}
						});
					}else {
						int result=json.getInt("result");
						if (result==1) {//操作成功
							runOnUiThread(new Runnable() {
								public void run() {
									adapter.updateSingleStatus(position,value);
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									cb.toggle();
								}
							});
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							cb.toggle();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	private void getPopuoWindowInstance() {
		// An existing popup is only dismissed if showing; onClick then calls showAsDropDown in
		// either case.
		if (null != mPopupWindow) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_limit, null);
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// A background drawable together with outside touch and focus lets a tap outside or the
		// back key close the popup.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_allChecked = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall);
		re_cancel = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_cancel);
		re_allChecked.setOnClickListener(this);
		re_cancel.setOnClickListener(this);
		if (gLevelid.equals("5")||gLevelid.equals("0")) {
			re_allChecked.setEnabled(true);
			re_cancel.setEnabled(true);
			
		}else {
			re_allChecked.setEnabled(false);
			re_cancel.setEnabled(false);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling settles with the last visible index equal to the item count,
		// which includes the footer; with 20 brands plus footer the count is 21, and first 12 with
		// 9 visible also gives 21, so the next page loads.
		if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (isLoading == false) {
				isLoading = true;
				// 加载更多
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Recorded on every scroll so onScrollStateChanged can compare once scrolling stops.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	public void showNumber() {
		// listSize is the running count of loaded brands, not the page size.
		showRecord.setText("" + listSize);
		totalRecord.setText("" + total);
	}
	
//	批量保存设置状态
	private void saveStatus(final int status) {
		// Posts accid, epid and status on a new thread; on result 1 the adapter marks every row
		// checked for status 1 or unchecked for status 0, and nothing changes locally otherwise.
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accid", accid);
					jsonObject.put("epid", emp_epid);
					jsonObject.put("value", status);
					String response=HttpUtils.doPost("writeallemployebrand", jsonObject, 0);
					JSONObject json=new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror=json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(BrandLimit2Activity.this, accid, accname, syserror);
							}
						});
					}else {
						int result=json.getInt("result");
						if (result==1) {//批量操作成功
							if (status==1) {//操作全选
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										adapter.setAllChecked();
									}
								});
								
							}else if(status==0){
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										adapter.setCancalChecked();
									}
								});
							}
						}else {
							//操作失败
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	public void onLoad() {
		// Stops when everything is loaded; with a total of 45 and 20 rows per page, counts run 20,
		// 40, 45, and the scroll after 45 lands here and shows the toast instead of requesting
		// page 4.
		if (listSize == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	/**
	 * Callable from worker threads because the dialog work is posted to the UI thread; it creates
	 * the shared dialog on first use and otherwise reshows it if hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(BrandLimit2Activity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}
	
	
	/**
	 * Loads one page of brands: doInBackground returns that page's rows or null, and onPostExecute
	 * merges them on the UI thread.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Brand>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set here too so the load started from onCreate also blocks scroll-triggered loads.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			super.onPostExecute(result);
			// Dismissing and nulling the dialog here also closes a dialog left open by a save
			// request.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result==null && adapter != null) {
				// A null later page keeps the brands already shown and lets the next scroll retry.
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			} else if (result==null) {
				// A null first-page result (error, syserror or total 0) binds the empty field list
				// and shows 0 of 0.
				adapter = new BrandLimit2Adapter(BrandLimit2Activity.this, list);
				storelist.setAdapter(adapter);
				listSize = 0;
				total = 0;
				showNumber();
				isLoading = false;
			} else {
				list2.addAll(result);
				// result is repointed at list2, so the adapter receives the full accumulated list
				// rather than only the new page.
				result = list2;
				listSize = result.size();
				if (adapter == null) {
					adapter = new BrandLimit2Adapter(BrandLimit2Activity.this, result);
					storelist.setAdapter(adapter);
				} else {
					adapter.onDateChanged(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				// isLoading is cleared when the task ends, so scrolling to the bottom can start a
				// further load.
				isLoading = false;
				showNumber();
			}
		}

		@Override
		protected ArrayList<Brand> doInBackground(String... arg) {
			// The dialog is posted to the UI thread and closed in onPostExecute.
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("accid", accid);
				jsonObject.put("epid", emp_epid);
				String response=HttpUtils.doPost("employebrandlist", jsonObject, 0);
				JSONObject json=new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(BrandLimit2Activity.this,accid, accname, syserror);
						}
					});
				}else {
					// Set from every reply without syserror, so onLoad compares against the latest
					// server count.
					total=json.getInt("total");
					if (total>0) {
						page++;	
						ArrayList<Brand> rows = new ArrayList<Brand>();
						JSONArray array=json.getJSONArray("rows");
						for (int i=0;i<array.length();i++) {
							JSONObject obj=array.getJSONObject(i);
							String brandId=obj.getString("BRANDID");
							String brandName=obj.getString("BRANDNAME");
							// SELBJ arrives as a string; a non-numeric value throws into the
							// catch, shows the network toast and leaves page unchanged.
							int selbj=Integer.parseInt(obj.getString("SELBJ"));
							Brand brand=new Brand(brandId, brandName, selbj);
							rows.add(brand);
						}
						// onPostExecute appends each page to list2, so it holds all brands loaded
						// so far and listSize there is a running count, not a page size.
						return rows;
					}else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached after a syserror or an exception, both giving onPostExecute a null result.
			return null;
		}
	}
}
