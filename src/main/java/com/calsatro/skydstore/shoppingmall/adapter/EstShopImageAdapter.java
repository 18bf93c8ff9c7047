/*
 * Backs an image grid whose last cell is an add-picture button, with one hidden cell at a time,
 * item moves through reorderItems and a per-image delete mode. Edit state lives in each
 * ImageItem's tag ("1" shows its delete button, any other value hides it) and in the isEdit flag,
 * both set by showEdit and cancelEdit. The adapter works on the caller's list directly, so
 * reorderItems, delete and clear change it in place. Deleting is local only: after a confirmation
 * dialog the image is removed from the list and the grid is redrawn.
 */
package com.calsatro.skydstore.shoppingmall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.DragGridBaseAdapter;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EstShopImageAdapter extends BaseAdapter implements
        DragGridBaseAdapter {


    private LayoutInflater inflater;
    private Context context;
    private List<ImageItem> list;

    /**
     * Reassigned on every getView call, so it only refers to the views of the most recently built
     * cell.
     */
    private ViewHolder viewHolder = null;
    private boolean isEdit = false;
    /**
     * -1 matches no position, so no cell is hidden until setHideItem sets one.
     */
    private int mHidePosition = -1;

    /**
     * Only cleared by clear(); getData returns this list, not the images.
     */
    private List<ImageItem> selectString = new ArrayList<ImageItem>();



    private ScaleAnimation scaleAnimation;



    public EstShopImageAdapter(Context context, List<ImageItem> data) {
        this.context = context;
        this.list = data;
        inflater = LayoutInflater.from(context);
    }



    public void cancelEdit() {
        this.isEdit = false;
        // Setting every tag to "0" makes the next redraw hide all delete buttons.
        for (int i = 0; i < list.size(); i++) {
            ImageItem temp = list.get(i);
            temp.setTag("0");
        }
        this.notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        selectString.clear();
        this.notifyDataSetChanged();// 通知内容已经改变
    }

    @Override
    public void setHideItem(int hidePosition,boolean issort) {
        // The cell at hidePosition is drawn INVISIBLE, so its space in the grid stays empty.
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();

    }

    public void reorderItems(int oldPosition, int newPosition) {
        // Moves the item at oldPosition to newPosition by shifting the items between by one place:
        // [A,B,C,D] moving 1 to 3 swaps to [A,C,B,D], then [A,C,D,B]. Both positions must be image
        // indexes below list.size().
        ImageItem temp =  list.get(oldPosition);
        if (oldPosition < newPosition) {
            for (int i = oldPosition; i < newPosition; i++) {
                Collections.swap(list, i, i + 1);
            }
        } else if (oldPosition > newPosition) {
            for (int i = oldPosition; i > newPosition; i--) {
                Collections.swap(list, i, i - 1);
            }
        }
        list.set(newPosition, temp);

    }

    //将tag传递 记录头部的删除按钮是否显示出来
    public void showEdit(int position, int tag) {
        // Any tag other than 1 turns edit mode off; nothing is redrawn here, so the change shows
        // on the next getView pass.
        if (tag == 1) {
            this.isEdit = true;
        } else {
            this.isEdit = false;
        }
        ImageItem temp = list.get(position);
        temp.setTag("" + tag);
    }

    /**
     * 获取编辑状态
     */
    public boolean getEditState() {
        return isEdit;
    }

    public List<ImageItem> getData() {
        return selectString;
    }

    public int getCount() {
        // With 3 images the grid has 4 cells, and position 3, equal to list.size(), is the add
        // button.
        return list.size() + 1;// 最后一项为添加图片按钮
    }

    public Object getItem(int position) {
        // Must not be called for the add cell, where list.get(list.size()) throws.
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is ignored, so each cell starts
        // from its layout's default state.
        viewHolder = new ViewHolder();

        View itemView = inflater.inflate(
                R.layout.channel_add_image_item,null);
        viewHolder.iv = (ImageView) itemView
                .findViewById(R.id.iv_channeladd_item);
        viewHolder.item_delete = (ImageButton) itemView
                .findViewById(R.id.img_channelware_add_delete);
        LinearLayout linear = (LinearLayout) itemView.findViewById(R.id.linear_options_item) ;
        if (position == mHidePosition) {
            itemView.setVisibility(View.INVISIBLE);
        }

        viewHolder.item_delete.setColorFilter(null);
        // Positions below list.size() are images; the position equal to it is the add button,
        // handled in the else branch.
        if (position!=list.size()) {
            ImageItem mImageItem = list.get(position);

            String uri=Constants.IMAGE_HOST+mImageItem.getImageName() + "_800x600-m1.png";
            Log.v("lk","他的uri是"+list.size());

            Glide.with(context)
                    .load(uri).placeholder(R.drawable.icon_default_image)
                    .into(viewHolder.iv);
            String tag = mImageItem.getTag();
            final String imgid= mImageItem.getId();
            Log.v("lk","他的tag是"+tag);
            if (tag.equals("1")) {
                // 解决每个item中button重复出现删除动画的方法
                if (viewHolder.item_delete.getVisibility() == View.GONE) {
                    // Since the cell was just inflated, this runs whenever the layout starts the
                    // button as GONE: the button grows from its centre over 500 ms, and this is
                    // the only place it gets a click listener.
                    viewHolder.item_delete.setVisibility(View.VISIBLE);
                    scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    viewHolder.item_delete.startAnimation(scaleAnimation);
                    viewHolder.item_delete
                            .setOnClickListener(new MyOnclickListener(position,imgid));

                }
            } else {
                viewHolder.item_delete.setVisibility(View.GONE);
            }
        }else {
            // The add cell clears any image and shows the add icon as its background, with no
            // delete button and no click listener set here.
            viewHolder.iv.setImageDrawable(null);
            viewHolder.iv.setBackground(null);
            viewHolder.iv.setBackgroundResource(0);
            viewHolder.item_delete.setVisibility(View.GONE);
            viewHolder.item_delete.setColorFilter(null);
            viewHolder.iv.setBackground(context.getResources().getDrawable(R.drawable.icon_picadd_default));
            Log.v("lk","他的tag是"+"fgggg");

        }
        return itemView;
    }

    /**
     * 给删除按钮增加点击事件
     *
     */
    class MyOnclickListener implements View.OnClickListener {
        /**
         * Captured when the cell was bound; delete removes the item at this index.
         */
        private int position;
        private String imageId;
        public MyOnclickListener(int position,String imageId) {
            this.position = position;
            this.imageId=imageId;

        }

        @Override
        public void onClick(View v) {
            showDeleteDialog();
        }

        private void showDeleteDialog(){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog cannot be cancelled with back or an outside touch; the negative button
            // only closes it, and only the positive one calls delete.
            builder.setCancelable(false).setNegativeButton("取消", null).setMessage("确定删除此图片吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            delete();
                        }
                    });
            builder.create().show();
        }

        /**
         * 点击delete事件完成
         */
        protected void delete() {
            // Only the flag is reset: other items keep tag "1", so their delete buttons still show
            // after the redraw.
            isEdit = false;
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    class ViewHolder {
        ImageView iv;
        ImageButton item_delete;
    }

}
