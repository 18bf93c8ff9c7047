/*
 * Sends one note to the server's addbackprint request so that print port prtid prints it, and
 * shows the reply. The constructor stores the note; sendDataToBgPrinter starts a task that posts
 * it off the UI thread with the current operator, then shows a syserror dialog, the msg toast or a
 * network warning.
 */
package com.calsatro.skydstore.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.calsatro.skydstore.activity.MainActivity;

import org.json.JSONObject;

/**
 * 后台打印：把单据交给服务器(addbackprint)，由指定的打印端口 prtid 打印
 */
public class BgPrintUtil {

	private Context context;
	private int progid;		//单据类型
	private String noteno;	//单据号
	private String prtid;	//打印端口
	private String houseid;	//店铺

	public BgPrintUtil(Context context, int progid, String noteno, String prtid, String houseid) {
		this.context = context;
		this.progid = progid;
		this.noteno = noteno;
		this.prtid = prtid;
		this.houseid = houseid;
	}

	/**
	 * 发送后台打印请求，结果以提示显示
	 */
	public void sendDataToBgPrinter() {
		new BgPrintTask().execute();
	}

	private class BgPrintTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("progid", progid);
				jsonObject.put("houseid", houseid);
				jsonObject.put("noteno", noteno);
				jsonObject.put("prtid", prtid);
				jsonObject.put("lastop", MainActivity.epname);
				// Any exception while building or posting returns null rather than escaping the
				// worker thread.
				return HttpUtils.doPost("addbackprint", jsonObject, 0);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				JSONObject json = new JSONObject(response);
				if (json.has("syserror")) {
					// The cast needs context to be an Activity whenever the server can answer with
					// syserror.
					ShowDialog.showPromptDialog((Activity) context, MainActivity.accid,
							MainActivity.accname, json.getString("syserror"));
				} else {
					Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(context, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
