/*
 * Lists the ware lines (Wareoutm) of a sale note, and each row shows number, name, color,
 * quantity, prices, money, unit, discount and a product image. Images load through Glide from
 * Constants.IMAGE_HOST plus the line's image name, and tapping one opens ShowBigImageActivity with
 * that file name. Mutators change the backing list in place, call notifyDataSetChanged and mostly
 * return the new count. getTotalMoney and getTotalAmount sum the curr and amount strings of all
 * lines.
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

/**
 * @ClassName: ShopsalemAdapter
 * @Description: 销售单商品明细适配器
 */
	public class ShopsalemAdapter extends BaseAdapter {

		private Context context;
		private List<Wareoutm> list;
		private LayoutInflater inflater;

		public ShopsalemAdapter(Context context, List<Wareoutm> wareList) {
			this.context = context;
			this.list = wareList;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * The new list must not be null, since getCount and the other methods use it without a
		 * check.
		 */
		public void onDataChange(List<Wareoutm> wareList) {
			this.list = wareList;
			notifyDataSetChanged();
		}

		public int addItem(Wareoutm wareoutm) {
			list.add(0, wareoutm);
			notifyDataSetChanged();
			return getCount();
		}

		public int deleteData(int position) {
			// position must be within range, or List.remove throws IndexOutOfBoundsException.
			list.remove(position);
			notifyDataSetChanged();
			return getCount();
		}

		public int upData(int position, Wareoutm wareoutm) {
			// Replaces the line at position in place, so the count returned is unchanged.
			list.set(position, wareoutm);
			notifyDataSetChanged();
			return getCount();
		}

		public double getTotalMoney(int postion) {
			double totalAmount = 0;
			for (int i = 0; i < list.size(); i++) {
				Wareoutm wareoutm = list.get(i);
				String amountItem=wareoutm.getCurr();
				// Empty or null curr counts as 0; for example "10.5", null and "4" sum to 14.5.
				if(TextUtils.isEmpty(amountItem)){
					amountItem="0";
				}
				totalAmount += Double.parseDouble(amountItem);
			}
			return totalAmount; 
		}
		public int getTotalAmount(int postion) {
			double totalAmount = 0;
			int total=0;
			for (int i = 0; i < list.size(); i++) {
				Wareoutm wareoutm = list.get(i);
				String amoumtItem=wareoutm.getAmount();
				// amount has no empty check, so a null or empty value throws.
				totalAmount += Double.parseDouble(amoumtItem);
			}
			// The integer part is taken from the decimal string form. For example, "3" and "4.5"
			// sum to 7.5, which is written "7.5" and cut before the last dot to 7.
			String totalString=String.valueOf(totalAmount);
			if(totalString.contains(".")){
				total = Integer.parseInt(totalString.substring(0, totalString.lastIndexOf(".")));
			}
			return total;
		}
		// 清空列表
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Views are found once per inflated row and cached in the tag, and recycled rows reuse
			// that holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_shopsalem_item,
						null);
				viewHolder.tv_wareNumber = (TextView) convertView
						.findViewById(R.id.tv_wareNumber);
				viewHolder.tv_wareName = (TextView) convertView
						.findViewById(R.id.tv_wareName);
				viewHolder.tv_wareColor = (TextView) convertView
						.findViewById(R.id.tv_wareColor);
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
				viewHolder.iv=(ImageView)convertView.findViewById(R.id.iv_wareinm_item);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Wareoutm wareoutm = list.get(position);
			//获取得到的数量value改变的话在此更改
			String amount=wareoutm.getAmount();
			// Only quantities written with a decimal point go through ArithUtils.subZeroAndDot4;
			// whole-number strings show as they are.
			if(amount.contains(".")){
				amount=ArithUtils.subZeroAndDot4(amount);
			}
			viewHolder.tv_wareNumber.setText(wareoutm.getWareno());
			viewHolder.tv_wareName.setText(wareoutm.getWarename());
			viewHolder.tv_wareColor.setText(wareoutm.getColor());
			viewHolder.tv_wareSum.setText(amount);
			viewHolder.tv_wareUnitPrice.setText(ArithUtils.format(0	, wareoutm.getPrice0()));
			viewHolder.tv_warenMoney.setText(ArithUtils.format(0, wareoutm.getCurr()));
			viewHolder.tv_wareUnit.setText(wareoutm.getWareunit());
			viewHolder.tv_wareDiscount.setText(ArithUtils.format(1, wareoutm.getDiscount()));
			viewHolder.tv_discPrice.setText(ArithUtils.format(0,wareoutm.getPrice()));
			// Rows without an image name show the default photo and have no click listener, so a
			// recycled row does not keep what its previous item set.
			if (!TextUtils.isEmpty(wareoutm.getImagename())) {
				// The placeholder shows default_photo until the remote image arrives.
				Glide.with(context)
				.load(Constants.IMAGE_HOST + wareoutm.getImagename())
				.crossFade().placeholder(R.drawable.default_photo)
				.into(viewHolder.iv);
				
				//绑定监听事件
				viewHolder.iv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,ShowBigImageActivity.class);
						// 传入单中对应商品的图片文件名
						intent.putExtra("imagename", list.get(position).getImagename());
						intent.putExtra("note", 1);
						
						context.startActivity(intent);
					}
				});
			} else {
				// Glide.clear cancels a load still pending for the view's previous line, so that
				// load cannot overwrite the default photo set next.
				Glide.clear(viewHolder.iv);
				viewHolder.iv.setImageResource(R.drawable.default_photo);
				viewHolder.iv.setOnClickListener(null);
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_wareNumber;
			TextView tv_wareName;
			TextView tv_wareColor;
			TextView tv_wareSum;
			TextView tv_wareUnitPrice;
			TextView tv_warenMoney;
			TextView tv_wareUnit;
			TextView tv_wareDiscount;
			TextView tv_discPrice;
			ImageView iv;
		}

	}
