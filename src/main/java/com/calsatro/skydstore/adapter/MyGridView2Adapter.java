/*
 * Shows sizes as a grid of check boxes and collects the ones the user picks. selectSize is the
 * live selection: clicks toggle an entry in and out, and sizes flagged selbj 1 are added the first
 * time they are bound. seededSize records those preselected sizes so a later bind does not check
 * them again after the user has cleared them. getData hands out the selection list itself.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * 尺寸
 */
public class MyGridView2Adapter extends BaseAdapter {
	private List<Size> list;
	private Context context;
	private LayoutInflater inflater;
	private ViewHolder viewHolder = null;
	private String name;
	/**
	 * Selected sizes in the order they were picked; membership follows Size.equals.
	 */
	private List<Size> selectSize = new ArrayList<Size>();
	/**
	 * Preselected sizes already added to the selection once.
	 */
	private List<Size> seededSize = new ArrayList<Size>();
	public MyGridView2Adapter(Context context,List<Size> list){
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}
	
	public int onDataChange(List<Size> list){
		this.list = list;
		notifyDataSetChanged();
		return getCount();
		
	}
	/**
	 * 清空
	 */
	public void clear(){
		// This empties the caller's list too, since the adapter holds the same reference.
		list.clear();
		selectSize.clear();
		seededSize.clear();
		notifyDataSetChanged();
	}
	/**
	 * Returns the live list, so later clicks keep changing what the caller holds.
	 */
	public List<Size> getData(){
		return selectSize;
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
		Size s = list.get(position);
		name = s.getSizeName();
		int selbj = s.getSelbj();
		viewHolder.cb.setText(name);
		viewHolder.cb.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The click toggles membership; the box's own checked state changes on its own, so
				// both stay in step.
				if(selectSize.contains(list.get(position))){
					selectSize.remove(list.get(position));
				}else{
					selectSize.add(list.get(position));					
				}
			}
		});
		// Example: a size with selbj 1 is bound and added to both lists; the user clears it; when
		// it is bound again seededSize already holds it, so it stays unchecked.
		if(selbj==1 && !seededSize.contains(s)){
			seededSize.add(s);
			if(!selectSize.contains(list.get(position))){
				selectSize.add(list.get(position));
			}
		}
		// Set after the listener is attached; setChecked does not fire the click listener, so this
		// does not change the selection.
		viewHolder.cb.setChecked(selectSize.contains(s));
		return convertView;
	}
	
	class ViewHolder{
		CheckBox cb;
	}

}
