/*
 * Shows one buyer's request to link as a dealer and lets the seller agree or refuse it. On
 * creation, MyTask loads the request by id from "mybuyeracclinkbyid" and fills the read-only
 * views. Pressing save posts the decision to "addmybuyer" from a plain thread. On success it
 * broadcasts "action.mybuydetail.deal", lowers the shared unread counter in MainActivity, opens
 * MybuyInfoActivity when the request was agreed, and then closes. The loader and the saver share
 * buyaccid, state and the single loading dialog, and all UI work from background code is posted
 * through runOnUiThread.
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

public class MybuyApplyDetailActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private String accname;
	private String accid;
	private String epname;
	private String epid;
	private String key;

	private ImageButton imgBtn_back;
	private TextView tv_title;
	private Button btn_save;
	private TextView tv_account;
	private TextView tv_company;
	private TextView tv_linkman;
	private TextView tv_mobile;
	private TextView tv_request;
	private EditText et_refuse;
	private RadioGroup rdg;

	/**
	 * acclinkId starts as the id passed in the Intent and is replaced by the server's ID after a
	 * load; buyaccid is filled only by a successful load and is sent back when saving.
	 */
	private String acclinkId;
	private int position;
	private String buyaccid;
	/**
	 * Holds "1" for agree or "2" for refuse, as set by onCheckedChanged.
	 */
	private String state;

	/**
	 * A single loading dialog is shared by the load and the save; showProgressBar reuses it when
	 * it is non-null.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_apply_detail);

		// Views must be bound before listeners are attached, and the load starts last so its
		// results have views to fill.
		initView();
		setListener();
		new MyTask().execute();
	}

	private void initView() {
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		key = SingatureUtil.getSingature(epid);

		Intent it = getIntent();
		Acclink acclink = (Acclink) it.getSerializableExtra("acclink");
		acclinkId = acclink.getId();
		// Falls back to -1 when the caller passed no position; the value is only forwarded in the
		// result broadcast.
		position = it.getIntExtra("position", -1);

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("经销商申请详情");
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_account = (TextView) findViewById(R.id.tv_mybuy_applydetail_account);
		tv_company = (TextView) findViewById(R.id.tv_mybuy_applydetail_company);
		tv_linkman = (TextView) findViewById(R.id.tv_mybuy_applydetail_linkman);
		tv_mobile = (TextView) findViewById(R.id.tv_mybuy_applydetail_mobile);
		tv_request = (TextView) findViewById(R.id.tv_mybuy_applydetail_request);
		et_refuse = (EditText) findViewById(R.id.et_mybuy_applydetail_refuse);
		rdg = (RadioGroup) findViewById(R.id.rbt_applydetail_rdg);
		btn_save = (Button) findViewById(R.id.btn_mybuy_applydetail_sure);

	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		// The listener is attached before check() so that the default selection runs
		// onCheckedChanged, which starts state at "1" (agree).
		rdg.setOnCheckedChangeListener(this);
		rdg.check(R.id.rbt_applydetail_agree);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;
		case R.id.btn_mybuy_applydetail_sure:
			save();
			break;
		}
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rbt_applydetail_agree:
			state = "1"; // 同意
			break;

		case R.id.rbt_applydetail_disagree:
			state = "2"; // 拒绝
			break;
		}
	}
	private void save() {
		// Spaces are removed everywhere, not just at the ends, so "a b" is sent as "ab".
		final String refuse = et_refuse.getText().toString().trim().replace(" ", "");
		// Read from the TextView; the placeholder greeting set in onPostExecute is only a hint,
		// so an empty request stays empty.
		final String request = tv_request.getText().toString().trim().replace(" ", "");

		// Because the radio group is preset to agree, state is normally already set and this
		// prompt asking the user to choose agree or disagree is shown only if no case matched.
		if (TextUtils.isEmpty(state)) {
			Toast.makeText(this, "请选择同意还是不同意添加！", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					showProgressBar();

					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("sellaccid", accid);
						// buyaccid is available only after MyTask has parsed the detail, so the
						// save relies on the load having finished successfully.
						jsonObject.put("buyaccid", buyaccid);
						jsonObject.put("refuse", refuse);
						jsonObject.put("tag", state);
						jsonObject.put("request", request);

						String response = HttpUtils.doPost("addmybuyer",
								jsonObject, 0);
						JSONObject json = new JSONObject(response);
						// The whole response text is searched, so a "syserror" key anywhere routes
						// to the prompt dialog instead of reading result.
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(
											MybuyApplyDetailActivity.this,
											accid, accname, syserror);
								}
							});
						} else {
							int result = json.getInt("result");
							final String msg = json.getString("msg");
							// A result of 1 means success; for any other value the server's msg is
							// shown as a toast and the screen stays open.
							if (result == 1) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(
												MybuyApplyDetailActivity.this,
												"处理成功", Toast.LENGTH_SHORT)
												.show();
									}
								});
								// One Intent is built for the broadcast and then reused to start
								// the info screen, so that screen also receives position, state
								// and the action.
								Intent it = new Intent();
								it.setAction("action.mybuydetail.deal");
								it.putExtra("position", position);
								it.putExtra("state", state);

								// 未读的消息个数减1
								Integer unread = Integer.parseInt(MainActivity.mybuyUnread);
								MainActivity.mybuyUnread = (unread - 1) + "";
								sendBroadcast(it);

								// 如果已经同意，则打开经销商信息页面
								if (state.equals("1")) {
									it.setClass(MybuyApplyDetailActivity.this,
											MybuyInfoActivity.class);
									it.putExtra("isFromApply", true);
									// On agreement, the server's msg is passed on as the id of the
									// new dealer record.
									it.putExtra("id", msg);
									startActivity(it);
								}

								// finish runs for both agree and refuse, after any new screen has
								// been started.
								finish();
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog.setLoadingDialogDismiss(dialog);
										Toast.makeText(
												MybuyApplyDetailActivity.this,
												msg, Toast.LENGTH_SHORT).show();
									}
								});
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Any failure, including a parse error or a missing key, dismisses
								// the dialog and shows a poor-network message.
								LoadingDialog.setLoadingDialogDismiss(dialog);
								Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}
			}).start();
		}
	}
	/**
	 * 显示进度条
	 */
	public void showProgressBar() {
		// The dialog is created or shown on the UI thread because both callers run on background
		// threads.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (dialog != null) {
					dialog.show();
				} else {
					dialog = LoadingDialog.getLoadingDialog(MybuyApplyDetailActivity.this);
					dialog.show();
				}
			}
		});
	}
	/**
	 * Loads the request detail off the UI thread and returns null when the load fails, so
	 * onPostExecute then leaves the views unchanged.
	 */
	class MyTask extends AsyncTask<String, Void, Acclink> {

		@Override
		protected void onPostExecute(Acclink result) {
			super.onPostExecute(result);
			
			// The showProgressBar post from doInBackground runs before onPostExecute on the UI
			// thread, but an earlier load may already have dismissed and cleared dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			
			// The refusal text is pre-filled so an earlier reason can be edited and sent back.
			if (result != null) {
				tv_account.setText(result.getAccname());
				tv_company.setText(result.getCompany());
				tv_linkman.setText(result.getLinkman());
				tv_mobile.setText(result.getMobile());
				et_refuse.setText(result.getRefuse());
				String request = result.getRequest();
				if (TextUtils.isEmpty(request)) {
					tv_request.setText("");
					tv_request.setHint("你好，我是XX服装店....");
				} else {
					tv_request.setText(request);
				}
			}
		}

		@Override
		protected Acclink doInBackground(String... params) {
			showProgressBar();

			Acclink acclink = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				jsonObject.put("id", acclinkId);
				// Requests only these columns; the rows come back under upper-case keys such as ID
				// and BUYACCID.
				jsonObject
						.put("fieldlist",
								"a.id,a.buyaccid,a.request,a.refuse,b.company,b.mobile,b.linkman");

				String response = HttpUtils.doPost("mybuyeracclinkbyid",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									MybuyApplyDetailActivity.this, accid,
									accname, syserror);
						}
					});
				} else {
					int total = json.getInt("total");
					// Exactly one row counts as found; zero or several rows show the "fetch
					// failed" toast and return null.
					if (total == 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj = jsonArray.getJSONObject(0);
						acclinkId = obj.getString("ID");
						buyaccid = obj.getString("BUYACCID");
						// optString returns an empty string when BUYACCNAME is absent, whereas the
						// getString calls throw and send control to the catch block.
						String buyaccname = obj.optString("BUYACCNAME");
						String company = obj.getString("COMPANY");
						String mobile = obj.getString("MOBILE");
						String linkman = obj.getString("LINKMAN");
						String request = obj.getString("REQUEST");
						String refuse = obj.getString("REFUSE");

						acclink = new Acclink();
						acclink.setId(acclinkId);
						acclink.setAccid(buyaccid);
						acclink.setAccname(buyaccname);
						acclink.setCompany(company);
						acclink.setLinkman(linkman);
						acclink.setMobile(mobile);
						acclink.setRequest(request);
						acclink.setRefuse(refuse);
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(MybuyApplyDetailActivity.this,
										"获取失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			// This is still null after a system error, a wrong total or an exception.
			return acclink;
		}
	}
}
