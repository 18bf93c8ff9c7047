/*
 * Lets a user add one ware line to an existing stock-check note and send it to the server. A ware
 * is picked either in a helper screen, whose result arrives in onActivityResult, or by typing its
 * code, which getWareInfo looks up when the code box loses focus. Both paths fill the shared
 * wareId, colorId, sizeId, retailsale and name fields that save later sends. Typing a quantity
 * recomputes the amount as quantity times unit price. Save and commit both end in save, which
 * posts the line on a background thread; commit first asks for confirmation, adds statetag=1 and
 * finishes the screen with result code 7.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.domain.Size;
import com.calsatro.skydstore.domain.Tempcheckm;
import com.calsatro.skydstore.domain.WareCode;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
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
 * 盘点单---增加商品类
 **/
public class TempcheckmAddActivity extends BaseActivity implements View.OnFocusChangeListener {

    /**
     * Result code set before finishing after a successful commit (flag 3), so the caller can tell
     * a commit from a plain save, which sets RESULT_OK and keeps the screen open.
     */
    private static final int AAD_COMMIT_FLAG = 7;

    private TextView tv_title;// 标题

    private EditText et_huohao;// 货号

    private TextView tv_color;// 颜色

    private TextView tv_size;// 尺码

    private TextView tv_wareName;// 商品名称

    private TextView tv_wareUnit;// 单位

    private EditText et_totalNumber;// 数量

    private TextView tv_unitPrice;// 单价

    private EditText et_totalMoney;// 总金额

    /**
     * Set by the ware helper result or by getWareInfo; sent as TXT_wareid, and the color and size
     * taps need it before they open their helpers.
     */
    private String wareId;// 货号id

    /**
     * Replaced by the ware or color helper result, or by getWareInfo when the row has a COLORID0
     * column; sent as TXT_colorid.
     */
    private String colorId;// 颜色id

    /**
     * Replaced by the ware or size helper result, or by getWareInfo when the row has a SIZEID0
     * column; sent as TXT_sizeid.
     */
    private String sizeId;// 尺寸id

    private RelativeLayout re_color, re_size,re_discount;

    private Button btn_save, btn_commit;

    private ImageButton imgBtn_warenumber;

    private ImageButton imgBtn_back;

    /**
     * Unit price from the helper or the RETAILSALE column; shown in tv_unitPrice, which
     * afterTextChanged and save read.
     */
    private String retailsale;// 零售价

    private String wareName;// 商品名

    private String colorName;// 颜色的名字

    private String sizeName;// 尺码的名字

    /**
     * Taken from the second entry of the incoming note array and sent as noteno with every save or
     * commit.
     */
    private String noteNumber;// 单据号

    /**
     * Created once by showProgressBar and reused; every request path dismisses it on the UI thread
     * before showing its outcome.
     */
    private Dialog dialog;// 提示框

    /**
     * Code last picked or looked up, compared case-insensitively with the box text to decide
     * whether a fresh lookup is needed. getWareInfo sets it to null when no ware matches, so any
     * non-empty text then differs from it.
     */
    private String wareno;

    private String[] note;// 传入的单据信息

    private String accid;

    private String accname;

    private String epid;

    private String epname;

