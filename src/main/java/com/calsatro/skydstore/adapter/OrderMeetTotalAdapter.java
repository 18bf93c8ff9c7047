/*
 * Binds Kcjgfx records to rows inflated from activity_ordermeet_totalitem, showing an image, two
 * labels, a count, a ratio and a retail value per record. The caller supplies the list and changes
 * it through clear, updateNumberStatus or updateData. Each of these calls notifyDataSetChanged, so
 * the list view rebuilds rows through getView. getView formats the numbers for display, loads the
 * picture with Glide and makes the image area open OrderMeetImageActivity for the tapped record.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.Constants;

import java.util.List;

public class OrderMeetTotalAdapter extends BaseAdapter {
	private List<Kcjgfx> list;
	private Context context;
	private LayoutInflater flater;
	/**
	 * Per-call scratch strings, refilled from the record being bound before any formatting.
	 */
	private String number,numberRatio,retail;
	
	public OrderMeetTotalAdapter(Context context, List<Kcjgfx> list) {
		this.context=context;
		this.list=list;
		this.flater=LayoutInflater.from(context);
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

	/**
	 * Clears the very list object the adapter holds, so the list the caller passed in is emptied
	 * as well.
	 */
	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	/**
	 * Stores number as its decimal string and retail as given on the record at index, then
	 * redraws; index must be inside the list.
	 */
	public void updateNumberStatus(int index,int number,String retail){
		Kcjgfx jgfx=list.get(index);
		jgfx.setNumber(""+String.valueOf(number));
		jgfx.setRetail(""+retail);
		list.set(index,jgfx);
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the new list by reference; no copy is made.
	 */
	public void updateData(List<Kcjgfx> data){
		this.list=data;
		notifyDataSetChanged();
	}
	class ViewHolder {
		TextView bradTxt;
		TextView numberRadioTxt;
		TextView numberTxt;
		TextView retailTxt;
		TextView sortTxt; 	
		ImageView showTotalImg;
		LinearLayout showImgllLayout;
		
		
	}

	
	public View getView(final  int position, View contentView,ViewGroup container) {
		final ViewHolder viewHolder;
		// A fresh row view is inflated every time; recycled views are not reused
		if(true){
			viewHolder=new ViewHolder();
			contentView=flater.inflate(R.layout.activity_ordermeet_totalitem, null);
			viewHolder.bradTxt=(TextView) contentView.findViewById(R.id.sortNum);
			viewHolder.sortTxt=(TextView) contentView.findViewById(R.id.sortname);
			viewHolder.numberTxt=(TextView) contentView.findViewById(R.id.textView6d);
			viewHolder.numberRadioTxt=(TextView) contentView.findViewById(R.id.textView7);
			viewHolder.retailTxt=(TextView) contentView.findViewById(R.id.textView8);
			viewHolder.showTotalImg=(ImageView) contentView.findViewById(R.id.listitem_image);
			viewHolder.showImgllLayout=(LinearLayout) contentView.findViewById(R.id.llk);
			viewHolder.bradTxt.setTag(position);
			contentView.setTag(viewHolder);
			
		}
		else
		{
			viewHolder=(ViewHolder) contentView.getTag();
		}
		 final Kcjgfx jgfx=list.get(position);
	
		viewHolder.sortTxt.setText(jgfx.getSkc());
		viewHolder.bradTxt.setText(jgfx.getSortName());
		number=jgfx.getNumber();
		numberRatio=jgfx.getNumberRatio();
		retail=jgfx.getRetail();
		// Both values are shown with two decimals: one digit after the dot gets a 0 appended
		// ("8.5" to "8.50"), and no dot gets ".00" ("40" to "40.00").
		int bitPos=numberRatio.indexOf(".");
		int bitPos2=retail.indexOf(".");
		if(bitPos>=0){
			int numOfBits=numberRatio.length()-bitPos-1;
			if(numOfBits==1){
				viewHolder.numberRadioTxt.setText(numberRatio+"0");
			}else if(numOfBits==2){
				viewHolder.numberRadioTxt.setText(numberRatio);
			}
		}else{
			viewHolder.numberRadioTxt.setText(numberRatio+".00");
		}
		if(bitPos2>=0){
			int numOfBits2=retail.length()-bitPos2-1;
			if(numOfBits2==1){
				viewHolder.retailTxt.setText(retail+"0");
			}else if(numOfBits2==2){
				viewHolder.retailTxt.setText(retail);
			}
		}else{
			viewHolder.retailTxt.setText(retail+".00");
		}
		// Zero, written as 0 or 0.00, is shown as 0 in the common_underline colour.
		if(number.equals("0.00")||number.equals("0")){
			number="0";
			viewHolder.numberTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
		}else{
			// Trailing zeros and then a bare trailing dot are removed, but only for values with a
			// dot, so "250" is not cut to "25": "2.50" becomes "2.5" and "6.0" becomes "6".
			if(number.indexOf(".")>0){
				number=number.replaceAll("0+?$", "");
				number=number.replaceAll("[.]$", "");
			}
		}
		viewHolder.numberTxt.setText(number);
		if(!jgfx.getImageurl().equals("")){
			Glide.with(context).load(Constants.IMAGE_HOST+jgfx.getImageurl()).crossFade().
			into(viewHolder.showTotalImg);
		}else{
			viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
		}
		viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps on rows without an image name do nothing; otherwise the record's
				// retail-radio value goes out as id, with image name, skc and sort name as the
				// other extras.
				if(!jgfx.getImageurl().equals("")){
				Intent intent=new Intent(context, OrderMeetImageActivity.class);
					intent.putExtra("id", jgfx.getRetailRadio());
					intent.putExtra("imagename", jgfx.getImageurl());
					intent.putExtra("warename", jgfx.getSkc());
					intent.putExtra("wareno", jgfx.getSortName());
					context.startActivity(intent);
					Log.v("lk", "====================>"+"名称是"+jgfx.getImageurl());
				}

			}
		});
		
		return contentView;
	}
	
}
