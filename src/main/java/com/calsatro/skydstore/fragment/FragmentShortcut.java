/*
 * Builds a home dashboard whose layout depends on the user's role: MainActivity.gLevelid picks the
 * assistant, store-manager or storekeeper layout, and firstpageType records that choice as 1, 2 or
 * 3. MyTask sends gLevelid, houseid and the selected date tab to the totalfirstpage service on a
 * background thread. It fills the shared row lists and returns a flat String array, which
 * onPostExecute maps onto text views, a grouped list adapter, a seven-day bar chart and pie
 * charts. The refresh button and the date tabs clear those lists before starting a new MyTask, so
 * a reload never appends to old rows. Selecting a pie slice shows its value and its share of a
 * total that is recomputed after each load.
 */
package com.calsatro.skydstore.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.adapter.HomepageAdapter;
import com.calsatro.skydstore.domain.Type;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.BaseTools;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ResUtil;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.DragTopLayout;
import com.calsatro.skydstore.view.NewsTitleTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves the refresh button, the role shortcut buttons and the date tabs. The scroll
 * callbacks are registered only for the manager and assistant layouts, the two that use the drag
 * layout.
 */
public class FragmentShortcut extends Fragment implements View.OnClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Root view, inflated once and kept across onCreateView calls, so initView and its first
	 * MyTask run only once per fragment instance.
	 */
	private View view;
	/**
	 * List header holding the role's summary widgets; it stays null for the storekeeper layout,
	 * which does not use the list.
	 */
	private View headerView;
	/**
	 * Only the group bound in initView for the current role is non-null: tv1 and tv3 to tv10 for
	 * the assistant, tv_manager for the manager, tv_storekeeper for the storekeeper. tv_desc1 and
	 * tv_desc2 are the pie-slice description lines.
	 */
	private TextView tv1, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10,tv_desc1,tv_desc2,tv_manager1,tv_manager2,tv_manager3,tv_storekeeper1,
	tv_storekeeper2,tv_storekeeper3,tv_storekeeper4,tv_storekeeper5,tv_storekeeper6,tv_storekeeper7;
	private LinearLayout llyt_date;
	private static final int TEXT_SIZE = 14;
	private String accid,accname;
	private PieChart mChart,mChart2;
	/**
	 * gLevelid is replaced by "" when null, so the equals checks in initView never see null.
	 */
	private String gLevelid,houseid,rolepublic;
	/**
	 * dateid is the index of the selected date tab in mTabItems, starting at 0 to match the tab
	 * that addTabView marks first; MyTask sends it as "dateid".
	 */
	private int count,dateid;
	private ListView lv_homepage;
	private HomepageAdapter adapter;
	private DragTopLayout dragLayout;
	private Dialog dialog;
	private BarChart mBarChart;
	private ImageButton ibtn_refresh;
	private boolean isBarChartShow;
	private float[] assitant_xs;
	private String[] managerData ,assistantData;
	private RelativeLayout rlyt_storekeeper;
	private Animation anim;
	/**
	 * Starts the screens behind the shortcut buttons, each named by a code string; created only
	 * for the manager and storekeeper roles, the only ones with such buttons.
	 */
	private ResUtil resUtil;
	private MyLazyFragment firstFragment;
	/**
	 * 1 = assistant, 2 = manager, 3 = storekeeper; it chooses the initView branch, the rows in
	 * getInitData, and how onClick reloads.
	 */
	private int firstpageType;
	
	/**
	 * Date tab labels; a tab's position here is what dateid stores.
	 */
	private String[] mTabItems = {"今日","昨日","本周","本月"};
	/**
	 * Parallel to listType: list2.get(i) holds the {label, value} rows shown under group
	 * listType.get(i). Both are handed to HomepageAdapter.
	 */
	private ArrayList<List<String[]>> list2;
	private ArrayList<String> listType;
	/**
	 * Row lists filled by MyTask on its background thread and read on the UI thread in
	 * onPostExecute. Storekeeper rows are {TYPENAME, AMOUNT, SKC}, seven-day rows {DATESTR,
	 * AMOUNT, CURR}, house rows {HOUSENAME, AMOUNT, CURR}, brand rows {BRANDNAME, AMOUNT, SKC}.
	 */
	private List<String[]> listStorekeeper = null;
	private List<String[]> listSevenDays = null;
	private List<String[]> listManagerHouse = null;
	private List<String[]> listManagerBrand = null;
	/**
	 * Denominators for the pie-slice share text: total1 sums AMOUNT, total2 sums storekeeper SKC
	 * and total3 sums house CURR. They start at 1, and the slice listener turns 0 back into 1
	 * before dividing, so the divisor is never zero.
	 */
	private double total1 = 1;
	private int total2 = 1;
	private float total3 = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and binds; later calls return the same cached tree.
		if(view ==  null){
			view = inflater.inflate(R.layout.fragment_shortcut, null);
			initView();
		}
		// A View can have only one parent, so a cached view still attached to an old container
		// must be removed before it is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
        if(parent != null){
        	parent.removeView(view);
        }else{
        	// Reached on the first creation, when the freshly inflated view has no parent yet.
        	Log.v("info2","shortcut--parent=null");
        }
		
		return view;
	}
	
	/**
	 * Binds widgets for exactly one role and starts that role's first load. Order matters in the
	 * list-based branches: getInitData must build listType and list2 before HomepageAdapter is
	 * created from them, and MyTask starts only after the adapter is set so onPostExecute can push
	 * data into it.
	 */
	private void initView() {
		// Session values are read from static fields on MainActivity rather than from fragment
		// arguments.
		accid=MainActivity.accid;
		accname=MainActivity.accname;
		gLevelid=MainActivity.gLevelid;
		houseid=MainActivity.houseid;
		rolepublic=MainActivity.rolepublic;
		
		// A null level falls through every equals check below into the default (assistant) branch.
		if(gLevelid==null){
			gLevelid="";
		}
		llyt_date = (LinearLayout) this.view.findViewById(R.id.llyt_date);
		RelativeLayout rlyt_topView = (RelativeLayout) this.view.findViewById(R.id.top_view);
		lv_homepage = (ListView)this.view.findViewById(R.id.lv_homepage);
		dragLayout = (DragTopLayout) this.view.findViewById(R.id.drag_layout);
		rlyt_storekeeper = (RelativeLayout) this.view.findViewById(R.id.rlyt_storekeeper_page);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The refresh button belongs to the activity's layout, so it is found through
		// getActivity() rather than this fragment's view.
		ibtn_refresh = (ImageButton) getActivity().findViewById(R.id.im_main_refresh);
		// This local view shadows the field and holds each branch's inflated top layout, not the
		// fragment root.
		View view;
		
		// Levels 0, 3, 4, 5 and 6 get the manager layout, with a bar chart on top and two pie
		// charts in the list header.
		if(gLevelid.equals("0")||gLevelid.equals("3")||gLevelid.equals("4")||gLevelid.equals("5")||gLevelid.equals("6")){//店长
			addTabView();
			view = inflater.inflate(R.layout.shortcut_top_manager,null);
			rlyt_topView.addView(view);
			headerView = inflater.inflate(R.layout.shortcut_top_manager2,null);
			lv_homepage.addHeaderView(headerView);
			
			mBarChart = (BarChart) view.findViewById(R.id.barChat1);
			mChart = (PieChart) headerView.findViewById(R.id.chart1);
			mChart2 = (PieChart) headerView.findViewById(R.id.chart2);
			Button btn_kcjg = (Button) view.findViewById(R.id.btn_manager1);
			Button btn_xsfx = (Button) view.findViewById(R.id.btn_manager2);
			Button btn_xsqs = (Button) view.findViewById(R.id.btn_manager3);
			Button btn_jyhz = (Button) view.findViewById(R.id.btn_manager4);
			tv_desc1 = (TextView) headerView.findViewById(R.id.tv_brand_desc);
			tv_desc2 = (TextView) headerView.findViewById(R.id.tv_house_desc);
			tv_manager1 = (TextView) headerView.findViewById(R.id.tv_manager1);
			tv_manager2 = (TextView) headerView.findViewById(R.id.tv_manager2);
			tv_manager3 = (TextView) headerView.findViewById(R.id.tv_manager3);
			ibtn_refresh.setOnClickListener(this);
			btn_kcjg.setOnClickListener(this);
			btn_xsfx.setOnClickListener(this);
			btn_xsqs.setOnClickListener(this);
			btn_jyhz.setOnClickListener(this);
			// Scroll events drive the drag layout's touch mode in onScroll.
			lv_homepage.setOnScrollListener(this);
			
			resUtil = new ResUtil();
			mChart.setNoDataText("无数据");
			mChart2.setNoDataText("无数据");
			mBarChart.setNoDataText("无数据");
			// Fresh lists for this role; MyTask appends to them, and onClick clears them before
			// each reload.
			listSevenDays = new ArrayList<String[]>();
			listManagerHouse = new ArrayList<String[]>();
			listManagerBrand = new ArrayList<String[]>();
			firstpageType = 2;
			getInitData();
			adapter = new HomepageAdapter(getActivity(), listType, list2);
			lv_homepage.setAdapter(adapter);
			new MyTask().execute(2);
		}else if(gLevelid.equals("9")||gLevelid.equals("8")){//司库
			dragLayout.setVisibility(View.GONE);
			rlyt_storekeeper.setVisibility(View.VISIBLE);
			view = inflater.inflate(R.layout.shortcut_top_storekeeper,null);
			rlyt_storekeeper.addView(view);
			
			mChart = (PieChart) view.findViewById(R.id.chart1);
			mChart2 = (PieChart) view.findViewById(R.id.chart2);
			Button btn_dbrk = (Button) view.findViewById(R.id.btn_storekeeper1);
			Button btn_dbck = (Button) view.findViewById(R.id.btn_storekeeper2);
			Button btn_pfck = (Button) view.findViewById(R.id.btn_storekeeper3);
			Button btn_cgrk = (Button) view.findViewById(R.id.btn_storekeeper4);
			Button btn_khphd = (Button) view.findViewById(R.id.btn_storekeeper5);
			Button btn_kcmx = (Button) view.findViewById(R.id.btn_storekeeper6);
			Button btn_jxcmx = (Button) view.findViewById(R.id.btn_storekeeper7);
			Button btn_pdgl = (Button) view.findViewById(R.id.btn_storekeeper8);
			tv_desc1 =  (TextView) view.findViewById(R.id.tv_type_desc);
			tv_desc2 =  (TextView) view.findViewById(R.id.tv_skc_desc);
			tv_storekeeper1 = (TextView) view.findViewById(R.id.tv_storekeeper1);
			tv_storekeeper2 = (TextView) view.findViewById(R.id.tv_storekeeper2);
			tv_storekeeper3 = (TextView) view.findViewById(R.id.tv_storekeeper3);
			tv_storekeeper4 = (TextView) view.findViewById(R.id.tv_storekeeper4);
			tv_storekeeper5 = (TextView) view.findViewById(R.id.tv_storekeeper5);
			tv_storekeeper6 = (TextView) view.findViewById(R.id.tv_storekeeper6);
			tv_storekeeper7 = (TextView) view.findViewById(R.id.tv_storekeeper7);
			
			btn_dbrk.setOnClickListener(this);
			btn_dbck.setOnClickListener(this);
			btn_pfck.setOnClickListener(this);
			btn_cgrk.setOnClickListener(this);
			btn_khphd.setOnClickListener(this);
			btn_kcmx.setOnClickListener(this);
			btn_jxcmx.setOnClickListener(this);
			btn_pdgl.setOnClickListener(this);
			ibtn_refresh.setOnClickListener(this);
			
			mChart.setNoDataText("无数据");
			mChart2.setNoDataText("无数据");
			resUtil = new ResUtil();
			firstpageType = 3;
			listStorekeeper = new ArrayList<String[]>();
			new MyTask().execute(3);
		}else{//默认
			addTabView();
			view = inflater.inflate(R.layout.shortcut_top_assistant,null);
			rlyt_topView.addView(view);
			
			headerView = inflater.inflate(R.layout.shortcut_top_assistant2,null);
			lv_homepage.setOnScrollListener(this);
			lv_homepage.addHeaderView(headerView);
			
			mBarChart = (BarChart) view.findViewById(R.id.barChat1);
			tv1 = (TextView) view.findViewById(R.id.tv1);
			tv3 = (TextView) headerView.findViewById(R.id.tv3);
			tv4 = (TextView) headerView.findViewById(R.id.tv4);
			tv5 = (TextView) headerView.findViewById(R.id.tv5);
			tv6 = (TextView) headerView.findViewById(R.id.tv6);
			tv7 = (TextView) headerView.findViewById(R.id.tv7);
			tv8 = (TextView) headerView.findViewById(R.id.tv8);
			tv9 = (TextView) headerView.findViewById(R.id.tv9);
			tv10 = (TextView) headerView.findViewById(R.id.tv10);
			ibtn_refresh.setOnClickListener(this);
			
			listSevenDays = new ArrayList<String[]>();
			
			firstpageType = 1;
			getInitData();
			adapter = new HomepageAdapter(getActivity(), listType, list2);
			lv_homepage.setAdapter(adapter);
			new MyTask().execute(1);
		}
		
	}

