/*
 * List adapter that shows each sale type's name in one row, reusing rows through a ViewHolder kept
 * in the view's tag.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Salecode;

import java.util.List;

/**
 * 销售类型帮助列表：每行显示销售类型名称
 */
public class SaleHelpAdapter extends BaseAdapter {

	private Context context;
	private List<Salecode> list;
	private LayoutInflater inflater;

	public SaleHelpAdapter(Context context, List<Salecode> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the caller's list by reference and redraws; a null list shows no rows.
	 */
	public void onDateChange(List<Salecode> list) {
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
		// The id is just the position, so it does not follow an item across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflated with a null parent, so the item layout's own root layout parameters are not
			// applied.
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_help_item, null);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.Nametv_help_i);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameView.setText(list.get(position).getSalename());
		return convertView;
	}

	class ViewHolder {
		TextView nameView;
	}
}
