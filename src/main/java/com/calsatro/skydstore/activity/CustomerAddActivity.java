/*
 * Provides a screen for entering a new customer and posting it to the server. On creation it loads
 * area names in the background into areaList, which the area picker reads later; leaving the name
 * field sends a background name check; the save button checks the name, discount and price type,
 * then builds a JSON request on a plain thread. On success the form is cleared and the new
 * Customer is broadcast. All three requests share one loading dialog, which showProgressBar
 * creates lazily and each request's result path dismisses, and the discount is limited while
 * typing by EditInputFilter and checked again at save time.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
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
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Employe;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户添加界面
 */
public class CustomerAddActivity extends BaseActivity implements
		View.OnFocusChangeListener {
	private ImageButton imgBtn_back;
	private Button btn_add;
	
	/**
	 * Hidden unless initView finds share permission; save sends its state as alluser 1 when
	 * checked and 0 otherwise.
	 */
	private CheckBox cb_permission;
	/**
	 * Set from the first character of MainActivity.qxpublic; only the value 1 makes the sharing
	 * checkbox visible.
	 */
	private int authorize_param;// 客户设置权限参数（客户权限）

	/** 客户名称 **/
	private EditText et_custname;
	/** 地址 **/
	private EditText et_addrs;
	/** 邮政编码 **/
	private EditText et_postcode;
	/** 联系人 **/
	private EditText et_linkman;
	/** 联系电话 **/
	private EditText et_tel;
	/** 联系手机 **/
	private EditText et_mobile;
	/** 开户银行 **/
	private EditText et_bankname;
	/** 银行帐号 **/
	private EditText et_accountno;
	/**
	 * Taxpayer number field, sent as taxno only when non-empty after spaces are removed.
	 */
	private EditText et_taxno;
	/**
	 * Sent as currbzj only when non-empty after spaces are removed.
	 */
	private EditText et_baozhengjin;// 保证金	
	/**
	 * Starts as "1" and is limited by EditInputFilter; save sends the cleaned text as typed, not a
	 * parsed number.
	 */
	private EditText et_discount;// 折扣
	/** 备注 **/
	private EditText et_remark;
	/** 价格方式 **/
	private TextView tv_pricetype;
	/** 所属地区 **/
	private EditText areaEdt;
	/** 经手人 **/
	private TextView tv_handman;
	/**
	 * Checked maps to creditok "1" in the request, unchecked to "0".
	 */
	private CheckBox useCredit;//启用信用额度
	/**
	 * An empty credit amount is sent as "0".
	 */
	private EditText creditCurrTxt;//信用额度

	private ImageButton imgBtn_pricetype;
	private ImageButton imgBtn_area;
	/**
	 * Price-type labels, reloaded each time the dialog opens and indexed by pricetype_code.
	 */
	private String[] data;
	private String pricetype;
	// 默认选中价格
	private int pricetype_code = 4;
	// 获取点击价格方式的position值
	private int position_chioce;
	/**
	 * Filled once by MyAreaTask; until that finishes the area picker opens with no items.
	 */
	private List<String> areaList = new ArrayList<String>();
	private String areaname;
	/**
	 * index is the area last confirmed and index2 the choice pending in an open dialog; index2 is
	 * copied to index only on confirm.
	 */
	private int index, index2;
	/**
	 * Loading dialog shared by the save request and both tasks; created on first use in
	 * showProgressBar and reused afterwards.
	 */
	private Dialog dialog;
	/**
	 * Employee id from the picker result; left out of the request while empty.
	 */
	private String handmanid;
	/**
	 * Both are filled in save on the UI thread before the worker thread reads them.
	 */
	private String reditCurr,creditId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cust_add);
		// 默认不显示键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		initView();
		// Listeners attach to the views that initView looks up, so initView has to run first.
		setListener();
		// 查询地区列表
		new MyAreaTask().execute();
	}

	/**
	 * Binds every view, sets the defaults (discount "1", wholesale price label) and shows the
	 * sharing checkbox for users whose permission string starts with 1, for example "1..." shows
	 * it, while "0..." leaves the layout's visibility.
	 */
	private void initView() {
		imgBtn_back = (ImageButton) findViewById(R.id.im_cust_add_back);
		btn_add = (Button) findViewById(R.id.btn_cust_saveAgoon);
		et_custname = (EditText) findViewById(R.id.et_custname);// 客户名称
		et_addrs = (EditText) findViewById(R.id.et_custaddress);// 地址
		et_postcode = (EditText) findViewById(R.id.et_custpostcode);// 邮政编码
		et_linkman = (EditText) findViewById(R.id.et_custlinkman);// 联系人
		et_tel = (EditText) findViewById(R.id.et_custtel);// 联系电话
		et_mobile = (EditText) findViewById(R.id.et_custmobile);// 联系手机
		et_bankname = (EditText) findViewById(R.id.et_custbankname);// 开户银行
		et_accountno = (EditText) findViewById(R.id.et_custaccountno);// 银行帐号
		et_taxno = (EditText) findViewById(R.id.et_custtaxno);// 纳税识别号
		et_baozhengjin = (EditText) findViewById(R.id.et_custbaozhengjin);
		areaEdt = (EditText) findViewById(R.id.tv_cust_add_area);
		tv_handman = (TextView) findViewById(R.id.tv_handman);
		useCredit = (CheckBox) findViewById(R.id.cb_credit_a);
		creditCurrTxt = (EditText) findViewById(R.id.et_creditcurr);
		et_discount = (EditText) findViewById(R.id.et_custdiscount);// 打折
		// 设置默认折扣为1
		et_discount.setText("1");
		// 为折扣输入框设置我们自定义的过滤器，
		// 设置折扣最大值为1，小数点后最多只能有两位
		InputFilter[] filters = { new EditInputFilter() };
		// setFilters replaces any filters set in the layout, so this filter is the only one on the
		// discount field.
		et_discount.setFilters(filters);
		et_remark = (EditText) findViewById(R.id.et_cust_remark);
		tv_pricetype = (TextView) findViewById(R.id.tv_cust_add_pricetype);
		// 默认价格方式为批发价
		tv_pricetype.setText("批发价");

		imgBtn_pricetype = (ImageButton) findViewById(R.id.img_cust_add_pricetype);
		imgBtn_area = (ImageButton) findViewById(R.id.img_cust_add_area);
		
		cb_permission = (CheckBox) findViewById(R.id.cb_pro_permission);
		if (!TextUtils.isEmpty(MainActivity.qxpublic)) {
			// The first character is parsed as an int, so a non-digit first character throws
			// NumberFormatException here.
			authorize_param = Integer.parseInt(String.valueOf(MainActivity.qxpublic.charAt(0)));
			if (authorize_param == 1) {// 拥有共享权限
				cb_permission.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The activity itself handles clicks; only the name field gets the focus listener that
	 * triggers the name check.
	 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_add.setOnClickListener(this);
		imgBtn_pricetype.setOnClickListener(this);
		et_custname.setOnFocusChangeListener(this);
		imgBtn_area.setOnClickListener(this);
		tv_handman.setOnClickListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only losing focus with non-empty text starts a check, and each such blur sends a new
		// request.
		if (!hasFocus) {
			String custname = et_custname.getText().toString();
			if (!TextUtils.isEmpty(custname)) {
				// 判断客户名称是否存在
				new MyTask().execute();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_cust_add_back:
			finish();
			break;
		case R.id.tv_handman:
			// Request code 0; onActivityResult acts only when the picker returns result code 3.
			Intent it = new Intent(this, EmplhelpActivity.class);
			startActivityForResult(it, 0);

			break;
		case R.id.img_cust_add_pricetype:
			showDialogs();
			break;
		case R.id.img_cust_add_area:
			/** 选择地区 **/
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// indexOf gives -1 when the text is not a listed area, and the dialog then opens with
			// nothing checked.
			index = areaList.indexOf(areaEdt.getText().toString());
			index2 = index;
			// Presetting areaname to the current text means confirming without tapping an item
			// writes the same text back.
			CustomerAddActivity.this.areaname = areaEdt.getText().toString();
			final String[] areaArray = areaList.toArray(new String[] {});
			builder.setSingleChoiceItems(areaArray, index,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							CustomerAddActivity.this.areaname = areaArray[which];
							index2 = which;// 点击的值
						}
					});
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// Cancel skips this, so index and the area field keep their previous
							// values.
							index = index2; // 将点击的值给index
							areaEdt.setText(areaname);
						}
					}).setNegativeButton("取消", null);
			builder.create().show();
			break;
		case R.id.btn_cust_saveAgoon:
			save();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 carries an Employe under "empl"; any other result leaves the handler
		// unchanged.
		if (resultCode == 3) {
			Employe employe = (Employe) data.getSerializableExtra("empl");
			handmanid = employe.getEp_Id();
			tv_handman.setText(employe.getEp_Name());
		}

	}

	/**
	 * 弹出对话框
	 */
	private void showDialogs() {
		// position_chioce starts at the current code so confirming without a tap keeps the old
		// choice, and cancel discards a tap because pricetype_code is only written on confirm.
		data = getResources().getStringArray(R.array.pricetype_cust);
		position_chioce = pricetype_code;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(data, pricetype_code,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int position) {
						pricetype = data[position].toString();
						// 获取点击价格方式的position值
						position_chioce = position;
					}
				});
		// Not cancelable, so the dialog closes only through its two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pricetype_code = position_chioce;
						// The label shown comes from the array, but save sends the index, for
						// example "4" for the default.
						tv_pricetype.setText(data[pricetype_code]);
					}
				}).setNegativeButton("取消", null);
		builder.create().show();

	}

	/**
	 * 保存添加的客户信息
	 */
	private void save() {
		/**
		 * 客户名称不能空着，也不能包含字符 / 与 \
		 */

		if (et_custname.getText().toString().contains("/")
				|| et_custname.getText().toString().contains("\\")) {
			// The name is checked for slashes on the raw text; a name with a slash is rejected
			// outright rather than cleaned.
			Toast.makeText(this, "客户名称不能包含/与\\", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Every field has all spaces removed, not only the ends, so "a b" becomes "ab".
			final String custname = et_custname.getText().toString().trim()
					.replace(" ", "").replace("\\", "").replace("/", "");
			// 地址
			final String address = et_addrs.getText().toString().trim()
					.replace(" ", "");
			// 邮政编码
			final String postcode = et_postcode.getText().toString().trim()
					.replace(" ", "");
			// 联系人
			final String linkman = et_linkman.getText().toString().trim()
					.replace(" ", "");
			// 联系电话
			final String tel = et_tel.getText().toString().trim().replace(" ",
					"");
			// 联系手机
			final String mobile = et_mobile.getText().toString().trim().replace(" ",
					"");
			// 开户银行
			final String bankname = et_bankname.getText().toString().trim()
					.replace(" ", "");
			// 银行帐号
			final String accountno = et_accountno.getText().toString().trim()
					.replace(" ", "");
			// 纳税号
			final String taxno = et_taxno.getText().toString().trim()
					.replace(" ", "");
			// 保证金
			final String baozhengjin = et_baozhengjin.getText().toString()
					.trim().replace(" ", "");
			// 折扣
			final String discount = et_discount.getText().toString().trim()
					.replace(" ", "");
			final String  priceType= tv_pricetype.getText().toString().trim().replace(" ","");
			// 备注
			final String remark = et_remark.getText().toString().trim()
					.replace(" ", "");
			// 所属地区
			final String area = areaEdt.getText().toString().trim()
					.replace(" ", "");
			reditCurr = creditCurrTxt.getText().toString();

			// Discount rules in order: empty or a lone "." asks for input; one character is parsed
			// as an int and anything above 1 is refused; longer text is parsed as BigDecimal,
			// refused above 1 or with more than four digits after the point, so "0.85" passes.
			if (TextUtils.isEmpty(custname)) {
				Toast.makeText(this, "客户名称不能为空", Toast.LENGTH_SHORT).show();
			} else if (discount.equals(".") || TextUtils.isEmpty(discount)) {
				Toast.makeText(this, "请输入折扣", Toast.LENGTH_SHORT).show();
			} else {
				if (discount.length() == 1) {// 用户输入的整数只有一位
					int d =Integer.parseInt(discount);
					if (d > 1) {
						Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数",Toast.LENGTH_SHORT).show();
						return;
					}
				}
				if (discount.length() > 1) {// 用户输入的整数超过一位
					BigDecimal bd=new BigDecimal(discount);
					if (bd.doubleValue()> 1) {
						Toast.makeText(this, "请输入小于1且最多带两位小数的折扣数",Toast.LENGTH_SHORT).show();
						return;
					}else {//判断小数点后是否超过四位，若有则提示使用者
						if (discount.contains(".")) {// 包含小数点
							int pointPosition = discount.indexOf(".");// 小数点的位置
							
							if ((discount.length()-pointPosition-1)>4) {
								Toast.makeText(this, "最多只能输入四位有效数字", Toast.LENGTH_SHORT).show();
								return;
							}
							
						}
					}
				}
				// Price type is required: the label must be non-empty and the code must not be -1.
				if(TextUtils.isEmpty(priceType)||pricetype_code==-1){
					Toast.makeText(this, "请选择价格方式", Toast.LENGTH_SHORT).show();
					return ;
				}
				if(TextUtils.isEmpty(reditCurr)){
					reditCurr = "0";
				}
				if(useCredit.isChecked()){
					creditId = "1";
				}else{
					creditId = "0";
				}
				// The request runs on a new thread; showProgressBar and every UI change are posted
				// back to the UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							// The same fixed flyang value is sent with all three requests in this
							// screen.
							jsonObject.put("flyang", "20150107");
							jsonObject.put("custname", custname);
							jsonObject.put("discount", discount);
							jsonObject.put("pricetype", pricetype_code + "");
							jsonObject.put("creditcurr", reditCurr);
							jsonObject.put("creditok", creditId);
							// Optional fields are left out of the JSON entirely when empty.
							if (!TextUtils.isEmpty(address)) {
								jsonObject.put("address", address);
							}
							if (!TextUtils.isEmpty(postcode)) {
								jsonObject.put("postcode", postcode);
							}
							if (!TextUtils.isEmpty(tel)) {
								jsonObject.put("tel", tel);
							}
							if (!TextUtils.isEmpty(linkman)) {
								jsonObject.put("linkman", linkman);
							}
							if (!TextUtils.isEmpty(mobile)) {
								jsonObject.put("mobile", mobile);
							}
							if (!TextUtils.isEmpty(bankname)) {
								jsonObject.put("bankname", bankname);
							}
							if (!TextUtils.isEmpty(taxno)) {
								jsonObject.put("taxno", taxno);
							}
							if (!TextUtils.isEmpty(accountno)) {
								jsonObject.put("accountno", accountno);
							}
							if (!TextUtils.isEmpty(remark)) {
								jsonObject.put("remark", remark);
							}
							if (!TextUtils.isEmpty(baozhengjin)) {
								jsonObject.put("currbzj", baozhengjin);
							}
							if (!TextUtils.isEmpty(area)) {
								jsonObject.put("areaname", area);
							}
							if (!TextUtils.isEmpty(handmanid)) {
								jsonObject.put("handmanid", handmanid);
							}
							if (cb_permission.isChecked()) {
								jsonObject.put("alluser", 1);
							}else{
								jsonObject.put("alluser", 0);
							}
							
							String response = HttpUtils.doPost("addcustomer",
									jsonObject, 0);
							JSONObject json = new JSONObject(response);
							// A response whose text contains syserror is treated as a server error
							// and its message is shown in a prompt.
							if (json.toString().contains("syserror")) {
								final String syserror = json
										.getString("syserror");
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										ShowDialog.showPromptDialog(
												CustomerAddActivity.this, "",
												"", syserror);
									}
								});
							} else {
								// result 1 means success with the new customer id in msg; any
								// other value puts a message in msg that is shown as a toast.
								int result = json.getInt("result");
								final String custid = json.getString("msg");

								if (result == 1) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											LoadingDialog
													.setLoadingDialogDismiss(dialog);
											Toast.makeText(
													CustomerAddActivity.this,
													"添加成功", Toast.LENGTH_SHORT)
													.show();
											// Only the text fields are cleared; discount, price
											// type, area, handler and both checkboxes keep their
											// values for the next entry.
											et_custname.setText("");
											et_addrs.setText("");
											et_postcode.setText("");
											et_linkman.setText("");
											et_tel.setText("");
											et_mobile.setText("");
											et_bankname.setText("");
											et_taxno.setText("");
											et_accountno.setText("");
											et_remark.setText("");
											et_baozhengjin.setText("");
											creditCurrTxt.setText("");
											et_custname.setFocusable(true);
											et_custname
													.setFocusableInTouchMode(true);
											et_custname.requestFocus();
											
										}
									});

									// Built from the cleaned values and the returned id, then
									// broadcast under action.custadd.save so receivers elsewhere
									// can pick up the new customer.
									Customer cust = new Customer(custid, "",
											custname, linkman, mobile, "0");
									cust.setDiscount(discount);
									cust.setPricetype(pricetype_code + "");

									Intent intt = new Intent();
									intt.setAction("action.custadd.save");
									intt.putExtra("customer", cust);
									sendBroadcast(intt);
								} else {//出现问题
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											LoadingDialog
													.setLoadingDialogDismiss(dialog);
											Toast.makeText(
													CustomerAddActivity.this,
													custid, Toast.LENGTH_SHORT)
													.show();
										}
									});
								}
							}
						} catch (Exception e) {
							// Any exception, including unparsable JSON or a missing key, is
							// reported to the user as a network problem.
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
		}
	}

	/**
	 * Safe to call from a worker thread because the work is posted to the UI thread; the dialog is
	 * created on first use and reused.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(CustomerAddActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * 自定义折扣输入框过滤器
	 */
	public class EditInputFilter implements InputFilter {
		/**
		 * 定义小数点后允许的最大位数
		 */
		public static final int PONTINT_LENGTH = 2;
		/**
		 * 定义允许的最大值
		 */
		public static final int MAX_VALUE = 1;
		/**
		 * Matches a run of zero or more digits, so a single typed digit matches and "." does not.
		 */
		Pattern p = Pattern.compile("[0-9]*");

		/**
		 * Returning null accepts the input unchanged; returning dest.subSequence(dstart, dend)
		 * puts back the replaced text, which refuses the input; any other return replaces it.
		 */
		@Override
		public CharSequence filter(CharSequence src, int start, int end,
				Spanned dest, int dstart, int dend) {
			// dest 输入之前的内容
			// src 输入的字符
			// dstart ， dend 为输入字符在 dest 中的位置
			String oldtext = dest.toString();
			System.out.println(oldtext);
			// 验证删除等按键
			if ("".equals(src.toString())) {

				// Deletions have empty src and are always accepted.
				return null;
			}
			Matcher m = p.matcher(src);
			if (oldtext.contains(".")) {
				if (!m.matches()) {
					// Once the text has a point, any non-digit input such as a second "." is
					// refused.
					return dest.subSequence(dstart, dend);
				}
			} else {
				if (!m.matches() && !src.equals(".")) {
					return null;

				}
			}

			if (!src.toString().equals("")) {
				if (oldtext.length() == 0
						&& ".".equals(String.valueOf(src.toString().charAt(0)))) {
					// Typing "." into an empty field gives "0." instead.
					return "0.";
				}
				// 转成字符串
				String str = oldtext + src.toString();
				// 使用Double 类型来判断是否大于最大值
				Double dold = Double.parseDouble(str);
				if (dold > MAX_VALUE) {
					Toast.makeText(CustomerAddActivity.this, "折扣不能大于1",
							Toast.LENGTH_SHORT).show();
					// 不能输入
					return dest.subSequence(dstart, dend);
				} else if (dold == MAX_VALUE && src.toString().equals(".")) {
					Toast.makeText(CustomerAddActivity.this, "折扣不能大于1",
							Toast.LENGTH_SHORT).show();
					return dest.subSequence(dstart, dend);
				}

			}
			// 获取小数点的位置
			if (oldtext.contains(".")) {
				int index = oldtext.indexOf(".");
				// Limits decimals to two: with "0.8" the point is at 1 and typing at dend 3 gives
				// 2, which is allowed; with "0.85" dend 4 gives 3 and is refused.
				if (dend - index > PONTINT_LENGTH) {// dend位置改变
					return dest.subSequence(dstart, dend);
				}
			}
			// 否则返回输入的值
			return src.subSequence(start, end);
		}

	}

	/**
	 * The area names read are returned and added to areaList on the UI thread, and the area
	 * picker reads them from there.
	 */
	private class MyAreaTask extends AsyncTask<String, List<String>, List<String>> {

		@Override
		protected void onPostExecute(List<String> strings) {
			super.onPostExecute(strings);
			// Runs on the UI thread, so adding to areaList here needs no locking with the picker.
			areaList.addAll(strings);
			LoadingDialog.setLoadingDialogDismiss(dialog);
		}

		@Override
		protected List<String> doInBackground(String... params) {
			// Names stay empty on a server error, a zero total or an exception, so the picker then
			// has no items.
			List<String> names = new ArrayList<String>();
			try {

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				String response = HttpUtils.doPost("custarealist", jsonObject,
						0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							ShowDialog.showPromptDialog(CustomerAddActivity.this,
									"", "", syserror);
						}
					});
				} else {
					// Rows are read only when total is positive, each contributing its AREANAME
					// value.
					int total = json.getInt("total");
					if (total > 0) {
						JSONArray array = json.getJSONArray("rows");
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							String areaname = object.getString("AREANAME");
							names.add(areaname);
						}
					}
				}
			} catch (Exception e) {
				// Errors are only printed; whatever names were read before the failure are still
				// returned.
				e.printStackTrace();
			}
			return names;
		}
	}

	/**
	 * 查询客户名称 判断是否存在
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// Null comes from a server error or an exception and shows nothing further; "1" is
			// also ignored, and any other text rejects the name.
			if (result != null) {
				if (!result.equals("1")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CustomerAddActivity.this);
					builder.setMessage(result);
					builder.setCancelable(false);
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming clears the name and returns focus to it so a
									// different name can be entered.
									et_custname.setText("");
									et_custname.setFocusable(true);
									et_custname.requestFocus();
									et_custname.setFocusableInTouchMode(true);
								}
							});
					builder.create().show();
				}

			}
		}

		@Override
		protected String doInBackground(String... params) {

			showProgressBar();
			String s = null;
			// Cleaned the same way as in save, so the name checked matches the name that will be
			// sent.
			String custname = et_custname.getText().toString().trim()
					.replace(" ", "").replace("\\", "").replace("/", "");
			try {
				JSONObject jsobj = new JSONObject();
				jsobj.put("flyang", "20150107");
				jsobj.put("custname", custname);
				String response = HttpUtils.doPost("findcustomerbyname", jsobj,
						0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(CustomerAddActivity.this,
									"", "", syserror);
						}
					});
				} else {
					// When result is 1 the message is shown as a toast and "1" is returned;
					// otherwise the server message itself is returned for onPostExecute to show in
					// a dialog.
					int total = json.getInt("result");
					s = json.getString("msg");
					final String msg = s;
					if (total == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							}
						});
						s = "1";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
				// Returning null on failure means onPostExecute shows no name dialog after the
				// network toast.
				s = null;
			}
			return s;
		}

	}

}