/**************手动填充数据操作***********************/
	private void getInitData() {
			if(firstpageType == 1){
				listType = new ArrayList<String>();
				listType.add("销售");
				list2 = new ArrayList<List<String[]>>();
				/*添加二级列表数据*/
				for (int i = 0; i < listType.size(); i++) {
					List<String[]> list3 = new ArrayList<String[]>();
					 if(i == 0){
						 list3.add(new String[] {"开单数","0"});
						 list3.add(new String[] {"销售量","0"});
						 list3.add(new String[] {"销售额","0"});
						 list3.add(new String[] {"平均折扣","0"});
						 list3.add(new String[] {"连带率","0"});
						 list3.add(new String[] {"连带金额","0"});
					 }else if(i == 1){
						 list3.add(new String[] {"新增会员","0"});
						 list3.add(new String[] {"平均折扣","0"});
						 list3.add(new String[] {"会员消费金额","0"});
						 list3.add(new String[] {"会员消费占比","0"});	
						 list3.add(new String[] {"会员消费次数","0"});	
						 list3.add(new String[] {"会员活跃度","0"});	
					 }
					list2.add(list3);
				}
			}else if(firstpageType == 2){
				listType = new ArrayList<String>();
				listType.add("销售");
				listType.add("库存");
				list2 = new ArrayList<List<String[]>>();
				/*添加二级列表数据*/
				for (int i = 0; i < listType.size(); i++) {
					List<String[]> list3 = new ArrayList<String[]>();
					 if(i == 0){
						 list3.add(new String[] {"开单数","0"});
						 list3.add(new String[] {"销售量","0"});
						 list3.add(new String[] {"销售额","0"});
						 list3.add(new String[] {"平均折扣","0"});
						 list3.add(new String[] {"平均单价","0"});	
						 list3.add(new String[] {"SKC","0"});	
					 }else if(i == 1){
						 list3.add(new String[] {"库存数","0"});
						 list3.add(new String[] {"库存SKC","0"});
						 list3.add(new String[] {"进货数","0"});
						 // The two stock price and stock amount rows appear only when rolepublic
						 // is non-empty and its first character is '1'. Otherwise the stock group
						 // has three rows.
						 if(!TextUtils.isEmpty(rolepublic)&&String.valueOf(rolepublic.charAt(0)).equals("1")){
							 list3.add(new String[] {"库存单价","0"});
							 list3.add(new String[] {"库存金额","0"});
						 }
					 }else if(i == 2){
						 list3.add(new String[] {"新增会员","0"});
						 list3.add(new String[] {"平均折扣","0"});
						 list3.add(new String[] {"会员消费金额","0"});
						 list3.add(new String[] {"会员消费占比","0"});	
						 list3.add(new String[] {"会员消费次数","0"});	
						 list3.add(new String[] {"会员活跃度","0"});	
					 }
					list2.add(list3);
				}
			}
				
	}
