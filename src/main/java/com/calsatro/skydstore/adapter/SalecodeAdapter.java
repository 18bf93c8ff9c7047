/*
 * Shows Salecode entries as single-text rows in the activity_help_item layout, one row per entry
 * with its sale name. Callers keep the list current through addItem, which inserts at the top, and
 * through deleteItem, updateItem, updateDate and clear. Each of these calls notifyDataSetChanged
 * so the list view redraws.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Salecode;

import java.util.List;

public class SalecodeAdapter extends BaseAdapter {
    private List<Salecode> list;
    private Context context;
    private LayoutInflater flater;
    public SalecodeAdapter(Context context,List<Salecode>list) {
        this.context = context;
        this.list = list;
        flater = LayoutInflater.from(context);
    }

    /**
     * Inserts at index 0 so the new entry is shown first, and returns the new count.
     */
    public int addItem(Salecode salecode) {
        list.add(0,salecode);
        notifyDataSetChanged();
        return getCount();
    }
    public int deleteItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }
    public void updateItem(int postion ,Salecode salecode) {
        list.set(postion, salecode);
        notifyDataSetChanged();
    }
    /**
     * Replaces the list reference rather than its contents. Later addItem and deleteItem calls act
     * on the list passed here.
     */
    public void updateDate(List<Salecode> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    public void clear(){
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Unlike ShopAdapter and SaleAssistantAdapter, this reads list directly, so the list given
        // to the constructor or updateDate must not be null.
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
    public View getView(int position, View contentView,
                        ViewGroup parentView) {
        ViewHolder viewHolder = null;
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            contentView = flater.inflate(R.layout.activity_help_item, null);
            viewHolder.nameView = (TextView) contentView
                    .findViewById(R.id.Nametv_help_i);
            // The row's position is stored in the TextView's tag when the row is built. The name
            // itself is always read from the list.
            viewHolder.nameView.setTag(position);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        Salecode salecode = list.get(position);
        viewHolder.nameView.setText(salecode.getSalename());
        return contentView;
    }

    class ViewHolder {
        TextView nameView;
    }
}
