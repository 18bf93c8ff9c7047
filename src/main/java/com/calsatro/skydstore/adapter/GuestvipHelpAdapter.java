/*
 * Adapts GuestvipHelp records into activity_guestviphelp_item rows showing guest name, mobile
 * number, type name and vip number. onDataChanged swaps in a new list, addItem inserts at the
 * front and clear empties the held list in place. Each of them then calls notifyDataSetChanged.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.GuestvipHelp;

import java.util.List;

public class GuestvipHelpAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Must stay non-null: getCount calls size() with no null check, so a null list throws as soon
	 * as the widget asks for the count.
	 */
	private List<GuestvipHelp> list;
	private LayoutInflater inflater;
	public GuestvipHelpAdapter(Context context, List<GuestvipHelp> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	public void onDataChanged(List<GuestvipHelp> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	public int addItem(GuestvipHelp vip){
		// New entries go to index 0, and the returned value is the size after insertion.
		this.list.add(0, vip);
		this.notifyDataSetChanged();
		return getCount();
	}
	
	public void clear(){
		// Empties the caller's own list object, since the adapter holds that reference rather than
		// a copy.
		this.list.clear();
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null == viewHolder){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_guestviphelp_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name_item);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.phone_item);
			viewHolder.vtname = (TextView) convertView.findViewById(R.id.vtname_item);
			viewHolder.vipno = (TextView) convertView.findViewById(R.id.vtno_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GuestvipHelp vip = list.get(position);
		viewHolder.name.setText(vip.getGuestname());
		viewHolder.phone.setText(vip.getMobile());
		viewHolder.vtname.setText(vip.getVtname());
		// getVipno goes into the view whose id is vtno_item.
		viewHolder.vipno.setText(vip.getVipno());
		return convertView;
	}

	class ViewHolder{
		TextView name;
		TextView phone;
		TextView vtname;
		TextView vipno;
	}
	
}
