/*
 * Lets the user add one ware to a bill by typing quantities into a size-by-color grid, and serves
 * many bill flows chosen by the quick_flag extra. initView reads the extras and shows or hides
 * rows and buttons per flow. A ware then arrives from the help page, a barcode scan or a typed
 * ware number, and MyTask (preceded by DefaulSaleidTask in flows 6 and 7) fetches its colors,
 * sizes, amounts already on the bill and stock, which addView2 turns into the grid.
 * afterTextChanged keeps the discount, discounted price, total quantity and money in step with
 * whichever field has focus. save checks the inputs, posts a batch request from a worker thread,
 * and on success clears the page and, by mode, opens a payment page, finishes with a result code
 * or stays open. The grid cells in listEt are ordered size row by size row, color by color within
 * a row, and the collecting and subtotal code relies on that order.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthPayActivity;
import com.calsatro.skydstore.activity.Sell.bulkSell.WareouthRetpayActivity;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.ToastUtils;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多个单据流程共用的快速录入商品页面
 *
 */

public class WaremQuickAddActivity extends BaseActivity implements
		View.OnFocusChangeListener, TextView.OnEditorActionListener {

	private static final int AAD_COMMIT_FLAG = 7;
	/**
	 * Containers rebuilt for every loaded ware: ll_size gets one header per size plus a subtotal
	 * header, ll_color one label per color, and ll_amount one per-color subtotal TextView whose
	 * child index matches the color's index in listColor. ll_quick_input is shown once a ware with
	 * sizes or colors loads and hidden again after a successful save.
	 */
	private LinearLayout ll_color, ll_size, ll_amount, ll_quick_input;
	/**
	 * et_totalNumber and et_totalMoney hold the running quantity and money that afterTextChanged
	 * and MyTask rewrite, and that the checks in save and isDataPrepared require to be non-empty.
	 * et_totalMoney2 takes the place of et_totalMoney when flows 1, 2, 3 or 13 run without price
	 * permission.
	 */
	private TextView tv_color, tv_size, tv_wareName, tv_wareUnit, tv_unitPrice,
			et_totalNumber, et_totalMoney, et_totalMoney2, tv_saleType;
	/**
	 * Price label that is relabelled as a plain unit price in the flows that hide the discount
	 * row.
	 */
	private TextView tv_yjprice_desc;
	/**
	 * et_discount and et_discPrice drive each other through afterTextChanged, so any code that
	 * sets one of them programmatically first detaches this activity as their watcher and
	 * reattaches it afterwards, or the change would be recomputed as if the user had typed it.
	 */
	private EditText et_huohao, et_discount, et_discPrice;
	private TableLayout table;
	private Button btn_save, btn_toCash, btn_common, btn_commit, btn_delAll;
	private ImageButton imgBtn_back, imgBtn_scanbar, ibtn_wareadd,
			imgBtn_warenumber;
	private RelativeLayout rlyt_saleType, re_discount, re_unitPrice,
			re_discPrice;
	/**
	 * Color columns of the grid, in the order the server's colorlist returned them; filled by
	 * MyTask on its background thread and emptied by the callers before each new lookup.
	 */
	private List<Color> listColor = new ArrayList<Color>();
	/**
	 * Size rows of the grid, in server order; like listColor it is cleared by the callers, not by
	 * MyTask, so a lookup without clearing first would append rows.
	 */
	private List<Size> listSize = new ArrayList<Size>();
	/**
	 * Stock entries as {sizeid, colorid, amount}, used only as hints for matching grid cells when
	 * the response carried a kclist.
	 */
	private List<String[]> listKc = new ArrayList<String[]>();
	/**
	 * Amounts already on the bill as {sizeid, colorid, amount}; MyTask clears it at the start of
	 * each parse, while clearBeforeData leaves it alone.
	 */
	private List<String[]> listAmount = new ArrayList<String[]>();
	/**
	 * Grid cells; the cell for size i and color j sits at index i times the color count plus j,
	 * which save, the subtotal loop and the focus lookup all assume.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();
	/**
	 * Rows collected by save just before posting, as {colorid, colorname, sizename, sizeid,
	 * amount}; the posting loop reads only indexes 0, 3 and 4.
	 */
	private List<String[]> list4 = new ArrayList<String[]>();
	private List<TextView> listTv = new ArrayList<TextView>();
	/**
	 * Bill number taken from note[1]; every lookup and save request sends it as noteno.
	 */
	private String noteNumber;
	private String discount;
	private String wareId;
	private String wareno;
	/**
	 * Flow selector from the intent; every flow-specific branch compares it to string values such
	 * as "4" or "16", and it must be present because it is dereferenced without a null check.
	 */
	private String quick_flag;
	private TextView tv_title;
	/**
	 * Discount passed in by the caller, defaulted to "1"; afterTextChanged restores it into the
	 * discount field when the discounted price is cleared.
	 */
	private String prov_discount;
	private String prov_pricetype;
	private String colorId;
	private String sizeId;
	private String colorName;
	private String sizeName;
	private String unitPrice;
	private String discPrice;
	private String provid;
	private String houseId;
	private String handno;
	private String flag;
	private String remark;
	/**
	 * epname is sent as lastop on save, qxpublic supplies per-flow digits that pick the
	 * cash-register button, and allow_price is the first character of rolepublic, with "0" meaning
	 * prices are hidden and the discounted price is derived in the checks.
	 */
	private String epname, qxpublic, allow_price;
	private Dialog dialog;
	private String saleName;
	private String saleId;
	private String wareName;
	/**
	 * Bill identifiers from the caller: note[0] is passed as noteid to the payment pages and
	 * note[1] becomes noteNumber, so the array needs at least two entries.
	 */
	private String[] note;
	private String custid;
	private String guestid;
	private String vipbalcent;
	private String vipno;
	private String vipmobile;
	private String vipbalcurr;
	/**
	 * Digit read from qxpublic, at index 16 in flow 4 and 18 in flows 6 and 7; a value of 1 shows
	 * the to-cash button instead of the common pay button, and it stays 0 when qxpublic is empty.
	 */
	private int qxparam_syt;
	private String qxparam;
	/**
	 * Upper-cased ware number from the last keyboard search; MyTask sends it as wareno when run
	 * with argument 1.
	 */
	private String inputWareno;
	/**
	 * Set by save in mode 2 just before a payment page opens, so that page's RESULT_OK closes this
	 * page rather than being read as a scan.
	 */
	private boolean isPay;
	private String entersale;
	private String retailsale;//零售价
	private String tohouseid;
	//是否有库存
	private boolean hasKuCun;
	/**
	 * Snapshots of the unit price and discount as shown right after a ware loads.
	 */
	private String finalPrice,finalDiscount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener, because setListener attaches listeners to the
		// views initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warem_quick_add);
		initView();
		setListener();
	}

	private void initView() {
		// Session values are copied from MainActivity's static fields; rolepublic must be
		// non-empty because its first character is read without a check.
		epname = MainActivity.epname;
		qxpublic = MainActivity.qxpublic;
		// 权限参数信息
		allow_price = String
				.valueOf(MainActivity.rolepublic.charAt(0));
		// 页面传值
		Intent it = getIntent();
		quick_flag = it.getStringExtra("quick_flag");
		note = it.getStringArrayExtra("note");
		prov_discount = it.getStringExtra("prov_discount");
		prov_pricetype = it.getStringExtra("prov_pricetype");
		handno = it.getStringExtra("handno");
		remark = it.getStringExtra("remark");
		flag = it.getStringExtra("flag");
		custid = it.getStringExtra("custid");
		houseId = it.getStringExtra("houseid");
		tohouseid=it.getStringExtra("tohouseid");
		// Defaulting to "1" here means the discount field and the value restored in
		// afterTextChanged are never blank when the caller sent no discount.
		if (TextUtils.isEmpty(prov_discount)) {
			prov_discount = "1";
		}
		// note must be non-null; reading note[1] here throws on a missing or one-element array
		// before any view is set up.
		noteNumber = note[1];
		// 页面控件
		tv_title = (TextView) findViewById(R.id.tv_quickadd_title);
		imgBtn_back = (ImageButton) findViewById(R.id.ibtn_quickadd_back);
		imgBtn_scanbar = (ImageButton) findViewById(R.id.ibtn_quickadd_scanbar);
		tv_title.setText("快速增加商品");
		tv_color = (TextView) findViewById(R.id.tv_warem_quickadd_color);
		tv_wareName = (TextView) findViewById(R.id.tv_warem_quickadd_warename);
		tv_wareUnit = (TextView) findViewById(R.id.tv_warem_quickadd_wareunit);
		tv_saleType = (TextView) findViewById(R.id.tv_warem_quickadd_xiaoshouleixing);
		rlyt_saleType = (RelativeLayout) findViewById(R.id.re_warem_quickadd_xiaoshouleixing);
		re_discount = (RelativeLayout) findViewById(R.id.re_warem_quickadd_discount);
		re_unitPrice = (RelativeLayout) findViewById(R.id.re_warem_quick_add_price);
		re_discPrice = (RelativeLayout) findViewById(R.id.re_warem_quickadd_discount_price);
		et_discPrice = (EditText) findViewById(R.id.et_warem_quickadd_discount_price);
		ibtn_wareadd = (ImageButton) findViewById(R.id.ibtn_warem_quick_add);
		et_huohao = (EditText) findViewById(R.id.et_warem_quickadd_huohao);
		tv_unitPrice = (TextView) findViewById(R.id.tv_warem_quickadd_unitPrice);
		tv_yjprice_desc=(TextView) findViewById(R.id.tv_wareinmquickadd_yjprice_desc);
		et_discount = (EditText) findViewById(R.id.et_warem_quickadd_discount);
		et_totalNumber = (TextView) findViewById(R.id.tv_warem_quickadd_totalAmount);
		et_totalMoney = (TextView) findViewById(R.id.tv_warem_quickadd_totalMoney);
		et_totalMoney2 = (TextView) findViewById(R.id.tv_warem_quickadd_totalMoney2);
		imgBtn_warenumber = (ImageButton) findViewById(R.id.img_warem_quickadd_huohao);
		btn_save = (Button) findViewById(R.id.btn_warem_quickadd_save);
		btn_toCash = (Button) findViewById(R.id.btn_warem_quickadd_tocash);
		btn_common = (Button) findViewById(R.id.btn_warem_quickadd_common);
		btn_commit = (Button) findViewById(R.id.btn_warem_quickadd_commit);
		btn_delAll = (Button) findViewById(R.id.btn_warem_quickadd_del_all);
		ll_color = (LinearLayout) findViewById(R.id.linear_colorlist);
		ll_size = (LinearLayout) findViewById(R.id.lineare_sizelist);
		ll_amount = (LinearLayout) findViewById(R.id.linear_amountlist);
		ll_quick_input = (LinearLayout) findViewById(R.id.linear_quick_input);
		table = (TableLayout) findViewById(R.id.tablelayout);
		// 设置默认折扣
		if (TextUtils.isEmpty(prov_discount)) {
			et_discount.setText("1.00");
		} else {
			et_discount.setText(ArithUtils.format(1, prov_discount));
		}
		// 这些流程不需要折扣
		if (quick_flag.equals("8") || quick_flag.equals("9")
				|| quick_flag.equals("11") || quick_flag.equals("12")
				|| quick_flag.equals("13") || quick_flag.equals("18")
				|| quick_flag.equals("19")) {

			// Flows 8, 9, 11, 12, 13, 18 and 19 work without a discount; isDataPrepared, save and
			// afterTextChanged force the discount to 1 for the same set, so hiding the row here
			// and those checks must stay in step.
			re_discount.setVisibility(View.GONE);
			tv_yjprice_desc.setText("单        价");
		}
		if (quick_flag.equals("6") || quick_flag.equals("7")
				|| quick_flag.equals("16")) {
			// The sale type row only appears when a customer id came in; without one the page
			// still opens and only warns.
			if (custid != null) {
				rlyt_saleType.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "客户选择出现问题，请重新选取！", Toast.LENGTH_SHORT)
						.show();
			}

		}
		if (quick_flag.equals("6") || quick_flag.equals("7")
				|| quick_flag.equals("16")) {
			// Flows 6, 7 and 16 start with sale id "2" and its label; DefaulSaleidTask, MyTask's
			// response in flows 6 and 7, or a picked Salecode can replace both.
			saleId = "2";
			tv_saleType.setText("首单");
		}
		if (quick_flag.equals("5")) {
			// Flow 5 gets sale id "1" but no visible sale type row; MyTask does not read a sale id
			// for flow 5.
			saleId = "1";
		}
		if (quick_flag.equals("1") || quick_flag.equals("2")
				|| quick_flag.equals("3") || quick_flag.equals("5")
				|| quick_flag.equals("4") || quick_flag.equals("6")
				|| quick_flag.equals("7") || quick_flag.equals("14")
				|| quick_flag.equals("16")) {
			// The checks in save, isDataPrepared and afterTextChanged test this row's visibility,
			// not hasDiscPrice, so flow 16 follows the discounted-price path there even though
			// hasDiscPrice excludes it.
			re_discPrice.setVisibility(View.VISIBLE);
		}
		if (quick_flag.equals("1") || quick_flag.equals("2")
				|| quick_flag.equals("6")) {
			// Barcode scanning is offered only in flows 1, 2 and 6; the result comes back through
			// onActivityResult as RESULT_OK with a "code" extra.
			imgBtn_scanbar.setVisibility(View.VISIBLE);
		}
		if (quick_flag.equals("1") || quick_flag.equals("2")
				|| quick_flag.equals("3") || quick_flag.equals("13")) {
			// Without price permission the price, discount and discounted-price rows are hidden,
			// so the discounted price later comes from the flows 1 to 3 branch of the checks
			// instead of from et_discPrice.
			provid = it.getStringExtra("provid");
			// 若没有价格权限
			if ("0".equals(allow_price)) {
				re_discount.setVisibility(View.GONE);
				re_unitPrice.setVisibility(View.GONE);
				re_discPrice.setVisibility(View.GONE);
				et_totalMoney2.setVisibility(View.VISIBLE);
				et_totalMoney.setVisibility(View.GONE);
			}
		}
		if (quick_flag.equals("2")) {
			provid = it.getStringExtra("provid");
			houseId = it.getStringExtra("houseid");
			// 若没有价格权限
			if ("0".equals(allow_price)) {
				// Flow 2 without price permission commits directly; with permission it shows the
				// pay button, which calls save in mode 2 and opens the goods-in payment page.
				btn_commit.setVisibility(View.VISIBLE);
			} else {
				btn_common.setVisibility(View.VISIBLE);
				btn_common.setText("付  款");
			}

		}
		if (quick_flag.equals("4")) {
			btn_common.setText("收  款");
			if (!TextUtils.isEmpty(qxpublic)) {
				// The chosen character must be a digit, since Integer.parseInt throws on anything
				// else; the value 1 switches flow 4 to the to-cash button.
				qxparam_syt = Integer.parseInt(String.valueOf(qxpublic
						.charAt(16)));
			}
			if (qxparam_syt == 1) {
				btn_common.setVisibility(View.GONE);
				btn_toCash.setVisibility(View.VISIBLE);
			} else {
				btn_common.setVisibility(View.VISIBLE);
				btn_toCash.setVisibility(View.GONE);
			}
			// These customer and member values are only read in flow 4 and are forwarded to
			// ShopsalepayActivity after a mode 2 save.
			guestid = it.getStringExtra("guestid");
			vipbalcent = it.getStringExtra("vipbalcent");
			vipno = it.getStringExtra("vipno");
			vipmobile = it.getStringExtra("vipmobile");
			vipbalcurr = it.getStringExtra("vipbalcurr");
			handno = it.getStringExtra("handno");
			remark = it.getStringExtra("remark");
			flag = it.getStringExtra("flag");
		}
		if (quick_flag.equals("6")) {
			if (!TextUtils.isEmpty(qxpublic)) {
				// Flows 6 and 7 read index 18 of qxpublic instead of 16, and then choose between
				// the to-cash and common buttons the same way as flow 4.
				qxparam_syt = Integer.parseInt(String.valueOf(qxpublic
						.charAt(18)));

			}
			btn_common.setText("收  款");
			if (qxparam_syt == 1) {
				btn_common.setVisibility(View.GONE);
				btn_toCash.setVisibility(View.VISIBLE);
			} else {
				btn_common.setVisibility(View.VISIBLE);
				btn_toCash.setVisibility(View.GONE);
			}
		}
		if (quick_flag.equals("7")) {
			if (!TextUtils.isEmpty(qxpublic)) {
				qxparam_syt = Integer.parseInt(String.valueOf(qxpublic
						.charAt(18)));
			}
			btn_common.setText("退  款");
			if (qxparam_syt == 1) {
				btn_common.setVisibility(View.GONE);
				btn_toCash.setVisibility(View.VISIBLE);
			} else {
				btn_common.setVisibility(View.VISIBLE);
				btn_toCash.setVisibility(View.GONE);
			}
		}
		if (quick_flag.equals("1") || quick_flag.equals("3")
				|| quick_flag.equals("5") || quick_flag.equals("8")
				|| quick_flag.equals("9") || quick_flag.equals("10")
				|| quick_flag.equals("13") || quick_flag.equals("14")) {
			// Flows with a commit button go through isDataPrepared, a confirmation dialog and then
			// save in mode 4.
			btn_commit.setVisibility(View.VISIBLE);
		}
		if (quick_flag.equals("2") || quick_flag.equals("13")
				|| quick_flag.equals("11") || quick_flag.equals("6")
				|| quick_flag.equals("7")) {
			// Flows 2, 13, 11, 6 and 7 can open WareCodeHelpAddActivity to create a ware from this
			// page.
			ibtn_wareadd.setVisibility(View.VISIBLE);
		}

	}

	private void setListener() {
		// Passing this to setOnClickListener and addTextChangedListener means BaseActivity
		// supplies the View.OnClickListener and TextWatcher methods that onClick and
		// afterTextChanged override here.
		imgBtn_back.setOnClickListener(this);
		imgBtn_scanbar.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_common.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		btn_toCash.setOnClickListener(this);
		btn_delAll.setOnClickListener(this);
		imgBtn_warenumber.setOnClickListener(this);
		et_discount.addTextChangedListener(this);
		et_huohao.setOnEditorActionListener(this);
		et_discPrice.addTextChangedListener(this);
		rlyt_saleType.setOnClickListener(this);
		// The discounted-price field gets MyInputFilter as its only filter, replacing any filters
		// set in the layout.
		et_discPrice.setFilters(new InputFilter[] { new MyInputFilter() });
		ibtn_wareadd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 一键清除
		case R.id.btn_warem_quickadd_del_all:
			// Each setText fires afterTextChanged, which recomputes from whichever field has
			// focus; the explicit reset that follows leaves both totals at zero whatever those
			// recalculations wrote.
			for (int i = 0; i < listEt.size(); i++) {
				EditText et = listEt.get(i);
				et.setText("");
			}
			et_totalNumber.setText("0");
			et_totalMoney.setText("0.00");
			break;
		// 选择货号
		case R.id.img_warem_quickadd_huohao:
			// The typed text is handed to the help page as a starting filter, with quick_flag as
			// progid; the picked ware returns with result code 1 and is loaded in
			// onActivityResult.
			String wareno = et_huohao.getText().toString();
			Intent it0 = new Intent(this, WarecodeHelpActivity.class);
			it0.putExtra("progid", quick_flag);
			it0.putExtra("wareno", wareno);
			it0.putExtra("provid", provid);
			it0.putExtra("isVisible", true);
			startActivityForResult(it0, 0);
			break;
		case R.id.ibtn_warem_quick_add:
			// Shares request code 0 with the other pickers, because onActivityResult tells results
			// apart by result code only.
			Intent it1 = new Intent(this, WareCodeHelpAddActivity.class);
			startActivityForResult(it1, 0);
			break;
		case R.id.re_warem_quickadd_xiaoshouleixing:
			String wareno3 = et_huohao.getText().toString();
			// The sale types offered depend on the ware, so a ware number and a loaded wareId are
			// both required first.
			if (TextUtils.isEmpty(wareno3) || wareId == null) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			} else {
				Intent it3 = new Intent(this, SalecodeHelpActivity.class);
				it3.putExtra("wareid", wareId);
				startActivityForResult(it3, 0);
			}
			break;
		// 保存
		case R.id.btn_warem_quickadd_save:
			// Modes passed to save: 1 saves and stays, 2 saves then opens the payment page, 3
			// sends the bill to the cash register, 4 commits the bill. Only 1 and 2 skip
			// isDataPrepared, relying on save's own checks.
			save(1);
			break;
		// 提交到收银台
		case R.id.btn_warem_quickadd_tocash:
			// Modes 3 and 4 validate before asking for confirmation, so the dialog only appears
			// for data that will pass the same checks inside save.
			if (isDataPrepared()) {
				showDialog(2, "是否确定提交单据到收银台？");
			}
			break;
		// 提交单据
		case R.id.btn_warem_quickadd_commit:
			if (isDataPrepared()) {
				showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			}
			break;
		// 付款 or 收款
		case R.id.btn_warem_quickadd_common:
			save(2);
			break;
		case R.id.ibtn_quickadd_back:
			onBackPressed();
			break;
		case R.id.ibtn_quickadd_scanbar:
			Intent it = new Intent(this, CaptureActivity.class);
			startActivityForResult(it, 1);
			break;
		}
	}

	// 弹出dialog弹出框
	public void showDialog(final int flag, String msg) {
		// The flag parameter hides the field of the same name in this method; the dialog cannot be
		// dismissed by tapping outside, and cancelling does nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int i) {
						// Flag 1 commits the bill with save(4), flag 2 sends it to the cash
						// register with save(3).
						if (flag == 1) {
							// 提交单据
							save(4);
						} else if (flag == 2) {
							// 提交到收银台
							save(3);
						}
					}

				});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent resultData) {
		super.onActivityResult(requestCode, resultCode, resultData);
		// Results are told apart by resultCode, not requestCode: RESULT_OK is a scan or a
		// finished payment, 1 a ware, 2 a color, 3 a size, 4 a sale type, and 6 the payment page
		// closing.
		switch (resultCode) {
		case RESULT_OK:
			// 付款后返回的result，
			if (isPay) {
				// RESULT_OK here follows a mode 2 save, so the page passes it on to its caller and
				// closes without touching the scan path below.
				setResult(RESULT_OK);
				finish();
				break;
			}
			// 清除上一次数据
			clearBeforeData();
			// clearBeforeData runs first so a stale grid is gone even when the scan yields no code
			// or the barcode lookup then fails.
			String retultCode = resultData.getStringExtra("code");

			if (TextUtils.isEmpty(retultCode)) {
				Toast.makeText(getApplicationContext(), "无此条码商品！",
						Toast.LENGTH_SHORT).show();
			} else {
				getDatabyBarcode(retultCode);
			}
			break;
		case 1:
			// A picked ware clears the grid the same way as clearBeforeData, then loads by wareId
			// through MyTask(0).
			WareCode warecode = (WareCode) resultData
					.getSerializableExtra("warecode");
			if (warecode == null) {
				Toast.makeText(this, "商品信息获取失败，请重新选择", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			et_huohao.setText(warecode.getWareno());
			wareId = warecode.getWareId();
			if (TextUtils.isEmpty(wareId)) {
				Toast.makeText(this, "商品信息获取失败，请重新选择", Toast.LENGTH_SHORT)
						.show();
			} else {
				ll_amount.removeAllViews();
				ll_color.removeAllViews();
				ll_size.removeAllViews();
				table.removeAllViews();
				list4.clear();
				listEt.clear();
				listKc.clear();
				listSize.clear();
				listColor.clear();
				// 需要销售类型的流程先获取默认销售类型
				if (quick_flag.equals("6") || quick_flag.equals("7")) {
					// Flows 6 and 7 fetch the customer's default sale type first; DefaulSaleidTask
					// then starts MyTask itself, so MyTask is not started here for them.
					new DefaulSaleidTask().execute("");
				} else {
					new MyTask().execute(0);
				}
			}
			break;
		case 2:
			Color color = (Color) resultData.getSerializableExtra("color");
			// A picked color only updates colorId, colorName and the label; the grid is not
			// rebuilt.
			colorId = color.getColorId();
			colorName = color.getColorName();
			tv_color.setText(colorName);
			break;
		case 3:
			Size size = (Size) resultData.getSerializableExtra("size");
			sizeId = size.getSizeId();
			sizeName = size.getSizeName();
			tv_size.setText(sizeName);
			break;
		case 4:
			Salecode salecode = (Salecode) resultData
					.getSerializableExtra("salecode");
			// The picked sale id is used by the next save in flows 6, 7 and 16 and by the next
			// MyTask request; the grid already shown is not reloaded.
			saleId = salecode.getSaleid();
			saleName = salecode.getSalename();
			tv_saleType.setText(saleName);
			break;
		//付款界面退出
		case 6:
			// Result 6 is passed up when the payment page closes, the same code save returns after
			// a to-cash submission.
			setResult(6);
			finish();
			break;
		default:
			break;
		}
	}

	// 清除上一次信息
	private void clearBeforeData() {
		// Only the grid views and the color, size, cell, stock and collected lists are emptied;
		// listAmount, the ware fields and the totals keep their values until MyTask replaces them.
		ll_amount.removeAllViews();
		ll_color.removeAllViews();
		ll_size.removeAllViews();
		table.removeAllViews();
		list4.clear();
		listEt.clear();
		listKc.clear();
		listSize.clear();
		listColor.clear();
	}

	/*
	 * 根据尺码数和颜色数，动态添加控件
	 */
	public void addView() {
		// Builds an empty grid with greyed headers and stock hints in flows 3, 4, 6, 9 and 16;
		// addView2, which MyTask calls, also fills amounts already on the bill.
		for (int i = 0; i < listSize.size(); i++) {
			TextView tv = new TextView(this);
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setText(listSize.get(i).getSizeName());
			tv.setTextColor(ContextCompat.getColor(this, R.color.font_text_hint_color));
			tv.setGravity(Gravity.CENTER);
			ll_size.addView(tv);
		}
		TextView tv_amount = new TextView(this);
		tv_amount.setWidth(170);
		tv_amount.setHeight((int) getResources().getDimension(R.dimen.common_height));
		tv_amount.setText("小计");
		tv_amount.setTextColor(ContextCompat.getColor(this, R.color.font_text_hint_color));
		tv_amount.setGravity(Gravity.CENTER);
		ll_size.addView(tv_amount);

		for (int i = 0; i < listColor.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			TextView tv = new TextView(this);
			tv.setText(listColor.get(i).getColorName());
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(ContextCompat.getColor(this, R.color.font_text_hint_color));
			ll_color.addView(tv);
		}
		// One subtotal TextView per color, starting at "0"; afterTextChanged later writes each
		// color's sum into the child at that color's index.
		for (int i = 0; i < listColor.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText("0");
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);
		}

		// Ids run from 1 across the whole grid, so every cell has a distinct id and
		// afterTextChanged can find the focused cell by comparing ids.
		int h = 1;
		// 同一行id不能相同
		for (int i = 0; i < listSize.size(); i++) {
			TableRow tablerow = new TableRow(this);
			for (int j = 0; j < listColor.size(); j++) {
				EditText et = new EditText(this);
				et.setId(h++);
				et.setBackground(null);
				et.setTextColor(ContextCompat.getColor(this, R.color.font_text_color));
				et.setTextSize(14f);
				et.setHint("0");
				// 有库存时以库存数作为提示
				if ((quick_flag.equals("3") || quick_flag.equals("4")
						|| quick_flag.equals("6") || quick_flag.equals("9")||quick_flag.equals("16"))
						&& hasKuCun) {
					// Every stock entry is checked for each cell; when several match the same size
					// and color, the last one's amount becomes the hint.
					for (int k = 0; k < listKc.size(); k++) {
						String sizeid = listSize.get(i).getSizeId();
						String colorid = listColor.get(j).getColorId();
						String[] kcArray = listKc.get(k);
						if (sizeid.equals(kcArray[0])
								&& colorid.equals(kcArray[1])) {
							et.setHint(kcArray[2]);
						}
					}

				}
				et.setHintTextColor(ContextCompat.getColor(this, R.color.common_underline));
				// 这些流程只需输入五位整数
				if (quick_flag.equals("1") || quick_flag.equals("3")
						|| quick_flag.equals("5") || quick_flag.equals("7")
						|| quick_flag.equals("8") || quick_flag.equals("9")) {
					// Flows 1, 3, 5, 7, 8 and 9 accept only unsigned quantities of up to five
					// digits; the other flows allow a sign, and their six-character limit leaves
					// room for a minus sign, as in -12345.
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
				} else {
					int inputType = InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED;
					et.setInputType(inputType);
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
				}
				et.setWidth(170);
				et.setGravity(Gravity.CENTER);
				et.setHeight((int) getResources().getDimension(R.dimen.common_height));
				listEt.add(et);
				TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				tablerow.addView(et);
			}
			TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) getResources().getDimension(R.dimen.common_height), 1);
			table.addView(tablerow, params2);
		}
		int size = listEt.size();
		// Watchers are attached only after every cell exists, so building the grid never starts a
		// recalculation.
		for (int i = 0; i < listEt.size(); i++) {
			listEt.get(i).addTextChangedListener(this);
		}
	}

	/**
	 * Required by View.OnFocusChangeListener; focus changes need no handling because
	 * afterTextChanged reads the current focus itself.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/*
	 * 提交到收银台、提交单据前，先做判断
	 */
	private boolean isDataPrepared() {
		// Runs the same checks as save without posting, so modes 3 and 4 can fail before the
		// confirmation dialog. It also checks the sale type in flow 16, which save does not, and
		// omits save's minimum-rate check. It writes the unitPrice, discount and discPrice fields,
		// which save then re-reads.
		boolean result = true;
		String wareNo = et_huohao.getText().toString();
		String totalnumber = et_totalNumber.getText().toString();
		unitPrice = tv_unitPrice.getText().toString();
		discount = et_discount.getText().toString();
		String totalmoney = et_totalMoney.getText().toString();
		if (quick_flag.equals("8") || quick_flag.equals("9")
				|| quick_flag.equals("11") || quick_flag.equals("12")
				|| quick_flag.equals("13") || quick_flag.equals("18")
				|| quick_flag.equals("19")) {
			// The same no-discount flows as initView count with a discount of 1, so the empty or
			// malformed discount checks below cannot fail for them.
			discount = "1";
		}
		if (quick_flag.equals("6") || quick_flag.equals("7")||quick_flag.equals("16")) {
			String salename=tv_saleType.getText().toString();
			if(TextUtils.isEmpty(salename)){
				Toast.makeText(this, "请选择销售类型", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (TextUtils.isEmpty(wareNo)) {
			Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
			result = false;
		} else if (TextUtils.isEmpty(wareId)) {
			Toast.makeText(this, "商品ID为空,请重新选择货号", Toast.LENGTH_SHORT).show();
			result = false;
		} else {
			// Stock-count flows 11, 12 and 18 accept a typed 0 as an entry, while the others need
			// at least one non-zero cell; all cells at "0" pass in flow 11 but fail in flow 1.
			if (quick_flag.equals("11") || quick_flag.equals("12")
					|| quick_flag.equals("18")) {
				int k = 0;
				for (int i = 0; i < listEt.size(); i++) {
					String str = listEt.get(i).getText().toString();
					if (!TextUtils.isEmpty(str) && !str.equals("+")
							&& !str.equals("-")) {
						k++;
					}
				}
				if (k == 0) {
					Toast.makeText(this, "请输入商品数量!", Toast.LENGTH_SHORT).show();
					return false;
				}
			} else {
				int k = 0;
				for (int i = 0; i < listEt.size(); i++) {
					String str = listEt.get(i).getText().toString();
					if (!TextUtils.isEmpty(str) && !str.equals("+")
							&& !str.equals("-") && !str.equals("0")) {
						k++;
					}
				}
				if (k == 0) {
					Toast.makeText(this, "请输入商品数量,且数量不能为0",
							Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			// An empty unit price fails only where the price row is hidden; otherwise it continues
			// as "0", which later skips the discounted-price comparisons.
			if (TextUtils.isEmpty(unitPrice)) {
				Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
				// 判断是否是不需要输入价格的流程！
				if (re_unitPrice.getVisibility() == View.GONE) {
					unitPrice = "0";
					return false;
				} else {
					unitPrice = "0";
				}
			}
			// A discount starting with '.' such as ".8" is cleared and rejected; "0.8" is the
			// accepted form.
			if (TextUtils.isEmpty(discount)) {

				Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
				result = false;

			} else if (discount.equals(".") || discount.charAt(0) == '.') {
				Toast.makeText(this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
				et_discount.setText("");
				result = false;
			} else {
				// Flow 4 keeps the discount at most 1. "2.5" fails on its first digit; "1.5"
				// passes that test but fails because it is neither "1.00" nor starts with '0';
				// "05" fails on its second character; "0." fails as an incomplete format; "0.85"
				// and "1" pass.
				if (quick_flag.equals("4")) {
					if (Integer.parseInt(Character.toString(discount.charAt(0))) > 1) {
						et_discount.setText("");
						Toast.makeText(this, "请输入小于1.00的折扣数", Toast.LENGTH_SHORT)
								.show();
						return false;
					}
					if (discount.length() > 1) {
						if (!discount.equals("1.00")) {
							if (discount.charAt(0) != '0') {
								et_discount.setText("");
								Toast.makeText(this, "请输入小于1的折扣",
										Toast.LENGTH_SHORT).show();
								return false;
							} else if (discount.charAt(1) != '.') {
								et_discount.setText("");
								Toast.makeText(this, "请输入小于1的折扣",
										Toast.LENGTH_SHORT).show();
								return false;
							} else if (discount.length() == 2
									&& discount.charAt(1) == '.') {
								Toast.makeText(this, "请输入正确的商品折扣格式！",
										Toast.LENGTH_SHORT).show();
								return false;
							}
						}
						if (discount.equals("0.")) {
							et_discount.setText("");
							Toast.makeText(this, "请输入正确的折扣格式",
									Toast.LENGTH_SHORT).show();
						}

					}
					// With a non-zero unit price, a discounted price above it is rejected: unit
					// 100 and discounted 120 give a difference of 20, which is above 0.
					if (re_discPrice.getVisibility() == View.VISIBLE) {
						// 折扣价格
						discPrice = et_discPrice.getText().toString();
						if (TextUtils.isEmpty(discPrice)) {
							discPrice = "0";
						}
						if (!unitPrice.equals("0") && !unitPrice.equals("0.0")
								&& !unitPrice.equals("0.00")) {
							String subtract = ArithUtils.sub(discPrice, unitPrice);
							double subtract2 = Double.parseDouble(subtract);
							if (subtract2 > 0) {
								Toast.makeText(this, "折后价不可大于单价", Toast.LENGTH_SHORT)
										.show();
								return false;
							}
						}
					}
				} else {// 是否包含折扣价
					// Outside flow 4 the discount may go up to 10; "12" gives 12 minus 10, that is
					// 2, above 0, and is rejected. An empty discounted price counts as "0".
					if (re_discPrice.getVisibility() == View.VISIBLE) {
						float subtract = Float.parseFloat(ArithUtils.sub(discount,
								"10"));
						if (subtract > 0) {
							Toast.makeText(this, "请输入小于10的折扣", Toast.LENGTH_SHORT)
									.show();
							return false;
						}
						// 折扣价格
						discPrice = et_discPrice.getText().toString();
						if (TextUtils.isEmpty(discPrice)) {
							discPrice = "0";
						}
					}
				}
				// 需要设置折后价的流程
				if (quick_flag.equals("1") || quick_flag.equals("2")
						|| quick_flag.equals("3")) {
					// Without price permission in flows 1 to 3 the discounted price is derived
					// from unit price times discount, rounded through ArithUtils to no decimals:
					// unit 100 with discount 0.8 gives 80. A zero unit price gives a discounted
					// price of "0".
					if (!unitPrice.equals("0") && !unitPrice.equals("0.0")
							&& !unitPrice.equals("0.00")) {
						if (qxpublic == null) {
							Toast.makeText(getApplicationContext(), "权限参数为空！",
									Toast.LENGTH_SHORT).show();
							Log.v("info", "qxpubli--快速输入保存时权限参数为空！");
							return false;
						}
						if ("0".equals(allow_price)) {
							// 创建折后价
							String disPrice2 = ArithUtils.mul(unitPrice, discount,
									1);
							discPrice = ArithUtils.round(disPrice2, 0);
						}

					} else {
						if (qxpublic == null) {
							Toast.makeText(getApplicationContext(), "权限参数为空！",
									Toast.LENGTH_SHORT).show();
							Log.v("info", "qxpubli--快速输入保存时权限参数为空！");
							return false;
						}
						if ("0".equals(allow_price)) {
							discPrice = "0";
						}
					}

				}
				// The total must be non-empty; MyTask and afterTextChanged write it, but a fresh
				// page with no ware loaded leaves it blank.
				if (TextUtils.isEmpty(totalmoney)) {
					Toast.makeText(this, "总金额不能填空的", Toast.LENGTH_SHORT).show();
					result = false;
				}
			}
		}
		return result;
	}

	/********* 保存到相应的流程 *********/
	private void save(final int mode) {
		// 获取数据
		String wareNo = et_huohao.getText().toString();
		// Runs the same checks as isDataPrepared, then collects the grid and posts from a worker
		// thread; each failed check shows a toast and nothing is posted.
		String totalnumber = et_totalNumber.getText().toString();
		unitPrice = tv_unitPrice.getText().toString();
		discount = et_discount.getText().toString();
		String totalmoney = et_totalMoney.getText().toString();
		if (quick_flag.equals("8") || quick_flag.equals("9")
				|| quick_flag.equals("11") || quick_flag.equals("12")
				|| quick_flag.equals("13") || quick_flag.equals("18")
				|| quick_flag.equals("19")) {
			discount = "1";
		}
		// The sale type check covers only flows 6 and 7 here, while isDataPrepared also covers
		// flow 16.
		if (quick_flag.equals("6") || quick_flag.equals("7")) {
			String salename=tv_saleType.getText().toString();
			if(TextUtils.isEmpty(salename)){
				Toast.makeText(this, "请选择销售类型", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (TextUtils.isEmpty(wareNo)) {
			Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(wareId)) {
			Toast.makeText(this, "商品ID为空,请重新选择货号", Toast.LENGTH_SHORT).show();
		} else {
			if (quick_flag.equals("11") || quick_flag.equals("12")
					|| quick_flag.equals("18")) {
				int k = 0;
				for (int i = 0; i < listEt.size(); i++) {
					String str = listEt.get(i).getText().toString();
					if (!TextUtils.isEmpty(str) && !str.equals("+")
							&& !str.equals("-")) {
						k++;
					}
				}
				if (k == 0) {
					Toast.makeText(this, "请输入商品数量!", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				int k = 0;
				for (int i = 0; i < listEt.size(); i++) {
					String str = listEt.get(i).getText().toString();
					if (!TextUtils.isEmpty(str) && !str.equals("+")
							&& !str.equals("-") && !str.equals("0")) {
						k++;
					}
				}
				if (k == 0) {
					Toast.makeText(this, "请输入商品数量,且数量不能为0",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			if (TextUtils.isEmpty(unitPrice)) {
				Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
				// 判断是否是不需要输入价格的流程！
				if (re_unitPrice.getVisibility() == View.GONE) {
					unitPrice = "0";
					return;
				} else {
					unitPrice = "0";
				}
			}
			if (TextUtils.isEmpty(discount)) {

				// An empty or malformed discount only warns, but the post sits in the final else
				// branch, so nothing is sent.
				Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();

			} else if (discount.equals(".") || discount.charAt(0) == '.') {
				Toast.makeText(this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
				et_discount.setText("");
			} else {
				if (quick_flag.equals("4")) {
					if (Integer.parseInt(Character.toString(discount.charAt(0))) > 1) {
						et_discount.setText("");
						Toast.makeText(this, "请输入小于1.00的折扣数", Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (discount.length() > 1) {
						if (!discount.equals("1.00")) {
							if (discount.charAt(0) != '0') {
								et_discount.setText("");
								Toast.makeText(this, "请输入小于1的折扣",
										Toast.LENGTH_SHORT).show();
								return;
							} else if (discount.charAt(1) != '.') {
								et_discount.setText("");
								Toast.makeText(this, "请输入小于1的折扣",
										Toast.LENGTH_SHORT).show();
								return;
							} else if (discount.length() == 2
									&& discount.charAt(1) == '.') {
								Toast.makeText(this, "请输入正确的商品折扣格式！",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						if (discount.equals("0.")) {
							et_discount.setText("");
							Toast.makeText(this, "请输入正确的折扣格式",
									Toast.LENGTH_SHORT).show();
						}

					}
					if (re_discPrice.getVisibility() == View.VISIBLE) {
						// 折扣价格
						discPrice = et_discPrice.getText().toString();
						if (TextUtils.isEmpty(discPrice)) {
							discPrice = "0";
						}
						if (!unitPrice.equals("0") && !unitPrice.equals("0.0")
								&& !unitPrice.equals("0.00")) {
							String subtract = ArithUtils.sub(discPrice, unitPrice);
							double subtract2 = Double.parseDouble(subtract);
							if (subtract2 > 0) {
								Toast.makeText(this, "折后价不可大于单价", Toast.LENGTH_SHORT)
										.show();
								return;
							}
						}
					}
				} else {// 是否包含折扣价
					if (re_discPrice.getVisibility() == View.VISIBLE) {
						float subtract = Float.parseFloat(ArithUtils.sub(discount,
								"10"));
						if (subtract > 0) {
							Toast.makeText(this, "请输入小于10的折扣", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						// 折扣价格
						discPrice = et_discPrice.getText().toString();
						if (TextUtils.isEmpty(discPrice)) {
							discPrice = "0";
						}
					}
				}
				// 最低折扣优惠率判断
				if (quick_flag.equals("6") || quick_flag.equals("7")||quick_flag.equals("4")) {
					// In flows 4, 6 and 7 a discount below Constants.YHRATE stops the save; the
					// discounted-price field is cleared and the discount field keeps its value.
					double subtract = Double.parseDouble(ArithUtils.sub(discount,
							Constants.YHRATE));
					if (subtract < 0) {
						et_discPrice.setText("");
						ToastUtils.show("折扣不能低于最低优惠率", Toast.LENGTH_SHORT);
						return;
					}
				}
				// 需要设置折后价的流程
				if (quick_flag.equals("1") || quick_flag.equals("2")
						|| quick_flag.equals("3")) {
					if (!unitPrice.equals("0") && !unitPrice.equals("0.0")
							&& !unitPrice.equals("0.00")) {
						if (qxpublic == null) {
							Toast.makeText(getApplicationContext(), "权限参数为空！",
									Toast.LENGTH_SHORT).show();
							Log.v("info", "qxpubli--快速输入保存时权限参数为空！");
							return;
						}
						if ("0".equals(allow_price)) {
							// 创建折后价
							String disPrice2 = ArithUtils.mul(unitPrice, discount,
									1);
							discPrice = ArithUtils.round(disPrice2, 0);
						}

					} else {
						if (qxpublic == null) {
							Toast.makeText(getApplicationContext(), "权限参数为空！",
									Toast.LENGTH_SHORT).show();
							Log.v("info", "qxpublic--快速输入保存时权限参数为空！");
							return;
						}
						if ("0".equals(allow_price)) {
							discPrice = "0";
						}
					}

				}
				if (TextUtils.isEmpty(totalmoney)) {
					Toast.makeText(this, "总金额不能填空的", Toast.LENGTH_SHORT).show();
				} else {
					// 收集各颜色尺码的数量
					list4.clear();
					// ii walks listEt in the order addView2 filled it, so cell ii belongs to size
					// i and color j; with 3 colors, size 1 and color 0 give ii 3. It advances
					// before the blank-name skip, which keeps the pairing intact.
					int ii = 0;
					for (int i = 0; i < listSize.size(); i++) {
						Size size = listSize.get(i);
						for (int j = 0; j < listColor.size(); j++) {
							Color color = listColor.get(j);
							EditText et = listEt.get(ii++);
							String colorid = color.getColorId();
							String colorname = color.getColorName();
							String sizeid = size.getSizeId();
							String sizename = size.getSizeName();
							String amount = et.getText().toString();
							if (TextUtils.isEmpty(sizename)
									|| TextUtils.isEmpty(colorname)) {
								continue;
							}
							// The array order here differs from listAmount's {sizeid, colorid,
							// amount}; the posting loop below depends on this order.
							String[] str = { colorid, colorname, sizename, sizeid,
									amount };
							list4.add(str);
						}
					}
					// 保存单据到网络
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The request runs off the UI thread; showProgressBar posts the dialog
							// to the UI thread, and the unitPrice, discount and discPrice fields
							// read below were set by the checks just before.
							showProgressBar();
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("flyang", "20150107");
								jsonObject.put("noteno", noteNumber);
								jsonObject.put("lastop", epname);
								jsonObject.put("wareid", wareId);
								// Flows 1 to 7, 14 and 16 send discount, unit price as price0 and
								// the discounted price as price; flows 8, 9, 11, 12, 13, 18 and 19
								// send only the unit price as price. Flows 4, 6 and 7 also send
								// ntid 0, 1 and 2.
								String action = null;
								if (quick_flag.equals("1")) {
									action = "addprovordermbatch";
									jsonObject.put("discount", discount);
									jsonObject.put("price0", unitPrice);
									jsonObject.put("price", discPrice);
								} else if (quick_flag.equals("2")) {
									action = "addwareinmbatch";
									jsonObject.put("discount", discount);
									jsonObject.put("price0", unitPrice);
									jsonObject.put("price", discPrice);
								} else if (quick_flag.equals("3")) {
									action = "addwareinmbatch";
									jsonObject.put("discount", discount);
									jsonObject.put("price0", unitPrice);
									jsonObject.put("price", discPrice);
								} else if (quick_flag.equals("4")) {
									action = "addwareoutmbatch";
									jsonObject.put("discount", discount);
									jsonObject.put("price0", unitPrice);
									jsonObject.put("price", discPrice);
									jsonObject.put("ntid", 0);
								} else if (quick_flag.equals("5")) {
									action = "addcustordermbatch";
									jsonObject.put("discount", discount);
									jsonObject.put("price0", unitPrice);
									jsonObject.put("price", discPrice);
								} else if (quick_flag.equals("6")) {
									action = "addwareoutmbatch";
									jsonObject.put("saleid", saleId);
									jsonObject.put("discount", discount);
									jsonObject.put("price0", unitPrice);
									jsonObject.put("price", discPrice);
									jsonObject.put("houseid", houseId);
									jsonObject.put("custid", custid);
									jsonObject.put("ntid", 1);
								} else if (quick_flag.equals("7")) {
									action = "addwareoutmbatch";
									jsonObject.put("saleid", saleId);
									jsonObject.put("discount", discount);
									jsonObject.put("price0", unitPrice);
									jsonObject.put("price", discPrice);
									jsonObject.put("custid", custid);
									jsonObject.put("ntid", 2);
									if (!TextUtils.isEmpty(houseId)) {
										jsonObject.put("houseid", houseId);
									}
								} else if (quick_flag.equals("8")) {
									action = "addallotordermbatch";
									jsonObject.put("price", unitPrice);
									jsonObject.put("houseid", houseId);
								}// 调拨单
								else if (quick_flag.equals("9")) {
									action = "addallotoutmbatch";
									jsonObject.put("price", unitPrice);
									jsonObject.put("houseid", houseId);
									jsonObject.put("tohouseid", tohouseid);
								}// 盘点
								else if (quick_flag.equals("11")) {
									action = "addtempcheckmbatch";
									jsonObject.put("price", unitPrice);
								}
								else if (quick_flag.equals("12")) {
									action = "addwarecheckmbatch";
									jsonObject.put("price", unitPrice);
								}// 首期库存
								else if (quick_flag.equals("13")) {
									action = "addfirsthousembatch";
									jsonObject.put("price", unitPrice);
								}// 退货请求
								else if (quick_flag.equals("14")) {
									action = "addrefundaskmbatch";
									jsonObject.put("discount", discount);
									jsonObject.put("price0", unitPrice);
									jsonObject.put("price", discPrice);
								}
								else if (quick_flag.equals("16")) {
									action = "addwarepeimbatch";
									jsonObject.put("saleid", saleId);
									jsonObject.put("discount", discount);
									jsonObject.put("price0", unitPrice);
									jsonObject.put("price", discPrice);
								}// 寄售盘点
								else if (quick_flag.equals("18")) {
									action = "addcustcheckmbatch";
									jsonObject.put("price", unitPrice);
								}
								else if (quick_flag.equals("19")) {
									action = "addcustsalembatch";
									jsonObject.put("price", unitPrice);
								}
								// 是否提交到收银台
								if (mode == 3) {
									// Mode 3 marks the bill for the cash register and adds the
									// warehouse in flows 4 and 6. Mode 4 sends statetag 1, with
									// flow 3 adding ntid 1 and the warehouse, and flow 9 adding
									// the warehouse.
									jsonObject.put("tocash", 1);
									if (quick_flag.equals("4")
											|| quick_flag.equals("6")) {
										jsonObject.put("houseid", houseId);
									}
								} else if (mode == 4) {
									if (quick_flag.equals("3")) {
										jsonObject.put("statetag", 1);
										jsonObject.put("ntid", 1);
										jsonObject.put("houseid", houseId);
									} else if (quick_flag.equals("9")) {
										jsonObject.put("statetag", 1);
										jsonObject.put("houseid", houseId);
									} else {
										jsonObject.put("statetag", 1);
									}
								}
								// Cells left empty are not sent, so only the cells the user typed
								// in reach the server; a typed "0" is sent.
								JSONArray jsonArray = new JSONArray();
								for (int i = 0; i < list4.size(); i++) {
									String[] array = list4.get(i);
									String colorid = array[0];
									String sizeid = array[3];
									String amount = array[4];
									if (TextUtils.isEmpty(colorid)
											|| TextUtils.isEmpty(sizeid)
											|| TextUtils.isEmpty(amount)) {
										continue;
									}
									JSONObject obj = new JSONObject();
									obj.put("colorid", colorid);
									obj.put("sizeid", sizeid);
									obj.put("amount", amount);
									jsonArray.put(obj);
								}
								jsonObject.put("colorsizelist", jsonArray);
								// remark and handno come from the caller and are only included
								// when non-empty.
								if (!TextUtils.isEmpty(remark)) {
									jsonObject.put("remark", remark);
								}
								if (!TextUtils.isEmpty(handno)) {
									jsonObject.put("handno", handno);
								}
								// The response is a JSON object: a syserror key means a server
								// error shown in a prompt, otherwise result 1 means success and
								// any other result shows msg.
								String response = HttpUtils.doPost(action,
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
													WaremQuickAddActivity.this, "",
													"", syserror);
										}
									});
								} else {
									int result = json.getInt("result");
									final String msg = json.getString("msg");
									if (result == 1) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(
														WaremQuickAddActivity.this,
														"增加成功", Toast.LENGTH_SHORT)
														.show();

												// On success the ware, prices, totals and grid are
												// cleared on the UI thread so the next ware starts
												// blank; the loading dialog is dismissed last.
												et_huohao.setText("");
												tv_wareName.setText("");
												tv_wareUnit.setText("");
												tv_unitPrice.setText("");
												et_totalMoney.setText("");
												et_totalNumber.setText("");
												et_discount.setText("");
												if (re_discPrice.getVisibility() == View.VISIBLE) {
													et_discPrice.setText("");
												}
												ll_amount.removeAllViews();
												ll_color.removeAllViews();
												ll_size.removeAllViews();
												table.removeAllViews();
												list4.clear();
												listColor.clear();
												listSize.clear();
												listEt.clear();
												ll_quick_input
														.setVisibility(View.GONE);
												for (int k = 0; k < listEt.size(); k++) {
													EditText et = listEt.get(k);
													et.setText("");
												}
												LoadingDialog
														.setLoadingDialogDismiss(dialog);
											}
										});
										// 付款
										Intent it = null;
										// Mode 2 opens the payment page for the flow: goods-in for
										// 2, shop sale for 4, wholesale out for 6 and its return
										// page for 7. Each receives noteid, noteno and where 1,
										// plus the flow's own customer or provider values.
										if (mode == 2) {
											// isPay must be set before the payment page starts.
											// When that page returns RESULT_OK, onActivityResult
											// closes this page with RESULT_OK instead of reading the
											// result as a scanned barcode.
											isPay = true;
											// Flows 2 and 4 take the ids their initView branch
											// read; flow 2 passes provid and flow 4 the guest and
											// member values.
											if (quick_flag.equals("2")) {
												it = new Intent(
														WaremQuickAddActivity.this,
														WareinhPayActivity.class);
												it.putExtra("noteid", note[0]);
												it.putExtra("noteno", noteNumber);
												it.putExtra("provid", provid);
												it.putExtra("houseid", houseId);
												it.putExtra("handno", handno);
												it.putExtra("flag", flag);
												it.putExtra("remark", remark);
												it.putExtra("where", 1);

											} else if (quick_flag.equals("4")) {
												it = new Intent(
														WaremQuickAddActivity.this,
														ShopsalepayActivity.class);
												it.putExtra("noteid", note[0]);
												it.putExtra("noteno", noteNumber);
												it.putExtra("houseid", houseId);
												it.putExtra("guestid", guestid);
												it.putExtra("flag", flag);
												it.putExtra("vipbalcent",
														vipbalcent);
												it.putExtra("vipno", vipno);
												it.putExtra("vipmobile", vipmobile);
												it.putExtra("vipbalcurr",
														vipbalcurr);
												it.putExtra("handno", handno);
												it.putExtra("remark", remark);
												it.putExtra("where", 1);
											} else if (quick_flag.equals("6")) {
												it = new Intent(
														WaremQuickAddActivity.this,
														WareouthPayActivity.class);
												it.putExtra("noteid", note[0]);
												it.putExtra("noteno", noteNumber);
												it.putExtra("houseid", houseId);
												it.putExtra("custid", custid);
												it.putExtra("flag", flag);
												it.putExtra("handno", handno);
												it.putExtra("remark", remark);
												it.putExtra("where", 1);
											} else if (quick_flag.equals("7")) {
												it = new Intent(
														WaremQuickAddActivity.this,
														WareouthRetpayActivity.class);
												it.putExtra("noteid", note[0]);
												it.putExtra("noteno", noteNumber);
												it.putExtra("houseid", houseId);
												it.putExtra("custid", custid);
												it.putExtra("flag", flag);
												it.putExtra("handno", handno);
												it.putExtra("remark", remark);
												it.putExtra("where", 1);
											}
											startActivityForResult(it, 0);
										} else if (mode == 3) {
											// Mode 3 closes with result 6, the same code passed up
											// when the payment page closes.
											setResult(6);
											finish();
										} else if (mode == 4) {
											// Commit returns 6 for flow 2 and 7 for the others, so
											// callers can tell the flows apart.
											if (quick_flag.equals("2")) {
												setResult(6);
												finish();
											} else {
												setResult(7);
												finish();
											}
										} else {
											// Mode 1 leaves the page open so more wares can be
											// added. Flow 16 returns 11 with the note number,
											// warehouse and customer; other flows return RESULT_OK.
											if(quick_flag.equals("16")){
												Intent it5=new Intent();
												it5.putExtra("pagevalue", 1);
												it5.putExtra("noteno", noteNumber);
												it5.putExtra("houseid", houseId);
												it5.putExtra("custid", custid);
												setResult(11,it5);
											}else{
											setResult(RESULT_OK);
											}
										}
									} else {
										// Server refusals with a result other than 1 show the
										// server's msg and keep the entered data for correction.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(
														WaremQuickAddActivity.this,
														msg, Toast.LENGTH_SHORT)
														.show();
												LoadingDialog
														.setLoadingDialogDismiss(dialog);
											}
										});
									}
								}

							} catch (Exception e) {
								// Any failure, a JSON parse error included, shows the network
								// warning and dismisses the dialog.
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												"您的网络不佳，请检查连接是否正常",
												Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});

							}
						}
					}).start();
				}
			}
		}
	}

	/*
	 * 根据条码去网络获取商品信息
	 */
	private void getDatabyBarcode(final String barcode) {

		// Looks up a scanned barcode. Exactly one match sets wareId on the worker thread, shows
		// the ware number and starts MyTask(0) on the UI thread; zero or several matches count as
		// no record. On success the loading dialog stays up until MyTask's onPostExecute cancels
		// it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("barcode", barcode);
					jsonObject.put("fieldlist", "a.wareid,b.wareno");
					String response = HttpUtils.doPost("getwarebarcodebyno",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WaremQuickAddActivity.this, "", "",
										syserror);
							}
						});
					} else {
						int total = json.getInt("total");
						if (total == 1) {
							JSONArray array = json.getJSONArray("rows");
							JSONObject obj = array.getJSONObject(0);
							// Field names in the rows come back upper-case, as in the other
							// responses on this page.
							wareId = obj.getString("WAREID");
							final String wareno = obj.getString("WARENO");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									et_huohao.setText(wareno);
									new MyTask().execute(0);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"无此条码记录", Toast.LENGTH_SHORT)
											.show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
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
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});

				}
			}
		}).start();
	}

	// 开启初始化 progressDialog
	private void showProgressBar() {
		// Posts to the UI thread so background code can call it. dialog is reused while non-null;
		// MyTask's onPostExecute cancels it and sets it to null, so the next call builds a fresh
		// one.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(WaremQuickAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/*
	 * 从服务器获取商品的颜色、尺码及数量信息
	 */
	class MyTask extends AsyncTask<Integer, Void, Wareoutm> {
		/**
		 * Values parsed in doInBackground and passed to the Wareoutm. price is set per amountlist
		 * row and then replaced by the top-level value, and discount and price0 stay null in flows
		 * that read none.
		 */
		private String price0;
		private String discount;
		private String price;
		private String zamount;
		private String zcurr;

		/**
		 * Runs on the UI thread after a lookup: it fills the ware fields and prices, builds the
		 * grid through addView2 and sets the totals. A null result, after an error or refusal,
		 * only dismisses the dialog.
		 */
		@Override
		protected void onPostExecute(Wareoutm result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				et_huohao.setText(result.getWareno());
				tv_wareName.setText(result.getWarename());
				tv_wareUnit.setText(result.getWareunit());
				// Watchers are detached while the discount and prices are set, because
				// afterTextChanged dispatches by focused view and would treat these programmatic
				// changes as user input.
				et_discount.removeTextChangedListener(WaremQuickAddActivity.this);
				// Flows that read no discount from the server (16, distribution) keep the one shown.
				if (result.getDiscount() != null) {
					et_discount.setText(ArithUtils.format(1, result.getDiscount()));
				}
				tv_saleType.setText(result.getSalename());
				// Flows that carry a discount show price0 as the unit price and the server's price
				// as the discounted price; the others show the server's price as the unit price.
				if (hasDiscPrice()) {
					et_discPrice
							.removeTextChangedListener(WaremQuickAddActivity.this);
					tv_unitPrice.setText(result.getPrice0());
					et_discPrice.setText(result.getPrice());
					et_discPrice.addTextChangedListener(WaremQuickAddActivity.this);
				} else {
					tv_unitPrice.setText(result.getPrice());
				}
				et_discount.addTextChangedListener(WaremQuickAddActivity.this);
				finalPrice=tv_unitPrice.getText().toString();
				finalDiscount=et_discount.getText().toString();
				// The grid and the quick-input area appear only when the ware has at least one
				// size or color; with neither, the visibility stays as it was.
				if (listSize.size() == 0 && listColor.size() == 0) {

				} else {
					ll_quick_input.setVisibility(View.VISIBLE);
					addView2();
				}
				// With no amounts on the bill the totals start at zero. Discount flows take the
				// server totals; flows 12 and 18 multiply the retail price by the amount; the rest
				// add the listAmount amounts, so 3 and 2 at price 50 give 5 and 250 to two
				// decimals.
				if (listAmount.size() == 0) {
					et_totalNumber.setText("0");
					et_totalMoney.setText("0.00");
				} else {
					if(hasDiscPrice()){
					// 总数量
					et_totalNumber.setText(result.getAmount());
					// 总金额
					et_totalMoney.setText(result.getCurr());
					}else if(quick_flag.equals("12")||quick_flag.equals("18")){
						if(!TextUtils.isEmpty(result.getPrice())&&!TextUtils.isEmpty(result.getAmount())){
							et_totalNumber.setText(result.getAmount());
						}
						et_totalMoney.setText(ArithUtils.mul(result.getPrice(), result.getAmount(), 2));
					}else {
						String amount = "0";
						for (int i = 0; i < listAmount.size(); i++) {
							String[] strings = listAmount.get(i);
							amount = ArithUtils.add2(amount, strings[2]);
						}
						et_totalNumber.setText(amount);
						if (re_discPrice.getVisibility() == View.VISIBLE) {
							if (!TextUtils.isEmpty(result.getPrice())) {
								et_totalMoney.setText(ArithUtils.mul(
										result.getPrice(), amount, 2));
							}
						} else if(!TextUtils.isEmpty(result.getPrice())) {
							et_totalMoney.setText(ArithUtils.mul(
									result.getPrice(), amount, 2));

						}
					}
				}
			}
		}

		@Override
		protected Wareoutm doInBackground(Integer... params) {
			// 0 looks the ware up by wareId, and any other value by inputWareno from the keyboard
			// search.
			int searchWay = params[0];
			// Shows the dialog from the background thread; showProgressBar posts it to the UI
			// thread.
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				// wareid is sent only when set; onEditorAction clears it before a search so an
				// older id cannot override the typed number.
				if (searchWay == 0) {
					if (!TextUtils.isEmpty(wareId)) {
						jsonObject.put("wareid", wareId);
					}
				} else {
					jsonObject.put("wareno", inputWareno);
				}
				String action = null;
				// Each flow maps to its own summary action plus the filters it needs. Flows 6, 7
				// and 16 fall back to sale id 2 when none was chosen, and flows 10 to 13 send only
				// the bill number and the ware.
				if (quick_flag.equals("1")) {
					action = "getprovordermsum";
					if (!TextUtils.isEmpty(provid)) {
						jsonObject.put("provid", provid);
					}
				} else if (quick_flag.equals("2")) {
					action = "getwareinmsum";
					jsonObject.put("houseid", houseId);
					if (!TextUtils.isEmpty(provid)) {
						jsonObject.put("provid", provid);
					}
				} else if (quick_flag.equals("3")) {
					action = "getwareinmsum";
					jsonObject.put("houseid", houseId);
					jsonObject.put("ntid", 1);
				} else if (quick_flag.equals("16")) {
					action = "getwarepeimsum";
					jsonObject.put("houseid", houseId);
					jsonObject.put("custid", custid);
					jsonObject.put("saleid", TextUtils.isEmpty(saleId) ? "2" : saleId);
				} else if (quick_flag.equals("4")) {
					action = "getwareoutmsum";
					jsonObject.put("houseid", houseId);
					jsonObject.put("ntid", 0);
				} else if (quick_flag.equals("5")) {
					action = "getcustordermsum";
					jsonObject.put("custid", custid);
				} else if (quick_flag.equals("6")) {
					action = "getwareoutmsum";
					jsonObject.put("houseid", houseId);
					jsonObject.put("custid", custid);
					jsonObject.put("ntid", 1);
					if (TextUtils.isEmpty(saleId)) {
						jsonObject.put("saleid", 2);
					} else {
						jsonObject.put("saleid", saleId);
					}
				} else if (quick_flag.equals("7")) {
					action = "getwareoutmsum";
					jsonObject.put("houseid", houseId);
					jsonObject.put("custid", custid);
					jsonObject.put("ntid", 2);
					if (TextUtils.isEmpty(saleId)) {
						jsonObject.put("saleid", 2);
					} else {
						jsonObject.put("saleid", saleId);
					}
				}// 调拨
				else if (quick_flag.equals("8")) {
					action = "getallotordermsum";
					jsonObject.put("houseid", houseId);
				}
				// 调拨出库
				else if (quick_flag.equals("9")) {
					action = "getallotoutmsum";
					jsonObject.put("houseid", houseId);
					jsonObject.put("tohouseid", tohouseid);
				}// 调拨入库
				else if (quick_flag.equals("10")) {
					action = "getallotinmsum";
				}// 盘点
				else if (quick_flag.equals("11")) {
					action = "gettempcheckmsum";
				}
				else if (quick_flag.equals("12")) {
					action = "getwarecheckmsum";
				}// 首期库存入库
				else if (quick_flag.equals("13")) {
					action = "getfirsthousemsum";
				}
				else if (quick_flag.equals("14")) {
					action = "getrefundaskmsum";
					jsonObject.put("custid", custid);
				}// 寄售盘点
				else if (quick_flag.equals("18")) {
					action = "getcustcheckmsum";
					if (!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}
				}
				else if (quick_flag.equals("19")) {
					action = "getcustsalemsum";
					if (!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}
				}
				String response = HttpUtils.doPost(action, jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					WaremQuickAddActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WaremQuickAddActivity.this, "", "", syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					// Colors and sizes are appended to the shared lists from this background
					// thread; the callers cleared them before starting the task.
					if (result == 1) {
						JSONArray colorarray = json.getJSONArray("colorlist");
						JSONArray sizearray = json.getJSONArray("sizelist");
						for (int i = 0; i < colorarray.length(); i++) {
							JSONObject obj = colorarray.getJSONObject(i);
							String colorid = obj.getString("COLORID");
							String colorname = obj.getString("COLORNAME");
							Color color = new Color(colorid, colorname);
							listColor.add(color);
						}
						for (int i = 0; i < sizearray.length(); i++) {
							JSONObject obj = sizearray.getJSONObject(i);
							String sizeid = obj.getString("SIZEID");
							String sizname = obj.getString("SIZENAME");
							Size size = new Size(sizeid, sizname);
							listSize.add(size);
						}
						// 列表信息
						JSONArray amountlist = json.getJSONArray("amountlist");
						listAmount.clear();
						for (int i = 0; i < amountlist.length(); i++) {
							JSONObject obj = amountlist.getJSONObject(i);
							String sizeid = obj.getString("SIZEID");
							String colorid = obj.getString("COLORID");
							String amount;
							// Stock-count flows 12 and 18 read CHECKAMT, the others AMOUNT.
							// Decimal amounts are cut to an integer with BigDecimal.intValue, so
							// "3.0" becomes "3" and "2.7" becomes "2", matching the integer-only
							// grid cells.
							if (quick_flag.equals("12")
									|| quick_flag.equals("18")) {
								amount = obj.getString("CHECKAMT");
								if (amount.contains(".")) {
									BigDecimal bg = new BigDecimal(amount);
									amount = "" + bg.intValue();
								}
							} else {
								price = obj.getString("PRICE");
								amount = obj.getString("AMOUNT");
								if (amount.contains(".")) {
									BigDecimal bg = new BigDecimal(amount);
									amount = "" + bg.intValue();
								}
							}
							if (hasDiscPrice()) {
								discount = obj.getString("DISCOUNT");
								price0 = obj.getString("PRICE0");
							}
							// Stored as {sizeid, colorid, amount}, the order addView2 and
							// onPostExecute read back.
							String[] kclist = { sizeid, colorid, amount };
							listAmount.add(kclist);
						}
						// 库存信息
						if (json.has("kclist")) {
							// hasKuCun records whether this response carried stock; listKc is
							// appended to here and relies on the caller having cleared it.
							hasKuCun = true;
							JSONArray kclistarray = json.getJSONArray("kclist");
							for (int i = 0; i < kclistarray.length(); i++) {
								JSONObject obj = kclistarray.getJSONObject(i);
								String sizeid = obj.getString("SIZEID");
								String colorid = obj.getString("COLORID");
								String amount = obj.getString("AMOUNT");
								String[] kclist = { sizeid, colorid, amount };
								listKc.add(kclist);
							}
						}else {
							hasKuCun=false;
						}
						// The top-level WAREID replaces wareId, so a lookup by typed ware number
						// leaves the id that save needs.
						wareId = json.getString("WAREID");

						String warename = json.getString("WARENAME");
						String wareno = json.getString("WARENO");
						String wareunit = json.getString("UNITS");
						String salename = null;
						// In flows 6 and 7 the response's sale type overwrites saleId, including
						// one picked before this lookup.
						if (quick_flag.equals("6") || quick_flag.equals("7")) {
							salename = json.getString("SALENAME");
							saleId = json.getString("SALEID");
						}
						// Discount flows read the full set of totals, flows 12 and 18 the amount
						// and retail price, and the rest the amount, price and money.
						if (hasDiscPrice()) {
							zamount = json.getString("ZAMOUNT");
							price0 = json.getString("ZPRICE0");
							discount = json.getString("ZDISCOUNT");
							price = json.getString("ZPRICE");
							zcurr = json.getString("ZCURR");
						} else if(quick_flag.equals("12")||quick_flag.equals("18")){
							zamount = json.getString("ZAMOUNT");
							price = json.getString("RETAILSALE");
						}else {
							zamount = json.getString("ZAMOUNT");
							price = json.getString("ZPRICE");
							zcurr = json.getString("ZCURR");
						}

						Wareoutm wareoutm = new Wareoutm();
						wareoutm.setWareid(wareId);
						wareoutm.setWarename(warename);
						wareoutm.setWareno(wareno);
						wareoutm.setWareunit(wareunit);
						wareoutm.setSalename(salename);
						wareoutm.setSaleid(saleId);
						wareoutm.setDiscount(discount);
						wareoutm.setPrice0(price0);
						wareoutm.setPrice(price);
						wareoutm.setAmount(zamount);
						wareoutm.setCurr(zcurr);
						return wareoutm;
					} else {
						// A result other than 1 shows the server message and falls through to
						// return null.
						final String msg = json.getString("msg");
						WaremQuickAddActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WaremQuickAddActivity.this, msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				WaremQuickAddActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			// Null tells onPostExecute to leave the page as it is apart from closing the dialog.
			return null;
		}

	}

	/**
	 * 监听软键盘搜索键，按输入的货号查询商品
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Runs on the keyboard's search action only. It upper-cases the typed ware number, clears
		// the grid and wareId, then looks the ware up by number.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String huohao = et_huohao.getText().toString().toUpperCase();
			// 如果输入不为空
			if (!TextUtils.isEmpty(huohao)) {
				wareId = "";
				// 清空上一次数据
				ll_amount.removeAllViews();
				ll_color.removeAllViews();
				ll_size.removeAllViews();
				table.removeAllViews();
				list4.clear();
				listEt.clear();
				listKc.clear();
				listSize.clear();
				listColor.clear();
				inputWareno = huohao;
				if (quick_flag.equals("6") || quick_flag.equals("7")) {
					// Flows 6 and 7 pass the ware number to DefaulSaleidTask, which then runs
					// MyTask(1) itself because the number is non-empty.
					new DefaulSaleidTask().execute(huohao);
				} else {
					new MyTask().execute(1);
				}
			}
		}
		// Returning false lets the framework carry on with its default handling of the action.
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Shared by the discount field, the discounted-price field and every grid cell. The branch
		// is chosen by the view that currently has focus, not by which Editable changed, so
		// programmatic setText calls on other watched fields are routed to the focused field's
		// branch.
		String str = s.toString();
		View rootview = getWindow().getDecorView();
		int focusId = rootview.findFocus().getId();

		/*
		 * 根据获得焦点的控件，实时计算折后价、数量和金额
		 */
		if (focusId == et_discount.getId()) {
			// Discount branch; nothing is computed until a unit price is shown, and an empty or
			// lone "." discount sets the money to 0.
			String unitPrice = tv_unitPrice.getText().toString();
			if (TextUtils.isEmpty(unitPrice)) {
				return;
			}
			if (TextUtils.isEmpty(str) || str.equals(".")) {
				et_totalMoney.setText("0");
				return;
			}
			if (str.charAt(0) == '.') {
				ToastUtils.show("请输入正确的商品折扣格式！", Toast.LENGTH_SHORT);
				et_discount.setText("");
				return;
			}
			/** 折扣须小于1 */
			if (quick_flag.equals("4")) {
				// Flow 4 allows only "1" or values starting with "0": "2" fails on its first
				// digit, and any longer entry starting with another digit is cleared, so "1." and
				// "1.5" are cleared as they are typed.
				if (Integer.parseInt(Character.toString(str.charAt(0))) > 1) {
					et_discount.setText("");
					ToastUtils.show("请输入小于1的折扣", Toast.LENGTH_SHORT);
					return;
				}
				if (str.length() > 1 && str.charAt(0) != '0') {
					if (str.charAt(1) != '.') {
						et_discount.setText("");
						ToastUtils.show("请输入小于1的折扣", Toast.LENGTH_SHORT);
						return;
					}
					et_discount.setText("");
					ToastUtils.show("请输入小于1的折扣", Toast.LENGTH_SHORT);
					return;
				}
			} else {
				// Other flows clear a discount above 10; "12" minus 10 is 2, above 0.
				float subtract = Float.parseFloat(ArithUtils.sub(str, "10"));
				if (subtract > 0) {
					ToastUtils.show("请输入小于10的折扣", Toast.LENGTH_SHORT);
					et_discount.setText("");
					return;
				}
			}
			// 最低折扣优惠率判断
			if (quick_flag.equals("6") || quick_flag.equals("7")||quick_flag.equals("4")) {
				// Below the minimum rate in flows 4, 6 and 7 the discounted price is cleared and
				// the totals are not recomputed.
				double subtract = Double.parseDouble(ArithUtils.sub(str,
						Constants.YHRATE));
				if (subtract < 0) {
					et_discPrice.setText("");
					ToastUtils.show("折扣不能低于最低优惠率", Toast.LENGTH_SHORT);
					return;
				}
			}
			// 数量 单独计算
			int k = 0;
			// Sums every cell; empty cells and a lone sign count as 0, and a signed entry such as
			// "-3" lowers the total in flows that allow signs.
			for (int i = 0; i < listEt.size(); i++) {
				EditText et = listEt.get(i);
				String amount = et.getText().toString();
				int am = 0;
				if (TextUtils.isEmpty(amount) || amount.equals("+")
						|| amount.equals("-")) {
					am = 0;
				} else {
					am = Integer.parseInt(amount);
				}
				k += am;
			}
			String nums = k + "";
			et_totalNumber.setText(nums);
			nums = et_totalNumber.getText().toString();
			// 保留两位小数
			if (re_discPrice.getVisibility() == View.VISIBLE) {
				// The discounted price becomes unit price times discount and is written with its
				// watcher detached so it does not trigger the price branch; then money is
				// discounted price times quantity. Unit 100, discount 0.8 and 5 items give 80.0
				// and 400 to two decimals. A zero unit price leaves both untouched.
				if (!unitPrice.equals("0") && !unitPrice.equals("0.0")
						&& !unitPrice.equals("0.00")) {
					// 创建折后价
					String disPrice = ArithUtils.mul(unitPrice, str, 1);
					et_discPrice.removeTextChangedListener(this);
					et_discPrice.setText(disPrice);
					et_discPrice.addTextChangedListener(this);
					String b = ArithUtils.mul(disPrice, nums, 2);
					et_totalMoney.setText(b);
				}
			} else {
				// Without a discounted-price row the money ignores the discount: unit 50 with 4
				// items gives 200.
				String b = ArithUtils.mul(unitPrice, nums, 2);
				et_totalMoney.setText(b);
			}
		} else {
			if (focusId == et_discPrice.getId()) {
				String unitPrice = tv_unitPrice.getText().toString();
				if (TextUtils.isEmpty(unitPrice)) {
					return;
				}
				// 只输入了符号时清空折后价
				if (str.equals("-") || str.equals("+") || str.equals(".")
						|| str.equals("-.") || str.equals("+.")) {
					// A lone sign or dot is cleared; that setText re-enters this branch with an
					// empty string, which then resets the discount or zeroes the money below.
					et_discPrice.setText(null);
					return;
				}

				// 单价为0时折扣固定为1
				if (unitPrice.equals("0") || unitPrice.equals("0.0")
						|| unitPrice.equals("0.00")) {
					// With a zero unit price no discount can be derived, so it is fixed at 1 and
					// the money is the typed price times the total quantity; 30 for 3 items gives
					// 90.
					et_discount.removeTextChangedListener(this);
					et_discount.setText("1");
					et_discount.addTextChangedListener(this);
					int count = 0;
					if (TextUtils.isEmpty(str)) {
						str = "0";
					}
					// 合计各颜色尺码的数量
					for (int i = 0; i < listEt.size(); i++) {
						EditText et = listEt.get(i);
						String am = et.getText().toString();
						int amount = 0;
						if (TextUtils.isEmpty(am) || am.equals("+")
								|| am.equals("-")) {
							amount = 0;
						} else {
							amount = Integer.parseInt(am);
						}
						count += amount;
					}
					String a = count + "";
					String b = ArithUtils.mul(str, a, 2);
					et_totalMoney.setText(b);
				} else {

					// 计算折扣
					if (TextUtils.isEmpty(str)) {
						// Clearing the discounted price restores the caller's discount and zeroes
						// the money.
						et_discount.removeTextChangedListener(this);
						et_discount.setText(prov_discount);
						et_discount.addTextChangedListener(this);
						et_totalMoney.setText("0");
					} else {

						// The discount watcher stays detached until every exit below, because a
						// watched setText on the discount would re-enter this price branch with
						// the discount text in place of the price.
						et_discount.removeTextChangedListener(this);
						// The discount is derived as discounted price over unit price: 80 over 100
						// gives 0.8. Flow 4 rejects values above 1, the others values above 10.
						String discount = ArithUtils.div(str, unitPrice);
						if (quick_flag.equals("4")) {
							float subtract = Float.parseFloat(ArithUtils.sub(
									discount, "1"));
							if (subtract > 0) {
								ToastUtils.show("请输入小于1的折扣",
										Toast.LENGTH_SHORT);
								et_discount.setText("");
								et_discount.addTextChangedListener(this);
								return;
							}
						} else {
							float subtract = Float.parseFloat(ArithUtils.sub(
									discount, "10"));
							if (subtract > 0) {
								ToastUtils.show("请输入小于10的折扣",
										Toast.LENGTH_SHORT);
								et_discount.setText("");
								et_discount.addTextChangedListener(this);
								return;
							}
						}
						// 最低折扣优惠率判断
						if (quick_flag.equals("6") || quick_flag.equals("7")||quick_flag.equals("4")) {
							// Flows 4, 6 and 7 reject a derived discount below Constants.YHRATE,
							// clearing the discount field.
							double subtract = Double.parseDouble(ArithUtils
									.sub(discount, Constants.YHRATE));
							if (subtract < 0) {
								et_discount.setText("");
								et_discount.addTextChangedListener(this);
								ToastUtils
										.show("折扣不能低于最低优惠率", Toast.LENGTH_SHORT);
								return;
							}
						}
						et_discount.setText(discount);
						et_discount.addTextChangedListener(this);

						// 合计各颜色尺码的数量
						int k = 0;
						for (int i = 0; i < listEt.size(); i++) {
							EditText et = listEt.get(i);
							String str1 = et.getText().toString();
							int amount = 0;
							if (TextUtils.isEmpty(str1)
									|| str1.equals("+") || str1.equals("-")) {
								amount = 0;
							} else {
								amount = Integer.parseInt(str1);
							}
							k += amount;
						}
						String nums = k + "";
						et_totalNumber.setText(nums);
						nums = et_totalNumber.getText().toString();
						// 保留两位小数
						String b = ArithUtils.mul(str, nums, 2);
						// Money is the typed discounted price times the quantity: 80 for 5 items
						// gives 400.
						et_totalMoney.setText(b);
					}
				}
			} else {
				// Grid cell branch, taken for any other focused view once a grid exists.
				if (listEt.size() != 0) {
					// 控制数量输入不超过五位数
					if (!str.contains("-")) {
						// Unsigned entries longer than five characters are cut to the first five
						// and the cursor is clamped to the new end. The five-character filter
						// blocks this in some flows, so it acts where cells allow six: 123456
						// becomes 12345. The setText re-enters this method with the shorter text.
						int len = s.length();
						if (len > 5) {
							int selEndIndex = Selection.getSelectionEnd(s);
							String mStr = str.toString();
							String newStr = mStr.substring(0, 5);
							// The focused cell is found by id among the grid cells, since the
							// Editable alone does not say which cell it belongs to.
							for (int i = 0; i < listEt.size(); i++) {
								if (focusId == listEt.get(i).getId()) {
									EditText tv = listEt.get(i);
									tv.setText(newStr);
									Editable editable = tv.getText();
									int newLen = editable.length();
									if (selEndIndex > newLen) {
										selEndIndex = editable.length();
									}
									Selection.setSelection(editable,
											selEndIndex);
									break;
								}
							}
						}
					}
					// 根据输入的数量重新计算合计
					String unitPrice = tv_unitPrice.getText().toString();
					// Totals are recomputed only with a ware number and a unit price present;
					// flows that need a discount stop when it is empty, and the no-discount flows
					// use 1.
					String discounts = et_discount.getText().toString();
					String wareno = et_huohao.getText().toString();
					if (TextUtils.isEmpty(wareno)) {
						return;
					}
					// 单价为空时不计算
					if (TextUtils.isEmpty(unitPrice)) {
						return;
					} else {
						// 不需要折扣的流程折扣按1计算
						if (!quick_flag.equals("8") && !quick_flag.equals("9")
								&& !quick_flag.equals("11")
								&& !quick_flag.equals("12")
								&& !quick_flag.equals("13")
								&& !quick_flag.equals("18")
								&& !quick_flag.equals("19")) {
							if (TextUtils.isEmpty(discounts)) {
								return;
							}
						} else {
							discounts = "1";
						}
						int k = 0;
						for (int i = 0; i < listEt.size(); i++) {
							EditText et = listEt.get(i);
							String amount = et.getText().toString();
							int am = 0;
							if (TextUtils.isEmpty(amount) || amount.equals("+")
									|| amount.equals("-")) {
								am = 0;
							} else {
								am = Integer.parseInt(amount);
							}
							k += am;
						}
						String nums = k + "";
						et_totalNumber.setText(nums);
						nums = et_totalNumber.getText().toString();
						// 保留两位小数
						if (re_discPrice.getVisibility() == View.VISIBLE) {
							// With a discounted-price row the money is discounted price times
							// quantity; an empty discounted price stops here, so the per-color
							// subtotals below are not refreshed either.
							String discPrice = et_discPrice.getText()
									.toString();
							if (TextUtils.isEmpty(discPrice)) {
								return;
							}
							String money = ArithUtils.mul(discPrice, nums, 2);
							et_totalMoney.setText(money);
						} else {
							// Otherwise unit price times discount, then times quantity: 50 at 0.9
							// gives 45.0, and 4 items give 180 to two decimals.
							String b = ArithUtils.mul(unitPrice, discounts, 1);
							String moneyTotal = ArithUtils.mul(b.toString(),
									nums, 2);
							et_totalMoney.setText(moneyTotal + "");
						}
						// Per-color subtotals read cells j times the color count plus k1 for each
						// size j; with 3 colors, color 1 sums cells 1, 4 and 7, and the sum goes
						// to the ll_amount child with the same index.
						for (int k1 = 0; k1 < listColor.size(); k1++) {
							int amountSum = 0;
							for (int j = 0; j < listSize.size();
									j++) {
								int index = j * listColor.size();
								EditText editText = listEt.get(index + k1);
								String color_amount = editText.getText()
										.toString();
								if (color_amount.equals("")
										|| color_amount.equals("+")
										|| color_amount.equals("-")) {
									color_amount = "0";
								}
								int colorAmount = Integer
										.parseInt(color_amount);
								amountSum += colorAmount;
							}
							TextView childView = (TextView) ll_amount
									.getChildAt(k1);
							childView.setText(amountSum + "");
						}
					}
				}
			}

		}

	}

	// 查看是否存在 折扣
	public boolean hasDiscPrice() {

		// True for the flows whose lookup returns a discount, price0 and a discounted price per
		// ware. Flow 16 is not included even though initView shows its discounted-price row.
		return quick_flag.equals("1") || quick_flag.equals("2")
				|| quick_flag.equals("3") || quick_flag.equals("4")
				|| quick_flag.equals("5") || quick_flag.equals("6")
				|| quick_flag.equals("7") || quick_flag.equals("14");

	}

	/*
	 * 根据尺码数和颜色数及已有数量，动态添加控件
	 */
	public void addView2() {
		// Builds the grid like addView but fills each cell from listAmount and sets per-color
		// subtotals; stock hints apply in flows 2, 3, 4, 6, 7 and 9, and the headers keep the
		// default text color.
		for (int i = 0; i < listSize.size(); i++) {
			TextView tv = new TextView(this);
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setText(listSize.get(i).getSizeName());
			tv.setGravity(Gravity.CENTER);
			ll_size.addView(tv);
		}
		TextView tv_amount = new TextView(this);
		tv_amount.setWidth(170);
		tv_amount.setHeight((int) getResources().getDimension(R.dimen.common_height));
		tv_amount.setText("小计");
		tv_amount.setGravity(Gravity.CENTER);
		ll_size.addView(tv_amount);

		for (int i = 0; i < listColor.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			TextView tv = new TextView(this);
			tv.setText(listColor.get(i).getColorName());
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_color.addView(tv);
		}
		for (int i = 0; i < listColor.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText("0");
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);
		}

		int h = 1;
		// 同一行id不能相同
		for (int i = 0; i < listSize.size(); i++) {
			TableRow tablerow = new TableRow(this);
			for (int j = 0; j < listColor.size(); j++) {
				EditText et = new EditText(this);
				et.setId(h++);
				et.setBackground(null);
				et.setTextColor(ContextCompat.getColor(this, R.color.font_text_color));
				et.setTextSize(14f);
				et.setHint("0");
				String count = "0";
				String amount = "0";
				// Every listAmount entry with the cell's size and color is added, so duplicate
				// entries of 2 and 3 show "5". count adds every entry of the color across all
				// sizes, and colorId is left at the last matched color.
				for (int l = 0; l < listAmount.size(); l++) {
					String sizeid = listSize.get(i).getSizeId();
					String colorid = listColor.get(j).getColorId();
					String[] amArray = listAmount.get(l);
					if (sizeid.equals(amArray[0])
							&& colorid.equals(amArray[1])) {
						amount = ArithUtils.add2(amount, amArray[2]);
						et.setText(amount);
						colorId = amArray[1];
					}
					if (colorid.equals(amArray[1])) {
						count = ArithUtils.add2(count, amArray[2]);
					}
				}
				// ll_amount has one child per color from the loop above; the same color total is
				// rewritten on every size row.
				TextView tv = (TextView) ll_amount.getChildAt(j);
				tv.setText(count);
				if ((quick_flag.equals("2") || quick_flag.equals("3")
						|| quick_flag.equals("4") || quick_flag.equals("6")
						|| quick_flag.equals("7") || quick_flag.equals("9"))
						&& hasKuCun) {
					for (int k = 0; k < listKc.size(); k++) {
						String sizeid = listSize.get(i).getSizeId();
						String colorid = listColor.get(j).getColorId();
						String[] kcArray = listKc.get(k);
						if (sizeid.equals(kcArray[0])
								&& colorid.equals(kcArray[1])) {
							et.setHint(kcArray[2]);
						}
					}

				}
				et.setHintTextColor(ContextCompat.getColor(this, R.color.common_underline));
				// 这些流程只需输入五位整数
				if (quick_flag.equals("1") || quick_flag.equals("3")
						|| quick_flag.equals("5") || quick_flag.equals("7")
						|| quick_flag.equals("8") || quick_flag.equals("9")) {
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
				} else {
					int inputType = InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED;
					et.setInputType(inputType);
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
				}
				et.setWidth(170);
				et.setGravity(Gravity.CENTER);
				et.setHeight((int) getResources().getDimension(R.dimen.common_height));
				listEt.add(et);
				TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1);
				tablerow.addView(et);
			}
			TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					(int) getResources().getDimension(R.dimen.common_height), 1);
			table.addView(tablerow, params2);
		}
		// Cells get their text before watchers are attached, so prefilling the grid does not
		// recompute the totals MyTask sets afterwards.
		for (int i = 0; i < listEt.size(); i++) {
			listEt.get(i).addTextChangedListener(this);
		}
	}

	/**
	 * 获取销售类型
	 */
	private class DefaulSaleidTask extends AsyncTask<String, Void, String[]> {
		/**
		 * Ware number this task was started with, "" when started from the ware picker;
		 * onPostExecute uses it to choose between a lookup by number and one by wareId.
		 */
		private String params_warno;

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// A failed request leaves saleId and the label as they were; MyTask is started in
			// every case, so the ware still loads.
			if (result != null) {
				saleId = result[0];
				tv_saleType.setText(result[1]);
			}
			if (TextUtils.isEmpty(params_warno)) {
				new MyTask().execute(0);
			} else {
				new MyTask().execute(1);
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			params_warno = params[0];
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("custid", custid);
				if (params != null) {
					// When started from the ware picker the number sent is "", and the lookup
					// relies on the wareid below.
					jsonObject.put("wareno", params_warno);
				}
				if (!TextUtils.isEmpty(wareId)) {
					jsonObject.put("wareid", wareId);
				}
				if (quick_flag.equals("6")) {
					// The ntid values mirror the ones MyTask and save send for flows 6 and 7.
					jsonObject.put("ntid", 1);
				} else if (quick_flag.equals("7")) {
					jsonObject.put("ntid", 2);
				}
				String response = HttpUtils.doPost("getwareoutmsaleid",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					WaremQuickAddActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WaremQuickAddActivity.this, "", "", syserror);
						}
					});
					return null;
				} else {
					int result = json.getInt("result");
					// A result other than 1 returns null, keeping the current sale type.
					if (result == 1) {
						String saleid = json.getString("SALEID");
						String salename = json.getString("SALENAME");
						String[] ss = { saleid, salename };
						return ss;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				WaremQuickAddActivity.this.runOnUiThread(new Runnable() {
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
