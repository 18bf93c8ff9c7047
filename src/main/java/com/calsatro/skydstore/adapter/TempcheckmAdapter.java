/*
 * Shows a list of Tempcheckm rows in a swipe list, each with ware number, name, colour, amount,
 * money, unit, price and an optional picture, and lets the user delete a row through the server.
 * Callers hand in the backing list, then add, replace, remove or swap it, and each change calls
 * notifyDataSetChanged so the list redraws. getView binds a recycled row through a ViewHolder and
 * wires the delete button only while statetag is null, empty or "0". A confirmed delete posts the
 * row's note, ware and colour ids on a background thread and, on result 1, removes that same
 * object from the list on the UI thread.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Tempcheckm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

public class TempcheckmAdapter extends BaseAdapter {
	/**
	 * The backing list is kept by reference, so add, set, remove and clear here change the
	 * caller's list too.
	 */
	private List<Tempcheckm> list;
	private Context context;
	private LayoutInflater inflater;
	private SwipeListView mSwipeListView;
	
	private String quick_flag;
	public TempcheckmAdapter(Context context, List<Tempcheckm> list,
			SwipeListView mSwipeListView,String quick_flag) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.mSwipeListView = mSwipeListView;
		this.quick_flag = quick_flag;
	}
	/**
	 * Decides whether rows can be deleted: null (before setStatetag is called) or "0" wires the
	 * delete button, and any other value leaves it with no listener.
	 */
	private String statetag;
	/**
	 * 空值按 "0" 处理
	 * @param statetag
	 */
	public void setStatetag(String statetag){
		if(TextUtils.isEmpty(statetag)){
			this.statetag = "0";
		}else{
			this.statetag = statetag;
		}
	}
	/**
	 * Swaps in a new backing list rather than copying into the old one.
	 */
	public void onDataChange(List<Tempcheckm> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Inserts at the head so the new item shows first, and returns the new row count, e.g. 3 rows
	 * become 4.
	 */
	public int addItem(Tempcheckm value) {
		list.add(0, value);
		this.notifyDataSetChanged();
		return this.getCount();
	}

	/**
	 * Removes by index; an index outside 0..size-1 throws from List.remove.
	 */
	public int deleteData(int position) {
		list.remove(position);
		this.notifyDataSetChanged();
		return this.getCount();
	}
	public int upData(int position, Tempcheckm tempcheckm) {
		list.set(position, tempcheckm);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Adds up getCurr over all rows, counting null or empty as 0; e.g. "10.5", "" and "3" give
	 * 13.5. A value Double.parseDouble can't read throws NumberFormatException.
	 */
	public double getTotalMoney(int tag) {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String sumItem = list.get(i).getCurr();
			if (sumItem == null || sumItem.equals("")) {
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}

	public int getTotalAmount(int tag) {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String mAmount = list.get(i).getAmount();
			// Drops everything from the last dot on before parsing, so "12.50" counts as 12 and
			// "12" stays 12; fractions are cut off, not rounded.
			if (mAmount.contains(".")) {
				mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
			}
			sum += Integer.parseInt(mAmount);
		}
		return sum;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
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
		ViewHolder viewHolder;
		// Inflate and look up the child views only for a new row; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_wareinm_item2, null);
			viewHolder.tv_wareNumber = (TextView) convertView
					.findViewById(R.id.tv_wareNumber);
			viewHolder.tv_wareName = (TextView) convertView
					.findViewById(R.id.tv_wareName);
			viewHolder.tv_wareColor = (TextView) convertView.findViewById(R.id.tv_wareColor);
			viewHolder.tv_wareSum = (TextView) convertView
					.findViewById(R.id.tv_wareSum);
			viewHolder.tv_warenMoney = (TextView) convertView
					.findViewById(R.id.tv_warenMoney);
			viewHolder.tv_wareUnit = (TextView) convertView.findViewById(R.id.tv_wareUnit);
			viewHolder.tv_discPrice = (TextView) convertView.findViewById(R.id.tv_wareDiscprice);
			viewHolder.iv = (ImageView)convertView.findViewById(R.id.iv_wareinm_item);
			//打折
			viewHolder.llyt_discount = (LinearLayout) convertView.findViewById(R.id.llyt_wareinm_intem2_price);
			//隐藏打折布局
			viewHolder.llyt_discount.setVisibility(View.GONE);
			
			
			viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Tempcheckm tempcheckm = list.get(position);
		String amount = tempcheckm.getAmount();
		// Only amounts with a decimal point go through ArithUtils.subZeroAndDot4; whole numbers
		// are shown as they are.
		if(amount.contains(".")){
			amount = ArithUtils.subZeroAndDot4(amount);
		}
		viewHolder.tv_wareNumber.setText(tempcheckm.getWareno());
		viewHolder.tv_wareName.setText(tempcheckm.getWarename());
		viewHolder.tv_wareColor.setText(tempcheckm.getColor());
		viewHolder.tv_wareSum.setText(amount);
		viewHolder.tv_warenMoney.setText(ArithUtils.format(0,tempcheckm.getCurr()));
		viewHolder.tv_wareUnit.setText(tempcheckm.getWareunit());
		viewHolder.tv_discPrice.setText(ArithUtils.format(0,tempcheckm.getPrice()));
		// Setting the listener to null matters because the button may come from a recycled row
		// that had one.
		if(!TextUtils.isEmpty(statetag) && !"0".equals(statetag)){//如果有值且不为0  
			viewHolder.btn_del.setOnClickListener(null);
		}else{
			viewHolder.btn_del.setOnClickListener(new MyListener(tempcheckm,position));
		}
		//物品图片
		if(! TextUtils.isEmpty(tempcheckm.getImagename())){	
			// The picture loads from Constants.IMAGE_HOST plus the image name, with default_photo
			// shown until it arrives.
			Glide.with(context)
			.load(Constants.IMAGE_HOST +  tempcheckm.getImagename()).crossFade().placeholder(R.drawable.default_photo) 
			.into(viewHolder.iv);
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {//放大查看大图
				@Override
				public void onClick(View view) {
					// The image name is read from the list at click time using the bound position,
					// not from the captured tempcheckm.
					Intent intent = new Intent(context,ShowBigImageActivity.class);
					intent.putExtra("imagename",list.get(position).getImagename());
					intent.putExtra("note", 1);
					context.startActivity(intent);
				}
			});
		}else{
			// A recycled row may still hold the previous row's picture and click listener, so both
			// are cleared before the default background is set.
			viewHolder.iv.setImageDrawable(null);
			viewHolder.iv.setOnClickListener(null);
			viewHolder.iv.setBackgroundResource(0);
			viewHolder.iv.setBackgroundResource(R.drawable.default_photo);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views in the row's tag so findViewById runs once per inflated row.
	 */
	class ViewHolder {
		TextView tv_wareNumber;
		TextView tv_wareName;
		TextView tv_wareColor;
		TextView tv_wareSum;
		TextView tv_warenMoney;
		TextView tv_wareUnit;
		ImageView iv;//物品图片
		LinearLayout llyt_discount;
		TextView tv_discPrice;
		Button btn_del;
	}
	
	/**
	 * 删除点击事件的监听器
	 */
	class MyListener implements View.OnClickListener{

		/**
		 * One listener is made per getView call and captures the row object and position at bind
		 * time; dialog is created on the first delete and reused by later deletes through this
		 * listener.
		 */
		private int position;
		private Dialog dialog;
		private Tempcheckm tempcheckm;
		public MyListener(Tempcheckm tempcheckm,int position) {
			this.position = position;
			this.tempcheckm = tempcheckm;
		}
		@Override
		public void onClick(View v) {
			deleteDialog();
		}
		
		/**
		 * Nothing is sent until the user confirms; the negative button just closes the dialog.
		 */
		public void deleteDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("确定删除？").setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
		
		/**
		 * 删除数据逻辑操作
		 */
		protected void delete() {
			// The HTTP call runs off the UI thread; every view or list change goes back through
			// runOnUiThread, which needs context to be an Activity.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// showProgressBar only posts to the UI queue, so the dialog is shown before
					// any dismiss runnable posted later on this thread runs.
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("noteno", tempcheckm.getNoteno());
						jsonObject.put("wareid", tempcheckm.getWareid());
						jsonObject.put("colorid", tempcheckm.getColorid());
						String response = HttpUtils.doPost("deltempcheckmsum", jsonObject,0);
						final JSONObject json = new JSONObject(response);
						// A syserror key takes precedence over result and msg; its text is shown
						// in a prompt dialog.
						if(json.has("syserror")){//系统错误
							final String syserror = json.getString("syserror");
							((Activity)context).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog((Activity)context, "", "", syserror);
								}
							});
						}else{//返回正常数据
							int i = json.getInt("result");
							final String msg = json.getString("msg");
							if(i == 1 ){
								((Activity)context).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
										// Removes by object rather than by the stored position, so
										// the right row goes even if rows shifted since binding;
										// context must also be a BaseActivity for
										// showNumberChanged.
										list.remove(tempcheckm);
										notifyDataSetChanged();
										((BaseActivity)context).showNumberChanged();
										//关闭已经打开的Item项
										mSwipeListView.closeOpenedItems();
									}
									
								});
								
							}else{//删除数据的时候，出现错误了
								((Activity)context).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
										
									}
								});
								
							}
						}
						
					} catch (Exception e) {
						// Any failure, from the network or from parsing the reply, ends here and
						// is reported as a network problem after hiding the dialog.
						e.printStackTrace();
						((Activity)context).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
						
					}
				}
				
			}).start();
			
		}
		public void showProgressBar(){
			((Activity)context).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(dialog != null ){
						dialog.show();
					}else{
						dialog = LoadingDialog.getLoadingDialog((Activity)context);
						dialog.show();
					}
				}
			});
		
		}
		
	}
}
