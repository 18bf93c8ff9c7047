/*
 * Lets a buyer ask to be linked to a seller account as its contact. On create it copies the
 * signed-in account from MainActivity's static fields, prefills the contact name and phone, and
 * starts MyTask to load the seller whose id arrives in the "buyaccid" extra. That load fills four
 * labels and also sets phone and omname, which the call and submit buttons depend on. Submitting
 * checks the inputs and posts them from a plain thread while a loading dialog shows. On success it
 * returns result code 144 with a "Text" extra and closes. Any reply carrying a "syserror" key is
 * treated as a server error and shown in a prompt dialog.
 */
package com.calsatro.skydstore.shoppingmall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.domain.Guestvip;
import com.calsatro.skydstore.utils.AppUtility;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请成为卖家添加联系人界面
 *
 */
public class ApplyJoiningTraderActivity extends Activity {

    private ImageButton backBtn;

    private Button phoneBtn;

    private Button saveBtn;

    private EditText guestnameTxt,guestplaceTxt,remarkTxt;

    /**
     * accid, accname, epid and epname are copied from MainActivity in onCreate, and key is derived
     * from epid there.
     */
    private String accid,accname,epid,epname,vtid,vtno,vtname,  key;

  /**
   * phone and omname are assigned by MyTask from the seller record and stay null until that load
   * succeeds. The call button and the save check both test them.
   */
  private  String  phone,omname,address,remark;

    /**
     * The loading dialog. showProgressBar creates it on the UI thread, and each result branch of
     * the submit thread dismisses it.
     */
    private Dialog dialog;

    private String remarkTo,guestplace,guestname;

    /**
     * buyaccid is the account id taken from the launching intent and sent by MyTask. id receives
     * the record's ACCID field.
     */
    private String buyaccid,id;
    //买家id；
    private Context mContext;

    private Guestvip guestvip;

    private TextView telTxt,modTxt,qiyeAccountTxt,danweiNameTxt,lianxiNameTxt,TelNumberTxt;

    private TextView qiyeTxt,danweiTxt,lianxirenTxt;

    private Effectstype effect;

    /**
     * Reused as the result intent handed to setResult after a successful submit.
     */
    private Intent intent=new Intent();
    //提交返回数据；
    private String code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去除标题栏；
        setContentView(R.layout.activity_apply_joining_trader);
        // Registers this screen in the shared activity list, so code holding that list can close
        // it together with the others; onDestroy takes it out again.
        MyApplication.listActivity.add(this);
        //总管理类中，位置注册当前活动；
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = this;

        // These are static fields on MainActivity, so they hold whatever that class last stored.
        accid= MainActivity.accid;
        accname=MainActivity.accname;
        epid=MainActivity.epid;
        epname=MainActivity.epname;
        key= SingatureUtil.getSingature(epid);

        buyaccid=getIntent().getStringExtra("buyaccid");

        // initView must run first, because MyTask's onPostExecute writes into the labels and
        // setListener attaches to the buttons it looks up.
        initView();
        //初始化参数；

        getGuestIdAndPosition();
        //获取卖家信息；

