/*
 * Binds a list of Jxchz records to rows of the cgdhinsee_item layout for a ListView. Each row
 * shows a number, a name, three counts, a percentage and a thumbnail loaded from the image host.
 * Zero values are drawn in the common_underline color instead of the default. Tapping the image
 * area opens OrderMeetImageActivity with the record's id, image name, name and number, but only
 * when the record has an image name. updateData replaces the whole list and triggers a redraw.
 */
package com.calsatro.skydstore.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.Constants;

import java.util.List;

public class CgdhinSeeAdapter extends BaseAdapter {
	private List<Jxchz> list;
	private Context context;
	private LayoutInflater flater;
    /**
     * Scratch fields that getView overwrites for each row it binds; nothing in them carries over
     * from one row to the next.
     */
    private String qichuValue,caigouValue,qimoValue;
    public CgdhinSeeAdapter(Context context, List<Jxchz> list) {
        this.context = context;
        this.list = list;
        flater = LayoutInflater.from(context);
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

    /**
     * Stores the caller's list reference instead of a copy, then asks the attached view to rebind,
     * so later changes the caller makes to that list appear on the next redraw.
     */
    public void updateData(List<Jxchz> list) {
        this.list = list;
        notifyDataSetChanged();
    }
    
 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// 每次都重新创建视图，不复用 convertView
		if (viewHolder == null) {
			viewHolder = new ViewHolder();
			convertView = flater.inflate(R.layout.cgdhinsee_item, null);
			viewHolder.warenoTxt = (TextView) convertView.findViewById(R.id.sortNum);
			viewHolder.sort1Txt = (TextView) convertView.findViewById(R.id.sortname);
			viewHolder.sort2Txt = (TextView) convertView.findViewById(R.id.textView6d);
			viewHolder.sort3Txt = (TextView) convertView.findViewById(R.id.textView7);
			viewHolder.sort4Txt = (TextView) convertView.findViewById(R.id.textView8);
			viewHolder.sort5Txt = (TextView) convertView.findViewById(R.id.textView9);
			
			//盘库图片
			viewHolder.showTotalImg = (ImageView) convertView.findViewById(R.id.listitem_image);
			viewHolder.showImgllLayout=(LinearLayout)convertView.findViewById(R.id.llk);
			viewHolder.sort1Txt.setTag(position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Final so the click listener below can capture this row's record. Every getter used below
		// must return non-null, because each result is compared with equals.
		final Jxchz  jgfx = list.get(position);
		viewHolder.warenoTxt.setText(jgfx.getRetail());
	   	viewHolder.sort1Txt.setText(jgfx.getSort1());
	   	//数量没有显示个0 
	    qichuValue = jgfx.getQichu() ;   	
	   	
	   	if(qichuValue.equals("0")){
	   		qichuValue="0";
	   		viewHolder.sort2Txt.setTextColor(context.getResources().getColor(R.color.common_underline));
	   	}
	    viewHolder.sort2Txt.setText(qichuValue);
	    caigouValue = jgfx.getCaigou();
    	if(caigouValue.equals("0")){
    		viewHolder.sort3Txt.setTextColor(context.getResources().getColor(R.color.common_underline));
    		viewHolder.sort3Txt.setText("0");
    	}else{
    		viewHolder.sort3Txt.setText(caigouValue);
    	}
    
    	
    	 if(jgfx.getCaigouth().equals("0")){
    		viewHolder.sort4Txt.setTextColor(context.getResources().getColor(R.color.common_underline));
    		viewHolder.sort4Txt.setText("0");
         }else{
         	viewHolder.sort4Txt.setText(jgfx.getCaigouth());
         }
    	 
    	 //设定盘亏率的颜色
    	 qimoValue=jgfx.getQimo();
    	 // Both "0" and "0.00" count as zero and are shown as "0.00%". Any other text gets a
    	 // percent sign appended, so "12.5" is shown as "12.5%".
    	 if(qimoValue.equals("0.00")||qimoValue.equals("0")){
    		 viewHolder.sort5Txt.setTextColor(context.getResources().getColor(R.color.common_underline));
    		 viewHolder.sort5Txt.setText("0.00%");
    	}else{
    		viewHolder.sort5Txt.setText(qimoValue+"%");
    	}
    	 
    	 //有盘亏图片则加载，否则显示默认图片
    
    	 if(!jgfx.getPankui().equals("")){
    		 	 // The full image URL is IMAGE_HOST followed by the record's image name, loaded
    		 	 // with a cross-fade. An empty name falls back to the bundled default_photo.
    		 	 Glide.with(context).load(Constants.IMAGE_HOST+jgfx.getPankui()).
                 crossFade().
                 into(viewHolder.showTotalImg);
    		 
    	}else  {
    		viewHolder.showTotalImg.setImageResource(R.drawable.default_photo);
    	}
    	// A new listener is attached on each bind, so it always refers to the record just bound to
    	// this row. Taps on rows whose image name is empty do nothing.
    	viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!jgfx.getPankui().equals("")){
				
					Intent intent = new Intent(context, OrderMeetImageActivity.class);
					intent.putExtra("id", jgfx.getJingxiao());//通知单号
					intent.putExtra("imagename", jgfx.getPankui());//盘库图片
					intent.putExtra("warename", jgfx.getSort1());//商品名称
					intent.putExtra("wareno", jgfx.getRetail());//货号
					context.startActivity(intent);
					
				}	
			} 	
		});
    	 
		return convertView;
	}

	/**
	 * Holds the row's views so each one is looked up only once per inflation.
	 */
	class ViewHolder {
		
		TextView warenoTxt ;
		TextView sort1Txt ;
		TextView sort2Txt ;
		TextView sort3Txt ;
		TextView sort4Txt ;
		TextView sort5Txt ;
		LinearLayout showImgllLayout;
		ImageView showTotalImg;
	}
}
