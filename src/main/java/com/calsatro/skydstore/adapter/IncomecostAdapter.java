/*
 * Backs a list of cost records: each Incomecost becomes one row showing note number, date, cost
 * type name, operator, customer and amount, with the note number coloured by statetag. updateItem,
 * addItem, deleteItem, clear and onDateChanged change the held list and then call
 * notifyDataSetChanged so the list view redraws. updateItem and addItem rewrite the amount to two
 * decimals before storing it, and getSun adds every row's amount into one two-decimal string.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Incomecost;

import java.text.DecimalFormat;
import java.util.List;

//费用详情adapter
public class IncomecostAdapter extends BaseAdapter {
	private Context context; 
	private LayoutInflater flater;
	/**
	 * Holds the caller's list instance itself, so every edit below changes that same list object.
	 */
	private List<Incomecost> list;
	 /**
	  * Scratch values used only by getSun, which resets both on each call.
	  */
	 private double sun;
	 private double sun2;

	public IncomecostAdapter(Context context, List<Incomecost> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	// 更新列表项
		public void updateItem(int selected, Incomecost incomeData) {
		    // A non-numeric amount throws NumberFormatException here, before the list changes. The
		    // "####0.00" pattern keeps at least one integer digit and exactly two decimals, so
		    // "12.5" is stored as "12.50" and ".5" as "0.50".
		    double curr = Double.parseDouble(incomeData.getCurr());  
	        DecimalFormat df = new DecimalFormat("####0.00");  
	        incomeData.setCurr(df.format(curr)); 
			list.set(selected, incomeData);
			notifyDataSetChanged();
		}

	// 添加一个元素
	public int addItem(Incomecost incomeData) {
		double curr = Double.parseDouble(incomeData.getCurr());  
        DecimalFormat df = new DecimalFormat("####0.00");  
        incomeData.setCurr(df.format(curr));  

		// Index 0 puts the new record at the top of the list; the returned value is the new row
		// count.
		list.add(0, incomeData);
		notifyDataSetChanged();
		return this.getCount();
	}

	// 删除列表项
	public int deleteItem(int selected) {
		// selected must be an existing index; the rows after it shift up by one.
		list.remove(selected);
		notifyDataSetChanged();
		return this.getCount();
	}
	//清空
	public void clear() {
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

	// 获得View
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// viewHolder starts as null, so the first branch runs on each call: a new row layout is
		// inflated and the recycled convertView is not reused.
		ViewHolder viewHolder = null;
		// 每次都重新加载布局
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_income_item, null);
			viewHolder.notenoTxt = (TextView) convertView
					.findViewById(R.id.noteno_view_in);
			viewHolder.dateTxt = (TextView) convertView
					.findViewById(R.id.notedate_view_in);
			viewHolder.cgnameTxt = (TextView) convertView
					.findViewById(R.id.commonnamem_view_in);
			viewHolder.operantTxt = (TextView) convertView
					.findViewById(R.id.operant_view_in);
			viewHolder.custnameTxt = (TextView) convertView
					.findViewById(R.id.custname_view_in);
			viewHolder.currTxt = (TextView) convertView
					.findViewById(R.id.curr_view_in);
			viewHolder.notenoTxt.setTag(position);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Incomecost income = list.get(position);

		// statetag 1 colours the note number with note_commit and 0 with note_color; any other
		// value leaves all six texts of the new row as the layout defines them.
		int statetag = income.getStatetag();
		if (statetag == 1) {
			viewHolder.notenoTxt.setText(income.getNoteno());
			viewHolder.notenoTxt.setTextColor(context.getResources().getColor(
					R.color.note_commit));
			viewHolder.dateTxt.setText(income.getNotedate());
			viewHolder.cgnameTxt.setText(income.getCgname());
			viewHolder.operantTxt.setText(income.getOperant());
			viewHolder.custnameTxt.setText(income.getCustname());
			viewHolder.currTxt.setText(income.getCurr());

		} else if (statetag == 0) {
			viewHolder.notenoTxt.setText(income.getNoteno());
			viewHolder.notenoTxt.setTextColor(context.getResources().getColor(
					R.color.note_color));
			viewHolder.dateTxt.setText(income.getNotedate());
			viewHolder.cgnameTxt.setText(income.getCgname());
			viewHolder.operantTxt.setText(income.getOperant());
			viewHolder.custnameTxt.setText(income.getCustname());
			viewHolder.currTxt.setText(income.getCurr());

		}
		return convertView;
	}

	class ViewHolder {
		TextView notenoTxt;// 单据
		TextView dateTxt;// 日期
		TextView cgnameTxt;// 费用类型
		TextView operantTxt;// 业务员
		TextView custnameTxt; // 客户
		TextView currTxt;// 金额

	}

	// 更新当前listview
	public void onDateChanged(List<Incomecost> list) {
		this.list = list;
		notifyDataSetChanged();
	}
	/**
	 * A null or empty amount counts as 0, so rows "12.50", "" and "3.00" give "15.50", and an
	 * empty list gives "0.00"; any other non-numeric amount throws NumberFormatException.
	 */
	public String getSun() {
		Log.v("msg", "ahahhahaha");
         sun = 0;
         sun2 = 0;
        if (list.size() == 0) {
            sun = 0;
        } else {
            for (int i = 0; i < list.size(); i++) {
            	String temp = list.get(i).getCurr();
            	if(temp == null || temp.equals("")){
            		temp = "0";
            	}
                sun2 = Double.parseDouble(temp);
                sun = sun2 + sun;
            }
        }

        DecimalFormat df = new DecimalFormat("####0.00");  
  
        return df.format(sun);
    }

}
