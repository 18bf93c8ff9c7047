/*
 * Lists member records from the "guestviplist" service in pages and returns the one the user taps
 * to the calling screen. Each load runs a MyTask: onPreExecute copies list2, doInBackground posts
 * the current page (and the search text when tag is 2) and appends the parsed rows to that copy,
 * and onPostExecute makes the copy the new list2 and pushes it to the adapter. page, tag, total,
 * showNumber and isLoading are shared between the click and scroll handlers and the task.
 * Scrolling to the footer loads the next page until showNumber reaches total.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.GuestvipHelpAdapter;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.domain.GuestvipHelp;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//会员帮助

public class GuestvipHelpActivity extends BaseActivity{
	private LayoutInflater inflater;
	private GuestvipHelpAdapter adapter;
	private ListView lv_guestvip;
	private ImageButton imgBtn_clear;// 清空搜索框，清空搜索显示所有
	private ImageButton imgBtn_find;// 点击查找
	private EditText et_search;// 搜索条件
	private String vipname;// 输入客户名或者档案号
	private TextView tv_showRecord, tv_totalRecord;// 显示记录条数
	private ImageButton addBtn;// 添加
	private String findbox;// 搜索框传过来的值
	private int tag = 1;// 1：显示全部，2：按搜索条件查找
	private int page = 1;// 页数
	private int total;// 总数
	private int showNumber;// 显示的数目，初始为0
	private TextView tv_title;
	private ImageButton imgBtn_back;// 返回按钮
	private Dialog dialog;// 进度条

	/**
	 * Rows loaded so far. Each task starts from a copy of it and onPostExecute replaces it with
	 * the returned list, so after a successful load it holds every page fetched since the last
	 * reset.
	 */
	ArrayList<GuestvipHelp> list2 = new ArrayList<GuestvipHelp>();
	// 滑动的时候判断是否浮动到listview指定位置
	private int lastVisibleItem;
	private int totalItemCount;
	// 判断是否正在加载
	private boolean isLoading;
	/**
	 * Loading row placed after the list items; it starts hidden, is shown when a bottom scroll
	 * starts a load and is hidden again in onPostExecute or onLoad.
	 */
	private View footer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestvip_help);
		initView();
		setListener();
		new MyTask().execute();
	}

	public void initView() {
		Intent it = getIntent();
		findbox = it.getStringExtra("guest");
		tv_title = (TextView) findViewById(R.id.tv_common_title_help);
		tv_title.setText("会员帮助");
		
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		addBtn = (ImageButton) findViewById(R.id.img_common_add_help);
		imgBtn_clear = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		et_search = (EditText) findViewById(R.id.et_quick_search);
		lv_guestvip = (ListView) findViewById(R.id.lv_guestvip_help);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_guestvip.addFooterView(footer);

		// A non-empty "guest" extra starts the screen in search mode, so the first MyTask from
		// onCreate already sends it as findbox.
		if (!TextUtils.isEmpty(findbox)) {
			tag = 2;
			vipname = findbox;
			et_search.setText(vipname);
			imgBtn_clear.setVisibility(View.VISIBLE);
		}
		// The add button stays visible when the caller passes no "isVisible" extra.
		boolean isVisible=it.getBooleanExtra("isVisible", true);
		if(isVisible){
			addBtn.setVisibility(View.VISIBLE);
		}else{
			addBtn.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_clear.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_guestvip.setOnScrollListener(this);
		lv_guestvip.setOnItemClickListener(this);
		et_search.addTextChangedListener(this);
		addBtn.setOnClickListener(this);
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		String str = s.toString();
		// Only the clear button follows the text; typing does not start a search, that needs the
		// find button.
		if (str.length() != 0) {
			imgBtn_clear.setVisibility(View.VISIBLE);
		} else {
			imgBtn_clear.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// One past the last visible position; for example first 10 plus 11 visible gives 21, which
		// equals totalItemCount (footer included) when the footer is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当滑动到listview的尾部，而且没有正在加载的时候，加载下一页
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer row was added without data, so tapping it yields null and is ignored.
		GuestvipHelp vip = (GuestvipHelp) lv_guestvip.getItemAtPosition(position);
		if (vip == null) {
			return;
		}
		Intent it = new Intent();
		it.putExtra("guestviphelp", vip);
		it.putExtra("flag", 1);
		// Result code 35 is the same code onActivityResult checks, so the caller always reads a
		// GuestvipHelp under "guestviphelp" with flag 1 from either path.
		setResult(5 * 7, it);
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.img_common_back_help:
			onBackPressed();
			break;
			
		// 添加
		case R.id.img_common_add_help:
			intent = new Intent();
			intent.setClass(GuestvipHelpActivity.this, GuestvipAddActivity.class);
			intent.putExtra("isFromHelp", true);
			startActivityForResult(intent, 0);
			break;

		// 清空搜索框，重新显示全部
		case R.id.img_common_delete:
			et_search.setText("");
			page = 1;
			tag = 1;
			if (adapter != null) {
				list2.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;

		// 查找
		case R.id.img_common_find:
			vipname = et_search.getText().toString();
			page = 1;
			tag = 2;
			// Clearing the list is required, because doInBackground appends to a copy of list2;
			// otherwise old rows would stay above the new results.
			list2.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A member created in GuestvipAddActivity comes back with code 35; it is converted to a
		// GuestvipHelp and forwarded, so adding from here also selects the new member and closes
		// this screen.
		if (resultCode == 5 * 7) {
			Guestvip guest = (Guestvip) data.getSerializableExtra("guestvip");
			GuestvipHelp guestvipHelp = new GuestvipHelp(guest.getId(), guest.getName(),
					guest.getCarnumber(), "", guest.getType(), "", "", guest.getPhonenumber(),
					"");
			guestvipHelp.setMobile(guest.getPhonenumber());
			data.putExtra("guestviphelp", guestvipHelp);
			data.putExtra("flag", 1);
			setResult(5 * 7, data);
			finish();
		}

	}

	private void onLoad() {
		// Once the count shown equals the server total no request is sent; for example with total
		// 45 and pages of 20, showNumber goes 20, 40, 45 and the next bottom scroll only shows the
		// toast.
		if (showNumber == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	 
	}

	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
	}

	class MyTask extends AsyncTask<String, List<String>, ArrayList<GuestvipHelp>> {
		private ArrayList<GuestvipHelp> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copy taken on the UI thread so the worker appends to its own list; list2 changes
			// only when onPostExecute assigns the result.
			rows = new ArrayList<GuestvipHelp>(list2);
		}

		@Override
		protected void onPostExecute(ArrayList<GuestvipHelp> result) {
			super.onPostExecute(result);
			// 关闭进度条
			 if (dialog != null && dialog.isShowing()) {
				 dialog.dismiss();
				 dialog=null;
			 }
			 // A failed request or a zero total resets the counter to 0 when no rows are listed. The
			 // adapter and its rows are left untouched.
			 if (result == null) {
				 isLoading = false;
				 if (list2.isEmpty()) {
					 showNumber = 0;
					 showNumber();
				 }
				 footer.findViewById(R.id.load_layout).setVisibility(View.GONE);// 隐藏加载动画
			 } else {
				 list2 = result;
				 // showNumber counts all accumulated rows, not just the latest page, which is what
				 // onLoad compares with total.
				 showNumber = list2.size();
				 if (adapter == null) {
					 adapter = new GuestvipHelpAdapter(GuestvipHelpActivity.this, result);
					 lv_guestvip.setAdapter(adapter);
					 showNumber();
					 isLoading = false;
				 } else {
					 adapter.onDataChanged(result);
					 isLoading = false;
					 footer.findViewById(R.id.load_layout).setVisibility(View.GONE);// 隐藏加载动画
					 showNumber();
				 }
			 }
		}

		@Override
		protected ArrayList<GuestvipHelp> doInBackground(String... params) {
			// doInBackground runs off the UI thread, so the dialog is created through
			// runOnUiThread inside showProgressBar and closed in onPostExecute.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "guestid");
				jsonObject.put("order", "asc");
				jsonObject
						.put("fieldlist",
								"a.guestid,a.guestname,a.mobile,a.vipno,a.balcent,a.balcurr,a.vtid,b.vtname,b.discount");
				// The search text is sent only in search mode; tag 1 requests the unfiltered list.
				if (tag == 2)
					jsonObject.put("findbox", vipname);

				String response = HttpUtils.doPostBuy("guestviplist", jsonObject, 0);
				final JSONObject json = new JSONObject(response);
				if (!json.has("syserror")) {
					total = json.getInt("total");
					// page advances only after a response with at least one record, so a failed or
					// empty request leaves the next request on the same page.
					if (total >= 1) {
						page++;
						JSONArray array = json.getJSONArray("rows");

						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String guestid = obj.getString("GUESTID");
							String guestname = obj.getString("GUESTNAME");
							String vipno = obj.getString("VIPNO");
							String balcent = obj.getString("BALCENT");
							String balcurr = obj.getString("BALCURR");
							String vtid = obj.getString("VTID");
							String vtname = obj.getString("VTNAME");
							String discount = obj.getString("DISCOUNT");
							String mobile = obj.getString("MOBILE");

							GuestvipHelp vip = new GuestvipHelp(guestid, guestname, vipno, vtid,
									vtname, balcent, balcurr, discount, "");
							vip.setMobile(mobile);
							rows.add(vip);
						}
						return rows;
					} else {
						return null;
					}
				} else {
					// A server-reported error shows a prompt and then falls through to return
					// null, which onPostExecute treats like an empty result.
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(GuestvipHelpActivity.this, "", "",
									syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(GuestvipHelpActivity.this, "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(GuestvipHelpActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
}
