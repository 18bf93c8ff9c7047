/*
 * Shows one buyer's company details and lets the seller link a customer record to that buyer, open
 * the buyer's agency brands, or delete the buyer. On creation two AsyncTasks fetch the buyer
 * record and its brand names. The first stores buyaccid, which the second sends and which the
 * brand picker receives. Customer changes are saved at once on a background thread, and deletion
 * runs on another; both post their results back with runOnUiThread. Every request shows the single
 * loading dialog held in the dialog field through showProgressBar, and isDataChanged makes a back
 * press return result code 2.
 */
package com.calsatro.skydstore.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsatro.skydstore.R;
import com.calsatro.skydstore.domain.Brand;
import com.calsatro.skydstore.domain.Customer;
import com.calsatro.skydstore.domain.Mybuy;
import com.calsatro.skydstore.utils.HttpUtils;
import com.calsatro.skydstore.utils.LoadingDialog;
import com.calsatro.skydstore.utils.ShowDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单位信息
 * 
 */
public class MybuyInfoActivity extends BaseActivity {

	/**
	 * Single loading dialog shared by all requests; it is created lazily in showProgressBar on the
	 * UI thread and reset to null when a fetch task finishes, so the next call builds a new one.
	 */
	private Dialog dialog;

	private TextView tv_title;
	private ImageButton imgBtn_back;
	private Button btn_delete;
	private ImageView iv_cust; // 客户右箭头
	private ImageView iv_agencyBrand; // 代理品牌右箭头
	private RelativeLayout re_cust;// 设置客户
	private RelativeLayout re_agencyBrand;// 选择代理品牌
	private TextView tv_account;
	private TextView tv_company;
	private TextView tv_linkman;
	private TextView tv_mobile;
	private TextView tv_customer;
	private TextView tv_agencyBrand;
	/**
	 * Buyer's account id, filled from the server rows in both fetch tasks; it stays null until a
	 * reply is parsed and is passed to the brand picker.
	 */
	private String buyaccid;// 下单人id
	private String key;
	private String epname;
	private String epid;
	private String accname;
	private String accid;
	/**
	 * Set when a customer or brand choice comes back; makes onBackPressed report result code 2.
	 */
	private boolean isDataChanged;
	/**
	 * Record id of this buyer link, sent with every request and overwritten by the ID that MyTask
	 * receives.
	 */
	private String id;
	private String custname;// 客户名称
	private boolean isFromApply;
	/**
	 * Row index in the calling list, read only when not coming from an account application and
	 * echoed in the delete broadcast; it defaults to -1 if the extra is absent.
	 */
	private int position;
	/**
	 * Customer id sent as sellcustid when saving; first loaded by MyTask, then replaced by the
	 * customer picker result.
	 */
	private String custid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybuy_info);

		initView();
		setListener();

		// GetbuyerBrandName sends buyaccid, which MyTask sets, so it relies on the two tasks
		// running in this order.
		new MyTask().execute();
		new GetbuyerBrandName().execute();
	}

	private void initView() {

		// Account and enterprise values are read from static fields on MainActivity, so those must
		// be set before this screen opens.
		accname = MainActivity.accname;
		accid = MainActivity.accid;
		epname = MainActivity.epname;
		epid = MainActivity.epid;

		Intent it = getIntent();
		isFromApply = it.getBooleanExtra("isFromApply", false);
		// From an account application only an id extra is passed; otherwise the caller must supply
		// a mybuy extra, whose getId() gives the id.
		if (isFromApply) {// 账号申请过来的
			id = it.getStringExtra("id");
		} else {// 我的买家过来的
			Mybuy mybuy = (Mybuy) it.getSerializableExtra("mybuy");
			position = it.getIntExtra("position", -1);
			id = mybuy.getId();
		}

		tv_title = (TextView) findViewById(R.id.tv_common_title_other);
		tv_title.setText("单位信息");

		imgBtn_back = (ImageButton) findViewById(R.id.img_common_back_other);

		btn_delete = (Button) findViewById(R.id.btn_mybuy_info_delete);

		tv_account = (TextView) findViewById(R.id.tv_mybuy_info_account);
		tv_company = (TextView) findViewById(R.id.tv_mybuy_info_company);
		tv_linkman = (TextView) findViewById(R.id.tv_mybuy_info_linkman);
		tv_mobile = (TextView) findViewById(R.id.tv_mybuy_info_mobile);
		tv_customer = (TextView) findViewById(R.id.tv_mybuy_info_cust);
		tv_agencyBrand = (TextView) findViewById(R.id.tv_mybuy_info_Agency_brand);

		re_cust = (RelativeLayout) findViewById(R.id.re_mybuy_info_cust);
		re_agencyBrand = (RelativeLayout) findViewById(R.id.re_mybuy_info_Agency_brand);
		iv_cust = (ImageView) findViewById(R.id.iv_mybuy_info_cust);
		iv_agencyBrand = (ImageView) findViewById(R.id.iv_mybuy_info_Agency_brand);

	}

	private void setListener() {
		imgBtn_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		re_agencyBrand.setOnClickListener(this);
		re_cust.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_common_back_other: // 返回按钮
			onBackPressed();
			break;
		case R.id.re_mybuy_info_cust: // 客户
			// Both pickers use request code 0; onActivityResult tells them apart only by result
			// code: 31 for the customer, 3 for brands.
			Intent it = new Intent(this, CustomerHelpActivity.class);
			it.putExtra("isVisible", true);
			startActivityForResult(it, 0);
			break;
		case R.id.re_mybuy_info_Agency_brand: // 代理品牌
			Intent intent = new Intent(this, MybuyerBrandListActivity.class);
			// buyaccid is still null if MyTask has not finished or found no row.
			intent.putExtra("buyaccid", buyaccid);
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_mybuy_info_delete: // 删除
			showDeleteDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Result code 2 signals to the caller that a customer or brand choice was made on this
		// screen.
		if (isDataChanged) {
			this.setResult(2);
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode; any other code, including a cancelled picker,
		// leaves everything unchanged.
		switch (resultCode) {
		case 3:// 代理品牌
			isDataChanged = true;
			List<Brand> listChoice = (List<Brand>) data.getSerializableExtra("brand");
			if (listChoice != null) {
				StringBuffer sb = new StringBuffer();
				// Joins the names with commas and no spaces: brands A, B and C become "A,B,C", and
				// an empty list sets empty text.
				for (int i = 0; i < listChoice.size(); i++) {
					String epname = listChoice.get(i).getBrandName();
					if (i == 0) {
						sb.append(epname);
					} else {
						sb.append("," + epname);
					}
				}

				tv_agencyBrand.setText(sb.toString());
			}
			break;
		case 31:// 客户
			isDataChanged = true;
			// For result code 31, data and its customer extra must be non-null.
			Customer cust = (Customer) data.getSerializableExtra("customer");
			custname = cust.getCustname();
			custid = cust.getCustid();
			tv_customer.setText(custname);

			// Flag 2 adds the new custid to the update request, so the choice is saved right away.
			rightNowSave(2);
			break;
		default:
			break;
		}
	}

	private void showDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("买家资料删除后不能恢复,是否继续删除？");
		// Back presses cannot cancel the dialog, so only the buttons close it, and only the
		// positive one deletes.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				delete();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	/**
	 * Posts delmybuyerbyid with accid and id on a new thread. A syserror reply shows the prompt
	 * dialog, result 1 shows a success toast, notifies listeners and closes the screen, and any
	 * other result shows a failure toast. Network or parse exceptions show the network toast.
	 */
	private void delete() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accid", accid);
					jsonObject.put("id", id);

					String response = HttpUtils.doPost("delmybuyerbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					final String mString = json.toString();
					// Tests the serialized JSON text, so the word syserror anywhere in the reply,
					// as a key or a value, takes this branch.
					if (mString.contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(MybuyInfoActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(MybuyInfoActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
								}
							});

							// Only the my-buyers path sends this broadcast, and it carries the
							// stored list position to receivers of this action.
							if (!isFromApply) {
								Intent it = new Intent();
								it.putExtra("position", position);
								it.setAction("action.mybuyinfo.delete");
								sendBroadcast(it);
							}
							// Runs right after the toast is posted, without waiting for it to
							// show.
							MybuyInfoActivity.this.finish();
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(MybuyInfoActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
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

	/**
	 * Posts updatemybuyerbyid with accid and id, plus sellcustid when flag is 2, the only value
	 * passed here. On success it just hides the loading dialog. Any other result shows the
	 * server's msg, which json.getString needs to be present; if it is missing, the catch shows
	 * the network toast.
	 */
	private void rightNowSave(final int flag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("flyang", "20150107");
					jsonObject.put("accid", accid);
					jsonObject.put("id", id);
					if (flag == 2) {
						jsonObject.put("sellcustid", custid);
					}
					String response = HttpUtils.doPost("updatemybuyerbyid", jsonObject, 0);
					JSONObject json = new JSONObject(response);
					final String mString = json.toString();
					if (mString.contains("syserror")) {
						final String syserror = json.getString("syserror");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								LoadingDialog.setLoadingDialogDismiss(dialog);
								ShowDialog.showPromptDialog(MybuyInfoActivity.this, accid, accname, syserror);
							}
						});
					} else {
						int result = json.getInt("result");
						final String msg = json.getString("msg");

						if (result == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									LoadingDialog.setLoadingDialogDismiss(dialog);
									Toast.makeText(MybuyInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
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

	/**
	 * Posts to the UI thread because its callers run on worker threads. An existing dialog is
	 * reused and shown only if hidden, so overlapping requests share one dialog.
	 */
	private void showProgressBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (dialog == null) {
					dialog = LoadingDialog.getLoadingDialog(MybuyInfoActivity.this);
					dialog.show();
				} else if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		});
	}

	/*************************************** 获取买家信息 *******************************************************/

	class MyTask extends AsyncTask<String, Void, Mybuy> {

		@Override
		protected void onPostExecute(Mybuy result) {
			super.onPostExecute(result);
			// Dismissing and nulling here makes the next showProgressBar build a fresh dialog, and
			// it also closes the dialog for any request still running.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			// A null result comes from a syserror reply, a total other than 1, or an exception;
			// the views then keep their layout text.
			if (result != null) {
				tv_account.setText(result.getAccname());
				tv_company.setText(result.getCompany());
				tv_linkman.setText(result.getLinkman());
				tv_mobile.setText(result.getMobile());
				tv_customer.setText(result.getCustname());
			}
		}

		@Override
		protected Mybuy doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				jsonObject.put("id", id);
				// Columns requested from the server; the row keys read below are their upper-case
				// names.
				jsonObject.put("fieldlist", "a.id,b.accid,b.accname,b.mobile,b.linkman,b.company,c.custid,c.custname");
				String response = HttpUtils.doPost("mybuyerbyid", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				final String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MybuyInfoActivity.this, accid, accname, syserror);
						}
					});
				} else {
					int total = json.getInt("total");
					// Exactly one row is required; zero or several rows give null and no UI
					// update.
					if (total == 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj = jsonArray.getJSONObject(0);

						// Overwrites id and custid with the server values and sets buyaccid, which
						// the brand task and the brand picker rely on.
						id = obj.getString("ID");
						buyaccid = obj.getString("ACCID");
						String accname = obj.getString("ACCNAME");
						String company = obj.getString("COMPANY");
						String mobile = obj.getString("MOBILE");
						String linkman = obj.getString("LINKMAN");
						custid = obj.getString("CUSTID");
						String custname = obj.getString("CUSTNAME");
						Mybuy mybuy = new Mybuy();
						mybuy.setAccid(buyaccid);
						mybuy.setAccname(accname);
						mybuy.setCompany(company);
						mybuy.setMobile(mobile);
						mybuy.setLinkman(linkman);
						mybuy.setCustname(custname);

						return mybuy;
					}
				}
			} catch (Exception e) {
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
	 * Loads the buyer's agency brand names as one string for tv_agencyBrand.
	 */
	class GetbuyerBrandName extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				tv_agencyBrand.setText(result);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			showProgressBar();
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("flyang", "20150107");
				jsonObject.put("accid", accid);
				jsonObject.put("buyeraccid", buyaccid);
				String response = HttpUtils.doPost("getbuyerbrandname", jsonObject, 0);
				JSONObject json = new JSONObject(response);
				final String mString = json.toString();
				if (mString.contains("syserror")) {
					final String syserror = json.getString("syserror");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShowDialog.showPromptDialog(MybuyInfoActivity.this, accid, accname, syserror);
						}
					});
				} else {
					// Same one-row rule as MyTask; the row's BRANDNAMELIST is shown as it is, and
					// BUYACCID replaces buyaccid.
					int total = json.getInt("total");
					String brandNameList = "";
					if (total == 1) {
						JSONArray jsonArray = json.getJSONArray("rows");
						JSONObject obj = jsonArray.getJSONObject(0);

						buyaccid = obj.getString("BUYACCID");
						brandNameList = obj.getString("BRANDNAMELIST");
						return brandNameList;
					}
				}

			} catch (Exception e) {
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
}
