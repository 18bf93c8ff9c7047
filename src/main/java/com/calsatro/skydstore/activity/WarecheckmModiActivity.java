/*
 * Shows one stock-check detail line, lets the user change its ware, color, size and counted
 * quantity, and saves or deletes it on the server. onCreate reads the intent and the MainActivity
 * statics, then MyTask loads the line and fills the views. A new ware arrives either from the ware
 * helper screen or by typing a code and leaving the box (getWareInfo). A size pick from the size
 * helper, or a ware lookup that returns both default ids, fetches the book count through
 * getBookamt. Typing the counted quantity recomputes the gain or loss and the total in
 * afterTextChanged. Network work runs on background threads that share the ware, color and size
 * ids, the wareno field and the one loading dialog, and post their view updates back with
 * runOnUiThread.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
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
import com.calsatro.skydstore.domain.Warecheckm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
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
 * 修改盘点单商品明细面
 * 备注：TXT_wareid（货号ID），TXT_colorid（颜色ID），TXT_sizeid（尺码ID）
 * 
 */
public class WarecheckmModiActivity extends BaseActivity implements View.OnTouchListener, View.OnFocusChangeListener {

	private TextView tv_bookamt,tv_title,tv_color,tv_size,
			
			tv_wareName,tv_wareUnit,tv_unitPrice;
	private EditText et_huohao,et_checkamt,et_sumMoney;

	private ImageView iv_color,iv_size;
	/**
	 * wareId, colorId and sizeId are the ids sent on save and used by the book-count query. They
	 * are written by MyTask, by helper results and by getWareInfo, whichever ran last.
	 */
	private String wareId, colorId, sizeId, wareName, 
			colorName, sizeName,key, accid, accname, houseid,noteID,warecheckmid, noteNumber;

	/**
	 * The one loading dialog. showProgressBar creates it lazily and reuses it, and
	 * MyTask.onPostExecute cancels it and sets it to null so the next call builds a fresh one.
	 */
	private Dialog dialog;

	private ImageButton imgBtn_back,imgBtn_wareno;
	private TextView tv_amountyk;
	private Button btn_save,btn_delete;

	private LinearLayout linear_button;

	//状态标记，为"1"时只能浏览
	private String statetag;

	private Warecheckm warecheckms;

	private String epname;

	private String epid;

	private String[] note;

	/**
	 * Index of this line in the caller's list. It is echoed in the modify and delete broadcasts so
	 * the receiver knows which row to change.
	 */
	private int position;

	/**
	 * Unit price from the last ware lookup or helper pick. getWareInfo assigns it on its worker
	 * thread before the UI runnable shows it.
	 */
	private String retailsale;

	private RelativeLayout re_color,re_size,re_discount;

	//货号编辑框中的货号
	private String wareno;

	/**
	 * initView must run before setListener, since the listeners are attached to views that
	 * initView looks up. The detail fetch is started last so that every view it fills already
	 * exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_warecheckm_add);

		initView();

		setListener();

		//获取商品盘点明细详细信息
		new MyTask().execute();
	}



	/**
	 * 初始化布局
	 */
	private void initView() {
		// Account and operator values are copied from the static fields of MainActivity, so that
		// screen must have set them before this one opens.
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		// The signature is also recomputed before each request, so this first value is only what
		// the field holds until a request runs.
		key = SingatureUtil.getSingature(epid);

		Intent it = getIntent();
		note = it.getStringArrayExtra("note");
		//传递否 新增还是修改
		String flag = it.getStringExtra("flag");

		houseid = it.getStringExtra("houseid");
		// When flag is "1" the screen is always editable and any statetag extra is ignored.
		// Otherwise a statetag of "1" makes it browse-only.
		if(flag.equals("1"))
			statetag = "0";
		else
			statetag = it.getStringExtra("statetag");

		// The list position defaults to 0 when the extra is absent.
		position = it.getIntExtra("position", 0);

		//盘点单noteid
		noteID = note[0];

		//盘点单noteno
		noteNumber = note[1];

		//盘点单明细对象
		warecheckms = ((Warecheckm)it.getSerializableExtra("warecheckm"));

		//盘点单明细id
		warecheckmid = it.getStringExtra("warecheckmid");

		tv_title = (TextView)findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton)findViewById(R.id.img_common_back_other);
		linear_button = (LinearLayout)findViewById(R.id.linear_button);

		linear_button.setVisibility(View.VISIBLE);

