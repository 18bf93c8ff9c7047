/*
 * Lists colours by name and number. The caller can swap the list, clear it or replace its first
 * entry.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;

import java.util.List;

public class ColorHelpAdapter extends BaseAdapter {

	private List<Color> list;
	private Context context;
	private LayoutInflater inflater;

	public ColorHelpAdapter(Context context, List<Color> list) {
		this.context = context;
		// The list is kept by reference, so clear and addItem change the caller's list.
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 刷新数据
	 */
	public void onDateChange(List<Color> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 替换第一项
	 */
	public int addItem(Color item) {
		// Replaces the first entry rather than inserting, so the count stays the same; on an empty
		// list, set throws IndexOutOfBoundsException.
		this.list.set(0, item);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 清空
	 */
	public void clear() {
		this.list.clear();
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			// A new row view is inflated on each call, and its tag holds the position rather than
			// the holder.
			contentView = inflater.inflate(R.layout.activity_help_item, null);
			viewHolder.nameView = (TextView) contentView.findViewById(R.id.Nametv_help_i);
			viewHolder.numberView = (TextView) contentView.findViewById(R.id.number);
			// The number view is made visible in code, whatever visibility the layout declares.
			viewHolder.numberView.setVisibility(View.VISIBLE);
			contentView.setTag(position);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		Color color = list.get(position);
		viewHolder.nameView.setText(color.getColorName()); //名称
		viewHolder.numberView.setText(color.getColorNum()); //编号
		
		return contentView;
	}

	class ViewHolder {
		TextView nameView;
		TextView numberView ;
	}

}
