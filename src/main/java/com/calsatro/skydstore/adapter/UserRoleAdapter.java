/*
 * Lists user roles by name with buttons to rename a role or edit its permissions, and hides both
 * buttons for roles whose tag is 1. Rename opens UserRoleModiActivity with levelid and position;
 * permissions open UserRoleSelectActivity with levelid, position and levelname. Apart from
 * onDataChange, which swaps in a new list, the list methods change the caller's list in place,
 * call notifyDataSetChanged and return the new row count. Clicks are sorted by matching the
 * clicked view's id against the button ids held in the shared viewHolder field.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.UserRoleModiActivity;
import com.calsatro.skydstore.activity.UserRoleSelectActivity;
import com.calsatro.skydstore.domain.UserRole;

import java.util.List;

public class UserRoleAdapter extends BaseAdapter {
	private List<UserRole> list;
	private Context context;
	private LayoutInflater inflater;
	
	public UserRoleAdapter(Context context,List<UserRole> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	public int addItem(UserRole item){
		list.add(0, item);
		this.notifyDataSetChanged();
		return this.getCount();
	}
	public int onDataChange(List<UserRole> list){
		this.list = list;
		notifyDataSetChanged();
		return getCount();
	}
	/**
	 * Replaces the role at position; an index outside 0..size-1 throws from List.set.
	 */
	public int upDate(int position, UserRole item){
		list.set(position, item);
		notifyDataSetChanged();
		return getCount();
	}
	public int delete(int position){
		list.remove(position);
		notifyDataSetChanged();
		return this.getCount();
	}
	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows; addItem, upDate, delete and clear still need a non-null
		// list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; viewHolder is reassigned on each bind, so it holds the last
		// bound row.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_user_role_item, null);
			viewHolder.tv_role_name = (TextView) convertView.findViewById(R.id.tv_user_role);
			viewHolder.imgBtn_role_modi = (ImageButton) convertView.findViewById(R.id.img_role_modi);
			viewHolder.imgBtn_role_limit = (ImageButton) convertView.findViewById(R.id.img_role_limit);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserRole role = list.get(position);
		String levelname = role.getLevelname();
		String levelid = role.getLevelid();
		int tag = role.getTag();
		viewHolder.tv_role_name.setText(levelname);
		// Tag 1 hides both buttons; any other tag shows them and binds listeners with this row's
		// levelid, position and levelname.
		if(tag == 1){//管理员不能修改权限
			viewHolder.imgBtn_role_limit.setVisibility(View.GONE);
			viewHolder.imgBtn_role_modi.setVisibility(View.GONE);
		}else{
			//复用的行可能之前被隐藏
			viewHolder.imgBtn_role_limit.setVisibility(View.VISIBLE);
			viewHolder.imgBtn_role_modi.setVisibility(View.VISIBLE);
			// New listeners on each bind keep a recycled row from acting on the role it showed
			// before.
			viewHolder.imgBtn_role_modi.setOnClickListener(new ImageButtonListener(levelid, position,levelname));
			viewHolder.imgBtn_role_limit.setOnClickListener(new ImageButtonListener(levelid, position,levelname));
		}
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_role_name;
		ImageButton imgBtn_role_modi,imgBtn_role_limit;
	}
	/**
	 * 按钮点击事件
	 */
	class ImageButtonListener implements View.OnClickListener{
		private int position;
		private String levelid;
		private String levelname;
		public ImageButtonListener(String levelid,final int position,String levelname){
			this.position = position;
			this.levelid = levelid;
			this.levelname = levelname;
		}
		@Override
		public void onClick(View v) {
			// Every row inflates the same layout, so these ids equal the clicked button's id
			// whichever row viewHolder last held.
			if(v.getId() == viewHolder.imgBtn_role_modi.getId()){//修改角色名称
				Intent modiIntent = new Intent(context, UserRoleModiActivity.class);
				modiIntent.putExtra("levelid",levelid);
				modiIntent.putExtra("position", position);
				context.startActivity(modiIntent);
			}else if(v.getId() == viewHolder.imgBtn_role_limit.getId()){//修改角色权限
				Intent limitIntent = new Intent(context, UserRoleSelectActivity.class);
				limitIntent.putExtra("levelid",levelid);
				limitIntent.putExtra("position", position);
				limitIntent.putExtra("levelname", levelname);
				context.startActivity(limitIntent);
			}
		}
	}
	/**
	 * Written only by getView, which runs before any listener it creates can fire.
	 */
	private ViewHolder viewHolder = null;
}
