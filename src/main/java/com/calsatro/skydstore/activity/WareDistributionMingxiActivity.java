/*
 * Shows a paged list of notes for one ware, under a header with the ware number, name and image,
 * and opens a colour-by-size amount grid when a row is tapped. onCreate reads account fields from
 * MainActivity and the intent extras, then MyTask fetches one page at a time: page advances on
 * each successful reply, onPostExecute appends the rows to list, and the adapter draws them.
 * myScroll calls onLoad when the list rests with its footer in view and no request is running,
 * which starts the next MyTask until total rows are held. Tapping a row runs getColorAndSizeTask,
 * which refills colorList, sizeList and amountList for initDialog. Each row's horizontal scroll
 * view is registered in mHScrollViews so that all rows and the header scroll together.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.GlideRoundTransform;
import com.calsatro.skydstore.view.WAREMINGXIScollView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields here are shared by the UI thread and by both tasks' doInBackground, which read list,
 * page, key and the ids from a worker thread.
 */
public class WareDistributionMingxiActivity extends Activity {


	/**
	 * Set true by MyTask.onPreExecute and by the scroll listener before onLoad, and cleared in
	 * MyTask.onPostExecute, so only one page request starts per scroll-to-end.
	 */
	private boolean isLoading;
	/**
	 * Rebuilt by each task before its request, with the signature appended only after the URL has
	 * been logged.
	 */
	private String uri;
	private WareDisMINGXIAdapter adapter;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Written by onScroll as first visible plus visible count, and compared with totalItemCount in
	 * onScrollStateChanged to detect the end of the list.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	/**
	 * Recomputed from epid at the start of every request, not only in onCreate.
	 */
	private String key;
	
	/**
	 * Held by this instance only. The header scroll view is registered
	 * first, then one per inflated row, and onScrollChanged moves them all together.
	 */
	protected List<WAREMINGXIScollView> mHScrollViews = new ArrayList<WAREMINGXIScollView>();
	/**
	 * Created on the UI thread by showProgressBar for each request; MyTask dismisses and nulls it,
	 * while getColorAndSizeTask only dismisses it.
	 */
	private Dialog dialog;
	private Context context;
	/**
	 * Starts at 1 and is advanced only by MyTask after a reply with total of at least 1, so a
	 * failed or empty request asks for the same page next time.
	 */
	private int page = 1;
	private TextView showRecord;
	private TextView totalRecord;
	private String imageurl;
	private ImageView showImage;
	private ImageButton img_btn;
	private String houseid;
	private String saleid;
	private String custid;
	private TextView tv_brand;
	private TextView tv_discount;
	private String wareno;
	private String warename;
	private String wareid;
	/**
	 * Replaced by MainActivity.accid in onCreate before any request is built.
	 */
	private String accid = "1";
	private String epid;
	private String accname;
	private String epname;
	private String noteno;
	private String statetag;
	private String flattag;
	
	/**
	 * These four are reassigned by every initDialog call and stay null until the first dialog
	 * opens; row clicks clear them before a new grid is built.
	 */
	private LinearLayout ll_color;
	private LinearLayout ll_size;
	private LinearLayout ll_amount;
	private TableLayout table;


	// 当前触摸的滑动视图
	public	HorizontalScrollView mTouchView;
	private WAREMINGXIScollView headerScroll;

	/**
	 * Row count reported by the server; onLoad stops requesting once list holds this many rows.
	 */
	private int total;
	private int listSize;
	/**
	 * This object is appended to page by page and is the same list the adapter holds.
	 */
	private List<Wareouth> list = new ArrayList<Wareouth>();
	public ListView listView;
	
	
	/**
	 * Each map uses the lowercase keys colorname and colorid; sizeList uses sizename and sizeid;
	 * amountList uses colorid, sizeid and amount.
	 */
	List<Map<String, String>> colorList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> sizeList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> amountList = new ArrayList<Map<String, String>>();
	
	
	
	

