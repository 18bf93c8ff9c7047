/*
 * Feeds a list of products, each held as a raw String array, plus one trailing "add" cell.
 * getCount reports one more than the list size, and getView uses the position equal to the list
 * size to show the add layout and hide the product details. Product cells read the name from index
 * 1, the price from index 4 and an image name from index 5. Images load through Glide from
 * IMAGE_HOST, with default_photo as the placeholder. The list can be replaced, cleared or
 * shortened, and each change triggers a redraw.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;

import java.util.List;

public class ChannelwareAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
    private List<String[]> list;
    
	public ChannelwareAdapter(Context context, List<String[]> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Replaces the list reference and returns getCount, which counts the add cell, so an empty
	 * list returns 1.
	 */
	public int onDataChange(List<String[]> list) {
		this.list = list;
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Empties the caller's list in place, because the adapter shares that list object.
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Removes the element at position and shifts later items down. position must be below
	 * list.size(), since the add cell has no backing element.
	 */
	public void deleteItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	
	
	@Override
	public int getCount() {
		// The extra slot is the add cell. With three products, positions 0 to 2 are products and
		// position 3 is the add entry.
		return list.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Valid only for positions below list.size(); the add cell's position has no element.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Row views are reused here, so both layouts get their visibility set explicitly on every
		// bind.
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fragment_channel_ware_item, null);
			viewHolder.tv_wareno=(TextView) convertView.findViewById(R.id.tv_channelware_wareno);
			viewHolder.tv_warename=(TextView) convertView.findViewById(R.id.tv_channelware_warename);
			viewHolder.tv_price=(TextView) convertView.findViewById(R.id.tv_channelware_price);
			viewHolder.iv_pic=(ImageView) convertView.findViewById(R.id.iv_channelware_image);
			viewHolder.iv_add=(ImageView) convertView.findViewById(R.id.iv_channelware_add);
			viewHolder.linear_add=(LinearLayout) convertView.findViewById(R.id.linear_channelware_add);
			viewHolder.linear_desc=(LinearLayout) convertView.findViewById(R.id.linear_channelware_desc);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// 最后一项为“添加”入口
		if(position==list.size()){
			viewHolder.linear_add.setVisibility(View.VISIBLE);
			viewHolder.linear_desc.setVisibility(View.GONE);
		}else{
			viewHolder.linear_add.setVisibility(View.GONE);
			viewHolder.linear_desc.setVisibility(View.VISIBLE);
			
			// Each array needs at least six entries, since indices 1, 4 and 5 are read. A shorter
			// array throws ArrayIndexOutOfBoundsException.
			String[] array=list.get(position);
			
			String wareName=array[1];
	    	String price=array[4];
	    	String imageName0=array[5];
			String imagePath="";
		
			viewHolder.tv_warename.setText(wareName);
	    	viewHolder.tv_price.setText(price);
	    	imagePath=Constants.IMAGE_HOST+imageName0;
		    Glide.with(context).load(imagePath).crossFade().placeholder(R.drawable.default_photo).into(viewHolder.iv_pic);
		
		}
		
		return convertView;
	}

	class ViewHolder {
	
		TextView tv_wareno;
		TextView tv_warename;
		TextView tv_price;
		ImageView iv_pic;
		ImageView iv_add;
		LinearLayout linear_add,linear_desc;
	}

}
