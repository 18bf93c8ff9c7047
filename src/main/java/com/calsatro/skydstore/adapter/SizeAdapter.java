/*
 * Shows Size entries in groups named by groupNum, and draws a group header on a row only when it
 * is the first row of its group. setSection finds the first position of each group. addItem and
 * update use it to insert a size at the start of its group, or at the top when the group is new.
 * Headers appear once per name, so they read correctly only while sizes of one group stay
 * adjacent.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Size;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * 尺码类的适配器
 */
public class SizeAdapter extends BaseAdapter {

	private Context context;
	private List<Size> list;
	/**
	 * Set in getView to the group of the row being bound; it is only read there.
	 */
	private String groupName;
	private LayoutInflater flater;

	class ViewHolder {
		TextView nameView;
		TextView IdView;
		TextView groupView;
		TextView sizenumView;

	}

	public SizeAdapter(Context context, List<Size> results) {
		this.context = context;
		this.list = results;
		flater = LayoutInflater.from(context);

	}

	public void onDateChange(List<Size> sizes) {
		this.list = sizes;
		notifyDataSetChanged();
	}

	// 修改item对象
	public void update(int pos, Size s) {
		// The old entry is removed first, so the group positions below are computed on the
		// shortened list. Example: groups [A,A,B] with update(0, s in B) leave [A,B], B is found
		// at 1, and the result is [A,s,B].
		list.remove(pos);
		notifyDataSetChanged();
		// 先将分组分区所对应的位置与组名接母到一个HashMap里面（去掉重复的）

		Map<Integer, String> group = setSection();

		// 再将HashMap中将值作为key,Key作为value存到另一个HashMap中（新表中的key是各个分组的名字）
		Map<String, Integer> group2 = new LinkedHashMap<String, Integer>();
		Iterator<Map.Entry<Integer, String>> ite = group.entrySet().iterator();
		String groupnum = s.getGroupNum();
		// 将数据放进去后，循环一次就能添加一个值。
		while (ite.hasNext()) {
			Map.Entry<Integer, String> en = ite.next();
			// setSection keeps one entry per name, so each name maps to its first position and
			// nothing is overwritten.
			group2.put(en.getValue(), en.getKey());
		}
		// 获取所查找到的值所在的位置并添加到该位置 如果list中没有"A"组并直接插入到第一个位置
		if (group2.containsKey(groupnum)) {
			list.add(group2.get(groupnum), s);
		} else {
			list.add(0, s);
		}

		notifyDataSetChanged();
	}

	// 删除item对象
	public int deleItem(int position) {
		list.remove(position);
		notifyDataSetChanged();
		return getCount();
	}

	// 添加item对象，插入到所属分组的第一个位置
	public int addItem(Size size) {

		// Example: with groups [A,A,B], a new B size goes to index 2, giving [A,A,new,B]; a size
		// of group C goes to index 0.
		Map<Integer, String> group = setSection();

		Map<String, Integer> group2 = new LinkedHashMap<String, Integer>();
		Iterator<Map.Entry<Integer, String>> ite = group.entrySet().iterator();

		String groupnum = size.getGroupNum();
		while (ite.hasNext()) {
			Map.Entry<Integer, String> en = ite.next();
			group2.put(en.getValue(), en.getKey());
		}

		if (group2.containsKey(groupnum)) {
			list.add(group2.get(groupnum), size);
		} else {
			list.add(0, size);
		}
		notifyDataSetChanged();

		return getCount();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();

	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int positon) {
		return list.get(positon);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (view==null) {
			viewHolder = new ViewHolder();
			view = flater.inflate(R.layout.activity_size_item, null);
			viewHolder.sizenumView = (TextView) view
					.findViewById(R.id.sizenum_s_i);
			viewHolder.groupView = (TextView) view.findViewById(R.id.group_s_i);
			viewHolder.nameView = (TextView) view
					.findViewById(R.id.txtview_s_i);
			viewHolder.IdView = (TextView) view.findViewById(R.id.txtview2_s_i);
			viewHolder.groupView.setTag(position);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Size mSize = list.get(position);
		groupName = mSize.getGroupNum();

		Map<Integer, String> group = setSection();
		// The header shows only on a group's first position and is hidden otherwise, so a recycled
		// row drops a header it showed before.
		if (group.keySet().contains(position)) {
			viewHolder.groupView.setText(groupName);
			viewHolder.groupView.setVisibility(view.VISIBLE);
		} else {
			viewHolder.groupView.setVisibility(view.GONE);
		}
		viewHolder.nameView.setText(mSize.getSizeName());
		viewHolder.IdView.setText(mSize.getSizeId());
		viewHolder.sizenumView.setText(mSize.getSizeNum());
		return view;
	}

	// 禁止section分区重复
	private Map<Integer, String> setSection() {
		// Map<Integer,String>接母position及其对应的组名
		Map<Integer, String> group = new LinkedHashMap<Integer, String>();
		Map<Integer, String> sectionMap = new LinkedHashMap<Integer, String>();

		HashSet<String> groupHashSet = new HashSet<String>();
		// Every position is mapped to its group name in order. The loop below then drops each
		// entry whose name was already seen, which leaves the first position of each group.
		// Example: [A,A,B,A] gives {0:A, 2:B}.
		for (int i = 0; i < list.size(); i++) {
			group.put(i, list.get(i).getGroupNum());
			sectionMap.put(i, list.get(i).getGroupNum());
		}
		// 通过entrySet()这个方法来遍历hashSet这个临时变量值取出来的值全是唯一的
		for (Iterator<Map.Entry<Integer, String>> it = group.entrySet()
				.iterator(); it.hasNext();) {
			Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) it
					.next();
			// HashSet.add returns false for a name already present, which marks a later position
			// of that group.
			if (!groupHashSet.add(entry.getValue())) {
				it.remove();
			}
		}
		return group;
	}

}
