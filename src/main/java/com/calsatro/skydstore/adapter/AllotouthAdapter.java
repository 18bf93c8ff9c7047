/*
 * Binds transfer note headers to a list, where each row shows note number, date, quantity, money,
 * operator and the source and target warehouse names. The note number's color follows the note's
 * statetag, 0 or 1. The add, delete, update and revokeNote helpers mutate the shared list and
 * refresh it. getTotalAmount and getTotalMoney sum over every row in it.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Allotouth;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class AllotouthAdapter extends BaseAdapter {

	private Context mContext;
	private List<Allotouth> mList;
	private LayoutInflater mInflater;

	public AllotouthAdapter(Context context, List<Allotouth> list) {
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference and returns the new count.
	 */
	public int onDataChange(List<Allotouth> list) {
		mList = list;
		this.notifyDataSetChanged();
		return getCount();
	}

	public int addItem(Allotouth allotorderh) {
		mList.add(0, allotorderh);
		this.notifyDataSetChanged();
		return getCount();
	}

	public int deleteItem(int position) {
		mList.remove(position);
		this.notifyDataSetChanged();
		return getCount();
	}

	public int upData(int position, Allotouth allotorderh) {
		mList.set(position, allotorderh);
		this.notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Sets statetag to "0" on the item in place, so its number is drawn with note_color at the
	 * next bind.
	 */
	public void revokeNote(int postion) {
		Allotouth object = mList.get(postion);
		object.setStatetag("0");
		mList.set(postion, object);
		this.notifyDataSetChanged();
	}

	/**
	 * Sums quantities as floats and converts the total with ArithUtils.subZeroAndDot; a null or
	 * empty quantity throws here, unlike money in getTotalMoney.
	 */
	public int getTotalAmount() {
		float sum = 0;
		for (int i = 0; i < mList.size(); i++) {
			sum += Float.parseFloat(mList.get(i).getTotalamt());
		}
		return ArithUtils.subZeroAndDot(sum);
	}

	/**
	 * Null or empty money counts as zero, e.g. "10", null and "5.5" give 15.5.
	 */
	public double getTotalMoney() {
		double sum = 0;
		for (int i = 0; i < this.mList.size(); i++) {
			String sumItem = mList.get(i).getTotalcurr();
			if (sumItem == null || sumItem.equals("")) {
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}

	public void clear() {
		this.mList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Handles a null list here, though the other methods read mList without that check.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_allotouth_item,
					null);
			viewHolder.tv_noteNo = (TextView) convertView
					.findViewById(R.id.tv_allotouth_notenumber);
			viewHolder.tv_noteDate = (TextView) convertView
					.findViewById(R.id.tv_allotouth_notedate);
			viewHolder.tv_noteSum = (TextView) convertView
					.findViewById(R.id.tv_allotouth_notesum);
			viewHolder.tv_noteMoney = (TextView) convertView
					.findViewById(R.id.tv_allotouth_notemoney);
			viewHolder.tv_operant = (TextView) convertView
					.findViewById(R.id.tv_allotouth_noteoperant);
			viewHolder.tv_shopout = (TextView) convertView
					.findViewById(R.id.tv_allotouth_noteshop_diaochu);
			viewHolder.tv_shopin = (TextView) convertView
					.findViewById(R.id.tv_allotouth_noteshop_diaoru);
			viewHolder.re_diaoru = (RelativeLayout) convertView
					.findViewById(R.id.relate_allotouth_item_diaoru);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Allotouth allotouth = mList.get(position);
		allotouth.isLoading();
		// statetag must parse as an int; values other than 0 and 1 leave the number in whatever
		// color the recycled view last had.
		int statetag = Integer.parseInt(allotouth.getStatetag());
		// Keeps the first ten characters; a shorter date string throws
		// StringIndexOutOfBoundsException.
		String notedate = allotouth.getNotedate().substring(0, 10);
		viewHolder.tv_noteNo.setText(allotouth.getNoteno());
		viewHolder.tv_noteDate.setText(notedate);
		viewHolder.tv_noteSum.setText(allotouth.getTotalamt());
		viewHolder.tv_noteMoney.setText(ArithUtils.format(0,
				allotouth.getTotalcurr()));
		viewHolder.tv_operant.setText(allotouth.getOperant());
		viewHolder.tv_shopout.setText(allotouth.getHousename());
		viewHolder.tv_shopin.setText(allotouth.getTohousename());
		if (statetag == 0) {
			viewHolder.tv_noteNo.setTextColor(mContext.getResources()
					.getColor(R.color.note_color));
		} else if (statetag == 1) {
			viewHolder.tv_noteNo.setTextColor(mContext.getResources().getColor(
					R.color.note_commit));
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_noteNo;
		TextView tv_noteDate;
		TextView tv_noteSum;
		TextView tv_noteMoney;
		TextView tv_operant;
		TextView tv_shopout;
		TextView tv_shopin;
		RelativeLayout re_diaoru;
	}
}
