/*
 * Shows a paged list of return notes fetched from the "refundinhlist" endpoint, with running
 * totals for note count, quantity and amount. Queries run in three modes (default, filter-screen
 * result, quick-search text), and each query resets to page 1 and clears the accumulated rows.
 * MyTask fetches one page in the background, then merges it into listWareinh, removes duplicate
 * note ids and rebinds the adapter. Scrolling the footer into view at rest loads the next page.
 * Broadcasts from the add and modify screens, and from this screen's own delete thread, patch rows
 * and totals locally without refetching.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.Buy.returnBuy.RefundinhAddActivity;
import com.calsatro.skydstore.activity.Buy.returnBuy.RefundinhFilterActivity;
import com.calsatro.skydstore.activity.Buy.returnBuy.RefundinhModiActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.caigou.WareinhAdapter;
import com.calsatro.skydstore.dialog.CommonDialog;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is passed as its own click, item-click, long-click, scroll and text-watcher
 * listener, so BaseActivity must provide those interfaces; onScroll and onScrollStateChanged also
 * call into its versions.
 */
public class RefundinhActivity extends BaseActivity {
	private Dialog dialog;
	private TextView tv_showRecord, tv_totalRecord, tv_totalSum, tv_totalMoney,
			tv_titlename;// 显示总数
	private EditText et_quick_search;
	private ImageButton imgBtn_back, imgBtn_add, imgBtn_filter, imgBtn_delete,
			imgBtn_find;
	private Button btn_add;
	/**
	 * State filter returned by the filter screen under "statetag", 2 when absent; it is sent only
	 * in mode 2.
	 */
	private int filterStatetag;
	private ListView lv_wareinh;
	private int tag = 1;
	/**
	 * Rows currently held; onLoad compares it with finaltotal to decide whether another page
	 * exists.
	 */
	private int showNumber = 0;// 记录显示在listview中的数量
	/**
	 * Next page to request; MyTask advances it only after a response with a total of at least 1,
	 * so after the first load it is 2.
	 */
	private int page = 1;// 当前是第几页
	private List<Wareinh> list = new ArrayList<Wareinh>();
	private MyBroadcastReceiver receiver;
	/**
	 * Read once when the activity is built; sent as "lastop" and compared with a note's operant
	 * when a revoke arrives.
	 */
	private String epname = MainActivity.epname;// 用来存放操作人的名字，新增单据的时候传递
	private LayoutInflater inflater;
	private View footer;
	// 滚动事件相关变量
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set in onPreExecute and cleared when a fetch finishes or onLoad finds nothing left, so a
	 * second page fetch cannot start while one runs.
	 */
	private boolean isLoading;

	private int mode = 1; // 1：默认查询 2：过滤查询 3：模糊查询
	/**
	 * Sent as mindate/maxdate in modes 2 and 3, and only when not empty.
	 */
	private String startDate = "";
	private String endDate = "";
	/**
	 * Accumulates every page of the current query; after the first successful fetch, list refers
	 * to this same object.
	 */
	ArrayList<Wareinh> listWareinh = new ArrayList<Wareinh>();
	/**
	 * Each entry is a key/value pair copied straight into the request JSON.
	 */
	private List<String[]> listFilter;// 存放过滤条件的一个list集合
	/**
	 * Result code the add screen returns after a save; onActivityResult switches on result codes,
	 * not request codes.
	 */
	private static final int AAD_COMMIT_FLAG = 7;
	/**
	 * Created on the first find click; the dates it reads are wiped whenever onDestroy or
	 * onBackPressed clears "refundinhFilter".
	 */
	private SharedPreferences sp;
	/**
	 * Overwritten from the server on every fetched page, and adjusted locally by each broadcast in
	 * between.
	 */
	private int finaltotal;// 总数
	private double finalMoney;// 总的金额
	private int finalSum; // 总的数量
	private String accid;// 帐套id
	private String accname;
	private String houseid, provid, handno, wareid, wareno, remark;
	private WareinhAdapter adapter;// 采购的适配器

