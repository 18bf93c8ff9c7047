/*
 * Shows the paged outbound history of one ware for one customer: the header shows the ware number,
 * name and image passed in the intent, and the list below shows one row per record. Each MyTask
 * run requests the next page from the server and parses its rows onto a copy of the loaded list.
 * On the UI thread it then drops records with repeated note ids and hands the whole list to the
 * adapter. The scroll listener starts the next run when the list stops at its bottom, and
 * isLoading keeps a second run from starting while one is pending. The header and every inflated
 * row hold a horizontal scroller kept in mHScrollViews, and onScrollChanged moves them together.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.calsatro.skydstore.view.WAREHISScollView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareDistributionHistoryActivity extends Activity {
	
	private ImageButton 	  img_btn;
	private TextView 		  showRecord,totalRecord;
	public 	  ListView 		  listView;
	private   WareDisYiCunAdapter adapter;
	/**
	 * Account values are replaced from MainActivity in onCreate; key is the signature derived from
	 * epid and appended to each request URL.
	 */
	private   String 		  accid="1",epid,accname,epname,key;
	private   View 			  footer;
	/**
	 * page is the next page to request; total is the server's record count; loadedRows sums raw
	 * rows received before duplicates are dropped, while listSize is the count after dropping
	 * them.
	 */
	private   int             page=1,total,listSize,loadedRows;
	/**
	 * Set while a request is pending so the scroll listener does not start another one; cleared in
	 * onPostExecute.
	 */
	private   boolean 		  isLoading;
	private   LayoutInflater  inflater;
	private   int             lastVisibleItem,totalItemCount;
	
	private   Dialog dialog;
	
	public    HorizontalScrollView mTouchView;
	/**
	 * List shared by the header and every row scroller of this screen. Scrolling one moves all the
	 * others through onScrollChanged.
	 */
	protected List<WAREHISScollView> mHScrollViews = new ArrayList<WAREHISScollView>();
	private   Wareouth wareouth,wareouths;
	private   String statetag,uri,noteId,flattag;
	private   ImageView showImage;
	private   String wareid,wareno,warename,imageurl,custid;
	private   Context context;
	private   List<Wareouth> list=new ArrayList<Wareouth>();
	private   TextView tv_brand,tv_discount;
	private   WAREHISScollView headerScroll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ware_distribution_history);
		// Reads the account and company values from MainActivity's static fields, so that activity
		// must have set them before this screen opens.
		accid=MainActivity.accid;
		epid=MainActivity.epid;
		accname=MainActivity.accname;
		epname=MainActivity.epname;
		key=SingatureUtil.getSingature(epid);
		context=this;
		initView();
		// The first page is requested at once; later pages come only through the scroll listener
		// and onLoad.
		new MyTask().execute();
		setlistner();
	}

	private void setlistner() {
		img_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	
	private void initView() {
		flattag=getIntent().getStringExtra("flattag");
		img_btn=(ImageButton)findViewById(R.id.img_quickadd_close);
		showRecord=(TextView)findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView)findViewById(R.id.tv_common_totalRecord);
		showImage=(ImageView)findViewById(R.id.listitem_image);
		tv_brand=(TextView)findViewById(R.id.tv_brand);
		tv_discount=(TextView)findViewById(R.id.tv_discount);
		
		
		wareid= getIntent().getStringExtra("wareid");
		custid= getIntent().getStringExtra("custid");
		wareno= getIntent().getStringExtra("wareno");
		warename= getIntent().getStringExtra("warename");
		imageurl= getIntent().getStringExtra("imageurl");
		tv_brand.setText(wareno);
		tv_discount.setText(warename);
		
		listView			 =(ListView)findViewById(R.id.infoList);
	   	inflater 			 =LayoutInflater.from(getApplicationContext());
	   	// The footer holds the loading indicator shown while a page is requested; it is added
	   	// before any adapter is set so it sits under the rows.
	   	footer	 			 =inflater.inflate(R.layout.listview_footer_item, null);
	    footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
	    listView.addFooterView(footer);
	    listView.setOnScrollListener(new myScroll());
	    headerScroll = (WAREHISScollView) findViewById(R.id.item_scroll_title);
	    // The header scroller is registered first, so the first row inflated takes its scroll
	    // offset from it.
	    mHScrollViews.add(headerScroll);
	    
	    
	    // An empty image path shows the default photo; otherwise the path is appended to the image
	    // host and loaded with rounded corners.
	    if (!imageurl.equals("")) {
			Glide
            .with(context)
            .load(Constants.IMAGE_HOST+imageurl)
            .crossFade()
            .transform(new GlideRoundTransform(context))
            .into(showImage);
		}else{
			showImage.setImageResource(R.drawable.default_photo);
		}
	}
	
		
	/**
	 *  上拉加载更多
	 */
	private void onLoad() {
		// Compares the number of rows received from the server with the server total. Once it is
		// reached, no further request is made.
		if (loadedRows>=total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else {
			new MyTask().execute();
		}
	}
	
	/**
	 * Loads one page per run. doInBackground appends parsed rows to a copy of the activity's shared
	 * list and returns it, so the adapter always receives every row loaded so far.
	 */
	class MyTask extends AsyncTask<String,List<String>,List<Wareouth>> {
		private List<Wareouth> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
			// Copied on the UI thread before the request, so the background thread adds only to
			// its own list and not to the one the adapter shows.
			rows=new ArrayList<Wareouth>(list);
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A null result covers a server error, a failed request and a total below 1. When no
			// rows are held, the loaded count is shown as 0.
			if (result==null) {
				isLoading=false;
				if (list.isEmpty()) {
					listSize=0;
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
				}
			}else {
				// 去掉单号重复的记录
				for (int i = 0; i < result.size(); i++) {
					// Scans from the end toward i so removing index j shifts no index still to be
					// checked. Example with note ids A,B,A,C,B: i=0 removes the A at 2, leaving
					// A,B,C,B; i=1 removes the B at 3, leaving A,B,C.
					for (int j = result.size()-1; j > i; j--) {
						if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				/**数据*/
				list=result;
				// list now refers to the same list the adapter holds, so the next MyTask copies
				// the deduplicated rows.
				listSize =list.size();
				// The first non-null result creates the adapter; later ones replace the adapter's
				// list through onDataChange.
				if (adapter==null) {
					adapter=new WareDisYiCunAdapter(WareDistributionHistoryActivity.this, result);
					listView.setAdapter(adapter);
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
					isLoading=false;
				}else {
					adapter.onDataChange(result);
					showRecord.setText(listSize+"");
					totalRecord.setText(total+"");
					isLoading=false;
				}
			}
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			// The signature is recomputed from epid on every request and appended directly after
			// the query.
			key=SingatureUtil.getSingature(epid);
			// showProgressBar posts the dialog to the UI thread; onPostExecute dismisses it.
			showProgressBar();
			String query = Constants.HOST+"action=findwareouthware&page="+page+"&rows="+Constants.ROWS+"&custid="+custid+"&wareid="+wareid+"&accid="+accid;
			String reqUri = query+key;
			Log.v("lk",query);
			URI uri = URI.create(reqUri);
	        try {
				String str = HttpUtils.get(uri);
				JSONObject json=new JSONObject(str);
				String str1 = json.toString();
				// Any response whose text contains syserror is treated as a server error: its
				// message is shown in a prompt dialog and null is returned.
				if (str1.contains("syserror")) {
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareDistributionHistoryActivity.this,accid,accname,syserror);
						}
					});
					return null;
				}else {
					Log.v("lk",json.toString());
	    			// total is written here on the background thread and read by onLoad and
	    			// onPostExecute on the UI thread.
	    			total=json.getInt("total");
	    			if (total>=1) {
	    				// page advances only when the server reports at least one record, so an
	    				// error or failed request asks for the same page next time.
	    				page++;
		        		JSONArray jSONArray = json.getJSONArray("rows");
		        		for (int i = 0; i < jSONArray.length(); i++) {
		        			JSONObject jb = jSONArray.getJSONObject(i);
		        			String noteid=jb.getString("ID");
		        			String notedate=jb.getString("NOTEDATE");
		        			String noteno =jb.getString("NOTENO");
		        			String colorname =jb.getString("COLORNAME");
		        			String sizename=jb.getString("SIZENAME");
		        			String amount=jb.getString("AMOUNT");
		        			String price0=jb.getString("PRICE0");
		        			String price =jb.getString("PRICE");
		        			String curr =jb.getString("CURR");
		        			String salename =jb.getString("SALENAME");
		        			String zhekou =jb.getString("DISCOUNT");
		        			// CURR, SALENAME and DISCOUNT go into the custname, saleman and
		        			// zherang fields, which getView shows in the textView6, textView7 and
		        			// textView4 columns.
		        			Wareouth 	    wareouth=new Wareouth(noteid, noteno, notedate, colorname, sizename, amount, price0, price);
		        			wareouth.setCustname(curr);
		        			wareouth.setSaleman(salename);
		        			wareouth.setZherang(zhekou);
		        			rows.add(wareouth);
		        		}
		        		// Counts raw rows, before onPostExecute drops repeated note ids, and is
		        		// what onLoad compares with total.
		        		loadedRows+=jSONArray.length();
		        		return rows;
	    			}else {
	    				return null;
	    			}
					} 			
				} catch (Exception e) {
					// Any failure here, such as a network error or a missing JSON key, shows the
					// network toast and returns null.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});	
					return null;
				}
		}
	}
	
	private class myScroll implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// lastVisibleItem is one past the last visible position, so it equals totalItemCount,
			// which includes the footer, when the footer is on screen.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			WareDistributionHistoryActivity.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only when the list has stopped at its bottom and no request is pending.
			if (totalItemCount == lastVisibleItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
					onLoad();
				}
			}
			
		}
	}
	
	/**
	 * Row count and content come from its own list reference, which onDataChange replaces with
	 * each new result.
	 */
	public class WareDisYiCunAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		private List<Wareouth> list;
		
		public WareDisYiCunAdapter(Context context,List<Wareouth> list){
			this.context=context;
			this.list=list;
			inflater=LayoutInflater.from(context);
		}
		
		/**数据改变*/
		public int onDataChange(List<Wareouth> list){
			this.list=list;
			this.notifyDataSetChanged();
			return getCount();
		}
		
		/**添加条目方法*/
		public int addItem(Wareouth wareouth){
			// Inserts at the top of the adapter's list, which after onPostExecute is also the
			// activity's list.
			list.add(0, wareouth);
			this.notifyDataSetChanged();
			return  getCount();
		}		
		/**删除条目*/
		public int deleteItem(int position){
			list.remove(position);
			this.notifyDataSetChanged();
			return getCount();
		}
		
		/**更新数据*/
		public int upDate(int position,Wareouth wareouth){
			list.set(position, wareouth);
			this.notifyDataSetChanged();
			return getCount();
		}
		
		public void clear(){
			this.list.clear();
			this.notifyDataSetChanged();
		}
		
		public void revokeNote(int position){
			Wareouth wareouth=list.get(position);
			wareouth.setStatetag("0");
			list.set(position, wareouth);
			this.notifyDataSetChanged();
		}
		
		/**数量合计，舍去小数部分*/
		public int getTotalAmount() {
			String mAmount;
			int allMoney=0;
			for (int i = 0; i < list.size(); i++) {
				mAmount=list.get(i).getTotalamt();
				if (mAmount.contains(".")) {
					// Drops everything from the last dot, so 15.00 counts as 15; a string with no
					// dot is parsed whole.
					mAmount=mAmount.substring(0, mAmount.lastIndexOf("."));
				}
				allMoney+=Integer.parseInt(mAmount);
			}
			return allMoney;
		}
		
		/**金额合计*/
		public double getTotalMoney(){
			double a=0;
			for (int j = 0; j < list.size(); j++) {
				// Sums getTotalcurr of every row as doubles, keeping fractional parts.
				a+=Double.parseDouble(list.get(j).getTotalcurr());
			}
			return a;
		}
		
		@Override
		public int getCount() {
			// A null list gives zero rows.
			return list==null?0:list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView==null) {
				viewHolder=new ViewHolder();
				convertView=inflater.inflate(R.layout.waredishisorder_item, null);
				// Only newly inflated rows register a scroller; recycled rows keep the one
				// registered when they were created.
				addHViews((WAREHISScollView) convertView.findViewById(R.id.item_scroll_title));
				viewHolder.tv_bianhao=(TextView)convertView.findViewById(R.id.sortNum);
				viewHolder.tv_kucun=(TextView)convertView.findViewById(R.id.textView1);
				viewHolder.tv_bcyn=(TextView)convertView.findViewById(R.id.textView2);
				viewHolder.tv_ljyn=(TextView)convertView.findViewById(R.id.textView3);
				viewHolder.tv_lsj =(TextView)convertView.findViewById(R.id.textView4);
				viewHolder.tv_jiner=(TextView)convertView.findViewById(R.id.textView5);
				viewHolder.tv_money=(TextView)convertView.findViewById(R.id.textView6);
				viewHolder.tv_type=(TextView)convertView.findViewById(R.id.textView7);
				convertView.setTag(viewHolder);
			}else {
				viewHolder=(ViewHolder)convertView.getTag();
			}
			Wareouth wareouth=list.get(position);
			String notedate=wareouth.getNotedate();
			// The note date is split into its first four characters and, on a second line,
			// characters 5 to 9, so it must be at least ten characters long.
			String year=notedate.substring(0, 4);
			viewHolder.tv_bianhao .setText(year+"\r\n"+notedate.substring(5, 10));
			viewHolder.tv_kucun	  .setText(wareouth.getOperant());
			/**数量*/
			checkStrAndSetTxt(viewHolder.tv_bcyn,getIntMoney(wareouth.getTotalamt()));
			/**货币*/
			checkStrAndSetTxt(viewHolder.tv_ljyn, wareouth.getTotalcurr());
			checkStrAndSetTxt(viewHolder.tv_lsj, wareouth.getZherang());
			checkStrAndSetTxt(viewHolder.tv_jiner, wareouth.getHousename());
			checkStrAndSetTxt(viewHolder.tv_money, wareouth.getCustname());
			checkStrAndSetTxt(viewHolder.tv_type, wareouth.getSaleman());
			return convertView;
		}
		
		class ViewHolder{
			TextView tv_bianhao,tv_kucun,tv_bcyn,tv_ljyn,tv_lsj,tv_shanpin,tv_jiner,tv_money,tv_type;
		}
	}
	
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(WareDistributionHistoryActivity.this);
				dialog.show();
			}
		});
	}
	
	/**水平滚动**/
	public void addHViews(final WAREHISScollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			// A new row takes the offset of the most recently registered scroller; the scroll is
			// posted to the list so it runs after the row is laid out.
			final WAREHISScollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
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
	
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (WAREHISScollView scrollView : mHScrollViews) {
			// Skips the scroller referenced by mTouchView; every other registered scroller is
			// smoothly moved to l,t.
			if (mTouchView != scrollView)
				scrollView.smoothScrollTo(l, t);
		}
	}
	
	
	/**设置文字内容，值为0时以灰色显示*/
	private void checkStrAndSetTxt(TextView tv, String str) {
		// The first call stores the view's original colors in its tag, so a recycled row that was
		// grey gets its normal color back.
		if (tv.getTag()==null) {
			tv.setTag(tv.getTextColors());
		}
		// Example: 0.00 or 0 shows in the common_underline color, 12.50 in the stored original
		// colors; in both cases the text is set unchanged.
		if ((str.toString().trim()).equals("0.00")||(str.toString().trim().equals("0"))) {
			tv.setTextColor(getResources().getColor(R.color.common_underline));
			tv.setText(str);
		} else {
			tv.setTextColor((ColorStateList) tv.getTag());
			tv.setText(str);
		}
	}
	
	/**去掉金额的小数部分*/
	private String getIntMoney(String money) {
		String money2;
		int indexOf = money.indexOf(".");
		// Cuts at the first dot only when it is past index 0: 12.50 becomes 12, while .5 and 30
		// stay as they are.
		if (indexOf>0) {
			money2 = money.substring(0, money.indexOf("."));
		} else {
			money2=money;
		}
		return money2;
	}	
}
