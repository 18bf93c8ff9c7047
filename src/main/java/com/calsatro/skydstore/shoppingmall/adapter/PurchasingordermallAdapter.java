/*
 * Binds Kcjgfx items to purchase-order rows showing a code, an order amount, a current price, a
 * struck-through price and an image. When an item's retail value parses to one day or more, the
 * row also shows a guide block with that day count, the locked tag text and a phone number. The
 * number comes from retailRadio or, if that is empty, from sortName, and tapping the block asks
 * for confirmation and then starts a call. The mutating methods change the caller's list and call
 * notifyDataSetChanged so the list view redraws.
 */
package com.calsatro.skydstore.shoppingmall.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.view.ScaleImageView;

import java.text.DecimalFormat;
import java.util.List;

public class PurchasingordermallAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater flater;
	/**
	 * Caller's list, kept by reference. Each item's order amount, retail, time and number ratio
	 * must parse in getIntMoneyNum, and its image path must be non-null, or getView throws.
	 */
	private List<Kcjgfx> list;
	private Dialog dialog2;
	private String cthouseid;
	private String extraText1;
	private String extraText2;

	public PurchasingordermallAdapter(Context context,
			List<Kcjgfx> list, String cthouseid) {
		super();
		this.context = context;
		this.list = list;
		this.cthouseid = cthouseid;
		flater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void addItem(Kcjgfx jgfx) {
		// New items go to index 0, the top row.
		list.add(0, jgfx);
		notifyDataSetChanged();
	}

	public void deleItem(int i) {
		list.remove(i);
		notifyDataSetChanged();
	}

	/**
	 * Sets locked tag "1" on each item; in this adapter the tag appears only as text in the guide
	 * block.
	 */
	public void setAllChecked() {
		Kcjgfx jgfx;
		for (int j = 0; j < list.size(); j++) {
			jgfx = list.get(j);
			jgfx.setLockedTag("1");
			list.set(j, jgfx);
		}
		notifyDataSetChanged();
	}

	/**
	 * Resets only tags equal to "1" back to "0".
	 */
	public void setCancalChecked() {
		Kcjgfx jgfx;
		for (int j = 0; j < list.size(); j++) {
			jgfx = list.get(j);
			if (jgfx.getLockedTag().equals("1")) {
				jgfx.setLockedTag("0");
				list.set(j, jgfx);
			}
		}
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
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
	 * Stores numRatio as one item's order amount; "5.0" then shows as " 5" and "0" as blank.
	 */
	public void updateNumberStatus(int position, String numRatio) {
		Kcjgfx tdf = list.get(position);
		tdf.setOrdAmount(numRatio);
		list.set(position, tdf);
		notifyDataSetChanged();
	}

	/**
	 * Swaps in the given list itself rather than a copy.
	 */
	public void updateData(List<Kcjgfx> listdata) {
		this.list = listdata;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A fresh row view is inflated on every call; recycled views are not reused.
		if (true) {
			holder = new Holder();
			convertView = flater.inflate(
					R.layout.fragment_purchaseorder_goodsitem, null);
			holder.sortTxt = (TextView) convertView
					.findViewById(R.id.wareno_item);
			holder.numberTxt = (TextView) convertView
					.findViewById(R.id.tv_brand);
			holder.retailTxt = (TextView) convertView
					.findViewById(R.id.tv_discount);
			holder.imageView = (ScaleImageView) convertView
					.findViewById(R.id.imageView);
			holder.rlLayout = (RelativeLayout) convertView.findViewById(R.id.kk);
			holder.orderTxt = (TextView) convertView
					.findViewById(R.id.tv_orderamount);
			
			holder.showDateTxt = (TextView) convertView
					.findViewById(R.id.textViewfy01);
			holder.dateTxt = (TextView) convertView.findViewById(R.id.call_add);
			holder.peopleTxt = (TextView) convertView.findViewById(R.id.textView2);
			holder.phoneTxt = (TextView) convertView.findViewById(R.id.textView3);
			holder.ll_guide = (LinearLayout) convertView.findViewById(R.id.layout_login_guide);
			holder.sortTxt.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final Kcjgfx jgfx = list.get(position);

		holder.sortTxt.setText(jgfx.getSkc());
		
		// A zero amount shows nothing instead of 0.
		if (getIntMoneyNum(jgfx.getOrdAmount())==0) {
			holder.orderTxt.setText("");
		}else{
			holder.orderTxt.setText(" "+getIntMoneyNum(jgfx.getOrdAmount()));
		}
		// The retail field holds a day count here: "2" or "2.5" shows the guide with 2 days, and 0
		// hides both the guide and the badge with GONE.
		String openday = jgfx.getRetail();
		if (getIntMoneyNum(openday)>=1) {
			holder.ll_guide.setVisibility(View.VISIBLE);
			holder.showDateTxt.setVisibility(View.VISIBLE);
			holder.showDateTxt.setText(getIntMoneyNum(openday)+" ");
			holder.dateTxt.setText("需加盟或"+getIntMoneyNum(openday)+"天后方可查询 ");
			holder.peopleTxt.setText(jgfx.getLockedTag());
			// Falls back to sortName when retailRadio is null or empty; the click handler makes
			// the same choice.
			if (TextUtils.isEmpty(jgfx.getRetailRadio())) {
				holder.phoneTxt.setText(jgfx.getSortName());
			}else{
				holder.phoneTxt.setText(jgfx.getRetailRadio());
			}
		}else{
			holder.ll_guide.setVisibility(View.GONE);
			holder.showDateTxt.setVisibility(View.GONE);
		}
		// Prices drop their decimals before formatting, so "88.6" shows as ￥88.00. retailTxt gets
		// the strike-through, ORed in to keep the other paint flags.
		DecimalFormat df=new DecimalFormat("#0.00");
		holder.numberTxt.setText("￥"+df.format(Double.parseDouble(""+getIntMoneyNum(jgfx.getTime()))));
		holder.retailTxt.setText("￥"+df.format(Double.parseDouble(""+getIntMoneyNum(jgfx.getNumberRatio()))));
		holder.retailTxt.getPaint().setFlags(holder.retailTxt.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		if (!jgfx.getImageurl().equals("")) {
			Glide.with(context)
			.load(Constants.IMAGE_HOST+jgfx.getImageurl())
			.centerCrop()
			.crossFade()
			.into(holder.imageView);
		}else{
			holder.imageView.setImageResource(R.drawable.default_photo);
		}
		// The listener is set on every row, but a guide block that is GONE receives no taps.
		holder.ll_guide.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone = "";
				if (TextUtils.isEmpty(jgfx.getRetailRadio())) {
					phone = jgfx.getSortName();
				}else{
					phone = jgfx.getRetailRadio();
				}
				
				 // With no number there is no dialog, only a toast asking to add one.
				 if (TextUtils.isEmpty(phone)) {
					 Toast.makeText(context, "无手机号请添加", Toast.LENGTH_SHORT).show();
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setCancelable(false);
					builder.setMessage("确定要拨打电话 联系加盟？").setNegativeButton(
							"取消", null);
					final String phone2 = phone;
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// ACTION_CALL dials at once instead of opening the dialer, and
									// it needs the CALL_PHONE permission.
									Intent phoneIntent = new Intent(
											"android.intent.action.CALL", Uri
													.parse("tel:" + phone2));
									context.startActivity(phoneIntent);
								}
							});
					builder.create().show();
				  }
			}
		});

		return convertView;
	}

	/**
	 * Drops everything from the first dot when that dot is not at index 0, then parses the rest as
	 * an int: "30.00" gives 30, while "" or ".5" throw NumberFormatException.
	 */
	private int getIntMoneyNum(String financenums) {
		if (financenums.indexOf(".") > 0) {
			financenums = financenums.substring(0,
					financenums.indexOf("."));
		}
		return Integer.parseInt(financenums);
	}
	class Holder {
		TextView sortTxt;
		TextView numberTxt;
		TextView retailTxt;
		TextView orderTxt;
		ScaleImageView imageView;
		TextView showDateTxt;
		RelativeLayout rlLayout;
		TextView dateTxt;
		TextView peopleTxt;
		TextView phoneTxt;
		LinearLayout ll_guide;
	}

	/**
	 * Shows the loading dialog on the UI thread and creates it once; the context must be an
	 * Activity.
	 */
	public void showProgressBar() {
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog2 != null) {
					dialog2.show();
				} else {
					dialog2 = LoadingDialog.getLoadingDialog(context);
					dialog2.show();
				}
			}
		});
	}

}
