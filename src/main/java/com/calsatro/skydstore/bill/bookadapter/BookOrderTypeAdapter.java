/*
 * Adapts a list of Kcjgfx to rows with a colour swatch chosen by lockedTag, the sortName, and
 * numberRatio printed with two decimals. updateNumberStatus keeps a single-selection marker in the
 * ordAmount field. The caller passes the newly tapped position and the previously marked one, and
 * the adapter moves the "1" from the old item to the new one. updateData replaces the list and
 * clear empties it, each followed by a redraw. The caller has to track the previous index itself,
 * because the adapter does not remember it.
 */
package com.calsatro.skydstore.bill.bookadapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Kcjgfx;

import java.text.DecimalFormat;
import java.util.List;

public class BookOrderTypeAdapter extends BaseAdapter {
	private Context context = null;
	// 创建一个xml文件加载对象
	private LayoutInflater flater;
	private List<Kcjgfx> list;
	
	
	
	public BookOrderTypeAdapter(Context context, List<Kcjgfx> list) {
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
	 * mNum is the previously marked index, or -1 when nothing has been marked yet. For example,
	 * with item 2 marked, tapping item 5 calls (5, 2): item 2 becomes "0" and item 5 becomes "1".
	 * Passing the same index for both leaves that item at "1".
	 */
	public void updateNumberStatus(int postion, int mNum) {
		if (mNum == -1) {
			Log.v("lk", "第一次点击");
		} else {
			// mNum must be a valid index here; any value other than -1 that lies outside the list
			// throws.
			list.get(mNum).setOrdAmount("0");
		}
		Kcjgfx cs = list.get(postion);
		cs.setOrdAmount("1");
		list.set(postion, cs);
		notifyDataSetChanged();
	}
	/**
	 * Stores the passed list object itself, so later calls such as updateNumberStatus modify the
	 * caller's list.
	 */
	public void updateData(List<Kcjgfx> list) {
		this.list = list;
		notifyDataSetChanged();
	}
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
			convertView = flater.inflate(R.layout.activity_bookchart_item, null);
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
		Kcjgfx mItem = list.get(position);
		// lockedTag values 1 to 10 each get a fixed swatch colour. A null tag, or one that is not
		// an integer string, throws NumberFormatException.
		if(Integer.valueOf(mItem.getLockedTag())==1){
			viewHolder.yanse.setBackgroundColor(Color.rgb(6, 83, 129));
		}else if(Integer.valueOf(mItem.getLockedTag())==2){
			viewHolder.yanse.setBackgroundColor(Color.rgb(1, 116, 184));
		}else if(Integer.valueOf(mItem.getLockedTag())==3){
			viewHolder.yanse.setBackgroundColor(Color.rgb(52, 178, 228));
		}else if(Integer.valueOf(mItem.getLockedTag())==4){
			viewHolder.yanse.setBackgroundColor(Color.rgb(27, 168, 181));
		}else if(Integer.valueOf(mItem.getLockedTag())==5){
			viewHolder.yanse.setBackgroundColor(Color.rgb(100, 208, 218));
		}else if(Integer.valueOf(mItem.getLockedTag())==6){
			viewHolder.yanse.setBackgroundColor(Color.rgb(255, 201, 95));
		}else if(Integer.valueOf(mItem.getLockedTag())==7){
			viewHolder.yanse.setBackgroundColor(Color.rgb(255, 153, 52));
		}else if(Integer.valueOf(mItem.getLockedTag())==8){
			viewHolder.yanse.setBackgroundColor(Color.rgb(228, 72, 86));
		}else if(Integer.valueOf(mItem.getLockedTag())==9){
			viewHolder.yanse.setBackgroundColor(Color.rgb(255, 220, 188));
		}else if(Integer.valueOf(mItem.getLockedTag())==10){
			viewHolder.yanse.setBackgroundColor(Color.rgb(249, 192, 81));
		}else {
			// Fallback colour for any integer outside 1 to 10, for example 0 or 11.
			viewHolder.yanse.setBackgroundColor(Color.rgb(50, 58, 69));
		}
		viewHolder.nameTxt.setText(mItem.getSortName());
		DecimalFormat df=new DecimalFormat("#0.00");
		// numberRatio must parse as a double. For example, "12.3" is shown as "12.30" and "7" as
		// "7.00".
		String Amount=df.format(Double.parseDouble(mItem.getNumberRatio()));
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
