/*
 * Shows one shop item's details. onCreate takes account data from MainActivity's static fields and
 * the item ids from the launching intent. A MyTask AsyncTask then posts getcityhousewarebyid off
 * the UI thread and stores the returned fields. Its onPostExecute fills the views and starts the
 * image gallery. Tapping the gallery opens ShowImagesActivity, and tapping the phone text offers
 * to dial. The save button forwards the ids, price and image list to BuyFirstOrderActivity. A
 * static instance lets other screens reach this one through getInstance.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eftimoff.androidplayer.Player;
import com.eftimoff.androidplayer.actions.arc.CurveAction;
import com.eftimoff.androidplayer.actions.property.PropertyAction;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.ShowImagesActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.MyAdGallery;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddOrderActivity extends BaseActivity {
    private ProgressBar progressBar;
    private MyAdGallery myGallery;
    private boolean isLoading;
    private LinearLayout dotLayout;

    private Effectstype effect;
    private RelativeLayout llom;
    private ImageButton showBack;
    private Button saveBtn;
    private TextView descriptionTxt;
    private TextView descriptionTxt2;
    private TextView priceTxt;
    private TextView phoneTxt;
    private TextView dateTxt;
    private TextView yuanjiaTxt;
    private Dialog dialog;
    //默认占位图
    private int[] imageResId = {
            R.drawable.icon_default_image, R.drawable.icon_default_image,
            R.drawable.icon_default_image, R.drawable.icon_default_image,
            R.drawable.icon_default_image, R.drawable.icon_default_image};
    /**
     * Single placeholder used when the item has no pictures, so the gallery shows one default
     * image.
     */
    private int[] imageResId2 = {R.drawable.icon_default_image,};

    private int position = 0;
    /**
     * Holds the TEL field; used for dialing only when MOBILE is empty.
     */
    private String phoneString;
    /**
     * Holds RETAILSALE, shown struck through as the retail price and parsed into currmoney2.
     */
    private String phoneString2;
    /**
     * Holds HAVEAMT, which is shown in dateTxt.
     */
    private String dayString;


    private List<Guestvip> list = new ArrayList<Guestvip>();

    /**
     * Taken from the intent extra "position" and passed unchanged to BuyFirstOrderActivity.
     */
    private int position2;

    /**
     * Filled in onPostExecute from each picture's getName value; sent to the image viewer and the
     * order screen.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();
    private String key;
    private String epid;
    private Context mContext;
    private String message;
    /**
     * Holds MOBILE, preferred over TEL when placing a call.
     */
    private String mobileString;
    /**
     * Holds WARENAME0, shown in descriptionTxt.
     */
    private String markString;

    private String accid;
    private String accname;
    private String cthouseid;
    private String wareid;
    private Guestvip vip;
    private String henumber;

    /**
     * Holds CITYSALE, displayed as the price and parsed into currmoney for the order screen.
     */
    private String priceString;
    private String wareno;
    private String buyaccid;

    private String jxstag;
    private int pagetag;
    private String henumber2;
    private double currmoney = 0;
    private double currmoney2 = 0;

    /**
     * Collects one Guestvip per picture in doInBackground and is returned as the task's result.
     */
    ArrayList<Guestvip> list2 = new ArrayList<Guestvip>();

    /**
     * Set to the most recently created screen; onDestroy clears it only when that same screen is
     * finishing.
     */
    private static AddOrderActivity instance = null;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_add_order);
        MyApplication.listActivity.add(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.getLargeMemoryClass();
        // Set before the task starts so other screens can reach this activity through getInstance
        // while it loads.
        instance = this;
        this.mContext = this;

        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        key = SingatureUtil.getSingature(epid);
        cthouseid = this.getIntent().getStringExtra("cthouseid");
        wareid = this.getIntent().getStringExtra("wareid");
        pagetag = this.getIntent().getIntExtra("pagetag", 0);
        position2 = this.getIntent().getIntExtra("position", 0);
        henumber = this.getIntent().getStringExtra("henumber");
        henumber2 = this.getIntent().getStringExtra("henumber2");

        // initView must run first, because the listeners and the task's result handler use the
        // views it looks up.
        initView();
        getGuestIdAndPosition();
        initListener();
    }

    public void initListener() {
        myGallery.setMyOnItemClickListener(new MyAdGallery.MyOnItemClickListener() {
            @Override
            public void onItemClick(int curIndex) {
                // Opens the full-screen viewer only when real paths exist; with none, the gallery
                // shows only the placeholder.
                if (imagePaths.size() != 0) {
                    Log.v("lk", "确实到了这一步ssss");
                    Intent mIntent = new Intent(AddOrderActivity.this, ShowImagesActivity.class);
                    mIntent.putExtra("pics", imagePaths.toArray(new String[0]));
                    mIntent.putExtra("index", curIndex);
                    startActivity(mIntent);
                }
            }
        });
        phoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MOBILE wins when non-empty; otherwise TEL is used. For example, an empty MOBILE
                // and a TEL of "123" dial 123.
                if (TextUtils.isEmpty(mobileString)) {
                    message = phoneString;
                } else
                    message = mobileString;
                Log.v("lk", "他的message" + message);
                Log.v("lk", phoneString + "  " + mobileString);
                // Both numbers blank or null means there is nothing to call, so only a toast is
                // shown.
                if (message == null || message.trim().equals("")) {
                    Toast.makeText(getApplicationContext(), "无联系方式",
                            Toast.LENGTH_SHORT).show();
                } else {

                    final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder
                            .getInstance(AddOrderActivity.this);
                    dialogBuilder
                            .withTitle("提示")
                            .withTitleColor("#FFFFFFFF")
                            .withMessage("确定要拨打电话" + message + "?")
                            .withMessageColor("#FFFFFFFF")
                            .withDialogColor("#23b9cb")
                            .isCancelableOnTouchOutside(true)
                            .withDuration(900)
                            .withEffect(effect)
                            .withButton1Text("确定")
                            .withButton2Text("取消")
                            .setButton1Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                    // ACTION_CALL dials immediately instead of opening the dialer,
                                    // which needs the CALL_PHONE permission.
                                    Intent intent = new Intent(
                                            Intent.ACTION_CALL, Uri.parse("tel:"
                                            + message));
                                    startActivity(intent);
                                }
                            })
                            .setButton2Click(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                }
                            }).show();
                }
            }
        });

    }

    private void initView() {
        myGallery = (MyAdGallery) findViewById(R.id.adgallery);
        progressBar = (ProgressBar) findViewById(R.id.tb_progress);
        dotLayout = (LinearLayout) findViewById(R.id.ll_dot);
        effect = Effectstype.Sidefill;
        llom = (RelativeLayout) findViewById(R.id.llom);
        showBack = (ImageButton) findViewById(R.id.ib_left);
        saveBtn = (Button) findViewById(R.id.btn_go_quit);
        descriptionTxt = (TextView) findViewById(R.id.textView11);
        descriptionTxt2 = (TextView) findViewById(R.id.textView12);
        yuanjiaTxt = (TextView) findViewById(R.id.textView22);
        phoneTxt = (TextView) findViewById(R.id.call_add);
        priceTxt = (TextView) findViewById(R.id.textView1_zb);
        dateTxt = (TextView) findViewById(R.id.datetime);

        AnimationSet animationSet = new AnimationSet(true);
        // Moves from one own height below (Y fraction 1) to the normal spot (0) over 1500 ms, so
        // the bottom bar slides up.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF,
                0, TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(1500);
        animationSet.addAnimation(translateAnimation);
        llom.startAnimation(animationSet);

        saveBtn.setOnClickListener(new MyClick());
        showBack.setOnClickListener(new MyClick());

        // Passed in this order, descriptionTxt and descriptionTxt2 get fade and curve actions,
        // priceTxt a fade and a shorter curve, phoneTxt a sideways move, and the back button the
        // opposite sideways move.
        animateSampleTwo(descriptionTxt, descriptionTxt2, priceTxt, phoneTxt, showBack);
    }

    /**
     * 获取到wareid,position，然后获取数据，更新主界面
     */
    private void getGuestIdAndPosition() {
        MyTask mytask = new MyTask();

        mytask.execute(cthouseid);
    }

    /**
     * Returns null after the last screen has been destroyed while finishing; callers must check
     * for that.
     */
    public static AddOrderActivity getInstance() {
        return instance;
    }

    private void animateSampleTwo(TextView button, TextView training, TextView headline,
                                  TextView btn, ImageButton showback) {
        final PropertyAction fabAction = PropertyAction.newPropertyAction(btn)
                .translationX(300).duration(1550)
                .interpolator(new AccelerateDecelerateInterpolator())
                .build();
        final PropertyAction headerAction = PropertyAction
                .newPropertyAction(showback).translationX(-200).duration(1200)
                .interpolator(new AccelerateDecelerateInterpolator()).build();

        final PropertyAction twitterAction = PropertyAction
                .newPropertyAction(button).duration(1650).alpha(0).build();
        final CurveAction anim2 = CurveAction
                .newControlPointsCurveAction(button).translationX(-500)
                .translationY(100).controlPoint1X(-500).controlPoint1Y(255.5f)
                .controlPoint2X(0).controlPoint2Y(255.5f).duration(1650)
                .build();

        final PropertyAction twitAction = PropertyAction
                .newPropertyAction(training).duration(1650).alpha(0).build();
        final CurveAction anim4 = CurveAction
                .newControlPointsCurveAction(training).translationX(-500)
                .translationY(100).controlPoint1X(-500).controlPoint1Y(255.5f)
                .controlPoint2X(0).controlPoint2Y(255.5f).duration(1650)
                .build();
        final PropertyAction twitAction2 = PropertyAction
                .newPropertyAction(headline).duration(1650).alpha(0).build();
        final CurveAction anim5 = CurveAction
                .newControlPointsCurveAction(headline).translationX(-300)
                .translationY(60).controlPoint1X(-500).controlPoint1Y(255.5f)
                .controlPoint2X(0).controlPoint2Y(255.5f).duration(1650)
                .build();
        // Player chains all eight actions, two each for the name, item number and price texts, and
        // plays them as one animation.
        Player.init().animate(headerAction).animate(fabAction)
                .animate(twitterAction).animate(anim2)
                .animate(twitAction).animate(anim4).animate(twitAction2)
                .animate(anim5).play();

    }

    class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            {
                if (v.getId() == showBack.getId()) {
                    finish();
                    // Replaces the default exit transition with push_down_out, so the screen
                    // slides down as it closes.
                    overridePendingTransition(0, R.anim.push_down_out);
                }

                if (v.getId() == saveBtn.getId()) {
                    Intent i = new Intent();
                    i.setClass(AddOrderActivity.this,
                            BuyFirstOrderActivity.class);
                    i.putExtra("cthouseid", cthouseid);
                    i.putExtra("wareid", wareid);
                    i.putExtra("position", position2);
                    i.putExtra("henumber", henumber);
                    i.putExtra("henumber2", henumber2);
                    i.putExtra("currmoney", currmoney);
                    i.putExtra("pagetag", pagetag);
                    // With no pictures, "pictag" is set to "bb" instead of sending an empty list;
                    // the order screen receives one or the other, never both.
                    if (imagePaths.size() == 0) {
                        i.putExtra("pictag", "bb");
                    } else {
                        i.putStringArrayListExtra("imagePaths", imagePaths);
                    }
                    i.putExtra("jxstag", jxstag);
                    i.putExtra("priceString", priceString);
                    i.putExtra("buyaccid", buyaccid);

                    // Request code 0; the result comes back to onActivityResult, which only logs
                    // result code 60.
                    startActivityForResult(i, 0);
                }
            }
        }
    }

    /**
     * Takes cthouseid as its only parameter and yields the picture list, or null when loading
     * failed.
     */
    class MyTask extends AsyncTask<String, List<String>, ArrayList<Guestvip>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = false;
        }

        @Override
        protected void onPostExecute(ArrayList<Guestvip> result) {
            super.onPostExecute(result);

            // Dismisses the loading dialog that showProgressBar created from doInBackground, and
            // drops the reference.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            // A null result means doInBackground already showed a toast or prompt, so the views
            // keep their layout defaults.
            if (result != null) {
                // 数据为集合，进行私有化操作
                list = result;
                descriptionTxt.setText(markString);
                descriptionTxt2.setText("货号 " + wareno);

                DecimalFormat df = new DecimalFormat("#0.00");
                // The price strings were set in doInBackground alongside the returned list, so
                // they are present whenever the result is non-null.
                currmoney = Double.valueOf(priceString).doubleValue();
                currmoney2 = Double.valueOf(phoneString2).doubleValue();
                priceTxt.setText("\uffe5" + df.format(Double.parseDouble(priceString)));
                yuanjiaTxt.setText("\uffe5" + df.format(Double.parseDouble(phoneString2)));
                // Adds strike-through on top of the existing paint flags, so the retail price
                // reads as the crossed-out original.
                yuanjiaTxt.getPaint().setFlags(yuanjiaTxt.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                dateTxt.setText(dayString);
                for (int i = 0; i < list.size(); i++) {
                    Guestvip vip = list.get(i);
                    String imaegurl = vip.getName();
                    imagePaths.add(imaegurl);
                }

                // Picks the placeholder set by picture count: an empty path array gets the single
                // default image, a non-empty one the six-entry set.
                if (imagePaths.size() == 0) {
                    myGallery.start(mContext, imagePaths.toArray(new String[0]), progressBar,
                            imageResId2, 3000, dotLayout, R.drawable.ic_bule_dot, R.drawable.ic_white_dot);
                } else
                    myGallery.start(mContext, imagePaths.toArray(new String[0]), progressBar,
                            imageResId, 3000, dotLayout, R.drawable.ic_bule_dot, R.drawable.ic_white_dot);

            }

        }

        @Override
        protected ArrayList<Guestvip> doInBackground(String... params) {
            // doInBackground runs off the UI thread, so showProgressBar posts the dialog creation
            // to the UI thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("cthouseid", params[0]);
                jsonObject.put("wareid", wareid);
                // Blocking network call, allowed here because this method runs on the task's
                // worker thread.
                String result = HttpUtils.doPostBuy("getcityhousewarebyid", jsonObject, 0);
                JSONObject jsonObject1 = new JSONObject(result);
                // A "syserror" key takes the else branch below, which prompts that the account
                // logged in on another device and returns null.
                if (!jsonObject1.has("syserror")) {
                    String result2 = jsonObject1.getString("result");
                    // Read before checking result, so a missing "picturelist" throws and ends in
                    // the load-failure toast even when result is not "1".
                    JSONArray arrayImg = jsonObject1.getJSONArray("picturelist");

                    // Only result "1" counts as success; any other value shows "无数据" and returns
                    // null.
                    if (result2.equals("1")) {
                        wareno = jsonObject1.getString("WARENO");
                        priceString = jsonObject1.getString("CITYSALE");
                        phoneString2 = jsonObject1.getString("RETAILSALE");
                        dayString = jsonObject1.getString("HAVEAMT");
                        markString = jsonObject1.getString("WARENAME0");
                        phoneString = jsonObject1.getString("TEL");
                        mobileString = jsonObject1.getString("MOBILE");
                        jxstag = jsonObject1.getString("JXSTAG");
                        buyaccid = jsonObject1.getString("ACCID");
                        for (int i = 0; i < arrayImg.length(); i++) {
                            JSONObject object = arrayImg.getJSONObject(i);
                            //设置图片路径
                            String picname = object.getString("IMAGEID");
                            String imagedes = object.getString("IMAGENAME");
                            vip = new Guestvip(picname, imagedes, picname, picname, picname);
                            list2.add(vip);
                        }
                    } else {
                        AddOrderActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(),
                                        "无数据", Toast.LENGTH_SHORT).show();
                            }
                        });

                        return null;
                    }
                    return list2;
                } else {
                    AddOrderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(AddOrderActivity.this, accid,
                                    accname,
                                    "您的账号在另一台设备登入！");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                AddOrderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(),
                                "加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }

    }

    //进度框
    public void showProgressBar() {

        // The dialog field is assigned on the UI thread, which is also where onPostExecute reads
        // and clears it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(AddOrderActivity.this);
                dialog.show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 60 is handled, by logging; every other code is ignored.
        switch (resultCode) {
            case 60:
                Log.v("lk", "判断它的值weikongq1");
                break;


        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it really ends: BuyFirstOrderFragment and BuyCommenOrderFragment call
        // getInstance().finish() while this screen is still below them.
        if (instance == this && isFinishing()) {
            instance = null;
        }
        super.onDestroy();
    }
}
