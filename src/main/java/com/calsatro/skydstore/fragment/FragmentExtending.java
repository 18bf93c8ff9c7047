/*
 * Shows a two-dimensional code image for the current account. On start, ImageInfoTask posts the
 * account and enterprise ids to the "gettwobarcode" action. When the reply's result is 1, its msg
 * is passed to MyTask. MyTask appends msg to TWO_DIMENSION_CODE_HOST, downloads the bytes and
 * shows the decoded bitmap in iv_extending, then makes the code's container visible. A syserror
 * reply, any other result, or an exception ends the chain, and the user sees a prompt or a toast.
 * The shared dialog field is shown by showProgressBar and dismissed by the tasks.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.Constants;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 扩展功能
 */
public class FragmentExtending extends Fragment{

    /**
     * Root view inflated in onCreateView; initView looks up the image and its container inside it,
     * so it must run after inflation.
     */
    private View view;

    private String epid;
    private String accid;
    private String accname;
    private String key;
    private ImageView iv_extending;
    private LinearLayout l_twobarcode;
    /**
     * Loading dialog shared by showProgressBar and the dismissal calls in both tasks. It is
     * created on first use and then reused.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied
        // against the container.
        view = inflater.inflate(R.layout.fragment_extending, null);

        initView();


        return  view;
    }

    @Override
    public void onStart() {
        super.onStart();
        /* 从服务器获取信息 */
       new ImageInfoTask().execute();

    }

    /* 初始化控件 */
    private void initView() {
        // The ids are read from static fields on MainActivity when the view is built. accid and
        // epid are later sent as they were at that moment.
        accname = MainActivity.accname;
        accid   = MainActivity.accid;
        epid    = MainActivity.epid;

        iv_extending = (ImageView) view.findViewById(R.id.iv_extending);
        l_twobarcode = (LinearLayout) view.findViewById(R.id.linear_extending);

    }

    /* 从服务器获取图片信息 */
    private void getImageCodefromServer() {
        // Plain-thread variant of the same request. Unlike ImageInfoTask, it shows the loading
        // dialog first, and each failure branch dismisses it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                try {
                    JSONObject jsonObject =new JSONObject();
                    jsonObject.put("flyang", "20150107");
                    jsonObject.put("accid", accid);
                    jsonObject.put("epid", epid);
                    String result = HttpUtils.doPost("gettwobarcode",jsonObject,0);
                    JSONObject json = new JSONObject(result);
                    // The serialized reply text is searched for "syserror". When present, the
                    // message goes to a prompt dialog and result and msg are not read.
                    if(json.toString().contains("syserror")) {
                        final String syserror = json.getString("syserror");
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                                ShowDialog.showPromptDialog(activity,accid,accname,syserror);
                            }
                        });
                        return;
                    }
                    int res = json.getInt("result");
                    final String msg = json.getString("msg");
                    // A result of 1 makes msg the path appended to TWO_DIMENSION_CODE_HOST. MyTask
                    // is started through runOnUiThread because an AsyncTask has to be executed
                    // from the main thread.
                    if(res == 1) {
                        //成功
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyTask myTask = new MyTask();
                                myTask.execute(msg);
                            }
                        });

                    }else{
                        //失败
                        final Activity activity = getActivity();
                        if (activity != null) activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,"获取图片失败",Toast.LENGTH_SHORT).show();
                                LoadingDialog.setLoadingDialogDismiss(dialog);
                            }
                        });
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"您的网络不佳，请检查连接是否正常" , Toast.LENGTH_SHORT).show();
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });

                    return ;
                }
            }
        }).start();
    }

    /**
     * Looks up the image path off the main thread and hands it to MyTask. It returns msg on
     * success and null on every other outcome.
     */
    private class ImageInfoTask extends AsyncTask<String,Void,String> {

        @Override
        protected void onPostExecute(String o) {
            super.onPostExecute(o);
            // null covers syserror, a result other than 1 and exceptions; doInBackground already
            // told the user, so only the dialog is dismissed here.
            if(o == null) {
                LoadingDialog.setLoadingDialogDismiss(dialog);
            }else{
                MyTask myTask = new MyTask();
                // onPostExecute runs on the main thread, so the download task can be started
                // directly.
                myTask.execute(o);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject jsonObject =new JSONObject();
                jsonObject.put("flyang", "20150107");
                jsonObject.put("accid", accid);
                jsonObject.put("epid", epid);
                String result = HttpUtils.doPost("gettwobarcode",jsonObject,0);
                JSONObject json = new JSONObject(result);
                if(json.toString().contains("syserror")) {
                    final String syserror = json.getString("syserror");
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ShowDialog.showPromptDialog(activity,accid,accname,syserror);
                        }
                    });
                    // Returning null after queuing the prompt keeps onPostExecute from starting a
                    // download.
                    return null;
                }
                int res = json.getInt("result");
                final String msg = json.getString("msg");
                if(res == 1) {
                    // Only a result of exactly 1 yields a path; any other value shows a toast and
                    // falls through to the final return null.
                    return msg;
                }else{
                    //失败
                    final Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"获取图片失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }catch (Exception e) {
                e.printStackTrace();
                final Activity activity = getActivity();
                if (activity != null) activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return null;
        }
    }

    /* 显示提示框 */
    private void showProgressBar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(getActivity());
                    dialog.show();
                }else if(!dialog.isShowing()){
                    dialog.show();
                }
            }
        });
    }


    /**
     * Downloads the image bytes in the background and displays them. A null result means the
     * download failed.
     */
    private class MyTask extends AsyncTask<String, Void, byte[]> {

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the activity check, so it is closed even when the
            // fragment has been detached.
            LoadingDialog.setLoadingDialogDismiss(dialog);
            if (getActivity() == null) {
                return;
            }
            if(result == null) {
                Toast.makeText(getActivity(),"获取二维图片失败,请重新进入!",Toast.LENGTH_SHORT).show();
            }else{

                // decodeByteArray gives null for bytes that are not an image, and
                // setImageBitmap(null) then leaves the view empty while the container is still
                // shown.
                Bitmap src = BitmapFactory.decodeByteArray(result, 0, result.length);
                iv_extending.setImageBitmap(src);
                l_twobarcode.setVisibility(View.VISIBLE);

            }
        }

        @Override
        protected byte[] doInBackground(String... msg) {
            String path = null;
            // msg[0] is the relative path from the "gettwobarcode" reply; for example a host
            // ending in "/" plus "a.png" forms the full URL.
            path = Constants.TWO_DIMENSION_CODE_HOST + msg[0];
            Log.v("info","......"+path);
            HttpURLConnection conn = null;
            InputStream inputStream = null;
            try {
                URL url = new URL(path);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                // Reads wait at most 8000 ms. No connect timeout is set, so the connection attempt
                // uses the platform default.
                conn.setReadTimeout(8000);

                //获取图片输入流，对其进行读取
                inputStream = conn.getInputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Copies the response in 1024-byte chunks until read returns -1 at end of stream.
                // The whole image is then held in memory as one array.
                while((len = inputStream.read(buffer)) != -1){
                    bos.write(buffer, 0, len);
                }
                bos.close();
                return bos.toByteArray();
            } catch (Exception e) {
                // Any failure, including a non-success HTTP status that makes getInputStream
                // throw, ends in the final return null.
                e.printStackTrace();
            } finally {
                // The stream is closed and the connection released on every path, including after
                // the early return of the bytes.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }
    }
}
