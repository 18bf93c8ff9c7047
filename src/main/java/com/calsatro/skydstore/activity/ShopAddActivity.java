/*
 * Collects the details of a new shop and sends them to the server. The form holds a name, address
 * and phone number, three shift time ranges, area and rent (shown only for some levelid values),
 * two price-type choices drawn from one string array, and an optional square-cropped image.
 * initView must run before setListener, because setListener attaches listeners to the views that
 * initView finds. setListener also builds calendar and timeListener1, which the time cases in
 * onClick use. The field click tells the shared time listener which label to fill. save validates
 * the form, posts it on a worker thread, then updates the UI on the main thread and broadcasts the
 * new WareHouse on success.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.DataTools;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * 添加店铺
 */
public class ShopAddActivity extends BaseActivity{
	
	
	/**
	 * Runs the two setup steps in a fixed order: views and account values first, then listeners,
	 * since every listener targets a view or field that initView assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_add);
		initView();
		setListener();
		
	}
	
	private EditText et_housename;// 店名
	private EditText et_address;// 地址
	private EditText et_tel;// 电话号码
	private Button btn_add;
	private ImageButton imgBtn_back;// 返回按钮
	private EditText et_aream;// 面积
	private EditText et_rent;// 租金
	private EditText et_remark;// 备注
	private TextView tv_mor_onduty;// 早班上班时间
	private TextView tv_mor_offduty;// 早班下班时间
	private TextView tv_noon_onduty;// 中班上班时间
	private TextView tv_noon_offduty;// 中班下班时间
	private TextView tv_night_onduty;// 晚班上班时间
	private TextView tv_night_offduty;// 晚班下班时间
	/**
	 * Labels loaded from R.array.pricetype_cust in initView. Both price dialogs list these labels,
	 * but only the chosen index is sent to the server, never the label text.
	 */
	private String[] data;//价格类型选项
	private RelativeLayout re_zujin;
	private RelativeLayout re_aream;
	private TextView tv_pricetype;//零售价类型
	private ImageButton ibtn_pricetype;//选择零售价类型
	/**
	 * surePosition is the confirmed index for the retail price type, sent as "pricetype"; it
	 * starts at 0. tempPosition holds the pending tap while the dialog is open and is copied into
	 * surePosition only on confirm, so cancelling keeps the earlier choice.
	 */
	private int surePosition;
	private int tempPosition;
	private TextView tv_dbpricetype;//当补价格
	private ImageButton ibtn_dbpricetype;
	/**
	 * Same confirmed/pending pair for the second price dialog; surePosition2 is sent as
	 * "pricetype1".
	 */
	private int surePosition2;
	private int tempPosition2;
	
	private String accid;
	private String epid;
	private String accname;
	private String key;
	private String epno;
	private String epname;
	/**
	 * levelid is compared in initView to decide whether the area and rent rows appear.
	 */
	private String levelid;// 身份
	
	/**
	 * Loading dialog created on the UI thread by showProgressBar and dismissed in every result
	 * branch of save.
	 */
	private Dialog dialog;
	
	private MyTimePickerDialog timedialog;
	private Calendar calendar;
	private TimePickerDialog.OnTimeSetListener timeListener1;
	/**
	 * Tells timeListener1 which label the open picker writes to: 1 and 2 are the morning on/off
	 * times, 3 and 4 noon, 5 and 6 night. onClick sets it just before showing the picker.
	 */
	private int click;
	
	private ImageView iv_qrcode;
	/** 二维码 文件源地址 */
	private Uri qrcodeUri;
	private ImagePicker imagePicker = new ImagePicker();
	
