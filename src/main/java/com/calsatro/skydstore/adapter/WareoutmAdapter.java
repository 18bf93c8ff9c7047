/*
 * Binds Wareoutm rows to a text-only list layout showing ware number, name, colour, size,
 * quantity, pre-discount price, amount, unit and discount. Callers change the shown data through
 * the add, delete, update, replace and clear methods, and each of these edits the backing list and
 * calls notifyDataSetChanged. The totals are worked out from the current list whenever they are
 * asked for. getView recycles rows through a ViewHolder kept in the view tag and trims
 * whole-number quantities before display.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class WareoutmAdapter extends BaseAdapter {

	/**
	 * This is the same list object the caller passed in, so changes made here also change the
	 * caller's list.
	 */
	private List<Wareoutm> list;
	private LayoutInflater inflater;
	private Context context;

	public WareoutmAdapter(Context context, List<Wareoutm> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 数据适配器的数据改变
	 */
	public void onDataChange(List<Wareoutm> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 添加item
	 */
	public int addItem(Wareoutm wareoutm) {
		// New rows go to index 0 so they appear first. The return value is the count after the
		// insert.
		list.add(0, wareoutm);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 删除数据
	 */
	public int deleteData(int position) {
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 修改数据
	 */
	public int upData(int position, Wareoutm wareoutm) {
		// Replaces the row at position, which must be in 0..getCount()-1. The count does not
		// change but is still returned.
		list.set(position, wareoutm);
		notifyDataSetChanged();
		return getCount();
	}
	/**
	 * 获取总金额
	 */
	public double getTotalMoney(int tag) {
		// A blank or null curr counts as 0. For example, "8", null and "1.25" total 9.25. The tag
		// argument is not used.
		double sum = 0;
		String sumItem;
		for (int i = 0; i < list.size(); i++) {
			sumItem = list.get(i).getCurr();
			sumItem = TextUtils.isEmpty(sumItem)?"0":sumItem;
			sum = sum + Double.parseDouble(sumItem);
		}
		return sum;
	}

	/**
	 * 获取商品的总数量
	 */
	public int getTotalAmount(int tag) {
		// The double sum is turned into text and cut at the last dot, which drops the fraction:
		// "1", "0.5" and "2" add to 3.5, shown as "3.5", which gives 3. An empty list gives "0.0"
		// and so returns 0.
		double sum = 0;
		int mSum = 0;
		String value;
		for (int i = 0; i < list.size(); i++) {
			value = list.get(i).getAmount();
			sum += Double.parseDouble(value);
		}
		value = String.valueOf(sum);
		if (value.contains(".")) {
			mSum = Integer.parseInt(value.substring(0, value.lastIndexOf(".")));
		}
		return mSum;
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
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
		// The row position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and findViewById happen only for new rows. Recycled rows get their holder back
		// from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_wareinm_item,
					null);
			viewHolder.tv_wareNumber = (TextView) convertView
					.findViewById(R.id.tv_wareNumber);
			viewHolder.tv_wareName = (TextView) convertView
					.findViewById(R.id.tv_wareName);
			viewHolder.tv_wareColor = (TextView) convertView
					.findViewById(R.id.tv_wareColor);
			viewHolder.tv_wareSize = (TextView) convertView
					.findViewById(R.id.tv_wareSize);
			viewHolder.tv_wareSum = (TextView) convertView
					.findViewById(R.id.tv_wareSum);
			viewHolder.tv_wareUniPrice = (TextView) convertView
					.findViewById(R.id.tv_warenUnitPrice);
			viewHolder.tv_warenMoney = (TextView) convertView
					.findViewById(R.id.tv_warenMoney);
			viewHolder.tv_wareUnit = (TextView) convertView
					.findViewById(R.id.tv_wareUnit);
			viewHolder.tv_wareDiscount = (TextView) convertView
					.findViewById(R.id.tv_wareDiscount);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Wareoutm wareoutm = list.get(position);
		String amount = wareoutm.getAmount();
		String mAmount;
		// Everything from the last dot onward is dropped when every digit after it is "0". For
		// example, "5.0" is shown as "5" while "5.5" and "5.05" are kept.
		if (amount.contains(".")) {
			// matches("0+") needs at least one digit after the dot, so "5." fails the test and is
			// shown with its dot.
			boolean flag = amount.substring(amount.lastIndexOf(".") + 1).matches("0+");
			if (flag) {
				mAmount = amount.substring(0, amount.lastIndexOf("."));
			} else {
				mAmount = amount;
			}
		} else {
			mAmount = amount;
		}

		viewHolder.tv_wareNumber.setText(wareoutm.getWareno());
		viewHolder.tv_wareName.setText(wareoutm.getWarename());
		viewHolder.tv_wareColor.setText(wareoutm.getColor());
		viewHolder.tv_wareSize.setText(wareoutm.getSize());
		viewHolder.tv_wareSum.setText(mAmount);
		// Price and money are formatted with ArithUtils.format mode 0, and the discount with mode
		// 1.
		viewHolder.tv_wareUniPrice.setText(ArithUtils.format(0,
				wareoutm.getPrice0()));
		viewHolder.tv_warenMoney.setText(ArithUtils
				.format(0, wareoutm.getCurr()));
		viewHolder.tv_wareUnit.setText(wareoutm.getWareunit());
		viewHolder.tv_wareDiscount.setText(ArithUtils.format(1,
				wareoutm.getDiscount()));
		
		
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row, so a recycled view can be filled again without
	 * searching for them.
	 */
	class ViewHolder {
		// 货号
		private TextView tv_wareNumber;
		// 货品名字
		private TextView tv_wareName;
		// 颜色
		private TextView tv_wareColor;
		// 尺码
		private TextView tv_wareSize;
		// 数量
		private TextView tv_wareSum;
		// 折前售价
		private TextView tv_wareUniPrice;
		// 金额
		private TextView tv_warenMoney;
		// 单位
		private TextView tv_wareUnit;
		// 折扣
		private TextView tv_wareDiscount;
	}

}
