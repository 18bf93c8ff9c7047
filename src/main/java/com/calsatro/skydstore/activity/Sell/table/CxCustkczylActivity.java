/*
 * Shows a paged customer stock report and, for a tapped item, a color-by-size stock grid that can
 * be edited and submitted as a stock count. On start, PrepareTask posts the intent's JSON to
 * "totalkhkczy"; if that succeeds it starts MyTask, which posts "repkhkczy" for the current page
 * and appends the returned rows to a copy of the loaded list. Scrolling to the end of the list
 * runs MyTask again until the loaded row count reaches the server's total. Tapping a row runs
 * ColorAndSizeTask, which fills colorList, sizeList and amountList; initDialog builds the grid
 * from them, and save posts the typed counts to "actualwarecheck" and then reloads from page 1.
 * Every horizontal scroll view registered in mScrollViews is kept at the same offset.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.OrderMeetImageActivity;
import com.calsatro.skydstore.domain.Cxkczy;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.MyScrollView9;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity passes itself as the listener for button clicks, list item clicks, list scrolling
 * and grid text changes; the overrides below handle each of these events.
 */
public class CxCustkczylActivity extends BaseActivity {

	/**
	 * Rows loaded so far across all pages. MyTask replaces this reference with a copy that has the
	 * new page appended, and the adapter is given that same list.
	 */
	private List<Cxkczy> list = new ArrayList<>();
	private TextView warenoTxt, warenameTxt, totalTxt,totalRecord,
			amountTxt, retailCurrTxt, showRecord, title, costPriceTitle,
			fixedcurrTitle, colorTitle, sizeTitle, colorFoot, sizeFoot,
			fixedCurrFoot, wholecurrFoot;
	private ImageButton backBtn;
	private LinearLayout ll_color, ll_size, ll_amount;
	private TableLayout table;
	private Button btn_close, btn_warecheck, btn_cancel, btn_sure;
	private CxkczylAdapter adapter;
	private ListView infoList;
	private Dialog alertDialog;
	private MyScrollView9 headerScrollView, footScrollView;
	private View footer;

	/**
	 * page is the next page to request and goes up by one after each response with rows. total is
	 * the server's row count and ends paging. hzfs chooses the grouping: 0 plain, 1 by color, 2 by
	 * color and size. cxKczyTag holds the last nonzero horizontal offset so that new rows can line
	 * up with it.
	 */
	private int lastVisibleItem, page = 1, xsid, totalItemCount, hzfs,
			sortid, listSize, total, tag, cxKczyTag = 0;
	/**
	 * Blocks overlapping page loads. It is set before a load starts and cleared in
	 * MyTask.onPostExecute.
	 */
	private boolean isLoading;
	/**
	 * A non-empty value shows the stock-check button, and save sends nothing without it.
	 */
	private String houseid;
	/**
	 * The row last tapped. ColorAndSizeTask, initDialog and save all read it.
	 */
	private Cxkczy kczy;
	private LayoutInflater inFlater;
	/**
	 * The shared loading dialog. showProgressBar creates it lazily, and each task dismisses it
	 * when finished.
	 */
	private Dialog dialog;
	/**
	 * The header and footer scroll views are registered first; addHViews then adds one per
	 * inflated row and reads the offset of the last entry.
	 */
	private List<MyScrollView9> mScrollViews = new ArrayList<MyScrollView9>();
	/**
	 * Most of these strings are scratch values that MyTask overwrites while parsing each row.
	 */
	private String stat, jsonData, summaryway, rolepublic, orderType,
			wareid, sort1, sort2, sort3, sort4, amount, retailsale, costPrice,
			curr, imageurl, maxamt, minamt, groupList, sortList, nowdate;
	private Intent intent;
	/**
	 * Grid editors in row-major order: the cell for size i and color j is at index i *
	 * colorList.size() + j. setStatus, afterTextChanged and save all depend on this order.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();
	/**
	 * Filled by save with {colorid, colorname, sizename, sizeid, amount} for each grid cell that
	 * has both names.
	 */
	private List<String[]> list4 = new ArrayList<String[]>();
	private List<TextView> listTv = new ArrayList<TextView>();

	/**
	 * Per-group aggregates sent to the server: total quantity and quantity times cost, wholesale
	 * and retail price.
	 */
	private final String fieldlist = "sum(a.amount) as amount,sum(a.amount*e.costprice) as curr," +
			"sum(a.amount*b.sale4) as wholecurr,sum(a.amount*b.retailsale) as retailcurr";
	/**
	 * Average unit prices derived from the aggregates, rounded to two places, with 0 when the
	 * quantity is 0. For example, amount 4 with curr 50 gives price 12.5.
	 */
	private final String calcfield = "case amount when 0 then 0 else round(curr/amount,2) end as price," +
			"case amount when 0 then 0 else round(wholecurr/amount,2) end as wholesale," +
			"case amount when 0 then 0 else round(retailcurr/amount,2) end as retailsale";
	/**
	 * Grand totals over all groups. nvl turns an empty result into 0 instead of null.
	 */
	private final String sumlist = "nvl(sum(amount),0) as totalamt,nvl(sum(curr),0) as totalcurr," +
			"nvl(sum(wholecurr),0) as totalwholecurr,nvl(sum(retailcurr),0) as totalretailcurr";

