/*
 * Shows colours as checkboxes in a grid and keeps selectColor, the list returned by getData, in
 * step with each colour's selbj flag. A click toggles both membership and the flag and reports to
 * an optional listener. Binding a row adds or removes its colour so the list matches selbj.
 * choiceData and onDataChange change flags or data and then rely on rebinding to bring selectColor
 * up to date, so the selection covers only rows that have been bound or clicked.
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
 * 颜色gv 适配
 *
 */
public class ColorGridViewAdapter extends BaseAdapter{

	private List<Color> list;
	private Context context;
	private LayoutInflater inflater;
	private String name;
	private ColorGridViewAdapter.ViewHolder viewHolder = null;
	private onCheckedStateListener listener;
	/**
	 * Holds the selected colours; contains and remove compare with Color's equals.
	 */
	private List<Color> selectColor = new ArrayList<Color>();

	public ColorGridViewAdapter(Context context,List<Color>list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	public int onDataChange(List<Color> list){
		// Selection is cleared before the swap, so colours from the old list are not reported.
		selectColor.clear();
		this.list = list;
		notifyDataSetChanged();
		return getCount();
	}
	
	public void clearSelect(){
		selectColor.clear();
	}
	
	/**
	 * 将所有项的selbj设为type
	 */
	public void choiceData(int type){
		// The flag is set on every item, but selectColor changes only as rows are rebound after
		// the notify.
		for (int i = 0; i < list.size(); i++) {
			Color size = list.get(i);
			size.setSelbj(type);
		}
		notifyDataSetChanged();
	}
	
	public List<Color> getData(){
		// Returns the field itself, so later clicks and binds change the list the caller holds.
		return this.selectColor;
	}
	
	public void clear(){
		this.list.clear();
		this.selectColor.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Both tests check for null, so the count is 0 for a null list and the list's size
		// otherwise.
		return list==null?0:list==null?0:list.size();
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
		
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.waremadd_gv_item, null);
			viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_waremadd_itme);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ColorGridViewAdapter.ViewHolder) convertView.getTag();
		}
		final Color c = list.get(position);
		name = c.getColorName();
		viewHolder.cb.setText(name);
		int selbj = c.getSelbj();
		viewHolder.cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox box = (CheckBox) v;
				if (box.isChecked()) {
				}
				// Toggles by membership rather than by checkbox state: a colour already selected
				// is removed and its flag set to 0; otherwise it is flagged 1 and added.
				if (selectColor.contains(list.get(position))) {
					selectColor.remove(list.get(position));
					list.get(position).setSelbj(0);
				}else{
					list.get(position).setSelbj(1);
					selectColor.add(list.get(position));
				}
				if (listener!=null) {
					// The listener receives 0 as the position, together with the checkbox's state
					// after the click.
					listener.onCheckedState(0, box.isChecked());
				}
			}
		});
		
		//解决checkbox 错乱
		if (selbj==1) {
			viewHolder.cb.setChecked(true);
			if (!selectColor.contains(list.get(position))) {
				selectColor.add(list.get(position));
			}
		}else{
			if (selectColor.contains(list.get(position))) {
				selectColor.remove(list.get(position));
			}
			viewHolder.cb.setChecked(false);
		}
		return convertView;
	}
	

	public void setOnCheckedStateListener(onCheckedStateListener listener) {
		this.listener = listener;
	}

	public  interface onCheckedStateListener{
		public void onCheckedState(int poision,boolean state);
	}
	
	class ViewHolder{
		CheckBox cb ;
	}
}
