/*
 * Lists WareHouse entries by house name, reusing row views through a ViewHolder stored as each
 * view's tag. addItem, upDate, delete and onDateChange change or replace the backing list, call
 * notifyDataSetChanged and return the resulting row count. clear empties the list in place, so the
 * caller's list object is emptied too.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareHouse;

import java.util.List;

public class PrintSetAdapter extends BaseAdapter
{

	private Activity context;
	private List<WareHouse> list;
	private LayoutInflater inflater;
	/**
	 * Reassigned at the start of every getView call, so it only carries the current row's views
	 * within that call.
	 */
	private ViewHolder viewHolder;

	public PrintSetAdapter(Activity context, List<WareHouse> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int addItem(WareHouse house)
	{
		list.add(0,house);
		this.notifyDataSetChanged();
		return getCount();
	}

	public int onDateChange(List<WareHouse> list)
	{
		this.list = list;
		this.notifyDataSetChanged();
		return this.getCount();
	}

	/**
	 * Replaces the entry at position; position must be in 0..size-1 or List.set throws.
	 */
	public int upDate(int position, WareHouse house)
	{
		list.set(position, house);
		this.notifyDataSetChanged();
		return this.getCount();
	}

	public int delete(int position)
	{
		list.remove(position);
		this.notifyDataSetChanged();
		return this.getCount();
	}

	public void clear()
	{
		list.clear();
		this.notifyDataSetChanged();

	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		viewHolder=null;
		// A recycled convertView already carries the ViewHolder tagged in this branch, so only new
		// views are inflated and searched for their children.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_printset_item, null);

			viewHolder.tv_housename = (TextView) convertView.findViewById(R.id.tv_printsetName);
			viewHolder.tv_print_address=(TextView) convertView.findViewById(R.id.tv_print_address);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		WareHouse warehouse = list.get(position);
		viewHolder.tv_housename.setText(warehouse.getHousename());

		return convertView;
	}

	class ViewHolder
	{
		TextView tv_housename;
		TextView tv_print_address;

	}

}