	/**
	 * Account fields must be read before the signature is computed, and initView must run before
	 * MyTask, because onPostExecute uses the footer, the list view and the record labels.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ware_distribution_mingxi);
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		key = SingatureUtil.getSingature(epid);
		context = this;
		initView();
		// 初始化加载数据
		new MyTask().execute();
		// Attaching the listeners after execute() still happens first, since onPostExecute can
		// only run on the UI thread once onCreate returns.
		setlistner();
	}

	/**
	 * The scroll listener drives paging; the close button behaves like the back key.
	 */
	private void setlistner() {
		listView.setOnScrollListener(new myScroll());
		
		img_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WareDistributionMingxiActivity.this.onBackPressed();
			}
		});

	}



	/**
	 * 初始化控件资源
	 */
	private void initView() {
		flattag  = getIntent().getStringExtra("flattag");
		img_btn = (ImageButton) findViewById(R.id.img_quickadd_close);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		showImage = (ImageView) findViewById(R.id.listitem_image);
		tv_brand = (TextView) findViewById(R.id.tv_brand);
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		wareid = getIntent().getStringExtra("wareid");
		wareno = getIntent().getStringExtra("wareno");
		warename = getIntent().getStringExtra("warename");
		imageurl = getIntent().getStringExtra("imageurl");
		noteno = getIntent().getStringExtra("noteno");
		houseid = getIntent().getStringExtra("houseid");
		saleid = getIntent().getStringExtra("saleid");
		custid = getIntent().getStringExtra("custid");
		tv_brand.setText(wareno);
		tv_discount.setText(warename);
		listView = (ListView) findViewById(R.id.infoList);
		// The footer is inflated hidden and added before MyTask sets the adapter, so it sits below
		// every page; the scroll listener makes it visible while a page loads.
		inflater = LayoutInflater.from(getApplicationContext());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		headerScroll = (WAREMINGXIScollView) findViewById(R.id.item_scroll_title);
		// The header scroll view is registered first, so addHViews can copy its offset to the
		// first rows inflated.
		mHScrollViews.add(headerScroll);
		// An empty image path falls back to the default photo; otherwise the path is appended to
		// Constants.IMAGE_HOST and drawn with rounded corners.
		if (!imageurl.equals("")) {
			Glide.with(context)
					.load(Constants.IMAGE_HOST + imageurl).crossFade()
					.transform(new GlideRoundTransform(context)).into(showImage);
		} else {
			showImage.setImageResource(R.drawable.default_photo);
		}

	}

	/**
	 * 滑动加载更多数据
	 */
	private void onLoad() {
		// With, say, 20 rows per page and total 45, after two pages list holds 40, so page 3 is
		// fetched; once it holds 45, the footer is hidden and the all-loaded toast shows.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}

	}

	/**
	 * 显示滚动圈圈
	 */
	public void showProgressBar() {
		// Called from doInBackground on a worker thread, so creating and showing the dialog is
		// posted to the UI thread; each call replaces the dialog field.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(WareDistributionMingxiActivity.this);
				dialog.show();
			}
		});
	}



	


	/**
	 * 处理
	 * 
	 * @param hScrollView
	 */
	public void addHViews(final WAREMINGXIScollView hScrollView) {
		// A newly inflated row copies the scroll offset of the last registered view so it lines up
		// with the rest: if the header sits at 240, the new row is sent to 240.
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			final WAREMINGXIScollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				// Posted to the list so the scroll runs later on the UI thread, after the row has
				// been attached; an offset of 0 needs no call, because new views start there.
				listView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		// Registered only after its offset is read, so it copies from an earlier view and not from
		// itself; recycled rows never reach here again, so each view is held once.
		mHScrollViews.add(hScrollView);

	}

	/**
	 * 滑动
	 * 
	 * @param x
	 * @param y
	 */
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Moves every registered view to the new offset, passing y unchanged.
		for (WAREMINGXIScollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView)

				scrollView.smoothScrollTo(x, y);
		}
	}

	/**
	 * @descripe: 这是设置文本颜色
	 */

	private void checkStrAndSetTxt(TextView tv, String str) {
		// Only "0" and "0.00" are greyed; other values get the view's original text colour.
		if (tv.getTag() == null) {
			// The first call caches the view's original colours in its tag, so a recycled row that
			// was greyed for zero gets its normal colour back for a non-zero value.
			tv.setTag(tv.getTextColors());
		}
		if (str.toString().trim().equals("0.00") || str.toString().trim().equals("0")) {
			tv.setTextColor(getResources().getColor(R.color.common_underline));
			tv.setText(str);
		} else {
			tv.setTextColor((ColorStateList) tv.getTag());
			tv.setText(str);
		}
	}

	/**
	 * Keeps the text before the first dot: "12.50" gives "12" and "-3.7" gives "-3"; text with no
	 * dot, or with a dot at index 0 such as ".5", is returned unchanged.
	 */
	private String getIntMoney(String str) {
		int intdex = str.indexOf(".");
		String slpValue = "";
		if (intdex > 0) {
			slpValue = str.substring(0, str.indexOf("."));
		} else {
			slpValue = str;
		}
		return slpValue;
	}
	/**
	 * 加载颜色尺码等数据的展示
	 */
	private void initDialog(){
		// Builds a new dialog from the three lists on each call: one label per size plus a
		// subtotal label, one header per colour, one subtotal per colour, and a table row per size
		// holding a cell per colour.
		Dialog alertDialog = new Dialog(this,R.style.imageDialog);
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_kczymx);  
		TextView warenoTxt = (TextView) alertDialog.findViewById(R.id.tv_wareno_dialog_kczymx);
		TextView warenameTxt = (TextView) alertDialog.findViewById(R.id.tv_warename_dialog_kczymx);
		ll_color = (LinearLayout) alertDialog.findViewById(R.id.linear_colorlist);
		ll_size = (LinearLayout) alertDialog.findViewById(R.id.lineare_sizelist);
		ll_amount = (LinearLayout) alertDialog.findViewById(R.id.linear_amountlist);
		table = (TableLayout) alertDialog.findViewById(R.id.tablelayout);
		// Every cell is 60 pixels high; fixed widths are 130 pixels, since setWidth and setHeight
		// take pixels.
		int k = 60;
		TextView sizenameTxt = (TextView) alertDialog.findViewById(R.id.txt_sizename);
		sizenameTxt.setWidth(130);
		sizenameTxt.setHeight(k);
		warenoTxt.setText(wareno);
		warenameTxt.setText(warename);
		
		
		TextView tv = null;
		
		for(int q = 0;q < sizeList.size(); q++){
			tv = new TextView(this);
			tv.setWidth(130);
			tv.setHeight(k);
			tv.setText(sizeList.get(q).get("sizename"));
			tv.setGravity(Gravity.CENTER);
			ll_size.addView(tv);
		}
		tv = new TextView(this);
		tv.setWidth(130);
		tv.setHeight(k);
		tv.setText("小计");
		tv.setGravity(Gravity.CENTER);
		ll_size.addView(tv);
		
		for(int s = 0; s < colorList.size();s++){
			//设定动态宽高
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, k, 1);
			tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setText(colorList.get(s).get("colorname"));
			tv.setGravity(Gravity.CENTER);
			ll_color.addView(tv);
		}
		for(int s = 0; s < colorList.size();s++){
			//设定动态宽高
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, k, 1);
			tv = new TextView(this);
			tv.setLayoutParams(params);
			tv.setHint("0");
			tv.setHintTextColor(getResources().getColor(R.color.common_underline));
			 int n = 0;//小计（列的累加数）
			// Adds up every amount with this colour's id across all sizes: amounts 3 for one size
			// and 5 for another give a subtotal of 8. Amounts must be integer text for parseInt.
			for(int i =0;i<amountList.size();i++){
				if(colorList.get(s).get("colorid").equals(amountList.get(i).get("colorid"))){
					n = n + Integer.parseInt(amountList.get(i).get("amount"));
				}
			}
			if(n != 0){ //如果小计为0则显示未设置的0。
				tv.setText(n+"");
			}
			tv.setTextColor(getResources().getColor(R.color.font_text_color));
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);
		}
		//生成表格数据
		for(int q =0;q<sizeList.size();q++){
			String sizeid = sizeList.get(q).get("sizeid");
			TableRow tr = new TableRow(this);
			for(int w=0;w<colorList.size();w++){
				String colorid = colorList.get(w).get("colorid");
				TextView etv = new TextView(this);
				etv.setBackground(null);
				etv.setTextColor(getResources().getColor(R.color.font_text_color));
				
				etv.setHint("0");
				etv.setHintTextColor(getResources().getColor(R.color.common_underline));//设置提示文字的颜色
				etv.setTextSize(14);
				etv.setWidth(130);
				etv.setGravity(Gravity.CENTER);
				etv.setHeight(k);
				//设置数量
				if(amountList.size() != 0){
					for(int j =0;j<amountList.size();j++){
					Map<String,String> map = amountList.get(j);
					if(sizeid.equals(map.get("sizeid")) && colorid.equals(map.get("colorid"))){
					etv.setText(amountList.get(j).get("amount"));
					}
				}
				}
					tr.addView(etv);
			
		}
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, k, 1);
			table.addView(tr, params);
			alertDialog.show();  
		}
		
		
		
		
		
	}
	
	
	/*
	 * 获取单号的颜色尺码数量
	 * */
	class getColorAndSizeTask extends AsyncTask<String,Void,List<String>>{

		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			initDialog();
			// The loading dialog is dismissed only after initDialog has built and shown the grid.
			dialog.dismiss();
			
		}

		@Override
		protected List<String> doInBackground(String... params) {
			WareDistributionMingxiActivity.this.showProgressBar();;
			// The position indexes list, which is read here on the worker thread.
			int p = Integer.valueOf(params[0]);
			key = SingatureUtil.getSingature(epid);
			 uri = Constants.HOST
						+ "action=getwarepeimsum" + "&page="
						+ page + "&rows=" + Constants.ROWS
						+ "&noteno="+ list.get(p).getNoteno() + "&houseid="+houseid
						+"&custid="+custid+"&saleid="+saleid+"&wareid="+wareid+"&accid="+accid;
					// 日志中不输出签名
					Log.v("lk", uri);
					uri += key;
					URI uriwirte = URI.create(uri);
					String jsonText = HttpUtils.get(uriwirte);
					try {
						JSONObject json = new JSONObject(jsonText);

						// The raw reply text is searched for syserror; when present, its message
						// is shown in a prompt dialog on the UI thread, and the three lists are
						// not touched.
						if (jsonText.contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ShowDialog.showPromptDialog(WareDistributionMingxiActivity.this, accid, accname,
											syserror);
								}
							});

						} else {
							int result = json.getInt("result");
							// The three lists are emptied first and refilled only when result > 0.
							colorList.clear();
							sizeList.clear();
							amountList.clear();
							if (result > 0) {
								//获取颜色及id
									JSONArray jsonArrayColor = json.getJSONArray("colorlist");
									for(int n = 0;n<jsonArrayColor.length();n++){
										Map<String,String> map = new HashMap<String, String>();
										JSONObject colorob = jsonArrayColor.getJSONObject(n);
										String colorName = colorob.getString("COLORNAME");
										String colorId = colorob.getString("COLORID");
										map.put("colorname", colorName);
										map.put("colorid", colorId);
										colorList.add(map);
									}
									//获取尺码及id
									JSONArray jsonArraySize = json.getJSONArray("sizelist");
									for(int n = 0;n<jsonArraySize.length();n++){
										Map<String,String> map = new HashMap<String, String>();
										JSONObject colorob = jsonArraySize.getJSONObject(n);
										String sizename = colorob.getString("SIZENAME");
										String sizeid = colorob.getString("SIZEID");
										map.put("sizename", sizename);
										map.put("sizeid", sizeid);
										sizeList.add(map);
									}
									//颜色尺码对应的数量列表
									JSONArray jsonArrayAmount = json.getJSONArray("amountlist");
									// Each amount entry pairs a colour id and a size id with its
									// amount as text; initDialog matches cells on both ids.
									for(int k = 0;k < jsonArrayAmount.length();k++){
										Map<String,String> map = new HashMap<String, String>();
										JSONObject obj = jsonArrayAmount.getJSONObject(k);
										String colorId = obj.getString("COLORID");
										String sizeId = obj.getString("SIZEID");
										String amount = obj.getString("AMOUNT");
										map.put("colorid", colorId);
										map.put("sizeid", sizeId);
										map.put("amount", amount);
										amountList.add(map);
									}
								}
							}
					} catch (Exception e) {
						// Any failure, such as a network error, unparsable JSON or a missing key,
						// empties the three lists so the dialog shows no data, and a network toast
						// is posted to the UI thread.
						e.printStackTrace();
						colorList.clear();
						sizeList.clear();
						amountList.clear();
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


	/*
	 * 获取单号信息
	 * */
	class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
		
		/**
		 * A fresh list for each execution, filled by doInBackground and returned as that page's
		 * rows.
		 */
		private List<Wareouth> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			rows = new ArrayList<Wareouth>();
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// Dismissing and nulling the loading dialog here means a later request creates its own
			// dialog.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// After a null result isLoading is cleared, so scrolling to the end can start another
			// request. The loaded count is shown as 0 only when no rows are held.
			if(result == null){
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			}else{
				list.addAll(result);
				result = list;
				list = result;
				listSize = list.size();
			// The first page creates the adapter over list itself; later pages pass the same list
			// to onDataChange, which triggers a redraw.
			if (adapter == null) {
				adapter = new WareDisMINGXIAdapter(WareDistributionMingxiActivity.this, result);
				listView.setAdapter(adapter);
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
			}else {
				adapter.onDataChange(result);
				showRecord.setText(listSize + "");
				totalRecord.setText(total + "");
				isLoading = false;
			}
			}
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			key = SingatureUtil.getSingature(epid);
			WareDistributionMingxiActivity.this.showProgressBar();
			 uri = Constants.HOST
					+ "action=listpeiuseware" + "&page="
					+ page + "&rows=" + Constants.ROWS
					+ "&noteno="+ noteno + "&houseid="+houseid
					+"&wareid="+wareid+"&accid="+accid;
					// 日志中不输出签名
					Log.v("lk", uri);
					uri += key;
					
				URI uriwirte = URI.create(uri);
				List<Wareouth> adList = null;
				try {
					String jsonText = HttpUtils.get(uriwirte);
					JSONObject json = new JSONObject(jsonText);
					String jsonStr = json.toString();

					// The reparsed JSON is searched as text, so syserror anywhere in it takes this
					// branch; if it is not a top-level key, getString throws and the catch shows
					// the network toast.
					if (jsonStr.contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(WareDistributionMingxiActivity.this, accid, accname,
										syserror);
							}
						});
					} else {
						String result = json.toString();
						Log.v("lk", result);
						// total is stored before page is advanced; with total 0 the page stays and
						// null is returned.
						total = json.getInt("total");
						if (total >= 1) {
							page += 1;

							JSONArray data = json.getJSONArray("rows");
							for (int i = 0; i < data.length(); i++) {
								JSONObject rsult = data.getJSONObject(i);
								// 获取商品信息

								String id = rsult.getString("ID");
								String notedate = rsult.getString("NOTEDATE");
								String noteno = rsult.getString("NOTENO");
								String totalamt = rsult.getString("AMOUNT");
								String notetypename = rsult.getString("NOTETYPENAME");
								String wlname = rsult.getString("WLDWNAME");
								String operant = rsult.getString("OPERANT");
								String remark = rsult.getString("REMARK");
								
							
								// The constructor takes id, noteno, notedate, notetypename,
								// wlname, totalamt, operant, remark, an order that differs from
								// the order the fields are read.
								Wareouth wareouth = new Wareouth(id, noteno, notedate, notetypename, wlname, totalamt, operant, remark); 
								// Rows go into this page's own list, which is returned.
								// onPostExecute appends it to list, so list, result and the
								// adapter's list are one object that grows page by page.
								rows.add(wareouth);
							}
							adList = rows;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});

				}
			return adList;
		}
		
	} 

	
	/**
	 * listView 里面的内容数据
	 */
	public class WareDisMINGXIAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<Wareouth> list;

		public WareDisMINGXIAdapter(Context context, List<Wareouth> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public int onDataChange(List<Wareouth> list) {
			this.list = list;
			this.notifyDataSetChanged();
			return this.getCount();
		}

		/**
		 * Inserts at the front, shifting every existing row down one position.
		 */
		public int addItem(Wareouth object) {
			this.list.add(0, object);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		/**
		 * Removes by position; later rows move up one.
		 */
		public int deleteItem(int position) {
			this.list.remove(position);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		public int upDate(int position, Wareouth object) {
			this.list.set(position, object);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		public void clear() {
			this.list.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Sets the row's statetag to "0" and redraws it; getView shows statetag in the fourth
		 * column.
		 */
		public void revokeNote(int postion) {
			Wareouth object = this.list.get(postion);
			object.setStatetag("0");
			this.list.set(postion, object);
			this.notifyDataSetChanged();
		}

		/**
		 * Cuts each amount at its last dot before parseInt, so "12.00" counts as 12; the integer
		 * sum is returned.
		 */
		public int getTotalAmount() {
			int sum = 0;
			for (int i = 0; i < list.size(); i++) {
					String mAmount = list.get(i).getTotalamt();
				if (mAmount.contains(".")) {
					mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
				}
				sum += Integer.parseInt(mAmount);
			}
			return sum;
		}

		/**
		 * Adds each row's totalcurr parsed as a double.
		 */
		public double getTotalMoney() {
			double sum = 0;
			for (int i = 0; i < list.size(); i++) {
				sum += Double.parseDouble(list.get(i).getTotalcurr());
			}
			return sum;
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than failing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Wareouth getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is only the position, so it changes when rows are inserted or removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			
			// Rows are inflated only when no recycled view is offered; each inflation registers
			// its scroll view exactly once through addHViews.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.waredismingxi_item, null);
				// 由于在布局中使用了include标签，会走标签滑动效果
				WAREMINGXIScollView detail_title = (WAREMINGXIScollView) convertView.findViewById(R.id.item_scroll_title);
				addHViews(detail_title);
				viewHolder.tv_bianhao = (TextView) convertView.findViewById(R.id.sortNum);
				viewHolder.tv_kucun = (TextView) convertView.findViewById(R.id.textView1);
				viewHolder.tv_bcyn = (TextView) convertView.findViewById(R.id.textView2);
				viewHolder.tv_ljyn = (TextView) convertView.findViewById(R.id.textView3);
				viewHolder.tv_lsj = (TextView) convertView.findViewById(R.id.textView4);
				viewHolder.tv_jiner = (TextView) convertView.findViewById(R.id.textView5);
				viewHolder.tv_money = (TextView) convertView.findViewById(R.id.textView6);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Wareouth wareouth = list.get(position);
			String noteDateZhongjian = wareouth.getNoteno();
			// Splits the note number after its tenth character: "AB12345678901" shows "AB12345678"
			// over "901". Shorter note numbers make substring throw.
			String noteDateToday = noteDateZhongjian.substring(0, 10);
			String noteDateTime = noteDateZhongjian.substring(10, noteDateZhongjian.length());
			viewHolder.tv_bianhao.setText(noteDateToday + "\r\n" + noteDateTime);

			// For a date shaped yyyy-MM-dd, the year from characters 0 to 3 goes on the first line
			// and MM-dd from characters 5 to 9 on the second; at least ten characters are needed.
			String strTime = wareouth.getNotedate();
			strTime = strTime.substring(0, 4);
			String notetime = strTime + "\r\n"
					+ wareouth.getNotedate().substring(5, 10);
			viewHolder.tv_kucun.setText(notetime);
			viewHolder.tv_bcyn.setText(wareouth.getOperant());
			viewHolder.tv_ljyn.setText(wareouth.getStatetag());

			// The amount is cut to its integer part first, so "0.00" becomes "0" and is greyed.
			checkStrAndSetTxt(viewHolder.tv_lsj, getIntMoney(wareouth.getTotalamt()));

			viewHolder.tv_jiner.setText(wareouth.getTotalcurr());

			viewHolder.tv_money.setText(wareouth.getHousename());

			// Both regions are looked up and their listeners reset on every bind, so a recycled
			// row captures its current position and not the one it was inflated for.
			viewHolder.RelativeLayout2 = (LinearLayout) convertView.findViewById(R.id.RelativeLayout2);
			viewHolder.RelativeLayout1 = (LinearLayout) convertView.findViewById(R.id.total);
			viewHolder.RelativeLayout1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clears the grid views from the previous dialog before a new task fetches
					// this row's breakdown.
					if(ll_color != null){
						ll_color.removeAllViews();
					}
					if(ll_size != null){
						ll_size.removeAllViews();
					}
					if(table != null){
						table.removeAllViews();
					}
				new getColorAndSizeTask().execute(position+"");
					
				}
			});
			
			viewHolder.RelativeLayout2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				if(ll_color != null){
					ll_color.removeAllViews();
				}
				if(ll_size != null){
					ll_size.removeAllViews();
				}
				if(table != null){
					table.removeAllViews();
				}
				new getColorAndSizeTask().execute(position+"");
					
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's views in the row's tag so recycled rows skip the lookups; the two
		 * layout fields are refreshed on every bind.
		 */
		class ViewHolder {
			TextView tv_shanpin;
			TextView tv_bianhao;
			TextView tv_kucun;
			TextView tv_bcyn;
			TextView tv_ljyn;
			TextView tv_lsj;
			TextView tv_jiner;
			TextView tv_money;
			TextView tv_type;
			LinearLayout RelativeLayout1;
			LinearLayout RelativeLayout2;

		}
	}

	// 滑动加载
	private class myScroll implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			
			// lastVisibleItem is one past the last visible index: with 21 items including the
			// footer, first visible 14 and 7 visible, it is 21.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			WareDistributionMingxiActivity.this.totalItemCount = totalItemCount;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loading starts only when the last item, counted with the footer, is in view and
			// scrolling has stopped, so a fling past the end triggers once it settles.
			if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading) {
					// isLoading is set before onLoad, so repeated idle events cannot start a
					// second MyTask before the first one's onPreExecute runs.
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
					onLoad();
				}
			}
		}

	}
}
