/*
 * Backs a list of income records that carry a payment method: each Incomecurr becomes one row with
 * note number, date, payment method name, operator, customer and amount, and the note number is
 * coloured by statetag. The edit methods change the held list and then call notifyDataSetChanged
 * so the view redraws; updateItem and addItem first reformat the amount to two decimals. getSun
 * totals the amounts of all rows as a two-decimal string.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Incomecurr;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 现金
 *
 */
public class IncomecurrAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater flater;
    private List<Incomecurr> list;
    private double sun;
    private double sun2;

    public IncomecurrAdapter(Context context, List<Incomecurr> list) {
        this.context = context;
        this.list = list;
        flater = LayoutInflater.from(context);
    }

    // 更新列表项
    public void updateItem(int selected, Incomecurr incomeData) {
        // Parses and then formats with "####0.00", so "7" is stored as "7.00"; a non-numeric
        // amount throws NumberFormatException before the list is touched.
        double curr = Double.parseDouble(incomeData.getCurr());
        DecimalFormat df = new DecimalFormat("####0.00");
        incomeData.setCurr(df.format(curr));
        list.set(selected, incomeData);
        notifyDataSetChanged();
    }

    // 添加一个元素
    public int addItem(Incomecurr incomeData) {
        double curr = Double.parseDouble(incomeData.getCurr());
        DecimalFormat df = new DecimalFormat("####0.00");
        incomeData.setCurr(df.format(curr));
        // Index 0 puts the new record at the top; the result is the new row count.
        list.add(0, incomeData);
        notifyDataSetChanged();
        return this.getCount();
    }

    // 删除列表项
    public int deleteItem(int selected) {
        list.remove(selected);
        notifyDataSetChanged();
        return this.getCount();
    }

    // 清空
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows.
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

    // 获得View
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // viewHolder starts as null, so a fresh row is inflated on each call and the convertView
        // argument is not reused.
        ViewHolder viewHolder = null;
        // 每次都重新加载布局
        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            convertView = flater.inflate(R.layout.activity_income_item, null);
            viewHolder.notenoTxt = (TextView) convertView
                    .findViewById(R.id.noteno_view_in);
            viewHolder.dateTxt = (TextView) convertView
                    .findViewById(R.id.notedate_view_in);
            // The layout's commonnamem_view_in column shows the payment method name for these
            // records.
            viewHolder.paywayTxt = (TextView) convertView
                    .findViewById(R.id.commonnamem_view_in);
            viewHolder.operantTxt = (TextView) convertView
                    .findViewById(R.id.operant_view_in);
            viewHolder.custnameTxt = (TextView) convertView
                    .findViewById(R.id.custname_view_in);
            viewHolder.currTxt = (TextView) convertView
                    .findViewById(R.id.curr_view_in);
            viewHolder.notenoTxt.setTag(position);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Incomecurr income = list.get(position);

        int statetag = income.getStatetag();

        // All six texts are set whatever the statetag; only the note number's colour depends on
        // it.
        viewHolder.notenoTxt.setText(income.getNoteno());
        viewHolder.dateTxt.setText(income.getNotedate());
        viewHolder.paywayTxt.setText(income.getPayname());
        viewHolder.operantTxt.setText(income.getOperant());
        viewHolder.custnameTxt.setText(income.getCustname());
        viewHolder.currTxt.setText(income.getCurr());

        // 1 uses note_commit and 0 uses note_color; any other value keeps the text colour the
        // layout defines.
        if (statetag == 1) {

            viewHolder.notenoTxt.setTextColor(ContextCompat.getColor(context,
                    R.color.note_commit));
        } else if (statetag == 0) {

            viewHolder.notenoTxt.setTextColor(ContextCompat.getColor(context,
                    R.color.note_color));

        }
        return convertView;
    }

    class ViewHolder {
        TextView notenoTxt;// 单据
        TextView dateTxt;// 日期
        TextView paywayTxt;// 付款方式
        TextView operantTxt;// 业务
        TextView custnameTxt; // 客户
        TextView currTxt;// 金额

    }

    // 更新当前listview
    public void onDateChanged(List<Incomecurr> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Each amount must parse as a number: a null or empty amount throws here. Rows "7.00" and
     * "2.50" give "9.50", and no rows give "0.00".
     */
    public String getSun() {
        sun = 0;
        sun2 = 0;

        for (int i = 0; i < list.size(); i++) {
            sun2 = Double.parseDouble(list.get(i).getCurr());
            sun = sun2 + sun;
        }
        // Because -0.0 == 0 is true, this turns a negative-zero sum into positive zero before
        // formatting.
        if (sun == 0) {
            sun = 0;
        }

        DecimalFormat df = new DecimalFormat("####0.00");

        return df.format(sun);
    }

}
