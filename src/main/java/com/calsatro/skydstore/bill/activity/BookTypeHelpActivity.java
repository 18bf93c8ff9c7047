/*
 * Shows a grid of bookkeeping categories loaded from the server and hands the tapped one to RxBus
 * subscribers before closing. The "index" extra picks between the income and expense lists.
 * onCreate sets up a translucent, tinted status bar, then initView sets lx and the title, and only
 * then does MyTask start. doInBackground shows the loading dialog, posts a signed "listsubitem"
 * request carrying lx, and turns each returned row into an ImageItem. onPostExecute drops items
 * whose row id repeats, binds BookTypeHelpAdapter and dismisses the dialog. Empty or failed loads
 * show a toast and leave the grid without an adapter.
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.bookadapter.BookTypeHelpAdapter;
import com.calsatro.skydstore.bill.rxbus.OptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.bill.view.CanAddInListViewGridView;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookTypeHelpActivity extends BaseActivity {

	private CanAddInListViewGridView viewgroupAddType;
	private Dialog dialog;
	private ImageView ic_back;
	/**
	 * doInBackground appends to this same list and returns it, so the result onPostExecute
	 * receives and this field are one object.
	 */
	private List<ImageItem> listImages=new ArrayList<>();
	private BookTypeHelpAdapter gvAdapter1;
	private TextView tv_title;
	/**
	 * 0 selects income; any other value selects expense.
	 */
	private int index;
	/**
	 * 1 means income and 2 means expense; sent as "lx" in the request.
	 */
	private int lx=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_typehelp);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.common_title);
		initView();
		// Started after initView so that lx already reflects the "index" extra.
		new MyTask().execute();
	}



	/**
	 * Returns the loaded items, or null on an error or an empty result.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<ImageItem>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result!=null) {
				// For each i, scans backward and removes later items that share i's row id; going
				// backward keeps lower indexes valid after a removal. For example, row ids
				// [A,B,A,A] become [A,B], and the first occurrence is kept.
				for (int i=0;i<result.size();i++){
					for (int j=result.size()-1;j>i;j--) {
						if (result.get(i).getRowId().equals(result.get(j).getRowId())) {
							result.remove(j);
						}
					}
				}
				listImages=result;
				gvAdapter1 = new BookTypeHelpAdapter(BookTypeHelpActivity.this, listImages);
				viewgroupAddType.setAdapter(gvAdapter1);
				LoadingDialog.setLoadingDialogDismiss(dialog);
			}
		}

		@Override
		protected List<ImageItem> doInBackground(String... params) {
			// doInBackground runs off the main thread, so showProgressBar posts the dialog work to
			// the UI thread.
			showProgressBar();
			String url = Constants.HOST_NEW_JAVA_MALL + "action=listsubitem";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("lx", lx);
				// The parser below also reads ROWNUMBER. If any of the four keys is missing from a
				// row, getString throws and the load-failure toast appears.
				jsonObject.put("fieldlist", "SUBID,SUBNAME,IMGINDEX");
				String[] sign = BookSingatureUtil.getData(jsonObject.toString());
				if (sign == null) {
					throw new NullPointerException("The data is empty!!");
				}
				URI uri = URI.create(url);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("data", sign[0]));
				formparams.add(new BasicNameValuePair("sign", sign[1]));
				String info = HttpUtils.post(uri, formparams);
				JSONObject result = new JSONObject(info);
				Log.v("lk", result.toString()+"解析的数据");
				if (result.toString().contains("syserror")) {
					final String msg = result.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(BookTypeHelpActivity.this, MainActivity.accid,
									MainActivity.accname, msg);
						}
					});
				} else {
					int rows = result.getInt("total");
					JSONArray jsonArray = result.getJSONArray("rows");
					// The count check uses "total", while the loop uses the array's own length.
					if (rows >= 1) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							// IMGINDEX goes to wareno, SUBID to rowId, SUBNAME to warename and
							// ROWNUMBER to colortag.
							String wareno = obj.getString("IMGINDEX");
							String rowid = obj.getString("SUBID");
							String warename = obj.getString("SUBNAME");
							String colortag = obj.getString("ROWNUMBER");
							ImageItem imageItem = new ImageItem();
							imageItem.setWareno(wareno);
							imageItem.setWarename(warename);
							imageItem.setRowId(rowid);
							imageItem.setColortag(colortag);
							listImages.add(imageItem);
						}
						return listImages;
					} else {
						// A total below 1 shows the empty-list toast and falls through to return
						// null.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BookUtility.showVipInfoToast("暂无数据  请添加类目");
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BookUtility.showVipInfoToast("加载失败  请稍后重试");
					}
				});
			}
			// A null result makes onPostExecute skip binding, so the grid stays empty.
			return null;
		}
	}

	public void initView() {
		index = getIntent().getIntExtra("index", 0);
		tv_title= (TextView) findViewById(R.id.tv_title);
		ic_back = (ImageView) findViewById(R.id.iv_add_type_back);
		viewgroupAddType = (CanAddInListViewGridView) findViewById(R.id.viewgroup_add_type);
		// Taps are handled by this activity's onItemClick override below.
		viewgroupAddType.setOnItemClickListener(this);
		ic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (index==0) {//收入记账项目
			lx=1;
			tv_title.setText("收入记账项目");
		}else {
			lx=2;//支出记账项目
			tv_title.setText("支出记账项目");
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent,view,position,id);
		ImageItem imageItem= (ImageItem) viewgroupAddType.getItemAtPosition(position);
		// Event code 333 carries the row id and name. The event is sent only when something is
		// subscribed, and the activity closes either way.
		if (RxBus.newInstance().hasObservable()) { // 判断有订阅者执行下面操作
			RxBus.newInstance().send(new OptionsEvent(333, imageItem.getRowId(), imageItem.getWarename()));
		}
		finish();
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			// Sets or clears only the translucent-status bit, leaving the other window flags
			// unchanged.
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to onBackPressed and consumed; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(BookTypeHelpActivity.this);
				dialog.show();

			}
		});
	}
}
