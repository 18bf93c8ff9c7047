/*
 * Shows a paged, horizontally scrollable table of balance rows that are fetched from the server.
 * After onCreate reads the intent extras and sets up the views, MyTask2 posts jsonData to
 * "totalgxbalance" for four summary amounts, and on success its onPostExecute starts MyTask, which
 * posts to "listgxbalance" for one page of rows. When the list stops at its bottom, onLoad starts
 * another MyTask unless every row is already loaded. The scroll callbacks and both tasks share
 * page, total, list and isLoading. The header, the footer and every inflated row register their
 * MyCxScrollView in mHScrollViews, so a horizontal scroll in one can be mirrored to the others.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.MyCxScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CXBalancelActivity extends BaseActivity {
	private Intent intent;
	private String epid,accid,accname;
	private LayoutInflater inflater;
	private View footer;
	private ImageButton backBtn;// 返回按钮
	private TextView title,showRecord,totalRecord;//标题
	private TextView numberAmountTxt,retailAmountTxt,numberAmountTxt2,retailAmountTxt2;
	public ListView listView;
	private String sort1,sort2,sort3,panying;
	private int tag,hzfs;
	/**
	 * Sent with each list request and advanced only after a response with total > 0, so a request
	 * that fails or returns no rows asks for the same page again next time.
	 */
	private int page=1;
	/**
	 * Blocks a second page request while one is running. It is set in onScrollStateChanged and
	 * MyTask.onPreExecute, and cleared in MyTask.onPostExecute or in onLoad once every row is
	 * present.
	 */
	private boolean isLoading;
	private Dialog dialog;
	private View view;
	private List<Jxchz> list=new ArrayList<Jxchz>();
	private String stat,jsonData,grouplist;
	/**
	 * Filled by onScroll and compared in onScrollStateChanged to detect that the bottom of the
	 * list is on screen.
	 */
	private int lastVisibleItem;
    private int totalItemCount;
    private CXbalanceAdapter adapter;
    /**
     * total is replaced by the server's "total" on every page; listSize is list.size() as shown in
     * showRecord.
     */
    private int total,listSize;
    private Jxchz jxchz;
    private String qichu,retail,caigou,caigouth;
    private TextView colorTitle,sizeTitle;
    private TextView colorFoot,sizeFoot;
    
	public HorizontalScrollView  mTouchView;
	private MyCxScrollView footScroll,headerScroll;
    /**
     * The header and footer scroll views come first, then each row's scroll view as the adapter
     * inflates it; entries are never removed.
     */
    protected List<MyCxScrollView> mHScrollViews =
    		new ArrayList<MyCxScrollView>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxbalancel);
		getInfo();
		initView();
		// The summary request runs first, and the first page of rows is requested only from
		// MyTask2.onPostExecute, so the two requests never overlap.
		new MyTask2().execute(stat);
	}
	private void getInfo(){
		intent = getIntent();
		stat=intent.getStringExtra("stat");
		// Without extras, hzfs is 0, which shows only the name column in initView and in the
		// adapter.
		tag=intent.getIntExtra("tag",1);
		hzfs=intent.getIntExtra("hzfs",0);//汇总方式
		jsonData=intent.getStringExtra("json");//汇总参数
		grouplist=intent.getStringExtra("grouplist");
	}
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("供需平衡分析");

		showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);//总记录数
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		
		numberAmountTxt = (TextView) findViewById(R.id.numberamount);
		retailAmountTxt = (TextView) findViewById(R.id.textView10);
		numberAmountTxt2 = (TextView) findViewById(R.id.textView12);
		retailAmountTxt2 = (TextView) findViewById(R.id.textView12a);
		
		listView = (ListView) findViewById(R.id.infoList);
		
		// 加入页脚
        inflater = LayoutInflater.from(this);
		// The footer is created with no parent, and its load_layout stays hidden until a page
		// request starts.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        // 加入到ListView
        listView.addFooterView(footer);
        
        headerScroll = (MyCxScrollView) findViewById(R.id.item_scroll_title);
		footScroll = (MyCxScrollView) findViewById(R.id.item_scroll_foot);
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);
		
		backBtn.setOnClickListener(this);
		listView.setOnScrollListener(this);
		// hzfs 1 reveals the second header and footer columns, and 2 also reveals the third; any
		// other value leaves both hidden. This must match the columns that MyTask reads and that
		// getView fills for the same hzfs.
		switch (hzfs) {
		case 1:
			colorTitle=(TextView) findViewById(R.id.sort2);
			colorTitle.setVisibility(View.VISIBLE);
			
			colorFoot=(TextView) findViewById(R.id.textview1_jxchz);
			colorFoot.setVisibility(View.VISIBLE);

			break;
		case 2:
			colorTitle=(TextView) findViewById(R.id.sort2);
			colorTitle.setVisibility(View.VISIBLE);
			
			colorFoot=(TextView) findViewById(R.id.textview1_jxchz);
			colorFoot.setVisibility(View.VISIBLE);

			sizeTitle=(TextView) findViewById(R.id.sort3);
			sizeTitle.setVisibility(View.VISIBLE);
						
			sizeFoot=(TextView) findViewById(R.id.textview2_jxchz);
			sizeFoot.setVisibility(View.VISIBLE);
			break;

		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==backBtn.getId()){
			onBackPressed();
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	      // This is one past the last visible position, so it equals totalItemCount only when the
	      // last item, the footer, is on screen. Example: first 10 and 8 visible give 18, which
	      // matches a total of 18 items.
	      lastVisibleItem = firstVisibleItem + visibleItemCount;
	      this.totalItemCount = totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load is triggered only when scrolling comes to rest at the bottom, not on every scroll
		// frame.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {  
            if (!isLoading) {  
                isLoading = true;  
                footer.findViewById(R.id.load_layout).setVisibility(
    					View.VISIBLE);
                onLoad(); 
            }  
        }
	}
	// 一般在异步线程中调用此方法  
    private void showProgressBar() {  
        // Posted to the UI thread because MyTask2 calls this from doInBackground. The dialog is
        // created once and shown again on later calls if it is hidden.
        runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog==null){
					dialog = LoadingDialog.getLoadingDialog(CXBalancelActivity.this);
					dialog.show(); 
				}else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
    }  
	private void onLoad() {
		//终止条件：list的list数量等于总数
		if(list.size()==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			new MyTask().execute();
		}
	}
	/**
	 * Copies a scroll offset to every registered scroll view except mTouchView, so the view being
	 * dragged does not get its own position sent back to it.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// 进行同步
		for (MyCxScrollView scrollView : mHScrollViews) {
			// 防止重复滑动
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}
	/**
	 * Registers a row's scroll view. The new view takes the horizontal offset of the most recently
	 * registered one so that the columns line up. The scrollTo is posted so that it runs after the
	 * current getView call, and it is skipped when the offset is 0 because a new view already
	 * starts there.
	 */
	public void addHViews(final MyCxScrollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			MyCxScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();

			// 新加入的行与已滚动的位置保持一致
			if (scrollX != 0) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}
	private class MyTask2 extends AsyncTask<String, List<String>, String> {
		@Override
		protected String doInBackground(String... params) {
			// Stays null unless the response carries result 1. With null, onPostExecute only
			// dismisses the dialog and no rows are requested.
			String result = null;
			showProgressBar();
			try {
				// jsonData comes straight from the intent, so a missing or malformed string throws
				// here and ends in the catch block.
				JSONObject tempObject = new JSONObject(jsonData);
				String json = HttpUtils.doPost("totalgxbalance", tempObject, 0);
				JSONObject jsonobject = new JSONObject(json);
				if (jsonobject.has("syserror")) {
					final String syserror = jsonobject.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CXBalancelActivity.this, accid, accname, syserror);
						}
					});
				} else {
					int sign = jsonobject.getInt("result");
					if (sign == 1) {
						 String cz=jsonobject.getString("cdamt");
						 String amt=jsonobject.getString("kcamt");
						 String dz=jsonobject.getString("kdamt");
						 String dh=jsonobject.getString("xqamt");
						 // The four amounts are joined with '|' in the order cdamt, kcamt, kdamt,
						 // xqamt, and onPostExecute splits them in that same order. Example:
						 // "12|0|3|5" splits into 12, 0, 3, 5.
						 result=cz+"|"+amt+"|"+dz+"|"+dh;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						Toast.makeText(CXBalancelActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result==null){
				LoadingDialog.setLoadingDialogDismiss(dialog);
			}else{
				String[] str=result.split("\\|");
				// An amount of "0" leaves the text view as the layout set it. In the "12|0|3|5"
				// example only retailAmountTxt keeps its original text.
				if(!"0".equals(str[0])){
					numberAmountTxt.setText(str[0]);
				}
				if(!"0".equals(str[1])){
					retailAmountTxt.setText(str[1]);
				}
				if(!"0".equals(str[2])){
					numberAmountTxt2.setText(str[2]);
				}
				if(!"0".equals(str[3])){
					retailAmountTxt2.setText(str[3]);
				}
				// The loading dialog stays up here; MyTask.onPostExecute dismisses it after the
				// first page.
				new MyTask().execute();
			}
		}
	}
	private class MyTask extends AsyncTask<String, List<String>, List<Jxchz>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Also set for the first page, so a scroll that stops at the bottom during the initial
			// load does not start a second request.
			isLoading = true;  
		}
		@Override
		protected List<Jxchz> doInBackground(String... params) {
			try {
	    		JSONObject tempObject=new JSONObject();
	    		tempObject.put("flyang", "20150107");
	    		tempObject.put("sortlist", "WARENO asc");
				tempObject.put("page", page);
				// Each request asks for Constants.ROWS rows starting at the current page.
				tempObject.put("rows", Constants.ROWS);
				tempObject.put("grouplist", grouplist);
				String json = HttpUtils.doPost("listgxbalance", tempObject, 0);
				// 转为JSONObject
				JSONObject jsonobject = new JSONObject(json);
				if (jsonobject.has("syserror")) {
					final String syserror = jsonobject.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(CXBalancelActivity.this, accid, accname, syserror);
						}
					});

				} else {
					// Read before the rows so that onLoad and both onPostExecute branches can
					// compare or show it.
					total = jsonobject.getInt("total");// 总条数
					// Each page is appended to a copy of the activity's list, and the copy is
					// returned. Rows therefore build up across pages instead of replacing each
					// other.
					if (total > 0) {
						List<Jxchz> list=new ArrayList<Jxchz>(CXBalancelActivity.this.list);
						page = page + 1;
						JSONArray jarray = jsonobject.getJSONArray("rows");
				          for(int i=0;i<jarray.length();i++){ 
				        	  // The response object is no longer needed once total and rows are
				        	  // read, so the variable is reused for each row.
				        	  jsonobject=jarray.getJSONObject(i); 
				        	  // hzfs chooses which fields are read and which Jxchz constructor is
				        	  // used. Any other value adds nothing, so the returned copy is the
				        	  // same as the rows already loaded.
				        	  switch (hzfs) {
				        	  case 0:
				        		  panying=jsonobject.getString("WARENO");
					        	  sort1=jsonobject.getString("WARENAME");
								  retail=jsonobject.getString("CDAMT");
							      qichu=jsonobject.getString("KCAMT");
							      caigou=jsonobject.getString("KDAMT");
							      caigouth=jsonobject.getString("XQAMT");
							      
								  jxchz=new Jxchz(sort1,
										  					retail,
										  					qichu,
										  					caigou,
										  					caigouth);
								  jxchz.setPanying(panying);
									// 把信息对象添加进集合
								  list.add(jxchz);
				        		  break;
							case 1:
								panying=jsonobject.getString("WARENO");
								sort1=jsonobject.getString("WARENAME");
								sort2=jsonobject.getString("COLORNAME");
								retail=jsonobject.getString("CDAMT");
							    qichu=jsonobject.getString("KCAMT");
							    caigou=jsonobject.getString("KDAMT");
							    caigouth=jsonobject.getString("XQAMT");
								  
								jxchz=new Jxchz(sort1,
										  				  sort2,
									  					  retail,
									  					  qichu,
									  					  caigou,
									  					  caigouth);
								jxchz.setPanying(panying);
								// 把信息对象添加进集合
								list.add(jxchz);	
								break;
							case 2:
								panying=jsonobject.getString("WARENO");
								sort1=jsonobject.getString("WARENAME");
								sort2=jsonobject.getString("COLORNAME");
								sort3=jsonobject.getString("SIZENAME");
								retail=jsonobject.getString("CDAMT");
							    qichu=jsonobject.getString("KCAMT");
							    caigou=jsonobject.getString("KDAMT");
							    caigouth=jsonobject.getString("XQAMT");
								 jxchz=new Jxchz(sort1,
								  					 	sort2,
								  					 	sort3,
							  					 	 	retail,
							  					 	 	qichu,
							  					 	 	caigou,
							  					 	 	caigouth);
								 jxchz.setPanying(panying);
								 // 把信息对象添加进集合
								list.add(jxchz);
								break;
							default:
								break;
							}
				          }
				          return list;
					} 
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
	       // Null is returned for an error, an exception or total = 0. onPostExecute then keeps
	       // the rows already loaded and allows another request.
	       return null; 
		}
		@Override
		protected void onPostExecute(List<Jxchz> result) {
			super.onPostExecute(result);
			// The dialog is dismissed on every outcome, including the first page that follows
			// MyTask2.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if(result==null){
				// On failure the counts are shown again from the rows already loaded, and the
				// footer indicator is hidden so that scrolling can retry.
				listSize=list.size();
				showRecord.setText(""+listSize);
				totalRecord.setText(""+total);
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			}else{
				// result holds the earlier rows followed by the new page, so setting list here
				// keeps every row loaded so far. showRecord shows the rows loaded so far against
				// total.
				list=result;
				listSize=list.size();
				// The adapter is created from the first non-null result; later pages only swap its
				// list through updateData.
				if(adapter==null){
					adapter=new CXbalanceAdapter(CXBalancelActivity.this,result,hzfs);
					listView.setAdapter(adapter);
				}else{
					adapter.updateData(result);
				}
				showRecord.setText(""+listSize);
				totalRecord.setText(""+total);
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			}
		}
	}
	/**
	 * Binds Jxchz rows to item_xsbalanceadpater views. It keeps its own list reference, which only
	 * updateData replaces.
	 */
	public class CXbalanceAdapter extends BaseAdapter {

		private int hzfs;
		private Context context;
		private LayoutInflater flater;
		private List<Jxchz> list;
		private String openingText,purchaseText,purchaseRetailText,retailText;

		public CXbalanceAdapter(Context context, List<Jxchz> list,
				int hzfs) {
			this.context = context;
			this.hzfs = hzfs;
			this.list = list;
			flater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null list is shown as an empty table.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The notify call makes the ListView ask for the new count and rebind the visible rows.
		 */
		public void updateData(List<Jxchz> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// 没有可复用的行视图时才新建
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = flater.inflate(R.layout.item_xsbalanceadpater,
						null);
				// Each newly inflated row registers its horizontal scroller so that it follows
				// scrolls of the header and footer. Recycled rows are already registered.
				addHViews((MyCxScrollView) convertView.findViewById(R.id.scroll_item));
				
				holder.sortTxt = (TextView) convertView.findViewById(R.id.sortname); 
				holder.numberTxt = (TextView) convertView.findViewById(R.id.number);
				holder.numberRadioTxt = (TextView) convertView.findViewById(R.id.numberradio);
				holder.retailRadioTxt = (TextView) convertView.findViewById(R.id.retailradio);
				holder.otherretailTxt = (TextView) convertView.findViewById(R.id.retailradioa);
				holder.sortTxt.setTag(position);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All four amounts use the same rule: "0" becomes empty text with hint "0", and any
			// other value is shown as is. Clearing the text matters because a recycled view may
			// still hold a value from another row.
			Jxchz info = list.get(position);
			
			retailText=info.getRetail();
			if(retailText.equals("0")){
				holder.numberTxt.setText("");
				holder.numberTxt.setHint("0");
			}else{
				holder.numberTxt.setText(retailText);
			}
			openingText=info.getQichu();
			if(openingText.equals("0")){
				holder.numberRadioTxt.setText("");
				holder.numberRadioTxt.setHint("0");
			}else{
				holder.numberRadioTxt.setText(openingText);
			}
			purchaseText=info.getCaigou();
			if(purchaseText.equals("0")){
				holder.retailRadioTxt.setText("");
				holder.retailRadioTxt.setHint("0");
			}else{
				holder.retailRadioTxt.setText(purchaseText);
			}
			purchaseRetailText=info.getCaigouth();
			if(purchaseRetailText.equals("0")){
				holder.otherretailTxt.setText("");
				holder.otherretailTxt.setHint("0");
			}else{
				holder.otherretailTxt.setText(purchaseRetailText);
			}
			
			// The second and third views are looked up and made visible on every bind that needs
			// them. The default branch shows sort1 without getPanying().
			switch (hzfs) {
			case 0: 
				holder.sortTxt.setText(info.getSort1() + "\r\n" +info.getPanying());
				break;
			case 1:
				holder.sortTxt.setText(info.getSort1() + "\r\n" +info.getPanying());
				holder.sort2Txt = (TextView) convertView.findViewById(R.id.sort2_item);
				holder.sort2Txt.setVisibility(View.VISIBLE);
				holder.sort2Txt.setText(info.getSort2());
				
				break;
			case 2:
				holder.sortTxt.setText(info.getSort1() + "\r\n" +info.getPanying()); 
				holder.sort2Txt = (TextView) convertView.findViewById(R.id.sort2_item);
				holder.sort2Txt.setVisibility(View.VISIBLE);
				
				holder.sort3Txt = (TextView) convertView.findViewById(R.id.sort3_item);
				holder.sort3Txt.setVisibility(View.VISIBLE);

				holder.sort2Txt.setText(info.getSort2());
				holder.sort3Txt.setText(info.getSort3());
				break;
			default:
				holder.sortTxt.setText(info.getSort1());
				break;
			}
			return convertView;
		}
		class ViewHolder {
			TextView sortTxt,sort2Txt,sort3Txt, numberTxt,numberRadioTxt, retailRadioTxt,otherretailTxt;
		}
	}
}
