/*
 * Shows four list pages in a pager whose swiping is turned off, and a radio group that is kept in
 * step with the pager by two listeners. The toolbar's filter, find, clear and add actions go to
 * whichever fragment sits at the pager's current index. The "value" extra picks the start page,
 * and the "flattag", "stat" and "accid" values are passed on to the add screen. Both the back
 * button and the back key clear the "waredisFilter" preferences and then call
 * CacheActivity.finishActivity2. The adapter reassigns the four fragment fields, so they always
 * name the fragments actually shown.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.fragment.WareDisAllFragment;
import com.calsatro.skydstore.fragment.WareDisDoneFragment;
import com.calsatro.skydstore.fragment.WareDisNoWorkFragment;
import com.calsatro.skydstore.fragment.WareDisSubMitFragment;
import com.calsatro.skydstore.utils.CacheActivity;
import com.calsatro.skydstore.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class WareDistributionActivity extends FragmentActivity implements View.OnClickListener, TextWatcher {
    private EditText et_quick_search;
    private ImageButton imgBtn_back;
    private ImageButton imgBtn_add;
    private ImageButton imgBtn_filter;
    private ImageButton imgBtn_find;
    private ImageButton imgBtn_delete;
    private TextView tv_title;
    private Button btn_add;

    private RadioGroup rdg_choice;
    private RadioButton rb_0;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private RadioButton rb_3;
    private NoScrollViewPager mViewPager;

    /**
     * Assigned only on the way out, when the filter preferences are cleared.
     */
    private SharedPreferences sp;

    private String accid;
    private String flattag;
    private String uri;
    private String key;
    /**
     * Page index to open first. It is read from the "value" extra and defaults to 0.
     */
    private int value = 0;

    private WareDisSubMitFragment fragmentSub;
    private WareDisNoWorkFragment fragmentNoWork;
    private WareDisDoneFragment fragmentDone;
    private WareDisAllFragment fragmentAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ware_distribution);
        // Read from a static field on MainActivity, so that field must already be set. It is
        // passed to the filter and add screens.
        accid = MainActivity.accid;
        initView();
        getInfo();
        setLinstener();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_common_title);
        // A non-empty "progname" extra becomes the title. Otherwise a fixed default title is used.
        String progname = getIntent().getStringExtra("progname");
        if (!TextUtils.isEmpty(progname)) {
            tv_title.setText(progname);
        } else {
            tv_title.setText("批发配货");
        }

        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back);
        imgBtn_add = (ImageButton) findViewById(R.id.img_common_add);
        imgBtn_filter = (ImageButton) findViewById(R.id.img_common_filter);
        btn_add = (Button) findViewById(R.id.btn_common_searchadd);
        // The toolbar's image add button is hidden and the text add button is shown instead.
        imgBtn_add.setVisibility(View.GONE);
        btn_add.setVisibility(View.VISIBLE);

        flattag = getIntent().getStringExtra("flattag");

        rdg_choice = (RadioGroup) findViewById(R.id.rdg_wareoutcash);
        mViewPager = (NoScrollViewPager) findViewById(R.id.viewpager_wareoutcash);

        rb_0 = (RadioButton) findViewById(R.id.nodecise);
        rb_1 = (RadioButton) findViewById(R.id.infoorder);
        rb_2 = (RadioButton) findViewById(R.id.total);
        rb_3 = (RadioButton) findViewById(R.id.jxshz);

        // ViewPager raises any limit below 1 to its default of 1, so neighbouring pages are still
        // created ahead of time.
        mViewPager.setOffscreenPageLimit(0);

        imgBtn_find = (ImageButton) findViewById(R.id.img_common_find);
        imgBtn_delete = (ImageButton) findViewById(R.id.img_common_delete);
        et_quick_search = (EditText) findViewById(R.id.et_quick_search);

        value = getIntent().getIntExtra("value", 0);
        // Registers this activity in CacheActivity.activityList2 at most once. That list is what
        // finishActivity2 is called for when leaving.
        if (!CacheActivity.activityList2.contains(this)) {
            CacheActivity.addActivity2(this);
        }
        Log.v("lk", value + "");
    }

    private void getInfo() {
        // uri is set only when flattag is "bb". In every other case it stays null, and the add
        // screen receives a null "uri" extra.
        if (!TextUtils.isEmpty(flattag) && flattag.equals("bb")) {
            uri = getIntent().getStringExtra("stat");
        }
    }

    private void setLinstener() {

        imgBtn_filter.setOnClickListener(this);
        btn_add.setOnClickListener(this);
        // Does the same as the back key in onKeyDown: it clears the saved filter and then calls
        // finishActivity2.
        imgBtn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sp = getSharedPreferences("waredisFilter", MODE_PRIVATE);
                // commit() writes synchronously, so the cleared filter is stored before
                // finishActivity2 runs.
                sp.edit().clear().commit();
                CacheActivity.finishActivity2();
            }
        });

        imgBtn_delete.setOnClickListener(this);
        et_quick_search.addTextChangedListener(this);
        imgBtn_find.setOnClickListener(this);

        //viewpager初始化
        List<Fragment> list = new ArrayList<Fragment>();

        // These are first placeholders. instantiateItem may swap them for fragments the fragment
        // manager restored.
        fragmentSub = new WareDisSubMitFragment();
        fragmentNoWork = new WareDisNoWorkFragment();
        fragmentDone = new WareDisDoneFragment();
        fragmentAll = new WareDisAllFragment();

        // The order here fixes the page indices 0 to 3. These indices must match rb_0 to rb_3, the
        // radio ids in RadioGroupListener, and the index branches in onClick and
        // beforeTextChanged.
        list.add(fragmentSub);
        list.add(fragmentNoWork);
        list.add(fragmentDone);
        list.add(fragmentAll);

        FragmentManager fm = getSupportFragmentManager();
        MyPagerAdapter adapter = new MyPagerAdapter(fm, list);
        mViewPager.setAdapter(adapter);
        // With swiping off, pages change only through the radio group or through setCurrentItem.
        mViewPager.setNoScroll(true);//禁止滑动

        RadioGroupListener rdglistener = new RadioGroupListener();
        rdg_choice.setOnCheckedChangeListener(rdglistener);

        ViewPagerListener pagerListener = new ViewPagerListener();
        mViewPager.setOnPageChangeListener(pagerListener);


        // This runs after both listeners are attached, so onPageSelected checks the matching radio
        // button. For value 0 the page does not change, no callback fires, and the checked state
        // comes from the layout. ViewPager clamps values outside 0 to 3, so 7 opens page 3.
        mViewPager.setCurrentItem(value);

    }

    @Override
    public void onClick(View v) {

        // Index of the page shown. Every action below is routed by it.
        int index = mViewPager.getCurrentItem();//fragment页数
        switch (v.getId()) {
            case R.id.img_common_filter:
                Intent it1 = new Intent(this, WareDistributionFilterActivity.class);
                // The filter screen receives the current page index along with accid.
                it1.putExtra("accid", accid);
                it1.putExtra("index", index);
                startActivity(it1);
                break;
            case R.id.img_common_delete:
                // Clearing the text fires the TextWatcher first. beforeTextChanged calls
                // prepareNumber on the current fragment and onTextChanged hides this button. Only
                // then does delete() run.
                et_quick_search.setText("");
                if (index == 0) {
                    fragmentSub.delete();
                } else if (index == 1) {
                    fragmentNoWork.delete();
                } else if (index == 2) {
                    fragmentDone.delete();
                } else if (index == 3) {
                    fragmentAll.delete();
                }


                break;
            case R.id.img_common_find:
                // The text is passed as typed, empty or not, to the current page's find().
                String findbox = et_quick_search.getText().toString();
                if (index == 0) {
                    fragmentSub.find(findbox);
                } else if (index == 1) {
                    fragmentNoWork.find(findbox);
                } else if (index == 2) {
                    fragmentDone.find(findbox);
                } else if (index == 3) {
                    fragmentAll.find(findbox);
                }
                break;

            case R.id.btn_common_searchadd:
                Intent it3 = new Intent(this, WareDistributionAddActivity.class);
                it3.putExtra("flattag", flattag);
                it3.putExtra("uri", uri);
                it3.putExtra("accid", accid);
                // enterTag is always 1 from this screen.
                it3.putExtra("enterTag", 1);
                startActivity(it3);
                break;

        }
    }

    /**
     * Checking a radio button here triggers RadioGroupListener, which calls setCurrentItem with
     * the same index. ViewPager returns early when the item is already current, so the two
     * listeners do not loop.
     */
    class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int tab) {
            // Indices outside 0 to 3 leave the radio group unchanged.
            switch (tab) {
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

                default:
                    break;

            }
        }


    }

    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(RadioGroup rdg, int checkedId) {
            // Maps each radio id back to the page index used in the list order built in
            // setLinstener.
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
                default:
                    break;
            }
        }
    }

    class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        //适配器构造方法
        public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        // The fragment manager may hand back a restored fragment, so the fields follow the one shown.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment f = (Fragment) super.instantiateItem(container, position);
            // Writing the live fragment back into the list makes later getItem calls return the
            // same instance.
            list.set(position, f);
            if (position == 0) {
                // These casts rely on the list order set in setLinstener: submit, no-work, done,
                // then all.
                fragmentSub = (WareDisSubMitFragment) f;
            } else if (position == 1) {
                fragmentNoWork = (WareDisNoWorkFragment) f;
            } else if (position == 2) {
                fragmentDone = (WareDisDoneFragment) f;
            } else if (position == 3) {
                fragmentAll = (WareDisAllFragment) f;
            }
            return f;
        }

        @Override
        public int getCount() {
            // Always 4, the number of fragments added in setLinstener.
            return list.size();
        }

    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before every edit, including the setText("") in the clear branch, so the current
        // page's prepareNumber always runs before the text changes.
        int index = mViewPager.getCurrentItem();
        if (index == 0) {
            fragmentSub.prepareNumber();
        } else if (index == 1) {
            fragmentNoWork.prepareNumber();
        } else if (index == 2) {
            fragmentDone.prepareNumber();
        } else if (index == 3) {
            fragmentAll.prepareNumber();
        }
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String str = s.toString();
        // The clear button is shown only while the search box holds text.
        if (str.length() == 0) {
            imgBtn_delete.setVisibility(View.GONE);
        } else {
            imgBtn_delete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * refresh1 to refresh4 are public hooks. Each one reloads one page, with pages 0 to 3 in
     * order, through that fragment's refrashdate().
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


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the default finish is skipped. The filter
        // is cleared and finishActivity2 runs instead. Other keys keep their default handling.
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
