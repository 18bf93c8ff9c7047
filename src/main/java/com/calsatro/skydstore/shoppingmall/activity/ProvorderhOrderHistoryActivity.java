/*
 * Shows one purchase order as a read-only screen: its header fields on top and a paged list of its
 * line items below. onCreate starts two AsyncTasks. GetNoteInfoTask fetches the header by note id
 * and number and fills the header text views. MyTask fetches a page of line items, removes
 * duplicate ids and hands the list built up so far to the inner adapter. Scrolling to the bottom
 * while idle loads more pages until the shown count reaches the server total. Both tasks share the
 * dialog field through showProgressBar, and tapping a row opens a detail screen with the order's
 * price type and discount.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ShowBigImageActivity;
import com.calsatro.skydstore.domain.Provorderh;
import com.calsatro.skydstore.domain.Provorderm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.AttachUtil;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.DragTopLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Provorderh passed in the intent is needed before any request, since its note id and number
 * are the keys both tasks send to the server.
 */
public class ProvorderhOrderHistoryActivity extends BaseActivity {

	private ImageButton imgBtn_addshangping;
	private ImageButton imgBtn_back;
	private ImageButton imgBtn_options, imgBtn_sanbarcode;
	private RelativeLayout re_provide, re_detail;
	private LinearLayout ll_hide, ll_detail;
	private CheckBox cb_hide;
	private ListView lv_provordermmodi;
	private TextView tv_title;
	private Provorderh provorderh;
	private TextView tv_noteNumber, tv_noteDate, tv_provider, et_zibianhao,
			tv_showRecord, tv_totalRecord, tv_showSumAmount, tv_showTotalMoney,
			tv_showSKC, tv_opreate, tv_remark, tv_handno;
	private DragTopLayout mDragTopLayout;
	private View footer;
	private LayoutInflater inflater;
	private ArrayList<Provorderm> list = new ArrayList<Provorderm>();
	private ProvorderhOrderHistoryAdapter adapter;
	private Dialog dialog;
	/**
	 * Running totals from the latest MyTask response: row count, summed amount and summed money;
	 * showNumber copies them into the footer counters.
	 */
	private int finaltotal = 0;
	private int finalSKC;
	private int finalSum = 0;
	private double finalMoney = 0;
	/**
	 * How many distinct rows are loaded so far; loading stops when this equals finaltotal.
	 */
	private int showNumber;
	private String accname, epno, epname, epid;
	private static final String quick_flag = "1";
	private static final String flag = "2";
	private String statetag, housename, noteNumber, noteId, noteDate, handNo;
	/**
	 * The next page to request; MyTask advances it only after a response reporting at least one
	 * row, so a failed request asks for the same page again.
	 */
	private int page = 1;
	private String key, operant;
	/**
	 * Defaults used until GetNoteInfoTask replaces them with the order's price type and discount,
	 * so a row tapped before that task finishes sends these values.
	 */
	public String prov_pricetype = "0";
	public String prov_discount = "1";
	private float y1 = 0, y2 = 0;
	/**
	 * Accumulates rows across pages; MyTask rebuilds it from list before each request and appends
	 * new rows to it in the background.
	 */
	ArrayList<Provorderm> listProvorderm = new ArrayList<Provorderm>();
	private int position; // 索引点的值
	private String[] note;
	private String remark;
	private String provid, provName;
	/**
	 * Updated by onScroll and read by onScrollStateChanged to detect that the footer row has come
	 * into view.
	 */
	private int totalItemCount;
	private int lastVisibleItem;
	private boolean isLoading;
	/**
	 * First character of the role string; only "1" lets money totals be shown, any other value
	 * shows "***".
	 */
	private String qxparam;
	private int change_tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provorderh_order_history);
		initView();
		setListener();
		// Each task calls showProgressBar and each dismisses the shared dialog when it ends, so
		// whichever finishes first hides it.
		new GetNoteInfoTask().execute();
		new MyTask().execute();
	}

	private void initView() {
		accname = MainActivity.accname;
		epno = MainActivity.epno;
		epid = MainActivity.epid;
		String rolepublic = MainActivity.rolepublic;
		Intent it = getIntent();
		this.epname = it.getStringExtra("epname");
		position = it.getIntExtra("position", 0);
		provorderh = (Provorderh) it.getSerializableExtra("provorderh");

		// The state tag is kept in housename and shown in the et_zibianhao view.
		housename = provorderh.getStatetag();
		noteNumber = provorderh.getNoteno();
		noteId = provorderh.getNoteid();
		noteDate = provorderh.getNotedate();
		// Id, number and date of the order in that order, passed unchanged to the detail screen on
		// every row tap.
		note = new String[] { noteId, noteNumber, noteDate };
		handNo = provorderh.getHandno();
		provName = provorderh.getProvname();
		provid = provorderh.getProvid();

		mDragTopLayout = (DragTopLayout) findViewById(R.id.dragTopLayout);
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);
		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);
		imgBtn_options.setVisibility(View.GONE);
		imgBtn_addshangping = (ImageButton) findViewById(R.id.img_provorderh_add_add);
		imgBtn_sanbarcode = (ImageButton) findViewById(R.id.img_provorderh_add_barcode);
		re_provide = (RelativeLayout) findViewById(R.id.re_provorderh_add_provide);
		re_detail = (RelativeLayout) findViewById(R.id.re_provorderh_add_detail);
		ll_hide = (LinearLayout) findViewById(R.id.linear_provorderh_add);
		cb_hide = (CheckBox) findViewById(R.id.cb_provorderh_add_hide);
		ll_detail = (LinearLayout) findViewById(R.id.linear_provorderh_add_detail);
		tv_noteNumber = (TextView) findViewById(R.id.tv_provorderh_add_danjuhao);
		tv_noteDate = (TextView) findViewById(R.id.tv_provorderh_add_date);
		tv_provider = (TextView) findViewById(R.id.tv_provorderh_add_provideName);
		et_zibianhao = (TextView) findViewById(R.id.et_provorderh_add_zibianhao);
		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		tv_showSumAmount = (TextView) findViewById(R.id.tv_showSumAmount_provorderh);
		tv_showTotalMoney = (TextView) findViewById(R.id.tv_showTotalMoney_provorderh);
		tv_showSKC = (TextView) findViewById(R.id.tv_provorderh_show_skc);
		tv_opreate = (TextView) findViewById(R.id.et_provorderh_add_zibianhao6);
		tv_handno = (TextView) findViewById(R.id.et_provorderh_add_zibianhao8);
		tv_remark = (TextView) findViewById(R.id.et_provorderh_add_zibianhao7);
		lv_provordermmodi = (ListView) findViewById(R.id.lv_provorderh_add_add);

		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null); // 加载底部布局
		// The loading row stays hidden until a bottom scroll starts a page load.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_provordermmodi.addFooterView(footer);

		adapter = new ProvorderhOrderHistoryAdapter(this, list);
		lv_provordermmodi.setAdapter(adapter);

		tv_noteNumber.setText(noteNumber);
		et_zibianhao.setText(housename);
		tv_title.setText("订单明细");
		// 进货（批发，预订单）  取价格权限
		if (rolepublic != null) {
			// Only the first character decides: for a role string beginning "1" the money total
			// stays visible, and for one beginning "0" it is masked.
			qxparam = String.valueOf(rolepublic.charAt(0));
			if (!qxparam.equals("1")) {
				tv_showTotalMoney.setText("***");
			}
		} else {
			tv_showTotalMoney.setText("***");
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		lv_provordermmodi.setOnItemClickListener(new MyItemClick());
		lv_provordermmodi.setOnScrollListener(this);
		ll_detail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		case R.id.linear_provorderh_add_detail:
			// Toggles the header detail block; the checkbox is checked while the block is hidden.
			if (ll_hide.getVisibility() == View.VISIBLE) {
				ll_hide.setVisibility(View.GONE);
				cb_hide.setChecked(true);
			} else {
				ll_hide.setVisibility(View.VISIBLE);
				cb_hide.setChecked(false);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// 当touch mode为drag时，禁止ListView滑动（ListView & GridView）
		mDragTopLayout.setTouchMode(AttachUtil.isAdapterViewAttach(view));

		// lastVisibleItem is one past the last visible index, so with 20 rows plus the footer (21
		// items), first visible 12 and 9 visible, it equals 21 and the footer is on screen.
		this.totalItemCount = totalItemCount;
		this.lastVisibleItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// A load starts only when the footer is visible, scrolling has stopped and no load is
		// running.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout).setVisibility(
						View.VISIBLE);
				onLoad();
			}
		}
	}

	private void onLoad() {
		// When every row is loaded no task runs, and isLoading stays true here, so later bottom
		// scrolls do not show the toast again.
		if (showNumber == finaltotal) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(), "已加载完全部数据",
					Toast.LENGTH_LONG).show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Writes the counters into the footer views; the money total is formatted by
	 * ArithUtils.convert only when qxparam is "1".
	 */
	public void showNumber() {
		tv_showRecord.setText((showNumber + ""));
		tv_totalRecord.setText(finaltotal + "");
		tv_showSumAmount.setText(finalSum + "");
		tv_showSKC.setText(finalSKC + "");
		if (!"1".equals(qxparam)) {
			tv_showTotalMoney.setText("***");
		} else {
			String mFinalMoney = ArithUtils.convert(finalMoney);
			tv_showTotalMoney.setText(mFinalMoney);
		}
	}

	@Override
	public void showNumberChanged() {
		super.showNumberChanged();
		if (page == 0) {
			page = 0;
		} else {
			page--;
		}
		showNumber = showNumber - 1;
		finaltotal = finaltotal - 1;
		finalSum = adapter.getTotalAmount();
		finalMoney = adapter.getTotalMoney();
		showNumber();
	}

	/**
	 * Loads one page of line items and merges it with what is already loaded; onPostExecute runs
	 * on the UI thread and pushes the merged list to the adapter.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Provorderm>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
			// The background thread appends to a fresh copy of list, so the list the adapter is
			// showing is not changed off the UI thread.
			listProvorderm = new ArrayList<Provorderm>(list);
		}

		@Override
		protected void onPostExecute(ArrayList<Provorderm> result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result means a server error, an empty order or an exception. Nothing is
			// updated then but isLoading and the footer, so scrolling can start a later page load.
			isLoading = false;
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			if (result != null) {
				// Removes later rows whose id repeats an earlier one, scanning j from the end so
				// removals do not shift indexes still to be checked; ids [a, b, a] become [a, b].
				for (int i = 0; i < result.size(); i++) {
					for (int j = result.size() - 1; j > i; j--) {
						if (result.get(i).getId().equals(result.get(j).getId())) {
							result.remove(j);
						}
					}
				}
				// The merged list becomes list, so the next onPreExecute copies every page loaded
				// so far.
				list = result;
				showNumber = result.size();
				// initView always creates the adapter, so the else branch is the one normally
				// taken.
				if (adapter == null) {
					adapter = new ProvorderhOrderHistoryAdapter(
							ProvorderhOrderHistoryActivity.this, result);
					lv_provordermmodi.setAdapter(adapter);
					showNumber();
					isLoading = false;
				} else {

					adapter.onDataChange(result);
					showNumber();
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
				}
			}
		}

		@Override
		protected ArrayList<Provorderm> doInBackground(String... params) {
			// doInBackground runs off the UI thread, so the dialog is shown through runOnUiThread
			// inside showProgressBar.
			showProgressBar();
			ArrayList<Provorderm> list = null;
			String url = "provordermcolorsumlist";
			// Columns requested from the server; the response rows carry them under upper-case
			// keys, as read below.
			String fieldlist = "a.id,a.accid,a.price0,a.discount,b.wareid,b.units,b.imagename0,c.colorid,e.salename,a.noteno,a.amount,a.price,a.curr,b.wareno,b.warename,c.colorname";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber); // 订单号
				jsonObject.put("page", page); // 当前页
				jsonObject.put("rows", Constants.ROWS);// 每页显示的信息条数
				jsonObject.put("sizenum", 0); // 往后推的数目
				jsonObject.put("sort", "id");
				jsonObject.put("order", "asc");
				jsonObject.put("fieldlist", fieldlist);
				jsonObject.put("sortid", 1);
				String response = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									ProvorderhOrderHistoryActivity.this, "", "",
									syserror);
						}
					});
				} else {
					// Totals come from the server for the whole order, not from the rows loaded so
					// far, so they are complete after the first page.
					finaltotal = json.getInt("total"); // 总计
					finalSum = json.getInt("totalamt"); // 开票数量总计
					finalMoney = ArithUtils.format(json.getDouble("totalcurr"));
					JSONArray jsonArray = json.getJSONArray("rows");
					// When the order has no rows, the method falls through and returns null, so
					// page does not advance.
					if (finaltotal >= 1) {
						page = page + 1;
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							String id = obj.getString("ID"); // "明细id",
							// The note number comes from the activity; account, size id and size
							// name stay blank because the field list does not ask for them.
							String noteno = noteNumber; // 单号
							String accid = "";
							String wareid = obj.getString("WAREID");
							String warename = obj.getString("WARENAME");
							String colorid = obj.getString("COLORID");
							String sizeid = "";
							String amount = obj.getString("AMOUNT");
							String wareno = obj.getString("WARENO");
							String wareunit = obj.getString("UNITS");
							String discount = obj.getString("DISCOUNT");
							String price = obj.getString("PRICE");
							String colorname = obj.getString("COLORNAME"); // 颜色名称
							String curr = obj.getString("CURR");
							String sizename = "";
							String price0 = obj.getString("PRICE0");
							String imagename0 = obj.getString("IMAGENAME0");
							Provorderm provorderm = new Provorderm(id, noteno,
									accid, wareid, colorid, sizeid, amount,
									discount, wareunit, price0, curr, wareno,
									warename, colorname, sizename);
							// Image name and discounted price have no constructor parameter, so
							// they are set separately; price0 is also set again here.
							provorderm.setPrice0(price0);
							provorderm.setImagename(imagename0);
							provorderm.setPrice(price);
							// Rows are appended to the activity-level list, a copy of list made in
							// onPreExecute, which grows across pages and is never cleared here.
							listProvorderm.add(provorderm);
						}
						return listProvorderm;
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								ProvorderhOrderHistoryActivity.this
										.getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Reached after a server error, an empty order or an exception, and then returns null.
			return list;
		}
	}

	/**
	 * Binds line items to rows showing ware number, name, quantity, prices, discount, money and
	 * image; it also sums quantities and money for the footer.
	 */
	public class ProvorderhOrderHistoryAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Provorderm> list;
		private Context context;

		public ProvorderhOrderHistoryAdapter(Context context,
				List<Provorderm> list) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps the given list itself rather than a copy, so later changes to that list show up on
		 * the next redraw.
		 */
		public void onDataChange(List<Provorderm> list) {
			this.list = list;
			this.notifyDataSetChanged();
		}

		/**
		 * Inserts at the top and returns the new row count.
		 */
		public int addItem(Provorderm provorderm) {
			this.list.add(0, provorderm);
			this.notifyDataSetChanged();
			return this.getCount();
		}

		/**
		 * Sums each row's curr string with Double.parseDouble; "12.5" and "7" give 19.5, and a
		 * non-numeric value throws NumberFormatException.
		 */
		public double getTotalMoney() {
			double sum = 0;
			for (int i = 0; i < list.size(); i++) {
				sum = sum + Double.parseDouble(list.get(i).getCurr());
			}
			return sum;
		}

		public int getTotalAmount() {
			int sum = 0;
			String mAmount;
			for (int i = 0; i < list.size(); i++) {
				mAmount = list.get(i).getAmount();
				// Drops everything from the last dot so Integer.parseInt accepts it: "3.00"
				// becomes 3 and "-2.5" becomes -2.
				if (mAmount.contains(".")) {
					int dotIndex = mAmount.lastIndexOf(".");
					mAmount = mAmount.substring(0, dotIndex);
				}
				sum = sum + Integer.parseInt(mAmount);
			}
			return sum;
		}

		public void clear() {
			this.list.clear();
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
			// The position serves as the id, so ids are not stable when rows are inserted or
			// removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_orderhistory_item, null);
				viewHolder.tv_wareNumber = (TextView) convertView
						.findViewById(R.id.tv_wareNumber);
				viewHolder.tv_wareName = (TextView) convertView
						.findViewById(R.id.tv_wareName);
				viewHolder.tv_wareSum = (TextView) convertView
						.findViewById(R.id.tv_wareSum);
				viewHolder.tv_wareUnitPrice = (TextView) convertView
						.findViewById(R.id.tv_warenUnitPrice);
				viewHolder.tv_warenMoney = (TextView) convertView
						.findViewById(R.id.tv_warenMoney);
				viewHolder.tv_wareDiscount = (TextView) convertView
						.findViewById(R.id.tv_wareDiscount);
				viewHolder.tv_discPrice = (TextView) convertView
						.findViewById(R.id.tv_wareDiscprice);
				viewHolder.tv_xstype = (TextView) convertView
						.findViewById(R.id.tv_ware_xstype);
				viewHolder.iv = (ImageView) convertView
						.findViewById(R.id.iv_wareinm_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Provorderm provorderm = list.get(position);
			String amount = provorderm.getAmount();
			// Whole-number strings are shown as received; only values with a dot go through
			// subZeroAndDot4.
			if (amount.contains(".")) {
				amount = ArithUtils.subZeroAndDot4(amount);
			}
			viewHolder.tv_wareNumber.setText(provorderm.getWareno());
			viewHolder.tv_wareName.setText(provorderm.getWarename());
			viewHolder.tv_wareSum.setText(amount);
			viewHolder.tv_wareUnitPrice.setText(provorderm.getPrice0());
			viewHolder.tv_warenMoney.setText(provorderm.getCurr());
			viewHolder.tv_wareDiscount.setText(provorderm.getDiscount());
			viewHolder.tv_discPrice.setText(provorderm.getPrice());
			// With an image name, the image loads from IMAGE_HOST plus that name, and tapping it
			// opens the full-size viewer for that row.
			if (!TextUtils.isEmpty(provorderm.getImagename())) {
				Glide.with(context)
					.load(Constants.IMAGE_HOST + provorderm.getImagename())
					.crossFade()
					.placeholder(R.drawable.icon_default_image)
					.into(viewHolder.iv);
				viewHolder.iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent imageIntent = new Intent(context,
								ShowBigImageActivity.class);
						imageIntent.putExtra("imagename", list.get(position)
								.getImagename());
						imageIntent.putExtra("note", 1);
						context.startActivity(imageIntent);
					}
				});
			} else {
				// Because views are recycled, the pending load, the click listener and the
				// drawable of the previous row are all cleared before the default background is
				// set.
				Glide.clear(viewHolder.iv);
				viewHolder.iv.setOnClickListener(null);
				viewHolder.iv.setImageDrawable(null);
				viewHolder.iv.setBackgroundResource(0);
				viewHolder.iv.setBackgroundResource(R.drawable.icon_default_image);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView iv;
			TextView tv_wareNumber, tv_wareName, tv_wareSum, tv_wareUnitPrice,
					tv_warenMoney, tv_xstype, tv_wareDiscount, tv_discPrice;
			Button btn_del;
		}
	}

	/**
	 * Opens the line-item detail screen for the tapped row, passing the order keys, price settings
	 * and the row itself.
	 */
	class MyItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(ProvorderhOrderHistoryActivity.this,
					WareoutmOrderHistoryActivity.class);
			intent.putExtra("note", note);
			intent.putExtra("position", position);
			intent.putExtra("prov_discount", prov_discount);
			Provorderm provorderm = (Provorderm) lv_provordermmodi
					.getItemAtPosition(position);
			// The footer row has no data, so tapping it yields null and nothing opens; the intent
			// built so far is dropped.
			if (provorderm == null) {
				return;
			}
			String provordermid = provorderm.getId();
			intent.putExtra("flag", flag);
			intent.putExtra("statetag", statetag);
			intent.putExtra("provorderm", provorderm);
			// The value stored under "prov_pricetype" is the price type string.
			intent.putExtra("prov_pricetype", prov_pricetype);
			intent.putExtra("provordermid", provordermid);
			intent.putExtra("provid", provid);
			intent.putExtra("quick_flag", quick_flag);
			intent.putExtra("wareid", provorderm.getWareid());
			// Request code 0 identifies the result from the detail screen.
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Fetches the order header and fills the date, provider, operator, hand number and remark
	 * views.
	 */
	class GetNoteInfoTask extends AsyncTask<String, Void, Provorderh> {

		@Override
		protected void onPostExecute(Provorderh result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}

			if (result != null) {
				tv_noteDate.setText(result.getNotedate());
				tv_provider.setText(result.getProvname());
				tv_opreate.setText(result.getOperant());
				tv_handno.setText(result.getHandno());
				tv_remark.setText(result.getRemark());
			}

		}

		@Override
		protected Provorderh doInBackground(String... params) {
			showProgressBar();
			String url = "getprovorderhbyid";
			String fieldlist = "a.id,a.noteno,a.accid,a.notedate,a.remark,a.provid,b.provname,a.handno,a.operant,a.statetag,"
					+ "b.pricetype,b.discount,a.overbj";
			try {
				JSONObject jsonObject = new JSONObject();// 创建一个json对象,将一下内容包装成json对象传递到服务器,进行校验
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteId);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist", fieldlist);
				String response = HttpUtils.doPost(url, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									ProvorderhOrderHistoryActivity.this, "", "",
									syserror);
						}
					});
				} else {
					int total = json.getInt("total");
					JSONArray rows = json.getJSONArray("rows");
					// Only a response with exactly one matching order is used; any other count
					// returns null and the header views stay unchanged.
					if (total == 1) {
						JSONObject obj = rows.getJSONObject(0);
						// Overwrites the activity's note id, number and provider id, which later
						// MyTask requests and row taps use; the note array built in initView is
						// left unchanged.
						noteId = obj.getString("ID");
						noteNumber = obj.getString("NOTENO");
						String accid = obj.getString("ACCID");
						String notedate = obj.getString("NOTEDATE");
						provid = obj.getString("PROVID");
						String provname = obj.getString("PROVNAME");
						String handno = obj.getString("HANDNO");
						operant = obj.getString("OPERANT");
						statetag = obj.getString("STATETAG");
						// Replaces the default price type and discount that row taps pass to the
						// detail screen.
						prov_pricetype = obj.getString("PRICETYPE");
						prov_discount = obj.getString("DISCOUNT");
						remark = obj.getString("REMARK");
						provorderh = new Provorderh();
						provorderh.setNoteid(noteId);
						provorderh.setAccid(accid);
						provorderh.setNoteno(noteNumber);
						provorderh.setNotedate(notedate);
						provorderh.setProvid(provid);
						provorderh.setProvname(provname);
						provorderh.setHandno(handno);
						provorderh.setOperant(operant);
						provorderh.setStatetag(statetag);
						provorderh.setProvpricetype(prov_pricetype);
						provorderh.setProvdiscount(prov_discount);
						provorderh.setRemark(remark);
						return provorderh;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
								ProvorderhOrderHistoryActivity.this
										.getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * Reuses the existing dialog when there is one and shows it again if hidden; otherwise creates
	 * a new loading dialog, so both tasks share a single dialog.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(ProvorderhOrderHistoryActivity.this);
					dialog.show();
				}
			}
		});
	}
}
