/*
 * Provides a form screen for adding or editing an entry that ties a book, a payment method and a
 * subject to the house passed in the launching intent. The extra fromTag chooses the mode: 1
 * pre-fills the form from the extras and submits an update, and any other value starts an empty
 * form and submits an add. The book and subject arrive as RxBus OptionsEvent messages (tags 222
 * and 333). The payment method arrives through onActivityResult with result code 3. The confirm
 * button checks the three text fields, then save or modi signs a JSON payload and posts it on a
 * background thread. On success the screen finishes and broadcasts an OptionsEvent whose tag
 * depends on the mode and on index. Bus subscriptions are collected in one CompositeSubscription
 * and released in onDestroy.
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PaywayHelpActivity;
import com.calsatro.skydstore.bill.rxbus.OptionsEvent;
import com.calsatro.skydstore.bill.rxbus.RxBus;
import com.calsatro.skydstore.bill.utils.BookSingatureUtil;
import com.calsatro.skydstore.bill.utils.BookUtility;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.domain.PayWay;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/*新增流水分录*/
public class BookAddKeepingActivity extends Activity {
    private ImageButton backBtn;
    private ImageButton bookBtn, payBtn, tohelpBtn;
    private EditText bookNameTxt, brandNameTxt, subNameTxt;
    private TextView keeptitleTv, clearTv, makesureTv;
    private SystemBarTintManager tintManager;
    private Dialog dialog;
    private Intent intent;
    /**
     * index is sent to the server as lbid and picks which success event tag is broadcast. fromTag
     * equal to 1 means edit mode, and any other value means add mode.
     */
    private int index=0,fromTag;
    /**
     * The id fields are what the server receives. The name fields hold the display text, and in
     * edit mode they are copied into the success event.
     */
    private String houseid,bookid, bookname,payid, payname,subid,subName;
    /**
     * Only read from the intent in edit mode, and returned unchanged in the edit success event.
     */
    private int position;


