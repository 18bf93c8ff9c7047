/*
 * Lists warehouses with a name and a checkbox, and keeps each row's checked state in a map keyed
 * by position rather than in the views. The map is filled from each warehouse's selbj value when
 * the adapter is built and again when onDateChanged swaps in a new list. upChecked lets the host
 * change one position afterwards. getView reads the map on every bind, so a row's checkbox shows
 * what the map holds for that position.
 */
package com.calsatro.skydstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareHouse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 入库单位并用来查询
 */
@SuppressLint("UseSparseArrays")
public class WareinhAddAdapter extends BaseAdapter {

    private List<WareHouse> list;
    private LayoutInflater flater;
    private Context context;

    /**
     * Keys are row indexes, not warehouse ids. A position with no entry is shown unchecked.
     */
    private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

    public WareinhAddAdapter(Context context, List<WareHouse> list) {
        this.context = context;
        this.list = list;
        flater = LayoutInflater.from(context);
        // The map has to be filled before the first bind, or every row would show unchecked.
        checkBox(list);
    }

    public void onDateChanged(List<WareHouse> ware) {
        this.list = ware;
        checkBox(list);
        this.notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 每次都重新创建条目视图，视图的tag保存的是位置而不是ViewHolder
        if (true) {
            holder = new ViewHolder();
            convertView = flater.inflate(R.layout.activity_wareinm_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.limitname_item);
            holder.choicebox = (CheckBox) convertView.findViewById(R.id.limit_cbox_item);
            convertView.setTag(position);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WareHouse ware = list.get(position);
        holder.nameView.setText(ware.getHousename());
        // An empty map shows every box unchecked. Otherwise Boolean.TRUE.equals treats a missing
        // entry as unchecked without unboxing null.
        if (map.size() == 0) {
            holder.choicebox.setChecked(false);
        } else {
            holder.choicebox.setChecked(Boolean.TRUE.equals(map.get(position)));
        }
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        CheckBox choicebox;
    }

    //根据selbj记录选中状态
    public void checkBox(List<WareHouse> wareHouses) {
        // With ten or more warehouses, only the last ten positions are recorded. For 12 items the
        // loop covers positions 2 to 11, and positions 0 and 1 get no entry, so getView shows them
        // unchecked. A selbj of 1 marks a row checked, and any other value marks it unchecked.
        if (wareHouses.size() >= 10) {
            for (int i = wareHouses.size() - 10; i < wareHouses.size(); i++) {
                WareHouse wareHouse = wareHouses.get(i);
                int selbj = wareHouse.getSelbj();
                if (selbj == 1) {
                    Log.v("msg", "zheshii" + i);
                    map.put(i, true);
                } else {
                    map.put(i, false);
                    Log.v("msg", "zheshii" + i);
                }
            }
        } else {
            for (int i = 0; i < wareHouses.size(); i++) {
                WareHouse wareHouse = wareHouses.get(i);
                int selbj = wareHouse.getSelbj();
                if (selbj == 1) {
                    Log.v("msg", "zheshii" + i);
                    map.put(i, true);
                } else {
                    map.put(i, false);
                    Log.v("msg", "zheshii" + i);
                }
            }
        }
    }

    /**
     * Only the map changes here and notifyDataSetChanged is not called, so the stored state is
     * applied the next time that row is bound.
     */
    public void upChecked(int position, Boolean b) {
        if (b) {
            map.put(position, true);
        } else {
            map.put(position, false);
        }

    }

}
