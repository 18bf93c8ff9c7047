/*
 * Opens with a loading dialog and fetches up to 1000 account books in one signed POST on a
 * background AsyncTask. Each returned row becomes an ImageItem shown through BookKeepingAdapter. A
 * server syserror appears as a prompt dialog, and an empty result or any exception appears as a
 * toast; in all three cases the list gets no adapter. Tapping a row sends the book's id and name
 * through RxBus, but only when something is subscribed, and closes the screen either way.
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.bookadapter.BookKeepingAdapter;
import com.calsatro.skydstore.bill.rxbus.OptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.SystemBarTintManager;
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

/**
 * 选择账本：列出账本，点选一本后经 RxBus 以 tag 222 送回账本id和账本名，并关闭页面
 */
public class AccoutBookHelpActivity extends BaseActivity {

	private ListView lv_books;
	private Dialog dialog;
	private ImageView ic_back;
	/**
	 * Filled by the background task, which appends each parsed row to it.
	 */
	private List<ImageItem> listImages = new ArrayList<>();
	private BookKeepingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accout_book_help);
		// Translucent status bars exist only from KitKat on; the tint manager then colours the
		// area behind the bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.common_title);
		initView();
		new MyTask().execute();
	}

	class MyTask extends AsyncTask<String, List<String>, List<ImageItem>> {

		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			// Runs on every outcome, including errors, because doInBackground always returns
			// normally and a null result simply skips the adapter.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				listImages = result;
				adapter = new BookKeepingAdapter(AccoutBookHelpActivity.this, listImages);
				lv_books.setAdapter(adapter);
			}
		}

		@Override
		protected List<ImageItem> doInBackground(String... params) {
			// Only posts the dialog's creation to the UI thread, so the dialog field is set
			// asynchronously while the request goes on.
			showProgressBar();
			String url = Constants.HOST_NEW_JAVA_MALL + "action=listaccbook";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", 1);
				// Only page 1 with up to 1000 rows is requested; no further pages are fetched.
				jsonObject.put("rows", "1000");
				// sign[0] goes out as the data field and sign[1] as the sign field. A null result
				// is thrown so that it ends in the load-failure toast.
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
				Log.v("lk", result.toString() + "解析的数据");
				// Matches the word anywhere in the reply text, then reads the syserror key itself.
				if (result.toString().contains("syserror")) {
					final String msg = result.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(AccoutBookHelpActivity.this, MainActivity.accid,
									MainActivity.accname, msg);
						}
					});
				} else {
					// total decides whether the account has books; the loop then walks the rows
					// array by its own length.
					int rows = result.getInt("total");
					JSONArray jsonArray = result.getJSONArray("rows");
					if (rows >= 1) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String colortag = obj.getString("BOOKCOLOR");
							// 没有颜色的账本用默认的深色
							if (TextUtils.isEmpty(colortag)) {
								colortag = "#3c444e";
							}
							// ImageItem fields are reused: id holds BOOKID, warename holds
							// BOOKNAME and wareno holds the formatted BALCURR balance text.
							ImageItem imageItem = new ImageItem(obj.getString("BOOKID"), obj.getString("LASTOP"));
							imageItem.setWarename(obj.getString("BOOKNAME"));
							imageItem.setWareno(BookUtility.getformatNumber(obj.getString("BALCURR")));
							imageItem.setColortag(colortag);
							listImages.add(imageItem);
						}
						// Returns the field itself, which onPostExecute then assigns back to
						// listImages.
						return listImages;
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								BookUtility.showVipInfoToast("暂无账本  请去添加");
							}
						});
					}
				}
			} catch (Exception e) {
				// Any network, signing or JSON failure ends here and leaves the screen with no
				// list.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BookUtility.showVipInfoToast("账本加载失败  请检查网络后重试");
					}
				});
			}
			return null;
		}
	}

	public void initView() {
		ic_back = (ImageView) findViewById(R.id.iv_accbook_help_back);
		lv_books = (ListView) findViewById(R.id.lv_accbook_help);
		// The activity itself handles taps through its onItemClick override.
		lv_books.setOnItemClickListener(this);
		ic_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		ImageItem imageItem = (ImageItem) lv_books.getItemAtPosition(position);
		// 选定的账本：info 为账本id，info2 为账本名
		if (RxBus.newInstance().hasObservable()) {
			RxBus.newInstance().send(new OptionsEvent(222, imageItem.getId(), imageItem.getWarename()));
		}
		finish();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to onBackPressed and consumed, so the default key handling does
		// not run as well.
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
				// Overwrites the field on each call; the last dialog created is the one dismissed
				// later.
				dialog = LoadingDialog.getLoadingDialog(AccoutBookHelpActivity.this);
				dialog.show();
			}
		});
	}
}
