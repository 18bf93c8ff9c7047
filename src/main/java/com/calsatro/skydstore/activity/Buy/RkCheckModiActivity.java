/*
 * Edits the price of one stock-in record. It loads the record from the launching intent and shows
 * its fields, then keeps discount, deal price and total amount in step as the user types into
 * either box. Save checks the boxes and asks for confirmation, then posts the change on a worker
 * thread. On success it returns to the caller either code 5 with the query state and date range,
 * or code 4 with the new discount, total and list position, chosen by the first checkbox.
 */
package com.calsatro.skydstore.activity.Buy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.domain.PriceCalcultion;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 入库查询价格修改
 */
public class RkCheckModiActivity extends BaseActivity {
	private ImageButton backBtn;// 返回键
	private Button saveBtn;
	private EditText et_discount;
	private EditText et_afterprice;
	private TextView warenoTxt; //进货单号
	private TextView wareNameTxt;// 商品名称
	private TextView wareNumberTxt; //购买数量
	private TextView warePriceTxt;// 商品单价
	private TextView waremoneyTxt; // 商品总额
	private CheckBox cb_iswarePrice,cb_isdetailPrice;
	private Dialog dialog; // 加载框
	private Intent intent;
	/**
	 * Filled from the intent in initView; on save, noteno, warename, number and price are read
	 * back from the screen, so the request uses what is displayed.
	 */
	private String id,wareid,noteno,warename,number,price, wareno,starttime,endtime,stat,newstat;
	private String afterprice,enterprice;
	private String discount, curr; // 折扣，总金额

