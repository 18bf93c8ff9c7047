/*
 * Loads, edits or deletes one item row of a note (ware, colour, size, quantity, unit price and
 * total) through an HTTP backend. onCreate reads the row id and note number from the Intent and
 * sets up the form, then MyTask fetches the row and fills it. The user can change the ware through
 * a helper screen or by typing a code and leaving the box, and pick colour and size through helper
 * screens whose answers come back through onActivityResult. Quantity edits recompute the total
 * from the unit price. Save and delete run on plain threads, send a broadcast carrying the list
 * position and close the screen; every request shares the lazily made loading dialog and the ware,
 * colour and size id fields.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity itself is passed to the views as click listener, text watcher and focus listener,
 * so onClick, afterTextChanged and onFocusChange below receive those events.
 */
public class TempcheckmModiActivity extends BaseActivity implements View.OnTouchListener, View.OnFocusChangeListener
{
    private ImageButton imgBtn_back;
    private Button btn_save;
    private Button btn_delete;
    private RelativeLayout re_color;
    private RelativeLayout re_size;
    private RelativeLayout re_discount;
    private ImageButton imgBtn_warenumber;
    private Dialog dialog;
    private EditText et_huohao;
    private TextView tv_wareName;
    private TextView tv_wareUnit;
    private TextView tv_color;
    private TextView tv_size;
    private TextView tv_unitPrice;
    private EditText et_totalNumber;
    private EditText et_totalMoney;
    private ImageView iv_color, iv_size;
    private TextView tv_title;
    