    /**
     * Recomputed from epid at the start of each request thread and appended to the request URL.
     */
    private String key;// 签名字符串


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareinm_add);
        // 初始化控件
        initView();
        // 设置监听事件
        setListener();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 取出传过来的值
        note = this.getIntent().getStringArrayExtra("note");
        // 取出全局变量
        accname = MainActivity.accname;
        // Copied from static fields of MainActivity: accid goes into every request URL, epname is
        // sent as lastop, and epid is the input for the signature.
        accid = MainActivity.accid;
        epname = MainActivity.epname;
        epid = MainActivity.epid;

        // The intent must carry a "note" string array with at least two entries; a missing extra
        // or a shorter array throws here and the screen never opens.
        noteNumber = note[1];
        tv_title = (TextView) findViewById(R.id.tv_common_title_other);
        tv_title.setText("增加商品");

        tv_color = (TextView) findViewById(R.id.tv_wareinmadd_color);
        tv_size = (TextView) findViewById(R.id.tv_wareinmadd_size);
        tv_wareName = (TextView) findViewById(R.id.tv_wareinmadd_warename);
        tv_wareUnit = (TextView) findViewById(R.id.tv_wareinmadd_wareunit);
        et_huohao = (EditText) findViewById(R.id.et_wareinmadd_huohao);
        et_totalNumber = (EditText) findViewById(R.id.et_wareinmadd_number);
        tv_unitPrice = (TextView) findViewById(R.id.tv_wareinmadd_unitPrice);
        et_totalMoney = (EditText) findViewById(R.id.et_wareinmadd_totalMoney);

        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        imgBtn_warenumber = (ImageButton) findViewById(R.id.img_huohao);
        btn_save = (Button) findViewById(R.id.btn_wareinm_save);
        btn_commit = (Button) findViewById(R.id.btn_wareinm_commit);
        re_color = (RelativeLayout) findViewById(R.id.re_color);
        re_size = (RelativeLayout) findViewById(R.id.re_size);
        re_discount = (RelativeLayout) findViewById(R.id.re_discount);

        //盘点界面--折扣不可见
        re_discount.setVisibility(View.GONE);
        // The amount box cannot be edited; only afterTextChanged fills it and the save and lookup
        // paths clear it.
        et_totalMoney.setEnabled(false);

    }

    /**
     * Registers this activity as the handler for the back, save, commit, color, size and ware
     * helper taps, as the text watcher of the quantity box and as the focus listener of the code
     * box.
     */
    private void setListener() {
        imgBtn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_commit.setOnClickListener(this);
        re_color.setOnClickListener(this);
        re_size.setOnClickListener(this);
        imgBtn_warenumber.setOnClickListener(this);
        // Each edit of the quantity calls afterTextChanged, which recomputes the amount.
        et_totalNumber.addTextChangedListener(this);
        // Leaving the code box runs onFocusChange, which starts the ware lookup.
        et_huohao.setOnFocusChangeListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                // 返回上一界面
                this.onBackPressed();
                break;
            case R.id.re_color:
                // 如果没选择商品货号，不能进行商品颜色帮助的操作
                String wareNoText = et_huohao.getText().toString();
                // wareId is set only by the ware helper or the lookup on blur or save. A code typed
                // but not yet looked up is looked up first, and the next tap opens the helper.
                if (!TextUtils.isEmpty(wareNoText) && !wareNoText.equalsIgnoreCase(wareno)) {
                    onFocusChange(et_huohao, false);
                } else if (!TextUtils.isEmpty(wareNoText) && wareId != null) {
                    // 跳转到商品颜色帮助界面
                    Intent colorIntent = new Intent(this, ColorHelpActivity.class);
                    colorIntent.putExtra("wareid", wareId);
                    // All three helpers are started with request code 0, so onActivityResult tells
                    // them apart by result code: 1 ware, 2 color, 3 size.
                    startActivityForResult(colorIntent, 0);
                } else {
                    Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.re_size:
                String wareNoText1 = et_huohao.getText().toString();
                // Same three cases as the color tap: look up a typed code first, open the size
                // helper once wareId is known, otherwise ask for a code.
                if (!TextUtils.isEmpty(wareNoText1) && !wareNoText1.equalsIgnoreCase(wareno)) {
                    onFocusChange(et_huohao, false);
                } else if (!TextUtils.isEmpty(wareNoText1) && wareId != null) {
                    // 跳转到商品尺寸帮助界面
                    Intent sizeIntent = new Intent(this, SizeHelpActivity.class);
                    sizeIntent.putExtra("wareid", wareId);
                    startActivityForResult(sizeIntent, 0);
                } else {
                    Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.img_huohao:
                // This local shadows the wareno field, which this tap leaves unchanged; the typed
                // text is handed to the helper.
                String wareno = et_huohao.getText().toString();
                // 跳转到商品货号帮助界面
                Intent warecodeIntent = new Intent(this, WarecodeHelpActivity.class);
                warecodeIntent.putExtra("wareno", wareno);
                warecodeIntent.putExtra("isVisible", true);
                startActivityForResult(warecodeIntent, 0);
                break;
            case R.id.btn_wareinm_save:
                // 保存
                save(1);
                break;
            case R.id.btn_wareinm_commit:
                // 提交
                if (isDataPrepared()) {
                    showDialog(1, "单据提交后禁止修改及删除,是否继续提交？");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提示框
     */
    public void showDialog(final int flag, String msg) {
        // Whatever flag is passed, confirming always calls save(3); cancelling only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 提交
                save(3);
            }
        });
        builder.create().show();

    }

    /*
     * 回调函数，适用于 货号、颜色、尺寸的帮助
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code; any other code, including a cancelled
        // helper, changes nothing.
        switch (resultCode) {
            // 1 ---> 货号
            case 1:
                // 添加货号后对 颜色、尺码、单价 赋值
                WareCode warecode = (WareCode) data.getSerializableExtra("warecode");
                // 用到的仅是货号界面给出的颜色、尺码，若系统默认的未给出，这里可能还是为空
                et_huohao.setText(warecode.getWareno());
                // Storing the picked code here makes the box text match wareno, so save and the
                // color and size taps treat it as already looked up.
                wareno = warecode.getWareno();
                wareId = warecode.getWareId();
                wareName = warecode.getWarename();
                retailsale = warecode.getRetailsale();

                // The ids are replaced even when the helper gives none, and a label is cleared
                // when the matching id is absent.
                sizeId = warecode.getSizeid0();
                colorId = warecode.getColorid0();

                colorName = warecode.getColorname();
                sizeName = warecode.getSizename();

                // 带回颜色、尺码
                if (!TextUtils.isEmpty(colorId)) {
                    tv_color.setText(colorName);
                } else {
                    tv_color.setText("");
                }
                if (!TextUtils.isEmpty(sizeId)) {
                    tv_size.setText(sizeName);
                } else {
                    tv_size.setText("");
                }

                // 带回商品名称、单位、单价
                tv_wareName.setText(wareName);
                tv_wareUnit.setText(warecode.getUnits());
                tv_unitPrice.setText(retailsale);
                // Recomputes the amount with the new price from the quantity already typed, e.g.
                // quantity 3 and price 25 give 3 × 25 = 75, kept to two decimals.
                afterTextChanged(et_totalNumber.getText());

                break;
            // 2 ---> 颜色
            case 2:
                Color color = (Color) data.getSerializableExtra("color");
                colorId = color.getColorId();
                colorName = color.getColorName();
                tv_color.setText(colorName);
                break;

            // 3 ---> 尺寸
            case 3:
                Size size = (Size) data.getSerializableExtra("size");
                sizeId = size.getSizeId();
                sizeName = size.getSizeName();
                tv_size.setText(sizeName);
                break;
            default:
                break;
        }

    }

    // ****************文本框监听事件分析******************************** //
    // 1、控制数量
    //
    // 计算总金额
    // ****************************************************************
    @Override
    public void afterTextChanged(Editable s) {
        // Works only while a unit price is shown. An empty quantity leaves the amount as it was,
        // and a lone "+" or "-" clears it. Otherwise a quantity without "-" longer than five
        // characters is cut to its first five, e.g. "123456" becomes "12345", and the amount is
        // set to quantity times price.
        String str = s.toString();
        String unitPrice = tv_unitPrice.getText().toString();// 单价
        if (!TextUtils.isEmpty(unitPrice)) {
            // 单价不为空
            if (TextUtils.isEmpty(str)) {
            } else if (str.equals("+") || str.equals("-")) {// 金额只能填入数字
                et_totalMoney.setText("");
            } else {
                // 判断输入的数量
                if (!str.contains("-")) {
                    Editable editable = et_totalNumber.getText();
                    int len = editable.length();
                    // Negative quantities, which contain "-", skip this length limit.
                    if (len > 5) {
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String newStr = editable.toString().substring(0, 5);
                        // Setting the text fires this watcher again; the nested call sees only
                        // five characters, so it skips the cut and just sets the amount.
                        et_totalNumber.setText(newStr);
                        editable = et_totalNumber.getText();

                        int newLen = editable.length();
                        // The cursor is kept in range, e.g. a cursor at 6 moves to 5 after the
                        // text is cut to five characters.
                        if (selEndIndex > newLen) {
                            selEndIndex = editable.length();
                        }
                        // 设置新光标所在的位置
                        Selection.setSelection(editable, selEndIndex);
                        str = newStr;

                    }
                }
                // mul 的第三个参数指相乘后保留的小数位数
                String money = ArithUtils.mul(str, unitPrice, 2);
                et_totalMoney.setText("" + money.toString());// 显示单价乘以数量的总费用
            }
        }
    }

    // *****************************************************************
    // 检查所填数据是否准备完整----提交前检验数据
    // ***************************************************************
    private boolean isDataPrepared() {
        // Runs the same checks, in the same order, as save except for the lookup check, toasts the
        // first that fails and returns true only when all pass.
        boolean flag = false;
        String wareNo = et_huohao.getText().toString();// 货号
        String colorname = tv_color.getText().toString();// color
        String sizename = tv_size.getText().toString();// size
        String totalNumber = et_totalNumber.getText().toString();// 商品数量
        String unitPrice = tv_unitPrice.getText().toString();// 单价
        String wareUnit = tv_wareUnit.getText().toString();// 商品单位
        String totalMoney = et_totalMoney.getText().toString();// 总金额
        if (TextUtils.isEmpty(wareNo)) {
            Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(colorname)) {
            Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(sizename)) {
            Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
            Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(unitPrice)) {
            Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(totalMoney)) {
            Toast.makeText(this, "总金额不能填空", Toast.LENGTH_SHORT).show();
        } else {
            flag = true;
        }
        return flag;
    }

    // *****************************************************************
    // 请求服务器，保存或提交单据
    // argument: 1 保存，3 提交
    // ****************************************************************
    private void save(final int flag) {

        // Checks the fields on the UI thread and sends the line on a new thread; flag 1 saves and
        // flag 3 commits.
        String wareNo = et_huohao.getText().toString();// 货号

        String colorname = tv_color.getText().toString();// color

        String sizename = tv_size.getText().toString();// size

        final String totalNumber = et_totalNumber.getText().toString();// 商品数量

        final String unitPrice = tv_unitPrice.getText().toString();// 单价

        final String wareUnit = tv_wareUnit.getText().toString();// 商品单位

        final String totalMoney = et_totalMoney.getText().toString();// 总金额

        // 分离判断提交和保存时--各必填项的填写情况
        if (TextUtils.isEmpty(wareNo)) {
            Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
        } else if (!wareNo.equalsIgnoreCase(wareno)) {
            // A code typed but not yet looked up is looked up first, as leaving its box does, and
            // the next tap saves it. Case is not compared, as the lookup shows the server's.
            onFocusChange(et_huohao, false);
        } else if (TextUtils.isEmpty(colorname)) {
            Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(sizename)) {
            Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0")) {
            Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(unitPrice)) {
            Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(totalMoney)) {
            Toast.makeText(this, "总金额不能填空", Toast.LENGTH_SHORT).show();
        } else {
            // 保存
            new Thread(new Runnable() {
                String id = null;
                @Override
                public void run() {
                    // 获得签名字符串
                    key = SingatureUtil.getSingature(epid);
                    showProgressBar();
                    // The note, account, encoded operator name and signature go in the URL; commit
                    // adds statetag=1 so the server locks the note.
                    String str = Constants.HOST + "action=addtempcheckm&accid=" + accid + "&noteno=" + noteNumber + "&lastop=" + Uri.encode(epname) + key;
                    if(flag==3){
                        str+="&statetag=1";
                    }
                    URI uri = URI.create(str);
                    final List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                    // Only ids, quantity, price and amount are posted; the color and size labels
                    // are checked above but not sent.
                    formparams.add(new BasicNameValuePair("TXT_wareid", wareId));
                    formparams.add(new BasicNameValuePair("TXT_colorid", colorId));
                    formparams.add(new BasicNameValuePair("TXT_sizeid", sizeId));
                    formparams.add(new BasicNameValuePair("TXT_amount", totalNumber));
                    formparams.add(new BasicNameValuePair("TXT_price", unitPrice));
                    formparams.add(new BasicNameValuePair("TXT_curr", totalMoney));

                    try {
                        String response = HttpUtils.post(uri, formparams);
                        JSONObject json = new JSONObject(response);
                        String jsonText = json.toString();
                        // Any response whose text contains "syserror" counts as a server error and
                        // is shown with the account details instead of being parsed.
                        if (jsonText.contains("syserror")) {
                            final String syserror = json.getString("syserror");
                            // 出现异常
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(TempcheckmAddActivity.this, accid, accname, syserror);
                                }
                            });
                        } else {

                            // A result of 1 means the line was added and msg holds its id; any
                            // other result shows msg as a toast.
                            int result = Integer.parseInt(json.getString("result"));
                            id = json.getString("msg");
                            if(result == 1){
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(TempcheckmAddActivity.this, "增加成功", Toast.LENGTH_SHORT).show();
                                        // Quantity, amount and the size label are cleared while
                                        // the ware, color and price stay on screen for the next
                                        // entry.
                                        et_totalNumber.setText("");
                                        et_totalMoney.setText("");
                                        tv_size.setText("");
                                    }
                                });
                               final Tempcheckm tempcheckm = new Tempcheckm(id,noteNumber,accid,wareId,colorId,sizeId,totalNumber,wareUnit,unitPrice,totalMoney,wareName,colorName,sizeName,wareNo);
                                // Commit sets code 7 and closes the screen; save keeps it open and
                                // sets RESULT_OK for the caller.
                                if (flag == 3) {
                                    setResult(AAD_COMMIT_FLAG);
                                    finish();
                                } else {
                                    setResult(RESULT_OK);
                                }
                            }else{
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(TempcheckmAddActivity.this, "" + id, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        // A network failure, an unreadable JSON reply or a non-numeric result all
                        // end in the same connection toast.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /** 货号失去焦点时执行的操作 */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Looks the ware up only when the code box loses focus with text in it (or save finds it
        // not yet looked up). The code is kept in the wareno field, which the request thread reads.
        if (!hasFocus) {
            // 当货号失去获取交点时执行获得商品信息查询
            wareno = et_huohao.getText().toString();
            // An empty code box sends no request and keeps the previous ware fields.
            if (!TextUtils.isEmpty(wareno)) {
                getWareInfo();
            }
        }
    }

    /** 获得货号的商品信息 */
    private void getWareInfo() {
        // Requests the ware whose code is in the wareno field, asking only for the listed columns,
        // and uses the first matching row.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 获得签名字符串
                key = SingatureUtil.getSingature(epid);
                showProgressBar();
                // 通过货号获得商品所有信息对象

                String str = Constants.HOST + "action=getwarecodebyno&accid=" + accid + key + "&wareno=" + Uri.encode(wareno) +
                        "&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.retailsale,a.entersale,a.colorid0,a.sizeid0,d.colorname,e.sizename";

                try {
                    URI uri = URI.create(str);
                    // 通过接口获得商品货号信息
                    String response = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(response);
                    String jsonText = json.toString();
                    if (jsonText.contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        // 出现异常
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(TempcheckmAddActivity.this, accid, accname, syserror);
                            }
                        });
                    } else {
                        // 解析json--- 数据解析错误则 捕捉异常处理,
                        String total = json.getString("total");
                        // A non-numeric or missing total throws and ends in the connection toast.
                        int number = Integer.parseInt(total);
                        if (number >= 1) {// 说明有货号对应的商品信息存在
                            JSONArray array = json.getJSONArray("rows");
                            // 存在货号对象
                            JSONObject ware = array.getJSONObject(0);
                            // The shared fields are written on this thread and copied into the
                            // views later on the UI thread.
                            wareId = ware.getString("WAREID");// 商品货号id
                            // This local shadows the field: the box shows the server's spelling
                            // while the field keeps the typed text.
                            final String wareno = ware.getString("WARENO");// 商品货号
                            final String warename = ware.getString("WARENAME");// 商品名称
                            final String units = ware.getString("UNITS");// 单位
                            retailsale = ware.getString("RETAILSALE");// 零售价

                            // 颜色
                            if (ware.toString().contains("COLORID0")) {
                                colorId = ware.getString("COLORID0");
                                colorName = ware.getString("COLORNAME");
                            }
                            // 尺码
                            if (ware.toString().contains("SIZEID0")) {
                                sizeId = ware.getString("SIZEID0");
                                sizeName = ware.getString("SIZENAME");
                            }

                            // 更新界面信息,根据查到的商品信息关联显示相关配置
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);

                                    et_huohao.setText(wareno);
                                    tv_wareName.setText(warename);
                                    tv_wareUnit.setText(units);// 单位
                                    tv_unitPrice.setText(retailsale);// 零售价
                                    // 清除金额
                                    et_totalMoney.setText("");
                                    // 关联颜色、尺码
                                    tv_color.setText(colorName);
                                    tv_size.setText(sizeName);


                                }
                            });

                        } else {
                            // 说明不存在此货号商品
                            // Cleared so save looks the code up again rather than keep the last ware.
                            wareno = null;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(TempcheckmAddActivity.this, "无此商品货号记录", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();

    }

    /**
     * LoadingDialog
     */
    public void showProgressBar() {
        // Called from worker threads, so it posts to the UI thread; the loading dialog is created
        // on first use and reused afterwards.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(TempcheckmAddActivity.this);
                    dialog.show();
                }
            }
        });
    }


}
