/*
 * Shows summary rows built from SortBean values: a label made from sort1 and sort2, optional
 * colour and size lines from sort3 and sort4, then amount, factamt, balamt and curr. updateDate
 * swaps in a new list and refreshes, and a null list gives zero rows. A value of exactly "0" is
 * shown as a grey hint instead of text, and the curr column is hidden unless
 * MainActivity.rolepublic starts with '1'.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.SortBean;

import java.util.List;

public class PurchaseOrderhzAdapter extends BaseAdapter {
    private List<SortBean> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Keeps the list by reference; it may be null because getCount checks for that.
     */
    public PurchaseOrderhzAdapter(Context context, List<SortBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows no rows rather than failing.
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

    /**
     * Replaces the list by reference and refreshes; null is allowed.
     */
    public void updateDate(List<SortBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;

        // rows are always inflated anew, never recycled
        if (true) {
            holder = new ViewHolder();
            contentView = inflater.inflate(R.layout.activity_purchase_orderhz_item,
                    null);
            holder.sort1Txt = (TextView) contentView
                    .findViewById(R.id.sunmmary_item);
            holder.tv_amount = (TextView) contentView
                    .findViewById(R.id.tv_item_amount);
            holder.colorTxt = (TextView) contentView.findViewById(R.id.color_item);
            holder.sizeTxt = (TextView) contentView.findViewById(R.id.size_item);
            holder.tv_factamt = (TextView) contentView.findViewById(R.id.tv_item_factamt);
            holder.tv_balamt = (TextView) contentView.findViewById(R.id.tv_item_balamt);
            holder.currTxt = (TextView) contentView.findViewById(R.id.curr_item);
            holder.sort1Txt.setTag(position);
            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        SortBean sortbean = list.get(position);
        String sort1 = sortbean.getSort1();
        String sort2 = sortbean.getSort2();
        String sort3 = sortbean.getSort3();
        String sort4 = sortbean.getSort4();
        // Null or empty sort1 becomes "", so the equals check and the concatenation below never
        // work on null.
        if (TextUtils.isEmpty(sort1)) {
            sort1 = "";
        }
        // When sort1 is "12", sort2 alone is the label and colorTxt shows sort4 above sort3 on two
        // lines; sizeTxt keeps its layout visibility.
        if (sort1.equals("12")) {
            holder.sort1Txt.setText(sort2);
            holder.colorTxt.setVisibility(View.VISIBLE);
            holder.colorTxt.setText(sort4+"\r\n"+sort3);
        } else {
            // Otherwise sort2 goes on the line above sort1, e.g. sort1 "A" and sort2 "B" give
            // "B\r\nA"; with sort1 empty, "B\r\n" is trimmed to "B".
            if (!TextUtils.isEmpty(sort2)) {
                sort1 = sort2 + "\r\n" + sort1;
            }
            holder.sort1Txt.setText(sort1.trim());
            // The colour and size lines are made visible only when their value is non-empty;
            // because every row is newly inflated, an empty value leaves the layout default.
            if (!TextUtils.isEmpty(sort3)) {
                holder.colorTxt.setVisibility(View.VISIBLE);
                holder.colorTxt.setText(sort3);
            }
            if (!TextUtils.isEmpty(sort4)) {
                holder.sizeTxt.setVisibility(View.VISIBLE);
                holder.sizeTxt.setText(sort4);
            }
        }
        String amount = sortbean.getAmount();
        String factamt = sortbean.getFactamt();
        String balamt = sortbean.getBalamt();
        String curr = sortbean.getCurr();
        // Exactly "0" is set as a hint in common_underline colour and the text stays empty, so
        // zeros look faded; "0.00" or any other form is set as normal text. The same rule is used
        // for factamt, balamt and curr below.
        if (!TextUtils.isEmpty(amount) && "0".equals(amount)) {
            holder.tv_amount.setHint(amount);
            holder.tv_amount.setHintTextColor(ContextCompat.getColor(context, R.color.common_underline));
        } else {
            holder.tv_amount.setText(amount);
        }
        if(!TextUtils.isEmpty(factamt)&& "0".equals(factamt)){
            holder.tv_factamt.setHint(factamt);
            holder.tv_factamt.setHintTextColor(ContextCompat.getColor(context, R.color.common_underline));
        }else {
            holder.tv_factamt.setText(sortbean.getFactamt());
        }
        if(!TextUtils.isEmpty(balamt)&& "0".equals(balamt)){
            holder.tv_balamt.setHint(balamt);
            holder.tv_balamt.setHintTextColor(ContextCompat.getColor(context, R.color.common_underline));
        }else {
            holder.tv_balamt.setText(sortbean.getBalamt());
        }
        if(!TextUtils.isEmpty(curr)&& "0".equals(curr)){
            holder.currTxt.setHint(curr);
            holder.currTxt.setHintTextColor(ContextCompat.getColor(context, R.color.common_underline));
        }else {
            holder.currTxt.setText(sortbean.getCurr());
        }
        // Reads the static MainActivity.rolepublic on every bind, so a change takes effect on the
        // next refresh; "null" or a first character other than '1' hides curr.
        if ("null".equals(MainActivity.rolepublic)||MainActivity.rolepublic.charAt(0) != '1') {
            holder.currTxt.setVisibility(View.GONE);
        }
        return contentView;
    }

    class ViewHolder {
        TextView sort1Txt;
        TextView tv_amount;
        TextView tv_factamt;
        TextView tv_balamt;
        TextView colorTxt;
        TextView sizeTxt;
        TextView currTxt;
    }

}
