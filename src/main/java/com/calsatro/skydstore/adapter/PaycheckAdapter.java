/*
 * Binds pay-check records to horizontally scrollable rows of date, remark, amounts, note number
 * and house name. Each newly inflated row's scroll view is handed to the hosting PaychecklActivity
 * through addHViews, so the activity can scroll all rows together. Amounts equal to the string
 * "0.00" are drawn in a muted color. A reused row first gets its original colors back, so the
 * muted color does not carry over. Taps on a note number go to the supplied MyItemClickListener,
 * with the row position read from the view's tag.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.PaychecklActivity;
import com.calsatro.skydstore.domain.Paycheck;
import com.calsatro.skydstore.view.MyScrollView5;

import java.util.List;

public class PaycheckAdapter extends BaseAdapter {
    private PaychecklActivity context;
    private LayoutInflater inflater;
    private MyItemClickListener myClickListener;

    // 点击事件的接口
    public static abstract class MyItemClickListener implements View.OnClickListener {
        public abstract void MyClick(View v, int position);

        @Override
        public void onClick(View v) {
            MyClick(v, (Integer) v.getTag());
        }
    }

    private List<Paycheck> list;

    public PaycheckAdapter(Context context, List<Paycheck> list, MyItemClickListener myClickListener) {
        // The context must be a PaychecklActivity, or this cast throws ClassCastException; getView
        // needs its tag field and addHViews.
        this.context = (PaychecklActivity) context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.myClickListener = myClickListener;
    }


    @Override
    public int getCount() {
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

    public void updateData(List<Paycheck> newlist) {
        this.list = newlist;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // 没有可复用的convertView时才实例化布局
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // 通过LayoutInflater实例化布局
            convertView = inflater.inflate(R.layout.activity_paycheckl_item, null);
            viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.sort1);
            viewHolder.remarkTxt = (TextView) convertView.findViewById(R.id.sort2);
            viewHolder.paywithTxt = (TextView) convertView.findViewById(R.id.sort3);
            viewHolder.paiedTxt = (TextView) convertView.findViewById(R.id.sort4);
            viewHolder.balanceTxt = (TextView) convertView.findViewById(R.id.sort5);
            viewHolder.notenoTxt = (TextView) convertView.findViewById(R.id.sort6);
            viewHolder.houseNameTxt= (TextView) convertView.findViewById(R.id.sort7);
            // When the activity's tag is 1 the house-name column is hidden; this is decided only
            // when a row is first inflated.
            if(context.tag==1){
                viewHolder.houseNameTxt.setVisibility(View.GONE);
            }
            //实例化自定义的HScrollView
            viewHolder.scroll = (MyScrollView5) convertView.findViewById(R.id.Payscroll_item);

            //每加载一行数据，将这一行的scrollView交给PaychecklActivity统一控制滚动
            context.addHViews((MyScrollView5) convertView.findViewById(R.id.Payscroll_item));
            // Keeps the layout's default text colors so that a reused row can be restored before
            // the zero checks below.
            viewHolder.textColors = viewHolder.paywithTxt.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            // 通过tag找到缓存的布局
            viewHolder = (ViewHolder) convertView.getTag();
            // Restores the default colors; without this, a row that once showed "0.00" would keep
            // the muted color for later nonzero amounts.
            viewHolder.paywithTxt.setTextColor(viewHolder.textColors);
            viewHolder.paiedTxt.setTextColor(viewHolder.textColors);
            viewHolder.balanceTxt.setTextColor(viewHolder.textColors);
        }
        // The tags are refreshed on every bind, so a click on a reused row reports its current
        // position.
        viewHolder.dateTxt.setTag(position);
        viewHolder.notenoTxt.setTag(position);

        Paycheck p = list.get(position);

        //在view中为自定义的滚动条加值
        viewHolder.dateTxt.setText(p.getDate());
        viewHolder.remarkTxt.setText(p.getRemark());
        // The comparison is on the exact string: "0.00" is muted, but "0" or "0.0" is not.
        if (p.getPayWith().equals("0.00")) {
            viewHolder.paywithTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
        }
        viewHolder.paywithTxt.setText(p.getPayWith());
        if (p.getPaied().equals("0.00")) {
            viewHolder.paiedTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
        }
        viewHolder.paiedTxt.setText(p.getPaied());
        if (p.getBalance().equals("0.00")) {
            viewHolder.balanceTxt.setTextColor(context.getResources().getColor(R.color.common_underline));
        }
        viewHolder.balanceTxt.setText(p.getBalance());

        viewHolder.notenoTxt.setText(p.getNoteno());
        //监听事件
        viewHolder.notenoTxt.setOnClickListener(myClickListener);
        viewHolder.houseNameTxt.setText(p.getHouseName());
        return convertView;
    }

    //定义一个内部类ViewHolder，规定一个Item中的布局
    class ViewHolder {
        TextView dateTxt;
        TextView notenoTxt;
        TextView remarkTxt;
        TextView paywithTxt;
        TextView paiedTxt;
        TextView balanceTxt;
        TextView houseNameTxt;
        MyScrollView5 scroll;
        ColorStateList textColors;
    }

}
