/*
 * A chart marker that labels the highlighted point with the matching list item's sort name and its
 * value, placed centred above the point.
 */
package com.calsatro.skydstore.view;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Utils;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Kcjgfx;

import java.util.List;

/**
 * 柱状图标记布局
 */
public class MyMarkerView3 extends MarkerView {

    private TextView tvContent;
    private List<Kcjgfx>list2;

    public MyMarkerView3(Context context,List<Kcjgfx>list, int layoutResource) {
        super(context, layoutResource);
        list2 = list;
        // this markerview only displays a textview
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // 这个方法每次MarkerView被重绘时都会被调用。e是被highlighted时对应的Entry。
    // 显示对应项的名称和Entry的值。
    @Override
    public void refreshContent(Entry e, int dataSetIndex) {
    	// An empty list skips the text update and only logs the size.
    	if(list2.size()>=1){
    		if (e instanceof CandleEntry) {
    	    	CandleEntry ce = (CandleEntry) e;
    	    	// For candle entries the high is shown. The x index has to be a valid list
    	    	// position.
    	    	tvContent.setText(list2.get(ce.getXIndex()).getSortName()+" "+ Utils.formatNumber(ce.getHigh(), 0, true));
    	    }else{
    	    	tvContent.setText(list2.get(e.getXIndex()).getSortName()+" "+ Utils.formatNumber(e.getVal(), 0, true));
    	    }
        }else{
        	Log.v("dev", "listview的长度"+list2.size());
        }
        
    }
    @Override
    public int getXOffset() {
        // A shift of half the width to the left centres the marker on the point.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // A shift of the full height upward lifts it above the point.
        return -getHeight();
    }
}
