/*
 * Shows permission functions as a list of group headers, each with a grid of checkboxes for that
 * group's functions. The constructor and onDataChange split the incoming list into groupData,
 * which keeps one entry per distinct group name, and childrenData, which holds that group's
 * members at the same index. A grid tap acts only when levelid is at least 100 and the global
 * gLevelid is "0". The checkbox flips at once and the new value is posted from a worker thread. On
 * success the shared Function's selbj is updated; on an error or a failure the checkbox flips
 * back, and each path dismisses the one reused loading dialog.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Function;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.OtherGridView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserRoleSelect2Adapter extends BaseAdapter {
	/**
	 * One Function per distinct group name, in first-seen order; index i here is list position i
	 * and childrenData index i.
	 */
	private final List<Function> groupData = new ArrayList<Function>();
	/**
	 * childrenData.get(i) holds every Function in optionsList whose group name equals groupData's
	 * entry i. Both lists hold the same object references, so setSelbj through either one is seen
	 * in both.
	 */
	private List<List<Function>> childrenData = new ArrayList<List<Function>>();
	private List<Function> optionsList;
	private String levelid;
	/**
	 * Copied from MainActivity's static field when the adapter is built; only "0" allows a grid
	 * item to be changed.
	 */
	private String gLevelid = MainActivity.gLevelid;

	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Created on first use by showProgressBar and reused for every later request; it is only shown
	 * or dismissed on the UI thread.
	 */
	private Dialog dialog;
	private String key;

	public UserRoleSelect2Adapter(Activity context, List<Function> objects,
			String levelid) {
		this.context = context;
		this.optionsList = objects;
		this.inflater = LayoutInflater.from(context);

		getGroupData(objects);
		this.levelid = levelid;
	}

	/**
	 * Duplicates are removed by scanning from the end. For group names [A,B,A,C,B], i=0 removes
	 * index 2, giving [A,B,C,B], and i=1 removes index 3, giving [A,B,C]. A then gets items 0 and
	 * 2, B gets 1 and 4, and C gets 3.
	 */
	private void getGroupData(List<Function> list) {
		groupData.clear();
		childrenData.clear();
		groupData.addAll(list);
		// 过滤grouplist中相同的数据
		for (int i = 0; i < groupData.size(); i++) {
			// Walking j downward means a removal only shifts indices that have already been
			// checked.
			for (int j = groupData.size() - 1; j > i; j--) {
				if (groupData.get(i).getGrpname()
						.equals(groupData.get(j).getGrpname())) {
					groupData.remove(j);
				}
			}
		}
		// 注意这里传入的list一定要是先完成过滤的，否则会有数据重复
		for (int i = 0; i < groupData.size(); i++) {
			List<Function> childItem = new ArrayList<Function>();
			childItem.clear();
			// Children are gathered from the optionsList field, not the parameter, and keep their
			// original order within each group.
			for (int j = 0; j < optionsList.size(); j++) {
				if (groupData.get(i).getGrpname()
						.equals(optionsList.get(j).getGrpname())) {
					childItem.add(optionsList.get(j));
				}
			}
			childrenData.add(childItem);
		}
	}

	public void onDataChange(List<Function> list) {
		// optionsList must be replaced before getGroupData runs, because that method reads the
		// field to build the children.
		this.optionsList = list;
		getGroupData(list);
		notifyDataSetChanged();
	}

	public void clear() {
		// optionsList is the same list object that was passed to the constructor or onDataChange,
		// so the caller's list is emptied too.
		optionsList.clear();
		groupData.clear();
		childrenData.clear();
		this.notifyDataSetChanged();
	}

	/**
	 * Only changes local state; nothing is sent to the server.
	 */
	public void setAllChecked() {
		for (int i = 0; i < groupData.size(); i++) {
			for (int j = 0; j < childrenData.get(i).size(); j++) {
				childrenData.get(i).get(j).setSelbj("1");
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Only values equal to "1" are reset to "0"; any other value is left as it is.
	 */
	public void setCancalChecked() {
		for (int i = 0; i < groupData.size(); i++) {
			for (int j = 0; j < childrenData.get(i).size(); j++) {
				Function fun = childrenData.get(i).get(j);
				if (fun.getSelbj().equals("1")) {
					childrenData.get(i).get(j).setSelbj("0");
				}
			}
		}
		this.notifyDataSetChanged();
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public int getCount() {
		// Counts groups, not functions; each row is a header plus its whole grid.
		return groupData == null ? 0 : groupData.size();
	}

	@Override
	public Function getItem(int position) {
		return groupData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {// 判断缓存
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_options2, null);
			viewHolder.tv_groupName = (TextView) convertView
					.findViewById(R.id.tv_system_groupname);
			viewHolder.gv = (OtherGridView) convertView
					.findViewById(R.id.gv_options_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Function fun = getItem(position);
		final String groupName = fun.getGrpname();// 获取表头
		viewHolder.tv_groupName.setText(groupName);

		/*****************************************************************************
		 * 获取子数据(list)
		 ******************************************************************************/
		List<Function> listData = childrenData.get(position);
		// A new grid adapter and click listener are built on every bind, so a recycled row always
		// points at childrenData for its current position.
		final GridViewHomepageAdapter mGridViewAdapter = new GridViewHomepageAdapter(
				position, listData);
		viewHolder.gv.setAdapter(mGridViewAdapter);
		// 监听二级列表的每个项目
		viewHolder.gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int childPosition, long id) {
				// An empty levelid ignores the tap silently, and a levelid below 100 only shows a
				// toast. An empty or null gLevelid becomes "", which fails the "0" check.
				if (!TextUtils.isEmpty(levelid)) {
					if (Integer.parseInt(levelid) < 100) {
						Toast.makeText(context, "系统自带角色属性不可修改！",
								Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.isEmpty(gLevelid)) {
							gLevelid = "";
						}
						if (!gLevelid.equals("0")) {
							Toast.makeText(context, "只允许系统管理员修改！",
									Toast.LENGTH_SHORT).show();
						} else {
							final String progid = mGridViewAdapter.getItem(
									childPosition).getProgid();

							final CheckBox cb = (CheckBox) view
									.findViewById(R.id.cb_role_item);
							// The checkbox flips before the request so the user sees the intended
							// state at once, and its new state picks the value "1" or "0". Every
							// failure path flips it back.
							cb.toggle();
							if (cb.isChecked()) {
								onSingleChecked(mGridViewAdapter, "1",
										position, childPosition, cb, progid);
							} else {
								onSingleChecked(mGridViewAdapter, "0",
										position, childPosition, cb, progid);
							}
						}
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * Runs the request on a new thread and sends TXT_progid and TXT_value to the writeroleprog
	 * action. All UI work, including the dialog, is posted back with runOnUiThread.
	 */
	private void onSingleChecked(final GridViewHomepageAdapter adapter,
			final String value, final int groupPosition,
			final int childPosition, final CheckBox cb, final String progid) {
		Log.v("info", "onSingleChecked...." + value);

		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				// 生成本地签名
				key = SingatureUtil.getSingature("");
				String url = Constants.HOST + "action=writeroleprog"
						+ "&accid=" + MainActivity.accid + "&levelid="
						+ levelid + key;
				URI uri = URI.create(url);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("TXT_progid", progid));
				formparams.add(new BasicNameValuePair("TXT_value", value + ""));
				try {
					String result = HttpUtils.post(uri, formparams);
					JSONObject json = new JSONObject(result);
					// The match is made on the whole serialized JSON text. If syserror is not a
					// top-level key, getString throws and the catch branch reports a network
					// problem.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(context, "", "",
										syserror);
								cb.toggle();
							}
						});
					} else {
						// A missing or non-numeric result throws a JSONException, which falls to
						// the catch branch.
						if (json.getInt("result") == 1) {
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adapter.updateItem(groupPosition,
											childPosition, value);
									// Rebinding the list rebuilds every grid from the updated
									// selbj values.
									notifyDataSetChanged();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						} else {
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, "操作失败",
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									cb.toggle();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							cb.toggle();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();

	}

	private List<Function> getGroupData(Map<Integer, String> map, int position) {
		// Returns the optionsList entries whose group name equals the map's value for position; it
		// returns an empty list when position is not a key.
		List<Function> childItem = new ArrayList<Function>();
		childItem.clear();
		if (map.keySet().contains(position)) {
			String value = map.get(position);
			for (Function fun : optionsList) {
				if (value.equals(fun.getGrpname())) {
					childItem.add(fun);
				}
			}
		}
		return childItem;
	}

	/**
	 * 获取分组
	 */
	private Map<Integer, String> setSection() {
		// Maps the index of each group name's first occurrence to that name, in index order. For
		// example, [A,B,A] yields {0:A, 1:B}.
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		HashSet<String> valueSet = new HashSet<String>();
		for (int i = 0; i < optionsList.size(); i++) {
			map.put(i, optionsList.get(i).getGrpname());
		}
		// The iterator's remove deletes entries during the loop, and valueSet.add returns false
		// for any name already seen.
		for (Iterator<Map.Entry<Integer, String>> it = map.entrySet().iterator(); it
				.hasNext();) {
			Map.Entry<Integer, String> en = it.next();
			if (!valueSet.add(en.getValue()))
				it.remove();
		}

		return map;
	}

	class ViewHolder {
		TextView tv_groupName;
		OtherGridView gv;
	}

	/**
	 * 获取子数据的适配器
	 */
	class GridViewHomepageAdapter extends BaseAdapter {
		/**
		 * listData is the same list object as childrenData.get(pos), so changes made through
		 * childrenData show here.
		 */
		private int pos;
		private List<Function> listData;

		public GridViewHomepageAdapter(int position, List<Function> listdata) {
			this.pos = position;
			this.listData = listdata;
		}

		/**
		 * Writes through childrenData rather than listData. The set call stores the same object
		 * back at its own index.
		 */
		public void updateItem(int groupPosition, int childPosition,
				String value) {
			Log.v("info", "grouppos=" + groupPosition + ">>>>>childpos="
					+ childPosition);
			Function fun = childrenData.get(groupPosition).get(childPosition);
			fun.setSelbj(value);
			childrenData.get(groupPosition).set(childPosition, fun);
		}

		@Override
		public int getCount() {
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Function getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 viewHolder2;
			if (convertView == null) {// 判断缓存
				viewHolder2 = new ViewHolder2();
				convertView = inflater.inflate(R.layout.item_role_select2,
						null);
				viewHolder2.tv2 = (TextView) convertView
						.findViewById(R.id.tv_role_item);
				viewHolder2.view = (View) convertView
						.findViewById(R.id.view_role_item);
				viewHolder2.view2 = (View) convertView
						.findViewById(R.id.view_role_item2);
				viewHolder2.cb = (CheckBox) convertView
						.findViewById(R.id.cb_role_item);
				// 将convertView和创建的引用关联
				convertView.setTag(viewHolder2);
			} else {
				viewHolder2 = (ViewHolder2) convertView.getTag();
			}

			// 获取数据
			String progName = listData.get(position).getProgname();
			String selbj = listData.get(position).getSelbj();
			viewHolder2.tv2.setText(progName);
			// Both dividers are reset on every bind because a recycled view keeps its earlier
			// visibility.
			viewHolder2.view.setVisibility(View.VISIBLE);
			viewHolder2.view2.setVisibility(View.GONE);
			// Items are treated as two per row, and the bottom divider is hidden on the last row.
			// With 4 items positions 2 and 3 lose it; with 5 items only position 4 does.
			if (listData.size() % 2 == 0) {
				if (position == listData.size() - 1
						|| position == listData.size() - 2)// 最下面两个
					viewHolder2.view.setVisibility(View.GONE);
			} else if (listData.size() % 2 == 1) {
				if (position == listData.size() - 1)// 最下面一个
					viewHolder2.view.setVisibility(View.GONE);
			}

			// Even positions (0, 2, 4, …) are the left column, which gets the second divider.
			if ((position + 1) % 2 == 1)
				viewHolder2.view2.setVisibility(View.VISIBLE);// 最左边一排的
			// Any selbj other than "1" shows as unchecked.
			if (selbj.equals("1")) {
				viewHolder2.cb.setChecked(true);
			} else {
				viewHolder2.cb.setChecked(false);
			}

			return convertView;
		}

	}

	class ViewHolder2 {
		TextView tv2;
		View view, view2;
		CheckBox cb;
	}

	public void showProgressBar() {
		// Called from the worker thread, so the dialog appears once the UI thread runs this, not
		// at once.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null)
					dialog.show();
				else {
					dialog = LoadingDialog.getLoadingDialog(context);
					dialog.show();
				}
			}
		});

	}
}
