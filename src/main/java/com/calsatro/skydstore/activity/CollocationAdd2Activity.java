/*
 * Lets the user enter a pairing's topic, suggestion and item text, pick a picture through
 * SelectPicActivity, and post them to the server's addvippairs action. Picking a picture runs
 * onClick, then startActivityForResult, then onActivityResult, which checks the picture's size and
 * stores its uri in uri2. Saving runs upload(): it checks the fields on the UI thread, then loads,
 * encodes and posts on a background thread and reports back through runOnUiThread. The shared
 * dialog field is shown and dismissed only on the UI thread. isChanged is set after a successful
 * post and makes the back key return result 2 to the caller.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ImageFactory;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CollocationAdd2Activity extends Activity implements
		View.OnClickListener {

	/**
	 * Copied once from MainActivity's static fields in intiView(). houseid, epid and epname feed
	 * the upload URL, so changes made to them after this screen opens are not seen here.
	 */
	private String housename;
	private String houseid;

	private ImageButton imgBtn_back;

	private TextView tv_title;

	private EditText et_patitle;

	private EditText et_content;
	private EditText et_remark;
	private ImageView iv_add;
	private TextView tv_showHint;
	/**
	 * Uri of the picked picture, set in onActivityResult. upload() refuses to start while it is
	 * null.
	 */
	private Uri uri2;

	private static final int CROP_FROM_CAMERA = 2;

	private RelativeLayout re_showImage;

	private Button btn_back;

	private ImageView iv_showPic;

	private String accid;

	private ProgressDialog pd;

	private String epid;

	private String epname;

	private String key;

	/**
	 * Loading dialog, created lazily by showProgressBar() and reused by later uploads.
	 */
	private Dialog dialog;
	
	/**
	 * Set on the UI thread after a successful upload and read by onBackPressed().
	 */
	private boolean isChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_collocation_add2);
		intiView();
		setListener();
	}

	private void intiView() {
		accid = MainActivity.accid;
		housename = MainActivity.housename;
		houseid = MainActivity.houseid;
		epid = MainActivity.epid;
		epname = MainActivity.epname;

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);

		et_patitle = (EditText) findViewById(R.id.et_shop_patitle_collocation);
		et_content = (EditText) findViewById(R.id.et_shop_content_collocation);
		et_remark = (EditText) findViewById(R.id.et_shop_remark_collocation);
		iv_add = (ImageView) findViewById(R.id.iv_shop_add_collocation);
		tv_showHint = (TextView) findViewById(R.id.tv_shopadd_attention_collocation);
		re_showImage = (RelativeLayout) findViewById(R.id.re_shop_collocation);

		iv_showPic = (ImageView) findViewById(R.id.iv_collocation_add_showpic);

		btn_back = (Button) findViewById(R.id.btn_shop_save_collocation);
		
		
		tv_title.setText("产品搭配");

	}
	@Override
	public void onBackPressed() {
		// After at least one upload, result 2 tells the caller that new data exists. Otherwise the
		// default back handling finishes without a result code set here.
		if(isChanged){
			setResult(2);
			finish();
		}else{
			super.onBackPressed();
		}
	}
	private void setListener() {
		iv_add.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent it3;
		switch (v.getId()) {
		case R.id.iv_shop_add_collocation:

			// The extra marks the pick as one for a pairing. The chosen uri comes back in
			// onActivityResult under result code 12.
			it3 = new Intent(this, SelectPicActivity.class);
			it3.putExtra("isCollocation", true);
			startActivityForResult(it3, 0);

			break;
		case R.id.btn_shop_save_collocation:
			upload();
			break;
		case R.id.img_common_back_other:
			// No break follows, so control falls into default, which only breaks.
			onBackPressed();
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode, not requestCode. Only result 12 is handled, and the picker is
		// started with request code 0.
		switch (resultCode) {
		case 12: // SelectPicActivity's picture
			if (data != null) {
				iv_showPic.setImageDrawable(null);
				uri2 = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// With inJustDecodeBounds, decodeFile only fills in the width and height without
				// allocating pixels, so an oversize picture is rejected without loading it.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(uri2.getPath(), options);

				int height = options.outHeight;
				int width = options.outWidth;

				// Both limits must hold. For example, 600 x 1000 passes, 720 x 1000 fails on
				// width, and 600 x 1300 fails on height.
				if (height <= 1200 && width <= 690) {

					ContentResolver resolcer = this.getContentResolver();
					try {
						Bitmap bitmap1 = MediaStore.Images.Media.getBitmap(
								resolcer, uri2);

						// The picture goes in as the view's background. The setImageDrawable(null)
						// above clears any foreground image left over.
						iv_showPic.setBackground(new BitmapDrawable(
								getResources(), bitmap1));

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, "图片尺寸超过规定范围", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}
	}

	private void upload() {
		// Trimming and then removing every space means " a b " is sent as "ab". A field holding
		// only spaces counts as empty.
		final String patitle = et_patitle.getText().toString().trim()
				.replace(" ", "");
		final String content = et_content.getText().toString().trim()
				.replace(" ", "");
		final String remark = et_remark.getText().toString().trim()
				.replace(" ", "");

		// The checks run in order, and only the first failing one shows a toast. Nothing is sent
		// unless all four pass.
		if (TextUtils.isEmpty(patitle)) {
			Toast.makeText(getApplicationContext(), "请输入搭配主题", Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), "请输入搭配建议",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(remark)) {
			Toast.makeText(getApplicationContext(), "请输入搭配建项目(内容)",
					Toast.LENGTH_SHORT).show();
		} else if (uri2 == null) {
			Toast.makeText(getApplicationContext(), "请选择搭配图片",
					Toast.LENGTH_SHORT).show();
		} else {

			// Loading the picture, compressing it and the HTTP post all run off the UI thread.
			// Every UI change below is posted back with runOnUiThread.
			new Thread(new Runnable() {

				private ByteArrayOutputStream os;
				private Bitmap bitmap;
				private byte[] input;
				// Signature for this request. It shadows the activity's own key field.
				private String key;

				@Override
				public void run() {

					// This only posts the show, and the thread carries on at once. The later
					// dismiss calls are posted from this same thread, so they run after the show.
					showProgressBar();

					key = SingatureUtil.getSingature(epid);
					// houseid goes in as is, and epname is percent-encoded with Uri.encode. The
					// signature text is appended directly, with no separator added here.
					String path = Constants.HOST + "action=addvippairs"
							+ "&houseid=" + houseid + "&extname=jpeg"
							+ "&lastop=" + Uri.encode(epname) + key;
					URI uri = URI.create(path);

					ContentResolver resolcer = CollocationAdd2Activity.this
							.getContentResolver();
					try {

						bitmap = MediaStore.Images.Media.getBitmap(resolcer,
								uri2);

						// If loading or compressing throws an IOException, input stays null and
						// the branch below reports the upload as failed.
						input = ImageFactory.compressBmpToFile(bitmap);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (input == null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"上传失败", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
						return;
					}
					// Base64.DEFAULT breaks its output into lines, so the newlines are removed to
					// send one unbroken string.
					String base64String = Base64.encodeToString(input,
							Base64.DEFAULT).trim().replace(" ", "")
							.replaceAll("\n", "");

					Log.v("info", "---->>" + base64String);
					List<NameValuePair> formparams = new ArrayList<NameValuePair>();

					formparams.add(new BasicNameValuePair("TXT_patitle",
							patitle));
					formparams.add(new BasicNameValuePair("TXT_content",
							content));
					formparams.add(new BasicNameValuePair("TXT_remark", remark));
					formparams.add(new BasicNameValuePair("TXT_base64string",
							base64String));

					try {

						final String s = HttpUtils.post(uri, formparams);

						JSONObject json = new JSONObject(s);

						// The test runs on the whole JSON text, so "syserror" anywhere in it takes
						// this branch. If it appears only as a value, getString throws and the
						// catch below shows the network toast.
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(),
											syserror, Toast.LENGTH_SHORT)
											.show();

								}
							});
						} else {

							// "result" must hold an integer string. Other text, or a missing
							// "result" or "msg" key, throws into the catch below.
							int status = Integer.parseInt(json
									.getString("result"));
							String msg = json.getString("msg");

							// Only status 1 counts as success. Any other value shows the failure
							// toast.
							if (status == 1) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												"上传成功！", Toast.LENGTH_SHORT)
												.show();
										LoadingDialog
												.setLoadingDialogDismiss(dialog);

										 // Clearing the form and the preview readies the screen
										 // for another pairing.
										 et_patitle.setText("");
										 et_content.setText("");
										 et_remark.setText("");
										 
										 isChanged = true;
										 
										 iv_showPic.setBackground(null);
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(),
												"上传失败",
												Toast.LENGTH_SHORT).show();
										LoadingDialog
										.setLoadingDialogDismiss(dialog);
									}
								});
							}
						}
					} catch (final Exception e) {
						// HTTP, JSON and number-parse failures all end here, so each shows the
						// same network toast and dismisses the dialog.
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Toast.makeText(CollocationAdd2Activity.this,
										"您的网络不佳，请检查连接是否正常",
										Toast.LENGTH_SHORT).show();

								LoadingDialog.setLoadingDialogDismiss(dialog);

							}
						});
					} finally {
						if (os != null) {

							try {
								os.flush();
								os.close();

							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}).start();

		}
	}

	public void showProgressBar() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The first upload creates the dialog and later ones reuse it. This runs on the UI
				// thread, so dialog is only written there.
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(CollocationAdd2Activity.this);
					dialog.show();
				}
			}
		});
	}

}
