/*
 * An Android screen for editing one ware's listing in a city house. On creation it posts
 * "getcityhousewarebyid" in the background, fills the price, tag and name fields from the reply,
 * and shows the returned pictures in a draggable grid built on the shared listImages list. Tapping
 * the grid's last cell opens a picture picker; the chosen picture is compressed, Base64-encoded
 * and posted as "addwarepicture", while other cells open a big-image screen whose result reloads
 * pictures through "listwarepicture". Saving reads the form, checks the open date for presale
 * entries, posts "updatecityhousebywareid" on a plain thread and, on success, returns result code
 * 60, 61, 63 or 64 with a bundle. Every network call shows the shared loading dialog and posts UI
 * updates back to the main thread.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.SelectPicActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.ImageItem;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.shoppingmall.adapter.EstShopImageAdapter2;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ImageFactory;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.EstDragGridView2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields below are shared between the UI thread and the background tasks: the load task writes the
 * ware fields, the form shows them, and the save path reads them back from the form before
 * posting.
 */
public class PurchasingcartMallDetailActivity extends Activity {
	private ImageButton backBtn;
	private Button saveBtn;
	private Button cancleBtn;
	private EditText restorePhone;
	private EditText guestplaceTxt;
	private TextView retailSaleTxt;
	private EditText citySaleTxt;
	private TextView dateOpenTxt;
	private CheckBox ischeck;
	private TextView warenoTxt;

	/**
	 * Reused both for launching the picture picker and for the result intent built on a successful
	 * save.
	 */
	private Intent intent;
	private String accid;
	private String accname;
	private String epid;
	private String epname;
	private Context mContext;

	private String key;

	private String id;
	private String cthouseid;
	private String guestid;
	private String newtag;
	private String code;
	/**
	 * Set on save from the radio buttons ("0" for shanpin, "1" for newshanpin); it decides whether
	 * opendate is sent and which pair of result codes is used.
	 */
	private String tag0;// 选中的-1还是0---1是预售、0是现货订单
	/**
	 * "1" when the checkbox is ticked, otherwise "0"; posted as onlinetag.
	 */
	private String tag1;
	private int position;// 点击的是哪一行
	private String citysale;// 统一售价
	private String retailsale;// 零售价
	private String warename;
	private String wareno;
	private String haveamt;// 市场价
	private String onlinetag;
	/**
	 * Open date stored on the server, loaded by MyTask; it is the base for the day difference when
	 * newtag is "1".
	 */
	private String opendate2;
	private String omname;
	private String address;
	private String remarkTo;
	/**
	 * Whole days computed on save for presale entries and returned under "days" with result codes
	 * 60 and 61.
	 */
	private Long days;
	private String opendate;
	/**
	 * Today's date as yyyy-MM-dd, set in initView; it is the base for the day difference when
	 * newtag is "0".
	 */
	private String defeautime;
	private String endTime;
	private String startTime;
	/**
	 * The "openday" extra, normalized by BookUtility.getStringMoney and then parsed as an int both
	 * in initView and on save.
	 */
	private String delayday;

	/**
	 * Starts at today, is moved forward by delayday in initView, and is updated by the date
	 * picker; it seeds the picker's initial date.
	 */
	private Calendar calendar = Calendar.getInstance();
	private String selid;
	private RadioGroup radioGroup;
	private RadioButton shanpin;
	private RadioButton newshanpin;
	private RelativeLayout lltime;

	private String imagename;
	private String imageid;
	/**
	 * Every adapter here is built on this list; the load, upload and reload tasks append to it,
	 * and result code 4 clears it first.
	 */
	private List<ImageItem> listImages = new ArrayList<ImageItem>();
	private EstDragGridView2 gg_image;
	private EstShopImageAdapter2 adapter3;
	private String wareid;
	private String warenoString;

