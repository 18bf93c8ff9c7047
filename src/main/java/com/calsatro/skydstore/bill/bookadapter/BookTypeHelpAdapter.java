package com.calsatro.skydstore.bill.bookadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.ImageItem;

import java.util.List;

/**
 * 记账项目选择的网格：每项显示项目图标（wareno 为图标序号 0 到 29）和项目名称
 */
public class BookTypeHelpAdapter extends BaseAdapter {
	private static final int[] ICONS = { R.drawable.icon_addtype1, R.drawable.icon_addtype2, R.drawable.icon_addtype3, R.drawable.icon_addtype4, R.drawable.icon_addtype5, R.drawable.icon_addtype6, R.drawable.icon_addtype7, R.drawable.icon_addtype8, R.drawable.icon_addtype9, R.drawable.icon_addtype10, R.drawable.icon_addtype11, R.drawable.icon_addtype12, R.drawable.icon_addtype13, R.drawable.icon_addtype14, R.drawable.icon_addtype15, R.drawable.icon_addtype16, R.drawable.icon_addtype17, R.drawable.icon_addtype18, R.drawable.icon_addtype19, R.drawable.icon_addtype20, R.drawable.icon_addtype21, R.drawable.icon_addtype22, R.drawable.icon_addtype23, R.drawable.icon_addtype24, R.drawable.icon_addtype25, R.drawable.icon_addtype26, R.drawable.icon_addtype27, R.drawable.icon_addtype28, R.drawable.icon_addtype29, R.drawable.icon_addtype30 };

	private Context context;
	private List<ImageItem> list;
	private LayoutInflater inflater;

	public BookTypeHelpAdapter(Context context, List<ImageItem> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.bookitem_addrecord_gridview, null);
			viewHolder.iv_show = (ImageView) convertView.findViewById(R.id.listitem_image);
			viewHolder.wareName_tv = (TextView) convertView.findViewById(R.id.tv_item_new_record_gridview_des);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ImageItem imageItem = list.get(position);
		viewHolder.wareName_tv.setText(imageItem.getWarename());
		// 序号不在 0 到 29 之间时用第一个图标
		int index = 0;
		try {
			index = Integer.parseInt(imageItem.getWareno());
		} catch (NumberFormatException e) {
			index = 0;
		}
		if (index < 0 || index >= ICONS.length) {
			index = 0;
		}
		viewHolder.iv_show.setBackground(context.getResources().getDrawable(ICONS[index]));
		return convertView;
	}

	class ViewHolder {
		ImageView iv_show;
		TextView wareName_tv;
	}
}
