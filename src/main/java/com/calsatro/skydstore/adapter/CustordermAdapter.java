/*
 * Lists order or return detail lines (Custorderm) inside a SwipeListView. Each row shows the ware
 * number, name, color, size, quantity, prices and discount, plus a thumbnail that opens
 * ShowBigImageActivity. A row's delete button gets a MyListener only while the header state allows
 * changes. The listener asks for confirmation, then posts the delete on a background thread to an
 * action chosen by quick_flag. On success it removes the line, refreshes the list, notifies the
 * hosting BaseActivity and closes swiped rows. The context must be an Activity, and a BaseActivity
 * for the success path.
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Custorderm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: CustordermAdapter
 * @Description: 订货单/退货单明细
 * 
 */

public class CustordermAdapter extends BaseAdapter
{

	private Context context;
	private List<Custorderm> list;
	private LayoutInflater inflater;
	private SwipeListView mSwipeListView;
	/**
	 * Stays null until setStatetag is called; getView treats null the same as "0", so deletion is
	 * allowed.
	 */
	private String statetag;
	/**
	 * In MyListener.delete, "5" selects the order-detail delete action and "14" the return-detail
	 * one.
	 */
	private String quick_flag;

	public CustordermAdapter(Context context, List<Custorderm> list, SwipeListView mSwipeListView, String quick_flag)
	{
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		this.mSwipeListView = mSwipeListView;
		this.quick_flag = quick_flag;
	}

	/**
	 * 设置主单的状态
	 */
	public void setStatetag(String statetag)
	{
		// A null or empty state is normalized to "0", which keeps the delete button active in
		// getView.
		if (TextUtils.isEmpty(statetag))
		{
			this.statetag = "0";
		} else
		{
			this.statetag = statetag;
		}
	}

	/**
	 * 发生数据变化的时候
	 * 
	 * @param list
	 */
	public void onDataChange(List<Custorderm> list)
	{
		// Swaps in the caller's list by reference, without copying it.
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * 添加项
	 * 
	 * @return
	 */
	public int addItem(Custorderm custorderm)
	{
		// Inserting at index 0 puts the newest line at the top of the list.
		list.add(0, custorderm);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 删除项
	 * 
	 * @return
	 */
	public int deleteData(int position)
	{
		// position must be in 0..getCount()-1, otherwise List.remove throws
		// IndexOutOfBoundsException.
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * 
	 * Description:更新数据
	 * 
	 * @param position
	 * @param custorderm
	 * @return int
	 */
	public int upData(int position, Custorderm custorderm)
	{
		list.set(position, custorderm);
		notifyDataSetChanged();
		return getCount();
	}

	public double getTotalMoney(int tag)
	{
		double sum = 0;
		for (int i = 0; i < list.size(); i++)
		{
			String sumItem = list.get(i).getCurr();
			// An empty curr counts as zero, so "12.5", "" and "7" add up to 19.5.
			if (TextUtils.isEmpty(sumItem))
			{
				sumItem = "0";
			}
			sum += Double.parseDouble(sumItem);
		}
		return sum;
	}

	/**
	 * 得到总数
	 * 
	 * @return
	 */
	public int getTotalAmount(int tag)
	{
		float sum = 0;
		for (int i = 0; i < list.size(); i++)
		{
			// Amounts are added as floats, and ArithUtils.subZeroAndDot turns the sum into the
			// returned int; an empty amount makes parseFloat throw.
			sum += Float.parseFloat(list.get(i).getAmount());
		}
		return ArithUtils.subZeroAndDot(sum);
	}

	/**
	 * 清除单子
	 */
	public void clear()
	{
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// The list must be non-null here.
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// A row is inflated only when convertView is null; a recycled row reuses its tagged
		// ViewHolder.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_wareinm_item2, null);
			viewHolder.tv_wareNumber = (TextView) convertView.findViewById(R.id.tv_wareNumber);
			viewHolder.tv_wareName = (TextView) convertView.findViewById(R.id.tv_wareName);
			viewHolder.tv_wareColor = (TextView) convertView.findViewById(R.id.tv_wareColor);
			viewHolder.tv_wareSize = (TextView) convertView.findViewById(R.id.tv_wareSize);
			viewHolder.tv_wareSum = (TextView) convertView.findViewById(R.id.tv_wareSum);
			viewHolder.tv_wareUniPrice = (TextView) convertView.findViewById(R.id.tv_warenUnitPrice);
			viewHolder.tv_warenMoney = (TextView) convertView.findViewById(R.id.tv_warenMoney);
			viewHolder.tv_wareUnit = (TextView) convertView.findViewById(R.id.tv_wareUnit);
			viewHolder.tv_wareDiscount = (TextView) convertView.findViewById(R.id.tv_wareDiscount);
			viewHolder.tv_discPrice = (TextView) convertView.findViewById(R.id.tv_wareDiscprice);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_wareinm_item);
			viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Custorderm om = list.get(position);

		String amount = om.getAmount();
		// Only amounts containing '.' go through ArithUtils.subZeroAndDot4; integer strings are
		// shown as they are.
		if (amount.contains("."))
		{
			amount = ArithUtils.subZeroAndDot4(amount);
		}
		viewHolder.tv_wareNumber.setText(om.getWareno());
		viewHolder.tv_wareName.setText(om.getWarename());
		viewHolder.tv_wareColor.setText(om.getColor());
		viewHolder.tv_wareSize.setText(om.getSize());
		viewHolder.tv_wareSum.setText(amount);
		viewHolder.tv_wareUniPrice.setText(ArithUtils.format(0, om.getPrice0()));
		viewHolder.tv_warenMoney.setText(ArithUtils.format(0, om.getCurr()));
		viewHolder.tv_wareUnit.setText(om.getWareunit());
		viewHolder.tv_wareDiscount.setText(ArithUtils.format(1, om.getDiscount()));
		viewHolder.tv_discPrice.setText(ArithUtils.format(0, om.getPrice()));

		// 单据状态不为0的时候不能删除
		if (!TextUtils.isEmpty(statetag) && !"0".equals(statetag))
		{
			viewHolder.btn_del.setOnClickListener(null);
		} else
		{
			// The listener holds the item and position from the moment of binding, and that item
			// is the one removed after a successful delete.
			viewHolder.btn_del.setOnClickListener(new MyListener(om, position));
		}

		// A row with an image name loads it from Constants.IMAGE_HOST with a placeholder and makes
		// it open the large view.
		if (!TextUtils.isEmpty(om.getImagename()))
		{
			Glide.with(context).load(Constants.IMAGE_HOST + om.getImagename()).crossFade().placeholder(R.drawable.default_photo)
					.into(viewHolder.iv);
			viewHolder.iv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(context, ShowBigImageActivity.class);
					// Looks up the item by position at click time, unlike the delete listener,
					// which keeps its own copy of the item.
					intent.putExtra("imagename", list.get(position).getImagename());
					intent.putExtra("note", 1);
					context.startActivity(intent);
				}
			});
		} else
		{
			// Glide.clear cancels any pending load for this recycled ImageView, so an earlier
			// row's image cannot arrive after the placeholder is set; the stale click listener is
			// removed as well.
			Glide.clear(viewHolder.iv);
			viewHolder.iv.setImageDrawable(null);
			viewHolder.iv.setOnClickListener(null);
			viewHolder.iv.setBackgroundResource(0);
			viewHolder.iv.setBackgroundResource(R.drawable.default_photo);
		}

