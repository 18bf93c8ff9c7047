/*
 * Shows the brand price type and discount settings stored for one customer, loaded from the server
 * a page at a time, and lets the user open a dialog to edit a row and write it back. onCreate
 * reads the customer and the original price type and discount from the launching Intent, then
 * starts MyTask. MyTask posts "listcustbrand" with the current page and, in search mode (tag 2),
 * the search box text; onPostExecute appends the rows to list2 and hands that list to the adapter.
 * Scrolling to the end while at rest calls onLoad, which starts another MyTask until the rows held
 * reach total. The dialog's OK button checks the discount and calls save, which posts
 * "writecustbrand" on a plain thread and updates the list through runOnUiThread, with the shared
 * dialog field holding the loading indicator.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品牌价格及折扣设置界面
 *
 */
public class BrandPriceAndDiscHelpActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Index just past the last visible row, set in onScroll and compared with totalItemCount to
	 * detect that the end of the list is on screen.
	 */
	private int lastVisibleItem;
	/**
	 * Row count the ListView reported in the last onScroll, footer row included.
	 */
	private int totalItemCount;
	private BrandPriceAndDiscHelpAdapter adapter;
	private View footer;
	/**
	 * True while a page request is pending; it stops onScrollStateChanged from starting a second
	 * MyTask at the same time.
	 */
	private boolean isLoading;
	/**
	 * Number of rows held after the latest page arrived, shown in tv_showRecord.
	 */
	private int listSize;
	/**
	 * Row count the server reported in its last list response; onLoad stops paging once the list
	 * holds this many rows.
	 */
	private int total;
	private LayoutInflater inflater;

	/**
	 * Next page to request; doInBackground advances it after each parsed page, and search or clear
	 * resets it to 1.
	 */
	private int page = 1;

	/**
	 * Value 1 lists every row for the customer; value 2 also sends the search box text as findbox.
	 */
	private int tag = 1; // 标识 判断是自动加载还是手动查找

	private String custid; // 客户id号
	private String epid;
	/**
	 * Copied from MainActivity's static fields in initView and passed to
	 * ShowDialog.showPromptDialog whenever the server answers with syserror.
	 */
	private String accid;
	private String accname;
	/**
	 * Set from the BrandHelpActivity result when a brand is picked, or from the tapped row when
	 * editing; save sends it as brandid.
	 */
	private String brandId;// 品牌id
	/**
	 * Read from the Intent and sent unchanged with every list and write request; when it is blank
	 * the OK button refuses to save.
	 */
	private String discount0;// 原始折扣
	private String key;
	/**
	 * Price type chosen in the dialog, 0 to 5, matching rbtn1 to rbtn6 and the labels in getView.
	 */
	private int priceType;

	// 控件属性
	private ImageButton imgBtn_back, imgBtn_clear, imgBtn_find, btn_add;
	private EditText et_search, et_brand;
	private TextView tv_title, tv_showRecord;
	private TextView tv_totalRecord;

	private ListView lv_shopHelp;
	/**
	 * Starts as the adapter's own list; after the first page arrives it is replaced by list2.
	 */
	private ArrayList<Customer> list = new ArrayList<Customer>();
	private boolean isVisible;
	/**
	 * Original price type from the Intent, 0 when absent, sent with each list and write request.
	 */
	private int pricetype0;
	/**
	 * Loading indicator built on demand by showProgressBar; onPostExecute dismisses it and clears
	 * the field so the next call builds a new one.
	 */
	private Dialog dialog;
	/**
	 * The six price-type buttons of the dialog last opened, in rbtn1 to rbtn6 order; onClick and
	 * the edit setup index into it.
	 */
	private final List<RadioButton> listRadioButton = new ArrayList<RadioButton>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener, because the listeners are attached to the views it
		// looks up; MyTask then fetches page 1.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_provide_help);
		initView();
		setListener();
		new MyTask().execute();
	}

	@SuppressLint("InflateParams")
	private void initView() {
		Intent it = getIntent();
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		// Defaults to 1, so the first load lists every row unless the caller starts in search
		// mode.
		tag = it.getIntExtra("TAG", 1);
		isVisible = it.getBooleanExtra("isVisible", false);
		custid = it.getStringExtra("custid"); // 客户id号
		pricetype0 = it.getIntExtra("pricetype0", 0);
		discount0 = it.getStringExtra("discount0");
		// 关联控件属性
		tv_title = (TextView) findViewById(R.id.tv_common_title_help);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_help);
		imgBtn_clear = (ImageButton) findViewById(R.id.img_common_delete);
		imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
		et_search = (EditText) findViewById(R.id.et_quick_search);
		lv_shopHelp = (ListView) findViewById(R.id.lv_provder_help);
		btn_add = (ImageButton) findViewById(R.id.img_common_add_help);
		btn_add.setVisibility(View.GONE);
		tv_title.setText("设置品牌价格");

		tv_showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
		tv_totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
		adapter = new BrandPriceAndDiscHelpAdapter(this, list);
		lv_shopHelp.setAdapter(adapter);
		inflater = LayoutInflater.from(this);
		footer = inflater.inflate(R.layout.listview_footer_item, null);
		// The loading row stays hidden until onScrollStateChanged shows it; the footer still
		// counts as one row in totalItemCount.
		footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
		lv_shopHelp.addFooterView(footer);
	}

	private void setListener() {
		// The activity itself handles clicks, text, item and scroll events; each override below
		// calls the BaseActivity version first.
		imgBtn_back.setOnClickListener(this);
		imgBtn_clear.setOnClickListener(this);
		imgBtn_find.setOnClickListener(this);
		et_search.addTextChangedListener(this);
		lv_shopHelp.setOnItemClickListener(this);
		lv_shopHelp.setOnScrollListener(this);
		btn_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_common_back_help:
			onBackPressed();
			break;
		case R.id.img_common_add_help:
			showAddDialog(0, null, -1);
			break;
		case R.id.img_common_delete:
			// 如果当前状态为查询状态则重新加载全部数据
			if (tag == 2) {
				// Resets to page 1 and empties the adapter, and with it the shared list, before
				// reloading; otherwise all rows would be appended after the search results.
				page = 1;
				tag = 1;
				if (adapter != null) {
					adapter.clear();
				}
				new MyTask().execute();
			}
			// Clearing the text triggers onTextChanged, which hides this clear button again.
			et_search.setText("");
			break;
		case R.id.img_common_find:
			// A search always restarts from page 1 in mode 2; doInBackground reads the search box
			// text when it builds the request.
			page = 1;
			tag = 2;
			if (adapter != null) {
				adapter.clear();
			}
			new MyTask().execute();
			break;
		case R.id.ibtn_brand_price:
			// Opens the brand picker; onActivityResult copies the chosen brand into et_brand and
			// brandId.
			Intent it = new Intent(this, BrandHelpActivity.class);
			startActivityForResult(it, 0);
			break;
		case R.id.rbtn1:
			// rbtn1 to rbtn6 map to priceType 0 to 5; each case checks only the tapped button and
			// unchecks the rest, e.g. tapping rbtn4 leaves the fourth checked and sets priceType
			// to 3.
			for (final RadioButton rbtn : listRadioButton) {
				if (rbtn.getId() != v.getId()) {
					rbtn.setChecked(false);
				} else {
					rbtn.setChecked(true);
				}
			}
			priceType = 0;
			break;
		case R.id.rbtn2:
			for (final RadioButton rbtn : listRadioButton) {
				if (rbtn.getId() != v.getId()) {
					rbtn.setChecked(false);
				} else {
					rbtn.setChecked(true);
				}
			}
			priceType = 1;
			break;
		case R.id.rbtn3:
			for (final RadioButton rbtn : listRadioButton) {
				if (rbtn.getId() != v.getId()) {
					rbtn.setChecked(false);
				} else {
					rbtn.setChecked(true);
				}
			}
			priceType = 2;
			break;
		case R.id.rbtn4:
			for (final RadioButton rbtn : listRadioButton) {
				if (rbtn.getId() != v.getId()) {
					rbtn.setChecked(false);
				} else {
					rbtn.setChecked(true);
				}
			}
			priceType = 3;
			break;
		case R.id.rbtn5:
			for (final RadioButton rbtn : listRadioButton) {
				if (rbtn.getId() != v.getId()) {
					rbtn.setChecked(false);
				} else {
					rbtn.setChecked(true);
				}
			}
			priceType = 4;
			break;
		case R.id.rbtn6:
			for (final RadioButton rbtn : listRadioButton) {
				if (rbtn.getId() != v.getId()) {
					rbtn.setChecked(false);
				} else {
					rbtn.setChecked(true);
				}
			}
			priceType = 5;
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		// The footer sits at position getCount(), so a tap on it opens nothing.
		if (position >= adapter.getCount()) {
			return;
		}
		Customer customer = adapter.getItem(position);
		// Opens the dialog in edit mode with the row position, so save can replace that row.
		showAddDialog(1, customer, position);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode alone; BrandHelpActivity is the one activity started for a result
		// here, and its data holds a Brand under "brand". et_brand belongs to the dialog opened
		// last.
		switch (resultCode) {
		case RESULT_OK:
			Brand brand = (Brand) data.getSerializableExtra("brand");
			et_brand.setText(brand.getBrandName());
			brandId = brand.getBrandId();
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
		// 判断是否有输入
		String str = s.toString();
		// The clear button is shown only while the search box has text.
		if (str.length() != 0) {
			imgBtn_clear.setVisibility(View.VISIBLE);
		} else {
			imgBtn_clear.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// e.g. first visible row 10 with 8 rows visible gives 18, which equals totalItemCount 18
		// when the footer, the last row, is on screen.
		lastVisibleItem = firstVisibleItem + visibleItemCount;
		this.totalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		// Fetches the next page only when scrolling has stopped on the last row (the footer counts
		// as a row) and no load is running. MyTask sets isLoading to true and clears it when it
		// finishes.
		if (lastVisibleItem == totalItemCount && scrollState == SCROLL_STATE_IDLE) {
			if (!isLoading) {
				isLoading = true;
				footer.findViewById(R.id.load_layout)
						.setVisibility(View.VISIBLE);
				onLoad();
			}
		}
	}

	// 弹出添加/编辑界面 0新增 1编辑
	private void showAddDialog(final int mode, Customer customer, final int position) {
		// A new dialog is built on every call, and et_brand is rebound to it so a brand picked
		// later lands in this dialog.
		final Dialog dialog = new Dialog(this, R.style.dialog_normal);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_brand_price_add);

		et_brand = (EditText) dialog.findViewById(R.id.et_brandname);
		final EditText et_disc = (EditText) dialog
				.findViewById(R.id.et_brand_disc);
		TextView tv_dialog_title = (TextView) dialog
				.findViewById(R.id.tv_brand_title);
		ImageButton ibtn_brand = (ImageButton) dialog
				.findViewById(R.id.ibtn_brand_price);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		RadioButton rbtn_retail = (RadioButton) dialog
				.findViewById(R.id.rbtn1);
		RadioButton rbtn_sale1 = (RadioButton) dialog.findViewById(R.id.rbtn2);
		RadioButton rbtn_sale2 = (RadioButton) dialog.findViewById(R.id.rbtn3);
		RadioButton rbtn_sale3 = (RadioButton) dialog.findViewById(R.id.rbtn4);
		RadioButton rbtn_pf = (RadioButton) dialog.findViewById(R.id.rbtn5);
		RadioButton rbtn_db = (RadioButton) dialog.findViewById(R.id.rbtn6);
		// Emptied first so the list holds only this dialog's buttons and the indexes 0 to 5 match
		// price types 0 to 5.
		listRadioButton.clear();
		listRadioButton.add(rbtn_retail);
		listRadioButton.add(rbtn_sale1);
		listRadioButton.add(rbtn_sale2);
		listRadioButton.add(rbtn_sale3);
		listRadioButton.add(rbtn_pf);
		listRadioButton.add(rbtn_db);
		// The brand button and all six radio buttons go to the activity's onClick, which keeps one
		// button checked and sets priceType.
		ibtn_brand.setOnClickListener(this);
		rbtn_sale1.setOnClickListener(this);
		rbtn_db.setOnClickListener(this);
		rbtn_retail.setOnClickListener(this);
		rbtn_sale2.setOnClickListener(this);
		rbtn_sale3.setOnClickListener(this);
		rbtn_pf.setOnClickListener(this);

		// 编辑初始化
		ibtn_brand.setVisibility(View.VISIBLE);
		// In edit mode the brand cannot change: the picker is hidden, the name box disabled, and
		// brandId, name, discount and type come from the tapped row.
		if (mode == 1) {
			tv_dialog_title.setText(customer.getCustname()); // 编辑模式时,title为该品牌的name
			et_brand.setEnabled(false);
			brandId = customer.getCustid();
			et_brand.setText(customer.getCustname());
			ibtn_brand.setVisibility(View.GONE);
			et_disc.setText(customer.getDiscount());
			String pricetype = customer.getPricetype();
			// An empty type checks the first button and sets the priceType field to 0.
			if (TextUtils.isEmpty(pricetype)) {
				pricetype = "0";
				priceType = 0;
			} else {
				priceType = Integer.parseInt(pricetype);
			}
			// Checks the button whose index equals the type, e.g. "3" checks the fourth button,
			// labelled 售价三 in getView.
			if (pricetype.equals("0")) {
				listRadioButton.get(0).setChecked(true);
			} else if (pricetype.equals("1")) {
				listRadioButton.get(1).setChecked(true);
			} else if (pricetype.equals("2")) {
				listRadioButton.get(2).setChecked(true);
			} else if (pricetype.equals("3")) {
				listRadioButton.get(3).setChecked(true);
			} else if (pricetype.equals("4")) {
				listRadioButton.get(4).setChecked(true);
			} else if (pricetype.equals("5")) {
				listRadioButton.get(5).setChecked(true);
			}
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inner spaces are removed as well as outer ones, e.g. " 0.8 5" becomes "0.85".
				final String brandname = et_brand.getText().toString().trim()
						.replace(" ", "");
				// Checks run in order and the first one that fails shows a toast and stops:
				// missing brand, then an empty or lone "." discount, then a value above 1.
				String discount = et_disc.getText().toString().trim()
						.replace(" ", "");

				// 当品牌或折扣为空时

				if (TextUtils.isEmpty(brandname) || TextUtils.isEmpty(brandId)) {
					Toast.makeText(getApplicationContext(), "请选择品牌", Toast.LENGTH_SHORT)
					.show();
					return;
				} else if (discount.equals(".") || TextUtils.isEmpty(discount)) {
					Toast.makeText(getApplicationContext(), "请输入折扣", Toast.LENGTH_SHORT)
							.show();
					return;
				} else if (discount.length() == 1) {
					// A one-character discount is read as a whole number, so of the digits only
					// "0" and "1" pass this step.
					int d = Integer.parseInt(discount);
					if (d > 1) {
						Toast.makeText(getApplicationContext(), "请输入小于1且最多带两位小数的折扣数",
								Toast.LENGTH_SHORT).show();
						return;
					}
				} else if (discount.length() > 1) {
					// Longer input is parsed with BigDecimal and compared as a double, e.g. "0.85"
					// passes and "1.2" is refused.
					BigDecimal big = new BigDecimal(discount);
					if (big.doubleValue() > 1) {
						Toast.makeText(getApplicationContext(), "请输入小于1且最多带两位小数的折扣数",
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				// Counts the digits after the point: "0.12345" gives 7 - 1 - 1 = 5, above 4, and
				// is refused, while "0.1234" gives 4 and passes.
				if (discount.contains(".")
						&& (discount.length() - 1 - discount.indexOf(".") > 4)) {
					Toast.makeText(getApplicationContext(), "最多只能输入四位有效数字",
							Toast.LENGTH_SHORT).show();
				} else if (ArithUtils.subZeroAndDot4(
						ArithUtils.add2(discount, "0")).equals("0")) {
					// A discount that ArithUtils.add2 with "0" followed by subZeroAndDot4 turns
					// into "0" is refused here, before anything is sent.
					Toast.makeText(getApplicationContext(), "请输入0-1之间的小数且最多两位小数位！",
							Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(discount0)){
					Toast.makeText(getApplicationContext(), "原始折扣为空,请重新进入！",
							Toast.LENGTH_SHORT).show();
				}else {
					// save receives the current priceType field, so the radio button tapped last
					// decides the type that is stored.
					save(mode, dialog, brandname, discount, priceType, position);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Called from onScrollStateChanged with isLoading already true; when every row is held it
	 * hides the footer and clears the flag itself, since no MyTask will run.
	 */
	private void onLoad() {
		// e.g. with total 45 and 45 rows held it shows the done toast; with 40 held it requests
		// the next page.
		if (list.size() == total) {
			footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			isLoading = false;
			Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_SHORT)
					.show();
		} else {
			new MyTask().execute();
		}
	}

	/**
	 * Posts to the UI thread because doInBackground and the save and delete threads call it; an
	 * existing indicator is reused and shown again only if it is hidden.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(BrandPriceAndDiscHelpActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}

	/**
	 * The prompt cannot be dismissed with back or an outside tap; confirming calls delete with the
	 * brand id and the row position.
	 */
	private void showDeleteDialog(final String brandid, final int pos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete(brandid,pos);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}
	
	/**
	 * Returns at once and does the post on a new thread; every view change afterwards goes through
	 * runOnUiThread.
	 */
	private void save(final int mode, final Dialog dialog2,
			final String brandname, final String discount, final int priceType,
			final int pos) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				if (mode == 0 || mode == 1) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						// The request carries the customer, brand, new type and discount, plus the
						// original type and discount taken from the Intent.
						jsonObject.put("custid", custid);
						jsonObject.put("brandid", brandId);
						jsonObject.put("pricetype", priceType);
						jsonObject.put("discount", discount);
						jsonObject.put("pricetype0", pricetype0);
						jsonObject.put("discount0", discount0);
						String response = HttpUtils.doPost("writecustbrand",
								jsonObject, 0);
						JSONObject json = new JSONObject(response);
						// A syserror key takes the place of a normal result; it is shown through
						// ShowDialog and the edit dialog stays open.
						if (json.has("syserror")) {
							final String syserror = json
									.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(
											BrandPriceAndDiscHelpActivity.this,
											accid, accname, syserror);
								}
							});
						} else {
							int result = json.getInt("result");
							final String msg = json.getString("msg");
							// Result 1 means saved: the dialog closes, the server's msg is shown,
							// and the row is rebuilt from the values sent rather than read back
							// from the server.
							if (result == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog2.dismiss();
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										Toast.makeText(
												getApplicationContext(), msg,
												Toast.LENGTH_SHORT).show();
										Customer cust = new Customer();
										cust.setCustname(brandname);
										cust.setCustid(brandId);
										cust.setDiscount(discount);
										cust.setPricetype(priceType + "");
										// Mode 0 appends the row at the end; mode 1 replaces the
										// row at pos, the index it had when it was tapped.
										if(mode == 0){
											list.add(cust);			
										}else if(mode == 1){
											list.set(pos, cust);
										}
										adapter.notifyDataSetChanged();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										Toast.makeText(
												getApplicationContext(), msg,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						// Any exception, from the post, the JSON parsing or a missing result or
						// msg key, ends here with the generic network toast.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}
		}).start();
	}
	
	/**
	 * Same flow as save but posts "delcustbrand" with only customer and brand; on result 1 the row
	 * at pos is removed and a fixed success text is shown instead of msg.
	 */
	protected void delete(final String brandid, final int pos) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("custid", custid);
						jsonObject.put("brandid", brandid);
						String response = HttpUtils.doPost("delcustbrand",
								jsonObject, 0);
						JSONObject json = new JSONObject(response);
						if (json.has("syserror")) {
							final String syserror = json
									.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(
											BrandPriceAndDiscHelpActivity.this,
											accid, accname, syserror);						
								}
							});
						} else {
							int result = json.getInt("result");
							final String msg = json.getString("msg");
							if (result == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										Toast.makeText(
												getApplicationContext(), "删除成功",
												Toast.LENGTH_SHORT).show();
											list.remove(pos);
										adapter.notifyDataSetChanged();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										Toast.makeText(
												getApplicationContext(), msg,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常",
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				
			}
		}).start();
	}

	/**
	 * Renders the list it was given; the activity passes the same list object it holds, so clear()
	 * and onDateChange change what the activity sees too.
	 */
	private class BrandPriceAndDiscHelpAdapter extends BaseAdapter {

		private List<Customer> list;
		private Context context;
		private LayoutInflater inflater;

		public BrandPriceAndDiscHelpAdapter(Context context,
				ArrayList<Customer> result) {
			this.context = context;
			this.list = result;
			inflater = LayoutInflater.from(context);
		}

		public void onDateChange(List<Customer> list) {
			// Replaces the list reference and redraws; MyTask passes list2 on every page.
			this.list = list;
			this.notifyDataSetChanged();
		}

		public int addItem(Customer provid) {
			// Inserts at the top and returns the new count.
			list.add(0, provid);
			this.notifyDataSetChanged();
			return getCount();
		}

		public void clear() {
			list.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Customer getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// 每次都重新创建条目视图
			if (null == viewHolder) {
				viewHolder = new ViewHolder();

				convertView = inflater.inflate(
						R.layout.item_brand_priceanddisc_help, null);
				viewHolder.tv_brandname = (TextView) convertView
						.findViewById(R.id.tv_brandname);
				viewHolder.tv_pricetype = (TextView) convertView
						.findViewById(R.id.tv_brand_pricetype);
				viewHolder.tv_disc = (TextView) convertView
						.findViewById(R.id.tv_brand_disc);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Customer prov = list.get(position);
			viewHolder.tv_brandname.setText(prov.getCustname());
			viewHolder.tv_disc.setText(prov.getDiscount());
			// Maps the stored type code to its label; a null code or one outside "0" to "5" leaves
			// the label as inflated from the layout.
			String pricetype = prov.getPricetype();
			if(pricetype != null){
				if(pricetype.equals("0")){
					viewHolder.tv_pricetype.setText("零售价");
				}else if(pricetype.equals("1")){
					viewHolder.tv_pricetype.setText("售价一");
				}else if(pricetype.equals("2")){
					viewHolder.tv_pricetype.setText("售价二");
				}else if(pricetype.equals("3")){
					viewHolder.tv_pricetype.setText("售价三");				
				}else if(pricetype.equals("4")){
					viewHolder.tv_pricetype.setText("批发价");
				}else if(pricetype.equals("5")){
					viewHolder.tv_pricetype.setText("打包价");
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tv_brandname;
			TextView tv_pricetype;
			TextView tv_disc;
		}
	}

	/**
	 * Each page is appended here in onPostExecute. After the first successful load,
	 * the adapter's list, the activity's list and list2 are the same object, so adapter.clear()
	 * empties all three before a new query.
	 */
	ArrayList<Customer> list2 = new ArrayList<Customer>();
	/**
	 * Loads one page: onPreExecute raises isLoading, doInBackground posts the query and returns
	 * the parsed rows or null, and onPostExecute merges them into list2 on the UI thread.
	 */
	class MyTask extends AsyncTask<String, Void, ArrayList<Customer>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = true;
		}

		@Override
		protected void onPostExecute(ArrayList<Customer> result) {
			super.onPostExecute(result);
			// Hides the indicator shown by doInBackground and drops the reference so
			// showProgressBar builds a fresh one next time.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// Null stands for an error, a syserror or a result with total below 1; then only the
			// loading state is reset and the shown counts stay.
			if (result != null) {
				// e.g. 20 rows held plus a page of 20 gives listSize 40, shown next to total.
				list2.addAll(result);
				result = list2;
				list = result;
				listSize = list.size();
				// initView always creates the adapter before the first task runs, so the else
				// branch is the one normally taken.
				if (adapter == null) {
					adapter = new BrandPriceAndDiscHelpAdapter(
							BrandPriceAndDiscHelpActivity.this, result);
					lv_shopHelp.setAdapter(adapter);
					tv_showRecord.setText(listSize + "");
					tv_totalRecord.setText(total + "");
					isLoading = false;
				} else {
					adapter.onDateChange(result);
					isLoading = false;
					footer.findViewById(R.id.load_layout).setVisibility(
							View.GONE);
					tv_showRecord.setText(listSize + "");
					tv_totalRecord.setText(total + "");
				}
			} else {
				isLoading = false;
				footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
			}
		}

		@Override
		protected ArrayList<Customer> doInBackground(String... params) {
			// Safe to call from this worker thread because showProgressBar posts its work to the
			// UI thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("page", page);
				jsonObject.put("rows", Constants.ROWS);
				jsonObject.put("custid", custid);
				jsonObject.put("pricetype0", pricetype0);
				jsonObject.put("discount0", discount0);
				// In search mode the box text is trimmed and inner spaces removed, the same way as
				// the dialog fields.
				if (tag == 2) {
					String findbox = et_search.getText().toString().trim()
							.replace(" ", "");
					jsonObject.put("findbox", findbox);
				}
				String response = HttpUtils.doPost("listcustbrand", jsonObject,
						0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json
							.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									BrandPriceAndDiscHelpActivity.this, accid,
									accname, syserror);
						}
					});
				} else {
					// total is stored even when it is 0, so onLoad compares against the latest
					// query's count.
					total = json.getInt("total");
					JSONArray array = json.getJSONArray("rows");				
					// When total is below 1 the method returns null and page is not advanced.
					if (total >= 1) {
						ArrayList<Customer> rows = new ArrayList<Customer>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// Server columns BRANDID and BRANDNAME go into Customer's custid and
							// custname fields, and the discount passes through
							// ArithUtils.format(1, ...) before it is shown.
							String brandid = obj.getString("BRANDID");
							String brandname = obj.getString("BRANDNAME");
							String pricetype = obj.getString("PRICETYPE");
							String discount = obj.getString("DISCOUNT");
							discount = ArithUtils.format(1, discount);
							Customer cust = new Customer();
							cust.setCustname(brandname);
							cust.setCustid(brandid);
							cust.setPricetype(pricetype);
							cust.setDiscount(discount);
							rows.add(cust);
						}
						// page advances only after a page is parsed, so a failed request asks for
						// the same page on the next scroll.
						page ++;
						return rows;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
}
