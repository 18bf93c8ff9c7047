/*
 * Binds Jxchz records to three-column rows: a label, a first time and a second time. Each time
 * cell turns orange when its flag is "1" and otherwise returns to the color saved from the
 * inflated layout, so recycled rows do not keep a stale color. A time is shown only when its
 * matching field is not "0". Tapping a time cell opens ChenckImageActivity with the record's id,
 * both fields, both raw times, and a sortid of 0 for the first cell or 1 for the second. The
 * hosting context must be a CheckWorkmxActivity, because the click handlers cast it to apply a
 * transition.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.CheckWorkmxActivity;
import com.calsatro.skydstore.activity.ChenckImageActivity;
import com.calsatro.skydstore.domain.Jxchz;

import java.util.List;

public class CheckWorkInfoAdapter extends BaseAdapter {
	private Context mcontext;
	private List<Jxchz> mOrderList;
	private LayoutInflater flater;

	public CheckWorkInfoAdapter(Context context,List<Jxchz> orderList) {
		mcontext = context;
		mOrderList = orderList ;
		// Fetches the inflater through the system-service key "layout_inflater", which is the
		// value of Context.LAYOUT_INFLATER_SERVICE.
		flater = (LayoutInflater) mcontext.getSystemService("layout_inflater");
	}

	@Override
	public int getCount() {
		return mOrderList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.activity_check_workmxitem2,null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.sortmx1);
			viewHolder.tvName2 = (TextView) convertView.findViewById(R.id.sortmx2);
			viewHolder.tvName3 = (TextView) convertView.findViewById(R.id.sortmx3);
			// Captured once per inflated row, so later binds of the recycled view can restore the
			// layout's own colors.
			viewHolder.defColor2 = viewHolder.tvName2.getTextColors();
			viewHolder.defColor3 = viewHolder.tvName3.getTextColors();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Jxchz  jgfx = (Jxchz) getItem(position);
		 final String timeon =jgfx.getSort1();
		 final String  timeoff =jgfx.getSort5();
		viewHolder.tvName.setText(jgfx.getSort2());
	
		// qimo flags the first time cell and pankui the second; only the exact text "1" selects
		// orange.
		if(jgfx.getQimo().equals("1")){
			viewHolder.tvName2.setTextColor(mcontext.getResources().getColor(
    				R.color.orange));
		} else {
			viewHolder.tvName2.setTextColor(viewHolder.defColor2);
		}
		if(jgfx.getPankui().equals("1")){
			viewHolder.tvName3.setTextColor(mcontext.getResources().getColor(
    				R.color.orange));
		} else {
			viewHolder.tvName3.setTextColor(viewHolder.defColor3);
		}
		
		
		// Times are shown from index 10 onward, dropping the first ten characters, so a
		// 19-character value shows its last nine. The value must be at least ten characters long
		// or substring throws.
		if(jgfx.getSort4().equals("0")){
			viewHolder.tvName2.setText(" ");
		}else
		viewHolder.tvName2.setText(timeon.substring(10,timeon.length()));
		
		if(jgfx.getRetail().equals("0")){
			viewHolder.tvName3.setText(" ");
		}else
		viewHolder.tvName3.setText(timeoff.substring(10,timeoff.length()));
		
		
		viewHolder.tvName2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Opens the image screen only when sort4 and qimo are both neither "0" nor blank;
				// otherwise the tap is ignored.
				if(!jgfx.getSort4().equals("0")&&!jgfx.getSort4().trim().equals("")&&!jgfx.getQimo().equals("0")&&!jgfx.getQimo().trim().equals("")){
					
				Intent intent = new Intent(mcontext, ChenckImageActivity.class);
				intent.putExtra("id", jgfx.getChushi());//编号
				intent.putExtra("sortid", 0);
                intent.putExtra("up", jgfx.getSort4());//上班地址
                intent.putExtra("down", jgfx.getRetail());//下班地址
                intent.putExtra("checktime0", jgfx.getSort1());//打卡调试1
                intent.putExtra("checktime1", jgfx.getSort5());//打卡调试2
				// The activity is started before the context is cast to apply the push_down
				// animations, so a context of any other type throws ClassCastException after the
				// launch.
				mcontext.startActivity(intent);
				((CheckWorkmxActivity) mcontext).overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				}
			}
		});
		
		viewHolder.tvName3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For the second cell, only retail has to be neither "0" nor blank; qimo is not
				// checked here.
				if(!jgfx.getRetail().equals("0")&&!jgfx.getRetail().trim().equals("")&&!jgfx.getRetail().equals("0")&&!jgfx.getRetail().trim().equals("")){
					
					Intent intent = new Intent(mcontext, ChenckImageActivity.class);
					intent.putExtra("id", jgfx.getChushi());//编号
					// sortid tells the target which cell was tapped: 1 for this cell, 0 for the
					// first one.
					intent.putExtra("sortid", 1);
					intent.putExtra("up", jgfx.getSort4());//上班地址
	                intent.putExtra("down", jgfx.getRetail());//下班地址
                    intent.putExtra("checktime0", jgfx.getSort1());//打卡调试1
                   intent.putExtra("checktime1", jgfx.getSort5());//打卡调试2
					mcontext.startActivity(intent);
					((CheckWorkmxActivity) mcontext).overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
				
					}
			
					
			}
		});
		return convertView;
	}
	class ViewHolder {
		TextView   tvName;
		TextView tvName2;
		TextView tvName3;
		ColorStateList defColor2;
		ColorStateList defColor3;
	}
}