    /**
     * Copied from MainActivity's static fields in initView; accid is later overwritten with the
     * row's ACCID once MyTask loads it.
     */
    private String accid, accname, epid, epname;
    private String wareId, colorId, sizeId, wareName, colorName, sizeName; // 商品id,颜色id,尺码id及对应名称
    /**
     * The wareno field holds the ware code last loaded or looked up. save and the colour and size
     * taps compare it, ignoring case, with the box's text to decide whether a lookup must run
     * first; null means nothing has been looked up.
     */
    private String retailsale, wareno;// 商品零售单价
    private Tempcheckm tempcheckms; // 商品信息类
    /**
     * Regenerated from epid before every request and appended directly to the query string.
     */
    private String key;// 签名
    /**
     * Read once in initView; only note[1], as noteNumber, is sent in the requests below.
     */
    private String[] note;
    private String noteID; // 单据id
    private String noteNumber, statetag;// 单据code getExtra返回的
    /**
     * Defaults to 0 when the Intent has no "position" extra; it is sent back unchanged in both the
     * update and delete broadcasts so the receiver can find the row.
     */
    private int position; // 用于商品删除与修改
    /**
     * Row id sent as the id parameter of the load, update and delete requests.
     */
    private String tempcheckmid;// 获取商品id
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareinm_modi);
        initView();
        setListener();
        // Loading starts only after the views and listeners exist, because onPostExecute writes
        // into those views.
        new MyTask().execute();
    }
    
    private void initView()
    {
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        key = SingatureUtil.getSingature(epid);
        
        Intent it = getIntent();
        note = it.getStringArrayExtra("note"); // note[0] = id, note[1] = noteno
        String flag = it.getStringExtra("flag");
        // A flag of "1" always opens the form editable; otherwise the caller's statetag decides,
        // and "1" there means read-only.
        if (flag.equals("1"))
        {
            statetag = "0";
        }
        else
        {
            statetag = it.getStringExtra("statetag"); // 点击对应列表项传递过来的拟制状态, 1为查看
        }
        position = it.getIntExtra("position", 0);
        accid = MainActivity.accid;
        epname = MainActivity.epname;
        noteID = note[0];
        noteNumber = note[1]; // 获取单据编号
        // The passed row is kept in tempcheckms, but MyTask replaces it with the freshly loaded
        // row, or with null if loading fails.
        tempcheckms = (Tempcheckm)it.getSerializableExtra("tempcheckm");
        tempcheckmid = it.getStringExtra("tempcheckmid");
        
        tv_title = (TextView)findViewById(R.id.tv_common_title_other);
        tv_color = (TextView)findViewById(R.id.tv_wareinmmodi_color); // 颜色名称
        tv_size = (TextView)findViewById(R.id.tv_wareinmmodi_size); // 尺码
        tv_wareName = (TextView)findViewById(R.id.tv_wareinmmodi_warename); // 商品名称
        tv_wareUnit = (TextView)findViewById(R.id.tv_wareinmmodi_wareunit); // 商品单位
        et_huohao = (EditText)findViewById(R.id.et_wareinmmodi_huohao); // 货号
        et_totalNumber = (EditText)findViewById(R.id.et_wareinmmodi_number); // 商品总数量
        tv_unitPrice = (TextView)findViewById(R.id.tv_wareinmmodi_unitPrice); // 商品单价
        et_totalMoney = (EditText)findViewById(R.id.et_wareinmmodi_totalMoney); // 商品总金额
        imgBtn_back = (ImageButton)findViewById(R.id.img_common_back_other); // 顶部栏返回按钮
        imgBtn_warenumber = (ImageButton)findViewById(R.id.img_modi_huohao); // 货号下拉按钮
        btn_save = (Button)findViewById(R.id.btn_wareinmmodi_save); // 商品保存按钮
        btn_delete = (Button)findViewById(R.id.btn_wareinmmodi_delete); // 商品删除按钮
        re_color = (RelativeLayout)findViewById(R.id.re_modi_color); // 颜色RelativeLayout
        re_size = (RelativeLayout)findViewById(R.id.re_modi_size); // 尺码RelativeLayout
        re_discount = (RelativeLayout)findViewById(R.id.re_wareinm_discount); // 折扣RE
        // The discount row is hidden in both modes.
        re_discount.setVisibility(View.GONE);
        
        iv_color = (ImageView)findViewById(R.id.img_wareinm_modi_color); // 颜色下拉图片
        iv_size = (ImageView)findViewById(R.id.img_wareinm_modi_size); // 尺码下拉图片
        // Read-only mode disables and hides every control that could start a lookup, save or
        // delete, so only the back button still acts.
        if (statetag.equals("1"))
        {// 表示只可查看，不可编辑
            tv_title.setText("浏览商品");
            et_huohao.setEnabled(false);
            imgBtn_warenumber.setEnabled(false);
            re_color.setEnabled(false);
            re_size.setEnabled(false);
            et_totalNumber.setEnabled(false);
            et_totalMoney.setEnabled(false);
            btn_delete.setEnabled(false);
            btn_save.setEnabled(false);
            tv_unitPrice.setEnabled(false);
            
            imgBtn_warenumber.setVisibility(View.GONE);
            iv_color.setVisibility(View.GONE);
            iv_size.setVisibility(View.GONE);
            btn_save.setVisibility(View.GONE);
            btn_delete.setVisibility(View.GONE);
        }
        else
        {
            tv_title.setText("更新商品");
        }
        // The total is never typed, so it stays disabled in both modes; it is filled by
        // afterTextChanged and by the load, and a lookup clears it.
        et_totalMoney.setEnabled(false);
    }
    
    private void setListener()
    {
        imgBtn_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        re_color.setOnClickListener(this);
        re_size.setOnClickListener(this);
        imgBtn_warenumber.setOnClickListener(this);
        // Every change to the quantity box runs afterTextChanged, which rewrites the total.
        et_totalNumber.addTextChangedListener(this);
        // Leaving the ware code box looks up the typed code through onFocusChange.
        et_huohao.setOnFocusChangeListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Back only calls onBackPressed, so nothing entered is saved.
            case R.id.img_common_back_other:
                onBackPressed();
                break;
            case R.id.img_modi_huohao:
                
                // The helper gets the box's current text as the "wareno" extra, and its pick comes
                // back with result code 1.
                String wareno = et_huohao.getText().toString();
                Intent it0 = new Intent(TempcheckmModiActivity.this, WarecodeHelpActivity.class);
                it0.putExtra("wareno", wareno);
                it0.putExtra("isVisible",true);
                startActivityForResult(it0, 0);
                break;
            case R.id.re_modi_color:
                
                String wareno1 = et_huohao.getText().toString();
                // A code typed but not yet looked up is looked up first, and the next tap opens
                // the helper.
                if (!TextUtils.isEmpty(wareno1) && !wareno1.equalsIgnoreCase(this.wareno))
                {
                    // Passing false imitates the box losing focus, which starts getWareInfo on a
                    // worker thread.
                    onFocusChange(et_huohao, false);
                }
                else if (!TextUtils.isEmpty(wareno1) && wareId != null)
                { // 在输入货号的时候才可以选择颜色
                    Intent it1 = new Intent(TempcheckmModiActivity.this, ColorHelpActivity.class);
                    
                    it1.putExtra("wareid", wareId);
                    
                    startActivityForResult(it1, 0);
                }
                else
                {
                    Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.re_modi_size:
                String wareno2 = et_huohao.getText().toString();
                // Same three-way check as the colour row; the size helper answers with result code
                // 3.
                if (!TextUtils.isEmpty(wareno2) && !wareno2.equalsIgnoreCase(this.wareno))
                {
                    onFocusChange(et_huohao, false);
                }
                else if (!TextUtils.isEmpty(wareno2) && wareId != null)
                {
                    Intent it2 = new Intent(TempcheckmModiActivity.this, SizeHelpActivity.class);
                    it2.putExtra("wareid", wareId);
                    startActivityForResult(it2, 0);
                }
                else
                {
                    Toast.makeText(this, "请选择货号", Toast.LENGTH_SHORT).show();
                }
                break;
            // If the typed code has not been looked up yet, this tap only starts the lookup, and a
            // second tap saves.
            case R.id.btn_wareinmmodi_save: // 保存商品
                save();
                break;
            case R.id.btn_wareinmmodi_delete: // 删除商品
                deleteDialog();
                break;
            
            default:
                break;
        }
    }
    
    // 获取更改商品颜色,尺码传递过来的值
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every helper is started with request code 0, so the result code alone tells which helper
        // answered: 1 a ware, 2 a colour, 3 a size. Any other code, such as the cancelled result
        // of a plain back press, changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode)
        {
            case 1:
                WareCode warecode = (WareCode)data.getSerializableExtra("warecode");
                
                et_huohao.setText(warecode.getWareno());
                // Setting the wareno field to the picked code keeps save's comparison passing, so
                // no extra lookup follows a helper pick.
                wareno = warecode.getWareno();
                wareId = warecode.getWareId();
                wareName = warecode.getWarename();
                retailsale = warecode.getRetailsale();
                // The ware's default colour and size ids replace the current ones; the labels
                // change only when that id is non-empty, so otherwise the earlier labels stay on
                // screen.
                sizeId = warecode.getSizeid0();
                colorId = warecode.getColorid0();
                
                colorName = warecode.getColorname();
                sizeName = warecode.getSizename();
                
                if (!TextUtils.isEmpty(colorId))
                {
                    tv_color.setText(colorName);
                }
                if (!TextUtils.isEmpty(sizeId))
                {
                    tv_size.setText(sizeName);
                }
                
                tv_wareName.setText(wareName);
                tv_wareUnit.setText(warecode.getUnits());
                tv_unitPrice.setText(retailsale);
                break;
            case 2: // 更改颜色
                Color color = (Color)data.getSerializableExtra("color");
                
                colorId = color.getColorId();
                colorName = color.getColorName();
                
                tv_color.setText(colorName);
                
                break;
            case 3: // 返回更改的尺码
                Size size = (Size)data.getSerializableExtra("size");
                
                sizeId = size.getSizeId();
                sizeName = size.getSizeName();
                
                tv_size.setText(sizeName);
                
                break;
            default:
                break;
        }
    }
    
    @Override
    public void afterTextChanged(Editable s)
    {
        // Rewrites the total on every quantity change, but only while a unit price is shown; with
        // no price the total is left as it is.
        String str = s.toString();
        String unitPrice = tv_unitPrice.getText().toString();
        if (!TextUtils.isEmpty(unitPrice))
        {
            // An empty box or a lone sign has no number to multiply, so the total is cleared.
            if (TextUtils.isEmpty(str))
            {
                et_totalMoney.setText("");
            }
            else if (str.equals("+") || str.equals("-"))
            {
                et_totalMoney.setText("");
            }
            else
            {
                // Text containing a minus sign skips the length limit.
                if (!str.contains("-"))
                {
                    // 数量最多5位，超出部分截掉
                    Editable editable = et_totalNumber.getText();
                    // For example, typing a sixth digit into "12345" gives "123456": it is cut
                    // back to "12345", the cursor is clamped to at most the new length, and str
                    // takes the cut value so the total uses it. The setText call re-enters this
                    // method with the shorter text.
                    int len = editable.length();
                    if (len > 5)
                    {
                        int selEndIndex = Selection.getSelectionEnd(editable);
                        String newStr = editable.toString().substring(0, 5);
                        et_totalNumber.setText(newStr);
                        str = newStr;
                        editable = et_totalNumber.getText();
                        int newLen = editable.length();
                        if (selEndIndex > newLen)
                        {
                            selEndIndex = editable.length();
                        }
                        Selection.setSelection(editable, selEndIndex);
                    }
                }
                // For quantity "3" and price "12.5" this calls ArithUtils.mul("3", "12.5", 2), and
                // the string it returns is shown as the total.
                String b = ArithUtils.mul(str, unitPrice, 2);
                et_totalMoney.setText("" + b.toString());
            }
            
        }
    }
    
    /**
     * 保存商品的方法
     */
    private void save()
    {
        // All values are read on the UI thread into finals before the worker thread starts, so
        // that thread never reads the views.
        final String wareNo = et_huohao.getText().toString();
        final String warename = tv_wareName.getText().toString();
        final String colorname = tv_color.getText().toString();
        final String sizename = tv_size.getText().toString();
        final String totalNumber = et_totalNumber.getText().toString();
        final String wareunit = tv_wareUnit.getText().toString();
        final String unitPrice = tv_unitPrice.getText().toString();
        final String totalMoney = et_totalMoney.getText().toString();
        // The checks run in order and only the first failing one is reported, so each tap shows a
        // single prompt.
        if (TextUtils.isEmpty(wareNo))
        {
            Toast.makeText(this, "请输入或选择商品货号", Toast.LENGTH_SHORT).show();
        }
        else if (!wareNo.equalsIgnoreCase(wareno))
        {
            // A code typed but not yet looked up is looked up first, as leaving its box does, and
            // the next tap saves it. Case is not compared, as the lookup shows the server's.
            onFocusChange(et_huohao, false);
        }
        else if (TextUtils.isEmpty(colorname))
        {
            Toast.makeText(this, "请选择颜色", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(sizename))
        {
            Toast.makeText(this, "请选择尺码", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(totalNumber) || totalNumber.equals("0"))
        {
            Toast.makeText(this, "请输入商品数量,且数量不能为0", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(unitPrice))
        {
            Toast.makeText(this, "请输入商品单价", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(totalMoney))
        {
            Toast.makeText(this, "请输入商品总金额", Toast.LENGTH_SHORT).show();
        }
        else
        { // 此为更改商品时处理
            // The request runs on a new thread, and every view change it makes goes through
            // runOnUiThread.
            new Thread(new Runnable()
            {
                private String msg;
                
                @Override
                public void run()
                {
                    // A fresh signature comes first; showProgressBar posts the dialog to the UI
                    // thread, so it may appear after the request has begun.
                    key = SingatureUtil.getSingature(epid);
                    showProgressBar();
                    
                    // The query carries the row id, note number and URI-encoded operator name,
                    // while the edited values travel in the form body.
                    String str = Constants.HOST + "action=updatetempcheckmbyid&accid=" + accid + "&id="
                        + tempcheckmid + "&noteno=" + noteNumber + "&lastop=" + Uri.encode(epname) + key;
                    URI uri = URI.create(str);
                    
                    List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                    // The ids come from the fields set by the load, a helper pick or a lookup;
                    // quantity, price and total are the texts read above.
                    formparams.add(new BasicNameValuePair("TXT_wareid", wareId));
                    formparams.add(new BasicNameValuePair("TXT_colorid", colorId));
                    formparams.add(new BasicNameValuePair("TXT_sizeid", sizeId));
                    formparams.add(new BasicNameValuePair("TXT_amount", totalNumber));
                    formparams.add(new BasicNameValuePair("TXT_price", unitPrice));
                    formparams.add(new BasicNameValuePair("TXT_curr", totalMoney));
                    try
                    {
                        String string = HttpUtils.post(uri, formparams);
                        JSONObject json = new JSONObject(string);
                        String mString = json.toString();
                        // The whole JSON text is searched, so "syserror" anywhere in the reply
                        // takes the server-error path, which shows that message through
                        // ShowDialog.
                        if (mString.contains("syserror"))
                        {
                            final String syserror = json.getString("syserror");
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    ShowDialog.showPromptDialog(TempcheckmModiActivity.this, accid, accname, syserror);
                                }
                            });
                        }
                        else
                        {
                            // A result of 1 means success; a missing or non-numeric result throws
                            // and ends in the catch with the network prompt.
                            int i = Integer.parseInt(json.getString("result"));
                            msg = json.getString("msg");
                            if (i == 1)
                            {
                                // The broadcast row is built from this screen's values, with the
                                // names taken from the labels rather than the ids, so the receiver
                                // can show it without reloading.
                                Tempcheckm tempcheckm = new Tempcheckm(tempcheckmid, noteNumber, accid, wareId, colorId,
                                    sizeId, totalNumber, wareunit, unitPrice, totalMoney, warename, colorname,
                                    sizename, wareNo);
                                
                                // Sent before the UI runnable closes the screen, with position so
                                // the receiver knows which row to replace.
                                Intent it = new Intent();
                                it.setAction("action.tempcheckmmodi");
                                it.putExtra("tempcheckm", tempcheckm);
                                it.putExtra("position", position);
                                sendBroadcast(it);
                                
                                runOnUiThread(new Runnable()
                                {
                                    
                                    @Override
                                    public void run()
                                    {
                                        // The price is cleared before the quantity, so the text
                                        // watcher finds no price and leaves the total alone; the
                                        // total is then cleared directly.
                                        et_huohao.setText("");
                                        tv_unitPrice.setText("");
                                        et_totalNumber.setText("");
                                        et_totalMoney.setText("");
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(TempcheckmModiActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                });
                                
                            }
                            else
                            {
                                // On failure the screen stays open and shows the server's msg.
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        Toast.makeText(TempcheckmModiActivity.this, msg + "", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                Log.v("info", "修改商品明细失败:" + msg);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any exception, from the network or from JSON parsing, dismisses the
                        // dialog and shows the same network prompt.
                        e.printStackTrace();
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
                                    .show();
                            }
                        });
                    }
                    
                }
            }).start();
        }
        
    }
    
    /**
     * 删除对话框
     */
    public void deleteDialog()
    {
        // setCancelable(false) stops the back key from closing the dialog, so the user must choose
        // a button; only the positive one calls delete.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定删除？");
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                delete();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.create().show();
        
    }
    
    private void delete()
    {
        // 进行商品删除网络请求
        new Thread(new Runnable()
        {
            
            @Override
            public void run()
            {
                key = SingatureUtil.getSingature(epid);
                showProgressBar();
                
                String str = Constants.HOST + "action=deltempcheckmbyid&accid=" + accid + key + "&id=" + tempcheckmid
                    + "&noteno=" + noteNumber + "&lastop=" + Uri.encode(epname);
                URI uri = URI.create(str);
                try
                {
                    String string = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(string);
                    if (json.toString().contains("syserror"))
                    {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(TempcheckmModiActivity.this, accid, accname, syserror);
                            }
                        });
                        
                    }
                    else
                    {
                        int i = Integer.parseInt(json.getString("result"));
                        // The msg value is read but not used.
                        json.getString("msg");
                        if (i == 1)
                        {// 表示删除成功
                         // 发广播更新listview
                
                            Intent it = new Intent();
                            // Only the position travels with this broadcast, since the row is
                            // being removed.
                            it.setAction("action.tempcheckmdelete");
                            it.putExtra("position", position);
                            sendBroadcast(it);
                            
                            runOnUiThread(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(TempcheckmModiActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            });
                        }
                        else
                        {
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(TempcheckmModiActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            Log.v("info", "商品明细删除失败。。。。。。");
                        }
                        
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                
            }
        }).start();
        
    }
    
    public void showProgressBar()
    {
        // Shows the single shared loading dialog and creates it on first use; workers can call
        // this because the work is posted to the UI thread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The same Dialog instance is reused by later requests until MyTask's
                // onPostExecute nulls it.
                if (dialog != null)
                {
                    
                    dialog.show();
                }
                else
                {
                    dialog = LoadingDialog.getLoadingDialog(TempcheckmModiActivity.this);
                    dialog.show();
                }
            }
        });
    }
    
    /**
     * Loads the row named by tempcheckmid: doInBackground fetches and parses it on a worker
     * thread, and onPostExecute fills the form on the UI thread. It is executed with no
     * parameters.
     */
    class MyTask extends AsyncTask<String, Void, Tempcheckm>
    {
        
        @Override
        protected void onPostExecute(Tempcheckm result)
        {
            super.onPostExecute(result);
            // This closes the dialog shown from doInBackground on every outcome, including the
            // server-error path, which does not dismiss it itself; nulling it makes the next
            // showProgressBar build a new one.
            if (dialog != null && dialog.isShowing())
            {
                dialog.cancel();
                dialog = null;
            }
            tempcheckms = result;
            
            // A null result, from any failure, leaves the form as initView set it up.
            if (result != null)
            {
                
                // The wareno field is set only when the row has a code, so a row without one makes
                // the first save run a lookup.
                if (result.getWareno() == null)
                {
                    et_huohao.setText("");
                }
                else
                {
                    et_huohao.setText(result.getWareno());
                    wareno = result.getWareno();
                }
                if (result.getWarename() == null)
                {
                    tv_wareName.setText("");
                }
                else
                {
                    tv_wareName.setText(result.getWarename());
                }
                if (result.getColor() == null)
                {
                    tv_color.setText("");
                }
                else
                {
                    tv_color.setText(result.getColor());
                }
                if (result.getSize() == null)
                {
                    tv_size.setText("");
                }
                else
                {
                    tv_size.setText(result.getSize());
                }
                if (result.getAmount() == null)
                {
                    et_totalNumber.setText("");
                }
                else
                {
                    String amount = result.getAmount();
                    // Quantities can arrive with decimals, and everything from the last dot is
                    // dropped: "5.00" becomes "5".
                    if (amount.contains("."))
                    {
                        amount = amount.substring(0, amount.lastIndexOf("."));
                    }
                    et_totalNumber.setText(amount);
                }
                if (result.getPrice() == null)
                {
                    tv_unitPrice.setText("");
                }
                else
                {
                    tv_unitPrice.setText(result.getPrice());
                }
                if (result.getWareunit() == null)
                {
                    tv_wareUnit.setText("");
                }
                else
                {
                    tv_wareUnit.setText(result.getWareunit());
                }
                if (result.getCurr() == null)
                {
                    et_totalMoney.setText("");
                }
                else
                {
                    et_totalMoney.setText(result.getCurr());
                }
            }
        }
        
        @Override
        protected Tempcheckm doInBackground(String... params)
        {
            key = SingatureUtil.getSingature(epid);
            // This runs on the AsyncTask worker thread; the dialog itself is shown on the UI
            // thread.
            showProgressBar();
            String str = Constants.HOST + "action=gettempcheckmbyid&accid=" + accid + key + "&id=" + tempcheckmid
                + "&noteno=" + noteNumber + "&fieldlist=*";
            URI uri = URI.create(str);
            try
            {
                String string = HttpUtils.get(uri);
                JSONObject json = new JSONObject(string);
                String mString = json.toString();
                if (mString.contains("syserror"))
                {
                    final String syserror = json.getString("syserror");
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ShowDialog.showPromptDialog(TempcheckmModiActivity.this, accid, accname, syserror);
                        }
                    });
                    return null;
                }
                else
                {
                    // Exactly one row counts as found; zero or several rows show a failure toast
                    // and fall through to return null.
                    int total = Integer.parseInt(json.getString("total"));
                    json.getString("rows");
                    if (total == 1)
                    {
                        JSONArray jsonArray = json.getJSONArray("rows");
                        JSONObject obj = (JSONObject)jsonArray.get(0);
                        String id = obj.getString("ID");
                        String noteno = obj.getString("NOTENO");
                        // These fields are shared with save: the loaded ware, colour and size ids
                        // are what a save without changes sends back, and accid takes the row's
                        // account.
                        accid = obj.getString("ACCID");
                        wareId = obj.getString("WAREID");
                        String warename = obj.getString("WARENAME");
                        colorId = obj.getString("COLORID");
                        sizeId = obj.getString("SIZEID");
                        String amount = obj.getString("AMOUNT");
                        String wareno = obj.getString("WARENO");
                        String wareunit = obj.getString("UNITS");
                        String price = obj.getString("PRICE");
                        String colorname = obj.getString("COLORNAME");
                        String curr = obj.getString("CURR");
                        String sizename = obj.getString("SIZENAME");
                        obj.getString("REMARK0");
                        
                        Tempcheckm tempcheckm = new Tempcheckm(id, noteno, accid, wareId, colorId, sizeId, amount,
                            wareunit, price, curr, warename, colorname, sizename, wareno);
                        
                        return tempcheckm;
                    }
                    else
                    {
                        runOnUiThread(new Runnable()
                        {
                            
                            @Override
                            public void run()
                            {
                                Toast.makeText(TempcheckmModiActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
            catch (Exception e)
            {
                // Any exception shows the network prompt and also ends in return null.
                e.printStackTrace();
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
                Log.v("info", ".........json解析异常..........");
            }
            return null;
        }
        
    }
    
    // 触摸数量或单价时将总金额置空
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        switch (v.getId())
        {
            case R.id.et_wareinmmodi_number:
                et_totalMoney.setText("");
                break;
            case R.id.tv_wareinmmodi_unitPrice:
                et_totalMoney.setText("");
                break;
            
            default:
                break;
        }
        
        return false;
    }
    
    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        if (!hasFocus)
        {
            
            // wareno holds the raw typed text before the lookup, and a lookup that finds no row
            // resets it to null.
            wareno = et_huohao.getText().toString();
            if (!TextUtils.isEmpty(wareno))
            { // 判断是否为空
                getWareInfo();
            }
        }
    }
    
    /*
     * 
     * 返回货号所有信息
     */
    private void getWareInfo()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                key = SingatureUtil.getSingature(epid);
                showProgressBar();
                try
                {
                    // The field list asks only for the ware columns the form and ids need,
                    // including the default colour and size columns checked below.
                    String str = Constants.HOST + "action=getwarecodebyno&accid=" + accid + key + "&wareno="
                        + URLEncoder.encode(wareno, "UTF-8")
                        + "&fieldlist=a.wareid,a.wareno,a.warename,a.units,a.entersale,a.retailsale,a.colorid0,a.sizeid0,d.colorname,e.sizename";
                    URI uri = URI.create(str);
                    String string = HttpUtils.get(uri);
                    JSONObject json = new JSONObject(string);
                    if (json.toString().contains("syserror"))
                    { // 服务器返回的错误消息
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(TempcheckmModiActivity.this, accid, accname, syserror);
                            }
                        });
                    }
                    else
                    {
                        int total = Integer.parseInt(json.getString("total"));
                        // If several rows match, the first one is used.
                        if (total >= 1)
                        {
                            
                            JSONArray jsonArray = json.getJSONArray("rows");
                            
                            JSONObject obj = jsonArray.getJSONObject(0);
                            wareId = obj.getString("WAREID");
                            // This local shadows the field, so the field keeps the typed text
                            // while the box shows the server's spelling; save ignores case when
                            // comparing, so the two still match.
                            final String wareno = obj.getString("WARENO");
                            final String warename = obj.getString("WARENAME");
                            final String units = obj.getString("UNITS");
                            retailsale = obj.getString("RETAILSALE");
                            // The row's JSON text is searched for the column name; when it is
                            // absent, the colour or size id and name keep their earlier values,
                            // and those earlier names are written to the labels below.
                            if (obj.toString().contains("COLORID0"))
                            {
                                colorId = obj.getString("COLORID0");
                                colorName = obj.getString("COLORNAME");
                            }
                            if (obj.toString().contains("SIZEID0"))
                            {
                                sizeId = obj.getString("SIZEID0");
                                sizeName = obj.getString("SIZENAME");
                            }
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    et_huohao.setText(wareno); // 货号
                                    tv_wareName.setText(warename);
                                    tv_wareUnit.setText(units);
                                    tv_unitPrice.setText(retailsale);// 单价
                                    // The total is cleared because the unit price has just
                                    // changed; editing the quantity again recomputes it.
                                    et_totalMoney.setText("");
                                    tv_color.setText(colorName);
                                    tv_size.setText(sizeName);
                                }
                            });
                            
                        }
                        else
                        {
                            // Cleared so save looks the code up again rather than keep the last ware.
                            wareno = null;
                            runOnUiThread(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    
                                    Toast.makeText(getApplicationContext(), "无此商品货号记录", Toast.LENGTH_SHORT).show();
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                }
                            });
                        }
                        
                    }
                    
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.v("info", ".....json解析出现问题.....");
                    // Any exception, from the network or the JSON, dismisses the dialog and shows
                    // the network prompt.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                            Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                
            }
        }).start();
    }
}
