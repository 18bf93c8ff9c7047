/*
 * Shows and edits the per-size, per-color quantities of one ware inside an order. On start a
 * worker thread fetches the ware header, its size list, its color list and the existing
 * quantities, and then builds a grid with one numeric cell per size/color pair. Each cell edit
 * triggers afterTextChanged, which recomputes the per-color subtotals, the total count and the
 * total money from the unit price. The confirm button flattens the grid into rows and posts the
 * filled ones. On success it either opens OrderAllMeetActivity or returns a result to the caller,
 * depending on the position and value extras. Network work runs on plain threads, view changes are
 * posted back with runOnUiThread, and one shared loading dialog is shown and dismissed around each
 * request.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives text-change callbacks from every grid cell through afterTextChanged;
 * addTextChangedListener(this) in addView requires the inherited BaseActivity to be a TextWatcher.
 */
public class OrderMeetDetailActivity extends BaseActivity {

	private LinearLayout ll_color, ll_size;
	private LinearLayout ll_amount, ll_quick_input;
	private TableLayout table;
	private RelativeLayout re_discount, re_unitPrice;
	/**
	 * et_totalNumber is a TextView despite its prefix; it holds the summed quantity as text, and
	 * the confirm handler parses and compares that text.
	 */
	private TextView wareTxt, warenameTxt, allmoneyTxt, pmoneyTxt,
			et_totalNumber;// 货号,商品名称,总金额,单价,总数量
	private Button btnButton;
	private String wareno;
	private String warename;
	private String curr;
	private String stagtag;
	private String wareallcurr;

	private String accid;
	private String accname;
	private String accidorder;
	private String omid;
	private AQuery aQuery;

	/**
	 * Read from the intent only when value is "0", "1" or "2"; the confirm handler changes its
	 * retail ratio and sends it back in the result bundle.
	 */
	private Kcjgfx jgfx;

	// 加密
	private String epname;
	private String epid;
	private String key;

	private String wareid;

	private Dialog dialog;
	private Context mContext;

	/**
	 * Rows of {colorid, colorname, sizename, sizeid, amount} built from the grid when confirm is
	 * pressed; the posting thread reads them in this field order.
	 */
	private List<String[]> list4 = new ArrayList<String[]>();
	private List<Color> listColor = new ArrayList<Color>();
	private List<Size> listSize = new ArrayList<Size>();
	/**
	 * Existing quantities from the server as {sizeid, colorid, amount}; addView uses them only to
	 * pre-fill matching cells.
	 */
	private List<String[]> listKc = new ArrayList<String[]>();
	/**
	 * One EditText per grid cell in row-major order: all colors of the first size, then all colors
	 * of the next size. The cell for size i and color j is at index i * colorCount + j, so with 3
	 * colors, size 1 and color 2 are at index 5.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();

	/**
	 * Sent as the page parameter of the detail request and never changed here, so only the first
	 * page of rows is fetched.
	 */
	private int page = 1;

	/**
	 * Decides what happens after a successful save: 10000, 20000 and 30000 each open
	 * OrderAllMeetActivity, and any other value returns a result bundle to the caller.
	 */
	private int position = 0;

	/**
	 * Read from the same "stagtag" extra as stagtag; when it is "2" the confirm button is hidden
	 * and cells cannot be focused by touch.
	 */
	private String tag;

	private String value;

	/**
	 * Unit price parsed from RETAILSALE; while it is 0 the total money is shown as "0.00" instead
	 * of being multiplied.
	 */
	private double currmoney = 0;

	/**
	 * Result intent handed to setResult in the "other position" branch; the branches that open
	 * OrderAllMeetActivity build their own local intents.
	 */
	private Intent intent = new Intent();

	private int sum2 = 0;

	private DecimalFormat myformat;

