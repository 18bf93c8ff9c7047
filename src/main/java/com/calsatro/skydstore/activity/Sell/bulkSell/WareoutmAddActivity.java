/*
 * Adds one goods line to a sales note that an earlier screen opened and passed in through intent
 * extras. The user enters or picks a ware code, colour, size and sale type, then types a quantity,
 * a discount or a discount price. A single afterTextChanged keeps unit price, discount, discount
 * price and total money consistent, and picks its branch by which box has focus. Lookups of the
 * ware, the remaining stock and the customer's recent price run on background threads, share one
 * loading dialog field, and hand their results back through runOnUiThread. save posts the line to
 * the server, then either stays here for the next line, opens the payment screen, or closes with
 * result code 6 for the cash desk.
 */
package com.calsatro.skydstore.activity.Sell.bulkSell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.BaseActivity;
import com.calsatro.skydstore.activity.ColorHelpActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.SalecodeHelpActivity;
import com.calsatro.skydstore.activity.SizeHelpActivity;
import com.calsatro.skydstore.activity.WarecodeHelpActivity;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Salecode;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.domain.Wareoutm;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.MyInputFilter;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开单中的商品添加界面
 */
public class WareoutmAddActivity extends BaseActivity implements View.OnFocusChangeListener {

    private ImageButton imgBtn_back;
    private ImageButton imgBtn_warenumber;//货号图标
    private Button btn_save;
    private Button btn_common;
    private Button btn_commonToCash;
    /**
     * Signature from SingatureUtil for epid. It is rebuilt before every request, appended to the
     * query string as it is, and written from background threads.
     */
    private String key;
    private String epid;
    private String epname;
    private String accname;
    private String handno;
    private String accid; // 店铺id
    private String houseid; // 仓库id
    private String custid; // 客户id
    private String custname; // 客户名字
    /**
     * Id of the current ware, set by a picked ware (result 1) or by getWareInfo. The colour, size
     * and sale type lists, the stock query, the recent-sale lookup and save all send it.
     */
    private String wareId; // 商品id
    private String colorId; // 颜色id
    private String sizeId; // 尺码id
    private String colorName; // 颜色名字
    private String sizeName; // 尺码名字
    private String wareName; //商品名字
    private EditText et_huohao;
    private EditText et_totalNumber;//总数量
    private EditText et_discount;
    private EditText et_discPrice;
    private RelativeLayout re_disPrice;
    private RelativeLayout re_xiaoshouleixing;
    private ImageView iv_xiaoshouleixing;//销售类型图标
    private TextView tv_xiaoshouleixing;//销售类型
    private EditText et_totalMoney;
    private TextView tv_color;
    private TextView tv_size;
    private TextView tv_wareName;
    private TextView tv_unitPrice;//单价
    private TextView tv_wareUnit;//商品单位
    private TextView tv_title;
    private RelativeLayout re_size;
    private RelativeLayout re_color;
    private String noteid;
    private String noteNumber; // 开单单号
    private String notedate;
    /**
     * Code that the ware lookup last ran for. onFocusChange stores the typed text here before
     * looking it up, and getWareInfo sets it to null when no ware matches. Comparing it with the
     * box therefore tells the click handlers whether the loaded ware belongs to the typed code.
     */
    private String wareno;
    /**
     * Array from the caller: index 0 is the note id, 1 the note number and 2 the note date.
     * initView reads all three, so the extra must hold at least three items.
     */
    private String[] note;
    /**
     * Single loading dialog shared by every request. showProgressBar creates it on first use and
     * reuses it after that; some paths only dismiss it, while others also set it to null, so the
     * next showProgressBar builds a new one.
     */
    private Dialog dialog;
    /**
     * Passed through unchanged to the payment screen.
     */
    private String flag;
    private int position;
    private String remark;
    /**
     * Unit price and discount captured just before a recent-sale lookup. GetRecentlyTask puts them
     * back when the server returns no recent sale for this customer, ware and sale type.
     */
    private String finalPrice;
    private String finalDiscount;
    private String disPrice;
    private int size;
    /**
     * Quantity and money totals from the caller. Both are added to totalamt and totalcurr after
     * each successful save.
     */
    private int finalSum;
    private double finalMoney;
    private String totalcurr;
    private String totalamt;
    /**
     * Sale type id sent with each line and with the recent-sale lookup. initView starts it at "2"
     * with a matching label, and a pick from the sale type list (result 4) replaces both.
     */
    private String saleId;
    private String entersale;
    private String sale4;
    private String retailsale;
    private String sale5;
    private String sale2;
    private String sale3;
    private String sale1;
    private String saleName;
    /**
     * Default discount from the caller. It is written back into the discount box whenever a new
     * ware is loaded or the discount price box is emptied.
     */
    private String prov_discount;
    /**
     * Chooses which of the ware's prices fills the unit price: "0" gives the retail price and "1"
     * to "5" give sale1 to sale5. Any other value leaves the unit price text as it was.
     */
    private String prov_pricetype;
    /**
     * When its third character is '1', loading a ware or changing the sale type also asks the
     * server for this customer's recent price. This happens only when the sale type, customer and
     * ware ids are all set.
     */
    private String qxpublic;

