/*
 * Backs an Android grid with a list of ImageItem entries plus one trailing cell after them. The
 * caller's list is kept by reference. Update and delete methods edit it in place and call
 * notifyDataSetChanged so the grid is rebuilt. Item cells show the warename, show a flag for
 * moditag "1", and pick an icon from the wareno string. The trailing cell hides the item block and
 * toggles llom2 depending on whether the constructor's size equals 15.
 */
package com.calsatro.skydstore.bill.bookadapter;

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

public class InComeBookAddCardsAdaptesix extends BaseAdapter {

    /**
     * Collects the views found in one getView call; it is recreated on every call and not stored
     * as a tag on the row.
     */
    class ViewHolder {
        ImageView iv,iv_show;
        TextView wareName_tv,show_tv2;
        LinearLayout llom,llom2;
       
    }

    private LayoutInflater inflater;
    private Context context;
    /**
     * Overwritten at the start of every getView call, so it only holds meaning within that call.
     */
    private ViewHolder viewHolder = null;
    /**
     * Used only for the trailing cell, where it is compared with 15; nothing here caps the list at
     * this size.
     */
    private int size;
    /**
     * Kept apart from the displayed list; getData returns it and clear empties it.
     */
    private List<ImageItem> selectString = new ArrayList<ImageItem>();
    /**
     * The list passed in by the caller, not a copy, so removals and clearing here also change the
     * caller's list.
     */
    private List<ImageItem> list;
   
    
    public InComeBookAddCardsAdaptesix(Context context,List<ImageItem> list, int size ) {

        this.context = context;
        this.list = list;
        this.size = size;
        inflater = LayoutInflater.from(context);

    }


	/**
	 * Clears the displayed items and the selection list together, leaving getCount at 1 so only
	 * the trailing cell remains.
	 */
	public void clear(){
         list.clear();
         selectString.clear();
         this.notifyDataSetChanged();
     }
    
	/**
	 * Replaces the backing list reference; the old list is not modified and the selection list is
	 * kept.
	 */
	public void updateData(List<ImageItem> list) {
		this.list=list;
		this.notifyDataSetChanged();
	}


    /**
     * Edits the item at postion in place, setting warename from imageNme and wareno from imgindex;
     * the new wareno decides the icon on redraw. postion must be in 0..list.size()-1, or List.get
     * throws.
     */
    public void updateSingleStatus(int postion,String imageNme,String imgindex) {
    	ImageItem cs= list.get(postion);
		cs.setWarename(imageNme);
		cs.setWareno(imgindex);
		// Writes back the same object that get returned; the list already held that reference, and
		// the redraw comes from the notify call that follows.
		list.set(postion, cs);
		this.notifyDataSetChanged();
	}
    /**
     * imageNme goes into wareno and book into warename, the opposite of updateSingleStatus, where
     * imageNme sets the warename; colortag is saved but not used by this getView.
     */
    public void updateStatus(int postion,String imageNme,String book,String colortag) {
    	ImageItem cs= list.get(postion);
    	cs.setWareno(imageNme);
    	cs.setWarename(book);
    	cs.setColortag(colortag);
    	list.set(postion, cs);
    	InComeBookAddCardsAdaptesix.this.notifyDataSetChanged();
    }
    
    /**
     * Later items move down one index; with [a,b,c], deleting 0 leaves [b,c] and the trailing cell
     * becomes position 2.
     */
    public void deleItem(int postion){
    	list.remove(postion);
    	this.notifyDataSetChanged();
    }
    public List<ImageItem> getData() {
        return selectString;
    }

    // one extra trailing cell after the data items
    @Override
    public int getCount() {
        // With 5 items this returns 6, with item positions 0 to 4 and the trailing cell at 5; with
        // no items it returns 1.
        return list.size()+1;
    }

    @Override
    public ImageItem getItem(int position) {
        // Works only for item positions; asking for the trailing position list.size() makes
        // List.get throw.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item when earlier items are
        // deleted.
        return position;
    }

   
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and the incoming convertView is overwritten, so rows
        // are never recycled and all findViewById calls run each time.
        viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.bookitem_addrecord_gridview, null);
        viewHolder.iv =convertView.findViewById(R.id.iv_flag_new_record);
        viewHolder.iv_show=convertView.findViewById(R.id.listitem_image);
        viewHolder.llom=convertView.findViewById(R.id.llom);
        viewHolder.llom2=convertView.findViewById(R.id.llom2);
        viewHolder.wareName_tv = convertView.findViewById(R.id.tv_item_new_record_gridview_des);
        viewHolder.show_tv2=convertView.findViewById(R.id.show_tv2);
        // Only position list.size() is the trailing cell; all lower positions map directly to list
        // indices.
        if (position != list.size()) {
            ImageItem image = list.get(position);
            viewHolder.wareName_tv.setText(image.getWarename());
            // Calling equals on moditag requires it to be non-null; "1" shows the flag and
            // anything else hides it.
            if (image.getModitag().equals("1")) {
                viewHolder.iv.setVisibility(View.VISIBLE);
            }else {
                viewHolder.iv.setVisibility(View.GONE);
            }
            // Each wareno from "0" to "29" selects icon_addtype numbered one higher, so "12"
            // selects icon_addtype13. Comparison is exact string equality, so padded or spaced
            // values do not match.
            if (image.getWareno().equals("0")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype1));
            } else  if (image.getWareno().equals("1")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype2));
            }else  if (image.getWareno().equals("2")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype3));
            }else  if (image.getWareno().equals("3")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype4));
            }else  if (image.getWareno().equals("4")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype5));
            }else  if (image.getWareno().equals("5")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype6));
            }else  if (image.getWareno().equals("6")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype7));
            }else  if (image.getWareno().equals("7")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype8));
            }else  if (image.getWareno().equals("8")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype9));
            }else  if (image.getWareno().equals("9")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype10));
            }else  if (image.getWareno().equals("10")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype11));
            }else  if (image.getWareno().equals("11")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype12));
            }else  if (image.getWareno().equals("12")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype13));
            }else  if (image.getWareno().equals("13")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype14));
            }else  if (image.getWareno().equals("14")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype15));
            }else  if (image.getWareno().equals("15")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype16));
            }else  if (image.getWareno().equals("16")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype17));
            }else  if (image.getWareno().equals("17")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype18));
            }else  if (image.getWareno().equals("18")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype19));
            }else  if (image.getWareno().equals("19")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype20));
            }else  if (image.getWareno().equals("20")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype21));
            }else  if (image.getWareno().equals("21")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype22));
            }else  if (image.getWareno().equals("22")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype23));
            }else  if (image.getWareno().equals("23")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype24));
            }else  if (image.getWareno().equals("24")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype25));
            }else  if (image.getWareno().equals("25")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype26));
            }else  if (image.getWareno().equals("26")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype27));
            }else  if (image.getWareno().equals("27")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype28));
            }else  if (image.getWareno().equals("28")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype29));
            }else  if (image.getWareno().equals("29")) {
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype30));
            }else{
                viewHolder.iv_show.setBackground(context.getResources().getDrawable(R.drawable.icon_addtype1));
            }

        } else {
            // Exactly 15 hides llom2 and any other size shows it; the item block llom is hidden in
            // every case.
            if (size == 15){
                viewHolder.llom2.setVisibility(View.GONE);
            }else {
                viewHolder.llom2.setVisibility(View.VISIBLE);
            }
            viewHolder.llom.setVisibility(View.GONE);
        }
        return convertView;
    }
}
