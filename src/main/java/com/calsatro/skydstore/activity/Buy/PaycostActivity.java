/*
 * Shows a paged list of purchase cost records from the server's paycostlist call, with filtering,
 * keyword search, adding, and editing or deleting a record. Each MyTask run posts the current page
 * number and the conditions for the current mode, then appends the parsed rows to a copy of list.
 * Back on the UI thread it swaps that copy in, refreshes the adapter, and updates the shown count,
 * the server total and the summed amount. Scrolling onto the footer loads the next page until list
 * holds total rows. page, date and listFilter are shared state that each click or result handler
 * resets before a fresh load.
 */
package com.calsatro.skydstore.activity.Buy;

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
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.adapter.PaycostAdapter;
import com.calsatro.skydstore.domain.Paycost;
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
 * Acts as its own click, scroll, item and text listener through BaseActivity, routing clicks by
 * view id in onClick.
 */
public class PaycostActivity extends BaseActivity {
	private TextView title;
	private TextView currView;
	private TextView showRecord;
	private TextView totalRecord;
	private EditText searchTxt;
	private ListView paycostList;
	private LayoutInflater inFlater ;
	private ImageButton backBtn;
	private ImageButton addBtn;
	private ImageButton filterBtn;
	private ImageButton clearBtn;
	private ImageButton findBtn;
	/**
	 * True while a MyTask runs or a page load is pending, so onScrollStateChanged never starts a
	 * second load on top of it.
	 */
	private boolean isLoading;
	private Intent intent;
	private Dialog dialog;
	private View footer;
	private PaycostAdapter adapter;
	private List<Paycost> list = new ArrayList<Paycost>();
	/**
	 * onScroll fills these and onScrollStateChanged compares them to tell when the footer row has
	 * come into view.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Scratch fields that are overwritten for each row parsed in doInBackground.
	 */
	private String noteno;
	private String notedate;
	private String id;
	private String provname;
	private String curr;
	private String cgname;
	private int statetag=1;
	private String operant;
	private String message;
	/**
	 * Key/value pairs from the filter screen; each pair is sent as a request field in modes 2 and
	 * 3 and stays set until the next filter result.
	 */
	private List<String[]> listFilter;
	private int position;
	/**
	 * The server's totalcurr formatted to two decimals, shown only when a load returns rows.
	 */
	private String sum;
	/**
	 * Server row count for the current conditions; onLoad stops paging once list reaches it, and
	 * local adds and deletes move it by one.
	 */
	private int total;
	private int listSize;
	private int date=1;//标识当前的时间 1表示当前时间  2表示筛选时间  3表示查找
	/**
	 * Next page to request: raised after each reply whose total is at least 1, and reset to 1
	 * whenever the mode or conditions change.
	 */
	private int page=1;
	//各次加载的数据累积在此列表中
	List<Paycost> list2 = new ArrayList<Paycost>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycost);
		//隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Views must exist before the receiver or the first MyTask can write to them.
		initView();
		//注册广播
		mRegisterBroadcast();
		//AsyncTask异步操作后台数据
		new MyTask().execute();
	}

	//初始化视图
	private void initView() {
		title=(TextView) findViewById(R.id.tv_common_title);
		String progname = getIntent().getStringExtra("progname");
		if (!TextUtils.isEmpty(progname)) {
			title.setText(progname);
		} else {
			title.setText("采购费用");
		}
		TextView color_hint=(TextView) findViewById(R.id.color_hint);
		color_hint.setVisibility(View.VISIBLE);
		TextColorUtil.twoOrderColor(getApplicationContext(), color_hint);
		backBtn=(ImageButton) findViewById(R.id.img_common_back);
		addBtn=(ImageButton) findViewById(R.id.img_common_add);	
		filterBtn=(ImageButton) findViewById(R.id.img_common_filter);
		clearBtn=(ImageButton) findViewById(R.id.img_common_delete);
		findBtn=(ImageButton) findViewById(R.id.img_common_find);
		searchTxt=(EditText) findViewById(R.id.et_quick_search);
		currView=(TextView) findViewById(R.id.view_suncurr_pco);
		showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		paycostList=(ListView) findViewById(R.id.paycostLV_pco);
		
		inFlater = LayoutInflater.from(getApplicationContext());
		// The footer's spinner stays hidden until a page load starts; the footer also makes the
		// ListView hold one more item than list.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		paycostList.addFooterView(footer);
		
		searchTxt.addTextChangedListener(this);
		paycostList.setOnScrollListener(this);
		paycostList.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		filterBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		findBtn.setOnClickListener(this);
		//限制查询字数不能超过16个
		searchTxt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		//在文本改变之前将所有数据库中的数据重新显示
		showRecord.setText(listSize+"");
		totalRecord.setText(total+"");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {
		String str = s.toString();
		if (str.length() == 0) {
			clearBtn.setVisibility(View.GONE);
		} else {
			clearBtn.setVisibility(View.VISIBLE);
		}		
		if (list.size() == 0) {
			return;
		}
	}
	
	//注册自定义广播
	private void mRegisterBroadcast() {
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		filter.addAction("action_PaycostAdd");
		registerReceiver(mreceiver, filter);
	}
	
	//广播接收者
	BroadcastReceiver mreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			//接受采购费用添加传回来的数据
			Paycost paycost = (Paycost) intent.getSerializableExtra("paycost");				
			if (action.equals("action_PaycostAdd")) {
			    //如果该adapter为空时，即将此条信息显示在第一条
				if (adapter == null) {
					list.add(paycost);
					adapter=new PaycostAdapter(PaycostActivity.this, list);
					paycostList.setAdapter(adapter);
					//第一次添加加1条信息
					adapter.notifyDataSetChanged();
					//更新总条数和显示条数
					total = 1;
					listSize=1;
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
					currView.setText(adapter.getSun()+"");
				} else {
					// addItem returns the adapter's new row count, which becomes the shown count.
					listSize=adapter.addItem(paycost);
					//更新总条数和显示条数
					total+=1;
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
					//显示累计金额
					currView.setText(adapter.getSun()+"");
				}
			}
		}
	};
	
	
	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_common_back:
			onBackPressed();
			break;
		case R.id.img_common_add:
			intent = new Intent();
			intent.setClass(PaycostActivity.this, PaycostAddActivity.class);
			startActivity(intent);
			break;
		case R.id.img_common_filter:
			intent = new Intent();
			intent.setClass(PaycostActivity.this, PaycostFilterActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.img_common_find:		
			// Search mode 3 sends the keyword plus any stored filter, starting again from page 1.
			if (adapter != null) {
				adapter.clear();
			}
			page=1;
			date=3;
			new MyTask().execute();
			break;	
		case R.id.img_common_delete:
			searchTxt.setText("");
			// Clearing the text reloads only when a search is active, falling back to mode 2 so
			// any stored filter still applies.
			if (date==3) {
				if (adapter != null) {
					adapter.clear();
				}
				page=1;
				date=2;
				new MyTask().execute();
			}
			break;	
		default:
			break;
		}
	}
	
	/**
	 * 退出该界面时清空PAYCOST配置
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The PAYCOST preferences are cleared only when leaving through back, not in onDestroy.
		getSharedPreferences("PAYCOST", Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	/**
	 * 处理筛选返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch keys on resultCode, since the filter and modify screens are both started with
		// request code 1.
		switch (resultCode) {
		case 6:
			listFilter = (List<String[]>) data.getSerializableExtra("listFilter");
			date = 2;
			page=1;
			// list is non-empty only after a load or a broadcast has created the adapter, so this
			// check keeps clear off a null adapter.
			if(!list.isEmpty()){
				//调用mAdapter中的清空方法，清空数据
				adapter.clear();
			}
			new MyTask().execute();
			break;
		//修改后返回的数据
		case 4:{
				Paycost paycost=(Paycost) data.getSerializableExtra("paycost");
				//获取在采购费用列表中该条信息的位置
				position=intent.getIntExtra("position", 1);
				//更新这条位置的信息
				adapter.updateItem(position, paycost);
				//显示累计金额
				currView.setText(adapter.getSun()+"");
				break;
			}
		//删除后返回的数据
		case 5:
			position=intent.getIntExtra("position", 1);
			listSize=adapter.deleteItem(position);
			//刷新总条数和显示条数
			total-=1;
			showRecord.setText(listSize+"");
			totalRecord.setText(total+"");
			currView.setText(adapter.getSun()+"");
			// After a delete, page steps back by one but never below 1 (3 becomes 2, 1 stays 1).
			// The next scroll load then asks for the previous page number again, and onPostExecute
			// drops rows it already holds by id.
			if(page-1==0){
				page=1;
			}else{
				page=page-1;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 监听滚动条
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first 5 plus 6 visible gives 11, which equals the count for 10 rows plus
		// the footer, so the list sits at its end.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when the last item, the footer, is visible and scrolling has stopped.
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Paycost pycost=(Paycost)paycostList.getItemAtPosition(position);
		// The footer was added without a data object, so tapping it yields null and is ignored.
		if (pycost == null) {
			return;
		}
		String costid=pycost.getId();
		int statetag=pycost.getStatetag();
		intent=new Intent();
		intent.setClass(PaycostActivity.this, PaycostModiActivity.class);
		intent.putExtra("id", costid);
		intent.putExtra("noteno", pycost.getNoteno());
		intent.putExtra("position", position);
		intent.putExtra("statetag",statetag);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 注销广播
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mreceiver);
	}

	/**
	 * 加载下一页数据
	 */
	private void onLoad() {
		// Equality means every server row is held, so the spinner is hidden and no request is
		// sent.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	
	/**
	 * 开启进度条
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Called from doInBackground, so it posts to the UI thread; the dialog is created
				// once and reused.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(PaycostActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	//AsyncTask异步操作
	class MyTask extends AsyncTask<String, List<String>, List<Paycost>> {
		/**
		 * A new list holding the rows loaded so far, to which this run appends its page.
		 */
		private List<Paycost> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before the background work, so the list the
			// adapter shows is untouched until onPostExecute swaps the copy in.
			rows = new ArrayList<Paycost>(list);
		}
		
		@Override
		protected void onPostExecute(List<Paycost> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// message holds the server's warning text from the last reply that parsed.
			if (!TextUtils.isEmpty(message)) {
				Toast.makeText(PaycostActivity.this, message, Toast.LENGTH_SHORT).show();
			}
			// Null covers three cases: zero rows, the syserror reply and any exception. When no
			// rows are held, the counters and sum are shown as zero.
			if (result == null) {
				if (list.isEmpty()) {
					showRecord.setText("0");
					totalRecord.setText("0");
					currView.setText("0.00");
				}
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			}else{
				//去除重复的id的数据
				for (int i = 0; i < result.size(); i++) {
					  for (int j = result.size() - 1; j > i; j--) {
					   if (result.get(i).getId().equals(result.get(j).getId())) {
						   result.remove(j);
					   }
					  }
					 }
				// The result is a copy of list with this page appended, so list grows with
				// each load. onLoad compares its size with total to decide whether more pages
				// remain.
				list = result;
				listSize=list.size();
				// 第一次加载数据
				if (adapter == null) {
					// The first load creates the adapter; later loads pass the whole new list to
					// onDateChanged.
					adapter=new PaycostAdapter(PaycostActivity.this, result);
					paycostList.setAdapter(adapter);
				}else{
					//adapter类中的更新数据方法
					adapter.onDateChanged(result);
					//去除尾部的加载圈样式
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				}				
				showRecord.setText(listSize+"");
				totalRecord.setText(total+"");	
				currView.setText(sum);
				isLoading = false;
			}			
		}

		@Override
		protected List<Paycost> doInBackground(String... parm) {
			showProgressBar();
			String response;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page",page);
				jsonObject.put("rows",Constants.ROWS);
				// Sorting by noteno and then id keeps page boundaries stable between requests.
				jsonObject.put("sort", "noteno,id");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "a.noteno,a.notedate,a.curr,b.provname,a.id,c.cgname,a.statetag,a.operant");
				// Mode 1 sends only paging fields, mode 2 adds the filter pairs, and mode 3 adds
				// the filter pairs plus the search box text.
				if (date==2) {
					//筛选条件
					if(listFilter!=null){
						for(String[] s:listFilter){
							jsonObject.put(s[0], s[1]);
						}
					}
				}else if (date==3) {
					//筛选条件
					if(listFilter!=null){
						for(String[] s:listFilter){
							jsonObject.put(s[0], s[1]);
						}
					}
					//获取关键字
					String findbox = searchTxt.getText().toString();
					//查询条件
					jsonObject.put("findbox", findbox);
				}
				response=HttpUtils.doPost("paycostlist", jsonObject, 0);
				JSONObject jsonObjecet = new JSONObject(response);
				// The check searches the whole serialized reply for syserror before reading any
				// field.
				if (!jsonObjecet.toString().contains("syserror")) {
					//过滤的总条数
					total=jsonObjecet.getInt("total");
					//小数点2位数
					DecimalFormat df = new DecimalFormat("0.00");
					// For example, a totalcurr of 12.5 is shown as 12.50.
					double dou=Double.parseDouble(jsonObjecet.getString("totalcurr"));
					sum=df.format(dou);
					message = jsonObjecet.getString("warning");
					// A total of 0 leaves page unchanged and returns null, which onPostExecute
					// shows as zero counters when nothing is held.
					if (total>=1) {
						page+=1;
						JSONArray jsonArray = jsonObjecet.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.getJSONObject(i);
							noteno=object.getString("NOTENO");
							notedate=object.getString("NOTEDATE");
							id=object.getString("ID");
							provname=object.getString("PROVNAME");
							curr=object.getString("CURR");
							cgname=object.getString("CGNAME");
							statetag=object.getInt("STATETAG");
							operant=object.getString("OPERANT");
							//截取日期部分
							notedate = notedate.substring(0, 11).trim();
							//封装对象
							Paycost pycost = new Paycost(id, noteno,notedate, provname,curr , cgname,statetag, operant);
							rows.add(pycost);
						}
						return rows;
					} else {
						return null;
					}
				} else {
					// The syserror reply shows a prompt saying the account was signed in on
					// another device, then falls through to return null.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(PaycostActivity.this, "", "", "您的账号在另一台设备登入！");
						}
					});
				}
			} catch (Exception e) {
				// Any failure, including a missing field or a bad number, shows the network toast
				// and returns null.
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
	}
}
