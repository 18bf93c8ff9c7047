/*
 * Fills a settings list: each Csoption row gets its label and widgets from its location code, and
 * its value sets the checkbox and parameter text. Rows 103 to 105 can get a delete button whose
 * listener asks for confirmation. It then posts a reset request on a worker thread and applies the
 * result back on the UI thread. The adapter's list, the shared loading dialog and the levelid
 * captured at construction are the state those listeners share with getView.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.CsoptionsActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.domain.Csoption;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CsoptionsAdapter extends BaseAdapter {
	
	private Context context;
	private List<Csoption> list;
	/**
	 * addAll copies references, so this snapshot holds the same Csoption objects as list, and
	 * setValue calls made through list change them here too.
	 */
	private List<Csoption> listOld = new ArrayList<Csoption>();
	private String epno;
	/**
	 * Read once from MainActivity in the constructor, so later changes to the static are not seen
	 * here; the value "0" unlocks the delete actions and the row for location 102.
	 */
	private String levelid;		
	/**
	 * One loading dialog shared by every listener of this adapter, created lazily by
	 * showProgressBar and dismissed on each completion path of changeDefaultCust.
	 */
	private Dialog dialog;
	private LayoutInflater inflater;

	public CsoptionsAdapter(Context context, List<Csoption> list) {
		this.context = context;
		this.list = list;
		listOld.addAll(list);
		epno=MainActivity.epno;
		levelid = MainActivity.levelid;
		inflater = LayoutInflater.from(context);
	}	
	
	/**
	 * The string concatenation turns a null argument into the text null rather than storing null;
	 * notifyDataSetChanged makes getView redraw the row from the new value.
	 */
	public void updateSingleStatus(int position, String retailbclcfstr) {
		Csoption cs = list.get(position);
		cs.setValue(""+retailbclcfstr);
		list.set(position, cs);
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

	/**
	 * Every call inflates a fresh row and ignores the recycled convertView, so each row starts
	 * from the layout defaults before the location branches below adjust it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		convertView = inflater.inflate(
				R.layout.activity_csoptions_item, null);
		viewHolder.tv_csopName = (TextView) convertView
				.findViewById(R.id.tv_csoptions_name);
		viewHolder.re_container = (LinearLayout) convertView
				.findViewById(R.id.linearlayout1);
		viewHolder.tv_csopPageParams = (TextView) convertView
				.findViewById(R.id.tv_csoptions_page_params);
		viewHolder.cb_csopName = (CheckBox) convertView
				.findViewById(R.id.cb_csoptions_name_choice);
		viewHolder.tv_csopPageParams2 = (TextView) convertView
				.findViewById(R.id.tv_csoptions_page_params2);
		viewHolder.ibtn_del = (ImageButton) convertView.findViewById(R.id.ibtn_csoptions);
		convertView.setTag(viewHolder);

		Csoption cs = list.get(position);

		int location = cs.getLocation();
		String value = cs.getValue();
		
		// Hide the second parameter text and the delete button and show the container; the
		// branches below turn on only what their location needs.
		viewHolder.tv_csopPageParams2.setVisibility(View.GONE);
		viewHolder.re_container.setVisibility(View.VISIBLE);
		viewHolder.ibtn_del.setVisibility(View.GONE);
		
		if (location == 1) {
			viewHolder.tv_csopName.setText("启用权限控制");
		} else if (location == 2) {
			viewHolder.tv_csopName.setText("允许负数出库");
		} else if (location == 3) {
			viewHolder.tv_csopName.setText("启用最近售价");
		} else if (location == 10) {
			viewHolder.tv_csopName.setText("配单审核后才允许捡货");
		} else if (location == 11) {
			viewHolder.tv_csopName.setText("配货单允许直接出库");
		} else if (location == 12) {
			viewHolder.tv_csopName.setText("自动生成货号");
		} else if (location == 14) {
			viewHolder.tv_csopName.setText("往来账款分店铺核对");
		} else if (location == 18) {
			viewHolder.tv_csopName.setText("收银启用会员C端验证");
		} else if (location == 17) {
			viewHolder.tv_csopName.setText("零售启用收银台");
		} else if (location == 19) {
			viewHolder.tv_csopName.setText("批发启用收银台");
		}else if (location == 20) {
			viewHolder.tv_csopName.setText("增加商品自动产生条码");
		} else if (location == 23) {
			viewHolder.tv_csopName.setText("移动设备授权后登录");
		} else if (location == 15) {
			viewHolder.tv_csopPageParams.setText("");
			viewHolder.cb_csopName.setVisibility(View.GONE);
			viewHolder.tv_csopPageParams.setVisibility(View.VISIBLE);
			viewHolder.tv_csopName.setText("收银交班方式");
			if (value.equals("0")) {
				viewHolder.tv_csopPageParams.setText("店铺统一交班");
			} else {
				viewHolder.tv_csopPageParams.setText("分收银员交班");
			}
		}else if (location == 16) {
			viewHolder.tv_csopPageParams.setText("");
			viewHolder.cb_csopName.setVisibility(View.GONE);
			viewHolder.tv_csopPageParams.setVisibility(View.VISIBLE);
			viewHolder.tv_csopName.setText("零售抹零方式");
			if (value.equals("0")) {
				viewHolder.tv_csopPageParams.setText("取整");
			} else if(value.equals("1")){
				viewHolder.tv_csopPageParams.setText("四舍五入");
			}else{
				viewHolder.tv_csopPageParams.setText("不抹零");
			}
		} else if (location == 100) {
			viewHolder.tv_csopName.setText("允许接收消息");
		} else if (location == 101) {
			viewHolder.cb_csopName.setVisibility(View.GONE);
			viewHolder.tv_csopPageParams.setVisibility(View.VISIBLE);
			viewHolder.tv_csopName.setText("每页显示记录");
			String page_rows=Constants.ROWS+"";
			viewHolder.tv_csopPageParams.setText(page_rows);
		}else if (location == 102) {
				viewHolder.tv_csopName.setText("账户禁用");
				// For accounts whose levelid is not "0" the whole container is hidden, so only
				// level "0" sees this row.
				if(!levelid.equals("0")){
					viewHolder.tv_csopName.setTextColor(context
							.getResources().getColor(R.color.font_text_right_color));
					viewHolder.re_container.setVisibility(View.GONE);
				}
				viewHolder.cb_csopName.setVisibility(View.VISIBLE);
				viewHolder.tv_csopPageParams.setVisibility(View.GONE);
		}else if (location == 103) {
			String csopName = cs.getCsoptionName();
			viewHolder.tv_csopPageParams2.setVisibility(View.VISIBLE);
			viewHolder.tv_csopName.setText("批发默认客户");
			viewHolder.cb_csopName.setVisibility(View.GONE);
			viewHolder.tv_csopPageParams.setVisibility(View.VISIBLE);
			viewHolder.tv_csopPageParams.setText("");
			viewHolder.ibtn_del.setVisibility(View.VISIBLE);
			// A non-empty name means a default is set, so the button becomes a delete icon bound
			// to this position; otherwise the listener is removed and an arrow icon is shown
			// instead.
			if(!TextUtils.isEmpty(csopName)){
				viewHolder.tv_csopPageParams2.setText(csopName);
				viewHolder.ibtn_del.setOnClickListener(new MyOnClickListener(position));
				viewHolder.ibtn_del.setBackgroundResource(R.drawable.icon_delete);
			}else{
				viewHolder.tv_csopPageParams2.setText("");
				viewHolder.ibtn_del.setOnClickListener(null);
				viewHolder.ibtn_del.setBackgroundResource(0);
				viewHolder.ibtn_del.setBackgroundResource(R.drawable.icon_qianjinhuise);
			}
		}else if (location == 104) {
			String csopName = cs.getCsoptionName();
			viewHolder.tv_csopPageParams2.setVisibility(View.VISIBLE);
			viewHolder.tv_csopName.setText("商品默认颜色");
			viewHolder.cb_csopName.setVisibility(View.GONE);
			viewHolder.tv_csopPageParams.setVisibility(View.VISIBLE);
			viewHolder.tv_csopPageParams.setText("");
			viewHolder.ibtn_del.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(csopName)){
				viewHolder.tv_csopPageParams2.setText(csopName);
				viewHolder.ibtn_del.setOnClickListener(new MyOnClickListener(position));
				viewHolder.ibtn_del.setBackgroundResource(R.drawable.icon_delete);
			}else{
				viewHolder.tv_csopPageParams2.setText("");
				viewHolder.tv_csopPageParams2.setHint("<选择颜色>");
				viewHolder.ibtn_del.setOnClickListener(null);
				viewHolder.ibtn_del.setBackgroundResource(0);
				viewHolder.ibtn_del.setBackgroundResource(R.drawable.icon_qianjinhuise);
			}
		}else if (location == 105) {
			String csopName = cs.getCsoptionName();
			viewHolder.tv_csopPageParams2.setVisibility(View.VISIBLE);
			viewHolder.tv_csopName.setText("商品默认尺码组");
			viewHolder.cb_csopName.setVisibility(View.GONE);
			viewHolder.tv_csopPageParams.setVisibility(View.VISIBLE);
			viewHolder.tv_csopPageParams.setText("");
			viewHolder.ibtn_del.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(csopName)){
				viewHolder.tv_csopPageParams2.setText(csopName);
				viewHolder.ibtn_del.setOnClickListener(new MyOnClickListener(position));
				viewHolder.ibtn_del.setBackgroundResource(R.drawable.icon_delete);
			}else{
				viewHolder.tv_csopPageParams2.setText("");
				viewHolder.tv_csopPageParams2.setHint("<选择尺码组>");
				viewHolder.ibtn_del.setOnClickListener(null);
				viewHolder.ibtn_del.setBackgroundResource(0);
				viewHolder.ibtn_del.setBackgroundResource(R.drawable.icon_qianjinhuise);
			}
		} else if (location == 4) {
			viewHolder.cb_csopName.setVisibility(View.GONE);
			viewHolder.tv_csopPageParams.setVisibility(View.VISIBLE);
			viewHolder.tv_csopName.setText("单价小数位数");
			viewHolder.tv_csopPageParams.setText(value);
		}else if (location == 22) {
			viewHolder.cb_csopName.setVisibility(View.GONE);
			viewHolder.tv_csopPageParams.setVisibility(View.VISIBLE);
			viewHolder.tv_csopName.setText("零售金额小数位数");
			viewHolder.tv_csopPageParams.setText(value);
		} else if (location == 5) {
			viewHolder.cb_csopName.setVisibility(View.GONE);
			viewHolder.tv_csopPageParams.setVisibility(View.VISIBLE);
			viewHolder.tv_csopName.setText("积分抵扣比例");
			// Strip leading zeros: for "0050" the loop stops at index 2 and shows "50". For "0000"
			// no non-zero char is found, pos stays 0 and substring returns "0000", which is why
			// that exact value is replaced with "0".
			int pos=0;
			for (int i = 0; i < value.length(); i++) {
				if(value.charAt(i)!='0'){
					pos=i;
					break;
				}
			}
			String newValue=value.substring(pos, value.length());
			if(value.equals("0000")){
				newValue="0";
			}
			viewHolder.tv_csopPageParams.setText("1元 = "+newValue+" 积分");
		}else if (location == 13) {
			String[] data=context.getResources().getStringArray(R.array.barcode_produce);
			Log.v("info", "value="+value);
			viewHolder.tv_csopPageParams.setText("");
			viewHolder.cb_csopName.setVisibility(View.GONE);
			viewHolder.tv_csopPageParams.setVisibility(View.VISIBLE);
			viewHolder.tv_csopName.setText("条码产生方式");
			// The value is a 1-based index into the barcode_produce array: "3" shows data[2],
			// anything above 9 falls back to data[0], and "0" leaves the text blank. A non-numeric
			// value makes parseInt throw.
			if(!value.equals("0")){
				int pos=Integer.parseInt(value)-1;
				if(pos>8){
					viewHolder.tv_csopPageParams.setText(data[0]);
				}else{
					viewHolder.tv_csopPageParams.setText(data[pos]);
				}
				
			}
		}else if (location == 9) {
			viewHolder.tv_csopName.setText("采购入库自动更新进价");
		}
		
		// Applies to every row, even those whose checkbox is hidden, and like the branches above
		// it needs a non-null value.
		if (value.equals("0")) {
			viewHolder.cb_csopName.setChecked(false);
		} else {
			viewHolder.cb_csopName.setChecked(true);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the row's views; it is set as the row tag, but getView builds a new holder on every
	 * call.
	 */
	class ViewHolder {
		TextView tv_csopName;
		LinearLayout re_container;
		CheckBox cb_csopName;
		TextView tv_csopPageParams;
		TextView tv_csopPageParams2;
		ImageButton ibtn_del;
	}
	
	/**
	 * Handles the delete button of rows 103 to 105, keyed by list position rather than location.
	 * It therefore relies on those rows sitting at positions 8, 9 and 10.
	 */
	class MyOnClickListener implements View.OnClickListener {

		private int pos;
		/**
		 * Initialised when the listener is built in getView; the cast throws ClassCastException if
		 * the adapter's context is not a CsoptionsActivity.
		 */
		private CsoptionsActivity activity=(CsoptionsActivity) context;
		
		public MyOnClickListener(int position) {
			this.pos=position;
		}
		
		@Override
		public void onClick(View v) {
			// Only level "0" may clear a default; any other level gets a toast. A position outside
			// 8 to 10 does nothing.
			if(levelid.equals("0")){
				if(pos==8){
					this.showDialog("是否取消批发默认客户？");
				}else if(pos==9){
					this.showDialog("是否取消商品默认颜色？");
				}else if(pos==10){
					this.showDialog("是否取消商品默认尺码组？");
				}
			}else{
				Toast.makeText(activity, "只允许系统管理员更改此系统参数！", Toast.LENGTH_SHORT).show();
			}
			
		}
		
		/**
		 * Not cancelable, so the user must press one of the two buttons; only the positive one
		 * goes on to changeDefaultCust.
		 */
		public void showDialog(String msg){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(msg).setNegativeButton("取消", null).setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					changeDefaultCust();
				}
			});
			builder.create().show();
		}
		
		//取消默认客户、颜色或尺码组
		private void changeDefaultCust() {
			// The HTTP call runs off the UI thread. Every change to the list, the dialog and the
			// toasts is posted back with runOnUiThread, because the adapter and its views may only
			// be touched there.
			new Thread(new Runnable() {	
				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						String actoin="";
						// Each position maps to its own action and a reset value: custid 0,
						// colorid 0 or an empty sizegroupno. Any other position returns before a
						// request is sent.
						if(pos==8){
							actoin="writedefaultcust";
							jsonObject.put("custid", 0);
						}else if(pos==9){
							actoin="writedefaultcolor";
							jsonObject.put("colorid", 0);
						}else if(pos==10){
							actoin="writedefaultsize";
							jsonObject.put("sizegroupno", "");
						}else{
							return;
						}
						String response = HttpUtils.doPost(actoin, jsonObject, 0);
						JSONObject json = new JSONObject(response);
						// A syserror key takes precedence and is shown in a prompt dialog; only
						// without it is result read, and 1 means success.
						if (json.has("syserror")) {
							final String syserror = json.getString("syserror");
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ShowDialog.showPromptDialog(activity, "", "",
											syserror);
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}else {
							int code = json.getInt("result");
							if (code == 1) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// On success the row's name is cleared and its value set
										// to "0", so getView redraws it with an empty name, the
										// arrow icon and an unchecked box. isChanged records the
										// change on the activity.
										Csoption cs=list.get(pos);
										cs.setCsoptionName("");
										cs.setValue("0");
										list.set(pos, cs);
										CsoptionsAdapter.this.notifyDataSetChanged();
										activity.isChanged=true;
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							}else{
								// Any result other than 1 shows the server's msg; if msg is
								// missing, getString throws and the catch below shows the network
								// message.
								final String msg = json.getString("msg");
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							}
						}
					} catch (final Exception e) {
						e.printStackTrace();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
										Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
				}
			}).start();
		}	
		
		/**
		 * 显示ProgressBar
		 */
		private void showProgressBar() {
			// 显示进度条
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The dialog is built once and reused, and show is called only when it is not
					// already visible, so repeated taps do not stack dialogs.
					if(dialog==null){
						dialog = LoadingDialog.getLoadingDialog((Activity) context);
						dialog.show();
					}else{
						if(!dialog.isShowing()){
							dialog.show();
						}
					}
				}
			});
		}
	}
	
}
