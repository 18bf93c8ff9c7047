/*
 * Shows one seller record loaded from the server and lets the user change its consignment shelf,
 * delete it, or sync the seller's parameters. onCreate reads the session ids from MainActivity's
 * static fields and the record id from the intent. MyTask then posts "mysellerbyid" and fills the
 * text views. Clicks go through onClick: choosing a shelf opens ProvideHelpActivity and saves the
 * result, and the popup menu and delete button lead to confirmation dialogs. Each network action
 * runs on its own thread, shows the shared loading dialog through showProgressBar, posts JSON with
 * HttpUtils.doPost, and switches back to the UI thread to dismiss that dialog and report the
 * outcome.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Mysell;
import com.calsatro.skydstore.domain.Provide;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卖家详细信息界面
 *
 */
public class MysellInfoActivity extends BaseActivity {

	// 返回图片按钮
	private ImageButton imgBtn_back;
	// 更多选项图片按钮
	private ImageButton imgBtn_options;
	// 标题
	private TextView tv_title;
	// 删除按钮
	private Button btn_delete;
	// 账号输入框
	private TextView tv_account;
	// 公司输入框
	private TextView tv_company;
	// 联系人输入框
	private TextView tv_linkman;
	// 手机输入框
	private TextView tv_mobile;
	// 代销货架输入框
	private TextView tv_provide;
	// 代销货架的名称
	private String provname;
	// 代销货架的ID
	private String provid;
	// 加载框
	private Dialog dialog;
	private String epname;
	private String epid;
	/**
	 * Copied from MainActivity's static fields in initView; accid goes into every request and
	 * accname into the server-error prompt.
	 */
	private String accid;
	private String accname;
	/**
	 * Record id, first taken from the intent, then replaced by the server's ID in MyTask;
	 * rightNowSave, delete and MyTask send it.
	 */
	private String id;
	// 同步标志
	private int fs;
	// 卖家的ID
	private String selleraccid;
	// 当前选中的同步选项
	private int pos;

	// 设置链接超时和Socket超时
	private static final int SET_CONNECTION_TIMEOUT = 600000;
	/**
	 * Only together passes this to doPost; the other requests pass 0.
	 */
	private static final int SET_SO_TIMEOUT = 600000;
	// 弹出菜单用到的属性
	private PopupWindow mPopupWindow;
	/**
	 * Rows inside the popup, bound in initPopupWindow; their clicks reach the same onClick switch
	 * as the activity's buttons.
	 */
	private RelativeLayout re_delete;
	private RelativeLayout re_tongbu;
	// 代销货架布局
	private RelativeLayout re_provide;

	// 当前界面是否从申请进入
	private boolean isFromApply = false;
	
	// 当在当前页面更改货架时，是否需要刷新列表
	private boolean isDataChanged;

