/*
 * Backs a list of discount records: each Incomedisc becomes one row with note number, date,
 * customer, operator and amount, and the note number is coloured by statetag. addItem, updateItem,
 * deleteItem, clear and onDateChanged change the held list and then call notifyDataSetChanged.
 * addItem and updateItem first reformat the amount to two decimals, and getSun totals all amounts
 * as a two-decimal string.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Incomedisc;

import java.text.DecimalFormat;
import java.util.List;

//优惠adapter
public class IncomediscAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	private List<Incomedisc> list;
	private double sun;
	private double sun2;

	public IncomediscAdapter(Context context, List<Incomedisc> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	// 添加一个元素
	public int addItem(Incomedisc incomeData) {
		// Parses and then formats with "####0.00", so "20" is stored as "20.00"; a non-numeric
		// amount throws NumberFormatException before the list changes.
		double curr = Double.parseDouble(incomeData.getCurr());  
	    DecimalFormat df = new DecimalFormat("####0.00");  
	    incomeData.setCurr(df.format(curr)); 
		// Index 0 puts the new record at the top; the result is the new row count.
		list.add(0, incomeData);
		notifyDataSetChanged();
		return this.getCount();
	}

	// 更新列表项
		public void updateItem(int selected, Incomedisc incomeData) {
			double curr = Double.parseDouble(incomeData.getCurr());  
	        DecimalFormat df = new DecimalFormat("####0.00");  
	        incomeData.setCurr(df.format(curr)); 
			list.set(selected, incomeData);
			notifyDataSetChanged();
		}

	// 删除列表项
	public int deleteItem(int selected) {
		// selected must be an existing index; later rows shift up by one.
		list.remove(selected);
		notifyDataSetChanged();
		return this.getCount();
	}

	// 清空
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
	public View getView(final int position, View contentView, ViewGroup parent) {
		// viewHolder starts as null, so a fresh activity_disc_item row is inflated on each call.
		ViewHolder viewHolder = null;
		// 每次都重新加载布局
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			contentView = flater.inflate(R.layout.activity_disc_item, null);
			viewHolder.notenoTxt = (TextView) contentView
					.findViewById(R.id.noteno_view_disc);
			viewHolder.dateTxt = (TextView) contentView
					.findViewById(R.id.notedate_view_disc);
			// This column is filled with the customer name.
			viewHolder.nameTxt = (TextView) contentView
					.findViewById(R.id.commonname_view_disc);
			viewHolder.operantTxt = (TextView) contentView
					.findViewById(R.id.operant_view_disc);
			viewHolder.currTxt = (TextView) contentView
					.findViewById(R.id.curr_view_disc);
			viewHolder.notenoTxt.setTag(position);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}

		Incomedisc income = list.get(position);

		int statetag = income.getStatetag();
		// statetag 1 colours the note number with note_commit and 0 with note_color; any other
		// value leaves the row's texts as the layout defines them.
		if (statetag == 1) {
			viewHolder.notenoTxt.setText(income.getNoteno());
			viewHolder.notenoTxt.setTextColor(context.getResources().getColor(
					R.color.note_commit));
			// The date is trimmed of leading and trailing whitespace before display.
			viewHolder.dateTxt.setText(income.getDate().trim());
			viewHolder.nameTxt.setText(income.getCustname());
			viewHolder.operantTxt.setText(income.getOperant());
			viewHolder.currTxt.setText(income.getCurr());

		} else if (statetag == 0) {
			viewHolder.notenoTxt.setText(income.getNoteno());
			viewHolder.notenoTxt.setTextColor(context.getResources().getColor(
					R.color.note_color));
			viewHolder.dateTxt.setText(income.getDate().trim());
			viewHolder.nameTxt.setText(income.getCustname());
			viewHolder.operantTxt.setText(income.getOperant());
			viewHolder.currTxt.setText(income.getCurr());
		}

		return contentView;
	}

	// 更新当前listview
	public void onDateChanged(List<Incomedisc> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView notenoTxt;// 单据
		TextView dateTxt;// 日期
		TextView nameTxt;// 客户
		TextView operantTxt;// 业务员
		TextView currTxt;// 金额
	}

	/**
	 * A null or empty amount counts as 0, so rows "20.00", null and "5.50" give "25.50"; any other
	 * non-numeric amount throws NumberFormatException.
	 */
	public String getSun() {
		sun = 0;
		sun2 = 0;

		for (int i = 0; i < list.size(); i++) {
			String temp = list.get(i).getCurr();
			if (temp == null || temp.equals("")) {
				temp = "0";
			}
			sun2 = Double.parseDouble(temp);

			sun = sun2 + sun;
		}
		DecimalFormat df = new DecimalFormat("####0.00");

		return df.format(sun);

	}

}
