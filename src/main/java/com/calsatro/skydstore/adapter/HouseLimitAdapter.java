/*
 * Shows warehouses with checkboxes whose checked state lives in a position-keyed map rather than
 * in the WareHouse objects. checkBox fills the map from each item's selbj when the adapter is
 * built or its list is replaced. upChecked writes single positions, and getView reads the map for
 * each row.
 */
package com.calsatro.skydstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareHouse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class HouseLimitAdapter extends BaseAdapter {
	private Context context;
	private List<WareHouse> list;
	private LayoutInflater flater;
	/**
	 * Keys are list positions, so the map must be rebuilt through checkBox whenever items are
	 * reordered or replaced.
	 */
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	public HouseLimitAdapter(Context context,List<WareHouse> list){

		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);	
		checkBox(list);
	}
	
	public void onDateChanged (List<WareHouse> list) {
		this.list = list;
		checkBox(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}



	@Override
	public Object getItem(int index) {
		return list.get(index);
	}



	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// 每次都重新创建条目视图，tag 保存的是位置而不是 ViewHolder
		if (true) {
			viewHolder=new ViewHolder();
			contentView = flater.inflate(R.layout.activity_houstlimit_item, null);
			viewHolder.nameView = (TextView) contentView.findViewById(R.id.limitname_item);
			viewHolder.choicebox = (CheckBox) contentView.findViewById(R.id.limit_cbox_item);
			contentView.setTag(position);
		}else{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		WareHouse wareHouse = list.get(position);
		viewHolder.nameView.setText(wareHouse.getHousename());
		// A position with no map entry is drawn unchecked.
		if (map.size() == 0) {
			viewHolder.choicebox.setChecked(false);
		}else{
			viewHolder.choicebox.setChecked(Boolean.TRUE.equals(map.get(position)));
		}

		return contentView;
		
	}
	
	public void checkBox(List<WareHouse> list){
		//只更新最后10个仓库的选中状态
		if (list.size()>=10) {
			for (int i = (list.size() - 10); i < list.size(); i++){
				 int selbj = list.get(i).getSelbj();
					if (selbj == 1) {
						Log.v("msg","zheshii"+i);
						map.put(i, true);
					}else{
						map.put(i, false);
						Log.v("msg","zheshii"+i);
					}
			}
		}else {
			for (int i = 0; i < list.size(); i++){
				 int selbj = list.get(i).getSelbj();
				if (selbj == 1) {
					Log.v("msg","zheshii"+i);
					map.put(i, true);
				}else{
					map.put(i, false);
					Log.v("msg","zheshii"+i);
				}
		    }
		}
	}
	//修改数据源里面的数据。
	public void upChecked(int position,Boolean b){

		if (b) {
			map.put(position, true);
		}else {
			map.put(position, false);
		}
	}
	class ViewHolder {
		TextView nameView;
		CheckBox choicebox;
		
	}




}
