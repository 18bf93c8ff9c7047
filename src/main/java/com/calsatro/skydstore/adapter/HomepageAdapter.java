/*
 * Draws each category row by rebuilding its grid in getView: cells go into horizontal rows of
 * three equal-width cells, and the last row is padded with empty views. listType gives the row
 * titles and the count, and list gives each row's {name, value} items at the same index, so list
 * must be at least as long as listType.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;

import java.util.List;

/**
 * 首页汇总：每行一个分类（销售、库存、会员、考勤），下面每格一项 {名称, 数值}，每排三格
 */
public class HomepageAdapter extends BaseAdapter {
	private static final int COLUMNS = 3;

	private Context context;
	private List<String> listType;
	private List<List<String[]>> list;
	/** 当前的统计时段 */
	private int dateid;
	private LayoutInflater inflater;

	public HomepageAdapter(Context context, List<String> listType, List<List<String[]>> list) {
		this.context = context;
		this.listType = listType;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces both lists and the period together and redraws.
	 */
	public void onDateChanged(List<String> listType, List<List<String[]>> list, int dateid) {
		this.listType = listType;
		this.list = list;
		this.dateid = dateid;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listType == null ? 0 : listType.size();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.homepage_item, null);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_homepage_type);
			holder.ll_items = (LinearLayout) convertView.findViewById(R.id.ll_homepage_items);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_type.setText(listType.get(position));
		// A recycled row still holds the previous category's cells, so they are removed before
		// rebuilding.
		holder.ll_items.removeAllViews();
		List<String[]> items = list.get(position);
		LinearLayout row = null;
		for (int i = 0; i < items.size(); i++) {
			// A new row starts every third item: 7 items give rows at indexes 0, 3 and 6.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				holder.ll_items.addView(row);
			}
			// Zero width with weight 1 shares the row equally among its cells.
			row.addView(cell(items.get(i)), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		// 最后一排不满时补空格，使各格等宽
		if (row != null) {
			// Starts at the count of cells in the last row: 7 items leave 1, so fillers go at 1
			// and 2; 6 items give 0 and none are added.
			for (int i = items.size() % COLUMNS; i != 0 && i < COLUMNS; i++) {
				row.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
			}
		}
		return convertView;
	}

	/** 一格：上面数值，下面名称 */
	private View cell(String[] item) {
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER);
		TextView value = new TextView(context);
		value.setGravity(Gravity.CENTER);
		value.setText(item[1]);
		TextView name = new TextView(context);
		name.setGravity(Gravity.CENTER);
		name.setText(item[0]);
		cell.addView(value);
		cell.addView(name);
		return cell;
	}

	class ViewHolder {
		TextView tv_type;
		LinearLayout ll_items;
	}
}
