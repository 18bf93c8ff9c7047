/*
 * Shows one app-wide, non-cancelable prompt dialog held in a static field, so repeated calls reuse
 * a single dialog rather than stacking new ones. Its only button does one of two things. When the
 * message contains 未授权 it just closes the dialog. Otherwise it opens LoginActivity and finishes
 * every activity in MyApplication.listActivity and then the caller.
 */
package com.calsatro.skydstore.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.LoginActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.application.MyApplication;

import java.util.Iterator;

public class ShowDialog {
    /**
     * Holds the dialog, and with it its owner activity, between calls. It is set back to null
     * whenever the button closes the dialog.
     */
    private static Dialog dialog = null;

    //提示框
    public static void showPromptDialog(final Activity activity,final String accid,final String accname,final String message) {
        // An existing dialog is discarded when it belongs to another activity or is hidden. It is
        // dismissed only while showing and while its owner is not destroyed, which avoids touching
        // a dead activity's window. A second call from the same activity while the dialog shows
        // changes nothing, even with a different message.
        if (dialog != null && (dialog.getOwnerActivity() != activity || !dialog.isShowing())) {
            if (dialog.isShowing() && !dialog.getOwnerActivity().isDestroyed()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.setOwnerActivity(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_prompt);
            TextView mTextView = (TextView) dialog.findViewById(R.id.tv_custom_prompt_title);
            // A null message keeps the layout's own title text.
            if(message != null){
                mTextView.setText(message);
            }
            Button mButton = (Button) dialog.findViewById(R.id.btn_custom_prompt_sure);
            mButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (message != null && message.contains("未授权")) {
                        dialog.dismiss();
                        dialog = null;
                    } else {
                        // A null message also lands here. The login screen is started before the
                        // activity stack is finished, and its extras come from MainActivity's
                        // static fields.
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.putExtra("accid", MainActivity.accid);
                        intent.putExtra("accname", MainActivity.accname);
                        activity.startActivity(intent);
                        for (Iterator<Activity> it = MyApplication.listActivity.iterator(); it.hasNext(); ) {
                            Activity activity1 = it.next();
                            activity1.finish();
                        }
                        activity.finish();
                        dialog.cancel();
                        dialog = null;
                    }
                }
            });
            // With back presses and outside touches disabled, the button is the only way to close
            // the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else if (!dialog.isShowing()) {
            dialog.show();
        }
    }
}
