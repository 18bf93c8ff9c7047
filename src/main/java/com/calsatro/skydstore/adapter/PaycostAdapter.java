/*
 * Binds cost records to rows and keeps their amounts as two-decimal strings. addItem and
 * updateItem reformat the curr string before storing the record, and addItem inserts at the top.
 * getSun adds up each record's curr into a total. In getView, statetag picks the note number's
 * color: 1 uses note_commit and 0 uses note_color, and both cases fill the same fields.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Paycost;

import java.text.DecimalFormat;
import java.util.List;

public class PaycostAdapter extends BaseAdapter {
    private Context context;
    private List<Paycost> list;
    /**
     * Running total and current term used by getSun; both are reset on each call.
     */
    private double sun;
    private double sun2;
    private LayoutInflater flater;

    public PaycostAdapter(Context mContext, List<Paycost> list) {

        this.context = mContext;
        this.list = list;
        flater = LayoutInflater.from(context);
    }

    /**
     * Rewrites curr on the passed object to two decimals before replacing the row, so "12.5"
     * becomes "12.50" and "7" becomes "7.00". A value that does not parse throws
     * NumberFormatException and leaves the list unchanged.
     */
    public void updateItem(int position, Paycost paycost) {
        //保留两位小数
        double curr = Double.parseDouble(paycost.getCurr());
        DecimalFormat df = new DecimalFormat("####.00");
        paycost.setCurr(df.format(curr));

        list.set(position, paycost);
        notifyDataSetChanged();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    /**
     * Makes the same two-decimal rewrite as updateItem on the passed object, then inserts it at
     * index 0 and returns the new count.
     */
    public int addItem(Paycost paycost) {
        //保留两位小数
        double curr = Double.parseDouble(paycost.getCurr());
        DecimalFormat df = new DecimalFormat("####.00");
        paycost.setCurr(df.format(curr));
        list.add(0, paycost);
        notifyDataSetChanged();
        return getCount();
    }

    public int deleteItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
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
            convertView = flater.inflate(R.layout.activity_paycost_item, null);
            viewHolder.notenoTxt = (TextView) convertView.findViewById(R.id.noteno_view);
            viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.notedate_view);
            viewHolder.provNameTxt = (TextView) convertView.findViewById(R.id.prodname_view);
            viewHolder.cgnameTxt = (TextView) convertView.findViewById(R.id.cgname_view);
            viewHolder.currTxt = (TextView) convertView.findViewById(R.id.curr_view);
            viewHolder.makePeopleTxt = (TextView) convertView.findViewById(R.id.makepeople);
            viewHolder.notenoTxt.setTag(position);
        } else {
            // 通过tag找到缓存的布局
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Paycost paycost = list.get(position);
        int statetag = paycost.getStatetag();
        // Only statetag 1 and 0 fill the row; any other value leaves the fresh row with the
        // layout's default texts.
        if (statetag == 1) {
            viewHolder.notenoTxt.setText(paycost.getNoteno());
            viewHolder.notenoTxt.setTextColor(context.getResources().getColor(R.color.note_commit));
            viewHolder.dateTxt.setText(paycost.getNotedate());
            viewHolder.provNameTxt.setText(paycost.getProvname());
            viewHolder.makePeopleTxt.setText(paycost.getOperant());
            viewHolder.cgnameTxt.setText(paycost.getCgname());
            viewHolder.currTxt.setText(paycost.getCurr());
        } else if (statetag == 0) {
            viewHolder.notenoTxt.setText(paycost.getNoteno());
            viewHolder.notenoTxt.setTextColor(context.getResources().getColor(R.color.note_color));
            viewHolder.dateTxt.setText(paycost.getNotedate());
            viewHolder.provNameTxt.setText(paycost.getProvname());
            viewHolder.makePeopleTxt.setText(paycost.getOperant());
            viewHolder.cgnameTxt.setText(paycost.getCgname());
            viewHolder.currTxt.setText(paycost.getCurr());
        }

        return convertView;
    }

    public void onDateChanged(List<Paycost> mlist) {
        this.list = mlist;
        this.notifyDataSetChanged();
    }

    //总钱数
    public String getSun() {
        // The total is recomputed from the list each time, so "12.50" and "3.00" give 15.5,
        // formatted as "15.50", and an empty list gives ".00". Each curr must parse, or
        // parseDouble throws.
        sun = 0;
        sun2 = 0;
        for (int i = 0; i < list.size(); i++) {
            sun2 = Double.parseDouble(list.get(i).getCurr());
            sun += sun2;
        }
        DecimalFormat df = new DecimalFormat("###.00");
        df.format(sun);
        return df.format(sun);
    }

    //定义一个内部类ViewHolder，规定一个Item中的布局
    class ViewHolder {
        TextView notenoTxt;
        TextView dateTxt;
        TextView provNameTxt;
        TextView makePeopleTxt;
        TextView cgnameTxt;
        TextView currTxt;
    }
}
