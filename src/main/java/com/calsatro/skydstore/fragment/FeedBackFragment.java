/*
 * A form that sends a suggestion and a contact number to the "adduserback" service. The phone
 * field is prefilled from `MainActivity.tel`. `sendSuggest` requires both fields to be non-empty,
 * posts them on a background thread and reports the result on the UI thread. On success it asks
 * the host `FeedBackInfoActivity` to change its title's right-hand choice.
 */
package com.calsatro.skydstore.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.activity.FeedBackInfoActivity;
import com.calsatro.skydstore.activity.MainActivity;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONObject;

/**
 * @method 意见反馈
 *
 */
public class FeedBackFragment extends Fragment implements View.OnClickListener {
	private View view;
	private String accid;
	private String accname;
	private String epid;
	private EditText et_suggest;
	private EditText et_mobile;
	private Button btn_send;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once per fragment instance and reused on later calls.
		if(view==null){
			view=inflater.inflate(R.layout.activity_feedback, null);
		}
		// The view is looked up and listeners are bound only when it has no parent. A cached view
		// that is still attached is only detached.
		ViewGroup p=(ViewGroup) view.getParent();
		if(p!=null){
			p.removeView(view);
		}else{
			initView();
			setListener();
		}
		return view;
	}
	
	private void initView() {
		accid=MainActivity.accid;
		accname=MainActivity.accname;
		epid=MainActivity.epid;
		et_suggest=(EditText) view.findViewById(R.id.et_suggest);
		btn_send=(Button) view.findViewById(R.id.btn_sendSuggest);
		et_mobile=(EditText) view.findViewById(R.id.et_suggest_mobile);
		et_mobile.setText(MainActivity.tel);
		
	}
	
	private void setListener() {
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.btn_sendSuggest:
			sendSuggest();
			break;
		default:
			break;
		}
	}

	/**
	 * 发送我的宝贵建议
	 */
	private void sendSuggest() {
		// All spaces are removed, not just trimmed, so "138 0000" is sent as "1380000".
		final String suggest=et_suggest.getText().toString().trim().replace(" ", "");
		final String mobile=et_mobile.getText().toString().trim().replace(" ", "");
		// The suggestion is checked before the mobile number, so only one reminder toast shows at
		// a time.
		if(TextUtils.isEmpty(suggest)){
			Toast.makeText(getActivity(), "亲，你忘了填写建议内容了....", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(mobile)){
			Toast.makeText(getActivity(), "亲，你忘了留下联系方式了....", Toast.LENGTH_SHORT).show();
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("flyang","20150107");
						jsonObject.put("content", suggest);
						jsonObject.put("tel", mobile);
						if(!TextUtils.isEmpty(epid)){
							jsonObject.put("epid", epid);
						}
						String response=HttpUtils.doPost("adduserback", jsonObject,0);
						JSONObject json=new JSONObject(response);
						// A reply is treated as a server error if its JSON text contains
						// "syserror" anywhere.
						if(json.toString().contains("syserror")){
							final String syserror=json.getString("syserror");
							final Activity activity = getActivity();
							if (activity != null) activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									ShowDialog.showPromptDialog(activity, accid, accname, syserror);
								}
							});
						}else{
							int i=json.getInt("result");
							// Only a result of 1 counts as success; any other value shows the
							// server's "msg".
							if(i==1){
								final Activity activity = getActivity();
								if (activity != null) activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										((FeedBackInfoActivity) activity).setTitleRightChoice();
										Toast.makeText(activity, "感谢您的宝贵建议", Toast.LENGTH_SHORT).show();
									}
								});
							}else{
								final String msg=json.getString("msg");
								final Activity activity = getActivity();
								if (activity != null) activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										Toast.makeText(activity, msg , Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					
					} catch (Exception e) {
					// Any exception, including bad JSON or a missing key, ends here and shows the
					// network toast.
					e.printStackTrace();
					
					final Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
							
						@Override
						public void run() {
							Toast.makeText(activity, "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
						}
					});
					}
				}
			}).start();
		}
		
	}

}
