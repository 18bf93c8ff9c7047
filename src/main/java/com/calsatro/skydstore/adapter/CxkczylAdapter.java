/*
 * Shows Cxkczy records as list rows, each with a name-and-code cell, optional color and size
 * cells, an optional cost price, and quantity and retail figures. getView builds a brand-new row
 * on every call, so visibility and text colors start from the layout each time and need no reset
 * step. Cost price is shown only for MainActivity.levelid values "0", "3" or "4", read at bind
 * time from that static field. Amount cells whose text is exactly "0" are greyed.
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
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Cxkczy;

import java.util.List;

public class CxkczylAdapter extends BaseAdapter {

    private List<Cxkczy> list;
    private LayoutInflater inflater;
    /**
     * Used only to look up the grey color resource.
     */
    private Context context;

    public CxkczylAdapter(Context context,List<Cxkczy> list){
        this.context = context;
        this.list=list;
        inflater = LayoutInflater.from(context);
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
     * Replaces the list reference and redraws; the new list must be non-null, since getCount calls
     * size on it.
     */
    public void updateDate(List<Cxkczy> list ){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Rows are always inflated anew; recycled views are not reused
        if (true){
            viewHolder = new ViewHolder();
            contentView =  inflater.inflate(R.layout.activity_cxkczyl_item,null);
            viewHolder.sort1Txt=(TextView) contentView.findViewById(R.id.sort1);
            viewHolder.amountTxt = (TextView) contentView.findViewById(R.id.amount);
            viewHolder.colorTxt = (TextView) contentView.findViewById(R.id.color);
            viewHolder.costPriceTxt = (TextView) contentView.findViewById(R.id.tv_costprice_item);
            viewHolder.sizeTxt = (TextView) contentView.findViewById(R.id.size);
            viewHolder.retailPriceTxt = (TextView) contentView.findViewById(R.id.retailprice);
            viewHolder.retailAmountTxt = (TextView) contentView.findViewById(R.id.retailamount);
            viewHolder.sort1Txt.setTag( position );
            contentView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) contentView.getTag();
        }
        Cxkczy c=list.get(position);
        String colCode = c.getSort1();
        String wareName=c.getSort2();
        String colorName = c.getSort3();
        String sizeName = c.getSort4();
        String depNameTxt=null;
        // Both parts must be non-empty: "Shirt" and "A01" give "Shirt\r\nA01"; if either is
        // missing, the cell keeps the layout's text.
        if(!TextUtils.isEmpty(wareName)&&!TextUtils.isEmpty(colCode)){
            depNameTxt=wareName+"\r\n"+colCode;
        }
        if(!TextUtils.isEmpty(colorName)){
            viewHolder.colorTxt.setVisibility(View.VISIBLE);
            viewHolder.colorTxt.setText(colorName);
        }
        if(!TextUtils.isEmpty(sizeName)){
            viewHolder.sizeTxt.setVisibility(View.VISIBLE);
            viewHolder.sizeTxt.setText(sizeName);
        }
        // The level is read on every bind, so a change to MainActivity.levelid affects only rows
        // drawn afterwards.
        if("0".equals(MainActivity.levelid) || "3".equals(MainActivity.levelid) || "4".equals(MainActivity.levelid)){
            viewHolder.costPriceTxt.setVisibility(View.VISIBLE);
            // The grey hint "0" shows when getCostPrice gives empty text.
            viewHolder.costPriceTxt.setHint("0");
            viewHolder.costPriceTxt.setHintTextColor(context.getResources().getColor(R.color.common_underline));
            viewHolder.costPriceTxt.setText(c.getCostPrice());
        }

        if(depNameTxt != null){
            // trim drops only leading and trailing whitespace; the inner line break stays.
            viewHolder.sort1Txt.setText(depNameTxt.trim());
        }
        String amount = c.getAmount();
        // Exact match on "0": "0.00" or "0.0" keep the default color, and a null amount throws.
        if(amount.equals("0")){
            viewHolder.amountTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
        }
        viewHolder.amountTxt.setText(amount);
        String retailPrice = c.getRetailPrice();
        if(retailPrice.equals("0")){
            viewHolder.retailPriceTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
        }
        viewHolder.retailPriceTxt.setText(retailPrice);
        // The same exact "0" rule applies to the retail total.
        if(c.getRetailAmount().equals("0")){
            viewHolder.retailAmountTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
        }
        viewHolder.retailAmountTxt.setText(c.getRetailAmount());
        return contentView;
    }

    class ViewHolder{
        TextView sort1Txt;
        TextView amountTxt;
        TextView colorTxt;//颜色
        TextView costPriceTxt;//成本价
        TextView sizeTxt;//尺码
        TextView retailPriceTxt;//零售价
        TextView retailAmountTxt;//零售金额
    }
}
