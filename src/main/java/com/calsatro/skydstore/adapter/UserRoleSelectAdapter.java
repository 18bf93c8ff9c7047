/*
 * Expandable list of role functions, where the caller supplies both the group labels and the
 * per-group child lists, aligned by index. Group rows show element 1 of each String[] with an up
 * or down arrow for the expanded state. Child rows show a function's progname and sysname, with a
 * checkbox driven by a selbj of "1". updateItem, setAllChecked and setCancalChecked change selbj
 * on the stored Function objects and then redraw.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Function;

import java.util.List;

public class UserRoleSelectAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<String[]> groupData;
	private List<List<Function>> childrenData;
	private List<Function> list;
	private LayoutInflater inflater;
	
	/**
	 * Keeps the caller's lists without copying, so selbj changes made here are visible to the
	 * caller and the reverse.
	 */
	public UserRoleSelectAdapter(Context context,List<String[]> groupData,List<List<Function>> childrenData){
		this.context = context;
		this.groupData = groupData;
		this.childrenData = childrenData;
	}
	
	/**
	 * Local change only, with no server call; the set call puts the same object back, so the
	 * effect comes from setSelbj on the shared Function.
	 */
	public void updateItem(int groupPosition,int childPosition,String value) {
		Function fun =  childrenData.get(groupPosition).get(childPosition);
		fun.setSelbj(value);
		childrenData.get(groupPosition).set(childPosition, fun);
		notifyDataSetChanged();
	}
	
	public void setAllChecked(){
		// Loops over groupData's size, so childrenData must hold at least one list per group or
		// get(i) throws.
		for(int i=0;i<groupData.size();i++){
			for(int j=0;j<childrenData.get(i).size();j++){
				childrenData.get(i).get(j).setSelbj("1");
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Only flags equal to "1" become "0"; other values stay, and the view redraws once after the
	 * loop.
	 */
	public void setCancalChecked(){
		for(int i=0;i<groupData.size();i++){
			for(int j=0;j<childrenData.get(i).size();j++){
				Function fun = childrenData.get(i).get(j);
				if(fun.getSelbj().equals("1")){
					childrenData.get(i).get(j).setSelbj("0");
				}
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		// Group count comes from groupData alone; childrenData is indexed by the same positions.
		return groupData.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return childrenData.get(groupPosition).size();
	}
	@Override
	public String[] getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}
	@Override
	public Function getChild(int groupPosition, int childPosition) {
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
	
	class ViewHolder2{
		ImageView iv;
		TextView tv_groupName;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder2 viewHolder2 ;
		if(convertView==null){
			viewHolder2 = new ViewHolder2();
			convertView = LayoutInflater.from(context).inflate(R.layout.maintop_groupitem, null);
			
			viewHolder2.tv_groupName =(TextView) convertView.findViewById(R.id.tv_maintop_groupname);
			viewHolder2.iv = (ImageView) convertView.findViewById(R.id.iv_maintop_icon);
			
			convertView.setTag(viewHolder2);
		}else{
			viewHolder2 = (ViewHolder2) convertView.getTag();
		}
		// Element 1 of the group's array is the label, so each array needs at least two entries.
		viewHolder2.tv_groupName.setText(groupData.get(groupPosition)[1]);
		// The arrow is set on every bind because group views are recycled between expanded and
		// collapsed groups.
		if(isExpanded){
			viewHolder2.iv.setBackgroundResource(R.drawable.icon_up);
		}else{
			viewHolder2.iv.setBackgroundResource(R.drawable.icon_down);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_option;
		TextView tv_group;
		CheckBox mBox;
		TextView tv_groupName;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder; 
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.maintop_childitem, null);
			
			viewHolder.tv_option =(TextView)convertView.findViewById(R.id.headtext);
			viewHolder.tv_group = (TextView) convertView.findViewById(R.id.grouptext);
			viewHolder.mBox = (CheckBox) convertView.findViewById(R.id.headcheck);
			viewHolder.tv_groupName =(TextView) convertView.findViewById(R.id.tv_system_groupname);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Function fun = childrenData.get(groupPosition).get(childPosition);
		String selbj = fun.getSelbj();
		String groupName =fun.getSysname();
		viewHolder.tv_option.setText(fun.getProgname());
		viewHolder.tv_group.setText(groupName);
		
		// Both states are set explicitly, since a recycled row keeps the previous child's checkbox
		// state.
		if(selbj.equals("1")){
			viewHolder.mBox.setChecked(true);
		}else{
			viewHolder.mBox.setChecked(false);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
