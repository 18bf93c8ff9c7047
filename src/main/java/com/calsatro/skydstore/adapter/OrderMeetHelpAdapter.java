/*
 * Lists purchase-helper entries (Guestvip) and lets the user act on each by its carnumber status:
 * "3" is locked, "0" or "1" is ordering, and "2" means a purchase order exists. getView builds
 * each row's labels, a date range and two buttons. After confirmation, the delete button calls the
 * server on a background thread to generate or cancel the order, switching the row's status
 * between "1" and "2" on success. All rows share the progress dialog in the dialog field:
 * showProgressBar creates it once and each request's callback dismisses it. The context must be an
 * Activity, since it is cast for runOnUiThread.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMeetSeeTotalMeetActivity;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

/**
 * 采购助手列表
 */
public class OrderMeetHelpAdapter extends BaseAdapter{
	private List<Guestvip> list;
	private Context context;// 运行上下文
	/**
	 * Loading dialog reused across requests; null until the first showProgressBar call.
	 */
	private Dialog dialog;
	private LayoutInflater inflater;

	public OrderMeetHelpAdapter(Context context, List<Guestvip> list){
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list reference rather than copying it, then redraws.
	 */
	public void onDateChanged(List<Guestvip> list){
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Inserts at the top, so the new entry becomes position 0 and existing rows shift down by one;
	 * returns the new count.
	 */
	public int addItem(Guestvip item){
		list.add(0, item);
		notifyDataSetChanged();
		return getCount();
	}

	/**
	 * Removes the entry at position, shifting later rows up; returns the count afterwards.
	 */
	public int deleItem(int position){
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}

	public void updateItem(int position,Guestvip GuestvipItem){
		list.set(position, GuestvipItem);
		notifyDataSetChanged();
	}

	public void clear(){
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * A null list counts as empty, so the adapter reports no rows before data is set.
	 */
	public int getCount() {
		return (list == null ? 0 : list.size());
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder viewHolder;
		// 每次都重新加载布局，不复用view
		if (true) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.activity_ordermeet_helpitem, null);

			viewHolder.name = (TextView) view.findViewById(R.id.name_item);
			viewHolder.vtname = (TextView) view.findViewById(R.id.vtname_item);
			viewHolder.stattxt = (TextView) view.findViewById(R.id.vtname_item2);
			viewHolder.btn_modi1	= (Button) view.findViewById(R.id.btn_modi);
			viewHolder.btn_delete1	= (Button) view.findViewById(R.id.btn_delete);
			viewHolder.btn_see	= (Button) view.findViewById(R.id.btn_see);
			viewHolder.centerTxt = (TextView) view.findViewById(R.id.name_item2);

			viewHolder.name.setTag(position);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) view.getTag();//取得ViewHolder对象，这样就省去了通过layoutInflater去加载布局
		}
		// Each row is freshly inflated, so visibility and text set in one branch below never leak
		// into another row; statuses other than "0" to "3" keep the layout's defaults.
		final Guestvip  vip= list.get(position);
		if((vip.getCarnumber()).equals("3")){
			viewHolder.stattxt.setText("已锁定");
			viewHolder.btn_delete1.setVisibility(View.GONE);
			viewHolder.btn_modi1.setVisibility(View.VISIBLE);
			viewHolder.btn_modi1.setText("已锁定");
		}else if((vip.getCarnumber()).equals("1")||(vip.getCarnumber()).equals("0")){
			viewHolder.stattxt.setText("订货中");
			viewHolder.btn_delete1.setText("提交");
		}else if((vip.getCarnumber()).equals("2")){
			viewHolder.btn_modi1.setVisibility(View.VISIBLE);
			viewHolder.btn_modi1.setText("查看");
			viewHolder.stattxt.setText("订单已生成");
			viewHolder.btn_delete1.setText("取消");
		}

		viewHolder.name.setText(vip.getName());
		viewHolder.centerTxt.setText(vip.getIntergral() + vip.getHeight());
		// Both times are sliced at fixed offsets, so they must follow a yyyy-MM-dd layout with at
		// least ten characters; a shorter string throws StringIndexOutOfBoundsException.
		String startTime = vip.getPhonenumber();//开始时间
		String endTime =vip.getType();//结束时间
		String startTimeOfYear = startTime.substring(0, 4);//yyyy
		String startTimeOfMonth =startTime.substring(5, 7);//MM
		String startTimeOfDay = startTime.substring(8, 10);//dd
		String endTimeOfYear = endTime.substring(0, 4);//yyyy
		String endTimeOfMonth =endTime.substring(5, 7);//MM
		String endTimeOfDay = endTime.substring(8, 10);//dd

		//MM=08, DD=09, 去掉前导0变成8、9
		if(startTimeOfMonth.subSequence(0, 1).equals("0")){
			startTimeOfMonth = (String) startTimeOfMonth.subSequence(1, 2);
		}
		if(startTimeOfDay.subSequence(0, 1).equals("0")){
			startTimeOfDay = (String) startTimeOfDay.subSequence(1, 2);
		}
		if(endTimeOfMonth.subSequence(0, 1).equals("0")){
			endTimeOfMonth = (String) endTimeOfMonth.subSequence(1, 2);
		}
		if(endTimeOfDay.subSequence(0, 1).equals("0")){
			endTimeOfDay = (String) endTimeOfDay.subSequence(1, 2);
		}

		// Within one year the end date omits its year, giving Y年M月D日-M月D日; across years both years
		// are shown. Example: month text "08" and day "09" appear as 8月9日.
		if(startTimeOfYear.equals(endTimeOfYear))
		{
			viewHolder.vtname.setText(startTimeOfYear+"年"+startTimeOfMonth+"月"+startTimeOfDay+"日-"+endTimeOfMonth+"月"+endTimeOfDay+"日");
		}
		else if(!startTimeOfYear.equals(endTimeOfYear))
		{
			viewHolder.vtname.setText(startTimeOfYear+"年"+startTimeOfMonth+"月"+startTimeOfDay+"日-"+endTimeOfYear+"年"+endTimeOfMonth+"月"+endTimeOfDay+"日");
		}

		// Opens the order-total screen with the entry id as "guestid", unless the entry is locked,
		// in which case only a toast is shown.
		viewHolder.btn_modi1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if((vip.getCarnumber()).equals("3")){
					Toast.makeText(context, "您的账号已被锁定,请联系管理员解锁!", Toast.LENGTH_SHORT).show();
				}else{
					Intent modiIntent = new Intent(context,OrderMeetSeeTotalMeetActivity.class);
					modiIntent.putExtra("guestid", vip.getId());
					context.startActivity(modiIntent);
				}
			}
		});

		// The action depends on the status at click time: "0" or "1" submits the entry as a
		// purchase order, "2" cancels the generated order, and other statuses do nothing.
		viewHolder.btn_delete1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if((vip.getCarnumber()).equals("1")||(vip.getCarnumber()).equals("0")){
					// Outside taps do not dismiss it, so the user must pick 是 or 否; 否 just closes
					// the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(false);//增加false参数 ，就不会被点击窗体外的区域消失
					builder.setMessage("是否生成采购订单？")
					.setNegativeButton("否", null);
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog2, int which) {
							//确定  做提交数据操作	
							new Thread(new Runnable() {
								@Override
								public void run() {
									//点击确认时弹出进度条
									showProgressBar();
									// The request runs off the UI thread because HttpUtils.get
									// blocks; the URL carries the URL-encoded operator name, the
									// account id, the entry id as omid and the signature suffix.
									String sigStr = SingatureUtil.getSingature(MainActivity.epid);
									String guestvipId = vip.getId();
									String submitUrl = Constants.HOST + "action=omdetailtoorder" + "&lastop=" + Uri.encode(MainActivity.epname)+"&accid=" +MainActivity.accid + "&omid="+guestvipId + sigStr;
									Log.v("lk", submitUrl);
									Log.v("lk", submitUrl);
									URI Suri = URI.create(submitUrl);
									try {
										String response = HttpUtils.get(Suri);
										JSONObject resJs = new JSONObject(response);
										resJs.toString();
										// The response must be JSON with string fields result and
										// msg; a missing field or non-numeric result throws and
										// lands in the catch below, which shows the network-error
										// toast.
										int i = Integer.parseInt(resJs.getString("result"));
										final String msg = resJs.getString("msg");//请求后后台返回的信息

										// Only result 1 counts as success; any other value shows
										// the server's msg and leaves the row status unchanged.
										if(i == 1){
											((Activity)context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													LoadingDialog.setLoadingDialogDismiss(dialog);
													Toast.makeText(context, "采购订单" +vip.getHobby()+"生成成功", Toast.LENGTH_SHORT).show();
													// This updates the item bound to the row, wherever it
													// now is in the list.
													// A successful submit moves the row to "2", so after
													// the redraw its button offers cancel.
													vip.setCarnumber("2");
													notifyDataSetChanged();
												}
											});
										}else{
											((Activity)context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													LoadingDialog.setLoadingDialogDismiss(dialog);
													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
										((Activity)context).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
												Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							}).start();
						}
					});
					builder.create().show();
				}else if((vip.getCarnumber()).equals("2")){
					// Cancel mirrors the submit flow, using action omdetailcancelorder.
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setCancelable(false);//增加false参数 ，就不会被点击窗体外的区域消失
					builder.setMessage("确定要取消已生成的采购订单?")
					.setNegativeButton("否", null);
					builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog2, int which) {
							//确定  做取消订单操作	
							new Thread(new Runnable() {
								@Override
								public void run() {
									//点击确认时弹出进度条
									showProgressBar();
									String sigStr = SingatureUtil.getSingature(MainActivity.epid);
									String guestvipId = vip.getId();
									String submitUrl = Constants.HOST + "action=omdetailcancelorder" + "&lastop=" + Uri.encode(MainActivity.epname)+"&accid=" +MainActivity.accid + "&omid="+guestvipId + sigStr;
									Log.v("lk", submitUrl);
									Log.v("lk", submitUrl);
									URI Suri = URI.create(submitUrl);
									try {
										String response = HttpUtils.get(Suri);
										JSONObject resJs = new JSONObject(response);
										resJs.toString();
										int i = Integer.parseInt(resJs.getString("result"));
										final String msg = resJs.getString("msg");//请求后后台返回的信息

										if(i == 1){
											((Activity)context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													LoadingDialog.setLoadingDialogDismiss(dialog);
													Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show();
													// A successful cancel returns the row to "1", so
													// after the redraw the button offers submit again.
													vip.setCarnumber("1");
													notifyDataSetChanged();
												}
											});
										}else{
											((Activity)context).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													LoadingDialog.setLoadingDialogDismiss(dialog);
													Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
												}
											});
										}
									} catch (Exception e) {
										e.printStackTrace();
										((Activity)context).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
												Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							}).start();
						}
					});
					builder.create().show();
				}
			}

			private void startItem(){

			}
		});
		return view;
	}
	/**
	 * Holds one row's views; getView creates a new holder on every call and tags it on the row
	 * view.
	 */
	class ViewHolder {
		TextView name;
		TextView vtname;
		TextView centerTxt;
		TextView stattxt;
		Button btn_modi1;
		Button btn_delete1;
		Button btn_see;
	}

	/**
	 * 开启进度条
	 */
	public void  showProgressBar(){
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				// The dialog is created on first use and reshown afterwards; every read and write
				// of this field happens inside runOnUiThread, so all access stays on the UI
				// thread.
				if(dialog!=null){
					dialog.show();
				}else {
					dialog = LoadingDialog.getLoadingDialog(context);
					dialog.show();
				}
			}
		});
	}

}
