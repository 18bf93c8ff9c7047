/*
 * Lists Kcjgfx items as ranked rows with a thumbnail, name, number, ratio, retail amount and a
 * time value, and opens OrderMeetImageActivity when a row with an image is tapped. The list is
 * held by reference: updateData replaces it, clear empties it, and updateNumberStatus writes a new
 * number and retail into one item, each followed by notifyDataSetChanged. getView pads numberRatio
 * and retail to two decimals and strips trailing zeros from number and time. It uses the fields
 * number, numberRatio, time and retail as scratch values shared by all calls.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.utils.Constants;

import java.util.List;

public class PurchasingordersortAdapter extends BaseAdapter {
    private List<Kcjgfx> list;//商品数据池
    private LayoutInflater flater;//布局装载器对象
    private Context context;

    /**
     * Scratch values overwritten by each getView; they hold only the last bound row's values, not
     * one set per row.
     */
    private String number,numberRatio,time,retail;
    public PurchasingordersortAdapter(Context context, List<Kcjgfx> list ) {
        this.context = context;
        this.list = list;
        flater = LayoutInflater.from(context);//创建布局装载器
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

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * sum is stored as text and sum3 as given. The item is changed in place, so set puts back the
     * same object before the refresh.
     */
    public void updateNumberStatus(int position,  int sum, String sum3) {
        Kcjgfx jgfx=list.get(position);
        jgfx.setNumber(sum+"");
        jgfx.setRetail(sum3+"");
        list.set(position, jgfx);
        notifyDataSetChanged();
    }

    /**
     * 填充数据 ，有数据切换 时
     *
     * @param list
     */
    public void updateData(List<Kcjgfx> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // rows are always inflated anew, never recycled
        if (true) {
            holder = new ViewHolder();
            convertView = flater.inflate(R.layout.fragment_total_item, null);
            holder.bradTxt = (TextView) convertView.findViewById(R.id.sortNum);
            holder.sortTxt = (TextView) convertView.findViewById(R.id.sortname);
            holder.numberTxt = (TextView) convertView.findViewById(R.id.textView6d);
            holder.numberRadioTxt = (TextView) convertView.findViewById(R.id.textView7);
            holder.retailTxt = (TextView) convertView.findViewById(R.id.textView8);
            holder.showTotalImg=(ImageView) convertView.findViewById(R.id.listitem_image);
            holder.paihanTxt=(TextView) convertView.findViewById(R.id.textView9);

            holder.showImgllLayout=(LinearLayout) convertView.findViewById(R.id.llk);
            holder.bradTxt.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Kcjgfx jgfx = list.get(position);

        holder.sortTxt.setText(jgfx.getSkc());
        holder.bradTxt.setText(jgfx.getSortName());
        number = jgfx.getNumber();
        numberRatio = jgfx.getNumberRatio();
        retail = jgfx.getRetail();
        time=jgfx.getTime();
        // Counts the digits after the first dot. One digit gets a "0" appended ("12.5" becomes
        // "12.50"), two digits are shown as they are, and no dot gets ".00" ("7" becomes "7.00").
        // Three or more digits set no text, leaving the newly inflated view unset.
        int bitPos= numberRatio.indexOf(".");//判断小数点的位数
        int bitPos2= retail.indexOf(".");
        if (bitPos>=0) {
            int numOfBits = numberRatio.length() - bitPos - 1;
            if (numOfBits==1){
                holder.numberRadioTxt.setText(numberRatio+"0");
            }else if (numOfBits==2){
                holder.numberRadioTxt.setText(numberRatio);
            }
        }else{
            holder.numberRadioTxt.setText(numberRatio+".00");
        }

        // The same padding rule for retail, e.g. "3" becomes "3.00" and "3.4" becomes "3.40".
        if(bitPos2>=0){
            int numOfBits2 = retail.length() -  bitPos2 - 1;
            if (numOfBits2==1){
                holder.retailTxt.setText(retail+"0");
            }else if(numOfBits2==2){
                holder.retailTxt.setText(retail);
            }

        }else{
            holder.retailTxt.setText(retail+".00");
        }

        // Both "0" and "0.00" are shown as "0" in common_underline colour.
        if (number.equals("0.00")||number.equals("0")) {
            number="0";
            holder.numberTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
        } else{
            // The first pattern removes trailing zeros and the second a trailing dot: "5.50"
            // becomes "5.5", and "5.00" becomes "5." and then "5". This runs only when the dot is
            // not the first character.
            if (number.indexOf(".") > 0) {
                //正则表达
                number = number.replaceAll("0+?$", "");//去掉多余的0
                number = number.replaceAll("[.]$", "");//如最后一位是.则去掉
            }
        }

        holder.numberTxt.setText(number);
        // A time of "0.00" tints paihanTxt. Other zero forms such as "0" are not
        // matched.
        if (time.equals("0.00")) {
            time="0";
            holder.paihanTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
        }else if (!time.equals("0.00")){
            // The same trimming as for number, e.g. "2.10" becomes "2.1".
            if (time.indexOf(".") > 0) {
                //正则表达
                time = time.replaceAll("0+?$", "");//去掉多余的0
                time = time.replaceAll("[.]$", "");//如最后一位是.则去掉
            }
        }

        holder.paihanTxt.setText(time);
        // An empty imageurl shows default_photo; otherwise the image is loaded from
        // Constants.IMAGE_HOST plus the name, with no placeholder.
        if(!jgfx.getImageurl().equals("")) {
            Glide.with(context).load(Constants.IMAGE_HOST + jgfx.getImageurl())
                    .crossFade()
                    .into(holder.showTotalImg);
        }else{
            holder.showTotalImg.setImageResource(R.drawable.default_photo);
        }
        // The listener captures this row's jgfx, so a tap opens the image of the bound item; rows
        // without an image ignore taps. The "id" extra carries getRetailRadio.
        holder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!jgfx.getImageurl().equals("")) {
                    Intent intent = new Intent(context, OrderMeetImageActivity.class);
                    intent.putExtra("id", jgfx.getRetailRadio());
                    intent.putExtra("imagename", jgfx.getImageurl());
                    intent.putExtra("warename", jgfx.getSkc());
                    intent.putExtra("wareno", jgfx.getSortName());
                    context.startActivity(intent);
                    Log.v("lk", "====================>名称是" + jgfx.getImageurl());
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView sortTxt;//商品名
        TextView numberTxt;
        TextView numberRadioTxt;//占总量百分比
        TextView retailTxt;//金额
        TextView bradTxt;//货号
        TextView paihanTxt;//排行
        LinearLayout showImgllLayout;
        ImageView showTotalImg;
    }
}
