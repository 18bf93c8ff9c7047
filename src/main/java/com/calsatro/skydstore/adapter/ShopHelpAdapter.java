/*
 * Binds a list of WareHouse records to rows that each show only the house name. The adapter keeps
 * the caller's list by reference. onDateChange swaps that list, while addItem and clear change it
 * in place, and each of them calls notifyDataSetChanged so the attached list view redraws.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareHouse;

import java.util.ArrayList;
import java.util.List;

/**
* @ClassName: ShopHelpAdapter 
* @Description: 店铺辅助列表适配器
*/ 
public class ShopHelpAdapter extends BaseAdapter {
	
	private Context context;
	private List<WareHouse> list;
	private LayoutInflater inflater;

	public ShopHelpAdapter(Context context,    ArrayList<WareHouse> result) {
		this.context = context;
		// The list is kept by reference, so addItem and clear also change the caller's list.
		this.list=result;
		inflater = LayoutInflater.from(context);
		
	}


	public void onDateChange(List<WareHouse> wareList) {
		this.list = wareList;
		notifyDataSetChanged();
	}
	
	//添加条目
	public int addItem(WareHouse wareHouse){
		// New entries go to index 0 so they appear first; the return value is the new row count.
		list.add(0, wareHouse);
		notifyDataSetChanged();
		return getCount();
		
	}
	//清空列表
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		// A null list counts as empty.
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// 每次都重新创建视图，不复用缓存的view
		if ( null ==viewHolder) {
			viewHolder=new ViewHolder();
			
			view = inflater.inflate(R.layout.activity_help_item, null);
			viewHolder.nameView = (TextView) view.findViewById(R.id.Nametv_help_i);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		
		WareHouse store = list.get(position);
		viewHolder.nameView.setText(store.getHousename());
		
		return view;
	}

	class ViewHolder {
		TextView nameView;
	}

	
}
