/*
 * Shows Provide records as rows with provider name, linkman and mobile, reusing recycled rows
 * through a ViewHolder tag. The mutators edit the shared list, notify the view and return the new
 * count. Only addItem creates an empty ArrayList when the list is null, so it works before any
 * data arrives; upDate, delete and clear need a non-null list.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Provide;

import java.util.ArrayList;
import java.util.List;

public class ProvideAdapter extends BaseAdapter
{

	private Context				context;
	private List<Provide>		list;
	private LayoutInflater		inflater;

	public ProvideAdapter(Context context, List<Provide> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int addItem(Provide prov)
	{
		// For example, with an adapter built with null, addItem(p) creates the list [p] and
		// returns 1.
		if (list == null)
		{
			list = new ArrayList<Provide>();
		}
		list.add(0, prov);
		notifyDataSetChanged();
		return this.getCount();
	}

	/**
	 * Replaces the list reference; null is allowed, since getCount then reports 0.
	 */
	public int onDateChange(List<Provide> list)
	{
		this.list = list;
		notifyDataSetChanged();
		return this.getCount();
	}

	public int upDate(int position, Provide prov)
	{
		list.set(position, prov);
		notifyDataSetChanged();
		return this.getCount();
	}

	public int delete(int position)
	{
		list.remove(position);
		notifyDataSetChanged();
		return this.getCount();
	}

	public void clear()
	{
		list.clear();
		notifyDataSetChanged();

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
		ViewHolder viewHolder;
		// New views are inflated and get their holder tagged, while recycled ones reuse it and
		// only have their text reset below. Each of the three fields must therefore be set for
		// every row, or old values would show.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_provide_item, null);

			viewHolder.tv_provname = (TextView) convertView.findViewById(R.id.tv_provide_item_provname);
			viewHolder.tv_linkman = (TextView) convertView.findViewById(R.id.tv_provide_item_linkman);
			viewHolder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_provide_item_mobile);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Provide pro = list.get(position);
		viewHolder.tv_provname.setText(pro.getProvname());
		viewHolder.tv_linkman.setText(pro.getLinkman());
		viewHolder.tv_mobile.setText(pro.getMobile());

		return convertView;
	}

	class ViewHolder
	{
		TextView	tv_provname;
		TextView	tv_linkman;
		TextView	tv_mobile;

	}

}
