/*
 * Shows a role's permission functions grouped by grpname, and saves each tap on a function to the
 * server. Each row holds a group title and a grid of that group's functions with checkboxes.
 * Incoming Function lists are split into groupData (the first item of each grpname) and
 * childrenData (all items of that grpname, at the same index). Each row binds a
 * GridViewHomepageAdapter over its child list. A tap must pass checks on levelid and gLevelid; it
 * then toggles the box, and onSingleChecked posts writeroleprog on a background thread, updating
 * the shared Function only when the result is 1. A selbj of "1" means selected, and setAllChecked
 * and setCancalChecked rewrite that flag for every child before redrawing.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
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

import org.json.JSONObject;

public class UserRoleSelect2Adapter extends BaseAdapter{
	private Activity context;
	/**
	 * One representative Function per distinct grpname, in first-seen order; being final, it is
	 * cleared and refilled in place by getGroupData.
	 */
	private final List<Function> groupData = new ArrayList<Function>();
	/**
	 * Parallel to groupData: index i holds every Function whose grpname equals groupData.get(i),
	 * so the two lists must always be rebuilt together.
	 */
	private List<List<Function>> childrenData = new ArrayList<List<Function>>();
	/**
	 * Holds the caller's list itself, so clear() empties the caller's list too, and selbj changes
	 * land on the same Function objects.
	 */
	private List<Function> optionsList;
	private LayoutInflater inflater;
	private String levelid;//传进来的角色id
	/**
	 * Read once from MainActivity when the adapter is built, so later changes to
	 * MainActivity.gLevelid are not seen here; only the value "0" lets taps through.
	 */
	private String gLevelid = MainActivity.gLevelid;//当前用户的角色id
	/**
	 * Loading dialog, created on the first showProgressBar call and reused for every later
	 * request.
	 */
	private Dialog dialog = null;
	private String key;
	
	public UserRoleSelect2Adapter(Activity context ,List<Function> objects,String levelid){
		this.context = context;
		this.optionsList= objects;
		this.inflater = LayoutInflater.from(context);

		// optionsList has to be assigned before this call, because the child matching reads
		// optionsList rather than the parameter.
		getGroupData(objects);
		this.levelid = levelid;
	}
	
	/**
	 * Builds groupData and childrenData from list. Example: grpnames A,B,A,C,B give groupData
	 * A,B,C (first occurrences) and childrenData [[A,A],[B,B],[C]], kept in the original order.
	 */
	private void getGroupData(List<Function> list) {
		//清空原有数据
		groupData.clear();
		childrenData.clear();
		//父项数据
		groupData.addAll(list);
		//去掉父条目中重复grpname
		for(int i=0;i<groupData.size();i++){
			// Scanning j downward from the end means a removal at j never shifts index i or any
			// entry still to be checked.
			for(int j=groupData.size()-1;j>i;j--){
				if(groupData.get(i).getGrpname().equals(groupData.get(j).getGrpname())){
					groupData.remove(j);
				}
			}
		}
		//匹配子项中同名父项的数据并放入集合
		for(int i=0;i<groupData.size();i++){
			List<Function> childItem = new ArrayList<Function>();
			childItem.clear();
			// Walks optionsList rather than groupData, since duplicates were already removed from
			// groupData; order within each group follows optionsList.
			for(int j=0;j<optionsList.size();j++){
				if(groupData.get(i).getGrpname().equals(optionsList.get(j).getGrpname())){
					childItem.add(optionsList.get(j));
				}
			}
			childrenData.add(childItem);
		}
	}
	
	/**
	 * 数据改变的时候，改变adapter中数据
	 * @param list 改变的数据集合
	 */
	public void onDataChange(List<Function> list){
		// Set before getGroupData for the same reason as in the constructor; notifyDataSetChanged
		// then rebinds every row, so each grid gets a fresh inner adapter.
		this.optionsList=list;
		getGroupData(list);
		notifyDataSetChanged();
	}
	
	public void clear() {
		// Empties the list the adapter was given, not a copy, so the caller also sees an empty
		// list afterwards.
		optionsList.clear();
		this.groupData.clear();
		this.childrenData.clear();
		notifyDataSetChanged();
	}

	/**
	 * 全选
	 */
	public void setAllChecked() {
		for (int i = 0; i < groupData.size(); i++) {
			for (int j = 0; j < childrenData.get(i).size(); j++) {
					// Changes only the local selbj flags; nothing is sent to the server, unlike a
					// single tap.
					childrenData.get(i).get(j).setSelbj("1");
				}
			}
			notifyDataSetChanged();
		}
	/**
	 * 全不选
	 */
	public void setCancalChecked() {
		for (int i = 0; i < groupData.size(); i++) {
			for (int j = 0; j < childrenData.get(i).size(); j++) {
				Function fun = childrenData.get(i).get(j);
					// Only flags exactly equal to "1" are reset; any other value is left as it is.
					if(fun.getSelbj().equals("1")){
						childrenData.get(i).get(j).setSelbj("0");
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

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder ;
		// Rows are recycled; the holder caches the title and grid, so findViewById runs only when
		// a row is first inflated.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_options2, null);
			
			viewHolder.tv_groupName =(TextView) convertView.findViewById(R.id.tv_system_groupname);
			viewHolder.gv = (OtherGridView) convertView.findViewById(R.id.gv_options_item);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Function fun = getItem(position);
		String groupName = fun.getGrpname();
		viewHolder.tv_groupName.setText(groupName);
		
		//子条目
		List<Function> listData = childrenData.get(position);
		// A new inner adapter is made on every bind; it wraps the very list stored in
		// childrenData, so a change made by updateItem is visible to it.
		final GridViewHomepageAdapter mGridViewAdapter = new GridViewHomepageAdapter(position,listData);
		viewHolder.gv.setAdapter(mGridViewAdapter);
		//监听子条目点击事件
		viewHolder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position3, long id) {
				// Order of checks: an empty levelid ignores the tap silently, a levelid below 100
				// shows a read-only toast, and otherwise only a gLevelid of "0" may edit.
				if(!TextUtils.isEmpty(levelid)){
					if(Integer.parseInt(levelid)<100){
						Toast.makeText(context, "系统自带角色属性不可修改！", Toast.LENGTH_SHORT).show();
					}else{
						if(TextUtils.isEmpty(gLevelid)){
							// Turns null or empty into "", so the equals call below works and the
							// tap is refused.
							gLevelid = "";
						}
						if(!gLevelid.equals("0")){
							Toast.makeText(context, "只允许系统管理员修改！", Toast.LENGTH_SHORT).show();
						}else{
							String progid = mGridViewAdapter.getItem(position3).getProgid();
							CheckBox cb = (CheckBox) view.findViewById(R.id.cb_role_item);
							// The box flips before the request so the user sees the change at
							// once; every failing path in onSingleChecked toggles it back.
							cb.toggle();
							// The new checked state picks the value sent: checked sends "1" and
							// unchecked sends "0"; position is the group row and position3 the
							// cell in that grid.
							if(cb.isChecked()){
								//网络请求数据发生变化
								onSingleChecked(mGridViewAdapter,"1",position,position3,cb,progid);
							}else{
								//网络请求数据发生变化
								onSingleChecked(mGridViewAdapter,"0",position,position3,cb,progid);
							}
						}
					}
				}
			}
		});
		
		return convertView;
	}
	
	
	/**
	 * Sends the change on a background thread, then updates the UI on the UI thread. The model
	 * changes only when the result is 1. A syserror, a msg reply or an exception flips cb back.
	 */
	private void onSingleChecked(final GridViewHomepageAdapter adapter,final String value, 
			final int groupPosition, final int childPosition,final CheckBox cb,final String progid) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The show is posted to the UI thread before any of the dismiss runnables below,
				// which are posted from this same thread, so it runs first.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("levelid", levelid);
					jsonObject.put("progid", progid);
					jsonObject.put("value", value);
					String url = "writeroleprog";
					String response = HttpUtils.doPost(url, jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Tests the whole reply text, so a syserror key, or that word anywhere in a
					// value, selects this branch before result is read.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						context.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(context, "", "", syserror);
								cb.toggle();
							}
						});
					} else {
						// Only here does the Function's selbj change; the box already shows the
						// new state, and the redraw rebuilds the grids from the model.
						if (json.getInt("result")==1) {
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.updateItem(groupPosition,childPosition,value);
									UserRoleSelect2Adapter.this.notifyDataSetChanged();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							
						} else {
							// Any result other than 1 counts as refused and its msg is shown; a
							// missing msg throws and ends in the catch branch below.
							final String msg = json.getString("msg");
							context.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									cb.toggle();
								}
							});
						}
					}
				} catch (Exception e) {
					// Covers network failures and replies that are not JSON or lack result; the
					// user gets the connection toast and the box is reverted.
					e.printStackTrace();
					context.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							cb.toggle();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}
	
	@SuppressWarnings("unused")
	private List<Function> getGroupData(Map<Integer, String> map,
			int position) {
		List<Function> childItem = new ArrayList<Function>();
		childItem.clear();
		if(map.keySet().contains(position)){
			String value = map.get(position);
			for(Function fun:optionsList){
				if(value.equals(fun.getGrpname())){
					childItem.add(fun);
				}
			}
		}
		return childItem;
	}

	private Map<Integer, String> setSection() {
		Map<Integer, String> map= new LinkedHashMap<Integer, String>();
		HashSet<String> valueSet = new HashSet<String>();
		//获取分组字段，放入map集合
		for(int i=0;i<optionsList.size();i++){
			map.put(i, optionsList.get(i).getGrpname());
		}
		//去除map集合中重复value
		Iterator<Map.Entry<Integer, String>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, String> en = it.next();
			if (!valueSet.add(en.getValue())) {
				it.remove();
			}
		}
		return map;
	}
	
	class ViewHolder {
		TextView tv_groupName;
		OtherGridView gv;
	}

	/**
	 * Grid adapter for one group's functions; listData is the same list object as
	 * childrenData.get(pos).
	 */
	class GridViewHomepageAdapter extends BaseAdapter{
		private List<Function> listData;
		private int pos;

		public GridViewHomepageAdapter(int pos,List<Function> list){
			this.pos = pos;
			this.listData = list;;
		}
		
		public void updateItem(int groupPosition,int childPosition,String value) {
			Log.v("info", "grouppos="+groupPosition+">>>>>childpos="+childPosition);
			// Writes through childrenData by group and child index; since listData is that same
			// list, this grid sees the new selbj too, and the set call only stores the same object
			// back.
			Function fun =  childrenData.get(groupPosition).get(childPosition);
			fun.setSelbj(value);
			childrenData.get(groupPosition).set(childPosition, fun);
		}
		
		@Override
		public int getCount() {
			return listData ==null?0:listData.size();
		}


		@Override
		public Function getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder2;
			if(convertView == null){
				viewHolder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_role_select2,null);
				viewHolder2.tv2 = (TextView)convertView.findViewById(R.id.tv_role_item);
				viewHolder2.view = convertView.findViewById(R.id.view_role_item);
				viewHolder2.view2 = convertView.findViewById(R.id.view_role_item2);
				viewHolder2.cb = (CheckBox)convertView.findViewById(R.id.cb_role_item);
				convertView.setTag(viewHolder2);
			}else{
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}
			String progName = listData.get(position).getProgname();
			String selbj = listData.get(position).getSelbj();
			viewHolder2.tv2.setText(progName);
			
			//最后一行不显示底部分隔线
			viewHolder2.view.setVisibility(View.VISIBLE);
			viewHolder2.view2.setVisibility(View.GONE);
			// Hides the bottom divider on the last pair of cells: 6 items hide it on positions 4
			// and 5, while 5 items hide it only on position 4.
			if(listData.size()%2==0){
				//偶数
				if(position==listData.size()-1||position==listData.size()-2){
					viewHolder2.view.setVisibility(View.GONE);
				}
			}else if(listData.size()%2==1){
				//奇数
				if(position==listData.size()-1){
					viewHolder2.view.setVisibility(View.GONE);
				}
			}
			
			// view2 shows on positions 0, 2, 4 and so on, the first cell of each pair.
			if((position+1)%2 == 1){
				//偶数
				viewHolder2.view2.setVisibility(View.VISIBLE);
			}
			// Both states are set because a recycled cell keeps its old checked state.
			if(selbj.equals("1")){
				viewHolder2.cb.setChecked(true);
			}else{
				viewHolder2.cb.setChecked(false);
			}
			
			return convertView;
		}
	}
	
	
	class ViewHolder2{
		
		TextView tv2;
		View view,view2;
		CheckBox cb;
		
	}
	
	/**
	 * Can be called from the worker thread because the dialog work is posted to the UI thread; the
	 * dialog is built once and shown again on later calls.
	 */
	public void showProgressBar() {

		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(context);
					dialog.show();
				}
			}
		});
	}
}
