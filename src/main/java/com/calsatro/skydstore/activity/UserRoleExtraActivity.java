/*
 * Shows a paged list of user roles fetched from the sysrolelistx endpoint and returns the tapped
 * role to the calling screen as its result. onCreate builds the views and starts the first MyTask.
 * Scrolling to the bottom while idle runs onLoad, which starts another MyTask until the shown
 * count reaches the server total. Each task posts one page request off the UI thread, then on the
 * UI thread merges the rows into listRole, drops repeated levelids, and refreshes the adapter and
 * the two count labels. The field page advances only after a page with rows, and isLoading blocks
 * a scroll-triggered load while one is running.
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
import com.calsatro.skydstore.adapter.UserRoleAdapter;
import com.calsatro.skydstore.domain.UserRole;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRoleExtraActivity extends BaseActivity {

	private ImageButton imgBtn_add,imgBtn_back;
	private TextView tv_title,tv_showRecord,tv_totalRecord;
	private ListView lv_user_role;
	private MyBroadcaseReceiver receiver;
	private List<UserRole> list=new ArrayList<UserRole>();//存放加载更多时返回来的数据
	private String key,accid,epid,accname;
	/**
	 * page is the next page number to request, starting at 1; total is the count the server
	 * reports, and showNumber is the number of rows held after duplicates are removed.
	 */
	private int page=1,total,showNumber;
	private UserRoleAdapter adapter;
	private Dialog dialog;
	private int tag=2;
	private boolean isLoading;//标识是否正在加载（防止重复加载）
	private LayoutInflater inflater; 
	private View footer;
	/**
	 * Written by onScroll and read by onScrollStateChanged to tell whether the list's last item,
	 * the footer included, is on screen.
	 */
	private int lastVisibleItem,totalItemCount;
	/**
	 * Collects the rows of every page; after the first page with rows, list refers to this same
	 * object.
	 */
	ArrayList<UserRole> listRole=new ArrayList<UserRole>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_role);
		initView();
		setListener();
		MyTask task=new MyTask();
		task.execute();
	}
	private void registerBroadcast(){
		IntentFilter filter=new IntentFilter();
		filter.addAction("action.userroleadd.save");
		filter.addAction("action.userrolemodi.save");
		filter.addAction("action.userrolemodi.delete");
		receiver=new MyBroadcaseReceiver();
		registerReceiver(receiver,filter);
		
		accid=getIntent().getStringExtra("accid");
	}
	private void initView(){
		imgBtn_back=(ImageButton) findViewById(R.id.img_common_back_help);
		imgBtn_add=(ImageButton) findViewById(R.id.img_common_add_help);
		tv_title=(TextView) findViewById(R.id.tv_common_title_help);
		tv_title.setText("角色");
		imgBtn_add.setVisibility(View.GONE);
		tv_showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		lv_user_role=(ListView) findViewById(R.id.lv_user_role);
		inflater=LayoutInflater.from(getApplicationContext());
		// The footer's loading area stays hidden until a load starts, and each finished task hides
		// it again.
		footer=inflater.inflate(R.layout.listview_footer_item, null);
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_user_role.addFooterView(footer);
	}
	private void setListener() {
		imgBtn_add.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		lv_user_role.setOnItemClickListener(this);
		lv_user_role.setOnScrollListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_help:
			this.finish();
			break;
		case R.id.img_common_add_help:
			Intent it=new Intent(UserRoleExtraActivity.this,UserRoleAddActivity.class);
			startActivity(it);

		default:
			break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// Tapping the footer gives null here, because it was added without data, so nothing is
		// returned.
		UserRole role=(UserRole) lv_user_role.getItemAtPosition(position);
		if(role==null){
			return;
		}
		Intent it=new Intent();
		it.putExtra("role", role);
		// The chosen role goes back to the caller with result code 2, and the screen closes.
		setResult(2, it);
		finish();
	}
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// With 10 rows plus the footer, totalItemCount is 11; if firstVisibleItem is 3 and
		// visibleItemCount is 8, lastVisibleItem is 11, so stopping the scroll there starts a
		// load.
		if(totalItemCount==lastVisibleItem&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(!isLoading){
				isLoading=true;
				footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastVisibleItem=firstVisibleItem+visibleItemCount;
		this.totalItemCount=totalItemCount;
	}
	public void showNumber(){
		// The +"" turns each int into text, since setText with an int would treat it as a resource
		// id.
		tv_showRecord.setText(showNumber+"");
		tv_totalRecord.setText(total+"");
	}
	protected void onLoad(){
		// Once the held count equals the server total, no request is sent and the footer is
		// hidden.
		if(showNumber==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(UserRoleExtraActivity.this, "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}else{
			MyTask task=new MyTask();
			task.execute();
		}
	}
	public void showProgressBar(){
		// doInBackground calls this off the UI thread, so the dialog is shown through
		// runOnUiThread.
		UserRoleExtraActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				if(dialog!=null){
					dialog.show();
				}else{
					dialog=LoadingDialog.getLoadingDialog(UserRoleExtraActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Loads one page of roles; onPostExecute appends every page to listRole, so it always holds
	 * all rows fetched so far.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<UserRole>>{

		@Override
		protected ArrayList<UserRole> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("sort", "levelid");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", "*");
				String urlSysrolelistx="sysrolelistx";
				String response= HttpUtils.doPost(urlSysrolelistx, jsonObject, 0);
				JSONObject json=new JSONObject(response);
				// The whole reply text is searched, and any reply that mentions syserror takes the
				// error branch without reading rows.
				if(json.toString().contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(UserRoleExtraActivity.this,accid, accname,syserror);
						}
					});
				}else {
					// result holds the server's total row count, not the number of rows in this
					// page.
					total =json.getInt("result");

					if(total>=1){
						// page moves forward before the rows are parsed, so the next task asks for
						// the following page.
						page++;
						ArrayList<UserRole> rows=new ArrayList<UserRole>();
						JSONArray jsonArray=json.getJSONArray("rows");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject obj=jsonArray.getJSONObject(i);
							String levelid=obj.getString("LEVELID");
							String levelname=obj.getString("LEVELNAME");
							UserRole role=new UserRole(levelid,levelname);
							rows.add(role);
						}
						return rows;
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
			// Null covers an error reply, an exception, or a total below 1; when no rows are held,
			// onPostExecute then shows an empty list with both counts at zero.
			return null;

		}
		@Override
		protected void onPostExecute(ArrayList<UserRole> result) {
			super.onPostExecute(result);
			// Dropping the dialog reference makes the next showProgressBar build a new dialog.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog=null;
			}
			if(result==null){
				isLoading=false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				// The empty adapter is only set up when nothing has been loaded; a failed later
				// page keeps the rows already shown.
				if(list.isEmpty()){
					adapter=new UserRoleAdapter(UserRoleExtraActivity.this,list);
					lv_user_role.setAdapter(adapter);
					showNumber=0;
					total=0;
					showNumber();
				}
			}else{
				// From here on, result, listRole and (after the assignment below) list all refer
				// to one list.
				listRole.addAll(result);
				result=listRole;
				// 去除 levelid 重复的角色
				for(int i=0;i<result.size();i++){
					// Looking from the end back to i keeps the first copy and makes removals shift
					// only entries already checked; for levelids A, B, A, C, the pass for i=0
					// removes index 2 and leaves A, B, C.
					for(int j=result.size()-1;j>i;j--){
						if(result.get(i).getLevelid().equals(result.get(j).getLevelid())){
							result.remove(j);
						}
					}
				}
				list=result;
				showNumber=result.size();
				
				// The first page creates the adapter; later pages pass the merged list to the
				// existing adapter through onDataChange.
				if(adapter==null){
					isLoading=false;
					adapter=new UserRoleAdapter(UserRoleExtraActivity.this,result);
					lv_user_role.setAdapter(adapter);
					showNumber();
				}else{
					isLoading=false;
					adapter.onDataChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
					showNumber();
				}
				
			}

		}

	}
	class MyBroadcaseReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals("action.userroleadd.save")){
				UserRole role=(UserRole) intent.getSerializableExtra("role");
				// Without an adapter, the added role becomes the only row, so both counts are set
				// to 1.
				if(adapter==null){
					list.add(role);
					adapter=new UserRoleAdapter(UserRoleExtraActivity.this, list);
					lv_user_role.setAdapter(adapter);
					total=1;
					showNumber=1;
					showNumber();
				}else{
					// The value adapter.addItem returns is used as the new shown count, and the
					// total grows by one.
					showNumber=adapter.addItem(role);
					total=total+1;
					showNumber();
				}
			}else if(action.equals("action.userrolemodi.delete")){
				// page is lowered by one after a delete but never below 1; for example, 3 becomes
				// 2 and 1 stays 1.
				if(page-1==0){
					page=1;
				}else{
					page=page-1;
				}
				// A missing position extra gives -1, and in that case the list and counts are left
				// unchanged.
				int position=intent.getIntExtra("position", -1);
				if(position!=-1){
					showNumber=adapter.delete(position);
					total=total-1;
					showNumber();
				}
			}else if(action.equals("action.userrolemodi.save")){
				UserRole role=(UserRole) intent.getSerializableExtra("role");
				int position=intent.getIntExtra("position", -1);
				if(position!=-1){
					showNumber=adapter.upDate(position, role);
				}				
			}
		}
		
	}
}
