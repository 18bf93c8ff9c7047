/*
 * List adapter that shows each customer's name in one row, reusing rows through a ViewHolder kept
 * in the view's tag.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Customer;

import java.util.List;

/**
 * 客户帮助列表：每行显示客户名称
 */
public class CustomerHelpAdapter extends BaseAdapter {

	private Context context;
	private List<Customer> list;
	private LayoutInflater inflater;

	public CustomerHelpAdapter(Context context, List<Customer> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list itself, not a copy, and redraws.
	 */
	public void onDateChange(List<Customer> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Puts the customer first and returns the new count, so the caller can tell how many rows now
	 * show.
	 */
	public int addItem(Customer cust) {
		list.add(0, cust);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Empties the held list in place, which also empties the caller's list.
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_help_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.Nametv_help_i);
			convertView.setTag(viewHolder);
		} else {
			// Recycled row: the holder was stored in the tag when the row was first inflated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameView.setText(list.get(position).getCustname());
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
	}
}
