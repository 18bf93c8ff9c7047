/*
 * Feeds a list of Mysell records into rows that each show the account name and the provname value.
 * The caller's list is kept by reference and changed in place by the add, delete and update
 * methods, which refresh the view and return the new row count.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Mysell;

import java.util.List;

public class MysellAdapter extends BaseAdapter {

    private List<Mysell> list;
    private Context context;
    private LayoutInflater inflater;

    public MysellAdapter(Context context, List<Mysell> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public int onDataChange(List<Mysell> list) {
        this.list = list;
        notifyDataSetChanged();

        return getCount();
    }

    public int addItem(Mysell mysell) {

        // New records go to the top: after adding to 4 rows, the new record is row 0 and the count
        // is 5.
        list.add(0, mysell);
        notifyDataSetChanged();

        return getCount();
    }

    public int deleteItem(int position) {
        // position must be within 0..count-1; an out-of-range value throws
        // IndexOutOfBoundsException.
        list.remove(position);
        notifyDataSetChanged();

        return getCount();
    }

    public int upData(int position, Mysell mysell) {

        // Replacing keeps the size, so the returned count is the same as before.
        list.set(position, mysell);
        notifyDataSetChanged();

        return getCount();
    }

    public void clear() {

        list.clear();
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Treats a null list as empty here only; addItem, deleteItem, upData and clear need a
        // non-null list.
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // New rows are inflated and their TextViews stored in the tag; recycled rows reuse them.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_mysell_item, null);
            viewHolder.tv_accname = (TextView) convertView.findViewById(R.id.tv_mysell_item_accname);
            viewHolder.tv_provname = (TextView) convertView.findViewById(R.id.tv_mysell_item_provname);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Mysell mysell = list.get(position);

        viewHolder.tv_accname.setText(mysell.getAccname());
        viewHolder.tv_provname.setText(mysell.getProvname());

        return convertView;
    }

    class ViewHolder {

        TextView tv_accname;
        TextView tv_provname;
    }


}
