/*
 * Backs a grid of images for one ware, followed by one extra cell that shows an add-picture icon.
 * Each image cell loads its picture with Glide from Constants.IMAGE_HOST plus the image name. In
 * editor mode each image cell shows a delete button and dims the picture. Pressing delete opens a
 * confirm dialog, then a background thread calls the delwarepicture action and posts the outcome
 * back to the UI thread, removing the cell on success. The context must be an Activity, and
 * wareId, set through onDataChange, must be non-empty for delete to do anything.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyImageGridViewAdapter extends BaseAdapter {

    private List<ImageItem> list;
    private LayoutInflater inflater;
    private Context context;
    private boolean isEditor;
    /**
     * Shared by every getView call; it only holds the holder of the view being bound at that
     * moment.
     */
    private ViewHolder viewHolder = null;
    /**
     * These four values are read from MainActivity's static fields once, when the adapter is
     * built, so later changes there are not seen here.
     */
    private String epid = MainActivity.epid;
    private String epname = MainActivity.epname;
    private String accid = MainActivity.accid;
    private String accname = MainActivity.accname;
    /**
     * Loading dialog created lazily by showProgressBar and reused for every later delete; each
     * outcome path of delete dismisses it.
     */
    private Dialog dialog;
    /**
     * Ware the images belong to; a null or empty value makes delete presses do nothing.
     */
    private String wareId;
    private List<ImageItem> selectString = new ArrayList<>();
    private String key;

    public MyImageGridViewAdapter(Context context, List<ImageItem> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    //数据更新方法
    public int onDataChange(List<ImageItem> list, String wareId) {
        // Keeps the caller's list by reference, so delete later removes from that same list.
        // Returns the cell count including the add cell, e.g. 3 images give 4.
        this.list = list;
        notifyDataSetChanged();
        this.wareId = wareId;

        return getCount();
    }


    /**
     * Empties the caller's list in place; the grid then shows only the add cell, since getCount
     * never drops below 1.
     */
    public void clear() {
        list.clear();
        selectString.clear();
        notifyDataSetChanged();
    }

    //设置可编辑状态
    public void showEditor(boolean isEditor) {
        this.isEditor = isEditor;
        notifyDataSetChanged();
    }

    //获取被选择的Item的中的数据
    public List<ImageItem> getData() {
        return selectString;
    }

    @Override
    public int getCount() {
        // One extra cell at the end holds the add icon: 3 images give a count of 4, and an empty
        // list still gives 1.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Valid only below list.size(); the trailing add cell has no item, so asking for it throws
        // IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Views are recycled, so the branches below reset the image, background, alpha and button
        // state a previous binding may have left.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.channel_add_image_item, null);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_channeladd_item);
            viewHolder.item_delete = (ImageButton) convertView.findViewById(R.id.img_channelware_add_delete);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.item_delete.setColorFilter(null);
        // A position equal to list.size() is the add cell; any lower position is an image.
        if (position != list.size()) {
            final ImageItem image = list.get(position);

            final String uri = Constants.IMAGE_HOST + image.getImageName();
            // Drops the add icon background in case this view last showed the add cell.
            viewHolder.iv.setBackground(null);
            Glide.with(context)
                    .load(uri)
                    .placeholder(R.drawable.default_photo)
                    .into(viewHolder.iv);


            if (isEditor) {
                if (position != list.size()) {
                    viewHolder.item_delete.setVisibility(View.VISIBLE);
                    // Alpha 70 out of 255 dims the picture so the delete button stands out.
                    viewHolder.iv.setImageAlpha(70);
                }
            } else {

                viewHolder.item_delete.setVisibility(View.GONE);

                viewHolder.iv.setImageAlpha(255);
            }

            final String imageId = image.getId();
            // The listener keeps the position and wareId as they are at bind time; delete removes
            // the list entry at that position.
            viewHolder.item_delete.setOnClickListener(new MyOnclickListener(position, imageId, wareId));
        } else {
            // Cancels any Glide load still pending on this recycled view so a late image does not
            // land on the add cell.
            Glide.clear(viewHolder.iv);
            viewHolder.iv.setImageDrawable(null);
            viewHolder.iv.setBackground(null);
            viewHolder.iv.setBackgroundResource(0);

            viewHolder.item_delete.setVisibility(View.GONE);
            viewHolder.item_delete.setColorFilter(null);
            viewHolder.iv.setBackground(context.getResources().getDrawable(R.drawable.icon_picadd_default));
        }

        return convertView;
    }

    class ViewHolder {

        ImageView iv;
        ImageButton item_delete;
    }

    /**
     * Handles a delete button press for one image cell, carrying the ids the request needs and the
     * position the later removal uses.
     */
    class MyOnclickListener implements View.OnClickListener {
        private int position;
        private String imageId;
        private String wareId;


        public MyOnclickListener(int position, String imageId, String wareId) {
            this.position = position;
            this.imageId = imageId;
            this.wareId = wareId;
        }

        @Override
        public void onClick(View v) {

            // With no ware id there is nothing to send, so the press is ignored.
            if (!TextUtils.isEmpty(wareId)) {

                showDeleteDialog();


            }

        }

        private void showDeleteDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable: the user must pick one of the two buttons to close it.
            builder.setCancelable(false)
                    .setNegativeButton("取消", null)
                    .setMessage("确定删除此图片吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            delete();
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        protected void delete() {

            // Network work runs off the UI thread; every view change below is posted back through
            // runOnUiThread on the Activity context.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showProgressBar();
                    // Stored in the adapter's shared key field and appended as-is at the end of
                    // the URL.
                    key = SingatureUtil.getSingature(epid);
                    // Only epname is URL-encoded; the other values are inserted as they are.
                    String url = Constants.HOST + "action=delwarepicture&accid=" + accid + "&wareid=" + wareId + "&id=" + imageId + "&lastop=" + Uri.encode(epname) + key;

                    URI uri = URI.create(url);
                    try {

                        String str_json = HttpUtils.get(uri);
                        JSONObject jsonObject = new JSONObject(str_json);
                        // Tests the whole JSON text, so this branch is taken when syserror appears
                        // anywhere, as key or value; getString then needs the key itself, or a
                        // JSONException falls to the catch below.
                        if (jsonObject.toString().contains("syserror")) {
                            final String syserror = jsonObject.getString("syserror");
                            ((Activity) MyImageGridViewAdapter.this.context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog((Activity) context, accid, accname, syserror);

                                }
                            });
                        } else {
                            // result arrives as a string; a non-numeric value throws
                            // NumberFormatException and ends in the network-error toast.
                            final int result = Integer.parseInt(jsonObject.getString("result"));
                            String msg = jsonObject.getString("msg");
                            if (result == 1) {
                                ((Activity) MyImageGridViewAdapter.this.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        // Runs on the UI thread, so the list change and
                                        // notifyDataSetChanged reach the grid together.
                                        MyImageGridViewAdapter.this.list.remove(position);
                                        MyImageGridViewAdapter.this.notifyDataSetChanged();

                                    }
                                });

                            } else {

                                ((Activity) MyImageGridViewAdapter.this.context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }
                        }


                    } catch (Exception e) {
                        // Any failure while fetching, parsing or reading fields, not only a
                        // network error, reaches this toast.
                        e.printStackTrace();
                        ((Activity) MyImageGridViewAdapter.this.context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();

                            }
                        });


                    }
                }
            }).start();

        }

        /**
         * Posted to the UI thread because delete calls it from the worker thread; the first call
         * builds the dialog and later calls show the same one.
         */
        public void showProgressBar() {
            ((Activity) MyImageGridViewAdapter.this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (dialog != null) {
                        dialog.show();
                    } else {
                        dialog = LoadingDialog.getLoadingDialog(context);
                        dialog.show();
                    }
                }
            });
        }
    }

}
