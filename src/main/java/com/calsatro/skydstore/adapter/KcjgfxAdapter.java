/*
 * Turns a list of Kcjgfx records into rows showing a sort name, a number, a retail value and a
 * percentage beside each of the two values. The list is read directly on each call and replaced
 * wholesale by updateData.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Kcjgfx;

import java.util.List;

public class KcjgfxAdapter extends BaseAdapter {
	private List<Kcjgfx> list;
	private LayoutInflater flater;
	private Context context;
	private String s;

	public KcjgfxAdapter(Context context, List<Kcjgfx> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Unlike the other adapters, this count has no null check, so the list passed to the
		// constructor or to updateData must not be null.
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

	/**
	 * 动态刷新数据
	 * 
	 * @param list
	 */
	public void updateData(List<Kcjgfx> list) {
		// The new list replaces the old reference. notifyDataSetChanged then makes the list view
		// call getCount and getView again.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// A new row view is inflated every time; convertView is not reused
		if (true) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_kcjgfx_item, null);
			viewHolder.sortTxt = (TextView) convertView
					.findViewById(R.id.sortname);
			viewHolder.numberTxt = (TextView) convertView
					.findViewById(R.id.number);
			viewHolder.numberRadioTxt = (TextView) convertView
					.findViewById(R.id.numberradio);
			viewHolder.retailTxt = (TextView) convertView
					.findViewById(R.id.retail);
			viewHolder.retailRadioTxt = (TextView) convertView
					.findViewById(R.id.retailradio);
			// Row position is stored in the sort-name cell's tag; nothing in this class reads it
			// back.
			viewHolder.sortTxt.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Kcjgfx jgfx = list.get(position);
		viewHolder.sortTxt.setText(jgfx.getSortName());
		viewHolder.numberTxt.setText(jgfx.getNumber());
		// Ratios are shown as the raw value with a percent sign appended, so 12.5 becomes 12.5%;
		// no rounding or formatting is applied.
		viewHolder.numberRadioTxt.setText(jgfx.getNumberRatio() + "%");
		viewHolder.retailTxt.setText(jgfx.getRetail());
		viewHolder.retailRadioTxt.setText(jgfx.getRetailRadio() + "%");
		return convertView;
	}

	class ViewHolder {
		TextView sortTxt;
		TextView numberTxt;
		// 百分比
		TextView numberRadioTxt;
		TextView retailTxt;
		// 百分比
		TextView retailRadioTxt;
	}

}
