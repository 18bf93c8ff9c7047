/*
 * Shows type rows in two layouts, chosen by each row's lastnode value: "0" gives a plain name row
 * and "1" gives a name row with a checkbox. Each checkbox state is kept in a map keyed by list
 * position. checkBox seeds the map from each row's selbj, and updateCheckBox changes it after a
 * confirmed write. Tapping a box starts a background thread that shows a loading dialog, posts the
 * type id and the new value through HttpUtils.doPost, and then, on the UI thread, either records
 * the new state or sets the box back to where it was.
 */
package com.calsatro.skydstore.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareType;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 导航---二级分类
 * 
 */
public class WareTypeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater flater;
	private List<WareType> list;
	private WareType wareType;
	private Dialog dialog;

	private static final int TYPE_FIRST = 0;
	private static final int TYPE_SECOND = 1;
	/**
	 * Static, so it is shared by every instance of this adapter. getView assigns it at the start
	 * of each call before reading it.
	 */
	private static int type;
	/**
	 * Maps a list position to a checked flag. Entries are only ever put here, never removed, so
	 * after onDateChanged a position that checkBox does not overwrite keeps its old value.
	 */
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param list
	 */
	public WareTypeAdapter(Context context, List<WareType> list) {
		this.context = context;
		this.list = list;
		this.flater = LayoutInflater.from(context);
		checkBox(list);
	}

	public int getItemViewType(int position) {
		// "0" maps to TYPE_FIRST and "1" to TYPE_SECOND. A value that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(list.get(position).getLastnode());
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of values getItemViewType can return, so that the ListView keeps
		// separate reuse pools and never hands a name-only row to the checkbox branch.
		return 2;
	}

	public void onDateChanged(List<WareType> list) {
		this.list = list;
		// Only replaces the list and reseeds the map. It does not call notifyDataSetChanged, so
		// the rows already on screen are not redrawn by this call.
		checkBox(list);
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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ViewHolder2 viewHolder2 = null;
		// Set first, so that inflating, the cast of a reused tag and the binding below all use the
		// same holder class for this position.
		type = getItemViewType(position);
		if (contentView == null) {
			switch (type) {
			case TYPE_FIRST:
				viewHolder = new ViewHolder();
				contentView = flater.inflate(R.layout.activity_waretype_item, null);
				viewHolder.nameText = (TextView)contentView.findViewById(R.id.tv_typename_i);
				contentView.setTag(viewHolder);
				break;
			case TYPE_SECOND:
				viewHolder2 = new ViewHolder2();
				contentView = flater.inflate(R.layout.activity_waretype_item2, null);
				viewHolder2.nameTxt2 = (TextView)contentView.findViewById(R.id.tv_typename_i2);
				viewHolder2.cb_i2 = (CheckBox)contentView.findViewById(R.id.cb_i2);
				viewHolder2.cb_i2.setTag(position);
				contentView.setTag(viewHolder2);
				break;
			}
		}else {
			switch (type) {
			case TYPE_FIRST:
				viewHolder = (ViewHolder) contentView.getTag();
				break;
			case TYPE_SECOND:
				viewHolder2 = (ViewHolder2) contentView.getTag();
				break;
			}
		}
		
		switch (type) {
		case TYPE_FIRST:
			wareType = list.get(position);
			viewHolder.nameText.setText(wareType.getTypeName());
			break;
		case TYPE_SECOND:
			wareType = list.get(position);
			int accid = wareType.getAccid();
			// An accid of 0 shows the name in the hint colour. Any other value uses the normal
			// text colour.
			if (accid == 0) {
				viewHolder2.nameTxt2.setTextColor(ContextCompat.getColor(context, R.color.font_text_hint_color)); //灰色
			}else {
				viewHolder2.nameTxt2.setTextColor(ContextCompat.getColor(context, R.color.font_text_color)); //黑色
			}
			// A new listener is made on each bind, capturing this position, box and row, so a
			// reused view reports the row it now shows.
			viewHolder2.cb_i2.setOnClickListener(new MyOnClickListener(position,viewHolder2.cb_i2,wareType));
			viewHolder2.nameTxt2.setText(wareType.getTypeName());
			
			if (map != null) {
				// With no entry for this position, the box keeps whatever checked state the reused
				// view had.
				if (map.get(position) != null)
					viewHolder2.cb_i2.setChecked(map.get(position));
			}else{
				viewHolder2.cb_i2.setChecked(false);
			}
			break;
		}
		return contentView;
	}

	class ViewHolder {
		TextView nameText;
	}

	class ViewHolder2 {
		TextView nameTxt2;
		CheckBox cb_i2;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	/**
	 * 全局刷新checkbox选择
	 * 
	 * @param position
	 * @param checkb
	 */
	public void updateCheckBox(int position, boolean checkb) {

		// getView reads the recorded state back on the redraw that notifyDataSetChanged triggers.
		if (checkb) {
			map.put(position, true);
			notifyDataSetChanged();
		} else {
			map.put(position, false);
			notifyDataSetChanged();
		}
	}

	/**
	 * 根据Selbj字段值设置对应的checkbox状态：
	 * "1"为选中，其他为未选中
	 * 
	 * @param list
	 */
	public void checkBox(List<WareType> list) {
		if (list != null) {
			// If ROWS were 10, a 7-row list would seed indices 0 to 6, while a 25-row list would
			// seed only indices 15 to 24, leaving earlier indices as they were. A null selbj
			// throws NullPointerException on equals.
			if (list.size() < Constants.ROWS) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getSelbj().equals("1")) {
						map.put(i, true);
					} else {
						map.put(i, false);
					}
				}
			} else {
				int geshu = list.size() - Constants.ROWS;
				for (int i = geshu; i < list.size(); i++) {
					if (list.get(i).getSelbj().equals("1")) {
						map.put(i, true);
					} else {
						map.put(i, false);
					}
				}
			}


		}

	}
	/**
	 * Posts to the UI thread because save calls it from a worker thread. The dialog is created
	 * once and reused, and it is shown only when hidden. The context must be an Activity for this
	 * cast.
	 */
	public void showProgressBar() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {

				if (dialog == null) {

					dialog = LoadingDialog.getLoadingDialog(context);
					dialog.show();
				} else if (!dialog.isShowing()) {

					dialog.show();
				}
			}
		});
	}

	class MyOnClickListener implements android.view.View.OnClickListener {

		private Activity activity;
		private int position;
		private CheckBox cb;
		private WareType wareType;

		public MyOnClickListener(int position, CheckBox cb, WareType wareType) {
			// Same Activity cast, needed for the runOnUiThread calls in save.
			this.activity = (Activity)context;
			this.position = position;
			this.cb = cb;
			this.wareType = wareType;
		}

		/**
		 * 监听是否选中
		 */
		@Override
		public void onClick(View v) {
			// By the time onClick runs the CheckBox has already flipped itself, so isChecked is
			// the state the user asked for.
			CheckBox cb = (CheckBox) v;
			if (cb.isChecked()) {// 选中
				save("1");
				
			}else {
				save("0");
			}
			
		}
		/**
		 * 写入数据库 
		 * @param val
		 */
		private void save(String val) {
			final String value = val;
			// The HTTP call runs off the main thread. Every UI change afterwards goes through
			// activity.runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// This only queues the dialog on the UI thread, so the request can start
					// before the dialog is visible.
					showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("typeid",wareType.getTypeId());
							jsonObject.put("value",value);
							
							String result = HttpUtils.doPost("writeaccwaretype", jsonObject, 0);
							
							JSONObject jsonObject2 = new JSONObject(result);
							// Any reply whose text contains "syserror" counts as an error. The box
							// is set back to its earlier state and the map is not updated.
							if (jsonObject2.toString().contains("syserror")) {
								final String syserror = jsonObject2.getString("syserror");
								activity.runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										cb.setChecked(!value.equals("1"));
										ShowDialog.showPromptDialog(activity, "", "",
												syserror);
									}
								});
							}else {
								// A reply without an integer "result" or a string "msg" throws
								// JSONException, which the catch below handles like a network
								// failure.
								final int state = jsonObject2.getInt("result");
								final String msg = jsonObject2.getString("msg");
								if (state == 1) {// 上传成功
									activity.runOnUiThread(new Runnable() {
										public void run() {
											LoadingDialog.setLoadingDialogDismiss(dialog);
											// value comes from onClick and is only ever "0" or
											// "1", so exactly one branch runs.
											if (value.equals("0")) {
												cb.setChecked(false);
												updateCheckBox(position, false);
											}else if(value.equals("1")){
												cb.setChecked(true);
												updateCheckBox(position, true);
											}
										}
									});
								} else {
									// Any result other than 1 shows the server's msg and flips the
									// box back to its previous state.
									activity.runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(activity, msg,
													Toast.LENGTH_SHORT).show();
											// 关闭
											LoadingDialog
													.setLoadingDialogDismiss(dialog);
											// toggle的意思是开关、切换
											cb.toggle();
										}
									});
								}
							}
							
						} catch (Exception e) {
							// Network failures and unparsable replies both end here. The box is set
							// back to its earlier state and the map is not updated.
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(activity,
											"您的网络不佳，请检查连接是否正常",
											Toast.LENGTH_SHORT).show();
									// Dismisses the shared dialog field, which showProgressBar may
									// have created on this thread.
									LoadingDialog.setLoadingDialogDismiss(dialog);
									cb.setChecked(!value.equals("1"));
								}
							});
						}
					}
			}).start();
			
		}

	}

}
