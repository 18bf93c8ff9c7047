/*
 * Lists Provide records by provider name only, using the same help-item layout as
 * PaywayHelpAdapter. onDateChange swaps the list, addItem prepends, and clear empties it in place.
 * Each calls notifyDataSetChanged so the list redraws.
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

public class ProvideHelpAdapter extends BaseAdapter
{

	private Context				context;
	private List<Provide>		list;
	private LayoutInflater		inflater;

	public ProvideHelpAdapter(Context context, List<Provide> result)
	{
		this.context = context;
		this.list = result;
		inflater = LayoutInflater.from(context);
	}

	public void onDateChange(List<Provide> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * The list must be non-null here; the entry goes to index 0 and the new count is returned.
	 */
	public int addItem(Provide provid)
	{
		list.add(0, provid);
		notifyDataSetChanged();
		return getCount();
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
	public View getView(int position, View contentView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// the row view is always inflated anew
		if (true)
		{
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.activity_help_item, null);
			viewHolder.nameView = (TextView) contentView.findViewById(R.id.Nametv_help_i);
			// The holder is tagged on the view, though every call inflates a new one.
			contentView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		Provide prov = list.get(position);
		viewHolder.nameView.setText(prov.getProvname());
		return contentView;
	}

	class ViewHolder
	{
		TextView	nameView;
	}

}
