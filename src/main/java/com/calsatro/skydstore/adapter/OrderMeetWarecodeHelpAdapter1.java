/*
 * Shows WareCode records in rows inflated from activity_ordermeetwarecode_helpitem, recycling a
 * row's views through a ViewHolder kept in the row's tag. The caller can prepend records with
 * addItem, empty the list with clear or replace it with onDateChange, and each of these is
 * followed by notifyDataSetChanged.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;

import java.util.List;

public class OrderMeetWarecodeHelpAdapter1 extends BaseAdapter {
	private List<WareCode> list;
	private Context context;
	private LayoutInflater inFlater;

	public OrderMeetWarecodeHelpAdapter1(Context context,
			List<WareCode> list) {
		this.context = context;
		this.list = list;
		this.inFlater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty rather than throwing.
		return list == null ? 0 : list.size();
	}


	/**
	 * Inserts at index 0 so the new record appears at the top, and returns the new row count.
	 */
	public int addItem(WareCode vip) {
		list.add(0, vip);
		notifyDataSetChanged();
		return getCount();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView wareName;
		TextView wareNo;
		TextView brandName;
		TextView typeName;
		TextView unit;
		CheckBox headcheck;

	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once per inflated row; a recycled row reuses the holder stored in
		// its tag.
		if (contentView == null) {
			viewHolder = new ViewHolder();
			contentView = inFlater.inflate(R.layout.activity_ordermeetwarecode_helpitem,
					null);
			viewHolder.wareName = (TextView) contentView
					.findViewById(R.id.orderMeettextView2);
			viewHolder.headcheck = (CheckBox) contentView
					.findViewById(R.id.headcheck);

			viewHolder.wareNo = (TextView) contentView.findViewById(R.id.wareno_item);
			viewHolder.brandName = (TextView) contentView
					.findViewById(R.id.brand_item);
			viewHolder.typeName = (TextView) contentView
					.findViewById(R.id.typename_item);
			viewHolder.unit = (TextView) contentView.findViewById(R.id.warename_item);
			viewHolder.wareName.setTag(position);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		WareCode wareCode = list.get(position);
		// Text views are filled by getter, not by view name: the brand view gets the retail value,
		// the type view gets the brand name and the warename_item view gets the units.
		viewHolder.wareName.setText(wareCode.getWarename());
		viewHolder.wareNo.setText(wareCode.getWareno());
		viewHolder.brandName.setText(wareCode.getRetailsale());
		viewHolder.typeName.setText(wareCode.getBrandName());
		viewHolder.unit.setText(wareCode.getUnits());
		return contentView;
	}

	/**
	 * Replaces the list by reference and redraws; a null list shows no rows.
	 */
	public void onDateChange(List<WareCode> list) {
		this.list = list;
		notifyDataSetChanged();
	}

}
