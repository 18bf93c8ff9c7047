/*
 * Binds a list of Jxchz rows to workout_detail2_item rows and recycles row views through a
 * ViewHolder kept in each view's tag. onDataChange replaces the whole list and redraws. getView
 * decides whether to show a day header by comparing a row's sort5 with the row before it. The
 * header therefore only groups correctly when rows of the same day sit next to each other in the
 * list.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;

import java.util.List;

/**
 * 批发商品对账明细：每行一件商品（jingxiao 货号，sort2 名称，hzfs 为 1 时加 qimo 颜色，
 * 为 2 时再加 caigouth 尺码；sort3 数量，sort1 单价，sort4 金额）。
 * 一天（sort5）的第一行上方显示当天的上日余额（retail）、本日合计（chushi）、已收（diaoru）、
 * 折让（panying）和本日余额（lingshou）。
 */
public class WorkoutDetailAdapter2 extends BaseAdapter {
	private List<Jxchz> list;
	/**
	 * Sets how much of the variant goes into the goods text: 1 adds qimo, 2 adds qimo and
	 * caigouth, and any other value shows only jingxiao and sort2.
	 */
	private int hzfs;
	private LayoutInflater inflater;

	public WorkoutDetailAdapter2(Context context, List<Jxchz> list, int hzfs) {
		this.list = list;
		this.hzfs = hzfs;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the new list and redraws; a null list makes getCount return 0.
	 */
	public void onDataChange(List<Jxchz> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its views; a recycled row brings back the
		// ViewHolder stored in its tag below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.workout_detail2_item, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_workout_detail_date);
			holder.tv_goods = (TextView) convertView.findViewById(R.id.tv_workout_detail_goods);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_workout_detail_amount);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_workout_detail_price);
			holder.tv_curr = (TextView) convertView.findViewById(R.id.tv_workout_detail_curr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Jxchz jxchz = list.get(position);
		// 与上一行日期不同时，这一行是当天的第一行，显示当天的汇总
		if (position == 0 || !jxchz.getSort5().equals(list.get(position - 1).getSort5())) {
			// Rows are recycled, so the header must be shown here and hidden in the else branch;
			// otherwise a reused row would keep another day's header.
			holder.tv_date.setVisibility(View.VISIBLE);
			holder.tv_date.setText(jxchz.getSort5()
					+ "\n上日余额:" + jxchz.getRetail()
					+ "  本日合计:" + jxchz.getChushi()
					+ "\n已收金额:" + jxchz.getDiaoru()
					+ "  折让金额:" + jxchz.getPanying()
					+ "  本日余额:" + jxchz.getLingshou());
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}
		// Example: hzfs 2 with jingxiao "A01", sort2 "Shirt", qimo "Red" and caigouth "M" gives
		// "A01 Shirt Red M"; with hzfs 0 it gives "A01 Shirt".
		String goods = jxchz.getJingxiao() + " " + jxchz.getSort2();
		if (hzfs == 1) {
			goods += " " + jxchz.getQimo();
		} else if (hzfs == 2) {
			goods += " " + jxchz.getQimo() + " " + jxchz.getCaigouth();
		}
		holder.tv_goods.setText(goods);
		holder.tv_amount.setText(jxchz.getSort3());
		holder.tv_price.setText(jxchz.getSort1());
		holder.tv_curr.setText(jxchz.getSort4());
		return convertView;
	}

	class ViewHolder {
		TextView tv_date, tv_goods, tv_amount, tv_price, tv_curr;
	}
}
