/*
 * Builds a modal loading dialog from a themed layout and dismisses it later, tolerating null or
 * hidden dialogs.
 */
package com.calsatro.skydstore.utils;

import android.app.Dialog;
import android.content.Context;

import com.calsatro.skydstore.R;

/**
 * 发送请求前加载框
 * */
public class LoadingDialog {
    /**
     * 获取网络请求时加载框
     * @param context
     * @return
     */
    public static Dialog getLoadingDialog(Context context){
        // A null context yields null, which setLoadingDialogDismiss accepts; the dialog is
        // returned unshown, so callers call show().
        if (context == null) {
            return null;
        }


        //先得到构造器
        Dialog mProgressDialog = new Dialog(context,R.style.dialog);

        //为弹出框设置布局
        mProgressDialog.getWindow().setContentView(R.layout.common_loading);
        // Back presses and outside touches cannot close it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);

        return mProgressDialog;
    }

    /**
     * 设置网络请求加载框消失
     * @param mProgressDialog
     */
    public static void setLoadingDialogDismiss(Dialog mProgressDialog){
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


}
