/*
 * Feeds a SwipeListView with the lines of a note (ware, colour, size, amount, prices, discount,
 * sale type) from the activity_wareinm_item2 layout, and lets a line be deleted on the server. The
 * caller's list is edited in place by the add, delete, update and clear methods, each followed by
 * notifyDataSetChanged. statetag decides whether getView wires a row's delete button to a
 * MyListener. That listener confirms, sends the delete request on a background thread, then
 * returns to the UI thread to dismiss its loading dialog. It then shows a server error, removes
 * the line and refreshes the activity's count, or shows the server's message or a network error.
 * Rows with an imagename load a Glide thumbnail and open ShowBigImageActivity when tapped.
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
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

public class Wareoutm2Adapter extends BaseAdapter {
    
    private LayoutInflater inflater;
    private Context context;
    private List<Wareoutm> list;
    /**
     * Closed after a successful delete so no row is left swiped open.
     */
    private SwipeListView mSwipeListView;
    /**
     * Chooses the nitid sent with a delete: "6" sends 1, "7" sends 2, and any other value sends no
     * nitid.
     */
    private String quick_flag;
    /**
     * Null until setStatetag is called; getView treats null like "0", so delete buttons are active
     * from the start.
     */
    private String statetag;
    
    public Wareoutm2Adapter(Context context, List<Wareoutm> list, SwipeListView swipeListView, String quick_flag){
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.mSwipeListView = swipeListView;
        this.quick_flag = quick_flag;
    }
    
    
    public void setStatetag(String statetag) {
        // Null or empty input is stored as "0", the one non-empty value that keeps deletion
        // enabled in getView.
        if (TextUtils.isEmpty(statetag)) {
            this.statetag = "0";
        }else {
            this.statetag = statetag;
        }
    }
    
    public void onDataChange(List<Wareoutm> list){
        this.list = list;
        notifyDataSetChanged();
    }
    
    public int addItem(Wareoutm wareoutm) {
        list.add(0, wareoutm);
        notifyDataSetChanged();
        return getCount();
    }
    
    public int deleteData(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }
    
    public int upData(int position, Wareoutm wareoutm) {
        list.set(position, wareoutm);
        notifyDataSetChanged();
        return getCount();
    }
    
    /**
     * An empty curr counts as zero and any other value must parse as a double; for example "12.5",
     * "" and "3" sum to 15.5.
     */
    public double getTotalMoney(int tag){
        double sum = 0.0;
        for(int i=0; i<list.size(); i++){
        	String sumItem=list.get(i).getCurr();
        	if(TextUtils.isEmpty(sumItem)){
        		sumItem="0";
        	}
            sum += Double.parseDouble(sumItem);
        }
        return sum;
    }
    public int getTotalAmount(int tag){
        // Amounts are summed as doubles and the text of the total is cut at its last dot, so 2.0 +
        // 3.5 = 5.5 becomes "5.5" and then 5; the fraction is dropped, not rounded.
        double sum = 0.0;
        int mSum = 0;
        for(int i=0; i<list.size(); i++){
            sum += Double.parseDouble(list.get(i).getAmount());
        }
        String value = String.valueOf(sum);
        if (value.contains(".")) {
            mSum = Integer.parseInt(value.substring(0, value.lastIndexOf(".")));
        }
        return mSum;
    }
    
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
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
        
        ViewHolder viewHolder = null;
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
            viewHolder.iv = (ImageView)convertView.findViewById(R.id.iv_wareinm_item);
            viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_delete);
            convertView.setTag(viewHolder);     // 往View添加一个Object类型的tag
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        Wareoutm wareoutm = list.get(position);
        String amount = wareoutm.getAmount();
        // Only amounts containing a dot go through ArithUtils.subZeroAndDot4; others are shown
        // exactly as given.
        if (amount.contains(".")) {
            amount = ArithUtils.subZeroAndDot4(amount);
        }
        viewHolder.tv_wareNumber.setText(wareoutm.getWareno());
        viewHolder.tv_wareName.setText(wareoutm.getWarename());
        viewHolder.tv_wareColor.setText(wareoutm.getColor());
        viewHolder.tv_wareSize.setText(wareoutm.getSize());
        viewHolder.tv_wareSum.setText(amount);
        viewHolder.tv_wareUnitPrice.setText(ArithUtils.format(0, wareoutm.getPrice0())); // 原单价
        viewHolder.tv_warenMoney.setText(ArithUtils.format(0, wareoutm.getCurr()));
        viewHolder.tv_wareUnit.setText(wareoutm.getWareunit());
        viewHolder.tv_wareDiscount.setText(ArithUtils.format(1, wareoutm.getDiscount()));
        viewHolder.tv_discPrice.setText(ArithUtils.format(0, wareoutm.getPrice()));
        viewHolder.tv_xstype.setText(wareoutm.getSalename());
        
        // 删除按钮的监听器
        if(TextUtils.isEmpty(statetag) || "0".equals(statetag)){
            // A new MyListener is made on every bind, so it always holds the line this row now
            // shows.
            viewHolder.btn_del.setOnClickListener(new MyListener(wareoutm, position));
        }else {
            // Clearing the listener keeps a recycled row from still deleting a line it showed
            // earlier.
            viewHolder.btn_del.setOnClickListener(null);
        }
        
        if (!TextUtils.isEmpty(wareoutm.getImagename())){
            // The thumbnail URL is Constants.IMAGE_HOST plus the imagename plus "_80x80-m1.png";
            // the default icon shows until the image arrives.
            Glide.with(context).load(Constants.IMAGE_HOST + wareoutm.getImagename() + "_80x80-m1.png").crossFade().placeholder(R.drawable.icon_default_image).into(viewHolder.iv);
            
            viewHolder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowBigImageActivity.class);
                    // The image name is read from list.get(position) at tap time, not from the
                    // wareoutm bound now, so it follows whatever line holds that position when
                    // tapped.
                    intent.putExtra("imagename", list.get(position).getImagename());
                    intent.putExtra("note", 1);
                    context.startActivity(intent);
                }
            });
        }else {
            // Glide.clear cancels any load still pending for this recycled ImageView, so an
            // earlier row's thumbnail cannot land here later; the image and background are then
            // reset to the default icon.
            Glide.clear(viewHolder.iv);
            viewHolder.iv.setOnClickListener(null);
            viewHolder.iv.setImageDrawable(null);
            viewHolder.iv.setBackgroundResource(0);
            viewHolder.iv.setBackgroundResource(R.drawable.icon_default_image);
        }
        
        return convertView;
    }
    
    /**
     * Holds the line and position captured at bind time and a loading dialog created on first use;
     * the dialog is shared by all clicks on this one binding.
     */
    class MyListener implements View.OnClickListener{
        
        private Wareoutm wareoutm;
        private int position;
        private Dialog dialog;
        public MyListener(Wareoutm wareoutm, int position){
            this.position = position;
            this.wareoutm = wareoutm;
        }
        
        @Override
        public void onClick(View v) {
            deleteDialog();
        }
        
        public void deleteDialog() {
            // 弹出警告框
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // With setCancelable(false) only the two buttons close the dialog; the negative button
            // has no listener, so cancelling just closes it.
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
        
        // 删除条目
        protected void delete() {
            
            // The request runs off the main thread, and every UI change below is posted with
            // runOnUiThread, which requires context to be an Activity.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // showProgressBar posts its runnable before any dismiss runnable is posted, so
                    // on the UI thread the dialog exists before
                    // LoadingDialog.setLoadingDialogDismiss is called.
                    showProgressBar();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("flyang", "20150107");
                        jsonObject.put("noteno", wareoutm.getNoteno());
                        jsonObject.put("wareid", wareoutm.getWareid());
                        jsonObject.put("colorid", wareoutm.getColorid());
                        jsonObject.put("saleid", wareoutm.getSaleid());
                        
                        if (quick_flag.equals("6")) {		// 销售单
                            jsonObject.put("nitid", 1);
                        }else if (quick_flag.equals("7")) {	// 销退单
                            jsonObject.put("nitid", 2);
                        }
                        // 请求数据
                        String response = HttpUtils.doPost("delwareoutmsum", jsonObject, 0);
                        // The response must be JSON text; a syserror key is checked first and wins
                        // over result and msg.
                        JSONObject json = new JSONObject(response);
                        if (json.has("syserror")) {
                            final String syserror = json.getString("syserror");
                            ((Activity)context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 停止加载进度条
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog((Activity)context, "", "", syserror);
                                }
                            });
                        }else {
                            int i = json.getInt("result");
                            final String msg = json.getString("msg");
                            // result 1 means the server deleted the line. That line is then removed
                            // locally, the count display is refreshed and open swipe items are
                            // closed.
                            if (i == 1) {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 停止加载进度条
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                        
                                        // Removing by object rather than by the captured position
                                        // takes out the right line even if other lines moved since
                                        // this row was bound; the cast below needs context to be a
                                        // BaseActivity.
                                        list.remove(wareoutm);
                                        notifyDataSetChanged();
                                        ((BaseActivity)context).showNumberChanged();	// 改变件数显示
								/*关闭左滑选项*/
                                        mSwipeListView.closeOpenedItems();
                                    }
                                });
                            }else {
                                ((Activity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 停止加载进度条
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Any exception in building, sending or parsing, including a missing
                        // result or msg key, ends here and shows the network toast.
                        e.printStackTrace();
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 停止加载进度条
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
        
        public void showProgressBar() {
            ((Activity)context).runOnUiThread(new Runnable() { // 主线程中显示进度条
                @Override
                public void run() {
                    // Reuses the dialog from an earlier click on this binding instead of creating
                    // another.
                    if (dialog != null) {
                        dialog.show();
                    }else {
                        dialog = LoadingDialog.getLoadingDialog((Activity)context);
                        dialog.show();
                    }
                }
            });
        }
        
    }
    
    static class ViewHolder{
        TextView tv_wareNumber;		// 商品编号
        TextView tv_wareName;		// 商品名称
        TextView tv_wareColor;
        TextView tv_wareSize;
        TextView tv_wareSum;
        TextView tv_wareUnitPrice;	// 单价
        TextView tv_warenMoney;		// 金额
        TextView tv_wareUnit;
        TextView tv_wareDiscount;	// 折扣
        TextView tv_discPrice;		// 折后价
        TextView tv_xstype;			// 销售类型
        ImageView iv;
        Button btn_del;
    }
}
