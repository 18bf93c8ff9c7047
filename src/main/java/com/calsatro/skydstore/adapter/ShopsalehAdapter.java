/*
 * Shows sale notes (Wareouth) as rows with note number, date, quantity, amount, operator and shop,
 * and colors the note number by the note's statetag. Mutators edit the backing list in place and
 * call notifyDataSetChanged, and most return the new row count. getTotalAmount and getTotalMoney
 * parse string fields of every note into summary figures. revokeNote changes a note's state so the
 * next redraw shows its new color.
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
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

/**
 * @ClassName: ShopsalehAdapter
 * @Description: 销售单据列表适配器
 */
public class ShopsalehAdapter extends BaseAdapter {

	private Context context;
	private List<Wareouth> list;
	private LayoutInflater inflater;

	public ShopsalehAdapter(Context context, List<Wareouth> result) {
		this.context = context;
		this.list = result;
		inflater = LayoutInflater.from(context);

	}

	/**
	 * Replaces the backing list by reference and returns its size, which is 0 if the new list is
	 * null.
	 */
	public int onDataChange(List<Wareouth> wareList) {
		this.list = wareList;
		notifyDataSetChanged();
		return getCount();
	}

	public int addItem(Wareouth wareouth) {
		list.add(0, wareouth);
		notifyDataSetChanged();
		return getCount();
	}

	public int deleteItem(int position) {
		// position must be within 0..getCount()-1, otherwise List.remove throws
		// IndexOutOfBoundsException.
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}

	public int upData(int position, Wareouth wareouth) {
		list.set(position, wareouth);
		notifyDataSetChanged();
		return getCount();
	}

	// 清空列表
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	// 撤单只是修改整个单的状态
	public void revokeNote(int postion) {
		// The note object is changed in place, and set puts the same object back. The redraw then
		// gives its number the note_color color.
		Wareouth note = list.get(postion);
		note.setStatetag("0");
		list.set(postion, note);
		notifyDataSetChanged();
	}

	// 总数
	public int getTotalAmount() {
		float totalAmount = 0;
		for (int i = 0; i < list.size(); i++) {
			Wareouth wareouth = list.get(i);
			String amoumtItem=wareouth.getTotalamt();
			// totalamt is parsed with no empty check, so a null or empty value throws. Example:
			// "3" and "2.5" sum to 5.5 before ArithUtils.subZeroAndDot produces the int result.
			totalAmount = totalAmount + Float.parseFloat(amoumtItem);
		}
		return ArithUtils.subZeroAndDot(totalAmount);
	}

	// 总金额
	public double getTotalMoney() {
		double totalMoney = 0;
		for (int i = 0; i < list.size(); i++) {
			Wareouth wareouth = list.get(i);
			String moneyItem=wareouth.getTotalcurr();
			// 判断数据是否为空
			if (moneyItem == null || moneyItem.equals("")) {
				moneyItem = "0";
			}
			totalMoney += Double.parseDouble(moneyItem);
		}
		return totalMoney;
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
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_firsthouseh_item,
					null);
			viewHolder.tv_noteNo = (TextView) convertView
					.findViewById(R.id.tv_firsthouseh_notenumber);
			viewHolder.tv_noteDate = (TextView) convertView
					.findViewById(R.id.tv_firsthouseh_notedate);
			viewHolder.tv_noteSum = (TextView) convertView
					.findViewById(R.id.tv_firsthouseh_notesum);
			viewHolder.tv_noteMoney = (TextView) convertView
					.findViewById(R.id.tv_firsthouseh_notemoney);
			viewHolder.tv_operant = (TextView) convertView
					.findViewById(R.id.tv_firsthouseh_noteoperant);
			viewHolder.tv_shop = (TextView) convertView
					.findViewById(R.id.tv_firsthouseh_noteshop);
			// The layout's own colors are saved once per inflated row, so the else branch below
			// can restore them after a recycled row showed a state color.
			viewHolder.defaultNoteColor = viewHolder.tv_noteNo.getTextColors();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Wareouth Wareouth = list.get(position);
		// statetag must parse as an integer. Only 0, 1 and 3 set a state color; any other value
		// gets the row's original layout color.
		int statetag = Integer.parseInt(Wareouth.getStatetag()); // 状态标签
		// Keeps only the first 10 characters; a shorter notedate makes substring throw
		// StringIndexOutOfBoundsException.
		String notedate = Wareouth.getNotedate().substring(0, 10);

		viewHolder.tv_noteNo.setText(Wareouth.getNoteno());
		viewHolder.tv_noteDate.setText(notedate);
		viewHolder.tv_noteSum.setText(Wareouth.getTotalamt());
		viewHolder.tv_noteMoney.setText(Wareouth.getTotalcurr());
		viewHolder.tv_operant.setText(Wareouth.getOperant());
		viewHolder.tv_shop.setText(Wareouth.getHousename());

		// Every branch sets a color, because a recycled row would otherwise keep the previous
		// note's color.
		if (statetag == 0) {
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(
					R.color.note_color));
		} else if (statetag == 1) {
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(
					R.color.note_commit));
		} else if (statetag == 3) {
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(
					R.color.text_red));
		} else {
			viewHolder.tv_noteNo.setTextColor(viewHolder.defaultNoteColor);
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
		ColorStateList defaultNoteColor;
	}

}
