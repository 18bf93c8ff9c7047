/*
 * Binds rows of string arrays into swipe-list items and lets the user move each record between
 * states through confirm dialogs. getView reads each row's fields by index and maps the state code
 * at index 2 to a tag label and button captions. It then attaches a MyListener to both buttons.
 * MyListener picks a request from the state captured at bind time, showDialog asks for
 * confirmation, and modi or delete sends a signed GET on a new thread. Results come back through
 * runOnUiThread, where a success edits the shared row or list and calls notifyDataSetChanged so
 * the item rebinds.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

public class HistoryCollocationAdapter extends BaseAdapter {

	private Context context;
	private List<String[]> data;
	/**
	 * Account and store values are copied from MainActivity at construction. Each background
	 * request rewrites key just before it builds its URL.
	 */
	private String accid,epid,epname,housename,key;
	private SwipeListView mSwipeListView;
	private ViewHolder viewHolder;

	/**
	 * The literal defaults are replaced just below by MainActivity's static values as they stand
	 * when the adapter is built, so later changes to those statics aren't picked up.
	 */
	public HistoryCollocationAdapter(Context context, List<String[]> data,SwipeListView mSwipeListView) {
		this.accid = "1";
		this.epname = "demo";
		this.housename = "示例店铺";
		this.context = context;
		this.data = data;
		this.mSwipeListView = mSwipeListView;
		this.accid = MainActivity.accid;
		this.epid = MainActivity.epid;
		this.epname = MainActivity.epname;
		this.housename = MainActivity.housename;
	}

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public String[] getDataAtPostion(int position) {
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		viewHolder = null;

		if (convertView == null) {

			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.history_collocation_item, null);
			viewHolder.tv_patitle = (TextView) convertView.findViewById(R.id.tv_history_colloc_name);// 搭配名
			viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_shop_collocation_content);// 搭配内容
			viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.tv_shop_collocation_remark);// 备注
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_history_colloc_date);// 日期
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_shop_statetag_collocation);//状态标签
			viewHolder.iv_show = (ImageView) convertView.findViewById(R.id.iv_shop_collocation_show);// 显示图片
			viewHolder.btn_modi1 = (Button) convertView.findViewById(R.id.btn_modi);
			viewHolder.btn_delete1 = (Button) convertView.findViewById(R.id.btn_delete);//背景的删除按钮
			viewHolder.linear_options = (LinearLayout) convertView.findViewById(R.id.linear_options);// 点击背景弹出编辑界面
			viewHolder.re_options = (RelativeLayout) convertView.findViewById(R.id.id_front);//点击背景弹出编辑界面
			viewHolder.tv_refuse = (TextView) convertView.findViewById(R.id.tv_shop_collocation_refuse);//拒绝理由

			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each row must have at least eight entries, read by fixed index into the locals below. A
		// shorter array throws ArrayIndexOutOfBoundsException, and a null state code throws on
		// equals.
		String[] mdata = data.get(position);
		final String paid = mdata[0];
		String patitle = mdata[1];
		String statetag = mdata[2];
		String content = mdata[3];
		String imageName = mdata[4];
		String lastdate = mdata[5];
		String remark = mdata[6];
		String refuse = mdata[7];

		String stateTag = null;

		// State codes 0 to 3 choose the tag text and the button captions. The delete button is
		// shown only for 0 and 2, where it reads delete and revoke. Any other code gets the
		// upload-failure tag text.
		if (statetag.equals("0")) {
			stateTag = "草稿";
			viewHolder.btn_modi1.setText("提交");
			viewHolder.btn_delete1.setVisibility(View.VISIBLE);
			viewHolder.btn_delete1.setText("删除");
		} else if (statetag.equals("1")) {
			stateTag = "待审";
			viewHolder.btn_modi1.setText("撤销");
			viewHolder.btn_delete1.setVisibility(View.GONE);
		} else if (statetag.equals("2")) {
			stateTag = "审核";
			viewHolder.btn_modi1.setText("发布");
			viewHolder.btn_delete1.setVisibility(View.VISIBLE);
			viewHolder.btn_delete1.setText("撤销");
		} else if (statetag.equals("3")) {
			stateTag = "发布";
			viewHolder.btn_modi1.setText("撤销");
			viewHolder.btn_delete1.setVisibility(View.GONE);
		} else {
			stateTag = "上传失败...";
		}

		viewHolder.tv.setText(stateTag);
		viewHolder.tv_patitle.setText(patitle);
		viewHolder.tv_content.setText(content);
		viewHolder.tv_date.setText(lastdate);

		// The text is cleared explicitly so a recycled view doesn't keep the previous row's
		// refusal reason.
		if (!TextUtils.isEmpty(refuse)) {
			viewHolder.tv_refuse.setText(refuse);
		} else {
			viewHolder.tv_refuse.setText("");
		}

		if (TextUtils.isEmpty(remark)) {
			viewHolder.tv_remark.setVisibility(View.GONE);

		} else {
			viewHolder.tv_remark.setVisibility(View.VISIBLE);
			viewHolder.tv_remark.setText(remark);

		}

		// Both buttons share one listener class, and onClick tells them apart by view id. Each new
		// listener reads the row's current state, so rebinding after a state change updates what
		// the buttons do.
		viewHolder.btn_delete1.setOnClickListener(new MyListener(paid,
				position));
		viewHolder.btn_modi1.setOnClickListener(new MyListener(paid, position));

		// Glide fetches IMAGE_HOST plus the row's image name and cross-fades it into place,
		// replacing any earlier load into the same reused ImageView.
		String iamgeUrl = Constants.IMAGE_HOST + imageName;

		Glide.with(context).load(iamgeUrl).crossFade().into(viewHolder.iv_show);

		return convertView;
	}

	class MyListener implements View.OnClickListener {

		/**
		 * State and row are captured when the listener is created, so a click acts on the state
		 * the item was last bound with.
		 */
		private String paid,statetag;
		private int position;
		private String[] row;

		public MyListener(String paid, int position) {
			this.paid = paid;
			this.position = position;
			this.row = data.get(position);
			this.statetag = data.get(position)[2];
		}

		@Override
		public void onClick(View v) {
			// Each branch passes the zt code sent to the server and the state code stored locally
			// on success. For example, state 2's main button sends zt 2, and once the server
			// returns result 1 the row becomes state 3 with the published label. Other states do
			// nothing.
			switch (v.getId()) {
			case R.id.btn_modi:
				if (this.statetag.equals("0")) {
					showDialog(2 , "是否提交？", 0, "1");
				}else if (this.statetag.equals("1")) {
					showDialog(2 , "是否撤销？", 1 , "0");
				}else if (this.statetag.equals("2")) {
					showDialog(2 , "是否发布？", 2 , "3");
				}else if (this.statetag.equals("3")) {
					showDialog(2 , "是否撤销？",4 , "2");
				}
				break;
			// State 0 opens the delete dialog. State 2 sends zt 3 and, on success, moves the row
			// back to state 1. Other states do nothing.
			case R.id.btn_delete:
				if(this.statetag.equals("0")){
					showDialog(3 , "是否删除？",-1 , "-1");
				}else if(this.statetag.equals("2")){
					showDialog(2 , "是否撤销？",3 , "1");
				}
				break;
			}
		}

		/**
		 * The dialog is non-cancelable, so only its two buttons close it. Flag 2 wires the confirm
		 * button to modi with the given codes, any other flag wires it to delete, and cancel does
		 * nothing.
		 */
		private void showDialog(int flag , String hint, final int zt ,final String state) {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(false);

			if (flag == 2) {
				builder.setMessage(hint).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						modi(zt, state);
					}
				});
			}else{

				//这是删除
				builder.setMessage(hint).setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete();
					}
				});
			}


			builder.create().show();
		}

		/**
		 * The request runs off the UI thread. The URL carries paid, zt and the URL-encoded store
		 * name, followed by a signature string derived from epid. The response must be JSON whose
		 * result field parses as an integer, and 1 means success. Any request or parse failure
		 * lands in the catch and shows the network toast. context must be an Activity for
		 * runOnUiThread.
		 */
		protected void modi(final int zt,final String state) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					key = SingatureUtil.getSingature(epid);
					String path = Constants.HOST + "action=changevippairs&paid="+paid+"&zt="+zt+"&lastop="+Uri.encode(epname)+key;
					final URI uri = URI.create(path);
					try {
						String post = HttpUtils.get(uri);
						JSONObject jsonObject = new JSONObject(post);
						jsonObject.toString();
						final int result = Integer.parseInt(jsonObject.getString("result"));
						final String msg = jsonObject.getString("msg");
						if (result == 1) {

							((Activity)context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

									// The captured array is the same object held in data, so
									// writing the new state here makes the rebind show the new
									// label and captions.
									row[2] = state;
									mSwipeListView.closeOpenedItems();
									notifyDataSetChanged();


								}
							});

						}else {
							((Activity)context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
									Log.v("info", "修改服饰搭配状态失。");
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
							}
						});
					}


				}
			}).start();
		}

		/**
		 * Uses the same request and response handling as modi, with the delvippairs action and
		 * only paid plus the signature. Fixed texts are shown instead of the server's msg.
		 */
		private void delete() {
			new Thread(new Runnable() {

				@Override
				public void run() {

					key = SingatureUtil.getSingature(epid);
					String path = Constants.HOST + "action=delvippairs&paid="+paid+key;
					final URI uri = URI.create(path);
					try {
						String post = HttpUtils.get(uri);
						JSONObject jsonObject = new JSONObject(post);
						jsonObject.toString();
						int result = Integer.parseInt(jsonObject.getString("result"));
						jsonObject.getString("msg");
						if (result == 1) {

							((Activity)context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
									// Removes the row captured at bind time.
									data.remove(row);
									notifyDataSetChanged();
								}
							});

						}else {
							((Activity)context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						((Activity)context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
							}
						});
					}


				}
			}).start();
		}
	}


	/**
	 * Caches the item's child views on the row's tag so reuse skips findViewById.
	 */
	class ViewHolder {
		TextView tv_patitle,tv_content,tv_date,tv,tv_refuse, tv_remark;
		Button btn_modi1,btn_delete1;
		RelativeLayout re_options;
		ImageView iv_show;
		LinearLayout linear_options;
	}



}
