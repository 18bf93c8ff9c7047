/*
 * Feeds a list of Employe records into a ListView, showing each row's name, level, mobile, house
 * name and avatar, and sends taps on the row's controls to one click handler. getView fills a
 * ViewHolder kept in the row's tag and gives each clickable view its own ImageButtonListener,
 * which captures the row position and the employee id and name. That listener tells the views
 * apart by resource id. It can report the row tap to OnLVItemClickListener, open the enlarged
 * avatar, slide the swipe menu open, or close it and start one of four limit screens.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BrandLimit2Activity;
import com.calsatro.skydstore.activity.CustLimitActivity;
import com.calsatro.skydstore.activity.HouseLimit3Activity;
import com.calsatro.skydstore.activity.ProvideLimitActivity;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.view.RoundAngleImageView;
import com.calsatro.skydstore.view.SwipeMenuLayout;

import java.util.List;

public class EmployeAdapter extends BaseAdapter {

    /**
     * Backing data. onDateChange keeps the caller's list itself, so later edits made through this
     * adapter also change that list.
     */
    private List<Employe> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten with each Employe's accid as getView binds it, and sent as the "accid" extra by
     * the four limit buttons.
     */
    private String accid;
    /**
     * Shared by getView and every listener. onClick only reads view ids from it, and those ids are
     * the same in every row because all rows inflate the same layout.
     */
    private ViewHolder viewHolder = null;

    private OnLVItemClickListener onLVItemClickListener;

    public EmployeAdapter(Context context, List<Employe> list, OnLVItemClickListener onLVItemClickListener) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.onLVItemClickListener = onLVItemClickListener;
    }

    /**
     * Inserts at the head so the new employee is shown first, and returns the new row count, e.g.
     * 3 rows become 4. The list must not be null.
     */
    public int addItem(Employe emp) {

        list.add(0, emp);
        notifyDataSetChanged();
        return getCount();
    }

    public int onDateChange(List<Employe> list) {
        this.list = list;
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Replaces the entry at position, which must lie in 0..getCount()-1 or List.set throws. The
     * count returned is unchanged.
     */
    public int upDate(int position, Employe emp) {

        list.set(position, emp);
        notifyDataSetChanged();
        return getCount();
    }

    /**
     * Removes by index and shifts later rows up by one. Because ids are positions, the id of every
     * later row changes too.
     */
    public int delete(int position) {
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
        // A null list reads as empty, so the ListView can be attached before any data is set.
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

        // A recycled row already carries its holder in its tag, so the findViewById lookups run
        // only when a row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // Inflates with a null parent. The root must be a SwipeMenuLayout, because onClick
            // casts the row to it.
            convertView = inflater.inflate(R.layout.activity_empl_item, null);

            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_zhiwu = (TextView) convertView.findViewById(R.id.tv_zhiwei);
            viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_haoma);
            viewHolder.tv_usecount = (TextView) convertView.findViewById(R.id.tv_usecount);
            viewHolder.llyt_item = (LinearLayout) convertView.findViewById(R.id.llyt_empl_item);
            viewHolder.imgBtn_limits = (ImageButton) convertView.findViewById(R.id.imgBtn_limits);
            viewHolder.btn_brand = (Button) convertView.findViewById(R.id.btn_brand_limit);
            viewHolder.btn_house = (Button) convertView.findViewById(R.id.btn_house_limit);
            viewHolder.btn_cust = (Button) convertView.findViewById(R.id.btn_customer_limit);
            viewHolder.btn_prov = (Button) convertView.findViewById(R.id.btn_provider_limit);
            viewHolder.iv_logo = (RoundAngleImageView) convertView.findViewById(R.id.iv_empl_logo);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Employe emp = list.get(position);
        accid = emp.getAccid();
        final String emp_epid = emp.getEp_Id();
        final String emp_epname = emp.getEp_Name();
        String mobile = emp.getEp_Mobile();
        String levelname = emp.getLevelname();
        // Shown in tv_usecount. The value comes from getHousename.
        final String use_count = emp.getHousename();
        String logo = emp.getImageName();

        viewHolder.tv_name.setText(emp_epname);
        viewHolder.tv_zhiwu.setText(levelname);// 职位
        viewHolder.tv_phone.setText(mobile);// 手机
        viewHolder.tv_usecount.setText(use_count);

        // Loads the avatar from Constants.IMAGE_HOST plus the file name, and only in this case
        // makes the avatar tappable to open the full-size view.
        if (!TextUtils.isEmpty(logo)) {
            Glide.with(context)
                    .load(Constants.IMAGE_HOST + logo)
                    .crossFade()
                    .into(viewHolder.iv_logo);
            viewHolder.iv_logo.setOnClickListener(new ImageButtonListener(convertView, position, emp_epid, emp_epname));
        } else {
            // A recycled row may still hold an earlier employee's image or a pending load. So the
            // request is cleared, the drawable and listener are dropped, and the default avatar is
            // set as the background.
            Glide.clear(viewHolder.iv_logo);
            viewHolder.iv_logo.setOnClickListener(null);
            viewHolder.iv_logo.setImageDrawable(null);
            viewHolder.iv_logo.setBackgroundResource(0);
            viewHolder.iv_logo.setBackgroundResource(R.drawable.ic_emp_logo);
        }
        // Each control gets its own listener holding this row's position, id and name. A click
        // therefore acts on the row it was bound with, even after views are recycled.
        viewHolder.imgBtn_limits.setOnClickListener(new ImageButtonListener(convertView, position, emp_epid, emp_epname));
        viewHolder.imgBtn_limits.setOnClickListener(new ImageButtonListener(convertView, position, emp_epid, emp_epname));
        viewHolder.btn_brand.setOnClickListener(new ImageButtonListener(convertView, position, emp_epid, emp_epname));
        viewHolder.btn_house.setOnClickListener(new ImageButtonListener(convertView, position, emp_epid, emp_epname));
        viewHolder.btn_cust.setOnClickListener(new ImageButtonListener(convertView, position, emp_epid, emp_epname));
        viewHolder.btn_prov.setOnClickListener(new ImageButtonListener(convertView, position, emp_epid, emp_epname));
        viewHolder.llyt_item.setOnClickListener(new ImageButtonListener(convertView, position, emp_epid, emp_epname));


        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_zhiwu;
        TextView tv_phone;
        TextView tv_usecount;
        ImageButton imgBtn_houseLimit;
        ImageButton imgBtn_branLimit;
        ImageButton imgBtn_limits;
        Button btn_house;
        Button btn_brand;
        Button btn_prov;
        Button btn_cust;
        LinearLayout llyt_item;
        ImageView iv_logo;
    }

    public void setOnLVItemClickListener(OnLVItemClickListener onLVItemClickListener) {
        this.onLVItemClickListener = onLVItemClickListener;
    }

    /**
     * Callback for taps on the row body. It is set in the constructor or replaced through
     * setOnLVItemClickListener.
     */
    public interface OnLVItemClickListener {
        void onLVItemClick(int pos);
    }

    //按钮监听
    class ImageButtonListener implements View.OnClickListener {

        private int position;
        private View convertView;
        private String emp_epid;
        private String emp_epname;

        public ImageButtonListener(View convertView, int position, String emp_epid, String emp_epname) {
            this.position = position;
            this.emp_epid = emp_epid;
            this.emp_epname = emp_epname;
            this.convertView = convertView;
        }

        @Override
        public void onClick(View view) {
            // Item点击监听
            if (view.getId() == viewHolder.llyt_item.getId()) {
                if (onLVItemClickListener != null) {
                    // Passes only the position. With a null listener, row taps do nothing.
                    onLVItemClickListener.onLVItemClick(position);
                }
            } 
            //点击查看头图
            else if (view.getId()==viewHolder.iv_logo.getId()){
                  Intent intent=new Intent(context, ShowBigImageActivity.class);
                  // The image name is read from the list at click time, so it reflects any update
                  // made since the row was bound.
                  String imageName=list.get(position).getImageName();
                  intent.putExtra("imagename",imageName);
                  context.startActivity(intent);
            }
            // 限制监听
            else if (view.getId() == viewHolder.imgBtn_limits.getId()) {
                ((SwipeMenuLayout) convertView).smoothExpand();
            }
            // 库房限制监听
            else if (view.getId() == viewHolder.btn_house.getId()) {
                ((SwipeMenuLayout) convertView).quickClose();
                // The swipe menu is closed at once before leaving. Each of the four limit screens
                // gets the same three extras: accid, emp_epname and emp_epid.
                Intent intent = new Intent(context, HouseLimit3Activity.class);
                intent.putExtra("accid", accid);
                intent.putExtra("emp_epname", emp_epname);
                intent.putExtra("emp_epid", emp_epid);
                context.startActivity(intent);
            }
            // 品牌限制监听
            else if (view.getId() == viewHolder.btn_brand.getId()) {
                ((SwipeMenuLayout) convertView).quickClose();
                Intent intent = new Intent(context, BrandLimit2Activity.class);
                intent.putExtra("accid", accid);
                intent.putExtra("emp_epname", emp_epname);
                intent.putExtra("emp_epid", emp_epid);
                context.startActivity(intent);
            }
            // 供应商限制监听
            else if (view.getId() == viewHolder.btn_prov.getId()) {
                ((SwipeMenuLayout) convertView).quickClose();
                Intent intent = new Intent(context, ProvideLimitActivity.class);
                intent.putExtra("accid", accid);
                intent.putExtra("emp_epname", emp_epname);
                intent.putExtra("emp_epid", emp_epid);
                context.startActivity(intent);
            }
            // 客户限制监听
            else if (view.getId() == viewHolder.btn_cust.getId()) {
                ((SwipeMenuLayout) convertView).quickClose();
                Intent intent = new Intent(context, CustLimitActivity.class);
                intent.putExtra("accid", accid);
                intent.putExtra("emp_epname", emp_epname);
                intent.putExtra("emp_epid", emp_epid);
                context.startActivity(intent);
            }
        }
    }
}
