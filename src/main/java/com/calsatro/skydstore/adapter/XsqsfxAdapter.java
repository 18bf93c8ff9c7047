/*
 * Binds a list of Kcjgfx records to rows of the activity_kcjgfx_item layout, with the retail
 * column hidden. Each row shows the sort name, a trimmed count, the retail figure trimmed the same
 * way in the ratio column, and the raw retail ratio. Any "0.00" value is drawn in the
 * common_underline colour, and updateData swaps the list and asks the list view to redraw.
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

public class XsqsfxAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	private List<Kcjgfx> list;
	private String number;
	private String retail;
	private String retailRadio;

	public XsqsfxAdapter(Context context,
			List<Kcjgfx> list) {
		this.context = context;
		this.list = list;
		flater = LayoutInflater.from(context);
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
			// A new row is inflated for each position, so the tag set on sortTxt matches the
			// position being bound.
			convertView = flater.inflate(R.layout.activity_kcjgfx_item, null);
			viewHolder.sortTxt = (TextView) convertView
					.findViewById(R.id.sortname);
			viewHolder.numberTxt = (TextView) convertView
					.findViewById(R.id.number);
			viewHolder.numberRadioTxt = (TextView) convertView
					.findViewById(R.id.numberradio);
			viewHolder.retailTxt = (TextView) convertView
					.findViewById(R.id.retail);
			viewHolder.retailRadioTxt = (TextView) convertView
					.findViewById(R.id.retailradio);
			viewHolder.sortTxt.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Kcjgfx jgfx = list.get(position);
		number = jgfx.getNumber();
		// A zero count becomes "0". A count with a dot loses its trailing zeros, so "7.20" reads
		// "7.2", and "150" is left alone.
		if (number.equals("0.00")) {
			number = "0";
			viewHolder.numberTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		} else if (!number.equals("0.00")) {
			if(number.indexOf(".")>0){
				number = number.replaceAll("0+?$", "");
				number = number.replaceAll("[.]$", "");
			}
		}
		viewHolder.numberTxt.setText(number);
		viewHolder.sortTxt.setText(jgfx.getSortName());
		retail = jgfx.getRetail();
		// The retail figure is written into numberRadioTxt, not into retailTxt, which is hidden
		// just below.
		if (retail.equals("0.00")) {
			retail = "0";
			viewHolder.numberRadioTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		} else if (!retail.equals("0.00")) {
			if(retail.indexOf(".")>0){
				retail = retail.replaceAll("0+?$", "");//去掉多余的0
				retail = retail.replaceAll("[.]$", "");//如最后一位是.则去掉
			}
		}
		viewHolder.numberRadioTxt.setText(retail);
		viewHolder.retailTxt.setVisibility(View.GONE);
		retailRadio = jgfx.getRetailRadio();
		// Unlike the two figures above, the ratio is neither trimmed nor replaced when zero, so it
		// stays "0.00".
		if (retailRadio.equals("0.00")) {
			viewHolder.retailRadioTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}
		viewHolder.retailRadioTxt.setText(retailRadio);
		return convertView;
	}

	class ViewHolder {
		TextView sortTxt;
		TextView numberTxt;
		TextView retailTxt;
		TextView numberRadioTxt;
		TextView retailRadioTxt;

	}
}
