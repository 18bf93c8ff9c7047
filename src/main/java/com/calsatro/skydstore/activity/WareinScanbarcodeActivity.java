/*
 * Lets the user type or scan a barcode, pick a quantity, and post both to a server action chosen
 * by the scanBarcode_flag string from the launching Intent. initView reads the Intent extras,
 * finds the views, loads the digit sounds and restores the speak-aloud setting, and then
 * setListener registers the activity as the handler for its views. A barcode arrives by the Enter
 * key, the search icon, or a CaptureActivity result, and all three paths end in add. add checks
 * its input on the UI thread, sends the request from a worker thread, and passes results back
 * through runOnUiThread, keeping a running total in tv_showinput. A success either reads the new
 * total aloud digit by digit or plays an ok sound, and a failure plays an error sound.
 */
package com.calsatro.skydstore.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PermissionUtil;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.ToastUtils;
import com.calsatro.skydstore.view.EditTextWithDel;
import com.calsatro.skydstore.view.Numberpicker;
import com.calsatro.skydstore.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class WareinScanbarcodeActivity extends BaseActivity implements Numberpicker.ModifyCountInterface,
        TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener {

    private TextView tv_result, tv_title, tv_showinput;
    private EditTextWithDel et_tiaoma;
    private ImageButton imgBtn_barcode, imgBtn_back;
    private Numberpicker mNumberPicker;
    private MediaPlayer player;
    private SoundPool soundPool;
    private CheckBox cb_talk, cb_refund, cb_continue, cb_remember;
    /**
     * Quantity text last read from the picker by add; the success path sets it back to "0".
     */
    private String amount;
    /**
     * Maps each digit 0 to 9 to the SoundPool sample id loaded for it, so the read-out loop can
     * index it by digit.
     */
    private HashMap<Integer, Integer> songMap;

    private ArrayList<Integer> songList;
    private Set<Integer> s;
    private Iterator<Integer> iterator;
    /**
     * Preferences file "checkbox", which keeps the speak-aloud checkbox state across launches
     * under the key isChecked.
     */
    private SharedPreferences sp;
    /**
     * Request parameters copied from the launching Intent in initView; number holds the latest
     * running total as text.
     */
    private String note, pricetype, discount, scanBarcode_flag,
            custid, houseid, tohouseid, number, accid, accname, epid, epname;
    /**
     * Result code that CaptureActivity returns in continuous mode; onActivityResult then closes
     * this screen with result 5.
     */
    private final static int RESULT_CONTINUE_SCAN = 20;
    /**
     * Copied from the continue checkbox each time the camera is launched, and passed to
     * CaptureActivity.
     */
    private boolean isContinue;
    /**
     * Loading dialog, created on first use by showProgressBar and then reused; every reply path in
     * add dismisses it.
     */
    private Dialog dialog;
    private ImageView iv_search;
    private int no, no2;
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wareinm_scanbarcode);

        // initView must run before setListener, because setListener uses the views that initView
        // finds.
        initView();
        setListener();
    }

    private void initView() {
        Intent it = getIntent();
        note = it.getStringExtra("note");
        pricetype = it.getStringExtra("prov_pricetype");
        custid = it.getStringExtra("custid");
        houseid = it.getStringExtra("houseid");
        tohouseid = it.getStringExtra("tohouseid");
        String prov_discount = it.getStringExtra("prov_discount");
        // An absent or empty discount becomes "1", so both the CaptureActivity extras and the
        // request fields carry a value rather than null.
        if (TextUtils.isEmpty(prov_discount)) {
            discount = "1";
        } else {
            discount = prov_discount;
        }
        scanBarcode_flag = it.getStringExtra("scanBarcode_flag");
        // Defaulting to "0" keeps the equals calls below and in add from throwing on null; "0"
        // matches none of the flags that add checks.
        if (TextUtils.isEmpty(scanBarcode_flag)) {
            scanBarcode_flag = "0";
        }

        // 调用系统相机之前的东东
        et_tiaoma = (EditTextWithDel) findViewById(R.id.et_wareinm_scanbarcode);
        tv_result = (TextView) findViewById(R.id.tv_wareinm_result);
        tv_title = ((TextView) findViewById(R.id.tv_common_title_other));
        tv_showinput = (TextView) findViewById(R.id.tv_showinput);
        imgBtn_barcode = (ImageButton) findViewById(R.id.img_wareinm_scanbarcode);
        imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
        cb_talk = (CheckBox) findViewById(R.id.cb_isTalk);
        cb_refund = (CheckBox) findViewById(R.id.cb_refund);
        cb_continue = (CheckBox) findViewById(R.id.cb_continue);
        cb_remember = (CheckBox) findViewById(R.id.cb_remember);
        iv_search = (ImageView) findViewById(R.id.iv_wareinm_search);
        mNumberPicker = (Numberpicker) findViewById(R.id.numberpicker);
        tv_title.setText("扫描条码");

        // Allows up to 10 streams at once on the music stream; the last argument is the
        // sample-rate quality, 0 being the default.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        songMap = new HashMap<Integer, Integer>();
        // Each load returns a sample id, and the key is the digit the sound stands for, matching
        // the raw resource a<digit>.
        songMap.put(0, soundPool.load(this, R.raw.a0, 1));
        songMap.put(1, soundPool.load(this, R.raw.a1, 1));
        songMap.put(2, soundPool.load(this, R.raw.a2, 1));
        songMap.put(3, soundPool.load(this, R.raw.a3, 1));
        songMap.put(4, soundPool.load(this, R.raw.a4, 1));
        songMap.put(5, soundPool.load(this, R.raw.a5, 1));
        songMap.put(6, soundPool.load(this, R.raw.a6, 1));
        songMap.put(7, soundPool.load(this, R.raw.a7, 1));
        songMap.put(8, soundPool.load(this, R.raw.a8, 1));
        songMap.put(9, soundPool.load(this, R.raw.a9, 1));
        s = songMap.keySet();
        iterator = s.iterator();

        // Restores the choice saved by onCheckedChanged, false on first run; the listener is not
        // yet registered here, so this setChecked does not write the value back.
        sp = getSharedPreferences("checkbox", Context.MODE_PRIVATE);
        boolean isChecked = sp.getBoolean("isChecked", false);
        cb_talk.setChecked(isChecked);
        // 批发零售出库可选择是否为退货
        if (scanBarcode_flag.equals("4") || scanBarcode_flag.equals("401")) {
            cb_refund.setVisibility(View.VISIBLE);

        }// 批发进货、盘点
        // The continue checkbox is shown only for flags "2", "8" and "10", and its state is sent
        // to CaptureActivity as isContinue.
        if (scanBarcode_flag.equals("2") || scanBarcode_flag.equals("8") || scanBarcode_flag.equals("10")) {
            cb_continue.setVisibility(View.VISIBLE);
        }
    }

    private void setListener() {
        imgBtn_barcode.setOnClickListener(this);
        et_tiaoma.setOnEditorActionListener(this);
        imgBtn_back.setOnClickListener(this);
        cb_talk.setOnCheckedChangeListener(this);
        // The text watcher reaches afterTextChanged below, which shows the search icon only while
        // the field holds text.
        et_tiaoma.addTextChangedListener(this);
        iv_search.setOnClickListener(this);
        mNumberPicker.setModifyListener(this);
        // Shows the picker's starting quantity before any scan has been made.
        tv_result.setText("初始值:" + mNumberPicker.getNumber());// 进来就显示一个初始的数量
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_common_back_other:
                et_tiaoma.setText("");
                onBackPressed();
                break;
            case R.id.iv_wareinm_search:
                // The search icon submits whatever is currently typed in the field.
                add();
                break;
            case R.id.img_wareinm_scanbarcode:
                // Without camera permission only a toast is shown, and the scanner is not opened.
                if (!PermissionUtil.selfPermissionGranted(this, Manifest.permission.CAMERA)) {
                    ToastUtils.show("请去“设置”开启相机权限");
                    break;
                }
                String amount = mNumberPicker.getNumber();
                // An empty or "0" quantity stops the launch; this must come before parseInt below,
                // which would throw on empty text.
                if (TextUtils.isEmpty(amount) || "0".equals(amount)) {
                    Toast toast = Toast.makeText(this, "请输入数量！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                if (cb_continue.isChecked()) {
                    isContinue = true;
                } else {
                    isContinue = false;
                }

                // Clearing the field first means that after the scan the field holds only the
                // newly returned code.
                et_tiaoma.setText("");
                Intent it = new Intent(this, CaptureActivity.class);
                it.putExtra("note", note);
                it.putExtra("prov_pricetype", pricetype);
                it.putExtra("prov_discount", discount);
                it.putExtra("flag", scanBarcode_flag);
                it.putExtra("isContinue", isContinue);
                // The quantity is sent as an int, so picker text "007" arrives as 7.
                it.putExtra("amount", Integer.parseInt(amount));
                // Request code 1; onActivityResult switches only on the result code, not on this
                // request code.
                startActivityForResult(it, 1);
                Log.v("info", "amount=" + amount);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        super.afterTextChanged(s);
        String str = s.toString();
        if (!TextUtils.isEmpty(str)) {
            iv_search.setVisibility(View.VISIBLE);
        } else {
            iv_search.setVisibility(View.GONE);
        }
    }

    /**
     * Quantity changes need no handling here, because add reads the picker value when it runs.
     */
    @Override
    public void doIncrence(View showCountView) {

    }

    @Override
    public void doDecrence(View showCountView) {
    }

    /**
     * Only cb_talk is registered with this listener, so the saved isChecked always mirrors the
     * speak-aloud box; commit writes synchronously on the UI thread.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences.Editor editor = sp.edit();
        if (isChecked) {
            editor.putBoolean("isChecked", true);
            editor.commit();
        } else {
            editor.putBoolean("isChecked", false);
            editor.commit();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        String barcode = et_tiaoma.getText().toString();
        // IME_NULL is the action id reported for an Enter key press, so the barcode is submitted
        // only on Enter; other editor actions are ignored.
        if (actionId == EditorInfo.IME_NULL) {
            if (TextUtils.isEmpty(barcode)) {
                Toast.makeText(this, "条码扫描结果为空,请重新扫描！", Toast.LENGTH_SHORT).show();
            } else {
                add();
            }
        }
        // Returning false lets the default handling of the action run as well.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                // A normal scan result puts the decoded code in the field and submits it at once,
                // the same as typing it and pressing Enter.
                String code = data.getStringExtra("code");
                et_tiaoma.setText(code);
                add();
                break;
            // In continuous mode this screen closes too, passing result 5 to its caller, the same
            // code that a successful add sets.
            case RESULT_CONTINUE_SCAN:
                setResult(5);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the typed code and quantity on the UI thread, then sends one barcode request from a
     * new thread; the picker value is captured in a final local first, so later picker changes
     * cannot alter a request in flight.
     */
    private void add() {
        // Trims and then removes inner spaces, so " 12 34 " becomes "1234".
        final String barcode = et_tiaoma.getText().toString().trim().replace(" ", "");
        // amount is read from the picker here. The worker thread works on its own copy, which it
        // negates for refunds and resets after success.
        amount = mNumberPicker.getNumber();
        final String scanAmount = amount;
        Log.v("amount", amount);
        // Rejects only the literal zero forms "0", "00" and "000"; any other text goes into the
        // request unchanged.
        if (amount.equals("0") || amount.equals("00") || amount.equals("000")) {
            Toast.makeText(WareinScanbarcodeActivity.this, "数量不能为0", Toast.LENGTH_SHORT).show();
            return;
        }

        // Flags "401" and "402" need both ids because their branches below put custid and houseid
        // into the request.
        if (scanBarcode_flag.equals("401") || scanBarcode_flag.equals("402")) {
            if (TextUtils.isEmpty(custid) || TextUtils.isEmpty(houseid)) {
                Toast.makeText(getApplicationContext(), "店铺ID或客户ID不是一个有效值！", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // showProgressBar posts to the UI thread, since this code runs on the worker
                // thread.
                showProgressBar();
                // Local copy that the refund branches may prefix with a minus sign; the field
                // amount keeps the value as read.
                String amount = scanAmount;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("noteno", note);
                    jsonObject.put("barcode", barcode);
                    // Set for every flag; branches "4" and "401" overwrite it with the possibly
                    // negated value.
                    jsonObject.put("amount", amount);

                    // Stays null for any flag not matched by the chain below.
                    String action = null;
                    // 零售订货
                    if (scanBarcode_flag.equals("1")) {
                        action = "provorderbarcode";
                        jsonObject.put("discount", discount);
                        jsonObject.put("pricetype", pricetype);
                        // 批发进货
                    } else if (scanBarcode_flag.equals("2")) {
                        action = "wareinbarcode";
                        jsonObject.put("discount", discount);
                        jsonObject.put("pricetype", pricetype);
                        // 期初库存
                    } else if (scanBarcode_flag.equals("3")) {
                        action = "firsthousebarcode";
                        // 进销批发退货，可选择是否为退货
                    } else if (scanBarcode_flag.equals("4")) {
                        if (cb_refund.isChecked()) {
                            // With refund ticked, "3" becomes "-3", which later lowers the running
                            // total by 3.
                            amount = "-" + amount;
                        }
                        action = "wareoutbarcode";
                        // ntid is 0 here, 1 for "401" and 2 for "402"; all three use the
                        // wareoutbarcode action.
                        jsonObject.put("ntid", 0);
                        jsonObject.put("discount", discount);
                        jsonObject.put("pricetype", pricetype);
                        jsonObject.put("amount", amount);
                        // For this flag houseid is sent only when present, while for "401" and
                        // "402" add has already required it.
                        if (!TextUtils.isEmpty(houseid)) {
                            jsonObject.put("houseid", houseid);
                        }
                        // 批发代销退货
                    } else if (scanBarcode_flag.equals("401")) {
                        if (cb_refund.isChecked()) {
                            amount = "-" + amount;
                        }
                        action = "wareoutbarcode";
                        jsonObject.put("ntid", 1);
                        jsonObject.put("saleid", 2);
                        jsonObject.put("discount", discount);
                        jsonObject.put("pricetype", pricetype);
                        jsonObject.put("custid", custid);
                        jsonObject.put("houseid", houseid);
                        jsonObject.put("amount", amount);
                        // 零售代销退货
                    } else if (scanBarcode_flag.equals("402")) {
                        action = "wareoutbarcode";
                        jsonObject.put("ntid", 2);
                        jsonObject.put("saleid", 2);
                        jsonObject.put("discount", discount);
                        jsonObject.put("pricetype", pricetype);
                        jsonObject.put("custid", custid);
                        jsonObject.put("houseid", houseid);
                        // 客户批发订货
                    } else if (scanBarcode_flag.equals("5")) {
                        action = "custorderbarcode";
                        jsonObject.put("discount", discount);
                        jsonObject.put("pricetype", pricetype);
                        jsonObject.put("custid", custid);
                        // 批发调拨订货
                    } else if (scanBarcode_flag.equals("6")) {
                        action = "allotorderbarcode";
                        jsonObject.put("houseid", houseid);
                        // 批发调拨出库
                    } else if (scanBarcode_flag.equals("7")) {
                        action = "allotoutbarcode";
                        jsonObject.put("houseid", houseid);
                        jsonObject.put("tohouseid", tohouseid);
                        // 批发盘点
                    } else if (scanBarcode_flag.equals("8")) {
                        action = "warecheckbarcode";
                        // 批发调拨入库
                    } else if (scanBarcode_flag.equals("9")) {
                        action = "allotinbarcode";
                        // 零售盘点
                    } else if (scanBarcode_flag.equals("10")) {
                        action = "tempcheckbarcode";
                        // 零售退货申请
                    } else if (scanBarcode_flag.equals("14")) {
                        action = "refundaskbarcode";
                        jsonObject.put("discount", discount);
                        jsonObject.put("pricetype", pricetype);
                        // 批发需退货确认
                    } else if (scanBarcode_flag.equals("17")) {
                        action = "warepeicheckbarcode";
                        // 客户盘点
                    } else if (scanBarcode_flag.equals("18")) {
                        action = "custcheckbarcode";
                        // 客户销售单
                    } else if (scanBarcode_flag.equals("19")) {
                        action = "custsalebarcode";
                    }

                    // The post blocks until the reply arrives, which is why add runs it on a
                    // worker thread.
                    String response = HttpUtils.doPost(action, jsonObject, 0);
                    // A reply that is not valid JSON throws here and falls to the catch below,
                    // which shows the network message.
                    JSONObject json = new JSONObject(response);

                    // A syserror key takes precedence over result: its text is shown in a prompt
                    // dialog, and no sound plays.
                    if (json.has("syserror")) {
                        final String syserror = json.getString("syserror");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(WareinScanbarcodeActivity.this,
                                        accid, accname, syserror);
                            }
                        });

                    } else {
                        // getInt and getString throw if the keys are missing, which also ends in
                        // the catch below.
                        int i = json.getInt("result");
                        final String msg = json.getString("msg");
                        // A result of 1 means success; any other value is a failure whose msg is
                        // shown to the user.
                        if (i == 1) {
                            // The running total is the shown total plus this scan's signed amount.
                            // For example, a shown "5" and an amount of "-2" give 3. An empty
                            // display counts as 0. It is read and updated on the UI thread.
                            final int number_new = Integer.parseInt(amount);
                            // This one-element array lets the UI runnable hand the new total back
                            // to the worker thread.
                            final String[] total = new String[1];
                            // The latch makes the worker wait until the UI thread has computed the
                            // total before reading it aloud.
                            final CountDownLatch shown = new CountDownLatch(1);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String record = tv_showinput.getText().toString();
                                    if (TextUtils.isEmpty(record)) {
                                        record = "0";
                                    }
                                    // parseInt expects the display to hold only an integer, which
                                    // is what this runnable writes there.
                                    int number_old = Integer.parseInt(record);
                                    int showRecord = number_old + number_new;
                                    number = String.valueOf(showRecord);
                                    total[0] = number;
                                    // Counted down before the views are updated, so the read-out
                                    // may start while the rest of this runnable is still running.
                                    shown.countDown();
                                    // The search icon is hidden once the scanned text has been
                                    // consumed.
                                    if (iv_search.getVisibility() == View.VISIBLE) {
                                        iv_search.setVisibility(View.GONE);
                                    }
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    tv_result.setText(msg);
                                    et_tiaoma.setText("");
                                    tv_showinput.setText(number);
                                    // Resets only the field copy; the request already used the
                                    // captured scanAmount.
                                    WareinScanbarcodeActivity.this.amount = "0";
                                    // With remember unticked the picker goes back to 1 after each
                                    // success; with it ticked the last quantity is kept.
                                    if (!cb_remember.isChecked()) {
                                        mNumberPicker.setNumber("1");
                                    }
                                    // Focus returns to the field so that the next code can be
                                    // entered at once.
                                    et_tiaoma.setFocusable(true);
                                    et_tiaoma.setFocusableInTouchMode(true);
                                    et_tiaoma.requestFocus();
                                    // Result 5 is set after every success, so the caller receives
                                    // it even when the user leaves later with the back button.
                                    setResult(5);
                                }
                            });
                            // await can throw InterruptedException, which the outer catch turns
                            // into the network message.
                            shown.await();

                            if (cb_talk.isChecked()) {
                                // Reads out the total one digit at a time. Digit d plays sound
                                // songMap.get(d), which was loaded from R.raw.a<d>. A total of
                                // "25" plays a2 then a5, about 700 ms in all, and this blocks the
                                // worker thread rather than the UI. A minus sign is not spoken.
                                String digits = total[0].replace("-", "");
                                for (int j = 0; j < digits.length(); j++) {
                                    // After the minus sign is removed, each character of the total
                                    // is a single digit from 0 to 9.
                                    int index = Integer.parseInt(String
                                            .valueOf(digits.charAt(j)));
                                    try {
                                        soundPool.play(songMap.get(index), 1, 1, 0, 0, 1);
                                        // The 350 ms gap per digit keeps the sounds apart; an
                                        // interrupt only cuts short the wait after that digit.
                                        Thread.sleep(350);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                // Without read-out a single ok sound plays, and releaseWhenDone
                                // frees the player once it finishes.
                                MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.ok);
                                releaseWhenDone(player);
                                player.start();
                            }
                        } else {
                            // On failure the err sound plays, msg is shown as a toast and in the
                            // result line, and the field is cleared; the running total and picker
                            // stay as they were.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    MediaPlayer player = MediaPlayer.create(getApplicationContext(), R.raw.err);
                                    releaseWhenDone(player);
                                    player.start();
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT)
                                            .show();
                                    et_tiaoma.setText("");
                                    tv_result.setText(msg);
                                    et_tiaoma.setFocusable(true);
                                    et_tiaoma.setFocusableInTouchMode(true);
                                    et_tiaoma.requestFocus();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any exception while building, sending or parsing the request ends here and
                    // shows the same connection message.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the ten digit samples loaded in initView.
        soundPool.release();
    }

    /**
     * Each MediaPlayer.create call in add makes a new player, and the listener set here releases
     * that player when its sound finishes.
     */
    private void releaseWhenDone(MediaPlayer mp) {
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer done) {
                done.release();
            }
        });
    }

    /**
     * Plays a sound from an asset descriptor on the player field: it resets the player, sets the
     * descriptor's byte range as the source, closes the descriptor, then prepares synchronously
     * and starts; errors are only logged.
     */
    private void songPlay(AssetFileDescriptor file) {
        try {
            player.reset();
            player.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
            file.close();
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading dialog on the UI thread, creating it once on first use and reusing it
     * afterwards.
     */
    public void showProgressBar() {
        runOnUiThread(new Runnable() {

            public void run() {
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(WareinScanbarcodeActivity.this);
                    dialog.show();
                }
            }
        });
    }
}
