/*
 * Shows the dealers of one city warehouse, chosen by the cthouseid intent extra, as a paged,
 * searchable list with a check box for each dealer, and writes check changes back to the server.
 * MyTask posts the list request with the current page and, in search mode, the search text. It
 * appends the rows to list2 and hands the whole accumulated list to DearPermissionAdapter, and
 * scrolling to the bottom while idle starts the next page through onLoad. Tapping a row toggles
 * its box and sends one write through onSingleChecked, while the two poppy-view buttons mark every
 * row locally and send one bulk write through Save. Network calls run off the UI thread and post
 * their results back with runOnUiThread.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.PoppyViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 经销商权限设置
 */
public class DealerPermissionActivity extends FragmentActivity{
	private TextView title,showRecord,totalRecord;//标题、显示记录数、总记录数
	private ListView warecodeList;//经销商列表
	private ImageButton searchBtn, backBtn,addBtn,clearBtn;//搜索、返回、新增、叉号
	private EditText searchTxt;//搜索栏
	private DearPermissionAdapter adapter;//经销商列表适配器
	
	/**
	 * Scratch fields filled for each row while MyTask parses; message holds the phone number
	 * chosen by the last call button tapped and is read again when the call dialog is confirmed.
	 */
	private String 	wareid,warename, wareno, brandname, message = null;

	/**
	 * Set to the latest result in onPostExecute; onLoad compares its size with total to decide
	 * whether more pages remain.
	 */
	private ArrayList<WareCode> list = new ArrayList<>();//经销商列表
	/**
	 * Next page to request: MyTask sends it and adds one after each load with rows, and starting
	 * or clearing a search resets it to 1.
	 */
	private int page = 1;//当前页数
	/**
	 * 1 for the plain listing, 2 for search mode, in which MyTask also sends the search text as
	 * findbox.
	 */
	private int tag = 1;//标签
	
