/*
 * Shows an enlarged product image whose server path and item number and name arrive in the
 * launching intent. When a returning screen answers with result code 2 and an "output" image Uri,
 * UploadTask reads and compresses that bitmap, Base64-encodes it and posts it with the item ids to
 * the "updatewarepicture" service. A successful upload replaces the shown picture and sets
 * isChanged, so back navigation then reports CHANNEL_WARE_CHANGED. The progress dialog field is
 * shared between UI-thread runnables and the task's callbacks.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ImageFactory;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.io.IOException;

import org.json.JSONObject;

public class EstshopbigImageActivity extends Activity {
	/**
	 * Result code set, with the uploaded Uri, when the task's result is non-null, which happens
	 * only after the server reports success.
	 */
	private static final int PIC_FROM_BIG_SHOW = 4;
	/**
	 * Result code returned on back press after a successful upload; its value 2 is also the code
	 * onActivityResult listens for.
	 */
	private static final int CHANNEL_WARE_CHANGED =2;
	private static final int CROP_FROM_CAMERA = 2;
	private ImageView iv_bigImage;
	private TextView btn_update;
	private Uri uri2;
	private Dialog dialog;
	private String key;
	private String houseid;
	private String wareId;
	private String epid, epname, accid, accname;
	/**
	 * Set only on the UI thread once the server reports success; read by onBackPressed.
	 */
	private boolean isChanged;
	private String wareno;
	private String warename;
	private String imageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_estshopbig_image);
		initView();
	}
	private void initView(){
		houseid = MainActivity.houseid;
		Intent it = getIntent();
		// Both wareId and imageId take the "imageid" extra; they are sent as the "wareid" and "id"
		// fields of the upload.
		this.wareId = it.getStringExtra("imageid");
		this.imageId=it.getStringExtra("imageid");
		warename=it.getStringExtra("warename");
		wareno=it.getStringExtra("wareno");
		String bitmapString=it.getStringExtra("imageurl");
		 iv_bigImage=(ImageView)findViewById(R.id.iv_bigimage_show);
		 btn_update = (TextView)findViewById(R.id.btn_bigimage_update);
		 // String concatenation turns a missing extra into the text "null" in the caption.
		 btn_update.setText(wareno+" "+warename);
		 if(!TextUtils.isEmpty(bitmapString)){
			 // The extra is a path relative to Constants.IMAGE_HOST; an empty or missing path
			 // shows the bundled default image instead.
			 Glide.with(this).load(Constants.IMAGE_HOST+bitmapString).crossFade().into(iv_bigImage);
		 }else{
			 iv_bigImage.setImageDrawable(getResources().getDrawable(R.drawable.icon_default_image)); 
		 }
	}	
	@Override
	public void onBackPressed(){
		// Without an upload, the platform back handling closes the screen with whatever result was
		// last set.
		if(isChanged){
			this.setResult(CHANNEL_WARE_CHANGED);
			finish();
		}else {
			super.onBackPressed();
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the views do not consume closes the screen, so tapping the picture area
		// dismisses it.
		finish();
		return super.onTouchEvent(event);
	}
	/***
	 * 收到带 "output" 图片地址的结果后上传该图片
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch uses the result code only, so any screen that answers with code 2 and an
		// "output" Uri starts an upload.
		switch (resultCode) {
		case 2:
			if (data != null) {
				// Kept in a field because the background task reads it and onPostExecute hands it
				// back to the caller.
				uri2 = (Uri) data.getParcelableExtra("output");
				if (uri2 != null)
					new UploadTask().execute();
			}
			break;
		}
	}
	/**
	 * Runs its work off the UI thread and posts every UI change through runOnUiThread; returns
	 * non-null only when the server's result is 1.
	 */
	class UploadTask extends AsyncTask<String, Void, String> {
		private byte[] input;
		private Bitmap bitmap;

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog was created by a runnable posted before this callback; clearing it makes
			// the next upload build a fresh one.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}

			// A null result covers read failure, server error, rejection and exceptions, leaving
			// the caller's result unchanged.
			if (result != null) {
				Intent it = new Intent();
				it.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
				EstshopbigImageActivity.this.setResult(PIC_FROM_BIG_SHOW, it);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// The dialog is created in a posted runnable, so it may appear after the background
			// work has begun.
			showProgressBar();
			ContentResolver resolcer = getContentResolver();
			// 根据uri2 和 resolver得到 bitmap
			String result = null;

			try {
				// If reading the image fails, the user is told and no upload is attempted.
				bitmap = MediaStore.Images.Media.getBitmap(resolcer, uri2);
				input = ImageFactory.compressBmpToFile(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(EstshopbigImageActivity.this, "图片读取失败",
								Toast.LENGTH_SHORT).show();
					}
				});
				return null;
			}

			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				 jsonObject.put("wareid", wareId);
				jsonObject.put("id", imageId);
				jsonObject.put("extname", "jpeg");
				jsonObject.put("lastop", epname);
				// Base64.DEFAULT inserts line breaks; the chain strips them and any spaces so the
				// payload is one line.
				final String base64String = Base64.encodeToString(input,
						Base64.DEFAULT).trim().replace(" ", "").replaceAll("\n", "");
				// Blocks until the reply arrives; a reply that is not JSON throws and is reported
				// by the catch below as a network problem.
				String re = HttpUtils.doPost2("updatewarepicture", jsonObject, 0, base64String,
						0);

				JSONObject json = new JSONObject(re);
				String r = json.toString();

				// A "syserror" key takes precedence, and "result" and "msg" are not read then.
				if (json.has("syserror")) {
					final String syserror = json.getString("syserror");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									EstshopbigImageActivity.this, "", "",
									syserror);
						}
					});

				} else {
					int flag = json.getInt("result");
					final String msg = json.getString("msg");
					// Any flag other than 1 shows the server's message and leaves result null.
					if (flag == 1) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"上传成功！", Toast.LENGTH_SHORT).show();
								isChanged=true;
								// The shown picture is rebuilt from the same compressed bytes that
								// were sent, so it matches what the server received.
								byte[] bytes = Base64.decode(base64String,
										Base64.DEFAULT);
								Bitmap bm = BitmapFactory.decodeByteArray(
										bytes, 0, bytes.length);
								iv_bigImage.setImageBitmap(bm);
							}
						});
						// Any non-null string signals success to onPostExecute; its text is never
						// shown.
						result = "上传成功了！！！";

					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										msg, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(EstshopbigImageActivity.this,
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});

			}
			return result;
		}

	}
	// 显示进度条
		public void showProgressBar() {
			// Reuses the existing dialog when one is held; onPostExecute cancels and clears the
			// field so the next call builds a new one.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog != null) {
						dialog.show();
					} else {
						dialog = LoadingDialog.getLoadingDialog(EstshopbigImageActivity.this);
						dialog.show();
					}
				}
			});

		}
}
