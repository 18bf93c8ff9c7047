/*
 * Adapter for a mutable list of Charges shown as name-and-id rows. Callers can replace, update,
 * remove, insert at the top or clear entries, and each change calls notifyDataSetChanged so the
 * list view rebinds. The list object is shared with the caller and is changed in place.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Charges;

import java.util.List;

public class ChargesAdapter extends BaseAdapter {
	private List<Charges> list;
	private Context context;
	private LayoutInflater flater;

	public ChargesAdapter(Context context, List<Charges> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	public void onDateChange(List<Charges> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Replaces the entry at positon without changing the count, so that index must already exist.
	 */
	public void upData(int positon, Charges charges) {
		list.set(positon, charges);
		notifyDataSetChanged();
	}
	/**
	 * Removes the entry and returns how many remain.
	 */
	public int deleteData(int position){
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}
	/**
	 * Inserts at index 0, so the newest entry shows first, and returns the new count.
	 */
	public int addItem(Charges charges){
		
		list.add(0, charges);
		notifyDataSetChanged();
		return getCount();
	}
	public void clear(){
		
		list.clear();
		notifyDataSetChanged();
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
		// 每次都重新创建视图，不复用 convertView
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_charges_item, null);
			viewHolder.NameTxt = (TextView) convertView
					.findViewById(R.id.txtview_c_i);
			viewHolder.IdTxt = (TextView) convertView
					.findViewById(R.id.txtview2_c_i);
			viewHolder.NameTxt.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Charges charges = list.get(position);
		viewHolder.NameTxt.setText(charges.getChargesName());
		viewHolder.IdTxt.setText(charges.getChargesId());
		return convertView;
	}

	class ViewHolder {
		TextView NameTxt;
		TextView IdTxt;
	}
}
