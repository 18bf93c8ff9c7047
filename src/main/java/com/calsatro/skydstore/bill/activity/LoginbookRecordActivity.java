/*
 * Shows a two-tab screen whose pages are a BusinessReceivablesFragment (page 0) and a
 * BusinessPayMentFragment (page 1), held in a NoScrollViewPager with swiping turned off. The page
 * is changed only through the radio group, and a page listener checks the matching radio button,
 * so the two stay in step. onCreate sets the window style first, then initView finds the views,
 * and setLinstener builds the pager and attaches both listeners. The add button opens
 * BookAddKeepingActivity with the current page index and the house id this screen was started
 * with.
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.bill.fragment.BusinessPayMentFragment;
import com.calsatro.skydstore.bill.fragment.BusinessReceivablesFragment;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 应收应付记录
 */
public class LoginbookRecordActivity extends FragmentActivity implements View.OnClickListener {

    private NoScrollViewPager mNoScrollViewPager;

    private RadioButton rb_0;
    private RadioButton rb_1;
    private RadioGroup rdg_choice;
    private Context mContext;

    /**
     * Starting page for the pager; nothing in this class assigns it again, so the screen always
     * opens on page 0.
     */
    private int value = 0;// 用来记录viewpager当前所在的位置
    private BusinessReceivablesFragment fragmentS;
    private BusinessPayMentFragment fragmentJxs;

    private SystemBarTintManager tintManager;
    private ImageButton showbackBtn;//返回

    private ImageButton addBtn;//添加按钮
    private Intent intent;
    /**
     * Taken from the launching intent's "houseid" extra and handed on unchanged to
     * BookAddKeepingActivity; it is null when the extra is absent.
     */
    private String houseid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws when content
        // has already been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_loginbook_record);
        // The translucent status flag exists only from KitKat (API 19), which matches the
        // @TargetApi(19) on setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.common_title);//设置上方状态栏的颜色

        // The order matters, because setLinstener uses addBtn, rdg_choice and mNoScrollViewPager,
        // which are only set here.
        initView();// 控件初始化
        setLinstener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        houseid = getIntent().getStringExtra("houseid");
        showbackBtn = (ImageButton) findViewById(R.id.btn_back_gv_a);
        addBtn = (ImageButton) findViewById(R.id.img_common_add);
        rdg_choice = (RadioGroup) findViewById(R.id.rdg_wareoutcash);// 选项卡
        mNoScrollViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_wareoutcash);// 界面滑动切换
        rb_0 = (RadioButton) findViewById(R.id.allorder);
        rb_1 = (RadioButton) findViewById(R.id.pricefoorder);
        mContext = LoginbookRecordActivity.this;

        showbackBtn.setOnClickListener(this);
        addBtn.setOnClickListener(this);

        // The add button is shown only for level "0", "3" or "5"; any other value, such as "2",
        // hides it. MainActivity.gLevelid must be non-null here or equals throws.
        if (MainActivity.gLevelid.equals("0")||MainActivity.gLevelid.equals("3")||MainActivity.gLevelid.equals("5")) {
            addBtn.setVisibility(View.VISIBLE);
        }else{
            addBtn.setVisibility(View.GONE);
        }

    }

    /**
     * 监听
     */
    private void setLinstener() {
        if (MainActivity.gLevelid.equals("0")||MainActivity.gLevelid.equals("3")||MainActivity.gLevelid.equals("5")) {
            addBtn.setVisibility(View.VISIBLE);
        }else{
            addBtn.setVisibility(View.GONE);
        }


        // The order of this list fixes the page indices (0 for receivables, 1 for payments), which
        // the radio ids and onPageSelected rely on.
        List<Fragment> list = new ArrayList<Fragment>();
        fragmentS = new BusinessReceivablesFragment();
        fragmentJxs = new BusinessPayMentFragment();
        list.add(fragmentS);
        list.add(fragmentJxs);
        FragmentManager fm = getSupportFragmentManager();
        MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
        mNoScrollViewPager.setAdapter(adapter);

        // With swiping off, pages change only through setCurrentItem calls from the radio
        // listener.
        mNoScrollViewPager.setNoScroll(true);

        RadioGroupListener rdglistener = new RadioGroupListener();
        rdg_choice.setOnCheckedChangeListener(rdglistener);

        NoScrollViewPagerListener pagerListener = new NoScrollViewPagerListener();
        mNoScrollViewPager.setOnPageChangeListener(pagerListener);
        mNoScrollViewPager.setCurrentItem(value);

    }

    // radiogroup监听事件
    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps each radio id to its page; any other id leaves the pager where it is.
            switch (checkedId) {
                case R.id.allorder:
                    mNoScrollViewPager.setCurrentItem(0);
                    break;
                case R.id.pricefoorder:
                    mNoScrollViewPager.setCurrentItem(1);
                    break;
                default:
                    break;

            }
        }

    }

    // viewPager监听事件
    class NoScrollViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Keeps the radio buttons in step with the page. The check change this causes asks the
            // pager for the page it already shows, so the two listeners do not keep triggering
            // each other.
            switch (position) {
                case 0:
                    rb_0.setChecked(true);
                    break;
                case 1:
                    rb_1.setChecked(true);
                    break;

            }
        }

    }

    // viewpager适配器
    class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The activity owns this list. FragmentPagerAdapter calls getItem only for pages it has
         * not yet added to the FragmentManager.
         */
        private List<Fragment> list;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Position must lie between 0 and size minus 1, or List.get throws
            // IndexOutOfBoundsException.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    @Override
    public void onClick(View v) {
        // The index is read before the switch but used only by the add branch, where it tells the
        // add screen which tab was open (0 or 1).
        int index = mNoScrollViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.btn_back_gv_a:
                finish();
                // Called right after finish so that closing plays the slide-right animation in
                // place of the default one.
                this.overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
                break;
            case R.id.img_common_add:
                intent = new Intent();
                intent.putExtra("index", index);
                intent.putExtra("houseid",houseid);
                intent.putExtra("fromTag",0);
                intent.setClass(LoginbookRecordActivity.this, BookAddKeepingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * 设置状态栏透明
     *
     * @param on
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Turning on ORs the flag in, and turning off clears only that bit with AND-NOT, so
            // other window flags are kept; setAttributes is what applies the changed flags to the
            // window.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