	/**
	 * List index from the intent (-1 if absent), returned in the delete broadcast so the caller
	 * can locate the row.
	 */
	private int position;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before setListener because the listeners attach to the views it finds,
		// and MyTask needs the id that initView reads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysell_info);
		initView();
		setListener();
		new MyTask().execute();
	}

	// 初始化界面
	private void initView() {
		// These static fields must already be set by MainActivity, or requests go out without an
		// account id.
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;
		
		Intent it = getIntent();
		
		isFromApply = it.getBooleanExtra("isFromApply", false);
		
		// From an application the id arrives as a plain string; otherwise a whole Mysell is passed
		// and only its id and the list position are kept.
		if (isFromApply) {
			id = it.getStringExtra("id");
		} else {
			// There is no null check here, so a list launch must always include the "mysell"
			// extra.
			Mysell mysell = (Mysell) it.getSerializableExtra("mysell");
			id = mysell.getId();
			position=it.getIntExtra("position", -1);//获取当前位置
		}
			
		tv_title = (TextView) findViewById(R.id.tv_common_title_option);
		tv_title.setText("单位信息");

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_option);

		imgBtn_options = (ImageButton) findViewById(R.id.img_common_options_option);

		btn_delete = (Button) findViewById(R.id.btn_mysell_info_delete);

		tv_account = (TextView) findViewById(R.id.tv_mysell_info_account);
		tv_company = (TextView) findViewById(R.id.tv_mysell_info_company);
		tv_linkman = (TextView) findViewById(R.id.tv_mysell_info_linkman);
		tv_mobile = (TextView) findViewById(R.id.tv_mysell_info_mobile);
		tv_provide = (TextView) findViewById(R.id.tv_mysell_info_provide);
		re_provide = (RelativeLayout) findViewById(R.id.re_mysell_info_provide);
	}

	// 设置监听器
	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		imgBtn_options.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		re_provide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 选择代销货架
		case R.id.re_mysell_info_provide:
			// Request code 0 is ignored; onActivityResult acts only on result code 32.
			Intent it = new Intent(MysellInfoActivity.this,
					ProvideHelpActivity.class);
			it.putExtra("accid", accid);
			it.putExtra("isVisible", true);
			startActivityForResult(it, 0);
			break;
		// 返回
		case R.id.img_common_back_option:
			onBackPressed();
			break;
		// 更多选项
		case R.id.img_common_options_option:
			// The popup is built once and reused on later presses; if it is already showing, it is
			// dismissed before showAsDropDown reopens it.
			getPopuoWindowInstance();
			mPopupWindow.showAsDropDown(v);
			break;
		// 删除按钮
		case R.id.btn_mysell_info_delete:
			// Flag 1 routes the dialog's confirm button to delete.
			showDeleteDialog(1, "卖家资料删除后不能恢复,是否继续删除？");
			break;
		case R.id.re_mysell_info_delete:
			mPopupWindow.dismiss();
			showDeleteDialog(1, "卖家资料删除后不能恢复,是否继续删除？");
			break;
		// 同步按钮
		case R.id.re_mysell_info_tongbu:
			mPopupWindow.dismiss();
			showDialogs();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (isDataChanged) {
			// Result code 2 tells the caller that the shelf changed and its list needs a reload.
			MysellInfoActivity.this.setResult(2);
		}
		super.onBackPressed();
	}

	// 获得PopuoWindow对像
	private void getPopuoWindowInstance() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
		} else {
			initPopupWindow();
		}
	}

	// 加载PopupWindow
	private void initPopupWindow() {
		View popupWindow = LayoutInflater.from(this).inflate(
				R.layout.popup_window_mysellinfo, null);
		mPopupWindow = new PopupWindow(popupWindow,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Outside-touch, focus and a background drawable are set together so that tapping outside
		// the popup closes it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		re_delete = (RelativeLayout) popupWindow
				.findViewById(R.id.re_mysell_info_delete);
		re_tongbu = (RelativeLayout) popupWindow
				.findViewById(R.id.re_mysell_info_tongbu);
		re_delete.setOnClickListener(this);
		re_tongbu.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 32 carries a Provide under "provide". It updates the label and fields and
		// saves at once; any other result code is ignored.
		switch (resultCode) {
		case 32:
			isDataChanged = true;
			Provide prov = (Provide) data.getSerializableExtra("provide");
			provname = prov.getProvname();
			provid = prov.getProvid();
			tv_provide.setText(provname);
			rightNowSave();
			break;
		}
	}

	// 显示AletDialog的对话框
	private void showDeleteDialog(final int flag, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MysellInfoActivity.this);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Any flag other than 1 opens the sync options instead; both callers in this class
				// pass 1.
				if (flag == 1) {
					delete();
				} else {
					showDialogs();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	// 重新设置卖家代销货架
	private void rightNowSave() {
		new Thread(new Runnable() {
			public void run() {
				// The loading dialog is created on the UI thread, and the dismissals below act on
				// the dialog field it assigns.
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accid", accid);
					jsonObject.put("id", id);
					// 代销货架
					if (!TextUtils.isEmpty(provid)) {
						jsonObject.put("buyprovid", provid);
					}
					String response = HttpUtils.doPost("updatemysellerbyid",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					// The test matches "syserror" anywhere in the response text, whether it
					// appears as a key or inside a value.
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(MysellInfoActivity.this, accid, accname, syserror);
							}
						});
					} else {
						// Result 1 means success and only closes the loader; any other value shows
						// the server's msg.
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						} else {
							final String	msg= json.getString("msg");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(MysellInfoActivity.this, msg,Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();
	}

	// 选项对话框
	protected void showDialogs() {
		String[] data = getResources().getStringArray(
				R.array.synchronous_options);
		AlertDialog.Builder builder = new AlertDialog.Builder(MysellInfoActivity.this);
		// Reset to 0 to match the preselected item, so confirming without tapping still sends
		// option 0.
		pos = 0;
		builder.setSingleChoiceItems(data, 0,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						pos = position;
					}
				});
		builder.setCancelable(false);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice is copied to fs only on confirm; cancelling leaves fs
						// unchanged.
						fs = pos;
						together();
					}
				});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	// 执行同步
	protected void together() {
		// 创建线程同步信息
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					// The fourth option (index 3) is sent as fs 4, and indices 0 to 2 are sent as
					// they are.
					if (fs == 3) {
						fs = 4;
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("selleraccid", selleraccid);
					jsonObject.put("buyeraccid", accid);
					jsonObject.put("fs", fs);
					// This call sends the seller's account (selleraccid, which only MyTask sets)
					// along with the buyer's own accid.
					String response = HttpUtils.doPost("downsellerparams",jsonObject, SET_SO_TIMEOUT);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(MysellInfoActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(MysellInfoActivity.this,
											"同步成功", Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							// fs goes back to 0 after success, after a failure and after an
							// exception; it is not reset on the syserror path.
							fs = 0;
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(MysellInfoActivity.this,
											msg, Toast.LENGTH_SHORT).show();
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
							fs = 0;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
							LoadingDialog.setLoadingDialogDismiss(dialog);
						}
					});
					fs = 0;
				}
			}
		}).start(); // 启动线程
	}

	// 删除卖家方法
	private void delete() {
		new Thread(new Runnable() {
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accid", accid);
					jsonObject.put("id", id);
					// The request carries the logged-in accid and the record id.
					String response = HttpUtils.doPost("delmybuyerbyid",jsonObject, 0);
					JSONObject json = new JSONObject(response);
					if (json.toString().contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(MysellInfoActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(MysellInfoActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
								}
							});
							//刷新界面
							if (!isFromApply) {
								Intent it=new Intent();
								it.putExtra("position", position);
								it.setAction("action.mysellinfo.delete");
								sendBroadcast(it);
							}						
							// finish is called from the worker thread right after the success
							// toast has been queued.
							MysellInfoActivity.this.finish();
						} else {
							final String msg = json.getString("msg");
							runOnUiThread(new Runnable() {
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(MysellInfoActivity.this,msg, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							LoadingDialog.setLoadingDialogDismiss(dialog);
							Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}

	// 显示加载框
	public void showProgressBar() {
		// The post is asynchronous, so the caller's work continues before the dialog appears.
		runOnUiThread(new Runnable() {
			public void run() {
				dialog = LoadingDialog.getLoadingDialog(MysellInfoActivity.this);
				dialog.show();
			}
		});
	}

	// 从服务器获取对应的卖家信息并设置在界面
	class MyTask extends AsyncTask<String, Void, Mysell> {

		// 运行在子线程
		@Override
		protected Mysell doInBackground(String... params) {
			// 启动正在加载框
			showProgressBar();
			Mysell mysell = null;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				jsonObject.put("id", id);
				// Asks for these columns; the reply uses upper-case keys such as ACCID and
				// PROVNAME.
				jsonObject.put("fieldlist","a.id,b.accid,b.accname,b.mobile,b.linkman,b.company,c.provid,c.provname");
				String response = HttpUtils.doPost("mysellerbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.showPromptDialog(MysellInfoActivity.this, accid, accname, syserror);
						}
					});
				} else {
					int total = json.getInt("total");
					// Exactly one row must come back. Any other total leaves mysell null, and the
					// views keep their empty text.
					if (total == 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj = jsonArray.getJSONObject(0);
						// id, selleraccid and provid are stored in fields for the later save,
						// delete and sync calls.
						id = obj.getString("ID");
						selleraccid = obj.getString("ACCID");
						// This local shadows the accname field, which keeps the logged-in name for
						// error prompts.
						String accname = obj.getString("ACCNAME");
						String company = obj.getString("COMPANY");
						String mobile = obj.getString("MOBILE");
						String linkman = obj.getString("LINKMAN");
						provid = obj.getString("PROVID");
						String provname = obj.getString("PROVNAME");
						mysell = new Mysell();
						// Stores the logged-in accid, not the seller's ACCID; onPostExecute does
						// not read it.
						mysell.setAccid(accid);
						mysell.setAccname(accname);
						mysell.setCompany(company);
						mysell.setMobile(mobile);
						mysell.setLinkman(linkman);
						mysell.setProvname(provname);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "您的网络不佳，请检查连接是否正常",Toast.LENGTH_SHORT).show();
					}
				});
			}
			return mysell;
		}

		// 运行在ui线程中，可以更新UI
		@Override
		protected void onPostExecute(Mysell result) {
			super.onPostExecute(result);
			// On every path the loader is dismissed and cleared here, including after an exception
			// or a syserror reply.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				tv_account.setText(result.getAccname());
				tv_company.setText(result.getCompany());
				tv_linkman.setText(result.getLinkman());
				tv_mobile.setText(result.getMobile());
				tv_provide.setText(result.getProvname());
			}
		}

	}
}
