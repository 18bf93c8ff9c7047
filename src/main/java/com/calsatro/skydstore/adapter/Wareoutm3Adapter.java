/*
 * Binds a list of Wareoutm rows to a list row layout with a thumbnail, showing ware number, name,
 * colour, size, quantity, prices, amount, unit, discount and sale type. The add, delete, update
 * and clear methods edit the backing list and call notifyDataSetChanged so the list redraws. The
 * totals methods add up the current list each time they are called. getView reuses recycled rows
 * through a ViewHolder kept in the view tag, loads the thumbnail with Glide when an image name is
 * present, and opens ShowBigImageActivity when the thumbnail is tapped.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;

import java.util.List;

public class Wareoutm3Adapter extends BaseAdapter {

	/**
	 * The adapter keeps the caller's list object itself, so changes made here also appear in the
	 * caller's list and the other way round.
	 */
	private List<Wareoutm> list;
	private LayoutInflater inflater;
	/**
	 * Used for Glide loads and for starting ShowBigImageActivity from the thumbnail click.
	 */
	private Context context;

	public Wareoutm3Adapter(Context context, List<Wareoutm> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * 数据适配器的数据改变
	 */
	public void onDataChange(List<Wareoutm> list) {
		// The reference is replaced, not copied, so later add, delete and update calls edit the
		// list passed in here.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 添加item
	 */
	public int addItem(Wareoutm wareoutm) {
		// Inserting at index 0 puts the newest item at the top. The return value is the new count,
		// so 3 rows become 4.
		list.add(0, wareoutm);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 删除数据
	 */
	public int deleteData(int position) {
		// position must be in 0..getCount()-1, or List.remove throws IndexOutOfBoundsException.
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 修改数据
	 */
	public int upData(int position, Wareoutm wareoutm) {
		list.set(position, wareoutm);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 获取总金额
	 */
	public double getTotalMoney(int tag) {
		// Adds getCurr over every row, counting a null or empty value as 0. The tag argument is
		// not read. For example, "12.5", "" and "3" give 15.5. Text that is not a number makes
		// Double.parseDouble throw NumberFormatException.
		double sum = 0;
		String sumItem;
		for (int i = 0; i < list.size(); i++) {
			sumItem = list.get(i).getCurr();
			sumItem = TextUtils.isEmpty(sumItem) ? "0" : sumItem;
			sum = sum + Double.parseDouble(sumItem);
		}
		return sum;
	}

	/**
	 * 获取商品的总数量
	 */
	public int getTotalAmount(int tag) {
		// Adds every getAmount as a double, then keeps the part of its string form before the last
		// dot. This drops the fraction: "2", "1.5" and "0.25" sum to 3.75, shown as "3.75", which
		// gives 3. The tag argument is not read.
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
		// The row position serves as the id, so a row's id changes after inserts or deletes above
		// it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its views are looked up once. Recycled rows get their
		// ViewHolder back from the tag, so findViewById does not run on every scroll.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_wareinm_item2,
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
			viewHolder.tv_wareUnitPrice = (TextView) convertView
					.findViewById(R.id.tv_warenUnitPrice);
			viewHolder.tv_warenMoney = (TextView) convertView
					.findViewById(R.id.tv_warenMoney);
			viewHolder.tv_wareUnit = (TextView) convertView
					.findViewById(R.id.tv_wareUnit);
			viewHolder.tv_wareDiscount = (TextView) convertView
					.findViewById(R.id.tv_wareDiscount);
			viewHolder.tv_discPrice = (TextView) convertView
					.findViewById(R.id.tv_wareDiscprice);
			viewHolder.tv_xstype = (TextView) convertView
					.findViewById(R.id.tv_ware_xstype);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.iv_wareinm_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Wareoutm wareoutm = list.get(position);
		String amount = wareoutm.getAmount();
		// Amounts that contain a dot go through ArithUtils.subZeroAndDot4 before display. Amounts
		// without a dot are shown unchanged.
		if (amount.contains(".")) {
			amount = ArithUtils.subZeroAndDot4(amount);
		}
		viewHolder.tv_wareNumber.setText(wareoutm.getWareno());
		viewHolder.tv_wareName.setText(wareoutm.getWarename());
		viewHolder.tv_wareColor.setText(wareoutm.getColor());
		viewHolder.tv_wareSize.setText(wareoutm.getSize());
		viewHolder.tv_wareSum.setText(amount);
		viewHolder.tv_wareUnitPrice.setText(ArithUtils.format(0,wareoutm.getPrice0()));
		viewHolder.tv_warenMoney.setText(ArithUtils.format(0,wareoutm.getCurr()));
		viewHolder.tv_wareUnit.setText(wareoutm.getWareunit());
		viewHolder.tv_wareDiscount.setText(ArithUtils.format(1,wareoutm.getDiscount()));
		viewHolder.tv_discPrice.setText(ArithUtils.format(0,wareoutm.getPrice()));
		viewHolder.tv_xstype.setText(wareoutm.getSalename());
		
		// Both branches reset the image view, because a recycled row still carries the previous
		// row's image and click listener.
		if (!TextUtils.isEmpty(wareoutm.getImagename())) {
			// The thumbnail URL is IMAGE_HOST, then the image name, then the fixed "_80x80-m1.png"
			// suffix. default_photo is shown while the image loads.
			Glide.with(context)
			.load(Constants.IMAGE_HOST + wareoutm.getImagename()
					+ "_80x80-m1.png").crossFade()
					.placeholder(R.drawable.default_photo).into(viewHolder.iv);

			viewHolder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context,
							ShowBigImageActivity.class);
					// The image name is read from the list when the tap happens, through the
					// captured position, so it follows whichever row sits at that index at that
					// moment.
					intent.putExtra("imagename", list.get(position)
							.getImagename());
					intent.putExtra("note", 1);
					context.startActivity(intent);
				}
			});
		} else {
			// Cancels any pending Glide load for this recycled view, so an earlier request cannot
			// later fill a row that has no image. It then removes the click handler and shows
			// default_photo as the background.
			Glide.clear(viewHolder.iv);
			viewHolder.iv.setOnClickListener(null);
			viewHolder.iv.setImageDrawable(null);
			viewHolder.iv.setBackgroundResource(0);
			viewHolder.iv.setBackgroundResource(R.drawable.default_photo);
		}
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row. It is stored with setTag and reused when the row
	 * is recycled.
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
		private TextView tv_wareUnitPrice;
		// 售价
		private TextView tv_discPrice;
		// 金额
		private TextView tv_warenMoney;
		// 销售类型
		private TextView tv_xstype;
		// 单位
		private TextView tv_wareUnit;
		// 折扣
		private TextView tv_wareDiscount;

		private ImageView iv;
	}

}
