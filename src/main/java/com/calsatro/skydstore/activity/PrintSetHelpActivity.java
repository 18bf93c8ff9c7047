/*
 * A paged, searchable list of print ports fetched from the server's printsetlist endpoint, from
 * which the user picks one entry to return to the caller. MyTask posts the page number, page size,
 * sort and an optional findbox text. It parses the rows into WareHouse objects, appends them to a
 * copy of listShop and hands the whole accumulated list to the adapter. Scrolling to the bottom
 * while idle loads the next page until showNumber reaches total. The delete and find icons reset
 * page and the lists, then reload. page, total and isLoading are shared between the UI thread and
 * the background task.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import com.calsatro.skydstore.adapter.PrintSetAdapter;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 处理打印端口的帮助中心
 */
public class PrintSetHelpActivity extends BaseActivity
{
	private EditText et_quick_search ;
	private ImageButton imgBtn_delete,imgBtn_find,imgBtn_filter,imgBtn_add;
	private ImageButton imgBtn_back ;//定义返回键
	private TextView tv_title ;
	private LayoutInflater inflater;
	private ListView lv_store ;//显示名称
	private TextView tv_showRecord ,tv_totalRecord;
	/**
	 * Next page to request; doInBackground advances it after each successful fetch, and each fresh
	 * load resets it to 1.
	 */
	private int page =1;//请求页为第一页
	/**
	 * Result code sent back when an item is picked.
	 */
	private static final int RESULT_PRINT_SET_HELP = 11 ;//结果码
	private PrintSetAdapter adapter ;
	private View footer ;
	private boolean isLoading ;
	/**
	 * showNumber counts the rows loaded so far and total is the server's count; onLoad compares
	 * them to decide whether to page further.
	 */
	private int showNumber ,total ;
	/**
	 * Kept current by onScroll so onScrollStateChanged can tell whether the bottom of the list is
	 * in view.
	 */
	private int lastVisibleItem , totalItemCount ;
	private Dialog dialog ;
	/**
	 * Stays empty here; it is handed to the adapter only when the first load brings no rows.
	 */
	private List<WareHouse> list = new ArrayList<WareHouse>();
	private int mode=1;//进入页面加载模式 1：首次进入加载模式 	2：进行筛选	3：快速查询
	private String housename,accid,key;
	private String nousedfilter="0";

