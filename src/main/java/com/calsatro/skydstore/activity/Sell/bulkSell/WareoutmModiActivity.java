/*
 * Lets the user view or change one line of a wholesale sale note, then save or delete it through
 * HTTP calls. onCreate reads login data from MainActivity's static fields and the note, line id
 * and pricing values from the intent, and MyTask then fetches the line and fills the form.
 * Choosing or typing a ware code looks the ware up, either through the helper screen's result or
 * through getWareInfo. That lookup sets the unit price by prov_pricetype and may start
 * GetRecentlyTask to apply this customer's last price. One afterTextChanged keeps quantity,
 * discount, discounted price and total in step, and save and delete broadcast their outcome with
 * the line's position.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ColorHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.SalecodeHelpActivity;
import com.calsatro.skydstore.activity.SizeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.Wareoutm;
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
 * 批发销售商品明细修改
 */
public class WareoutmModiActivity extends BaseActivity implements
		OnTouchListener, OnFocusChangeListener {
	/**
	 * et_huohao holds the ware code as typed. et_totalNumber is the quantity, which
	 * afterTextChanged cuts to five characters unless it contains a minus sign.
	 */
	private EditText et_huohao, et_totalNumber;
	private EditText et_discount; // 商品折扣
	private EditText et_discPrice; // 商品折后价
	private TextView et_totalMoney; // 商品总金额
	private Button btn_save, btn_delete; // 保存/删除
	/**
	 * Login values are copied from MainActivity in initView, and MyTask replaces accid with the
	 * ACCID of the fetched line. key is rebuilt from epid before every request and appended to
	 * each URL. The third character of qxpublic decides whether the last-sale-price lookup runs.
	 */
	private String accid, epname, key, accname, epid, qxpublic;
	private TextView tv_wareName, tv_wareUnit, tv_xiaoshouleixing,
			tv_unitPrice;
	private ImageView iv_xiaoshouleixing, iv_color, iv_size;
	private ImageButton imgBtn_back, imgBtn_warenumber;
	private TextView tv_title, tv_size, tv_color;
	/**
	 * Set from the intent in initView, then replaced by MyTask's result, which is null when the
	 * fetch fails.
	 */
	private Wareoutm wareoutms;
	/**
	 * wareno is the last code the screen accepted. It is set by MyTask, by the helper result, or
	 * to the typed text when the code box loses focus, and reset to null when a lookup finds
	 * nothing. save and the colour, size and sale-type taps compare the box text against it,
	 * ignoring case, to decide whether a lookup is still due.
	 */
	private String wareId, colorId, sizeId, wareno, colorName, sizeName,
			wareName, retailsale, entersale;
	/**
	 * sale1 to sale5 are the prices for price types 1 to 5, and together with retailsale they are
	 * the candidates prov_pricetype chooses from. saleId is sent as TXT_saleid. It must be
	 * non-empty, together with custid and wareId, before GetRecentlyTask runs.
	 */
	private String sale1, sale2, sale3, sale4, sale5, saleId, prov_discount;
	private String saleName, disPrice, statetag;
	/**
	 * wareoutmid and noteNumber identify the line in every request. houseid must be present before
	 * the stock query. custid is made empty, not null, when missing. prov_pricetype picks which of
	 * the six prices becomes the unit price.
	 */
	private String wareoutmid, noteNumber, noteID, houseid, custid,prov_pricetype;
	/**
	 * Index of this line in the calling list, sent back in both the modify broadcast and the
	 * delete broadcast.
	 */
	private int position;
	/**
	 * Read as note[0] for noteID and note[1] for noteNumber, so the extra must be passed with at
	 * least two entries.
	 */
	private String[] note;
	/**
	 * When checked, save adds allpricechange=1 to the update URL, and the broadcast carries
	 * isChecked as true.
	 */
	private CheckBox cb_updatePrice;// 修改原单价
	private LinearLayout linear_button;
	private RelativeLayout re_color, re_size, re_disPrice,re_xiaoshouleixing;
	/**
	 * A single loading dialog is shared by all requests. showProgressBar creates it on first use
	 * and reuses it afterwards, and the worker threads dismiss it. The two AsyncTasks also set it
	 * to null, so the next call builds a fresh one.
	 */
	private Dialog dialog;
	/**
	 * Holds the unit price and discount as they were when MyTask filled the form or just before
	 * GetRecentlyTask starts. When that task yields no data, these values are put back.
	 */
	private String finalPrice, finalDiscount;// 最近销售价，最近折扣

	/**
	 * initView must run first so the views exist before setListener attaches to them. MyTask then
	 * fetches the line and overwrites the form with the saved values.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinm_modi);
		initView();
		setListener();
		new MyTask().execute();
	}

	/**
	 * Reads login data and intent extras, binds the views, and makes the screen read-only when
	 * statetag is 1 or 3. statetag and note must be present, because equals and index access are
	 * applied to them with no null check. The discount box starts with prov_discount, which MyTask
	 * later replaces with the saved discount.
	 */
	private void initView() {
		// 获取登录信息
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		qxpublic = MainActivity.qxpublic;
		// 获取上个界面的数据
		Intent it = getIntent();
		houseid = it.getStringExtra("houseid");
		note = it.getStringArrayExtra("note");
		prov_discount = it.getStringExtra("prov_discount");
		prov_pricetype=it.getStringExtra("prov_pricetype");
		custid = it.getStringExtra("custid");
		// A missing custid becomes an empty string. Because GetRecentlyTask needs a non-empty
		// custid, the last-price lookup never runs in that case.
		if (custid == null) {
			custid = "";
			Toast.makeText(this, "客户数据未传递,重新进入当前界面！", Toast.LENGTH_SHORT).show();
		}
		it.getStringExtra("flag");
		statetag = it.getStringExtra("statetag");
		position = it.getIntExtra("position", 0);
		noteID = note[0];
		noteNumber = note[1];
		wareoutms = (Wareoutm) it.getSerializableExtra("wareoutm");
		wareoutmid = it.getStringExtra("wareoutmid");

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_color = (TextView) findViewById(R.id.tv_wareinmmodi_color);
		tv_size = (TextView) findViewById(R.id.tv_wareinmmodi_size);

		tv_wareName = (TextView) findViewById(R.id.tv_wareinmmodi_warename);
		tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmmodi_wareunit);
		et_huohao = (EditText) findViewById(R.id.et_wareinmmodi_huohao);
		et_totalNumber = (EditText) findViewById(R.id.et_wareinmmodi_number);
		tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmmodi_unitPrice);
		et_discount = (EditText) findViewById(R.id.et_wareinmmodi_discount);
		et_totalMoney = (TextView) findViewById(R.id.tv_warem_quickadd_totalMoney);
		et_discPrice = (EditText) findViewById(R.id.et_wareinmmodi_discount_price);
		re_disPrice = (RelativeLayout) findViewById(R.id.re_wareinmmodi_discount_price);
		re_disPrice.setVisibility(View.VISIBLE);
		linear_button = (LinearLayout) findViewById(R.id.linear_button_two);
		re_xiaoshouleixing = (RelativeLayout) findViewById(R.id.re_ware_modi_xiaoshouleixing);
		re_xiaoshouleixing.setVisibility(View.VISIBLE);
		iv_xiaoshouleixing = (ImageView) findViewById(R.id.img_ware_modi_xiaoshouleixing);
		tv_xiaoshouleixing = (TextView) findViewById(R.id.tv_ware_modi_xiaoshouleixing);

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warenumber = (ImageButton) findViewById(R.id.img_modi_huohao);
		btn_save = (Button) findViewById(R.id.btn_wareinmmodi_save);
		btn_delete = (Button) findViewById(R.id.btn_wareinmmodi_delete);

		re_color = (RelativeLayout) findViewById(R.id.re_modi_color);
		re_size = (RelativeLayout) findViewById(R.id.re_modi_size);
		iv_color = (ImageView) findViewById(R.id.img_wareinm_modi_color);
		iv_size = (ImageView) findViewById(R.id.img_wareinm_modi_size);
		cb_updatePrice = (CheckBox) findViewById(R.id.cb_wareinm_modi_updateSamePrice);
		cb_updatePrice.setVisibility(View.VISIBLE);

		// 获取上个界面传递过来的折扣，填充到折扣一栏
		et_discount.setText(prov_discount);

		// 状态为1或3时只能浏览
		if (statetag.equals("1") || statetag.equals("3")) {
			// 禁用控件
			tv_title.setText("浏览商品");
			et_huohao.setEnabled(false);
			imgBtn_warenumber.setEnabled(false);
			re_color.setEnabled(false);
			re_size.setEnabled(false);
			et_totalNumber.setEnabled(false);
			et_totalMoney.setEnabled(false);
			et_discount.setEnabled(false);
			btn_delete.setEnabled(false);
			et_discPrice.setEnabled(false);
			btn_save.setEnabled(false);
			cb_updatePrice.setEnabled(false);
			linear_button.setVisibility(View.GONE);
			tv_unitPrice.setEnabled(false);
			//隐藏箭头
			iv_xiaoshouleixing.setVisibility(View.GONE);
			imgBtn_warenumber.setVisibility(View.GONE);
			iv_color.setVisibility(View.GONE);
			iv_size.setVisibility(View.GONE);
			//隐藏按钮
			btn_save.setVisibility(View.GONE);
			btn_delete.setVisibility(View.GONE);
			//禁用销售类型选择框
			re_xiaoshouleixing.setEnabled(false);
			cb_updatePrice.setEnabled(false);
		} else {
			tv_title.setText("更新商品");
		}
		// The total is only ever written by code from quantity and price, so it stays disabled in
		// both modes.
		et_totalMoney.setEnabled(false);
	}

	/**
	 * this is passed as both click listener and text watcher, so BaseActivity's type must provide
	 * both. The three numeric boxes share one watcher, which is why afterTextChanged dispatches on
	 * focus. When the code box loses focus, onFocusChange starts a lookup.
	 */
	private void setListener() {
		// 添加监听事件
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		re_color.setOnClickListener(this);
		re_size.setOnClickListener(this);
		re_xiaoshouleixing.setOnClickListener(this);
		imgBtn_warenumber.setOnClickListener(this);
		et_totalNumber.addTextChangedListener(this);
		et_discPrice.addTextChangedListener(this);
		et_discPrice.setFilters(new InputFilter[] { new MyInputFilter() });
		et_discount.addTextChangedListener(this);
		et_huohao.setOnFocusChangeListener(this);
	}

	/**
	 * The colour, size and sale-type rows share a three-way rule. A typed code that differs from
	 * wareno, ignoring case, triggers a lookup instead of opening the helper. A looked-up code
	 * with a wareId opens the helper with that id, and an empty code only shows a prompt. Each
	 * helper is started with request code 0, and onActivityResult tells them apart by result code.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关闭当前界面
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		// 选择货号
		case R.id.img_modi_huohao:
			// The typed code is passed so the code helper can start from it.
			String wareno = et_huohao.getText().toString();
			Intent it = new Intent(WareoutmModiActivity.this,
					WarecodeHelpActivity.class);
			it.putExtra("wareno", wareno);
			it.putExtra("isVisible", true);
			startActivityForResult(it, 0);
			break;
		// 选择颜色
		case R.id.re_modi_color:
			wareno = et_huohao.getText().toString();
			// A code typed but not yet looked up is looked up first, and the next tap opens the helper.
			if (!TextUtils.isEmpty(wareno) && !wareno.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else if (!TextUtils.isEmpty(wareno) && wareId != null) {
				it = new Intent(WareoutmModiActivity.this,
						ColorHelpActivity.class);
				it.putExtra("wareid", wareId);
				startActivityForResult(it, 0);
			} else {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			}
			break;
		// 选择尺码
		case R.id.re_modi_size:
			wareno = et_huohao.getText().toString();
			if (!TextUtils.isEmpty(wareno) && !wareno.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else if (!TextUtils.isEmpty(wareno) && wareId != null) {
				it = new Intent(WareoutmModiActivity.this,
						SizeHelpActivity.class);
				it.putExtra("wareid", wareId);
				startActivityForResult(it, 0);
			} else {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			}
			break;
		// 选择销售类型
		case R.id.re_ware_modi_xiaoshouleixing:
			wareno = et_huohao.getText().toString();
			if (!TextUtils.isEmpty(wareno) && !wareno.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else if (!TextUtils.isEmpty(wareno) && wareId != null) {
				it = new Intent(WareoutmModiActivity.this,
						SalecodeHelpActivity.class);
				it.putExtra("wareid", wareId);
				startActivityForResult(it, 0);
			} else {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			}
			break;
		// 保存
		case R.id.btn_wareinmmodi_save:
			save();
			break;
		// 删除
		case R.id.btn_wareinmmodi_delete:
			deleteDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Branches on resultCode, not requestCode, because all helpers share request 0: 1 is a chosen
	 * ware code, 2 a colour, 3 a size and 4 a sale type. Each case reads its object from data with
	 * no null check, so a helper must return data with these result codes. Any other code,
	 * including a cancel, reaches default and changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 1:
			// 重置折扣
			et_discount.removeTextChangedListener(WareoutmModiActivity.this);
			et_discount.setText(prov_discount);
			et_discount.addTextChangedListener(WareoutmModiActivity.this);
			et_totalMoney.setText("");
			// 获取货号信息
			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_huohao.setText(warecode.getWareno());
			wareno = warecode.getWareno();
			wareId = warecode.getWareId();
			wareName = warecode.getWarename();
			retailsale = warecode.getRetailsale();
			entersale = warecode.getEnterSale();
			sale1 = warecode.getSale1();
			sale2 = warecode.getSale2();
			sale3 = warecode.getSale3();
			sale4 = warecode.getSale4();
			sale5 = warecode.getSale5();
			// The ware's default colour and size ids and names replace the current ones. The
			// labels are updated only when the matching id is non-empty.
			sizeId = warecode.getSizeid0();
			colorId = warecode.getColorid0();
			colorName = warecode.getColorname();
			sizeName = warecode.getSizename();
			if (!TextUtils.isEmpty(colorId)) {
				tv_color.setText(colorName);
			}
			if (!TextUtils.isEmpty(sizeId)) {
				tv_size.setText(sizeName);
			}
			tv_wareName.setText(wareName);
			tv_wareUnit.setText(warecode.getUnits());
			// 按价格类型取单价
			if(prov_pricetype.equals("0")){
				//零售单价
				tv_unitPrice.setText(retailsale);
			}else if(prov_pricetype.equals("1")){
				//一线单价
				tv_unitPrice.setText(sale1);
			}else if(prov_pricetype.equals("2")){
				//二线单价
				tv_unitPrice.setText(sale2);
			}
			else if(prov_pricetype.equals("3")){
				//三线单价
				tv_unitPrice.setText(sale3);
			}else if(prov_pricetype.equals("4")){
				//四线单价
				tv_unitPrice.setText(sale4);
			}else if(prov_pricetype.equals("5")){
				//五线单价
				tv_unitPrice.setText(sale5);
			}
			//当单价不为0时，折后价为折扣乘以单价
			String price = tv_unitPrice.getText().toString();
			// The price just chosen by prov_pricetype is read back from the view. A prov_pricetype
			// outside 0 to 5 leaves the previous unit price. Only the exact texts 0, 0.0 and 0.00
			// count as a zero price, so 0.000 would be treated as non-zero. For a zero price the
			// discounted price is cleared rather than computed.
			String discount = et_discount.getText().toString();
			if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(discount)) {
				if (!price.equals("0") && !price.equals("0.0") && !price.equals("0.00")) {
					// ArithUtils.mul gets 1 as its third argument here. The result is written with
					// the watcher off so the focus-based dispatch in afterTextChanged does not
					// fire.
					String disPrice = ArithUtils.mul(price, discount, 1);
					et_discPrice.removeTextChangedListener(this);
					et_discPrice.setText(disPrice);
					et_discPrice.addTextChangedListener(this);
				} else {
					et_discPrice.setText("");
				}
			}
			// 参数设置（批发，退货，批发过账价格是默认上将商品上次销售价格 1 启用 0 禁用）
			 if(!TextUtils.isEmpty(qxpublic)){
				 // When the third character of qxpublic is '1', the current price and discount are
				 // saved as the fallback. GetRecentlyTask runs only once saleId, custid and wareId
				 // are all non-empty, so choosing a ware before a sale type leaves the lookup to
				 // case 4.
				 if(qxpublic.charAt(2)=='1'){
					 finalPrice=tv_unitPrice.getText().toString();
					 finalDiscount=et_discount.getText().toString();
					 if(!TextUtils.isEmpty(saleId) && !TextUtils.isEmpty(custid) && !TextUtils.isEmpty(wareId)){
						 new GetRecentlyTask().execute();
					 }
				 }
			 }
			break;
		// A colour choice only updates the id and label. Unlike a size choice, it does not query
		// stock.
		case 2:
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
			// Checks accid, houseid, wareId, colorId and sizeId in that order and stops at the
			// first empty one. A failure on the ware, colour or size clears the size just chosen,
			// so it must be picked again. Only when all checks pass does getBookamt query stock
			// for that combination.
			if (accid == null || accid.equals("")) {
				Toast.makeText(this, "accid为空,获取accid失败！", Toast.LENGTH_SHORT).show();
			} else if (houseid == null || houseid.equals("")) {
				Toast.makeText(this, "店铺信息为空,请返回上个界面重新选择店铺进入此界面！", Toast.LENGTH_SHORT).show();
			} else if (wareId == null || wareId.equals("")) {
				Toast.makeText(this, "商品为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
				tv_size.setText("");
				sizeId = null;
			} else if (colorId == null || colorId.equals("")) {
				Toast.makeText(this, "颜色为空，请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
				tv_size.setText("");
				sizeId = null;
			} else if (sizeId == null || sizeId.equals("")) {
				Toast.makeText(this, "尺码为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
				tv_size.setText("");
				sizeId = null;
			} else {
				getBookamt();
			}
			break;
		case 4:
			//获取销售类型
			Salecode salecode = (Salecode)data.getSerializableExtra("salecode");
			// A sale-type choice often completes the saleId, custid and wareId trio, so the same
			// last-price check as in case 1 is repeated here.
			saleId = salecode.getSaleid();
			saleName = salecode.getSalename();
			tv_xiaoshouleixing.setText(saleName);
			// 参数设置（批发，退货，批发过账价格是默认上将商品上次销售价格 1 启用 0 禁用）
			 if(!TextUtils.isEmpty(qxpublic)){
				 if(qxpublic.charAt(2)=='1'){
					 finalPrice=tv_unitPrice.getText().toString();
					 finalDiscount=et_discount.getText().toString();
					 if(!TextUtils.isEmpty(saleId) && !TextUtils.isEmpty(custid) && !TextUtils.isEmpty(wareId)){
						 new GetRecentlyTask().execute();
					 }
				 }
			 }
			break;
		default:
			break;
		}
	}

	/**
	 * One watcher serves the quantity, discount and discounted-price boxes, so the branch is
	 * chosen by which view holds focus, not by which box changed. A setText on an unfocused box
	 * with its watcher attached would run the focused box's branch with the wrong text. That is
	 * why the code detaches the watcher around most writes to a watched box. With no focused view,
	 * nothing is recalculated.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		// 获取焦点，判断哪个编辑框有焦点
		View rootview = WareoutmModiActivity.this.getWindow().getDecorView();
		View focusView = rootview.findFocus();
		if (focusView == null) {
			return;
		}
		int focusId = focusView.getId();
		if (focusId == et_totalNumber.getId()) {
			// 编辑框-总数量
			String price = tv_unitPrice.getText().toString();
			String discount = et_discount.getText().toString();
			// In the quantity branch, an empty quantity clears the total.
			if (TextUtils.isEmpty(str)) {
				et_totalMoney.setText("");
			} else {
				// 限制编辑框最大输入长度
				if (!str.contains("-")) {
					Editable editable = et_totalNumber.getText();
					int len = editable.length();
					if (len > 5) {
						int selEndIndex = Selection.getSelectionEnd(editable);
						String mStr = editable.toString();
						// 截取新字符串
						String newStr = mStr.substring(0, 5);
						et_totalNumber.setText(newStr);
						str = newStr;
						editable = et_totalNumber.getText();
						// 新字符串的长度
						int newLen = editable.length();
						// 旧光标位置超过字符串长度
						if (selEndIndex > newLen) {
							selEndIndex = editable.length();
						}
						// 设置新光标所在的位置
						Selection.setSelection(editable, selEndIndex);
					}
				}
				// Totals are computed only when price and discount are both present, the quantity
				// is not a lone sign, and the discount is neither a bare point nor starts with a
				// sign. For a non-zero price the discounted price is rebuilt, and the total is
				// ArithUtils.mul of it and the quantity with 2 as the third argument. For a zero
				// price, the typed discounted price is used instead, or 0 when that box is empty.
				if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(discount)) {
					if (!discount.equals(".") && !str.equals("+") && !str.equals("-")&&discount.charAt(0)!='+'&&discount.charAt(0)!='-') {
						if (!price.equals("0") && !price.equals("0.0") && !price.equals("0.00")) {
							String disPrice = ArithUtils.mul(price, discount, 1);
							et_discPrice.removeTextChangedListener(this);
							et_discPrice.setText(disPrice);
							et_discPrice.addTextChangedListener(this);
							String b1 = ArithUtils.mul(disPrice, str, 2);
							et_totalMoney.setText(b1);
						} else {
							String disPrice = et_discPrice.getText().toString();
							if (TextUtils.isEmpty(disPrice)) {
								disPrice = "0";
							}
							String b1 = ArithUtils.mul(disPrice, str, 2);
							et_totalMoney.setText(b1);
						}
					}
				}
			}
		} else if (focusId == et_discount.getId()) {
			// In the discount branch, nothing happens while the unit price is empty. An empty
			// discount or a lone point clears the total, and a leading point is rejected and the
			// box cleared.
			String amount = et_totalNumber.getText().toString();
			String price = tv_unitPrice.getText().toString();
			if (!TextUtils.isEmpty(price)) {
				// 编辑框-商品折扣
				if (TextUtils.isEmpty(str) || str.equals(".")) {
					// 显示总金额(没输入单价,或者折扣只输入一个"."小数点)
					et_totalMoney.setText("");
				} else {
					char frist = str.charAt(0);
					if (frist == '.') {
						Toast.makeText(WareoutmModiActivity.this,
								"请输入正确的商品折扣格式！", Toast.LENGTH_SHORT).show();
						et_discount.setText("");
					} else {
						// The discount is checked by parsing ArithUtils.sub(str, "10") as a float,
						// and a positive result is rejected with the less-than-10 prompt. Clearing
						// the box re-enters this method with empty text, which clears the total.
						float f = Float.parseFloat(ArithUtils.sub(str, "10"));
						if (f > 0) {
							Toast.makeText(WareoutmModiActivity.this,
									"请输入小于10的折扣", Toast.LENGTH_SHORT).show();
							et_discount.setText("");
						} else {
							// A zero unit price leaves no discount to apply, so the discounted
							// price is cleared. Otherwise it is recomputed and, when a quantity is
							// present, the total follows. A quantity that is only + or - is
							// rejected and cleared instead.
							if (price.equals("0") || price.equals("0.0") || price.equals("0.00")) {
								et_discPrice.setText("");
							} else {
								et_discPrice
										.removeTextChangedListener(WareoutmModiActivity.this);
								String disPrice = ArithUtils.mul(price, str, 1);
								et_discPrice.setText(disPrice);
								et_discPrice
										.addTextChangedListener(WareoutmModiActivity.this);
								if (!TextUtils.isEmpty(amount)) {
									if(amount.equals("+")||amount.equals("-")){
										Toast.makeText(WareoutmModiActivity.this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
										et_totalNumber.setText("");
									}else{
										String b1 = ArithUtils.mul(disPrice, amount, 2);
										et_totalMoney.setText(b1);
									}
								}
							}
						}
					}
				}
			}
		} else if (focusId == et_discPrice.getId()) {
			// 编辑框-折后价
			String amount = et_totalNumber.getText().toString();
			String price = tv_unitPrice.getText().toString();
			if (!TextUtils.isEmpty(price)) {
				if (!price.equals("0") && !price.equals("0.0") && !price.equals("0.00")) {
					if (TextUtils.isEmpty(str)) {
						et_discount
								.removeTextChangedListener(WareoutmModiActivity.this);
						et_discount.setText(prov_discount);
						et_discount
								.addTextChangedListener(WareoutmModiActivity.this);
				
						et_totalMoney.setText("");
					} else if (price.equals("0") || price.equals("0.0") || price.equals("0.00")) {
						if (TextUtils.isEmpty(amount)) {
							et_totalMoney.setText("");
						} else {
							if(amount.equals("+")||amount.equals("-")){
								Toast.makeText(WareoutmModiActivity.this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
								et_totalNumber.setText("");
							}else{
								String b1 = ArithUtils.mul(str, amount, 2);
								et_totalMoney.setText(b1);
							}
						}
					} else {
						// 输入正确的折后价
						et_discount
								.removeTextChangedListener(WareoutmModiActivity.this);
						// The derived discount goes through the same sub check as a typed
						// discount. The discount box's watcher is removed before either setText
						// and added back on both paths, so neither write triggers a recalculation.
						String dis = ArithUtils.div(str, price);
						float f = Float.parseFloat(ArithUtils.sub(dis, "10"));
						if (f > 0.0f) {
							Toast.makeText(WareoutmModiActivity.this,
									"请输入小于10的折扣", Toast.LENGTH_SHORT).show();
							et_discount.setText("");
							et_discount
									.addTextChangedListener(WareoutmModiActivity.this);
						} else {
							et_discount.setText(dis);
							et_discount
									.addTextChangedListener(WareoutmModiActivity.this);
							if (TextUtils.isEmpty(amount)) {
								et_totalMoney.setText("");
							} else {
								if(amount.equals("+")||amount.equals("-")){
									Toast.makeText(WareoutmModiActivity.this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
									et_totalNumber.setText("");
								}else{
									String b1 = ArithUtils.mul(str, amount, 2);
									et_totalMoney.setText(b1);
								}
							}
						}
					}
				} else {
					// With a zero unit price no discount can be derived, so the discount box is
					// set to 1. The total is then the typed price times the quantity, with an
					// empty typed price counted as 0.
					et_discount.removeTextChangedListener(WareoutmModiActivity.this);
					et_discount.setText("1");
					et_discount.addTextChangedListener(WareoutmModiActivity.this);
					if (TextUtils.isEmpty(str)) {
						str = "0";
					}
					if (TextUtils.isEmpty(amount)) {
						et_totalMoney.setText("");
					} else {
						if(amount.equals("+")||amount.equals("-")){
							Toast.makeText(WareoutmModiActivity.this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
							et_totalNumber.setText("");
						}else{
							String b1 = ArithUtils.mul(str, amount, 2);
							et_totalMoney.setText(b1);
						}
					}
				}
			}
		}
	}

	// 得到当前库存
	private void getBookamt() {
		// Queries stock for the chosen ware, colour and size in houseid on a new thread. The
		// loading dialog is posted to the UI thread, and every outcome dismisses it there. On
		// success the amount appears in a centred long toast and as the quantity box's hint,
		// leaving any typed quantity in place.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				key = SingatureUtil.getSingature(epid);
				String path = Constants.HOST + "action=getwaresum&accid="
						+ accid + "&houseid=" + houseid + "&wareid=" + wareId
						+ "&colorid=" + colorId + "&sizeid=" + sizeId + key;
				URI uri = URI.create(path);
				String json = null;
				try {
					json = HttpUtils.get(uri);
					JSONObject jsonObject = new JSONObject(json);
					String str = jsonObject.toString();
					// An error is detected by searching the whole serialized response for
					// syserror, so that word anywhere in the reply takes this path. The server's
					// message is then passed to ShowDialog.showPromptDialog. The other requests in
					// this class use the same test.
					if (str.contains("syserror")) {
						final String syserror = jsonObject.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								ShowDialog.showPromptDialog(WareoutmModiActivity.this, accid, accname, syserror);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					} else {
						final String amount = jsonObject.getString("AMOUNT");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast toast = Toast.makeText(getApplicationContext(),"剩余库存:"+amount, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();

								et_totalNumber.setHint(amount);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	// 保存
	private void save() {
		// Checks the form in order and stops at the first problem with a prompt: code, code not
		// yet looked up, colour, size, sale type, quantity, unit price, discount, discounted price
		// and total. For colour, size and sale type, the labels are checked, not the ids. A
		// quantity fails only when it is empty or exactly 0, so 00 or 0.0 pass. Only when every
		// check passes does a worker thread post the update.
		String wareNo = et_huohao.getText().toString();
		String warename = tv_wareName.getText().toString();
		String colorname = tv_color.getText().toString();
		String sizename = tv_size.getText().toString();
		String totalNumber = et_totalNumber.getText().toString();
		String wareunit = tv_wareUnit.getText().toString();
		String unitPrice = tv_unitPrice.getText().toString();
		String salename = tv_xiaoshouleixing.getText().toString();
		String discount = et_discount.getText().toString();
		String totalMoney = et_totalMoney.getText().toString();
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
		} else if (TextUtils.isEmpty(salename)) {
			Toast.makeText(this, "请选择销售类型", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
			Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(unitPrice)) {
			Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(discount)) {
			Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(disPrice)) {
			Toast.makeText(this, "请输入折后价", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(totalMoney)) {
			Toast.makeText(this, "总金额不可为空", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {
				// msg is stored on the runnable so the failure toast posted to the UI thread can
				// read it.
				private String msg;

				@Override
				public void run() {
					key = SingatureUtil.getSingature(epid);
					showProgressBar();
					String path;
					// The line id, note number and encoded operator name go in the query, and
					// checking the box adds allpricechange=1. The line's values are sent as form
					// fields.
					if (cb_updatePrice.isChecked()) {
						path = Constants.HOST + "action=updatewareoutmbyid&accid="
								+ accid + key + "&id=" + wareoutmid + "&noteno="
								+ noteNumber + "&lastop=" + Uri.encode(epname)
								+ "&allpricechange=" + 1;
					} else {
						path = Constants.HOST + "action=updatewareoutmbyid&accid="
								+ accid + key + "&id=" + wareoutmid + "&noteno="
								+ noteNumber + "&lastop=" + Uri.encode(epname);
					}
					URI uri = URI.create(path);
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();
					formparams.add(new BasicNameValuePair("TXT_wareid", wareId));
					formparams.add(new BasicNameValuePair("TXT_colorid", colorId));
					formparams.add(new BasicNameValuePair("TXT_sizeid", sizeId));
					formparams.add(new BasicNameValuePair("TXT_amount", totalNumber));
					// TXT_price0 carries the unit price and TXT_price the discounted price, the
					// same split MyTask reads back from PRICE0 and PRICE.
					formparams.add(new BasicNameValuePair("TXT_price0", unitPrice));
					formparams.add(new BasicNameValuePair("TXT_price", disPrice));
					formparams.add(new BasicNameValuePair("TXT_discount",discount));
					formparams.add(new BasicNameValuePair("TXT_curr", totalMoney));
					formparams.add(new BasicNameValuePair("TXT_saleid", saleId));

					String json = null;
					try {
						json = HttpUtils.post(uri, formparams);
						JSONObject jsonObject = new JSONObject(json);
						String str = jsonObject.toString();
						if (str.contains("syserror")) {
							final String syserror = jsonObject.getString("syserror");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(
											WareoutmModiActivity.this, accid, accname,
											syserror);
								}
							});
						} else {
							// Success means result equals 1. A missing or non-numeric result
							// throws and ends in the network prompt below.
							int result = Integer.parseInt(jsonObject.getString("result"));
							msg = jsonObject.getString("msg");
							if (result == 1) {
								// 更新数据
								Wareoutm w = new Wareoutm(wareoutmid, noteNumber,
										accid, wareId, colorId, sizeId, totalNumber,
										discount, wareunit, totalMoney, unitPrice,
										warename, colorname, sizename, wareNo);
								// 通知另一个界面更新数据
								Intent it = new Intent();
								it.setAction("action.wareoutmmodi");
								it.putExtra("wareoutm", w);
								it.putExtra("position", position);
								it.putExtra("isChecked", cb_updatePrice.isChecked());
								sendBroadcast(it);
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(WareoutmModiActivity.this,
												"修改成功", Toast.LENGTH_SHORT).show();
										et_huohao.setText("");
										tv_unitPrice.setText("");
										et_totalNumber.setText("");
										et_totalMoney.setText("");
										et_discount.setText("");
										LoadingDialog.setLoadingDialogDismiss(dialog);
										// 进度框消失
										onBackPressed();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(WareoutmModiActivity.this,
												"" + msg, Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
								Log.v("info", "修改商品明细失败:" + msg);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
				}
			}).start();
		}
	}

	// 删除
	public void deleteDialog() {
		// The confirmation dialog cannot be cancelled, so only its two buttons close it, and only
		// the positive button calls delete.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				delete();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Deletes the line by id and note number on a worker thread. On result 1 it posts a success
	 * toast, broadcasts action.wareoutmdelete with the row position, and calls finish from the
	 * worker thread. Any other result shows a failure toast and logs, and the screen stays open.
	 */
	private void delete() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				key = SingatureUtil.getSingature(epid);
				showProgressBar();
				String path = Constants.HOST + "action=delwareoutmbyid&accid="
						+ accid + key + "&id=" + wareoutmid + "&noteno="
						+ noteNumber + "&lastop=" + Uri.encode(epname);
				URI uri = URI.create(path);
				String json = null;
				try {
					json = HttpUtils.get(uri);
					JSONObject jsonObject = new JSONObject(json);
					String str = jsonObject.toString();
					if (str.contains("syserror")) {
						final String syserror = jsonObject.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareoutmModiActivity.this, accid, accname,
										syserror);
							}
						});
					} else {
						int result = Integer.parseInt(jsonObject.getString("result"));
						jsonObject.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(WareoutmModiActivity.this, "删除成功",
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// 通知另一个界面更新数据
							Intent it = new Intent();
							it.setAction("action.wareoutmdelete");
							it.putExtra("position", position);
							sendBroadcast(it);
							finish();
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(WareoutmModiActivity.this, "删除失败",
											Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							Log.v("info", "商品明细删除失败。。。。。。");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
					Log.v("info", ".....json解析出现问题.....");
				}
			}
		}).start();
	}

	// 触摸数量或单价时清空总金额
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Clears the total when the quantity box or unit price view is touched. It returns false
		// so the touch still reaches the view and editing goes on normally.
		switch (v.getId()) {
		case R.id.et_wareinmmodi_number:
			et_totalMoney.setText("");
			break;
		case R.id.tv_wareinmmodi_unitPrice:
			et_totalMoney.setText("");
			break;
		default:
			break;
		}
		return false;
	}

	// 货号监听事件，当焦点失去的时候判断货号是否为空，再决定是否获取货号信息
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only losing focus matters here. The typed code is stored in wareno before the lookup,
		// and an empty box starts no lookup. save and the row taps also call this directly with
		// false to force a lookup.
		if (!hasFocus) {
			wareno = et_huohao.getText().toString();
			if (!TextUtils.isEmpty(wareno)) {
				getWareInfo();
			}
		}
	}

	/**
	 * Looks up the code in wareno on a worker thread, asking only for the listed fields. The first
	 * row of a non-zero total supplies the ware id, the prices and, when present, the default
	 * colour and size. The UI thread then shows the server's code, name and unit and the price
	 * chosen by prov_pricetype, and clears the total. A total of zero resets wareno and shows a
	 * not-found prompt.
	 */
	private void getWareInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				key = SingatureUtil.getSingature(epid);
				showProgressBar();
				String path = Constants.HOST + "action=getwarecodebyno&accid="
						+ accid
						+ "&wareno="
						+ Uri.encode(wareno)
						+ "&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.sale1,a.sale2,a.sale3,a.sale4,a.sale5,a.colorid0,a.sizeid0,d.colorname,e.sizename" + key;
				String json = null;
				try {
					URI uri = URI.create(path);
					json = HttpUtils.get(uri);
					JSONObject jsonObject = new JSONObject(json);
					String str = jsonObject.toString();
					if (str.contains("syserror")) {
						final String syserror = jsonObject.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareoutmModiActivity.this, accid, accname,
										syserror);
							}
						});
					} else {
						int result = Integer.parseInt(jsonObject.getString("total"));
						if (result >= 1) {
							JSONArray arr = jsonObject.getJSONArray("rows");
							JSONObject object = arr.getJSONObject(0);
							wareId = object.getString("WAREID");
							// These local finals shadow the fields so the runnable can use them.
							// The wareno field keeps the typed text while the box is overwritten
							// with the server's spelling, which is why the comparisons elsewhere
							// ignore case.
							final String wareno = object.getString("WARENO");
							final String warename = object.getString("WARENAME");
							final String units = object.getString("UNITS");
							retailsale = object.getString("RETAILSALE");
							entersale = object.getString("ENTERSALE");
							sale1 = object.getString("SALE1");
							sale2 = object.getString("SALE2");
							sale3 = object.getString("SALE3");
							sale4 = object.getString("SALE4");
							sale5 = object.getString("SALE5");
							// Whether a default colour or size exists is judged by searching the
							// row's serialized text for the key name. When a key is absent, the
							// earlier colour or size id and name are kept, and those are shown.
							if (object.toString().contains("COLORID0")) {
								colorId = object.getString("COLORID0");
								colorName = object.getString("COLORNAME");
							}
							if (object.toString().contains("SIZEID0")) {
								sizeId = object.getString("SIZEID0");
								sizeName = object.getString("SIZENAME");
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// 按价格类型取单价
									if(prov_pricetype.equals("0")){
										//零售单价
										tv_unitPrice.setText(retailsale);
									}else if(prov_pricetype.equals("1")){
										//一线单价
										tv_unitPrice.setText(sale1);
									}else if(prov_pricetype.equals("2")){
										//二线单价
										tv_unitPrice.setText(sale2);
									}
									else if(prov_pricetype.equals("3")){
										//三线单价
										tv_unitPrice.setText(sale3);
									}else if(prov_pricetype.equals("4")){
										//四线单价
										tv_unitPrice.setText(sale4);
									}else if(prov_pricetype.equals("5")){
										//五线单价
										tv_unitPrice.setText(sale5);
									}
									LoadingDialog.setLoadingDialogDismiss(dialog);
									et_huohao.setText(wareno);
									tv_wareName.setText(warename);
									tv_wareUnit.setText(units);
									//初始化总金额成""
									et_totalMoney.setText("");
									tv_color.setText(colorName);
									tv_size.setText(sizeName);
									// A unit price that reads as zero clears the discounted price,
									// since there is nothing to discount.
									String unitPrice = tv_unitPrice.getText().toString();
									if(unitPrice.equals("0")||unitPrice.equals("0.0")||unitPrice.equals("0.00")){
										et_discPrice.setText("");
									}
									// 参数设置（批发，退货，批发过账价格是默认上将商品上次销售价格 1 启用 0 禁用）
									 if(!TextUtils.isEmpty(qxpublic)){
										 if(qxpublic.charAt(2)=='1'){
											 finalPrice=tv_unitPrice.getText().toString();
											 finalDiscount=et_discount.getText().toString();
											 if(!TextUtils.isEmpty(saleId) && !TextUtils.isEmpty(custid) && !TextUtils.isEmpty(wareId)){
												 new GetRecentlyTask().execute();
											 }
										 }
									 }
								}
							});
						} else {
							// Cleared so save looks the code up again rather than keep the last ware.
							wareno = null;
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											"无此商品货号记录", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("info", ".....json解析出现问题.....");
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	// 显示进度框
	public void showProgressBar() {
		// Always posts to the UI thread, so worker threads and doInBackground can call it. It
		// reuses the existing dialog or creates one through LoadingDialog.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(WareoutmModiActivity.this);
					dialog.show();
				}
			}
		});
	}

	// 通过网络请求数据
	class MyTask extends AsyncTask<String, Void, Wareoutm> {
		@Override
		protected void onPostExecute(Wareoutm result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel(); // 进度框消失
				dialog = null;
			}
			wareoutms = result;
			if (result != null) {
				if (result.getWareno() == null) {
					et_huohao.setText("");
				} else {
					et_huohao.setText(result.getWareno());
					wareno = result.getWareno();
				}
				if (result.getWarename() == null) {
					tv_wareName.setText("");
				} else {
					tv_wareName.setText(result.getWarename());
				}
				if (result.getColor() == null) {
					tv_color.setText("");
				} else {
					tv_color.setText(result.getColor());
				}
				if (result.getSize() == null) {
					tv_size.setText("");
				} else {
					tv_size.setText(result.getSize());
				}
				if (result.getAmount() == null) {
					et_totalNumber.setText("");
				} else {
					String amount = result.getAmount();
					// Quantities come back with a decimal part, which is dropped by cutting at the
					// last point. So 12.00 becomes 12 and -3.5 becomes -3, with no rounding.
					if (amount.contains(".")) {
						amount = amount.substring(0, amount.lastIndexOf("."));
					}
					et_totalNumber.setText(amount);
				}
				if (result.getWareunit() == null) {
					tv_wareUnit.setText("");
				} else {
					tv_wareUnit.setText(result.getWareunit());
				}
				if (result.getPrice0() == null) {
					tv_unitPrice.setText("");
				} else {
					tv_unitPrice.setText(result.getPrice0());
				}
				if (result.getDiscount() == null) {
					et_discount.setText("");
				} else {
					et_discount.setText(result.getDiscount());
				}
				if (result.getPrice() == null) {
					et_discPrice.setText("");
				} else {
					et_discPrice.setText(result.getPrice());
				}
				if (result.getCurr() == null) {
					et_totalMoney.setText("");
				} else {
					et_totalMoney.setText(result.getCurr());
				}
				if (result.getSalename() == null) {
					tv_xiaoshouleixing.setText("");
				} else {
					tv_xiaoshouleixing.setText(result.getSalename());
				}
				
				// The loaded price and discount become the fallback that GetRecentlyTask restores
				// when it gets no data.
				finalPrice=tv_unitPrice.getText().toString();
				finalDiscount=et_discount.getText().toString();
			}
		}

		@Override
		protected Wareoutm doInBackground(String... params) {
			key = SingatureUtil.getSingature(epid);
			showProgressBar();
			String path = Constants.HOST + "action=getwareoutmbyid&accid="
					+ accid + "&id=" + wareoutmid + "&noteno=" + noteNumber +
					"&fieldlist=*" + key;
			URI uri = URI.create(path);
			String result = null;
			try {
				result = HttpUtils.get(uri);
				JSONObject jsonObject = new JSONObject(result);
				String str = jsonObject.toString();
				if (str.contains("syserror")) {
					final String syserror = jsonObject.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(
									WareoutmModiActivity.this, accid, accname,
									syserror);
						}
					});
				} else {
					int result1 = Integer.parseInt(jsonObject.getString("total"));
					if (result1 == 1) {
						JSONArray ja = jsonObject.getJSONArray("rows");
						JSONObject job = (JSONObject) ja.get(0);
						String id = job.getString("ID");
						String noteno = job.getString("NOTENO");
						accid = job.getString("ACCID");
						wareId = job.getString("WAREID");
						String warename = job.getString("WARENAME");
						colorId = job.getString("COLORID");
						sizeId = job.getString("SIZEID");
						String amount = job.getString("AMOUNT");
						String wareno = job.getString("WARENO");
						String wareunit = job.getString("UNITS");
						String discount = job.getString("DISCOUNT");
						String price = job.getString("PRICE");
						String colorname = job.getString("COLORNAME");
						String curr = job.getString("CURR");
						String sizename = job.getString("SIZENAME");
						saleId=job.getString("SALEID");
						String salename=job.getString("SALENAME");
						String price0=job.getString("PRICE0");

						// PRICE0 is passed to the constructor as the unit price. Sale id, sale
						// name and PRICE are set through setters afterwards.
						Wareoutm wareoutm = new Wareoutm(id, noteno, accid,
								wareId, colorId, sizeId, amount, discount,
								wareunit, curr, price0, warename, colorname,
								sizename, wareno);
						wareoutm.setSaleid(saleId);
						wareoutm.setSalename(salename);
						wareoutm.setPrice(price);
						return wareoutm;
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(WareoutmModiActivity.this,
										"获取用户信息失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				Log.v("info", ".........json解析异常......e.......");
			}
			return null;
		}
	}
	//请求商品上次销售价格
	class GetRecentlyTask extends AsyncTask<String, Void, String[]> {
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss(); // 进度框消失
				dialog = null;
			}
			if(result==null){
				tv_unitPrice.setText(finalPrice);
				et_discount.removeTextChangedListener(WareoutmModiActivity.this);
				et_discount.setText(finalDiscount);
				et_discount.addTextChangedListener(WareoutmModiActivity.this);
				String price=tv_unitPrice.getText().toString();
				if(TextUtils.isEmpty(price)){
					price="0";
				}
				if (price.equals("0") || price.equals("0.0") || price.equals("0.00")) {
				} else {
					String disPrice = ArithUtils.mul(price, finalDiscount, 1);
					et_discPrice.removeTextChangedListener(WareoutmModiActivity.this);
					et_discPrice.setText(disPrice);
					et_discPrice.addTextChangedListener(WareoutmModiActivity.this);
					String amount = et_totalNumber.getText().toString();
					if (!TextUtils.isEmpty(amount)) {
						if(!amount.equals("-")){
							String b1 = ArithUtils.mul(disPrice, amount, 2);
							et_totalMoney.setText(b1);
						}
					}
				}
			}else{
				String price=result[0];
				String discount=result[1];
				String disPrice=result[2];
				
				if(!price.equals("0")){
					tv_unitPrice.setText(price);
				}
				if(!discount.equals("0")){
					et_discount.removeTextChangedListener(WareoutmModiActivity.this);
					et_discount.setText(discount);
					et_discount.addTextChangedListener(WareoutmModiActivity.this);
				}
				if(!disPrice.equals("0")){
					et_discPrice.removeTextChangedListener(WareoutmModiActivity.this);
					et_discPrice.setText(disPrice);
					et_discPrice.addTextChangedListener(WareoutmModiActivity.this);
				}
				String amount = et_totalNumber.getText().toString();
				if(!TextUtils.isEmpty(amount) && !amount.equals("-") && !disPrice.equals("0")){
					String b1 = ArithUtils.mul(disPrice, amount, 2);
					et_totalMoney.setText(b1);
				}
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			key = SingatureUtil.getSingature(epid);
			showProgressBar();

			String path=Constants.HOST + "action=getwareoutnearsale&accid=" + accid+"&wareid="+wareId+"&custid="+custid+"&saleid="+saleId+"&lastop="+Uri.encode(epname) + key;
			String[] data=null;
			try {
				URI uri = URI.create(path);
				String result = HttpUtils.get(uri);
				JSONObject json = new JSONObject(result);
				String str = json.toString();
				if (str.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(
									WareoutmModiActivity.this, accid, accname,
									syserror);
						}
					});
				} else {
					int result1 = Integer.parseInt(json.getString("result"));
					if (result1 == 1) {
						String price = json.getString("PRICE0");
						String discount = json.getString("DISCOUNT");
						String disPrice = json.getString("PRICE");
						data=new String[]{price,discount,disPrice};
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				//如果为null或者请求失败，就设置为原来加载进来的值
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				data=null;
			}
			return data;
		}
	}

	
}
