/*
 * Binds the goods lines of a note to a swipe list, where each row shows code, name, color,
 * quantity, price, money, unit and a Glide-loaded thumbnail that opens a full-size view when
 * tapped. The backing list is shared by reference with the caller; the add, delete, update and
 * clear helpers mutate it, call notifyDataSetChanged, and most return the new count. A row's
 * delete button runs this chain: a confirmation dialog, then a background thread that posts to the
 * server, then on the UI thread removal of the item, a refresh, a call to the host BaseActivity
 * and closing of any swiped rows. Because of the casts in that chain, the context must be an
 * Activity, and for a successful delete it must be a BaseActivity.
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
import com.calsatro.skydstore.domain.Allotorderm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

public class AllotordermAdapter extends BaseAdapter {

	private Context context;
	private List<Allotorderm> list;
	private LayoutInflater inflater;
	private SwipeListView mSwipeListView;
	/**
	 * The confirmed delete only contacts the server when this equals "8"; with any other value
	 * delete() starts a thread that does nothing.
	 */
	private String quick_flag;

	public AllotordermAdapter(Context context, List<Allotorderm> list,
			SwipeListView mSwipeListView, String quick_flag) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.mSwipeListView = mSwipeListView;
		this.quick_flag = quick_flag;
	}

	/**
	 * Stays null until setStatetag is called; null, empty or "0" keep the delete buttons active,
	 * and any other value leaves them without a listener.
	 */
	private String statetag;

	/**
	 * Empty or null input is stored as "0"; no refresh is triggered here, so rows already on
	 * screen change only when they are next bound.
	 */
	public void setStatetag(String statetag) {
		if (TextUtils.isEmpty(statetag)) {
			this.statetag = "0";
		} else {
			this.statetag = statetag;
		}
	}
	
	/**
	 * Keeps the caller's list object, so later add and delete calls change that same list.
	 */
	public void onDataChange(List<Allotorderm> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}


	/**
	 * New items go to position 0, so they show at the top of the list.
	 */
	public int addItem(Allotorderm allotorderm) {
		list.add(0, allotorderm);
		this.notifyDataSetChanged();
		return getCount();
	}

	public int deleteData(int position) {
		list.remove(position);
		this.notifyDataSetChanged();
		return getCount();
	}

	public int upData(int position, Allotorderm allotorderm) {
		list.set(position, allotorderm);
		this.notifyDataSetChanged();
		return getCount();

	}
	/**
	 * Empty or null money counts as zero, e.g. "12.5", "" and "7" give 19.5.
	 */
	public double getTotalMoney(int tag) {
		double sum = 0;
		for (int i = 0; i < this.list.size(); i++) {
			String sumItem = list.get(i).getCurr();
			if (TextUtils.isEmpty(sumItem)) {
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}

	/**
	 * Cuts at the last dot instead of rounding, e.g. "3.00" gives 3 and "2.75" gives 2; a null or
	 * non-numeric amount throws.
	 */
	public int getTotalAmount(int tag) {
		int sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String mAmount = list.get(i).getAmount();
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
		// Holder pattern: views are looked up once per inflated row and reused through the tag
		// when the row is recycled.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_wareinm_item2,
					null);
			viewHolder.tv_wareNumber = (TextView) convertView
					.findViewById(R.id.tv_wareNumber);
			viewHolder.tv_wareName = (TextView) convertView
					.findViewById(R.id.tv_wareName);
			viewHolder.tv_wareColor = (TextView) convertView
					.findViewById(R.id.tv_wareColor);
			viewHolder.tv_wareSum = (TextView) convertView
					.findViewById(R.id.tv_wareSum);
			viewHolder.tv_discPrice = (TextView) convertView
					.findViewById(R.id.tv_wareDiscprice);
			viewHolder.tv_warenMoney = (TextView) convertView
					.findViewById(R.id.tv_warenMoney);
			viewHolder.tv_wareUnit = (TextView) convertView
					.findViewById(R.id.tv_wareUnit);
			viewHolder.iv = (ImageView) convertView
					.findViewById(R.id.iv_wareinm_item);
			viewHolder.llyt_discount = (LinearLayout) convertView
					.findViewById(R.id.llyt_wareinm_intem2_price);
			// The discount block is hidden once at inflation, and recycled rows keep it hidden.
			viewHolder.llyt_discount.setVisibility(View.GONE);
			viewHolder.btn_del = (Button) convertView
					.findViewById(R.id.btn_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Allotorderm allotorderm = list.get(position);
		// 出货数量
		String amount = allotorderm.getAmount();
		// Only amounts with a decimal point go through ArithUtils.subZeroAndDot4; whole numbers
		// are shown as they are.
		if (amount.contains(".")) {
			amount = ArithUtils.subZeroAndDot4(amount);
		}
		viewHolder.tv_wareNumber.setText(allotorderm.getWareno());
		viewHolder.tv_wareName.setText(allotorderm.getWarename());
		viewHolder.tv_wareColor.setText(allotorderm.getColor());
		viewHolder.tv_wareSum.setText(amount);
		viewHolder.tv_discPrice.setText(ArithUtils
				.format(0, allotorderm.getPrice()));
		viewHolder.tv_warenMoney.setText(ArithUtils.format(0,
				allotorderm.getCurr()));
		viewHolder.tv_wareUnit.setText(allotorderm.getWareunit());

		// The listener is set or cleared on every bind because a recycled row would otherwise keep
		// the previous row's listener.
		if (!TextUtils.isEmpty(statetag) && !"0".equals(statetag)) {
			viewHolder.btn_del.setOnClickListener(null); // 设置删除按钮不可进行事件监听
		} else {
			viewHolder.btn_del.setOnClickListener(new MyListener(allotorderm, position));
		}

		if (!TextUtils.isEmpty(allotorderm.getImagename())) {
			Glide.with(context)
					.load(Constants.IMAGE_HOST
							+ allotorderm.getImagename()).crossFade()
					.placeholder(R.drawable.icon_default_image)
					.into(viewHolder.iv);
			// The click reads list.get(position) when it happens, not the item captured at bind
			// time.
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							ShowBigImageActivity.class);
					intent.putExtra("imagename", list.get(position)
							.getImagename());
					intent.putExtra("note", 1);
					context.startActivity(intent);
				}
			});
		} else {
			// Clearing Glide cancels a load still pending from the row's earlier item, so that
			// image cannot appear on this row later.
			Glide.clear(viewHolder.iv);
			viewHolder.iv.setImageDrawable(null);
			viewHolder.iv.setOnClickListener(null);
			viewHolder.iv.setBackgroundResource(0);
			viewHolder.iv.setBackgroundResource(R.drawable.icon_default_image);
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_wareNumber;
		TextView tv_wareName;
		TextView tv_wareColor;
		TextView tv_wareSum;
		TextView tv_discPrice;
		TextView tv_warenMoney;
		TextView tv_wareUnit;
		ImageView iv;
		LinearLayout llyt_discount;
		Button btn_del;
	}

	/**
	 * Captures the item and its position at bind time. The item is what gets removed from the list
	 * after the server confirms the delete.
	 */
	class MyListener implements View.OnClickListener {
		/**
		 * Created on the first showProgressBar call and reused for later deletes through this
		 * listener.
		 */
		private Dialog dialog;
		private int position;
		private Allotorderm allotorderm;

		public MyListener(Allotorderm allotorderm, int position) {
			this.position = position;
			this.allotorderm = allotorderm;
		}

		@Override
		public void onClick(View v) {
			// 删除该项
			deleteDialog();
		}

		/**
		 * The dialog cannot be dismissed by back or outside touch; the negative button only closes
		 * it.
		 */
		public void deleteDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("确定删除？").setCancelable(false);
			builder.setPositiveButton("确定",

			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 联网访问，删除此条信息
					delete();
				}
			});

			builder.setNegativeButton("取消", null);
			builder.create().show();
		}

		/**
		 * Network work runs off the main thread, and every UI change is posted back with
		 * runOnUiThread.
		 */
		protected void delete() {
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (quick_flag.equals("8")) {
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("noteno",allotorderm.getNoteno());
							jsonObject.put("wareid", allotorderm.getWareid());
							jsonObject.put("colorid", allotorderm.getColorid());
							// The reply is either an object with "syserror", shown in a prompt
							// dialog, or one with "result" and "msg", where result 1 means the
							// delete succeeded.
							String response = HttpUtils.doPost("delallotordermsum", jsonObject, 0);
							JSONObject json = new JSONObject(response);
							if (json.has("syserror")) {
								final String syserror = json
										.getString("syserror");
								((Activity) context).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(
												(Activity) context, "", "",
												syserror);
									}
								});
							} else {
								final int i = json.getInt("result");
								final String msg = json.getString("msg");
								if (i == 1) {
									((Activity) context)
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// 取消loading
													LoadingDialog
															.setLoadingDialogDismiss(dialog);
													Toast.makeText(context,
															msg,
															Toast.LENGTH_SHORT)
															.show();
													// Removal uses equals on the captured item, not the
													// captured position, so the right row goes even if
													// earlier rows shifted; the host is then cast to
													// BaseActivity for showNumberChanged.
													list.remove(allotorderm); // 移除该数据
													notifyDataSetChanged();
													((BaseActivity) context)
															.showNumberChanged();
													mSwipeListView.closeOpenedItems();// 关闭侧滑
												}
											});
								} else {
									((Activity) context)
											.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													// 取消loading
													LoadingDialog
															.setLoadingDialogDismiss(dialog);
													Toast.makeText(context,
															msg,
															Toast.LENGTH_SHORT)
															.show();
												}
											});
								}
							}
						} catch (Exception e) {
							// Any failure, including a malformed reply, ends in the same
							// network-error toast.
							e.printStackTrace();
							((Activity) context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// 取消loading
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(context,
											"您的网络不佳，请检查连接是否正常",
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}
			}).start();
		}

		/**
		 * Showing is posted to the UI thread because this runs on the worker thread.
		 */
		public void showProgressBar() {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog != null) {
						dialog.show();
					} else {
						dialog = LoadingDialog
								.getLoadingDialog((Activity) context);
						dialog.show();
					}
				}
			});
		}
	}
}
