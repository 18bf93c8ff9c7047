/*
 * Shows a server-backed, paged list of colors for one ware and lets the user tick colors, search,
 * add new colors and load more pages by scrolling. getShared restores a cached browse list from
 * SharedPreferences. Otherwise MyTask posts "warecolorlist" and appends rows to list while
 * browsing (TAG 1) or to list2 while searching (TAG 2). With tag 1, ticks only change local Color
 * flags; on back they are broadcast and cached. With tag 2, each tick is written to the server by
 * UpdateColorForTask, and on back the ticked names are returned as result code 7. An "AddColor"
 * broadcast puts a new, ticked color at the top.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.ColorChooseHelpAdapter;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ColorChooseHelpActivity extends BaseActivity {
	/**
	 * Copied from MainActivity statics in initView; epname is sent as "lastop", and accid/accname
	 * go to the prompt dialog.
	 */
	private String accid;
	private String accname;
	private String epname;
	private TextView title;
	private EditText searchTxt;
	private ImageButton searchBtn,clearBtn,backBtn,addBtn;
	private TextView showRecord,totalRecord;
	private ListView colorList;
	
	/**
	 * isFirst comes from prefs and decides whether onCreate fetches the first page; isLoading
	 * stops a second page load from starting while one is running.
	 */
	private boolean isFirst,isLoading;
	/**
	 * True when the intent's "accid1" is present and not "0". It hides the add button, blocks
	 * every tick and adds "rdbj" to the list request.
	 */
	private boolean isProvSync;
	
	private View footer;
	private LayoutInflater inFlater;

	private ColorChooseHelpAdapter adapter;
	private Dialog dialog;

	private CheckBox checkbox;
	/**
	 * Caller mode from the intent extra "tag" (default 1). With 1, ticks stay local and are
	 * broadcast on back. With 2, each tick goes to the server and the names are returned as an
	 * activity result.
	 */
	private int tag;
	/**
	 * Row count reported by the server for the current query; onLoad compares it with the loaded
	 * size to stop paging.
	 */
	private int total;
	private int listSize;
	/**
	 * Next page to request; MyTask increments it after each fetch that has rows, and search resets
	 * it to 1.
	 */
	private int page=1;
	/**
	 * 1 while browsing (list), 2 while showing search results (list2); click positions and server
	 * updates index whichever list is active.
	 */
	private int TAG=1;
	private String wareID;
	/**
	 * list holds browse rows, list2 search rows, and wareColorList2 the copy of list taken when a
	 * search starts, which is restored when the search is cleared.
	 */
	private ArrayList<Color> list=new ArrayList<Color>();
	private ArrayList<Color> list2=new ArrayList<Color>();
	private ArrayList<Color> wareColorList2 = new ArrayList<Color>();
	/**
	 * Selected colors: starts from the intent's "LIST" extra, then MyTask adds rows the server
	 * marks SELBJ 1 and tag-1 ticks add more.
	 */
	private List<Color> wareColorList;
	/**
	 * Written in onScroll and read in onScrollStateChanged to detect that the bottom of the list
	 * was reached.
	 */
	private int lastVisibleItem;
	private int totalItemCount;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		setContentView(R.layout.activity_color_choose_help);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must run first, because getShared compares the cached ware id with wareID and
		// fills the views.
		initView();
		getShared();
		RegisterBrodcast();
		if(isFirst){
			if(wareColorList!=null){
				// removeAll then addAll moves the passed-in selections to the end of list without
				// keeping duplicate entries.
				list.removeAll(wareColorList);
				list.addAll(wareColorList);
			}
			new MyTask().execute();
		}

	}
	private void initView() {
		accid=MainActivity.accid;
		accname=MainActivity.accname;
		epname=MainActivity.epname;
		Intent intent=getIntent();
		wareID=intent.getStringExtra("wareId");
		String accid1=intent.getStringExtra("accid1");
		// A missing or empty "accid1" is treated as "0", so isProvSync stays false.
		if(TextUtils.isEmpty(accid1)){
			accid1="0";
		}
		if(!accid1.equals("0")){
			isProvSync = true;
		}else{
			isProvSync = false;
		}
		tag=intent.getIntExtra("tag", 1);
		// The extra is cast to an ArrayList of Color, so it must be one or be absent (null).
		wareColorList=(ArrayList<Color>) intent.getSerializableExtra("LIST");
		title=(TextView) findViewById(R.id.tv_common_title_help);
		title.setText("颜色选择帮助");//界面标题
		
		searchTxt=(EditText) findViewById(R.id.et_quick_search);
		searchBtn=(ImageButton) findViewById(R.id.img_common_find);
		clearBtn=(ImageButton) findViewById(R.id.img_common_delete);
		backBtn=(ImageButton) findViewById(R.id.img_common_back_help);
		colorList=(ListView) findViewById(R.id.colorLV_ch);
		colorList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		showRecord=(TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord=(TextView) findViewById(R.id.tv_common_totalRecord);
		addBtn=(ImageButton) findViewById(R.id.img_common_add_help);

		inFlater = LayoutInflater.from(getApplicationContext());
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The footer's loading row stays hidden until a scroll to the bottom starts a page load.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		colorList.addFooterView(footer);
		if(isProvSync){
			addBtn.setVisibility(View.GONE);
		}
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		colorList.setOnItemClickListener(this);
		colorList.setOnScrollListener(this);
		searchTxt.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		// The back button behaves exactly like the hardware back key handled in onKeyDown.
		if(v.getId()==backBtn.getId()){
			switch (tag) {
			case 1:
				Intent intent=new Intent();
				intent.setAction("action_modiColorHelp");
				intent.putExtra("colorlist", (Serializable)wareColorList);
				sendBroadcast(intent);
				saveList2Json();
				onBackPressed();
				break;
			case 2:
				List<String> colorList = new ArrayList<String>();
				for (Color color : list) {
					if (color.getSelbj()==1) {
						colorList.add(color.getColorName());
					}
				}
				Intent intents=new Intent();
				intents.putExtra("MSG", 1);
				intents.putExtra("COLORLIST", (Serializable)colorList);
				setResult(7,intents);
				finish();
				break;

			default:
				break;
			}

		}else if(v.getId()==addBtn.getId()) {
			Intent intent=new Intent();
			intent.setClass(ColorChooseHelpActivity.this, ColorAddActivity.class);
			intent.putExtra("TAG", 2);
			intent.putExtra("wareid", wareID);
			startActivityForResult(intent, 1);
		}else if (v.getId()==searchBtn.getId()) {
			// The snapshot is emptied only when leaving browse mode; then page goes back to 1 and
			// MyTask sends the search text as "findbox".
			if(TAG==1){
				wareColorList2.clear();
			}
			wareColorList2.addAll(list);
			if(adapter!=null){
				adapter.clear();
			}
			page = 1;
			TAG=2;
			new MyTask().execute();

		}else if(v.getId()==clearBtn.getId()) {
			// In browse mode only the text is cleared. In search mode the activity also returns to
			// browse mode and puts the snapshot back into list.
			if(TAG==1){
				searchTxt.setText("");
			}else if(TAG==2){
				searchTxt.setText("");
				TAG=1;
				if(adapter!=null){
					adapter.clear();
					list.addAll(wareColorList2);
					adapter.onDateChange(list);
				}
			}
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position indexes list when TAG is 1 and list2 when TAG is 2. A color whose usedbj is
		// "1.00" cannot be unticked in any mode.
		if(isProvSync){
			Toast.makeText(ColorChooseHelpActivity.this, "不允许更改从供应商系统导入的商品", Toast.LENGTH_SHORT).show();
		}else{
			checkbox=(CheckBox) view.findViewById(R.id.colorCheck_ch_i);
			if (checkbox == null) {
				return;
			}
			switch (tag) {
			case 1:
				if(checkbox.isChecked()){
					if(TAG==1){
						if(list.get(position).getUsedbj().equals("1.00")){
							Toast.makeText(ColorChooseHelpActivity.this, "颜色已经使用,不允许取消选择",Toast.LENGTH_SHORT).show();
						}else{
							checkbox.setChecked(false);
							adapter.updateBox(position, false);
							for (Color color : wareColorList) {
								// Matched by reference (==), so only the very same Color instance
								// has its flag cleared.
								if(list.get(position)==color){
									color.setSelbj(0);	
								}
							}
						}

					}
					else if(TAG==2){
						if(list2.get(position).getUsedbj().equals("1.00")){
							Toast.makeText(ColorChooseHelpActivity.this, "颜色已经使用,不允许取消选择", Toast.LENGTH_SHORT).show();
						}else{
							checkbox.setChecked(false);
							adapter.updateBox(position, false);
							for (Color color : wareColorList) {
								if(list2.get(position)==color){
									color.setSelbj(0);
									// Also clears the flag in the browse snapshot, so the color
									// shows unticked after the search is cleared.
									if(wareColorList2.contains(color)){
										wareColorList2.get(wareColorList2.indexOf(color)).setSelbj(0);
									}
								}
							}
						}
					}
				}else{
					checkbox.setChecked(true);
					// Created on demand, because the intent may not have supplied a list.
					if(wareColorList==null){
						wareColorList=new ArrayList<Color>();
					}
					if(TAG==1){
						if(wareColorList.contains(list.get(position))){
							for (Color color : wareColorList) {
								if(list.get(position)==color){
									color.setSelbj(1);
								}
							}
						}else{
							list.get(position).setSelbj(1);
							wareColorList.add(list.get(position));
						}
					}
					else if(TAG==2){
						if(wareColorList.contains(list2.get(position))){
							for (Color color : wareColorList) {
								if(list2.get(position)==color){
									color.setSelbj(1);
								}
							}
						}else{
							// A color ticked in search mode is also put at the top of list, unless
							// an equal entry is already there, so it survives clearing the search.
							if(list.contains(list2.get(position))){
								list.get(list.indexOf(list2.get(position))).setSelbj(1);
							}else{
								list2.get(position).setSelbj(1);
								list.add(0,list2.get(position));
							}
							list2.get(position).setSelbj(1);
							wareColorList.add(list2.get(position));
						}
					}
					adapter.updateBox(position, true);

				}
				break;
			// The box is flipped at once. UpdateColorForTask sends "1" or "0" with the row
			// position and flips the box back unless the server confirms.
			case 2:
				if(TAG==1){
					if(checkbox.isChecked()){
						if(list.get(position).getUsedbj().equals("1.00")){
							Toast.makeText(ColorChooseHelpActivity.this, "颜色已经使用,不允许取消选择", Toast.LENGTH_SHORT).show();
						}else{
							checkbox.setChecked(false);
							String colorId = list.get(position).getColorId();
							String value="0";
							new UpdateColorForTask().execute(colorId,value,position+"");
						}
						
					}else{
						checkbox.setChecked(true);
						String colorId = list.get(position).getColorId();
						String value="1";
						new UpdateColorForTask().execute(colorId,value,position+"");
					}

				}else if(TAG==2){
					if(checkbox.isChecked()){
						if(list2.get(position).getUsedbj().equals("1.00")){
							Toast.makeText(ColorChooseHelpActivity.this, "颜色已经使用,不允许取消选择", Toast.LENGTH_SHORT).show();
						}else{
							checkbox.setChecked(false);
							String colorId = list2.get(position).getColorId();
							String value="0";
							new UpdateColorForTask().execute(colorId,value,position+"");
						}
						
					}else{
						checkbox.setChecked(true);
						String colorId = list2.get(position).getColorId();
						String value="1";
						new UpdateColorForTask().execute(colorId,value,position+"");
					}
				}
				break;

			default:
				
				break;
			}
		}
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer counts in totalItemCount, so the bottom is reached when first+visible equals
		// it. For example, first 12 + visible 8 = 20 of 20 loads the next page once scrolling
		// stops.
		if(totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE && !isLoading){
			isLoading = true;
			footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
			onLoad();
			
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
		
	}
	/**
	 * Compares the active list's size with the server total. For example, 40 loaded of 40 shows
	 * "all loaded" and resets the footer; 20 of 40 fetches the next page.
	 */
	private void onLoad(){
		int size = 0;
		if(TAG==1){
			size = list.size();
		}else if(TAG==2){
			size = list2.size();
		}
		
		// 请求加载更多数据
		if(size==total){
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		}
		else{
			new MyTask().execute();
		}
		
	}
	private void RegisterBrodcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("AddColor");
		// Registered in onCreate and unregistered in onDestroy, so it only hears broadcasts while
		// the activity exists.
		registerReceiver(MReceiver, filter);
	}

	
	BroadcastReceiver MReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals("AddColor")){
				// The new color arrives ticked and unused. If no page has loaded yet, it seeds
				// list and creates the adapter; otherwise adapter.addItem returns the count to
				// show. Either way total grows by one.
				Color color=(Color) intent.getSerializableExtra("color");
				color.setSelbj(1);
				color.setUsedbj("0.00");
				if(adapter==null){
					list.add(0,color);
					adapter = new ColorChooseHelpAdapter(ColorChooseHelpActivity.this,list);
					colorList.setAdapter(adapter);
					total++;
					showRecord.setText(list.size()+"");
					totalRecord.setText(total+"");
				}else{
					color.setSelbj(1);
					int showTotal = adapter.addItem(color);
					showRecord.setText(showTotal+"");
					total++;
					totalRecord.setText(total+"");
				}
				// The new color is recorded as selected only when a selection list already exists.
				if(wareColorList!=null){
					wareColorList.add(0, color);

				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(MReceiver);
	}

	/**
	 * Fetches one page for the current mode. On success it increments page, builds Color rows and
	 * adds server-selected rows to wareColorList. It returns null on a server error, when total is
	 * below 1, or on any exception.
	 */
	class MyTask extends AsyncTask<String, List<String>, ArrayList<Color>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Color> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// Rows are appended to the active list and deduplicated in place, so the adapter works
			// on list or list2 itself and listSize is the number of distinct rows loaded.
			if (result != null) {
				if (TAG == 1) {
					list.addAll(result);
					result = (ArrayList<Color>) removeRepetition(list);
				} else if (TAG == 2) {
					list2.addAll(result);
					result = (ArrayList<Color>) removeRepetition(list2);
				}
				listSize = result.size();
					// 如果为空,就应该新创建一个适配器
				if (adapter == null) {
					adapter = new ColorChooseHelpAdapter(
					ColorChooseHelpActivity.this, result);
					colorList.setAdapter(adapter);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
				} else {
					adapter.onDateChange(result);
					footer.findViewById(R.id.load_layout).setVisibility(
					View.GONE);
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
					isLoading = false;
				}
			} else {
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				isLoading = false;
			}
		}

		@Override
		protected ArrayList<Color> doInBackground(String... params) {
			// Posts to the UI thread; the dialog is dismissed in onPostExecute.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				// With no ware id, "0" is sent.
				if(TextUtils.isEmpty(wareID)){
					jsonObject.put("wareid", "0");
				}else{
					jsonObject.put("wareid", wareID);
				}
				if (TAG == 2) {
					String findbox = searchTxt.getText().toString();
					jsonObject.put("findbox", findbox);
				}
				if(isProvSync){
					jsonObject.put("rdbj", 1);
				}
				String response = HttpUtils.doPost("warecolorlist", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ColorChooseHelpActivity.this,
									"", "", syserror);
						}
					});
				} else {
					// total is stored before the check, so an empty result still updates it while
					// onPostExecute only hides the footer.
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					// 总数小于1时返回null,终止此次task
					if (total < 1) {
						return null;
					} else {
						page++;
						ArrayList<Color> rows = new ArrayList<Color>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String colorId = obj.getString("COLORID");
							String colorName = obj.getString("COLORNAME");
							int selbj = obj.getInt("SELBJ");
							String usedbj=obj.getString("USEDBJ");
							Color color = new Color(selbj, colorId, colorName);
							color.setUsedbj(usedbj);
							if (1 == selbj) {
								if (wareColorList == null) {
									wareColorList = new ArrayList<Color>();
								}
								wareColorList.add(color);
							}
							rows.add(color);

						}
						return rows;

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached after a server error or an exception, which have already shown their
			// message.
			return null;
		}

	}
	/**
	 * Writes one tick (colorid, "0"/"1" value) to the server. params are colorId, value and row
	 * position as a string.
	 */
	private class UpdateColorForTask extends AsyncTask<String,List<String>,String>{
		/**
		 * Captures the box clicked when the task is created, because the checkbox field is
		 * replaced on each later click.
		 */
		private CheckBox box = checkbox;
		private boolean done;

		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// done is set only when the server returns result 1, so an error, failure or exception
			// reverts the box that was flipped at once.
			if(!done){
				box.setChecked(!box.isChecked());
			}
		}
		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("wareid", wareID);
				jsonObject.put("lastop", epname);
				jsonObject.put("colorid", params[0]);
				jsonObject.put("value", params[1]);
				String response = HttpUtils.doPost("writewarecolor", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				// Any syserror here is shown as the message about the account being logged in on
				// another device.
				if(json.has("syserror")){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(ColorChooseHelpActivity.this, accid,accname,"您的账号在另一台设备登入！");

						}
					});
				}else{
					 int code=json.getInt("result");
					 final  String msg=json.getString("msg");
					if(code==1){
						done=true;
						// The flag is set on the row at the sent position in whichever list is
						// active when the response arrives.
						if(TAG==1){
							list.get(Integer.parseInt(params[2])).setSelbj(Integer.parseInt(params[1]));
						}
						else if(TAG==2){
							list2.get(Integer.parseInt(params[2])).setSelbj(Integer.parseInt(params[1]));
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ColorChooseHelpActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ColorChooseHelpActivity.this, msg, Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ColorChooseHelpActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			return null;
		}

	
	}
	/**
	 * Can be called from any thread. One dialog is created lazily, reused by both tasks, and shown
	 * only if it is not already showing.
	 */
	public void showProgressBar() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (dialog != null) {

				if (dialog.isShowing() == false) {
					dialog.show();
				}
				} else {
					dialog = LoadingDialog.getLoadingDialog(ColorChooseHelpActivity.this);
					dialog.show();
				}

			}
		});

	}
	/**
	 * Reads the "ColorChoose" prefs written by saveList2Json. The cache is used only when its
	 * WAREID equals wareID (two nulls count as equal); otherwise isFirst is forced true and the
	 * cache is ignored.
	 */
	private void getShared(){
		SharedPreferences sp=getSharedPreferences("ColorChoose", Context.MODE_PRIVATE);
		isFirst=sp.getBoolean("ISFIRST", true);
		String json=sp.getString("LIST", "");
		if(!TextUtils.equals(sp.getString("WAREID", null), wareID)){
			isFirst=true;
			json="";
		}
		if(!json.equals("")){
			try {
				JSONArray array=new JSONArray(json);
				for(int i=0;i<array.length();i++){
					JSONObject obj=array.getJSONObject(i);
					String colorname = obj.getString("colorname");
					String colorid = obj.getString("colorid");
					int selbj=obj.getInt("selbj");
					String usedbj=obj.getString("usedbj");
					Color color=new Color(selbj, colorid, colorname);
					color.setUsedbj(usedbj);
					list.add(color);
				}
				// Integer division runs first. For example, 25 cached rows give 25/10 = 2, ceil
				// 2.0, so paging resumes at page 3.
				double p=list.size()/10;
				page=(int)Math.ceil(p)+1;
				total=sp.getInt("TOTAL", 0);
				showRecord.setText(list.size()+"");
				totalRecord.setText(total+"");
				// The caller's selections are moved to the front of the restored list.
				if(wareColorList!=null){
					list.removeAll(wareColorList);
					list.addAll(0,wareColorList);
				}
				adapter= new ColorChooseHelpAdapter(this, list);
				colorList.setAdapter(adapter);

			} catch (JSONException e) {
				e.printStackTrace();

			}
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key event is consumed in every case, so for a tag other than 1 or 2 the back key
		// does nothing.
		if(keyCode ==KeyEvent.KEYCODE_BACK){
				
			switch (tag) {
			case 1:
				Intent intent=new Intent();
				intent.setAction("action_modiColorHelp");
				intent.putExtra("colorlist", (Serializable)wareColorList);
				sendBroadcast(intent);
				saveList2Json();
				onBackPressed();
				break;
			case 2:
				List<String> colorList = new ArrayList<String>();
				for (Color color : list) {
					if (color.getSelbj()==1) {
						colorList.add(color.getColorName());
					}
				}
				Intent intents=new Intent();
				intents.putExtra("MSG", 1);
				intents.putExtra("COLORLIST", (Serializable)colorList);
				setResult(7,intents);
				finish();
				break;
				
			default:
				break;
				
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Caches the browse list (never list2) under the keys getShared reads. ISFIRST is set false,
	 * so reopening the same ware skips the first fetch; commit writes synchronously.
	 */
	private void saveList2Json() {
		SharedPreferences sp=getSharedPreferences("ColorChoose", Context.MODE_PRIVATE);
		SharedPreferences.Editor et=sp.edit();
		JSONArray array=new JSONArray();
		for(Color color:list){
			JSONObject obj=new JSONObject();
			try {
				obj.put("colorname", color.getColorName());
				obj.put("colorid", color.getColorId());
				obj.put("selbj", color.getSelbj());
				obj.put("usedbj", color.getUsedbj());
				array.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		et.putString("LIST", array.toString());
		et.putInt("TOTAL", total);
		et.putString("WAREID", wareID);
		et.putBoolean("ISFIRST", false);
		et.commit();
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		// The clear button is shown only while the search box has text.
		if(str.length()>0){
			clearBtn.setVisibility(View.VISIBLE);
		}else{
			clearBtn.setVisibility(View.GONE);
		}
	}




    /**
     * Keeps the first occurrence of each color by hashCode/equals, in order, and rewrites the
     * given list in place before returning it. For example, [A, B, A, C] becomes [A, B, C].
     */
    private List<Color> removeRepetition(List<Color> list){
        List<Color> newList=new ArrayList<Color>();
        HashSet<Color> set = new HashSet<Color>();
        Iterator<Color> ite = list.iterator();
        while(ite.hasNext()){
            Color c = ite.next();
            if(set.add(c)){
                newList.add(c);
            }
        }
        list.clear();
        list.addAll(newList);
        return list;
    }
}
