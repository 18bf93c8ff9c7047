/*
 * Shows Accmoney records as rows holding a date-time split over two lines, an amount and a remark,
 * and can also sum the amounts. getCount treats a null list as empty, but getTotalCurr and getView
 * read the list directly.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Accmoney;

import java.util.List;

public class ChargedAdapter extends BaseAdapter {
	/**
	 * Shared across calls. getView reassigns it on every bind, so it only ever holds the holder of
	 * the last row bound.
	 */
	private ViewHolder viewHolder =  null; 
	private Context context;
	private LayoutInflater inflater;
	private List<Accmoney> list;
	private String accid;

	public ChargedAdapter(Context context, List<Accmoney> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference, redraws, and returns the new row count.
	 */
	public int onDateChange(List<Accmoney> list) {
		this.list = list;
		notifyDataSetChanged();
		return getCount();
	}

	public void clear() {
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
	/**
	 * Parses each record's amount as a whole number and adds them up, so "120" and "-20" give 100.
	 * A decimal or blank amount throws NumberFormatException, and an empty list gives 0.
	 */
	public long getTotalCurr() {
		long temp=0;
		long summ=0;
        
		for (int i=0;i<list.size();i++){
			 temp= Long.parseLong(list.get(i).getCurr()); 
			 summ+=temp;
		}
		return summ;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_charged_item, null);
			viewHolder.tv_notedate = (TextView) convertView.findViewById(R.id.tv_charged_notedate);
			viewHolder.tv_curr = (TextView) convertView.findViewById(R.id.tv_charged_curr);
			viewHolder.tv_remark=(TextView) convertView.findViewById(R.id.tv_charged_remark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Accmoney ac = list.get(position);
	
		String notedate=ac.getNotedate();
		// Splits the note date at fixed offsets: the first ten characters go on line one, and
		// everything from index 11 onward goes on line two, skipping the character at index 10.
		// The string must be at least 11 characters long or substring throws.
		String mnotedate1 = notedate.substring(0, 10);
		String mnotedate2=notedate.substring(11, notedate.length());
		viewHolder.tv_notedate.setText(mnotedate1+"\r\n"+mnotedate2);
		viewHolder.tv_curr.setText(ac.getCurr());
		viewHolder.tv_remark.setText(ac.getRemark());
	return convertView;
	}
	
	class ViewHolder {
		TextView tv_notedate;
		TextView tv_remark;
		TextView tv_curr;
	}
}
