/*
 * Lets the user choose which functions appear on one menu page, with the page set by the pageid
 * extra and the title set by the index extra. On creation MyTask posts pageid (and
 * MainActivity.tag as hytag when present) to selectprogpage and parses the returned rows into
 * Function objects. MainTop2Adapter groups them by grpname into one list row per group, each
 * holding a grid of check boxes. Ticking a box changes that Function's selbj and sets isChanged.
 * The save button then posts the progids whose selbj is "1" to savefirstpage; a result of 1
 * returns result code 1 with index and pageid, and the activity finishes.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Function;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.OtherGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTop2Activity extends BaseActivity {

	private TextView tv_title;
	private Button btn_baocun;
	private ImageButton imgBtn_back;
	
	private String accid;
	private String accname;
	private String epid;
	
	/**
	 * Filled by MyTask with every parsed row and then handed to the adapter as its optionsList, so
	 * the adapter works on this same list object.
	 */
	private List<Function> list2 = new ArrayList<Function>();
	/**
	 * Shared loading dialog: showProgressBar creates it lazily, and save and MyTask dismiss it;
	 * onPostExecute also nulls it so the next call builds a new one.
	 */
	private Dialog dialog;
	
	private ListView lv_maintop;

	/**
	 * Sent in both the load and save requests and handed back in the result intent.
	 */
	private int pageid;
	/**
	 * Used only to pick the title suffix and to be returned unchanged in the result intent.
	 */
	private int index;
	
	/**
	 * Set by any grid tick in MainTop2Adapter; while false, the save button does nothing.
	 */
	private boolean isChanged;
	
	private MainTop2Adapter adapter;
	private int flag;
	private String key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_top2);
		
		initView();
		setListener();
		
		// Loading starts only after the views and listeners exist, because onPostExecute writes
		// into lv_maintop.
		new MyTask().execute();
		
	}

	private void initView(){
		Intent it = getIntent();
		index = it.getIntExtra("index", 0);
		pageid = it.getIntExtra("pageid", 0);
		
		// Read from static fields on MainActivity; accid and accname are only passed on to
		// ShowDialog when the server reports a syserror.
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		
		tv_title = (TextView) findViewById(R.id.tv_maintop_title);
		imgBtn_back = (ImageButton) findViewById(R.id.img_maintop_back);
		btn_baocun = (Button) findViewById(R.id.btn_maintop_baocun);
		lv_maintop = (ListView) findViewById(R.id.lv_maintop);
		
		String option = null;
		// Index 1 to 4 selects the purchasing, sales, warehouse or basic suffix for the "function
		// selection" title.
		if(index==1){
			option="采购";
		}else if(index==2){
			option="销售";
		}else if(index==3){
			option="仓库";
		}else if(index==4){
			option="基础";
		}
		tv_title.setText("功能选择-"+option);
	}
	
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		lv_maintop.setOnItemClickListener(this);
		btn_baocun.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_maintop_back:
			onBackPressed();
			break;
		case R.id.btn_maintop_baocun:
			// A save request is made only after at least one box has been toggled.
			if(isChanged){
				save();
			}
			break;
		}
		
		
	}
	
	private void save(){
		// No request is made before the rows have loaded, because then there is nothing to send.
		if(adapter==null||adapter.getCount()==0)
			return;
		// The network call runs on a plain thread, and each change to the UI is posted back
		// through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("pageid", pageid);
					JSONArray jsonArray = new JSONArray();
					// Walks every group's children and sends only entries whose selbj is "1", so
					// unticked functions are left out of proglist and not sent as "0".
					for(int i=0;i<adapter.childrenData.size();i++){
						for(int k=0;k<adapter.childrenData.get(i).size();k++){
							Function fun = adapter.childrenData.get(i).get(k);
							if(fun.getSelbj().equals("1")){
								JSONObject obj = new JSONObject();
								obj.put("progid", fun.getProgid());
								obj.put("value", fun.getSelbj());
								jsonArray.put(obj);
							}
						}
					}
					jsonObject.put("proglist", jsonArray);
					String response = HttpUtils.doPost("savefirstpage", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A syserror key takes priority over result; the message is shown in a prompt
					// dialog and nothing is saved locally.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(MainTop2Activity.this, accid, accname, syserror);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}else{
						int result = json.getInt("result");
						json.getString("msg");
						// Only result 1 counts as success; any other value shows an "operation
						// failed" toast and keeps the activity open.
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The caller gets result code 1 plus the same index and pageid it
							// passed in, which tells it which page to refresh.
							Intent it = new Intent();
							it.putExtra("index", index);
							it.putExtra("pageid", pageid);
							setResult(1, it);
							finish();
						}else{
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT)
											.show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}

				} catch (Exception e) {
					// Any exception, including a JSON parse failure or a missing key, ends in the
					// same poor-network toast and closes the dialog.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                	Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
	    					LoadingDialog.setLoadingDialogDismiss(dialog);
		                }
		            });
				}
			}
		}).start();
	}
	
	/**
	 * 显示progressDialog
	 */
	private void showProgressBar() {
		// Callers run on background threads, so creating and showing the dialog is posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(MainTop2Activity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Loads the function rows off the UI thread and returns null when nothing can be shown, for
	 * example on a syserror, zero rows or an exception.
	 */
	class MyTask extends AsyncTask<String, Void, List<Function>>{

		@Override
		protected List<Function> doInBackground(String... params) {
			List<Function> list=null;
			
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("pageid", pageid);
				// hytag is added only when MainActivity.tag is non-empty.
				if(!TextUtils.isEmpty(MainActivity.tag)){
					jsonObject.put("hytag", MainActivity.tag);
				}
				String response = HttpUtils.doPost("selectprogpage", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MainTop2Activity.this, accid, accname, syserror);
						}
					});
				}else{
					int total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");
					// Rows are parsed only when total is at least 1; with total 0, list stays null
					// and onPostExecute leaves the ListView alone.
					if (total >= 1) {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String progid = obj.getString("PROGID");
							String progname = obj.getString("PROGNAME");
							String selbj = obj.getString("SELBJ");
							// GROUPNAME is stored as sysname, while GRPNAME becomes grpname, which
							// is the key the adapter groups by.
							String sysname = obj.getString("GROUPNAME");
							String grpname = obj.getString("GRPNAME");
							String groupid = obj.getString("GROUPID");
							Function function = new Function(progid, progname, selbj);
							function.setSysname(sysname);
							function.setGroupid(groupid);
							function.setGrpname(grpname);
							list2.add(function);
						}
						// The returned list is list2 itself, not a copy, so the adapter and the
						// activity share one list.
						list = list2;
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
			return list;
		}
		
		@Override
		protected void onPostExecute(List<Function> result) {
			super.onPostExecute(result);
			// The dialog is dismissed whatever the outcome, even when result is null.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if(result!=null){
				if(adapter==null){
					adapter = new MainTop2Adapter(MainTop2Activity.this, result);
					lv_maintop.setAdapter(adapter);
				}else{
					adapter.onDataChange(result);
				}
			}
		}
		
	}
	
	/**
	 * Turns the flat Function list into one row per distinct grpname, and each row shows that
	 * group's functions in a nested grid adapter.
	 */
	class MainTop2Adapter extends BaseAdapter{
		
		/**
		 * One representative Function per distinct grpname, in order of first appearance; getView
		 * reads the row title from it.
		 */
		private final List<Function> groupData = new ArrayList<Function>();
		/**
		 * childrenData.get(i) holds every Function whose grpname matches groupData.get(i); save
		 * and the grid adapters read and change selbj through these lists.
		 */
		private List<List<Function>> childrenData = new ArrayList<List<Function>>();
		private Activity context;
		private List<Function> optionsList;
		private LayoutInflater inflater;
		
		public MainTop2Adapter(Activity context, List<Function> objects) {
			this.context = context;
			this.optionsList = objects;
			inflater = LayoutInflater.from(context);
			getGroupData(objects);
		}
		
		private void getGroupData(List<Function> list){
			groupData.clear();
			groupData.addAll(list);
			// Drops later duplicates while keeping the first one. Grpnames A,B,A,C,B become A,B,C:
			// when i=0 the A at index 2 is removed, and when i=1 the trailing B is removed.
			for(int i=0;i<groupData.size();i++){
				for(int j=groupData.size()-1;j>i;j--){
					if(groupData.get(i).getGrpname().equals(groupData.get(j).getGrpname())){
						groupData.remove(j);
					}
				}
			}
			// Collects, for each group, all matching functions from optionsList in their original
			// order; the constructor starts with an empty childrenData, so entry i lines up with
			// group i.
			for(int i=0;i<groupData.size();i++){
				List<Function> childItem = new ArrayList<Function>();
				childItem.clear();
				for (int j=0;j<optionsList.size();j++) {
					if (groupData.get(i).getGrpname().equals(optionsList.get(j).getGrpname())) {
						childItem.add(optionsList.get(j));
					}
				}
				childrenData.add(childItem);
			}
		}
		
		public void onDataChange(List<Function> list) {
			this.optionsList = list;
			getGroupData(list);
			notifyDataSetChanged();
		}

		/**
		 * optionsList is the list passed in, so clearing it also empties that caller's list.
		 */
		public void clear() {
			optionsList.clear();
			groupData.clear();
			childrenData.clear();
			notifyDataSetChanged();
		}
		
		/**
		 * Marks every child function selected, then refreshes the rows.
		 */
		public void setAllChecked() {
			for(int i=0;i<groupData.size();i++){
				for(int j=0;j<childrenData.get(i).size();j++){
					childrenData.get(i).get(j).setSelbj("1");;
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * Clears the selection of every child whose selbj is "1".
		 */
		public void setCancalChecked() {
			for(int i=0;i<groupData.size();i++){
				for(int j=0;j<childrenData.get(i).size();j++){
					Function fun = childrenData.get(i).get(j);
					if(fun.getSelbj().equals("1")){
						childrenData.get(i).get(j).setSelbj("0");;
					}
				}
			}
			notifyDataSetChanged();
		}
		
		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}
		
		@Override
		public int getCount() {
			return groupData == null ? 0 : groupData.size();
		}

		@Override
		public Function getItem(int position) {
			return groupData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views are recycled through ViewHolder, but a new grid adapter and click listener are
		 * built on every bind, so the grid always shows the children of the current position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_options2, null);
				viewHolder.tv_groupName = (TextView) convertView.findViewById(R.id.tv_system_groupname);
				viewHolder.gv = (OtherGridView) convertView.findViewById(R.id.gv_options_item);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Function fun = getItem(position);
			String groupName = fun.getGrpname();
			viewHolder.tv_groupName.setText(groupName);
			List<Function> listData = childrenData.get(position);
			final GridViewHomepageAdapter mGridViewAdapter = new GridViewHomepageAdapter(position, listData);
			viewHolder.gv.setAdapter(mGridViewAdapter);
			viewHolder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int childPosition, long id) {
					mGridViewAdapter.getItem(childPosition).getProgid();
					CheckBox cb = (CheckBox) view.findViewById(R.id.cb_role_item);
					// The cell's check box is toggled by hand, and its new state is written into
					// selbj; updateItem then refreshes the grid, which rebinds the box from selbj.
					cb.toggle();
					if(cb.isChecked()){
						mGridViewAdapter.updateItem(position, childPosition, "1");;
					}else{
						mGridViewAdapter.updateItem(position, childPosition, "0");;
					}
					isChanged = true;
				}
			});
			return convertView;
		}
		
		/**
		 * Returns the functions whose grpname equals the map's value for position, or an empty
		 * list when position is not a key.
		 */
		private List<Function> getGroupData(Map<Integer, String> map, int position){
			List<Function> childItem = new ArrayList<Function>();
			childItem.clear();
			if (map.keySet().contains(position)) {
				String value = map.get(position);
				for (Function fun : optionsList) {
					if (value.equals(fun.getGrpname())) {
						childItem.add(fun);
					}
				}
			}
			return childItem;
		}
		
		/**
		 * Maps each optionsList index to its grpname and then drops entries whose grpname was
		 * already seen, which keeps the first index of each group. For A,B,A the result is {0:A,
		 * 1:B}.
		 */
		private Map<Integer, String> setSection(){
			Map<Integer, String> map = new LinkedHashMap<Integer, String>();
			HashSet<String> valueSet = new HashSet<String>();
			for(int i=0;i< optionsList.size();i++){
				map.put(i, optionsList.get(i).getGrpname());
			}
			Iterator<Map.Entry<Integer, String>> it = map.entrySet().iterator();
	        while(it.hasNext()){
	            Map.Entry<Integer, String> en = it.next();
	            if(!valueSet.add(en.getValue())){
	                it.remove();
	            }
	        }
	    return map;
	}
		
		class ViewHolder{
			TextView tv_groupName;
			OtherGridView gv;
		}
		
		/**
		 * Grid of one group's functions; listData is the childrenData list given by the row's
		 * getView.
		 */
		class GridViewHomepageAdapter extends BaseAdapter{
			
			private List<Function> listData;
			private int pos;
			
			public GridViewHomepageAdapter(int pos, List<Function> list) {
				this.pos = pos;
				this.listData = list;
			}
			
			/**
			 * Writes value into the Function at childrenData[grouppos][childpos] and refreshes
			 * this grid, so that the change is both saved later and rebound.
			 */
			public void updateItem(int grouppos, int childpos, String value){
				Log.v("info", "grouppos="+grouppos+">>>>>childpos="+childpos);
				Function fun = childrenData.get(grouppos).get(childpos);
				fun.setSelbj(value);
				childrenData.get(grouppos).set(childpos, fun);
				
				listData.set(childpos, fun);
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return listData==null ? 0 : listData.size();
			}

			@Override
			public Function getItem(int position) {
				return listData.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * Each cell shows a function name, its check box and two divider views whose
			 * visibility depends on where the cell sits in a two-column layout.
			 */
			@Override
			public View getView(int child, View convertView, ViewGroup parent) {
				ViewHolder2 viewHolder2;
				if(convertView==null){
					viewHolder2 = new ViewHolder2();
					convertView = inflater.inflate(R.layout.item_role_select2, null);
					viewHolder2.tv2 = (TextView) convertView.findViewById(R.id.tv_role_item);
					viewHolder2.view = (View) convertView.findViewById(R.id.view_role_item);
					viewHolder2.view2 = (View) convertView.findViewById(R.id.view_role_item2);
					viewHolder2.cb = (CheckBox) convertView.findViewById(R.id.cb_role_item);
					convertView.setTag(viewHolder2);
				}else{
					viewHolder2 = (ViewHolder2) convertView.getTag();
				}
				String str = listData.get(child).getProgname();
				String selbj2 = listData.get(child).getSelbj();
				viewHolder2.tv2.setText(str);
				
				// Hide the bottom divider on the last row, show the side divider on left-column items
				viewHolder2.view.setVisibility(View.VISIBLE);
				viewHolder2.view2.setVisibility(View.GONE);
				// Both dividers are reset first because recycled cells keep their old visibility.
				// With 4 items, cells 2 and 3 lose the bottom divider; with 5 items only cell 4
				// does.
				if(listData.size()%2==0){
					if(child==listData.size()-1||child==listData.size()-2){
						viewHolder2.view.setVisibility(View.GONE);
					}
				}else if(listData.size()%2==1){
					if(child==listData.size()-1){
						viewHolder2.view.setVisibility(View.GONE);
					}
				}
				
				// Even indices 0, 2, 4 fall in the left column, and they get the side divider.
				if((child+1)%2==1){
					viewHolder2.view2.setVisibility(View.VISIBLE);
				}
				
				// Only "1" counts as checked, and any other selbj value shows unchecked.
				if(selbj2.equals("1")){
					viewHolder2.cb.setChecked(true);
				}else{
					viewHolder2.cb.setChecked(false);
				}
				return convertView;
			}
		}
		
		/**
		 * Holds a grid cell's name text, bottom divider, side divider and check box.
		 */
		class ViewHolder2{
			TextView tv2;
			View view,view2;
			CheckBox cb;
		}
	}
	
}
