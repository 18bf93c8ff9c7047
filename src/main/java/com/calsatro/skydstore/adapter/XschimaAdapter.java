/*
 * Binds a list of Kcjgfx records to list-view rows of five text columns, one record per position.
 * A caller builds the adapter with a context and a list, then swaps in new lists through
 * updateData. getView inflates a row and reformats the count and both ratio strings. Any value
 * whose raw text is "0.00" is coloured with common_underline. The String fields are scratch space
 * that every getView call overwrites, so they hold only the row bound last.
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

public class XschimaAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	private List<Kcjgfx> list;
	private String number;
	private String retail;
	private String retailRadio;
	private String numberRatio;

	public XschimaAdapter(Context context, List<Kcjgfx> list) {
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

	/**
	 * Replacing the reference and then notifying makes the list view ask getCount and getView
	 * again against the new list.
	 */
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
			// Each position gets a newly inflated row, so a zero colour set here never carries
			// over to another position.
			convertView = flater.inflate(R.layout.actiivty_xschima_item, null);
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
		// getNumber must not return null, since equals is called on it. A zero count is shown as
		// "0" in the underline colour.
		if(number.equals("0.00")){
			number = "0";
			viewHolder.numberTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}else if(!number.equals("0.00")){
			// Trailing zeros are stripped only when a dot follows the first character, so "100"
			// keeps its zeros. "12.50" becomes "12.5", and "3.00" becomes "3." and then "3".
			if(number.indexOf(".")>0){
				number = number.replaceAll("0+?$", "");
				number = number.replaceAll("[.]$", "");
			}
		}
		viewHolder.numberTxt.setText(number);
		retail = jgfx.getRetail();
		if(retail.equals("0.00")){
			viewHolder.retailTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}
		viewHolder.retailTxt.setText(retail);
		
		numberRatio = jgfx.getNumberRatio();
		if(numberRatio.equals("0.00")){
			numberRatio = "0.0%";
			viewHolder.numberRadioTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}else if(!numberRatio.equals("0.00")){
			// A non-zero ratio loses its last character and gains a percent sign, so "12.34" is
			// shown as "12.3%".
			numberRatio = jgfx.getNumberRatio().substring(0, jgfx.getNumberRatio().length()-1) + "%";
		}
		viewHolder.numberRadioTxt.setText(numberRatio);
		
		viewHolder.sortTxt.setText(jgfx.getSortName());
		retailRadio = jgfx.getRetailRadio();
		if(retailRadio.equals("0.00")){
			retailRadio = "0.0%";
			viewHolder.retailRadioTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}else if(!retailRadio.equals("0.00")){
			retailRadio = jgfx.getRetailRadio().substring(0, jgfx.getRetailRadio().length()-1) + "%";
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
