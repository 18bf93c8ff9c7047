/*
 * Binds a list of Kcjgfx rows to a purchase-total list: each row shows the skc, an optional sort
 * name, and three figures taken from the number, retail and ratio fields after zeros are
 * normalised. Callers change rows through updateNumberStatus, updateData or clear, and each of
 * these calls notifyDataSetChanged so getView redraws from the current list.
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

/**
 * 采购总览列表
 */
public class OrderMeetBuyTotalAdapter extends BaseAdapter{
	private Context context;// 运行上下文
	private List<Kcjgfx> list;
	private LayoutInflater inflater;
	
	/**
	 * Scratch values written during each getView call for the row being drawn; they carry nothing
	 * from one row to the next.
	 */
	private String numberText;
	private String retailText;
	private String ratioText;

	/**
	 * The list is kept by reference, so clear() empties the caller's list too.
	 */
	public OrderMeetBuyTotalAdapter(Context context, List<Kcjgfx> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Overwrites number with checkStatus as text and retail with text on the item at
	 * SelectPosition, then redraws; the slot is reassigned with the same object.
	 */
	public void updateNumberStatus(int SelectPosition , int checkStatus ,String text){
		Kcjgfx pricAna = list.get(SelectPosition);
		pricAna.setNumber(checkStatus+"");
		pricAna.setRetail(text+"");
		list.set(SelectPosition, pricAna);
		notifyDataSetChanged();
	}
	
	/**
	 * Swaps in the new list reference instead of copying it, so later changes the caller makes to
	 * imgPaths show on the next redraw.
	 */
	public void updateData(List<Kcjgfx> imgPaths){
		list = imgPaths;
		notifyDataSetChanged();
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// 每次都重新加载布局，不复用convertView
		if (true) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_ordermeet_buytotalitem, null);
			viewHolder.sortTxt = (TextView) convertView.findViewById(R.id.sortname);
			viewHolder.companyTxt = (TextView) convertView.findViewById(R.id.sortNum);
			viewHolder.numberTxt = (TextView) convertView.findViewById(R.id.textView6d);
			
			viewHolder.numberRadioTxt = (TextView) convertView.findViewById(R.id.textView7);
			viewHolder.retailTxt = (TextView) convertView.findViewById(R.id.textView8);
			
			viewHolder.sortTxt.setTag(position);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();//取得ViewHolder对象，这样就省去了通过layoutInflater去加载布局
		}
		Kcjgfx  Sk= list.get(position);
		viewHolder.sortTxt.setText(Sk.getSkc());
		// An empty sort name hides the field; because each row is newly inflated, a hidden field
		// never carries over to another row.
		if(Sk.getSortName().equals("")){
			viewHolder.companyTxt.setVisibility(View.GONE);
		}else{
			viewHolder.companyTxt.setText(Sk.getSortName());
		}
		numberText = Sk.getNumber();
		retailText = Sk.getRetail();
		ratioText = Sk.getNumberRatio();
		
		// Zero retail, written as "0.00" or "0", is shown as "0" in gray. Otherwise, when a dot
		// follows at least one digit, trailing zeros and then a bare dot are stripped: "12.50"
		// becomes "12.5" and "12.00" becomes "12", while "100" has no dot and stays as is.
		if(!retailText.equals("0.00")&&!retailText.equals("0")){
			if (retailText.indexOf(".")>0) {
				retailText =retailText.replaceAll("0+?$", "");//去掉多余的0
				retailText =retailText.replaceAll("[.]$", "");//如最后一位是.则去掉
			}
		}else{
			retailText = "0";
			viewHolder.numberRadioTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}
		viewHolder.numberRadioTxt.setText(retailText);
		// A zero ratio is normalised to "0.00" and grayed; any other ratio string is shown
		// unchanged.
		if(ratioText.equals("0.00")||ratioText.equals("0")){
			ratioText = "0.00";
			viewHolder.retailTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}
		viewHolder.retailTxt.setText(ratioText);
		
		
		// Same zero and trailing-zero rules as retail, applied to the number field.
		if(!numberText.equals("0.00")&&!numberText.equals("0")){
			if (numberText.indexOf(".")>0) {
				numberText =numberText.replaceAll("0+?$", "");//去掉多余的0
				numberText =numberText.replaceAll("[.]$", "");//如最后一位是.则去掉
			}
		}else{
			numberText = "0";
			viewHolder.numberTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}
		viewHolder.numberTxt.setText(numberText);
		
		return convertView;
	}

	class ViewHolder {
		TextView sortTxt;
		TextView companyTxt;
		TextView numberTxt;
		TextView numberRadioTxt;
		TextView retailTxt;
	}
}
