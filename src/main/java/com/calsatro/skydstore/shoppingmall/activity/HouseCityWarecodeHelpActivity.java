/*
 * Lets the user pick goods for a city house (cthouseid from the launching intent) and submit the
 * selection. MyTask posts paged "cityhouseselectwarecode" requests, appends each page to the
 * accumulated list and hands that list to WareCodeAdapter; scrolling to the bottom asks for the
 * next page through onLoad, and the search and clear buttons reset the page counter and the query
 * mode. Each WareCode's brandId string is its check flag ("1" means checked), set by row clicks
 * and the popup buttons, and Save sends the ware ids of checked rows to "addcityhouseware",
 * opening PurchasingcartMallActivity on success. Network work runs off the UI thread, and UI
 * changes are posted back with runOnUiThread.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WareCodeAddActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.utils.CacheActivity;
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
 * 商品帮助
 */
public class HouseCityWarecodeHelpActivity extends Activity{
	
	
	private EditText searchTxt;
	private ImageButton backBtn;
	private ImageButton searchBtn;
	private ImageButton clearBtn;
	private ListView warecodeList;
	private TextView showRecord;
	private TextView totalRecord;
	private WareCodeAdapter adapter;
	/**
	 * Number of rows held after the last successful load; shown in showRecord.
	 */
	private int listSize;
	private TextView title;
	private String accid;
	private String accname;
	private String cthouseid;
	private String cthousename;
	private String key;
	private String epid;
	/**
	 * Value of the "index" extra (0 when absent); Save sends it as "newtag" and passes it on as
	 * "value".
	 */
	private int index;
	private PoppyViewHelper mPoppyViewHelper;//弹出框
	private Button rgGroupone;
	private Button allCheck;
	private Button cancelallCheck;
	/**
	 * Loading dialog; each showProgressBar call replaces it, and each finished request dismisses
	 * it.
	 */
	private Dialog dialog;
	private ImageButton addBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_house_city_warecode_help);
		MyApplication.listActivity.add(this);
		// The translucent status flag exists only from API 19; the tint manager then paints the
		// common_title colour behind the status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);//设置系统状态栏 背景颜色
			}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true); 
			tintManager.setStatusBarTintResource(R.color.common_title);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);//隐藏键盘
		// Must run before setListener, which uses mPoppyViewHelper, and before MyTask, which sends
		// the cthouseid read here.
		initView();
		//登陆人信息
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		// Attaches the popup and the scroll listener that drives paging; the first page is then
		// fetched.
		setListener();
		//拉取页面数据
		new MyTask().execute();
	}
	
	/**
	 * Binds the views, reads cthouseid, cthousename and index from the intent, and routes every
	 * button to the shared MyClick handler.
	 */
	private void initView(){
		title = (TextView) findViewById(R.id.tv_common_title_help);
		title.setText("添加商品");
		mPoppyViewHelper = new PoppyViewHelper(this);
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		searchTxt.addTextChangedListener(new MyWatcher());
		backBtn = (ImageButton) findViewById(R.id.img_common_back_help);
		searchBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		warecodeList = (ListView) findViewById(R.id.wareLV_wh);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		addBtn = (ImageButton)findViewById(R.id.img_common_add_help);
		// The add button is hidden, though its click branch stays wired.
		addBtn.setVisibility(View.GONE);
		Intent it = getIntent();
		cthouseid = it.getStringExtra("cthouseid");
		cthousename = it.getStringExtra("cthousename");
		//拿到携带索引
		 index = it.getIntExtra("index", 0);
		//查询
		searchBtn.setOnClickListener(new MyClick());
		//返回
		backBtn.setOnClickListener(new MyClick());
		//清除
		clearBtn.setOnClickListener(new MyClick());
		addBtn.setOnClickListener(new MyClick());
		warecodeList.setOnItemClickListener(new MyItemClick());
	}
	
	/**
	 * 弹出框设置
	 */
	public void setListener() {
		View warecode_layout = mPoppyViewHelper.createPoppyViewOnListView(
				R.id.wareLV_wh, R.layout.poppyview2, new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						Log.v("lk", "到货后计划");
						// The last row is on screen when first visible plus visible count equals
						// the total; e.g. first 10, visible 10, total 20 gives 20 == 20, and
						// paging starts only once scrolling stops. isLoading keeps a second task
						// from starting while one runs.
						if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
							if (!isLoading) {
								isLoading = true;
								Log.v("lk", "到货后计划2");
								onLoad();
								
							}
							}
						}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// Stored so onScrollStateChanged, which gets no counts of its own, can
						// test for the end of the list.
						lastVisibleItem = firstVisibleItem + visibleItemCount;
						HouseCityWarecodeHelpActivity.this.totalItemCount = totalItemCount;
						
					}
				});
				rgGroupone = (Button) warecode_layout.findViewById(R.id.cb_emp_modi_isLogin);
				allCheck = (Button) warecode_layout.findViewById(R.id.cb_emp_modi_isLogin2);
				cancelallCheck = (Button) warecode_layout.findViewById(R.id.cb_emp_modi_isLogin3);
				
				// The first popup button marks every row checked.
				rgGroupone.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (adapter != null) {
							adapter.setAllChecked();
						}
					}
				});
				// The second popup button clears every check.
				allCheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (adapter != null) {
							adapter.setCancalChecked();
						}
					}
				});
				
				// The third popup button submits the checked rows.
				cancelallCheck.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Save();
					}
				});
	
	}
	
	
	//存放传递到服务器的复选框值
	private JSONArray orderlist = new JSONArray();
	/**
	 * 存储数据到服务器
	 */
	private void Save() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The dialog is created in a runnable posted to the UI thread; the dismiss calls
				// below are posted later from this same thread, so they run after it and find the
				// dialog set.
				showProgressBar();
				String urlChoice = Constants.HOST_NEW_JAVA_MALL + "action=addcityhouseware";
				// Rebuilt on each save so ids from an earlier attempt are not sent again.
				orderlist = new JSONArray();
				try {
					for(int i =0; i <adapter.getCount(); i ++){
					//遍历列表中的商品
					WareCode wc = (WareCode) adapter.getItem(i);
					//选择标记
					String tag = wc.getBrandId();
					JSONObject order = new JSONObject();
					// Only rows flagged "1" are sent; with none checked an empty warereclist is
					// still posted.
					if(tag.equals("1")){
						order.put("wareid", wc.getWareId());
						orderlist.put(order);
					}
					}
					JSONObject jsonParams1 = new JSONObject();
					jsonParams1.put("flyang", "20150107");//后台效验
					jsonParams1.put("cthouseid", cthouseid);
					jsonParams1.put("newtag", index);//tag标记
					jsonParams1.put("warereclist", orderlist);//商品号
					//提交给服务器,拿到返回值
					String strResult1 = HttpUtils.doPostBuy("addcityhouseware",jsonParams1,0);
					// A "syserror" key takes precedence over "result".
					JSONObject jsonObj = new JSONObject(strResult1);
					if(jsonObj.has("syserror")){
						final String syserror = jsonObj.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										HouseCityWarecodeHelpActivity.this, "", "", syserror); 
								dialog.dismiss();
							}
						});
					}else{
						// A missing or non-numeric "result" throws and lands in the catch below.
						if(Integer.parseInt(jsonObj.getString("result"))==1){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();	
									dialog.dismiss();
									// Other cached activities are finished before the cart opens
									// for the same house, with index passed as "value"; this
									// activity then finishes itself.
									CacheActivity.finishActivity2();
									Intent intent = new Intent();
									intent.putExtra("cthouseid", cthouseid);
									intent.putExtra("value", index);
									intent.putExtra("cthousename", cthousename);
									intent.setClass(HouseCityWarecodeHelpActivity.this, PurchasingcartMallActivity.class);
									startActivity(intent);
									finish();
								}
							});
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();	
									dialog.dismiss();
								}
							});
							Log.v("info", "操作失败");			
							}
					}
				} catch (final Exception e) {
					// With no rows loaded (adapter null) this says "请选择商品"; any other exception, from
					// the request, JSON parsing or a missing "result", gives the network message.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), adapter == null ? "请选择商品" : "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();	
							dialog.dismiss();
						}
					});
				}
			};
		}).start();
	}
	
	//查询到的集合
	private ArrayList<WareCode> list = new ArrayList<WareCode>();
	//继续请求的页码
	private int page = 1;
	/**
	 * Set by onPreExecute and the scroll listener, cleared only in onPostExecute.
	 */
	private boolean isLoading;
	private int lastVisibleItem;
	private int totalItemCount;
	private int chosetag = 11;
	/**
	 * Total row count reported by the last successful response; onLoad compares it with the rows
	 * held.
	 */
	private int total;
	
	/**
	 * 滚动到底部时加载下一页
	 */
	private void onLoad() {
		
				// E.g. with total 45, holding 45 rows shows the "all loaded" toast, while holding
				// 30 fetches the page named by page, which MyTask already advanced.
				if(list.size() == total){
					Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();	
				}else{
					new MyTask().execute();	
				}
	}
	
	//查询方式: 2 表示按搜索框内容查询
	private int tag = 1;
	//点击事件
	class MyClick implements android.view.View.OnClickListener {
		/**
		 * The id checks are separate ifs; only the branch for the clicked view matches.
		 */
		@Override
		public void onClick(View v) {
			//返回
			if (v.getId() == backBtn.getId()) {
				onBackPressed();
			}
			//查询
			if (v.getId() == searchBtn.getId()) {
				// Restart from page 1 in search mode, so the request carries the search text as
				// findbox.
				page = 1;
				tag = 2;
				//点击查询后,先将集合清空,然后开始重新查询
				list2.removeAll(list2);	
				// After a load list2 is the very list the adapter holds, so emptying it and
				// notifying clears the rows on screen before the new query returns.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				new MyTask().execute();
			}
			//清除
			if (v.getId() == clearBtn.getId()) {
				// Leaves search mode only if it was active, reloading from page 1 without a
				// filter; otherwise the text is just emptied. list, list2 and the adapter may
				// share one list, so clearing it more than once is harmless.
				if(tag==2){
				tag= 1;
				page = 1;
				if (adapter != null) {
					list2.clear();
					list.clear();
					adapter.clear();
				}
				new MyTask().execute();	
				}
				// Emptying the text makes MyWatcher hide the clear button.
				searchTxt.setText("");
			}
			if(v.getId()==addBtn.getId()){
				Intent intent = new Intent();
				intent.setClass(HouseCityWarecodeHelpActivity.this, WareCodeAddActivity.class);
				// Opens the add screen with request code 1.
				startActivityForResult(intent, 1);
			}
			
		}

	}
	
	/**
	 * All rows loaded so far across pages; after each load list, list2 and the adapter's list are
	 * the same object.
	 */
	ArrayList<WareCode> list2 = new ArrayList<WareCode>();
	/**
	 * These fields hold the values of the row currently being parsed in doInBackground.
	 */
	private String typename;
	private String wareid;
	private String wareno;
	private String warename;
	private String brandname;
	/**
	 * 拉取详细数据
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<WareCode>> {
		/**
		 * Runs on the UI thread before doInBackground, so the scroll listener sees a load in
		 * progress.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<WareCode> result) {
			super.onPostExecute(result);
			// A null result covers no rows, a server error and an exception alike. Each one shows
			// "无数据", and zero counts when no rows are held.
			if(result==null){
				Toast.makeText(HouseCityWarecodeHelpActivity.this, "无数据", Toast.LENGTH_LONG).show();
				dialog.dismiss();
				isLoading = false;
				if (list.isEmpty()) {
					showRecord.setText("0");
					totalRecord.setText("0");
				}
			}else{
			// The result is the whole accumulated list, so it replaces list rather than being
			// appended.
			list = result;
			listSize = list.size();
			// The first result creates the adapter; later ones swap its list through onDateChange.
			if (adapter == null) {
				System.out.println("进入适配器");
				adapter = new WareCodeAdapter(HouseCityWarecodeHelpActivity.this, result);
				warecodeList.setAdapter(adapter);
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				isLoading = false;
				dialog.dismiss();
			} else {
				adapter.onDateChange(result);
				isLoading = false;
				showRecord.setText("" + listSize);
				totalRecord.setText("" + total);
				dialog.dismiss();
			}
			}

		}

		@Override
		protected ArrayList<WareCode> doInBackground(String... params) {
			// The dialog shown here is dismissed in onPostExecute, which runs after this method
			// returns.
			showProgressBar();
				try {
					// 模糊查询
					JSONObject jsonParams1 = new JSONObject();
					jsonParams1.put("flyang", "20150107");//后台校验
					// page starts at 1 and advances after each response with a positive total.
					jsonParams1.put("page",page);//页数
					//每页显示行数
					jsonParams1.put("rows", Constants.ROWS);
					jsonParams1.put("cthouseid", cthouseid);
					//点击查询的时候 拿到检索条件
				if (tag == 2) {
					String strName = searchTxt.getText()
							.toString();
					jsonParams1.put("findbox", strName);
				}
					String strResult1 = HttpUtils.doPostBuy("cityhouseselectwarecode",
							jsonParams1, 0);
					JSONObject jsonObj = new JSONObject(strResult1);
					// After the prompt this falls through to return null, so onPostExecute also
					// shows "无数据" and dismisses the dialog.
					if(jsonObj.has("syserror")){
						final String syserror = jsonObj.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										HouseCityWarecodeHelpActivity.this, "", "", syserror); 
							}
						});
					}else{
					// A non-numeric or missing total throws, and the method then returns null.
					total = Integer.parseInt(jsonObj.getString("total"));
					// 解析返回集
					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					if(total>=1){
						// 页面+1
						page = page + 1;
						// The copy holds the same WareCode objects, so check flags set on earlier
						// rows survive each new page.
						ArrayList<WareCode> rows = new ArrayList<WareCode>(list2);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							typename = jsonObject.getString("TYPENAME");
							String stateTag = jsonObject.getString("STATETAG");
							String istag = jsonObject.getString("ENTERSALE");
							wareid = jsonObject.getString("WAREID");
							wareno = jsonObject.getString("WARENO");
							warename = jsonObject.getString("WARENAME");
							brandname = jsonObject.getString("BRANDNAME");
							String retailsale = jsonObject.getString("RETAILSALE");
							String units = jsonObject.getString("UNITS");
							String noused = jsonObject.getString("NOUSED");
							String newurl = jsonObject.getString("IMAGENAME0");
							WareCode wareCode = new WareCode(wareid, wareno, warename,
									units, brandname, retailsale,stateTag,page);
							wareCode.setImgName(newurl);
							// The row's NOUSED value becomes its initial check flag.
							wareCode.setBrandId(noused);
							wareCode.setEnterSale(istag);
							rows.add(wareCode);
						}
						// This returns the accumulated list, not just the current page. The rows
						// are added to a copy, not to the list the adapter holds.
						list2 = rows;
						return list2;
					}else if(total==0){
							return null;
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(HouseCityWarecodeHelpActivity.this, "商品帮助请求出错", Toast.LENGTH_LONG).show();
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
	 * Safe to call from a background thread because the work is posted; each call creates a new
	 * dialog and overwrites the field.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(HouseCityWarecodeHelpActivity.this);
				dialog.show();   
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @TargetApi(19)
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
	/**
	 * 查询条件监听事件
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
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The clear button is visible only while the search box has text.
			String str = s.toString();
			if (str.length() > 0) {
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				clearBtn.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Keeps the list it is given rather than a copy, so changes the activity makes to that list
	 * appear after notifyDataSetChanged.
	 */
	public class WareCodeAdapter extends BaseAdapter {
		
		private Context context;
		private List<WareCode>list;
		private int tag=0;
		private LayoutInflater inFlater;

		/**
		 * Replaces the held list reference and redraws.
		 */
		public void onDateChange(List<WareCode> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}
		/**
		 * index must be a valid position in the current list.
		 */
		public void update(int index, WareCode wareCode) { //根据position，更新list中的数据
			list.set(index, wareCode);
			this.notifyDataSetChanged();
		}
		
		//更新单条的选择标记
		public void updateSingleStatus(int position, String imageName) {
			//拉取返回集中对象
			WareCode cs = list.get(position);
			cs.setBrandId(imageName);
			list.set(position, cs);
			this.notifyDataSetChanged();
		}
		
		/**
		 * Mutates the WareCode objects themselves, so the flags persist into later page copies
		 * that share them.
		 */
		public void setAllChecked() {
			//拉取返回集中对象
			for(int i=0;i<list.size();i++){
			WareCode cs = list.get(i);
			cs.setBrandId("1");
			list.set(i, cs);
			}
			this.notifyDataSetChanged();
		}
		/**
		 * Only rows flagged "1" become "0"; any other value is left unchanged.
		 */
		public void setCancalChecked(){
			for(int i=0;i<list.size();i++){
				WareCode cs = list.get(i);
				if(cs.getBrandId().equals("1")){
				cs.setBrandId("0");
				list.set(i, cs);
				}
				}
				this.notifyDataSetChanged();
		}
		
		public WareCodeAdapter(Context context, List<WareCode> list) {
			this.context = context;
			this.list = list;
			inFlater = LayoutInflater.from(context);
		}
		//添加一条数据到集合
		 public int addItem(WareCode warecode) {
				Log.v("info", "imagename="+warecode.getImgName());
				list.add(0, warecode);
				this.notifyDataSetChanged();
				return getCount();
			}
		 //删除一条数据
		 public int deleItem(int id) {
				
				list.remove(id);
				this.notifyDataSetChanged();
				return getCount();
			}
		public void clear(){
			list.clear();
			this.notifyDataSetChanged();
		}
		/**
		 * 返回条目总数，ListView会根据Adapter返回的数据自动绘制条目数量
		 */
		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * 返回条目，ListView会在滑动后需要相应条目信息，Adapter返回自定义绑定到条目的数据
		 * 
		 * @param position
		 * @return
		 */
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		/**
		 * 返回条目索引，ListView可以自己实现一个方式定位条目
		 * 
		 * @param position
		 * @return
		 */
		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View contentView, ViewGroup parent) {

			// 视图容器
			ViewHolder viewHolder = null;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// cached holder.
			if (contentView == null) {
				viewHolder = new ViewHolder();
				// 取得视图
				contentView= inFlater.inflate(
						R.layout.activity_house_city_warecode_helpitem, null);
				viewHolder.wareName = (TextView) contentView.findViewById(R.id.warename_item);
				viewHolder.wareNo = (TextView) contentView.findViewById(R.id.wareno_item);
				viewHolder.units = (TextView) contentView.findViewById(R.id.measurment_item);
				viewHolder.brandName = (TextView) contentView.findViewById(R.id.brand_item);
				viewHolder.retailSale = (TextView) contentView.findViewById(R.id.sale_item);
				viewHolder.salarsImg = (ImageView) contentView.findViewById(R.id.listitem_image);
				viewHolder.ischeckBox = (CheckBox) contentView.findViewById(R.id.headcheck);
				
				viewHolder.wareName.setTag(position);

				contentView.setTag(viewHolder);

			} else {
				// 取得视图容器
				viewHolder = (ViewHolder) contentView.getTag();
			}

			// 取当前位置的
			final WareCode wareCode = list.get(position);
			// The image URL is IMAGE_HOST plus the row's image name.
			if(!TextUtils.isEmpty(wareCode.getImgName())){
				String photoUrl = Constants.IMAGE_HOST+wareCode.getImgName();
				Glide.with(context).load(photoUrl).crossFade().into(viewHolder.salarsImg);
			}else{
				// Cancels any pending load on this recycled view so a previous row's image cannot
				// arrive later, then shows the default background.
				Glide.clear(viewHolder.salarsImg);
				viewHolder.salarsImg.setBackgroundResource(0);
				viewHolder.salarsImg.setBackgroundResource(R.drawable.default_photo);
				viewHolder.salarsImg.setImageDrawable(null);
			}
			// The checkbox is set from the flag on every bind so recycled views match the model.
			if(wareCode.getBrandId().equals("1")){
				viewHolder.ischeckBox.setChecked(true);
			}else{
				viewHolder.ischeckBox.setChecked(false);
			}
			// 更新控件内容
			viewHolder.wareName.setText(wareCode.getWarename());
			viewHolder.wareNo.setText(wareCode.getWareno());
			viewHolder.units.setText(wareCode.getUnits());
			viewHolder.brandName.setText(wareCode.getBrandName());
			viewHolder.retailSale.setText(wareCode.getRetailsale());
			
			// A new listener per bind captures this row's WareCode; rows without an image name do
			// nothing when tapped.
			viewHolder.salarsImg.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!TextUtils.isEmpty(wareCode.getImgName())){
						String photoUrl = Constants.IMAGE_HOST+wareCode.getImgName();
						//开始转场操作
						Intent intent = new Intent(HouseCityWarecodeHelpActivity.this,ShowBigImageActivity.class);
						// 传选中条目的图片地址
						intent.putExtra("imagename", wareCode.getImgName());
						context.startActivity(intent);
					}
				}		
			});
			return contentView;
		}
		
	    
		class ViewHolder {
			TextView wareName;
			TextView wareNo;
			TextView units;
			TextView brandName;
			TextView retailSale;
			ImageView salarsImg;
			CheckBox ischeckBox;

		}
	}

	class MyItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.v("lk", "到了这一bb步");
			WareCode warecode = (WareCode) warecodeList
					.getItemAtPosition(position);
			warecode.getWareId();
			// The checkbox is toggled and its new state stored as the flag; since getView resets
			// the checkbox from the flag, this keeps the choice after the list redraws.
			CheckBox cb = (CheckBox) view.findViewById(R.id.headcheck);
			// 反选
			cb.toggle();
			if (cb.isChecked()) {
					adapter.updateSingleStatus(position, "1");
			} else {
			
				adapter.updateSingleStatus(position, "0");
			}
		}

	}
}