		//商品名称
		tv_wareName = (TextView)findViewById(R.id.tv_warecheckm_warename);
		//单位
		tv_wareUnit = (TextView)findViewById(R.id.tv_warecheckm_wareunit);
		//颜色
		tv_color = (TextView)findViewById(R.id.tv_warecheckm_color);
		//尺码
		tv_size = (TextView)findViewById(R.id.tv_warecheckm_size);
		//账面数
		tv_bookamt = (TextView)findViewById(R.id.tv_warecheckm_bookamt);
		//颜色下拉箭头
		iv_color =  (ImageView)findViewById(R.id.iv_warechekm_color);
		//尺码下拉箭头
		iv_size =  (ImageView)findViewById(R.id.iv_warecheckm_size);
		//货号
		et_huohao = (EditText)findViewById(R.id.et_warecheckm_huohao);
		//实盘数
		et_checkamt = (EditText)findViewById(R.id.et_warecheckm_checkamt);
		// 盈亏数
		tv_amountyk = (TextView)findViewById(R.id.tv_warecheckm_amountyk);
		//商品单价
		tv_unitPrice = (TextView)findViewById(R.id.tv_warecheckm_price);
		//总金额
		et_sumMoney = (EditText)findViewById(R.id.et_warecheckm_sumMoney);

		imgBtn_wareno = (ImageButton)findViewById(R.id.img_warecheckm_huohao);

		//提交按钮
		btn_save = (Button)findViewById(R.id.btn_warecheckm_modi_save);
		//删除按钮
		btn_delete = (Button)findViewById(R.id.btn_warecheckm_modi_delete);

		re_color = (RelativeLayout)findViewById(R.id.re_warecheckm_color);
		re_size = (RelativeLayout)findViewById(R.id.re_warecheckm_size);


		// Browse-only mode disables every input and both buttons and hides the pickers and the
		// button bar. et_sumMoney is then disabled again for every mode, because the total is only
		// ever derived.
		if(statetag.equals("1")) {
			tv_title.setText("浏览商品");
			et_huohao.setEnabled(false);
			imgBtn_wareno.setEnabled(false);
			re_color.setEnabled(false);
			re_size.setEnabled(false);
			et_checkamt.setEnabled(false);
			tv_amountyk.setEnabled(false);
			tv_unitPrice.setEnabled(false);
			et_sumMoney.setEnabled(false);
			btn_delete.setEnabled(false);
			btn_save.setEnabled(false);
			
			imgBtn_wareno.setVisibility(View.GONE);
			iv_color.setVisibility(View.GONE);
			iv_size.setVisibility(View.GONE);
			linear_button.setVisibility(View.GONE);
		} else {
			tv_title.setText("更新商品");
		}

