/*
 * Shows an item's picture full screen and lets the user replace it. The update button opens
 * SelectPic2Activity. When that activity returns result code 2 with a Uri under
 * MediaStore.EXTRA_OUTPUT, UploadTask loads the image, compresses it, Base64-encodes it and posts
 * it with account and item ids. On server result 1 the shown image is replaced and isChanged is
 * set, so the back path reports result code 2 to this activity's caller. showProgressBar creates
 * the shared dialog field and onPostExecute cancels and clears it.
 */
package com.calsatro.skydstore.activity;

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
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ImageFactory;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reads the intent extras "dspid", "wareid", "imageid" and the Parcelable "bitmap"; wareid and
 * imageid become the wareid and id query parameters of the upload URL.
 */
public class WareBigImageActivity extends Activity implements View.OnClickListener{
	private TextView tv_title;
	private ImageButton imgBtn_back;
	private ImageView iv_bigImage;
	private Button btn_update;
	private Uri uri2;
	private Dialog dialog;
	private int dspid;
	private String imageId;//图片id
	private String wareId;
	private String accid, houseid,epid,epname,accname,key;
	/**
	 * CROP_FROM_CAMERA and CHANNEL_WARE_CHANGED both equal 2: the first is compared with the
	 * picker's result code, the second is sent to this activity's caller.
	 */
	private final static int CROP_FROM_CAMERA = 2;
	private final static int CHANNEL_WARE_CHANGED = 2;
	private final static int PIC_FROM_BIG_SHOW = 4;
	/**
	 * Set only on the UI thread after an upload answered with result 1, and read by onBackPressed.
	 */
	private boolean isChanged;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ware_bigiamge_show);
		initView();
		setListener();
	}
	
	private void initView(){
		// Copied from MainActivity's static fields once at creation, so later changes there are
		// not seen here.
		accid = MainActivity.accid;
		houseid = MainActivity.houseid;
		epid = MainActivity.epid;
		epname = MainActivity.epname;
		accname = MainActivity.accname;
		Intent it = getIntent();
		dspid = it.getIntExtra("dspid", 0);
		wareId = it.getStringExtra("wareid");
		imageId = it.getStringExtra("imageid");
		Bitmap bitmap = (Bitmap) it.getParcelableExtra("bitmap");
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		iv_bigImage = (ImageView) findViewById(R.id.iv_bigimage_show);
		btn_update = (Button) findViewById(R.id.btn_bigimage_update);
		
		tv_title.setText("查看大图");
		
		// Without a bitmap extra the ImageView keeps whatever the layout gives it.
		if (bitmap != null) {
			iv_bigImage.setImageBitmap(bitmap);
		}
	}
	
	@Override
	public void onBackPressed() {
		// setResult(int) clears any data set earlier, so the Uri result set by onPostExecute is
		// replaced by code 2 with no data.
		if (isChanged) {
			setResult(CHANNEL_WARE_CHANGED);
			finish();
		}else
		super.onBackPressed();
	}
	
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		btn_update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			onBackPressed();
			break;
		case R.id.btn_bigimage_update:
			Intent it3 = new Intent(this,SelectPic2Activity.class);
			// Request code 0 is never checked, because onActivityResult switches on the result
			// code only.
			startActivityForResult(it3, 0);
			break;

		default:
			break;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that no view consumes closes the screen through finish(), which skips the
		// isChanged check in onBackPressed.
		finish();
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case CROP_FROM_CAMERA:
			if (data != null) {
				uri2 = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				if (uri2 != null) {
					new UploadTask().execute();
				}
			}
			break;

		default:
			break;
		}
	}
	
	public void showProgressBar(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is reused if it exists; onPostExecute sets it to null after
				// cancelling, so the next upload builds a new one.
				if (dialog != null) {
					dialog.show();
				}else {
					dialog = LoadingDialog.getLoadingDialog(WareBigImageActivity.this);
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * doInBackground returns a non-null string only when the server answers result 1, and
	 * onPostExecute relies on that.
	 */
	class UploadTask extends AsyncTask<String, Void, String>{
		private Bitmap bitmap;
		private byte[] input;
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
			
			if (result != null) {
				Intent it = new Intent();
				it.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
				setResult(PIC_FROM_BIG_SHOW, it);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Safe to call from the worker thread because showProgressBar posts its work with
			// runOnUiThread.
			showProgressBar();
			key = SingatureUtil.getSingature(epid);
			// Only epname is URL-encoded; the signature key is appended exactly as returned.
			String uriStr = Constants.HOST + "action=updatewarepicture&accid=" + accid + "&wareid=" + wareId + "&id=" + imageId + "&extname=jpeg&lastop="
					+ Uri.encode(epname) + key;
			URI uri = URI.create(uriStr);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			final ContentResolver resolcer = WareBigImageActivity.this.getContentResolver();
			try {
				// If loading or compressing fails, input stays null and the task returns null
				// without telling the user.
				bitmap = MediaStore.Images.Media.getBitmap(resolcer, uri2);
				input = ImageFactory.compressBmpToFile(bitmap);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (input == null) {
				return null;
			}
			// Base64.DEFAULT breaks lines every 76 characters, so the newlines are removed to send
			// one line; 100 input bytes give 136 characters.
			final String base64String = Base64.encodeToString(input, Base64.DEFAULT).trim().replace(" ", "").replaceAll("\n", "");  
			formparams.add(new BasicNameValuePair("TXT_base64string", base64String));
			String err = null;
			try {
				err = HttpUtils.post(uri, formparams);
				JSONObject json = new JSONObject(err);
				String msg;
				// A body containing "syserror" anywhere, even inside a message, takes the
				// prompt-dialog branch; otherwise "result" must be an integer string.
				if (!json.toString().contains("syserror")) {
					int errId = Integer.parseInt(json.getString("result"));
					msg = json.getString("msg");
					if (errId == 1) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
								isChanged = true;
								// Decodes the sent string back into the compressed bytes, so the
								// view shows exactly what was uploaded.
								byte[] input2 = Base64.decode(base64String, Base64.DEFAULT);
								Bitmap bitmap2 = BitmapFactory.decodeByteArray(input2, 0, input2.length);
								iv_bigImage.setImageBitmap(bitmap2);//跟新后的图片显示在这里
							}
						});
						
						return "上传成功了！！！";
					}else {
						final String msg2 = msg;
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg2, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}else {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							ShowDialog.showPromptDialog(WareBigImageActivity.this, accid, accname, syserror);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(WareBigImageActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
		
	}
	
	
}
