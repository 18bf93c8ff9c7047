/*
 * Shows a paged list of FirstIncome records fetched from the "firstincomecurrlist" endpoint, with
 * a shown-row count, the server's total count and a currency total in the header. onCreate builds
 * the views and starts a MyTask for page 1. Scrolling to the bottom, the find and clear buttons
 * and filter results each start another MyTask, which reads the shared fields page, tag,
 * listFilter and the search text to build the request. doInBackground appends parsed rows to a
 * copy of list, and onPostExecute swaps that copy in as list and passes it to the adapter. A
 * broadcast receiver and onActivityResult change single rows in the adapter and keep total and the
 * header counts in step.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.FirstIncomeAdapter;
import com.calsatro.skydstore.domain.FirstIncome;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.TextColorUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 期初应收账款的主界面
 *
 */
public class FirstIncomeActivity extends BaseActivity {
	private TextView title;
	private TextView showRecord;
	private TextView totalRecord;
	private TextView currSun;
	private EditText searchEdit;
	private ListView incomeList;
	private ImageButton backBtn, findBtn, addBtn, filterBtn, clearBtn;
	/**
	 * Set by onScroll and compared with lastVisibleItem to detect that the list's footer row has
	 * come into view.
	 */
	private int totalItemCount;
	private View footer;
	private FirstIncomeAdapter adapter;
	/**
	 * total starts as the server's "total" and is then moved by one on each local add or delete;
	 * listSize is the number of rows the adapter holds.
	 */
	private int total, lastVisibleItem, listSize, position,statetag;
	private boolean isLoading;
	/**
	 * Created lazily in showProgressBar and set back to null in onPostExecute, so each request
	 * gets a new dialog.
	 */
	private Dialog dialog;
	private LayoutInflater flater;
	private Intent intent;
	// 用来接收json的各个值(有顺序)
	private String id, noteno, date, custname, curr, operant, message,sum;
	// 请求的URL
	private String strURL;
	/**
	 * Replaced by every non-null task result, so it always holds all pages loaded since the last
	 * reset.
	 */
	private List<FirstIncome> list = new ArrayList<FirstIncome>();
	/**
	 * Advanced after every response with rows, so the next MyTask asks for the following page; set
	 * back to 1 whenever a new filter or search starts.
	 */
	private int page = 1;// 下拉列表默认显示一页
	/**
	 * 当前的请求列表的标记 tag=1:表示页面第一次进入默认请求第一页 tag=2:表示通过顶部的筛选按钮进行过滤的请求
	 * tag=3:表示从输入框输入关键字后点击查找按钮进行的快捷查询
	 */
	private int tag = 1;

