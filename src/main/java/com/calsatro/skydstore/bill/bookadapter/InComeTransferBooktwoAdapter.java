/*
 * Backs a list or grid of storage-location cards for the transfer-in screen, with one card per
 * ImageItem plus one trailing blank cell. The adapter keeps the caller's list by reference. clear,
 * addItem, deleItem, updateData and the two update methods each change that list or its items,
 * then call notifyDataSetChanged so the host view asks getCount and getView again. getView fills
 * each card with the item's warename, shows or hides a marker image from moditag, and maps
 * colortag to one of fifteen rounded background drawables.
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

/**
 * 调入界面的仓位图片adapter
 */
public class InComeTransferBooktwoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ViewHolder viewHolder = null;
    private List<ImageItem> list;
    private List<ImageItem> selectString = new ArrayList<ImageItem>();
    private int size;

    public InComeTransferBooktwoAdapter(Context context, List<ImageItem> myList, int size) {
        this.context = context;
        // Stores the caller's list itself rather than a copy, so clear, addItem and deleItem also
        // change the caller's list.
        this.list = myList;
        this.size = size;
        inflater = LayoutInflater.from(context);
    }

    public void clear() {
        // Empties the shared list in place; after this getCount returns 1, which is just the blank
        // trailing cell.
        list.clear();
        selectString.clear();
        this.notifyDataSetChanged();
    }

    public void updateData(List<ImageItem> cur) {//重新填充数据
        // Swaps the reference without copying, so later edits act on cur itself.
        list = cur;
        notifyDataSetChanged();
    }

    public void addItem(ImageItem url) {//追加一项
        // Index 0 puts the new item first; the blank cell stays last because it always sits at
        // position list.size().
        list.add(0, url);
        notifyDataSetChanged();
    }

    public void updateSingleStatus(int post, String imageName) {

        // Mutates the item in place, and set stores the same reference back at post. A post
        // outside 0 to size-1 throws IndexOutOfBoundsException.
        ImageItem head = list.get(post);
        head.setModitag(imageName);
        list.set(post, head);
        notifyDataSetChanged();
    }

    public void updateStatus(int post, String imageName, String book, String colortag) {

        // Writes wareno, warename and colortag together; of these, getView reads only warename and
        // colortag.
        ImageItem head = list.get(post);
        head.setWareno(imageName);
        head.setWarename(book);
        head.setColortag(colortag);
        list.set(post, head);
        notifyDataSetChanged();
    }

    //删除项
    public void deleItem(int post) {
        // A post outside 0 to size-1 throws IndexOutOfBoundsException, as in the update methods.
        list.remove(post);
        notifyDataSetChanged();
    }

    //获得当前数据数组
    public List<ImageItem> getData() {
        return selectString;
    }

    @Override
    public int getCount() {
        // The extra one is a trailing blank cell: with 3 items, positions 0 to 2 are cards and
        // position 3 is blank.
        return list.size() + 1;
    }

    @Override
    public ImageItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new holder and row are made on every call and the convertView argument is replaced, so
        // the holder field only ever refers to the views of the latest row built.
        viewHolder = new ViewHolder();
        convertView = inflater.inflate(R.layout.bookl_addtransfer_imagecard_item, null);
        viewHolder.llom = (RelativeLayout) convertView.findViewById(R.id.llom);
        viewHolder.wareName_tv = (TextView) convertView.findViewById(R.id.wareno_item);
        viewHolder.showCurrentImg = (ImageView) convertView.findViewById(R.id.img_options_delete);

        // This is the extra position added by getCount. It hides the card body and the name but
        // leaves the other views of the inflated layout as they are.
        if (position == list.size()) {
            viewHolder.llom.setVisibility(View.GONE);
            viewHolder.wareName_tv.setVisibility(View.GONE);
            Log.v("lk", "他的tag是fgggg");
        } else {
            ImageItem imageItem = list.get(position);
            viewHolder.wareName_tv.setText(imageItem.getWarename());
            // moditag "0" hides the marker and "1" shows it. Any other value leaves the layout's
            // own visibility, and a null moditag throws NullPointerException.
            if (imageItem.getModitag().equals("0")) {
                viewHolder.showCurrentImg.setVisibility(View.GONE);
            } else if (imageItem.getModitag().equals("1")) {
                viewHolder.showCurrentImg.setVisibility(View.VISIBLE);
            }

            String tag = imageItem.getColortag();

            // Matches fifteen exact, case-sensitive hex strings, each to its own numbered
            // drawable; for example "#2babee" gives circle3. Any other tag falls through to
            // circle1, the same as "#3c444e", and a null tag throws NullPointerException.
            if (tag.equals("#3c444e")) {//黑色
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle1));
            } else if (tag.equals("#8b572a")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle2));
            } else if (tag.equals("#2babee")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle3));
            } else if (tag.equals("#b8bd00")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle4));
            } else if (tag.equals("#0091a2")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle5));
            } else if (tag.equals("#e44856")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle6));
            } else if (tag.equals("#d85146")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle7));
            } else if (tag.equals("#ff885a")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle8));
            } else if (tag.equals("#ff9934")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle9));
            } else if (tag.equals("#f9c051")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle10));
            } else if (tag.equals("#065381")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle11));
            } else if (tag.equals("#0174b8")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle12));
            } else if (tag.equals("#3e5ea1")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle13));
            } else if (tag.equals("#00605e")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle14));
            } else if (tag.equals("#52a642")) {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle15));
            } else {
                viewHolder.llom.setBackground(context.getResources().getDrawable(R.drawable.book_shape_radius_circle1));
            }
        }

        return convertView;
    }

    class ViewHolder {
        RelativeLayout llom;
        TextView wareName_tv;
        ImageView showCurrentImg;
    }
}
