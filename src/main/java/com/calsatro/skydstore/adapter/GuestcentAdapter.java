/*
 * Binds Jxchz records to activity_guestcent_vip rows that list points changes. sort5 picks the
 * label: "1" shows the decrease-points text and any other value shows increase-points, while sort1
 * to sort4 fill the other four text views. The mutators edit the held list by position, call
 * notifyDataSetChanged and return the new count, so callers can update a total.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;

import java.util.List;

public class GuestcentAdapter extends BaseAdapter {
	private Context context;
	private List<Jxchz> list;
	private LayoutInflater inflater;
	
	public GuestcentAdapter(Context context, List<Jxchz> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	public int onDataChange(List<Jxchz>list) {
		this.list = list;
		this.notifyDataSetChanged();
		return getCount();
	}
	public int addItem(Jxchz jxchz) {
		// Inserts at index 0, so the newest record is shown first.
		this.list.add(0, jxchz);
		this.notifyDataSetChanged();
		return getCount();
	}
	/**
	 * position must be in 0..size-1 or List.remove throws IndexOutOfBoundsException.
	 */
	public int deleteItem(int position) {
		this.list.remove(position);
		this.notifyDataSetChanged();
		return getCount();
	}
	/**
	 * Replaces the entry in place, so the count is unchanged and the returned value equals the
	 * count before the call.
	 */
	public int upData(int position, Jxchz jxchz) {
		this.list.set(position, jxchz);
		this.notifyDataSetChanged();
		return getCount();
	}
	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list == null? 0:list.size();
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
		// A recycled row already carries its ViewHolder as its tag, so only a newly inflated row
		// runs the findViewById lookups.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_guestcent_vip, null);
			viewHolder.tv_accname = (TextView) convertView.findViewById(R.id.tv_brandname);
			viewHolder.tv_company = (TextView) convertView.findViewById(R.id.tv_per_capita);
			viewHolder.tv_cust = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date_vip);
			viewHolder.tv_cent = (TextView) convertView.findViewById(R.id.tv_satisfaction);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Jxchz c = list.get(position);
		Log.v("llk", c.getSort5());
		// Compared as a string, so only exactly "1" takes this branch; values such as "01" or " 1"
		// show the increase label.
		if (c.getSort5().equals("1")) {
			Log.v("llk", c.getSort5());
			viewHolder.tv_cent.setText("减少积分");
		}else {
			viewHolder.tv_cent.setText("增加积分");
		}
		// Field-to-view mapping: sort2 goes to the date view, sort4 to tv_distance, sort1 to
		// tv_per_capita and sort3 to tv_brandname.
		viewHolder.tv_date.setText(c.getSort2());
		viewHolder.tv_cust.setText(c.getSort4());
		viewHolder.tv_company.setText(c.getSort1());
		viewHolder.tv_accname.setText(c.getSort3());
		return convertView;
	}
	class ViewHolder{
		TextView tv_accname;
		TextView tv_company;
		TextView tv_cust;
		TextView tv_date;
		TextView tv_cent;
	}
}
