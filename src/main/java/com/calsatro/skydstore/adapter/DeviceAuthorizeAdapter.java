/*
 * Lists authorized Device records, each row showing name, type, number and last-use date, plus a
 * login-enabled checkbox and a delete button. Only when MainActivity.gLevelid equals "0" does
 * getView enable the checkbox and attach listeners. Toggling the checkbox posts "updateuserdevice"
 * on a background thread, and the delete button posts "deleteuserdevice". Both paths share the
 * single dialog field for the loading indicator and push every UI change back through
 * runOnUiThread. The reverting flag lets the code flip a checkbox back without firing another
 * request.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Device;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONObject;

public class DeviceAuthorizeAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied. A null list counts as zero rows.
	 */
	private List<Device> list;
	private LayoutInflater inflater;
	private Activity context;
	/**
	 * Loading dialog shared by every request. It is created by showProgressBar on the UI thread
	 * and dismissed by whichever response handler runs next.
	 */
	private Dialog dialog;
	private ViewHolder viewHolder;
	/**
	 * Set true only around a programmatic toggle(), so the checkbox listener returns early instead
	 * of sending a second update.
	 */
	private boolean reverting;

	public DeviceAuthorizeAdapter(Activity context, List<Device> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Inserts at the top of the list and returns the new row count.
	 */
	public int addItem(Device house) {
		this.list.add(0,house);
		this.notifyDataSetChanged();
		return getCount();
	}

	public int onDateChange(List<Device> list) {
		this.list = list;
		this.notifyDataSetChanged();
		return getCount();
	}

	/**
	 * position must be in range, otherwise List.set throws.
	 */
	public int upDate(int position, Device house) {
		this.list.set(position, house);
		this.notifyDataSetChanged();
		return getCount();
	}

	public int delete(int position) {
		list.remove(position);
		this.notifyDataSetChanged();
		return getCount();
	}

	public void clear() {
		list.clear();
		this.notifyDataSetChanged();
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
        viewHolder=null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_device_authorize_item, null);
			// 设备名称
			viewHolder.tv_epname = (TextView) convertView
					.findViewById(R.id.tv_device_name);
			// 设备类型
			viewHolder.tv_deviceType = (TextView) convertView
					.findViewById(R.id.tv_device_type);
			// 设备号码
			viewHolder.tv_deviceNo = (TextView) convertView
					.findViewById(R.id.tv_device_number);
			// 使用日期
			viewHolder.tv_lastLoginDate = (TextView) convertView
					.findViewById(R.id.tv_device_lastdate);
			// 设备是否有效
			viewHolder.cb_status = (CheckBox) convertView.findViewById(R.id.cb_device_status);
			// 删除按钮
			viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_device_del);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Device item = list.get(position);
		viewHolder.tv_epname.setText(item.getEpname());
		viewHolder.tv_deviceType.setText(item.getDevicetype());
		viewHolder.tv_deviceNo.setText(item.getDeviceno());
		viewHolder.tv_lastLoginDate.setText(item.getLastdate());

		// Detaches the previous row's listener first, so the setChecked below on a recycled view
		// cannot trigger a server update for another device.
		viewHolder.cb_status.setOnCheckedChangeListener(null);

		// Only loginenabled == 1 counts as checked; every other value shows unchecked.
		if (item.getLoginenabled() == 1){
			viewHolder.cb_status.setChecked(true);
		}else {
			viewHolder.cb_status.setChecked(false);
		}

		if(MainActivity.gLevelid!=null && MainActivity.gLevelid.equals("0")){

			viewHolder.cb_status.setEnabled(true);

			// The listeners capture position and the Device at bind time, and later server results
			// are written back to that captured position.
			viewHolder.cb_status.setOnCheckedChangeListener(new MyCheckedListener(position,item));

			viewHolder.btn_del.setOnClickListener(new MyListener(position, item.getDeviceno(),item.getEpid()));
		}

		return convertView;
	}

	private class MyCheckedListener implements CompoundButton.OnCheckedChangeListener{

		private int position;
		private Device device;

		public MyCheckedListener(int position, Device device) {
			this.position = position;
			this.device = device;
		}



		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			Log.v("info","onCheckedChanged()");
			if (reverting) return;

			// Checked sends loginenabled 1 and unchecked sends 0.
			if (isChecked){
				updateStatus(buttonView, 1, device);

			}else {
				updateStatus(buttonView, 0, device);
			}
		}

		/**
		 * Runs the request off the UI thread. The dialog creation from showProgressBar is queued
		 * on the UI thread before any response handler posted later from this thread, so the
		 * handlers see it.
		 */
		private void updateStatus(final CompoundButton buttonView,final int loginenabled,final Device device) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("deviceno", device.getDeviceno());
						jsonObject.put("epid", device.getEpid());
						jsonObject.put("loginenabled", loginenabled);
						String path = "updateuserdevice";
						String retult = HttpUtils.doPost(path, jsonObject, 0);
						JSONObject json = new JSONObject(retult);
						// Matches whenever the text "syserror" appears anywhere in the serialized
						// JSON, in a key or in a value.
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString("syserror");
							context.runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(context, "",
											"", syserror);
								}
							});
						} else {
							// Throws if "result" or "msg" is missing, which sends control to the
							// catch block below.
							final int result = json.getInt("result");
							final String msg = json.getString("msg");
							if (result == 1) {
								context.runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();

										// On success the checkbox already shows the new state, so
										// only the model is updated and no redraw is requested.
										Device item=list.get(position);
										item.setLoginenabled(loginenabled);
										list.set(position, item);
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							} else {
								context.runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										// toggle() calls the listener synchronously on this UI
										// thread, so the flag is still true when onCheckedChanged
										// checks it.
										reverting = true;
										buttonView.toggle();
										reverting = false;
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						context.runOnUiThread(new Runnable() {
							public void run() {
								// Any network or parse failure flips the checkbox back to its
								// earlier state, with the same reverting guard.
								reverting = true;
								buttonView.toggle();
								reverting = false;
								Toast.makeText(context, "您的网络不佳，请检查连接是否正常",
										Toast.LENGTH_SHORT).show();
								// Checks for null and showing before dismissing, then clears the
								// field so the next request builds a fresh dialog.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
						});
					}
				}
			}).start();
		}



	}

	class ViewHolder {
		TextView tv_epname;
		TextView tv_deviceType;
		TextView tv_deviceNo;
		TextView tv_lastLoginDate;
		CheckBox cb_status;
		Button btn_del;
	}
	
	class  MyListener implements View.OnClickListener{
		private int position;
		private String deviceno;
		private String deviceEpid;
		public MyListener(int position,String deviceno,String epid) {
			this.position=position;
			this.deviceno=deviceno;
			this.deviceEpid=epid;
		}
		@Override
		public void onClick(View v) {
			
			// The permission level is checked again at click time, because a row bound earlier may
			// still carry this listener.
			if(MainActivity.gLevelid!=null && MainActivity.gLevelid.equals("0")){
				
				delete();
			}else{
				Toast.makeText(context, "只允许系统管理员修改！", Toast.LENGTH_SHORT).show();
			}
		}
		/**
		 * Shows a confirmation that cannot be dismissed by touching outside it. Only the positive
		 * button calls delete, and the negative button just closes the dialog.
		 */
		public void deleteDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("确定删除？").setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delete();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
		
		protected void delete(){
			new Thread(new Runnable() {
				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("deviceno", deviceno);
						jsonObject.put("epid", deviceEpid);
						String path = "deleteuserdevice";
						String retult = HttpUtils.doPost(path, jsonObject, 0);
						JSONObject json = new JSONObject(retult);
						// Unlike the update path, this tests for the key itself.
						if (json.has("syserror")) {
							final String syserror = json.getString("syserror");
							context.runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(context, "",
											"", syserror);
								}
							});
						} else {
							final int result = json.getInt("result");
							final String msg = json.getString("msg");
							if (result == 1) {
								context.runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
										// Removes the row at the position captured at bind time.
										// showNumberChanged needs context to be a BaseActivity, or
										// the cast throws.
										list.remove(position);
										notifyDataSetChanged();
										((BaseActivity)context).showNumberChanged();

									}
								});
							} else {
								context.runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										Toast.makeText(context, msg,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						context.runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(context, "您的网络不佳，请检查连接是否正常",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Creation is posted to the UI thread, so the dialog field is assigned asynchronously, after
	 * this method has returned.
	 */
	public void showProgressBar() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(context);
				dialog.show();

			}
		});
	}

}
