/*
 * Lists picking notes fetched page by page from the warepeihlist1 server action in a swipe list.
 * Radio buttons filter the notes by phcytag, and each row has buttons that complete or stop
 * picking. The view is inflated once; lazyLoad then wires the views, picks a query mode from the
 * host intent and starts MyTask, which fetches and parses a page off the main thread and, in
 * onPostExecute, appends it to list, drops repeated note ids and binds the result to
 * WareDistributionAdapter. Once the adapter exists, it and the fragment hold one list instance, so
 * clearing or removing through either changes both. Scrolling the footer into view while idle
 * requests the next page, and the labels follow total, finalSum and listSize.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WarestockPickingButuionActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WarestockNoworkFragment extends MyLazyFragment{
	private View view;
	private SimpleDateFormat df;
	private Dialog dialog;
	/**
	 * accid starts as "1" but initView overwrites it from MainActivity; uri holds the "stat" query
	 * text, which is appended to requests and passed on when a row is opened.
	 */
	private String time1,accid="1",epid,key,epname,accname,flattag,uri;
	/**
	 * State filter sent as phcytag: 1 for the uncommitted button, 0 for committed, 2 for all. It
	 * starts at 2, so the first load asks for all notes.
	 */
	private int phcytag=2;
	public SwipeListView listView;
	private LayoutInflater inflater;
	private List<Wareouth> list= new ArrayList<Wareouth>();
	private WareDistributionAdapter adapter;
	private TextView totalSum,totalMoney,totalRecord,showRecord;
	/**
	 * page is the next page to request; lazyLoad, a filter change and refrashdate reset it to 1,
	 * and only a fetch that parses rows advances it.
	 */
	private int lastVisibleItem,totalItemCount,page=1;
	private View footer;
	/**
	 * Set while a task runs, so scroll events cannot start a second load.
	 */
	private boolean isLoading;
	private RadioGroup rgGroupone;
	/**
	 * mode 0 queries today's date, mode 1 the intent's query text; listSize counts rows held after
	 * duplicates are dropped, and total and finalSum are the two parts of the server's total
	 * field.
	 */
	private int mode=0,listSize,total,finalSum;
	private RadioButton warenoRb,numberRb,moneyRb;
	/**
	 * Sent as an empty findbox parameter; nothing shown here changes it.
	 */
	private String findbox="";
	/**
	 * Set only after inflation, so lazyLoad cannot reach findViewById before the view exists.
	 */
	private boolean isPrepared;
	private static final String TAG="info";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflating only on the first call keeps the same view and its loaded rows across
		// recreations of the fragment's view.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_warestock_nowork_fragment, null);
			isPrepared=true;
			lazyLoad();
		} 
		// A View can have only one parent, and returning the cached view while it is still
		// attached to an old container would throw IllegalStateException when it is added again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}
	
	private void initView(){
		// Session values come from MainActivity's static fields at load time; key is the signature
		// derived from epid and is appended to request URLs.
		accid=MainActivity.accid;
		epid=MainActivity.epid;
		accname=MainActivity.accname;
		epname=MainActivity.epname;
		key=SingatureUtil.getSingature(epid);
		df=new SimpleDateFormat("yyyy-MM-dd");
		// flattag comes from the host activity's intent and decides in getInfo which query mode is
		// used.
		flattag=getActivity().getIntent().getStringExtra("flattag");
		showRecord=(TextView)view.findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView)view.findViewById(R.id.tv_common_totalRecord);
		
		rgGroupone=(RadioGroup)view.findViewById(R.id.rdg_filter);
		warenoRb=(RadioButton)view.findViewById(R.id.rbt_filter_uncommit);
		numberRb=(RadioButton)view.findViewById(R.id.rbt_filter_committed);
		moneyRb=(RadioButton)view.findViewById(R.id.rbt_filter_all);
		
		listView=(SwipeListView)view.findViewById(R.id.infoList);
		totalSum=(TextView)view.findViewById(R.id.tv_totalSum2);
		totalMoney=(TextView)(view.findViewById(R.id.tv_totalAmount));
		
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The loading row inside the footer stays hidden until an idle scroll reaches the bottom.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
			
		rgGroupone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if(checkedId==R.id.rbt_filter_uncommit){ //未提交
					
					// Only adapter.clear() depends on the null check. The filter change, page
					// reset and new task run whenever the chosen value differs, so tapping the
					// current filter again does nothing.
					if(phcytag!=1){
						
						if(adapter!=null)
							adapter.clear();
							phcytag=1;
							page=1;
							new MyTask().execute();	
					}

				}else if(checkedId==R.id.rbt_filter_committed){//已提交
					
					if(phcytag!=0){
						  //清空当前数据
						if(adapter!=null)
							adapter.clear();
							phcytag=0;
							page=1;
							new MyTask().execute();
					}
	
				}else if(checkedId==R.id.rbt_filter_all){//全部
					
					if(phcytag!=2){
						  if(adapter!=null)
								adapter.clear();
							  phcytag=2;
							  page=1;
							  new MyTask().execute();		
					}								
				}
			}
		});
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Resets paging and empties the shared list without starting a new load.
	 */
	public void refrashdate(){
		page=1;//恢复默认值
		if(adapter!=null){
			list.clear();
			adapter.clear();
		}
	}

	public void showProgressBar(){
		// 进度显示
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog=LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}
	private void onLoad() {
		// Compares the rows held with the server's record count. For example, total 25 with 20
		// rows held starts another task for the current page value, while 25 of 25 hides the
		// footer and reports that everything is loaded.
		if(list.size()==total){ //数据加载完毕
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据",Toast.LENGTH_LONG).show();
		}else{	
			new MyTask().execute();
		}
	}
	
	@Override
	protected void lazyLoad() {
		// The order matters: getInfo needs df and flattag from initView, and setListener needs
		// listView. Nothing runs until both isPrepared and isVisible are true.
		page=1; //初始化page
		if(isPrepared&&isVisible){
			initView();
			getInfo();
			setListener();
			Log.v("lk", "到lazy这一步");
			new MyTask().execute();
		}
	}
	
	private void setListener(){
		listView.setOnScrollListener(new myScroll());
		
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
				Log.d(TAG, "onOpened:"+position+","+toRight);
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
				Log.d(TAG, "onClosed:"+position+","+fromRight);
			}

			@Override
			public void onListChanged() {
				Log.d(TAG, "onListChanged");
			}

			@Override
			public void onMove(int position, float x) {
				Log.d(TAG, "onMove:"+position+","+x);
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d(TAG, "onStartOpen:"+position+","+action+",");
				// Each time a row starts to open, the swipe offset is set from the left_offset22
				// dimension.
				listView.setOffsetLeft(getResources().getDimension(R.dimen.left_offset22));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d(TAG, "onStartClose:"+position+","+right);
			}

			@Override
			public void onClickFrontView(int position) {
				Intent intent=new Intent(getActivity(),WarestockPickingButuionActivity.class);
				// The footer is added with addFooterView(View), so its position yields null data;
				// the check stops taps on the footer from opening the detail screen.
				Wareouth wareouth=(Wareouth) listView.getItemAtPosition(position);
				if (wareouth == null) {
					return;
				}
				intent.putExtra("wareouth",wareouth);
				intent.putExtra("position",position);
				intent.putExtra("accid",accid);
				intent.putExtra("epname",epname);
				// Without flattag the detail screen gets entertag; with it, the screen receives
				// the same "bb" tag and the query text this list used.
				if(TextUtils.isEmpty(flattag)){
					intent.putExtra("entertag",1);
				}else{
					intent.putExtra("flattag","bb");
					intent.putExtra("stat",uri);
				}
				intent.putExtra("wheredistag",1);
				startActivity(intent);
			}

			@Override
			public void onClickBackView(int position) {
				Log.d(TAG, "onClickBackView:"+position);
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				Log.d(TAG, "onDismiss");
			}

			@Override
			public void onFirstListItem() {
				Log.d(TAG, "onFirstListItem");
			}

			@Override
			public void onLastListItem() {
				Log.d(TAG, "onLastListItem");
			}

			@Override
			public void onChoiceStarted() {
				Log.d(TAG, "onChoiceStarted");
			}

			@Override
			public void onChoiceEnded() {
				Log.d(TAG, "onChoiceEnded");
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
				Log.d(TAG, "onChoiceChanged:"+position+", "+selected);
			}
		});
		
	}
	
	// 无flattag时查询当天数据，flattag为"bb"时使用传入的查询条件
	private void getInfo(){
		if(TextUtils.isEmpty(flattag)){
			mode=0;
			// time1 is today's date as yyyy-MM-dd and is sent as both mindate and maxdate, so mode
			// 0 covers a single day.
			time1=df.format(new Date()).toString().trim();
		}else if(flattag.equals("bb")){
			mode=1;
			// The "stat" extra is raw query text appended to the request right after accid.
			uri=getActivity().getIntent().getStringExtra("stat");
		}
	}
	
	/**
	 * Fetches one page for the current page, phcytag and mode; onPreExecute gives each execution
	 * its own rows list.
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Wareouth>>{
		private List<Wareouth> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading=true;
			rows = new ArrayList<Wareouth>();
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the activity check, so it does not stay on screen
			// after the fragment detaches.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
				}
			// Once the fragment is detached, the views are no longer updated.
			if (getActivity() == null) {
				return;
			}
			// A null result covers no records, a syserror reply and any exception. When no rows are
			// held, the record labels then show whatever total holds, and both footer sums are set
			// to 0 right after showNumber writes them.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if(result==null){ 
				isLoading=false;
				if (list.isEmpty()) {
					listSize=0;
					
					showNumber();
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
					
					totalSum.setText("0"); //总数
					totalMoney.setText("0"); //总金额
				}
			}else{  //如果有数据,先进行过滤
				list.addAll(result);
				result = list;
					// Keeps the first row for each note id and removes later ones. For ids
					// A,B,A,C, i=0 scans j from 3 down to 1, removes index 2 and leaves A,B,C.
					// Scanning j downward means a removal shifts only positions that were already
					// checked.
					for(int i=0;i<result.size();i++){	
					   for(int j=result.size()-1;j>i;j--){ 
						   if(result.get(i).getNoteid().equals(result.get(j).getNoteid())){
							   result.remove(j);
						   }
					   }
				   }
				  // result is the fragment's list with this page appended, and from here result, list
				  // and the adapter's list are one instance. Clearing through the adapter empties
				  // the fragment's list too.
				  list=result;
				  listSize=list.size();
				  // The first page creates the adapter on the shared list; later pages hand it the
				  // same list and refresh the view.
				  if(adapter==null){
					  adapter=new WareDistributionAdapter(getActivity(), result,0,listView);
				      listView.setAdapter(adapter);
					  Log.v("lk", "到了这一步");
					  showNumber();
					  showRecord.setText(""+listSize);
					  totalRecord.setText(""+total); //总数目
					  isLoading=false;
				  }else{
					 adapter.onDataChange(result);
					 listView.requestLayout();
					 listView.invalidate();
					 showNumber();
					  showRecord.setText(""+listSize);
					  totalRecord.setText(""+total); //总数目
					 Log.v("lk", "到了这vv步");
					 isLoading=false;
				  }
			}
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			// The signature is recomputed for every request.
			key=SingatureUtil.getSingature(epid);
			showProgressBar();
			String uri_number=null;
			if(mode==0){
				// key is concatenated directly after the phcytag value, and page and
				// Constants.ROWS choose the slice of results.
				uri_number=Constants.HOST+"action=warepeihlist1&page="+page+"&rows="+Constants.ROWS+"&accid="+accid+"&mindate="+time1+"&maxdate="+time1+"&statetag=1&phcytag="+phcytag+key+"&findbox="+findbox+"&fieldlist=a.noteno,a.notedate,a.custid,b.custname,a.totalamt,a.remark,a.operant,a.checkman,a.id,a.totalcurr,a.statetag,a.totalfactamt";
			    Log.v("lk", uri_number);
			}else if(mode==1){
				uri_number=Constants.HOST+"action=warepeihlist1&page="+page+"&rows="+Constants.ROWS+"&accid="+accid+uri+"&statetag=1&phcytag="+phcytag+key+"&findbox="+findbox+"&fieldlist=a.noteno,a.notedate,a.custid,b.custname,a.totalamt,a.remark,a.operant,a.checkman,a.id,a.totalcurr,a.statetag,a.totalfactamt";
				
			}
			Log.v("lk", uri_number);
			URI uri=URI.create(uri_number);
			try {
				String str=HttpUtils.get(uri);
				JSONObject json=new JSONObject(str);
				String str2=json.toString();
				// The test runs on the whole JSON text, so "syserror" anywhere in the reply shows
				// the prompt, and the method then falls through to return null.
				if(str2.contains("syserror")){
					String refuse=json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid, accname, refuse);
						}
					});
				}else{
					Log.v("lk", json.toString());
					String total_number=json.getString("total");
					// The total field has the form count^sum. For example, "25^340" gives total 25
					// and finalSum 340. A count below 1 returns before finalSum is read, so
					// finalSum keeps its previous value.
					String[] array=total_number.split("\\^");
					total=Integer.parseInt(array[0]);
					if(total<1){
						return null;
					}
					finalSum=Integer.parseInt(array[1]);
					JSONArray array2=json.getJSONArray("rows");
					for(int i=0;i<array2.length();i++){
						JSONObject obj=array2.getJSONObject(i);
						String noteid=obj.getString("ID");
						String noteno=obj.getString("NOTENO");
						String notedate=obj.getString("NOTEDATE");
						String custid=obj.getString("CUSTID");
						String custname=obj.getString("CUSTNAME");
						String operant=obj.getString("OPERANT");
					
						String totalamt=obj.getString("TOTALAMT");
						// Each amount is cut at its last dot, so "120.50" becomes "120". A value
						// with no dot makes substring(0,-1) throw, which sends the whole page to
						// the catch below.
						String totalamt1=totalamt.substring(0, totalamt.lastIndexOf(".")); 
					
						
						String yptotalamt=obj.getString("TOTALFACTAMT");
						String yptotalamt1=yptotalamt.substring(0, yptotalamt.lastIndexOf(".")); 
						
						String ypptotalamt=obj.getString("TOTALCYAMT");
						String ypptotalamt1=ypptotalamt.substring(0, ypptotalamt.lastIndexOf(".")); 
						
						
						String totalcurr=obj.getString("CHECKMAN");
						String stattag=obj.getString("STATETAG");
						Wareouth wareouth=new Wareouth(noteid, noteno, notedate, custid, custname, operant,totalamt1,totalcurr);
						 wareouth.setCent(stattag);
						 wareouth.setBalcent(yptotalamt1);
						 wareouth.setCheckcurr(ypptotalamt1);
						// Rows go into this page's own list; onPostExecute appends it to the
						// list that earlier pages filled, so each page extends what is shown. onLoad compares that size
						// with total.
						rows.add(wareouth);
					}
					// page only advances once the server reports at least one record and every
					// row has parsed, so an empty, failed or syserror fetch asks for the same page
					// next time.
					page++;
					return rows;
				}

			} catch (Exception e) {
				e.printStackTrace();

				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}
		
	}
	
	/**
	 * Resets only the counters; the labels keep their text until showNumber or the setText calls
	 * run again.
	 */
	public void prepareNumber(){
		listSize=0;
		total=0; 
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	public void showNumber(){
		// totalSum shows the record count and totalMoney shows the sum from the second part of
		// total.
		totalSum.setText(""+total);
		totalMoney.setText(""+finalSum);
	}
	/**
	 * Binds the note rows and sends the complete-picking and stop-picking requests. It holds the
	 * fragment's list instance and edits the fragment's counters and labels directly.
	 */
	public class WareDistributionAdapter extends BaseAdapter{
		private Context context;
		private List<Wareouth> list;
		private LayoutInflater inflater;
		private int tag;
		private SwipeListView mSwipeListView;
		
		public WareDistributionAdapter(Context context,List<Wareouth> list,int tag,SwipeListView mSwipeListView) {
			super();
			this.context = context;
			this.list = list;
			this.tag = tag;
			this.mSwipeListView=mSwipeListView;
			inflater=LayoutInflater.from(context);
		}	
		
	  /**
	   * Swaps in the given list, refreshes the view and returns the new row count.
	   */
	  public int onDataChange(List<Wareouth> list){
		this.list=list;
		notifyDataSetChanged();
		return getCount();
	}
	  
	  /**
	   * Clears in place, so the fragment's list is emptied along with the adapter's.
	   */
	  public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
	}
	
	public int deleteItem(int position){
		list.remove(position);
		notifyDataSetChanged();
		
		return getCount();
	}
	
	/**
	 * Writes the new values into the row at position and refreshes the view; sum is stored as text
	 * through setTotalcurr.
	 */
	public void updateNumberStatus(int position,int sum,String money,String custname,String operant){
		final Wareouth wareouth=list.get(position);
		wareouth.setTotalcurr(""+String.valueOf(sum));
		wareouth.setHousename(money);
		wareouth.setCustname(custname);
		wareouth.setOperant(operant);
		list.set(position, wareouth);
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, and the ViewHolder kept in the tag saves repeating findViewById for
		// reused views.
		ViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=inflater.inflate(R.layout.warestock_nowork_fragment_item, null);
			viewHolder.tv_noteNo=(TextView)convertView.findViewById(R.id.tv_wareouth_notenumber);
			viewHolder.tv_noteDate=(TextView)convertView.findViewById(R.id.tv_wareouth_notedate);
			viewHolder.tv_noteSum=(TextView)convertView.findViewById(R.id.tv_wareouth_notesum);
			viewHolder.tv_yipei=(TextView)convertView.findViewById(R.id.tv_wareouth_notesuma);
			viewHolder.tv_chayi=(TextView)convertView.findViewById(R.id.tv_wareouth_notesumaa);
			viewHolder.tv_noteMoney=(TextView)convertView.findViewById(R.id.tv_wareouth_notemoney);
			viewHolder.tv_operant=(TextView)convertView.findViewById(R.id.tv_wareouth_noteoperant);
			viewHolder.tv_cust=(TextView)convertView.findViewById(R.id.tv_wareouth_notecustname);
			viewHolder.btn_modi=(Button)convertView.findViewById(R.id.btn_modi);
			viewHolder.btn_see=(Button)convertView.findViewById(R.id.btn_see);
			convertView.setTag(viewHolder);	
		}else{
			viewHolder=(ViewHolder)convertView.getTag();
		}
		final Wareouth wareouth=list.get(position);
		
		// Keeps the first 10 characters, the yyyy-MM-dd part, so notedate must be at least that
		// long or getView throws.
		String notedate=wareouth.getNotedate().substring(0, 10);
		Integer.parseInt(wareouth.getCent());
		
		viewHolder.tv_noteNo.setText(wareouth.getNoteno());
		viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.font_text_color));
			// Every row gets the same complete-picking and stop-picking labels, and both buttons
			// are always shown.
			viewHolder.btn_modi.setText("完成捡货");
			viewHolder.btn_modi.setVisibility(View.VISIBLE);
			viewHolder.btn_see.setVisibility(View.VISIBLE);
			viewHolder.btn_see.setText("终止捡货");
			
		viewHolder.tv_noteDate.setText(notedate);
		viewHolder.tv_noteSum.setText(wareouth.getTotalcurr());
		viewHolder.tv_yipei.setText(wareouth.getBalcent());
		viewHolder.tv_chayi.setText(wareouth.getCheckcurr());
		viewHolder.tv_noteMoney.setText(wareouth.getHousename());
		viewHolder.tv_operant.setText(wareouth.getTotalamt());
		viewHolder.tv_cust.setText(wareouth.getStatetag());
		// Asks for confirmation in a dialog that cannot be dismissed by tapping outside it; only
		// the positive button sends the request.
		viewHolder.btn_modi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(false);
				builder.setMessage("确定要完成捡货?").setNegativeButton("取消", null);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request runs on a plain thread because network calls are not allowed
						// on the main thread. context is the fragment's activity, so the Activity
						// casts used to post results back hold.
						new Thread(new Runnable() {
							public void run() {
								String key=SingatureUtil.getSingature(MainActivity.epid);
								// Completing picking sends the note number with opid=5.
								String uri_paiall=Constants.HOST+"action=changewarepeihbyid&accid="+MainActivity.accid+"&noteno="+wareouth.getNoteno()+"&opid=5"+key;
								Log.v("lk", uri_paiall);
								URI uri=URI.create(uri_paiall);
								try {
									String text = HttpUtils.get(uri);
									JSONObject json=new JSONObject(text);
									String str=json.toString();
									// A result of 1 means success. A result field that is not a
									// number throws into the catch and shows the network message.
									int mesauge = Integer.parseInt(json.getString("result"));
									final String msg=json.getString("msg");
									if (mesauge == 1) {
										((Activity) context).runOnUiThread(new Runnable() {      
											public void run() {
												Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
												// The row is removed on the UI thread because this
												// list backs the ListView. Both counts drop by one,
												// and finalSum loses the row's totalcurr; for
												// example, 340 minus 12 gives 328.
												list.remove(wareouth);
												notifyDataSetChanged();
												
												listSize=listSize-1; //操作成功之后串列表的列表数目减一
												total=total-1;//操作成功之后串列表的总数目减去一
												
												showRecord.setText(""+listSize);
												totalRecord.setText(""+total);
												
												finalSum=finalSum-Integer.valueOf(wareouth.getTotalcurr());
												showNumber();
												mSwipeListView.closeOpenedItems();
											}
										});
										} else {
											((Activity) context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
													Log.v("info", "捡货失败。。。。。");
												}
											});
										}
									}catch(Exception e) {
										e.printStackTrace();
										((Activity)context).runOnUiThread(new Runnable() {		
											@Override
											public void run() {
												Toast.makeText(context, "您的网络不佳，请检查连接是否正常",Toast.LENGTH_LONG).show();
											}
										});
									}
				                 }
			        }).start();
			}
      });
	    builder.create().show();
	  }
  });
		// Stopping picking follows the same confirm, request and update steps as completing it.
		viewHolder.btn_see.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(false);
				builder.setMessage("确定要终止捡货?").setNegativeButton("取消", null);
				builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							public void run() {
								String key=SingatureUtil.getSingature(MainActivity.epid);
								// Unlike completion, this request also sends the note id, and it
								// uses opid=4.
								String uri_paiall=Constants.HOST+"action=changewarepeihbyid&accid="+MainActivity.accid+"&id="+wareouth.getNoteid()+"&noteno="+wareouth.getNoteno()+"&opid=4"+key;
								Log.v("lk", uri_paiall);
								URI uri=URI.create(uri_paiall);
								try {
									String str1 = HttpUtils.get(uri);
									JSONObject json=new JSONObject(str1);
									final String str=json.toString();
									int mesauge = Integer.parseInt(json.getString("result"));
									final String msg=json.getString("msg");
									if (mesauge == 1) {
										((Activity) context).runOnUiThread(new Runnable() {      
											public void run() {
												Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
												list.remove(wareouth);
												notifyDataSetChanged();
												listSize=listSize-1; //操作成功之后串列表的列表数目减一
												total=total-1;//操作成功之后串列表的总数目减去一
												
												showRecord.setText(""+listSize);
												totalRecord.setText(""+total);
												
												finalSum=finalSum-Integer.valueOf(wareouth.getTotalcurr());
												showNumber();
												
												mSwipeListView.closeOpenedItems();
												
											}
										});
									} else {
										((Activity) context).runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
												Log.v("info", "捡货失败。。。。。");
											}
										});
									}
									
								}catch(Exception e) {
									e.printStackTrace();
									((Activity)context).runOnUiThread(new Runnable() {		
										@Override
										public void run() {
											Toast.makeText(context, "您的网络不佳，请检查连接是否正常",Toast.LENGTH_LONG).show();
								      }
									});
								}
			                 }
		        }).start();
		}
  });
	    builder.create().show();
	  }
});
		return convertView;
	}
	
	/**
	 * Caches the row's views so a recycled row is bound without new lookups.
	 */
	class ViewHolder{
		TextView tv_noteNo,tv_noteDate,tv_cust,tv_noteSum,tv_noteMoney,tv_yipei,tv_chayi,tv_operant;
		Button btn_modi,btn_see;
	}
}

/**
 * Loads the next page once the list comes to rest with its last row visible.
 */
private class myScroll implements AbsListView.OnScrollListener {
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// lastVisibleItem is the index just past the last visible row; for example, first 5 plus
		// 10 visible rows gives 15, which equals totalItemCount when the footer row is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		WarestockNoworkFragment.this.totalItemCount = totalItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The check runs only when scrolling stops, and isLoading is set before onLoad so further
		// idle events do not start another load.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}
}
}
