/*
 * Shows stock-analysis data from a list of Kcjgfx records in two pie charts and two horizontal bar
 * charts, with one pie and one bar for the number field and one of each for the retail field. The
 * list arrives through setValue and is read only when initView runs, which lazyLoad allows once
 * the layout is inflated and the fragment is visible. initView binds the views, styles each chart
 * and fills it through setData, setData2, setData3 and setData4, which all index the same list, so
 * position i is the same record in every chart. onValueSelected takes the selected x index back
 * into that list to fill a detail panel of text views and colour swatches.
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
import com.calsatro.skydstore.activity.LazyFragment;
import com.calsatro.skydstore.domain.Kcjgfx;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the selection listener of all four charts, so a tap on any pie or bar drives the
 * same detail panel.
 */
public class PieChartFragmentOther2  extends  LazyFragment implements OnChartValueSelectedListener{

    private PieChart mChart;
    private PieChart mChart2;
    private HorizontalBarChart mChart3;
    private HorizontalBarChart mChart4;
    /**
     * Detail-panel views written by onValueSelected; timeTxt and retailTitleTxt only get fixed
     * headings in initView.
     */
    private TextView nameTxt,rateTxt,timeTxt,numberTxt,number2Txt,retailNameTxt,retailCurTxt,retailTitleTxt;
    /**
     * yan1view and yan2view are swatches painted with the selected slice's colour in each pie;
     * view is the inflated root that initView searches for every child view.
     */
    private View yan1view,yan2view,view;
    /**
     * Tells lazyLoad that view has been inflated, so the findViewById calls in initView have
     * something to search.
     */
    private boolean isPrepared;
    /**
     * Also feeds both bar charts and onValueSelected; index i here is x index i in every chart.
     * setValue keeps the caller's list by reference.
     */
    private List<Kcjgfx> list = new ArrayList<Kcjgfx>();//饼图数据

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState); 
        view = inflater.inflate(R.layout.fragment_other_piechart, null);
        // Must be set before lazyLoad runs, or lazyLoad returns without building any chart.
        isPrepared = true;
        lazyLoad();
        return view; 
    }
    /**
     * Requires view to be inflated and list to be non-null, because every lookup goes through view
     * and every setData call starts from list.size(). It builds the charts from whatever the list
     * holds at the moment it runs.
     */
    private void initView() {
        yan1view = view.findViewById(R.id.yanse);
        yan2view =view.findViewById(R.id.yanse2);
        mChart =(PieChart) view.findViewById(R.id.chart1);
        mChart2 =(PieChart) view.findViewById(R.id.chart2);
        nameTxt = (TextView) view.findViewById(R.id.name_piechart);
        rateTxt = (TextView) view.findViewById(R.id.rate_piechart);
        timeTxt = (TextView) view.findViewById(R.id.time_piechart);
        numberTxt = (TextView) view.findViewById(R.id.number_piechart);
        number2Txt = (TextView) view.findViewById(R.id.number);
        retailNameTxt = (TextView) view.findViewById(R.id.name);
        retailCurTxt = (TextView) view.findViewById(R.id.rate);
        retailTitleTxt = (TextView) view.findViewById(R.id.retailtitle);
        timeTxt.setText("库存分析");
        retailTitleTxt.setText("零售额分析");
        // With percent values on, each slice is labelled with its share of the pie's total,
        // formatted by the PercentFormatter set in setData and setData2.
        mChart.setUsePercentValues(true);
        mChart2.setUsePercentValues(true);
        mChart.setDescription("");
        mChart2.setDescription("");
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart2.setDragDecelerationFrictionCoef(0.95f);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        mChart.setCenterTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf"));
        mChart2.setCenterTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf"));

        mChart.setDrawHoleEnabled(true);
        mChart2.setDrawHoleEnabled(true);
        mChart.setDrawSliceText(false);
        mChart2.setDrawSliceText(false);
        mChart.setHoleColorTransparent(true);
        mChart2.setHoleColorTransparent(true);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart2.setTransparentCircleColor(Color.WHITE);
        // Hole and transparent-circle radii are percentages of the pie radius, so the 28 percent
        // hole sits inside the 61 percent translucent ring.
        mChart.setHoleRadius(28f);
        mChart.setTouchEnabled(true);
        mChart2.setTouchEnabled(true);
        mChart2.setHoleRadius(28f);
        mChart.setTransparentCircleRadius(61f);
        mChart2.setTransparentCircleRadius(61f);
        mChart.setDrawCenterText(true);
        mChart2.setDrawCenterText(true);
        mChart.setRotation(0f);
        mChart2.setRotation(0);
        mChart.setRotationEnabled(true);
        mChart2.setRotationEnabled(true);
        mChart.setOnChartValueSelectedListener(this);
        mChart2.setOnChartValueSelectedListener(this);

        // Both pies get range 10, which setData and setData2 use to scale each value.
        setData(list.size(), 10);
        setData2(list.size(), 10);

        mChart.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,Easing.EasingOption.EaseInOutQuad);
        mChart2.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,Easing.EasingOption.EaseInOutQuad);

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
        // The bar charts draw value labels only while fewer than 60 entries are visible.
        mChart3.setMaxVisibleValueCount(60);
        mChart3.setPinchZoom(false);
        mChart3.setDrawGridBackground(false);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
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
        mChart4.setMaxVisibleValueCount(60);
        mChart4.setPinchZoom(false);
        mChart4.setDrawGridBackground(false);
        tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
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
     * Plots each record's number as a bar labelled with its sort name. The last three characters
     * are dropped before parseInt, so "125.00" gives 125. A string shorter than three characters,
     * or a remainder that is not an integer, throws. A count of 0 clears the chart's data.
     */
    public void setData3(int count) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();
        if(count==0) {
            mChart3.setData(null);
        }else {
            for (int i = 0; i < count; i++) {
                xVals.add(list.get(i).getSortName());
                String  number = list.get(i).getNumber().substring(0,list.get(i).getNumber().length()-3);
                yVals1.add(new BarEntry(Integer.parseInt(number),i));
                // The data set and BarData are rebuilt and set on every pass; the chart keeps the
                // one from the final pass, which holds all count entries.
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
     * Same as setData3 but plots the retail field, so "3480.50" loses ".50" and becomes a bar of
     * 3480.
     */
    public void setData4(int count) {
        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();
        if(count==0){
            mChart4.setData(null);
        }else {
            for (int i = 0; i < count; i++) {
                xVals.add(list.get(i).getSortName());
                String  reatil = list.get(i).getRetail().substring(0,list.get(i).getRetail().length()-3);
                yVals1.add(new BarEntry(Integer.parseInt(reatil),i));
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
     * Fills the first pie from the number field, trimmed the same way as in setData3, then scaled
     * to value times range plus range/5. With range 10, "125.00" gives 125 * 10 + 2 = 1252. A
     * count of 0 leaves the data set without entries.
     */
    public void setData(int count, float range) {
        float mult = range;
        ArrayList<Entry> yList = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            String rate = list.get(i).getNumber();
            Integer rate1 = Integer.parseInt(rate.substring(0,rate.length()-3));
            yList.add(new Entry(rate1 * mult + mult / 5, i));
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
        // Slice i takes colour i of this combined list of five templates plus holo blue, and
        // onValueSelected reads that colour back for its swatch.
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
        // The centre label appears only when the PieData reports at least one data set.
        if(data.getDataSetCount() == 0){
            mChart.setCenterText("");
        }else
        {
            mChart.setCenterText("数量");
        }
        mChart.setData(data);
    }
    /**
     * Same as setData but fills the second pie from the retail field, so "3480.50" with range 10
     * gives 3480 * 10 + 2 = 34802.
     */
    public void setData2(int count, float range) {
        float mult = range;
        ArrayList<Entry> yList = new ArrayList<Entry>();

        for (int i = 0; i < count ; i++) {
            String rate = list.get(i).getRetail();
            Integer rate1 = Integer.parseInt(rate.substring(0,rate.length()-3));
            yList.add(new Entry(rate1 * mult + mult / 5, i));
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
        // The centre label is set whenever getDataSets returns a non-null list.
        if(data.getDataSets() == null){
            mChart2.setCenterText("");
        }else
        {
            mChart2.setCenterText("零售额");
        }
        mChart2.setData(data);
    }

    /**
     * Shared by every setData method. It and all chart fields stay null until initView runs, so
     * those methods depend on initView having run first.
     */
    private Typeface tf;

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        // The selected x index is used on list, on both pie color arrays, and on both pies' x
        // values. This relies on every chart being built from the same list in the same order. A
        // data set's colors repeat when it has fewer of them than slices.
        nameTxt.setText(mChart.getXValue(e.getXIndex()));
        // Each padding call lines its view up with the left padding of the chart it describes.
        nameTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
        String s= list.get(e.getXIndex()).getNumber();
        // Trailing zeros are stripped only when a dot follows the first character, so "125.500"
        // becomes "125.5" and "125.00" becomes "125." and then "125". Without such a dot, rateTxt
        // keeps its earlier text.
        if(s.indexOf(".") > 0){
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
            rateTxt.setText(s);
        }
        rateTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
        // Each swatch takes the colour at the same index in its own pie, so both match the
        // selected record.
        yan1view.setBackgroundColor(mChart.getData().getDataSet().getColor(e.getXIndex()));
        yan1view.setPadding(mChart.getPaddingLeft(),0,0,0);
        yan2view.setBackgroundColor(mChart2.getData().getDataSet().getColor(e.getXIndex()));
        yan2view.setPadding(mChart2.getPaddingLeft(),0,0,0);
        retailNameTxt.setText(mChart2.getXValue(e.getXIndex()));
        // The ratio strings are shown as the record holds them, with no trimming or formatting.
        numberTxt.setText(list.get(e.getXIndex()).getNumberRatio());
        numberTxt.setPadding(mChart.getPaddingLeft(),0,0,0);
        number2Txt.setText(list.get(e.getXIndex()).getRetailRadio());
        number2Txt.setPadding(mChart2.getPaddingLeft(),0,0,0);
        retailNameTxt.setPadding(mChart2.getPaddingLeft(),0,0,0);
        // The retail value is shown raw, without the zero trimming that is applied to the number.
        retailCurTxt.setText(""+list.get(e.getXIndex()).getRetail());
        retailCurTxt.setPadding(mChart2.getPaddingLeft(),0,0,0);
    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    protected void lazyLoad() {
        if(!isPrepared || !isVisible) {
            return;
        }
        initView();
    }

    /**
     * This only replaces the field; the charts change only when initView runs again. A null
     * argument is stored as null, so a non-null list must be set before the next load.
     */
    public void setValue(List<Kcjgfx> list){
        if(list==null){
            this.list = null;
        }else{
            this.list =list;
        }
    }
}
