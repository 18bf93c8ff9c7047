/*
 * Shows employees in a list, one row each with the name and the number from Employe. Callers
 * replace, append to or clear the list, and each change redraws through notifyDataSetChanged.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Employe;

import java.util.List;

public class EmplhelpAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference from the constructor or onDateChange, and may be null.
	 */
	private List<Employe> list;
	private Context context;

	public EmplhelpAdapter(Context context, List<Employe> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void onDateChange(List<Employe> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Appends at the end and returns the new row count.
	 */
	public int addItem(Employe empl) {
		this.list.add(empl);
		this.notifyDataSetChanged();
		return getCount();
	}

	public void clear() {
		this.list.clear();
		this.notifyDataSetChanged();
	}

	/* 用来加载每个返回信息 */
	class ViewHolder {
		TextView nameView;
		TextView sizenoView;
	}

	@Override
	public int getCount() {
		// Both a null list and an empty list give zero rows.
		if (list != null && list.size() != 0) {
			return list.size();
		} else {
			return 0;
		}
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

		ViewHolder viewHolder;

		/* 每次都重新填充当前item显示的view */
		if (true) {
			/* 填充，获得当前item显示的view。 */
			viewHolder = new ViewHolder();
			// Every call inflates a new row, so convertView and the tag set below are never
			// reused.
			convertView = inflater.inflate(R.layout.activity_help_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.Nametv_help_i);
			viewHolder.sizenoView = (TextView) convertView.findViewById(R.id.number);
			// Forces the number field visible whatever the layout default is.
			viewHolder.sizenoView.setVisibility (View.VISIBLE);
			convertView.setTag(viewHolder);
		} else {
			/* 重用已填充的convertView（或“tagged-view）。 */
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Employe empl = list.get(position);
		viewHolder.nameView.setText(empl.getEp_Name());
		viewHolder.sizenoView.setText(empl.getEp_No());

		return convertView;
	}

}
