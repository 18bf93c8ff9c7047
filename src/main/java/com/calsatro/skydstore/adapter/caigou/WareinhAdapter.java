/*
 * Feeds a ListView with Wareinh records drawn into the activity_wareinh_item row layout through a
 * cached ViewHolder. The caller's list is kept by reference; each mutator edits it and calls
 * notifyDataSetChanged, and the total methods sum quantity and money over all items. Money display
 * and the iv_chongdan marker both depend on rolepublic, a public field first copied from
 * MainActivity in the constructor.
 */
package com.calsatro.skydstore.adapter.caigou;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class WareinhAdapter extends BaseAdapter {

    private List<Wareinh> list;
    private LayoutInflater inflater;

    /**
     * Public, so callers may replace the role after construction; getView reads it on each bind.
     */
    public String rolepublic;
    private Context context;

    public WareinhAdapter(Context context, List<Wareinh> list) {
        this.context = context;
        this.list = list;
        rolepublic = MainActivity.rolepublic;
        inflater = LayoutInflater.from(context);
    }


    public int onDataChange(List<Wareinh> List) {
        this.list = List;
        notifyDataSetChanged();
        return getCount();
    }

    // 增加一个项目
    public int addItem(Wareinh wareinh) {
        // New records go in at index 0, the top of the list.
        list.add(0, wareinh);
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
    public int upData(int position, Wareinh wareinh) {
        list.set(position, wareinh);
        notifyDataSetChanged();
        return getCount();
    }
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    //撤销单据
    public void revokeNote(int postion) {
        Wareinh wareinh = list.get(postion);
        // Marks the record as statetag "0", which getView colors with note_color; the object is
        // changed in place.
        wareinh.setStatetag("0");
        list.set(postion, wareinh);
        notifyDataSetChanged();
    }

    /**
     * 计算总的数量
     */
    public int getTotalAmount() {
        int returnInt = 0;
        for (int i = 0; i < list.size(); i++) {
            String mAmount = list.get(i).getTotalamt();
            // Cuts at the last dot, so "7.9" adds 7; amounts are truncated, and text
            // Integer.parseInt cannot read throws NumberFormatException.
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
            // An empty list gives 0.0; every totalcurr must parse as a double.
            returnInt += Double.parseDouble(list.get(i).getTotalcurr());
        }
        return returnInt;
    }

    @Override
    public int getCount() {
        // Reports 0 when onDataChange was given a null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever items shift.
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
            viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_notemoney);
            viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_noteoperant);
            viewHolder.iv_chongdan = (ImageView) convertView.findViewById(R.id.iv_chongdan);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Wareinh wareinh = list.get(position);
        // statetag must be an integer string, or parseInt throws NumberFormatException.
        int statetag = Integer.parseInt(wareinh.getStatetag());
        String rawdate = wareinh.getNotedate();
        int cleartag = wareinh.getCleartag();
        // Keeps the first ten characters of the raw date; a shorter string throws
        // StringIndexOutOfBoundsException.
        String notedate = rawdate.substring(0, 10);
        viewHolder.tv_noteNo.setText(wareinh.getNoteno());
        viewHolder.tv_noteDate.setText(notedate);
        viewHolder.tv_noteProvider.setText(wareinh.getProvname());
        viewHolder.tv_noteSum.setText(wareinh.getTotalamt());
        viewHolder.tv_operant.setText(wareinh.getOperant());
        // Only statetag 0 and 1 set a color, note_color and note_commit respectively.
        if (statetag == 0) {
            viewHolder.tv_noteNo.setTextColor(ContextCompat.getColor(context,R.color.note_color));
        } else if (statetag == 1) {
            viewHolder.tv_noteNo.setTextColor(ContextCompat.getColor(context,R.color.note_commit));
        }
        // A null role masks the money as "***"; the cleartag marker is only updated in the
        // non-null branch.
        if (rolepublic == null) {
            viewHolder.tv_noteMoney.setText("***");
        } else {
            // A role whose first character is '1' shows totalcurr through ArithUtils.format(0,
            // ...); any other first character masks it.
            if (rolepublic.charAt(0) != '1') {
                viewHolder.tv_noteMoney.setText("***");
            } else {
                viewHolder.tv_noteMoney.setText(ArithUtils.format(0, wareinh.getTotalcurr()));
            }
            // cleartag 2 shows iv_chongdan; any other value hides it, so reused rows do not keep
            // an old marker.
            if (cleartag == 2) {
                viewHolder.iv_chongdan.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_chongdan.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * 采购单据列表
     */
    class ViewHolder {
        /**
         * Views are cached per row and stored as the convertView tag so recycled rows skip
         * findViewById.
         */
        TextView tv_noteNo;
        TextView tv_noteDate;
        TextView tv_noteProvider;
        TextView tv_noteSum;
        TextView tv_noteMoney;
        TextView tv_operant;   //经手人
        ImageView iv_chongdan;
    }
}
