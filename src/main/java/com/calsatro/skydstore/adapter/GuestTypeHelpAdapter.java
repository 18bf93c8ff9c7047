/*
 * Adapts a list of GuestType records for an Android list widget, showing each record's name and
 * discount in an activity_guesttype_item row. Callers swap in a new list with onDateChange, append
 * with addItem or empty it with clear. Each of these calls notifyDataSetChanged so the widget asks
 * again for getCount and getView.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.GuestType;

import java.util.List;

public class GuestTypeHelpAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list object itself, not a copy: clear and addItem change it in place, so the
	 * caller sees those changes too.
	 */
	private List<GuestType> list;
	private LayoutInflater inflater;
	
	public GuestTypeHelpAdapter(Context context, List<GuestType> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	/**
	 * Replaces the held reference. A null list is tolerated by getCount, which then reports 0, but
	 * clear and addItem would throw.
	 */
	public void onDateChange (List<GuestType> vtList){
		this.list = vtList;
		this.notifyDataSetChanged();
	}
	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
	}
	/**
	 * Appends to the end and returns the new size; for example, 3 items become 4 and 4 is
	 * returned.
	 */
	public int addItem(GuestType checkbill) {
		this.list.add(checkbill);
		this.notifyDataSetChanged();
		return getCount();
	}
	
	@Override
	public int getCount() {
		return null == list ? 0 : list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The row index doubles as its id, so ids shift whenever items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null == viewHolder){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_guesttype_item, null);
			viewHolder.vtName = (TextView) convertView.findViewById(R.id.txtview_gt_i);
			viewHolder.discountTxt = (TextView) convertView.findViewById(R.id.txtview2_gt_i);
			viewHolder.vtName.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GuestType data = list.get(position);
		viewHolder.vtName.setText(data.getVtName());
		viewHolder.discountTxt.setText(data.getDiscount());
		
		return convertView;
	}
	
	class ViewHolder{
		TextView vtName;
		TextView discountTxt;
	}
}