	/**
	 * Reads the session values and intent extras before initView, because initView checks tag. The
	 * data request starts last, after the views and listeners exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_meet_detail);
		MyApplication.listActivity.add(this);
		// 设置软键盘隐藏
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mContext = this;
		aQuery = new AQuery(this);

		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		// 加密
		key = SingatureUtil.getSingature(epid);

		// 获取intent传递过来的数据
		wareid = getIntent().getStringExtra("wareid");
		omid = getIntent().getStringExtra("omid");
		stagtag = getIntent().getStringExtra("stagtag");
		accidorder = getIntent().getStringExtra("accid");
		value = getIntent().getStringExtra("value");
		position = getIntent().getIntExtra("position", 0);
		tag = getIntent().getStringExtra("stagtag");

		myformat = new DecimalFormat("0.00");

		Log.v("lk", "initview里跳转后" + omid);
		Log.v("lk", "initview点击后" + wareid);
		// value must be non-null here; equals is called on it without a check.
		if (value.equals("0") || value.equals("1") || value.equals("2")) {
			jgfx = (Kcjgfx) getIntent().getSerializableExtra("jgfx");
		}
		// 初始化控件
		initView();
		// 设置监听
		initListener();
		// 获取
		getGuestIdAndPosition();
	}

	/**
	 * Loads the ware detail on a background thread. The thread parses colors, sizes and existing
	 * quantities into the shared lists, then posts addView to the UI thread to build the grid.
	 */
	private void getGuestIdAndPosition() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();

