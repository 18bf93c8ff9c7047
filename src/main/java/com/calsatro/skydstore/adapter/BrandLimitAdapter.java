/*
 * Shows brands with checkboxes whose checked state lives in a map keyed by row index, separate
 * from Brand.selbj after seeding. checkBox copies selbj into the map when the adapter is built and
 * whenever the list is replaced, and upChecked overwrites a single entry. getView reads only the
 * map, so a row with no entry shows as unchecked.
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
import com.calsatro.skydstore.domain.Brand;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class BrandLimitAdapter extends BaseAdapter{
	private Context context;
	private List<Brand> list ; 
	private LayoutInflater flater; 
	/**
	 * Keys are row indexes; entries are never cleared, so after a list swap, indexes not seeded
	 * again keep their earlier values.
	 */
	private Map<Integer, Boolean> map= new HashMap<Integer, Boolean>(); 
	public BrandLimitAdapter(Context context, List<Brand> list) {
		super();
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
		checkBox(list);
	}
	public void onDateChanged(List<Brand> list){
		this.list = list;
		Log.v("msg", "listsize ..." + list.size());
		checkBox(list);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Unlike the other adapters, a null list throws here.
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
		if (viewHolder == null) {
            viewHolder = new ViewHolder();
            contentView = flater.inflate(R.layout.activity_houstlimit_item,
                    null);
            viewHolder.nameView = (TextView) contentView.findViewById(R.id.limitname_item);
            viewHolder.choicebox = (CheckBox)contentView.findViewById(R.id.limit_cbox_item);
            contentView.setTag(Integer.valueOf(position));
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
		Brand object = list.get(position);
		
		viewHolder.nameView.setText(object.getBrandName());
		// With no entries at all, every row is unchecked.
		if (map.size() == 0) {
             viewHolder.choicebox.setChecked(false);
        }else{
        	  viewHolder.choicebox.setChecked(Boolean.TRUE.equals(map.get(position)));
        }      
		return contentView;
	}
	
	class ViewHolder {
		TextView nameView;
		CheckBox choicebox;
    }
	
	/**
	 * Lists of ten or more seed only the last ten indexes, so a size of 14 seeds 4 to 13; shorter
	 * lists seed every index, with selbj 1 stored as true and anything else as false.
	 */
	public void checkBox(List<Brand> list){
		if(list.size() >= 10){
			for(int i =  list.size() - 10;i < list.size();i++){
				int selbj = list.get(i).getSelbj();
				if(selbj == 1){
					Log.v("msg","zheshii" + i);
					map.put(i, true);
				}else{
					map.put(i, false);
					Log.v("msg","zheshii" + i);
				}
			}
		}else{
			for(int i =  0;i < list.size();i++){
				int selbj = list.get(i).getSelbj();
				if(selbj == 1){
					Log.v("msg","zheshii" + i);
					map.put(i, true);
				}else{
					map.put(i, false);
					Log.v("msg","zheshii" + i);
				}
				
		}
	}
	}
	
	/**
	 * Does not call notifyDataSetChanged, so the new state shows only when the row is next drawn.
	 */
	public void upChecked(int i, Boolean b){
            if(b){
                    map.put(i, true);
            }else{
            	   map.put(i, false);
            }
    }
	

}
