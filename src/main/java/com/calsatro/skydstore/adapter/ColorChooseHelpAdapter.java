/*
 * Lists colours with a checkbox each, where the checkbox reflects the colour's selbj flag (1
 * checked, 0 unchecked). Alongside this, map records checked state by position. checkSelbj seeds
 * the map from selbj when the list is set or grows, and updateBox adjusts single positions
 * afterwards. getView reads selbj, not the map, when setting the checkbox.
 */
package com.calsatro.skydstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;

import java.util.HashMap;
import java.util.List;

/**
 * 颜色选择器相关adapter
 *
 */
@SuppressLint("UseSparseArrays")
public class ColorChooseHelpAdapter extends BaseAdapter {

	private List<Color> list;
 	private Context context ;
	private LayoutInflater inflater;
	//记录每一项的选中状态
	HashMap<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	
	public ColorChooseHelpAdapter(Context context,List<Color> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		checkSelbj(list);
	}
	
	public void clear(){
		this.list.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * 添加
	 */
	public int addItem(Color item){
		this.list.add(0, item);
		notifyDataSetChanged();
		// The view is notified before the map is reseeded; after the insert, positions shift by
		// one, so entries are rewritten from the shifted list.
		checkSelbj(list);
		return getCount();
	}
	
	public void onDateChange(List<Color> list){
		this.list = list;
		// This does not call notifyDataSetChanged, so views change only on the next redraw or
		// notify.
		checkSelbj(list);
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
	public View getView(int position, View contentView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		if (viewHolder==null) {
			viewHolder =new ViewHolder();
			// A new row view is inflated on each call, so the checkbox starts from its layout
			// state before being set from selbj below.
			contentView = inflater.inflate(R.layout.activity_colorchoose_help_item, null);
			viewHolder.nameView =(TextView) contentView.findViewById(R.id.colorNametv_ch_i);
			viewHolder.choiceBox = (CheckBox) contentView.findViewById(R.id.colorCheck_ch_i);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		Color color = list.get(position);
		viewHolder.nameView.setText(color.getColorName());
		
		//解决checkbox 错乱
		if (color.getSelbj()==1) {
			viewHolder.choiceBox.setChecked(true);
		}else if (color.getSelbj() == 0) {
			viewHolder.choiceBox.setChecked(false);
		}
		
		return contentView;
	}

	class ViewHolder{
		TextView nameView ;
		CheckBox choiceBox ;
	}
	
	/**
	 * 更新map中该项的选中状态
	 */
	public void updateBox(int position, Boolean isCheck) {
		// Unchecked positions are removed rather than stored as false, whereas checkSelbj stores
		// false.
		if (isCheck) {
			map.put(Integer.valueOf(position), Boolean.TRUE);
		} else {
			map.remove(Integer.valueOf(position));
		}
	}
	
	public void checkSelbj(List<Color> list){
		System.out.println(list.size()+"size............");
		// For ten or more colours, only the last ten positions are seeded: with 15 colours, i runs
		// from 5 to 14. The map is not cleared here, so entries for other positions remain from
		// earlier calls.
		if (list.size()<10) {
			System.out.println("小于 10");
			for (int i = 0; i < list.size(); i++) {
				int selbj = list.get(i).getSelbj();
				if (selbj==1) {
					map.put(i, true);
				}else{
					map.put(i, false);
				}
			}
		}else{
			System.out.println("大于  10");
			for (int i = list.size()-10; i < list.size(); i++) {
				int selbj = list.get(i).getSelbj();
				if (selbj==1) {
					map.put(i, true);
				}else{
					map.put(i, false);
				}
			}
		}
	}
}
