/*
 * Shows one detail line of a note so it can be viewed, edited or deleted; the line is picked by
 * the wareinmid extra and the note number. On create it reads the session and permission values
 * and the intent extras, then lays out the form: read-only when statetag is "1", with the price
 * rows hidden unless the permission string allows them. MyTask then loads the stored line from the
 * server and fills the form. The ware code, color and size come from helper screens through
 * onActivityResult, or from a server lookup in getWareInfo when the code field loses focus, and
 * afterTextChanged keeps discount, discounted price and total in step as the user types. save and
 * delete call the server on worker threads, share one loading dialog through showProgressBar, and
 * report to the list screen with broadcasts that carry the row position.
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
import android.view.MotionEvent;
import android.view.View;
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
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.Wareinm;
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
 * 商品明细
 * 
 */
public class WareinmModiActivity extends BaseActivity implements
		View.OnTouchListener, View.OnFocusChangeListener {

	private TextView tv_title, tv_color, tv_size, tv_wareName, tv_wareUnit,
			tv_unitPrice;
	private EditText et_huohao, et_totalNumber, et_discount, et_totalMoney,
			et_discPrice;
	private RelativeLayout re_color, re_size, re_discount, re_unitPrice,
			re_totalMoney, re_disPrice;
	private Button btn_save, btn_delete;
	private LinearLayout linear_button;
	private CheckBox cb_updatePrice;
	private ImageView iv_color, iv_size;
	private ImageButton imgBtn_back, imgBtn_warenumber;
	/**
	 * Session values copied from MainActivity, intent extras, and the ware, color and size
	 * currently chosen; wareno holds the code last confirmed by a lookup, which save and the color
	 * and size taps compare with the text in et_huohao.
	 */
	private String key, accname, accid, epname, epid, noteNumber, sizeId,
			sizeName, entersale, colorId, disPrice, noteID, wareId, wareno,retailsale,
			wareName, colorName, provid, prov_discount, prov_pricetype, qxpublic, wareinmid, 
			statetag;

	/**
	 * From the "note" extra: index 0 is copied to noteID and index 1 to noteNumber, which every
	 * request sends as noteno.
	 */
	private String[] note;

	/**
	 * Starts as the "wareinm" extra and is replaced by the line MyTask loads, or by null when that
	 * load fails.
	 */
	private Wareinm wareinms;

	/**
	 * Shared loading dialog: showProgressBar reshows it or creates it, and most completion
	 * handlers cancel it and set it back to null so the next call builds a new one.
	 */
	private Dialog dialog;
	/** 是否选中"是否同时更新所有单据该商品价格"标签 */
	private boolean isChecked;
	/** 记录当前商品在List集合中位置 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wareinm_modi);
		// Order matters: initView binds the views that setListener registers on, and MyTask fills
		// them once the server answers.
		initView();
		setListener();
		new MyTask().execute();
	}

	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		qxpublic = MainActivity.qxpublic;
		
		Intent it = getIntent();
		// The note array must hold at least two entries, since both are read below.
		note = it.getStringArrayExtra("note");
		prov_discount = it.getStringExtra("prov_discount");
		prov_pricetype = it.getStringExtra("prov_pricetype");
		provid = it.getStringExtra("provid");
		it.getStringExtra("flag");
		statetag = it.getStringExtra("statetag");

		// Falls back to 0 when absent; the value is sent back unchanged in the update and delete
		// broadcasts so the receiver knows which row changed.
		position = it.getIntExtra("position", 0);
		noteID = note[0];
		noteNumber = note[1];
		wareinms = (Wareinm) it.getSerializableExtra("wareinm");
		wareinmid = it.getStringExtra("wareinmid");

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_color = (TextView) findViewById(R.id.tv_wareinmmodi_color);
		tv_size = (TextView) findViewById(R.id.tv_wareinmmodi_size);
		tv_wareName = (TextView) findViewById(R.id.tv_wareinmmodi_warename);
		tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmmodi_wareunit);
		et_huohao = (EditText) findViewById(R.id.et_wareinmmodi_huohao);
		et_totalNumber = (EditText) findViewById(R.id.et_wareinmmodi_number);
		tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmmodi_unitPrice);
		et_discount = (EditText) findViewById(R.id.et_wareinmmodi_discount);
		et_totalMoney = (EditText) findViewById(R.id.et_wareinmmodi_totalMoney);
		linear_button = (LinearLayout) findViewById(R.id.linear_button_two);
		et_discPrice = (EditText) findViewById(R.id.et_wareinmmodi_discount_price);
		re_disPrice = (RelativeLayout) findViewById(R.id.re_wareinmmodi_discount_price);
		// The discounted price row starts visible and is hidden below when the permission string
		// does not allow prices.
		re_disPrice.setVisibility(View.VISIBLE);

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		imgBtn_warenumber = (ImageButton) findViewById(R.id.img_modi_huohao);
		btn_save = (Button) findViewById(R.id.btn_wareinmmodi_save);
		btn_delete = (Button) findViewById(R.id.btn_wareinmmodi_delete);
		re_color = (RelativeLayout) findViewById(R.id.re_modi_color);
		re_size = (RelativeLayout) findViewById(R.id.re_modi_size);
		// 隐藏折扣
		re_discount = (RelativeLayout) findViewById(R.id.re_wareinm_discount);
		// 隐藏单价
		re_unitPrice = (RelativeLayout) findViewById(R.id.re_wareinm_modi_price);
		// 隐藏金额
		re_totalMoney = (RelativeLayout) findViewById(R.id.re_wareinm_modi_money);

		cb_updatePrice = (CheckBox) findViewById(R.id.cb_wareinm_modi_updateSamePrice);
		cb_updatePrice.setVisibility(View.VISIBLE);
		// With no permission string, all four price rows are hidden and the rest of the setup is
		// skipped, including the read-only mode and the color and size arrow images.
		if (qxpublic == null) {
			re_discount.setVisibility(View.GONE);
			re_unitPrice.setVisibility(View.GONE);
			re_totalMoney.setVisibility(View.GONE);
			re_disPrice.setVisibility(View.GONE);

		} else {
			// Only a '1' at index 20 of the permission string keeps the discount, unit price,
			// total and discounted price rows visible.
			if (qxpublic.charAt(20) != '1') {
				re_discount.setVisibility(View.GONE);
				re_unitPrice.setVisibility(View.GONE);
				re_totalMoney.setVisibility(View.GONE);
			    re_disPrice.setVisibility(View.GONE);
			}

			iv_color = (ImageView) findViewById(R.id.img_wareinm_modi_color);
			iv_size = (ImageView) findViewById(R.id.img_wareinm_modi_size);
			// The discount starts at the prov_discount extra; MyTask later overwrites it with the
			// stored discount.
			et_discount.setText(prov_discount);
			// statetag "1" makes the screen browse-only: every input is disabled and the buttons
			// are disabled and hidden, so neither save nor delete can be reached.
			if (statetag.equals("1")) {
				tv_title.setText("浏览商品");
				et_huohao.setEnabled(false);
				imgBtn_warenumber.setEnabled(false);
				re_color.setEnabled(false);
				re_size.setEnabled(false);
				et_totalNumber.setEnabled(false);
				et_totalMoney.setEnabled(false);
				et_discount.setEnabled(false);
				et_discPrice.setEnabled(false);
				btn_delete.setEnabled(false);
				btn_save.setEnabled(false);
				tv_unitPrice.setEnabled(false);

				imgBtn_warenumber.setVisibility(View.GONE);
				iv_color.setVisibility(View.GONE);
				iv_size.setVisibility(View.GONE);
				btn_save.setVisibility(View.GONE);
				btn_delete.setVisibility(View.GONE);
				cb_updatePrice.setEnabled(false);
				linear_button.setVisibility(View.GONE);
			} else {
				tv_title.setText("更新商品");
			}
			
		    // The total is never typed here; afterTextChanged derives it from the number and the
		    // discounted price.
		    et_totalMoney.setEnabled(false);	
			
		}
	}

	private void setListener() {
		// The activity itself is the click listener and the text watcher; onClick dispatches by
		// view id, and afterTextChanged dispatches by the focused view.
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		re_color.setOnClickListener(this);
		re_size.setOnClickListener(this);
		imgBtn_warenumber.setOnClickListener(this);
		//折扣价格
		et_discPrice.addTextChangedListener(this);
		et_discPrice.setFilters(new InputFilter[] { new MyInputFilter() });
		// 数量
		et_totalNumber.addTextChangedListener(this);
		// 折扣
		et_discount.addTextChangedListener(this);
		// 货号
		et_huohao.setOnFocusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		// Opens the ware code helper with the typed code and provid; the chosen code comes back
		// through onActivityResult with result code 1.
		case R.id.img_modi_huohao:
			String wareno = et_huohao.getText().toString();
			Intent warecodeIntent = new Intent(this, WarecodeHelpActivity.class);
			warecodeIntent.putExtra("wareno", wareno);
			warecodeIntent.putExtra("provid", provid);
			warecodeIntent.putExtra("isVisible", true);
			startActivityForResult(warecodeIntent, 0);
			break;
		case R.id.re_modi_color:

			String wareno1 = et_huohao.getText().toString();
			// A null wareId means no ware has been confirmed yet, so there is nothing to list
			// colors for.
			if (TextUtils.isEmpty(wareno1) || wareId == null) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			// A code typed but not yet looked up is looked up first, and the next tap opens the helper.
			} else if (!wareno1.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else {
				// The color helper lists colors for the confirmed wareId and answers with result
				// code 2.
				Intent colorIntent = new Intent(this, ColorHelpActivity.class);
				colorIntent.putExtra("wareid", wareId);
				startActivityForResult(colorIntent, 0);
			}

			break;
		case R.id.re_modi_size:
			// Same three-way check as for color; the size helper answers with result code 3.
			String wareno2 = et_huohao.getText().toString();
			if (TextUtils.isEmpty(wareno2) || wareId == null) {
				Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
			} else if (!wareno2.equalsIgnoreCase(this.wareno)) {
				onFocusChange(et_huohao, false);
			} else {
				Intent sizeIntent = new Intent(this, SizeHelpActivity.class);
				sizeIntent.putExtra("wareid", wareId);
				startActivityForResult(sizeIntent, 0);
			}
			break;
		case R.id.btn_wareinmmodi_save:
			save();
			break;
		case R.id.btn_wareinmmodi_delete:
			// Deletion starts only from the confirmation dialog.
			deleteDialog();
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every helper is started with request code 0, so the branch is chosen by the result code
		// the helper returns: 1 for a ware code, 2 for a color, 3 for a size. Any other result
		// code changes nothing.
		switch (resultCode) {
		case 1: // 货号
			// The discount is reset to prov_discount with the watcher detached, so the reset does
			// not run the focused field's recalculation; the old total is cleared because it
			// belonged to the previous ware.
			et_discount.removeTextChangedListener(this);
			et_discount.setText(prov_discount);
			et_discount.addTextChangedListener(this);
			et_totalMoney.setText("");
			WareCode warecode = (WareCode) data
					.getSerializableExtra("warecode");
			et_huohao.setText(warecode.getWareno());
			// Recording the code as confirmed lets save and the color and size taps go ahead
			// without another lookup.
			wareno = warecode.getWareno();
			wareId = warecode.getWareId();
			wareName = warecode.getWarename();
			retailsale = warecode.getRetailsale();
			entersale = warecode.getEnterSale();
			// Empty prices become "0" so the zero-price checks here and in afterTextChanged treat
			// them as zero.
			if (TextUtils.isEmpty(retailsale)){
				retailsale = "0";
			}
			if (TextUtils.isEmpty(entersale)) {
				entersale = "0";
			}
			sizeId = warecode.getSizeid0();
			colorId = warecode.getColorid0();
			colorName = warecode.getColorname();
			sizeName = warecode.getSizename();
			// The labels change only when the ware has a default color or size id; the ids
			// themselves are taken either way.
			if (!TextUtils.isEmpty(colorId))
				tv_color.setText(colorName);
			if (!TextUtils.isEmpty(sizeId))
				tv_size.setText(sizeName);
			tv_wareName.setText(wareName);
			tv_wareUnit.setText(warecode.getUnits());
			// prov_pricetype "0" shows the entersale price and "1" the retailsale price; any other
			// value leaves the previous unit price.
			if (prov_pricetype.equals("0")) {
				tv_unitPrice.setText(entersale);
			} else if (prov_pricetype.equals("1")) {
				tv_unitPrice.setText(retailsale);
			}
				
			String price = tv_unitPrice.getText().toString();
			String discount = et_discount.getText().toString();
			if (!TextUtils.isEmpty(price)){
				if (!TextUtils.isEmpty(discount)) {
					// Only the spellings "0", "0.0" and "0.00" count as zero. A non-zero price
					// gets the discounted price ArithUtils.mul(price, discount, 1), set with the
					// watcher detached; a zero price leaves it blank for the user to type.
					if (!price.equals("0") && !price.equals("0.0") && !price.equals("0.00")) {
					   String disPrice = ArithUtils.mul(price, discount, 1);
					   et_discPrice.removeTextChangedListener(this);
					   et_discPrice.setText(disPrice);
					   et_discPrice.addTextChangedListener(this);
					} else {
						et_discPrice.setText("");
					}
				}
			}
			break;
		case 2: // 颜色
			// The helper returns a Color object; its id is sent by save and its name is shown.
			Color color=(Color) data.getSerializableExtra("color");
			colorId = color.getColorId();
			colorName = color.getColorName();
			tv_color.setText(colorName);
			break;

		case 3: // 尺码
			Size size=(Size) data.getSerializableExtra("size");
			sizeId = size.getSizeId();
			sizeName = size.getSizeName();
			tv_size.setText(sizeName);
			break;
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		/*
		 * 根据当前获得焦点的编辑框（数量、折扣、折价）联动计算折扣、折价和总金额
		 */

		String text = s.toString();
		// One watcher serves three fields, so the focused view decides which field was edited.
		// Text that code sets on another field while the focus stays put arrives here as if typed
		// into the focused field, so the code detaches the watcher around such updates.
		View rootview = getWindow().getDecorView();
		int focusId = rootview.findFocus().getId();
		if (focusId == et_totalNumber.getId()) {
			String number = s.toString();

			String unitPrice;
			String discount;

			unitPrice = tv_unitPrice.getText().toString(); // 单价
			discount = et_discount.getText().toString(); // 折扣

			// Clearing the number clears the total.
			if (TextUtils.isEmpty(number)) {
				et_totalMoney.setText("");
				return;
			}
			
			// Input with a minus sign is left alone. Otherwise more than five characters are cut
			// to the first five: "123456" becomes "12345", and a cursor at 6 is moved to 5.
			if (!text.contains("-")) {
				// 数量最多保留5位
				Editable editable = et_totalNumber.getText();
				int len = editable.length();
				if(len > 5)  
                {  
                    int selEndIndex = Selection.getSelectionEnd(editable);  
                    String mStr = editable.toString();  
                    //截取新字符串   
                    String newStr = mStr.substring(0,5);  
                    // This setText fires the watcher again with the shortened text while the
                    // number field still has focus.
                    et_totalNumber.setText(newStr);  
                    editable = et_totalNumber.getText();  
                      
                    //新字符串的长度   
                    int newLen = editable.length();  
                    //旧光标位置超过字符串长度   
                    if(selEndIndex > newLen)  
                    {   
                        selEndIndex = editable.length();  
                    }  
                    //设置新光标所在的位置   
                    Selection.setSelection(editable, selEndIndex);  
                      
                }
			}

			// Nothing is computed until both the unit price and the discount are present, and a
			// bare "." or a lone sign is not yet a number.
			if (TextUtils.isEmpty(unitPrice) || TextUtils.isEmpty(discount)) {
				return;
			}

			if (discount.equals(".") || number.equals("+") || number.equals("-")) {
				return;
			}

			//判断编辑框里的字符是否由正负号组成
			if (discount.charAt(0) == '+' || discount.charAt(0) == '-') {
				return;
			}

			// A zero unit price means the discounted price is typed by hand, so the total is that
			// price times the number, with an empty price counted as "0".
			if (unitPrice.equals("0") || unitPrice.equals("0.0")
					|| unitPrice.equals("0.00")) {
				String disPrice = et_discPrice.getText().toString();
				if (TextUtils.isEmpty(disPrice)) {
					disPrice = "0";
				}
				String b1 = ArithUtils.mul(disPrice, number, 2);
				et_totalMoney.setText(b1);
				return;
			}

			// Otherwise the discounted price is recomputed from the unit price and discount with
			// the watcher detached, and the total is then ArithUtils.mul(disPrice, number, 2).
			String disPrice = ArithUtils.mul(unitPrice, discount, 1);
			et_discPrice.removeTextChangedListener(this);
			et_discPrice.setText(disPrice);
			et_discPrice.addTextChangedListener(this);
			String b1 = ArithUtils.mul(disPrice, number, 2);
			et_totalMoney.setText(b1);
			
		} else if (focusId == et_discount.getId()) {

			String unitPrice;
			unitPrice = tv_unitPrice.getText().toString(); // 单价

			if (TextUtils.isEmpty(unitPrice)) {
				return;
			}

			// An empty discount or a lone "." clears the total.
			if (TextUtils.isEmpty(text) || text.equals(".")) {
				et_totalMoney.setText("");
				return;
			}

			// A discount that starts with "." is refused and cleared; clearing it re-enters this
			// branch with empty text, which clears the total.
			if (text.charAt(0) == '.') {
				Toast.makeText(this, "请输入正确的商品折扣格式！", Toast.LENGTH_SHORT)
						.show();
				et_discount.setText("");
				return;
			}

			String result;
			// A discount is refused when ArithUtils.sub(text, "10") parses as a positive float;
			// the field is then cleared.
			result = ArithUtils.sub(text, "10");
			boolean compareData = Float.parseFloat(result) > 0;
			if (compareData) {
				Toast.makeText(this, "请输入小于10的折扣", Toast.LENGTH_SHORT).show();
				et_discount.setText("");
				return;
			}

			// With a zero unit price the discount does not drive the discounted price, which is
			// typed directly instead.
			if (unitPrice.equals("0") || unitPrice.equals("0.0")
					|| unitPrice.equals("0.00")) {
				return;
			}
			// 折扣变化时触发折价的变化
			et_discPrice.removeTextChangedListener(this);
			// Detached so this write is not handled as a discount edit; the focus is still on the
			// discount field.
			String disPrice = ArithUtils.mul(unitPrice, text, 1);
			et_discPrice.setText(disPrice);
			et_discPrice.addTextChangedListener(this);

			String number = et_totalNumber.getText().toString();
			if (TextUtils.isEmpty(number)) {
				return;
			}

			//判断输入的商品数量数字是否正确
	        if (number.equals("+") || number.equals("-")) {
	        	Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
	        	et_totalNumber.setText("");
	        	return;
	        }
	        //在商品折扣变换时触发商品总金额的变化
			String b1 = ArithUtils.mul(disPrice, number, 2);
			et_totalMoney.setText(b1);

		} else if (focusId == et_discPrice.getId()) {
			String unitPrice;
			unitPrice = tv_unitPrice.getText().toString(); // 单价

			if (TextUtils.isEmpty(unitPrice)) {
				return;
			}

			// A zero unit price fixes the discount at "1" (watcher detached), and the total
			// becomes the typed discounted price times the number, with empty input counted as
			// "0".
			if (unitPrice.equals("0") || unitPrice.equals("0.0")
					|| unitPrice.equals("0.00")) {
				et_discount.removeTextChangedListener(this);
				et_discount.setText("1");
				et_discount.addTextChangedListener(this);
				if (TextUtils.isEmpty(text)) {
					text = "0";
				}
		
				String number = et_totalNumber.getText().toString();
				if (TextUtils.isEmpty(number)) {
					et_totalMoney.setText("");
					return;
				} else {
					if (number.equals("+") || number.equals("-")) {
			        	Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
			        	et_totalNumber.setText("");
			        	return;
			        }
					String b1 = ArithUtils.mul(text, number, 2);
					et_totalMoney.setText(b1);
					return;
				}
			
			} else {
				// Clearing the discounted price restores the discount from prov_discount and
				// clears the total.
				if (TextUtils.isEmpty(text)) {
					et_discount.removeTextChangedListener(this);
				    et_discount.setText(prov_discount);
				    et_discount.addTextChangedListener(this);
				    et_totalMoney.setText("");
					return;
				} else {
					if (unitPrice.equals("0") || unitPrice.equals("0.0")
							|| unitPrice.equals("0.00")) {
						
						String number = et_totalNumber.getText().toString();
						if (TextUtils.isEmpty(number)) {
							et_totalMoney.setText("");
							return;
						} else {
							//判断输入的商品数量数字是否正确
							if (number.equals("+") || number.equals("-")) {
					        	Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
					        	et_totalNumber.setText("");
					        	return;
					        }
							String b1 = ArithUtils.mul(text, number, 2);
							et_totalMoney.setText(b1);
							return;
						}
					} else {
						// The watcher stays detached for the rest of this branch, so neither the
						// refusal nor the derived discount comes back as an edit; each exit below
						// reattaches it.
						et_discount.removeTextChangedListener(this);
						//折价变化时触发折扣的变化
						String discount = ArithUtils.div(text, unitPrice);
						String result;
						result = ArithUtils.sub(discount, "10");
						boolean compareData = Float.parseFloat(result) > 0;
						if (compareData) {
							Toast.makeText(this, "请输入小于10的折扣", Toast.LENGTH_SHORT).show();
							et_discount.setText("");
							et_discount.addTextChangedListener(this);
							return;
						}
						et_discount.setText(discount);
						et_discount.addTextChangedListener(this);

						//在商品折价变换时触发商品总金额的变化
						String number = et_totalNumber.getText().toString();
						if (TextUtils.isEmpty(number)) {
							
							et_totalMoney.setText("");
							return;
						} else {
							//判断输入的商品数量数字是否正确
							if (number.equals("+") || number.equals("-")) {
					        	Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
					        	et_totalNumber.setText("");
					        	return;
					        }
							// The total uses the discounted price exactly as typed, not a value
							// rebuilt from the derived discount.
							String b1 = ArithUtils.mul(text, number, 2);
							et_totalMoney.setText(b1);
						}

					}
				}
			}

		} 

		Log.v("totalMoney...", "......" + text + "....");
	}

	private void save() {
		String wareNo;
		String wareunit;
		String amount;
		String price;
		String discount;
		String curr;
		String warename;
		String colorname;
		String sizename;

		wareNo = et_huohao.getText().toString();
		
		warename = tv_wareName.getText().toString();
		colorname = tv_color.getText().toString();
		sizename = tv_size.getText().toString();
		amount = et_totalNumber.getText().toString();
		wareunit = tv_wareUnit.getText().toString();
		price = tv_unitPrice.getText().toString();		//商品单价
		discount = et_discount.getText().toString();	//折扣
		curr = et_totalMoney.getText().toString();
		disPrice = et_discPrice.getText().toString();	//折扣价格

		// Checks run in this order: code, confirmed lookup, color, size, a non-zero number, unit
		// price, discount, total. The first failure shows its message, and nothing is sent.
		if (TextUtils.isEmpty(wareNo)) {
			Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
			return;
		}
		// A code typed but not yet looked up is looked up first, as leaving its box does, and
		// the next tap saves it. Case is not compared, as the lookup shows the server's.
		if (!wareNo.equalsIgnoreCase(wareno)) {
			onFocusChange(et_huohao, false);
			return;
		}

		if (TextUtils.isEmpty(colorname)) {
			Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(sizename)) {
			Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
			return;
		}

		// Only the exact text "0" is refused as zero; "00" passes.
		if (TextUtils.isEmpty(amount) || amount.equals("0")) {
			Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(price)) {
			Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
			return;
		}

		if (TextUtils.isEmpty(discount)) {
			Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(curr)) {
			Toast.makeText(this, "总金额不可为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The request runs on a worker thread; every UI change goes back through runOnUiThread.
		new Thread(new Runnable() {
			private String msg;

			@Override
			public void run() {
				// A new signature for epid is made for each request and put into the query exactly
				// as SingatureUtil returns it, right after accid.
				key = SingatureUtil.getSingature(epid);
				showProgressBar();
				String url;
				// With the checkbox ticked, the same request also carries allpricechange=1.
				if (cb_updatePrice.isChecked()) {
					url = Constants.HOST
							+ "action=updatewareinmbyid&accid="
							+ accid
							+ key
							+ "&id="
							+ wareinmid
							+ "&noteno="
							+ noteNumber
							+ "&lastop="
							+ Uri.encode(epname)
							+ "&allpricechange=1"; // 是否同时更新所有单据该商品价格
				} else {
					url = Constants.HOST
							+ "action=updatewareinmbyid&accid="
							+ accid
							+ key
							+ "&id="
							+ wareinmid
							+ "&noteno="
							+ noteNumber
							+ "&lastop="
							+ Uri.encode(epname);
				}

				URI uri = URI.create(url);
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				// The ids come from MyTask, the helpers or getWareInfo; TXT_price0 carries the
				// unit price and TXT_price the discounted price.
				formparams.add(new BasicNameValuePair("TXT_wareid", wareId));
				formparams.add(new BasicNameValuePair("TXT_colorid", colorId));
				formparams.add(new BasicNameValuePair("TXT_sizeid", sizeId));
				formparams.add(new BasicNameValuePair("TXT_amount", amount));
				formparams.add(new BasicNameValuePair("TXT_price0", price));
				formparams.add(new BasicNameValuePair("TXT_price", disPrice));
				formparams.add(new BasicNameValuePair("TXT_discount", discount));
				formparams.add(new BasicNameValuePair("TXT_curr", curr));

				String responseText;
				try {
					responseText = HttpUtils.post(uri, formparams);

					JSONObject json = new JSONObject(responseText);

					String jsonText = json.toString();
					// A response whose text contains "syserror" is shown through ShowDialog, and
					// the request ends there.
					if (jsonText.contains("syserror")) {
						String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareinmModiActivity.this, accid,
										accname, syserror);
							}
						});
						return;
					}

					// A result of 1 means success; any other value shows the server's msg in a
					// toast.
					int resultNo = Integer.parseInt(json.getString("result"));
					msg = json.getString("msg");

					if (resultNo == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(WareinmModiActivity.this,
										"修改成功", Toast.LENGTH_SHORT).show();
								et_huohao.setText("");
								tv_unitPrice.setText("");
								et_totalNumber.setText("");
								et_totalMoney.setText("");
								et_discount.setText("");
								if (dialog != null && dialog.isShowing()) {
									dialog.cancel();
									dialog = null;
								}
							}
						});
						// 广播通知更新商品明细
						Wareinm wareinm = new Wareinm(wareinmid,
								noteNumber, accid, wareId, colorId, sizeId,
								amount, discount, wareunit, price, curr,
								wareNo, warename, colorname, sizename);
						// As in MyTask, the constructor's price slot holds the unit price, and
						// setPrice stores the discounted price.
						wareinm.setPrice(disPrice);
						Intent it = new Intent();
						it.setAction("action.wareinmmodi");
						it.putExtra("wareinm", wareinm);
						it.putExtra("position", position);
						// The receiver gets the row position and whether the price change was sent
						// for all notes.
						it.putExtra("isChecked", cb_updatePrice.isChecked());
						sendBroadcast(it);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The screen closes only after the broadcast has been sent.
								onBackPressed();
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareinmModiActivity.this, msg,
										Toast.LENGTH_SHORT).show();
								if (dialog != null && dialog.isShowing()) {
									dialog.cancel();
									dialog = null;
								}
							}
						});
						Log.v("info", "修改商品明细失败:" + msg);
					}

				} catch (Exception e) {
					// Network, JSON and number-parse failures all end up here with one network
					// message.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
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

	public void deleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除？");
		// The dialog cannot be dismissed by back or by an outside tap, so the user must choose 确定
		// or 取消.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// 删除商品明细
	private void delete() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				key = SingatureUtil.getSingature(epid);
				showProgressBar();
				// Delete is a GET, and the signature comes last in its query, after lastop.
				String url = Constants.HOST
						+ "action=delwareinmbyid&accid=" + accid
						+ "&id=" + wareinmid 
						+ "&noteno="
						+ noteNumber + "&lastop=" + Uri.encode(epname) + key;
				URI uri = URI.create(url);

				try {
					String responseText = HttpUtils.get(uri);
					JSONObject json = new JSONObject(responseText);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareinmModiActivity.this, accid,
										accname, syserror);
							}
						});
						return;
					}

					// As in save, a result of 1 means success; the msg field is read but not
					// shown.
					final int resultNo = Integer.parseInt(json
							.getString("result"));
					json.getString("msg");

					if (resultNo == 1) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareinmModiActivity.this,
										"删除成功", Toast.LENGTH_SHORT).show();
								if (dialog != null && dialog.isShowing()) {
									dialog.cancel();
									dialog = null;
								}
							}
						});
						// 广播通知删除商品明细
					    Intent it = new Intent();
				        it.setAction("action.wareinmdelete");
						it.putExtra("position", position);
						sendBroadcast(it);
						// finish is called from the worker thread right after the broadcast; the
						// toast and dialog cleanup are posted to the UI thread.
						finish();

					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WareinmModiActivity.this, "删除失败",
										Toast.LENGTH_SHORT).show();
								if (dialog != null && dialog.isShowing()) {
									dialog.cancel();
									dialog = null;
								}
							}
						});
						Log.v("info", "商品明细删除失败。。。。。。");
					}

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
								dialog = null;
							}
						}
					});
					Log.v("info", ".....json解析出现问题.....");
				}
			}
		}).start();

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Touching the number or the unit price clears the total so a stale amount is not kept;
		// returning false lets the touch reach the view as usual.
		switch (v.getId()) {
		case R.id.et_wareinmmodi_number:
			et_totalMoney.setText("");
			break;

		case R.id.tv_wareinmmodi_unitPrice:
			et_totalMoney.setText("");
			break;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Leaving the ware-number field with a changed number in it looks the ware up by that
		// number. The field is stored before the thread starts because the URL reads it.
		if (!hasFocus) { // 货号失去焦点时查询商品信息
			String text = et_huohao.getText().toString();
			// An unchanged code is not looked up again; getWareInfo resets wareno to null on
			// failure so the same code can be retried.
			if (!TextUtils.isEmpty(text) && !text.equals(wareno)) {
				wareno = text;
				getWareInfo();
			}
		}
	}

	private void getWareInfo() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				key = SingatureUtil.getSingature(epid);
				showProgressBar();
				// The fieldlist names the columns this lookup reads back; the row is then read
				// with upper-case keys.
				String url = Constants.HOST
						+ "action=getwarecodebyno&accid=" + accid
						+ key + "&wareno=" + Uri.encode(wareno) 
						+ "&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.colorid0,a.sizeid0,d.colorname,e.sizename";
				try {
					URI uri = URI.create(url);
					String responseText = HttpUtils.get(uri);

					JSONObject json = new JSONObject(responseText);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										WareinmModiActivity.this, accid,
										accname, syserror);
							}
						});
						return;
					}

					// A total of 1 or more takes the first row; 0 means there is no such code.
					int total = Integer.parseInt(json.getString("total"));

					if (total >= 1) {
						JSONObject obj = json.getJSONArray("rows").getJSONObject(0);
						wareId = obj.getString("WAREID");
						// This local wareno, the code as the server spells it, hides the field and
						// is copied into it on the UI thread.
						String wareno = obj.getString("WARENO");
						final String warename = obj.getString("WARENAME");
						final String units = obj.getString("UNITS");
						retailsale = obj.getString("RETAILSALE");
						entersale = obj.getString("ENTERSALE");
						// The default color and size are taken only when the row's text contains
						// those keys; otherwise the previous ids and names stay.
						if (obj.toString().contains("COLORID0")) {
							colorId = obj.getString("COLORID0");
							colorName = obj.getString("COLORNAME");
						}
						if (obj.toString().contains("SIZEID0")) {
							sizeId = obj.getString("SIZEID0");
							sizeName = obj.getString("SIZENAME");
						}
						
						if (TextUtils.isEmpty(retailsale)) {
							retailsale = "0";
						}
						if (TextUtils.isEmpty(entersale)) {
							entersale = "0";
						}
						// The fields set on this worker thread (wareId, prices, color and size)
						// are read by this UI runnable.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
								if (prov_pricetype.equals("0")) {
							     	tv_unitPrice.setText(entersale);
								} else if (prov_pricetype.equals("1")) {
									tv_unitPrice.setText(retailsale);
								}
								
							    et_huohao.setText(wareno);
								tv_wareName.setText(warename);
								// Storing the server's code completes the confirmation; setting
								// et_huohao just before does not start a lookup, because lookups
								// run only on focus loss.
								WareinmModiActivity.this.wareno = wareno;
								tv_wareUnit.setText(units);
								et_totalMoney.setText("");
								tv_color.setText(colorName);
								tv_size.setText(sizeName);
								
								// Same discounted price derivation as after a code is chosen in
								// the helper.
								String price = tv_unitPrice.getText().toString();
								String discount = et_discount.getText().toString();
								if (!TextUtils.isEmpty(price)){
									if (!TextUtils.isEmpty(discount)) {
										if (!price.equals("0") && !price.equals("0.0") && !price.equals("0.00")) {
										   String disPrice = ArithUtils.mul(price, discount, 1);
										   et_discPrice.removeTextChangedListener(WareinmModiActivity.this);
										   et_discPrice.setText(disPrice);
										   et_discPrice.addTextChangedListener(WareinmModiActivity.this);
										} else {
											et_discPrice.setText("");
										}
									}
								}
								
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					} else {
						// Cleared so save looks the code up again rather than keep the last ware.
						wareno = null;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"无此商品货号记录", Toast.LENGTH_SHORT).show();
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
							// The lookup did not run, so the same number is looked up again on the next
							// focus loss.
							wareno = null;
							Toast.makeText(getApplicationContext(),
									"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
									.show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();

	}

	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reuses the existing dialog when there is one, so repeated calls do not stack
				// dialogs.
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(WareinmModiActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Loads the stored line by wareinmid and noteNumber in the background, then fills the form on
	 * the UI thread.
	 */
	class MyTask extends AsyncTask<String, Void, Wareinm> {

		@Override
		protected void onPostExecute(Wareinm result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			// A null result, from a server error, a count other than one, or an exception, leaves
			// the form as initView set it.
			wareinms = result;

			if (result != null) {
				if (result.getWareno() == null) {
					et_huohao.setText("");
				} else {
					et_huohao.setText(result.getWareno());
					// Only a loaded, non-null code is recorded as confirmed, so save can run
					// without a new lookup.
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
					// Amounts are shown as whole numbers by cutting at the last dot: "3.00"
					// becomes "3" and "12.50" becomes "12".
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

			}

		}

		@Override
		protected Wareinm doInBackground(String... params) {
			// showProgressBar posts its work to the UI thread, so calling it from doInBackground
			// only queues the dialog.
			showProgressBar();
			key = SingatureUtil.getSingature(epid);

			String url = Constants.HOST
					+ "action=getwareinmbyid&accid=" + accid + "&id=" + wareinmid 
					+ "&noteno="
					+ noteNumber + "&fieldlist=*" + key;
			Log.v("info", "..." + url);
			URI uri = URI.create(url);
			try {
				String responseText = HttpUtils.get(uri);

				JSONObject json = new JSONObject(responseText);

				String jsonText = json.toString();

				if (jsonText.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									WareinmModiActivity.this, accid, accname,
									syserror);
						}
					});

					return null;
				}

				// 返回商品个数
				int total = Integer.parseInt(json.getString("total"));

				// Exactly one row counts as success; zero rows or several rows show the failure
				// toast and return null.
				if (total == 1) { // 成功
					JSONArray jsonArray = json.getJSONArray("rows");
					Log.v("info", jsonArray.toString());

					JSONObject obj = (JSONObject) jsonArray.get(0);
					Log.v("info", obj.toString());
					String id = obj.getString("ID");
					String noteno = obj.getString("NOTENO");
					// accid is replaced by the line's own ACCID, which later update and delete
					// requests use.
					accid = obj.getString("ACCID");
					wareId = obj.getString("WAREID");
					String warename = obj.getString("WARENAME");
					// The wareId, colorId and sizeId set here are what save sends until a helper
					// or a lookup changes them.
					colorId = obj.getString("COLORID");
					sizeId = obj.getString("SIZEID");
					String amount = obj.getString("AMOUNT");
					String wareno = obj.getString("WARENO");
					String wareunit = obj.getString("UNITS");
					String discount = obj.getString("DISCOUNT");
					String price = obj.getString("PRICE");
					String colorname = obj.getString("COLORNAME");
					String curr = obj.getString("CURR");
					String sizename = obj.getString("SIZENAME");
					String price0 = obj.getString("PRICE0");
					obj.getString("REMARK0");

					// PRICE0 goes into the constructor's price slot and PRICE, the discounted
					// price, goes through setPrice, matching the Wareinm that save broadcasts.
					Wareinm wareinm = new Wareinm(id, noteno, accid, wareId,
							colorId, sizeId, amount, discount, wareunit,
							price0, curr, wareno, warename, colorname,
							sizename);
					wareinm.setPrice(price);
					return wareinm;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(WareinmModiActivity.this, "获取商品信息失败",
								Toast.LENGTH_SHORT).show();
					}
				});

				return null;
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
				Log.v("info", ".........json解析异常............");
			}
			return null;
		}

	}

}
