/*
 * Shows warehouses as a checkbox list whose checked state is stored in each WareHouse's selbj
 * flag, where 1 means checked. The bulk and single update methods write selbj and then call
 * notifyDataSetChanged. getView redraws every checkbox from selbj, so a recycled row never shows
 * another row's state.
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
import com.calsatro.skydstore.activity.HouseLimit2Activity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.WareHouse;

import java.util.List;

public class HouseLimit2Adapter extends BaseAdapter {
	private Context context;
	private List<WareHouse> list;
	private LayoutInflater inflater;
	/**
	 * These are snapshots of static values from MainActivity and HouseLimit2Activity, taken at
	 * construction.
	 */
	private String accid,emp_epid,login_epid;

	public HouseLimit2Adapter(Context context,List<WareHouse> list){

		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);	
		this.accid = MainActivity.accid;
		this.emp_epid = HouseLimit2Activity.emp_epid;
		this.login_epid = MainActivity.epid;
	}
	
	/**
	 * Swaps in the caller's list reference without copying, so later edits the caller makes to
	 * that list also show at the next redraw.
	 */
	public void onDateChanged (List<WareHouse> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	
	public void setAllChecked(){
		WareHouse Store;
		for (int i = 0; i < list.size(); i++) {
			Store = list.get(i);
			Store.setSelbj(1);
			list.set(i,Store);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Only entries at 1 are reset to 0; any other selbj value is left as is.
	 */
	public void setCancalChecked(){
		WareHouse Store;
		for (int i = 0; i < list.size(); i++) {
			Store = list.get(i);
			if (Store.getSelbj()==1) {
				Store.setSelbj(0);
				list.set(i,Store);
			}
		}
		notifyDataSetChanged();
	}
	
	public void updateSingleStatus(int position,int flag){
		WareHouse Store;
		Store = list.get(position);
		Store.setSelbj(flag);
		list.set(position,Store);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, though getView and the update methods still expect a
		// non-null list.
		return list==null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_houstlimit_item, null);
			viewHolder.tv_houseName = (TextView)convertView.findViewById(R.id.limitname_item);
			viewHolder.cb_houseName = (CheckBox)convertView.findViewById(R.id.limit_cbox_item);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		WareHouse Store = list.get(position);
		Store.getHouseid();
		int selbj = Store.getSelbj();
		if (selbj==1) {
			viewHolder.cb_houseName.setChecked(true);
		}else{
			viewHolder.cb_houseName.setChecked(false);
		}
		viewHolder.tv_houseName.setText(Store.getHousename());
		
		return convertView;
	}
	
	//这是用来优化的
	class ViewHolder {
		TextView tv_houseName;
		CheckBox cb_houseName;
		
	}





}
