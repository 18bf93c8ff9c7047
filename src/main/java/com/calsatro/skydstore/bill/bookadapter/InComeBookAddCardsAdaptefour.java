/*
 * Feeds a grid with one cell per ImageItem in a list and one more cell after the last item. For an
 * item cell, getView shows the item's warename, shows a flag when moditag is "1" and sets an icon
 * chosen from wareno. The final cell hides llom and hides llom2 too when the constructor's size is
 * 15. The mutating methods edit the list in place and call notifyDataSetChanged so the grid
 * redraws.
 */
package com.calsatro.skydstore.bill.bookadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class InComeBookAddCardsAdaptefour extends BaseAdapter {
	private Context context;
	/**
	 * The same list object the caller passed in, so removals and clears here are seen by the
	 * caller; updateData swaps it for another.
	 */
	private List<ImageItem> list;
	private LayoutInflater inflater;
	/**
	 * Compared only with 15, in getView, to decide whether the trailing cell shows llom2.
	 */
	private int size;
	/**
	 * Replaced on every getView call, so it always points at the last cell built.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Returned by getData; clear is the only method here that changes it.
	 */
	private List<ImageItem> selectString = new ArrayList<ImageItem>();

	public InComeBookAddCardsAdaptefour(final Context context,
										List<ImageItem> list, int size) {
		this.context = context;
		this.list = list;
		this.size = size;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Leaves the list empty, so getCount falls to 1 and only the trailing cell is drawn.
	 */
	public void clear() {
		list.clear();
		selectString.clear();
		notifyDataSetChanged();
	}

	/**
	 * The new list is used as given, not copied; selectString stays as it was.
	 */
	public void updateData(final List<ImageItem> values) {
		this.list = values;
		notifyDataSetChanged();
	}

	/**
	 * The position has to be an item, below list.size(). imgid is stored as warename and imgindex
	 * as wareno, which selects the icon.
	 */
	public void updateSingleStatus(final int position,
								   final String imgid, final String imgindex) {
		ImageItem cs = list.get(position);
		cs.setWarename(imgid);
		cs.setWareno(imgindex);
		list.set(position, cs);
		notifyDataSetChanged();
	}


	/**
	 * Note the reversed mapping versus updateSingleStatus: imageid goes to wareno and
	 * reymoneysaleid to warename; isprint goes to colortag, which getView never reads.
	 */
	public void updateStatus(final int position, final String imageid,
							 final String reymoneysaleid, final String isprint) {
		ImageItem cs = list.get(position);
		cs.setWareno(imageid);
		cs.setWarename(reymoneysaleid);
		cs.setColortag(isprint);
		list.set(position, cs);
		notifyDataSetChanged();
	}

	/**
	 * Items after position move up by one and the trailing cell moves with them.
	 */
	public void deleItem(final int position) {
		list.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Gives back the live selectString list itself rather than the displayed list.
	 */
	public List<ImageItem> getData() {
		return selectString;
	}

	@Override
	public int getCount() {
		// one extra cell for the trailing "add" entry
		return (list.size() + 1);
	}

	/**
	 * The trailing position has no item, so calling this with list.size() throws
	 * IndexOutOfBoundsException.
	 */
	@Override
	public ImageItem getItem(int position) {
		return list.get(position);
	}

	/**
	 * The id is just the position, so it is not stable across deleItem.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * The annotation silences lint's warning about calls newer than the minimum API level, such as
	 * setBackground below.
	 */
	@SuppressLint("NewApi") @Override
	public View getView(final int position, View convertView,
						final ViewGroup parent) {
		// A new view is inflated on each call and convertView is not reused, so each cell starts
		// from the layout file's default visibilities.
		viewHolder = new ViewHolder();
		convertView = inflater.inflate(R.layout.bookitem_addrecord_gridview,
				null);
		viewHolder.iv = (ImageView) convertView
				.findViewById(R.id.iv_flag_new_record);
		viewHolder.iv_show = (ImageView) convertView
				.findViewById(R.id.listitem_image);
		viewHolder.llom = (LinearLayout) convertView.findViewById(R.id.llom);
		viewHolder.llom2 = (LinearLayout) convertView.findViewById(R.id.llom2);
		viewHolder.wareName_tv = (TextView) convertView
				.findViewById(R.id.tv_item_new_record_gridview_des);
		viewHolder.show_tv2 = (TextView) convertView
				.findViewById(R.id.show_tv2);


		// Equal to list.size() only for the extra cell that getCount adds.
		if (position != list.size()) {
			ImageItem image = list.get(position);
			viewHolder.wareName_tv.setText(image.getWarename());

			// moditag must not be null; any value other than "1" hides the flag.
			if(image.getModitag().equals("1")){
				viewHolder.iv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.iv.setVisibility(View.GONE);
			}

			// wareno must not be null. Key n from "0" to "29" selects icon_addtype(n+1); for
			// example "5" selects icon_addtype6.
			if(image.getWareno().equals("0")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype1));
			}else if(image.getWareno().equals("1")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype2));
			}else if(image.getWareno().equals("2")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype3));
			}else if(image.getWareno().equals("3")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype4));
			}else if(image.getWareno().equals("4")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype5));
			}else if(image.getWareno().equals("5")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype6));
			}else if(image.getWareno().equals("6")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype7));
			}else if(image.getWareno().equals("7")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype8));
			}else if(image.getWareno().equals("8")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype9));
			}else if(image.getWareno().equals("9")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype10));
			}else if(image.getWareno().equals("10")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype11));
			}else if(image.getWareno().equals("11")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype12));
			}else if(image.getWareno().equals("12")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype13));
			}else if(image.getWareno().equals("13")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype14));
			}else if(image.getWareno().equals("14")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype15));
			}else if(image.getWareno().equals("15")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype16));
			}else if(image.getWareno().equals("16")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype17));
			}else if(image.getWareno().equals("17")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype18));
			}else if(image.getWareno().equals("18")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype19));
			}else if(image.getWareno().equals("19")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype20));
			}else if(image.getWareno().equals("20")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype21));
			}else if(image.getWareno().equals("21")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype22));
			}else if(image.getWareno().equals("22")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype23));
			}else if(image.getWareno().equals("23")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype24));
			}else if(image.getWareno().equals("24")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype25));
			}else if(image.getWareno().equals("25")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype26));
			}else if(image.getWareno().equals("26")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype27));
			}else if(image.getWareno().equals("27")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype28));
			}else if(image.getWareno().equals("28")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype29));
			}else if(image.getWareno().equals("29")){
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype30));
			}else{
				viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype1));
			}

		}else {
			// size 15 leaves the trailing cell with both llom and llom2 hidden; any other size
			// shows only llom2.
			if(size==15){
				viewHolder.llom2.setVisibility(View.GONE);
			}else{
				viewHolder.llom2.setVisibility(View.VISIBLE);
			}
			viewHolder.llom.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView iv;
		ImageView iv_show;
		TextView wareName_tv;
		LinearLayout llom;
		LinearLayout llom2;
		TextView show_tv2;
	}

}
