/*
 * Lets the user add one goods line to a purchase note: a ware code, color and size, a quantity,
 * and a discount or discounted price are collected, then posted to the server. initView reads the
 * note and supplier settings from the Intent and account values from MainActivity, and the
 * permission string decides which price fields and which extra button appear. A ware code is
 * resolved either by the code helper screen (result 1 in onActivityResult) or by getWareInfo when
 * the code box loses focus, and both fill the same ware fields that save later posts.
 * afterTextChanged keeps unit price, discount, discounted price and total money in step, and save
 * and getWareInfo run HTTP calls on worker threads that change views only through runOnUiThread.
 * The shared dialog field holds the loading dialog that showProgressBar shows and the network
 * callbacks close.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.Wareinm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 进货添加商品
 * 
 */
public class WareinmAddActivity extends BaseActivity implements View.OnFocusChangeListener {

	private ImageButton imgBtn_back;
	private Button btn_save;
	private Button btn_common;
	private Button btn_commit;
	private RelativeLayout re_color;
	private RelativeLayout re_size;
	private RelativeLayout re_discount;
	private RelativeLayout re_unitPrice;
	private RelativeLayout re_totalMoney;
	private RelativeLayout re_disPrice;

	private EditText et_totalNumber;
	private EditText et_discount;
	private EditText et_huohao;
	private ImageButton imgBtn_warenumber;
	private EditText et_totalMoney;

	private TextView tv_wareName;
	private TextView tv_size;
	private TextView tv_color;
	private TextView tv_unitPrice;
	private TextView tv_wareUnit;
	private TextView tv_title;

	private EditText et_discPrice;

	/**
	 * Note header values from the Intent; handno, houseId and remark are only forwarded to the
	 * payment screen, while provid also goes to the ware code helper.
	 */
	private String handno;
	private String houseId;
	private String provid;
	private String remark;
	private int position;

	/**
	 * Retail and entry prices of the resolved ware, set to "0" when the helper or server gives
	 * none; prov_pricetype picks which one becomes the unit price.
	 */
	private String retailsale;
	private String entersale;
	/**
	 * Ids of the current ware, size and color as save posts them; they are set by the helper
	 * results and by getWareInfo, never read from the text boxes.
	 */
	private String wareId;
	private String sizeId;
	private String colorId;
	private String colorName;
	private String sizeName;
	/**
	 * Signature from SingatureUtil, recomputed before each request and appended to its URL.
	 */
	private String key;
	private String accname;
	private String accid;
	/**
	 * Discounted price, refreshed from its box by isDataPrepared and save just before use.
	 */
	private String disPrice;
	private String noteid;
	/**
	 * Permission string from MainActivity; only its character at index 20 is read here, and
	 * qxparam holds that character as a string.
	 */
	private String qxpublic;
	private String qxparam;
	private String epid;
	private String noteNumber;
	private String wareName;
	private String epname;
	private String flag;
	/**
	 * Supplier default discount, put back into the discount box whenever a new ware is resolved,
	 * and the price type: "0" shows the entry price, "1" the retail price, and any other value
	 * leaves the unit price as it was.
	 */
	private String prov_discount;
	private String prov_pricetype;