	private CommonDialog messageDialog; // 提示的dialog
	/**
	 * First character of MainActivity.rolepublic; amounts are shown only when it is "1", and a
	 * null value masks them as "***".
	 */
	private String qxparam;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh);
		// Views must exist before setListener attaches to them, and the receiver is registered
		// before the first default-mode fetch starts.
		initView();
		setListener();
		registerBroadcast();
		new MyTask().execute();
	}

	/*
	 * 注册广播事件
	 */
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		receiver = new MyBroadcastReceiver();
		// The receiver listens for the add screen's commit/back, the modify screen's
		// commit/delete/back/revoke, and the delete broadcast this activity sends itself.
		filter.addAction("action.refundinhadd.commit");
		filter.addAction("action.refundinhadd.back");
		filter.addAction("action.refundinhmodi.commit");
		filter.addAction("action.refundinhmodi.delete");
		filter.addAction("action.refundinhmodi.back");
		filter.addAction("action.refundinhmodi.revoke");// 撤销
		registerReceiver(receiver, filter);
	}

	// 在Activity执行OnDestroy()时，执行广播卸载
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);

		// Clears saved filter dates so the next launch starts unfiltered.
		SharedPreferences sp = getSharedPreferences("refundinhFilter",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear().commit();
	};

	private void initView() {
		String rolepublic = MainActivity.rolepublic;
		tv_titlename = (TextView) findViewById(R.id.tv_common_title);
		// The title comes from the launching intent when given, else the default text.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			tv_titlename.setText(progname);
		} else {
			tv_titlename.setText("采购退货");
		}
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
		imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
		imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
		btn_add = (Button) findViewById(R.id.btn_common_searchadd);
		// The header add icon is hidden; the text button opens the add screen instead.
		imgBtn_add.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_totalSum = (TextView) findViewById(R.id.tv_totalSum);
		tv_totalMoney = (TextView) findViewById(R.id.tv_totalMoney);
		et_quick_search = (EditText) findViewById(R.id.et_quick_search);
		lv_wareinh = (ListView) findViewById(R.id.lv_wareinh);
		inflater = LayoutInflater.from(this);
		// The footer's loading row stays hidden until a scroll-triggered load. The footer also
		// counts in totalItemCount, which the end-of-list check depends on.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_wareinh.addFooterView(footer);
		// 成本和总金额相关
		if (rolepublic == null) {
			tv_totalMoney.setText("***"); // 将总的金额设置为***
		} else {
			qxparam = String.valueOf(rolepublic.charAt(0));
			if (!qxparam.equals("1")) {
				tv_totalMoney.setText("***"); // 将总的金额设置为***
			}
			et_quick_search.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });// 限制输入长度为20
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_add.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_filter.setOnClickListener(this);
		imgBtn_delete.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		lv_wareinh.setOnItemClickListener(this);
		lv_wareinh.setOnItemLongClickListener(this);
		lv_wareinh.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent it1;
		switch (v.getId()) {
		// Opened with request 0; result code 3 brings back the filter values.
		case R.id.img_common_filter:// 过滤
			it1 = new Intent(this, RefundinhFilterActivity.class);
			startActivityForResult(it1, 0);
			break;
		case R.id.img_common_back: // 返回
			onBackPressed();
			break;
		// Clearing the text first fires beforeTextChanged, zeroing the counters, then the search
		// reruns from page 1 with an empty findbox.
		case R.id.img_common_delete:// 清空
			et_quick_search.setText("");
			mode = 3;
			page = 1;
			if (adapter != null) {
				listWareinh.clear();
				list.clear();
				adapter.clear();
			}
			new MyTask().execute();
			break;
		// Quick search in mode 3 from page 1. Both branches reread the dates from
		// "refundinhFilter", and they stay empty when nothing is stored.
		case R.id.img_common_find:
			page = 1;
			mode = 3;
			if (adapter != null) {
				listWareinh.clear();
				list.clear();
				adapter.clear();
			}
			if (sp == null) {
				sp = getSharedPreferences("refundinhFilter", Context.MODE_PRIVATE);
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			} else {
				startDate = sp.getString("startdate", "");
				endDate = sp.getString("enddate", "");
			}
			new MyTask().execute();
			break;
		case R.id.btn_common_searchadd: // 添加退货单
			Intent it2 = new Intent(this, RefundinhAddActivity.class);
			// accid is copied from the last row fetched, so it is null until a fetch has returned
			// rows.
			it2.putExtra("accid", accid);
			startActivityForResult(it2, 0);
			break;

		default:
			break;
		}

	}

	/*
	 * 系统按键监听
	 */
	public void onBackPressed() {
		super.onBackPressed();
		
		// Same preference wipe as onDestroy, so leaving by back also drops saved filter dates.
		SharedPreferences preferences = getSharedPreferences("refundinhFilter", MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.clear().commit();
		
	}
	

	/*
	 * 获得过滤条件
	 */
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// Filter result: switches to mode 2 from page 1. The request is built from listFilter, the
		// dates and statetag; data must be non-null here.
		case 3:
			mode = 2;
			page = 1;
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			startDate = data.getStringExtra("start");
			endDate = data.getStringExtra("end");
			houseid = data.getStringExtra("houseid");
			provid = data.getStringExtra("provid");
			handno = data.getStringExtra("handno");
			wareid = data.getStringExtra("wareid");
			wareno = data.getStringExtra("wareno");
			remark = data.getStringExtra("remark");
			filterStatetag = data.getIntExtra("statetag", 2);
			// Both lists are emptied so the page-1 result is not appended to the previous query's
			// rows.
			list.clear();
			listWareinh.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			new MyTask().execute();
			break;
		// After a saved add, reloads in default mode from page 1, dropping any filter or search.
		case AAD_COMMIT_FLAG:// 新增单据的保存返回
			if (adapter != null) {
				adapter.clear();
				list.clear();
				listWareinh.clear();
			}
			mode = 1;
			page = 1;
			new MyTask().execute();

			break;
		}
	}

	/*
	 * listview 的item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it3 = new Intent(this, RefundinhModiActivity.class);
		// The footer row yields null here, so tapping it does nothing.
		Wareinh wareinh = (Wareinh) lv_wareinh.getItemAtPosition(position);
		if (wareinh == null) {
			return;
		}
		it3.putExtra("wareinh", wareinh);
		// The modify screen returns this position in its broadcasts so the receiver can find the
		// row to patch.
		it3.putExtra("position", position);
		it3.putExtra("accid", accid);
		it3.putExtra("epname", epname);
		startActivityForResult(it3, 0);
	}

	/*
	 * listview 的item长按点击事件
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		final Wareinh wareinh = (Wareinh) lv_wareinh.getItemAtPosition(position);
		if (wareinh == null) {
			return true;
		}
		// Only notes with state 0 offer deletion; other states do nothing. Returning true consumes
		// the long press so no click follows.
		int statetag = Integer.parseInt(wareinh.getStatetag());
		if (statetag == 0) {
			showdialog(position, wareinh);
		}
		return true;
	}

	/**
	 * “删除与取消”对话框
	 * @param position
	 * 		条目位置
	 * @param wareinh
	 * 		条目实体类
	 */
	private void showdialog(final int position, final Wareinh wareinh) {
		// 自定义对话框
		CommonDialog.Builder builder = new CommonDialog.Builder(this).setTitle("提示")
				.setMessage("是否要删除此单据");
		builder.setPositiveButton("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the delete on a background thread and closes the prompt immediately,
				// without waiting for the server.
				delete(wareinh.getNoteid(), wareinh.getNoteno(),
						wareinh.getTotalamt(), wareinh.getTotalcurr(), position);
				messageDialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
			}

		});
		messageDialog = builder.create();
		messageDialog.show();
	}

	/*
	 * listview 滚动改变时是调用
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// This is one past the last visible index. For example, 10 rows plus the footer give 11
		// items; with first 5 and 6 visible it is 11, matching the total, so the footer is
		// showing.
		lastVisibleItem = firstVisibleItem + visibleItemCount;// 获得当前最后显示的一个item的索引
		this.totalItemCount = totalItemCount;

	}

	/*
	 * listview 滚动状态改变时调用
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Fires only when the list comes to rest with the last item, the footer included, in
		// view. isLoading stops a second fetch from starting while one is running.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}

	}

	/*
	 * 加载数据
	 */
	private void onLoad() {
		// All rows are held, for example 20 of 20, so the fetch stops with a toast; otherwise the
		// next page is fetched with the current mode and page.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}

	}

	/*
	 * 输入框改变前调用
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		// Every edit, including the clear from the delete icon, zeroes the counters and display;
		// rows are refetched only when find or delete is pressed.
		showNumber = 0;
		finalSum = 0;
		finalMoney = 0.0;
		finaltotal = 0;
		showNumber();
	}

	/*
	 * 输入框改变时调用
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear icon is shown only while there is text.
		if (str.length() == 0) {
			imgBtn_delete.setVisibility(View.GONE);
		} else {
			imgBtn_delete.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 显示当前记录总数
	 */
	public void showNumber() {
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(finaltotal + "");
		tv_totalSum.setText(finalSum + "");
		// Both a null qxparam and any value other than "1" keep the amount masked.
		if (!"1".equals(qxparam)) {
			tv_totalMoney.setText("***");
		} else {
			String mFinalMoney = ArithUtils.convert(finalMoney);
			tv_totalMoney.setText(mFinalMoney);
		}
	}

	/*
	 * 显示加载dialog
	 */
	public void showProgressBar() {
		// Called from background threads, so the work is posted to the UI thread. The existing
		// dialog is reused; onPostExecute nulls it, so the next call builds a new one.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(RefundinhActivity.this);
					dialog.show();
				}
			}
		});
	}

	/*
	 * 删除操作的提交事件
	 */
	private void delete(final String noteid, final String noteno,
			final String totalamt, final String totalcurr, final int position) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					// Payload for "delwareinhbyid": note id and number, a fixed ntid of 1, and the
					// operator.
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("ntid", 1);
					jsonObject.put("lastop", epname);
					String response = HttpUtils.doPost("delwareinhbyid",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) { // 出现问题
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(RefundinhActivity.this,
										"", "", syserror);
							}
						});
					} else { // 相应没出现问题
						// A result of 1 means deleted; any other value shows the server's msg.
						final int i = json.getInt("result");
						final String msg = json.getString("msg");
						if (i == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundinhActivity.this, "删除成功", Toast.LENGTH_SHORT).show();

									// Instead of editing the list here, the delete broadcast
									// carries the amounts and position, so the receiver removes
									// the row and lowers the totals the same way it does for the
									// modify screen.
									Intent it2 = new Intent();
									Wareinh wareinh = new Wareinh();
									wareinh.setTotalamt(totalamt);
									wareinh.setTotalcurr(totalcurr);
									it2.putExtra("wareinh", wareinh);
									it2.putExtra("position", position);
									it2.setAction("action.refundinhmodi.delete");
									sendBroadcast(it2);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(RefundinhActivity.this, msg,
											Toast.LENGTH_SHORT).show();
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
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		}).start();
	}

	/*
	 * 自定义广播的接收器
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A saved new note. A masked amount of "***" counts as 0 so it can be parsed.
			if (action.equals("action.refundinhadd.commit")) {// 表示此页面已经调用了保存的一级审核并且已经保存成功了
				Wareinh wareinh = (Wareinh) intent.getSerializableExtra("wareinh");
				// 主要解决finalSum和finalMoney的值为空或""（空字符串）时候，后面再累加此时为空就出错了
				String totalamt = wareinh.getTotalamt();
				String totalcurr = wareinh.getTotalcurr();
				if (totalcurr.equals("***")) {
					totalcurr = "0"; // 将总的金额设置为0
				}
				// The first row creates the adapter, and the totals become that row's values.
				if (adapter == null) { // 表示适配器为空，再而显示第一条数据
					list.add(wareinh);
					adapter = new WareinhAdapter(RefundinhActivity.this, list);
					lv_wareinh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = 0;
						finalMoney = 0.00;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else { // 适配器不为空，说明现在至少有一条数据
					// 那么往指定适配器里插入数据
					showNumber = adapter.addItem(wareinh);
					finaltotal = finaltotal + 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0.00;
					} else {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}
					showNumber();
				}

			} else if (action.equals("action.refundinhadd.back")) {
				Wareinh wareinhs = (Wareinh) intent
						.getSerializableExtra("wareinh");
				// 主要解决finalSum和finalMoney的值为空或""（空字符串）时候，后面再累加此时为空就出错了
				String totalamt = wareinhs.getTotalamt();
				String totalcurr = wareinhs.getTotalcurr();
				if (totalcurr.equals("***")) {
					totalcurr = "0"; // 将总的金额设置为0
				}
				if (adapter == null) {// 表示适配器为空，再而显示第一条数据
					list.add(wareinhs);
					adapter = new WareinhAdapter(RefundinhActivity.this, list);
					lv_wareinh.setAdapter(adapter);
					finaltotal = 1;
					showNumber = 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = 0;
						finalMoney = 0;
					} else {
						finalSum = Integer.parseInt(totalamt);
						finalMoney = Double.parseDouble(totalcurr);
					}
					showNumber();
				} else {// 适配器不为空，说明现在至少有一条数据
					// 那么往指定适配器里插入数据
					showNumber = adapter.addItem(wareinhs);
					finaltotal = finaltotal + 1;
					if (totalamt.equals("") || totalcurr.equals("")) {
						finalSum = finalSum + 0;
						finalMoney = finalMoney + 0.00;
					} else {
						finalSum = finalSum + Integer.parseInt(totalamt);
						finalMoney = finalMoney + Double.parseDouble(totalcurr);
					}
					showNumber();
				}
			} else if (action.equals("action.refundinhmodi.commit")) {
				Wareinh wareinh = (Wareinh) intent.getSerializableExtra("wareinh");
				int position = intent.getIntExtra("position", 0);// 得到此时点击的位置
				// Totals shift by the change in the adapter's sums. For example, sums of 50 before
				// and 56 after add 6 to finalSum. oldMoney is 0 for users who cannot see amounts,
				// and finalMoney is left unchanged for them.
				int oldSum = adapter.getTotalAmount();
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
				showNumber = adapter.upData(position, wareinh);
				// After an edit, the totals are adjusted by the change in the adapter's sums. The
				// amount is refreshed only for users allowed to see it.
				finalSum = finalSum + adapter.getTotalAmount() - oldSum;
				if ("1".equals(qxparam)) {
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber(); // 在listview处于状态的位置进行更改
			} else if (action.equals("action.refundinhmodi.delete")) {
				// Steps page back by one with a floor of 1; for example 3 becomes 2, and 1 stays
				// 1.
				if (page - 1 == 0) {
					page = 1;
				} else {
					page = page - 1;
				}
				Wareinh wareinh = (Wareinh) intent.getSerializableExtra("wareinh");
				// Defaults to -1 when the sender gives no position.
				int position = intent.getIntExtra("position", -1);// 得到此时点击的位置
				String totalamt = wareinh.getTotalamt();
				String totalcurr = wareinh.getTotalcurr();
				showNumber = adapter.deleteItem(position);
				finaltotal = finaltotal - 1;
				// An empty quantity is not subtracted; the amount is subtracted only for users
				// allowed to see it.
				if (!totalamt.equals("")) {
					finalSum = finalSum - Integer.parseInt(totalamt);// 对于总的采购数量
				}
				if ("1".equals(qxparam) && !totalcurr.equals("")) {
					finalMoney = finalMoney - Double.parseDouble(totalcurr);//对于总的金额，需要权限控制
				}
				showNumber();// 在listview处于状态的位置进行删除
			} else if (action.equals("action.refundinhmodi.back")) {
				Wareinh wareinh = (Wareinh) intent.getSerializableExtra("wareinh");
				int position = intent.getIntExtra("position", -1);// 得到此时点击的位置
				// Same delta update as the commit case above.
				int oldSum = adapter.getTotalAmount();
				double oldMoney = "1".equals(qxparam) ? adapter.getTotalMoney() : 0;
				showNumber = adapter.upData(position, wareinh);
				
				finalSum = finalSum + adapter.getTotalAmount() - oldSum; // 总的数量
				if ("1".equals(qxparam)) {
					finalMoney = finalMoney + adapter.getTotalMoney() - oldMoney;
				}
				showNumber();
			} else if (action.equals("action.refundinhmodi.revoke")) {
				String operant = intent.getStringExtra("operant");
				int position = intent.getIntExtra("position", -1);
				String totalamt = intent.getStringExtra("totalamt");
				String totalcurr = intent.getStringExtra("totalcurr");
				// Nothing happens without a position or an operant. Empty or "***" amounts count
				// as 0 before parsing.
				if (position != -1) { // 撤销按钮执行完成，操作员如果是登录人则状态为保存
					if (operant != null && !operant.equals("")) {
						if (totalamt == null || totalamt.equals("")) {
							totalamt = "0";
						}
						if (totalcurr == null || totalcurr.equals("")) {
							totalcurr = "0";
						}
						if (totalcurr.equals("***")) {
							totalcurr = "0";
						}

						// When the current user is the operant, the row stays and is marked
						// revoked in the adapter. Otherwise it is removed and the totals drop, and
						// here the amount is subtracted regardless of permission.
						if (operant.equals(epname)) {
							adapter.revokeNote(position);
						} else {
							showNumber = adapter.deleteItem(position);
							if (page - 1 == 0) {
								page = 1;
							} else {
								page = page - 1;
							}
							finaltotal = finaltotal - 1;
							finalSum = finalSum - Integer.parseInt(totalamt);// 对于总的采购数量
							finalMoney = finalMoney- Double.parseDouble(totalcurr);// 对于总的金额
							showNumber();// 在listview处于状态的位置进行删除
						}
					}
				}
			}
		}
	}

	/*
	 * 多线程异步刷新数据
	 */
	class MyTask extends AsyncTask<String, Void, List<Wareinh>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the background work starts, closing the window in which
			// a scroll could start a second fetch.
			isLoading = true;// 表示正在加载数据
		}

		@Override
		protected void onPostExecute(List<Wareinh> result) {
			super.onPostExecute(result);
			// The loading dialog is cancelled and dropped, so showProgressBar builds a new one
			// next time.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// Null covers a server error, a failure, and a total of zero. The adapter is rebound
			// to the current list, and the counters are shown as zero when no rows are held.
			if (result == null) {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new WareinhAdapter(RefundinhActivity.this, list);
				lv_wareinh.setAdapter(adapter);
				if (list.isEmpty()) {
					showNumber = 0;
					finalMoney = 0;
					finalSum = 0;
				}
				showNumber();
			} else {
				// The page is appended to the accumulated rows. Duplicates by note id are then
				// removed, keeping the first occurrence; for example ids A,B,A,C become A,B,C.
				listWareinh.addAll(result);
				result = listWareinh;
				// 去除单据id重复的记录
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid()
								.equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// From here list and listWareinh are the same object, so clearing either clears
				// both.
				list = result;
				showNumber = result.size();
				if (adapter == null) {
					adapter = new WareinhAdapter(RefundinhActivity.this, result);
					lv_wareinh.setAdapter(adapter);
				} else {
					// The footer's loading row is hidden only on this path; a newly created
					// adapter leaves it as it was.
					adapter.onDataChange(result);// 表示当进行了加载数据上拉时，改变listview的界面
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showNumber();
				isLoading = false;
			}
		}

		@Override
		protected List<Wareinh> doInBackground(String... params) {
			showProgressBar();
			try {
				// Columns requested from the server; each row is read back below by its upper-case
				// key.
				String fieldlist = "a.id,a.accid,a.noteno,a.notedate,a.houseid,c.housename,a.provid,b.provname,b.pricetype," +
						"b.discount,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag,a.cleartag";
				JSONObject jo = new JSONObject();
				jo.put("flyang", "20150107");
				jo.put("page", page);
				jo.put("rows", Constants.ROWS);
				jo.put("lastop", epname);
				jo.put("fieldlist", fieldlist);

				// Mode 1 sends only the paging and field parameters.
				if (mode == 2) { // 类型2，表示为过滤查询
					if (!TextUtils.isEmpty(startDate)) {
						jo.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jo.put("maxdate", endDate);
					}
					jo.put("statetag", filterStatetag);
					if (listFilter != null) {
						for (String[] s : listFilter) {
							// Filter keys are put as-is, so a key already in the request, such as
							// mindate, is replaced.
							jo.put(s[0], s[1]);
						}
					}
				} else if (mode == 3) { // 类型3，表示为模糊查询
					String findbox = et_quick_search.getText().toString();
					jo.put("findbox", findbox);
					if (!TextUtils.isEmpty(startDate)) {
						jo.put("mindate", startDate);
					}
					if (!TextUtils.isEmpty(endDate)) {
						jo.put("maxdate", endDate);
					}
				}
				// A blocking POST on the background thread.
				String response = HttpUtils.doPost("refundinhlist", jo, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) { // 出现问题
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(RefundinhActivity.this,
									accid, accname, syserror);
						}
					});
					// A server error returns null, so onPostExecute keeps the rows already shown.
					return null;
				}
				// 响应没出现问题
				finaltotal = json.getInt("total");// 表示加载数据总数目
				if (finaltotal >= 1) {
					if(json.has("warning")){//提示超出日期；并且数据仍能返回
						// A warning is shown, but the rows are still read and returned.
						CommonUtils.toastDateLimit(RefundinhActivity.this, json.getString("warning"));
					}
					page = page + 1;
					// Server totals replace any local adjustments on every fetched page.
					finalSum = json.getInt("totalamount");
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					JSONArray jsonArray = json.getJSONArray("rows");// 具体的数据
					List<Wareinh> pageRows = new ArrayList<Wareinh>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						final String noteid = obj.getString("ID");// 单据id
						// Overwritten on each row, so the last row's value is the one later passed
						// to the add and modify screens.
						accid = obj.getString("ACCID");// 帐套id
						String noteno = obj.getString("NOTENO");// 单据编号
						String notedate = obj.getString("NOTEDATE");// 日期
						String provid = obj.getString("PROVID");// 供应商id
						String provname  = obj.getString("PROVNAME");	
						String houseid = obj.getString("HOUSEID");// 仓位id
						String housename = obj.getString("HOUSENAME");// 仓位名称
						String operant = obj.getString("OPERANT");// 操作员
						String handno = obj.getString("HANDNO");// 手工单号
						String statetag = obj.getString("STATETAG");
						String totalamt = obj.getString("TOTALAMT"); // 总数量
						int cleartag = obj.getInt("CLEARTAG"); // 结清标志	
						String totalcurr = obj.getString("TOTALCURR");//金额
						
						String prov_pricetype = obj.getString("PRICETYPE");  // 供应商价格类型
						String prov_discount = obj.getString("DISCOUNT"); // 供应商折扣
						// Empty values fall back to a price type of "0" and a discount of "1".
						if(prov_pricetype.equals("")) {
							prov_pricetype = "0";
						}
						if(prov_discount.equals("")) {
							prov_discount = "1";
						}
						Wareinh wareinh = new Wareinh(noteid, noteno, accid, notedate,
								provid, houseid, statetag, handno, totalamt,
								totalcurr, provname, housename, operant, prov_pricetype, prov_discount);							

						wareinh.setCleartag(cleartag);

						pageRows.add(wareinh);
					}
					// Returns only this page. onPostExecute appends it to listWareinh, then
					// replaces list with that and sets showNumber to its size, so callers that
					// reload from page 1 must clear listWareinh first.
					return pageRows;
				} else {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached after an exception, following the network toast; onPostExecute treats this
			// like an empty result.
			return null;
		}

	}
}
