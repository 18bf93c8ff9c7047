/*
 * Groups attendance records into sections keyed by getSort3() joined with getDiaoru(), with one
 * list row per distinct key, in order of first appearance. initData builds the ordered key list
 * mMapKeyS and the key-to-records map mOrderListMap. getCount and getItem read these together, so
 * both must be rebuilt whenever mOrderList changes. Each row shows the sort3 value with a shift
 * label chosen from diaoru and holds a nested ListView driven by CheckWorkInfoAdapter. That nested
 * list's height is forced to fit all its children so it can sit inside the outer list.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按班次分组的考勤明细适配器
 */
public class CheckWorkmxAdapter extends BaseAdapter {

    private LayoutInflater flater;
    /**
     * Maps each group key to its records; the map's size is the row count.
     */
    private Map<String, List<Jxchz>> mOrderListMap = new HashMap<String, List<Jxchz>>();
    private Context mcontext;
    private List<Jxchz> mOrderList;
    /**
     * Group keys in first-seen order; row n shows the group stored under mMapKeyS.get(n).
     */
    private List<String> mMapKeyS;

    public CheckWorkmxAdapter(Context context, List<Jxchz> list) {
        this.mcontext = context;
        this.mOrderList = list;
        flater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initData();
    }

    /**
     * listview数据
     */
    private void initData() {
        getMapKeyS();
        // 清除旧的分组，避免残留的key导致getCount与mMapKeyS不一致
        mOrderListMap.clear();
        // Each key collects the records whose joined key matches, in input order, so the records
        // (A,0), (B,1), (A,0) give groups A0 with two records and B1 with one.
        for (String orderDate : mMapKeyS) {
            List<Jxchz> sortItems = new ArrayList<Jxchz>();
            for (Jxchz arryBean : mOrderList) {
                if (orderDate.equals(arryBean.getSort3() + arryBean.getDiaoru())) {
                    sortItems.add(arryBean);
                }
            }
            mOrderListMap.put(orderDate, sortItems);
        }
    }

    /**
     * 获得map的key
     */

    private List<String> getMapKeyS() {
        mMapKeyS = new ArrayList<String>();
        for (Jxchz arryBean : mOrderList) {
            // A key is added only the first time it is seen, so the records (A,0), (B,1), (A,0)
            // yield the keys A0 then B1.
            if (!mMapKeyS.contains(arryBean.getSort3() + arryBean.getDiaoru()))
                mMapKeyS.add(arryBean.getSort3() + arryBean.getDiaoru());
        }
        return mMapKeyS;
    }

    public void clear() {
        // The list is the one passed in, so this also empties the caller's list; mMapKeyS is kept,
        // but getCount returns 0 because the map is empty.
        mOrderList.clear();
        mOrderListMap.clear();
        notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public int onDataChange(List<Jxchz> list) {
        // The new list reference replaces the old one before regrouping, and the returned count
        // reflects the rebuilt groups.
        this.mOrderList = list;
        initData();
        notifyDataSetChanged();
        return getCount();
    }

    @Override
    public int getCount() {
        return mOrderList == null ? 0 : mOrderListMap.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderListMap.get(mMapKeyS.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (contentView == null) {
            viewHolder = new ViewHolder();
            contentView = flater.inflate(R.layout.activity_chenck_workmxitem1, null);
            viewHolder.sortTxt = (TextView) contentView.findViewById(R.id.search_keytype);
            viewHolder.lvInfo = (ListView) contentView.findViewById(R.id.infoList);
            viewHolder.sortTxt.setTag(position);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        List<Jxchz> item = (List<Jxchz>) getItem(position);
        // Every group holds at least one record because each key came from a record in the same
        // list, so get(0) exists; its diaoru picks the label: 0 early shift, 1 middle shift, 2
        // late shift.
        if (item.get(0).getDiaoru().equals("0")) {
            viewHolder.sortTxt.setText(item.get(0).getSort3() + " 早班");
        } else if (item.get(0).getDiaoru().equals("1")) {
            viewHolder.sortTxt.setText(item.get(0).getSort3() + " 中班");
        } else if (item.get(0).getDiaoru().equals("2")) {
            viewHolder.sortTxt.setText(item.get(0).getSort3() + " 晚班");
        }
        // A fresh inner adapter is set on every bind, so a reused row shows the current group
        // rather than the one it last displayed.
        viewHolder.lvInfo.setAdapter(new CheckWorkInfoAdapter(mcontext, item));
        setListViewHeightBasedOnChildren(viewHolder.lvInfo);
        return contentView;
    }

    class ViewHolder {
        TextView sortTxt;
        ListView lvInfo;
    }

    /**
     * 根据所有子项的高度设置ListView的高度
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural height.
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度

        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three children of 40px each with a 2px divider give 120 + 2 × 2 = 124px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度

        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);//通过MarginLayoutParams修改其leftMargin、topMargin、rightMargin、bottomMargin
        // The params must be MarginLayoutParams for the cast above to succeed, and the margins are
        // in pixels.
        listView.setLayoutParams(params);
    }
}
