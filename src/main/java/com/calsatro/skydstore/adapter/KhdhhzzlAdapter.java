/*
 * Binds a list of SortBean rows to row views. Each row shows a label, optional color and size
 * lines, and four numeric fields. getView builds the label from sort1 and sort2, and uses a
 * different arrangement when sort1 is "12". Zero amounts are shown as hints in the
 * common_underline color instead of as text. updateDate swaps the backing list and redraws. The
 * currency field is hidden unless the first character of MainActivity.rolepublic is '1'.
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

public class KhdhhzzlAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * May be null, in which case getCount reports 0 rows.
     */
    private List<SortBean> list;
    private Context context;

    public KhdhhzzlAdapter(Context context, List<SortBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Assumes a non-null list and a position below getCount(). A null list throws here.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list appear on the next redraw.
     */
    public void updateDate(List<SortBean> list){
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The condition is constant, so every call inflates a fresh row and ignores convertView.
        // Because of this, the color and size views start from their layout visibility on each
        // row, and only the branches below make them VISIBLE.
        if (true) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_cust_order_item, null);
            viewHolder.sort1Txt = (TextView) convertView.findViewById(R.id.sunmmary_item);
            viewHolder.tv_amount = (TextView) convertView.findViewById(R.id.tv_item_amount);
            viewHolder.colorTxt = (TextView)convertView.findViewById(R.id.color_item);
            viewHolder.sizeTxt = (TextView)convertView.findViewById(R.id.size_item);
            viewHolder.tv_factamt = (TextView) convertView.findViewById(R.id.tv_item_factamt);
            viewHolder.tv_balamt = (TextView) convertView.findViewById(R.id.tv_item_balamt);
            viewHolder.currTxt = (TextView)convertView.findViewById(R.id.curr_item);
            // The label view is tagged with the row position it was built for.
            viewHolder.sort1Txt.setTag(position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SortBean sortbean = list.get(position);
        String sort1 = sortbean.getSort1();
        String sort2 = sortbean.getSort2();
        String sort3 = sortbean.getSort3();
        String sort4 = sortbean.getSort4();
        // Turns a null sort1 into "" so the equals check below cannot throw.
        if (TextUtils.isEmpty(sort1)){
            sort1 ="";
        }
        // Code "12" puts sort2 in the label and stacks sort4 above sort3 in the color view,
        // leaving sizeTxt untouched. Example: sort2 "A", sort3 "B", sort4 "C" gives label "A" and
        // color "C\r\nB".
        if (sort1.equals("12")){
            viewHolder.sort1Txt.setText(sort2);
            viewHolder.colorTxt.setVisibility(View.VISIBLE);
            viewHolder.colorTxt.setText(sort4 + "\r\n" + sort3);
        }else {
            // Any other code puts sort2 above sort1 when sort2 is present. The trim drops the line
            // break when sort1 is empty, so sort2 "X" with sort1 "" shows just "X".
            String sort = sort1;
            if (!TextUtils.isEmpty(sort2)){
                sort = sort2 + "\r\n" + sort1;
            }
            viewHolder.sort1Txt.setText(sort.trim());
            if (!TextUtils.isEmpty(sort3)) {
                viewHolder.colorTxt.setVisibility(View.VISIBLE);
                viewHolder.colorTxt.setText(sort3);
            }
            if (!TextUtils.isEmpty(sort4)){
                viewHolder.sizeTxt.setVisibility(View.VISIBLE);
                viewHolder.sizeTxt.setText(sort4);
            }
        }
        String amount = sortbean.getAmount();
        String factamt = sortbean.getFactamt();
        String balamt = sortbean.getBalamt();
        String curr = sortbean.getCurr();
        // A value of exactly "0" is shown as a hint in the common_underline color, so the text
        // stays empty and the hint appears. Any other value, including null or empty, is set as
        // text. The three amount checks below follow the same rule.
        if (!TextUtils.isEmpty(amount)&&"0".equals(amount)){
            viewHolder.tv_amount.setHint(amount);
            viewHolder.tv_amount.setHintTextColor(ContextCompat.getColor(context,R.color.common_underline));
        }else {
            viewHolder.tv_amount.setText(amount);
        }
        if (!TextUtils.isEmpty(factamt)&&"0".equals(factamt)){
            viewHolder.tv_factamt.setHint(factamt);
            viewHolder.tv_factamt.setHintTextColor(ContextCompat.getColor(context,R.color.common_underline));
        }else {
            viewHolder.tv_factamt.setText(sortbean.getFactamt());
        }
        if (!TextUtils.isEmpty(balamt)&&"0".equals(balamt)){
            viewHolder.tv_balamt.setHint(balamt);
            viewHolder.tv_balamt.setHintTextColor(ContextCompat.getColor(context,R.color.common_underline));
        }else{
            viewHolder.tv_balamt.setText(sortbean.getBalamt());
        }
        if (!TextUtils.isEmpty(curr)&&"0".equals(curr)){
            viewHolder.currTxt.setHint(curr);
            viewHolder.currTxt.setHintTextColor(ContextCompat.getColor(context,R.color.common_underline));
        }else{
            viewHolder.currTxt.setText(sortbean.getCurr());
        }
        // MainActivity.rolepublic must be non-empty, or charAt(0) throws.
        if (MainActivity.rolepublic.charAt(0) != '1') { // 权限
            viewHolder.currTxt.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the row's view lookups. Since rows are rebuilt on each call, it is filled fresh every
     * time.
     */
    class ViewHolder {
        TextView sort1Txt;
        TextView colorTxt;
        TextView sizeTxt;
        TextView tv_amount;
        TextView tv_factamt;
        TextView tv_balamt;
        TextView currTxt;
    }
}
