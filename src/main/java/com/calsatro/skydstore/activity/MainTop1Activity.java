/*
 * Lets the user choose which functions appear on a first page for one business area and posts that
 * choice to the server. On create, MyTask fetches function rows in the background, filling
 * groupData with {groupid, grpname} pairs and list2 with Function objects. Back on the UI thread
 * it drops duplicate group names, files each Function under the group whose name equals its
 * grpname in childrenData, and shows them in an expandable list with every group expanded. Tapping
 * a child flips its selbj between "1" and "0". Saving posts either every selected item from
 * childrenData (flag 1) or the items of the sort list in their shown order (flag 2), from a worker
 * thread; one dialog field is shared by fetch, save and showProgressBar.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Function;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.DragView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能选择页面
 */
public class MainTop1Activity extends BaseActivity {
	private TextView tv_title;//标题
	private ImageButton imgBtn_back;//返回按钮
	private Button btn_baocun;//保存
	private Button btn_sort;//排序
 	private ExpandableListView ex_mainTop;//可展开的ListView
	private DragView lv_sort;//可拖动的ListView
	private String epid;
	private String accid;
	private String accname;
	private String key;
	private int pageid;
 	private Dialog dialog;
	
	/**
	 * Values 1 to 4 pick the title suffix; any other value leaves option null, so string
	 * concatenation makes the title end in "null".
	 */
	private int index;  //标志，判断是哪个运营板块传递过来的
	/**
	 * Each entry is {groupid, grpname}; doInBackground adds one per row, and onPostExecute removes
	 * later entries with a repeated grpname. Index 1 is both the displayed group name and the key
	 * children are matched on.
	 */
	private List<String[]> groupData = new ArrayList<String[]>();  
	/**
	 * childrenData.get(i) holds the Functions of groupData.get(i); both lists must stay aligned by
	 * index because the adapter reads them with the same groupPosition.
	 */
	private List<List<Function>> childrenData = new ArrayList<List<Function>>();
	private MainTopAdapter adapter = null;
	/**
	 * Set to the number of selected rows when loading finishes and decremented when a row is
	 * unchecked.
	 */
	private int choice = 0;
	private boolean isChanged;
	/**
	 * 1 while the expandable list is shown, 2 once the sort button has swapped in lv_sort; save
	 * uses it to choose which data to send.
	 */
	private int flag = 1;
	private static List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_top1);
		initView();
		setListener();
 		MyTask myTask = new MyTask();
		myTask.execute();
	}

	private void initView() {
		Intent it = getIntent();
		// Both extras default to 0 when absent.
		index = it.getIntExtra("index", 0);
		pageid = it.getIntExtra("pageid", 0);
		// Account values come from static fields of MainActivity, so that screen must have set
		// them before this one opens.
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		tv_title = (TextView) findViewById(R.id.tv_maintop_title);
		imgBtn_back = (ImageButton) findViewById(R.id.img_maintop_back);
		btn_baocun = (Button) findViewById(R.id.btn_maintop_baocun);
		ex_mainTop = (ExpandableListView) findViewById(R.id.expand_main_top);
		lv_sort = (DragView) findViewById(R.id.dragView);
		
		btn_sort = (Button) findViewById(R.id.btn_maintop_sort);
		btn_sort.setVisibility(View.GONE);
		
		String option = null;
		if (index == 1) {
			option = "采购";
		} else if (index == 2) {
			option = "销售";
		} else if (index == 3) {
			option = "仓库";
		} else if (index == 4) {
			option = "基础";
		}
		tv_title.setText("功能选择-" + option);
		
		ex_mainTop.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The checkbox in the tapped row is toggled by hand and the new state is written
				// into the Function through updateItem, whose notifyDataSetChanged makes
				// getChildView redraw the box from selbj instead of relying on recycled view
				// state.
				CheckBox cb = (CheckBox) v.findViewById(R.id.headcheck);
				cb.toggle();
				if (cb.isChecked()) {
					adapter.updateItem(groupPosition, childPosition, "1");
				} else {
					choice--;
					adapter.updateItem(groupPosition, childPosition, "0");
				}
				// Returning false leaves the click unconsumed.
				return false;
			}
		});
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		ex_mainTop.setOnItemClickListener(this);
		btn_baocun.setOnClickListener(this);
		btn_sort.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
 		switch (v.getId()) {
		case R.id.img_maintop_back:
 			onBackPressed();
			break;
		case R.id.btn_maintop_sort:
  			// Collects the selected functions in group order, e.g. group A with [a1 selected, a2
  			// not] and group B with [b1 selected] gives [a1, b1]. It shows them in the drag view
  			// with a one-second fade-in, hides the expandable list and sets flag to 2 so a later
  			// save sends this list in its order.
  			btn_sort.setVisibility(View.GONE);  
  			List<Function> choiceData = new ArrayList<Function>();
			for (int i = 0; i < childrenData.size(); i++) {
				for (int k = 0; k < childrenData.get(i).size(); k++) {
					Function fun = childrenData.get(i).get(k);
					if (fun.getSelbj().equals("1")) {
						choiceData.add(fun);
					}
				}
			}
			lv_sort.setVisibility(View.VISIBLE);
			adapter2 = new DragListAdapter(this, choiceData);
			lv_sort.setAdapter(adapter2);
			AlphaAnimation start_anima = new AlphaAnimation(0f, 1.0f);
			start_anima.setDuration(1000);
			lv_sort.startAnimation(start_anima);
 			ex_mainTop.setVisibility(View.GONE);
			flag = 2;
			break;
		case R.id.btn_maintop_baocun:
  			save(flag);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 排序列表的适配器
	 */
	private DragListAdapter adapter2;

	/**
	 * Reads groupData and childrenData straight from the activity, so edits to those lists appear
	 * after notifyDataSetChanged.
	 */
	private class MainTopAdapter extends BaseExpandableListAdapter {

		private Context context;

		public MainTopAdapter(Context context) {
			this.context = context;
		}
		/**
		 * 修改childView上数据的状态
		 * @param groupPosition
		 * @param childPosition
		 * @param selected
		 */
		public void updateItem(int groupPosition, int childPosition, String selected) {
			Function fun = childrenData.get(groupPosition).get(childPosition);
			fun.setSelbj(selected);
			// fun is the same object already in the slot, so the list contents do not change; the
			// notify call is what triggers the redraw of the checkbox.
			childrenData.get(groupPosition).set(childPosition, fun);
			notifyDataSetChanged();
		}

		@Override
		public int getGroupCount() {
 			return groupData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
  			return childrenData.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
 			return groupData.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
 			return childrenData.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
 			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
  			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
 			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder2;
			if (convertView == null) {
				viewHolder2 = new ViewHolder2();
				convertView = LayoutInflater.from(context).inflate(R.layout.maintop_groupitem, null);
				viewHolder2.tv_groupName = (TextView) convertView.findViewById(R.id.tv_maintop_groupname);
				viewHolder2.iv = (ImageView) convertView.findViewById(R.id.iv_maintop_icon);
				convertView.setTag(viewHolder2);
			} else {
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}
			// Index 1 of the pair is grpname.
			viewHolder2.tv_groupName.setText(groupData.get(groupPosition)[1]);
			// The arrow icon follows the group's expanded state on every bind.
			if (isExpanded) {
				viewHolder2.iv.setBackgroundResource(R.drawable.icon_up);
			} else {
				viewHolder2.iv.setBackgroundResource(R.drawable.icon_down);
			}
 			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.maintop_childitem, null);
				viewHolder.tv_option = (TextView) convertView.findViewById(R.id.headtext);
				viewHolder.tv_group = (TextView) convertView.findViewById(R.id.grouptext);
				viewHolder.mBox = (CheckBox) convertView.findViewById(R.id.headcheck);
				viewHolder.tv_groupName = (TextView) convertView.findViewById(R.id.tv_system_groupname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Function fun = childrenData.get(groupPosition).get(childPosition);
			String selbj = fun.getSelbj();
			String groupName = fun.getSysname();
			viewHolder.tv_option.setText(fun.getProgname());
			viewHolder.tv_group.setText(groupName);
			// Only the exact string "1" shows as checked; "0" or any other value shows unchecked,
			// and a null selbj would throw here.
			if (selbj.equals("1")) {
				viewHolder.mBox.setChecked(true);
			} else {
				viewHolder.mBox.setChecked(false);
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	ArrayList<Function> list2 = new ArrayList<Function>();
	/**
	 * 设置标题项
	 */
	private Map<Integer, String> setSection() {
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		
		HashSet<String> valueSet = new HashSet<>();
		
		for (int i = 0; i <list2.size(); i++) {
			map.put(i, list2.get(i).getGroupid());
		}
		
		Iterator<Map.Entry<Integer,String>> it = map.entrySet().iterator();   

		while (it.hasNext()) {
		    Map.Entry<Integer,String> en = it.next();
		    if (!valueSet.add(en.getValue())) {
		        it.remove();
		    }
		}
		
		return map;
	}
	
	/**
	 * getList, updateItem and getChoiceData act on list2, whereas getItem and getCount act on the
	 * list passed to the constructor.
	 */
	public class MyListAdapter extends ArrayAdapter<Function> {
		public MyListAdapter(Context context, List<Function> objects) {
			super(context, 0, objects);
		}

		public List<Function> getList() {
			return list2;
		}

		public void updateItem(int position, String selected) {
			Function fun = list2.get(position);
			fun.setSelbj(selected);
			list2.set(position, fun);
		}

		public List<Function> getChoiceData(){
			List<Function> data = new ArrayList<Function>();
			for (int i = 0; i <list2.size(); i++) {
				Function fun = list2.get(i);
				if (fun.getSelbj().equals("1")) {
					data.add(fun);
				}
			}
			return data;
		}
		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.maintop_childitem, null);
				viewHolder.tv_option = (TextView) convertView.findViewById(R.id.headtext);
				viewHolder.tv_group = (TextView) convertView.findViewById(R.id.grouptext);
				viewHolder.mBox = (CheckBox) convertView.findViewById(R.id.headcheck);
				viewHolder.tv_groupName = (TextView) convertView.findViewById(R.id.tv_system_groupname);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Function fun = getItem(position);
			String selbj = fun.getSelbj();
			String groupName = fun.getSysname();
			viewHolder.tv_option.setText(fun.getProgname());
			viewHolder.tv_group.setText(groupName);
			if (selbj.equals("1")) {
				viewHolder.mBox.setChecked(true);
			} else {
				viewHolder.mBox.setChecked(false);
			}
			// The section map is rebuilt on every getView call; a header shows only on the first
			// row of each groupid.
			Map<Integer, String> map = setSection();
			if(map.keySet().contains(position)){
				viewHolder.tv_groupName.setText(groupName);
				viewHolder.tv_groupName.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tv_groupName.setVisibility(View.GONE);
			}
			
			return convertView;
		}

	}
	/**
	 * getItem and getCount read the list passed to the constructor (the chosen items from the sort
	 * button), while getList and updateItem touch list2.
	 */
	public class DragListAdapter extends ArrayAdapter<Function> {
		public DragListAdapter(Context context, List<Function> objects) {
			super(context, 0, objects);
		}

		public List<Function> getList() {
			return list2;
		}

		public void updateItem(int position, String selected) {
			Function fun = list2.get(position);
			fun.setSelbj(selected);
			list2.set(position, fun);
		}

		@Override
		public boolean isEnabled(int position) {
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, ignoring convertView.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.maintop_sort_item, null);
			TextView tv_option = (TextView) view.findViewById(R.id.headtext2);
			TextView tv_group = (TextView) view.findViewById(R.id.grouptext2);
			Function fun = getItem(position);
			tv_option.setText(fun.getProgname());
			tv_group.setText(fun.getSysname());
			return view;
		}

	}
	/**
	 * 数据保存
	 * @param flag 1.可展开列表 2.adapter2(排序后)
	 */
	private void save(final int flag){
 		//判断保存是保存那里的数据
		if (flag == 1) {
			// Returns without a request when nothing was loaded or the sort list is empty; flag 2
			// needs adapter2, which is only created by the sort button.
			if (adapter == null || adapter.getGroupCount() == 0) {
				return;
			}
		} else {
			if (adapter2.getCount() == 0) {
				return;
			}
		}
		// Network work runs on a new thread; every UI change goes through runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
 				showProgressBar();
				// The signature here is built from an empty string, while the fetch builds it from
				// epid.
				key = SingatureUtil.getSingature("");
				String u = Constants.HOST + "action=savefirstpage&pageid="+ pageid + key;
				URI uri = URI.create(u);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				// Selected items are numbered from 1. Example: two selected items send
				// TXT_progid1, TXT_value1, TXT_progid2, TXT_value2 and TXT_count=2; each TXT_value
				// is "1" because only selected items are sent.
				int num = 1;
				if (flag == 1) {
					for (int i  = 0; i < childrenData.size(); i++) {
						for (int k = 0; k < childrenData.get(i).size(); k++) {
							Function fun = childrenData.get(i).get(k);
							String selbj = fun.getSelbj();
							if (selbj.equals("1")) {
								formparams.add(new BasicNameValuePair("TXT_progid" + (num), fun.getProgid()));
								formparams.add(new BasicNameValuePair("TXT_value" + (num), fun.getSelbj()));
								num++;
							}
						}
					}
				} else {
					for (int i = 0; i < adapter2.getCount(); i++) {
						Function fun = adapter2.getItem(i);
						String selbj = fun.getSelbj();
						if (selbj.equals("1")) {
							formparams.add(new BasicNameValuePair("TXT_progid" + (num), fun.getProgid()));
							formparams.add(new BasicNameValuePair("TXT_value" + (num), fun.getSelbj()));
 							num++;
						}
					}
				}
 				formparams.add(new BasicNameValuePair("TXT_count", "" + (num - 1)));
 				try {
					String str = HttpUtils.post(uri, formparams);
					JSONObject json = new JSONObject(str);
					String mString = json.toString();
					// The server error is detected by the substring "syserror" anywhere in the
					// serialized response.
					if(mString.contains("syserror")){
						//抛异常了
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(MainTop1Activity.this,accid,accname, syserror);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}else{
						isChanged = true;
						
						// A result of 1 shows success, returns result code 1 with index and pageid
						// to the caller and finishes; any other value shows a failure toast and
						// keeps the screen open.
						int i = json.getInt("result");
 						json.getString("msg");
 						if (i == 1) {
 							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
	 								LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							Intent it = new Intent();
							it.putExtra("index", index);
							it.putExtra("pageid", pageid);
							setResult(1, it);
							finish();
						} else {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "操作失败", Toast.LENGTH_SHORT).show();
	 								LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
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
	 * Fetches the rows off the UI thread, then builds the group and child lists and the adapter on
	 * the UI thread.
	 */
	class MyTask extends AsyncTask<String, Void, List<Function>> {
		@Override
		protected void onPostExecute(List<Function> result) {
 			super.onPostExecute(result);
			// The dialog is dismissed and nulled, so the next showProgressBar call creates a new
			// one.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			// result is null when the request failed, the server returned syserror or total was
			// below 1; the list then stays empty.
			if (result != null) {
				int sum = 0;
				for (int i = 0; i < result.size(); i++) {
					// parseInt throws on a non-numeric selbj, and this runs on the UI thread
					// outside any try.
					int j = Integer.parseInt(result.get(i).getSelbj());
					if (j == 1) {
						sum = sum + 1;
					}
				}
				choice = sum;
                // For each i, j walks from the end down to i + 1 and removes later entries with
                // the same grpname, so the first occurrence and the order survive. Example: [A, B,
                // A, C, B] becomes [A, B, C]. Going backwards keeps a removal from shifting
                // entries not yet checked.
                for (int i = 0; i < groupData.size(); i++) {
					for (int j = groupData.size() - 1; j > i; j--) {
						if (groupData.get(i)[1].equals(groupData.get(j)[1])) {
							groupData.remove(j);
						}
					}
				}
 				// Each group collects the rows whose grpname equals its name, in server order;
 				// since names are unique after dedup, each row lands in at most one group.
 				for (int i = 0; i < groupData.size(); i++) {
					List<Function> childItem = new ArrayList<Function>();
					childItem.clear();
					for (int j = 0; j < result.size(); j++) {
						if (groupData.get(i)[1].equals(result.get(j).getGrpname())) {
							
							childItem.add(result.get(j));
							
						}
					}
					childrenData.add(childItem);
				}
				// The adapter is created only once, and every group is expanded so all functions
				// are visible at first.
				if (adapter == null) {
					adapter = new MainTopAdapter(MainTop1Activity.this);
					ex_mainTop.setAdapter(adapter);
					for (int i = 0; i < groupData.size(); i++) {
						ex_mainTop.expandGroup(i);
					}
				}
			}
		}

		@Override
		protected List<Function> doInBackground(String... params) {
			//显示出对话框
			showProgressBar();
			// The signature is built from epid and stored in the shared key field, which save
			// overwrites.
			key = SingatureUtil.getSingature(epid);
 			String u = Constants.HOST + "action=selectprogpage&pageid="+ pageid + key;
			// A non-empty MainActivity.tag is also added to the JSON body below.
			if(!TextUtils.isEmpty(MainActivity.tag)){
				u=u+"&hytag="+ MainActivity.tag;
			}
			List<Function> data = null;
			try {
 				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("pageid", pageid);
				if(!TextUtils.isEmpty(MainActivity.tag)){
					jsonObject.put("hytag", MainActivity.tag);
				}
    			String response = HttpUtils.doPost("selectprogpage", jsonObject, 0);
 				JSONObject json = new JSONObject(response);
				// On syserror a prompt is shown and data stays null.
				if(json.has("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MainTop1Activity.this, "","", syserror);
						}
					});
				}else{
					int total=json.getInt("total");
					JSONArray array=json.getJSONArray("rows");
					// Rows are read only when total is at least 1; each row adds a group pair,
					// repeats included, and a Function to list2. A missing field throws and falls
					// into the catch.
					if(total >= 1){
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String progid = obj.getString("PROGID");
						String progname = obj.getString("PROGNAME");
						String selbj = obj.getString("SELBJ");
						String sysname = obj.getString("GROUPNAME");
						String grpname = obj.getString("GRPNAME");
						String groupid = obj.getString("GROUPID");
 						groupData.add(new String[]{groupid,grpname});
						Function function = new Function(progid, progname, selbj);
						function.setSysname(sysname);
						function.setGroupid(groupid);
						function.setGrpname(grpname);
						list2.add(function);
 					}
					// data is the list2 object itself, so onPostExecute's result and list2 are one
					// list.
					data = list2;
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
			return data;
		}
	}
	
	/**
	 * Posts to the UI thread so it can be called from any thread; it creates the shared dialog
	 * once and shows it again when hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog == null){
					dialog = LoadingDialog.getLoadingDialog(MainTop1Activity.this);
					dialog.show();
				}else{
					if(!dialog.isShowing()){
						dialog.show();
					}
				}
			}
		});
	}
	/**
	 * Used both for child rows of the expandable list and for MyListAdapter rows, which share the
	 * maintop_childitem layout.
	 */
	class ViewHolder {
		TextView tv_option, tv_group,tv_groupName;
		CheckBox mBox;
	}
	
	class ViewHolder2 {
		TextView tv_groupName;
		ImageView iv;
	}
}