	/**
	 * All rows loaded so far; each MyTask starts from a copy of it and, on success, replaces it
	 * with the result.
	 */
	ArrayList<WareHouse> listShop=new ArrayList<WareHouse>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_set);

        initView();
        setListener();

		new MyTask().execute();//运用多线程处理网络加载过程
	}

	private void initView() {
		//获取当前用户信息
		accid = MainActivity.accid ;
		//设置页面的title
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("打印端口设置");

		lv_store = (ListView) findViewById(R.id.lv_store);
		tv_showRecord = (TextView) findViewById(R.id.tv_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_totalRecord) ;
		et_quick_search = (EditText) findViewById(R.id.et_quick_search) ;
		imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete) ;
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find) ;
		imgBtn_filter = (ImageButton) findViewById(R.id.img_filter1) ;
		imgBtn_add = (ImageButton) findViewById(R.id.img_add1) ;

		// The filter and add icons are removed from the layout on this screen.
		imgBtn_filter.setVisibility(View.GONE);
		imgBtn_add.setVisibility(View.GONE);

		imgBtn_back = (ImageButton) findViewById(R.id.im_shop_back) ;
		inflater = LayoutInflater.from(getApplicationContext()) ;
		footer = inflater.inflate(R.layout.listview_footer_item, null) ;
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE) ;
		// The footer is added before any adapter is set, and it counts toward totalItemCount in
		// the scroll check.
		lv_store.addFooterView(footer) ;
		//限制快速搜索框内最大允许键入长度
		InputFilter[] filter = new  InputFilter[1] ;
		// Caps the search text at 20 characters.
		filter[0] = new InputFilter.LengthFilter(20);
		et_quick_search.setFilters(filter) ;
	}
	private void setListener()
	{
		imgBtn_back.setOnClickListener(this) ;
		imgBtn_add.setOnClickListener(this) ;
		imgBtn_filter.setOnClickListener(this) ;
		imgBtn_delete.setOnClickListener(this) ;
		imgBtn_find.setOnClickListener(this) ;

		lv_store.setOnItemClickListener(this) ;
		lv_store.setOnScrollListener(this);
		et_quick_search.addTextChangedListener(this) ;
	}

	/**
	 * EditText监听器
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// Any edit zeroes the displayed counts; the list itself is not reloaded until find or
		// delete is tapped.
		showNumber=0;
		total=0;
		showNumber() ;
	}
	@Override
	public void afterTextChanged(Editable s)
	{
		String str = s.toString() ;
		// The delete icon shows only while the box has text.
		if(str.length()>0){
			imgBtn_delete.setVisibility(View.VISIBLE) ;
		}else{
			imgBtn_delete.setVisibility(View.GONE) ;
		}
	}
	/**
	 * 获取子窗口返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK is acted on; any other code, including a cancel, leaves the list as it
		// is.
		switch (resultCode)
		{
			case RESULT_OK:
				// Mode 2 with page 1 marks a fresh filtered load.
				mode=2;
				page=1;

				housename = data.getStringExtra("housename");
				nousedfilter = data.getStringExtra("nousedfilter");
				//在删除所有Item
				adapter.clear();
				new MyTask().execute();
				break;

			default:
				break;
		}
	}
	//加载数据
	private void onLoad()
	{
		//假如加载显示的记录等于总的记录数，则表明全部加载完毕
		if(showNumber == total){
			//加载布局不可见
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE) ;
			// isLoading is left true here, so later idle scrolls to the bottom skip onLoad, e.g.
			// once 40 of 40 rows are shown.
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show() ;
		}else{
			//转入网络下一页读取数据
			new MyTask().execute();
		}
	}
	/**
	 * 列表项目Item点击事件[单击跳转到原PrintSetModiActivity页面]
	 * 返回到活动：PrintSetModiActivity
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The footer row has no data item, so tapping it returns null and is ignored.
		WareHouse warehouse = (WareHouse) lv_store.getItemAtPosition(position);
		if (warehouse == null) {
			return;
		}
		Intent it = new Intent(this, PrintSetModiActivity.class);
		// Passing WareHouse as an extra requires it to be Serializable or Parcelable.
		it.putExtra("warehouse", warehouse);
		setResult(RESULT_PRINT_SET_HELP,it);
		finish() ;

	}
	//点击响应事件
	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		    case R.id.img_common_delete://点击删除图标
		    	et_quick_search.setText("") ;
		    	mode=1;//进入页面加载模式
		        page=1;
		        // Before the first load finishes, adapter is null and the lists are left as they
		        // are.
		        if (adapter!= null)
		        {
		        	listShop.clear();
		            list.clear();
		            adapter.clear();
		        }
		        new MyTask().execute();
		    	break ;
		    case R.id.img_common_find://点击快速查询图标
		    	page=1;
		    	 // Mode 3 makes doInBackground send the search box text as findbox.
		    	 mode=3;
		            if (adapter!= null){
		            	//清空数组元素以重新指向
		            	listShop.clear();
		                list.clear();
		                //在删除所有Item
		                adapter.clear();
		            }
		            new MyTask().execute();
		    	break ;
		    case R.id.im_shop_back://点击返回键
		    	onBackPressed();
		    	break ;
		    case R.id.img_add1://点击“+”号
		    	intent = new Intent(this,PrintSetAddActivity.class);
		        startActivity(intent);
		    	break ;

		    default:break ;
		}
	}

	//OnScrollListener监听器
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This fires when scrolling stops with the last row, the footer, in view; isLoading blocks
		// a second request while one is running.
		if(totalItemCount ==lastVisibleItem&&scrollState ==SCROLL_STATE_IDLE){
			if(!isLoading){
				isLoading =true ;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE) ;
				onLoad() ;
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// This is one past the last visible index, so it equals totalItemCount at the very bottom.
		lastVisibleItem  =firstVisibleItem + visibleItemCount ;
		this.totalItemCount = totalItemCount ;
	}
	//多线程类----处理打印端口信息
	class MyTask extends AsyncTask<String , List<String> , ArrayList<WareHouse>>
	{
		private ArrayList<WareHouse> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading =true ;
			// The copy is taken on the UI thread before the background work starts, so the new
			// page is appended after the rows already shown.
			rows = new ArrayList<WareHouse>(listShop);
		}
		@Override
		protected void onPostExecute(ArrayList<WareHouse> result)
		{
			super.onPostExecute(result);
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss() ;
				dialog = null ;
			}
			// A null result means an error, a syserror or a total below 1. If nothing has loaded
			// yet, an empty adapter is set and the counters are zeroed; otherwise the rows already
			// shown stay.
			if(result ==null){
			if(listShop.isEmpty()){
			adapter = new PrintSetAdapter(PrintSetHelpActivity.this,list) ;//list是一个空集合，传递给适配器
			lv_store.setAdapter(adapter);
			showNumber =0 ;
			total =0 ;
			showNumber() ;
			}
				isLoading = false ;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE) ;
			}else{
				listShop = result;
				// result holds every row so far, so with 20 rows per page this is 20 after page 1
				// and 40 after page 2.
				showNumber = result.size() ; //目前显示的记录数
				if(adapter ==null){
					isLoading =false ;
					adapter = new PrintSetAdapter(PrintSetHelpActivity.this,result) ;
					lv_store.setAdapter(adapter) ;
					showNumber() ;
				}else{
					isLoading = false ;
					// The adapter receives the full accumulated list, not just the new page.
					adapter.onDateChange(result) ;
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE) ;
					showNumber() ;
				}
			}
		}
		//业务逻辑处理
		@Override
		protected ArrayList<WareHouse> doInBackground(String... params)
		{
			// The dialog is posted to the UI thread, so it may appear after the request has
			// already begun.
			showProgressBar();

			//必要参数
			try {
				// 第一步：构造请求参数
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "prtid");
				jsonObject.put("order", "asc");
				jsonObject.put("noused", 0);
				jsonObject.put("fieldlist", "prtid,prtname,ipstr,port");

				//针对点击快速搜块中的查询图标时
				if(mode==3){
					String findbox= et_quick_search.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("printsetlist", jsonObject,0);

				//第二步：解析Json数据包
				JSONObject json = new JSONObject(response);

				// A syserror is shown in a prompt on the UI thread, and the task then falls
				// through to return null.
				if (json.has("syserror"))
				{
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							ShowDialog.showPromptDialog(PrintSetHelpActivity.this, "", "", syserror);
						}
					});
				}
				else
				{
					// Written on the background thread and read later by onLoad and showNumber.
					total = json.getInt("total");//总共的记录数

					// page advances only when the server reports at least one record.
					if(total>=1){
						page++;
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject obj = jsonArray.getJSONObject(i);

							// The response uses upper-case keys; a missing key throws
							// JSONException, which the catch below handles.
							String prtid = obj.getString("PRTID");//编号
							String prtname = obj.getString("PRTNAME");//名称
							String ipstr=obj.getString("IPSTR");
							String port=obj.getString("PORT");

							WareHouse warehouse = new WareHouse();
							warehouse.setHouseid(prtid);
							warehouse.setHousename(prtname);
							warehouse.setIpstr(ipstr);
							warehouse.setPort(port);

							//将数组填充内容
							rows.add(warehouse);
						}
						return rows;//将填满数值的数组列表返回
					}
				}
			} catch (final Exception e) {
				// Any failure, network or parsing, shows the same connection toast and ends in a
				// null result.
				e.printStackTrace();
				runOnUiThread(new Runnable()
				{//使用UI委托线程
					@Override
					public void run()
					{
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常",Toast.LENGTH_LONG).show();
					}
				});
			}
			//在加载网络数据包过程中有出错或无数据的情况都返回null值
			return null ;
		}
	}
	//显示记录数据
	public void showNumber()
	{
		// Appending "" turns the int into text; a bare int would be taken as a resource id.
		tv_showRecord.setText(showNumber + "");//已加载
		tv_totalRecord.setText(total + "");	//总记录数
	}
	//显示进度对话框   该方法使用UI委托线程
	public void showProgressBar()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// dialog is assigned on the UI thread and dismissed in onPostExecute.
				dialog = LoadingDialog.getLoadingDialog(PrintSetHelpActivity.this);
				dialog.show();
			}
		});

	}
}
