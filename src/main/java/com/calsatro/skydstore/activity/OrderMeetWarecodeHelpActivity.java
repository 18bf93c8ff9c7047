/*
 * Lets the user page through, search and filter a server list of wares, tick some of them, and
 * post the ticked ware IDs to the server before returning to OrderMeetSalarsActivity. MyTask
 * builds a GET URL from tag, page and strURI, parses each page into WareCode objects, and
 * onPostExecute appends them to list2, the list the adapter shows. Scrolling to the bottom starts
 * the next page, while search, clear and filter actions first reset page and tag and empty that
 * list. Tick state is kept in each WareCode's noused field, which is "1111" when ticked, and Save
 * later reads it back through the adapter.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 简述：接单商品帮助界面
 */
public class OrderMeetWarecodeHelpActivity extends Activity {
	
	/**
	 * Set in onCreate, so getInstance returns the most recently created instance of this screen.
	 */
	private static OrderMeetWarecodeHelpActivity instance;
	private ImageButton backBtn;// 弹出菜单按钮
	private ImageButton searchBtn;//查找按钮
	private ImageButton filterBtn;// 筛选按钮
	private ImageButton clearBtn;//清除搜索文本框的内容
	private EditText searchTxt;//快速查询框
	private TextView showRecord;//当前页的记录数
	private TextView totalRecord;//总记录数
	private TextView title;//标题（选择商品）
	private ListView warecodeList;
	/**
	 * After the first successful load this refers to the same object as list2, replaced in
	 * onPostExecute.
	 */
	private ArrayList<WareCode> list = new ArrayList<WareCode>();// 商品集合
	private OrderMeetWarecodeHelpAdapter adapter;// 商品的适配器对象
	/**
	 * Row count reported by the server's total field in the latest response; onLoad compares
	 * list.size() against it to decide whether more pages remain.
	 */
	private int total;// 商品总数
	/**
	 * Next page number to request; it starts at 1 and doInBackground increments it after each
	 * response whose total is 1 or more.
	 */
	private int page = 1;
	/**
	 * Query text returned by the filter screen; in tag 3 it is appended verbatim to the list URL.
	 */
	private String strURI;// 筛选的条件
	private LayoutInflater inFlater;// 特殊布局填充器
	private View footer;// 列表底部布局
	private int lastVisibleItem;// 列表底部的索引
	private boolean isLoading;// 是否正在加载的标识
	private int totalItemCount;// 总条数标识
	private PopupWindow mPopupWindow;// 弹出框对象
	private RelativeLayout re_ok;// 弹出窗口中的确定按钮
	private RelativeLayout re_allChecked;//一键全选按钮
	private RelativeLayout re_cancel;// 取消
	private String accname;// 当前登录的业务帐套名称
	private String accid;// 当前登录的用户ID
	private AQuery aq;
	private String epid;
	private String epname;
	private String key;
	private String guestid;
	private String selid;
	/**
	 * 1 requests the plain list, 2 adds findbox with the search box text, and 3 appends strURI
	 * from the filter screen.
	 */
	private int tag = 1; //判断是筛选后的请求，还是简单的请求
	private Dialog dialog;// 进度条对象
	private String wareid;// 商品ID
	private String warename;// 商品名称
	private String wareno;// 商品编号
	private String brandname;// 商品品牌
	private int listSize;// 当前页的记录数
	/**
	 * Accumulates the rows of every loaded page; onPostExecute appends each new page here.
	 */
	ArrayList<WareCode> list2 = new ArrayList<WareCode>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_meet_warecode_help);
		MyApplication.listActivity.add(this);// 把当前activity交给管理器管理
		getWindow().setSoftInputMode(
		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		aq = new AQuery(this);
		instance = this;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		// The returned signature string is concatenated directly after accid in every request URL
		// this class builds.
		key = SingatureUtil.getSingature(epid);
		guestid = getIntent().getStringExtra("guestid");
		selid = getIntent().getStringExtra("selid");
		// initView runs before the first MyTask because it may switch tag to 2, so the first load
		// becomes a search for the passed ware number.
		initView();
		new MyTask().execute();
	}
	/**
	 * 简述：初始化视图
	 */
	private void initView() {
		title=(TextView)findViewById(R.id.tv_common_title_help);
		title.setText("选择商品");
		searchTxt=(EditText)findViewById(R.id.et_quick_search);
		filterBtn = (ImageButton) findViewById(R.id.img_common_filter);
		searchTxt.addTextChangedListener(new MyWatcher());
		backBtn = (ImageButton) findViewById(R.id.img_ordermeet_choice);
		searchBtn=(ImageButton) findViewById(R.id.img_common_find);
		clearBtn=(ImageButton) findViewById(R.id.img_common_delete);
		warecodeList = (ListView) findViewById(R.id.wareLV_wh);
		showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		inFlater = LayoutInflater.from(getApplicationContext());//为其他布局填充布局
		footer = inFlater.inflate(R.layout.listview_footer_item, null);//底部布局
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);//底部布局的视图包含菊花和一行说明文字
		// The load_layout inside the footer holds the loading indicator; it stays hidden until a
		// scroll to the bottom triggers a load.
		warecodeList.addFooterView(footer);//为列表listview添加底部视图,一定要在setAdapter前添加，否则会抛异常
		
		//判断界面是否带着商品编号请求过来
		String strName = getIntent().getStringExtra("wareno");
		// A non-empty wareno extra pre-fills the search box and selects quick-search mode for the
		// first request.
		if (strName != null && !strName.equals("")) {
			searchTxt.setText(strName);
			tag = 2;
		}else{
			tag = 1;
		}
		
		searchBtn.setOnClickListener(new MyClick());
		backBtn.setOnClickListener(new MyClick());
		clearBtn.setOnClickListener(new MyClick());
		filterBtn.setOnClickListener(new MyClick());
		// Leaving through this button passes guestid and selid forward, so the next screen opens
		// on the same record.
		aq.id(R.id.img_common_add_help).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("guestid", guestid);
				intent.putExtra("selid", selid);
				intent.setClass(OrderMeetWarecodeHelpActivity.this, OrderMeetSalarsActivity.class);// 从当前界面跳转到新界面
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		warecodeList.setOnItemClickListener(new MyItemClick());
		warecodeList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断滚动到底部时，是否已经加载完，没有则执行加载
				if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// isLoading is also set in MyTask.onPreExecute, so no second page is requested
					// while one is in flight.
					if (isLoading == false) {
						isLoading = true;
						footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);// 包含菊花跟说明的布局显示。
						onLoad();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 当前可见的item的索引与可见的item的总数相加，用于标识什么时候滚动到底部
				lastVisibleItem = firstVisibleItem + visibleItemCount;
				OrderMeetWarecodeHelpActivity.this.totalItemCount = totalItemCount;
			}
		});
	}
	public static OrderMeetWarecodeHelpActivity getInstance() {
		return instance;
	}
	/**
	 * 简述：滑动到listview底部加载下一页数据
	 */
	private void onLoad() {
		// All rows are loaded once the accumulated count equals the server total; in that case
		// only the footer is hidden and no request is sent.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	/**
	 * 简述：布局的进度条加载动画
	 */
	private void showProgressBar() {
		// Called from background threads, so the dialog is created and shown on the UI thread;
		// each call replaces the dialog field, and later dismiss calls act on the newest one.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog
						.getLoadingDialog(OrderMeetWarecodeHelpActivity.this);
				dialog.show();
			}
		});
	}

	/**
	 * 简述：弹出框已显示时关闭它，未创建时初始化
	 */
	private void getPopuoWindowInstance() {
		// When the popup already exists and is showing it is dismissed here; the caller then shows
		// it again at the anchor.
		if (null != mPopupWindow) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}
	/**
	 * 简述：初始化弹出框 
	 */
	private void initPopupWindow() {
		// 显示popupwindow的布局文件
		View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_ordermeet,
				null);
		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置空白地方可以被点击
		mPopupWindow.setOutsideTouchable(true);
		// popupwindow里的内容也可以被焦点
		mPopupWindow.setFocusable(true);
		// popupwindow背景为transparent
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The three popup rows share one MyClick listener class, which tells them apart by view
		// ID.
		re_ok = (RelativeLayout) popupView
				.findViewById(R.id.re_limit_checkall);
		re_allChecked=(RelativeLayout) popupView
				.findViewById(R.id.re_limit_checkall4);
		re_cancel = (RelativeLayout) popupView
				.findViewById(R.id.re_limit_cancel);

		// 为popupwindow绑定点击监听事件
		re_allChecked.setOnClickListener(new MyClick());
		re_cancel.setOnClickListener(new MyClick());
		re_ok.setOnClickListener(new MyClick());
	}
	/**
	 * 简述：保存
	 */
	private void Save(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				// omid comes from the guestid extra and lastop is the URI-encoded epname, so the
				// URL stays valid with non-ASCII names.
				String sup = Constants.HOST 
						+ "action=addomwarecode&accid="+accid+ key + "&lastop=" + Uri.encode(epname) + "&omid=" + guestid;
				Log.v("lk", sup);
				URI getCustomer = URI.create(sup);
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// 收集所有勾选的商品
				int cont = 1;
				for (int i = 0; i < adapter.getCount(); i++) {
					WareCode bean = adapter.getItem(i);
					if (bean.getNoused().equals("1111")) {
						String guestid = bean.getWareId();
						String tx = "TXT_wareid" + cont;
						NameValuePair customer = new BasicNameValuePair(tx,guestid);
						params.add(customer);
						cont++;
					}
				}
				NameValuePair count= new BasicNameValuePair("TXT_count",cont-1+ "");
				params.add(count);
				try {
					String result = HttpUtils.post(getCustomer, params);
					JSONObject json=new JSONObject(result);
					// A response whose text contains syserror shows that error in a prompt dialog;
					// otherwise the result field decides success.
					if(json.toString().contains("syserror")){
						final String error=json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(OrderMeetWarecodeHelpActivity.this,accid,accname,error);
								dialog.dismiss();
							}
						});
					}else if(Integer.parseInt(json.getString("result"))==1){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "增加订货会操作成功",Toast.LENGTH_SHORT).show();
								dialog.dismiss();
								Intent intent = new Intent();
								intent.putExtra("guestid", guestid);
								intent.putExtra("selid", selid);
								intent.setClass(OrderMeetWarecodeHelpActivity.this, OrderMeetSalarsActivity.class);// 从当前界面跳转到新界面
								startActivity(intent);
								finish();
							}
						});
						
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "操作失败",Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						});
						Log.v("info", "操作失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during the post or JSON parsing ends here, and the loading
					// dialog is always dismissed.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "请选择商品",Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}
			}
		}).start();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code, not the request code; only code 7 carries a strURI
		// that restarts the list from page 1 in filter mode.
		switch (resultCode) {

		case 7:
			strURI = data.getStringExtra("strURI");
			// An empty strURI leaves the current list and mode unchanged.
			if (!strURI.equals("")) {
				page = 1;
				tag = 3;
				if(adapter != null){
					// Clearing the adapter's list also empties list and list2, so the filtered
					// pages start from an empty list.
					adapter.clear();
				}
				new MyTask().execute();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 简述：手机底部物理返回键返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Back is consumed and returns true, opening OrderMeetSalarsActivity with the same extras;
		// every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 返回
			Intent intent = new Intent();
			intent.putExtra("guestid", guestid);
			intent.putExtra("selid", selid);
			intent.setClass(this, OrderMeetSalarsActivity.class);// 从当前界面跳转到新界面
			startActivity(intent);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	/**
	 * 简述:加载数据的异步任务
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareCode>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set here as well as in the scroll handler, so the initial load also blocks further
			// scroll-triggered loads.
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<WareCode> result) {
			super.onPostExecute(result);
			// result为null时，说明无数据
			if (result == null) {
				Toast.makeText(OrderMeetWarecodeHelpActivity.this, "无数据", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			} else {
				// The new page is appended to list2, and both list and the adapter are pointed at
				// that same list.
				list2.addAll(result);
				result = list2;
				list=result;
				listSize=list.size();
				// The menu and filter buttons are made visible once at least one row has been
				// loaded.
				if(listSize>=1){
					backBtn.setVisibility(View.VISIBLE);
					filterBtn.setVisibility(View.VISIBLE);
				}
				// The adapter is created on the first non-null result; setAdapter runs after the
				// footer was added in initView.
				if (adapter == null) {
					System.out.println("进入适配器");
					adapter = new OrderMeetWarecodeHelpAdapter(OrderMeetWarecodeHelpActivity.this,
							result);
					warecodeList.setAdapter(adapter);
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
					isLoading = false;
					dialog.dismiss();
				} else {
					adapter.onDateChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
					dialog.dismiss();
				}

			}
		}

		@Override
		protected ArrayList<WareCode> doInBackground(String... params) {
			// 加载商品列表数据显示progressbar
			showProgressBar();
			String urlCustomer = null;
			//第一次进入时进入if
			if (tag == 1) {
				urlCustomer = Constants.HOST 
						+ "action=warecodelisthelp&page="+ page +"&rows="+Constants.ROWS+"&sort=wareid&order=asc"+"&accid="+accid + key+"&omid="+guestid+"&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.prodyear,a.seasonname,b.typename,c.brandname,a.sale1,a.sale2,a.sale3,a.sale4,a.sale5";
			} else if(tag == 2) {
				String filter = searchTxt.getText().toString();
				// 快速查询
				urlCustomer = Constants.HOST 
						+ "action=warecodelisthelp&page=" + page + "&rows="+Constants.ROWS+"&sort=wareid&order=asc"+"&accid="+accid + key+"&findbox="	+ Uri.encode(filter)+"&omid="+guestid+"&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.prodyear,a.seasonname,b.typename,c.brandname,a.sale1,a.sale2,a.sale3,a.sale4,a.sale5";
			}else if(tag == 3){
				 urlCustomer = Constants.HOST 
						 + "action=warecodelisthelp&page="+ page +"&rows="+Constants.ROWS+"&sort=wareid&order=asc"+"&accid="+accid + key+strURI+"&omid="+guestid+"&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.prodyear,a.seasonname,b.typename,c.brandname,a.sale1,a.sale2,a.sale3,a.sale4,a.sale5";
			}
			URI uri = URI.create(urlCustomer);
			Log.v("lk", urlCustomer);
			Log.v("llk", urlCustomer);
			String result = HttpUtils.get(uri);
			try {
				JSONObject json = new JSONObject(result);
				Log.v("lk", json.toString());

				// Any occurrence of syserror in the response shows the fixed prompt and falls
				// through to return null.
				if (json.toString().contains("syserror")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(OrderMeetWarecodeHelpActivity.this, accid,
									accname, "您的账号在另一台设备登入！");
						}
					});
					
				} else {
					total = Integer.parseInt(json.getString("total"));
					JSONArray arr = json.getJSONArray("rows");
					// page advances only when rows exist, so a repeated request after an empty or
					// failed response asks for the same page again.
					if (total >= 1) {
						page++;
						ArrayList<WareCode> rows = new ArrayList<WareCode>();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jo = arr.getJSONObject(i);
							wareid = jo.getString("WAREID");
							warename = jo.getString("WARENAME");
							wareno = jo.getString("WARENO");
							brandname = jo.getString("BRANDNAME");
							String retailsale1=jo.getString("RETAILSALE");
							String noused=jo.getString("ROWNUMBER");
							String units=jo.getString("UNITS");
							WareCode ware = new WareCode(wareid, warename, wareno,
									brandname, retailsale1, noused,units);
							rows.add(ware);
						}
						// Only this page's rows are returned; onPostExecute appends them to list2,
						// so every page ends up in this one list. After the first load, list, list2 and the
						// adapter's list are the same object, so clearing any one of them empties
						// all three.
						return rows;
					} else if (total == 0) {
						return null;
					} else {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(OrderMeetWarecodeHelpActivity.this, "商品帮助请求出错", Toast.LENGTH_LONG).show();
								dialog.dismiss();	
							}
						});
						
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
	/**
	 * 简述:自定义商品的Adapter
	 */
	public class OrderMeetWarecodeHelpAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Holds the list reference it is given rather than a copy, so changes made through the
		 * activity's list2 show up here.
		 */
		private List<WareCode> list = null;// 商品集合
		private LayoutInflater inFlater;// 布局填充器

		public OrderMeetWarecodeHelpAdapter(Context context, List<WareCode> list) {
			this.context = context;
			this.list = list;
			inFlater = LayoutInflater.from(context);//为现实更新列表的布局而填充布局
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null ? 0 : list.size();
		}
		
		/**
		 * 简述：向列表中添加一个数据
		 * @param ware
		 * @return
		 */
		public int addItem(WareCode ware) {
			list.add(0,ware);//加在0的位置，在顶部显示
			notifyDataSetChanged();
			return getCount();
		}
		
		/**
		 * 简述：重载列表
		 */
		public void clear() {
			list.clear();
			notifyDataSetChanged();
		}

		/**
		 * 简述：更新列表数据
		 * @param position 更新的是哪一条
		 * @param noused 更新的是什么内容
		 */
		public void updateItem(int position, String noused) {
			WareCode c = list.get(position);
			c.setNoused(noused);
			list.set(position, c);//更新的是原位置的值
			notifyDataSetChanged();//重载
		}
		/**
		 * 简述：全选，此方法用于弹出窗口中点击了一键全选
		 */
		public void setAllChecked() {
			// Marks every loaded row as ticked, including rows from earlier pages that have
			// scrolled out of view.
			for (int i = 0; i < list.size(); i++) {
				WareCode c = list.get(i);
				String nouseed="1111";
				c.setNoused(nouseed);//设为1111代表选中
				list.set(i, c);
			}
			notifyDataSetChanged();//重载
		}
		/**
		 * 简述：取消，
		 */
		public void setCancalChecked() {
			for (int i = 0; i < list.size(); i++) {
				WareCode c = list.get(i);
				// Only ticked rows are changed, to "0"; rows with other values keep them.
				if (c.getNoused().equals("1111")) {
					String nouseed="0";
					c.setNoused(nouseed);
					list.set(i, c);
				}
			}
			notifyDataSetChanged();//重载
		}

		
		@Override
		public WareCode getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled row views keep their ViewHolder in the view tag, so findViewById runs only
			// when a row is first inflated.
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inFlater.inflate(
						R.layout.activity_ordermeetwarecode_helpitem, null);// 填充商品Item的布局
				holder.wareName = (TextView) convertView
						.findViewById(R.id.orderMeettextView2);
				holder.headcheck=(CheckBox)convertView.findViewById(R.id.headcheck);
				holder.wareNo = (TextView) convertView
						.findViewById(R.id.wareno_item);
				holder.brandName=(TextView)convertView.findViewById(R.id.brand_item);
				holder.typeName=(TextView)convertView.findViewById(R.id.typename_item);
				holder.unit=(TextView)convertView.findViewById(R.id.warename_item);
				holder.wareName
						.setTag(Integer.valueOf(position));
				convertView.setTag(holder);// 记录这个holder对象
			} else {
				holder = (ViewHolder) convertView.getTag();// 重复使用原先的holder对象
			}

			WareCode wareCode = list.get(position);
			holder.wareName.setText(wareCode.getWarename());
			holder.wareNo.setText(wareCode.getWareno());
			// The retail price gets a yuan sign prefix and a fixed ".00" suffix; for example,
			// "120" is shown as "￥120.00".
			holder.brandName.setText("￥"+wareCode.getRetailsale()+".00");
			holder.typeName.setText(wareCode.getBrandName());
			holder.unit.setText(wareCode.getUnits());
			// The checkbox is set on every bind, so a recycled view never keeps the tick of the
			// row it showed before.
			if (wareCode.getNoused().equals("1111")) {
				holder.headcheck.setChecked(true);
			}else {
				holder.headcheck.setChecked(false);
			}

			return convertView;
		}

		/**
		 * 简述：上下拉时数据变化，更新哪些模板内容
		 * @param list
		 */
		public void onDateChange(List<WareCode> list) {
			// The adapter switches to the list it is given; onPostExecute always passes list2.
			this.list = list;
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView wareName;//商品名称
			TextView unit;
			TextView wareNo;//商品编号
			TextView brandName;//零售价
			TextView typeName;
			CheckBox headcheck;// 列表中勾选的checkbox控件
		}

	}
	/**
	 * 简述：商品列表中每个item的点击事件。
	 */
	class MyItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The position is used directly as the adapter index, which works because the list has
			// no header views.
			WareCode c = (WareCode) warecodeList.getItemAtPosition(position);
			CheckBox cb = (CheckBox) view.findViewById(R.id.headcheck);
			// A clicked view without the checkbox is ignored.
			if (cb == null) {
				return;
			}
			// The checkbox is toggled first, and its new state is then written into the WareCode
			// so the tick survives when the row is scrolled away and rebound.
			cb.toggle();// 状态取反
			boolean isChecked = cb.isChecked();
			if (isChecked) {
				adapter.updateItem(position, "1111");
			} else {
				adapter.updateItem(position, "0");
			}

		}
	}
	class MyWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			String str=s.toString();
			// The clear button is shown only while the search box contains text.
			if (str.length() > 0) {
				clearBtn.setVisibility(View.VISIBLE);
			}else {
				clearBtn.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * 简述：自定义点击类，区分点击后逻辑
	 */
	class MyClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.img_common_filter:// 筛选按钮
				// 这里跳转到高级搜索，也采用startActivityForResult来启动，让界面从data intent中返回一个筛选语句strURI
				Intent intent = new Intent();
				intent.putExtra("guestid", guestid);
				intent.putExtra("selid", selid);
				intent.setClass(OrderMeetWarecodeHelpActivity.this, OrderMeetFilterActivity.class);
				// Request code 3; onActivityResult reacts to result code 7 from this screen.
				startActivityForResult(intent, 3);
				break;
			case R.id.img_ordermeet_choice:// 弹出菜单按钮
				// The popup is created on first use; later clicks close it if showing, and the
				// next line shows it again below this button.
				getPopuoWindowInstance();
				mPopupWindow.showAsDropDown(v);
				break;
				
			// The popup is closed before changing the rows, and a null adapter means nothing has
			// loaded yet.
			case R.id.re_limit_checkall4://弹出窗口中的一键全选按钮
				mPopupWindow.dismiss();
				if (adapter != null) {
					adapter.setAllChecked();
				}
				break;
			case R.id.re_limit_cancel:// 弹出窗口中的取消按钮
				mPopupWindow.dismiss();
				if (adapter != null) {
					adapter.setCancalChecked();
				}
				break;
			case R.id.re_limit_checkall:// 弹出窗口中的确定按钮
				mPopupWindow.dismiss();
				// Save runs on its own thread and reads the tick state from the adapter.
				Save();
				break;
			case R.id.img_common_delete:
				searchTxt.setText("");
				// Only quick-search mode reloads the plain list from page 1; in the other modes
				// clearing the text changes only the box.
				if (tag == 2) {
					tag = 1;
					page = 1;
					if (adapter != null) {
						// These three calls all act on one shared list once it has loaded.
						list2.clear();
						list.clear();
						adapter.clear();
					}
					new MyTask().execute();
				}
				break;
			case R.id.img_common_find:// 搜索按钮
				// Each search starts again from page 1 with the current box text.
				page = 1;
				tag = 2;
				// The shared list is emptied for the new search. The list view is told at once.
				if (adapter != null) {
					adapter.clear();
				}
				// Empties the shared list even when no adapter exists yet, so the next page is
				// appended to an empty list.
				list2.removeAll(list2);
				new MyTask().execute();
				break;
			
			default:
				break;
			}
		}

	}
}
