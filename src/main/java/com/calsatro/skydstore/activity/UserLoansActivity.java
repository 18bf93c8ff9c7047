/*
 * Runs a loan web flow in a WebView that switches between three pages under Constants.USELOANS:
 * loan records, customer access and access agreement. The currentPage string records which page is
 * shown. The back button, the declaration dialog and the URL interceptor each load a page, set
 * currentPage where needed and toggle the header widgets to match. Pages ask for navigation by
 * requesting a URL whose text from index 9 onward is a code, which shouldOverrideUrlLoading maps
 * to a page or to opening LoansDownViewActivity. A JavaScript bridge named jsObj gives pages the
 * ids held statically in MainActivity, and a Timer drives the double-press-to-exit back handling.
 */
package com.calsatro.skydstore.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.utils.Constants;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 贷款记录,客户准入申请,协议声明
 *
 */
public class UserLoansActivity extends BaseActivity {
    private Button out_btn;
    private ImageButton back_btn, add_btn;
    private TextView titleTv, innerTv;
    private ProgressBar loadProgress;//进度条
    private WebView mWebView;//声明变量

    /**
     * The back button branches on this value; the values assigned in this class are
     * "loadapplication", "custaccess" and "protocol". The back handler has no branch for
     * "loadapplication", so back does nothing on the records page.
     */
    private String currentPage = "loadapplication";

    /**
     * One Timer serves every back press; it is created in initView and cancelled in onDestroy.
     */
    private Timer time;
    /**
     * Stays true for two seconds after a first back press; a second press inside that window
     * finishes the activity.
     */
    private Boolean isExit = false;

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws when content has
        // already been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐去标题栏（应用程序的名字）
        setContentView(R.layout.activity_user_loans);

        // FLAG_TRANSLUCENT_STATUS only exists from API 19, so older devices keep the normal status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.h5themecolor);//通知栏所需颜色

