/*
 * Shows one row per Khdhwctj record: ware name and number, optional color and size, then the
 * ordered, finished and unfinished amounts. getView inflates a new row on each call and copies the
 * record's getters into its text views. updateData replaces the backing list and triggers a
 * redraw. The list must be non-null, because getCount reads its size directly.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Khdhwctj;

import java.util.List;

public class KhdhwctjAdapter extends BaseAdapter {

    private List<Khdhwctj> list;
    private LayoutInflater flater;
    private Context context;

    public KhdhwctjAdapter(Context context, List<Khdhwctj> list) {
        this.context = context;
        this.list = list;
        flater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Has no null check, so a null list throws here rather than giving 0.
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
     * Stores the given reference as is, then asks attached views to redraw.
     */
    public void updateData(List<Khdhwctj> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // The condition is constant, so a new row is inflated every time and convertView is never
        // reused. Visibility and text color therefore start from the layout for each row.
        if(true) {
            viewHolder = new ViewHolder();
            convertView = flater.inflate(R.layout.activity_wctj_item, null);
            viewHolder.sort1Txt = (TextView) convertView.findViewById(R.id.sort1);
            viewHolder.sort2Txt = (TextView) convertView.findViewById(R.id.sort2);
            viewHolder.sort3Txt = (TextView) convertView.findViewById(R.id.sort3);
            viewHolder.orderAmountTxt = (TextView) convertView.findViewById(R.id.orderAmount_item);
            viewHolder.finishAmountTxt = (TextView) convertView.findViewById(R.id.finishAmount_item);
            viewHolder.unfinishAmountTxt = (TextView) convertView.findViewById(R.id.unfinishedAmount_item);
            viewHolder.sort1Txt.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Khdhwctj progress = list.get(position);
        String wareName = progress.getWareName();
        String wareNo = progress.getWareNo();
        // Name and number are joined on two lines. A null value shows as the text "null" because
        // of string concatenation.
        viewHolder.sort1Txt.setText(wareName + "\r\n" + wareNo);

        String colorName = progress.getColorName();
        String sizeName = progress.getSizeName();

        // Color and size views become visible only for non-null values. An empty string still
        // makes the view visible.
        if (colorName != null) {
            viewHolder.sort2Txt.setVisibility(View.VISIBLE);
            viewHolder.sort2Txt.setText(colorName);
        }
        if (sizeName != null) {
            viewHolder.sort3Txt.setVisibility(View.VISIBLE);
            viewHolder.sort3Txt.setText(sizeName);
        }
        // Order and finish amounts must be non-null, or equals throws. Exactly "0" is drawn in the
        // common_underline color; other values keep the layout color.
        if (progress.getOrderAmount().equals("0")) {
            viewHolder.orderAmountTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
        }
        viewHolder.orderAmountTxt.setText(progress.getOrderAmount());
        if (progress.getFinishAmount().equals("0")) {
            viewHolder.finishAmountTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
        }
        viewHolder.finishAmountTxt.setText(progress.getFinishAmount());
        // The unfinished amount gets no zero styling and is set as returned.
        viewHolder.unfinishAmountTxt.setText(progress.getUnfinishAmount());
        return convertView;
    }

    class ViewHolder {
        TextView sort1Txt;
        TextView sort2Txt;
        TextView sort3Txt;
        TextView orderAmountTxt;
        TextView finishAmountTxt;
        TextView unfinishAmountTxt;
    }
}
