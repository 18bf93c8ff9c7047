/*
 * Shows stock-in line items in a SwipeListView, with formatted prices, a thumbnail and a delete
 * button per row. Price and money fields are masked unless the user permission string copied from
 * MainActivity starts with '1'. The delete button works only while statetag is empty or "0".
 * Tapping delete opens a confirmation dialog, then a background thread posts a delwareinmsum
 * request. On success the UI thread removes the item, refreshes the host's count through
 * BaseActivity.showNumberChanged and closes any swiped-open row. getTotalMoney and getTotalAmount
 * add up the current rows for the host's totals.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Wareinm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 款式入库数据适配器
 */
public class WareinmAdapter extends BaseAdapter {

    private List<Wareinm> list;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Read once in the constructor, so a later change to MainActivity.rolepublic is not seen by
     * this adapter. Only its first character is checked, in getView.
     */
    private String rolepublic; //用户权限
    private SwipeListView mSwipeListView;
    private String statetag;//为空或"0"时允许删除
    /**
     * Picks the nitid sent with a delete request. It must be non-null by the time a delete runs,
     * because it is compared with equals.
     */
    private String quick_flag;

    /**
     * The context must be an Activity for the dialogs and runOnUiThread calls. It must be a
     * BaseActivity for the count refresh after a successful delete.
     */
    public WareinmAdapter(Context context, List<Wareinm> list, SwipeListView mSwipeListView, String quick_flag) {
        this.context = context;
        this.list = list;
        rolepublic = MainActivity.rolepublic;
        inflater = LayoutInflater.from(context);
        this.mSwipeListView = mSwipeListView;
        this.quick_flag = quick_flag;

    }

    /**
     * Null or empty becomes "0", which keeps deletion allowed. Nothing is redrawn here, so the
     * delete buttons change only when rows are next bound.
     */
    public void setStatetag(String statetag) {

        if (TextUtils.isEmpty(statetag)) {
            this.statetag = "0";
        } else {
            this.statetag = statetag;
        }

    }

