/*
 * Loads a server-side list of distribution notes with statetag=1 page by page into a
 * SwipeListView, and shows the row count, the reported total and a quantity and money sum.
 * lazyLoad runs initView, getInfo and setListener, then starts a MyTask, which fetches one page in
 * the background and appends it in onPostExecute. Scrolling to the bottom calls onLoad for the
 * next page, while find and delete restart from page 1. The fragment and its adapter share one
 * list, and the adapter's delete and revoke handlers adjust the same count and sum fields that
 * MyTask sets. initView must run before any task, because the views, df and key are created there.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.WareDistributionActivity;
import com.calsatro.skydstore.activity.WareDistributionModiActivity;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.CommonUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareDisNoWorkFragment extends MyLazyFragment{

	/**
	 * Set just before the first lazyLoad call so that its guard can pass; lazyLoad also needs the
	 * superclass flag isVisible.
	 */
	private boolean isPrepared;
	
	private static final String TAG = "info";
	/**
	 * Index just past the last visible row, written by onScroll and compared with totalItemCount
	 * to detect that the list has reached its end.
	 */
	private int lastVisibleItem;
	public SwipeListView listView;
	/**
	 * Next page to request; it is reset to 1 by find, delete, refrashdate and lazyLoad, and MyTask
	 * raises it only when a reply reports at least one record.
	 */
	private int page = 1;
	private String accid = "1";
	private String sort = "wareno";
	private String order = "asc";
	/**
	 * Created by the first MyTask that returns rows; later pages go through onDataChange with the
	 * same list object.
	 */
	private WareDistributionAdapter adapter;
	private String epid, key;
	private SimpleDateFormat df;
	private Intent intent;
	private String time1,accname,epname;
	private TextView showRecord, totalRecord,totalSum,totalMoney;

	private View view,footer;
	/**
	 * total is the record count from the first field of the reply's total string; onLoad stops
	 * paging once the held list reaches it, and delete or revoke lowers it by one.
	 */
	private int totalItemCount,total;// 总共加载多少项
	private String amount,curr,flattag,endTime;
	private LayoutInflater inflater;
	private Dialog dialog;
	/**
	 * Set when a load starts and cleared in onPostExecute, so that further scroll events do not
	 * start a second MyTask while one is running.
	 */
	private boolean isLoading;
	/**
	 * Query fragment read from the stat extra in mode 1; it is appended to the list request and
	 * passed on to the detail activity.
	 */
	private String uri;
		private WareDistributionActivity wareDistributionActivity;
		private List<Wareouth> list = new ArrayList<Wareouth>();
		/**
		 * Number of rows currently held, shown in showRecord.
		 */
		private int listSize;
		/**
		 * 0 asks for today's notes by date range; 1 uses the caller-supplied uri query instead.
		 */
		private int mode = 0;
	/**
	 * Search text sent URL-encoded as findbox; it is kept as an empty string rather than null.
	 */
	private String findbox="";
	/**
	 * Quantity and money sums for all matching notes as reported by the server, not just the
	 * loaded pages; delete and revoke subtract one row's values from them.
	 */
	private int finalSum;
	private double finalMoney;
	private String codeName;
	private String paramInfo;
	private String rateCUR;
	private String rateAMT;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated view is kept across onCreateView calls, so views and listeners are built
		// only once, and the first creation triggers the load.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_waredistribution, null);
			isPrepared = true;
			lazyLoad();
		}
	
		// A cached view may still be attached to the container of an earlier call; it is detached
		// here so that it can be returned and attached again.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
	
		return view;
	}
	/**
	 * Copies the account and session values from MainActivity's static fields and finds the views.
	 * The footer is added here, before onPostExecute sets the adapter, with its loading layout
	 * hidden until a scroll-triggered load.
	 */
	private void initView(){
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		accname = MainActivity.accname;
		epname = MainActivity.epname;
		
		// Signature suffix appended to every request URL built in this fragment.
		key = SingatureUtil.getSingature(epid);
		df = new SimpleDateFormat("yyyy-MM-dd");
		flattag = getActivity().getIntent().getStringExtra("flattag");
	
		wareDistributionActivity = (WareDistributionActivity) getActivity(); 
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		listView = (SwipeListView) view.findViewById(R.id.infoList);
		totalSum = (TextView) view.findViewById(R.id.tv_totalSum);
		totalMoney = (TextView) view.findViewById(R.id.tv_totalMoney);
		
		
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			}
	
	
	/**
	 * Starts a new search: a null argument becomes an empty filter, the page goes back to 1 and
	 * held rows are dropped before the first page is requested.
	 */
	public void find(String find){
		if (find==null) {
		findbox="";	
		} else {
		findbox=find;
		}
		page=1;
		if(adapter!=null){
			list.clear();
			adapter.clear();
		}
		MyTask m = new MyTask();
		m.execute();
	}
	
	/**
	 * Clears the search filter and reloads from page 1, the same as find with an empty string.
	 */
	public void delete(){
		findbox="";	
		page=1;
		if(adapter!=null){
			list.clear();
			adapter.clear();
		}
		MyTask m = new MyTask();
		m.execute();
	}
		
		/**
		 * Called from doInBackground, which runs off the UI thread, so the dialog is created and
		 * shown through runOnUiThread; onPostExecute dismisses it and sets the field to null.
		 */
		public void showProgressBar(){
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dialog = LoadingDialog.getLoadingDialog(getActivity());
					dialog.show();
				}
			});
			
		}
	
		
		
		
		/**
		 * When every reported record is already held, it hides the footer and shows a toast
		 * instead of requesting a further page.
		 */
		private void onLoad() {
			if (list.size()==total) {
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
			}else{
				MyTask m = new MyTask();
				m.execute();
			}
		}
	
	@Override
	protected void lazyLoad() {
		page=1;
		// page is reset even when the guard returns, so a later successful call always starts from
		// the first page.
		if (!isPrepared || !isVisible) {
			return;
		}

		// initView has to come first, because getInfo formats with df and setListener uses
		// listView, both created there.
		initView();
		getInfo();
		setListener();
		Log.v("lk", "到lazy这一步");
		MyTask m = new MyTask();
		m.execute();

	}
	
	private void setListener(){
		listView.setOnScrollListener(new myScroll());
		listView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            	Log.d("info", "onOpened:"+position+","+toRight);
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            	Log.d("info", "onClosed:"+position+","+fromRight);
            }

            @Override
            public void onListChanged() {
            	Log.d("info", "onListChanged");
            }

            @Override
            public void onMove(int position, float x) {
            	Log.d("info", "onMove:"+position+","+x);
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            	Log.d("info", "onStartOpen:"+position+","+action+",");
            }

            @Override
            public void onStartClose(int position, boolean right) {
            	Log.d("info", "onStartClose:"+position+","+right);
            }

            @Override
            public void onClickFrontView(int position) {
            		Intent it3 = new Intent(getActivity(), WareDistributionModiActivity.class);
					Wareouth wareouth = (Wareouth)listView.getItemAtPosition(position);
					// The footer row has no data item, so tapping it yields null here and opens
					// nothing.
					if (wareouth == null) {
						return;
					}
					// The detail activity gets the note, its position and the query context;
					// enterTag, current and wheredistag are fixed values for this list.
					it3.putExtra("wareouth", wareouth);
					it3.putExtra("position", position);
					it3.putExtra("accid", accid);
					it3.putExtra("enterTag", 0);
					it3.putExtra("current", 1);
					it3.putExtra("flattag", flattag);
					it3.putExtra("uri", uri);
					it3.putExtra("epname", epname);
					it3.putExtra("wheredistag", 1);
					startActivity(it3);
            }
            
            

            @Override
            public void onClickBackView(int position) {
            	Log.d("info", "onClickBackView:"+position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            	Log.d("info", "onDismiss");
            }

			@Override
			public void onFirstListItem() {
				Log.d("info", "onFirstListItem");
				
				
			}

			@Override
			public void onLastListItem() {
				Log.d("info", "onLastListItem");
			}

			@Override
			public void onChoiceChanged(int position, boolean selected) {
				Log.d("info", "onChoiceChanged:" + position + ", " + selected);
			}

			@Override
			public void onChoiceEnded() {
				Log.d("info", "onChoiceEnded");
				
			}

			@Override
			public void onChoiceStarted() {
				Log.d("info", "onChoiceStarted");
			}
        });


	}
	
	
	/**
	 * An empty flattag selects mode 0 with time1 set to today's date; flattag "bb" selects mode 1
	 * and reads the query fragment from the stat extra.
	 */
	private void getInfo(){
		if (TextUtils.isEmpty(flattag)) {
			mode = 0;
			time1 = df.format(new Date()).toString().trim();
		}else {
			if (flattag.equals("bb")) {
				mode = 1;
				uri = getActivity().getIntent().getStringExtra("stat");
			}
		}
	}
	
	/**
	 * Zeroes the held and reported counts; no label is updated until the next showNumber or MyTask
	 * result.
	 */
	public void prepareNumber(){
		listSize = 0;
		total = 0;
		
	}
	
	/**
	 * Resets paging and empties the shared list without starting a load, so the caller must
	 * trigger the next request.
	 */
	public void refrashdate(){
		page = 1;
			if (adapter!=null) {
			list.clear();
			adapter.clear();
			
		}
		}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Writes finalSum as is and money through ArithUtils.convert, padding a single decimal digit
	 * with a zero: "12.5" becomes "12.50", while "12.25" is shown unchanged.
	 */
	public void showNumber(){
		totalSum.setText(finalSum+"");
		String mFinalMoney = ArithUtils.convert(finalMoney);
		int index = mFinalMoney.lastIndexOf(".");
		if ((mFinalMoney.length() - index - 1) == 1) {
			totalMoney.setText(mFinalMoney+0);
		}else{
			totalMoney.setText(mFinalMoney);
		}
		
	}
	
	private class myScroll implements AbsListView.OnScrollListener{
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, with rows 0–9 visible, firstVisibleItem 0 and 10 visible rows give 10;
			// totalItemCount includes the footer, so the two are equal only once the footer is on
			// screen.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			WareDisNoWorkFragment.this.totalItemCount = totalItemCount;

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A load starts only when the scroll has come to rest at the end of the list and no
			// task is running; isLoading is set before onLoad so a quick second event cannot start
			// another.
			if (totalItemCount == lastVisibleItem
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
					isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
				
			}
		}
	}
	
	
	/**
	 * Binds each note to a swipe row with revoke and delete buttons; each button confirms, sends a
	 * server request on a new thread and on success removes the note and lowers the fragment's
	 * counts.
	 */
	public class WareDistributionAdapter extends BaseAdapter {
		private List<Wareouth> list;
		private Context context;
		private LayoutInflater inflater;
		private int tag;
		private SwipeListView mSwipeListView;
		
		public WareDistributionAdapter(Context context,
				List<Wareouth> list, final int tag,SwipeListView mSwipeListView) {
			this.context = context;
			this.list = list;
			this.tag = tag;
			this.mSwipeListView = mSwipeListView;
			inflater = LayoutInflater.from(context);
		}
		/**
		 * Replaces the adapter's list reference and redraws; MyTask passes the same object the
		 * fragment holds, so the two stay shared.
		 */
		public int onDataChange(List<Wareouth> list) {
			this.list = list;
			this.notifyDataSetChanged();
			return getCount();
		}
		
		public void clear(){
				list.clear();
				this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		
		/**
		 * Removes by index and returns the new count; the fragment's listSize, total and sums are
		 * not touched here.
		 */
		public int deleteItem(int position) {
			list.remove(position);
			this.notifyDataSetChanged();
			return getCount();
		}
		
		/**
		 * Writes the new quantity and money into the note's totalcurr and housename fields, which
		 * getView shows in the sum and money columns.
		 */
		public void updateNumberStatus(int position, int sum, String money , String custname,String operant) {
			Wareouth wareouth = list.get(position);
			wareouth.setTotalcurr(""+String.valueOf(sum));
			wareouth.setHousename(money);
			wareouth.setCustname(custname);
			wareouth.setOperant(operant);
			list.set(position, wareouth);
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they change whenever a row before them is removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			

			final ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// for newly inflated rows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.activity_waredis_item, null);

				
				viewHolder.tv_noteNo = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notenumber);
				viewHolder.tv_noteDate = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notedate);
				viewHolder.tv_noteSum = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notesum);
				viewHolder.tv_noteMoney = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notemoney);
				viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_wareouth_noteoperant);
				viewHolder.tv_cust = (TextView) convertView
						.findViewById(R.id.tv_wareouth_notecustname);
				
				viewHolder.btn_delete1 = (Button) convertView.findViewById(R.id.btn_delete);
			
				viewHolder.btn_modi1 = (Button) convertView.findViewById(R.id.btn_modi);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			
			final Wareouth wareouth = list.get(position);
			String notedate = wareouth.getNotedate();
			// Keeps the first ten characters of notedate; a shorter value throws a
			// StringIndexOutOfBoundsException.
			String same = notedate.substring(0, 10);
			Integer.parseInt(wareouth.getCent());
			
			viewHolder.tv_noteNo.setText(wareouth.getNoteno());
			
			// Each bind shows the revoke button and hides delete, since recycled rows keep the
			// visibility they were last given.
			viewHolder.btn_modi1.setVisibility(View.VISIBLE);
			viewHolder.btn_delete1.setVisibility(View.GONE);
				
			
			viewHolder.tv_noteDate.setText(same);
			viewHolder.tv_noteSum.setText(wareouth.getTotalcurr());
			viewHolder.tv_noteMoney.setText(wareouth.getHousename());
			viewHolder.tv_operant.setText(wareouth.getTotalamt());
			viewHolder.tv_cust.setText(wareouth.getStatetag());
			
			
			//删除功能
			viewHolder.btn_delete1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog cannot be cancelled by tapping outside it, so only its two
					// buttons close it; the request runs on a plain Thread because networking is
					// not allowed on the UI thread.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(false);
					builder.setMessage("确定要删除?").setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									String key = SingatureUtil.getSingature(MainActivity.epid);
									// The note is addressed by both id and number, and the
									// operator name is URL-encoded because it may contain spaces
									// or non-ASCII characters.
									String path = Constants.HOST + "action=delwarepeihbyid&accid="
											+ MainActivity.accid + "&id=" + wareouth.getNoteid()
											+ "&noteno=" + wareouth.getNoteno() + "&lastop="
											+ Uri.encode(MainActivity.accname)+ key;
		
									Log.v("lk", path);
									URI uri = URI.create(path);
									try {
										String resultinfo = HttpUtils.get(uri);
										
										JSONObject result = new JSONObject(resultinfo);
										String info = result.toString();
										// A result of 1 means success; any other value shows the
										// server's msg, and a reply without result or msg falls
										// into the catch block as a network error.
										int resultInt = Integer.parseInt(result.getString("result"));
										String msg = result.getString("msg");
										if (resultInt == 1) {
											((Activity) context).runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(context, "删除成功",
															Toast.LENGTH_SHORT).show();
													// The row is removed by its item, so this removes the
													// row that was on screen when the button was clicked,
													// even if the list has shifted since.
													list.remove(wareouth);
													WareDistributionAdapter.this
															.notifyDataSetChanged();
													// One removed row lowers both the held count and the
													// reported total by one, for example 20 of 57
													// becoming 19 of 56.
													listSize--;
													total=total-1;
													showRecord.setText("" + listSize);
													totalRecord.setText(""+total);

													// The row's quantity and money are subtracted from
													// the server-supplied sums, so the totals match
													// without a reload; a money text that does not parse
													// as a double throws here on the UI thread.
													finalSum = finalSum- Integer.valueOf(wareouth.getTotalcurr());
													finalMoney = ArithUtils.sub3(finalMoney, Double.parseDouble(wareouth.getHousename()));
			
													showNumber();
													mSwipeListView.closeOpenedItems();
													
												}
											});
										} else {
											((Activity) context).runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
													Log.v("info", "删除失败。。。。。");
												}
											});
											
										}

									} catch (Exception e) {
										e.printStackTrace();
										((Activity) context).runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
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
			
			viewHolder.btn_modi1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Same confirm-then-request flow as delete, but it asks the server to change
					// the note with opid 0 instead of deleting it.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(false);
					builder.setMessage("确定要撤单?").setNegativeButton("取消", null);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									String key = SingatureUtil.getSingature(MainActivity.epid);
									// Unlike the delete request, this one sends no operator name.
									String path = Constants.HOST + "action=changewarepeihbyid&accid="
											+ MainActivity.accid + "&id=" + wareouth.getNoteid()
											+ "&noteno=" + wareouth.getNoteno() + "&opid=" +0+ key;
		
									Log.v("lk", path);
									URI uri = URI.create(path);
									try {
										String resultinfo = HttpUtils.get(uri);
										
										JSONObject result = new JSONObject(resultinfo);
										String info = result.toString();
										int resultInt = Integer.parseInt(result.getString("result"));
										String msg = result.getString("msg");
										if (resultInt == 1) {
											((Activity) context).runOnUiThread(new Runnable() {

												@Override
												public void run() {
													Toast.makeText(context, "撤单成功",
															Toast.LENGTH_SHORT).show();
													list.remove(wareouth);
													WareDistributionAdapter.this
															.notifyDataSetChanged();
													listSize--;
													total=total-1;
													showRecord.setText("" + listSize);
													totalRecord.setText(""+total);

													finalSum = finalSum- Integer.valueOf(wareouth.getTotalcurr());
													finalMoney = ArithUtils.sub3(finalMoney, Double.parseDouble(wareouth.getHousename()));
			
													showNumber();
													// After a revoke the host activity's refresh4 and
													// refresh1 are called as well, and the swipe row is
													// closed last.
													wareDistributionActivity.refresh4();
													wareDistributionActivity.refresh1();
													mSwipeListView.closeOpenedItems();
													
												}
											});
										} else {
											((Activity) context).runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
													Log.v("info", "删除失败。。。。。");
												}
											});
											
										}

									} catch (Exception e) {
										e.printStackTrace();
										((Activity) context).runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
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

		class ViewHolder {
			TextView tv_noteNo, tv_noteDate, tv_noteSum,
					tv_noteMoney,tv_operant,tv_cust;
			Button btn_delete1,btn_modi1;
		}
	}
	
	class MyTask extends AsyncTask<String, List<String>, List<Wareouth>> {
		private List<Wareouth> rows;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// rows is created fresh for each task, so a page never reuses the list of an earlier
			// page.
			isLoading = true;
			rows = new ArrayList<Wareouth>();
		}

		@Override
		protected void onPostExecute(List<Wareouth> result) {
			super.onPostExecute(result);

			// The loading dialog is closed before the activity check, so it is dismissed even when
			// the fragment has already been detached.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A detached fragment has no views to update, so the result is dropped.
			if (getActivity() == null) {
				return;
			}

			// No result: when no rows are held, counts go to zero and both totals read as empty,
			// while total keeps the value the last reply set.
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// A failed or empty reply leaves any rows already shown untouched and only clears the
			// loading flag.
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showNumber();
					showRecord.setText(""+listSize+"");
					totalRecord.setText(""+total);
					totalSum.setText("0");
					totalMoney.setText("0.00");
				}
			} else {
				// New rows are appended to the held list, and result then refers to that same
				// object for the rest of this method.
				list.addAll(result);
				result = list;
				// drop entries with a duplicate note id
				for (int i = 0; i < result.size(); i++) {
					// Scanning from the end toward i keeps the indexes still to be checked valid
					// after each remove. Ids A,B,A,C,B become A,B,C, because the first copy of
					// each id is kept.
					for (int j=result.size()-1;j>i;j--){
						if (result.get(i).getNoteid().equals(result.get(j).getNoteid())) {
							result.remove(j);
						}
					}
				}
				// result becomes the fragment's list object, so after this the fragment and the adapter
				// share one list.
				list = result;
				// listSize counts the rows held after duplicates are removed, which can be lower
				// than page size times page number.
				listSize = list.size();
				// The first successful reply creates the adapter; later replies only notify it of
				// the grown list.
				if (adapter == null) {
					adapter = new WareDistributionAdapter(getActivity(),
							result, 0,listView);
					listView.setAdapter(adapter);
					Log.v("lk", "到了这一步");
					
					showNumber();
					showRecord.setText(""+listSize+"");
					totalRecord.setText(""+total);
					isLoading = false;
				} else {
					adapter.onDataChange(result);
					listView.requestLayout();
					listView.invalidate();
					
					showNumber();
					showRecord.setText(""+listSize+"");
					totalRecord.setText(""+total);
					
					Log.v("lk", "到了这vv步");
					isLoading = false;
				} 
			}
		}

		/**
		 * Builds the list URL for the current page and mode, fetches it, and parses the reply into
		 * rows. It also updates total, finalSum and finalMoney as side effects before returning.
		 */
		@Override
		protected List<Wareouth> doInBackground(String... params) {
			String uristr = null;
			key = SingatureUtil.getSingature(epid);
			// The progress dialog is shown from here, so it appears for every page load, not only
			// the first.
			showProgressBar();
			
			// Mode 0 uses today's date as both the minimum and the maximum date; fieldlist names
			// the columns the server returns in each row.
			if (mode == 0) {
				uristr = Constants.HOST + "action=warepeihlist&page="+page+"&rows="
				+ Constants.ROWS+ "&accid=" + accid + "&mindate="+ time1 + "&maxdate="+ time1 
						+ "&statetag=1" 
						+key+"&findbox="+Uri.encode(findbox)+"&fieldlist=a.noteno,a.notedate,a.custid,b.custname,a.totalamt,a.remark,a.operant,a.checkman,"
						+ "a.id,a.totalcurr,a.statetag";
						
				Log.v("lk", uristr);
			} else if (mode == 1) {
				// Mode 1 puts the caller's uri query in place of the date range.
				uristr = Constants.HOST + "action=warepeihlist&page="+page+"&rows="
						+ Constants.ROWS+ "&accid=" + accid +uri
						+ "&statetag=1"
								+key+"&findbox="+Uri.encode(findbox)+"&fieldlist=a.noteno,a.notedate,a.custid,b.custname,a.totalamt,a.remark,a.operant,a.checkman,"
								+ "a.id,a.totalcurr,a.statetag";
			}
			Log.v("lk", uristr);

			
			URI uri = URI.create(uristr);
			List<Wareouth> list1=null;
			
			try {
				String info = HttpUtils.get(uri);
				JSONObject jobject = new JSONObject(info);
				String s = jobject.toString();
				
				String noteid,noteno,notedate,custid,custname,operant,totalamt,totalcurr,stattag;
				// A reply holding syserror is shown in a prompt dialog and returns null, leaving
				// page unchanged.
				if (s.contains("syserror")) {
					final String syserror = jobject.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity,accid,accname,syserror);		
						}
					});
				}else{
					Log.v("lk", jobject.toString());
					String rewrite = jobject.getString("total");
					// The total field holds fields separated by ^, which split receives escaped as
					// a regex; for example 25^130^4567.8 gives a count of 25, a quantity of 130
					// and money of 4567.8.
					String items[]=rewrite.split("\\^");
				
					total=Integer.parseInt(items[0]);
					// A fourth field, when present, is passed to CommonUtils.toastDateLimit; the
					// page number advances only when a record exists.
					if (total >= 1) {
						if (items.length>=4) {
							CommonUtils.toastDateLimit(getActivity(),items[3]);
						}
						page++;
						finalSum = Integer.parseInt(items[1]);
						// Rounds the money to two decimals with a US decimal point regardless of
						// the device locale: 4567.856 formats as 4567.86 and parses back to that
						// double.
						DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
						double decimal = Double.parseDouble(items[2]);
						finalMoney= Double.parseDouble(df.format(decimal));
						
						JSONArray jsonArray = jobject.getJSONArray("rows");
						for (int i=0; i<jsonArray.length();i++){
							JSONObject o = jsonArray.getJSONObject(i);
							noteid = o.getString("ID");
							noteno = o.getString("NOTENO");
							notedate = o.getString("NOTEDATE");

							custid=o.getString("CUSTID");
							custname = o.getString("CUSTNAME");
							operant=o.getString("OPERANT");
							totalamt=o.getString("TOTALAMT");
							// Drops everything from the last dot onward, so 120.00 becomes 120; a
							// value with no dot throws and the whole page goes to the catch block.
							totalamt=totalamt.substring(0, totalamt.lastIndexOf("."));
							totalcurr = o.getString("TOTALCURR");
							stattag=o.getString("STATETAG");
							Wareouth wareouth = new Wareouth(noteid, noteno, notedate, custid, custname, operant, totalamt, totalcurr);
							// The state tag is kept in cent.
							wareouth.setCent(stattag);
							// rows is this page's own list; onPostExecute appends it to the rows
							// already loaded.
							rows.add(wareouth);
						}
						list1=rows;
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
					}
				});
			} 
			
			// Null comes back on a syserror reply, on a count below 1 and on any exception;
			// onPostExecute shows zero totals for it when no rows are held.
			return list1;
		}

	}
}