				// The signature string is appended directly after the accid value, with no
				// separator of its own.
				String url = Constants.HOST
						+ "action=listomdetailmx&page="
						+ page
						+ "&rows="
						+ Constants.ROWS
						+ "&accid="
						+ accid
						+ key
						+ "&omid="
						+ omid
						+ "&wareid="
						+ wareid;
				Log.v("lk", url);
				try {
					URI uri = URI.create(url);
					String str = HttpUtils.get(uri);
					final JSONObject json = new JSONObject(str);
					String mString = json.toString();
					Log.v("info", mString);
					// A "syserror" key anywhere in the JSON text takes priority over result, and
					// the server message is shown in a prompt dialog.
					if (mString.contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										OrderMeetDetailActivity.this, accid,
										accname, syserror);
							}
						});
					} else {
						int result = Integer.parseInt(json.getString("result"));
						if (result == 1) {
							JSONArray colorarray = json
									.getJSONArray("colorlist");
							JSONArray sizearray = json.getJSONArray("sizelist");
							JSONArray kclistarray = json
									.getJSONArray("orderlist");
							final String wareno = json.getString("WARENO");
							final String warename = json
									.getString("WARENAME");
							final String retailsale = json
									.getString("RETAILSALE");

							// Posted before the addView runnable, and both run in order on the
							// main thread. currmoney is therefore set before addView computes the
							// first total money.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									wareTxt.setText(wareno);
									warenameTxt.setText(warename);
									pmoneyTxt.setText(retailsale);
									currmoney = Double.valueOf(retailsale);
								}
							});

							String colorid, colorname;
							Color color;
							// The lists are filled on the worker thread, but the UI thread reads
							// them only inside the runnable posted after these loops finish.
							for (int i = 0; i < colorarray.length(); i++) {
								JSONObject obj = colorarray.getJSONObject(i);
								colorid = obj.getString("COLORID");
								colorname = obj.getString("COLORNAME");
								color = new Color(colorid, colorname);
								listColor.add(color);
							}
							String sizeid, sizname;
							Size size;
							for (int i = 0; i < sizearray.length(); i++) {
								JSONObject obj = sizearray.getJSONObject(i);
								sizeid = obj.getString("SIZEID");
								sizname = obj.getString("SIZENAME");
								size = new Size(sizeid, sizname);
								listSize.add(size);
							}
							String sizeid2, colorid2, amount;
							for (int i = 0; i < kclistarray.length(); i++) {
								JSONObject obj = kclistarray.getJSONObject(i);
								sizeid2 = obj.getString("SIZEID");
								colorid2 = obj.getString("COLORID");
								amount = obj.getString("AMOUNT");
								String[] kclist = { sizeid2, colorid2, amount };
								listKc.add(kclist);
							}

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The quick-input row is revealed when at least one size or
									// one color came back; with both lists empty the grid stays
									// empty.
									if (listSize.size() != 0
											|| listColor.size() != 0) {
										ll_quick_input
												.setVisibility(LinearLayout.VISIBLE);
									}
									addView();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});

						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"获取商品尺码,颜色失败！", Toast.LENGTH_SHORT).show();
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

		// Closes the screen with a slide-down exit animation and sets no result.
		aQuery.id(R.id.img_quickadd_close).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderMeetDetailActivity.this.finish();
				overridePendingTransition(0, R.anim.push_down_out);
			}
		});

		aQuery.id(R.id.img_quickadd_scanbar).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ii walks listEt in the same size-major, color-minor order that addView used to
				// create the cells, so each cell pairs with its own size and color.
				int ii = 0;
				list4.clear();
				for (int i = 0; i < listSize.size(); i++) {
					Size size = listSize.get(i);
					for (int j = 0; j < listColor.size(); j++) {
						Color color = listColor.get(j);
						EditText et = listEt.get(ii);
						ii++;
						String colorid = color.getColorId();
						String colorname = color.getColorName();
						String sizeid = size.getSizeId();
						String sizename = size.getSizeName();
						String amount = et.getText().toString();
						// Cells whose size or color has no name are left out of list4. Empty
						// amounts are still kept here and are filtered later on the posting
						// thread.
						if (TextUtils.isEmpty(sizename)
								|| TextUtils.isEmpty(colorname)) {
							continue;
						}
						String[] str = new String[] { colorid, colorname,
								sizename, sizeid, amount };
						list4.add(str);
					}
				}
				new Thread(new Runnable() {

					@Override
					public void run() {

						// The signature is computed again, so the URL uses a fresh value from
						// epid.
						key = SingatureUtil.getSingature(epid);
						showProgressBar();

						String url = Constants.HOST
								+ "action=writeomdetailmx" + "&accid="
								+ accid + "&omid=" + omid + "&lastop="
								+ Uri.encode(epname) + "&wareid=" + wareid + key;
						Log.v("lk", url);
						List<NameValuePair> formparams = new ArrayList<NameValuePair>();
						// j numbers only the rows actually sent. Skipped rows leave no gaps, so
						// the fields stay TXT_colorid1, TXT_colorid2, and so on in order.
						int j = 1;
						int s = list4.size();
						for (int i = 0; i < list4.size(); i++) {
							String[] array = list4.get(i);
							String colorid = array[0];
							String colorname = array[1];
							String sizename = array[2];
							String sizeid = array[3];
							String amount = array[4];
							// A row is sent only when colorid, sizeid and amount are all
							// non-empty. A cell the user cleared is therefore not posted at all.
							if (colorid == null || colorid.equals("")) {
								continue;
							} else if (sizeid == null || sizeid.equals("")) {
								continue;
							} else if (amount == null || amount.equals("")) {
								continue;
							} else {
								formparams.add(new BasicNameValuePair(
										"TXT_colorid" + j, colorid));
								formparams.add(new BasicNameValuePair(
										"TXT_sizeid" + j, sizeid));
								formparams.add(new BasicNameValuePair(
										"TXT_amount" + j, amount));
								j++;
							}
						}
						// Each accepted row adds exactly three parameters, so size/3 equals the
						// row count. For example, 4 filled cells give 12 parameters and a
						// TXT_count of 4.
						formparams.add(new BasicNameValuePair("TXT_count",
								(formparams.size() / 3) + ""));
						try {
							URI uri = URI.create(url);
							String str = HttpUtils.post(uri, formparams);
							final JSONObject json = new JSONObject(str);
							String mString = json.toString();
							if (mString.contains("syserror")) {
								final String syserror = json
										.getString("syserror");
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(
												OrderMeetDetailActivity.this,
												accid, accname, syserror);
									}
								});
							} else {
								// On result 1 the UI is reset and navigation runs; any other
								// result shows the server's msg.
								int result = Integer.parseInt(json
										.getString("result"));
								final String msg = json.getString("msg");
								if (result == 1) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													getApplicationContext(),
													"操作成功",
													Toast.LENGTH_SHORT)
													.show();

											LoadingDialog
													.setLoadingDialogDismiss(dialog);
											// Empties the grid views and the lists before leaving,
											// so this instance no longer holds the fetched data.
											ll_amount.removeAllViews();
											ll_color.removeAllViews();
											ll_size.removeAllViews();
											table.removeAllViews();
											list4.clear();
											listColor.clear();
											listSize.clear();
											listEt.clear();
											// The three fixed positions open OrderAllMeetActivity
											// with the order id as "guestid". The "value" extra is
											// the int 2, the int 1 or the string "0" respectively.
											if (position == 30000) {
												Intent intent = new Intent(
														OrderMeetDetailActivity.this,
														OrderAllMeetActivity.class);
												intent.putExtra("value", 2);
												intent.putExtra("guestid",
														omid);
												intent.putExtra("accid",
														accidorder);
												intent.putExtra("stagtag",
														stagtag);
												Log.v("lk", "第仨页");
												startActivity(intent);
											} else if (position == 20000) {
												Intent intent = new Intent(
														OrderMeetDetailActivity.this,
														OrderAllMeetActivity.class);
												intent.putExtra("value", 1);
												intent.putExtra("guestid",
														omid);
												intent.putExtra("accid",
														accidorder);
												intent.putExtra("stagtag",
														stagtag);
												Log.v("lk", "第二页");
												startActivity(intent);
											} else if (position == 10000) {
												Intent intent = new Intent(
														OrderMeetDetailActivity.this,
														OrderAllMeetActivity.class);
												intent.putExtra("guestid",
														omid);
												intent.putExtra("value",
														"0");
												intent.putExtra("accid",
														accidorder);
												intent.putExtra("stagtag",
														stagtag);
												Log.v("lk", "第一页");
												startActivity(intent);
											} else if (position != 10000
													&& position != 20000
													&& position != 30000) {
												// The total is parsed from the displayed text, which
												// afterTextChanged keeps as a plain integer string.
												sum2 = Integer
														.valueOf(et_totalNumber
																.getText()
																.toString());
												Bundle bundle = new Bundle();
												bundle.putInt("sum", sum2);
												bundle.putString("omid", omid);
												bundle.putInt("position", position);

												// 判断Intent传递过来的是哪个按钮点击的
												if (value.equals("2")) {
													if (et_totalNumber.getText().toString().equals("0")) {
														jgfx.setRetailRadio("0");
														bundle.putSerializable("jgfx",jgfx);
														bundle.putInt("gg2", 0);
													} else {
														bundle.putInt("gg2",1);
													}
													intent.putExtras(bundle);
													setResult(2, intent);
												} else if (value.equals("0")) {
													// For value "0" with a total of zero, the screen
													// closes with no result set. The early return also
													// skips the exit animation below.
													if (et_totalNumber
															.getText()
															.toString()
															.equals("0")) {
														onBackPressed();
														return;
													}
													// For a non-zero total the retail ratio becomes the
													// total count as text; for example, a total of 12
													// stores "12".
													jgfx.setRetailRadio(""
															+ et_totalNumber
															.getText()
															.toString());
													bundle.putSerializable("jgfx", jgfx);
													intent.putExtras(bundle);
													setResult(0, intent);
												} else if (value.equals("1")) {
													// Value "1" mirrors the "2" branch but uses the "gg"
													// key and result code 1.
													if (et_totalNumber
															.getText()
															.toString()
															.equals("0")) {
														jgfx.setRetailRadio("0");
														bundle.putSerializable("jgfx",jgfx);
														bundle.putInt("gg", 0);
													} else {
														bundle.putInt("gg",
																1);
													}
													intent.putExtras(bundle);
													setResult(1, intent);
												}

											}
											// Runs for every success branch except the zero-total
											// "0" case, so the result set above is delivered when
											// the activity finishes.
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
									// Logged from the worker thread; the toast is posted
									// separately to the UI thread.
									Log.v("info", "添加失败" + msg);
								}

							}
						} catch (Exception e) {
							// Reached on a network error or on JSON that lacks "result" or "msg";
							// the dialog is dismissed so the screen does not stay blocked.
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"您的网络不佳，请检查连接是否正常",
											Toast.LENGTH_SHORT).show();
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
								}
							});
							Log.v("info", ".....json解析出现问题.....");
						}
					}
				}).start();
			}

		});

	}

	/**
	 * Must run after tag is read in onCreate, because the title and the confirm button's
	 * visibility depend on it.
	 */
	private void initView() {
		wareTxt = (TextView) findViewById(R.id.tv_warem_quickadd_number);
		warenameTxt = (TextView) findViewById(R.id.tv_warem_quickadd_warename);
		allmoneyTxt = (TextView) findViewById(R.id.tv_warem_quickadd_money);
		pmoneyTxt = (TextView) findViewById(R.id.tv_warem_quickadd_unitPrice);
		et_totalNumber = (TextView) findViewById(R.id.tv_warem_quickadd_money2);
		btnButton = (Button) findViewById(R.id.img_quickadd_scanbar);

		if (tag.equals("2")) {
			aQuery.id(R.id.img_quickadd_scanbar).visibility(View.GONE);// 如果为浏览状态时，"完成"隐藏
			aQuery.id(R.id.tv_quickadd_title).text("浏览订单详情");
		} else {
			aQuery.id(R.id.tv_quickadd_title).text("修改数量");
		}

		ll_color = (LinearLayout) findViewById(R.id.linear_colorlist);
		ll_size = (LinearLayout) findViewById(R.id.lineare_sizelist);
		ll_amount = (LinearLayout) findViewById(R.id.linear_amountlist);
		ll_quick_input = (LinearLayout) findViewById(R.id.linear_quick_input);
		table = (TableLayout) findViewById(R.id.tablelayout);

	}

	/**
	 * Builds the grid from listSize and listColor: a header strip of size names plus a "小计" label,
	 * a column of color names, a row of per-color subtotals, and one table row per size with one
	 * EditText per color. It then computes the initial totals.
	 */
	public void addView() {
		for (int i = 0; i < listSize.size(); i++) {
			TextView tv = new TextView(this);
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height)); // 共用高度
			tv.setText(listSize.get(i).getSizeName());
			tv.setGravity(Gravity.CENTER);
			ll_size.addView(tv);
		}
		// 添加横向最后一个文本
		TextView tv_amount = new TextView(this);
		tv_amount.setWidth(150);
		tv_amount.setHeight((int) getResources().getDimension(
				R.dimen.common_height)); // 共用高度
		tv_amount.setText("小计");
		tv_amount.setGravity(Gravity.CENTER);
		ll_size.addView(tv_amount);

		// The LayoutParams created here are never applied; each color label gets a fixed width of
		// 150.
		for (int i = 0; i < listColor.size(); i++) {
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			TextView tv = new TextView(this);
			tv.setText(listColor.get(i).getColorName());
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height)); // 共用高度
			tv.setGravity(Gravity.CENTER);
			ll_color.addView(tv);
		}

		// One subtotal view per color, in the same order as listColor. afterTextChanged locates
		// them with getChildAt(k).
		for (int i = 0; i < listColor.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText("0");
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(
					R.dimen.common_height)); // 共用高度
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);
		}

		for (int i = 0; i < listSize.size(); i++) {
			TableRow tablerow = new TableRow(this);
			for (int j = 0; j < listColor.size(); j++) {
				EditText et = new EditText(this);
				et.setBackground(null);// 设置下划线背景为空
				et.setTextColor(getResources().getColor(R.color.font_text_color));
				et.setTextSize(14);
				et.setInputType(InputType.TYPE_CLASS_NUMBER); //设置只能输入数字
				et.setHint("0");
				// In browse mode the cells show their quantities but cannot be focused by touch
				// for editing.
				if (tag.equals("2")) {
					et.setFocusableInTouchMode(false);
				}
				// 填入已有的订货数量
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
				// The length filter combined with numeric input caps each cell at four digits, so
				// a cell holds at most 9999 and parseInt cannot overflow on a single cell.
				et.setFilters(new InputFilter[] { new LengthFilter( 4)});//设置最大可输入长度

				et.setWidth(150);
				et.setGravity(Gravity.CENTER);
				et.setHeight((int) getResources().getDimension(
						R.dimen.common_height)); // 共用高度

				listEt.add(et); //将每个editiText存入集合栏
				TableLayout.LayoutParams tvParams = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				tablerow.addView(et);
			}
			// 设置表格每行的高度
			TableLayout.LayoutParams params = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, 
					(int) getResources().getDimension(R.dimen.common_height),
					1.0f);
			table.addView(tablerow, params);
		}
		int ssss = listEt.size();
		// Listeners are attached only after every cell has been pre-filled, so the setText calls
		// above do not trigger afterTextChanged. The totals are computed explicitly below instead.
		for (int i = 0; i < listEt.size(); i++) {
			EditText et = listEt.get(i);
			et.addTextChangedListener(this); // 给每个 et添加观察者
		}

		// 计算合计数量和金额
		int sum = 0;
		for (int i = 0; i < listEt.size(); i++) {
			EditText et = listEt.get(i);
			String count = et.getText().toString();
			int countInt = 0;
			// Empty text or a lone sign counts as 0; any other text is parsed as an integer.
			if(TextUtils.isEmpty(count)||count.equals("+") || count.equals("-")){
				countInt = 0;
			}else{
				countInt = Integer.parseInt(count);
			}
			sum = sum + countInt;
		}
		et_totalNumber.setText(sum + "");
		// For example, a total of 3 at a unit price of 12.5 is shown as "37.50".
		if (currmoney == 0) {
			allmoneyTxt.setText("0.00");
		} else {
			allmoneyTxt.setText(myformat.format(sum * currmoney));
		}

		for (int k = 0; k < listColor.size(); k++) {
			int amountSum = 0;
			for (int i = 0; i < listSize.size(); i++) {
				// i * colorCount is the start of size row i in listEt, so adding k selects color k
				// within that row.
				int index = i * listColor.size();
				EditText allet = listEt.get(index + k);
				String color_amount = allet.getText().toString();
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
	 * Can be called from worker threads because the work is posted to the UI thread. The dialog is
	 * created on first use and the same instance is reused afterwards.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(OrderMeetDetailActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Runs after any grid cell changes and does not look at which cell changed. It recomputes
	 * every per-color subtotal, the total count and the total money from all cells in listEt.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		// Sums column k across all size rows, using the same row-major indexing as addView. With 2
		// sizes and 3 colors, color 1 sums indices 1 and 4.
		for (int k = 0; k < listColor.size(); k++) {
			int amountSum = 0;
			for (int i = 0; i < listSize.size(); i++) {
				int index = i * listColor.size();
				EditText allet = listEt.get(index + k);
				String color_amount = allet.getText().toString();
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

		// 计算合计数量和金额
		int sum = 0;
		// An empty cell or a lone "+" or "-" counts as 0, so partial input does not break the
		// total.
		for (int i = 0; i < listEt.size(); i++) {
			EditText et = listEt.get(i);
			String count = et.getText().toString();
			int countInt = 0;
			if(TextUtils.isEmpty(count)||count.equals("+") || count.equals("-")){
				countInt =0;
			}else{
				countInt = Integer.parseInt(count);
			}
			sum += countInt;
		}
		et_totalNumber.setText(sum + "");
		// While the unit price is 0 the money stays "0.00"; otherwise it is count times price,
		// rounded to two decimals.
		if (currmoney == 0) {
			allmoneyTxt.setText("0.00");
		} else {
			allmoneyTxt.setText(myformat.format(sum * currmoney));
		}
	}

}
