/*
 * Binds Cgdhwctj records to rows of activity_wctj_item, showing each item's name and number, an
 * optional color and size, and ordered, finished and unfinished amounts. getView looks up the row
 * views, copies the record's strings into them and tints amounts of exactly "0" with the
 * common_underline color. updateData replaces the backing list and triggers a redraw.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Cgdhwctj;

import java.util.List;

public class CgdhwctjAdapter extends BaseAdapter {
	private List<Cgdhwctj> list;
	private Context context;
	private LayoutInflater flater;

	public CgdhwctjAdapter(Context context, List<Cgdhwctj> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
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

	/**
	 * Keeps the caller's list reference rather than a copy, then asks the view to rebind.
	 */
	public void updateData(List<Cgdhwctj> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 每次都重新创建视图，不复用 convertView
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_wctj_item, null);
			viewHolder.sort1Txt = (TextView) convertView
					.findViewById(R.id.sort1);
			viewHolder.sort2Txt = (TextView) convertView
					.findViewById(R.id.sort2);
			viewHolder.sort3Txt = (TextView) convertView
					.findViewById(R.id.sort3);
			viewHolder.orderAmountTxt = (TextView) convertView
					.findViewById(R.id.orderAmount_item);
			viewHolder.finishAmountTxt = (TextView) convertView
					.findViewById(R.id.finishAmount_item);
			viewHolder.unfinishAmountTxt = (TextView) convertView
					.findViewById(R.id.unfinishedAmount_item);
			viewHolder.sort1Txt.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Cgdhwctj cgwctj =  list.get(position);
		String wareNamestr = cgwctj.getWareName();
		String warenostr = cgwctj.getWareNo();
		// Name and number share one cell on two lines: name "A" with number "B" renders as "A"
		// above "B".
		viewHolder.sort1Txt.setText(wareNamestr+"\r\n"+warenostr);
		String color = cgwctj.getColorName();
		String Size = cgwctj.getSizeName();
		// The color and size cells are made visible and filled only when the record has a value. A
		// null leaves the cell as the layout defines it.
		if(color != null)
		{
			viewHolder.sort2Txt.setVisibility(View.VISIBLE);
			viewHolder.sort2Txt.setText(color);
		}
		if(Size !=null)
		{
			viewHolder.sort3Txt.setVisibility(View.VISIBLE);
			viewHolder.sort3Txt.setText(Size);
		}
		
		
		// Both the order and finished amounts arrive as strings and must be non-null. Only the
		// exact text "0" is tinted, so "0.0" or " 0" keep the default color.
		String orderAmountstr = cgwctj.getOrderAmount();
		//没有显示个0
		if(orderAmountstr.equals("0")){
			viewHolder.orderAmountTxt.setTextColor(context.getResources().getColor(
					R.color.common_underline));
			
		}
		viewHolder.orderAmountTxt
				.setText(orderAmountstr);
		
		String finishAmountstr =cgwctj.getFinishAmount();
	    //没有显示个0
		if(finishAmountstr.equals("0")){
			viewHolder.finishAmountTxt.setTextColor(context.getResources().getColor(
					R.color.common_underline));
			
		}
		viewHolder.finishAmountTxt
				.setText(finishAmountstr);
		// The unfinished amount is shown as given, with no zero check.
		viewHolder.unfinishAmountTxt
				.setText(cgwctj.getUnfinishAmount());
		return convertView;
	}

	class ViewHolder {

		TextView sort1Txt;
		TextView sort2Txt;
		TextView sort3Txt;
		TextView orderAmountTxt;
		TextView finishAmountTxt;
		TextView unfinishAmountTxt;
	}
}
