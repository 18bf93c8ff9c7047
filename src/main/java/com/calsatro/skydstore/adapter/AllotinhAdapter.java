/*
 * Feeds a ListView with Allotinh note headers, one row per note showing its number, date,
 * quantity, amount, operator, and source and destination warehouses. The adapter keeps the
 * caller's List reference itself. Changes made through addItem, deleteItem, upData, revokeNote or
 * clear are therefore visible to the caller too, and each of them refreshes the view.
 * getTotalAmount and getTotalMoney compute their totals over every row each time they are called.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Allotinh;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class AllotinhAdapter extends BaseAdapter {

    private Context context;
    private List<Allotinh> list;
    private LayoutInflater inflater;

    public AllotinhAdapter(Context context, List<Allotinh> list) {
        this.context = context;
        this.list = list;

        inflater = LayoutInflater.from(context);
    }

    /**
     * 修改数据后调用
     *
     * @param list 要显示的数据集合
     * @return 数据总条目
     */
    public int onDataChange(List<Allotinh> list) {
        // Replaces the backing list and returns the new row count, which is 0 when list is null
        // because of getCount.
        this.list = list;
        this.notifyDataSetChanged();

        return getCount();
    }

    /**
     * 增加信息
     *
     * @param sa Allotinh对象
     * @return data条目
     */
    public int addItem(Allotinh sa) {
        // Inserts at index 0 so the newest note shows at the top. Every existing row moves down by
        // one position.
        list.add(0, sa);
        notifyDataSetChanged();

        return getCount();
    }

    /**
     * 删除指定的条目
     *
     * @param position 指点位置
     * @return 数据总条目
     */
    public int deleteItem(int position) {
        // position must be between 0 and getCount()-1, or List.remove throws
        // IndexOutOfBoundsException.
        list.remove(position);
        notifyDataSetChanged();

        return getCount();
    }

    /**
     * 更新数据
     */
    public int upData(int position, Allotinh sa) {
        list.set(position, sa);
        notifyDataSetChanged();

        return getCount();
    }

    /**
     * 清除数据
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }
    /**
     * 把当前订单设置成未提交状态,并局部刷新
     * @param postion
     */
    public void revokeNote(int postion){
        Allotinh sa = list.get(postion);
        // Statetag "0" makes getView colour the note number with note_color. The same object is
        // changed in place and put back at its index.
        sa.setStatetag("0");
        list.set(postion,sa);
        notifyDataSetChanged();

    }
    /**
     * 获取订单中的总数据
     *
     */
    public int getTotalAmount() {
        // Parses each totalamt as a float, so a null or non-numeric value throws. For example "3"
        // and "2.5" sum to 5.5 before ArithUtils.subZeroAndDot turns the sum into the int that is
        // returned.
        float sum = 0;
        for (int i = 0; i < list.size(); i++) {
            String totalAmountCount = list.get(i).getTotalamt();
            sum += Float.parseFloat(totalAmountCount);
        }
        return ArithUtils.subZeroAndDot(sum);
    }
    /**
     * 获取当前订单中的总金额
     *
     */
    public double getTotalMoney() {
        double sum = 0;
        for (int i = 0; i < list.size(); i++) {
            String totalAmountCount = list.get(i).getTotalcurr();
            // Null or empty totalcurr counts as zero, so "12.5", "" and null add up to 12.5.
            if(totalAmountCount == null || totalAmountCount.equals("")){
                totalAmountCount="0";
            }
            sum += Double.parseDouble(totalAmountCount);
        }
        return sum;
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row is inflated only when there is no recycled view. Otherwise the ViewHolder
        // stored in the tag is reused and every field is rebound below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_allotouth_item, null);
            viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_allotouth_notenumber);
            viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_allotouth_notedate);
            viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_allotouth_notesum);
            viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_allotouth_notemoney);
            viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_allotouth_noteoperant);
            viewHolder.tv_shopout = (TextView) convertView.findViewById(R.id.tv_allotouth_noteshop_diaochu);
            viewHolder.tv_shopin = (TextView) convertView.findViewById(R.id.tv_allotouth_noteshop_diaoru);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        Allotinh sa = list.get(position);
        // Statetag must be integer text, otherwise Integer.parseInt throws NumberFormatException.
        int statetag = Integer.parseInt(sa.getStatetag());
        String noteDate = sa.getNotedate();
        // Keeps the first ten characters of notedate, which cuts a date-and-time string down to
        // its date part. A notedate shorter than ten characters throws.
        String dateNote = noteDate.substring(0, 10);
        viewHolder.tv_noteNo.setText(sa.getNoteno());
        viewHolder.tv_noteDate.setText(dateNote);

            viewHolder.tv_noteSum.setText(sa.getTotalamt());

        viewHolder.tv_noteMoney.setText(ArithUtils.format(0,sa.getTotalcurr()));
        viewHolder.tv_operant.setText(sa.getOperant());
        viewHolder.tv_shopout.setText(sa.getFromhousename());
        viewHolder.tv_shopin.setText(sa.getHousename());
        //0:打开单据    1:正常提交单据
        if(statetag == 0){
            viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));
        }else if(statetag == 1 ){
            viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_commit));
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_noteNo;//单据编号
        TextView tv_noteDate;//单据时间
        TextView tv_noteSum;//单据数量
        TextView tv_noteMoney;//单据金额
        TextView tv_operant;//制单人
        TextView tv_shopout;//调出仓库
        TextView tv_shopin;//调入仓库

    }
}