    /**
     * Builds the screen. The views must be found in initView before setListener attaches handlers
     * to them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareinm_add);

        initView();
        setListener();
    }

    /**
     * Copies account and user values from MainActivity's static fields and the note context from
     * the intent. It then shows the discount price and sale type rows and both extra buttons. The
     * total money box is disabled, so it is only ever filled by calculation.
     */
    private void initView() {

        accid = MainActivity.accid;
        epname = MainActivity.epname;
        epid = MainActivity.epid;
        qxpublic = MainActivity.qxpublic;

        Intent intent = getIntent();
        houseid = intent.getStringExtra("houseid"); // 仓库id
        note = intent.getStringArrayExtra("note"); // 开单单号
        prov_discount = intent.getStringExtra("prov_discount");
        prov_pricetype = intent.getStringExtra("prov_pricetype");
        custid = intent.getStringExtra("custid");// 客户id
        // A missing customer id becomes empty, so later string checks and URLs never see null.
        // While it is empty, the recent-sale lookup is never started.
        if (custid == null) {
            custid = "";
            Toast.makeText(this, "客户数据未传递,重新进入当前界面！", Toast.LENGTH_SHORT).show();
        }

        if (houseid == null) {
            houseid = "";
        }

        noteNumber = note[1]; // 开单单号
        noteid = note[0];
        notedate = note[2];

        totalcurr = intent.getStringExtra("totalcurr");
        custname = intent.getStringExtra("custname");
        totalamt = intent.getStringExtra("totalamt");
        flag = intent.getStringExtra("flag");
        position = intent.getIntExtra("position", -1); // -1是默认值
        handno = intent.getStringExtra("handno");
        remark = intent.getStringExtra("remark");
        size = intent.getIntExtra("size", 0);
        finalSum = intent.getIntExtra("finalsum", 0);
        finalMoney = intent.getDoubleExtra("finalmoney", 0);

        tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        tv_title.setText("增加商品");

        tv_color = (TextView) findViewById(R.id.tv_wareinmadd_color);
        tv_size = (TextView) findViewById(R.id.tv_wareinmadd_size);
        tv_wareName = (TextView) findViewById(R.id.tv_wareinmadd_warename);
        tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmadd_wareunit);
        tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmadd_unitPrice);
        et_huohao = (EditText) findViewById(R.id.et_wareinmadd_huohao);
        et_totalNumber = (EditText) findViewById(R.id.et_wareinmadd_number);
        et_discount = (EditText) findViewById(R.id.et_wareinmadd_discount);
        et_totalMoney = (EditText) findViewById(R.id.et_wareinmadd_totalMoney);
        et_discPrice = (EditText) findViewById(R.id.et_wareinmadd_discount_price);

        re_disPrice = (RelativeLayout) findViewById(R.id.re_wareinmadd_discount_price);
        re_xiaoshouleixing = (RelativeLayout) findViewById(R.id.re_ware_add_xiaoshouleixing);
        iv_xiaoshouleixing = (ImageView) findViewById(R.id.img_ware_add_xiaoshouleixing);
        tv_xiaoshouleixing = (TextView) findViewById(R.id.tv_ware_add_xiaoshouleixing);

        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        imgBtn_warenumber = (ImageButton) findViewById(R.id.img_huohao);
        btn_save = (Button) findViewById(R.id.btn_wareinm_save);
        btn_common = (Button) findViewById(R.id.btn_wareinm_common);
        btn_commonToCash = (Button) findViewById(R.id.btn_wareinm_committo_warecash);
        re_color = (RelativeLayout) findViewById(R.id.re_color);
        re_size = (RelativeLayout) findViewById(R.id.re_size);

        re_disPrice.setVisibility(View.VISIBLE);
        re_xiaoshouleixing.setVisibility(View.VISIBLE);
        btn_common.setVisibility(View.VISIBLE);
        btn_commonToCash.setVisibility(View.VISIBLE);
        btn_common.setText("收  款");
        et_discount.setText(prov_discount);
        // Default sale type, so a line can be saved without opening the sale type list.
        saleId = "2";
        tv_xiaoshouleixing.setText("首单");
        et_totalMoney.setEnabled(false);

    }

    /**
     * The activity itself is the click listener for the buttons and rows, the text watcher for
     * quantity, discount and discount price, and the focus listener for the ware code box.
     * Discount price input also passes through MyInputFilter.
     */
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_common.setOnClickListener(this);
        btn_commonToCash.setOnClickListener(this);
        re_color.setOnClickListener(this);
        re_size.setOnClickListener(this);
        re_xiaoshouleixing.setOnClickListener(this);
        imgBtn_warenumber.setOnClickListener(this);
        et_discount.addTextChangedListener(this);
        et_totalNumber.addTextChangedListener(this);
        et_discPrice.addTextChangedListener(this);
        et_discPrice.setFilters(new InputFilter[]{new MyInputFilter()});
        // Leaving the code box starts the ware lookup in onFocusChange.
        et_huohao.setOnFocusChangeListener(this);
    }

    /**
     * The colour, size and sale type rows open their pick lists only after the typed code has been
     * looked up. The ware icon always opens the ware list with whatever text was typed. Every list
     * is started with request code 0, and onActivityResult tells their answers apart by result
     * code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:// 返回按钮
                onBackPressed();
                break;
            case R.id.re_color:// 选择颜色
                String wareNo = et_huohao.getText().toString();
                // The colour, size and sale type lists are opened with the ware id, so a ware has
                // to be chosen first. A number typed but not yet looked up is looked up first, and
                // the next tap opens the list.
                if (!TextUtils.isEmpty(wareNo) && !wareNo.equalsIgnoreCase(wareno)) {
                    onFocusChange(et_huohao, false);
                } else if (TextUtils.isEmpty(wareNo) || wareId == null) {
                    Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
                } else {
                    Intent colorIntent = new Intent(WareoutmAddActivity.this, ColorHelpActivity.class);
                    colorIntent.putExtra("wareid", wareId);
                    startActivityForResult(colorIntent, 0);
                }
                break;
            case R.id.re_size:// 选择尺码
                wareNo = et_huohao.getText().toString();
                if (!TextUtils.isEmpty(wareNo) && !wareNo.equalsIgnoreCase(wareno)) {
                    onFocusChange(et_huohao, false);
                } else if (TextUtils.isEmpty(wareNo) || wareId == null) {
                    Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
                } else {
                    Intent sizeIntent = new Intent(WareoutmAddActivity.this, SizeHelpActivity.class);
                    sizeIntent.putExtra("wareid", wareId);
                    startActivityForResult(sizeIntent, 0);
                }
                break;
            case R.id.img_huohao:// 选择商品货号图标
                wareNo = et_huohao.getText().toString();
                Intent warecodeIntent = new Intent(WareoutmAddActivity.this, WarecodeHelpActivity.class);
                warecodeIntent.putExtra("wareno", wareNo);
                warecodeIntent.putExtra("isVisible", true);
                startActivityForResult(warecodeIntent, 0);
                break;
            // Save button: mode 1 keeps this screen open for the next line.
            case R.id.btn_wareinm_save:// 页面保存按钮
                save(1);
                break;
            case R.id.re_ware_add_xiaoshouleixing: // 销售类型
                wareNo = et_huohao.getText().toString();
                if (!TextUtils.isEmpty(wareNo) && !wareNo.equalsIgnoreCase(wareno)) {
                    onFocusChange(et_huohao, false);
                } else if (TextUtils.isEmpty(wareNo) || wareId == null) {
                    Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
                } else {
                    Intent salecodeIntent = new Intent(WareoutmAddActivity.this, SalecodeHelpActivity.class);
                    salecodeIntent.putExtra("wareid", wareId);
                    startActivityForResult(salecodeIntent, 0);
                }
                break;
            // Cash desk button: validates the inputs here, then asks for confirmation. The line is
            // sent only after the user confirms.
            case R.id.btn_wareinm_committo_warecash: // 提交到收银台
                String wareNo1 = et_huohao.getText().toString();
                String colorname = tv_color.getText().toString();
                String sizename = tv_size.getText().toString();
                String totalNumber = et_totalNumber.getText().toString();
                String unitPrice = tv_unitPrice.getText().toString();
                String wareUnit = tv_wareUnit.getText().toString();
                String discount = et_discount.getText().toString();
                String totalMoney = et_totalMoney.getText().toString();
                String salename = tv_xiaoshouleixing.getText().toString();
                disPrice = et_discPrice.getText().toString();
                if (TextUtils.isEmpty(wareNo1)) {
                    Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A typed code is looked up first here too, as save(3) skips its checks.
                if (!wareNo1.equalsIgnoreCase(wareno)) {
                    onFocusChange(et_huohao, false);
                    return;
                }
                if (TextUtils.isEmpty(colorname)) {
                    Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(sizename)) {
                    Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(salename)) {
                    Toast.makeText(this, "请选择销售类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
                    Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(unitPrice)) {
                    Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(discount)) {
                    Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(disPrice)) {
                    Toast.makeText(this, "请输入折后价", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (TextUtils.isEmpty(totalMoney)) {
                        Toast.makeText(this, "总金额不可为空", Toast.LENGTH_SHORT).show();
                        return;
                    }

                }
                showDialog(2, "是否确定提交单据到收银台？");

                break;
            // Receipt button: mode 2 saves the line and then opens the payment screen.
            case R.id.btn_wareinm_common:// 提交开单
                save(2);
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation. Only the positive button acts: it calls save(3), which sends the line
     * to the cash desk and closes this screen.
     */
    public void showDialog(int flag, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(3);
                    }
                });
        builder.create().show();
    }

    /**
     * Dispatches on resultCode rather than requestCode, because every child is started with
     * request code 0: 1 is a ware, 2 a colour, 3 a size and 4 a sale type. RESULT_OK and 6 come
     * back from the payment screen and are passed up before this screen closes, so the caller
     * learns the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Color color = null;
        switch (resultCode) {
            case Activity.RESULT_OK:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case 1:
                // The watcher is detached while the default discount is put back, so the reset
                // does not trigger a recalculation with the old ware's price.
                et_discount.removeTextChangedListener(this);
                et_discount.setText(prov_discount);
                et_discount.addTextChangedListener(this);
                et_totalMoney.setText("");

                // A picked ware replaces every ware field. Its default colour and size are shown
                // only when their ids are non-empty; otherwise the earlier colour and size texts
                // stay on screen.
                WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
                et_huohao.setText(warecode.getWareno());
                wareno = warecode.getWareno();
                wareId = warecode.getWareId();
                wareName = warecode.getWarename(); // 商品名
                retailsale = warecode.getRetailsale();// 零售价
                entersale = warecode.getEnterSale();// 进货价
                sale1 = warecode.getSale1(); // 售价1
                sale2 = warecode.getSale2(); // 售价2
                sale3 = warecode.getSale3(); // 售价3
                sale4 = warecode.getSale4(); // 售价4
                sale5 = warecode.getSale5(); // 售价5
                sizeId = warecode.getSizeid0();
                colorId = warecode.getColorid0();
                colorName = warecode.getColorname();
                sizeName = warecode.getSizename();

                if (!TextUtils.isEmpty(colorId)) {
                    tv_color.setText(colorName);
                }

                if (!TextUtils.isEmpty(sizeId)) {
                    tv_size.setText(sizeName);
                }
                tv_wareName.setText(wareName); // 商品名
                tv_wareUnit.setText(warecode.getUnits());

                // Example: with prov_pricetype "2" the unit price becomes sale2.
                if (prov_pricetype.equals("0")) {
                    tv_unitPrice.setText(retailsale);
                } else if (prov_pricetype.equals("1")) {
                    tv_unitPrice.setText(sale1);
                } else if (prov_pricetype.equals("2")) {
                    tv_unitPrice.setText(sale2);
                } else if (prov_pricetype.equals("3")) {
                    tv_unitPrice.setText(sale3);
                } else if (prov_pricetype.equals("4")) {
                    tv_unitPrice.setText(sale4);
                } else if (prov_pricetype.equals("5")) {
                    tv_unitPrice.setText(sale5);
                }

                String price = tv_unitPrice.getText().toString();
                String discount = et_discount.getText().toString();

                // The discount price is recomputed as unit price times discount; for example, 100
                // and 0.8 give 80. A price of exactly "0", "0.0" or "0.00" clears it instead, so
                // the user types it by hand.
                if (!TextUtils.isEmpty(price) && !TextUtils.isEmpty(discount)) {
                    if (!price.equals("0") && !price.equals("0.0") && !price.equals("0.00")) {
                        String disPrice = ArithUtils.mul(price, discount, 1);
                        et_discPrice.removeTextChangedListener(this);
                        et_discPrice.setText(disPrice);
                        et_discPrice.addTextChangedListener(this);
                    } else {
                        et_discPrice.setText("");
                    }

                }

                // The fallback price and discount are captured first so GetRecentlyTask can
                // restore them. The lookup needs the sale type, customer and ware ids and is
                // skipped silently when any of them is empty.
                if (!TextUtils.isEmpty(qxpublic) && qxpublic.charAt(2) == '1') {

                    finalPrice = tv_unitPrice.getText().toString();
                    finalDiscount = et_discount.getText().toString();

                    if (TextUtils.isEmpty(saleId) || TextUtils.isEmpty(custid) || TextUtils.isEmpty(wareId)) {
                    } else {
                        new GetRecentlyTask().execute();
                    }

                }

                break;
            // A colour pick only sets the colour; unlike a size pick, it starts no stock query.
            case 2:
                color = (Color) data.getSerializableExtra("color");
                colorId = color.getColorId();
                colorName = color.getColorName();
                tv_color.setText(colorName);

                break;
            // A size pick starts the stock query only when the account, warehouse, ware, colour
            // and size ids are all set, checked in that order. A missing ware, colour or size
            // clears the chosen size, so the user must pick again in the order ware, colour, size.
            case 3:
                Size size = (Size) data.getSerializableExtra("size");
                sizeId = size.getSizeId();
                sizeName = size.getSizeName();
                tv_size.setText(sizeName);
                if (accid == null || accid.equals("")) {
                    Toast.makeText(this, "accid为空,获取accid失败！", Toast.LENGTH_SHORT).show();
                } else {
                    if (houseid == null || houseid.equals("")) {
                        Toast.makeText(this, "店铺信息为空,请返回上个界面重新选择店铺进入此界面！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (wareId == null || wareId.equals("")) {
                            Toast.makeText(this, "商品为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
                            tv_size.setText("");
                            sizeId = null;
                        } else {
                            if (colorId == null || colorId.equals("")) {
                                Toast.makeText(this, "颜色为空，请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
                                tv_size.setText("");
                                sizeId = null;
                            } else {
                                if (sizeId == null || sizeId.equals("")) {
                                    Toast.makeText(this, "尺码为空,请依次选择货号,颜色,尺码!", Toast.LENGTH_SHORT).show();
                                    tv_size.setText("");
                                    sizeId = null;
                                } else {// 都有了，就开启线程去接口拿数据吧
                                    getBookamt();
                                }
                            }
                        }
                    }
                }
                break;
            // A new sale type can change the customer's recent price, so the same recent-sale
            // lookup that follows a ware load runs again.
            case 4:
                Salecode salecode = (Salecode) data.getSerializableExtra("salecode");
                saleId = salecode.getSaleid();
                saleName = salecode.getSalename();
                tv_xiaoshouleixing.setText(saleName);
                if (!TextUtils.isEmpty(qxpublic) && qxpublic.charAt(2) == '1') {
                    finalPrice = tv_unitPrice.getText().toString();

                    finalDiscount = et_discount.getText().toString();
                    if (TextUtils.isEmpty(saleId) || TextUtils.isEmpty(custid) || TextUtils.isEmpty(wareId)) {

                    } else {
                        new GetRecentlyTask().execute();
                    }

                }

                break;
            // Result 6 from the payment screen is passed up unchanged before closing.
            case 6:
                setResult(6);
                finish();
                break;
        }

    }

    /**
     * One watcher serves three boxes, so the branch is chosen by the focused view, not by which
     * text changed. Any setText made with the watcher still attached re-enters this method under
     * the same focus, with s holding the other box's new text. That is why other boxes are mostly
     * updated with the watcher removed.
     */
    @Override
    public void afterTextChanged(Editable s) {

        String str = s.toString();

        View rootview = getWindow().getDecorView();
        int focusId = rootview.findFocus().getId();

        // Quantity edited: the total money follows at once as discount price times quantity.
        if (focusId == et_totalNumber.getId()) {
            String unitPrice = tv_unitPrice.getText().toString();
            String discount = et_discount.getText().toString();

            if (TextUtils.isEmpty(str)) {
                et_totalMoney.setText("");
            } else {

                // A quantity without a minus sign is cut to five characters; for example, "123456"
                // becomes "12345". The setText re-enters this method with the shortened text, and
                // str is then set to it so the rest of this call uses the cut value.
                if (!str.contains("-")) {
                    Editable editable = et_totalNumber.getText();

                    int len = editable.length();

                    if (len > 5) {
                        int selEndIndex = Selection.getSelectionEnd(editable);

                        String mStr = editable.toString();
                        String newStr = mStr.substring(0, 5);
                        et_totalNumber.setText(newStr);
                        str = newStr;
                        editable = et_totalNumber.getText();

                        int newLen = editable.length();
                        // The cursor stays where it was but is clamped to the new length, so it
                        // never points past the end.
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }

                        Selection.setSelection(editable, selEndIndex);

                    }

                }

                // Runs only when price and discount are present, the quantity is not a lone "+" or
                // "-", and the discount is not "." and does not start with a sign. This way the
                // arithmetic always gets numbers.
                if (!TextUtils.isEmpty(unitPrice) && !TextUtils.isEmpty(discount) && !discount.equals(".")
                        && !str.equals("+") && !str.equals("-") && discount.charAt(0) != '+'
                        && discount.charAt(0) != '-') {

                    // With a zero price, the typed discount price is the source, and an empty box
                    // counts as 0. For example, a discount price of 12.5 and a quantity of 4 give
                    // 50.
                    if (unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")) {

                        String disPrice = et_discPrice.getText().toString();
                        if (TextUtils.isEmpty(disPrice)) {
                            disPrice = "0";
                        }
                        String moneyText = ArithUtils.mul(disPrice, str, 2);
                        et_totalMoney.setText(moneyText);

                    } else {
                        // Otherwise the discount price is rebuilt from price and discount before
                        // the total is computed. For example, price 60, discount 0.5 and quantity
                        // 3 give 30 and then 90.
                        String disPrice = ArithUtils.mul(unitPrice, discount, 1);
                        et_discPrice.removeTextChangedListener(this);
                        et_discPrice.setText(disPrice);
                        et_discPrice.addTextChangedListener(this);
                        String moneyText = ArithUtils.mul(disPrice, str, 2);
                        et_totalMoney.setText(moneyText);
                    }

                }

            }

        } else {
            // Discount edited: this branch needs a unit price. A blank, ".", "+" or "-" clears the
            // total until a number is typed.
            if (focusId == et_discount.getId()) {
                String totalNumber = et_totalNumber.getText().toString();
                String unitPrice = tv_unitPrice.getText().toString();

                if (!TextUtils.isEmpty(unitPrice)) {
                    if (TextUtils.isEmpty(str) || str.equals(".") || str.equals("+") || str.equals("-")) {
                        et_totalMoney.setText("");
                    } else {

                        // A leading point is refused; for example, ".8" is wiped with a message.
                        if (str.charAt(0) == '.') {
                            Toast.makeText(this, "请输入正确的商品折扣格式！", Toast.LENGTH_SHORT).show();
                            et_discount.setText("");
                        } else {
                            // Discounts above 10 are refused. "12" gives 12 − 10 = 2 > 0, so the
                            // box is wiped, while "10" itself passes.
                            if (Float.parseFloat(ArithUtils.sub(str, "10")) > 0) {// 说明输入折扣超过10
                                Toast.makeText(this, "请输入小于10的折扣", Toast.LENGTH_SHORT).show();
                                et_discount.setText("");

                            } else {
                                // With a zero price there is nothing to discount, so the discount
                                // price is cleared. Because the watcher is still attached, this
                                // re-enters the discount branch with empty text, which clears the
                                // total.
                                if (unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")) {

                                    et_discPrice.setText("");

                                } else {

                                    // The discount price is the price times the new discount. The
                                    // total is recomputed only when a quantity is present, and a
                                    // lone sign in the quantity box is wiped with a message.
                                    et_discPrice.removeTextChangedListener(this);
                                    String disPrice = ArithUtils.mul(unitPrice, str, 1);
                                    et_discPrice.setText(disPrice);
                                    et_discPrice.addTextChangedListener(this);

                                    if (!TextUtils.isEmpty(totalNumber)) {

                                        if (totalNumber.equals("+") || totalNumber.equals("-")) {

                                            Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
                                            et_totalNumber.setText("");

                                        } else {

                                            String moneyText = ArithUtils.mul(disPrice, totalNumber, 2);
                                            et_totalMoney.setText(moneyText);

                                        }

                                    }

                                }

                            }

                        }

                    }

                }
            } else {
                // Discount price edited: the discount is derived from it, not the other way round.
                if (focusId == et_discPrice.getId()) {

                    String totalNumber = et_totalNumber.getText().toString();
                    String unitPrice = tv_unitPrice.getText().toString();

                    if (!TextUtils.isEmpty(unitPrice)) {

                        // For a zero price the discount is fixed at "1", and the typed discount
                        // price alone drives the total, with an empty box counting as 0.
                        if (unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")) {
                            et_discount.removeTextChangedListener(this);
                            et_discount.setText("1");
                            et_discount.addTextChangedListener(this);

                            if (TextUtils.isEmpty(str)) {
                                str = "0";
                            }

                            if (TextUtils.isEmpty(totalNumber)) {
                                et_totalMoney.setText("");
                            } else {
                                if (totalNumber.equals("+") || totalNumber.equals("-")) {

                                    Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
                                    et_totalNumber.setText("");

                                } else {
                                    String moneyText = ArithUtils.mul(str, totalNumber, 2);
                                    et_totalMoney.setText(moneyText);
                                }

                            }

                        } else {
                            // Clearing the discount price restores the caller's default discount
                            // and clears the total.
                            if (TextUtils.isEmpty(str)) {
                                et_discount.removeTextChangedListener(this);
                                et_discount.setText(prov_discount);
                                et_discount.addTextChangedListener(this);

                                et_totalMoney.setText("");
                            } else {
                                if (!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")) {
                                    et_discount.removeTextChangedListener(this);
                                    // The discount is the discount price divided by the unit
                                    // price; for example, 80 over 100 gives 0.8. A result above
                                    // 10, such as 120 over 10, is refused and the discount box
                                    // emptied. In both paths the watcher stays detached until the
                                    // discount box has been written.
                                    String discount = ArithUtils.div(str, unitPrice);
                                    if (Float.parseFloat(ArithUtils.sub(discount, "10")) > 0) {// 说明输入折扣超过10
                                        Toast.makeText(this, "请输入小于10的折扣", Toast.LENGTH_SHORT).show();
                                        et_discount.setText("");
                                        et_discount.addTextChangedListener(this);

                                    } else {

                                        // The total uses the typed discount price directly; for
                                        // example, 80 times a quantity of 2 gives 160.
                                        et_discount.setText(discount);
                                        et_discount.addTextChangedListener(this);

                                        if (TextUtils.isEmpty(totalNumber)) {
                                            et_totalMoney.setText("");
                                        } else {
                                            if (totalNumber.equals("+") || totalNumber.equals("-")) {

                                                Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
                                                et_totalNumber.setText("");

                                            } else {
                                                String moneyText = ArithUtils.mul(str, totalNumber, 2);
                                                et_totalMoney.setText(moneyText);
                                            }

                                        }

                                    }
                                } else {

                                    if (TextUtils.isEmpty(totalNumber)) {
                                        et_totalMoney.setText("");
                                    } else {
                                        if (totalNumber.equals("+") || totalNumber.equals("-")) {

                                            Toast.makeText(this, "请输入正确的商品数量格式！", Toast.LENGTH_SHORT).show();
                                            et_totalNumber.setText("");

                                        } else {
                                            String moneyText = ArithUtils.mul(str, totalNumber, 2);
                                            et_totalMoney.setText(moneyText);
                                        }

                                    }

                                }

                            }

                        }

                    }

                }
            }
        }
    }

    /**
     * Asks the server for the remaining stock of the chosen ware, colour and size in this account
     * and warehouse. The answer is shown as a centred toast and as the quantity box hint; it does
     * not limit the quantity.
     */
    private void getBookamt() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // showProgressBar only posts to the UI thread. The dismiss this thread posts later
                // runs after it, because both go through the same main queue in order.
                showProgressBar();
                key = SingatureUtil.getSingature(epid);
                String str = Constants.HOST + "action=getwaresum&accid=" + accid + "&houseid=" + houseid
                        + "&wareid=" + wareId + "&colorid=" + colorId + "&sizeid=" + sizeId + key;
                URI uri = URI.create(str);

                String string;
                try {
                    string = HttpUtils.get(uri);
                    final JSONObject json = new JSONObject(string);
                    // A server error is recognised by the text "syserror" appearing anywhere in
                    // the reply, and is shown in a prompt dialog.
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                ShowDialog.showPromptDialog(WareoutmAddActivity.this, accid, accname, syserror);
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    } else {
                        // The stock is read as text and shown unchanged; for example, "15" appears
                        // both in the toast and as the hint.
                        final String amount = json.getString("AMOUNT");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast toast = Toast.makeText(getApplicationContext(), "剩余库存:" + amount,
                                        Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                et_totalNumber.setHint(amount);

                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, whether network or JSON, ends in the same network message and
                    // the dismissal of the loading dialog.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the current line to the server. Mode 1 (save button) and mode 2 (receipt button) check
     * the inputs first; mode 3 comes from the cash desk dialog, whose checks already ran in
     * onClick. After a success, mode 1 stays for another line, mode 2 opens the payment screen and
     * mode 3 closes with result 6.
     */
    private void save(final int mode) {

        // All values are read on the UI thread into finals before the background thread starts, so
        // the request sends what was on screen at the moment of the tap.
        final String wareNo1 = et_huohao.getText().toString();
        final String colorname = tv_color.getText().toString();
        final String sizename = tv_size.getText().toString();
        final String totalNumber = et_totalNumber.getText().toString();
        final String unitPrice = tv_unitPrice.getText().toString();
        final String wareUnit = tv_wareUnit.getText().toString();
        final String discount = et_discount.getText().toString();
        final String totalMoney = et_totalMoney.getText().toString();
        String salename = tv_xiaoshouleixing.getText().toString();
        disPrice = et_discPrice.getText().toString();

        // The checks stop at the first missing value with a message. The order is code, colour,
        // size, sale type, quantity (not empty and not "0"), unit price, discount, discount price
        // and total.
        if (mode != 3) {

            if (TextUtils.isEmpty(wareNo1)) {
                Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
                return;
            }
            // A code typed but not yet looked up is looked up first, as leaving its box does, and
            // the next tap saves it. Case is not compared, as the lookup shows the server's.
            if (!wareNo1.equalsIgnoreCase(wareno)) {
                onFocusChange(et_huohao, false);
                return;
            }
            if (TextUtils.isEmpty(colorname)) {
                Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(sizename)) {
                Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(salename)) {
                Toast.makeText(this, "请选择销售类型", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
                Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(unitPrice)) {
                Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(discount)) {
                Toast.makeText(this, "请输入商品折扣", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(disPrice)) {
                Toast.makeText(this, "请输入折后价", Toast.LENGTH_SHORT).show();
                return;
            } else {
                if (TextUtils.isEmpty(totalMoney)) {
                    Toast.makeText(this, "总金额不可为空", Toast.LENGTH_SHORT).show();
                    return;
                }

            }
        }
        new Thread(new Runnable() {
            private String id = null;

            @Override
            public void run() {
                // Each request rebuilds the signature and shows the loading dialog before building
                // its URL.
                showProgressBar();
                key = SingatureUtil.getSingature(epid);
                String str = Constants.HOST + "action=addwareoutm&accid=" + accid + "&noteno=" + noteNumber
                        + "&lastop=" + Uri.encode(epname) + key;

                // Only the cash desk mode marks the line for the cash desk and names the
                // warehouse.
                if (mode == 3) {
                    str += "&tocash=1&houseid=" + houseid;
                }

                URI uri = URI.create(str);
                String string;
                // The line's values go in the POST body; the account, note number, operator name
                // and signature go in the query string.
                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("TXT_wareid", wareId));
                formparams.add(new BasicNameValuePair("TXT_colorid", colorId));
                formparams.add(new BasicNameValuePair("TXT_sizeid", sizeId));
                formparams.add(new BasicNameValuePair("TXT_amount", totalNumber));
                formparams.add(new BasicNameValuePair("TXT_price0", unitPrice));
                formparams.add(new BasicNameValuePair("TXT_price", disPrice));
                formparams.add(new BasicNameValuePair("TXT_discount", discount));
                formparams.add(new BasicNameValuePair("TXT_curr", totalMoney));
                formparams.add(new BasicNameValuePair("TXT_saleid", saleId));
                try {
                    string = HttpUtils.post(uri, formparams);
                    final JSONObject json = new JSONObject(string);
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(WareoutmAddActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        // "result" must parse as an int. A value of 1 means the line was saved and
                        // "msg" holds its id; otherwise "msg" is the error text shown to the user.
                        int resultValue = Integer.parseInt(json.getString("result"));
                        id = json.getString("msg");
                        if (resultValue == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    // Quantity, total and size are cleared for the next line, the
                                    // quantity with the watcher detached so no recalculation runs.
                                    // Ware, colour, discount and sale type stay.
                                    et_totalNumber.removeTextChangedListener(WareoutmAddActivity.this);
                                    et_totalNumber.setText("");
                                    et_totalNumber.addTextChangedListener(WareoutmAddActivity.this);
                                    et_totalMoney.setText("");
                                    tv_size.setText("");

                                    // The loading dialog is cancelled and the field cleared, so
                                    // the next request creates a new one.
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.cancel();
                                        dialog = null;
                                    }

                                    // The running note totals grow by the caller's finalSum and
                                    // finalMoney, not by this line's quantity and money.
                                    totalamt = ArithUtils.add2(String.valueOf(finalSum), totalamt);
                                    totalcurr = ArithUtils.add2(String.valueOf(finalMoney), totalcurr);

                                }

                            });

                            Wareoutm wareoutm = new Wareoutm(id, noteNumber, accid, wareId, colorId, sizeId,
                                    totalNumber, discount, wareUnit, totalMoney, unitPrice, wareName, colorname,
                                    sizename, wareNo1);

                            // The payment screen is started for a result, so its RESULT_OK or 6
                            // reaches onActivityResult and closes this screen too.
                            if (mode == 2) {
                                Intent payIntent = new Intent(WareoutmAddActivity.this, WareouthPayActivity.class);
                                payIntent.putExtra("noteid", noteid);
                                payIntent.putExtra("noteno", noteNumber);
                                payIntent.putExtra("notedate", notedate);
                                payIntent.putExtra("houseid", houseid);
                                payIntent.putExtra("custid", custid);
                                payIntent.putExtra("houseid", houseid);
                                payIntent.putExtra("custname", custname);
                                payIntent.putExtra("flag", flag);
                                payIntent.putExtra("handno", handno);
                                payIntent.putExtra("remark", remark);
                                payIntent.putExtra("where", 1);
                                startActivityForResult(payIntent, 0);
                            } else if (mode == 3) {
                                WareoutmAddActivity.this.setResult(6);
                                finish();
                            } else {
                                // In save-button mode, RESULT_OK is recorded for the caller but
                                // this screen stays open.
                                setResult(Activity.RESULT_OK);
                            }
                        } else {
                            // The server's message for a refused line is shown as it is, and the
                            // dialog is dismissed.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(WareoutmAddActivity.this, "" + id, Toast.LENGTH_SHORT).show();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Only losing focus triggers a lookup, and nothing happens for an empty box. onClick and save
     * also call this directly with false to force the lookup.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // wareno takes the typed text before the lookup. A second tap therefore passes the
            // check in onClick and save, unless the lookup failed and reset it.
            wareno = et_huohao.getText().toString();
            if (!TextUtils.isEmpty(wareno)) {
                getWareInfo();
            }

        }
    }

    /**
     * Looks a ware up by its code and loads it as a picked ware would: ids, prices, default colour
     * and size, a reset discount and discount price, and the recent-sale lookup. Field values are
     * set on the background thread, and the views are filled on the UI thread.
     */
    private void getWareInfo() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                key = SingatureUtil.getSingature(epid);
                showProgressBar();
                // The code is URL-encoded. fieldlist names the columns the reply rows carry; they
                // are read below as upper-case keys.
                String str = Constants.HOST + "action=getwarecodebyno&accid=" + accid + key + "&wareno=" + Uri.encode(wareno)
                        + "&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.sale1,a"
                        + ".sale2,a.sale3,a.sale4,a.sale5,a.colorid0,a.sizeid0,d.colorname,e.sizename";
                URI uri;
                try {
                    uri = URI.create(str);
                    String string = HttpUtils.get(uri);
                    final JSONObject json = new JSONObject(string);

                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(WareoutmAddActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        // When the code matches several wares, only the first row is used. Zero
                        // rows means no such code.
                        int total = Integer.parseInt(json.getString("total"));
                        if (total >= 1) {
                            JSONArray rows = json.getJSONArray("rows");
                            JSONObject obj = rows.getJSONObject(0);
                            wareId = obj.getString("WAREID");
                            // This local shadows the field: the box shows the server's spelling
                            // while the field keeps the typed text.
                            final String wareno = obj.getString("WARENO");
                            final String warename = obj.getString("WARENAME");
                            final String units = obj.getString("UNITS");
                            retailsale = obj.getString("RETAILSALE");
                            entersale = obj.getString("ENTERSALE");
                            sale1 = obj.getString("SALE1");
                            sale2 = obj.getString("SALE2");
                            sale3 = obj.getString("SALE3");
                            sale4 = obj.getString("SALE4");
                            sale5 = obj.getString("SALE5");
                            // Colour and size are taken only when their keys appear somewhere in
                            // the row's JSON text; otherwise the earlier values are kept and
                            // shown.
                            if (obj.toString().contains("COLORID0")) {
                                colorId = obj.getString("COLORID0");
                                colorName = obj.getString("COLORNAME");
                            }
                            if (obj.toString().contains("SIZEID0")) {
                                sizeId = obj.getString("SIZEID0");
                                sizeName = obj.getString("SIZENAME");
                            }

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    if (prov_pricetype.equals("0")) {
                                        tv_unitPrice.setText(retailsale);
                                    } else if (prov_pricetype.equals("1")) {
                                        tv_unitPrice.setText(sale1);
                                    } else if (prov_pricetype.equals("2")) {
                                        tv_unitPrice.setText(sale2);
                                    } else if (prov_pricetype.equals("3")) {
                                        tv_unitPrice.setText(sale3);
                                    } else if (prov_pricetype.equals("4")) {
                                        tv_unitPrice.setText(sale4);
                                    } else if (prov_pricetype.equals("5")) {
                                        tv_unitPrice.setText(sale5);
                                    }

                                    et_huohao.setText(wareno);
                                    tv_wareName.setText(warename);
                                    tv_wareUnit.setText(units);
                                    // The default discount is written with the watcher detached,
                                    // so no recalculation runs while the new price is being set
                                    // up.
                                    et_discount.removeTextChangedListener(WareoutmAddActivity.this);
                                    et_discount.setText(prov_discount);
                                    et_discount.addTextChangedListener(WareoutmAddActivity.this);
                                    et_totalMoney.setText("");
                                    tv_color.setText(colorName);
                                    tv_size.setText(sizeName);
                                    // Relies on showProgressBar having already built the dialog,
                                    // since its UI post was queued before this one.
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    // 更新折后价
                                    String unitPrice = tv_unitPrice.getText().toString();
                                    // For a zero price the old discount price is cleared.
                                    // Otherwise it is price times the reset discount, as for a
                                    // picked ware.
                                    if (unitPrice.equals("0") || unitPrice.equals("0.0") || unitPrice.equals("0.00")) {
                                        et_discPrice.setText("");
                                    } else if (!TextUtils.isEmpty(unitPrice) && !TextUtils.isEmpty(prov_discount)) {
                                        et_discPrice.removeTextChangedListener(WareoutmAddActivity.this);
                                        et_discPrice.setText(ArithUtils.mul(unitPrice, prov_discount, 1));
                                        et_discPrice.addTextChangedListener(WareoutmAddActivity.this);
                                    }

                                    // Same recent-sale lookup as after a picked ware, with the new
                                    // price and reset discount captured as its fallback.
                                    if (!TextUtils.isEmpty(qxpublic) && qxpublic.charAt(2) == '1') {
                                        finalPrice = tv_unitPrice.getText().toString();
                                        finalDiscount = et_discount.getText().toString();
                                        if (TextUtils.isEmpty(saleId) || TextUtils.isEmpty(custid)
                                                || TextUtils.isEmpty(wareId)) {

                                        } else {
                                            new GetRecentlyTask().execute();
                                        }

                                    }

                                }
                            });
                        } else {
                            // Cleared so save looks the code up again rather than keep the last ware.
                            wareno = null;
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(WareoutmAddActivity.this, "无此商品货号记录", Toast.LENGTH_SHORT).show();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * Can be called from any thread, because it posts its work to the UI thread. An existing
     * dialog is shown again; otherwise a new one is created.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(WareoutmAddActivity.this);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Fetches the unit price, discount and discount price of this customer's recent sale of the
     * ware under the current sale type. doInBackground returns null when the server reports an
     * error, the result is not 1, or anything throws. onPostExecute then restores the captured
     * fallback price and discount.
     */
    class GetRecentlyTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            // The dialog is dismissed and dropped first, however the lookup ended.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            if (result == null) {

                tv_unitPrice.setText(finalPrice);
                et_discount.removeTextChangedListener(WareoutmAddActivity.this);
                et_discount.setText(finalDiscount);
                et_discount.addTextChangedListener(WareoutmAddActivity.this);

                // An empty price counts as 0, so no discount price or total is computed from it.
                String unitPrice = tv_unitPrice.getText().toString();
                if (TextUtils.isEmpty(unitPrice)) {
                    unitPrice = "0";
                }
                // For a nonzero price, the discount price is the price times the fallback
                // discount, for example 100 × 0.9 = 90. The total follows when a quantity is
                // present.
                if (!unitPrice.equals("0") && !unitPrice.equals("0.0") && !unitPrice.equals("0.00")) {
                    String disPrice = ArithUtils.mul(unitPrice, finalDiscount, 1);

                    et_discPrice.removeTextChangedListener(WareoutmAddActivity.this);
                    et_discPrice.setText(disPrice);
                    et_discPrice.addTextChangedListener(WareoutmAddActivity.this);

                    String amount = et_totalNumber.getText().toString();
                    if (!TextUtils.isEmpty(amount)) {
                        // A lone "-" quantity is skipped, so the multiplication always gets a
                        // number.
                        if (!amount.equals("-")) {
                            et_totalMoney.setText(ArithUtils.mul(disPrice, amount, 2));
                        }

                    }

                }

            } else {

                // Each of the three values replaces its box unless it is exactly "0". For example,
                // ["120", "0", "96"] sets the price to 120, keeps the discount and sets the
                // discount price to 96; with a quantity of 3 the total becomes 288.
                String price0 = result[0];
                String discount = result[1];
                String price = result[2];

                if (!price0.equals("0")) {
                    tv_unitPrice.setText(price0);
                }

                if (!discount.equals("0")) {
                    et_discount.removeTextChangedListener(WareoutmAddActivity.this);
                    et_discount.setText(discount);
                    et_discount.addTextChangedListener(WareoutmAddActivity.this);
                }

                if (!price.equals("0")) {
                    et_discPrice.removeTextChangedListener(WareoutmAddActivity.this);
                    et_discPrice.setText(price);
                    et_discPrice.addTextChangedListener(WareoutmAddActivity.this);
                }

                String amount = et_totalNumber.getText().toString();
                if (!TextUtils.isEmpty(amount)) {
                    // The total uses the returned discount price and is left as it is when that
                    // price is "0".
                    if (!amount.equals("-") && !price.equals("0")) {
                        et_totalMoney.setText(ArithUtils.mul(price, amount, 2));
                    }

                }

            }

        }

        /**
         * Runs on the executor's worker thread; showProgressBar posts to the UI thread from here.
         */
        @Override
        protected String[] doInBackground(String... params) {

            key = SingatureUtil.getSingature(epid);
            showProgressBar();
            // The reply to this lookup is read from the top-level keys PRICE0, DISCOUNT and PRICE,
            // unlike the rows of the ware lookup.
            String str = Constants.HOST + "action=getwareoutnearsale&accid=" + accid + "&wareid=" + wareId + "&custid="
                    + custid + "&saleid=" + saleId + "&lastop=" + Uri.encode(epname) + key;
            String[] array = null;
            URI uri;
            try {
                uri = URI.create(str);
                String string = HttpUtils.get(uri);
                JSONObject json = new JSONObject(string);
                if (json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(WareoutmAddActivity.this, accid, accname, syserror);
                        }
                    });
                } else {

                    // A result other than 1 leaves the array null, which makes onPostExecute use
                    // the fallback.
                    int result = Integer.parseInt(json.getString("result"));
                    if (result == 1) {
                        String price0 = json.getString("PRICE0");
                        String discount = json.getString("DISCOUNT");
                        String price = json.getString("PRICE");
                        array = new String[]{price0, discount, price};
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("info", ".....json解析出现问题.....");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return array;
        }

    }

}
