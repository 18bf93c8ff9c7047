/*
 * Lists guest entries as rows that show a name, a date span and two buttons, each button opening a
 * screen for that entry's guestid. The span is built from two date strings held in the phone
 * number and type fields. Leading zeros are dropped from months and days, and the end year is left
 * out when both years match. The mutators edit the held list in place and redraw.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.OrderMeetSalarsActivity;
import com.calsatro.skydstore.activity.OrderMeetShanjiaActivity;
import com.calsatro.skydstore.domain.Guestvip;

import java.util.List;

public class OrderMeetAdapter extends BaseAdapter {

	private List<Guestvip> list;
	private Context context;
	private LayoutInflater inflater;

	class ViewHolder {
		TextView name, vtname;
		ImageButton banlenceBtn, moneyBtn;
	}

	public OrderMeetAdapter(Context context, List<Guestvip> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Swaps in the new list without copying it; later add, delete and clear act on that list.
	 */
	public void onDateChanged(List<Guestvip> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Inserts at the top, so the new entry shows as the first row; returns the new row count.
	 */
	public int addItem(Guestvip meetSalar) {
		list.add(0, meetSalar);
		notifyDataSetChanged();
		return this.getCount();
	}

	/**
	 * Removes by list index, not by an id stored in the entry; returns the remaining count.
	 */
	public int deleItem(int id) {
		list.remove(id);
		notifyDataSetChanged();
		return this.getCount();
	}

	public void updateItem(int position, Guestvip meetSalar) {
		list.set(position, meetSalar);
		notifyDataSetChanged();
	}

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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		// 每次都重新加载布局，不复用convertView
		if (true) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.activity_ordermeet_item, null);
			holder.name = (TextView) view.findViewById(R.id.name_item);
			holder.vtname = (TextView) view.findViewById(R.id.vtname_item);
			holder.banlenceBtn = (ImageButton) view
					.findViewById(R.id.balenceBtn_item);
			holder.moneyBtn = (ImageButton) view
					.findViewById(R.id.moneyBtn_item);
			holder.name.setTag(position);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Guestvip vip = list.get(position);
		// 标题
		holder.name.setText(vip.getName());

		String vtname = vip.getPhonenumber();
		String vtname1 = vip.getType();

		// Both strings must be at least 10 characters long, with the year at 0-3, month at 5-6 and
		// day at 8-9, or substring throws StringIndexOutOfBoundsException.
		String vtnameP1 = vtname.substring(0, 4); // 开始时间年份
		String vtnameP2 = vtname.substring(5, 7); // 开始时间月
		String vtnameP3 = vtname.substring(8, 10); // 开始时间日


		String vtnameP4 = vtname1.substring(0, 4); // 结束时间年份
		String vtnameP5 = vtname1.substring(5, 7); // 结束时间月
		String vtnameP6 = vtname1.substring(8, 10); // 结束时间日


		// Drops one leading zero: a month piece "03" becomes "3", while "10" is left unchanged.
		if ((vtnameP2.subSequence(0, 1).equals("0"))) {
			vtnameP2 = (String) vtnameP2.subSequence(1, 2);

		}
		if ((vtnameP3.subSequence(0, 1).equals("0"))) {
			vtnameP3 = (String) vtnameP3.subSequence(1, 2);

		}
		if ((vtnameP5.subSequence(0, 1).equals("0"))) {
			vtnameP5 = (String) vtnameP5.subSequence(1, 2);

		}
		if ((vtnameP6.subSequence(0, 1).equals("0"))) {
			vtnameP6 = (String) vtnameP6.subSequence(1, 2);

		}

		//相同年份时
		if (vtnameP1.equals(vtnameP4)) {
			holder.vtname.setText(vtnameP1 + "年" + vtnameP2 + "月" + vtnameP3
					+ "日-" + vtnameP5 + "月" + vtnameP6 + "日" );
		}else if(!vtnameP1.equals(vtnameP4)){
			holder.vtname.setText(vtnameP1 + "年" + vtnameP2 + "月" + vtnameP3
					+ "日-" + vtnameP4 + "年" + vtnameP5 + "月" + vtnameP6 + "日" );

		}




		// 余额按钮点击事件

		holder.banlenceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// vip is final per call, so each button sends the guest id of its own row.
				Intent intent = new Intent(context,OrderMeetSalarsActivity.class);
				intent.putExtra("guestid", vip.getId());
				context.startActivity(intent);
				
			}
		});
		
		// 商家按钮点击事件
		holder.moneyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OrderMeetShanjiaActivity.class);
				intent.putExtra("guestid", vip.getId());
				context.startActivity(intent);
				
			}
		});
		

		return view;
	}

}
