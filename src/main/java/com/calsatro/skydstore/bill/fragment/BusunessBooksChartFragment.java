package com.calsatro.skydstore.bill.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.activity.AccountBookActivity;
import com.calsatro.skydstore.bill.activity.BusinessBooksInChartDetailActivity;
import com.calsatro.skydstore.bill.rxbus.BookChartEvent;
import com.calsatro.skydstore.bill.rxbus.BookRestartWayEvent;
import com.calsatro.skydstore.bill.rxbus.ChartOptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 生意账本的图表页：按时段列出所选账本的收入和支出柱状图，点柱子进入该时段的收入或支出明细。
 * 筛选条件来自 AccountBookActivity 侧滑栏（BookChartEvent），重置时回到本月第一天至今天
 */
public class BusunessBooksChartFragment extends Fragment {

	private View view;
	private BarChart barChart;
	private TextView dateTv, shouruTv, zhichuTv, filterTv;
	private Dialog dialog;
	private CompositeSubscription _subscription;
	private String mindate, maxdate, bookidlist, subidlist, lastoplist, remark;
	private int fx;
	private String shouruCurr, zhichuCurr;
	private List<String> periods = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_busuness_books_chart, container, false);
		barChart = (BarChart) view.findViewById(R.id.bc_bookschart);
		dateTv = (TextView) view.findViewById(R.id.tv_bookschart_date);
		shouruTv = (TextView) view.findViewById(R.id.tv_bookschart_income);
		zhichuTv = (TextView) view.findViewById(R.id.tv_bookschart_spending);
		filterTv = (TextView) view.findViewById(R.id.tv_bookschart_filter);
		barChart.setDescription("");
		barChart.setNoDataText("暂无数据");
		filterTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AccountBookActivity) getActivity()).cehua();
			}
		});
		// 点收入柱（第 0 组）看收入明细，点支出柱看支出明细
		barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				Intent it = new Intent(getActivity(), BusinessBooksInChartDetailActivity.class);
				it.putExtra("mindate", mindate);
				it.putExtra("maxdate", maxdate);
				it.putExtra("currdatetime", periods.get(e.getXIndex()));
				it.putExtra("bookidlist", bookidlist);
				it.putExtra("subidlist", subidlist);
				it.putExtra("remark", remark);
				it.putExtra("lastoplist", lastoplist);
				it.putExtra("lx", dataSetIndex == 0 ? "1" : "2");
				it.putExtra("fx", fx);
				startActivity(it);
			}

			@Override
			public void onNothingSelected() {
			}
		});
		restart();
		RxBusObservers();
		new MyTask().execute();
		return view;
	}

	/**
	 * 选中图表页时重新查询
	 */
	public void setRefresh() {
		if (view != null) {
			new MyTask().execute();
		}
	}

	/**
	 * 筛选条件回到默认：本月第一天至今天，不限账本、项目、操作员和备注
	 */
	private void restart() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		maxdate = df.format(new Date());
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		mindate = df.format(c.getTime());
		bookidlist = "";
		subidlist = "";
		lastoplist = "";
		remark = "";
		fx = 0;
	}

	private void RxBusObservers() {
		Subscription subscription = RxBus.newInstance().toObservable().subscribe(new Action1<Object>() {
			@Override
			public void call(Object event) {
				if (event instanceof BookChartEvent) {
					BookChartEvent et = (BookChartEvent) event;
					fx = et.getTag();
					mindate = et.getInfo();
					maxdate = et.getLinetag();
					bookidlist = et.getEdMoney();
					subidlist = et.getBookName();
					lastoplist = et.getInfo5();
					remark = et.getInfo6();
					new MyTask().execute();
				} else if (event instanceof BookRestartWayEvent) {
					restart();
					new MyTask().execute();
				} else if (event instanceof ChartOptionsEvent) {
					new MyTask().execute();
				}
			}
		});
		if (_subscription != null) {
			_subscription.unsubscribe();
		}
		_subscription = new CompositeSubscription();
		_subscription.add(subscription);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (_subscription != null) {
			_subscription.unsubscribe();
		}
	}

	public void showProgressBar() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				dialog.show();
			}
		});
	}

	/**
	 * 按时段汇总收入（CURR0）和支出（CURR1）
	 */
	class MyTask extends AsyncTask<String, Void, BarData> {

		@Override
		protected void onPostExecute(BarData result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			dateTv.setText(mindate + "至" + maxdate);
			if (result == null) {
				barChart.clear();
				shouruTv.setText("--");
				zhichuTv.setText("--");
			} else {
				shouruTv.setText(shouruCurr);
				zhichuTv.setText(zhichuCurr);
				periods = result.getXVals();
				barChart.setData(result);
				barChart.animateY(800);
			}
		}

		@Override
		protected BarData doInBackground(String... params) {
			showProgressBar();
			String str = Constants.HOST_NEW_JAVA_MALL + "action=listbookdetailhz";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("mindate", mindate);
				jsonObject.put("maxdate", maxdate);
				jsonObject.put("bookidlist", bookidlist);
				jsonObject.put("subidlist", subidlist);
				jsonObject.put("remark", remark);
				jsonObject.put("lastoplist", lastoplist);
				jsonObject.put("fs", fx);
				String[] signs = BookSingatureUtil.getData(jsonObject.toString());
				if (signs == null) {
					throw new NullPointerException("The data is empty!!");
				}
				URI uri = URI.create(str);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("data", signs[0]));
				formparams.add(new BasicNameValuePair("sign", signs[1]));
				JSONObject json = new JSONObject(HttpUtils.post(uri, formparams));
				Log.v("lk", json.toString() + "解析的数据");
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(getActivity(), MainActivity.accid, MainActivity.accname, syserror);
						}
					});
				} else if (json.getInt("total") >= 1) {
					shouruCurr = BookUtility.getformat(json.getString("totalcurr0"));
					zhichuCurr = BookUtility.getformat(json.getString("totalcurr1"));
					JSONArray array = json.getJSONArray("rows");
					List<String> xVals = new ArrayList<String>();
					List<BarEntry> shouru = new ArrayList<BarEntry>();
					List<BarEntry> zhichu = new ArrayList<BarEntry>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						xVals.add(obj.getString("CURRDATETIME"));
						shouru.add(new BarEntry(Float.parseFloat(obj.getString("CURR0")), i));
						zhichu.add(new BarEntry(Float.parseFloat(obj.getString("CURR1")), i));
					}
					BarDataSet set0 = new BarDataSet(shouru, "收入");
					set0.setColor(Color.parseColor("#52a642"));
					BarDataSet set1 = new BarDataSet(zhichu, "支出");
					set1.setColor(Color.parseColor("#e44856"));
					List<BarDataSet> dataSets = new ArrayList<BarDataSet>();
					dataSets.add(set0);
					dataSets.add(set1);
					return new BarData(xVals, dataSets);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
