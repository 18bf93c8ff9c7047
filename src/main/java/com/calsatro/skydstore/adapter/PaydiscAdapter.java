/*
 * Shows a list of Paydisc records as rows and adds up their money values. Callers insert, replace,
 * remove or swap the backing list, and each change calls notifyDataSetChanged so the view redraws.
 * addItem and updateItem first rewrite the record's curr string to two decimals, and getSun later
 * parses those strings back to total them. The list passed to the constructor is kept as is, so
 * the caller and the adapter share the same list object.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Paydisc;

import java.text.DecimalFormat;
import java.util.List;

public class PaydiscAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Used without a null check, so it must be non-null for getCount, the mutators and getSun.
	 */
	private List<Paydisc> list;
	private LayoutInflater flater;
	private double sun=0;
	private double sun2=0;

	public PaydiscAdapter(Context context,
			List<Paydisc> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		
	}

	/**
	 * Parses curr as a double and stores it back with two decimals, so "5" becomes "5.00" and
	 * "0.5" becomes ".50", since the pattern forces no integer digit. An unparseable curr throws
	 * NumberFormatException before the list is touched. position must lie in 0..size-1.
	 */
	public void updateItem(int position, Paydisc paydisc) {
		double curr = Double.parseDouble(paydisc.getCurr());
		DecimalFormat d=new DecimalFormat("####.00");
		paydisc.setCurr(d.format(curr));
		list.set(position, paydisc);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Applies the same two-decimal rewrite as updateItem, then inserts at index 0 so the newest
	 * record is shown first, and returns the new row count.
	 */
	public int addItem(Paydisc paydisc) {
		double curr = Double.parseDouble(paydisc.getCurr());
		DecimalFormat d=new DecimalFormat("####.00");
		paydisc.setCurr(d.format(curr));
		list.add(0, paydisc);
		notifyDataSetChanged();
		return this.getCount();
	}

	public int deleteItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
		return this.getCount();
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
		// the row view is always inflated anew
		if (true) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_disc_item, null);
				viewHolder.notenoTxt = (TextView) convertView
						.findViewById(R.id.noteno_view_disc);
				viewHolder.dateTxt = (TextView) convertView
						.findViewById(R.id.notedate_view_disc);
				viewHolder.provNameTxt = (TextView) convertView
						.findViewById(R.id.commonname_view_disc);
				viewHolder.currTxt = (TextView) convertView
						.findViewById(R.id.curr_view_disc);
				viewHolder.operantTxt = (TextView) convertView
						.findViewById(R.id.operant_view_disc);
			viewHolder.notenoTxt.setTag(Integer.valueOf(position));
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Paydisc paydisc = list.get(position);
		
			// A statetag of 1 gets the commit colour on the note number and 0 gets the default
			// note colour; any other value leaves the freshly inflated row's text views unfilled.
			int statetag = paydisc.getStatetag();
			if (statetag == 1) {
				viewHolder.notenoTxt.setText(paydisc.getNoteno());
				viewHolder.notenoTxt.setTextColor(context
						.getResources().getColor(R.color.note_commit));
				viewHolder.dateTxt.setText(paydisc.getDate());
				viewHolder.provNameTxt.setText(paydisc
						.getProvname());
				viewHolder.operantTxt.setText(paydisc.getOperant());
				viewHolder.currTxt.setText(paydisc.getCurr());
			} else if (statetag == 0) {
				viewHolder.notenoTxt.setText(paydisc.getNoteno());
				viewHolder.notenoTxt.setTextColor(context
						.getResources().getColor(R.color.note_color));
				viewHolder.dateTxt.setText(paydisc.getDate());
				viewHolder.provNameTxt.setText(paydisc
						.getProvname());
				viewHolder.operantTxt.setText(paydisc.getOperant());
				viewHolder.currTxt.setText(paydisc.getCurr());
			}
		

		return convertView;
	}

	class ViewHolder {
		TextView notenoTxt;
		TextView dateTxt;
		TextView provNameTxt;
		TextView operantTxt;
		TextView currTxt;
	}

	public void onDateChanged(List<Paydisc> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Recomputes from scratch on every call by resetting sun and sun2, then parsing each curr and
	 * adding it. For example "12.50" and "3.00" give 15.5, which is returned as "15.50", and an
	 * empty list returns ".00". A curr that is not a number throws NumberFormatException.
	 */
	public String getSun(){
		sun=0;
		sun2=0;
		for (int i = 0; i < list.size(); i++) {
			sun2=Double.parseDouble(list.get(i).getCurr());
			sun=sun+sun2;

		}
		DecimalFormat d1=new DecimalFormat("###.00");
		d1.format(sun);
		return d1.format(sun);
	}

}
