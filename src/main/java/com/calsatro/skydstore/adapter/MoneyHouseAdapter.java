/*
 * Lists Guestvip records, each filling a twelve-field row. The helper methods replace the list,
 * insert at the top, remove, replace or clear, and each one calls notifyDataSetChanged. Those
 * helpers change the caller's list directly, so it must be non-null and modifiable. getView copies
 * the getters into text views and splits the phonenumber and type strings into a date part and a
 * time range.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Guestvip;

import java.util.List;

public class MoneyHouseAdapter extends BaseAdapter {

    private List<Guestvip> list;
    private Context context;
    private LayoutInflater inflater;

    public MoneyHouseAdapter(Context context, List<Guestvip> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 数据发生改变时调用
     */
    public void onDateChanged(List<Guestvip> list) {
        // Swaps in a new list reference. A null list shows zero rows, but the other helpers would
        // then throw.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Inserting at index 0 makes the new record appear first. Returns the row count after
     * insertion.
     */
    public int addItem(Guestvip guestvip){
        list.add(0, guestvip);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * index must be within 0..getCount()-1. Returns the count after removal.
     */
    public int deleItem(int index){
        list.remove(index);
        notifyDataSetChanged();
        return getCount();
    }

    public void updateItem(int index, Guestvip guestvip){
        // Replaces the record in place, so the row count is unchanged. Uses the same index range
        // as deleItem.
        list.set(index, guestvip);
        notifyDataSetChanged();
    }

    public void clear(){
        // Empties the caller's list itself, because the adapter holds the same reference.
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
        ViewHolder viewHolder = null;
        // The condition is constant, so each call inflates a new row and the convertView/getTag
        // path is not taken.
        if (true) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_moneyhouse_item, null);
            viewHolder.houseTxt = (TextView) convertView.findViewById(R.id.search_keytype);
            viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.search_keytype2);
            viewHolder.curryeTxt = (TextView) convertView.findViewById(R.id.search_keytype21);
            viewHolder.currykTxt = (TextView) convertView.findViewById(R.id.search_keytype22);
            viewHolder.curryhTxt = (TextView) convertView.findViewById(R.id.search_keytype31);
            viewHolder.currjcTxt = (TextView) convertView.findViewById(R.id.search_keytype32);
            viewHolder.currxsTxt = (TextView) convertView.findViewById(R.id.search_keytype51);
            viewHolder.currqcTxt = (TextView) convertView.findViewById(R.id.search_keytype52);
            viewHolder.currfyTxt = (TextView) convertView.findViewById(R.id.search_keytype61);
            viewHolder.currxjTxt = (TextView) convertView.findViewById(R.id.search_keytype62);
            viewHolder.yearTxt = (TextView) convertView.findViewById(R.id.search_keytypex2);
            viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.search_keytypex22);
            // Tags the first view with the position of the row it was built for.
            viewHolder.houseTxt.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Guestvip insouse = list.get(position);

        // Both strings must be at least 16 characters, or substring throws. Characters 11–15 of
        // each are joined into the time range; for example "09:30" and "18:00" give "09:30-18:00".
        String YearStringone = insouse.getPhonenumber();
        String YearStringtwo = insouse.getType();
        String YearStringonetime = YearStringone.substring(11,16);
        String YearStringtwotime = YearStringtwo.substring(11,16);
        // Each view receives the getter shown, not a value matching its id. For example,
        // search_keytype21 gets the money balance and search_keytype22 gets getSex().
        viewHolder.houseTxt.setText(insouse.getName());
        viewHolder.nameTxt.setText(insouse.getCarnumber());
        viewHolder.curryeTxt.setText(insouse.getMoneybalance());
        viewHolder.currykTxt.setText(insouse.getSex());
        viewHolder.currxsTxt.setText(insouse.getCurrxs());
        viewHolder.currqcTxt.setText(insouse.getBirthday());
        viewHolder.currfyTxt.setText(insouse.getIntergral());
        viewHolder.curryhTxt.setText(insouse.getHeight());
        viewHolder.currjcTxt.setText(insouse.getHobby());
        viewHolder.currxjTxt.setText(insouse.getCurrxj());
        // The first ten characters of the phonenumber string fill the year view.
        viewHolder.yearTxt.setText(YearStringone.subSequence(0,10));
        viewHolder.timeTxt.setText(YearStringonetime +"-"+YearStringtwotime);
        return convertView;
    }

    class ViewHolder {
        TextView houseTxt;
        TextView nameTxt;
        TextView curryeTxt;
        TextView currykTxt;
        TextView curryhTxt;
        TextView currjcTxt;
        TextView currxsTxt;
        TextView currqcTxt;
        TextView currfyTxt;
        TextView currxjTxt;
        TextView yearTxt;
        TextView timeTxt;
    }
}
