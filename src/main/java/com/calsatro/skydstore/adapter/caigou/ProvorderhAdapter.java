/*
 * Feeds a ListView with Provorderh order records, drawing each into the activity_wareinh_item row
 * layout through a cached ViewHolder. The caller's list is kept by reference, so each mutator
 * edits that same list and then calls notifyDataSetChanged to redraw; most return the new count.
 * getView switches the quantity line between a plain total and an ordered/shipped/unshipped
 * breakdown. Money appears only when the role string copied from MainActivity at construction
 * starts with '1', and the two total methods sum quantity and money over the whole list.
 */
package com.calsatro.skydstore.adapter.caigou;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class ProvorderhAdapter extends BaseAdapter {

    private List<Provorderh> list;
    private LayoutInflater inflater;
    private String rolepublic;
    private Context context;

    public ProvorderhAdapter(Context context, List<Provorderh> list) {

        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        // The role is read once here, so a later change to MainActivity.rolepublic does not reach
        // this adapter until a new one is built.
        this.rolepublic = MainActivity.rolepublic;
    }


    /**
     * Swaps in the new list reference rather than copying its items; with a null list getCount
     * reports 0.
     */
    public int onDataChange(List<Provorderh> List) {
        this.list = List;
        notifyDataSetChanged();
        return getCount();
    }

    // 增加一个项目
    public int addItem(Provorderh provorderh) {
        // Index 0 puts the new record at the top of the list rather than the end.
        list.add(0, provorderh);
        notifyDataSetChanged();
        return getCount();
    }

    // 从集合中删除一个项目
    public int deleteItem(int position) {
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }

    // 为某一个项目重新赋值
    public int upData(int position, Provorderh provorderh) {

        list.set(position, provorderh);
        notifyDataSetChanged();
        return getCount();
    }

    // 修改单据的完成标记
    public void updateObverbjState(int position, int overbj) {
        // The record is changed in place, so any other holder of this same object sees the new
        // overbj value too.
        Provorderh provorderh = list.get(position);
        provorderh.setOverbj(overbj);
        list.set(position, provorderh);
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the caller's list as well, because the adapter holds the same reference.
        list.clear();
        notifyDataSetChanged();
    }

    //撤销单据
    public void revokeNote(int postion) {
        Provorderh provorderh = list.get(postion);
        // A statetag of "0" makes getView color the note number with note_color.
        provorderh.setStatetag("0");
        list.set(postion, provorderh);
        notifyDataSetChanged();
    }

    /**
     * 计算总的数量
     */
    public int getTotalAmount() {
        int returnInt = 0;
        for (int i = 0; i < list.size(); i++) {
            String mAmount = list.get(i).getTotalamt();
            // Drops everything from the last dot on, so "12.50" becomes "12" and adds 12;
            // fractions are cut, not rounded, and text Integer.parseInt cannot read throws
            // NumberFormatException.
            if (mAmount.contains(".")) {
                mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
            }

            returnInt += Integer.parseInt(mAmount);
        }
        return returnInt;
    }

    /**
     * 计算总的金额
     */
    public double getTotalMoney() {
        double returnInt = 0.0;
        for (int i = 0; i < list.size(); i++) {
            returnInt += Double.parseDouble(list.get(i).getTotalcurr());
        }
        return returnInt;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_wareinh_item, null);
            viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_notenumber);
            viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_notedate);
            viewHolder.tv_noteProvider = (TextView) convertView.findViewById(R.id.tv_noteprovider);
            viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_notesum);
            viewHolder.tv_noteSumLeft = (TextView) convertView.findViewById(R.id.textview1);
            // The label text and both pixel text sizes from the freshly inflated layout are saved
            // so a recycled row that was switched to the 13sp breakdown can be restored to its
            // original look.
            viewHolder.sumLeftText = viewHolder.tv_noteSumLeft.getText();
            viewHolder.sumTextSize = viewHolder.tv_noteSum.getTextSize();
            viewHolder.sumLeftTextSize = viewHolder.tv_noteSumLeft.getTextSize();
            viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_notemoney);
            viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_noteoperant);
            viewHolder.iv_complete = (ImageView) convertView.findViewById(R.id.iv_complete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Provorderh provorderh = list.get(position);
        int statetag = Integer.parseInt(provorderh.getStatetag());
        // Keeps the first ten characters of notedate; a shorter string throws
        // StringIndexOutOfBoundsException.
        String notedate = provorderh.getNotedate().substring(0, 10);
        viewHolder.tv_noteNo.setText(provorderh.getNoteno());
        viewHolder.tv_noteDate.setText(notedate);
        viewHolder.tv_noteProvider.setText(provorderh.getProvname());
        viewHolder.tv_noteSum.setText(provorderh.getTotalamt());
        // The rolepublic check below overwrites this text with either the raw totalcurr or a "***"
        // mask.
        viewHolder.tv_noteMoney.setText(ArithUtils.format(0, provorderh.getTotalcurr()));
        viewHolder.tv_operant.setText(provorderh.getOperant());

        String totalamt = provorderh.getTotalamt();
        String totalfactamt = provorderh.getTotalfactamt();
        int overbj = provorderh.getOverbj();

        // With no shipped total the row shows only totalamt and restores the saved label and
        // sizes; otherwise the sum line lists ordered, shipped and the ArithUtils.sub result at
        // 13sp.
        if (TextUtils.isEmpty(totalfactamt)) {
            viewHolder.tv_noteSum.setText(totalamt);
            viewHolder.tv_noteSumLeft.setText(viewHolder.sumLeftText);
            viewHolder.tv_noteSum.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.sumTextSize);
            viewHolder.tv_noteSumLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.sumLeftTextSize);
        } else {
            String unFinishSum = ArithUtils.sub(totalamt, totalfactamt);
            viewHolder.tv_noteSumLeft.setText("订货数:");
            viewHolder.tv_noteSum.setText(totalamt + " 已发货:" + totalfactamt + " 未发货:" + unFinishSum);
            viewHolder.tv_noteSum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            viewHolder.tv_noteSumLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        }
        // statetag 0 and 1 select the note_color and note_commit colors respectively.
        if (statetag == 0) {
            viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));
        } else if (statetag == 1) {
            viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_commit));
        }
        // overbj 1 shows the complete icon; any other value hides it, which also clears it on
        // recycled rows.
        if (overbj == 1) {
            viewHolder.iv_complete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_complete.setVisibility(View.GONE);
        }
        // Only a role whose first character is '1' shows the raw totalcurr; a null, empty or other
        // role masks the money as "***".
        if (!TextUtils.isEmpty(rolepublic)) {
            if (rolepublic.charAt(0) != '1') {
                viewHolder.tv_noteMoney.setText("***");
            } else {
                viewHolder.tv_noteMoney.setText(provorderh.getTotalcurr());
            }
        } else {
            viewHolder.tv_noteMoney.setText("***");
        }

        return convertView;
    }

    /**
     * Caches the row's views plus the original label text and pixel sizes, stored as the
     * convertView tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView tv_noteNo;
        TextView tv_noteDate;
        TextView tv_noteProvider;
        TextView tv_noteSum;
        TextView tv_noteSumLeft;
        CharSequence sumLeftText;
        float sumTextSize;
        float sumLeftTextSize;
        TextView tv_noteMoney;
        TextView tv_operant;
        ImageView iv_complete;
    }
}
