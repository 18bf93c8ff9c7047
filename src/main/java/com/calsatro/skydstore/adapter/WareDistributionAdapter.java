/*
 * Lists outbound distribution notes, one row per Wareouth, showing note number, date, scanned sum,
 * money, operator and customer. The adapter keeps a reference to the caller's list rather than a
 * copy, so onDataChange, deleteItem, clear and updateNumberStatus all change that list in place or
 * replace it, then call notifyDataSetChanged so the ListView calls getView again. The tag passed
 * at construction stays fixed and picks one colour for every note number in the list.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Wareouth;

import java.util.List;

/**
 * 配货单据数据列表的适配器
 * 
 */
public class WareDistributionAdapter extends BaseAdapter {

	private Context context;
	private List<Wareouth> list;
	/**
	 * Read only in getView. A value other than 0, 1 or 2 sets no colour, so a row keeps whatever
	 * colour its layout or reused view already had.
	 */
	private int tag; // 0：待配货；1：透支配货 ；2：已配货
	private LayoutInflater inflater;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param list
	 * @param tag
	 */
	public WareDistributionAdapter(Context context, List<Wareouth> list, int tag) {
		this.context = context;
		this.list = list;
		this.tag = tag;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 数据源变更
	 * 
	 * @param list
	 * @return
	 */
	public int onDataChange(List<Wareouth> list) {
		// The new list replaces the old reference. The return value is the new row count, for
		// example 0 when an empty list is passed.
		this.list = list;
		notifyDataSetChanged();
		return getCount();
	}

	public void clear() {
		// Empties the list object the caller passed in, not a copy of it.
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the position, so a row's ID changes when deleteItem removes a row above it.
		return position;
	}

	/**
	 * 删除指定位置的单据
	 * 
	 * @param position
	 * @return
	 */
	public int deleteItem(int position) {
		// Removes by index. Every later row moves up one place, so a position held from before
		// this call now points at the next note.
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 更新单据扫描的单据总数量
	 * 
	 * @param position
	 * @param sum
	 */
	public void updateNumberStatus(int position, int sum, String money,
			String custname, String operant) {
		Wareouth wareouth = list.get(position);
		// The scanned sum is stored as text in totalcurr, the money in housename, the operator in
		// totalamt and the customer in statetag: the fields the rows' short constructor fills
		// with them and getView reads back into those columns.
		wareouth.setTotalcurr("" + String.valueOf(sum));
		wareouth.setHousename(money);
		wareouth.setStatetag(custname);
		wareouth.setTotalamt(operant);
		// The object was already changed in place above, so this set only puts the same object
		// back. notifyDataSetChanged is what redraws the row.
		list.set(position, wareouth);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A reused row carries its ViewHolder in its tag, which saves repeating the findViewById
		// lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_waredis_item, null);
			viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);
			viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate);
			viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_wareouth_notesum);
			viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_wareouth_notemoney);
			viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_wareouth_noteoperant);
			viewHolder.tv_cust = (TextView) convertView.findViewById(R.id.tv_wareouth_notecustname);
			viewHolder.llLayout = (LinearLayout) convertView.findViewById(R.id.ll01);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Wareouth wareouth = list.get(position);
		// Keeps the first ten characters, for example "yyyy-MM-dd" out of "yyyy-MM-dd HH:mm:ss". A
		// shorter date string throws StringIndexOutOfBoundsException.
		String notedate = wareouth.getNotedate().substring(0, 10);// 只取年月日
		viewHolder.tv_noteNo.setText(wareouth.getNoteno());
		if (tag == 0) {
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(
					R.color.note_color));
		} else if (tag == 1) {
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(
					R.color.note_commit));
		} else if (tag == 2) {
			// 已配货单号标为红色
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(
					R.color.text_red));
		}
		viewHolder.tv_noteDate.setText(notedate);
		// These four getters read back the fields updateNumberStatus fills.
		viewHolder.tv_noteSum.setText(wareouth.getTotalcurr());
		viewHolder.tv_noteMoney.setText(wareouth.getHousename());
		viewHolder.tv_operant.setText(wareouth.getTotalamt());
		viewHolder.tv_cust.setText(wareouth.getStatetag());
		return convertView;
	}

	class ViewHolder {
		TextView tv_noteNo;
		TextView tv_noteDate;
		TextView tv_noteSum;
		TextView tv_noteMoney;
		TextView tv_operant;
		TextView tv_cust;
		LinearLayout llLayout;
	}
}
