/*
 * Binds a list of Jxchz summary records to list rows that reuse a five-column row layout. The
 * retail figure goes in the number column, the purchase figure in the ratio column and the
 * purchase ratio in the last column, while the retail column is hidden. The hzfs value fixed in
 * the constructor picks how many sort levels are joined into the first column. Both figures lose
 * trailing zeros, any "0.00" value is drawn in the common_underline colour, and updateData swaps
 * the list and asks the list view to redraw.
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

public class XshztjAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater flater;
	private List<Jxchz> list;
	/**
	 * Read by getView's switch: 1 and 2 select two or three sort levels, and every other value
	 * selects one.
	 */
	private int hzfs;
	private String retail;
	private String purchase;
	private String purchaseRatio;

	public XshztjAdapter(Context context, List<Jxchz> list, int hzfs) {
		this.context = context;
		this.hzfs = hzfs;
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

	public void updateData(List<Jxchz> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// a fresh row view is always inflated
		if (0 == 0) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_xshztj_item, null);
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
		Jxchz jgfx = list.get(position);

		retail = jgfx.getRetail();
		// A zero retail figure is shown as "0". Other values with a dot are trimmed, so "8.10"
		// becomes "8.1", while "120" stays as it is.
		if (retail.equals("0.00")) {
			retail = "0";
			viewHolder.numberTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		} else if (!retail.equals("0.00")) {
			if (retail.indexOf(".") > 0) {
				retail = retail.replaceAll("0+?$", "");
				retail = retail.replaceAll("[.]$", "");
			}
		}
		viewHolder.numberTxt.setText(retail);

		purchase = jgfx.getCaigou();
		// Trimmed the same way as retail, so "45.00" turns into "45." and then "45".
		if (purchase.equals("0.00")) {
			purchase = "0";
			viewHolder.numberRadioTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		} else if (!purchase.equals("0.00")) {
			if (purchase.indexOf(".") > 0) {
				purchase = purchase.replaceAll("0+?$", "");
				purchase = purchase.replaceAll("[.]$", "");
			}
		}
		viewHolder.numberRadioTxt.setText(purchase);

		// Hidden on every bind, so each row shows four columns.
		viewHolder.retailTxt.setVisibility(View.GONE);

		purchaseRatio = jgfx.getCaigouth();
		// The purchase ratio text is shown unchanged, and only its colour marks a zero.
		if (purchaseRatio.equals("0.00")) {
			viewHolder.retailRadioTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}
		viewHolder.retailRadioTxt.setText(purchaseRatio);

		// the summary mode decides how many sort levels are shown
		switch (this.hzfs) {
		case 1:
			// Sorts "A" and "B" give "A,B", and a null sort appears as "null" through string
			// concatenation.
			viewHolder.sortTxt.setText(jgfx.getSort1() + "," + jgfx.getSort2());
			break;
		case 2:
			viewHolder.sortTxt.setText(jgfx.getSort1() + ","
					+ jgfx.getSort2() + "," + jgfx.getSort3());
			break;
		// Covers hzfs 0 and any value other than 1 or 2.
		default:
			viewHolder.sortTxt.setText(jgfx.getSort1());
			break;
		}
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
