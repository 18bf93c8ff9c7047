/*
 * Lists opening-balance FirstIncome receipts in a ListView and keeps their amounts as two-decimal
 * strings. addItem and updateItem parse the curr amount and reformat it before storing it.
 * deleteItem and clear edit the list, and getSun adds up the amounts of all rows into a total
 * string. getView inflates a new row on every call and colours the note number by statetag.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.FirstIncome;

import java.text.DecimalFormat;
import java.util.List;

public class FirstIncomeAdapter extends BaseAdapter {

    private Context context;
    private List<FirstIncome> list;
    private LayoutInflater flater;
    /**
     * Running totals used only inside getSun. They are reset at its start, so repeated calls do
     * not accumulate.
     */
    private double sun = 0;
    private double sun2 = 0;


    public FirstIncomeAdapter(Context context, List<FirstIncome> list) {
        this.context = context;
        this.list = list;
        flater = LayoutInflater.from(context);
    }

    /**
     * Parses curr as a double and stores it with two decimals, e.g. "12.5" becomes "12.50". A null
     * or non-numeric amount throws before the list changes. The item goes to the head, and the new
     * count is returned.
     */
    public int addItem(FirstIncome firstIncome) {
        double curr = Double.parseDouble(firstIncome.getCurr());
        // The pattern has no grouping separator, so 1234567.891 formats as 1234567.89, rounded
        // half-even by DecimalFormat's default.
        DecimalFormat df = new DecimalFormat("####0.00");
        firstIncome.setCurr(df.format(curr));
        list.add(0, firstIncome);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Formats the amount the same way as addItem, then replaces the entry at position, which must
     * be in range.
     */
    public void updateItem(int position, FirstIncome firstIncome) {
        double curr = Double.parseDouble(firstIncome.getCurr());
        DecimalFormat df = new DecimalFormat("####0.00");
        firstIncome.setCurr(df.format(curr));
        list.set(position, firstIncome);
        notifyDataSetChanged();
    }

    public int deleteItem(int position) {

        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // No null check here, so onDateChanged must not be given null.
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
     * 数据集变化
     *
     * @param aList
     */
    public void onDateChanged(List<FirstIncome> aList) {
        this.list = aList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // 每次都重新创建条目视图
        if (viewHolder == null) {
            viewHolder = new ViewHolder();

            contentView = flater.inflate(R.layout.common_receipts, null);

            viewHolder.notenoTxt = (TextView) contentView.findViewById(R.id.tv_common_noteno);
            viewHolder.dateTxt = (TextView) contentView.findViewById(R.id.tv_common_date);
            viewHolder.nameTxt = (TextView) contentView.findViewById(R.id.tv_common_name);
            viewHolder.operantTxt = (TextView) contentView.findViewById(R.id.tv_common_operant);
            viewHolder.codeTxt = (TextView) contentView.findViewById(R.id.tv_common_code);
            viewHolder.currTxt = (TextView) contentView.findViewById(R.id.tv_common_curr);
            viewHolder.notenoTxt.setTag(position);
            contentView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        FirstIncome firstIncome = list.get(position);
        int statetag = firstIncome.getStatetag();
        // Both branches fill the same fields and differ only in the note-number colour:
        // note_commit for 1 and note_color for 0. Any other statetag leaves the row as it was
        // inflated.
        if (statetag == 1) {
            viewHolder.notenoTxt.setText(firstIncome.getNoteno());
            viewHolder.notenoTxt.setTextColor(context.getResources().getColor(R.color.note_commit));
            // getDate must not be null, because trim is called on it.
            viewHolder.dateTxt.setText(firstIncome.getDate().trim());
            viewHolder.nameTxt.setText(firstIncome.getCustname());
            viewHolder.operantTxt.setText(firstIncome.getOperant());
            viewHolder.codeTxt.setText("<期初>");
            viewHolder.currTxt.setText(firstIncome.getCurr());

        } else if (statetag == 0) {
            viewHolder.notenoTxt.setText(firstIncome.getNoteno());
            viewHolder.notenoTxt.setTextColor(context.getResources().getColor(R.color.note_color));
            viewHolder.dateTxt.setText(firstIncome.getDate().trim());
            viewHolder.nameTxt.setText(firstIncome.getCustname());
            viewHolder.operantTxt.setText(firstIncome.getOperant());
            viewHolder.codeTxt.setText("<期初>");
            viewHolder.currTxt.setText(firstIncome.getCurr());
        }

        return contentView;
    }

    /*
     * ViewHoler
     */
    class ViewHolder {
        TextView notenoTxt;
        TextView dateTxt;
        TextView nameTxt;
        TextView operantTxt;
        TextView codeTxt;
        TextView currTxt;

    }

    /**
     * Sums each row's curr, counting null or empty as 0, and returns the total with two decimals:
     * "12.50", "" and "3.25" give "15.75". A non-numeric amount throws NumberFormatException.
     */
    public String getSun() {
        sun = 0;
        sun2 = 0;
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i).getCurr();
            if (s == null || s.equals("")) {
                s = "0";
            }
            sun2 = Double.parseDouble(s);
            sun = sun + sun2;
        }
        DecimalFormat df = new DecimalFormat("####0.00");
        return df.format(sun);
    }

}
