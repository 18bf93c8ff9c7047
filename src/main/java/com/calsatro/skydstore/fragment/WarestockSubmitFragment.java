/*
 * Shows a paged, server-backed list of notes that a radio group filters by a checktag value, and
 * lets each row be sent back, picked, or have its state toggled through one server action.
 * onCreateView inflates the layout once and calls lazyLoad, which, once the view is ready and
 * visible, wires the views, reads the entry mode from the intent, installs the scroll and swipe
 * listeners and starts MyTask. MyTask builds the request from page, checktag and mode, parses rows
 * onto a copy of list, then de-duplicates them and makes that list the one the fragment and
 * adapter share, updating the counters. Scrolling to the bottom while idle calls onLoad, which
 * fetches the next page until list.size() equals total. The adapter's row buttons call the server
 * on a worker thread and post list and counter changes back to the UI thread.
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
import com.calsatro.skydstore.activity.WarestockwpPickingActivity;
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

/**
 * The fragment relies on MyLazyFragment for lazyLoad and isVisible, since isVisible is read here
 * but not declared in this class.
 */
public class WarestockSubmitFragment extends MyLazyFragment {
	
	/**
	 * The inflated root is cached across onCreateView calls, so the layout, footer and listeners
	 * are built only once per fragment instance.
	 */
	private   View view;
	public 	SwipeListView listView;
	/**
	 * totalItemCount and lastVisibleItem are written by myScroll.onScroll and compared in
	 * onScrollStateChanged to detect that the list bottom is on screen.
	 */
	private    int totalItemCount;
	private    int lastVisibleItem;
	/**
	 * listSize is the number of rows currently held, shown in showRecord; onPostExecute resets it
	 * from the list size, and each successful row removal lowers it by one.
	 */
	private    int	listSize;
	/**
	 * finalSum is the second field of the server's total string, shown in totalMoney; row removals
	 * subtract the row's getTotalcurr value from it.
	 */
	private    int 	finalSum;
	private static final String	TAG	=	"info";
	private   WareDistributionAdapter	adapter;
	private   int opid;
	private   String	key;
	private   String	epid;
	private   String	epname;
	/**
	 * flattag comes from the host activity's intent: empty selects mode 0, and "bb" selects mode
	 * 1.
	 */
	private   String	flattag;
	/**
	 * The default is overwritten by initView with MainActivity.accid before any request is built.
	 */
	private   String	accid	=	"1";
	private   String	accname;
	private   boolean	isLoading;
	/**
	 * page is 1-based, reset to 1 on filter changes and lazyLoad, and advanced only when a
	 * response reports a total of at least 1.
	 */
	private   int	page	=	1;
	private   List<Wareouth>	list	=	new ArrayList<>();
	private   SimpleDateFormat df;
	private   TextView showRecord;
	private   TextView totalRecord;
	private   View	footer;
	private   LayoutInflater inflater;
	private   TextView	totalSum;
	private   TextView	totalMoney;
	private   Wareouth	wareouth;
	/**
	 * total is the record count reported by the server; onLoad compares it with list.size() to
	 * decide whether another page exists.
	 */
	private   int 	total;
	private 	RadioGroup rgGroupone;
	private	RadioButton warenoRb;
	private	RadioButton numberRb;
	private	RadioButton moneyRb;
	private  String    time1;
	/**
	 * messtag is the confirm text for a row's review button; onStartOpen sets it from whichever
	 * row was last swiped open.
	 */
	private 	String	messtag;
	private	int	mode	=	0;
	/**
	 * findbox is sent as a query parameter on every list request and stays "" in this code.
	 */
	private	String findbox	="";
	/**
	 * uri2 holds the "stat" extra, appended verbatim to the list URL in mode 1 and forwarded to
	 * the activities a row opens.
	 */
	private	String uri2;	
	private boolean isPrepared;

	/**
	 * checktag is the filter value sent to the server: 1 for rbt_filter_uncommit, 0 for
	 * rbt_filter_committed, 2 for rbt_filter_all; the review button's success handler also checks
	 * it.
	 */
	private	int	checktag	=	2;
	private	Dialog	dialog;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Only the first call inflates and triggers lazyLoad; later calls reuse the cached view so
		// the loaded list survives view recreation.
		if (view == null) {
			view  =   inflater.inflate(R.layout.activity_warestock_submit_fragment, null);
			isPrepared  =  true;
			lazyLoad();
		}
		
