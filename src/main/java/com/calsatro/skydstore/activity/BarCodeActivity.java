/*
 * Shows a paged, searchable list of barcode records loaded from the server with a
 * "warebarcodelist" POST, and keeps it in step with the add, modify, filter and auto screens.
 * MyTask builds the request from the shared page, date (query mode) and filter state, appends the
 * returned rows to those already loaded, removes repeated ids and hands the list to the adapter.
 * Scrolling to the footer starts the next page until the loaded count reaches the server total.
 * Broadcasts add single rows or trigger a reload. Modify and filter screens report back through
 * result codes 6, 7 and 8.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.WarebarCodeAdapter;
import com.calsatro.skydstore.domain.WarebarCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 条码
 */
public class BarCodeActivity extends BaseActivity {
	private EditText searchTxt;
	private ImageButton backBtn;
	private ImageButton deleteBtn;
	private ImageButton optionBtn;
	private ImageButton searchBtn;
	private ImageButton filterBtn;
	private TextView showRecord;
	private TextView totalRecord;
	private ListView barcodeList;
	private View footer;
	private LayoutInflater inFlater;

	private PopupWindow myWindow;
	private Intent intent;
	private WarebarCodeAdapter adapter;
	private List<WarebarCode> list = new ArrayList<WarebarCode>();

	private Dialog dialog;

