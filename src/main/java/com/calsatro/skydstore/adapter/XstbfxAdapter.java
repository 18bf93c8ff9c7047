/*
 * Binds a list of Kcjgfx records to rows of the actiivty_xstb_item layout with five columns: sort
 * name, count, count ratio, retail figure and retail ratio. The count and the count ratio lose
 * trailing zeros after a decimal point, and a count of "0.00" is shown as "0". Retail and its
 * ratio are shown as given. Any of the four values equal to "0.00" is drawn in the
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

public class XstbfxAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	/**
	 * getCount and getItem read this list directly, so it must not be null.
	 */
	private List<Kcjgfx> list;
	private String number;
	private String retail;
	private String retailRadio;
	private String numberRatio;

	public XstbfxAdapter(Context context, List<Kcjgfx> list) {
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
			convertView = flater.inflate(R.layout.actiivty_xstb_item, null);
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
		// "5.50" becomes "5.5", "5.00" becomes "5" through the dot-removal step, and "50" keeps
		// its zero because it has no dot.
		if (number.equals("0.00")) {
			number = "0";
			viewHolder.numberTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		} else if (!number.equals("0.00")) {
			if (number.indexOf(".") > 0) {
				number = number.replaceAll("0+?$", "");
				number = number.replaceAll("[.]$", "");
			}
		}
		viewHolder.numberTxt.setText(number);
		
		numberRatio = jgfx.getNumberRatio();
		// A zero ratio keeps its "0.00" text and only turns grey, unlike a zero count, which
		// becomes "0".
		if (numberRatio.equals("0.00")) {
			viewHolder.numberRadioTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		} else if (!numberRatio.equals("0.00")) {
			// "33.30" is shown as "33.3", with no percent sign added.
			if (numberRatio.indexOf(".") > 0) {
				numberRatio = numberRatio.replaceAll("0+?$", "");
				numberRatio = numberRatio.replaceAll("[.]$", "");
			}
		}
		viewHolder.numberRadioTxt.setText(numberRatio);

		viewHolder.sortTxt.setText(jgfx.getSortName());
		viewHolder.numberRadioTxt.setText(numberRatio);

		retail = jgfx.getRetail();
		// Retail and its ratio are not trimmed, so "0.00" and "12.50" appear exactly as stored.
		if (retail.equals("0.00")) {
			viewHolder.retailTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}
		viewHolder.retailTxt.setText(retail);
		retailRadio = jgfx.getRetailRadio();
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
