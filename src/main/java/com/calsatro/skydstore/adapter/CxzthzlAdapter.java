/*
 * Lists SortBean summary rows, each with a combined name cell, optional color and size cells, and
 * amount, SKU and curr figures. A new row is inflated from activity_cxcghzzl_item on every getView
 * call, so the color and size cells keep the layout's visibility unless their value is non-empty.
 * The list may be null, in which case the adapter reports no rows.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.SortBean;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class CxzthzlAdapter extends BaseAdapter{
    private List<SortBean> list;
    private LayoutInflater inflater;
    private Context context;
    public CxzthzlAdapter(Context context, List<SortBean> list){
        this.context = context;
        this.list=list;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // A null list, possible after updateDate(null), shows an empty list rather than throwing.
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
    /**
     * Keeps the given list itself; later changes to it show only after another
     * notifyDataSetChanged.
     */
    public void updateDate(List<SortBean> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are always inflated anew; recycled views are not reused
        if (true){
            viewHolder=new ViewHolder();
            contentView=inflater.inflate(R.layout.activity_cxcghzzl_item, null);
            viewHolder.sort1Txt=(TextView) contentView.findViewById(R.id.sunmmary_item);
            viewHolder.colorTxt=(TextView)contentView.findViewById(R.id.color_item);
            viewHolder.sizeTxt=(TextView)contentView.findViewById(R.id.size_item);
            viewHolder.amountTxt=(TextView)contentView.findViewById(R.id.amount_item);
            viewHolder.SKUTxt=(TextView)contentView.findViewById(R.id.SKU_item);
            viewHolder.currTxt=(TextView)contentView.findViewById(R.id.curr_item);
            viewHolder.sort1Txt.setTag( position );
            contentView.setTag( viewHolder );
        }else{
            viewHolder=(ViewHolder)contentView.getTag();
        }
        SortBean sortbean=list.get(position);
        String sortName1=sortbean.getSort1();
        String sortName2=sortbean.getSort2();

        String sortName3=sortbean.getSort3();//颜色名称
        String sortName4=sortbean.getSort4();//尺码名称

        // Built in two steps: sort1 on its own, then sort2 placed above it on a new line. "B" and
        // "A" give "B\r\nA"; "B" alone leaves "B\r\n", which trim cuts to "B"; if neither is set,
        // the cell is empty.
        String wareNameTxt="";
        if(!TextUtils.isEmpty(sortName1)){
            wareNameTxt=sortName1;
        }
        if(!TextUtils.isEmpty(sortName2)){
            wareNameTxt=sortName2+"\r\n"+wareNameTxt;
        }
        viewHolder.sort1Txt.setText(wareNameTxt.trim());

        // Made visible only when non-empty; otherwise the fresh row keeps the layout's visibility.
        if(!TextUtils.isEmpty(sortName3)){
            viewHolder.colorTxt.setVisibility(View.VISIBLE);
            viewHolder.colorTxt.setText(sortName3);
        }
        if(!TextUtils.isEmpty(sortName4)){
            viewHolder.sizeTxt.setVisibility(View.VISIBLE);
            viewHolder.sizeTxt.setText(sortName4);
        }
        String amount =sortbean.getAmount();
        viewHolder.amountTxt.setText(amount);
        String sku =sortbean.getSKU();
        viewHolder.SKUTxt.setText(sku);
        // curr is passed to ArithUtils.format with 0 as the first argument; the other figures are
        // shown as given.
        viewHolder.currTxt.setText( ArithUtils.format(0, sortbean.getCurr()));
        return contentView;
    }

    class ViewHolder{
        TextView sort1Txt;
        TextView colorTxt;//颜色
        TextView sizeTxt;//尺码
        TextView amountTxt;
        TextView SKUTxt;//SKU
        TextView currTxt;
    }
}
