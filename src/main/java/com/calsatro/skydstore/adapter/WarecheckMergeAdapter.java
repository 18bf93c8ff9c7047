/*
 * Shows stock-check notes that can be merged (Tempcheckh) in a list, with a checkbox on each row,
 * and tracks which rows are selected through each item's flag field. getView binds a row and
 * attaches a MyTempCheckedListener, which writes the flag straight into the shared list whenever
 * the box is toggled. allChecked and cancalChecked rewrite flags in bulk and then refresh the
 * list. getChoiceTempCheckkh collects the flag-1 items, so the selection lives in the data and not
 * in the recycled views. The mutators edit the same list the caller passed in, and most of them
 * return the resulting count.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Tempcheckh;

import java.util.ArrayList;
import java.util.List;

public class WarecheckMergeAdapter extends BaseAdapter {
	private Context context;
	private List<Tempcheckh> list;
	private LayoutInflater inflater;

	public WarecheckMergeAdapter(Context context, List<Tempcheckh> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	
	/**update data**/  
	public int onDataChange(List<Tempcheckh> list) {
		this.list = list;
		this.notifyDataSetChanged();
		return this.getCount();
	}
	/**add item**/
	public int addItem(Tempcheckh tempcheckh) {
		// New items go to index 0, so the newest appears at the top and every existing position
		// shifts down by one.
		list.add(0, tempcheckh);
		this.notifyDataSetChanged();
		return getCount();
	}

	/**delete item**/
	public int deleteItem(int position) {
		// position must lie within 0..getCount()-1, or the list throws IndexOutOfBoundsException.
		list.remove(position);
		this.notifyDataSetChanged();
		return getCount();
	}
	
	/**update item**/
	public int upData(int position, Tempcheckh tempcheckh) {
		list.set(position, tempcheckh);
		notifyDataSetChanged();
		return getCount();
	}

	/** clear data **/
	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
	}

	/** get totalamount **/
	public int getTotalAmount() {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			// Each totalamt must parse as an int, and unlike getTotalMoney there is no fallback,
			// so a null or empty value throws. Example: "3" and "5" give 8.
			sum += Integer.parseInt(list.get(i).getTotalamt());
		}
		return sum;

	}

	/** get totalmoney **/
	public double getTotalMoney() {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String sumItem = list.get(i).getTotalcurr();
			// A null or empty totalcurr counts as zero, so "12.5" and "" sum to 12.5.
			if (sumItem == null || sumItem.equals("")) {
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}

	/** get checked merge items **/
	public List<Tempcheckh> getChoiceTempCheckkh() {
		List<Tempcheckh> listChoice = new ArrayList<Tempcheckh>();
		for (int i = 0; i < list.size(); i++) {
			Tempcheckh temp = list.get(i);
			// Only flag 1 counts as chosen; flags 0 and 2 are both read as unselected.
			if (temp.getFlag() == 1) {
				listChoice.add(temp);
			}
		}
		return listChoice;
	}

	/** cancel checked **/
	public void cancalChecked() {
		for (int i = 0; i < list.size(); i++) {
			Tempcheckh temp = list.get(i);
			// Chosen items are reset to 0, not to the 2 the checkbox listener writes on uncheck;
			// both values read as unchecked in this adapter.
			if (temp.getFlag() == 1) {
				temp.setFlag(0);
				list.set(i, temp);
			}
		}
		this.notifyDataSetChanged();
	}

	/** all checked **/
	public void allChecked() {
		for (int i = 0; i < list.size(); i++) {
			Tempcheckh temp = list.get(i);
			temp.setFlag(1);
			list.set(i, temp);
		}
		this.notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		// Only getCount tolerates a null list; the other methods index the list directly.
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
		ViewHolder viewHolder;
		// Each row is inflated once and its child views are cached in a ViewHolder tag, which
		// later calls reuse through convertView.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_warecheckmerge_item,null);
			viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_merge_notenumber);// 单据号
			viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_merge_notedate);// 日期
			viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_merge_notesum);// 合计数量
			viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_merge_notemoney);// 合计金额
			viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_merge_noteoperant);// 经办人
			viewHolder.tv_shop = (TextView) convertView.findViewById(R.id.tv_merge_noteshop);// 门店
			viewHolder.cb_merge = (CheckBox) convertView.findViewById(R.id.cb_merge);//checkBox

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Tempcheckh tempcheckh = list.get(position);
		int flag=tempcheckh.getFlag();//flag=1 checked    flag=2 uncheck
		// statetag must be a numeric string. 0 colors the note number as a draft and 1 as
		// committed; any other value sets no color here.
		int statetag = Integer.parseInt(tempcheckh.getStatetag());
		// notedate must be at least 10 characters long, and only its first 10 are shown.
		String notedate=tempcheckh.getNotedate().substring(0,10);//显示xxxx-xx-xx
		// The listener is replaced before setChecked, so the change that setChecked fires is
		// written into this row's item and not the item the recycled view showed before. Example:
		// a recycled view that was checked, when bound to an item with flag 0, fires unchecked,
		// and the item's flag becomes 2.
		viewHolder.cb_merge.setOnCheckedChangeListener(new MyTempCheckedListener(position));
		if (flag == 1) {
			viewHolder.cb_merge.setChecked(true);
		} else {
			viewHolder.cb_merge.setChecked(false);
		}
		viewHolder.tv_noteNo.setText(tempcheckh.getNoteno());
		viewHolder.tv_noteDate.setText(notedate);
		viewHolder.tv_noteSum.setText(tempcheckh.getTotalamt() );
		viewHolder.tv_noteMoney.setText(tempcheckh.getTotalcurr());
		viewHolder.tv_operant.setText(tempcheckh.getOperant());
		viewHolder.tv_shop.setText(tempcheckh.getHousename());
		if (statetag == 0) {//草稿
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(
					R.color.note_color));
		} else if (statetag == 1) {//已提交
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(
					R.color.note_commit));
		}
		
		return convertView;
	}

	/**
	 * Captures the row position at bind time. The flag it writes goes to whatever
	 * list.get(position) returns when the box is toggled, so the list must be refreshed after any
	 * reorder before rows are toggled.
	 */
	class MyTempCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private int position;

		public MyTempCheckedListener(int position) {
			this.position = position;

		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				Tempcheckh temp = list.get(position);
				temp.setFlag(1);
				list.set(position, temp);
			} else {
				Tempcheckh temp = list.get(position);
				temp.setFlag(2);
				list.set(position, temp);
			}
		}

	}

	class ViewHolder {
		TextView tv_noteNo;
		TextView tv_noteDate;
		TextView tv_noteSum;
		TextView tv_noteMoney;
		TextView tv_operant;
		TextView tv_shop;
		CheckBox cb_merge;

	}

}
