/*
 * Lists Tempcheckh notes with the newest added first, showing number, date, total quantity,
 * amount, operator and house name, with the note number colored by its statetag. Edits change the
 * held list by position and each one redraws the list; the count-returning ones let callers
 * refresh a total. getTotalAmount and getTotalMoney sum the string totals of every item.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Tempcheckh;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class TempcheckhAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	
	private List<Tempcheckh> list;
	private Context context;

    public TempcheckhAdapter(Context context, List<Tempcheckh> list) {
	    this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}
	
	public int onDataChange(List<Tempcheckh> list) {
		this.list = list;
		notifyDataSetChanged();
		return getCount();
	}

	public int addItem(Tempcheckh checkh){
		// Inserts at index 0 so a new note shows at the top.
		list.add(0,checkh);
		notifyDataSetChanged();
		return getCount();
	}
	
	/**
	 * 删除某一项
	 * @param postion
	 * @return
	 */
	public int deleteItem(int postion){
		// The position must lie within 0 to count-1, or List throws IndexOutOfBoundsException;
		// later items shift up by one.
		list.remove(postion);
		notifyDataSetChanged();
		return getCount();
	}
	/**
	 * 刷新某一项
	 * @param postion
	 * @param checkh
	 * @return
	 */
	public int upData(int postion,Tempcheckh checkh){
		list.set(postion, checkh);
		notifyDataSetChanged();
		return  getCount();
	}
	
	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	
	public void revokeNote(int postion){
		
		// Marks the note as state 0 so getView paints its number with note_color; set writes back
		// the same object.
		Tempcheckh object = list.get(postion);
		object.setStatetag("0");
		list.set(postion, object);
		notifyDataSetChanged();
	}
	
	/**
	 * 获取总数量
	 * @return
	 */
	public int getTotalAmount(){
		// Parses every totalamt as a float. An empty or non-numeric value throws
		// NumberFormatException and a null one throws NullPointerException. The float sum goes
		// through ArithUtils.subZeroAndDot to give the int result.
		float sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String item = list.get(i).getTotalamt();
			float val = Float.parseFloat(item);
			sum = sum +val;
		}

		return ArithUtils.subZeroAndDot(sum);
	}
	
	public double getTotalMoney(){
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String item = list.get(i).getTotalcurr();
			// Unlike getTotalAmount, missing totals count as zero: "12.5", "" and null sum to
			// 12.5.
			if (item == null || item.equals("")) {
				item = "0";
			}
			double val = Double.parseDouble(item);
			sum = sum +val;
		}
		
		return sum;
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
	public View getView(int position, View converView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (converView == null) {
			viewHolder = new ViewHolder();
			converView = inflater.inflate(R.layout.activity_firsthouseh_item, null);
			viewHolder.tv_noteNo = (TextView)converView.findViewById(R.id.tv_firsthouseh_notenumber);
			viewHolder.tv_noteDate = (TextView)converView.findViewById(R.id.tv_firsthouseh_notedate);
			viewHolder.tv_noteSum = (TextView)converView.findViewById(R.id.tv_firsthouseh_notesum);
			viewHolder.tv_noteMoney = (TextView)converView.findViewById(R.id.tv_firsthouseh_notemoney);
			viewHolder.tv_operant = (TextView)converView.findViewById(R.id.tv_firsthouseh_noteoperant);
			viewHolder.tv_shop = (TextView)converView.findViewById(R.id.tv_firsthouseh_noteshop);
			converView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)converView.getTag();
		}
		Tempcheckh checkh = list.get(position);
		// statetag must parse as an int; values other than 0 and 1 leave the text color from the
		// view's previous use.
		int statetag = Integer.parseInt(checkh.getStatetag());
		// Keeps the first ten characters of the date; a shorter string throws
		// StringIndexOutOfBoundsException.
		String notedate = checkh.getNotedate().substring(0, 10);
		
		viewHolder.tv_noteNo.setText(checkh.getNoteno());
		viewHolder.tv_noteDate.setText(notedate);
		viewHolder.tv_noteSum.setText(checkh.getTotalamt());
		viewHolder.tv_noteMoney.setText(ArithUtils.format(0,checkh.getTotalcurr()));
		viewHolder.tv_operant.setText(checkh.getOperant());
		viewHolder.tv_shop.setText(checkh.getHousename());

		if (statetag == 0) {
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));
		}else if (statetag == 1) {
			viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_commit));
		}
		return converView;
	}
	
	class ViewHolder {
		TextView tv_noteNo;
		TextView tv_noteDate;
		TextView tv_noteSum;
		TextView tv_noteMoney;
		TextView tv_operant;
		TextView tv_shop;
	}

}
