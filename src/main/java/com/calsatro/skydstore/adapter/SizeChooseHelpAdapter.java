/*
 * Shows each Size as a checkbox whose checked state lives in the Size's selbj field (1 checked, 0
 * not). Sizes with isused 1 show disabled, checked and dimmed. Taps write selbj straight into the
 * list and set the public isChoice flag. choiceData sets selbj on every size, and getData gathers
 * the sizes not in use into selectSize.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Size;

import java.util.ArrayList;
import java.util.List;

public class SizeChooseHelpAdapter extends BaseAdapter{
	
	private Context context;
	private List<Size>	list;
	private LayoutInflater inflater;
	private String name;
	private ViewHolder viewHolder = null;
	/**
	 * Kept across getData calls and emptied only by onDataChange and clear; getData returns this
	 * same list.
	 */
	private List<Size> selectSize = new ArrayList<Size>();
	public boolean isChoice;
	
	public SizeChooseHelpAdapter(Context context, List<Size> sizeList) {
		this.context = context;
		this.list = sizeList;
		inflater = LayoutInflater.from(context);
	}
	
	public int onDataChange(List<Size> mlist) {
		selectSize.clear();
		this.list = mlist;
		notifyDataSetChanged();
		return getCount();
	}
	
	public void clear() {
		list.clear();
		selectSize.clear();
		notifyDataSetChanged();
	}
	
	public List<Size> getData(){
		for (int i=0;i<list.size();i++){
			// Picks every size not marked in use, whatever its selbj value.
			if (list.get(i).getIsused()!=1) {
				selectSize.add(list.get(i));
			}
		}
		// 按尺码ID去除重复项
		for (int i = 0; i < selectSize.size(); i++){
		    // Keeps the first of each sizeId, which also drops copies added by an earlier getData
		    // call. j runs backwards so a removal never shifts an index not yet checked. Example:
		    // ids [S,M,S,S] become [S,M].
		    for (int j = selectSize.size() - 1 ; j > i; j--){
		        if (selectSize.get(i).getSizeId().equals(selectSize.get(j).getSizeId())){
		        	selectSize.remove(j);
		        }
		    }
		}
		return selectSize;
	}
	
	public void choiceData(int flag){
		// getView checks only for 1, so any other flag shows enabled boxes unchecked.
		for(int i = 0; i < list.size(); i++){
			Size size = list.get(i);
			size.setSelbj(flag);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		return list != null && list != null ? list.size() : 0;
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
	public View getView(final int position, View view, ViewGroup parent) {
		if (view==null) {
			viewHolder = new ViewHolder();
			
			view = inflater.inflate(R.layout.waremadd_gv_item, null);
			viewHolder.cb = (CheckBox)view.findViewById(R.id.cb_waremadd_itme);
			// The checkbox's own colors are saved so enabled rows can get them back after a
			// recycled row was dimmed.
			viewHolder.textColors = viewHolder.cb.getTextColors();
			view.setTag(viewHolder);
		} else {
			
			viewHolder = (ViewHolder) view.getTag();
		}
		final Size size=list.get(position);
		name = size.getSizeName();
		viewHolder.cb.setText(name);
		int selbj=size.getSelbj();
		int isused = size.getIsused();
		Log.v("info", "selbj="+selbj+"--->isused="+isused);
		// The listener is replaced on each bind, so it writes selbj for this row's current
		// position. No redraw is requested, because the box already shows its new state.
		viewHolder.cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox checkBox = (CheckBox) v;
				if (checkBox.isChecked()) {
					list.get(position).setSelbj(1);
					
				}else{
					list.get(position).setSelbj(0);
				}
				isChoice = true;
			}
		});
		// Both branches set enabled state, alpha, text color and checked state, so a recycled box
		// never keeps the previous size's look. Alpha 100 dims in-use sizes against the full 255.
		if (isused!=1) {
			viewHolder.cb.setEnabled(true);
			if (viewHolder.cb.getBackground() != null) {
				viewHolder.cb.getBackground().setAlpha(255);
			}
			viewHolder.cb.setTextColor(viewHolder.textColors);
			if (selbj==1) {
				viewHolder.cb.setChecked(true);
			}else {
				viewHolder.cb.setChecked(false);
			}
		}else {
			viewHolder.cb.setEnabled(false);
			viewHolder.cb.setChecked(true);
			if (viewHolder.cb.getBackground() != null) {
				viewHolder.cb.getBackground().setAlpha(100);
			}
			viewHolder.cb.setTextColor(ContextCompat.getColor(context, R.color.font_text_hint_color));
		}
		return view;
	}

class ViewHolder {
	CheckBox cb;
	ColorStateList textColors;
	}

}
