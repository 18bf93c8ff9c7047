/*
 * Loads one product's details and stock by product number or barcode, taken from the launching
 * Intent, and shows them in two forms. onCreate reads the extras, binds the views, wires the
 * listeners and then calls getGuestIdAndPosition. That method posts the request on a background
 * thread and parses the reply into the color, size and stock lists held in fields, then applies
 * everything on the UI thread. addView turns the stock of the entry whose HOUSEID is "0" into a
 * size-by-color table with per-size and per-color subtotals, while every other warehouse goes to
 * InventroyDatailAdapter in a ListView. The switch swaps between these two views, and tapping or
 * dragging the header opens or closes the top panel, kept in step with the check box and
 * GoAndVisible.
 */
package com.calsatro.skydstore.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.adapter.InventroyDatailAdapter;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SystemBarTintManager;
import com.calsatro.skydstore.view.DragTopLayout;
import com.calsatro.skydstore.view.ShSwitchView;
import com.calsatro.skydstore.view.StretchScrollView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品库存详情
 */
public class InventoryDetailsActivity extends BaseActivity {

    private LinearLayout LinearLayout1, llyt_seekc;
    private TextView wareTxt, warenameTxt, numberTxt, brandTxt, seasonTxt, yearTxt, bandtexinTxt, hejiTxt;
    private CheckBox mCheckBox;
    private ListView listView;
    private InventroyDatailAdapter adapter;
    private ImageView showpic, listitem_image2;
    private StretchScrollView scrollView;
    private DragTopLayout topLayout;

    private AQuery aQuery;
    /*
     * 商品信息
     */
    private String warename, brandName, wareno, imageurl, warebarcode, seasonName, wareallcurr, yearName,
            barcodeTag, bandName;
    /**
     * 动态添加列表
     **/
    private LinearLayout ll_color, ll_size, ll_amount, ll_amount2;
    /**
     * 颜色列表
     **/
    private List<Color> listColor = new ArrayList<Color>();
    /**
     * 尺码列表
     **/
    private List<Size> listSize = new ArrayList<Size>();
    /**
     * 库存列表
     **/
    private List<String[]> listKc = new ArrayList<String[]>();
    /**
     * Replaced with a fresh list for each warehouse other than "0" and appended to listheKc, so
     * listheKc.get(n) holds the [sizeid, colorid, amount] rows of the warehouse named
     * listHouseName.get(n).
     */
    private List<String[]> listinnerKc;
    /**
     * Index-aligned with listheKc; the adapter receives both lists together.
     */
    private List<String> listHouseName = new ArrayList<String>();
    /**
     * Receives the AMOUNT strings of the "0" entry in reply order, in parallel with listKc.
     */
    private List<String> listStockNumber = new ArrayList<String>();
    private List<List<String[]>> listheKc = new ArrayList<>();
    private String unit;
    private LinearLayout ll_quick_input;
    private TableLayout table;
    /**
     * Table cells in row-major order, size by size and color by color within a size, so the cell
     * for size i and color j sits at index i * listColor.size() + j; both subtotal loops in
     * addView read it with that formula.
     */
    private List<TextView> listEt = new ArrayList<>();
    private Dialog dialog;
    private Context context;
    private ShSwitchView shSwitchView;

