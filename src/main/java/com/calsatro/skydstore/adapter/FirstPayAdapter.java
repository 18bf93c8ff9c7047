/*
 * Keeps a list of FirstPay entries for a ListView, holding the caller's list by reference, so both
 * sides see the same entries until onDateChanged swaps in another list. addItem and updateItem
 * rewrite each entry's curr to two decimals before storing it, and addItem puts new entries at the
 * head. Every mutator calls notifyDataSetChanged so the list redraws. getView renders each entry
 * into a newly inflated common_receipts row and colours the note number by statetag. getSun totals
 * the curr values of all entries into a two-decimal string.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.FirstPay;

import java.text.DecimalFormat;
import java.util.List;

public class FirstPayAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater flater;
    private List<FirstPay> list;

    /**
     * Scratch fields for getSun. Both are reset to zero on each call; sun ends as the running
     * total and sun2 holds the last parsed value.
     */
    private double sun;
    private double sun2;

    public FirstPayAdapter(Context context, List<FirstPay> list) {
        this.context = context;
        this.list = list;
        flater = LayoutInflater.from(context);
    }

    /**
     * Rewrites the entry's curr through "####0.00" before storing it, so "12.5" becomes "12.50"
     * and "3" becomes "3.00". curr must parse as a double, otherwise Double.parseDouble throws and
     * nothing is added. Returns the new row count.
     */
    public int addItem(FirstPay tableSaleItem) {// 处理数据
        double curr = Double.parseDouble(tableSaleItem.getCurr());
        DecimalFormat df = new DecimalFormat("####0.00");
        tableSaleItem.setCurr(df.format(curr));
        list.add(0, tableSaleItem);// 添加到List头部
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Applies the same normalisation as addItem, then replaces the entry at positon. positon must
     * be within 0..getCount()-1, or List.set throws before the redraw.
     */
    public void updateItem(int positon, FirstPay tableSaleItem) {// 处理数据
        double curr = Double.parseDouble(tableSaleItem.getCurr());
        DecimalFormat df = new DecimalFormat("####0.00");
        tableSaleItem.setCurr(df.format(curr));
        list.set(positon, tableSaleItem);
        notifyDataSetChanged();
    }

    public int deleteItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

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

    /**
     * Replaces the held reference rather than copying the list, so later add, update and delete
     * calls mutate the caller's new list.
     */
    public void onDateChanged(List<FirstPay> list) {
        this.list = list;
        notifyDataSetChanged();

    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        final ViewHolder vh;
        // 每次都重新创建视图，不复用
        if (true) {
            vh = new ViewHolder();
            v = flater.inflate(R.layout.common_receipts, null);
            vh.notenoTxt = (TextView) v.findViewById(R.id.tv_common_noteno);
            vh.dateTxt = (TextView) v.findViewById(R.id.tv_common_date);
            vh.nameTxt = (TextView) v.findViewById(R.id.tv_common_name);
            vh.operantTxt = (TextView) v.findViewById(R.id.tv_common_operant);
            vh.codeTxt = (TextView) v.findViewById(R.id.tv_common_code);
            vh.currTxt = (TextView) v.findViewById(R.id.tv_common_curr);
            vh.notenoTxt.setTag(pos);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        // Only statetag 1 and 0 fill the row, and the two branches differ only in the note number
        // colour. A row with any other statetag is returned with none of these texts set by this
        // method.
        FirstPay firstpay = list.get(pos);
        int statetag = firstpay.getStatetag();

        if (statetag == 1) {// 已经提交过的单据，显示单据号颜色的不同
            vh.notenoTxt.setText(firstpay.getNoteno());
            vh.notenoTxt.setTextColor(context.getResources().getColor(R.color.note_commit));// 正式单理视图显示颜色
            vh.dateTxt.setText(firstpay.getDate().trim());
            vh.nameTxt.setText(firstpay.getProvname());
            vh.operantTxt.setText(firstpay.getOperant());
            vh.codeTxt.setText("<期初>");
            vh.currTxt.setText(firstpay.getCurr());
        } else if (statetag == 0) {
            vh.notenoTxt.setText(firstpay.getNoteno());
            vh.notenoTxt.setTextColor(context.getResources().getColor(R.color.note_color));// 草稿理视图显示颜色
            vh.dateTxt.setText(firstpay.getDate().trim());
            vh.nameTxt.setText(firstpay.getProvname());
            vh.operantTxt.setText(firstpay.getOperant());
            vh.codeTxt.setText("<期初>");
            vh.currTxt.setText(firstpay.getCurr());
        }

        return v;
    }

    class ViewHolder {

        TextView notenoTxt;
        TextView dateTxt;
        TextView nameTxt;
        TextView operantTxt;
        TextView codeTxt;
        TextView currTxt;


    }

    //合计
    public String getSun() {
        // Sums every entry's curr, counting null or empty as 0, and formats the total with
        // "####0.00"; entries "12.5", "" and "3" give "15.50".
        sun = 0;
        sun2 = 0;
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i).getCurr();
            if (str == null || str.equals("")) {
                str = "0";
            }
            sun2 = Double.parseDouble(str);
            sun = sun2 + sun;
        }
        DecimalFormat df = new DecimalFormat("####0.00");
        return df.format(sun);
    }


}