	/**
	 * Also picks the result code sent back after a successful save: "1" gives code 5, "0" gives
	 * code 4.
	 */
	private String tkbj = "0"; //勾选 cb_iswarePrice 时为1，否则为0
	private String zlbj = "0"; //勾选 cb_isdetailPrice 时为1，否则为0
	/**
	 * Row index passed in by the caller (0 if absent); it is returned unchanged with result code
	 * 4.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rk_check_modi);
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 不自动弹出软键盘
		// Views are filled before the watchers are attached, so the initial setText calls do not
		// trigger any recalculation.
		initView();
		setListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		Intent it = getIntent();
		endtime = it.getStringExtra("endtime");
		starttime = it.getStringExtra("starttime");
		position = it.getIntExtra("position",0);
		stat = it.getStringExtra("stat");
		newstat = it.getStringExtra("newstat");

		// The caller must pass this extra; without it the getter calls below would throw.
		PriceCalcultion pc = (PriceCalcultion) it.getSerializableExtra("PriceCalcultion");
		id = pc.getId();
		wareid = pc.getWareid();
		noteno = pc.getNoteno();
		warename = pc.getWarename();
		number = pc.getAmount();
		price = pc.getPrice0();
		discount = pc.getDiscount();
		afterprice = pc.getPrice();
		curr = pc.getCurr();
		wareno = pc.getWareno();
		enterprice = pc.getEntersale();

		backBtn = (ImageButton) findViewById(R.id.btn_back_gv_m);
		saveBtn = (Button) findViewById(R.id.btn_save_gv_m);
		warenoTxt = (TextView) findViewById(R.id.edt_name_gv_m);
		wareNameTxt = (TextView) findViewById(R.id.tv_startTime_zb);
		TextView tv_wareno= (TextView) findViewById(R.id.tv_startTime_zb2);
		TextView tv_entersale= (TextView) findViewById(R.id.tv_enter_price_money);
		wareNumberTxt= (TextView) findViewById(R.id.endtime);
		warePriceTxt = (TextView) findViewById(R.id.r14_price);
		waremoneyTxt = (TextView) findViewById(R.id.tv_startTime_money);
		et_discount = (EditText) findViewById(R.id.edt_name_gv_aa);
		et_afterprice = (EditText) findViewById(R.id.edt_name_gv_zk);
		cb_iswarePrice = (CheckBox) findViewById(R.id.cb_emp_modi_isLogin);
		cb_isdetailPrice = (CheckBox) findViewById(R.id.cb_empl_modi_forbidden);


		tv_wareno.setText(wareno);
		tv_entersale.setText(ArithUtils.format(0,enterprice));
		warenoTxt.setText(noteno);
		wareNameTxt.setText(warename);
		wareNumberTxt.setText(number);
		warePriceTxt.setText(ArithUtils.format(0,price));
		waremoneyTxt.setText(ArithUtils.format(0,curr));
		et_discount.setText(ArithUtils.format(1,discount));
		et_afterprice.setText(ArithUtils.format(0,afterprice));
	}

	/**
	 * The activity itself handles clicks and text changes for both boxes; afterTextChanged tells
	 * the boxes apart by which view has focus.
	 */
	private void setListener() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		et_discount.addTextChangedListener(this);
		et_afterprice.addTextChangedListener(this);
	}

	// 输入框文本变化
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 声明当前页面的根视图
		View rootview = getWindow().getDecorView();
		// 获取当前焦点所在视图的ID
		int focusId = rootview.findFocus().getId();
		// 售价的输入框监听
		if (focusId == et_afterprice.getId()) {
			// Keeps at most two decimals, e.g. "12.345": the dot is at index 2, 6-1-2 = 3 > 2, so
			// the text is cut to index 5, giving "12.34", and the cursor goes to the end.
			if (s.toString().contains(".")) {
				// 小数点后最多保留两位
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 3);
					et_afterprice.setText(s);
					et_afterprice.setSelection(s.length());
				}
			}
			// substring(0) is the whole trimmed text, so this matches only a lone "." and turns it
			// into "0." with the cursor after it.
			if ((s.toString().trim()).substring((0)).equals(".")) {
				s = "0" + s;
				et_afterprice.setText(s);
				et_afterprice.setSelection(2);
			}
			// A leading zero may only be followed by a dot, e.g. "05" is reset to "0"; the setText
			// calls here re-enter the watcher with the corrected text.
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1) {

				if (!(s.toString().substring(1, 2)).equals(".")) {
					et_afterprice.setText(s.subSequence(0, 1));
					et_afterprice.setSelection(1);
					return;
				}
			}
		}


	}

	/**
	 * Recomputes the dependent fields from whichever box has focus. Programmatic updates detach
	 * the watcher from the box they write to: with focus unchanged, the written text would
	 * otherwise be routed back into the focused box's branch and read as the wrong quantity.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		String b1, b2;
		// 声明当前页面的根视图
		View rootview = getWindow().getDecorView();
		// 获取当前焦点所在视图的ID
		int focusId = rootview.findFocus().getId();

		// 判断根据售价还是折扣进行计算
		if (focusId == et_discount.getId()) {
			// 根据折扣计算总金额，成交售价

			String unitPrice = warePriceTxt.getText().toString();
			// Without a unit price there is nothing to compute from.
			if (TextUtils.isEmpty(unitPrice))
				return;

			// 折扣为空
			if (TextUtils.isEmpty(str) || str.equals(".")) {
				// An empty or lone "." discount zeroes the total but leaves the deal price as it
				// was.
				waremoneyTxt.setText("0.00");
			} else {

				// The first character must be a digit of 0 or 1, so "0.85" passes while ".5" and
				// "2" are cleared with a message.
				if (str.charAt(0) == '.') {
					Toast.makeText(this, "请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
					et_discount.setText("");
				} else if (Integer.parseInt(Character.toString(str.charAt(0))) > 1) {
					et_discount.setText("");
					Toast.makeText(this, "请输入小于1.00的折扣", Toast.LENGTH_SHORT)
							.show();
				} else {

					// With a zero unit price no deal price can be derived from a discount, so
					// nothing is recalculated. Otherwise, e.g. unit price 100 and discount 0.8
					// give a deal price of 80, and 80 × 3 items gives a total of 240.
					if (unitPrice.equals("0") || unitPrice.equals("0.0")
							|| unitPrice.equals("0.00") ) {

					} else {
						// 计算成交售价 = 单价*折扣
						b2 = ArithUtils.mul(unitPrice, str, 1);
						// 在填充监听事件发生前先移除
						et_afterprice.removeTextChangedListener(this);
						// 成交售价
						et_afterprice.setText(b2);
						// 添加成监听事件
						et_afterprice.addTextChangedListener(this);
						// 计算总金额
						b1 = ArithUtils.mul(b2, number, 2);

						waremoneyTxt.setText(b1);
					}
				}
			}
		} else if (focusId == et_afterprice.getId()) {

			String unitPrice = warePriceTxt.getText().toString();
			if (TextUtils.isEmpty(unitPrice))
				return;

			// 判断是否为零
			if (unitPrice.equals("0") || unitPrice.equals("0.0") ||
					unitPrice.equals("0.00") ) {
				// With a zero unit price the discount is forced to 1 and the total is simply deal
				// price × quantity; an empty deal price counts as 0.
				et_discount.removeTextChangedListener(this);
				et_discount.setText("1");
				et_discount.addTextChangedListener(this);
				// 成交售价
				if (TextUtils.isEmpty(str)) {
					str = "0";
				}
				// 总金额
				b1 = ArithUtils.mul(str, number, 2);

				waremoneyTxt.setText(b1);
				return;
			}
			// 成交售价为空
			if (TextUtils.isEmpty(str)) {
				// 先移除对EditText的监听
				et_discount.removeTextChangedListener(this);
				// 折扣置零
				et_discount.setText("0");
				et_discount.addTextChangedListener(this);

				// 总金额清零
				waremoneyTxt.setText("0.00");

			} else {
				// 先移除对EditText的监听
				et_discount.removeTextChangedListener(this);
				// The discount is the deal price divided by the unit price, e.g. 80 / 100 = 0.8,
				// and the total is 80 × 3 = 240.
				b2 = ArithUtils.div(str, unitPrice);
				et_discount.setText(b2);
				et_discount.addTextChangedListener(this);
				// 总金额
				b1 = ArithUtils.mul(str, number, 2);
				waremoneyTxt.setText(b1);
			}
		}
	}




	/**
	 * Checks run in order: discount empty, discount ".", then deal price empty. Each failure shows
	 * its own message and stops there.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == backBtn.getId()) {//返回
			finish();
		} else if (v.getId() == saveBtn.getId()) { //保存
			// 先做非空判断
			noteno=warenoTxt.getText().toString().trim();
			warename=wareNameTxt.getText().toString().trim();
			number=wareNumberTxt.getText().toString().trim();
			price=warePriceTxt.getText().toString().trim();

			// The total is read from the label, so result code 4 returns the recalculated amount
			// rather than the original one.
			curr=waremoneyTxt.getText().toString().trim();
			discount=et_discount.getText().toString().trim();
			afterprice=et_afterprice.getText().toString().trim();
			if (TextUtils.isEmpty( discount)) {
				Toast.makeText(getApplicationContext(), "请输入折扣！", Toast.LENGTH_SHORT)
						.show();
			} else if ( discount.equals(".")) {
				Toast.makeText(getApplicationContext(), "请输入正确格式！",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(afterprice)) {
				Toast.makeText(getApplicationContext(), "请输入单价！", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Both flags are captured from the checkboxes at tap time, before the dialog, and
				// are later sent as tkbj and zlbj.
				if (cb_iswarePrice.isChecked()) {
					tkbj = "1";
				}else {
					tkbj = "0";
				}
				if (cb_isdetailPrice.isChecked()) {
					zlbj = "1";
				}else {
					zlbj = "0";
				}
				// Not cancelable, so only the two buttons close it; "取消" does nothing, and
				// modify() runs only on "确定".
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false);
				builder.setMessage("是否确定更新价格?").setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						modify();
					}
				});
				builder.create().show();
			}

		}
	}

	/**
	 * 开启加载框
	 */
	private void showProgressBar() {
		// Runs on the UI thread because it is called from the worker thread; one dialog instance
		// is created once and reused on later saves.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) { // 加载框
					dialog = LoadingDialog.getLoadingDialog(RkCheckModiActivity.this);// 开启加载对话框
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
	 * 修改信息
	 */
	private void modify() {
		// The network call runs off the main thread. showProgressBar posts its runnable first, so
		// the dialog field is set before any later posted runnable calls dismiss.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", id);
					jsonObject.put("noteno", noteno);
					jsonObject.put("wareid", wareid);
					jsonObject.put("price", afterprice);
					jsonObject.put("discount", discount);
					jsonObject.put("tkbj", tkbj);
					jsonObject.put("zlbj", zlbj);
					jsonObject.put("maxdate", endtime);
					jsonObject.put("mindate", starttime);

					String response = HttpUtils.doPost("updatewareincheck", jsonObject, 0);

					final JSONObject json = new JSONObject(response);

					// A "syserror" key takes precedence; only without it are "result" and "msg"
					// read, and result 1 means success.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						// 显示错误信息，在UI线程上运行
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										RkCheckModiActivity.this, "", "", syserror);
								dialog.dismiss();
							}
						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");

						if (result == 1) { // 成功
							// 操作成功，需要结束加载对话框，在UI线程上运行
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(RkCheckModiActivity.this,
											"修改成功", Toast.LENGTH_SHORT)
											.show();
									// Code 5 returns stat, newstat and the date range; code 4
									// returns the discount under "accunt", the total under
									// "money", and the row position.
									if (tkbj.equals("1")) {
										// 返回结果给上一页面
										Bundle bundle = new Bundle();
										intent = new Intent();
										bundle.putString("newstat", newstat);
										bundle.putString("stat", stat);
										bundle.putString("starttime", starttime);
										bundle.putString("endtime", endtime);

										intent.putExtras(bundle);
										setResult(5, intent);
										// 关闭掉这个Activity
										finish();
									} else if (tkbj.equals("0")) {
										// 返回结果给上一页面
										Bundle bundle = new Bundle();
										intent = new Intent();
										bundle.putString("accunt", discount);
										bundle.putString("money", curr);
										bundle.putInt("position",position);

										intent.putExtras(bundle);
										setResult(4, intent);
										// 关闭掉这个Activity
										finish();
									}
									// finish() does not end this runnable, so the dialog is still
									// dismissed after the result is set.
									dialog.dismiss();
								}
							});
						} else { // 失败
							// 操作失败，结束加载对话框，在UI线程上运行
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(RkCheckModiActivity.this, msg,
											Toast.LENGTH_LONG).show();
									dialog.dismiss();
								}
							});
						}
					}
				} catch (Exception e) {
					// Any failure, including an unparsable response or a missing key, ends up here
					// and shows the network message.
					e.printStackTrace();
					// 操作失败，结束加载对话框，在UI线程上运行
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(RkCheckModiActivity.this,
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_LONG).show();
							dialog.dismiss();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 定精度，以后的数字四舍五入。
	 *
	 * @param v1
	 *            被除数
	 * @param v2
	 *            除数
	 * @param scale
	 *            表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */
	public static Double div(Double v1, Double v2, int scale) {
		// A negative scale is rejected. The quotient is rounded half-up to scale places, e.g.
		// div(1.0, 3.0, 2) gives 0.33. The operands go through toString so that BigDecimal sees
		// the short decimal form rather than the exact binary value, and a zero divisor makes
		// BigDecimal throw ArithmeticException.
		if (scale < 0) {
			throw new IllegalArgumentException(
					"The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		return new Double(b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP)
				.doubleValue());
	}

	/**
	 * 提供（相对）精确的乘法运算。
	 *
	 * @param v1
	 *            被乘数
	 * @param v2
	 *            乘数
	 * @return 两个参数的积
	 */
	public static Double mul(Double v1, Double v2) {
		// Multiplies exactly on the decimal strings before converting back, e.g. mul(0.1, 3.0)
		// gives 0.3 rather than the double product 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(v1.toString());
		BigDecimal b2 = new BigDecimal(v2.toString());
		return new Double(b1.multiply(b2).doubleValue());
	}
}
