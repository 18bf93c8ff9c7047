/*
 * Lists PayWay entries, one row per entry showing its payname and payno. onDateChange swaps in a
 * new list and addItem prepends one entry; both trigger a redraw. getCount reports zero while the
 * list is null, so an adapter built with null shows an empty list until data is supplied.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.PayWay;

import java.util.List;

public class PaywayHelpAdapter extends BaseAdapter
{
	private Context				context;
	private List<PayWay>		list;
	private LayoutInflater		inflater;

	public PaywayHelpAdapter(Context context, List<PayWay> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the passed list itself, and null is accepted since getCount treats it as empty;
	 * addItem, however, needs a non-null list.
	 */
	public void onDateChange(List<PayWay> list)
	{
		this.list = list;
		notifyDataSetChanged();
	}

	public int addItem(PayWay payway)
	{
		// This inserts the new entry at the top, so the count grows by one.
		list.add(0, payway);
		notifyDataSetChanged();
		return getCount();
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
			viewHolder.paynoTxt = (TextView) contentView.findViewById(R.id.number);
			// Forced visible because this row shows a payno, while ProvideHelpAdapter inflates the
			// same layout and fills only the name.
			viewHolder.paynoTxt.setVisibility(View.VISIBLE);
			// The tag here holds the row position as an Integer, not a ViewHolder.
			contentView.setTag(position);
		}
		else
		{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		PayWay payway = list.get(position);
		viewHolder.nameView.setText(payway.getPayname());
		viewHolder.paynoTxt.setText(payway.getPayno());
		return contentView;
	}

	class ViewHolder
	{
		TextView	nameView;
		TextView	paynoTxt;

	}

}
