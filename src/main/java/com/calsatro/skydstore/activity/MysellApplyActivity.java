/*
 * Shows a paged list of supplier link requests from the "myselleracclinklist" endpoint and loads
 * the next page when the list stops scrolling with its footer in view. Each MyTask copies
 * listAcclink in onPreExecute, posts the page request on a background thread and appends the new
 * rows. Its onPostExecute then either builds the adapter or hands it the grown list, and refreshes
 * the shown/total counters. The fields page, total, showNumber and isLoading are shared by tasks,
 * scroll callbacks and the broadcast receiver. A broadcast from the detail screen removes a
 * handled row, lowers total and steps page back; the last state it carried is returned as the
 * result on leaving.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.MyApplyAdapter;
import com.calsatro.skydstore.domain.Acclink;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 供应商申请
 */
public class MysellApplyActivity extends BaseActivity {

	private TextView tv_title,tv_showRecord,tv_totalRecord;
	private ImageButton imgBtn_back;
	private String accname,accid;
	private ListView lv_applymsg;
	private MyApplyAdapter adapter;
	private Dialog dialog;
	private String key;
	/**
	 * One-based number of the next page to request; doInBackground raises it after each response
	 * with total of at least 1.
	 */
	private int page=1;
	/**
	 * Set by onPreExecute and onScrollStateChanged and cleared in onPostExecute, so scrolling
	 * cannot start a second load while one runs.
	 */
	private boolean isLoading;
	/**
	 * total is the server's record count, showNumber the rows held by the adapter, and
	 * lastVisibleItem/totalItemCount are copied from onScroll for the load-more check.
	 */
	private int total,lastVisibleItem,totalItemCount,showNumber;
	private LayoutInflater inflater;
	private View footer;
	/**
	 * Empty list given to the adapter only when the first load returns null.
	 */
	private List<Acclink> list = new ArrayList<Acclink>();
	private MyBroadcaseReceiver receiver;
	private String epid;
	/**
	 * Last decision received by broadcast; stays null if no row was handled, and is passed back in
	 * onBackPressed.
	 */
	private String state;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybuy_apply);
		initView();
		setListener();
		
		// Loads page 1; later pages are started from onLoad.
		MyTask task = new MyTask();
		task.execute();
		// Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as
		// this activity.
		registerBroadcast();
	}
	public void registerBroadcast(){
		accid=MainActivity.accid;
		epid=MainActivity.epid;
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.mybuydetail.deal");
		
		receiver = new MyBroadcaseReceiver();
		registerReceiver(receiver, filter);
	}
	class MyBroadcaseReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("action.mybuydetail.deal")){
				// Position of the row as given to the detail screen by onItemClick; -1 if the
				// extra is missing.
				int position = intent.getIntExtra("position", -1);
				state = intent.getStringExtra("state");
				// deleteItem returns the adapter's new row count, which becomes the shown counter.
				showNumber=adapter.deleteItem(position);
				total-=1;
				showNumber();
				// Steps page back without going below 1. Example: after pages 1 and 2 page is 3,
				// so a deletion makes it 2 and the next load asks for page 2 again; if page is 1
				// it stays 1.
				if(page-1==0){
					page=1;
				}else{
					page-=1;
				}
			}
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	private void initView(){
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("供应商申请");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		lv_applymsg = (ListView) findViewById(R.id.lv_mybuy_applylist);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		inflater = LayoutInflater.from(this);
		// Inflated with no parent and its loading layout hidden; it is added before onPostExecute
		// sets any adapter.
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_applymsg.addFooterView(footer);
	}
	private void setListener(){
		// The activity itself handles clicks, item clicks and scrolling through BaseActivity's
		// listener methods.
		imgBtn_back.setOnClickListener(this);
		lv_applymsg.setOnItemClickListener(this);
		lv_applymsg.setOnScrollListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		Intent it = new Intent();
		it.putExtra("state", state);
		// Result code 1 carries the last handled state back to the caller.
		setResult(1, it);
		super.onBackPressed();
	}
	/**
	 * Latest accumulated result; each new MyTask starts from a copy of it.
	 */
	ArrayList<Acclink> listAcclink = new ArrayList<Acclink>();
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// The footer row added in initView yields null here, so tapping it does nothing.
		Acclink acclink=(Acclink)lv_applymsg.getItemAtPosition(position);
		if (acclink == null) {
			return;
		}
		Intent it = new Intent(this,MysellApplyDetailActivity.class);
		it.putExtra("acclink", acclink);
		// Sent so the detail screen's broadcast can name the row to remove.
		it.putExtra("position", position);
		startActivity(it);
	}
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Acclink>> {

		private ArrayList<Acclink> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copied on the UI thread before background work starts, so doInBackground appends to
			// its own list.
			rows = new ArrayList<Acclink>(listAcclink);
		}

		@Override
		protected void onPostExecute(ArrayList<Acclink> result) {
			super.onPostExecute(result);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			// showProgressBar posts its runnable before doInBackground returns, but an earlier
			// load may already have dismissed and cleared the dialog. Clearing it makes the next
			// load create a fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result covers a syserror, an exception or a total below 1. Without an
			// adapter yet, one is built over the field list and both counters are reset to 0;
			// otherwise the rows already shown stay.
			if (result == null) {
				isLoading = false;
				if (adapter == null) {
					adapter = new MyApplyAdapter(MysellApplyActivity.this,list);
					lv_applymsg.setAdapter(adapter);
					showNumber=0;
					total=0;
				}
				showNumber();
			} else {
				// Stored so the next task's copy already holds these rows; showNumber becomes the
				// accumulated count.
				listAcclink = result;
				showNumber = result.size();
				if (adapter == null) {
					isLoading = false;
					adapter = new MyApplyAdapter(MysellApplyActivity.this, result);
					lv_applymsg.setAdapter(adapter);
					showNumber();
					
				} else {
					isLoading = false;
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(
								View.GONE);
					showNumber();
				}
			}
		}
		
		@Override
		protected ArrayList<Acclink> doInBackground(String... params) {
			// Only posts to the UI thread, so the dialog appears while the request is already
			// running.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// page and Constants.ROWS select the slice, ordered ascending by applydate then
				// id.
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "applydate,id");
				jsonObject.put("order", "asc");
				jsonObject.put("accid", accid);
				jsonObject.put("fieldlist","a.id,a.tag,a.sellaccid,a.refuse,a.applydate,a.request,a.b.company,b.mobile,b.linkman");
				String response = HttpUtils.doPost(
						"myselleracclinklist", jsonObject,
						0);
				JSONObject json = new JSONObject(response);
				
				String jsonString=json.toString();
				// Tests the whole response text for "syserror"; on a match the prompt is shown and
				// null is returned.
				if(jsonString.contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(MysellApplyActivity.this, accid, accname, syserror);
						}
					});
					
				}else{
					total = json.getInt("total");
					
					if (total >=1) {
						// Rows of this page that are already shown are skipped.
						int shown = rows.size() - (page - 1) * Constants.ROWS;
						// Example with ROWS taken as 10: asking page 2 with 10 rows held gives
						// shown 0, so all of page 2 is added; with 13 rows held, shown is 3 and
						// the first three rows are skipped.
						page++;
						
						JSONArray jsonArray = json.getJSONArray("rows");
						// Math.max keeps the start at 0 when fewer rows are held than the earlier
						// pages hold.
						for (int i=Math.max(shown, 0);i<jsonArray.length();i++) {
							JSONObject obj=jsonArray.getJSONObject(i);
							String id=obj.getString("ID");
							String sellaccid=obj.getString("SELLACCID");
							String sellaccname = obj.getString("SELLACCNAME");
							String tag = obj.getString("TAG");
							String request = obj.getString("REQUEST");
							String refuse = obj.getString("REFUSE");
							String company = obj.getString("COMPANY");
							String mobile = obj.getString("MOBILE");
							String linkman = obj.getString("LINKMAN");
							Acclink acclink = new Acclink(id, tag, refuse, request, linkman, company, mobile);
							// The seller's account id and name go into the Acclink's accid and
							// accname.
							acclink.setAccid(sellaccid);
							acclink.setAccname(sellaccname);
							// Rows are appended to the task's copy of listAcclink, which is never
							// cleared here, so pages accumulate.
							rows.add(acclink);
						}
						return rows;
					}
				}
				
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// True when the last item, the footer included, is on screen and scrolling has stopped.
		if (lastVisibleItem == totalItemCount
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (!isLoading) {
					isLoading = true;
					footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
					onLoad();
				}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 10 rows plus the footer make 11 items; with first 5 and 6 visible,
		// lastVisibleItem is 11 and equals totalItemCount.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	private void onLoad() {
		// Equal counters mean every record is loaded, so no request is sent.
		if(showNumber==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			MyTask task = new MyTask();
			task.execute();
		}
	}
	public void showNumber(){
		tv_showRecord.setText(showNumber+"");
		tv_totalRecord.setText(total+"");
	}
	private void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Creates a dialog only when none is held, so a repeat call before dismissal shows
				// the same one.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(MysellApplyActivity.this);
					dialog.show();
				} else if(!dialog.isShowing()){
					dialog.show();
				}
			}
		});
		
	}		
}
