/*
 * Shows a paged list of merchants fetched from the "cityhousebuylist" service, each row with a
 * horizontal strip of that merchant's wares and a call button. Every load runs through MyTask: it
 * copies the merchant list (titlelist) and the ware lists (contentlist), appends the next page on
 * a background thread, and swaps both copies back in onPostExecute. The two lists are parallel, so
 * row i of one belongs to row i of the other. Pull-to-refresh, search and the filter popup reset
 * page to 1 and empty both lists before loading, while scrolling to the bottom loads the next
 * page. The filter (jmbjTag) and the search mode (date) are fields that the background thread
 * reads when it builds the request.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.shoppingmall.adapter.BuyersMallImagegridAdapter;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrefUtility;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.frederico.showtipsview.ShowTipsBuilder;
import net.frederico.showtipsview.ShowTipsView;
import net.frederico.showtipsview.ShowTipsViewInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnEditorActionListener so that the search box's keyboard search key reaches
 * onEditorAction.
 */
public class BuyersMallActivity extends FragmentActivity implements TextView.OnEditorActionListener {
    /**
     * Search mode read by doInBackground: 1 sends an empty findbox, 3 sends the current search
     * text, and any other value leaves findbox out of the request.
     */
    private int date = 1;
    /**
     * titlelist holds one map per merchant row. titlelist2 is scratch space that doInBackground
     * rebuilds for each merchant's wares before adding it to the contents list.
     */
    private List<Map<String, String>> titlelist, titlelist2, titlelist3;
    /**
     * One entry per merchant, at the same index as titlelist. An entry is null when that merchant
     * returned no wares.
     */
    private List<List<Map<String, String>>> contentlist;
    private Guestvip vip;
    private IntentFilter filter;
    private ImageButton backBtn;
    private BuyersMallAdapter adapter;
    /**
     * Set by the scroll listener when a load-more starts and cleared in onPostExecute, so only one
     * load-more runs at a time.
     */
    private boolean isLoading;
    private View footer;
    private LayoutInflater flater;
    private ListView guestvipList;
    private Map<String, String> map, map2;
    /**
     * Index just past the last visible list item, including the footer view. It is compared with
     * totalItemCount to detect the bottom of the list.
     */
    private int lastVisibleItem;
    private SwipeRefreshLayout refreshLayout;
    private TextView showRecord, totalRecord;
    private ImageView topImg;
    /**
     * The server's total merchant count from the last successful response. onLoad compares it with
     * titlelist.size() to decide whether more pages remain.
     */
    private int total;
    /**
     * Number of merchant rows currently held, shown in showRecord.
     */
    private int listSize;
    private Intent intent;
    private ImageButton imgBtn_add, findBtn, clearBtn;
    private TextView readyDoods, allDelete, allClear;
    private Effectstype effect;
    private String filterParam;
    private EditText searchTxt2, searchTxt;
    private TextView mysaleTxt;
    /**
     * Stays 0 until initPopupWindow has built the popup buttons. onPostExecute recolours those
     * buttons only when this is 1, because before that they are null.
     */
    private int pagetag = 0;
    /**
     * The next page to request. Reset to 1 before any fresh load and incremented in doInBackground
     * after each non-empty response.
     */
    private int page = 1;
    /**
     * The ListView's item count from the last onScroll, footer included.
     */
    private int totalItemCount;
    private String id, key, name, phone, vtname, vipno;
    private String epid;
    /**
     * The default "1" is replaced by MainActivity.accid in onCreate.
     */
    private String accid = "1", accname;
    private DisplayMetrics dm;
    /**
     * Pixel width of one ware column, so that NUM columns fill the screen width.
     */
    private int LIEWIDTH;
    private SharedPreferences sp;
    /**
     * Merchant filter sent as jmbj: 0 for not-joined merchants, 1 for joined ones, 2 for all, and
     * 3 for "my distributors", matching the popup buttons. It is persisted under "JMPJTAG".
     */
    private int jmbjTag = 2;
    private ShowTipsView showtips;
    private ImageView showImage;
    //弹出窗口
    private PopupWindow mPopupWindow;
    private ImageButton moneyBtn, banlenceBtn;
    private RelativeLayout re_ok, re_allChecked, re_order, re_cancel, re_mysale;
    private Dialog dialog;
    private int NUM = 3;  //一屏显示三个商品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_buyers_mall);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            setTranslucentStatus(true);
        }
        //初始化状态栏
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 开启状态栏着色
        tintManager.setStatusBarTintEnabled(true);
        //设置状态栏的颜色
        tintManager.setStatusBarTintResource(R.color.common_title);
        MyApplication.listActivity.add(this);
        //隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // These come from MainActivity's static fields, so they hold whatever MainActivity last
        // stored there.
        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        //加密key
        key = SingatureUtil.getSingature(epid);
        // The order matters. initView creates showtips and topImg, which setListener uses.
        // getScreenDen fills dm before initScren divides its width. The first MyTask starts last,
        // once every view and listener is in place.
        initView();
        getScreenDen();
        initScren();
        setListener();
        // The first load requests page 1 with date 1 (no search term) and the jmbjTag restored in
        // initView.
        new MyTask().execute();
    }

    //计算每列宽度
    public void initScren() {
        // Integer division, for example 1080 / 3 = 360 px. A remainder is dropped, so 1081 px also
        // gives 360.
        LIEWIDTH = dm.widthPixels / NUM;
    }

    //获取屏幕宽度
    private void getScreenDen() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    private void setListener() {
        // Writes the same flag initView already cleared before showing the tip, so pressing the
        // close button changes nothing further.
        showtips.setCallback(new ShowTipsViewInterface() {
            @Override
            public void gotItClicked() {
                sp.edit().putBoolean("firstcome", false).commit();
            }
        });
        topImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is null until the first successful load, so the button does nothing
                // before then.
                if (adapter != null) {
                    guestvipList.setSelection(0);
                    // Invalidating makes the ListView rebuild its rows after jumping to the first
                    // item.
                    adapter.notifyDataSetInvalidated();
                }
            }
        });
        //refreshlayout滑动的和listview的滑动监听
        guestvipList.setOnScrollListener(new SwpipeListViewOnScrollListener(refreshLayout));
        //listview的子条目的点击监听
        guestvipList.setOnItemClickListener(new MyItemClick());
        //搜索框的监听
        searchTxt.addTextChangedListener(new MyWatcher());
        //搜索框的回车监听
        searchTxt.setOnEditorActionListener(this);
    }

    public void initView() {
        //        获取手机的内存
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        //        最大分配内存
        activityManager.getLargeMemoryClass();
        showImage = (ImageView) findViewById(R.id.listitem_image2);
        backBtn = (ImageButton) findViewById(R.id.img_common_add_help);
        imgBtn_add = (ImageButton) findViewById(R.id.img_ordermeet_choice);
        //设置addDialog的动画
        effect = Effectstype.Sidefill;
        findBtn = (ImageButton) findViewById(R.id.img_common_find);
        clearBtn = (ImageButton) findViewById(R.id.img_common_delete);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        showRecord = (TextView) findViewById(R.id.tv_common_showRecord);
        totalRecord = (TextView) findViewById(R.id.tv_common_totalRecord);
        searchTxt2 = (EditText) findViewById(R.id.et_quick_search2);
        searchTxt = (EditText) findViewById(R.id.et_quick_search);
        searchTxt.setVisibility(View.VISIBLE);
        searchTxt2.setVisibility(View.GONE);
        guestvipList = (ListView) findViewById(R.id.lv_guestvip);
        flater = LayoutInflater.from(getApplicationContext());
        // The footer's loading area starts hidden. The scroll listener shows it during a load-more
        // and onPostExecute hides it again. The footer counts as one extra list item, which
        // affects totalItemCount and item-click positions.
        footer = flater.inflate(R.layout.listview_footer_item, null);
        footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
        guestvipList.addFooterView(footer);
        backBtn.setOnClickListener(new MyClick());
        clearBtn.setOnClickListener(new MyClick());
        imgBtn_add.setOnClickListener(new MyClick());
        findBtn.setOnClickListener(new MyClick());
        topImg = (ImageView) findViewById(R.id.ib_view);
        //获取选择的标志，上下拉的时候使用该状态
        jmbjTag = PrefUtility.getInt("JMPJTAG", 2);
        Log.v("lk", jmbjTag + "塔尔");
        //限制搜索输入的内容
        searchTxt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // adapter.clear() empties the very lists that titlelist and contentlist point to,
                // so the task's onPreExecute copies empty lists and page 1 replaces all rows.
                page = 1;
                if (adapter != null) {

                    adapter.clear();
                }
                new MyTask().execute();
                //3秒后停止刷新动画
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });
        // 设置下拉刷新的按钮的颜色
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        refreshLayout.setDistanceToTriggerSync(300);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.WHITE);  //进度条背景为白色
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT); // 设置圆圈的大小

        //设置提示框
        showtips =
                new ShowTipsBuilder(this).setTarget(imgBtn_add).setTitle("提示：").setDescription("有加盟商类型以及历史订单供您选择").setDelay(600).setBackgroundAlpha(100).setCloseButtonColor(getResources().getColor(R.color.common_title))
                        .setCloseButtonTextColor(Color.WHITE).setButtonText("关闭").build();
        //实现第一次进入有提示框，后面不再有
        sp = getSharedPreferences("GuideToast3", MODE_PRIVATE);
        // The guide is shown on first entry only. The flag is written before show(), so it won't
        // appear again even if the close button is never pressed.
        Boolean ifFirstCome = sp.getBoolean("firstcome", true);
        if (ifFirstCome) {
            //如果是第一次进来，则执行
            sp.edit().putBoolean("firstcome", false).commit();
            showtips.show(this);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        //键盘上搜索按钮触发的事件
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //执行搜索的处理
            String findbox = searchTxt.getText().toString();
            //内容不为空，再去查询，防止查询就为空
            if (!TextUtils.isEmpty(findbox)) {
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                // date 3 makes doInBackground read searchTxt as the findbox value. It stays 3
                // until the clear button resets it to 1.
                date = 3;
                new MyTask().execute();
            }
        }
        // Returning false leaves the action unconsumed, so the platform's default handling of the
        // key still runs.
        return false;
    }

    /**
     * 加载更多
     */
    private void onLoad() {
        // Compares merchants held with the server total. For example, total 1200 after one page of
        // 1000 rows gives 1000 ≠ 1200, so page 2 loads. In the "all loaded" branch isLoading stays
        // true, so further bottom scrolls do nothing until another MyTask finishes.
        if (titlelist.size() == total) {
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "已加载完全部数据", Toast.LENGTH_LONG).show();
        } else {
            new MyTask().execute();
        }
    }

    /******************************************************弹出窗口*************************************************************/
    private void getPopuoWindowInstance() {
        // The popup is built once and reused. MyClick calls showAsDropDown right after this
        // returns, so a popup dismissed here is shown again straight away.
        if (null != mPopupWindow) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        } else {
            initPopupWindow();
        }
    }

    /**
     * 弹出的popwindow
     */
    private void initPopupWindow() {
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_window_buymall, null);
        mPopupWindow = new PopupWindow(popupWindow, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        // A background drawable is set so that setOutsideTouchable can dismiss the popup on older
        // platform versions, which ignore outside touches without one.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        /*****************************弹窗的组件************************************************/
        re_ok = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall);  //已加盟商家
        re_allChecked = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall4);  //未加盟商家
        re_cancel = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_cancel);       //重置按钮
        re_order = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall6); //历史订单按钮
        re_mysale = (RelativeLayout) popupWindow.findViewById(R.id.re_limit_checkall44); //我的分销商按钮
        readyDoods = (TextView) popupWindow.findViewById(R.id.makesure); //已加盟商家
        allDelete = (TextView) popupWindow.findViewById(R.id.allcheck); //未加盟商家
        allClear = (TextView) popupWindow.findViewById(R.id.allclear);
        readyDoods.setText("已加盟商家");
        allDelete.setText("未加盟商家");

        //根据当前筛选状态设置按钮背景
        if (jmbjTag == 0) {
            re_allChecked.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_true)); //未加盟
            re_ok.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false));   //已加盟
            re_cancel.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false));//全部
            re_mysale.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false));

        } else if (jmbjTag == 1) {
            re_allChecked.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false)); //未加盟
            re_ok.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_true));   //已加盟
            re_cancel.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false));//全部
            re_mysale.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false));
        } else if (jmbjTag == 2) {
            re_allChecked.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false)); //未加盟
            re_ok.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false));   //已加盟
            re_cancel.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_true));//全部
            re_mysale.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false));
        } else if (jmbjTag == 3) {
            re_mysale.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_true));//我的分销商
            re_ok.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false));
            re_cancel.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false));
            re_allChecked.setBackgroundColor(this.getResources().getColor(R.color.popupwindow_press_false));
        }
        // Marks the popup buttons as created so onPostExecute may recolour them.
        pagetag = 1;
        // Each filter button runs the same steps: dismiss, reset to page 1, empty the lists, set
        // jmbjTag, reload. date is left unchanged, so an active search term still applies under
        // the new filter.
        re_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                page = 1;
                if (adapter != null) {
                    // titlelist and contentlist are the same list objects the adapter holds, so
                    // these clears and adapter.clear() empty one pair of lists. The adapter check
                    // also covers the state before any load has succeeded.
                    titlelist.clear();
                    contentlist.clear();
                    adapter.clear();
                }
                jmbjTag = 2;
                new MyTask().execute();
            }
        });
        re_allChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                page = 1;
                if (adapter != null) {
                    titlelist.clear();
                    contentlist.clear();
                    adapter.clear();
                }
                jmbjTag = 0;
                new MyTask().execute();
            }
        });
        re_mysale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                page = 1;
                if (adapter != null) {
                    titlelist.clear();
                    contentlist.clear();
                    adapter.clear();
                }
                jmbjTag = 3;
                new MyTask().execute();
            }
        });
        // Opening order history leaves the filter and the list untouched.
        re_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                Intent intent = new Intent(BuyersMallActivity.this, OrderHistoryActivity.class);
                startActivity(intent);
            }
        });
        re_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                page = 1;
                if (adapter != null) {
                    titlelist.clear();
                    contentlist.clear();
                    adapter.clear();
                }
                jmbjTag = 1;
                new MyTask().execute();
            }
        });
    }

    public void showProgressBar() {
        // Called from doInBackground, so the dialog has to be created on the UI thread. The
        // runnable is posted before the task's onPostExecute message, so dialog is already set
        // when onPostExecute dismisses it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = LoadingDialog.getLoadingDialog(BuyersMallActivity.this);
                dialog.show();
            }
        });
    }

    /**
     * Each row is one merchant. list holds the ware lists and arrlist2 the merchant maps, and both
     * are read at the same position.
     */
    public class BuyersMallAdapter extends BaseAdapter {
        private LayoutInflater flater;
        private Context context;
        private List<List<Map<String, String>>> list;
        private List<Map<String, String>> arrlist2, arrlist;
        private Map<String, String> map;

        public BuyersMallAdapter(Context context, List<List<Map<String, String>>> list, List<Map<String, String>> arrlist2) {
            this.context = context;
            this.list = list;
            this.arrlist2 = arrlist2;
            flater = LayoutInflater.from(context);
        }

        /**
         * Takes the new ware lists and re-reads the activity's titlelist, which onPostExecute has
         * just replaced, so the two stay in step.
         */
        public void update(List<List<Map<String, String>>> list) {
            this.list = list;
            arrlist2 = titlelist;
            notifyDataSetChanged();
        }

        /**
         * Empties the lists it holds in place, and those are the activity's titlelist and
         * contentlist objects.
         */
        public void clear() {
            list.clear();
            arrlist2.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The row count comes from the ware lists, which have one entry per merchant, null
            // entries included.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row layout is inflated on every call and convertView is not reused, so each
            // row starts with fresh views and default visibility.
            ViewHolder viewHolder = null;
            //每次都重新创建条目布局
            if (true) {
                viewHolder = new ViewHolder();
                convertView = flater.inflate(R.layout.activity_buyersmallitem, null);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.phone = (TextView) convertView.findViewById(R.id.tv_haoma);
                viewHolder.vtname = (TextView) convertView.findViewById(R.id.tv_zhiwei);
                viewHolder.vtno = (TextView) convertView.findViewById(R.id.tv_usecount);
                viewHolder.banlenceBtn = (ImageButton) convertView.findViewById(R.id.imgBtn_houseLimit);
                viewHolder.gridView = (MyGridView) convertView.findViewById(R.id.gridView1);
                viewHolder.horizontalScrollView = (HorizontalScrollView) convertView.findViewById(R.id.scrollView);
                viewHolder.name.setTag(position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // arrlist and map are adapter fields overwritten on each getView call. Later code in
            // this call uses them, but the click listener reads arrlist2 again at click time.
            arrlist = list.get(position);
            map = arrlist2.get(position);
            //不显示滚动条
            viewHolder.horizontalScrollView.setHorizontalScrollBarEnabled(false);
            // "无" stands in for any missing or empty merchant field. The same rule applies to
            // phone, address and remark below.
            if (TextUtils.isEmpty(map.get("cthousename"))) {
                viewHolder.name.setText("无");
            } else {
                viewHolder.name.setText(map.get("cthousename"));
            }
            if (TextUtils.isEmpty(map.get("tel"))) {
                viewHolder.phone.setText("无");
            } else {
                viewHolder.phone.setText(map.get("tel"));
            }
            if (TextUtils.isEmpty(map.get("address"))) {
                viewHolder.vtname.setText("无");
            } else {
                viewHolder.vtname.setText(map.get("address"));
            }
            if (TextUtils.isEmpty(map.get("remark"))) {
                viewHolder.vtno.setText("无");
            } else {
                viewHolder.vtno.setText(map.get("remark"));
            }
            //得到的商家编号
            String cthouseid = map.get("cthouseid");
            if (arrlist != null) {
                // The grid is as wide as all its columns so the HorizontalScrollView can scroll
                // it. For example, 5 wares at 360 px give a grid 1800 px wide with 5 columns.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(arrlist.size() * LIEWIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
                viewHolder.gridView.setLayoutParams(params);
                // Same value as LIEWIDTH, so each column matches the width used for the layout
                // params.
                viewHolder.gridView.setColumnWidth(dm.widthPixels / NUM);
                viewHolder.gridView.setStretchMode(GridView.NO_STRETCH);
                int count = arrlist.size();
                viewHolder.gridView.setNumColumns(count);
                viewHolder.gridView.setAdapter(new BuyersMallImagegridAdapter(context, arrlist, cthouseid, dm.widthPixels / NUM));
            } else {
                // A null entry means the merchant has no wares. Because rows are never reused, a
                // hidden grid does not carry over to another merchant.
                viewHolder.gridView.setVisibility(View.GONE);
                Log.v("lk", "到了这一步");
            }
            viewHolder.banlenceBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //拨打商家电话
                    final String phone = arrlist2.get(position).get("tel");
                    Log.v("lk", "他的电话是" + phone);
                    if (TextUtils.isEmpty(phone)) {
                        Toast.makeText(BuyersMallActivity.this, "无联系方式", Toast.LENGTH_SHORT).show();
                    } else {
                        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(BuyersMallActivity.this);
                        dialogBuilder.withTitle("提示").withTitleColor("#FFFFFFFF").withMessage("确定要拨打电话" + phone + "?").withMessageColor("#FFFFFFFF").withDialogColor("#23b9cb").isCancelableOnTouchOutside(true)
                                .withDuration(900).withEffect(effect).withButton1Text("确定").withButton2Text("取消").setButton1Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                                // ACTION_CALL places the call without the dialer asking first, so
                                // this dialog is the only confirmation step.
                                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phone));
                                context.startActivity(intent);
                            }
                        }).setButton2Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                            }
                        }).show();

                    }
                }
            });
            return convertView;
        }

        /**
         * Holds the row's views. It is stored as the row's tag, and the name view is tagged with
         * the row position.
         */
        class ViewHolder {
            TextView name, phone, vtname, vtno;
            ImageButton banlenceBtn;
            MyGridView gridView;
            HorizontalScrollView horizontalScrollView;
        }
    }

    /**
     * 进行请求的时候时候自定义异步
     */
    private class MyTask extends AsyncTask<String, List<String>, List<List<Map<String, String>>>> {
        /**
         * The task's own lists. doInBackground appends the new page to these, and onPostExecute
         * hands them to the activity.
         */
        private List<Map<String, String>> titles;
        private List<List<Map<String, String>>> contents;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies are taken on the UI thread, so the background thread never changes the lists
            // the adapter is displaying. A null field stays null here and doInBackground creates
            // the list on the first merchant.
            titles = titlelist == null ? null : new ArrayList<Map<String, String>>(titlelist);
            contents = contentlist == null ? null : new ArrayList<List<Map<String, String>>>(contentlist);
        }

        @Override
        protected void onPostExecute(List<List<Map<String, String>>> result) {
            super.onPostExecute(result);
            // The buttons exist only after the popup was built. The colouring repeats
            // initPopupWindow's mapping so the highlight follows the filter just loaded.
            if (pagetag == 1) {
                if (jmbjTag == 0) {
                    re_allChecked.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_true)); //未加盟
                    re_ok.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false));   //已加盟
                    re_cancel.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false));//全部
                    re_mysale.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false));

                } else if (jmbjTag == 1) {
                    re_allChecked.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false)); //未加盟
                    re_ok.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_true));   //已加盟
                    re_cancel.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false));//全部
                    re_mysale.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false));
                } else if (jmbjTag == 2) {
                    re_allChecked.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false)); //未加盟
                    re_ok.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false));   //已加盟
                    re_cancel.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_true));//全部
                    re_mysale.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false));
                } else if (jmbjTag == 3) {
                    re_mysale.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_true));//我的分销商
                    re_ok.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false));
                    re_cancel.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false));
                    re_allChecked.setBackgroundColor(getResources().getColor(R.color.popupwindow_press_false));
                }
            }
            // Saved so the next onCreate restores this filter.
            PrefUtility.put("JMPJTAG", jmbjTag);
            // On failure the counters and the empty image change only when no rows are held;
            // rows already in the adapter stay on screen.
            footer.findViewById(R.id.load_layout).setVisibility(View.GONE);
            if (result == null) {
                // Closes the dialog that showProgressBar opened for this task.
                dialog.dismiss();
                isLoading = false;
                if (titlelist == null || titlelist.isEmpty()) {
                    showRecord.setText("0");
                    totalRecord.setText("0");
                    showImage.setVisibility(View.VISIBLE);
                }
            } else {
                // The task's copies, with the new page appended, replace the activity's lists on
                // the UI thread.
                titlelist = titles;
                contentlist = result;
                listSize = titlelist.size();
                showImage.setVisibility(View.GONE);
                if (adapter == null) {
                    // The adapter is given result and titlelist, copies the task appended this
                    // page to, which pull-to-refresh and filter changes clear through
                    // adapter.clear(). Later pages appear through update(), which swaps in both.
                    adapter = new BuyersMallAdapter(BuyersMallActivity.this, result, titlelist);
                    guestvipList.setAdapter(adapter);
                    showRecord.setText("" + listSize);
                    // The total count is written only when the adapter is first created. After
                    // that, MyWatcher refreshes it when the search text changes.
                    totalRecord.setText("" + total);
                    dialog.dismiss();
                } else {
                    // update re-reads titlelist, which was assigned just above, so merchants and
                    // wares stay aligned.
                    adapter.update(result);
                    showRecord.setText("" + listSize);
                    //dialog关闭
                    dialog.dismiss();

                }
                // Cleared on success as in the failure branch, which lets the next scroll to the
                // bottom load again.
                isLoading = false;
            }
        }

        @Override
        protected List<List<Map<String, String>>> doInBackground(String... params) {
            //进度条的实现
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                // page, jmbjTag and date are read when the background thread runs, so values set
                // just before execute() are the ones sent.
                jsonObject.put("page", page);
                jsonObject.put("rows", "1000");
                jsonObject.put("jmbj", jmbjTag);
                if (date == 1) {

                    jsonObject.put("findbox", "");
                }
                //进行了搜索之后
                else if (date == 3) {
                    String param = searchTxt.getText().toString();
                    jsonObject.put("findbox", param);
                }
                // Any exception from the request or from parsing lands in the catch below and the
                // task returns null.
                String response = HttpUtils.doPostBuy("cityhousebuylist",jsonObject, 0);
                JSONObject json = new JSONObject(response);

                // A "syserror" key skips parsing, shows the prompt dialog and returns null.
                if (!json.has("syserror")) {
                    // A non-numeric total throws NumberFormatException, which the catch below
                    // turns into a null result.
                    total = Integer.parseInt(json.getString("total"));
                    if (total > 0) {
                        // page advances only when the server reports merchants, so a zero total
                        // leaves the next request on the same page.
                        page++;
                        JSONArray array = json.getJSONArray("rows");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            map = new HashMap<String, String>();
                            // org.json's getString throws when a key is missing, and the whole
                            // page is dropped as a null result, including merchants already
                            // parsed.
                            String cthouseid = obj.getString("CTHOUSEID");
                            String cthousename = obj.getString("CTHOUSENAME");
                            String address = obj.getString("ADDRESS");
                            String remark = obj.getString("REMARK");
                            String tel = obj.getString("TEL");
                            String jxstag = obj.getString("JXSTAG");
                            // This local accid shadows the field only inside the loop. The
                            // syserror dialog below uses the field.
                            String accid = obj.getString("ACCID");
                            JSONArray warelist = obj.getJSONArray("warelist");
                            map.put("cthouseid", cthouseid);
                            map.put("cthousename", cthousename);
                            map.put("remark", remark);
                            map.put("tel", tel);
                            map.put("address", address);
                            map.put("jxstag", jxstag);
                            map.put("myaccid", accid);
                            // Merchants are appended to a copy of titlelist across pages until a
                            // refresh or filter change clears the list.
                            if (titles != null) {
                                titles.add(map);
                            } else {
                                titles = new ArrayList<Map<String, String>>();
                                titles.add(map);
                            }
                            if (contents == null) {
                                contents = new ArrayList<List<Map<String, String>>>();
                            }
                            // Converts each ware into a map read by BuyersMallImagegridAdapter.
                            for (int j = 0; j < warelist.length(); j++) {
                                JSONObject obj2 = warelist.getJSONObject(j);
                                map2 = new HashMap<String, String>();
                                String rowid = obj2.getString("ROWID");
                                String wareid = obj2.getString("WAREID");
                                String imagenameo = obj2.getString("IMAGENAME0");
                                String retailsale = obj2.getString("RETAILSALE");
                                String citysale = obj2.getString("CITYSALE");
                                String warename = obj2.getString("WARENAME");
                                map2.put("rowid", rowid);
                                map2.put("wareid", wareid);
                                map2.put("imagenameo", imagenameo);
                                map2.put("retailsale", retailsale);
                                map2.put("citysale", citysale);
                                map2.put("warename", warename);
                                // A new list is started at j == 0, so each merchant gets its own
                                // ware list instead of sharing the previous one.
                                if (j == 0) {
                                    titlelist2 = new ArrayList<Map<String, String>>();
                                    titlelist2.add(map2);
                                } else {
                                    titlelist2.add(map2);
                                }
                            }
                            // A null entry keeps contents aligned with titles when a merchant has
                            // no wares. getView hides the grid for it.
                            if (warelist.length() == 0) {
                                contents.add(null);
                            } else {
                                contents.add(titlelist2);
                            }
                        }
                    }
                    // A copy of the whole accumulated contentlist is returned, not just this
                    // page. When total is 0 it is whatever was already loaded, and null if nothing
                    // ever was; onPostExecute treats null as empty.
                    return contents;
                } else {
                    // The dialog has to run on the UI thread, and the method then falls through to
                    // return null.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(BuyersMallActivity.this, accid, accname, "您的账号在另一台设备登入！");
                        }
                    });
                }
            } catch (Exception e) {
                // Any failure makes the task return null, and onPostExecute then keeps whatever
                // rows were already shown.
                e.printStackTrace();
            }
            return null;
        }
    }

    class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Separate checks, each matching one button's id, so one click runs one branch.
            if (v.getId() == backBtn.getId()) {
                onBackPressed();
            }
            if (v.getId() == imgBtn_add.getId()) {
                getPopuoWindowInstance();
                // Shows the popup just below the filter button.
                mPopupWindow.showAsDropDown(v);
            }
            if (v.getId() == clearBtn.getId()) {
                searchTxt.setText("");
                // Clearing text alone does not reload. Only when a search was active does it
                // switch back to date 1 and reload page 1 unfiltered by text.
                if (date == 3) {
                    if (adapter != null) {
                        adapter.clear();
                    }
                    page = 1;
                    date = 1;
                    new MyTask().execute();
                }
            }
            //搜索到符合条件
            if (v.getId() == findBtn.getId()) {
                // Searches with the current text even when it is empty, sending an empty findbox
                // with date 3.
                if (adapter != null) {
                    adapter.clear();
                }
                page = 1;
                date = 3;
                new MyTask().execute();
            }
        }
    }

    /**
     * 实现上下拉刷新的监听
     */
    public class SwpipeListViewOnScrollListener implements AbsListView.OnScrollListener {

        private SwipeRefreshLayout mSwipeView;
        private AbsListView.OnScrollListener mOnScrollListener;

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView) {
            mSwipeView = swipeView;
        }

        public SwpipeListViewOnScrollListener(SwipeRefreshLayout swipeView, AbsListView.OnScrollListener onScrollListener) {
            mSwipeView = swipeView;
            mOnScrollListener = onScrollListener;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //上拉
            if (totalItemCount == lastVisibleItem && scrollState == SCROLL_STATE_IDLE) {
                // isLoading blocks a second load-more until onPostExecute clears it when the
                // load ends.
                if (!isLoading) {
                    isLoading = true;
                    footer.findViewById(R.id.load_layout).setVisibility(View.VISIBLE);
                    onLoad();

                }
            }

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // getChildAt takes an index among visible children. The result is used only when
            // firstVisibleItem is 0, and then it is the first row on screen.
            View firstView = absListView.getChildAt(firstVisibleItem);
            // For example, first item 6 with 5 visible gives 11, which equals totalItemCount for
            // 10 rows plus the footer.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            BuyersMallActivity.this.totalItemCount = totalItemCount;
            // Shows the back-to-top image once three or more rows have scrolled off the top.
            if (firstVisibleItem >= 3) {
                topImg.setVisibility(View.VISIBLE);
            } else {
                topImg.setVisibility(View.GONE);
            }
            // Pull-to-refresh is enabled only when the list sits exactly at its top, so dragging
            // down inside the list scrolls it instead.
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                mSwipeView.setEnabled(true);
            } else {
                mSwipeView.setEnabled(false);
            }
            // Forwards onScroll to an extra listener when the two-argument constructor supplied
            // one. The one-argument constructor used here leaves it null.
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    }

    class MyItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores clicks on the footer, whose position equals titlelist.size(), and clicks
            // made before any rows are loaded.
            if (titlelist == null || position >= titlelist.size()) {
                return;
            }
            Intent intent = new Intent(BuyersMallActivity.this, PurchaseordersMallActivity.class);
            //jxstag ，cthouseid，accid,cthousename
            intent.putExtra("jxstag", titlelist.get(position).get("jxstag"));
            intent.putExtra("cthouseid", titlelist.get(position).get("cthouseid"));
            // The merchant's ACCID, stored as "myaccid", is passed under the key "buyaccid".
            intent.putExtra("buyaccid", titlelist.get(position).get("myaccid"));
            intent.putExtra("cthousename", titlelist.get(position).get("cthousename"));
            // Passes the current filter along with the merchant's details.
            intent.putExtra("jmbjTag", jmbjTag);
            startActivity(intent);
        }
    }

    class MyWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Refreshes both counters on every edit of the search box, which also restores
            // totalRecord after later page loads.
            showRecord.setText("" + listSize);
            totalRecord.setText("" + total);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = s.toString();
            // The clear button is visible only while the box has text.
            if (str.length() > 0) {
                clearBtn.setVisibility(View.VISIBLE);
            } else {
                clearBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
