/*
 * Shows Custorderh orders as checkable rows and derives totals and the chosen subset from them.
 * Each order's flag holds the selection: getView checks the box when flag is 1, and the row
 * listener writes 1 on check and 2 on uncheck. cancalChecked resets 1 to 0, allChecked sets 1
 * everywhere, and getChoiceData returns only flag-1 orders. The flag lives on the shared
 * Custorderh objects, so a selection survives row recycling.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Custorderh;

import java.util.ArrayList;
import java.util.List;

public class ProvorderhMergeAdapter extends BaseAdapter
{

	private Context				context;
	private LayoutInflater		inflater;
	private List<Custorderh>	list;

	public ProvorderhMergeAdapter(Context context, List<Custorderh> list)
	{
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int onDataChange(List<Custorderh> list)
	{
		this.list = list;
		notifyDataSetChanged();
		return this.getCount();
	}

	public int addItem(Custorderh order)
	{
		list.add(0, order);
		this.notifyDataSetChanged();
		return list.size();
	}

	public int deleteItem(int position)
	{
		list.remove(position);
		this.notifyDataSetChanged();
		return list.size();
	}

	public int upData(int position, Custorderh order)
	{
		list.set(position, order);
		this.notifyDataSetChanged();
		return this.getCount();
	}

	public void clear()
	{
		list.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Sums getTotalamt as integers, so "3" and "5" give 8. An empty value or a decimal such as
	 * "2.5" throws NumberFormatException, since there is no blank check here.
	 */
	public int getTotalAmount()
	{
		int sum = 0;
		for (int i = 0; i < list.size(); i++)
		{
			sum += Integer.parseInt(list.get(i).getTotalamt());
		}
		return sum;
	}

	/**
	 * A null or empty totalcurr counts as 0, so "10.5", "" and "4" total 14.5.
	 */
	public double getTotalMoney()
	{
		double sum = 0;
		for (int i = 0; i < list.size(); i++)
		{
			String sumItem = list.get(i).getTotalcurr();
			if (sumItem == null || sumItem.equals(""))
			{
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}

	/**
	 * Returns a new list holding the same order objects, so changing a chosen order's flag also
	 * changes it in the adapter.
	 */
	public List<Custorderh> getChoiceData()
	{
		List<Custorderh> listChoice = new ArrayList<>();
		for (int i = 0; i < list.size(); i++)
		{
			Custorderh temp = list.get(i);
			if (temp.getFlag() == 1)
			{
				listChoice.add(temp);
			}
		}
		return listChoice;
	}

	/**
	 * Only flag 1 is turned into 0, while orders unchecked in a row keep flag 2; neither is picked
	 * by getChoiceData. The notify call redraws the boxes unchecked.
	 */
	public void cancalChecked()
	{
		for (int i = 0; i < list.size(); i++)
		{
			Custorderh temp = list.get(i);
			if (temp.getFlag() == 1)
			{
				temp.setFlag(0);
				list.set(i, temp);
			}
		}
		this.notifyDataSetChanged();
	}

	public void allChecked()
	{
		for (int i = 0; i < list.size(); i++)
		{
			Custorderh temp = list.get(i);
			temp.setFlag(1);
			list.set(i, temp);
		}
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
		ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_warecheckmerge_item, null);

			viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_merge_notenumber);
			viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_merge_notedate);
			viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_merge_notesum);
			viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_merge_notemoney);
			viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_merge_noteoperant);
			viewHolder.tv_shop = (TextView) convertView.findViewById(R.id.tv_merge_noteshop);
			viewHolder.cb_merge = (CheckBox) convertView.findViewById(R.id.cb_merge);

			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Custorderh order = list.get(position);

		int flag = order.getFlag();
		// statetag must parse as an integer, and notedate must be at least 10 characters long or
		// substring throws StringIndexOutOfBoundsException.
		int statetag = Integer.parseInt(order.getStatetag());
		String notedate = order.getNotedate().substring(0, 10);

		// A new listener bound to this position replaces the one a recycled box had, so toggles go
		// to the order now shown. Because it is attached before setChecked, a change made here
		// runs it too: a recycled, checked box shown for an order with flag 0 leaves that order at
		// flag 2.
		viewHolder.cb_merge.setOnCheckedChangeListener(new MyTempCheckedListener(position));

		if (flag == 1)
		{
			viewHolder.cb_merge.setChecked(true);
		}
		else
		{
			viewHolder.cb_merge.setChecked(false);
		}

		viewHolder.tv_noteNo.setText(order.getNoteno());
		viewHolder.tv_noteDate.setText(notedate);
		viewHolder.tv_noteSum.setText(order.getTotalamt());
		viewHolder.tv_noteMoney.setText(order.getTotalcurr());
		viewHolder.tv_operant.setText(order.getOperant());
		viewHolder.tv_shop.setText(order.getCustname());

		// With any other statetag the note number keeps the colour the view already had, which on
		// a recycled row is the previous row's colour.
		if (statetag == 0)
		{
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));
		}
		else if (statetag == 1)
		{
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_commit));
		}

		return convertView;
	}

	class ViewHolder
	{
		TextView	tv_noteNo;
		TextView	tv_noteDate;
		TextView	tv_noteSum;
		TextView	tv_noteMoney;
		TextView	tv_operant;
		TextView	tv_shop;
		CheckBox	cb_merge;

	}

	class MyTempCheckedListener implements CompoundButton.OnCheckedChangeListener
	{

		/**
		 * Fixed when getView binds the listener and used to index list when the box is toggled.
		 */
		private int	position;

		public MyTempCheckedListener(int position)
		{
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (isChecked)
			{
				Custorderh temp = list.get(position);
				temp.setFlag(1);
				list.set(position, temp);
			}
			else
			{
				Custorderh temp = list.get(position);
				temp.setFlag(2);
				list.set(position, temp);
			}
		}

	}

}
