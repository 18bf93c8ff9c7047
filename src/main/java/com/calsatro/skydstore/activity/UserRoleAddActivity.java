/*
 * Adds a new user role: it loads the available role types from the server, lets the user name the
 * role, pick a type and tick permission boxes, then posts the role and broadcasts it. initView
 * starts GetRoleType, which fills listType; showDialogs reads listType and sets jslevelid; save
 * requires jslevelid before it posts. A single loading dialog in the dialog field is shared by the
 * type fetch and the save thread. All network work runs off the UI thread, and every view update
 * is posted back with runOnUiThread.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.UserRole;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRoleAddActivity extends BaseActivity {
	
	
	
	private EditText et_rolename;
	private EditText et_searchDays;
	private CheckBox cb_role_watchprice;
	private CheckBox cb_role_share;
	private CheckBox cb_chongdan;
	private CheckBox cb_wares;
	private CheckBox cb_printSetup;
	private CheckBox cb_revoke;
	private TextView btn_save;
	private TextView tv_title;
	private ImageButton imgBtn_back;
	/**
	 * Id of the role type chosen in the type dialog; save refuses to run while it is empty.
	 */
	private String jslevelid;
	/**
	 * Loading dialog created lazily by showProgressBar and shared by the type fetch and the save
	 * thread.
	 */
	private Dialog dialog;
	/**
	 * Role types from the server, each entry as {levelid, levelname}.
	 */
	private List<String[]> listType = new ArrayList<String[]>();
	/**
	 * Level of the logged-in user; only "0" may change the revoke and cd boxes.
	 */
	private String login_levelid;
	private ImageButton ibtn_type;
	private TextView tv_type;
	private RelativeLayout rlyt_type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_role_add);
		initView();
		setListener();
	}

	private void initView() {
		// 初始化控件
		login_levelid = MainActivity.levelid;
		// Replaced with "" so the equals calls in onClick cannot hit a null.
		if (login_levelid== null) {
			login_levelid = "";
		}
		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("增加角色");
		et_rolename = (EditText) findViewById(R.id.et_user_role_add_name);
		et_searchDays = (EditText) findViewById(R.id.et_user_role_add_limitdays);
		cb_role_watchprice = (CheckBox) findViewById(R.id.cb_user_role_add_watchprice);
		cb_role_share = (CheckBox) findViewById(R.id.cb_user_role_add_share);
		cb_printSetup = (CheckBox) findViewById(R.id.cb_user_role_add_print_setup);
		cb_revoke = (CheckBox) findViewById(R.id.cb_user_role_add_revoke);
		cb_chongdan = (CheckBox) findViewById(R.id.cb_user_role_add_cd);
		cb_wares = (CheckBox) findViewById(R.id.cb_user_role_add_wares);
		btn_save = (TextView) findViewById(R.id.btn_user_role_add_saveandgoon);
		btn_save.setVisibility(View.VISIBLE);
		
		
		tv_type = (TextView) findViewById(R.id.tv_user_role_add_type);
		ibtn_type = (ImageButton) findViewById(R.id.img_user_role_add_type);
		rlyt_type = (RelativeLayout) findViewById(R.id.rlyt_userrole_add_type);
		rlyt_type.setVisibility(View.VISIBLE);
		// An empty days field is sent as "000" by save.
		et_searchDays.setHint("不限天数");
		// Fetches role types in the background so listType is filled before the type picker is
		// opened.
		new GetRoleType().execute();
	}

	

	private void setListener() {
		// 设置监听器
		imgBtn_back.setOnClickListener(this);
		ibtn_type.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		cb_revoke.setOnClickListener(this);
		cb_chongdan.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// 点击事件
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;
		case R.id.img_user_role_add_type:
			showDialogs();
			break;
		case R.id.cb_user_role_add_revoke:
			// A CheckBox has already flipped its own state when its click listener runs, so
			// toggling again undoes the user's change for anyone whose level is not "0".
			if (!(login_levelid.equals("0"))) {
				cb_revoke.toggle();
				Toast.makeText(this, "只允许系统管理员更改此属性！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.cb_user_role_add_cd:
			if (!(login_levelid.equals("0"))) {
				cb_chongdan.toggle();
				Toast.makeText(this, "只允许系统管理员更改此属性！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_user_role_add_saveandgoon:
			
			save();
			break;
			
		default:
			break;
		}
	}
	/**
	 * Index of the last tapped item in the type dialog; it keeps its old value (0 at first) if the
	 * user confirms without tapping.
	 */
	private int pos;
	protected void showDialogs() {
		if (listType.size() == 0) {
			Toast.makeText(this, "角色类型无！", Toast.LENGTH_SHORT).show();
		}else{
			String[] types = new String[listType.size()];
			for (int i = 0; i < listType.size(); i++) {
				// Index 1 holds the display name; index 0 is the id saved in jslevelid.
				String levelname = listType.get(i)[1];
				types[i] = levelname;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(UserRoleAddActivity.this);
			// 指定下拉列表的显示数据
			builder.setSingleChoiceItems(types, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							pos = position;
						}
					});
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Uses pos, so confirming without a tap selects the first entry, or the
					// previous choice if the dialog was opened before.
					tv_type.setText(listType.get(pos)[1]);
					jslevelid = listType.get(pos)[0];
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	/**
	 * 显示dialog
	 */
	private void showProgressBar() {
		// Posted to the UI thread because it is called from the save thread and from
		// doInBackground.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(UserRoleAddActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});

	}
	public void save() {
		
		// Removes every space, not only leading and trailing ones.
		final String levelname = et_rolename.getText().toString().trim().replace(" ", "");
		String searchDays = et_searchDays.getText().toString().trim().replace(" ", "");
		if (TextUtils.isEmpty(levelname)) {
			Toast.makeText(this, "请输入角色名称！", Toast.LENGTH_SHORT).show();
		} else {
			if (TextUtils.isEmpty(searchDays)) {
				searchDays = "0";
			}
			if (TextUtils.isEmpty(jslevelid)) {
				Toast.makeText(this, "请选择角色类型！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Pads days to three digits, e.g. "7" becomes "007" and "15" becomes "015"; values of
			// four or more digits are left as they are.
			if (searchDays.length() == 1) {
				searchDays = "00" +searchDays;
			} else if (searchDays.length() == 2) {
				searchDays = "0" +searchDays;
			}
			String watchprice = "0";
			String share = "0";
			String printSetup = "0";
			String revoke = "0";
			String cd = "0";
			String showWares = "0";
			if (cb_role_watchprice.isChecked()) {
				watchprice = "1";
			}
			if (cb_role_share.isChecked()) {
				share = "1";
			}
			if (cb_printSetup.isChecked()) {
				printSetup = "1";
			}
			if (cb_revoke.isChecked()) {
				revoke = "1";
			}
			if (cb_chongdan.isChecked()) {
				cd = "1";
			}
			if (cb_wares.isChecked()) {
				showWares = "1";
			}
			// Flag string in a fixed order, e.g. watch price and print ticked, days "7", wares
			// ticked gives "101" + "007" + "001" = "101007001".
			final String xxstr = watchprice + share +printSetup +searchDays +revoke+cd+showWares;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Queues the loading dialog on the UI thread before the blocking post.
					showProgressBar();
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("flyang", "20150107");
						jsonObject.put("levelname", levelname);
						jsonObject.put("xxstr", xxstr);
						if (!TextUtils.isEmpty(jslevelid)) {
							jsonObject.put("glevelid", jslevelid);
						}

						String saveResult = HttpUtils.doPost("adduserrole",
								jsonObject, 0);
						JSONObject json = new JSONObject(saveResult);
						// Matches "syserror" anywhere in the serialized text, not only as a key;
						// the error text goes to a prompt dialog.
						if (json.toString().contains("syserror")) {
							final String syserror = json.getString("syserror");
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
									ShowDialog.showPromptDialog(
											UserRoleAddActivity.this, "", "",
											syserror);
								}
							});
						} else {
							int result = json.getInt("result");
							// On success "msg" is taken as the new role's id; otherwise it is
							// shown as the error text.
							final String levelid = json.getString("msg");
							if (result == 1) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										Toast.makeText(
												UserRoleAddActivity.this,
												"增加成功", Toast.LENGTH_SHORT).show();
										// Only the name and two boxes are cleared; the chosen
										// type, days and other boxes stay for the next role.
										et_rolename.setText("");
										cb_role_share.setChecked(false);
										cb_role_watchprice.setChecked(false);

									}
								});
								UserRole role = new UserRole(levelid,levelname);
								Intent it = new Intent();
								it.putExtra("role", role);
								it.setAction("action.userroleadd.save");
								// Sent from the background thread with the new id and name so
								// receivers of this action can add the role.
								sendBroadcast(it);
							} else {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												UserRoleAddActivity.this,
												levelid, Toast.LENGTH_SHORT).show();
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
									}
								});
							}
						}
					} catch (Exception e) {
						// JSON, network and key errors all end here and are reported as a network
						// problem.
						e.printStackTrace();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getApplicationContext(),
										"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
								LoadingDialog.setLoadingDialogDismiss(dialog);
							}
						});
					}
				}
			}).start();
		}
	}
	/**
	 * Loads the role types once from "listsysrole" into listType; its result is not read beyond
	 * closing the loading dialog.
	 */
	class GetRoleType extends AsyncTask<String, Void, List<String[]>>{
		@Override
		protected void onPostExecute(List<String[]> result) {
			super.onPostExecute(result);
			// Nulled so that a later showProgressBar call builds a fresh dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		@Override
		protected List<String[]> doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("fieldlist", "*");
				
				String result = HttpUtils.doPost("listsysrole", jsonObject, 0);
				JSONObject json = new JSONObject(result);	
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(
									UserRoleAddActivity.this, "", "",
									syserror);
						}
					});
					return null;
				}else {
					// "total" only decides whether rows are read; the loop follows the array's own
					// length.
					int roletype = json.getInt("total");
					if (roletype > 0) {
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String levelid = obj.getString("LEVELID");
							String levelname = obj.getString("LEVELNAME");
							String[] type = {levelid,levelname};
							// Appends without clearing, so listType grows if the task runs more
							// than once.
							listType.add(type);
						}
						return listType;
					}else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(UserRoleAddActivity.this, "获取角色类型失败！", Toast.LENGTH_SHORT).show();
							}
						});
						return null;
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(),
								"您的网络不佳，请检查连接是否正常", Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		
			return null;
		}
	}

	
}
