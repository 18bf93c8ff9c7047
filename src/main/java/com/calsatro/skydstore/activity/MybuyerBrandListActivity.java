/*
 * Shows a paged list of brands for one buyer account, fetched from the server, and lets the user
 * tick brands on or off one at a time or all at once. MyTask fetches each page on a background
 * thread and returns every row loaded so far. The activity then swaps that list into
 * BrandLimit2Adapter and updates the shown and total counters. Checkbox taps go to
 * onSingleChecked, and the popup menu goes to saveStatus. Each of these posts a plain thread whose
 * UI work returns through runOnUiThread. Going back hands the adapter's chosen brands to the
 * caller as the activity result.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click, item-click and scroll listener, so every callback below runs on
 * the UI thread and shares the fields that follow.
 */
public class MybuyerBrandListActivity extends BaseActivity{
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options;
	private ImageButton backBtn;
	private TextView tv_title;
	private View footer;
	/**
	 * Row count reported by the server; it is overwritten by every page fetch and compared with
	 * showNumber in onLoad.
	 */
	private int total;
	/**
	 * Size of the accumulated list after the last successful fetch.
	 */
	private int showNumber;
	private PopupWindow mPopupWindow;
	private RelativeLayout re_allChecked;
	private RelativeLayout re_cancel;
	private LayoutInflater inflater;
	/**
	 * Keeps a second fetch from starting while one is in flight; onScrollStateChanged and
	 * onPreExecute set it, and onPostExecute clears it.
	 */
	private boolean isLoading;
	/**
	 * Next page to request; it starts at 1 and advances only after a page parses completely.
	 */
	private int page = 1;
	private int lastVisibleItem;
	private int totalItemCount;
	private ListView storelist;
	private TextView showRecord;
	private TextView totalRecord;
	private Dialog dialog;
	private BrandLimit2Adapter adapter;
	/**
	 * Rows loaded across all pages so far; MyTask copies it before each fetch and replaces it with
	 * the result.
	 */
	ArrayList<Brand> list2 = new ArrayList<Brand>();
	private List<Brand> list;
	private String accname;
	private String epid;
	private String accid;
	private String buyaccid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_houselimit);
		initView();
		setListener();
		new MyTask().execute();
	}
     private void initView(){
    	 // These values are read from MainActivity's static fields, so they must be set before
    	 // this activity starts.
    	 accname=MainActivity.accname;
    	 epid=MainActivity.epid;
    	 accid=MainActivity.accid;
    	 buyaccid=getIntent().getStringExtra("buyaccid");
    	 tv_title=(TextView) findViewById(R.id.tv_houselimit_title);
     	 tv_title.setText("代理品牌");
    	 imgBtn_back=(ImageButton) findViewById(R.id.img_houselimit_back);
    	 imgBtn_options=(ImageButton) findViewById(R.id.img_houselimit_option);
    	 storelist=(ListView) findViewById(R.id.housed_hl);
    	 showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
 		 totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
 		 inflater=LayoutInflater.from(getApplicationContext());
 		 footer=inflater.inflate(R.layout.listview_footer_item, null);
 	     footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
 	     // The footer is added before the adapter is set, which older ListView versions require;
 	     // it stays hidden until a page load begins.
 	     storelist.addFooterView(footer);
     }
     private void setListener(){
    	 storelist.setOnScrollListener(this);
    	 imgBtn_options.setOnClickListener(this);
    	 imgBtn_back.setOnClickListener(this);
    	 storelist.setOnItemClickListener(this);
    }
     @Override
     public void onClick(View v){
    	 switch(v.getId()){
    	 case R.id.img_houselimit_back:
    		 onBackPressed();
    		 break;
    	 case R.id.img_houselimit_option:
    		 // The popup is built on first use; on later taps it is dismissed if it is open and
    		 // then shown again below the button.
    		 getPopuoWindowInstance();
    	     mPopupWindow.showAsDropDown(v);
    		 break;
    	 // These ids belong to the popup rows, which initPopupWindow wires to this activity.
    	 case R.id.re_limit_cancel:
    		 mPopupWindow.dismiss();
    		 // Value 0 clears every brand and 1 selects every brand.
    		 saveStatus(0);
    		 break;
    	 case R.id.re_limit_checkall:
    		 mPopupWindow.dismiss();
    		 saveStatus(1);
    		 break;
    	 }
    	
     }
   @Override
   public void onBackPressed() {
	// The adapter is null until the first page arrives; in that case the user leaves without a
	// result.
	if(adapter!=null){
	List<Brand> brand=adapter.getChoiceBrand();
	 Intent it = new Intent();
	 it.putExtra("brand", (Serializable) brand);
	 // Result code 3 carries the adapter's chosen brands as a Serializable extra under "brand".
	 setResult(3, it);
	 finish();
	}else{
		super.onBackPressed();
	}
   }
   
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	   super.onItemClick(parent, view, position, id);
	  // The footer row has no data item, so tapping it returns null and is ignored.
	  Brand house= (Brand) storelist.getItemAtPosition(position);
	  if (house == null) {
		  return;
	  }
	  String brandid=house.getBrandId();
	  CheckBox cb=(CheckBox) view.findViewById(R.id.limit_cbox_item);
	  // The box is toggled before the server answers; the failure branches in onSingleChecked
	  // toggle it back.
	  cb.toggle();
	  if(cb.isChecked()){
		  onSingleChecked(1,position,cb,brandid);
	  }else{
		  onSingleChecked(0,position,cb,brandid);
	  }
   }

   /**
    * 更新单个状态
    */
   private void onSingleChecked(final int value,final int position,final CheckBox cb,final  String brandid){
	   new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accid", accid);
					jsonObject.put("buyaccid", buyaccid);
					jsonObject.put("epid", epid);
					jsonObject.put("brandid", brandid);
					jsonObject.put("value", value);
					String response = HttpUtils.doPost("writebuyerbrand", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Detects a server error by searching the whole JSON text for the key, then
					// shows the prompt dialog instead of touching the row.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(MybuyerBrandListActivity.this, accid,
										accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Only a result of 1 commits the change to the adapter, with
									// value 1 meaning checked and 0 meaning unchecked.
									adapter.updateSingleStatus(position, value);
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									// The server refused the change, so the checkbox goes back to
									// its earlier state.
									cb.toggle();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
						    Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						    cb.toggle();
						}
					});
				}
			}
		}).start();
   }
   
   /**
	 * 初始化PupoWindow
	 */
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
		View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_limit, null);
		mPopupWindow = new PopupWindow(popupWindow, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Together with the background drawable set next, this lets touches outside the window and
		// the back key dismiss the popup.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		re_allChecked = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall);
		re_cancel = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_cancel);
		re_allChecked.setOnClickListener(this);
		re_cancel.setOnClickListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastVisibleItem and totalItemCount both count the footer. With 20 rows plus the footer,
		// the total is 21. If the first visible item is 12 and 9 items are visible, then 12+9=21,
		// so stopping the scroll there starts the next page.
		if (totalItemCount == lastVisibleItem 
				&& scrollState == SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(
					View.VISIBLE);
			onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}
	
	/**
	 * 全选或者全取消
	 */
	private void saveStatus(final int status){
		// Sends only accid, buyaccid and the status, so the server applies it to every brand of
		// this buyer; the list changes only after a result of 1.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accid", accid);
					jsonObject.put("buyaccid", buyaccid);
					jsonObject.put("value", status);
					
					String response = HttpUtils.doPost("writeallbuyerbrand", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(MybuyerBrandListActivity.this, accid,
										accname, syserror);
							}
						});
					} else {
						int i = json.getInt("result");
						if (i == 1) {
							// A status other than 0 or 1 closes nothing here and leaves the dialog
							// open.
							if(status==1){
								 runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										if (adapter != null) {
											adapter.setAllChecked();
										}
									}
								});
							}else if(status==0){
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										if (adapter != null) {
											adapter.setCancalChecked();
										}
									}
								});
							}
							
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), msg,
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				}catch(Exception e){
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							 Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	public void onLoad() {
		// Example: with pages of 20 and a total of 45, showNumber reads 20, 40 and then 45. After
		// that, scrolling only shows the toast. isLoading stays true afterwards, so later scrolls
		// do not trigger it again.
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout)
					.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}
	}
	
	public void showNumber() {
		showRecord.setText("" + showNumber);
		totalRecord.setText("" + total);
	}
	/**
	 * Can be called from any thread; it creates the dialog the first time and otherwise reopens
	 * the existing one.
	 */
	private void showProgressBar(){
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(MybuyerBrandListActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}
	
	
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Brand>> {

		private ArrayList<Brand> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before doInBackground runs, so the background
			// appends never touch list2 directly.
			rows = new ArrayList<Brand>(list2);
		}
		@Override
		protected void onPostExecute(ArrayList<Brand> result) {
			super.onPostExecute(result);
			// The dialog is dropped after dismissal, so the next showProgressBar builds a fresh
			// one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result means a syserror, a total of zero, or an exception; the current list
			// and page number stay unchanged.
			if (result != null) {
				list=result;
				list2=result;
				showNumber=list.size();
				if (adapter == null) {
					adapter = new BrandLimit2Adapter(MybuyerBrandListActivity.this, result);
					storelist.setAdapter(adapter);
					isLoading = false;
					showRecord.setText("" + showNumber);
					totalRecord.setText("" +total);
					isLoading = false;
				} else {
					// The adapter receives the full accumulated list, not just the new page.
					adapter.onDateChanged(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showNumber();
				}
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}

		@Override
		protected ArrayList<Brand> doInBackground(String... params) {
			showProgressBar();
			ArrayList<Brand> list = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("accid", accid);
				jsonObject.put("buyaccid", buyaccid);
				jsonObject.put("epid", epid);
				String response = HttpUtils.doPost("buyerbrandlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(MybuyerBrandListActivity.this, accid,
									accname, syserror);
						}
					});
				} else {
					// When total is 0, list stays null, so onPostExecute only hides the footer.
					total = json.getInt("total");
					if (total > 0) {
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String brandid=obj.getString("BRANDID");
							String brandName=obj.getString("BRANDNAME");
							// A non-numeric SELBJ throws here, which discards the whole page
							// through the catch block.
							int selbj=Integer.parseInt(obj.getString("SELBJ"));
							Brand store = new Brand(brandid,brandName,selbj);
							// Rows are appended to a copy of list2, which lives across pages, so each
							// call returns every row loaded so far rather than just the new page.
							rows.add(store);
						}
						// Advancing page only after every row has parsed means a failed page is
						// requested again on the next scroll.
						page++;
						list = rows;
					}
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
			}
			// Returns null on any failure; otherwise it returns the copied list with the new page
			// appended.
			return list;
		}
	}
}
