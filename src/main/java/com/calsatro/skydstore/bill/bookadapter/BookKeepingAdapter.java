/*
 * Adapts a list of ImageItem to rows that show a colour swatch, the item's warename, and its
 * wareno printed as an amount with two decimals. updateData swaps in a new list and clear empties
 * the current one; both then redraw the list.
 */
package com.calsatro.skydstore.bill.bookadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.ImageItem;

import java.text.DecimalFormat;
import java.util.List;

public class BookKeepingAdapter extends BaseAdapter {
	private Context context = null;
	// 创建一个xml文件加载对象
	private LayoutInflater flater;
	private List<ImageItem> list;
	
	
	
	public BookKeepingAdapter(Context context, List<ImageItem> list) {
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
	 * Keeps the given list object itself, so the caller's later edits to it appear on the next
	 * redraw.
	 */
	public void updateData(List<ImageItem> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	/**
	 * Empties whichever list is current, including one passed to updateData.
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Each row is inflated anew; recycled views are not reused
		if (true) {
			viewHolder = new ViewHolder();
			// 创建视图View与XML之间的具体对应关系
			convertView = flater.inflate(R.layout.activity_bookhelp_item, null);
			// 创建各个界面对象
			viewHolder.nameTxt = (TextView) convertView
					.findViewById(R.id.sortname);
			viewHolder.numberTxt = (TextView) convertView.findViewById(R.id.number1);
			viewHolder.llom=(LinearLayout) convertView.findViewById(R.id.llom);
			viewHolder.llom2=(LinearLayout) convertView.findViewById(R.id.llom2);
			viewHolder.yanse=convertView.findViewById(R.id.yanse);
			viewHolder.RelativeLayout1=(RelativeLayout) convertView.findViewById(R.id.RelativeLayout1);
			viewHolder.nameTxt.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageItem mItem = list.get(position);
		String colorTag=mItem.getColortag();
		// colortag must be a string that Color.parseColor accepts, such as "#RRGGBB"; anything
		// else throws and the row is not drawn.
		viewHolder.yanse.setBackgroundColor(Color.parseColor(colorTag));
		viewHolder.nameTxt.setText(mItem.getWarename());
		DecimalFormat df=new DecimalFormat("#0.00");
		// wareno must parse as a number. The "#0.00" pattern keeps at least one integer digit and
		// exactly two decimals, so "5" shows as "5.00" and "0.5" as "0.50".
		String Amount=df.format(Double.parseDouble(mItem.getWareno()));
		viewHolder.numberTxt.setText(Amount);
		return convertView;
	}

	class ViewHolder {
		RelativeLayout RelativeLayout1;
		TextView nameTxt,numberTxt;
		LinearLayout llom,llom2;
		View yanse;
	}
	
}
