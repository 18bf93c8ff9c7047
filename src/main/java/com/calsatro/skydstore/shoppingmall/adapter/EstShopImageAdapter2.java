/*
 * Backs a picture grid for one ware and keeps the server in step: every item move and each
 * confirmed delete is posted through HttpUtils.doPostBuy on a new background thread. Each request
 * first shows a shared loading dialog, then parses the JSON reply and, on the UI thread, passes
 * the dialog to LoadingDialog.setLoadingDialogDismiss and reports a syserror, a result of 1 or any
 * other result in separate ways. The context must be an Activity, because the code casts it to
 * reach runOnUiThread. The last cell is the add-picture button, and the first image cannot be
 * deleted.
 */
package com.calsatro.skydstore.shoppingmall.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.DragGridBaseAdapter;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EstShopImageAdapter2 extends BaseAdapter implements
        DragGridBaseAdapter {


    private LayoutInflater inflater;
    private Context context;
    private List<ImageItem> list;

    /**
     * Reassigned on every getView call, so it only refers to the views of the most recent cell.
     */
    private ViewHolder viewHolder = null;
    private boolean isEdit = false;
    /**
     * -1 matches no position, so nothing is hidden until setHideItem runs.
     */
    private int mHidePosition = -1;
    /**
     * Sent with both sort and delete requests and copied into each delete listener when its cell
     * is bound; an empty value makes the delete button do nothing.
     */
    private String wareId;
    /**
     * These copy MainActivity's static values once, when the adapter is built, so later changes
     * there are not seen; epname is sent as lastop on delete.
     */
    private String epid=MainActivity.epid;//员工id
    private String epname=MainActivity.epname;
    private String accid=MainActivity.accid;//账套id
    private String accname=MainActivity.accname;
    /**
     * Created on the UI thread by showProgressBar and reused for every later request.
     */
    private Dialog dialog;

    /**
     * Only cleared by clear(); getData returns this list, not the images.
     */
    private List<ImageItem> selectString = new ArrayList<ImageItem>();
    /**
     * Not sent: each Sorting request builds its own order from a copy of the list.
     */
    private JSONArray orderlist = new JSONArray();
    private String key;


    private ScaleAnimation scaleAnimation;



    public EstShopImageAdapter2(Context context, List<ImageItem> data,String wareId) {
        this.context = context;
        this.list = data;
        this.wareId=wareId;
        inflater = LayoutInflater.from(context);
    }
    public void cancelEdit() {
        this.isEdit = false;
        // Setting every tag to "0" hides all delete buttons on the next redraw.
        for (int i = 0; i < list.size(); i++) {
            ImageItem temp = list.get(i);
            temp.setTag("0");
        }
        this.notifyDataSetChanged();
    }



    /**
     * Replaces the list and the ware and returns the cell count including the add button, so 2
     * images give 3. The adapter keeps the passed list itself, not a copy.
     */
    public int onDataChange(List<ImageItem> data,String ware){
        this.list = data;

        notifyDataSetChanged();

        this.wareId=ware;
        return getCount();
    }

    public void clear() {
        list.clear();
        selectString.clear();
        this.notifyDataSetChanged();// 通知内容已经改变
    }

    @Override
    public void setHideItem(int hidePosition,boolean isstart){
        // The cell at hidePosition is drawn INVISIBLE so its space stays empty; with isstart true
        // the current order is also posted to the server.
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
        Log.v("lk","怕羞32");
        if (isstart==true)
            Sorting();
    }

    //提交图片排序
    public void Sorting(){

        // orderlist is only emptied when it holds entries; parsing "[]" gives an empty array, so
        // the catch is not expected to run.
        if(orderlist.length()>0)
        {
            try {

                orderlist =   new JSONArray("[]");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }





        // The copy is taken on the calling thread, so the background thread sends the order as it
        // stands now, even if the list changes before the thread runs.
        final List<ImageItem> snapshot = new ArrayList<ImageItem>(list);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The show is posted to the UI thread before any of the reply handlers below are
                // posted from this same thread, so it runs before the dialog is handed to
                // setLoadingDialogDismiss.
                showProgressBar();


            try {

                // One {"imgid": id} object per image, in grid order: images with ids a, b and c
                // give [{"imgid":"a"},{"imgid":"b"},{"imgid":"c"}].
                JSONArray sortlist = new JSONArray();
                for (int i = 0; i <snapshot.size() ; i++) {
                    ImageItem temp=snapshot.get(i);
                    JSONObject item=new JSONObject();//包含了要提交的json数据
                    item.put("imgid",temp.getId());
                    sortlist.put(item);

                }

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("wareid", wareId);
                jsonObject.put("sortlist", sortlist);



                // Blocking call, which is why this runs on its own thread; the reply must be a
                // JSON object, or the parse below throws.
                String result = HttpUtils.doPostBuy("sortwarepicture", jsonObject, 0);
                JSONObject obj = new JSONObject(result);

                // A syserror reply is shown in a prompt dialog and is checked first, so result and
                // msg are not read in that case.
                if(obj.has("syserror"))
                {

                    final String syserror=obj.getString("syserror");
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            ShowDialog.showPromptDialog((Activity) context,"","", syserror);
                            LoadingDialog.setLoadingDialogDismiss(dialog);

                        }
                    });
                }
                else
                {
                    // getInt throws if result is missing, which falls through to the network-error
                    // toast below.
                    int status=obj.getInt("result");
                    String msg=obj.getString("msg");
                    // Only 1 counts as success; any other value shows a generic failure toast.
                    if(status== 1)
                    {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(context,"刷新成功",Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                    else {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context,"操作失败",Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });

                    }


                }
            } catch (Exception e) {
                // Network, HTTP and JSON errors all end here with the same toast, and the dialog
                // is still handed to setLoadingDialogDismiss.
                e.printStackTrace();
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context,"您的网络不佳，请检查连接是否正常",Toast.LENGTH_LONG).show();
                        LoadingDialog.setLoadingDialogDismiss(dialog);
                    }
                });

            }

            }
        }).start();
    }



    public void reorderItems(int oldPosition, int newPosition) {
        // Moves the item at oldPosition to newPosition by shifting the items between: [A,B,C,D]
        // moving 3 to 1 swaps to [A,B,D,C], then [A,D,B,C]. Both positions must be image indexes
        // below list.size().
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
        Log.v("lk","怕羞反反复复");
        // Every move sends the whole current order to the server; nothing is redrawn here.
        Sorting();
    }

    //将tag传递 记录头部的删除按钮是否显示出来
    public void showEdit(int position, int tag) {
        // Any tag other than 1 turns edit mode off; nothing is redrawn, so the change shows on the
        // next getView pass.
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

    @Override
    public int getCount() {
        // The extra cell is the add-picture button, at position list.size().
        return list.size() +1;// 最后一项为添加图片按钮
    }

    @Override
    public ImageItem getItem(int position) {
        // Must not be called for the add cell, where list.get(list.size()) throws.
        return list.get(position);
    }

    @Override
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
        // Below list.size() the cell is an image; equal to it, the cell is the add button handled
        // in the else branch.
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
                    // button as GONE: the button grows from its centre over 500 ms and gets a
                    // listener holding the ware id as it is at this moment.
                    viewHolder.item_delete.setVisibility(View.VISIBLE);
                    scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    viewHolder.item_delete.startAnimation(scaleAnimation);
                    viewHolder.item_delete
                            .setOnClickListener(new MyOnclickListener(position,imgid,wareId));

                }
            } else {
                viewHolder.item_delete.setVisibility(View.GONE);
            }
        }else {
            // The add cell clears any image, shows the add icon as its background and gets no
            // delete button and no click listener here.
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


    //显示dialog
    public void showProgressBar(){
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Runs on the UI thread, so the dialog is only created and shown there; it is
                // built once and reused for later requests.
                if(dialog!=null)
                    dialog.show();
                else{
                    dialog = LoadingDialog.getLoadingDialog(context);
                    dialog.show();
                }
            }
        });
    }

    /**
     * 给删除按钮增加点击事件
     *
     */
    class MyOnclickListener implements View.OnClickListener {
        /**
         * Position, image id and ware id are captured when the cell is bound; on success delete
         * removes the item at this position.
         */
        private int position;
        private String imageId;
        private String wareId;
        public MyOnclickListener(int position,String imageId,String wareId) {
            this.position = position;
            this.imageId=imageId;
            this.wareId=wareId;

        }

        @Override
        public void onClick(View v) {
            // With an empty ware id a tap does nothing; at position 0 it only shows a toast,
            // because the first image may not be deleted.
            if(!TextUtils.isEmpty(wareId)){
                if (position==0){
                    Toast.makeText(context,"不能删除第一张图片",Toast.LENGTH_SHORT).show();
                }else {
                    showDeleteDialog();
                }
            }

        }

        private void showDeleteDialog(){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog cannot be cancelled with back or an outside touch; the negative button
            // only closes it, and the positive one starts the server delete.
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

            // The item stays in the list until the server answers; only a result of 1 removes it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showProgressBar();
                    try {
                        // The request carries the ware, the image and epname as lastop, with the
                        // same fixed flyang value as the sort request.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("flyang", "20150107");
                        jsonObject.put("wareid", wareId);
                        jsonObject.put("imgid", imageId);
                        jsonObject.put("lastop", epname);



                        String result = HttpUtils.doPostBuy("delwarepicture", jsonObject, 0);
                        JSONObject obj = new JSONObject(result);

                        if(obj.has("syserror"))
                        {
                            final String syserror=obj.getString("syserror");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {

                                    LoadingDialog.setLoadingDialogDismiss(dialog);//销毁配货进度动画
                                    ShowDialog.showPromptDialog((Activity) context,"","", syserror);
                                }
                            });
                        }
                        else
                        {
                            // result is read as a string and parsed, so a missing or non-numeric
                            // value throws and ends in the network-error toast.
                            int status=Integer.parseInt(obj.getString("result"));
                            final String msg=obj.getString("msg");
                            if(status== 1)
                            {

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {

                                        LoadingDialog.setLoadingDialogDismiss(dialog);//销毁配货进度动画
                                        // Removed by the position captured at bind time, on the UI
                                        // thread where the grid reads the list.
                                        list.remove(position);
                                        notifyDataSetChanged();

                                    }
                                });


                            }
                            else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);//销毁配货进度动画
                                        // On failure the server's msg is shown unchanged.
                                        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }


                        }
                    } catch (Exception e) {
                        // Any failure, including a reply that is not JSON, hands the dialog to
                        // setLoadingDialogDismiss and shows the network toast.
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);//销毁配货进度动画
                                Toast.makeText(context,"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }


                }
            }).start();
        }
    }

    class ViewHolder {
        ImageView iv;
        ImageButton item_delete;
    }



}
