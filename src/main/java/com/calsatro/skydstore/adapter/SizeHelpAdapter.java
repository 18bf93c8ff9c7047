/*
 * Lists sizes read-only, each row showing the size name and its number in a text view that is made
 * visible. The list is held by reference, so onDateChange swaps it and addItem appends to it, each
 * followed by a redraw.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Size;

import java.util.List;

public class SizeHelpAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Size> list;

	private Context context;

	public SizeHelpAdapter(Context context, List<Size> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public void onDateChange(List<Size> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * 清空
	 */
	public void clear() {
		// Empties the list without redrawing; the grid updates on the next notifyDataSetChanged,
		// for example from addItem or onDateChange.
		list.clear();
	}

	/**
	 * 添加item刷新Adapter
	 * @param size
	 */
	public int addItem(Size size) {
		// Appends at the end and returns the new count, so 3 rows become 4.
		list.add(size);
		notifyDataSetChanged();
		return getCount();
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
			contentView = inflater.inflate(R.layout.activity_help_item, null);
			
			viewHolder.nameView = (TextView)contentView.findViewById(R.id.Nametv_help_i);
			viewHolder.sizenoView = (TextView)contentView.findViewById(R.id.number);
			// The number view is shown explicitly for every row of this list.
			viewHolder.sizenoView.setVisibility(View.VISIBLE);
			
			contentView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)contentView.getTag();
		}
		Size size = list.get(position);

		viewHolder.nameView.setText(size.getSizeName());
		viewHolder.sizenoView.setText(size.getSizeNum());

		return contentView;
	}

	
	class ViewHolder {
		TextView nameView;
		TextView sizenoView;
	}
	
	
}
