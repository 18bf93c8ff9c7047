/*
 * Feeds ImageItem entries into an Android list or grid as cards, with one extra cell after them.
 * The caller's list is held by reference. Insert, update and delete methods change it and then
 * call notifyDataSetChanged to redraw. Each item card shows the warename and shows or hides a
 * delete image from moditag. It also picks one of fifteen rounded backgrounds by matching the
 * colortag string. The trailing cell hides both the card background and the name.
 */
package com.calsatro.skydstore.bill.bookadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class InComeTransferBookAdapter extends BaseAdapter {

    /**
     * Holds the three views looked up in one getView call; a fresh holder is made each time and is
     * not kept on the row.
     */
    class ViewHolder {
        ImageView showCurrentImg;
        TextView wareName_tv;
        RelativeLayout llom;
       
    }

    private LayoutInflater inflater;
    private Context context;
    /**
     * Reset at the start of each getView call, so it only means something during that call.
     */
    private ViewHolder viewHolder = null;
   
    
    private int size;
    /**
     * Separate from the displayed items; getData returns it and clear empties it.
     */
    private List<ImageItem> selectString = new ArrayList<ImageItem>();
    /**
     * The caller's list by reference, so addItem, deleItem and clear also change the caller's
     * data.
     */
    private List<ImageItem> list;
   
    
    public InComeTransferBookAdapter(Context context,List<ImageItem> list, int size ) {

        this.context = context;
        this.list = list;
        this.size = size;
        inflater = LayoutInflater.from(context);

    }


	/**
	 * After this only the trailing cell is left, because getCount returns 1 for an empty list.
	 */
	public void clear(){
         list.clear();
         selectString.clear();
         this.notifyDataSetChanged();
     }
    
	/**
	 * Points the adapter at a different list without copying it; the selection list is left as it
	 * was.
	 */
	public void updateData(List<ImageItem> list) {
		this.list=list;
		this.notifyDataSetChanged();
	}


   /**
    * Inserting at index 0 puts the new item first and shifts every existing item up one position;
    * the trailing cell stays last.
    */
   public void addItem(ImageItem item){
       list.add(0,item);
       this.notifyDataSetChanged();
   }

    /**
     * Only the moditag changes, set from imageNme, which in getView decides whether the delete
     * image is shown; postion must be a valid item index.
     */
    public void updateSingleStatus(int postion,String imageNme) {
    	ImageItem cs= list.get(postion);
		cs.setModitag(imageNme);
		list.set(postion, cs);
		this.notifyDataSetChanged();
	}
    /**
     * imageNme becomes the wareno, book the warename and colortag the colortag; the new colortag
     * picks the card background when the card is redrawn.
     */
    public void updateStatus(int postion,String imageNme,String book,String colortag) {
    	ImageItem cs= list.get(postion);
    	cs.setWareno(imageNme);
    	cs.setWarename(book);
    	cs.setColortag(colortag);
    	list.set(postion, cs);
    	InComeTransferBookAdapter.this.notifyDataSetChanged();
    }
    
    /**
     * Later items shift down one index, and the trailing cell moves back by one position.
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
        // For example, 2 items give 3 cells, with the trailing cell at position 2.
        return list.size()+1;
    }

    @Override
    public ImageItem getItem(int position) {
        // Only item positions are valid; the trailing position list.size() makes List.get throw.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

   
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new card and overwrites the convertView passed in, so no view is
        // reused.
        viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.bookl_addtransfer_imagecard_item, null);
        viewHolder.llom=convertView.findViewById(R.id.llom);
        viewHolder.wareName_tv = convertView.findViewById(R.id.wareno_item);
        viewHolder.showCurrentImg = convertView.findViewById(R.id.img_options_delete);
        // Position list.size() is the trailing cell; lower positions index the list directly.
        if (position != list.size()) {
            ImageItem image = list.get(position);
            Log.v("lk","处理  到了这一步");
            viewHolder.wareName_tv.setText(image.getWarename());
           
            // moditag must be non-null; "0" hides the delete image, "1" shows it, and any other
            // value leaves its visibility unchanged.
            if (image.getModitag().equals("0")) {
                viewHolder.showCurrentImg.setVisibility(View.GONE);
            } else if (image.getModitag().equals("1")) {
                viewHolder.showCurrentImg.setVisibility(View.VISIBLE);
            }
            // colortag must be non-null because equals is called on it; exactly fifteen tag
            // strings each pick their own numbered background, matched case-sensitively.
            String colorTag = image.getColortag();
            if (colorTag.equals("#3c444e")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle1));
            }else if (colorTag.equals("#8b572a")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle2));
            }else if (colorTag.equals("#2babee")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle3));
            }else if (colorTag.equals("#b8bd00")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle4));
            }else if (colorTag.equals("#0091a2")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle5));
            }else if (colorTag.equals("#e44856")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle6));
            }else if (colorTag.equals("#d85146")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle7));
            }else if (colorTag.equals("#ff885a")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle8));
            }else if (colorTag.equals("#ff9934")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle9));
            }else if (colorTag.equals("#f9c051")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle10));
            }else if (colorTag.equals("#065381")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle11));
            }else if (colorTag.equals("#0174b8")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle12));
            }else if (colorTag.equals("#3e5ea1")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle13));
            }else if (colorTag.equals("#00605e")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle14));
            }else if (colorTag.equals("#52a642")){
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle15));
            }else {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle1));
            }
        } else {
            // Both the card background and the name are hidden, so this cell shows neither.
            viewHolder.llom.setVisibility(View.GONE);
            viewHolder.wareName_tv.setVisibility(View.GONE);
            Log.v("lk","他的tag是fgggg");
        }
        return convertView;
    }
}
