/*
 * Hosts four order-list fragments in a pager that is kept in step with four radio buttons, and
 * routes the one search box and delete button to whichever fragment is on the current page. An
 * action button is made visible only on page 2, and only when jmbjTag is not 3. Its label, its tip
 * text and its click behaviour all follow the jsxtag state string (0 to 3), which initjxsTag,
 * gettips and onActivityResult update. In state 3 a click confirms and then posts the cart to the
 * citywaretoorder action on a background thread, switching back to the UI thread for the dialog
 * and toasts; the other states open another activity or only log. A one-time tip for the button is
 * tracked per state in its own SharedPreferences file, so that file must be opened before
 * setShowtips reads it.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.PursellInfoActivity;
import com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderDonefragment;
import com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderGoodsfragment;
import com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderNewsfragment;
import com.calsatro.skydstore.shoppingmall.fragment.PurchaseorderSortfragment;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import net.frederico.showtipsview.ShowTipsBuilder;
import net.frederico.showtipsview.ShowTipsView;
import net.frederico.showtipsview.ShowTipsViewInterface;

import org.json.JSONObject;

public class PurchaseordersMallActivity extends FragmentActivity implements OnClickListener, TextWatcher, OnEditorActionListener {
    /**
     * Page the pager opens on, read from the value extra in initView; 0 to 3 index the fragments
     * in the order setLinstener adds them.
     */
    private int value = 0;//初始显示的页面序号
    private NoScrollViewPager mViewPager;
    private RadioGroup rdg_choice;
    private RadioButton rb_0, rb_1, rb_2, rb_3;
    /**
     * Built once in setLinstener; the search, delete and text-watcher handlers pick among these by
     * the pager's current index: 0 is fragmentS, 1 fragmentW, 2 fragmentF and 3 fragmentWSort.
     */
    private PurchaseorderGoodsfragment fragmentS;
    private PurchaseorderNewsfragment fragmentW;
    private PurchaseorderSortfragment fragmentWSort;
    private PurchaseorderDonefragment fragmentF;
    private ImageButton imgBtn_back, imgBtn_delete, imgBtn_find;
    private EditText et_quick_search;
    private Effectstype effect;
    /**
     * Created on the UI thread by showProgressBar and dismissed in every outcome branch of onLoad.
     */
    private Dialog dialog;
    private String cthouseid, cthousename;
    private TextView todingdan, titleTxt;
    private String buyaccid;
    /**
     * One preference file per jsxtag state; only the file for the current state is opened, by
     * initjxsTag or onActivityResult, so each field stays null until its state has been reached.
     */
    private SharedPreferences sp;
    private SharedPreferences sp2;
    private SharedPreferences sp3;
    private SharedPreferences sp4;
    private Boolean ifFirstCome;
    private Boolean ifFirstCome2;
    private Boolean ifFirstCome3;
    private Boolean ifFirstCome4;
    /**
     * Built once in initView; its description is taken from message as it stands at that moment.
     */
    private ShowTipsView showtips;
    /**
     * Read from the jxstag extra and parsed with Integer.valueOf wherever it is checked, so it
     * must hold an integer string; each of the values 0 to 3 selects a label, a tip, a preference
     * file and a click action.
     */
    private String jsxtag;
    private String message;
    /**
     * When this equals 3 the action button is hidden on every page.
     */
    private int jmbjTag;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        setContentView(R.layout.activity_purchaseorders_mall);
        // The translucent status flag exists from API 19 on, which is why setTranslucentStatus is
        // guarded here and marked TargetApi(19).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Colours the area behind the status bar with the title colour.
        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(R.color.common_title);
        // initView must run first, because setLinstener attaches listeners to views and to the
        // showtips object that initView creates.
        initView();
        setLinstener();
    }

    private void initView() {
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_order);
        rdg_choice = (RadioGroup) findViewById(R.id.rdg_wareoutcash);
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_wareoutcash);
        rb_0 = (RadioButton) findViewById(R.id.allorder);
        rb_1 = (RadioButton) findViewById(R.id.info);
        rb_2 = (RadioButton) findViewById(R.id.nodecise);
        rb_3 = (RadioButton) findViewById(R.id.infoorder);
        effect = Effectstype.Sidefill;
        todingdan = (TextView) findViewById(R.id.todingdan);
        titleTxt = (TextView) findViewById(R.id.tv_common_title_order);
        // ViewPager treats a limit below 1 as 1, so the neighbouring pages are still kept alive.
        mViewPager.setOffscreenPageLimit(0);
        imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
        imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
        et_quick_search = (EditText) findViewById(R.id.et_quick_search);
        // When an extra is missing its default of 0 applies, so the first page opens and jmbjTag
        // is not 3.
        value = getIntent().getIntExtra("value", 0);
        jmbjTag = getIntent().getIntExtra("jmbjTag", 0);
        cthouseid = getIntent().getStringExtra("cthouseid");
        buyaccid = getIntent().getStringExtra("buyaccid");
        jsxtag = getIntent().getStringExtra("jxstag");
        cthousename = getIntent().getStringExtra("cthousename");
        titleTxt.setText(cthousename);
        Log.v("lk", "它的值" + jmbjTag);
        // Runs before the tip is built so that message already holds the text for the current
        // state; it also sets the button label.
        initjxsTag();//判断加盟以及审核

        showtips = new ShowTipsBuilder(this)
                .setTarget(todingdan)
                .setTitle("提示：")
                .setDescription(message)
                .setDelay(600)
                .setBackgroundAlpha(100)
                .setCloseButtonColor(getResources().getColor(R.color.common_title))
                .setCloseButtonTextColor(0xffffffff)
                .setButtonText("关闭")
                .build();
        //其中message为提示的信息
        if (!CacheActivity.activityList.contains(this)) {//判断当前的Activity是否已经添加到缓存列表
            CacheActivity.addActivity(this);//若缓存列表中没有这个Activity，则将其添加到缓存列表中
        }
        // Worked case: value 2 with jmbjTag 0 makes the button visible and may show the tip; value
        // 2 with jmbjTag 3 hides it; any other value leaves the button as this block found it.
        if (Integer.valueOf(jmbjTag) != 3) {
            if (value == 2) {
                todingdan.setVisibility(View.VISIBLE);
                setShowtips();
            }
        } else {
            todingdan.setVisibility(View.GONE);
        }
    }

    private void setLinstener() {
        //设置监听
        imgBtn_back.setOnClickListener(this);
        imgBtn_find.setOnClickListener(this);
        imgBtn_delete.setOnClickListener(this);
        // The activity itself is the watcher and the editor listener; see beforeTextChanged,
        // onTextChanged and onEditorAction.
        et_quick_search.addTextChangedListener(this);
        et_quick_search.setOnEditorActionListener(this);
        List<Fragment> list = new ArrayList<Fragment>();
        fragmentS = new PurchaseorderGoodsfragment();
        fragmentW = new PurchaseorderNewsfragment();
        fragmentF = new PurchaseorderDonefragment();
        fragmentWSort = new PurchaseorderSortfragment();
        // This add order fixes each fragment's page index, and onClick, onEditorAction,
        // beforeTextChanged and both page listeners all rely on it.
        list.add(fragmentS);
        list.add(fragmentW);
        list.add(fragmentF);
        list.add(fragmentWSort);
        FragmentManager fm = getSupportFragmentManager();
        MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
        mViewPager.setAdapter(adapter);
        mViewPager.setNoScroll(true);
        RadioGroupListener rdglistener = new RadioGroupListener();
        rdg_choice.setOnCheckedChangeListener(rdglistener);
        ViewPagerListener pagerListener = new ViewPagerListener();
        // The two listeners mirror each other: selecting a page checks its button, and checking a
        // button selects its page. The round trip stops because ViewPager ignores a request for
        // the page already shown, and re-checking a checked radio button fires no change.
        mViewPager.setOnPageChangeListener(pagerListener);
        // Called after both listeners are attached, so the radio row can follow the initial page.
        mViewPager.setCurrentItem(value);
        //生成订单的操作，点击弹窗
        todingdan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch handles one state. Both activities are started with request code 1,
                // but onActivityResult only reacts to the result codes 144 and 244.
                if (Integer.valueOf(jsxtag) == 0) {
                    //加盟,申请
                    Intent intent = new Intent(PurchaseordersMallActivity.this, ApplyJoiningTraderActivity.class);
                    intent.putExtra("buyaccid", buyaccid);
                    startActivityForResult(intent, 1);
                } else if (Integer.valueOf(jsxtag) == 3) {
                    //已经建立供应商，确认后生成订单
                    final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(PurchaseordersMallActivity.this);
                    dialogBuilder.withTitle("提示").withTitleColor("#FFFFFFFF").withMessage("生成订单?")
                            .withMessageColor("#FFFFFFFF").withDialogColor("#23b9cb")
                            .isCancelableOnTouchOutside(true)
                            .withDuration(900).withEffect(effect).withButton1Text("确定").withButton2Text("取消")
                            .setButton1Click(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogBuilder.dismiss();
                                    // The cart count comes from the page-2 fragment; when it is
                                    // empty, a toast is shown here and no request is sent.
                                    int number = fragmentF.getcount();
                                    if (number == 0) {
                                        Toast.makeText(PurchaseordersMallActivity.this, "购物车无数据 请先添加", Toast.LENGTH_SHORT).show();
                                    } else {
                                        onLoad();
                                    }
                                }
                            })
                            .setButton2Click(new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialogBuilder.dismiss();
                                }
                            }).show();
                } else if (Integer.valueOf(jsxtag) == 1) {
                    //未加盟，已申请
                    Log.v("lk", "审核");
                } else if (Integer.valueOf(jsxtag) == 2) {
                    //已加盟，无供应商
                    Intent intent = new Intent(PurchaseordersMallActivity.this, PursellInfoActivity.class);
                    intent.putExtra("buyaccid", buyaccid);
                    startActivityForResult(intent, 1);
                }
            }
        });
        // Closing the tip also clears the first-come flag for the current state, using the same
        // file and key that setShowtips reads.
        showtips.setCallback(new ShowTipsViewInterface() {
            @Override
            public void gotItClicked() {
                //显示完了直接在偏好设置中修改即可
                if (Integer.valueOf(jsxtag) == 3) {
                    sp2.edit().putBoolean("firstcome2", false).commit();
                } else if (Integer.valueOf(jsxtag) == 0) {
                    sp.edit().putBoolean("firstcome", false).commit();
                } else if (Integer.valueOf(jsxtag) == 2) {
                    sp3.edit().putBoolean("firstcome3", false).commit();
                } else if (Integer.valueOf(jsxtag) == 1) {
                    sp4.edit().putBoolean("firstcome4", false).commit();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Read once at the start; the delete branch and the find branch both act on the fragment
        // of this page.
        int index = mViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.img_common_delete:
                // Clearing the text runs the watcher callbacks (prepareNumber on this page, hiding
                // the delete button) before delete is called.
                et_quick_search.setText("");
                if (index == 0) {
                    fragmentS.delete();
                } else if (index == 1) {
                    fragmentW.delete();
                } else if (index == 2) {
                    fragmentF.delete();
                } else if (index == 3) {
                    fragmentWSort.delete();
                }
                break;
            case R.id.img_common_find:
                // Unlike the keyboard search in onEditorAction, this passes the text on even when
                // it is empty.
                String findbox = et_quick_search.getText().toString();
                if (index == 0) {
                    fragmentS.find(findbox);
                } else if (index == 1) {
                    fragmentW.find(findbox);
                } else if (index == 2) {
                    fragmentF.find(findbox);
                } else if (index == 3) {
                    fragmentWSort.find(findbox);
                }//将这段数据传到对应的fragment即可
                break;
            case R.id.img_common_back_order:
                CacheActivity.finishActivity();//清除全部的Activity
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //进行搜索操作的方法，在此方法内部完成搜索
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // Reached only for the keyboard's search action; an empty box is then skipped, and no
            // fragment is called.
            int index = mViewPager.getCurrentItem();
            String findbox = et_quick_search.getText().toString();
            if (!TextUtils.isEmpty(findbox)) {//判断编辑框输入的文本内容是否为空
                if (index == 0) {
                    fragmentS.find(findbox);
                } else if (index == 1) {
                    fragmentW.find(findbox);
                } else if (index == 2) {
                    fragmentF.find(findbox);
                } else if (index == 3) {
                    fragmentWSort.find(findbox);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the editor's default action handling
        // still runs.
        return false;
    }

    public void onLoad() {//点击生成订单的进货单按钮的异步加载任务  请求网络的任务
        // The request runs off the main thread; every step that touches views or the dialog goes
        // through runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                JSONObject jsonObject = null;
                // Posts the dialog creation to the UI thread and returns without waiting for the
                // dialog to appear.
                showProgressBar();
                String httpUrl = null;
                httpUrl = Constants.HOST_NEW_JAVA_MALL + "action=citywaretoorder";
                try {
                    jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("cthouseid", cthouseid);
                    // accid is read from a static field of MainActivity.
                    jsonObject.put("accid", MainActivity.accid);
                    String jsonStr = HttpUtils.doPostBuy("citywaretoorder", jsonObject, 0);
                    JSONObject response = null;
                    try {
                        // From here on, parse and field errors land in the inner catch, while
                        // failures in building or posting the request land in the outer one; both
                        // dismiss the dialog and show the same network toast.
                        response = new JSONObject(jsonStr);
                        // A syserror field takes priority over result and msg, and its text is
                        // shown in a prompt dialog.
                        if (response.has("syserror")) {
                            final String syserror = response.getString("syserror");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(PurchaseordersMallActivity.this, "", "", syserror);
                                }
                            });
                        } else {
                            // result arrives as a string and is parsed to an int; a non-numeric
                            // value throws into the inner catch.
                            int result = Integer.parseInt(response.getString("result"));
                            final String msg = response.getString("msg");
                            // Only result 1 counts as success, after which delete is called on the
                            // page-2 fragment; any other value shows the server's msg.
                            if (result == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(PurchaseordersMallActivity.this, "生成订单成功", Toast.LENGTH_SHORT).show();
                                        fragmentF.delete();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(PurchaseordersMallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(PurchaseordersMallActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            Toast.makeText(PurchaseordersMallActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //执行搜索的重置操作，不具体执行搜索操作
        int index = mViewPager.getCurrentItem();
        // Runs before every change to the text, so the current page's prepareNumber is called once
        // for each keystroke, deletion or setText.
        if (index == 0) {
            fragmentS.prepareNumber();
        } else if (index == 1) {
            fragmentW.prepareNumber();
        } else if (index == 2) {
            fragmentF.prepareNumber();
        } else if (index == 3) {
            fragmentWSort.prepareNumber();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        // The delete button is visible exactly when the box holds text.
        if (str.length() == 0) {
            imgBtn_delete.setVisibility(View.GONE);
        } else {
            imgBtn_delete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//重写此方法，监听按键，以退出Activity
        // The back key is consumed here, so the framework's own back handling for this activity
        // never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//keyCode为按键值，如果按下的为后退键则进行以下操作
            CacheActivity.finishActivity();//清除全部的Activity
            return true;// 返回true,表示消费了事件
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Can be called from any thread; the dialog is created and shown on the UI thread and kept in
     * dialog so that onLoad can dismiss it.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(PurchaseordersMallActivity.this);
                dialog.show();
            }
        });
    }

    /**
     * Tip counterpart of Title: unless jmbjTag is 3 it calls setShowtips, which shows the tip only
     * the first time for each state.
     */
    public void Title2() {
        if (Integer.valueOf(jmbjTag) != 3) {
            setShowtips();
        } else {
            todingdan.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility rule for page 2: the button is shown unless jmbjTag is 3; the other pages hide it
     * directly in the listeners.
     */
    public void Title() {
        if (Integer.valueOf(jmbjTag) != 3) {
            todingdan.setVisibility(View.VISIBLE);
        } else {
            todingdan.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the state from outside the activity: it relabels the button, resets message and may
     * show the tip. The tip keeps the description it was built with in initView.
     */
    public void gettips(String jxstagnew) {
        jsxtag = jxstagnew;
        initjxsTag();
        Title2();
        Log.v("lk", "到了这一步nn");
    }

    /**
     * getCount is the list size, 4 here, and that bounds the valid pager indices.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        /**
         * This returns the prebuilt instances, so position must match the list order set in
         * setLinstener.
         */
        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    /**
     * Radio ids map to pages as allorder 0, info 1, nodecise 2 and infoorder 3; only page 2 can
     * show the action button.
     */
    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.allorder:
                    todingdan.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.info:
                    todingdan.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.nodecise:
                    Title();
                    mViewPager.setCurrentItem(2);
                    // Title makes the button visible before Title2 may point a tip at it.
                    Title2();
                    break;
                case R.id.infoorder:
                    todingdan.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(3);
                    break;
            }
        }
    }

    class ViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Mirrors RadioGroupListener for page changes. When one switch runs both listeners, page 2
         * can call Title2 twice, but setShowtips commits the flag before showing, so the tip still
         * appears only once.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    todingdan.setVisibility(View.GONE);
                    rb_0.setChecked(true);
                    break;
                case 1:
                    todingdan.setVisibility(View.GONE);
                    rb_1.setChecked(true);
                    break;
                case 2:
                    Title();
                    rb_2.setChecked(true);
                    Title2();
                    break;
                case 3:
                    todingdan.setVisibility(View.GONE);
                    rb_3.setChecked(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Sets the label and tip text and opens the preference file for the state in jsxtag. A value
     * outside 0 to 3 changes nothing, and a non-integer jsxtag throws NumberFormatException.
     */
    public void initjxsTag() {
        Log.v("lk", "处理了这一步" + jsxtag);
        if (Integer.valueOf(jsxtag) == 3) {
            sp2 = getSharedPreferences("GuideToast61", Context.MODE_PRIVATE);//控制是否提示 ifFirstCome2
            todingdan.setText("生成订单");
            message = "生成订单做买卖处理";
        } else if (Integer.valueOf(jsxtag) == 2) {
            sp3 = getSharedPreferences("GuideToast62", Context.MODE_PRIVATE);//控制是否提示 ifFirstCome3
            todingdan.setText("建供应商");
            message = "已加盟无供应商 请建立";
        } else if (Integer.valueOf(jsxtag) == 1) {
            sp4 = getSharedPreferences("GuideToast63", Context.MODE_PRIVATE);//控制是否提示 ifFirstCome4
            todingdan.setText("等待审核");
            message = "未加盟已申请  请耐心等待";
        } else if (Integer.valueOf(jsxtag) == 0) {
            sp = getSharedPreferences("GuideToast6", Context.MODE_PRIVATE);//控制是否提示  ifFirstCome
            todingdan.setText("申请加盟");
            message = "申请加盟成为经销商";
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code: 144 moves to state 1 (applied,
        // waiting for review) and 244 moves to state 3 (orders can be generated).
        switch (resultCode) {
            case 144:
                if (data == null) {

                    Log.v("lk", "判断它的值为空");
                } else {
                    Log.v("lk", "进入另一个");
                }

                // The label comes from the Text extra when there is one; with no data it falls
                // back to the same label that initjxsTag sets for state 1.
                String Text = (data != null && data.getExtras() != null) ? data.getExtras().getString("Text", "等待审核") : "等待审核";
                jsxtag = "1";
                todingdan.setText(Text);
                message = "未加盟已申请  请耐心等待";
                // Opening this state's preference file keeps setShowtips and the tip callback
                // working after the change; this method does not show the tip itself.
                sp4 = getSharedPreferences("GuideToast63", Context.MODE_PRIVATE);//控制是否提示 ifFirstCome4
                break;
            case 244:
                if (data == null) {

                    Log.v("lk", "判断它的值为空");
                } else {
                    Log.v("lk", "进入另一个");
                }
                String Text3 = (data != null && data.getExtras() != null) ? data.getExtras().getString("Text", "生成订单") : "生成订单";
                jsxtag = "3";
                sp2 = getSharedPreferences("GuideToast61", Context.MODE_PRIVATE);//控制是否提示 ifFirstCome2
                todingdan.setText(Text3);
                message = "生成订单做买卖处理";
                break;
            default:
                break;
        }
    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * are.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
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
     * Each branch reads its state's flag with a default of true, so the tip shows only on the
     * first call for each preference file. The flag is committed as false before show, so a
     * repeated call never shows it again. The matching file must already be opened by initjxsTag
     * or onActivityResult.
     */
    public void setShowtips() {
        if (Integer.valueOf(jsxtag) == 3) {
            ifFirstCome2 = sp2.getBoolean("firstcome2", true);
            //显示完了直接在偏好设置中修改即可
            if (ifFirstCome2) {//只有这个是true的时候才会弹出提示框
                sp2.edit().putBoolean("firstcome2", false).commit();
                showtips.show(this);
            }

        } else if (Integer.valueOf(jsxtag) == 0) {
            ifFirstCome = sp.getBoolean("firstcome", true);
            if (ifFirstCome) {//只有这个是true的时候才会弹出提示框
                sp.edit().putBoolean("firstcome", false).commit();
                showtips.show(this);
            }

        } else if (Integer.valueOf(jsxtag) == 2) {
            ifFirstCome3 = sp3.getBoolean("firstcome3", true);
            //显示完了直接在偏好设置中修改即可
            if (ifFirstCome3) {//只有这个是true的时候才会弹出提示框
                sp3.edit().putBoolean("firstcome3", false).commit();
                showtips.show(this);
            }
        } else if (Integer.valueOf(jsxtag) == 1) {
            ifFirstCome4 = sp4.getBoolean("firstcome4", true);
            //显示完了直接在偏好设置中修改即可
            if (ifFirstCome4) {//只有这个是true的时候才会弹出提示框
                sp4.edit().putBoolean("firstcome4", false).commit();
                showtips.show(this);
            }
        }
    }
}
