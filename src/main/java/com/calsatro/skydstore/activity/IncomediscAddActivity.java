/*
 * A form for adding one income-discount record, which it posts to the server in the background. On
 * creation, MyTask fetches the server date-time into the date field. The customer and warehouse
 * pickers return through onActivityResult and fill custid and houseId. Save runs CommitTask with
 * "0"; commit asks for confirmation and runs it with "5", which adds statetag 1 to the request. On
 * a server result of 1, the form is cleared and an Incomedisc is broadcast with action
 * "AddIncomedisc"; only the commit path then closes the screen.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Incomedisc;
import com.calsatro.skydstore.domain.WareHouse;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.view.FilterEdit;

import java.net.URI;
import java.util.List;

import org.json.JSONObject;

public class IncomediscAddActivity extends BaseActivity {
    private ImageButton backBtn;
    private Button addBtn,commitBtn;
    private EditText custnameTxt,houseNameTxt, handnoTxt, remarkTxt,dateTxt;
    private FilterEdit currTxt;
    private Intent intent;
    private TextView title;
    /**
     * custid and houseId come from the pickers, or from MainActivity for the warehouse, and are
     * read later by CommitTask; id, noteno and notedate are filled from the server's reply.
     */
    private String custid, custname, houseId, houseName, handno,notedate,id,noteno, curr, remark, epname;
    /**
     * The one loading dialog shared by showProgressBar, CommitTask and MyTask; null means it has
     * not been created yet or MyTask has discarded it.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incomedisc_add);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initView();
        setListener();
        // Started after initView because its onPostExecute writes into dateTxt.
        new MyTask().execute();
    }

    private void initView() {
        // The form starts on the warehouse held in MainActivity's static fields; the house picker
        // can replace it.
        epname = MainActivity.epname;
        houseName = MainActivity.housename;
        houseId = MainActivity.houseid;
        title = (TextView) findViewById(R.id.tv_common_title_other);
        title.setText("增加销售折让");
        dateTxt = (EditText) findViewById(R.id.txt_notedate_icd_a);
        custnameTxt = (EditText) findViewById(R.id.txt_custname_icd_a);
        currTxt = (FilterEdit) findViewById(R.id.txt_curr_icd_a);
        // Caps the amount text at 8 characters.
        currTxt.setMaxLength(8);
        handnoTxt = (EditText) findViewById(R.id.txt_handno_icd_a);
        remarkTxt = (EditText) findViewById(R.id.txt_remark_icd_a);
        backBtn = (ImageButton) findViewById(R.id.img_common_back_other);
        addBtn = (Button) findViewById(R.id.saveBtn_icd_a);
        houseNameTxt = (EditText) findViewById(R.id.txt_housename_pc_a);
        houseNameTxt.setText(houseName);
        commitBtn = (Button) findViewById(R.id.commitBtn_icd_a);
    }

    private void setListener() {
        backBtn.setOnClickListener(this);
        custnameTxt.setOnClickListener(this);
        addBtn.setOnClickListener(this);
        houseNameTxt.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both pickers use request code 1; onActivityResult tells them apart only by result
            // code.
            case R.id.txt_housename_pc_a:
                intent = new Intent(IncomediscAddActivity.this, HouseHelpActivity.class);
                intent.putExtra("shopflag", 1);
                startActivityForResult(intent, 1);
                break;
            case R.id.txt_custname_icd_a:
                intent = new Intent();
                intent.setClass(this, CustomerHelpActivity.class);
                intent.putExtra("isVisible", true);
                startActivityForResult(intent, 1);
                break;
            // The string passed to CommitTask is read back as param[0]: "0" saves, and "5" commits
            // with statetag 1 and state 1 on the broadcast record.
            case R.id.saveBtn_icd_a:
                if (checkEdit()) {
                    new CommitTask().execute("0");
                }
                break;
            case R.id.commitBtn_icd_a:
                if (checkEdit()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setMessage("提交之后不能修改,删除,是否确定提交？")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Runs only when the user confirms; cancelling sends
                                            // nothing.
                                            new CommitTask().execute("5");
                                        }
                                    }
                            ).setNegativeButton("取消", null);
                    dialog.create().show();
                }
                break;
            case R.id.img_common_back_other:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Result 31 carries a Customer under "customer" and result 4 carries a WareHouse
                // under "store"; any other result code leaves the fields unchanged.
                if (resultCode == 31) {
                    Customer cust = (Customer) data.getSerializableExtra("customer");
                    custid = cust.getCustid();
                    custname = cust.getCustname();
                    custnameTxt.setText(custname);
                } else if (resultCode == 4) {
                    WareHouse house = (WareHouse) data.getSerializableExtra("store");
                    houseName = house.getHousename();
                    houseId = house.getHouseid();
                    houseNameTxt.setText(houseName);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the customer text is non-empty and the amount is neither empty nor
     * the exact text "0". The zero test compares strings, so for example "00" passes. Each failure
     * shows a toast, and the amount failures also move focus to the amount box.
     */
    private boolean checkEdit() {
        boolean bp = false;
        // Stores the typed name in the field, and CommitTask later puts it into the broadcast
        // record. The request itself sends custid, which only the picker sets.
        this.custname = this.custnameTxt.getText().toString();
        String curr = currTxt.getText().toString();
        if (custname.equals("")) {
            Toast.makeText(this, "客户不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(curr)) {
            Toast.makeText(getApplicationContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
            currTxt.setFocusable(true);
            currTxt.setFocusableInTouchMode(true);
            currTxt.requestFocus();
        } else if (curr.equals("0")) {
            Toast.makeText(getApplicationContext(), "金额不能为0", Toast.LENGTH_SHORT).show();
            // Clears the rejected zero so the user types a fresh amount.
            currTxt.setText("");
            currTxt.setFocusable(true);
            currTxt.setFocusableInTouchMode(true);
            currTxt.requestFocus();
        } else {
            bp = true;
        }
        return bp;
    }

    // 显示加载对话框
    private void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(IncomediscAddActivity.this);
                    dialog.show();
                } else if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * Posts the form and handles the three kinds of reply: a syserror, a result of 1, or any other
     * result (shows the server's msg).
     */
    class CommitTask extends AsyncTask<String, List<String>,String> {

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismisses the dialog but keeps the instance, so the next showProgressBar shows it
            // again.
            LoadingDialog.setLoadingDialogDismiss(dialog);
        }

        @Override
        protected String doInBackground(final String... param) {
            showProgressBar();
            handno = handnoTxt.getText().toString().trim();
            remark = remarkTxt.getText().toString().trim();
            curr = currTxt.getText().toString().trim();
            JSONObject params = null;
            try {
                params = new JSONObject();
                params.put("flyang", "20150107");
                params.put("custid", custid);
                params.put("curr", curr);
                params.put("handno", handno);
                params.put("remark", remark);
                params.put("houseid", houseId);
                // Only the commit path sets statetag; a plain save leaves the key out.
                if ("5".equals(param[0])) {
                    params.put("statetag", 1);
                }
                String url = "addincomedisc";
                String reusltData = HttpUtils.doPost(url, params, 0);
                JSONObject assign = new JSONObject(reusltData);
                // The test searches the whole serialized reply text. getString then needs an
                // actual "syserror" key, or it throws into the catch below.
                if (assign.toString().contains("syserror")) {
                    final String syserror = assign.getString("syserror");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(IncomediscAddActivity.this, "", "", syserror);
                        }
                    });
                } else {
                    // getInt throws if "result" is missing, which also ends in the network-problem
                    // toast.
                    if (assign.getInt("result") == 1) {
                        id = assign.getString("ID");
                        noteno = assign.getString("NOTENO");
                        notedate = assign.getString("NOTEDATE");
                        // Keeps the first 11 characters; for text shaped like yyyy-MM-dd HH:mm:ss
                        // that is the date plus the following space. Shorter text makes substring
                        // throw into the catch.
                        notedate = notedate.substring(0, 11);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ("5".equals(param[0])) {
                                    Toast.makeText(IncomediscAddActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(IncomediscAddActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                                }
                                // Resetting the amount to "0" and clearing the customer means
                                // checkEdit rejects an immediate second save until both are filled
                                // in again.
                                custnameTxt.setText("");
                                currTxt.setText("0");
                                remarkTxt.setText("");
                                handnoTxt.setText("");
                            }
                        });
                        notedate = notedate.substring(0, 11);
                        intent = new Intent();
                        Incomedisc incomedisc = null;
                        if ("5".equals(param[0])) {
                            // The first argument mirrors the request: 1 for commit, 0 for save.
                            incomedisc = new Incomedisc(1, id, noteno, notedate, custname, curr, epname);
                        } else {
                            incomedisc = new Incomedisc(0, id, noteno, notedate, custname, curr, epname);
                        }
                        intent.putExtra("incomedisc", incomedisc);// 回送实体
                        intent.setAction("AddIncomedisc");// 设置广播动作
                        // Receivers registered for "AddIncomedisc" get the new record in the
                        // "incomedisc" extra.
                        sendBroadcast(intent);// 发送数据
                        // A save keeps the screen open for another entry; a commit closes it.
                        if ("5".equals(param[0])) {
                            finish();
                        }
                    } else {
                        final String msg = assign.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(IncomediscAddActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(IncomediscAddActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

    /**
     * Fetches the server date-time once on start-up and shows it in dateTxt.
     */
    class MyTask extends AsyncTask<String, List<String>,String> {
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cancels and nulls the dialog, so a later showProgressBar builds a new one.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog = null;
            }
            // On any failure result is null, which leaves the date field empty.
            dateTxt.setText(result);
        }

        @Override
        protected String doInBackground(String... params) {
            showProgressBar();
            // The query string is appended directly to Constants.HOST_NEW_JAVA.
            String url = Constants.HOST_NEW_JAVA + "action=serverdatetime";
            try {
                URI uri = URI.create(url);
                String respString = HttpUtils.get(uri);
                JSONObject jsonObjRec = new JSONObject(respString) ;
                // A missing key throws into the catch; an empty value shows its own toast, and the
                // task then returns null.
                String date = jsonObjRec.getString("SERVERDATETIME");
                if (!TextUtils.isEmpty(date)) {
                    return date;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "获取服务器时间出现问题", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }
}
