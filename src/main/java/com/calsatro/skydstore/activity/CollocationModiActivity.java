/*
 * Edits one saved pairing record identified by the "paid" intent extra. On start, a background GET
 * fetches the record and fills three text fields and an image, loaded through Glide. Tapping the
 * add image opens SelectPicActivity, and a picked picture is kept in uri2 only if it fits 690 by
 * 1200 pixels. Saving validates the fields, then a worker thread posts them, plus an optional
 * Base64 JPEG, with a loading dialog shown meanwhile. After a successful save, isChanged is set
 * and result code 2 is returned to the caller.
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
import android.os.AsyncTask;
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

import com.bumptech.glide.Glide;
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks for the add image, the save button and the back image button itself.
 */
public class CollocationModiActivity extends Activity implements View.OnClickListener {

	private TextView tv_title;

	private Button btn_back;
	private ImageButton imgBtn_back; // 添加一个ImageButton

	private ImageView iv_add;
	private EditText et_patitle, et_content, et_remark;
	/**
	 * Uri of a newly picked picture; while null, upload sends no image field and the server's
	 * current image stays.
	 */
	private Uri uri2;
	/**
	 * Used here as the result code sent back to the caller when the record was saved.
	 */
	private final static int CROP_FROM_CAMERA = 2; // 标识从Camera返回的值
	/**
	 * Created lazily by showProgressBar and reused for each upload; dismissed through
	 * LoadingDialog on every outcome.
	 */
	private Dialog dialog;
	private ProgressDialog pd;
	private ImageView iv_showPic;
	private TextView tv_showHint;
	private RelativeLayout re_showImage;
	/**
	 * Signature string written by the fetch task and appended to its GET URL.
	 */
	private String key;
	/**
	 * Set true only after a successful save, so onBackPressed reports result code 2.
	 */
	private boolean isChanged;
	private String accid;
	private String houseid;
	private String housename;
	private String epid;
	private String epname;
	/**
	 * Starts as the intent extra, then is overwritten by the PAID value the server returns, which
	 * upload later sends.
	 */
	private String paid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_collocation_add);
		intiView();
		setListener();
		// Runs before any user input; the fields stay empty until onPostExecute fills them, or
		// stay empty if the fetch fails.
		new GetCollocationInfo().execute(); // 请求数据
	}

	private void intiView() {
		// Copies MainActivity's static values at creation, so later changes there are not seen by
		// this screen.
		accid = MainActivity.accid;
		housename = MainActivity.housename;
		houseid = MainActivity.houseid;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		
		paid = getIntent().getStringExtra("paid");
		
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);

		et_patitle = (EditText) findViewById(R.id.et_shop_patitle_collocation);
		et_content = (EditText) findViewById(R.id.et_shop_content_collocation);
		et_remark = (EditText) findViewById(R.id.et_shop_remark_collocation);
		iv_add = (ImageView) findViewById(R.id.iv_shop_add_collocation);
		iv_showPic = (ImageView) findViewById(R.id.iv_collocation_add_showpic);
		tv_showHint = (TextView) findViewById(R.id.tv_shopadd_attention_collocation);
		re_showImage = (RelativeLayout) findViewById(R.id.re_shop_collocation);
		// Despite the field name, this is the save button; its click goes to upload.
		btn_back = (Button) findViewById(R.id.btn_shop_save_collocation);

		tv_title.setText("修改搭配");
	}

	private void setListener() {
		iv_add.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		imgBtn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_shop_add_collocation: // 选择图片
			Intent intent = new Intent(CollocationModiActivity.this, SelectPicActivity.class);
			intent.putExtra("isCollocation", true);
			// Request code 0 is never checked; the reply is recognized by its result code in
			// onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_shop_save_collocation:
			upload();
			break;
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Without a saved change, the default back handling finishes with RESULT_CANCELED.
		if (isChanged) {
			setResult(CROP_FROM_CAMERA);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branches on resultCode, not requestCode. SelectPicActivity is expected to answer
		// with 12 and put the picked file's Uri in EXTRA_OUTPUT.
		switch (resultCode) {
		case 12: // SelectPicActivity's picture
			if (data != null) {
				// Clears the drawable Glide set from the server, so the new picture placed as
				// background is visible.
				iv_showPic.setImageDrawable(null);
				uri2 = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes only the header, so no pixel memory is used for the size check.
				options.inJustDecodeBounds = true; // 只读图片的宽高
				BitmapFactory.decodeFile(uri2.getPath(), options);
				int height = options.outHeight;
				int width = options.outWidth;
				// Example: a 700x1000 picture is rejected because 700 > 690, while 690x1200 passes
				// since both limits are inclusive.
				if (height > 1200 || width > 690) {
					Toast.makeText(CollocationModiActivity.this, "图片尺寸超过规定范围", Toast.LENGTH_SHORT).show();
					// Dropping the Uri means the rejected picture is never uploaded.
					uri2 = null;
				} else {
					ContentResolver resolcer = getContentResolver();
					Bitmap bitmap1;
					try {
						bitmap1 = MediaStore.Images.Media.getBitmap(resolcer,
								uri2);
						// Shown as the background, not the source; a successful save clears it
						// with setBackground(null).
						iv_showPic.setBackground(new BitmapDrawable(
								getResources(), bitmap1));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 上传服务器
	 */
	private void upload() {
		// Trims, then removes every ASCII space, including inner ones: " a b " becomes "ab". Tabs
		// and inner line breaks are kept.
		final String patitle = et_patitle.getText().toString().trim()
				.replace(" ", "");
		final String content = et_content.getText().toString().trim()
				.replace(" ", "");
		final String remark = et_remark.getText().toString().trim()
				.replace(" ", "");
		
		// Checks the three fields in order; the first empty one shows a toast and nothing is sent.
		if (TextUtils.isEmpty(patitle)) {
			Toast.makeText(getApplicationContext(), "请输入搭配主题", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(content)) {
			Toast.makeText(getApplicationContext(), "请输入搭配建议", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(remark)) {
			Toast.makeText(getApplicationContext(), "请输入搭配建项目(内容)", Toast.LENGTH_SHORT).show();
		} else {

			// Network work runs off the UI thread; every view change inside is posted back with
			// runOnUiThread.
			new Thread(new Runnable() {
				private ByteArrayOutputStream os;
				private Bitmap bitmap;
				private byte[] input;
				private String key;

				@Override
				public void run() {
					// The dialog is posted to the UI thread, so it may appear only after the
					// request has begun.
					showProgressBar();

					key = SingatureUtil.getSingature(epid);
					// The query carries paid, extname=jpeg and the URL-encoded epname as lastop,
					// with the signature appended directly after it with no separator.
					String url = Constants.HOST
							+ "action=updatevippairs&paid=" + paid
							+ "&extname=jpeg&lastop="+Uri.encode(epname)+key;
					
					URI uri = URI.create(url);
					List<NameValuePair> formparams = new ArrayList<>();
					formparams.add(new BasicNameValuePair("TXT_patitle",
							patitle));
					formparams.add(new BasicNameValuePair("TXT_content",
							content));
					formparams.add(new BasicNameValuePair("TXT_remark", remark));

					ContentResolver resolcer = getContentResolver();

					// Only a picture that passed the size check in onActivityResult is attached.
					if (uri2 != null) {
						try {
							bitmap = MediaStore.Images.Media.getBitmap(
									resolcer, uri2);
							input = ImageFactory.compressBmpToFile(bitmap);
						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// input stays null when loading or compressing throws; the upload is
						// abandoned and the dialog dismissed.
						if (input == null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(getApplicationContext(),
											"上传失败", Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}

						// Flag 0 is Base64.DEFAULT, which breaks lines; the line breaks and spaces
						// are stripped so the value is one line.
						String base64String = Base64.encodeToString(input, 0).trim()
								.replace(" ", "").replaceAll("\n", "");
						formparams.add(new BasicNameValuePair("TXT_base64string",
								base64String));
						Log.v("info", "---->>" + base64String);
					}

					try {
						String string = HttpUtils.post(uri, formparams);
						final JSONObject json = new JSONObject(string);
						// A substring search over the whole serialized JSON, so "syserror"
						// appearing in any key or value takes this branch.
						if (json.toString().contains("syserror")) {
							final String syserror = json
									.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(
											getApplicationContext(),
											syserror,
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							// A non-numeric result, or a missing result or msg key, throws and
							// ends in the network-error toast below.
							int result = Integer.parseInt(json
									.getString("result"));
							json.getString("msg");
							if (result == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												getApplicationContext(),
												"上传成功！", Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
										et_patitle.setText("");
										et_content.setText("");
										et_remark.setText("");
										isChanged = true;
										iv_showPic.setBackground(null);
									}
								});
								
								// Called from the worker thread right after the success toast is
								// queued; the caller receives code 2.
								setResult(CROP_FROM_CAMERA);
								finish();
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												getApplicationContext(),
												"上传失败", Toast.LENGTH_SHORT).show();
										LoadingDialog.setLoadingDialogDismiss(dialog);
									}
								});
							}
						}
					} catch (Exception e1) {
						e1.printStackTrace();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(
										CollocationModiActivity.this,
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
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

	/**
	 * Always shows the one dialog instance on the UI thread, creating it on first use.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(CollocationModiActivity.this);
					dialog.show();
				}
			}
		});
	}

	/**
	 * Loads the record off the UI thread; returns null on any failure, and then the fields are
	 * left as they are.
	 */
	class GetCollocationInfo extends AsyncTask<String, Void, String[]> {

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			if (result != null) {
				// Indexes follow the array built in doInBackground: 0 paid, 1 title, 2 content, 3
				// remark, 4 refuse (not shown), 5 image name.
				et_patitle.setText(result[1]);
				et_content.setText(result[2]);
				et_remark.setText(result[3]);
				// The server gives only the image name, so it is appended to the image host to
				// form the load URL.
				String uri = Constants.IMAGE_HOST + result[5];
				Glide.with(CollocationModiActivity.this).load(uri)
						.crossFade().into(iv_showPic);
			}
		}

		@Override
		protected String[] doInBackground(String... params) {
			
			// Writes the activity's key field, not the local key inside upload's Runnable.
			key = SingatureUtil.getSingature(epid);
			String url = Constants.HOST + "action=getvippairs&paid="+paid+key;
			String[] info = null;
			try {
				URI uri = URI.create(url);
				String string = HttpUtils.get(uri);
				JSONObject json = new JSONObject(string);
				String mString = json.toString();
				if (mString.contains("syserror")) { // 返回错误提示信息
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									getApplicationContext(), syserror, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					String total = json.getString("total");
					int count = Integer.parseInt(total);
					// Exactly one row is accepted; zero or several rows show a failure toast and
					// return null.
					if (count == 1) {
						
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj = jsonArray.getJSONObject(0);
						// Replaces paid with the server's value, so the next save targets the
						// record that was actually returned.
						paid = obj.getString("PAID");
						String patitle = obj.getString("PATITLE");
						String content = obj.getString("CONTENT");
						String remark = obj.getString("REMARK");
						String refuse = obj.getString("REFUSE");
						String imageName = obj.getString("IMAGENAME");
						info = new String[] { paid, patitle, content, remark, refuse, imageName };
						
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CollocationModiActivity.this,
										"获取搭配信息失败", Toast.LENGTH_SHORT).show();
							}
						});
						Log.v("info", "无记录。。。。。。");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return info;
		}
	}
}
