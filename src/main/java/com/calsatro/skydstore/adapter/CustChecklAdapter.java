/*
 * Feeds a list view one row per map of strings: a customer name and nine amount columns, each
 * amount switched to the common_underline color when its text reads as zero. The context passed in
 * must be a MyScrollActivity, because the constructor casts it and each newly inflated row
 * registers its InteractScrollView with that activity through addHViews. Rows are recycled, so the
 * default text colors captured at inflation are restored before each rebind. A click on the name
 * view reaches MyItemClickListener, which reads back the position tag that getView stores on that
 * view.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MyScrollActivity;
import com.calsatro.skydstore.view.InteractScrollView;

import java.util.List;
import java.util.Map;

public class CustChecklAdapter extends BaseAdapter {

    private LayoutInflater flater;
    private List<Map<String, String>> list;
    /**
     * Scratch reference to the map of the row being bound; getView reassigns it on every call, and
     * it carries no state between calls.
     */
    private Map<String, String> map;
    private MyItemClickListener clickListener;
    private MyScrollActivity activity;

    public CustChecklAdapter(Context context,
                             List<Map<String, String>> list, MyItemClickListener clickListener) {
        // Throws ClassCastException here if the context is not a MyScrollActivity, because getView
        // needs its addHViews method and its resources.
        this.activity = (MyScrollActivity) context;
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

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Stores the given list reference itself rather than a copy, then notifies the view so that
     * getCount and getView read the new rows.
     */
    public void update(List<Map<String, String>> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Holds one inflated row's views so that findViewById runs only once per row; textColors keeps
     * the row's default amount color for resetting recycled rows.
     */
    class ViewHolder {
        TextView custNameTxt;
        TextView qcqcurrTxt;
        TextView xsamtTxt;
        TextView xscurrTxt;
        TextView xtamtTxt;
        TextView xtcurrTxt;
        TextView qmCurrTxt;
        TextView zrcurrTxt;
        TextView yscurrTxt;
        TextView ysedcurrTxt;
        InteractScrollView myScrollView;
        ColorStateList textColors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A row is inflated only when there is none to reuse
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = flater.inflate(R.layout.item_custcheckl, null);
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
            viewHolder.myScrollView = (InteractScrollView) convertView
                    .findViewById(R.id.item_myscrollview);
            // Only a freshly inflated row hands its scroll view to the activity.
            activity.addHViews(viewHolder.myScrollView);
            // The zero checks below only ever set the highlight color and never clear it, so this
            // default, taken from the first amount view, is what the recycle branch restores on
            // all nine amount views.
            viewHolder.textColors = viewHolder.qcqcurrTxt.getTextColors();
            convertView.setTag(viewHolder);

        } else {
            // Restoring the colors first stops a recycled row that last showed a zero amount from
            // carrying the highlight onto a nonzero value.
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.qcqcurrTxt.setTextColor(viewHolder.textColors);
            viewHolder.xsamtTxt.setTextColor(viewHolder.textColors);
            viewHolder.xscurrTxt.setTextColor(viewHolder.textColors);
            viewHolder.xtamtTxt.setTextColor(viewHolder.textColors);
            viewHolder.xtcurrTxt.setTextColor(viewHolder.textColors);
            viewHolder.yscurrTxt.setTextColor(viewHolder.textColors);
            viewHolder.zrcurrTxt.setTextColor(viewHolder.textColors);
            viewHolder.ysedcurrTxt.setTextColor(viewHolder.textColors);
            viewHolder.qmCurrTxt.setTextColor(viewHolder.textColors);
        }
        // Set on every bind, not just at inflation, because a recycled row moves to a new position
        // and the click listener reads this tag.
        viewHolder.custNameTxt.setTag(position);

        map = list.get(position);
        viewHolder.custNameTxt.setText(map.get("custName"));
        String qccurr = map.get("curr0");
        // Only the exact text "0.00" counts as zero here; "0" or "0.0" keeps the default color.
        if ("0.00".equals(qccurr)) {
            viewHolder.qcqcurrTxt.setTextColor(activity.getResources()
                    .getColor(R.color.common_underline));
        }
        viewHolder.qcqcurrTxt.setText(qccurr);
        String xsamt = map.get("xsamt");
        // Cuts the last three characters, assuming a two-decimal string: "125.00" becomes "125"
        // and "0.00" becomes "0", which is why the next check compares with "0". A null value
        // throws NullPointerException, and one shorter than three characters throws
        // StringIndexOutOfBoundsException.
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
        // The view fields and map keys differ in name: yscurrTxt shows "fycurr", zrcurrTxt shows
        // "zkcurr", ysedcurrTxt shows "curr2" and qmCurrTxt shows "curr3".
        if ("0.00".equals(map.get("fycurr"))) {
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

        // The same listener instance serves every row and tells rows apart only by the position
        // tag set above.
        viewHolder.custNameTxt.setOnClickListener(clickListener);

        return convertView;
    }

    public static abstract class MyItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Unboxes the view's tag as the row position, so the listener must be attached only to
            // views whose tag was set to an Integer, as getView does; otherwise the cast or the
            // unboxing throws.
            myClick(v, (Integer) v.getTag());
        }

        public abstract void myClick(View v, int position);
    }

}
