/*
 * Feeds a ListView with one row per Wareouth note, built from the activity_wareouth_item layout.
 * The adapter keeps the caller's list (or the one later passed to onDataChange) and edits it in
 * place. Each change is followed by notifyDataSetChanged so the view redraws, and every edit
 * method except clear and revokeNote returns the new row count. getView reuses row views through a
 * ViewHolder kept in each view's tag. It colours the note number by statetag and shows or hides
 * the iv_wareouth_note_send and iv_chongdan icons by fhtag and cleartag. getTotalAmount and
 * getTotalMoney sum over the notes currently held.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Wareouth;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class WareouthAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private Context context;
    private List<Wareouth> list;
    public WareouthAdapter(Context context, List<Wareouth> list){
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }
    
    /**
     * Stores the given list itself rather than a copy, so later edits through this adapter change
     * the caller's list; getCount treats a null list as empty.
     */
    public int onDataChange(List<Wareouth> list) {
        this.list = list;
        
        notifyDataSetChanged();
        
        return getCount();
    }
    public int addItem(Wareouth wareouth) {
        // Inserting at index 0 makes the new note the first row, and the returned count already
        // includes it.
        list.add(0, wareouth);
        
        notifyDataSetChanged();
        
        return getCount();
    }
    
    public int deleteItem(int position) {
        // position is a list index, so a value outside 0..size-1 makes List.remove throw
        // IndexOutOfBoundsException.
        list.remove(position);
        notifyDataSetChanged();
        return getCount();
    }
    
    public int upDate(int position,Wareouth wareouth) {
        list.set(position, wareouth);
        notifyDataSetChanged();
        return getCount();
    }
    
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }
    
    // 撤单
    public void revokeNote(int postion) {
        // list.set stores the same object back; the refresh makes getView recolour this row's note
        // number with note_color, the colour for state 0.
        Wareouth object = list.get(postion);
        object.setStatetag("0");
        list.set(postion, object);
        notifyDataSetChanged();
    }
    
    // 获取本页总件数
    public int getTotalAmount(){
        // Each totalamt is cut at its last dot and the whole part parsed, so "12.50" counts as 12
        // and "3" as 3; the part before the dot must be a valid int for parseInt.
        int sum=0;
        for (int i = 0; i < list.size(); i++) {
            String mAmount = list.get(i).getTotalamt();
            if (mAmount.contains(".")) {
                mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
            }
            sum += Integer.parseInt(mAmount);
        }
        return sum;
    }
    
    // 获取本页总金额
    public double getTotalMoney(){
        // Every totalcurr must parse as a double; for example "10.5" and "4.5" sum to 15.0.
        double sum = 0.0;
        for (int i = 0; i < list.size(); i++) {
            sum += Double.parseDouble(list.get(i).getTotalcurr());
        }
        return sum;
    }
    
    @Override
    public int getCount() {
        return (list == null) ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when a note is added at the top or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder = null;
        // Only a fresh row runs inflate and the findViewById lookups; a recycled row takes its
        // holder from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_wareouth_item, null);
            viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_wareouth_notenumber);
            viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_wareouth_notedate);
            viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_wareouth_notesum);
            viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_wareouth_notemoney);
            viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_wareouth_noteoperant);
            viewHolder.tv_cust = (TextView) convertView.findViewById(R.id.tv_wareouth_notecustname);
            viewHolder.iv_send = (ImageView) convertView.findViewById(R.id.iv_wareouth_note_send);
            viewHolder.iv_chongdan = (ImageView) convertView.findViewById(R.id.iv_chongdan);
            // Captured before any setTextColor call on this view, so it keeps the layout's own
            // colours for the fallback branch even after the row is recycled and recoloured.
            viewHolder.defaultNoteColor = viewHolder.tv_noteNo.getTextColors();
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        Wareouth wareouth = list.get(position);
        // statetag must parse as an int. Values other than 0, 1 and 3 get the layout's colour.
        int statetag = Integer.parseInt(wareouth.getStatetag());
        String fullDate = wareouth.getNotedate();
        int fhtag = wareouth.getFhtag();
        int cleartag = wareouth.getCleartag();
        // Keeps the first ten characters of notedate, which therefore must be at least ten
        // characters long or substring throws.
        String notedate = fullDate.substring(0, 10);
        viewHolder.tv_noteNo.setText(wareouth.getNoteno());
        viewHolder.tv_noteDate.setText(notedate);
        viewHolder.tv_noteSum.setText(wareouth.getTotalamt());
        viewHolder.tv_noteMoney.setText(ArithUtils.format(0, wareouth.getTotalcurr()));
        viewHolder.tv_operant.setText(wareouth.getOperant());
        viewHolder.tv_cust.setText(wareouth.getCustname());
        
        // 字体显示颜色
        if (statetag == 0) {        // 开单
            viewHolder.tv_noteNo.setTextColor(ContextCompat.getColor(context, R.color.note_color));
        } else if (statetag == 1) { // 提交
            viewHolder.tv_noteNo.setTextColor(ContextCompat.getColor(context, R.color.note_commit));
        } else if (statetag == 3) { // 原单
            viewHolder.tv_noteNo.setTextColor(ContextCompat.getColor(context, R.color.text_red));
        } else {
            viewHolder.tv_noteNo.setTextColor(viewHolder.defaultNoteColor);
        }
        
        // Both icons get a visibility in both branches because a recycled row still carries the
        // state of whichever note it showed before.
        if (fhtag == 1) { 
            viewHolder.iv_send.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_send.setVisibility(View.GONE);
        }
        
        if (cleartag == 2) {
            viewHolder.iv_chongdan.setVisibility(View.VISIBLE);
        }else {
            viewHolder.iv_chongdan.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    
    /**
     * Caches one row's child views and the note number's original colours; stored as the row
     * view's tag.
     */
    class ViewHolder {
        TextView tv_noteNo;		// 单号
        TextView tv_noteDate;	// 日期
        TextView tv_noteSum;	// 件数
        TextView tv_noteMoney;  // 金额
        TextView tv_operant;	// 制单人
        TextView tv_cust;		// 客户名称
        ImageView iv_send;		// 发货状态
        ImageView iv_chongdan;  // 重单状态
        ColorStateList defaultNoteColor;
    }
}
