/*
 * Builds a screen of four charts from a list of Kcjgfx records: two pie charts and two horizontal
 * bar charts, where the first of each kind plots each record's number string and the second plots
 * its retail string, all labelled by sort name. setValue stores the list, and onCreateView
 * inflates the layout and calls lazyLoad, which runs initView only once the view exists and the
 * inherited visibility flag is set. initView wires up the widgets, styles each chart and fills
 * them through setData, setData2, setData3 and setData4. Tapping any slice or bar calls
 * onValueSelected, which uses the entry's index to fill both detail panels from the same list
 * element.
 */
package com.calsatro.skydstore.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendPosition;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.LazyFragment;
import com.calsatro.skydstore.domain.Kcjgfx;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the selection listener for all four charts, so one callback serves every tap.
 */
public class PieChartFragmentTime extends LazyFragment implements
		OnChartValueSelectedListener {
	/**
	 * Starts empty, so if setValue is never called the charts are built from zero records; its
	 * size sets how many entries each chart gets.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private PieChart mChart;
	private PieChart mChart2;
	private HorizontalBarChart mChart3;
	private HorizontalBarChart mChart4;
	/**
	 * Root of the inflated layout; initView looks up every widget through it, so it must be set
	 * before initView runs.
	 */
	private View view;
	private TextView nameTxt;
	private TextView rateTxt;
	private TextView timeTxt;
	private TextView numberTxt;
	private TextView number2Txt;
	private View yan1view;
	private View yan2view;
	/**
	 * Shared typeface for value labels and axes; it must be assigned before the setData methods
	 * run because they apply it to their chart data.
	 */
	private Typeface tf;
	private TextView retailNameTxt;
	private TextView retailCurTxt;
	private TextView retailTitleTxt;
	/**
	 * Set once the layout is inflated; lazyLoad checks it so initView never runs before view
	 * exists.
	 */
	private boolean isPrepared;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Inflates the layout, marks the fragment prepared and then tries lazyLoad, so initView runs
	 * here only if the fragment is already visible.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_other_piechart_xstime, null);
		isPrepared = true;
		lazyLoad();
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Runs once per successful lazyLoad: it finds the widgets, styles the charts, then fills
		// them from list, so list must be non-null and already set by this point.
		yan1view = view.findViewById(R.id.yanse);
		yan2view = view.findViewById(R.id.yanse2);
		mChart = (PieChart) view.findViewById(R.id.chart1);
		mChart2 = (PieChart) view.findViewById(R.id.chart2);
		nameTxt = (TextView) view.findViewById(R.id.name_piechart);
		rateTxt = (TextView) view.findViewById(R.id.rate_piechart);
		timeTxt = (TextView) view.findViewById(R.id.time_piechart);
		numberTxt = (TextView) view.findViewById(R.id.number_piechart);
		number2Txt = (TextView) view.findViewById(R.id.number);
		retailNameTxt = (TextView) view.findViewById(R.id.name);
		retailCurTxt = (TextView) view.findViewById(R.id.rate);
		retailTitleTxt = (TextView) view.findViewById(R.id.retailtitle);

		mChart.setUsePercentValues(true);
		mChart2.setUsePercentValues(true);

		mChart.setDescription("");
		mChart2.setDescription("");

		mChart.setDragDecelerationFrictionCoef(0.95f);
		mChart2.setDragDecelerationFrictionCoef(0.95f);

		// Loaded before setData and setData2 are called below, because both apply tf to their pie
		// data.
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");
		mChart.setCenterTextTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "OpenSans-Light.ttf"));
		mChart2.setCenterTextTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "OpenSans-Light.ttf"));

		mChart.setDrawHoleEnabled(true);
		mChart2.setDrawHoleEnabled(true);
		// 设置是否显示饼图上文字
		mChart.setDrawSliceText(false);
		mChart2.setDrawSliceText(false);

		mChart.setHoleColorTransparent(true);
		mChart2.setHoleColorTransparent(true);
		mChart.setTransparentCircleColor(Color.WHITE);
		mChart2.setTransparentCircleColor(Color.WHITE);

		mChart.setHoleRadius(28f);
		mChart.setTouchEnabled(true);
		mChart2.setTouchEnabled(true);
		mChart2.setHoleRadius(28f);
		mChart.setTransparentCircleRadius(61f);
		mChart2.setTransparentCircleRadius(61f);

		mChart.setDrawCenterText(true);
		mChart2.setDrawCenterText(true);

		mChart.setRotation(0);
		mChart2.setRotation(0);
		mChart.setRotationEnabled(true);
		mChart2.setRotationEnabled(true);

		mChart.setOnChartValueSelectedListener(this);
		mChart2.setOnChartValueSelectedListener(this);

		// The range 10 is the multiplier used inside setData and setData2 to scale each value.
		setData(list.size(), 10);
		setData2(list.size(), 10);

		// Animation starts after the data is set, so the slices grow in from the data just loaded.
		mChart.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
				Easing.EasingOption.EaseInOutQuad);
		mChart2.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
				Easing.EasingOption.EaseInOutQuad);

		Legend l = mChart.getLegend();
		l.setPosition(LegendPosition.BELOW_CHART_CENTER);
		l.setXEntrySpace(6f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);

		Legend l2 = mChart2.getLegend();
		l2.setPosition(LegendPosition.BELOW_CHART_CENTER);
		l2.setXEntrySpace(6f);
		l2.setYEntrySpace(0f);
		l2.setYOffset(0f);

		// The two bar charts repeat the pie setup idea: chart11 plots number values and chart21
		// plots retail values, each styled the same way.
		mChart3 = (HorizontalBarChart) view.findViewById(R.id.chart11);
		mChart3.setOnChartValueSelectedListener(this);

		// 绘制阴影，应该是指示条的背景设置
		mChart3.setDrawBarShadow(false);
		mChart3.setDrawValueAboveBar(true);
		mChart3.setDescription("");
		// 每页显示最大数目
		mChart3.setMaxVisibleValueCount(60);
		mChart3.setPinchZoom(false);
		// 图表背景绘制
		mChart3.setDrawGridBackground(false);

		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");

		XAxis xl = mChart3.getXAxis();
		xl.setPosition(XAxisPosition.BOTTOM);
		xl.setTypeface(tf);
		xl.setDrawAxisLine(true);
		xl.setDrawGridLines(true);
		xl.setGridLineWidth(0.3f);

		// 设置左边Y轴下数据
		YAxis yl = mChart3.getAxisLeft();
		yl.setTypeface(tf);
		yl.setDrawAxisLine(true);
		yl.setDrawGridLines(true);
		yl.setGridLineWidth(0.3f);

		YAxis yr = mChart3.getAxisRight();
		yr.setTypeface(tf);
		// 此表Y轴是否可见
		yr.setDrawAxisLine(true);
		yr.setDrawGridLines(false);

		// 设置数据格式
		setData3(list.size());
		// 启动设置动画出现
		mChart3.animateY(2500);

		Legend l3 = mChart3.getLegend();
		l3.setPosition(LegendPosition.BELOW_CHART_LEFT);
		l3.setFormSize(8f);
		l3.setXEntrySpace(4f);
		// 控件四
		mChart4 = (HorizontalBarChart) view.findViewById(R.id.chart21);
		mChart4.setOnChartValueSelectedListener(this);

		// 绘制阴影，应该是指示条的背景设置
		mChart4.setDrawBarShadow(false);
		mChart4.setDrawValueAboveBar(true);
		mChart4.setDescription("");
		// 每页显示最大数目
		mChart4.setMaxVisibleValueCount(60);
		mChart4.setPinchZoom(false);
		// 图表背景绘制
		mChart4.setDrawGridBackground(false);

		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");

		XAxis xl2 = mChart4.getXAxis();
		xl2.setPosition(XAxisPosition.BOTTOM);
		xl2.setTypeface(tf);
		xl2.setDrawAxisLine(true);
		xl2.setDrawGridLines(true);
		xl2.setGridLineWidth(0.3f);

		// 设置左边Y轴下数据
		YAxis yl2 = mChart4.getAxisLeft();
		yl2.setTypeface(tf);
		yl2.setDrawAxisLine(true);
		yl2.setDrawGridLines(true);
		yl2.setGridLineWidth(0.3f);

		YAxis yr2 = mChart4.getAxisRight();
		yr2.setTypeface(tf);
		// 此表Y轴是否可见
		yr2.setDrawAxisLine(true);
		yr2.setDrawGridLines(false);

		// 设置数据格式
		setData4(list.size());
		// 启动设置动画出现
		mChart4.animateY(2500);

		Legend l4 = mChart4.getLegend();
		l4.setPosition(LegendPosition.BELOW_CHART_LEFT);
		l4.setFormSize(8f);
		l4.setXEntrySpace(4f);

	}

	/**
	 * 3控件数据说明
	 * 
	 * @param count
	 */
	public void setData3(int count) {
		// 向Y轴添加数值
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		// 向X轴添加分组，即每组条目名称
		ArrayList<String> xVals = new ArrayList<String>();
		// An empty list clears the chart instead of building an empty bar data object.
		if (count == 0) {
			mChart3.setData(null);
		} else {
			// Each pass rebuilds the data set over the growing lists and hands it to the chart, so
			// the pass for the last record leaves all count bars in place.
			for (int i = 0; i < count; i++) {
				xVals.add(list.get(i).getSortName());
				// Drops the last three characters before parsing, e.g. "120.00" becomes "120" and
				// gives a bar of 120; the string needs at least three characters and an integer
				// before them, or substring or parseInt throws.
				String number = list.get(i).getNumber()
						.substring(0, list.get(i).getNumber().length() - 3);
				Integer val = Integer.parseInt(number);
				yVals1.add(new BarEntry(val, i));
				// A new data set per pass wraps the same yVals1 list, which by then holds entries
				// 0 to i.
				BarDataSet set1 = new BarDataSet(yVals1, "数量");
				set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
				ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
				dataSets.add(set1);
				BarData data = new BarData(xVals, dataSets);
				data.setValueTextSize(10f);
				data.setValueTypeface(tf);
				mChart3.setData(data);
			}
		}
	}

	/**
	 * 控件四的数据设置
	 * 
	 * @param count
	 */
	public void setData4(int count) {
		// 向Y轴添加数值
		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		// 向X轴添加分组，即每组条目名称
		ArrayList<String> xVals = new ArrayList<String>();
		// Same flow as setData3, but the bars come from each record's retail string instead of its
		// number string.
		if (count == 0) {
			mChart4.setData(null);
		} else {
			for (int i = 0; i < count; i++) {
				xVals.add(list.get(i).getSortName());
				// Strips the last three characters, e.g. "3500.00" becomes 3500, with the same
				// length and format rules as the number string.
				String reatil = list.get(i).getRetail()
						.substring(0, list.get(i).getRetail().length() - 3);
				Integer val = Integer.parseInt(reatil);
				yVals1.add(new BarEntry(val, i));
				BarDataSet set1 = new BarDataSet(yVals1, "金额");
				set1.setColors(ColorTemplate.VORDIPLOM_COLORS);
				ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
				dataSets.add(set1);
				BarData data = new BarData(xVals, dataSets);
				data.setValueTextSize(10f);
				data.setValueTypeface(tf);
				mChart4.setData(data);
			}
		}
	}

	/**
	 * 控件1的数据说明
	 * 
	 * @param count
	 * @param range
	 */
	public void setData(int count, float range) {
		// Each record's integer value is scaled by the range and offset by range/5 to get the
		// slice size.
		float mult = range;
		ArrayList<Entry> yList = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			String number = list.get(i).getNumber();
			Integer x = Integer.parseInt(number.substring(0,
					number.length() - 3));
			// With range 10, records of 120 and 80 give slices 1202 and 802; since the chart shows
			// percentages, they display about 59.98% and 40.02% of the 2004 total.
			yList.add(new Entry(mult * x + mult / 5, i));
		}

		List<String> xList = new ArrayList<String>();

		// Labels are added in the same order as the entries, so index i in either list refers to
		// record i.
		for (int i = 0; i < count; i++) {
			xList.add(list.get(i).getSortName());
		}

		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(4f);

		// add a lot of colors
		ArrayList<Integer> colors = new ArrayList<Integer>();
		// Several palettes plus holo blue are joined so that neighbouring slices get distinct
		// colors by entry index.
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);
		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);
		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);
		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);
		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);
		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);
		// Percent formatting matches setUsePercentValues set in initView, so slice labels read as
		// shares rather than raw scaled values.
		PieData data = new PieData(xList, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		data.setValueTextColor(Color.BLACK);
		data.setValueTypeface(tf);
		// The center label "数量" is cleared only when the data reports no data sets.
		if (data.getDataSetCount() == 0) {
			mChart.setCenterText("");
		} else {
			mChart.setCenterText("数量");
		}
		mChart.setData(data);
	}

	/**
	 * Mirrors setData for the second pie, using each record's retail string and the same scaling,
	 * e.g. a retail of "50.00" with range 10 becomes a slice of 502.
	 */
	public void setData2(int count, float range) {
		float mult = range;
		ArrayList<Entry> yList = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			// The retail string must have at least three characters and an integer before them, or
			// substring or parseInt throws.
			String retaio = list.get(i).getRetail();
			Integer x = Integer.parseInt(retaio.substring(0,
					retaio.length() - 3));
			yList.add(new Entry(mult * x + mult / 5, i));
		}

		List<String> xList = new ArrayList<String>();

		for (int i = 0; i < count; i++) {
			xList.add(list.get(i).getSortName());
		}

		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(4f);

		// add a lot of colors
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int c : ColorTemplate.VORDIPLOM_COLORS)
			colors.add(c);
		for (int c : ColorTemplate.JOYFUL_COLORS)
			colors.add(c);
		for (int c : ColorTemplate.COLORFUL_COLORS)
			colors.add(c);
		for (int c : ColorTemplate.LIBERTY_COLORS)
			colors.add(c);
		for (int c : ColorTemplate.PASTEL_COLORS)
			colors.add(c);
		colors.add(ColorTemplate.getHoloBlue());

		dataSet.setColors(colors);
		PieData data = new PieData(xList, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		data.setValueTextColor(Color.BLACK);
		data.setValueTypeface(tf);
		// The center label "零售额" is cleared only when the data set list is null.
		if (data.getDataSets() == null) {
			mChart2.setCenterText("");
		} else {
			mChart2.setCenterText("零售额");
		}
		mChart2.setData(data);
	}

	@Override
	public void onNothingSelected() {

	}

	/**
	 * Any chart's entry index is used as the index into list and into both pie charts, so both
	 * detail panels always show the same record whichever chart was tapped.
	 */
	@Override
	public void onValueSelected(Entry entry, int dataSetIndex, Highlight h) {
		nameTxt.setText(mChart.getXValue(entry.getXIndex()));
		// 使左边从方向向左缩进
		nameTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);

		// The raw number string is trimmed only for display here; the charts parsed it separately.
		String s = list.get(entry.getXIndex()).getNumber();
		// Strings without a decimal point, or starting with one, skip this block and leave rateTxt
		// showing its previous text.
		if (s.indexOf(".") > 0) {
			// Removes the whole run of trailing zeros, then a trailing point, e.g. "120.50"
			// becomes "120.5" and "120.00" becomes "120".
			s = s.replaceAll("0+?$", "");// 去掉多余的0
			s = s.replaceAll("[.]$", "");// 如最后一位是.则去掉
			rateTxt.setText(s);
		}
		rateTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);

		// The swatch takes the slice color at the same index, so it matches the colors assigned in
		// setData and setData2.
		yan1view.setBackgroundColor(mChart.getData().getDataSet().getColor(entry.getXIndex()));
		yan1view.setPadding(mChart.getPaddingLeft(), 0, 0, 0);

		yan2view.setBackgroundColor(mChart2.getData().getDataSet().getColor(entry.getXIndex()));
		yan2view.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);
		// 控件二视图说明
		retailNameTxt.setText(mChart2.getXValue(entry.getXIndex()));
		// Ratio fields are shown as stored, with no trimming, unlike the number shown above.
		numberTxt.setText(list.get(entry.getXIndex()).getNumberRatio());
		numberTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
		number2Txt.setText(list.get(entry.getXIndex()).getRetailRadio());
		number2Txt.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);
		retailNameTxt.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);
		// Retail is shown as the raw string, so "3500.00" keeps its decimals here, unlike the
		// parsed bar and slice values.
		retailCurTxt.setText("" + list.get(entry.getXIndex()).getRetail());
		retailCurTxt.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);

	}

	/**
	 * Called from onCreateView and, through the inherited lazy-loading flow, when visibility
	 * changes; it builds the charts only when both conditions hold.
	 */
	@Override
	protected void lazyLoad() {
		if (!isPrepared || !isVisible) {
			return;
		}
		
			initView();
		
	}

	/**
	 * Must be called before initView runs, because the charts read list only there; passing null
	 * stores null.
	 */
	public void setValue(List<Kcjgfx> list) {
		if (list == null) {
			this.list = null;
		} else {
			this.list = list;
		}
	}
}