	/**
	 * Key/value pairs from the filter screen (result code 5); each s[0] becomes a JSON key holding
	 * s[1] in the request.
	 */
	private List<String[]> listFilter;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstincome);
		// Keeps the keyboard closed on entry even though the search box is on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		initView();
		// The receiver is registered before the first request and removed in onDestroy.
		mRegister();
		//启动异步线程请求第一页数据
		new MyTask().execute();
		}

	/** 初始化界面，将布局文件的各个组件起名字 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if(!TextUtils.isEmpty(progname)){
		title.setText(progname);
		}else{
		title.setText("期初应收款");
		}
		final TextView color_hint = (TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		currSun = (TextView) findViewById(R.id.tv_suncurr_income);
		searchEdit = (EditText) findViewById(R.id.et_quick_search);
		incomeList = (ListView) findViewById(R.id.lv_incomelist);
		backBtn = (ImageButton) findViewById(R.id.img_common_back);
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		addBtn = (ImageButton) findViewById(R.id.img_common_add);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		flater = LayoutInflater.from(getApplicationContext());
		footer = flater.inflate(R.layout.listview_footer_item, null);
		// The footer's loading row stays hidden until a scroll-triggered load shows it.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		incomeList.addFooterView(footer);
		searchEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
		// Passing this requires the activity to implement the click, scroll, item-click and
		// text-watcher interfaces; the class declares none, so it gets them through BaseActivity.
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		incomeList.setOnScrollListener(this);
		incomeList.setOnItemClickListener(this);
		searchEdit.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 筛选
		case R.id.img_common_filter:
			intent = new Intent();
			intent.setClass(FirstIncomeActivity.this, FirstIncomeFilterActivity.class);
			// Request code 1 is used for both the filter and modify screens; onActivityResult
			// switches on the result code instead (3 update, 4 delete, 5 filter).
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_back:
			FirstIncomeActivity.this.onBackPressed();
			break;
		case R.id.img_common_add:
			intent = new Intent();
			intent.setClass(FirstIncomeActivity.this,FirstIncomeAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_common_delete:
			// 将搜索框清空
			searchEdit.setText("");
			// 如果未清空之前的请求是根据输入查询的列表，则需要重新获取第一页的数据
			if (tag == 3) {
				if (adapter != null) {
					adapter.clear();
				}
				page = 1;
				// 请求标记2，表示按筛选条件请求
				tag = 2;
				// 请求获取第一页的数据
				new MyTask().execute();
			}
			break;
		// A keyword search also sends any current listFilter pairs, so it narrows the active
		// filter instead of replacing it.
		case R.id.img_common_find:
			if (adapter != null) {
				adapter.clear();
			}
			page = 1;
			tag = 3;
			new MyTask().execute();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Clears every key in the FIRSTINCOME preferences file whenever the screen is left through
		// back.
		getSharedPreferences("FIRSTINCOME", Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**广播*/
	private void mRegister() {
		// 获取添加一条期初应收款成功的数据，将其插入到list中
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddFirstIncome");
		registerReceiver(mReceiver, filter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("AddFirstIncome")) {
				// With no adapter yet, list is still empty, so the broadcast item becomes the only
				// row and both counts are set to 1.
				if(adapter==null){
					FirstIncome income=(FirstIncome) intent.getSerializableExtra("income");
					list.add(income);
					adapter=new FirstIncomeAdapter(FirstIncomeActivity.this, list);
					incomeList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					listSize=1;
					total=1;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					currSun.setText(adapter.getSun());
				}else{
					FirstIncome income = (FirstIncome) intent
							.getSerializableExtra("income");
					// addItem returns the adapter's new row count, which becomes the shown count.
					listSize=adapter.addItem(income);
					total = total + 1;
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					currSun.setText(adapter.getSun());
				}
			}
		}
	};

	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	/** 滚动监听 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// One past the last visible index; with 20 rows plus the footer, 21 items, first 12 and 9
		// visible gives 21, matching totalItemCount.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	/** 滚动监听 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only after scrolling stops with the footer visible, not during a fling.
		if (totalItemCount == lastVisibleItem
				&& scrollState == SCROLL_STATE_IDLE) {
			// isLoading stops a second request from starting. It is cleared when a request
			// finishes.
			if (!isLoading) {
				isLoading = true;
				// 启动下拉刷新
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	/** 列表监听 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The footer was added with no data, so tapping it yields null and is ignored.
		FirstIncome income = (FirstIncome) incomeList.getItemAtPosition(position);
		if (income == null) {
			return;
		}
		String incomeId = income.getId();
		intent = new Intent();
		intent.putExtra("ID", incomeId);
		intent.putExtra("noteno", income.getNoteno());
		// The modify screen sends this position back with result 3 or 4 so the right row is
		// updated or removed.
		intent.putExtra("position", position);
		intent.putExtra("STATETAG", income.getStatetag());
		intent.setClass(FirstIncomeActivity.this, FirstIncomeModiActivity.class);
		startActivityForResult(intent, 1);
	}

	/**
	 * 在文本编辑框内容改变时的逻辑
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 文本编辑框的内容为空，则清空按钮隐藏，不展示，如果文本编辑框内容不为空，则清空按钮展示
		String str = s.toString();
		if (str.length() == 0) {
			clearBtn.setVisibility(View.GONE);
		} else {
			clearBtn.setVisibility(View.VISIBLE);
		}
	}

	/** 接收跳转界面返回的结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 3:
			FirstIncome income = (FirstIncome) data.getSerializableExtra("income");
			// 传递过来的的修改当前item布局在listView的位置，然后将数据更新该位置对应的数据
			position = data.getIntExtra("position", 1);
			adapter.updateItem(position, income);
			//刷新下方的金额
			currSun.setText(""+adapter.getSun());
			break;
		case 4:
			position = data.getIntExtra("position", 1);
			listSize=adapter.deleteItem(position);
			// Stepping page back by one (never below 1, so 3 becomes 2 and 1 stays 1) makes the
			// next scroll load fetch the earlier page again; rows it repeats are dropped by the id
			// check in onPostExecute.
			total--;
			showRecord.setText("" + listSize);
			totalRecord.setText("" + total);
			currSun.setText("" + adapter.getSun());
			if (page - 1 == 0) {
				page = 1;
			} else {
				page -= 1;
			}
			break;
		// 点击筛选按钮列出列表
		case 5:
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			page = 1;
			// 设置请求标记2，表示按筛选条件请求
			tag = 2;
			// 然后将adapter中的数据清除
			if (!list.isEmpty()) {
				adapter.clear();
			}
			// 请求数据本地化展示
			new MyTask().execute();

			break;
		default:
			break;
		}
	}

	/** 请求更多加载 */
	private void onLoad() {
		// When every server row is already held, no request is made and the footer is hidden.
		if (total == list.size()) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/** 进度条线程 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog work is posted to the UI thread.
		FirstIncomeActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
			if (dialog == null) {
				dialog = LoadingDialog.getLoadingDialog(FirstIncomeActivity.this);
				dialog.show();
			} else if (!dialog.isShowing()) {
				dialog.show();
			}
		}});
	}

	/**
	 * 异步任务链接网络，获取数据 返回值List<FirstIncome>
	 * AsyncTask后面尖括号内的参数分别是： 1. 在执行AsyncTask时需要传入的参数，可用于在后台任务中使用。
	 * 2.执行比较耗时的任务时可以通过publishProgress()方法执行onProgressUpdate方法来更新进度信息。
	 * 3.在doInBackground()方法中的返回值,而且返回值也将会被传递给onPostExecute()方法的参数。
	 * */
	class MyTask extends AsyncTask<String, List<String>, List<FirstIncome>> {
		private List<FirstIncome> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copied on the UI thread before the background work; new rows are appended to this
			// copy, not to list itself.
			rows = new ArrayList<FirstIncome>(list);
		}

		@Override
		protected void onPostExecute(List<FirstIncome> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// message keeps the last server "warning", so a request that fails before reading it
			// shows the previous value again.
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(FirstIncomeActivity.this, message,
						Toast.LENGTH_SHORT).show();
			}
			// A null result comes from zero rows, a server error or an exception. When no rows
			// are held, all three show zero counts and a 0.00 total.
			if (result == null) {
				if (list.isEmpty()) {
					listSize=0;
					total = 0;
					showRecord.setText(""+listSize);
					totalRecord.setText("" + total);
					currSun.setText("0.00");
				}
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			} else {
				/** 对返回list进行去重设置 */
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId()
								.equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// doInBackground appends each page to a copy of list and returns that copy, so
				// result holds every page loaded so far, not only the newest one.
				list = result;
				listSize=list.size();
				if (adapter == null){
					adapter = new FirstIncomeAdapter(FirstIncomeActivity.this, result);
					incomeList.setAdapter(adapter);
				}else{
					// The footer is hidden only on this branch; the first load leaves it as it is.
					adapter.onDateChanged(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}
				showRecord.setText("" + + listSize);
				totalRecord.setText("" + total);
				// The header shows the server's totalcurr rounded to two places, not a sum of the
				// loaded rows.
				currSun.setText(sum);
				isLoading = false;
			}
		}

		/**
		 * 如果在doInBackground中需要更新UI，可以使用publishProgress方法, 第二个方法中为需要传递的参数
		 * */
		@Override
		protected List<FirstIncome> doInBackground(String... params) {
			// 首先显示出ProgressBar进度条，提醒用户访问数网络中
			showProgressBar();
			try {
				// 首先初始化数据参数
				JSONObject jsonObject = new JSONObject();
				// Base parameters sent with every tag: page number, Constants.ROWS rows per page,
				// ascending sort by noteno then id, and the columns to return.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);// 页数
				jsonObject.put("rows", Constants.ROWS);// 显示行数
				jsonObject.put("sort", "noteno,id");// 排序依据
				jsonObject.put("order", "asc");// 升降序
				jsonObject
				.put("fieldlist","a.id,a.noteno,a.notedate,a.curr,a.remark,a.operant,b.custname,a.statetag");
				// 首先判断当前是哪种请求
				// 2.根据顶部的筛选按钮进行了筛选
				if (tag == 2){
					if (listFilter != null) {
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
				}
				// 3.根据搜索输入框请求
				else if (tag == 3) {
					if (listFilter != null) {
						for (String[] s : listFilter) {
							jsonObject.put(s[0], s[1]);
						}
					}
					// 将查询关键字传递给后台
					String findbox = searchEdit.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("firstincomecurrlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				//当网络畅通，经过请求，出现异常错误
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					FirstIncomeActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(FirstIncomeActivity.this,"" ,
									"" , syserror);
						}
					});
				}
				// 请求正常 不出现异常警告
				else {
					// 得到总行数
					total = json.getInt("total");
					/**计算表头金额进行四舍五入**/
					DecimalFormat df = new DecimalFormat("0.00");   
					// DecimalFormat "0.00" always gives two decimals, e.g. "1234.5" becomes
					// "1234.50".
					double d = Double.parseDouble(json.getString("totalcurr"));
					sum = df.format(d);
					message = json.getString("warning");
					if (total > 0) {
						page += 1;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							// 对json进行解析得到具体的期初应收款数据
							id = json.getString("ID");
							noteno = json.getString("NOTENO");
							date = json.getString("NOTEDATE");
							custname = json.getString("CUSTNAME");
							curr = json.getString("CURR");
							operant = json.getString("OPERANT");
							statetag = json.getInt("STATETAG");
							// Keeps the first 11 characters of NOTEDATE; a shorter value throws
							// and ends in the catch block below.
							date = date.substring(0, 11);
							FirstIncome income = new FirstIncome(statetag,id, noteno, date, custname, curr, operant);
							rows.add(income);
						}
						return rows;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				// Network, JSON and parsing failures all show the same connection toast and return
				// null.
				e.printStackTrace();
				FirstIncomeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常" ,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached after a syserror reply or an exception; onPostExecute treats this null like
			// an empty page.
			return null;
		}

	}
}
