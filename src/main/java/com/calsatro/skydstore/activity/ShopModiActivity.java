/*
 * Loads one shop record into an edit form, then saves or deletes it on the server. onCreate reads
 * the intent and MainActivity's shared values, wires the click handlers and starts MyTask, which
 * fetches the record off the main thread and fills the form in onPostExecute. The six shift-time
 * fields share one 24-hour picker, and the click field tells its single listener which field to
 * update. save checks the form and posts an update on a plain thread, adding a QR code image if
 * one was picked, cropped and decoded with ZXing; delete posts a removal once the user confirms.
 * Both report success through a broadcast that carries the list position, then finish, and all
 * three requests share the dialog field as their loading indicator.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.linchaolong.android.imagepicker.cropper.CropImage;
import com.linchaolong.android.imagepicker.cropper.CropImageView;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.bill.activity.LoginbookRecordActivity;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.DataTools;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改店铺信息
 */
public class ShopModiActivity extends BaseActivity {

	/**
	 * Record handed in through the "warehouse" intent extra; only its houseid is read here,
	 * because the form itself is filled from the server's copy.
	 */
	private WareHouse warehouse;
	private Button btn_save, btn_delete;
	private CheckBox cb_forbidden;
	private ImageButton imgBtn_back;
	private EditText et_housename, et_address, et_tel, et_aream, et_rent, et_remark;
	private TextView tv_mor_onduty, tv_mor_offduty, tv_noon_onduty, tv_noon_offduty, tv_night_onduty, tv_night_offduty
			,tv_pricetype, tv_dbpricetype;
	private ImageButton ibtn_pricetype, ibtn_dbpricetype;
	private RelativeLayout re_aream, re_zujin;
	/**
	 * noused is "1" when the checkbox is checked. It is set from the loaded state and on checkbox
	 * clicks, and is sent on save.
	 */
	private String noused = "0", oldnoused;
	/**
	 * Loading dialog shared by MyTask, save and delete; showProgressBar creates it lazily, and
	 * onPostExecute sets it back to null after dismissing it.
	 */
	private Dialog dialog;
	private String levelid, accname, accid, epid, epname, epno;
	/**
	 * Index of this shop in the caller's list (-1 if the extra is missing), sent back unchanged in
	 * both the save and delete broadcasts.
	 */
	private int position;
	private Calendar calendar;
	private MyTimePickerDialog timedialog;
	private TimePickerDialog.OnTimeSetListener timeListener1;// 设置时间的监听器
	/**
	 * Which shift-time field the open picker edits, from 1 (morning on-duty) to 6 (night
	 * off-duty); set in onClick before the picker is shown and read in timeListener1's onTimeSet.
	 */
	private int click;
	private int hour, minute;
	private String[] time,data;
	/**
	 * tempPosition/tempPosition2 hold the row tapped in an open price-type dialog;
	 * surePosition/surePosition2 hold the confirmed choice, which is sent as pricetype and
	 * pricetype1 on save.
	 */
	private int tempPosition,surePosition, tempPosition2,surePosition2;
	/**
	 * Read from the intent and only passed back in the save broadcast.
	 */
	private String nousedfilter;
	/**
	 * Rent as loaded from the server; save sends it instead of the field text when the rent field
	 * is masked.
	 */
	private String key, houseid, loadedRent;
	/**
	 * Used by startChooser, and must also receive onActivityResult and onRequestPermissionsResult,
	 * or its callbacks never fire.
	 */
	private ImagePicker imagePicker = new ImagePicker();
	private ImageView iv_qrcode;
	/**
	 * Set only after a picked and cropped image decodes as a QR code; while it is null, save sends
	 * no image.
	 */
	private Uri qrcodeUri;
	private Button btn_setBook;
	
