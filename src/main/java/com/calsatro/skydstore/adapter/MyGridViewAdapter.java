/*
 * Shows colors as a grid of check boxes and collects the user's choice in selectColor. Tapping a
 * box adds or removes its color, and colors flagged selbj 1 join the selection the first time they
 * are bound. getData returns that list itself, and clear resets the colors, the selection and the
 * preselect record together.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色
 */
public class MyGridViewAdapter extends BaseAdapter {
	private List<Color> list;
	private Context context;
	private LayoutInflater inflater;
	private ViewHolder viewHolder = null;
	private String name;
	/**
	 * Selected colors in the order they were picked; contains and remove match by Color.equals.
	 */
	private List<Color> selectColor = new ArrayList<Color>();
	/**
	 * Preselected colors (selbj 1) already added to selectColor, so later binds do not add them again.
	 */
	private List<Color> seededColor = new ArrayList<Color>();
	public MyGridViewAdapter(Context context,List<Color> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	public int onDataChange(List<Color> list){
		this.list = list;
		notifyDataSetChanged();
		return getCount();
		
	}
	 /**
     *获取选取的颜色数据
     */
	public List<Color> getData(){
		list.size();
		return selectColor;
	}
	/**
	 * 清空
	 */
	public void clear(){
		// The adapter holds the caller's list, so this empties that list too.
		list.clear();
		selectColor.clear();
		seededColor.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list == null? 0: list.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.channel_add_item, null);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_channeladd_text_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Color c = list.get(position);
		name = c.getColorName();
		viewHolder.cb.setText(name);
		final int selbj =  c.getSelbj();
		viewHolder.cb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The click only toggles membership; the check box changes its own checked state,
				// which keeps the two in step.
				if(selectColor.contains(list.get(position))){
					selectColor.remove(list.get(position));
				}else{
					selectColor.add(list.get(position));
				}
				
			}
			
		});
		// Example: a color with selbj 1 is bound and added to both lists; the user clears it; on a
		// later bind seededColor already holds it, so it stays unchecked.
		if(selbj==1 && !seededColor.contains(c)){
			seededColor.add(c);
			if(!selectColor.contains(c)){
				selectColor.add(c);
			}
		}
		// The checked state comes from selectColor, not selbj, so a recycled box shows this
		// color's state and not the last one it held.
		viewHolder.cb.setChecked(selectColor.contains(c));
		
		return convertView;
	}
	class ViewHolder{
		CheckBox cb;
	}

}
