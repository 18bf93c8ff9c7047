/*
 * Shows transfer-order completion totals and a paged, sortable list of grouped rows, and feeds the
 * same rows to a pie chart and a bar chart. Each reload starts with PrepareTask, which posts the
 * request body for the overall totals and, only on success, starts MyTask for one page of grouped
 * rows. Those rows are appended to list2, which the adapter, both charts and the marker view all
 * read. The fields hzfs (grouping), sortid and sortType (sort column and direction), date (1
 * plain, 3 with search text) and page shape every page request. Sort headers, the grouping radio
 * group and dialog, search, clear and a filter result all reset page to 1, empty the list and
 * start PrepareTask again, while scrolling to the bottom asks MyTask for the next page until list2
 * holds total rows.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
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
import com.github.mikephil.charting.utils.Highlight;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.DBDHScollView;
import com.calsatro.skydstore.view.DragTopLayout;
import com.calsatro.skydstore.view.MyMarkerView2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The click, scroll and text callbacks below are the ones setListener registers through this; the
 * chart callbacks come from OnChartValueSelectedListener.
 */
public class CxdbhzzhActivity extends BaseActivity implements OnChartValueSelectedListener  {
	private ListView listView;// 获取的显示listView
	private PieChart mChart;
	private BarChart mChart2;
	
	private LayoutInflater flater;// 找到xml布局文件
	private View footer;// 放在布局的下面
	private boolean isLoading;// 设置分页是否加载

	/**
	 * Both values are written by onScroll and compared in onScrollStateChanged; totalItemCount
	 * includes the footer row, so they become equal once the footer is on screen.
	 */
	private int totalItemCount;// listView每次显示的条数
	private int lastVisibleItem;// listView每次最后可见条数

	private Jxchz jxchz; 
	/**
	 * Taken from the "total" field of each list response that carries no error, and compared with
	 * list2.size() to decide whether another page exists.
	 */
	private int total;// 后台返回数据的总数
	private int listSize;// 动态listView的条目数
	
	private TextView showRecord;// 显示加载的数据数
	private TextView totalRecord;// 总数据数
	private String time0;//开始日期
	private String time1;//结束日期
	private SimpleDateFormat df; 
	private TextView dinghuo0Tv,wancheng0Tv,noDone0Tv,doneRate0Tv,sortName,sortNameup,sortNameTTv;
	private TextView dinghuoTv,wanchengTv,noDoneTv,doneRateTv,nameTxt,rateTxt,numberTxt;
	private TextView dinghuonochoiceTv,wanchengnochoiceTv,noDonenochoiceTv,doneRatenochoiceTv;
	private TextView numTxt,doneTxt,nodoneTxt,colorTitle,sizeTitle,hejiTv1,hejiTv2;
	/**
	 * Last non-zero horizontal offset seen by addHViews; MyTask resets it to 0 after every loaded
	 * page.
	 */
	private int slapTag=0;
	/**
	 * Empty when opened from the main screen, in which case PrepareTask builds its own request
	 * body; otherwise jsonData is posted exactly as received.
	 */
	private String flattag;
	private String orderAmount;
	private String finishAmount;
	private String unfinishAmount;
	private String ratewc;
	/**
	 * sum1 and sum2 hold the order and finished quantities of every row from index 9 on; setData
	 * recomputes them, and onValueSelected shows sum1 for the merged "其他" slice.
	 */
	private int sum1=0;
	private int sum2=0;
	private int tag=1;
	/**
	 * 1-based page number sent to the server; MyTask increments it after each response whose total
	 * is above 0, and every reload sets it back to 1.
	 */
	private int page=1;
	private RadioButton Rbt_brand,Rbt_mybuy,Rbt_warename,Rbt_waretype;
	private RadioGroup rg_cgdh;
	/**
	 * Grouping mode: 0 ware, 1 ware and color, 2 ware, color and size, 3 shop, 4 brand, 5 type, 6
	 * season, as the switches in puthzfs, MyTask and the adapter read it.
	 */
	private int hzfs=0;
	/**
	 * Index the grouping dialog preselects, derived from hzfs when the dialog opens (1 to 0, 2 to
	 * 1, 6 to 2); -1 preselects nothing.
	 */
	private int hzfs2=0;
	/**
	 * Set to 3 only by the find button, which makes MyTask add the search text as "findbox";
	 * sorting and clearing set it back to 1.
	 */
	private int date=1;
	private String sortType="desc";//排序方式
	/**
	 * Sort column sent to the server: 0 name, 1 order quantity, 2 finished, 3 unfinished, 4
	 * completion rate.
	 */
	private int sortid=0;//排序字段
	private LinearLayout framelayout2;
	private RelativeLayout rlyt2;
	private Intent intent;
	private View yan1view;
	
	/**
	 * Visible bounds of framelayout2 captured on each tap of the outer frame; only rectTop and
	 * rectBottom take part in the test.
	 */
	private int rectLeft;
	private int rectTop;
	private int rectRight;
	private int rectBottom;
	private Rect mRectSrc = new Rect();
	/**
	 * sortNumberhzfs remembers the dialog index last applied with OK, and sortNumbertag becomes 1
	 * once OK has been pressed, so Cancel can restore sumNumber.
	 */
	private int sortNumberhzfs=0;
	private int sortNumbertag=0;	
	private int sumNumber;
	private int sumNumber2;
	private String summaryway;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_filter;
	private int dinghuotag=0;
	private int wanchengtag=0;
	private int noDonetag=0;
	private int doneRatetag=0;
	private EditText searchTxt;
	private ImageButton clearBtn, imgBtn_filter2,findBtn;
	private Typeface tf;
	private String numString,donesString,nodonesString,param;
	private String wareId,wareNo,wareName,sizeName,colorName,stat,liststat,imageurl,strURI,jsonData;
	private Dialog dialog;
	private DragTopLayout drag_layout;
	
	private DBDHScollView headerScroll;
	private DBDHScollView footScroll;
	/**
	 * Horizontal scroll views kept in step by onScrollChanged: the header and footer rows first,
	 * then one per list row added through addHViews.
	 */
	protected List<DBDHScollView> mHScrollViews = new ArrayList<DBDHScollView>();
	/**
	 * onScrollChanged skips this view, so the one being dragged is not scrolled again by its own
	 * event.
	 */
	public HorizontalScrollView mTouchView;
	private int shanpintag=0;
	/**
	 * Stays null until the first page arrives in MyTask.onPostExecute, which is why so many
	 * handlers test it before clearing.
	 */
	private CgdhwchjAdapter adapter;
	
