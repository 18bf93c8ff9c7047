/*
 * Binds a list of Kcjgfx records to rows with eight columns: sort name, count, skc, count ratio,
 * retail, retail ratio, time, and a value from ArithUtils.div on count and time. Values are shown
 * as stored, except that both ratios get a "%" appended. updateData swaps the list and asks the
 * list view to redraw.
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
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class XsyjtjAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	private List<Kcjgfx> list;
	private String number;
	private String retailRadio;
	private String average;
	private String time;
	private String skc;
	private String numberRatio;

	public XsyjtjAdapter(Context context, List<Kcjgfx> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view has no position to request from
		// getView.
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

	public void updateData(List<Kcjgfx> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// a fresh row view is always inflated
		if (0 == 0) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.actiivty_xsyjtj_item, null);
			viewHolder.sortTxt = (TextView) convertView
					.findViewById(R.id.sortname);
			viewHolder.numberTxt = (TextView) convertView
					.findViewById(R.id.number);
			viewHolder.skc = (TextView) convertView
					.findViewById(R.id.number1);
			viewHolder.numberRadioTxt = (TextView) convertView
					.findViewById(R.id.numberradio);
			viewHolder.retailTxt = (TextView) convertView
					.findViewById(R.id.retail);
			viewHolder.retailRadioTxt = (TextView) convertView
					.findViewById(R.id.retailradio);
			viewHolder.time1 = (TextView) convertView
					.findViewById(R.id.time1);
			viewHolder.time2 = (TextView) convertView
					.findViewById(R.id.time2);
			viewHolder.sortTxt.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Kcjgfx jgfx = list.get(position);
		number = jgfx.getNumber();
		viewHolder.numberTxt.setText(number);
		
		skc = jgfx.getSkc();
		viewHolder.skc.setText(skc);
		
		time = jgfx.getTime();
		// time1 is set before the zero check below, so it shows the stored time, such as "0", and
		// only the division uses the replacement.
		viewHolder.time1.setText(time);
		
		// avoid dividing by an empty or zero time
		if(TextUtils.isEmpty(time)||"0".equals(time)){
			// With time "0" and number "40", div receives "40" and "1", with 2 as its third
			// argument.
			time = "1";
		}
		average = ArithUtils.div(number, time, 2);
		
		viewHolder.sortTxt.setText(jgfx.getSortName());
		
		viewHolder.time2.setText(average);
		
		numberRatio = jgfx.getNumberRatio();
		// The ratio is shown raw with a percent sign added, so "25.5" appears as "25.5%".
		viewHolder.numberRadioTxt.setText(numberRatio + "%");

		viewHolder.retailTxt.setText(jgfx.getRetail());

		retailRadio = jgfx.getRetailRadio();
		viewHolder.retailRadioTxt.setText(retailRadio + "%");
		return convertView;
	}

	class ViewHolder {
		TextView sortTxt;
		TextView numberTxt;
		TextView retailTxt;
		TextView numberRadioTxt;
		TextView retailRadioTxt;
		TextView time1;
		TextView time2;
		TextView skc;

	}
}
