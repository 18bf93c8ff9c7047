/*
 * Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data), which no registry
 * here serves: the base of the chart data, the x-axis labels and the data sets over them. The
 * value text settings given here go to every data set.
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private final List<String> xVals;
	private final List<T> dataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public int getDataSetCount() {
		return dataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
	}

	/** The colours of all data sets, one after the other. */
	public int[] getColors() {
		List<Integer> all = new ArrayList<Integer>();
		for (T set : dataSets) {
			all.addAll(set.getColors());
		}
		int[] colors = new int[all.size()];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = all.get(i);
		}
		return colors;
	}

	/** The largest and smallest entry values over all data sets ({0, 0} without entries). */
	public float[] getYRange() {
		boolean any = false;
		float max = 0;
		float min = 0;
		for (T set : dataSets) {
			for (Entry e : set.getYVals()) {
				if (!any || e.getVal() > max) {
					max = e.getVal();
				}
				if (!any || e.getVal() < min) {
					min = e.getVal();
				}
				any = true;
			}
		}
		return new float[] { max, min };
	}

	public int getEntryCount() {
		int count = 0;
		for (T set : dataSets) {
			count += set.getYVals().size();
		}
		return count;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		for (T set : dataSets) {
			set.setValueFormatter(formatter);
		}
	}

	public void setValueTextSize(float size) {
		for (T set : dataSets) {
			set.setValueTextSize(size);
		}
	}

	public void setValueTextColor(int color) {
		for (T set : dataSets) {
			set.setValueTextColor(color);
		}
	}

	public void setValueTypeface(Typeface typeface) {
		for (T set : dataSets) {
			set.setValueTypeface(typeface);
		}
	}
}
