/*
 * Stand-in for MPAndroidChart's MarkerView (com.github.mikephil.charting.components), which no
 * registry here serves: a view inflated from a layout that a chart draws by its selected value,
 * moved by the offsets, after refreshContent() has filled it for that value.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	public abstract void refreshContent(Entry e, int dataSetIndex);

	public abstract int getXOffset();

	public abstract int getYOffset();
}
