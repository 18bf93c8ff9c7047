/*
 * Lists stock-check note headers (Warecheckh) and computes totals over them. The adapter keeps the
 * list the activity hands in and changes it in place. addItem, deleteItem, upData, clear and
 * revokeNote each mutate that list and call notifyDataSetChanged, and all but the last two return
 * the new count. getView shows each note's number, date, quantity, amount, operator and store, and
 * colors the note number by statetag.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Warecheckh;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class WarecheckhAdapter extends BaseAdapter {
	private Context context;
	private List<Warecheckh> list;
	private LayoutInflater inflater;

	public WarecheckhAdapter(Context context, List<Warecheckh> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public int onDataChange(List<Warecheckh> list) {
		this.list = list;
		notifyDataSetChanged();
		return getCount();
	}

	/** add item **/
	public int addItem(Warecheckh warecheckh) {
		// Inserting at index 0 puts the new note first and shifts every existing position by one.
		list.add(0, warecheckh);
		this.notifyDataSetChanged();
		return getCount();
	}

	/** delete item **/
	public int deleteItem(int position) {
		list.remove(position);
		this.notifyDataSetChanged();
		return getCount();
	}

	/** update item **/
	public int upData(int position, Warecheckh warecheckh) {
		list.set(position, warecheckh);
		this.notifyDataSetChanged();
		return getCount();
	}

	/** clear data **/
	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * revoke note
	 */
	public void revokeNote(int postion) {
		// Setting statetag to "0" makes getView color this note number as a draft on the next
		// redraw.
		Warecheckh item = list.get(postion);
		item.setStatetag("0");
		list.set(postion, item);
		notifyDataSetChanged();
	}

	/** get totalamount **/
	public double getTotalAmount() {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			// Quantities are summed as doubles, and each one must parse; a null or empty totalamt
			// throws instead of counting as zero.
			sum += Double.parseDouble(list.get(i).getTotalamt());
		}
		return sum;

	}

	/** get totalmoney **/
	public double getTotalMoney() {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String sumItem = list.get(i).getTotalcurr();
			// A null or empty totalcurr counts as zero, so "100" and null total 100.0.
			if (sumItem == null || sumItem.equals("")) {
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows; the mutators above index the list directly.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row and cached in its tag; recycled rows
		// reuse them.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_warecheckh_item, null);
			viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_warecheckh_notenumber);// 单据号
			viewHolder.tv_noteDate = (TextView) convertView
					.findViewById(R.id.tv_warecheckh_notedate);// 日期
			viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_warecheckh_notesum);// 合计数量
			viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_warecheckh_notemoney);// 合计金额
			viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_warecheckh_noteoperant);// 经办人
			viewHolder.tv_shop = (TextView) convertView.findViewById(R.id.tv_warecheckh_noteshop);// 门店
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Warecheckh warecheckh = list.get(position);

		// statetag must parse as an int. 0 and 1 pick the draft or committed color; other values
		// set no color here.
		int statetag = Integer.parseInt(warecheckh.getStatetag());
		// notedate needs at least 10 characters, and only the first 10 are shown.
		String notedate = warecheckh.getNotedate().substring(0, 10);// 显示xxxx-xx-xx
		viewHolder.tv_noteNo.setText(warecheckh.getNoteno());
		viewHolder.tv_noteDate.setText(notedate);
		viewHolder.tv_noteSum.setText(warecheckh.getTotalamt());
		// Unlike the quantity, the amount goes through ArithUtils.format before it is displayed.
		viewHolder.tv_noteMoney.setText(ArithUtils.format(0, warecheckh.getTotalcurr()));
		viewHolder.tv_operant.setText(warecheckh.getOperant());
		viewHolder.tv_shop.setText(warecheckh.getHousename());
		if (statetag == 0) {// 草稿
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));
		} else if (statetag == 1) {// 已提交
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_commit));
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_noteNo;
		TextView tv_noteDate;
		TextView tv_noteSum;
		TextView tv_noteMoney;
		TextView tv_operant;
		TextView tv_shop;

	}

}
