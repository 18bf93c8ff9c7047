/*
 * Lists member records in activity_guestvip_item rows with name, phone, card number, and either a
 * type name or a new-member badge. Each row has two image buttons that open GuestcentActivity or
 * GuestcurrActivity, passing the member's id as the "guestid" extra. The list is edited in place
 * by position through addItem, deleItem and updateItem, each followed by notifyDataSetChanged.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.GuestcentActivity;
import com.calsatro.skydstore.activity.GuestcurrActivity;
import com.calsatro.skydstore.domain.Guestvip;

import java.util.List;

public class GuestvipAdapter extends BaseAdapter{
	private Context context;
	private List<Guestvip> list;
	private LayoutInflater inflater;
	public GuestvipAdapter(Context context, List<Guestvip> list) {
		this.list= list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	public void onDateChanged(List<Guestvip> list){
		this.list = list;
		this.notifyDataSetChanged();
	}
	public int addItem(Guestvip vip) {
		// Front insertion puts the newest member at the top of the list.
		this.list.add(0, vip);
		this.notifyDataSetChanged();
		return getCount();
	}
	/**
	 * Returns the remaining count; a position out of range makes List.remove throw.
	 */
	public int deleItem(int position) {
		this.list.remove(position);
		this.notifyDataSetChanged();
		return getCount();
	}
	/**
	 * Unlike the other mutators it returns nothing, since replacing an entry leaves the count
	 * unchanged.
	 */
	public void updateItem(int position, Guestvip attInf){
		this.list.set(position, attInf);
		this.notifyDataSetChanged();
	}
	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return list == null? 0: list.size();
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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null == viewHolder){
			viewHolder = new ViewHolder();
			contentView = inflater.inflate(R.layout.activity_guestvip_item, null);
			viewHolder.name = (TextView) contentView.findViewById(R.id.name_item);
			viewHolder.iv_newvip=(ImageView) contentView.findViewById(R.id.newvip_item);
			viewHolder.phone = (TextView) contentView.findViewById(R.id.phone_item);
			viewHolder.vtname = (TextView) contentView.findViewById(R.id.vtname_item);
			viewHolder.vtno = (TextView) contentView.findViewById(R.id.vtno_item);
			viewHolder.banlenceBtn = (ImageButton) contentView.findViewById(R.id.balenceBtn_item);
			viewHolder.moneyBtn = (ImageButton) contentView.findViewById(R.id.moneyBtn_item);
			viewHolder.name.setTag(position);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) contentView.getTag();
		}
		final Guestvip vip = list.get(position);
		viewHolder.name.setText(vip.getName());
		viewHolder.phone.setText(vip.getPhonenumber());
		viewHolder.vtname.setText(vip.getType());
		viewHolder.vtno.setText(vip.getCarnumber());
		// Both views are hidden first and exactly one is shown again below, so a row never shows
		// both or keeps the previous item's state.
		viewHolder.vtname.setVisibility(View.GONE);
		viewHolder.iv_newvip.setVisibility(View.GONE);
		String strvtid = vip.getVtid();
		// Only a vtid of exactly "0" shows the badge; any other value, including null or empty,
		// shows the type name instead.
		if (!TextUtils.isEmpty(strvtid)&&strvtid.equals("0")) {
			viewHolder.iv_newvip.setVisibility(View.VISIBLE);
		}else{
		viewHolder.vtname.setVisibility(View.VISIBLE);
		}
		//跳转页面里的参数
		viewHolder.banlenceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The captured final vip decides which id is sent, so each row's button opens the
				// screen for its own member even after the row is rebound.
				Intent intent = new Intent(context,GuestcentActivity.class);
				intent.putExtra("guestid",vip.getId());
				context.startActivity(intent);
			}
		});
	viewHolder.moneyBtn.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Uses the same "guestid" key as the other button, so both target activities read the
			// id under one name.
			Intent intent = new Intent(context,GuestcurrActivity.class);
			intent.putExtra("guestid",vip.getId());
						context.startActivity(intent);
				}
		});
		return contentView;
	}
	
	class ViewHolder{
		ImageView iv_newvip;
		TextView name;
		TextView phone;
		TextView vtname;
		TextView vtno;
		ImageButton banlenceBtn;	
		ImageButton moneyBtn;
	}
}
