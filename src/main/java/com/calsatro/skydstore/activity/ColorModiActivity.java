/*
 * Edits one color record fetched from the server by the id of the Color passed in the launching
 * intent, and fills the name, number and disabled checkbox from it. ColorInfoTask fills the shared
 * fields, and colorid stays empty until that load succeeds, so save and delete are blocked until
 * then. Save sends the edited values and delete sends the id after a confirmation dialog. Both run
 * on a worker thread, hand UI updates back with runOnUiThread, return position to the caller with
 * result code 5 or 6, and close the screen on success.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Color;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColorModiActivity extends BaseActivity {

    /**
     * Only ColorInfoTask fills these from the server row. A null colorid is what stops save and
     * delete before a successful load. box is the checkbox state as the "1"/"0" string sent on
     * save.
     */
    private String colorid, colorName, colorNum, box;
    private Dialog dialog;
    private EditText colorNameTxt, colorNumTxt;
    private Button saveBtn, deleteBtn;
    private ImageButton backBtn;
    private CheckBox banBox;
    /**
     * noused is the disabled flag, 1 when the checkbox is ticked and 0 otherwise, and save
     * overwrites it. oldnoused keeps the value as loaded so the two can be compared to pick the
     * result code.
     */
    private int noused;
    private Color color;
    /**
     * stat comes from the launching intent (default 0) and selects how save reports back. position
     * is echoed unchanged in every result intent so the caller can find the edited entry.
     */
    private int stat, position;
    private int oldnoused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_modi);
        // 软键盘默认隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
    }

    public void initView() {
        Intent intent = getIntent();
        // Only the id of the passed color is used. Every value shown on screen comes from the
        // fresh server load instead.
        color = (Color) intent.getSerializableExtra("color");
        stat = intent.getIntExtra("STAT", 0);
        // Falls back to the field's current value, 0, when the extra is missing.
        position = intent.getIntExtra("position", position);
        oldnoused = noused;
        colorNameTxt = (EditText) findViewById(R.id.colorName_cl_m);
        colorNumTxt = (EditText) findViewById(R.id.colorNum_cl_m);
        saveBtn = (Button) findViewById(R.id.saveBtn_cl_m);
        deleteBtn = (Button) findViewById(R.id.delete_cl_m);
        backBtn = (ImageButton) findViewById(R.id.backBtn_cl_m);
        banBox = (CheckBox) findViewById(R.id.banCBox_cl_m);
        saveBtn.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        // Listeners are attached before loading, but save and delete both check colorid, which
        // stays empty until this task succeeds.
        new ColorInfoTask().execute(color.getColorId());
    }

    /**
     * Fetches the color by id with all fields and copies the row into the activity fields on the
     * worker thread; onPostExecute then pushes them into the views. Returns "success" only when
     * total is above zero and parsing completes, otherwise null.
     */
    private class ColorInfoTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Called on the worker thread, which is why showProgressBar posts its work to the UI
            // thread.
            showProgressBar();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("colorid", params[0]);
                jsonObject.put("fieldlist", "*");
                String response = HttpUtils.doPost("getcolorbyid", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                int total = json.getInt("total");
                if (total > 0) {
                    JSONArray array = json.getJSONArray("rows");
                    // Each row overwrites the same fields, so if several rows come back the last
                    // one wins.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        colorName = obj.getString("COLORNAME");
                        colorid = obj.getString("COLORID");
                        colorNum = obj.getString("COLORNO");
                        noused = obj.getInt("NOUSED");
                        // 记录加载时的停用状态，保存时用于判断状态是否变化
                        oldnoused = noused;
                    }
                    return "success";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The loading dialog is dismissed whether the load succeeded or not.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (result != null) {
                colorNameTxt.setText(colorName);
                colorNumTxt.setText(colorNum);
                // A value other than 0 or 1 leaves the checkbox in its layout default state.
                if (noused == 1) {
                    banBox.setChecked(true);
                } else if (noused == 0) {
                    banBox.setChecked(false);
                }
            } else {
                Toast.makeText(ColorModiActivity.this, "颜色信息加载失败",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.saveBtn_cl_m) {
            // All spaces are removed, not only the ends, so " Dark Red " becomes "DarkRed". These
            // locals shadow the loaded fields, which keep the server values.
            final String colorName = colorNameTxt.getText().toString().trim().replace(" ", "");
            final String colorNum = colorNumTxt.getText().toString().trim().replace(" ", "");
            if (TextUtils.isEmpty(colorName)) {
                Toast.makeText(this, "颜色名不能为空!", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(colorid)) {
                Toast.makeText(this, "颜色信息加载失败", Toast.LENGTH_SHORT).show();
            } else {
                // box is what the server receives, while noused is kept as an int for the result
                // Color and the comparison with oldnoused.
                if (banBox.isChecked()) {
                    box = "1";
                    noused = 1;
                } else {
                    box = "0";
                    noused = 0;
                }
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        showProgressBar();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("flyang", "20150107");
                            jsonObject.put("colorid", colorid);
                            jsonObject.put("colorname", colorName);
                            jsonObject.put("colorno", colorNum);
                            jsonObject.put("noused", box);
                            final String response = HttpUtils.doPost("updatecolorbyid",
                                    jsonObject, 0);
                            JSONObject json = new JSONObject(response);
                            // Any occurrence of the text syserror in the response is treated as a
                            // server error, and its message is shown in a prompt dialog instead of
                            // a toast.
                            if (json.toString().contains("syserror")) {
                                final String syserror = json.getString("syserror");
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                        ShowDialog.showPromptDialog(ColorModiActivity.this, "", "",
                                                syserror);
                                    }
                                });
                            } else {
                                // A result of 1 means success. Any other code shows msg and keeps
                                // the screen open so the user can try again.
                                final int code = json.getInt("result");
                                final String msg = json.getString("msg");
                                if (code == 1) {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            Toast.makeText(ColorModiActivity.this, msg,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // The result Color is built from the values just sent, so the
                                    // caller gets the edited data without reloading it.
                                    color = new Color(colorid, colorName, colorNum, noused);
                                    Intent intent = new Intent();
                                    intent.putExtra("color", color);
                                    intent.putExtra("position", position);
                                    // For stat 0 or 1, a changed disabled flag returns code 6, the
                                    // same code the delete path uses. For example, loaded NOUSED 0
                                    // with the box now ticked gives noused 1 against oldnoused 0,
                                    // so the code is 6. For stat 2 the code is always 5, and any
                                    // other stat sets no result before finishing.
                                    if (stat == 0 || stat == 1) {
                                        if (oldnoused == noused) {
                                            setResult(5, intent);
                                        } else if (oldnoused != noused) { //数据状态变化，删除
                                            setResult(6, intent);
                                        }
                                    } else if (stat == 2) {
                                        setResult(5, intent);
                                    }
                                    finish();
                                } else {
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                            Toast.makeText(ColorModiActivity.this, msg,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // Both a network failure and an unparsable reply end here with the
                            // same toast.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    LoadingDialog.setLoadingDialogDismiss(dialog);
                                    Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }).start();
            }
        } else if (v.getId() == R.id.delete_cl_m) {
            // Delete does nothing until the color has loaded. After that, the request runs only
            // when the positive button of the confirmation dialog is pressed; the negative button
            // just closes it.
            if (!TextUtils.isEmpty(colorid)) {
                new AlertDialog.Builder(ColorModiActivity.this)
                        .setMessage("删除后信息无法恢复,是否继续?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showProgressBar();
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("flyang", "20150107");
                                            jsonObject.put("colorid", colorid);
                                            String response = HttpUtils.doPost("delcolorbyid",
                                                    jsonObject, 0);
                                            JSONObject json = new JSONObject(response);
                                            if (json.toString().contains("syserror")) {
                                                final String syserror = json
                                                        .getString("syserror");
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        LoadingDialog.setLoadingDialogDismiss(dialog);
                                                        ShowDialog.showPromptDialog(
                                                                ColorModiActivity.this, "", "",
                                                                syserror);
                                                    }
                                                });
                                            } else {
                                                // Here result is read as a string and parsed, so a
                                                // non-numeric value throws and ends in the
                                                // network-error toast below.
                                                int code = Integer.parseInt(json.getString("result"));
                                                final String msg = json.getString("msg");
                                                if (code == 1) {
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                                            Toast.makeText(ColorModiActivity.this, msg,
                                                                    Toast.LENGTH_SHORT).show();
                                                            // Only position is returned with code 6, with no
                                                            // color extra. In this path the result and finish
                                                            // happen on the UI thread after the toast.
                                                            Intent intent1 = new Intent();
                                                            intent1.putExtra("position", position);
                                                            setResult(6, intent1);
                                                            finish();
                                                        }
                                                    });

                                                } else {
                                                    runOnUiThread(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            LoadingDialog.setLoadingDialogDismiss(dialog);
                                                            Toast.makeText(ColorModiActivity.this, msg,
                                                                    Toast.LENGTH_SHORT).show();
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
                                                    Toast.makeText(ColorModiActivity.this, "您的网络不佳，请检查连接是否正常",
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }).setNegativeButton("取消", null).show();
            }

        } else if (v.getId() == backBtn.getId()) {
            // Leaves without setting a result, so the caller sees no change.
            onBackPressed();
        }
    }

    /**
     * Safe to call from any thread because the work is posted to the UI thread. The dialog is
     * created once and reused, and later calls only show it again if it is hidden.
     */
    private void showProgressBar() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(ColorModiActivity.this);
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }

}
