/*
 * Binds a list of WareCode items to list rows that show name, number, brand and type, plus a
 * thumbnail. The adapter keeps the list it was given. It changes that list in place through
 * addItem and clear, or swaps it whole through onDateChange, and each of these calls
 * notifyDataSetChanged so the list view rebinds. getView reuses row views through a ViewHolder
 * kept in the view tag. It loads the thumbnail with Glide from the item's season name and makes
 * the thumbnail open OrderMeetImageActivity for that item.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.Constants;

import java.util.List;

/**
 * 货品辅助界面数据适配器
 */
public class WarecodeHelpAdapter extends BaseAdapter {

    private List<WareCode> list;
    private LayoutInflater inFlater;
    private Context context;


    public WarecodeHelpAdapter(Context context, List<WareCode> list) {

        this.context = context;
        this.list = list;
        inFlater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so a null list passed to the constructor or to onDateChange
        // shows no rows instead of failing here.
        return list == null ? 0 : list.size();
    }

    public int addItem(WareCode ware) {
        // Inserting at index 0 puts the newest item at the top of the list. The returned value is
        // the new row count, for example 4 after adding to a list of 3.
        list.add(0, ware);
        notifyDataSetChanged();
        return getCount();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        // A view is inflated only when the list view offers no recycled row. A recycled row brings
        // its ViewHolder in its tag, so the findViewById lookups run once per row view.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inFlater.inflate(R.layout.activity_warecode_help_item, null);
            viewHolder.wareName = (TextView) convertView.findViewById(R.id.warename_item);
            viewHolder.wareNo = (TextView) convertView.findViewById(R.id.wareno_item);
            viewHolder.brandName = (TextView) convertView.findViewById(R.id.brand_item);
            viewHolder.typeName = (TextView) convertView.findViewById(R.id.typename_item);
            viewHolder.salarsImg = (ImageView) convertView.findViewById(R.id.listitem_image);
            viewHolder.wareName.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final WareCode wareCode = list.get(position);
        viewHolder.wareName.setText(wareCode.getWarename());
        viewHolder.wareNo.setText(wareCode.getWareno());
        viewHolder.brandName.setText(wareCode.getBrandName());
        viewHolder.typeName.setText(wareCode.getTypeName());
        //使用Glide加载图片
        if (!wareCode.getSeasonName().equals("")) {
            // The thumbnail URL is the image host, then the season name, then a fixed 80x80 file
            // suffix.
            String url = Constants.IMAGE_HOST + wareCode.getSeasonName() + "_80x80-m1.png";
            Glide.with(context).load(url).crossFade().into(viewHolder.salarsImg);
        } else {
            // Clearing first cancels any Glide load still pending for this recycled ImageView, so
            // an image requested for an earlier item cannot replace the default photo later.
            Glide.clear(viewHolder.salarsImg);
            viewHolder.salarsImg.setImageDrawable(context.getResources().getDrawable(R.drawable.default_photo));
        }
        // A new listener is set on every bind, so the captured wareCode is always the item this
        // row now shows. When the season name is empty, a click does nothing.
        viewHolder.salarsImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!wareCode.getSeasonName().equals("")) {
                    Intent intent = new Intent(context, OrderMeetImageActivity.class);
                    intent.putExtra("id", wareCode.getWareId());
                    intent.putExtra("imagename", wareCode.getSeasonName());
                    intent.putExtra("warename", wareCode.getWarename());
                    intent.putExtra("wareno", wareCode.getWareno());
                    context.startActivity(intent);
                    Log.v("lk", "====================>名称是" + wareCode.getBrandName());
                }
            }
        });
        return convertView;
    }


    /**
     * This replaces the list reference rather than copying it, so later addItem or clear calls
     * change the list passed in here.
     */
    public void onDateChange(List<WareCode> wares) {
        this.list = wares;
        this.notifyDataSetChanged();
    }

    class ViewHolder {
        TextView wareName;
        TextView wareNo;
        TextView brandName;
        TextView typeName;
        ImageView salarsImg;
    }
}