    /**
     * Created lazily by addSubscription, so it stays null until the first subscription is
     * registered.
     */
    private CompositeSubscription _subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView adds the content, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_book_addkeeping);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19 (KitKat), so older devices keep an
        // opaque status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Paints the status bar area with the title colour, because the translucent bar would
        // otherwise show whatever lies behind it.
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.common_title);
        initView();
        RxBusObservers();
    }

    private void initView() {
        // Missing extras default to 0, which means add mode with index 0. houseid has no default
        // and stays null if it is absent.
        index=getIntent().getIntExtra("index",0);
        fromTag=getIntent().getIntExtra("fromTag",0);
        houseid=getIntent().getStringExtra("houseid");
        tohelpBtn = (ImageButton) findViewById(R.id.seasonimgBtn_wc_f);
        backBtn = (ImageButton) findViewById(R.id.backBtn_wc_f);
        bookBtn = (ImageButton) findViewById(R.id.typeimgBtn_wc_f);
        payBtn = (ImageButton) findViewById(R.id.brandimgBtn_wc_f);
        bookNameTxt = (EditText) findViewById(R.id.wareTypeTxt_wc_f);
        brandNameTxt = (EditText) findViewById(R.id.brandTxt_wc_f);
        subNameTxt = (EditText) findViewById(R.id.seasonNameTxt_wc_f);
        keeptitleTv = (TextView) findViewById(R.id.tv_tonghua1);

        clearTv = (TextView) findViewById(R.id.housemessage);
        makesureTv = (TextView) findViewById(R.id.housenotice);
        // In edit mode the payment method is fixed. The picker button is hidden and the text field
        // is disabled, so taps on it do not open the picker even though a listener is still
        // attached below.
        if(fromTag==1){
            position=getIntent().getIntExtra("position",0);
            bookid=getIntent().getStringExtra("bookid");
            bookname=getIntent().getStringExtra("bookname");
            payid=getIntent().getStringExtra("payid");
            payname=getIntent().getStringExtra("payname");
            subid=getIntent().getStringExtra("subid");
            subName=getIntent().getStringExtra("subname");
            payBtn.setVisibility(View.GONE);
            keeptitleTv.setText("修改登账记录");
            bookNameTxt.setText(bookname);
            brandNameTxt.setText(payname);
            subNameTxt.setText(subName);
            brandNameTxt.setClickable(false);
            brandNameTxt.setEnabled(false);

        }else{
            keeptitleTv.setText("增加登账记录");
        }
        // Each view gets its own MyClick instance. The handler dispatches on the view id, so
        // sharing one instance would behave the same.
        backBtn.setOnClickListener(new MyClick());
        bookNameTxt.setOnClickListener(new MyClick());
        brandNameTxt.setOnClickListener(new MyClick());
        subNameTxt.setOnClickListener(new MyClick());
        tohelpBtn.setOnClickListener(new MyClick());
        makesureTv.setOnClickListener(new MyClick());
        clearTv.setOnClickListener(new MyClick());
        bookBtn.setOnClickListener(new MyClick());
        payBtn.setOnClickListener(new MyClick());
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Changes only the status-bar bit and leaves every other flag alone. For example, flags
        // 0x0 with on=true becomes just the FLAG_TRANSLUCENT_STATUS bit, and on=false masks that
        // same bit back out.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * 判断返回结果
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode, because every picker is started with request
        // code 1. Code 3 is the one that carries a PayWay in the "payway" extra. Any other result
        // leaves the fields unchanged.
        switch (resultCode) {
            case 3:
                PayWay payway = (PayWay) data.getSerializableExtra("payway");
                payid = payway.getId();
                payname = payway.getPayname();
                brandNameTxt.setText(payname);
                break;

        }
    }

    /**
     * 增加分录
     */
    private void save() {
        // The HTTP post runs on a new thread because Android forbids network calls on the main
        // thread. Every UI change is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created on the UI thread later, not right here. The dismiss calls
                // are posted to the same main queue after it, so they run once dialog has been
                // assigned.
                showProgressBar();
                String url = Constants.HOST_NEW_JAVA_MALL + "action=addbookhousepay";
                try {
                    // The payload contains the house, the selected ids and index as lbid. The ids
                    // come from the intent extras, the bus events or the payment picker, not from
                    // the text fields.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("houseid", houseid);
                    jsonObject.put("bookid", bookid);
                    jsonObject.put("lbid", index);
                    jsonObject.put("payid", payid);
                    jsonObject.put("subid", subid);
                    // getData returns the encoded data at position 0 and its signature at position
                    // 1. A null result is turned into an exception, so it reaches the catch block
                    // and shows the network toast.
                    String[] signs = BookSingatureUtil.getData(jsonObject.toString());
                    if (signs == null) {
                        throw new NullPointerException("The data is empty!!");
                    }
                    URI uri = URI.create(url);
                    List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                    formparams.add(new BasicNameValuePair("data", signs[0]));
                    formparams.add(new BasicNameValuePair("sign", signs[1]));

                    String content = HttpUtils.post(uri, formparams);

                    JSONObject json = new JSONObject(content);
                    Log.v("lk", json.toString() + "解析的数据");
                    // This test looks at the whole serialized object. So "syserror" appearing
                    // anywhere, even inside a value, takes this branch instead of the result
                    // check.
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(BookAddKeepingActivity.this, MainActivity.accid, MainActivity.accname, syserror);
                            }
                        });
                    } else {
                        // getInt and getString throw if the keys are missing, which also falls
                        // into the catch below. result 1 means success, and any other value shows
                        // the server's msg.
                        int result = json.getInt("result");
                        final String msg = json.getString("msg");
                        if (result == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookUtility.showVipDoneToast("操作成功");
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    // The activity finishes before the event is sent. The event
                                    // goes out only if the bus has a subscriber: tag 100 when
                                    // index is 0, and 111 for any other index.
                                    finish();
                                    if(index==0){
                                        if (RxBus.newInstance().hasObservable()) {
                                            RxBus.newInstance().send(new OptionsEvent(100, "aa"));
                                        }
                                    }else{
                                        if (RxBus.newInstance().hasObservable()) {
                                            RxBus.newInstance().send(new OptionsEvent(111, "aa"));
                                        }
                                    }


                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookUtility.showVipInfoToast(msg);
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    // Every failure lands here with the same connectivity message and closes the
                    // dialog. That covers parsing, signing, a missing key or the network.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BookUtility.showVipErrorToast("您的网络不佳，请检查连接是否正常");
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 修改分录
     */
    private void modi() {
        // Follows the same steps as save with the same payload. Only the action name and the
        // success handling differ.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                String url = Constants.HOST_NEW_JAVA_MALL + "action=updatebookhousepay";
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("houseid", houseid);
                    jsonObject.put("bookid", bookid);
                    jsonObject.put("lbid", index);
                    jsonObject.put("payid", payid);
                    jsonObject.put("subid", subid);
                    String[] signs = BookSingatureUtil.getData(jsonObject.toString());
                    if (signs == null) {
                        throw new NullPointerException("The data is empty!!");
                    }
                    URI uri = URI.create(url);
                    List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                    formparams.add(new BasicNameValuePair("data", signs[0]));
                    formparams.add(new BasicNameValuePair("sign", signs[1]));

                    String content = HttpUtils.post(uri, formparams);

                    JSONObject json = new JSONObject(content);
                    Log.v("lk", json.toString() + "解析的数据");
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(BookAddKeepingActivity.this, MainActivity.accid, MainActivity.accname, syserror);
                            }
                        });
                    } else {
                        int result = json.getInt("result");
                        final String msg = json.getString("msg");
                        if (result == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookUtility.showVipDoneToast("修改成功");
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    finish();
                                    // Edit events carry the names taken from the text fields and
                                    // the row position from the intent. The tag is 200 when index
                                    // is 0, otherwise 201.
                                    if(index==0) {
                                        if (RxBus.newInstance().hasObservable()) {
                                            RxBus.newInstance().send(new OptionsEvent(200, bookname,payname,subName,position));
                                        }
                                    }
                                   else{
                                        if (RxBus.newInstance().hasObservable()) {
                                            RxBus.newInstance().send(new OptionsEvent(201, bookname, payname, subName, position));
                                        }
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    BookUtility.showVipInfoToast(msg);
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BookUtility.showVipErrorToast("您的网络不佳，请检查连接是否正常");
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Each call builds a new dialog and overwrites the field. Only the most recent dialog is
     * reachable for dismissal.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(BookAddKeepingActivity.this);
                dialog.show();
            }
        });
    }

    /*监听多个RxBusObservers*/
    private void RxBusObservers() {
        // Receives every object sent on the bus and keeps only OptionsEvent. Tag 333 sets the
        // subject and tag 222 sets the book. In both cases getInfo supplies the id and getInfo2
        // the display name, and other tags are ignored.
        Subscription subscription = RxBus.newInstance().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                if (event instanceof OptionsEvent) {
                    OptionsEvent et = (OptionsEvent) event;
                    int tag = et.getTag();
                    if (tag == 333) {
                        subid=et.getInfo();
                        subName = et.getInfo2();
                        subNameTxt.setText(subName);
                    }else if (tag == 222) {
                        bookid=et.getInfo();
                        bookname = et.getInfo2();
                        bookNameTxt.setText(bookname);
                    }
                }
            }
        });
        // Registered so that onDestroy can stop the callback. Without it the bus would keep
        // writing into this screen's fields and views after it is gone.
        addSubscription(subscription);
    }
    /**
     * Creates the composite on first use. Later subscriptions are added to the same instance, and
     * one unsubscribe releases them all.
     */
    private void addSubscription(Subscription subscription) {
        if (_subscription == null) {
            _subscription = new CompositeSubscription();
        }
        _subscription.add(subscription);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when nothing was ever subscribed, because the composite is created only by
        // addSubscription.
        if (_subscription != null)
            _subscription.unsubscribe();
    }

    class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the payment picker with TAG 20. Its choice comes back through
                // onActivityResult as result code 3.
                case R.id.brandimgBtn_wc_f:
                case R.id.brandTxt_wc_f:
                    intent = new Intent();
                    intent.setClass(BookAddKeepingActivity.this, PaywayHelpActivity.class);
                    intent.putExtra("TAG", 20);
                    startActivityForResult(intent, 1);
                    break;
                // Opens the book picker. The chosen book is applied by the bus subscriber for tag
                // 222, not by onActivityResult.
                case R.id.typeimgBtn_wc_f:
                case R.id.wareTypeTxt_wc_f:
                    intent = new Intent();
                    intent.setClass(BookAddKeepingActivity.this, AccoutBookHelpActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                // Passes index on to the subject picker. The chosen subject comes back as a tag
                // 333 bus event.
                case R.id.seasonimgBtn_wc_f:
                case R.id.seasonNameTxt_wc_f:
                    intent = new Intent();
                    intent.putExtra("index", index);
                    intent.setClass(BookAddKeepingActivity.this, BookTypeHelpActivity.class);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.backBtn_wc_f:
                    finish();
                    break;
                // Copies the visible text back into the name fields, then checks book, payment and
                // subject in that order and stops at the first empty one with a toast. Only the
                // names are checked here; the ids sent to the server are never checked.
                case R.id.housenotice:
                    bookname = bookNameTxt.getText().toString();
                    payname = brandNameTxt.getText().toString();
                    subName = subNameTxt.getText().toString();
                    if (TextUtils.isEmpty(bookname)) {
                        Toast.makeText(BookAddKeepingActivity.this.getApplicationContext(), "请选择账本", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(payname)) {
                        Toast.makeText(BookAddKeepingActivity.this.getApplicationContext(), "请选择结算方式", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(subName)) {
                        Toast.makeText(BookAddKeepingActivity.this.getApplicationContext(), "请选择记账项目", Toast.LENGTH_SHORT).show();
                    } else {
                        // The mode from the launching intent decides which request is sent.
                        // fromTag 1 updates an existing entry and any other value adds a new one.
                        if(fromTag==1){
                            modi();
                        }else{
                            save();
                        }

                    }
                    break;
                // Clears the visible text only; the stored ids stay as they were. The payment
                // field is cleared only in add mode, because in edit mode it is fixed and
                // disabled.
                case R.id.housemessage:
                    bookNameTxt.setText("");
                    subNameTxt.setText("");
                    if(fromTag==0){
                        brandNameTxt.setText("");
                    }

                    break;
                default:
                    break;
            }
        }
    }

}
