/*
 * Feeds a list view with sale lines (Wareoutm) in one of two row layouts, chosen once by the
 * constructor's tag. Tag 1 shows a product card with retail price and two buttons. Tag 2 shows a
 * sale-history row with note number, date, discount and shop. Callers change the backing list
 * through addItem, deleteData, upData, onDataChange and clear, each of which calls
 * notifyDataSetChanged, and read totals from getTotalMoney and getTotalAmount. getView fills a
 * cached ViewHolder, loads the item's image with Glide from Constants.IMAGE_HOST, and opens
 * ShowBigImageActivity when the image is tapped.
 */
package com.calsatro.skydstore.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;

import java.util.List;

public class SaleAssistantAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Wareoutm> list;
	private Context context;
	/**
	 * Layout selector fixed for the adapter's life: 1 for the product card, 2 for the sale-history
	 * row. getView builds and binds rows only for these two values.
	 */
	private int tag;
	public SaleAssistantAdapter(Context context, List<Wareoutm> list, int tag) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.tag = tag;
	}
	/**
	 * Keeps the caller's list object itself rather than a copy, so later addItem, deleteData and
	 * clear calls change that same list.
	 */
	public void onDataChange(List<Wareoutm> list){
		this.list = list;
		notifyDataSetChanged();
	}
	/**
	 * Inserts at index 0 so the newest line is shown first, then returns the new row count.
	 */
	public int addItem(Wareoutm wareoutm){
		list.add(0, wareoutm);
		notifyDataSetChanged();
		return getCount();
	}
	public int deleteData(int position){
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}
	public int upData(int position, Wareoutm wareoutm){
		list.set(position, wareoutm);
		notifyDataSetChanged();
		return getCount();
	}
	/**
	 * Parses each line's curr as a double and adds it up. An empty or null curr counts as 0, so
	 * "12.5", "" and "7" give 19.5, and an empty list gives 0.
	 */
	public double getTotalMoney(int tag){
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String sumItem = list.get(i).getCurr();
			//金额为空时设置为默认的0
			if (TextUtils.isEmpty(sumItem)) {
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}
	//获取列表的总数量
	public int getTotalAmount( int tag) {
		// Adds every amount as a double, then keeps the digits before the last dot of the sum's
		// string form. Amounts "2" and "3.5" sum to 5.5, printed as "5.5", giving 5. Unlike
		// getTotalMoney, no default is applied here, so every amount must parse as a number.
		double sum = 0;
		int mSum = 0;
		for (int i = 0; i < list.size(); i++) {
			sum += Double.parseDouble(list.get(i).getAmount());
		}
		String s = String.valueOf(sum);
		if (s.contains(".")) {
			String sub = s.substring(0, s.lastIndexOf("."));
			mSum = Integer.parseInt(sub);
		}
		return mSum;
	}
	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return list==null?0:list.size();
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
		ViewHolder viewHolder;
		//复用view
		if (convertView==null){
			viewHolder = new ViewHolder();
			// The two layouts fill different holder fields, and the fields not looked up for the
			// current tag stay null. That is why the binding further down is split by the same tag
			// test.
			if (tag==1) {
				convertView = inflater.inflate(R.layout.item_saleassistant, null);
				viewHolder.tv_wareNumber = (TextView) convertView.findViewById(R.id.tv_wareNumber);
				viewHolder.tv_wareName = (TextView) convertView.findViewById(R.id.tv_wareName);
				viewHolder.tv_wareColor = (TextView) convertView.findViewById(R.id.tv_wareColor);
				viewHolder.tv_wareSize = (TextView) convertView.findViewById(R.id.tv_wareSize);
				viewHolder.tv_wareSum = (TextView) convertView.findViewById(R.id.tv_wareSum);
				viewHolder.tv_retail= (TextView) convertView.findViewById(R.id.tv_warenRetailsale);
				viewHolder.btn_sellpoints = (Button) convertView.findViewById(R.id.btn_saleassistant_sellingpoints);
				viewHolder.btn_kxdp  = (Button) convertView.findViewById(R.id.btn_saleassistant_kxdp);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_wareinm_item);
			}else if (tag==2){
				convertView = inflater.inflate(R.layout.item_saleassistant_salehistory, null);
				viewHolder.tv_wareNumber = (TextView) convertView.findViewById(R.id.tv_wareNumber);
				viewHolder.tv_wareName = (TextView) convertView.findViewById(R.id.tv_wareName);
				viewHolder.tv_wareColor = (TextView) convertView.findViewById(R.id.tv_wareColor);
				viewHolder.tv_wareSize = (TextView) convertView.findViewById(R.id.tv_wareSize);
				viewHolder.tv_wareSum = (TextView) convertView.findViewById(R.id.tv_wareSum);
				viewHolder.tv_wareUnitPrice= (TextView) convertView.findViewById(R.id.tv_warenUnitPrice);
				viewHolder.tv_warenMoney = (TextView) convertView.findViewById(R.id.tv_warenMoney);
				viewHolder.tv_wareUnit = (TextView) convertView.findViewById(R.id.tv_wareUnit);
				viewHolder.tv_wareDiscount = (TextView) convertView.findViewById(R.id.tv_wareDiscount);
				viewHolder.tv_discPrice = (TextView) convertView.findViewById(R.id.tv_wareDiscprice);
				viewHolder.tv_noteno = (TextView) convertView.findViewById(R.id.tv_noteno);
				viewHolder.tv_notedate = (TextView) convertView.findViewById(R.id.tv_notedate);
				viewHolder.tv_house = (TextView) convertView.findViewById(R.id.tv_shopname);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_wareinm_item);
			}
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Wareoutm wareoutm = list.get(position);
		String amount = wareoutm.getAmount();
		// Amounts containing a dot go through ArithUtils.subZeroAndDot4 before display. Amounts
		// without a dot are shown unchanged.
		if (amount.contains(".")) {
			amount = ArithUtils.subZeroAndDot4(amount);
		}
		if (tag==1) {
			viewHolder.tv_wareNumber.setText(wareoutm.getWareno());
			viewHolder.tv_wareName.setText(wareoutm.getWarename());
			viewHolder.tv_wareColor.setText(wareoutm.getColor());
			viewHolder.tv_wareSize.setText(wareoutm.getSize());
			viewHolder.tv_wareSum.setText(amount);
			viewHolder.tv_retail.setText(wareoutm.getRetailsale());
			// A new listener is bound on every getView, so a recycled row never keeps the previous
			// item's remark.
			viewHolder.btn_sellpoints.setOnClickListener(new MyOnClickListener(wareoutm.getRemark(),position));
			viewHolder.btn_kxdp.setOnClickListener(new MyOnClickListener(wareoutm.getRemark(),position));
		}else if (tag==2){
			viewHolder.tv_wareNumber.setText(wareoutm.getWareno());
			viewHolder.tv_wareName.setText(wareoutm.getWarename());
			viewHolder.tv_wareColor.setText(wareoutm.getColor());
			viewHolder.tv_wareSize.setText(wareoutm.getSize());
			viewHolder.tv_wareSum.setText(amount);
			viewHolder.tv_wareUnitPrice.setText(wareoutm.getPrice0());
			viewHolder.tv_warenMoney.setText(wareoutm.getCurr());
			viewHolder.tv_wareUnit.setText(wareoutm.getWareunit());
			viewHolder.tv_wareDiscount.setText(wareoutm.getDiscount());
			viewHolder.tv_discPrice.setText(wareoutm.getPrice());
			viewHolder.tv_noteno.setText(wareoutm.getNoteno());
			viewHolder.tv_notedate.setText(wareoutm.getNotedate());
			viewHolder.tv_house.setText(wareoutm.getHousename());
		}
		// For an item with no image name, any pending Glide load on the recycled ImageView is
		// cleared, the placeholder is set and the click listener is removed. This keeps a reused
		// row from showing or opening the previous item's image.
		if (!TextUtils.isEmpty(wareoutm.getImagename())) {
			Glide.with(context).load(Constants.IMAGE_HOST + wareoutm.getImagename())
					.crossFade()
					.placeholder(R.drawable.icon_default_image)
					.into(viewHolder.iv);
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The image name is read from the list at click time, at the bound position,
					// and is sent with a "note" extra of 1.
					Intent intent = new Intent(context, ShowBigImageActivity.class);
					//传递货品大图名称,做大图显示
					intent.putExtra("imagename", list.get(position)
							.getImagename());
					intent.putExtra("note", 1);
					context.startActivity(intent);
				}
			});
		} else {
			Glide.clear(viewHolder.iv);
			viewHolder.iv.setImageResource(R.drawable.icon_default_image);
			viewHolder.iv.setOnClickListener(null);
		}
		return convertView;
	}
	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups. Only the fields for
	 * the adapter's tag are filled.
	 */
	class ViewHolder {
		TextView tv_wareNumber, tv_wareName, tv_wareColor, tv_wareSize, tv_wareSum, tv_retail,
				tv_warenMoney, tv_noteno, tv_notedate, tv_wareUnit, tv_wareDiscount, tv_discPrice, tv_wareUnitPrice, tv_house,
				tv_xstype;
		Button btn_sellpoints, btn_kxdp;
		ImageView iv;
	}
	/**
	 * 卖点按钮显示卖点说明，另一按钮提示即将上线
	 */
	class MyOnClickListener implements View.OnClickListener {
		private String remark;
		private int pos;

		public MyOnClickListener(String remark, int pos) {
			this.remark = remark;
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// Chooses the action from the clicked view's id, so one class serves both buttons. Any
			// other id does nothing.
			switch (v.getId()) {
				case R.id.btn_saleassistant_sellingpoints:
					showWarning();
					break;

				case R.id.btn_saleassistant_kxdp:
					Toast.makeText(context,"即将上线！", Toast.LENGTH_SHORT).show();
					break;
			}
		}

        private void showWarning(){
            // Builds a new untitled dialog from dialog_selling_points on every tap and shows the
            // stored remark. Its cancel button only dismisses it.
            final Dialog dialog = new Dialog(context, R.style.dialog_normal);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_selling_points);
            Button btn = (Button) dialog.findViewById(R.id.btn_cancel);
            TextView tv_desc = (TextView) dialog.findViewById(R.id.tv_selling_points);
            tv_desc.setText(remark);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        };
    }
}
