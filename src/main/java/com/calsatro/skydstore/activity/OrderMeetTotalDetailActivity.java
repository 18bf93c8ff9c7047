/*
 * Loads one ware's colours, sizes and existing order quantities from the server and shows them as
 * an editable size-by-colour grid with per-colour subtotals, a total quantity and an amount, then
 * posts the edited quantities back. onCreate reads the intent extras and the static MainActivity
 * account fields. initView binds the header views, and getGuestIdAndPosition fetches the data on a
 * worker thread and then calls addView on the UI thread. initListener wires the close and save
 * buttons. listColor, listSize and listEt share one layout: cell (size i, colour j) is at listEt
 * index i * colourCount + j, which addView, afterTextChanged and the save handler all rely on.
 * After a successful save, the new totals and their change from the starting values go back to the
 * caller with result code 4.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.math.BigDecimal;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderMeetTotalDetailActivity extends BaseActivity {
	private Context mContext;
	private LinearLayout ll_color, ll_size, ll_amount, ll_quick_input;
	private TextView wareTxt, warenameTxt,allmoneyTxt,pmoneyTxt,et_totalNumber;
	private String accid,accname,epid,epname,omid,key,value,curr;
	private Dialog dialog;
	/**
	 * Rows built by the save handler as {colorid, colorname, sizename, sizeid, amount}; the upload
	 * thread reads them to build the form parameters.
	 */
	private List<String[]> list4 = new ArrayList<String[]>();
	private TableLayout table;
	private RelativeLayout re_unitPrice,re_discount;
	private List<Color> listColor = new ArrayList<Color>();
	private List<Size> listSize = new ArrayList<Size>();
	/**
	 * Order lines from the server as {sizeid, colorid, amount}; they are used only to prefill grid
	 * cells in addView.
	 */
	private List<String[]> listKc = new ArrayList<String[]>();
	/**
	 * Grid cells in size-major order: index i * listColor.size() + j is size i, colour j.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();
	private int page = 1;
	private String str,wareno,warename,wareid,wareallcurr;
	private AQuery aQuery;
	private DecimalFormat myformat ;
	/**
	 * Unit price parsed from the "allmoney" extra; afterTextChanged multiplies the total quantity
	 * by it.
	 */
	private double currmoney= 0.00;
	private double currmoney2= 0.00;
	/**
	 * sum4 keeps the grid total right after prefill, so a save can report sum2 - sum4 as the
	 * change in quantity; tag 1 makes the screen read-only.
	 */
	private int sum2 = 0,tag=0,position,sum4 = 0;
	private Intent intent = new Intent();
	private String sum3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_meet_detail);
		MyApplication.listActivity.add(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mContext = this;
		aQuery = new AQuery(this);
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		key = SingatureUtil.getSingature(epid);
		// With value "aa" the fetch URL has no accid; with "bb", initView replaces accid with the
		// intent's own "accid" extra.
		value = getIntent().getStringExtra("value");
		position = getIntent().getIntExtra("position", 0);
		curr = getIntent().getStringExtra("curr");
		wareid = getIntent().getStringExtra("wareid");
		omid = getIntent().getStringExtra("omid");
		tag = getIntent().getIntExtra("tag", 0);
		wareno = getIntent().getStringExtra("wareno");
		warename = getIntent().getStringExtra("warename");
		wareallcurr = getIntent().getStringExtra("allmoney");
		myformat = new DecimalFormat("0.00");
		Log.v("lk", "initview里跳转后"+omid);
		Log.v("lk", "initview点击后"+wareid);
		// initView must run first: it binds the views and parses the unit price that addView and
		// afterTextChanged later use.
		initView();
		getGuestIdAndPosition();
		initListener();
	}

	/**
	 * Fetches colours, sizes and current quantities on a worker thread, fills the three lists
	 * there, and posts addView to the UI thread; every branch ends by dismissing the loading
	 * dialog.
	 */
	private void getGuestIdAndPosition() {
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				if (value.equals("aa")){
					str = Constants.HOST+"action=listomdetailmx&page="+page+"&rows="+Constants.ROWS+key+"&omid="
							+ omid+"&wareid="+wareid;
				}else{
					str = Constants.HOST+"action=listomdetailmx&page="+page+"&rows="+Constants.ROWS+"&accid="+accid+key+"&omid="+omid+"&wareid="+wareid;
				}
				
				Log.v("lk", str);
				try {
					URI uri = URI.create(str);
					String response = HttpUtils.get(uri);
					JSONObject json = new JSONObject(response);
					String msg = json.toString();
					Log.v("info", msg);
					// A response whose text contains "syserror" is shown in a server error dialog
					// and is not parsed further.
					if (msg.contains("syserror")) {
						final String error = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(OrderMeetTotalDetailActivity.this,accid, accname,error);
							}
						});
					} else {
						int result = Integer.parseInt(json.getString("result"));
						if (result == 1) {
							JSONArray colorarray = json
									.getJSONArray("colorlist");
							JSONArray sizearray = json
									.getJSONArray("sizelist");
							JSONArray kclistarray = json
									.getJSONArray("orderlist");
							// The lists are filled here, before runOnUiThread posts addView, so
							// the UI thread only reads them once they are complete.
							for (int i = 0; i < colorarray.length(); i++) {
								JSONObject obj1 = colorarray.getJSONObject(i);
								String colorid = obj1.getString("COLORID");
								String colorname = obj1.getString("COLORNAME");
								Color color = new Color(colorid, colorname);
								listColor.add(color);
							}
							for (int i = 0; i < sizearray.length(); i++) {
								JSONObject obj2 = sizearray.getJSONObject(i);
								String sizeid = obj2.getString("SIZEID");
								String sizname = obj2.getString("SIZENAME");
								Size size = new Size(sizeid, sizname);
								listSize.add(size);
							}
							for (int i = 0; i < kclistarray.length(); i++) {
								JSONObject obj3 = kclistarray.getJSONObject(i);
								String sizeid = obj3.getString("SIZEID");
								String colorid = obj3.getString("COLORID");
								String amount = obj3.getString("AMOUNT");

								String[] kclist = { sizeid, colorid, amount };
								listKc.add(kclist);
							}

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The quick-input area appears when at least one size or
									// colour arrived; addView still runs with empty lists and then
									// adds only the subtotal label.
									if (listSize.size() != 0
											|| listColor.size() != 0) {
										ll_quick_input
												.setVisibility(View.VISIBLE);
									}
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
											OrderMeetTotalDetailActivity.this
													.getApplicationContext(),
											"获取商品尺码,颜色失败！",
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				}catch (Exception e) {
					// Any failure, including network errors, malformed JSON or a non-numeric
					// result, ends here with the network toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
							.show();
						}
					});
				}
			}
		}).start();
	}

	private void initListener() {
		aQuery.id(R.id.img_quickadd_close).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Save: collects the grid into list4 on the UI thread, then posts it from a worker thread;
		// the handler exists only when tag is not 1, because initView hides this button in browse
		// mode.
		aQuery.id(R.id.img_quickadd_scanbar).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				list4.clear();
				int ii = 0;
				for (int i = 0; i < listSize.size(); i++) {
					Size size = listSize.get(i);
					for (int j = 0; j < listColor.size(); j++) {
						Color color = listColor.get(j);
						// ii walks listEt in the same size-major order that addView used to fill
						// it, advancing once per visited cell.
						EditText et = listEt.get(ii);
						ii++;
						String colorid = color.getColorId();
						String colorname = color.getColorName();
						String sizeid = size.getSizeId();
						String sizename = size.getSizeName();
						String amount = et.getText().toString();
						if (TextUtils.isEmpty(sizename)
								|| TextUtils.isEmpty(colorname)) {
							// A blank size or colour name skips the rest of this size row, and ii
							// jumps past its remaining cells. With 4 colours and a blank at j = 1,
							// ii is already 2 and becomes 2 + 4 - 1 - 1 = 4, which is where size 1
							// starts.
							ii += listColor.size() - j - 1;
							break;
						} else {
							String[] str = { colorid, colorname, sizename,
									sizeid, amount };
							list4.add(str);
						}
					}
				}
				new Thread(new Runnable() {
					public void run() {
						// The signature is recomputed on the worker thread just before the request
						// is built.
						key = SingatureUtil.getSingature(epid);
						showProgressBar();
						String str = Constants.HOST + "action=writeomdetailmx&accid="
								+ accid + "&omid=" + omid + "&lastop=" + Uri.encode(epname)
								+ "&wareid=" + wareid + key;
						Log.v("lk", str);
						URI uri = URI.create(str);
						List<NameValuePair> formparams = new ArrayList<NameValuePair>();
						// j numbers only accepted entries, starting at 1, so skipped cells leave
						// no gaps in TXT_colorid1, TXT_colorid2 and so on.
						int j = 1;
						int count = list4.size();
						for (int i = 0; i < list4.size(); i++) {
							String[] str2 = list4.get(i);
							String colorid = str2[0];
							String colorname = str2[1];
							String sizename = str2[2];
							String sizeid = str2[3];
							String amount = str2[4];
							// Cells left empty are not sent at all, while a typed 0 is sent as an
							// amount of 0.
							if (colorid == null || colorid.equals("")
									|| sizeid == null || sizeid.equals("")
									|| amount == null || amount.equals(""))
								continue;
							formparams.add(new BasicNameValuePair("TXT_colorid"
									+ (j), colorid));
							formparams.add(new BasicNameValuePair("TXT_sizeid"
									+ (j), sizeid));
							formparams.add(new BasicNameValuePair("TXT_amount"
									+ (j), amount));
							j++;
						}
						// each accepted entry adds three parameters
						formparams.add(new BasicNameValuePair("TXT_count", formparams.size() / 3
								+ ""));
						try {
							String u = HttpUtils.post(uri, formparams);
							JSONObject json = new JSONObject(u);
							String msg = json.toString();
							if (msg.contains("syserror")) {
								final String error = json
										.getString("syserror");

								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(
												OrderMeetTotalDetailActivity.this,accid,
												accname,error);
									}
								});
							} else {
								int result = Integer.parseInt(json
										.getString("result"));
								final String msg2 = json.getString("msg");
								if (result == 1) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													OrderMeetTotalDetailActivity.this
															.getApplicationContext(),
													"操作成功", Toast.LENGTH_SHORT)
													.show();
											LoadingDialog
													.setLoadingDialogDismiss(dialog);
											// Only the grid views and lists are cleared;
											// et_totalNumber and allmoneyTxt keep their text,
											// which is read just below.
											ll_amount.removeAllViews();
											ll_color.removeAllViews();
											ll_size.removeAllViews();
											table.removeAllViews();
											list4.clear();
											listColor.clear();
											listSize.clear();
											listEt.clear();
											// The extras are "sum" (new total quantity), "sum3"
											// (amount text), "sum4" (change from the prefilled
											// total), "position" and "sum5" (amount change). For
											// example, prefilled 10 and now 13 gives sum4 3, and
											// "100.00" becoming "130.00" gives sum5 30.0.
											sum2 = Integer.valueOf(et_totalNumber.getText().toString());//总数量
											sum3 = allmoneyTxt.getText().toString();//总金额
											Bundle bundle = new Bundle();
											bundle.putInt("sum", sum2);
											bundle.putString("sum3", sum3);
											bundle.putInt("sum4", sum2-sum4);
											bundle.putInt("position", position);
											bundle.putDouble("sum5", sub(sum3, curr));
											intent.putExtras(bundle);
											// The caller receives result code 4 with these extras;
											// onBackPressed then closes the screen with a
											// slide-down animation.
											setResult(4,
													intent);
											onBackPressed();
											overridePendingTransition(
													0,
													R.anim.push_down_out);

										}
									});

								} else {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(
													OrderMeetTotalDetailActivity.this
															.getApplicationContext(),
													msg2, Toast.LENGTH_SHORT)
													.show();
											LoadingDialog
													.setLoadingDialogDismiss(dialog);

										}
									});

									Log.v("info", "添加失败" + msg2);

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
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
	 * Binds the header views and shows the ware number, name, starting amount (curr) and unit
	 * price; tag 1 hides the save button and switches the title to browse mode.
	 */
	private void initView() {
		wareTxt = (TextView) findViewById(R.id.tv_warem_quickadd_number);
		warenameTxt = (TextView) findViewById(R.id.tv_warem_quickadd_warename);
		allmoneyTxt = (TextView) findViewById(R.id.tv_warem_quickadd_money);
		pmoneyTxt = (TextView) findViewById(R.id.tv_warem_quickadd_unitPrice);
		et_totalNumber = (TextView) findViewById(R.id.tv_warem_quickadd_money2);
		wareTxt.setText(wareno);
		warenameTxt.setText(warename);
		allmoneyTxt.setText(curr);
		pmoneyTxt.setText(wareallcurr);
		// The unit price is parsed once here and reused by every amount recalculation.
		currmoney =Double.valueOf(wareallcurr) ;
		if(tag==1){
			aQuery.id(R.id.img_quickadd_scanbar).visibility(View.GONE);
			aQuery.id(R.id.tv_quickadd_title).text("浏览订单详情");
		}else{
			aQuery.id(R.id.tv_quickadd_title).text("修改数量");
		}
		
		if(value.equals("bb"))
			accid = getIntent().getStringExtra("accid");
		Log.v("lk", accid);
		ll_color = (LinearLayout) findViewById(R.id.linear_colorlist);
		ll_size = (LinearLayout) findViewById(R.id.lineare_sizelist);
		ll_amount = (LinearLayout) findViewById(R.id.linear_amountlist);
		ll_quick_input = (LinearLayout) findViewById(R.id.linear_quick_input);
		table = (TableLayout) findViewById(R.id.tablelayout);
	}

	/**
	 * Builds the size labels, colour headers, per-colour subtotal views and the EditText grid,
	 * then computes the first total and subtotals; it must run on the UI thread after the lists
	 * are filled.
	 */
	public void addView() {

		for (int i = 0; i < listSize.size(); i++) {
			TextView tv = new TextView(this);
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setText(listSize.get(i).getSizeName());
			tv.setGravity(Gravity.CENTER);
			ll_size.addView(tv);
		}

		// A subtotal label is appended after the size labels.
		TextView tv_amount = new TextView(this);
		tv_amount.setWidth(150);
		tv_amount.setHeight((int) getResources().getDimension(R.dimen.common_height));
		tv_amount.setText("小计");
		tv_amount.setGravity(Gravity.CENTER);
		ll_size.addView(tv_amount);

		for (int i = 0; i < listColor.size(); i++) {
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			TextView tv = new TextView(this);
			tv.setText(listColor.get(i).getColorName());
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_color.addView(tv);
		}

		// There is one subtotal view per colour; later code reaches them by child index k, so
		// their order must match listColor.
		for (int i = 0; i < listColor.size(); i++) {
			TextView tv = new TextView(this);
			tv.setText("0");
			tv.setWidth(150);
			tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
			tv.setGravity(Gravity.CENTER);
			ll_amount.addView(tv);
		}

		for (int i = 0; i < listSize.size(); i++) {
			TableRow tablerow = new TableRow(this);
			for (int j = 0; j < listColor.size(); j++) {
				EditText et = new EditText(this);
				et.setBackground(null);
				et.setTextColor(getResources().getColor(R.color.font_text_color));
				et.setTextSize(14);
				et.setInputType(InputType.TYPE_CLASS_NUMBER);
				et.setHint("0");
				if(tag==1)
					et.setFocusableInTouchMode(false);
				// Every order line is checked, so if two lines share a size and colour, the later
				// one's amount is the one shown.
				for (int k = 0; k < listKc.size(); k++) {
					String sizeid = listSize.get(i).getSizeId();
					String colorid = listColor.get(j).getColorId();
					String[] kcArray = listKc.get(k);
					if (sizeid.equals(kcArray[0])
							&& colorid.equals(kcArray[1])) {
						et.setText(kcArray[2]);
					}
				}
				et.setTextColor(getResources().getColor(R.color.font_text_color));// 颜色
				// The four-character limit caps a cell at 9999, which keeps Integer.parseInt and
				// the int sums in range.
				et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						4) });
				et.setWidth(150);
				et.setGravity(Gravity.CENTER);
				et.setHeight((int) getResources().getDimension(R.dimen.common_height));
				listEt.add(et);
				TableLayout.LayoutParams params3 = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.WRAP_CONTENT,
						TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
				tablerow.addView(et);
			}
			TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.common_height),
					1.0f);
			table.addView(tablerow, params2);

		}

		int count = listEt.size();
		for (int i = 0; i < listEt.size(); i++) {
			EditText et = listEt.get(i);
			// Watchers are added only after the prefill, so the setText calls above do not start
			// afterTextChanged while listEt is still incomplete.
			et.addTextChangedListener(this);
		}
		
		int sum = 0;
		for (int i = 0; i < listEt.size(); i++) {
			EditText e = listEt.get(i);
			String input = e.getText().toString();
			int amount;
			// A lone "+" or "-" counts as 0, so a half-typed sign does not make parseInt throw.
			if (TextUtils.isEmpty(input) ||input.equals("+")||input.equals("-")) {
				amount = 0;
			} else {
				amount = Integer.parseInt(input);
			}
			sum = sum + amount;
		}
		et_totalNumber.setText( sum+ "");
		// The prefilled total becomes the baseline that the save result subtracts from.
		sum4 = sum;

		
		// The subtotal for colour k reads indices k, colourCount + k and so on; with 2 sizes and 3
		// colours, colour 1 sums cells 1 and 4.
		for (int k = 0; k < listColor.size(); k++) {
			int amountSum = 0;
			for (int i = 0; i < listSize.size(); i++) {
				int index = i * listColor.size();
				String color_amount = listEt.get(index + k).getText()
						.toString();
				if(color_amount.equals("")||color_amount.equals("+")||color_amount.equals("-"))
					color_amount = "0";
				int colorAmount = Integer.parseInt(color_amount);
				amountSum += colorAmount;
			}
			TextView childView = (TextView) ll_amount.getChildAt(k);
			childView.setText(amountSum + "");
		}
	}

	/**
	 * Called from worker threads. The dialog is created lazily on the UI thread and reused;
	 * because this show is posted before any later dismiss, the UI queue always runs the show
	 * first.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(OrderMeetTotalDetailActivity.this);
					dialog.show();
				}
			}
		});
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
		
		for (int k = 0; k < listColor.size(); k++) {
			int amountSum = 0;
			for (int i = 0; i < listSize.size(); i++) {
				int index = i * listColor.size();
				String color_amount = listEt.get(index + k).getText()
						.toString();
				if(color_amount.equals("")||color_amount.equals("+")||color_amount.equals("-"))
					color_amount = "0";
				int colorAmount = Integer.parseInt(color_amount);
				amountSum += colorAmount;
			}
			TextView childView = (TextView) ll_amount.getChildAt(k);
			childView.setText(amountSum + "");
		}
		
		int sum = 0;
		for (int i = 0; i < listEt.size(); i++) {
			EditText e = listEt.get(i);
			String input = e.getText().toString();
			int amount;
			if (TextUtils.isEmpty(input) ||input.equals("+")||input.equals("-")) {
				amount = 0;
			} else {
				amount = Integer.parseInt(input);
			}
			sum = sum + amount;
		}
		et_totalNumber.setText( sum+ "");
		// A zero unit price shows "0.00" without multiplying.
		if(currmoney==0){
			allmoneyTxt.setText("0.00");
		}else{
			allmoneyTxt.setText(myformat.format(sum*currmoney)+"");
		}
		
	}
	
	/**
	 * Subtracts the two decimal strings with BigDecimal and converts to double only at the end,
	 * for example "130.00" - "100.00" = 30.0; text that is not a number throws
	 * NumberFormatException.
	 */
	public static Double sub(String v1,String v2){
		BigDecimal b1 = new BigDecimal(v1);
		BigDecimal b2 = new BigDecimal(v2);
		return new Double(b1.subtract(b2).doubleValue());
	}

}
