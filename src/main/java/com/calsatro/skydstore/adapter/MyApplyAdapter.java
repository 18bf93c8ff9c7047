/*
 * Shows Acclink entries as list rows of four text fields: account name, contact person, company
 * and mobile. The change methods either replace the list or edit it in place at a position, then
 * notify the list view and return the new row count. getCount treats a null list as empty, but the
 * change methods and getView need a non-null list.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Acclink;

import java.util.List;

public class MyApplyAdapter extends BaseAdapter{
	private List<Acclink> list;
	private Context context;
	private LayoutInflater inflater;
	public MyApplyAdapter(Context context , List<Acclink> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the held reference; the old list is no longer used.
	 */
	public int onDataChange(List<Acclink> list){
		this.list = list;
		notifyDataSetChanged();
		return getCount();
		
	}
	public int addItem(Acclink link) {
		// Inserts at index 0, so the new entry appears as the top row and every other row moves
		// down one.
		list.add(0, link);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Removes by position; an index outside 0 to size-1 throws IndexOutOfBoundsException.
	 */
	public int deleteItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
		
	}

	/**
	 * Replaces the entry at position without changing the row count.
	 */
	public int upData(int position , Acclink link) {
		list.set(position, link);
		notifyDataSetChanged();
		return getCount();
		
	}
	@Override
	public int getCount() {
		// A null list gives 0 rows instead of throwing.
		return list == null ? 0 :list.size();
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
		// A new view is inflated only when there is none to recycle; otherwise its cached holder
		// is reused.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_applay_item, null);
			viewHolder.tv_accname = (TextView) convertView.findViewById(R.id.tv_apply_item_accname);
			viewHolder.tv_linkman = (TextView) convertView.findViewById(R.id.tv_apply_item_linkman);
			viewHolder.tv_company = (TextView) convertView.findViewById(R.id.tv_apply_item_company);
			viewHolder.tv_mobile = (TextView) convertView.findViewById(R.id.tv_apply_item_mobile);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Acclink acclink = list.get(position);
		viewHolder.tv_accname.setText(acclink.getAccname());
		viewHolder.tv_linkman.setText(acclink.getLinkman());
		viewHolder.tv_company.setText(acclink.getCompany());
		viewHolder.tv_mobile.setText(acclink.getMobile());
		return convertView;
	}
	
	class ViewHolder {
		TextView tv_accname;
		TextView tv_linkman;
		TextView tv_company;
		TextView tv_mobile;
	}

}