		// A view can have only one parent, so the cached view is detached from its previous
		// container before being returned; otherwise adding it again would throw
		// IllegalStateException.
		ViewGroup vg  =  (ViewGroup) view.getParent();  
		if (vg != null) {  
			vg.removeView(view);  
		}  
		return view;
	}

	/**
	 * Must run after the view is inflated, because every lookup goes through view; lazyLoad calls
	 * it before getInfo, which needs df and flattag.
	 */
	private void initView(){
		
		 // Session values are read from MainActivity's static fields; key is the signature
		 // appended to every request URL.
		 accid       =  MainActivity.accid;
		 epid        =  MainActivity.epid;
		 accname     =  MainActivity.accname;
		 epname      =  MainActivity.epname;
		 key         =  SingatureUtil.getSingature(epid);
		 // df keeps only the date part, so getInfo can send the same day as both mindate and
		 // maxdate.
		 df		=  new	SimpleDateFormat("yyyy-MM-dd");
		rgGroupone  =   (RadioGroup) view.findViewById(R.id.rdg_filter);
		warenoRb  =   (RadioButton) view.findViewById(R.id.rbt_filter_uncommit);
		numberRb  =   (RadioButton) view.findViewById(R.id.rbt_filter_committed);
		moneyRb  =   (RadioButton) view.findViewById(R.id.rbt_filter_all);
		flattag         =   getActivity().getIntent().getStringExtra("flattag"); 
		 showRecord			    =   (TextView) view.findViewById(R.id.tv_common_showRecord);
		 totalRecord			    =   (TextView) view.findViewById(R.id.tv_common_totalRecord);
		 listView	=  (SwipeListView) view.findViewById(R.id.infoList);
		 totalSum			    =    (TextView) view.findViewById(R.id.tv_totalSum2);
		 totalMoney			    =    (TextView) view.findViewById(R.id.tv_totalAmount);
		 inflater  =   LayoutInflater.from(getActivity());
		// The footer is added here, before onPostExecute calls setAdapter, and is hidden until a
		// scroll-triggered load shows it.
		footer  =   inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);//隐藏布局
		listView.addFooterView(footer);
		 // Each branch acts only when the selected filter differs from checktag: it empties the
		 // adapter, which also empties the shared list, resets page to 1 and starts a fresh task;
		 // for example, tapping rbt_filter_all while checktag is already 2 does nothing.
		 rgGroupone.setOnCheckedChangeListener(  
			        new RadioGroup.OnCheckedChangeListener() {  
			          public void onCheckedChanged(RadioGroup group, int checkedId) {
			        	  if (checkedId ==  R.id.rbt_filter_uncommit) {
			        		  if (checktag	!=	1) {
			        			  if (adapter != null) {
			        				  adapter.clear();
			        			  }
			        			   checktag	=	1;
			        			  page	=	1;
			        			  new MyTask().execute();
			        		}
			        			} else if (checkedId ==  R.id.rbt_filter_committed) {
			        				if (checktag	!=	0) {
			        					if (adapter != null) {
			        						adapter.clear();
			        					}
			        					checktag	=	0;
			        					page	=	1;
			        					  new MyTask().execute();
			        		}
			        	} else if (checkedId ==  R.id.rbt_filter_all) {
			        		if (checktag	!=	2) {
			        			if (adapter != null) {
			        				adapter.clear();
			        			}
			        			checktag  =   2;
			        			page	=	1;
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
	 * Resets paging and empties the data; when no adapter exists yet, only page is reset.
	 */
	public void refrashdate() {
		page  =   1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}
	}
	 /**
		    * 在UI线程中显示加载对话框
		    */
	    public void showProgressBar() {
			// doInBackground calls this off the UI thread, so the dialog is created via
			// runOnUiThread and kept in the dialog field, where onPostExecute finds it and
			// dismisses it.
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dialog =  LoadingDialog.getLoadingDialog(getActivity());
					dialog.show();
				}
			});
	    }
	    
	    /**
	     * The scroll listener sets isLoading before calling this; when every reported record is
	     * loaded it hides the footer and shows a toast, otherwise it fetches the next page, for
	     * example list 20 of total 45 starts a task for the current page.
	     */
	    private void onLoad() {
	    	if (list.size()	==	total){
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
			}	else {
				new MyTask().execute();
			}
		}
	    
    @Override
	protected  void  lazyLoad() {
    	page = 1;
    	if (isPrepared && isVisible) {  
    		initView();
    		getInfo();
    		setListener();
    		new MyTask().execute();
    	}
	}

    
    /**
     * Installs the paging scroll listener and a swipe listener; most swipe callbacks only log,
     * while onStartOpen and onClickFrontView act on the row.
     */
    private  void setListener(){
    	listView.setOnScrollListener(new myScroll());
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            	android.util.Log.d(TAG, "onOpened:" + position + "," + toRight);
            }
            
            @Override
            public void onClosed(int position, boolean fromRight) {
            	android.util.Log.d(TAG, "onClosed:" + position + "," + fromRight);
            }
            
            @Override
            public void onListChanged() {
            	android.util.Log.d(TAG, "onListChanged");
            }
            
            @Override
            public void onMove(int position, float x) {
            	android.util.Log.d(TAG, "onMove:" + position + "," + x);
            }
            
            @Override
            public void onStartOpen(int position, int action, boolean right) {
            	android.util.Log.d(TAG, "onStartOpen:" + position + "," + action + ",");
            	// The row's cent value decides the confirm text and how far the row opens: 2 or
            	// more picks the cancel message and left_offset22, below 2 picks the start message
            	// and left_offset3; Integer.valueOf throws on non-numeric text.
            	wareouth	=	(Wareouth) listView.getItemAtPosition(position);
            	if ((Integer.valueOf(wareouth.getCent()) >=	2)) {
            		messtag	=	"确定要取消审核";
            		listView.setOffsetLeft(getResources().getDimension(R.dimen.left_offset22));
            	}	else	if ((Integer.valueOf(wareouth.getCent()) <	2)) {
            		messtag	=	"确定要开始审核";
            		listView.setOffsetLeft(getResources().getDimension(R.dimen.left_offset3));
            	}
            }
            
            @Override
            public void onStartClose(int position, boolean right) {
            	android.util.Log.d(TAG, "onStartClose:" + position + "," + right);
            }
            
            @Override
            public void onClickFrontView(int position) {	
            	// A tap on a row's front opens WarestockwpPickingActivity with the row and session
            	// values; a null item, such as the footer's position, returns before launching.
            	Intent intent  =  new  Intent(getActivity(), WarestockwpPickingActivity.class);
           	    Wareouth  wareouth 		=  (Wareouth) listView.getItemAtPosition(position);
         	    if (wareouth == null) {
         	    	return;
         	    }
         	    intent.putExtra("wareouth", wareouth);
         	    intent.putExtra("position", position);
         	    intent.putExtra("accid", accid);
         	    intent.putExtra("epname", epname);
         	// The extras mirror getInfo's modes: entertag 1 without flattag, otherwise flattag
         	// "bb" plus the stat query; wheredistag is 0 here and 1 from the pick button.
         	if (TextUtils.isEmpty(flattag)) {
         	    intent.putExtra("entertag", 1);
         	}	else {
         		intent.putExtra("flattag", "bb");
         	    intent.putExtra("stat", uri2);
         	}
         	    intent.putExtra("wheredistag",   0);
         	   startActivity(intent);
            }
            
            @Override
            public void onClickBackView(int position) {
            	android.util.Log.d(TAG, "onClickBackView:" + position);
            }

			@Override
			public void onLastListItem() {
				android.util.Log.d(TAG, "onLastListItem");
			}

			@Override
			public void onFirstListItem() {
				android.util.Log.d(TAG, "onFirstListItem");
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				android.util.Log.d(TAG, "onDismiss");
			}

			@Override
			public void onChoiceStarted() {
				android.util.Log.d(TAG, "onChoiceStarted");
			}

			@Override
			public void onChoiceEnded() {
				android.util.Log.d(TAG, "onChoiceEnded");
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
				android.util.Log.d(TAG, "onChoiceChanged:" + position + ", " + selected);
			}
        });
    
    }
    
    /**
     * Mode 0 fixes the request to a single day, today, through time1; flattag "bb" switches to
     * mode 1 and takes the date filter from the "stat" extra, while any other non-empty flattag
     * leaves mode and uri2 as they were.
     */
    private void getInfo(){
    	if (TextUtils.isEmpty(flattag)) {
    		mode	=	0;
    		
    	    time1	=	df.format(new	Date()).toString().trim();
           
    	}	else if (flattag.equals("bb")) { 
    		mode	=	1;
    		uri2	=	getActivity().getIntent().getStringExtra("stat");
    	}
    }
    
    /**
     * Zeroes listSize and total without touching the labels; showNumber or onPostExecute must run
     * to display the change.
     */
    public void prepareNumber(){
    	listSize	=	0;
    	total	=	0;
   }
    
  @Override
  public void onHiddenChanged(boolean hidden) {
  	super.onHiddenChanged(hidden);
}

