/*
 * Draws two pie charts of stock-structure data, one by quantity and one by retail amount, from
 * items given through setValue and totals given through setTotal. lazyLoad runs initView only
 * after onCreateView has inflated the layout and the inherited isVisible flag is set, so both
 * setters must be called before that point. initView configures both charts, appends a "其他"
 * remainder slice when fewer items were given than the declared count, and builds each chart's
 * data with setData and setData2. Selecting a slice in either chart fills both text panels with
 * the item at that index.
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
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Kcjgfx;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:库存分析--》饼形图
 */
public class PieChartFragment extends LazyFragment implements
		OnChartValueSelectedListener {
	private View view;
	private PieChart chart;
	private TextView nameTxt, numberTxt, rateTxt, nameTxt2, numberTxt2,
			rateTxt2;
	private String value;
	private Typeface tf;
	private ReferenceQueue<PieChart> refQueue = new ReferenceQueue<PieChart>();
	/**
	 * chart is still null when this initializer runs, so chartRef holds null and mChart and
	 * mChart2 stay null until initView assigns them from the layout.
	 */
	private WeakReference<PieChart> chartRef = new WeakReference<PieChart>(
			chart, refQueue);
	/**
	 * Items copied in by setValue, plus at most one "其他" item that initView appends and remembers
	 * in otherItem.
	 */
	private List<Kcjgfx> list = new ArrayList<Kcjgfx>();
	private Kcjgfx otherItem;
	private boolean isPrepared;
	PieChart mChart = chartRef.get();
	PieChart mChart2 = chartRef.get();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_kcjgfx_piechart, null);
		// isPrepared is set before calling lazyLoad, so initView runs now only if the fragment is
		// already visible.
		isPrepared = true;
		lazyLoad();
		return view;
	}

	private void initView() {
		mChart = (PieChart) view.findViewById(R.id.chart1);
		mChart2 = (PieChart) view.findViewById(R.id.chart2);
		nameTxt = (TextView) view.findViewById(R.id.name_piechart);
		rateTxt = (TextView) view.findViewById(R.id.rate_piechart);
		numberTxt = (TextView) view.findViewById(R.id.number_piechart);
		nameTxt2 = (TextView) view.findViewById(R.id.name);
		rateTxt2 = (TextView) view.findViewById(R.id.rate);
		numberTxt2 = (TextView) view.findViewById(R.id.number);

		// With percent values on, PercentFormatter labels each slice with its share of that
		// chart's sum rather than the raw value.
		mChart.setUsePercentValues(true);
		mChart2.setUsePercentValues(true);
		mChart.setDescription("");
		mChart2.setDescription("");

		mChart.setDragDecelerationFrictionCoef(0.95f);
		mChart2.setDragDecelerationFrictionCoef(0.95f);

		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");

		mChart.setCenterTextTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "OpenSans-Light.ttf"));

		mChart2.setCenterTextTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), "OpenSans-Light.ttf"));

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
		mChart.setTransparentCircleRadius(32f);
		mChart2.setTransparentCircleRadius(32f);

		mChart.setDrawCenterText(true);
		mChart2.setDrawCenterText(true);

		mChart.setRotation(0);
		mChart2.setRotation(0);

		// enable rotation of the chart by touch
		mChart.setRotationEnabled(true);
		mChart2.setRotationEnabled(true);

		mChart.setOnChartValueSelectedListener(this);
		mChart2.setOnChartValueSelectedListener(this);

		mChart.setCenterText("数量");
		mChart2.setCenterText("零售额");
		// "^" is a regex metacharacter, so it is escaped; the parts are item count, total quantity
		// and total retail.
		String values[] = value.split("\\^");

		// When fewer items were passed in than the total count, a "其他" slice holds the remainder.
		// Example: "5^100^2000.00" with items (30, 500.50), (20, 300.00), (10, 200.00) gives sun
		// 60, curr 1000.5 and an "其他" slice of 40 and "999.50". curr is a double, so the
		// fraction of the running sum is kept.
		list.remove(otherItem);
		if (list.size() != Integer.parseInt(values[0])) {
			int sun = 0;
			double curr = 0;
			for (int i = 0; i < list.size(); i++) {
				sun += Integer.parseInt(list.get(i).getNumber());
				curr += Double.parseDouble(list.get(i).getRetail());
			}
			int number = Integer.parseInt(values[1]) - sun;
			double retail = Double.parseDouble(values[2]) - curr;
			DecimalFormat df = new DecimalFormat("#####0.00");
			String s = df.format(retail);
			Kcjgfx jgfx = new Kcjgfx("其他", number + "",
					"", s, "");
			// Appending at the end makes "其他" the last slice and the last legend entry.
			list.add(list.size(), jgfx);
			otherItem = jgfx;
		}
		// Both charts are built from the same list in the same order, so index i is the same item
		// in each, which onValueSelected relies on.
		setData(list.size(), 50f);
		setData2(list.size(), 50f);
		mChart.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
				Easing.EasingOption.EaseInOutQuad);
		mChart2.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,
				Easing.EasingOption.EaseInOutQuad);

		Legend l = mChart.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setXEntrySpace(6f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);

		Legend l2 = mChart2.getLegend();
		l2.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l2.setXEntrySpace(6f);
		l2.setYEntrySpace(0f);
		l2.setYOffset(0f);

	}

	public void setData(int count, float range) {

		float mult = range;

		ArrayList<Entry> yList = new ArrayList<Entry>();

		// IMPORTANT: In a PieChart, no values (Entry) should have the same
		// xIndex (even if from different DataSets), since no values can be
		// drawn above each other.
		for (int i = 0; i < count; i++) {
			String number = list.get(i).getNumber();
			Integer x = Integer.parseInt(number);
			// Each slice gets number times 50 plus 10, e.g. numbers 3 and 1 give 160 and 60, shown
			// as 72.7% and 27.3%; the added 10 keeps a zero-quantity slice visible.
			yList.add(new Entry((x * mult) + mult / 5, i));
		}

		List<String> xList = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xList.add(list.get(i).getSortName());
		}

		// create a dataset and give it a type
		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(4f);

		// add a lot of colors
		List<Integer> colors = new ArrayList<Integer>();

		// Slice i takes the color at index i of this concatenated palette.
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
		data.setValueTextSize(8f);
		data.setValueTextColor(Color.BLACK);
		data.setValueTypeface(tf);
		mChart.setData(data);
	}

	public void setData2(int count, float range) {
		float mult = range;

		ArrayList<Entry> yList = new ArrayList<Entry>();

		// IMPORTANT: In a PieChart, no values (Entry) should have the same
		// xIndex (even if from different DataSets), since no values can be
		// drawn above each other.
		for (int i = 0; i < count; i++) {
			String retaio = list.get(i).getRetail();
			// Cuts the last three characters, the decimal point and two decimals, e.g. "500.50"
			// becomes "500", so retail strings must carry exactly two decimals, as the "#####0.00"
			// format of the "其他" item does.
			retaio = retaio.substring(0, (retaio.length() - 3));
			System.out.println("retaio..................." + retaio);
			Integer x = Integer.parseInt(retaio);
			yList.add(new Entry((x * mult) + mult / 5, i));
		}

		List<String> xList = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xList.add(list.get(i).getSortName());
		}

		// create a dataset and give it a type
		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(3f);
		dataSet.setSelectionShift(4f);

		// add a lot of colors
		List<Integer> colors = new ArrayList<Integer>();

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
		data.setValueTextSize(8f);
		data.setValueTextColor(Color.BLACK);
		data.setValueTypeface(tf);
		mChart2.setData(data);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

		// The entry's x index is the item's position in list, so both panels show the same item
		// whichever chart was tapped.
		nameTxt.setText(mChart.getXValue(e.getXIndex()));
		rateTxt.setText(list.get(e.getXIndex()).getNumberRatio() + "");
		numberTxt.setText(list.get(e.getXIndex()).getNumber() + "");
		rateTxt2.setText(list.get(e.getXIndex()).getRetailRadio() + "");
		nameTxt2.setText(mChart2.getXValue(e.getXIndex()));
		numberTxt2.setText(list.get(e.getXIndex()).getRetail() + "");
	}

	@Override
	public void onNothingSelected() {

	}

	@Override
	protected void lazyLoad() {
		// Both checks are needed: a call before onCreateView has no view, and a call while hidden
		// defers drawing until the fragment becomes visible.
		if (!isPrepared || !isVisible) {
			return;
		}
		initView();
	}

	// 复制传入的分析数据
	public void setValue(List<Kcjgfx> stocks) {
		// A null or empty list leaves the previous items in place; otherwise list is cleared and
		// refilled with the same element references.
		if (stocks == null || stocks.size() == 0) {

		} else {
			list.clear();
			for (int i = 0; i < stocks.size(); i++) {
				list.add(stocks.get(i));
			}
		}
	}

	// 传入的格式: 条目数^数量^零售额
	public void setTotal(String total) {
		// A null argument keeps the previous string, which initView splits as
		// count^quantity^retail.
		if (total != null) {

			value = total;
		}
	}
}
