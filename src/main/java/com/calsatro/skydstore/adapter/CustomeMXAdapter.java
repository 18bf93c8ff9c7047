/*
 * Binds a list of string maps to detail rows showing a date, a remark, three amounts and a note
 * number, with any amount equal to "0.00" switched to the common_underline color. The context must
 * be a MyScrollActivity: the constructor casts it, and each newly inflated row registers its
 * InteractScrollView through addHViews. Recycled rows have their three amount colors restored
 * first. Clicks on the note-number view reach MyItemClickListener along with the row position
 * tagged on that view.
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

public class CustomeMXAdapter extends BaseAdapter {

    private LayoutInflater flater;
    private List<Map<String, String>> list;
    /**
     * Scratch reference to the row being bound; getView reassigns it on every call.
     */
    private Map<String, String> map;
    private MyItemClickListener clickListener;
    private MyScrollActivity activity;

    public CustomeMXAdapter(Context context, List<Map<String, String>> list,
                            MyItemClickListener clickListener) {

        // Throws ClassCastException if the context is not a MyScrollActivity.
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
     * Replaces the row list by reference, without copying it, and redraws.
     */
    public void update(List<Map<String, String>> list) {

        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView dateTxt;
        TextView remarkTxt;
        TextView ysTxt;
        TextView ysedTxt;
        TextView currTxt;
        TextView notenoTxt;
        InteractScrollView myScrollView;
        ColorStateList textColors;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        // A row is inflated only when there is none to reuse
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = flater.inflate(R.layout.item_customemx, null);
            viewHolder.dateTxt = (TextView) convertView
                    .findViewById(R.id.textView1);
            viewHolder.remarkTxt = (TextView) convertView
                    .findViewById(R.id.textView2);
            viewHolder.ysTxt = (TextView) convertView
                    .findViewById(R.id.textView3);
            viewHolder.ysedTxt = (TextView) convertView
                    .findViewById(R.id.textView4);
            viewHolder.currTxt = (TextView) convertView
                    .findViewById(R.id.textView5);
            viewHolder.notenoTxt = (TextView) convertView
                    .findViewById(R.id.textView6);
            viewHolder.myScrollView = (InteractScrollView) convertView
                    .findViewById(R.id.item_myscrollview);
            // Only a freshly inflated row hands its scroll view to the activity.
            activity.addHViews(viewHolder.myScrollView);
            // The default color is taken from ysTxt and later restored onto all three amount
            // views; date, remark and note number are never recolored, so they need no reset.
            viewHolder.textColors = viewHolder.ysTxt.getTextColors();
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Without this reset, a recycled row that showed a zero amount would keep the
            // highlight on a nonzero one.
            viewHolder.ysTxt.setTextColor(viewHolder.textColors);
            viewHolder.ysedTxt.setTextColor(viewHolder.textColors);
            viewHolder.currTxt.setTextColor(viewHolder.textColors);
        }
        // Set on every bind because the note-number view of a recycled row now stands for a
        // different position.
        viewHolder.notenoTxt.setTag(position);
        map = list.get(position);
        viewHolder.dateTxt.setText(map.get("date"));
        viewHolder.remarkTxt.setText(map.get("remark"));
        // Amounts here are shown unaltered, and only the exact text "0.00" is highlighted.
        if ("0.00".equals(map.get("curr1"))) {
            viewHolder.ysTxt.setTextColor(activity.getResources().getColor(
                    R.color.common_underline));
        }
        viewHolder.ysTxt.setText(map.get("curr1"));
        if ("0.00".equals(map.get("curr2"))) {
            viewHolder.ysedTxt.setTextColor(activity.getResources().getColor(
                    R.color.common_underline));
        }
        viewHolder.ysedTxt.setText(map.get("curr2"));
        if ("0.00".equals(map.get("curr3"))) {
            viewHolder.currTxt.setTextColor(activity.getResources().getColor(
                    R.color.common_underline));
        }
        viewHolder.currTxt.setText(map.get("curr3"));
        viewHolder.notenoTxt.setText(map.get("noteno"));
        viewHolder.notenoTxt.setOnClickListener(clickListener);

        return convertView;
    }

    public static abstract class MyItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the position from the tag that getView sets on the note-number view; any view
            // without an Integer tag makes this cast throw.
            myClick(v, (Integer) v.getTag());
        }

        public abstract void myClick(View v, int position);
    }

}
