/*
 * Shows a read-only detail screen for one ware line of an order, with its header values and a
 * size-by-colour quantity grid. initView reads the intent extras, disables or hides the editing
 * controls and chooses which price rows to show from quick_flag and the role flag. MyTask then
 * posts a "getprovordermsum" request off the UI thread, fills the colour, size, amount and stock
 * lists, and returns a Wareoutm that onPostExecute writes into the views before calling addView to
 * build the grid. afterTextChanged recomputes the discount, discounted price, totals and
 * per-colour subtotals, choosing its branch by which view has focus. quick_flag decides which rows
 * are visible, which response keys are read and what input the grid cells accept.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WareoutmOrderHistoryActivity extends BaseActivity{

	private Dialog dialog;
	private TextView tv_title;
	private TextView tv_wareName;// 商品名称
	private TextView tv_wareUnit;// 商品单位
	private EditText et_huohao; // 货号
	private TextView et_totalNumber; // 合计数量
	private TextView tv_unitPrice; // 单价
	private EditText et_discount; // 折扣
	private TextView et_totalMoney; // 合计金额
	private EditText et_discPrice;// 折后价

	private RelativeLayout re_discPrice;
	private RelativeLayout re_unitPrice;
	private LinearLayout linear_button;
	private RelativeLayout re_xiaoshouleixing;
	private ImageView iv_xiaoshouleixing;// 销售类型 颜色尺码
	private TextView tv_xiaoshouleixing;// 销售类型 颜色尺码
	private TextView tv_priceName;
	private RelativeLayout re_discount;
	private ImageButton imgBtn_back;// 返回
	private ImageButton imgBtn_warenumber;// 商品货号
	private Button btn_save;// 保存
	private Button btn_delete;// 删除
	private CheckBox cb_updatePrice;
	private Wareoutm wareoutms;
	private TextView et_totalMoney2;
	private TableLayout table;

	// 颜色集合
	private List<Color> listColor = new ArrayList<Color>();
	// 尺寸集合
	private List<Size> listSize = new ArrayList<Size>();
	// 库存数据
	private List<String[]> listKc = new ArrayList<String[]>();
	// 颜色，尺寸，数量集合
	private List<String[]> listAmount = new ArrayList<String[]>();
	private LinearLayout ll_color;
	private LinearLayout ll_size;
	private LinearLayout ll_amount;
	private LinearLayout ll_quick_input;
	private String wareId;
	private String saleId;
	private String saleName;
	private String qxpublic;
	private String[] note;

	private String discount;
	private String unitPrice;
	private String discPrice;

	private String noteNumber;
	/**
	 * One EditText per grid cell, in row-major order by size: cell (size i, colour k) sits at
	 * index i * listColor.size() + k, which the per-colour subtotal loop in afterTextChanged
	 * depends on.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();

	private String key;

	private String epid;

	private String saleId0;

	private String retailsale;

	private String sale1;
	private String sale2;
	private String sale3;
	private String sale4;
	private String sale5;

	private String wareno;

	// 快速录入传递的flag
	private String quick_flag = "6";

	/**
	 * Set by MyTask when the response carries a "kclist" array; addView shows stock values as cell
	 * hints only when it is true.
	 */
	private boolean hasKuCun;

	private List<String[]> list4 = new ArrayList<String[]>();

	private String accname;

	private String custid;

	/**
	 * Snapshot of the unit price and discount as first shown after loading; this class only
	 * assigns them.
	 */
	private String finalPrice;
	private String finalDiscount;

	private String entersale;

	private String allow_price;

	private String provid;
	private String statetag;
	private String houseid;
	private String prov_discount;
	private String prov_pricetype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinm_modi2);
		initView();
		setListener();
		new MyTask().execute();
	}

	// 加载布局
	private void initView() {
		// allow_price is the first character of MainActivity.rolepublic; a value of "0" hides the
		// price rows for flags 1 to 3 further down.
		this.qxpublic = MainActivity.qxpublic;
		this.allow_price = String.valueOf(MainActivity.rolepublic.charAt(0));

		Intent it = getIntent();
		houseid = it.getStringExtra("houseid");
		// note must hold at least two elements, because note[1] is read below as the order number
		// sent to the server.
		note = it.getStringArrayExtra("note");
		prov_discount = it.getStringExtra("prov_discount");
		prov_pricetype =it.getStringExtra("prov_pricetype");
		custid = it.getStringExtra("custid");
		// The field's "6" default is replaced here, so the intent has to supply quick_flag: every
		// later equals call is made on it.
		quick_flag = it.getStringExtra("quick_flag");
		provid = it.getStringExtra("provid");
		// An absent custid becomes an empty string, so it is never null after this point.
		if (custid == null) {
			custid = "";
		}

		statetag = it.getStringExtra("statetag");
		// A missing or empty statetag counts as "0"; addView locks the grid cells only for "1" or
		// "3".
		if (TextUtils.isEmpty(statetag)) {
			statetag = "0";
		}
		this.noteNumber = note[1];
		this.wareId = it.getStringExtra("wareid");

		// The incoming sale id is kept only for flags 6 and 7, and MyTask replaces saleId with the
		// server's SALEID for the same flags.
		if (quick_flag.equals("6") || quick_flag.equals("7")) {
			this.saleId0 = it.getStringExtra("saleid");
			this.saleId = this.saleId0;
		}
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);// 标题
		tv_wareName = (TextView) findViewById(R.id.tv_wareinmmodi_warename);// 商品名称
		tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmmodi_wareunit);// 单位
		tv_priceName = (TextView) findViewById(R.id.tv_wareinm_modi2_price);// 新建入库页面上单价名称
		et_huohao = (EditText) findViewById(R.id.et_wareinmmodi_huohao);// 货号
		et_totalNumber = (TextView) findViewById(R.id.tv_warem_quickadd_totalAmount);// 合计数量
		tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmmodi_unitPrice);// 单价
		et_discount = (EditText) findViewById(R.id.et_wareinmmodi_discount);// 折扣
		et_totalMoney = (TextView) findViewById(R.id.tv_warem_quickadd_totalMoney);// 合计金额
		et_discPrice = (EditText) findViewById(R.id.et_wareinmmodi_discount_price);// 折后价
		re_discPrice = (RelativeLayout) findViewById(R.id.re_wareinmmodi_discount_price);
		re_unitPrice = (RelativeLayout) findViewById(R.id.re_wareinm_modi_price);
		linear_button = (LinearLayout) findViewById(R.id.linear_button_two);
		re_xiaoshouleixing = (RelativeLayout) findViewById(R.id.re_ware_modi_xiaoshouleixing);
		iv_xiaoshouleixing = (ImageView) findViewById(R.id.img_ware_modi_xiaoshouleixing);
		tv_xiaoshouleixing = (TextView) findViewById(R.id.tv_ware_modi_xiaoshouleixing);
		re_discount = (RelativeLayout) findViewById(R.id.re_wareinm_discount);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);// 返回
		imgBtn_warenumber = (ImageButton) findViewById(R.id.img_modi_huohao);// 货号
		btn_save = (Button) findViewById(R.id.btn_wareinmmodi_save);// 保存
		btn_delete = (Button) findViewById(R.id.btn_wareinmmodi_delete);// 删除
		cb_updatePrice = (CheckBox) findViewById(R.id.cb_wareinm_modi_updateSamePrice);// 更改同单价商品
		et_totalMoney2 = (TextView) findViewById(R.id.tv_warem_quickadd_totalMoney2);// 合计金额2

		ll_color = (LinearLayout) findViewById(R.id.linear_colorlist);// 颜色
		ll_size = (LinearLayout) findViewById(R.id.lineare_sizelist);// 尺寸
		ll_amount = (LinearLayout) findViewById(R.id.linear_amountlist);// 数量
		ll_quick_input = (LinearLayout) findViewById(R.id.linear_quick_input);

		table = (TableLayout) findViewById(R.id.tablelayout);

		// For flags 1 to 7 and 14 the discounted-price row is shown; for any other flag the price
		// label reads as a plain unit price.
		if (hasDiscPrice()) {
			re_discPrice.setVisibility(View.VISIBLE);
		} else {
			tv_priceName.setText("单        价");
		}

		tv_title.setText("商品明细");
		// The screen is for viewing only, so every input, the save and delete buttons and the
		// same-price checkbox are disabled, and the button bar is hidden.
		et_huohao.setEnabled(false);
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
		
		re_xiaoshouleixing.setEnabled(false);
		cb_updatePrice.setEnabled(false);
		
		// With no provider discount the field shows "1.00". No text watcher is attached yet, so
		// this does not run afterTextChanged.
		if (TextUtils.isEmpty(prov_discount)) {
			et_discount.setText("1.00");
		} else {
			et_discount.setText(prov_discount);
			
		}
		// 是否有折扣显示
		if (quick_flag.equals("8") || quick_flag.equals("9")
				|| quick_flag.equals("11") || quick_flag.equals("12")
				|| quick_flag.equals("13") || quick_flag.equals("10")) {
			// Flags 8 to 13 hide the discount row; for most of them afterTextChanged also treats
			// the discount as "1".
			re_discount.setVisibility(View.GONE);
		}
		// 是否有折扣后单价显示
		if (quick_flag.equals("1") || quick_flag.equals("2")
				|| quick_flag.equals("3") || quick_flag.equals("5")
				|| quick_flag.equals("4") || quick_flag.equals("6")
				|| quick_flag.equals("7") || quick_flag.equals("14")) {
			re_discPrice.setVisibility(View.VISIBLE);
		}
		// For flags 1 to 3, when allow_price is "0", the discount, unit price and discounted-price
		// rows are hidden and the second total field replaces the first.
		if (quick_flag.equals("1") || quick_flag.equals("2")
				|| quick_flag.equals("3")) {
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
	 * 返回true 为有折后单价
	 */
	public boolean hasDiscPrice() {

		// Flags 1 to 7 and 14 return true. The same test also decides whether MyTask reads the
		// per-line DISCOUNT and PRICE0 and the Z-prefixed totals, and whether onPostExecute shows
		// the server's ZAMOUNT and ZCURR.
		if (quick_flag.equals("1") || quick_flag.equals("2")
				|| quick_flag.equals("3") || quick_flag.equals("4")
				|| quick_flag.equals("5") || quick_flag.equals("6")
				|| quick_flag.equals("7") || quick_flag.equals("14"))
			return true;
		return false;
	}

	// 设置点击事件
	private void setListener() {
		// The activity itself is registered as click, text-change and focus listener. The discount
		// and discounted-price fields share one TextWatcher, and afterTextChanged tells their
		// events apart by the focused view, not by the Editable it receives.
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		re_xiaoshouleixing.setOnClickListener(this);
		imgBtn_warenumber.setOnClickListener(this);
		et_discPrice.addTextChangedListener(this);
		et_discPrice.setFilters(new InputFilter[] { new MyInputFilter() });
		et_discount.addTextChangedListener(this);
		et_huohao.setOnFocusChangeListener(this);
	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		// Only the back button is handled; the other buttons that are registered stay hidden and
		// disabled on this screen.
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// 自己定义的一个方法处理再次编辑时输入.和直接在数字后面输入.的关系处理
		String str = s.toString();

		// The focused view picks the branch: the discount field, the discounted-price field, or,
		// by default, one of the grid cells. With no focus the change is ignored, so text set in
		// code while nothing has focus causes no recalculation.
		View rootview = getWindow().getDecorView();
		View focusView = rootview.findFocus();
		if (focusView == null)
			return;
		int focusId = focusView.getId();

		if (focusId == et_discount.getId()) {
			// 没有单价时不计算
			String unitPrice = tv_unitPrice.getText().toString();
			if (TextUtils.isEmpty(unitPrice))
				return;

			// An empty discount or a lone "." sets the total to 0 without touching the discounted
			// price.
			if (TextUtils.isEmpty(str) || str.equals(".")) {
				et_totalMoney.setText("0");
				return;
			}

			// 以'.'开头的折扣格式不正确
			if (str.charAt(0) == '.') {
				Toast.makeText(WareoutmOrderHistoryActivity.this, "请输入正确的商品折扣格式！", Toast.LENGTH_SHORT)
						.show();
				et_discount.setText("");
				return;

			}

			// For flag 4 the discount must stay below 1. A first digit above 1 is rejected, and
			// any value longer than one character that does not start with '0' is rejected
			// whichever branch it takes. So "0.85" and "1" pass, while "1.2" and "2" are cleared
			// with a toast.
			if (quick_flag.equals("4")) {
				if (Integer.parseInt(Character.toString(str.charAt(0))) > 1) {
					et_discount.setText("");
					Toast.makeText(WareoutmOrderHistoryActivity.this,
							"请输入小于1.00的折扣", Toast.LENGTH_SHORT).show();
					return;
				} else {
					if (str.length() > 1 && str.charAt(0) != '0') {
						if (str.charAt(1) != '.') {
							et_discount.setText("");
							Toast.makeText(WareoutmOrderHistoryActivity.this,
									"请输入小于1.00的折扣", Toast.LENGTH_SHORT).show();
							return;
						} else {
							et_discount.setText("");
							Toast.makeText(WareoutmOrderHistoryActivity.this,
									"请输入小于1.00的折扣", Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}

			} else {
				// For the other flags, the value is rejected when ArithUtils.sub(str, "10") parses
				// to a positive number, for example "12"; exactly "10" passes.
				if (Float.parseFloat(ArithUtils.sub(str, "10")) > 0) {
					Toast.makeText(WareoutmOrderHistoryActivity.this, "请输入小于10的折扣",
							Toast.LENGTH_SHORT).show();
					et_discount.setText("");
					return;
				}
			}

			// Quantities are summed by parsing each cell as an int. Empty cells and a lone sign
			// count as 0, because signed cells can briefly hold just "+" or "-".
			int sum = 0;
			int i;
			for (i = 0; i < listEt.size(); i++) {
				String input = listEt.get(i).getText().toString();// 获取输入框文本
				sum += TextUtils
						.isEmpty(input)
						|| input.equals("+")
						|| input.equals("-") ? 0 : Integer
						.parseInt(input);
			}
			et_totalNumber.setText(sum + "");

			String amount = et_totalNumber.getText().toString();// 合计数量

			if (re_discPrice.getVisibility() == View.VISIBLE)// 如果折后价存在
			{
				// With a zero unit price no discounted price can be derived, so nothing after this
				// point is updated.
				if (unitPrice.equals("0") || unitPrice.equals("0.0")
						|| unitPrice.equals("0.00"))
					return;
				String disPrice = ArithUtils.mul(unitPrice, str, 1);
				// The watcher is detached while the discounted price is written. Focus is still on
				// the discount field, so a watcher call here would take the new price as a
				// discount.
				et_discPrice.removeTextChangedListener(this);
				et_discPrice.setText(disPrice);
				et_discPrice.addTextChangedListener(this);
				// The total is the derived discounted price times the summed quantity, so it
				// follows the discount the user typed, not the previous discounted price.
				String b1 = ArithUtils.mul(disPrice, amount, 2);
				et_totalMoney.setText(b1);
			} else {
				String b2 = ArithUtils.mul(unitPrice, amount, 2);
				et_totalMoney.setText(b2);
			}
		} else if (focusId == et_discPrice.getId()) {
			// 没有单价时不计算
			String unitPrice = tv_unitPrice.getText().toString();
			if (TextUtils.isEmpty(unitPrice))
				return;

			// For a non-zero unit price the discount is worked back from the discounted price: a
			// unit price of 200 and a discounted price of 170 give a discount of 0.85.
			if (!(unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice
					.equals("0.00"))) {
				// Clearing the discounted price puts the provider discount back into the discount
				// field and sets the total to 0.
				if (TextUtils.isEmpty(str)) {
					et_discount.removeTextChangedListener(this);
					et_discount.setText(prov_discount);
					et_discount.addTextChangedListener(this);

					et_totalMoney.setText("0");

				} else {
					// The discount watcher stays detached on both paths below and is added back in
					// each, so writing the computed discount does not run the discount branch.
					et_discount.removeTextChangedListener(this);
					String discount = ArithUtils.div(str, unitPrice);

					// A discounted price far above the unit price would give a discount over 10,
					// so the discount field is cleared instead.
					if (Float.parseFloat(ArithUtils.sub(discount, "10")) > 0) {
						Toast.makeText(WareoutmOrderHistoryActivity.this,
								"请输入小于10的折扣", Toast.LENGTH_SHORT).show();
						et_discount.setText("");
						et_discount.addTextChangedListener(this);
					} else {
						et_discount.setText(discount);
						et_discount.addTextChangedListener(this);

						int sum = 0;
						int i;
						for (i = 0; i < listEt.size(); i++) {
							String input = listEt.get(i).getText().toString();// 获取输入框文本
							sum += TextUtils
									.isEmpty(input)
									|| input.equals("+")
									|| input.equals("-") ? 0 : Integer
									.parseInt(input);
						}
						et_totalNumber.setText(sum + "");

						String amount = et_totalNumber.getText().toString();// 合计数量
						// Here the total uses the typed discounted price directly, times the
						// summed quantity.
						String b1 = ArithUtils.mul(str, amount, 2);
						et_totalMoney.setText(b1);
					}
				}
			} else {
				// With a zero unit price the discount is forced to "1", and an empty discounted
				// price counts as "0" in the total.
				et_discount.removeTextChangedListener(this);
				et_discount.setText("1");
				et_discount.addTextChangedListener(this);
				if (TextUtils.isEmpty(str)) {
					str = "0";
				}
				int sum = 0;
				int i;
				for (i = 0; i < listEt.size(); i++) {
					String input = listEt.get(i).getText().toString();// 获取输入框文本
					sum += TextUtils
							.isEmpty(input)
							|| input.equals("+")
							|| input.equals("-") ? 0 : Integer
							.parseInt(input);
				}

				String b1 = ArithUtils.mul(str, sum + "", 2);
				et_totalMoney.setText(b1);
			}
		} else {
			if (listEt.size() == 0)
				return;

			int len = 0;
			int i;
			// A cell value without '-' that grows past 5 characters is cut to its first 5, and the
			// cursor is kept within the new length. setText calls this method again for that cell,
			// and the second pass, now 5 long, runs the totals.
			if (!str.contains("-")) {
				len = s.length();
				if (len > 5) {
					int selEndIndex = Selection.getSelectionEnd(s);
					String mStr = str.toString();
					String newStr = mStr.substring(0, 5);

					for (i = 0; i < listEt.size(); i++) {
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

			String unitPrice = tv_unitPrice.getText().toString();// 单价
			String discounts = et_discount.getText().toString();// 折扣
			String wareno = et_huohao.getText().toString();
			// Totals are recomputed only when the ware number and unit price are already loaded,
			// so edits made before MyTask finishes change nothing.
			if (TextUtils.isEmpty(wareno) || TextUtils.isEmpty(unitPrice))
				return;

			// Flags 8, 9, 11, 12 and 13 ignore the discount field and price at a discount of "1";
			// for any other flag an empty discount stops the update.
			if (quick_flag.equals("8") || quick_flag.equals("9")
					|| quick_flag.equals("11") || quick_flag.equals("12")
					|| quick_flag.equals("13"))
				discounts = "1";
			else if (TextUtils.isEmpty(discounts))
				return;

			int sum = 0;
			for (i = 0; i < listEt.size(); i++) {
				String input = listEt.get(i).getText().toString();// 获取输入框文本
				sum += TextUtils.isEmpty(input) || input.equals("+")
						|| input.equals("-") ? 0 : Integer.parseInt(input);
			}

			et_totalNumber.setText(sum + "");

			String amount = et_totalNumber.getText().toString();// 合计数量
			String b2;

			// When the discounted-price row is visible the total uses that price directly;
			// otherwise it multiplies the unit price by the discount first, then by the quantity.
			if (re_discPrice.getVisibility() == View.VISIBLE) {
				String discPrice = et_discPrice.getText().toString();
				if (TextUtils.isEmpty(discPrice))
					return;
				b2 = ArithUtils.mul(discPrice, amount, 2);
				et_totalMoney.setText(b2);
			} else {
				String b1 = ArithUtils.mul(unitPrice, discounts, 1);
				b2 = ArithUtils.mul(b1.toString(), amount, 2);
				et_totalMoney.setText(b2 + "");
			}

			int k;
			// Recomputes each colour's subtotal from the cells of that colour in every size row.
			// With 3 colours and 2 sizes, colour 1 adds cells 1 and 4. The result goes into the
			// matching child of ll_amount, which addView creates once per colour in the same
			// order.
			for (k = 0; k < listColor.size(); k++) {
				int amountSum = 0;

				for (i = 0; i < listSize.size(); i++) {
					int index = i * listColor.size();

					String color_amount = listEt.get(index + k).getText()
							.toString();
					
					if (color_amount.equals("") || color_amount.equals("+") || color_amount.equals("-")) {
						color_amount = "0";
					} 
					int colorAmount = Integer.parseInt(color_amount);
					amountSum += colorAmount;
				}
				TextView childView = (TextView) ll_amount.getChildAt(k);
				childView.setText(amountSum + "");
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * Runs on the UI thread because MyTask calls it from doInBackground. It reuses an existing
	 * dialog or creates one; onPostExecute clears the field after cancelling, so the next load
	 * creates a new dialog.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(WareoutmOrderHistoryActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Loads the order line in the background and returns a Wareoutm, or null when the server
	 * reports an error, the result code is not 1, or any exception is thrown.
	 */
	class MyTask extends AsyncTask<String, Void, Wareoutm> {

		/**
		 * Filled while parsing. price, discount and price0 first take the values of the last
		 * amountlist entry, and then, depending on quick_flag, the Z-prefixed totals or RETAILSALE
		 * replace them.
		 */
		private String zamount;
		private String discount;
		private String zcurr;
		private String price0;
		private String price;

		@Override
		protected void onPostExecute(Wareoutm result) {
			super.onPostExecute(result);
			// dialog is created by a Runnable that showProgressBar posts to the UI thread, and it
			// is set back to null after cancelling.
			if (WareoutmOrderHistoryActivity.this.dialog.isShowing()) {
				WareoutmOrderHistoryActivity.this.dialog.cancel();
				WareoutmOrderHistoryActivity.this.dialog = null;
			}
			if (result != null) {

				et_huohao.setText(result.getWareno());
				tv_wareName.setText(result.getWarename());
				tv_wareUnit.setText(result.getWareunit());
				// The discount is written with its watcher detached so that loading it does not
				// run the discount validation and recalculation.
				et_discount
						.removeTextChangedListener(WareoutmOrderHistoryActivity.this);
				et_discount.setText(result.getDiscount());

				et_discount
						.addTextChangedListener(WareoutmOrderHistoryActivity.this);
				tv_xiaoshouleixing.setText(result.getSalename());
				// Flags with a discounted price show PRICE0 as the unit price and PRICE as the
				// discounted price; any other flag shows PRICE as the unit price.
				if (hasDiscPrice()) {

					tv_unitPrice.setText(result.getPrice0());
					et_discPrice.setText(result.getPrice());
				} else {
					tv_unitPrice.setText(result.getPrice());
				}

				finalPrice = tv_unitPrice.getText().toString();
				finalDiscount = et_discount.getText().toString();

				// The grid is built only when the server returned at least one size or colour.
				if (listSize.size() != 0 || listColor.size() != 0) {
					ll_quick_input.setVisibility(View.VISIBLE);
					addView();
				}

				if (listAmount.size() != 0) {

					// Flags with a discounted price show the server's ZAMOUNT and ZCURR as they
					// are; the other flags compute the totals on the device.
					if (hasDiscPrice()) {
						et_totalNumber.setText(result.getAmount());
						et_totalMoney.setText(result.getCurr());
					} else {
						// For flag 12 the price is the RETAILSALE value, the quantity comes from
						// ZAMOUNT, and the total is price times quantity.
						if (quick_flag.equals("12")) {
							if (!TextUtils.isEmpty(result.getPrice())
									&& !TextUtils.isEmpty(result.getAmount())) {
								et_totalNumber.setText(result.getAmount());
							}

							et_totalMoney.setText(ArithUtils.mul(result.getPrice(),result.getAmount(),2));

						} else {
							// Any other flag sums the third field of each listAmount entry with
							// ArithUtils.add2, starting from "0", and multiplies the sum by the
							// price taken from the last amountlist entry.
							String amount = "0";
							int i;
							for (i = 0; i < listAmount.size(); i++) {
								amount = ArithUtils.add2(amount,
										listAmount.get(i)[2]);
							}

							et_totalNumber.setText(amount);

							if (re_discPrice.getVisibility() == View.VISIBLE) {
								if (!TextUtils.isEmpty(result.getPrice())) {

									et_totalMoney.setText(ArithUtils.mul(result.getPrice(), amount,2));
								}
							} else {
								if (!TextUtils.isEmpty(result.getPrice())) {
									et_totalMoney.setText(ArithUtils.mul(result.getPrice(), amount,2));
								}
							}
						}
					}
				}
			}
		}

		@Override
		protected Wareoutm doInBackground(String... params) {
			// The progress dialog is posted to the UI thread from here and dismissed in
			// onPostExecute.
			showProgressBar();
			try {

				JSONObject jsonObject = new JSONObject();
				// The request carries a fixed "flyang" value with the ware id and order number;
				// provid is added only when it is not empty.
				jsonObject.put("flyang", "20150107");
				jsonObject.put("wareid", wareId);
				jsonObject.put("noteno", noteNumber);

				if (!TextUtils.isEmpty(provid)) {

					jsonObject.put("provid", provid);
				}
				String a1 = "getprovordermsum";
				String httpUtls = HttpUtils.doPost(a1, jsonObject, 0);
				JSONObject json = new JSONObject(httpUtls);

				// A "syserror" key stops parsing and shows its text in a prompt dialog on the UI
				// thread.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WareoutmOrderHistoryActivity.this, "", "",
									syserror);
						}
					});
					return null;
				}

				int result = json.getInt("result");
				if (result == 1) {

					// 解析颜色组
					JSONArray colorarray = json.getJSONArray("colorlist");
					// 解析尺寸组
					JSONArray sizearray = json.getJSONArray("sizelist");
					// 具体解析
					int i;
					// Colours and sizes are appended to lists that start empty; their order fixes
					// the column and row order of the grid built in addView.
					for (i = 0; i < colorarray.length(); i++) {
						JSONObject obj = colorarray.getJSONObject(i);

						String colorid = obj.getString("COLORID");

						String colorname = obj.getString("COLORNAME");

						Color color = new Color(colorid, colorname);
						listColor.add(color);
					}

					// 解析SIZE组
					for (i = 0; i < sizearray.length(); i++) {
						JSONObject obj = sizearray.getJSONObject(i);
						String sizeid = obj.getString("SIZEID");
						String sizname = obj.getString("SIZENAME");
						Size size = new Size(sizeid, sizname);
						listSize.add(size);
					}

					// 解析amountlist 组
					JSONArray amountlist = json.getJSONArray("amountlist");
					// Each amountlist entry becomes {sizeid, colorid, amount}. Flag 12 reads
					// CHECKAMT and no PRICE; all other flags read AMOUNT and PRICE.
					for (i = 0; i < amountlist.length(); i++) {
						JSONObject obj = amountlist.getJSONObject(i);
						String sizeid = obj.getString("SIZEID");
						String colorid = obj.getString("COLORID");
						String amount;
						if (quick_flag.equals("12")) {
							amount = obj.getString("CHECKAMT");
						} else {
							price = obj.getString("PRICE");

							amount = obj.getString("AMOUNT");
						}
						if (hasDiscPrice()) {
							discount = obj.getString("DISCOUNT");
							price0 = obj.getString("PRICE0");
						}

						String[] kclist = { sizeid, colorid, amount };
						listAmount.add(kclist);
					}

					// 再判断是否有库存的内容
					String sizeid;
					String amount;
					// Stock entries keep the same {sizeid, colorid, amount} shape as listAmount,
					// so addView can match them by size and colour id.
					if (json.has("kclist")) {
						hasKuCun = true;
						JSONArray kclistarray = json.getJSONArray("kclist");
						for (i = 0; i < kclistarray.length(); i++) {
							JSONObject obj = kclistarray.getJSONObject(i);
							sizeid = obj.getString("SIZEID");
							String colorid = obj.getString("COLORID");
							amount = obj.getString("AMOUNT");
							String[] kclist = { sizeid, colorid, amount };
							listKc.add(kclist);
						}
					} else {
						hasKuCun = false;
					}
					// wareId is replaced by the server's WAREID, and a missing key throws
					// JSONException, which ends in the network toast below.
					wareId = json.getString("WAREID");
					String warename = json.getString("WARENAME");
					String wareno = json.getString("WARENO");
					String wareunit = json.getString("UNITS");
					String salename = null;

					// Only flags 6 and 7 read the sale type; for other flags salename stays null
					// and saleId keeps the value from the intent.
					if (quick_flag.equals("6") || quick_flag.equals("7")) {
						salename = json.getString("SALENAME");
						saleId = json.getString("SALEID");
					}
					// These totals overwrite the per-line values parsed above. zamount and zcurr
					// are set only here and, for zamount, in the flag 12 block, so other flags
					// pass null for both.
					if (hasDiscPrice()) {
						zamount = json.getString("ZAMOUNT");
						price0 = json.getString("ZPRICE0");
						discount = json.getString("ZDISCOUNT");
						price = json.getString("ZPRICE");
						zcurr = json.getString("ZCURR");

					}

					if (quick_flag.equals("12")) {
						zamount = json.getString("ZAMOUNT");
						price = json.getString("RETAILSALE");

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
					// A result code other than 1 shows a toast and returns null, so onPostExecute
					// only closes the dialog.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(WareoutmOrderHistoryActivity.this,
									"详情获取失败，请重新进入！", Toast.LENGTH_SHORT).show();
						}
					});
					return null;
				}

			} catch (final Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();

					}
				});
				return null;
			}
		}

	}

	/**
	 * Must run on the UI thread after MyTask has filled listSize, listColor, listAmount and
	 * listKc. It appends views to the existing layouts, so calling it twice would duplicate the
	 * headers and rows.
	 */
	@SuppressWarnings("deprecation")
	public void addView() {
		int i;
		for (i = 0; i < listSize.size(); i++) {
			TextView tv = new TextView(this);
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setText(listSize.get(i).getSizeName());
			tv.setGravity(Gravity.CENTER);
			ll_size.addView(tv);
		}
		// 追加在最后一个直尺子的后面
		TextView tv_amount = new TextView(this);
		tv_amount.setWidth(170);
		tv_amount.setHeight((int) getResources().getDimension(R.dimen.common_height));
		tv_amount.setText("小计");
		tv_amount.setGravity(Gravity.CENTER);
		ll_size.addView(tv_amount);
		for (i = 0; i < listColor.size(); i++) {
			new android.widget.LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1);
			TextView tv = new TextView(this);
			tv.setText(listColor.get(i).getColorName());
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_color.addView(tv);

		}
		// 动态加载颜色的数量

		for (i = 0; i < listColor.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText("0");

			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);

		}

		int j;
		// Cells get ids counting up from 1, in row-major order. afterTextChanged matches the
		// focused view's id against these ids to find the cell it truncates.
		int h = 1;
		for (i = 0; i < listSize.size(); i++) {
			// 新建TableRow
			TableRow tablerow = new TableRow(this);
			// 加载控件
			for (j = 0; j < listColor.size(); j++) {
				EditText et = new EditText(this);
				// 给这个EditText设置id,把它添加到View表中，方便下面获取它的值
				et.setId(h);
				h++;
				//去掉边框
				et.setBackground(null);
				et.setTextColor(getResources().getColor(R.color.font_text_color));
				// 设置字体大小
				et.setTextSize(14);
				// Cells cannot be edited when statetag is "1" or "3", or when quick_flag is "10".
				if (statetag.equals("1") || statetag.equals("3") || quick_flag.equals("10")) {
					et.setEnabled(false);
				}

				et.setHint("0");

				String sizeid = listSize.get(i).getSizeId();
				String colorid = listColor.get(j).getColorId();

				String count = "0";

				int k;
				// Scans every amount entry: a cell takes the amount whose size and colour both
				// match, and a later match overwrites an earlier one. The colour's subtotal adds
				// that colour's amounts across all sizes, so every size row writes the same total
				// into the colour's subtotal view.
				for (k = 0; k < listAmount.size(); k++) {
					sizeid = listSize.get(i).getSizeId();
					colorid = listColor.get(j).getColorId();
					String[] amArray = listAmount.get(k);

					if (sizeid.equals(amArray[0])
							&& colorid.equals(amArray[1]))
						et.setText(amArray[2]);

					if (colorid.equals(amArray[1])) {
						count = ArithUtils.add2(count, amArray[2]);
					}

				}

				TextView tv = (TextView) ll_amount.getChildAt(j);
				tv.setText(count);

				// 获取库存
				if (quick_flag.equals("3") || quick_flag.equals("4")
						|| quick_flag.equals("6") || quick_flag.equals("9")) {
					if (hasKuCun) {

						for (k = 0; k < listKc.size(); k++) {
							sizeid = listSize.get(i).getSizeId();
							colorid = listColor.get(j).getColorId();

							String[] kcArray = listKc.get(k);
							if (sizeid.equals(kcArray[0])
									&& colorid.equals(kcArray[1])) {
								String amount = kcArray[2];
								et.setHint(amount);
							}
						}
					}

				}
				et.setHintTextColor(getResources().getColor(
						R.color.common_underline));
				
				//判断是否是整数类型的商品						
				if (quick_flag.equals("1") || quick_flag.equals("3")
						|| quick_flag.equals("5") || quick_flag.equals("7")
						|| quick_flag.equals("8") || quick_flag.equals("9")) {
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
					
				} else {
					// 设置小数类型
					int inputType = 4098;
					et.setInputType(inputType);
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

				}

				et.setWidth(170);
				et.setGravity(Gravity.CENTER);
				et.setHeight((int) getResources().getDimension(R.dimen.common_height));
				// 把这个编辑框添加到View表中
				listEt.add(et);
				
				new TableLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
						1.0f);
				// 将来自定义的编辑框，添加到TableRow里面
				tablerow.addView(et);
			}
			// Each size row is given the full width and the common_height dimension as its height.
			TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.common_height), 1);
			// 把装载好的TableRow添加到表控件中
			table.addView(tablerow, params2);

		}
		// Watchers are attached only after every cell holds its loaded amount, so filling the grid
		// does not run afterTextChanged once per cell.
		for(i = 0; i < listEt.size(); i++) {
			listEt.get(i).addTextChangedListener(this);
		}
	}
}
