/*
 * Binds a list of string maps to rows that show a customer name and ten amount columns, switching
 * any amount that reads as zero to the common_underline color. The context must be a
 * MyScroll2Activity, which the constructor casts and getView uses only for resources. Each getView
 * call inflates a new row and ignores convertView, so every row starts with default colors and a
 * fresh position tag on its name view, with no reset step. Name clicks go to MyItemClickListener,
 * which passes that tag on, while update and clear change the rows and notify the view.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.view.MyCuScrollView;
import com.calsatro.skydstore.view.MyScroll2Activity;

import java.util.List;
import java.util.Map;

public class CusterChecklAdapter extends BaseAdapter {

    private LayoutInflater flater;
    private List<Map<String, String>> list;
    /**
     * Scratch reference to the row being bound; getView reassigns it on every call.
     */
    private Map<String, String> map;
    private MyItemClickListener clickListener;
    private MyScroll2Activity activity;

    public CusterChecklAdapter(Context context,
                               List<Map<String, String>> list, MyItemClickListener clickListener) {
        // Throws ClassCastException if the context is not a MyScroll2Activity.
        this.activity = (MyScroll2Activity) context;
        this.list = list;
        this.clickListener = clickListener;
        flater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    /**
     * Empties the list object currently held, which is the caller's own list after construction or
     * update, so the caller sees it emptied too; getCount then returns 0.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Keeps the given list reference without copying it and refreshes the view; a later clear will
     * empty this same list.
     */
    public void update(List<Map<String, String>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Unlike the holders in the recycling adapters, this one stores no default color, since rows
     * are never reused.
     */
    class ViewHolder {
        TextView custNameTxt;
        TextView qcqcurrTxt;
        TextView yinShouTxt;
        TextView xsamtTxt;
        TextView xscurrTxt;
        TextView xtamtTxt;
        TextView xtcurrTxt;
        TextView qmCurrTxt;
        TextView zrcurrTxt;
        TextView yscurrTxt;
        TextView ysedcurrTxt;
        MyCuScrollView myScrollView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // Every row is inflated anew, so the position tag and text colors start fresh
        if (true) {
            viewHolder = new ViewHolder();
            convertView = flater.inflate(R.layout.custchenck_item, null);
            viewHolder.custNameTxt = (TextView) convertView
                    .findViewById(R.id.textView1);
            viewHolder.qcqcurrTxt = (TextView) convertView
                    .findViewById(R.id.textView2);
            viewHolder.xsamtTxt = (TextView) convertView
                    .findViewById(R.id.textView3);
            viewHolder.xscurrTxt = (TextView) convertView
                    .findViewById(R.id.textView4);
            viewHolder.xtamtTxt = (TextView) convertView
                    .findViewById(R.id.textView5);
            viewHolder.xtcurrTxt = (TextView) convertView
                    .findViewById(R.id.textView6);
            viewHolder.yscurrTxt = (TextView) convertView
                    .findViewById(R.id.textView7);
            viewHolder.zrcurrTxt = (TextView) convertView
                    .findViewById(R.id.textView8);
            viewHolder.qmCurrTxt = (TextView) convertView
                    .findViewById(R.id.textView9);
            viewHolder.ysedcurrTxt = (TextView) convertView
                    .findViewById(R.id.textView10);
            viewHolder.yinShouTxt = (TextView) convertView
                    .findViewById(R.id.textView11);
            viewHolder.myScrollView = (MyCuScrollView) convertView
                    .findViewById(R.id.item_myscrollview);
            convertView.setTag(viewHolder);
            // The position tag is set only in this branch, which is enough because every call
            // takes it; MyItemClickListener reads it back.
            viewHolder.custNameTxt.setTag(position);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        map = list.get(position);
        viewHolder.custNameTxt.setText(map.get("custName"));
        String qccurr = map.get("curr0");
        if ("0.00".equals(qccurr)) {
            viewHolder.qcqcurrTxt.setTextColor(activity.getResources()
                    .getColor(R.color.common_underline));
        }
        viewHolder.qcqcurrTxt.setText(qccurr);
        // "curr1" is shown in yinShouTxt, the textView11 view, and its zero check follows the same
        // exact "0.00" rule as the other amounts.
        String yinshoucurr = map.get("curr1");
        if ("0.00".equals(yinshoucurr)) {
            viewHolder.yinShouTxt.setTextColor(activity.getResources()
                    .getColor(R.color.common_underline));
        }
        viewHolder.yinShouTxt.setText(yinshoucurr);
        String xsamt = map.get("xsamt");
        // Drops the last three characters of a two-decimal string, for example "48.00" becomes
        // "48" and "0.00" becomes "0", hence the "0" comparison; a null value or one under three
        // characters throws.
        xsamt = xsamt.substring(0, xsamt.length() - 3);
        if ("0".equals(xsamt)) {
            viewHolder.xsamtTxt.setTextColor(activity.getResources().getColor(
                    R.color.common_underline));
        }
        viewHolder.xsamtTxt.setText(xsamt);
        if ("0.00".equals(map.get("xscurr"))) {
            viewHolder.xscurrTxt.setTextColor(activity.getResources().getColor(
                    R.color.common_underline));
        }
        viewHolder.xscurrTxt.setText(map.get("xscurr"));
        String xtamt = map.get("xtamt");
        xtamt = xtamt.substring(0, xtamt.length() - 3);
        if ("0".equals(xtamt)) {
            viewHolder.xtamtTxt.setTextColor(activity.getResources().getColor(
                    R.color.common_underline));
        }
        viewHolder.xtamtTxt.setText(xtamt);
        if ("0.00".equals(map.get("xtcurr"))) {
            viewHolder.xtcurrTxt.setTextColor(activity.getResources().getColor(
                    R.color.common_underline));
        }
        viewHolder.xtcurrTxt.setText(map.get("xtcurr"));
        // Here both "0.00" and "0" count as zero for "fycurr", while the other amounts match
        // "0.00" only.
        if ("0.00".equals(map.get("fycurr")) || "0".equals(map.get("fycurr"))) {
            viewHolder.yscurrTxt.setTextColor(activity.getResources().getColor(
                    R.color.common_underline));
        }
        viewHolder.yscurrTxt.setText(map.get("fycurr"));

        if ("0.00".equals(map.get("zkcurr"))) {
            viewHolder.zrcurrTxt.setTextColor(activity.getResources().getColor(
                    R.color.common_underline));
        }
        viewHolder.zrcurrTxt.setText(map.get("zkcurr"));
        if ("0.00".equals(map.get("curr2"))) {
            viewHolder.ysedcurrTxt.setTextColor(activity.getResources().getColor(
                    R.color.common_underline));
        }
        viewHolder.ysedcurrTxt.setText(map.get("curr2"));
        if ("0.00".equals(map.get("curr3"))) {
            viewHolder.qmCurrTxt.setTextColor(activity.getResources()
                    .getColor(R.color.common_underline));
        }
        viewHolder.qmCurrTxt.setText(map.get("curr3"));

        // One shared listener serves all rows and distinguishes them only by the position tag on
        // the name view.
        viewHolder.custNameTxt.setOnClickListener(clickListener);

        return convertView;
    }

    public static abstract class MyItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Casts the clicked view's tag to Integer as the position; a view without an Integer
            // tag makes this throw.
            myClick(v, (Integer) v.getTag());
        }

        public abstract void myClick(View v, int position);
    }

}
