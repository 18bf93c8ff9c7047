/*
 * Shows one record's photo with its time and name: onCreate reads the record id, sort index and
 * times from the Intent, then getPIC fetches the record's JSON on a worker thread and, by sortid,
 * starts MyTask2 to download either IMAGENAME0 or IMAGENAME1. The bitmap, name and time text reach
 * the views through mHandler, which runs on the main thread. The shared loading dialog is shown by
 * showProgressBar and dismissed on error paths or when the download finishes. Tapping the image
 * opens ShowBigImageActivity with the image name chosen by the same sortid.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChenckImageActivity extends Activity {
	private ImageView iv;
	private String Imageid;
	private String imagename0;
	private String imagename1;
	private Bitmap bitmap;
	private Dialog dialog;
	private AQuery aq;
	private String accid;
	private String key;
	private int code;
	private TextView timeTxt;
	private String chenktime0;
	private String chenktime1;
	private String chenktime01;
	private String chenktime11;
	private int sortid;
	private String epname;
	private TextView nameTxt;
	private String epname2;
	private String accname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chenck_image);
		// 设置Activity输入状态
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		aq = new AQuery(this);
		iv = (ImageView) findViewById(R.id.imageView_show);
		timeTxt = (TextView) findViewById(R.id.showtime_tv);
		nameTxt = (TextView) findViewById(R.id.showname_tv);
		// 设置标题栏
		aq.id(R.id.tv_common_title_option).text("照片信息");
		aq.id(R.id.img_common_options_option).visibility(View.GONE);

		// Account, name and signature come from static fields on MainActivity, so those must be
		// set before this screen opens; key is appended to the request URL right after accid with
		// no separator.
		accid = MainActivity.accid;
		key = SingatureUtil.getSingature(MainActivity.epid);
		accname = MainActivity.accname;
		Intent intent = getIntent();
		Imageid = intent.getStringExtra("id");
		chenktime0 = intent.getStringExtra("checktime0");
		chenktime1 = intent.getStringExtra("checktime1");
		// sortid chooses which of the two images and times is shown; 0 and 1 are the only values
		// acted on, and it defaults to 0 when the extra is missing.
		sortid = intent.getIntExtra("sortid", 0);

		initListener();
		getPIC();
	}

	private void Juge() {
	}

	private void initListener() {
		aq.id(R.id.img_common_back_option)
				.clicked(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		aq.id(R.id.imageView_show)
				.clicked(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(ChenckImageActivity.this,
								ShowBigImageActivity.class);
						// imagename0 and imagename1 are only filled once getPIC's response has
						// been parsed, so a tap before then passes null as the extra.
						if (sortid == 0) {
							intent.putExtra("imagename", imagename0);
						} else if (sortid == 1) {
							intent.putExtra("imagename", imagename1);
						}
						startActivity(intent);

					}
				});
	}

	/**
	 * 下载图片
	 */
	private void getPIC() {
		// Network work runs on a plain thread; every UI change from it goes through runOnUiThread
		// or mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// showProgressBar only posts work, so the dialog is created and shown on the main
				// thread while the request below proceeds.
				showProgressBar();
				final String url = Constants.HOST
						+ "action=getcheckworkbyid&accid=" + accid + key
						+ "&id=" + Imageid + "&fieldlist=*";
				URI uri = URI.create(url);
				// 封装get请求
				String result = HttpUtils.get(uri);
				try {
					JSONObject json = new JSONObject(result);
					// The check runs on the whole serialized object, so the text syserror anywhere
					// in a key or value routes to the error dialog.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowDialog.showPromptDialog(
										ChenckImageActivity.this, accid,
										accname, syserror);
								LoadingDialog
										.setLoadingDialogDismiss(dialog);
							}
						});
					} else {

						// total arrives as a string and is parsed; only exactly 1 counts as a
						// found record, so 0 or 2 both fall to the network-error toast, and a
						// non-numeric value throws into the catch below.
						code = Integer.parseInt(json.getString("total"));

						if (code == 1) {
							JSONArray rows = json.getJSONArray("rows");
							JSONObject obj = rows.getJSONObject(0);
							imagename0 = obj.getString("IMAGENAME0");
							// The server's check times replace the ones read from the Intent.
							chenktime0 = obj.getString("CHECKTIME0");
							chenktime1 = obj.getString("CHECKTIME1");
							imagename1 = obj.getString("IMAGENAME1");
							epname = obj.getString("EPNAME");

							// The image download result also returns through mHandler; for a
							// sortid other than 0 or 1 neither an image nor a time is requested,
							// though the name is still posted.
							if (sortid == 0) {
								new MyTask2().execute(imagename0);
								mHandler.obtainMessage(GET_TIME0, chenktime0)
										.sendToTarget();

							} else if (sortid == 1) {
								new MyTask2().execute(imagename1);
								mHandler.obtainMessage(GET_TIME1, chenktime1)
										.sendToTarget();

							}
							mHandler.obtainMessage(GET_EPNAME, epname)
									.sendToTarget();
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(ChenckImageActivity.this,
											"网络异常", Toast.LENGTH_LONG).show();
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(ChenckImageActivity.this,
									"网络异常", Toast.LENGTH_LONG).show();
							LoadingDialog
									.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();

	}

	/**
	 * Reuses one dialog across calls, creating it only the first time.
	 */
	public void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 加载对话显示
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog
							.getLoadingDialog(ChenckImageActivity.this);
					dialog.show();
				}
			}
		});

	}

	private static final int MSG_SUCCESS = 0;// 获取图片成功的标识
	private static final int MSG_FAILURE = 1;// 获取图片失败的标识
	private static final int GET_EPNAME = 2;
	private static final int GET_TIME0 = 3;
	private static final int GET_TIME1 = 4;

	/**
	 * Created as a field initializer while the Activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the views; MSG_FAILURE has no case and falls to
	 * default.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SUCCESS:
				bitmap = ((Bitmap) msg.obj);
				iv.setImageBitmap(bitmap);
				break;
			case GET_EPNAME:
				epname2 = (String) msg.obj;
				Log.v("lk", "=============>姓名" + epname);
				nameTxt.setText(epname2);
				break;
			case GET_TIME0:
				chenktime01 = (String) msg.obj;
				// Drops the first ten characters of the time string; for example a 19-character
				// value shows only its characters 10 to 18.
				timeTxt.setText("考勤时间: "
						+ chenktime01.substring(10, chenktime01.length()));
				break;
			case GET_TIME1:
				chenktime11 = (String) msg.obj;
				timeTxt.setText("考勤时间: "
						+ chenktime11.substring(10, chenktime11.length()));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Downloads the chosen image by name from Constants.IMAGE_HOST and decodes it into a bitmap.
	 */
	class MyTask2 extends AsyncTask<String, Void, byte[]> {

		@Override
		protected byte[] doInBackground(String... params) {
			byte[] data = null;
			// 图片路径
			String url = Constants.IMAGE_HOST + params[0];
			Log.v("info", "......" + url);
			HttpURLConnection conn = null;
			try {

				URL Url = new URL(url);
				conn = (HttpURLConnection) Url.openConnection();
				conn.setRequestMethod("GET");
				InputStream inputStream = conn.getInputStream();
				// Copies the body in 1024-byte chunks until read returns -1; for example a
				// 2500-byte image takes reads of 1024, 1024 and 452 bytes.
				byte[] buffer = new byte[1024];
				int len = 0;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				while ((len = inputStream.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				bos.close();
				inputStream.close();
				data = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}

			return data;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			super.onPostExecute(result);
			// 关闭加载对话框
			LoadingDialog.setLoadingDialogDismiss(dialog);
			if (null == result) {
				Toast.makeText(getApplicationContext(), "获取图片失败,请重新进入!",
						Toast.LENGTH_SHORT).show();
				mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
			} else {
				bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
				mHandler.obtainMessage(MSG_SUCCESS, bitmap).sendToTarget();
			}
		}

	}
}