	/**
	 * Set by the scroll listener and MyTask.onPreExecute, cleared in onPostExecute; while true the
	 * scroll listener starts no other load.
	 */
	private boolean isLoading;//是否正在加载
	/**
	 * totalItemCount and lastVisibleItem are written by onScroll and compared in
	 * onScrollStateChanged; total is the record count the server reports in each list response.
	 */
	private int totalItemCount, //左右滑动
	lastVisibleItem, 
	total;//可加载记录总数
	private int listSize;//记录数
	private PoppyViewHelper mPoppyViewHelper;//设置悬浮框
	private Button rgGroupone;//全选
	private Button allCheck,cancelallCheck;//全不选
	private String accid,accname,epid,epname,key,cthouseid,cthousename;
	/**
	 * Value for the bulk write in Save: 1 after select all, 0 after select none; it starts at 11,
	 * for which Save would send no value key.
	 */
	private int chosetag=11;
	/**
	 * Holds the loading dialog from the latest showProgressBar call; the load and single-write
	 * paths dismiss whatever this field holds when their results arrive.
	 */
	private Dialog dialog;//加载框
	private Effectstype effect;//提示框效果
	/**
	 * Every row loaded so far across pages; MyTask copies it, appends the new page and returns it,
	 * and starting a search empties it.
	 */
	ArrayList<WareCode> list2 = new ArrayList<>();//已加载的记录
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dealer_permission);
		MyApplication.listActivity.add(this);
		// The translucent status flag exists from API 19, matching the TargetApi on
		// setTranslucentStatus.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// 打开状态栏模式
		tintManager.setStatusBarTintEnabled(true);
		// 设置打开状态栏资源
		tintManager.setStatusBarTintResource(R.color.common_title);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 隐藏软键盘
		// initView must run before setListener, which uses the PoppyViewHelper and list view it
		// creates, and before the title is set below.
		initView();
		// accid and accname are read from MainActivity's static fields and later passed to the
		// prompt dialog in onSingleChecked.
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		key = SingatureUtil.getSingature(epid);
		// cthouseid selects the warehouse in every request below; cthousename is used only for the
		// title.
		cthouseid = getIntent().getStringExtra("cthouseid");
		cthousename = getIntent().getStringExtra("cthousename");
		title.setText(cthousename+"-经销商");
		setListener();
		
		// Loads page 1 of the plain listing; until it returns adapter is null, and the select
		// buttons then skip the local update but still send the bulk write.
		new MyTask().execute();         //异步查询

	}

	/**
	 *  监听事件
	 */
	private void setListener() {
		// The scroll listener is handed to PoppyViewHelper with the list view id; the returned
		// poppy view holds the select-all and select-none buttons.
		View poppyView = mPoppyViewHelper.createPoppyViewOnListView(R.id.wareLV_wh, R.layout.poppyview2,
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {    //滑动状态改变时调用
						Log.v("lk", "到货后计划");
						// A load starts only when the list has come to rest with its last item
						// visible, e.g. 20 items with first visible 12 and 8 visible gives
						// lastVisibleItem 20, equal to totalItemCount.
						if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {    //SCROLL_STATE_IDLE空闲状态 
							if (!isLoading) {   //未加载
								// Set here, before onLoad, so a second idle event cannot start
								// another request for the same page.
								isLoading = true;
								Log.v("lk", "到货后计划2");
								onLoad();      //异步查询
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {              //当滚动时调用 totalItemCount是总数 ,visibleItemCount是每页看到的数，firstVisibleItem是从第几个开始看
						// This is one past the index of the last visible row, a count, which is
						// why it can equal totalItemCount.
						lastVisibleItem = firstVisibleItem + visibleItemCount;
						DealerPermissionActivity.this.totalItemCount = totalItemCount;
					}
				});
		rgGroupone = (Button) poppyView.findViewById(R.id.cb_emp_modi_isLogin);// 全选
		allCheck = (Button) poppyView.findViewById(R.id.cb_emp_modi_isLogin2);// 全不选
	
		cancelallCheck = (Button) poppyView.findViewById(R.id.cb_emp_modi_isLogin3);
		cancelallCheck.setVisibility(View.GONE);
		// Marks every loaded row checked locally, then sends the bulk write with value 1; the
		// local marks are set before the server answers.
		rgGroupone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adapter != null){
					adapter.setAllChecked();
				}
				chosetag=1;
				Save();
			}
		});	
		// Same as above with value 0: rows at "1" or "1.00" become "0".
		allCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adapter != null){
					adapter.setCancalChecked();
				}
				chosetag=0;
				Save();
			}
		});	
		warecodeList.setOnItemClickListener(new MyItemClick());// 条目点击监听
	}

	/**
	 * 初始化界面
	 */
	private void initView(){
		chosetag=11;
		effect=Effectstype.Sidefill ;
		mPoppyViewHelper = new PoppyViewHelper(this);
		backBtn = (ImageButton)findViewById(R.id.img_common_back);// 返回按钮
		addBtn = (ImageButton)findViewById(R.id.img_common_add);// 新增按钮
		title=(TextView)findViewById(R.id.tv_common_title);
		searchTxt = (EditText)findViewById(R.id.et_quick_search);
		searchBtn = (ImageButton)findViewById(R.id.img_common_find);
		clearBtn = (ImageButton)findViewById(R.id.img_common_delete);//搜索内容删除
		searchTxt.addTextChangedListener(new MyWatcher());//搜索内容监听
		
		warecodeList = (ListView)findViewById(R.id.wareLV_wh);
		showRecord = (TextView)findViewById(R.id.tv_common_showRecord);//查询记录数
		totalRecord = (TextView)findViewById(R.id.tv_common_totalRecord);//总数
		
		backBtn.setOnClickListener(new MyClick());//返回监听器
		searchBtn.setOnClickListener(new MyClick());//搜索
		clearBtn.setOnClickListener(new MyClick());
		addBtn.setOnClickListener(new MyClick());//新建监听
	}
	/**
	 * Sends the bulk write for the whole warehouse, with chosetag as value, on a new thread and
	 * reports the answer in a toast or prompt dialog; it does not touch the adapter, so the marks
	 * set by the caller stay as they are.
	 */
	private void Save() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String method = "writeallcityhousebuyer";
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("cthouseid", cthouseid);
					if (chosetag == 1) {
						jsonObject.put("value", 1);
					} 
					else if (chosetag == 0) {
						jsonObject.put("value", 0);
					}
					String jsonresult = HttpUtils.doPostBuy(method,
							jsonObject, 0);
					JSONObject jsonObject_ = new JSONObject(jsonresult);
					// A syserror key carries a server error message; otherwise result 1 means
					// success and msg is shown for any other result.
					if (jsonObject_.has("syserror")) {
						final String syserror = jsonObject_.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								ShowDialog.showPromptDialog(
										DealerPermissionActivity.this, "", "",
										syserror);
							}
						});
					} 
					else {
						// getString throws when result is missing and parseInt throws on a
						// non-number; both reach the catch below and show the network toast.
						int tag = Integer.parseInt(jsonObject_
								.getString("result"));
						final String msg = jsonObject_.getString("msg");
						if (tag == 1) 
						{// 操作成功
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											DealerPermissionActivity.this,
											"操作成功", Toast.LENGTH_SHORT).show();
								}
							});
						}	
						
						
						else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											DealerPermissionActivity.this
													.getApplicationContext(),
											msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(DealerPermissionActivity.this
									.getApplicationContext(),
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 异步加载更多（当列表滑到最后一行）
	 */
	private void onLoad() {
		// total is the server's count from the last load, so equal sizes mean every page is in;
		// e.g. total 45 with 45 rows accumulated stops here.
		if (list.size() == total) {
			Toast.makeText(this.getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG)
					.show();
		} else {
			new MyTask().execute();// 进行异步查询
		}
	}
	/**
	 * 显示加载进度条
	 */
	private void showProgressBar() {
		// Called from background threads, so the dialog is created and shown on the UI thread; the
		// dialog field is set only once this runnable has run.
		runOnUiThread(new Runnable() {
			public void run() {// 展示进度条
				dialog = LoadingDialog
						.getLoadingDialog(DealerPermissionActivity.this);
				dialog.show();
			}
		});
	}
	/**
	 * The caller has already toggled cb to the wanted state; value 1 or 0 is sent for one dealer,
	 * the row model is updated only on success, and every failure path toggles cb back so the box
	 * matches the unchanged model.
	 */
	private void onSingleChecked(final int value ,final int position,final CheckBox cb ,
			final String sellaccid){
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					String method ="writecityhousebuyer";
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("cthouseid", cthouseid);
					// buyaccid is the row's WareCode id, which MyTask fills from BUYACCID.
					jsonObject.put("buyaccid", sellaccid);
					// Sent as a string here, while Save sends the number.
					jsonObject.put("value", value+"");
					String jsonresult =  HttpUtils.doPostBuy(method, jsonObject, 0);
					JSONObject jsonObject_ = new JSONObject(jsonresult);
					if (jsonObject_.has("syserror")) {
							final String syserror = jsonObject_.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									ShowDialog.showPromptDialog(
											DealerPermissionActivity.this, accid, accname, syserror);
									LoadingDialog.setLoadingDialogDismiss(dialog);
									cb.toggle();
								}
							});
					} else {
						int tag = Integer.parseInt(jsonObject_
									.getString("result"));
						if (tag == 1) {//操作成功
							runOnUiThread(new Runnable() {
								public void run() {
									// Writes "1" or "0" into the row model so the next getView
									// draws the box the same way as the toggled check box.
									if(value==1){
									adapter.updateSingleStatus(position, "1");//经销商
									}
									else{
										adapter.updateSingleStatus(position, "0");
									}
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
						else {//错误提示
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											"操作失败", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									cb.toggle();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_LONG).show();
							cb.toggle();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}
	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	 
	 /**
	 * 经销商权限列表
	 */
	public class DearPermissionAdapter extends BaseAdapter{
		
		/**
		 * Used to start the call intent from the confirm button.
		 */
		private Context context;//上下文
		/**
		 * Same object the activity passed in or last gave onDateChange; MyTask never appends to it
		 * in place but builds a new list.
		 */
		private List<WareCode> list;
		private  LayoutInflater inFlater;//定义表格形式

		public DearPermissionAdapter(Context context,List<WareCode> list) {
			super();
			this.context = context;
			this.list = list;
			this.inFlater=LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list == null ? 0:list.size();//查看用
		}
		
		/**
		 * Inserts at the top, not the end, and returns the new count.
		 */
		public int addItem(WareCode ware){
			list.add(0, ware);
			notifyDataSetChanged();//刷新listview
			return getCount();
		}
		
		public void clear(){
			list.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * 全选
		 */
		public void setAllChecked(){
			// Sets the selection flag of each loaded row to "1"; the set call stores the same
			// object back.
			for (int i = 0; i < list.size(); i++) {//循环全选
				WareCode warecode = list.get(i);
				warecode.setRetailsale("1");
				list.set(i, warecode);
			}
			notifyDataSetChanged();
		}
		
		/**
		 * 全不选
		 */
		public void setCancalChecked(){
			for (int i = 0; i < list.size(); i++) {//循环全不选
				WareCode warecode = list.get(i);
				// "1" and "1.00" both show as checked, so both are rewritten.
				if(warecode.getRetailsale().equals("1")||warecode.getRetailsale().equals("1.00")){//有打过"√"的
					warecode.setRetailsale("0");
					list.set(i, warecode);
				}
			}
			notifyDataSetChanged();
		}
		
		/**
		 * 改变单个项内容
		 */
		public void updateSingleStatus(int position,String value){
			// position comes from the clicked row, so it must lie within the list the adapter
			// holds now.
			WareCode wareCode = list.get(position);
			wareCode.setRetailsale(value);
			list.set(position, wareCode);
			notifyDataSetChanged();
		}
		
		@Override
		public WareCode getItem(int position) {
			return list.get(position);//查看用
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; rows have no stable id here.
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: a new view and ViewHolder are made only when none is passed in,
			// otherwise the holder stored in the view tag is reused and every field is rewritten
			// below.
			if(contentView == null){
				viewHolder = new ViewHolder();
				contentView = inFlater.inflate(R.layout.activity_dealerpermission_item, null);//使用这种样式
				
				viewHolder.wareName = (TextView)contentView.findViewById(R.id.name_item);//客户名
				viewHolder.headcheck=(CheckBox)contentView.findViewById(R.id.headcheck);
				viewHolder.brandName = (TextView)contentView.findViewById(R.id.vtname_item);//联系人
				viewHolder.typeName = (TextView)contentView.findViewById(R.id.phone_item);//账户名
				viewHolder.unit = (TextView)contentView.findViewById(R.id.vtno_item);//手机
				viewHolder.callBtn = (ImageButton)contentView.findViewById(R.id.balenceBtn_item);//call
				
				viewHolder.wareName.setTag(position);
				contentView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)contentView.getTag();
			}
			final WareCode wareCode = list.get(position);
			viewHolder.wareName.setText(wareCode.getWarename());//客户名
			viewHolder.brandName.setText(wareCode.getBrandName());//联系人
			viewHolder.typeName.setText(wareCode.getSale1());//账户名
			// The phone column prefers MOBILE (units), then TEL (noused), and shows "无" when both
			// are empty.
			if(TextUtils.isEmpty(wareCode.getUnits())){
				if(!TextUtils.isEmpty(wareCode.getNoused())){
					viewHolder.unit.setText(wareCode.getNoused());
				}		
				else{
					viewHolder.unit.setText("无");
				}			
			}
			else if (!TextUtils.isEmpty(wareCode.getUnits())) {
				viewHolder.unit.setText(wareCode.getUnits());
			}			else{
				viewHolder.unit.setText("无");
			}
			String selbj = wareCode.getRetailsale();
			// The server flag may arrive as "1" or "1.00"; either counts as checked, anything else
			// as unchecked. Both branches set the box, since a recycled view may carry the
			// previous row's state.
			if(selbj.equals("1.00")||selbj.equals("1")){
				viewHolder.headcheck.setChecked(true);
			}
			else{
				viewHolder.headcheck.setChecked(false);
			}		
			// A new listener is set on each bind so it captures the row shown now; it picks the
			// number the same way as the phone column.
			viewHolder.callBtn.setOnClickListener(new View.OnClickListener() {//打电话
				@Override
				public void onClick(View view) {
					if(TextUtils.isEmpty(wareCode.getUnits())){
						// message is an activity field, so the confirm button dials the number
						// chosen by the last call button tapped.
						message = wareCode.getNoused();
					}			
					else{
						message = wareCode.getUnits();
					}			
					if(TextUtils.isEmpty(message)){
						Toast.makeText(DealerPermissionActivity.this, "无手机号请添加", Toast.LENGTH_SHORT).show();
					}
					else{
						final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(DealerPermissionActivity.this);
						dialogBuilder
						.withTitle("提示")
						.withTitleColor("#FFFFFFFF")
						.withMessage("确定要拨打"+message+"？")
						.withMessageColor("#FFFFFFFF")
						.withDialogColor("#23b9cb")
						.isCancelableOnTouchOutside(true)
						.withDuration(900)
						.withEffect(effect)
						.withButton1Text("确定")
						.withButton2Text("取消")
						.setButton1Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
								// ACTION_CALL dials at once without the dialer screen, which needs
								// the CALL_PHONE permission.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + message));
								context.startActivity(intent);
							}
						}).setButton2Click(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialogBuilder.dismiss();
							}
						}).show();
					}					
				}
			});
			return contentView;
		}
		/**
		 * 更新适配器的list集合
		 * @param list
		 */
		public void onDateChange(List<WareCode> list) {
			// Swaps in the new list by reference; MyTask passes the full accumulated list, so the
			// view shows every loaded page.
			this.list = list;
			this.notifyDataSetChanged();
		}
		class ViewHolder {
			TextView wareName,brandName,typeName,unit;
			ImageButton callBtn;//打电话
			CheckBox headcheck;//√
		}
	}

	/**
	 * 每行点击
	 */
	class MyItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Log.v("lk","到了这一bb步");

			// getItemAtPosition reads through the list view's adapter, here
			// DearPermissionAdapter.getItem.
			WareCode warecode = (WareCode) warecodeList.getItemAtPosition(position);//适配器
			final String sellaccid=warecode.getWareId();
			CheckBox cb = (CheckBox) view.findViewById(R.id.headcheck);
			// The box is toggled first and its new state decides the value sent; onSingleChecked
			// toggles it back if the write fails.
			cb.toggle();//选/不选
			if (cb.isChecked()) {
				onSingleChecked(1, position, cb, sellaccid);
			} 	
			else {
				onSingleChecked(0, position, cb, sellaccid);
			}
		}
	}
	/**
	 * 根据查询条件异步查询
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareCode>> {
		/**
		 * Set only when doInBackground throws, so onPostExecute can tell a network or parse
		 * failure from an empty result.
		 */
		private boolean loadFailed;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<WareCode> result) {
			super.onPostExecute(result);
			// null covers no rows, a syserror answer, a negative total and an exception; only the
			// exception shows the network message.
			if (result == null) {
				Toast.makeText(DealerPermissionActivity.this, loadFailed ? "您的网络不佳，请检查连接是否正常" : "无数据", Toast.LENGTH_LONG).show();
				isLoading = false;
				dialog.dismiss();
			} else {
				// list and the adapter end up sharing the returned list2 object.
				list = result;
				listSize = list.size();
				// The adapter is built once, from the first result; later results replace its list
				// through onDateChange.
				if (adapter == null) {// 防止空指针异常 第一次为空
					System.out.println("进入适配器");
					adapter = new DearPermissionAdapter(
							DealerPermissionActivity.this, result);
					warecodeList.setAdapter(adapter);
					showRecord.setText("" + listSize);
					totalRecord.setText(total + "");
					isLoading = false;
					dialog.dismiss();// 消除进度条
				} else {
					adapter.onDateChange(result);
					isLoading = false;
					showRecord.setText("" + listSize);
					totalRecord.setText(total + "");
					dialog.dismiss();
				}
			}
		}

		@Override
		protected ArrayList<WareCode> doInBackground(String... params) {
			// Runs on a worker thread; the progress dialog is posted to the UI thread and
			// dismissed in onPostExecute.
			showProgressBar();
			try {
				String method = "cityhousebuyerlist";
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("cthouseid", cthouseid);			
				if (tag == 2) {// 搜索模式带上搜索内容
					jsonObject.put("findbox", searchTxt.getText().toString().trim());
				}
				String jsonresult = HttpUtils.doPostBuy(method, jsonObject, 0);// 向服务器访问,获得json字符数组
				JSONObject jsonObject_ = new JSONObject(jsonresult);// 第一次解析，全部
				if (jsonObject_.has("syserror")) {
					final String syserror = jsonObject_.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(
									DealerPermissionActivity.this, "", "",
									syserror);
						}
					});
				} else {
					// total is read on every page; a missing or non-numeric total throws and ends
					// as loadFailed.
					total = Integer.parseInt(jsonObject_.getString("total"));//可加载记录总数
					JSONArray array = jsonObject_.getJSONArray("rows");//第二次解析，记录
						if (total >= 1) {
						// page advances before parsing, so the next load asks for the following
						// page even if this one had fewer rows.
						page += 1;
						ArrayList<WareCode> rows = new ArrayList<WareCode>(list2);
						for (int i = 0; i < array.length(); i++) {//外层循环
							JSONObject obj = array.getJSONObject(i);//第三次解析
							// CUSTNAME fills both name and number; SELBJ becomes the selection
							// flag, ACCNAME sale1, ROWNUMBER sale3, TEL noused and MOBILE units,
							// which getView shows.
							wareid = obj.getString("BUYACCID");
							warename = obj.getString("CUSTNAME");
							wareno = obj.getString("CUSTNAME");
							brandname = obj.getString("LINKMAN");
							String retailsale = obj.getString("SELBJ");
							String sale1 = obj.getString("ACCNAME");
							String sale3 = obj.getString("ROWNUMBER");
							String noused = obj.getString("TEL");
							String units = obj.getString("MOBILE");
	                        final WareCode wareCode = new WareCode(
	                                wareid,warename,
	                                wareno, brandname,retailsale,noused,units);
	                       wareCode.setSale1(sale1);
	                       wareCode.setSale3(sale3);
							rows.add(wareCode);
						}
						// The rows are returned in list2, which keeps every page loaded so far, so
						// the adapter always receives the full accumulated list and not just this
						// page. They are added to a copy, not to the list the adapter holds.
						list2 = rows;
						return list2;
					} else if (total == 0) {// 查询无结果
						return null;
					} else {
						// A negative total shows an error toast and dismisses the dialog here; the
						// method then returns null below, so onPostExecute also shows its no-data
						// toast.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(DealerPermissionActivity.this, "订货会商家请求出错",
										Toast.LENGTH_LONG).show();
								dialog.dismiss();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Every exception, including a malformed response, is reported as a network
				// failure.
				loadFailed = true;
			}
			return null;
		}


	}
	/**
	 * 搜索监听
	 */
	class MyWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear button is visible only while the search box has text.
			String str = s.toString();
			if (str.length() > 0)
				clearBtn.setVisibility(View.VISIBLE);
			else
				clearBtn.setVisibility(View.GONE);
		}
	}
	/**
	 * 点击按钮
	 */
	class MyClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_common_back ://返回
				DealerPermissionActivity.this.finish();
				break;
			case R.id.img_common_delete://清空
				// Outside search mode only the text is cleared; in search mode the list is emptied
				// and page 1 of the plain listing is loaded again.
				searchTxt.setText("");
				if(tag==2){
					tag=1;
					page = 1;//当前页数
					if(adapter != null){//防止空指针异常
						list2.clear();
						list.clear();
						adapter.clear();
					}
					new MyTask().execute();
				}
				break;
			case R.id.img_common_find :// 查找
				page = 1;//当前页数
				tag=2;//搜索模式
				// Empties list2 in place; when the adapter still holds that same object from the
				// last load, its rows empty too before the refresh, and the search results start
				// from an empty copy.
				list2.removeAll(list2);
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				// Loads page 1 with findbox; later scroll loads keep tag 2 and fetch further
				// search pages.
				new MyTask().execute();
				break;
			default:
				break;
			}
		}			
	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent status bit, leaving the other window flags as they
		// were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
