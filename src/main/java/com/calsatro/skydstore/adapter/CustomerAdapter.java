/*
 * Lists Customer objects as rows of name, contact person and mobile number, reusing recycled rows
 * through a ViewHolder. The mutating methods change the held list in place and call
 * notifyDataSetChanged, and all of them except clear return the resulting count.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Customer;

import java.util.List;

public class CustomerAdapter extends BaseAdapter {
    private Context context;
    private List<Customer> list;
    private LayoutInflater inflater;

    public CustomerAdapter(Context context, List<Customer> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Inserts at index 0 so the newest customer shows first; with 3 customers the call returns 4.
     */
    public int addItem(Customer cust) { // 添加客户
        list.add(0, cust);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Keeps the caller's list reference. It may be null, which getCount turns into 0 rows, though
     * addItem, upDate, delete and clear then throw NullPointerException.
     */
    public int onDateChange(List<Customer> list) { // 替换客户列表
        this.list = list;
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Overwrites the entry at the given position, so the returned count is unchanged; a position
     * outside 0 to count minus 1 throws IndexOutOfBoundsException.
     */
    public int upDate(int position, Customer cust) { // 修改客户
        list.set(position, cust);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Removes by index, shifting each later customer down one place.
     */
    public int delete(int position) { // 删除客户

        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

    public void clear() { // 删除全部客户

        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { // 获取客户条目数量
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) { // 获取指定位置客户
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 存放客户详细信息的地方
    class ViewHolder {
        TextView tv_custname;
        TextView tv_linkman;
        TextView tv_mobile;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // 条目优化 提高运行效率
        if (convertView == null) {

            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.activity_cust_item, null);
            viewHolder.tv_custname = (TextView) convertView
                    .findViewById(R.id.tv_cust_itme_custname);
            viewHolder.tv_linkman = (TextView) convertView
                    .findViewById(R.id.tv_cust_itme_linkman);
            viewHolder.tv_mobile = (TextView) convertView
                    .findViewById(R.id.tv_cust_itme_mobile);

            convertView.setTag(viewHolder);

        } else {
            // A reused row already holds its looked-up views, so only the texts below change.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 将数据显示到界面
        Customer cust = list.get(position);
        viewHolder.tv_custname.setText(cust.getCustname());// 客户名称
        viewHolder.tv_linkman.setText(cust.getLinkman());// 联系人
        viewHolder.tv_mobile.setText(cust.getMobile());// 手机号码

        return convertView;

    }

}
