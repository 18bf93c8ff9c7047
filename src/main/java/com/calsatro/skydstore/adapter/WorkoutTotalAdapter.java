/*
 * Shows one Jxchz per row in workout_total_item, copying eight text fields straight into eight
 * TextViews with no formatting or grouping. Rows are recycled through a ViewHolder kept in the
 * view's tag. onDataChange swaps in a whole new list, while clear empties the current list in
 * place, and each of them then redraws.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;

import java.util.List;

/**
 * 考勤统计列表：每行一名员工，sort2 姓名，sort5 店铺，sort1、sort4、sort3、qimo、pankui、retail
 * 依次为考勤状态 1 到 6 的次数（ZT1 到 ZT6）
 */
public class WorkoutTotalAdapter extends BaseAdapter {
	/**
	 * May be null; getCount then reports 0 rows.
	 */
	private List<Jxchz> list;
	private LayoutInflater inflater;

	public WorkoutTotalAdapter(Context context, List<Jxchz> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void onDataChange(List<Jxchz> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Empties the list object itself, so any other holder of that same list sees it emptied too.
	 * It needs a non-null list, unlike getCount.
	 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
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
		ViewHolder holder;
		// A new row looks up all eight views once; a recycled row reuses them from its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.workout_total_item, null);
			holder.tv_epname = (TextView) convertView.findViewById(R.id.tv_workout_total_epname);
			holder.tv_housename = (TextView) convertView.findViewById(R.id.tv_workout_total_housename);
			holder.tv_zt1 = (TextView) convertView.findViewById(R.id.tv_workout_total_zt1);
			holder.tv_zt2 = (TextView) convertView.findViewById(R.id.tv_workout_total_zt2);
			holder.tv_zt3 = (TextView) convertView.findViewById(R.id.tv_workout_total_zt3);
			holder.tv_zt4 = (TextView) convertView.findViewById(R.id.tv_workout_total_zt4);
			holder.tv_zt5 = (TextView) convertView.findViewById(R.id.tv_workout_total_zt5);
			holder.tv_zt6 = (TextView) convertView.findViewById(R.id.tv_workout_total_zt6);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Jxchz jxchz = list.get(position);
		holder.tv_epname.setText(jxchz.getSort2());
		holder.tv_housename.setText(jxchz.getSort5());
		// Column order does not follow the field numbering: sort1, sort4 and sort3 fill ZT1 to
		// ZT3. A change to a column must keep this mapping rather than the sort numbers.
		holder.tv_zt1.setText(jxchz.getSort1());
		holder.tv_zt2.setText(jxchz.getSort4());
		holder.tv_zt3.setText(jxchz.getSort3());
		holder.tv_zt4.setText(jxchz.getQimo());
		holder.tv_zt5.setText(jxchz.getPankui());
		holder.tv_zt6.setText(jxchz.getRetail());
		return convertView;
	}

	class ViewHolder {
		TextView tv_epname, tv_housename, tv_zt1, tv_zt2, tv_zt3, tv_zt4, tv_zt5, tv_zt6;
	}
}