	private static final int PIC_FROM_BIG_SHOW = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_purchasingcart_mall_detail);
		// Registers this screen in the application's activity list.
		MyApplication.listActivity.add(this);
		 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mContext = PurchasingcartMallDetailActivity.this;
		accid = MainActivity.accid;
		accname = MainActivity.accname;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		key = SingatureUtil.getSingature(epid);

		// initView must run first: the listeners attach to views it looks up, and it reads
		// cthouseid from the intent, which stays null until then and is passed to MyTask.
		initView();
		setListener();
		datelistener();
		new MyTask().execute(cthouseid);

	}

	private void setListener() {
		backBtn.setOnClickListener(new MyClick());
		saveBtn.setOnClickListener(new MyClick());
		cancleBtn.setOnClickListener(new MyClick());
		dateOpenTxt.setOnClickListener(new MyClick());
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					// 选中RadioButton时触发事件
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The first button hides the open-date row and the second shows it, so a
						// date can only be picked for the second choice.
						if (checkedId == R.id.cb_emp_modi_isLogin) {
							lltime.setVisibility(View.GONE);
						} else if (checkedId == R.id.cb_emp_modi_isLogin2) {
							lltime.setVisibility(View.VISIBLE);
						}
					}
				});
		gg_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's last cell is treated as the add-picture cell, so a count of 1
				// means no pictures yet.
				if (position == adapter3.getCount() - 1) {
					// The count includes the add cell: with 9 pictures the count is 10 and the
					// picker opens; with 10 pictures it is 11 and the toast is shown, capping
					// pictures at 10.
					if (10 < adapter3.getCount()) {
						Toast.makeText(getApplicationContext(), "选择图片不能多于10张",
								Toast.LENGTH_SHORT).show();
					} else {
						intent = new Intent();
						intent.setClass(PurchasingcartMallDetailActivity.this, SelectPicActivity.class);
						// onActivityResult ignores this request code and switches on the picker's
						// result code 12.
						startActivityForResult(intent, 1);
					}
				} else {
					// While the adapter is in edit state, a tap only leaves edit state instead of
					// opening the picture.
					boolean editState = adapter3.getEditState();// 记录之前的状态
					if (editState) {// 编辑状态
						adapter3.cancelEdit();// 退出编辑状态
					} else {
						ImageItem item = adapter3.getItem(position);
						String imageid = item.getId();
						Intent it = new Intent(PurchasingcartMallDetailActivity.this,
								EstshopbigImageActivity.class);
						it.putExtra("imageurl", item.getImageName());
						it.putExtra("imageid", imageid);
						it.putExtra("warename", warename);
						// wareid is passed under the key "wareno".
						it.putExtra("wareno", wareid);
						Log.v("lk", "他的账号" + warename + "   "+wareid);
						// A result code of 4 from this screen makes onActivityResult reload every
						// picture.
						startActivityForResult(it, 0);
					}
				}

			}
		});
	}

	private void initView() {
		backBtn = (ImageButton) findViewById(R.id.btn_back_gv_m);
		saveBtn = (Button) findViewById(R.id.btn_save_gv_m);
		cancleBtn = (Button) findViewById(R.id.btn_go_setting);
		lltime = (RelativeLayout) findViewById(R.id.rl15_cm2);
		ischeck = (CheckBox) findViewById(R.id.cb_channelware_add_delete2);
		radioGroup = (RadioGroup) findViewById(R.id.rbg_asc_zk);
		shanpin = (RadioButton) findViewById(R.id.cb_emp_modi_isLogin);
		newshanpin = (RadioButton) findViewById(R.id.cb_emp_modi_isLogin2);
		dateOpenTxt = (TextView) findViewById(R.id.tv_strattime);
		restorePhone = (EditText) findViewById(R.id.edt_name_phone);
		guestplaceTxt = (EditText) findViewById(R.id.edt_name_tell);
		citySaleTxt = (EditText) findViewById(R.id.edt_name_phone5);
		retailSaleTxt = (TextView) findViewById(R.id.edt_name_phone3);
		warenoTxt = (TextView) findViewById(R.id.edt_name_wareno);
		wareid = getIntent().getStringExtra("wareid");
		cthouseid = getIntent().getStringExtra("cthouseid");
		position = getIntent().getIntExtra("position", position);
		delayday = getIntent().getStringExtra("openday");
		// Caller must pass the "jgfx" extra, since its name and sort name seed warename and wareno
		// before the server reply overwrites them.
		jgfx = (Kcjgfx) getIntent().getSerializableExtra("jgfx");
		warename = jgfx.getSkc();
		wareno=jgfx.getSortName();
		  delayday = BookUtility.getStringMoney(delayday);
		// A positive delayday moves the calendar that many days ahead, so "3" shows the date three
		// days from today; zero or a negative value shows today.
		if (Integer.valueOf(delayday) > 0) {
			SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
			int delay2 = Integer.valueOf(delayday);
			calendar.add(Calendar.DATE, delay2);
			Date monday = calendar.getTime();
			String time0 = df2.format(monday);
			dateOpenTxt.setText(time0);
		} else {
			SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
			int delay2 = 0;
			calendar.add(Calendar.DATE, delay2);
			Date monday = calendar.getTime();
			String time0 = df2.format(monday);
			dateOpenTxt.setText(time0);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		defeautime = df.format(System.currentTimeMillis());
		gg_image = (EstDragGridView2) findViewById(R.id.gg_channel_image);
		// Built on the still-empty list; MyTask replaces it once the ware has loaded.
		adapter3 = new EstShopImageAdapter2(this,
				listImages, wareid);
		gg_image.setAdapter(adapter3);
	}

	private Dialog dialog;

	public void onSave() {
		// Runs on a plain thread because HttpUtils blocks; every view and dialog change inside is
		// posted back through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("cthouseid", cthouseid);
					jsonObject.put("wareid", wareid);
					jsonObject.put("citysale", citysale);
					jsonObject.put("newtag", tag0);
					jsonObject.put("onlinetag", tag1);
					jsonObject.put("haveamt", haveamt);
					jsonObject.put("warename0", warename);
					// The open date is sent only for the presale choice, whose date row is the
					// visible one.
					if (tag0.equals("1")) {
						jsonObject.put("opendate", opendate);
					}
					String response = HttpUtils.doPostBuy(
							"updatecityhousebywareid", jsonObject, 0);

					JSONObject json = new JSONObject(response);
					// A syserror key takes precedence over result and msg and is shown as a
					// prompt.
					if (json.has("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										PurchasingcartMallDetailActivity.this, "", "",
										syserror);
							}
						});
					} else {
						code = json.getString("result");
						final String msg = json.getString("msg");
						if (code.equals("1")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											PurchasingcartMallDetailActivity.this, "保存成功",
											Toast.LENGTH_SHORT).show();
									dialog.dismiss();
									intent = new Intent();
									// The server update has already succeeded at this point; with
									// only the add cell left, a toast is shown and the screen
									// stays open without setting a result.
									if (adapter3.getCount() == 1) {
										Toast.makeText(
												PurchasingcartMallDetailActivity.this,
												"选择图片不能为空", Toast.LENGTH_SHORT).show();
									} else {
										// The first picture in the grid is returned to the caller
										// together with the prices and the row position it was
										// opened for.
										String imageurl = adapter3.getItem(0)
												.getImageName();
										String imageId = adapter3.getItem(0)
												.getId();
										//返回的数据
										Bundle bundle = new Bundle();
										bundle.putString("retailsale",
												retailsale);
										bundle.putString("citysale",
												citysale);
										bundle.putInt("position", position);
										bundle.putString("imageurl",
												imageurl);
										bundle.putString("imageId", imageId);
										// Result codes by tag0 and newtag: "1" and "1" gives 60,
										// "1" and anything else gives 61, "0" and "1" gives 63,
										// otherwise 64; only 60 and 61 carry days.
										if (tag0.equals("1")) {
											if (newtag.equals("1")) {
												bundle.putString(
														"days",
														""
																+ String.valueOf(days));
												intent.putExtras(bundle);
												setResult(60,
														intent);
											} else {
												bundle.putString(
														"days",
														""
																+ String.valueOf(days));
												intent.putExtras(bundle);
												setResult(61,
														intent);
											}
										} else {
											if (newtag
													.equals("1")) {
												// 1是预售
												intent.putExtras(bundle);
												setResult(63,
														intent);
											} else {
												intent.putExtras(bundle);
												setResult(64,
														intent);
											}
										}
										finish();
									}
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											PurchasingcartMallDetailActivity.this,
											msg, Toast.LENGTH_LONG).show();
									dialog.dismiss();
								}
							});

						}
					}
				} catch (Exception e) {
					// Any failure, including an unparsable reply or a missing key, dismisses the
					// dialog and shows the network toast.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
						}
					});
					}

			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is by result code alone, whichever screen was launched.
		switch (resultCode) {
		case 12:
			if (data != null) {
				// The picker returns the picture's Uri under MediaStore.EXTRA_OUTPUT; UploadTask
				// reads it from uri2.
				uri2 = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				if (uri2 != null) {
					new UploadTask().execute();
				}
			}
			
			break;
		case 4:
			if (adapter3 != null) {
				// The list is cleared along with the adapter so the reload below does not append
				// duplicates of the pictures already shown.
				adapter3.clear();
				listImages.clear();
			}
			//请求wareid商品图片数据
			new GetWareImages().execute();
			break;
		}
	}

	private DatePickerDialog.OnDateSetListener dateListener;

	private void datelistener() {
		dateListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker datePicker, int year, int mounth,
					int day) {
				// The month arrives zero-based, so 1 is added and values below 10 are zero-padded:
				// month 0 and day 5 become "-01-05".
				dateOpenTxt.setText(new StringBuilder().append(year)
						.append("-")
						.append(((mounth + 1) > 9) ? (mounth + 1) : ("0" + (mounth + 1)))
						.append("-")
						.append(((day) > 9) ? day : ("0" + day)));
				// Keeping the calendar in step makes the next picker open on the chosen date.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, mounth);
				calendar.set(Calendar.DAY_OF_MONTH, day);
			}
		};
	}

	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Each call creates a new dialog and replaces the shared field, which the tasks
				// and onSave later dismiss.
				dialog = LoadingDialog
						.getLoadingDialog(PurchasingcartMallDetailActivity.this);
				dialog.show();
			}
		});
	}

	/**
	 * Re-encodes as JPEG at falling quality until the data is at most size KB (integer KB), then
	 * decodes it back to a Bitmap.
	 */
	private Bitmap compressImage(Bitmap image, int size) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		Log.v("lk",
				"实际尺寸" + String.valueOf(baos.toByteArray().length / 1024));
		/*
		 * 调整压缩质量不停比较大小，直到不大于size KB
		 */
		while (baos.toByteArray().length / 1024 > size) {
			// The first pass re-encodes at quality 100 again, then 95, 90 and so on: a 300 KB
			// picture with size 100 keeps shrinking in steps of 5 until it reaches 100 KB or less.
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 5;
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	class UploadTask extends AsyncTask<String, Void, String> {
		private Bitmap bitmap;
		private byte[] input;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog field is cleared after cancelling, so the next showProgressBar creates a
			// fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			if (result != null) {
				// split takes a regex, so the pipe is escaped; the result is the "name|id" string
				// built in doInBackground.
				String[] s = result.split("\\|");
				imagename = s[0];
				imageid = s[1];
				ImageItem mImageItem = new ImageItem(imageid, imagename);
				mImageItem.setWareno(wareno);
				mImageItem.setWarename(warename);
				mImageItem.setTag("0");
				// The new picture is appended to the shared list and a fresh adapter is set so the
				// grid shows it.
				listImages.add(mImageItem);
				adapter3 = new EstShopImageAdapter2(
						PurchasingcartMallDetailActivity.this,
						listImages, wareid);
				adapter3.onDataChange(listImages, wareid);
				gg_image.setAdapter(adapter3);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Safe to call from the worker thread because showProgressBar posts its work to the UI
			// thread.
			showProgressBar();
			ContentResolver resolcer = getContentResolver();
			try {
				bitmap = MediaStore.Images.Media.getBitmap(resolcer, uri2);
				// If reading the picture fails, input stays null, the encoding below throws, and
				// the catch shows the network toast.
				input = ImageFactory.compressBmpToFile(bitmap);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("wareid", wareid);
				jsonObject.put("extname", "jpeg");
				jsonObject.put("lastop", epname);
				// Base64.DEFAULT inserts line breaks, so spaces and newlines are stripped to send
				// one unbroken string.
				String base64String = Base64.encodeToString(input, Base64.DEFAULT).trim()
						.replace(" ", "").replaceAll("\n", "");
				// The picture travels as the Base64 string alongside the JSON fields; lastop
				// records the current ep name.
				String response = HttpUtils.doPostBuy2("addwarepicture",
						jsonObject, 0, base64String, 0);
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									PurchasingcartMallDetailActivity.this, accid,
									accname, syserror);
						}
					});
				} else {
					// Only result 1 counts as success; any other value shows the server message
					// and the task returns null.
					int i = Integer.parseInt(json.getString("result"));
					final String msg = json.getString("msg");
					if (i == 1) {
						imagename = json.getString("IMAGENAME");
						imageid = json.getString("IMGID");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										"上传成功！", Toast.LENGTH_SHORT)
										.show();
							}
						});
						// The name and id are joined with a pipe so onPostExecute can split them
						// back.
						return imagename + "|" + imageid;
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PurchasingcartMallDetailActivity.this,
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			return null;
		}
	}

	class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Back and cancel both close the screen with a slide-out animation.
			if (v.getId() == backBtn.getId()
					|| v.getId() == cancleBtn.getId()) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			if (v.getId() == dateOpenTxt.getId()) {
				// The picker opens on the calendar's current date and reports through
				// dateListener.
				DatePickerDialog dialog = new DatePickerDialog(
						PurchasingcartMallDetailActivity.this, dateListener,
						calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
			if (v.getId() == saveBtn.getId()) {
				// The form is read into the fields that onSave posts, overwriting what MyTask
				// loaded.
				warename = guestplaceTxt.getText().toString();
				haveamt = restorePhone.getText().toString().trim();
				opendate = dateOpenTxt.getText().toString().trim();
				citysale = citySaleTxt.getText().toString().trim();
				retailsale = retailSaleTxt.getText().toString().trim();
				if (shanpin.isChecked()) {
					tag0 = "0";
				} else if (newshanpin.isChecked()) {
					tag0 = "1";
				}
				if (ischeck.isChecked()) {
					tag1 = "1";
				} else {
					tag1 = "0";
				}
				// Only the add cell remains, so saving is refused until a picture exists.
				if (adapter3.getCount() == 1) {
					Toast.makeText(PurchasingcartMallDetailActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
				} else {

					if (tag0.equals("1")) {
						DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
						Date d1;
						Date d2;
						try {
							// For newtag "1" the difference is measured from the stored open date
							// and must not exceed delayday backwards: stored day 10, chosen day
							// 12, delayday 3 gives 2+3=5 and days becomes 5; chosen day 5 gives
							// -5+3=-2 and is rejected.
							if (Integer.valueOf(newtag) == 1) {
								d1 = df2.parse(opendate2);
								d2 = df2.parse(opendate);
								long diff = d2.getTime() - d1.getTime();
								// Milliseconds divided by 86,400,000 give whole days, truncated
								// toward zero.
								days = diff / (1000 * 60 * 60 * 24);
								int ii = new Long(days).intValue();
								Log.v("lk", "" + String.valueOf(days));
								int jj = Integer.valueOf(delayday);
								if (ii + jj < 0) {
									
									Toast.makeText(getApplicationContext(),
											"选择时间不能小于当前日", Toast.LENGTH_SHORT)
											.show();
									return;
								} else {
									days = Long.parseLong(delayday) + days;

								}

							} else if (Integer.valueOf(newtag) == 0) {
								// For newtag "0" the difference is measured from today, and any
								// earlier date is rejected.
								d1 = df2.parse(defeautime);
								d2 = df2.parse(opendate);
								long diff = d2.getTime() - d1.getTime();
								days = diff / (1000 * 60 * 60 * 24);
								Log.v("lk", "" + String.valueOf(days));
								if (days < 0) {
									Toast.makeText(getApplicationContext(),
											"选择时间不能小于当前日", Toast.LENGTH_SHORT)
											.show();
									return;
								}

							}
						} catch (Exception e) {
							// A date that fails to parse aborts the save without a message.
							days = 0L;
							return;
						}
					}
				
					// Reached for spot orders and for presale dates that passed the check.
					onSave();
				}
				
				}
			

		}
	}
	private Uri uri2;

	private Kcjgfx jgfx;

	class MyTask extends AsyncTask<String, List<String>, List<ImageItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			// Dismisses the dialog whether or not the load succeeded.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			// A null result comes from a syserror, a result other than "1", or an exception, and
			// leaves the form unfilled.
			if (result != null) {
				DecimalFormat df=new  DecimalFormat("#0.00");
				// Prices are shown with two decimals, so "12.5" becomes "12.50".
				retailSaleTxt.setText(df.format(Double.parseDouble(retailsale )));
				citySaleTxt.setText(df.format(Double.parseDouble(citysale )));
				warenoTxt.setText(wareno);
				// newtag "1" selects the second radio button and shows the date row; any other
				// value selects the first and hides it.
				if (Integer.valueOf(newtag) == 1) {
					newshanpin.setChecked(true);
					lltime.setVisibility(View.VISIBLE);
				} else {
					shanpin.setChecked(true);
					lltime.setVisibility(View.GONE);
				}
				if (Integer.valueOf(onlinetag) == 1) {
					ischeck.setChecked(true);
				} else {
					ischeck.setChecked(false);
				}
				restorePhone.setText(haveamt);
				guestplaceTxt.setText(warename);
				// Appended to the shared list, then a new adapter is set so the grid is rebuilt
				// from it.
				listImages.addAll(result);
				adapter3=new EstShopImageAdapter2(PurchasingcartMallDetailActivity.this, listImages,wareid);
				Log.v("lk","到了这4步");
				gg_image.setAdapter(adapter3);
				
			}

		}

		@Override
		protected List<ImageItem> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				// params[0] is the cthouseid that onCreate passes once initView has read it.
				jsonObject.put("cthouseid", params[0]);
				jsonObject.put("wareid", wareid);
				String response = HttpUtils.doPostBuy("getcityhousewarebyid",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									PurchasingcartMallDetailActivity.this, "", "",
									syserror);
						}
					});
				} else {
					String code = json.getString("result");
					// picturelist is read before the result is checked, so a reply without it goes
					// to the catch and returns null.
					JSONArray array = json.getJSONArray("picturelist");
					if (code.equals("1")) {
						// These overwrite the intent-supplied values, and the save path relies on
						// newtag, opendate2 and citysale loaded here.
						wareid = json.getString("WAREID");
						wareno = json.getString("WARENO");
						warename = json.getString("WARENAME0");
						citysale = json.getString("CITYSALE");
						retailsale = json.getString("RETAILSALE");
						haveamt = json.getString("HAVEAMT");
						newtag = json.getString("NEWTAG");
						onlinetag = json.getString("ONLINETAG");
						opendate2 = json.getString("OPENDATE");
						// This local shadows the wareid field and holds each picture's IMAGEID,
						// not the ware id.
						String wareid;
						String imagename0;
						List<ImageItem> rows = new ArrayList<ImageItem>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							 wareid = obj.getString("IMAGEID");
							 imagename0 = obj.getString("IMAGENAME");
							ImageItem mImageItem = new ImageItem(wareid,
									imagename0);
							mImageItem.setTag("0");
							// onPostExecute appends these to the shared list that its adapter
							// is built on.
							rows.add(mImageItem);
						}
						return rows;
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										PurchasingcartMallDetailActivity.this,
										"查询失败请检查网络连接", Toast.LENGTH_LONG)
										.show();
							}
						});
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}
	}

	/*
	 * 获取商品图片 GetWareImages
	 */
	class GetWareImages extends AsyncTask<String, Void, List<ImageItem>> {

		@Override
		protected void onPostExecute(List<ImageItem> result) {
			super.onPostExecute(result);
			// The dialog may already be dismissed by doInBackground when pictures exist;
			// dismissing again here covers the empty and failing cases.
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (result != null) {
				// The list was cleared in onActivityResult, so this refills it with the server's
				// current pictures.
				listImages.addAll(result);
				adapter3.onDataChange(listImages, wareid);
				gg_image.setAdapter(adapter3);
			}

		}

		@Override
		protected List<ImageItem> doInBackground(String... params) {

			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("wareid", wareid);
				String response = HttpUtils.doPostBuy("listwarepicture",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);

				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), syserror,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					int total = Integer.parseInt(json.getString("total"));
					// A total of zero returns null, leaving the cleared list empty.
					if (total > 0) {
						LoadingDialog.setLoadingDialogDismiss(dialog);
						JSONArray jsonArray = json.getJSONArray("rows");// 图片内容
						List<ImageItem> rows = new ArrayList<ImageItem>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String id = obj.getString("ID");
							String imageName = obj.getString("IMAGENAME");
							ImageItem mImageItem = new ImageItem(id, imageName);
							// Tag "0" matches what the load and upload tasks set on their items.
							mImageItem.setTag("0");
							rows.add(mImageItem);
						}
						return rows;
					} else {
						return null;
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
			}
			return null;
		}
	}
}
