/*
 * Shows one supplier link request fetched by id, lets the user agree or disagree with an optional
 * reason, and posts the decision. onCreate takes the Acclink and list position from the intent,
 * then MyTask loads the record from "myselleracclinkbyid" and stores the sellaccid that save
 * needs. save posts to "addmyseller" on a plain thread. On result 1 it broadcasts
 * action.mybuydetail.deal with position and state, lowers MainActivity.mysellUnread, opens
 * MysellInfoActivity when state is "1", and finishes. The radio group keeps state at "1" or "2"
 * and starts on agree.
 */
package com.calsatro.skydstore.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Acclink;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;
import com.calsatro.skydstore.utils.SingatureUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also listens to the agree/disagree radio group.
 */
public class MysellApplyDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	private TextView tv_title,tv_request;
	private ImageButton imgBtn_back;
	private String accname,accid;
	private TextView tv_account,tv_company,tv_linkman,tv_mobile;
	private EditText et_refuse;
	private Button btn_save;
	private Dialog dialog;
	private String epname,epid,key;
	private RadioGroup rdg;
	private String state;
	/**
	 * acclinkId starts from the intent's Acclink; both are overwritten by MyTask, and sellaccid
	 * stays null until that load succeeds.
	 */
	private String acclinkId,sellaccid;
	/**
	 * List position echoed back in the broadcast so the list can drop that row; -1 if missing.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_detail);
		initView();
		setListener();
		
		MyTask task = new MyTask();
		task.execute();
	}
	private void initView(){
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname=MainActivity.epname;
		epid=MainActivity.epid;
		key = SingatureUtil.getSingature(epid);
		Intent it = getIntent();
		// Expects the Acclink extra put by MysellApplyActivity.onItemClick; only its id is read
		// here.
		Acclink acclink = (Acclink) it.getSerializableExtra("acclink");
		acclinkId = acclink.getId();
		position = it.getIntExtra("position", -1);
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("供应商申请详情");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_account=(TextView) findViewById(R.id.tv_mybuy_applydetail_account);
		tv_company=(TextView) findViewById(R.id.tv_mybuy_applydetail_company);
		tv_linkman=(TextView) findViewById(R.id.tv_mybuy_applydetail_linkman);
		tv_mobile=(TextView) findViewById(R.id.tv_mybuy_applydetail_mobile);
		tv_request=(TextView) findViewById(R.id.tv_mybuy_applydetail_request);
		et_refuse=(EditText) findViewById(R.id.et_mybuy_applydetail_refuse);
		rdg=(RadioGroup) findViewById(R.id.rbt_applydetail_rdg);
		btn_save=(Button) findViewById(R.id.btn_mybuy_applydetail_sure);
	}
	private void setListener(){
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		rdg.setOnCheckedChangeListener(this);
		// The listener is set first, so this check runs onCheckedChanged and sets state to "1"
		// before any save.
		rdg.check(R.id.rbt_applydetail_agree);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mybuy_applydetail_sure:
			save();
			break;
		case R.id.img_common_back_other:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other id leaves state unchanged.
		switch (checkedId) {
		case R.id.rbt_applydetail_agree:
			state="1";
			break;
		case R.id.rbt_applydetail_disagree:
			state="2";
			break;
		default:
			break;
		}
	}
	private void save(){
		// Removes every space, not only leading and trailing ones.
		final String refuse = et_refuse.getText().toString().trim().replace(" ", "");
		final String request = tv_request.getText().toString().trim().replace(" ", "");
		// request is read from the shown text, which MyTask fills with a sample when the record
		// has none.
		if(TextUtils.isEmpty(request)){
			Toast.makeText(this, "请填写申请内容！", Toast.LENGTH_SHORT).show();
		}else if(TextUtils.isEmpty(state)){
			Toast.makeText(this, "请选择同意还是不同意添加！", Toast.LENGTH_SHORT).show();
		}else{
			// The network call runs on a new thread; all UI work goes through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					showProgressBar();
					try {
						JSONObject jsonObject=new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("buyaccid", accid);
						jsonObject.put("sellaccid", sellaccid);
						jsonObject.put("refuse", refuse);
						// tag carries the decision: "1" for agree, "2" for disagree.
						jsonObject.put("tag", state);
						jsonObject.put("request", request);
						String response=HttpUtils.doPost("addmyseller", jsonObject, 0);
						JSONObject json=new JSONObject(response);
						if(json.toString().contains("syserror")){
							final String syserror=json.getString("syserror");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(MysellApplyDetailActivity.this, accid, accname, syserror);
								}
							});
						}else{
							int result=json.getInt("result");
							final String msg=json.getString("msg");
							// On success msg holds the id later passed to MysellInfoActivity.
							if(result==1){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(MysellApplyDetailActivity.this, "处理成功", Toast.LENGTH_SHORT).show();
									}
								});
								Intent it=new Intent();
								// MysellApplyActivity's receiver uses position and state to delete
								// the row and adjust its counters.
								it.setAction("action.mybuydetail.deal");
								it.putExtra("position", position);
								it.putExtra("state", state);
								
								// Example: an unread count of "3" becomes "2"; a non-numeric value
								// throws and is handled by the catch below.
								Integer unread = Integer.parseInt(MainActivity.mysellUnread);
								MainActivity.mysellUnread = (unread-1)+"";
								sendBroadcast(it);
								if(state.equals("1")){
									// The same intent, with its action and extras, is made
									// explicit so it opens MysellInfoActivity.
									it.setClass(MysellApplyDetailActivity.this, MysellInfoActivity.class);
									it.putExtra("isFromApply", true);
									it.putExtra("id", msg);
									startActivity(it);
								}
								// Finishes after success whether or not the info screen was
								// opened.
								finish();
							}else{
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(MysellApplyDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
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
								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	class MyTask extends AsyncTask<String, Void, Acclink> {

		@Override
		protected void onPostExecute(Acclink result) {
			super.onPostExecute(result);
			// The show runnable was queued before this callback, but an earlier load may already
			// have dismissed and cleared dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result leaves all fields empty.
			if(result!=null){
				tv_account.setText(result.getAccname());
				tv_company.setText(result.getCompany());
				tv_linkman.setText(result.getLinkman());
				tv_mobile.setText(result.getMobile());
				et_refuse.setText(result.getRefuse());
				String request=result.getRequest();
				// An empty request is shown as sample text, which also lets save pass its
				// empty-request check.
				if(request.equals("")||request==null){
					tv_request.setText("你好，我是XX服装店....");
				}else{
					tv_request.setText(request);
				}
			}
		}
		
		@Override
		protected Acclink doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				jsonObject.put("id", acclinkId);
				jsonObject.put("fieldlist","a.id,a.sellaccid,a.request,a.refuse,b.company,b.mobile,b.linkman");
				String response = HttpUtils.doPost(
						"myselleracclinkbyid", jsonObject,
						0);
				JSONObject json = new JSONObject(response);
				
				String mString=json.toString();
				if(mString.contains("syserror")){
					final String syserror=json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MysellApplyDetailActivity.this, accid, accname, syserror);
						}
					});
				}else{
					int total = json.getInt("total");
					// Exactly one row is expected; any other total shows a failure toast and
					// returns null.
					if(total==1){
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj=jsonArray.getJSONObject(0);
						acclinkId=obj.getString("ID");
						// Kept in the field because save sends it as sellaccid.
						sellaccid=obj.getString("SELLACCID");
						String sellaccname = obj.getString("SELLACCNAME");
						String company = obj.getString("COMPANY");
						String mobile = obj.getString("MOBILE");
						String linkman = obj.getString("LINKMAN");
						String request = obj.getString("REQUEST");
						String refuse = obj.getString("REFUSE");
						
						Acclink acclink=new Acclink();
						acclink.setAccname(sellaccname);
						acclink.setCompany(company);
						acclink.setLinkman(linkman);
						acclink.setMobile(mobile);
						acclink.setRequest(request);
						acclink.setRefuse(refuse);
						return acclink;
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MysellApplyDetailActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (final Exception e) {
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
	/**
	 * Creates a fresh dialog on every call and replaces the field, so only the latest dialog is
	 * dismissed later.
	 */
	public  void showProgressBar() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(MysellApplyDetailActivity.this);
				dialog.show();
			}
		});
		
	}	
}