	/**
	 * 变量初始化
	 */
	private void initView() {
		
		// Account values are copied from static fields of MainActivity; levelid must be non-null
		// because equals is called on it below.
		accid=MainActivity.accid;// 账号id
		accname=MainActivity.accname;// 账号名称
		epname=MainActivity.epname;// 公司名称
		epno=MainActivity.epno;// 账号phone
		epid=MainActivity.epid;// 公司id
		 levelid=MainActivity.levelid;// 身份
		 
		btn_add = (Button) findViewById(R.id.btn_storeQueren);
		imgBtn_back=(ImageButton) findViewById(R.id.im_shop_add_back);
		et_housename = (EditText) findViewById(R.id.et_stoName);
		et_address = (EditText) findViewById(R.id.et_stoAddrs);
		et_tel = (EditText) findViewById(R.id.et_stoPhone);
		et_aream=(EditText) findViewById(R.id.et_sto_add_mianji);
		et_rent=(EditText) findViewById(R.id.et_sto_add_rent);
		et_remark=(EditText) findViewById(R.id.et_sto_add_remark);
		tv_mor_onduty=(TextView) findViewById(R.id.tv_sto_add_duty_morning_onduty);
		tv_mor_offduty=(TextView) findViewById(R.id.tv_sto_add_duty_morning_offduty);
		tv_noon_onduty=(TextView) findViewById(R.id.tv_sto_add_duty_noon_onduty);
		tv_noon_offduty=(TextView) findViewById(R.id.tv_sto_add_duty_noon_offduty);
		tv_night_onduty=(TextView) findViewById(R.id.tv_sto_add_duty_night_onduty);
		tv_night_offduty=(TextView) findViewById(R.id.tv_sto_add_duty_night_offduty);
		// The defaults use the HH:mm form that save parses by fixed character positions, for
		// example "09:10" gives hour 9 and minute 10.
		tv_mor_onduty.setText("09:10");
		tv_mor_offduty.setText("12:00");
		tv_noon_onduty.setText("12:00");
		tv_noon_offduty.setText("18:00");
		tv_night_onduty.setText("18:00");
		tv_night_offduty.setText("22:00");
		re_aream=(RelativeLayout) findViewById(R.id.re_shop_add_aream);
		re_zujin=(RelativeLayout) findViewById(R.id.re_shop_add_rent);
		
		// Area and rent rows start hidden, and only the levelid check below shows them. Their text
		// is still read and sent even while they are hidden.
		re_zujin.setVisibility(View.GONE);
		re_aream.setVisibility(View.GONE);
		
		tv_pricetype=(TextView) findViewById(R.id.tv_shop_retailsale);
		ibtn_pricetype=(ImageButton) findViewById(R.id.ibtn_shop_retailsale);
		// Both price labels show this text before the user makes a choice, while both confirmed
		// indices are still 0.
		tv_pricetype.setText("零售价");
		
		tv_dbpricetype=(TextView) findViewById(R.id.tv_shop_dbprice);
		ibtn_dbpricetype=(ImageButton) findViewById(R.id.ibtn_shop_dbprice);
		tv_dbpricetype.setText("零售价");
		
		iv_qrcode = (ImageView) findViewById(R.id.iv_shop_qrcode);
		
		if(levelid.equals("5")||levelid.equals("4")||levelid.equals("0")){
			re_zujin.setVisibility(View.VISIBLE);
			re_aream.setVisibility(View.VISIBLE);
		}
		
		data =getResources().getStringArray(R.array.pricetype_cust);
		
		// Cropping is on, so a picked image goes through the cropper and arrives in onCropImage;
		// onPickImage has no work to do.
		imagePicker.setCropImage(true);
		
	}
	
