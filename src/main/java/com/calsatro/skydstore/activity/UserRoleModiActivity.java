/*
 * Loads one user role from the server by id, fills a form with its name, day limit, type and
 * permission check boxes, and lets the user save or delete it. onCreate builds the views from the
 * intent's levelid, then MyTask fetches the role. Its onPostExecute unpacks the permission string
 * and, for ids of 100 and up, starts GetRoleType to fill listType for the type picker. Save and
 * delete each post on a plain thread and, on success, broadcast the result with the caller's
 * position and finish. The network calls share the single loading dialog held in dialog, which
 * each of them requests through showProgressBar.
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
import android.widget.LinearLayout;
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

/**
 * Every view registered in setListener sends its click to the single onClick below, so this class
 * must be a View.OnClickListener through BaseActivity.
 */
public class UserRoleModiActivity extends BaseActivity {

	private ImageButton imgBtn_back;
	private TextView tv_title;
	private EditText et_rolename;
	private EditText et_searchDays;
	private CheckBox cb_role_watchprice;
	private CheckBox cb_role_share;
	private CheckBox cb_printSetup;
	private CheckBox cb_revoke;
	private CheckBox cb_chongdan;
	private CheckBox cb_wares;

	private LinearLayout ll_user_role;
	private TextView btn_save;
	private TextView btn_delete;
	/**
	 * Loading dialog shared by all background calls; showProgressBar creates it lazily, and the
	 * post-execute handlers dismiss it and reset it to null so the next call builds a fresh one.
	 */
	private Dialog dialog;
	/**
	 * Row index passed by the launching screen, -1 when absent; it is echoed back in the save and
	 * delete broadcasts.
	 */
	private int position;
	private TextView tv_type;
	private ImageButton ibtn_type;
	private RelativeLayout rlyt_type;
	/**
	 * Role types loaded by GetRoleType, each entry a pair with the id at index 0 and the display
	 * name at index 1; an empty list makes the type picker show a toast instead of opening.
	 */
	private List<String[]> listType = new ArrayList<String[]>();
	/**
	 * Index last chosen in the type picker; it keeps its previous value, starting at 0, if the
	 * user confirms without tapping an item.
	 */
	private int pos;
	/**
	 * Type id sent as glevelid on save; it is filled from the loaded role or from the picker, and
	 * save refuses to run while it is empty.
	 */
	private String jslevelid;
	/**
	 * Numeric id of the role being edited; values below 100 mark a built-in role that this screen
	 * treats as read-only. It is first parsed from the intent, then replaced by the id the server
	 * returns.
	 */
	private int levelids;
	/**
	 * Copied from MainActivity with null turned into an empty string, so the equals("0") checks
	 * cannot hit a null.
	 */
	private String login_levelid;
	/**
	 * Also copied from MainActivity; any value other than "0" hides save and delete for roles of
	 * 100 and up.
	 */
	private String gLevelid;

	/**
	 * Order matters: views must exist before listeners are attached, and MyTask reads levelids,
	 * which initView sets from the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_role_add);

		initView();
		setListener();
		new MyTask().execute();
	}

	/** 界面初始化 */
	private void initView() {

		login_levelid = MainActivity.levelid;
		gLevelid = MainActivity.gLevelid;

		if (login_levelid == null) {
			login_levelid = "";
		}
		if (gLevelid == null) {
			gLevelid = "";
		}

		// A missing or empty levelid becomes "0", which parses to 0 and opens the screen in browse
		// mode as a built-in role.
		Intent it = getIntent();
		String levelid = it.getStringExtra("levelid");
		position = it.getIntExtra("position", -1);
		if (TextUtils.isEmpty(levelid)) {
			levelid = "0";
		}

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);
		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("修改角色");
		et_rolename = (EditText) findViewById(R.id.et_user_role_add_name);
		et_searchDays = (EditText) findViewById(R.id.et_user_role_add_limitdays);
		cb_role_watchprice = (CheckBox) findViewById(R.id.cb_user_role_add_watchprice);
		cb_role_share = (CheckBox) findViewById(R.id.cb_user_role_add_share);
		cb_printSetup = (CheckBox) findViewById(R.id.cb_user_role_add_print_setup);
		cb_revoke = (CheckBox) findViewById(R.id.cb_user_role_add_revoke);
		cb_chongdan = (CheckBox) findViewById(R.id.cb_user_role_add_cd);
		cb_wares = (CheckBox) findViewById(R.id.cb_user_role_add_wares);
		
