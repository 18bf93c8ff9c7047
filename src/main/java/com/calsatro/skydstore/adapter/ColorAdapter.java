/*
 * Backs a list of colours, with each row showing a colour's name, id and number. The list is
 * edited in place through set, remove and insert-at-top calls, and each call notifies the view to
 * redraw.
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

/**
 * 颜色适配器
 */
public class ColorAdapter extends BaseAdapter {

	private List<Color> list;
	private Context context ;
	private LayoutInflater flater;
	
	public ColorAdapter(Context context,List<Color> list) {
		this.context = context;
		// The list is kept by reference, so every edit made here also changes the caller's list.
		this.list = list; 
		this.flater = LayoutInflater.from(context);
	}
	
	/**
	 * 数据刷新
	 */
	public void onDateChange(List<Color> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void upData(int position ,Color item){
		// Replaces the colour at a position without changing the count; the position must be
		// within the list.
		this.list.set(position, item);
		notifyDataSetChanged();
	}
	
	/**
	 * 删除
	 */
	public int deleteData(int position){
		// Later items shift up by one position, and the returned count lets the caller detect when
		// the list is empty.
		this.list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}
	
	/**
	 * 添加
	 */
	public int addItem(Color item){
		// Inserts at the top and shifts every other position down by one, then
		// notifies so the list redraws.
		this.list.add(0, item);
		notifyDataSetChanged();
		return getCount();
	}
	
	public void clear(){
		this.list.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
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
	public View getView(int position, View c, ViewGroup parent) {
		
		final ViewHolder viewHolder;
		
		if (c==null) {
			viewHolder = new ViewHolder();
			c = flater.inflate(R.layout.activity_color_item, null);
			viewHolder.NameTxt = (TextView) c.findViewById(R.id.txtview_cl_i);
			viewHolder.IdTxt = (TextView) c.findViewById(R.id.txtview2_cl_i);
			viewHolder.noTxt = (TextView) c.findViewById(R.id.colorno_cl_i);
			// The tag holds the position of the row this view was first created for and is not
			// updated when the view is reused.
			viewHolder.NameTxt.setTag(position);
			c.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) c.getTag();
		}
		// Fields are set on every bind, so a reused view never keeps another colour's text.
		Color color = list.get(position);
		viewHolder.NameTxt.setText(color.getColorName());
		viewHolder.IdTxt.setText(color.getColorId());
		viewHolder.noTxt.setText(color.getColorNum());
		
		return c;
	}
	
	class ViewHolder{
		TextView IdTxt ;
		TextView NameTxt;
		TextView noTxt;
	}

}
