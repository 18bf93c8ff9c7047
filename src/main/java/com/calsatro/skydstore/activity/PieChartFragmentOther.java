/*
 * Shows one list of Kcjgfx records as four linked charts: two donut pie charts that show the
 * number and retail values as percentages, and two horizontal bar charts of the same values.
 * onCreateView inflates the layout and marks the fragment prepared. lazyLoad then runs initView
 * only when the fragment is also visible. initView binds the views, styles each chart and calls
 * setData, setData2, setData3 and setData4, which all read the shared list field. Tapping a slice
 * or bar in any chart calls onValueSelected, which uses the entry's index into the list to fill
 * the detail texts and colour swatches for both pies.
 */
package com.calsatro.skydstore.activity;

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
import com.github.mikephil.charting.components.XAxis;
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
import com.calsatro.skydstore.domain.Kcjgfx;

import java.util.ArrayList;
import java.util.List;

public class PieChartFragmentOther extends LazyFragment implements
		OnChartValueSelectedListener {
	/**
	 * Set once the layout is inflated; lazyLoad refuses to build charts before that because
	 * initView looks every widget up through view.
	 */
	private boolean isPrepared;

	private PieChart mChart, mChart2;
	private HorizontalBarChart mChart3, mChart4;
	private TextView nameTxt, numberTxt, retailNameTxt, timeTxt;
	private TextView rateTxt, number2Txt, retailCurTxt,retailTitleTxt;
	private Typeface tf;
	/**
	 * view is the inflated root that every findViewById in initView searches; yan1view and
	 * yan2view are swatches painted with the selected slice's colour.
	 */
	private View view, yan1view, yan2view;
	/**
	 * Read by all four setData methods and by onValueSelected; record i in this list is entry i on
	 * every chart, which is how a selection maps back to a record.
	 */
	private List<Kcjgfx> list=new ArrayList<Kcjgfx>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_other_piechart, null);
		isPrepared = true;
		// Tries to build the charts right away; if the fragment is not visible yet, lazyLoad
		// returns and nothing is drawn here.
		lazyLoad();
		return view;
	}

	/**
	 * Must run after onCreateView, since every lookup goes through view. Each run rebuilds all
	 * four charts from the current list, so it needs a non-null list when it is called.
	 */
	private void initView() {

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
		retailTitleTxt=(TextView)view.findViewById(R.id.retailtitle);
		
		

		mChart.setUsePercentValues(true);
		mChart2.setUsePercentValues(true);
		mChart.setDescription("");
		mChart2.setDescription("");
		mChart.setDragDecelerationFrictionCoef(0.95f);
		mChart2.setDragDecelerationFrictionCoef(0.95f);
		// tf must be assigned before setData and setData2 run, because both apply it as the value
		// typeface.
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");
		mChart.setCenterTextTypeface(Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Light.ttf"));
		mChart2.setCenterTextTypeface(Typeface .createFromAsset(getActivity().getAssets(),
				"OpenSans-Light.ttf"));
		mChart.setDrawHoleEnabled(true);
		mChart2.setDrawHoleEnabled(true);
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
		mChart.setRotation(0.0f);
		mChart2.setRotation(0.0f);
		mChart.setRotationEnabled(true);
		mChart2.setRotationEnabled(true);
		mChart.setOnChartValueSelectedListener(this);
		mChart2.setOnChartValueSelectedListener(this);
		// range 10 scales every slice value; see setData for the arithmetic.
		setData(list.size(), 10);
		setData2(list.size(), 10);
		mChart.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
				Easing.EasingOption.EaseInOutQuad);
		mChart2.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
				Easing.EasingOption.EaseInOutQuad);
		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		l.setXEntrySpace(6f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
		Legend l2 = mChart2.getLegend();
		l2.setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		l2.setXEntrySpace(6f);
		l2.setYEntrySpace(0f);
		l2.setYOffset(0f);
		mChart3 = (HorizontalBarChart) view.findViewById(R.id.chart11);
		mChart3.setOnChartValueSelectedListener(this);
		mChart3.setDrawBarShadow(false);
		mChart3.setDrawValueAboveBar(true);
		mChart3.setDescription("");
		mChart3.setMaxVisibleValueCount(60);
		mChart3.setPinchZoom(false);
		mChart3.setDrawGridBackground(false);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");
		XAxis xl = mChart3.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setTypeface(tf);
		xl.setDrawAxisLine(true);
		xl.setDrawGridLines(true);
		xl.setGridLineWidth(0.3f);
		YAxis yl = mChart3.getAxisLeft();
		yl.setTypeface(tf);
		yl.setDrawAxisLine(true);
		yl.setDrawGridLines(true);
		yl.setGridLineWidth(0.3f);
		YAxis yr = mChart3.getAxisRight();
		yr.setTypeface(tf);
		yr.setDrawAxisLine(true);
		yr.setDrawGridLines(false);

		// Runs only after mChart3 is looked up and styled, because setData3 writes straight to
		// mChart3.
		setData3(list.size());
		mChart3.animateY(2500);

		Legend l3 = mChart3.getLegend();
		l3.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l3.setFormSize(8f);
		l3.setXEntrySpace(4f);

		mChart4 = (HorizontalBarChart) view.findViewById(R.id.chart21);
		mChart4.setOnChartValueSelectedListener(this);

		mChart4.setDrawBarShadow(false);
		mChart4.setDrawValueAboveBar(true);

		mChart4.setDescription("");

		// if more than 60 entries are displayed in the chart, no values will be
		// drawn
		mChart4.setMaxVisibleValueCount(60);

		// scaling can now only be done on x- and y-axis separately
		mChart4.setPinchZoom(false);

		mChart4.setDrawGridBackground(false);

		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");

		XAxis xl2 = mChart4.getXAxis();
		xl2.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl2.setTypeface(tf);
		xl2.setDrawAxisLine(true);
		xl2.setDrawGridLines(true);
		xl2.setGridLineWidth(0.3f);

		YAxis yl2 = mChart4.getAxisLeft();
		yl2.setTypeface(tf);
		yl2.setDrawAxisLine(true);
		yl2.setDrawGridLines(true);
		yl2.setGridLineWidth(0.3f);

		YAxis yr2 = mChart4.getAxisRight();
		yr2.setTypeface(tf);
		yr2.setDrawAxisLine(true);
		yr2.setDrawGridLines(false);

		setData4(list.size());
		mChart4.animateY(2500);

		Legend l4 = mChart4.getLegend();
		l4.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l4.setFormSize(8f);
		l4.setXEntrySpace(4f);

	}

	/**
	 * Plots each record's number as one bar labelled by its sort name. The text is expected to end
	 * in three characters such as ".00", so "150.00" becomes 150. A value shorter than three
	 * characters throws StringIndexOutOfBoundsException. A remainder that is not an integer throws
	 * NumberFormatException. An empty list clears the chart with null data.
	 */
	public void setData3(int count) {

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		ArrayList<String> xVals = new ArrayList<String>();
		if (count == 0) {
			mChart3.setData(null);
		} else {
			for (int i = 0; i < count; i++) {
				xVals.add(list.get(i).getSortName());
				// drop the last three characters (decimal part) before parsing
				String number = list.get(i).getNumber()
						.substring(0, list.get(i).getNumber().length() - 3);
				yVals1.add(new BarEntry(Integer.parseInt(number), i));
				// The data set is rebuilt and given to the chart on every pass. The chart keeps
				// the one from the last pass, which holds all count bars.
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
	 * Works like setData3 but uses the retail value, on mChart4 under the label 金额; "3499.50"
	 * plots as 3499.
	 */
	public void setData4(int count) {

		ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
		ArrayList<String> xVals = new ArrayList<String>();
		if (count == 0) {
			mChart4.setData(null);
		} else {
			for (int i = 0; i < count; i++) {
				xVals.add(list.get(i).getSortName());
				String reatil = list.get(i).getRetail()
						.substring(0, list.get(i).getRetail().length() - 3);
				yVals1.add(new BarEntry(Integer.parseInt(reatil), i));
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
	 * Fills the first pie with each record's number. Each whole part x becomes x * range + range /
	 * 5. With range 10, "3.00" gives 32 and "1.00" gives 12. Because the chart shows percentages,
	 * those two slices read 72.7% and 27.3%. count must not exceed list.size().
	 */
	public void setData(int count, float range) {

		float mult = range;

		ArrayList<Entry> yList = new ArrayList<Entry>();

		for (int i = 0; i < count; i++) {
			String number = list.get(i).getNumber();
			Integer x = Integer.parseInt(number.substring(0,
					number.length() - 3));
			float y = x * mult + mult / 5;
			yList.add(new Entry(y, i));
		}

		ArrayList<String> xList = new ArrayList<String>();

		for (int i = 0; i < count; i++) {
			xList.add(list.get(i).getSortName());
		}

		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(4f);
		// add a lot of colors

		ArrayList<Integer> colors = new ArrayList<Integer>();

		// The colours of the five templates plus holo blue are joined in this order;
		// onValueSelected picks a slice's colour from this list by index modulo its length.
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

		if (data.getDataSetCount() == 0) {
			mChart.setCenterText("");
		} else {
			mChart.setCenterText("数量");
		}
		mChart.setData(data);
	}

	/**
	 * Works like setData but uses the retail value, on the second pie. With range 10, "20.00"
	 * becomes 202 before the chart turns it into a share of the total.
	 */
	public void setData2(int count, float range) {

		float mult = range;

		ArrayList<Entry> yList = new ArrayList<Entry>();

		for (int i = 0; i < count; i++) {
			String retaio = list.get(i).getRetail();
			Integer x = Integer.parseInt(retaio.substring(0,
					retaio.length() - 3));

			float y = x * mult + mult / 5;
			yList.add(new Entry(y, i));
		}

		ArrayList<String> xList = new ArrayList<String>();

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
		if (data.getDataSets() == null) {
			mChart2.setCenterText("");
		} else {
			mChart2.setCenterText("零售额");
		}
		mChart2.setData(data);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

		

		// All four charts were built from list in the same order, so one x-index names the same
		// record in every view, whichever chart was tapped.
		nameTxt.setText(mChart.getXValue(e.getXIndex()));

		nameTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
		
		 // strip trailing zeros and a trailing decimal point
		 String s = list.get(e.getXIndex()).getNumber();
		 // Only a value with a dot after its first character is trimmed and shown: "12.50" becomes
		 // "12.5", and "12.00" becomes "12" once the bare dot is dropped. Without a dot, rateTxt
		 // keeps its previous text.
		 if (s.indexOf(".") > 0) {
		 s = s.replaceAll("0+?$", "");
		 s = s.replaceAll("[.]$", "");
		 rateTxt.setText(s);
		 }

		rateTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
		// Taking the x-index modulo the colour count gives the same colour that setData's list
		// assigned to that slice, even when there are more slices than colours.
		int[] colors1 = mChart.getData().getColors();
		yan1view.setBackgroundColor(colors1[e.getXIndex() % colors1.length]);
		yan1view.setPadding(mChart.getPaddingLeft(), 0, 0, 0);

		int[] colors2 = mChart2.getData().getColors();
		yan2view.setBackgroundColor(colors2[e.getXIndex() % colors2.length]);
		yan2view.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);

		retailNameTxt.setText(mChart2.getXValue(e.getXIndex()));

		// The ratio and retail strings are shown as stored in the record, without the trimming
		// that is applied to rateTxt.
		numberTxt.setText(list.get(e.getXIndex()).getNumberRatio());
		numberTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
		number2Txt.setText(list.get(e.getXIndex()).getRetailRadio());
		number2Txt.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);
		retailNameTxt.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);
		retailCurTxt.setText(list.get(e.getXIndex()).getRetail()+"");
		retailCurTxt.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);

	}

	/**
	 * Leaves the last selection's texts and swatches in place when a selection is cleared.
	 */
	@Override
	public void onNothingSelected() {

	}

	@Override
	protected void lazyLoad() {
		// isVisible is inherited. initView runs only when the layout exists and the fragment is
		// visible; otherwise the call does nothing.
		if (!isPrepared || !isVisible)
			return;

		// 填充各控件的数据

		 initView();

	}

	/**
	 * Only swaps the reference, and the caller's list is not copied. Nothing is redrawn until
	 * initView runs again, and that run reads whatever the list then holds.
	 */
	public void setValue(List<Kcjgfx> list) {
		if(list==null){
			this.list=null;
		}else{
			this.list=list;
		}
		
		
	}

}
