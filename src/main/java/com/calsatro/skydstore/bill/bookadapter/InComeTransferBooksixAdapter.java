/*
 * Feeds a list or grid widget from a caller-supplied list of ImageItem cards, followed by one
 * blank trailing cell. The methods clear, updateData, addItem, updateSingleStatus, updateStatus
 * and deleItem each change that list and then call notifyDataSetChanged, so the widget queries
 * getCount and getView again. getView inflates a card for each position and sets the item's
 * warename on it. It then shows or hides the delete image according to the moditag and selects a
 * rounded background drawable by matching the colortag.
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

public class InComeTransferBooksixAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list object itself, not a copy, so changes made here or by the caller affect
     * both sides.
     */
    private List<ImageItem> list;
    /**
     * Reassigned on every getView call and never attached to a view, so it only points at the last
     * cell built.
     */
    private ViewHolder viewHolder = null;
    private LayoutInflater inflater;
    private int size;

    /**
     * Returned by getData and emptied by clear.
     */
    private List<ImageItem> selectString = new ArrayList<>();

    public InComeTransferBooksixAdapter(Context context, List<ImageItem> list, int size) {
        this.context = context;
        this.list = list;
        this.size = size;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Empties the shared item list in place, including for the caller, and also empties the
     * selection list. After this, getCount is 1.
     */
    public void clear() {
        list.clear();
        selectString.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the given reference without copying, so later addItem, deleItem and clear calls change
     * that list.
     */
    public void updateData(List<ImageItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Inserting at index 0 shifts every existing item up by one; for example, the former first
     * item moves to position 1.
     */
    public void addItem(ImageItem picItem) {
        list.add(0, picItem);
        notifyDataSetChanged();
    }

    /**
     * Sets the moditag on the existing item, and getView hides the delete image for "0" and shows
     * it for "1". The position must be below list.size(), or List.get throws
     * IndexOutOfBoundsException.
     */
    public void updateSingleStatus(int position, String status) {
        ImageItem cs = list.get(position);
        cs.setModitag(status);
        list.set(position, cs);
        notifyDataSetChanged();
    }
    /**
     * Updates wareno, warename and colortag on the same object, so the next getView shows the new
     * name and chooses the background again.
     */
    public void updateStatus(int position, String wareno,String warename,String colortag) {
        ImageItem cs = list.get(position);
        cs.setWareno(wareno);
        cs.setWarename(warename);
        cs.setColortag(colortag);
        list.set(position, cs);
        notifyDataSetChanged();
    }

    /**
     * Removes by index with List.remove(int), which moves every later item down one position.
     */
    public void deleItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Exposes the selection list directly, not the item list and not a copy.
     */
    public List<ImageItem> getData() {
        return selectString;
    }

    /**
     * For example, with 0 items this returns 1, and that single cell is the trailing cell drawn at
     * position 0.
     */
    @Override
    public int getCount() {
        // one extra trailing cell after the items
        return list.size() + 1;
    }

    /**
     * Only positions below list.size() have an item, so the trailing position cannot be used here.
     */
    @Override
    public ImageItem getItem(int position) {
        return list.get(position);
    }

    /**
     * Uses the position as the id, so the id of a given item changes when items are added or
     * removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Creates a new holder and inflates a new view on each call, ignoring convertView, so
        // every cell starts from the layout's defaults.
        viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.bookl_addtransfer_imagecard_item, null);
        viewHolder.llom = (RelativeLayout) convertView.findViewById(R.id.llom);
        viewHolder.wareName_tv = (TextView) convertView.findViewById(R.id.wareno_item);
        viewHolder.showCurrentImg = (ImageView) convertView.findViewById(R.id.img_options_delete);
        // Position list.size() is the extra cell added by getCount, and all lower positions are
        // items.
        if (position != list.size()) {
            ImageItem item = list.get(position);
            viewHolder.wareName_tv.setText(item.getWarename());
            // getModitag must be non-null, because equals is called on it. A value other than "0"
            // or "1" leaves the delete image as the layout declares it.
            if (item.getModitag().equals("0")) {
                viewHolder.showCurrentImg.setVisibility(View.GONE);
            } else if (item.getModitag().equals("1")) {
                viewHolder.showCurrentImg.setVisibility(View.VISIBLE);
            }
            // The colortag must be non-null too. Fifteen exact strings select
            // book_shape_radius_circle1 through circle15 in order, and matching is case-sensitive.
            String colorTag = item.getColortag();
            if (colorTag.equals("#3c444e")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle1));//#3c444e1
            } else if (colorTag.equals("#8b572a")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle2));//#8b572a2
            } else if (colorTag.equals("#2babee")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle3));//#2babee3
            } else if (colorTag.equals("#b8bd00")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle4));//#b8bd004
            } else if (colorTag.equals("#0091a2")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle5));//#0091a25
            } else if (colorTag.equals("#e44856")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle6));//#e448566
            } else if (colorTag.equals("#d85146")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle7));//#d851467
            } else if (colorTag.equals("#ff885a")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle8));//#ff885a8
            } else if (colorTag.equals("#ff9934")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle9));//#ff99349
            } else if (colorTag.equals("#f9c051")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle10));//#f9c05110
            } else if (colorTag.equals("#065381")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle11));//#06538111
            } else if (colorTag.equals("#0174b8")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle12));//#0174b812
            } else if (colorTag.equals("#3e5ea1")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle13));//#3e5ea113
            } else if (colorTag.equals("#00605e")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle14));//#00605e14
            } else if (colorTag.equals("#52a642")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle15));//#52a64215
            } else {
                // Any tag not listed above gets the first tag's drawable.
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle1));
            }

        } else {
            // Hides the card body and the name for the trailing cell, while the delete image keeps
            // its layout default.
            viewHolder.llom.setVisibility(View.GONE);
            viewHolder.wareName_tv.setVisibility(View.GONE);
            Log.v("lk", "他的tag是fgggg");
        }
        return convertView;
    }

    /**
     * Holds the three views found in the item layout, and each instance lasts for only one getView
     * call.
     */
    class ViewHolder {
        RelativeLayout llom;
        TextView wareName_tv;
        ImageView showCurrentImg;
    }
}
