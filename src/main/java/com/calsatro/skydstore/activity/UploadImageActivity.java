/*
 * Uploads the launcher icon, compressed to JPEG and Base64-encoded, to the house-logo endpoint on
 * Constants.HOST when the button is tapped. Work runs on a background thread that builds the
 * request, calls HttpUtils.post, and parses the JSON reply. Results reach the UI through
 * runOnUiThread. On a non-success reply, the same encoded image is decoded and shown in the image
 * view.
 */
package com.calsatro.skydstore.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class UploadImageActivity extends Activity {

	/**
	 * Written only from the UI-thread runnable in the non-success branch of upLoad.
	 */
	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_image);

		Button btn = (Button) findViewById(R.id.button1);
		iv = (ImageView) findViewById(R.id.imageView1);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				upLoad();
			}
		});
	}

	
	/**
	 * 圖片上傳
	 */
	protected void upLoad() {
		// The HTTP call cannot run on the main thread, so each tap starts a new worker thread.
		new Thread(new Runnable() {
			private Object key;

			public void run() {

				// The signature's string form is appended straight after the lastop value, with no
				// separator.
				key =SingatureUtil.getSingature(MainActivity.epid);
				String path = Constants.HOST
						+ "action=uploadhouselogo"
						+ "&accid=" + 1
						+ "&houseid=" + 1
						+ "&extname=" + "jpeg"
						+ "&lastop=" + "tester"+key;

				URI uri = URI.create(path);

				Bitmap bitmapOrg = BitmapFactory.decodeResource(
						getApplicationContext().getResources(), 
						R.drawable.ic_launcher);


				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Quality 100 is the highest JPEG quality, so the icon is re-encoded with the
				// least loss.
				bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] input = bos.toByteArray();
				// Base64.DEFAULT wraps output with line breaks. Stripping them and any spaces
				// yields one continuous string for the form field.
				final String TXT_base64string = Base64.encodeToString(input, Base64.DEFAULT)
						.trim().replace(" ", "").replaceAll("\n", ""); 

				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				formparams.add(new BasicNameValuePair("TXT_base64string",
						TXT_base64string));

				try {
					String json = HttpUtils.post(uri, formparams);
					JSONObject jsonObject = new JSONObject(json);
					String string = jsonObject.toString();
					// A non-numeric "result" throws NumberFormatException and ends in the catch
					// below.
					int result = Integer.parseInt(jsonObject.getString("result"));
					String msg = jsonObject.getString("msg");
					if (result == 1) {
						JSONArray msgArray = jsonObject.getJSONArray("msg");
						JSONObject j = msgArray.getJSONObject(0);
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(UploadImageActivity.this, "1", Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(UploadImageActivity.this, "2", Toast.LENGTH_SHORT).show();
								// The stripped string is still valid Base64, so decoding it shows
								// the image that was sent.
								byte[] base64 = Base64.decode(TXT_base64string, Base64.DEFAULT);
								Bitmap bitmap = BitmapFactory.decodeByteArray(base64, 0,	base64.length);
								iv.setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					// HTTP, JSON and parse failures all land here, so parse errors also show the
					// network message.
					e.printStackTrace();
					runOnUiThread(new Runnable() {

						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}
	
}
