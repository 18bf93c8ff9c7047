/*
 * Shows Extended records in a ListView, one row each with account name, link man, company and
 * registration date. onDateChange swaps in a new list, and getView reuses rows through a
 * ViewHolder kept in the row's tag.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Extended;

import java.util.List;

public class ExtendedAdapter extends BaseAdapter {

    private List<Extended> list;
    private Context context;
    private LayoutInflater inflater;

    private ViewHolder viewHolder=null;

    private String accid;

    public ExtendedAdapter(Context context, List<Extended> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the given list reference rather than a copy, and returns the new row count.
     */
    public int onDateChange(List<Extended> list) {
        this.list = list;
        notifyDataSetChanged();
        return getCount();
    }


    @Override
    public int getCount() {
        // A null list reads as empty, but getItem and getView need a non-null list and a valid
        // position.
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Only a new row runs the findViewById lookups. A recycled row takes its holder from the
        // tag and just has its four texts overwritten.
        if (convertView == null) {
            viewHolder=new ViewHolder();

            convertView=inflater.inflate(R.layout.activity_extended_item, null);

            viewHolder.tv_accname=(TextView)convertView.findViewById(R.id.tv_zhucename);
            viewHolder.tv_linkman=(TextView)convertView.findViewById(R.id.tv_zhucelinkman);
            viewHolder.tv_company=(TextView)convertView.findViewById(R.id.tv_zhucecompany);
            viewHolder.tv_regdate=(TextView)convertView.findViewById(R.id.tv_zhecedate);

            convertView.setTag(viewHolder);

        }else {
            viewHolder=(ViewHolder)convertView.getTag();
        }
        final Extended ex=list.get(position);
        viewHolder.tv_accname.setText(ex.getAccname());//名称
        viewHolder.tv_linkman.setText(ex.getLinkman());//联系人
        viewHolder.tv_company.setText(ex.getCompany());//公司
        viewHolder.tv_regdate.setText(ex.getRegdate());//注册日期

        return convertView;
    }

    class ViewHolder{

       TextView tv_accname;
       TextView tv_linkman;
       TextView tv_company;
       TextView tv_regdate;
    }
}