    /**
     * This replaces the list reference, so addItem, deleteData and upData afterwards change the
     * list passed in here.
     */
    public void onDataChange(List<Wareinm> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * The new item goes to the top. The new row count is returned.
     */
    public int addItem(Wareinm wareinm) {
        list.add(0, wareinm);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Removes by index and returns the smaller count, for example 2 after deleting from a list of
     * 3.
     */
    public int deleteData(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Replaces the item at that index. The returned count is unchanged.
     */
    public int upData(int position, Wareinm wareinm) {
        list.set(position, wareinm);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Adds the curr strings as doubles and counts a null or empty value as 0. For example, "12.5",
     * "" and "3" give 15.5.
     */
    public double getTotalMoney() {
        double sum = 0;
        for (int i = 0; i < list.size(); i++) {
            String sumItem = list.get(i).getCurr();
            if (TextUtils.isEmpty(sumItem)) {
                sumItem = "0";
            }
            sum += Double.parseDouble(sumItem);
        }
        return sum;
    }

    /**
     * Adds the amounts as floats, then passes the total to ArithUtils.subZeroAndDot, which
     * produces the int returned.
     */
    public int getTotalAmount() {
        float sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += Float.parseFloat(list.get(i).getAmount());
        }

        return ArithUtils.subZeroAndDot(sum);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // Inflates and looks up child views only for a new row. A recycled row brings its
        // ViewHolder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_wareinm_item2, null);

            viewHolder.tv_wareNumber = (TextView) convertView.findViewById(R.id.tv_wareNumber);
            viewHolder.tv_wareName = (TextView) convertView.findViewById(R.id.tv_wareName);
            viewHolder.tv_wareColor = (TextView) convertView.findViewById(R.id.tv_wareColor);
            viewHolder.tv_wareSize = (TextView) convertView.findViewById(R.id.tv_wareSize);
            viewHolder.tv_wareSum = (TextView) convertView.findViewById(R.id.tv_wareSum);
            viewHolder.tv_wareUnitPrice = (TextView) convertView.findViewById(R.id.tv_warenUnitPrice);
            viewHolder.tv_warenMoney = (TextView) convertView.findViewById(R.id.tv_warenMoney);
            viewHolder.tv_wareUnit = (TextView) convertView.findViewById(R.id.tv_wareUnit);
            viewHolder.tv_wareDiscount = (TextView) convertView.findViewById(R.id.tv_wareDiscount);
            viewHolder.tv_discPrice = (TextView) convertView.findViewById(R.id.tv_wareDiscprice);
            viewHolder.tv_xstype = (TextView) convertView.findViewById(R.id.tv_ware_xstype);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_wareinm_item);
            viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Wareinm wareinm = list.get(position);
        String amount = wareinm.getAmount();
        // Only amounts containing a decimal point go through ArithUtils.subZeroAndDot4. A whole
        // value such as "5" is shown as it is.
        if (amount.contains(".")) {
            amount = ArithUtils.subZeroAndDot4(amount);
        }
        viewHolder.tv_wareNumber.setText(wareinm.getWareno());
        viewHolder.tv_wareName.setText(wareinm.getWarename());
        viewHolder.tv_wareColor.setText(wareinm.getColor());
        viewHolder.tv_wareSize.setText(wareinm.getSize());
        viewHolder.tv_wareSum.setText(amount);
        viewHolder.tv_wareUnitPrice.setText(ArithUtils.format(0, wareinm.getPrice0()));
        viewHolder.tv_warenMoney.setText(ArithUtils.format(0, wareinm.getCurr()));
        viewHolder.tv_wareUnit.setText(wareinm.getWareunit());
        viewHolder.tv_wareDiscount.setText(ArithUtils.format(1, wareinm.getDiscount()));
        viewHolder.tv_discPrice.setText(ArithUtils.format(0, wareinm.getPrice()));

        // Because rows are recycled, clearing the listener is needed. Otherwise a listener left
        // from an earlier bind would still delete an item from a row that should be locked.
        if (!TextUtils.isEmpty(statetag) && !"0".equals(statetag)) {
            viewHolder.btn_del.setOnClickListener(null);
        } else {
            // The listener keeps this row's item as of this bind. It uses it later, when the
            // server confirms the delete.
            viewHolder.btn_del.setOnClickListener(new MyListener(wareinm, position));
        }

        if (!TextUtils.isEmpty(wareinm.getImagename())) {
            String url = Constants.IMAGE_HOST + wareinm.getImagename();
            Glide.with(context).load(url).crossFade().placeholder(R.drawable.default_photo).into(viewHolder.iv);
            // Unlike the delete listener, this one reads the item from the list by position at
            // click time.
            viewHolder.iv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowBigImageActivity.class);
                    intent.putExtra("imagename", list.get(position).getImagename());
                    intent.putExtra("note", 1);
                    context.startActivity(intent);

                }
            });

        } else {
            // Cancels any pending Glide load on this recycled view, so an earlier item's image
            // cannot appear. The default photo is then set as the background instead of the image.
            Glide.clear(viewHolder.iv);
            viewHolder.iv.setOnClickListener(null);
            viewHolder.iv.setImageDrawable(null);
            viewHolder.iv.setBackgroundResource(0);
            viewHolder.iv.setBackgroundResource(R.drawable.default_photo);
        }

        //没有权限时隐藏金额相关信息
        if (rolepublic == null) {
            viewHolder.tv_warenMoney.setText("***");
            viewHolder.tv_wareUnitPrice.setText("***");
            viewHolder.tv_wareDiscount.setText("***");
            viewHolder.tv_discPrice.setText("***");
        } else if (rolepublic.charAt(0) != '1') {
            viewHolder.tv_warenMoney.setText("***");
            viewHolder.tv_wareUnitPrice.setText("***");
            viewHolder.tv_wareDiscount.setText("***");
            viewHolder.tv_discPrice.setText("***");
        }
        return convertView;
    }

    /**
     * One instance is created per bind of an unlocked row. It holds the item to delete and the
     * loading dialog, which it creates on first use and reuses for later deletes from the same
     * instance.
     */
    class MyListener implements View.OnClickListener {
        private int position;
        private Wareinm wareoutm;
        private Dialog dialog;

        public MyListener(Wareinm wareoutm, int position) {
            this.position = position;
            this.wareoutm = wareoutm;
        }

        @Override
        public void onClick(View v) {
            deleteDialog();
        }

        /**
         * 删除确认提示框
         */
        public void deleteDialog() {
            // The dialog cannot be dismissed by back or an outside tap. Only the positive button
            // starts the delete, and the negative button just closes it.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("确定删除？").setCancelable(false);
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            delete();
                        }
                    });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }

        protected void delete() {

            // The network call runs off the main thread. Every dialog, toast and list change is
            // posted back through runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Runnables posted this way run in order on the main thread. So this one,
                    // posted first, has set dialog before any dismiss runnable posted later tries
                    // to close it.
                    showProgressBar();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // A fixed value sent with every delete request.
                        jsonObject.put("flyang", "20150107");
                        jsonObject.put("noteno", wareoutm.getNoteno());
                        jsonObject.put("wareid", wareoutm.getWareid());
                        jsonObject.put("colorid", wareoutm.getColorid());
                        //根据quick_flag设置nitid
                        if (quick_flag.equals("2")) {
                            jsonObject.put("nitid", 0);
                        } else if (quick_flag.equals("3")) {
                            jsonObject.put("nitid", 1);
                        }
                        String res = HttpUtils.doPost("delwareinmsum", jsonObject, 0);
                        JSONObject jo = new JSONObject(res);
                        // A syserror key takes precedence over result. Its text is shown in a
                        // prompt dialog and the list is left unchanged.
                        if (jo.has("syserror")) {
                            final String syserror = jo.getString("syserror");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog((Activity) context, "", "", syserror);
                                }
                            });
                        } else {
                            // A result of 1 means the server deleted the line. Any other value
                            // only shows the server's msg and keeps the row.
                            final int i = jo.getInt("result");
                            final String msg = jo.getString("msg");

                            if (i == 1) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                        // Removes the item captured at bind time. It then
                                        // refreshes the count in the host and closes any
                                        // swiped-open row.
                                        list.remove(wareoutm);
                                        notifyDataSetChanged();
                                        ((BaseActivity) context).showNumberChanged();
                                        mSwipeListView.closeOpenedItems();
                                    }
                                });
                            } else {
                                ((Activity) context).runOnUiThread(
                                        new Runnable() {
                                            public void run() {
                                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                            }
                        }
                    } catch (Exception e) {
                        // Any failure ends here and keeps the row, with a generic network message.
                        // That includes a failed request, an unparsable reply, or a reply missing
                        // result or msg.
                        e.printStackTrace();
                        ((Activity) context).runOnUiThread(
                                new Runnable() {
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                                    }
                                }
                        );
                    }
                }
            }).start();
        }

        /**
         * Posted to the main thread, because the dialog must be created and shown there while the
         * caller is the background thread.
         */
        public void showProgressBar() {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    if (null != dialog) {
                        dialog.show();
                    } else {
                        dialog = LoadingDialog.getLoadingDialog((Activity) context);
                        dialog.show();
                    }
                }
            });
        }
    }

    class ViewHolder {
        TextView tv_wareNumber;
        TextView tv_wareName;
        TextView tv_wareColor;
        TextView tv_wareSize;
        TextView tv_wareSum;
        TextView tv_wareUnitPrice;
        TextView tv_warenMoney;
        TextView tv_wareUnit;
        TextView tv_wareDiscount;
        TextView tv_discPrice;

        ImageView iv;
        TextView tv_xstype;

        Button btn_del;

    }
}
