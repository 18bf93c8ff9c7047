/*
 * Drives an ExpandableListView of feedback notices, where each Sysnotice is one group and its
 * single child shows the question and the answer. A group row shows the topic and the date. It
 * also shows an unread marker while the read flag is "0", and an up or down arrow that follows the
 * expanded state. update marks a notice read and refreshes, so its marker is gone on the next
 * redraw.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Sysnotice;

import java.util.List;

public class FeedbackAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<Sysnotice> list;

	public FeedbackAdapter(Context context, List<Sysnotice> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Sets the read flag to "1" on the notice at groupPosition. getGroupView checks only for "0",
	 * so any other value would also hide the marker.
	 */
	public void update(int groupPosition) {
		Sysnotice sysnotice = list.get(groupPosition);
		sysnotice.setRdbj("1");
		list.set(groupPosition,sysnotice);
		notifyDataSetChanged();
	}

	public void onDataChange(List<Sysnotice> list){
		this.list=list;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// Unlike getCount in the list adapters, this has no null check, so the list must be set
		// before the view asks for groups.
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each notice has exactly one child, so getChild and getChildId return the group's own
		// notice and position.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they can change whenever the list does.
		return false;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.feed_back_item, null);
		}
		TextView tv1=(TextView)convertView.findViewById(R.id.sys_parent_item_topical);// 标题
		TextView tv2=(TextView)convertView.findViewById(R.id.sys_parent_item_date);// 日期
		TextView tv3=(TextView)convertView.findViewById(R.id.sys_parent_item_unreadMsg);// 未读消息数
		ImageView iv=(ImageView)convertView.findViewById(R.id.iv_feedback_icon);//展开收缩标志
		
		Sysnotice notice = list.get(groupPosition);
		tv1.setText(notice.getTopical());
		tv2.setText(notice.getNotedate());

		// equals is called on getRdbj, so every notice needs a non-null read flag.
		if (notice.getRdbj().equals("0")) {		
			tv3.setVisibility(View.VISIBLE);
		}else {
			tv3.setVisibility(View.GONE);
		}
		if (isExpanded) {
			iv.setBackgroundResource(R.drawable.ic_feedback_up);
		}
		else {
			iv.setBackgroundResource(R.drawable.ic_feedback_down);
		}
		return convertView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		// Builds a new layout on every call and ignores convertView. setPadding uses 36 pixels,
		// and setTextSize(14) means 14 sp.
		LinearLayout ll=new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		Sysnotice notice=list.get(groupPosition);
		
	    TextView textView3 = new TextView(context);
        textView3.setTextSize(14);
        textView3.setGravity(Gravity.LEFT);
        textView3.setPadding(36, 0, 0, 0);
        textView3.setText("Q:"+notice.getContent());
        textView3.setTextColor(Color.GRAY);
        ll.addView(textView3);
        
        TextView textView4 = new TextView(context);  
        textView4.setTextSize(14);     
        textView4.setGravity(Gravity.LEFT);
		textView4.setPadding(36, 0, 0, 0);
        textView4.setText("A:"+notice.getRemark());
        textView4.setTextColor(Color.GRAY);
        ll.addView(textView4);    
		return ll;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children cannot be selected, so taps on the question-and-answer area do nothing.
		return false;
	}
}