	/**
	 * 添加点击事件
	 */
	private void setListener() {
		btn_add.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		tv_mor_onduty.setOnClickListener(this);
		tv_mor_offduty.setOnClickListener(this);
		tv_noon_onduty.setOnClickListener(this);
		tv_noon_offduty.setOnClickListener(this);
		tv_night_onduty.setOnClickListener(this);
		tv_night_offduty.setOnClickListener(this);
		ibtn_pricetype.setOnClickListener(this);
		ibtn_dbpricetype.setOnClickListener(this);
		iv_qrcode.setOnClickListener(this);
		
		
		// One Calendar is shared by all six time cases, and only its hour and minute are read
		// back.
		calendar = Calendar.getInstance();
		getTimePickerlistener();
		
	 //EditText监听回车键
		et_remark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An Enter key event in the remark field is consumed, so nothing further happens.
				// When event is null, as with an IME action button, false lets the default action
				// run.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
                   }
				return false;
			}
		});
	
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// 返回键
		case R.id.im_shop_add_back:
			finish();
			break;
			//零售价
		case R.id.ibtn_shop_retailsale:
			// Flag 0 opens the retail price dialog and flag 1 the second price dialog.
			showDialogs(0);
			break;
			//当补价
			case R.id.ibtn_shop_dbprice:
			showDialogs(1);
			break;
			
		case R.id.tv_sto_add_duty_morning_onduty:
			click = 1;
			// The arguments are year 0, month 0, day 0, hour 9 and minute 10, and only the hour
			// and minute reach the picker. Each picker opens at this fixed default, not at the
			// label's current text, so after choosing 08:30, reopening still starts at 09:10.
			calendar.set(0, 0, 0, 9, 10);

			// The last argument true makes the picker use a 24-hour view, which suits the HH:mm
			// values that save compares.
			timedialog = new MyTimePickerDialog(ShopAddActivity.this,
					timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置上班时间");
			timedialog.show();
			break;
		case R.id.tv_sto_add_duty_morning_offduty:
			click = 2;
			calendar.set(0, 0, 0, 12, 0);

			timedialog = new MyTimePickerDialog(ShopAddActivity.this,
					timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置下班时间");
			timedialog.show();
			break;
		case R.id.tv_sto_add_duty_noon_onduty:
			click = 3;
			calendar.set(0, 0, 0, 12, 0);

			timedialog = new MyTimePickerDialog(ShopAddActivity.this,
					timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置上班时间");
			timedialog.show();
			break;
		case R.id.tv_sto_add_duty_noon_offduty:
			click = 4;
			calendar.set(0, 0, 0, 18, 0);

			timedialog = new MyTimePickerDialog(ShopAddActivity.this,
					timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置下班时间");
			timedialog.show();
			break;
		case R.id.tv_sto_add_duty_night_onduty:
			click = 5;
			calendar.set(0, 0, 0, 18, 0);

			timedialog = new MyTimePickerDialog(ShopAddActivity.this,
					timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置上班时间");
			timedialog.show();
			break;
		case R.id.tv_sto_add_duty_night_offduty:
			click = 6;
			calendar.set(0, 0, 0, 22, 0);

			timedialog = new MyTimePickerDialog(ShopAddActivity.this,
					timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置下班时间");
			timedialog.show();
			break;
			
		case R.id.iv_shop_qrcode:
			startChooser();
			break;
			
		case R.id.btn_storeQueren:
			save();
			break;
			
		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to imagePicker, which handles the chooser and crop requests
		// started in startChooser; onCropImage depends on this reaching it.
		super.onActivityResult(requestCode, resultCode, data);
		imagePicker.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are forwarded for the same reason, so the picker can continue or
		// report a refusal.
		imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}
	
	/**
	 * 打开图片选择
	 */
	private void startChooser() {
		// Only onCropImage does work: it shows the cropped image and stores its Uri for save.
		// Denied permissions are silently ignored.
		imagePicker.startChooser(this, new ImagePicker.Callback() {
			
			@Override
			public void onPickImage(Uri imageUri) {
			}
			
			@Override
			public void onCropImage(Uri imageUri) {
				iv_qrcode.setImageURI(imageUri);
				qrcodeUri = imageUri;
			}
			
			@Override
			public void cropConfig(CropImage.ActivityBuilder builder) {
				// The crop is fixed to a 1:1 rectangle with a requested output of 300 by 300, with
				// multi-touch and guidelines turned off.
				builder
				.setMultiTouchEnabled(false)
				.setGuidelines(CropImageView.Guidelines.OFF)
				.setCropShape(CropImageView.CropShape.RECTANGLE)
				.setRequestedSize(300, 300)
				.setAspectRatio(1, 1);
			}
			
			@Override
			public void onPermissionDenied(int requestCode, String[] permissions, int[] grantResults) {
			}
		});
	}
	
	/**
	 * Any flag other than 0 or 1 shows nothing.
	 */
	private void showDialogs(int flag){
		if(flag==0){
			// The pending index is reset to the confirmed one each time the dialog opens, so a tap
			// followed by cancel is forgotten.
			tempPosition=surePosition;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  builder.setSingleChoiceItems(data, surePosition, new DialogInterface.OnClickListener() {
			   
			   public void onClick(DialogInterface dialog, int position) {
			    tempPosition=position;
			   }
			  });
			  // The dialog cannot be dismissed by back or an outside tap, so only the confirm or
			  // cancel button closes it.
			  builder.setCancelable(false);
			  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			   
			   public void onClick(DialogInterface dialog, int which) {
			    surePosition=tempPosition;
			    //赋值操作
			    tv_pricetype.setText(data[surePosition]);
			   }
			  });
			  builder.setNegativeButton("取消", null);
			  builder.create().show();
		}else if(flag==1){
			tempPosition2=surePosition2;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  builder.setSingleChoiceItems(data, surePosition2, new DialogInterface.OnClickListener() {
			   
			   public void onClick(DialogInterface dialog, int position) {
			    tempPosition2=position;
			   }
			  });
			  builder.setCancelable(false);
			  builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			   
			   public void onClick(DialogInterface dialog, int which) {
			    surePosition2=tempPosition2;
			    //赋值操作
			    tv_dbpricetype.setText(data[surePosition2]);
			   }
			  });
			  builder.setNegativeButton("取消", null);
			  builder.create().show();
		}
	}
	
	public void save() {

		// Every ASCII space is removed, not just the outer ones, so "Main Street Shop" is stored
		// as "MainStreetShop". The same applies to all the values below.
		String housename = et_housename.getText().toString().trim()
				.replace(" ", "");//去空格
		
		final String address = et_address.getText().toString().trim()
				.replace(" ", "");
		

		final String tel = et_tel.getText().toString().trim()
				.replace(" ", "");
		
		final String ontime=tv_mor_onduty.getText().toString().trim()
				.replace(" ", "");
		final String offtime=tv_mor_offduty.getText().toString().trim()
				.replace(" ", "");
		final String ontime1=tv_noon_onduty.getText().toString().trim()
				.replace(" ", "");
		final String offtime1=tv_noon_offduty.getText().toString().trim()
				.replace(" ", "");
		final String ontime2=tv_night_onduty.getText().toString().trim()
				.replace(" ", "");
		final String offtime2=tv_night_offduty.getText().toString().trim()
				.replace(" ", "");
		
		String aream=et_aream.getText().toString().trim()
				.replace(" ", "");
		String rent=et_rent.getText().toString().trim()
				.replace(" ", "");
		String remark=et_remark.getText().toString().trim()
				.replace(" ", "");
		
		// The checks run in order and only the first empty field is reported; nothing is sent
		// until every check passes.
		if (TextUtils.isEmpty(housename)){
			Toast.makeText(ShopAddActivity.this, "请输入店铺名称！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(ontime)){
			Toast.makeText(ShopAddActivity.this, "请选择早班上班时间！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(offtime)){
			Toast.makeText(ShopAddActivity.this, "请选择早班下班时间！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(ontime1)){
			Toast.makeText(ShopAddActivity.this, "请选中班择上班时间！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(offtime1)){
			Toast.makeText(ShopAddActivity.this, "请选择中班下班时间！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(ontime2)){
			Toast.makeText(ShopAddActivity.this, "请选择晚班上班时间！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(offtime2)){
			Toast.makeText(ShopAddActivity.this, "请选择晚班下班时间！", Toast.LENGTH_SHORT).show();
		}else{
			
			// Parsing relies on the fixed HH:mm form: characters 0–1 give the hour and index 3 to
			// the end gives the minute. The zero padding in timeListener1 and the defaults
			// guarantee this form, for example "18:05" gives 18 and 5.
			int onduty = Integer.parseInt(ontime.substring(0, 2));
			int offduty = Integer.parseInt(offtime.substring(0, 2));
			int onduty_minute = Integer.parseInt(ontime.substring(3, ontime.length()));
			int offduty_minute = Integer.parseInt(offtime.substring(3, offtime.length()));
			
			// The hour is compared first, then the minute on a tie. Equal times such as
			// 12:00–12:00 pass, while a range crossing midnight such as 22:00–02:00 is rejected.
			if(onduty>offduty){
				Toast.makeText(ShopAddActivity.this, "早班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
			}else if(onduty==offduty&&onduty_minute>offduty_minute){
				Toast.makeText(ShopAddActivity.this, "早班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
			}else{
				
				int onduty1 = Integer.parseInt(ontime1.substring(0, 2));
				int offduty1 = Integer.parseInt(offtime1.substring(0, 2));
				int onduty_minute1 = Integer.parseInt(ontime1.substring(3, ontime1.length()));
				int offduty_minute1 = Integer.parseInt(offtime1.substring(3, offtime1.length()));
				
	            if(onduty1>offduty1){
	            	Toast.makeText(ShopAddActivity.this, "中班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
				}else if(onduty1==offduty1&&onduty_minute1>offduty_minute1){
					Toast.makeText(ShopAddActivity.this, "中班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
				}else{
					
			    int onduty2 = Integer.parseInt(ontime2.substring(0, 2));
				int offduty2 = Integer.parseInt(offtime2.substring(0, 2));
				int onduty_minute2 = Integer.parseInt(ontime2.substring(3, ontime2.length()));
				int offduty_minute2 = Integer.parseInt(offtime2.substring(3, offtime2.length()));
					
			     if(onduty2>offduty2){
				   Toast.makeText(ShopAddActivity.this, "晚班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
			     }else if(onduty2==offduty2&&onduty_minute2>offduty_minute2){
				   Toast.makeText(ShopAddActivity.this, "晚班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
			     }else{
			    	 // The request runs on a new thread, and every UI change from it goes through
			    	 // runOnUiThread.
			    	 new Thread(new Runnable() {
							
							@Override
							public void run() {
								// 显示加载条
								showProgressBar();
								
								String house = null;
								String addrs = null;
								
								// house stays null for an empty name and addrs for an empty
								// address; the name cannot be empty here because of the check
								// above.
								try {
									if(!TextUtils.isEmpty(housename)){
										house = new String(housename.getBytes(), "utf-8");
									}
									if(!TextUtils.isEmpty(address)){
										addrs = new String(address.getBytes(), "utf-8");
									}
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								
								try {
									
									
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("flyang", "20150107");
									jsonObject.put("housename", house);
									jsonObject.put("address", addrs);
									jsonObject.put("tel", tel);
									jsonObject.put("ontime", ontime);
									jsonObject.put("offtime", offtime);
									jsonObject.put("ontime1", ontime1);
									jsonObject.put("offtime1", offtime1);
									jsonObject.put("ontime2", ontime2);
									jsonObject.put("offtime2", offtime2);
									jsonObject.put("aream2", aream);
									jsonObject.put("rent", rent);
									jsonObject.put("remark", remark);
									// Coordinates are sent as fixed "0.00", and the broadcast
									// WareHouse gets the same values.
									jsonObject.put("lx", "0.00");
									jsonObject.put("ly", "0.00");
									// The indices are sent as strings, so a first-entry choice is
									// sent as "0".
									jsonObject.put("pricetype", surePosition+"");
									jsonObject.put("pricetype1", surePosition2+"");

									String img_route = null;
									if (qrcodeUri != null) {
										// The image is converted to base64 only when one was
										// cropped; otherwise null is passed to doPost2.
										img_route = DataTools.convertBitmapToBase64(ShopAddActivity.this, qrcodeUri);
									}

									final String response = HttpUtils.doPost2("addwarehouse", jsonObject, 0, img_route, 0);
									
									JSONObject json = new JSONObject(response);
									String mString = json.toString();
									// This is a substring test on the whole serialized response,
									// so it matches "syserror" anywhere in the text.
									if (mString.contains("syserror")) {
										final String syserror = json
												.getString("syserror");
										runOnUiThread(new Runnable() {
											
											@Override
											public void run() {

												LoadingDialog
														.setLoadingDialogDismiss(dialog);

												ShowDialog.showPromptDialog(
														ShopAddActivity.this,
														accid, accname, syserror);

											}
										});
									} else {
										int i;
										// A result of 1 means success, and then msg holds the new
										// shop id. For any other result, msg is shown to the user
										// as the toast text.
										i = json.getInt("result");
										final String houseid= json
												.getString("msg");
										if (i == 1) {
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {

													LoadingDialog
															.setLoadingDialogDismiss(dialog);
													Toast.makeText(ShopAddActivity.this,
															"增加成功", Toast.LENGTH_SHORT)
															.show();
													//清空
													et_housename.setText("");
													et_address.setText("");
													et_tel.setText("");
													et_aream.setText("");
													et_rent.setText("");
													//将光标设置到此处
													et_housename.setFocusable(true);
													et_housename.setFocusableInTouchMode(true);
													et_housename.requestFocus();
													//商品价格类型
													surePosition=0;
													tv_pricetype.setText("零售价");
													
													qrcodeUri = null;
												}
											});
											
											// The broadcast shop is built from the locally entered
											// values plus the id returned in msg.
											WareHouse warehouse=new WareHouse(houseid,accid,housename,tel,
													address);
										
											warehouse.setLx("0.00");
											warehouse.setLy("0.00");
										
											// 广播新增的店铺信息
											Intent it = new Intent();
											it.putExtra("warehouse", warehouse);
											// Receivers registered for "action.shopadd.save" get
											// the new shop under the extra "warehouse"; this
											// activity stays open for the next entry.
											it.setAction("action.shopadd.save");
											sendBroadcast(it);
											
										} else {
											runOnUiThread(new Runnable() {
												
												@Override
												public void run() {

													Toast.makeText(ShopAddActivity.this, houseid,
															Toast.LENGTH_SHORT).show();

													LoadingDialog
															.setLoadingDialogDismiss(dialog);

												}
											});
											
										}

									}

								} catch (Exception e) {
									// Any exception is handled here, including network failure, an
									// unparsable response or a missing "result" or "msg" key. The
									// user gets the network toast and the loading dialog is
									// dismissed.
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
								}

							}
						}).start();
			    	 
					
				}
			}
				
		}
		
	}
	
}

	//取得上班时间
	private void getTimePickerlistener() {

		// The chosen time is zero-padded into HH:mm, so 7 and 5 become "07:05" and 14 and 30
		// become "14:30". It is then written to the label selected by click; while click is still
		// 0, nothing is written.
		timeListener1 = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

				StringBuilder sb = new StringBuilder();
				sb.append((hourOfDay < 10) ? "0" + hourOfDay : hourOfDay)
						.append(":")
						.append((minute < 10) ? "0" + minute : minute);

				if (click == 1) {
					tv_mor_onduty.setText(sb.toString());
				}else if(click == 2){
					tv_mor_offduty.setText(sb.toString());
				}else if(click == 3){
					tv_noon_onduty.setText(sb.toString());
				}else if(click == 4){
					tv_noon_offduty.setText(sb.toString());
				}else if(click==5){
					tv_night_onduty.setText(sb.toString());
				}else if(click==6){
					tv_night_offduty.setText(sb.toString());
				}

			}

		};

	}
	/**
	 * A time picker whose onStop is overridden with an empty body, so the base TimePickerDialog
	 * stop handling does not run. Both constructors pass their arguments straight to the base
	 * class.
	 */
	class MyTimePickerDialog extends TimePickerDialog {

		public MyTimePickerDialog(Context context,
				OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		public MyTimePickerDialog(Context context, int theme,
				OnTimeSetListener callBack, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, theme, callBack, hourOfDay, minute, is24HourView);
		}

		@Override
		protected void onStop() {
		}
	}

	/**
	 * 显示加载条
	 */
	public void showProgressBar() {

		// This is called from the worker thread in save, so creating and showing the dialog is
		// posted to the UI thread, and dialog is assigned there.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog = LoadingDialog
						.getLoadingDialog(ShopAddActivity.this);
				dialog.show();

			}
		});
	}

}