		ll_user_role = (LinearLayout) findViewById(R.id.linear_user_role_add);
		ll_user_role.setVisibility(View.VISIBLE);

		btn_save = (TextView) findViewById(R.id.btn_user_role_add_save);
		btn_delete = (TextView) findViewById(R.id.btn_user_role_add_delete);

		// The intent id picks the first mode. Below 100 the name is locked and both buttons are
		// hidden. Otherwise a gLevelid other than "0" leaves the form usable but hides save and
		// delete with a warning. MyTask later checks again with the id the server returns.
		levelids = Integer.parseInt(levelid);
		if (levelids < 100) {
			et_rolename.setEnabled(false);
			tv_title.setText("浏览角色");
			btn_delete.setVisibility(View.GONE);
			btn_save.setVisibility(View.GONE);
		} else if(!gLevelid.equals("0")){
			Toast.makeText(UserRoleModiActivity.this, "只允许系统管理员修改！", Toast.LENGTH_LONG).show();
			btn_delete.setVisibility(View.GONE);
			btn_save.setVisibility(View.GONE);
		}

		tv_type = (TextView) findViewById(R.id.tv_user_role_add_type);
		ibtn_type = (ImageButton) findViewById(R.id.img_user_role_add_type);
		rlyt_type = (RelativeLayout) findViewById(R.id.rlyt_userrole_add_type);
		// The type button stays disabled until MyTask confirms an editable role and starts loading
		// the type list.
		ibtn_type.setEnabled(false);
	}

	/** 设置监听 */
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		cb_role_share.setOnClickListener(this);
		cb_role_watchprice.setOnClickListener(this);
		cb_printSetup.setOnClickListener(this);
		cb_revoke.setOnClickListener(this);
		ibtn_type.setOnClickListener(this);
		
		cb_chongdan.setOnClickListener(this);
		cb_wares.setOnClickListener(this);
	}

	/** 按钮点击事件 */
	@Override
	public void onClick(View v) {

		// A CheckBox has already flipped its own state when onClick runs, so each toggle() here
		// undoes the user's tap; for a role below 100 every box therefore snaps back.
		switch (v.getId()) {
		case R.id.img_common_back_other:
			finish();
			break;
		case R.id.img_user_role_add_type:
			if (!isSysRole(levelids)) {
				showDialogs();
			}
			break;
		case R.id.cb_user_role_add_watchprice:
			if (isSysRole(levelids))
				cb_role_watchprice.toggle();
			break;
		case R.id.cb_user_role_add_share:
			if (isSysRole(levelids))
				cb_role_share.toggle();
			break;
		case R.id.cb_user_role_add_print_setup:
			if (isSysRole(levelids))
				cb_printSetup.toggle();
			break;
		case R.id.cb_user_role_add_revoke:
			// A login_levelid other than "0" undoes the tap with a warning; with "0", the tap is
			// undone only for ids below 100, through isSysRole.
			if (!login_levelid.equals("0")) {
				Toast.makeText(UserRoleModiActivity.this, "只允许系统管理员更改此属性！",
						Toast.LENGTH_SHORT).show();
				cb_revoke.toggle();
			} else {
				if (isSysRole(levelids))
					cb_revoke.toggle();
			}
			break;
		case R.id.cb_user_role_add_cd:
			if (!login_levelid.equals("0")) {
				Toast.makeText(UserRoleModiActivity.this, "只允许系统管理员更改此属性！",
						Toast.LENGTH_SHORT).show();
				cb_chongdan.toggle();
			} else {
				if (isSysRole(levelids))
					cb_chongdan.toggle();
			}
			break;
		case R.id.cb_user_role_add_wares:
			if (isSysRole(levelids))
				cb_wares.toggle();
			break;
		// Save and delete run only for ids of 100 and up; for lower ids isSysRole shows its toast
		// and nothing else happens.
		case R.id.btn_user_role_add_save:
			if (!isSysRole(levelids)) {
				save();
			}
			break;
		case R.id.btn_user_role_add_delete:
			if (!isSysRole(levelids)) {
				showDeleteDialog();
			}
			break;
		}
	}

	/**
	 * 判断是否是系统角色
	 */
	private boolean isSysRole(int id) {
		// The result comes from the levelids field rather than the argument, and every caller
		// passes that same field; a true result also shows a toast, so each call has a visible
		// side effect.
		boolean flag = false;
		if (levelids < 100) {
			Toast.makeText(UserRoleModiActivity.this, "系统自带角色不可更改！", Toast.LENGTH_SHORT).show();
			flag = true;
		}
		return flag;
	}

	/**
	 * Builds a single-choice list from the names in listType. A tap stores its index in pos, and
	 * the positive button alone copies that choice into tv_type and jslevelid, so cancelling keeps
	 * the previous type.
	 */
	protected void showDialogs() {
		if (listType.size() == 0) {
			Toast.makeText(UserRoleModiActivity.this, "角色类型无！",
					Toast.LENGTH_SHORT).show();
		} else {
			final String[] items = new String[listType.size()];
			for (int i = 0; i < listType.size(); i++) {
				String levelname = listType.get(i)[1];
				items[i] = levelname;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(UserRoleModiActivity.this);

			builder.setSingleChoiceItems(items, -1,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int position) {
							// Example: with three types, tapping the second sets pos to 1, and
							// pressing the positive button then shows that type's name and stores
							// its id in jslevelid.
							pos = position;
						}
					});
			builder.setCancelable(false);
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							tv_type.setText(listType.get(pos)[1]);
							jslevelid = listType.get(pos)[0];
						}
					});
			builder.setNegativeButton("取消", null);
			builder.create().show();
		}
	}

	/**
	 * 删除操作
	 */
	private void showDeleteDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("角色删除后不能恢复,是否继续删除？");
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// delete runs only after the user confirms; cancelling closes the dialog
						// and leaves the role untouched.
						delete();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();

	}

	/**
	 * Posts deluserrolebyid with the current levelids on a new thread. The loading dialog is
	 * requested first and dismissed on each path through runOnUiThread, because views belong to
	 * the UI thread.
	 */
	private void delete() {

		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("levelid", levelids);
					String response = HttpUtils.doPost("deluserrolebyid",
							jsonObject, 0);
					final JSONObject json = new JSONObject(response);

					// Any response whose text contains syserror is handled as a server error, and
					// its syserror value is shown in a prompt dialog instead of checking result.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(
										UserRoleModiActivity.this, "", "",
										syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						// A result of 1 means deleted; any other value shows the server's msg and
						// keeps the screen open.
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(UserRoleModiActivity.this,
											"删除成功", Toast.LENGTH_SHORT)
											.show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});

							// The broadcast carries only the caller's row position, so the
							// receiver can locate the removed entry; finish then closes this
							// screen.
							Intent it = new Intent();
							it.putExtra("position", position);
							it.setAction("action.userrolemodi.delete");
							sendBroadcast(it);
							finish();
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(UserRoleModiActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(UserRoleModiActivity.this  .getApplicationContext(),
									"您的网络不佳，请检查连接是否正常",
									Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 保存操作
	 */
	private void save() {

		// Spaces are removed inside the name as well as at the ends, so "Sales Team " is sent as
		// "SalesTeam"; a name that ends up empty stops the save.
		final String levelname = et_rolename.getText().toString().trim()
				.replace(" ", "");
		String searchDays = et_searchDays.getText().toString().trim()
				.replace(" ", "");
		if (TextUtils.isEmpty(levelname)) {
			Toast.makeText(this, "请输入角色名称！", Toast.LENGTH_SHORT).show();
		} else {
			// An empty day limit is saved as 0, which the loader later shows as the unlimited-days
			// hint rather than as a value.
			if (TextUtils.isEmpty(searchDays)) {
				searchDays = "0";
			}
			if (TextUtils.isEmpty(jslevelid)) {
				Toast.makeText(UserRoleModiActivity.this, "请选择角色类型！",
						Toast.LENGTH_SHORT).show();
			} else {
				// The loader reads the day limit from positions 3 to 5, so it is padded to three
				// digits: "7" becomes "007" and "15" becomes "015". Values of three digits are left
				// as typed, and longer values are not accepted.
				if (searchDays.length() > 3) {
					Toast.makeText(UserRoleModiActivity.this, "查询天数不能超过三位数！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (searchDays.length() == 1) {
					searchDays = "00" + searchDays;
				} else if (searchDays.length() == 2) {
					searchDays = "0" + searchDays;
				}
				// Each check box becomes one character, "1" when checked and "0" otherwise.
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
				// Packed layout: index 0 watch price, 1 share, 2 print setup, 3 to 5 days, 6
				// revoke, 7 cd, 8 wares. Example: price and wares checked with 15 days gives
				// "1"+"0"+"0"+"015"+"0"+"0"+"1" = "100015001".
				final String xxstr = watchprice + share + printSetup + searchDays + revoke + cd + showWares;

				new Thread(new Runnable() {
					public void run() {
						showProgressBar();
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("flyang", "20150107");
							jsonObject.put("levelid", levelids);
							jsonObject.put("levelname", levelname);
							jsonObject.put("xxstr", xxstr);
							if (!TextUtils.isEmpty(jslevelid)) {
								jsonObject.put("glevelid", jslevelid);
							}
							String response = HttpUtils.doPost(
									"updateuserrolebyid", jsonObject, 0);
							final JSONObject json = new JSONObject(response);
							if (json.toString().contains("syserror")) {
								final String syserror = json
										.getString("syserror");
								runOnUiThread(new Runnable() {
									public void run() {
										LoadingDialog
												.setLoadingDialogDismiss(dialog);
										ShowDialog
												.showPromptDialog(
														UserRoleModiActivity.this,
														"", "", syserror);
									}
								});
							} else {
								// Both result and msg must be present in a response without
								// syserror; msg is shown to the user when result is not 1.
								int i = json.getInt("result");
								final String msg = json.getString("msg");
								if (i == 1) {
									runOnUiThread(new Runnable() {
										public void run() {
											LoadingDialog
													.setLoadingDialogDismiss(dialog);
											Toast.makeText(
													UserRoleModiActivity.this,
													"操作成功", Toast.LENGTH_SHORT)
													.show();
										}
									});
									// On success the receiver gets a UserRole built from the id
									// and the new name, plus the caller's row position, and then
									// this screen closes.
									UserRole role = new UserRole(levelids + "",
											levelname);
									Intent it = new Intent();
									it.putExtra("role", role);
									it.putExtra("position", position);
									it.setAction("action.userrolemodi.save");
									sendBroadcast(it);
									finish();
								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											Toast.makeText(
													UserRoleModiActivity.this,
													msg, Toast.LENGTH_SHORT)
													.show();
											LoadingDialog
													.setLoadingDialogDismiss(dialog);
										}
									});
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(UserRoleModiActivity.this
											.getApplicationContext(),
											"您的网络不佳，请检查连接是否正常",
											Toast.LENGTH_SHORT).show();
									LoadingDialog
											.setLoadingDialogDismiss(dialog);
								}
							});
						}
					}
				}).start();

			}
		}
	}

	/**
	 * Fetches the role named by levelids with getuserrolebyid. doInBackground returns a UserRole
	 * only when the response has total 1. It returns null for a server error, a different count or
	 * an exception, and each of these shows its own message.
	 */
	class MyTask extends AsyncTask<String, Void, UserRole> {

		@Override
		protected UserRole doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("levelid", levelids);
				jsonObject.put("fieldlist", "*");
				String response = HttpUtils.doPost("getuserrolebyid",
						jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(
									UserRoleModiActivity.this, "", "", syserror);
						}
					});
				} else {
					int total = json.getInt("total");
					if (total == 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						// Only the first row is read; LEVELID, LEVELNAME, XXSTR, GLEVELID and
						// GLEVELNAME must all be present, or getString throws into the catch.
						JSONObject obj = jsonArray.getJSONObject(0);
						String levelid = obj.getString("LEVELID");
						String levelname = obj.getString("LEVELNAME");
						String xxstr = obj.getString("XXSTR");
						String glevelid = obj.getString("GLEVELID");
						String glevelname = obj.getString("GLEVELNAME");
						UserRole role = new UserRole(levelid, levelname);
						role.setGlevelid(glevelid);
						role.setGlevelname(glevelname);
						role.setXxstr(xxstr);
						return role;
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(UserRoleModiActivity.this,
										"获取角色信息失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(
								UserRoleModiActivity.this
										.getApplicationContext(), "您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(UserRole result) {
			super.onPostExecute(result);
			// Dismissing and clearing dialog here lets showProgressBar create a new one for the
			// next call, such as the GetRoleType started below.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;	
			}
			if (result != null) {
				et_rolename.setText(result.getLevelname());
				tv_type.setText(result.getGlevelname());
				jslevelid = result.getGlevelid();
				// levelids is replaced with the server's id, so later saves, deletes and read-only
				// checks use that id rather than the intent's.
				String levelid = result.getLevelid();
				if (TextUtils.isEmpty(levelid)) {
					Toast.makeText(getApplicationContext(), "角色信息获取失败，请重新进入！", Toast.LENGTH_SHORT).show();
				} else {
					levelids = Integer.parseInt(levelid);
					// Ids below 100 lock the name and day limit. Higher ids unlock the type picker
					// and load the type list, which fills listType for showDialogs.
					if (levelids < 100) {
						et_rolename.setEnabled(false);
						et_searchDays.setEnabled(false);
					} else {
						ibtn_type.setEnabled(true);
						rlyt_type.setVisibility(View.VISIBLE);

						new GetRoleType().execute();
					}
					String xxstr = result.getXxstr();
					// xxstr is decoded by length. One to three characters hold only the first
					// flags, six add the day limit, seven add revoke, eight add cd, and lengths of
					// nine and above go to the final branch, which reads all nine positions.
					if(!TextUtils.isEmpty(xxstr)){
						if(xxstr.length()==1){
							if(xxstr.equals("1")){
								cb_role_watchprice.setChecked(true);
							}
						}
						else if(xxstr.length() == 2){
							if(xxstr.charAt(0)=='1') cb_role_watchprice.setChecked(true);
							if(xxstr.charAt(1)=='1') cb_role_share.setChecked(true);
						}
						else if(xxstr.length() == 3){
							if(xxstr.charAt(0)=='1') cb_role_watchprice.setChecked(true);
							if(xxstr.charAt(1)=='1') cb_role_share.setChecked(true);
							if(xxstr.charAt(2)=='1') cb_printSetup.setChecked(true);
						}
						else if(xxstr.length()==6){
							if(xxstr.charAt(0)=='1') cb_role_watchprice.setChecked(true);
							if(xxstr.charAt(1)=='1') cb_role_share.setChecked(true);
							if(xxstr.charAt(2)=='1') cb_printSetup.setChecked(true);
							String searchDays = xxstr.substring(3,xxstr.length());
							// Days are parsed as a number, so "015" shows as 15, and "000" shows
							// the unlimited-days hint with the field left empty.
							int days = Integer.parseInt(searchDays);
							if(days == 0){
								et_searchDays.setHint("不限天数");
							}else{
								et_searchDays.setText(days+"");
							}
						}
						else if(xxstr.length()==7){
							if(xxstr.charAt(0)=='1') cb_role_watchprice.setChecked(true);
							if(xxstr.charAt(1)=='1') cb_role_share.setChecked(true);
							if(xxstr.charAt(2)=='1') cb_printSetup.setChecked(true);
							// Same three-digit day field as the six-character case, now ending at
							// index 6 so the trailing flags are not read as days.
							String searchDays = xxstr.substring(3,6);
							int days = Integer.parseInt(searchDays);
							if(days == 0){
								et_searchDays.setHint("不限天数");
							}else{
								et_searchDays.setText(days+"");
							}
							// Boxes are only set to checked here and never unchecked, so a "0"
							// leaves the box in its layout default.
							if(xxstr.charAt(6)=='1') cb_revoke.setChecked(true);
						}
						else if(xxstr.length()==8){
							if(xxstr.charAt(0)=='1') cb_role_watchprice.setChecked(true);
							if(xxstr.charAt(1)=='1') cb_role_share.setChecked(true);
							if(xxstr.charAt(2)=='1') cb_printSetup.setChecked(true);
							String searchDays = xxstr.substring(3,6);
							int days = Integer.parseInt(searchDays);
							if(days == 0){
								et_searchDays.setHint("不限天数");
							}else{
								et_searchDays.setText(days+"");
							}
							if(xxstr.charAt(6)=='1') cb_revoke.setChecked(true);
							if(xxstr.charAt(7)=='1') cb_chongdan.setChecked(true);
						}
						else if(xxstr.length()==9){
							if(xxstr.charAt(0)=='1') cb_role_watchprice.setChecked(true);
							if(xxstr.charAt(1)=='1') cb_role_share.setChecked(true);
							if(xxstr.charAt(2)=='1') cb_printSetup.setChecked(true);
							String searchDays = xxstr.substring(3,6);
							int days = Integer.parseInt(searchDays);
							if(days == 0){
								et_searchDays.setHint("不限天数");
							}else{
								et_searchDays.setText(days+"");
							}
							if(xxstr.charAt(6)=='1') cb_revoke.setChecked(true);
							if(xxstr.charAt(7)=='1') cb_chongdan.setChecked(true);
							if(xxstr.charAt(8)=='1') cb_wares.setChecked(true);
						}
						else{
							// Positions 0 to 8 are read exactly as in the nine-character case; any
							// characters past index 8 are ignored.
							if(xxstr.charAt(0)=='1') cb_role_watchprice.setChecked(true);
							if(xxstr.charAt(1)=='1') cb_role_share.setChecked(true);
							if(xxstr.charAt(2)=='1') cb_printSetup.setChecked(true);
							String searchDays = xxstr.substring(3,6);
							int days = Integer.parseInt(searchDays);
							if(days == 0){
								et_searchDays.setHint("不限天数");
							}else{
								et_searchDays.setText(days+"");
							}
							if(xxstr.charAt(6)=='1') cb_revoke.setChecked(true);
							if(xxstr.charAt(7)=='1') cb_chongdan.setChecked(true);
							if(xxstr.charAt(8)=='1') cb_wares.setChecked(true);
						}
					}
				}
			}
		}
	}

	/**
	 * Loads role types with listsysrole into listType, adding one id and name pair per row;
	 * onPostExecute only dismisses the loading dialog, since showDialogs reads listType directly.
	 */
	class GetRoleType extends AsyncTask<String, Void, List<String[]>> {
		@Override
		protected void onPostExecute(List<String[]> result) {
			super.onPostExecute(result);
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
				String response = HttpUtils.doPost("listsysrole", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				if (json.toString().contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(
									UserRoleModiActivity.this, "", "", syserror);
						}
					});
				} else {
					int total = json.getInt("total");
					// A total of 0 leaves listType empty, so the type picker later reports that
					// there are no types.
					if (total > 0) {
						JSONArray jsonArray = json.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							String levelid = obj.getString("LEVELID");
							String levelname = obj.getString("LEVELNAME");
							String[] type = { levelid, levelname };
							listType.add(type);
						}
						return listType; 
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(UserRoleModiActivity.this,
										"获取角色类型失败！", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(UserRoleModiActivity.this.getApplicationContext(),
								"您的网络不佳，请检查连接是否正常",
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			return null;
		}
	}

	/**
	 * 菊花展示界面
	 */
	private void showProgressBar() {
		// Posted to the UI thread, so background callers can use it. It reuses the existing dialog
		// when there is one and shows it only if hidden, so overlapping calls share one dialog.
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(UserRoleModiActivity.this);
					dialog.show();
				} else {
					if (!dialog.isShowing()) {
						dialog.show();
					}
				}
			}
		});
	}
}