		return convertView;
	}

	/**
	 * @ClassName: MyListener 删除一条数据
	 * 
	 */
	class MyListener implements View.OnClickListener
	{
		private int position;
		private Custorderm custorderm;
		/**
		 * The loading dialog is created on the first showProgressBar and reused for later deletes
		 * made through this listener.
		 */
		private Dialog dialog;

		public MyListener(Custorderm custorderm, int position)
		{
			this.position = position;
			this.custorderm = custorderm;
		}

		@Override
		public void onClick(View v)
		{
			deleteDialog();
		}

		public void deleteDialog()
		{
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
			// Not cancelable, so the dialog closes only through its two buttons.
			builder.setMessage("确定删除？").setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					delete();
				}
			});
			builder.setNegativeButton("取消", null);
			android.app.AlertDialog alert = builder.create();
			alert.show();
		}

		protected void delete()
		{
			// The HTTP call runs off the UI thread; every UI change inside it is posted back with
			// runOnUiThread.
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					// The show request is queued on the UI thread before any dismiss request
					// posted below, so the dialog is shown before it is dismissed.
					showProgressBar();
					try
					{
						JSONObject jo = new JSONObject();
						// A fixed flyang value plus noteno, wareid and colorid tell the server
						// which lines to delete.
						jo.put("flyang", "20150107");
						jo.put("noteno", custorderm.getNoteno());
						jo.put("wareid", custorderm.getWareid());
						jo.put("colorid", custorderm.getColorid());

						String action = null;
						// Only quick_flag "5" or "14" selects an action name for HttpUtils.doPost.
						if (quick_flag.equals("5"))
						{
							action = "delcustordermsum";
						} else if (quick_flag.equals("14"))
						{
							action = "delrefundaskmsum";
						}
						String response = HttpUtils.doPost(action, jo, 0);

						final JSONObject json = new JSONObject(response);
						// A syserror key takes precedence over result; its text goes to a prompt
						// dialog and the list stays unchanged.
						if (json.has("syserror"))
						{
							final String syserror = json.getString("syserror");
							((Activity) context).runOnUiThread(new Runnable()
							{

								@Override
								public void run()
								{
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog((Activity) context, "", "", syserror);
								}
							});

						} else
						{
							final int i = json.getInt("result");
							final String msg = json.getString("msg");
							// Only result 1 removes the line; any other value just toasts the
							// server's msg.
							if (i == 1)
							{
								((Activity) context).runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
										list.remove(custorderm);
										notifyDataSetChanged();
										((BaseActivity) context).showNumberChanged();
										// Closes any swiped-open row, since after the removal its
										// position may belong to a different line.
										mSwipeListView.closeOpenedItems();
									}
								});
							} else
							{
								((Activity) context).runOnUiThread(new Runnable()
								{

									@Override
									public void run()
									{
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e)
					{
						// Any failure, including a bad JSON reply, ends with the same
						// network-problem toast and dismisses the dialog.
						e.printStackTrace();
						((Activity) context).runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}

		public void showProgressBar()
		{
			((Activity) context).runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// Runs on the UI thread, so the dialog is created and shown there; repeat
					// deletes show the same instance again.
					if (dialog != null)
					{
						dialog.show();
					} else
					{
						dialog = LoadingDialog.getLoadingDialog((Activity) context);
						dialog.show();
					}
				}
			});
		}
	}

	/**
	 * Caches the row's views so getView can rebind them without calling findViewById again.
	 */
	class ViewHolder
	{
		TextView tv_wareName, tv_wareNumber, tv_wareColor, tv_wareSize, tv_wareSum, tv_wareUniPrice, tv_warenMoney, tv_wareDiscount, tv_discPrice,
				tv_wareUnit;
		ImageView iv;
		Button btn_del;
	}
}
