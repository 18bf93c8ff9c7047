/*
 * Feeds a ListView with Allotorderh transfer order headers. Each row shows the note number, date,
 * amount, operator and warehouse, plus either a plain quantity or an ordered/shipped/unshipped
 * breakdown. The note number is coloured by statetag, and a completion badge is shown when overbj
 * is 1. When a row is inflated, its ViewHolder saves the layout's default label text and text
 * sizes. A recycled row that showed the breakdown can then be put back to the plain form. The
 * mutators work on the caller's List and refresh the view, and the totals are recomputed over all
 * rows on each call.
 */
package com.calsatro.skydstore.adapter;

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
import com.calsatro.skydstore.domain.Allotorderh;
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.List;

public class AllotorderhAdapter extends BaseAdapter {

    private Context context;
    private List<Allotorderh> list;
    private LayoutInflater inflater;

    public AllotorderhAdapter(Context context, List<Allotorderh> list) {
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
    public int onDataChange(List<Allotorderh> list) {
        // Replaces the backing list and returns the row count, which is 0 for a null list.
        this.list = list;
        this.notifyDataSetChanged();

        return getCount();
    }

    /**
     * 增加信息
     *
     * @param product 对象
     * @return data条目
     */
    public int addItem(Allotorderh product) {
        // Inserts at index 0, so the newest order appears first.
        list.add(0, product);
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
        // position must be a valid index, or List.remove throws IndexOutOfBoundsException.
        list.remove(position);
        notifyDataSetChanged();

        return getCount();
    }

    /**
     * 更新数据
     */
    public int upData(int position, Allotorderh sp) {
        list.set(position, sp);
        notifyDataSetChanged();

        return getCount();
    }
    /**
     * 在缓存中更新overbj的状态
     * @param position
     */
    public void updateObverbjState(int position,int overbj){
        Allotorderh sorderh = list.get(position);
        // An overbj of 1 makes getView show the completion badge, and any other value hides it.
        // The object is changed in place.
        sorderh.setOverbj(overbj);
        list.set(position, sorderh);
        notifyDataSetChanged();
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
        Allotorderh sorderh = list.get(postion);
        // Statetag "0" colours the note number with note_color at the next getView.
        sorderh.setStatetag("0");
        list.set(postion, sorderh);
        notifyDataSetChanged();

    }
    /**
     * 获取订单中的总数据
     *
     */
    public int getTotalAmount() {
        // Parses each totalamt as a float, so null or non-numeric text throws. For example "10"
        // and "4" give 14 before ArithUtils.subZeroAndDot produces the returned int.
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
            // Null or empty totalcurr counts as zero.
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
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_firsthouseh_item, null);
            viewHolder.tv_noteNo = (TextView) convertView.findViewById(R.id.tv_firsthouseh_notenumber);
            viewHolder.tv_noteDate = (TextView) convertView.findViewById(R.id.tv_firsthouseh_notedate);
            viewHolder.tv_noteSum = (TextView) convertView.findViewById(R.id.tv_firsthouseh_notesum);
            viewHolder.tv_noteSumLeft = (TextView) convertView.findViewById(R.id.textview1);
            // Saves the layout's own label text and sizes before any binding changes them.
            // getTextSize returns pixels, which is why the sizes are restored with
            // COMPLEX_UNIT_PX.
            viewHolder.defaultSumLeftText = viewHolder.tv_noteSumLeft.getText();
            viewHolder.defaultSumSize = viewHolder.tv_noteSum.getTextSize();
            viewHolder.defaultSumLeftSize = viewHolder.tv_noteSumLeft.getTextSize();
            viewHolder.tv_noteMoney = (TextView) convertView.findViewById(R.id.tv_firsthouseh_notemoney);
            viewHolder.tv_operant = (TextView) convertView.findViewById(R.id.tv_firsthouseh_noteoperant);
            viewHolder.tv_shop = (TextView) convertView.findViewById(R.id.tv_firsthouseh_noteshop);
            viewHolder.iv_complete = (ImageView) convertView.findViewById(R.id.iv_complete);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        Allotorderh sorderh = list.get(position);
        // Statetag must be integer text, otherwise Integer.parseInt throws.
        int statetag = Integer.parseInt(sorderh.getStatetag());
        String noteDate = sorderh.getNotedate();
        // Keeps the first ten characters of notedate. A shorter string throws.
        String dateNote = noteDate.substring(0, 10);
        viewHolder.tv_noteNo.setText(sorderh.getNoteno());
        viewHolder.tv_noteDate.setText(dateNote);
        viewHolder.tv_noteMoney.setText(ArithUtils.format(0,sorderh.getTotalcurr()));
        viewHolder.tv_operant.setText(sorderh.getOperant());
        viewHolder.tv_shop.setText(sorderh.getHousename());

        String totalamt = sorderh.getTotalamt(); // 单据数量
        String totalfactamt =sorderh.getTotalfactamt(); //单据已发货数量
        int overbj = sorderh.getOverbj();
        // With no shipped quantity the row shows the plain total using the saved defaults. This
        // must be restored explicitly because a recycled row may still carry the 13sp breakdown
        // form.
        if(TextUtils.isEmpty(totalfactamt)){
            viewHolder.tv_noteSumLeft.setText(viewHolder.defaultSumLeftText);
            viewHolder.tv_noteSum.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultSumSize);
            viewHolder.tv_noteSumLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHolder.defaultSumLeftSize);
            viewHolder.tv_noteSum.setText(totalamt);
        }else{

            // For totalamt "10" and totalfactamt "4", the row reads "10 已发货:4 未发货:" followed by
            // the result of ArithUtils.sub("10", "4").
            String unFinishSum = ArithUtils.sub(totalamt, totalfactamt);
            viewHolder.tv_noteSumLeft.setText("订货数:");
            viewHolder.tv_noteSum.setText(totalamt + " 已发货:" + totalfactamt + " 未发货:" +unFinishSum);
            viewHolder.tv_noteSum.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            viewHolder.tv_noteSumLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
        }

        //0:打开单据    1:正常提交单据
        if(statetag == 0){
            viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_color));
        }else if(statetag == 1 ){
            viewHolder.tv_noteNo.setTextColor(context.getResources().getColor(R.color.note_commit));
        }

        // Both branches set visibility, so a recycled row never keeps the badge of another order.
        if(overbj == 1){
            viewHolder.iv_complete.setVisibility(View.VISIBLE); //订单已全部发货
        }else{
            viewHolder.iv_complete.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_noteNo;//单据编号
        TextView tv_noteDate;//单据时间
        TextView tv_noteSum;//单据数量
        TextView tv_noteSumLeft;
        CharSequence defaultSumLeftText;
        float defaultSumSize;
        float defaultSumLeftSize;
        TextView tv_noteMoney;//单据金额
        TextView tv_operant;//制单人
        TextView tv_shop;//单位名称
        ImageView iv_complete;//是否完成

    }
}
