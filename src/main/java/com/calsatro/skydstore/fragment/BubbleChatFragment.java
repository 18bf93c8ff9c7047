/*
 * Draws one bar chart with three bars per ware (入库, 销售 and 结存), taken from rows set through
 * setValue and labelled with getSort1. lazyLoad does all the work, and onCreateView calls it right
 * after inflating. lazyLoad draws only when isPrepared and isVisible are both true. Quantities
 * arrive as strings, and any that fail to parse count as 0.
 */
package com.calsatro.skydstore.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.LazyFragment;
import com.calsatro.skydstore.domain.Jxchz;

import java.util.ArrayList;
import java.util.List;

/**
 * 经销商进销存明细 chart page: for each ware of the detail list, its quantities in (getRetail,
 * AMOUNTRK), sold (getQichu, AMOUNTXS) and in stock (getCaigou, AMOUNTJC) as bars. The rows come
 * through setValue and are drawn when the page shows.
 */
public class BubbleChatFragment extends LazyFragment {

	private View view;
	private boolean isPrepared;
	/**
	 * The fragment owns this list; setValue swaps its contents in place.
	 */
	private List<Jxchz> list = new ArrayList<Jxchz>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_bubble_chat_chart, null);
		// Must precede lazyLoad, or the first call would return without drawing.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		BarChart chart = (BarChart) view.findViewById(R.id.chart_bubble_chat);
		// The chart is cleared on every pass, so old bars never outlive a new list, and an empty
		// list leaves only the 无数据 text.
		chart.clear();
		chart.setDescription("");
		chart.setNoDataText("无数据");
		if (list.isEmpty()) {
			return;
		}
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> rk = new ArrayList<BarEntry>();
		ArrayList<BarEntry> xs = new ArrayList<BarEntry>();
		ArrayList<BarEntry> jc = new ArrayList<BarEntry>();
		// Every series uses index i as its x value, so a ware's three bars share one group: the
		// third ware's bars all sit at x=2.
		for (int i = 0; i < list.size(); i++) {
			Jxchz row = list.get(i);
			xVals.add(row.getSort1());
			rk.add(new BarEntry(toFloat(row.getRetail()), i));
			xs.add(new BarEntry(toFloat(row.getQichu()), i));
			jc.add(new BarEntry(toFloat(row.getCaigou()), i));
		}
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		// The order in which the sets are added fixes the order of bars within each group and of
		// the legend entries.
		dataSets.add(set(rk, "入库", Color.rgb(3, 168, 158)));
		dataSets.add(set(xs, "销售", Color.rgb(255, 102, 0)));
		dataSets.add(set(jc, "结存", Color.rgb(64, 89, 128)));
		chart.setData(new BarData(xVals, dataSets));
		chart.animateY(1500);
		chart.invalidate();
	}

	/**
	 * Builds one labelled, coloured set; this is the only place colours are applied.
	 */
	private static BarDataSet set(ArrayList<BarEntry> entries, String name, int color) {
		BarDataSet set = new BarDataSet(entries, name);
		set.setColor(color);
		return set;
	}

	/**
	 * Null or non-numeric text makes parseFloat throw, and the value becomes 0f; "8" gives 8f.
	 */
	private static float toFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return 0f;
		}
	}

	/** Keeps the rows of the detail page; a null argument keeps the previous ones. */
	public void setValue(List<Jxchz> items) {
		// Stored rows are drawn only on the next lazyLoad that passes its guards; this method does
		// not redraw.
		if (items != null) {
			list.clear();
			list.addAll(items);
		}
	}
}
