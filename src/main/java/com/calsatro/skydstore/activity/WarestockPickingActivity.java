/*
 * Hosts four picking-order list fragments in a paged view driven by a radio group, keeping the
 * checked button and the current page in step in both directions. setLinstener builds the pages,
 * reusing fragments the fragment manager has restored, and opens on the page index passed as
 * "value". The filter button opens WarestockPickingFilterActivity with the current page index, and
 * refresh1 to refresh4 let other code reload one page's data. Leaving through the back image or
 * the back key clears the "waredisFilter" preferences and calls CacheActivity.finishActivity2;
 * this activity registers itself there in initView.
 */
package com.calsatro.skydstore.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.fragment.WarestockAllFragment;
import com.calsatro.skydstore.fragment.WarestockDoneFragment;
import com.calsatro.skydstore.fragment.WarestockNoworkFragment;
import com.calsatro.skydstore.fragment.WarestockSubmitFragment;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 批发捡货单界面
 *
 */
public class WarestockPickingActivity extends FragmentActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageButton imgBtn_back, imgBtn_add,imgBtn_filter;
    private RadioGroup rdg_choice;
    private NoScrollViewPager mViewPager;
    private RadioButton rb_0, rb_1, rb_2,rb_3;
    private WarestockSubmitFragment fragmentSub;
    private WarestockNoworkFragment fragmentNoWork;
    private WarestockDoneFragment fragmentDone;
    private WarestockAllFragment fragmentAll;
    private SharedPreferences sp;
    private String key,accid;
    /**
     * value is the page shown first, read from the "value" extra; it is 0 when the extra is
     * absent.
     */
    private int value = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_warestock_picking);
        // accid is copied from MainActivity's static field and passed on to the filter and add
        // screens.
        accid = MainActivity.accid;
        initView();
        // initView must run first, because restoredPage in setLinstener reads mViewPager's id.
        setLinstener();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        String progname = getIntent().getStringExtra("progname");
        if(!TextUtils.isEmpty(progname))
        	tv_title.setText(progname);
        else
        	tv_title.setText("批发捡货");
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
        imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
        imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
        imgBtn_add.setVisibility(View.GONE);
        
        rdg_choice = (RadioGroup) findViewById(R.id.rdg_wareoutcash);
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_wareoutcash);
        rb_0 = (RadioButton) findViewById(R.id.nodecise);
        rb_1 = (RadioButton) findViewById(R.id.infoorder);
        rb_2 = (RadioButton) findViewById(R.id.total);
        rb_3 = (RadioButton) findViewById(R.id.jxshz);
        mViewPager.setOffscreenPageLimit(0);
        value = getIntent().getIntExtra("value", 0);
        // The list is checked first so the same instance is not registered twice.
        if(!CacheActivity.activityList2.contains(this)){
			CacheActivity.addActivity2(this);
		}
        Log.v("lk", ""+value);
    }
    
    private void setLinstener() {
        imgBtn_filter.setOnClickListener(this);
        imgBtn_add.setOnClickListener(this);
        imgBtn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                sp = getSharedPreferences("waredisFilter", MODE_PRIVATE);
                // The store is wiped on leaving, so the next visit starts with an empty
                // "waredisFilter" store.
                sp.edit().clear().commit();
				CacheActivity.finishActivity2();
			}
		});
        
        List<Fragment> list = new ArrayList<Fragment>();
        // 持有的4个fragment
        fragmentSub = restoredPage(0, new WarestockSubmitFragment());
        fragmentNoWork = restoredPage(1, new WarestockNoworkFragment());
        fragmentDone = restoredPage(2, new WarestockDoneFragment());
        fragmentAll = restoredPage(3, new WarestockAllFragment());
        list.add(fragmentSub);
        list.add(fragmentNoWork);
        list.add(fragmentDone);
        list.add(fragmentAll);
        // 创建viewpager的适配器
        FragmentManager fm = getSupportFragmentManager();
        MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
        mViewPager.setAdapter(adapter);
        mViewPager.setNoScroll(true);
        // 设置RadioGroup的监听
        RadioGroupListener rdglistener = new RadioGroupListener();
        rdg_choice.setOnCheckedChangeListener(rdglistener);
        ViewPagerListener pagerListener = new ViewPagerListener();
        mViewPager.setOnPageChangeListener(pagerListener);
        // Called after both listeners are attached, so a page change also checks the matching
        // radio button.
        mViewPager.setCurrentItem(value);
    }


    @Override
    public void onClick(View v) {
        Intent it;
        // The current page index tells the filter screen which list it is filtering.
        int index = mViewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.img_common_filter:
                it = new Intent(this, WarestockPickingFilterActivity.class);
                it.putExtra("accid", accid);
                it.putExtra("index", index);
                startActivity(it);
                break;
            case R.id.img_common_add:
                it = new Intent(this, WareDistributionAddActivity.class);
                it.putExtra("accid", accid);
                it.putExtra("enterTag", 1);
                startActivity(it);
                break;

        }
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredPage(int position, T fresh) {
        // FragmentPagerAdapter tags each page it adds as "android:switcher:" followed by the pager
        // id, a colon and the position. After the activity is recreated, the restored fragment
        // found by that tag is kept. The fields and refresh calls then reach the fragment actually
        // on screen rather than an unattached new one.
        Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
        return f != null ? (T) f : fresh;
    }

    /**
     * refresh1 to refresh4 are public hooks that each call refrashdate on one page's fragment.
     * They rely on setLinstener having already set the fields.
     */
    public void refresh1() {
        fragmentSub.refrashdate();
    }

    public void refresh2() {
        fragmentNoWork.refrashdate();
    }

    public void refresh3() {
        fragmentDone.refrashdate();
    }
    

    public void refresh4() {
        fragmentAll.refrashdate();
    }

    // viewpager的适配器
     class MyPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> list;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a fragment built in setLinstener. FragmentPagerAdapter calls this only for
            // positions whose tagged fragment it cannot find.
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }

    // RadioGroup的监听
     class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps each button id to its fixed page index; any other id leaves the page as it is.
            switch (checkedId) {
                case R.id.nodecise:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.infoorder:
                    mViewPager.setCurrentItem(1);
                    break;
                case R.id.total:
                    mViewPager.setCurrentItem(2);
                    break;
                case R.id.jxshz:
                    mViewPager.setCurrentItem(3);
                    break;
            }
        }
    }


    class ViewPagerListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Reverses the mapping in RadioGroupListener, so a page change also updates the
            // checked button.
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
                case 3:
                    rb_3.setChecked(true);
                    break;
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled like the back image: the preferences are cleared,
        // CacheActivity.finishActivity2 is called, and true is returned so the default back
        // handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sp = getSharedPreferences("waredisFilter", MODE_PRIVATE);
            sp.edit().clear().commit();
			CacheActivity.finishActivity2();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
