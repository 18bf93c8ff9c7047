/*
 * Fills a grid with product cells from a list of string maps, one map per cell, showing a name, a
 * price and a remote picture, and starts AddOrderActivity when a cell's picture is tapped. The
 * adapter keeps the caller's list itself rather than a copy, so deleItem and clear change the
 * caller's data and then refresh the grid. getView inflates a new cell on every call and reads the
 * keys warename, citysale, imagenameo and wareid from each map. The cthouseid given to the
 * constructor is passed on to every order screen that is started.
 */
package com.calsatro.skydstore.shoppingmall.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.shoppingmall.activity.AddOrderActivity;
import com.calsatro.skydstore.utils.Constants;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class BuyersMallImagegridAdapter extends BaseAdapter {
    private List<Map<String, String>> list;
    private LayoutInflater flater;
    private Context context;
    /**
     * Row map of the latest getView call; it is overwritten on every call, so a click handler must
     * not read it later.
     */
    private Map<String, String> map;
    /**
     * Pixel size used for both the width and the height of each cell's container, which makes
     * every cell square.
     */
    private int weightAndHei;
    private String cthouseid,extraText,extraText1,omid,extraText2;
    public BuyersMallImagegridAdapter(Context context,
                                      List<Map<String, String>> list, String cthouseid,int weightAndHei) {
        this.context = context;
        this.list = list;
        this.cthouseid =cthouseid;
        this.weightAndHei = weightAndHei;
        flater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list gives zero cells instead of throwing.
        return list == null ? 0 : list.size();
    }



    public void deleItem(int index){

        // index must be below list.size(), or List.remove throws IndexOutOfBoundsException.
        list.remove(index);
        // 第index个数据被删除了，所以在adapter中需要通知所有数据重新更新一下
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();// 清空list里面的所有对象
        notifyDataSetChanged();// 通知内容已经改变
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
        // 每次都重新创建item视图，不复用convertView
        if (true) {
            viewHolder = new ViewHolder();
            convertView = flater.inflate(R.layout.activity_buyersmallgriditem,
                    null);
            viewHolder.sortTxt = (TextView) convertView
                    .findViewById(R.id.wareno_item);
            viewHolder.numberTxt = (TextView)convertView.findViewById(R.id.tv_brand);
            viewHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.imageView);
            viewHolder.linearLayout=(LinearLayout)convertView.findViewById(R.id.kk);
            // The tag records the position this cell was built for.
            viewHolder.sortTxt.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The click handler below reads list.get(position) rather than this field, because the
        // field will hold another row by the time of a click.
        map = list.get(position);
        DecimalFormat    df   = new DecimalFormat("#0.00");
        // Only the integer part of the price is kept: citysale "12.75" becomes 12 in
        // getIntMoneyNum, and "#0.00" then prints "￥12.00".
        viewHolder.numberTxt.setText("￥"+df.format(Double.parseDouble(""+getIntMoneyNum(map.get("citysale")))));
        viewHolder.sortTxt.setText(map.get("warename"));

        // An empty imagenameo shows the default photo; otherwise Glide loads IMAGE_HOST plus the
        // name plus a fixed size suffix, with the default photo as placeholder.
        if (!map.get("imagenameo").equals("")){
            Glide.with(context).load(Constants.IMAGE_HOST+map.get("imagenameo") + "_800x600-m1.png")
                    .crossFade()
                    .placeholder(R.drawable.default_photo)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .thumbnail(0.6f).into(viewHolder.imageView);
        }else{
            viewHolder.imageView.setImageResource(R.drawable.default_photo);
        }

        // The cast requires the container's parent in the item layout to be a LinearLayout, since
        // getLayoutParams returns the parent's parameter type.
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) viewHolder.linearLayout.getLayoutParams(); //取控件linearLayout当前的布局参数
        linearParams.height = weightAndHei;
        linearParams.width = weightAndHei;


         viewHolder.linearLayout .setLayoutParams(linearParams);





        // Only the picture reacts to taps; position is final, so each listener keeps its own row.
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  intent=new Intent(context, AddOrderActivity.class);
                intent.putExtra("cthouseid",cthouseid);
                intent.putExtra("pagetag",(int)3);
                intent.putExtra("wareid",list.get(position).get("wareid"));

                Log.v("lk","被点击333"+list.get(position));
                context.startActivity(intent);
            }
        });

        return convertView;
    }


    // 获取整数部分
    private int getIntMoneyNum(String money)
    {
        int finalMoneyInt = -1;
        String temp = money;
        // The string is cut at the first dot only when the dot is not its first character: "8.5"
        // becomes "8", but ".5" is left whole and Integer.parseInt throws on it, as it does on an
        // empty or non-numeric string.
        if(money.indexOf(".") > 0)
        {
            temp = money.substring(0,money.indexOf("."));
        }
        finalMoneyInt = Integer.parseInt(temp);
        return finalMoneyInt;
    }



    /**
     * Holds the four views found in a newly inflated cell.
     */
    class ViewHolder {
        TextView sortTxt;
        TextView numberTxt;
        LinearLayout linearLayout;
        ImageView imageView;
    }


}
