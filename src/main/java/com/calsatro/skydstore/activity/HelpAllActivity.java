/*
 * Shows a help page in a WebView, choosing the HTML file under Constants.HOST_HELP from the
 * "page_index" extra. A loading dialog is shown before the load and dismissed when the
 * WebViewClient reports the page finished.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.LoadingDialog;

/**
 * 使用帮助页面
 */
public class HelpAllActivity extends BaseActivity {

	private Dialog dialog;// 进度条
	private WebView mWebView;
	private ImageButton imgBtn_back;// 返回按钮
	private TextView tv_title;// title
	private int page_index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_all);
		initView();
		setListener();
	}

	/** 初始化控件 */
	private void initView() {
		// Without the extra the index is 0, which selects the first help page.
		page_index = getIntent().getIntExtra("page_index", 0);
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("使用帮助");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		mWebView = (WebView) findViewById(R.id.webView2);
	}

	/** 设置监听器 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		if (mWebView != null) {
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Clearing the reference lets the next showProgressBar call create a fresh
					// dialog.
					if (dialog != null) {
						dialog.dismiss();
						dialog = null;
					}
				}
			});
		}
		String help = null;
		// Indexes 0 to 5, 11 and 12 each map to one file; any other index leaves help null, which
		// string concatenation appends to the host as the text "null".
		if (page_index == 0) {
			help = "sy2.html";
		} else if (page_index == 1) {
			help = "xs2.html";
		} else if (page_index == 2) {
			help = "ck2.html";
		} else if (page_index == 3) {
			help = "zw2.html";
		} else if (page_index == 4) {
			help = "fx2.html";
		} else if (page_index == 5) {
			help = "jc2.html";
		}else if(page_index==11){
			help="loginhelp.html";
		}else if (page_index == 12) {
			help = "cs.html";
		}
		String url = Constants.HOST_HELP + help;
		loadUrl(url);
	}

	private void loadUrl(String url) {
		if (mWebView != null) {
			showProgressBar();
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View v) {
		// The back button is the only view given this listener, so any click here closes the page.
		this.finish();
	}

	/** 显示一个进度条，覆盖在整个布局上 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
				@Override
				public void run() {
						// A new dialog is created on each call; onPageFinished dismisses the one
						// currently held in the field.
						dialog = LoadingDialog.getLoadingDialog(HelpAllActivity.this);
						dialog.show();
					}
				});
		}

}
