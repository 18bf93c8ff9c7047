/*
 * Builds one goods line (ware, color, size, sale type, quantity, prices) and posts it to the
 * server under the note number passed in the launching intent. A ware is resolved in one of two
 * ways: a helper screen returns it through onActivityResult, or leaving the code box calls
 * getWareInfo. Both set the unit price from the column picked by prov_pricetype and reset the
 * discount to prov_discount. One text watcher, afterTextChanged, keeps discount, discounted price
 * and total in step, using the focused field to tell which one the user edited. Requests run on
 * worker threads, share the single loading dialog and update views through runOnUiThread; when the
 * third permission flag is '1', GetRecentlyTask then replaces prices with the customer's most
 * recent sale.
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
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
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
 * 配货单 添加商品明细
 */
public class WareDistributionmAddActivity extends BaseActivity implements View.OnFocusChangeListener {

	private Button btn_save, btn_common, btn_commonToCash;
	private TextView tv_title, tv_color, tv_size, tv_wareUnit,tv_unitPrice;
	private TextView tv_wareName;
	private EditText et_huohao, et_totalNumber, et_discount, et_totalMoney,et_discPrice;
	private RelativeLayout re_color, re_size, re_disPrice, re_xiaoshouleixing;
	private ImageButton imgBtn_back,imgBtn_warenumber;
	/**
	 * Worker threads in getWareInfo write wareId, colorId, sizeId and the sale prices, and
	 * onActivityResult writes them too. The request builders read them back, so a request always
	 * sends whatever was resolved last.
	 */
	private String wareId, colorId, sizeId, disPrice, noteid, handno,
			notedate, custid, houseid, noteNumber,entersale,retailsale,wareName,colorName,sizeName,sale1,sale2,sale3,sale4,sale5,qxpublic,prov_pricetype,custname,prov_discount,remark,flag;
	private int position;
	private ImageView iv_xiaoshouleixing;
	private TextView tv_xiaoshouleixing;
	/**
	 * saleId starts at "2" and is replaced by the sale type helper. finalPrice and finalDiscount
	 * snapshot the unit price and discount just before GetRecentlyTask runs, so a lookup with no
	 * result can restore them.
	 */
	private String saleId, saleName,finalPrice,finalDiscount;
	private String accname;
	/**
	 * The single loading dialog shared by all requests; showProgressBar creates it on first use,
	 * and GetRecentlyTask nulls it after dismissing so a fresh one is built next time.
	 */
	private Dialog dialog;
	/**
	 * Note header from the intent: element 0 is the note id, 1 the note number sent with each
	 * saved line, 2 the note date. initView reads all three, so the array needs at least three
	 * entries.
	 */
	private String[] note;
	/**
	 * Signature from SingatureUtil, rebuilt from epid at the start of each request and added to
	 * that request's query string.
	 */
	private String key;
	/**
	 * wareno holds the code last sent for lookup or set by the ware helper, and becomes null when
	 * a lookup finds nothing. onClick and save compare it with the code box to decide whether a
	 * lookup must come first. accid, epname and epid go into every request.
	 */
	private String wareno,accid,epname,epid;
	