/******************************************/

	private void initBarChart(BarChart mBarChart) {
		mBarChart.clear();
		mBarChart.setDescription("");
		mBarChart.setTouchEnabled(true);//设置是否可以触摸
		mBarChart.setDragEnabled(false);// 设置是否可以拖拽
		mBarChart.setScaleEnabled(false);// 是否可以缩放
		mBarChart.setPinchZoom(false);// 设置x轴和y轴能否同时缩放
		mBarChart.setDrawBarShadow(false);
		mBarChart.setDrawGridBackground(false);// 是否显示表格颜色
		mBarChart.animateY(3000); // 立即播放动画
		
		XAxis xl = mBarChart.getXAxis();
		xl.setPosition(XAxis.XAxisPosition.BOTTOM); // 设置x轴的显示位置
		xl.setSpaceBetweenLabels(0);// 设置数据之间的间隔
		xl.setDrawGridLines(false);
		xl.setAvoidFirstLastClipping(false);
		xl.setTextColor(getResources().getColor(R.color.font_text_hint_color));//设置文字坐标数据颜色
		xl.setXOffset(-4);//TODO 有待调整
		xl.setYOffset(0);//TODO 有待调整
		
		// 设置y轴左边的数据
		YAxis leftAxis = mBarChart.getAxisLeft();// 获得y轴左半部分
		leftAxis.setValueFormatter(new LargeValueFormatter());
		leftAxis.setDrawGridLines(true);
		leftAxis.setSpaceTop(30);//顶部留出30%的空白
		leftAxis.setTextColor(getResources().getColor(R.color.font_text_hint_color));
		leftAxis.setYOffset(0);
		
		
		YAxis rightAxis = mBarChart.getAxisRight();
		rightAxis.setEnabled(false);
		//左边是否显示
		mBarChart.getAxisLeft().setEnabled(true);
		//背景边缘是否画一个矩形
		mBarChart.setDrawBorders(false);

		Legend legend = mBarChart.getLegend();
		legend.setEnabled(false);//设置鉴定图是否可见

		BarData data = getBarData();

		mBarChart.setData(data);// 设置数据

		mBarChart.animateX(1400);// 立即播放x轴动画
	}

	/**
	 * Builds one bar per seven-day row: DATESTR is the x label, and the bar height is the absolute
	 * value of CURR. Negative values are coloured red instead of teal, so a CURR of "-120.5" draws
	 * a 120.5-high red bar. A CURR that is not numeric makes Float.parseFloat throw
	 * NumberFormatException.
	 */
	private BarData getBarData() {
		ArrayList<String> xValues = new ArrayList<String>();
		ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
		// One colour per bar, filled in the same index order as yValues so colours line up with
		// entries.
		int[] color = new int[listSevenDays.size()];
		for (int i = 0; i < listSevenDays.size(); i++) {
			xValues.add(listSevenDays.get(i)[0]);//日期
		}

		for (int i = 0; i < listSevenDays.size(); i++) {
			float f = Float.parseFloat(listSevenDays.get(i)[2]);
			float val = Math.abs(f);
			BarEntry entry = new BarEntry(val, i);
			yValues.add(entry);
			if(f < 0){
				 color[i] = Color.rgb(248, 45, 48);
			}else{
				 color[i] = Color.rgb(77, 199, 207);
			}
		}
		
		// y轴的数据集合
		BarDataSet barDataSet = new BarDataSet(yValues, "");// 设置标签和组的名字
		// 负值用红色，其余用青色
		 barDataSet.setColors(color);
		 barDataSet.setValueTextSize(10);//设置数字的大小

		ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
		barDataSets.add(barDataSet);
		barDataSet.setBarSpacePercent(60);  //柱状间隔比例
		
		BarData barData = new BarData(xValues, barDataSets);// 创建BarData
		barData.setValueTextColor(getResources().getColor(R.color.black_font));
		return barData;
	}

	/**
	 * type names the data in the chart: 0 is amount per brand (manager) or per category
	 * (storekeeper), 2 is house CURR (manager), 3 is storekeeper SKC counts. firstpageType chooses
	 * which row list supplies the slices.
	 */
	private void initPieChart(PieChart mChart,int type,int firstpageType) {
		mChart.clear();
        /*设置点击某个item之后的事件*/
		if(type != 1){
		  // The listener writes the slice's value and share into tv_desc1 (type 0) or tv_desc2
		  // (types 2 and 3). The slice labels are drawn transparent, so this text is how the
		  // numbers are seen.
		  mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			
			// The listener's own field, which shadows the method parameter. It holds the type of
			// the last selected entry and starts at 0, so onNothingSelected before any selection
			// clears tv_desc1.
			private int type;
			@Override
			public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight) {
				   // Every entry built below carries a Type object as its data. Its type field
				   // decides which total and which description line the selection uses.
				   Type mType = (Type) entry.getData();
				   type = mType.getType();
				   String typeName = mType.getTypeName();
				   if(type==0){
					   if(total1 == 0){
						   total1 = 1;//数量、金额的总计数
					   }
					   // The share is computed with ArithUtils: the slice amount is divided by
					   // total1, multiplied by 100, and then passed through subZeroAndDot4 for
					   // display.
					   String a = ArithUtils.div(mType.getAmount1()+"", total1+"");
					   tv_desc1.setText(typeName+",数量:"+mType.getAmount1()+";"+"占比:"+ArithUtils.subZeroAndDot4(ArithUtils.mul2(a, "100", 0))+"%");
				   }else if(type==2){
					   if(total3 == 0){
						   total3 = 1;
					   }
					   String b = ArithUtils.div(mType.getCurr(), total3+"");
					   tv_desc2.setText(typeName+",金额:"+mType.getCurr()+";"+"占比:"+ArithUtils.subZeroAndDot4(ArithUtils.mul2(b, "100", 0))+"%");
				   }else if(type==3){
					   if(total2 == 0){
						   total2 = 1;
					   }
					   // total2 is the SKC sum from onPostExecute. With storekeeper rows of SKC 3
					   // and 5, total2 is 8, and selecting the second slice divides 5 by 8.
					   String c = ArithUtils.div(mType.getAmount2()+"", total2+"");
					   tv_desc2.setText(typeName+",数量:"+mType.getAmount2()+";"+"占比:"+ArithUtils.subZeroAndDot4(ArithUtils.mul2(c, "100", 0))+"%");
				   }
			}
			
			@Override
			public void onNothingSelected() {
				if(type == 0){
					tv_desc1.setText("");
				}else{
					tv_desc2.setText("");
				}
				
			}
		});
		}
		
		  mChart.setHoleColor(Color.rgb(235, 235, 235));//设置饼状图中间被空出来的那部分颜色
		  // Donut charts get a 55-unit white hole and no transparent ring.
		  if(type != 1){
			  mChart.setHoleRadius(55);//设置半径的大小
			  mChart.setHoleColor(getResources().getColor(R.color.white));
		  }else{
			  mChart.setHoleRadius(0);
		  }
		 if(type == 1){
			 mChart.setTransparentCircleRadius(30);//设置半径的大小
		 }else{
			 mChart.setTransparentCircleRadius(0);//设置半径的大小
		 }
		  mChart.setDescription("");
		  mChart.setDrawCenterText(true);
		  mChart.setDrawHoleEnabled(true);
		  mChart.setRotationAngle(0);//初始化旋转角度
		  mChart.setRotationEnabled(false);//是否可以实现旋转角度
		  // Slices are given as raw values; the chart converts them to percentages for the
		  // PercentFormatter below.
		  mChart.setUsePercentValues(true);// 比例显示数，0-100
		//xy轴一起执行动画
		  mChart.animateXY(1500, 1500);
		  mChart.animateX(1800);
		  mChart.animateY(1800);
		  mChart.animateXY(1800, 1800);
		  ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		  ArrayList<String> xVals = new ArrayList<String>();
		  /*对xVals和yVals的填充*/
		  if(firstpageType == 3){
			  for (int i = 0; i < listStorekeeper.size(); i++) {
				 String[] s = listStorekeeper.get(i);
				  String typeName = s[0];
				  String amount  = s[1];
				  int skc = Integer.parseInt((s[2]));
				  if(type == 0){
					  yVals1.add(new Entry(Float.parseFloat(amount), i,new Type(typeName, type, amount, skc)));
				  }else{
					  yVals1.add(new Entry(skc, i,new Type(typeName, type, amount, skc)));
				  }
			  }
			  // One empty x label per entry; PieData pairs labels with entries by index, and empty
			  // strings keep slice names off the chart.
			  for (int i = 0; i < listStorekeeper.size(); i++) {
				  xVals.add("");
			  }
		  }else if(firstpageType == 2){
			  // Manager: chart 0 uses brand AMOUNT. Otherwise slices use house CURR (index 2),
			  // stored through the three-argument Type constructor that the type 2 listener reads
			  // with getCurr.
			  if(type == 0){
				  for (int i = 0; i < listManagerBrand.size(); i++) {
					  String[] s = listManagerBrand.get(i);
					  String typeName = s[0];
					  String amount = s[1];
					  yVals1.add(new Entry(Float.parseFloat(amount), i,new Type(typeName, type, amount, 0)));
				  }
				  for (int i = 0; i < listManagerBrand.size(); i++) {
					  xVals.add("");
				  }
			  }else{
				  for (int i = 0; i < listManagerHouse.size(); i++) {
					  String[] s = listManagerHouse.get(i);
					  String typeName = s[0];
					  float f = Float.parseFloat(s[2]);
					  yVals1.add(new Entry(f, i,new Type(typeName, type, s[2])));
				  }
				  for (int i = 0; i < listManagerHouse.size(); i++) {
					  xVals.add("");
				  }
			  }
			 
		  }else{
			  int count = 2;
		      for (int i = 0; i < count; i++) {
			 		 yVals1.add(new Entry(assitant_xs[i], i)); 
			  }
		      for (int i = 0; i < count; i++) {
			  		xVals.add("");
		      }
		  }
		    int[] color = null;
		    if(type == 1){
		    	color = new int[] {
						getResources().getColor(R.color.yellow),
						getResources().getColor(R.color.blue2) };
		    }else{
		    	// Non-assistant charts take their colours from Constants.COLOR_CHART into a
		    	// 10-slot array; PieDataSet repeats the colours when there are more slices than
		    	// colours.
		    	color = new int[10];
		    	for (int i = 0; i <Constants.COLOR_CHART.length; i++) {
		    		color[i] = getResources().getColor(Constants.COLOR_CHART[i]);
		    	}
		    }
			PieDataSet set1 = new PieDataSet(yVals1, "");//对于传入的List-y轴数据，适配为饼状图
			set1.setSliceSpace(0f);
			set1.setColors(color);
			set1.setSelectionShift(4);//选中时扇形外移的距离
			PieData data = new PieData(xVals, set1);
			data.setValueTextSize(14);//字体大小
			data.setValueFormatter(new PercentFormatter());
			if(type == 1){
				data.setValueTextColor(Color.WHITE);
			}else{
				// Slice percentages are hidden; the selection listener's description line shows
				// them instead.
				data.setValueTextColor(Color.TRANSPARENT);//不显示字体
			}
			mChart.setData(data);
			Legend legend = mChart.getLegend();
			legend.setEnabled(false);
			// The chart is reused on every reload, so a highlight left from the previous data set
			// is cleared before the new data is drawn.
			mChart.highlightValues(null);//清除高亮
			// update data
			mChart.invalidate();	
	}
	
	 
	  	/**
	  	 * Adds one NewsTitleTextView per mTabItems entry, each a quarter of the window width. The
	  	 * first tab starts underlined to match the initial dateid of 0. These views have no id, so
	  	 * their clicks reach onClick's default branch.
	  	 */
	  	private void addTabView() {
			for(int i=0;i<mTabItems.length;i++){
				String label = mTabItems[i];
				NewsTitleTextView tv = new NewsTitleTextView(getActivity());
				int itemWidth = BaseTools.getWindowsWidth(getActivity())/4;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				tv.setLayoutParams(params);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,TEXT_SIZE);
				tv.setText(label);
				tv.setGravity(Gravity.CENTER);
				tv.setOnClickListener(this);
				
				if(i==0){
					tv.setIsHorizontaline(true);
				}else{
					tv.setTextColor(getResources().getColor(R.color.black_font));
					tv.setIsHorizontaline(false);
				}
				llyt_date.addView(tv);
			}
		}

	
	@Override
	public void onClick(View v) {
		
		// Created tab views carry no id and fall into the default branch; every other handled view
		// is matched by its layout id.
		switch (v.getId()) {
		case R.id.im_main_refresh:
			// The spinner animation is loaded once and reused; onPostExecute clears it when the
			// load finishes.
			if(anim == null){
				anim = AnimationUtils.loadAnimation(getActivity(), R.anim.round_loading);
				ibtn_refresh.startAnimation(anim);
			}else{
				ibtn_refresh.startAnimation(anim);
			}
			// Every reload clears the lists MyTask appends to, so old rows are not shown again
			// next to the new ones.
			if(firstpageType == 1){
				listSevenDays.clear();
				new MyTask().execute(1);
			}else if(firstpageType == 2){
				// Totals are zeroed here, and onPostExecute rebuilds them from the new rows.
				total1 = 0;//数量、金额的总计数
				total3 = 0;
				listManagerHouse.clear();
				listSevenDays.clear();
				listManagerBrand.clear();
				new MyTask().execute(2);
			}else if(firstpageType == 3){
				total1 = 0;
				total2 = 0;
				listStorekeeper.clear();
				new MyTask().execute(3);
			}
			break;
		case R.id.btn_manager1://店长-库存结构分析
			resUtil.startActivity(getActivity(),"1701","库存结构分析");
			break;
		case R.id.btn_manager2://店长-销售分析
			resUtil.startActivity(getActivity(),"1703","销售分析");
			break;
		case R.id.btn_manager3://店长-销售趋势分析
			resUtil.startActivity(getActivity(),"1704","销售趋势分析");
			break;
		case R.id.btn_manager4://店长-经营汇总统计
			resUtil.startActivity(getActivity(),"1712","经营汇总统计");
			break;
		case R.id.btn_storekeeper1://司库-调拨入库
			// Storekeeper shortcuts pass an empty title, unlike the manager ones.
			resUtil.startActivity(getActivity(),"1403","");
			break;
		case R.id.btn_storekeeper2://司库-调拨出库
			resUtil.startActivity(getActivity(),"1402","");
			break;
		case R.id.btn_storekeeper3://司库-批发出库
			resUtil.startActivity(getActivity(),"1302","");
			break;
		case R.id.btn_storekeeper4://司库-采购入库
			resUtil.startActivity(getActivity(),"1102","");
			break;
		case R.id.btn_storekeeper5://司库-客户盘货单
			resUtil.startActivity(getActivity(),"1309","");
			break;
		case R.id.btn_storekeeper6://司库-库存明细
			resUtil.startActivity(getActivity(),"1504","");
			break;
		case R.id.btn_storekeeper7://司库-进销存明细
			resUtil.startActivity(getActivity(),"1505","");
			break;
		case R.id.btn_storekeeper8://司库-盘点管理
			resUtil.startActivity(getActivity(),"1502","");
			break;
		 default:
			 // Changing the date on the manager layout clears the slice descriptions, since they
			 // refer to the old data.
			 if(firstpageType == 2){
				tv_desc1.setText("");
				tv_desc2.setText("");
			 }
			 // Finds which tab was clicked by comparing view identity with each child. That
			 // position becomes dateid, which the next MyTask sends to the server.
			 for (int i = 0; i < llyt_date.getChildCount(); i++) {
					NewsTitleTextView child = (NewsTitleTextView) llyt_date.getChildAt(i);
					if (child == v) {
						moveTitleLabel(i);
						dateid = i;
						if(firstpageType == 1){
							listSevenDays.clear();
							// The storekeeper layout has no tabs, so only roles 1 and 2 reload
							// here.
							new MyTask().execute(firstpageType);
						}else if(firstpageType == 2){
							listManagerHouse.clear();
							listManagerBrand.clear();
							listSevenDays.clear();
							new MyTask().execute(firstpageType);
						}
						break;
					}
				}
			break;
		}
		
	}

	@SuppressLint("NewApi")
	private void moveTitleLabel(int position) {
		for (int i = 0; i < llyt_date.getChildCount(); i++) {
			NewsTitleTextView itemView = (NewsTitleTextView) llyt_date.getChildAt(i);
			if (position != i) {
				itemView.setTextColor(getResources().getColor(R.color.black_font));
				itemView.setIsHorizontaline(false);
			} else {
				itemView.setIsHorizontaline(true);
			}
		}
	}

	/**
	 * Loads one role's dashboard. doInBackground fetches and parses the response into the shared
	 * lists plus a flat String array, and onPostExecute binds that array by position. The result
	 * is null on a syserror reply, on a result that is not positive, or on any exception, and then
	 * no view is updated.
	 */
	class MyTask extends AsyncTask<Integer,Void,String[]>{
		/**
		 * Shadows the fragment's field. It is set from params[0] in doInBackground and read in
		 * onPostExecute, which AsyncTask runs after doInBackground has finished.
		 */
		private int firstpageType;
		private int index;
		@Override
		protected String[] doInBackground(Integer... params) {
			// Called from the worker thread; showProgressBar posts the dialog to the UI thread
			// itself.
			showProgressBar();
			SingatureUtil.getSingature("");
			firstpageType = params[0];
			String[] s = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("gLevelid", gLevelid);
				jsonObject.put("houseid", houseid);
				jsonObject.put("dateid", dateid);
				String response = HttpUtils.doPost("totalfirstpage", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				
				if(json.has("syserror")){
					final String syserror  = json.getString("syserror");
					final Activity activity = getActivity();
					// The service's error text is shown in a prompt dialog on the UI thread. s
					// stays null, so onPostExecute binds nothing.
					if (activity != null) activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(activity,accid,accname,syserror);
						}
					});
				}else if(json.getInt("result")>0){
					if(firstpageType==1){
						String XSNUM=json.getString("XSNUM");//开单数
						String XSAMT=json.getString("XSAMT");//销售量
						String XSCURR=json.getString("XSCURR");//销售额
						String DISCOUNT=json.getString("DISCOUNT");//平均折扣
						String LINKRATE=json.getString("LINKRATE");//连带率
						String NEWVIPNUM=json.getString("NEWVIPNUM");//新增会员
						String VIPXSCURR=json.getString("VIPXSCURR");//会员消费额
						String VIPXSRATE=json.getString("VIPXSRATE");//会员消费占比
						String VIPXSNUM=json.getString("VIPXSNUM");//会员消费次数
						String VIPACTIVE=json.getString("VIPACTIVE");//会员活跃度
						String XSJHCURR=json.getString("XSJHCURR");
						String JHWCRATE=json.getString("JHWCRATE");
						String LINKCURR=json.getString("LINKCURR");//连带金额
						String VIPDISCOUNT=json.getString("VIPDISCOUNT");//平均折扣
						String SALEMANORD=json.getString("SALEMANORD");//员工排行
						String HOUSEORD=json.getString("HOUSEORD");//门店排行
						String DRZTAMT=json.getString("DRZTAMT");
						String DCZTAMT=json.getString("DCZTAMT");
						String MYVIPNUM=json.getString("MYVIPNUM");//我的会员
						String TOTALVIPNUM=json.getString("TOTALVIPNUM");//门店总会员数
						JSONArray array1 = json.getJSONArray("saleday7list");
					        for (int i = 0; i < array1.length(); i++) {
					        	  JSONObject obj = array1.getJSONObject(i);
					        	  String DATESTR = obj.getString("DATESTR");
					        	  String AMOUNT = obj.getString("AMOUNT");
					        	  String CURR = obj.getString("CURR");
					        	  listSevenDays.add(new String[]{DATESTR,AMOUNT,CURR});
					        }
					        // XSCURR and XSJHCURR appear twice, at 2 and 3 and again at 8 and 9,
					        // because the header and the list each read their own positions.
					        s  = new String[]{SALEMANORD,HOUSEORD,XSCURR,XSJHCURR,DRZTAMT,DCZTAMT,MYVIPNUM,TOTALVIPNUM,XSCURR,XSJHCURR,XSNUM,XSAMT,DISCOUNT,LINKRATE,LINKCURR,NEWVIPNUM,VIPDISCOUNT,VIPXSCURR,VIPXSRATE,VIPXSNUM,VIPACTIVE,JHWCRATE};
						
					}else if(firstpageType==2){
						String XSNUM=json.getString("XSNUM");//开单数
						String XSAMT=json.getString("XSAMT");//销售量
						String XSCURR=json.getString("XSCURR");//销售额
						String XSSKC=json.getString("XSSKC");//SKC
						String DISCOUNT=json.getString("DISCOUNT");//平均折扣
						String XSJHCURR=json.getString("XSJHCURR");
						String JHWCRATE=json.getString("JHWCRATE");
						String KCAMT=json.getString("KCAMT");//库存数
						String KCCURR=json.getString("KCCURR");//库存金额
						String KCPRICE=json.getString("KCPRICE");//库存单价
						String KCSKC=json.getString("KCSKC");//库存SKC
						String RKAMT=json.getString("RKAMT");//进货数
						String NEWVIPNUM=json.getString("NEWVIPNUM");//新增会员
						String VIPDISCOUNT=json.getString("VIPDISCOUNT");//平均折扣
						String VIPXSCURR=json.getString("VIPXSCURR");//会员消费金额
						String VIPXSRATE=json.getString("VIPXSRATE");//会员消费占比
						String VIPXSNUM=json.getString("VIPXSNUM");//会员消费次数
						String VIPACTIVE=json.getString("VIPACTIVE");//会员活跃度
						String KQZSNUM=json.getString("KQZSNUM");
						String KQCDNUM=json.getString("KQCDNUM");
						String KQBJNUM=json.getString("KQBJNUM");
						String KQSJNUM=json.getString("KQSJNUM");
						String XSPRICE=json.getString("XSPRICE");//平均单价
						String KQQJRS=ArithUtils.add2(KQSJNUM, KQBJNUM);//KQSJNUM与KQBJNUM之和
						// Manager: fills the seven-day, house and brand lists. In the array, 0, 1
						// and 21 feed tv_manager1 to tv_manager3, and 2 to 11 feed the sales and
						// stock rows.
						JSONArray array1 = json.getJSONArray("saleday7list");
						JSONArray array2 = json.getJSONArray("housetop10list");
						JSONArray array3 = json.getJSONArray("brandkclist");
					        for (int i = 0; i < array1.length(); i++) {
					        	  JSONObject obj = array1.getJSONObject(i);
					        	  String DATESTR = obj.getString("DATESTR");
					        	  String AMOUNT = obj.getString("AMOUNT");
					        	  String CURR = obj.getString("CURR");
					        	  listSevenDays.add(new String[]{DATESTR,AMOUNT,CURR});
					        }
					        for (int i = 0; i < array3.length(); i++) {
					        	  JSONObject obj = array3.getJSONObject(i);
					        	  String BRANDNAME = obj.getString("BRANDNAME");
					        	  String AMOUNT = obj.getString("AMOUNT");
					        	  String SKC = obj.getString("SKC");
					        	  listManagerBrand.add(new String[]{BRANDNAME,AMOUNT,SKC});
					        }
					        for (int i = 0; i < array2.length(); i++) {
					        	  JSONObject obj = array2.getJSONObject(i);
					        	  String HOUSENAME = obj.getString("HOUSENAME");
					        	  String AMOUNT = obj.getString("AMOUNT");
					        	  String CURR = obj.getString("CURR");
					        	  listManagerHouse.add(new String[]{HOUSENAME,AMOUNT,CURR});
					        }
						 s  = new String[] {XSCURR,XSJHCURR,XSNUM,XSAMT,DISCOUNT,XSPRICE,XSSKC,KCAMT,KCSKC,RKAMT,KCPRICE,KCCURR,NEWVIPNUM,VIPDISCOUNT,VIPXSCURR,VIPXSRATE,VIPXSNUM,VIPACTIVE,KQZSNUM,KQCDNUM,KQQJRS,JHWCRATE};
					}else if(firstpageType==3){
						// Storekeeper: category rows feed both pie charts, and the seven counts
						// and amounts map one to one onto tv_storekeeper1 to tv_storekeeper7.
						JSONArray array= json.getJSONArray("typekclist");
					    for (int i = 0; i < array.length(); i++) {
					        	  JSONObject obj = array.getJSONObject(i);
					        	  String TYPENAME = obj.getString("TYPENAME");
					        	  String AMOUNT = obj.getString("AMOUNT");
					        	  String SKC = obj.getString("SKC");
					        	  listStorekeeper.add(new String[]{TYPENAME,AMOUNT,SKC});
					    }
						String DRZTNUM=json.getString("DRZTNUM");
						String DRZTAMT=json.getString("DRZTAMT");
						String DCZTNUM=json.getString("DCZTNUM");
						String DCZTAMT=json.getString("DCZTAMT");
						String WFPHNUM=json.getString("WFPHNUM");
						String WFPHAMT=json.getString("WFPHAMT");
						String ERRSKC =json.getString("ERRSKC");
						s=new String[] {DRZTNUM,DRZTAMT,DCZTNUM,DCZTAMT,WFPHNUM,WFPHAMT,ERRSKC};
					}
				}
			} catch (Exception e) {
				// A network failure, an unreadable response, or a key that JSONObject.getString
				// cannot find all end here with a toast and a null result. Rows appended before
				// the failure remain in the lists.
				e.printStackTrace();
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(getActivity(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			
			return s;
			
		}
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The dialog and the spinner are stopped before the isAdded check, so they stop even
			// when the fragment has been detached and nothing else is updated.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			ibtn_refresh.clearAnimation();
			if(!isAdded()){
				return;
			}
			if(result != null){
				if(firstpageType == 2){
					tv_manager1.setText(result[0]);
					tv_manager2.setText(result[1]);
					tv_manager3.setText(result[21]);
					// Totals are rebuilt from the freshly loaded rows: total3 sums house CURR and
					// total1 sums brand AMOUNT. For example, brand amounts of 40 and 60 give
					// total1 = 100.
					total1 = 0;//数量、金额的总计数
					total3 = 0;
					for (int i = 0; i < listManagerHouse.size(); i++) {
						String[] s = listManagerHouse.get(i);
						total3 = total3+Float.parseFloat(s[2]);
					}
					for (int i = 0; i < listManagerBrand.size(); i++) {
						String[] s = listManagerBrand.get(i);
						total1 = ArithUtils.add3(total1, Double.parseDouble(s[1]));
					}
					if(listSevenDays.size()!=0){
						initBarChart(mBarChart);
					}
					// An empty list leaves its pie chart cleared and invisible, so the previous
					// load's slices are not kept on screen.
					if(listManagerBrand.size()!=0){
						mChart.setVisibility(View.VISIBLE);
						initPieChart(mChart,0,2);
					}else{
						mChart.clear();
						mChart.setVisibility(View.INVISIBLE);
					}
					if(listManagerHouse.size()!=0){
						mChart2.setVisibility(View.VISIBLE);
						initPieChart(mChart2,2,2);
					}else{
						mChart2.clear();
						mChart2.setVisibility(View.INVISIBLE);
					}
				}else if(firstpageType==3){
					tv_storekeeper1.setText(result[0]);
					tv_storekeeper2.setText(result[1]);
					tv_storekeeper3.setText(result[2]);
					tv_storekeeper4.setText(result[3]);
					tv_storekeeper5.setText(result[4]);
					tv_storekeeper6.setText(result[5]);
					tv_storekeeper7.setText(result[6]);
 					// Storekeeper totals: total1 sums AMOUNT and total2 sums SKC over the category
 					// rows. Both charts are then redrawn even if the list is empty.
 					total1 = 0;//数量、SKC的总计数，供点击item使用
					total2 = 0;
					for (int i = 0; i < listStorekeeper.size(); i++) {
						String[] s = listStorekeeper.get(i);
						total1 = ArithUtils.add3(total1, Double.parseDouble(s[1]));
						total2 = total2+Integer.parseInt(s[2]);
					}
					initPieChart(mChart,0,3);
					initPieChart(mChart2,3,3);
				}else{
					tv1.setText(result[0]);
					tv3.setText(result[1]);
					tv4.setText(result[2]);
					tv5.setText(result[3]);
					tv6.setText(result[4]);
					tv7.setText(result[5]);
					tv8.setText(result[6]);
					tv9.setText(result[7]);
					tv10.setText(result[21]);
					if(listSevenDays.size()!=0){
						initBarChart(mBarChart);
					}
				}
				
				// The old group and row lists are emptied and replaced by new ones holding the
				// loaded values at the positions noted in doInBackground. The adapter then
				// receives the new lists and dateid.
				if(firstpageType == 2){
					listType.clear();
					list2.clear();
					/*获取一级列表数据*/
					listType = new ArrayList<String>();
					listType.add("销售");
					listType.add("库存");
					list2 = new ArrayList<List<String[]>>();
					/*添加二级列表数据*/
					for (int i = 0; i < listType.size(); i++) {
						List<String[]> list3 = new ArrayList<String[]>();
						 if(i == 0){
							 list3.add(new String[] {"开单数",result[2]});
							 list3.add(new String[] {"销售量",result[3]});
							 list3.add(new String[] {"销售额",result[0]});
							 list3.add(new String[] {"平均折扣",result[4]});
							 list3.add(new String[] {"平均单价",result[5]});	
							 list3.add(new String[] {"SKC",result[6]});	
						 }else if(i == 1){
							 list3.add(new String[] {"库存数",result[7]});
							 list3.add(new String[] {"库存SKC",result[8]});
							 list3.add(new String[] {"进货数",result[9]});
							 // Same rolepublic rule as getInitData, so the stock rows match the
							 // placeholders.
							 if(!TextUtils.isEmpty(rolepublic)&&String.valueOf(rolepublic.charAt(0)).equals("1")){
								 list3.add(new String[] {"库存单价",result[10]});
								 list3.add(new String[] {"库存金额",result[11]});
							 }
						 }else if(i == 2){
							 list3.add(new String[] {"新增会员",result[12]});
							 list3.add(new String[] {"平均折扣",result[13]});
							 list3.add(new String[] {"会员消费金额",result[14]});
							 list3.add(new String[] {"会员消费占比",result[15]});	
							 list3.add(new String[] {"会员消费次数",result[16]});	
							 list3.add(new String[] {"会员活跃度",result[17]});	
						 }
						list2.add(list3);
					}
				}else if(firstpageType == 1){
					listType.clear();
					list2.clear();
					/*获取一级列表数据*/
					listType = new ArrayList<String>();
					listType.add("销售");
					list2 = new ArrayList<List<String[]>>();
					/*添加二级列表数据*/
					for (int i = 0; i < listType.size(); i++) {
						List<String[]> list3 = new ArrayList<String[]>();
						 if(i == 0){
							 list3.add(new String[] {"开单数",result[10]});
							 list3.add(new String[] {"销售量",result[11]});
							 list3.add(new String[] {"销售额",result[8]});
							 list3.add(new String[] {"平均折扣",result[12]});
							 list3.add(new String[] {"连带率",result[13]});
							 list3.add(new String[] {"连带金额",result[14]});
						 }else if(i == 1){
							 list3.add(new String[] {"新增会员",result[15]});
							 list3.add(new String[] {"平均折扣",result[16]});
							 list3.add(new String[] {"会员消费金额",result[17]});
							 list3.add(new String[] {"会员消费占比",result[18]});	
							 list3.add(new String[] {"会员消费次数",result[19]});	
							 list3.add(new String[] {"会员活跃度",result[20]});	
						 }
						list2.add(list3);
					}
				}
				if(adapter!=null){
					adapter.onDateChanged(listType,list2,dateid);
				} 
			}
		}	
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Runs on every scroll callback and sets the drag layout's touch mode from
		// AttachUtil.isAdapterViewAttach on the list.
		dragLayout.setTouchMode(AttachUtil.isAdapterViewAttach(view));
		
	}
	
	
	/**
	 * Safe to call from any thread: the work is posted to the UI thread. The dialog is created on
	 * first use and shown again later. Nothing happens when the fragment has no activity.
	 */
	public void showProgressBar() {
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(dialog != null){
						dialog.show();
					}else{
						dialog = LoadingDialog.getLoadingDialog(getActivity());
						if(dialog != null){
							dialog.show();
						}
					}
					
				}
			});
		}
	}

}
