/*
 * Lists the current house's records in a swipe list and routes to add and modify screens.
 * ImageCodeTask requests the list with the house id and signature, turns each JSON row into an
 * eight-element String array, and its onPostExecute appends them to listImages and binds a new
 * adapter. Tapping a row opens the modify screen only for rows whose state tag is "0"; the add
 * button and row taps both start sub-activities with request code 0, and a result code of 2 from
 * either clears the list and reloads it.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.HistoryCollocationAdapter;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搭配列表
 * 
 */
public class CollocationActivity extends Activity implements OnClickListener {
	private ImageButton imgBtn_add;
	private SwipeListView lv_collocation;
	private ImageButton imgBtn_back;
	private TextView tv_title;
	private String accid;
	private String houseid;
	private String epid;
	private String epname;
	/**
	 * Each entry holds PAID, PATITLE, STATETAG, CONTENT, IMAGENAME, LASTDATE, REMARK and REFUSE in
	 * that index order; the click handler relies on indexes 0 and 2.
	 */
	private List<String[]> listImages = new ArrayList<String[]>();// 接口传来数据
	private HistoryCollocationAdapter adapter;
	private String key;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collocation);
		initView();
		setListener();
		new ImageCodeTask().execute();
	}

	private void initView() {
		// Values are copied from static fields on MainActivity, which must be populated before
		// this screen starts.
		accid = MainActivity.accid;
		houseid = MainActivity.houseid;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		lv_collocation = (SwipeListView) findViewById(R.id.id_swipelistview_collocation);
		tv_title = (TextView) findViewById(R.id.tv_title_main);
		imgBtn_back = (ImageButton) findViewById(R.id.img_main_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_main_add);
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		lv_collocation.setSwipeListViewListener(new BaseSwipeListViewListener() {
			//点击
			public void onClickFrontView(int position) {				
				super.onClickFrontView(position);
				// adapter stays null until the first successful load, so taps before that are
				// ignored.
				if(adapter!=null){
					String []array = adapter.getDataAtPostion(position);
					String paid = array[0];
					// Index 2 is STATETAG; only "0" allows editing, and any other value shows the
					// toast instead.
					if(array[2].equals("0")){
						Intent it = new Intent(CollocationActivity.this,
								CollocationModiActivity.class);
						it.putExtra("paid", paid);
						startActivityForResult(it,0);
						Log.v("info", "onClickFrontView");
					}else{
						Toast.makeText(getApplicationContext(), "只允许在草稿状态下修改", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * doInBackground returns the rows only on success; every other path shows a toast on the main
	 * thread and returns null, which onPostExecute skips.
	 */
	class ImageCodeTask extends AsyncTask<String, Void, List<String[]>> {
		@Override
		protected void onPostExecute(List<String[]> result) {
			super.onPostExecute(result);
			if (result != null) {
				listImages.addAll(result);
				// A new adapter is built over the same listImages list on every successful load.
				adapter = new HistoryCollocationAdapter(CollocationActivity.this, listImages, lv_collocation);
				lv_collocation.setAdapter(adapter);
			}

		}

		@Override
		protected List<String[]> doInBackground(String... params) {
			// The signature is recomputed on each load and appended directly to the URL after
			// houseid.
			key = SingatureUtil.getSingature(epid);
			String url = Constants.HOST + "action=listvippairs&onhouseid="
					+ houseid + key;
			try {
				URI uri = URI.create(url);
				String response = HttpUtils.get(uri);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				// The check runs on the whole serialized object, so the text syserror anywhere in
				// a key or value counts as an error.
				if (!mString.contains("syserror")) {
					int total = json.getInt("total");
					// The loop below walks the rows array's own length; total only decides whether
					// the array is read at all, and zero or less shows the no-records toast.
					if (total > 0) {
						JSONArray array = json.getJSONArray("rows");
						List<String[]> rows = new ArrayList<String[]>();
						for (int j = 0; j < array.length(); j++) {
							JSONObject obj = array.getJSONObject(j);
							String paid = obj.getString("PAID");
							String patitle = obj.getString("PATITLE");
							String statetag = obj.getString("STATETAG");
							String content = obj.getString("CONTENT");
							String imageName = obj.getString("IMAGENAME");
							String lastdate = obj.getString("LASTDATE");
							String remark = obj.getString("REMARK");
							String refuse = obj.getString("REFUSE");
							rows.add(new String[] { paid, patitle,
									statetag, content, imageName, lastdate,
									remark, refuse });
						}
						return rows;
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "无搭配记录！",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									syserror + "",
									Toast.LENGTH_SHORT).show();
						}
					});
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
			}

			return null;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_main_back:
			finish();
			break;
		case R.id.img_main_add:
			Intent it = new Intent(CollocationActivity.this,
					CollocationAddActivity.class);
			// Request code 0 is shared with the modify screen; onActivityResult ignores it and
			// switches on the result code alone.
			startActivityForResult(it,0);
			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 2 triggers a reload; any other result, including a cancel, leaves the
		// list as it is.
		switch (resultCode) {
		case 2:
			if(adapter!=null){
				adapter.clear();
			}
			// The list is kept across loads and onPostExecute only appends to it, so it must be
			// emptied before reloading or rows would repeat.
			listImages.clear();
			new ImageCodeTask().execute();
			break;
		default:
			break;
		}
	}

}
