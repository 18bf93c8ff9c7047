/*
 * Fills rows from a list of ImageItem, each row a checkbox with the item name and a delete button
 * shown only when the item's moditag equals "1". A user toggle writes "1" or "0" into the same
 * list the caller passed in and triggers a redraw. cancelEdit clears the marks on all items at
 * once. Each item's checked state lives entirely in that moditag field.
 */
package com.calsatro.skydstore.bill.bookadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.ImageItem;

import java.util.List;

public class BookCartGuestViewAdapter extends BaseAdapter {
	private Context mcontext;
	private List<ImageItem> mOrderList;
	private LayoutInflater flater;
	private String currentcolorTag;
	private String mstring;

	public BookCartGuestViewAdapter(Context context,
			List<ImageItem> mOrderList, String currentcolorTag) {
		this.mcontext = context;
		this.mOrderList = mOrderList;
		this.currentcolorTag = currentcolorTag;
		flater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	/**
	 * Clears the shared list but does not redraw; call notifyDataSetChanged afterwards to update
	 * the view.
	 */
	public void clear() {
		mOrderList.clear();
	}
	/**
	 * Sets moditag to "0" on every item, then redraws, so all checkboxes come back unchecked.
	 */
	public void cancelEdit(){
		for (int i=0;i<mOrderList.size();i++) {
			mOrderList.get(i).setModitag("0");
		}
		notifyDataSetChanged();
	}

	public void ModiColor(String colorTag){
		currentcolorTag=colorTag;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mOrderList.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Rows are inflated only when no reusable view is given; reused rows take their ViewHolder
		// from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = flater.inflate(R.layout.bookwaremadd_cart_item, null);
			holder.iscb = (CheckBox) convertView
					.findViewById(R.id.cb_waremadd_itme);
			holder.imageView = (ImageButton) convertView
					.findViewById(R.id.img_channelware_add_delete);
			holder.iscb.setTag(position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ImageItem mSortItem = getItem(position);
		holder.iscb.setText(mSortItem.getImageName());
		// The listener is detached before setChecked so that restoring the state for this position
		// does not overwrite another item's tag through a stale listener.
		holder.iscb.setOnCheckedChangeListener(null);
		// Any moditag other than "1", including "0", shows the row unchecked with the button
		// hidden. A null moditag throws.
		if(mSortItem.getModitag().equals("1")){
			holder.imageView.setVisibility(View.VISIBLE);
			holder.iscb.setChecked(true);
		}else{
			holder.imageView.setVisibility(View.GONE);
			holder.iscb.setChecked(false);
		}
		holder.iscb.setBackground(mcontext.getResources().getDrawable(
				R.drawable.booksl_waremadd_item_bg0));
		final ViewHolder tempholder = holder;
		tempholder.iscb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The captured position decides which item is updated. For example, unchecking row
				// 0 stores "0" in item 0 and hides its delete button.
				int moditag = isChecked ? 1 : 0;
				if(isChecked){
					tempholder.imageView.setVisibility(View.VISIBLE);
				}else{
					tempholder.imageView.setVisibility(View.GONE);
				}
				mOrderList.get(position).setModitag(moditag+"");
				Log.v("lk", moditag+"");
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	class ViewHolder {
		CheckBox iscb;
		ImageButton imageView;
	}

}
