/*
 * Turns Dbdhwctj records into list rows showing a name-and-number cell, optional color and size
 * cells, and three quantity figures. Each getView call inflates a fresh activity_wctj_item row and
 * fills it from the record at that position, showing the values as given strings without
 * formatting. The list must be non-null, since getCount and getView use it directly.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Dbdhwctj;

import java.util.List;

public class DbdhwctjAdapter extends BaseAdapter {
    private Context context;
    private List<Dbdhwctj> list;
    private LayoutInflater flater;

    public  DbdhwctjAdapter(Context context,List<Dbdhwctj> list){
        this.context = context;
        this.list=list;
        this.flater = LayoutInflater.from(context);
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
     * Swaps in the new list object and redraws all rows.
     */
    public void updateData( List<Dbdhwctj> list ){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are always inflated anew; recycled views are not reused
        if (true){
            viewHolder = new ViewHolder();
            convertView = flater.inflate(R.layout.activity_wctj_item,null);
            viewHolder.sort1Txt=(TextView) convertView.findViewById(R.id.sort1);
            viewHolder.sort2Txt = (TextView) convertView.findViewById(R.id.sort2);
            viewHolder.sort3Txt = (TextView) convertView.findViewById(R.id.sort3);
            viewHolder.orderAmountTxt = (TextView) convertView.findViewById(R.id.orderAmount_item);
            viewHolder.finishAmountTxt = (TextView) convertView.findViewById(R.id.finishAmount_item);
            viewHolder.unfinishAmountTxt = (TextView) convertView.findViewById(R.id.unfinishedAmount_item);
            viewHolder.sort1Txt.setTag( position );
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // position stays below list.size() as long as the list is changed only through updateData,
        // which triggers a redraw.
        Dbdhwctj wctj=list.get(position);

        String wareName =wctj.getWareName();
        String wareNo=wctj.getWareNo();
        // No emptiness check: "Coat" and "C100" give "Coat\r\nC100", while a null part is
        // concatenated as the text "null".
        String depNameTxt=wareName+"\r\n"+wareNo;
        viewHolder.sort1Txt.setText(depNameTxt);
        String colorName = wctj.getColorName();
        String sizeName = wctj.getSizeName();
        // Only null keeps the cell at the layout's visibility; an empty color name still makes it
        // visible, with no text.
        if(colorName != null) {
            viewHolder.sort2Txt.setVisibility(View.VISIBLE);
            viewHolder.sort2Txt.setText(colorName);
        }
        if(sizeName != null) {
            viewHolder.sort3Txt.setVisibility(View.VISIBLE);
            viewHolder.sort3Txt.setText(sizeName);
        }
        String orderAmount =wctj.getOrderAmount();//订货数量
        // The order, finished and unfinished quantities are set independently; nothing here checks
        // that they add up.
        viewHolder.orderAmountTxt.setText(orderAmount);
        String finishAmount =wctj.getFinishAmount();//完成数量
        viewHolder.finishAmountTxt.setText(finishAmount);
        String unfinishedAmount =wctj.getUnfinishAmount();//未完成数量
        viewHolder.unfinishAmountTxt.setText(unfinishedAmount);
        return convertView;
    }

    class ViewHolder{
        TextView sort1Txt;
        TextView sort2Txt;
        TextView sort3Txt;
        TextView orderAmountTxt;//订货数量
        TextView finishAmountTxt;//完成数量
        TextView unfinishAmountTxt;//未完成数量
    }
}
