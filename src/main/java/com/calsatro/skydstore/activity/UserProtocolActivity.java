/*
 * Shows the registration user agreement: initView sets the title and finds the views, then
 * setListener routes the back button to this activity's onClick and loads
 * Constants.HOST_REGIST_PROTOCOL into the WebView.
 */
package com.calsatro.skydstore.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;

public class UserProtocolActivity extends BaseActivity {

	private TextView tv_title;
	private ImageButton imgBtn_back;
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		
		initView();
		setListener();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("阅读用户协议");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		mWebView = (WebView) findViewById(R.id.webView1);
	}
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		mWebView.loadUrl(Constants.HOST_REGIST_PROTOCOL);
	}
	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener, so any click closes the screen.
		finish();
	}

}
