/*
 * Binds a list of payment methods to rows that show each method's name and number, reusing
 * inflated rows through a view holder. The mutation methods change the held list in place and then
 * refresh the view; addItem inserts at the top, and both addItem and deleteData return the new
 * count.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.PayWay;

import java.util.List;

public class PayWayAdapter extends BaseAdapter {
    private Context context;
    private List<PayWay> list;
    private LayoutInflater flater;

    public PayWayAdapter(Context mContext, List<PayWay> list) {

        this.context = mContext;
        this.list = list;
        flater = LayoutInflater.from(context);
    }

    /**
     * Keeps the passed list itself, not a copy, so later changes to it show after the next
     * refresh.
     */
    public void onDateChange(List<PayWay> mlist) {
        this.list = mlist;
        this.notifyDataSetChanged();
    }

    public void upData(int position, PayWay payway) {
        list.set(position, payway);
        notifyDataSetChanged();
    }


    /**
     * The position must be inside the list or List.remove throws; returns the count after removal,
     * for example 2 when one of 3 rows is removed.
     */
    public int deleteData(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

    public int addItem(PayWay payway) {
        list.add(0, payway);
        notifyDataSetChanged();
        return getCount();
    }

    public void clear(){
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when there is no recycled view; otherwise the holder stored in
        // the tag supplies the text views without another findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // 通过LayoutInflater实例化布局
            convertView = flater.inflate(R.layout.activity_payway_item, null);
            viewHolder.NameTxt = (TextView) convertView.findViewById(R.id.payname_pw_i);
            viewHolder.noTxt = (TextView) convertView.findViewById(R.id.payno_pw_i);
            viewHolder.NameTxt.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            // 通过tag找到缓存的布局
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Text is set on every call, including for reused rows, so no stale values remain.
        PayWay payway = list.get(position);
        viewHolder.NameTxt.setText(payway.getPayname());
        viewHolder.noTxt.setText(payway.getPayno());

        return convertView;
    }

    //定义一个内部类ViewHolder，规定一个Item中的布局
    class ViewHolder {
        TextView NameTxt;
        TextView noTxt;
    }
}
