/*
 * Feeds a ListView with Firsthouseh notes, one row per note showing its number, the first ten
 * characters of its note date, total amount, operant, house name and total curr. The note number
 * is coloured as draft or committed by statetag. The permission string is copied from
 * MainActivity.rolepublic in the constructor, and the total curr column is shown only when that
 * string starts with '1'. Mutators add at the head, replace, remove or mark a note as draft, and
 * each calls notifyDataSetChanged. getTotalAmount and getTotalMoney fold the current list into
 * totals.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Firsthouseh;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

/**
 * 期初入库数据适配器
 *
 */
public class FirsthousehAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Firsthouseh> list;
    private Context context;
    private String rolepublic;//权限控制字段

    public FirsthousehAdapter(Context context, List<Firsthouseh> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        // Read only here, so a later change to MainActivity.rolepublic reaches only adapters built
        // afterwards.
        rolepublic = MainActivity.rolepublic;//权限控制
    }

    /**
     * Swaps in the new list reference and returns its size. A null list shows as empty because
     * getCount checks for it.
     */
    public int onDataChange(List<Firsthouseh> list) {
        this.list = list;
        notifyDataSetChanged();
        return getCount();
    }

    public int addItem(Firsthouseh firsthouseh) {
        list.add(0, firsthouseh);// 添加到List头部
        notifyDataSetChanged();
        return getCount();
    }

    public int deleteItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

    public int upData(int position, Firsthouseh firsthouseh) {
        list.set(position, firsthouseh);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * 清空单据
     *
     */
    public void clear() {
        list.clear();// 清空list链表
        notifyDataSetChanged();
    }

    /**
     * 撤销草稿单
     */
    public void revokeNote(int postion) {

        // Changes the entry in place to statetag "0", so on the next redraw getView paints its
        // number in the draft colour.
        Firsthouseh f = list.get(postion);
        f.setStatetag("0");//单据状态为草稿
        list.set(postion, f);

        notifyDataSetChanged();

    }

    public int getTotalAmount() {
        // Every totalamt must parse as a float, since Float.parseFloat throws on null or empty;
        // getTotalMoney instead counts those as 0. The float sum is passed to
        // ArithUtils.subZeroAndDot to produce the returned int.
        float sum = 0;
        for (int i = 0; i < list.size(); i++) {
            sum += Float.parseFloat(list.get(i).getTotalamt());
        }

        return ArithUtils.subZeroAndDot(sum);
    }

    public double getTotalMoney() {
        // Adds up totalcurr, counting null or empty as 0; "10.5", null and "4" give 14.5. The raw
        // double is returned without rounding.
        double sun = 0;
        double sun3 = 0;

        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i).getTotalcurr();
            if (str == null || str.equals("")) {
                str = "0";
            }
            sun3 = Double.parseDouble(str);
            sun = sun3 + sun;
        }
        return sun;
    }

    @Override
    public int getCount() {

        // A null list counts as zero rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int pos) {
        return list.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflates and caches the six TextViews only when no recycled view is offered; otherwise
        // it reuses the ViewHolder stored in the tag. For that reason every field below is set on
        // each bind, overwriting what the previous row showed.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_firsthouseh_item, null);
            vh.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_firsthouseh_notenumber);//单据编号
            vh.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_firsthouseh_notedate);//单据日期
            vh.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_firsthouseh_notesum);//总数
            vh.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_firsthouseh_notemoney);//总金额
            vh.tv_operant = (TextView) convertView.findViewById(R.id.tv_firsthouseh_noteoperant);//操作员
            vh.tv_shop = (TextView) convertView.findViewById(R.id.tv_firsthouseh_noteshop);//店铺名称
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Firsthouseh f = list.get(position);
        // statetag must be an integer string, or parseInt throws NumberFormatException.
        int houseid = Integer.parseInt(f.getStatetag());    //获取状态（草稿单与一般单的区别）

        String datetime = f.getNotedate();
        // Keeps the first ten characters of notedate. A shorter string throws
        // StringIndexOutOfBoundsException.
        String date = datetime.substring(0, 10);

        vh.tv_noteNo.setText(f.getNoteno());            //单据号
        vh.tv_noteDate.setText(date);                   //操作日期
        vh.tv_noteSum.setText(f.getTotalamt());       //总数量
        vh.tv_operant.setText(f.getOperant());          //操作人
        vh.tv_shop.setText(f.getHousename());         //仓库名
        // Colour is set only for 0 and 1, so for any other state a recycled row keeps its previous
        // colour.
        if (houseid == 0) {
            vh.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));// 草稿理视图显示颜色
        } else if (houseid == 1) {
            vh.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_commit));// 正式单理视图显示颜色
        }

        //判断，商品总金额是否显示
        if (rolepublic == null) {
            vh.tv_noteMoney.setText("***");
        } else if (rolepublic.charAt(0) == '1') {
            vh.tv_noteMoney.setText(f.getTotalcurr());
        } else {
            vh.tv_noteMoney.setText("***");
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_noteNo; // 单号
        TextView tv_noteDate; // 日期
        TextView tv_noteSum; // 总数量
        TextView tv_noteMoney; // 总金额
        TextView tv_operant; // 操作员
        TextView tv_shop; // 仓库名
    }

}
