/*
 * Backs a list of Bluetooth device rows, one per BlueToothBean, each showing the device name with
 * a short address tag and a connection-state label. Callers add, remove or replace beans and set
 * state codes. Adding, deleting, clearing and replacing redraw the list through
 * notifyDataSetChanged, but setState does not. getView inflates a new row on every call and maps
 * state codes 0 to 3 onto the label and a spinner.
 */
package com.calsatro.skydstore.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.bean.BlueToothBean;

import java.util.ArrayList;
import java.util.List;

// 设备信息
public class DeviceAdapter2 extends BaseAdapter {

	private int selectPosition = -1;// 选中的位置

	/**
	 * onDataChanged swaps in the caller's list itself, and getList returns this same object, so
	 * edits made through either reference show up here.
	 */
	private List<BlueToothBean> list = new ArrayList<BlueToothBean>();

	private LayoutInflater flater;
	
	private Context context;
	
	

	public DeviceAdapter2(Context context) {
		this.flater = LayoutInflater.from(context);
		this.context=context;
	}
	
	public List<BlueToothBean> getList(){
		return list;
	}
	
	/**
	 * Changes only the bean and does not redraw; the caller must call notifyDataSetChanged
	 * afterwards. postion must be in 0..size-1.
	 */
	public void setState(int postion,int state){
		if(list!=null && list.size()!=0){
			list.get(postion).setState(state);
		}
		
	}

	@Override
	public int getCount() {
		// A null list, possible through onDataChanged(null), counts as zero rows.
		return list == null ? 0 : list.size();
	}

	public void addDevice(BlueToothBean bean) {
		// Duplicates are judged by BlueToothBean.equals, and the view is notified even when
		// nothing was added.
		if (!list.contains(bean)) {
			list.add(bean);
		}
		
		notifyDataSetChanged();
	}

	public void deleteDevice(BlueToothBean bean) {
		int index=list.indexOf(bean);
		if(index!=-1){
			list.remove(index);
			notifyDataSetChanged();
		}
		
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	
	public void onDataChanged(List<BlueToothBean> list){
		this.list=list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv;
		  TextView tv_state;
		  LinearLayout ll_state;
		  ProgressBar im_state;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// 每次都重新加载条目视图
		if (true) {
			// The condition is constant, so every call inflates a fresh row and convertView is
			// never reused.
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.device_item, null);
			holder.tv = (TextView)convertView
					.findViewById(R.id.tv_device);
			holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
    		holder.ll_state=(LinearLayout) convertView.findViewById(R.id.ll_state);
    		holder.im_state=(ProgressBar) convertView.findViewById(R.id.im_state);
			convertView.setTag(holder);
			holder.tv.setTag(position);
		}else{
			holder = (ViewHolder) convertView.getTag();  
		}
		BluetoothDevice device = list.get(position).getDevice();
		int state=list.get(position).getState();
		
		// States 0 and 1 both show "已断开" without the spinner, 2 shows "正在连接" with the spinner, and
		// 3 shows "已连接"; any other code keeps the layout defaults.
		switch (state) {
		case 0:
		case 1:
			Log.e("infoitem","已断开");
			holder.ll_state.setVisibility(View.VISIBLE);
    		holder.tv_state.setText("已断开");
    		holder.im_state.setVisibility(View.GONE);
    		
			break;
		case 2:
			Log.e("infoitem","正在连接");
			holder.ll_state.setVisibility(View.VISIBLE);
    		holder.tv_state.setText("正在连接");
    		holder.im_state.setVisibility(View.VISIBLE);
			
			break;

		case 3:
			Log.e("infoitem","已连接");
			holder.ll_state.setVisibility(View.VISIBLE);
    		holder.tv_state.setText("已连接");
    		holder.im_state.setVisibility(View.GONE);
			
			break;
		}
		// A null or empty name leaves the label text unset.
		if(device.getName()!=null && device.getName().length() > 0){
		
			
			String address=device.getAddress();
			
				// Keeps the fifth and the last character: for 00:11:22:33:44:55 that gives "1" +
				// "5", so the row reads Name(15).
				address=address.substring(4,5)+address.substring(address.length()-1);
				holder.tv.setText(device.getName() + "("+address+")");
			
		}
		return convertView;
	}

	public void setSelectByPosition(int position) {
		selectPosition = position;
	}

	/**
	 * Scans every bean and overwrites i on each match, so the last match wins, and indexOf then
	 * returns the first position equal to it. Returns -1 when nothing matches.
	 */
	public int getPosiontByAddress(String address) {
    int i=-1;
		for (BlueToothBean item:list) {
			if (item.getDevice().getAddress().equals(address)) {
				i=list.indexOf(item);
				
			}
		}
		return i;
	}
}
