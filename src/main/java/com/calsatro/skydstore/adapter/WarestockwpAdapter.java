/*
 * Adapter for the picking list: each Wareouth row is shown through a ViewHolder, with its picture
 * loaded by Glide from IMAGE_HOST plus the image name, or the default photo when the name is
 * empty. The text views are filled from the Wareouth getters as wired in getView, not by the
 * holder names. Tapping the image area opens OrderMeetImageActivity for that ware, but only when
 * it has an image name.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.Constants;

import java.util.List;

/**
 * 配货拣货的商品列表。每行的 Wareouth 借用字段承载一件商品：noteid 商品id，noteno 货号，
 * notedate 商品名称，operant 图片名，statetag 应拣数，totalamt 颜色，totalcurr 已拣数，
 * housename 货位，custname 差额。点图片看大图。
 */
public class WarestockwpAdapter extends BaseAdapter {
	private Context context;
	private List<Wareouth> list;
	private LayoutInflater inflater;

	public WarestockwpAdapter(Context context, List<Wareouth> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	//数据重新加入
	public void onDataChange(List<Wareouth> list) {
		// Keeps the caller's list by reference, so changes the caller makes to it appear on the
		// next redraw.
		this.list = list;
		this.notifyDataSetChanged();
	}

	//清空数据
	public void clear() {
		// Clears the held list in place, which also empties the caller's list.
		list.clear();
		this.notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_warestock_item, null);
			viewHolder.showTotalImg = (ImageView) convertView.findViewById(R.id.listitem_image);
			viewHolder.showImgllLayout = (LinearLayout) convertView.findViewById(R.id.llk);
			viewHolder.tv_wareNumber = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);
			viewHolder.tv_wareName = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate);
			viewHolder.tv_wareColor = (TextView) convertView.findViewById(R.id.tv_wareouth_notecustname);
			viewHolder.tv_wareSize = (TextView) convertView.findViewById(R.id.tv_wareouth_notemoney2);
			viewHolder.tv_wareSum = (TextView) convertView.findViewById(R.id.tv_wareouth_notesum);
			viewHolder.tv_wareUniPrice = (TextView) convertView.findViewById(R.id.tv_wareouth_notemoney);
			viewHolder.tv_color = (TextView) convertView.findViewById(R.id.ljfk);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Wareouth wareouth = list.get(position);
		// 没有图片名时显示默认图片，点击也不打开大图
		if (!wareouth.getOperant().equals("")) {
			Glide.with(context)
					.load(Constants.IMAGE_HOST + wareouth.getOperant())
					.crossFade()
					.into(viewHolder.showTotalImg);
		} else {
			// Clearing cancels any Glide load still pending for this recycled view, which would
			// otherwise replace the default photo later.
			Glide.clear(viewHolder.showTotalImg);
			viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
		}

		// Each view shows the getter on its line: for example tv_wareName shows statetag and
		// tv_wareColor shows noteno, so match changes by getter.
		viewHolder.tv_wareNumber.setText(wareouth.getNotedate());
		viewHolder.tv_wareName.setText(wareouth.getStatetag());
		viewHolder.tv_wareColor.setText(wareouth.getNoteno());
		viewHolder.tv_wareSize.setText(wareouth.getTotalcurr());
		viewHolder.tv_color.setText(wareouth.getTotalamt());
		viewHolder.tv_wareSum.setText(wareouth.getHousename());
		viewHolder.tv_wareUniPrice.setText(wareouth.getCustname());
		// A listener is set on each bind and captures this position's Wareouth, so a recycled row
		// never opens the ware it showed before.
		viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same empty-name check as above, so a ware showing the default photo opens
				// nothing.
				if (!wareouth.getOperant().equals("")) {
					Intent intent = new Intent(context, OrderMeetImageActivity.class);
					// The viewer gets noteid as id, operant as imagename, notedate as warename and
					// noteno as wareno.
					intent.putExtra("id", wareouth.getNoteid());
					intent.putExtra("imagename", wareouth.getOperant());
					intent.putExtra("warename", wareouth.getNotedate());
					intent.putExtra("wareno", wareouth.getNoteno());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView showTotalImg;
		LinearLayout showImgllLayout;
		TextView tv_wareNumber, tv_wareName, tv_wareColor, tv_wareSize, tv_wareUniPrice, tv_wareSum, tv_color;
	}
}
