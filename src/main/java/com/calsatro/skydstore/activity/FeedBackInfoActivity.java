/*
 * Hosts two feedback pages in a ViewPager, a submit page at index 0 and a history page at index 1,
 * switched by two text tabs in the title bar. The tabs keep one rule: the tab for the current page
 * is disabled and the other enabled, so tapping the current tab does nothing. Tab taps move the
 * pager, and swipes update the tabs through MyPageListener. The activity adds itself to
 * MyApplication.listActivity on create and removes itself on destroy, and setTitleRightChoice
 * marks data as changed and jumps to the history page.
 */
package com.calsatro.skydstore.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.fragment.FeedBackDetailFragment;
import com.calsatro.skydstore.fragment.FeedBackFragment;
import com.calsatro.skydstore.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 问题反馈主类
 **/
public class FeedBackInfoActivity extends FragmentActivity implements View.OnClickListener {
    private ViewPager mPager; //页卡内容
    private TitleBarView mTitleBarView;
    /**
     * Public so other classes can read it; set to true by setTitleRightChoice and not reset in
     * this class.
     */
    public boolean isDataChanged;
    private ImageButton imgBtn_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback_info);
        // This entry in the application-wide list is removed again in onDestroy.
        MyApplication.listActivity.add(this);
        initView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        MyApplication.listActivity.remove(this);
        super.onDestroy();
    }

    //初始化组件
    private void initView() {
        //初始化ViewPager
        mPager = (ViewPager) findViewById(R.id.viewpager_tuiguang);
        imgBtn_back = (ImageButton) findViewById(R.id.img_recommend_back);
        List<Fragment> list = new ArrayList<Fragment>();
        // The order fixes the indices used by the tabs and MyPageListener: 0 is submit, 1 is
        // history.
        list.add(new FeedBackFragment());
        list.add(new FeedBackDetailFragment());
        FragmentManager fm = getSupportFragmentManager();
        MyViewPagerAdapter adapter = new MyViewPagerAdapter(fm, list);
        mPager.setAdapter(adapter);
        // With two pages and a limit of 1, both fragments stay alive while switching.
        mPager.setOffscreenPageLimit(1); //左右各预加载1个页面
        MyPageListener pageListener = new MyPageListener();
        mPager.setOnPageChangeListener(pageListener);
        mPager.setCurrentItem(0);

        //初始化TitleBarView
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
        mTitleBarView.setTitleLeft("提交反馈");
        mTitleBarView.setTitleRight("历史反馈");
        // Runs only while the tab is enabled; it disables itself and enables the other tab before
        // moving the pager, recording which page is current.
        mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleBarView.getTitleLeft().isEnabled()) {
                    mTitleBarView.getTitleLeft().setEnabled(false);
                    mTitleBarView.getTitleRight().setEnabled(true);
                    mPager.setCurrentItem(0);
                }
            }
        });
        mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTitleBarView.getTitleRight().isEnabled()) {
                    mTitleBarView.getTitleLeft().setEnabled(true);
                    mTitleBarView.getTitleRight().setEnabled(false);
                    mPager.setCurrentItem(1);
                }
            }
        });
        // This simulated click sets the starting tab state for page 0, provided the left tab
        // begins enabled.
        mTitleBarView.getTitleLeft().performClick();
    }

    /**
     * The null check allows calls before initView has created the title bar; isDataChanged is set
     * either way.
     */
    public void setTitleRightChoice() {
        isDataChanged = true;
        if (mTitleBarView != null) {
            // Goes through the right tab's listener, so nothing changes if the history page is
            // already showing.
            mTitleBarView.getTitleRight().performClick();
        }
    }

    private void setListener(){
        imgBtn_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.img_recommend_back:
                this.finish();
                break;
        }
    }

    //为ViewPager准备的适配器
    class MyViewPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> list;

        public MyViewPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are built once in initView and handed out by position.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }

    }

    class MyPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // state :当前滚动状态
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position :当前页面，及你点击滑动的页面；positionOffset:当前页面偏移的百分比；positionOffsetPixels:当前页面偏移的像素位置
        }

        /**
         * Mirrors the tab click handlers so a swipe leaves the same tab state as a tap; the
         * isEnabled checks skip work when a tap has already set the state before moving the pager.
         */
        @Override
        public void onPageSelected(int position) {
            // position ：当前选中的页面对应的位置，与TitleBar上显示的Title项目有关
            switch (position) {
                case 0:
                    if (mTitleBarView.getTitleLeft().isEnabled()) {
                        mTitleBarView.getTitleLeft().setEnabled(false);
                        mTitleBarView.getTitleRight().setEnabled(true);
                    }
                    break;
                case 1:
                    if (mTitleBarView.getTitleRight().isEnabled()) {
                        mTitleBarView.getTitleLeft().setEnabled(true);
                        mTitleBarView.getTitleRight().setEnabled(false);
                    }
                    break;
            }
        }
    }
}