    /**
     * True while the top panel is open; flipped by the header tap and resynced by the panel
     * listener when the user drags the panel instead.
     */
    private Boolean GoAndVisible = false;
    private LinearLayout rlyt3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory_detail);
        // The translucent status flag only exists from KitKat on; the tint manager then paints the
        // status bar area in the title color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.common_title);
        aQuery = new AQuery(this);

        // When barcodeTag is "1" this value is sent as a product number, otherwise as a barcode.
        warebarcode = getIntent().getStringExtra("warebarcode");
        barcodeTag = getIntent().getStringExtra("barcodeTag");
        // initView must run first because initListener attaches to the fields it fills; the
        // request starts last so every view exists when its result is applied.
        initView();
        initListener();
        getGuestIdAndPosition();
    }

    /**
     * 根据货号或条码获取商品信息及库存
     */
    private void getGuestIdAndPosition() {
        // The network call runs off the UI thread; every view update below is posted back through
        // runOnUiThread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Posts to the UI thread, which creates the dialog field on first use; the dismiss
                // calls below run later on that same thread.
                showProgressBar();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");

                    if (barcodeTag.equals("1")) {
                        jsonObject.put("wareno", warebarcode);
                    } else {
                        jsonObject.put("barcode", warebarcode);
                    }

                    // Any failure from here on, including a reply that is not valid JSON or lacks
                    // a key read with get..., falls to the catch block and shows the network
                    // message.
                    String response = HttpUtils.doPost("findwarecode", jsonObject, 0);

                    JSONObject json = new JSONObject(response);

                    // A syserror key takes precedence over result: the message is shown in a
                    // prompt dialog and nothing else is filled.
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(InventoryDetailsActivity.this, "", "", syserror);
                            }
                        });

                    } else {
                        int result = json.getInt("result");
                        // Only result 1 counts as success; any other value shows the reply's msg.
                        if (result == 1) {
                            wareno = json.getString("WARENO");
                            unit = json.getString("UNITS");
                            imageurl = json.getString("IMAGENAME0");
                            warename = json.getString("WARENAME");
                            wareallcurr = json.getString("RETAILSALE");
                            brandName = json.getString("BRANDNAME");
                            seasonName = json.getString("SEASONNAME");
                            yearName = json.getString("PRODYEAR");
                            bandName = json.getString("REMARK");
                            JSONArray colorarray = json.getJSONArray("colorlist");
                            JSONArray sizearray = json.getJSONArray("sizelist");
                            JSONArray kclistarray = json.getJSONArray("houselist");

                            // The lists are appended to and never cleared, so they hold the data
                            // of the single load done in onCreate.
                            for (int i = 0; i < colorarray.length(); i++) {
                                JSONObject obj1 = colorarray.getJSONObject(i);
                                String colorid = obj1.getString("COLORID");
                                String colorname = obj1.getString("COLORNAME");
                                Color color = new Color(colorid, colorname);
                                listColor.add(color);
                            }
                            for (int i = 0; i < sizearray.length(); i++) {
                                JSONObject obj2 = sizearray.getJSONObject(i);
                                String sizeid = obj2.getString("SIZEID");
                                String sizname = obj2.getString("SIZENAME");
                                Size size = new Size(sizeid, sizname);
                                listSize.add(size);
                            }

                            for (int i = 0; i < kclistarray.length(); i++) {
                                JSONObject obj3 = kclistarray.getJSONObject(i);
                                String houseName = obj3.getString("HOUSENAME");
                                String houseid = obj3.getString("HOUSEID");

                                // The "0" entry feeds the flat listKc used by the table; every
                                // other entry becomes its own warehouse block for the list
                                // adapter.
                                if (houseid.equals("0")) {
                                    JSONArray warelist0 = obj3.getJSONArray("amountlist");
                                    for (int j = 0; j < warelist0.length(); j++) {
                                        JSONObject obj0 = warelist0.getJSONObject(j);
                                        String sizeid = obj0.getString("SIZEID");
                                        String colorid = obj0.getString("COLORID");
                                        String amount = obj0.getString("AMOUNT");
                                        // Triple order [sizeid, colorid, amount] is what addView
                                        // matches on: index 0 against a size id, 1 against a color
                                        // id, 2 is the shown amount.
                                        String[] kclist = new String[]{sizeid, colorid, amount};
                                        listKc.add(kclist);
                                        listStockNumber.add(amount);
                                    }
                                } else {
                                    JSONArray warelist = obj3.getJSONArray("amountlist");

                                    listHouseName.add(houseName);   //存入仓库名称
                                    listinnerKc = new ArrayList<>();
                                    for (int j = 0; j < warelist.length(); j++) {
                                        JSONObject obj4 = warelist.getJSONObject(j);
                                        String sizeid = obj4.getString("SIZEID");
                                        String colorid = obj4.getString("COLORID");
                                        String amount = obj4.getString("AMOUNT");

                                        String[] kclist = new String[]{sizeid, colorid, amount};
                                        listinnerKc.add(kclist);

                                    }
                                    listheKc.add(listinnerKc);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Hides the image that the failure branch shows for an unknown
                                    // product number.
                                    listitem_image2.setVisibility(View.GONE);
                                    aQuery.id(R.id.tv_common_title_other).text("货号：" + wareno);
                                    Glide.with(InventoryDetailsActivity.this)
                                            .load(Constants.IMAGE_HOST + imageurl)
                                            .crossFade()
                                            .placeholder(R.drawable.icon_default_image)
                                            .error(R.drawable.icon_default_image)
                                            .into(showpic);
                                    wareTxt.setText(warename);
                                    // Two fixed decimals, e.g. "199.5" becomes "199.50"; a price
                                    // that does not parse leaves just "￥".
                                    DecimalFormat df = new DecimalFormat("#0.00");
                                    String wareallmoney;
                                    try {
                                        wareallmoney = df.format(Double.parseDouble(wareallcurr));
                                    } catch (NumberFormatException e) {
                                        wareallmoney = "";
                                    }
                                    numberTxt.setText("￥" + wareallmoney);
                                    brandTxt.setText(brandName);
                                    seasonTxt.setText(seasonName);
                                    yearTxt.setText(yearName);
                                    bandtexinTxt.setText(bandName);

                                    // With neither sizes nor colors the table would only hold its
                                    // label cells, so it is hidden.
                                    if (listSize.size() == 0 && listColor.size() == 0) {
                                        ll_quick_input.setVisibility(View.GONE);
                                    } else {
                                        ll_quick_input.setVisibility(View.VISIBLE);
                                    }

                                    // Builds the table and its totals from listKc, listSize and
                                    // listColor before the warehouse list is set up.
                                    addView();

                                    adapter = new InventroyDatailAdapter(InventoryDetailsActivity.this, listSize, listColor, listHouseName, listheKc);
                                    listView.setAdapter(adapter);
                                    // Must run after setAdapter, since it measures the adapter's
                                    // rows.
                                    setListViewHeightBasedOnChildren(listView);
                                    // The dialog is dismissed only after all views are filled.
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });

                        } else {
                            final String msg = json.getString("msg");
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    // A failed product-number lookup stays open with the content
                                    // hidden and the empty-state image shown; a failed barcode
                                    // lookup closes the screen.
                                    if (barcodeTag.equals("1")) {
                                        rlyt3.setVisibility(View.GONE);
                                        topLayout.setVisibility(View.GONE);
                                        listitem_image2.setVisibility(View.VISIBLE);
                                    } else {
                                        InventoryDetailsActivity.this.finish();
                                    }
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    // Also reached for JSON parse errors, which show the same network message.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void initListener() {
        //箭头返回监听
        aQuery.id(R.id.img_common_back_other).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //左上角文字返回
        aQuery.id(R.id.tv_common_title_other2).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tap on the header toggles the panel and mirrors the new state in the check box and
        // GoAndVisible.
        llyt_seekc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GoAndVisible) {
                    mCheckBox.setChecked(true);
                    topLayout.openTopView(true);

                    GoAndVisible = true;
                } else {
                    mCheckBox.setChecked(false);
                    topLayout.closeTopView(true);
                    GoAndVisible = false;
                }


            }
        });

        shSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                // On shows the size-by-color table, off shows the per-warehouse list; only one is
                // visible at a time.
                if (isOn) {
                    listView.setVisibility(View.GONE);
                    ll_quick_input.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    ll_quick_input.setVisibility(View.GONE);
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dragging the top panel is allowed only while the scroll view is at its top, so a
                // downward swipe inside scrolled content scrolls instead of moving the panel.
                topLayout.setTouchMode(isScrollViewAttach(scrollView));

                // Returning false leaves the event to the scroll view, so it still scrolls
                // normally.
                return false;
            }
        });
        topLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState panelState) {
                // Compares state names as strings; states other than these two leave the check box
                // and flag unchanged.
                if (topLayout.getState().toString().equals("COLLAPSED")) {
                    mCheckBox.setChecked(false);
                    GoAndVisible = false;
                } else if (topLayout.getState().toString().equals("EXPANDED")) {
                    mCheckBox.setChecked(true);
                    GoAndVisible = true;
                }
            }

            @Override
            public void onSliding(float ratio) {

            }

            @Override
            public void onRefresh() {

            }
        });
        showpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is set to this activity in initView.
                Intent intent = new Intent(context, ShowBigImageActivity.class);
                // Only the image name is passed, under the key "imagename".
                intent.putExtra("imagename", imageurl);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        context = this;
        listitem_image2 = (ImageView) findViewById(R.id.listitem_image2);
        listView = (ListView) findViewById(R.id.helpLV);
        showpic = (ImageView) findViewById(R.id.iv_image);
        topLayout = (DragTopLayout) findViewById(R.id.dtly1);
        // The panel starts closed, matching the initial false of GoAndVisible.
        topLayout.closeTopView(true);
        scrollView = (StretchScrollView) findViewById(R.id.scrollView);
        shSwitchView = (ShSwitchView) findViewById(R.id.switch_view);
        // Set before initListener registers the change listener, so this call does not reach the
        // visibility toggle; the load callback decides what is shown.
        shSwitchView.setOn(true);
        hejiTxt = (TextView) findViewById(R.id.heji);

        wareTxt = (TextView) findViewById(R.id.et_wareinmmodi_huohao);
        warenameTxt = (TextView) findViewById(R.id.tv_wareinmmodi_warename);
        LinearLayout1 = (LinearLayout) findViewById(R.id.LinearLayout1);
        llyt_seekc = (LinearLayout) findViewById(R.id.llyt_seekc);
        rlyt3 = (LinearLayout) findViewById(R.id.rlyt3);
        mCheckBox = (CheckBox) findViewById(R.id.cb_waremadd);
        // The check box only mirrors the panel state; taps are handled by llyt_seekc.
        mCheckBox.setClickable(false);
        numberTxt = (TextView) findViewById(R.id.tv_wareinmmodi_retailsale);
        brandTxt = (TextView) findViewById(R.id.edt_name_qiye);
        seasonTxt = (TextView) findViewById(R.id.edt_name_dawei);
        yearTxt = (TextView) findViewById(R.id.edt_name_lianxiren);
        bandtexinTxt = (TextView) findViewById(R.id.edt_name_qiye4);
        ll_color = (LinearLayout) findViewById(R.id.linear_colorlist);
        ll_size = (LinearLayout) findViewById(R.id.lineare_sizelist);
        ll_amount = (LinearLayout) findViewById(R.id.linear_amountlist);
        ll_amount2 = (LinearLayout) findViewById(R.id.linear_amountlist2);
        ll_quick_input = (LinearLayout) findViewById(R.id.linear_quick_input);
        table = (TableLayout) findViewById(R.id.tablelayout);
    }

    /**
     * 动态添加view
     */
    public void addView() {

        // One label per size, then a "小计" label for the subtotal entries that ll_amount2 holds per
        // size.
        for (int i = 0; i < listSize.size(); i++) {
            TextView tv = new TextView(this);
            tv.setWidth(150);
            tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
            tv.setText(listSize.get(i).getSizeName());
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            ll_size.addView(tv);
        }

        TextView tv_amount = new TextView(this);

        tv_amount.setWidth(150);
        tv_amount.setHeight((int) getResources().getDimension(R.dimen.common_height));
        tv_amount.setText("小计");
        tv_amount.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        ll_size.addView(tv_amount);
        for (int i = 0; i < listColor.size(); i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            TextView tv = new TextView(this);
            tv.setText(listColor.get(i).getColorName());
            tv.setWidth(150);
            tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
            tv.setGravity(Gravity.CENTER);
            ll_color.addView(tv);
        }
        // One placeholder per color, overwritten with that color's total at the end of this
        // method; the later getChildAt(k) relies on this order.
        for (int i = 0; i < listColor.size(); i++) {
            final TextView tv = new TextView(this);
            tv.setText("0");

            tv.setWidth(150);
            tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
            tv.setGravity(Gravity.CENTER);

            ll_amount.addView(tv);
        }

        // One placeholder per size, overwritten with that size's total below.
        for (int i = 0; i < listSize.size(); i++) {
            final TextView tv = new TextView(this);
            tv.setText("0");

            tv.setWidth(150);
            tv.setHeight((int) getResources().getDimension(R.dimen.common_height));
            tv.setGravity(Gravity.CENTER);

            ll_amount2.addView(tv);
        }

        // One TableRow per size and one cell per color, added in the same order as listEt.
        for (int i = 0; i < listSize.size(); i++) {
            TableRow tablerow = new TableRow(this);

            for (int j = 0; j < listColor.size(); j++) {
                final TextView et = new TextView(this);
                et.setHint("0");
                et.setTextColor(getResources().getColor(R.color.font_text_color));
                et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                et.setWidth(150);
                et.setGravity(Gravity.CENTER);
                et.setHeight((int) getResources().getDimension(R.dimen.common_height));
                // Scans all of listKc for the pair; a cell with no match keeps empty text and only
                // shows the hint "0", and when several entries match, the last one wins.
                for (int k = 0; k < listKc.size(); k++) {
                    String sizeid = listSize.get(i).getSizeId();
                    String colorid = listColor.get(j).getColorId();
                    String[] kcArray = listKc.get(k);
                    if (sizeid.equals(kcArray[0])
                            && (colorid.equals(kcArray[1]))) {
                        et.setText(kcArray[2]);
                    }
                }

                listEt.add(et);

                tablerow.addView(et);
            }
            TableLayout.LayoutParams params2 = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,

                    (int) getResources().getDimension(R.dimen.common_height), 1);

            table.addView(tablerow, params2);
        }

        // Empty text, "+" and "-" count as 0; any other text goes through Integer.parseInt.
        // Example with sizes S, M and colors red, blue holding 3, empty, 5, 2: sum is 10.
        int sum = 0;
        int j;
        for (int i = 0; i < listEt.size(); i++) {

            String input = listEt.get(i).getText().toString();
            if (TextUtils.isEmpty(input) || input.equals("+") || input.equals("-")) {
                j = 0;
            } else {
                j = Integer.parseInt(input);
            }
            sum += j;
        }
        // Shown with the UNITS value from the reply, e.g. "10(件)" for the example above.
        warenameTxt.setText(sum + "(" + unit + ")");

        // Per-size totals walk one table row: index k * colors + i. In the example S gives 3 + 0 =
        // 3 and M gives 5 + 2 = 7.
        for (int k = 0; k < listSize.size(); k++) {
            int amountSum = 0;
            for (int i = 0; i < listColor.size(); i++) {
                String color_amount = "";
                int index = k * listColor.size();
                color_amount = listEt.get(index + i).getText().toString();

                if (color_amount.equals("") || color_amount.equals("+") || color_amount.equals("-")) {
                    color_amount = "0";
                }
                int colorAmount = Integer.parseInt(color_amount);
                amountSum += colorAmount;
            }

            TextView childView = (TextView) ll_amount2.getChildAt(k);
            childView.setText(amountSum + "");
        }
        // The grand total is also written here, the same value as in warenameTxt.
        hejiTxt.setText(sum + "");

        // Per-color totals walk one table column: index i * colors + k. In the example red gives 3
        // + 5 = 8 and blue gives 0 + 2 = 2.
        for (int k = 0; k < listColor.size(); k++) {
            int amountSum = 0;
            for (int i = 0; i < listSize.size(); i++) {
                String color_amount = "";
                int index = i * listColor.size();
                color_amount = listEt.get(index + k).getText().toString();

                if (color_amount.equals("") || color_amount.equals("+") || color_amount.equals("-")) {
                    color_amount = "0";
                }
                int colorAmount = Integer.parseInt(color_amount);
                amountSum += colorAmount;
            }

            TextView childView = (TextView) ll_amount.getChildAt(k);
            childView.setText(amountSum + "");
        }
    }


    /***
     * 显示加载对话框
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Reuses the one dialog that the dismiss calls use; it is created lazily on the UI
                // thread.
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(InventoryDetailsActivity.this);
                    dialog.show();
                }
            }
        });
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent status bit and leaves the other window flags as they
        // are.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public boolean isScrollViewAttach(ScrollView scrollView) {
        // A null view or a scroll position of 0 or less counts as being at the top.
        if (scrollView == null || scrollView.getScrollY() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 重新计算ListView的高度，解决ScrollView和ListView两嵌套不兼容的问题
     *
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            // Each row is inflated fresh and measured with an unspecified size, so the result is
            // its natural height at any width.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows, e.g. 3 rows of 100 px with 2 px dividers
        // give 304 px, enough to show every row without the list scrolling inside the scroll view.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }
}
