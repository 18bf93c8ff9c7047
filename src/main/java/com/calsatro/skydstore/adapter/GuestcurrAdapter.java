/*
 * Shows Jxchz records as stored-value changes in the same activity_guestcent_vip row layout used
 * by the points adapter, plus a second pair of fields inside linearlayoutcent. A sort5 equal to
 * "1" labels the row as consumption and hides that block. Any other value labels it as an addition
 * and fills the block from pankui and qimo. The mutators work as in the points adapter: edit the
 * list by position, notify, then return the count.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;

import java.util.List;

public class GuestcurrAdapter extends BaseAdapter {
	private Context context;
	private List<Jxchz> list;
	private LayoutInflater inflater;
	
	public GuestcurrAdapter(Context context, List<Jxchz> list) {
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
		// Newest entries go to the top, at index 0.
		this.list.add(0, jxchz);
		this.notifyDataSetChanged();
		return getCount();
	}
	public int deleteItem(int position) {
		this.list.remove(position);
		this.notifyDataSetChanged();
		return getCount();
	}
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
		return list== null? 0: list.size();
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
		// Only newly inflated rows run the findViewById lookups; recycled rows reuse the
		// ViewHolder stored in their tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_guestcent_vip, null);
			viewHolder.tv_accname = (TextView) convertView.findViewById(R.id.tv_brandname);
			viewHolder.tv_company = (TextView) convertView.findViewById(R.id.tv_per_capita);
			viewHolder.tv_cust = (TextView) convertView.findViewById(R.id.tv_distance);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date_vip);
			viewHolder.tv_cent = (TextView) convertView.findViewById(R.id.tv_satisfaction);
			viewHolder.tv_a = (TextView) convertView.findViewById(R.id.tv_satisfaction2);
			viewHolder.tv_b = (TextView) convertView.findViewById(R.id.tv_per_capita2);
			viewHolder.layoutcent = (LinearLayout) convertView.findViewById(R.id.linearlayoutcent);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Jxchz c = list.get(position);
		Log.v("llk", c.getSort5());
		// Visibility is set in both branches because a recycled row keeps whatever the previous
		// item left. Without the VISIBLE reset, an addition row reused from a consumption row
		// would keep the block hidden.
		if (c.getSort5().equals("1")) {
			Log.v("llk", c.getSort5());
			viewHolder.tv_cent.setText("消费储值");
			viewHolder.layoutcent.setVisibility(View.GONE);
		}else {
			viewHolder.tv_cent.setText("增加储值");
			viewHolder.layoutcent.setVisibility(View.VISIBLE);
			viewHolder.tv_a.setText(c.getPankui());
			// The ".00" is appended as text, not formatted, so a qimo of "200" is shown as
			// "200.00".
			viewHolder.tv_b.setText(c.getQimo() + ".00");
		}
		viewHolder.tv_date.setText(c.getSort2());
		viewHolder.tv_cust.setText(c.getSort4());
		// The same text suffix is applied to sort1, so "35" displays as "35.00".
		viewHolder.tv_company.setText(c.getSort1() + ".00");
		viewHolder.tv_accname.setText(c.getSort3());
		return convertView;
	}
	class ViewHolder{
		TextView tv_accname;
		TextView tv_company;
		TextView tv_cust;
		TextView tv_date;
		TextView tv_cent;
		TextView tv_a;
		TextView tv_b;
		LinearLayout layoutcent;
	}
}
