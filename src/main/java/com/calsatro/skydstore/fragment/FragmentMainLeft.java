package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.AboutActivity;
import com.calsatro.skydstore.activity.AccountChargeActivity;
import com.calsatro.skydstore.activity.Buy.returnBuy.RecommendActivity;
import com.calsatro.skydstore.activity.CsoptionsActivity;
import com.calsatro.skydstore.activity.FeedBackInfoActivity;
import com.calsatro.skydstore.activity.LoginActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.activity.MemberManageActivity;
import com.calsatro.skydstore.activity.MybuyActivity;
import com.calsatro.skydstore.activity.MysellActivity;
import com.calsatro.skydstore.activity.OrderMonitorActivity;
import com.calsatro.skydstore.activity.RelativeUnitActivity;
import com.calsatro.skydstore.activity.SelectPicActivity;
import com.calsatro.skydstore.activity.SysInfoActivity;
import com.calsatro.skydstore.activity.SysNoticeActivity;
import com.calsatro.skydstore.activity.UserInfoModiAcitivity;
import com.calsatro.skydstore.activity.UserLoansActivity;
import com.calsatro.skydstore.application.MyApplication;
import com.calsatro.skydstore.base.BaseDialog;
import com.calsatro.skydstore.bill.activity.AccountBookActivity;
import com.calsatro.skydstore.httpUtil.HttpUtilRetrofit;
import com.calsatro.skydstore.httpUtil.httpinterface.HttpResult;
import com.calsatro.skydstore.shoppingmall.activity.BuyersMallActivity;
import com.calsatro.skydstore.utils.ArithUtils;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.PrefUtility;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;
import com.calsatro.skydstore.utils.ToastUtils;
import com.calsatro.skydstore.utils.VersionUtil;
import com.calsatro.skydstore.view.RoundAngleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMainLeft extends Fragment implements View.OnClickListener {
    private ProgressDialog pd;
    private View view;
    private DrawerLayout mDrawerLayout;
    private RoundAngleImageView iv_logo;
    private Intent it;
    private Button btn_safe_quit, btn_modi_users;
    private String accid, accname, epid, epname = "Demo Store Mobile",
            levelname, levelid, gLevelid;
    private TextView tv_username, tv_levelname, tv_sysnotice_unreadMsg, tv_wldw_unreadMsg, tv_hysc_unreadMsg, tv_vipnum_unreadMsg
            , tv_version;
    private Bitmap mBitmap;
    private LinearLayout llyt_about, llyt_advise, llyt_sysnotice,
            llyt_recommend, llyt_version, llyt_user_info, llyt_cgsc,
            llyt_accname, llyt_csoption, llyt_recharge, llyt_unit,
            llyt_yggl, llyt_hygl, llyt_order_meet, llyt_online_house,
            llyt_scht, llyt_wddk, llyt_balance;

    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_left_menu2, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mRegisterReceiver();
        initView();
        setListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, because the value may have changed while another screen was in
        // front. Empty or zero hides the badge.
        String newvipnum = MainActivity.vipnum;
        if (!TextUtils.isEmpty(newvipnum)) {
            int vipnumUnread = Integer.parseInt(newvipnum);
            if (vipnumUnread > 0) {
                tv_vipnum_unreadMsg.setText(vipnumUnread + "");
                tv_vipnum_unreadMsg.setVisibility(View.VISIBLE);
            } else {
                tv_vipnum_unreadMsg.setVisibility(View.GONE);
            }
        } else {
            tv_vipnum_unreadMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
    }

    private void initView() {
        tv_version = (TextView) view.findViewById(R.id
                .tv_left_version);
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(
                R.id.drawer_layout);
        iv_logo = (RoundAngleImageView) view
                .findViewById(R.id.iv_leftmenu_logo);
        btn_safe_quit = (Button) view.findViewById(R.id.menu_safe_quit);
        btn_modi_users = (Button) view.findViewById(R.id.menu_modi_user);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        tv_levelname = (TextView) view.findViewById(R.id.tv_levelname);
        // getView() returns the view from onCreateView at this point, so these lookups use the
        // same tree as view.findViewById.
        tv_sysnotice_unreadMsg = (TextView) getView().findViewById(R.id.tv_sysnotice_unreadMsg);
        tv_vipnum_unreadMsg = (TextView) getView().findViewById(R.id.tv_vipnum_unreadMsg);
        tv_wldw_unreadMsg = (TextView) getView().findViewById(R.id.tv_wldw_unreadMsg);
        tv_hysc_unreadMsg = (TextView) getView().findViewById(R.id.tv_hysc_unreadMsg);
        // Nothing in this class shows this badge again.
        tv_hysc_unreadMsg.setVisibility(View.GONE);
        llyt_user_info = (LinearLayout) view.findViewById(R.id.linear_user_info);

        // 推荐
        llyt_recommend = (LinearLayout) view.findViewById(R.id.linear21);
        // 意见反馈
        llyt_advise = (LinearLayout) view.findViewById(R.id.linear22);
        // 系统通知
        llyt_sysnotice = (LinearLayout) view.findViewById(R.id.linear23);
        // 版本更新
        llyt_version = (LinearLayout) view.findViewById(R.id.linear24);
        // 关于
        llyt_about = (LinearLayout) view.findViewById(R.id.linear25);
        // 客服热线
        llyt_csoption = (LinearLayout) view.findViewById(R.id.linear26);
        // 充值
        llyt_recharge = (LinearLayout) view.findViewById(R.id.linear27);
        // 账户信息
        llyt_accname = (LinearLayout) view.findViewById(R.id.linear28);
        // 账户余额
        llyt_balance = (LinearLayout) view.findViewById(R.id.linear17);
        // 员工管理
        llyt_yggl = (LinearLayout) view.findViewById(R.id.linear13);
        // 会员管理
        llyt_hygl = (LinearLayout) view.findViewById(R.id.linear14);
        // 订单过程管理监控
        llyt_order_meet = (LinearLayout) view.findViewById(R.id.linear15);
        // 网络在线
        llyt_online_house = (LinearLayout) view.findViewById(R.id.linear16);
        // 商家联盟
        llyt_unit = (LinearLayout) view.findViewById(R.id.linear31);
        // 采购商城
        llyt_cgsc = (LinearLayout) view.findViewById(R.id.linear32);
        // 商户通
        llyt_scht = (LinearLayout) view.findViewById(R.id.linear33);
        // 我的贷款
        llyt_wddk = (LinearLayout) view.findViewById(R.id.linear51);

        accid = MainActivity.accid;
        accname = MainActivity.accname;
        epid = MainActivity.epid;
        epname = MainActivity.epname;
        levelname = MainActivity.levelname;
        levelid = MainActivity.levelid;
        gLevelid = MainActivity.gLevelid;

        tv_username.setText(epname);
        tv_levelname.setText("(" + levelname + ")");
        PrefUtility.put("accname", accname);
        // levelid is never null from here on, so the role checks in onClick can call equals on it.
        // An empty value matches no role code and gets the refusal toast.
        if (levelid == null) {
            levelid = "";
        }

        // Loads the 80x80 variant by appending a suffix to the name. For example, "abc" loads
        // "abc_80x80-m2.png". With no name, the layout's default image stays.
        String imageName = MainActivity.imageName;
        if (!TextUtils.isEmpty(imageName)) {
            Glide.with(getActivity()).
                    load(Constants.IMAGE_HOST + imageName + "_80x80-m2.png")
                    .crossFade().into(iv_logo);
        }
    }

    private void setListener() {
        btn_safe_quit.setOnClickListener(this);
        btn_modi_users.setOnClickListener(this);
        llyt_user_info.setOnClickListener(this);
        llyt_recommend.setOnClickListener(this);
        llyt_about.setOnClickListener(this);
        llyt_advise.setOnClickListener(this);
        llyt_sysnotice.setOnClickListener(this);
        llyt_version.setOnClickListener(this);
        llyt_csoption.setOnClickListener(this);
        llyt_recharge.setOnClickListener(this);
        llyt_accname.setOnClickListener(this);
        llyt_balance.setOnClickListener(this);
        llyt_yggl.setOnClickListener(this);
        llyt_hygl.setOnClickListener(this);
        llyt_order_meet.setOnClickListener(this);
        iv_logo.setOnClickListener(this);
        llyt_online_house.setOnClickListener(this);
        llyt_unit.setOnClickListener(this);
        llyt_cgsc.setOnClickListener(this);
        llyt_scht.setOnClickListener(this);
        llyt_wddk.setOnClickListener(this);
        view.findViewById(R.id.linear11).setOnClickListener(this);
        view.findViewById(R.id.linear12).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.linear22:
                // 意见反馈
                Intent it = new Intent(getActivity(), FeedBackInfoActivity.class);
                startActivity(it);
                break;
            case R.id.linear11:
                // The demo account is recognised by accname "skydemo" or accid "1000". Those
                // accounts get the toast instead of the feature.
                if (accname.equals("skydemo") || "1000".equals(accid)) {
                    Toast.makeText(getActivity(), "演示账户无此功能，请注册后使用！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Only levelid "4" or "0" opens this screen. The next two role-gated items
                    // also accept "5".
                    if (levelid.equals("4") || levelid.equals("0")) {
                        it = new Intent(getActivity(), MybuyActivity.class);
                        startActivity(it);
                    } else {
                        Toast.makeText(getActivity(), "只有经理和系统管理员角色才能使用此功能！",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.linear12:
                if (accname.equals("skydemo") || "1000".equals(accid)) {
                    Toast.makeText(getActivity(), "演示账户无此功能，请注册后使用！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (levelid.equals("4") || levelid.equals("0") || levelid.equals("5")) {
                        it = new Intent(getActivity(), MysellActivity.class);
                        startActivity(it);
                    } else {
                        Toast.makeText(getActivity(), "只有经理,老板,系统管理员角色才能使用此功能！",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.iv_leftmenu_logo:
                it = new Intent(getActivity(), SelectPicActivity.class);
                it.putExtra("isHeadpic", true);
                // isHeadpic tells the picker this is the avatar. A cropped result comes back with
                // result code 12.
                startActivityForResult(it, 0);
                break;
            case R.id.linear_user_info:
                it = new Intent(getActivity(), UserInfoModiAcitivity.class);
                startActivityForResult(it, 0);
                break;
            case R.id.linear28:
                // 账户信息
                it = new Intent(getActivity(), SysInfoActivity.class);
                startActivity(it);
                break;
            case R.id.linear26:
                it = new Intent(getActivity(), CsoptionsActivity.class);
                startActivity(it);
                break;
            case R.id.linear23:
                // 系统通知
                it = new Intent(getActivity(), SysNoticeActivity.class);
                startActivity(it);
                break;
            case R.id.linear13:
                it = new Intent(getActivity(), AccountBookActivity.class);
                startActivity(it);
                break;
            case R.id.linear31:
                // 商家联盟
                if (accname.equals("skydemo") || "1000".equals(accid)) {
                    Toast.makeText(getActivity(), "演示账户无此功能，请注册后使用！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (levelid.equals("4") || levelid.equals("0") || levelid.equals("5")) {
                        it = new Intent(getActivity(), RelativeUnitActivity.class);
                        startActivity(it);
                    } else {
                        Toast.makeText(getActivity(), "只有经理,老板,系统管理员角色才能使用此功能！",
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.linear33:
                // 商户通
                if ('0' == MainActivity.accpublic.charAt(5)) {
                    Toast.makeText(getActivity(),
                            "该功能未经授权，请联系示例科技：400-555-0100", Toast.LENGTH_LONG)
                            .show();
                } else if (accname.equals("skydemo") || "1000".equals(accid)) {
                    Toast.makeText(getActivity(), "演示账户无此功能，请注册后使用！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    checkShopProcess();
                }
                break;
            case R.id.linear14:
                it = new Intent(getActivity(), MemberManageActivity.class);
                startActivity(it);
                break;
            case R.id.linear25:
                it = new Intent(getActivity(), AboutActivity.class);
                startActivity(it);
                break;
            case R.id.linear15:
                // 订单过程管理监控
                if ('0' == MainActivity.accpublic.charAt(4)) {
                    Toast.makeText(getActivity(),
                            "该功能未经授权，请联系示例科技：400-555-0100", Toast.LENGTH_LONG)
                            .show();
                } else if (accname.equals("skydemo") || "1000".equals(accid)) {
                    Toast.makeText(getActivity(), "演示账户无此功能，请注册后使用！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    it = new Intent(getActivity(), OrderMonitorActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.linear24:
                try {
                    // A missing package name is only logged, and no toast appears.
                    String version = VersionUtil.getVersionName(getActivity());
                    Toast.makeText(getActivity(), "当前版本：" + version, Toast.LENGTH_SHORT).show();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear17:
                if (accname.equals("skydemo") || "1000".equals(accid)) {
                    Toast.makeText(getActivity(), "演示账户无此功能，请注册后使用！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    it = new Intent(getActivity(), AccountChargeActivity.class);
                    startActivityForResult(it, 0);
                }
                break;
            case R.id.linear27:
                // 充值
                BaseDialog.Builder builder = new BaseDialog.Builder(getContext())
                        .setMessage("当前不支持充值操作，如有充值需要请联系客服：400-555-0100")
                        .setPositiveButton("联系客服", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_CALL places the call without a confirmation screen. It
                                // needs the CALL_PHONE permission.
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                                        + "400-555-0100"));
                                // Started from the dialog button, so a new task flag is set.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
                builder.create().show();
                break;
            case R.id.linear21:
                /**************推荐***************/
                it = new Intent(getActivity(), RecommendActivity.class);
                startActivity(it);
                break;
            case R.id.linear32:
                // 采购商城
                if (accname.equals("skydemo")
                        || "1000".equals(accid)) {
                    Toast.makeText(getActivity(), "演示账户无此功能，请注册后使用！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(getActivity(), BuyersMallActivity.class));
                }
                break;
            case R.id.linear51:
                if (accname.equals("skydemo") || "1000".equals(accid)) {
                    Toast.makeText(getActivity(), "演示账户无此功能，请注册后使用！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 我的贷款
                    it = new Intent(getActivity(), UserLoansActivity.class);
                    startActivity(it);
                }
                break;
            case R.id.menu_safe_quit:
                JPushInterface.stopPush(MyApplication.getInstance());
                if (!accid.equals("1000")) {
                    // commit() writes synchronously. That matters because System.exit(0) follows
                    // and would drop an apply() still pending. Account "1000" keeps its remembered
                    // password.
                    getActivity().getSharedPreferences("remenberpwd",
                            Context.MODE_PRIVATE).edit().clear().commit();
                }
                // Every activity tracked in MyApplication.listActivity is finished before the
                // process exits, so none is left to be restored.
                for (Activity activity : MyApplication.listActivity) {
                    activity.finish();
                }
                System.exit(0);
                getActivity().finish();
                break;
            case R.id.menu_modi_user:
                // Switching user also stops push and closes every tracked activity. Unlike quit,
                // it keeps the remembered-password preferences and passes the current accid and
                // accname to the login screen.
                JPushInterface.stopPush(MyApplication.getInstance());
                for (Activity activity : MyApplication.listActivity) {
                    activity.finish();
                }
                it = new Intent(getActivity(), LoginActivity.class);
                it.putExtra("accid", accid);
                it.putExtra("accname", accname);
                startActivity(it);
                getActivity().finish();
                break;

            default:
                break;
        }
    }

    /**
     * Asks the server about the shop process for the current accId. Only the error codes are
     * handled here.
     */
    private void checkShopProcess() {
        HashMap<String, String> map = new HashMap<>();
        map.put("accId", accid);
        HttpUtilRetrofit.exhPost(new HttpResult() {
            @Override
            public void onSuccess(String json) throws JSONException {
                JSONObject result = new JSONObject(json);

                int code = result.optInt("code", 0);
                switch (code) {
                    // Code 0 is a failure. The server's "msg" is shown, or "请求失败" when it is
                    // absent.
                    case 0:
                        onFailed(result.optString("msg", "请求失败"));
                        break;

                    // 402 means the authorisation was rejected, so the user is sent back to the
                    // login screen.
                    case 402:
                        ToastUtils.show("授权失败,请重新登录");
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        break;

                    case 403://未经许可访问的设备
                        ToastUtils.show("未经许可访问的设备");
                        break;

                    // Every other code, including a successful one, does nothing here.
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(String error) {
                ToastUtils.show(error);
            }
        }, map, "appShop/getAccShopProcess");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Dispatch is on resultCode, not requestCode, because every launch here uses request code
        // 0. Code 1 carries a new display name under "name", and code 12 carries a cropped image.
        switch (resultCode) {
            case 1:
                // This local shadows the epname field, so only the label changes. upload() still
                // sends the field's value as lastop.
                String epname = data.getStringExtra("name");
                tv_username.setText(epname);
                break;
            case 12:
                // A missing result intent for code 12 is logged and ignored before any extras are
                // read.
                if (data == null) {
                    Log.v("info", "CROP=NULL");
                    return;
                }
                Bundle bundle = data.getExtras();
                Log.v("info", "CROP=" + bundle.toString());
                // The cropped image is read back from the URI under MediaStore.EXTRA_OUTPUT. It is
                // shown at once, then uploaded from mBitmap.
                Uri uri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

                ContentResolver resolcer = getActivity().getContentResolver();
                try {
                    mBitmap = MediaStore.Images.Media.getBitmap(resolcer, uri);
                    iv_logo.setImageBitmap(mBitmap);
                    upload();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Registered on the host activity and paired with the unregister in onDestroyView. Both calls
     * must stay balanced, or the second unregister throws.
     */
    private void mRegisterReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
        filter.addAction("action.leftmenu.notification");
        filter.addAction("action.mybuydetail.deal");
        filter.addAction("action.sysnotice.deal");
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Runs on the main thread, so it updates the badge views directly. The badge counts come from
     * static fields on MainActivity, not from the intent.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Fires for any finished download system-wide. The path is fixed, so a file left there
            // from an earlier download is checked the same way before the installer opens.
            if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {
                String fileName = Environment.getExternalStorageDirectory()
                        .getPath();
                File apkFile = new File(fileName + "/Download/"
                        + "skydstore.apk");
                if (!isOwnPackageArchive(context, apkFile)) {
                    return;
                }
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_VIEW);
                intent1.setDataAndType(
                        Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
                // The receiver's context may not be an activity, so the install screen is started
                // in a new task.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            } else if (action.equals("action.leftmenu.notification")) {
                String sysnoticeUnread = MainActivity.sysnoticeUnread;
                String mybuyUnread = MainActivity.mybuyUnread;
                String mysellUnread = MainActivity.mysellUnread;
                String vipnum = MainActivity.vipnum;
                // A null count hides the badge. Any other value must parse as an integer, and the
                // badge shows only when the count is above zero.
                if (sysnoticeUnread != null) {
                    int noticeUnread = Integer.parseInt(sysnoticeUnread);
                    if (noticeUnread > 0) {
                        tv_sysnotice_unreadMsg.setText(noticeUnread + "");
                        tv_sysnotice_unreadMsg.setVisibility(View.VISIBLE);
                    } else {
                        tv_sysnotice_unreadMsg.setVisibility(View.GONE);
                    }
                } else {
                    tv_sysnotice_unreadMsg.setVisibility(View.GONE);
                }
                // Empty counts become "0" before they are added. For example, "3" and "" give 3,
                // so the badge shows "3".
                if (TextUtils.isEmpty(mybuyUnread)) {
                    mybuyUnread = "0";
                }
                if (TextUtils.isEmpty(mysellUnread)) {
                    mysellUnread = "0";
                }
                // The two counts share one badge. ArithUtils.add2 returns a string, which is
                // parsed back to an int for the comparison.
                int wldw_unread = Integer.parseInt(ArithUtils.add2(mybuyUnread, mysellUnread));
                if (wldw_unread > 0) {
                    tv_wldw_unreadMsg.setText(wldw_unread + "");
                    tv_wldw_unreadMsg.setVisibility(View.VISIBLE);
                } else {
                    tv_wldw_unreadMsg.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(vipnum)) {
                    int vipnumUnread = Integer.parseInt(vipnum);
                    if (vipnumUnread > 0) {
                        tv_vipnum_unreadMsg.setText(vipnumUnread + "");
                        tv_vipnum_unreadMsg.setVisibility(View.VISIBLE);
                    } else {
                        tv_vipnum_unreadMsg.setVisibility(View.GONE);
                    }
                } else {
                    tv_vipnum_unreadMsg.setVisibility(View.GONE);
                }
            } else if (action.equals("action.mybuydetail.deal")) {
                String mybuyUnread = MainActivity.mybuyUnread;
                String mysellUnread = MainActivity.mysellUnread;
                if (TextUtils.isEmpty(mybuyUnread)) {
                    mybuyUnread = "0";
                }
                if (TextUtils.isEmpty(mysellUnread)) {
                    mysellUnread = "0";
                }
                int wldw_unread = Integer.parseInt(ArithUtils.add2(mybuyUnread, mysellUnread));
                if (wldw_unread > 0) {
                    tv_wldw_unreadMsg.setText(wldw_unread + "");
                    tv_wldw_unreadMsg.setVisibility(View.VISIBLE);
                } else {
                    tv_wldw_unreadMsg.setVisibility(View.GONE);
                }
            } else if (action.equals("action.sysnotice.deal")) {
                String sysnoticeUnread = MainActivity.sysnoticeUnread;
                if (sysnoticeUnread != null) {
                    int noticeUnread = Integer.parseInt(sysnoticeUnread);
                    if (noticeUnread > 0) {
                        tv_sysnotice_unreadMsg.setText(noticeUnread + "");
                        tv_sysnotice_unreadMsg.setVisibility(View.VISIBLE);
                    } else {
                        tv_sysnotice_unreadMsg.setVisibility(View.GONE);
                    }
                } else {
                    tv_sysnotice_unreadMsg.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Accepts a downloaded APK only if it exists as a file, parses as a package archive with
     * signatures, has this app's package name, and is signed by exactly the installed app's signer
     * set. Any other case returns false and nothing is installed.
     */
    private boolean isOwnPackageArchive(Context context, File apkFile) {
        if (context == null || !apkFile.isFile()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(),
                PackageManager.GET_SIGNATURES);
        // A readable archive of some other package is rejected here, before the installed
        // signatures are looked up.
        if (archive == null || archive.signatures == null
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Comparing sets ignores signer order and duplicates. A second signer on either side
            // still makes the sets differ, so the archive is rejected.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows a non-cancelable progress dialog, then posts the current mBitmap from a worker thread.
     * All dialog and toast work is sent back with runOnUiThread.
     */
    private void upload() {
        pd = new ProgressDialog(getActivity());
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("正在上传...");
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            private String key;
            private ByteArrayOutputStream os;
            byte[] input;

            @Override
            public void run() {
                // 生成请求签名
                key = SingatureUtil.getSingature(MainActivity.epid);
                String str = Constants.HOST + "action=uploademployelogo"
                        + "&accid=" + accid + "&extname=jpeg" + "&lastop="
                        + Uri.encode(epname) + key;
                URI uri = URI.create(str);
                os = new ByteArrayOutputStream();
                // JPEG at quality 100, the maximum, so the image is compressed as little as this
                // format allows.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                input = os.toByteArray();
                // Base64.DEFAULT breaks lines every 76 characters. Newlines and spaces are
                // stripped so the form field holds one unbroken string.
                String base64String = Base64.encodeToString(input, Base64.DEFAULT)
                        .trim().replace(" ", "").replaceAll("\n", "");

                List<NameValuePair> formparams = new ArrayList<NameValuePair>();
                formparams.add(new BasicNameValuePair("TXT_base64string",
                        base64String));
                String string;
                try {
                    string = HttpUtils.post(uri, formparams);
                    JSONObject json = new JSONObject(string);
                    // A response containing "syserror" goes to the prompt dialog, and the progress
                    // dialog is closed.
                    if (json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                pd.cancel();
                                ShowDialog.showPromptDialog(activity, accid, accname, syserror);
                            }
                        });
                    } else {
                        final int i = json.getInt("result");
                        final String msg = json.getString("msg");
                        // Only result 1 counts as success. Every other value shows "upload
                        // failed".
                        if (i == 1) {
                            final Activity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    pd.setMessage("上传成功...");
                                    pd.cancel();
                                }
                            });

                        } else {
                            final Activity activity = getActivity();
                            if (activity != null) activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(activity, "上传失败",
                                            Toast.LENGTH_SHORT).show();
                                    pd.setMessage("上传失败...");
                                    pd.cancel();
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "您的网络不佳，请检查连接是否正常",
                                    Toast.LENGTH_SHORT).show();
                            pd.cancel();
                        }
                    });
                } finally {
                    // Closes the in-memory stream whether or not the post succeeded. os is still
                    // null if signing or building the URI threw first.
                    if (os != null) {
                        try {
                            os.flush();
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }


    /*获得网络在线信息*/
    private class GetOnlineTask extends AsyncTask<String, List<String>, Integer
            > {
        private Intent it;

        /**
         * Dismisses the shared loading dialog. Result 0 means no access to the online shop. Result
         * 3, set on syserror or an exception, shows nothing more here.
         */
        @Override
        protected void onPostExecute(Integer s) {
            super.onPostExecute(s);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (getActivity() == null) {
                return;
            }
            switch (s) {
                case 0:
                    Toast.makeText(getActivity(), "您没有登录线上店铺的权限！", Toast
                            .LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Called from the background thread. showProgressBar posts the dialog to the UI thread
            // itself.
            showProgressBar();
            int result = 0;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("flyang", "20150107");
                String response = HttpUtils.doPostBuy("getonlinehouse", jsonObject, 0);
                JSONObject json = new JSONObject(response);
                // A syserror reply is shown in a prompt dialog and reported as 3, apart from the
                // server's own result codes.
                if (json.has("syserror")) {
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity, "", "", syserror);
                        }
                    });
                    result = 3;
                } else {
                    result = json.getInt("result");
                    if (result == 1) {
                        // 属于网络在线店铺
                        String ONHOUSEID = json.getString("ONHOUSEID");
                        String GLEVELID = json.getString("GLEVELID");
                        String ONHOUSENAME = json.getString("ONHOUSENAME");
                        String XXX = json.getString("XXX").trim().replace(" ",
                                "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = 3;
            }

            return result;
        }

    }

    /**
     * Reuses one loading dialog for the fragment and creates it only on first use. Callers must
     * dismiss it through the same field.
     */
    public void showProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.show();
                } else {
                    dialog = LoadingDialog.getLoadingDialog(getActivity());
                    dialog.show();
                }
            }
        });
    }
}