/**
 * totalSum shows total, the record count, and totalMoney shows finalSum; listSize is displayed
 * separately through showRecord.
 */
public void showNumber(){
	totalSum.setText(""+total);
	totalMoney.setText(""+finalSum);
}
    
    /**
     * The adapter is an inner class so its row actions can update the fragment's counters, labels
     * and activity launches; it holds a reference to the list it is given, not a copy.
     */
    public  class  WareDistributionAdapter  extends  BaseAdapter{

		private Context	context;
		private List<Wareouth>	list;
		private LayoutInflater inflater;
		private	SwipeListView	mSwipeListView;
		private int tag;
		public WareDistributionAdapter(Context context,List<Wareouth>	list,int tag,SwipeListView mSwipeListView) {
			this.context  =   context;
			this.list  =   list;
			this.tag  =   tag;
			this.mSwipeListView	=	mSwipeListView;
			inflater  =   LayoutInflater.from(context);
		}
		
		/**
		 * Swaps in a new list reference, refreshes the view and returns the new row count.
		 */
		public int onDataChange(List<Wareouth>	list){
			this.list  =   list;
			 this.notifyDataSetChanged();
			 return this.getCount();
		}
		
		/**
		 * Empties the held list in place, so every other holder of that same list object sees it
		 * empty too.
		 */
		public void clear(){
			list.clear();
			 this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list ==  null ? 0 :  list.size();
		}
		
		/**
		 * Removes by index; an index outside 0 to size-1 throws IndexOutOfBoundsException.
		 */
		public int deleteItem(int position)	{
            list.remove(position);
            notifyDataSetChanged();
            return this.getCount();
        }
		
		 /**
		  * Sets cent on the row object in place; the set call stores the same object back, and the
		  * refresh redraws its buttons.
		  */
		 public void updateNumberStatus(int position,String statag) {
	            Wareouth  wareouth  =  list.get(position);
	            wareouth.setCent(statag);
	            list.set(position, wareouth);
	            notifyDataSetChanged();
	        }

		@Override
		public Object getItem(int position) {
			return	list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are positions, so they shift after a row is removed.
			return	position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// Views are looked up once per new row view and cached in its ViewHolder tag; recycled
			// views skip the lookups.
			if (convertView ==  null) {
				viewHolder	=	new ViewHolder();
				convertView  =   inflater.inflate(R.layout.warestock_submit_fragment_item, null);
				viewHolder.tv_noteNo	=	(TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);
				viewHolder.tv_noteDate	=	(TextView) convertView.findViewById(R.id.tv_wareouth_notedate);
				viewHolder.tv_noteSum	=	(TextView) convertView.findViewById(R.id.tv_wareouth_notesum);
				viewHolder.tv_noteMoney	=	(TextView) convertView.findViewById(R.id.tv_wareouth_notemoney);
				viewHolder.tv_operant	=	(TextView) convertView.findViewById(R.id.tv_wareouth_noteoperant);
				viewHolder.tv_cust	=	(TextView) convertView.findViewById(R.id.tv_wareouth_notecustname);
				viewHolder.btn_delete1	=	(Button) convertView.findViewById(R.id.btn_delete);
				viewHolder.btn_modi1	=	(Button) convertView.findViewById(R.id.btn_modi);
				viewHolder.btn_see	=	(Button) convertView.findViewById(R.id.btn_see);
				convertView.setTag(viewHolder);
			}	else {
				viewHolder  =   (ViewHolder) convertView.getTag();
			}
			final Wareouth  wareouth  =  list.get(position);
			// Keeps the first ten characters of the note date, the yyyy-MM-dd part of a longer
			// timestamp; a shorter date string throws StringIndexOutOfBoundsException.
			String  notedate  =  wareouth.getNotedate().substring(0, 10);
			final	int stattag;
			// stattag is parsed once per bind and captured by the review button as its opid; below
			// 2 the row shows the start text, note_color, a delete button and no pick button, and
			// 2 or more reverses that.
			stattag	=	Integer.parseInt(wareouth.getCent());
			viewHolder.tv_noteNo.setText(wareouth.getNoteno());
			if (stattag	<	2) {
				viewHolder.btn_see.setText("开始审核");
				viewHolder.btn_see.setVisibility(View.VISIBLE);
				viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));
				viewHolder.btn_modi1.setVisibility(View.GONE);
				viewHolder.btn_delete1.setVisibility(View.VISIBLE);
			}	else	if (stattag	>=	2) {
				viewHolder.btn_see.setText("取消审核");
				viewHolder.btn_see.setVisibility(View.VISIBLE);
				viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.font_text_color));
				viewHolder.btn_modi1.setVisibility(View.VISIBLE);
				viewHolder.btn_delete1.setVisibility(View.GONE);
			}	
			viewHolder.tv_noteDate.setText(notedate);
			viewHolder.tv_noteSum.setText(wareouth.getTotalcurr());
			viewHolder.tv_noteMoney.setText(wareouth.getHousename());
			viewHolder.tv_operant.setText(wareouth.getTotalamt());
			viewHolder.tv_cust.setText(wareouth.getStatetag());
			
			// Listeners are reassigned on every bind, so a recycled view always acts on the row
			// and position it currently shows.
			viewHolder.btn_delete1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// Sending a note back asks for confirmation, then calls changewarepeihbyid
						// with opid 0 on a new thread, because network calls are not allowed on
						// the UI thread.
						AlertDialog.Builder builder	=	new AlertDialog.Builder(context);
						builder.setCancelable(false);
						builder.setMessage("确定要返单?").setNegativeButton("取消",null);
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new	Thread(new Runnable() {
									
									@Override
									public void run() {
										String key	=	SingatureUtil.getSingature(MainActivity.epid);
									      
									      
										 // The signature key is concatenated directly after the
										 // opid value with no separator added here.
										 String  str  =  Constants.HOST+"action=changewarepeihbyid&accid="+MainActivity.accid+"&id="+ wareouth.getNoteid()+"&noteno="+ wareouth.getNoteno()+"&opid="	+0	+key;
									      Log.v("lk", str);
									      URI  uri  =  URI.create(str);
									      try {
									    	  String string = HttpUtils.get(uri);
												// The reply must carry "result" and "msg"; result 1
												// means success, any other value shows msg, and a
												// parse or network failure shows the connection
												// toast.
												JSONObject json=new JSONObject(string);
												String string2 = json.toString();
												int result = Integer.parseInt(json.getString("result"));
												final String msg = json.getString("msg");
												if (result ==1) {
													((Activity)context).runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															Toast.makeText(context, "返单成功", Toast.LENGTH_SHORT).show();
															
															// On success the row is removed by identity and the
															// counters adjusted on the UI thread; for example,
															// total 12, listSize 10, finalSum 300 and a row
															// totalcurr of 25 become 11, 9 and 275.
															list.remove(wareouth);
															notifyDataSetChanged();
															 listSize	=	listSize	-	1;
															 total	=	total	-	1;
												    			showRecord.setText(""+listSize);
												    			totalRecord.setText(""+total);
															finalSum	=	finalSum	-	Integer.valueOf(wareouth.getTotalcurr());
															showNumber();
															mSwipeListView.closeOpenedItems();
														}
													});
												} else {
													((Activity)context).runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
															Log.v("info", "删除失败。。。。。");
														}
													});
												}
									    	  
									      }catch (Exception e) {
												e.printStackTrace();
												((Activity)context).runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														Toast.makeText(context,"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
													}
												});
											}
										
									}
								}).start();
								
							}
						});
					AlertDialog alert	=	builder.create();
					alert.show();
				}
			});
			
			viewHolder.btn_modi1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// Picking uses the same action with opid 3; on success the row is removed
						// like a sent-back note, then WarestockPickingButuionActivity opens for it
						// with wheredistag 1.
						AlertDialog.Builder builder	=	new AlertDialog.Builder(context);
						builder.setCancelable(false);
						builder.setMessage("确定要开始捡货?").setNegativeButton("取消",null);
						builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new	Thread(new Runnable() {
									
									@Override
									public void run() {
										String key	=	SingatureUtil.getSingature(MainActivity.epid);
									      
									      
										 String  str  =  Constants.HOST+"action=changewarepeihbyid&accid="+MainActivity.accid+"&id="+ wareouth.getNoteid()+"&noteno="+ wareouth.getNoteno()+"&opid="	+3	+key;
									      Log.v("lk", str);
									      URI  uri  =  URI.create(str);
									      try {
									    	  String string = HttpUtils.get(uri);
												JSONObject json=new JSONObject(string);
												String string2 = json.toString();
												int result = Integer.parseInt(json.getString("result"));
												final String msg = json.getString("msg");
												if (result ==1) {
													((Activity)context).runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															Toast.makeText(context, "捡货成功", Toast.LENGTH_SHORT).show();
															
															list.remove(wareouth);
															notifyDataSetChanged();
															 listSize	=	listSize	-	1;
															 total	=	total	-	1;
												    			showRecord.setText(""+listSize);
												    			totalRecord.setText(""+total);
															finalSum	=	finalSum	-	Integer.valueOf(wareouth.getTotalcurr());
															showNumber();
															mSwipeListView.closeOpenedItems();
															// getActivity() here resolves to the enclosing
															// fragment's activity, since the adapter is an inner
															// class.
															Intent intent  =  new  Intent(getActivity(), WarestockPickingButuionActivity.class);
									         	    intent.putExtra("wareouth", wareouth);
									         	    intent.putExtra("position", position);
									         	    intent.putExtra("accid", accid);
									         	    intent.putExtra("epname", epname);
									         	if (TextUtils.isEmpty(flattag)) {
									         	    intent.putExtra("entertag", 1);
									         	}	else {
									         		intent.putExtra("flattag", "bb");
									         	    intent.putExtra("stat", uri2);
									         	}
									         	    intent.putExtra("wheredistag",   1);
									         	   startActivity(intent);
														}
													});
												} else {
													((Activity)context).runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
															Log.v("info", "捡货失败。。。。。");
														}
													});
												}
									    	  
									      }catch (Exception e) {
												e.printStackTrace();
												((Activity)context).runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														Toast.makeText(context,"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
													}
												});
											}
										
									}
								}).start();
								
							}
						});
						AlertDialog alert	=	builder.create();
						alert.show();
				}
			});
					
					viewHolder.btn_see.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The confirm text is messtag, set by the last onStartOpen, and the
							// opid sent is this row's stattag captured at bind time.
							AlertDialog.Builder builder	=	new AlertDialog.Builder(context);
							builder.setCancelable(false);
							builder.setMessage(messtag).setNegativeButton("取消",null);
							builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									new	Thread(new Runnable() {
										
										@Override
										public void run() {
											String key	=	SingatureUtil.getSingature(MainActivity.epid);
										      
										      
											 String  str  =  Constants.HOST+"action=changewarepeihbyid&accid="+MainActivity.accid+"&id="+ wareouth.getNoteid()+"&noteno="+ wareouth.getNoteno()+"&opid="	+stattag	+key;
										      Log.v("lk", str);
										      URI  uri  =  URI.create(str);
										      try {
										    	  String string = HttpUtils.get(uri);
													JSONObject json=new JSONObject(string);
													String string2 = json.toString();
													int result = Integer.parseInt(json.getString("result"));
													final String msg = json.getString("msg");
													if (result ==1) {
														((Activity)context).runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
																// With the all filter the row stays and its cent
																// flips between "1" and "2", redrawing its buttons;
																// under the other filters the row no longer matches,
																// so it is removed with the same counter updates as
																// the other actions.
																if (checktag 	== 2) {
																	// cent is read before it is changed here,
																	// so this branch sees the old state.
																	if ((Integer.valueOf(wareouth.getCent()) >=	2)) {
																		wareouth.setCent("1");
																		notifyDataSetChanged();
																}	else	if ((Integer.valueOf(wareouth.getCent()) <	2)) {
																		wareouth.setCent("2");
																		notifyDataSetChanged();
																}	
																	}	else	{
																list.remove(wareouth);
																notifyDataSetChanged();
																 listSize	=	listSize	-	1;
																 total	=	total	-	1;
													    			showRecord.setText(""+listSize);
													    			totalRecord.setText(""+total);
																finalSum	=	finalSum	-	Integer.valueOf(wareouth.getTotalcurr());
																showNumber();
																																	}
																// Any swiped-open row is closed in both branches.
																mSwipeListView.closeOpenedItems();
															}
														});
													} else {
														((Activity)context).runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
															}
														});
													}
										    	  
										      }catch (Exception e) {
													e.printStackTrace();
													((Activity)context).runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															Toast.makeText(context,"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
														}
													});
												}
											
										}
									}).start();
									
								}
							});
						AlertDialog alert	=	builder.create();
						alert.show();
				}
			});
				
			return	convertView;
		}	
	
		class  ViewHolder{
		TextView tv_noteNo,tv_noteDate,tv_noteSum,tv_noteMoney,tv_operant,tv_cust;
		Button	btn_delete1;
		Button	btn_modi1;
		Button	btn_see;
		
	  }
	 }
    
    /**
     * One task fetches one page: onPreExecute snapshots list, doInBackground appends parsed rows
     * to the snapshot, and onPostExecute adopts it as the shared list; the execute params are not
     * read.
     */
    class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
		private List<Wareouth> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// isLoading blocks scroll-triggered loads while a request is in flight. It is cleared
			// when the task ends.
			isLoading	=	true;
			// The snapshot is taken on the UI thread before the background work starts, so the
			// worker appends to its own copy rather than the list the adapter is drawing.
			rows	=	new ArrayList<Wareouth>(list);
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);
	    	// dialog is set by a runnable that showProgressBar posts to the UI thread from
	    	// doInBackground. That post is queued before this callback.
	    	if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog	=	null;
			}
			if (getActivity() == null) {
				return;
			}
			// A null result comes from a syserror reply, a thrown exception or a total below 1.
			// The shown rows are kept; when there are none, the counters display zero.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result ==  null) {
				isLoading	=	false;
				if (list.isEmpty()) {
					listSize  =  0;
					showNumber();
					showRecord.setText(""+listSize);
	    			totalRecord.setText(""+total);
	    			totalSum.setText("0");
	    			totalMoney.setText("0");
				}
			} else {	
							// For each i, later rows with the same note id are removed, scanning j
							// downward so removals do not shift indices still to be checked; for
							// example, ids A, B, A, C become A, B, C.
							for (int i = 0; i < result.size(); i++) { //查找重复
								for (int j = result.size() - 1; j > i; j--) {
									if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
										result.remove(j);
									}
								}
							}
				
				// result is the copy of list that doInBackground appended to, so after this
				// the fragment, the task and the adapter all share one list. Clearing it through
				// the adapter also empties the fragment's list.
				list  =  result;
				listSize  =  list.size();
				// The first non-null result creates the adapter and attaches it; later results
				// pass the merged list to onDataChange.
				if (adapter ==  null) {
					adapter  =  new   WareDistributionAdapter(getActivity() ,result,0,listView);
					listView.setAdapter(adapter);
					Log.v("lk", "到了这一步");
					showNumber();
					showRecord.setText(""+listSize);
	    			totalRecord.setText(""+total);
	    			isLoading	=	false;
				} else {
					adapter.onDataChange(result);
					listView.requestLayout();
					listView.invalidate();
					showNumber();
					showRecord.setText(""+listSize);
	    			totalRecord.setText(""+total);
	    			Log.v("lk", "到了这vv步");
					isLoading	=	false;	
				}
				
			}
	    	
		}

		@Override
		protected List<Wareouth> doInBackground(String... params) {
			String	url1	=	null;
			// The signature is recomputed on every request from the current epid.
			key	=	SingatureUtil.getSingature(epid);
			List<Wareouth> list1 =null;
			showProgressBar();
			if (mode	==	0) {
				 // Mode 0 filters to today through mindate and maxdate; mode 1 puts uri2 in their
				 // place; both send page, Constants.ROWS, checktag, findbox and the same field
				 // list.
				 url1  =  Constants.HOST+"action=warepeihlist1&page="+page+"&rows="+Constants.ROWS+"&accid="+ accid+"&mindate="+time1+"&maxdate="+time1+"&statetag=0&checktag="+checktag+key+"&findbox="+findbox+"&fieldlist=a.noteno,a.notedate,a.custid,b.custname,a.totalamt,a.remark,a.operant,a.checkman,a.id,a.totalcurr,a.statetag";
				 Log.v("lk",url1);
			}	else	if (mode	==	1) {
				 url1  =  Constants.HOST+"action=warepeihlist1&page="+page+"&rows="+Constants.ROWS+"&accid="+ accid+uri2+"&statetag=0&checktag="+checktag+key+"&findbox="+findbox+"&fieldlist=a.noteno,a.notedate,a.custid,b.custname,a.totalamt,a.remark,a.operant,a.checkman,a.id,a.totalcurr,a.statetag";
			}
			Log.v("lk",url1);
			URI  uri1  =  URI.create(url1);
			try {
				String string = HttpUtils.get(uri1);
				JSONObject json=new JSONObject(string);
				String mString  =  json.toString();
				// Any reply whose text contains "syserror" is treated as an error: its message
				// goes to a prompt dialog on the UI thread and null is returned.
				if (mString.contains("syserror")) {
					final 	String syserror	=	json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, accid,accname, syserror);
						}
					});
					return list1;
				}	else {
					Log.v("lk", json.toString());
					// total arrives as "count^sum" and the caret is escaped because split takes a
					// regex; for example "45^1200" gives total 45 and finalSum 1200, and a count
					// of 0 sets total to 0 and returns null.
					String	totalStr	=	json.getString("total");
					String[] mTotal  =  totalStr.split("\\^");
					total= Integer.parseInt(mTotal[0]);
				if (total	>=	1) {
					page++;
					finalSum	=	Integer.parseInt(mTotal[1]);
					JSONArray array = json.getJSONArray("rows");
					// Rows are appended to rows, a copy of the fragment's list, so successive
					// pages accumulate.
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String	noteid	=	obj.getString("ID");
						String	noteno	=	obj.getString("NOTENO");
						String	notedate	=	obj.getString("NOTEDATE");
						String	custid	=	obj.getString("CUSTID");
						String	custname	=	obj.getString("CUSTNAME");
						String	operant	=	obj.getString("OPERANT");
						String	totalamt	=	obj.getString("TOTALAMT");
						// Cuts TOTALAMT at its last dot, so "150.00" becomes "150"; a value
						// without a dot makes substring throw, which lands in the catch below.
						String totalamt1	=	totalamt.substring(0 ,	totalamt.lastIndexOf("."));
						// CHECKMAN is what becomes the row's totalcurr, and STATETAG becomes cent,
						// the value the row buttons and swipe offsets compare with 2.
						String totalcurr	=	obj.getString("CHECKMAN");
						String  stattag	=	obj.getString("STATETAG");
						Wareouth	wareouth	=	new	Wareouth(noteid ,noteno,notedate,custid,custname,operant,totalamt1,totalcurr);
						wareouth.setCent(stattag);
						rows.add(wareouth);
					}
					list1	=	rows;
				}
				}	
			}catch (Exception e) {
				// Network, JSON and number-format failures all end here, show the connection toast
				// and return null, which keeps the rows already shown.
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity,"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			}
			return	list1;
		}

	}
    
    private	class myScroll	implements	AbsListView.OnScrollListener{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			 // lastVisibleItem is one past the last visible position; for example, 20 rows plus
			 // the footer with first 15 and 6 visible gives 21, equal to totalItemCount, so the
			 // bottom is reached.
			 lastVisibleItem  =  firstVisibleItem + visibleItemCount;
	          WarestockSubmitFragment.this.totalItemCount  =  totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load starts only when the bottom is visible and scrolling has stopped, so a fling
			// past the end triggers it once on settling.
			if (totalItemCount  ==  lastVisibleItem && scrollState  ==  SCROLL_STATE_IDLE) {  
             if (!isLoading) {  
                 // isLoading is set before onLoad so repeated idle events cannot start a second
                 // task while one is pending.
                 isLoading  =   true;
                 footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);//显示加载布局  
              onLoad();
              }
             }
		}
		
	}

   
}
