/*
 * Adds one line item to an existing retail sales note: the user enters or picks a ware code,
 * colour, size, quantity, and either a discount or a discounted price, and the line is posted to
 * the server with action=addwaresalem. Leaving the ware code box, or tapping a picker or save
 * while the code is unchecked, runs getWareInfo, which fills the name, unit, retail price and
 * default colour and size. Picking a size runs getBookamt to show the remaining stock.
 * afterTextChanged keeps the discount, discounted price and total in step, and picks its branch by
 * the focused box. save runs on a worker thread in one of three modes; save, getWareInfo and
 * getBookamt all show the shared dialog through showProgressBar.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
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
import org.json.JSONObject;

/**
 * 零售销售单增加页面
 */
public class ShopsalemAddActivity extends BaseActivity implements
		View.OnFocusChangeListener {

	private TextView tv_color, tv_size, tv_title,tv_wareName,tv_wareUnit,tv_unitPrice;
	private RelativeLayout re_color, re_size,re_disPrice;
	/**
	 * prov_discount is the caller's default discount. initView turns a missing or empty value into
	 * "1", and picking or looking up a ware resets the discount box to it.
	 */
	private String accname, epname, epid, accid, houseid, noteNumber,
			prov_discount;
	private ImageButton imgBtn_warenumber, imgBtn_back;
		
	// 请求签名参数
	private String key;
	// 提交按钮
	private Button btn_commonToCash, btn_common, btn_save;
	// 当前商品的ID、名称、款号、零售价及颜色尺码
	private String wareId, wareName, wareno, retailsale, sizeId, colorId,
			colorName, sizeName;
	/**
	 * Single loading dialog, shared by the UI and worker threads. showProgressBar creates it when
	 * null and reuses it otherwise. Failure paths cancel it and set it to null, so the next call
	 * builds a fresh one.
	 */
	private Dialog dialog;
	private EditText et_discount, et_huohao, et_totalNumber, et_totalMoney,et_discPrice;		

	/**
	 * Guest and member values from the caller. This screen only forwards them, together with
	 * noteid, notedate, flag, handno and remark, to the payment screen in save mode 2.
	 */
	private String guestid,vipbalcent,vipno,vipmobile,vipbalcurr,noteid;
	private String notedate;
	private String flag;
	private String handno;
	private String remark;
	private int position;
	/**
	 * Discounted price as last read from its box by isDataPrepared or save. The worker thread in
	 * save posts this field as TXT_price when it runs.
	 */
	private String disPrice;
	/**
	 * Note identity from the caller. Index 0 is the note id, 1 is the note number sent with every
	 * add request, and 2 is the note date.
	 */
	private String[] note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinm_add);
		// initView must run before setListener, because setListener attaches listeners to the
		// views that initView looks up.
		initView();
		setListener();
		
	}


	/**
	 * Reads the caller's extras and MainActivity's identity, then binds the views and puts
	 * prov_discount into the discount box.
	 */
	private void initView() {
		Intent it = getIntent();
		houseid = it.getStringExtra("houseid");
		note = it.getStringArrayExtra("note");
		prov_discount = it.getStringExtra("prov_discount");
		guestid = it.getStringExtra("guestid");
		vipbalcent = it.getStringExtra("vipbalcent");
		vipno = it.getStringExtra("vipno");
		vipmobile = it.getStringExtra("vipmobile");
		vipbalcurr = it.getStringExtra("vipbalcurr");
		// houseid becomes empty rather than null. Size selection then stops with a prompt instead
		// of querying stock, and mode 3 posts an empty houseid.
		if(houseid == null){
			houseid = "";
		}
		// The note extra is required and must have at least three entries. A missing extra or a
		// shorter array throws here in onCreate.
		noteNumber = note[1];
		noteid = note[0];
		notedate = note[2];
		flag = it.getStringExtra("flag");
		position = it.getIntExtra("position", -1);
		handno = it.getStringExtra("handno");
		remark = it.getStringExtra("remark");
		
		if(prov_discount == null || prov_discount.equals("")){
			prov_discount = "1";
		}
		
		// Account and employee identity come from static fields of MainActivity. accid and epname
		// go into the request URLs, and epid is the input for each request signature.
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		noteNumber = note[1];
		
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("增加商品");
		tv_color = (TextView) findViewById(R.id.tv_wareinmadd_color);
		tv_size = (TextView) findViewById(R.id.tv_wareinmadd_size);
		
		tv_wareName = (TextView) findViewById(R.id.tv_wareinmadd_warename);
		tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmadd_wareunit);
		
		et_huohao = (EditText) findViewById(R.id.et_wareinmadd_huohao);
		et_totalNumber = (EditText) findViewById(R.id.et_wareinmadd_number);
		tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmadd_unitPrice);
		et_discount = (EditText) findViewById(R.id.et_wareinmadd_discount);
		et_totalMoney = (EditText) findViewById(R.id.et_wareinmadd_totalMoney);
		et_discPrice = (EditText)findViewById(R.id.et_wareinmadd_discount_price);
		re_disPrice = (RelativeLayout)findViewById(R.id.re_wareinmadd_discount_price);
		// The discounted-price row and the two extra buttons are switched on in code. btn_common
		// is relabelled as the payment button that runs save mode 2.
		re_disPrice.setVisibility(View.VISIBLE);
		
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warenumber = (ImageButton) findViewById(R.id.img_huohao);
		
		btn_save = (Button) findViewById(R.id.btn_wareinm_save);
		btn_common = (Button) findViewById(R.id.btn_wareinm_common);
		btn_commonToCash = (Button) findViewById(R.id.btn_wareinm_committo_warecash);
		btn_common.setVisibility(View.VISIBLE);
		btn_commonToCash.setVisibility(View.VISIBLE);
		btn_common.setText("收  款");
		

		re_color = (RelativeLayout) findViewById(R.id.re_color);
		re_size = (RelativeLayout) findViewById(R.id.re_size);
		if(prov_discount != null && !prov_discount.equals("")){
			et_discount.setText(prov_discount);
		}else{
			et_discount.setText("1");
		}
		
		// The total is only written by the text watcher and the reset paths, so it cannot be
		// typed.
		et_totalMoney.setEnabled(false);
	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		re_color.setOnClickListener(this);
		btn_common.setOnClickListener(this);
		btn_commonToCash.setOnClickListener(this);
		re_size.setOnClickListener(this);
		imgBtn_warenumber.setOnClickListener(this);
		
		// One watcher serves the discount, discounted price and quantity boxes. afterTextChanged
		// picks its branch by the focused view, not by the box that changed. For that reason,
		// writes to a watched box that isn't focused detach the watcher first; otherwise the
		// written text would be treated as input to the focused box.
		et_discount.addTextChangedListener(this);
		et_discPrice.addTextChangedListener(this);
		et_discPrice.setFilters(new InputFilter[]{new MyInputFilter()});
		
		et_totalNumber.addTextChangedListener(this);
		// The ware code box has no text watcher. Only losing focus triggers its lookup, in
		// onFocusChange.
		et_huohao.setOnFocusChangeListener(this);

	}

	
	/**
	 * Routes taps to back, the three pickers and the three submit buttons. The submit buttons map
	 * to save mode 1 (save the line), mode 2 (save, then payment) and mode 3 (commit to the
	 * cashier after confirmation).
	 */
	public void onClick(View v) {
		Intent it;
		String wareno ;
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.re_color:
			wareno = et_huohao.getText().toString();//一定要选择款号后才能选择颜色
			// A code typed but not yet looked up is looked up first, and the next tap opens the helper.
			if(!TextUtils.isEmpty(wareno) && !wareno.equalsIgnoreCase(this.wareno)){
				onFocusChange(et_huohao, false);
			}else if(!TextUtils.isEmpty(wareno) && wareId != null){
				it = new Intent(ShopsalemAddActivity.this, ColorHelpActivity.class);
				it.putExtra("wareid", wareId);
				startActivityForResult(it, 0);
			}else{
				Toast.makeText(ShopsalemAddActivity.this, "请选择货号",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.re_size:
			wareno = et_huohao.getText().toString();//一定要选择款号后才能选择尺码
			if(!TextUtils.isEmpty(wareno) && !wareno.equalsIgnoreCase(this.wareno)){
				onFocusChange(et_huohao, false);
			}else if(!TextUtils.isEmpty(wareno) && wareId != null){
				it = new Intent(ShopsalemAddActivity.this,SizeHelpActivity.class);
				it.putExtra("wareid", wareId);
				startActivityForResult(it, 0);	
			}else{
				Toast.makeText(ShopsalemAddActivity.this, "请选择货号",Toast.LENGTH_SHORT).show();
			}
			break;
		// The code picker opens with whatever is typed, even when that is empty. onActivityResult
		// reads the picked record under result code 1.
		case R.id.img_huohao:
			wareno = et_huohao.getText().toString();
			it = new Intent(ShopsalemAddActivity.this,WarecodeHelpActivity.class);
			it.putExtra("wareno", wareno);
			it.putExtra("isVisible", true);
			startActivityForResult(it, 0);
			break;
		case R.id.btn_wareinm_save:
			save(1);
			break;
		case R.id.btn_wareinm_committo_warecash:
			// Mode 3 asks for confirmation only once isDataPrepared passes. save then repeats the
			// checks and also requires the typed code to match the looked-up one.
			if (isDataPrepared()) {
				showDialog(2, "是否确定提交单据到收银台？");
			}
			break;
		case R.id.btn_wareinm_common:
			save(2);
			break;
		default:
			break;
		}
	}


	// 弹出对话框，让开单员确定是否提交
	public void showDialog(int flag, String msg) {
		// Non-cancellable dialog. Only the positive button acts, by calling save(3); the negative
		// button just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false)
		.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						save(3);
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Dispatches on the result code. RESULT_OK and 6 are passed up to the caller and this
		// screen closes. 1, 2 and 3 carry a ware code, a colour and a size record.
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			finish();
			break;
		case 1:// 返回商品货号记录
			// The discount is reset with the watcher detached so the reset does not run
			// afterTextChanged. The old total is cleared because it no longer matches the new
			// price.
			et_discount.removeTextChangedListener(this);
			et_discount.setText(prov_discount);
			et_discount.addTextChangedListener(this);
			et_totalMoney.setText("");

			WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
			et_huohao.setText(warecode.getWareno());

			// The box and the wareno field now hold the same code, so save and the pickers treat
			// it as already looked up.
			wareno = warecode.getWareno();
			wareId = warecode.getWareId(); 
			wareName = warecode.getWarename();
			retailsale = warecode.getRetailsale();
			// The record's colour and size ids become the current selection. Each label is filled
			// only when its id is non-empty.
			sizeId = warecode.getSizeid0();
			colorId = warecode.getColorid0();
			colorName = warecode.getColorname();
			sizeName = warecode.getSizename();
			if(!TextUtils.isEmpty(colorId)){
				tv_color.setText(colorName);
			}else{
				tv_color.setText("");
			}
			
			if(!TextUtils.isEmpty(sizeId)){
				tv_size.setText(sizeName);
			}else{
				tv_size.setText("");
			}
			
			tv_wareName.setText(wareName);
			tv_wareUnit.setText(warecode.getUnits());
			tv_unitPrice.setText(retailsale);
			
			// The discounted price is recomputed from the new retail price and the reset discount;
			// for example, 200 and 0.9 give 180. A zero price, written as 0, 0.0 or 0.00, leaves
			// the box empty for the user to fill.
			String price2 = tv_unitPrice.getText().toString();
			String discount2 = et_discount.getText().toString();
			if(!TextUtils.isEmpty(price2) && !TextUtils.isEmpty(discount2)){
				if(price2.equals("0") || price2.equals("0.0") || price2.equals("0.00")){
					et_discPrice.setText("");
				}else{
					String disPrice = ArithUtils.mul(price2, discount2, 1);
					et_discPrice.removeTextChangedListener(this);
					et_discPrice.setText(disPrice);	
					et_discPrice.addTextChangedListener(this);
					
				}
			}
			
			
			
			break;
		case 2:// 返回颜色记录
			// A colour pick replaces the colour but keeps the size already chosen, and no stock
			// query follows.
			Color color = (Color) data.getSerializableExtra("color");
			colorId = color.getColorId();
			colorName = color.getColorName();
			tv_color.setText(colorName);
			break;

		case 3:// 返回尺码记录
			Size size = (Size) data.getSerializableExtra("size");
			sizeId = size.getSizeId();
			sizeName = size.getSizeName();//尺码的名字
			tv_size.setText(sizeName);
			
			// Before asking for stock, this checks accid, houseid, wareId, colorId and sizeId in
			// that order, and the first missing one shows its prompt. From wareId onward, a
			// missing value also clears the size so it must be picked again. When all five are
			// present, getBookamt shows the remaining stock.
			if(accid == null || accid.equals("")){
				Toast.makeText(ShopsalemAddActivity.this, "accid为空,获取accid失败！", Toast.LENGTH_SHORT).show();
			}else{
				if(houseid == null || houseid.equals("")){
					Toast.makeText(ShopsalemAddActivity.this, "店铺信息为空,请返回上个界面重新选择店铺进入此界面！", Toast.LENGTH_SHORT).show();
				}else{
					if(wareId == null || wareId.equals("")){
						Toast.makeText(ShopsalemAddActivity.this, "商品为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
						tv_size.setText("");
						sizeId = null;
					}else{
						if(colorId == null || colorId.equals("")){
							Toast.makeText(ShopsalemAddActivity.this, "颜色为空，请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
							tv_size.setText("");
							sizeId = null;
						}else{
							if(sizeId == null || sizeId.equals("")){
								Toast.makeText(ShopsalemAddActivity.this, "尺码为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
								tv_size.setText("");
								sizeId = null;
							}else{
								//获取剩余库存
								getBookamt();
							}
						}
						
					}
				}
				
			}
			
			
			
			break;
		case 6:
			setResult(6);
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Recomputes the linked price fields after a change to any of the three watched boxes. str is
	 * the text of the box that changed, while the focused view decides which branch reads it.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();//str是最新的数据
		View rootview = ShopsalemAddActivity.this.getWindow().getDecorView();//根布局
		// The id of the focused view selects the branch below. A change while none of the three
		// boxes has focus does nothing.
		int focusId = rootview.findFocus().getId();//获得当前焦点的ID
		
		if (focusId == et_totalNumber.getId()) {// 总数量变化
			String unitPrice = tv_unitPrice.getText().toString();
			String discount = et_discount.getText().toString();
			if (TextUtils.isEmpty(str)) {// 如果插入的数量为空，就清空总金额中的数据
				et_totalMoney.setText("");
			}else{
				// The length limit applies only to text without a minus sign, so negative
				// quantities are not shortened.
				if(!str.contains("-")){
					Editable editable = et_totalNumber.getText();
					int len = editable.length();
					// Text longer than five characters is cut to its first five; for example,
					// 123456 becomes 12345. The setText call re-enters this method with the
					// shortened text, which computes the total, so this call only restores the
					// cursor and returns.
					if(len > 5)
					{
					    int selEndIndex = Selection.getSelectionEnd(editable);
					    String mStr = editable.toString();
					    //截取新字符串 
					    String newStr = mStr.substring(0,5);
					    et_totalNumber.setText(newStr);
					    editable = et_totalNumber.getText();

					    //新字符串的长度 
					    int newLen = editable.length();
					    //旧光标位置超过字符串长度 
					    if(selEndIndex > newLen){ 
					        selEndIndex = editable.length(); 
					    } 
					    //设置新光标所在的位置 
					    Selection.setSelection(editable, selEndIndex); 
					    return;
					}
				}
				if (!TextUtils.isEmpty(unitPrice) && !TextUtils.isEmpty(discount)) {// 单价和折扣都不为空时计算总金额
					// A lone sign in the quantity, a discount that is a bare point, or a discount
					// starting with a sign cannot be multiplied yet. In those cases the total is
					// left as it is.
					if(discount.equals(".") || str.equals("+") || str.equals("-") 
							|| discount.charAt(0) == '+' ||discount.charAt(0) == '-'){
						return;
					}
					// With a zero price, the discounted price is not derived from the discount. An
					// empty discounted price counts as 0, so the total becomes 0 instead of
					// failing.
					if(unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")){//当单价为0时，直接用折后价*数量
						String disPrice = et_discPrice.getText().toString();
						if(TextUtils.isEmpty(disPrice)){
							disPrice = "0";
						}
						
						String b1 = ArithUtils.mul(disPrice, str, 2); 
						et_totalMoney.setText(b1);
					}else{
						// Otherwise the discounted price is derived again before the total; for
						// example, price 200, discount 0.8 and quantity 3 give 160, then 480. If
						// the watcher stayed attached, this write would re-enter the quantity
						// branch and read the discounted price as the quantity.
						String disPrice = ArithUtils.mul(unitPrice, discount, 1);//折后价
						et_discPrice.removeTextChangedListener(this);
						et_discPrice.setText(disPrice);	
						et_discPrice.addTextChangedListener(this);
						
						
						String b1 = ArithUtils.mul(disPrice, str, 2);
						et_totalMoney.setText(b1);
					}
					
					
				}
				
			}
		} else if (focusId == et_discount.getId()) {	// 如果只是折扣输入变化
			String totalNumber = et_totalNumber.getText().toString();
			String unitPrice = tv_unitPrice.getText().toString();
			if (!TextUtils.isEmpty(unitPrice)) {
				// An empty discount or a bare point clears the total and leaves the discounted
				// price unchanged.
				if (TextUtils.isEmpty(str) || str.equals(".")) {// 如果插入的折扣为空
					et_totalMoney.setText("");
				} else {// 折扣不为空
					// A discount must start with a digit. Clearing the box re-enters this method
					// with empty text, which clears the total.
					if(!Character.isDigit(str.charAt(0))){
						Toast.makeText(ShopsalemAddActivity.this, "请输入正确的商品折扣格式！", Toast.LENGTH_SHORT).show();
						et_discount.setText("");
					}else{
						// The discounts accepted are 1 on its own or text starting with 0. A first
						// digit above 1 is rejected, and so is any longer text starting with 1.
						// For example, 0.85 passes, while 1.2 and 10 are cleared with a prompt.
						if (Integer.parseInt(Character.toString(str.charAt(0))) > 1) {// 如果输入的折扣大于1
							et_discount.setText("");
							Toast.makeText(ShopsalemAddActivity.this, "请输入小于1.00的折扣", Toast.LENGTH_SHORT).show();
							return;
						} else {
							if (str.length() > 1 && str.charAt(0) != '0') {
								if (str.charAt(1) == '.') {
									et_discount.setText("");
									Toast.makeText(ShopsalemAddActivity.this, "请输入小于1.00的折扣", Toast.LENGTH_SHORT).show();
									return;
								}else{
									et_discount.setText("");
									Toast.makeText(ShopsalemAddActivity.this, "请输入小于1.00的折扣", Toast.LENGTH_SHORT).show();
									return;
								}
							}else{
								// With a zero price, an accepted discount changes nothing else,
								// because the discounted price is typed directly in that case.
								if(unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")){
									return;
								}
							}
						}
						
						//根据折扣计算折后价
						et_discPrice.removeTextChangedListener(this);
						// For example, price 120 and discount 0.5 give 60. The total follows only
						// when there is a quantity.
						String disPrice = ArithUtils.mul(unitPrice, str, 1);
						et_discPrice.setText(disPrice);	
						et_discPrice.addTextChangedListener(this);
						
						
						if (!TextUtils.isEmpty(totalNumber)) {// 如果数量不为空
							// A lone sign in the quantity is cleared with a prompt. That write
							// re-enters this method in the discount branch with empty text, which
							// clears the total.
							if(totalNumber.equals("+") || totalNumber.equals("-")){
								Toast.makeText(ShopsalemAddActivity.this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
								et_totalNumber.setText("");
							}else{
								String b1 = ArithUtils.mul(disPrice, totalNumber, 2);
								et_totalMoney.setText(b1);
							}
							
						}
					}
					
				}
			}
		}else if (focusId == et_discPrice.getId()) {	// 如果只是折后价输入变化
			String totalNumber = et_totalNumber.getText().toString();
			String unitPrice = tv_unitPrice.getText().toString();
			if (!TextUtils.isEmpty(unitPrice)) {
				// With a zero price, the discount is forced to 1 with the watcher detached. The
				// total is then the discounted price times the quantity, with an empty discounted
				// price counting as 0.
				if (unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")) {// 当单价为0时，折扣为1
					et_discount.removeTextChangedListener(this);
					et_discount.setText("1");
					et_discount.addTextChangedListener(this);
					
					if(TextUtils.isEmpty(str)){
						str = "0";
					}
					if (TextUtils.isEmpty(totalNumber)) {// 如果数量为空
						et_totalMoney.setText("");
					} else {
						if(totalNumber.equals("+") || totalNumber.equals("-")){
							Toast.makeText(ShopsalemAddActivity.this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
							et_totalNumber.setText("");
						}else{
							String b1 = ArithUtils.mul(str, totalNumber, 2);
							et_totalMoney.setText(b1);
						}
						
					}
				} else {// 单价不为0
					
					if(TextUtils.isEmpty(str)){//折后价为空时恢复默认折扣
						et_discount.removeTextChangedListener(this);
						et_discount.setText(prov_discount);
						et_discount.addTextChangedListener(this);
						et_totalMoney.setText("");
						return;
					}
					
					if(!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")){
						//根据折后价计算折扣
						et_discount.removeTextChangedListener(this);
						// The discount is derived as the discounted price over the retail price;
						// for example, 150 over 200 gives 0.75, and with quantity 2 the total is
						// 300. This path skips the first-digit rule of the discount branch. A
						// discounted price above the retail price is rejected later by
						// isDataPrepared and save.
						String discount = ArithUtils.div(str, unitPrice);
						et_discount.setText(discount);	
						et_discount.addTextChangedListener(this);
						
						if (TextUtils.isEmpty(totalNumber)) {// 如果数量为空
							et_totalMoney.setText("");
						} else {
							if(totalNumber.equals("+") || totalNumber.equals("-")){
								Toast.makeText(ShopsalemAddActivity.this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
								et_totalNumber.setText("");
							}else{
								String b1 = ArithUtils.mul(str, totalNumber, 2);
								et_totalMoney.setText(b1);
							}
							
						}
					}
				}
			}
		}

	}
	
	//提交到收银台前验证数据
	private boolean isDataPrepared() {
		// Runs the same field checks as save, in the same order, shows the first failure as a
		// toast and returns true only when all of them pass. It also refreshes the disPrice field.
		// It does not compare the typed code with the looked-up one.
		boolean istrue = false;
		String wareNo = et_huohao.getText().toString();
		String colorname = tv_color.getText().toString();
		String sizename = tv_size.getText().toString();
		String totalNumber = et_totalNumber.getText().toString();
		String unitPrice = tv_unitPrice.getText().toString();
		String wareUnit = tv_wareUnit.getText().toString();
		String discount = et_discount.getText().toString();
		String totalMoney = et_totalMoney.getText().toString();
		disPrice = et_discPrice.getText().toString();
		if (TextUtils.isEmpty(wareNo)) {
			Toast.makeText(ShopsalemAddActivity.this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(colorname)) {
			Toast.makeText(ShopsalemAddActivity.this, "请选择颜色", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(sizename)) {
			Toast.makeText(ShopsalemAddActivity.this, "请选择尺码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
			Toast.makeText(ShopsalemAddActivity.this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(unitPrice)) {
				Toast.makeText(ShopsalemAddActivity.this, "请输入商品单价", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(discount)) {
					Toast.makeText(ShopsalemAddActivity.this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(disPrice)){
					Toast.makeText(ShopsalemAddActivity.this, "请输入折后价", Toast.LENGTH_SHORT).show();
				} else {
					if(unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")){
						if (TextUtils.isEmpty(totalMoney)) {
							Toast.makeText(ShopsalemAddActivity.this, "总金额不可为空", Toast.LENGTH_SHORT).show();
						} else {
							istrue = true;
						}
					}else{
						
						// ArithUtils.sub gives the discounted price minus the retail price. A
						// positive result, such as 120 against 100, refuses the line. Lines with a
						// zero price skip this test.
						double dis = Double.parseDouble(ArithUtils.sub(disPrice, unitPrice));
						
						if(dis > 0){
							Toast.makeText(ShopsalemAddActivity.this, "折后价不可大于单价", Toast.LENGTH_SHORT).show();
						}else{
							if (TextUtils.isEmpty(totalMoney)) {
								Toast.makeText(ShopsalemAddActivity.this, "总金额不可为空", Toast.LENGTH_SHORT).show();
							} else {
								istrue = true;
							}
						}
						
						
						
					}
					
				}
			}
		}
		return istrue;
	}

	/**
	 * 增加零售明细
	 * 
	 * @param mode
	 *            :模式。(1.保存明细。2.保存后进入收款。3.提交到收银台。)
	 */
	private void save(final int mode) {

		// Every box is read on the UI thread first, and the worker thread posts these final
		// copies. The exceptions are disPrice, wareId, colorId and sizeId, which it reads from
		// fields when it runs.
		final String wareNo = et_huohao.getText().toString();
		String colorname = tv_color.getText().toString();
		String sizename = tv_size.getText().toString();
		final String totalNumber = et_totalNumber.getText().toString();
		final String unitPrice = tv_unitPrice.getText().toString();
		final String wareUnit = tv_wareUnit.getText().toString();
		final String discount = et_discount.getText().toString();
		final String totalMoney = et_totalMoney.getText().toString();
		disPrice = et_discPrice.getText().toString();
		
		if (TextUtils.isEmpty(wareNo)) {
			Toast.makeText(ShopsalemAddActivity.this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
		} else if (!wareNo.equalsIgnoreCase(wareno)) {
			// A code typed but not yet looked up is looked up first, as leaving its box does, and
			// the next tap saves it. Case is not compared, as the lookup shows the server's.
			onFocusChange(et_huohao, false);
		} else if (TextUtils.isEmpty(colorname)) {
			Toast.makeText(ShopsalemAddActivity.this, "请选择颜色", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(sizename)) {
			Toast.makeText(ShopsalemAddActivity.this, "请选择尺码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
			Toast.makeText(ShopsalemAddActivity.this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(unitPrice)) {
				Toast.makeText(ShopsalemAddActivity.this, "请输入商品单价", Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(discount)) {
					Toast.makeText(ShopsalemAddActivity.this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
				} else if(TextUtils.isEmpty(disPrice)){
					Toast.makeText(ShopsalemAddActivity.this, "请输入折后价", Toast.LENGTH_SHORT).show();
				} else {
					if(!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")){//当单价为0时，不进行折后价大于单价的判断
						
						double dis = Double.parseDouble(ArithUtils.sub(disPrice, unitPrice));
						
						if(dis > 0){
							Toast.makeText(ShopsalemAddActivity.this, "折后价不可大于单价", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// Lines with a zero price still need a total, which stays empty until a
					// quantity and a discounted price produce one.
					if (TextUtils.isEmpty(totalMoney)) {
						Toast.makeText(ShopsalemAddActivity.this, "总金额不可为空", Toast.LENGTH_SHORT).show();
					} else {
						// The request runs off the UI thread, and toasts and dialog changes are
						// posted back with runOnUiThread.
						new Thread(new Runnable() {
							String id = null;

							@SuppressWarnings("unused")
							@Override
							public void run() {
								// A fresh signature is computed from epid for each request and
								// appended as the last part of the URL.
								key = SingatureUtil.getSingature(epid);
								showProgressBar();
								String str;

								// Modes 1 and 2 post the same URL. Mode 3 adds tocash=1 and the
								// house id.
								if (mode != 3) {
									str = Constants.HOST
											+ "action=addwaresalem&accid="
											+ accid + "&noteno=" + noteNumber
											+ "&lastop=" + Uri.encode(epname)
											+ key;
								} else {
									str = Constants.HOST
											+ "action=addwaresalem&accid="
											+ accid + "&noteno=" + noteNumber
											+ "&lastop=" + Uri.encode(epname)
											+ "&tocash=1&houseid=" + houseid + key;
								}
								URI uri = URI.create(str);

								// The line goes in the POST body as form fields: the ware, colour
								// and size ids, the quantity, the retail and discounted prices,
								// the discount and the total.
								List<NameValuePair> formparams = new ArrayList<NameValuePair>();
								formparams.add(new BasicNameValuePair(
										"TXT_wareid", wareId));
								formparams.add(new BasicNameValuePair(
										"TXT_colorid", colorId));
								formparams.add(new BasicNameValuePair(
										"TXT_sizeid", sizeId));
								formparams.add(new BasicNameValuePair(
										"TXT_amount", totalNumber));
								formparams.add(new BasicNameValuePair(
										"TXT_price0", unitPrice));
								formparams.add(new BasicNameValuePair(
										"TXT_price", disPrice));
								formparams.add(new BasicNameValuePair(
										"TXT_discount", discount));
								formparams.add(new BasicNameValuePair(
										"TXT_curr", totalMoney));
									
								try {
									String string = HttpUtils.post(uri, formparams);
									JSONObject json = new JSONObject(string);

									String mString = json.toString();
									// A response whose JSON text contains syserror is shown as a
									// server prompt, and result is not read.
									if(mString.contains("syserror")){
										final String syserror = json.getString("syserror");
										ShopsalemAddActivity.this.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
												ShowDialog.showPromptDialog(ShopsalemAddActivity.this, accid, accname, syserror);
											}
										});
									}else{
										// Otherwise, result 1 means success and msg holds the new
										// line's id. Any other result shows msg as the error.
										int i = Integer.parseInt(json.getString("result"));
										id = json.getString("msg");
										if (i == 1) {
											ShopsalemAddActivity.this.runOnUiThread(new Runnable() {
												public void run() {
													LoadingDialog.setLoadingDialogDismiss(dialog);
													Toast.makeText(ShopsalemAddActivity.this, "增加成功", Toast.LENGTH_SHORT).show();
													// After success, only the quantity, total and size
													// label are cleared, and the quantity is cleared
													// with the watcher detached. The ware, colour and
													// prices stay. The empty size label makes the next
													// save ask for a size again.
													et_totalNumber.removeTextChangedListener(ShopsalemAddActivity.this);
													et_totalNumber.setText("");
													et_totalNumber.addTextChangedListener(ShopsalemAddActivity.this);
													et_totalMoney.setText("");
													tv_size.setText("");
													
													
												}
											});
											Wareoutm out = new Wareoutm(
													id, noteNumber,
													accid, wareId, colorId,
													sizeId, totalNumber,
													discount, wareUnit,
													totalMoney, unitPrice,
													wareName, colorname,
													sizename, wareNo);

											// Mode 2 opens payment with where=1. Its result
											// returns through onActivityResult, where RESULT_OK and
											// 6 close this screen too. Mode 3 returns 6. Mode 1 sets
											// RESULT_OK and stays open for more lines.
											if (mode == 2) {
												Intent it = new Intent(ShopsalemAddActivity.this, ShopsalepayActivity.class);
												it.putExtra("noteid", noteid);
												it.putExtra("noteno", noteNumber);
												it.putExtra("notedate", notedate);
												it.putExtra("houseid", houseid);
												it.putExtra("guestid", guestid);
												it.putExtra("flag", flag);
												it.putExtra("vipbalcent", vipbalcent);
												it.putExtra("vipno", vipno);
												it.putExtra("vipmobile", vipmobile);
												it.putExtra("vipbalcurr", vipbalcurr);
												it.putExtra("handno", handno);
												it.putExtra("remark", remark);
												it.putExtra("where", 1);
												
												startActivityForResult(it, 0);
												
											}else if(mode == 3){
												setResult(6);
												finish();
											} else {
												setResult(RESULT_OK);
											}

										} else {
											ShopsalemAddActivity.this.runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(ShopsalemAddActivity.this, id+"",Toast.LENGTH_SHORT).show();
													if (dialog != null && dialog.isShowing()) {
														dialog.cancel();
														dialog = null;
													}
												}
											});
											Log.v("info", "增加商品明细失败。。。。。。" + id);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									// Network errors and replies that can't be parsed all end here
									// with the same network message.
									ShopsalemAddActivity.this.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
											if (dialog != null && dialog.isShowing()) {
												dialog.cancel();
												dialog = null;
											}
										}
									});
									Log.v("info", ".....json解析出现问题....."
											+ id);
								}

							}

						}).start();
					}
				}
			}
		}
	}

	/**
	 * Losing focus records the typed code in the wareno field and sends it to getWareInfo; an
	 * empty box does nothing. onClick and save call this directly, and they compare the box with
	 * that field to tell whether the current text has been looked up.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(!hasFocus){//失去焦点时获取款号
			wareno = et_huohao.getText().toString();
			if(!TextUtils.isEmpty(wareno)){
				getWareInfo();
			}
		}
	}
	
	/**
	 * Looks up a ware by code on a worker thread. A hit sets the ware fields there, then updates
	 * the labels, resets the discount and total, and recomputes the discounted price on the UI
	 * thread.
	 */
	private void getWareInfo()  {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				
				key = SingatureUtil.getSingature(epid);
				// The fieldlist names the columns read from the first row below. The code is
				// URL-encoded because it is user input.
				String str = Constants.HOST+"action=getwarecodebyno&accid="+accid+"&wareno="+Uri.encode(wareno)+"&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.colorid0,a.sizeid0,d.colorname,e.sizename"+key;
				URI uri;
				try {
					uri = URI.create(str);
					String string = HttpUtils.get(uri);
					JSONObject json = new JSONObject(string);
					String str2 = json.toString();
					if(str2.contains("syserror")){
						final String syserror = json.getString("syserror");
						ShopsalemAddActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ShopsalemAddActivity.this, accid, accname, syserror);
							}
						});
					}else if (Integer.parseInt(json.getString("total")) >= 1) {
						JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
						
						// wareId and retailsale are set here on the worker thread. The returned
						// code, name and unit reach the UI only through locals, so the wareno
						// field keeps the code as it was typed.
						wareId = obj.getString("WAREID"); 
						final String wareno = obj.getString("WARENO");
						final String warename = obj.getString("WARENAME");
						final String units = obj.getString("UNITS");
						retailsale = obj.getString("RETAILSALE");					
						
						// Default colour and size are read only when the row contains them.
						// Otherwise the ids and names are cleared.
						if(obj.toString().contains("COLORID0")){
							colorId = obj.getString("COLORID0");
							colorName  = obj.getString("COLORNAME");
						}else{
							colorId = null;
							colorName = "";
						}
						if(obj.toString().contains("SIZEID0")){
							sizeId = obj.getString("SIZEID0");
							sizeName  = obj.getString("SIZENAME");
						}else{
							sizeId = null;
							sizeName = "";
						}
						
						ShopsalemAddActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								tv_unitPrice.setText(retailsale);
								et_huohao.setText(wareno);
								tv_wareName.setText(warename);
								tv_wareUnit.setText(units);
								// The watcher is detached while the discount is reset, so it does
								// not react. The discounted price is recomputed
								// explicitly below.
								et_discount.removeTextChangedListener(ShopsalemAddActivity.this);
								et_discount.setText(prov_discount);
								et_discount.addTextChangedListener(ShopsalemAddActivity.this);
								et_totalMoney.setText("");
								tv_color.setText(colorName);
								tv_size.setText(sizeName);
								
								
								// Same discounted-price recomputation as for a picked ware code in
								// onActivityResult.
								String price2 = tv_unitPrice.getText().toString();
								String discount2 = et_discount.getText().toString();
								if(!TextUtils.isEmpty(price2) && !TextUtils.isEmpty(discount2)){
									if(price2.equals("0") || price2.equals("0.0") || price2.equals("0.00")){
										et_discPrice.setText("");
									}else{
										String disPrice = ArithUtils.mul(price2, discount2, 1);
										et_discPrice.removeTextChangedListener(ShopsalemAddActivity.this);
										et_discPrice.setText(disPrice);	
										et_discPrice.addTextChangedListener(ShopsalemAddActivity.this);
										
									}
								}
								
								if (dialog != null && dialog.isShowing()) {
									dialog.cancel();
									dialog = null;
								}
							}
						});
					} else {
						// Cleared so save looks the code up again rather than keep the last ware.
						wareno = null;
						ShopsalemAddActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(ShopsalemAddActivity.this, "无此商品货号记录", Toast.LENGTH_SHORT).show();
								if (dialog != null && dialog.isShowing()) {
									dialog.cancel();
									dialog = null;
								}
							}
						});
					}
						
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("info", ".....json解析出现问题.....");
					ShopsalemAddActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
								dialog = null;
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Asks the server for the remaining stock of the chosen ware, colour and size in this house.
	 * The amount is shown as a centred toast and as the quantity box's hint, and it does not limit
	 * the quantity typed.
	 */
	private void getBookamt() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				
				key = SingatureUtil.getSingature(epid);
				// All ids come from fields set by the ware lookup and the pickers.
				// onActivityResult checks that they are present before calling this.
				final String str = Constants.HOST+"action=getwaresum&accid="+accid+"&houseid="+houseid+"&wareid="+wareId+"&colorid="+colorId+"&sizeid="+sizeId+key;
				URI uri;
				try {
					uri = URI.create(str);
					String string = HttpUtils.get(uri);
					JSONObject json = new JSONObject(string);
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						ShopsalemAddActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(ShopsalemAddActivity.this, accid, accname, syserror);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}else{
						// AMOUNT is shown as text without parsing, so the server's value appears
						// exactly as sent.
						final String amount = json.getString("AMOUNT");											
						
						ShopsalemAddActivity.this.runOnUiThread(new Runnable() {	
								
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast toast = Toast.makeText(getApplicationContext(),"剩余库存:" + amount, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
								et_totalNumber.setHint(amount);
							}
						});
					} 					
						
				} catch (Exception e) {
					e.printStackTrace();
					ShopsalemAddActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(),"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Posts to the UI thread, so worker threads can call it. It reuses the shared dialog when one
	 * exists and otherwise creates one through LoadingDialog.
	 */
	public void showProgressBar(){
		ShopsalemAddActivity.this.runOnUiThread(new Runnable() {
		
			public void run() {
				if(dialog != null){
					dialog.show();
				}else{
					dialog = LoadingDialog.getLoadingDialog(ShopsalemAddActivity.this);
					dialog.show();
				}
			
			}
		});
	}

}
