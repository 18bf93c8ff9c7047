/*
 * Binds a list of ImageItem to rows that each hold a checkbox labelled with the item name and a
 * delete button. The button is visible only while the item's moditag is "1". Checking or
 * unchecking a row writes "1" or "0" back into the list and redraws. cancelEdit resets every item
 * to "0", and updateSingleStatus sets one position's tag from outside. The list is the caller's
 * own object, so changes made through the adapter are visible to the caller as well.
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

public class BookCartGuestView2Adapter extends BaseAdapter {
	private Context mcontext;
	private List<ImageItem> mOrderList;
	private LayoutInflater flater;
	private String currentcolorTag;
	private String mstring;

	public BookCartGuestView2Adapter(Context context,
			List<ImageItem> mOrderList, String currentcolorTag) {
		this.mcontext = context;
		this.mOrderList = mOrderList;
		this.currentcolorTag = currentcolorTag;
		flater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	/**
	 * Empties the caller's list without redrawing; the rows change only after a later
	 * notifyDataSetChanged.
	 */
	public void clear() {
		mOrderList.clear();
	}
	public void cancelEdit(){
		// Every item is reset to "0", which unchecks all rows and hides their delete buttons on
		// the redraw.
		for (int i=0;i<mOrderList.size();i++) {
			mOrderList.get(i).setModitag("0");
		}
		notifyDataSetChanged();
	}

	public void ModiColor(String colorTag){
		currentcolorTag=colorTag;
		notifyDataSetChanged();
	}
	
	/**
	 * position must be inside the list. istag is stored as given, and only "1" makes the row show
	 * as checked.
	 */
	public void updateSingleStatus(int position,String istag){
			ImageItem cs=mOrderList.get(position);
			cs.setModitag(istag);
			mOrderList.set(position,cs);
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
		// A new row is inflated only when there is no reusable view; otherwise the ViewHolder
		// stored in its tag is reused.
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
		// The previous listener is removed first. Otherwise, setChecked on a reused row would fire
		// it and write a tag into whichever item that row showed before.
		holder.iscb.setOnCheckedChangeListener(null);
		// A null moditag throws here, so every item must have one set before it is shown.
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
				// For example, checking row 3 stores "1" in item 3 and shows its delete button;
				// unchecking the row stores "0" and hides it.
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
