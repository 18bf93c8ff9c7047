/*
 * Shows a list of Kcjgfx records as four linked charts: two donut pie charts give each record's
 * number and retail value as a share of the total, and two horizontal bar charts show the same two
 * values. Records arrive through setValue, which copies them into the shared list. Nothing is
 * drawn until onCreateView has inflated the layout and lazyLoad finds the fragment both prepared
 * and visible; initView then configures all four charts and builds their data from that list.
 * Every chart uses the list position as its x index, so onValueSelected can fill the detail text
 * views and colour swatches from the same record whichever chart was tapped. setValue does not
 * redraw, so the list has to be filled before initView runs for the charts to show those records.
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
import com.calsatro.skydstore.utils.ArithUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the value-selection listener of all four charts, so a selection in any of them reaches
 * onValueSelected with an x index that is a position in list.
 */
public class PieChartFragmentOther3 extends LazyFragment implements
        OnChartValueSelectedListener {

    /**
     * mChart and mChart2 are the pie charts for number and retail; mChart3 and mChart4 are the bar
     * charts for the same two fields, in the same order.
     */
    private PieChart mChart;
    private PieChart mChart2;
    private HorizontalBarChart mChart3;
    private HorizontalBarChart mChart4;

    private TextView nameTxt, rateTxt;
    private TextView numberTxt, number2Txt, retailNameTxt, retailCurTxt;
    /**
     * Colour swatches that onValueSelected paints with the slice colour of the selected record,
     * one for each pie chart.
     */
    private View yan1view, yan2view;
    /**
     * Typeface for axis labels and value text. initView creates it before any setData call, since
     * each of the four setData methods applies it to the data it builds.
     */
    private Typeface tf;

    /**
     * Root of the inflated layout; every findViewById in initView searches it, so initView must
     * not run before onCreateView has set it.
     */
    private View view;

    /**
     * Records that every chart and the selection handler read by position; only setValue changes
     * its contents.
     */
    private List<Kcjgfx> list = new ArrayList<Kcjgfx>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_other_piechart, null);
        // The layout is marked ready before lazyLoad runs, but lazyLoad's guard also needs
        // isVisible, so initView runs here only if the fragment is already visible and otherwise
        // this call does nothing.
        isPrepared = true;
        lazyLoad();

        return view;
    }

    /**
     * False until onCreateView has inflated the layout; lazyLoad checks it so initView never looks
     * up views in a null root.
     */
    private boolean isPrepared;

    /**
     * Looks up all views, clears the four charts, applies their display settings, then builds data
     * from list with setData through setData4 and starts the animations. Everything is rebuilt on
     * each call, so a later call after setValue redraws the charts with the new records.
     */
    private void initView() {


        yan1view = view.findViewById(R.id.yanse);
        yan2view = view.findViewById(R.id.yanse2);

        mChart = (PieChart) view.findViewById(R.id.chart1);
        // Clearing first drops any data left from an earlier initView call before new data is set.
        mChart.clear();
        mChart2 = (PieChart) view.findViewById(R.id.chart2);
        mChart2.clear();

        mChart3 = (HorizontalBarChart) view.findViewById(R.id.chart11);
        mChart3.clear();
        mChart4 = (HorizontalBarChart) view.findViewById(R.id.chart21);
        mChart4.clear();

        nameTxt = (TextView) view.findViewById(R.id.name_piechart);
        rateTxt = (TextView) view.findViewById(R.id.rate_piechart);

        numberTxt = (TextView) view.findViewById(R.id.number_piechart);
        number2Txt = (TextView) view.findViewById(R.id.number);

        retailNameTxt = (TextView) view.findViewById(R.id.name);
        retailCurTxt = (TextView) view.findViewById(R.id.rate);


        // With percent values on, each slice is drawn at its share of its data set's total; the
        // PercentFormatter set in setData and setData2 then labels those shares.
        mChart.setUsePercentValues(true);
        mChart2.setUsePercentValues(true);


        mChart.setDescription("");
        mChart2.setDescription("");

        mChart.setNoDataTextDescription("无数据");
        mChart.setNoDataText("");
        mChart2.setNoDataTextDescription("无数据");
        mChart2.setNoDataText("");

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


        // Both pie charts share this fragment as listener, and onValueSelected reads from both
        // charts whichever one was tapped.
        mChart.setOnChartValueSelectedListener(PieChartFragmentOther3.this);
        mChart2.setOnChartValueSelectedListener(PieChartFragmentOther3.this);

        // count is list.size(), so an empty list gives the pie charts data sets with no entries;
        // 10 is the multiplier setData and setData2 apply to every value.
        setData(list.size(), 10);
        setData2(list.size(), 10);
        mChart.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);
        mChart2.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

        Legend l = mChart.getLegend();
        l.setPosition(LegendPosition.RIGHT_OF_CHART);
        l.setXEntrySpace(6f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);

        Legend l2 = mChart2.getLegend();
        l2.setPosition(LegendPosition.RIGHT_OF_CHART);
        l2.setXEntrySpace(6f);
        l2.setYEntrySpace(0f);
        l2.setYOffset(0f);

        mChart3.setOnChartValueSelectedListener(PieChartFragmentOther3.this);

        mChart3.setDrawBarShadow(false);
        mChart3.setDrawValueAboveBar(true);

        mChart3.setDescription("");

        mChart3.setNoDataTextDescription("无数据");
        mChart3.setNoDataText("");

        // if more than 60 entries are displayed in the chart, no values will be
        // drawn
        mChart3.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mChart3.setPinchZoom(false);

        mChart3.setDrawGridBackground(false);

        tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        XAxis xl = mChart3.getXAxis();
        xl.setPosition(XAxisPosition.BOTTOM);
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

        // Unlike the pie charts, setData3 and setData4 leave their chart with null data when list
        // is empty.
        setData3(list.size());
        mChart3.animateY(2500);

        Legend l3 = mChart3.getLegend();
        l3.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l3.setFormSize(8f);
        l3.setXEntrySpace(4f);

        mChart4.setOnChartValueSelectedListener(PieChartFragmentOther3.this);

        mChart4.setDrawBarShadow(false);
        mChart4.setDrawValueAboveBar(true);

        mChart4.setDescription("");

        mChart4.setNoDataTextDescription("无数据");
        mChart4.setNoDataText("");

        mChart4.setMaxVisibleValueCount(60);

        // scaling can now only be done on x- and y-axis separately
        mChart4.setPinchZoom(false);

        mChart4.setDrawGridBackground(false);

        tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        XAxis xl2 = mChart4.getXAxis();
        xl2.setPosition(XAxisPosition.BOTTOM);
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
        l4.setPosition(LegendPosition.BELOW_CHART_LEFT);
        l4.setFormSize(8f);
        l4.setXEntrySpace(4f);
    }

    /**
     * Builds mChart's data from each record's number: it is formatted with ArithUtils.format(0,
     * ...), parsed as a float, then scaled to value * range + range / 5. With range 10, numbers 3
     * and 0 become 32 and 2, which percent mode shows as about 94.1% and 5.9%, so the added range
     * / 5 gives even a zero record a visible slice. The formatted string must parse as a float, or
     * Float.parseFloat throws.
     */
    public void setData(int count, float range) {

        float mult = range;

        ArrayList<Entry> yList = new ArrayList<Entry>();

        // IMPORTANT: In a PieChart, no values (Entry) should have the same
        // xIndex (even if from different DataSets), since no values can be
        // drawn above each other.
        for (int i = 0; i < count; i++) {
            String number = ArithUtils.format(0, list.get(i).getNumber());
            float number_float = Float.parseFloat(number);
            yList.add(new Entry(
                    number_float * mult + mult / 5,
                    i));
        }

        // Label i names entry i, because both loops use the same index; onValueSelected relies on
        // this to look a label up by x index.
        List<String> xList = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            xList.add(list.get(i).getSortName());
        }

        PieDataSet dataSet = new PieDataSet(yList, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(4f);

        // add a lot of colors

        ArrayList<Integer> colors = new ArrayList<Integer>();

        // The palette order must match setData2's, because onValueSelected reads the swatch
        // colours from both pie charts with one index. When there are more records than colours,
        // the data set reuses colours from the start of this list.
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
        mChart.setData(data);

        mChart.invalidate();
    }

    /**
     * Same as setData but for mChart2 and each record's retail string, which is parsed directly
     * with no ArithUtils formatting. A null retail string makes Float.parseFloat throw
     * NullPointerException, and a non-numeric one throws NumberFormatException.
     */
    public void setData2(int count, float range) {

        float mult = range;

        ArrayList<Entry> yList = new ArrayList<Entry>();

        // IMPORTANT: In a PieChart, no values (Entry) should have the same
        // xIndex (even if from different DataSets), since no values can be
        // drawn above each other.
        for (int i = 0; i < count; i++) {
            String retaio = list.get(i).getRetail();
            float retail_float = Float.parseFloat(retaio);
            yList.add(new Entry(
                    retail_float * mult + mult / 5,
                    i));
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
        mChart2.setData(data);

        mChart2.invalidate();

    }

    /**
     * Fills mChart3 with one bar per record, using the formatted number unscaled. With count 0 the
     * chart gets null data and shows its no-data state. Each pass rebuilds the data set from the
     * entries added so far and sets it on the chart, so after the last pass mChart3 holds all
     * count bars. No invalidate is called here; initView follows with animateY, which redraws.
     */
    public void setData3(int count) {

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

        BarData data;

        if (count == 0) {
            mChart3.setData(null);
        } else {
            for (int i = 0; i < count; i++) {
                xVals.add(list.get(i).getSortName());

                // Same formatting as setData but without the range scaling, so bar lengths are the
                // values themselves.
                String number = ArithUtils.format(0, list.get(i).getNumber());
                yVals1.add(new BarEntry(Float.parseFloat(number), i));

                BarDataSet set1 = new BarDataSet(yVals1, "数量");
                set1.setColors(ColorTemplate.VORDIPLOM_COLORS);

                ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
                dataSets.add(set1);

                data = new BarData(xVals, dataSets);
                data.setValueTextSize(10f);
                data.setValueTypeface(tf);

                mChart3.setData(data);
            }
        }
    }

    /**
     * Fills mChart4 the same way setData3 fills mChart3, but with each record's retail value under
     * the 金额 label.
     */
    public void setData4(int count) {

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

        BarData data;

        if (count == 0) {
            mChart4.setData(null);
        } else {
            for (int i = 0; i < count; i++) {
                xVals.add(list.get(i).getSortName());
                // Parsed without ArithUtils formatting, with the same null and non-numeric
                // failures as in setData2.
                String reatil = list.get(i).getRetail();
                yVals1.add(new BarEntry(Float.parseFloat(reatil), i));
                BarDataSet set1 = new BarDataSet(yVals1, "金额");
                set1.setColors(ColorTemplate.VORDIPLOM_COLORS);

                ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
                dataSets.add(set1);

                data = new BarData(xVals, dataSets);
                data.setValueTextSize(10f);

                data.setValueTypeface(tf);

                mChart4.setData(data);
            }

        }
    }


    /**
     * An x index i from any of the four charts is position i in list, so the detail views always
     * describe record i. The names come from the x values of mChart and mChart2, both built from
     * getSortName.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

        nameTxt.setText(mChart.getXValue(e.getXIndex()));
        nameTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);

        String s = list.get(e.getXIndex()).getNumber();
        // Only strings with a dot after the first character are trimmed: "12.500" becomes "12.5",
        // "12.000" becomes "12.", then "12", while "100" has no dot and keeps its zeros, and ".50"
        // is left as is because its dot is at index 0.
        if (s.indexOf(".") > 0) {
            //将数据格式化，小数点为0的变为整数
            s = s.replaceAll("0+?$", "");//去掉后面无用的零
            s = s.replaceAll("[.]$", "");//如小数点后面全是零则去掉小数点
        }
        rateTxt.setText(s);
        rateTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);

        // getColor with the slice's index returns that slice's colour from the shared palette, so
        // each swatch matches the slice of the selected record in its chart.
        yan1view.setBackgroundColor(mChart.getData().getDataSet().getColor(e.getXIndex()));
        yan1view.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
        yan2view.setBackgroundColor(mChart2.getData().getDataSet().getColor(e.getXIndex()));
        yan2view.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);

        retailNameTxt.setText(mChart2.getXValue(e.getXIndex()));
        numberTxt.setText(
                list.get(e.getXIndex()).getNumberRatio()
        );
        // Each detail view is indented by its chart's left padding so the text lines up with the
        // chart.
        numberTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
        number2Txt.setText(
                list.get(e.getXIndex()).getRetailRadio()
        );
        number2Txt.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);
        retailNameTxt.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);
        // Shows the raw retail string; the + "" turns a null retail into the text "null".
        retailCurTxt.setText(
                list.get(e.getXIndex()).getRetail() + ""
        );
        retailCurTxt.setPadding(mChart2.getPaddingLeft(), 0, 0, 0);

    }

    /**
     * Left empty, so clearing a highlight keeps the detail views showing the last selected record.
     */
    @Override
    public void onNothingSelected() {

    }

    /**
     * Runs initView only once onCreateView has set isPrepared and while the inherited isVisible is
     * true; in any other state it returns without touching views.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }

        initView();
    }

    /**
     * Copies items into list, replacing earlier records. Null or empty input is ignored, so list
     * keeps whatever it held before. The charts are not redrawn here; they read list only when
     * initView runs.
     */
    public void setValue(List<Kcjgfx> items) {
        if (items != null) {
            if (items.size() != 0) {
                list.clear();
                for (int i = 0; i < items.size(); i++) {
                    list.add(items.get(i));
                }
            }

        }

    }
}
