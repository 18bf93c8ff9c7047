/*
 * Lists WareCode entries as rows of name, number, units, brand and retail price. The adapter works
 * directly on the list it is handed. The mutators change that list in place and redraw, while
 * onDateChange swaps in a different list.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareCode;

import java.util.List;

public class WareCodeAdapter extends BaseAdapter {
	private Context context;
	private List<WareCode> list;
	private LayoutInflater inFlater;
	
	public WareCodeAdapter (Context context,List<WareCode> list){
		this.context = context;
		this.list = list;
		this.inFlater = LayoutInflater.from(context);
	}
	
	/**
	 * 数据改变的时候，改变adapter中数据
	 * @param wareCodes 改变的数据集合
	 */
	public void onDateChange(List<WareCode> wareCodes) {
		// Replaces the reference rather than copying, so later add, delete and clear calls act on
		// wareCodes itself.
		this.list = wareCodes;
		notifyDataSetChanged();
	}
	
	public void Update(int position,WareCode goodsCode){
		// Overwrites the entry at position in the shared list; the index must already exist.
		list.set(position, goodsCode);
		notifyDataSetChanged();
	}
	
	/**
	 * Inserts at index 0 so the newest code shows at the top, and returns the new count, for
	 * example 4 after adding to 3 items.
	 */
	public int addItem(WareCode goodsCode){
		list.add(0, goodsCode);
		notifyDataSetChanged();
		return getCount();
	}
	
	/**
	 * Returns the count after removal; position must be within 0 to count-1, or List.remove
	 * throws.
	 */
	public int deleItem(int position){
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}
	
	public void clear(){
		list.clear();
		notifyDataSetChanged();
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
	
	class ViewHolder{
		TextView wareName;
		TextView wareNo;
		TextView units;
		TextView brandName;
		TextView retailSale;
		
	}

	@Override
	public View getView(int position, View contentView, final ViewGroup parent) {
		ViewHolder viewHolder = null;
		//对view进行复用
		if(contentView == null){
			viewHolder = new ViewHolder();
			//加载布局
			contentView = inFlater.inflate(R.layout.activity_warecode_item, null);
			//绑定id
			viewHolder.wareName = (TextView) contentView.findViewById(R.id.warename_item);
			viewHolder.wareNo = (TextView) contentView.findViewById(R.id.wareno_item);
			viewHolder.units = (TextView) contentView.findViewById(R.id.measurment_item);
			viewHolder.brandName = (TextView) contentView.findViewById(R.id.brand_item);
			viewHolder.retailSale = (TextView) contentView.findViewById(R.id.sale_item);
			
			viewHolder.wareName.setTag(position);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		
		WareCode wareCode = list.get(position);
		viewHolder.wareName.setText(wareCode.getWarename());
		viewHolder.wareNo.setText(wareCode.getWareno());
		viewHolder.units.setText(wareCode.getUnits());
		viewHolder.brandName.setText(wareCode.getBrandName());
		viewHolder.retailSale.setText(wareCode.getRetailsale());
		return contentView;
	}
  

	
	
}
