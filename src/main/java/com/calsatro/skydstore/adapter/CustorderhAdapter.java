/*
 * Backs a ListView of order headers (Custorderh). Each row shows the note number, date, quantity,
 * money, operator and customer. The note number is colored by statetag, and icons mark the
 * completion and return flags. The mutating methods either edit the shared list in place or swap
 * it out, then call notifyDataSetChanged so the rows rebind; most of them return the new count.
 * getTotalAmount and getTotalMoney add up the same list to give summary figures.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Custorderh;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

/**
 * 订货单adapter
 */
public class CustorderhAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is stored by reference, so this adapter and the caller edit the same list
	 * object.
	 */
	private List<Custorderh> list;
	private LayoutInflater inflater;

	public CustorderhAdapter(Context context, List<Custorderh> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Description: 发生数据变化
	 * 
	 * @param list
	 * @return int
	 */
	public int onDataChange(List<Custorderh> list) {
		// Replaces the list reference rather than copying into it, so later edits the caller makes
		// to that list appear on the next redraw.
		this.list = list;
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Description: 添加新项
	 * 
	 * @param custorderh
	 * @return int
	 */
	public int addItem(Custorderh custorderh) {
		// Inserts at index 0 so the newest header shows at the top; the list must be non-null and
		// mutable.
		list.add(0, custorderh);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Description: 删除
	 * 
	 * @param position
	 * @return int
	 */
	public int deleteItem(int position) {
		// position must be in 0..getCount()-1, otherwise List.remove throws
		// IndexOutOfBoundsException.
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Description: 修改单条信息
	 * 
	 * @param position
	 * @param custorderh
	 * @return int
	 */
	public int upData(int position, Custorderh custorderh) {
		list.set(position, custorderh);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Description: 修改完成标记
	 * 
	 * @param position
	 * @param overbj
	 * @return void
	 */
	public void updateObverbjState(int position, int overbj) {
		Custorderh obj = list.get(position);
		// Changes the flag on the object already in the list; set puts the same object back, and
		// the refresh lets getView show or hide the completion icon.
		obj.setOverbj(overbj);
		list.set(position, obj);
		notifyDataSetChanged();
	}

	/**
	 * Description: 清除单子
	 * 
	 * @return void
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * Description: 撤消单据状态
	 * 
	 * @param position
	 * @return void
	 */
	public void revokeNote(int position) {
		Custorderh obj = list.get(position);
		// Setting statetag to "0" makes getView color the note number with note_color again.
		obj.setStatetag("0");
		list.set(position, obj);
		notifyDataSetChanged();
	}

	/**
	 * Description: 获得所有尺码数的总和
	 * 
	 * @return int
	 */
	public int getTotalAmount() {
		int sum = 0;
		String mAmount;
		for (int i = 0; i < list.size(); i++) {
			mAmount = list.get(i).getTotalamt();
			if (mAmount.contains(".")) {
				// Each totalamt is cut at its last '.' before parseInt, so "12.00" counts as 12
				// and "3.5" as 3; a non-numeric value throws NumberFormatException.
				mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
			}
			sum += Integer.parseInt(mAmount);
		}
		return sum;
	}

	/**
	 * 
	 * Description: 得到总价
	 * 
	 * @return double
	 */
	public double getTotalMoney() {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			// Adds each totalcurr parsed as a double; a null or non-numeric value makes
			// parseDouble throw.
			sum += Double.parseDouble(list.get(i).getTotalcurr());
		}
		return sum;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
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
		// A row is inflated only when convertView is null; a recycled row reuses the ViewHolder
		// stored in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_wareouth_item, null);
			viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);
			viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate);
			viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_wareouth_notesum);
			viewHolder.tv_noteSumLeft = (TextView) convertView.findViewById(R.id.textview1);
			viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_wareouth_notemoney);
			viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_wareouth_noteoperant);
			viewHolder.tv_cust = (TextView) convertView.findViewById(R.id.tv_wareouth_notecustname);
			viewHolder.iv_refund = (ImageView) convertView.findViewById(R.id.iv_wareouth_note_refund);
			viewHolder.iv_complete = (ImageView) convertView.findViewById(R.id.iv_complete);
			// The layout's default text sizes and label are captured once, at inflation, so a
			// recycled row that was switched to the 13sp shipped/unshipped form can be reset
			// later.
			viewHolder.defaultSumSize = viewHolder.tv_noteSum.getTextSize();
			viewHolder.defaultLeftSize = viewHolder.tv_noteSumLeft.getTextSize();
			viewHolder.defaultLeftText = viewHolder.tv_noteSumLeft.getText();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Custorderh obj = list.get(position);
		// statetag must be an integer string, otherwise parseInt throws.
		int statetag = Integer.parseInt(obj.getStatetag());
		String thtag = obj.getThtag();
		// Keeps the first ten characters, such as the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss
		// value; a shorter string throws.
		String notedate = obj.getNotedate().substring(0, 10);
		viewHolder.tv_noteNo.setText(obj.getNoteno());
		viewHolder.tv_noteDate.setText(notedate);
		viewHolder.tv_noteSum.setText(obj.getTotalamt());
		viewHolder.tv_noteMoney.setText(ArithUtils.format(0, obj.getTotalcurr()));
		viewHolder.tv_operant.setText(obj.getOperant());
		viewHolder.tv_cust.setText(obj.getCustname());

		// 用于存放尺码总数 已发数 未发数
		String totalamt = obj.getTotalamt();
		String totalfactamt = obj.getTotalfactamt();
		int overbj = obj.getOverbj();

		// With no shipped count the row shows only totalamt, using the layout's own label and
		// sizes; otherwise the label becomes 订货数 and the text lists ordered, shipped and the
		// ArithUtils.sub remainder.
		if (TextUtils.isEmpty(totalfactamt)) {
			viewHolder.tv_noteSum.setText(totalamt);
			viewHolder.tv_noteSumLeft.setText(viewHolder.defaultLeftText);
			// COMPLEX_UNIT_PX is needed because getTextSize returned pixels; passing them as SP
			// would scale them a second time.
			viewHolder.tv_noteSum.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultSumSize);
			viewHolder.tv_noteSumLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultLeftSize);
		} else {
			String unFinishSum = ArithUtils.sub(totalamt, totalfactamt);
			viewHolder.tv_noteSumLeft.setText("订货数:");
			viewHolder.tv_noteSum.setText(totalamt + " 已发货:" + totalfactamt + " 未发货:" + unFinishSum);
			viewHolder.tv_noteSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			viewHolder.tv_noteSumLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		}

		// Only statetag 0 and 1 set a color; any other value keeps whatever color the recycled
		// view last had.
		if (statetag == 0) {
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));
		} else if (statetag == 1) {
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_commit));
		}

		// 是否完成标记
		if (overbj == 1) {
			// Both branches set visibility so a recycled row does not keep the icon from an
			// earlier header.
			viewHolder.iv_complete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_complete.setVisibility(View.GONE);
		}

		// 是否是退货单
		if ("1".equals(thtag)) {
			// thtag "1" shows the return icon; comparing against the literal makes a null thtag
			// count as not a return.
			viewHolder.iv_refund.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_refund.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's views plus the inflation-time defaults used to restore the plain quantity
	 * display.
	 */
	class ViewHolder {
		TextView tv_noteNo, tv_noteDate, tv_noteSum, tv_noteSumLeft, tv_noteMoney, tv_operant, tv_cust;
		ImageView iv_refund, iv_complete;
		float defaultSumSize, defaultLeftSize;
		CharSequence defaultLeftText;
	}

}
