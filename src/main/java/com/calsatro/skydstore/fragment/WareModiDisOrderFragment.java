/*
 * Shows a paged list of outbound notes (Wareouth rows) loaded from a server, and adds further
 * pages as the user scrolls to the end of the list. lazyLoad reads account values from
 * MainActivity and the host activity's intent, wires up the footer and scroll listener, and starts
 * MyTask. MyTask builds a query URL from the shared fields page, findbox, noteNumber, accid and
 * key, and parses the response into rows and summary totals. onPostExecute merges those rows into
 * list and refreshes the adapter and the total labels. find, delete and setrefresg reset page to 1
 * and clear the rows before they start a new task, while onLoad requests the next page; horizontal
 * scroll views in the header and in every row are kept at one offset through mHScrollViews.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WareDistributionDetailActivity;
import com.calsatro.skydstore.activity.WareDistributionModiActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.WAREMODIDISScollView;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads data through lazyLoad, which does nothing until isPrepared and the inherited isVisible
 * flag are both true; the same inflated view is kept and reused across onCreateView calls.
 */
public class WareModiDisOrderFragment extends MyLazyFragment{
	/**
	 * 加载提示界面
	 */
	private Dialog dialog;
	/**
	 * 账套号，操作员
	 */
	private String epid, accid = "1", epname, accname;
	/**
	 * 单据编号，查询内容
	 */
	private String noteNumber, findbox = "";
	/**
	 * 总记录数
	 */
	private int  total;
	/**
	 * 判断listview是否到底部
	 */
	private int lastVisibleItem, totalItemCount;
	 private LayoutInflater inflater;
     private View footer;

	private String key,amount,codeName,rateCUR,rateAMT;
	private String noteId,curr;
	/**
	 * 排序方式
	 */
	private String sort = "wareno", order = "asc", statetag, flattag;
	private String uri;
	/**
	 * Holds the 1-based page that the next MyTask requests; doInBackground increments it after a
	 * successful count, and lazyLoad, find, delete and setrefresg reset it to 1.
	 */
	private int page = 1;

	private Intent intent;
	/**
	 * Holds every row loaded so far across pages, with duplicates removed; after the first page it
	 * is the same object the adapter holds, so clearing either one empties both.
	 */
	private List<Wareouth> list = new ArrayList<Wareouth>();
	private Wareouth wareouth;
	
	/**
	 * Holds the row count after duplicate removal, shown in showRecord next to the server's total.
	 */
	private int listSize;
	/**
	 * 总金额
	 */
	private double finalMoney;
	/**
	 * 总保存数量
	 */

	private int finalSum;
	/**
	 * 判断listview滑动到底部用的
	 */
	private boolean isLoading=false;
	private WareDisOrderAdapter adapter;
	private WAREMODIDISScollView headerScroll;
	public ListView listView;
	private TextView showRecord,totalRecord,totalSum,totalnumber,totalMoney,skc,totaljine;
	/**
	 * The header and row scroll views of this fragment, kept in step when one is scrolled.
	 */
	protected List<WAREMODIDISScollView> mHScrollViews = new ArrayList<WAREMODIDISScollView>();
	/**
	 * When mode is 1, uri holds the query text taken from the intent extra "stat".
	 */
	private int mode = 0;// 0表示默认查询，1表示flattag为bb时按传入的stat查询
	private Wareouth wareouths;