	/**
	 * The layout must be set before initView looks up views, and initView must run before
	 * setListener, which attaches listeners to the views initView found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinm_add);
		initView();
		setListener();
		
	}

	private void initView() {
		
		// Session values are read from static fields on MainActivity; the third character of
		// qxpublic turns the recent-sale lookup on when it is '1'.
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		qxpublic = MainActivity.qxpublic;//权限集合
		
		Intent it = getIntent();
		houseid = it.getStringExtra("houseid");
		note = it.getStringArrayExtra("note");
		prov_discount = it.getStringExtra("prov_discount");
		prov_pricetype = it.getStringExtra("prov_pricetype");
		custid = it.getStringExtra("custid");
		// custid and houseid fall back to empty strings so later emptiness checks hold: an empty
		// custid keeps GetRecentlyTask from running, and an empty houseid blocks the stock query
		// after a size is picked.
		if(custid == null){
			custid = "";
			Toast.makeText(this, "客户数据未传递,重新进入当前界面！", Toast.LENGTH_SHORT).show();
		}
		if(houseid == null){
			houseid = "";
		}
		noteNumber = note[1];
		noteid = note[0];
		notedate = note[2];
		custname = it.getStringExtra("custname");
		flag = it.getStringExtra("flag");
		position = it.getIntExtra("position", -1);
		handno = it.getStringExtra("handno");
		remark = it.getStringExtra("remark");
		
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("增加商品");

		tv_color = (TextView) findViewById(R.id.tv_wareinmadd_color);
		tv_size = (TextView) findViewById(R.id.tv_wareinmadd_size);

		tv_wareName = (TextView) findViewById(R.id.tv_wareinmadd_warename);

		tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmadd_wareunit);
		tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmadd_unitPrice);

		et_huohao = (EditText) findViewById(R.id.et_wareinmadd_huohao);
		et_totalNumber = (EditText) findViewById(R.id.et_wareinmadd_number);
		et_discount = (EditText) findViewById(R.id.et_wareinmadd_discount);
		et_totalMoney = (EditText) findViewById(R.id.et_wareinmadd_totalMoney);
		et_discPrice = (EditText) findViewById(R.id.et_wareinmadd_discount_price);

		re_disPrice = (RelativeLayout) findViewById(R.id.re_wareinmadd_discount_price);
		re_xiaoshouleixing = (RelativeLayout) findViewById(R.id.re_ware_add_xiaoshouleixing);
		iv_xiaoshouleixing = (ImageView) findViewById(R.id.img_ware_add_xiaoshouleixing);
		tv_xiaoshouleixing = (TextView) findViewById(R.id.tv_ware_add_xiaoshouleixing);

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warenumber = (ImageButton) findViewById(R.id.img_huohao);
		btn_save = (Button) findViewById(R.id.btn_wareinm_save);
		btn_common = (Button) findViewById(R.id.btn_wareinm_common);
		btn_commonToCash = (Button) findViewById(R.id.btn_wareinm_committo_warecash);
		re_color = (RelativeLayout) findViewById(R.id.re_color);
		re_size = (RelativeLayout) findViewById(R.id.re_size);
		
		//特殊条件
		re_disPrice.setVisibility(View.VISIBLE);
		re_xiaoshouleixing.setVisibility(View.VISIBLE);
		btn_common.setVisibility(View.GONE);
		btn_commonToCash.setVisibility(View.GONE);
		btn_common.setText("收  款");
		// The discount starts at the provider's default, and saleId "2" matches the initial sale
		// type label, so a line saved without choosing a type still sends an id.
		et_discount.setText(prov_discount);	
		saleId = "2";//默认为首单2
		tv_xiaoshouleixing.setText("首单");
		// The total is never typed; afterTextChanged fills it from discounted price times
		// quantity.
		et_totalMoney.setEnabled(false);//默认为不可编辑
		

	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);//保存
		btn_common.setOnClickListener(this);//常用
		btn_commonToCash.setOnClickListener(this);//提交到收银台
		re_color.setOnClickListener(this);
		re_size.setOnClickListener(this);
		re_xiaoshouleixing.setOnClickListener(this);
		imgBtn_warenumber.setOnClickListener(this);
		
		// One watcher serves all three numeric fields and tells them apart by focus, so any code
		// that sets one of these fields detaches the watcher around the setText.
		et_discount.addTextChangedListener(this);
		et_totalNumber.addTextChangedListener(this);
		et_discPrice.addTextChangedListener(this);
		et_discPrice.setFilters(new InputFilter[]{new MyInputFilter()});
		// Losing focus in the code box triggers the lookup in onFocusChange.
		et_huohao.setOnFocusChangeListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.re_color:
			//颜色。（前提，已经知道到商品id即可） 要求跳入下一页面。
			String wareno1 = et_huohao.getText().toString();
			// A code typed but not yet looked up is looked up first, and the next tap opens the helper.
			if(!TextUtils.isEmpty(wareno1) && !wareno1.equalsIgnoreCase(this.wareno)){
				onFocusChange(et_huohao, false);
			}else if(!TextUtils.isEmpty(wareno1) && wareId != null){
				Intent it1 = new Intent(this,ColorHelpActivity.class);
				it1.putExtra("wareid", wareId);
				startActivityForResult(it1, 0);
			}else{
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.re_size:
			//尺码；（前提，已经知道商品id即可）
			String wareno2 = et_huohao.getText().toString();
			if(!TextUtils.isEmpty(wareno2) && !wareno2.equalsIgnoreCase(this.wareno)){
				onFocusChange(et_huohao, false);
			}else if(!TextUtils.isEmpty(wareno2) && wareId != null){
				Intent it2 = new Intent(this,SizeHelpActivity.class);
				it2.putExtra("wareid", wareId);
				startActivityForResult(it2, 0);
			}else{
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			}
			
			break;
		// The ware helper receives whatever text is in the box and, like every helper here, is
		// started with request code 0.
		case R.id.img_huohao:
			//选择商品货号
			String wareno = et_huohao.getText().toString();// 读取EditText中输入的数据
			Intent it0 = new Intent(this,WarecodeHelpActivity.class);
			it0.putExtra("wareno", wareno);
			it0.putExtra("isVisible", true);
			startActivityForResult(it0, 0);
			
			break;
		// Mode 9 runs save's full field checks before posting.
		case R.id.btn_wareinm_save://保存
			save(9);
			break;
		case R.id.re_ware_add_xiaoshouleixing://销售类型help

			String wareno3 = et_huohao.getText().toString();
			if(!TextUtils.isEmpty(wareno3) && !wareno3.equalsIgnoreCase(this.wareno)){
				onFocusChange(et_huohao, false);
			}else if(!TextUtils.isEmpty(wareno3) && wareId != null){
				Intent it3 = new Intent(this,SalecodeHelpActivity.class);
				it3.putExtra("wareid", wareId);
				startActivityForResult(it3, 0);
			}else{
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.btn_wareinm_committo_warecash://提交到收银台
			//数据填写完整后，弹框确认提交到收银台；否则提示
			
			String wareNo = et_huohao.getText().toString();
			String colorname = tv_color.getText().toString();
			String sizename = tv_size.getText().toString();
			String totalNumber = et_totalNumber.getText().toString();
			String unitPrice = tv_unitPrice.getText().toString();
			tv_wareUnit.getText().toString();
			String discount = et_discount.getText().toString();
			String totalMoney = et_totalMoney.getText().toString();
			String salename = tv_xiaoshouleixing.getText().toString();
			disPrice = et_discPrice.getText().toString();
			
			// These checks mirror save's in the same order, which lets the confirmation dialog
			// call save(3) and skip them.
			if(TextUtils.isEmpty(wareNo)){
				Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
			}else if(!wareNo.equalsIgnoreCase(this.wareno)){
				// A typed code is looked up first here too, as save(3) skips its checks.
				onFocusChange(et_huohao, false);
			}else if(TextUtils.isEmpty(colorname)){
				Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(sizename)){
				Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(salename)){
				Toast.makeText(this, "请选择销售类型", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")){
				Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(unitPrice)){
				Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(discount)){
				Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(disPrice)){
				Toast.makeText(this, "请输入折后价", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(totalMoney)){
				Toast.makeText(this, "总金额不可为空", Toast.LENGTH_SHORT).show();
			}else{
				showDialog(2, "是否确定提交单据到收银台？");
			}
			break;
		}
	}
	
	/**
	 * 对话框，点确定后提交
	 * @param flag  对话框标志
	 * @param msg 弹框显示的消息
	 */
	public void showDialog(int flag, String msg) {
		// setCancelable(false) keeps back presses and outside taps from closing the dialog. The
		// negative button closes it without saving, and the positive one saves.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setMessage(msg).setCancelable(false).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						
						// Mode 3 bypasses save's checks because onClick has just run the same
						// ones.
						save(3);
						
					}
				});
		// 创建对话框；
		AlertDialog dialog1 = builder.create();
		dialog1.show();// 显示
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// This switches on resultCode, not requestCode: every helper screen is started with
		// request 0 and identifies itself by the code it returns. The codes are 1 for ware, 2 for
		// color, 3 for size and 4 for sale type; 6 and RESULT_OK close this screen.
		switch (resultCode) {//此处的'resultCode'是从上个页面传回来的
		
		// RESULT_OK is passed on to the previous screen before closing.
		case RESULT_OK:
			setResult(RESULT_OK);
			finish();
			break;
		case 1://选择货号
			//当切换了商品货号后，现将折扣初始化
			et_discount.removeTextChangedListener(this);
			et_discount.setText(prov_discount);
			et_discount.addTextChangedListener(this);
			et_totalMoney.setText("");//清空总金额
			// Each case reads its object from data without a null check, so a helper returning
			// code 1 must include a WareCode under "warecode".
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
			sizeId = warecode.getSizeid0();
			colorId = warecode.getColorid0();
			colorName = warecode.getColorname();
			sizeName = warecode.getSizename();
			
			// The ware's default color and size are shown only when it defines them; otherwise the
			// labels are cleared.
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
			
			// "0" selects the retail price and "1" to "5" select sale1 to sale5; any other value
			// leaves the previously shown price in place.
			if(prov_pricetype.equals("0")){
				tv_unitPrice.setText(retailsale);
			}else if(prov_pricetype.equals("1")){
				tv_unitPrice.setText(sale1);
			}else if(prov_pricetype.equals("2")){
				tv_unitPrice.setText(sale2);
			}else if(prov_pricetype.equals("3")){
				tv_unitPrice.setText(sale3);
			}else if(prov_pricetype.equals("4")){
				tv_unitPrice.setText(sale4);
			}else if(prov_pricetype.equals("5")){
				tv_unitPrice.setText(sale5);
			}
			
			
			//根据单价，及对应的折扣来自动计算折后价
			String price2 = tv_unitPrice.getText().toString();
			String discount2 = et_discount.getText().toString();
			if(!TextUtils.isEmpty(price2) && !TextUtils.isEmpty(discount2)){
				// A unit price written as 0, 0.0 or 0.00 counts as zero, and the discounted price
				// is left blank for the user to type. Otherwise it is unit price times discount
				// with one decimal digit, e.g. 50 and 0.9 give 45.
				if(price2.equals("0") || price2.equals("0.0") || price2.equals("0.00")){
					et_discPrice.setText("");
				}else{
					//折前价            折扣             小数点后几位
					String disPrice = ArithUtils.mul(price2, discount2, 1);
					et_discPrice.removeTextChangedListener(this);
					et_discPrice.setText(disPrice);
					et_discPrice.addTextChangedListener(this);
				}
			}
			
			//根据设置条件，判断是否自动切换销售类型和计算实际折扣
			if(!TextUtils.isEmpty(qxpublic) && qxpublic.charAt(2) == '1'){
				// The snapshot is taken before the task can overwrite price and discount. The task
				// runs only when a sale type, a customer and a ware are all known.
				finalPrice = tv_unitPrice.getText().toString();//这两个数据是保存为最终可用的数据，以备假如查询后台没有数据时候，这两个数据来在其中的一个字段提供数据
				finalDiscount = et_discount.getText().toString();
				if(!TextUtils.isEmpty(saleId) && !TextUtils.isEmpty(custid) && !TextUtils.isEmpty(wareId)){
					new GetRecentlyTask().execute();
				}
			}
			break;
		case 2://选择颜色处理
			// A new color does not clear the size, so stock is fetched again only when a size is
			// picked again.
			Color color = (Color) data.getSerializableExtra("color");
			
			colorId = color.getColorId();
			colorName = color.getColorName();

			tv_color.setText(colorName);
			break;
		case 3://选择尺码处理方式
			
			Size size = (Size) data.getSerializableExtra("size");

			sizeId = size.getSizeId();
			sizeName = size.getSizeName();

			// Stock is fetched only when account, shop, ware, color and size ids are all
			// non-empty. A missing ware, color or size also clears the chosen size, so it must be
			// picked again after the earlier choices.
			tv_size.setText(sizeName);
			
			//得出当用户点击条目的时候，从listview中获取的尺码id，然后去传给后台拿到库存
			if(accid != null && !accid.equals("")){
				if(houseid != null && !houseid.equals("")){
					if(wareId != null && !wareId.equals("")){
						if(colorId != null && !colorId.equals("")){
							if(sizeId != null && !sizeId.equals("")){
								
								getBookamt();
								
							}else{
								Toast.makeText(this, "尺码为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
								tv_size.setText("");
								sizeId = null;
							}
						}else{
							Toast.makeText(this, "颜色为空，请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
							tv_size.setText("");
							sizeId = null;
						}
					}else{
						Toast.makeText(this, "商品为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
						tv_size.setText("");
						sizeId = null;
					}
				}else{
					Toast.makeText(this, "店铺信息为空,请返回上个界面重新选择店铺进入此界面！", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(this, "accid为空,获取accid失败！", Toast.LENGTH_SHORT).show();
			}
			
			
			
			break;
		case 4://选择销售类型
			
			// A new sale type can change the customer's recent price, so the lookup that follows a
			// ware change is repeated here.
			Salecode salecode = (Salecode) data.getSerializableExtra("salecode");
			saleId = salecode.getSaleid();
			saleName = salecode.getSalename();
			tv_xiaoshouleixing.setText(saleName);
			
			//根据设置条件，判断是否自动切换销售类型和计算实际折扣
			if(!TextUtils.isEmpty(qxpublic) && qxpublic.charAt(2) == '1'){
				finalPrice = tv_unitPrice.getText().toString();//这两个数据是保存为最终可用的数据，以备假如查询后台没有数据时候，这两个数据来在其中的一个字段提供数据
				finalDiscount = et_discount.getText().toString();
				if(!TextUtils.isEmpty(saleId) && !TextUtils.isEmpty(custid) && !TextUtils.isEmpty(wareId)){
					new GetRecentlyTask().execute();
				}
			}
			break;
		case 6://跳到收银台，把当前在编辑界面的销售单据关闭了
			setResult(6);//把结果码发送回前一个页面
			finish();
			break;
		}
	}
	
	
	/**
	 * The branch is chosen by the focused view, not by s, because one watcher is attached to three
	 * fields; s is the text of the field that fired. Worked flow: with unit price 50 and discount
	 * 0.9, typing quantity 3 gives a discounted price of 45 and a total of 135.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		View rootview = getWindow().getDecorView();
		// If code set a field while its watcher was attached, the text would be handled under the
		// focused field's branch. That is why the other methods detach the watcher around setText.
		int focusId = rootview.findFocus().getId();
		
		if(focusId == et_totalNumber.getId()){
			//数量编辑框，监听数量变化，实时响应后边的变化
			String unitPrice = tv_unitPrice.getText().toString();
			String discount = et_discount.getText().toString();
			if(TextUtils.isEmpty(str)){
				et_totalMoney.setText("");
			}else{
				if(!str.contains("-")){
					//设置能输入最大的字符
					Editable editable = et_totalNumber.getText();
					int len = editable.length();   
					
					// The quantity is capped at five characters unless it contains a minus sign. A
					// sixth digit typed after 12345 is cut back to 12345, and the cursor is
					// clamped to the new length.
					if(len > 5){      
						int selEndIndex = Selection.getSelectionEnd(editable);      
						String mStr = editable.toString();
						String newStr = mStr.substring(0, 5);      
						et_totalNumber.setText(newStr);      
						editable = et_totalNumber.getText();      
						 
						int newLen = editable.length();      
						if(selEndIndex > newLen){      
							selEndIndex = editable.length();      
						}      
						Selection.setSelection(editable, selEndIndex);           
					}
				}
				// The total is computed only when there is a unit price and a usable discount. A
				// lone "+" or "-" in quantity, a discount of "." or a discount starting with a
				// sign is left unparsed until more is typed.
				if(!TextUtils.isEmpty(unitPrice) && !TextUtils.isEmpty(discount) && !discount.equals(".") && !str.equals("+") && !str.equals("-") && discount.charAt(0) != '+' && discount.charAt(0) != '-'){
					// With a zero unit price the discount cannot set the price, so the total is
					// the typed discounted price times quantity, with a blank price taken as 0.
					if(unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")){
						String disPrice = et_discPrice.getText().toString();
						if(TextUtils.isEmpty(disPrice)){
							disPrice = "0";
						}
						String b1 = ArithUtils.mul(disPrice, str, 2);
						et_totalMoney.setText(b1);
					}else{
						//折后价
						String disPrice = ArithUtils.mul(unitPrice, discount, 1);
						//首先禁用监听器
						et_discPrice.removeTextChangedListener(this);
						//再设值
						et_discPrice.setText(disPrice);
						//打开监听器
						et_discPrice.addTextChangedListener(this);
						
						//1。折后价
						//2。数量str
						//总金额
						String b1 = ArithUtils.mul(disPrice, str, 2);
						et_totalMoney.setText(b1);
					}
				}
			}
		}else if(focusId == et_discount.getId()){
			//折扣编辑框，监听数值变化，实时响应折后价和总金额
			String totalNumber = et_totalNumber.getText().toString();
			// Editing the discount refreshes the discounted price, and the total too when a
			// quantity exists; nothing happens until the ware has a unit price.
			String unitPrice = tv_unitPrice.getText().toString();
			if(!TextUtils.isEmpty(unitPrice)){
				if(TextUtils.isEmpty(str) || str.equals(".")){
					et_totalMoney.setText("");
					
				}else{
					//当折扣以“.”开头时，提示并清空
					
					if(str.charAt(0) == '.' || str.equals("+") || str.equals("-")){
						// A discount starting with '.' or a lone sign is refused and the box
						// cleared. That clear fires this branch again with empty text, which
						// blanks the total.
						Toast.makeText(this, "请输入正确的商品折扣格式！", Toast.LENGTH_SHORT).show();
						et_discount.setText("");
					}else{
						//希望折扣不能超过10
						if(Float.parseFloat(ArithUtils.sub(str, "10")) > 0){
							// A discount is refused when ArithUtils.sub(str, "10") is positive,
							// e.g. 12 gives 2; exactly 10 is accepted.
							Toast.makeText(this, "请输入小于10的折扣", Toast.LENGTH_SHORT).show();
							et_discount.setText("");
						}else{
							if(unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")){
								et_discPrice.setText("");
							}else{
								
								//折扣变化，折后价也跟着变了所以需要，先禁用监听器，再设值
								et_discPrice.removeTextChangedListener(this);
								//折后价
								String disPrice = ArithUtils.mul(unitPrice, str, 1);
								et_discPrice.setText(disPrice);//再继续保持监听器打开状态
								et_discPrice.addTextChangedListener(this);
								
								//总金额开始计算
								if(!TextUtils.isEmpty(totalNumber)){
									if(totalNumber.equals("+") || totalNumber.equals("-")){
										Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
										et_totalNumber.setText("");
									}else{
										//总金额
										String b1 = ArithUtils.mul(disPrice, totalNumber, 2);
										// The total keeps two decimals: a discounted price of 45
										// and quantity 3 give 135.
										et_totalMoney.setText(b1);
									}
								}
							}
						}
					}
				}
			}
			
		}else if(focusId == et_discPrice.getId()){
			// Editing the discounted price works backwards: the discount is derived from it. The
			// exception is a zero unit price, where the discount is forced to 1 and the typed
			// price alone sets the total.
			String totalNumber = et_totalNumber.getText().toString();
			String unitPrice = tv_unitPrice.getText().toString();
			if(!TextUtils.isEmpty(unitPrice)){
				if(unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")){
					et_discount.removeTextChangedListener(this);
					et_discount.setText("1");
					et_discount.addTextChangedListener(this);
					
					//把折后价清空了就默认等于0
					if(TextUtils.isEmpty(str)){
						// An emptied price counts as 0, so the total becomes zero instead of
						// keeping the old amount.
						str = "0";
					}
					//总金额
					if(TextUtils.isEmpty(totalNumber)){
						et_totalMoney.setText("");
					}else{
						if(totalNumber.equals("+") || totalNumber.equals("-")){
							Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
							et_totalNumber.setText("");
						}else{
							String b1 = ArithUtils.mul(str, totalNumber, 2);
							et_totalMoney.setText(b1);
						}
					}
				}else{
					//折后价
					if(TextUtils.isEmpty(str)){
						// Clearing the discounted price restores the default discount and blanks
						// the total.
						et_discount.removeTextChangedListener(this);
						et_discount.setText(prov_discount);
						et_discount.addTextChangedListener(this);
						et_totalMoney.setText("");
					}else{
						if(unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")){
							//总金额开始计算
							if(TextUtils.isEmpty(totalNumber)){
								et_totalMoney.setText("");
							}else{
								if(totalNumber.equals("+") || totalNumber.equals("-")){
									Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
									et_totalNumber.setText("");
								}else{
									//根据折后价来算总金额
									String b1 = ArithUtils.mul(str, totalNumber, 2);
									et_totalMoney.setText(b1);
								}
							}
						}else{
							// The discount is the typed price divided by the unit price, e.g. 45
							// over 50 gives 0.9. The watcher stays detached until after setText on
							// both paths, so neither the refusal nor the new value reenters this
							// method.
							et_discount.removeTextChangedListener(this);
							//根据折后价和单价算出折扣
							String discount = ArithUtils.div(str, unitPrice);
							//判断折扣是否超过10
							if(Float.parseFloat(ArithUtils.sub(discount, "10")) > 0){
								// A derived discount above 10 means the typed price is more than
								// ten times the unit price. The discount is cleared, but the typed
								// price stays.
								Toast.makeText(this, "请输入小于10的折扣", Toast.LENGTH_SHORT).show();
								et_discount.setText("");
								et_discount.addTextChangedListener(this);
							}else{
								et_discount.setText(discount);
								et_discount.addTextChangedListener(this);
								
								//总金额开始计算
								if(TextUtils.isEmpty(totalNumber)){
									et_totalMoney.setText("");
								}else{
									if(totalNumber.equals("+") || totalNumber.equals("-")){
										Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
										et_totalNumber.setText("");
									}else{
										//根据折后价来算总金额
										String b1 = ArithUtils.mul(str, totalNumber, 2);
										et_totalMoney.setText(b1);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 获取库存；
	 */
	private void getBookamt() {
		
		// Runs the stock query on a new thread. The loading dialog is shown first and dismissed on
		// every outcome, and all view changes go through runOnUiThread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				showProgressBar();
				
				key = SingatureUtil.getSingature(epid);//获取签名
				// The query carries account, shop, ware, color and size ids, with the signature
				// appended last.
				final String path = Constants.HOST+"action=getwaresum&accid="+accid+"&houseid="+houseid+"&wareid="+wareId+"&colorid="+colorId+"&sizeid="+sizeId+key;
				URI uri = URI.create(path);
				try {
					String result = HttpUtils.get(uri);
					JSONObject json = new JSONObject(result);
					
					// A reply whose text contains "syserror" anywhere is shown as a server prompt.
					// Any other reply must carry AMOUNT, or the JSON exception falls into the
					// network error branch.
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								ShowDialog.showPromptDialog(WareDistributionmAddActivity.this,accid,accname,
										syserror);
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}else{
						final String amount = json.getString("AMOUNT");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								//设置居中显示
								Toast toast = Toast.makeText(getApplicationContext(), "剩余库存:"+amount, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);//设置相对于父布局居中
								toast.show();
								
								// The stock amount also becomes the quantity hint, so it stays
								// visible after the toast fades.
								et_totalNumber.setHint(amount);
							}
						});
					}
					
				} catch (Exception e) {
					// Any failure, including a malformed reply, is reported to the user as a
					// network problem.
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
	 * 保存
	 * @param mode 区分保存标志
	 */
	private void save(int mode) {
		
		// Field texts are read on the UI thread before the worker starts, and the worker posts
		// these captured values. disPrice is kept in the field, where the form list reads it.
		String wareNo = et_huohao.getText().toString();
		String colorname = tv_color.getText().toString();
		String sizename = tv_size.getText().toString();
		final String totalNumber = et_totalNumber.getText().toString();
		final String unitPrice = tv_unitPrice.getText().toString();
		tv_wareUnit.getText().toString();
		final String discount = et_discount.getText().toString();
		String totalMoney = et_totalMoney.getText().toString();
		String goodsSalesType = tv_xiaoshouleixing.getText().toString();
		disPrice = et_discPrice.getText().toString();
		
		// Every mode other than 3 checks the fields in this order and stops at the first problem.
		if(mode != 3){
			if(TextUtils.isEmpty(wareNo)){
				Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
				return;
			}else if(!wareNo.equalsIgnoreCase(wareno)){
				// A code typed but not yet looked up is looked up first, as leaving its box does,
				// and the next tap saves it. Case is not compared, as the lookup shows the server's.
				onFocusChange(et_huohao, false);
				return;
			}else if(TextUtils.isEmpty(colorname)){
				Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(sizename)){
				Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(goodsSalesType)){
				Toast.makeText(this, "请选择销售类型", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")){
				Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(unitPrice)){
				Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(discount)){
				Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(disPrice)){
				Toast.makeText(this, "请输入折后价", Toast.LENGTH_SHORT).show();
				return;
			}else if(TextUtils.isEmpty(totalMoney)){
				Toast.makeText(this, "总金额不可为空", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		/**
		 * 	 新增明细
		 * @param wareid				商品id
		 * @param colorid				颜色id
		 * @param sizeid				尺码id
		 * @param amount				数量
		 * @param price0				单价
		 * @param price					实价
		 * @param discount				实折扣
		 * @param curr					实付金额
		 * @param saleid				销售类型
		 */
		new Thread(new Runnable() {
			// Holds the server's msg: on failure it is the text shown to the user, and when
			// parsing fails it is logged.
			String id = null;
			@Override
			public void run() {
				
				showProgressBar();
				
				key = SingatureUtil.getSingature(epid);//获取签名
				
				// The note number and operator name travel in the query string, and the line
				// details in the posted form. The name is passed through Uri.encode so any
				// characters survive the query string.
				final String path = Constants.HOST+"action=addwarepeim&accid="+accid+"&noteno="+noteNumber+"&lastop="+Uri.encode(epname)+key;
				URI uri = URI.create(path);
				
				// Form fields are the ware, color and size ids, quantity, unit price, discounted
				// price, discount, total and sale type id.
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("TXT_wareid",wareId));
				formparams.add(new BasicNameValuePair("TXT_colorid",colorId));
				formparams.add(new BasicNameValuePair("TXT_sizeid",sizeId));
				formparams.add(new BasicNameValuePair("TXT_amount",totalNumber));
				formparams.add(new BasicNameValuePair("TXT_price0",unitPrice));
				formparams.add(new BasicNameValuePair("TXT_price",disPrice));
				formparams.add(new BasicNameValuePair("TXT_discount",discount));
				formparams.add(new BasicNameValuePair("TXT_curr",totalMoney));
				formparams.add(new BasicNameValuePair("TXT_saleid",saleId));
				
				try {
					String result = HttpUtils.post(uri,formparams);
					JSONObject json = new JSONObject(result);
					
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareDistributionmAddActivity.this,accid,accname,
										syserror);
							}
						});
					}else{
						// result 1 means saved, and any other value shows msg. A missing or
						// non-numeric result throws and is reported as a network problem.
						int result_Int = Integer.parseInt(json.getString("result"));
						id = json.getString("msg");
						if(result_Int == 1){
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {		
									
									LoadingDialog.setLoadingDialogDismiss(dialog);

									//数量框，设为null,取消字符串监听
									et_totalNumber.removeTextChangedListener(WareDistributionmAddActivity.this);
									// The quantity is cleared with its watcher detached; clearing
									// it while it has focus would otherwise run the quantity
									// branch.
									et_totalNumber.setText("");
									et_totalNumber.addTextChangedListener(WareDistributionmAddActivity.this);
									et_totalMoney.setText("");
									tv_size.setText("");
									
									if(dialog != null && dialog.isShowing()){
										dialog.cancel();
										dialog = null;
									}
									
								}
							});
							// After a successful save, the note screen is started and this screen
							// finishes.
							Intent it6 = new Intent(WareDistributionmAddActivity.this,WareDistributionAddActivity.class);
							startActivity(it6);
							finish();
						}else{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// On a refused save, the server's msg is shown as is and the
									// form is left untouched for correction.
									Toast.makeText(WareDistributionmAddActivity.this, ""+id, Toast.LENGTH_SHORT).show();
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
							
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
					Log.v("info", ".....json解析出现问题....."+id);
				}
			}
		}).start();
	}

	/**
	 * 监听货号，快速编辑的时候，无需绕道help界面，便可直接知道商品的名称、单位价等信息
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only losing focus triggers a lookup. wareno takes the typed text before the request, so
		// onClick and save treat that code as already looked up. An empty box starts no request
		// and leaves the last wareId in place.
		if(!hasFocus){
			wareno = et_huohao.getText().toString();
			
			if(!TextUtils.isEmpty(wareno)){
				getWareInfo();
			}
		}
	}

	
	/**
	 * 根据后台获取完整的商品信息
	 */
	private void getWareInfo() {
		
		// Fetches the ware matching wareno and fills every id and price. Ids and prices are
		// written on the worker thread, and labels on the UI thread.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				key = SingatureUtil.getSingature(epid);//获取签名
				showProgressBar();
				// fieldlist names the columns wanted, and the ware code is URI-encoded; the
				// reply's keys are read below in upper case.
				String path = Constants.HOST+"action=getwarecodebyno&accid="+accid+key+"&wareno="+Uri.encode(wareno)+"&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.sale1,a.sale2,a.sale3,a.sale4,a.sale5,a.colorid0,a.sizeid0,d.colorname,e.sizename";
				try {
					URI uri = URI.create(path);
					String result = HttpUtils.get(uri);
					JSONObject json = new JSONObject(result);
					
					if(json.toString().contains("syserror")){
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(WareDistributionmAddActivity.this,accid,accname,
										syserror);
							}
						});
					}else{
						int total = Integer.parseInt(json.getString("total"));
						if(total >= 1){
							JSONArray rows = json.getJSONArray("rows");
							// When several rows match, only the first is used.
							JSONObject obj = rows.getJSONObject(0);
							wareId = obj.getString("WAREID");
							final String wareno = obj.getString("WARENO");
							final String warename = obj.getString("WARENAME");
							final String units = obj.getString("UNITS");
							retailsale = obj.getString("RETAILSALE");
							entersale = obj.getString("ENTERSALE");
							sale1 = obj.getString("SALE1");
							sale2 = obj.getString("SALE2");
							sale3 = obj.getString("SALE3");
							sale4 = obj.getString("SALE4");
							sale5 = obj.getString("SALE5");
							// The default color and size are taken only when the row text mentions
							// their ids. Otherwise the earlier colorId, colorName, sizeId and
							// sizeName stay and are shown below.
							if(obj.toString().contains("COLORID0")){
								colorId = obj.getString("COLORID0");
								colorName = obj.getString("COLORNAME");
							}
							if(obj.toString().contains("SIZEID0")){
								sizeId = obj.getString("SIZEID0");
								sizeName = obj.getString("SIZENAME");
							}
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									
									if(prov_pricetype.equals("0")){
										tv_unitPrice.setText(retailsale);
									}else if(prov_pricetype.equals("1")){
										tv_unitPrice.setText(sale1);
									}else if(prov_pricetype.equals("2")){
										tv_unitPrice.setText(sale2);
									}else if(prov_pricetype.equals("3")){
										tv_unitPrice.setText(sale3);
									}else if(prov_pricetype.equals("4")){
										tv_unitPrice.setText(sale4);
									}else if(prov_pricetype.equals("5")){
										tv_unitPrice.setText(sale5);
									}
									
									// The local wareno shadows the field, so the box shows the
									// server's code while the field keeps the typed text.
									et_huohao.setText(wareno);
									tv_wareName.setText(warename);
									tv_wareUnit.setText(units);
									// The listener is detached here, so the reset is not read as a
									// typed value by whichever watched field holds focus.
									et_discount.removeTextChangedListener(WareDistributionmAddActivity.this);
									et_discount.setText(prov_discount);
									et_discount.addTextChangedListener(WareDistributionmAddActivity.this);
									
									
									et_totalMoney.setText("");
									
									tv_color.setText(colorName);
									tv_size.setText(sizeName);
									
									if(dialog.isShowing()){
										dialog.dismiss();
									}
									
									// The discounted price is seeded from the default discount, as
									// in onActivityResult case 1, and left blank for a zero price.
									String unitPrice = tv_unitPrice.getText().toString();
									//当价格为零情况
									if(unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")){
										et_discPrice.setText("");
									}else if(!TextUtils.isEmpty(unitPrice) && !TextUtils.isEmpty(prov_discount)){
										et_discPrice.removeTextChangedListener(WareDistributionmAddActivity.this);
										et_discPrice.setText(ArithUtils.mul(unitPrice, prov_discount, 1));
										et_discPrice.addTextChangedListener(WareDistributionmAddActivity.this);
									}
									
									//根据设置条件，判断是否自动切换销售类型和计算实际折扣
									if(!TextUtils.isEmpty(qxpublic) && qxpublic.charAt(2) == '1'){
										finalPrice = tv_unitPrice.getText().toString();//这两个数据是保存为最终可用的数据，以备假如查询后台没有数据时候，这两个数据来在其中的一个字段提供数据
										finalDiscount = et_discount.getText().toString();
										if(!TextUtils.isEmpty(saleId) && !TextUtils.isEmpty(custid) && !TextUtils.isEmpty(wareId)){
											new GetRecentlyTask().execute();
										}
									}
								}
							});
						}else{
							// Cleared so save looks the code up again rather than keep the last ware.
							wareno = null;
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(WareDistributionmAddActivity.this, "无此商品货号记录", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("info", ".....json解析出现问题.....");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * 加载dialog
	 */
	public void showProgressBar(){
		// 显示加载框
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// An existing dialog is reused; when the field is null, as GetRecentlyTask leaves
				// it, a fresh dialog is created.
				if(dialog != null){
					dialog.show();
				}else{
					dialog = LoadingDialog.getLoadingDialog(WareDistributionmAddActivity.this);
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Fetches the price, discount and discounted price last used for this customer, ware and sale
	 * type, and fills the form with them. A null result restores the finalPrice and finalDiscount
	 * snapshot instead.
	 */
	class GetRecentlyTask extends AsyncTask<String,Void,String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			
			// Dismissing and nulling the dialog here means the next showProgressBar builds a new
			// one.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			
			// With no recent sale, the snapshot is restored and the discounted price and total are
			// recomputed, e.g. 50 and 0.9 give 45, then quantity 3 gives 135. The recompute is
			// skipped when the unit price is zero or blank.
			if(result == null){
				tv_unitPrice.setText(finalPrice);
				et_discount.removeTextChangedListener(WareDistributionmAddActivity.this);
				et_discount.setText(finalDiscount);
				et_discount.addTextChangedListener(WareDistributionmAddActivity.this);
				
				//单价
				String unitPrice = tv_unitPrice.getText().toString();
				if(TextUtils.isEmpty(unitPrice)){
					unitPrice = "0";
				}
				//如果商品没找到怎么办：判断单价不是零的情况下才算
				if(!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")){
					String disPrice = ArithUtils.mul(unitPrice, finalDiscount, 1);
					et_discPrice.removeTextChangedListener(WareDistributionmAddActivity.this);
					et_discPrice.setText(disPrice);
					et_discPrice.addTextChangedListener(WareDistributionmAddActivity.this);
					
					String amount = et_totalNumber.getText().toString();
					if(!TextUtils.isEmpty(amount)){
						if(!amount.equals("-")){
							et_totalMoney.setText(ArithUtils.mul(disPrice, amount, 2));
						}
					}
				}
			}else{
				// Each of the three values replaces the form only when it is not "0". E.g. PRICE0
				// 80, DISCOUNT 0 and PRICE 72 keep the current discount and set unit price 80 and
				// discounted price 72; with quantity 2 the total becomes 144.
				String price0 = result[0];
				String discount = result[1];
				String price = result[2];
				
				if(!price0.equals("0")){
					tv_unitPrice.setText(price0);
				}
				if(!discount.equals("0")){
					et_discount.removeTextChangedListener(WareDistributionmAddActivity.this);
					et_discount.setText(discount);
					et_discount.addTextChangedListener(WareDistributionmAddActivity.this);
				}
				if(!price.equals("0")){
					et_discPrice.removeTextChangedListener(WareDistributionmAddActivity.this);
					et_discPrice.setText(price);
					et_discPrice.addTextChangedListener(WareDistributionmAddActivity.this);
				}
				
				// The total is recomputed only from the returned price, and a quantity of just "-"
				// is skipped.
				String amount = et_totalNumber.getText().toString();
				if(!TextUtils.isEmpty(amount)){
					if(!amount.equals("-")){
						if(!price.equals("0")){
							et_totalMoney.setText(ArithUtils.mul(price, amount, 2));
						}
					}
				}
			}
		}

		/**
		 * Runs on the task's worker thread. showProgressBar only posts to the UI thread, so the
		 * dialog appears while the request is already under way.
		 */
		@Override
		protected String[] doInBackground(String... params) {
			
			key = SingatureUtil.getSingature(epid);//获取签名
			showProgressBar();
			// The query carries account, ware, customer and sale type ids plus the encoded
			// operator name and the signature.
			String path = Constants.HOST+"action=getwareoutnearsale&accid="+accid+"&wareid="+wareId+"&custid="+custid+"&saleid="+saleId+"&lastop="+Uri.encode(epname)+key;
			try {
				URI uri = URI.create(path);
				String result = HttpUtils.get(uri);
				JSONObject json = new JSONObject(result);
				// ss stays null after a server error or a result other than 1, which onPostExecute
				// treats as no recent sale.
				String[] ss = null;
				if(json.toString().contains("syserror")){
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							ShowDialog.showPromptDialog(WareDistributionmAddActivity.this,accid,accname,
									syserror);

						}
					});
				}else{
					int result_ = Integer.parseInt(json.getString("result"));
					if(result_ == 1){
						String price0 = json.getString("PRICE0");
						String discount = json.getString("DISCOUNT");
						String price = json.getString("PRICE");
						ss = new String[]{price0,discount,price};
					}
				}
				return ss;
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("info", ".....json解析出现问题.....");
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				// A failed request also yields null, so after the network message the snapshot is
				// restored as well.
				return null;
			}
		}
	}

}
