package com.calsatro.skydstore.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.LazyFragment;
import com.calsatro.skydstore.domain.Kcjgfx;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售趋势分析 chart page: the quantity (getNumber) and the sales amount (getRetailRadio) of each
 * period of the detail list (getSortName, the date) as two curves. The rows come through setValue
 * and are drawn when the page shows.
 */
public class CombinedChatFragment extends LazyFragment {

	private View view;
	private boolean isPrepared;
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_combined_chat_chart, null);
		isPrepared = true;
		lazyLoad();
		return view;
	}

	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		draw((LineChart) view.findViewById(R.id.chart_combined_number), "数量", true);
		draw((LineChart) view.findViewById(R.id.chart_combined_curr), "销售额", false);
	}

	private void draw(LineChart chart, String name, boolean number) {
		chart.clear();
		chart.setDescription("");
		chart.setNoDataText("无数据");
		if (list.isEmpty()) {
			return;
		}
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> entries = new ArrayList<Entry>();
		for (int i = 0; i < list.size(); i++) {
			Kcjgfx row = list.get(i);
			xVals.add(row.getSortName());
			entries.add(new Entry(toFloat(number ? row.getNumber() : row.getRetailRadio()), i));
		}
		LineDataSet set = new LineDataSet(entries, name);
		set.setColor(number ? Color.rgb(3, 168, 158) : Color.rgb(255, 102, 0));
		set.setCircleColor(Color.rgb(255, 0, 0));
		chart.setData(new LineData(xVals, set));
		chart.animateX(1500);
		chart.invalidate();
	}

	private static float toFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return 0f;
		}
	}

	/** Keeps the rows of the detail page; a null argument keeps the previous ones. */
	public void setValue(List<Kcjgfx> items) {
		if (items != null) {
			list.clear();
			list.addAll(items);
		}
	}
}
