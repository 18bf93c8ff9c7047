/*
 * Binds a list of string maps, one sales note per row, to a row layout. Fixed columns show note
 * fields, and a trailing strip holds one text column per payment way in payWayList. Rows are
 * recycled: a newly built row view gets its payment columns from addTxtView, and its default text
 * colours are saved in the ViewHolder so later binds can undo the zero highlight. A click on a
 * note number goes to the MyItemClickListener, which turns the view's tag back into the row
 * position.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.table.XsjzrblActivity;
import com.calsatro.skydstore.view.MyScrollView7;

import java.util.List;
import java.util.Map;

public class XsjzrbAdapter extends BaseAdapter {
	/**
	 * The constructor casts the given context, so only an XsjzrblActivity can host this adapter,
	 * and any other context throws ClassCastException.
	 */
	private XsjzrblActivity context;
	private LayoutInflater inflater;
	private List<Map<String, String>> list;
	/**
	 * Each entry needs a "payId" value, and the list's order fixes which generated column shows
	 * which payment way.
	 */
	private List<Map<String, String>> payWayList;
	private MyItemClickListener myClickListener;

	public XsjzrbAdapter(Context context,
			List<Map<String, String>> list,
			MyItemClickListener listener, List<Map<String, String>> payList) {
		this.context = (XsjzrblActivity) context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.myClickListener = listener;
		this.payWayList = payList;
	}

	/**
	 * Subclasses implement MyClick. onClick expects the clicked view's tag to be an Integer and
	 * passes it on as the position.
	 */
	public abstract static class MyItemClickListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			MyClick(v, (Integer) v.getTag());
		}
		public abstract void MyClick(View v,int pos);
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

	public void updateData(List<Map<String, String>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder viewHolder;
		// a row view is inflated only when there is none to reuse
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_xsjzrbl_item, null);
			viewHolder.notenoTxt = (TextView) convertView
					.findViewById(R.id.tv_noteno_item);
			viewHolder.notedateTxt = (TextView) convertView
					.findViewById(R.id.tv_notedate_item);
			viewHolder.totalamtTxt = (TextView) convertView
					.findViewById(R.id.tv_totalamt_item);
			viewHolder.totalcurrTxt = (TextView) convertView
					.findViewById(R.id.tv_totalcurr_item);
			viewHolder.freecurrTxt = (TextView) convertView
					.findViewById(R.id.tv_freecurr_item);
			viewHolder.discountcurrTxt = (TextView) convertView
					.findViewById(R.id.tv_discountcurr_item);
			viewHolder.checkcurrTxt = (TextView) convertView
					.findViewById(R.id.tv_checkcurr_item);
			viewHolder.changecurrTxt = (TextView) convertView
					.findViewById(R.id.tv_changecurr_item);
			viewHolder.operantTxt = (TextView) convertView
					.findViewById(R.id.tv_oprant_item);
			viewHolder.scroll = (MyScrollView7) convertView.findViewById(R.id.scroll_item);
			viewHolder.ly =(LinearLayout) convertView.findViewById(R.id.ly_payway_item);
			addTxtView(viewHolder.ly, inflater);
			// Every inflated row's scroll view is handed to the activity, once per row view.
			context.addHViews((MyScrollView7)convertView.findViewById(R.id.scroll_item));
			// Read before any zero highlight is applied, so this is the layout's own colour, used
			// to restore reused rows.
			viewHolder.textColors = viewHolder.freecurrTxt.getTextColors();
			// With no payment ways there is no view with id 0, so payColors stays null and the pay
			// loop below does not run.
			if (payWayList.size() > 0) {
				viewHolder.payColors = ((TextView) viewHolder.ly.findViewById(0)).getTextColors();
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			// Undoes the grey left from a previous zero, since these three are the only fixed
			// columns that get recoloured.
			viewHolder.freecurrTxt.setTextColor(viewHolder.textColors);
			viewHolder.discountcurrTxt.setTextColor(viewHolder.textColors);
			viewHolder.changecurrTxt.setTextColor(viewHolder.textColors);
		}
		// Set on every bind rather than only at inflation, so a recycled view reports its current
		// position to the click listener.
		viewHolder.notenoTxt.setTag(position);
		Map<String, String> map = list.get(position);
		viewHolder.notenoTxt.setText(map.get("noteNo"));
		viewHolder.notenoTxt.setOnClickListener(myClickListener);
		viewHolder.notedateTxt.setText(map.get("noteDate"));
		String totalamt = map.get("totalAmt");
		viewHolder.totalamtTxt.setText(totalamt);
		viewHolder.totalcurrTxt.setText(map.get("totalCurr"));
		// The map must hold "freeCurr", "jfCurr" and "changeCurr", since equals is called on each
		// of their values.
		if (map.get("freeCurr").equals("0.00")) {
			viewHolder.freecurrTxt.setText(map.get("freeCurr"));
			viewHolder.freecurrTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		} else {
			viewHolder.freecurrTxt.setText(map.get("freeCurr"));			
		}
		if (map.get("jfCurr").equals("0.00")) {
			viewHolder.discountcurrTxt.setText(map.get("jfCurr"));
			viewHolder.discountcurrTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		} else {
			viewHolder.discountcurrTxt.setText(map.get("jfCurr"));			
		}
		viewHolder.checkcurrTxt.setText(map.get("checkCurr"));
		if (map.get("changeCurr").equals("0.00")) {
			viewHolder.changecurrTxt.setText(map.get("changeCurr"));
			viewHolder.changecurrTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		} else {
			viewHolder.changecurrTxt.setText(map.get("changeCurr"));			
		}
		viewHolder.operantTxt.setText(map.get("operant"));
		// one column per payment way, looked up by the id given in addTxtView
		for(int i=0;i<payWayList.size();i++){
			TextView tv = (TextView) viewHolder.ly.findViewById(i);
			// Keys are built as "PAYCURR" plus the payId, so a payment way with payId 3 reads
			// "PAYCURR3".
			String paycurr = map.get("PAYCURR"+payWayList.get(i).get("payId"));
			// An empty amount is shown as "0.00" in the underline colour, and any other amount is
			// shown as given in the saved pay colour.
			if("".equals(paycurr)){
				tv.setText("0.00");
				tv.setTextColor(context.getResources().getColor(R.color.common_underline));
			}else{
				tv.setTextColor(viewHolder.payColors);
				tv.setText(paycurr);
			}
			
		}
		return convertView;
	}

	private void addTxtView(LinearLayout mLayout, LayoutInflater flater) {
		for(int i=0;i<payWayList.size();i++){
			TextView tv = (TextView) flater.inflate(R.layout.item_fbmx, null);
			// Ids run from 0 to size-1 and match the loop index used when binding, so payWayList
			// must keep its order and size for as long as row views are reused.
			tv.setId(i);
			// The width of 210 is in pixels, and each column fills the strip's height.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(210,LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(layoutParams);
			tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			mLayout.addView(tv);
		}
	}

	class ViewHolder {
		MyScrollView7 scroll;
		LinearLayout ly;
		TextView notenoTxt;
		TextView notedateTxt;
		TextView totalamtTxt;
		TextView totalcurrTxt;
		TextView freecurrTxt;
		TextView discountcurrTxt;
		TextView checkcurrTxt;
		TextView changecurrTxt;
		TextView operantTxt;
		ColorStateList textColors, payColors;
	}
}
