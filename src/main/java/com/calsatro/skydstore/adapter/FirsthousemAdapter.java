/*
 * Lists the ware lines of one Firsthousem note in a SwipeListView, showing ware number, name,
 * colour, amount, curr, unit and price, plus a thumbnail loaded through Glide. The swipe-revealed
 * delete button is wired only while the note's statetag is empty or "0". Pressing it asks for
 * confirmation and posts a delete request on a background thread. On a result of 1 the line is
 * removed on the UI thread, the hosting BaseActivity refreshes its counts and open swipe items
 * close. Money and price are masked with "***" unless the permission string from MainActivity
 * starts with '1', and progid picks which server action the delete calls.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Firsthousem;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * 期初库存二级页面的数据适配器
 *
 */
public class FirsthousemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Firsthousem> list;
    private Context context;
    /**
     * Used after a successful delete to close any row whose swipe menu is open.
     */
    private SwipeListView mSwipeListView;
    private String statetag; // 判断单据是否已经提交
    private String rolepublic;//权限控制字段

    /**
     * Compared with 1314 in delete to choose the server action.
     */
    private int progid;

    public FirsthousemAdapter(Context context, List<Firsthousem> list, SwipeListView mSwipeListView, int progid) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.mSwipeListView = mSwipeListView;//初始化Item里的删除菜单按钮
        this.rolepublic = MainActivity.rolepublic;//权限控制

        this.progid = progid;
    }

    /**
     * An empty or null value is stored as "0", so getView keeps offering delete for a note whose
     * state was given as blank.
     */
    public void setStatetag(String statetag) {
        if (TextUtils.isEmpty(statetag)) {
            this.statetag = "0";
        } else {
            this.statetag = statetag;
        }
    }

    /**
     * Replaces the list reference but leaves statetag untouched, so the previous state keeps
     * governing whether rows of the new list can be deleted.
     */
    public void onDataChange(List<Firsthousem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int addItem(Firsthousem firsthousem) {
        list.add(0, firsthousem);// 添加到List头部
        notifyDataSetChanged();
        return getCount();
    }

    //删除数据
    public int deleteData(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

    //修改数据
    public int upData(int position, Firsthousem firsthousem) {
        list.set(position, firsthousem);
        notifyDataSetChanged();
        return getCount();
    }

    //计算总金额
    public double getTotalMoney(int totalMoney) {
        // Adds each line's curr, counting null or empty as 0; "20", "" and "5.5" give 25.5.
        double sun = 0;
        double sun2 = 0;
        String mCurr;
        for (int i = 0; i < list.size(); i++) {
            mCurr = list.get(i).getCurr();
            if (mCurr == null || mCurr.equals("")) {
                mCurr = "0";
            }
            sun2 = Double.parseDouble(mCurr);
            sun += sun2;
        }
        return sun;
    }

    //计算总数量
    public int getTotalAmount(int totalAmount) {
        // Drops everything from the last '.' before parsing, so "3.00" counts as 3 and "2.9"
        // counts as 2. amount must not be null, and a value like ".5" leaves an empty string that
        // parseInt rejects.
        int sun = 0;
        for (int i = 0; i < list.size(); i++) {
            String mAmount = list.get(i).getAmount();
            if (mAmount.contains(".")) {
                mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
            }
            sun += Integer.parseInt(mAmount);
        }
        return sun;
    }

    /**
     * 清空单据
     */
    public void clear() {
        list.clear();// 清空list链表
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Views are inflated only when nothing is recycled. Recycled rows keep their old
        // listeners, images and texts, so each step below sets or clears every one of them.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_wareinm_item2, null);
            vh.tv_wareNumber = (TextView) convertView.findViewById(R.id.tv_wareNumber);   //商品货号
            vh.tv_wareName = (TextView) convertView.findViewById(R.id.tv_wareName);      //商品名称
            vh.tv_wareColor = (TextView) convertView.findViewById(R.id.tv_wareColor);    //商品颜色
            vh.tv_wareSum = (TextView) convertView.findViewById(R.id.tv_wareSum);       //商品数量
            vh.tv_warenMoney = (TextView) convertView.findViewById(R.id.tv_warenMoney); //商品总金额
            vh.tv_wareUnit = (TextView) convertView.findViewById(R.id.tv_wareUnit);    //商品单位
            vh.tv_discPrice = (TextView) convertView.findViewById(R.id.tv_wareDiscprice);
            vh.iv = (ImageView) convertView.findViewById(R.id.iv_wareinm_item);
            vh.llyt_discount = (LinearLayout) convertView.findViewById(R.id.llyt_wareinm_intem2_price);
            // The discount block is hidden once at inflation, and nothing in this adapter shows it
            // again.
            vh.llyt_discount.setVisibility(View.GONE);
            vh.btn_del = (Button) convertView.findViewById(R.id.btn_delete);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final Firsthousem firsthousem = list.get(position);

        String amount = firsthousem.getAmount();
        // Only amounts containing a decimal point go through ArithUtils.subZeroAndDot4; whole
        // numbers are shown as stored.
        if (amount.contains(".")) {
            amount = ArithUtils.subZeroAndDot4(amount);
        }
        vh.tv_wareNumber.setText(firsthousem.getWareno());
        vh.tv_wareName.setText(firsthousem.getWarename());              //商品名
        vh.tv_wareColor.setText(firsthousem.getColor());                //商品颜色
        vh.tv_wareSum.setText(amount);
        vh.tv_warenMoney.setText(ArithUtils.format(0, firsthousem.getCurr()));
        vh.tv_wareUnit.setText(firsthousem.getWareunit());             //商品单位
        vh.tv_discPrice.setText(ArithUtils.format(0, firsthousem.getPrice()));

        // Delete is wired only while statetag is unset or "0". For any other state the listener is
        // removed, so a recycled row cannot keep a handler bound to an earlier line.
        if (TextUtils.isEmpty(statetag)|| "0".equals(statetag)) {
            // A new listener is built on each bind. It captures this row's entry and position, and
            // it carries its own loading dialog.
            vh.btn_del.setOnClickListener(new MyListener(firsthousem, position));
        } else {
            vh.btn_del.setOnClickListener(null);
        }


        // 设置商品图片
        if (!TextUtils.isEmpty(firsthousem.getImagename())) {

            // The image URL is Constants.IMAGE_HOST followed by imagename, and the placeholder
            // shows until the load completes.
            Glide.with(context).load(Constants.IMAGE_HOST + firsthousem.getImagename()).crossFade().placeholder(R.drawable.icon_default_image).into(vh.iv);

            vh.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowBigImageActivity.class);
                    // Reads the list at click time using the captured position, so it opens
                    // whatever entry sits at that index when the image is tapped.
                    intent.putExtra("imagename", list.get(position).getImagename());
                    intent.putExtra("note", 1);
                    context.startActivity(intent);
                }
            });
        } else {
            // Clearing the view's Glide request first stops a load started for this recycled
            // view's earlier row from replacing the default photo set below.
            Glide.clear(vh.iv);
            vh.iv.setImageDrawable(null);
            vh.iv.setBackgroundResource(0);
            vh.iv.setBackgroundResource(R.drawable.default_photo);
            vh.iv.setOnClickListener(null);

        }

        //判断，总金额,折扣后价格是否显示
        if (rolepublic == null) {
            vh.tv_warenMoney.setText("***");
            vh.tv_discPrice.setText("***");
        } else if (rolepublic.charAt(0) == '1') {

        } else {
            vh.tv_warenMoney.setText("***");
            vh.tv_discPrice.setText("***");
        }

        return convertView;
    }

    /**
     * 为删除按钮添加监听器
     */
    class MyListener implements View.OnClickListener {
        /**
         * Created on the UI thread by showProgressBar the first time it is needed, then reused for
         * later deletes made through this listener.
         */
        private Dialog dialog;
        private int position;
        private Firsthousem firsthousem;

        public MyListener(Firsthousem firsthousem, int position) {
            this.position = position;
            this.firsthousem = firsthousem;
        }

        @Override
        public void onClick(View v) {
            deleteDialog();
        }

        /**
         * 弹出删除Dialog
         */
        public void deleteDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // The dialog cannot be cancelled, so the user must pick a button, and only the
            // positive button starts delete.
            builder.setMessage("确定删除？").setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    delete();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.create().show();
        }

        /**
         * 删除数据提交网络
         *
         */

        protected void delete() {

            // HttpUtils.doPost runs on this worker thread, and every UI change below is posted
            // back with runOnUiThread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The dialog is created inside a runnable queued to the UI thread, and every
                    // dismiss below is queued after it. By the time a dismiss runs, the dialog
                    // field is already set.
                    showProgressBar();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // A constant sent with every request. noteno, wareid and colorid identify
                        // the line to delete.
                        jsonObject.put("flyang", "20150107");
                        jsonObject.put("noteno", firsthousem.getNoteno());
                        jsonObject.put("wareid", firsthousem.getWareid());         //商品ID
                        jsonObject.put("colorid", firsthousem.getColorid());
                        String str;
                        // progid 1314 calls delcustsalemsum; any other progid calls
                        // delfirsthousemsum.
                        if (progid == 1314) {
                            str = "delcustsalemsum";
                        } else {
                            str = "delfirsthousemsum";
                        }
                        String backstr = HttpUtils.doPost(str, jsonObject,0);// 获取服务器后台发送的数据

                        JSONObject jsonResult = new JSONObject(backstr);

                        // A syserror key takes precedence over result. Its text is shown in a
                        // prompt dialog and the list is left unchanged.
                        if (jsonResult.has("syserror")) {// 系统错误
                            final String syserror = jsonResult.getString("syserror");
                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog((Activity) context, "", "", syserror);
                                }
                            });
                        } else {

                            final int result = jsonResult.getInt("result");
                            final String msg = jsonResult.getString("msg");
                            // Only result 1 changes the list; any other result just shows msg in a
                            // toast.
                            if (result == 1) {
                                ((Activity) context).runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Removal uses the captured object, not its position, so
                                        // the right line goes even if rows shifted while the
                                        // request ran. showNumberChanged then lets the hosting
                                        // BaseActivity refresh its figures.
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                                        //删除数据,更新适配器
                                        list.remove(firsthousem);
                                        notifyDataSetChanged();
                                        ((BaseActivity) context).showNumberChanged();
                                        // Closes open swipe menus so no remaining row is left
                                        // showing its delete button.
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
                        }

                    } catch (Exception e) {
                        // Any failure in the block above ends in the same connectivity toast. That
                        // includes a network error, an unparsable reply or a missing result or msg
                        // key.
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
            }).start();
        }

        /**
         * 进度条显示
         *
         */
        public void showProgressBar() {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.show();
                    } else {
                        dialog = LoadingDialog.getLoadingDialog(((Activity) context));
                        dialog.show();
                    }
                }
            });
        }
    }

    class ViewHolder {
        TextView tv_wareNumber; //货号
        TextView tv_wareName;   //名称
        TextView tv_wareColor;  //颜色
        TextView tv_wareSum;    //数量
        TextView tv_warenMoney; //总金额
        TextView tv_wareUnit;  //单位
        TextView tv_discPrice;  //折扣后的价格
        ImageView iv;          //缩略图
        LinearLayout llyt_discount; //折扣，折扣后价格显示
        /**
         * The delete button revealed by swiping the row. Its listener is set or removed on every
         * bind.
         */
        Button btn_del;
    }

}
