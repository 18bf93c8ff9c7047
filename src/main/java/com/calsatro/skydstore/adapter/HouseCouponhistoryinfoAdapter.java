/*
 * Fixed list adapter: the list is set once in the constructor and each row is filled from one
 * Kcjgfx through a ViewHolder kept in the tag.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Kcjgfx;

import java.util.List;

/**
 * 店铺优惠券使用记录中同一天的券：每格一张，sortName 金额，numberRatio 说明，retail 到期日
 */
public class HouseCouponhistoryinfoAdapter extends BaseAdapter {
	private List<Kcjgfx> list;
	private LayoutInflater inflater;

	public HouseCouponhistoryinfoAdapter(Context context, List<Kcjgfx> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives no rows.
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
		ViewHolder holder;
		// A new row is inflated only when there is no view to recycle; otherwise the holder from
		// its tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.house_coupon_history_info_item, null);
			holder.tv_curr = (TextView) convertView.findViewById(R.id.tv_coupon_history_curr);
			holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_coupon_history_remark);
			holder.tv_overdate = (TextView) convertView.findViewById(R.id.tv_coupon_history_overdate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Kcjgfx coupon = list.get(position);
		// The amount gets a currency sign prefix and the expiry a 有效期至 label; the values
		// themselves are shown as the object holds them, with no formatting.
		holder.tv_curr.setText("¥" + coupon.getSortName());
		holder.tv_remark.setText(coupon.getNumberRatio());
		holder.tv_overdate.setText("有效期至" + coupon.getRetail());
		return convertView;
	}

	class ViewHolder {
		TextView tv_curr, tv_remark, tv_overdate;
	}
}
