/*
 * Binds WareCode items to rows showing name, number, brand, type and a thumbnail that Glide loads
 * from the path held in seasonName. Rows are recycled through the Holder stored as the view tag,
 * so every field is set again on each bind. Tapping a thumbnail opens OrderMeetImageActivity with
 * the ware's id, image name, name and number.
 */
package com.calsatro.skydstore.shoppingmall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;

import java.util.List;

public class WarecodeHelpAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inFlater;
	private List<WareCode> list;

	public WarecodeHelpAdapter(Context context, List<WareCode> list) {
		super();
		this.context = context;
		this.list = list;
		inFlater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view shows an empty list.
		return list == null ? 0 : list.size();
	}

	/**
	 * Inserts at the top and returns the new row count.
	 */
	public int addItem(WareCode ware) {
		list.add(0, ware);
		notifyDataSetChanged();
		return getCount();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflates only when the list view offers no recycled row; otherwise the views come from
		// the stored Holder.
		if (convertView == null) {
			holder = new Holder();
			convertView = inFlater.inflate(R.layout.activity_warecode_help_item,
					null);

			holder.wareName = (TextView) convertView
					.findViewById(R.id.warename_item);
			holder.wareNo = (TextView) convertView.findViewById(R.id.wareno_item);
			holder.brandName = (TextView) convertView
					.findViewById(R.id.brand_item);
			holder.typeName = (TextView) convertView
					.findViewById(R.id.typename_item);
			holder.salarsImg = (ImageView) convertView
					.findViewById(R.id.listitem_image);
			
			holder.wareName.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final WareCode wareCode = list.get(position);
		holder.wareName.setText(wareCode.getWarename());
		holder.wareNo.setText(wareCode.getWareno());
		holder.brandName.setText(wareCode.getBrandName());
		holder.typeName.setText(wareCode.getTypeName());
		// seasonName holds the image path; an empty value means there is no image.
		if (!wareCode.getSeasonName().equals("")) {
			Glide.with(context)
					.load(Constants.IMAGE_HOST
							+ wareCode.getSeasonName()).crossFade()
					.into(holder.salarsImg);
		} else {
			// Cancels any pending Glide load on a reused view so it cannot later overwrite the
			// default photo.
			Glide.clear(holder.salarsImg);
			holder.salarsImg.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.default_photo));
		}

		holder.salarsImg.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked again at tap time, so a row with no image opens nothing.
				if (!wareCode.getSeasonName().equals("")) {
					Intent intent = new Intent(context,
							OrderMeetImageActivity.class);
					intent.putExtra("id", wareCode.getWareId());
					intent.putExtra("imagename", wareCode.getSeasonName());
					intent.putExtra("warename", wareCode.getWarename());
					intent.putExtra("wareno", wareCode.getWareno());
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Replaces the list with newData itself and redraws.
	 */
	public void onDateChange(List<WareCode> newData) {
		this.list = newData;
		notifyDataSetChanged();
	}

	class Holder {
		TextView wareName;
		TextView wareNo;
		TextView brandName;
		TextView typeName;
		ImageView salarsImg;
	}

}
