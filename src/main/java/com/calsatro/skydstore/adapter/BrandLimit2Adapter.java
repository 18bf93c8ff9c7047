/*
 * Drives a checkbox list of brands in which each Brand's selbj field holds the checked state, with
 * 1 meaning checked; views only mirror it. The bulk, single and replace methods change selbj or
 * the list, then refresh, and getChoiceBrand collects the items whose selbj is 1. The account and
 * company ids are copied from static fields of MainActivity and BrandLimit2Activity when the
 * adapter is built, so later changes to those fields are not seen here.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BrandLimit2Activity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Brand;

import java.util.ArrayList;
import java.util.List;

/**
 * 责任人限制品牌适配器
 * */
public class BrandLimit2Adapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Brand> list;
	private String key;
	private String accid;
	private String login_epid;//当前登录公司id
	private String emp_epid;//员工所属公司id

	public BrandLimit2Adapter(Context context, List<Brand> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		// Read once at construction; a new adapter is needed to pick up changed values.
		accid = MainActivity.accid;
		login_epid = MainActivity.epid;
		emp_epid = BrandLimit2Activity.emp_epid;
	}

	public void setAllChecked() {
		for (int i = 0; i < list.size(); i++) {
			Brand brand = list.get(i);
			brand.setSelbj(1);
			list.set(i, brand);
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Only entries at 1 are reset to 0; any other selbj value is left as it is.
	 */
	public void setCancalChecked() {
		for (int i = 0; i < list.size(); i++) {
			Brand brand = list.get(i);
			if (brand.getSelbj() == 1) {
				brand.setSelbj(0);
				list.set(i, brand);
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * The status is stored as given, but getView shows only 1 as checked.
	 */
	public void updateSingleStatus(int position, int status) {
		Brand brand = list.get(position);
		brand.setSelbj(status);
		list.set(position, brand);
		this.notifyDataSetChanged();
	}

	public int onDateChanged(List<Brand> list) {
		this.list = list;
		this.notifyDataSetChanged();
		return getCount();
	}

	public List<Brand> getChoiceBrand() {
		List<Brand> mBrandList = null;
		if ((list == null) && list.size() == 0) {
			mBrandList = null;
		} else {
			// Returns a new list in display order; for selbj values 1, 0, 1 it holds the first and
			// third brands, and it is empty when none are checked.
			mBrandList = new ArrayList<Brand>();
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getSelbj() == 1) {
					mBrandList.add(list.get(i));
				}
			}
		}
		return mBrandList;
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
			convertView = inflater.inflate(R.layout.activity_houstlimit_item, null);
			viewHolder.tv_brandName = (TextView) convertView.findViewById(R.id.limitname_item);
			viewHolder.cb_brandName = (CheckBox) convertView.findViewById(R.id.limit_cbox_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Brand brand = list.get(position);
		brand.getBrandId();
		int selbj = brand.getSelbj();
		// The checkbox is set in both branches so a recycled row never keeps the previous item's
		// state.
		if (selbj == 1) {
			viewHolder.cb_brandName.setChecked(true);
		} else {
			viewHolder.cb_brandName.setChecked(false);
		}
		viewHolder.tv_brandName.setText(brand.getBrandName());
		return convertView;
	}

	class ViewHolder {
		TextView tv_brandName;
		CheckBox cb_brandName;
	}
}
