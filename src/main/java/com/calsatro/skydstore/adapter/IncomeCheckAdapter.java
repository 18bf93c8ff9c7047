package com.calsatro.skydstore.adapter;

import android.content.Context;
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

/**
 * Income rows, each with a horizontal scroll section that is registered with the hosting activity.
 * The context must be an IncomeChecklActivity, or the constructor cast throws.
 */
public class IncomeCheckAdapter extends BaseAdapter {

	private List<IncomeCheck> list;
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
	 * Keeps the given list reference as the data source. It is not copied.
	 */
	public void updateData(List<IncomeCheck> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 每次都重新创建条目视图并注册其横向滚动视图
		if (true) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_incomecheckl_item, null);
			viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.sort1);
			viewHolder.remarkTxt = (TextView) convertView.findViewById(R.id.sort2);
			viewHolder.shouldincomeTxt = (TextView) convertView.findViewById(R.id.sort3);
			viewHolder.incomedTxt = (TextView) convertView.findViewById(R.id.sort4);
			viewHolder.balanceTxt = (TextView) convertView.findViewById(R.id.sort5);
			viewHolder.notenoTxt = (TextView) convertView.findViewById(R.id.sort6);
			viewHolder.scroll = (MyScrollView6) convertView.findViewById(R.id.Payscroll_item);
			// A new view is inflated on every call, so each bind registers one more scroll view
			// with the activity.
			context.addHViews(viewHolder.scroll);

			// The position tag on the note number view is what MyItemClickListener reads back.
			viewHolder.notenoTxt.setTag(position);
			viewHolder.dateTxt.setTag(position);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		IncomeCheck income = list.get(position);
		viewHolder.dateTxt.setText(income.getDate());
		viewHolder.remarkTxt.setText(income.getRemark());
		// Greying needs an exact text match, so "0.00" is greyed but "0" or "0.0" is not. Because
		// each view is freshly inflated, other values keep the layout's default color.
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
	}

	/**
	 * Turns a click into MyClick(view, position). The clicked view must carry an Integer tag, or
	 * the cast or unboxing throws.
	 */
	public static abstract class MyItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			MyClick(v, (Integer) v.getTag());
		}

		public abstract void MyClick(View v, int position);
	}
}
