/*
 * Shows a table of wares with one sales and stock column pair per house, loaded page by page from
 * the server. onCreate reads the query settings from the Intent and builds the fixed views, then
 * runs PrepareTask. PrepareTask posts the "json" extra to totalxskczy, fills totalList with the
 * house columns and keeps sumlist; on success it builds the header and footer cells and starts
 * MyTask. MyTask posts page, hzfs, sumlist, grouplist and a sort clause to listxskczy, turns each
 * returned row into a map keyed by house name, and appends it to infoList behind XskcmxAdapter. An
 * idle scroll at the list's end starts the next MyTask until infoList holds total rows, while the
 * header, footer and row scrollers in mHScrollViews are kept at one horizontal offset.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FontFitTextView;
import com.calsatro.skydstore.view.XskcmxScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class XskcmxlActivity extends BaseActivity {
	private TextView title;// 标题
	private ImageButton backBtn;// 返回按钮
	/**
	 * Names the next page to request; MyTask increments it only when a response reports total > 0.
	 */
	private int page = 1;// 页码，默认从第一页开始
	private TextView totalRecord; // 总记录
	private TextView showRecord; // 显示记录
	/**
	 * Replaced by each listxskczy response; onLoad compares infoList.size() against it to decide
	 * whether more pages remain.
	 */
	private int total; // 数据总数（从网络获取的）
	private String orderType; // 排序方式（升降）
	private String jsonData; // 参数信息
	/**
	 * Set by PrepareTask from the totalxskczy response and sent unchanged in every listxskczy
	 * request, so it is null until PrepareTask succeeds.
	 */
	private String sumlist;// 总分类统计列表
	private String grouplist;// 分组列
	/**
	 * Scratch reference reused in initView to make each title and footer text bold.
	 */
	private TextPaint tp;
	private TextView wareNameTitleTxt; // 商品名称标题
	private TextView wareNameFootTxt;//商品名称底部
	private TextView colorTitleTxt; // 颜色标题
	private TextView colorFootTxt;//颜色底部
	private TextView sizeTitleTxt; // 尺码标题
	private TextView sizeFootTxt;//尺码底部
	private TextView subTotalTitlext; // 销售数量标题
	private TextView tt01; // 销售数量标题
	private TextView tt02; // 库存数量标题
	private TextView subTotalFoodTxt; // 销售数量底部
	private TextView subTotalFoodTxt2; // 库存数量底部

	private XskcmxScrollView headerScroll;
	private XskcmxScrollView footScroll;// 底部控件

	private ListView dataList;// 数据列表
	private View footer;// 底部
	private LayoutInflater inFlater; // 布局加载器
	/**
	 * Set to true in onScrollStateChanged just before onLoad, and cleared in MyTask.onPostExecute
	 * whether or not a page arrived.
	 */
	private boolean isLoading; // 是否正在加载
	/**
	 * Both are written by onScroll; they are equal only when the last adapter position, the footer
	 * included, is on screen.
	 */
	private int totalItemCount;// 总项目数
	private int lastVisibleItem; // 最后一个可视项

	private XskcmxAdapter adapter;// 适配器
	/**
	 * Holds every row loaded so far; the same list object is handed to the adapter, so appending
	 * to it and notifying refreshes the table.
	 */
	private List<Map<String, String>> infoList;// 明细数据列表


	/**
	 * 0 reads ware fields only, 1 adds color, 2 adds color and size; it picks the visible columns
	 * in initView and getView, the fields parsed in MyTask and the sort clause.
	 */
	private int hzfs = 0; // 汇总方式
	private String stat;// 是否汇总数据
	/**
	 * 0 sorts by ware number (plus color, and size, as hzfs adds them), 1 by kcamthj; any other
	 * value sends no sortlist. getInfo defaults it to 1.
	 */
	private int sortid;// 排序项
	/**
	 * onScrollChanged skips this scroller when syncing; while it is null, every registered
	 * scroller is moved.
	 */
	public HorizontalScrollView mTouchView;
	/**
	 * Header and footer scrollers are added in initView, then one scroller per created row through
	 * addHViews.
	 */
	protected List<XskcmxScrollView> mHScrollViews = new ArrayList<XskcmxScrollView>();
	private LinearLayout titleLayout;
	/**
	 * Scratch reference for building each totalList entry in PrepareTask.
	 */
	private Map<String, String> map;
	/**
	 * One map per house column: housename, houseid, "xsamount" holding the column's xsamt and
	 * "xsamt" holding the column's kcamt. Its order sets the column order in header, footer and
	 * rows.
	 */
	private List<Map<String, String>> totalList = new ArrayList<Map<String, String>>();

	private LinearLayout titleLayout2;
	private LinearLayout footLayout;

	/**
	 * These six are overwritten for every parsed row in MyTask and then copied into that row's
	 * map.
	 */
	private String imageurl;
	private String warename;
	private String wareid;
	private String wareno;
	private String colorname;
	private String sizename;

	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xskcmxl);
		// 设置键盘弹起不自动弹出
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must run before initView, whose column switch reads hzfs.
		getInfo();// 获取信息
		// initView must come before the tasks, which use footer, dataList and the footer texts it
		// looks up; PrepareTask then starts MyTask itself, because rows are parsed against
		// totalList.
		initView();
		/*** 并发线程模式 **/
		new PrepareTask().execute();
	}

	/**
	 * 获取信息
	 */
	@SuppressWarnings("unchecked")
	private void getInfo() {
		// 接收的信息
		Intent intent = getIntent();
		stat = intent.getStringExtra("stat");// 是否需要汇总
		hzfs = intent.getIntExtra("hzfs", 0);
		// A missing extra gives sortid 1, so the list is sorted by kcamthj.
		sortid = intent.getIntExtra("sortid", 1);
		orderType = intent.getStringExtra("order");
		// Parsed as the JSON body of the totalxskczy request; a missing or malformed value makes
		// PrepareTask return null, and only the dialog is dismissed.
		jsonData = intent.getStringExtra("json");
		grouplist = intent.getStringExtra("grouplist");
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("库存销售分析");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		dataList = (ListView) findViewById(R.id.infoList);
		inFlater = LayoutInflater.from(getApplicationContext());
		// The footer's load_layout is shown while a page loads and hidden otherwise; it starts
		// hidden.
		footer = inFlater.inflate(R.layout.listview_footer_item, null);// 显示加载中的底部
		((LinearLayout) footer.findViewById(R.id.load_layout))
				.setVisibility(View.GONE);
		dataList.addFooterView(footer);

		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);// 已显示的记录数
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);

		headerScroll = (XskcmxScrollView) findViewById(R.id.scroll_title);// 顶部滚动条
		footScroll = (XskcmxScrollView) findViewById(R.id.scroll_foot);// 底部滚动条
		wareNameTitleTxt = (TextView) findViewById(R.id.ware_title);// 商品名称标题
		// 加粗标题
		tp = wareNameTitleTxt.getPaint();
		tp.setFakeBoldText(true);

		wareNameFootTxt = (TextView) findViewById(R.id.warenamefoot);// 商品名称底部
		// 加粗底部
		tp = wareNameFootTxt.getPaint();
		tp.setFakeBoldText(true);

		colorTitleTxt = (TextView) findViewById(R.id.color_title);// 颜色标题
		// 加粗标题
		tp = colorTitleTxt.getPaint();
		tp.setFakeBoldText(true);

		colorFootTxt = (TextView) findViewById(R.id.colornamefoot);// 颜色底部
		sizeTitleTxt = (TextView) findViewById(R.id.size_title);// 尺码标题
		// 加粗标题
		tp = sizeTitleTxt.getPaint();
		tp.setFakeBoldText(true);

		sizeFootTxt = (TextView) findViewById(R.id.sizenamefoot);// 尺码底部
		//销售
		subTotalTitlext = (TextView) findViewById(R.id.subtotal_title);// 类型标题
		tp = subTotalTitlext.getPaint();
		// 加粗标题
		tp.setFakeBoldText(true);

		tt01 = (TextView) findViewById(R.id.tt01);// 类型标题
		tp = tt01.getPaint();
		// 加粗标题
		tp.setFakeBoldText(true);

		tt02 = (TextView) findViewById(R.id.tt02);// 类型标题
		tp = tt02.getPaint();
		// 加粗标题
		tp.setFakeBoldText(true);

		subTotalFoodTxt = (TextView) findViewById(R.id.subtotalfoot);//销
		tp = subTotalFoodTxt.getPaint();
		// 加粗底部
		tp.setFakeBoldText(true);

		subTotalFoodTxt2 = (TextView) findViewById(R.id.subtotalfoot2);//库
		tp = subTotalFoodTxt2.getPaint();
		// 加粗底部
		tp.setFakeBoldText(true);

		infoList = new ArrayList<Map<String, String>>();// 子项数据列表
		// Registered first, so addHViews copies the offset from these until rows exist.
		mHScrollViews.add(headerScroll);
		mHScrollViews.add(footScroll);

		// Mirrors the switch in getView: 1 shows the color column, 2 shows color and size, and 0
		// leaves the layout as inflated.
		switch (hzfs) {
		case 1:
			colorTitleTxt.setVisibility(View.VISIBLE); // 颜色标题
			colorFootTxt.setVisibility(View.VISIBLE); //颜色底部
			break;
		case 2:
			colorTitleTxt.setVisibility(View.VISIBLE);// 颜色标题
			colorFootTxt.setVisibility(View.VISIBLE);//颜色底部
			sizeTitleTxt.setVisibility(View.VISIBLE);// 尺码标题
			sizeFootTxt.setVisibility(View.VISIBLE);//尺码底部
			break;
		}
		// 设置监听
		
		dataList.setOnScrollListener(this);
		// onClick reacts only to backBtn.
		backBtn.setOnClickListener(this);
	}

	/**
	 * 监听单击事件
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			// 按返回按钮时返回到上一界面
			onBackPressed();
		}
	}

	/**
	 * 滑动时调用
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滚动时一直回调，直到停止滚动时才停止回调，单击时回调一次
		// 计算最后可见条目的索引
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		// 所有的条目等于最后一个条目的索引值
		this.totalItemCount = totalItemCount;
	}

	/**
	 * 滑动状态改变时调用
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断滚动的列表
		if (totalItemCount == lastVisibleItem
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& isLoading == false) {
			// Set before onLoad so further idle callbacks at the bottom do not start a second
			// task; e.g. first 12, visible 8, total 20 gives 12 + 8 = 20 and triggers a load.
			isLoading = true;
			((LinearLayout) footer.findViewById(R.id.load_layout))
					.setVisibility(View.VISIBLE);
			// 加载数据
			// 执行加载操作
			onLoad();
		}
	}

	/**
	 * 动态添加表格顶部
	 */
	private void mAddView() {
		// For each house it adds a 200px name cell to title_item2, two 100px label cells to
		// title_item3 and two 100px total cells to foot_item2, so each name spans its 100 + 100
		// pair and lines up with the row cells from addTxtView.
		for (int i = 0; i <totalList.size() ; i++) {
		titleLayout = (LinearLayout) findViewById(R.id.title_item2);
			TextView tv = new TextView(this);
			tv.setId(i+1);
			tv.setText(totalList.get(i).get("housename"));
			LayoutParams p = new LayoutParams(200,
					LayoutParams.MATCH_PARENT);
			tv.setLayoutParams(p);
			tv.setTextColor(ContextCompat.getColor(this, R.color.font_text_color));
			TextPaint tp = tv.getPaint();

			tp.setFakeBoldText(true);
			tv.setGravity(Gravity.CENTER);
			// 将创建的TextView添加到LinearLayout中
			titleLayout.addView(tv);	
		/*************第二行添加********************/

			titleLayout2 = (LinearLayout) findViewById(R.id.title_item3);
			TextView ttv = new TextView(this);
			ttv.setId(i+1);
			// The first cell of each pair is labeled sales, the second stock, matching the order
			// of values in addTxtView.
			ttv.setText("销量");
			LayoutParams pp1 = new LayoutParams(100,
					LayoutParams.MATCH_PARENT);
			ttv.setLayoutParams(pp1);
			ttv.setTextColor(ContextCompat.getColor(this, R.color.font_text_color));
			TextPaint tpp = ttv.getPaint();
			tpp.setFakeBoldText(true);
			ttv.setGravity(Gravity.CENTER);
			//单元格添加说明
			TextView tttv = new TextView(this);
			tttv.setId(i+1);
			tttv.setText("库存");
			LayoutParams ppp1 = new LayoutParams(100,
					LayoutParams.MATCH_PARENT);
			tttv.setLayoutParams(ppp1);
			tttv.setTextColor(ContextCompat.getColor(this, R.color.font_text_color));
			TextPaint tppp = tttv.getPaint();
			tppp.setFakeBoldText(true);
			tttv.setGravity(Gravity.CENTER);
			// 将创建的TextView添加到LinearLayout中
			titleLayout2.addView(ttv);
			titleLayout2.addView(tttv);

		/*******************footLayout*********************************/

			footLayout = (LinearLayout) findViewById(R.id.foot_item2);
			// Footer totals use FontFitTextView instead of a plain TextView.
			TextView tv2 = new FontFitTextView(this);
			tv2.setId(i + 100);
			// The first footer cell shows the column's xsamt, stored under "xsamount" by
			// PrepareTask.
			tv2.setText(totalList.get(i).get("xsamount"));
			TextPaint tp2 = tv2.getPaint();
			tp2.setFakeBoldText(true);
			LayoutParams ppp2 = new LayoutParams(100, LayoutParams.MATCH_PARENT);
			tv2.setLayoutParams(ppp2);
			tv2.setGravity(Gravity.CENTER);

			// add kcamout
			TextView tvv2 = new FontFitTextView(this);
			tvv2.setId(i + 100);
			// The "xsamt" key holds the column's kcamt, so this second cell shows the stock total.
			tvv2.setText(totalList.get(i).get("xsamt"));
			TextPaint tpp2 = tvv2.getPaint();
			tpp2.setFakeBoldText(true);
			tvv2.setLayoutParams(ppp2);
			tvv2.setGravity(Gravity.CENTER);
			// 将创建的TextView添加到LinearLayout中
			footLayout.addView(tv2);
			footLayout.addView(tvv2);
		}	
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (XskcmxScrollView scrollView : mHScrollViews) {
			// Every registered scroller except the touched one is moved to the reported offset, so
			// the touched one is not fed its own scroll back.
			if (mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	public void addHViews(final XskcmxScrollView hScrollView) {
		// Copies the current offset of the most recently registered scroller into the new one, so
		// a row created after a sideways scroll lines up with the columns already shown.
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			XskcmxScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			// A new scroller starts at 0, so nothing is posted when the offset is already 0;
			// otherwise the scroll is posted to run later on the UI thread instead of inside
			// getView.
			if (scrollX != 0) {
				dataList.post(new Runnable() {
					@Override
					public void run() {
						hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		// The list grows with each getView; getView removes a recycled row's old scroller before
		// this add.
		mHScrollViews.add(hScrollView);
	}

	/**
	 * Binds infoList to rows that show image, ware name and number, the two grand totals, optional
	 * color and size, and one sales/stock pair per house.
	 */
	public class XskcmxAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		// 绑定集合
		List<Map<String, String>> list;
		private Context context;

		public XskcmxAdapter(Context context, List<Map<String, String>> list) {
			super();
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the list reference (infoList in practice) and redraws.
		 */
		public void updateDate(List<Map<String, String>> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row is not reused, so its scroller leaves the sync list.
			if (convertView != null) {
				mHScrollViews.remove(convertView.findViewById(R.id.scroll_item));
			}
			// 每次都重新创建视图，因为每行的列是动态添加的
			ViewHolder holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_xskcmx_item,
					null);
			holder.scroll = (XskcmxScrollView) convertView
					.findViewById(R.id.scroll_item);
			// Registered so that this row scrolls sideways with the header and footer.
			addHViews((XskcmxScrollView) convertView
					.findViewById(R.id.scroll_item));
			holder.warenameTxt = (TextView) convertView
					.findViewById(R.id.ware_item_fbmx);

			holder.subtotalTx = (TextView) convertView
					.findViewById(R.id.subtotal_item_fbmx);
			holder.subtotalTx2 = (TextView) convertView
					.findViewById(R.id.subtotal_item_fbmx2);

			holder.mLayout = (LinearLayout) convertView
					.findViewById(R.id.item_fbmx);

			holder.imageShow = (ImageView) convertView
					.findViewById(R.id.listitem_image);
			
			holder.showImgllLayout = (LinearLayout) convertView
					.findViewById(R.id.llk);

			// colornameTxt and sizenameTxt stay null when hzfs is 0; the later switch only touches
			// them for 1 and 2.
			switch (hzfs) {
			case 1:
				holder.colornameTxt = (TextView) convertView
						.findViewById(R.id.color_item_fbmx);
				holder.colornameTxt.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.colornameTxt = (TextView) convertView
						.findViewById(R.id.color_item_fbmx);
				holder.sizenameTxt = (TextView) convertView
						.findViewById(R.id.size_item_fbmx);
				holder.colornameTxt.setVisibility(View.VISIBLE);
				holder.sizenameTxt.setVisibility(View.VISIBLE);
				break;
			}

			convertView.setTag(holder);

			Map<String, String> obj = list.get(position);
			// Per-house cells are appended in totalList order, the same order as the header built
			// by mAddView.
			addTxtView(holder.mLayout, inflater,obj);
			// Name and ware number are shown on two lines.
			holder.warenameTxt.setText(obj.get("warename") + "\r\n" + obj.get("wareno"));
			String subtotal = obj.get("amountsum");
			String subtotal2 = obj.get("amountsum2");
		// These finals are captured by the click listener below.
		final	String imageUrlString = obj.get("imageurl");
		final	String wareid = obj.get("wareid");
		final String wareno = obj.get("wareno");
		final	String warename = obj.get("warename");

			// The relative image name is appended to Constants.IMAGE_HOST; a null or empty name
			// shows default_photo.
			if (!TextUtils.isEmpty(obj.get("imageurl")))
				Glide.with(context)
						.load(Constants.IMAGE_HOST+obj.get("imageurl"))
						.crossFade().into(holder.imageShow);
			else
				holder.imageShow.setImageResource(R.drawable.default_photo);

			// A total of exactly "0" is drawn in the common_underline color.
			if (subtotal.equals("0"))
				holder.subtotalTx.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
			holder.subtotalTx.setText(subtotal);

			if (subtotal2.equals("0"))
				holder.subtotalTx2.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
			holder.subtotalTx2.setText(subtotal2);


			switch (hzfs) {
			case 1:
				holder.colornameTxt.setText(obj.get("colorname"));
				break;
			case 2:
				holder.colornameTxt.setText(obj.get("colorname"));
				holder.sizenameTxt.setText(obj.get("sizename"));
				break;
			}
			
			/*****查看明细**/
			holder.showImgllLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens OrderMeetImageActivity only for rows with an image name, passing
					// wareid as "id".
					if (!TextUtils.isEmpty(imageUrlString)) {
						Intent intent = new Intent(XskcmxAdapter.this.context,
								OrderMeetImageActivity.class);
						// 启动相片查看界面
						intent.putExtra("id", wareid);
						intent.putExtra("imagename", imageUrlString);
						intent.putExtra("warename", warename);
						intent.putExtra("wareno", wareno);
						XskcmxAdapter.this.context.startActivity(intent);
						overridePendingTransition(R.anim.push_down_in,
								R.anim.push_down_out);
					}
				}
			});
			


			return convertView;
		}

		/***
		 * 动态添加表格内容 4
		 *
         */
		private void addTxtView(LinearLayout mLayout,LayoutInflater flater,Map<String, String> map) {

			// For each house it adds two 100px cells, sales then stock, sharing one LayoutParams.
			for (int i = 0; i <totalList.size() ; i++) {
			TextView tv1 = new TextView(XskcmxlActivity.this);
			tv1.setId(i);
			LayoutParams ppp1 = new LayoutParams(100, LayoutParams.MATCH_PARENT);
			tv1.setLayoutParams(ppp1);
			tv1.setGravity(Gravity.CENTER);

			/****** add kcamout ******/
			TextView tv2 = new TextView(XskcmxlActivity.this);
			tv2.setId(i);
			tv2.setLayoutParams(ppp1);
			tv2.setGravity(Gravity.CENTER);
				// The value is "xs,kc" as joined in MyTask, so its length is 1 only when both
				// parts are empty (","), and then both cells stay blank.
				String s=map.get(totalList.get(i).get("housename"));
				if(s.length()!=1){


					// The -1 limit keeps trailing empty parts, e.g. "5," splits to ["5", ""], so
					// amount[1] exists.
					String [] amount = map.get(totalList.get(i).get("housename")).split(",", -1);


					if ("0".equals(amount[0]))
						tv1.setTextColor(ContextCompat.getColor(context, R.color.common_underline));
					tv1.setText(amount[0]);

					if ("0".equals(amount[1]))
						tv2.setTextColor(ContextCompat.getColor(context,R.color.common_underline));
					tv2.setText(amount[1]);


				}
				else{

					tv1.setText("");
					tv2.setText("");
				}

			// 将创建的TextView添加到LinearLayout中

			mLayout.addView(tv1);
			mLayout.addView(tv2);
			}
		}

		/**
		 * 数据结构体
		 */
		class ViewHolder {
			LinearLayout showImgllLayout;
			ImageView imageShow;
			TextView warenameTxt;
			TextView sizenameTxt;// 尺寸名称
			TextView colornameTxt;// 颜色名称
			TextView subtotalTx;
			TextView subtotalTx2;
			LinearLayout mLayout;
			XskcmxScrollView scroll;
		}
	}

	/**
	 * 异步加载,更新数据
	 */
	class MyTask extends
			AsyncTask<String, List<String>, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			// doInBackground runs off the UI thread, so showProgressBar posts its work with
			// runOnUiThread.
			showProgressBar();
			try {
				JSONObject jObject5 = new JSONObject();
				jObject5.put("flyang", "20150107");
				jObject5.put("page", page); // 页码
				jObject5.put("rows", Constants.ROWS);
				jObject5.put("hzfs", hzfs);
				jObject5.put("sumlist", sumlist);
				jObject5.put("grouplist", grouplist);
				// With orderType "asc" and hzfs 1 the clause is "wareno asc,colorname asc"; hzfs 2
				// adds ",sizeno asc".
				if (sortid == 0) {
					if (hzfs == 0)
						jObject5.put("sortlist", "wareno " + orderType);
					else if (hzfs == 1)
						jObject5.put("sortlist", "wareno " + orderType
								+ ",colorname " + orderType);
					else if (hzfs == 2)
						jObject5.put("sortlist", "wareno " + orderType
								+ ",colorname " + orderType + ",sizeno "
								+ orderType);
				} else if (sortid == 1)
					jObject5.put("sortlist", "kcamthj " + orderType);
				String result = HttpUtils.doPost("listxskczy",
						jObject5, 0);
				JSONObject jsonObject = new JSONObject(result);
				// On a syserror reply the prompt is shown on the UI thread and null is returned,
				// so onPostExecute only hides the dialog and clears isLoading.
				if (jsonObject.has("syserror")) {// 判断是否异常信息
					final String syserror = jsonObject
							.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									XskcmxlActivity.this, "", "", syserror);
						}
					});
					return null;
				}

				total = jsonObject.getInt("total");

				if (total > 0) {
					// Only a reply with total > 0 advances the page; a failed or empty reply
					// leaves it, so the next load asks for the same page.
					page++;
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					JSONArray mJsonArray = jsonObject.getJSONArray("rows");

					for (int i = 0; i < mJsonArray.length(); i++) {
						jsonObject = mJsonArray.getJSONObject(i);

						switch (hzfs) {
						case 0:
							Map<String, String> map = new HashMap<String, String>();
							//wareid,warename,wareno,amountsum
							warename = jsonObject.getString("WARENAME");
							wareno = jsonObject.getString("WARENO");
							wareid = jsonObject.getString("WAREID");
							imageurl = jsonObject.getString("IMAGENAME0");
							String amountsum = jsonObject.getString("XSAMTHJ");
							String amountsum2 = jsonObject.getString("KCAMTHJ");

							map.put("warename", warename);
							map.put("wareno", wareno);
							map.put("wareid", wareid);
							map.put("imageurl", imageurl);
							map.put("amountsum", amountsum);
							map.put("amountsum2", amountsum2);

							// For each house it reads XSAMT<houseid> and KCAMT<houseid> (houseid 3
							// gives XSAMT3 and KCAMT3) and stores "xs,kc" under the house name.
							// Houses with the same name share one key, the later one overwriting;
							// getString throws on a missing key, which discards the whole page
							// through the catch.
							for (int con = 0; con < totalList.size(); con++) {
								String xsAmt=jsonObject.getString("XSAMT"+ totalList.get(con).get("houseid"));
								String kcAmt=jsonObject.getString("KCAMT"+ totalList.get(con).get("houseid"));
								String amount=xsAmt+","+kcAmt;
								map.put(totalList.get(con).get("housename"),amount);

							}
								rows.add(map);
							break;
						case 1:
							Map<String, String> map1 = new HashMap<String, String>();
							warename = jsonObject.getString("WARENAME");
							wareno = jsonObject.getString("WARENO");
							wareid = jsonObject.getString("WAREID");
							imageurl = jsonObject.getString("IMAGENAME0");
							colorname = jsonObject.getString("COLORNAME");
							String amountsum3 = jsonObject.getString("XSAMTHJ");
							String amountsum4 = jsonObject.getString("KCAMTHJ");

							map1.put("warename", warename);
							map1.put("wareno", wareno);
							map1.put("wareid", wareid);
							map1.put("imageurl", imageurl);
							map1.put("colorname", colorname);
							map1.put("amountsum", amountsum3);
							map1.put("amountsum2", amountsum4);

							for (int con = 0; con < totalList.size(); con++) {
								String xsAmt=jsonObject.getString("XSAMT"+ totalList.get(con).get("houseid"));
								String kcAmt=jsonObject.getString("KCAMT"+ totalList.get(con).get("houseid"));
								String amount=xsAmt+","+kcAmt;
								map1.put(totalList.get(con).get("housename"),amount);

							}
							rows.add(map1);
							break;
						case 2:
							Map<String, String> map2 = new HashMap<String, String>();
							//wareid,warename,wareno,colorname,sizename,amountsum
							warename = jsonObject.getString("WARENAME");
							wareno = jsonObject.getString("WARENO");
							wareid = jsonObject.getString("WAREID");
							colorname = jsonObject.getString("COLORNAME");
							imageurl = jsonObject.getString("IMAGENAME0");
							sizename = jsonObject.getString("SIZENAME");
							String amountsum5 = jsonObject.getString("XSAMTHJ");
							String amountsum6 = jsonObject.getString("KCAMTHJ");

							map2.put("warename", warename);
							map2.put("wareno", wareno);
							map2.put("wareid", wareid);
							map2.put("imageurl", imageurl);
							map2.put("colorname", colorname);
							map2.put("sizename", sizename);
							map2.put("amountsum", amountsum5);
							map2.put("amountsum2", amountsum6);

							for (int con = 0; con < totalList.size(); con++) {
								String xsAmt=jsonObject.getString("XSAMT"+ totalList.get(con).get("houseid"));
								String kcAmt=jsonObject.getString("KCAMT"+ totalList.get(con).get("houseid"));
								String amount=xsAmt+","+kcAmt;
								map2.put(totalList.get(con).get("housename"),amount);

							}
							rows.add(map2);
							break;
						}
					}
					// Rows are gathered in a new list, which onPostExecute appends to infoList.
					// The adapter therefore keeps one growing list, and showRecord counts all rows
					// loaded so far.
					return rows;
				} else
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			// The dialog is dismissed and the footer hidden whether or not a page arrived.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			((LinearLayout) footer.findViewById(R.id.load_layout))
					.setVisibility(View.GONE);
			if (result != null) {
				infoList.addAll(result);
				// result now points at the full infoList, so the adapter always gets all rows
				// loaded so far.
				result = infoList;
				if (adapter == null) {
					adapter = new XskcmxAdapter(XskcmxlActivity.this, result);
					dataList.setAdapter(adapter);
				} else{
					// Later pages return the header and footer scrollers to offset 0 before
					// redrawing.
					footScroll.scrollTo(0, 0);
					footScroll.smoothScrollTo(0, 0);
					headerScroll.scrollTo(0, 0);
					headerScroll.smoothScrollTo(0, 0);
					adapter.updateDate(result);
				}
				showRecord.setText("" + infoList.size());
				// Shows the total from the latest reply.
				totalRecord.setText("" + total);
				isLoading = false; // 加载结束
			} else {
				isLoading = false;
			}
		}
	}
	/**
	 * 并发线程；两个参数：第一个参数为抽象方法doInBackground的参数
	 */
	private class PrepareTask extends
			AsyncTask<String, List<String>, String> {
		/**
		 * Grand totals read from the totalxskczy reply.
		 */
		private String totalxsamt;
		private String totalxscurr;
		private String totalkcamt;


		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				// The request body is the "json" extra as received.
				JSONObject jObject1 = new JSONObject(jsonData);
				String result = HttpUtils.doPost("totalxskczy", jObject1, 0);
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("syserror")) {// 判断是否异常信息
					final String syserror = jsonObject.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(XskcmxlActivity.this, "", "",syserror);
						}
					});
					return null;
				}
				int resultNum = jsonObject.getInt("result");
				// Any result other than 1 returns null, and onPostExecute treats that as failure.
				if (resultNum == 1) {
					sumlist = jsonObject.getString("sumlist");
					totalxsamt = jsonObject.getString("totalxsamt");
					totalxscurr = jsonObject.getString("totalxscurr");

					totalkcamt = jsonObject.getString("totalkcamt");

					JSONArray jsonArray = jsonObject.getJSONArray("columns");
					// Each column becomes a totalList entry; its kcamt is stored under "xsamt".
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						String houseid = obj.getString("houseid");
						String housename = obj.getString("housename");
						String xsamount = obj.getString("xsamt");
						String xsamt = obj.getString("kcamt");

						map = new HashMap<String, String>();
						map.put("housename", housename);
						map.put("xsamount", xsamount);
						map.put("xsamt", xsamt);
						map.put("houseid", houseid);
						totalList.add(map);
					}
					// Returning sumlist makes the null check in onPostExecute the success test.
					return sumlist;
				} else
					return null;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure only the dialog is dismissed; MyTask is not started, so the list stays
			// empty.
			if (result == null)
				LoadingDialog.setLoadingDialogDismiss(dialog);
			else{
				// Footer grand totals: sales, then stock.
				subTotalFoodTxt.setText(totalxsamt);
				subTotalFoodTxt2.setText(totalkcamt);
				// Header and footer cells are built before MyTask runs; the dialog stays open
				// until MyTask.onPostExecute dismisses it.
				mAddView();
			/*** 异步加载，更新数据 **/
			new MyTask().execute();
			}
		}
	}
	/**
	 * 显示加载对话框
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is created once and reused; both tasks call this from background
				// threads, so it is always run through runOnUiThread.
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(XskcmxlActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}
	/**
	 * 加载更多
	 */
	private void onLoad() {
		// When infoList already holds total rows, the footer is hidden and a toast is shown;
		// otherwise the next page is requested.
		if (infoList.size() == total)// 如果全部数据加载完毕，那么不再执行加载
		{
			((LinearLayout) footer.findViewById(R.id.load_layout))
					.setVisibility(View.GONE); // 隐藏底部布局
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			/*** 异步加载，更新数据 **/
			new MyTask().execute();
		}
	}
}
