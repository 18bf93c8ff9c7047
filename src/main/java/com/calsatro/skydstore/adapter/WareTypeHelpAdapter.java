/*
 * Shows type rows in two layouts chosen by lastnode: "0" gives a row with a name and an image
 * button, and "1" gives a help row with a name only. Each image button stores its row position in
 * its tag. Every button shares one caller-supplied MyClickListener, whose onClick reads that tag
 * and passes the position and view to the caller's myOnClick. onDateChanged swaps in a new list
 * and redraws.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareType;

import java.util.List;

public class WareTypeHelpAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater flater;
	private List<WareType> list;
	private WareType wareType;
	public WareTypeHelpAdapter.MyClickListener myListener;
	private static final int TYPE_FIRST = 0;
	private static final int TYPE_SECOND = 1;
	/**
	 * Static, so it is shared by all instances. getView assigns it before each use.
	 */
	private static int type;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param list
	 */
	public WareTypeHelpAdapter(Context context, List<WareType> list,
			WareTypeHelpAdapter.MyClickListener myListener) {
		this.context = context;
		this.list = list;
		this.flater = LayoutInflater.from(context);
		this.myListener = myListener;
	}

	public int getItemViewType(int position) {
		// "0" maps to TYPE_FIRST and "1" to TYPE_SECOND. Any other text gives no holder, or throws
		// NumberFormatException.
		return Integer.parseInt(list.get(position).getLastnode());
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	public void onDateChanged(List<WareType> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows.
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
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		ViewHolder2 viewHolder2 = null;
		type = getItemViewType(position);
		if (contentView == null) {
			switch (type) {
			case TYPE_FIRST:
				viewHolder = new ViewHolder();
				contentView = flater.inflate(R.layout.activity_waretype_item,
						null);
				viewHolder.nameText = (TextView) contentView
						.findViewById(R.id.tv_typename_i);
				viewHolder.selectBtn = (ImageButton) contentView.findViewById(R.id.img_next);
				// One listener instance serves every button. The row is told apart only by the
				// Integer position in the button's tag.
				viewHolder.selectBtn.setOnClickListener(myListener);
				viewHolder.selectBtn.setTag(position);
				contentView.setTag(viewHolder);
				break;
			case TYPE_SECOND:
				viewHolder2 = new ViewHolder2();
				contentView = flater.inflate(R.layout.activity_help_item, null);
				viewHolder2.nameTxt2 = (TextView) contentView
						.findViewById(R.id.Nametv_help_i);
				contentView.setTag(viewHolder2);
				break;
			}
		} else {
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
			// 复用的视图需要更新按钮对应的位置
			viewHolder.selectBtn.setTag(position);
			break;
		case TYPE_SECOND:
			wareType = list.get(position);
			viewHolder2.nameTxt2.setText(wareType.getTypeName());
			break;
		}
		return contentView;
	}

	class ViewHolder {
		TextView nameText;
		ImageButton selectBtn;
	}

	class ViewHolder2 {
		TextView nameTxt2;
	}

	/**
	 * Subclasses supply myOnClick. onClick needs the clicked view's tag to be an Integer: a null
	 * tag throws NullPointerException on unboxing.
	 */
	public static abstract class MyClickListener implements View.OnClickListener {
		public abstract void myOnClick(int position, View v);

		@Override
		public void onClick(View v) {
			Log.v("info", "type-position=" + (Integer) v.getTag());
			myOnClick((Integer) v.getTag(), v);

		}

	}

	public void clear() {
		// Removing a list's own elements from itself empties it, acting on the caller's list in
		// place.
		list.removeAll(list);
		notifyDataSetChanged();
	}

}