	private int total;// 记录总条数
	private int totalItemCount; // 条目总数
	/**
	 * Set by onScroll to first visible index plus visible count, so it equals totalItemCount only
	 * when the footer row is on screen.
	 */
	private int lastVisibleItem;
	/**
	 * Set true by onScrollStateChanged and MyTask.onPreExecute and cleared when a load ends, so
	 * scrolling cannot start a second load while one runs.
	 */
	private boolean isLoading; // 是否加载中
	/**
	 * Kept across pages, so a load-more request repeats the current mode's conditions (filter
	 * pairs or findbox).
	 */
	private int date = 1;// 查询条件参数，1:查询全部；2:高级过滤查询；3:快速查询
	/**
	 * Holds the next page to request; MyTask adds one after each response with total > 0, so after
	 * a reset to 1 the first load asks for page 1 and the next scroll asks for page 2.
	 */
	private int page = 1; // 当前页吗
	/**
	 * Row count held by the adapter, shown in showRecord next to total.
	 */
	private int listSize;
	/**
	 * Scratch fields overwritten for each JSON row in doInBackground before a WarebarCode is built
	 * from them.
	 */
	private String codeid;
	private String code;
	private String wareid;
	private String wareno;
	private String warename;
	private String colorid;
	private String colorname;
	private String sizeid;
	private String sizename;
	private WarebarCode barCode;
	private int position;
	private TextView title;
	private String strURI;
	/**
	 * Each entry is a {key, value} pair from the filter screen, added to the request JSON when
	 * date is 2.
	 */
	private List<String[]> listFilter;
	ArrayList<WarebarCode> list2 = new ArrayList<WarebarCode>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode);// 初始化布局

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 默认是键盘处于隐藏状态

		// 初始化控件
		initView();
		// Registered before the first load so add and auto broadcasts are received; onDestroy
		// unregisters it.
		mRegisterReceiver();// 进行广播注册

		// 在onCreate()中执行耗时操作
		new MyTask().execute();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		title = (TextView) findViewById(R.id.tv_barcode_title);
		// The screen title comes from the "progname" extra, with a fixed title when it is missing
		// or empty.
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("条码档案");
		}

		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		backBtn = (ImageButton) findViewById(R.id.img_barcode_back);
		deleteBtn = (ImageButton) findViewById(R.id.img_common_delete);
		optionBtn = (ImageButton) findViewById(R.id.img_barcode_options);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		filterBtn = (ImageButton) findViewById(R.id.img_barcode_filter);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		barcodeList = (ListView) findViewById(R.id.barcodeLV_bc);
		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE); // 设置隐藏
		// The footer counts in totalItemCount passed to onScroll, so its row is what must come
		// into view to trigger load-more.
		barcodeList.addFooterView(footer);

		// 设置监听器
		backBtn.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		optionBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		// The activity itself is passed as each listener, so its onScroll, onItemClick and
		// text-watcher methods below handle these events.
		barcodeList.setOnScrollListener(this);
		barcodeList.setOnItemClickListener(this);
		searchTxt.addTextChangedListener(this);

		// Limits the quick-search text that MyTask sends as findbox to 32 characters.
		searchTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) }); // 字数限制
	}

	/**
	 * 进行动态广播注册
	 */
	public void mRegisterReceiver() {
		IntentFilter filter = new IntentFilter();// 创建IntentFilter对象
		filter.addAction("action_codeAdd"); // 添加action
		filter.addAction("AutoBarCode"); // 添加action
		registerReceiver(mReceiver, filter);// 注册Broadcast Receiver
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {// 返回
			onBackPressed();

		} else if (v.getId() == deleteBtn.getId()) {// 点击删除按钮
			searchTxt.setText("");

			// Clearing the text reloads the full list only when a quick search is active; in the
			// other modes the shown list stays as it is.
			if (date == 3) {// 快速查询
				if (adapter != null) {
					adapter.clear();// 在加载前清空适配器
				}
				page = 1;
				date = 1;
				new MyTask().execute();
			}

		} else if (v.getId() == optionBtn.getId()) {// 操作选项
			// If a window already exists, getPopupWindow only dismisses it, and the next line
			// shows that same window again.
			getPopupWindow();
			myWindow.showAsDropDown(v, 0, 0);

		} else if (v.getId() == filterBtn.getId()) {// 点击条码过滤按钮
			intent = new Intent();
			intent.setClass(this, BarCodeFilterActivity.class);
			// onActivityResult switches on the result code, and this screen answers with 8.
			startActivityForResult(intent, 5);

		} else if (v.getId() == searchBtn.getId()) {// 点击查询按钮

			if (adapter != null) {
				adapter.clear();// 在加载前清空适配器
			}
			page = 1;
			// Mode 3 makes MyTask send the current search text as findbox, starting again from
			// page 1.
			date = 3;
			new MyTask().execute();

		}
	}

	/**
	 * 重写Back键退出程序
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// 清空所有共享数据
		SharedPreferences sp = getSharedPreferences("BARCODE", Context.MODE_PRIVATE);
		// Back clears every entry in the "BARCODE" preferences.
		sp.edit().clear().commit();
	}

	/**
	 * 滚动监听器，监听ListView是否滑到最后一行
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;// 得到最后一条可视Item的下标
		this.totalItemCount = totalItemCount;// 得到总的条目数量

	}

	/**
	 * 滚动条监听器，监听滚动状态的改变
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading more needs both the footer in view and the list at rest; e.g. 20 rows plus the
		// footer give totalItemCount 21, reached when first 12 plus visible 9 equals 21.
		if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			if (isLoading == false) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE); // 显示
				// onLoad either reports that all rows are loaded or starts MyTask for the next
				// page.
				onLoad();
			}
		}
	}

	/**
	 * 点击条目时跳转到修改界面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer was added without data, so tapping it yields null and the click is ignored.
		barCode = (WarebarCode) barcodeList.getItemAtPosition(position);
		if (barCode == null) {
			return;
		}
		String codeid = barCode.getCodeId();

		// 获取跳转到条码修改界面
		intent = new Intent();
		intent.setClass(this, BarCodeModiActivity.class);
		// The position is sent so the modify screen can return it with result 6 or 7 to update or
		// remove that same row.
		intent.putExtra("position", position);
		intent.putExtra("codeid", codeid);
		startActivityForResult(intent, 1);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// 输入搜索框之前, 显示记录数及总记录数
		showRecord.setText(listSize + "");
		totalRecord.setText(total + "");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if (str.length() > 0) {
			deleteBtn.setVisibility(View.VISIBLE);
		} else {
			deleteBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * 回调函数 requestCode: 请求码 resultCode: 结果码 data: 用来返回处理结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result codes 6, 7 and 8 are handled; any other result is ignored whatever the
		// request code.
		switch (resultCode) {
		case 6:// 修改后返回
			barCode = (WarebarCode) data.getSerializableExtra("barcode");// 获取传递过来的数据
			position = data.getIntExtra("position", 0);// 获取对象在ListView中的位置索引
			// The position defaults to 0 when the extra is absent.
			adapter.updateItem(position, barCode);// 更新数据
			break;

		case 7:// 删除后返回
			position = data.getIntExtra("position", 0);
			// deleItem returns the adapter's row count after removal.
			listSize = adapter.deleItem(position);

			// The page steps back by one unless it is already 1; e.g. page 3 becomes 2, so the
			// next load-more requests page 2 again.
			if (page == 1) {
				page = 1;
			} else {
				page--;
			}

			showRecord.setText(listSize + "");
			// Lowering total keeps it in line with the loaded count that onLoad compares against.
			total -= 1;
			totalRecord.setText(total + "");

			break;

		case 8:// 高级过滤后返回
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");

			// Mode 2 makes MyTask add every stored filter pair to the request, starting from page
			// 1.
			date = 2;
			page = 1;
			if (adapter != null) {
				adapter.clear();// 在加载前清空适配器
			}
			new MyTask().execute(strURI);
			break;
		}
	}

	/**
	 * 加载更多的数据, 替换滚动到最后项之前的操作
	 */
	private void onLoad() {
		// Stops when the loaded rows equal the server total; e.g. total 45 with 45 rows shown
		// gives the toast and no request.
		if (list.size() == total) {// 判断数据是否已经全部加载完成
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE); // 设置隐藏
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
			return;
		} else {
			new MyTask().execute();
		}
	}

	// 注册广播接收者
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("action_codeAdd")) {// 新增后接收的广播
				barCode = (WarebarCode) intent.getSerializableExtra("barcode");// 获取新增的条码对象

				// The first barcode added to an empty screen creates the adapter and sets both
				// counts to 1.
				if (adapter == null) {
					list.add(barCode);
					adapter = new WarebarCodeAdapter(BarCodeActivity.this, list);
					barcodeList.setAdapter(adapter);// 将数据绑定到ListView适配器
					adapter.notifyDataSetChanged();

					total = 1;
					showRecord.setText("1");
					totalRecord.setText("1");

				} else {
					// addItem returns the adapter's new size, shown beside the total, which grows
					// by one.
					listSize = adapter.addItem(barCode);// 更新适配器, 并返回适配器list大小
					total += 1;// 记录总条数加一

					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}

			} else if ("AutoBarCode".equals(action)) {
				// The list is not cleared here, so MyTask appends page 1 to the rows already
				// shown, and onPostExecute drops any code id that repeats.
				page = 1;
				new MyTask().execute();
			}
		}
	};// 注册广播

	/**
	 * 注销广播接收者
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);// 注销Receiver
	}

	/**
	 * 显示Dialog提示框
	 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog is created and shown on the UI thread; it is
		// built once and reused.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {// Dialog为空时
					dialog = LoadingDialog.getLoadingDialog(BarCodeActivity.this);
					dialog.show();
				} else {// Dialog还存在时
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * 显示PopupWindow的布局
	 */
	private void showPopupWindow() {
		View popView = LayoutInflater.from(this).inflate(R.layout.activity_barcode_popwindow, null);
		// The final true makes the window focusable.
		myWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		RelativeLayout add = (RelativeLayout) popView.findViewById(R.id.pop_barcode_add);
		RelativeLayout auto = (RelativeLayout) popView.findViewById(R.id.pop_barcode_auto);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到条码新增界面
				intent = new Intent();
				intent.setClass(BarCodeActivity.this, BarCodeAddActivity.class);
				startActivity(intent);

				// Dismissing and nulling the window makes the next options tap build a new one.
				if (myWindow.isShowing() && myWindow != null) {
					myWindow.dismiss();
					myWindow = null;
				}
			}
		});

		auto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent();
				intent.setClass(BarCodeActivity.this, BarcodeAutoActivity.class);
				startActivity(intent);

				if (myWindow.isShowing() && myWindow != null) {
					myWindow.dismiss();
					myWindow = null;
				}
			}
		});

		// 点击PopupWindow界面之外的区域, PopupWindow界面消失
		popView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if ((myWindow != null) && myWindow.isShowing()) {
					myWindow.dismiss();
					myWindow = null;
				}

				return false;
			}
		});
	}

	/**
	 * With a window present this only dismisses it and keeps the reference; otherwise it builds a
	 * new one.
	 */
	private void getPopupWindow() {
		if (myWindow != null) {
			myWindow.dismiss();

		} else {
			showPopupWindow();
		}
	}

	/**
	 * Returns the whole accumulated list, or null on a syserror reply, an exception or a zero
	 * total.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<WarebarCode>> {

		private ArrayList<WarebarCode> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copying the shown list lets this page's rows be appended to those already loaded.
			rows = new ArrayList<WarebarCode>(list);
		}

		/**
		 * 后台请求条码列表数据
		 */
		@Override
		protected ArrayList<WarebarCode> doInBackground(String... params) {
			showProgressBar();

			try {
				// 请求参数(json格式)
				JSONObject jsonObject = new JSONObject();

				// Fixed request fields: the page size comes from Constants.ROWS, rows are sorted
				// by wareid ascending, and the column list matches the upper-case keys read below.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "wareid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist",
						"a.wareid,a.id,a.barcode,b.warename,b.wareno,a.colorid,c.colorname,a.sizeid,d.sizename");

				// 获取查询条件
				if (date == 2) {// 高级过滤
					// JSONObject.put replaces an earlier value, so a repeated key keeps only its
					// last value.
					if (listFilter != null) {
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
				} else if (date == 3) {// 快速查询
					String findbox = searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}

				// 返回json格式给服务器
				String response = HttpUtils.doPost("warebarcodelist", jsonObject, 0);
				final JSONObject json = new JSONObject(response);

				// The whole reply text is searched for "syserror", and that key's value is shown
				// in a prompt dialog.
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(BarCodeActivity.this, "", "", syserror);
						}
					});
					return null;
				}

				// The server total is written back each page, so onLoad and the counts use the
				// latest value.
				total = json.getInt("total");// 获取总条数
				JSONArray array = json.getJSONArray("rows");

				// With total 0 the page does not advance and null is returned, leaving the shown
				// list unchanged.
				if (total > 0) {// 判断total字段是否>0
					page += 1;

					for (int index = 0; index < array.length(); index++) {
						JSONObject obj = array.getJSONObject(index);

						codeid = obj.getString("ID");
						code = obj.getString("BARCODE");
						wareid = obj.getString("WAREID");
						wareno = obj.getString("WARENO");
						warename = obj.getString("WARENAME");
						colorid = obj.getString("COLORID");
						colorname = obj.getString("COLORNAME");
						sizeid = obj.getString("SIZEID");
						sizename = obj.getString("SIZENAME");

						barCode = new WarebarCode(codeid, code, wareid, wareno, warename, colorid, colorname, sizeid, sizename);
						// rows starts as a copy of the shown list, so each page's rows are appended
						// to the rows already loaded and the whole accumulated list is returned,
						// not just this page.
						rows.add(barCode);
					}

					return rows;
				}

			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<WarebarCode> result) {
			super.onPostExecute(result);
			// The progress dialog is dismissed after every load, whether it succeeded or failed.
			dialog.dismiss();

			if (result == null) {
				// The counts are zeroed only when nothing has been loaded yet.
				if (list.isEmpty()) {
					showRecord.setText("0");
					totalRecord.setText("0");
				}
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE); // 设置隐藏
				isLoading = false;

			} else {
				// 去除重复的条码
				for (int i = 0; i < result.size(); i++) {
					for (int j = (result.size() - 1); j > i; j--) {
						if (result.get(i).getCodeId().equals((result.get(j).getCodeId()))) {
							result.remove(j);
						}
					}
				}

				// The deduplicated list becomes the shared list that the next MyTask copies and
				// onLoad counts.
				list = result;
				listSize = list.size();

				if (adapter == null) {
					adapter = new WarebarCodeAdapter(BarCodeActivity.this, result);
					barcodeList.setAdapter(adapter);

				} else {
					// An existing adapter receives the new list instead of being rebuilt.
					adapter.onDateChanged(result);// 更新适配器
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE); // 设置隐藏
				}

				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");

				isLoading = false;
			}
		}

	}

}
