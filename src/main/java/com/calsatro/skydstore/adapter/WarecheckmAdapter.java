/*
 * Shows the item lines of one stock-check note (Warecheckm) in a SwipeListView, where a
 * swiped-open delete button removes a line on the server. getView binds the book, counted and
 * difference quantities, the price, the amount and a Glide-loaded picture. It wires the delete
 * button only while statetag marks the note as not committed. Pressing delete asks for
 * confirmation; MyListener then sends the request on a background thread and returns to the UI
 * thread to dismiss its loading dialog and report the result. On success it notifies the hosting
 * BaseActivity, removes the row and closes swiped rows.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Warecheckm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

public class WarecheckmAdapter extends BaseAdapter {
	private Context context;
	private List<Warecheckm> list;
	private LayoutInflater inflater;
	/**
	 * Commit state of the note being shown; null, empty and "0" all enable deletion in getView.
	 */
	private String statetag;
	private SwipeListView mSwipeListView;
	/**
	 * Chooses which delete action is sent to the server; see delete.
	 */
	private int progid;

	public WarecheckmAdapter(Context context, List<Warecheckm> list, SwipeListView mSwipeListView, int progid) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.mSwipeListView = mSwipeListView;
		this.progid = progid;
	}

	public void setStatetag(String statetag) {
		// Null or empty input is stored as "0", the not-committed state.
		if (TextUtils.isEmpty(statetag)) {
			this.statetag = "0";
		} else
			this.statetag = statetag;
	}

	// 更新数据
	public void onDataChange(List<Warecheckm> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	// 添加数据
	public int addItem(Warecheckm warecheckm) {
		// New lines go to index 0, which shifts every existing position by one.
		list.add(0, warecheckm);
		notifyDataSetChanged();
		return getCount();
	}

	// 删除数据
	public int deleteData(int position) {
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}

	// 修改列表中数据
	public int upData(int position, Warecheckm warecheckm) {
		list.set(position, warecheckm);
		notifyDataSetChanged();
		return getCount();
	}

	/** get totalmoney **/
	public double getTotalMoney() {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			// A null or empty curr counts as zero.
			String sumItem = list.get(i).getCurr();
			if (sumItem == null || sumItem.equals("")) {
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}

	/** get totalBookamt **/
	public double getTotalBookamt() {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String sumItem = list.get(i).getBookamt();
			Log.v("info", "bookamt=" + sumItem);
			// An empty bookamt counts as zero, and every value is also written to the verbose log.
			if (TextUtils.isEmpty(sumItem)) {
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}

	/** get totalCheckamt **/
	public double getTotalCheckamt() {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			String sumItem = list.get(i).getCheckamt();
			// A null or empty checkamt counts as zero, so "4" and "" give 4.0.
			if (sumItem == null || sumItem.equals("")) {
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}

	/** get totalAmount **/
	public double getTotalAmount() {
		double sum = 0;
		for (int i = 0; i < list.size(); i++) {
			// amount has no empty-value fallback, so each one must parse as a number.
			sum += Double.parseDouble(list.get(i).getAmount());
		}
		return sum;

	}

	/** clear data **/
	public void clear() {
		// Unlike the other adapters, clear does nothing when no list is set.
		if (list != null) {
			list.clear();
			notifyDataSetChanged();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_warecheckm_item, null);
			viewHolder.tv_wareNumber = (TextView) convertView.findViewById(R.id.tv_warecheckm_wareNumber);
			viewHolder.tv_wareName = (TextView) convertView.findViewById(R.id.tv_warecheckm_wareName);
			viewHolder.tv_wareColor = (TextView) convertView.findViewById(R.id.tv_warecheckm_wareColor);
			// 帐面数量：bookamt, 实盘数量：checkamt, 盈亏数量：amount
			viewHolder.tv_bookamt = (TextView) convertView.findViewById(R.id.tv_warecheckm_zhangmian);
			viewHolder.tv_checkamt = (TextView) convertView.findViewById(R.id.tv_warecheckm_shipan);
			viewHolder.tv_amountyk = (TextView) convertView.findViewById(R.id.tv_warecheckm_yingkui);
			viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_warecheckm_danjia);
			viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_warecheckm_money);
			// 图片
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_wareinm_item);
			viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Warecheckm warecheckm = list.get(position);
		String amount = warecheckm.getAmount();
		// amount must be non-null. Only values with a decimal point go through
		// ArithUtils.subZeroAndDot4; whole numbers are shown as they came.
		if (amount.contains(".")) {
			amount = ArithUtils.subZeroAndDot4(amount);
		}

		viewHolder.tv_wareNumber.setText(warecheckm.getWareno());
		viewHolder.tv_wareName.setText(warecheckm.getWarename());
		viewHolder.tv_wareColor.setText(warecheckm.getColor());
		viewHolder.tv_bookamt.setText(warecheckm.getBookamt());
		viewHolder.tv_checkamt.setText(warecheckm.getCheckamt());
		viewHolder.tv_amountyk.setText(amount);// 盈亏数量
		viewHolder.tv_price.setText(ArithUtils.format(0, warecheckm.getPrice()));
		viewHolder.tv_money.setText(ArithUtils.format(0, warecheckm.getCurr()));// 金额

		// The listener is set or cleared on every bind because views are recycled. Without this, a
		// committed row could inherit a delete listener left on the view by a draft row bound
		// earlier.
		if (TextUtils.isEmpty(statetag) || "0".equals(statetag)) {// 未提交
			viewHolder.btn_del.setOnClickListener(new MyListener(warecheckm, position));
		} else {
			viewHolder.btn_del.setOnClickListener(null);// 当为提交的单据进行拖拽的时候删除才不会出现
		}

		// 设置图片
		if (!TextUtils.isEmpty(warecheckm.getImagename())) {
			// The image URL is Constants.IMAGE_HOST followed by the image name, and a default
			// placeholder shows while the image loads.
			Glide.with(context).load(Constants.IMAGE_HOST + warecheckm.getImagename()).crossFade()
					.placeholder(R.drawable.icon_default_image).into(viewHolder.iv);
			viewHolder.iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ShowBigImageActivity.class);
					// The image name is read from the list when the image is clicked, not at bind
					// time, and is sent together with note set to 1.
					intent.putExtra("imagename", list.get(position).getImagename());
					intent.putExtra("note", 1);
					context.startActivity(intent);
				}
			});
		} else {
			// Clearing Glide cancels any load still running for this recycled view, so an earlier
			// row's picture cannot land in this one; the default image is then set as the
			// background.
			Glide.clear(viewHolder.iv);
			viewHolder.iv.setImageDrawable(null);
			viewHolder.iv.setOnClickListener(null);
			viewHolder.iv.setBackgroundResource(0);
			viewHolder.iv.setBackgroundResource(R.drawable.icon_default_image);
		}

		return convertView;
	}

	/**
	 * Captures the line and its position at bind time; position is the index removed from the list
	 * after a successful server delete.
	 */
	class MyListener implements View.OnClickListener {

		private int position;
		/**
		 * Loading dialog shared by showProgressBar and every result branch, created lazily on
		 * first use.
		 */
		private Dialog dialog;
		private Warecheckm warecheckm;

		public MyListener(Warecheckm warecheckm, int position) {
			this.position = position;
			this.warecheckm = warecheckm;
		}

		@Override
		public void onClick(View v) {
			deleteDialog();

		}

		public void deleteDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// setCancelable(false) means the dialog closes only through its two buttons.
			builder.setMessage("确定删除？").setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					delete();
				}
			});
			builder.setNegativeButton("取消", null);
			AlertDialog alert = builder.create();
			alert.show();
		}

		protected void delete() {
			// The network call runs off the UI thread, and all view and dialog work inside it is
			// posted back with runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// showProgressBar only posts its work. Because runnables posted later with
					// runOnUiThread run after it in order, the dialog exists by the time any
					// branch dismisses it.
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						// The request body carries a fixed flyang value plus the note number, ware
						// id and color id that identify the line.
						jsonObject.put("flyang", "20150107");
						jsonObject.put("noteno", warecheckm.getNoteno());
						jsonObject.put("wareid", warecheckm.getWareid());
						jsonObject.put("colorid", warecheckm.getColorid());
						String action;
						// progid 1315 selects delcustcheckmsum; any other value selects
						// delwarecheckmsum.
						if (progid == 1315) {
							action = "delcustcheckmsum";
						} else {
							action = "delwarecheckmsum";
						}
						String response = HttpUtils.doPost(action, jsonObject, 0);
						JSONObject json = new JSONObject(response);

						// A syserror key takes precedence over result, and its text is shown in a
						// prompt dialog.
						if (json.has("syserror")) {
							final String syserror = json.getString("syserror");
							((Activity) context).runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog((Activity) context, "", "", syserror);
								}
							});
						} else {
							final int result = json.getInt("result");
							final String msg = json.getString("msg");
							// Only result 1 counts as success; any other result just shows msg in
							// a toast.
							if (result == 1) {
								((Activity) context).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The success path needs context to be a BaseActivity.
										// showNumberChanged receives the position before the row
										// is removed, and then any swiped-open row is closed.
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
										((BaseActivity) context).showNumberChanged(position);
										list.remove(position);
										notifyDataSetChanged();
										mSwipeListView.closeOpenedItems();
									}
								});
							} else {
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
						// Any failure, including a network error or a response without result or
						// msg, ends in the same generic network toast.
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
			}).start();
		}

		public void showProgressBar() {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					// Later deletes through the same listener reuse the dialog; the first one
					// creates it from the hosting Activity.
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

	class ViewHolder {
		TextView tv_wareNumber;
		TextView tv_wareName;
		TextView tv_wareColor;
		TextView tv_bookamt;// 帐面数量
		TextView tv_checkamt;// 实盘数量
		TextView tv_amountyk;// 盈亏数量
		TextView tv_price;
		TextView tv_money;
		ImageView iv;
		Button btn_del;
	}

}
