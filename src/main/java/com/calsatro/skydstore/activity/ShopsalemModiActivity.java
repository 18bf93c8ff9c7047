/*
 * Shows one line item of a sales note, lets the user change its ware code, colour, size, quantity,
 * discount and discounted price, and posts the change or a deletion back to the server. onCreate
 * reads the line from the intent, then MyTask fetches the stored line and fills the form. Lookups
 * happen in helper activities, whose results arrive in onActivityResult, or through getWareInfo
 * when the code box loses focus. afterTextChanged keeps the discount, discounted price and total
 * consistent. save and delete post on worker threads and broadcast the outcome with the line's
 * list position, while every request shares one loading dialog through showProgressBar.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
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
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Is passed as the click listener and text watcher in setListener and also acts as the focus
 * listener; every network call runs off the UI thread and reports back through runOnUiThread.
 */
public class ShopsalemModiActivity extends BaseActivity implements
		View.OnTouchListener, View.OnFocusChangeListener {

	private EditText et_totalNumber, et_totalMoney, et_huohao, et_discount, et_discPrice;
	private TextView tv_title, tv_wareName, tv_wareUnit, tv_color,
			tv_size, tv_unitPrice;
	/**
	 * Ids of the chosen ware, colour and size. They are set by MyTask, by the ware-code lookups
	 * and by the helper results, and are sent both with save and with the stock query.
	 */
	private String wareId, colorId, sizeId;

	private String colorName, sizeName, wareName, retailsale;

	/**
	 * The line passed in by the caller. Its id keys every request, and MyTask falls back to it
	 * when the server does not return exactly one row.
	 */
	private Wareoutm wareoutms;
	private String wareoutmid;

	private ImageButton imgBtn_back, imgBtn_warenumber;
	private Button btn_save, btn_delete;

	private RelativeLayout re_color, re_size;
	private ImageView iv_color, iv_size;

	private String accid, houseid;

	/**
	 * statetag decides whether the screen is read-only; the values "1" and "3" lock every input.
	 */
	private String key, statetag;
	/**
	 * prov_discount comes from the caller and is restored into the discount box whenever a new
	 * ware is picked or the discounted price box is emptied. disPrice holds the discounted price
	 * that save reads for its worker thread.
	 */
	private String disPrice, prov_discount;

	/**
	 * Chooses which broadcast action save and delete send, and lets a line entered by another
	 * operant stay editable.
	 */
	private boolean isShopsalehAdd2;

	/**
	 * The single loading dialog shared by every request; showProgressBar creates it lazily and the
	 * handlers dismiss it or cancel and drop it.
	 */
	private Dialog dialog;
	private String epid, epname;
	private String accname;

	/**
	 * Taken from note[0] and note[1] of the intent; noteNumber is sent as noteno with the line
	 * requests.
	 */
	private String noteID, noteNumber;
	private String[] note;
	private LinearLayout linear_button;
	/**
	 * Index of this line in the caller's list, returned in the broadcasts; it is -1 when the extra
	 * is absent.
	 */
	private int position;

	private CheckBox cb_updatePrice;
	private RelativeLayout re_disPrice;

	/**
	 * The ware code last filled in or looked up. onClick and save compare the box against it,
	 * ignoring case, to tell whether a typed code still needs a lookup.
	 */
	private String wareno;

	/**
	 * Passed to ArithUtils.mul4 for every total; it stays 2 unless MainActivity.qxpublic is
	 * non-empty.
	 */
	private int decimal_digits = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views and listeners must exist before MyTask runs: its onPostExecute writes into the
		// views, and it sends wareoutmid and noteNumber set by initView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinm_modi);
		initView();
		setListener();
		new MyTask().execute();

	}

	/**
	 * Reads session values from MainActivity and the line from the intent, then locks the screen
	 * for browsing when required. The extras flag, statetag, note (at least two entries) and
	 * wareoutm are dereferenced without checks, so the caller must always send them.
	 */
	private void initView() {
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		
		Intent it = getIntent();
		isShopsalehAdd2 = it.getBooleanExtra("isShopsalehAdd2", false);
		houseid = it.getStringExtra("houseid");
		note = it.getStringArrayExtra("note");
		prov_discount = it.getStringExtra("prov_discount");
		String operant = it.getStringExtra("operant");

		if (it.getStringExtra("flag").equals("1")) {
			statetag = it.getStringExtra("statetag");
		} else {
			statetag = it.getStringExtra("statetag");
		}
		position = it.getIntExtra("position", -1);
		noteID = note[0];
		noteNumber = note[1];
		wareoutms = (Wareoutm) it.getSerializableExtra("wareoutm");
		wareoutmid = wareoutms.getId();

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_color = (TextView) findViewById(R.id.tv_wareinmmodi_color);
		tv_size = (TextView) findViewById(R.id.tv_wareinmmodi_size);
		tv_wareName = (TextView) findViewById(R.id.tv_wareinmmodi_warename);
		tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmmodi_wareunit);
		et_huohao = (EditText) findViewById(R.id.et_wareinmmodi_huohao);
		et_totalNumber = (EditText) findViewById(R.id.et_wareinmmodi_number);
		tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmmodi_unitPrice);
		et_discount = (EditText) findViewById(R.id.et_wareinmmodi_discount);
		et_totalMoney = (EditText) findViewById(R.id.et_wareinmmodi_totalMoney);
		et_discPrice = (EditText) findViewById(R.id.et_wareinmmodi_discount_price);
		re_disPrice = (RelativeLayout) findViewById(R.id.re_wareinmmodi_discount_price);
		re_disPrice.setVisibility(View.VISIBLE);

		linear_button = (LinearLayout) findViewById(R.id.linear_button_two);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warenumber = (ImageButton) findViewById(R.id.img_modi_huohao);
		btn_save = (Button) findViewById(R.id.btn_wareinmmodi_save);
		btn_delete = (Button) findViewById(R.id.btn_wareinmmodi_delete);
		re_color = (RelativeLayout) findViewById(R.id.re_modi_color);
		re_size = (RelativeLayout) findViewById(R.id.re_modi_size);
		iv_color = (ImageView) findViewById(R.id.img_wareinm_modi_color);
		iv_size = (ImageView) findViewById(R.id.img_wareinm_modi_size);

		cb_updatePrice = (CheckBox) findViewById(R.id.cb_wareinm_modi_updateSamePrice);
		cb_updatePrice.setVisibility(View.VISIBLE);

		// An empty or absent discount from the caller becomes "1", so the first discounted price
		// equals the unit price.
		if (TextUtils.isEmpty(prov_discount)) {
			et_discount.setText("1");
		} else {
			et_discount.setText(prov_discount);
		}

		// Read-only mode disables every input and hides the buttons and picker arrows, leaving
		// only the back button active.
		if (statetag.equals("1") || statetag.equals("3")) {
			tv_title.setText("浏览商品");
			et_huohao.setEnabled(false);
			imgBtn_warenumber.setEnabled(false);
			re_color.setEnabled(false);
			re_size.setEnabled(false);
			et_totalNumber.setEnabled(false);
			et_totalMoney.setEnabled(false);
			et_discount.setEnabled(false);
			btn_delete.setEnabled(false);
			et_discPrice.setEnabled(false);
			btn_save.setEnabled(false);
			tv_unitPrice.setEnabled(false);
			cb_updatePrice.setEnabled(false);

			linear_button.setVisibility(View.GONE);
			imgBtn_warenumber.setVisibility(View.GONE);
			iv_color.setVisibility(View.GONE);
			iv_size.setVisibility(View.GONE);
			btn_save.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			cb_updatePrice.setEnabled(false);
		}else {
			tv_title.setText("更新商品");
			// In an editable note, a line whose operant differs from the signed-in epname is
			// locked the same way, unless isShopsalehAdd2 is set.
			if(!epname.equals(operant) && !isShopsalehAdd2){
				tv_title.setText("浏览商品");
				et_huohao.setEnabled(false);
				imgBtn_warenumber.setEnabled(false);
				re_color.setEnabled(false);
				re_size.setEnabled(false);
				et_totalNumber.setEnabled(false);
				et_totalMoney.setEnabled(false);
				et_discount.setEnabled(false);
				btn_delete.setEnabled(false);
				et_discPrice.setEnabled(false);
				btn_save.setEnabled(false);
				tv_unitPrice.setEnabled(false);
				cb_updatePrice.setEnabled(false);
				
				linear_button.setVisibility(View.GONE);
				imgBtn_warenumber.setVisibility(View.GONE);
				iv_color.setVisibility(View.GONE);
				iv_size.setVisibility(View.GONE);
				btn_save.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
				cb_updatePrice.setEnabled(false);
			}
		}

		
		// The total is never typed; afterTextChanged always derives it.
		et_totalMoney.setEnabled(false);
		
		String qxpublic = MainActivity.qxpublic;
		// The 22nd character of qxpublic (index 21) is parsed as a single digit, so decimal_digits
		// ends up between 0 and 9; a non-digit there makes parseInt throw.
		if (!TextUtils.isEmpty(qxpublic)) {
			decimal_digits = Integer.parseInt(String.valueOf(qxpublic
					.charAt(22-1)));
		}

	}

	/**
	 * Text watchers go on quantity, discount and discounted price. The ware-code box reacts only
	 * to losing focus, which starts the lookup in onFocusChange.
	 */
	private void setListener() {

		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

		re_color.setOnClickListener(this);
		re_size.setOnClickListener(this);
		imgBtn_warenumber.setOnClickListener(this);
		et_totalNumber.addTextChangedListener(this);
		et_discPrice.addTextChangedListener(this);
		et_discount.addTextChangedListener(this);

		et_huohao.setOnFocusChangeListener(this);
		et_discPrice.setFilters(new InputFilter[] { new MyInputFilter() });

	}

	@Override
	public void onClick(View v) {
		// Taps are dispatched by view id. The colour, size and sales-type pickers need a looked-up
		// ware first, because they pass wareId to the helper.
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.img_modi_huohao:
			// The helper opens with the typed text as its starting code, and its choice comes back
			// as result code 1.
			String wareno = et_huohao.getText().toString();
			Intent it0 = new Intent(this, WarecodeHelpActivity.class);
			it0.putExtra("wareno", wareno);
			it0.putExtra("isVisible", true);
			startActivityForResult(it0, 0);
			break;

		case R.id.re_modi_color:
			String wareno1 = et_huohao.getText().toString();
			// wareId is still null until a ware has been looked up or loaded.
			if (TextUtils.isEmpty(wareno1) || wareId == null) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			// A code typed but not yet looked up is looked up first, and the next tap opens the helper.
			} else if (!wareno1.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else {
				Intent it1 = new Intent(this, ColorHelpActivity.class);
				it1.putExtra("wareid", wareId);
				startActivityForResult(it1, 0);
			}
			break;
		case R.id.re_modi_size:
			String wareno2 = et_huohao.getText().toString();
			if (TextUtils.isEmpty(wareno2) || wareId == null) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			} else if (!wareno2.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else {
				Intent it2 = new Intent(this, SizeHelpActivity.class);
				it2.putExtra("wareid", wareId);
				startActivityForResult(it2, 0);
			}
			break;
		case R.id.re_ware_modi_xiaoshouleixing:
			String wareno3 = et_huohao.getText().toString();
			if (TextUtils.isEmpty(wareno3) || wareId == null) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			} else if (!wareno3.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else {
				Intent it3 = new Intent(this, SalecodeHelpActivity.class);
				it3.putExtra("wareid", wareId);
				startActivityForResult(it3, 0);
			}
			break;
		case R.id.btn_wareinmmodi_save:
			save();
			break;
		case R.id.btn_wareinmmodi_delete:
			deleteDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every helper is started with request code 0, so the result code tells them apart: 1
		// carries a WareCode, 2 a Color and 3 a Size. Any other code, including a cancel, changes
		// nothing.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			// The watcher is removed so that resetting the discount does not run afterTextChanged.
			// The old total is cleared because it belonged to the previous ware.
			et_discount.removeTextChangedListener(this);
			et_discount.setText(prov_discount);
			et_discount.addTextChangedListener(this);
			et_totalMoney.setText("");
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_huohao.setText(warecode.getWareno());

			// The picked code becomes wareno, so the box and wareno match and the next colour,
			// size or save tap goes ahead without a new lookup.
			wareno = warecode.getWareno();
			wareId = warecode.getWareId();
			wareName = warecode.getWarename();
			retailsale = warecode.getRetailsale();
			sizeId = warecode.getSizeid0();
			colorId = warecode.getColorid0();
			colorName = warecode.getColorname();
			sizeName = warecode.getSizename();
			// The ware's default colour and size, if any, are shown; otherwise those labels are
			// emptied.
			if (!TextUtils.isEmpty(colorId)) {
				tv_color.setText(colorName);
			} else {
				tv_color.setText("");
			}
			if (!TextUtils.isEmpty(sizeId)) {
				tv_size.setText(sizeName);
			} else {
				tv_size.setText("");
			}
			tv_wareName.setText(wareName);
			tv_wareUnit.setText(warecode.getUnits());
			tv_unitPrice.setText(retailsale);
			// 获取零售价
			String price2 = tv_unitPrice.getText().toString();
			// 获取折扣
			String discount2 = et_discount.getText().toString();
			if (!TextUtils.isEmpty(price2) && !TextUtils.isEmpty(discount2)) {
				// A zero retail price (written "0", "0.0" or "0.00") leaves the discounted price
				// blank for the user to type. Otherwise it is price times discount; for example,
				// price 200 and discount 0.8 give a product of 160.
				if (!price2.equals("0") && !price2.equals("0.0") && !price2.equals("0.00")) {
					String disPrice = ArithUtils.mul(price2, discount2, 1);
					et_discPrice.removeTextChangedListener(this);
					et_discPrice.setText(disPrice);
					et_discPrice.addTextChangedListener(this);
				}else{
					et_discPrice.setText("");
				}
			}
			break;
		case 2:
			Color color = (Color) data.getSerializableExtra("color");

			colorId = color.getColorId();
			colorName = color.getColorName();
			tv_color.setText(colorName);

			break;
		case 3:

			// Picking a size completes the choice, and stock is asked for only once account, shop,
			// ware, colour and size are all set. A missing ware, colour or size undoes the size
			// choice, so the order ware, colour, size is kept.
			Size size = (Size) data.getSerializableExtra("size");
			sizeId = size.getSizeId();
			sizeName = size.getSizeName();
			tv_size.setText(sizeName);

			if (TextUtils.isEmpty(accid)) {
				Toast.makeText(this, "accid为空,获取accid失败！", Toast.LENGTH_SHORT)
						.show();

				return;
			}
			if (TextUtils.isEmpty(houseid)) {
				Toast.makeText(this, "店铺信息为空,请返回上个界面重新选择店铺进入此界面！",
						Toast.LENGTH_SHORT).show();

				return;
			}
			if (TextUtils.isEmpty(wareId)) {
				Toast.makeText(this, "商品为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT)
						.show();
				tv_size.setText("");
				sizeId = null;
				return;
			}
			if (TextUtils.isEmpty(colorId)) {
				Toast.makeText(this, "颜色为空，请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT)
						.show();
				tv_size.setText("");
				sizeId = null;
				return;
			}
			if (TextUtils.isEmpty(sizeId)) {
				Toast.makeText(this, "尺码为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT)
						.show();
				tv_size.setText("");
				sizeId = null;
				return;
			} else {
				getBookamt();
			}

			break;

		default:
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the focused field triggers a recalculation, so text set from code in a field
		// without focus recalculates nothing. Where code writes into a watched field that may have
		// focus, the watcher is removed around the write for the same reason.
		String str = s.toString();
		View rootview = getWindow().getDecorView();
		View focusView = rootview.findFocus();
		int focusId = focusView == null ? View.NO_ID : focusView.getId();
		// When the quantity changes, the discounted price is refreshed from unit price and
		// discount, and then total = discounted price × quantity.
		if (focusId == et_totalNumber.getId()) {
			// 获取零售价
			String unitPrice = tv_unitPrice.getText().toString();
			String discount = et_discount.getText().toString();

			if (TextUtils.isEmpty(str)) {
				et_totalMoney.setText("");
			} else {
				// Positive quantities are cut to 5 characters; typing 123456, for example, leaves
				// 12345 with the cursor clamped to the end. A value containing a minus sign is not
				// cut. The setText here re-enters this method with the 5-character text.
				if (!str.contains("-")) {
					Editable editable = et_totalNumber.getText();
					int len = editable.length();

					if (len > 5) {
						int selEndIndex = Selection.getSelectionEnd(editable);
						String mStr = editable.toString();
						// 截取新字符串
						String newStr = mStr.substring(0, 5);
						et_totalNumber.setText(newStr);
						str = newStr;
						editable = et_totalNumber.getText();

						// 新字符串的长度
						int newLen = editable.length();
						// 旧光标位置超过字符串长度
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						// 设置新光标所在的位置
						Selection.setSelection(editable, selEndIndex);

					}
				}
				// A quantity that is only "+" or "-", an empty unit price, or a discount that is
				// "." or starts with a sign skips the calculation and leaves the total as it was.
				if (!TextUtils.isEmpty(unitPrice)
						&& !TextUtils.isEmpty(discount) && !discount.equals(".")
						&& !str.equals("+") && !str.equals("-") && (discount.charAt(0) != '+' && discount.charAt(0) != '-')) {
					// With a zero unit price the discounted price is not derived. The typed one,
					// or 0 when empty, is multiplied by the quantity instead.
					if (!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")) {
						String disPrice = ArithUtils
								.mul(unitPrice, discount, 1);
						et_discPrice.removeTextChangedListener(this);
						et_discPrice.setText(disPrice);
						et_discPrice.addTextChangedListener(this);
						// For example, discounted price 160 and quantity 3 give 480, which is then
						// passed through ArithUtils.format.
						String b1 = ArithUtils.format(0, ArithUtils.mul4(disPrice, str, decimal_digits, 4));
						et_totalMoney.setText(b1);
					}else{
						String disPrice = et_discPrice.getText().toString();
						if (TextUtils.isEmpty(disPrice)) {
							disPrice = "0";
						}
						String b1 = ArithUtils.format(0, ArithUtils.mul4(disPrice, str, decimal_digits, 4));
						et_totalMoney.setText(b1);
					}
				}
			}
		} else if (focusId == et_discount.getId()) {
			// When the discount changes, nothing happens without a unit price. An accepted
			// discount rewrites the discounted price and, if a quantity is present, the total.
			String totalNumber = et_totalNumber.getText().toString();
			String unitPrice = tv_unitPrice.getText().toString();

			if (!TextUtils.isEmpty(unitPrice)) {

				// Discount input rules. An empty string or a lone "." is treated as still being
				// typed and only clears the total. A leading ".", "+" or "-" is rejected. The first character
				// is read as a digit and must be 0 or 1. Any input longer than one character must
				// start with '0'. So "1" and "0.85" are accepted, while "1.0" and "2" are
				// rejected.
				if (TextUtils.isEmpty(str) || str.equals(".")) {
					et_totalMoney.setText("");
				}else if (str.charAt(0) == '.' || str.charAt(0) == '+' || str.charAt(0) == '-') {
					Toast.makeText(ShopsalemModiActivity.this,
							"请输入正确的商品折扣格式！", Toast.LENGTH_SHORT).show();
					// Clearing the box re-enters this method with an empty string, which only
					// clears the total.
					et_discount.setText("");
				} else if (Integer.parseInt(Character.toString(str.charAt(0))) > 1) {
					et_discount.setText("");
					Toast.makeText(ShopsalemModiActivity.this, "请输入小于1.00的折扣",
							Toast.LENGTH_SHORT).show();
				} else if(str.length()>1 && str.charAt(0) != '0' && str.charAt(1) != '.'){	
						et_discount.setText("");
						Toast.makeText(ShopsalemModiActivity.this, "请输入小于1.00的折扣",
								Toast.LENGTH_SHORT).show();
				} else if(str.length()>1 && str.charAt(0) != '0' && str.charAt(1) == '.'){
					et_discount.setText("");
					Toast.makeText(ShopsalemModiActivity.this, "请输入小于1.00的折扣",
							Toast.LENGTH_SHORT).show();
				} else {
					if (!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")) {
						et_discPrice.removeTextChangedListener(this);
						String disPrice = ArithUtils
								.mul(unitPrice, str, 1);
						et_discPrice.setText(disPrice);
						et_discPrice.addTextChangedListener(this);
						if (!TextUtils.isEmpty(totalNumber)) {
							// A quantity that is only a sign is rejected and cleared instead of
							// being multiplied.
							if (totalNumber.equals("+") || totalNumber.equals("-")) {
								Toast.makeText(ShopsalemModiActivity.this,
										"请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
								et_totalNumber.setText("");
							}else {
								String b1 = ArithUtils.format(0, ArithUtils.mul4(disPrice, totalNumber, decimal_digits, 4));
								et_totalMoney.setText(b1);
							}
						}
					}
				}
			}

		} else if (focusId == et_discPrice.getId()) {

			// When the discounted price changes and the unit price is non-zero, the discount is
			// derived back as price ÷ unit price; for example, 150 over 200 gives 0.75. An empty
			// box restores prov_discount and clears the total.
			String totalNumber = et_totalNumber.getText().toString();
			String unitPrice = tv_unitPrice.getText().toString();

			if (!TextUtils.isEmpty(unitPrice)) {
				if (!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")) {
					if (TextUtils.isEmpty(str)) {
						et_discount.removeTextChangedListener(this);
						et_discount.setText(prov_discount);
						et_discount.addTextChangedListener(this);
						et_totalMoney.setText("");
					} else if (!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")) {
									et_discount.removeTextChangedListener(this);
									String discount = ArithUtils.div(str, unitPrice);
									et_discount.setText(discount);
									et_discount.addTextChangedListener(this);
									if (!TextUtils.isEmpty(totalNumber)) {
										if(totalNumber.equals("+") || totalNumber.equals("-")){
												Toast.makeText(ShopsalemModiActivity.this,
														"请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
												et_totalNumber.setText("");
											}else {
												// The total is the typed discounted price times the
												// quantity, and an empty quantity clears it.
												String b1 = ArithUtils.format(0, ArithUtils.mul4(str, totalNumber, decimal_digits, 4));
												et_totalMoney.setText(b1);
											}
									}else{
										et_totalMoney.setText("");
									}
							} else {
								if(TextUtils.isEmpty(totalNumber)){
									et_totalMoney.setText("");
								}else {
									if (totalNumber.equals("+") || totalNumber.equals("-")) {
										Toast.makeText(ShopsalemModiActivity.this,
												"请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
										et_totalNumber.setText("");
									} else {
										String b1 = ArithUtils.format(0, ArithUtils.mul4(str, totalNumber, decimal_digits, 4));
										et_totalMoney.setText(b1);
									}
								}
							}
						} else {
							// With a zero unit price no discount can be derived, so the discount
							// is shown as 1. The total is then the typed price, or 0 when empty,
							// times the quantity.
							et_discount.removeTextChangedListener(this);
							et_discount.setText("1");
							et_discount.addTextChangedListener(this);
							if (TextUtils.isEmpty(str)) {
								str = "0";
							}
							if (TextUtils.isEmpty(totalNumber)) {
								et_totalMoney.setText("");
							} else {
								if (totalNumber.equals("+") || totalNumber.equals("-")) {
									Toast.makeText(ShopsalemModiActivity.this,
											"请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
									et_totalNumber.setText("");
								} else {
									String b1 = ArithUtils.format(0, ArithUtils.mul4(str, totalNumber, decimal_digits, 4));
									et_totalMoney.setText(b1);
								}
							}
						}
			}

		}
		
	}


	/**
	 * Asks getwaresum for the stock of the chosen ware, colour and size in shop houseid. The
	 * result is shown as a centred toast and as the quantity box's hint; only the size result
	 * calls this, after its checks pass.
	 */
	private void getBookamt() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("houseid", houseid);
					jsonObject.put("wareid", wareId);
					jsonObject.put("colorid", colorId);
					jsonObject.put("sizeid", sizeId);
					String response = HttpUtils.doPost("getwaresum",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Server-side errors arrive as a syserror field and are shown in a prompt
					// dialog instead of a stock figure.
					if (json.has("syserror")) {

						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										ShopsalemModiActivity.this, accid,
										accname, syserror);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					} else {
						final String amount = json.getString("AMOUNT");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast toast = Toast.makeText(
										getApplicationContext(),
										"剩余库存:" + amount, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								et_totalNumber.setHint(amount);
							}
						});

					}
				} catch (Exception e) {
					// Any failure, whether network or JSON parsing, is reported as a poor
					// connection. The loading dialog is dismissed in every outcome.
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
	 * Validates on the UI thread in a fixed order, stopping at the first gap with a toast, then
	 * posts the line on a worker thread. The values are captured into finals first, so the worker
	 * sends what was on screen when the button was tapped.
	 */
	private void save() {
		final String wareNo = et_huohao.getText().toString();
		final String warename = tv_wareName.getText().toString();
		final String colorname = tv_color.getText().toString();
		final String sizename = tv_size.getText().toString();
		final String totalNumber = et_totalNumber.getText().toString();
		final String wareunit = tv_wareUnit.getText().toString();
		final String unitPrice = tv_unitPrice.getText().toString();
		final String discount = et_discount.getText().toString();
		final String totalMoney = et_totalMoney.getText().toString();
		disPrice = et_discPrice.getText().toString();

		if (TextUtils.isEmpty(wareNo)) {
			Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();

			return;
		}
		// A code typed but not yet looked up is looked up first, as leaving its box does, and
		// the next tap saves it. Case is not compared, as the lookup shows the server's.
		if (!wareNo.equalsIgnoreCase(wareno)) {
			onFocusChange(et_huohao, false);
			return;
		}
		if (TextUtils.isEmpty(colorname)) {
			Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();

			return;
		}

		if (TextUtils.isEmpty(sizename)) {
			Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();

			return;
		}
		// Only the exact text "0" counts as zero here.
		if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
			Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();

			return;
		}

		if (TextUtils.isEmpty(unitPrice)) {
			Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();

			return;
		}

		if (TextUtils.isEmpty(discount)) {
			Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();

			return;
		}
		if (TextUtils.isEmpty(disPrice)) {
			Toast.makeText(this, "请输入折后价", Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		// With a non-zero unit price the discounted price may not exceed it; for example, 120
		// against 100 gives a difference of 20 and is refused, while equal prices pass.
		if(!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")){
			if (Double.parseDouble(ArithUtils.sub(disPrice, unitPrice)) > 0) {
				Toast.makeText(this, "折后价不可大于单价", Toast.LENGTH_SHORT).show();

				return;
			}
		}
		if (TextUtils.isEmpty(totalMoney)) {
			Toast.makeText(this, "总金额不可为空", Toast.LENGTH_SHORT).show();

			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", wareoutmid);
					jsonObject.put("noteno", noteNumber);
					// allpricechange is sent only when the box is ticked and is absent otherwise.
					if(cb_updatePrice.isChecked()){
					jsonObject.put("allpricechange", 1);
					}
					// Empty ids are left out of the request rather than sent as empty strings.
					if (!TextUtils.isEmpty(wareId))
						jsonObject.put("wareid", wareId);
					if (!TextUtils.isEmpty(colorId))
						jsonObject.put("colorid", colorId);
					if (!TextUtils.isEmpty(sizeId))
						jsonObject.put("sizeid", sizeId);
					jsonObject.put("amount", totalNumber);
					jsonObject.put("price0", unitPrice);
					jsonObject.put("price", disPrice);
					jsonObject.put("discount", discount);
					jsonObject.put("curr", totalMoney);

					String response = HttpUtils.doPost("updatewaresalembyid",
							jsonObject, 0);

					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ShopsalemModiActivity.this, accid,
										accname, syserror);
							}
						});
						
					} else {
						int result = json.getInt("result");
						// result 1 means the update succeeded; any other value comes with a msg
						// that is shown as a toast.
						if (result == 1) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ShopsalemModiActivity.this,
											"修改成功", Toast.LENGTH_SHORT).show();

									et_huohao.setText("");
									tv_unitPrice.setText("");
									et_totalNumber.setText("");
									et_totalMoney.setText("");
									et_discount.setText("");
								}
							});

							// A Wareoutm is rebuilt from the saved values and broadcast with
							// position and the tick state to receivers of that action. The action
							// name depends on isShopsalehAdd2.
							Wareoutm wareoutm = new Wareoutm(wareoutmid,
									noteNumber, accid, wareId, colorId, sizeId,
									totalNumber, discount, wareunit,
									totalMoney, unitPrice, warename, colorname,
									sizename, wareNo);
							wareoutm.setPrice(disPrice);
							Intent it = new Intent();
							if (isShopsalehAdd2) {
								it.setAction("action.shopsalemmodi2");
							} else {
								it.setAction("action.shopsalemmodi");
							}
							it.putExtra("wareoutm", wareoutm);
							it.putExtra("position", position);
							it.putExtra("isChecked", cb_updatePrice.isChecked());
							sendBroadcast(it);
									
							
									// Closing is posted to the UI thread after the broadcast has
									// been sent.
									runOnUiThread(new Runnable() {
		
										@Override
										public void run() {
											onBackPressed();
										}
									});
									
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {										
										Toast.makeText(ShopsalemModiActivity.this, ""
												+ msg, Toast.LENGTH_SHORT)
												.show();
										// On a refused update the dialog is cancelled and dropped,
										// so the next showProgressBar builds a new one.
										if (dialog != null && dialog.isShowing()) {
											dialog.cancel();
											dialog = null;
										}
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
	 * Asks for confirmation in a dialog that cannot be cancelled by back or outside taps. Only the
	 * positive button calls delete; the negative one just closes the dialog.
	 */
	public void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Posts delwaresalembyid for this line. On result 1 it broadcasts the delete action with
	 * position and finishes the activity; otherwise it shows the server's msg.
	 */
	private void delete() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", wareoutmid);
					jsonObject.put("noteno", noteNumber);
					

					String response = HttpUtils.doPost("delwaresalembyid",
							jsonObject, 0);

					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ShopsalemModiActivity.this, accid,
										accname, syserror);
							}
						});
						
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ShopsalemModiActivity.this,
											"删除成功", Toast.LENGTH_SHORT).show();
								}
							});
							
							
							
							Intent it = new Intent();
							if(isShopsalehAdd2){
								it.setAction("action.shopsalemdelete2");
							}else {
								it.setAction("action.shopsalemdelete");
							}
							it.putExtra("position", position);
							sendBroadcast(it);
							
							// finish is called from the worker thread right after the broadcast,
							// while the success toast is still queued for the UI thread.
							finish();
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(ShopsalemModiActivity.this,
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
	 * Loads the line named by wareoutmid and noteNumber with getwaresalembyid and fills the form.
	 * While loading it also sets accid, wareId, colorId and sizeId, which the stock query and save
	 * rely on.
	 */
	class MyTask extends
			AsyncTask<String, Void, com.calsatro.skydstore.domain.Wareoutm> {

		@Override
		protected void onPostExecute(Wareoutm result) {
			super.onPostExecute(result);
			// The returned line replaces wareoutms. Null means the request failed or the server
			// reported an error, which has already been shown.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			wareoutms = result;
			if (result == null) {
				Toast.makeText(ShopsalemModiActivity.this, "获取数据失败!",
						Toast.LENGTH_SHORT).show();
			} else {
				et_huohao.setText(result.getWareno());
				// wareno is set here so that save does not treat the loaded code as one still
				// waiting for a lookup.
				wareno = result.getWareno();
				tv_wareName.setText(result.getWarename());
				tv_color.setText(result.getColor());
				tv_size.setText(result.getSize());
				tv_wareUnit.setText(result.getWareunit());

				if (TextUtils.isEmpty(result.getAmount())) {
					et_totalNumber.setText("");
				} else {
					String amount = result.getAmount();
					// Any fractional part of the amount is cut at the last dot; "3.00", for
					// example, is shown as 3.
					if (amount.contains(".")) {
						amount = amount.substring(0, amount.lastIndexOf("."));
					}
					et_totalNumber.setText(amount);
				}
				if (TextUtils.isEmpty(result.getPrice0())) {
					tv_unitPrice.setText("");
				} else {
					tv_unitPrice.setText(ArithUtils.format(0, result.getPrice0()));
				}

				// These writes may run afterTextChanged, but only the focused field recalculates,
				// so the stored discount, price and total are shown as loaded.
				if (TextUtils.isEmpty(result.getDiscount())) {
					et_discount.setText("");
				} else {
					et_discount.setText(ArithUtils.format(0, result.getDiscount()));
				}
				if (TextUtils.isEmpty(result.getPrice())) {
					et_discPrice.setText("");
				} else {
					et_discPrice.setText(ArithUtils.format(0, result.getPrice()));
				}
				if (TextUtils.isEmpty(result.getCurr())) {
					et_totalMoney.setText("");
				} else {
					et_totalMoney.setText(ArithUtils.format(0, result.getCurr()));
				}
			}
		}

		@Override
		protected Wareoutm doInBackground(String... params) {
			// showProgressBar posts to the UI thread, so it can be called from this background
			// method.
			showProgressBar();

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", wareoutmid);
				jsonObject.put("noteno", noteNumber);
				jsonObject.put("fieldlist", "*");
				String response = HttpUtils.doPost("getwaresalembyid",
						jsonObject, 0);

				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									ShopsalemModiActivity.this, accid, accname,
									syserror);
						}
					});
					return null;
				} else {
					int total = json.getInt("total");
					// Exactly one row is taken as the line. Any other total, including 0, falls
					// back to the line passed in the intent and copies its ids instead.
					if (total == 1) {

						JSONArray jsonArray = json.getJSONArray("rows");
						Log.v("info", jsonArray.toString());
						JSONObject obj = jsonArray.getJSONObject(0);

						String id = obj.getString("ID");
						String noteno = obj.getString("NOTENO");
						accid = obj.getString("ACCID");
						wareId = obj.getString("WAREID");
						String warename = obj.getString("WARENAME");
						colorId = obj.getString("COLORID");
						sizeId = obj.getString("SIZEID");
						String amount = obj.getString("AMOUNT");
						String wareno = obj.getString("WARENO");
						String wareunit = obj.getString("UNITS");
						String discount = obj.getString("DISCOUNT");
						String price = obj.getString("PRICE");
						String colorname = obj.getString("COLORNAME");
						String curr = obj.getString("CURR");
						String sizename = obj.getString("SIZENAME");
						String price0 = obj.getString("PRICE0");

						Wareoutm wareoutm = new Wareoutm(id, noteno, accid,
								wareId, colorId, sizeId, amount, discount,
								wareunit, curr, price0, warename, colorname,
								sizename, wareno);
						wareoutm.setPrice(price);

						return wareoutm;
					} else {
						accid = wareoutms.getAccid();
						wareId = wareoutms.getWareid();
						colorId = wareoutms.getColorid();
						sizeId = wareoutms.getSizeid();
						return wareoutms;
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
					}
				});
				return null;
			}

		}

	}

	// 触摸数量或单价时清空总金额
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Clears the total when quantity or unit price is touched and returns false, so the touch
		// still reaches the view; it acts only on views it is set on.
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

	// EditText失去焦点的逻辑
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the code box copies its text into wareno and looks it up, while an empty box
		// skips the lookup. onClick and save also call this directly to force a lookup.
		if (!hasFocus) {
			wareno = et_huohao.getText().toString();
			// 商品货号失去焦点
			if (!TextUtils.isEmpty(wareno)) {
				getWareInfo();
			}
		}
	}

	/**
	 * Looks up wareno with getwarecodebyno and, on a match, takes the first row as the ware. Its
	 * ids and prices go into fields on the worker thread, and the views are filled on the UI
	 * thread.
	 */
	private void getWareInfo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("wareno", wareno);
					jsonObject
							.put("fieldlist",
									"a.wareid,a.wareno,a.warename,a.units,a.retailsale,"
											+ "a.entersale,a.colorid0,a.sizeid0,d.colorname,e.sizename");

					String response = HttpUtils.doPost("getwarecodebyno",
							jsonObject, 0);

					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										ShopsalemModiActivity.this, accid,
										accname, syserror);
							}
						});
						
					} else {
						int total = json.getInt("total");
						if (total >= 1) {
							JSONArray ja = json.getJSONArray("rows");
							JSONObject obj = ja.getJSONObject(0);
							wareId = obj.getString("WAREID");
							// This local shadows the field. The box is set to the server's
							// spelling of the code while the field keeps the typed text, which is
							// why the comparisons ignore case.
							final String wareno = obj.getString("WARENO");
							final String warename = obj.getString("WARENAME");
							final String units = obj.getString("UNITS");
							retailsale = obj.getString("RETAILSALE");

							// Default colour and size are detected by searching the row's JSON
							// text for the key name. Without them the colour or size is cleared,
							// so a choice left from the previous ware is not kept.
							if (obj.toString().contains("COLORID0")) {
								colorId = obj.getString("COLORID0");
								colorName = obj.getString("COLORNAME");

							} else {
								colorId = null;
								colorName = "";
							}
							if (obj.toString().contains("SIZEID0")) {
								sizeId = obj.getString("SIZEID0");
								sizeName = obj.getString("SIZENAME");

							} else {
								sizeId = null;
								sizeName = "";
							}
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									tv_unitPrice.setText(retailsale);
									et_huohao.setText(wareno);
									tv_wareName.setText(warename);
									tv_wareUnit.setText(units);
									// The old total is cleared, and the discount box keeps its
									// value, which is applied to the new retail price.
									et_totalMoney.setText("");

									tv_color.setText(colorName);
									tv_size.setText(sizeName);
									// 获取零售价
									String price2 = tv_unitPrice.getText()
											.toString();
									// 获取折扣
									String discount2 = et_discount.getText()
											.toString();
									if (!TextUtils.isEmpty(price2)
											&& !TextUtils.isEmpty(discount2)) {
										if (!price2.equals("0") && !price2.equals("0.0") && !price2.equals("0.00")) {
											String disPrice = ArithUtils.mul(price2,
													discount2, 1);
											et_discPrice
													.removeTextChangedListener(ShopsalemModiActivity.this);
											et_discPrice.setText(disPrice);
											et_discPrice
													.addTextChangedListener(ShopsalemModiActivity.this);
										}else{
											et_discPrice.setText("");
										}
									}
									// The dialog is cancelled and dropped, so the next
									// showProgressBar makes a fresh one.
									if(dialog != null && dialog.isShowing()){
										dialog.cancel();
										dialog = null;
									}
								}
							});

						}else{
							// Cleared so save looks the code up again rather than keep the last ware.
							wareno = null;
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(), "无此商品货号记录", Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				

				}

			}
		}).start();

	}

	/**
	 * Can be called from any thread because it posts to the UI thread. It creates the shared
	 * dialog on first use and otherwise shows it again only if hidden, so overlapping requests
	 * share one dialog.
	 */
	private void showProgressBar() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(ShopsalemModiActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});

	}

}
