/*
 * Feeds a list of Cxincome records into a ListView, one row per record, each with a name cell and
 * six amount cells inside a horizontal scroller. The hosting context must be a CxincomelActivity:
 * each newly inflated row hands its MyScrollView4 to that activity through addHViews, and the grey
 * color comes from its resources. Rows are recycled through a ViewHolder kept in the view's tag,
 * so every bind first restores the six amount colors captured at inflation before greying the
 * cells whose text is exactly "0.00". Taps on the name cell go to the shared MyItemClickListener,
 * which reads the row position that getView stores in the name cell's tag.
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
import com.calsatro.skydstore.activity.CxincomelActivity;
import com.calsatro.skydstore.domain.Cxincome;
import com.calsatro.skydstore.view.MyScrollView4;

import java.util.List;

public class CxincomeAdapter extends BaseAdapter{
    /**
     * Receives every new row's scroller and supplies the resources for the grey color.
     */
    private CxincomelActivity activity;
    /**
     * Held by reference, not copied, and must be non-null because getCount calls size on it
     * without a check.
     */
    private List<Cxincome> list;
    private LayoutInflater inflater;
    private CxincomeAdapter.MyItemClickListener myClickListener;

    /**
     * One instance is set on every name cell, so it tells rows apart only by the clicked view's
     * tag, which must be the Integer position; a null tag throws on unboxing.
     */
    public  abstract static class  MyItemClickListener implements View.OnClickListener {
        public abstract void myClick(int position, View v);
        @Override
        public void onClick(View v) {
            this.myClick((Integer) v.getTag(), v);
        }
    }
    public  CxincomeAdapter(Context context, List<Cxincome> list, MyItemClickListener listener){
        // Throws ClassCastException at construction when the context is not a CxincomelActivity.
        activity=(CxincomelActivity)context;
        this.list=list;
        inflater=LayoutInflater.from(context);
        myClickListener=listener;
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
     * Swaps in the new list object and redraws; the adapter then reads that exact list.
     */
    public void updateData( List<Cxincome> list ){
        this.list = list;
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row is inflated only when there is none to reuse
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_cxincome_item, null);
            viewHolder.provTxt = (TextView) convertView.findViewById(R.id.sort1);

            viewHolder.scroll = (MyScrollView4) convertView.findViewById(R.id.scroll_item);
            // Every new row registers its horizontal scroller with the activity.
            this.activity.addHViews(viewHolder.scroll);

            viewHolder.qichuTxt=(TextView) convertView.findViewById(R.id.sort2);
            viewHolder.yingfuhuokuanTxt=(TextView) convertView.findViewById(R.id.sort3);
            viewHolder.yingfufeiyongTxt=(TextView) convertView.findViewById(R.id.sort4);
            viewHolder.yifuTxt=(TextView) convertView.findViewById(R.id.sort5);
            viewHolder.zherangTxt=(TextView) convertView.findViewById(R.id.sort6);
            viewHolder.qimoTxt=(TextView) convertView.findViewById(R.id.sort7);
            // Read from a freshly inflated row before any grey is applied, so it holds the layout
            // default; all six amount cells are later reset to this one set of colors.
            viewHolder.textColors=viewHolder.qichuTxt.getTextColors();
            convertView.setTag( viewHolder );
        }else{
            viewHolder=(CxincomeAdapter.ViewHolder)convertView.getTag();
            viewHolder.qichuTxt.setTextColor(viewHolder.textColors);
            viewHolder.yingfuhuokuanTxt.setTextColor(viewHolder.textColors);
            viewHolder.yingfufeiyongTxt.setTextColor(viewHolder.textColors);
            viewHolder.yifuTxt.setTextColor(viewHolder.textColors);
            viewHolder.zherangTxt.setTextColor(viewHolder.textColors);
            viewHolder.qimoTxt.setTextColor(viewHolder.textColors);
        }
        Cxincome cx=list.get(position);

        viewHolder.provTxt.setText(cx.getCustname());
        viewHolder.provTxt.setOnClickListener( myClickListener );
        // Rewritten on every bind, so a recycled row reports its current position to myClick, not
        // the one it was created for.
        viewHolder.provTxt.setTag( position );

        // Exact string match: only "0.00" is greyed, while "0" or "0.0" keep the default color. A
        // null value throws. A reused row gets its default color back first.
        if(cx.getQichu().equals("0.00")){
            viewHolder.qichuTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        viewHolder.qichuTxt.setText(cx.getQichu());

        // Example: a value of "0.00" turns grey here, while "12.50" keeps the color restored
        // above.
        if(cx.getYingshouhoukuan().equals("0.00")){
            viewHolder.yingfuhuokuanTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        viewHolder.yingfuhuokuanTxt.setText(cx.getYingshouhoukuan());
        if(cx.getYingshoufeiyong().equals("0.00")){
            viewHolder.yingfufeiyongTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        viewHolder.yingfufeiyongTxt.setText(cx.getYingshoufeiyong());
        if(cx.getYishou().equals("0.00")){
            viewHolder.yifuTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        viewHolder.yifuTxt.setText(cx.getYishou());
        if(cx.getZherang().equals("0.00")){
            viewHolder.zherangTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        viewHolder.zherangTxt.setText(cx.getZherang());
        if(cx.getQimo().equals("0.00")){
            viewHolder.qimoTxt.setTextColor(activity.getResources().getColor(R.color.common_underline));
        }
        viewHolder.qimoTxt.setText(cx.getQimo());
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
        MyScrollView4 scroll;
        ColorStateList textColors;
    }
}
