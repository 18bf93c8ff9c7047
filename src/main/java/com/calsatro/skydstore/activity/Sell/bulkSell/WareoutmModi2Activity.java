/*
 * Loads, shows and edits the size-by-color quantities of one ware on an existing document. The
 * document type comes from quick_flag, which picks the server action used to read the line and the
 * one used to write it back. onCreate reads the caller's extras and sets visibility and
 * editability in initView, wires listeners, then runs MyTask; MyTask fills listColor, listSize,
 * listAmount and listKc in the background and, in onPostExecute, fills the header fields and calls
 * addView to build one EditText per size/color cell. afterTextChanged serves the discount field,
 * the discounted-price field and every cell, and recomputes totals according to which view has
 * focus. save validates the input, flattens the grid into list4 and posts it from a plain thread;
 * choosing a new sale type clears all grid state and runs MyTask again.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.SalecodeHelpActivity;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareoutmModi2Activity extends BaseActivity implements
		View.OnTouchListener, View.OnFocusChangeListener {

	private EditText et_huohao, et_discount, et_discPrice;

	private TextView et_totalNumber, et_totalMoney, et_totalMoney2,
			tv_wareName, tv_wareUnit, tv_saleType, tv_priceName;

	private TextView tv_unitPrice, tv_title;

	private Button btn_save, btn_delete;

	private ImageButton imgBtn_back, imgBtn_warenumber;

	private LinearLayout ll_amount, ll_size, ll_color, linear_button,
			ll_quick_input;

	private RelativeLayout re_discPrice, rlyt_saleType, re_discount,
			re_unitPrice;

	private ImageView iv_xiaoshouleixing;

	/**
	 * Set by MyTask when the response carries a kclist array; addView then uses stock amounts as
	 * cell hints for flags 3, 4, 6 and 9.
	 */
	private boolean hasKuCun;

	private CheckBox cb_updatePrice; // 是否按此单价更新其它未销售单

	private TableLayout table;

	/**
	 * Column order of the grid, in the order the server's colorlist returned them.
	 */
	private List<Color> listColor = new ArrayList<Color>();

	/**
	 * Row order of the grid; each size becomes one TableRow.
	 */
	private List<Size> listSize = new ArrayList<Size>();

	/**
	 * Stock entries as {sizeid, colorid, amount}, used only as cell hints.
	 */
	private List<String[]> listKc = new ArrayList<String[]>();

	/**
	 * Quantities already on the line as {sizeid, colorid, amount}, used to prefill cells and color
	 * subtotals.
	 */
	private List<String[]> listAmount = new ArrayList<String[]>();

	/**
	 * All grid cells in row-major order, size first then color, so the cell for size s and color c
	 * is at s * listColor.size() + c.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();

	/**
	 * Rows built by save as {colorid, colorname, sizename, sizeid, amount}; rebuilt on every save.
	 */
	private List<String[]> list4 = new ArrayList<String[]>();

	private Wareoutm wareoutms;

	private Dialog dialog;

	/**
	 * quick_flag is overwritten from the intent in initView, so the caller must supply it: every
	 * branch calls equals on it, and a missing extra throws a NullPointerException.
	 */
	private String unitPrice, discPrice, discount, wareId, houseid,
			quick_flag = "6", provid, finalPrice, finalDiscount;

	/**
	 * For flags 6 and 7, saleId starts equal to saleId0. It is later replaced by the sale type
	 * picked in SalecodeHelpActivity or by the server's SALEID, while saleId0 keeps the starting
	 * value so save can send both.
	 */
	private String saleId, saleName, tohouseid, accid, accname, epid, epname;
	/**
	 * allow_price holds the first character of MainActivity.rolepublic; the value "0" hides prices
	 * for flags 1, 2, 3 and 13.
	 */
	private String qxpublic, allow_price;

	private String colorId, colorName, sizeName, key, saleId0, custid,
			prov_discount, prov_pricetype, wareName, wareno;

	private int position;

	/**
	 * noteID and noteNumber come from the first two elements of the note extra; only noteNumber is
	 * sent to the server, as noteno.
	 */
	private String noteNumber, statetag, noteID;

	private String sale1, sale2, sale3, sale4, sale5, retailsale, entersale;

	private String[] note;

	/**
	 * A signed cell can briefly hold a lone "+" or "-" while the user types, so every quantity
	 * loop treats PLUS and MINUS, like an empty cell, as 0 before calling Integer.parseInt.
	 */
	private static final String ZERO = "0";
	private static final String POINT = ".";
	private static final String PLUS = "+";
	private static final String MINUS = "-";

	/**
	 * initView has to run first: setListener needs its views, and MyTask reads quick_flag,
	 * noteNumber, wareId, houseid and custid, which initView sets.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinm_modi2);

		initView();

		setListener();

		// The grid is empty until this task returns; addView runs only from its onPostExecute.
		new MyTask().execute();

	}

	/**
	 * Copies session values from MainActivity and the intent extras into fields, finds the views,
	 * then shows or hides rows by quick_flag, statetag and price permission. The note extra must
	 * hold at least two elements, and MainActivity.rolepublic must be non-empty, or this method
	 * throws.
	 */
	private void initView() {

		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		qxpublic = MainActivity.qxpublic;
		allow_price = String.valueOf(MainActivity.rolepublic.charAt(0));

		Intent it = getIntent();
		houseid = it.getStringExtra("houseid");
		note = it.getStringArrayExtra("note");
		prov_discount = it.getStringExtra("prov_discount");
		prov_pricetype = it.getStringExtra("prov_pricetype");
		custid = it.getStringExtra("custid");
		quick_flag = it.getStringExtra("quick_flag");
		String operant = it.getStringExtra("operant");// 单据建立员工
		String flag = it.getStringExtra("flag");
		statetag = it.getStringExtra("statetag");

		// A missing statetag is treated as "0", so the later equals checks never see null; "1" and
		// "3" make the screen read-only.
		if (TextUtils.isEmpty(statetag)) {
			statetag = "0";
		}

		position = it.getIntExtra("position", 0);
		noteID = note[0];
		noteNumber = note[1];
		wareId = it.getStringExtra("wareid"); // 前一页面传递的商品ID
		// Only flags 6 and 7 have a sale type row, so the incoming sale id is kept for them alone.
		if (quick_flag.equals("6") || quick_flag.equals("7")) {
			saleId0 = it.getStringExtra("saleid");
			saleId = saleId0;
		}

		// tohouseid is sent by MyTask only for flag 9.
		if (quick_flag.equals("9")) {
			tohouseid = it.getStringExtra("tohouseid");
		}

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);

		tv_wareName = (TextView) findViewById(R.id.tv_wareinmmodi_warename);
		tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmmodi_wareunit);
		tv_priceName = (TextView) findViewById(R.id.tv_wareinm_modi2_price);

		et_huohao = (EditText) findViewById(R.id.et_wareinmmodi_huohao);
		et_huohao.setEnabled(false);
		et_totalNumber = (TextView) findViewById(R.id.tv_warem_quickadd_totalAmount);
		tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmmodi_unitPrice);
		et_discount = (EditText) findViewById(R.id.et_wareinmmodi_discount);
		et_totalMoney = (TextView) findViewById(R.id.tv_warem_quickadd_totalMoney);
		et_discPrice = (EditText) findViewById(R.id.et_wareinmmodi_discount_price);
		re_discPrice = (RelativeLayout) findViewById(R.id.re_wareinmmodi_discount_price);
		re_unitPrice = (RelativeLayout) findViewById(R.id.re_wareinm_modi_price);

		linear_button = (LinearLayout) findViewById(R.id.linear_button_two);

		rlyt_saleType = (RelativeLayout) findViewById(R.id.re_ware_modi_xiaoshouleixing);
		iv_xiaoshouleixing = (ImageView) findViewById(R.id.img_ware_modi_xiaoshouleixing);

		tv_saleType = (TextView) findViewById(R.id.tv_ware_modi_xiaoshouleixing);
		re_discount = (RelativeLayout) findViewById(R.id.re_wareinm_discount);

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warenumber = (ImageButton) findViewById(R.id.img_modi_huohao);

		btn_save = (Button) findViewById(R.id.btn_wareinmmodi_save);
		btn_delete = (Button) findViewById(R.id.btn_wareinmmodi_delete);

		cb_updatePrice = (CheckBox) findViewById(R.id.cb_wareinm_modi_updateSamePrice);

		et_totalMoney2 = (TextView) findViewById(R.id.tv_warem_quickadd_totalMoney2);

		ll_color = (LinearLayout) findViewById(R.id.linear_colorlist);
		ll_size = (LinearLayout) findViewById(R.id.lineare_sizelist);
		ll_amount = (LinearLayout) findViewById(R.id.linear_amountlist);
		ll_quick_input = (LinearLayout) findViewById(R.id.linear_quick_input);

		table = (TableLayout) findViewById(R.id.tablelayout);
		// When hasDiscPrice is false, the price row is relabelled as a plain unit price and no
		// discounted-price row is shown.
		if (hasDiscPrice()) {
			re_discPrice.setVisibility(View.VISIBLE);
		} else {
			tv_priceName.setText("单        价");
		}

		// Statetag 1 or 3, or flag 10, disables and hides every editing control. addView applies
		// the same test to disable the grid cells.
		if (statetag.equals("1") || statetag.equals("3")
				|| quick_flag.equals("10")) {
			tv_title.setText("浏览商品");
			imgBtn_warenumber.setEnabled(false);
			et_totalNumber.setEnabled(false);
			et_totalMoney.setEnabled(false);
			et_discount.setEnabled(false);
			btn_delete.setEnabled(false);
			et_discPrice.setEnabled(false);
			btn_save.setEnabled(false);
			cb_updatePrice.setEnabled(false);

			linear_button.setVisibility(View.GONE);
			tv_unitPrice.setEnabled(false);
			iv_xiaoshouleixing.setVisibility(View.GONE);
			imgBtn_warenumber.setVisibility(View.GONE);
			btn_save.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			rlyt_saleType.setEnabled(false);
			cb_updatePrice.setEnabled(false);

		} else if (quick_flag.equals("4")) {
			tv_title.setText("更新商品");

		} else {
			tv_title.setText("更新商品");
			// A user other than the document's creator gets the read-only layout unless the flag
			// extra is "1". Flag 4 skips this check because of the branch above.
			if (!epname.equals(operant) && !"1".equals(flag)) { // 如果用户不具有更新商品的权限
				tv_title.setText("浏览商品");
				imgBtn_warenumber.setEnabled(false);
				et_totalNumber.setEnabled(false);
				et_totalMoney.setEnabled(false);
				et_discount.setEnabled(false);
				btn_delete.setEnabled(false);
				et_discPrice.setEnabled(false);
				btn_save.setEnabled(false);
				cb_updatePrice.setEnabled(false);

				linear_button.setVisibility(View.GONE);
				tv_unitPrice.setEnabled(false);
				iv_xiaoshouleixing.setVisibility(View.GONE);
				imgBtn_warenumber.setVisibility(View.GONE);
				btn_save.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
				rlyt_saleType.setEnabled(false);
				cb_updatePrice.setEnabled(false);
			}
		}

		// This is only a starting value: onPostExecute replaces it with the discount returned by
		// the server.
		if (TextUtils.isEmpty(prov_discount)) {
			et_discount.setText("1.00");
		} else {
			et_discount.setText(ArithUtils.format(1, prov_discount));
		}

		// The same flags, plus 10, force the discount to "1" in save, so the discount row is
		// hidden for them.
		if (quick_flag.equals("8") || quick_flag.equals("9")
				|| quick_flag.equals("11") || quick_flag.equals("12")
				|| quick_flag.equals("13") || quick_flag.equals("10")
				|| quick_flag.equals("18")|| quick_flag.equals("19")) { // 这些单据类型隐藏折扣
			re_discount.setVisibility(View.GONE);

		}

		// The sale type row is shown only when a customer id arrived with the intent. Without one
		// the user is told to pick the customer again, and the row stays hidden.
		if (quick_flag.equals("6") || quick_flag.equals("7")) {
			if (!TextUtils.isEmpty(custid)) {
				rlyt_saleType.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(this, "客户选择出现问题，请重新选取！", Toast.LENGTH_SHORT)
						.show();
			}
		}

		// This set matches hasDiscPrice, so any flag that reads or writes a discounted price shows
		// its row.
		if (quick_flag.equals("1") || quick_flag.equals("2")
				|| quick_flag.equals("3") || quick_flag.equals("5")
				|| quick_flag.equals("4") || quick_flag.equals("6")
				|| quick_flag.equals("7") || quick_flag.equals("14")) {
			re_discPrice.setVisibility(View.VISIBLE);
		}

		// provid is read only for these flags, and MyTask sends it for flags 1 and 2. Without
		// price permission, all price rows are hidden and et_totalMoney2 is shown in place of
		// et_totalMoney.
		if (quick_flag.equals("1") || quick_flag.equals("2")
				|| quick_flag.equals("3") || quick_flag.equals("13")) {
			provid = it.getStringExtra("provid");
			// 无价格查看权限时隐藏单价
			if ("0".equals(allow_price)) {
				re_discount.setVisibility(View.GONE);
				re_unitPrice.setVisibility(View.GONE);
				re_discPrice.setVisibility(View.GONE);
				et_totalMoney2.setVisibility(View.VISIBLE);
				et_totalMoney.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * Flags 1 to 7 and 14 carry a separate discounted price. This test chooses the layout, the
	 * JSON fields MyTask reads, the totals onPostExecute shows and the row fields save sends.
	 */
	public boolean hasDiscPrice() {
		return quick_flag.equals("1") || quick_flag.equals("2")
				|| quick_flag.equals("3") || quick_flag.equals("4")
				|| quick_flag.equals("5") || quick_flag.equals("6")
				|| quick_flag.equals("7") || quick_flag.equals("14");
	}

	/**
	 * The activity itself serves as the click handler and the text watcher for these fields. Grid
	 * cells get the same watcher only at the end of addView, after their initial text is set.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);

		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		rlyt_saleType.setOnClickListener(this);
		imgBtn_warenumber.setOnClickListener(this);
		et_discPrice.addTextChangedListener(this);
		et_discPrice.setFilters(new InputFilter[] { new MyInputFilter() });
		et_discount.addTextChangedListener(this);
		et_huohao.setOnFocusChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		// Back, sale type and save are the only ids with a case here; any other id falls through
		// to default.
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.re_ware_modi_xiaoshouleixing:
			// SalecodeHelpActivity needs a ware, so it opens only when both the ware number and
			// wareId are present. Its choice comes back through onActivityResult with result code
			// 4.
			String wareno = et_huohao.getText().toString();
			if (!TextUtils.isEmpty(wareno) && wareId != null) {
				Intent intent = new Intent(WareoutmModi2Activity.this,
						SalecodeHelpActivity.class);
				intent.putExtra("wareid", wareId);
				startActivityForResult(intent, 0);
			} else {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.btn_wareinmmodi_save:
			save();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode; only code 4 carries a Salecode.
		switch (resultCode) {
		case 4: // 返回销售类型页面
			Salecode salecode = (Salecode) data
					.getSerializableExtra("salecode");
			saleId = salecode.getSaleid();
			saleName = salecode.getSalename();
			tv_saleType.setText(saleName);
			// MyTask appends to the lists and addView appends views, so everything is cleared
			// before the reload. Without this, the new grid would be added beside the old one and
			// listEt indexes would no longer match the headers.
			ll_amount.removeAllViews();
			ll_color.removeAllViews();
			ll_size.removeAllViews();
			table.removeAllViews();
			list4.clear();
			listEt.clear();
			listKc.clear();
			listSize.clear();
			listColor.clear();
			listAmount.clear();

			new MyTask().execute();
			break;
		default:
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		View rootview = getWindow().getDecorView();
		int focusId = rootview.findFocus().getId();
		if (focusId == et_discount.getId()) {
			String unitPrice = tv_unitPrice.getText().toString();
			if (TextUtils.isEmpty(unitPrice))
				return;

			// An empty discount or a lone "." sets the total to 0; text starting with "." is
			// cleared with a format warning.
			if (TextUtils.isEmpty(str) || str.equals(".")) {
				et_totalMoney.setText("0");
			} else if (str.charAt(0) == '.') {
				ToastUtils.show("请输入正确的商品折扣格式!", Toast.LENGTH_SHORT);
				et_discount.setText("");
				return;
			} else {
				// For flag 4 the first character is parsed as a digit, and anything above 1 is
				// rejected. Longer text that does not start with '0' is cleared by both inner
				// branches, so "0.85" and "1" pass while "1.5" and "12" are rejected.
				if (quick_flag.equals("4")) { // 销售单折扣不能大于1
					int digit1 = 0;
					digit1 = Integer.parseInt(Character.toString(str
							.charAt(0)));
					if (digit1 > 1) {
						et_discount.setText("");
						ToastUtils.show("请输入小于1的折扣", Toast.LENGTH_SHORT);
						return;
					} else if (str.length() > 1 && str.charAt(0) != '0') {
						if (str.charAt(1) != '.') {
							et_discount.setText("");
							ToastUtils.show("请输入小于1的折扣",
									Toast.LENGTH_SHORT);
							return;
						}
						et_discount.setText("");
						ToastUtils.show("请输入小于1的折扣",
								Toast.LENGTH_SHORT);
						return;
					}
				} else {
					// The other flags reject any value above 10: "10" gives a difference of 0 and
					// passes, "10.5" is cleared.
					String result = ArithUtils.sub(str, "10");
					if (Float.parseFloat(result) > 0) {
						ToastUtils.show("请输入小于10的折扣!", Toast.LENGTH_SHORT);
						et_discount.setText("");
						return;
					}
				}
				// Flags 4, 6 and 7 also reject a discount below Constants.YHRATE.
				if (quick_flag.equals("6") || quick_flag.equals("7")
						|| quick_flag.equals("4")) {
					String result2 = ArithUtils.sub(str, Constants.YHRATE);
					if (Double.parseDouble(result2) < 0) {
						et_discount.setText("");
						ToastUtils.show("折扣不能低于最低优惠率!",
								Toast.LENGTH_SHORT);
						return;
					}
				}

				// Sums all cells; empty, "+" and "-" count as 0 and signed text such as "-3"
				// subtracts. The sum is written to et_totalNumber and then read back as the amount
				// string for the money calculation.
				int sum = 0;
				for (int i = 0; i < listEt.size(); i++) {
					EditText tv = listEt.get(i);
					String number = tv.getText().toString();
					int num = 0;
					if (!TextUtils.isEmpty(number) && !number.equals(PLUS)
							&& !number.equals(MINUS)) {
						num = Integer.parseInt(number);
					}
					sum = sum + num;
				}
				et_totalNumber.setText(sum + "");
				String amount;
				amount = et_totalNumber.getText().toString();

				if (re_discPrice.getVisibility() == View.VISIBLE) {

					// With a zero unit price, the method returns before touching the discounted
					// price, so the total keeps its last value.
					if (unitPrice.equals("0") || unitPrice.equals("0.0")
							|| unitPrice.equals("0.00")) { // 单价为0时不计算折后价
						return;
					}
					// Example: unit price 100 and discount 0.8 give a discounted price of 80, and
					// 5 pieces give a total of 400. The watcher is removed around setText so the
					// new price is not checked again as if it were a discount.
					String disPrice = ArithUtils.mul(unitPrice, str, 1);
					et_discPrice.removeTextChangedListener(this);
					et_discPrice.setText(disPrice);
					et_discPrice.addTextChangedListener(this);
					String b1 = ArithUtils.mul(disPrice, amount, 2);
					et_totalMoney.setText(b1);
				} else {
					// Without a discounted-price row, the total is unit price times quantity, and
					// the typed discount has no effect on it.
					String b2 = ArithUtils.mul(unitPrice, amount, 2);
					et_totalMoney.setText(b2);
				}
			}
		} else if (focusId == et_discPrice.getId()) {
			String unitPrice = tv_unitPrice.getText().toString();
			if (TextUtils.isEmpty(unitPrice))
				return;

			// A zero unit price can't give a ratio, so the discount is pinned to "1" and the total
			// becomes typed price times quantity.
			if (unitPrice.equals("0") || unitPrice.equals("0.0")
					|| unitPrice.equals("0.00")) { // 单价为0时折扣固定为1
				et_discount.removeTextChangedListener(this);
				et_discount.setText("1");
				et_discount.addTextChangedListener(this);
				if (TextUtils.isEmpty(str))
					str = "0";
				int sum1 = 0;
				for (int i = 0; i < listEt.size(); i++) {
					EditText tv = listEt.get(i);
					String number = tv.getText().toString();
					int num = 0;
					if (!TextUtils.isEmpty(number) && !number.equals(PLUS)
							&& !number.equals(MINUS)) {
						num = Integer.parseInt(number);
					}
					sum1 = sum1 + num;
				}
				String d1 = ArithUtils.mul(str, sum1 + "", 2);
				et_totalMoney.setText(d1);
			} else {
				// Clearing the discounted price puts the provider discount back and sets the total
				// to 0.
				if (TextUtils.isEmpty(str)) {
					et_discount.removeTextChangedListener(this);
					et_discount.setText(prov_discount);
					et_discount.addTextChangedListener(this);
					et_totalMoney.setText("0");
				} else {
					// The watcher stays off for the whole branch, so each early return below must
					// add it back before leaving.
					et_discount.removeTextChangedListener(this);
					// The discount is derived as discounted price over unit price; for example, 80
					// over 100 gives 0.8.
					String discount = ArithUtils.div(str, unitPrice);

					// The derived discount has the same upper bounds as a typed one: above 1 for
					// flag 4, above 10 for the others.
					if (quick_flag.equals("4")) { // 销售单折扣不能大于1
						String result = ArithUtils.sub(discount, "1");
						if (Float.parseFloat(result) > 0) {
							ToastUtils.show("请输入小于1的折扣", Toast.LENGTH_SHORT);
							et_discount.setText("");
							et_discount.addTextChangedListener(this);
							return;
						}
					} else {
						String result = ArithUtils.sub(discount, "10");
						if (Float.parseFloat(result) > 0) {
							ToastUtils.show("请输入小于10的折扣", Toast.LENGTH_SHORT);
							et_discount.setText("");
							et_discount.addTextChangedListener(this);
							return;
						}
					}
					if (quick_flag.equals("6") || quick_flag.equals("7")
							|| quick_flag.equals("4")) {
						String result2 = ArithUtils.sub(discount, Constants.YHRATE);
						if (Double.parseDouble(result2) < 0) {
							et_discount.setText("");
							et_discount.addTextChangedListener(this);
							ToastUtils.show("折扣不能低于最低优惠率",
									Toast.LENGTH_SHORT);
							return;
						}
					}

					et_discount.setText(discount);
					et_discount.addTextChangedListener(this);

					int sum = 0;
					for (int i = 0; i < listEt.size(); i++) {
						EditText tv = listEt.get(i);
						String number = tv.getText().toString();
						int num = 0;
						if (!TextUtils.isEmpty(number)
								&& !number.equals(PLUS)
								&& !number.equals(MINUS)) {
							num = Integer.parseInt(number);
						}
						sum = sum + num;
					}

					et_totalNumber.setText(sum + "");
					String amount;
					amount = et_totalNumber.getText().toString();
					// The total uses the typed discounted price directly; for example, 80 with 3
					// pieces gives 240.
					String b1 = ArithUtils.mul(str, amount, 2);
					et_totalMoney.setText(b1);
				}
			}
		} else {
			// Grid-cell edits land here, and only once a grid has been built.
			if (listEt.size() != 0) {

				// Non-negative text longer than 5 characters is cut to 5 and the cursor is clamped
				// to the new length. A signed cell allows 6 characters, so "123456" becomes
				// "12345"; the setText call re-enters this method with 5 characters and stops
				// there.
				if (!str.contains("-")) {

					int len = s.length();
					if (len > 5) {
						int selEndIndex = Selection.getSelectionEnd(s);
						String mStr = str.toString();
						String newStr = mStr.substring(0, 5);
						for (int i = 0; i < listEt.size(); i++) {
							if (focusId == listEt.get(i).getId()) {
								EditText tv = listEt.get(i);
								tv.setText(newStr);
								Editable editable = tv.getText();
								int newLen = editable.length();
								if (selEndIndex > newLen) {
									selEndIndex = editable.length();
								}
								Selection.setSelection(editable, selEndIndex);
								break;
							}
						}

					}
				}

				String discounts;
				String unitPrice = tv_unitPrice.getText().toString();
				discounts = et_discount.getText().toString();
				// Without a ware number or unit price, no totals are computed.
				String wareno = et_huohao.getText().toString();
				if (TextUtils.isEmpty(wareno))
					return;
				if (TextUtils.isEmpty(unitPrice))
					return;

				// Transfer and stock-check flags count the discount as 1; for the others, an empty
				// discount stops the calculation.
				if (quick_flag.equals("8") || quick_flag.equals("9")
						|| quick_flag.equals("11") || quick_flag.equals("12")
						|| quick_flag.equals("13") || quick_flag.equals("18") || 
						quick_flag.equals("19")) { // 调货/盘点建立模式
					discounts = "1";
				} else {
					if (TextUtils.isEmpty(discounts)) {
						return;
					}
				}

				int sum = 0;
				for (int i = 0; i < listEt.size(); i++) {
					EditText tv = listEt.get(i);
					String number = tv.getText().toString();
					int num = 0;
					if (!TextUtils.isEmpty(number) && !number.equals(PLUS)
							&& !number.equals(MINUS)) {
						num = Integer.parseInt(number);
					}
					sum = sum + num;
				}
				et_totalNumber.setText(sum + "");
				String amount;
				amount = et_totalNumber.getText().toString();

				// With a discounted-price row, the total is discounted price times quantity;
				// otherwise it is unit price times discount, then times quantity.
				if (re_discPrice.getVisibility() == View.VISIBLE) {
					String discPrice = et_discPrice.getText().toString();
					if (TextUtils.isEmpty(discPrice)) {
						return;
					} else {
						String money = ArithUtils.mul(discPrice, amount, 2);
						et_totalMoney.setText(money);
					}

				} else {
					String b1 = ArithUtils.mul(unitPrice, discounts, 1);
					String b2 = ArithUtils.mul(b1.toString(), amount, 2);
					et_totalMoney.setText(b2 + "");
				}

				// Color i's subtotal adds cells i, i+C, i+2C and so on, where C is the number of
				// colors. With 3 colors and 2 sizes, color 1 adds listEt[1] and listEt[4]. Each
				// result goes into the ll_amount child that addView created at the same position.
				for (int i = 0; i < listColor.size(); i++) {
					int amountSum = 0;
					for (int j = 0; j < listSize.size(); j++) {
						int index = j * listColor.size();
						String color_amount = listEt.get(index + i).getText()
								.toString();
						if (color_amount.equals("") || color_amount.equals(PLUS)
								|| color_amount.equals(MINUS)) {
							color_amount = "0";
						}
						int colorAmount = Integer.parseInt(color_amount);
						amountSum = amountSum + colorAmount;
					}

					TextView childView = (TextView) ll_amount.getChildAt(i);
					childView.setText(amountSum + "");
				}

			}
		}
	}

	/**
	 * Checks run in order, and each failure shows a toast and returns before any request.
	 * unitPrice, discount and discPrice are instance fields because the posting thread reads them
	 * after this method returns.
	 */
	private void save() {
		final String wareNo, totalNumber, totalMoney;

		wareNo = et_huohao.getText().toString();
		totalNumber = et_totalNumber.getText().toString();

		unitPrice = tv_unitPrice.getText().toString();
		discount = et_discount.getText().toString();
		totalMoney = et_totalMoney.getText().toString();

		// Flags without a discount row always save a discount of 1, whatever the hidden field
		// holds.
		if (quick_flag.equals("8") || quick_flag.equals("9")
				|| quick_flag.equals("11") || quick_flag.equals("12")
				|| quick_flag.equals("13") || quick_flag.equals("10") || quick_flag.equals("18")|| quick_flag.equals("19")) { // 调货/盘点建立模式
			discount = "1";
		}

		if (quick_flag.equals("6") || quick_flag.equals("7")) {
			String salename = tv_saleType.getText().toString();
			if (TextUtils.isEmpty(salename)) {
				Toast.makeText(WareoutmModi2Activity.this, "请选择销售类型", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		}

		if (TextUtils.isEmpty(wareNo)) {
			Toast.makeText(WareoutmModi2Activity.this, "请输入或选择商品货号", Toast.LENGTH_SHORT)
					.show();
			return;
		} else {

			if (TextUtils.isEmpty(wareId)) {
				Toast.makeText(WareoutmModi2Activity.this, "商品ID为空,请重新选择货号", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (TextUtils.isEmpty(totalNumber)) {
				Toast.makeText(WareoutmModi2Activity.this, "请输入商品数量,且数量不能为0",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// k counts cells holding a non-empty, non-sign value other than "0"; at least one is
			// needed to save.
			int k = 0;
			for (int i = 0; i < listEt.size(); i++) {
				String text = listEt.get(i).getText().toString();
				if (!TextUtils.isEmpty(text) && !text.equals(PLUS)
						&& !text.equals(MINUS) && !text.equals(ZERO)) {
					k++;
				}
			}

			if (k == 0) {
				Toast.makeText(WareoutmModi2Activity.this, "请输入商品数量,且数量不能为0",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// A missing unit price shows a toast and is set to 0. If the price row is hidden, the
			// save then stops; if it is visible, the save goes on with a price of 0.
			if (TextUtils.isEmpty(unitPrice)) {
				Toast.makeText(WareoutmModi2Activity.this, "请输入商品单价", Toast.LENGTH_SHORT).show();
				if (re_unitPrice.getVisibility() == View.GONE) {
					unitPrice = "0";
					return;
				} else {
					unitPrice = "0";
				}
			}

			if (TextUtils.isEmpty(discount)) {
				Toast.makeText(WareoutmModi2Activity.this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
				return;
			} else {
				if (discount.equals(POINT) || (discount.charAt(0) == '.')) {
					Toast.makeText(WareoutmModi2Activity.this,
							"请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
					et_discount.setText((""));
					return;
				} else {
					// For flag 4, "0.9" and "1.00" pass; "2" and "1.5" are rejected, and "0." is
					// stopped as a bad format.
					if (quick_flag.equals("4")) {
						int digit1 = 0;
						digit1 = Integer.parseInt(Character.toString(discount
								.charAt(0)));
						if (digit1 > 1) {
							et_discount.setText("");
							Toast.makeText(WareoutmModi2Activity.this,
									"请输入小于1.00的折扣数", Toast.LENGTH_SHORT).show();
							return;
						} else if (discount.length() > 1) {
							if (!discount.equals("1.00")) {
								if (discount.charAt(0) != '0') {
									et_discount.setText("");
									Toast.makeText(WareoutmModi2Activity.this,
											"请输入小于1的折扣", Toast.LENGTH_SHORT)
											.show();
									return;
								}
								if (discount.charAt(1) != '.') {
									et_discount.setText("");
									Toast.makeText(WareoutmModi2Activity.this,
											"请输入小于1的折扣", Toast.LENGTH_SHORT)
											.show();
									return;
								}
								if (discount.length() == 2
										&& discount.charAt(1) == '.') {
									Toast.makeText(WareoutmModi2Activity.this,
											"请输入正确的商品折扣格式！",Toast.LENGTH_SHORT).show();
											return;
								}
							}
							if (discount.equals("0.")) {
								et_discount.setText("");
								Toast.makeText(WareoutmModi2Activity.this,"请输入正确的折扣格式",Toast.LENGTH_SHORT).show();
								}
						}
						// An empty discounted price counts as 0. The discounted price may not
						// exceed the unit price unless the unit price is zero: with unit price
						// 100, a price of 120 is refused.
						if (re_discPrice.getVisibility() == View.VISIBLE) {
							discPrice = et_discPrice.getText().toString();
							if (TextUtils.isEmpty(discPrice)) {
								discPrice = "0";
							}
							if (unitPrice.equals("0") || unitPrice.equals("0.0")
									|| unitPrice.equals("0.00")) { // 单价为0时跳过验证
							} else {
								if (Double.parseDouble(ArithUtils.sub(discPrice, unitPrice)) > 0) {
									Toast.makeText(WareoutmModi2Activity.this,
											"折后价不可大于单价", Toast.LENGTH_SHORT)
											.show();
									return;
								}
							}
						}
					} else {

						// Other flags with a discounted-price row only check the upper bound of
						// 10, and an empty price again counts as 0.
						if (re_discPrice.getVisibility() == View.VISIBLE) {
							if (Float.parseFloat(ArithUtils.sub(discount, "10")) > 0) {
								Toast.makeText(WareoutmModi2Activity.this,
										"请输入小于10的折扣", Toast.LENGTH_SHORT)
										.show();
								return;
							}
							discPrice = et_discPrice.getText().toString();
							if (TextUtils.isEmpty(discPrice)) {
								discPrice = "0";
							}
						}
					}
				}
			}

			// For flags 1 to 3 without price permission, the discounted-price field is hidden, so
			// the price is set here. A zero unit price gives 0; otherwise unit price times
			// discount is passed to ArithUtils.round. A null qxpublic stops the save.
			if (quick_flag.equals("1") || quick_flag.equals("2")
					|| quick_flag.equals("3")) {

				if (unitPrice.equals("0") || unitPrice.equals("0.0")
						|| unitPrice.equals("0.00")) {
				if (qxpublic == null) { // 系统参数错误
					Toast.makeText(getApplicationContext(), "权限参数为空！",
							Toast.LENGTH_SHORT).show();
					Log.v("info", "qxpubli--快速输入保存时权限参数为空！");
					return;
				} else {
					
					if ("0".equals(allow_price)) { // 无价格查看权限
						discPrice = "0";
					}
				}
				} else {
					if (qxpublic == null) { // 系统参数错误
						Toast.makeText(getApplicationContext(), "权限参数为空！",
								Toast.LENGTH_SHORT).show();
						Log.v("info", "qxpubli--快速输入保存时权限参数为空！");
						return;
					} else {
						
						if ("0".equals(allow_price)) { // 无价格查看权限
							String disPrice2 = ArithUtils.mul(unitPrice,
								discount, 1);
						discPrice = ArithUtils.round(disPrice2, 0);
						}
						
					}
				}
			}
			
			if (TextUtils.isEmpty(totalMoney)) {
				Toast.makeText(WareoutmModi2Activity.this, "总金额不能填空的", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// Cells are walked in the same row-major order addView used, so ii advances through
			// listEt in step. ii is incremented before the continue, so skipping an unnamed size
			// or color keeps later cells matched to the right pair.
			list4.clear();
			int ii = 0;
			for (int i = 0; i < listSize.size(); i++) {

				Size size = listSize.get(i);

				for (int j = 0; j < listColor.size(); j++) {
					Color color = listColor.get(j);
					EditText et = listEt.get(ii);

					ii++;
					String colorid = null;
					String colorname = null;
					String sizeid = null;
					String sizename = null;
					String amount = null;
					colorid = color.getColorId();
					colorname = color.getColorName();
					sizeid = size.getSizeId();
					sizename = size.getSizeName();
					amount = et.getText().toString();
					if (TextUtils.isEmpty(sizename)
							|| TextUtils.isEmpty(colorname)) {
						continue;
					}
					String[] str;
					str = new String[5];
					str[0] = colorid;
					str[1] = colorname;
					str[2] = sizename;
					str[3] = sizeid;
					str[4] = amount;

					list4.add(str);
				}
			}

			// The HTTP call runs off the UI thread; every view update inside it goes through
			// runOnUiThread, and showProgressBar posts its own work the same way.
			new Thread(new Runnable() {
				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("noteno", noteNumber);
						jsonObject.put("wareid", wareId);

						// Each flag maps to one write action. Flags that share an action differ in
						// ntid: 2 and 3 both write wareinm, and 4, 6 and 7 all write wareoutm.
						// Flags 6 and 7 also send the current and original sale ids, and flag 12
						// sends the house id.
						String action = null;
						if (quick_flag.equals("1")) {
							action = "writeprovordermsum";
						} else if (quick_flag.equals("2")) {
							action = "writewareinmsum";
						} else if (quick_flag.equals("3")) {
							action = "writewareinmsum";
							jsonObject.put("ntid", 1);
						} else if (quick_flag.equals("4")) {
							action = "writewareoutmsum";
							jsonObject.put("ntid", 0);
						} else if (quick_flag.equals("5")) {
							action = "writecustordermsum";
						} else if (quick_flag.equals("6")) {
							action = "writewareoutmsum";
							jsonObject.put("saleid", saleId);
							jsonObject.put("saleid0", saleId0);
							jsonObject.put("ntid", 1);
						} else if (quick_flag.equals("7")) {
							action = "writewareoutmsum";
							jsonObject.put("saleid", saleId);
							jsonObject.put("saleid0", saleId0);
							jsonObject.put("ntid", 2);
						} else if (quick_flag.equals("8")) {
							action = "writeallotordermsum";
						} else if (quick_flag.equals("9")) {
							action = "writeallotoutmsum";
						} else if (quick_flag.equals("10")) {
							action = "writeallotinmsum";
						} else if (quick_flag.equals("11")) {
							action = "writetempcheckmsum";
						} else if (quick_flag.equals("12")) {
							action = "writewarecheckmsum";
							jsonObject.put("houseid", houseid);
						} else if (quick_flag.equals("13")) {
							action = "writefirsthousemsum";
						} else if (quick_flag.equals("14")) {
							action = "writerefundaskmsum";
						} else if (quick_flag.equals("18")) {
							action = "writecustcheckmsum";
						} else if (quick_flag.equals("19")) {
							action = "writecustsalemsum";
						}

						JSONArray jsonArray = new JSONArray();
						// Rows with an empty amount are skipped, so untouched cells showing only a
						// hint are not sent, while a typed 0 is sent.
						for (int i = 0; i < list4.size(); i++) {
							String[] str = list4.get(i);

							String colorid = str[0];
							String sizeid = str[3];
							String amount = str[4];
							if (!TextUtils.isEmpty(colorid)
									&& !TextUtils.isEmpty(sizeid)
									&& !TextUtils.isEmpty(amount)) {
								JSONObject obj = new JSONObject();
								obj.put("colorid", colorid);
								obj.put("sizeid", sizeid);
								obj.put("amount", amount);
								// With a discounted price, each row carries price0, discount,
								// price and curr = price times amount; for example, price 80 and
								// amount 3 give 240. Other flags send the unit price as price, and
								// flag 19 also sends discount 1 and price0.
								if (hasDiscPrice()) {
									obj.put("price0", unitPrice);
									obj.put("discount", discount);
									obj.put("price", discPrice);
									obj.put("curr",
											ArithUtils.mul(discPrice, amount, 2));
								} else {

									if (quick_flag.equals("19")) {
										obj.put("discount", "1");
										obj.put("price0", unitPrice);

									}

									obj.put("price", unitPrice);
									obj.put("curr",
											ArithUtils.mul(unitPrice, amount, 2));
								}
								jsonArray.put(obj);
							}
						}

						jsonObject.put("rows", jsonArray);
						String response = HttpUtils.doPost(action, jsonObject, 0);
						final JSONObject json = new JSONObject(response);

						// A syserror reply closes the loading dialog and shows the server's
						// message in a prompt dialog, with the current account.
						if (json.has("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);

									ShowDialog.showPromptDialog(
											WareoutmModi2Activity.this, accid,
											accname, syserror);
								}
							});
							return;
						} else {
							int result = json.getInt("result");
							final String msg = json.getString("msg");
							// Result 1 ends the screen with RESULT_OK. The toast uses the
							// application context, so it still shows after finish.
							if (result == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												getApplicationContext(), "增加成功",
												Toast.LENGTH_SHORT).show();
										LoadingDialog
												.setLoadingDialogDismiss(dialog);

									}
								});
								// RESULT_OK tells the caller the line was saved.
								setResult(RESULT_OK);
								finish();
							} else {
								// Any other result shows the server's msg and leaves the screen
								// open so the user can correct the line.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												getApplicationContext(), msg,
												Toast.LENGTH_SHORT).show();
										LoadingDialog
												.setLoadingDialogDismiss(dialog);

									}
								});
							}

						}

					} catch (Exception e) {
						// Any failure, including a reply that isn't valid JSON, is reported as a
						// network problem.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
										.show();
								LoadingDialog.setLoadingDialogDismiss(dialog);

								ToastUtils.show("网络状况不佳，请重试");

							}
						});
					}
				}
			}).start();
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

	}

	/**
	 * Touching the quantity or unit price clears the total money. Returning false lets the view
	 * still handle the touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.et_wareinmmodi_number:
			et_totalMoney.setText("");
			break;
		case R.id.tv_wareinmmodi_unitPrice:
			et_totalMoney.setText("");
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * Posts to the UI thread, so both the save thread and doInBackground can call it. An existing
	 * dialog is reused; onPostExecute cancels the dialog and sets it to null, so the next call
	 * creates a new one.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(WareoutmModi2Activity.this);
					dialog.show();
				} else if (dialog.isShowing()) {
				} else {
					dialog.show();
				}
			}
		});
	}

	/**
	 * Fills the size header (plus a subtotal label), the color header and one subtotal view per
	 * color. It then adds one row per size holding one EditText per color, appending each cell to
	 * listEt in that order.
	 */
	public void addView() {
		// 尺码表头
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

		// 颜色表头
		for (int i = 0; i < listColor.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			TextView tv = new TextView(this);
			tv.setText(listColor.get(i).getColorName());
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_color.addView(tv);
		}

		// 每种颜色的数量小计
		for (int i = 0; i < listColor.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText("0");
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);
		}

		// 按尺码行、颜色列生成数量输入框
		int h = 1;
		for (int i = 0; i < listSize.size(); i++) {
			TableRow tablerow = new TableRow(this);
			for (int j = 0; j < listColor.size(); j++) {
				EditText et = new EditText(this);
				et.setId(h);
				h++;
				et.setBackground(null);
				et.setTextColor(getResources().getColor(R.color.font_text_color));
				et.setTextSize(14.0f);
				et.setHint("0");
				if (statetag.equals("1") || statetag.equals("3")
						|| quick_flag.equals("10")) {
					et.setEnabled(false);
				}
				// A cell's text is the sum of every listAmount entry for its size and color, so
				// two entries of 2 and 3 show 5. count adds all entries of the cell's color across
				// every size and is written to that color's subtotal, once per row with the same
				// value.
				String count = "0";
				String amount = "0";
				for (int l = 0; l < listAmount.size(); l++) {
					String sizeid = listSize.get(i).getSizeId();
					String colorid = listColor.get(j).getColorId();
					String[] amArray = listAmount.get(l);
					if (sizeid.equals(amArray[0]) && colorid.equals(amArray[1])) {
						amount = ArithUtils.add2(amount, amArray[2]);
						et.setText(amount);
						colorId = amArray[1];
					}
					if (colorid.equals(amArray[1])) {
						count = ArithUtils.add2(count, amArray[2]);
					}
				}
				TextView tv = (TextView) ll_amount.getChildAt(j);
				tv.setText(count);

				// 有库存数据时以库存作为提示
				if ((quick_flag.equals("3") || quick_flag.equals("4")
						|| quick_flag.equals("6") || quick_flag.equals("9"))
						&& hasKuCun) {
					for (int k = 0; k < listKc.size(); k++) {
						String sizeid = listSize.get(i).getSizeId();
						String colorid = listColor.get(j).getColorId();
						String[] kcArray = listKc.get(k);
						if (sizeid.equals(kcArray[0]) && colorid.equals(kcArray[1])) {
							et.setHint(kcArray[2]);
						}
					}
				}
				et.setHintTextColor(getResources().getColor(R.color.common_underline));
				// Flags outside this list allow signed quantities, with room for 6 characters, so
				// "-12345" fits; the listed flags take digits only, limited to 5.
				if (!quick_flag.equals("1") && !quick_flag.equals("3")
						&& !quick_flag.equals("5") && !quick_flag.equals("7")
						&& !quick_flag.equals("8") && !quick_flag.equals("9")) {
					// 允许输入负数
					et.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_SIGNED);
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
				} else {
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
				}
				et.setWidth(170);
				et.setGravity(Gravity.CENTER);
				et.setHeight((int) getResources().getDimension(R.dimen.common_height));
				listEt.add(et);
				TableLayout.LayoutParams params = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				tablerow.addView(et);
			}
			TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					(int) getResources().getDimension(R.dimen.common_height), 1.0f);
			table.addView(tablerow, params2);
		}

		// Watchers are attached only after every cell has its loaded text, so filling the grid
		// does not run any recalculation.
		for (int i = 0; i < listEt.size(); i++) {
			listEt.get(i).addTextChangedListener(this);
		}
	}

	/**
	 * Reads the line from the server and fills the shared lists off the UI thread; onPostExecute
	 * then fills the views and builds the grid. The fields hold header values between the two
	 * steps.
	 */
	private class MyTask extends AsyncTask<String, Void, Wareoutm> {

		/**
		 * price and discount are overwritten for each amountlist row and then by the header
		 * values, so the header values win wherever the header sets them.
		 */
		private String zamount, price0, price, zcurr, discount;

		@Override
		protected Wareoutm doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("wareid", wareId);
				String action = null;

				// Each flag maps to one read action with its own extra keys. Flags 6 and 7 send
				// the number 2 as saleid when no sale id is known yet.
				if (quick_flag.equals("1")) {
					action = "getprovordermsum";
					if (!TextUtils.isEmpty(provid)) {
						jsonObject.put("provid", provid);
					}
				} else if (quick_flag.equals("2")) {
					action = "getwareinmsum";
					if (!TextUtils.isEmpty(provid)) {
						jsonObject.put("provid", provid);
					}
				} else if (quick_flag.equals("3")) {
					action = "getwareinmsum";
					jsonObject.put("houseid", houseid);
					jsonObject.put("ntid", 1);
				} else if (quick_flag.equals("4")) {
					action = "getwareoutmsum";
					jsonObject.put("houseid", houseid);
				} else if (quick_flag.equals("5")) {
					action = "getcustordermsum";
					if (!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}
				} else if (quick_flag.equals("6")) {
					action = "getwareoutmsum";
					jsonObject.put("houseid", houseid);
					if (!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}
					jsonObject.put("ntid", 1);
					if (TextUtils.isEmpty(saleId)) {
						jsonObject.put("saleid", 2);
					} else {
						jsonObject.put("saleid", saleId);
					}

				} else if (quick_flag.equals("7")) {
					action = "getwareoutmsum";
					jsonObject.put("houseid", houseid);
					if (!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}
					jsonObject.put("ntid", 2);
					if (TextUtils.isEmpty(saleId)) {
						jsonObject.put("saleid", 2);
					} else {
						jsonObject.put("saleid", saleId);
					}

				} else if (quick_flag.equals("8")) {
					action = "getallotordermsum";
					jsonObject.put("houseid", houseid);
				} else if (quick_flag.equals("9")) {
					action = "getallotoutmsum";
					jsonObject.put("houseid", houseid);
					jsonObject.put("tohouseid", tohouseid);
				} else if (quick_flag.equals("10")) {
					action = "getallotinmsum";
				} else if (quick_flag.equals("11")) {
					action = "gettempcheckmsum";
				} else if (quick_flag.equals("12")) {
					action = "getwarecheckmsum";
				} else if (quick_flag.equals("13")) {
					action = "getfirsthousemsum";
				} else if (quick_flag.equals("14")) { // 退货申请
					action = "getrefundaskmsum";
					if (!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}
				} else if (quick_flag.equals("18")) { // 零售盘点
					action = "getcustcheckmsum";
					if (!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}
				} else if (quick_flag.equals("19")) { // 零售销售
					action = "getcustsalemsum";
					if (!TextUtils.isEmpty(custid)) {
						jsonObject.put("custid", custid);
					}
				}

				String response = HttpUtils.doPost(action, jsonObject, 0);
				final JSONObject json = new JSONObject(response);
				Wareoutm wareoutm = null;
				// A syserror reply returns null, so onPostExecute only closes the dialog.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WareoutmModi2Activity.this, accid, accname,
									syserror);
						}
					});
					return wareoutm;
				}
				int result = json.getInt("result");
				if (result == 1) {
					// Colors and sizes are appended in response order, and that order fixes the
					// grid's columns and rows.
					JSONArray colorarray = json.getJSONArray("colorlist");
					JSONArray sizearray = json.getJSONArray("sizelist");

					for (int i = 0; i < colorarray.length(); i++) {
						JSONObject obj1 = colorarray.getJSONObject(i);
						String colorid = obj1.getString("COLORID");
						String colorname = obj1.getString("COLORNAME");
						Color color;
						color = new Color(colorid, colorname);
						listColor.add(color);

					}
					for (int i = 0; i < sizearray.length(); i++) {
						JSONObject obj2 = sizearray.getJSONObject(i);
						String sizeid = obj2.getString("SIZEID");
						String sizname = obj2.getString("SIZENAME");
						Size size;
						size = new Size(sizeid, sizname);
						listSize.add(size);
					}
					JSONArray amountlist = json.getJSONArray("amountlist");
					for (int i = 0; i < amountlist.length(); i++) {
						String amount;
						JSONObject obj3 = amountlist.getJSONObject(i);
						String sizeid = obj3.getString("SIZEID");
						String colorid = obj3.getString("COLORID");
						// Flags 12 and 18 take the counted amount from CHECKAMT, the others take
						// AMOUNT. Decimal text is cut to an integer through BigDecimal.intValue,
						// so "3.00" becomes "3" and "2.7" becomes "2".
						if (quick_flag.equals("12") || // 盘点取盘点数量
								quick_flag.equals("18")) {
							amount = obj3.getString("CHECKAMT");
							if (amount.contains(".")) {
								BigDecimal bg = new BigDecimal(amount);
								amount = bg.intValue() + "";
							}
						} else {
							price = obj3.getString("PRICE");
							amount = obj3.getString("AMOUNT");
							if (amount.contains(".")) {
								BigDecimal bg = new BigDecimal(amount);
								amount = bg.intValue() + "";
							}
						}

						if (hasDiscPrice()) {
							discount = obj3.getString("DISCOUNT");
							price0 = obj3.getString("PRICE0");

						}
						String[] kclist = { sizeid, colorid, amount };
						listAmount.add(kclist);
					}
					// kclist is optional; its presence alone decides hasKuCun.
					if (json.has("kclist")) {
						hasKuCun = true;
						JSONArray kclistarray = json.getJSONArray("kclist");
						for (int i = 0; i < kclistarray.length(); i++) {
							JSONObject obj3 = kclistarray.getJSONObject(i);
							String sizeid = obj3.getString("SIZEID");
							String colorid = obj3.getString("COLORID");
							String amount = obj3.getString("AMOUNT");
							String[] kclist = { sizeid, colorid, amount };
							listKc.add(kclist);
						}
					} else {
						hasKuCun = false;
					}
					// wareId is replaced by the server's WAREID, which later sale type lookups and
					// saves use.
					wareId = json.getString("WAREID");
					String warename = json.getString("WARENAME");
					String wareno = json.getString("WARENO");
					String wareunit = json.getString("UNITS");
					String salename = null;
					// For flags 6 and 7, saleId is replaced by the SALEID in the reply.
					if (quick_flag.equals("6") || quick_flag.equals("7")) {
						salename = json.getString("SALENAME");
						saleId = json.getString("SALEID");
					}
					// Discounted-price flags read ZPRICE0, ZDISCOUNT, ZPRICE and ZCURR. Flags 12
					// and 18 take RETAILSALE as the price and read no ZCURR; the rest read ZPRICE
					// and ZCURR. A missing key throws, and the catch below returns null.
					if (hasDiscPrice()) {
						zamount = json.getString("ZAMOUNT");
						price0 = json.getString("ZPRICE0");
						discount = json.getString("ZDISCOUNT");
						price = json.getString("ZPRICE");
						zcurr = json.getString("ZCURR");

					} else {
						if (quick_flag.equals("12") // 盘点
								|| quick_flag.equals("18")) {
							zamount = json.getString("ZAMOUNT");
							price = json.getString("RETAILSALE");
						} else {
							zamount = json.getString("ZAMOUNT");
							price = json.getString("ZPRICE");
							zcurr = json.getString("ZCURR");

						}
					}

					wareoutm = new Wareoutm();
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
				} else {

					// A result other than 1 builds nothing, and the method returns null.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WareoutmModi2Activity.this,
									"详情获取失败，请重新进入！", Toast.LENGTH_SHORT).show();
						}
					});

				}
				return wareoutm;
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}
		}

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
				et_discount.removeTextChangedListener(WareoutmModi2Activity.this);
				et_discount.setText(result.getDiscount());
				et_discount.addTextChangedListener(WareoutmModi2Activity.this);
				tv_saleType.setText(result.getSalename());
				// With a discounted price, the unit price view shows PRICE0 and the discounted
				// field shows the price; otherwise the unit price view shows the price.
				if (hasDiscPrice()) {
					tv_unitPrice.setText(result.getPrice0());
					et_discPrice.removeTextChangedListener(WareoutmModi2Activity.this);
					et_discPrice.setText(result.getPrice());
					et_discPrice.addTextChangedListener(WareoutmModi2Activity.this);
				} else {
					tv_unitPrice.setText(result.getPrice());
				}
				finalPrice = tv_unitPrice.getText().toString();
				finalDiscount = et_discount.getText().toString();
				// The grid is built when either list has entries.
				if (listSize.size() != 0 || listColor.size() != 0) {
					ll_quick_input.setVisibility(View.VISIBLE);
					addView();
				}
				// Discounted-price flags show the server's ZAMOUNT and ZCURR as they are. Flags 12
				// and 18 multiply price by amount. The rest add up listAmount and multiply by the
				// price: amounts 2 and 3 at price 50 show 5 and 250.
				if (listAmount.size() != 0) {
					if (hasDiscPrice()) { // 有折后价
						et_totalNumber.setText(result.getAmount());
						et_totalMoney.setText(result.getCurr());
					} else {

						if (quick_flag.equals("12") || quick_flag.equals("18")) { // 盘点：合计金额直接计算
							if (!TextUtils.isEmpty(result.getPrice())
									&& !TextUtils.isEmpty(result.getAmount())) {
								et_totalNumber.setText(result.getAmount());
								et_totalMoney.setText(ArithUtils.mul(result.getPrice(), result.getAmount(), 2));
							}

						} else {

							String amount = "0";

							for (int i = 0; i < listAmount.size(); i++) {

								amount = ArithUtils.add2(amount,
										listAmount.get(i)[2]);
							}

							et_totalNumber.setText(amount);

							if (re_discPrice.getVisibility() == View.VISIBLE) { // 有折后价显示：价格*数量
								if (!TextUtils.isEmpty(result.getPrice())) {
									String money = ArithUtils.mul(result.getPrice(), amount,
										2);
									et_totalMoney.setText(money);
								}
							} else {
								if (!TextUtils.isEmpty(result.getPrice())) {
								String money = ArithUtils.mul(result.getPrice(), amount,
										2);
								et_totalMoney.setText(money);
								}
							}

						}

					}
				}
			}

		}
	}
}
