/*
 * Shows one ware's quantity grid, with one row per size and one column per color, keeps the column
 * subtotals, the total count and the total money in step with what the user types, and posts the
 * entered amounts. onCreate reads the intent extras and the ids held in MainActivity statics,
 * builds the fixed views and starts getSaleType. When getSaleType gets a sale list back, its
 * onPostExecute calls getGuestIdAndPosition. That method loads colors, sizes, amounts and prices
 * on a worker thread, then fills the price fields and calls addView on the UI thread. The activity
 * is the text watcher for every grid cell and both price fields, and afterTextChanged picks its
 * work by which view has focus. The confirm button flattens listEt, which is kept in size-major
 * order, into list4 and posts it before returning a result code chosen by pagetag.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.math.BigDecimal;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 配码
 */
public class WareDistributionDetailActivity extends BaseActivity {

	/**
	 * Signature built from epid by SingatureUtil and appended as the last part of every request
	 * URL; the submit thread builds it again before posting.
	 */
	private String key;// 校验码
	private String epid;// 企业ID
	private String accid;// 用户ID
	private String noteno;
	private String wareid;
	private String saleid;
	private String saleid2;
	private String custid;
	private Button history_btn;
	private String houseid;
	private ImageButton dh_btnButton;
	private String currmoney2;
	private TextView et_totalNumber;
	private String accname;
	private AQuery aQuery;
	private Context mContext;
	private String summaryway;
	private TextView allmoneyTxt;
	private EditText tv_zhekou;
	private EditText tv_afterzhekou;
	private TextView wareTxt;/* 货号 */
	private TextView warenameTxt; /* 货名 */
	private TextView tv_pop; /* 商品档口 */
	private TextView tv_danjia;
	private Button zanbi_btn;
	private Button btn_delAll;
	private Button makesure_Btn;
	private LinearLayout ll_color, ll_size;
	private LinearLayout ll_amount;
	/**
	 * Rows to submit, each {colorid, colorname, sizename, sizeid, amount}; filled by the confirm
	 * button and cleared on every outcome of the post.
	 */
	private List<String[]> list4 = new ArrayList<String[]>();
	private List<Color> listColor = new ArrayList<Color>();
	private List<Size> listSize = new ArrayList<Size>();
	/**
	 * Stock or saved amounts from the detail response, each {sizeid, colorid, amount}; addView
	 * matches them to grid cells by both ids.
	 */
	private List<String[]> listKc = new ArrayList<String[]>();
	/**
	 * Grid cells in creation order, size-major: the cell for size h and color k is at h *
	 * listColor.size() + k, e.g. with 4 colors the cell for size 2, color 1 is index 9.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();
	private TableLayout table;
	private Dialog dialog;
	private String warenoString;
	private String warenameString;
	private String danjiaString;
	private String afterzhekouString;
	private String zhekouString;
	private String requestUrl;
	private String saleString;
	private String imageurl;
	/**
	 * Index in listColor of the color whose COLORID equals fromColorid; it stays 0 when no id
	 * matches.
	 */
	private int colortag = 0;// 这个用来装色码的标签
	private String zaAmount;
	private String zPrice;
	private String zPrice0;
	private String zDiscout;
	private String zcurr;
	private int page = 1;
	private LinearLayout ll_quick_input;
	/**
	 * Unit price used for every money total (count × currmoney); it is set when the detail loads
	 * and whenever a price field is recomputed, and 0 makes the total show "0.00".
	 */
	private double currmoney = 0;
	private String sum3;
	private int position;
	private int colorNumber;
	private int colorNumber1;
	private int sumNumber2 = 0;
	private int sumNumbertag = 0;
	/**
	 * Compared with each loaded COLORID to set colortag; only the pagetag 5 path replaces it with
	 * the "colorid" extra.
	 */
	private String fromColorid = "897";
	private int sum2 = 0;
	private int sum4 = 0;
	/**
	 * Mode from the "pageDetailtag" extra: 5 and 55 load saved amounts into the cells, 11 and 1
	 * show amounts as hints, and each value returns its own result code.
	 */
	private int pagetag = 0;
	/**
	 * Counts discount edits made while the discount field has focus; the first three only
	 * re-register the price watcher, and recalculation starts after that.
	 */
	private int zhekoutag = 0;
	/**
	 * From the "wheretag" extra, with 999 as the default; the values 1 and 5 make the screen
	 * read-only.
	 */
	private int wheretag;
	/**
	 * Sale entries as maps with keys "saleid" and "salename", filled by getSaleType and listed by
	 * the sale choice dialog.
	 */
	List<Map<String, String>> sizegroupList = new ArrayList<Map<String, String>>();
	private int summarywayNumber;
	private int summarywayNumber2;
	/**
	 * Result intent reused for setResult; it receives a Bundle only after a successful submit.
	 */
	private Intent intent = new Intent();
	/**
	 * Formats money with exactly two decimals, e.g. 426 becomes "426.00".
	 */
	private DecimalFormat myformat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ware_distribution_detail);
		// Registers this screen in the application's shared activity list.
		MyApplication.listActivity.add(WareDistributionDetailActivity.this);
		// 默认隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		aQuery = new AQuery(this);
		accid = MainActivity.accid;// 获得accid
		mContext = this;
		accname = MainActivity.accname;// 获得accname
		epid = MainActivity.epid;// 获得epid
		key = SingatureUtil.getSingature(epid);
		// pagetag is read before initView, which branches on it to pick the title and to decide
		// whether allmoneyTxt shows the passed total.
		position = getIntent().getIntExtra("position", 0);
		noteno = getIntent().getStringExtra("noteno");
		wareid = getIntent().getStringExtra("notowareid");
		custid = getIntent().getStringExtra("custid");
		houseid = getIntent().getStringExtra("houseid");
		pagetag = getIntent().getIntExtra("pageDetailtag", 0);
		wheretag = getIntent().getIntExtra("wheretag", 999);
		if (pagetag == 5) {
			saleid = getIntent().getStringExtra("saleid");
			currmoney2 = getIntent().getStringExtra("currmoneyall");
			fromColorid = getIntent().getStringExtra("colorid");
			// For pagetag 5 the "number" extra must be present and numeric, or Integer.valueOf
			// throws here and the screen fails to open.
			colorNumber = Integer
					.valueOf(getIntent().getStringExtra("number"));
			Log.v("lk", "他的最开始的值" + colorNumber);
		} else if (pagetag == 55) {
			saleid = getIntent().getStringExtra("saleid");

		}
		myformat = new DecimalFormat("0.00");

		// Views are bound first because the async load and the listeners below write to them.
		initView();
		// The detail load is chained after the sale list: getSaleType's onPostExecute starts
		// getGuestIdAndPosition only when the list is not null.
		new getSaleType().execute();
		initListener();
	}

	/* 获取商品尺码、颜色 */
	private void getGuestIdAndPosition() {
		// Network work runs on a plain thread; each view change inside is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				/* 定义URI */
				if (pagetag == 5 || pagetag == 55) {
					requestUrl = Constants.HOST
							+ "action=getwarepeimsum&page=" + page + "&rows="
							+ Constants.ROWS + "&noteno=" + noteno
							+ "&houseid=" + houseid + "&custid=" + custid
							+ "&saleid=" + saleid + "&wareid=" + wareid
							+ "&accid=" + accid + key;
				} else {
					requestUrl = Constants.HOST
							+ "action=getwarepeimsum&page=" + page + "&rows="
							+ Constants.ROWS + "&noteno=" + noteno
							+ "&houseid=" + houseid + "&custid=" + custid
							+ "&wareid=" + wareid + "&accid=" + accid + key;
				}

				URI uri = URI.create(requestUrl);
				Log.v("lk", requestUrl);
				try {
					/* 发送请求 */
					String post = HttpUtils.get(uri);
					/* 转JSONObject */
					JSONObject json = new JSONObject(post);
					String mString = json.toString();
					Log.v("info", mString);
					// A reply whose text contains "syserror" is shown in the prompt dialog, and
					// the result field is not read.
					if (mString.contains("syserror")) { // 如果包含syserror 说明在底层
														// 出现了异常
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareDistributionDetailActivity.this,
										accid, accname, syserror);
							}
						});
					} else {
						/* 得到转过来的result值 */
						int result = Integer.parseInt(json
								.getString("result"));

						if (result == 1) {
							zaAmount = json.getString("ZAMOUNT");
							zPrice = json.getString("ZPRICE");
							zPrice0 = json.getString("ZPRICE0");
							zDiscout = json.getString("ZDISCOUNT");
							zcurr = json.getString("ZCURR");
							warenoString = json.getString("WARENO");
							warenameString = json.getString("WARENAME");
							danjiaString = json.getString("PRICE0");
							afterzhekouString = json.getString("PRICE");
							zhekouString = json.getString("DISCOUNT");
							saleString = json.getString("SALENAME");
							// The server's SALEID replaces any saleid passed in, so a later submit
							// uses the loaded sale unless the sale dialog changes it.
							saleid = json.getString("SALEID");
							imageurl = json.getString("IMAGENAME0");

							/* 尺码、颜色数据 */
							JSONArray colorarray = json
									.getJSONArray("colorlist");
							JSONArray sizearray = json.getJSONArray("sizelist");
							JSONArray kclistarray;
							// Edit modes read saved quantities from "amountlist"; other modes read
							// stock from "kclist". Both hold SIZEID/COLORID/AMOUNT rows.
							if (pagetag == 5 || pagetag == 55) {
								kclistarray = json.getJSONArray("amountlist");
							} else {
								kclistarray = json.getJSONArray("kclist");

							}
							/* 获取颜色对象 */
							for (int i = 0; i < colorarray.length(); i++) {
								JSONObject colorJson = colorarray
										.getJSONObject(i);
								String colorid = colorJson
										.getString("COLORID");// 颜色的ID
								String colorname = colorJson
										.getString("COLORNAME");
								// If several colors had the same id, the last match would set
								// colortag.
								if (colorid.equals(fromColorid)) {
									colortag = i;
								}

								Color color = new Color(colorid, colorname);

								listColor.add(color);
							}
							/* 初始化尺码 */
							for (int i = 0; i < sizearray.length(); i++) {
								JSONObject sizeJson = sizearray.getJSONObject(i);
								String sizeid = sizeJson.getString("SIZEID");
								String sizname = sizeJson.getString("SIZENAME");
								Size size = new Size(sizeid, sizname);
								listSize.add(size);
							}

							/* 获取库存 */
							for (int i = 0; i < kclistarray.length(); i++) {
								JSONObject kcJson = kclistarray.getJSONObject(i);

								String sizeid = kcJson.getString("SIZEID");
								String colorid = kcJson.getString("COLORID");
								String amount = kcJson.getString("AMOUNT");
								String[] kclist = { sizeid, colorid, amount };
								listKc.add(kclist);
							}
							runOnUiThread(new Runnable() {
								public void run() {
									// The quick-input panel stays hidden when the reply has no
									// sizes and no colors.
									if (listSize.size() != 0 || listColor.size() != 0) {
										ll_quick_input.setVisibility(View.VISIBLE);
									}

									DecimalFormat df = new DecimalFormat(
											"#0.00");

									wareTxt.setText(warenoString);
									warenameTxt.setText(warenameString);

									// The sale label is shown unless the sale name, after
									// trimming, is exactly "零售".
									if (!saleString.trim().equals("零售")) {
										tv_pop.setText(saleString);
									}

									if (pagetag == 11 || pagetag == 1) {
										tv_danjia.setText(df
												.format(Double
														.parseDouble(danjiaString)));
										tv_afterzhekou
												.setText(df
														.format(Double
																.parseDouble(afterzhekouString)));

										// A discount that starts with a dot gets a leading zero,
										// e.g. ".85" is shown as "0.85".
										String sub = zhekouString.substring(0,
												1);
										if (sub.trim().equals(".")) {
											tv_zhekou.setText("0"
													+ zhekouString);

										} else {
											tv_zhekou.setText(zhekouString);
										}

										currmoney = Double
												.valueOf(afterzhekouString);
									} else if (pagetag == 55 || pagetag == 5) {
										// A ZAMOUNT of "0" means nothing is saved yet, so the
										// current PRICE0/PRICE/DISCOUNT are used; otherwise the
										// saved ZPRICE0/ZPRICE/ZDISCOUNT are shown and ZPRICE
										// becomes the unit price.
										if (zaAmount.equals("0")) {
											Log.v("lk", "开始在这一步ggg");
											tv_danjia.setText(df
													.format(Double
															.parseDouble(danjiaString)));
											tv_afterzhekou
													.setText(df
															.format(Double
																	.parseDouble(afterzhekouString)));

											String sub = zhekouString
													.substring(0, 1);
											if (sub.trim().equals(".")) {
												tv_zhekou.setText("0"
														+ zhekouString);

											} else {
												tv_zhekou
														.setText(zhekouString);
											}

											currmoney = Double
													.valueOf(afterzhekouString);
										} else {
											Log.v("lk", "开始在这一步ttt");
											tv_danjia.setText(df
													.format(Double
															.parseDouble(zPrice0)));
											tv_afterzhekou
													.setText(df
															.format(Double
																	.parseDouble(zPrice)));

											tv_zhekou.setText(zDiscout);

											currmoney = Double.valueOf(zPrice);
										}

									}

									/* 动态创建数量输入框 */
									addView();

									LoadingDialog
											.setLoadingDialogDismiss(dialog);
								}
							});

						} else {

							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											"获取商品尺码,颜色失败！",
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					// Any failure here, including a missing JSON key or a non-numeric result, is
					// reported as a network problem.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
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

	private void initListener() {
		// wheretag 1 or 5 makes the screen read-only: the price fields cannot take focus, the
		// sale, confirm and clear buttons are hidden, and no watcher is put on the price fields.
		if (wheretag == 1 || wheretag == 5) {
			tv_zhekou.setFocusableInTouchMode(false);
			tv_afterzhekou.setFocusableInTouchMode(false);
			dh_btnButton.setVisibility(View.GONE);
			makesure_Btn.setVisibility(View.GONE);
			btn_delAll.setVisibility(View.GONE);
		} else {
			tv_zhekou.addTextChangedListener(WareDistributionDetailActivity.this);
			tv_afterzhekou.addTextChangedListener(WareDistributionDetailActivity.this);
		}
		aQuery.id(R.id.btn_go_setting).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the soft input mode to hidden only if it is still unspecified, then closes
				// the screen.
				if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
					getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				}
				finish();
			}
		});
		btn_delAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WareDistributionDetailActivity.this.mContext);
				builder.setCancelable(false);
				builder.setMessage("确定要清空?").setNegativeButton("取消", null);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing each cell can call afterTextChanged once per cell; the totals
						// are then set to zero directly below.
						for (int i = 0; i < listEt.size(); i++) {
							/* 获取TextView */
							EditText et = listEt.get(i);
							et.setText("");
						}
						et_totalNumber.setText("0");
						allmoneyTxt.setText("0.00");
						DecimalFormat df = new DecimalFormat("#0.00");
						// The price fields go back to the loaded values: PRICE and DISCOUNT in add
						// modes and in edit modes with ZAMOUNT 0, else the saved ZPRICE and ZDISCOUNT.
						if (pagetag == 11 || pagetag == 1
								|| ((pagetag == 55 || pagetag == 5) && "0".equals(zaAmount))) {
							tv_afterzhekou.setText(df.format(Double
									.parseDouble(afterzhekouString)));
							String sub = zhekouString.substring(0, 1);
							if (sub.trim().equals(".")) {
								tv_zhekou.setText("0" + zhekouString);

							} else {
								tv_zhekou.setText(zhekouString);
							}
							currmoney = Double.valueOf(afterzhekouString);
						} else if (pagetag == 55 || pagetag == 5) {
							tv_afterzhekou.setText(df.format(Double
									.parseDouble(zPrice)));
							tv_zhekou.setText(zDiscout);
							currmoney = Double.valueOf(zPrice);
						}

					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

		dh_btnButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds the list of sale names in sizegroupList order, so a dialog position maps
				// straight back to a sizegroupList index.
				List<String> lst2 = new ArrayList<String>();
				for (int i = 0; i < sizegroupList.size(); i++) {
					String salename = sizegroupList.get(i).get("salename");
					lst2.add(salename);
				}

				/* 将档口数据转换为适配器数据 */
				ArrayAdapter<String> sizeadapter = new ArrayAdapter<String>(
						WareDistributionDetailActivity.this,
						android.R.layout.select_dialog_singlechoice,
						lst2);

				AlertDialog.Builder builder21 = new AlertDialog.Builder(
						WareDistributionDetailActivity.this);
				// summarywayNumber is the item checked when the dialog opens; a tap only stores a
				// pending choice in saleid2/summarywayNumber2.
				builder21.setSingleChoiceItems(sizeadapter,
						summarywayNumber,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {

								summaryway = sizegroupList.get(item).get(
										"salename");
								saleid2 = sizegroupList.get(item).get("saleid");
								summarywayNumber2 = item;
								Log.v("msg", "sizeGroup.." + summaryway);

							}

						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (sumNumber2 == 1) {
									summarywayNumber = sumNumbertag;
								}
								dialog.cancel();

							}
						}).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// A pending choice is applied only on confirm and only if one was
								// made: it updates saleid, which is later sent with the submit,
								// and the sale label.
								if (saleid2 != null) {
									sumNumbertag = 1;
									summarywayNumber = summarywayNumber2;
									sumNumber2 = summarywayNumber;
									saleid = saleid2;
									tv_pop.setText(summaryway);
								}

							}
						});
				AlertDialog dialog21 = builder21.create();
				dialog21.show();
			}
		});
		history_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/* 跳转到配码历史界面 */
				Intent historyIntent = new Intent(
						WareDistributionDetailActivity.this,
						WareDistributionHistoryActivity.class);
				// Passes the ware id, customer and display data so the history screen can show the
				// same ware.
				historyIntent.putExtra("value", 2);
				historyIntent.putExtra("wareid", wareid);
				historyIntent.putExtra("custid", custid);
				historyIntent.putExtra("wareno",
						warenoString);
				historyIntent.putExtra(
						"warename", warenameString);
				historyIntent.putExtra("imageurl", imageurl);
				startActivity(historyIntent);
			}
		});

		zanbi_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/* 跳转到配码明细界面 */
				Intent mingxiIntent = new Intent(
						WareDistributionDetailActivity.this,
						WareDistributionMingxiActivity.class);
				mingxiIntent.putExtra("value", 2);
				mingxiIntent.putExtra("wareid", wareid);
				mingxiIntent.putExtra("houseid", houseid);
				mingxiIntent.putExtra("custid", custid);
				mingxiIntent.putExtra("wareno",
						warenoString);
				mingxiIntent.putExtra(
						"warename", warenameString);
				mingxiIntent.putExtra("imageurl", imageurl);
				// Unlike history, this also passes noteno, houseid and the current saleid.
				mingxiIntent.putExtra("noteno", noteno);
				mingxiIntent.putExtra("saleid", saleid);
				startActivity(mingxiIntent);
			}
		});
		aQuery.id(R.id.btn_go_quit).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// i walks listEt in the same size-major order in which addView created the cells,
				// so each cell lines up with its size and color.
				int i = 0;
				String zhekou2 = tv_zhekou.getText().toString();
				String yuanjia = tv_danjia.getText().toString();
				String danjia = tv_afterzhekou.getText().toString().trim();
				for (int j = 0; j < listSize.size(); j++) {

					Size size = listSize.get(j);
					for (int k = 0; k < listColor.size(); k++) {
						Color color = listColor.get(k);

						/* 获取TextView */
						EditText et = listEt.get(i);
						i++;
						String colorid = color.getColorId();
						String colorname = color.getColorName();
						String sizeid = size.getSizeId();
						String sizename = size.getSizeName();
						String amount = et.getText().toString();

						// A blank size or color name ends the color loop for that size, so the
						// remaining cells of that size are not added to list4.
						if (!TextUtils.isEmpty(sizename)
								&& !TextUtils.isEmpty(colorname)) {
							String[] array = { colorid, colorname, sizename,
									sizeid, amount };

							list4.add(array);
						} else {
							break;
						}
					}
				}
				// Sums the colortag column over all sizes, e.g. with 4 colors and colortag 2 it
				// reads cells 2, 6, 10 and so on; blank, "+" and "-" count as 0.
				int colorNumber2 = 0;
				for (int h = 0; h < listSize.size(); h++) {
					int index = h * listColor.size();
					String inString1 = listEt.get(colortag + index).getText()
							.toString();

					if (inString1.equals("") || inString1.equals("+")
							|| inString1.equals("-")) {
						inString1 = "0";
					}
					int tvnumber = Integer.parseInt(inString1);
					colorNumber2 = colorNumber2 + tvnumber;
				}
				colorNumber1 = colorNumber2;
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The signature is rebuilt on the worker thread just before posting.
						key = SingatureUtil.getSingature(epid);
						showProgressBar();
						String url = null;
						url = Constants.HOST + "action=writewarepeimsum"
								+ "&accid=" + accid + "&noteno=" + noteno
								+ "&saleid=" + saleid + "&wareid=" + wareid
								+ key;

						Log.v("lk", url);
						URI uri = URI.create(url);
						List<NameValuePair> formparams = new ArrayList<NameValuePair>();
						/* 遍历要提交的数量 */
						int j = 1;
						int length = list4.size();
						for (int i = 0; i < list4.size(); i++) {
							String[] array = list4.get(i);

							String colorid = array[0];
							String colorName = array[1];
							String sizeName = array[2];
							String sizeid = array[3];
							String amount = array[4];

							// 剔除为空的
							if (colorid != null && !colorid.equals("")
									&& sizeid != null && !sizeid.equals("")
									&& amount != null && !amount.equals("")) {
								formparams.add(new BasicNameValuePair(
										"TXT_colorid" + j, colorid));
								formparams.add(new BasicNameValuePair(
										"TXT_sizeid" + j, sizeid));
								formparams.add(new BasicNameValuePair(
										"TXT_amount" + j, amount));
								formparams.add(new BasicNameValuePair(
										"TXT_price0" + j, yuanjia));
								formparams.add(new BasicNameValuePair(
										"TXT_discount" + j, zhekou2));
								formparams.add(new BasicNameValuePair(
										"TXT_price" + j, danjia));

								j++;
							}

						}
						// Each kept cell adds six parameters, so the count is the list size
						// divided by six, taken before this entry is added; e.g. two kept cells
						// give 12 parameters and TXT_count "2".
						formparams.add(new BasicNameValuePair("TXT_count", ""
								+ formparams.size() / 6));

						try {
							/* 发送请求 */
							String string = HttpUtils.post(uri, formparams);

							/* 转JSONObject */
							JSONObject json = new JSONObject(string);
							String mString = json.toString();
							if (mString.contains("syserror")) { // 如果包含syserror

								final String syserror = json
										.getString("syserror");
								runOnUiThread(new Runnable() {
									public void run() {
										// list4 is cleared on every outcome, so a repeated submit
										// does not send earlier rows again.
										list4.clear();
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(
												WareDistributionDetailActivity.this,
												accid,
												accname,
												syserror);

									}
								});
							} else {
								/* 得到转过来的result值 */
								int result = Integer.parseInt(json
										.getString("result"));

								/* 得到转过来的msg值 */
								final String msg = json.getString("msg");
								if (result == 1) {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(),
													"操作成功", Toast.LENGTH_SHORT)
													.show();
											LoadingDialog.setLoadingDialogDismiss(dialog);
											// On success the grid views and lists are emptied
											// before returning; et_totalNumber and allmoneyTxt are
											// not cleared, so their values can still be read
											// below.
											ll_amount.removeAllViews();
											ll_color.removeAllViews();
											ll_size.removeAllViews();
											table.removeAllViews();
											list4.clear();
											listColor.clear();
											listSize.clear();
											listEt.clear();
											sum2 = Integer.valueOf(et_totalNumber
													.getText().toString());
											sum3 = allmoneyTxt.getText()
													.toString();
											Bundle bundle = new Bundle();
											// The result code depends on pagetag: 5 gives 41, 1
											// gives 50, 11 gives 51, 55 gives 52. Only 1 and 11
											// add the total count as "number".
											if (pagetag == 5) {
												bundle.putInt("position",
														position);
												intent.putExtras(bundle);
												setResult(41, intent);
											} else if (pagetag == 1) {
												bundle.putInt("position",
														position);
												bundle.putInt("number", sum2);

												intent.putExtras(bundle);
												setResult(50, intent);

											} else if (pagetag == 11) {
												bundle.putInt("position",
														position);
												bundle.putInt("number", sum2);

												intent.putExtras(bundle);
												setResult(51, intent);

											} else if (pagetag == 55) {
												bundle.putInt("position",
														position);
												intent.putExtras(bundle);
												setResult(52, intent);
											}

											// Closes the screen and delivers the result set above,
											// using a push-down exit animation.
											onBackPressed();
											overridePendingTransition(0,
													R.anim.push_down_out);

										}
									});
								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											list4.clear();
											Toast.makeText(getApplicationContext(),
													msg, Toast.LENGTH_SHORT).show();
											LoadingDialog.setLoadingDialogDismiss(dialog);
										}
									});
									Log.v("info", "添加失败" + msg);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									list4.clear();
									Toast.makeText(getApplicationContext(),
											"您的网络不佳，请检查连接是否正常",
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							Log.v("info", ".....json解析出现问题.....");
						}
					}
				}).start();

			}
		});
	}

	private void initView() {
		wareTxt = (TextView) findViewById(R.id.tv_warem_quickadd_money2);
		warenameTxt = (TextView) findViewById(R.id.tv_warem_quickadd_money4);
		allmoneyTxt = (TextView) findViewById(R.id.tv_warem_quickadd_number2);
		et_totalNumber = (TextView) findViewById(R.id.tv_warem_quickadd_number1);
		history_btn = (Button) findViewById(R.id.img_quickadd_scanbar);
		dh_btnButton = (ImageButton) findViewById(R.id.imgBtn_sort2_zb);
		// pagetag 5 shows the total money passed in and hides the sale choice button; other modes
		// start from "0.00".
		if (pagetag == 5) {
			allmoneyTxt.setText(currmoney2);
			dh_btnButton.setVisibility(View.GONE);
		} else {
			dh_btnButton.setVisibility(View.VISIBLE);
			allmoneyTxt.setText("0.00");
		}
		tv_pop = (TextView) findViewById(R.id.tv_warem_quickadd_money2v);
		tv_danjia = (TextView) findViewById(R.id.tv_warem_quickadd_numbervk);
		tv_zhekou = (EditText) findViewById(R.id.tv_warem_quickadd_numbern);
		tv_afterzhekou = (EditText) findViewById(R.id.tv_warem_quickadd_numberv);
		zanbi_btn = (Button) findViewById(R.id.img_quickadd_zanbi);
		btn_delAll = (Button) findViewById(R.id.btn_warem_quickadd_del_all);
		makesure_Btn = (Button) findViewById(R.id.btn_go_quit);
		if (pagetag == 5)
			aQuery.id(R.id.tv_quickadd_title).text("修改数量");
		else
			aQuery.id(R.id.tv_quickadd_title).text("添加数量");

		ll_color = (LinearLayout) findViewById(R.id.linear_colorlist);
		ll_size = (LinearLayout) findViewById(R.id.lineare_sizelist);
		ll_amount = (LinearLayout) findViewById(R.id.linear_amountlist);
		ll_quick_input = (LinearLayout) findViewById(R.id.linear_quick_input);
		table = (TableLayout) findViewById(R.id.tablelayout);

	}

	/**
	 * Builds the size labels plus a "小计" label, one header per color, one "0" subtotal per color
	 * and one table row of cells per size, then computes the starting totals from the cell text.
	 */
	public void addView() {

		/* 代码动态创建的控件 */
		/* 1、动态创建尺码按钮 */
		for (int i = 0; i < listSize.size(); i++) {
			TextView tv = new TextView(this);
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height));
			tv.setText(listSize.get(i).getSizeName());
			tv.setTextColor(getResources().getColor(R.color.font_text_color));
			tv.setGravity(Gravity.CENTER);
			ll_size.addView(tv);
		}
		TextView tv_amount = new TextView(this);
		tv_amount.setWidth(170);
		tv_amount.setHeight((int) getResources().getDimension(
				R.dimen.common_height));
		tv_amount.setText("小计");
		tv_amount.setTextColor(getResources().getColor(R.color.font_text_color));
		tv_amount.setGravity(Gravity.CENTER);
		ll_size.addView(tv_amount);

		/* 2、动态创建颜色按钮 */
		for (int i = 0; i < listColor.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			TextView tv = new TextView(this);
			tv.setText(listColor.get(i).getColorName());
			tv.setWidth(170);
			tv.setTextColor(getResources().getColor(R.color.font_text_color));
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_color.addView(tv);

		}
		/* 3、颜色下面的小计 */
		for (int i = 0; i < listColor.size(); i++) {

			TextView tv = new TextView(this);
			tv.setText("0");
			tv.setWidth(170);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);
		}
		/* 4、动态创建对应的数量框 */
		// 判断是否是修改数量的
		if (pagetag == 55 || pagetag == 5) {
			for (int j = 0; j < listSize.size(); j++) {
				TableRow tablerow = new TableRow(this);
				for (int k = 0; k < listColor.size(); k++) {
					EditText et = new EditText(this);
					et.setBackground(null);
					et.setTextColor(getResources().getColor(
							R.color.font_text_color));
					et.setHintTextColor(getResources().getColor(
							R.color.common_underline));
					et.setTextSize(14);
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					et.setHint("0");
					if (wheretag == 1 || wheretag == 5) {
						et.setFocusableInTouchMode(false);
					}
					// Every listKc entry is scanned for each cell; if more than one matches, the
					// last one wins.
					for (int g = 0; g < listKc.size(); g++) {

						String sizeid = listSize.get(j).getSizeId();
						String colorid = listColor.get(k).getColorId();
						String[] kcArray = listKc.get(g);

						if (sizeid.equals(kcArray[0])
								&& colorid.equals(kcArray[1])) {
							et.setText(kcArray[2]);
						}
					}
					et.setTextColor(getResources().getColor(
							R.color.font_text_color));
					// 设置输入长度为4
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							4) });

					et.setWidth(170);
					et.setGravity(Gravity.CENTER);
					et.setHeight((int) getResources().getDimension(
							R.dimen.common_height));
					// Adding to listEt in the same loop order as the table keeps the index rule h
					// * colors + k in step with what is on screen.
					listEt.add(et);
					TableLayout.LayoutParams params1 = new TableLayout.LayoutParams(
							TableLayout.LayoutParams.WRAP_CONTENT,
							TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					tablerow.addView(et);
				}

				TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT,
						(int) getResources()
								.getDimension(R.dimen.common_height), 1.0f);
				table.addView(tablerow, params2);

			}
		}
		else if (pagetag == 11 || pagetag == 1) {
			for (int j = 0; j < listSize.size(); j++) {
				TableRow tablerow = new TableRow(this);
				for (int k = 0; k < listColor.size(); k++) {
					EditText et = new EditText(this);
					et.setBackground(null);
					et.setTextColor(getResources().getColor(
							R.color.font_text_color));
					et.setHintTextColor(getResources().getColor(
							R.color.common_underline));
					et.setTextSize(14);
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					et.setHint("0");
					if (wheretag == 1 || wheretag == 5) {
						et.setFocusableInTouchMode(false);
					}
					for (int g = 0; g < listKc.size(); g++) {

						String sizeid = listSize.get(j).getSizeId();

						String colorid = listColor.get(k).getColorId();
						String[] kcArray = listKc.get(g);
						if (sizeid.equals(kcArray[0])
								&& colorid.equals(kcArray[1])) {
							et.setHint(kcArray[2]);
						}
					}
					et.setTextColor(getResources().getColor(
							R.color.font_text_color));
					// 设置输入长度为4
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							4) });

					et.setWidth(170);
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
						TableLayout.LayoutParams.MATCH_PARENT,
						(int) getResources()
								.getDimension(R.dimen.common_height), 1.0f);
				table.addView(tablerow, params2);

			}
		}
		/* 5、有输入事件时，实时计算小计数量、总计数量、总计金额 */

		int size = listEt.size();
		// The watcher is attached after the prefill, so the setText calls above do not run
		// afterTextChanged.
		for (int i = 0; i < listEt.size(); i++) {
			listEt.get(i).addTextChangedListener(this);
		}
		int sumTv = 0;// 用于记录所有数量之和
		/* 6、初始化总计的数量 */
		for (int i = 0; i < listEt.size(); i++) {
			String inString = listEt.get(i).getText().toString();
			int tvnumber = 0;
			if (TextUtils.isEmpty(inString) || inString.equals("+")
					|| inString.equals("-")) {
				tvnumber = 0;
			} else {
				tvnumber = Integer.parseInt(inString);
			}

			sumTv = sumTv + tvnumber;

		}
		et_totalNumber.setText(sumTv + "");

		sum4 = sumTv;
		/* 7、初始化总计金额 */
		if (currmoney == 0) {
			allmoneyTxt.setText("0.00");

		} else {
			allmoneyTxt.setText(myformat.format(sum4 * currmoney));
			Log.v("lk", "它的值" + myformat.format(sum4 * currmoney));
		}
		/* 8、初始化颜色下面的小计 */
		for (int k = 0; k < listColor.size(); k++) {
			int colorNumber = 0;
			for (int h = 0; h < listSize.size(); h++) {
				int index = h * listColor.size();
				String inString1 = listEt.get(index + k).getText().toString();

				if (inString1.equals("") || inString1.equals("+")
						|| inString1.equals("-")) {
					inString1 = "0";
				}
				int tvnumber = Integer.parseInt(inString1);
				colorNumber = colorNumber + tvnumber;
			}
			TextView childView = (TextView) ll_amount.getChildAt(k);
			childView.setText(colorNumber + "");

		}

	}

	/**
	 * Safe to call from a worker thread because the work is posted to the UI thread; each call
	 * makes a new dialog and overwrites the shared dialog field that later code dismisses.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog
						.getLoadingDialog(WareDistributionDetailActivity.this);
				/* 显示加载框 */
				dialog.show();
			}
		});

	}

	/*
	 * 输入框的值发生变化时，实时计算折扣、折后价、小计数量、总计数量、总计金额
	 */
	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		View view = getWindow().getDecorView();
		String string = s.toString();

		// The branch is chosen by the focused view, not by which Editable changed, so the same
		// watcher serves the discount field, the price field and every grid cell.
		int id23 = view.findFocus().getId();
		if (id23 == tv_zhekou.getId()) {
			// While zhekoutag is 0, 1 or 2, a discount change only re-registers the price watcher
			// and increments the counter; nothing is recalculated.
			if (zhekoutag <= 2) {
				Log.v("lk", "确实到了这一步");
				Log.v("lk", "确实到了这一步");

				tv_afterzhekou.removeTextChangedListener(WareDistributionDetailActivity.this);
				// 进行内容处理，不会影响到原内容......
				tv_afterzhekou.addTextChangedListener(WareDistributionDetailActivity.this);
				Log.v("lk", "确实到了这一步f");
				zhekoutag++;
			} else {
				Log.v("lk", "确实到了这一步");

				Log.v("lk", "确实到了这一步");
				String danjia = tv_danjia.getText().toString();
				if (!TextUtils.isEmpty(danjia)) {

					// An empty discount or a lone dot zeroes the money and writes "0.00", and that
					// setText runs this method again with the new text.
					if (TextUtils.isEmpty(string) || string.equals(".")) {
						allmoneyTxt.setText("0.00");
						tv_zhekou.setText("0.00");

					} else if (string.charAt(0) == '.') {
						Toast.makeText(this,
								"请输入正确的折扣格式！", Toast.LENGTH_SHORT).show();
						tv_zhekou.setText("");
					} else {

						// 折扣不能大于1
						if (Integer.parseInt(Character
								.toString(string.charAt(0))) > 1) {
							tv_zhekou.setText("");
						} else {

							// With a base price of 0 the discount has nothing to act on, so the
							// price and totals are left as they are.
							if (!danjia.equals("0") && !danjia.equals("0.0")
									&& !danjia.equals("0.00")) {
								String disPrice = ArithUtils.mul(danjia,
										string, 1);
								// The price watcher is removed while writing, because focus is
								// still on the discount field, and a callback would otherwise
								// treat the new price as a discount.
								tv_afterzhekou
										.removeTextChangedListener(WareDistributionDetailActivity.this);
								// 进行内容处理，不会影响到原内容......
								tv_afterzhekou.setText(disPrice);
								tv_afterzhekou
										.addTextChangedListener(WareDistributionDetailActivity.this);

								String dqNumber = et_totalNumber.getText()
										.toString();
								Log.v("lk", "确实到了这一步f" + disPrice);
								// Money is the discounted price times the current total count, and
								// the discounted price becomes the new currmoney; e.g. base 100
								// with discount 0.8 sets currmoney to their product.
								String allprice = ArithUtils.mul(disPrice,
										dqNumber, 2);
								currmoney = Double.valueOf(disPrice);
								Log.v("lk", "确实到了这一步" + "g" + currmoney);

								zhekoutag++;
								allmoneyTxt.setText(allprice);
							}

						}
					}
				}
			}

		} else if (id23 == tv_afterzhekou.getId()) {
			Log.v("lk", "确实到了这一步2");
			Log.v("lk", "确实到了这一步2");
			String danjia = tv_danjia.getText().toString();
			if (!TextUtils.isEmpty(danjia)) {
				// With a zero base price no ratio can be formed, so the discount is forced to "1"
				// and the typed price alone sets the unit price; empty input counts as "0".
				if (danjia.equals("0") || danjia.equals("0.0")
						|| danjia.equals("0.00")) {
					tv_zhekou.removeTextChangedListener(WareDistributionDetailActivity.this);
					tv_zhekou.setText("1");
					tv_zhekou.addTextChangedListener(WareDistributionDetailActivity.this);
					if (TextUtils.isEmpty(string)) {
						string = "0";
					}
					String dqNumber = et_totalNumber.getText().toString();
					Log.v("lk", "确实到了这一步hh" + string);
					String allprice = ArithUtils.mul(string, dqNumber, 2);
					currmoney = Double.valueOf(string);
					Log.v("lk", "确实到了这一步" + "n" + currmoney);
					allmoneyTxt.setText(allprice);
				} else {

					// Clearing the price resets the discount to "0" and the money to "0.00", but
					// currmoney keeps its last value.
					if (TextUtils.isEmpty(string)) {
						tv_zhekou
								.removeTextChangedListener(WareDistributionDetailActivity.this);
						tv_zhekou.setText("0");
						tv_zhekou
								.addTextChangedListener(WareDistributionDetailActivity.this);

						allmoneyTxt.setText("0.00");

					} else {
						tv_zhekou
								.removeTextChangedListener(WareDistributionDetailActivity.this);
						// The discount is derived as the typed price divided by the base price,
						// e.g. 80 over 100, written with the discount watcher removed so it does
						// not recurse.
						String div = ArithUtils.div(string, danjia);
						tv_zhekou.setText(div);
						tv_zhekou
								.addTextChangedListener(WareDistributionDetailActivity.this);
						String dqNumber = et_totalNumber.getText().toString();

						String allprice = ArithUtils.mul(string, dqNumber, 2);
						currmoney = Double.valueOf(string);
						Log.v("lk", "确实到了这一步" + "n" + currmoney);
						allmoneyTxt.setText(allprice);
					}

				}
			}
		}

		else {
			Log.v("lk", "确实到了这一步3");
			Log.v("lk", "确实到了这一步3");
			/* 更新颜色下面的小计 */
			for (int k = 0; k < listColor.size(); k++) {
				int colorNumber = 0;
				for (int h = 0; h < listSize.size(); h++) {
					int index = h * listColor.size();
					String inString1 = listEt.get(index + k).getText()
							.toString();
					// 处理+和-的情况
					if (inString1.equals("") || inString1.equals("+")
							|| inString1.equals("-")) {
						inString1 = "0";
					}
					int tvnumber = Integer.parseInt(inString1);
					colorNumber = colorNumber + tvnumber;
				}
				TextView childView = (TextView) ll_amount.getChildAt(k);
				childView.setText(colorNumber + "");

			}
			int etSum = 0;
			for (int j = 0; j < listEt.size(); j++) {
				String string2 = listEt.get(j).getText().toString();
				int number = 0;
				if (TextUtils.isEmpty(string2) || string2.equals("+")
						|| string2.equals("-")) {
					number = 0;
				} else {
					number = Integer.parseInt(string2);
				}

				etSum = etSum + number;
			}
			et_totalNumber.setText(etSum + "");

			if (currmoney == 0) {
				allmoneyTxt.setText("0.00");

			} else {
				allmoneyTxt.setText(myformat.format(etSum * currmoney));
			}
		}
	}

	/**
	 * Subtracts through BigDecimal built from the strings, so decimal operands such as "0.3" and
	 * "0.1" are exact before the result turns into a double; text that is not numeric throws
	 * NumberFormatException.
	 */
	public static Double sub(String v1, String v2) {
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return new Double(b1.subtract(b2).doubleValue());
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Only edits to the price field are shaped here; every other field passes through
		// unchanged.
		View view = getWindow().getDecorView();
		int id23 = view.findFocus().getId();
		if (id23 == tv_afterzhekou.getId()) {
			// 小数点后最多两位，多出的部分截掉
			if (s.toString().contains(".")) {
				// More than two digits after the dot are cut off, e.g. "12.345" becomes "12.34";
				// the setText runs this method again with the shorter text, which passes.
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 3);
					tv_afterzhekou.setText(s);
					tv_afterzhekou.setSelection(s.length());
				}
			}
			// 判断第一个不能为小数点
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				tv_afterzhekou.setText(s);
				tv_afterzhekou.setSelection(2);
			}
			// 如果第一位为0且后边没有.号的话代表不能输入两位
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1) {
				if (!s.toString().substring(1, 2).equals(".")) {
					tv_afterzhekou.setText(s.subSequence(0, 1));
					tv_afterzhekou.setSelection(1);
					return;
				}

			}

		}
	}

	/**
	 * Loads the sale list in the background; a non-null result is stored in sizegroupList and
	 * starts the ware detail load.
	 */
	class getSaleType extends AsyncTask<String, List<String>, List<Map<String, String>>> {

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			// Dismisses the dialog opened by doInBackground and clears the shared field, which
			// getGuestIdAndPosition then sets again.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// A null result (no rows or a failure) stops the chain, so the grid and prices are
			// never loaded.
			if (result != null) {
				sizegroupList = result;
				getGuestIdAndPosition();
			}
		}

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			showProgressBar();
			String url = "";
			// Asks for the first page of Constants.ROWS sale codes, sorted by saleid ascending,
			// with only the saleid and salename fields.
			url = Constants.HOST
					+ "action=salecodelist&noused=0&page=1&rows="
					+ Constants.ROWS
					+ "&sort=saleid&order=asc&fieldlist=saleid,salename&accid="
					+ accid + key;
			Log.v("lk", url);
			URI uri = URI.create(url);
			try {
				String result = HttpUtils.get(uri);
				JSONObject json = new JSONObject(result);
				Log.v("lk", json.toString());
				int total = Integer.parseInt(json.getString("total")); // 获取转过来的total值
				if (total >= 1) {

					JSONArray array = json.getJSONArray("rows");

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();

						String saleid = obj.getString("SALEID");
						String salename = obj.getString("SALENAME");
						// These two keys are the ones the sale choice dialog reads back.
						map.put("saleid", saleid);
						map.put("salename", salename);
						// 加载
						sizegroupList.add(map);

					}
					// Rows are appended to the field itself, so the list returned is the same
					// object that onPostExecute assigns back to sizegroupList.
					return sizegroupList;
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(WareDistributionDetailActivity.this,
									"暂无数据", Toast.LENGTH_SHORT).show();
						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(WareDistributionDetailActivity.this,
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;

		}
	}
}
