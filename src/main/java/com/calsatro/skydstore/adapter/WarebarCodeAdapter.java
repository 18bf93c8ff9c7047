/*
 * Lists scanned barcodes with their ware number, name, size and colour. The adapter works directly
 * on the list the caller passes in: addItem inserts at the top, updateItem replaces a row,
 * deleItem removes one, and each then calls notifyDataSetChanged. addItem and deleItem return the
 * new count. getView inflates a fresh row on every call instead of reusing one.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WarebarCode;

import java.util.List;

public class WarebarCodeAdapter extends BaseAdapter{

	private List<WarebarCode> list;
	private LayoutInflater inflater;
	private Context context;
	public WarebarCodeAdapter(Context context,List<WarebarCode> list) {
		this.list = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	public void onDateChanged(List<WarebarCode> list){
		this.list = list;
		notifyDataSetChanged();
	}
	public int addItem(WarebarCode warebarCode){
		// Inserting at index 0 puts the newest scan first and moves every existing row down one
		// place. For example, 3 rows become 4 and addItem returns 4.
		list.add(0,warebarCode);
		notifyDataSetChanged();
		return getCount();
	}
	public void updateItem(int position,WarebarCode warebarCode){
		// The position must be an existing index, from 0 to getCount() minus 1. Otherwise set
		// throws IndexOutOfBoundsException.
		list.set(position, warebarCode);
		notifyDataSetChanged();
	}
	public int deleItem(int position){
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}
	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// No null check here, unlike some other adapters, so the list must be non-null.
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

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 每次都重新创建视图
		if (true) {
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.activity_barcode_item, null);
			viewHolder.barcode = (TextView) contentView.findViewById(R.id.barcode_item);
			viewHolder.wareno = (TextView) contentView.findViewById(R.id.wareno_item);
			viewHolder.warename = (TextView) contentView.findViewById(R.id.warename_item);
			viewHolder.size = (TextView) contentView.findViewById(R.id.sizename_item);
			viewHolder.color = (TextView) contentView.findViewById(R.id.colorname_item);
			
			viewHolder.barcode.setTag(position);
			
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		// The row is bound from the list at this position on every call, so changes made in place
		// show on the next redraw.
		WarebarCode code = list.get(position);
		viewHolder.barcode.setText(code.getBarCode());
		viewHolder.color.setText(code.getColorname());
		viewHolder.size.setText(code.getSizename());
		viewHolder.warename.setText(code.getWarename());
		viewHolder.wareno.setText(code.getWareno());
		return contentView;
	}
	class ViewHolder {
		TextView barcode;
		TextView wareno;
		TextView warename;
		TextView size;
		TextView color;
	}
}
