/*
 * Shows a grid of check boxes, one per Size, and tracks which sizes are chosen. Selection lives in
 * two places that getView keeps in step: each Size's selbj flag (1 chosen, 0 not) and the
 * selectSize list that getData hands out. A click toggles both and reports the checkbox state to
 * the registered listener. choiceData sets only the flags, and selectSize catches up as getView
 * rebinds each row. onDataChange and clear drop the selection along with the data.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Size;

import java.util.ArrayList;
import java.util.List;

public class SizeGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Chosen sizes, matched through List.contains and so by Size.equals; rebuilt from each item's
     * selbj whenever its row is bound.
     */
    private List<Size> selectSize;

    private List<Size> list;

    private ViewHolder viewHolder = null;

    private Context context;
    private String name;

    private onCheckedStateListener listener;

    public interface onCheckedStateListener {
        void onCheckedState(int pos, boolean isChecked);
    }

    public SizeGridViewAdapter(Context context, List<Size> list) {
        selectSize = new ArrayList<>();
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Drops the old selection before swapping the data, so selectSize refills only from the new
     * items' selbj flags as rows are drawn; returns the new row count.
     */
    public int onDataChange(List<Size> list) {
        selectSize.clear();
        this.list = list;
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * 清除选择记录
     */
    public void clearSelect() {
        // Neither resets selbj nor redraws, so an item whose flag is still 1 is re-added the next
        // time its row is bound.
        selectSize.clear();
    }

    /**
     * 清空
     */
    public void clear() {
        list.clear();
        selectSize.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取已选择的尺码
     */
    public List<Size> getData() {
        // Returns the live list rather than a copy, so callers see later selections.
        return selectSize;
    }


    /**
     * 选择或取消所有项
     *
     * @param flag (1：选择，0：取消)
     */
    public void choiceData(int flag) {
        // Only the flags change here; selectSize follows when the refresh below makes getView bind
        // each row, so rows never bound are not added or removed.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelbj(flag);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return list == null || list == null ? 0 : list.size();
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

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.waremadd_gv_item, null);
            viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_waremadd_itme);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Size size = list.get(position);
        name = size.getSizeName();
        viewHolder.cb.setText(name);

        // Read before the click listener is set; the checkbox and selectSize are synced from this
        // value below.
        final int selbj = size.getSelbj();
        viewHolder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                cb.isChecked();
                // Toggles by membership in selectSize rather than by the checkbox state, so the
                // flag and the list change together.
                if (selectSize.contains(list.get(position))) {
                    selectSize.remove(list.get(position));
                    list.get(position).setSelbj(0);
                } else {
                    list.get(position).setSelbj(1);
                    selectSize.add(list.get(position));
                }
                if (listener != null) {
                    listener.onCheckedState(1, cb.isChecked());
                }
            }
        });


        // Brings selectSize in line with the flag without adding duplicates; setChecked does not
        // fire the click listener, so no second toggle happens.
        if (selbj == 1) {
            viewHolder.cb.setChecked(true);
            if (!selectSize.contains(list.get(position))) {
                selectSize.add(list.get(position));
            }
        } else {
            if (selectSize.contains(list.get(position))) {
                selectSize.remove(list.get(position));
            }
            viewHolder.cb.setChecked(false);
        }
        return convertView;
    }

    public void setOnCheckedStateListener(onCheckedStateListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        CheckBox cb;
    }


}
