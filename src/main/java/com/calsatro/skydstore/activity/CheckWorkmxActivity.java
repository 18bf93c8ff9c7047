/*
 * Shows a paged list of check-work detail rows fetched from the server and filtered by a chosen
 * day, an optional warehouse and optional search text. The save button runs the first query, and
 * it must be pressed before the find and clear buttons will query. MyTask builds the request URL
 * from the fields page, date, startTime and houseid, then parses the JSON off the UI thread.
 * onPostExecute appends each page to listMybuy and refreshes the counters. Scrolling to the footer
 * calls onLoad, which asks for the next page until showNumber reaches the server's total.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.CheckWorkmxAdapter;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.DragTopLayout;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckWorkmxActivity extends Activity implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener{
	private ListView lv_mybuy;
	private TextView tv_showRecord, tv_totalRecord,housename,startTimeTxt_zb,showImageTxt;
	private Intent intent;
	private ImageView Imageshow;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private LinearLayout llcheckLayout;
	private Button saveBtn;
	private Context mContext;
	private ImageButton clearBtn, findBtn,houseBtn;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Filled by onScroll and read by onScrollStateChanged to tell when the footer row is on
	 * screen.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Set to true while a page load is in flight, so that further idle scroll events do not start
	 * a second MyTask.
	 */
	private boolean isLoading;
	// 快速查询编辑栏
	private EditText searchTxt;
    private ArrayList<Jxchz> list =new ArrayList<Jxchz>();
	private String accid, accname,param, key,epname;
	private String epid;
	private String startTime,houseid,houseString;
	private String daString;
	/**
	 * page is the next page to request, and date selects the URL form: 1 sends no search text and
	 * 3 adds findbox. showNumber counts the rows held so far.
	 */
	private int page = 1,date=1,showNumber;
	/**
	 * Row count across all pages as reported by the server's "total" field. It is overwritten by
	 * every response.
	 */
	private int total;
	private AQuery aq;
	private Dialog dialog;
	/**
	 * sumtag stays 0 until the save button first runs a query. After that, the save, find and
	 * clear buttons clear the adapter before querying again.
	 */
	private int sumtag = 0, sumSeach = 0,pagesize=Constants.ROWS;
	private DragTopLayout drag_layout;
	private Jxchz mybuy;
	Calendar calendar = Calendar.getInstance();
	/**
	 * Collects the rows of every page loaded since the last reset. onPostExecute hands this same
	 * list to the adapter.
	 */
	ArrayList<Jxchz> listMybuy = new ArrayList<Jxchz>();
	private CheckWorkmxAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
		setContentView(R.layout.activity_check_workmx);
		MyApplication.listActivity.add(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		aq = new AQuery(this);
		mContext = this;
		// Views must be looked up before initListener attaches listeners to them.
		setupView();
		
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		// The value built from epid is appended right after accid in every request URL that MyTask
		// builds.
		key = SingatureUtil.getSingature(epid);
		epname = MainActivity.epname;
	
		initListener();
		datelistener2();
	}

	/**************************************** 初始化监听 ********************************************/
	private void initListener() {
		aq.id(R.id.img_common_back_option).clicked(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
		// Each view gets its own MyClick instance, which dispatches on the clicked view's id.
		startTimeTxt_zb.setOnClickListener(new MyClick());		
		houseBtn.setOnClickListener(new MyClick());
		housename.setOnClickListener(new MyClick());	
		clearBtn.setOnClickListener(new MyClick());
		findBtn.setOnClickListener(new MyClick());
		Imageshow.setOnClickListener(new MyClick());
		searchTxt.addTextChangedListener(new MyWatcher());
		saveBtn.setOnClickListener(new MyClick());
		lv_mybuy.setOnItemClickListener(this);
		lv_mybuy.setOnScrollListener(this);
	}
	private void setupView() {
		aq.id(R.id.tv_common_title_option).text("考勤明细");
		aq.id(R.id.img_common_options_option).visibility(View.GONE);	
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		startTimeTxt_zb = (TextView) findViewById(R.id.tv_startTime_zb);
		startTimeTxt_zb.setText(df.format(new Date()));
		housename = (TextView) findViewById(R.id.edt_guesttype_gv_a);
		// houseString is still unset when the screen is created, so the warehouse label starts out
		// empty and no houseid is sent.
		housename.setText(houseString);
		houseBtn = (ImageButton) findViewById(R.id.ImgBtn_guesttype_gv_a);		
		searchTxt = (EditText) findViewById(R.id.et_quick_search);
		llcheckLayout = (LinearLayout) findViewById(R.id.rl2_check);
		Imageshow = (ImageView) findViewById(R.id.textView11);
		showImageTxt =  (TextView) findViewById(R.id.intv);
		// 查询|删除
		findBtn = (ImageButton) findViewById(R.id.img_common_find);
		clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
		// <<顶部整体布局（包含底部查询结果以及统计数目)
		drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
		// <显示结果数目|总共结果
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		saveBtn = (Button) findViewById(R.id.btn_save_gv_a);

		lv_mybuy = (ListView) findViewById(R.id.lv_guestvip);

		inflater = LayoutInflater.from(getApplicationContext());
		// The footer is added before any adapter is set, and its loading row stays hidden until a
		// scroll-triggered load shows it.
		footer = inflater.inflate(R.layout.listview_footer_item, null);		
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);// 隐藏
		lv_mybuy.addFooterView(footer);
	}
	private void datelistener2() {
		dateListener2 = new DatePickerDialog.OnDateSetListener() {		
			@Override
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// The picker's month is zero-based, so it is shifted by one and zero-padded. For
				// example, mounth 2 and day 5 produce "-03-05".
				startTimeTxt_zb.setText(year + "-" + (mounth + 1 > 9 ? (mounth + 1) : ("0" + (mounth + 1))) + "-" + (day > 9 ? day : ("0" + day)));
				// Keeping the chosen date in calendar lets the next picker open on it.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode. The warehouse picker returns code 4 along with a serialized
		// WareHouse under "store".
		switch (resultCode) {						
			case 4:				
					WareHouse store = (WareHouse) data.getSerializableExtra("store");
					houseid = store.getHouseid();
					Log.v("llk", houseid);
					houseString = store.getHousename();
					housename.setText(houseString);
				break;
				default:break;
		}
	
	}

private void onLoad() {
	// Every row has arrived once the held count equals the server total. For example, with total
	// 45 and 20 rows per page, the third load brings showNumber to 45 and loading stops.
	if (showNumber == total){
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		isLoading = false;
		Toast.makeText(CheckWorkmxActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
	}else{
		new MyTask().execute();
	}
}

	class MyTask extends AsyncTask<String, Void, ArrayList<Jxchz>> {

		@Override
		protected void onPostExecute(ArrayList<Jxchz> result) {
			super.onPostExecute(result);
			// The dialog was created by showProgressBar. It is cleared here so that the next query
			// creates a fresh one.
			if(dialog != null && dialog.isShowing()){
				 dialog.dismiss();
				 dialog = null;
			}
			Log.v("lk", "sssss");
			// A null result covers both "no data" and a failed parse. The shown count keeps the
			// rows already loaded, and total is set to 0 only when no rows are held.
			if(result==null){
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				adapter = new CheckWorkmxAdapter(CheckWorkmxActivity.this , list);
				lv_mybuy.setAdapter(adapter);
				showNumber = list.size();
				if (list.isEmpty()) {
					total = 0;
				}
				showNumber();				
			}else{
				// Aliasing result, list and listMybuy to one growing list makes showNumber the
				// running count. For example, 20 rows followed by 20 more gives 40.
				listMybuy.addAll(result);
				result = listMybuy;
				list = result;
				showNumber = result.size();
				// The first response creates and sets the adapter. Later pages reuse that adapter
				// through onDataChange.
				if (adapter == null) {
					isLoading = false;
					adapter = new CheckWorkmxAdapter(CheckWorkmxActivity.this ,result);
					lv_mybuy.setAdapter(adapter);				
					showNumber();
				} else {
					isLoading = false;
					adapter.onDataChange(result);				 
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					 showNumber();
				}			
			}
		}

		@Override
		protected ArrayList<Jxchz> doInBackground(String... params) {
			// doInBackground runs off the UI thread, so showProgressBar posts the dialog creation
			// to the UI thread.
			showProgressBar();
			String str = null;
			if(date == 1){
				// houseid is added only when the warehouse label has text, so clearing the label
				// drops the warehouse filter.
				if(housename.getText().toString().trim().equals("")){
					str = Constants.HOST + "action=checkworklistmx&accid=" + accid + key + "&page=" + page 
						+ "&epid=" + epid + "&rows=" + pagesize + "&classday=" + startTime;
					Log.v("lk", str);
				}else{
					str = Constants.HOST + "action=checkworklistmx&accid=" + accid + key + "&page=" + page 
							+ "&epid=" + epid + "&rows=" + pagesize + "&classday=" + startTime  + "&houseid=" + houseid;
				
				}				
			}
			else if(date == 3){
				String param = searchTxt.getText().toString();
				// 对查询内容编码，避免空格或特殊字符破坏请求地址
				try {
					// If encoding fails, the raw search text is sent unchanged.
					param = URLEncoder.encode(param, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(housename.getText().toString().trim().equals("")){
					str = Constants.HOST + "action=checkworklistmx&accid=" + accid + key + "&page=" + page 
							+ "&epid=" + epid + "&findbox=" + param + "&rows=" + pagesize + "&classday=" + startTime;
						Log.v("lk", str);
				}else{
					str = Constants.HOST + "action=checkworklistmx&accid=" + accid + key + "&page=" + page 
							+ "&findbox=" + param + "&epid=" + epid + "&rows=" + pagesize + "&classday=" + startTime  + "&houseid=" + houseid;
				}
			}
			android.util.Log.v("职员列表：", "..." + str + "...");
			Log.v("lk", str);
			URI uri = URI.create(str);
			try {
				String string = HttpUtils.get(uri);
				JSONObject json = new JSONObject(string);	
				// A JSONException from the parse is caught below and reported to the user as a
				// network error.
				total = Integer.parseInt(json.getString("total"));	
				if(total>=1){
					// page advances only when the response has rows, so the next scroll load
					// requests the following page.
					page++;
					JSONArray jsonArray = json.getJSONArray("rows");
					ArrayList<Jxchz> rows = new ArrayList<Jxchz>();
					Log.v("info",jsonArray.toString() );
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						// getString throws JSONException when a key is absent. A single incomplete
						// row therefore discards the whole page and falls through to the catch.
						String sort2 = obj.getString("EPNAME");
						String sort3 = obj.getString("HOUSENAME");
						String sort1 = obj.getString("CHECKTIME0");
						String sort4 = obj.getString("UPTAG0");
						String sort5 = obj.getString("CHECKTIME1");
						String qimo = obj.getString("CDZTBJ0");
						String pankui = obj.getString("CDZTBJ1");
					    String retail = obj.getString("UPTAG1");
					    String chushi = obj.getString("ID");
					    String diaoru = obj.getString("CLASSID");    
				
						mybuy = new Jxchz();
						mybuy.setSort1(sort1);
						mybuy.setSort2(sort2);
						mybuy.setSort3(sort3);							
						mybuy.setSort4(sort4);
                        mybuy.setSort5(sort5);
                        mybuy.setPankui(pankui);
                        mybuy.setQimo(qimo);
                        mybuy.setRetail(retail);
                        mybuy.setChushi(chushi);
                        mybuy.setDiaoru(diaoru);
					    rows.add(mybuy);
					}
					Log.v("lk", "sssssssssssssssssswre");
					// onPostExecute appends this page to listMybuy, which keeps the rows of
					// earlier pages.
					return rows;
				}else if(total==0){
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							Toast.makeText(CheckWorkmxActivity.this,
									"无数据", Toast.LENGTH_SHORT).show();							
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(CheckWorkmxActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
				Log.v("info", "json解析异常或请求错误！");
			}
			return null;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loading starts only when the last visible position reaches the item count, the list is
		// idle and no load is running. The footer counts as an item, so it must be on screen.
		if (lastVisibleItem == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The drag layout's touch mode is refreshed on every scroll from AttachUtil's check of the
		// list.
		drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(lv_mybuy));	
		// The sum is one past the last visible position. For example, a first visible item of 10
		// with 6 visible gives 16, which equals a totalItemCount of 16 at the end.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.v("lk", String.valueOf(position));
	}
	
	public void showNumber(){
		tv_showRecord.setText(showNumber + "");
		tv_totalRecord.setText(total + "");
		
	}

	public void showProgressBar() { // 请稍后...
		runOnUiThread(new Runnable() {
            @Override
            public void run() {
				dialog = LoadingDialog.getLoadingDialog(CheckWorkmxActivity.this);
				dialog.show();
            }
        });
	}
	
	/*********************************************** 查询监听 *********************************************/

	class MyWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String str = s.toString();
			// The clear button is shown only while the search box has text.
			if (str.length() > 0) {
				clearBtn.setVisibility(View.VISIBLE);
			} else {
				clearBtn.setVisibility(View.GONE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Typing in the search box re-displays the current counters and does not start a
			// query.
			tv_showRecord.setText(showNumber + "");
			tv_totalRecord.setText(total + "");
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	private class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.textView11:
				// Toggles the filter panel, and swaps the icon and hint text to match its new
				// state.
				if(llcheckLayout.getVisibility()==View.VISIBLE){
					llcheckLayout.setVisibility(View.GONE);
					Imageshow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_chidao_down));
					showImageTxt.setText("点击右侧图标显示查询条件");
				}else if(llcheckLayout.getVisibility()==View.GONE){
					llcheckLayout.setVisibility(View.VISIBLE);
					Imageshow.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_chidao));
					showImageTxt.setText("点击右侧图标全屏显示数据");
				}
				break;
				case R.id.tv_startTime_zb:
					// The picker opens on the last date chosen, or on today before any choice is
					// made.
					DatePickerDialog dialog2 = new DatePickerDialog(CheckWorkmxActivity.this,dateListener2, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
 				    dialog2.show();	 				    
				break;
				case R.id.edt_guesttype_gv_a:
				case R.id.ImgBtn_guesttype_gv_a://所属仓库选择							
					intent = new Intent();
					intent.putExtra("accid", accid);
					intent.setClass(CheckWorkmxActivity.this, HouseHelpActivity.class);
					// Request code 1 is passed here, but onActivityResult picks up the chosen
					// warehouse by result code 4.
					startActivityForResult(intent, 1);	
				break;
				case R.id.btn_save_gv_a://保存按钮					
					// The query day is read from the date label only here and in the find branch.
					// The clear branch reuses the last value read.
					startTime = startTimeTxt_zb.getText().toString().trim();	
					if (sumtag == 0) {
						sumtag = 1;
					} else if (sumtag == 1) {
						adapter.clear();
					}
					// With empty search text, date is 1 and no findbox is sent. Otherwise date is
					// 3.
					if (searchTxt.getText().toString().equals("")) {
						date = 1;
					}else if(!searchTxt.getText().toString().equals("")){
						date = 3;	
					}
					// Resetting page to 1 makes the new query start from the first page of
					// results.
					page = 1;
					new MyTask().execute();
					break;
				case R.id.img_common_delete:
					// Emptying the box fires MyWatcher, which hides the clear button. The re-query
					// that follows uses date 3 with an empty findbox.
					searchTxt.setText("");
					if (sumtag == 0) {
						Toast.makeText(CheckWorkmxActivity.this, "请点击查询按钮开始查询", Toast.LENGTH_SHORT)
								.show();
					} else if (sumtag == 1) {
						adapter.clear();
						page = 1;
						date = 3;
						new MyTask().execute();						
					}
					break;
				case R.id.img_common_find:
					// Before the first save-button query no adapter exists, so the user is only
					// prompted to press it.
					if (sumtag == 0) {
						Toast.makeText(CheckWorkmxActivity.this, "请点击查询按钮", Toast.LENGTH_SHORT)
								.show();
					} else if(sumtag == 1){
						startTime = startTimeTxt_zb.getText().toString().trim();
						adapter.clear();	
						page = 1;
						date = 3;
						new MyTask().execute();
					}
					break;

			default:
				break;
			}
		}
	}
}
