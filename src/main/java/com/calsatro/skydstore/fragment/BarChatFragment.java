/*
 * Builds two grouped bar charts from the rows handed in by setValue. One chart compares the
 * current and comparison-period quantities, the other the amounts, and each row's getSortName is
 * its x label. Drawing happens in lazyLoad, which onCreateView calls at its end. lazyLoad draws
 * only when the view exists (isPrepared) and the page is visible (isVisible). Values arrive as
 * strings, and any that fail to parse are drawn as 0.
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
import com.calsatro.skydstore.domain.Kcjgfx;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售同比分析 chart page: for each row of the detail list, the quantities (本期 getNumber against
 * 比较期 getRetail) and the amounts (本期 getNumberRatio against 比较期 getRetailRadio) side by
 * side in two bar charts. The rows come through setValue and are drawn when the page shows.
 */
public class BarChatFragment extends LazyFragment {

	private View view;
	private boolean isPrepared;
	/**
	 * The fragment owns this list; setValue replaces its contents, so the reference never changes.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_bar_chat_chart, null);
		// Set before the lazyLoad call so that call can draw; without it, lazyLoad would return
		// before touching the inflated view.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	protected void lazyLoad() {
		// Before onCreateView the view is null, so drawing must wait; a hidden page is not drawn
		// either.
		if (!isPrepared || !isVisible) {
			return;
		}
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> nowNumber = new ArrayList<BarEntry>();
		ArrayList<BarEntry> oldNumber = new ArrayList<BarEntry>();
		ArrayList<BarEntry> nowCurr = new ArrayList<BarEntry>();
		ArrayList<BarEntry> oldCurr = new ArrayList<BarEntry>();
		// The index i is the x position of each entry in all four series, lining them up with
		// xVals: row 2 gives entries at x=2 in every set.
		for (int i = 0; i < list.size(); i++) {
			Kcjgfx row = list.get(i);
			xVals.add(row.getSortName());
			nowNumber.add(new BarEntry(toFloat(row.getNumber()), i));
			oldNumber.add(new BarEntry(toFloat(row.getRetail()), i));
			nowCurr.add(new BarEntry(toFloat(row.getNumberRatio()), i));
			oldCurr.add(new BarEntry(toFloat(row.getRetailRadio()), i));
		}
		draw((BarChart) view.findViewById(R.id.chart_bar_chat_number), xVals, nowNumber, oldNumber, "数量");
		draw((BarChart) view.findViewById(R.id.chart_bar_chat_curr), xVals, nowCurr, oldCurr, "金额");
	}

	private void draw(BarChart chart, ArrayList<String> xVals, ArrayList<BarEntry> now, ArrayList<BarEntry> old,
			String name) {
		// Clearing comes before the empty check, so an empty list replaces an old chart with the
		// 无数据 text.
		chart.clear();
		chart.setDescription("");
		chart.setNoDataText("无数据");
		if (xVals.isEmpty()) {
			return;
		}
		// The legend reads, for example, 本期数量 against 比较期数量.
		BarDataSet nowSet = new BarDataSet(now, "本期" + name);
		nowSet.setColor(Color.rgb(3, 168, 158));
		BarDataSet oldSet = new BarDataSet(old, "比较期" + name);
		oldSet.setColor(Color.rgb(255, 102, 0));
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(nowSet);
		dataSets.add(oldSet);
		// Two sets sharing the same x indices make the bars appear in pairs, one pair per row.
		chart.setData(new BarData(xVals, dataSets));
		chart.animateY(1500);
		chart.invalidate();
	}

	/**
	 * parseFloat throws on null and on non-numeric text; both are caught here. For example, "12.5"
	 * gives 12.5f and "abc" gives 0f.
	 */
	private static float toFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return 0f;
		}
	}

	/** Keeps the rows of the detail page; a null argument keeps the previous ones. */
	public void setValue(List<Kcjgfx> items) {
		// Storing the rows does not redraw; they appear the next time lazyLoad passes its guards.
		if (items != null) {
			list.clear();
			list.addAll(items);
		}
	}
}
