/*
 * Shows a paged list of ware rows fetched from the server, which sorts them by one of three
 * fields, ascending or descending, and can filter them by a search string. The view is built on
 * first visibility and the first page is loaded; radio changes, find and delete reset page to 1
 * and reload; scrolling to the footer asks onLoad for the next page. MyTask copies the current
 * list, appends the parsed page, drops rows with a repeated getRetailRadio value and hands the
 * whole list to the adapter. Tapping a row opens a detail screen, and a result code 4 updates that
 * row in the adapter.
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.OrderMeetSortAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetSortActivity extends MyLazyFragment {

	/**
	 * Inflated once and kept, so later onCreateView calls return the same view and state.
	 */
	private View view;

	/**
	 * Next page to request; 1 restarts the list, and doInBackground increments it after each
	 * response whose total is above zero.
	 */
	private int page = 1;
	/**
	 * Row count reported by the server, shown in totalRecord and compared with fetched in onLoad.
	 */
	private int total;
	private String epid;
	private String accid = "1";
	private String accname;
	private String sort = "wareno";
	private String order = "asc";
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private OrderMeetSortAdapter adapter;
	private RadioGroup rgGroupone;
	private RadioGroup rgGrouptwo;
	private RadioButton warenoRb;
	private RadioButton numberRb;
	private RadioButton moneyRb;
	private RadioButton upRb;
	private RadioButton downRb;
	private LayoutInflater inflater;
	private View footer;
	public ListView listView;
	private TextView showRecord;
	private TextView totalRecord;
	private int lastVisibleItem;
	private int totalItemCount;
	private boolean isLoading;
	/**
	 * Rows received since the last page-1 request; example: total 45 and fetched 45 makes onLoad
	 * stop.
	 */
	private int fetched;

	private String codeName;
	private String amount;
	private String rateAMT;
	private String rateCUR;
	private String curr;
	private Kcjgfx jgfx;
	private String stagtag;
	/**
	 * Search text sent as findbox, URL-encoded; empty means no filter.
	 */
	private String findbox = "";
	private boolean isPrepared;
	private String omid;
	private Intent intent;
	private int listSize;
	private String paramInfo;
	private Dialog dialog;
	/**
	 * Signature built from epid and appended unencoded to every request URL.
	 */
	private String key;
	private String endTime;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_totalorder, null);
			isPrepared = true;
			lazyLoad();
		}
		// A view may have only one parent, so the reused view is detached from its old container
		// before being returned again.
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	private void initView() {
		// Reads static fields of MainActivity, so they must be set before this fragment becomes
		// visible.
		accid = MainActivity.accid;
		epid =MainActivity.epid;
		accname = MainActivity.accname;
		key = SingatureUtil.getSingature(epid);

		stagtag = getActivity().getIntent().getStringExtra("stagtag");
		showRecord = (TextView) view.findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) view.findViewById(R.id.tv_common_totalRecord);
		listView = (ListView) view.findViewById(R.id.infoList);
		rgGroupone = (RadioGroup) view.findViewById(R.id.rgb_sex);
		rgGrouptwo = (RadioGroup) view.findViewById(R.id.rgb_sex2);
		warenoRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_no);
		numberRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_a);
		moneyRb = (RadioButton) view.findViewById(R.id.rdb_woman_gv_a);
		upRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_up);
		downRb = (RadioButton) view.findViewById(R.id.rdb_man_gv_down);
		listView = (ListView) view.findViewById(R.id.infoList);
		inflater = LayoutInflater.from(getActivity());
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The footer's loading layout starts hidden and is shown only while a scroll-triggered
		// load runs.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		listView.addFooterView(footer);
		listView.setOnScrollListener(new myScroll());
		listView.setOnItemClickListener(new MyItemClick());
		omid =getActivity().getIntent().getStringExtra("guestid");

		// Each branch reloads only when the sort actually changes: it clears the adapter, resets
		// page to 1 and starts a new task.
		rgGroupone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdb_man_gv_a){

					if(!sort.equals("amount")){
						if (adapter != null) {
							adapter.clear();
						}
						sort = "amount";
						page = 1;
						new MyTask().execute();
					}
				}else if(checkedId == R.id.rdb_woman_gv_a){

					if(!sort.equals("retailcurr")){
						if (adapter != null) {
							adapter.clear();
						}
						sort = "retailcurr";
						page = 1;
						new MyTask().execute();
					}
				}else if(checkedId == R.id.rdb_man_gv_no){
					if(!sort.equals("wareno")){
						if (adapter != null) {
							adapter.clear();
						}
						sort = "wareno";
						page = 1;
						new MyTask().execute();
					}

				}
			}
		});

		rgGrouptwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rdb_man_gv_up){

					if(!order.equals("asc")){
						if (adapter != null) {
							adapter.clear();
						}
						order = "asc";
						page = 1;
						new MyTask().execute();
					}
				}else if(checkedId == R.id.rdb_man_gv_down){
					if(!order.equals("desc")){
						if (adapter != null) {
							adapter.clear();
						}
						order = "desc";
						page = 1;
						new MyTask().execute();
					}

				}
			}
		});

		Log.v("lk", "统计榜" + omid);
		// Setting sort and order here does not fire the listeners; it only aligns the request
		// fields with the buttons already checked in the layout.
		if (numberRb.isChecked()){
			sort = "amount";
		}else if(moneyRb.isChecked()){
			sort = "retailcurr";
		}else if (warenoRb.isChecked()){
			sort = "wareno";
		}

		if (upRb.isChecked()){
			order = "asc";
		}else if(downRb.isChecked()){
			order = "desc";
		}
		Log.v("lk", "omid是" + omid);
		Log.v("lk", "sort是" + sort);
		Log.v("lk", "order是" + order);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Called from doInBackground, so the dialog is created on the UI thread; onPostExecute
	 * dismisses it.
	 */
	public void showProgressBar() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}
	
	private void onLoad() {
		// Stops once every reported row is loaded, by either list size or fetched count, and hides
		// the footer; otherwise requests the next page.
		if (list.size() == total || fetched >= total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getActivity().getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}
	
	@Override
	protected void lazyLoad() {
		// page is reset even when loading is skipped; the view is set up and loaded only once both
		// isPrepared and the inherited isVisible flag are true.
		page = 1;
		if (!isPrepared || !isVisible) {
			return;
		} else {
			initView();
			Log.v("lk", "到lazy这一步");
			new MyTask().execute();
		}
	}

	public void find(String find){
		// A null search is treated as empty, which sends no filter.
		if (find==null){
			findbox="";
		}else{
			findbox = find;
		}
		page = 1;
		if (adapter != null) {
			// Clearing list here makes the next task's copy start empty, so page 1 is not appended
			// to old rows.
			list.clear();
			adapter.clear();
		}

		new MyTask().execute();
	}

	public void delete(){
		findbox="";
		page = 1;
		if (adapter != null) {
			list.clear();
			adapter.clear();
		}

		new MyTask().execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 4 is handled and the request code is ignored; the extras give the row
		// position (default 0) and its new values.
		switch (resultCode){
			case 4:
				if(data==null){
					Log.v("lk","判断它的值为空");
				}else{
					Bundle b=data.getExtras();
					int sum=b.getInt("sum",0);
					String sum3=b.getString("sum3");
					int position=b.getInt("position",0);
					adapter.updateNumberStatus(position,sum,sum3);
				}
				break;
		}
	}

	public void prepareNumber(){
		listSize = 0;
		total = 0;
		showRecord.setText(""+listSize);
		totalRecord.setText(""+total);
	}

	class MyTask extends AsyncTask<String, List<String>, List<Kcjgfx>> {
		private List<Kcjgfx> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The copy is taken on the UI thread before the background work, so doInBackground
			// appends to a snapshot rather than the shared list.
			rows = new ArrayList<Kcjgfx>(list);
		}

		@Override
		protected void onPostExecute(List<Kcjgfx> result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the activity check so it is not left showing when the
			// fragment is detached.
			if (dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			if (getActivity() == null) {
				return;
			}

			// null arrives on a network or parse failure, a syserror reply, or a total of zero.
			if(result == null){
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(""+listSize);
					totalRecord.setText(""+total);
				}
			}else{
				// drop entries with a duplicate ware id
				for (int i = 0; i < result.size(); i++) {
					// The inner loop runs from the end so removals do not shift indexes still to
					// be checked; example: [A, B, A] with i = 0 removes index 2, leaving [A, B].
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getRetailRadio().equals(result.get(j).getRetailRadio())) {
							result.remove(j);
						}
					}
				}
				// The merged list becomes the base that the next task copies.
				list = result;
				listSize = list.size();
				// The first result creates the adapter; later results replace its data.
				if (adapter == null) {
					adapter = new OrderMeetSortAdapter(getActivity(), result);
					listView.setAdapter(adapter);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				} else {
					adapter.updateData(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showRecord.setText("" + listSize);
					totalRecord.setText("" + total);
					isLoading = false;
				}
			}
		}

		@Override
		protected List<Kcjgfx> doInBackground(String... params) {
			showProgressBar();
			// A first-page request restarts the fetched count so onLoad compares against the new
			// result set.
			if (page == 1) {
				fetched = 0;
			}
			String value = Constants.HOST + "action=listomdetailsort&page="+ page + "&rows=" + Constants.ROWS + "&sort=" + sort +
					"&order=" + order+ "&findbox="+Uri.encode(findbox)+"&omid=" + omid + "&accid=" + accid;
			Log.v("lk", value);
			URI uri = URI.create(value + key);
			try {
				String random = HttpUtils.get(uri);
				if (getActivity() == null) {
					return null;
				}
				JSONObject json = new JSONObject(random);
				Log.v("info", json.toString());
				// Any occurrence of syserror in the reply shows a prompt and returns null instead
				// of rows.
				if (json.toString().contains("syserror")){
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(getActivity(),accid,accname,"您的账号在另一台设备登入！");
						}
					});

				}else{
					total = json.getInt("total");
					if (total > 0){
						page++;
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							codeName = json.getString("WARENO");
							amount = json.getString("AMOUNT");
							rateAMT = json.getString("RETAILSALE");
							curr = json.getString("RETAILCURR");
							rateCUR = json.getString("WAREID");
							String warename = json.getString("WARENAME");
							String imaegurl = json.getString("IMAGENAME");
							String time = json.getString("ROWNUMBER");

							jgfx = new Kcjgfx(codeName, amount, rateAMT, curr, rateCUR);
							jgfx.setImageurl(imaegurl);
							jgfx.setSkc(warename);
							jgfx.setTime(time);
							// Rows are appended to a copy of the list field, so the returned list
							// holds every page loaded so far, not just this page.
							rows.add(jgfx);
						}
						// Counts only rows from this response; duplicates removed later still
						// count here.
						fetched += array.length();
						return rows;
					}
				}

			} catch (Exception e) {
				// Any failure in the request or JSON parsing shows a network toast and falls
				// through to return null.
				e.printStackTrace();
				if (getActivity() == null) {
					return null;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity().getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	private class myScroll implements AbsListView.OnScrollListener {

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Index just past the last visible row, matched against totalItemCount when scrolling
			// stops.
			lastVisibleItem = firstVisibleItem + visibleItemCount;
			OrderMeetSortActivity.this.totalItemCount = totalItemCount;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Triggers when the last row, the footer included, is visible and the list has come to
			// rest.
			if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
				// isLoading blocks a second page request while one is in flight; onPostExecute
				// clears it once the result arrives.
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
					onLoad();
				}
			}
		}
	}

	class MyItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			jgfx = (Kcjgfx) listView.getItemAtPosition(position);
			// The footer was added without data, so tapping it yields null and is ignored.
			if (jgfx == null) {
				return;
			}
			Intent intent=new Intent(getActivity(),OrderMeetTotalDetailActivity.class);
			intent.putExtra("wareid", jgfx.getRetailRadio());
			intent.putExtra("omid", omid);
			intent.putExtra("value", "4");
			intent.putExtra("position",position);

			// Pads the price to two decimals: 12.5 becomes 12.50 and 12 becomes 12.00; with three
			// or more decimals no curr extra is set.
			String moneyStr2=jgfx.getRetail();
			int bitPos2=moneyStr2.indexOf(".");
			if(bitPos2>=0){
				int numOfBits2=moneyStr2.length()-bitPos2-1;
				if(numOfBits2==1){
					intent.putExtra("curr", jgfx.getRetail()+"0");
				}else if(numOfBits2==2){
					intent.putExtra("curr", jgfx.getRetail());
				}
			}else{
				intent.putExtra("curr", jgfx.getRetail()+".00");
			}

			intent.putExtra("wareno", jgfx.getSortName());
			intent.putExtra("warename", jgfx.getSkc());
			// The detail screen gets tag 1 when stagtag is 2, else 0.
			if (stagtag.equals("2")){
				intent.putExtra("tag",1);
			}else
				intent.putExtra("tag",0);
			intent.putExtra("stagtag",stagtag);
			intent.putExtra("number",jgfx.getNumber());

			// Same two-decimal padding applied to the allmoney extra.
			String moneyStr=jgfx.getNumberRatio();
			int bitPos=moneyStr.indexOf(".");
			if(bitPos>=0){
				int numOfBits=moneyStr.length()-bitPos-1;
				if(numOfBits==1){
					intent.putExtra("allmoney", jgfx.getNumberRatio()+"0");
				}else if(numOfBits==2){
					intent.putExtra("allmoney", jgfx.getNumberRatio());
				}
			}else{
				intent.putExtra("allmoney", jgfx.getNumberRatio()+".00");
			}

			Log.v("lk", "=======跳转前omid===" + omid);
			Log.v("lk", "=======跳转前wareid===" + jgfx.getNumber());
			// Started from the fragment so the result returns to this fragment's onActivityResult,
			// where result code 4 updates the row at position.
			OrderMeetSortActivity.this.startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
		}

	}

}
