/*
 * Shows one ware as a grid of editable quantities, with sizes as rows and colours as columns,
 * loads it from the server and writes it back. onCreate reads session ids from MainActivity and
 * the Kcjgfx extra. initView fills the header, then getGuestIdAndPosition fetches colours, sizes
 * and amounts on a worker thread and hands them to addView on the UI thread. afterTextChanged
 * keeps the column subtotals, total quantity and total money in step with the cells. The submit
 * button posts the filled cells and returns the new totals to the caller; listEt is size-major, so
 * cell (size i, colour j) sits at index i*listColor.size()+j.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PurchaseorderDoneDetailActivity extends BaseActivity{

	private LinearLayout ll_color, ll_size, ll_amount;
	private AQuery aQuery;
	private Context mContext;
	private String accid, accname;
	private String epid, epname;
	private String key;
	private String omid;
	private String wareallcurr;
	private String value;
	private int position;
	/**
	 * Rows of {colorid, colorname, sizename, sizeid, amount} built on each submit; they are
	 * cleared first so a resubmit does not add to the previous rows.
	 */
	private List<String[]> list4 = new ArrayList<String[]>();
	private List<Color> listColor = new ArrayList<Color>();
	private List<Size> listSize = new ArrayList<Size>();
	/**
	 * Server rows of {sizeid, colorid, amount}; addView uses them to pre-fill the cell that
	 * matches each size and colour pair.
	 */
	private List<String[]> listKc = new ArrayList<String[]>();
	/**
	 * Grid cells in the order addView creates them, size-major; the index arithmetic in addView,
	 * afterTextChanged and the submit loop all depend on that order.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();
	private int page = 1;
	/**
	 * currmoney is the unit price parsed from wareallcurr; it stays 0 when the ware has no sizes
	 * and no colours, and the total money then shows 0.00.
	 */
	private double currmoney = 0, currmoney2 = 0;
	private JSONArray orderlist = new JSONArray();
	private RelativeLayout re_discount, re_unitPrice;// 折扣，单价
	private TextView et_totalNumber, warenameTxt;// 总数量
	private TableLayout table;
	/**
	 * Total quantity read at submit; sum2 - sum4 gives the change from the pre-filled quantity,
	 * e.g. 8 - 5 = 3.
	 */
	private int sum2 = 0;
	private TextView pmoneyTxt, allmoneyTxt;
	/**
	 * When equal to 1, addView stops cells from taking focus by touch; it starts at 0.
	 */
	private int tag = 0;
	private String wareid, wareno, warename, msg;
	private int sum4 = 0;
	private Kcjgfx jgfx;
	private String cthouseid;
	private LinearLayout ll_quick_input;
	private Dialog dialog;
	private DecimalFormat myformat;
	private String str;
	private Intent intent = new Intent();
	private String sum3;
	/**
	 * Original total money from jgfx.getNumberRatio(); on success it is subtracted from the new
	 * total to give sum5.
	 */
	private String curr;
	private LinearLayout linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_purchaseorders_malldetail);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager
				.setStatusBarTintResource(R.color.common_title);
		MyApplication.listActivity.add(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mContext = this;
		aQuery = new AQuery(this);
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		key = SingatureUtil.getSingature(epid);
		cthouseid = getIntent().getStringExtra("cthouseid");
		position = getIntent().getIntExtra("position", 0);
		// jgfx must be supplied by the caller: initView reads its fields, and getRetailRadio()
		// gives the wareid used by both requests.
		jgfx = (Kcjgfx) getIntent().getSerializableExtra("jgfx");
		wareid = jgfx.getRetailRadio();
		myformat = new DecimalFormat("0.00");
		// initView must run before the fetch, because the fetch callback writes to pmoneyTxt,
		// ll_quick_input and the grid layouts.
		initView();
		getGuestIdAndPosition();
		initListener();
	}

	/**
	 * 根据商品编号获取尺码，颜色
	 */
	private void getGuestIdAndPosition() {

		// The network call runs off the main thread, and every view change from here is posted
		// back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// showProgressBar posts to the UI queue, so the dialog is shown before any later
				// dismiss that is posted after it.
				showProgressBar();

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("page", page);
					// Asks for a single page of up to 1000 rows, and page is always 1 here.
					jsonObject.put("rows", "1000");
					jsonObject.put("wareid", wareid);
					jsonObject.put("cthouseid", cthouseid);

					String response = HttpUtils
							.doPostBuy("getcityorderbywareid",
									jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// A syserror key is handled before result is read and is shown in a prompt
					// dialog.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog
										.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										PurchaseorderDoneDetailActivity.this,
										"", "", syserror);
							}
						});
					} else {

						// A result that is not a number throws into the catch below, which shows
						// the network toast.
						int result = Integer.parseInt(json.getString("result"));
						if (result == 1) {
							 wareallcurr = json.getString("CITYSALE");// 商品售价
							JSONArray colorarray = json.getJSONArray("colorlist");
							JSONArray sizearray = json.getJSONArray("sizelist");
							JSONArray kclistarray = json
									.getJSONArray("amountlist");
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
							for (int i = 0; i < kclistarray.length(); i++) {
								JSONObject obj = kclistarray.getJSONObject(i);
								String sizeid = obj.getString("SIZEID");
								String colorid = obj.getString("COLORID");
								// AMOUNT is normalised by BookUtility.getStringMoney and then
								// becomes the text of a grid cell.
								String amount = BookUtility.getStringMoney(obj
										.getString("AMOUNT"));
								String[] kclist = { sizeid, colorid, amount };
								listKc.add(kclist);
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The price is parsed and shown only when at least one size or
									// colour exists; otherwise currmoney keeps its old value.
									if (listSize.size() != 0 || listColor.size() != 0) {
										ll_quick_input.setVisibility(View.VISIBLE);
										currmoney = Double.valueOf(wareallcurr);
										DecimalFormat df = new DecimalFormat(
												"#0.00");
										pmoneyTxt
												.setText(df.format(Double
														.parseDouble(wareallcurr)));
									}
									// addView runs even with empty lists; the grid then gets only
									// the subtotal header cell.
									addView();
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"\u83b7\u53d6\u5546\u54c1\u5c3a\u7801,\u989c\u8272\u5931\u8d25\uff01",
											Toast.LENGTH_SHORT).show();
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					// Any failure, including JSON parsing, ends with the dialog dismissed and a
					// long toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),
									"\u60a8\u7684\u7f51\u7edc\u4e0d\u4f73\uff0c\u8bf7\u68c0\u67e5\u8fde\u63a5\u662f\u5426\u6b63\u5e38",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}


	/**
	 * 事件监听
	 */
	private void initListener() {
		((AQuery)aQuery.id(R.id.btn_back_gv_m)).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((AQuery)aQuery.id(R.id.btn_warem_quickadd_del_all)).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新提交时不重复累加上次的数据
				list4.clear();
				// A fresh array, so each request carries only the cells read for this submit.
				orderlist = new JSONArray();
				// ii walks listEt in the same size-then-colour order used to create the cells,
				// which keeps each EditText paired with its size and colour.
				int ii = 0;
				for (int i = 0; i < listSize.size(); i++) {
					Size size = listSize.get(i);
					for (int j = 0; j < listColor.size(); j++) {
						Color color = listColor.get(j);
						EditText et = listEt.get(ii);
						ii = ii + 1;
						String colorid = color.getColorId();
						String colorname = color.getColorName();
						String sizeid = size.getSizeId();
						String sizename = size.getSizeName();
						String amount = et.getText().toString();
						// Cells whose size or colour name is empty are skipped and never sent.
						if (TextUtils.isEmpty(sizename)
								|| TextUtils.isEmpty(colorname)) {
							continue;
						}
						String[] str = { colorid, colorname, sizename, sizeid,
								amount };
						list4.add(str);
					}
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						showProgressBar();
						try {

							for (int i = 0; i < list4.size(); i++) {
								String[] array = list4.get(i);
								String colorid = array[0];
								String s = array[1];
								String s1 = array[2];
								String sizeid = array[3];
								String amount = array[4];
								// Only cells with a colour id, a size id and typed text are sent;
								// blank cells that show just the hint 0 are left out, and the
								// amount goes as the typed string.
								if (colorid != null && !colorid.equals("")
										&& sizeid != null && !sizeid.equals("")
										&& amount != null && !amount.equals("")) {
									JSONObject orderlist2 = new JSONObject();
									orderlist2.put("colorid", colorid);
									orderlist2.put("sizeid", sizeid);
									orderlist2.put("amount", amount);
									orderlist.put(orderlist2);
								}
							}

							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("cthouseid", cthouseid);
							// The price is the CITYSALE string exactly as received, not the
							// formatted text.
							jsonObject.put("price", wareallcurr);
							jsonObject.put("wareid", wareid);
							jsonObject.put("amountlist", orderlist);
							String response = HttpUtils.doPostBuy(
									"writecityorderware",
									jsonObject, 0);
							JSONObject json = new JSONObject(response);
							if (json.has("syserror")) {
								final String syserror = json
										.getString("syserror");
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										ShowDialog
												.showPromptDialog(
														PurchaseorderDoneDetailActivity.this,
														"", "", syserror);
									}
								});
							} else {
								// This local value hides the value field.
								int value = Integer.parseInt(json
										.getString("result"));
								msg = json.getString("msg");
								if (value == 1) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													"\u64cd\u4f5c\u6210\u529f", Toast.LENGTH_SHORT)
													.show();
											LoadingDialog
													.setLoadingDialogDismiss(dialog);
											// On success the grid and the shared lists are cleared
											// before leaving.
											ll_amount.removeAllViews();
											ll_color.removeAllViews();
											ll_size.removeAllViews();
											table.removeAllViews();
											list4.clear();
											listColor.clear();
											listSize.clear();
											listEt.clear();
											// et_totalNumber holds an integer string written by
											// addView or afterTextChanged.
											sum2 = Integer
													.valueOf(et_totalNumber
															.getText()
															.toString());
											sum3 = allmoneyTxt.getText()
													.toString();
											Bundle bundle = new Bundle();
											bundle.putInt("sum", sum2);
											bundle.putString("sum3", sum3);
											bundle.putInt("sum4", sum2 - sum4);
											bundle.putInt("position", position);
											// sum5 is the new total money minus the original, e.g.
											// "150.00" - "100.00" = 50.0.
											bundle.putDouble("sum5", sub(sum3, curr));

											intent.putExtras(bundle);
											// Result code 4 with the bundle goes to the caller,
											// then the screen closes with a downward slide.
											setResult(4, intent);
											onBackPressed();
											overridePendingTransition(0,
													R.anim.push_down_out);
										}
									});

								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													msg, Toast.LENGTH_SHORT)
													.show();
											LoadingDialog
													.setLoadingDialogDismiss(dialog);
										}
									});
									// Logged from the worker thread after the toast has been
									// posted.
									Log.v("info", "\u6dfb\u52a0\u5931\u8d25" + msg);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"\u60a8\u7684\u7f51\u7edc\u4e0d\u4f73\uff0c\u8bf7\u68c0\u67e5\u8fde\u63a5\u662f\u5426\u6b63\u5e38", Toast.LENGTH_SHORT)
											.show();
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				}).start();
			}
		});

	}

	private void initView() {

		warenameTxt = (TextView) findViewById(R.id.tv_warem_quickadd_money4);
		pmoneyTxt = (TextView) findViewById(R.id.tv_warem_quickadd_moneyv);
		allmoneyTxt = (TextView) findViewById(R.id.tv_warem_quickadd_number2);
		et_totalNumber = (TextView) findViewById(R.id.tv_warem_quickadd_number1);

		warenameTxt.setText(jgfx.getSkc());
		// Kept so that on submit the change in money can be worked out against this starting
		// value.
		curr = jgfx.getNumberRatio();
		allmoneyTxt.setText(jgfx.getNumberRatio());
		// Shows the starting quantity without its fraction; addView replaces it with the
		// recomputed sum once data arrives.
		et_totalNumber.setText(""+ getIntMoneyNum(jgfx.getNumber()));

		linear = (LinearLayout) findViewById(R.id.linear);
		ll_color = (LinearLayout) findViewById(R.id.linear_colorlist);
		ll_size = (LinearLayout) findViewById(R.id.lineare_sizelist);
		ll_amount = (LinearLayout) findViewById(R.id.linear_amountlist);
		ll_quick_input = (LinearLayout) findViewById(R.id.linear_quick_input);

		table = (TableLayout) findViewById(R.id.tablelayout);
		
	}

	/**
	 * 布局加载
	 */
	public void addView() {

		/*
		 * 尺码框
		 */

		for (int i = 0; i < listSize.size(); i++) {
			// One header cell per size, 150 px wide, added in listSize order.
			TextView tv = new TextView(this);
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height));
			tv.setText(listSize.get(i).getSizeName());
			tv.setGravity(Gravity.CENTER);
			ll_size.addView(tv);
		}
		/*
		 * 小计
		 */
		TextView tv_amount = new TextView(this);
		tv_amount.setWidth(150);
		tv_amount.setHeight((int) getResources().getDimension(
				R.dimen.common_height));
		tv_amount.setText("\u5c0f\u8ba1");
		tv_amount.setGravity(Gravity.CENTER);
		ll_size.addView(tv_amount);
		for (int i = 0; i < listColor.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			TextView tv = new TextView(this);
			tv.setText(listColor.get(i).getColorName());
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_color.addView(tv);
		}

		// One subtotal cell per colour; child k of ll_amount belongs to colour k, which
		// afterTextChanged relies on through getChildAt(k).
		for (int i = 0; i < listColor.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText("0");
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);
		}

		/*
		 * 数量框
		 */
		for (int i = 0; i < listSize.size(); i++) {
			// One TableRow per size, holding one EditText per colour.
			TableRow tablerow = new TableRow(this);
			for (int j = 0; j < listColor.size(); j++) {
				EditText et = new EditText(this);
				et.setBackground(null);
				et.setTextColor(getResources().getColor(R.color.color_main));
				et.setTextSize(14);
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setHint("0");
				if (tag == 1) {
					et.setFocusableInTouchMode(false);
				}
				// Scans all stock rows for this size and colour; if several match, the last one
				// sets the text.
				for (int k = 0; k < listKc.size(); k++) {
					String sizeid = listSize.get(i).getSizeId();// 尺码
					String colorid = listColor.get(j).getColorId();// 颜色
					String[] kcArray = listKc.get(k);
					if (sizeid.equals(kcArray[0])
							&& colorid.equals(kcArray[1])) {
						et.setText(kcArray[2]);
					}
				}
				// This second colour call sets the final text colour.
				et.setTextColor(getResources().getColor(R.color.font_text_color));
				// At most 4 digits with numeric input, so Integer.parseInt on a cell stays within
				// int range.
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
				et.setWidth(150);
				et.setGravity(Gravity.CENTER);
				et.setHeight((int) getResources().getDimension(
						R.dimen.common_height));

				listEt.add(et);
				TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				tablerow.addView(et);
			}
			TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT,
					(int) getResources().getDimension(R.dimen.common_height),
					1.0f);
			table.addView(tablerow, params2);
		}
		int size = listEt.size();
		for (int i = 0; i < listEt.size(); i++) {
			// The listener is added only after pre-filling, so setting the initial text does not
			// trigger afterTextChanged.
			listEt.get(i).addTextChangedListener(this);
		}
		// Totals the pre-filled cells; empty text or a bare "+" or "-" counts as 0.
		int sum = 0;
		for (int i = 0; i < listEt.size(); i++) {
			String input = listEt.get(i).getText().toString();// 所有输入框里面的值
			int value2;
			if (TextUtils.isEmpty(input) || input.equals("+")
					|| input.equals("-")) {
				value2 = 0;
			} else {
				value2 = Integer.parseInt(input);
			}
			sum = sum + value2;
		}
		et_totalNumber.setText(sum + "");
		// Baseline quantity kept for the sum4 bundle value on submit.
		sum4 = sum;
		// Colour k's subtotal adds cells k, k+c, k+2c and so on; with 3 colours, colour 1 uses
		// indices 1, 4 and 7.
		for (int k = 0; k < listColor.size(); k++) {
			int amountSum = 0;
			for (int i = 0; i < listSize.size(); i++) {
				int index = i * listColor.size();
				String color_amount = listEt.get(index + k).getText()
						.toString();
				if (color_amount.equals("") || color_amount.equals("+")
						|| color_amount.equals("-")) {
					color_amount = "0";
				}
				int colorAmount = Integer.parseInt(color_amount);
				amountSum = amountSum + colorAmount;
			}
			TextView childView = (TextView) ll_amount.getChildAt(k);
			childView.setText(amountSum + "");
		}
	}

	/**
	 * 显示进度条
	 */
	public void showProgressBar() {
		// Creates the loading dialog on first use and reuses it afterwards; it is posted to the UI
		// thread, so worker threads can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(PurchaseorderDoneDetailActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Runs after any cell edit and recomputes every subtotal and the total from all cells instead
	 * of adjusting by the change.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		super.afterTextChanged(s);

		for (int k = 0; k < listColor.size(); k++) {
			int amountSum = 0;
			for (int i = 0; i < listSize.size(); i++) {
				int index = i * listColor.size();
				String color_amount = listEt.get(index + k).getText()
						.toString();
				if (color_amount.equals("") || color_amount.equals("+")
						|| color_amount.equals("-")) {
					color_amount = "0";
				}
				int colorAmount = Integer.parseInt(color_amount);
				amountSum = amountSum + colorAmount;
			}
			TextView childView = (TextView) ll_amount.getChildAt(k);
			childView.setText(amountSum + "");
		}

		int sum = 0;
		for (int i = 0; i < listEt.size(); i++) {
			String input = listEt.get(i).getText().toString();// 所有输入框里面的值
			int value;
			if (TextUtils.isEmpty(input) || input.equals("+")
					|| input.equals("-")) {
				value = 0;
			} else {
				value = Integer.parseInt(input);
			}
			sum = sum + value;
		}
		et_totalNumber.setText(sum + "");
		// The money total is quantity times unit price, e.g. 8 * 12.5 gives "100.00"; with no
		// price it shows 0.00.
		if (currmoney == 0) {
			allmoneyTxt.setText("0.00");
		} else{
			allmoneyTxt.setText(myformat.format(sum * currmoney));
		}
	}
	/**
	 * Subtracts the two decimal strings in BigDecimal, so the difference has no binary rounding
	 * before the final conversion to double; a non-numeric string throws NumberFormatException.
	 */
	public static Double sub(String v1, String v2) {
		  
        BigDecimal b1 = new BigDecimal(v1);  
        BigDecimal b2 = new BigDecimal(v2);  
        return new Double(b1.subtract(b2).doubleValue());
    }
	/**
	 * Drops everything from the first dot, e.g. "12.50" gives 12; the dot is removed only when it
	 * is not the first character.
	 */
	private int getIntMoneyNum(String moneyStr) {
		int num = 0;
		if(moneyStr.indexOf(".") > 0){
			moneyStr = moneyStr.substring(0,moneyStr.indexOf("."));
		}
		num = Integer.parseInt(moneyStr);
		return num;
	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent status bit and leaves the other window flags as they
		// are.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