	/**
	 * Grand totals from the latest MyTask response, shown in the footer.
	 */
	private String totalamount, totalcurr, totalwholecurr, totalretailcurr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cxcust_kczyl);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// getInfo must run before initView, because initView reads rolepublic and hzfs.
		getInfo();
		initView();
		// PrepareTask starts the first MyTask itself, so onCreate does not start one.
		new PrepareTask().execute();
	}

	private void getInfo() {
		intent = getIntent();
		stat = intent.getStringExtra("stat");
		hzfs = intent.getIntExtra("hzfs", 0);
		sortid = intent.getIntExtra("sortid", 1);
		orderType = intent.getStringExtra("order");
		tag = intent.getIntExtra("tag", 1);
		summaryway = intent.getStringExtra("summaryway");
		xsid = intent.getIntExtra("xsid", 3);
		maxamt = intent.getStringExtra("maxamt");
		minamt = intent.getStringExtra("minamt");
		houseid = intent.getStringExtra("houseid");
		jsonData = intent.getStringExtra("json");
		groupList = intent.getStringExtra("grouplist");
		sortList = intent.getStringExtra("sortlist");
		nowdate = intent.getStringExtra("nowdate");
		// Must hold at least one character, since both initView and getView read its first
		// character.
		rolepublic = MainActivity.rolepublic;
	}

	private void initView() {
		title = (TextView) findViewById(R.id.tv_common_title_other);
		title.setText("客户库存资源");
		backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
		showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		amountTxt = (TextView) findViewById(R.id.amount_foot);
		retailCurrTxt = (TextView) findViewById(R.id.retailamount_foot);

		infoList = (ListView) findViewById(R.id.infoList);
		inFlater = LayoutInflater.from(getApplicationContext());
		totalTxt = (TextView) findViewById(R.id.sort1);
		footer = inFlater.inflate(R.layout.listview_footer_item, null);
		// The load indicator in the footer stays hidden until a page load begins.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);

		infoList.addFooterView(footer);
		infoList.setOnItemClickListener(this);
		backBtn.setOnClickListener(this);
		infoList.setOnScrollListener(this);

		headerScrollView = (MyScrollView9) findViewById(R.id.item_scroll_total);
		footScrollView = (MyScrollView9) findViewById(R.id.item_scroll_foot);
		// Header and footer are registered before any row, so addHViews always has an offset to
		// copy.
		mScrollViews.add(headerScrollView);
		mScrollViews.add(footScrollView);

		costPriceTitle = (TextView) findViewById(R.id.tv_costprice);
		fixedcurrTitle = (TextView) findViewById(R.id.tv_costpricecurr);
		fixedCurrFoot = (TextView) findViewById(R.id.tv_costpricecurr_foot);
		colorTitle = (TextView) findViewById(R.id.color_item);
		colorFoot = (TextView) findViewById(R.id.color_foot);
		sizeTitle = (TextView) findViewById(R.id.size_item);
		sizeFoot = (TextView) findViewById(R.id.size_foot);
		wholecurrFoot = (TextView) findViewById(R.id.tv_wholecurr_foot);

		// A '1' in the first position of rolepublic shows the cost columns; getView applies the
		// same test to each row.
		if (rolepublic.charAt(0) == '1') {
			costPriceTitle.setVisibility(View.VISIBLE);
			fixedcurrTitle.setVisibility(View.VISIBLE);
			fixedCurrFoot.setVisibility(View.VISIBLE);
		}

		// The columns shown here must match what MyTask parses for the same hzfs. The default
		// branch, which includes 0, puts summaryway in the first column header.
		switch (hzfs) {
			default:
				totalTxt.setText(summaryway);
				break;
			case 1:
				colorTitle.setVisibility(View.VISIBLE);
				colorFoot.setVisibility(View.VISIBLE);
				break;
			case 2:
				sizeTitle.setVisibility(View.VISIBLE);
				sizeFoot.setVisibility(View.VISIBLE);

				colorTitle.setVisibility(View.VISIBLE);
				colorFoot.setVisibility(View.VISIBLE);

				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {
			this.onBackPressed();
		} else if (v.getId() == btn_close.getId()) {
			if (alertDialog != null) {
				alertDialog.dismiss();
				// Nulling the field lets both this branch and the success path in save tolerate a
				// dialog that is already closed.
				alertDialog = null;
			}
		} else if (v.getId() == btn_warecheck.getId()) {
			// Enters count mode. Cancel and confirm appear, and the stock-check button hides.
			btn_cancel.setVisibility(View.VISIBLE);
			btn_sure.setVisibility(View.VISIBLE);
			btn_warecheck.setVisibility(View.GONE);

			// setStatus(1) moves stored amounts into the hints and clears the texts before the
			// watchers are attached, so that clearing does not trigger afterTextChanged.
			setStatus(1);

			for (int i = 0; i < listEt.size(); i++) {
				listEt.get(i).setEnabled(true);
				listEt.get(i).addTextChangedListener(this);
			}

		} else if (v.getId() == btn_cancel.getId()) {
			btn_cancel.setVisibility(View.GONE);
			btn_sure.setVisibility(View.GONE);
			btn_warecheck.setVisibility(View.VISIBLE);

			for (int i = 0; i < listEt.size(); i++) {
				// Watchers are removed before setStatus(0) restores the stored amounts, so the
				// restore does not fire afterTextChanged; setStatus(0) recomputes the column
				// totals itself.
				listEt.get(i).removeTextChangedListener(this);
				listEt.get(i).setEnabled(false);
			}

			setStatus(0);
		} else if (v.getId() == btn_sure.getId()) {
			// 确定将要盘点的数据！
			int k = 0;
			// Counts cells that hold a usable number; a lone sign counts as empty. For example,
			// cells "", "+" and "5" give k = 1.
			for (int i = 0; i < listEt.size(); i++) {
				String text = listEt.get(i).getText().toString();
				if (!TextUtils.isEmpty(text) && !text.equals("+")
						&& !text.equals("-")) {
					k++;
				}
			}

			if (k == 0) {
				Toast toast = Toast.makeText(this, "请输入商品数量！",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				showDialog(1, "是否确定盘点？");
			}
		}
	}

	/**
	 * Shows a confirmation that cannot be cancelled by tapping outside; only the positive button
	 * does anything, and it calls save.
	 */
	public void showDialog(final int flag, String msg) {
		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								save();
							}
						});
		AlertDialog alert2 = builder2.create();
		alert2.show();
	}

	/**
	 * Resets every grid cell to hint "0" with empty text, then looks up the stored amount for that
	 * cell's size and color. Flag 1 shows the stored amount as the hint, leaving the text free for
	 * a new count. Flag 0 puts the stored amount back as the text.
	 */
	private void setStatus(int flag) {
		int m = 0;
		for (int i = 0; i < sizeList.size(); i++) {
			String sizeid = sizeList.get(i).get("sizeid");
			for (int j = 0; j < colorList.size(); j++) {
				String colorid = colorList.get(j).get("colorid");
				EditText et = listEt.get(m);
				et.setText("");
				et.setHint("0");
				m++;
				if (amountList.size() != 0) {
					// The whole amountList is scanned for each cell, so if the same size and color
					// appear twice, the later entry wins.
					for (int k = 0; k < amountList.size(); k++) {
						Map<String, String> map = amountList.get(k);
						if (sizeid.equals(map.get("sizeid"))
								&& colorid.equals(map.get("colorid"))) {
							if (flag == 1) {

								et.setHint(amountList.get(k).get("amount"));
								et.setText("");
							} else if (flag == 0) {
								et.setText(amountList.get(k).get("amount"));
							}
						}
					}
				}
			}
		}

		// Column totals are rebuilt from the stored amounts, not from the editor text. For
		// example, color A with sizes S = 3 and M = 2 shows 5; Integer.parseInt throws on a
		// non-integer amount.
		if (flag == 0) {
			for (int i = 0; i < colorList.size(); i++) {
				TextView childView = (TextView) ll_amount.getChildAt(i);
				int amount = 0;
				for (int j = 0; j < amountList.size(); j++) {
					if (colorList.get(i).get("colorid")
							.equals(amountList.get(j).get("colorid"))) {
						amount += Integer.parseInt(amountList.get(j).get(
								"amount"));
					}
				}

				if (amount != 0) {
					childView.setText("" + amount);
					;
				}
				childView.setText("" + amount);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past the row count belong to the footer view and are ignored.
		if (position >= list.size()) {
			return;
		}
		kczy = (Cxkczy) adapter.getItem(position);

		// Clears the previous dialog's views; initDialog then builds fresh ones in a new dialog.
		if (ll_color != null) {
			ll_color.removeAllViews();
		}

		if (ll_size != null) {
			ll_size.removeAllViews();
		}

		if (table != null) {
			table.removeAllViews();
		}
		new ColorAndSizeTask().execute();

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This is one past the last visible index, so it equals totalItemCount when the end of the
		// list, including the footer, is visible.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped at the end. For example, 20 rows plus the
		// footer make 21 items; first visible 12 plus 9 visible gives 21.
		if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	private void showProgressBar() {
		// Runs on the UI thread because the tasks call this from doInBackground. A single dialog
		// is reused and only shown again when it is hidden.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(CxCustkczylActivity.this);
					dialog.show();

				} else if (!dialog.isShowing()) {
					dialog.show();

				}
			}
		});
	}

	private void onLoad() {
		// Once the loaded row count equals the server total, no request is made and only a toast
		// is shown.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Builds the detail dialog. Size labels and a subtotal label go into ll_size, color names into
	 * ll_color and per-color totals into ll_amount; the table holds one row per size with one
	 * read-only editor per color.
	 */
	private void initDialog() {
		if (listEt.size() != 0) {
			listEt.clear();
			for (EditText et : listEt) {
				et.removeTextChangedListener(this);
			}
		}

		// Cell height comes from a dimension resource and width is fixed at 170 pixels; size
		// labels are 3 pixels shorter.
		int height = (int) CxCustkczylActivity.this.getResources().getDimension(
				R.dimen.common_height);
		int width = 170;

		alertDialog = new Dialog(CxCustkczylActivity.this, R.style.imageDialog);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.dialog_kczymx);

		warenoTxt = (TextView) alertDialog
				.findViewById(R.id.tv_wareno_dialog_kczymx);
		warenameTxt = (TextView) alertDialog
				.findViewById(R.id.tv_warename_dialog_kczymx);
		TextView tv_sizename = (TextView) alertDialog
				.findViewById(R.id.txt_sizename);
		ll_color = (LinearLayout) alertDialog
				.findViewById(R.id.linear_colorlist);
		ll_size = (LinearLayout) alertDialog.findViewById(R.id.lineare_sizelist);
		ll_amount = (LinearLayout) alertDialog
				.findViewById(R.id.linear_amountlist);
		table = (TableLayout) alertDialog.findViewById(R.id.tablelayout);
		btn_close = (Button) alertDialog.findViewById(R.id.btn_kczymx_close);
		btn_warecheck = (Button) alertDialog
				.findViewById(R.id.btn_realtime_warecheck);
		btn_cancel = (Button) alertDialog.findViewById(R.id.btn_realtime_cancel);
		btn_sure = (Button) alertDialog.findViewById(R.id.btn_realtime_sure);
		btn_close.setOnClickListener(this);
		btn_warecheck.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_sure.setOnClickListener(this);

		// The stock-check button appears only when a warehouse id was passed, which save also
		// requires.
		if (!TextUtils.isEmpty(houseid)) {
			btn_warecheck.setVisibility(View.VISIBLE);
		}

		tv_sizename.setHeight(height);
		tv_sizename.setWidth(width);
		tv_sizename.setGravity(Gravity.CENTER);

		warenoTxt.setText(kczy.getSort1());
		warenameTxt.setText(kczy.getSort2());

		for (int i = 0; i < sizeList.size(); i++) {
			TextView tv = new TextView(this);
			tv.setWidth(width);
			tv.setHeight(height - 3);
			tv.setText(sizeList.get(i).get("sizename"));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(this.getResources().getColor(R.color.font_text_hint_color));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			ll_size.addView(tv);
		}
		TextView amountTxt = new TextView(this);
		amountTxt.setWidth(width);
		amountTxt.setHeight(height);
		amountTxt.setText("小计");
		amountTxt.setGravity(Gravity.CENTER);
		amountTxt
				.setTextColor(this.getResources().getColor(R.color.font_text_hint_color));
		ll_size.addView(amountTxt);

		for (int i = 0; i < colorList.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText(colorList.get(i).get("colorname"));
			tv.setWidth(width);
			tv.setHeight(height);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(this.getResources().getColor(R.color.font_text_hint_color));
			ll_color.addView(tv);
		}

		for (int i = 0; i < colorList.size(); i++) {
			TextView tv = new TextView(this);
			tv.setHint("0");
			tv.setHintTextColor(this.getResources().getColor(
					R.color.common_underline));
			// Sums the stored amounts for this color. A zero total leaves the text empty so that
			// the grey "0" hint shows.
			int amount = 0;
			for (int j = 0; j < amountList.size(); j++) {
				if (colorList.get(i).get("colorid")
						.equals(amountList.get(j).get("colorid"))) {
					amount += Integer.parseInt(amountList.get(j).get("amount"));
				}
			}
			if (amount != 0) {
				tv.setText(amount + "");
			}
			tv.setTextColor(this.getResources().getColor(R.color.font_text_hint_color));
			tv.setHeight(height);
			tv.setWidth(width);
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);
		}

		// Editor ids start at 1 and go up per cell in row-major order. For example, 2 sizes and 3
		// colors give ids 1 to 6.
		int m = 1;
		for (int i = 0; i < sizeList.size(); i++) {
			String sizeid = sizeList.get(i).get("sizeid");
			TableRow row = new TableRow(this);

			for (int j = 0; j < colorList.size(); j++) {
				String colorid = colorList.get(j).get("colorid");
				EditText et = new EditText(CxCustkczylActivity.this);
				et.setId(m);
				et.setBackground(null);
				m = m + 1;
				et.setTextColor(ContextCompat.getColor(this,R.color.font_text_color));
				et.setHint("0");
				et.setHintTextColor(ContextCompat.getColor(this,R.color.common_underline));
				et.setTextSize(14);
				et.setWidth(width);
				et.setGravity(Gravity.CENTER);
				et.setHeight(height);
				et.setEnabled(false);
				// Accepts signed whole numbers of at most six characters, so a lone "+" or "-" is
				// possible; the readers of these editors treat it as empty or 0.
				et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

				// 如果该列表中含有该颜色尺码对应的复数，那么将其显示出来
				if (amountList.size() != 0) {
					for (int k = 0; k < amountList.size(); k++) {
						Map<String, String> map = amountList.get(k);
						if (sizeid.equals(map.get("sizeid"))
								&& colorid.equals(map.get("colorid"))) {
							et.setText(amountList.get(k).get("amount"));
						}
					}
				}

				row.addView(et);
				listEt.add(et);
			}

			// Each size row fills the table width with weight 1.
			android.widget.TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			table.addView(row, layoutParams);
		}

		alertDialog.show();
	}

	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);

		// 实现列的总和的计算
		for (int k = 0; k < colorList.size(); k++) {
			int amountSum = 0;
			for (int i = 0; i < sizeList.size(); i++) {
				int index = i * colorList.size();
				String color_amount = listEt.get(index + k).getText().toString();
				if (color_amount.equals("") || color_amount.equals("+")
						|| color_amount.equals("-")) {
					color_amount = "0";
				}
				// The six-character length filter keeps typed values within int range, so parseInt
				// can only fail on unexpected text.
				int colorAmount = Integer.parseInt(color_amount);
				amountSum += colorAmount;
			}
			TextView childView = (TextView) ll_amount.getChildAt(k);
			childView.setText(amountSum + "");
		}
	}

	// 滚动监听
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Moves every registered scroll view except the one held in mScrollView to the same
		// offset, keeping header, footer and rows aligned.
		for (MyScrollView9 scrollView : mScrollViews) {
			if (mScrollView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	// 滚动赋值
	public void addHViews(final MyScrollView9 hScrollView) {
		if (!mScrollViews.isEmpty()) {
			int size = mScrollViews.size();
			MyScrollView9 scrollView = mScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			if (scrollX != 0) {
				cxKczyTag = scrollX;
			}

			infoList.post(new Runnable() {
				@Override
				public void run() {
					// 当listView刷新完成后，把该条移动到最终位置
					if (scrollX == 0) {
						hScrollView.scrollTo(cxKczyTag, 0);
					} else {// 正常情况下
						hScrollView.scrollTo(scrollX, 0);
					}
				}
			});
		}
		// Since every getView inflates a new row, this list grows with each row shown; entries are
		// never removed.
		mScrollViews.add(hScrollView);
	}

	/**
	 * Collects the grid in listEt order into list4, skipping cells whose size or color name is
	 * empty, then submits it on a background thread.
	 */
	private void save() {
		list4.clear();
		int ii = 0;
		for (int i = 0; i < sizeList.size(); i++) {
			Map<String, String> sizeMap = sizeList.get(i);
			for (int j = 0; j < colorList.size(); j++) {
				Map<String, String> colorMap = colorList.get(j);
				EditText et = listEt.get(ii);
				ii++;

				String colorid = colorMap.get("colorid");
				String colorname = colorMap.get("colorname");
				String sizeid = sizeMap.get("sizeid");
				String sizename = sizeMap.get("sizename");
				// Empty texts are kept here but dropped before sending. Because setStatus(1)
				// cleared every cell, only counts the user typed are submitted.
				String amount = et.getText().toString();

				if (TextUtils.isEmpty(sizename) || TextUtils.isEmpty(colorname)) {
					continue;
				}
				String str[] = { colorid, colorname, sizename, sizeid, amount };
				list4.add(str);
			}
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				// The operator name is URL-encoded into the query string.
				String url = Constants.HOST_NEW_JAVA + "action=actualwarecheck&lastop=" + Uri.encode(MainActivity.epname);
				URI uri = URI.create(url);
				List<NameValuePair> formparams = new ArrayList<>();

				try {
					if (TextUtils.isEmpty(kczy.getWareid())) {
						Log.v("info", "wareid为空");
					} else {
						if (TextUtils.isEmpty(houseid)) {
							Log.v("info", "houseid为空");
						} else {
							// j numbers the form fields from 1. Each kept cell adds TXT_colorid,
							// TXT_sizeid and TXT_amount with the same suffix, and one object to
							// the rows array.
							int j = 1;
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("wareid", kczy.getWareid());
							jsonObject.put("houseid", houseid);
							JSONArray jsonArray = new JSONArray();

							for (int i = 0; i < list4.size(); i++) {
								String[] array = list4.get(i);
								String colorid = array[0];
								String colorname = array[1];
								String sizename = array[2];
								String sizeid = array[3];
								String amount = array[4];
								if (colorid != null && !colorid.equals("")) {

									if (sizeid != null && !sizeid.equals("")) {
										if (amount != null && !amount.equals("")) {
											formparams.add(new BasicNameValuePair("TXT_colorid" + j, colorid));
											formparams.add(new BasicNameValuePair("TXT_sizeid" + j, sizeid));
											formparams.add(new BasicNameValuePair("TXT_amount" + j, amount));
											j++;
											JSONObject obj = new JSONObject();
											obj.put("colorid", colorid);
											obj.put("sizeid", sizeid);
											obj.put("amount", amount);
											jsonArray.put(obj);
										}
									}
								}
							}
							// When no cell has an amount, the request is skipped and only the
							// loading dialog is dismissed.
							if (jsonArray.length() == 0) {
								Log.v("info", "尺码和颜色组为空！");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							} else {
								jsonObject.put("rows", jsonArray);
								Log.v("info", jsonObject.toString());
								// The signed payload is sent as a data and sign pair alongside the
								// numbered fields.
								String[] strings = SingatureUtil.getData(jsonObject.toString(), 1);
								if (strings != null) {
									formparams.add(new BasicNameValuePair("data", strings[0]));
									formparams.add(new BasicNameValuePair("sign", strings[1]));
									String string = HttpUtils.post(uri, formparams);
									JSONObject json = new JSONObject(string);
									String mString = json.toString();
									// A syserror key anywhere in the response is shown as a prompt
									// instead of reading result.
									if (mString.contains("syserror")) {
										final String syserror = json.getString("syserror");
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
												ShowDialog.showPromptDialog(CxCustkczylActivity.this, "", "", syserror);
											}
										});
									} else {
										int result = json.getInt("result");
										final String msg = json.getString("msg");
										// On result 1, the list and adapter are cleared, page goes
										// back to 1, the dialog closes and PrepareTask reloads
										// from the start. The loading dialog is left up for those
										// tasks to dismiss.
										if (result == 1) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
													page = 1;
													if (adapter != null) {
														list.clear();
														adapter.clear();
													}
													if (alertDialog != null) {
														alertDialog.dismiss();
														alertDialog = null;
													}
													new PrepareTask().execute();
												}
											});

										} else {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
													LoadingDialog.setLoadingDialogDismiss(dialog);
												}
											});
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception here, including a response that is not JSON, is reported as
					// the network-problem toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Renders Cxkczy rows. It keeps the list reference it is given, so after MyTask it shares the
	 * same list object as the activity.
	 */
	class CxkczylAdapter extends BaseAdapter {
		private List<Cxkczy> list;
		private Context context;
		private LayoutInflater inflater;

		public CxkczylAdapter(Context context, List<Cxkczy> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Clears the shared list and redraws the rows.
		 */
		public void clear() {
			list.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Swaps in the caller's list without copying, then redraws.
		 */
		public void updateDate(List<Cxkczy> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// every row is inflated anew so that its scroll view is registered for syncing
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				contentView = inflater.inflate(R.layout.activity_cxkczyl_item,
						null);
				addHViews((MyScrollView9) contentView
						.findViewById(R.id.item_scroll));
				viewHolder.sort1Txt = (TextView) contentView
						.findViewById(R.id.sort1);
				viewHolder.amountTxt = (TextView) contentView
						.findViewById(R.id.amount);
				viewHolder.colorTxt = (TextView) contentView
						.findViewById(R.id.color);
				viewHolder.sizeTxt = (TextView) contentView
						.findViewById(R.id.size);
				viewHolder.retailPriceTxt = (TextView) contentView
						.findViewById(R.id.retailprice);
				viewHolder.retailAmountTxt = (TextView) contentView
						.findViewById(R.id.retailamount);
				viewHolder.costPriceTxt = (TextView) contentView
						.findViewById(R.id.tv_costprice_item);
				viewHolder.fixedcurrTxt = (TextView) contentView
						.findViewById(R.id.tv_fixedcurr_item);
				viewHolder.wholesaleTxt = (TextView) contentView
						.findViewById(R.id.tv_wholesale);
				viewHolder.wholecurrTxt = (TextView) contentView
						.findViewById(R.id.tv_wholecurr);
				viewHolder.tv_locale = (TextView)contentView.findViewById(R.id.tv_cxkczy_locale);
				viewHolder.imageShow=(ImageView)contentView.findViewById(R.id.listitem_image);
				viewHolder.showImgllLayout=(LinearLayout) contentView.findViewById(R.id.llk);
				contentView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) contentView.getTag();
			}

			final Cxkczy c = list.get(position);
			String sort1 = c.getSort1();
			String sort2 = c.getSort2();
			String sort3 = c.getSort3();
			String sort4 = c.getSort4();
			String sort = null;
			viewHolder.tv_locale.setText(c.getLocale());
			// Shows the name above the number only when both are present; otherwise sort stays
			// null and the cell is blank.
			if (!TextUtils.isEmpty(sort2) && !TextUtils.isEmpty(sort1)) {
				sort = sort2 + "\r\n" + sort1;
				sort = sort.trim();
			}

			// The color and size cells become visible only when the row has a value, matching the
			// hzfs-specific headers.
			if (!TextUtils.isEmpty(sort3)) {
				viewHolder.colorTxt.setVisibility(View.VISIBLE);
				viewHolder.colorTxt.setText(sort3);
			}

			if (!TextUtils.isEmpty(sort4)) {
				viewHolder.sizeTxt.setVisibility(View.VISIBLE);
				viewHolder.sizeTxt.setText(sort4);
			}

			// Uses the same rolepublic test as initView, so the cost cells match their headers.
			if (rolepublic.charAt(0) == '1') {
				viewHolder.costPriceTxt.setVisibility(View.VISIBLE);
				viewHolder.costPriceTxt.setHint("0");
				viewHolder.costPriceTxt.setHintTextColor(ContextCompat.getColor(context,R.color.common_underline));
				viewHolder.costPriceTxt.setText(c.getCostPrice());

				viewHolder.fixedcurrTxt.setVisibility(View.VISIBLE);
				viewHolder.fixedcurrTxt.setHint("0");
				viewHolder.fixedcurrTxt.setHintTextColor(ContextCompat.getColor(context,R.color.common_underline));
				viewHolder.fixedcurrTxt.setText(c.getCostCurr());
			}

			viewHolder.sort1Txt.setText(sort);
			String amount = c.getAmount();
			// Zero values are greyed only on an exact string match; wholecurr is compared with
			// "0.00", while the others are compared with "0".
			if (amount.equals("0")) {
				viewHolder.amountTxt.setTextColor(ContextCompat.getColor(context,R.color.common_underline));
			}
			viewHolder.amountTxt.setText(amount);

			String retailPrice = c.getRetailPrice();
			if (retailPrice.equals("0")) {
				viewHolder.retailPriceTxt.setTextColor(ContextCompat.getColor(context,R.color.common_underline));
			}
			viewHolder.retailPriceTxt.setText(retailPrice);

			if (c.getRetailAmount().equals("0")) {
				viewHolder.retailAmountTxt.setTextColor(ContextCompat.getColor(context,R.color.common_underline));
			}
			viewHolder.retailAmountTxt.setText(c.getRetailAmount());

			if (c.getWholesale().equals("0")) {
				viewHolder.wholesaleTxt.setTextColor(ContextCompat.getColor(context,R.color.common_underline));
			}
			viewHolder.wholesaleTxt.setText(c.getWholesale());

			if (c.getWholecurr().equals("0.00")) {
				viewHolder.wholecurrTxt.setTextColor(ContextCompat.getColor(context,R.color.common_underline));
			}
			viewHolder.wholecurrTxt.setText(c.getWholecurr());

			// An empty image name shows the default photo instead of loading from IMAGE_HOST.
			if(!c.getImageurl().equals("")){
				Glide.with(context).load(Constants.IMAGE_HOST + c.getImageurl())
						.crossFade().into(viewHolder.imageShow);
			}else{
				viewHolder.imageShow.setImageResource(R.drawable.default_photo);
			}

			// Tapping the image area opens the image viewer with this ware's id, image name, name
			// and number, but only when an image name exists.
			viewHolder.showImgllLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!c.getImageurl().equals("")){
						Intent intent = new Intent(context,OrderMeetImageActivity.class);
						intent.putExtra("id", c.getWareid());
						intent.putExtra("imagename", c.getImageurl());
						intent.putExtra("warename", c.getSort2());
						intent.putExtra("wareno", c.getSort1());
						context.startActivity(intent);
						CxCustkczylActivity.this.overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
					}
				}
			});
			return contentView;
		}

		class ViewHolder {
			private TextView sort1Txt, amountTxt, retailPriceTxt,
					retailAmountTxt, costPriceTxt, colorTxt, sizeTxt,
					fixedcurrTxt, wholesaleTxt, wholecurrTxt,tv_locale;
			private ImageView imageShow;
			private LinearLayout showImgllLayout;
		}
	}

	/**
	 * Loads the color, size and amount lists for kczy. An empty non-null result signals success
	 * and opens the dialog; null means an error or no data.
	 */
	class ColorAndSizeTask extends AsyncTask<String, Void, List<String>> {
		@Override
		protected void onPostExecute(List<String> result) {
			super.onPostExecute(result);
			if (result != null) {
				initDialog();
			}
			dialog.dismiss();
		}

		@Override
		protected List<String> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("wareid", kczy.getWareid());
				// fs is always sent as 0.
				jsonObject.put("fs", 0);
				String response = HttpUtils.doPost("listwaretocolorandsize",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CxCustkczylActivity.this, "",
									"", syserror);
						}
					});

				} else {
					// Only result > 0 replaces all three lists; otherwise they keep their previous
					// contents, null is returned and no dialog opens.
					int result = json.getInt("result");
					if (result > 0) {
						colorList.clear();
						sizeList.clear();
						amountList.clear();
						JSONArray array = json.getJSONArray("colorlist");
						for (int i = 0; i < array.length(); i++) {
							Map<String, String> colorMap = new HashMap<String, String>();
							JSONObject obj = array.getJSONObject(i);
							String colorname = obj.getString("COLORNAME");
							String colorid = obj.getString("COLORID");
							colorMap.put("colorname", colorname);
							colorMap.put("colorid", colorid);
							colorList.add(colorMap);
						}

						JSONArray array2 = json.getJSONArray("sizelist");
						for (int i = 0; i < array2.length(); i++) {
							Map<String, String> sizeMap = new HashMap<String, String>();
							JSONObject obj = array2.getJSONObject(i);
							String sizename = obj.getString("SIZENAME");
							String sizeid = obj.getString("SIZEID");
							sizeMap.put("sizename", sizename);
							sizeMap.put("sizeid", sizeid);
							sizeList.add(sizeMap);
						}

						JSONArray array3 = json.getJSONArray("amountlist");
						for (int i = 0; i < array3.length(); i++) {
							Map<String, String> amountMap = new HashMap<String, String>();
							JSONObject obj = array3.getJSONObject(i);
							String colorid = obj.getString("COLORID");
							String sizeid = obj.getString("SIZEID");
							String amount = obj.getString("AMOUNT");
							amountMap.put("colorid", colorid);
							amountMap.put("sizeid", sizeid);
							amountMap.put("amount", amount);
							amountList.add(amountMap);
						}
						return new ArrayList<String>();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Posts the intent's JSON to "totalkhkczy". The returned message only signals success so that
	 * onPostExecute starts MyTask; null just dismisses the loading dialog.
	 */
	private class PrepareTask extends AsyncTask<String, List<String>, String> {
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result == null) {
				LoadingDialog.setLoadingDialogDismiss(dialog);
			} else {
				new MyTask().execute();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			JSONObject json;
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				String response = HttpUtils.doPost("totalkhkczy", jsonObject, 0);
				json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(CxCustkczylActivity.this, "",
									"", syserror);
						}
					});
				} else {
					final int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result > 0) {
						return msg;
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CxCustkczylActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Requests the page in page and builds the new row list from the rows already loaded plus the
	 * new ones.
	 */
	private class MyTask extends AsyncTask<String, List<String>, List<Cxkczy>> {
		private String warning;

		private List<Cxkczy> rows;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// Copies the current rows on the UI thread before the background work starts, so new
			// rows are appended to the copy and the list shown on screen is never changed from the
			// background thread.
			rows = new ArrayList<Cxkczy>(list);
		}

		@Override
		protected void onPostExecute(List<Cxkczy> result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);

			if (!TextUtils.isEmpty(warning)) {
				Toast.makeText(CxCustkczylActivity.this, warning,
						Toast.LENGTH_SHORT).show();
			}

			// A null result comes from an error, a syserror or a total of 0; counters are reset
			// only when nothing has been loaded yet.
			if (result == null) {
				isLoading = false;
				if (list.isEmpty()) {
					listSize = 0;
					showRecord.setText(listSize + "");
					totalRecord.setText(total + "");
				}
			} else {
				list = result;
				listSize = list.size();
				// Resets the remembered offset once the new rows are in place.
				cxKczyTag = 0;
				// Money totals are shown with two decimals; the quantity total is shown as the
				// server sent it.
				retailCurrTxt.setText(ArithUtils.format3("#0.00", totalretailcurr));
				amountTxt.setText(totalamount);
				fixedCurrFoot.setText(ArithUtils.format3("#0.00", totalcurr));
				wholecurrFoot.setText(ArithUtils.format3("#0.00", totalwholecurr));
				if (adapter == null) {
					adapter = new CxkczylAdapter(CxCustkczylActivity.this, result);
					infoList.setAdapter(adapter);
				} else {
					// 使中间部分和顶部恢复到初始位置
					footScrollView.scrollTo(0, 0);
					footScrollView.smoothScrollTo(0, 0);
					headerScrollView.scrollTo(0, 0);
					headerScrollView.smoothScrollTo(0, 0);
					// Passes the same list object that was just assigned to list, keeping the
					// activity and adapter in step.
					adapter.updateDate(result);
				}
				showRecord.setText("" + listSize);
				totalRecord.setText(total + "");
				isLoading = false;
			}
		}

		@Override
		protected List<Cxkczy> doInBackground(String... params) {
			showProgressBar();
			JSONArray array;
			JSONObject json;
			Cxkczy kczy;

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("sortlist", sortList);
				jsonObject.put("grouplist", groupList);
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("maxamt", maxamt);
				jsonObject.put("xsid", xsid);
				jsonObject.put("minamt", minamt);
				jsonObject.put("nowdate", nowdate);
				jsonObject.put("fieldlist", fieldlist);
				jsonObject.put("calcfield", calcfield);
				jsonObject.put("sumlist", sumlist);
				String response = HttpUtils.doPost("repkhkczy", jsonObject, 0);
				json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(CxCustkczylActivity.this, "",
									"", syserror);
						}
					});
				} else {
					// The totals are read from every successful response, including one with no
					// rows.
					total = json.getInt("total");
					totalamount = json.getString("totalamt");
					totalcurr = json.getString("totalcurr");
					totalwholecurr = json.getString("totalwholecurr");
					totalretailcurr = json.getString("totalretailcurr");

					// page advances only when rows exist. For example, the first call sends page 1
					// and leaves page at 2.
					if (total > 0) {
						page = page + 1;
						array = json.getJSONArray("rows");

						for (int i = 0; i < array.length(); i++) {
							json = array.getJSONObject(i);
							wareid = json.getString("WAREID");
							sort1 = json.getString("WARENO");
							sort2 = json.getString("WARENAME");
							amount = json.getString("AMOUNT");
							String locale = json.getString("LOCALE");
							imageurl=json.getString("IMAGENAME0");
							retailsale = json.getString("RETAILSALE");
							String retailcurr = json.getString("RETAILCURR");
							String wholesale = json.getString("WHOLESALE");
							String wholecurr = json.getString("WHOLECURR");

							costPrice = json.getString("PRICE");
							curr = json.getString("CURR");

							// Every price and money field goes through ArithUtils.format(0, ...)
							// before it is stored in the row.
							retailsale = ArithUtils
									.format(0, retailsale);
							retailcurr = ArithUtils
									.format(0, retailcurr);

							wholesale = ArithUtils.format(0, wholesale);
							wholecurr = ArithUtils.format(0, wholecurr);

							costPrice = ArithUtils
									.format(0, costPrice);
							curr = ArithUtils.format(0, curr);

							// hzfs picks the constructor: 0 has no color or size, 1 adds
							// COLORNAME, and 2 adds COLORNAME and SIZENAME. Any other value adds
							// no row.
							switch (hzfs) {
								case 0:
									kczy = new Cxkczy(wareid, sort1, sort2, amount,
											retailsale, retailcurr, costPrice,
											curr, wholesale, wholecurr);
									kczy.setImageurl(imageurl);
									kczy.setLocale(locale);
									rows.add(kczy);
									break;
								case 1:
									sort3 = json.getString("COLORNAME");
									kczy = new Cxkczy(wareid, sort1, sort2, sort3,
											amount, retailsale, retailcurr, costPrice,
											curr, wholesale, wholecurr);
									kczy.setImageurl(imageurl);
									kczy.setLocale(locale);
									rows.add(kczy);
									break;
								case 2:
									sort3 = json.getString("COLORNAME");
									sort4 = json.getString("SIZENAME");
									kczy = new Cxkczy(wareid, sort1, sort2, sort3,
											sort4, amount, retailsale, retailcurr,
											costPrice, curr, wholesale, wholecurr);
									kczy.setImageurl(imageurl);
									kczy.setLocale(locale);
									rows.add(kczy);
							}
						}
						return rows;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached after a syserror or an exception; the caller treats it the same as an empty
			// page.
			return null;
		}
	}

	/**
	 * Filled by ColorAndSizeTask and read by initDialog, setStatus, afterTextChanged and save.
	 * Their sizes must not change while the dialog is open, because the listEt indexes are
	 * computed from them.
	 */
	List<Map<String, String>> colorList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> sizeList = new ArrayList<Map<String, String>>();
	List<Map<String, String>> amountList = new ArrayList<Map<String, String>>();
}