        setListener();
        //事件监听；
    }

    private void setListener(){
        backBtn.setOnClickListener(new MyClick());
        saveBtn.setOnClickListener(new MyClick());
        phoneBtn.setOnClickListener(new MyClick());
        // Caps the contact name at 15 characters. For example, pasting 20 characters shows the
        // toast and keeps only the first 15.
        guestnameTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                if(string.length()>15){
                    AppUtility.showToastMsg(mContext, "请输入少于15个字符");
                    string = string.substring(0, 15);
                    // setText fires onTextChanged again, but the text now has 15 characters, so
                    // the check fails and the recursion stops. setSelection moves the cursor back
                    // to the end, since setText resets it.
                    guestnameTxt.setText(string);
                    guestnameTxt.setSelection(string.length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The same truncation rule, with a limit of 12 characters for the phone field.
        guestplaceTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                if(string.length()>12){
                    AppUtility.showToastMsg(mContext, "请输入少于12个字符");
                    string = string.substring(0, 12);
                    guestplaceTxt.setText(string);
                    guestplaceTxt.setSelection(string.length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The same truncation rule, with a limit of 100 characters for the remark.
        remarkTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString();
                if(string.length()>100){
                    AppUtility.showToastMsg(mContext, "请输入少于100个字符");
                    string = string.substring(0, 100);
                    remarkTxt.setText(string);
                    remarkTxt.setSelection(string.length());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    private void initView(){
        backBtn=(ImageButton)findViewById(R.id.btn_back_gv_m);
        saveBtn=(Button)findViewById(R.id.btn_save_gv_m);
        phoneBtn=(Button)findViewById(R.id.btn_go_setting);
        guestnameTxt=(EditText)findViewById(R.id.tv_startTime_name);
        remarkTxt=(EditText)findViewById(R.id.edt_remark_gv_add);
        effect= Effectstype.Sidefill;
        guestplaceTxt=(EditText)findViewById(R.id.edt_name_gv_aa);
        modTxt=(TextView)findViewById(R.id.tv_tonghua1);
        qiyeAccountTxt=(TextView)findViewById(R.id.edt_name_qiye);
        danweiNameTxt=(TextView)findViewById(R.id.edt_name_dawei);
        lianxiNameTxt=(TextView)findViewById(R.id.edt_name_lianxiren);
        TelNumberTxt=(TextView)findViewById(R.id.edt_name_tel);

        // The contact name defaults to the operator name and the phone defaults to
        // MainActivity.tel. The user may edit both before submitting.
        guestnameTxt.setText(MainActivity.epname);
        //联系人默认显示：企业人员；
        guestplaceTxt.setText(MainActivity.tel);

        qiyeTxt=(TextView)findViewById(R.id.call_add);
        danweiTxt=(TextView)findViewById(R.id.call_danwei);
        lianxirenTxt=(TextView)findViewById(R.id.call_lianxiren);
        telTxt=(TextView)findViewById(R.id.call_tel);


    }


    private void getGuestIdAndPosition(){
        new MyTask().execute();
    }
    /**
     * doInBackground runs off the main thread and returns a Guestvip, or null on any failure.
     * onPostExecute then runs on the UI thread and fills the labels.
     */
    class MyTask extends AsyncTask<String, List<String>, Guestvip>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Guestvip result) {
            super.onPostExecute(result);
            //请求失败时没有数据；
            if(result==null){
                return;
            }
            // Each label is set to the field's value, or cleared when the field is empty, so no
            // text from an earlier state remains.
            if(!TextUtils.isEmpty(result.getName())){
                //卖家姓名；
                qiyeAccountTxt.setText(result.getName());
            }else {
                qiyeAccountTxt.setText("");
            }
            if(!TextUtils.isEmpty(result.getType())){
                danweiNameTxt.setText(result.getType());
            }else{
                danweiNameTxt.setText("");
            }
            if(!TextUtils.isEmpty(result.getCarnumber())){
                //  联系人；
                lianxiNameTxt.setText(result.getCarnumber());
            }else {
                lianxiNameTxt.setText("");
            }
            if(!TextUtils.isEmpty(result.getPhonenumber())){
                //  电话；
                TelNumberTxt.setText(result.getPhonenumber());
            }else {
                TelNumberTxt.setText("");
            }




        }

        @Override
        protected Guestvip doInBackground(String... params) {
            String url = Constants.HOST_NEW_JAVA + "action=" + "getaccregbyid";
            //联网方法；
            try {

                JSONObject jsonObject=new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("accid", buyaccid);
                jsonObject.put("fieldlist","accid,accname,company,linkman,tel");
                // The action name is passed to doPostBuy, and the reply string is parsed as a JSON
                // object.
                String jsonString= HttpUtils.doPostBuy("getaccregbyid", jsonObject, 0);

                JSONObject object=new JSONObject(jsonString);
                //判断有错误没；
                if(!object.has("syserror")){
                    //正常值
                    String total=object.getString("total");
                    JSONArray array = object.getJSONArray("rows");
                    // total is compared as a string. A count of "0" or "2" both return null. With
                    // several rows, the loop would keep only the last one.
                    if (total.equals("1")) {
                        //一个一个解析数据；
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            //具体数据；
                            id = obj.getString("ACCID");
                            omname = obj.getString("ACCNAME");
                            phone = obj.getString("TEL");
                            vtname = obj.getString("COMPANY");
                            address = obj.getString("LINKMAN");
                            // Besides building the Guestvip, these assignments set the activity
                            // fields phone and omname from this background thread. The click
                            // handlers read them later on the UI thread.
                            remarkTo = obj.getString("REGDATE0");

                            guestvip=new Guestvip(id,omname,phone,vtname,address,remarkTo);

                        }

                        return guestvip;
                    } else {
                        //没有数据
                        return null;
                    }
                } else {
                    //弹出网络请求错误框
                    final String syserror = object.getString("syserror");
                    //分离错误数据

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //用dialog显示错误；
                            ShowDialog.showPromptDialog(ApplyJoiningTraderActivity.this, accid, accname, syserror);
                        }
                    });
                }
            } catch (Exception e) {
                // Any exception lands here, whether network, JSON parsing or a missing key, and
                // shows the connection toast.
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ApplyJoiningTraderActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }



    class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // These are three independent checks, each comparing the clicked view against one
            // button's id.
            if(v.getId()==backBtn.getId()){
                finish();
                // Calling overridePendingTransition right after finish applies the slide-out
                // animation to this close.
                overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            }

            if(v.getId()==phoneBtn.getId()){

                // phone is only set after MyTask has loaded the seller, so tapping before that
                // shows this toast.
                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(getApplicationContext(), "电话为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                final NiftyDialogBuilder dialogBuilder=NiftyDialogBuilder.getInstance(ApplyJoiningTraderActivity.this);
                dialogBuilder
                        .withTitle("提示")
                        .withTitleColor("#FFFFFFFF")
                        .withMessage("确定要拨打电话？")
                        .withMessageColor("#FFFFFFFF")
                        .withDialogColor("#23b9cb")
                        .isCancelableOnTouchOutside(true)
                        .withDuration(900)
                        .withEffect(effect)
                        .withButton1Text("确定")
                        .withButton2Text("取消")
                        .setButton1Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogBuilder.dismiss();
                                //电话弹框；
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                                startActivity(intent);
                            }
                        })
                        .setButton2Click(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击事件；
                                dialogBuilder.dismiss();

                            }
                        })
                        .show();


            }

            if(v.getId() == saveBtn.getId()){
                //点击提交按钮；
                guestname = guestnameTxt.getText().toString();
                guestplace = guestplaceTxt.getText().toString();
                remark=remarkTxt.getText().toString().trim();


                // The checks run in order: name, then phone, then whether the seller record has
                // been loaded. Only the first failure is reported.
                if(guestname.equals("")){
                    Toast.makeText(getApplicationContext(), "请确保姓名不能为空", Toast.LENGTH_SHORT).show();
                }else if(guestplace.equals("")){
                    Toast.makeText(getApplicationContext(), "请确保电话不能为空", Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(omname)){
                    Toast.makeText(getApplicationContext(), "卖家信息未获取", Toast.LENGTH_SHORT).show();
                }else {
                    // The request runs on a new thread, because Android forbids network access on
                    // the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog-creating runnable is queued on the UI thread before any
                            // of the later dismiss runnables, so dialog is already assigned when
                            // they run.
                            showProgressBar();
                            String url = Constants.HOST_NEW_JAVA + "action=" + "addmyselleracclink";
                            //联网方法；
                            try {
                                JSONObject json = new JSONObject();
                                json.put("flyang", "20150107");
                                // The current account is sent as the buyer and the seller is
                                // identified by its loaded name, omname.
                                json.put("buyaccid", accid);//买家账户；
                                json.put("sellaccname", omname);//卖家
                                json.put("lastop", epname);//操作人；
                                json.put("linkman", guestname);   //联系人
                                json.put("tel", guestplace);
                                json.put("request", remarkTxt.getText().toString());
                                String jsonString = HttpUtils.doPostBuy("addmyselleracclink", json, 0);
                                JSONObject object = new JSONObject(jsonString);
                                if (object.has("syserror")) {
                                    //判断有错误没
                                    final String syserror = object.getString("syserror");
                                    //分离错误数据
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dialog.dismiss();
                                            ShowDialog.showPromptDialog(ApplyJoiningTraderActivity.this, accid, accname, syserror);
                                        }
                                    });

                                }else{
                                    //没错误分离正确值
                                     code = object.getString("result");
                                    final String msg = object.getString("msg");

                                    //判断得到code值
                                    if(code.equals("1")) {//code=1,成功
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(ApplyJoiningTraderActivity.this, "申请成功，请等待回复", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();
                                                Bundle  bundle=new Bundle();
                                                bundle.putString("Text","等待审核");
                                                intent.putExtras(bundle);
                                                // The caller receives result code 144 and a "Text"
                                                // extra holding the pending-review label.
                                                setResult(144,intent);
                                                finish();
                                                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                                            }
                                        });
                                    }
                                    else{
                                        //失败时显示msg
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Toast.makeText(ApplyJoiningTraderActivity.this, msg, Toast.LENGTH_LONG).show();
                                                dialog.dismiss();
                                            }
                                        });

                                    }


                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.dismiss();
                                        Toast.makeText(ApplyJoiningTraderActivity.this, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();

                }

            }


        }
    }

    @Override
    protected void onDestroy() {
        // Removes the entry that onCreate added, so the shared list stops holding this destroyed
        // screen.
        MyApplication.listActivity.remove(this);
        super.onDestroy();
    }

    //显示进度对话框;
    public void showProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new loading dialog and replaces the field, so only the latest
                // one can be dismissed through it.
                dialog = LoadingDialog.getLoadingDialog(ApplyJoiningTraderActivity.this);
                dialog.show();
            }
        });
    }




}
