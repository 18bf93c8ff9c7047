/*
 * Binds Cxpay records to list rows that show a name cell followed by six amounts in a horizontally
 * scrolling strip. Construction requires a CxpaylActivity context: each new row registers its
 * MyScrollView3 with that activity via addHViews, and the activity's resources provide the grey
 * color. A ViewHolder stored as the row's tag lets recycled rows skip inflation; on reuse the six
 * amount cells are reset to the colors captured at creation, and then any cell whose text is
 * exactly "0.00" is greyed again. The row position, stored on the name cell, is what
 * MyItemClickListener passes to myClick.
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
import com.calsatro.skydstore.activity.CxpaylActivity;
import com.calsatro.skydstore.domain.Cxpay;
import com.calsatro.skydstore.view.MyScrollView3;

import java.util.List;

public class CxpayAdapter extends BaseAdapter {

    /**
     * Gets every new row's scroller and supplies the grey color resource.
     */
    private CxpaylActivity activity;

    private List<Cxpay> list;
    private LayoutInflater inflater;
    /**
     * A single instance shared by the name cells of all rows.
     */
    private MyItemClickListener  myListener;
    private Context mContext;

    /**
     * onClick unboxes the clicked view's tag as the position, so it works only on views tagged
     * with an Integer, as getView does for the name cell.
     */
    public  abstract static class  MyItemClickListener implements View.OnClickListener {
        public abstract void myClick(int position, View v);
        @Override
        public void onClick(View v) {
            this.myClick((Integer) v.getTag(), v);
        }
    }
    public  CxpayAdapter(Context context, List<Cxpay> list, MyItemClickListener listener){
        // Throws ClassCastException at construction when the context is not a CxpaylActivity.
        this.activity= (CxpaylActivity) context;
        this.list=list;
        mContext = context;
        inflater=LayoutInflater.from(context);
        myListener=listener;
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
     * The list is kept by reference and must be non-null for getCount.
     */
    public void updateData( List<Cxpay> list ){
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // A row is inflated only when there is none to reuse
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.activity_cxpay_item,null);
            holder.provTxt=(TextView)convertView.findViewById(R.id.sort1);

            holder.scroll = (MyScrollView3) convertView.findViewById(R.id.scroll_item);
            // Every new row registers its horizontal scroller with the activity.
            this.activity.addHViews(holder.scroll);

            holder.qichuTxt=(TextView)convertView.findViewById(R.id.sort2);
            holder.yingfuhuokuanTxt=(TextView)convertView.findViewById(R.id.sort3);
            holder.yingfufeiyongTxt=(TextView)convertView.findViewById(R.id.sort4);
            holder.yifuTxt=(TextView)convertView.findViewById(R.id.sort5);
            holder.zherangTxt=(TextView)convertView.findViewById(R.id.sort6);
            holder.qimoTxt=(TextView)convertView.findViewById(R.id.sort7);
            // Taken before any greying, so it is the layout's default; on reuse, all six amount
            // cells get this same set back.
            holder.textColors=holder.qichuTxt.getTextColors();
            convertView.setTag(holder);
        }else{
            // Only the amount cells are reset; the name cell's color is never changed here, so it
            // needs no reset.
            holder=(CxpayAdapter.ViewHolder)convertView.getTag();
            holder.qichuTxt.setTextColor(holder.textColors);
            holder.yingfuhuokuanTxt.setTextColor(holder.textColors);
            holder.yingfufeiyongTxt.setTextColor(holder.textColors);
            holder.yifuTxt.setTextColor(holder.textColors);
            holder.zherangTxt.setTextColor(holder.textColors);
            holder.qimoTxt.setTextColor(holder.textColors);
        }
        Cxpay cx=list.get(position);
        holder.provTxt.setText(cx.getProvdname());
        holder.provTxt.setOnClickListener( myListener );
        // Refreshed on each bind, so a reused row reports its new position to myClick.
        holder.provTxt.setTag( position );

        // Exact string match: only "0.00" is greyed, while "0" or "0.0" keep the default color. A
        // null value throws. A reused row gets its default color back first.
        if(cx.getQichu().equals("0.00")){
            holder.qichuTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        holder.qichuTxt.setText(cx.getQichu());

        if(cx.getYingfuhuokuan().equals("0.00")){
            holder.yingfuhuokuanTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        holder.yingfuhuokuanTxt.setText(cx.getYingfuhuokuan());
        // Example: a row reused from a "0.00" cell to one showing "35.00" was reset to the default
        // above, so it does not stay grey.
        if(cx.getYingfufeiyong().equals("0.00")){
            holder.yingfufeiyongTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        holder.yingfufeiyongTxt.setText(cx.getYingfufeiyong());
        if(cx.getYifu().equals("0.00")){
            holder.yifuTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        holder.yifuTxt.setText(cx.getYifu());
        if(cx.getZherang().equals("0.00")){
            holder.zherangTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        holder.zherangTxt.setText(cx.getZherang());
        if(cx.getQimo().equals("0.00")){
            holder.qimoTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        holder.qimoTxt.setText(cx.getQimo());
        return convertView;
    }

    class ViewHolder{
        TextView provTxt;
        TextView qichuTxt;
        TextView yingfuhuokuanTxt;
        TextView yingfufeiyongTxt;
        TextView yifuTxt;
        TextView zherangTxt;
        TextView qimoTxt;
        MyScrollView3 scroll;
        ColorStateList textColors;
    }

}