	/**
	 * Initialise fields before wiring listeners, because setLinstener uses the views that initView
	 * finds; the load starts last so the form exists when onPostExecute fills it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_modi);
		initView();
		setLinstener();
		new MyTask().execute();
	}

	private void initView() {
		accname = MainActivity.accname;
		epno = MainActivity.epno;
		levelid = MainActivity.levelid;
		epid = MainActivity.epid;
		Intent it = getIntent();
		// The extra must be present: the next use, warehouse.getHouseid(), needs a non-null
		// record.
		warehouse = (WareHouse) it.getSerializableExtra("warehouse");
		nousedfilter = it.getStringExtra("nousedfilter");
		houseid = warehouse.getHouseid();
		position = it.getIntExtra("position", -1);
		accid = it.getStringExtra("accid");
		epname = MainActivity.epname;
		btn_save = (Button) findViewById(R.id.btn_storeQueren1);
		btn_delete = (Button) findViewById(R.id.btn_shop_delete);
		cb_forbidden = (CheckBox) findViewById(R.id.cb_shop_forbidden);
		imgBtn_back = (ImageButton) findViewById(R.id.im_shop_modi_back);
		et_housename = (EditText) findViewById(R.id.et_stoName1);
		et_address = (EditText) findViewById(R.id.et_stoAddrs1);
		et_tel = (EditText) findViewById(R.id.et_stoPhone1);
		et_aream = (EditText) findViewById(R.id.et_sto_mianji);
		et_rent = (EditText) findViewById(R.id.et_sto_rent);
		et_remark = (EditText) findViewById(R.id.et_sto_modi_remark);
		tv_mor_onduty = (TextView) findViewById(R.id.tv_sto_modi_duty_morning_onduty);
		tv_mor_offduty = (TextView) findViewById(R.id.tv_sto_modi_duty_morning_offduty);
		tv_noon_onduty = (TextView) findViewById(R.id.tv_sto_modi_duty_noon_onduty);
		tv_noon_offduty = (TextView) findViewById(R.id.tv_sto_modi_duty_noon_offduty);
		tv_night_onduty = (TextView) findViewById(R.id.tv_sto_modi_duty_night_onduty);
		tv_night_offduty = (TextView) findViewById(R.id.tv_sto_modi_duty_night_offduty);
		re_aream = (RelativeLayout) findViewById(R.id.re_shop_aream);
		re_zujin = (RelativeLayout) findViewById(R.id.re_shop_zujin);
		tv_pricetype = (TextView) findViewById(R.id.tv_shop_retailsale);
		ibtn_pricetype = (ImageButton) findViewById(R.id.ibtn_shop_retailsale);
		tv_dbpricetype = (TextView) findViewById(R.id.tv_shop_dbprice);
		ibtn_dbpricetype = (ImageButton) findViewById(R.id.ibtn_shop_dbprice);
		// The same string array backs both price-type dialogs, and a confirmed index is looked up
		// in it to set the label.
		data = getResources().getStringArray(R.array.pricetype_cust);
		iv_qrcode = (ImageView) findViewById(R.id.iv_shop_qrcode);
		btn_setBook = (Button) findViewById(R.id.btn_shop_modi_set_book);
	}

	private void setLinstener() {
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
		cb_forbidden.setOnClickListener(this);
		tv_mor_onduty.setOnClickListener(this);
		tv_mor_offduty.setOnClickListener(this);
		tv_noon_onduty.setOnClickListener(this);
		tv_noon_offduty.setOnClickListener(this);
		tv_night_onduty.setOnClickListener(this);
		tv_night_offduty.setOnClickListener(this);
		ibtn_pricetype.setOnClickListener(this);
		ibtn_dbpricetype.setOnClickListener(this);
		iv_qrcode.setOnClickListener(this);
		btn_setBook.setOnClickListener(this);
		// Reused by every time case in onClick to turn the field text or a default into the
		// picker's starting hour and minute.
		calendar = Calendar.getInstance();
		getTimePickerlistener();// 初始化时间监听
		// Returning true for Enter consumes the key, so the remark field gets no line break from a
		// hardware Enter; any other action falls through with false.
		et_remark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {// 回车键 66
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// All clickable views share this handler, because setLinstener registers the activity
		// itself as their listener.
		switch (v.getId()) {
		// Mirrors the checkbox into noused, the value save actually sends; the checkbox state
		// itself is not read at save time.
		case R.id.cb_shop_forbidden:
			if (cb_forbidden.isChecked()) {
				noused = "1";
			} else {
				noused = "0";
			}
			break;

		case R.id.btn_storeQueren1:
			 save();
			break;
			
		case R.id.btn_shop_delete:
			showDeleteDialog();
			break;

		case R.id.ibtn_shop_retailsale:
			showDialogs(0);//零售价
			break;
			
		case R.id.ibtn_shop_dbprice:
			showDialogs(1);
			break;
			
		case R.id.iv_shop_qrcode:
			startChooser();
			break;

		case R.id.im_shop_modi_back:
			finish();
			break;
			
		// Opens the book-setting screen for this shop, passing only houseid.
		case R.id.btn_shop_modi_set_book:
			Intent it = new Intent(ShopModiActivity.this, LoginbookRecordActivity.class);
			it.putExtra("houseid", houseid);
			startActivity(it);
			break;

		// 设置上班时间
		case R.id.tv_sto_modi_duty_morning_onduty:
			// Each time case repeats one pattern: set click, start from the field's "HH:mm" text,
			// or from a per-field default when it is empty, and open the picker.
			click = 1;
			String ontime = tv_mor_onduty.getText().toString();
			if (TextUtils.isEmpty(ontime)) {
				// calendar.set(year, month, day, hour, minute) is used only for HOUR_OF_DAY and
				// MINUTE, so the zero date parts do not matter; the empty default here is 9:10.
				calendar.set(0, 0, 0, 9, 10);
			} else {
				// "08:30" splits into ["08", "30"], so hour is 8 and minute is 30; text without a
				// colon would fail on time[1].
				time = ontime.split("\\:");
				hour = Integer.parseInt(time[0]);
				minute = Integer.parseInt(time[1]);
				calendar.set(0, 0, 0, hour, minute);
			}
			// The last argument true gives a 24-hour picker, which matches the "HH:mm" text that
			// onTimeSet writes back.
			timedialog = new MyTimePickerDialog(ShopModiActivity.this, timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置上班时间");
			timedialog.show();
			break;

		// 设置下班时间
		case R.id.tv_sto_modi_duty_morning_offduty:
			click = 2;
			String offtime = tv_mor_offduty.getText().toString();
			if (TextUtils.isEmpty(offtime)) {
				// Empty defaults run 12:00 for morning off-duty and noon on-duty, 18:00 for noon
				// off-duty and night on-duty, and 22:00 for night off-duty.
				calendar.set(0, 0, 0, 12, 0);
			} else {
				time = offtime.split("\\:");
				hour = Integer.parseInt(time[0]);
				minute = Integer.parseInt(time[1]);
				calendar.set(0, 0, 0, hour, minute);
			}
			timedialog = new MyTimePickerDialog(ShopModiActivity.this, timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置下班时间");
			timedialog.show();
			break;

		case R.id.tv_sto_modi_duty_noon_onduty:
			// 设置上班时间
			click = 3;
			String ontime1 = tv_noon_onduty.getText().toString();
			if (TextUtils.isEmpty(ontime1)) {
				calendar.set(0, 0, 0, 12, 0);
			} else {
				time = ontime1.split("\\:");
				hour = Integer.parseInt(time[0]);
				minute = Integer.parseInt(time[1]);
				calendar.set(0, 0, 0, hour, minute);
			}
			timedialog = new MyTimePickerDialog(ShopModiActivity.this, timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置上班时间");
			timedialog.show();
			break;

		case R.id.tv_sto_modi_duty_noon_offduty:
			// 设置下班时间
			click = 4;
			String offtime1 = tv_noon_offduty.getText().toString();
			if (TextUtils.isEmpty(offtime1)) {
				calendar.set(0, 0, 0, 18, 0);
			} else {
				time = offtime1.split("\\:");
				hour = Integer.parseInt(time[0]);
				minute = Integer.parseInt(time[1]);
				calendar.set(0, 0, 0, hour, minute);
			}
			timedialog = new MyTimePickerDialog(ShopModiActivity.this, timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置下班时间");
			timedialog.show();
			break;

		case R.id.tv_sto_modi_duty_night_onduty:
			// 设置上班时间
			click = 5;
			String ontime2 = tv_night_onduty.getText().toString();
			if (TextUtils.isEmpty(ontime2)) {
				calendar.set(0, 0, 0, 18, 0);
			} else {
				time = ontime2.split("\\:");
				hour = Integer.parseInt(time[0]);
				minute = Integer.parseInt(time[1]);
				calendar.set(0, 0, 0, hour, minute);
			}
			timedialog = new MyTimePickerDialog(ShopModiActivity.this, timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置上班时间");
			timedialog.show();
			break;

		case R.id.tv_sto_modi_duty_night_offduty:
			// 设置下班时间
			click = 6;
			String offtime2 = tv_night_offduty.getText().toString();
			if (TextUtils.isEmpty(offtime2)) {
				calendar.set(0, 0, 0, 22, 0);
			} else {
				time = offtime2.split("\\:");
				hour = Integer.parseInt(time[0]);
				minute = Integer.parseInt(time[1]);
				calendar.set(0, 0, 0, hour, minute);
			}
			timedialog = new MyTimePickerDialog(ShopModiActivity.this, timeListener1, calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE), true);
			timedialog.setTitle("设置下班时间");
			timedialog.show();
			break;
		}
	}

	/**
	 * Forwarding lets ImagePicker finish a pick or crop it started, which then triggers
	 * onCropImage.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		imagePicker.onActivityResult(this, requestCode, resultCode, data);
	}

	/**
	 * Forwarding lets ImagePicker continue or report a permission request it made itself.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		imagePicker.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * 解析二维码图片
	 */
	public com.google.zxing.Result handleQRCodeFormBitmap(Bitmap bitmap) {
		// 解析时需要对图片进行处理
		com.google.zxing.Result result = null;
		// Tells the reader to decode the QR payload as UTF-8.
		Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// One ARGB int per pixel, row by row with stride width; a 300x300 crop needs 90,000
		// entries.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// 新建一个RGBLuminanceSource对象
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
		// 将图片转换成二进制图片
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
		QRCodeReader reader = new QRCodeReader();// 初始化解析对象
		try {
			// Not-found, checksum and format errors are only logged, so the method returns null
			// for any image without a readable QR code.
			result = reader.decode(binaryBitmap, hints);// 开始解析
		} catch (NotFoundException e) {
			e.printStackTrace();
		} catch (ChecksumException e) {
			e.printStackTrace();
		} catch (FormatException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 打开图片选择器
	 */
	private void startChooser() {
		// Flow: the user picks an image, the library crops it with cropConfig's settings, and only
		// the cropped Uri is checked and kept.
		imagePicker.startChooser(this, new ImagePicker.Callback() {
			@Override
			public void onPickImage(Uri imageUri) {
			}

			@Override
			public void onCropImage(Uri imageUri) {
				// 通过解析二维码图片判断该图片是否为二维码图片
				Bitmap bitmap = null;
				try {
					// If the cropped image cannot be loaded, the method returns early and the
					// previous QR code and qrcodeUri stay as they were.
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				com.google.zxing.Result result;
				result = handleQRCodeFormBitmap(bitmap);
				// A successful decode is only the test that the image is a QR code; the decoded
				// text is not used, and the image itself is what save uploads.
				if (result != null) {
					iv_qrcode.setImageURI(imageUri);
					qrcodeUri = imageUri;
				} else {
					Toast.makeText(getApplicationContext(), "该图片不包含二维码", Toast.LENGTH_SHORT).show();
				}
			}

			/**
			 * 配置裁剪项
			 */
			@Override
			public void cropConfig(CropImage.ActivityBuilder builder) {
				// Requests a square 300x300 crop with a fixed 1:1 frame, no guidelines and no
				// multi-touch.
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
	 * flag 0 edits the retail price type (surePosition), flag 1 the second price type
	 * (surePosition2); any other value shows nothing.
	 */
	private void showDialogs(int flag) {
		if (flag == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The list opens on the confirmed choice; a tap only records tempPosition, so
			// cancelling leaves surePosition and the label unchanged.
			builder.setSingleChoiceItems(data, surePosition, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					tempPosition = position;
				}
			});

			builder.setCancelable(false);
			// Confirming copies the tapped row into surePosition and shows its text from data.
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface iface, int which) {
					surePosition = tempPosition;
					tv_pricetype.setText(data[surePosition]);

				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		} else if(flag == 1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(data, surePosition2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int position) {
					tempPosition2 = position;
				}
			});

			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface iface, int which) {
					surePosition2 = tempPosition2;
					tv_dbpricetype.setText(data[surePosition2]);

				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
		
	}

	private void showDeleteDialog() {
		// Not cancellable, so delete runs only from the confirm button and back or outside taps do
		// nothing.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("店铺资料删除后不能恢复,是否继续删除？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface iface, int which) {
				delete();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private void delete() {
		// Runs on a plain thread because HttpUtils.doPost is a blocking network call; every UI
		// change is posted back with runOnUiThread.
		new Thread(new Runnable() {

			public void run() {
				// Safe to call from this thread, because showProgressBar itself posts to the UI
				// thread.
				ShopModiActivity.this.showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("houseid", houseid);
					// The body carries only the fixed flyang value and houseid.
					String response = HttpUtils.doPost("delwarehousebyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					final String mString = json.toString();
					// Any "syserror" text anywhere in the reply, key or value, takes this branch
					// and shows the server's message in a prompt dialog.
					if (mString.contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(ShopModiActivity.this, accid, accname, syserror);
							}
						});
					} else {
						// result 1 means deleted; any other value shows the reply's msg, and a
						// missing result or msg key ends in the catch block.
						if (json.getInt("result") == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(ShopModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// The broadcast carries only the list position, so a receiver has to
							// use it to remove the right row; the activity then finishes.
							Intent it = new Intent();
							it.putExtra("position", position);
							it.setAction("action.shopmodi.delete");
							sendBroadcast(it);
							finish();
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(ShopModiActivity.this, msg, Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					// Parse errors and network errors end here alike, with the same connection
					// toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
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
	 * Runs in three stages: read and normalise the fields, check them on the main thread, then
	 * post the update on a worker thread.
	 */
	private void save() {
		// Trim and then remove every space, so "My Shop" is saved as "MyShop"; every field below
		// is handled the same way.
		final String housename = et_housename.getText().toString().trim().replace(" ", "");
		final String address = et_address.getText().toString().trim().replace(" ", "");
		final String tel = et_tel.getText().toString().trim().replace(" ", "");
		final String ontime = tv_mor_onduty.getText().toString().trim().replace(" ", "");
		final String offtime = tv_mor_offduty.getText().toString().trim().replace(" ", "");
		String ontime1 = tv_noon_onduty.getText().toString().trim().replace(" ", "");
		String offtime1 = tv_noon_offduty.getText().toString().trim().replace(" ", "");
		String ontime2 = tv_night_onduty.getText().toString().trim().replace(" ", "");
		String offtime2 = tv_night_offduty.getText().toString().trim().replace(" ", "");
		final String aream = et_aream.getText().toString().trim().replace(" ", "");
		final String rent = et_rent.getText().toString().trim().replace(" ", "");
		final String remark = et_remark.getText().toString().trim().replace(" ", "");

		// The name and all six shift times must be non-empty; only the first missing one is
		// reported, and the request is not sent.
		if (TextUtils.isEmpty(housename)) {
			Toast.makeText(this, "请输入店铺名称！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(ontime)) {
			Toast.makeText(this, "请选择早班上班时间！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(offtime)) {
			Toast.makeText(this, "请选择早班下班时间！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(ontime1)) {
			Toast.makeText(this, "请选中班择上班时间！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(offtime1)) {
			Toast.makeText(this, "请选择中班下班时间！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(ontime2)) {
			Toast.makeText(this, "请选择晚班上班时间！", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(offtime2)) {
			Toast.makeText(this, "请选择晚班下班时间！", Toast.LENGTH_SHORT).show();
		} else {
			// Times are compared as hours first, then minutes, on "HH:mm" text; equal start and
			// end times are accepted.
			String[] on = ontime.split("\\:");
			String[] off = offtime.split("\\:");
			int onduty = Integer.parseInt(on[0]);
			int onduty_minute = Integer.parseInt(on[1]);
			int offduty = Integer.parseInt(off[0]);
			int offduty_minute = Integer.parseInt(off[1]);
			// For example, on 09:00 and off 08:30 fail because 9 > 8, and on 12:30 and off 12:15
			// fail on the minutes; the noon and night shifts repeat this check.
			if (onduty > offduty) {
				Toast.makeText(this, "早班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
			} else if (onduty == offduty && onduty_minute > offduty_minute) {
				Toast.makeText(this, "早班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
			} else {
				String[] on1 = ontime1.split("\\:");
				String[] off1 = offtime1.split("\\:");
				int onduty1 = Integer.parseInt(on1[0]);
				int onduty_minute1 = Integer.parseInt(on1[1]);
				int offduty1 = Integer.parseInt(off1[0]);
				int offduty_minute1 = Integer.parseInt(off1[1]);
				if (onduty1 > offduty1) {
					Toast.makeText(this, "中班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
				} else if (onduty1 == offduty1 && onduty_minute1 > offduty_minute1) {
					Toast.makeText(this, "中班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
				} else {
					String[] on2 = ontime2.split("\\:");
					String[] off2 = offtime2.split("\\:");
					int onduty2 = Integer.parseInt(on2[0]);
					int onduty_minute2 = Integer.parseInt(on2[1]);
					int offduty2 = Integer.parseInt(off2[0]);
					int offduty_minute2 = Integer.parseInt(off2[1]);
					if (onduty2 > offduty2) {
						Toast.makeText(this, "晚班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
					} else if (onduty2 == offduty2 && onduty_minute2 > offduty_minute2) {
						Toast.makeText(this, "晚班上班时间不能晚于下班时间！！", Toast.LENGTH_SHORT).show();
					} else {
						// Reached only when all three shifts pass; the values above are final or
						// effectively final so the Runnable can read them.
						new Thread(new Runnable() {
							public void run() {
								ShopModiActivity.this.showProgressBar();
								String house = null;
								String addrs = null;
								try {
									if (!TextUtils.isEmpty(housename)) {
										// Decodes the string's default-charset bytes as UTF-8 and
										// leaves house or addrs null when the field is empty.
										house = new String(housename.getBytes(), "utf-8");
									}
									if (!TextUtils.isEmpty(address)) {
										addrs = new String(address.getBytes(), "utf-8");
									}
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("flyang", "20150107");
									jsonObject.put("accid", accid);
									jsonObject.put("lastop", epname);
									jsonObject.put("houseid", houseid);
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
									// When levelid is "4" or "0" the typed rent is sent; otherwise
									// the field shows a mask, so the loaded rent is sent back
									// unchanged.
									jsonObject.put("rent", (levelid.equals("4") || levelid.equals("0")) ? rent : loadedRent);
									jsonObject.put("remark", remark);
									jsonObject.put("lx", "0.00");
									jsonObject.put("ly", "0.00");
									// Sent as "1" or "0" from the checkbox state, whether loaded
									// or last clicked.
									jsonObject.put("noused", noused);
									// Price types go out as the index strings "0" to "5", the same
									// values onPostExecute parses back.
									jsonObject.put("pricetype", surePosition + "");
									jsonObject.put("pricetype1", surePosition2 + "");
									
									String base64String = null;
									// The picked QR image is sent as a Base64 string built from
									// its Uri; with no new pick, null is passed.
									if(qrcodeUri != null){
										base64String = DataTools.convertBitmapToBase64(ShopModiActivity.this, qrcodeUri);
									}
									
									// Unlike delete, this uses doPost2 so the optional image can
									// go with the JSON.
									String response = HttpUtils.doPost2("updatewarehousebyid", jsonObject, 0, base64String,0);
									JSONObject json = new JSONObject(response);
									final String mString = json.toString();
									// Same "syserror" rule as delete: a match anywhere in the
									// reply shows the server's prompt and the form stays open.
									if (mString.contains("syserror")) {
										final String syserror = json.getString("syserror");
										runOnUiThread(new Runnable() {
											public void run() {
												LoadingDialog.setLoadingDialogDismiss(dialog);
												ShowDialog.showPromptDialog(ShopModiActivity.this, accid, accname, syserror);
											}
										});
									} else {
										// Both result and msg are read before branching, so a
										// reply without msg fails into the catch block even when
										// result is 1.
										int i = json.getInt("result");
										final String msg = json.getString("msg");
										if (i == 1) {
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(ShopModiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
													LoadingDialog.setLoadingDialogDismiss(dialog);
												}
											});
											// The broadcast carries a new WareHouse holding only
											// id, account, name, tel, address, noused and the
											// fixed coordinates, plus position, the loaded
											// oldnoused and nousedfilter for the receiver.
											Intent it = new Intent();
											it.setAction("action.shopmodi.save");
											WareHouse warehouse = new WareHouse(houseid, accid, housename, tel, address);
											warehouse.setNoused(noused);
											warehouse.setLx("0.00");
											warehouse.setLy("0.00");
											it.putExtra("warehouse", warehouse);
											it.putExtra("position", position);
											it.putExtra("oldnoused", oldnoused);
											it.putExtra("nousedfilter", nousedfilter);
											sendBroadcast(it);
											finish();
										} else {
											runOnUiThread(new Runnable() {
												public void run() {
													Toast.makeText(ShopModiActivity.this, msg, Toast.LENGTH_SHORT).show();
													LoadingDialog.setLoadingDialogDismiss(dialog);
												}
											});
										}
									}
								} catch (Exception e) {
									// Also reached when the reply is not JSON or a time field
									// fails to parse, and reported as a connection problem.
									e.printStackTrace();
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
											LoadingDialog.setLoadingDialogDismiss(dialog);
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

	/**
	 * Callable from any thread; it reuses the existing dialog, or creates one after onPostExecute
	 * has set it to null.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(ShopModiActivity.this);
					dialog.show();
				}
			}
		});
	}

	// 获取时间的 监听
	private void getTimePickerlistener() {
		// One listener serves all six fields; onTimeSet formats the time with zero padding (9 and
		// 5 become "09:05") so onClick and save can split it again.
		timeListener1 = new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// 按 HH:mm 格式显示选中的时间
				StringBuilder sb = new StringBuilder().append(hourOfDay < 10 ? ("0" + hourOfDay) : hourOfDay).append(":").
						append(minute < 10 ? ("0" + minute) : minute);
				// click must be set before the picker opens; any value outside 1 to 6 updates no
				// field.
				if (click == 1) {
					tv_mor_onduty.setText(sb.toString());
				} else if (click == 2) {
					tv_mor_offduty.setText(sb.toString());
				} else if (click == 3) {
					tv_noon_onduty.setText(sb.toString());
				} else if (click == 4) {
					tv_noon_offduty.setText(sb.toString());
				} else if (click == 5) {
					tv_night_onduty.setText(sb.toString());
				} else if (click == 6) {
					tv_night_offduty.setText(sb.toString());
				}
			}
		};
	}

	/**
	 * Thin TimePickerDialog subclass whose only change is the empty onStop below.
	 */
	class MyTimePickerDialog extends TimePickerDialog {

		public MyTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
			super(context, callBack, hourOfDay, minute, is24HourView);
		}

		public MyTimePickerDialog(Context context, int theme, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
			super(context, theme, callBack, hourOfDay, minute, is24HourView);
		}

		/**
		 * Replaces TimePickerDialog's onStop with an empty body, so nothing from the superclass's
		 * stop handling runs when the dialog stops.
		 */
		@Override
		protected void onStop() {
		}
	}
	/**
	 * Loads the shop once: doInBackground builds a WareHouse or returns null, and onPostExecute
	 * fills the form only when the result is not null.
	 */
	class MyTask extends AsyncTask<String, Void, WareHouse>{

	
		@Override
		protected void onPostExecute(WareHouse result) {
			super.onPostExecute(result);
			// Dismisses the dialog shown by doInBackground and drops it, so later requests create
			// a fresh one.
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
				dialog = null;
			}
			// On null, after any error or when total is not 1, the form stays empty; the cause was
			// already shown as a toast.
			if(result != null){
				et_housename.setText(result.getHousename());
				et_tel.setText(result.getTel());
				et_address.setText(result.getAddress());
				et_aream.setText(result.getAream());
				et_remark.setText(result.getRemark());
				String pricetype = result.getPricetype();
				String pricetype1 = result.getPricetype1();
				// An empty pricetype keeps surePosition at 0 and the label unchanged; 0 to 5 map
				// to fixed labels, and other numbers set the index but no label.
				if(!TextUtils.isEmpty(pricetype)){//零售价
					surePosition = Integer.parseInt(pricetype);
					if(surePosition == 1){
						tv_pricetype.setText("售价一");
					}else if(surePosition == 2){
						tv_pricetype.setText("售价二");
					}else if(surePosition == 3){
						tv_pricetype.setText("售价三");
					}else if(surePosition == 4){
						tv_pricetype.setText("批发价");
					}else if(surePosition == 5){
						tv_pricetype.setText("打包价");
					}else if(surePosition == 0){
						tv_pricetype.setText("零售价");
					}
				} 
				
				// Same mapping for the second price type, which drives surePosition2.
				if(!TextUtils.isEmpty(pricetype1)){
					surePosition2 = Integer.parseInt(pricetype1);
					if(surePosition2 == 1){
						tv_dbpricetype.setText("售价一");
					}else if(surePosition2 == 2){
						tv_dbpricetype.setText("售价二");
					}else if(surePosition2 == 3){
						tv_dbpricetype.setText("售价三");
					}else if(surePosition2 == 4){
						tv_dbpricetype.setText("批发价");
					}else if(surePosition2 == 5){
						tv_dbpricetype.setText("打包价");
					}else if(surePosition2 == 0){
						tv_dbpricetype.setText("零售价");
					}
				} 
				// Empty shift times show as "00:00", which passes save's checks as a zero-length
				// shift.
				if (TextUtils.isEmpty(result.getOntime())) {
					tv_mor_onduty.setText("00:00");
				} else {
					tv_mor_onduty.setText(result.getOntime());
				}
				if (TextUtils.isEmpty(result.getOfftime())) {
					tv_mor_offduty.setText("00:00");
				} else {
					tv_mor_offduty.setText(result.getOfftime());
				}
				if (TextUtils.isEmpty(result.getOntime1())) {
					tv_noon_onduty.setText("00:00");
				} else {
					tv_noon_onduty.setText(result.getOntime1());
				}
				if (TextUtils.isEmpty(result.getOfftime1())) {
					tv_noon_offduty.setText("00:00");
				} else {
					tv_noon_offduty.setText(result.getOfftime1());
				}
				if (TextUtils.isEmpty(result.getOntime2())) {
					tv_night_onduty.setText("00:00");
				} else {
					tv_night_onduty.setText(result.getOntime2());
				}
				if (TextUtils.isEmpty(result.getOfftime2())) {
					tv_night_offduty.setText("00:00");
				} else {
					tv_night_offduty.setText(result.getOfftime2());
				}
				// Kept even when the field will be masked, so save can send the real value back.
				loadedRent = result.getRent();
				// Only levelid "4" or "0" may edit area and rent; every other level sees both
				// fields disabled and rent replaced by asterisks.
				if (levelid.equals("4") || levelid.equals("0")) {//租金
					et_aream.setEnabled(true);
					et_rent.setEnabled(true);
					et_rent.setText(result.getRent());
				} else {
					et_aream.setEnabled(false);
					et_rent.setEnabled(false);
					et_rent.setText("*******");
				}

				// Sets noused only for "1"; otherwise it keeps its "0" initial value. A null
				// noused would throw here.
				if (result.getNoused().equals("1")) {
					cb_forbidden.setChecked(true);
					noused = "1";
				} else {
					cb_forbidden.setChecked(false);
				}
				// Loads the stored QR image into the view when a path is present; qrcodeUri stays
				// null, so saving without a new pick sends no image.
				if (!TextUtils.isEmpty(result.getTwobarimage())) {
					DataTools.setImage(ShopModiActivity.this, result.getTwobarimage(), iv_qrcode);
				}
			}
		}

		/**
		 * Shows the loading dialog first, then makes a signed form post rather than using doPost.
		 */
		@Override
		protected WareHouse doInBackground(String... params) {
			showProgressBar();
			WareHouse house = null;
			// fieldlist names the columns the server should return; the reply is read with the
			// same names in upper case.
			final String url = Constants.HOST_NEW_JAVA + "action=getwarehousebyid";
			String fieldlist = "houseid,housename,accid,address,tel,noused,ontime,offtime,ontime1,offtime1,ontime2,offtime2,aream2,rent,remark,pricetype,pricetype1,twobarimage";
			try {
				URI uri = URI.create(url);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				jsonObject.put("houseid", houseid);
				jsonObject.put("fieldlist", fieldlist);
				// SingatureUtil returns the encoded payload and its signature as signs[0] and
				// signs[1]; a null result is thrown as an exception so it goes to the shared error
				// handling.
				String[] signs = SingatureUtil.getData(jsonObject.toString(), 1);
				if (signs == null) {
					throw new NullPointerException("The data is empty!!");
				}
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("data", signs[0]));
				formparams.add(new BasicNameValuePair("sign", signs[1]));
				String response = HttpUtils.post(uri, formparams);
				JSONObject json = new JSONObject(response);
				final String mString = json.toString();
				// A "syserror" reply shows the prompt dialog and returns null, leaving the form
				// empty.
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(ShopModiActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// Exactly one row is required; zero or several rows count as a failed load.
					int total = json.getInt("total");
					if (total == 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj = jsonArray.getJSONObject(0);
						// Overwrites houseid and accid with the server's values, which save and
						// the broadcasts use from then on.
						houseid = obj.getString("HOUSEID");
						String housename = obj.getString("HOUSENAME");
						accid = obj.getString("ACCID");
						String address = obj.getString("ADDRESS");
						String tel = obj.getString("TEL");
						 // The noused value as loaded, kept apart from noused so the save
						 // broadcast can carry both the old and new states.
						 oldnoused = obj.getString("NOUSED");
						String ontime = obj.getString("ONTIME");
						String offtime = obj.getString("OFFTIME");
						String ontime1 = obj.getString("ONTIME1");
						String offtime1 = obj.getString("OFFTIME1");
						String ontime2 = obj.getString("ONTIME2");
						String offtime2 = obj.getString("OFFTIME2");
						String aream = obj.getString("AREAM2");
						String rent = obj.getString("RENT");
						String remark = obj.getString("REMARK");
						String pricetype = obj.getString("PRICETYPE");
						String pricetype1 = obj.getString("PRICETYPE1");
						String twobarimage = obj.getString("TWOBARIMAGE");
						// Fields not taken by the constructor are added through setters; getString
						// throws if any listed key is missing, which ends in the catch block.
						house = new WareHouse(houseid, accid, housename, tel, address,oldnoused,ontime,offtime,aream,rent);
						house.setOntime1(ontime1);
						house.setOfftime1(offtime1);
						house.setOntime2(ontime2);
						house.setOfftime2(offtime2);
						house.setRemark(remark);
						house.setPricetype(pricetype);
						house.setPricetype1(pricetype1);
						house.setTwobarimage(twobarimage);
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(ShopModiActivity.this, "获取店铺信息失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}  catch (Exception e) {
				// Any failure here, including a missing key or the signing failure above, shows
				// the connection toast and returns null.
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				house = null;
			}
			// Returned to onPostExecute on the main thread, which applies it to the views.
			return house;
		}
		
	} 
	
}
