/*
 * Backs a swipe list of Allotoutm line items, one row per item showing ware number, name, color,
 * amount, money, unit and price, with a thumbnail and a delete button. Callers replace or edit the
 * shared list through onDataChange, addItem, deleteData, upData and clear, and each of these
 * refreshes the list view. The totals methods sum over that same list. The delete button is wired
 * only while statetag is empty or "0". A confirmed delete runs a request on a background thread
 * and, on success, removes the item and refreshes the list, the hosting activity and the swipe
 * state on the UI thread. The context is cast to Activity and, on success, to BaseActivity, so it
 * must be one.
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
import com.calsatro.skydstore.domain.Allotoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

public class AllotoutmAdapter extends BaseAdapter{

	private List<Allotoutm> list;
	private LayoutInflater inflater;
	private Context context;
	private SwipeListView mSwipeListView;
	/**
	 * delete() sends its request only when this equals "9", and it calls equals on it, so it must
	 * be non-null by then.
	 */
	private String quick_flag;
	/**
	 * A null or "0" value lets rows wire the delete button; any other value leaves the button with
	 * no listener.
	 */
	private String statetag;
	
	public AllotoutmAdapter(Context context, List<Allotoutm> list, SwipeListView mSwipeListView, String quick_flag) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.mSwipeListView = mSwipeListView;
		this.quick_flag = quick_flag;
	}
	/**
	 * Null or empty input is stored as "0", which getView treats the same as unset: deletion
	 * enabled.
	 */
	public void setStatetag(String s) {
		if (TextUtils.isEmpty(s)) {
			statetag = "0";
		} else {
			statetag  = s;
		}
	}


	/**
	 * 数据发生改变时调用此方法刷新数据
	 * 
	 * @param list
	 */
	public void onDataChange(List<Allotoutm> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	/**
	 * 添加操作时使用
	 * 
	 * @param allotoutm
	 */
	public int addItem(Allotoutm allotoutm) {
		// New items go to the top (index 0), so existing rows shift down by one; the new count is
		// returned for the caller's display.
		list.add(0, allotoutm);
		this.notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 删除部分更新适配器
	 * 
	 * @param position
	 */
	public int deleteData(int position) {
		// Removes by index in the current list; an index outside 0..size-1 throws
		// IndexOutOfBoundsException.
		list.remove(position);
		this.notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 修改操作之后,适配器数据操作
	 */
	public int upData(int position, Allotoutm allotoutm) {
		list.set(position, allotoutm);
		this.notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 总金额统计
	 */
	public double getTotalMoney(int tag1) {
		// Sums each item's curr parsed as a double, with null or empty counted as 0; for example
		// "12.5", "" and "3" give 15.5. Non-numeric text throws NumberFormatException.
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String sumItem = list.get(i).getCurr();
			if (sumItem == null || sumItem.equals("")) {
				sumItem = "0";
			}
			Double items = Double.parseDouble(sumItem);
			sum += items;
		}
		return sum;
	}
	
	/**
	 * 总数量统计
	 */
	public int getTotalAmount(int tag2) {
		// Each amount is cut at its last dot and then summed as an int, so "3.00" counts 3 and
		// "2.5" counts 2; amounts must be non-null.
		int sum = 0;
		for (int j = 0; j < list.size(); j++) {
			String mAmount = list.get(j).getAmount();
			if (mAmount.contains(".")) {
				mAmount = mAmount.substring(0, mAmount.lastIndexOf("."));
			}
			sum += Integer.parseInt(mAmount);
		}
		return sum;
	}

	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of failing.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A fresh row inflates the layout once and caches its views in a holder on the tag;
		// recycled rows reuse that holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.activity_wareinm_item2,null);
			viewHolder.tv_wareNumber = (TextView) convertView
					.findViewById(R.id.tv_wareNumber);
			viewHolder.tv_wareName = (TextView) convertView
					.findViewById(R.id.tv_wareName);
			viewHolder.tv_wareColor = (TextView) convertView
					.findViewById(R.id.tv_wareColor);
			viewHolder.tv_wareSum = (TextView) convertView
					.findViewById(R.id.tv_wareSum);
			viewHolder.tv_warenMoney = (TextView) convertView
					.findViewById(R.id.tv_warenMoney);
			viewHolder.tv_wareUnit = (TextView) convertView
					.findViewById(R.id.tv_wareUnit);
			viewHolder.tv_discPrice = (TextView) convertView
					.findViewById(R.id.tv_wareDiscprice);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_wareinm_item);
			viewHolder.llyt_discount = (LinearLayout) convertView.findViewById(R.id.llyt_wareinm_intem2_price);
			// The discount block is hidden for every row created here.
			viewHolder.llyt_discount.setVisibility(View.GONE);
			viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Allotoutm allotoutm = list.get(position);
		
		// 立方数截取
		String amount = allotoutm.getAmount();
		// Only amounts that contain a decimal point go through ArithUtils.subZeroAndDot4; whole
		// numbers are shown as stored.
		if (amount.contains(".")) {
			amount = ArithUtils.subZeroAndDot4(amount);
		}
		viewHolder.tv_wareNumber.setText(allotoutm.getWareno());
		viewHolder.tv_wareName.setText(allotoutm.getWarename());
		viewHolder.tv_wareColor.setText(allotoutm.getColor());
		viewHolder.tv_wareSum.setText(amount);
		viewHolder.tv_warenMoney.setText(allotoutm.getCurr());
		viewHolder.tv_wareUnit.setText(allotoutm.getWareunit());
		viewHolder.tv_discPrice.setText(allotoutm.getPrice());
		// The listener is set or cleared on every bind, so a recycled row never keeps the delete
		// action of the item it showed before.
		if(TextUtils.isEmpty(statetag) || "0".equals(statetag)) {
			viewHolder.btn_del.setOnClickListener(new MyListener(allotoutm, position));
		} else {
			viewHolder.btn_del.setOnClickListener(null);
		}
		if (!TextUtils.isEmpty(allotoutm.getImagename())) {
			// The image URL is Constants.IMAGE_HOST followed by the image name, with a placeholder
			// shown while loading; a tap opens ShowBigImageActivity with the name and note=1.
			Glide.with(context).load(Constants.IMAGE_HOST + allotoutm.getImagename())
			.crossFade().placeholder(R.drawable.icon_default_image).into(viewHolder.iv);
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowBigImageActivity.class);
					// The item is looked up at tap time through the captured position, not through
					// the bound object.
					intent.putExtra("imagename", list.get(position).getImagename());
					intent.putExtra("note", 1);
					context.startActivity(intent);
				}
			});
		} else {
			// Any pending Glide load is cancelled so a recycled row can't receive the previous
			// item's image, then the default photo is shown and tapping is disabled.
			Glide.clear(viewHolder.iv);
			viewHolder.iv.setImageDrawable(null);
			viewHolder.iv.setBackgroundResource(0);
			viewHolder.iv.setBackgroundResource(R.drawable.default_photo);
			viewHolder.iv.setOnClickListener(null);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_wareNumber;
		TextView tv_wareName;
		TextView tv_wareColor;
		TextView tv_wareSum;
		TextView tv_warenMoney;
		TextView tv_wareUnit;
		TextView tv_discPrice;
		ImageView iv;
		LinearLayout llyt_discount;
		Button btn_del;
	}
	
	 /**
	  * Created per bind with that row's item and position; the loading dialog is created lazily by
	  * showProgressBar and reused by later calls on the same listener.
	  */
	 class MyListener implements View.OnClickListener{

			private int position;
			private Allotoutm allotoutm;
			private Dialog dialog;
			public MyListener(Allotoutm allotoutm, int position) {
				super();
				this.position = position;
				this.allotoutm = allotoutm;
			}
			@Override
			public void onClick(View v) {
				deleteDialog();
			}
			public void deleteDialog(){
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				// The dialog can only be dismissed through its buttons; only the positive one
				// starts the delete.
				builder.setMessage("确定删除？").setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								delete();
							}
						});
				builder.setNegativeButton("取消", null);
				AlertDialog alert = builder.create();
				alert.show();
			}
			protected void delete() {
				// The HTTP call runs off the UI thread; every dialog, toast and list change is
				// posted back through runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(quick_flag.equals("9")){
							showProgressBar();
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject();
								// noteno, wareid and colorid identify the line to delete, sent
								// with a fixed flyang value to "delallotoutmsum".
								jsonObject.put("flyang", "20150107");
								jsonObject.put("noteno", allotoutm.getNoteno());
								jsonObject.put("wareid", allotoutm.getWareid());
								jsonObject.put("colorid", allotoutm.getColorid());
								String result = HttpUtils.doPost("delallotoutmsum", jsonObject, 0);
								final JSONObject json = new JSONObject(result);
								// A syserror key carries a server error shown in a prompt dialog;
								// otherwise result 1 means success and msg is toasted in both
								// outcomes.
								if (json.has("syserror")) {
									final String error = json.getString("syserror");
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											ShowDialog.showPromptDialog((Activity) context, "", "", error);
										}
									});
								} else {
								int result1 = json.getInt("result");
								final String msg = json.getString("msg");
								if(result1==1){
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
											// Removes the bound object rather than the captured
											// position, so rows that shifted since binding don't
											// make it remove the wrong entry.
											list.remove(allotoutm);
											AllotoutmAdapter.this
													.notifyDataSetChanged();
											((BaseActivity)context).showNumberChanged();
											// After the list refresh, the host activity updates
											// its count and any swiped-open row is closed.
											mSwipeListView.closeOpenedItems();
										}
									});
								}else{
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
										}
									});
								}
								}
							} catch (Exception e) {
								// Any failure, including a reply that is not valid JSON or lacks
								// result or msg, dismisses the loading dialog and shows the
								// network warning.
								e.printStackTrace();
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}
				}).start();
			}
			
			/**
			 * Posted to the UI thread because it is called from the worker thread; the first call
			 * builds the dialog and later calls reuse it.
			 */
			public void showProgressBar() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (dialog != null) {
							dialog.show();
						} else {
							dialog = LoadingDialog.getLoadingDialog((Activity) context);
							dialog.show();
						}
					}
				});
			}
	 }
}
