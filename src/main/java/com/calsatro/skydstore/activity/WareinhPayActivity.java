/*
 * Runs the payment screen for a goods-receipt note. On creation it posts the note number to the
 * server and gets back the amount due, the prior accumulated balance and the pay methods. It then
 * builds one label and one numeric input for each pay method. Text watchers recompute the payment
 * total, the amount left on account and the new balance whenever a payment or the discount
 * changes. Submitting posts the amounts and each method's payment, broadcasts the updated note and
 * sets result 6. The submit-and-print path then either sends the note to a background printer,
 * queues a background print, or loads the full note and opens a Bluetooth printing screen.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.domain.Wareinh;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.BgPrintUtil;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Click and text-change callbacks are registered with this, so BaseActivity must supply the click
 * listener and text watcher that onClick and afterTextChanged override. Network work runs on a raw
 * thread or on AsyncTasks. These share the single dialog field and return every UI change through
 * runOnUiThread.
 */
public class WareinhPayActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener {
	private TextView tv_title, tv_leijiqiankuan, tv_leijiqiankuan2,
			tv_xinyonyue;
	private ImageButton imgBtn_back;
	private Button btn_commit, btn_commitAndPrint;// 提交,提交并打印
	private LinearLayout ll_viewgroup;
	private EditText et_guazhang;// 挂帐
	private RelativeLayout re_xinyongyue;
	/**
	 * Parallel to listTv and listPayWay: index i in each list refers to the same pay method. All
	 * three are filled when the amounts load, and commit relies on that matching order when it
	 * pairs each input with its pay id.
	 */
	private List<EditText> listEt = new ArrayList<EditText>();// 输入框列表
	private List<TextView> listTv = new ArrayList<TextView>();// 显示显示框列表
	/**
	 * Most values come from the launching intent or from MainActivity statics. totalcurr, zpaycurr
	 * and paycurr0 are overwritten in commit from the on-screen amounts just before they are sent.
	 */
	private String flag, noteid, noteno, accname, epid, accid, notedate, provid,
			houseid, totalamt, totalcurr, paycurr0, epname, zpaycurr,
			provname, housename, handno, remark;// 获取上个页面传递过来的数据
	private CheckBox cb_print;// 提交并打印
	private SharedPreferences sp;
	private TextView tv_bendanyingshou;// 本单应收
	private TextView tv_shoukuanheji;// 本单收款
	private TextView et_zherang;// 折让
	/**
	 * position is -1 when the intent lacks it and is only sent in the modify broadcast. where
	 * defaults to 0, and only 1 changes back behaviour. printWay stays 0 until the print
	 * parameters load.
	 */
	private int position, printWay, where;// 跳过来的页面
	private SharedPreferences.Editor edit;
	/**
	 * Set only after a successful submit-and-print, so a later back press returns result 6.
	 */
	private boolean isPrint;// 是否需要打印
	private String key;
	/**
	 * progid is fixed at "1102" in initView and used for the print-parameter request and the
	 * background printer. prtid comes from the print-parameter response.
	 */
	private String progid/* 模块Id */
	, prtid;
	/**
	 * port and ipstr come from the print-parameter response. A non-empty ipstr is one of the two
	 * conditions for printing straight to the background printer.
	 */
	private int port;
	private String ipstr;
	private String phonetype = android.os.Build.MODEL;
	/**
	 * The one loading dialog shared by every task. showProgressBar creates it lazily, and the
	 * tasks dismiss it or reset it to null.
	 */
	private Dialog dialog;
	/**
	 * Filled on the background thread in MyTask.doInBackground. It is only read on the UI thread
	 * after onPostExecute, so the rows and the list stay in step.
	 */
	ArrayList<PayWay> listPayWay = new ArrayList<PayWay>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinh_pay);
		initView();
		setListener();
		// MyTask's onPostExecute starts GetPrintParamsTask, so print parameters are requested only
		// after the amounts load successfully.
		new MyTask().execute();
	}

	private void initView() {
		progid = "1102";
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		Intent it = getIntent();
		noteid = it.getStringExtra("noteid");
		noteno = it.getStringExtra("noteno");
		notedate = it.getStringExtra("notedate");
		provid = it.getStringExtra("provid");
		houseid = it.getStringExtra("houseid");
		totalcurr = it.getStringExtra("totalcurr");
		provname = it.getStringExtra("provname");
		totalamt = it.getStringExtra("totalamt");
		flag = it.getStringExtra("flag");
		position = it.getIntExtra("position", -1);
		handno = it.getStringExtra("handno");
		remark = it.getStringExtra("remark");
		where = it.getIntExtra("where", 0);

		// Normalising to "" lets commit call flag.equals("1") without a null check. Any flag other
		// than "1" is treated as an edit of an existing note.
		if (TextUtils.isEmpty(flag)) {
			flag = "";
		}
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_title.setText("付款");
		btn_commit = (Button) findViewById(R.id.btn_wareinhpay_commit);
		btn_commitAndPrint = (Button) findViewById(R.id.btn_wareinhpay_commitand_print);
		btn_commitAndPrint.setVisibility(View.VISIBLE);
		ll_viewgroup = (LinearLayout) findViewById(R.id.linear_wareinhpay);
		re_xinyongyue = (RelativeLayout) findViewById(R.id.re_wareinhpay_xinyongyue);
		tv_leijiqiankuan = (TextView) findViewById(R.id.tv_wareinhpay_leijiqiankuan);// 累计欠帐
		tv_leijiqiankuan2 = (TextView) findViewById(R.id.tv_wareinhpay_leijiqiankuan2);// 现欠帐
		tv_xinyonyue = (TextView) findViewById(R.id.tv_wareinhpay_xinyongyue);
		tv_bendanyingshou = (TextView) findViewById(R.id.tv_wareinhpay_bendanyingshou);
		tv_shoukuanheji = (TextView) findViewById(R.id.tv_wareinhpay_shoukuanheji);
		et_zherang = (TextView) findViewById(R.id.et_wareinhpay_zherang);
		et_guazhang = (EditText) findViewById(R.id.tv_wareinhpay_guazhang);
		cb_print = (CheckBox) findViewById(R.id.cb_wareinhpay_print);
		// The print checkbox state is kept across visits under "isChecked". It is restored here,
		// before setListener registers onCheckedChanged, so restoring it does not write the
		// preference back.
		sp = getSharedPreferences("wareinhpay", Context.MODE_PRIVATE);
		edit = sp.edit();
		boolean isChecked = sp.getBoolean("isChecked", false);
		if (isChecked) {
			cb_print.setChecked(true);
		}
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_commitAndPrint.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		cb_print.setOnCheckedChangeListener(this);
		// 折让文本改变监听
		et_zherang.addTextChangedListener(this);
		// 限制折让先输入框输入格式
		et_zherang.setFilters(new InputFilter[] { new MyInputFilter() });

	}

	@Override
	public void onBackPressed() {
		// After a print, back returns 6. When the page was opened with where 1, back returns
		// RESULT_OK. Otherwise it uses the default back behaviour.
		if (isPrint) {
			WareinhPayActivity.this.setResult(6);
			finish();
		} else {
			if (where == 1) {
				setResult(RESULT_OK);
				finish();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.btn_wareinhpay_commit:
			// The confirmation text depends on the payment total minus the amount due. For
			// example, paying 120 against 100 gives 20, which is above zero and triggers the
			// overpay warning. Paying 100 or less gives 0 or a negative number and shows the plain
			// confirmation. Empty fields count as 0.
			String totalMoney = tv_shoukuanheji.getText().toString();
			String realMoney = tv_bendanyingshou.getText().toString();
			if (TextUtils.isEmpty(totalMoney)) {
				totalMoney = "0";
			}
			if (TextUtils.isEmpty(realMoney)) {
				realMoney = "0";
			}
			String big = ArithUtils.sub2(totalMoney, realMoney);
			double d = Double.parseDouble(big);
			String msg;
			if (d <= 0) {
				msg = "是否确认提交？";
			} else {
				msg = "本次付款大于应付金额，是否确认提交？";
			}
			showDialog(1, msg);
			break;
		case R.id.btn_wareinhpay_commitand_print:
			// msg is the variable declared in the previous case, which is in scope for the whole
			// switch. No amount comparison is made before submit-and-print.
			msg = "确定提交并打印？";
			showDialog(3, msg);
			break;

		default:
			break;
		}
	}

	/**
	 * 触摸事件监听
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// 当触摸事件为按下状态，想输入框中添加应收
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Touching a pay-method label puts the whole amount due minus the discount into that
			// method's input and clears every other input, so one method carries the full payment.
			// For example, due 100 with discount 5 fills 95. Each setText fires afterTextChanged,
			// which recomputes the totals. The method returns false so the touch is not consumed.
			for (int i = 0; i < listTv.size(); i++) {
				EditText et = listEt.get(i);
				if (v.getId() == listTv.get(i).getId()) {
					et.setFocusable(true);
					et.setFocusableInTouchMode(true);
					et.requestFocus();
					String s = ArithUtils.sub2(tv_bendanyingshou.getText()
							.toString(), TextUtils.isEmpty(et_zherang.getText()) ? "0" : et_zherang.getText().toString());
					et.setText(s);
					// The cursor is moved to the end only for results of at most 8 characters.
					// Longer results keep the default cursor position.
					if (s.length() <= 8) {
						et.setSelection(s.length());
					}
				} else {
					et.setText("");
				}

			}
		}
		return false;
	}

	/**
	 * Only flags 1 and 3 lead to commit, with the flag passed on as the commit mode. Flag 2 does
	 * nothing. The dialog cannot be cancelled, so the user must press either button, and "取消" just
	 * closes it.
	 */
	public void showDialog(final int flag, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (flag) {
				case 1:
					commit(1);
					break;

				case 2:
					break;

				case 3:
					commit(3);
					break;
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * 复选框点击事件监听
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each change is written at once with commit, so the choice persists even if the screen is
		// closed straight after.
		if (isChecked) {
			edit.putBoolean("isChecked", true);
			edit.commit();
		} else {
			edit.putBoolean("isChecked", false);
			edit.commit();
		}
	}

	/**
	 * 文本改变后监听
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Registered on the discount field and on every payment input. The branch depends on which
		// view holds focus, not on which text changed. With the discount focused: on account = due
		// − discount − payment total, and new balance = prior balance + on account. For example,
		// due 100, discount 10, paid 50 and prior 30 give 40 on account and a new balance of 70. A
		// lone "." is skipped so it is never used as a number.
		super.afterTextChanged(s);
		String str = s.toString();

		View rootview = WareinhPayActivity.this.getWindow().getDecorView();
		int focusId = rootview.findFocus().getId();

		if (focusId == et_zherang.getId()) {

			if (!str.equals(".")) {
				String realMoney = tv_bendanyingshou.getText().toString();
				String totalMoney = tv_shoukuanheji.getText().toString();// 本次付款
				String scqiankuan = tv_leijiqiankuan.getText().toString();
				if (TextUtils.isEmpty(scqiankuan)) {
					scqiankuan = "0";
				}
				if (TextUtils.isEmpty(realMoney)) {
					realMoney = "0";
				}
				if (TextUtils.isEmpty(str)) {
					str = "0";
				}
				if (TextUtils.isEmpty(totalMoney)) {
					totalMoney = "0";
				}
				String guazhang = ArithUtils.sub2(
						ArithUtils.sub2(realMoney, str), totalMoney);
				et_guazhang.setText(guazhang);
				tv_leijiqiankuan2.setText(ArithUtils.add2(scqiankuan, guazhang));
				return;
			}

		} else {
			// Any other focused view rebuilds the payment total from every input, counting empty
			// or "." as 0. For example, 50 and 20.5 give 70.5. The same on-account and balance
			// formulas then run with that total.
			String totalMoney = "0";
			for (int i = 0; i < listEt.size(); i++) {
				String paycurr = listEt.get(i).getText().toString();
				if (TextUtils.isEmpty(paycurr) || paycurr.equals(".")) {
					paycurr = "0";
				}
				totalMoney = ArithUtils.add2(totalMoney, paycurr);
			}
			tv_shoukuanheji.setText(totalMoney);
			// liansuo
			String realMoney = tv_bendanyingshou.getText().toString();
			String zherang = et_zherang.getText().toString();
			String scqiankuan = tv_leijiqiankuan.getText().toString();
			if (TextUtils.isEmpty(scqiankuan)) {
				scqiankuan = "0";
			}
			if (TextUtils.isEmpty(realMoney)) {
				realMoney = "0";
			}
			if (TextUtils.isEmpty(zherang) || zherang.equals(".")) {
				zherang = "0";
			}
			String guazhang = ArithUtils.sub2(
					ArithUtils.sub2(realMoney, zherang), totalMoney);
			et_guazhang.setText(guazhang);
			tv_leijiqiankuan2.setText(ArithUtils.add2(scqiankuan, guazhang));
		}
	}

	/**
	 * mode 1 submits only. mode 3 submits and then prints. The UI values are captured into fields
	 * here, on the UI thread, before the worker thread reads them.
	 */
	private void commit(final int mode) {
		String checkcurr = tv_bendanyingshou.getText().toString();// 本单应收
		zpaycurr = tv_shoukuanheji.getText().toString();// 本次付款
		paycurr0 = et_zherang.getText().toString();// 折让
		totalcurr = tv_bendanyingshou.getText().toString();// 单据应收总计
		// An empty amount due stops submission with a toast. An empty discount or payment total is
		// sent as "0".
		if (TextUtils.isEmpty(totalcurr)) {
			Toast.makeText(WareinhPayActivity.this, "本单应付为空,不能提交", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(checkcurr)) {
			Toast.makeText(WareinhPayActivity.this, "本单应付为空,不能提交", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(paycurr0)) {
			paycurr0 = "0";
		}
		if (TextUtils.isEmpty(zpaycurr)) {
			zpaycurr = "0";
		}

		// The request runs on a plain thread. The loading dialog and every result are posted back
		// with runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("id", noteid);
					jsonObject.put("noteno", noteno);
					jsonObject.put("provid", provid);
					jsonObject.put("houseid", houseid);
					jsonObject.put("ntid", "0");
					jsonObject.put("operant", epname);
					jsonObject.put("statetag", "1");// 提交上传单号标志
					jsonObject.put("totalamt", totalamt);
					jsonObject.put("totalcurr", totalcurr);// 单据应收总计
					jsonObject.put("paycurr0", paycurr0);// 本次折让
					// handno and remark are added only when non-empty, so the keys are absent
					// rather than blank.
					if (!TextUtils.isEmpty(handno)) {
						jsonObject.put("handno", handno);
					}
					if (!TextUtils.isEmpty(remark)) {
						jsonObject.put("remark", remark);
					}
					JSONArray jsonArray;
					// This is a string comparison, so only the exact text "0" sends paycount 0
					// without a paylist. Otherwise, each non-empty input is sent with the pay id
					// at the same index in listPayWay.
					if (zpaycurr.equals("0")) {
						jsonObject.put("paycount", "0");
					} else {
						jsonArray = new JSONArray();
						for (int i = 0; i < listEt.size(); i++) {
							String paycurr = listEt.get(i).getText()
									.toString();
							if (!TextUtils.isEmpty(paycurr)) {
								JSONObject obj = new JSONObject();
								String payid = listPayWay.get(i).getId();
								obj.put("payid", payid);
								obj.put("paycurr", paycurr);
								jsonArray.put(obj);
							}
						}
						jsonObject.put("paylist", jsonArray);
					}
					String response = HttpUtils.doPost("updatewareinhbyid",
							jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// Any response whose JSON text contains "syserror" is shown in the prompt
					// dialog. Otherwise a result of 1 means success, and any other result shows
					// the server's msg.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareinhPayActivity.this,
										WareinhPayActivity.this.accid,
										WareinhPayActivity.this.accname,
										syserror);
							}
						});
					} else {
						final int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhPayActivity.this,
											"提交成功", Toast.LENGTH_SHORT).show();
									// On success, a summary note with statetag 1 is broadcast.
									// flag "1" uses the add action. Anything else uses the modify
									// action and carries position. setResult(6, it) returns the
									// same intent to the caller.
									Wareinh wareinh = new Wareinh(noteid,
											noteno, accid, notedate, provid,
											houseid, "", totalamt, totalcurr,
											provname, housename, epname);
									wareinh.setStatetag("1");
									Intent it = new Intent();
									it.putExtra("wareinh", wareinh);
									if (flag.equals("1")) {
										it.setAction("action.wareinhadd.commit");
									} else {
										it.putExtra("position", position);
										it.setAction("action.wareinhmodi.commit");
									}
									sendBroadcast(it);
									setResult(6, it);
									// With printWay 1, the note goes straight to the background
									// printer when both MainActivity.prtserip and ipstr are set.
									// If either is missing, BackgroudPrintTask queues a print and
									// finishes. Any other printWay loads the full note for
									// Bluetooth printing. Plain submit closes the screen.
									if (mode == 3) {
										isPrint = true;
										// printWay为1时后台打印,否则本页单据打印
										if (printWay == 1) {
											if (!TextUtils
													.isEmpty(MainActivity.prtserip)
													&& !TextUtils
															.isEmpty(ipstr)) {
												// 已设置后台路径和设置了后台参数
												// 后台打印
												BgPrintUtil bgPrintUtil = new BgPrintUtil(
														WareinhPayActivity.this,
														Integer.parseInt(progid),
														noteno, prtid, houseid);
												bgPrintUtil
														.sendDataToBgPrinter();
												LoadingDialog
														.setLoadingDialogDismiss(dialog);
											} else {
												// 未设置后台路径或者未设置后台参数
												// 后台补打
												new BackgroudPrintTask()
														.execute();
											}
										} else {
											// 单据打印
											new GetNoteInfoTask().execute();
										}
									} else {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										finish();
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WareinhPayActivity.this,
											msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (final Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(WareinhPayActivity.this.getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 显示进度条
	 */
	private void showProgressBar() {
		// Can be called from background threads because it posts to the UI thread. It reuses the
		// existing dialog and only shows it if it is not already showing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog
							.getLoadingDialog(WareinhPayActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/**
	 * 显示“本单应收”和“累计欠账”的异步任务
	 * 
	 */
	class MyTask extends AsyncTask<String, Void, String[]> {
		/**
		 * A null result means a system error, a failure or a result below 1, and only the dialog
		 * is closed. Otherwise the amounts are shown and on account starts equal to the amount
		 * due. The new balance is prior plus due, so prior 30 and due 100 give 130.
		 * GetPrintParamsTask dismisses the dialog later.
		 */
		@Override
		protected void onPostExecute(String[] result) {
			if (result == null) {// SysError 或异常
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
			} else {
				new GetPrintParamsTask().execute();
				String scqiankuan = result[1];
				String bdyingshou = result[0];
				tv_bendanyingshou.setText(bdyingshou);
				tv_leijiqiankuan.setText(scqiankuan);
				// 挂帐默认显示等于应收
				et_guazhang.setText(result[0]);
				// 现欠帐=累计欠帐+本单应收
				tv_leijiqiankuan2
						.setText(ArithUtils.add2(scqiankuan, bdyingshou));
				// Each row gets a label with id i+1 and an input with id i+2. The input is laid
				// out RIGHT_OF the label's id, and a 1-pixel underline sits at the bottom. onTouch
				// finds the touched label by comparing these ids.
				for (int i = 0; i < listPayWay.size(); i++) {
					RelativeLayout re_item = new RelativeLayout(
							WareinhPayActivity.this);
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					TextView tv = new TextView(WareinhPayActivity.this);
					tv.setText(listPayWay.get(i).getPayname());
					tv.setHeight((int) getResources().getDimension(
							R.dimen.common_height));
					tv.setWidth(300);
					tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					tv.setTextColor(getResources().getColor(
							R.color.font_text_right_color));
					tv.setId(i + 1);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					listTv.add(tv);
					EditTextWithDel et = new EditTextWithDel(
							WareinhPayActivity.this);
					et.setId(i + 2);
					et.setBackground(null);
					et.setTextColor(getResources().getColor(
							R.color.font_text_color));
					et.setGravity(Gravity.RIGHT);
					et.setHint("<输入>");
					et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							8) });
					et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					et.setInputType(InputType.TYPE_CLASS_NUMBER
							| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					et.setFilters(new InputFilter[] { new MyInputFilter() });
					listEt.add(et);
					TextView view = new TextView(WareinhPayActivity.this);
					view.setHeight(1);
					view.setBackgroundColor(getResources().getColor(
							R.color.common_underline));
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params2.addRule(RelativeLayout.RIGHT_OF, i + 1);
					re_item.addView(tv, params1);
					re_item.addView(et, params2);
					re_item.addView(view, params);
					ll_viewgroup.addView(re_item);
				}
				// 第2步:添加EditText监听
				for (int i = 0; i < listEt.size(); i++) {
					listEt.get(i).addTextChangedListener(WareinhPayActivity.this);

				}
				// 第3步:添加TextView触摸模式监听
				for (int i = 0; i < listTv.size(); i++) {
					listTv.get(i).setOnTouchListener(WareinhPayActivity.this);
				}
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			key = SingatureUtil.getSingature(epid);
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("noteno", noteno);
				if (!TextUtils.isEmpty(houseid)) {
					jsonObject.put("houseid", houseid);
				}
				// houseid is sent only when non-empty.
				String response = HttpUtils.doPost("getwareincheck",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				// A system error shows the prompt and falls through to return null. A result of 1
				// or more returns {TOTALCURR, BALCURR} and fills the pay-method list.
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() { // 充当 handler
								@Override
								public void run() {
									ShowDialog
											.showPromptDialog(
													WareinhPayActivity.this,
													WareinhPayActivity.this.accid,
													WareinhPayActivity.this.accname,
													syserror);
								}
							});
				} else {
					int result = json.getInt("result");
					if (result >= 1) {
						String totalcurr = json.getString("TOTALCURR");
						String balcurr = json.getString("BALCURR");
						String[] ss = new String[2];
						ss[0] = totalcurr;
						ss[1] = balcurr;

						JSONArray jsonArray = json.getJSONArray("PAYLIST");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String payname = obj.getString("PAYNAME");
							String payid = obj.getString("PAYID");
							String payno = obj.getString("PAYNO");
							// Pay methods whose PAYNO is "V" or "R" get no row and cannot receive
							// a payment.
							if (!payno.equals("V") && !payno.equals("R")) {
								PayWay payway = new PayWay();
								payway.setId(payid);
								payway.setPayname(payname);
								listPayWay.add(payway);
							}
						}
						return ss;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareinhPayActivity.this.getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * 获取单据信息的异步任务
	 * 
	 */
	class GetNoteInfoTask extends AsyncTask<String, Void, Wareinh> {

		/**
		 * The dialog is cancelled and cleared whatever the outcome. Devices below API 18
		 * (JELLY_BEAN_MR2) open MinScanBluetoothActivity, and newer ones open
		 * ScanBluetoothActivity. Both receive the note under WAREINH and TAG 1102. The screen then
		 * closes with result 6.
		 */
		@Override
		protected void onPostExecute(Wareinh result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result == null) {
				Toast.makeText(WareinhPayActivity.this, "获取单据号信息失败，重新再进入此页获取单据号", Toast.LENGTH_SHORT)
						.show();
			} else {

				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
					Intent intent = new Intent();
					intent.setClass(WareinhPayActivity.this,
							MinScanBluetoothActivity.class);
					intent.putExtra("WAREINH", result);
					intent.putExtra("TAG", 1102);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(WareinhPayActivity.this,
							ScanBluetoothActivity.class);
					intent.putExtra("WAREINH", result);
					intent.putExtra("TAG", 1102);
					startActivity(intent);
				}
				setResult(6);
				finish();
			}
		}

		@Override
		protected Wareinh doInBackground(String... params) {
			showProgressBar();
			Wareinh wareinh;
			// The columns requested from the server. The row is read with uppercase keys, and
			// getString throws on any missing key. That exception lands in the catch, which shows
			// the network toast and returns null.
			String fieldlist = "a.id,a.noteno,a.accid,a.totalcurr,a.totalamt,a.totalcost,"
					+ "a.notedate,a.remark,a.houseid,c.housename,a.provid,b.provname,"
					+ "a.handno,a.operant,a.statetag,b.pricetype,b.discount,c.tel,c.address";
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("id", noteid);
				jsonObject.put("noteno", noteno);
				jsonObject.put("fieldlist", fieldlist);
				String response = HttpUtils.doPost("getwareinhbyid", jsonObject,
						0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							ShowDialog.showPromptDialog(WareinhPayActivity.this, accid, accname, syserror);
						}
					});
					return null;
				} else {
					int total = json.getInt("total");
					JSONArray rows = json.getJSONArray("rows");
					// Only a response with exactly one row builds a note. Any other count returns
					// null, and onPostExecute then shows the failure toast.
					if (total == 1) {
						JSONObject obj = rows.getJSONObject(0);
						String noteId = obj.getString("ID");
						String noteNumber = obj.getString("NOTENO");
						String accid = obj.getString("ACCID");
						String notedate = obj.getString("NOTEDATE");
						String houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						String provid = obj.getString("PROVID");
						String provname = obj.getString("PROVNAME");
						String handno = obj.getString("HANDNO");
						String operant = obj.getString("OPERANT");
						String statetag = obj.getString("STATETAG");
						String prov_pricetype = obj.getString("PRICETYPE");
						String prov_discount = obj.getString("DISCOUNT");
						String isToday = obj.getString("ISTODAY");
						String remark = obj.getString("REMARK");
						String housephone = obj.getString("TEL");
						String address = obj.getString("ADDRESS");
						String totalamt = obj.getString("TOTALAMT");
						String totalcurr = obj.getString("TOTALCURR");
						String totalcost = obj.getString("TOTALCOST");

						wareinh = new Wareinh();
						wareinh.setNoteid(noteId);
						wareinh.setAccid(accid);
						wareinh.setNoteno(noteNumber);
						wareinh.setNotedate(notedate);
						wareinh.setHouseid(houseid);
						wareinh.setHousename(housename);
						wareinh.setProvid(provid);
						wareinh.setProvname(provname);
						wareinh.setHandno(handno);
						wareinh.setOperant(operant);
						wareinh.setStatetag(statetag);
						wareinh.setProvpricetype(prov_pricetype);
						wareinh.setProvdiscount(prov_discount);
						wareinh.setIsToday(isToday);
						wareinh.setRemark(remark);
						wareinh.setTotalamt(totalamt);
						wareinh.setTotalcurr(totalcurr);
						wareinh.setTotalcost(totalcost);
						wareinh.setHouseAddress(address);
						wareinh.setHousePhone(housephone);

						return wareinh;
					} else {
						return null;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareinhPayActivity.this.getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * 获取打印的参数
	 * 
	 */
	class GetPrintParamsTask extends AsyncTask<String, Void, String> {

		/**
		 * printWay is the digit at index 2 of the returned setting string. "001" gives 1, which
		 * means background printing. "000" gives 0, which means Bluetooth printing. A string
		 * shorter than three characters gives 0, and a null result leaves printWay unchanged.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if (result != null) {
				if (result.length() < 3) {
					printWay = 0;
				} else {
					printWay = Integer.parseInt(String.valueOf(result.charAt(2)));
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				if (progid.equals("1201") || progid.equals("1302")
						|| progid.equals("1303")) {
					jsonObject.put("houseid", houseid);
				}
				String response = HttpUtils
						.doPost("getprintcs", jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WareinhPayActivity.this,
									WareinhPayActivity.this.accid,
									WareinhPayActivity.this.accname, syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					if (result > 0) {
						prtid = json.getString("PRTID");
						ipstr = json.getString("IPSTR");
						String str = json.getString("PORT");
						// An empty port or the literal text "null" is treated as 0 before parsing.
						if (TextUtils.isEmpty(str) || "null".equals(str)) {
							str = "0";
						}
						port = Integer.parseInt(str);
						String string = json.getString("XXX");
						// An empty setting string becomes "000", which onPostExecute turns into
						// printWay 0.
						if (TextUtils.isEmpty(string)) {
							string = "000";
						}
						return string;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareinhPayActivity.this.getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

	}

	/**
	 * 后台打印任务
	 * 
	 */
	private class BackgroudPrintTask extends
			AsyncTask<String, List<String>, String> {

		/**
		 * The screen closes with result 6 whatever the server replied, because doInBackground
		 * always returns null and only the server message differs.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			WareinhPayActivity.this.setResult(6);
			finish();
		}

		@Override
		protected String doInBackground(String... params) {

			// Asks the server to queue a print of this note, sending the module number 1102, the
			// store id, the note id and the note number. Success and failure both just show the
			// server's msg.
			showProgressBar();
			String response;

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", 1102);// 模块号(单据)
				jsonObject.put("houseid", houseid);// 门店ID
				jsonObject.put("noteid", noteid);// 单据ID
				jsonObject.put("noteno", noteno);// 单号
				response = HttpUtils.doPost("addbackprint", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WareinhPayActivity.this,
									WareinhPayActivity.this.accid,
									WareinhPayActivity.this.accname, syserror);
						}
					});
				} else {
					int result = json.getInt("result");
					final String msg = json.getString("msg");
					if (result == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareinhPayActivity.this, msg, Toast.LENGTH_SHORT)
										.show();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareinhPayActivity.this, msg, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareinhPayActivity.this.getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}
}
