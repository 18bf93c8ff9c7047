/*
 * Hosts a two-page ViewPager for a sales comparison, with a bar chart on page 0 and a detail list
 * on page 1; it opens on the detail page. A local broadcast delivers a list, which is stored in
 * list2. The chart receives list2 on each page scroll state change and each tab click. The two tab
 * labels are restyled so the current page's label is focused and white while the other uses the
 * normal text color.
 */
package com.calsatro.skydstore.activity.Sell.table;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.FragmentAdapter;
import com.calsatro.skydstore.domain.Kcjgfx;
import com.calsatro.skydstore.fragment.BarChatFragment;
import com.calsatro.skydstore.fragment.XstbfxInfoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售同比分析主界面
 */
public class XstbfxlActivity extends FragmentActivity {

    private TextView title2, infoTxt, pieChartNumberTxt;
    private ImageButton backBtn;
    private ViewPager viewPager;
    private FragmentAdapter adapter;
    private int title;
    private BarChatFragment pieChartFragment;
    private XstbfxInfoFragment infoFragment;
    /**
     * Page order is 0 for the chart and 1 for details; the MyClick indexes and onPageSelected
     * cases depend on it.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    /**
     * Latest list received from the broadcast; it stays empty until the first one arrives.
     */
    List<Kcjgfx> list2 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kcjgfxl);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        title = getIntent().getIntExtra("title", 0);
        initView();
        registListener();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initView so the receiver is removed along with the
        // activity.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initView() {
        title2 = (TextView) findViewById(R.id.tv_common_title_other);
        title2.setText("销售同比分析");
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        viewPager = (ViewPager) findViewById(R.id.vp1);
        pieChartFragment = new BarChatFragment();
        infoFragment = new XstbfxInfoFragment();
        list.add(pieChartFragment);
        list.add(infoFragment);
        adapter = new FragmentAdapter(getSupportFragmentManager(), list);
        viewPager.setAdapter(adapter);
        // Starts on the details page; setdate gives the labels the matching initial styling.
        viewPager.setCurrentItem(1);
        // Listens for INFOLIST_PIECHART within this app only; onDestroy unregisters it.
        LocalBroadcastManager broadManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("INFOLIST_PIECHART");
        broadManager.registerReceiver(mReceiver, filter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Keeps label styling in step when the user swipes instead of tapping. infoTxt and
                // pieChartNumberTxt are looked up in registListener, which onCreate calls right
                // after initView and before any page event can arrive.
                switch (position) {
                    case 0:// 看图模式
                        pieChartNumberTxt.setFocusable(true);
                        pieChartNumberTxt.setFocusableInTouchMode(true);
                        infoTxt.setFocusable(false);
                        infoTxt.setFocusableInTouchMode(false);
                        pieChartNumberTxt.requestFocus();
                        pieChartNumberTxt.setTextColor(ContextCompat.getColor(XstbfxlActivity.this, R.color.white));
                        infoTxt.setTextColor(ContextCompat.getColor(XstbfxlActivity.this, R.color.font_text_color));
                        break;
                    case 1:// 详情
                        infoTxt.setFocusable(true);
                        infoTxt.setFocusableInTouchMode(true);
                        pieChartNumberTxt.setFocusable(false);
                        pieChartNumberTxt.setFocusableInTouchMode(false);
                        infoTxt.requestFocus();
                        infoTxt.setTextColor(ContextCompat.getColor(XstbfxlActivity.this, R.color.white));
                        pieChartNumberTxt.setTextColor(ContextCompat.getColor(XstbfxlActivity.this, R.color.font_text_color));
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Passes the latest list to the chart whenever a swipe starts, settles or changes
                // state.
                pieChartFragment.setValue(list2);
            }
        });
        backBtn.setOnClickListener(new MyClick2());
    }

    private void registListener() {
        infoTxt = (TextView) findViewById(R.id.info);
        pieChartNumberTxt = (TextView) findViewById(R.id.pieChart_number);
        // Applies the detail-page styling to match setCurrentItem(1).
        setdate();
        infoTxt.setOnClickListener(new MyClick(1));
        pieChartNumberTxt.setOnClickListener(new MyClick(0));
    }

    private void setdate() {
        infoTxt.setFocusable(true);
        infoTxt.setFocusableInTouchMode(true);
        pieChartNumberTxt.setFocusable(false);
        pieChartNumberTxt.setFocusableInTouchMode(false);
        infoTxt.requestFocus();
        infoTxt.setTextColor(ContextCompat.getColor(this, R.color.white));
        pieChartNumberTxt.setTextColor(ContextCompat.getColor(this, R.color.font_text_color));
    }

    /**
     * Tab click handler bound to a page index; it passes list2 to the chart both before and after
     * switching pages.
     */
    class MyClick implements View.OnClickListener {
        private int index = 0;

        public MyClick(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            pieChartFragment.setValue(list2);
            viewPager.setCurrentItem(index);
            pieChartFragment.setValue(list2);
        }
    }

    //返回按钮
    class MyClick2 implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Both fragments belong to this activity, so these calls finish it before the back
            // press runs.
            pieChartFragment.getActivity().finish();
            infoFragment.getActivity().finish();
            onBackPressed();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces list2 with the list carried under the INFOLIST extra.
            if (intent.getAction().equals("INFOLIST_PIECHART")) {
                list2 = (List<Kcjgfx>) intent.getSerializableExtra("INFOLIST");
            }
        }
    };

    class getListInfo {
        public List<Kcjgfx> list;

        public List<Kcjgfx> getList() {
            return list;
        }

        public void setList(List<Kcjgfx> list) {
            this.list = list;
        }
    }

}