		//总金额不可编辑
		et_sumMoney.setEnabled(false);
	}


	private void setListener() {


		// The activity itself is passed as the click listener and, for et_checkamt, as the text
		// watcher, so the onClick and afterTextChanged below receive these events.
		imgBtn_back.setOnClickListener(this);

		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		re_color.setOnClickListener(this);
		re_size.setOnClickListener(this);

		//货号选择
		imgBtn_wareno.setOnClickListener(this);

		//盈亏数
		et_checkamt.addTextChangedListener(this);

		//货号编辑框
		et_huohao.setOnFocusChangeListener(this);
		// onFocusChange acts only on the ware code box, so focus changes on the gain/loss view
		// reach its default branch and do nothing.
		tv_amountyk.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id. Ids that are not listed fall through to the empty default.
		switch (v.getId()) {
		//返回
		case R.id.img_common_back_other:
			onBackPressed();
			break;
			//货号选择
		case R.id.img_warecheckm_huohao:
			// The current box text is handed to the helper as a starting query. The chosen ware
			// comes back through onActivityResult with result code 1.
			String wareno = et_huohao.getText().toString();
			//跳转到货号选择界面
			Intent it0 = new Intent(this, WarecodeHelpActivity.class);
			// 传递数据
			it0.putExtra("wareno", wareno);  
			it0.putExtra("isVisible", true); 
			// 启动
			startActivityForResult(it0, 0);
			break;
			//颜色选择
		case R.id.re_warecheckm_color:
			String wareno1 = et_huohao.getText().toString();

			// The color helper needs a known ware id. If the box text differs, ignoring case, from
			// the code last looked up, this tap only triggers the lookup, so the helper is never
			// opened for a stale ware.
			if(TextUtils.isEmpty(wareno1) || wareId==null) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			// A code typed but not yet looked up is looked up first, and the next tap opens the helper.
			} else if(!wareno1.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else {
				Intent it1 = new Intent(WarecheckmModiActivity.this, ColorHelpActivity.class);
				it1.putExtra("wareid", wareId);
				startActivityForResult(it1, 0);
			}


			break;
		//尺码选择
		case R.id.re_warecheckm_size:
			// Mirrors the color case: a ware must be known, and the typed code must match the last
			// looked-up one before the size helper opens.
			String wareno2 = et_huohao.getText().toString();

			if(TextUtils.isEmpty(wareno2) || wareId==null) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			} else if(!wareno2.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else {
				Intent it2 = new Intent(WarecheckmModiActivity.this, SizeHelpActivity.class);
				it2.putExtra("wareid", wareId);
				startActivityForResult(it2, 0);
			}
			break;

		case R.id.btn_warecheckm_modi_save:

			//提交保存盘点单商品明细信息到网络
			save();

			break;

		case R.id.btn_warecheckm_modi_delete:
			//加入对话框
			deleteDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 接受帮助界面带过来信息，设置到控件
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, because every helper is started with
		// request code 0. Code 1 is a ware, 2 a color and 3 a size.
		switch (resultCode) {
		//说明使用快捷选择返回的
		case 1:
			// A ware pick also brings its default color and size ids. Their names are cleared
			// when the id is empty.
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode"); 
			et_huohao.setText(warecode.getWareno());
			wareno = warecode.getWareno();
			wareId = warecode.getWareId();
			wareName = warecode.getWarename();
			retailsale = warecode.getRetailsale();
			
			// A ware pick replaces color and size with the ware's defaults, which may be empty.
			// The book count is cleared, because it belonged to the old combination, and it is not
			// refetched here.
			sizeId = warecode.getSizeid0();
			colorId = warecode.getColorid0();
			colorName = warecode.getColorname();
			sizeName = warecode.getSizename();
			
			if(!TextUtils.isEmpty(colorId)){
				tv_color.setText(colorName);
			} else {
				tv_color.setText("");
			}
				
			if(!TextUtils.isEmpty(sizeId)){
				tv_size.setText(sizeName);
			} else {
				tv_size.setText("");
			}
				
			tv_wareName.setText(wareName);
			tv_wareUnit.setText(warecode.getUnits());
			tv_unitPrice.setText(retailsale);
			tv_bookamt.setText("");
			break;

		case 2:
			Color color = (Color) data.getSerializableExtra("color");
			colorId = color.getColorId();
			colorName  = color.getColorName();
			tv_color.setText(colorName);
			break;

			//说明使用快捷选择返回的
		case 3:
			Size size = (Size) data.getSerializableExtra("size");
			sizeId = size.getSizeId();
			sizeName  = size.getSizeName();
			tv_size.setText(sizeName);

			// The checks run in order: account, warehouse, ware, color, size. A missing ware,
			// color or size also clears the size just picked, so the user must repeat the
			// sequence.
			if(accid == null || accid.equals("")) {
				Toast.makeText(this, "accid为空,获取accid失败！", Toast.LENGTH_SHORT).show();
				return;
			} else if(houseid == null || houseid.equals("")) {
				Toast.makeText(this, "houseid为空,传递过来的houseid失败,请重新进入此界面！", Toast.LENGTH_SHORT).show();
				return;
			} else if(wareId == null || wareId.equals("")) {
				Toast.makeText(this, "商品为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
				tv_size.setText("");
				sizeId = null;
				return;
			} else if(colorId == null || colorId.equals("")) {
				Toast.makeText(this, "颜色为空，请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
				tv_size.setText("");
				sizeId = null;
				return;
			} else if(sizeId == null || sizeId.equals("")) {
				Toast.makeText(this, "尺码为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
				tv_size.setText("");
				sizeId = null;
				return;
			}

			//获取账面数量
			getBookamt();
			// A book count is only requested once all three ids and the warehouse are present. The
			// result arrives later, on the UI thread.
			break;
		default:
			break;
		}
	}


	@Override
	public void afterTextChanged(Editable s) {
		// This watcher is attached only to et_checkamt, so it runs on every edit of the counted
		// quantity, including the setText calls made by MyTask.
		String str = s.toString();
		//处理特殊字符
		if(TextUtils.isEmpty(str)) {
			tv_amountyk.setText("");
			et_sumMoney.setText("");
			return;
		}

		// A lone operator, or an operator followed by a dot, is treated as unfinished input and
		// skipped, so ArithUtils never receives it.
		if(str.equals("+") || str.equals("-") || str.equals("*")
				||str.equals("-") || str.equals("/") || str.equals("+.")
				||str.equals("-.") || str.equals("*.") ||str.equals("-.") || str.equals("/.")) {
			return;
		}

		/** 盈亏数的修改*/
		String bookamt = tv_bookamt.getText().toString();
		// The counted text is non-empty here, because an empty string returned above. That is why
		// the charAt(0) check below cannot go out of range.
		String checkamt = et_checkamt.getText().toString();
		String amountkysum;
		if(TextUtils.isEmpty(bookamt)) {
			Toast.makeText(this, "账面数为空，请重新操作获取！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			//第一个字符不能为小数点
			if(checkamt.charAt(0) == '.'){
				Toast.makeText(this, "实盘数输入格式错误，请重新输入！", Toast.LENGTH_SHORT).show();
				et_checkamt.setText("");
				return;
			}

			// 盈亏数 = 实盘数 - 账面数
			amountkysum = ArithUtils.sub(checkamt, bookamt);
			// The gain or loss is counted minus book. For 12 counted against a book count of 10 it
			// shows 2, and against a book count of 15 it shows -3.
			tv_amountyk.setText(amountkysum);
		}

		/** 总金额的修改 */
		String amountyk = tv_amountyk.getText().toString();
		// Continuing the example, a gain of 2 at a unit price of 35.5 gives a total of 71. The 2
		// passed to ArithUtils.mul is its scale argument.
		if(TextUtils.isEmpty(amountyk) || amountyk == null) {
			Toast.makeText(this, "盈亏数为空，无法计算出总金额！", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 单价重新为空
			String price = tv_unitPrice.getText().toString();
			if(TextUtils.isEmpty(price)) {
				Toast.makeText(this, "单价为空，请重新选取商品获取单价！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// 总金额 = 盈亏数 * 单价
				String moneysum = ArithUtils.mul(amountkysum, price, 2);
				et_sumMoney.setText(moneysum);
			}
		}


	}


	/**
	 * Checks the form on the UI thread, then posts the update from a worker thread. The save
	 * button is made unclickable first to block a second submit, and every early return makes it
	 * clickable again.
	 */
	private void save() {
		//按钮不可点击
		btn_save.setClickable(false);

		// Names are read from the views, not from the fields, because they go into the broadcast
		// object. The ids sent come from the fields.
		String wareNo = et_huohao.getText().toString();
		String warename = tv_wareName.getText().toString();
		String colorname = tv_color.getText().toString();
		String sizename = tv_size.getText().toString();

		final String bookamt = tv_bookamt.getText().toString();
		final String checkamt = et_checkamt.getText().toString();
		final String amountyk = tv_amountyk.getText().toString();
		final String unitPrice = tv_unitPrice.getText().toString();
		final String wareUnit = tv_wareUnit.getText().toString();
		final String sumMoney = et_sumMoney.getText().toString();



		//验证信息是否为空 
		
		if(TextUtils.isEmpty(wareNo)) {
			Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
			btn_save.setClickable(true);
			return;
		}
		// A code typed but not yet looked up is looked up first, as leaving its box does, and
		// the next tap saves it. Case is not compared, as the lookup shows the server's.
		if(!wareNo.equalsIgnoreCase(wareno)) {
			onFocusChange(et_huohao, false);
			btn_save.setClickable(true);
			return;
		}

		// Only the displayed color and size names are tested here. The ids posted are whatever the
		// fields hold.
		if(TextUtils.isEmpty(colorname)) {
			Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
			btn_save.setClickable(true);
			return;
		}

		if(TextUtils.isEmpty(sizename)) {
			Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
			btn_save.setClickable(true);
			return;
		}

		if(TextUtils.isEmpty(bookamt)) {
			Toast.makeText(this, "自动获取账面数失败,请重新进入选择！", Toast.LENGTH_SHORT).show();
			btn_save.setClickable(true);
			return;
		}

		if(TextUtils.isEmpty(checkamt)) {
			Toast.makeText(this, "请输入实际盘点数量！", Toast.LENGTH_SHORT).show();
			btn_save.setClickable(true);
			return;
		}

		if(TextUtils.isEmpty(amountyk)) {
			Toast.makeText(this, "盈亏数为空，请先输入实盘数！", Toast.LENGTH_SHORT).show();
			btn_save.setClickable(true);
			return;
		}

		// A lone sign can reach tv_amountyk as typed text, so it is rejected before being sent as
		// a quantity.
		if(amountyk.equals("+") || amountyk.equals("-")) {
			Toast.makeText(this, "盈亏数输入格式错误，请重新输入！", Toast.LENGTH_SHORT).show();
			btn_save.setClickable(true);
			return;
		}

		if(TextUtils.isEmpty(unitPrice)) {
			Toast.makeText(this, "单价为空，请重新选择商品获取单价！", Toast.LENGTH_SHORT).show();
			btn_save.setClickable(true);
			return;
		}

		if(TextUtils.isEmpty(sumMoney)) {
			Toast.makeText(this, "总金额不能填空", Toast.LENGTH_SHORT).show();
			btn_save.setClickable(true);
			return;
		}


		//最新提交盘点单明细产品接口
		new Thread(new Runnable() {
			private String msg;

			@Override
			public void run() {
				// showProgressBar posts to the UI thread, so the dialog may appear slightly after
				// the request starts.
				showProgressBar();
				key = SingatureUtil.getSingature(epid);
				// The signature string is appended right after accid with no separator added. The
				// operator name is URL-encoded because it may contain non-ASCII text.
				String str = Constants.HOST + "action=updatewarecheckmbyid&accid=" + accid + 
						key + "&id=" + warecheckmid + "&noteno=" + noteNumber + "&lastop=" + Uri.encode(epname);

				URI uri = URI.create(str);

				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				// Ids and amounts go in the POST form under the TXT_ names, not in the query
				// string.
				formparams.add(new BasicNameValuePair("TXT_wareid", wareId));
				formparams.add(new BasicNameValuePair("TXT_colorid", colorId));
				formparams.add(new BasicNameValuePair("TXT_sizeid", sizeId));
				formparams.add(new BasicNameValuePair("TXT_bookamt", bookamt));
				formparams.add(new BasicNameValuePair("TXT_checkamt", checkamt));
				formparams.add(new BasicNameValuePair("TXT_amount", amountyk));
				formparams.add(new BasicNameValuePair("TXT_price", unitPrice));
				formparams.add(new BasicNameValuePair("TXT_curr", sumMoney));

				// Any failure in the request or in parsing, including a missing result or msg
				// field, lands in the catch and shows the network toast.
				try {
					String string = HttpUtils.post(uri, formparams);
					JSONObject json = new JSONObject(string);
					String mString = json.toString();

					//说明有异常提示
					if(mString.contains("syserror")) {
						final String syserror = json.getString("syserror");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckmModiActivity.this, accid, accname, syserror);
							}
						});

					} else {
						// A result of 1 means success. Any other value shows the server's msg and
						// leaves the screen open for another try.
						int i = Integer.parseInt(json.getString("result"));
						msg = json.getString("msg");
						if(i == 1) {
							// The broadcast carries a Warecheckm built from the values just saved,
							// plus the list position, so the list can update that row without
							// reloading.
							Warecheckm warecheckm = new Warecheckm(warecheckmid, noteNumber, accid, wareId, colorId, sizeId,
									amountyk, wareUnit, unitPrice, sumMoney, warename, colorname,
									sizename,  wareNo, bookamt, checkamt);
							//发送广播，更新盘点单明细列表
							Intent it = new Intent();
							it.setAction("action.warecheckmmodi");
							it.putExtra("warecheckm", warecheckm);
							it.putExtra("position", position);
							sendBroadcast(it);

							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									//把界面清空
									tv_color.setText("");
									tv_size.setText("");
									tv_bookamt.setText("");
									et_checkamt.setText("");
									tv_amountyk.setText("");
									et_sumMoney.setText("");
									et_huohao.setFocusable(true);
									et_huohao.setFocusableInTouchMode(true);
									et_huohao.requestFocus();
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckmModiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
									onBackPressed();
								}
							});
						} else {
							// msg is an instance field of the runnable, written on the worker
							// thread before this UI runnable is posted, so the toast shows the
							// server's message.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckmModiActivity.this, msg + "", Toast.LENGTH_SHORT).show();
									btn_save.setClickable(true);
								}
							});
							Log.v("info", "修改商品明细失败:" + msg);
						}
					}

				} catch (Exception e) {
					// Parsing and network errors both end here and make the save button clickable
					// again.
					e.printStackTrace();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							btn_save.setClickable(true);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 确定删除的对话框
	 */
	public void deleteDialog() {
		// The dialog cannot be dismissed by back or by tapping outside, so the user must choose a
		// button. Only the confirm button starts a deletion.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除？");  
		builder.setCancelable(false);  
		builder.setPositiveButton("确定",  
				new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface di, int which) {  
				//删除操作，此处应该为非UI线程  
				delete();
			}  
		});  
		builder.setNegativeButton("取消",  
				new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				dialog.cancel();  
			}  
		});  
		builder.create().show();  
	}

	/**
	 * Sends the delete as a GET on a worker thread. On result 1 it broadcasts the list position
	 * and closes the screen; any other result only shows a failure toast.
	 */
	private void delete() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// In the delete URL the signature is appended last, after the encoded operator
				// name, unlike in the save URL.
				showProgressBar();
				key = SingatureUtil.getSingature(epid);
				String str = Constants.HOST + "action=delwarecheckmbyid&accid=" + accid + 
						"&id=" + warecheckmid + "&noteno=" + noteNumber + "&lastop=" + Uri.encode(epname) + key;
				URI uri = URI.create(str);
				try {
					String string = HttpUtils.get(uri);
					JSONObject json = new JSONObject(string);
					String mString = json.toString();

					//说明有异常提示
					if(mString.contains("syserror")) {
						final String syserror = json.getString("syserror");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckmModiActivity.this, accid, accname, syserror);
							}
						});

					} else {
						// The msg value is read but not used. A missing msg field throws and falls
						// into the catch.
						int i = Integer.parseInt(json.getString("result"));
						json.getString("msg");
						if(i == 1) {
							
							//发送广播刷新 商品明细列表
							Intent it = new Intent();
							// The delete broadcast carries only the position, so the receiver has
							// to remove the row by index.
							it.setAction("action.warecheckmdelete");
							it.putExtra("position", position);
							sendBroadcast(it);
							
							
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckmModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									onBackPressed();
								}
							});
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(WarecheckmModiActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
								}
							});
							Log.v("info", "商品明细删除失败。。。。。。");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
					Log.v("info", ".....json解析出现问题.....");
				}

			}
		}).start();
	}

	/**
	 * 从网络获取账面数量
	 */
	private void getBookamt() {
		// Asks the server for the stock of the current ware, color and size in this warehouse and
		// shows it as the book count. The ids are read from the fields when the request URL is
		// built.
		new Thread(new Runnable() {
			private String msg;

			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(epid);
				// The ids are concatenated without encoding. The signature goes at the end.
				String str = Constants.HOST + "action=getwaresum&accid=" + accid +
						"&houseid=" + houseid + "&wareid=" + wareId + "&colorid=" +
						colorId + "&sizeid=" + sizeId + key;

				URI uri = URI.create(str);
				try {
					String string = HttpUtils.get(uri);
					JSONObject json = new JSONObject(string);
					String mString = json.toString();

					//说明有异常提示
					if(mString.contains("syserror")) {
						final String syserror = json.getString("syserror");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckmModiActivity.this, accid, accname, syserror);
							}
						});

					} else {
						// The AMOUNT value becomes the book count. Setting tv_bookamt does not
						// trigger the watcher, so the gain/loss is recomputed only at the next
						// edit of the counted quantity.
						final String amount = json.getString("AMOUNT");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								tv_bookamt.setText(amount);
							}
						});

					}

				} catch (Exception e) {
					e.printStackTrace();

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}


	/**
	 * 显示网络加载进度条
	 */
	public void showProgressBar() {
		// Safe to call from any thread, since the dialog is created and shown only inside the UI
		// runnable.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Reuses the dialog when one exists. After MyTask has nulled it, a new one is
				// built.
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(WarecheckmModiActivity.this);
					dialog.show();
				}
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false means any touch this listener receives is not consumed and the view
		// handles it as usual.
		return false;
	}

	/**
	 * 焦点变化的处理
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Also called directly from onClick and save with hasFocus false, to force a lookup of the
		// typed code.
		switch (v.getId()) {
		case R.id.et_warecheckm_huohao:
			//失去焦点
			if(!hasFocus) {
				//去网络获取货号信息
				wareno = et_huohao.getText().toString();
				// The wareno field records the code being looked up before the request starts.
				// getWareInfo resets it to null when no ware matches, so the save and picker
				// checks will ask again.
				if(!TextUtils.isEmpty(wareno))
					getWareInfo();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 获取对应于货号的信息
	 */
	private void getWareInfo() {
		// Looks up the typed ware code on a worker thread. The first matching row replaces the
		// ware id, price, name and unit, and the default color and size when the row has them.
		new Thread(new Runnable() {

			@Override
			public void run() {
				key = SingatureUtil.getSingature(epid);

				//显示网络连接对话框
				showProgressBar();
				
				// Only the typed code is URL-encoded. The field list names the columns that the
				// row parsing below reads.
				String str = Constants.HOST + "action=getwarecodebyno&accid=" +
						accid + key + "&wareno=" + Uri.encode(wareno) + "&fieldlist=" +
						"a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.colorid0,a.sizeid0,d.colorname,e.sizename";

				try {
					URI uri = URI.create(str);
					String string = HttpUtils.get(uri);
					JSONObject json = new JSONObject(string);

					String mString = json.toString();
					//说明有异常提示
					if(mString.contains("syserror")) {
						final String syserror = json.getString("syserror");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WarecheckmModiActivity.this, accid, accname, syserror);
							}
						});

						return;
					}

					// When several wares match, only the first row is used.
					int total = Integer.parseInt(json.getString("total"));
					if(total >= 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						// The local wareno declared below shadows the field. The field keeps the
						// text typed by the user, while the box shows the server's spelling, which
						// is why the comparisons ignore case.
						JSONObject obj = (JSONObject)jsonArray.get(0);

						wareId = obj.getString("WAREID");
						final String wareno = obj.getString("WARENO");
						final String warename = obj.getString("WARENAME");
						final String units = obj.getString("UNITS");
						retailsale = obj.getString("RETAILSALE");
						
						// The key is detected by searching the row's JSON text. When the key is
						// absent, the previous colorId and colorName stay.
						if(obj.toString().contains("COLORID0")){
							colorId = obj.getString("COLORID0");
							colorName = obj.getString("COLORNAME");
						}
						
						// The same rule as for color: the size is only replaced when SIZEID0
						// appears in the row.
						if(obj.toString().contains("SIZEID0")){
							sizeId = obj.getString("SIZEID0");
							sizeName = obj.getString("SIZENAME");
						}

						//更新页面使用
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								//取消网络连接进度条
								LoadingDialog.setLoadingDialogDismiss(dialog);
								//拥有仓库权限的货号
								et_huohao.setText(wareno);
								// The total is cleared because the price may have changed. The
								// book count is cleared until a new one arrives.
								tv_wareName.setText(warename);
								tv_wareUnit.setText(units);
								tv_unitPrice.setText(retailsale);
								//刷新
								et_sumMoney.setText("");
								tv_color.setText(colorName);
								tv_size.setText(sizeName);
								tv_bookamt.setText("");
								// The book count is refetched only when both a color and a size id
								// are known. Otherwise it stays blank until a size is picked.
								if(!TextUtils.isEmpty(colorId) && !TextUtils.isEmpty(sizeId))
									getBookamt();
							}
						});
					} else {
						// Cleared so save looks the code up again rather than keep the last ware.
						wareno = null;
						// A total below 1 means no ware has this code. The field wareno was
						// already nulled, so the next save or picker tap looks the code up again.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "无此商品货号记录", Toast.LENGTH_SHORT).show();
								//取消网络连接进度条
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.v("info", ".....json解析出现问题.....");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							//取消网络连接进度条
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});

				}
			}
		}).start();
	}

	/**
	 * Loads the detail line named by warecheckmid and noteNumber in the background and fills the
	 * views with it in onPostExecute.
	 */
	class MyTask extends AsyncTask<String, Void, Warecheckm> {

		/**
		 * Runs on the UI thread and also receives null when the fetch failed, in which case the
		 * views keep their layout defaults.
		 */
		@Override
		protected void onPostExecute(Warecheckm result) {
			super.onPostExecute(result);
			//取消加载对话框
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}

			//更新界面的view显示
			warecheckms = result;

			// Each text view gets the value, or an empty string when the value is null.
			if(result != null) {
				//货号
				if(result.getWareno() == null ) {
					et_huohao.setText("");
				} else {
					et_huohao.setText(result.getWareno());
					wareno = result.getWareno();
				}
				//商品名称
				if(result.getWarename() == null ) {
					tv_wareName.setText("");
				} else {
					tv_wareName.setText(result.getWarename());
				}
				//颜色
				if(result.getColor() == null ) {
					tv_color.setText("");
				} else {
					tv_color.setText(result.getColor());
				}
				//尺码
				if(result.getSize() == null ) {
					tv_size.setText("");
				} else {
					tv_size.setText(result.getSize());
				}
				//盈亏数
				if(result.getAmount() == null ) {
					tv_amountyk.setText("");
				} else {
					String amount = result.getAmount();
					// The gain/loss is cut at its last dot, not rounded. For example "3.00" shows
					// as 3, and "-2.5" shows as -2.
					if(amount.contains("."))
						amount = amount.substring(0, amount.lastIndexOf("."));
					tv_amountyk.setText(amount);
				}
				//单价
				if(result.getPrice() == null ) {
					tv_unitPrice.setText("");
				} else {
					tv_unitPrice.setText(result.getPrice());
				}
				//单位
				if(result.getWareunit() == null ) {
					tv_wareUnit.setText("");
				} else {
					tv_wareUnit.setText(result.getWareunit());
				}
				//总价
				if(result.getCurr() == null ) {
					et_sumMoney.setText("");
				} else {
					et_sumMoney.setText(result.getCurr());
				}
				//不可编辑文本值
				//账面量
				if(result.getBookamt() == null ) {
					// The book count is set before the counted quantity, so the watcher that fires
					// when et_checkamt is filled below finds a book count to subtract from.
					tv_bookamt.setText("");
				} else {
					tv_bookamt.setText(result.getBookamt());
				}
				//实盘量
				if(result.getCheckamt() == null ) {
					et_checkamt.setText("");
				} else {
					// Setting this text fires afterTextChanged, which recomputes the gain/loss and
					// the total from the book count, counted quantity and price. Those values then
					// replace the stored amount and total shown above.
					et_checkamt.setText(result.getCheckamt());
				}

			}
		}

		/**
		 * 从网络获取盘点单明细
		 */
		@Override
		protected Warecheckm doInBackground(String... params) {
			// Runs on the AsyncTask worker. showProgressBar posts the dialog to the UI thread, and
			// the syserror prompt is posted the same way.
			key = SingatureUtil.getSingature(epid);

			//显示网络连接对话框
			showProgressBar();


			// fieldlist=* asks for every column. The line is identified by its id plus the note
			// number.
			String str = Constants.HOST + "action=getwarecheckmbyid&accid=" + accid + 
					key + "&id="+warecheckmid + "&noteno=" + noteNumber + "&fieldlist=*";

			try {
				URI uri = URI.create(str);
				String string = HttpUtils.get(uri);

				JSONObject json = new JSONObject(string);
				String mString = json.toString();
				//说明有异常提示
				if(mString.contains("syserror")) {
					final String syserror = json.getString("syserror");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(WarecheckmModiActivity.this, accid, accname, syserror);
						}
					});

					return null;
				}

				// Reading rows as a string throws if the key is missing, which sends the flow to
				// the catch before any row is parsed.
				int total = Integer.parseInt(json.get("total").toString());   
				json.getString("rows");

				// Exactly one row is required. Zero rows or several rows both show the failure
				// toast and return null.
				if(total == 1) {
					JSONArray jsonArray = json.getJSONArray("rows");
					JSONObject obj = (JSONObject)jsonArray.get(0);

					Log.v("info", obj.toString());

					final String id = obj.getString("ID");			//id
					obj.getString("NOTENO");
					// The row overwrites the accid field and the ware, color and size ids, so
					// later saves and book-count queries use the values loaded here.
					accid = obj.getString("ACCID");
					wareId = obj.getString("WAREID");				//货号ID
					final String warename = obj.getString("WARENAME");			//货号名称
					colorId = obj.getString("COLORID");
					sizeId = obj.getString("SIZEID");
					final String amount = obj.getString("AMOUNT");				//盈亏数
					final String wareno = obj.getString("WARENO");					//商品货号
					final String wareunit = obj.getString("UNITS");					//单位
					final String price = obj.getString("PRICE");			
					final String colorname = obj.getString("COLORNAME");					//颜色
					final String curr = obj.getString("CURR");						//总金额
					final String sizename = obj.getString("SIZENAME");						//尺码
					final String bookamt = obj.getString("BOOKAMT");					//账面数
					final String checkamt = obj.getString("CHECKAMT");						//盘点数

					//返回盘点单明细
					return new Warecheckm(id, noteNumber, accid, wareId, colorId, 
							sizeId, amount, wareunit, price, curr, warename, colorname,
							sizename,  wareno, bookamt, checkamt);
				} else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(WarecheckmModiActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				Log.v("info", ".........json解析异常..........");
			}

			// Reached after the failure toast or after an exception. onPostExecute then leaves the
			// views unfilled.
			return null;
		}

	}
}