	private View view;
	/**
	 * Set once the layout is inflated so that lazyLoad can safely look up views.
	 */
	private boolean isPrepared;//View的初始化状态表示
	/**
	 * Holds the host activity cast to its concrete type; the scroll listener hands it the list
	 * view on every scroll event.
	 */
	private WareDistributionModiActivity WareDistributionModiActivity;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * OnCreateView中减少了setContentView(R.layout.activity_main)，
		 * 直接利用LayoutInflater实例化所需要的布局
		 */
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated only on the first call, so lazyLoad is started from here only
		// once per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_waremodidisorder, null);
			/**变量赋值**/
			isPrepared = true;
			lazyLoad();
		}
		//因为共用一个Fragment视图，所以当前这个视图已被加载到Activity中，必须先清除后再加入Activity
		ViewGroup parent = (ViewGroup) view.getParent();
		// A View can have only one parent, so a reused view must be detached from its old
		// container before it is returned, or adding it again throws IllegalStateException.
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	@Override
	protected void lazyLoad() {
		page = 1;
		// Returns without loading while the view is not inflated or the fragment is not visible.
		if (!isPrepared || !isVisible) {
			return;
		}
		// initView must run first because getInfo reads flattag, which initView sets, and MyTask
		// needs epid, epname, noteNumber, footer and listView from it.
		initView();
		getInfo();
		Log.v("lk", "到lazy这一步");
		new MyTask().execute();
	}

	private void getInfo() {
		// A null or empty flattag selects the default query; "bb" selects mode 1 and reads the
		// query text from "stat"; any other value leaves mode unchanged.
		if (TextUtils.isEmpty(flattag)) {
			mode = 0;
		} else if (flattag.equals("bb")) {
			mode = 1;
			uri = getActivity().getIntent().getStringExtra("stat");
		}
	}
	
	/**
	 * Runs with no arguments: doInBackground fetches one page and returns its rows, or null on
	 * error or when there are no records, and onPostExecute merges them on the UI thread.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
		private List<Wareouth> rows;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading stops the scroll listener from starting a second task while this one runs;
			// both branches of onPostExecute clear it.
			isLoading = true;
			rows = new ArrayList<Wareouth>();
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// The loading dialog opened by showProgressBar is closed here and the reference
			// dropped, so the next task creates a fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Once the fragment is detached, views must not be touched, so processing stops here.
			if (getActivity() == null) {
				return;
			}

			// A null result comes from an error or from zero records. When no rows are held, the
			// totals are reset for display.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result == null) {
				isLoading=false;
				// Labels are reset only when no earlier pages are held, so a failed later page
				// leaves the earlier totals on screen.
				if (list.isEmpty()) {
					listSize = 0;
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					totalSum.setText("0");
					totalMoney.setText("0.00");
				}
			} else {
				// The new page is appended to list, and result then refers to that same list
				// object.
				list.addAll(result);
				result = list;
				// 过滤掉重复的数据
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				list = result;
				listSize = list.size();
				// The first page creates the adapter around the list itself; later pages pass the
				// same list through onDataChange only to trigger a redraw.
				if (adapter == null) {
					adapter = new WareDisOrderAdapter(getActivity(), result);
					listView.setAdapter(adapter);
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading=false;

				} else {
					adapter.onDataChange(result);
					showNumber();
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading=false;

				}

			}
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			// The signature is recomputed from epid on each run and appended to the URL directly
			// after the accid value.
			key=SingatureUtil.getSingature(epid);
			// showProgressBar is called from this background thread and posts the dialog to the UI
			// thread.
			showProgressBar();
			/*
			 * 转换为utf编码
			 */
			String url = null;
			String lastop = null;

			try {
				// Encodes the operator name in the platform default charset and decodes the bytes
				// as UTF-8; the catch is reached only if UTF-8 is unsupported.
				lastop = new String(epname.getBytes(), "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Mode 0 calls the wareouthlist action sorted by notedate,id, while mode 1 uses the
			// query text from "stat" and sorts by noteno. In both, findbox and lastop are
			// URI-encoded and noteNumber and accid are inserted as they are.
			if (mode == 0) {
				url = Constants.HOST
						+ "action=wareouthlist&page=" + page
						+ "&rows=" + Constants.ROWS
						+ "&sort=notedate,id&order=asc&accid="
						+ accid + key + "&noteno="
						+ noteNumber + "&findbox=" + Uri.encode(findbox)
						+ "&lastop=" + Uri.encode(lastop)
						+ "&fieldlist=a.id,a.accid,a.noteno,a.notedate,"
						+ "a.houseid,c.housename,a.custid,b.custname,"
						+ "b.pricetype,b.discount,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
			} else if (mode == 1) {
				url = Constants.HOST + uri
						+ "&page=" + page + "&rows=" + Constants.ROWS
						+ "&sort=noteno&order=asc&accid="
						+ accid + key + "&noteno="
						+ noteNumber + "&findbox=" + Uri.encode(findbox)
						+ "&lastop=" + Uri.encode(lastop)
						+ "&fieldlist=a.id,a.accid,a.noteno,a.notedate,"
						+ "a.houseid,c.housename,a.custid,b.custname,"
						+ "b.pricetype,b.discount,a.handno,a.totalcurr,a.totalamt,a.operant,a.statetag";
			}
			Log.v("lk", url);
			URI uri = URI.create(url);
			String result;
			try {
				result = HttpUtils.get(uri);
				JSONObject json = new JSONObject(result);
				String svalue = json.toString();
				// 如果返回失败，则提示错误并终止后面的操作
				if (svalue.contains("syserror")) {
					final String syserror = json.getString("syserror");
					final Activity activity = getActivity();
					// doInBackground runs off the UI thread, so the prompt dialog is posted to it;
					// the task then returns null.
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid,
									accname, syserror);
						}
					});
					return null;
				} else {
					Log.v("lk", json.toString());
					String totle = json.getString("total");

					// The total field is split on '^' into the record count, the total quantity,
					// the total money and an optional fourth part. Example "35^120^4560.5": total
					// 35, finalSum 120, finalMoney 4560.5.
					String[] total_sum = totle.split("\\^");
	
					total = Integer.parseInt(total_sum[0]);
					// A count below 1 returns null, which onPostExecute treats as an empty result.
					if (total < 1) {
						return null;
					} else {
						// 提示查询日期限制
						if (total_sum.length >= 4) {
							CommonUtils.toastDateLimit(getActivity(),
									total_sum[3]);
						}

						// page advances only after a valid count; an exception before this line
						// leaves page unchanged, so the next load asks for the same page again.
						page++;

						finalSum = Integer.parseInt(total_sum[1]);
						// With Locale.US the formatted text always uses '.' as its separator, so
						// parseDouble can read it back; the value is rounded to two decimals.
						// Example: 0.5 formats as ".50" and parses back as 0.5.
						DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
						double decimal = Double.parseDouble(total_sum[2]);
						finalMoney = Double.parseDouble(df.format(decimal));

						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String noteid = obj.getString("ID");
							// The field accid is overwritten with each row's ACCID, so later
							// requests use the account of the last row parsed.
							accid = obj.getString("ACCID");
							String noteno = obj.getString("NOTENO");
							String notedate = obj.getString("NOTEDATE");
							obj.getString("CUSTID");
							String custname = obj.getString("CUSTNAME");
							String houseid = obj.getString("HOUSEID");
							String housename = obj.getString("HOUSENAME");
							String operant = obj.getString("OPERANT");
							String handno = obj.getString("HANDNO");
							String statetag = obj.getString("STATETAG");
							String totalamt = obj.getString("TOTALAMT");
							// Keeps the amount up to the last '.', e.g. "120.00" becomes "120". A
							// value without '.' is kept as it is.
							String totalamt1 = totalamt.contains(".") ? totalamt.substring(0,
									totalamt.lastIndexOf(".")) : totalamt;
							String totalcurr = obj.getString("TOTALCURR");
							String prov_pricetype = obj.getString("PRICETYPE");
							String prov_discount = obj.getString("DISCOUNT");
							
							if(prov_pricetype.equals("")){
								
							}
							if(prov_discount.equals("")){
								
							}
							Wareouth wareouth = new Wareouth(noteid, noteno,  accid,
									notedate,  houseid, operant,
									statetag, handno, totalamt1, totalcurr,
									housename);
							wareouth.setCustname(custname);
							// Rows go into rows, this page's own list, which is returned;
							// onPostExecute appends it to the fragment's list, so pages accumulate.
							rows.add(wareouth);
						}		
						// When the rows array is empty but total is at least 1, an empty list is
						// returned and onPostExecute adds nothing.
						return rows;
					}
				}
			} catch (Exception e) {
				// Network, JSON and number-parsing failures all end here: a toast is posted to the
				// UI thread and null is returned.
				e.printStackTrace();

				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity,
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}

			return null;
		}

	}


    /**
     * Needs the host activity to be a WareDistributionModiActivity whose intent carries a
     * Serializable "wareouth" extra. Without that extra, getStatetag throws a
     * NullPointerException.
     */
    private void initView(){
        	accid = MainActivity.accid;
    		epid = MainActivity.epid;
    		accname = MainActivity.accname;
    		epname = MainActivity.epname;
    		key=SingatureUtil.getSingature(epid);
    		flattag = getActivity().getIntent().getStringExtra("flattag");
    		WareDistributionModiActivity=(WareDistributionModiActivity)getActivity();
    		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
    		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
    		
    		listView = (ListView) view.findViewById(R.id.infoList);
    		totalSum=(TextView)view.findViewById(R.id.tv_totalSum);
    		totalMoney=(TextView)view.findViewById(R.id.tv_totalMoney);
    		totalnumber = (TextView) view.findViewById(R.id.tv_totalSum2);
    		skc = (TextView) view.findViewById(R.id.tv_totalSkc);
    		totaljine = (TextView) view.findViewById(R.id.tv_totaljiner);
    		listView=(ListView)view.findViewById(R.id.infoList);
    		inflater = LayoutInflater.from(getActivity());
    	
    	   // The footer is inflated with no parent and kept hidden; the scroll listener shows it
    	   // while a further page loads.
    	   footer = inflater.inflate(R.layout.listview_footer_item,
    				null);
    	   footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
    	   (listView).addFooterView(footer);
    	   listView.setOnScrollListener(new myScroll());
    	 
            // The header scroll view is registered first, so rows inflated later copy its
            // horizontal offset in addHViews.
            headerScroll=(WAREMODIDISScollView) view.findViewById(R.id.item_scroll_title);
    		mHScrollViews.add(headerScroll);
       	 
    		// The noteno of the passed note becomes noteNumber, which both query modes send as the
    		// noteno filter.
    		wareouths = (Wareouth) getActivity().getIntent().getSerializableExtra(
    				"wareouth");
    		statetag = wareouths.getStatetag();
    		noteNumber = wareouths.getNoteno();
    		noteId = wareouths.getNoteid();
       	
    }
    
  

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	

	/**
	 * A null search becomes an empty findbox. Rows are cleared only when the adapter exists,
	 * because list holds rows only after the adapter has been created.
	 */
	public void find(String find) {
		
		if (find == null) {
		        
			findbox = "";
		} else {
			findbox = find;
		}
		page=1;
		if(adapter!=null){
			   list.clear();
			   adapter.clear();
		   }
		
		new MyTask().execute();
	}

	/**
	 * Works like find with an empty search, reloading the first page with no filter.
	 */
	public void delete() {
		findbox = "";
		page = 1;
		if(adapter!=null){
			   list.clear();
			   adapter.clear();
		   }
		new MyTask().execute();
	}

	/**
	 * Called from doInBackground, so the dialog is created and shown inside a runnable posted to
	 * the UI thread.
	 */
	public void showProgressBar() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();

			}
		});

	}

	/**
	 * 加载更多数据
	 */
	private void onLoad() {
		// Compares the number of rows held (after duplicate removal) with the server's record
		// count; when they match, the footer is hidden and no task is started.
		if(list.size() == total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(
					getActivity().getApplicationContext(),
					"已加载完全部数据", Toast.LENGTH_LONG).show();

		}else{
            
		    new MyTask().execute();
		}
	
				
		
	}

	/**
	 * Shares its list reference with the fragment after the first page, so each mutator below
	 * changes the fragment's rows as well and then redraws.
	 */
	public class WareDisOrderAdapter extends BaseAdapter {
		private List<Wareouth> list;
		private Context context;
		private LayoutInflater inflater;

		public WareDisOrderAdapter(Context context, List<Wareouth> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public int onDataChange(List<Wareouth> data) {
			this.list = data;
			this.notifyDataSetChanged();
			return this.getCount();
		}

		/**
		 * Inserts at index 0, so the new note appears at the top.
		 */
		public int addItem(Wareouth item) {
			list.add(0, item);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		/**
		 * An out-of-range position throws IndexOutOfBoundsException.
		 */
		public int deleteItem(int position) {
			list.remove(position);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		public int upDate(int postion, Wareouth item) {
			list.set(postion, item);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		public void clear() {
			list.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Changes the statetag of the stored object in place; the set call puts back the same
		 * object.
		 */
		public void revokeNote(int postion) {
			Wareouth wareouth = list.get(postion);
			wareouth.setStatetag("0");
			list.set(postion, wareouth);
			this.notifyDataSetChanged();
		}

		/**
		 * 获取总数量
		 * @return
		 */
		public int getTotalAmount() {
			// Each amount is cut at its last '.' and parsed as an int, e.g. "12.50" adds 12;
			// non-numeric text throws NumberFormatException, and int overflow wraps without error.
			int sum = 0;
			for (int i = 0; i < list.size(); i++) {
				String sumString = list.get(i).getTotalamt();
				if (sumString.contains(".")) {// 防止出现字符串转换int型错误
					sumString = sumString.substring(0, sumString.lastIndexOf("."));
				}
				sum = sum + Integer.parseInt(sumString);
			}
			return sum;
		}

		public double getTotalMoney() {
			// Adds the raw doubles with no rounding, e.g. "0.1" and "0.2" sum to
			// 0.30000000000000004.
			double sum = 0;
			for (int i = 0; i < list.size(); i++) {
				
				sum = sum
						+ Double.parseDouble(list.get(i).getTotalcurr());
			}
			return sum;
		}
		

		@Override
		public int getCount() {
			// A null list counts as empty, so the ListView shows no rows.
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

	
		 @Override
	        public View getView(final int position, View convertView,
	                ViewGroup parent) {
	            final ViewHolder viewHolder;
	            // Views are looked up only when a row is first inflated; each new row's scroll
	            // view is registered once here, and recycled rows reuse their holder.
	            if (convertView == null) {
	            	viewHolder= new ViewHolder();
	                convertView = inflater.inflate(R.layout.waremodidischuku_item, null);
	                viewHolder.showTotalImg=(ImageView)convertView.findViewById(R.id.listitem_image);
	                viewHolder.showImgllLayout = (LinearLayout) convertView
	        				.findViewById(R.id.llk);
	                viewHolder.llLayout = (LinearLayout) convertView
	        				.findViewById(R.id.total);
	                addHViews((WAREMODIDISScollView) convertView
	        				.findViewById(R.id.item_scroll_title));
	        		viewHolder.tv_bianhao = (TextView) convertView.findViewById(R.id.sortNum);
	        		viewHolder.tv_shanpin = (TextView) convertView.findViewById(R.id.sortname);
	        		viewHolder.tv_kucun = (TextView) convertView.findViewById(R.id.textView1);
	        		viewHolder.tv_bcyn = (TextView) convertView.findViewById(R.id.textView2);
	        		viewHolder.tv_ljyn = (TextView) convertView.findViewById(R.id.textView3);
	    			viewHolder.tv_lsj=(TextView)convertView.findViewById(R.id.textView4);
	    			viewHolder.RelativeLayout2 = (LinearLayout) convertView
	    					.findViewById(R.id.RelativeLayout2);
	                convertView.setTag(viewHolder);
	            }else {  
	            	viewHolder=(ViewHolder) convertView.getTag();  
	            }
	              Wareouth wareouth = list.get(position);
	              
	              // Shows only the first four characters of the note date; a shorter date throws
	              // StringIndexOutOfBoundsException.
	              String notedate=wareouth.getNotedate().substring(0, 4);
	              
	              //从这里显示数据
	              viewHolder.tv_bianhao.setText(wareouth.getNoteno());
	              viewHolder.tv_shanpin.setText(notedate);
	              viewHolder.tv_kucun.setText(wareouth.getTotalamt());
	              viewHolder.tv_bcyn.setText(wareouth.getTotalcurr());
	              viewHolder.tv_ljyn.setText(wareouth.getOperant());
	              viewHolder.tv_lsj.setText(wareouth.getCustname());
	              viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
	              // Listeners are set again on every bind, so the captured position always matches
	              // the row currently shown.
	              viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
	   				
	  				@Override
	  				public void onClick(View v) {
	  					Toast.makeText(getActivity(), "被点击", Toast.LENGTH_SHORT).show();
	  					
	  				}
	  			});
	              viewHolder.llLayout.setOnClickListener(new View.OnClickListener() {

	  				@Override
	  				public void onClick(View v) {
	  					Toast.makeText(context, "被点击", Toast.LENGTH_SHORT).show();
	  					// Apart from position, every extra passed to the detail screen is a fixed
	  					// literal rather than a value from this row's Wareouth.
	  					Intent intent = new Intent(getActivity(),
	  							WareDistributionDetailActivity.class);
	  					intent.putExtra("wareid","1");//商品id
	  					intent.putExtra("omid","142");
	  					intent.putExtra("value","4");//订单类型id
	  					intent.putExtra("position",position);
	  					String prov_amount="100.00";
	  					// Counts the digits after '.': "100.00" gives 6-3-1=2, so curr is
	  					// "100.00". One or two digits pass the value through unchanged, more than
	  					// two adds no curr extra, and text with no '.' sends "100.00".
	  					int bitPos = prov_amount.indexOf(".");
	  					if (bitPos >= 0) {
	  						int numOfBits = prov_amount.length() - bitPos - 1;
	  						if (numOfBits == 1) {
	  							
	  							intent.putExtra("curr", prov_amount);
	  						} else if (numOfBits == 2) {
	  							intent.putExtra("curr", prov_amount);
	  						}

	  					} else {
	  						intent.putExtra("curr", "100.00");
	  					}

	  					intent.putExtra("wareno","21321214");//商品编码
	  					intent.putExtra("warename","\u662f\u7684\u81ed\u561a\u745f\u5730\u65b9");//商品名称
	  					intent.putExtra("tag", 0);
	  					intent.putExtra("number", "200");//数量
	  					
	  					//总金额
	  					
	  					String adddecimal="100.00";
	  					int bitPos2 = adddecimal.indexOf(".");

	  					if (bitPos2 >= 0) {

	  						int numOfBits2 = adddecimal.length() - bitPos2 - 1;
	  						if (numOfBits2 == 1) {

	  							intent.putExtra("allmoney", adddecimal);
	  						} else if (numOfBits2 == 2) {

	  							intent.putExtra("allmoney", adddecimal);
	  						}
	  					} else {

	  						intent.putExtra("allmoney", "100.00");
	  					}
	  					// Starts the detail screen with request code 0.
	  					startActivityForResult(intent, 0);
	  				}
	  			});
	              // Starts the same detail screen with the same extras as the llLayout handler,
	              // but without the toast.
	              viewHolder.RelativeLayout2.setOnClickListener(new View.OnClickListener() {
	  				
	  				@Override
	  				public void onClick(View v) {
	  					Intent intent = new Intent(getActivity(),
	  							WareDistributionDetailActivity.class);
	  					intent.putExtra("wareid","1");//商品id
	  					intent.putExtra("omid","142");
	  					intent.putExtra("value","4");//订单类型id
	  					intent.putExtra("position",position);
	  					String prov_amount="100.00";
	  					int bitPos = prov_amount.indexOf(".");
	  					if (bitPos >= 0) {
	  						int numOfBits = prov_amount.length() - bitPos - 1;
	  						if (numOfBits == 1) {
	  							
	  							intent.putExtra("curr", prov_amount);
	  						} else if (numOfBits == 2) {
	  							intent.putExtra("curr", prov_amount);
	  						}

	  					} else {
	  						intent.putExtra("curr", "100.00");
	  					}

	  					intent.putExtra("wareno","21321214");//商品编码
	  					intent.putExtra("warename","\u662f\u7684\u81ed\u561a\u745f\u5730\u65b9");//商品名称
	  					intent.putExtra("tag", 0);
	  					intent.putExtra("number", "200");//数量
	  					
	  					//总金额
	  					
	  					String adddecimal="100.00";
	  					int bitPos2 = adddecimal.indexOf(".");

	  					if (bitPos2 >= 0) {

	  						int numOfBits2 = adddecimal.length() - bitPos2 - 1;
	  						if (numOfBits2 == 1) {

	  							intent.putExtra("allmoney", adddecimal);
	  						} else if (numOfBits2 == 2) {

	  							intent.putExtra("allmoney", adddecimal);
	  						}
	  					} else {

	  						intent.putExtra("allmoney", "100.00");
	  					}
	  					startActivityForResult(intent, 0);
	  				}
	  			});

	             

	              return convertView;
	         }

	    class ViewHolder {
	    	ImageView showTotalImg;
    		TextView tv_bianhao, tv_shanpin, tv_kucun, tv_bcyn, tv_ljyn, tv_lsj;
    		LinearLayout showImgllLayout,llLayout,RelativeLayout2;
	    }
	}





	/**
	 * Reloads the first page while keeping the current findbox, unlike delete.
	 */
	public void setrefresg() {
		page = 1;
		if (adapter != null) {
			adapter.clear();
		}
		if(list.size()!= 0){
			list.clear();
		}
		new MyTask().execute();
	}
	
	/**
	 * Zeroes the counters but does not update any label.
	 */
	public void prepareNumber() {
		listSize = 0;
		total = 0;
	}
	/**
	 * The quantity labels show finalSum, and totalMoney ends up showing the money text from
	 * ArithUtils.convert.
	 */
	public void showNumber() {

		
		totalSum.setText(finalSum + "");
		totalMoney.setText(finalSum + "");
		totalnumber.setText(finalSum + "");
		totalSum.setText(finalSum + "");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		// 防止小数点后一位时对其的处理
		if (mFinalMoney.length()
				- mFinalMoney.lastIndexOf(".") - 1 == 1) {
			totalMoney.setText(mFinalMoney + "0");
		} else {

			totalMoney.setText(mFinalMoney);
		}
	}
	/**
	 * A new row scroll view copies the offset of the most recently registered one. The scroll is
	 * posted to the list view so that it runs after the row is laid out, and a zero offset is
	 * skipped.
	 */
	public void addHViews(final WAREMODIDISScollView hScrollView) {

		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			WAREMODIDISScollView scrollView = mHScrollViews.get(size - 1);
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
	/**
	 * Moves every registered scroll view except mTouchView to (l, t), so that the header and all
	 * rows share one horizontal offset.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt,
			HorizontalScrollView mTouchView) {
		for (WAREMODIDISScollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}
	
	/**
	 * Loads the next page when scrolling stops with the last item, the footer, in view.
	 */
	private class myScroll implements AbsListView.OnScrollListener{
		   @Override
	        public void onScroll(AbsListView view, int firstVisibleItem,
	                final int visibleItemCount, int totalItemCount) {
	        	WareDistributionModiActivity.setlistview(listView);
	            
	            // lastVisibleItem is one past the last visible position, e.g. first item 10 with 8
	            // visible gives 18, which equals a totalItemCount of 18 when the footer is
	            // showing.
	            lastVisibleItem = firstVisibleItem + visibleItemCount;
	            WareModiDisOrderFragment.this.totalItemCount = totalItemCount;
	        }
	        @Override
	        public void onScrollStateChanged(AbsListView view, int scrollState) {
	            // A page is loaded only when scrolling has come to rest at the end and no task is
	            // running; isLoading is set before onLoad so that repeated idle events do not
	            // start a second task.
	            if (totalItemCount == lastVisibleItem
	                    && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
	                    && !isLoading) {
	            	isLoading= true;       	
	            	footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
	                onLoad();
	            }
	        }
		   
	}
	
}
