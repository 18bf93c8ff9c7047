/*
 * Loads five custom text fields for the account id in the "zhanghuID" extra and saves them for
 * MainActivity's accid. Each onResume starts a thread that fetches the fields with a GET and hands
 * the "rows" array to the handler, which fills the five edit texts on the main thread. The save
 * button starts another thread that posts the five trimmed texts as a UTF-8 form and closes the
 * screen when the server answers with result 1.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WarecodeUseritemActivity extends BaseActivity{
	private EditText text1, text2, text3,
			text4, text5;

	private Button saveBtn;
	private String key, epid, accid;
	private ImageButton imgBtn_back;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					JSONArray jarray = (JSONArray) msg.obj;
					Log.i("info", "进入handler");
					JSONObject obj = jarray.getJSONObject(0);
					text1.setText(obj.getString("USERITEM1").trim());
					text2.setText(obj.getString("USERITEM2").trim());
					text3.setText(obj.getString("USERITEM3").trim());
					text4.setText(obj.getString("USERITEM4").trim());
					text5.setText(obj.getString("USERITEM5").trim());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_warecode_useritem);
		// Adds this activity to the application-wide list listActivity.
		MyApplication.listActivity.add(this); 
		initView();
		imgBtn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WarecodeUseritemActivity.this.finish();
			}			
			
		});
		
	}

	@Override
	protected void onResume() {	
		super.onResume();
		// Reloading on every resume overwrites whatever is typed in the fields with the server's
		// values once the reply arrives.
		updateView();

	}

	public void updateView() {
		Runnable mRunnable = new Runnable() {

			@Override
			public void run() {
				System.out.println("kaishi ...................");
				// Loading reads the account id from the "zhanghuID" extra, while saving uses
				// MainActivity.accid.
				String ID = getIntent().getStringExtra("zhanghuID");
				String path = Constants.HOST+"action=getwareuseritem&accid=" + ID;
				Log.i("info", path);
				URI uri = URI.create(path);
				HttpClient client = new DefaultHttpClient();// 获得一个客户端实体
				Log.i("info", "说什么");
				HttpGet get = new HttpGet(uri);
				Log.i("info", ".......请求发送");
				try {
					// HttpGet是客户端发送GET请求的方法，对应服务器端Get方法
					HttpResponse response = client.execute(get);
					// 客户端执行get发送请求，获得服务器端响应，得到其实体内容{json字符串}
					String result = EntityUtils.toString(response.getEntity());

					// Any failure in the request or the parse lands in the catch and shows a
					// load-failed toast; the handler then gets no message.
					JSONArray jarray = new JSONObject(result)
							.getJSONArray("rows");
					Message msg = handler.obtainMessage();
					msg.what = 1;
					msg.obj = jarray;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WarecodeUseritemActivity.this,
									"加载失败", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
		// The request runs on a new thread. The handler fills the fields once a reply arrives.
		new Thread(mRunnable).start();
	}

	public void initView() {
		accid = MainActivity.accid;
		epid = MainActivity.epid;
		// The signature key is computed once here and reused by every save.
		key = SingatureUtil.getSingature(epid);
		text1 = (EditText) findViewById(R.id.txt1_w_i);
		text2 = (EditText) findViewById(R.id.txt2_w_i);
		text3 = (EditText) findViewById(R.id.txt3_w_i);
		text4 = (EditText) findViewById(R.id.txt4_w_i);
		text5 = (EditText) findViewById(R.id.txt5_w_i);
		saveBtn = (Button) findViewById(R.id.saveBtn_w_i);
		imgBtn_back=(ImageButton)findViewById(R.id.im_zidingyi_back);
		
		saveBtn.setOnClickListener(new MyClick());
	}

	public class MyClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.saveBtn_w_i) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The five texts are read on the worker thread and trimmed before sending.
						final String str1 = text1.getText().toString().trim();
						System.out.println(str1);
						final String str2 = text2.getText().toString().trim();
						System.out.println(str2);
						final String str3 = text3.getText().toString().trim();
						System.out.println(str3);
						final String str4 = text4.getText().toString().trim();
						System.out.println(str4);
						final String str5 = text5.getText().toString().trim();
						System.out.println(str5 + "....................");
						getIntent();
						// The URL carries accid and key; the body carries form fields
						// TXT_useritem1 to TXT_useritem5, encoded as UTF-8.
						String path = Constants.HOST+"action=writewareuseritem&accid=" + accid + key;
						URI uri = URI.create(path);
						HttpClient client = new DefaultHttpClient();
						HttpPost post = new HttpPost(uri);
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("TXT_useritem1", str1));
						params.add(new BasicNameValuePair("TXT_useritem2", str2));
						params.add(new BasicNameValuePair("TXT_useritem3", str3));
						params.add(new BasicNameValuePair("TXT_useritem4", str4));
						params.add(new BasicNameValuePair("TXT_useritem5", str5));

						try {
							UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
									params, "UTF-8");
							post.setEntity(entity);
							HttpResponse response = client.execute(post);
							String result = EntityUtils.toString(response
									.getEntity());
							System.out.println(result);
							JSONObject json = new JSONObject(result);
							// Only the result "1" counts as success. Any other number clears all
							// five fields. A non-numeric result throws, is caught, and shows
							// a failure message.
							int code = Integer.parseInt(json
									.getString("result"));
							if (code == 1) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												WarecodeUseritemActivity.this,
												"保存商品自定义属性成功",
												Toast.LENGTH_SHORT).show();
									}
								});
								// The activity closes right after the success toast is queued.
								WarecodeUseritemActivity.this.finish();
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(
												WarecodeUseritemActivity.this,
												"保存失败请重新添加",
												Toast.LENGTH_LONG).show();
										text1.setText("");
										text2.setText("");
										text3.setText("");
										text4.setText("");
										text5.setText("");
									}
								});
							}
						} catch (Exception e) {
							// Network, parse and number errors all end here with the failure
							// toast, but unlike a non-1 result they leave the typed texts in
							// place.
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											WarecodeUseritemActivity.this,
											"保存失败请重新添加",
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				}).start();

			}
		}
	}

}
