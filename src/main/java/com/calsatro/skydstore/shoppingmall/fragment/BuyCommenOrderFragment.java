/*
 * Lets the user enter order quantities for one ware as a grid of sizes by colors, then submits
 * them. When the view is first ready, it reads the ware, house, price and page context from the
 * host activity's intent. It then fetches the ware's colors, sizes and existing amounts on a
 * worker thread and builds one EditText per size-color cell, prefilled with the server amount for
 * that pair. Every cell edit recomputes the per-color totals, the grand quantity and the money at
 * the unit price. Pressing confirm posts the non-empty cells, and on success stores a summary in
 * preferences and finishes both this activity and AddOrderActivity.
 */
package com.calsatro.skydstore.shoppingmall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.fragment.MyLazyFragment;
import com.calsatro.skydstore.shoppingmall.activity.AddOrderActivity;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrefUtility;
import com.calsatro.skydstore.utils.ShowDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the TextWatcher of every grid cell, so one set of callbacks serves all cells;
 * afterTextChanged ignores which cell changed and recomputes everything.
 */
public class BuyCommenOrderFragment extends MyLazyFragment implements
		 TextWatcher {

	private TextView warenameTxt;
	private TextView pmoneyTxt;
	private RelativeLayout re_unitPrice;
	private TextView allmoneyTxt;
	private AQuery aQuery;
	private String amount;
	private String epname;
	private String sum3;
	private String epid;
	private String wareno;
	private String warename;
	private String wareallcurr;
	private String omid;
	private TextView et_totalNumber;
	private RelativeLayout re_discount;
	private Button makeSure2;
	private String priceString;
	private Context mContext;
	private String cthouseid;
	private String accid;
	private String accname;

	private String wareid;
	private String jxstag;
	private View view;
	private boolean isPrepared;
	private LinearLayout ll_color;
	private LinearLayout ll_size;
	private LinearLayout ll_quick_input;
	private LinearLayout linear;
	private LayoutInflater inflater;
	private LinearLayout ll_amount;
	private String key;
	private String str;
	private String value;
	/**
	 * Each entry is {colorid, colorname, sizename, sizeid, amount}, rebuilt from the grid on each
	 * confirm press.
	 */
	private List<String[]> list4 = new ArrayList<String[]>();// 存放颜色和尺码
	private List<Color> listColor = new ArrayList<Color>();// 获取颜色
	private List<Size> listSize = new ArrayList<Size>();// 获取尺码

	/**
	 * Amounts from the server, each {sizeid, colorid, amount}; used only to prefill matching cells
	 * in addView.
	 */
	private List<String[]> listKc = new ArrayList<String[]>();
	private TableLayout table;
	/**
	 * Grid cells in row-major order: the cell for size i and color j is at i * colorCount + j, and
	 * the submit loop and both total loops rely on that order. With 3 colors, size 1 and color 2
	 * is index 5.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();
	private TextView showNumber2;
	private TextView showMoney2;
	private DecimalFormat myformat;
	private String henumber;
	/**
	 * Counts successful loads of colors and sizes; initView fetches only while it is zero.
	 */
	private int timeTag = 0;
	private Dialog dialog;
	private int page = 1;
	/**
	 * Unit price from the intent extra currmoney, defaulting to 0; the money shown is quantity
	 * times this.
	 */
	private double currmoney = 0.00;
	private double currmoney2 = 0.00;
	private int sum2 = 0;
	private String curr;
	private String buyaccid;
	/**
	 * Intent extra that selects which preference key the success path writes, for the values 0, 1
	 * and 4.
	 */
	private int pagetag;
	private int tag = 0;
	private int sum4 = 0;
	/**
	 * Intent extra position, written as the first field of the saved summary.
	 */
	private int position3;
	/**
	 * Cells sent to writecityorderware; replaced with a new array at each confirm press so cells
	 * from an earlier attempt are not sent again.
	 */
	private JSONArray orderlist = new JSONArray();
	private Intent intent = new Intent();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflates only once; later calls reuse the same view, so the grid and lists built for it
		// survive the fragment's view being recreated.
		if (this.view == null) {
			this.view = inflater.inflate(
					R.layout.activity_buy_commen_order_fragment, container,
					false);
			// Must be set before lazyLoad, which returns early without it.
			isPrepared = true;
			lazyLoad();
		}

		// A cached view may still be attached to its old container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	@Override
	protected void lazyLoad() {
		// initView looks up widgets in view, so it needs the inflated view, and the load waits
		// until the fragment is visible.
		if (!isPrepared || !isVisible) {
			return;
		}
		initView();
		setListenner();
	}

	/**
	 * Binds the confirm button. The click snapshots the grid on the UI thread first, then sends
	 * the snapshot from a worker thread, so the worker never reads the EditText views.
	 */
	public void setListenner() {

		makeSure2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				list4.clear();
				orderlist = new JSONArray();
				int ii = 0;

				for (int i = 0; i < listSize.size(); i++) {
					Size size = listSize.get(i);

					for (int j = 0; j < listColor.size(); j++) {
						Color color = listColor.get(j);
						// ii advances before the blank-name check, so it stays aligned with the
						// row-major layout of listEt even when a cell is skipped.
						EditText et = listEt.get(ii++);

						String colorid = color.getColorId();
						String colorname = color.getColorName();
						String sizeid = size.getSizeId();
						String sizename = size.getSizeName();
						String amount = et.getText().toString();

						if (TextUtils.isEmpty(sizename)
								|| TextUtils.isEmpty(colorname)) {
							// A blank size or color name skips that cell.
							continue;
						}
						String[] str = { colorid, colorname, sizename, sizeid,
								amount };
						list4.add(str);
					}
				}
				// Stays disabled until the request ends; every failure branch enables it again,
				// while success finishes the activity.
				makeSure2.setEnabled(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						showProgressBar();
						String url = Constants.HOST_NEW_JAVA_MALL
								+ "action=writecityorderware";

						int i = 0;
						try {
							for (i = 0; i < list4.size(); i++) {
								String[] array = list4.get(i);
								String colorid = array[0];
								String colorname = array[1];
								String sizename = array[2];
								String sizeid = array[3];
								String amount = array[4];
								// Cells with an empty amount, or whose color or size has no id,
								// are left out, so an untouched grid sends an empty amountlist.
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
							jsonObject.put("price", priceString);
							jsonObject.put("wareid", wareid);
							jsonObject.put("amountlist", orderlist);
							String response = HttpUtils.doPostBuy(
									"writecityorderware", jsonObject, 0);
							JSONObject json = new JSONObject(response);
							// A syserror key takes precedence over result and is shown in a prompt
							// dialog.
							if (json.has("syserror")) {
								final String syserror = json
										.getString("syserror");
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										makeSure2.setEnabled(true);
										ShowDialog.showPromptDialog(
												getActivity(), accid, accname,
												syserror);
									}
								});
							} else {
								// The loop counter i is reused to hold the result code; 1 means
								// saved.
								i = Integer.parseInt(json.getString("result"));
								final String msg = json.getString("msg");
								if (i == 1) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ll_amount.removeAllViews();
											ll_color.removeAllViews();
											ll_size.removeAllViews();
											table.removeAllViews();
											list4.clear();
											listColor.clear();
											listSize.clear();
											listEt.clear();
											Toast.makeText(getActivity(),
													"保存成功！",
													Toast.LENGTH_SHORT).show();
											LoadingDialog
													.setLoadingDialogDismiss(dialog);

											// Saves a summary only for page tags 0, 1 and 4. Tags
											// 0 and 1 store "position|quantity" under WAREID0 or
											// WAREID1 plus the house id, and tag 4 adds the money
											// as a third field under WAREID2. For example,
											// position 2, quantity 15 and money 300.00 on tag 4
											// give "2|15|300.00". Quantity and money are read from
											// the totals shown on screen.
											if (pagetag == 0 || pagetag == 1
													|| pagetag == 4) {

												String i;
												if (position3 == 0)
													i = position3 + "";
												else
													i = position3 + "";
												String amount2 = showNumber2
														.getText().toString()
														.trim();
												String money = showMoney2
														.getText().toString()
														.trim();
												String info = i + "|" + amount2;
												Log.v("lk", "他的值" + amount2);
												if (pagetag == 0)
													PrefUtility.put("WAREID0"
															+ cthouseid, info);
												else if (pagetag == 1)
													PrefUtility.put("WAREID1"
															+ cthouseid, info);
												else if (pagetag == 4) {
													String info2 = i + "|"
															+ amount2 + "|"
															+ money;
													PrefUtility.put("WAREID2"
															+ cthouseid, info2);
													Log.v("lk", "确定到了这一部"
															+ amount2 + money);
												}
											}
											// Closes both this activity and the instance returned
											// by AddOrderActivity.getInstance().
											getActivity().finish();
											AddOrderActivity.getInstance()
													.finish();
										}
									});
								} else {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity(), msg,
													Toast.LENGTH_SHORT).show();
											LoadingDialog
													.setLoadingDialogDismiss(dialog);
											makeSure2.setEnabled(true);
										}
									});
									Log.v("info", "添加失败" + msg);
								}
							}

						} catch (Exception e) {
							// Any JSON, parse or I/O failure lands here, including a non-numeric
							// result. The activity is null-checked because the fragment may be
							// detached by then.
							e.printStackTrace();
							final Activity activity = getActivity();
							if (activity != null) activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(activity,
											"您的网络不佳，请检查连接是否正常",
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									makeSure2.setEnabled(true);
								}
							});
						}
					}
				}).start();
			}
		});

	}

	/**
	 * Reads the order context from the host activity's intent and finds the grid containers; must
	 * run before setListenner, which uses makeSure2.
	 */
	private void initView() {
		this.intent = new Intent();
		this.priceString = getActivity().getIntent().getStringExtra(
				"priceString");
		this.cthouseid = getActivity().getIntent().getStringExtra("cthouseid");
		this.henumber = getActivity().getIntent().getStringExtra("henumber");
		this.currmoney = getActivity().getIntent().getDoubleExtra("currmoney",
				0);
		this.jxstag = getActivity().getIntent().getStringExtra("jxstag");
		this.buyaccid = getActivity().getIntent().getStringExtra("buyaccid");
		this.wareid = getActivity().getIntent().getStringExtra("wareid");
		this.pagetag = getActivity().getIntent().getIntExtra("pagetag", 0);
		this.position3 = getActivity().getIntent().getIntExtra("position", 0);

		makeSure2 = (Button) view.findViewById(R.id.btn_warem_quickadd_del_all);
		linear = (LinearLayout) view.findViewById(R.id.linear);
		ll_color = (LinearLayout) view.findViewById(R.id.linear_colorlist);
		ll_size = (LinearLayout) view.findViewById(R.id.lineare_sizelist);
		ll_amount = (LinearLayout) view.findViewById(R.id.linear_amountlist);
		ll_quick_input = (LinearLayout) view
				.findViewById(R.id.linear_quick_input);
		table = (TableLayout) view.findViewById(R.id.tablelayout);
		showNumber2 = (TextView) view
				.findViewById(R.id.tv_warem_quickadd_number1);
		showMoney2 = (TextView) view
				.findViewById(R.id.tv_warem_quickadd_number2);
		myformat = new DecimalFormat("0.00");

		// Fetches colors and sizes only on the first pass; a second fetch would append to the
		// lists, and addView would then duplicate the grid.
		if (timeTag >= 1) {
			Log.v("lk", "已经加载过了");
		} else {
			getGuestIdAndPosition();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Drops everything from the first dot and parses the rest as an int: "12.50" gives 12 and "7"
	 * gives 7. A dot at index 0 is not cut, so ".5" reaches parseInt and throws
	 * NumberFormatException, as an empty string does.
	 */
	private int getIntMoneyNum(String moneyStr) {
		int end = 0;
		end = moneyStr.indexOf(".");
		if (end > 0) {
			moneyStr = moneyStr.substring(0, moneyStr.indexOf("."));
		}

		int moneyNumber = Integer.parseInt(moneyStr);
		return moneyNumber;
	}

	/**
	 * Called from worker threads; it creates and shows the loading dialog on the UI thread and
	 * stores it in dialog, which the result handlers dismiss. Show and dismiss are posted from the
	 * same worker thread, so they run in that order.
	 */
	public void showProgressBar() {
		final Activity activity = getActivity();
		if (activity != null) activity.runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(getActivity());
				if (dialog != null) dialog.show();
			}
		});
	}

	/**
	 * Loads the ware's colors, sizes and saved amounts from getcityorderbywareid for this house,
	 * asking for up to 1000 rows of the current page. It hands them to addView on the UI thread.
	 */
	private void getGuestIdAndPosition() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				String url = Constants.HOST_NEW_JAVA_MALL
						+ "action=getcityorderbywareid";
				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("page", page);
					jsonObject.put("rows", "1000");
					jsonObject.put("wareid", wareid);
					jsonObject.put("cthouseid", cthouseid);

					String response = HttpUtils.doPostBuy("getcityorderbywareid",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(getActivity(),
										accid, accname, syserror);
							}
						});
					} else {
						int result = Integer.parseInt(json.getString("result"));
						if (result == 1) {
							JSONArray colorarray = json
									.getJSONArray("colorlist");
							JSONArray sizearray = json.getJSONArray("sizelist");
							JSONArray kclistarray = json
									.getJSONArray("amountlist");
							// Counted as loaded as soon as result is 1, before the arrays are
							// parsed.
							timeTag++;
							for (int i = 0; i < colorarray.length(); i++) {
								JSONObject colorObj = colorarray
										.getJSONObject(i);
								String colorid = colorObj.getString("COLORID");
								String colorname = colorObj
										.getString("COLORNAME");
								Color color = new Color(colorid, colorname);
								listColor.add(color);
							}
							for (int i = 0; i < sizearray.length(); i++) {
								JSONObject sizeObj = sizearray.getJSONObject(i);
								String sizeid = sizeObj.getString("SIZEID");
								String sizname = sizeObj.getString("SIZENAME");
								Size size = new Size(sizeid, sizname);
								listSize.add(size);
							}
							for (int i = 0; i < kclistarray.length(); i++) {
								JSONObject amountObj = kclistarray
										.getJSONObject(i);
								String sizeid = amountObj.getString("SIZEID");
								String colorid = amountObj.getString("COLORID");
								String amount = BookUtility
										.getStringMoney(amountObj
												.getString("AMOUNT"));
								String[] kclist = { sizeid, colorid, amount };
								listKc.add(kclist);
							}
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The quick input area stays hidden when the ware has neither
									// sizes nor colors.
									if (listSize.size() != 0
											|| listColor.size() != 0) {
										ll_quick_input.setVisibility(View.VISIBLE);
									}
									addView();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						} else {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(),
											"获取商品尺码,颜色失败！",
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds the grid from listSize and listColor. ll_size gets one label per size plus a subtotal
	 * label, ll_color one label per color, ll_amount one running-total label per color, and table
	 * one TableRow per size with one EditText per color. Must run on the UI thread after the lists
	 * are filled.
	 */
	public void addView() {
		// 装尺码的
		for (int i = 0; i < listSize.size(); i++) {
			TextView tv = new TextView(getActivity());
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height));
			tv.setText(listSize.get(i).getSizeName());
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(getResources().getColor(R.color.font_text_color));
			ll_size.addView(tv);
		}
		TextView tv_amount = new TextView(getActivity());
		tv_amount.setWidth(150);
		tv_amount.setHeight((int) getResources().getDimension(
				R.dimen.common_height));
		tv_amount.setText("小计");
		tv_amount.setTextColor(getResources().getColor(R.color.font_text_color));
		tv_amount.setGravity(Gravity.CENTER);
		ll_size.addView(tv_amount);
		// 装颜色的
		for (int i = 0; i < listColor.size(); i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			TextView tv = new TextView(getActivity());
			tv.setText(listColor.get(i).getColorName());
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height));
			tv.setTextColor(getResources().getColor(R.color.font_text_color));
			tv.setGravity(Gravity.CENTER);
			ll_color.addView(tv);
		}
		// Child k of ll_amount is the total for color k; the total loops find it by that index.
		for (int i = 0; i < listColor.size(); i++) {
			TextView tv = new TextView(getActivity());
			tv.setText("0");
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);
		}
		// 每个尺码的输入框
		for (int i = 0; i < listSize.size(); i++) {
			TableRow tablerow = new TableRow(getActivity());
			for (int j = 0; j < listColor.size(); j++) {
				EditText et = new EditText(getActivity());
				et.setBackground(null);
				et.setTextColor(getResources().getColor(R.color.color_main));
				et.setTextSize(14);
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setHint("0");
				// Scans every server amount for each cell; if several match the same size and
				// color, the last one wins.
				for (int k = 0; k < listKc.size(); k++) {
					String sizeid = listSize.get(i).getSizeId();
					String colorid = listColor.get(j).getColorId();

					String[] kcArray = listKc.get(k);
					if (sizeid.equals(kcArray[0])
							&& colorid.equals(kcArray[1])) {
						et.setText(kcArray[2]);
					}
				}
				et.setTextColor(getResources().getColor(R.color.font_text_color));
				// Limits a cell to four characters, so one cell holds at most 9999 and its
				// parseInt cannot overflow.
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						4) });
				et.setWidth(150);
				et.setGravity(Gravity.CENTER);
				et.setHeight((int) getResources().getDimension(
						R.dimen.common_height));
				listEt.add(et);
				TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 1);
				tablerow.addView(et);
			}
			TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT,
					(int) getResources().getDimension(R.dimen.common_height), 1);
			table.addView(tablerow, layoutParams);

		}
		// EditText文本输入框监听器
		int size = listEt.size();
		// Watchers are attached only after prefilling, so the setText calls above do not trigger
		// afterTextChanged; the totals are computed once directly below instead.
		for (int i = 0; i < listEt.size(); i++) {
			EditText editText = listEt.get(i);
			editText.addTextChangedListener(this);
		}
		int sum = 0;
		for (int i = 0; i < listEt.size(); i++) {
			String s = listEt.get(i).getText().toString();
			int j = 0;

			// Empty cells and a lone sign count as zero.
			if (!TextUtils.isEmpty(s) && !s.equals("+") && !s.equals("-")) {
				j = Integer.parseInt(s);
			}
			sum = sum + j;
		}
		showNumber2.setText(sum + "");
		sum4 = sum;
		showNumber2.setText(sum + "");
		// Money is quantity times unit price in two decimals: 3 pieces at 25.5 give 76.50.
		if (sum == 0)
			showMoney2.setText("0.00");
		else
			showMoney2.setText(myformat.format(sum * currmoney));
		for (int k = 0; k < listColor.size(); k++) {
			int amountSum = 0;
			for (int i = 0; i < listSize.size(); i++) {
				// Column k of row i is at i * colorCount + k: with 3 colors, color 1 of size 2 is
				// index 7.
				int index = i * listColor.size();
				String color_amount = listEt.get(index + k).getText()
						.toString();
				if (color_amount.equals("") || color_amount.equals("+")
						|| color_amount.equals("-"))
					color_amount = "0";
				int colorAmount = Integer.parseInt(color_amount);
				amountSum = amountSum + colorAmount;
			}
			TextView childView = (TextView) ll_amount.getChildAt(k);
			childView.setText(amountSum + "");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Runs after any cell changes and recomputes all per-color totals and the grand total from
	 * scratch rather than applying the difference, so the shown numbers match the current cells.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		for (int k = 0; k < listColor.size(); k++) {
			int amountSum = 0;
			for (int i = 0; i < listSize.size(); i++) {
				int index = i * listColor.size();
				String color_amount = listEt.get(index + k).getText()
						.toString();
				if (color_amount.equals("") || color_amount.equals("+")
						|| color_amount.equals("-"))
					color_amount = "0";
				int colorAmount = Integer.parseInt(color_amount);
				amountSum = amountSum + colorAmount;
			}
			TextView childView = (TextView) ll_amount.getChildAt(k);
			childView.setText(amountSum + "");
		}

		int sum = 0;
		for (int i = 0; i < listEt.size(); i++) {
			String s2 = listEt.get(i).getText().toString();
			int j = 0;
			if (!TextUtils.isEmpty(s2) && !s2.equals("+")
					&& !s2.equals("-")) {
				j = Integer.parseInt(s2);
			}
			sum = sum + j;
		}
		showNumber2.setText(sum + "");
		// Here the zero test is on the unit price rather than the quantity; either way a zero
		// product is shown as 0.00.
		if (currmoney == 0)
			showMoney2.setText("0.00");
		else
			showMoney2.setText(myformat.format(sum * currmoney));
	}
}
