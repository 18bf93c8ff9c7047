/*
 * Shows a list of ImageItem cards followed by one extra trailing row. getCount reports the list
 * size plus one, and getView treats position == list.size() as that extra row, hiding the card
 * area and showing two other layouts only when MainActivity.gLevelid is "0". Card rows show the
 * ware name, wareno formatted to two decimals, a marker when the item id equals the current tag
 * id, an overlay when moditag is "1", and a rounded background chosen from the colortag string.
 * Each mutator changes the list or the tag and then calls notifyDataSetChanged so the rows are
 * rebuilt.
 */
package com.calsatro.skydstore.bill.bookadapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.ImageItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BookmyCardsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<ImageItem> list;
	/**
	 * Replaced on every getView call, so it only refers to the most recently built row.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * getData hands out this same list object, so callers see and can change it; clear() empties
	 * it.
	 */
	private List<ImageItem> selectString = new ArrayList<ImageItem>();
	/**
	 * Compared with each item's getId to decide whether the current-item marker is shown.
	 */
	private String tagBookid;

	public BookmyCardsAdapter(Context context, List<ImageItem> list,String curBookid) {
		this.context = context;
		this.list= list;
		this.tagBookid = curBookid;
		inflater = LayoutInflater.from(context);
	}

	public void clear(){
		// Empties the caller's list in place, not just this adapter's view of it.
		list.clear();
		selectString.clear();
		notifyDataSetChanged();
	}

	public void updateData(List<ImageItem> newlist){
		// Only the reference is swapped; later addItem and deleItem calls change the new list.
		this.list=newlist;
		notifyDataSetChanged();
	}

	public void addItem(ImageItem item){
		// Inserting at index 0 shifts every existing item up one, so positions held elsewhere now
		// point at different items.
		list.add(0,item);
		notifyDataSetChanged();
	}

	public void updateSingleStatus(int pos, String tag) {
		// No bounds check: a pos outside 0..size-1 makes list.get throw.
		ImageItem cs = list.get(pos);
		cs.setModitag(tag);
		list.set(pos, cs);
		notifyDataSetChanged();
	}

	public void updateSingleTag(String tag) {
		this.tagBookid = tag;
		notifyDataSetChanged();
	}

	public void updateStatus(int pos, String wareno,String warename,String colortag,String tagid) {
		// Out-of-range positions are ignored: with 3 items, pos 2 passes (3 >= 3) and pos 3 does
		// nothing.
		if(list.size()>=pos+1){
			ImageItem cs = list.get(pos);
			cs.setWareno(wareno);
			cs.setWarename(warename);
			cs.setColortag(colortag);
			cs.setTag(tagid);
			// The same tagid is written to both the tag and the row id.
			cs.setRowId(tagid);
			list.set(pos, cs);
			notifyDataSetChanged();
		}
	}

	public void deleItem(int pos){
		// Removes by index, shifting later items down one position.
		list.remove(pos);
		notifyDataSetChanged();
	}

	public List<ImageItem> getData() {
		return selectString;
	}

	@Override
	public int getCount() {
		// The +1 is the trailing row, so an empty list still yields one row.
		return list.size()+1;
	}

	@Override
	public ImageItem getItem(int position) {
		// Valid only for card positions 0..size-1; the trailing position has no item, and getView
		// reads the list directly rather than calling this.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on every call.
		viewHolder = new ViewHolder();
		convertView = inflater.inflate(R.layout.bookl_add_imagecard_item, null);
		viewHolder.llom=(RelativeLayout)convertView.findViewById(R.id.llom);
		viewHolder.llom2=(RelativeLayout)convertView.findViewById(R.id.llom2);
		viewHolder.modiom=(RelativeLayout)convertView.findViewById(R.id.textViewfymodi01);
		viewHolder.wareName_tv = (TextView) convertView.findViewById(R.id.wareno_item);
		viewHolder.showCurrentImg=(ImageView)convertView.findViewById(R.id.img_options_delete);
		viewHolder.show_tv2=(TextView)convertView.findViewById(R.id.show_tv2);
		viewHolder.llom3=(LinearLayout)convertView.findViewById(R.id.re_warecode_01);
		// Any position other than list.size() is a card row backed by a list item.
		if (position!= list.size() ) {
			ImageItem ci = list.get(position);
			viewHolder.wareName_tv.setText(ci.getWarename());
			DecimalFormat formater = new DecimalFormat("#0.00");
			// wareno must be numeric text or parseDouble throws; "12" is shown as "12.00".
			viewHolder.show_tv2.setText(formater.format(Double.parseDouble(ci.getWareno())));
			if(ci.getId().equals(tagBookid)){
				viewHolder.showCurrentImg.setVisibility(View.VISIBLE);
			}else{
				viewHolder.showCurrentImg.setVisibility(View.GONE);
			}
			// A moditag other than "0" or "1" leaves the overlay as the layout inflated it.
			if (ci.getModitag().equals("0")){
				viewHolder.modiom .setVisibility(View.GONE);
			}else if (ci.getModitag().equals("1")){
				viewHolder.modiom.setVisibility(View.VISIBLE);
				// Alpha 40 out of 255 makes the overlay background mostly transparent.
				viewHolder.modiom.getBackground().setAlpha(40);
			}
			String tag=ci.getColortag();
			// Exact, case-sensitive match against 15 hex strings, mapped in order to
			// circle1..circle15; any other value, including uppercase "#3C444E", falls back to
			// circle1.
			if (tag.equals("#3c444e")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle1));
			}else if (tag.equals("#8b572a")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle2));
			}else if (tag.equals("#2babee")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle3));
			}else if (tag.equals("#b8bd00")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle4));
			}else if (tag.equals("#0091a2")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle5));
			}else if (tag.equals("#e44856")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle6));
			}else if (tag.equals("#d85146")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle7));
			}else if (tag.equals("#ff885a")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle8));
			}else if (tag.equals("#ff9934")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle9));
			}else if (tag.equals("#f9c051")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle10));
			}else if (tag.equals("#065381")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle11));
			}else if (tag.equals("#0174b8")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle12));
			}else if (tag.equals("#3e5ea1")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle13));
			}else if (tag.equals("#00605e")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle14));
			}else if (tag.equals("#52a642")){
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle15));
			}else{
				viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle1));
			}
		} else {
			// Trailing row: the card area is hidden.
			viewHolder.llom.setVisibility(View.GONE);
			// A null or empty gLevelid hides both layouts; only "0" shows them, and any other
			// value hides them.
			if(TextUtils.isEmpty(MainActivity.gLevelid)){
				viewHolder.llom2.setVisibility(View.GONE);
				viewHolder.llom3.setVisibility(View.GONE);
			}else {
				if(MainActivity.gLevelid.equals("0")){
					viewHolder.llom2.setVisibility(View.VISIBLE);
					viewHolder.llom3.setVisibility(View.VISIBLE);
				}else{
					viewHolder.llom2.setVisibility(View.GONE);
					viewHolder.llom3.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}

	/**
	 * Holds the child views of one inflated row; it is rebuilt on every getView call.
	 */
	class ViewHolder {
		TextView wareName_tv,show_tv2;
		ImageView showCurrentImg;
		RelativeLayout llom,modiom,llom2;
		LinearLayout llom3;
	}



}
