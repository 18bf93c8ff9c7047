/*
 * Shows a screen for adding a record, with three pages: an InComeAddBooksFragment (0), a
 * SpendingAddBooksFragment (1) and a TransferAccountBooksFragment (2). They sit in a
 * NoScrollViewPager that allows swiping and is kept in step with a three-button radio group. The
 * starting page depends on the "pagetag" extra: "aa" opens page 0, and any other value reads a
 * Jxchz from the "image" extra and picks the page from its sort3 and sort4 values. The save button
 * calls putUp() on whichever page's fragment is showing. The activity adds itself to
 * CacheActivity.activityList at most once and closes through CacheActivity.finishActivity().
 */
package com.calsatro.skydstore.bill.activity;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.bill.fragment.InComeAddBooksFragment;
import com.calsatro.skydstore.bill.fragment.SpendingAddBooksFragment;
import com.calsatro.skydstore.bill.fragment.TransferAccountBooksFragment;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.domain.Jxchz;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 查账收入支出记录新增页面
 */
public class NewAddBookActivity extends FragmentActivity implements View.OnClickListener {

    private RadioGroup rdg_choice;// 选项卡
    private RadioButton rb_0;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private NoScrollViewPager mViewPager;// 界面切换

    /**
     * Reused by onClick to hold the page index that was showing when save was pressed.
     */
    private int pagetag = 0;// 用来记录viewpager当前所在的位置

    private TextView filter_btn;// 保存按钮
    private ImageButton imgBtn_back;// 返回按钮
    private TransferAccountBooksFragment mTransferAccountBooksFragment;// 转账
    private InComeAddBooksFragment mFragmentSaleConsoling;// 收入
    private RelativeLayout llom;// 背景布局
    private SpendingAddBooksFragment mSpendingAddBooksFragment;// 支出

    /**
     * Parsed with Color.parseColor, so it must be a colour string in "#rrggbb" form such as
     * "#3c444e"; a bad string makes parseColor throw IllegalArgumentException.
     */
    private String colorTag;// 标题栏背景颜色
    private String pageTag;
    private Jxchz jxchz;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除头
        setContentView(R.layout.activity_new_add_book);
        // The contains check keeps the activity from being listed twice if this code runs again
        // for the same instance.
        if (!CacheActivity.activityList.contains(this)) {
            CacheActivity.addActivity(this);
        }
        // Must be present: initView and setListener call equals on it, so a missing extra gives a
        // NullPointerException.
        pageTag = getIntent().getStringExtra("pagetag");
        colorTag = "#3c444e";

        if (TextUtils.isEmpty(colorTag)) {
            colorTag = "#3c444e";
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // jugeTint sets the colour resource after tinting is enabled, giving the status bar
        // base_circlecolor1.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        jugeTint(tintManager);
        initView();
        setListener();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        rdg_choice = (RadioGroup) findViewById(R.id.rdg_wareoutcash);// 选项卡
        rb_0 = (RadioButton) findViewById(R.id.allorder);
        rb_1 = (RadioButton) findViewById(R.id.pricefoorder);
        rb_2 = (RadioButton) findViewById(R.id.pricefoorder2);
        llom = (RelativeLayout) findViewById(R.id.relativelayout1);// 颜色改变跟控件
        if (TextUtils.isEmpty(colorTag)) {
            colorTag = "#3c444e";
            llom.setBackgroundColor(Color.parseColor(colorTag));
        } else {
            llom.setBackgroundColor(Color.parseColor(colorTag));
        }
        // Must run after rdg_choice and rb_0 to rb_2 are found, because it sets their background
        // drawables.
        jugeTint2();
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_charge);
        imgBtn_back = (ImageButton) findViewById(R.id.img_recommend_back);
        filter_btn = (TextView) findViewById(R.id.img_common_filter);

        // 允许滑动
        mViewPager.setNoScroll(false);