	/**
	 * Loading dialog created on demand by showProgressBar; some callbacks cancel it and set it to
	 * null so the next request builds a new one, others hand it to
	 * LoadingDialog.setLoadingDialogDismiss.
	 */
	private Dialog dialog;
	/**
	 * Last ware code sent for lookup or picked in the helper; onClick and save compare the code
	 * box with it, ignoring case, to tell whether the box still needs a lookup, and getWareInfo
	 * sets it to null when nothing matches.
	 */
	private String wareno;
	/**
	 * The "note" extra holds the note id, number and date at indexes 0, 1 and 2, so it must have
	 * at least three elements or initView throws.
	 */
	private String[] note;
	private String notedate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinm_add);

		// initView must run first, since setListener registers on the views it looks up.
		initView();
		setListener();
	}

	private void initView() {
		// Account values come from static fields of MainActivity, so that screen must have set
		// them before this one opens.
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		qxpublic = MainActivity.qxpublic;
		epid = MainActivity.epid;

		Intent intent = getIntent();
		note = intent.getStringArrayExtra("note");
		prov_discount = intent.getStringExtra("prov_discount");
		prov_pricetype = intent.getStringExtra("prov_pricetype");
		provid = intent.getStringExtra("provid");
		noteNumber = note[1];
		noteid = note[0];
		notedate = note[2];
		flag = intent.getStringExtra("flag");
		position = intent.getIntExtra("position", -1);
		handno = intent.getStringExtra("handno");
		houseId = intent.getStringExtra("houseid");
		provid = intent.getStringExtra("provid");
		remark = intent.getStringExtra("remark");

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("增加商品");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_color = (TextView) findViewById(R.id.tv_wareinmadd_color);
		tv_size = (TextView) findViewById(R.id.tv_wareinmadd_size);
		tv_wareName = (TextView) findViewById(R.id.tv_wareinmadd_warename);
		tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmadd_wareunit);
		et_huohao = (EditText) findViewById(R.id.et_wareinmadd_huohao);
		et_totalNumber = (EditText) findViewById(R.id.et_wareinmadd_number);
		tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmadd_unitPrice);
		et_discount = (EditText) findViewById(R.id.et_wareinmadd_discount);
		et_totalMoney = (EditText) findViewById(R.id.et_wareinmadd_totalMoney);

		et_discPrice = (EditText) findViewById(R.id.et_wareinmadd_discount_price);
		re_disPrice = (RelativeLayout) findViewById(R.id.re_wareinmadd_discount_price);
		// Shown by default; the permission check below may hide it again.
		re_disPrice.setVisibility(View.VISIBLE);

		imgBtn_warenumber = (ImageButton) findViewById(R.id.img_huohao);
		btn_save = (Button) findViewById(R.id.btn_wareinm_save);
		btn_common = (Button) findViewById(R.id.btn_wareinm_common);
		btn_commit = (Button) findViewById(R.id.btn_wareinm_commit);

		re_color = (RelativeLayout) findViewById(R.id.re_color);
		re_size = (RelativeLayout) findViewById(R.id.re_size);

		re_discount = (RelativeLayout) findViewById(R.id.re_discount);
		re_unitPrice = (RelativeLayout) findViewById(R.id.re_wareinm_add_price);
		re_totalMoney = (RelativeLayout) findViewById(R.id.re_wareinm_add_money);

		// 根据权限参数动态控制折扣、单价、总金额字段的显示
		if (TextUtils.isEmpty(qxpublic)) {
			// With no permission string, every price row is hidden and the button setup in the
			// else branch is skipped.
			re_discount.setVisibility(View.GONE);
			re_unitPrice.setVisibility(View.GONE);
			re_totalMoney.setVisibility(View.GONE);
			re_disPrice.setVisibility(View.GONE);
		} else {
			// qxpublic must be at least 21 characters long here, or charAt throws
			// StringIndexOutOfBoundsException.
			if (qxpublic.charAt(20) != '1') {
				re_discount.setVisibility(View.GONE);
				re_unitPrice.setVisibility(View.GONE);
				re_totalMoney.setVisibility(View.GONE);
				re_disPrice.setVisibility(View.GONE);
			}

			et_discount.setText(prov_discount);
			// Total money is only ever computed, never typed.
			et_totalMoney.setEnabled(false);

			qxparam = String.valueOf(qxpublic.charAt(20));
			// A flag of "1" shows the pay button, which saves in mode 2; any other value shows the
			// submit button, which asks for confirmation and then saves in mode 3.
			if (!qxparam.equals("1")) {
				btn_commit.setVisibility(View.VISIBLE);
				btn_commit.setText("提  交");
			} else {
				btn_common.setVisibility(View.VISIBLE);
				btn_common.setText("付  款");
			}

		}

	}

	private void setListener() {
		// Every listener is this activity, so afterTextChanged has to tell the three watched boxes
		// apart by which view holds focus.
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		re_color.setOnClickListener(this);
		re_size.setOnClickListener(this);
		btn_common.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		imgBtn_warenumber.setOnClickListener(this);
		et_discount.addTextChangedListener(this);
		et_discPrice.addTextChangedListener(this);
		et_discPrice.setFilters(new InputFilter[] { new MyInputFilter() });
		et_totalNumber.addTextChangedListener(this);
		// Leaving the code box starts a server lookup of the typed code through onFocusChange.
		et_huohao.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.re_color:
			String wareNoText = et_huohao.getText().toString();
			// A code typed but not yet looked up is looked up first, and the next tap opens the helper.
			if (!TextUtils.isEmpty(wareNoText) && !wareNoText.equalsIgnoreCase(wareno)) {
				onFocusChange(et_huohao, false);
			} else if (TextUtils.isEmpty(wareNoText) || null == wareId) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Colors depend on the ware, so the helper gets wareId; the pick comes back as
				// result 2.
				Intent colorIntent = new Intent(this, ColorHelpActivity.class);
				colorIntent.putExtra("wareid", wareId);
				startActivityForResult(colorIntent, 0);
			}

			break;

		case R.id.re_size:
			String wareNoText1 = et_huohao.getText().toString();
			if (!TextUtils.isEmpty(wareNoText1) && !wareNoText1.equalsIgnoreCase(wareno)) {
				onFocusChange(et_huohao, false);
			} else if (TextUtils.isEmpty(wareNoText1) || null == wareId) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Sizes likewise depend on the ware; the pick comes back as result 3.
				Intent sizeIntent = new Intent(this, SizeHelpActivity.class);
				sizeIntent.putExtra("wareid", wareId);
				startActivityForResult(sizeIntent, 0);
			}

			break;

		case R.id.img_huohao:
			String wareNoText2 = et_huohao.getText().toString();
			// Opens the code helper with whatever is typed and the supplier id; the pick comes
			// back as result 1.
			Intent codeIntent = new Intent(this, WarecodeHelpActivity.class);
			codeIntent.putExtra("wareno", wareNoText2);
			codeIntent.putExtra("provid", provid);
			codeIntent.putExtra("isVisible", true);
			startActivityForResult(codeIntent, 0);
			break;

		case R.id.btn_wareinm_save:
			// Mode 1 saves and stays, mode 2 saves then opens payment, and mode 3 is reached only
			// through the confirm dialog.
			save(1);
			break;

		case R.id.btn_wareinm_common:
			save(2);
			break;

		case R.id.btn_wareinm_commit:
			// isDataPrepared only checks the fields; save repeats those checks and also the code
			// lookup, so a confirmed submit can still stop there.
			if (isDataPrepared()) {
				showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 显示对话框
	 * 
	 * @param flag
	 *            对话框标志
	 * @param msg
	 *            提示信息
	 */
	public void showDialog(int flag, String msg) {
		// Not cancelable, so only the two buttons close it; confirming saves in mode 3, which
		// posts with statetag=1.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						save(3);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode, not requestCode, because every child screen is started with
		// request code 0. Results RESULT_OK and 6 are passed up to the caller and close this screen.
		// Results 1, 2 and 3 carry a picked ware code, color or size, and need data with that
		// extra or the cast and getters throw.
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			finish();
			break;
		case 6:
			setResult(6);
			finish();
			break;
		case 1:
			// The discount is reset with its watcher detached so this programmatic change does not
			// run afterTextChanged.
			et_discount.removeTextChangedListener(this);
			et_discount.setText(prov_discount);
			et_discount.addTextChangedListener(this);
			// The old total belongs to the previous ware.
			et_totalMoney.setText("");

			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_huohao.setText(warecode.getWareno());
			wareno = warecode.getWareno();
			wareId = warecode.getWareId();
			wareName = warecode.getWarename();
			retailsale = warecode.getRetailsale();
			entersale = warecode.getEnterSale();
			// Empty prices become "0" so the zero-price branches below and in afterTextChanged
			// take over.
			if (TextUtils.isEmpty(retailsale)) {
				retailsale = "0";
			}
			if (TextUtils.isEmpty(entersale)) {
				entersale = "0";
			}
			sizeId = warecode.getSizeid0();
			colorId = warecode.getColorid0();
			colorName = warecode.getColorname();
			sizeName = warecode.getSizename();
			// A ware with no default color or size leaves those labels showing what they showed
			// before.
			if (!TextUtils.isEmpty(colorId)) {
				tv_color.setText(colorName);
			}
			if (!TextUtils.isEmpty(sizeId)) {
				tv_size.setText(sizeName);
			}
			tv_wareName.setText(wareName);
			tv_wareUnit.setText(warecode.getUnits());
			// prov_pricetype must not be null here, or equals throws.
			if (prov_pricetype.equals("0")) {
				tv_unitPrice.setText(entersale);
			} else if (prov_pricetype.equals("1")) {
				tv_unitPrice.setText(retailsale);
			}

			String price2 = tv_unitPrice.getText().toString();
			String discount2 = et_discount.getText().toString();
			if (!TextUtils.isEmpty(price2) && !TextUtils.isEmpty(discount2)) {

				// A non-zero unit price gives the discounted price as unit price times discount,
				// e.g. 120 and 0.85 give 102; "0", "0.0" or "0.00" clears the box instead.
				if (!price2.equals("0") && !price2.equals("0.0") && !price2.equals("0.00")) {
					String disPrice = ArithUtils.mul(price2, discount2, 1);
					et_discPrice.removeTextChangedListener(this);
					et_discPrice.setText(disPrice);
					et_discPrice.addTextChangedListener(this);

				} else {
					et_discPrice.setText("");
				}
			}

			break;
		case 2:
			// A color or size pick changes only its own id and label; the price fields stay as
			// they are.
			Color color = (Color) data.getSerializableExtra("color");
			colorId = color.getColorId();
			colorName = color.getColorName();
			tv_color.setText(colorName);
			break;
		case 3:
			Size size = (Size) data.getSerializableExtra("size");
			sizeId = size.getSizeId();
			sizeName = size.getSizeName();
			tv_size.setText(sizeName);
			break;
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs for edits in the quantity, discount and discounted price boxes, including setText
		// calls while a watcher is attached.
		String text = s.toString();
		View rootview = getWindow().getDecorView();
		// The branch is chosen by the focused view's id, not by s, so text set into a box without
		// focus runs the focused box's branch with that text.
		int focusId = rootview.findFocus().getId();
		if (focusId == et_totalNumber.getId()) {
			String unitPrice = tv_unitPrice.getText().toString();
			String discount = et_discount.getText().toString();
			if (TextUtils.isEmpty(text)) {
				et_totalMoney.setText("");
			} else {

				// Quantities without a minus are cut to five characters, e.g. 123456 becomes
				// 12345, and the cursor is moved back to at most the new end.
				if (!text.contains("-")) {
					Editable editable = et_totalNumber.getText();
					int len = editable.length();
					if (len > 5) {
						int selEndIndex = Selection.getSelectionEnd(editable);
						String mStr = editable.toString();
						String newStr = mStr.substring(0, 5);
						et_totalNumber.setText(newStr);
						editable = et_totalNumber.getText();
						int newLen = editable.length();
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						Selection.setSelection(editable, selEndIndex);
					}
				}

				if (TextUtils.isEmpty(unitPrice) || TextUtils.isEmpty(discount)) {
					return;
				} else if (discount.equals(".") || text.equals("+") || text.equals("-") || discount.charAt(0) == '+' || discount.charAt(0) == '-') {
					return;
				} else {
					// Discounted price is unit price times discount, then money is discounted
					// price times quantity; e.g. 50 and 0.8 give 40, and 40 times 3 gives 120.
					if (!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")) {
						String disPrice = ArithUtils.mul(unitPrice, discount, 1);
						et_discPrice.removeTextChangedListener(this);
						et_discPrice.setText(disPrice);
						et_discPrice.addTextChangedListener(this);
						String money = ArithUtils.mul(disPrice, text, 2);
						et_totalMoney.setText(money);
					} else {
						// With a zero unit price the discount cannot set the price, so the typed
						// discounted price, or 0 when empty, times quantity gives the money.
						String disPrice = et_discPrice.getText().toString();
						if (TextUtils.isEmpty(disPrice)) {
							disPrice = "0";
						}
						String money = ArithUtils.mul(disPrice, text, 2);
						et_totalMoney.setText(money);
					}
				}
			}
		} else if (focusId == et_discount.getId()) {

			String totalNumber = et_totalNumber.getText().toString();
			String unitPrice = tv_unitPrice.getText().toString();
			// Discount edits do nothing until a unit price is known; an empty or lone-dot discount
			// clears the money.
			if (TextUtils.isEmpty(unitPrice)) {
				return;
			} else {
				if (TextUtils.isEmpty(text) || text.equals(".")) {
					et_totalMoney.setText("");
				} else {
					if (text.charAt(0) == '.') {
						Toast.makeText(this, "请输入正确的商品折扣格式！", Toast.LENGTH_SHORT).show();
						et_discount.setText("");
					} else {
						// Discount minus 10 must not be above zero, so 10 passes while 10.5 gives
						// 0.5 and is cleared.
						float f = Float.parseFloat(ArithUtils.sub(text, "10"));
						if (f > 0) {
							Toast.makeText(this, "请输入小于10的折扣", Toast.LENGTH_SHORT).show();
							et_discount.setText("");
						} else {
							// With a zero unit price nothing is derived from the discount.
							if (!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")) {
								et_discPrice.removeTextChangedListener(this);
								String disPrice = ArithUtils.mul(unitPrice, text, 1);
								et_discPrice.setText(disPrice);
								et_discPrice.addTextChangedListener(this);
								if (TextUtils.isEmpty(totalNumber)) {
									return;
								} else {
									// A quantity that is only a sign cannot be multiplied, so it
									// is cleared.
									if (totalNumber.equals("+") || totalNumber.equals("-")) {
										Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
										et_totalNumber.setText("");
									} else {
										String money = ArithUtils.mul(disPrice, totalNumber, 2);
										et_totalMoney.setText(money);
									}
								}
							}
						}
					}
				}
			}

		} else if (focusId == et_discPrice.getId()) {
			String totalNumber = et_totalNumber.getText().toString();
			String unitPrice = tv_unitPrice.getText().toString();
			if (TextUtils.isEmpty(unitPrice)) {
				return;
			} else {
				if (!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")) {
					// Clearing the discounted price restores the supplier discount and clears the
					// money.
					if (TextUtils.isEmpty(text)) {
						et_discount.removeTextChangedListener(this);
						et_discount.setText(prov_discount);
						et_discount.addTextChangedListener(this);
						et_totalMoney.setText("");
					} else if (!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")) {
						et_discount.removeTextChangedListener(this);
						// The discount is derived back as discounted price divided by unit price,
						// e.g. 40 on a price of 50 gives 0.8; the watcher stays off until after
						// setText so this update does not run this branch again.
						String discount = ArithUtils.div(text, unitPrice);
						float f = Float.parseFloat(ArithUtils.sub(discount, "10"));
						if (f > 0) {
							Toast.makeText(this, "请输入小于10的折扣", Toast.LENGTH_SHORT).show();
							et_discount.setText("");
							et_discount.addTextChangedListener(this);
						} else {
							et_discount.setText(discount);
							et_discount.addTextChangedListener(this);
							if (TextUtils.isEmpty(totalNumber)) {
								et_totalMoney.setText("");
								return;
							} else {
								if (totalNumber.equals("+") || totalNumber.equals("-")) {
									Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
									et_totalNumber.setText("");
								} else {
									// Money here uses the typed discounted price directly rather
									// than the derived discount.
									String money = ArithUtils.mul(text, totalNumber, 2);
									et_totalMoney.setText(money);
								}
							}
						}
					} else {
						if (TextUtils.isEmpty(totalNumber)) {
							et_totalMoney.setText("");
						} else {
							if (totalNumber.equals("+") || totalNumber.equals("-")) {
								Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
								et_totalNumber.setText("");
							} else {
								String money = ArithUtils.mul(text, totalNumber, 2);
								et_totalMoney.setText(money);
							}
						}
					}
				} else {
					// With a zero unit price there is no ratio to derive, so the discount is set
					// to "1" and the discounted price, 0 when empty, times quantity gives the
					// money.
					et_discount.removeTextChangedListener(this);
					et_discount.setText("1");
					et_discount.addTextChangedListener(this);
					if (TextUtils.isEmpty(text)) {
						text = "0";
					}
					if (TextUtils.isEmpty(totalNumber)) {
						et_totalMoney.setText("");
					} else {
						if (totalNumber.equals("+") || totalNumber.equals("-")) {
							Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
							et_totalNumber.setText("");
						} else {
							String money = ArithUtils.mul(text, totalNumber, 2);
							et_totalMoney.setText(money);
						}
					}
				}
			}
		}
	}

	/**
	 * 保存之前判断 全部完成时返回true,否则返回false
	 */
	private boolean isDataPrepared() {
		// Checks follow the screen order and stop at the first missing field, showing only that
		// prompt; only the exact text "0" counts as a zero quantity, and disPrice is refreshed as
		// a side effect.
		boolean prepared = false;
		String wareNo = et_huohao.getText().toString();
		String colorname = tv_color.getText().toString();
		String sizename = tv_size.getText().toString();
		String totalNumber = et_totalNumber.getText().toString();
		String unitPrice = tv_unitPrice.getText().toString();
		String wareUnit = tv_wareUnit.getText().toString();
		String discount = et_discount.getText().toString();
		String totalMoney = et_totalMoney.getText().toString();
		disPrice = et_discPrice.getText().toString();

		if (TextUtils.isEmpty(wareNo)) {
			Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(colorname)) {
			Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(sizename)) {
			Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
			Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(unitPrice)) {
			Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(discount)) {
			Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(totalMoney)) {
			Toast.makeText(this, "总金额不可为空", Toast.LENGTH_SHORT).show();
		} else {
			prepared = true;
		}
		return prepared;
	}

	/**
	 * 保存数据
	 */
	private void save(final int mode) {
		// Screen values are copied into finals on the UI thread so the worker posts what was shown
		// at tap time; the ids come from the fields instead.
		final String wareNo = et_huohao.getText().toString();
		String colorname = tv_color.getText().toString();
		String sizename = tv_size.getText().toString();
		final String totalNumber = et_totalNumber.getText().toString();
		final String unitPrice = tv_unitPrice.getText().toString();
		final String wareUnit = tv_wareUnit.getText().toString();
		final String discount = et_discount.getText().toString();
		final String totalMoney = et_totalMoney.getText().toString();
		disPrice = et_discPrice.getText().toString();

		if (TextUtils.isEmpty(wareNo)) {
			Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
		} else if (!wareNo.equalsIgnoreCase(wareno)) {
			// A code typed but not yet looked up is looked up first, as leaving its box does, and
			// the next tap saves it. Case is not compared, as the lookup shows the server's.
			onFocusChange(et_huohao, false);
		} else if (TextUtils.isEmpty(colorname)) {
			Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(sizename)) {
			Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
			Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(unitPrice)) {
			Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(discount)) {
			Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(totalMoney)) {
			Toast.makeText(this, "总金额不可为空", Toast.LENGTH_SHORT).show();
		} else {
			// Each tap that passes the checks starts a new thread for the request.
			new Thread(new Runnable() {
				private String url;
				String id = null;

				@Override
				public void run() {
					// showProgressBar posts to the UI thread, so the dialog may appear after the
					// request has started.
					showProgressBar();
					key = SingatureUtil.getSingature(epid);
					// The signature is recomputed per request; mode 3 adds statetag=1, the only
					// difference in the URL between modes.
					url = Constants.HOST + "action=addwareinm&accid=" + accid + "&noteno=" + noteNumber + "&lastop=" + Uri.encode(epname) + key;
					if (mode == 3) {
						url += "&statetag=1";
					}
					URI uri = URI.create(url);
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();

					// Ids come from the last resolved ware and picks; amount, prices, discount and
					// money are the screen text.
					formparams.add(new BasicNameValuePair("TXT_wareid", wareId));
					formparams.add(new BasicNameValuePair("TXT_colorid", colorId));
					formparams.add(new BasicNameValuePair("TXT_sizeid", sizeId));
					formparams.add(new BasicNameValuePair("TXT_amount", totalNumber));
					formparams.add(new BasicNameValuePair("TXT_price0", unitPrice));
					formparams.add(new BasicNameValuePair("TXT_price", disPrice));
					formparams.add(new BasicNameValuePair("TXT_discount", discount));
					formparams.add(new BasicNameValuePair("TXT_curr", totalMoney));

					try {
						String response = HttpUtils.post(uri, formparams);
						JSONObject json = new JSONObject(response);
						String jsonText = json.toString();
						// Any response whose JSON text contains syserror is handled as a server
						// error through ShowDialog, whatever other keys it has.
						if (jsonText.contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(WareinmAddActivity.this, accid, accname, syserror);
								}
							});
						} else {
							// A result of 1 is success; otherwise msg is toasted. A missing key or
							// a non-numeric result throws and ends in the catch.
							int result = Integer.parseInt(json.getString("result"));
							id = json.getString("msg");
							if (result == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										// Quantity is cleared with its watcher off so nothing is
										// recalculated; the size is cleared for the next line
										// while ware, color and prices stay.
										et_totalNumber.removeTextChangedListener(WareinmAddActivity.this);
										et_totalNumber.setText("");
										et_totalNumber.addTextChangedListener(WareinmAddActivity.this);
										et_totalMoney.setText("");
										tv_size.setText("");

									}
								});

								Wareinm wareinm = new Wareinm(id, noteNumber, accid, wareId, colorId, sizeId, totalNumber, discount, unitPrice, totalMoney, wareNo, wareName, colorName, sizeName);
								wareinm.setWareunit(wareUnit);

								// The payment screen's result comes back through onActivityResult,
								// where RESULT_OK or 6 closes this screen too.
								if (mode == 2) {
									// Hands the note and its header values to the payment screen.
									Intent intent = new Intent(WareinmAddActivity.this, WareinhPayActivity.class);
									intent.putExtra("noteid", note[0]);
									intent.putExtra("noteno", noteNumber);
									intent.putExtra("provid", provid);
									intent.putExtra("houseid", houseId);
									intent.putExtra("handno", handno);
									intent.putExtra("flag", flag);
									intent.putExtra("remark", remark);
									intent.putExtra("where", 1);
									startActivityForResult(intent, 0);
								} else if (mode == 3) {
									// Submit closes with result 6, the same code onActivityResult
									// passes upward.
									setResult(6);
									finish();
								} else {
									// Mode 1 reports RESULT_OK but stays open, so further lines can be
									// added.
									setResult(RESULT_OK);

								}

							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(WareinmAddActivity.this, "" + id, Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});

							}
						}

					} catch (Exception e) {
						// Network, parse and missing-key failures all end here with one generic
						// network message.
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (dialog != null && dialog.isShowing()) {
									dialog.cancel();
									dialog = null;

								}
								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
						Log.v("info", ".....json解析出现问题....." + id);
					}
				}
			}).start();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only losing focus starts a lookup; wareno is taken from the box before the request, so
		// onClick and save treat the code as looked up even while it is still pending.
		if (!hasFocus) {
			wareno = et_huohao.getText().toString();
			if (!TextUtils.isEmpty(wareno)) {
				getWareInfo();
			}
		}

	}

	private void getWareInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new thread; the ware fields are written here and read on the UI
				// thread.
				key = SingatureUtil.getSingature(epid);
				showProgressBar();
				// Asks for the listed columns of the ware whose code matches, with the code
				// URL-encoded.
				String url = Constants.HOST + "action=getwarecodebyno" + "&accid=" + accid + key + "&wareno=" + Uri.encode(wareno) + "&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.colorid0,a.sizeid0,d.colorname,e.sizename";

				// 此处获取网络时，可能会出现无网络的情况 使用try/catch进行捕获
				try {
					URI uri = URI.create(url);
					String response = HttpUtils.get(uri);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareinmAddActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int total = Integer.parseInt(json.getString("total"));
						if (total >= 1) {
							JSONArray array = json.getJSONArray("rows");
							// Only the first row is used when several match.
							JSONObject obj = array.getJSONObject(0);
							wareId = obj.getString("WAREID");
							final String wareno = obj.getString("WARENO");
							final String warename = obj.getString("WARENAME");
							final String units = obj.getString("UNITS");
							retailsale = obj.getString("RETAILSALE");
							entersale = obj.getString("ENTERSALE");
							// Color and size are taken only when their keys appear in the row's
							// text; otherwise the earlier values remain.
							if (obj.toString().contains("COLORID0")) {
								colorId = obj.getString("COLORID0");
								colorName = obj.getString("COLORNAME");
							}
							if (obj.toString().contains("SIZEID0")) {
								sizeId = obj.getString("SIZEID0");
								sizeName = obj.getString("SIZENAME");

							}
							if (TextUtils.isEmpty(retailsale)) {
								retailsale = "0";
							}
							if (TextUtils.isEmpty(entersale)) {
								entersale = "0";
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Same price choice and discounted price calculation as after
									// a helper pick in onActivityResult.
									if (prov_pricetype.equals("0")) {
										tv_unitPrice.setText(entersale);
									} else if (prov_pricetype.equals("1")) {
										tv_unitPrice.setText(retailsale);
									}
									// Shows the server's spelling of the code; this local wareno
									// shadows the field, which keeps the typed text.
									et_huohao.setText(wareno);
									tv_wareName.setText(warename);
									tv_wareUnit.setText(units);
									et_totalMoney.setText("");
									et_discount.removeTextChangedListener(WareinmAddActivity.this);
									et_discount.setText(prov_discount);
									et_discount.addTextChangedListener(WareinmAddActivity.this);
									// The labels are set even when the row had no color or size,
									// using whatever names are still held.
									tv_color.setText(colorName);
									tv_size.setText(sizeName);

									String price2 = tv_unitPrice.getText().toString();
									String discount2 = et_discount.getText().toString();
									if (!TextUtils.isEmpty(price2) && !TextUtils.isEmpty(discount2)) {

										if (!price2.equals("0") && !price2.equals("0.0") && !price2.equals("0.00")) {
											String disPrice = ArithUtils.mul(price2, discount2, 1);
											et_discPrice.removeTextChangedListener(WareinmAddActivity.this);
											et_discPrice.setText(disPrice);
											et_discPrice.addTextChangedListener(WareinmAddActivity.this);

										} else {
											et_discPrice.setText("");
										}
									}

									if (dialog != null && dialog.isShowing()) {
										dialog.cancel();
										dialog = null;
									}

								}
							});
						} else {
							// Cleared so save looks the code up again rather than keep the last ware.
							wareno = null;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(WareinmAddActivity.this, "无此商品货号记录", Toast.LENGTH_SHORT).show();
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
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
								dialog = null;
							}
						}
					});

				}
			}
		}).start();

	}

	/**
	 * Reuses the held dialog, else creates one with LoadingDialog; posting to the UI thread lets
	 * worker threads call it.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(WareinmAddActivity.this);
					dialog.show();
				}
			}
		});
	}
}
