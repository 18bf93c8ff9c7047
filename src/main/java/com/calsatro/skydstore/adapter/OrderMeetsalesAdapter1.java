/*
 * Shows WareCode records in rows inflated from listitem_topic, with the ware number, the
 * getEnterSale value, the ware name and the units in four text views. Callers edit the held list
 * through addItem, deleItem, updateItem, clear or onDateChanged, each of which calls
 * notifyDataSetChanged to redraw.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;

import java.util.List;

public class OrderMeetsalesAdapter1 extends BaseAdapter {
	private List<WareCode> list;
	private Context context;
	private LayoutInflater inflater;

	public OrderMeetsalesAdapter1(Context context,
			List<WareCode> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);

	}

	/**
	 * Takes the new list by reference; null is allowed and shows no rows because getCount then
	 * returns 0.
	 */
	public void onDateChanged(List<WareCode> vip) {
		this.list = vip;
		notifyDataSetChanged();
	}

	/**
	 * New records go to the top; the return value is the row count after the insert.
	 */
	public int addItem(WareCode vip) {
		list.add(0, vip);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Removes the record at index, shifting later rows up one place, and returns the count left;
	 * an out-of-range index throws.
	 */
	public int deleItem(int index) {
		list.remove(index);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Puts vip in place of the record at index without changing the count.
	 */
	public void updateItem(int index, WareCode vip) {
		list.set(index, vip);
		notifyDataSetChanged();
	}
	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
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

	class ViewHolder {
		
		TextView name;
		TextView vtname;
		TextView banlenceBtn;
		TextView moneyBtn;
		
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row view is inflated every time; recycled views are not reused
		if (true) {
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.listitem_topic, null);
			viewHolder.name = (TextView) contentView
					.findViewById(R.id.tv_brand);
			viewHolder.vtname = (TextView) contentView.findViewById(R.id.tv_discount);
			viewHolder.banlenceBtn = (TextView) contentView.findViewById(R.id.tv_satisfaction);
			viewHolder.moneyBtn = (TextView) contentView
					.findViewById(R.id.tv_per_capita);
			viewHolder.name.setTag(position);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		WareCode vip = list.get(position);
		viewHolder.name.setText(vip.getWareno());
		viewHolder.banlenceBtn.setText(vip.getWarename());
		viewHolder.moneyBtn.setText(vip.getUnits());
		viewHolder.vtname.setText(vip.getEnterSale());
		return contentView;
	}

}
