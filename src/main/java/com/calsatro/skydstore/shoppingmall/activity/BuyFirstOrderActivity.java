/*
 * Shows a two-page order form in a NoScrollViewPager, with the page chosen by a radio group. Page
 * 0 holds BuyFirstOrderFragment and page 1 holds BuyCommenOrderFragment. The radio listener moves
 * the pager, and the pager listener checks the matching radio, so the two stay in sync. The header
 * shows the intent's "currmoney" amount and either the first uploaded image or a default picture.
 * On the first visit, a tip anchored to the second radio button appears, gated by a
 * SharedPreferences flag.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.shoppingmall.fragment.BuyCommenOrderFragment;
import com.calsatro.skydstore.shoppingmall.fragment.BuyFirstOrderFragment;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.view.NoScrollViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.frederico.showtipsview.ShowTipsBuilder;
import net.frederico.showtipsview.ShowTipsView;
import net.frederico.showtipsview.ShowTipsViewInterface;

/**
 * 急采订单发布
 *
 */

public class BuyFirstOrderActivity extends FragmentActivity implements View.OnClickListener {
    //急采发布页面控件声明
    private NoScrollViewPager mViewPager;
    private RadioGroup rdg_choice;
    private ImageView imgBtn_back,imgBtn_pic;
    private BuyCommenOrderFragment fragmentW;
    private BuyFirstOrderFragment fragmentS;
    /**
     * Index of the page shown first. 0 selects the BuyFirstOrderFragment page.
     */
    private  int value=0;
    private RadioButton rb_0,rb_1;
    private TextView tv_showPrice;
    private ShowTipsView showtips;
    private SharedPreferences sp;
    /**
     * Price passed in by the caller. It defaults to 0 when the extra is missing, which displays as
     * "￥0.00".
     */
    private  Double currmoney=0.0;
    /**
     * When pictag is empty, the picture comes from the intent's imagePaths list. Otherwise a
     * default drawable is shown.
     */
    private  String pictag;
    //多图路径;
    private  ArrayList<String> imagePathfrom=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
        setContentView(R.layout.activity_buy_first_order);
        initView();//初始化控件
        setLinstener();//设置监听

    }

    private void initView() {

        imgBtn_back=(ImageView)findViewById(R.id.iv_close);
        imgBtn_pic=(ImageView)findViewById(R.id.iv_shop_photo);
        tv_showPrice=(TextView)findViewById(R.id.tv_3);
        rdg_choice=(RadioGroup)findViewById(R.id.rdg_wareoutcash);
        mViewPager=(NoScrollViewPager)findViewById(R.id.viewpager_wareoutcash);
        rb_0=(RadioButton)findViewById(R.id.allorder);
        rb_1=(RadioButton)findViewById(R.id.info);
        mViewPager.setOffscreenPageLimit(0);
        currmoney=getIntent().getDoubleExtra("currmoney",0);

        pictag=getIntent().getStringExtra("pictag");
        setFinishOnTouchOutside(true);
        // With no pictag, the caller must supply a non-empty "imagePaths" list, because the first
        // entry is loaded below.
        if(TextUtils.isEmpty(pictag)){
            imagePathfrom=getIntent().getStringArrayListExtra("imagePaths");
        }

        //使用代码建造
        showtips = new ShowTipsBuilder(this)
                .setTarget(rb_1)
                .setTitle("提示：")
                .setDescription("常规条件下，默认数量即为您在购物车里已选数量")
                .setDelay(600)
                .setBackgroundAlpha(100).setCloseButtonColor(getResources().getColor(R.color.common_title)).setCloseButtonTextColor(Color.WHITE).setButtonText("关闭")
                .build();
        sp=getSharedPreferences("GuideToastbuy3",MODE_PRIVATE);
        Boolean iffirstcomebuy=sp.getBoolean("firstcomebuy",true);

        // The flag is cleared before the tip is shown, so the tip appears once even if the user
        // never taps its close button.
        if (iffirstcomebuy){
            sp.edit().putBoolean("firstcomebuy", false).commit();
            showtips.show(BuyFirstOrderActivity.this);
        }
        // The pattern always keeps two decimals, so 12.5 shows as "￥12.50" and 3 shows as "￥3.00".
        DecimalFormat df=new DecimalFormat("#0.00");
        tv_showPrice.setText("￥"+df.format(currmoney));
        if (TextUtils.isEmpty(pictag)) {
            // The first path is appended to Constants.IMAGE_HOST to form the image URL.
            Glide.with(this).load(Constants.IMAGE_HOST + imagePathfrom.toArray(new String[0])[0]).crossFade().into(imgBtn_pic);
        }else{
            imgBtn_pic.setImageDrawable(getResources().getDrawable(R.drawable.default_photo));
        }
    }

    private void setLinstener() {

        imgBtn_back.setOnClickListener(this);
        imgBtn_pic.setOnClickListener(this);
        // The order of this list fixes the page indexes that the radio and pager listeners use: 0
        // for BuyFirstOrderFragment and 1 for BuyCommenOrderFragment.
        List<Fragment> list=new ArrayList<>();
        fragmentS=new BuyFirstOrderFragment();
        fragmentW=new BuyCommenOrderFragment();
        list.add(fragmentS);
        list.add(fragmentW);
        FragmentManager fm=getSupportFragmentManager();
        MyPagerAdapter adapter=new MyPagerAdapter(fm, list);
        mViewPager.setAdapter(adapter);
        RadioGroupListener rdglistener = new RadioGroupListener();
        rdg_choice.setOnCheckedChangeListener(rdglistener);
        // 设置viewpager界面滑动监听
        ViewPagerListener pagerListener = new ViewPagerListener();
        mViewPager.setOnPageChangeListener(pagerListener);
        mViewPager.setCurrentItem(value);

        showtips.setCallback(new ShowTipsViewInterface()
        {
            @Override
            public void gotItClicked()
            {
                // Writes the same false flag already saved in initView, so dismissing the tip
                // leaves the stored state unchanged.
                sp.edit().putBoolean("firstcomebuy", false).commit();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_close://close
                finish();
                break;
        }
    }

    //子页面切换;
    class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the radio group matched to the shown page. Indexes outside 0 and 1 change
            // nothing.
            switch(position) {
                case 0:
                    rb_0.setChecked(true);
                    break;
                case 1:
                    rb_1.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    //按钮切换
    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps each radio id to its page. R.id.allorder selects page 0 and R.id.info selects
            // page 1.
            switch(checkedId) {
                case R.id.allorder:					  //切换到急
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.info:
                    mViewPager.setCurrentItem(1);
                    break;
                default:
                    break;
            }

        }
    }
    //适配器
    class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fragments are returned in list order, so getItem(1) returns the second fragment added in
         * setLinstener.
         */
        private List<Fragment> list;

        //定义Fragment集合
        public MyPagerAdapter(FragmentManager fm,List<Fragment> list) {
            super(fm);
            this.list=list;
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
}