        // Any value other than "aa" needs an "image" extra holding a Jxchz with non-null sort3 and
        // sort4.
        if (pageTag.equals("aa")) {
            Log.v("lk", "假如仅记一笔");
            mViewPager.setCurrentItem(0);
        } else {
            jxchz = (Jxchz) getIntent().getSerializableExtra("image");

            // Amounts are compared as text, so only "0" and "0.00" count as zero. For example,
            // sort3 "12.50" with sort4 "0.00" chooses page 0; sort3 "0" chooses page 1 whatever
            // sort4 is; sort3 "5" with sort4 "3" sets no page; and sort3 "0.0" counts as non-zero.
            if (!jxchz.getSort3().equals("0")
                    && !jxchz.getSort3().equals("0.00")) {
                if (jxchz.getSort4().equals("0")
                        || jxchz.getSort4().equals("0.00")) {
                    Log.v("lk", "假如仅仅收入有值");
                    mViewPager.setCurrentItem(0);// 跳转到收入界面
                }
            } else {
                Log.v("lk", "假如仅仅支出有值");
                mViewPager.setCurrentItem(1);// 跳转到支出界面
            }
        }
    }

    /**
     * 设置监听
     */
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        filter_btn.setOnClickListener(this);
        // The order in which fragments are added gives the page indices 0, 1 and 2 that the radio
        // ids, onPageSelected and onClick all depend on.
        List<Fragment> list = new ArrayList<Fragment>();
        mFragmentSaleConsoling = new InComeAddBooksFragment();
        mSpendingAddBooksFragment = new SpendingAddBooksFragment();
        mTransferAccountBooksFragment = new TransferAccountBooksFragment();
        list.add(mFragmentSaleConsoling);
        list.add(mSpendingAddBooksFragment);
        list.add(mTransferAccountBooksFragment);
        FragmentManager fm = getSupportFragmentManager();
        MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
        mViewPager.setAdapter(adapter);
        RadioGroupListener rdglistener = new RadioGroupListener();
        rdg_choice.setOnCheckedChangeListener(rdglistener);
        ViewPagerListener pagerListener = new ViewPagerListener();
        mViewPager.setOnPageChangeListener(pagerListener);
        // Now that the adapter is attached, the starting page is chosen again by the same "aa" and
        // sort3/sort4 rule as in initView.
        if (pageTag.equals("aa")) {
            Log.v("lk", "假如仅记一笔");
            mViewPager.setCurrentItem(0);
        } else {
            jxchz = (Jxchz) getIntent().getSerializableExtra("image");

            if (!jxchz.getSort3().equals("0")
                    && !jxchz.getSort3().equals("0.00")) {
                if (jxchz.getSort4().equals("0")
                        || jxchz.getSort4().equals("0.00")) {
                    Log.v("lk", "假如仅仅收入有值");
                    mViewPager.setCurrentItem(0);// 跳转到收入界面
                }
            } else {
                Log.v("lk", "假如仅仅支出有值");
                mViewPager.setCurrentItem(1);// 跳转到支出界面
            }
        }
    }

    /* 页面点击事件 */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_filter:
                // Save goes to the fragment on the current page; if the index falls outside 0 to
                // 2, nothing is saved.
                pagetag = mViewPager.getCurrentItem();
                if (pagetag == 0) {

                    mFragmentSaleConsoling.putUp();
                } else if (pagetag == 1) {

                    mSpendingAddBooksFragment.putUp();
                } else if (pagetag == 2) {
                    mTransferAccountBooksFragment.putUp();
                }
                break;
            case R.id.img_recommend_back:
                // Closing goes through CacheActivity rather than a plain finish().
                CacheActivity.finishActivity();
                break;
            default:
                break;
        }

    }

    // radiogroup监听事件
    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each radio id maps to its page index; any unknown id is ignored.
            switch (checkedId) {
                case R.id.allorder:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.pricefoorder:
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.pricefoorder2:
                    mViewPager.setCurrentItem(2);
                    break;
                default:
                    break;

            }
        }

    }

    // viewPager监听事件
    class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            // Swiping is allowed here, so this is what moves the radio selection when the user
            // drags between pages; setting the check also fires RadioGroupListener for the page
            // already shown.
            switch (position) {
                case 0:
                    rb_0.setChecked(true);
                    break;
                case 1:
                    rb_1.setChecked(true);
                    break;
                case 2:
                    rb_2.setChecked(true);
                    break;

            }
        }

    }

    // viewpager适配器
    class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> list;

        /**
         * The list is the one built in setListener and is kept as is, so its order and size define
         * the pages.
         */
        public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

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
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public void jugeTint(SystemBarTintManager tintManager) {
        // Only the colour resource is set here; tinting itself was already enabled by onCreate.
        tintManager.setStatusBarTintResource(R.color.base_circlecolor1);// 设置上方状态栏颜色
    }

    public void jugeTint2() {
        // Each tab button gets its own left, centre or right drawable, and the group gets the
        // shared rectangle background.
        rdg_choice.setBackground(getResources().getDrawable(
                R.drawable.book_shape_rectangle_addone));
        rb_0.setBackground(getResources().getDrawable(
                R.drawable.book_selecter_leftaddbook1));
        rb_1.setBackground(getResources().getDrawable(
                R.drawable.book_selecter_incenteraddbook1));
        rb_2.setBackground(getResources().getDrawable(
                R.drawable.book_selecter_rightaddbook1));
    }

}