        // initView must run first, because setLinstener attaches listeners to the views it finds.
        initView();
        setLinstener();
    }

    private void initView() {
        time = new Timer();
        back_btn = (ImageButton) findViewById(R.id.img_common_back);
        out_btn = (Button) findViewById(R.id.img_common_out);
        add_btn = (ImageButton) findViewById(R.id.img_common_add_help);
        innerTv = (TextView) findViewById(R.id.title_common_inner);
        titleTv = (TextView) findViewById(R.id.tv_common_title_help);
        loadProgress = (ProgressBar) findViewById(R.id.progressBar1);
        mWebView = (WebView) findViewById(R.id.webView1);
        // The boolean result is not used, so this call has no effect on navigation.
        mWebView.canGoBack();

        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);//开启DOM storage
        settings.setJavaScriptEnabled(true);//支持js
        // Each page load goes to the network, so the server side always decides what the records
        // page shows.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用缓存，只从网络获取数据.

        // An injected object becomes visible to page scripts only after the next page load, which
        // is why each loadUrl in this class follows addJavascriptInterface.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
                "jsObj");//注入JS
        mWebView.loadUrl(Constants.USELOANS + "loanapplication.html");//加载对应的URL
    }

    //设置监听事件
    public void setLinstener() {
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From customer access, back returns to the records page and restores its header:
                // the back arrow is hidden and the inner title and add button are shown.
                if (currentPage.equals("custaccess")) {
                    mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
                            "jsObj");//注入JS
                    mWebView.loadUrl(Constants.USELOANS + "loanapplication.html");//加载对应的URL
                    back_btn.setVisibility(View.GONE);
                    innerTv.setVisibility(View.VISIBLE);
                    add_btn.setVisibility(View.VISIBLE);
                    titleTv.setText("贷款记录");
                } else if (currentPage.equals("protocol")) {
                    mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
                            "jsObj");//注入JS
                    mWebView.loadUrl(Constants.USELOANS + "custaccess.html");//加载对应的URL
                    currentPage = "custaccess";
                    back_btn.setVisibility(View.VISIBLE);
                    innerTv.setVisibility(View.GONE);
                    add_btn.setVisibility(View.GONE);
                    titleTv.setText("客户准入");
                } else if (currentPage.equals("Android")) {
                    currentPage = "Android";
                    mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
                            "jsObj");//注入JS
                    mWebView.loadUrl(Constants.USELOANS + "loanapplication.html");//加载对应的URL
                    back_btn.setVisibility(View.GONE);
                    innerTv.setVisibility(View.VISIBLE);
                    add_btn.setVisibility(View.VISIBLE);
                    titleTv.setText("贷款记录");
                }
            }
        });

        out_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });

        //设置加载进度监听
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it and mirrors the percentage.
                if (newProgress == 100) {
                    loadProgress.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    loadProgress.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    loadProgress.setProgress(newProgress);//设置进度值
                }
            }
        });
        //设置拦截
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.v("info", url);

                if (TextUtils.isEmpty(url.toString())) {
                    Toast.makeText(getApplicationContext(),
                            "请重新操作", Toast.LENGTH_SHORT).show();
                } else {
                    // The code is everything after the first nine characters. For example, a
                    // ten-character URL ending in "3" gives "3".
                    String fromJsLoadarrays = url.toString().trim();
                    String firstPayarrays = fromJsLoadarrays.substring(9, fromJsLoadarrays.length());
                    Log.v("info2", firstPayarrays);
                    // Code "0" opens the agreement page. No bridge is re-registered here, because
                    // the previous page already had it.
                    if (firstPayarrays.trim().equals("0")) {
                        currentPage = "protocol";
                        mWebView.loadUrl(Constants.USELOANS + "colldeclaration.html");//加载对应的URL
                        back_btn.setVisibility(View.VISIBLE);
                        innerTv.setVisibility(View.GONE);
                        add_btn.setVisibility(View.GONE);
                        titleTv.setText("准入协议");
                    } else if (firstPayarrays.trim().equals("2")) {
                        currentPage = "loadapplication";
                        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
                                "jsObj");//注入JS
                        mWebView.loadUrl(Constants.USELOANS + "loanapplication.html");//加载对应的URL
                        back_btn.setVisibility(View.GONE);
                        innerTv.setVisibility(View.VISIBLE);
                        add_btn.setVisibility(View.VISIBLE);
                        titleTv.setText("贷款记录");
                    } else if (firstPayarrays.trim().equals("3")) {
                        currentPage = "loadapplication";
                        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
                                "jsObj");//注入JS
                        mWebView.loadUrl(Constants.USELOANS + "loanapplication.html");//加载对应的URL
                        back_btn.setVisibility(View.GONE);
                        innerTv.setVisibility(View.VISIBLE);
                        add_btn.setVisibility(View.VISIBLE);
                        titleTv.setText("贷款记录");
                        Intent it = new Intent(UserLoansActivity.this, LoansDownViewActivity.class);
                        startActivity(it);
                    }
                    // Returning true stops the WebView loading the URL itself, even for
                    // unrecognised codes. An empty URL falls through to false and is loaded
                    // normally.
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 设置透明状态栏(提供Android4.4)
     *
     * @param on true为全透明，false为正常样式
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucency bit, and AND-NOT clears only that bit; other window
            // flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The changed flags only take effect once the attributes are written back to the window.
        win.setAttributes(winParams);
    }

    //显示声明对话框
    private void showAlertDialog() {
        final Dialog dialog = new Dialog(UserLoansActivity.this, R.style.dialog_normal);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.h5dialog_alert);
        dialog.getWindow().setWindowAnimations(R.style.CustomDialog);//设置窗口弹出动画

        Button makesureBtn = (Button) dialog.findViewById(R.id.btn_showhint);
        Button cancleBtn = (Button) dialog.findViewById(R.id.btn_go_setting);

        // Cancel closes the declaration dialog and leaves the current page unchanged.
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        makesureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming the declaration moves to customer access, which is the page the back
                // button later leaves through its "custaccess" branch.
                currentPage = "custaccess";
                dialog.dismiss();
                mWebView.addJavascriptInterface(new DemoJavaScriptInterface(),
                        "jsObj");//注入JS
                mWebView.loadUrl(Constants.USELOANS + "custaccess.html");//加载对应的URL
                back_btn.setVisibility(View.VISIBLE);
                innerTv.setVisibility(View.GONE);
                add_btn.setVisibility(View.GONE);
                titleTv.setText("客户准入");
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        if (isExit) {
            finish();
        } else {
            isExit = true;
            Toast.makeText(getApplicationContext(),
                    "再按一次退出贷款网页", Toast.LENGTH_SHORT).show();
            // The task runs on the Timer's own thread after 2000 ms and clears isExit, so a slow
            // second press starts the prompt again.
            TimerTask timeTask = new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            };
            time.schedule(timeTask, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending reset task and ends the Timer thread along with the
        // activity.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    final class DemoJavaScriptInterface {

        @JavascriptInterface
        public void clickOnAndroid(String test) {
            Toast.makeText(UserLoansActivity.this, test, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public String GetAccid() {
            // Gives the page the account id straight from MainActivity's static field at the
            // moment of the call.
            return MainActivity.accid;
        }

        @JavascriptInterface
        public String GetEpid() {
            return MainActivity.epid;
        }
    }
}
