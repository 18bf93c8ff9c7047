/*
 * Shows the purchase-order completion figures and a bar chart of ordered against finished quantity
 * per ware. The totals text and the row list come in through setStringValue and setValue, which
 * only store them, and lazyLoad reads both when it runs, from onCreateView and when the inherited
 * isVisible flag is set. Values handed in after the page is drawn appear only at the next
 * lazyLoad.
 */
package com.calsatro.skydstore.fragment.caigou;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.LazyFragment;
import com.calsatro.skydstore.domain.Cgdhwctj;

import java.util.ArrayList;
import java.util.List;

/**
 * 采购订单完成统计 chart page: the totals handed in as "total^order^finish" (rows, ordered and
 * finished quantity) with the finished share, and for each ware of the detail list its ordered
 * against its finished quantity as bars. Drawn when the page shows.
 */
public class CgdhwctjChartFragment extends LazyFragment {

	private View view;
	private boolean isPrepared;
	private List<Cgdhwctj> list = new ArrayList<Cgdhwctj>();
	/**
	 * Text that does not split into exactly three parts, as this empty start value, leaves the
	 * three labels as the layout has them.
	 */
	private String totals = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_cgdhwctj_chart_page, null);
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	protected void lazyLoad() {
		// isPrepared makes sure the view is inflated before any findViewById, and isVisible keeps
		// a page that is off screen from building its chart.
		if (!isPrepared || !isVisible) {
			return;
		}
		String[] parts = totals.split("\\^");
		// The labels show the raw parts, and the rate uses the parsed numbers: "12^300^240" gives
		// 240 * 100 / 300, shown as "80.00%". An order of 0 shows "0%" rather than dividing by
		// zero.
		if (parts.length == 3) {
			float order = toFloat(parts[1]);
			float finish = toFloat(parts[2]);
			((TextView) view.findViewById(R.id.tv_cgdhwctj_chart_order)).setText("订货数量：" + parts[1]);
			((TextView) view.findViewById(R.id.tv_cgdhwctj_chart_finish)).setText("完成数量：" + parts[2]);
			((TextView) view.findViewById(R.id.tv_cgdhwctj_chart_rate)).setText(
					"完成率：" + (order == 0 ? "0" : String.format("%.2f", finish * 100 / order)) + "%");
		}
		BarChart chart = (BarChart) view.findViewById(R.id.chart_cgdhwctj);
		// Clearing first drops the previous data, so reloading an empty list leaves only the
		// no-data text.
		chart.clear();
		chart.setDescription("");
		chart.setNoDataText("无数据");
		if (list.isEmpty()) {
			return;
		}
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<BarEntry> ordered = new ArrayList<BarEntry>();
		ArrayList<BarEntry> finished = new ArrayList<BarEntry>();
		// The index i is both the label position and each bar's x index, so the two sets line up
		// by ware.
		for (int i = 0; i < list.size(); i++) {
			Cgdhwctj row = list.get(i);
			xVals.add(row.getWareNo());
			ordered.add(new BarEntry(toFloat(row.getOrderAmount()), i));
			finished.add(new BarEntry(toFloat(row.getFinishAmount()), i));
		}
		BarDataSet orderSet = new BarDataSet(ordered, "订货数量");
		orderSet.setColor(Color.rgb(3, 168, 158));
		BarDataSet finishSet = new BarDataSet(finished, "完成数量");
		finishSet.setColor(Color.rgb(255, 102, 0));
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(orderSet);
		dataSets.add(finishSet);
		chart.setData(new BarData(xVals, dataSets));
		chart.animateY(1500);
		chart.invalidate();
	}

	/**
	 * Null or text that is not a number counts as 0, so one bad field draws a zero bar instead of
	 * failing the whole chart.
	 */
	private static float toFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return 0f;
		}
	}

	/** Keeps the rows of the detail page; a null argument keeps the previous ones. */
	public void setValue(List<Cgdhwctj> items) {
		if (items != null) {
			// The rows are copied into this fragment's own list, so later changes to the caller's
			// list do not reach the chart.
			list.clear();
			list.addAll(items);
		}
	}

	/** The totals as "total^order^finish". */
	public void setStringValue(String value) {
		// Null is stored as "", so the split in lazyLoad never sees null.
		totals = value == null ? "" : value;
	}
}
