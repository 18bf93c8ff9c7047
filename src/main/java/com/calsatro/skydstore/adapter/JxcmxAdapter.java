/*
 * Binds a list of Jxcmx records to ListView rows, where each row carries a horizontally scrolling
 * InteractScrollView. Each newly inflated scroll view is handed to the owning MyScrollActivity
 * through addHViews. Clicks on the note-number cell go to a MyItemClickListener along with the row
 * position stored in that cell's tag. On every bind, the static MainActivity.rolepublic flag
 * decides whether the curr, currrk, curr1, currxs, price2 and curr2 cells show data or are masked
 * with ***.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MyScrollActivity;
import com.calsatro.skydstore.domain.Jxcmx;
import com.calsatro.skydstore.view.InteractScrollView;

import java.util.List;

public class JxcmxAdapter extends BaseAdapter{
	private MyScrollActivity activity;
	private List<Jxcmx> list;
	private LayoutInflater inflater;
	private MyItemClickListener clickListener;
	public JxcmxAdapter(Context context, List<Jxcmx> list, MyItemClickListener clickListener) {
		// The context must be a MyScrollActivity, because getView later calls addHViews on it; any
		// other Context fails here with ClassCastException.
		this.activity = (MyScrollActivity) context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.clickListener = clickListener;
	}
	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView have no such guard, but the list view
		// only asks them for positions below this count.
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
	 * Replaces the list reference rather than copying into it. notifyDataSetChanged then makes the
	 * view re-query getCount and rebind the visible rows.
	 */
	public void updateDate(List<Jxcmx> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row view is inflated only when there is none to reuse
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_jxcmx_item, null);
			viewHolder.scrollView = (InteractScrollView) convertView.findViewById(R.id.item_scroll);
			viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_jxcitem_date);
			viewHolder.tv_remark = (TextView) convertView.findViewById(R.id.tv_jxcitem_remark);
			viewHolder.tv_noteno = (TextView) convertView.findViewById(R.id.tv_jxcitem_noteno);
			viewHolder.tv_rkamt = (TextView) convertView.findViewById(R.id.tv_jxcitem_rkamt);
			viewHolder.tv_rkcurr = (TextView) convertView.findViewById(R.id.tv_jxcitem_rkcurr0);
			viewHolder.tv_rkcurrrk = (TextView) convertView.findViewById(R.id.tv_jxcitem_rkcurrrk);
			viewHolder.tv_ckamt = (TextView) convertView.findViewById(R.id.tv_jxcitem_ckamt1);
			viewHolder.tv_ckcurr = (TextView) convertView.findViewById(R.id.tv_jxcitem_ckcurr1);
			viewHolder.tv_ckcurrxs = (TextView) convertView.findViewById(R.id.tv_jxcitem_ckcurrxs);
			viewHolder.tv_jcamt = (TextView) convertView.findViewById(R.id.tv_jxcitem_jcamt);
			viewHolder.tv_jcprice = (TextView) convertView.findViewById(R.id.tv_jxcitem_jcprice);
			viewHolder.tv_jccurr = (TextView) convertView.findViewById(R.id.tv_jxcitem_jccurr);
			viewHolder.tv_remark0 = (TextView) convertView.findViewById(R.id.tv_jxcitem_remark0);
			// Runs only for a freshly inflated row.
			activity.addHViews(viewHolder.scrollView);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The position tag is rewritten on every bind, recycled rows included, because
		// MyItemClickListener reads it as the clicked index. Without this, a reused row would
		// report the position it first showed.
		viewHolder.tv_noteno.setTag(position);
		Jxcmx jxcmx = list.get(position);
		String date = jxcmx.getNotedate();
		// An empty or null date is written as an explicit empty string, so a recycled row does not
		// keep the previous record's date.
		if (!TextUtils.isEmpty(date)) {
			viewHolder.tv_date.setText(jxcmx.getNotedate().trim());
		}
		else {
			viewHolder.tv_date.setText("");
		}
		viewHolder.tv_remark.setText(jxcmx.getRemark());
		viewHolder.tv_noteno.setText(jxcmx.getNoteno());
		viewHolder.tv_rkamt.setText(jxcmx.getAmount0());
		// Only the first character of rolepublic is checked: '1' shows the value and anything else
		// shows ***. rolepublic must be non-null and non-empty, or charAt(0) throws. Both branches
		// overwrite both cells, so a recycled row never keeps an earlier value.
		if (MainActivity.rolepublic.charAt(0)=='1') {
			viewHolder.tv_rkcurr.setText(jxcmx.getCurr0());
			viewHolder.tv_rkcurrrk.setText(jxcmx.getCurrrk());
		}
		else {
			viewHolder.tv_rkcurr.setText("***");
			viewHolder.tv_rkcurrrk.setText("***");
		}
		viewHolder.tv_ckamt.setText(jxcmx.getAmount1());
		if (MainActivity.rolepublic.charAt(0)=='1') {
			viewHolder.tv_ckcurr.setText(jxcmx.getCurr1());
			viewHolder.tv_ckcurrxs.setText(jxcmx.getCurrxs());
		}
		else {
			viewHolder.tv_ckcurr.setText("***");
			viewHolder.tv_ckcurrxs.setText("***");
		}
		viewHolder.tv_jcamt.setText(jxcmx.getAmount2());
		if (MainActivity.rolepublic.charAt(0)=='1') {
			viewHolder.tv_jcprice.setText(jxcmx.getPrice2());
			viewHolder.tv_jccurr.setText(jxcmx.getCurr2());
		}
		else {
			viewHolder.tv_jcprice.setText("***");
			viewHolder.tv_jccurr.setText("***");
		}
		viewHolder.tv_remark0.setText(jxcmx.getWlremark());
		// The same listener instance is attached on every bind; only the tag differs per row.
		viewHolder.tv_noteno.setOnClickListener(clickListener);
		return convertView;
	}
	
	class ViewHolder{
		InteractScrollView scrollView;
		TextView tv_date;
		TextView tv_remark;
		TextView tv_noteno;
		TextView tv_rkamt;
		TextView tv_rkcurr;
		TextView tv_rkcurrrk;
		TextView tv_ckamt;
		TextView tv_ckcurr;
		TextView tv_ckcurrxs;
		TextView tv_jcamt;
		TextView tv_jcprice;
		TextView tv_jccurr;
		TextView tv_remark0;
	}
	public static abstract class MyItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			myClick(view, (int) view.getTag());
		}
		
		/**
		 * 自定义的点击事件，id是view的Tag
		 * 
		 * @param view
		 */
		public abstract void myClick(View view, int id);
	}

}
