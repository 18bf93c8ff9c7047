/*
 * Binds income check records into rows of six text columns set inside a horizontal scroll view.
 * Each newly inflated row registers that scroll view with the owning IncomeChecklActivity. Amounts
 * equal to 0.00 are drawn in the underline color. The note number cell is clickable through an
 * abstract listener that turns the click into a row position, which getView stores in the cell's
 * tag and MyItemClickListener reads back.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.IncomeChecklActivity;
import com.calsatro.skydstore.domain.IncomeCheck;
import com.calsatro.skydstore.view.MyScrollView6;

import java.util.List;

public class IncomeCheckAdapter extends BaseAdapter {

	private List<IncomeCheck> list;
	/**
	 * The constructor casts the given context, so it must be an IncomeChecklActivity or a
	 * ClassCastException is thrown.
	 */
	private IncomeChecklActivity context;
	private LayoutInflater inflater;
	private MyItemClickListener myClick;

	public IncomeCheckAdapter(Context context,List<IncomeCheck> list, MyItemClickListener myClick) {
		this.context = (IncomeChecklActivity) context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.myClick = myClick;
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
	 * Replaces the list reference without copying and redraws; a null list would make getCount
	 * throw.
	 */
	public void updateData(List<IncomeCheck> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 没有可复用的条目视图时才创建并注册其横向滚动视图
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_incomecheckl_item, null);
			viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.sort1);
			viewHolder.remarkTxt = (TextView) convertView.findViewById(R.id.sort2);
			viewHolder.shouldincomeTxt = (TextView) convertView.findViewById(R.id.sort3);
			viewHolder.incomedTxt = (TextView) convertView.findViewById(R.id.sort4);
			viewHolder.balanceTxt = (TextView) convertView.findViewById(R.id.sort5);
			viewHolder.notenoTxt = (TextView) convertView.findViewById(R.id.sort6);
			viewHolder.scroll = (MyScrollView6) convertView.findViewById(R.id.Payscroll_item);
			// Only a freshly inflated view registers its scroll view with the activity.
			context.addHViews(viewHolder.scroll);
			// The colors are taken from the should-income cell alone and later applied to all
			// three amount cells.
			viewHolder.textColors = viewHolder.shouldincomeTxt.getTextColors();

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.shouldincomeTxt.setTextColor(viewHolder.textColors);
			viewHolder.incomedTxt.setTextColor(viewHolder.textColors);
			viewHolder.balanceTxt.setTextColor(viewHolder.textColors);
		}
		// Position tags are rewritten on every bind, so a recycled view reports its current
		// position when clicked.
		viewHolder.notenoTxt.setTag(position);
		viewHolder.dateTxt.setTag(position);

		IncomeCheck income = list.get(position);
		viewHolder.dateTxt.setText(income.getDate());
		viewHolder.remarkTxt.setText(income.getRemark());
		// Greying needs an exact text match, so "0.00" is greyed but "0" or "0.0" is not. A reused
		// view gets the layout's default color back first.
		if (income.getShouldIncome().equals("0.00")) {
			viewHolder.shouldincomeTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}
		viewHolder.shouldincomeTxt.setText(income.getShouldIncome());

		if (income.getIncomed().equals("0.00")) {
			viewHolder.incomedTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}
		viewHolder.incomedTxt.setText(income.getIncomed());

		if (income.getBalance().equals("0.00")) {
			viewHolder.balanceTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}
		viewHolder.balanceTxt.setText(income.getBalance());
		viewHolder.notenoTxt.setText(income.getNoteno());

		viewHolder.notenoTxt.setOnClickListener(myClick);

		return convertView;
	}

	class ViewHolder {
		TextView dateTxt, remarkTxt, incomedTxt, balanceTxt, shouldincomeTxt, notenoTxt;
		MyScrollView6 scroll;
		ColorStateList textColors;
	}

	/**
	 * onClick unboxes the clicked view's tag, so it only works on views tagged with an Integer,
	 * and a missing tag throws NullPointerException. Subclasses implement MyClick to receive the
	 * view and the row position.
	 */
	public static abstract class MyItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MyClick(v, (Integer) v.getTag());
		}

		public abstract void MyClick(View v, int position);
	}
}