	private MyMarkerView2 mv;// 自定义MarkView
	/**
	 * Every row loaded so far for the current query; after the first page the adapter holds this
	 * same list object, so clearing either one empties both.
	 */
	ArrayList<Jxchz> list2=new ArrayList<Jxchz> ();
	
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        // The order below matters: df must exist before GetInfo formats dates, the views must
	        // be found before setListener attaches to them, and the first load starts last.
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_cxdbhzzh);
	        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);//禁止弹出输入法
	        df = new SimpleDateFormat("yyyy-MM-dd");
	        GetInfo();
            // The activity is added to the shared list once, and the back handlers later close it
            // through CacheActivity.finishActivity.
            if(!CacheActivity.activityList.contains(this)) {
                CacheActivity.addActivity(this);
            }
            initView();
	        setListener();
	        // Starts the first load: the totals request, followed on success by page 1 of the
	        // list.
	        new PrepareTask().execute();// 准备异步加载数据
	    }

	    /**
	     * @Title：GetInfo
	     * @Description：从上一个页面获取传来的参数
	     * @param 
	     */
	    private void GetInfo() {
	    	// Any flattag other than empty or "filter" sets neither the date range nor the request
	    	// body.
	    	flattag = getIntent().getStringExtra("flattag");
	    	// Without flattag the screen opens on a default range covering the last 90 days up to
	    	// today. With "filter", the stat and request body passed in by the caller are used
	    	// instead.
	    	if(TextUtils.isEmpty(flattag)){
	    		// End of the default range is today in yyyy-MM-dd form; the start is the same
	    		// calendar moved back 90 days.
	    		time1=df.format(new Date()).toString().trim();//请求的结束时间为今天，转换成字符串格式
	    		// A local formatter with the same pattern hides the df field inside this branch.
	    		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, -90);
				Date monday = c.getTime();// 当前日期的90天前日期
				time0=df.format(monday);
				stat=Constants.HOST+"action=totalallotorderwc&mindate0="+time0+"&maxdate0="+time1+"&mindate1="+time0+"&maxdate1="+time1;//主页面跳转到这过来的调用的后台方法
				liststat=Constants.HOST+"action=listallotorderwc&rows="+Constants.ROWS;//listView需要的数据
	    		sortType="desc";//排序方式	
	    	}else if (flattag.equals("filter")) {//筛选过滤跳转过来的页面
	    			// jsonData is the request body PrepareTask posts as it stands, because flattag
	    			// is not empty on this path.
	    			stat = getIntent().getStringExtra("stat");//筛选过滤跳转过来的页面
	    			jsonData = getIntent().getStringExtra("json");
	    		liststat=Constants.HOST+"action=listallotorderwc&rows="+Constants.ROWS;//listView需要的数据
			}
	    }
	    /**
	     * @Title：initView
	     * @Description：控件初始化
	     * @param 
	     */
	    private void initView() {//每个控件实例化
	    	// The title comes from the "progname" extra when present, otherwise the fixed screen
	    	// title is used.
	    	TextView tv_title=(TextView)findViewById(R.id.tv_common_title);
	    	String progname=getIntent().getStringExtra("progname");
	    	if (!TextUtils.isEmpty(progname)) {
	    		tv_title.setText(progname);
			}else {
				tv_title.setText("调拨定单分析");
			}
	    	showRecord= (TextView) findViewById(R.id.tv_common_showRecord);
	    	totalRecord= (TextView) findViewById(R.id.tv_common_totalRecord);
	        listView = (ListView) findViewById(R.id.infoList);// 实例化listView
	        flater = LayoutInflater.from(getApplicationContext());
	        // The footer holds the loading row; it starts hidden and is shown only while a further
	        // page is being fetched.
	        footer = flater.inflate(R.layout.listview_footer_item, null);
	        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
	        drag_layout = (DragTopLayout) findViewById(R.id.drag_layout);
	        listView.addFooterView(footer);// 显示框上面加条目
	        
	        framelayout2=(LinearLayout) findViewById(R.id.relativeLayout21111);
	        
	        // Header and footer scroll views enter mHScrollViews before any list row, so addHViews
	        // always finds a previous view whose offset it can copy.
	        headerScroll = (DBDHScollView) findViewById(R.id.item_scroll_title);  
            footScroll = (DBDHScollView) findViewById(R.id.item_scroll_foot);  
            mHScrollViews.add(headerScroll);  
            mHScrollViews.add(footScroll);  
            
            dinghuonochoiceTv = (TextView) findViewById(R.id.textViewnochoice6);
            wanchengnochoiceTv = (TextView) findViewById(R.id.textViewnochoice7);
            noDonenochoiceTv = (TextView) findViewById(R.id.textViewnochoice9);
            doneRatenochoiceTv = (TextView) findViewById(R.id.textViewnochoic10);
            dinghuo0Tv = (TextView) findViewById(R.id.textView6up);
            wancheng0Tv = (TextView) findViewById(R.id.textView7up);
            noDone0Tv = (TextView) findViewById(R.id.textViewup9);
            doneRate0Tv = (TextView) findViewById(R.id.textViewup10);
            
            
	        dinghuoTv= (TextView) findViewById(R.id.textView6);
	        wanchengTv= (TextView) findViewById(R.id.textView7);
	        noDoneTv= (TextView) findViewById(R.id.textView9);
	        doneRateTv= (TextView) findViewById(R.id.textView10);
	        
	        sortNameTTv  = (TextView)findViewById(R.id.sortName0);
	        sortNameup = (TextView)findViewById(R.id.sortNameup);
	        sortName = (TextView)findViewById(R.id.sortName);
	        colorTitle = (TextView)findViewById(R.id.sort2);
	        sizeTitle= (TextView)findViewById(R.id.sort3);
	        
	        hejiTv1 = (TextView)findViewById(R.id.textview1_jxchz);
	        hejiTv2 = (TextView)findViewById(R.id.textview2_jxchz);
	        
	        numTxt  = (TextView)findViewById(R.id.numberamount);
	        doneTxt  = (TextView)findViewById(R.id.textView10a);
	        nodoneTxt  = (TextView)findViewById(R.id.textView12);
	        
	        rlyt2= (RelativeLayout) findViewById(R.id.relativelayout2);
	        
	        imgBtn_filter = (ImageButton)findViewById(R.id.img_common_filter);
        	imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
        	findBtn = (ImageButton)findViewById(R.id.img_common_find);
        	clearBtn = (ImageButton) this.findViewById(R.id.img_common_delete);
        	searchTxt = (EditText) this.findViewById(R.id.et_quick_search);
        	imgBtn_filter2=(ImageButton)findViewById(R.id.imgBtn_sort);  
        	
        	rg_cgdh = (RadioGroup) findViewById(R.id.rgb_sex);
         	Rbt_warename = (RadioButton)findViewById(R.id.rdb_man_gv_no);// 商品
     		Rbt_waretype = (RadioButton) findViewById(R.id.rdb_man_gv_a);// 类型
     		Rbt_brand = (RadioButton) findViewById(R.id.rdb_woman_gv_a);// 品牌
     		Rbt_mybuy = (RadioButton) findViewById(R.id.rdb_woman_gv_nn);// 店铺
     		nameTxt = (TextView) this.findViewById(R.id.name_piechart);
     		rateTxt = (TextView) this.findViewById(R.id.rate_piechart);
     		numberTxt = (TextView) this.findViewById(R.id.number_piechart);
     		yan1view = (View)this.findViewById(R.id.yanse);
     		mChart2 = (BarChart) findViewById(R.id.chart2);// 柱状图
     		mChart = (PieChart) findViewById(R.id.chart1);// 饼状图
     		// Brand and shop buttons are hidden, so the radio group itself offers only ware and
     		// type grouping.
     		Rbt_brand.setVisibility(View.GONE);
	 		Rbt_mybuy.setVisibility(View.GONE);
	 		
	     	// puthzfs(0) checks the ware radio button; this runs before setListener attaches the
	     	// checked-change listener, so it starts no load of its own.
	     	puthzfs(hzfs);////通过方法给定汇总字段的显示(汇总方式)
        	// The typeface is loaded before initPieChart and initBarChart, which hand it to
        	// legends, axes and values.
        	tf = Typeface.createFromAsset(getAssets(), "OpenSans-Regular.ttf");
        	initPieChart();
        	initBarChart();
	    }
	    
	    /**
	     * @Title：getshanpin
	     * @Description：商品汇总下的点击后排序后(分5种例子)
	     * @param 
	     */
	    private void getshanpin() {//除汇总条件三个不参与排序，其余都参与排序
	    	// After a name sort, all four numeric columns return to their neutral arrow and both
	    	// directional arrows of each are hidden.
	    	dinghuonochoiceTv.setVisibility(View.VISIBLE);//调拨量
	    	wanchengnochoiceTv.setVisibility(View.VISIBLE);//完成量
	    	noDonenochoiceTv.setVisibility(View.VISIBLE);//未完成
	    	doneRatenochoiceTv.setVisibility(View.VISIBLE);//完成率
	    	dinghuoTv.setVisibility(View.GONE);//第一次点击
	    	dinghuo0Tv.setVisibility(View.GONE);//第二次点击
	    	wancheng0Tv.setVisibility(View.GONE);//第二次点击
	    	wanchengTv.setVisibility(View.GONE);//第一次点击
	    	doneRateTv.setVisibility(View.GONE);//第一次点击
	    	doneRate0Tv.setVisibility(View.GONE);//第二次点击
	    	noDoneTv.setVisibility(View.GONE);//第一次点击
	    	noDone0Tv.setVisibility(View.GONE);//第二次点击
	    }
	    
	    /**
	     * @Title：getdinhuo
	     * @Description：点击第一次点击调拨量后排序后
	     * @param 
	     */
	    private void getdinhuo() {
	    	// Each of these helpers switches the name header to its neutral label and resets the
	    	// other three numeric columns; the caller then shows the chosen column's own arrow.
	    	sortNameTTv.setVisibility(View.VISIBLE);//排序商品
	    	// For modes 3 to 6 the label keeps the text puthzfs gave it.
	    	if (hzfs==0||hzfs==1||hzfs==2) {
	    		sortNameTTv.setText("商品");//前三样汇总条件，显示商品，否则不显示
			}
	    	sortName.setVisibility(View.GONE);
	    	sortNameup.setVisibility(View.GONE);
	    	wanchengnochoiceTv.setVisibility(View.VISIBLE);//完成量
	    	noDonenochoiceTv.setVisibility(View.VISIBLE);//未完成
	    	doneRatenochoiceTv.setVisibility(View.VISIBLE);//完成率
	    	wancheng0Tv.setVisibility(View.GONE);//第二次点击
	    	wanchengTv.setVisibility(View.GONE);//第一次点击
	    	doneRateTv.setVisibility(View.GONE);//第一次点击
	    	doneRate0Tv.setVisibility(View.GONE);//第二次点击
	    	noDoneTv.setVisibility(View.GONE);//第一次点击
	    	noDone0Tv.setVisibility(View.GONE);//第二次点击
	    }
	    /**
	     * @Title：getwancheng
	     * @Description：点击第一次点击完成量后排序后
	     * @param 
	     */
	    private void getwancheng() {
	    	sortNameTTv.setVisibility(View.VISIBLE);//排序商品
	    	if (hzfs==0||hzfs==1||hzfs==2) {
	    		sortNameTTv.setText("商品");
			}
	    	sortName.setVisibility(View.GONE);
	    	sortNameup.setVisibility(View.GONE);
	    	dinghuonochoiceTv.setVisibility(View.VISIBLE);//调拨量
	    	noDonenochoiceTv.setVisibility(View.VISIBLE);//未完成
	    	doneRatenochoiceTv.setVisibility(View.VISIBLE);//完成率
	    	dinghuoTv.setVisibility(View.GONE);//第一次点击
	    	dinghuo0Tv.setVisibility(View.GONE);//第二次点击
	    	doneRateTv.setVisibility(View.GONE);//第一次点击
	    	doneRate0Tv.setVisibility(View.GONE);//第二次点击
	    	noDoneTv.setVisibility(View.GONE);//第一次点击
	    	noDone0Tv.setVisibility(View.GONE);//第二次点击
	    }
	    
	    /**
	     * @Title：getnodone
	     * @Description：点击第一次点击未完成量后排序后
	     * @param 
	     */
	    private void getnodone() {
	    	sortNameTTv.setVisibility(View.VISIBLE);//排序商品
	    	if (hzfs==0||hzfs==1||hzfs==2) {
	    		sortNameTTv.setText("商品");
			}
	    	sortName.setVisibility(View.GONE);
	    	sortNameup.setVisibility(View.GONE);
	    	dinghuonochoiceTv.setVisibility(View.VISIBLE);//调拨量
	    	wanchengnochoiceTv.setVisibility(View.VISIBLE);//完成量
	    	doneRatenochoiceTv.setVisibility(View.VISIBLE);//完成率
	    	dinghuoTv.setVisibility(View.GONE);//第一次点击
	    	dinghuo0Tv.setVisibility(View.GONE);//第二次点击
	    	wancheng0Tv.setVisibility(View.GONE);//第二次点击
	    	wanchengTv.setVisibility(View.GONE);//第一次点击
	    	doneRateTv.setVisibility(View.GONE);//第一次点击
	    	doneRate0Tv.setVisibility(View.GONE);//第二次点击
	    }
	    
	    /**
	     * @Title：getrate
	     * @Description：点击第一次点击完成率后排序后
	     * @param 
	     */
	    private void getrate() {
	    	sortNameTTv.setVisibility(View.VISIBLE);//排序商品
	    	if (hzfs==0||hzfs==1||hzfs==2) {
	    		sortNameTTv.setText("商品");
			}
	    	sortName.setVisibility(View.GONE);
	    	sortNameup.setVisibility(View.GONE);
	    	dinghuonochoiceTv.setVisibility(View.VISIBLE);//调拨量
	    	wanchengnochoiceTv.setVisibility(View.VISIBLE);//完成量
	    	noDonenochoiceTv.setVisibility(View.VISIBLE);//未完成
	    	dinghuoTv.setVisibility(View.GONE);//第一次点击
	    	dinghuo0Tv.setVisibility(View.GONE);//第二次点击
	    	wancheng0Tv.setVisibility(View.GONE);//第二次点击
	    	wanchengTv.setVisibility(View.GONE);//第一次点击
	    	noDoneTv.setVisibility(View.GONE);//第一次点击
	    	noDone0Tv.setVisibility(View.GONE);//第二次点击
	    }

		private void setListener() {//设置所有监听事件
			searchTxt.addTextChangedListener(this);
			clearBtn.setOnClickListener(this);
			findBtn.setOnClickListener(this); 
			imgBtn_back.setOnClickListener(this);
			imgBtn_filter.setOnClickListener(this);
			imgBtn_filter2.setOnClickListener(this);
			
			dinghuonochoiceTv.setOnClickListener(this);//调拨量
			wanchengnochoiceTv.setOnClickListener(this);//完成量
			noDonenochoiceTv.setOnClickListener(this);//未完成
			doneRatenochoiceTv.setOnClickListener(this);//完成率
			dinghuoTv.setOnClickListener(this);//第一次点击
			dinghuo0Tv.setOnClickListener(this);//第二次点击
			wanchengTv.setOnClickListener(this);//第一次点击
			wancheng0Tv.setOnClickListener(this);//第二次点击
			noDoneTv.setOnClickListener(this);//第一次点击
			noDone0Tv.setOnClickListener(this);//第二次点击
			doneRateTv.setOnClickListener(this);//第一次点击
			doneRate0Tv.setOnClickListener(this);//第二次点击
			sortName.setOnClickListener(this);//第一次点击
			sortNameup.setOnClickListener(this);//第二次点击
			sortNameTTv.setOnClickListener(this);//第一次点击
			
			listView.setOnScrollListener(this);
			
			// Tapping the outer frame measures how much of framelayout2 is on screen and shows
			// rlyt2 only when that part reaches beyond the top 95dp.
			findViewById(R.id.framelayout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					framelayout2.getLocalVisibleRect(mRectSrc);
					rectTop = mRectSrc.top;
					rectLeft = mRectSrc.left;
					rectBottom = mRectSrc.bottom;
					rectRight = mRectSrc.right;
					
					// Example: at density 2.0, 95dp becomes 190px; a visible rect with top 0 and
					// bottom 150 hides rlyt2, while one with bottom 400 shows it.
					int height = dip2px(CxdbhzzhActivity.this, 95);
					if (rectTop<=height&&rectBottom<=height) {
						rlyt2.setVisibility(View.GONE);
					}else {
						rlyt2.setVisibility(View.VISIBLE);
					}
					
				}
			});
			
			// clearCheck elsewhere fires this listener with -1, which matches no branch, so
			// clearing the check starts no load.
			rg_cgdh.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//选择RadioButton错位情况,选择具体的商品品牌类型
						public void onCheckedChanged(RadioGroup group, int checkedId){

							// Each branch sets the header text even when nothing changes, but
							// reloads only when hzfs actually moves to another mode.
							if (checkedId == R.id.rdb_man_gv_no) {//商品
								sortName.setText("商品");
								colorTitle.setVisibility(View.GONE);
								hejiTv1.setVisibility(View.GONE);
								sizeTitle.setVisibility(View.GONE);
								hejiTv2.setVisibility(View.GONE);
								if (hzfs!=0) {
									hzfs=0;
									puthzfs(hzfs);//通过方法给定汇总字段的显示(汇总方式)
									param = searchTxt.getText().toString();
									// An existing search is kept: non-empty text makes the reload
									// a search (date 3).
									if (param.equals("")) {
										date = 1;
									} else {
										date = 3;
									}
									if (adapter!=null) {
										adapter.clear();
									}
									page=1;
									new PrepareTask().execute();// 准备异步加载数据
								}
								
							} else if (checkedId == R.id.rdb_man_gv_a) {//类型
								sortName.setText("类型");
								if (hzfs!=5) {
									hzfs=5;
									puthzfs(hzfs);//通过方法给定汇总字段的显示(汇总方式)
									param = searchTxt.getText().toString();
									if (param.equals("")) {
										date = 1;
									} else {
										date = 3;
									}
									if (adapter!=null) {
										adapter.clear();
									}
									page=1;
									new PrepareTask().execute();// 准备异步加载数据
								}
								
							} else if (checkedId == R.id.rdb_woman_gv_a) {//品牌
								sortName.setText("品牌");
								if (hzfs!=4) {
									hzfs=4;
									puthzfs(hzfs);//通过方法给定汇总字段的显示(汇总方式)
									param = searchTxt.getText().toString();
									if (param.equals("")) {
										date = 1;
									} else {
										date = 3;
									}
									if (adapter!=null) {
										adapter.clear();
									}
									page=1;
									new PrepareTask().execute();// 准备异步加载数据
								}
								
							}else if (checkedId == R.id.rdb_woman_gv_nn) {//店铺
								sortName.setText("店铺");
								if (hzfs!=3) {
									hzfs=3;
									puthzfs(hzfs);//通过方法给定汇总字段的显示(汇总方式)
									param = searchTxt.getText().toString();
									if (param.equals("")) {
										date = 1;
									} else {
										date = 3;
									}
									if (adapter!=null) {
										adapter.clear();
									}
									page=1;
									new PrepareTask().execute();// 准备异步加载数据
								}
								
							}
						}
					});
		}
		
	    /**
	     * @Title：puthzfs
	     * @Description：通过方法给定汇总字段的显示(汇总方式)
	     * @param @param hzfs 汇总字段
	     */
	    private void puthzfs(int hzfs) {
	    	// The name column shows sortName (descending) or sortNameup (ascending) only while it
	    	// is the sort column (sortid 0); otherwise the neutral label sortNameTTv is shown.
	    	switch (hzfs) {
    		case 0://商品
    			// The hzfs tested here is the parameter, which hides the field of the same name.
    			if (sortid==0) {//没有对具体的汇总列排序，则都不显示
    				if (sortType.equals("desc")) {
    					sortName.setVisibility(View.VISIBLE);
    					sortNameup.setVisibility(View.GONE);
    					sortName.setText("商品");
    				}else {
    					sortNameup.setVisibility(View.VISIBLE);
        				sortName.setVisibility(View.GONE);
    					sortNameup.setText("商品");
    				}
    				sortNameTTv.setVisibility(View.GONE);
				}else {//点击了具体的汇总列排序
					sortNameup.setVisibility(View.GONE);
    				sortName.setVisibility(View.GONE);
					sortNameTTv.setVisibility(View.VISIBLE);
					sortNameTTv.setText("商品");
				}
	    		
		        colorTitle.setVisibility(View.GONE);//选择单选框商品，汇总列名称都只显示一列
		        hejiTv1.setVisibility(View.GONE);
		        sizeTitle.setVisibility(View.GONE);
		        hejiTv2.setVisibility(View.GONE);
				Rbt_warename.setChecked(true);
	    		break;
	    	// Modes 1, 2 and 6 come from the grouping dialog, and no radio button stands for them,
	    	// so the group is cleared.
	    	case 1://商品+颜色
	    		colorTitle.setVisibility(View.VISIBLE);//选择单选框none（最后一个单选框）,汇总列两列名称（商品、颜色）（都显示）
		        hejiTv1.setVisibility(View.VISIBLE);
		        sizeTitle.setVisibility(View.GONE);
		        hejiTv2.setVisibility(View.GONE);
		        rg_cgdh.clearCheck();
		        if (sortid==0) {
    				if (sortType.equals("desc")) {
    					sortName.setVisibility(View.VISIBLE);
    					sortNameup.setVisibility(View.GONE);
    					sortName.setText("商品");
    				}else {
    					sortNameup.setVisibility(View.VISIBLE);
        				sortName.setVisibility(View.GONE);
    					sortNameup.setText("商品");
    				}
    				sortNameTTv.setVisibility(View.GONE);
				}else {
					sortNameup.setVisibility(View.GONE);
    				sortName.setVisibility(View.GONE);
					sortNameTTv.setVisibility(View.VISIBLE);
					sortNameTTv.setText("商品");
				}
	    		break;
	    	case 2://商品+颜色+尺寸
	    		if (sortid==0) {
    				if (sortType.equals("desc")) {
    					sortName.setVisibility(View.VISIBLE);
    					sortNameup.setVisibility(View.GONE);
    					sortName.setText("商品");
    				}else {
    					sortNameup.setVisibility(View.VISIBLE);
        				sortName.setVisibility(View.GONE);
    					sortNameup.setText("商品");
    				}
    				sortNameTTv.setVisibility(View.GONE);
				}else {
					sortNameup.setVisibility(View.GONE);
    				sortName.setVisibility(View.GONE);
					sortNameTTv.setVisibility(View.VISIBLE);
					sortNameTTv.setText("商品");
				}
		        colorTitle.setVisibility(View.VISIBLE);//选择单选框none（最后一个单选框）,汇总列三列名称（商品、颜色、尺寸）（都显示）
		        hejiTv1.setVisibility(View.VISIBLE);
		        sizeTitle.setVisibility(View.VISIBLE);
		        hejiTv2.setVisibility(View.VISIBLE);
		        rg_cgdh.clearCheck();
	    		break;
	    	// Modes 3 to 6 always show the neutral label, because their name column never carries
	    	// a sort direction here.
	    	case 3://店铺
	    		sortName.setVisibility(View.GONE);//选择单选框 Rbt_mybuy ,汇总列名称都只显示一列
	    		sortNameup.setVisibility(View.GONE);
	    		sortNameTTv.setVisibility(View.VISIBLE);
	    		sortNameTTv.setText("店铺");
	    		colorTitle.setVisibility(View.GONE);
		        hejiTv1.setVisibility(View.GONE);
		        sizeTitle.setVisibility(View.GONE);
		        hejiTv2.setVisibility(View.GONE);
	    		Rbt_mybuy.setChecked(true);
	    		break;
	    	case 4://品牌
	    		sortName.setVisibility(View.GONE);//选择单选框 Rbt_brand ,汇总列名称都只显示一列
	    		sortNameup.setVisibility(View.GONE);
	    		sortNameTTv.setVisibility(View.VISIBLE);
	    		sortNameTTv.setText("品牌");
	    		colorTitle.setVisibility(View.GONE);
		        hejiTv1.setVisibility(View.GONE);
		        sizeTitle.setVisibility(View.GONE);
		        hejiTv2.setVisibility(View.GONE);
	    		Rbt_brand.setChecked(true);
	    		break;
	    	case 5://类型
	    		colorTitle.setVisibility(View.GONE);//选择单选框 Rbt_waretype ,汇总列名称都只显示一列
		        hejiTv1.setVisibility(View.GONE);
		        sizeTitle.setVisibility(View.GONE);
		        hejiTv2.setVisibility(View.GONE);
	    		sortName.setVisibility(View.GONE);
	    		sortNameup.setVisibility(View.GONE);
	    		sortNameTTv.setVisibility(View.VISIBLE);
	    		sortNameTTv.setText("类型");
	    		Rbt_waretype.setChecked(true);
	    		break;
	    	case 6://季节
	    		colorTitle.setVisibility(View.GONE);//选择单选框none（最后一个单选框）,汇总列名称都只显示一列
		        hejiTv1.setVisibility(View.GONE);
		        sizeTitle.setVisibility(View.GONE);
		        hejiTv2.setVisibility(View.GONE);
	    		sortName.setVisibility(View.GONE);
	    		sortNameup.setVisibility(View.GONE);
	    		sortNameTTv.setVisibility(View.VISIBLE);
	    		sortNameTTv.setText("季节");
		        rg_cgdh.clearCheck();
	    		break;
	    	default:
	    		break;
	    	}
	    }
	    
	   //初始化柱状图
	    private void initBarChart() {
	    	// Tapping a bar reaches onValueSelected, which uses the bar's x index as the row index
	    	// in list2.
	    	mChart2.setOnChartValueSelectedListener(this);       //点击商品监听
			mChart2.setDescription(""); // 去掉多余的英文说明
			mChart2.setPinchZoom(false);	// 去掉手指放大缩小数据
			mChart2.setDrawBarShadow(false);
			mChart2.setDrawGridBackground(false);
			mChart2.animateY(3000); // 设置柱状图进场动画时间
			
				
			// 添加图例
			Legend l = mChart2.getLegend();
			// The legend sits inside the chart at its right, with no extra vertical offset or
			// spacing between entries.
			l.setPosition(LegendPosition.RIGHT_OF_CHART_INSIDE);
			l.setTypeface(tf);
			l.setYOffset(0f);
			l.setYEntrySpace(0f);
			l.setTextSize(8f);
			
		 	// 设置X轴
			XAxis xl = mChart2.getXAxis();
			xl.setPosition(XAxisPosition.BOTTOM);	    				//在底部显示
			xl.setSpaceBetweenLabels(0);
			xl.setDrawGridLines(false);							//不显示网格线
			xl.setTypeface(tf);
			// The x axis is hidden; the three-character labels from setData2 reach the user
			// through the marker view and legend rather than on an axis line.
			xl.setEnabled(false);									//不显示x轴
			xl.setAvoidFirstLastClipping(false);
		 
			// Y轴
	    	YAxis leftAxis = mChart2.getAxisLeft();
	    	leftAxis.setTypeface(tf);
	    	// Large axis values are abbreviated by the library formatter, and setSpaceTop reserves
	    	// 30 percent headroom above the tallest bar.
	    	leftAxis.setValueFormatter(new LargeValueFormatter());		//设置数值格式
	    	leftAxis.setDrawGridLines(false);							//不显示网格线
	    	leftAxis.setSpaceTop(30f);									//顶部留白百分比
	    	
	    	mChart2.getAxisRight().setEnabled(false); 					// 隐藏右边 的坐标轴
	   }

	    
	    //初始化饼状图
	    private void initPieChart() {
	    	// Slices are drawn as shares of the whole; value text is later made transparent, so
	    	// the shares show only as slice sizes.
	    	mChart.setUsePercentValues(true);//显示成百分比
			mChart.setDescription(""); // 去掉多余的英文说明
			mChart.setDragDecelerationFrictionCoef(0.95f); // 设置旋转的时候的摩擦系数[0 ~ 1]
			mChart.setCenterTextTypeface(Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf")); // 给饼状图中心圆添加字体
			mChart.setDrawHoleEnabled(true);	// 设置中心是不是空的,中间是否显示遮挡效果
			mChart.setDrawSliceText(false);	//是否设置显示item里面文字
			mChart.setHoleColorTransparent(true);	//设置圆洞为透明色,可以看见背景色
			mChart.setTransparentCircleColor(Color.WHITE); 	// 设置中心圆与圆环之间部分的透视图颜色
			// A hole radius and transparent-circle radius of 0 draw a solid pie even though hole
			// drawing is enabled.
			mChart.setHoleRadius(0f);// 中心圆的半径(占背景色的百分比)
			mChart.setTransparentCircleRadius(0f); 	// 设置透明圆的半径(占背景色的百分比)
 			mChart.setTouchEnabled(true);	// 设置饼图可点击
			mChart.setDrawCenterText(true);	// 设置中心是否显示文字
			mChart.setRotation(0);	// 设置饼形图在起始位置
			mChart.setRotationEnabled(true);// 设置是否支持旋转操作
			mChart.setOnChartValueSelectedListener(this);//点击饼状图中任意一处出现商品的名称
 			mChart.animateXY(1500, 1500, Easing.EasingOption.EaseInOutQuad,Easing.EasingOption.EaseInOutQuad);// 设置饼图加载动画效果
 			Legend l = mChart.getLegend(); // 显示图例
 			l.setPosition(LegendPosition.RIGHT_OF_CHART_INSIDE);
			l.setXEntrySpace(0f);// 设置条目之间的水平间距
			l.setYEntrySpace(0f);// 设置条目之间的垂直间距
			// The pie legend is turned off; the colored yan1view block with the name and quantity
			// texts below the chart takes its place.
			l.setEnabled(false);
			l.setYOffset(0f);
	    }

	    //底下有个显示加载的动态条数形式
	    public void beforeTextChanged(CharSequence s, int start, int count,int after) {
	        // Refreshes the loaded and total counters whenever the search text is about to change.
	        showRecord.setText("" + listSize);
	        totalRecord.setText("" + total);
	    }

	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	String str = s.toString();
	    	// The clear button is shown only while the search box holds text.
	    	if(str.length() > 0) {
	    		clearBtn.setVisibility(View.VISIBLE);
	    	}else {
	    		clearBtn.setVisibility(View.GONE);
	    	}
	    }

	    @Override
		public void onClick(View v) {
	    	if (v.getId() == imgBtn_back.getId()) {
	 			 // Clears the "CXDBORDER" preferences file before leaving; the charts are cleared
	 			 // only if a page ever loaded, since the adapter exists only then.
	 			 getSharedPreferences("CXDBORDER", Context.MODE_PRIVATE).edit().clear().commit();// 清空里面缓存的内容
	 			 if(adapter!=null) {
	 				mChart.clear();
	 				mChart2.clear();
	 			 }
	 			 CacheActivity.finishActivity();
	 		}
	    	 else if (v.getId() == sortNameTTv.getId()) {//第一次点击商品前面的箭头down
	 	    		// The neutral name label starts a name sort only in modes 0 to 2, where the
	 	    		// name column is a ware.
	 	    		if (hzfs==0||hzfs==1||hzfs==2) {
	 	    		getshanpin();
	 	    		sortNameup.setVisibility(View.GONE);
	 	    		sortNameTTv.setVisibility(View.GONE);
	 	    		sortName.setVisibility(View.VISIBLE);
	 	    		sortName.setText("商品");
	 				shanpintag=0;
	 	    		sortid=0;
	 	    		sortType="desc";
	 	    		if(adapter!=null) {
	 	    			adapter.clear();
	 	    		}
	 	    		page=1;
	 	    		date = 1;
		        	new PrepareTask().execute();// 准备异步加载数据
				}
			}else if (v.getId() == sortName.getId()) {//第二次点击商品前面的箭头up
				// Name column cycle: neutral label to descending (sortName shown), sortName to
				// ascending (sortNameup shown), sortNameup back to descending.
				getshanpin();
    			sortName.setVisibility(View.GONE);
    			sortNameTTv.setVisibility(View.GONE);
    			sortNameup.setVisibility(View.VISIBLE);
    			sortNameup.setText("商品");
    			shanpintag=1;
	    		sortid=0;
	    		sortType="asc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			} else if (v.getId() == sortNameup.getId()) {//第三次点击商品前面的箭头down
				getshanpin();
    			sortNameup.setVisibility(View.GONE);
    			sortNameTTv.setVisibility(View.GONE);
    			sortName.setVisibility(View.VISIBLE);
    			sortName.setText("商品");
    			shanpintag=0;
	    		sortid=0;
	    		sortType="desc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == dinghuonochoiceTv.getId()) {//第一次点击调拨量前面的箭头down
				getdinhuo();
    			dinghuo0Tv.setVisibility(View.GONE);
    			dinghuoTv.setVisibility(View.VISIBLE);
    			dinghuonochoiceTv.setVisibility(View.GONE);
    			dinghuotag=0;
	    		sortid=1;
	    		sortType="desc";
	    		if(adapter!=null){
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == dinghuoTv.getId()) {//第二次点击调拨量前面的箭头up
				getdinhuo();
    			dinghuoTv.setVisibility(View.GONE);
    			dinghuo0Tv.setVisibility(View.VISIBLE);
    			dinghuonochoiceTv.setVisibility(View.GONE);
    			dinghuotag=1;
	    		sortid=1;
	    		sortType="asc";
	    		if(adapter!=null){
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == dinghuo0Tv.getId()) {//第三次点击调拨量前面的箭头down
				getdinhuo();
    			dinghuo0Tv.setVisibility(View.GONE);
    			dinghuoTv.setVisibility(View.VISIBLE);
    			dinghuonochoiceTv.setVisibility(View.GONE);
    			dinghuotag=0;
	    		sortid=1;
	    		sortType="desc";
	    		if(adapter!=null){
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == wanchengnochoiceTv.getId()) {//第一次点击完成量前面的箭头down
				getwancheng();
    			wancheng0Tv.setVisibility(View.GONE);
    			wanchengTv.setVisibility(View.VISIBLE);
    			wanchengnochoiceTv.setVisibility(View.GONE);
    			wanchengtag=0;
	    		sortid=2;
	    		sortType="desc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == wanchengTv.getId()) {//第二次点击完成量前面的箭头up
				getwancheng();
    			wanchengTv.setVisibility(View.GONE);
    			wancheng0Tv.setVisibility(View.VISIBLE);
    			wanchengnochoiceTv.setVisibility(View.GONE);
    			wanchengtag=1;
	    		sortid=2;
	    		sortType="asc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == wancheng0Tv.getId()) {//第三次点击完成量前面的箭头down
				getwancheng();
    			wancheng0Tv.setVisibility(View.GONE);
    			wanchengTv.setVisibility(View.VISIBLE);
    			wanchengnochoiceTv.setVisibility(View.GONE);
    			wanchengtag=0;
	    		sortid=2;
	    		sortType="desc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == noDonenochoiceTv.getId()) {//第一次点击未完成量前面的箭头down
				getnodone();
				noDone0Tv.setVisibility(View.GONE);
				noDoneTv.setVisibility(View.VISIBLE);
				noDonenochoiceTv.setVisibility(View.GONE);
				noDonetag=0;
	    		sortid=3;
	    		sortType="desc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == noDoneTv.getId()) {//第二次点击未完成量前面的箭头up
				getnodone();
				noDoneTv.setVisibility(View.GONE);
				noDone0Tv.setVisibility(View.VISIBLE);
				noDonenochoiceTv.setVisibility(View.GONE);
				noDonetag=1;
	    		sortid=3;
	    		sortType="asc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == noDone0Tv.getId()) {//第三次点击未完成量前面的箭头down
				getnodone();
				noDone0Tv.setVisibility(View.GONE);
				noDoneTv.setVisibility(View.VISIBLE);
				noDonenochoiceTv.setVisibility(View.GONE);
				noDonetag=0;
	    		sortid=3;
	    		sortType="desc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == doneRatenochoiceTv.getId()) {//第一次点击完成率前面的箭头down
				getrate();
				doneRate0Tv.setVisibility(View.GONE);
				doneRateTv.setVisibility(View.VISIBLE);
				doneRatenochoiceTv.setVisibility(View.GONE);
				doneRatetag=0;
	    		sortid=4;
	    		sortType="desc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == doneRateTv.getId()) {//第二次点击完成率前面的箭头up
				getrate();
				doneRateTv.setVisibility(View.GONE);
				doneRate0Tv.setVisibility(View.VISIBLE);
				doneRatenochoiceTv.setVisibility(View.GONE);
				noDonetag=1;
	    		sortid=4;
	    		sortType="asc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == doneRate0Tv.getId()) {//第三次点击完成率前面的箭头down
				getrate();
				doneRate0Tv.setVisibility(View.GONE);
				doneRateTv.setVisibility(View.VISIBLE);
				doneRatenochoiceTv.setVisibility(View.GONE);
				doneRatetag=0;
	    		sortid=4;
	    		sortType="desc";
	    		if(adapter!=null) {
	    			adapter.clear();
	    		}
	    		page=1;
	    		date = 1;
	        	new PrepareTask().execute();// 准备异步加载数据
			}else if (v.getId() == imgBtn_filter.getId()) {//跳转到筛选页面
				String sortMame=sortName.getText().toString().trim();
				intent = new Intent();
				intent.setClass(this, CxdbhzzhFilterActivity.class);
				// The date range is passed only on the default path, when this screen built its
				// own 90-day range.
				if(TextUtils.isEmpty(flattag)){
					intent.putExtra("time0", time0);
					intent.putExtra("time1", time1);
				}
				intent.putExtra("hzfs", hzfs);
				intent.putExtra("sortMame", sortMame);
				startActivityForResult(intent, 1);
			}else if (v.getId() == imgBtn_filter2.getId()) {
				// Dialog entries map to grouping modes by index: 0 to hzfs 1, 1 to hzfs 2, 2 to
				// hzfs 6.
				String[] summarywayArray = new String[] { "商品,颜色","商品,颜色,尺码", "季节"};
		 		final ArrayAdapter<String> summaryAdapter = new ArrayAdapter<String>(this,
		 				android.R.layout.select_dialog_singlechoice,
		 				summarywayArray);
		 		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				// Example: with hzfs 2 the dialog opens with "商品,颜色,尺码" (index 1) selected; with
				// hzfs 0 or 5 nothing is selected.
				if (hzfs==1||hzfs==2||hzfs==6) {
					if (hzfs==1) {
						hzfs2=0;
					}else if (hzfs==2) {
						hzfs2=1;
					}else if (hzfs==6) {
						hzfs2=2;
					}
					sumNumber2=hzfs2;
				}else {
					hzfs2=-1;
				}
				
				builder2.setSingleChoiceItems(summaryAdapter, hzfs2,
		 				new DialogInterface.OnClickListener() {
		 					public void onClick(DialogInterface dialog,
		 							int item) {
		 						// A tap is only staged in sumNumber2, and nothing changes until
		 						// OK. Pressing OK without a tap applies the preselected choice,
		 						// or with none preselected, whatever sumNumber2 held before.
		 						sumNumber2 = item;
		 						summaryway = summaryAdapter.getItem(item).toString();
		 					}
		 				});
		 		builder2.setCancelable(false);// 对话框消失设置 点击back按钮不消失
		 		builder2.setPositiveButton("确定",
		 				new DialogInterface.OnClickListener() {
		 					public void onClick(DialogInterface dialog, int id) {
		 						// OK always reloads, even when the chosen mode equals the current
		 						// one.
		 						rg_cgdh.clearCheck();
		 						// Stores the applied index so a later Cancel can put sumNumber
		 						// back; for example, after applying index 1 and then tapping index
		 						// 2 and cancelling, sumNumber returns to 1.
		 						sortNumbertag=1;
		 						sumNumber = sumNumber2;
		 						if(adapter!=null) {
		 							adapter.clear();
		 						}
		 						
		 						sortNumberhzfs=sumNumber;
		 						if (sumNumber==0) {//商品+颜色
		 							hzfs=1;
								}else if (sumNumber==1) {//商品+颜色+尺寸
									hzfs=2;
								}else if (sumNumber==2) {//季节
									hzfs=6;
								}
		 		
		 						page=1;
		 						date = 1;
		 						puthzfs(hzfs);//通过方法给定汇总字段的显示(汇总方式)
		 						new PrepareTask().execute();// 准备异步加载数据
		 					}
		 				});

		 		builder2.setNegativeButton("取消",
		 				new DialogInterface.OnClickListener() {// 点击取消对话框会消失
		 					public void onClick(DialogInterface dialog, int id) {
		 						// Before the first OK there is no applied index to restore, so
		 						// sumNumber is left as it is.
		 						if (sortNumbertag==1) {
		 							sumNumber=sortNumberhzfs;
		 						}
		 								
		 						dialog.cancel();
		 					}
		 				});
		 		AlertDialog ad2 = builder2.create(); 
		        ad2.show();
			} else if (v.getId() == clearBtn.getId()) {
				// Emptying the box reloads only when the shown rows came from a search (date 3);
				// otherwise just the text is cleared.
				searchTxt.setText("");
				if (date == 3) {
					if (adapter!=null) {
						adapter.clear();
						list2.clear();
					}
					page=1;
					date = 1;
	        		new PrepareTask().execute();// 准备异步加载数据

	        	}
			} else if (v.getId() == findBtn.getId()) {
				// Searching applies only to page requests; PrepareTask posts the same totals body,
				// so the totals keep covering the whole filter.
				if(adapter!=null) {
					adapter.clear();
					list2.clear();
				}
				page=1;
	        	date = 3;
	        	new PrepareTask().execute();// 准备异步加载数据
			}
		} 
	
	    /**
	     * 解决ScrollView监听滚动事件和内部ListView、ScrollView之间的冲突
	     */
	    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
	    	// Every scroll passes AttachUtil's answer for the list to the drag layout as its touch
	    	// mode.
	    	drag_layout.setTouchMode(AttachUtil.isAdapterViewAttach(listView));

	        // Example: first visible row 12 with 8 rows on screen gives 20; with 20 items
	        // including the footer, the bottom has been reached.
	        lastVisibleItem = firstVisibleItem + visibleItemCount;
	        this.totalItemCount = totalItemCount;
	    }

	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	        // A page load starts only when the last row is visible and scrolling has stopped.
	        // isLoading blocks a second start until MyTask ends.
	        if (totalItemCount == lastVisibleItem  && scrollState == SCROLL_STATE_IDLE) {
	            if (isLoading == false) {
	            	isLoading = true;
	                footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
	                onLoad();
	            }
	        }
	    }
	    private void onLoad() {
	        // Once every row reported by the server is in list2, the footer is hidden and
	        // isLoading is released with a notice instead of a request.
	        if(list2.size()==total) {
	        	isLoading = false;
	        	footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
	        	Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
	        }
	        else {
				// Otherwise the next page is fetched; isLoading stays true until MyTask finishes.
				new MyTask().execute();
			}
	    }
	    
	    /**
	     * @Title：PrepareTask
	     * @Description：准备异步加载数据
	     * @param 
	     */
	    private class PrepareTask extends AsyncTask<String, Void, Integer> {
	        /**
	         * Result 1 means the totals arrived; 0 covers a server error, a result of 0 or less,
	         * and any exception.
	         */
	        @Override
	        protected void onPostExecute(Integer result) {
	            super.onPostExecute(result);
	            // On failure only the loading dialog is dismissed and no page request follows.
	            if (result == 0) {
	            	LoadingDialog.setLoadingDialogDismiss(dialog);//取消显示对话框
				}else {
					// Zero totals are shown in the underline color; numString also serves later as
					// the denominator of the share shown below the pie.
					if (numString.equals("0")) {
						numTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_underline));
						numTxt.setText("0");
					}else {
						numTxt.setText(numString);
					}
					if (donesString.equals("0")) {
						doneTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_underline));
						doneTxt.setText("0");
					}else {
						doneTxt.setText(donesString);
					}
					if (nodonesString.equals("0")) {
						nodoneTxt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.common_underline));
						nodoneTxt.setText("0");
					}else {
						nodoneTxt.setText(nodonesString);
					}
					// The list is requested only after the totals, so the chart texts always have
					// numString when they need it.
					new MyTask().execute();// 准备异步加载数据

				}
	        }

	        @Override
	        protected Integer doInBackground(String... params) {
	        	// showProgressBar posts to the UI thread, so it is safe to call here from the
	        	// background thread.
	        	showProgressBar();//异步的加载
	        	int resultcode = 0;
	        	try {
					// The default body is rebuilt on every load with descending order and the same
					// 90-day range for both date pairs; the filter path sends the stored jsonData
					// as received.
					if(TextUtils.isEmpty(flattag)){//从主页面那跳转进来的
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("order", "desc");//排序方式 倒序
						jsonObject.put("mindate0", time0);//时间开始
						jsonObject.put("maxdate0", time1);//时间结束
						jsonObject.put("mindate1", time0);//时间开始
						jsonObject.put("maxdate1", time1);//时间结束
						jsonData=jsonObject.toString();
					}
					// 访问服务器获取汇总数据
					String json = HttpUtils.doPost("totalallotorderwc",new JSONObject(jsonData), 0);
					JSONObject jsonObjectShow = new JSONObject(json);
					// A "syserror" field is shown in a prompt dialog, and resultcode stays 0.
					if (jsonObjectShow.has("syserror")) {//判断后台有没有返回错误信息
						final String msg=jsonObjectShow.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								ShowDialog.showPromptDialog(CxdbhzzhActivity.this, "","", msg);
							}
						});
					}else {
						int result=jsonObjectShow.getInt("result");
						if (result > 0) {
							// The three totals are order, finished and unfinished quantity, each
							// passed through ArithUtils.format3 with pattern "#0" before display.
							numString=ArithUtils.format3("#0", jsonObjectShow.getString("TOTALAMT0"));
							donesString=ArithUtils.format3("#0", jsonObjectShow.getString("TOTALAMT1"));
							nodonesString=ArithUtils.format3("#0", jsonObjectShow.getString("TOTALAMT2"));
							resultcode = 1;
						}else {
							final String msg=jsonObjectShow.getString("msg");
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				} catch (Exception e) {
					// Any parse or network failure is only logged, so the task reports 0 and the
					// screen keeps its previous totals.
					e.printStackTrace();
				}
				return resultcode;
			}
	    }
	 
	    
	    /**
	     * @Title：MyTask
	     * @Description：接收后台的数据加载
	     * @param 
	     */
		private class MyTask extends AsyncTask<String, List<String>, List<Jxchz>> {
			@Override
			protected void onPreExecute() {// 在doInBackground方法之前执行、、线程开始前的初始化工作
				super.onPreExecute();
				// isLoading stays set while the request runs, so a later idle scroll to the
				// bottom queues no other page.
				isLoading = true;//在上拉虚拟条
			}

			@Override
			protected void onPostExecute(List<Jxchz> result) {
				super.onPostExecute(result);
				// The loading dialog and footer row are hidden on both success and failure.
				LoadingDialog.setLoadingDialogDismiss(dialog);//取消显示对话框
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
				// A null result covers a server error, a total of 0 and any exception; in those
				// cases only isLoading and the counters are updated.
				if(!(result==null)){
					// New rows then start from whatever offset addHViews copies from the last
					// registered scroll view.
					slapTag = 0;
					
					// list2 accumulates every page loaded so far, and the rows of this page are
					// joined to it here. The adapter, the charts and the marker view therefore all
					// read the same list.
					list2.addAll(result);
					result = list2;
					listSize = list2.size();//获取listView刷新后的数据
					// The list height is measured here, when the adapter is first created, from
					// the rows of the first page.
					if (adapter == null) {
						adapter = new CgdhwchjAdapter(CxdbhzzhActivity.this, result);
						listView.setAdapter(adapter);
						setListViewHeightBasedOnChildren(listView);//计算listView的高度
					} else {
						adapter.updateData(result);
					}
					
					showRecord.setText("" + listSize);// 显示加载的条目(底下形式)
			        totalRecord.setText("" + total);// 总条数
			        
					// isLoading is released only after the new rows are in, so the next idle
					// scroll to the bottom can ask for another page.
					isLoading = false;
					mChart.setTouchEnabled(true);
					mChart2.setTouchEnabled(true);
					// setData must run before initFirstDate, which reads the pie chart's color
					// array.
					setData(10);// 设置饼状图
					setData2();// 设置柱状图
					initFirstDate();//由返回的数据，对饼图部分简单的统计显示
					
				}else {
					isLoading = false;
					listSize = list2.size();// 获取listView刷新后的数据
					showRecord.setText("" + listSize);// 显示加载的条目(底下形式)
			        totalRecord.setText("" + total);// 总条数
				}
			}

			@Override
			protected List<Jxchz> doInBackground(String... params) {
				// The same dialog covers both the first page and later scroll loads.
				showProgressBar();//在进度条上转转转
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					// Paging uses the page counter with Constants.ROWS rows per page; sortid and
					// sortType pick the server-side order.
					jsonObject.put("page", page);
					jsonObject.put("rows", Constants.ROWS);
					jsonObject.put("sortid", sortid); // 排序列
					jsonObject.put("order", sortType); // 排序方式
					// The search text is read from the box at request time, so text typed after
					// the find tap still applies to later pages.
					if (date == 3) { // 查找时带上搜索内容
						jsonObject.put("findbox", searchTxt.getText().toString().trim());
					}
					// grouplist and sortlist follow hzfs; modes 3 and 4 send neither field.
					if (hzfs==0) {//商品
						jsonObject.put("grouplist", "a.wareid,b.wareno,b.warename,b.imagename0");
						jsonObject.put("sortlist", "WARENO asc");
					}else if (hzfs==1) {//商品+颜色
						jsonObject.put("grouplist", "a.wareid,b.wareno,b.warename,b.imagename0,a.colorid,c.colorname");
						jsonObject.put("sortlist", "WARENO asc");
					}else if (hzfs==2) {//商品+颜色+尺寸
						jsonObject.put("grouplist", "a.wareid,b.wareno,b.warename,b.imagename0,a.colorid,c.colorname,a.sizeid,d.sizename");
						jsonObject.put("sortlist", "WARENO asc");
					}else if (hzfs==5) {//类型
						jsonObject.put("grouplist", "b.typeid,f.fullname,f.typename");
						jsonObject.put("sortlist", "TYPENAME asc");
					}else if (hzfs==6) {
						jsonObject.put("grouplist", "b.seasonname");
						jsonObject.put("sortlist", "SEASONNAME asc");
					}
					// 访问服务器获取列表数据
					String json = HttpUtils.doPost("listallotorderwc",jsonObject, 0);
					JSONObject jsonObjectShow = new JSONObject(json);
					if (jsonObjectShow.has("syserror")) {
						final String msg=jsonObjectShow.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								ShowDialog.showPromptDialog(CxdbhzzhActivity.this, "", "", msg);
							}
						});
					}else {
						// total is stored even when it is 0, so the counters and onLoad see an
						// empty result.
						total = jsonObjectShow.getInt("total");
						if (total > 0) {
							// The page advances only when rows were reported, so a failed or empty
							// response repeats the same page on the next try.
							page++;
							JSONArray jsonArray = jsonObjectShow.getJSONArray("rows");
							// This page's rows, joined to the shown list on the UI thread.
							ArrayList<Jxchz> list2 = new ArrayList<Jxchz>();
							for (int i = 0; i < jsonArray.length(); i++) {
								// The loop reuses jsonObjectShow for each row and the wareNo,
								// wareName and amount fields as scratch values.
								jsonObjectShow = jsonArray.getJSONObject(i);
								// Field names differ by mode: ware rows carry WARENO, WARENAME,
								// IMAGENAME0 and WAREID, while the other modes use their own id
								// and name fields and no image.
								switch (hzfs) {
								case 0://商品
									wareNo = jsonObjectShow.getString("WARENO");
									wareName = jsonObjectShow.getString("WARENAME");
									orderAmount=jsonObjectShow.getString("AMOUNT0");
									finishAmount=jsonObjectShow.getString("AMOUNT1");
									unfinishAmount=jsonObjectShow.getString("AMOUNT2");
									imageurl =jsonObjectShow.getString("IMAGENAME0");
									ratewc = jsonObjectShow.getString("RATEWC");
									wareId = jsonObjectShow.getString("WAREID");
									// The adapter reads these values back with getQichu as order
									// quantity, getCaigou as finished, getCaigouth as unfinished,
									// getQimo as the rate, getPankui as the image name and
									// getJingxiao as the ware id.
									jxchz = new Jxchz(wareName,wareNo,orderAmount,finishAmount,unfinishAmount);
									jxchz.setPankui(imageurl);
									jxchz.setQimo(ratewc);
									jxchz.setJingxiao(wareId);
									list2.add(jxchz);
									break;
								case 1://商品+颜色
									wareNo = jsonObjectShow.getString("WARENO");
									wareName = jsonObjectShow.getString("WARENAME");
									colorName= jsonObjectShow.getString("COLORNAME");
									orderAmount=jsonObjectShow.getString("AMOUNT0");
									finishAmount=jsonObjectShow.getString("AMOUNT1");
									unfinishAmount=jsonObjectShow.getString("AMOUNT2");
									imageurl =jsonObjectShow.getString("IMAGENAME0");
									ratewc = jsonObjectShow.getString("RATEWC");
									wareId = jsonObjectShow.getString("WAREID");
									jxchz = new Jxchz(wareName,wareNo,colorName,orderAmount,finishAmount,unfinishAmount);
									jxchz.setPankui(imageurl);
									jxchz.setQimo(ratewc);
									jxchz.setJingxiao(wareId);
									list2.add(jxchz);
									break;
								case 2://商品+颜色+尺寸
									wareNo = jsonObjectShow.getString("WARENO");
									wareName = jsonObjectShow.getString("WARENAME");
									colorName= jsonObjectShow.getString("COLORNAME");
									sizeName= jsonObjectShow.getString("SIZENAME");
									orderAmount=jsonObjectShow.getString("AMOUNT0");
									finishAmount=jsonObjectShow.getString("AMOUNT1");
									unfinishAmount=jsonObjectShow.getString("AMOUNT2");
									imageurl =jsonObjectShow.getString("IMAGENAME0");
									ratewc = jsonObjectShow.getString("RATEWC");
									wareId = jsonObjectShow.getString("WAREID");
									jxchz = new Jxchz(wareName,wareNo,colorName,sizeName,orderAmount,finishAmount,unfinishAmount);
									jxchz.setPankui(imageurl);
									jxchz.setQimo(ratewc);
									jxchz.setJingxiao(wareId);
									list2.add(jxchz);
									break;
								case 3://店铺
									// Shop, brand, type and season rows get an empty image name,
									// which getView treats as having no picture.
									wareNo = jsonObjectShow.getString("HOUSEID");
									wareName = jsonObjectShow.getString("HOUSENAME");
									orderAmount=jsonObjectShow.getString("AMOUNT0");
									finishAmount=jsonObjectShow.getString("AMOUNT1");
									unfinishAmount=jsonObjectShow.getString("AMOUNT2");
									ratewc = jsonObjectShow.getString("RATEWC");
									jxchz = new Jxchz(wareName,wareNo,orderAmount,finishAmount,unfinishAmount);
									jxchz.setPankui("");
									jxchz.setQimo(ratewc);
									list2.add(jxchz);
									break;
								case 4://品牌
									wareNo = jsonObjectShow.getString("BRANDID");
									wareName = jsonObjectShow.getString("BRANDNAME");
									orderAmount=jsonObjectShow.getString("AMOUNT0");
									finishAmount=jsonObjectShow.getString("AMOUNT1");
									unfinishAmount=jsonObjectShow.getString("AMOUNT2");
									ratewc = jsonObjectShow.getString("RATEWC");
									jxchz = new Jxchz(wareName,wareNo,orderAmount,finishAmount,unfinishAmount);
									jxchz.setPankui("");
									jxchz.setQimo(ratewc);
									list2.add(jxchz);
									break;
								case 5://类型
									wareNo = jsonObjectShow.getString("TYPEID");
									wareName = jsonObjectShow.getString("FULLNAME");
									orderAmount=jsonObjectShow.getString("AMOUNT0");
									finishAmount=jsonObjectShow.getString("AMOUNT1");
									unfinishAmount=jsonObjectShow.getString("AMOUNT2");
									ratewc = jsonObjectShow.getString("RATEWC");
									jxchz = new Jxchz(wareName,wareNo,orderAmount,finishAmount,unfinishAmount);
									jxchz.setPankui("");
									jxchz.setQimo(ratewc);
									list2.add(jxchz);
									break;
								case 6://季节
									// Season rows use the server's ROWNUMBER as their code.
									wareNo = jsonObjectShow.getString("ROWNUMBER");
									wareName = jsonObjectShow.getString("SEASONNAME");
									orderAmount=jsonObjectShow.getString("AMOUNT0");
									finishAmount=jsonObjectShow.getString("AMOUNT1");
									unfinishAmount=jsonObjectShow.getString("AMOUNT2");
									ratewc = jsonObjectShow.getString("RATEWC");
									jxchz = new Jxchz(wareName,wareNo,orderAmount,finishAmount,unfinishAmount);
									jxchz.setPankui("");
									jxchz.setQimo(ratewc);
									list2.add(jxchz);
									break;
								}
							}
							return list2;
						}else {
							// With no rows the charts stop taking touches, since onValueSelected
							// would index into an empty list.
							runOnUiThread(new Runnable() {
								public void run() {
									mChart.setTouchEnabled(false);
									mChart2.setTouchEnabled(false);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		}
		//去除重复数据
		private List<Jxchz> removeRepetition(List<Jxchz> list) {
			 // Drops repeated rows by Jxchz equality, keeping the first occurrence of each in its
			 // original order, and rewrites the given list in place before returning it.
			 List<Jxchz> newList = new ArrayList<Jxchz>();
				HashSet<Jxchz> set = new HashSet<Jxchz>();
				for (Iterator<Jxchz> ite = list.iterator(); ite.hasNext();) {
					Jxchz vip = ite.next();
					if (set.add(vip)) {
						newList.add(vip);
					} 
				}
				list.clear();
				list.addAll(newList);
		      return list;
		}

		
		/**
		 * 商品调拨分析对应listView的Adapter
		 */
		public class CgdhwchjAdapter extends BaseAdapter {

			private Context context;
			private List<Jxchz> list;
			private LayoutInflater flater;
			//构造函数
			public CgdhwchjAdapter(Context context,List<Jxchz> list) {
				// After the first page this list is list2 itself, so the adapter and the activity
				// share one list.
				this.context = context;
		        this.list = list;
		        this.flater = LayoutInflater.from(context);// 实例化加载xml方法
			}
			
	        public int getCount() {
	            return list.size();
	        }

	        public Object getItem(int position) {
	            return list.get(position);
	        }
	        
			public void clear(){
				// Both lists are cleared so that a reload starts from nothing even when the
				// adapter was later handed a different list.
				list.clear();
				list2.clear();
				notifyDataSetChanged();//数据改变后的通知
			}

	        public long getItemId(int position) {
	            return position;
	        }
	        
	        /**
	         * @Title：updateData
	         * @Description 更新list数据并且刷新
	         * @param list
	         */
	        public void updateData(List<Jxchz> list) {
	            // Only the reference is swapped; the caller passes list2, so no copy is made.
	            this.list = list;
	            this.notifyDataSetChanged();// 通知改变数据
	        }

	        public View getView(final int position, View convertView, ViewGroup parent) {
	        	ViewHolder viewHolder = null;
	            // Rows are inflated afresh on every call, so no view is recycled. Each row's
	            // scroll view is registered through addHViews so it scrolls with the header, and a
	            // discarded row's scroll view is unregistered first.
	            if (convertView != null) {
	            	// A recycled row's scroll view leaves the sync list before its replacement row
	            	// is registered.
	            	mHScrollViews.remove(convertView.findViewById(R.id.scroll_item));
	            }
	            if (true) {// 每次都重新加载条目布局
	            	viewHolder = new ViewHolder();
	            	convertView = flater.inflate(R.layout.activity_cxdb_item, null);
	                addHViews((DBDHScollView) convertView.findViewById(R.id.scroll_item));// 加入横向同步滚动
	                viewHolder.imageShow = (ImageView)convertView.findViewById(R.id.listitem_image);// 显示图片
	                viewHolder.sortTxt = (TextView) convertView.findViewById(R.id.sortNum);// 商品编号
	                viewHolder.numberTxt = (TextView) convertView.findViewById(R.id.sortname);// 商品名称
	                viewHolder.numberRadioTxt = (TextView) convertView.findViewById(R.id.number);//调拨量
	                viewHolder.retailRadioTxt = (TextView) convertView.findViewById(R.id.numberradio);//完成量
	                viewHolder.sort4Txt = (TextView) convertView.findViewById(R.id.retailradio);//未完成量
	                viewHolder.sort5Txt = (TextView) convertView.findViewById(R.id.retailradioa1);//完成比
	                viewHolder.showImgllLayout=(LinearLayout) convertView.findViewById(R.id.llk);
	                viewHolder.RelativeLayout2=(LinearLayout) convertView.findViewById(R.id.llk2);
	                viewHolder.RelativeLayout1=(LinearLayout) convertView.findViewById(R.id.RelativeLayout2);
	                // The row position is stored on the code text view.
	                viewHolder.sortTxt.setTag(position);//添加的位置点标记，监听后获取下标
	                convertView.setTag(viewHolder);//加入界面元素标志
	            }else {
	            	viewHolder = (ViewHolder) convertView.getTag();
				}
	            final Jxchz jgfx = list.get(position);//获取list的一个对象
	            // Quantities are strings from the server; a value of exactly "0" is drawn in the
	            // underline color.
	            orderQty=jgfx.getQichu();//调拨量
	            if (orderQty.equals("0")) {
	            	orderQty="0";
	            	viewHolder.numberRadioTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
	            }
	            viewHolder.numberRadioTxt.setText(orderQty);//显示调拨量
            	finishQty=jgfx.getCaigou();//获取完成量
            	if (finishQty.equals("0")) {
            		viewHolder.retailRadioTxt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
            		viewHolder.retailRadioTxt.setText("0");
				}else {
					viewHolder.retailRadioTxt.setText(finishQty);//显示完成量
				}
            	if (jgfx.getCaigouth().equals("0")) {
            		viewHolder.sort4Txt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
        			viewHolder.sort4Txt.setText("0");//未完成量
				}else {
					viewHolder.sort4Txt.setText(jgfx.getCaigouth());//未完成量
				}
            	qimoRate=jgfx.getQimo();//完成比
            	// Both "0.00" and "0" count as a zero rate; the rate is always shown with a "%"
            	// suffix.
            	if (qimoRate.equals("0.00")||qimoRate.equals("0")) {
						viewHolder.sort5Txt.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
					}
					viewHolder.sort5Txt.setText(qimoRate+"%");
				
				// Pictures exist only in ware modes 0 to 2; Glide loads them from
				// Constants.IMAGE_HOST plus the image name, and an empty name shows the default
				// photo.
				if(hzfs==0||hzfs==1||hzfs==2){//图片
					if (!(jgfx.getPankui().equals(""))) {
						Glide.with(context)
						.load(Constants.IMAGE_HOST + jgfx.getPankui())
						.crossFade()
						.into(viewHolder.imageShow);
					}else {
						viewHolder.imageShow.setImageResource(R.drawable.default_photo);//显示默认的图片
					}
					// Tapping the picture opens the image screen only when the row has an image
					// name.
					viewHolder.showImgllLayout.setOnClickListener(new OnClickListener() {
	    				public void onClick(View v) {
	    					if (!(jgfx.getPankui().equals(""))) {
	        					Intent intent = new Intent(context,OrderMeetImageActivity.class);
	        					intent.putExtra("id", jgfx.getJingxiao());
	        					intent.putExtra("imagename", jgfx.getPankui());
	        					intent.putExtra("warename", jgfx.getSort1());
	        					// The ware code sits in getRetail in mode 0 and in getSort2 in
	        					// modes 1 and 2, matching what the code column shows.
	        					if (hzfs==0) {//为商品设置货号
	        						intent.putExtra("wareno", jgfx.getRetail());
								}else {
									intent.putExtra("wareno", jgfx.getSort2());
								}
	        					context.startActivity(intent);
							}
	    					
	    				}
	    			});
				}
	            
	            // 根据之前传入的对象显示数据
	            switch (hzfs) {
				// Modes 1 and 2 fill extra color and size columns that are looked up only in those
				// modes.
				case 0://商品
					viewHolder.sortTxt.setText(jgfx.getRetail());
					viewHolder.numberTxt.setText(jgfx.getSort1());
					break;
				case 1://商品+颜色
					viewHolder.sortTxt.setText(jgfx.getSort2());
					viewHolder.numberTxt.setText(jgfx.getSort1());
					viewHolder.sort2Txt = (TextView) convertView.findViewById(R.id.sort2_item);
					viewHolder.sort2Txt.setVisibility(View.VISIBLE);
					viewHolder.sort2Txt.setText(jgfx.getRetail());
					break;
				case 2://商品+颜色+尺寸
					viewHolder.sortTxt.setText(jgfx.getSort2());
					viewHolder.numberTxt.setText(jgfx.getSort1());
					viewHolder.sort2Txt = (TextView) convertView.findViewById(R.id.sort2_item);
					viewHolder.sort2Txt.setVisibility(View.VISIBLE);
					viewHolder.sort3Txt = (TextView) convertView.findViewById(R.id.sort3_item);
					viewHolder.sort3Txt.setVisibility(View.VISIBLE);
					viewHolder.sort2Txt.setText(jgfx.getSort3());
					viewHolder.sort3Txt.setText(jgfx.getRetail());
					break;
				// Shop, brand, type and season rows hide both the code column and the picture and
				// show just the name.
				default:
					viewHolder.sortTxt.setVisibility(View.GONE);
					viewHolder.showImgllLayout.setVisibility(View.GONE);
					viewHolder.numberTxt.setText(jgfx.getSort1());
					break;
				}
	            return convertView;
	        }

	        /**
	         * Holds the views found in a freshly inflated row, stored on the row as its tag.
	         */
	        class ViewHolder {
	            LinearLayout RelativeLayout1;
	            LinearLayout RelativeLayout2;
	            ImageView imageShow; // 显示图片
	            TextView numberRadioTxt;
		        TextView sortTxt;
		        TextView numberTxt;
		        TextView retailRadioTxt;
		        TextView sort2Txt;
		        TextView sort3Txt;
		        TextView sort4Txt;
		        TextView sort5Txt;
		        LinearLayout showImgllLayout;
	        }
	    }

		/**
		 * Scratch values written by getView for each row.
		 */
		private String qimoRate;
		private String orderQty;
		private String finishQty;		
		
		/**
		 * @Title：showProgressBar
		 * @Description：在进度条上转转转
		 * @param 
		 */
		private void showProgressBar() {
		    // Creates the loading dialog on first use and reuses it after that, showing it again
		    // only if it is not already on screen.
		    runOnUiThread(new Runnable() {
		        public void run() {
		            if (dialog == null) {
		                dialog = LoadingDialog.getLoadingDialog(CxdbhzzhActivity.this);
		                dialog.show();
		            }else {
		            	if (!dialog.isShowing()) {
							dialog.show();
						}
					}
		        }
		    });
		}

		/**
		 * No action is taken when a chart selection is cleared.
		 */
		public void onNothingSelected() {
		}
		
		/**
		 * @Title：onValueSelected
		 * @Description：点击商品出现的状态
		 * @param @param e
		 * @param @param dataSetIndex
		 * @param @param h
		 */
		public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
			// Bar entries map straight to list2 rows; pie entries use the pie's own labels, where
			// index 9 is the merged "其他" slice.
			boolean bar = e instanceof BarEntry;
			nameTxt.setText(bar ? list2.get(e.getXIndex()).getSort1() : mChart.getXValue(e.getXIndex()));//点击饼图显示的商品
	    	// The merged slice shows sum1, the combined order quantity of rows from index 9 on,
	    	// instead of a single row's quantity.
	    	if(!bar && (mChart.getXValue(e.getXIndex())).toString().trim().equals("其他")){
	    		rateTxt.setText(" 订货数" + String.valueOf(sum1).toString());//合并"其他"显示数据
	    	}else{
	    		String s = list2.get(e.getXIndex()).getQichu();
	    		rateTxt.setText(" 订货数" + s);//非合并"其他"显示数据
	    	}
	    	rateTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
			// The color block matches the touched element: the bar data set's color, or the pie
			// color at that slice index.
			yan1view.setBackgroundColor(bar ? mChart2.getData().getDataSetByIndex(dataSetIndex).getColor(e.getXIndex()) : mChart.getData().getColors()[e.getXIndex()]);//显示饼状图当前区域颜色块
			yan1view.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
			//订货完成百分比处理
			if (!bar && (mChart.getXValue(e.getXIndex())).toString().trim().equals("其他")) {
				if (numString.equals("0")) {
					numberTxt.setText(" 订货完成占比0.00%");
				}else{
					// Example: sum1 25 against a total of 200 gives a quotient of 0.1250 and a
					// displayed share of 12.50%.
					String s4 = ArithUtils.div((String.valueOf(sum1)).toString(), numString, 4);
					numberTxt.setText(" 订货完成占比"+getzanbi2(s4)+"%");
				}
			}else {
				if (numString.equals("0")) {
					numberTxt.setText(" 订货完成占比0.00%");
				}else{
					String s2 = ArithUtils.div(list2.get(e.getXIndex()).getQichu(), numString, 4);
					numberTxt.setText(" 订货完成占比"+getzanbi2(s2)+"%");
				}
			}
			numberTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
		}

		
		public static int dip2px(Context context, float dpValue) {
		    // Example: 95dp at density 1.5 gives 142.5 + 0.5 = 143.0, which is cast to 143px; the
		    // added 0.5 rounds to the nearest pixel.
		    final float scale = context.getResources().getDisplayMetrics().density;
		    return (int) (dpValue * scale + 0.5f);
		}
		/**
		 * @Title：setListViewHeightBasedOnChildren
		 * @Description：获取/编辑ListView的高度
		 * @param @param listView
		 */
		public void setListViewHeightBasedOnChildren(ListView listView) {
	        // 获取ListView对应的Adapter
	        ListAdapter listAdapter = listView.getAdapter();
	        // No adapter, no change in height.
	        if (listAdapter == null) {
	            return;
	        }

	        int totalHeight = 0;
	        // Each row is built with getView and measured without limits; with this adapter every
	        // such call also adds a new row scroll view to mHScrollViews.
	        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
	            View listItem = listAdapter.getView(i, null, listView);
	            listItem.measure(0, 0); // 计算子项View 的宽高
	            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	        }


	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // Example: 3 rows of 120px with 2px dividers give 360 + 2 × 2 = 364px.
	        params.height = totalHeight+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
	        int left = 10;
	        int top = 10;
	        int right = 10;
	        int bottom = 10;
	        // The cast requires the list's layout params to support margins; 10px margins are set
	        // on all four sides.
	        MarginLayoutParams mlp = (MarginLayoutParams) params;
	        mlp.setMargins(left, top, right, bottom);
	        // listView.getDividerHeight()获取子项间分隔符占用的高度
	        // params.height最后得到整个ListView完整显示需要的高度
	        listView.setLayoutParams(params);

	    }

		/**
		 * @Title：initFirstDate
		 * @Description：由返回的数据，对饼图下半部分简单的统计显示第一个商品
		 * @param 
		 */
		private void initFirstDate() {
			 // With an empty list nothing is changed, so the texts keep what they showed before.
			 if (list2.size() > 0) {
				nameTxt.setText(list2.get(0).getSort1());//商品名称
				String s = list2.get(0).getQichu();//订货数
				rateTxt.setText(" 订货数" + s);//订货数
				rateTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
				// The first row always matches pie slice 0, so it takes the first color.
				yan1view.setBackgroundColor(mChart.getData().getColors()[0]);//显示第一个区域颜色块
				yan1view.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
				
				//订货完成百分比的处理
				if (numString.equals("0")) {
					numberTxt.setText(" 订货完成占比0.00%");
				}else{
					String s1 = ArithUtils.div(list2.get(0).getQichu(), numString, 4);
					numberTxt.setText(" 订货完成占比"+getzanbi2(s1)+"%");
					numberTxt.setPadding(mChart.getPaddingLeft(), 0, 0, 0);
				}
			}
		}
		
		/**
	     * @Title：setData
	     * @Description：设置饼状图
	     * @param @param range要显示的范围
	     */
	    public void setData(float range) {
			// Every slice value is quantity × range + range / 5, so with range 10 a quantity of 0
			// gives 2 and 30 gives 302; the extra term keeps zero rows visible as slices.
			float mult = range;  //饼状图填充的范围的大小，越大要显示的区域越大
			sum1=0;
			sum2=0;
	    	//设置和加载饼状图数据
			ArrayList<Entry> yValues = new ArrayList<Entry>();
			// Integer.parseInt requires each order and finished quantity to be a whole-number
			// string.
			for (int i = 0; i < list2.size(); i++) {//暴露给控件参数设定
				String number = "";
				// Rows 0 to 8 get their own slices, and every later row is added into sum1 and
				// sum2.
				if (i <= 8) {
					number = list2.get(i).getQichu();//订货量
					Integer s = Integer.parseInt(number);
					yValues.add(new Entry(s * mult + mult / 5, i));
				}else{
					sum1+=Integer.valueOf(list2.get(i).getQichu());
					sum2+=Integer.valueOf(list2.get(i).getCaigou());
				}
			}
			
			// With 9 or more rows a tenth slice at index 9 stands for the rest; with exactly 9
			// rows it holds only the base value, since sum1 is still 0.
			if (list2.size() >= 9) {
				yValues.add(new Entry(sum1 * mult + mult / 5, 9));
			}
			
			// 饼图显示的商品名称
			List<String> xValues = new ArrayList<String>();
			for (int i = 0; i < list2.size(); i++) {
				if (i <= 8) {
					xValues.add(list2.get(i).getSort1());//商品名称
				}
			}
			
			// The labels stay index-aligned with the slices: up to 9 names, then "其他" at index 9.
			if (list2.size() >= 9) {
				xValues.add("其他");
			}
			
			PieDataSet dataSet = new PieDataSet(yValues, "");//饼图显示的内容
			dataSet.setSliceSpace(0f); // 设置饼块之间的间隔
			dataSet.setSelectionShift(6f);//选中态之间的间距，点击时放大的饼块

			// 为DataSet中的数据添加颜色
			int[] colors = new int[10];
			for (int i = 0; i < 10; i++) {
				colors[i] = AppUtility.CHART_COLORS[i];//设置饼块颜色（暴露给控件设计）
			}
			dataSet.setColors(colors);

			// Labels and values become one pie data set; value text is transparent, so the
			// PercentFormatter output is not visible.
			PieData data = new PieData(xValues, dataSet);
			data.setValueFormatter(new PercentFormatter());
			data.setValueTextSize(12f);
			data.setValueTextColor(Color.TRANSPARENT);//饼图中不显示数据
			data.setValueTypeface(tf);
		    if(data.getDataSetCount()==0) {
		    	mChart.setCenterText("");
		    }
			mChart.setData(data);
			mChart.invalidate();
	    }
	    
	    /**
	     * @Title：setData2
	     * @Description：设置柱状图
	     */
	    public void setData2() {
	    	// A new marker view is built on every refresh so it reads the current list2.
	    	mv = new MyMarkerView2(getApplicationContext(), list2,R.layout.custom_marker_view);
	 		mChart2.setMarkerView(mv);
	 		
		    ArrayList<String> xValues = new ArrayList<String>();
			// Bars cover rows 0 to 9; a name longer than 3 characters is cut to its first 3, so
			// "ABCDEF" becomes "ABC".
			for (int i = 0; i < list2.size(); i++) {
				if (i <= 9) {
					if(list2.get(i).getSort1().length()<=3){
						xValues.add(list2.get(i).getSort1());
					}else{
						xValues.add(list2.get(i).getSort1().substring(0,3));
					}
				}
			}
			// Two bars per row: order quantity and finished quantity, both with x index i so a
			// tapped bar maps back to list2.get(i).
			ArrayList<BarEntry> yValues1 = new ArrayList<BarEntry>();
			ArrayList<BarEntry> yValues2 = new ArrayList<BarEntry>();
			for (int i = 0; i < list2.size(); i++) {
				if (i <= 9) {
					String value = list2.get(i).getQichu();
					yValues1.add(new BarEntry(Integer.parseInt(value), i));
				}
			}
			for (int i = 0; i < list2.size(); i++) {
				if (i <= 9) {
					String value = list2.get(i).getCaigou();
					yValues2.add(new BarEntry(Integer.parseInt(value), i));
				}
			}
	
			BarDataSet set4; // 数据1的集合
			BarDataSet set5; // 数据2的集合
			set4 = new BarDataSet(yValues1, "采购数量");
			set4.setColor(Color.rgb(225, 113, 167));
			set5 = new BarDataSet(yValues2, "完成数量");
			set5.setColor(Color.rgb(255, 203, 95));
			
	
			ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
			dataSets.add(set4);
			dataSets.add(set5);
	
			// Both data sets share the truncated labels, and the result is drawn at once with
			// invalidate.
			BarData data = new BarData(xValues, dataSets);
			data.setValueTypeface(tf);
			mChart2.setData(data);
			mChart2.invalidate();
	    }
	   
	    
		/**
		 * Any registered scroll view that moves drags all the others to the same offset, except
		 * mTouchView.
		 */
		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {// 上下和左右同步
			for (DBDHScollView scrollView : mHScrollViews) {  
                //防止重复滑动  
				if (mTouchView != scrollView )  
					scrollView.smoothScrollTo(l, t);  
             }  
		     
		}

         public void addHViews(final DBDHScollView hScrollView) {  
   		    // A new row takes the horizontal offset of the last registered scroll view, so it
   		    // appears in line with the columns already shown.
   		    if (!mHScrollViews.isEmpty()) {  
   		        int size =mHScrollViews.size();  
   		        // The last registered view is the header or footer before any rows exist, and the
   		        // newest row after that.
   		        final DBDHScollView scrollView = mHScrollViews.get(size - 1);  // 集合中最后一个
   		        final int scrollX = scrollView.getScrollX();  
   		        
   		        // 记录最近一次非零的横向滚动位置
   		        if (scrollX != 0) {  	  
   		            slapTag = scrollX;
   		        }  
   		        // Scrolling is posted to the list so it runs after the new row has been laid out.
   		        listView.post(new Runnable() {  
   		            @Override  
   		            public void run() {  
   		            	// Example: if the last view sits at 0 but an earlier one reached 240,
   		            	// slapTag is 240 and the new row moves there; if the last view sits at
   		            	// 180, the row moves to 180.
   		            	if (scrollX == 0) {  
							hScrollView.scrollTo(slapTag, 0);
							
						} else {  
							hScrollView.scrollTo(scrollX, 0);
						}  
   		            }  
   		        });  
   		    }  
   		    //添加新的HScrollView到"集合"  
   		    mHScrollViews.add(hScrollView);  
   		}  
         
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean flag = true;  
		 	// Back mirrors the back button: it clears "CXDBORDER", clears the charts if a page
		 	// loaded, closes the activity and consumes the key.
		 	if (keyCode == KeyEvent.KEYCODE_BACK) {//当点击的键为KEYCODE_BACK时关闭页面
		 		getSharedPreferences("CXDBORDER", Context.MODE_PRIVATE).edit().clear().commit();// 清空里面缓存的内容
		 		if(adapter!=null) {
		 			mChart.clear();
		 			mChart2.clear();
		 		}
		 		 CacheActivity.finishActivity();
			}else {
				// Every other key goes to the default handling, and its result is returned.
				flag = super.onKeyDown(keyCode, event);
			}
		 	return flag;
		}

		/**
	     * @Title：getzanbi2
	     * @Description：获取/编辑百分比
	     * @param @param zanbString
	     */
	    private String getzanbi2(String zanbString){
	    	String n3="";
	    	DecimalFormat df2 = new DecimalFormat("#0.00");
			// Turns a quotient string into a percentage with two decimals; the zero forms give
			// "0.00" and "1.00" gives "100.00".
			if (zanbString.equals("0.00")||zanbString.equals("0") || zanbString.equals("0.000")) {
				n3 = "0.00";
			}else if(zanbString.equals("1.00")){
				n3 = "100.00";
			}else if (!(zanbString.equals("0.00") || zanbString.equals("0.000") || zanbString.equals("1.00"))) {
				// Example: "0.4567" parses to 0.4567, times 100 is 45.67, formatted as "45.67";
				// "1.0000" also ends here and gives "100.00".
				n3 = df2.format(Double.parseDouble(zanbString) * 100);
			}
			return n3;
	    }
	    
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Only result code 7 from the filter screen is handled, and the request code is not
	        // checked.
	        switch (resultCode) {
	        case 7:
	        	// The returned flattag is not empty, so PrepareTask posts the returned json as the
	        	// totals body.
	        	strURI = data.getStringExtra("strURI");
	        	flattag = data.getStringExtra("flattag");
	        	jsonData=data.getStringExtra("json");
	        	// Grouping, sort column and direction are kept; only the page, the list and the
	        	// chart texts are reset.
	        	page=1;
	        	// The charts and the "--" placeholders are reset only when a page had been loaded
	        	// before.
	        	if(adapter!=null) {
	        		adapter.clear();
	        		mChart.clear();
	        		mChart2.clear();
	        		nameTxt.setText("--");
					rateTxt.setText("--");
					numberTxt.setText("--");
	        	}
	        	// Reloads totals first, then page 1 of the list under the new filter.
	        	new PrepareTask().execute();
	        	break;
	        default:
	            break;
	        }
	    }
}
