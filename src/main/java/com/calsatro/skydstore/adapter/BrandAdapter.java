/*
 * Shows Brand entries in a list, each row giving the brand name and id. The list is replaced or
 * edited through onDateChange, upData, deleteData, addItem and clear, and each of these calls
 * notifyDataSetChanged so the view redraws from the current list.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;

import java.util.List;

public class BrandAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	private List<Brand> list;

	public BrandAdapter(Context context, List<Brand> list) {
		super();
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	public void onDateChange(List<Brand> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void upData(int position, Brand b) {
		list.set(position, b);
		BrandAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Removes by index and returns the new count; an index outside 0..size-1 throws
	 * IndexOutOfBoundsException.
	 */
	public int deleteData(int position) {
		list.remove(position);
		BrandAdapter.this.notifyDataSetChanged();
		return BrandAdapter.this.getCount();
	}

	public int addItem(Brand b) {
		// New brands are placed at the top, index 0, and the new row count is returned.
		list.add(0, b);
		BrandAdapter.this.notifyDataSetChanged();
		return BrandAdapter.this.getCount();
	}

	/**
	 * 清除方法
	 */
	public void clear() {
		list.clear();
		BrandAdapter.this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_brand_item, null);
			viewHolder.brandNameTxt = (TextView) convertView.findViewById(R.id.txtview_b_i);

			viewHolder.BrandIdTxt = (TextView) convertView.findViewById(R.id.txtview2_b_i);

			// The name view carries its row position as an Integer tag.
			viewHolder.brandNameTxt.setTag(Integer.valueOf(position));

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Brand b = list.get(position);

		viewHolder.brandNameTxt.setText(b.getBrandName());

		viewHolder.BrandIdTxt.setText(b.getBrandId());
		return convertView;
	}

	class ViewHolder {
		TextView brandNameTxt;
		TextView BrandIdTxt;
	}
}
