/*
 * Binds payment records to rows showing note number, date, operator, provider, amount and payment
 * name, with amounts stored as two-decimal strings. addItem and updateItem reformat the curr
 * string on the passed record before storing it, and addItem puts it at the top. getSun totals
 * every record's curr, counting a null or empty value as zero. statetag 0 draws the note number in
 * note_color, and 1 draws it in note_commit.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Paycurr;

import java.text.DecimalFormat;
import java.util.List;

public class PaycurrAdapter extends BaseAdapter {
    private Context context;
    private List<Paycurr> list;
    private LayoutInflater flater;
    /**
     * Current term and running total used by getSun; both are reset on each call.
     */
    private double sun2;
    private double sun;
    public PaycurrAdapter(Context mContext, List<Paycurr> list) {

        this.context = mContext;
        this.list = list;
        flater = LayoutInflater.from(context);
    }

    /**
     * Changes the passed record's curr in place, so "8" becomes "8.00"; a non-numeric value throws
     * NumberFormatException before the list is touched.
     */
    public void updateItem(int position, Paycurr paycurr) {
        //保留两位小数
        double curr = Double.parseDouble(paycurr.getCurr());
        DecimalFormat df = new DecimalFormat("####.00");
        paycurr.setCurr(df.format(curr));

        list.set(position, paycurr);
        notifyDataSetChanged();
    }

    /**
     * Makes the same two-decimal rewrite as updateItem, then puts the record at index 0 and
     * returns the new count.
     */
    public int addItem(Paycurr paycurr) {
        double curr = Double.parseDouble(paycurr.getCurr());
        DecimalFormat df = new DecimalFormat("####.00");
        paycurr.setCurr(df.format(curr));

        list.add(0, paycurr);
        notifyDataSetChanged();
        return getCount();
    }

    public int deleteItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Skips the refresh when the list is already empty.
     */
    public void clear() {
        if (!list.isEmpty()) {
            list.clear();
            notifyDataSetChanged();
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // 每次都重新实例化布局，不复用convertView
        if (true) {
            viewHolder = new ViewHolder();
            // 通过LayoutInflater实例化布局
            convertView = flater.inflate(R.layout.activity_paycurr_item, null);
            viewHolder.operanTxt = (TextView) convertView.findViewById(R.id.operant_view);
            viewHolder.notenoTxt = (TextView) convertView.findViewById(R.id.noteno_view);
            viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.notedate_view);
            viewHolder.provNameTxt = (TextView) convertView.findViewById(R.id.prodname_view);
            viewHolder.currTxt = (TextView) convertView.findViewById(R.id.curr_view);
            viewHolder.paynameTxt = (TextView) convertView.findViewById(R.id.payname_view);
            viewHolder.notenoTxt.setTag(position);
        } else {
            // 通过tag找到缓存的布局
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Paycurr paycurr = list.get(position);
        int statetag = paycurr.getStatetag();
        // Both branches fill the same fields and differ only in the note number's color; any other
        // statetag leaves the new row blank, as laid out.
        if (statetag == 0) {
            viewHolder.notenoTxt.setText(paycurr.getNoteno());
            viewHolder.notenoTxt.setTextColor(context.getResources().getColor(R.color.note_color));
            viewHolder.dateTxt.setText(paycurr.getNotedate());
            viewHolder.operanTxt.setText(paycurr.getOperant());
            viewHolder.provNameTxt.setText(paycurr.getProvname());
            viewHolder.currTxt.setText(paycurr.getCurr());
            viewHolder.paynameTxt.setText(paycurr.getPayname());
        } else if (statetag == 1) {
            viewHolder.notenoTxt.setText(paycurr.getNoteno());
            viewHolder.notenoTxt.setTextColor(context.getResources().getColor(R.color.note_commit));
            viewHolder.dateTxt.setText(paycurr.getNotedate());
            viewHolder.operanTxt.setText(paycurr.getOperant());
            viewHolder.provNameTxt.setText(paycurr.getProvname());
            viewHolder.currTxt.setText(paycurr.getCurr());
            viewHolder.paynameTxt.setText(paycurr.getPayname());
        }

        return convertView;
    }

    public void onDateChanged(List<Paycurr> mlist) {
        this.list = mlist;
        this.notifyDataSetChanged();
    }

    //总钱数
    public String getSun() {
        sun = 0;
        sun2 = 0;
        // A null or empty amount becomes "0" because parseDouble would throw on it; other
        // non-numeric text still throws.
        for (int i = 0; i < list.size(); i++) {//单据数额为空时按0计算
            String sumItem=list.get(i).getCurr();
            if(sumItem==null || sumItem.equals("")){
                sumItem="0";
            }
            sun2 = Double.parseDouble(sumItem);
            sun += sun2;
            // Logs the running total after each record.
            Log.v("msg","sun"+sun);
        }
        // Formats with two decimals, so 8.00 + 2.5 = 10.5 gives "10.50"; a total of 0 gives ".00",
        // since the pattern has no required integer digit.
        DecimalFormat df = new DecimalFormat("###.00");
        df.format(sun);
        return df.format(sun);
    }

    //定义一个内部类ViewHolder，规定一个Item中的布局
    class ViewHolder {
        TextView notenoTxt;
        TextView dateTxt;
        TextView provNameTxt;
        TextView operanTxt;
        TextView paynameTxt;
        TextView currTxt;
    }
}
