/*
 * Binds a list of Provorderm purchase lines into swipeable rows of a SwipeListView, showing each
 * line's number, name, colour, amount and formatted prices, and lets a row be deleted. The list
 * passed in is held by reference. addItem, deleteData, upData, clear and a successful server
 * delete all change it, and each one then calls notifyDataSetChanged. setStatetag decides whether
 * the delete button gets a listener. MyListener asks for confirmation, posts the line's keys to
 * "delprovordermsum" on a background thread when quick_flag is "1", and goes back to the UI thread
 * for every dialog, toast and list change. Unit price, money and discount are shown as "***"
 * unless the role string read from MainActivity.rolepublic at construction starts with '1'.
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
import com.calsatro.skydstore.domain.Provorderm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

public class ProvordermAdapter extends BaseAdapter {
    private Context context;
    private List<Provorderm> list;
    private LayoutInflater inflater;
    private SwipeListView mSwipeListView;
    /**
     * Only "1" lets a confirmed delete reach the server; with any other value the confirmed delete
     * does nothing.
     */
    private String quick_flag;
    /**
     * Copied from the static MainActivity.rolepublic in the constructor, so a later change to that
     * static is not seen by this adapter.
     */
    private String rolepublic;
    /**
     * Null or "0" means rows are deletable; any other value makes getView remove the delete
     * listener.
     */
    private String statetag;
    public ProvordermAdapter(Context context, List<Provorderm> list,
                             SwipeListView mSwipeListView, String quick_flag) {
        super();
        this.context = context;
        this.list = list;
        this.rolepublic= MainActivity.rolepublic;
        this.inflater = LayoutInflater.from(context);
        this.mSwipeListView = mSwipeListView;
        this.quick_flag = quick_flag;
    }

    /**
     * Null or empty input becomes "0", so setStatetag(null) enables deletion just as "0" does.
     */
    public void setStatetag(String statetag) {
        if (TextUtils.isEmpty(statetag)) {
            this.statetag = "0";
        } else {
            this.statetag = statetag;
        }
    }

    /**
     * Replaces the backing list by reference; later adds and removals act on the caller's list
     * object.
     */
    public void onDataChange(List<Provorderm> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Inserts at index 0 so the new line shows at the top, and returns the new row count.
     */
    public int addItem(Provorderm provorderm) {
        this.list.add(0, provorderm);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * position is an index into the current list; returns the count left after removal.
     */
    public int deleteData(int position) {
        this.list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Replaces the line in place; the returned count is the same as before.
     */
    public int upData(int position, Provorderm Provorderm) {
        this.list.set(position, Provorderm);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Parses getCurr of every line as a double and adds them up; an empty list gives 0.
     */
    public double getTotalMoney() {
        double money = 0;
        for (int i = 0; i < list.size(); i++) {
            money += Double.parseDouble(list.get(i).getCurr());
        }
        return money;
    }

    /**
     * Sums amounts as whole numbers. Everything from the last dot onward is dropped before
     * parsing, so "3.00" counts as 3 and "2.5" as 2.
     */
    public int getTotalAmount() {
        int money = 0;
        for (int i = 0; i < list.size(); i++) {
            String mAmount = list.get(i).getAmount();
            if (mAmount.contains(".")) {
                mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
            }
            money += Integer.parseInt(mAmount);
        }
        return money;
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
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
    public View getView(final int position, View mConvertView, ViewGroup parent) {
        // Rows are recycled: a new row is inflated only when mConvertView is null, and otherwise
        // the ViewHolder stored in its tag is reused.
        ViewHolder holder;
        if (null == mConvertView) {
            holder = new ViewHolder();
            mConvertView = inflater.inflate(R.layout.activity_wareinm_item2,
                    null);
            holder.tv_wareNumber = (TextView) mConvertView
                    .findViewById(R.id.tv_wareNumber);
            holder.tv_wareName = (TextView) mConvertView
                    .findViewById(R.id.tv_wareName);
            holder.tv_wareColor = (TextView) mConvertView
                    .findViewById(R.id.tv_wareColor);
            holder.tv_wareSize = (TextView) mConvertView
                    .findViewById(R.id.tv_wareSize);
            holder.tv_wareSum = (TextView) mConvertView
                    .findViewById(R.id.tv_wareSum);
            holder.tv_wareUnitPrice = (TextView) mConvertView
                    .findViewById(R.id.tv_warenUnitPrice);
            holder.tv_warenMoney = (TextView) mConvertView
                    .findViewById(R.id.tv_warenMoney);
            holder.tv_wareUnit = (TextView) mConvertView
                    .findViewById(R.id.tv_wareUnit);
            holder.tv_wareDiscount = (TextView) mConvertView
                    .findViewById(R.id.tv_wareDiscount);
            holder.tv_discPrice = (TextView) mConvertView
                    .findViewById(R.id.tv_wareDiscprice);
            holder.tv_xstype = (TextView) mConvertView
                    .findViewById(R.id.tv_ware_xstype);
            holder.iv = (ImageView) mConvertView
                    .findViewById(R.id.iv_wareinm_item);
            holder.btn_del = (Button) mConvertView
                    .findViewById(R.id.btn_delete);
            mConvertView.setTag(holder);
        } else {
            holder = (ViewHolder) mConvertView.getTag();
        }
        // The line is read by position on every bind, so a recycled row always shows the line now
        // at that index.
        Provorderm Provorderm = list.get(position);
        String amount = Provorderm.getAmount();
        // Only amounts that contain a dot go through ArithUtils.subZeroAndDot4; whole numbers are
        // shown as stored.
        if (amount.contains(".")) {
            amount = ArithUtils.subZeroAndDot4(amount);
        }
        holder.tv_wareNumber.setText(Provorderm.getWareno());
        holder.tv_wareName.setText(Provorderm.getWarename());
        holder.tv_wareColor.setText(Provorderm.getColor());
        holder.tv_wareSum.setText(amount);
        holder.tv_wareUnitPrice.setText(ArithUtils.format(0,Provorderm
                .getPrice0()));
        holder.tv_warenMoney.setText(ArithUtils.format(0,Provorderm.getCurr()));
        holder.tv_wareUnit.setText(Provorderm.getWareunit());
        holder.tv_wareDiscount.setText(ArithUtils.format(1,
                Provorderm.getDiscount()));
        holder.tv_discPrice.setText(ArithUtils.format(0,Provorderm.getPrice()));
        // The listener is set or cleared on every bind because rows are recycled; otherwise a
        // reused row could keep the listener of the line it showed before.
        if (!TextUtils.isEmpty(statetag) && !"0".equals(statetag)) {
            holder.btn_del.setOnClickListener(null);
        } else {
            // Each bind creates a new MyListener that captures this line, so a delete acts on the
            // line shown in the row.
            holder.btn_del.setOnClickListener(new MyListener(Provorderm,
                    position));
        }
        if (!TextUtils.isEmpty(Provorderm.getImagename())) {// 图片不为空
            Glide.with(context).load(Constants.IMAGE_HOST + Provorderm.getImagename())
                    .crossFade()
                    .placeholder(R.drawable.default_photo)
                    .into(holder.iv);
            // The click reads list.get(position) at click time rather than the bound line, so it
            // uses whatever line holds that index when tapped.
            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowBigImageActivity.class);
                    intent.putExtra("imagename", list.get(position).getImagename());
                    intent.putExtra("note", 1);
                    context.startActivity(intent);
                }
            });
        } else {// 图片为空
            // Clears any Glide image left in a recycled row before the default background is set.
            holder.iv.setImageDrawable(null);
            holder.iv.setBackgroundResource(0);
            holder.iv.setBackgroundResource(R.drawable.icon_default_image);
        }
        // Runs after all values are set, so it overwrites money, unit price and discount with
        // "***"; the discounted price in tv_discPrice stays visible.
        if ("null".equals(rolepublic)||rolepublic.charAt(0) != '1') {
            holder.tv_warenMoney.setText("***");
            holder.tv_wareUnitPrice.setText("***");
            holder.tv_wareDiscount.setText("***");
        }
        return mConvertView;
    }

    /**
     * Holds the row's views in the row's tag, so findViewById runs only once per inflated row.
     */
    class ViewHolder { // 单次采购一行数据的控件类
        TextView tv_wareNumber;
        TextView tv_wareName;
        TextView tv_wareColor;
        TextView tv_wareSize;
        TextView tv_wareUnitPrice;
        TextView tv_warenMoney;
        TextView tv_wareUnit;
        TextView tv_wareDiscount;
        TextView tv_discPrice;
        TextView tv_wareSum;
        TextView tv_xstype;
        ImageView iv;
        Button btn_del;
    }

    /**
     * The line and its position are captured at bind time. delete() sends this line's keys and
     * later removes this line from the list.
     */
    class MyListener implements View.OnClickListener {
        private int position;
        private Provorderm provorderm;
        /**
         * Loading dialog created lazily by showProgressBar and reused by later deletes through
         * this listener; every outcome in delete() dismisses it.
         */
        private Dialog dialog;

        public MyListener(Provorderm provorderm, int position) {
            this.position = position;
            this.provorderm = provorderm;
        }
        @Override
        public void onClick(View view) {
            deleteDialog();
        }
        /**
         * The dialog cannot be cancelled by back or an outside tap, so the user must choose; only
         * the confirm button calls delete().
         */
        public void deleteDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("确定删除？").setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    delete();
                }
            });
            builder.setNegativeButton("取消", null);
            AlertDialog ad = builder.create();
            ad.show();
        }

        /**
         * The request runs on a new thread, and every UI change is posted back with runOnUiThread,
         * which needs context to be an Activity.
         */
        protected void delete() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (quick_flag.equals("1")) {
                        // The loading dialog is only queued on the UI thread here; the request
                        // goes ahead without waiting for it to appear.
                        showProgressBar();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("flyang", "20150107");
                            // The note number, ware id and colour id identify the line to delete
                            // on the server.
                            jsonObject.put("noteno", provorderm.getNoteno());
                            jsonObject.put("wareid", provorderm.getWareid());
                            jsonObject.put("colorid", provorderm.getColorid());

                            String response = HttpUtils.doPost("delprovordermsum", jsonObject, 0);
                            JSONObject json = new JSONObject(response);
                            // A "syserror" key wins: its text is shown in a prompt dialog and
                            // neither "result" nor "msg" is read.
                            if(json.has("syserror")){
                                final String syserror=json.getString("syserror");
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        ShowDialog.showPromptDialog((Activity)context, "", "", syserror);
                                    }
                                });
                                return;
                            }
                            // getInt and getString throw when the key is missing, so a reply
                            // without them ends in the catch below and shows the network toast.
                            final int result = json.getInt("result");
                            final String msg = json.getString("msg");
                            // Only result 1 removes the row locally, by the captured line, so a
                            // shift of the list since this row was bound does not matter.
                            if (result == 1) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                        // Removes by object equality, not by index. The host
                                        // activity is then told through showNumberChanged, so
                                        // context must also be a BaseActivity.
                                        list.remove(provorderm);
                                        notifyDataSetChanged();
                                        ((BaseActivity) context).showNumberChanged();
                                        // Closes any row that is swiped open once the list has
                                        // changed.
                                        mSwipeListView.closeOpenedItems();

                                    }
                                });
                            } else {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // Any failure, including an unparseable reply, is reported to the user
                            // as a poor network.
                            e.printStackTrace();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                }
            }).start();

        }

        public void showProgressBar() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reuses the dialog from an earlier delete through this listener; otherwise it
                    // creates one with LoadingDialog and keeps it so delete() can dismiss it.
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
}
