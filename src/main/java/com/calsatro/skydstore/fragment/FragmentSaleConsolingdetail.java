/*
 * Shows a sales summary screen. It posts a query built from a date range and optional filter JSON
 * to the totalxshzfx2 action on a background AsyncTask, keeps the returned totals in string
 * fields, and then fills text views, four pie charts and one bar chart from them. The date range
 * can come from four radio buttons, from a custom-range dialog, or from callers through
 * setFromFilter and setTimeValue. Each of these paths updates time0, time1, dateid and stat, then
 * starts MyTask2. After a successful load, the current range and query strings go out as a local
 * broadcast.
 */
package com.calsatro.skydstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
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
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FragmentSaleConsolingdetail extends MyLazyFragment implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Extra query parameters that setFromFilter appends to stat1 after the epid and accid parts.
	 */
	private String strURI;//筛选条件
	/**
	 * JSON text used as the base request body in MyTask2; when null, an empty JSONObject is used,
	 * and the date keys are added on top.
	 */
	private String jsonData;
	private String flattag;//类型 点击的是按事业部还是按仓库还是按品牌还是按品类
	private String sortType = "desc"; //按升序还是降序 ----暂时没用到
	private PieChart mChart1;// 饼图
	private PieChart mChart2;// 饼图
	private PieChart mChart3;// 饼图
	private PieChart mChart4;// 饼图
	private BarChart mBarChart;
	private RadioGroup rg_cgdh;//按钮筛选
	private ImageButton imgBtn_filter2;
	private RadioButton Rbt_warename;
	private RadioButton Rbt_waretype;
	private RadioButton Rbt_brand;
	private RadioButton Rbt_mybuy;
	private TextView tv_cost_curr;
	private TextView lingsouTxt,liringTxt,pifaTxt,liringluTxt,ljfkvTxt,ljfkvbTxt,lolTxt,kushou,
	kuchu,szongnumber,sxfkfs,shyd,sxkhs,schengjiaobl,sljfkvss,ljsk,
	textView4,ljfk,zongnumber,xfkfs,hyd,xkhs,cjl;
	/**
	 * time0 and time1 are the start and end dates as yyyy-MM-dd, sent as mindate and maxdate;
	 * ttime0 and ttime1 only hold what setTimeValue received until GetInfo copies them over.
	 */
	private String time0,time1,ttime0,ttime1;
	/**
	 * The base URL plus the date part. MyTask2 does not send it; it only travels in the broadcast
	 * after a successful load.
	 */
	private String stat;
	/**
	 * The base URL without any date part; stat is always rebuilt by appending a dateid (and, for
	 * 4, mindate and maxdate) to it.
	 */
	private String stat1;
	public static final String DATEPICKER_TAG = "datepicker";//筛选日期弹框tag
	public static final String DATEPICKER_TAG2 = "datepicker2";//筛选日期弹框tag
	private int timetag=9;
	/**
	 * The range code: 0 today, 1 yesterday, 2 last 7 days, 3 last 30 days, 4 custom
	 * mindate/maxdate. focus uses the same codes to pick a radio button.
	 */
	private int dateid=3;//默认显示当月的
	private Typeface tf;
	private final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	private String epid;
	private String accid;
	private View view;
	/**
	 * Set once the layout is inflated; lazyLoad returns early until then, because every later step
	 * reads views found in this layout.
	 */
	private boolean isPrepared;
	/**
	 * The "result" count from the last response; setFromFilter clears the charts only when it
	 * equals exactly 1.
	 */
	private int total2;

	private String hrjicurr,pfString,lsString,lrString,lrlString,jfPanString,xsJinString,ssjrpfString,
	linrunpfString,zongkehunumString,xiaofuikenumString,huiyuedunumString,lingrunlpfString
	,newkehunumString,chengjiaobiliString,ssjrString,linrunString,lingrunlString,pinjunzekString,
	pinjundanjiaString,huiyuanString,xiaohuinumString,huiyuannativeString,huiyanzanbiString;



	private int saleconlingtag=0;//0为默认进入，9为通过setTimeValue传参进入

	/**
	 * Loading dialog, created lazily by showProgressBar and reused for every later request.
	 */
	private Dialog dialog;

	//视图只创建一次，再次进入时复用
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		super.onCreateView(inflater, container, savedInstanceState);
		// The layout is inflated once and kept in the field, so lazyLoad runs only on that first
		// inflation, and later calls return the same view with its charts and text intact.
		if(view==null){
			view = inflater.inflate(R.layout.fragment_saleconsolingdetail, null); 
			isPrepared = true;
			lazyLoad();
		}
		// A view kept from an earlier call can still be attached to its old container; Android
		// refuses to add a view that already has a parent, so it is detached before being
		// returned.
		ViewGroup p = (ViewGroup) view.getParent(); 
		if(p!= null) { 
			p.removeView(view); 
		}
		return view; 
	} 
	@Override
	protected void lazyLoad() { 
		// Both flags must hold; isVisible comes from the superclass.
		if(!isPrepared||!isVisible) { 
			return; 
		}
		// Order matters here. initView must bind the views before GetInfo, because focus checks
		// radio buttons. setListener comes after GetInfo, so the setChecked calls in focus do not
		// fire onCheckedChanged and start a second request. The final MyTask2 then loads the range
		// GetInfo prepared.
		initView();
		GetInfo();
		setListener();

		new MyTask2().execute();

	}

	/**
	 * Binds every view field and loads tf before the chart setup calls, because those calls and
	 * the later data setters apply tf to legends, axes and values.
	 */
	private void initView() {
		imgBtn_filter2=(ImageButton) view.findViewById(R.id.imgBtn_sort);
		rg_cgdh=(RadioGroup) view.findViewById(R.id.rgb_sex);
		Rbt_warename=(RadioButton) view.findViewById(R.id.rdb_man_gv_no);
		Rbt_waretype=(RadioButton) view.findViewById(R.id.rdb_man_gv_a);
		Rbt_brand=(RadioButton) view.findViewById(R.id.rdb_woman_gv_a);
		Rbt_mybuy=(RadioButton) view.findViewById(R.id.rdb_woman_gv_nn);

		mChart1 = (PieChart) view.findViewById(R.id.piechart1);
		mChart2 = (PieChart) view.findViewById(R.id.piechart2);
		mBarChart =  (BarChart) view.findViewById(R.id.barchart);
		mChart3 = (PieChart) view.findViewById(R.id.piechart3);
		mChart4 = (PieChart) view.findViewById(R.id.piechart4);
		pifaTxt=(TextView) view.findViewById(R.id.pifa);
		lingsouTxt=(TextView) view.findViewById(R.id.lingsou);
		liringTxt=(TextView) view.findViewById(R.id.liring);
		liringluTxt=(TextView) view.findViewById(R.id.liringlu);
		ljfkvTxt=(TextView) view.findViewById(R.id.ljfkv);
		ljfkvbTxt=(TextView) view.findViewById(R.id.ljfkvb);
		tv_cost_curr=(TextView) view.findViewById(R.id.tv_cost_curr);
		kushou=(TextView) view.findViewById(R.id.sljsk);
		kuchu=(TextView) view.findViewById(R.id.stextView4);
		lolTxt=(TextView) view.findViewById(R.id.sljfk);
		szongnumber=(TextView) view.findViewById(R.id.szongnumber);
		sxfkfs=(TextView) view.findViewById(R.id.sxfkfs);
		shyd=(TextView) view.findViewById(R.id.shyd);
		sxkhs=(TextView) view.findViewById(R.id.sxkhs);
		schengjiaobl=(TextView) view.findViewById(R.id.schengjiaobl);
		sljfkvss=(TextView) view.findViewById(R.id.sljfkvss);
		ljsk=(TextView) view.findViewById(R.id.ljsk);
		textView4=(TextView) view.findViewById(R.id.textView4);
		ljfk=(TextView) view.findViewById(R.id.ljfk);
		zongnumber=(TextView) view.findViewById(R.id.zongnumber);
		xfkfs=(TextView) view.findViewById(R.id.xfkfs);
		hyd=(TextView) view.findViewById(R.id.hyd);
		xkhs=(TextView) view.findViewById(R.id.xkhs);
		cjl=(TextView) view.findViewById(R.id.chengjiaobl);

		tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");//设置字体
		initPieChart();
		initBarChart();
		initPieChart13();
		initPieChart21();
		initPieChart31();
	}


	

	private void setListener() {
		rg_cgdh.setOnCheckedChangeListener(this);
		imgBtn_filter2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//显示筛选对话框
				showGetPictureDiaLog();

			}

		});
	}

	/**
	 * Hold the last date shown in the start and end pickers, so they persist across openings of
	 * the filter dialog.
	 */
	private Calendar calendar = Calendar.getInstance();
	private Calendar calendar2 = Calendar.getInstance();
	//----------------------------------以下是日期选择用到的变量
	private DatePickerDialog datePickerDialog;
	private DatePickerDialog datePickerDialog2;
	private TextView startTimeTv;
	private TextView endTimeTv;
	private DatePickerDialog.OnDateSetListener dateListener1;
	private DatePickerDialog.OnDateSetListener dateListener2;
	private Dialog getPictureDiaLog;

	// 日期筛选对话框
	private void showGetPictureDiaLog() {


		// A fresh dialog is built on every tap, pre-filled with the current time0 and time1, so
		// the fields always show the range of the last request.
		View picturelayout = getActivity().getLayoutInflater().inflate(
				R.layout.view_saledetaillayout, null);

		startTimeTv  = (TextView) picturelayout .findViewById(R.id.tv_startTime_zb);
		endTimeTv = (TextView) picturelayout .findViewById(R.id.endtime);
		startTimeTv.setText(time0);
		endTimeTv .setText(time1);
		Button cancel = (Button) picturelayout
				.findViewById(R.id.selectBtn_wc_f);
		Button makesure = (Button) picturelayout
				.findViewById(R.id.clearBtn_wc_f);


		getPictureDiaLog = new Dialog(getActivity());
		getPictureDiaLog .requestWindowFeature(Window.FEATURE_NO_TITLE);
		getPictureDiaLog.setContentView(picturelayout);
		// The dialog is shown before its window is sized. The width is the full screen width in
		// pixels, and the height comes from the left_offset22 dimension.
		getPictureDiaLog.show();
		Window window = getPictureDiaLog.getWindow();
		int height = getResources().getDimensionPixelSize(
				R.dimen.left_offset22);
		DisplayMetrics dm = new DisplayMetrics();

		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;

		window.setLayout(width, height);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.CustomDialog);
		// dateListener1 and dateListener2 are created here, before either picker below can be
		// opened with them.
		getDatePickerlistener();
		startTimeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String startDate1 = startTimeTv.getText().toString();//底部日期的内容
				if (TextUtils.isEmpty(startDate1)) {
					// Setting calendar to its own fields leaves it unchanged, so with an empty
					// field the picker opens at whatever calendar already holds: the current date
					// on first use, or the last date parsed into it.
					calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));//弹出对话框时显示的是当先日期
				} else {
					// Expects three dash-separated numbers as written by dateListener1. The month
					// is reduced by one because Calendar months start at 0, so a month part of 03
					// becomes Calendar month 2.
					String[] s = startDate1.split("\\-");
					int year = Integer.parseInt(s[0]);
					int month = Integer.parseInt(s[1]);
					int day = Integer.parseInt(s[2]);
					calendar.set(year, month - 1, day);//弹出对话框时显示的是对应的日期
				}
				datePickerDialog = new DatePickerDialog(getActivity(),dateListener1,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

				datePickerDialog.show();
			}
		});
		endTimeTv .setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String endDate1 = endTimeTv.getText().toString();
				if (TextUtils.isEmpty(endDate1)) {
					// Same rule as the start picker: an empty field reopens the picker at
					// calendar2's current value, and otherwise the yyyy-MM-dd text is parsed into
					// it.
					calendar2.set(calendar2.get(Calendar.YEAR),calendar2.get(Calendar.MONTH),

							calendar2.get(Calendar.DAY_OF_MONTH));//弹出对话框时显示的是当先日期
				} else {
					String[] s = endDate1.split("\\-");
					int year = Integer.parseInt(s[0]);
					int month = Integer.parseInt(s[1]);
					int day = Integer.parseInt(s[2]);
					calendar2.set(year, month - 1, day);//弹出对话框时显示的是对应的日期
				}
				datePickerDialog =new DatePickerDialog(getActivity(), dateListener2,calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH));
				datePickerDialog.show();
			}
		});

		// The button bound as cancel only closes the dialog; time0, time1 and stat stay as they
		// were.
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getPictureDiaLog.dismiss();

			}
		});
		makesure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The custom range belongs to no radio button, so the group is cleared first. The
				// id the listener receives from this matches none of its branches, so no extra
				// request starts.
				rg_cgdh.clearCheck();
				time0 = startTimeTv.getText().toString().trim();
				time1 = endTimeTv.getText().toString().trim();
				// Both dates are required; otherwise a toast is shown and the dialog stays open so
				// the user can finish picking.
				if (TextUtils.isEmpty(time0) || TextUtils.isEmpty(time1)) {
					Toast.makeText(getActivity(), "请选择时间", Toast.LENGTH_SHORT).show();
				}else {
					// A custom range always uses dateid 4 with explicit mindate and maxdate, the
					// same form setFromFilter and GetInfo build for dateid 4.
					stat=stat1+ "&dateid=4&mindate=" + time0 + "&maxdate=" + time1;
					getPictureDiaLog.dismiss();
					dateid=4;
					new MyTask2().execute();
				}

			}
		});
	}

	/**
	 * 根据是否选择筛选日期进行筛选
	 */
	public void setFromFilter(String newFlattag, String newStrURI,int newDateid,String mindate,String maxdate,String jsonString) {
		// Replaces the filter, range and request body, then rebuilds stat1 from HOST, epid, accid,
		// strURI and the signature. The chart fields are bound in initView, so this path expects
		// the view to have been built already.
		strURI=newStrURI;
		flattag=newFlattag;
		dateid=newDateid;
		time0=mindate;
		time1=maxdate;
		jsonData=jsonString;
		stat1= Constants.HOST + "action=totalxshzfx2&epid=" + epid+ "&accid=" + accid + strURI+ SingatureUtil.getSingature(epid);

		// Only dateid 4 carries explicit dates in stat; codes 0 to 3 are sent as the code alone,
		// as onCheckedChanged does.
		if (dateid == 4) {
			stat = stat1 + "&dateid=4&mindate=" + time0 + "&maxdate=" + time1;
		}else {
			stat = stat1+ "&dateid=" + dateid;
		}
		if (total2 == 1){
			mChart1.clear();
			mBarChart.clear();
			mChart2.clear();
			mChart4.clear();
			mChart3.clear();
		}
		new MyTask2().execute();
	}

	/**
	 * 筛选的日期触发的监听事件
	 */
	private void getDatePickerlistener() {
		// DatePicker months start at 0, so one is added, and month and day below 10 get a leading
		// zero. Month 2 and day 5 become "-03-05" after the year, the yyyy-MM-dd form the click
		// handlers split and parse.
		dateListener1 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				startTimeTv.setText( new StringBuilder()
				.append(year).append("-")
				.append((month + 1) > 9 ? (month + 1) : ("0" + (month + 1)))
				.append("-")
				.append(dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));

			}
		};

		dateListener2 = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
				endTimeTv.setText( new StringBuilder()
				.append(year).append("-")
				.append((month + 1) > 9 ? (month + 1) : ("0" + (month + 1)))
				.append("-")
				.append(dayOfMonth > 9 ? dayOfMonth : ("0" + dayOfMonth)));
			}
		};
	}

	private void GetInfo() {
		// With no parameters passed in, the range defaults to the 30 days before today. stat1
		// carries ntid=2 and xsid=2, and with the default dateid of 3, stat ends in "&dateid=3".
		if (saleconlingtag == 0) {//默认进入，显示最近30天
			Date d=new Date(); 
			time1=df.format(d).toString().trim();
			// This local df shadows the field but uses the same pattern, so time0 and time1 are
			// formatted alike.
			final SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			Calendar c1 = Calendar.getInstance();
			c1.add(Calendar.DATE, -30); 
			Date monday = c1.getTime();
			time0 = df.format(monday);
			stat1= Constants.HOST + "action=totalxshzfx2&epid=" + epid+ "&accid=" + accid +SingatureUtil.getSingature(epid)+ "&ntid=2&xsid=2";
			if (dateid == 4) {
				stat = stat1 + "&dateid=4&mindate=" + time0 + "&maxdate=" + time1;
			}else {
				stat = stat1+ "&dateid=" + dateid;
			}
			sortType = "desc";

		}else if (saleconlingtag == 9) {
			time0 = ttime0;
			time1 = ttime1;
			if (dateid == 4) {
				stat = stat1 + "&dateid=4&mindate=" + ttime0 + "&maxdate=" + ttime1;
			}else {
				stat = stat1+ "&dateid=" + dateid;
			}
		}
		focus();
	}

	/**
	 * 从刷选过来后定位到所选日期
	 */
	public void focus() {
		// Only entry through setTimeValue moves the radio selection. Codes 0 to 3 check their
		// button, and 4 or any other code clears the group, since a custom range has no button.
		if (saleconlingtag == 9) {
			if (dateid == 0) {
				Rbt_warename.setChecked(true);
			} else if (dateid == 1) {
				Rbt_waretype.setChecked(true);
			} else if (dateid == 2) {
				Rbt_brand.setChecked(true);
			} else if (dateid == 3) {
				Rbt_mybuy.setChecked(true);
			}else {
				rg_cgdh.clearCheck();
			}
		}
	}

	//-------------------------------------------柱形图及属性设置开始
	private  void initBarChart() {
		// Only the left axis is drawn. LargeValueFormatter shortens large amounts on it, and
		// setSpaceTop(30f) leaves extra room above the tallest bar.
		mBarChart.setDescription("");
		mBarChart.setPinchZoom(false);//是否启动两只手指捏缩放
		mBarChart.setDrawBarShadow(false);
		mBarChart.setDrawGridBackground(false);
		// 开始绘制的时间
		mBarChart.animateY(3000);
		mBarChart.setNoDataText("");
		mBarChart.setNoDataTextDescription("无数据");
		//图例 默认显示
		Legend l = mBarChart.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);
		l.setTypeface(tf);
		// 图例文字之间的间距
		l.setYOffset(0f);
		l.setYEntrySpace(0f);
		l.setTextSize(8f);

		XAxis xl = mBarChart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM);
		xl.setSpaceBetweenLabels(0);//设置每两个值之间的间距       
		xl.setDrawGridLines(false);//不显示网格
		xl.setTypeface(tf);
		xl.setAvoidFirstLastClipping(true);

		YAxis leftAxis = mBarChart.getAxisLeft();
		leftAxis.setTypeface(tf);
		leftAxis.setValueFormatter(new LargeValueFormatter());
		leftAxis.setDrawGridLines(false);
		leftAxis.setSpaceTop(30f);
		YAxis rightAxis = mBarChart.getAxisRight();
		rightAxis.setEnabled(false);
	}

	//-------------------------------------------柱形图及属性设置结束

	//-----------------------------------------成本 利润 饼图及属性设置开始

	private void initPieChart13() {
		// Sets up mChart2, the cost versus profit ring for all sales. The hole radius of 60 with a
		// transparent circle of 61 leaves a thin white band around the hole. Values are shown as
		// percentages, slice labels are hidden, and rotation is off, so the chart stays fixed
		// while still taking taps.
		mChart2.setUsePercentValues(true);//展示的是否是百分比
		mChart2.setDescription("");
		mChart2.setDragDecelerationFrictionCoef(0.95f);
		mChart2.setCenterTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf"));
		//是否展示有空心
		mChart2.setDrawHoleEnabled(true);
		// 是否显示饼图每个模块上显示的文字
		mChart2.setDrawSliceText(false);
		mChart2.setHoleColorTransparent(true);

		mChart2.setTransparentCircleColor(Color.WHITE);

		mChart2.setHoleRadius(60f);//空心半径

		mChart2.setTransparentCircleRadius(61f);//实心圆

		mChart2.setTouchEnabled(true);  

		mChart2.setDrawCenterText(true);//设置中间文本

		mChart2.setRotation(0);
		mChart2.setRotationEnabled(false);

		mChart2.setNoDataText("");
		mChart2.setNoDataTextDescription("无数据");
		// 动画效果
		mChart2.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

		// 样式是否展示
		Legend l = mChart2.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);//设置样式的靠边方式
		l.setXEntrySpace(0f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);	
	}

	//-----------------------------------------成本 利润饼图及属性设置结束
	//-----------------------------------------批发成本 利润饼图及属性设置开始
	private void initPieChart31() {
		// Sets up mChart3, the cost versus profit ring for wholesale. It is the same as mChart2
		// apart from the legend's horizontal entry spacing.
		mChart3.setUsePercentValues(true);//展示的是否是百分比--解答含义是不是百分比
		mChart3.setDescription("");
		mChart3.setDragDecelerationFrictionCoef(0.95f);
		// 设置字体
		mChart3.setCenterTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf"));
		//是否展示有空心
		mChart3.setDrawHoleEnabled(true);
		// 设置模块是否在饼图上显示
		mChart3.setDrawSliceText(false);
		mChart3.setHoleColorTransparent(true);
		mChart3.setTransparentCircleColor(Color.WHITE);

		// 圆心空心半径

		mChart3.setHoleRadius(60f);//空心半径
		//实心圆
		mChart3.setTransparentCircleRadius(61f);//实心圆

		mChart3.setTouchEnabled(true);   

		// 设置中间文本
		mChart3.setDrawCenterText(true);

		mChart3.setRotation(0);
		mChart3.setNoDataText("");
		mChart3.setNoDataTextDescription("无数据");
		mChart3.setRotationEnabled(false);
		// 设置饼图的加载动画
		mChart3.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

		// 样式是否展示
		Legend l = mChart3.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);//设置样式的靠边方式
		l.setXEntrySpace(2.5f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
	}

	//-----------------------------------------批发成本 利润饼图及属性设置结束
	//-----------------------------------------零售成本 利润饼图及属性设置开始
	private void initPieChart21() {
		// Sets up mChart4, the cost versus profit ring for retail. Its setup matches mChart3.
		mChart4.setUsePercentValues(true);//展示的是否是百分比--解答含义是不是百分比
		mChart4.setDescription("");
		mChart4.setDragDecelerationFrictionCoef(0.95f);
		// 设置字体
		mChart4.setCenterTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf"));
		//是否展示有空心
		mChart4.setDrawHoleEnabled(true);
		// 设置模块是否在饼图上显示
		mChart4.setDrawSliceText(false);
		mChart4.setHoleColorTransparent(true);
		mChart4.setTransparentCircleColor(Color.WHITE);

		mChart4.setHoleRadius(60f);//空心半径
		//实心圆
		mChart4.setTransparentCircleRadius(61f);//实心圆
		mChart4.setTouchEnabled(true);   
		mChart4.setDrawCenterText(true);//设置中间文本
		mChart4.setRotation(0);
		mChart4.setNoDataText("");
		mChart4.setNoDataTextDescription("无数据");
		mChart4.setRotationEnabled(false);
		// 设置饼图的加载动画
		mChart4.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

		// 样式是否展示
		Legend l = mChart4.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);//设置样式的靠边方式
		l.setXEntrySpace(2.5f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);
	}

	//-----------------------------------------零售成本 利润饼图及属性设置结束
	//-----------------------------------------零售 批发饼图及属性设置开始
	private void initPieChart() {
		// Sets up mChart1, the retail versus wholesale chart. A hole and transparent circle radius
		// of 0 make it a solid pie rather than a ring like the other three.
		mChart1.setUsePercentValues(true);
		mChart1.setDescription("");
		mChart1.setDragDecelerationFrictionCoef(0.95f);

		//设置饼图里文字的字体
		mChart1.setCenterTextTypeface(Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Light.ttf"));
		//设置是否有空心
		mChart1.setDrawHoleEnabled(true);
		// 设置模块是否在饼图上显示
		mChart1.setDrawSliceText(false);
		mChart1.setHoleColorTransparent(true);
		mChart1.setTransparentCircleColor(Color.WHITE);
		// 圆心空心半径
		mChart1.setHoleRadius(0f);
		mChart1.setTransparentCircleRadius(0f);//实心圆

		mChart1.setTouchEnabled(true);  

		// 设置中间文本
		mChart1.setDrawCenterText(true);


		mChart1.setRotation(0);
		mChart1.setNoDataText("");
		mChart1.setNoDataTextDescription("无数据");
		mChart1.setRotationEnabled(false);
		// 设置饼图的加载动画
		mChart1.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);

		// 样式是否展示
		Legend l = mChart1.getLegend();
		l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_INSIDE);//设置样式的靠边方式
		l.setXEntrySpace(.1f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);

	}

	//-----------------------------------------零售 批发饼图及属性设置结束

	//切换中的单选点击事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch sets time0 and time1 (sent in the request body), dateid, and stat (sent only
		// in the broadcast), then starts a new load. Today and yesterday use the same date for
		// both ends.
		if(checkedId == R.id.rdb_man_gv_no){//当日
			Date d=new Date();
			time1=df.format(d).toString().trim();
			time0=time1;
			stat = stat1 + "&dateid=0"; 
			dateid = 0;
			new MyTask2().execute();
		}else if(checkedId == R.id.rdb_man_gv_a){//昨日
			Calendar c1 = Calendar.getInstance();
			c1.add(Calendar.DATE, -1); 
			Date monday = c1.getTime();
			time0 = df.format(monday);
			time1 = time0;
			dateid = 1;
			stat = stat1 + "&dateid=1"; 			
			new MyTask2().execute();
		}else if(checkedId == R.id.rdb_woman_gv_a){//最近一周
			Date d=new Date(); 
			time1=df.format(d).toString().trim();
			dateid = 2;
			final SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			Calendar c1 = Calendar.getInstance();
			// time0 is seven days before today and time1 is today.
			c1.add(Calendar.DATE, -7); 
			Date monday = c1.getTime();
			time0 = df.format(monday);
			stat = stat1 + "&dateid=2"; 
			new MyTask2().execute();
		}else if(checkedId == R.id.rdb_woman_gv_nn){//最近30天
			Date d=new Date(); 
			time1=df.format(d).toString().trim();
			dateid = 3;
			Calendar c1 = Calendar.getInstance();//设置日历对象
			// Same 30-day window that GetInfo uses on first entry.
			c1.add(Calendar.DATE, -30);//在原有日的基础上添加-30天
			Date monday = c1.getTime();
			time0 = df.format(monday);
			stat = stat1 + "&dateid=3"; 
			new MyTask2().execute();
		}
	}
	public  void setData13(float range) {
		float mult = range;
		ArrayList<Entry> yList = new ArrayList<Entry>();//竖坐标
		// Decimal parts are cut off by getMoneyNum before parsing, so "1234.56" is charted as
		// 1234.
		String hejicurr = getMoneyNum(hrjicurr);
		String lrStrings = getMoneyNum(lrString);
		// x comes from ArithUtils.sub of the total and the profit and is charted as the cost
		// slice; x2 is the profit slice.
		Float x = Float.parseFloat(ArithUtils.sub(hejicurr, lrStrings));//成本
		Float x2 = Float.parseFloat(lrStrings);//利润

		// Each slice value becomes v * mult + mult / 5. With mult 10, x = 700 and x2 = 300 give
		// 7002 and 3002, shown as about 69.99% and 30.01%. The added 2 keeps a zero value as a
		// thin slice, and two zeros show as 50% each.
		yList.add(new Entry(x * mult + mult / 5, 0));
		yList.add(new Entry(x2 * mult + mult / 5, 1));
		List<String> xList = new ArrayList<String>();//横坐标
		xList.add("成本");
		xList.add("利润");


		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(0f);
		dataSet.setSelectionShift(10f);

		int[] color = { Color.rgb(133, 195, 59), Color.rgb(233, 94, 205) };
		dataSet.setColors(color);//设置饼图的颜色

		PieData data = new PieData(xList, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		data.setValueTextColor(Color.BLACK);
		data.setValueTypeface(tf);


		//此方法为没有百分比时真正执行的方法
		if (data.getDataSetCount() == 0) {
			mChart2.setCenterText("");
		}
		mChart2.setData(data);
		mChart2.invalidate();

	}

	/**
	 * Same construction as setData13, built from the wholesale total and wholesale profit and
	 * drawn on mChart3.
	 */
	public  void setData31(float range) {
		float mult = range;
		ArrayList<Entry> yList = new ArrayList<Entry>();//竖坐标
		String ssjrpfString1 = getMoneyNum(ssjrpfString);
		String linrunpfString1 = getMoneyNum(linrunpfString);

		Float x = Float.parseFloat(ArithUtils.sub(ssjrpfString1, linrunpfString1));//成本
		Float x2 = Float.parseFloat(linrunpfString1);//利润

		yList.add(new Entry(x * mult + mult / 5, 0));
		yList.add(new Entry(x2 * mult + mult / 5, 1));
		List<String> xList = new ArrayList<String>();//横坐标
		xList.add("成本");
		xList.add("利润");


		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(0f);
		dataSet.setSelectionShift(10f);

		int[] color = { Color.rgb(60, 219, 189), Color.rgb(201,144,111) };
		dataSet.setColors(color);//设置饼图的颜色

		PieData data = new PieData(xList, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		data.setValueTextColor(Color.BLACK);
		data.setValueTypeface(tf);

		//此方法为没有百分比时真正执行的方法
		if (data.getDataSetCount() == 0) {
			mChart3.setCenterText("");
		}
		mChart3.setData(data);
		mChart3.invalidate();

	}
	/**
	 * Same construction as setData13, built from the retail total and retail profit and drawn on
	 * mChart4.
	 */
	public void set21Date(float range) {
		float mult = range;
		ArrayList<Entry> yList = new ArrayList<Entry>();//竖坐标
		String ssjrString1 = getMoneyNum(ssjrString);
		String linrunString1 = getMoneyNum(linrunString);
		Float x2 = Float.parseFloat(linrunString1);//利润
		Float x = Float.parseFloat(ArithUtils.sub(ssjrString1, linrunString1));//成本
		yList.add(new Entry(x * mult + mult / 5, 0));
		yList.add(new Entry(x2 * mult + mult / 5, 1));
		List<String> xList = new ArrayList<String>();//横坐标
		xList.add("成本");
		xList.add("利润");


		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(0f);
		dataSet.setSelectionShift(10f);

		int[] color = { Color.rgb(60, 219, 189), Color.rgb(201,144,111) };
		dataSet.setColors(color);//设置饼图的颜色

		PieData data = new PieData(xList, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		data.setValueTextColor(Color.BLACK);
		data.setValueTypeface(tf);

		//此方法为没有百分比时真正执行的方法
		if (data.getDataSetCount() == 0) {
			mChart4.setCenterText("");
		}
		mChart4.setData(data);
		mChart4.invalidate();

	}

	// -----------------------------------设置零售 批发的数据
	public  void setData(float range) {
		float mult = range;
		ArrayList<Entry> yList = new ArrayList<Entry>();//竖坐标
		String linstring = getMoneyNum(lsString);
		String pifaString = getMoneyNum(pfString);

		Float x = Float.parseFloat(linstring);
		Float x2 = Float.parseFloat(pifaString);

		yList.add(new Entry(x * mult + mult / 5, 0));
		yList.add(new Entry(x2 * mult + mult / 5, 1));
		List<String> xList = new ArrayList<String>();//横坐标
		xList.add("零售");
		xList.add("批发");


		PieDataSet dataSet = new PieDataSet(yList, "");
		dataSet.setSliceSpace(0f);
		dataSet.setSelectionShift(10f);

		int[] color = { Color.rgb(225, 113, 167), Color.rgb(255, 203, 95) };
		dataSet.setColors(color);//设置饼图的颜色


		PieData data = new PieData(xList, dataSet);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		data.setValueTextColor(Color.BLACK);
		data.setValueTypeface(tf);

		//此方法为没有百分比时真正执行的方法
		if (data.getDataSetCount() == 0) {
			mChart1.setCenterText("");
		}
		mChart1.setData(data);
		mChart1.invalidate();

	}

	//柱形图的设置
	public void setData2() {

		// x轴标签
		ArrayList<String> xValue = new ArrayList<String>();
		// Two empty x labels; each data set holds one entry at x index 0, so the chart draws one
		// group of two bars, plan and sales, side by side.
		xValue.add("");
		xValue.add("");

		// 表格的每格的属性 计划 完成，可能有多个，也可能只有一个
		// y轴的集合
		ArrayList<BarEntry> yValue1 = new ArrayList<BarEntry>(); //计划

		ArrayList<BarEntry> yValue2 = new ArrayList<BarEntry>(); //完成
		String jihuaString = getMoneyNum(jfPanString);
		String wanchengString = getMoneyNum(xsJinString);

		// Both amounts are truncated to whole numbers by getMoneyNum and then parsed, so an empty
		// or non-numeric string throws here.
		yValue1.add(new BarEntry(Float.parseFloat(jihuaString),0));//y轴的坐标
		yValue2.add(new BarEntry(Float.parseFloat(wanchengString), 0));//y轴的坐标

		// y轴的一列的数据代表的涵义
		BarDataSet set1 = new BarDataSet(yValue1, "计划");
		set1.setColor(Color.rgb(68, 207, 148));
		BarDataSet set2 = new BarDataSet(yValue2, "销售");
		set2.setColor(Color.rgb(231, 120, 113));

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);//y轴数据源集合
		dataSets.add(set2);//y轴数据源集合

		// 创建 BarData 对象, 此对象就是一个拥有x轴和y轴的数据源的类
		BarData data = new BarData(xValue, dataSets);
		data.setValueTypeface(tf);
		// 设置 BarChart 图表的数据源
		mBarChart.setData(data);
		mBarChart.invalidate();
	}


	// 保留NUM位小数
	public static Double div(Double v1, Double v2, int scale) {
		// BigDecimal values are built from the Double's string form, so the division works on the
		// printed decimal rather than the binary value. It rounds half up to scale places:
		// div(2.0, 3.0, 2) gives 0.67. A negative scale is rejected, and a zero divisor makes
		// BigDecimal throw ArithmeticException.
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		return new Double(b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP)
				.doubleValue());

	}

	@SuppressLint("UseValueOf")
	public static Double mul(Double v1, Double v2) {
		// The product is exact before conversion back to double, so mul(0.1, 0.2) gives 0.02,
		// where plain double multiplication gives 0.020000000000000004.
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		return new Double(b1.multiply(b2).doubleValue());
	}
	
	/**
	 * 判定传入的字符串中是否包含 . 包含则去掉小数部分
	 * @param moneyStr
	 * @return
	 */
	private String getMoneyNum(String moneyStr) {
		// Truncates rather than rounds: "12.9" becomes "12" and "-3.7" becomes "-3". A dot at
		// index 0, as in ".5", fails the > 0 test, so the string is returned unchanged. A null
		// argument throws NullPointerException.
		if (moneyStr.indexOf(".")>0) {
			moneyStr=moneyStr.substring(0, moneyStr.indexOf("."));
		}
		return moneyStr;
	}


	/**
	 * 判断占比的小数点后的值-并进行百分比处理  最后返回字符串类型
	 * @param zanbString
	 * @return
	 */
	private String getzanbi(String zanbString){
		// Turns a ratio string into a percentage without the sign. Empty or null counts as 0.
		// Exactly "0", "0.00" or "0.000" give "0", and exactly "1.00" gives "100". Anything else
		// is multiplied by 100 and formatted with two decimals: "0.256" gives "25.60", "1" gives
		// "100.00", and "0.0" gives "0.00". Non-numeric text throws NumberFormatException.
		DecimalFormat df2= new DecimalFormat("#0.00");
		String result;
		if(TextUtils.isEmpty(zanbString)){
			zanbString="0";
		}
		if (zanbString.equals("0.00")||zanbString.equals("0")||zanbString.equals("0.000")) {
			result="0";
		}else if(zanbString.equals("1.00")){
			result="100";
		} else {
			result=df2.format(Double.parseDouble(zanbString)*100);
		}
		return result;
	}

	/**
	 * 把取到的值设置到文本控件上
	 * @param tv
	 * @param str
	 */
	private void checkStrAndSetTxt(TextView tv,String str){
		tv.setText(str);
	}
	// 使页面带传参的方法
	public void setTimeValue(String starttime,String endtime,int mydateid,int saleconlingtags,String statnew) {
		// The dates go to ttime0 and ttime1, not time0 and time1; GetInfo copies them only when
		// saleconlingtag is 9. If either date is null, both become today. stat1 is taken as given
		// by the caller.
		SimpleDateFormat dftime = new SimpleDateFormat("yyyy-MM-dd");
		if (starttime!=null && endtime!=null) {
			ttime0 = starttime;
			ttime1 = endtime;
		}else {
			Date d=new Date();
			ttime1 = ttime0 = dftime.format(d).toString().trim();
		}
		dateid = mydateid;
		saleconlingtag = saleconlingtags;
		stat1 = statnew;
	}

	/**
	 * 展示数据加载的加载框
	 */
	private void showProgressBar() {
		// Called from doInBackground, so the dialog work is posted to the UI thread. The dialog is
		// created on first use and only re-shown later if it is hidden.
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(dialog==null){
					dialog = LoadingDialog.getLoadingDialog(getActivity());
					dialog.show();
				}else if(dialog!=null&&!dialog.isShowing()){
					dialog.show();
				}
			}
		});
	}



	/**
	 * Runs one query. doInBackground fills the result string fields and returns 1 only when the
	 * response has no syserror and its result is above 0; every other outcome returns 0.
	 * onPostExecute reads those fields on the UI thread to fill the views and charts.
	 */
	private class MyTask2 extends AsyncTask<String, Void, Integer>  {

		private String warning;

		@Override
		protected Integer doInBackground(String... params) {
			showProgressBar();

			try {

				JSONObject jsonObject;
				// The filter JSON from setFromFilter is the starting body, so its keys are sent
				// along with the date keys added below.
				if (jsonData!= null){
					jsonObject = new JSONObject(jsonData);
				}else{
					jsonObject = new JSONObject();
				}
				// Default entry also sends order and xsid; entry through setTimeValue adds only
				// flyang and the date keys. Any other saleconlingtag value sends the base JSON
				// unchanged.
				if (saleconlingtag == 0) {
					jsonObject.put("flyang","20150107");
					jsonObject.put("order", "desc");
					jsonObject.put("dateid", dateid);
					jsonObject.put("mindate", time0);
					jsonObject.put("maxdate", time1);
					jsonObject.put("xsid","2");
				}else if(saleconlingtag == 9){
					jsonObject.put("flyang","20150107");
					jsonObject.put("mindate", time0);
					jsonObject.put("maxdate", time1);
					jsonObject.put("dateid", dateid);
				}
				String result = HttpUtils.doPost("totalxshzfx2", jsonObject, 0);
				JSONObject json = new JSONObject(result);

				// warning is read from any response without syserror, including one whose result
				// is 0 or less, so onPostExecute shows it in both cases. JSONObject.getString
				// throws when a key is missing, which lands in the catch below.
				if(!json.has("syserror")){
					warning = json.getString("warning");
					total2 = json.getInt("result");
					if(total2 > 0) { 

						//得到上面零售 一共的数额
						hrjicurr = ArithUtils.format(0,json.getString("TOTALCURR"));
						pfString = ArithUtils.format(0,json.getString("TOTALCURR1"));
						lsString = ArithUtils.format(0,json.getString("TOTALCURR0"));
						lrString = ArithUtils.format(0,json.getString("MLCURR"));
						lrlString = json.getString("MLRATE");

						jfPanString = ArithUtils.format(0,	json.getString("PLANCURR"));
						xsJinString = ArithUtils.format(0,json.getString("TOTALCURR"));

						ssjrpfString = ArithUtils.format(0,	json.getString("TOTALCURR1"));
						linrunpfString = ArithUtils.format(0,json.getString("MLCURR1"));
						zongkehunumString = json.getString("TOTALCUSTNUM");
						xiaofuikenumString = json.getString("XSCUSTNUM");
						huiyuedunumString = json.getString("CUSTACTIVE");
						lingrunlpfString = json.getString("MLRATE1");

						newkehunumString = json.getString("NEWCUSTNUM");
						chengjiaobiliString = json.getString("XSNUM");

						ssjrString = ArithUtils.format(0,	json.getString("TOTALCURR0"));
						linrunString = ArithUtils.format(0,json.getString("MLCURR0"));

						lingrunlString = json.getString("MLRATE0");
						pinjunzekString = json.getString("DISCOUNT0");
						pinjundanjiaString = json.getString("PRICE0");

						huiyuanString = json.getString("TOTALGUESTNUM");
						xiaohuinumString = json.getString("XSGUESTNUM");
						huiyuannativeString = json.getString("GUESTACTIVE");
						huiyanzanbiString = json.getString("GUESTRATE");


						return 1;
					}else {
						// A result of 0 or less shows the server's msg as a long toast, and the
						// screen keeps its previous values.
						final String msg = json.getString("msg");
						final Activity activity = getActivity();
						if (activity != null) activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
							}
						});
						return 0;
					}

				}else {
					// A syserror reply is shown in a prompt dialog, and the method falls through
					// to return 0.
					final String syserror = json.getString("syserror");
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity, "", "", syserror);

						}
					});
				}

			} catch (Exception e) {
				// Any exception, including a malformed reply or a missing key, ends in the same
				// network toast and a return of 0.
				e.printStackTrace();
				final Activity activity = getActivity();
				if (activity != null) activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// When the fragment is no longer attached, only the loading dialog is closed, because
			// every step below needs the activity.
			if (getActivity() == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
				return;
			}
			if(!TextUtils.isEmpty(warning)){
				Toast.makeText(getActivity(), warning, Toast.LENGTH_SHORT).show();
			}
			if (result == 0) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			}else {
				//把当前的查询条件广播出去
				Intent intent = new Intent();
				intent.setAction("INFOLIST_SaleConsoling");
				intent.putExtra("ttime0", time0);
				intent.putExtra("ttime1", time1);
				intent.putExtra("ddateid", dateid);
				intent.putExtra("stat", stat);
				intent.putExtra("stat1", stat1);
				LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
				checkStrAndSetTxt(pifaTxt, pfString);
				checkStrAndSetTxt(lingsouTxt, lsString);
				checkStrAndSetTxt(liringTxt, lrString);
				// Rate fields go through getzanbi, so a ratio string of 0.256 is shown as
				// "25.60%".
				liringluTxt.setText(getzanbi(lrlString)+"%");
				checkStrAndSetTxt(ljfkvTxt, jfPanString);
				checkStrAndSetTxt(ljfkvbTxt, xsJinString);
				checkStrAndSetTxt(ljsk, ssjrpfString);
				checkStrAndSetTxt(textView4, linrunpfString);
				ljfk.setText(getzanbi(lingrunlpfString)+"%");
				checkStrAndSetTxt(zongnumber, zongkehunumString);
				checkStrAndSetTxt(xfkfs, xiaofuikenumString);
				hyd.setText(getzanbi(huiyuedunumString)+"%");
				checkStrAndSetTxt(xkhs, newkehunumString);
				// An empty XSNUM is shown as "0.00" rather than a blank.
				if (TextUtils.isEmpty(chengjiaobiliString)) {
					cjl.setText("0.00");
				}else {
					cjl.setText(chengjiaobiliString);
				}
				checkStrAndSetTxt(kushou, ssjrString);
				checkStrAndSetTxt(kuchu, linrunString);
				lolTxt.setText(getzanbi(lingrunlString)+"%");
				checkStrAndSetTxt(szongnumber, pinjunzekString);
				checkStrAndSetTxt(sxfkfs, pinjundanjiaString);
				checkStrAndSetTxt(shyd, huiyuanString);
				checkStrAndSetTxt(sxkhs, xiaohuinumString);
				schengjiaobl.setText(getzanbi(huiyuannativeString)+"%");
				sljfkvss.setText(getzanbi(huiyanzanbiString)+"%");
				// The cost figure uses the formatted total and profit strings as they are, while
				// the pie charts work on their truncated whole-number forms.
				tv_cost_curr.setText(ArithUtils.sub(hrjicurr, lrString));
				// Every pie uses the same mult of 10, so each slice carries the same +2 offset.
				setData(10.0f);
				setData13(10.0f);
				setData2();
				set21Date(10.0f);
				setData31(10.0f);
				// The loading dialog closes only after all text and charts have been set.
				LoadingDialog.setLoadingDialogDismiss(dialog);
			}

		}

	}

}
