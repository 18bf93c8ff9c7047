/*
 * A chart marker that shows a customer name and the highlighted value. The entry's x index selects
 * a map in the list, and the name is read from its "custName" key. The marker is centred above the
 * point.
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

import java.util.List;
import java.util.Map;

/**
 * 柱状图标记布局
 */
public class MyMarkerView4 extends MarkerView {

    private TextView tvContent;
    private List<Map<String,String>>list2;
    public MyMarkerView4(Context context,List<Map<String,String>>list, int layoutResource) {
        super(context, layoutResource);
        list2 = list;
        // this markerview only displays a textview
        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // 这个方法每次MarkerView被重绘时都会被调用。e是被highlighted时对应的Entry。
    // 显示对应客户的名称和Entry的值。
    @SuppressWarnings("unchecked")
	@Override
    public void refreshContent(Entry e, int dataSetIndex) {
    	// With an empty list the label keeps its old text and the size is logged.
    	if(list2.size()>=1){
    		if (e instanceof CandleEntry) {
        	  CandleEntry ce = (CandleEntry) e;
        	  // A candle entry shows its high. A map lacking "custName" yields the text "null"
        	  // before the number.
        	  tvContent.setText(list2.get(ce.getXIndex()).get("custName")+" "+ Utils.formatNumber(ce.getHigh(), 0, true));
    	   }else{
    	       tvContent.setText(list2.get(e.getXIndex()).get("custName")+" "+ Utils.formatNumber(e.getVal(), 0, true));
    	   } 	
        } else{
        	Log.v("dev", "listview的长度"+list2.size());
        }
    	
        
    }

    // 重写这个方法，以便使得这个MarkerView总是显示在对应点的上方
    @Override
    public int getXOffset() {
        // This centres the marker horizontally over the point.
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        // This raises the marker by its full height, so it sits above the point.
        return -getHeight();
    }
}
