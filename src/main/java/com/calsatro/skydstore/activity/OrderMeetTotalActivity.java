/*
 * Shows a paged, sortable list of per-ware totals for the omid taken from the host intent's
 * guestid extra, with a summary bar of row count, quantity, amount and style count, inside a
 * lazily loaded fragment. Every load runs MyTask, which builds a request from the shared page,
 * sort, order, findbox, omid, accid and key fields. It parses the caret-separated total and the
 * rows, and hands a merged, de-duplicated list to the adapter. Radio-button changes, find and
 * delete reset page to 1 before loading, and scrolling to the footer calls onLoad for the next
 * page. Tapping a row opens OrderMeetTotalDetailActivity, and a result code of 4 from it adds the
 * returned quantity and amount into the summary texts.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.OrderMeetTotalAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.math.BigDecimal;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetTotalActivity extends MyLazyFragment {
	/**
	 * Next page to request. lazyLoad, find, delete and the radio listeners set it back to 1, and
	 * MyTask adds one after each response whose total string is non-empty.
	 */
	private int page = 1;
	/**
	 * sort and order are sent to the server exactly as written; initView resyncs them with the
	 * checked radio buttons.
	 */
	private String sort = "wareno";
	private String order = "asc";
	private  String accid="1";
	private String epid;
	private String stagtag;
	/**
	 * Rows loaded so far. MyTask copies it and appends one page, then onPostExecute replaces it
	 * with the merged, de-duplicated result.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private OrderMeetTotalAdapter adapter;
	private View view;
	private View footer;
	private String key;
	private Kcjgfx jgfx;
	private TextView showRecord,totalRecord;

	public ListView listView;

	private LayoutInflater inflater;
	private String codeName;
	private String amount;
	private String rateAMT;
	private String curr;
	private String rateCUR;
	private String findbox = "";
	/**
	 * Set when a fetch starts; onPostExecute clears it, and while it is set the scroll listener
	 * starts no further load.
	 */
	private boolean isLoading;
	private boolean isPrepared;
	private RadioButton upRb, downRb, warenoRb, numberRb, moneyRb;
	private Dialog dialog;
	private int totalItemCount;
	private int lastVisibleItem;
	private Intent intent;
	private LinearLayout llLayout12;
	/**
	 * Row count the server reports in the first caret field; onLoad compares the loaded rows
	 * against it.
	 */
	private int total;
	private String sumStr;
	private String numStr;
	private String moneyStr;
	private DecimalFormat myformat = new DecimalFormat(
			"0.00");
	private RadioGroup rgGroupone;
	private RadioGroup rgGrouptwo;
	private String skcStr;
	private TextView skcTxt;
	private TextView numTxt;
	private TextView moneyTxt;
	private int listSize;
	private String endTime;
	private String paramInfo;
	private String omid;
	private String accname;
	private String orderType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated layout is cached, so a recreated fragment view reuses it, and only the
		// first inflation calls lazyLoad from here.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_sortorder, null);
			isPrepared = true;
			/**
			 * 初始化的时候去加载数据
			 */
			lazyLoad();
		}
		/**
		 * 缓存的view可能仍有parent,所以需要先移除parent
		 */
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	protected void lazyLoad() {

		// page is reset before the visibility check, so even an early return leaves the next load
		// on the first page.
		page = 1;
		if (!isPrepared || !isVisible) {
			return;
		}
		// initView runs on each visible lazyLoad, so it re-reads the account fields from
		// MainActivity and the extras from the host intent every time.
		initView();


		Log.v("lk", "到lazy这一步" );
		new MyTask().execute();
	}

	private void initView() {

		accid=MainActivity.accid;
		epid=MainActivity.epid;
        accname=MainActivity.accname;
		// key is appended verbatim to the end of the request URL with no separator of its own.
		key = SingatureUtil.getSingature(epid);

		// The click handler calls equals on stagtag, so the host intent must carry this extra
		// before any row is tapped.
		stagtag = getActivity().getIntent().getStringExtra("stagtag");

		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);

		llLayout12 = (LinearLayout) view.findViewById(R.id.linearLayout11);
		llLayout12.setVisibility(View.VISIBLE);
		rgGroupone = (RadioGroup) view.findViewById(R.id.rgb_sex);
		rgGrouptwo = (RadioGroup) view.findViewById(R.id.rgb_sex2);
		warenoRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_no);
		numberRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_a);
		moneyRb = (RadioButton) view.findViewById(R.id.rdb_woman_gv_a);
		upRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_up);
		downRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_down);
		listView = (ListView) view.findViewById(R.id.infoList);
		skcTxt = (TextView) view.findViewById(R.id.sortName1);
		numTxt = (TextView) view.findViewById(R.id.textView6d1);
		moneyTxt = (TextView) view.findViewById(R.id.textView71);

		listView = (ListView) view.findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The footer stays hidden until a scroll asks for more.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(new myScroll());
		listView.setOnItemClickListener(new MyItemClick());

		omid = getActivity().getIntent().getStringExtra("guestid");
		Log.v("lk","统计榜"+ omid);

		Log.v("lk", "omid是" + omid);

		// ---------------------判断条件
		if (numberRb.isChecked()) {
			sort = "amount";
		} else if (moneyRb.isChecked()) {
			sort = "retailcurr";
		} else if (warenoRb.isChecked()) {
			sort = "wareno";
		}

		if (upRb.isChecked()) {
			order = "asc";
		} else if (downRb.isChecked()) {
			order = "desc";
		}

		// 判断第一组 销量、销售额、款号 单选按钮，选中其中一个后按对应字段重新加载
		rgGroupone
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each branch reloads only if the field actually changes, so tapping the
						// already-checked button starts no request; page goes back to 1 so the new
						// ordering is fetched from the top.
						if (checkedId == R.id.rdb_man_gv_a) {
							if (!sort.equals("amount")) {
								if (null != adapter) {
									adapter.clear();
								}
								sort = "amount";
								page = 1;
								new MyTask().execute();
							}
						} else if (checkedId == R.id.rdb_woman_gv_a) {

							if (!sort.equals("retailcurr")) {
								if (null != adapter) {
									adapter.clear();
								}
								sort = "retailcurr";
								page = 1;
								new MyTask().execute();
							}

						} else if (checkedId == R.id.rdb_man_gv_no) {

							if (!sort.equals("wareno")) {
								if (null != adapter) {
									adapter.clear();
								}
								sort = "wareno";
								page = 1;
								new MyTask().execute();
							}

						}
					}
				});
		// 判断第二组单选按钮，点击上\下，加载 升序\降序数据
		rgGrouptwo
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						if (checkedId == R.id.rdb_man_gv_up) {

							if (!order.equals("asc")) {
								if (null != adapter) {
									adapter.clear();
								}
								order = "asc";
								page = 1;
								new MyTask().execute();
							}
						} else if (checkedId == R.id.rdb_man_gv_down) {

							if (!order.equals("desc")) {
								if (null != adapter) {
									adapter.clear();
								}
								order = "desc";
								page = 1;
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
	 * This is called from doInBackground, so creating and showing the dialog is posted to the UI
	 * thread; onPostExecute dismisses it.
	 */
	public void showProgressBar() {

		getActivity().runOnUiThread(new Runnable() {
			public void run() {

				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();

			}
		});

	}

	/**
	 * Compares loaded rows with the server total. For example, a total of 45 with 45 rows loaded
	 * shows the done toast, while 30 rows loaded fetches the next page.
	 */
	private void onLoad() {
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			/**
			 * 加载更多
			 */
			new MyTask().execute();

		}

	}

	// ListView滚动事件
	private class myScroll implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastVisibleItem is one past the last visible position. With first 10 and 8 visible
			// it is 18, which matches a totalItemCount of 18 (footer included) only when the
			// footer is on screen.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			OrderMeetTotalActivity.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Paging starts only when scrolling has stopped with the bottom row visible.
			if (totalItemCount == lastVisibleItem
					&& scrollState == SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.VISIBLE);
					// 加载更多功能的代码
					onLoad();
				}
			}
		}

	}

	/**
	 * 按当前排序和查询条件异步取到汇总数据
	 */
	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {

		private List<Kcjgfx> items;

		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before the background work starts, so
			// doInBackground appends to its own list and leaves the one the adapter shows
			// untouched.
			items = new ArrayList<Kcjgfx>(list);

		}

		@Override
		protected List<Kcjgfx> doInBackground(String... args) {

			showProgressBar();

			// Only findbox is URL-encoded; sort, order, omid and accid go into the query as they
			// are.
			String host = Constants.HOST
					+ "action=listomdetailtotal&page="

					+ page
					+ "&rows="
					+ Constants.ROWS
					+ "&sort="
					+ sort
					+ "&order="
					+ order
					+ "&findbox="
					+ Uri.encode(findbox)
					+ "&omid="
					+ omid
					+"&accid="
					+accid+key;

			Log.v("lk", host);
			URI uri = URI.create(host);
			try {
				String result = HttpUtils.get(uri);
				// If the fragment was detached during the request, it returns null so that no UI
				// call follows.
				if (getActivity() == null) {
					return null;
				}
				JSONObject jsonObject = new JSONObject(result);
				 Log.v("info", jsonObject.toString());
				 // Any occurrence of syserror anywhere in the response text is treated as a
				 // sign-in from another device; after posting the prompt, the method falls through
				 // to return null.
				 if (jsonObject.toString().contains("syserror")) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										getActivity(),accid, accname,
										"您的账号在另一台设备登入！");
							}
						});
					
					
					
				} else {

					String dataStr = jsonObject.getString("total");// 取汇总数据：总条数^数量^金额^款数
					// An empty total string means there is no data: the summary bar is hidden and
					// null is returned. For example, "45^120^3600.5^12" gives total 45, numStr
					// "120", moneyStr "3600.5" and skcStr "12".
					if(!dataStr.equals("")){

					page = page + 1;
					
					String []s=dataStr.split("\\^");
					// The first field must parse as an int; otherwise the exception lands in the
					// catch below and shows the network toast.
					total=Integer.valueOf(s[0]);
					sumStr=s[0];
					numStr=s[1];
					moneyStr=s[2];
					skcStr=s[3];
					
					Log.v("lk", "到了这一步");
					Log.v("lk", "=="+"sumStr===" + sumStr);
					Log.v("lk","=="+"numStrr===" + numStr);
					Log.v("lk","=="+"moneyStr===" + moneyStr);
					
					JSONArray rows = jsonObject.getJSONArray("rows");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject o = rows.getJSONObject(i);
						// Each row needs all seven keys, because getString throws JSONException
						// when one is missing, which also ends in the catch.
						codeName = o.getString("WARENO");
						amount = o.getString("AMOUNT");
						rateAMT = o.getString("RETAILSALE");
						curr = o.getString("RETAILCURR");
						rateCUR = o.getString("WAREID");
						String warename = o.getString("WARENAME");
						String imaegurl = o.getString("IMAGENAME");

						jgfx = new Kcjgfx(codeName, amount, rateAMT,
								curr, rateCUR);
						jgfx.setSkc(warename);
						
						jgfx.setImageurl(imaegurl);
						
						// Rows are appended to a copy of the list, so the returned list holds every
						// page loaded so far. find and delete clear it first.
						items.add(jgfx);
								
					}
					return items ;
				
				}else{
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							llLayout12.setVisibility(View.GONE);
						}
					});
				
				}
			}

			
			} catch (Exception e) {
				// Every failure, whether from the network, the JSON or number parsing, shows the
				// same toast and returns null.
				e.printStackTrace();
				if (getActivity() == null) {
					return null;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}

			return null;

		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);

			// The dialog is dismissed before the detach check, so it closes even when the rest of
			// the update is skipped.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (getActivity() == null) {
				return;
			}

			if (result == null) {
				// The moneyStr check ensures showNumber, which calls indexOf on moneyStr, runs
				// only after a total has been parsed or prepareNumber has set it.
				if (list.isEmpty() && moneyStr != null) {
					listSize=0;
					showNumber();
				}
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			} else {
				
				 //实现List的去重
		        //两层循环时计算size 不然会出现数组越界       
				int length = result.size();
				Log.v("info", length+"..");

		        // Keeps the first row for each getRetailRadio value. j walks downward, so a
		        // removal never shifts an index still to be checked. For example, keys A,B,A,C,B
		        // become A,B,C,B when i is 0, then A,B,C when i is 1.
		        for (int i = 0; i < result.size(); i++) {     
		                for (int j = result.size()-1; j > i; j--) {
			            if (result.get(i).getRetailRadio().equals(result.get(j).getRetailRadio())) {
			         			result.remove(j);     
		                }
		            }
		        }
				// The list is replaced by the merged result, so the next MyTask copy holds every
				// page loaded so far.
				list = result;
				listSize=list.size();
				// The first successful load creates the adapter; later loads pass the whole merged
				// list to updateData.
				if(adapter==null){
					adapter = new OrderMeetTotalAdapter(getActivity(),
							result);
					listView.setAdapter(adapter);
					showNumber();
					isLoading = false;
				}else{
					adapter.updateData(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showNumber();
					isLoading = false;
				}
			}

		}

	}

	class MyItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The footer was added as not selectable, so positions here refer to data rows.
			jgfx = (Kcjgfx) listView.getItemAtPosition(position);
			Intent intent = new Intent(getActivity(),
					OrderMeetTotalDetailActivity.class);
			intent.putExtra("wareid", jgfx.getRetailRadio());
			intent.putExtra("omid", omid);
			intent.putExtra("value","4");
			intent.putExtra("position", position);
			// Amounts are padded to two decimals: "12.5" becomes "12.50" and "12" becomes "12.00".
			// With more than two decimals, no curr extra is put.
			String moneyStr2=jgfx.getRetail();
			int bitPos2=moneyStr2.indexOf(".");
			if (bitPos2>=0) {
				int numOfBits2=moneyStr2.length()-bitPos2-1;
				if (numOfBits2==1) {
					intent.putExtra("curr",jgfx.getRetail() +"0");
				}else if (numOfBits2==2) {
					intent.putExtra("curr",jgfx.getRetail());
				} 
			}else{
				intent.putExtra("curr",jgfx.getRetail()+".00");
			}
					
			intent.putExtra("wareno",jgfx.getSortName());
			intent.putExtra("warename",jgfx.getSkc());
			
			// tag is 1 when stagtag is "2" and 0 otherwise; stagtag itself is also forwarded.
			if (stagtag.equals("2")) {
				intent.putExtra("tag", 1);

			} else {
				
					intent.putExtra("tag", 0);
			}
			intent.putExtra("stagtag", stagtag);
			intent.putExtra("number", jgfx.getNumber());
			// allmoney is padded the same way as curr, so "300.5" becomes "300.50".
			String moneyStr=jgfx.getNumberRatio();				
			int bitPos=moneyStr.indexOf(".");
			if (bitPos>=0) {
				int numOfBits=moneyStr.length()-bitPos-1;
				if (numOfBits==1) {
					intent.putExtra("allmoney", jgfx.getNumberRatio()+"0");								
				}else if (numOfBits==2) {
					intent.putExtra("allmoney", jgfx.getNumberRatio());				
				}				
			}else{
				intent.putExtra("allmoney", jgfx.getNumberRatio()+".00");			
			}
			Log.v("lk", "=======跳转前omid===" + omid);															
			Log.v("lk", "=======跳转前wareid===" + jgfx.getNumber());
			// Request code 0; onActivityResult switches on the result code, not on this request
			// code.
			startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.push_down_in,
					R.anim.push_down_out);
		}
	}

	/**
	 * A null query becomes an empty search. The list and adapter are cleared only once an adapter
	 * exists, so before the first load the copy in MyTask starts from whatever list already holds.
	 */
	public void find(String find) {
		if (find == null) {
			findbox = "";
		} else {
			findbox = find;
		}

		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}

		new MyTask().execute();

	}

	/**
	 * Same reload as find with an empty query, which clears the search filter.
	 */
	public void delete() {
		findbox = "";
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}
		new MyTask().execute();
	}

	/**
	 * 将各项汇总数字清零并显示
	 */
	public void prepareNumber() {
		// Sets the summary to zero with moneyStr "0.00", which also gives showNumber a non-null
		// string to format.
		listSize=0;
		total=0;
		skcStr="0";
		
		numStr="0";
		 sumStr="0";
		moneyStr="0.00";
		showNumber();

	}

	/**
	 * totalRecord是总条数，showRecord是listsize
	 */
	private void showNumber(){
		showRecord.setText(listSize + "");
		totalRecord.setText(total + "");	
		numTxt.setText(numStr);
		skcTxt.setText(skcStr);
		// Pads the amount the same way as the click handler: "3.5" shows "3.50" and "3" shows
		// "3.00". With three or more decimals, the text is left as it was.
		int bitPos=moneyStr.indexOf(".");
		if (bitPos>=0) {
			int numOfBits=moneyStr.length()-bitPos-1;
			if (numOfBits==1) {
				moneyTxt.setText(moneyStr+"0");								
			}else if (numOfBits==2) {
				moneyTxt.setText(moneyStr);				
			}				
		}else{
			moneyTxt.setText(moneyStr + ".00");			
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 from the detail screen is handled; any other code is ignored.
		switch (resultCode) {

		case 4:
			if (null!=data) {
				Bundle b = data.getExtras(); // data为详情页回传的Intent
				int sum = b.getInt("sum",0);
				String sum3 = b.getString("sum3");
				int sum4 = b.getInt("sum4",0);
				 double sum5 = b.getDouble("sum5", 0);// 尺码汇总的金额
				int position = b.getInt("position",0);// 需要刷新的行
				// position is the row index sent to the detail screen, used here to refresh that
				// row with sum and sum3.
				adapter.updateNumberStatus(position, sum, sum3);
				// numTxt must hold integer text for Integer.valueOf. For example, "120" plus a
				// sum4 of 5 shows 125.
				int  ssd=Integer.valueOf(numTxt.getText()
						.toString())+Integer.valueOf(sum4);
				numTxt.setText(String.valueOf(ssd));
				
				// For example, "100.10" plus a sum5 of 20.2 becomes 120.3 and is shown as "120.30"
				// through myformat.
				Double ss = add(Double.valueOf(moneyTxt.getText()
					.toString()),sum5);// 两个浮点数的加法
				moneyTxt.setText(myformat.format(ss));
			}else{
				Log.v("lk","判断它的值为空");	
			}
			break;
		}

	}
	//两个浮点数的加法
	public static Double add(Double v1, Double v2) {
		// Building each BigDecimal from the Double's decimal string makes 0.1 plus 0.2 give 0.3,
		// whereas plain double addition gives 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		return new Double(b1.add(b2).doubleValue());
	}


}
