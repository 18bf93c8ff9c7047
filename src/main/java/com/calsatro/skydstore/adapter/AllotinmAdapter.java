/*
 * Feeds a ListView with Allotinm goods lines, one row per line showing the ware number, name,
 * colour, quantity, amount, unit, price and a thumbnail. The row layout's discount section and
 * delete button are hidden when the row is inflated. Thumbnails load through Glide from
 * Constants.IMAGE_HOST followed by the image name. Tapping a thumbnail opens ShowBigImageActivity
 * for that item. The mutators work on the caller's List and refresh the view. getTotalMoney and
 * getTotalAmount sum the amount and quantity of all lines.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Allotinm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;

import java.util.List;

public class AllotinmAdapter extends BaseAdapter {
    private Context context;
    private List<Allotinm> list;
    private LayoutInflater inflater;

    public AllotinmAdapter(Context context, List<Allotinm> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 修改数据后调用
     *
     * @param list 要显示的数据集合
     */
    public void onDataChange(List<Allotinm> list) {
        // The new list must not be null, since getCount calls list.size() directly.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * 增加信息
     *
     * @param sm Allotinm对象
     * @return data条目
     */
    public int addItem(Allotinm sm) {
        // Adds at the top, which shifts every existing position down by one.
        list.add(0, sm);
        notifyDataSetChanged();

        return getCount();
    }

    /**
     * 删除指定的条目
     *
     * @param position 指点位置
     * @return 数据总条目
     */
    public int deleteData(int position) {
        // position must be a valid index, or List.remove throws IndexOutOfBoundsException.
        list.remove(position);
        notifyDataSetChanged();

        return getCount();
    }

    /**
     * 更新数据
     */

    public int upData(int position, Allotinm sm) {
        list.set(position, sm);
        notifyDataSetChanged();

        return getCount();
    }


    /**
     * 清除数据
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }


    public double getTotalMoney(int tag) {
        double sum = 0;
        for (int i = 0; i < list.size(); i++) {
            String totalAmountCount = list.get(i).getCurr();
            // An empty or null curr counts as zero. For example "8.5" and "" sum to 8.5.
            if (TextUtils.isEmpty(totalAmountCount)) {
                totalAmountCount = "0";
            }
            sum += Double.parseDouble(totalAmountCount);
        }
        return sum;
    }

    public int getTotalAmount(int tag) {

        int sum = 0;
        for (int i = 0; i < list.size(); i++) {
            String totalAmountCount = list.get(i).getAmount();
            // Drops everything from the last dot onward before parsing, so "5.00" becomes 5 and
            // "2.7" becomes 2. For example "5.00" and "3" give 8. A null amount throws.
            if (totalAmountCount.contains(".")) {
                totalAmountCount = totalAmountCount.substring(0, totalAmountCount.lastIndexOf("."));
            }
            sum += Integer.parseInt(totalAmountCount);
        }
        return sum;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_wareinm_item2, null);
            viewHolder.tv_wareNumber = (TextView) convertView.findViewById(R.id.tv_wareNumber);
            viewHolder.tv_wareName = (TextView) convertView.findViewById(R.id.tv_wareName);
            viewHolder.tv_wareColor = (TextView) convertView.findViewById(R.id.tv_wareColor);
            viewHolder.tv_wareSum = (TextView) convertView.findViewById(R.id.tv_wareSum);
            viewHolder.tv_warenMoney = (TextView) convertView.findViewById(R.id.tv_warenMoney);
            viewHolder.tv_wareUnit = (TextView) convertView.findViewById(R.id.tv_wareUnit);
            viewHolder.tv_discPrice = (TextView) convertView.findViewById(R.id.tv_wareDiscprice);
            viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_wareinm_item);
            viewHolder.llyt_discount = (LinearLayout) convertView.findViewById(R.id.llyt_wareinm_intem2_price);
            // The discount section and delete button are hidden only at inflate time. Recycled
            // rows keep them hidden because nothing below shows them again.
            viewHolder.llyt_discount.setVisibility(View.GONE);
            viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_delete);
            viewHolder.btn_del.setVisibility(View.GONE);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        Allotinm sm = list.get(position);
        String number = sm.getAmount();
        // Quantities containing a decimal point go through ArithUtils.subZeroAndDot4, while
        // whole-number text is shown unchanged.
        if (number.contains(".")) {
            number = ArithUtils.subZeroAndDot4(number);
        }
        viewHolder.tv_wareNumber.setText(sm.getWareno());
        viewHolder.tv_wareName.setText(sm.getWarename());
        viewHolder.tv_wareColor.setText(sm.getColor());
        viewHolder.tv_wareSum.setText(number);
        viewHolder.tv_warenMoney.setText(ArithUtils.format(0, sm.getCurr()));
        viewHolder.tv_wareUnit.setText(sm.getWareunit());

        viewHolder.tv_discPrice.setText(ArithUtils.format(0, sm.getPrice()));
        String imagename = sm.getImagename();
        if (TextUtils.isEmpty(imagename)) {
            // Cancels any Glide load still pending on this recycled ImageView, so an earlier
            // item's image cannot arrive and replace the default icon.
            Glide.clear(viewHolder.iv);
            viewHolder.iv.setImageDrawable(null);
            viewHolder.iv.setBackgroundResource(0);
            viewHolder.iv.setBackgroundResource(R.drawable.icon_default_image);
            // Removes the click listener a recycled row may carry from an item that had an image.
            viewHolder.iv.setOnClickListener(null);
        } else {
            // The placeholder drawable shows until the remote image arrives.
            Glide.with(context).load(Constants.IMAGE_HOST + imagename)
                    .crossFade().placeholder(R.drawable.default_photo)
                    .into(viewHolder.iv);
            viewHolder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ShowBigImageActivity.class);
                    // Reads the image name from the list at click time, using the position this
                    // row was bound with.
                    intent.putExtra("imagename", list.get(position).getImagename());
                    intent.putExtra("note", 1);
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    class ViewHolder {

        ImageView iv;
        TextView tv_wareNumber;//商品编码
        TextView tv_wareName;//商品名称
        TextView tv_wareColor; //商品颜色
        TextView tv_wareSum;//商品数量
        TextView tv_warenMoney;//商品金额

        TextView tv_wareUnit; //商品单位
        TextView tv_wareUnitPrice; //商品单位价格
        TextView tv_discPrice;//商品折后价
        LinearLayout llyt_discount; //折扣布局
        Button btn_del;

    }
}
